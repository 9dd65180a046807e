/*
 * Shows the shop's membership card types in a ListView, one row per VipCardMsg, with four tappable
 * fields: name, recharge amount, discount and bonus amount. Empty fields show a grey example
 * value, and filled fields show the stored value in black. Tapping a field hands the row position,
 * the tapped TextView, its current text and a short field label to the listener set by
 * setOnMyItemClickListener; onClick calls it directly, so it must be set before any tap. Deleting
 * a row with a null name removes it from the list at once. Deleting any other row opens a confirm
 * dialog, whose confirm goes through entryCallBack to delMemberLevel, and the row is dropped only
 * after the server reports success.
 */
package com.calritia.pudding.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.customview.CustomDialog;
import com.calritia.pudding.customview.RemindDialog;
import com.calritia.pudding.dataBean.VipCardMsg;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.http.ShopHttp;
import com.calritia.pudding.utils.ToasUtils;

import java.util.ArrayList;

/**
 * Implements the RemindDialog callback so that the confirm button of the delete dialog leads back
 * into entryCallBack on this adapter.
 */
public class VipCardAdapter extends BaseAdapter implements RemindDialog.RemindDialogCallBack {
    private Context context;
    /**
     * The caller's list, held by reference: local removals and server-confirmed deletes change it
     * directly, and getList and getlist hand back this same instance.
     */
    private ArrayList<VipCardMsg> vipCardMsgList;

    /**
     * Receives the field taps forwarded by ViewHolder.onClick.
     */
    private OnMyItemClickListener listener;

    /**
     * levelId and choosePosition hold the row picked for deletion until the confirm dialog sends
     * the request. A second delete tap before confirming overwrites both.
     */
    private String levelId;
    private int choosePosition;

    public VipCardAdapter(Context context, ArrayList<VipCardMsg> vipCardMsgList) {
        this.context = context;
        this.vipCardMsgList = vipCardMsgList;
    }

    /**
     * The caller gets the tapped TextView so it can write the edited value back into it; text can
     * be the grey example value when the field is empty.
     */
    public interface OnMyItemClickListener {
        void onTextClick(int position, TextView textView, String text, String title);
    }

    @Override
    public int getCount() {
        return vipCardMsgList.size();
    }

    @Override
    public Object getItem(int position) {
        return vipCardMsgList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row inflates the layout and stores its holder in the view's tag, so a recycled row
        // reuses the holder without further findViewById calls.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_vip_card_seting, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Every bind rewrites all fields and colors, because a recycled view still shows the
        // previous row's values.
        viewHolder.setAllMesage(position);
        return convertView;
    }


    private class ViewHolder implements View.OnClickListener, CustomDialog.CustomDialogCallBack {
        private TextView tv_itemVipCardSeting_rechargeNum;//充值金额
        private TextView tv_itemVipCardSeting_name;//卡名
        private TextView tv_itemVipCardSeting_discount;//优惠折扣
        private TextView tv_itemVipCardSeting_give;//赠送金额
        private TextView tv_itemVipCardSeting_delete;


        public ViewHolder(View convertView) {

            tv_itemVipCardSeting_rechargeNum = (TextView) convertView.findViewById(R.id.tv_itemVipCardSeting_rechargeNum);
            tv_itemVipCardSeting_name = (TextView) convertView.findViewById(R.id.tv_itemVipCardSeting_name);
            tv_itemVipCardSeting_discount = (TextView) convertView.findViewById(R.id.tv_itemVipCardSeting_discount);
            tv_itemVipCardSeting_give = (TextView) convertView.findViewById(R.id.tv_itemVipCardSeting_give);
            tv_itemVipCardSeting_delete = (TextView) convertView.findViewById(R.id.tv_itemVipCardSeting_delete);

            tv_itemVipCardSeting_rechargeNum.setOnClickListener(this);
            tv_itemVipCardSeting_name.setOnClickListener(this);
            tv_itemVipCardSeting_discount.setOnClickListener(this);
            tv_itemVipCardSeting_give.setOnClickListener(this);

        }

        /**
         * The row this holder currently shows, rewritten on each bind; the four field listeners
         * are attached once in the constructor, so they read this instead of a captured position.
         */
        private int mPositon;

        public void setAllMesage(final int position) {
            this.mPositon = position;
            final VipCardMsg vipCardMsg = vipCardMsgList.get(position);
            // A null or empty value shows grey example text; onClick later returns that example
            // text as the field's current text.
            if (vipCardMsg.getName() == null || vipCardMsg.getName().equals("")) {
                tv_itemVipCardSeting_name.setText("例:一星");
                tv_itemVipCardSeting_name.setTextColor(context.getResources().getColor(R.color.dark_gray));
            } else {
                tv_itemVipCardSeting_name.setText(vipCardMsg.getName());
                tv_itemVipCardSeting_name.setTextColor(context.getResources().getColor(R.color.blackText));
            }
            if (vipCardMsg.getPrice() == null || vipCardMsg.getPrice().equals("")) {
                tv_itemVipCardSeting_rechargeNum.setText("例:1000");
                tv_itemVipCardSeting_rechargeNum.setTextColor(context.getResources().getColor(R.color.dark_gray));
            } else {
                tv_itemVipCardSeting_rechargeNum.setText(vipCardMsg.getPrice());
                tv_itemVipCardSeting_rechargeNum.setTextColor(context.getResources().getColor(R.color.blackText));
            }
            if (vipCardMsg.getDiscount() == null || vipCardMsg.getDiscount().equals("")) {
                tv_itemVipCardSeting_discount.setText("例:9.5");
                tv_itemVipCardSeting_discount.setTextColor(context.getResources().getColor(R.color.dark_gray));
            } else {
                tv_itemVipCardSeting_discount.setText(vipCardMsg.getDiscount());
                tv_itemVipCardSeting_discount.setTextColor(context.getResources().getColor(R.color.blackText));
            }
            if (vipCardMsg.getGive_price() == null || vipCardMsg.getGive_price().equals("")) {
                tv_itemVipCardSeting_give.setText("例:100");
                tv_itemVipCardSeting_give.setTextColor(context.getResources().getColor(R.color.dark_gray));
            } else {
                tv_itemVipCardSeting_give.setText(vipCardMsg.getGive_price());
                tv_itemVipCardSeting_give.setTextColor(context.getResources().getColor(R.color.blackText));
            }
            // The delete listener is replaced on every bind so that the position it captures is
            // the row now shown.
            tv_itemVipCardSeting_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a null name takes the local path; an empty-string name still goes
                    // through the server delete dialog.
                    if (vipCardMsgList.get(position).getName() != null) {
                        levelId = vipCardMsgList.get(position).getLevel_id();
                        choosePosition = position;
                        // The dialog's tag "删除会员卡" must match the case in entryCallBack, or
                        // confirming does nothing.
                        RemindDialog remindDialog = new RemindDialog(context, "删除会员卡");
                        remindDialog.setTitle("温馨提示")
                                .setMid("是否删除会员卡类型：" + vipCardMsgList.get(position).getName() + "(如果该卡类型下已有会员，可能会导致删除失败)")
                                .setTv_cancel_dialog_text("取消")
                                .setTv_entry_dialog_text("确定删除")
                                .setCancelColor(R.color.white_background)
                                .setEntryColor(R.color.white_background)
                                .setCallBack(VipCardAdapter.this)
                                .showDialog();
                        // Only redraws the list; the data is unchanged until the server reply.
                        notifyDataSetChanged();

                    } else {
                        // Unnamed rows are removed without a server request.
                        vipCardMsgList.remove(position);
                        notifyDataSetChanged();
                    }
                }
            });

        }

        @Override
        public void cancelCallBack(String title, String text) {

        }

        @Override
        public void entryCallBack(String title, String text) {

        }


        @Override
        public void onClick(View v) {
            String text = "";
            String title = "";
            // Any other view id leaves text and title empty; the delete field has its own listener
            // and never reaches this switch.
            switch (v.getId()) {
                case R.id.tv_itemVipCardSeting_name:
                    text = tv_itemVipCardSeting_name.getText().toString();
                    title = "卡名";
                    break;
                case R.id.tv_itemVipCardSeting_rechargeNum:
                    text = tv_itemVipCardSeting_rechargeNum.getText().toString();
                    title = "充值";
                    break;
                case R.id.tv_itemVipCardSeting_discount:
                    text = tv_itemVipCardSeting_discount.getText().toString();
                    title = "享打";
                    break;
                case R.id.tv_itemVipCardSeting_give:
                    text = tv_itemVipCardSeting_give.getText().toString();
                    title = "赠送";
                    break;
            }
            listener.onTextClick(mPositon, (TextView) v, text, title);

        }
    }


    @Override
    public void cancelCallBack(String tag) {
    }

    /**
     * Dispatches on the tag the dialog was created with; tags other than the delete tag are
     * ignored.
     */
    @Override
    public void entryCallBack(String tag) {
        switch (tag) {
            case "删除会员卡":
                delMemberLevel();
                break;
        }
    }


    /**
     * Reads the card at choosePosition when the user confirms, then posts shopId and levelId to
     * the server. Code 0 shows a success toast and removes the card. A positive code shows a toast
     * that the card can't be deleted. Every code, negative ones too, then reaches super.result.
     */
    private void delMemberLevel() {
        final VipCardMsg deletedCard = vipCardMsgList.get(choosePosition);
        ShopHttp.delMemberLevel(CustomApp.shopId, levelId, new ReListener(context) {
            @Override
            public void result(int code, Object result) {
                if (code == 0) {
                    ToasUtils.toastShort(context, "删除成功!");
                    // Removes the card chosen at confirm time, even if the list changed before
                    // the reply arrives.
                    vipCardMsgList.remove(deletedCard);
                    notifyDataSetChanged();
                }
                if (code > 0) {
                    ToasUtils.toastShort(context, "此会员卡拥有商品，不能删除！");
                }
                super.result(code, result);

            }
        });
    }


    /**
     * Returns the live list, not a copy; getlist returns the same instance.
     */
    public ArrayList<VipCardMsg> getList() {
        return vipCardMsgList;
    }

    public void setOnMyItemClickListener(OnMyItemClickListener listener) {
        this.listener = listener;

    }

    public ArrayList<VipCardMsg> getlist() {
        return this.vipCardMsgList;
    }


}
