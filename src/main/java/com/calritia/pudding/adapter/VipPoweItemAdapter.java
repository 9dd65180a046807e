/*
 * Shows a RecyclerView list of VIP privileges, each row holding an icon and a title taken from an
 * ExpendTxtIconBean. Every position uses the single body layout. onBindViewHolder writes the
 * bean's title into the text and its icon resource id as the image's background. The list passed
 * to the constructor is kept by reference, so the item count follows its current size.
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
import com.calritia.pudding.dataBean.ExpendTxtIconBean;

import java.util.ArrayList;
import java.util.List;

public class VipPoweItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    //创建一个集合进行存放数据
    private List<ExpendTxtIconBean> mTypeList = new ArrayList<>();
    // 第一个条目
    public static final int TYPE_HEAD = 0;
    // body条目
    public static final int TYPE_BODY = 1;
    // 最后一个条目
    public static final int TYPE_FOOT = 2;

    /**
     * Taken from the parent each time a holder is created.
     */
    private Context mContext;

    /**
     * 创建构造函数 向里面进行填值
     */
    public VipPoweItemAdapter(List<ExpendTxtIconBean> TypeList) {
        // Held by reference; the caller should call the notify methods after changing the list.
        mTypeList = TypeList;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is a body row, so onCreateViewHolder only needs to build TYPE_BODY.
        return TYPE_BODY;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_BODY:
                // Overwritten with the parent's context on every holder creation.
                mContext = parent.getContext();
                View view1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vip_power_activity, parent, false);
                holder = new BodyHolder(view1);
                break;
        }
        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // getIconId is used as a drawable resource id, so it has to name an existing resource;
        // otherwise the resource lookup throws.
        if (holder instanceof BodyHolder) {
            ((BodyHolder) holder).tvText.setText(mTypeList.get(position).getTitle());
            ((BodyHolder) holder).ivIcon.setBackgroundResource(mTypeList.get(position).getIconId());

        }
    }

    // 获取条目数量
    @Override
    public int getItemCount() {
        return mTypeList.size();
    }


    /**
     * Caches the row's text, container and icon views.
     */
    class BodyHolder extends RecyclerView.ViewHolder {
        TextView tvText;
        LinearLayout llTxt;
        ImageView ivIcon;

        public BodyHolder(View itemView) {
            super(itemView);
            //添加点击事件
            tvText = (TextView) itemView.findViewById(R.id.tv_txt);
            llTxt = (LinearLayout) itemView.findViewById(R.id.ll_txt);
            ivIcon = (ImageView) itemView.findViewById(R.id.iv_icon);


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getLayoutPosition();
                }
            });
        }
    }


    public void setSelect(int position) {
    }

    public void setUnSelect(int position) {
    }

}
