package com.calritia.pudding.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calritia.pudding.R;
import com.calritia.pudding.dataBean.RechargeRecordMsg;
import com.calritia.pudding.utils.DataUtils;
import com.calritia.pudding.utils.NumberUtils;

import java.util.ArrayList;

/**
 * One member's recharge records. Each row shows the time, whether it recharged the balance
 * (card_id "0") or a once card, the money received, what was credited, the pay way and the clerk.
 */
public class RechargeRecordAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<RechargeRecordMsg> rechargeRecordMsgList;

    public RechargeRecordAdapter(Context context, ArrayList<RechargeRecordMsg> rechargeRecordMsgList) {
        this.context = context;
        this.rechargeRecordMsgList = rechargeRecordMsgList;
    }

    @Override
    public int getCount() {
        return rechargeRecordMsgList.size();
    }

    @Override
    public Object getItem(int position) {
        return rechargeRecordMsgList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated and its six views are looked up once; a recycled row brings its
        // holder back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_recharge_record, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tv_rechargeRecord_type = (TextView) convertView.findViewById(R.id.tv_rechargeRecord_type);
            viewHolder.tv_rechargeRecord_time = (TextView) convertView.findViewById(R.id.tv_rechargeRecord_time);
            viewHolder.tv_rechargeRecord_amount = (TextView) convertView.findViewById(R.id.tv_rechargeRecord_amount);
            viewHolder.tv_rechargeRecord_number = (TextView) convertView.findViewById(R.id.tv_rechargeRecord_number);
            viewHolder.tv_rechargeRecord_payWay = (TextView) convertView.findViewById(R.id.tv_rechargeRecord_payWay);
            viewHolder.tv_rechargeRecord_clerk = (TextView) convertView.findViewById(R.id.tv_rechargeRecord_clerk);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        RechargeRecordMsg msg = rechargeRecordMsgList.get(position);

        // created is taken as a timestamp; if converting it throws NumberFormatException the raw
        // text is shown instead, or "" when it is null.
        String created = msg.getCreated();
        try {
            viewHolder.tv_rechargeRecord_time.setText(DataUtils.stampToDate("yyyy-MM-dd HH:mm", created));
        } catch (NumberFormatException e) {
            viewHolder.tv_rechargeRecord_time.setText(created == null ? "" : created);
        }

        // Example: amount "100" with give_number "20" on a balance row shows 100 received and 100
        // + 20 = 120 credited, both through NumberUtils.saveOne.
        double amount = toDouble(msg.getAmount());
        viewHolder.tv_rechargeRecord_amount.setText("实收:¥" + NumberUtils.saveOne(amount));
        String cardId = msg.getCard_id();
        // A missing, "0", empty or "null" card id all mean the money went to the balance; any
        // other id is a once-card recharge.
        if (cardId == null || cardId.equals("0") || cardId.equals("") || cardId.equals("null")) {
            // Balance: the bonus of the member level is credited on top of the money.
            viewHolder.tv_rechargeRecord_type.setText("余额充值");
            viewHolder.tv_rechargeRecord_number.setText("到账:¥" + NumberUtils.saveOne(amount + toDouble(msg.getGive_number())));
        } else {
            viewHolder.tv_rechargeRecord_type.setText("次卡充值");
            // A once-card row shows the count bought instead of money; a null count shows as 0.
            viewHolder.tv_rechargeRecord_number.setText("次数:" + (msg.getNumber() == null ? "0" : msg.getNumber()) + "次");
        }

        // Null becomes "" before the switch, since switching on a null String throws
        // NullPointerException; codes "1" to "5" pick a pay way and any other code leaves the
        // field blank.
        String payWay = msg.getPayWay() == null ? "" : msg.getPayWay();
        switch (payWay) {
            case "1":
                viewHolder.tv_rechargeRecord_payWay.setText("支付宝");
                break;
            case "2":
                viewHolder.tv_rechargeRecord_payWay.setText("微信支付");
                break;
            case "3":
                viewHolder.tv_rechargeRecord_payWay.setText("现金支付");
                break;
            case "4":
                viewHolder.tv_rechargeRecord_payWay.setText("刷卡支付");
                break;
            case "5":
                viewHolder.tv_rechargeRecord_payWay.setText("会员余额");
                break;
            default:
                viewHolder.tv_rechargeRecord_payWay.setText("");
                break;
        }

        String clerkName = msg.getClerkName();
        viewHolder.tv_rechargeRecord_clerk.setText("操作人:" + (clerkName == null || clerkName.equals("null") ? "--" : clerkName));
        return convertView;
    }

    /**
     * Missing or non-numeric money counts as 0.
     */
    private double toDouble(String value) {
        // Double.parseDouble throws NullPointerException on null and NumberFormatException on bad
        // text, and the catch turns both into 0.
        try {
            return Double.parseDouble(value);
        } catch (Exception e) {
            return 0;
        }
    }

    private class ViewHolder {
        private TextView tv_rechargeRecord_type;
        private TextView tv_rechargeRecord_time;
        private TextView tv_rechargeRecord_amount;
        private TextView tv_rechargeRecord_number;
        private TextView tv_rechargeRecord_payWay;
        private TextView tv_rechargeRecord_clerk;
    }
}
