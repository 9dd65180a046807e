/*
 * Shows the products of an order as swipeable rows and lets a row be refunded. fillValues fills
 * each row from its OrderProductsMsg: the total is out price times quantity, and the discount is
 * actual price over that total on a ten-point scale. Rows whose is_refund is "1" show the refund
 * marker and a grey total, and cannot be swiped. Other rows swipe open to an action that stores
 * the record in refundProducet and opens a CustomDialog with this adapter as its callback.
 * Confirming the dialog reaches entryCallBack, which sends the entered amount through refundOrder;
 * a status of 0 marks the record refunded and redraws the list.
 */
package com.calritia.pudding.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.customview.CustomDialog;
import com.calritia.pudding.dataBean.OrderProductsMsg;
import com.calritia.pudding.http.OrderHttp;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.utils.NumberUtils;
import com.calritia.pudding.utils.ShowImage;
import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;

import java.util.ArrayList;

public class MemberOrderAdapter extends BaseSwipeAdapter implements CustomDialog.CustomDialogCallBack {

    private Context context;
    private ArrayList<OrderProductsMsg> orderProductsMsgList;
    /**
     * Set when a row's refund action is tapped and read by refundOrder, which keeps its own
     * reference for the response.
     */
    private OrderProductsMsg refundProducet;


    public MemberOrderAdapter(Context context, ArrayList<OrderProductsMsg> orderProductsMsgList) {
        this.context = context;
        this.orderProductsMsgList = orderProductsMsgList;
    }


    @Override
    public int getCount() {
        return orderProductsMsgList.size();
    }

    @Override
    public Object getItem(int position) {
        return orderProductsMsgList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every position gets the same id. The swipe base adapter uses it to find the SwipeLayout
        // inside each generated row, so it must match the id in item_member_order.
        return R.id.swipLayout_memberOrder;
    }

    @Override
    public View generateView(final int position, ViewGroup parent) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_member_order, null);
        SwipeLayout swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
        swipeLayout.addSwipeListener(new SimpleSwipeListener() {
            @Override
            public void onOpen(SwipeLayout layout) {
            }

        });
        return v;
    }

    @Override
    public void fillValues(final int position, View convertView) {

        class ViewHolder {
            private TextView tv_itemMemberOrder_categoryName;
            private TextView tv_itemMemberOrder_name;
            private TextView tv_itemMemberOrder_outPrice;
            private TextView tv_itemMemberOrder_number;
            private TextView tv_delete_memberOrder;
            private TextView tv_memberOrder_refund;
            private TextView tv_itemMemberOrder_disCount;
            private TextView tv_itemMemberOrder_actualPrice;
            private ImageView iv_itemMemberOrder_defualt;
            private SwipeLayout swipLayout_memberOrder;
        }

        // The holder is rebuilt and every view is looked up again on each call, because nothing is
        // kept in the view's tag.
        final ViewHolder viewHolder = new ViewHolder();
        viewHolder.tv_itemMemberOrder_categoryName = (TextView) convertView.findViewById(R.id.tv_itemMemberOrder_categoryName);
        viewHolder.tv_itemMemberOrder_name = (TextView) convertView.findViewById(R.id.tv_itemMemberOrder_name);
        viewHolder.tv_itemMemberOrder_outPrice = (TextView) convertView.findViewById(R.id.tv_itemMemberOrder_outPrice);
        viewHolder.tv_itemMemberOrder_number = (TextView) convertView.findViewById(R.id.tv_itemMemberOrder_number);
        viewHolder.tv_delete_memberOrder = (TextView) convertView.findViewById(R.id.tv_delete_memberOrder);
        viewHolder.tv_memberOrder_refund = (TextView) convertView.findViewById(R.id.tv_memberOrder_refund);
        viewHolder.tv_itemMemberOrder_disCount = (TextView) convertView.findViewById(R.id.tv_itemMemberOrder_disCount);
        viewHolder.tv_itemMemberOrder_actualPrice = (TextView) convertView.findViewById(R.id.tv_itemMemberOrder_actualPrice);
        viewHolder.iv_itemMemberOrder_defualt = (ImageView) convertView.findViewById(R.id.iv_itemMemberOrder_defualt);
        viewHolder.swipLayout_memberOrder = (SwipeLayout) convertView.findViewById(R.id.swipLayout_memberOrder);

        viewHolder.tv_itemMemberOrder_categoryName.setText(orderProductsMsgList.get(position).getCategory_name());

        // getIs_refund must be non-null here. Each branch sets visibility, colour and swipe state,
        // so a recycled row never keeps the look of the record it showed before.
        if (orderProductsMsgList.get(position).getIs_refund().equals("1")){
            viewHolder.tv_memberOrder_refund.setVisibility(View.VISIBLE);
            viewHolder.tv_itemMemberOrder_outPrice.setTextColor(context.getResources().getColor(R.color.dark_gray));
            viewHolder.swipLayout_memberOrder.setSwipeEnabled(false);
        }else {
            viewHolder.tv_memberOrder_refund.setVisibility(View.GONE);
            viewHolder.tv_itemMemberOrder_outPrice.setTextColor(context.getResources().getColor(R.color.Orange));
            viewHolder.swipLayout_memberOrder.setSwipeEnabled(true);
        }
        viewHolder.tv_itemMemberOrder_name.setText(orderProductsMsgList.get(position).getName());

        // All three fields must be numeric strings, because Double.parseDouble throws on anything
        // else, including null.
        double price = Double.parseDouble(orderProductsMsgList.get(position).getOut_price());
        double number = Double.parseDouble(orderProductsMsgList.get(position).getOrder_number());
        double actual_price = Double.parseDouble(orderProductsMsgList.get(position).getActual_price());
        double totalPrice = price * number;

        // A zero total, such as from a quantity of 0, would make the division below divide by
        // zero, so "10" is shown instead.
        if (totalPrice==0){
            viewHolder.tv_itemMemberOrder_disCount.setText("10");
        }else {
            // Example: out price 20, quantity 2 and actual price 30 give a total of 40, and 30 /
            // 40 * 100 / 10 = 7.5. Results at or below 0 or above 10 fall back to "10"; for
            // example, an actual price of 50 gives 12.5.
            double disCount = actual_price / totalPrice * 100 / 10;
            String dis_count = "";
            if (disCount <= 0 || disCount > 10) {
                dis_count = "10";
            } else {
                dis_count = NumberUtils.saveOne(disCount);
            }
            viewHolder.tv_itemMemberOrder_disCount.setText(dis_count);
        }

        ShowImage.showImage(viewHolder.iv_itemMemberOrder_defualt, orderProductsMsgList.get(position).getUrl(), R.drawable.goods_default_pic);

        // Both prices are shown as plain double text, so a total of 40 appears as "40.0".
        viewHolder.tv_itemMemberOrder_actualPrice.setText(String.valueOf(actual_price));
        viewHolder.tv_itemMemberOrder_outPrice.setText(String.valueOf(totalPrice));
        viewHolder.tv_itemMemberOrder_number.setText("\u00d7" + orderProductsMsgList.get(position).getOrder_number());
        // The record is stored in the field before the dialog opens so that refundOrder can read
        // it when the dialog is confirmed.
        viewHolder.tv_delete_memberOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refundProducet = orderProductsMsgList.get(position);
                // The first constructor argument is the tag that entryCallBack switches on. The
                // input starts filled with the record's actual price as the refund amount.
                new CustomDialog(context,"\u9000\u8d27").setTitle("\u9000\u8d27: "+refundProducet.getName()).
                        setEd_input_dialog_show(true).setEd_input_text(orderProductsMsgList.get(position).getActual_price()).setTv_msg_dialog_text("\u8bf7\u8f93\u5165\u9000\u8d27\u65f6\u8fd4\u8fd8\u7684\u91d1\u989d").setTv_cancel_dialog_text("\u53d6\u6d88").
                        setCancelColor(R.color.dialog_light_green).setTv_entry_dialog_text("\u786e\u5b9a").setEntryColor(R.color.dialog_light_green).setCallBack(MemberOrderAdapter.this).
                        showDialog();
                // Closing the swipe returns the row to its resting state while the dialog is up.
                viewHolder.swipLayout_memberOrder.close();
            }
        });
    }

    @Override
    public void cancelCallBack(String tag, String editText) {

    }

    @Override
    public void entryCallBack(String tag, String editText) {
        // Only the refund tag leads to a request; any other tag does nothing.
        switch (tag) {
            case "\u9000\u8d27":
                refundOrder(editText);
                break;
        }
    }

    private void refundOrder(String input) {
        String orderId = refundProducet.getOrder_id();
        String productId = refundProducet.getProduct_id();
        String refundPrice = input;
        final OrderProductsMsg record = refundProducet;
        OrderHttp.refundOrder(CustomApp.shopId, orderId, productId, refundPrice, new ReListener(context) {
            @Override
            public void result(int status, Object model) {
                // Only status 0 changes local state. The captured record is flagged "1", and the
                // redraw then greys it and disables its swipe through fillValues. super.result
                // runs afterwards for every status.
                if (status ==0 ) {
                    record.setIs_refund("1");
                    notifyDataSetChanged();
                }
                super.result(status, model);
            }
        });
    }
}
