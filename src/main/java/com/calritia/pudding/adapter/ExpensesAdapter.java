/*
 * Shows expense records as a swipeable list grouped under sticky day headers, each row showing a
 * category icon and name, a note and an amount. The swipe base adapter creates a row through
 * generateView and then binds it through fillValues. fillValues stores the row's ExpensesMsg as
 * the content view's tag, and the click listener set in generateView reads that tag to open
 * WriteNoteNewActivity with the record's fields. Deleting calls ShopHttp.delSpending and, when the
 * result code is zero, removes the record from the shared list and refreshes. getHeaderId turns
 * each day into a timestamp so that same-day rows share one header, and getHeaderView draws the
 * day, weekday and total.
 */
package com.calritia.pudding.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.activity.WriteNoteNewActivity;
import com.calritia.pudding.dataBean.ExpensesMsg;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.http.ShopHttp;
import com.calritia.pudding.utils.DataUtils;
import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;

import java.text.ParseException;
import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * 支出内页
 */
public class ExpensesAdapter extends BaseSwipeAdapter implements StickyListHeadersAdapter {

    /**
     * The constructor replaces this initial list with the caller's list, so the adapter and the
     * caller hold the same list object, and deletions below remove from it directly.
     */
    private ArrayList<ExpensesMsg> expensesMsgList = new ArrayList<>();
    private Context context;
    private LayoutInflater mInflater;

    /**
     * Reassigned to the swipe layout of each newly inflated row, so it refers only to the most
     * recent row; closing a row after a delete uses the ViewHolder's own reference instead.
     */
    private SwipeLayout swipeLayout;

    public ExpensesAdapter(Context context, ArrayList<ExpensesMsg> expensesMsgList) {
        this.context = context;
        this.expensesMsgList = expensesMsgList;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return expensesMsgList.size();
    }

    @Override
    public Object getItem(int position) {
        return expensesMsgList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the item id, so ids shift when a record before it is removed.
        return position;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same swipe layout id, whatever its position.
        return R.id.swipLayout_expenses;
    }

    @Override
    public View generateView(final int position, final ViewGroup parent) {
        // The base adapter calls this when it needs a new row view; content that depends on the
        // record is set later in fillValues, so recycled rows get rebound.
        View v = mInflater.inflate(R.layout.item_expenses, null);
        swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
        swipeLayout.addSwipeListener(new SimpleSwipeListener() {
            @Override
            public void onOpen(SwipeLayout layout) {
            }
        });

        //点击支出每一条记录item的监听
        LinearLayout ll_itemOrder_content = (LinearLayout) v.findViewById(R.id.ll_itemOrder_content);
        // The record is taken from the view's tag rather than from the position captured here,
        // because fillValues re-tags the view each time it is rebound to another record.
        ll_itemOrder_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExpensesMsg expensesMsg = (ExpensesMsg) v.getTag();
                Intent intent = new Intent(parent.getContext(), WriteNoteNewActivity.class);
                intent.putExtra("type", expensesMsg.getType());
                intent.putExtra("mark", expensesMsg.getMark());
                intent.putExtra("actionTime", expensesMsg.getAction_time());
                // The amount travels under the key "account", so the receiving activity must read
                // it by that name.
                intent.putExtra("account", expensesMsg.getAmount());
                intent.putExtra("spendingId", expensesMsg.getSpending_id());

                parent.getContext().startActivity(intent);
            }
        });
        return v;
    }

    @Override
    public void fillValues(int position, final View convertView) {
        // A new ViewHolder and new view lookups are made on every bind; nothing is cached on the
        // row view.
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.iv_expenses_head = (ImageView) convertView.findViewById(R.id.iv_expenses_head);
        viewHolder.tv_expenses_name = (TextView) convertView.findViewById(R.id.tv_expenses_name);
        viewHolder.tv_expenses_mark = (TextView) convertView.findViewById(R.id.tv_expenses_mark);
        viewHolder.tv_expenses_price = (TextView) convertView.findViewById(R.id.tv_expenses_price);
        viewHolder.tv_delete_expenses = (TextView) convertView.findViewById(R.id.tv_delete_expenses);
        viewHolder.swipLayout_expenses = (SwipeLayout) convertView.findViewById(R.id.swipLayout_expenses);
        convertView.findViewById(R.id.ll_itemOrder_content).setTag(expensesMsgList.get(position));
        // The listener is replaced on every bind, so it refers to the position that was bound most
        // recently.
        viewHolder.tv_delete_expenses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The record is captured at tap time and later removed by identity, so the right
                // record is removed even if list positions change before the server replies.
                final ExpensesMsg deletedMsg = expensesMsgList.get(position);
                String spending_id = deletedMsg.getSpending_id();
                ShopHttp.delSpending(CustomApp.shopId,spending_id, new ReListener(context) {
                    @Override
                    public void result(int code, Object result) {
                        // Only code zero counts as success; with any other code the list stays
                        // unchanged. In both cases the base listener's result handling still runs
                        // afterwards.
                        if (code == 0){
                            expensesMsgList.remove(deletedMsg);
                            notifyDataSetChanged();
                        }
                        super.result(code, result);
                    }
                });
                // The row is closed as soon as the request is sent, without waiting for the reply.
                viewHolder.swipLayout_expenses.close();
            }
        });

        ExpensesMsg expensesMsg = expensesMsgList.get(position);
        // Types "1" to "10" each pick a drawable and a Chinese category label; any other value
        // leaves the icon and name views as they were.
        switch (expensesMsg.getType()) {
            case "1":
                viewHolder.iv_expenses_head.setImageDrawable(context.getResources().getDrawable(R.drawable.rent));
                viewHolder.tv_expenses_name.setText("门店租金");
                break;
            case "2":
                viewHolder.iv_expenses_head.setImageDrawable(context.getResources().getDrawable(R.drawable.buy));
                viewHolder.tv_expenses_name.setText("采购");
                break;
            case "3":
                viewHolder.iv_expenses_head.setImageDrawable(context.getResources().getDrawable(R.drawable.logistics));
                viewHolder.tv_expenses_name.setText("物流");
                break;
            case "4":
                viewHolder.iv_expenses_head.setImageDrawable(context.getResources().getDrawable(R.drawable.salary));
                viewHolder.tv_expenses_name.setText("工资");
                break;
            case "5":
                viewHolder.iv_expenses_head.setImageDrawable(context.getResources().getDrawable(R.drawable.borrow));
                viewHolder.tv_expenses_name.setText("支借");
                break;
            case "6":
                viewHolder.iv_expenses_head.setImageDrawable(context.getResources().getDrawable(R.drawable.train));
                viewHolder.tv_expenses_name.setText("培训");
                break;
            case "7":
                viewHolder.iv_expenses_head.setImageDrawable(context.getResources().getDrawable(R.drawable.hydropower));
                viewHolder.tv_expenses_name.setText("水电");
                break;
            case "8":
                viewHolder.iv_expenses_head.setImageDrawable(context.getResources().getDrawable(R.drawable.propaganda));
                viewHolder.tv_expenses_name.setText("宣传");
                break;
            case "9":
                viewHolder.iv_expenses_head.setImageDrawable(context.getResources().getDrawable(R.drawable.instrument));
                viewHolder.tv_expenses_name.setText("仪器");
                break;
            case "10":
                viewHolder.iv_expenses_head.setImageDrawable(context.getResources().getDrawable(R.drawable.miscellaneous));
                viewHolder.tv_expenses_name.setText("杂项");
                break;
        }
        viewHolder.tv_expenses_mark.setText(expensesMsg.getMark());
        // Parsing and printing the number again normalises it: "12" shows as "12.0" and "12.50" as
        // "12.5". A non-numeric amount throws NumberFormatException.
        double amount = Double.parseDouble(expensesMsg.getAmount());
        viewHolder.tv_expenses_price.setText(String.valueOf(amount));
    }

    public class ViewHolder {
        private ImageView iv_expenses_head;
        private TextView tv_expenses_name, tv_expenses_mark, tv_expenses_price,tv_delete_expenses;
        private SwipeLayout swipLayout_expenses;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderView headerView;
        // A new header is inflated, with its HeaderView stored as the tag, only when no view is
        // offered for reuse.
        if (convertView == null) {
            headerView = new HeaderView();
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_expenses_header, parent,
                    false);
            headerView.tv_expensesHeader_data = (TextView) convertView.findViewById(R.id.tv_expensesHeader_data);
            headerView.tv_expensesHeader_price = (TextView) convertView.findViewById(R.id.tv_expensesHeader_price);
            convertView.setTag(headerView);
        } else {
            headerView = (HeaderView) convertView.getTag();
        }

        // The day and weekday are separated by three spaces; the total comes from the record's
        // header amount, followed by the yuan sign.
        headerView.tv_expensesHeader_data.setText(expensesMsgList.get(position).getDay() + "   " + expensesMsgList.get(position).getWeek());
        headerView.tv_expensesHeader_price.setText(expensesMsgList.get(position).getheadAmount() + "元");
        return convertView;

    }

    @Override
    public long getHeaderId(int position) {
        // Rows whose day strings parse to the same timestamp return the same id, which is how the
        // sticky list groups them under one header; the day string must match the "yyyy-MM-dd"
        // pattern.
        String time = null;
        try {
            time = DataUtils.dateToStamp("yyyy-MM-dd", expensesMsgList.get(position).getDay());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return Long.parseLong(time);
    }

    public class HeaderView {
        private TextView tv_expensesHeader_data, tv_expensesHeader_price;
    }
}
