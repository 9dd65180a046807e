/*
 * Shows a fixed row of four type labels and highlights the one at choicePos. choicePos starts at
 * 0, so the first label is selected at first. A tap only reports its position to the listener and
 * does not move the highlight. The caller must call setChoicePos and then refresh the adapter for
 * the new selection to show.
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

public class MessageTypeAdapter extends RecyclerView.Adapter<MessageTypeAdapter.ViewHolder> {

    private Context context;
    private ArrayList<String> typeStr;
    private OnMyItemClickListener listener;
    /**
     * Index into typeStr of the highlighted label.
     */
    private int choicePos;

    public MessageTypeAdapter(Context context) {
        this.context = context;
        typeStr = new ArrayList<>();
        typeStr.add("\u5168\u90e8");
        typeStr.add("\u6d88\u8d39");
        typeStr.add("\u50a8\u503c");
        typeStr.add("\u9000\u6b3e");
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_poster_name, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.tv_itemPosterName_name.setText(typeStr.get(position));
        holder.itemView.setTag(position);
        // Both branches set the selected state, text colour and background, so a recycled holder
        // never keeps another label's highlight.
        if (choicePos == position) {
            holder.rl_itemPosterName_contain.setSelected(true);
            holder.tv_itemPosterName_name.setTextColor(context.getResources().getColor(R.color.Orange));
            holder.tv_itemPosterName_name.setBackgroundColor(context.getResources().getColor(R.color.white_background));
        } else {
            holder.rl_itemPosterName_contain.setSelected(false);
            holder.tv_itemPosterName_name.setTextColor(context.getResources().getColor(R.color.light_gray));
            holder.tv_itemPosterName_name.setBackgroundColor(context.getResources().getColor(R.color.backgurangde));
        }
        holder.rl_itemPosterName_contain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener must be set through setOnMyItemClickListener before any tap.
                listener.onMyItemClick(position);
            }
        });
    }

    /**
     * Only stores the index; nothing is redrawn here.
     */
    public void setChoicePos(int position) {
        choicePos = position;
    }

    @Override
    public int getItemCount() {
        return typeStr.size();
    }

    public void setOnMyItemClickListener(OnMyItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnMyItemClickListener {
        void onMyItemClick(int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_itemPosterName_name;
        private LinearLayout rl_itemPosterName_contain;

        public ViewHolder(View itemView) {
            super(itemView);
            rl_itemPosterName_contain = (LinearLayout) itemView.findViewById(R.id.rl_itemPosterName_contain);
            tv_itemPosterName_name = (TextView) itemView.findViewById(R.id.tv_itemPosterName_name);
            // Each item is a quarter of CustomApp.with wide, so the four labels fill that width;
            // for example, 1080 gives 270 each. The height wraps its content.
            int with = CustomApp.with / 4;
            DensityUtil.dip2px(context, 60);
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(with, LinearLayout.LayoutParams.WRAP_CONTENT);
            itemView.setLayoutParams(linearParams);
        }

    }
}
