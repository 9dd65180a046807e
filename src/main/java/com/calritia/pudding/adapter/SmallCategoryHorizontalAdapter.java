/*
 * RecyclerView adapter for a horizontal strip of small categories. One index, choicePos (initially
 * 0), is drawn selected with dark text; all other items get light gray text. Tapping the whole
 * item view reaches this adapter's onClick, which passes the view's tag (its position) as text to
 * the OnRecyclerViewItemClickListener. Tapping the inner RelativeLayout calls
 * OnMyItemClickListener with the position and its category. setChoicePos only stores the index, so
 * the caller must notify the adapter to move the highlight.
 */
package com.calritia.pudding.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.dataBean.ProductCategoryMsg;

import java.util.ArrayList;

public class SmallCategoryHorizontalAdapter extends RecyclerView.Adapter<SmallCategoryHorizontalAdapter.ViewHolder> implements View.OnClickListener{
    private ArrayList<ProductCategoryMsg> smallCategorys;
    private Context context;

    /**
     * Must be set through setOnMyItemClickListener before the inner layout can be tapped, because
     * that click calls it directly.
     */
    private OnMyItemClickListener listener;
    private int choicePos = 0;
    public SmallCategoryHorizontalAdapter(Context context, ArrayList<ProductCategoryMsg> smallCategorys) {
        this.context = context;
        this.smallCategorys = smallCategorys;
    }

    @Override
    public void onClick(View v) {
        // The Integer tag set in onBindViewHolder becomes text through +""; for example, position
        // 3 is passed as "3".
        if (mOnItemClickListener != null) {
            //注意这里使用getTag方法获取数据
            mOnItemClickListener.onItemClick(v,v.getTag()+"");
        }

    }

    public static interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, String data);
    }

    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.tv_itemfragmentrecrvie_text.setText(smallCategorys.get(position).getName());
        // The tag is refreshed on every bind, so the single listener attached in
        // onCreateViewHolder reports the position the recycled view now holds.
        holder.itemView.setTag(position);
        // Both branches set the selected state and the text colour, so a recycled holder drops its
        // old highlight.
        if(choicePos == position){
            holder.rl_itemfragmentrecrvie_text.setSelected(true);
            holder.tv_itemfragmentrecrvie_text.setTextColor(context.getResources().getColor(R.color.blackText));
        } else {
            holder.rl_itemfragmentrecrvie_text.setSelected(false);
            holder.tv_itemfragmentrecrvie_text.setTextColor(context.getResources().getColor(R.color.light_gray));
        }
        holder.rl_itemfragmentrecrvie_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMyItemClick(position, smallCategorys.get(position));
            }
        });
    }



    @Override
    public int getItemCount() {
        return smallCategorys.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.item_fragmetn_receivecash, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        // Attached once per created view; the position comes from the tag at click time, not from
        // here.
        view.setOnClickListener(this);
        return viewHolder;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        private TextView tv_itemfragmentrecrvie_text;
        private RelativeLayout rl_itemfragmentrecrvie_text;

        public ViewHolder(View view){
            super(view);
            tv_itemfragmentrecrvie_text = (TextView)view.findViewById(R.id.tv_itemfragmentrecrvie_text);
            rl_itemfragmentrecrvie_text = (RelativeLayout)view.findViewById(R.id.rl_itemfragmentrecrvie_text);

            // Three quarters of CustomApp.with is split among the items in integer arithmetic,
            // with a floor of one fifth of that span. For example, with 1080: span 810, three
            // items give 270 each, while ten items give 81, which is raised to the minimum of 162,
            // so the strip is wider than the span.
            int w = (CustomApp.with*3/4)/smallCategorys.size();
            //最小宽度
            int minw = (CustomApp.with*3/4)/5;
            if (w < minw) {
                w = minw;
            }
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(w,LinearLayout.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(linearParams);

        }
    }
    //设置点击的下标
    public void setChoicePos(int position) {
        // Only stores the index; the highlight moves after the caller triggers a rebind, such as
        // notifyDataSetChanged.
        this.choicePos = position;

    }
    //设置监听适配器点击事件
    public void setOnMyItemClickListener(OnMyItemClickListener listener) {
        this.listener = listener;
    }
    public interface OnMyItemClickListener {
        public void onMyItemClick(int position, ProductCategoryMsg smallCategory);
    }

}
