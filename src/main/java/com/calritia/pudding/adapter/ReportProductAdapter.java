/*
 * Lists categories with a colored marker, a name, an order count, an amount and that amount's
 * share of the total across all rows. The constructor sums every out_price once into totalPrice,
 * and getView divides each row's amount by that sum. Tapping a row hands its category_id and name
 * to the OnMyItemClickListener given to setOnMyItemClickListener, which must be set before any row
 * is tapped.
 */
package com.calritia.pudding.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.dataBean.ReportProductMsg;
import com.calritia.pudding.utils.NumberUtils;

import java.util.ArrayList;

public class ReportProductAdapter extends BaseAdapter {

    private ArrayList<ReportProductMsg> reportProductMsgList;
    private Context context;
    private String category_id;
    private String category_name;

    public ReportProductAdapter(Context context, ArrayList<ReportProductMsg> reportProductMsgList) {
        this.context = context;
        this.reportProductMsgList = reportProductMsgList;

        // The sum is taken only here, so later changes to the list are not reflected in the
        // percentages unless a new adapter is built.
        for (int i = 0; i < reportProductMsgList.size(); i++) {
            double price = Double.parseDouble(reportProductMsgList.get(i).getOut_price());
            totalPrice += price;

        }


    }

    @Override
    public int getCount() {
        return reportProductMsgList.size();
    }

    /**
     * Although declared after the constructor, this field initializer runs before the constructor
     * body, so it does not reset the sum computed there.
     */
    private double totalPrice = 0;

    @Override
    public Object getItem(int position) {
        return reportProductMsgList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_report_product, null);
            viewHolder.tv_itemReportForm_heade = (TextView) convertView.findViewById(R.id.tv_itemReportForm_heade);
            viewHolder.tv_itemConfirmOrderOnceCard_name = (TextView) convertView.findViewById(R.id.tv_itemConfirmOrderOnceCard_name);
            viewHolder.tv_itemReportForm_content = (TextView) convertView.findViewById(R.id.tv_itemReportForm_content);
            viewHolder.tv_itemReportForm_price = (TextView) convertView.findViewById(R.id.tv_itemReportForm_price);
            viewHolder.rl_itemReportProduct_item = (LinearLayout) convertView.findViewById(R.id.rl_itemReportProduct_item);


            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ReportProductMsg reportProductMsg = reportProductMsgList.get(position);
        // CustomApp.colors is indexed by row position, so it needs at least as many entries as the
        // list has rows.
        viewHolder.tv_itemReportForm_heade.setBackgroundColor(CustomApp.colors.get(position));

        viewHolder.tv_itemConfirmOrderOnceCard_name.setText(reportProductMsg.getName());
        String number = reportProductMsg.getNumber();

        double outprice = Double.parseDouble(reportProductMsg.getOut_price());
        // Example: amounts 30 and 90 give totalPrice 120, so the rows show 25 and 75. A totalPrice
        // of 0 makes this NaN or infinity.
        double proportion = (outprice / totalPrice) * 100;


        viewHolder.tv_itemReportForm_price.setText("¥ " + NumberUtils.saveOne(outprice));
        viewHolder.tv_itemReportForm_content.setText(number + "单    占比 " + NumberUtils.saveOne(proportion) + "%");

        // A fresh listener replaces the old one on each bind, so a recycled row reports the
        // position it now shows; position is final so the inner class can capture it.
        viewHolder.rl_itemReportProduct_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportProductMsg reportProductMsg = reportProductMsgList.get(position);
                category_name = reportProductMsg.getName();
                // These fields hold only the values from the latest tap and are overwritten by
                // each click.
                category_id = reportProductMsg.getCategory_id();

                Log.i("TAG", "category_id==" + category_name);
                Log.i("TAG", "category_id==" + category_id);

                listener.onMyItemClick(category_id, category_name);

            }
        });

        return convertView;
    }


    private class ViewHolder {
        private LinearLayout rl_itemReportProduct_item;
        private TextView tv_itemReportForm_heade, tv_itemConfirmOrderOnceCard_name, tv_itemReportForm_content, tv_itemReportForm_price;
    }

    private OnMyItemClickListener listener;


    public void setOnMyItemClickListener(
            OnMyItemClickListener listener) {
        this.listener = listener;
    }

    public static interface OnMyItemClickListener {
        void onMyItemClick(String category_id, String category_name);

    }
}
