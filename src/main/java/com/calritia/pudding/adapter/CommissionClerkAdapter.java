/*
 * Lists the products sold within one commission category, one row per ProductsMsg showing its name
 * and quantity. CommissionAdapter creates one of these for each of its category rows and passes a
 * product list that may be cut to the first five items. Rows reuse their child views through a
 * ViewHolder kept in the view's tag.
 */
package com.calritia.pudding.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calritia.pudding.R;
import com.calritia.pudding.dataBean.ProductsMsg;

import java.util.ArrayList;

/**
 * 员工绩效
 */
public class CommissionClerkAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ProductsMsg> productsMsgList;

    public CommissionClerkAdapter(Context context, ArrayList<ProductsMsg> productsMsgList) {
        this.context = context;
        // Kept as given, not copied; getCount reads its size on every call, so it must not be
        // null.
        this.productsMsgList = productsMsgList;
    }

    @Override
    public int getCount() {
        return productsMsgList.size();
    }

    @Override
    public Object getItem(int position) {
        return productsMsgList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Child views are found once per inflated row; recycled rows get the same holder back from
        // the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_commission_clerk, null);
            viewHolder.tv_itemCommission_productName = convertView.findViewById(R.id.tv_itemCommission_productName);
            viewHolder.tv_itemCommission_productNumber = convertView.findViewById(R.id.tv_itemCommission_productNumber);
            convertView.setTag(viewHolder);
        } else viewHolder = (ViewHolder) convertView.getTag();
        ProductsMsg productsMsg = productsMsgList.get(position);
        //商品名
        viewHolder.tv_itemCommission_productName.setText(productsMsg.getName());
        //商品数量
        viewHolder.tv_itemCommission_productNumber.setText(productsMsg.getNumber());
        return convertView;
    }

    private class ViewHolder {
        private TextView tv_itemCommission_productName;
        private TextView tv_itemCommission_productNumber;
    }
}
