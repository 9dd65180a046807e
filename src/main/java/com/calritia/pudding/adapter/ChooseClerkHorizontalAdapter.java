/*
 * Shows clerks in a horizontally laid-out RecyclerView, where each item can be toggled between
 * chosen and not chosen through the clerk's carryOut flag. An item click sends the item's
 * position, as a string, to the registered listener. The caller then calls setChoicePos and asks
 * for a rebind, and onBindViewHolder flips that one clerk's flag and its selected state. Item
 * width is the given total width split among the clerks, but never less than a quarter of it.
 */
package com.calritia.pudding.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calritia.pudding.R;
import com.calritia.pudding.dataBean.ClerkMsg;

import java.util.ArrayList;

public class ChooseClerkHorizontalAdapter extends RecyclerView.Adapter<ChooseClerkHorizontalAdapter.ViewHolder> implements View
        .OnClickListener {
    private ArrayList<ClerkMsg> clerkMsgList;
    private LayoutInflater mInflater;
    private Context context;
    /**
     * -1 means no toggle is pending; a set index is used once by the next bind of that position
     * and then reset to -1.
     */
    private int choicePos = -1;
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;//定义监听
    /**
     * Total width in pixels that is split among the items.
     */
    private int with;


    public ChooseClerkHorizontalAdapter(Context context, ArrayList<ClerkMsg> clerkMsgList , int with) {
        this.context = context;
        this.clerkMsgList = clerkMsgList;
        mInflater = LayoutInflater.from(context);
        this.with = with;

    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, String item);
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // The tag is the position set in onBindViewHolder, so the listener gets that position as a
        // string, for example "2".
        if (mOnItemClickListener != null) {
            //注意这里使用getTag方法获取数据
            mOnItemClickListener.onItemClick(v, String.valueOf(v.getTag()));

        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_new_todo_clerk, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        // One adapter instance serves as the click listener of every item view; the tag tells them
        // apart.
        view.setOnClickListener(this);
        return viewHolder;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.iv_itemnewtodo_clerk.setText(clerkMsgList.get(position).getTruename());
        // The selected state is first taken from the clerk's carryOut flag, because a recycled
        // holder may still be selected from another clerk.
        if (clerkMsgList.get(position).isCarryOut()) {
            holder.ll_itemnewtodo_clerk.setSelected(true);
        } else {
            holder.ll_itemnewtodo_clerk.setSelected(false);
        }
        holder.itemView.setTag(position);
        // Flips the flag of the pending position and its drawn state together, then clears
        // choicePos so that a later rebind, for example after a scroll, does not flip it back.
        if (choicePos == position) {
            if (holder.ll_itemnewtodo_clerk.isSelected()) {
                holder.ll_itemnewtodo_clerk.setSelected(false);
                clerkMsgList.get(position).setCarryOut(false);
            } else {
                holder.ll_itemnewtodo_clerk.setSelected(true);
                clerkMsgList.get(position).setCarryOut(true);
            }
            choicePos = -1;
        }

    }

    @Override
    public int getItemCount() {
        return clerkMsgList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView iv_itemnewtodo_clerk;
        private LinearLayout ll_itemnewtodo_clerk;


        public ViewHolder(View view) {
            super(view);
            iv_itemnewtodo_clerk = (TextView) view.findViewById(R.id.iv_itemnewtodo_clerk);
            ll_itemnewtodo_clerk = (LinearLayout) view.findViewById(R.id.ll_itemnewtodo_clerk);

            // Integer division splits the width, with a minimum of a quarter of the total. With
            // 800 and 2 clerks each item is 400; with 6 clerks 800/6 = 133 is below 200, so each
            // item is 200 and the row is wider than the total.
            int w = with/clerkMsgList.size();
            int minw = with/4;
            if (w<minw){
                w = minw;
            }
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT); // 宽度按店员数平分，最小为总宽的四分之一
            view.setLayoutParams(linearParams);
        }
    }

    public void setChoicePos(int position) {
        choicePos = position;
    }

    /**
     * Returns the adapter's own list, not a copy, so the caller can read each clerk's carryOut
     * flag.
     */
    public ArrayList<ClerkMsg> getList() {
        return clerkMsgList;
    }
}
