/*
 * Shows poster type names, with one of them highlighted as chosen. choicePos picks the highlighted
 * item: it gets orange text on a white background, while every other item gets light gray text on
 * the backgurangde color. choicePos starts at 0, so the first name is highlighted until
 * setChoicePos is called. A click only reports the position to the listener; changing the choice
 * and refreshing the list are left to the caller.
 */
package com.calritia.pudding.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.utils.DensityUtil;

import java.util.ArrayList;

/**
 * 功能描述：宣传单名适配器
 */
public class PosterTypeAdapter extends RecyclerView.Adapter<PosterTypeAdapter.ViewHolder> {
    //上下文
    private Context context;
    private ArrayList<String> nameList;
    private OnMyItemClickListener listener;
    private int choicePos;

    public PosterTypeAdapter(ArrayList<String> nameList, Context context) {
        this.context = context;
        this.nameList = nameList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_poster_name, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.tv_itemPosterName_name.setText(nameList.get(position));
        // Stores the bound index as the item view's tag; it is rewritten on every bind, so a
        // recycled view never keeps an old index.
        holder.itemView.setTag(position);
        // Both branches set selected state, text color and background, so a recycled holder never
        // keeps the highlight of the item it showed before.
        if (choicePos == position) {
            holder.rl_itemPosterName_contain.setSelected(true);
            holder.tv_itemPosterName_name.setTextColor(context.getResources().getColor(R.color
                    .Orange));
            holder.tv_itemPosterName_name.setBackgroundColor(context.getResources().getColor(R.color
                    .white_background));
        } else {
            holder.rl_itemPosterName_contain.setSelected(false);
            holder.tv_itemPosterName_name.setTextColor(context.getResources().getColor(R.color
                    .light_gray));
            holder.tv_itemPosterName_name.setBackgroundColor(context.getResources().getColor(R
                    .color.backgurangde));
        }
        holder.rl_itemPosterName_contain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured at bind time; the listener must be set before the
                // first click because the field is used directly.
                listener.onMyItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return nameList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout rl_itemPosterName_contain;
        private TextView tv_itemPosterName_name;

        public ViewHolder(View itemView) {
            super(itemView);
            rl_itemPosterName_contain = (LinearLayout) itemView.findViewById(R.id
                    .rl_itemPosterName_contain);
            tv_itemPosterName_name = (TextView) itemView.findViewById(R.id.tv_itemPosterName_name);
            // A third of CustomApp.with per item, e.g. 1080 pixels gives 360, so three names fit
            // across; height wraps the text.
            int with = CustomApp.with / 3;
            DensityUtil.dip2px(context, 60);
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(with, LinearLayout.LayoutParams.WRAP_CONTENT);
            itemView.setLayoutParams(linearParams);
        }
    }

    /**
     * Only stores the index; rows show the new highlight when they are rebound, e.g. after
     * notifyDataSetChanged. An index outside the list highlights no item.
     */
    public void setChoicePos(int position) {
        this.choicePos = position;
    }

    /**
     * 设置Item点击监听
     */
    public interface OnMyItemClickListener {
        void onMyItemClick(int position);
    }

    public void setOnMyItemClickListener(OnMyItemClickListener listener) {
        this.listener = listener;
    }
}
