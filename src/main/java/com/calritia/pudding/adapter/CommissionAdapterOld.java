/*
 * Lists commission figures per product category: each row shows the category name, item count,
 * sales total, commission percentage and commission amount, with a nested ListView of the products
 * sold in it. getView builds a new CommissionClerkAdapter for each row's products and then resizes
 * the inner ListView to its rows. A flag on each CommissionsMsg, flipped by the more/less bar,
 * decides whether more than five products are cut to the first five. Taps on the percentage and
 * amount areas are reported by row position to the OnMyEditClickListener set through
 * setMyEditClickListener.
 */
package com.calritia.pudding.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calritia.pudding.R;
import com.calritia.pudding.dataBean.CommissionsMsg;
import com.calritia.pudding.dataBean.ProductsMsg;
import com.calritia.pudding.utils.ListviewUtils;
import com.calritia.pudding.utils.NumberUtils;

import java.util.ArrayList;

/**
 * 员工绩效
 */
public class CommissionAdapterOld extends BaseAdapter {
    private Context context;
    private ArrayList<CommissionsMsg> commissionsMsgList;
    private int choosePos;
    /**
     * Overwritten on each getView, so it refers only to the inner adapter of the most recently
     * bound row.
     */
    private CommissionClerkAdapter commissionClerkAdapter;
    /**
     * Has to be set before any tap on the percentage or amount area, because both click handlers
     * call it directly.
     */
    private OnMyEditClickListener listener;

    public CommissionAdapterOld(Context context, ArrayList<CommissionsMsg> commissionsMsgList) {
        this.commissionsMsgList = commissionsMsgList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return commissionsMsgList.size();
    }

    @Override
    public Object getItem(int position) {
        return commissionsMsgList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // Only a newly inflated row looks up its child views; a reused row reads its holder back
        // from the view tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_commission, null);
            viewHolder.tv_itemCommission_type = convertView.findViewById(R.id.tv_itemCommission_type);
            viewHolder.tv_itemCommission_number = convertView.findViewById(R.id.tv_itemCommission_number);
            viewHolder.tv_itemCommission_total = convertView.findViewById(R.id.tv_itemCommission_total);
            viewHolder.lv_itemCommission = convertView.findViewById(R.id.lv_itemCommission);
            viewHolder.ll_itemCommission_proportion = convertView.findViewById(R.id.ll_itemCommission_proportion);
            viewHolder.tv_itemCommission_proportion = convertView.findViewById(R.id.tv_itemCommission_proportion);
            viewHolder.ll_itemCommission_money = convertView.findViewById(R.id.ll_itemCommission_money);
            viewHolder.ll_itemCommission_more = convertView.findViewById(R.id.ll_itemCommission_more);
            viewHolder.tv_itemCommission_money = convertView.findViewById(R.id.tv_itemCommission_money);
            viewHolder.tv_itemCommission_more = convertView.findViewById(R.id.tv_itemCommission_more);
            convertView.setTag(viewHolder);
        } else viewHolder = (ViewHolder) convertView.getTag();
        CommissionsMsg commissionsMsg = commissionsMsgList.get(position);
        //商品种类
        viewHolder.tv_itemCommission_type.setText(commissionsMsg.getCategory_name());
        //商品总数
        viewHolder.tv_itemCommission_number.setText(commissionsMsg.getTotal_number());
        //商品总额
        double total = Double.parseDouble(commissionsMsg.getTotal_out_price());
        // The total is parsed before it is formatted, so getTotal_out_price() must be a number in
        // text form; parseDouble throws on null or on non-numeric text.
        viewHolder.tv_itemCommission_total.setText(NumberUtils.saveOne(total));
        String proportion = commissionsMsg.getProportion();
        // A missing proportion is shown as the literal 0.0 without parsing, because parseDouble
        // would throw on null.
        if (proportion == null) {
            viewHolder.tv_itemCommission_proportion.setText("0.0");
        } else {
            //绩效百分数
            double proportionValue = Double.parseDouble(proportion);
            viewHolder.tv_itemCommission_proportion.setText(NumberUtils.saveOne(proportionValue));
        }
        //当前绩效
        viewHolder.tv_itemCommission_money.setText(commissionsMsg.getTotal_commissions());
        //商品列表
        ArrayList<ProductsMsg> productsMsgs = commissionsMsg.getProductsMsgList();
        if (productsMsgs != null) {
            ArrayList<ProductsMsg> productsMsgList = new ArrayList<>();
            // Worked case with 7 products: with isMore() true, items 0 to 4 go to the inner list
            // and the bar shows 查看更多 (see more); one tap sets the flag false and all 7 appear
            // under 收起 (collapse). A list of 5 or fewer hides the bar and is shown whole.
            if (productsMsgs.size() > 5) {
                if (commissionsMsg.isMore()) {
                    viewHolder.ll_itemCommission_more.setVisibility(View.VISIBLE);
                    viewHolder.tv_itemCommission_more.setText("查看更多");
                    for (int j = 0; j < 5; j++) {
                        productsMsgList.add(productsMsgs.get(j));
                    }
                } else {
                    viewHolder.ll_itemCommission_more.setVisibility(View.VISIBLE);
                    viewHolder.tv_itemCommission_more.setText("收起");
                    productsMsgList = productsMsgs;
                }
            } else {
                viewHolder.ll_itemCommission_more.setVisibility(View.GONE);
                productsMsgList = productsMsgs;
            }
            commissionClerkAdapter = new CommissionClerkAdapter(context, productsMsgList);
            viewHolder.lv_itemCommission.setAdapter(commissionClerkAdapter);
            // Runs after setAdapter, so it measures with the inner adapter just attached for this
            // row.
            ListviewUtils.setListViewHeightBasedOnChildren(viewHolder.lv_itemCommission);
        } else viewHolder.ll_itemCommission_more.setVisibility(View.GONE);
        // Click handlers are reattached on each bind so they capture this call's position and not
        // the one a recycled view was first bound to.
        viewHolder.ll_itemCommission_proportion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onProClick(position);
            }
        });
        viewHolder.ll_itemCommission_money.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCommClick(position);
            }
        });
        //查看更多，收起
        viewHolder.ll_itemCommission_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the flag on the data item and redraws, so the next getView chooses the
                // five-item or full product list from the flag.
                if (commissionsMsgList.get(position).isMore()) {
                    commissionsMsgList.get(position).setMore(false);
                } else commissionsMsgList.get(position).setMore(true);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }


    private class ViewHolder {
        private TextView tv_itemCommission_type;
        private TextView tv_itemCommission_number;
        private TextView tv_itemCommission_total;
        private TextView tv_itemCommission_proportion;
        private TextView tv_itemCommission_money;
        private TextView tv_itemCommission_more;
        private ListView lv_itemCommission;
        private LinearLayout ll_itemCommission_proportion;
        private LinearLayout ll_itemCommission_money;
        private LinearLayout ll_itemCommission_more;
    }

    //设置回调方法
    public void setMyEditClickListener(OnMyEditClickListener listener) {
        this.listener = listener;
    }

    //回调方法
    public interface OnMyEditClickListener {
        void onProClick(int position);

        void onCommClick(int position);
    }

    /**
     * Hands out the adapter's own backing list; changes to it appear after notifyDataSetChanged.
     */
    public ArrayList<CommissionsMsg> getList() {
        return commissionsMsgList;
    }
}
