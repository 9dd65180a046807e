/*
 * Loads the shop's membership card levels from the server, shows them in a list with an add button
 * in the footer, lets the user edit each field through an input dialog, and sends every card back
 * in one batch request. A card's row is picked when its text is clicked: that records the row
 * index and the text view, and the dialog callback later writes the validated input into both. The
 * adapter is built only once the level list response succeeds. Saving checks each card and sends
 * the list as a JSON array.
 */
package com.calritia.pudding.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.adapter.VipCardAdapter;
import com.calritia.pudding.customview.CustomDialog;
import com.calritia.pudding.dataBean.VipCardMsg;
import com.calritia.pudding.http.MemberHttp;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.http.ShopHttp;
import com.calritia.pudding.utils.JsUtils;
import com.calritia.pudding.utils.StringUtils;
import com.calritia.pudding.utils.ToasUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员卡设置的
 */
public class VipCardSetingActivity extends Activity implements View.OnClickListener, CustomDialog.CustomDialogCallBack {

    private RelativeLayout rl_vipCardSeting_back;
    private ListView lv_vipCardSeting;
    private View footer;
    private ImageView iv_footerVipCardSeting_add;
    private RelativeLayout rl_vipCardSeting_save;
    private VipCardAdapter vipCardAdapter;
    /**
     * Rows come from two places: the server response appends loaded levels, and the footer button
     * appends blank cards.
     */
    private ArrayList<VipCardMsg> vipCardMsgList;
    /**
     * Index of the row whose field the open dialog edits; set in onTextClick and read in
     * entryCallBack.
     */
    private int choosePosition;
    /**
     * Text view that was clicked, so accepted dialog input can be shown in place and recolored.
     */
    private TextView tv;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_card_seting);
        // Translucent status bar and tinting need API 19 (KitKat); the tint fills the status bar
        // with the app's background color.
        if(Build.VERSION.SDK_INT>=19){
            setTranslucentStatus(true);
            SystemBarTintManager  systemBarTintManager = new SystemBarTintManager(this);
            systemBarTintManager.setStatusBarTintEnabled(true);
            systemBarTintManager.setStatusBarTintResource(R.color.backgurangde);
        }
        initView();
        initEvent();
        // Must exist before getMemberLevelList, because the response callback appends to it.
        vipCardMsgList = new ArrayList<VipCardMsg>();
        getMemberLevelList();
    }
    /**
     * Sets or clears only the translucent-status bit, keeping the window's other flags, then
     * re-applies the attributes so the change takes effect.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
    private void initEvent() {
        rl_vipCardSeting_back.setOnClickListener(this);
        iv_footerVipCardSeting_add.setOnClickListener(this);
        rl_vipCardSeting_save.setOnClickListener(this);
        // setOnClickListener makes a view clickable, so disabling must come after it; setClick
        // enables the button after the first accepted edit.
        rl_vipCardSeting_save.setClickable(false);
    }

    private void initView() {
        rl_vipCardSeting_back = (RelativeLayout) findViewById(R.id.rl_vipCardSeting_back);
        lv_vipCardSeting = (ListView) findViewById(R.id.lv_vipCardSeting);
        // The footer is attached here, before any adapter is set; the adapter is only set later,
        // in the server callback.
        footer = getLayoutInflater().inflate(R.layout.footer_vip_card_seting, null);
        iv_footerVipCardSeting_add = (ImageView) footer.findViewById(R.id.iv_footerVipCardSeting_add);
        lv_vipCardSeting.addFooterView(footer);
        lv_vipCardSeting.setClickable(false);
        rl_vipCardSeting_save = (RelativeLayout) findViewById(R.id.rl_vipCardSeting_save);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_vipCardSeting_back:
                finish();
                break;
            case R.id.rl_vipCardSeting_save:
                addVipCard();
                break;
            case R.id.iv_footerVipCardSeting_add:
                // A new card gets no level id here, so buldeJson leaves out levelId for it.
                VipCardMsg vipCardMsg = new VipCardMsg(0);
                vipCardMsgList.add(vipCardMsg);
                vipCardAdapter.notifyDataSetChanged();
                break;
        }
    }

    private void addVipCard() {
        // Saves the cards as the adapter holds them, including edits and added rows.
        ArrayList<VipCardMsg> vipCardList = vipCardAdapter.getList();
        try {
            buldeJson(vipCardList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each card becomes one JSON object carrying the shop id. Name, price and discount are
     * required. The first card missing any of them shows a toast and returns, so nothing is sent
     * even if other cards are complete. givePrice is sent without a check. levelId is added only
     * for cards that have one, such as levels loaded from the server. An empty list sends an empty
     * array.
     */
    private void buldeJson(ArrayList<VipCardMsg> vipCardList) throws JSONException {
        JSONArray array = new JSONArray();
        for (int i = 0; i < vipCardList.size(); i++) {
            JSONObject object = new JSONObject();
            VipCardMsg vipCard = vipCardList.get(i);
            object.put("shopId", CustomApp.shopId);

            if (vipCard.getName() == null || vipCard.getName().equals("")) {
                ToasUtils.toastShort(this, "请输入卡名！");
                return;
            } else if (vipCard.getPrice() == null || vipCard.getPrice().equals("")) {
                ToasUtils.toastShort(this, "请输入充值金额！");
                return;
            } else if (vipCard.getDiscount() == null || vipCard.getDiscount().equals("")) {
                ToasUtils.toastShort(this, "请输入折扣！");
                return;
            }
            object.put("name", vipCard.getName());
            object.put("price", vipCard.getPrice());
            object.put("discount", vipCard.getDiscount());
            object.put("givePrice", vipCard.getGive_price());
            if(vipCard.getLevel_id()!=null){
                object.put("levelId", vipCard.getLevel_id());
            }
            array.put(object);
        }
        // On code 0 a success toast is shown and the screen closes; super.result runs for every
        // code, including failures.
        ShopHttp.batchSetMemberLevel(this, array, new ReListener(this) {

            @Override
            public void result(int code, Object result) {
                if (code == 0) {
                    ToasUtils.toastShort(VipCardSetingActivity.this, "添加成功!");
                    VipCardSetingActivity.this.finish();
                }
                super.result(code, result);
            }
        });
    }

    private void getMemberLevelList() {
        // On code 0 the result is read as an array of levels. Each entry's level_id, name, price,
        // discount and give_price become one card, built with its array index.
        MemberHttp.getMemberLevelList(CustomApp.shopId, new ReListener(this) {

            @Override
            public void result(int code, Object result) {

                if (code == 0) {
                    JSONArray levelArray = (JSONArray) result;
                    for (int i = 0; i < levelArray.length(); i++) {
                        VipCardMsg vipCardMsg = new VipCardMsg(i);
                        JSONObject level = JsUtils.getJsobjectByPosition(levelArray, i);
                        String level_id = JsUtils.getValueByName("level_id", level);
                        String name = JsUtils.getValueByName("name", level);
                        String price = JsUtils.getValueByName("price", level);
                        String discount = JsUtils.getValueByName("discount", level);
                        String give_price = JsUtils.getValueByName("give_price", level);
                        vipCardMsg.setName(name);
                        vipCardMsg.setLevel_id(level_id);
                        vipCardMsg.setPrice(price);
                        vipCardMsg.setDiscount(discount);
                        vipCardMsg.setGive_price(give_price);
                        vipCardMsgList.add(vipCardMsg);
                    }
                    // The adapter and its click listener are only created when the request
                    // succeeds.
                    vipCardAdapter = new VipCardAdapter(VipCardSetingActivity.this, vipCardMsgList);
                    lv_vipCardSeting.setAdapter(vipCardAdapter);
                    vipCardAdapter.setOnMyItemClickListener(new VipCardAdapter.OnMyItemClickListener() {
                        @Override
                        public void onTextClick(int position, TextView textView, String hintMsg, String tag) {
                            tv = textView;
                            // Stored before the dialog opens, because entryCallBack gets only the
                            // tag and input, not the row.
                            choosePosition = position;
                            showCustomDalog(tag, hintMsg);
                        }
                    });
                }
                super.result(code, result);
            }
        });
    }

    /**
     * The tag is both the dialog title and the value handed back to entryCallBack. The switch
     * there only acts on the four tag strings it lists.
     */
    private void showCustomDalog(String tag, String hintMsg) {

        new CustomDialog(this, tag).setTitle(tag).setEd_input_dialog_show(true).setTv_msg_dialog_text(hintMsg)
                .setTv_cancel_dialog_text("取消").setCancelColor(R.color.dialog_light_green).setTv_entry_dialog_text("确定")
                .setEntryColor(R.color.dialog_light_green).setCallBack(this).showDialog();
    }

    @Override
    public void cancelCallBack(String tag, String input) {

    }

    @Override
    public void entryCallBack(String tag, String input) {

        // The tag picks which field of the chosen card is set: 卡名 sets the name, 充值 the price, 赠送
        // the given amount, 享打 the discount. Any other tag does nothing.
        switch (tag) {
            case "卡名":
                // Empty input is ignored silently. The stored name is trimmed, while the text view
                // shows the input as typed.
                if (!input.equals("")) {
                    vipCardMsgList.get(choosePosition).setName(input.trim());
                    tv.setText(input);
                    tv.setTextColor(getResources().getColor(R.color.blackText));
                    setClick();
                }
                break;
            case "充值":
                if (!input.equals("")) {
                    // The raw input string is stored, not the parsed number. Values of 100000 or
                    // more are refused: 99999.5 is kept, 100000 shows a too-large toast.
                    if (StringUtils.isStringIsDouble(input)) {
                        double amount = Double.parseDouble(input);
                        if (amount >= 100000) {
                            ToasUtils.toastShort(this, "您输入的数字太大！");
                        } else {
                            vipCardMsgList.get(choosePosition).setPrice(input);
                            tv.setText(input);
                            tv.setTextColor(getResources().getColor(R.color.blackText));
                            setClick();
                        }
                    } else {
                        ToasUtils.toastShort(this, "请输入正确的数字！");
                    }
                }
                break;
            case "赠送":
                // Same checks as the recharge amount, but the value goes to give_price, which
                // buldeJson does not require.
                if (!input.equals("")) {
                    if (StringUtils.isStringIsDouble(input)) {
                        double amount = Double.parseDouble(input);
                        if (amount >= 100000) {
                            ToasUtils.toastShort(this, "您输入的数字太大！");
                        } else {
                            vipCardMsgList.get(choosePosition).setGive_price(input);
                            tv.setText(input);
                            tv.setTextColor(getResources().getColor(R.color.blackText));
                            setClick();
                        }
                    } else {
                        ToasUtils.toastShort(this, "请输入正确的数字！");
                    }
                }
                break;
            case "享打":
                if (!input.equals("")) {
                    // Discounts above 10 are refused: 10 and 8.5 are kept, 10.5 shows the
                    // invalid-number toast.
                    if (StringUtils.isStringIsDouble(input)) {
                        double discount = Double.parseDouble(input);
                        if (discount > 10) {
                            ToasUtils.toastShort(this, "请输入正确的数字！");
                        } else {
                            vipCardMsgList.get(choosePosition).setDiscount(input);
                            tv.setText(input);
                            tv.setTextColor(getResources().getColor(R.color.blackText));
                            setClick();
                        }
                    } else {
                        ToasUtils.toastShort(this, "请输入正确的数字！");
                    }
                }
                break;
        }
    }

    /**
     * 设置会员卡选项后,改变保存按钮颜色
     */
    public void setClick() {
        // Once enabled, the save button stays enabled and orange for the rest of the screen's
        // life, even if later input is refused.
        rl_vipCardSeting_save.setClickable(true);
        rl_vipCardSeting_save.setBackgroundColor(getResources().getColor(R.color.Orange));
    }

    /**
     * 手机返回键退出当前activity
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the screen directly instead of passing the event on; other keys go
        // to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name must match the one in onPause so analytics pairs the page start and end.
        MobclickAgent.onPageStart("会员卡设置界面");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the page timing started in onResume, using the same name.
        MobclickAgent.onPageEnd("会员卡设置界面");
        MobclickAgent.onPause(this);
    }

}
