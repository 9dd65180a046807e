/*
 * Shows a grid or list of ad image slots from WeChatImageMsg entries. An entry with an id shows
 * its image and title, while an entry without one shows the add placeholder and "点击添加一张". Taps on
 * a row go to the listener from setOnMyItemClickListener with the row position and entry.
 */
package com.calritia.pudding.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calritia.pudding.R;
import com.calritia.pudding.dataBean.WeChatImageMsg;
import com.calritia.pudding.utils.ShowImage;

import java.util.ArrayList;

public class AdImageAdapter extends RecyclerView.Adapter<AdImageAdapter.ViewHolder> {

    /**
     * Kept as the caller's list, so getItemCount reads its current size and the caller must notify
     * the adapter after changing it.
     */
    private ArrayList<WeChatImageMsg> weChatImageMsgs;
    private Context context;


    public AdImageAdapter(Context context, ArrayList<WeChatImageMsg> weChatImageMsgs) {
        this.context = context;
        this.weChatImageMsgs = weChatImageMsgs;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_small_manage_ad, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // A null id marks an empty slot; when an id exists, add_small is passed to ShowImage as
        // the fallback drawable for the remote image.
        final WeChatImageMsg weChatImageMsg = weChatImageMsgs.get(position);
        if (weChatImageMsg.getId() != null) {
            ShowImage.showImage(holder.iv_smallManage_p, weChatImageMsg.getImage_url(), R.drawable.add_small);
            holder.tv_smallManage_adt.setText(weChatImageMsg.getTitle());
        } else {
            holder.iv_smallManage_p.setImageDrawable(context.getResources().getDrawable(R.drawable.add_small));
            holder.tv_smallManage_adt.setText("点击添加一张");
        }

        // The listener is read when the row is tapped, so it has to be set before the first tap.
        holder.ll_smallManage_ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMyItemClick(position, weChatImageMsg);
            }
        });
    }

    @Override
    public int getItemCount() {
        return weChatImageMsgs.size();
    }

    private OnMyItemClickListener listener;
    public void setOnMyItemClickListener(OnMyItemClickListener listener) {
        this.listener=listener;
    }

    public interface OnMyItemClickListener{
        void onMyItemClick(int position, WeChatImageMsg weChatImageMsg);

    }
    public class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout ll_smallManage_ad;
        private ImageView iv_smallManage_p;
        private TextView tv_smallManage_adt;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_smallManage_p = (ImageView) itemView.findViewById(R.id.iv_smallManage_p);
            tv_smallManage_adt= (TextView) itemView.findViewById(R.id.tv_smallManage_adt);
            ll_smallManage_ad= (LinearLayout) itemView.findViewById(R.id.ll_smallManage_ad);
        }
    }
}
