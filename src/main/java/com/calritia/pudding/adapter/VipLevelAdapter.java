/*
 * Shows the purchasable VIP levels in a RecyclerView, each row holding a level's description and
 * price. One row is selected at a time: it gets a blue background, and its price, prefixed "￥ ",
 * is written to the caller's tvShouldPay. Binding records each row's layout in llList by adapter
 * position, and setSelect uses that record to recolor the bound rows without rebinding. A row tap
 * writes its index to the static OpenVipActivity.mSelectVipLevelIndex and then calls setSelect.
 */
package com.calritia.pudding.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calritia.pudding.R;
import com.calritia.pudding.activity.OpenVipActivity;
import com.calritia.pudding.api.bean.GetVipBean;

import java.util.ArrayList;
import java.util.List;

public class VipLevelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    //创建一个集合进行存放数据
    private List<GetVipBean.DataBean> mVipLevelLists = new ArrayList<>();
    // 第一个条目
    public static final int TYPE_HEAD = 0;
    // body条目
    public static final int TYPE_BODY = 1;
    // 最后一个条目
    public static final int TYPE_FOOT = 2;

    /**
     * Caller-owned TextView showing the price of the selected level.
     */
    private TextView tvShouldPay;

    /**
     * Row layouts, stored at the adapter position they are bound to (null where none is bound).
     * setSelect indexes this by adapter position, so entry i must be row i's layout.
     */
    private List<LinearLayout> llList = new ArrayList<>();

    /**
     * Starts at 0 so the first level is selected; kept across rebinds and changed only by
     * setSelect.
     */
    private int mSelectPosition = 0;

    /**
     * 创建构造函数 向里面进行填值
     *
     */
    public VipLevelAdapter(List<GetVipBean.DataBean> lists, TextView tvMoney) {
        // The list is held by reference; getItemCount follows its current size.
        mVipLevelLists = lists;
        tvShouldPay = tvMoney;
    }


    @Override
    public int getItemViewType(int position) {
        // Every position is a body row, so onCreateViewHolder only has to build TYPE_BODY.
        return TYPE_BODY;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_BODY:
                View view1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vip_level_activity, parent, false);
                holder = new BodyHolder(view1);
                break;
        }
        return holder;
    }


    /**
     * 我当前的用来记录的集合.用来赋值,之后改变的颜色
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof BodyHolder) {
            LinearLayout llTxt = ((BodyHolder) holder).llTxt;
            // A recycled holder's layout may still sit in the slot of the row it showed before;
            // that slot is cleared so setSelect won't recolor a layout now showing another row.
            // Example: a layout at slot 2 rebound to position 12 leaves slot 2 null and fills slot
            // 12.
            int oldIndex = llList.indexOf(llTxt);
            if (oldIndex >= 0) {
                llList.set(oldIndex, null);
            }
            // Pads with nulls up to position so the set below is in range, e.g. size 3 and
            // position 5 adds slots 3, 4 and 5.
            while (llList.size() <= position) {
                llList.add(null);
            }
            llList.set(position, llTxt);
            // Sets the color from mSelectPosition on every bind so a recycled layout drops the
            // previous row's highlight.
            llTxt.setBackgroundResource(position == mSelectPosition ? R.drawable.item_vip_level_blue_shape : R.drawable.item_vip_card_grey_shape);
            // When the last row binds, the current selection (the first level by default) is
            // applied and its price is shown.
            if (position == mVipLevelLists.size() - 1) {
                setSelect(mSelectPosition);
            }
            ((BodyHolder) holder).tvLevelName.setText(mVipLevelLists.get(position).getDesc());
            ((BodyHolder) holder).tvPrice.setText(mVipLevelLists.get(position).getPrice() + "");
        }
    }

    // 获取条目数量
    @Override
    public int getItemCount() {
        return mVipLevelLists.size();
    }


    // 体Holder
    class BodyHolder extends RecyclerView.ViewHolder {
        TextView tvLevelName, tvPrice;
        LinearLayout llTxt;

        public BodyHolder(View itemView) {
            super(itemView);
            //添加点击事件
            tvLevelName = (TextView) itemView.findViewById(R.id.tv_levelName);
            tvPrice = (TextView) itemView.findViewById(R.id.tv_price);
            llTxt = (LinearLayout) itemView.findViewById(R.id.ll_txt);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int postion = getLayoutPosition();
                    if (postion >= 0) {
                        // Stores the choice in a static field on OpenVipActivity, shared by every
                        // user of that class, before recoloring.
                        OpenVipActivity.mSelectVipLevelIndex = postion;
                        setSelect(postion);
                    }

                }
            });
        }
    }


    /**
     * @param position 选中的位置，设置选中背景并显示应付金额
     */
    public void setSelect(int position) {
        // Walks every level index: the chosen index turns blue and its price is shown, and all
        // other bound rows turn grey. Unbound (null) slots are skipped, but the price is still
        // written. A position outside the list changes no price.
        mSelectPosition = position;
        for (int i = 0; i < mVipLevelLists.size(); i++) {
            LinearLayout ll = i < llList.size() ? llList.get(i) : null;
            if (i == position) {
                if (ll != null) {
                    ll.setBackgroundResource(R.drawable.item_vip_level_blue_shape);
                }
                // A price of 99 shows as "￥ 99".
                tvShouldPay.setText("￥ " + mVipLevelLists.get(position).getPrice());

            } else if (ll != null) {
                ll.setBackgroundResource(R.drawable.item_vip_card_grey_shape);
            }
        }
    }

    /**
     * @param position 取消选择的背景色
     */
    public void setUnSelect(int position) {
        // Greys only the given row; mSelectPosition and the shown price are left unchanged.
        for (int i = 0; i < mVipLevelLists.size(); i++) {
            if (i == position && i < llList.size() && llList.get(i) != null) {
                llList.get(i).setBackgroundResource(R.drawable.item_vip_card_grey_shape);
            }
        }
    }

}
