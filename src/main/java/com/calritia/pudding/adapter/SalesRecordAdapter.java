/*
 * Binds sales records to a sticky-header swipe list: each row shows time, item × quantity, clerk,
 * customer type, pay way and price, and rows of one day sit under a header with that day's totals.
 * Swiping a row that is not refunded exposes a delete button, which opens an amount dialog preset
 * to the row's price. Confirming the dialog comes back through entryCallBack, which checks the
 * amount and posts a refund request. The chosen record is held in refundSalesRecord between the
 * click and the confirmation, and a successful response marks it refunded and redraws the list.
 */
package com.calritia.pudding.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.customview.CustomDialog;
import com.calritia.pudding.dataBean.ClerkMsg;
import com.calritia.pudding.dataBean.SalesRecordMsg;
import com.calritia.pudding.http.OrderHttp;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.utils.DataUtils;
import com.calritia.pudding.utils.NumberUtils;
import com.calritia.pudding.utils.StringUtils;
import com.calritia.pudding.utils.ToasUtils;
import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;

import java.text.ParseException;
import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Serves as the swipe adapter for the list body, the header source for StickyListHeaders and its
 * own dialog callback, so the refund dialog reports back to this adapter rather than to the screen
 * that holds the list.
 */
public class SalesRecordAdapter extends BaseSwipeAdapter implements StickyListHeadersAdapter, CustomDialog.CustomDialogCallBack

{
    /**
     * The row whose refund dialog was opened last. It is set on the delete click and read in
     * refundOrder, which keeps its own reference for the response; opening another dialog
     * replaces it.
     */
    private SalesRecordMsg refundSalesRecord;

    /**
     * Keeps the caller's list by reference, replacing the empty list from the field initializer,
     * so later changes to it show once notifyDataSetChanged runs.
     */
    public SalesRecordAdapter(Context context,
                              ArrayList<SalesRecordMsg> salesRecordMsg) {
        this.context = context;
        this.salesRecordMsg = salesRecordMsg;
    }

    private Context context;
    private ArrayList<SalesRecordMsg> salesRecordMsg = new ArrayList<>();


    /**
     * Filled anew on each bind and never stored as the row's tag, so every bind repeats the
     * findViewById lookups.
     */
    public class ViewHolder {
        private LinearLayout ll_itemqueryrecord_all;
        private LinearLayout ll_itemqueryrecord_item;
        private TextView tv_itemqueryrecord_isvip;
        private TextView tv_itemqueryrecord_ordertime;
        private TextView tv_itemqueryrecord_categoryname;
        private TextView tv_itemqueryrecord_clerk;
        private TextView tv_queryrecord_price;
        private TextView tv_delete_queryRecord;
        private SwipeLayout swipLayout_queryRecord;
        private TextView tv_itemqueryrecord_refund;
        private TextView tv_itemqueryrecord_payWay;
    }


    @Override
    public int getCount() {
        return salesRecordMsg.size();
    }

    @Override
    public Object getItem(int position) {
        return salesRecordMsg.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipLayout_queryRecord;
    }

    /**
     * Inflates a fresh row; BaseSwipeAdapter calls this when no view can be reused, then binds it
     * through fillValues.
     */
    @Override
    public View generateView(int position, ViewGroup parent) {
        View v = LayoutInflater.from(context).inflate(
                R.layout.item_query_record, null);
        SwipeLayout swipeLayout = (SwipeLayout) v
                .findViewById(getSwipeLayoutResourceId(position));
        swipeLayout.addSwipeListener(new SimpleSwipeListener() {
            @Override
            public void onOpen(SwipeLayout layout) {
                //when the BottomView totally show.

            }
        });


        return v;
    }

    /**
     * Binds one record into a row that may have shown another record before, so each branch below
     * sets every property the other branch changes: visibility, swipe state, colours and text.
     * TargetApi covers setBackground, which needs Jelly Bean.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @SuppressWarnings("deprecation")
    @Override
    public void fillValues(final int position, View convertView) {

//           把item信息添加到数据域
        final ViewHolder viewHolder = new ViewHolder();
        viewHolder.ll_itemqueryrecord_all = (LinearLayout) convertView
                .findViewById(R.id.ll_itemqueryrecord_all);
        viewHolder.ll_itemqueryrecord_item = (LinearLayout) convertView
                .findViewById(R.id.ll_itemqueryrecord_item);
        viewHolder.tv_itemqueryrecord_ordertime = (TextView) convertView
                .findViewById(R.id.tv_itemqueryrecord_ordertime);
        viewHolder.tv_itemqueryrecord_isvip = (TextView) convertView
                .findViewById(R.id.tv_itemqueryrecord_isvip);
        viewHolder.tv_itemqueryrecord_categoryname = (TextView) convertView
                .findViewById(R.id.tv_itemqueryrecord_categoryname);
        viewHolder.tv_itemqueryrecord_clerk = (TextView) convertView
                .findViewById(R.id.tv_itemqueryrecord_clerk);
        viewHolder.tv_queryrecord_price = (TextView) convertView
                .findViewById(R.id.tv_queryrecord_price);
        viewHolder.tv_delete_queryRecord = (TextView) convertView
                .findViewById(R.id.tv_delete_queryRecord);
        viewHolder.swipLayout_queryRecord = (SwipeLayout) convertView
                .findViewById(R.id.swipLayout_queryRecord);
        viewHolder.tv_itemqueryrecord_refund = (TextView) convertView
                .findViewById(R.id.tv_itemqueryrecord_refund);
        viewHolder.tv_itemqueryrecord_payWay = (TextView) convertView
                .findViewById(R.id.tv_itemqueryrecord_payWay);

        // order_time goes to DataUtils.getStrTime with the pattern HH:mm, so only hour and minute
        // reach the row.
        String time = salesRecordMsg.get(position).getOrder_time();
        String date = DataUtils.getStrTime("HH:mm", time);
        // A record with is_refund "1" shows the refund marker, greys its price and turns swiping
        // off, so its delete button cannot be reached and it cannot be refunded again from this
        // row.
        if (salesRecordMsg.get(position).getIs_refund().equals("1")) {
            viewHolder.tv_itemqueryrecord_refund.setVisibility(View.VISIBLE);
            viewHolder.swipLayout_queryRecord.setSwipeEnabled(false);

            viewHolder.tv_queryrecord_price.setTextColor(context.getResources().getColor(R.color.dark_gray));

        } else {
            viewHolder.tv_itemqueryrecord_refund.setVisibility(View.GONE);
            viewHolder.swipLayout_queryRecord.setSwipeEnabled(true);
            viewHolder.tv_queryrecord_price.setTextColor(context.getResources().getColor(R.color.Orange));

        }

        // A null clerk type hides the label but keeps its space (INVISIBLE, not GONE), so the row
        // layout does not shift; type "1" shows the store-manager label and any other type shows
        // the clerk's real name.
        ClerkMsg clerkMsg = salesRecordMsg.get(position).getClerkMsg();

        if (clerkMsg.getType() == null) {
            viewHolder.tv_itemqueryrecord_clerk.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.tv_itemqueryrecord_clerk.setVisibility(View.VISIBLE);
            if (clerkMsg.getType().equals("1")) {
                viewHolder.tv_itemqueryrecord_clerk.setText("店长");
            } else {
                viewHolder.tv_itemqueryrecord_clerk.setText(clerkMsg.getTruename());
            }
        }

        // Quantity, unit price and actualPrice must all parse as doubles for every row, since all
        // three are parsed before the version check picks one total; a null or non-numeric value
        // throws NumberFormatException.
        double orderNumber = Double.parseDouble(salesRecordMsg.get(position).getOrder_number());
        viewHolder.tv_itemqueryrecord_ordertime.setText(date);
        // Shows the name with the raw quantity string, e.g. name "Tea" and quantity "2" give "Tea
        // ×2".
        viewHolder.tv_itemqueryrecord_categoryname
                .setText(salesRecordMsg.get(position).getName() + " ×"
                        + salesRecordMsg.get(position).getOrder_number());
        String price = salesRecordMsg.get(position).getOut_price();
        double actualPice = Double.parseDouble(salesRecordMsg.get(position).getActualPrice());

        String version = salesRecordMsg.get(position).getVersion();
        double out_price = Double.parseDouble(price);
        double totalPrice = orderNumber * out_price;
        // Version "0" shows quantity times unit price; any other version shows actualPrice. For
        // quantity "2" and out_price "3.5" the row shows 7.0, since String.valueOf prints a double
        // with its decimal part.
        if (version.equals("0")) {
            viewHolder.tv_queryrecord_price.setText(String.valueOf(totalPrice));

        } else {
            viewHolder.tv_queryrecord_price.setText(String.valueOf(actualPice));
        }


        // Member id "0" gets the walk-in customer label and its border drawable; any other id gets
        // the member label.
        if (salesRecordMsg.get(position).getMember_id().equals("0")) {
            viewHolder.tv_itemqueryrecord_isvip.setText("散客");
            viewHolder.tv_itemqueryrecord_isvip.setTextColor(context.getResources().getColor(R.color.orange));
            viewHolder.tv_itemqueryrecord_isvip.setBackground(context.getResources().getDrawable(R.drawable.textboder_issanke));
        } else {
            viewHolder.tv_itemqueryrecord_isvip.setText("会员");
            viewHolder.tv_itemqueryrecord_isvip.setTextColor(context.getResources().getColor(R.color.Orange));
            viewHolder.tv_itemqueryrecord_isvip.setBackground(context.getResources().getDrawable(R.drawable.textboder_isvip));
        }

        // The listener captures this bind's position, and the default refund amount follows the
        // same version rule as the shown price, so the dialog opens with the figure the row
        // displays. The dialog tag "退货" is what entryCallBack matches on.
        viewHolder.tv_delete_queryRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refundSalesRecord = salesRecordMsg.get(position);
                double p = Double.parseDouble(salesRecordMsg.get(position).getOut_price());
                double number = Double.parseDouble(salesRecordMsg.get(position).getOrder_number());
                double price;
                if (salesRecordMsg.get(position).getVersion().equals("0")) {
                    price = p * number;
                } else {
                    price = Double.parseDouble(salesRecordMsg.get(position).getActualPrice());
                }
                new CustomDialog(context, "退货")
                        .setTitle("退货: " + refundSalesRecord.getName())
                        .setEd_input_dialog_show(true)
                        .setEd_input_text(String.valueOf(price))
                        .setTv_msg_dialog_text("请输入退货时返还的金额")
                        .setTv_cancel_dialog_text("取消")
                        .setCancelColor(R.color.dialog_light_green)
                        .setTv_entry_dialog_text("确定")
                        .setEntryColor(R.color.dialog_light_green)
                        .setCallBack(SalesRecordAdapter.this)
                        .showDialog();
                // Closes the swiped row right after showing the dialog, so the delete button is
                // hidden while the amount is typed.
                viewHolder.swipLayout_queryRecord.close();

            }
        });

        String pay_way = salesRecordMsg.get(position).getPay_way();
        // A null pay way hides the label. Codes "1" to "5" map to labels; any other code clears
        // the text.
        if (!(pay_way == null)) {
            viewHolder.tv_itemqueryrecord_payWay.setVisibility(View.VISIBLE);
            //未知（默认）	1、支付宝支付	2、微信钱包	3、现金支付	4、刷卡支付	5、会员卡支付
            switch (pay_way) {
                case "1":
                    viewHolder.tv_itemqueryrecord_payWay.setText("支付宝");
                    break;
                case "2":
                    viewHolder.tv_itemqueryrecord_payWay.setText("微信钱包");
                    break;
                case "3":
                    viewHolder.tv_itemqueryrecord_payWay.setText("现金支付");
                    break;
                case "4":
                    viewHolder.tv_itemqueryrecord_payWay.setText("刷卡支付");
                    break;
                case "5":
                    viewHolder.tv_itemqueryrecord_payWay.setText("会员余额");
                    break;
                default:
                    viewHolder.tv_itemqueryrecord_payWay.setText("");
                    break;
            }
        } else {
            viewHolder.tv_itemqueryrecord_payWay.setVisibility(View.GONE);
        }


        // Passes the position and its record to the listener, which must be set through
        // setOnMyItemClickListener before any tap.
        viewHolder.ll_itemqueryrecord_item.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onMyItemClick(position, salesRecordMsg.get(position));
            }

        });

    }

    @Override
    public void cancelCallBack(String tag, String input) {

    }

    /**
     * Only the refund tag is acted on. A typed amount that StringUtils.isStringIsDouble rejects
     * gets a toast asking for a number, and no request is sent.
     */
    @Override
    public void entryCallBack(String tag, String input) {
        switch (tag) {
            case "退货":
                if (!StringUtils.isStringIsDouble(input)) {
                    ToasUtils.toastShort(context, "请输入数字！");
                    return;
                }
                refundOrder(input);

                break;
            default:
                break;
        }
    }

    /**
     * On code 0 the remembered record is marked refunded and the list redrawn, which disables
     * swiping for it. super.result runs for every code.
     */
    private void refundOrder(final String input) {
        // 退货
        String orderId = refundSalesRecord.getOrder_id();
        String productId = refundSalesRecord.getProduct_id();
        String refundPrice = input;
        final SalesRecordMsg record = refundSalesRecord;
        // Sends the shop id from CustomApp, the order and product ids and the typed amount as the
        // string the dialog returned.
        OrderHttp.refundOrder(CustomApp.shopId, orderId, productId, refundPrice, new ReListener(context) {
            @Override
            public void result(int code, Object result) {
                if (code == 0) {
                    record.setIs_refund("1");
                    notifyDataSetChanged();
                }
                super.result(code, result);
            }
        });
    }

    /**
     * Reuses convertView: a new header stores its holder as the tag, a reused one reads it back.
     * The date line joins the record's day and week with two spaces.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderView headerView;

        if (convertView == null) {
            headerView = new HeaderView();
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_query_header,
                    parent, false);
            headerView.tv_queryrecord_data = (TextView) convertView.findViewById(R.id.tv_queryrecord_data);
            headerView.tv_queryrecord_price = (TextView) convertView.findViewById(R.id.tv_queryrecord_price);
            headerView.tv_queryrecord_num = (TextView) convertView.findViewById(R.id.tv_queryrecord_num);
            convertView.setTag(headerView);
        } else {
            headerView = (HeaderView) convertView.getTag();
        }
        headerView.tv_queryrecord_data.setText(salesRecordMsg.get(position).getDay() + "  " +
                salesRecordMsg.get(position).getWeek());
        String price = salesRecordMsg.get(position).getPrice();
        String actualPrice = salesRecordMsg.get(position).getActual_price();
        String refundPrice = salesRecordMsg.get(position).getRefund_price();


        // Header totals come from day-level fields carried on the record (price, actual_price,
        // refund_price), not from summing rows; all three must parse as doubles.
        double total_price = Double.parseDouble(price);
        double actual_price = Double.parseDouble(actualPrice);
        double refund_price = Double.parseDouble(refundPrice);


        // Both figures subtract the refunded amount before NumberUtils.saveOne formats them, e.g.
        // price 100, actual 90 and refund 20 give 80 and 70.
        headerView.tv_queryrecord_price.setText("合计:" + NumberUtils.saveOne(total_price-refund_price) + "元");
        headerView.tv_queryrecord_num.setText("实际:"+NumberUtils.saveOne(actual_price-refund_price)+"元");

        return convertView;
    }

    /**
     * StickyListHeaders puts consecutive rows with equal ids under one header, so the id is the
     * day turned into a stamp: every record of the same yyyy-MM-dd day shares one header, provided
     * the list is ordered by day.
     */
    @Override
    public long getHeaderId(int i) {
        String time = null;
        try {

            time = DataUtils.dateToStamp("yyyy-MM-dd", salesRecordMsg.get(i).getDay());

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return Long.parseLong(time);
    }


    public class HeaderView {
        private TextView tv_queryrecord_data;

        private TextView tv_queryrecord_price;

        private TextView tv_queryrecord_num;
    }

    /**
     * Receives row taps; it stays null until setOnMyItemClickListener is called.
     */
    private OnMyItemClickListener listener;

    public void setOnMyItemClickListener(OnMyItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * The record is passed as Object, the element taken from the adapter's list at that position.
     */
    public interface OnMyItemClickListener {
        void onMyItemClick(int position, Object salesRecord);

        void onMyItemLongClick(int position, Object salesRecord);
    }
}
