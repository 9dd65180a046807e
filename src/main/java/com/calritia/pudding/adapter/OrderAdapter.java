/*
 * Backs a sticky-header order list in which rows are grouped under one header per day. getView
 * shows either the member or a walk-in label, the joined product names, the amount due and the
 * amount received, the payment method and the clerk. Content taps go to the registered listener.
 * Delete taps store the row index in choosePositon and open a RemindDialog that calls back into
 * this adapter. On confirmation, entryCallBack either blocks the deletion for demo shops or calls
 * deleteOrder, which removes the order from the list once the server returns code 0. getHeaderId
 * turns each row's day string into a timestamp, so rows for the same day share one header.
 */
package com.calritia.pudding.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.customview.RemindDialog;
import com.calritia.pudding.dataBean.OrderMsg;
import com.calritia.pudding.http.OrderHttp;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.utils.DataUtils;
import com.calritia.pudding.utils.NumberUtils;
import com.calritia.pudding.utils.StringUtils;
import com.calritia.pudding.utils.ToasUtils;
import com.daimajia.swipe.SwipeLayout;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.text.ParseException;
import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class OrderAdapter extends BaseAdapter implements StickyListHeadersAdapter,RemindDialog.RemindDialogCallBack {

    private Context context;
    private ArrayList<OrderMsg> orderMsgs = new ArrayList<OrderMsg>();
    private LayoutInflater mInflater;
    /**
     * Content taps call this without checking it, so it must be set through
     * setOnMyItemClickListener before rows can be tapped.
     */
    private OnMyItemClickListener listener;
    private SwipeLayout swipeLayout;

    public OrderAdapter(Context context, ArrayList<OrderMsg> orderMsgs) {
        this.context = context;
        this.orderMsgs = orderMsgs;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return orderMsgs.size();
    }

    @Override
    public Object getItem(int position) {
        return orderMsgs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_order, null);
            viewHolder.iv_itemorder_head = (ImageView) convertView.findViewById(R.id.iv_itemorder_head);
            viewHolder.tv_itemorder_name = (TextView) convertView.findViewById(R.id.tv_itemorder_name);
            viewHolder.tv_itemorder_ordername = (TextView) convertView.findViewById(R.id.tv_itemorder_ordername);
            viewHolder.tv_itemorder_type = (TextView) convertView.findViewById(R.id.tv_itemorder_type);
            viewHolder.tv_itemorder_outprice = (TextView) convertView.findViewById(R.id.tv_itemorder_outprice);
            viewHolder.tv_delete_order = (TextView) convertView.findViewById(R.id.tv_delete_order);
            viewHolder.ll_itemOrder_content = (LinearLayout) convertView.findViewById(R.id.ll_itemOrder_content);
            viewHolder.swipe_order = (SwipeMenuLayout) convertView.findViewById(R.id.swipe_order);
            viewHolder.tv_itemOrder_actual = (TextView) convertView.findViewById(R.id.tv_itemOrder_actual);
            viewHolder.tv_itemorder_payWay = (TextView) convertView.findViewById(R.id.tv_itemorder_payWay);
            viewHolder.tv_itemorder_clerk = (TextView) convertView.findViewById(R.id.tv_itemorder_clerk);
            // Keeps the layout's original text colors so that walk-in rows can restore them after
            // a recycled view was used for a member.
            viewHolder.defaultNameColors = viewHolder.tv_itemorder_name.getTextColors();
            viewHolder.defaultTypeColors = viewHolder.tv_itemorder_type.getTextColors();
            convertView.setTag(viewHolder);
        } else {
        	viewHolder = (ViewHolder) convertView.getTag();
        }

        //仅类型为"1"的账号可滑动删除
        if(!CustomApp.type.equals("1")) {
            viewHolder.swipe_order.setSwipeEnable(false);
        }

        // A new listener is attached on every bind so that it captures the current position; a
        // recycled view therefore always reports the row it is showing.
        viewHolder.ll_itemOrder_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMyItemClick(position, orderMsgs.get(position));
            }
        });

        viewHolder.tv_delete_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog callback receives only the tag, so the row to delete has to be
                // remembered here for deleteOrder.
                choosePositon = position;
                // The tag "删除订单" is the key that entryCallBack matches on; if the two strings
                // differ, confirming does nothing.
                new RemindDialog(context, "删除订单")
                        .setTitle("温馨提示")
                        .setTv_entry_dialog_text("确认删除")
                        .setTv_cancel_dialog_text("取消")
                        .setEntryColor(R.color.white_background)
                        .setCancelColor(R.color.white_background)
                        .setMid("是否删除此订单？(删除后的订单无法恢复)")
                        .setCallBack(OrderAdapter.this)
                        .showDialog();
            }
        });

        final OrderMsg orderMsg = orderMsgs.get(position);

        // A row counts as a member order only when both the member and the member's name are
        // present; otherwise it is shown as a walk-in.
        if (orderMsg.getMemberMsg() != null && orderMsg.getMemberMsg().getName() != null ){

            if ("1".equals(orderMsg.getMemberMsg().getSex())) {
                viewHolder.iv_itemorder_head.setImageDrawable(context.getResources().getDrawable(R.drawable.on_vip_boy));
            } else {
                viewHolder.iv_itemorder_head.setImageDrawable(context.getResources().getDrawable(R.drawable.on_vip_girl));
            }

            viewHolder.tv_itemorder_name.setText(orderMsgs.get(position).getMemberMsg().getName());
            // Both branches set the name and type colors because views are recycled; without the
            // reset, a walk-in row could keep the member colors.
            viewHolder.tv_itemorder_name.setTextColor(context.getResources().getColor(R.color.blackText));

            viewHolder.tv_itemorder_type.setText("会");
            viewHolder.tv_itemorder_type.setTextColor(context.getResources().getColor(R.color.Orange));

        }else{
            viewHolder.tv_itemorder_name.setText("散客");
            viewHolder.iv_itemorder_head.setImageDrawable(context.getResources().getDrawable(R.drawable.shanke_header));
            viewHolder.tv_itemorder_type.setText("散");
            viewHolder.tv_itemorder_name.setTextColor(viewHolder.defaultNameColors);
            viewHolder.tv_itemorder_type.setTextColor(viewHolder.defaultTypeColors);
        }

        // Names are joined with "、". Products A, B and C give "A、B、C", a single product gives just
        // its name, and an empty list leaves the text blank.
        String orderName = "";
        int l = orderMsg.getOrderProductsMsgsList() .size();
        if (l > 1) {
            for (int j = 0; j < l; j++) {
                if (j + 1 == l) {
                    orderName += orderMsg.getOrderProductsMsgsList().get(j).getName();
                } else {
                    orderName += (orderMsg.getOrderProductsMsgsList().get(j).getName() + "、");
                }
            }

        } else if (l == 1){
            orderName += (orderMsg.getOrderProductsMsgsList().get(0).getName());
        }
        viewHolder.tv_itemorder_ordername.setText(orderName);

        // Price and actual price must be numeric strings; a null value or text that is not a
        // number makes parseDouble throw.
        double price = Double.parseDouble(orderMsg.getPrice());
        viewHolder.tv_itemorder_outprice.setText("应收:" + NumberUtils.saveOne(price));

        double actual = Double.parseDouble(orderMsg.getActual_price());
        viewHolder.tv_itemOrder_actual.setText("实收:"+ NumberUtils.saveOne(actual));

        String pay_way = orderMsg.getPay_way();
        // Codes outside "1" to "5" show no payment method text.
        switch (pay_way){
            // A switch on a String needs pay_way to be non-null, or it throws
            // NullPointerException.
            case "1":
                viewHolder.tv_itemorder_payWay.setText("支付宝");
                break;
            case "2":
                viewHolder.tv_itemorder_payWay.setText("微信钱包");
                break;
            case "3":
                viewHolder.tv_itemorder_payWay.setText("现金支付");
                break;
            case "4":
                viewHolder.tv_itemorder_payWay.setText("刷卡支付");
                break;
            case "5":
                viewHolder.tv_itemorder_payWay.setText("会员余额");
                break;
            default:
                viewHolder.tv_itemorder_payWay.setText("");
                break;
        }



        // Visibility is set in both cases so that a recycled row does not keep the clerk line of
        // an earlier order.
        if(orderMsg.getTureName() != null){
            viewHolder.tv_itemorder_clerk.setText(orderMsg.getTureName());
            viewHolder.tv_itemorder_clerk.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tv_itemorder_clerk.setVisibility(View.GONE);
        }
        return convertView;
    }


    public class ViewHolder {
        private ImageView iv_itemorder_head;
        private TextView tv_itemorder_name;
        private TextView tv_itemorder_ordername;
        private TextView tv_itemorder_type;
        private TextView tv_itemorder_outprice;
        private TextView tv_itemOrder_actual;
        private TextView tv_itemorder_payWay;
        private TextView tv_itemorder_clerk;
        private TextView tv_delete_order;
        private LinearLayout ll_itemOrder_content;
        private SwipeMenuLayout swipe_order;
        private ColorStateList defaultNameColors;
        private ColorStateList defaultTypeColors;
    }

    /**
     * Index of the row whose delete button was tapped last. It is read only when the deletion is
     * confirmed and refers to the list as it was at tap time.
     */
    private int choosePositon;


    @Override
    public void cancelCallBack(String tag) {

    }

    @Override
    public void entryCallBack(String tag) {
        switch (tag){
            case "删除订单":
                // In demo mode, shops "64" and "53" only get a toast and no request is sent.
                if( CustomApp.isDemo && (CustomApp.shopId.equals("64") || CustomApp.shopId.equals("53"))){
                    ToasUtils.toastShort(CustomApp.getInstance(),"该店铺仅供查看数据！！");
                } else {
                    deleteOrder();
                }
                break;
        }
    }

    /**
     *  删除订单
     */
    private void deleteOrder(){
        // The order object is captured before the asynchronous request, so a successful reply
        // removes that object with remove(Object) rather than whatever is at the index by then.
        final OrderMsg chosenOrder = orderMsgs.get(choosePositon);
        OrderHttp.deleteOrder(CustomApp.shopId, chosenOrder.getOrder_id(), new ReListener(context){
            @Override
            public void result(int code, Object result) {

                // Only code 0 removes the order and refreshes the list; super.result runs for
                // every code afterwards.
                if(code == 0){
                    orderMsgs.remove(chosenOrder);
                    notifyDataSetChanged();
                    ToasUtils.toastShort(context,"删除成功！");
                }

                super.result(code, result);
            }
        });

    }

    /**
     * Holds a header's views, cached in the header view's tag the same way ViewHolder is for rows.
     */
    public class HeaderView {
        private TextView tv_orderheader_data;
        private TextView tv_orderheader_num;
    }

    @Override
    public View getHeaderView(final int position, View convertView, ViewGroup parent) {
        HeaderView headerView;
        if (convertView == null) {
            headerView = new HeaderView();
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_order_header, parent, false);
            headerView.tv_orderheader_data = (TextView) convertView.findViewById(R.id.tv_orderheader_data);
            headerView.tv_orderheader_num = (TextView) convertView.findViewById(R.id.tv_orderheader_num);
            convertView.setTag(headerView);
        } else {
            headerView = (HeaderView) convertView.getTag();
        }


        // The library asks for a header by row position, so the date, the weekday and the count
        // come from whichever row of that day it passes in.
        headerView.tv_orderheader_data.setText(orderMsgs.get(position).getDay()+"   "+orderMsgs.get(position).getWeek());

        String memberCount = orderMsgs.get(position).getMemberCount();
        String otherMember = orderMsgs.get(position).getOtherMemberCount();
        if(!StringUtils.isStringIsDouble(memberCount)){
            memberCount = "0";
        }
        if(!StringUtils.isStringIsDouble(otherMember)){
            otherMember = "0";
        }

        Integer.parseInt(memberCount);
        Integer.parseInt(otherMember);

        headerView.tv_orderheader_num.setText(orderMsgs.get(position).getCount()+"人");

        return convertView;
    }

    //以当天日期的时间戳作为分组头ID
    @Override
    public long getHeaderId(int position) {

        // Rows with equal day strings in yyyy-MM-dd format get the same timestamp and therefore
        // share a header. If the string fails to parse, time stays null and Long.parseLong throws
        // NumberFormatException.
        String time = null;
        try {
            time = DataUtils.dateToStamp("yyyy-MM-dd",orderMsgs.get(position).getDay());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long headerId = Long.parseLong(time);
        return  headerId;
    }

    /**
     * Content taps call onMyItemClick with the row's OrderMsg as the second argument.
     */
    public interface OnMyItemClickListener {
        void onMyItemClick(int position, Object itemView);

        void onMyItemLongClick(int position, Object itemView);
    }

    public void setOnMyItemClickListener(OnMyItemClickListener listener) {
        this.listener = listener;
    }

}
