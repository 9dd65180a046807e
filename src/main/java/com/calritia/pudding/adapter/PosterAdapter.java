/*
 * Binds a list of PosterMsg to a RecyclerView. Each item shows the poster image loaded from its
 * image_url, with the preparing drawable as placeholder, and the poster's name. Tapping an item's
 * container reports its position to the listener set through setOnMyItemClickListener. That
 * listener must be set before the first tap, because the click handler calls it directly.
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

import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.dataBean.PosterMsg;
import com.calritia.pudding.utils.ShowImage;

import java.util.ArrayList;

/**
 * 功能描述：宣传单种类适配器
 */
public class PosterAdapter extends RecyclerView.Adapter<PosterAdapter.ViewHolder> {
    //上下文
    private Context context;
    private ArrayList<PosterMsg> posterMsgList;
    private OnMyItemClickListener listener;

    public PosterAdapter(Context context, ArrayList<PosterMsg> posterMsgList) {
        this.context = context;
        this.posterMsgList = posterMsgList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_poster, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        String url = posterMsgList.get(position).getImage_url();
        ShowImage.showImage(holder.iv_itemPoster_header, url, R.drawable.preparing);
        holder.tv_itemPoster_name.setText(posterMsgList.get(position).getName());
        holder.ll_itemPoster_contain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the index captured when this holder was bound, not one looked up
                // again at click time.
                listener.onMyItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return posterMsgList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout ll_itemPoster_contain;
        private ImageView iv_itemPoster_header;
        private TextView tv_itemPoster_name;

        public ViewHolder(View itemView) {
            super(itemView);
            ll_itemPoster_contain = (LinearLayout) itemView.findViewById(R.id.ll_itemPoster_contain);
            iv_itemPoster_header = (ImageView) itemView.findViewById(R.id.iv_itemPoster_header);
            tv_itemPoster_name = (TextView) itemView.findViewById(R.id.tv_itemPoster_name);
            // Each item is a third of CustomApp.with in pixels, e.g. 1080 gives 360, so three
            // items fill that width; height follows the content.
            int with = CustomApp.with / 3;
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(with, LinearLayout.LayoutParams.WRAP_CONTENT);
            itemView.setLayoutParams(linearParams);
        }
    }

    /**
     * 设置Item点击监听
     */
    public interface OnMyItemClickListener {
        void onMyItemClick(int position);
    }

    /**
     * Replaces any earlier listener, and bound items pick it up at once because the click handler
     * reads the field when clicked.
     */
    public void setOnMyItemClickListener(OnMyItemClickListener listener) {
        this.listener = listener;
    }
}
