/*
 * Fills rows of item_report_form_product from ReportFormProductMsg entries, each showing a member
 * avatar and name, an amount and an order date. getView reuses recycled rows through a ViewHolder
 * kept in the view tag and rewrites every field on each call, so no value from a previous position
 * survives recycling. Rows whose member is missing, or lacks a member_id, fall back to the
 * shanke_header image and a dash placeholder for the name.
 */
package com.calritia.pudding.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calritia.pudding.R;
import com.calritia.pudding.dataBean.ReportFormProductMsg;
import com.calritia.pudding.utils.DataUtils;
import com.calritia.pudding.utils.NumberUtils;

import java.util.ArrayList;

public class ReportFormProductAdapter extends BaseAdapter {


    private Context context;
    private ArrayList<ReportFormProductMsg> reportFormProductMsgList;

    public ReportFormProductAdapter(Context context, ArrayList<ReportFormProductMsg> reportFormProductMsgList) {
        this.context = context;
        this.reportFormProductMsgList = reportFormProductMsgList;
    }

    @Override
    public int getCount() {
        return reportFormProductMsgList.size();
    }

    @Override
    public Object getItem(int position) {
        return reportFormProductMsgList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_report_form_product, null);
            viewHolder.iv_itemReportFormProduct_header = (ImageView) convertView.findViewById(R.id.iv_itemReportFormProduct_header);
            viewHolder.tv_itemReportFormProduct_name = (TextView) convertView.findViewById(R.id.tv_itemReportFormProduct_name);
            viewHolder.tv_itemReportFormProduct_price = (TextView) convertView.findViewById(R.id.tv_itemReportFormProduct_price);
            viewHolder.tv_itemReportFormProduct_time = (TextView) convertView.findViewById(R.id.tv_itemReportFormProduct_time);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ReportFormProductMsg reportFormProductMsg = reportFormProductMsgList.get(position);
        // Both branches set the image and the name because a recycled row still holds whatever its
        // previous position displayed.
        if (reportFormProductMsg.getMemberMsg() != null && reportFormProductMsg.getMemberMsg().getMember_id() != null) {
            String sex = reportFormProductMsg.getMemberMsg().getSex();
            // Only "2" and "1" set a member avatar. Any other value shows the shanke_header
            // image.
            if ("2".equals(sex)) {
                viewHolder.iv_itemReportFormProduct_header.setImageDrawable(context.getResources().getDrawable(R.drawable.on_vip_girl));
            }
            // The else-if excludes "2" so the girl image chosen just above is not overwritten; a
            // null sex also reaches shanke_header, since calling equals on a literal is null-safe.
            if ("1".equals(sex)) {
                viewHolder.iv_itemReportFormProduct_header.setImageDrawable(context.getResources().getDrawable(R.drawable.on_vip_boy));
            } else if (!"2".equals(sex)) {
                viewHolder.iv_itemReportFormProduct_header.setImageDrawable(context.getResources().getDrawable(R.drawable.shanke_header));
            }
            viewHolder.tv_itemReportFormProduct_name.setText(reportFormProductMsg.getMemberMsg().getName());
        } else {
            viewHolder.iv_itemReportFormProduct_header.setImageDrawable(context.getResources().getDrawable(R.drawable.shanke_header));
            viewHolder.tv_itemReportFormProduct_name.setText("- -");
        }


        // out_price must be a parseable decimal string; a null or malformed value throws before
        // the row is returned.
        double price = Double.parseDouble(reportFormProductMsg.getOut_price());
        viewHolder.tv_itemReportFormProduct_price.setText("¥" + NumberUtils.saveOne(price));

        // order_time is passed unchanged to DataUtils.stampToDate with the pattern MM-dd, so only
        // month and day appear in the row.
        String time = reportFormProductMsg.getOrder_time();

        String date = DataUtils.stampToDate("MM-dd", time);
        viewHolder.tv_itemReportFormProduct_time.setText(date);


        return convertView;
    }

    private class ViewHolder {
        private ImageView iv_itemReportFormProduct_header;
        private TextView tv_itemReportFormProduct_name,tv_itemReportFormProduct_price, tv_itemReportFormProduct_time;

        }
    }
