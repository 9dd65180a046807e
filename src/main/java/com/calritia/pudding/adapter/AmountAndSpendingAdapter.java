/*
 * Adapts top-up records to a list with sticky day headers. getView fills each row with a pay way
 * label, member or walk-in styling, the received amount and the received plus bonus amount.
 * getHeaderId turns the row's day into a timestamp, so the header library groups consecutive rows
 * that share a day under one header. getHeaderView draws that header from the row it is given,
 * showing its day, weekday and member count.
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
import com.calritia.pudding.dataBean.AmountSpendingMsg;
import com.calritia.pudding.utils.DataUtils;
import com.calritia.pudding.utils.NumberUtils;

import java.text.ParseException;
import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class AmountAndSpendingAdapter extends BaseAdapter implements StickyListHeadersAdapter{
    private Context context;
    /**
     * The empty list is replaced by the constructor argument, which is kept by reference, so the
     * caller owns it and must notify after changing it.
     */
    private ArrayList<AmountSpendingMsg>amountSpendingMsg=new ArrayList<>();
    public AmountAndSpendingAdapter(Context context,  ArrayList<AmountSpendingMsg> amountSpendingMsg) {
        this.context=context;
        this.amountSpendingMsg=amountSpendingMsg;
    }


    @Override
    public int getCount() {
        return amountSpendingMsg.size();
    }

    @Override
    public Object getItem(int position) {
        return amountSpendingMsg.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Recycles rows through the ViewHolder stored in the view's tag, so every field that varies
     * between records is set again on each call.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder=null;
        if(convertView==null){
            viewHolder=new ViewHolder();
            convertView=LayoutInflater.from(context).inflate(R.layout.item_amount_spending, parent,false);
            viewHolder.iv_amountspending_head= (ImageView) convertView.findViewById(R.id.iv_amountspending_head);
            viewHolder.tv_amountspending_name= (TextView) convertView.findViewById(R.id.tv_amountspending_name);
            viewHolder.tv_amountspending_type= (TextView) convertView.findViewById(R.id.tv_amountspending_type);
            viewHolder.tv_payWay= (TextView) convertView.findViewById(R.id.tv_payWay);
            viewHolder.tv_amountspending_outprice= (TextView) convertView.findViewById(R.id.tv_amountspending_outprice);
            viewHolder.tv_amountspending_actual= (TextView) convertView.findViewById(R.id.tv_amountspending_actual);
            convertView.setTag(viewHolder);
        }else{
            viewHolder= (ViewHolder) convertView.getTag();
        }
        // Pay way codes run from "1" to "5". Any other code clears the label.
        switch (amountSpendingMsg.get(position).getPay_way()){
            case "1":
                viewHolder.tv_payWay.setText("支付宝");
                break;
            case "2":
                viewHolder.tv_payWay.setText("微信支付");
                break;
            case "3":
                viewHolder.tv_payWay.setText("现金支付");
                break;
            case "4":
                viewHolder.tv_payWay.setText("刷卡支付");
                break;
            case "5":
                viewHolder.tv_payWay.setText("会员余额");
                break;
            default:
                viewHolder.tv_payWay.setText("");
                break;
        }
        // A missing member or member name marks a walk-in customer: placeholder name "- -",
        // walk-in head, the "散客" tag and its orange style.
        if (amountSpendingMsg.get(position).getMemberMsg() == null || amountSpendingMsg.get(position).getMemberMsg().getName() == null) {
            viewHolder.tv_amountspending_name.setText("- -");
            viewHolder.iv_amountspending_head.setImageDrawable(context.getResources().getDrawable(R.drawable.shanke_header));
            viewHolder.tv_amountspending_type.setText("散客");
            viewHolder.tv_amountspending_type.setTextColor(context.getResources().getColor(R.color.orange));
            viewHolder.tv_amountspending_type.setBackground(context.getResources().getDrawable(R.drawable.textboder_issanke));
        } else {
            // "1".equals keeps a null sex from throwing; any value other than "1", including null,
            // picks the girl icon.
            if ("1".equals(amountSpendingMsg.get(position).getMemberMsg().getSex())) {
                viewHolder.iv_amountspending_head.setImageDrawable(context.getResources().getDrawable(R.drawable.on_vip_boy));
            } else {
                viewHolder.iv_amountspending_head.setImageDrawable(context.getResources().getDrawable(R.drawable.on_vip_girl));
            }
            viewHolder.tv_amountspending_name.setText(amountSpendingMsg.get(position).getMemberMsg().getName());
            viewHolder.tv_amountspending_name.setTextColor(context.getResources().getColor(R.color.blackText));
            viewHolder.tv_amountspending_type.setText("会员");
            viewHolder.tv_amountspending_type.setTextColor(context.getResources().getColor(R.color.Orange));
            viewHolder.tv_amountspending_type.setBackground(context.getResources().getDrawable(R.drawable.textboder_isvip));
        }
        // Both amounts are numeric strings, and a null or non-numeric value makes parseDouble
        // throw. For example amount "100" and give_number "20" show 100 as received and 120 as
        // credited, each formatted by NumberUtils.saveOne.
        double amount=Double.parseDouble(amountSpendingMsg.get(position).getAmount());
        double give_number=Double.parseDouble(amountSpendingMsg.get(position).getGive_number());
        double actual=amount+give_number;
        viewHolder.tv_amountspending_outprice.setText("实收:"+ NumberUtils.saveOne(amount));
        viewHolder.tv_amountspending_actual.setText("实充:"+NumberUtils.saveOne(actual));

        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderView headerView=null;
        if(convertView==null){
            headerView=new HeaderView();
            convertView=LayoutInflater.from(context).inflate(R.layout.listview_order_header, parent,false);
            headerView.tv_orderheader_data= (TextView) convertView.findViewById(R.id.tv_orderheader_data);
            headerView.tv_orderheader_num= (TextView) convertView.findViewById(R.id.tv_orderheader_num);
            convertView.setTag(headerView);
        }else{
            headerView= (HeaderView) convertView.getTag();
        }
        headerView.tv_orderheader_data.setText(amountSpendingMsg.get(position).getDay()+"   "+
                amountSpendingMsg.get(position).getWeek());
        headerView.tv_orderheader_num.setText(amountSpendingMsg.get(position).getMemberCount()+"人");




        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        String time= null;
        try {
            time = DataUtils.dateToStamp("yyyy-MM-dd",amountSpendingMsg.get(position).getDay());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return Long.parseLong(time);

    }
    public class ViewHolder{
        private ImageView iv_amountspending_head;
        private TextView tv_amountspending_name;
        private TextView tv_amountspending_type;
        private TextView tv_payWay;
        private TextView tv_amountspending_outprice;
        private TextView tv_amountspending_actual;



    }

    public class HeaderView{
        private TextView tv_orderheader_data;
        private TextView tv_orderheader_num;


    }

    private OnMyItemClickListener listener;
    public void setOnMyItemClickListener(OnMyItemClickListener listener) {
        this.listener=listener;
    }

    public interface OnMyItemClickListener{
        void onMyItemClick(int position, Object s);
        void onMyItemLongClick(int position, Object s);
    }

}
