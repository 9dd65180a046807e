/*
 * Runs a shop screen that tops up a member's balance and can change the member's card level.
 * onCreate reads the member and card from the intent extras, then starts three requests: the staff
 * list, which feeds the operator picker and the salesperson dialog; the member record, which fills
 * the balance and the current-card preview; and the card levels, which fill the RecyclerView. The
 * recharge button works only while the amount field is non-empty and at least one salesperson is
 * selected. Both RemindDialogs call back into entryCallBack, which picks the action by the
 * dialog's tag string and sends the card change or the recharge.
 */
package com.calritia.pudding.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.adapter.BalanceAdapter;
import com.calritia.pudding.adapter.DialogSelectSaleManAdapter;
import com.calritia.pudding.adapter.ListViewSelectSaleManAdapter;
import com.calritia.pudding.customview.ListViewForScrollView;
import com.calritia.pudding.customview.RemindDialog;
import com.calritia.pudding.dataBean.ClerkMsg;
import com.calritia.pudding.dataBean.SaleMansBean;
import com.calritia.pudding.dataBean.VipCardMsg;
import com.calritia.pudding.http.MemberHttp;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.http.ShopHttp;
import com.calritia.pudding.utils.ActivityJump;
import com.calritia.pudding.utils.JsUtils;
import com.calritia.pudding.utils.NumberUtils;
import com.calritia.pudding.utils.StringUtils;
import com.calritia.pudding.utils.ToasUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for every view registered in initEvent, and as the callback for
 * both RemindDialogs it opens.
 */
public class BalanceActivity extends Activity implements View.OnClickListener,RemindDialog.RemindDialogCallBack {
    private ImageView iv_balance_vipAlipay, iv_balance_vipWeixin, iv_balance_vipCash, iv_balance_vipSwipe;
    private TextView tv_balance_vipAlipay, tv_balance_vipWeixin, tv_balance_vipCash, tv_balance_vipSwipe;
    private TextView tv_balance_clerk, tv_balance_balance, tv_balance_name, tv_balance_cardName;
    private LinearLayout ll_balance_back, ll_balance_record, ll_selectSaleMan;
    private RecyclerView Recycle_balance;
    private BalanceAdapter balanceAdapter;
    /**
     * Operator picker, created in onCreate but filled only when the staff request succeeds.
     */
    private OptionsPickerView clerkPvoptions;
    /**
     * Replaced by a new list in getStaff's callback, so a salesperson dialog opened earlier keeps
     * the list it was built with.
     */
    private ArrayList<ClerkMsg> clerkMsgList;
    private EditText ed_balance_money;
    private RelativeLayout rl_balance_recharge;

    //vip模型
    private ArrayList<VipCardMsg> vipCardMsgList;
    /**
     * Preview of the member's current card for the recharge confirmation. It starts as
     * VipCardMsg(0) with no name, is filled from the member record, and is overwritten after a
     * successful card change.
     */
    private VipCardMsg vipCardMsg;
    /**
     * True while the amount field is non-empty. It is one of the two conditions isHaveVipCardMoney
     * checks.
     */
    private boolean haveVipCardMeony;

    private String memberId;
    /**
     * Payment code sent as an integer in memberRecharge: "1" to "4", one per payment icon, with
     * "3" (cash) as the default set in initView.
     */
    private String PayWay;
    private String optUserId;
    private String memberName;
    private String balance;
    private String cardName;
    /**
     * Level id from the member record, updated after a card change. cardId below is the id passed
     * in the intent and is used only to pre-mark a row in the card list.
     */
    private String card_id;
    private String cardId;
    /**
     * Index into vipCardMsgList of the last tapped card. entryCallBack and changeLevel read it.
     */
    private int choosePosition;
    private ListViewForScrollView lv_saleMan;
    /**
     * Rebuilt from the list rows on each recharge-button press. memberRecharge reads it for the
     * "marketing" array.
     */
    private List<SaleMansBean> saleMansBeanList;
    private ListViewSelectSaleManAdapter mListViewSelectSaleManAdapter;
    /**
     * Shared by the on-screen list adapter and the dialog adapter. The dialog edits it live, so it
     * can hold unconfirmed picks while the dialog is open.
     */
    private ArrayList<ClerkMsg> mSelectedMsgList;//listView销售人员选择集合
    private android.app.AlertDialog mCustomDialog;
    private DialogSelectSaleManAdapter mDialogSelectSaleManAdapter;
    /**
     * Snapshot taken at the last dialog confirm, restored into mSelectedMsgList when the dialog is
     * cancelled.
     */
    private ArrayList<ClerkMsg> mOldSelectedMsgList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balacne);
        // The translucent status bar and tint are applied only on API 19 and later.
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.white_background);
        }
        // getExtras returns null when the intent has no extras, so this screen expects to be
        // started with a bundle.
        Bundle bundle = getIntent().getExtras();
        memberId = bundle.getString("member_id");
        memberName = bundle.getString("member_name");

        clerkPvoptions = new OptionsPickerView(this);
        cardName = bundle.getString("card_name");
        cardId = bundle.getString("card_id");
        // initView must run before initEvent, because initEvent attaches listeners to the views
        // that initView looks up.
        initView();
        initEvent();
        saleMansBeanList = new ArrayList<>();
        clerkMsgList = new ArrayList<>();
        mSelectedMsgList = new ArrayList<>();
        mOldSelectedMsgList = new ArrayList<>();
        // The adapter holds the same list object that the dialog later edits, so
        // notifyDataSetChanged is enough to show the changes.
        mListViewSelectSaleManAdapter = new ListViewSelectSaleManAdapter(mSelectedMsgList);
        lv_saleMan.setAdapter(mListViewSelectSaleManAdapter);
        // The placeholder must exist before the member request, since that request's callback
        // writes into it.
        vipCardMsg = new VipCardMsg(0);
        // The three requests run independently. The card list pre-marks its row from the intent's
        // cardId, not from card_id, so it does not depend on the member response arriving first.
        getStaff();
        getBalanceByMemberID();
        getMemberLevelList();
        // Tapping a name in the on-screen salesperson list reopens the selection dialog.
        mListViewSelectSaleManAdapter.setOnclickListener(new ListViewSelectSaleManAdapter.OnTvNameclickListener() {
            @Override
            public void showCustomDialog() {
                showSelectDialog();
            }
        });
    }

    //初始化布局view
    private void initView() {
        lv_saleMan = (ListViewForScrollView) findViewById(R.id.lv_saleMan);
        ll_selectSaleMan = (LinearLayout) findViewById(R.id.ll_selectSaleMan);
        ll_balance_back = (LinearLayout) findViewById(R.id.ll_balance_back);
        tv_balance_name = (TextView) findViewById(R.id.tv_balance_name);
        tv_balance_cardName = (TextView) findViewById(R.id.tv_balance_cardName);
        tv_balance_balance = (TextView) findViewById(R.id.tv_balance_balance);
        ll_balance_record = (LinearLayout) findViewById(R.id.ll_balance_record);
        Recycle_balance = (RecyclerView) findViewById(R.id.Recycle_balance);
        iv_balance_vipAlipay = (ImageView) findViewById(R.id.iv_balance_vipAlipay);
        tv_balance_vipAlipay = (TextView) findViewById(R.id.tv_balance_vipAlipay);
        iv_balance_vipWeixin = (ImageView) findViewById(R.id.iv_balance_vipWeixin);
        tv_balance_vipWeixin = (TextView) findViewById(R.id.tv_balance_vipWeixin);
        iv_balance_vipCash = (ImageView) findViewById(R.id.iv_balance_vipCash);
        tv_balance_vipCash = (TextView) findViewById(R.id.tv_balance_vipCash);
        iv_balance_vipSwipe = (ImageView) findViewById(R.id.iv_balance_vipSwipe);
        tv_balance_vipSwipe = (TextView) findViewById(R.id.tv_balance_vipSwipe);
        tv_balance_clerk = (TextView) findViewById(R.id.tv_balance_clerk);
        ed_balance_money = (EditText) findViewById(R.id.ed_balance_money);
        rl_balance_recharge = (RelativeLayout) findViewById(R.id.rl_balance_recharge);

        // Cash is preselected, and PayWay is set to match the cash case in onClick.
        iv_balance_vipCash.setSelected(true);
        tv_balance_vipCash.setTextColor(getResources().getColor(R.color.blackText));
        PayWay = "3";
        // A user of type "1" is shown a fixed label; other users see their own name.
        if (CustomApp.type.equals("1")) {
            tv_balance_clerk.setText("店长");
        } else {
            tv_balance_clerk.setText(CustomApp.trueName);
        }

        Recycle_balance.setLayoutManager(new LinearLayoutManager(this));
        vipCardMsgList = new ArrayList<>();
        balanceAdapter = new BalanceAdapter(this, vipCardMsgList);
        Recycle_balance.setAdapter(balanceAdapter);
        //点击更改会员卡
        balanceAdapter.setOnMyItemClickListener(new BalanceAdapter.OnMyItemClickListener() {
            @Override
            public void onMyItemClick(int p) {
                // The position is stored so the confirmation callback can find the card after the
                // dialog closes.
                choosePosition = p;
                String name = vipCardMsgList.get(p).getName();
                // The trailing no-card entry is a VipCardMsg(0) without a name, so a null name
                // stands for "no card".
                if (name == null) {
                    name = "无会员卡";
                }
                // The tag passed here is the key that entryCallBack switches on.
                new RemindDialog(BalanceActivity.this, "更改会员卡")
                        .setMid("是否将顾客 " + memberName + " 调整为 " + name + " ?")
                        .setTitle("更改会员卡")
                        .setCancelColor(R.color.white_background)
                        .setEntryColor(R.color.white_background)
                        .setTv_cancel_dialog_text("取消")
                        .setTv_entry_dialog_text("确定")
                        .setCallBack(BalanceActivity.this)
                        .showDialog();

            }
        });
    }

    //初始化布局点击事件
    private void initEvent() {
        ll_selectSaleMan.setOnClickListener(this);
        ll_balance_back.setOnClickListener(this);
        ll_balance_record.setOnClickListener(this);
        iv_balance_vipAlipay.setOnClickListener(this);
        iv_balance_vipWeixin.setOnClickListener(this);
        iv_balance_vipCash.setOnClickListener(this);
        iv_balance_vipSwipe.setOnClickListener(this);
        tv_balance_clerk.setOnClickListener(this);
        rl_balance_recharge.setOnClickListener(this);
        // setOnClickListener makes a view clickable, so disabling the button has to come after it.
        rl_balance_recharge.setClickable(false);

        ed_balance_money.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String n = s.toString();

                // Removes one dot of the first "..". For "12..5", indexOf gives 2 and delete(2,3)
                // leaves "12.5". The edit fires afterTextChanged again, and that second pass runs
                // the else branch.
                if (n.contains("..")) {
                    s.delete(n.indexOf(".."), n.indexOf("..") + 1);

                } else {
                    // Only emptiness is checked here. Text like "1.2.3" still counts as filled,
                    // and the numeric checks happen at confirm and recharge time.
                    if (n.equals("")) {
                        haveVipCardMeony = false;
                    } else {
                        haveVipCardMeony = true;
                    }
                    isHaveVipCardMoney();
                }

            }
        });

    }

    /**
     * Called from the text watcher, from both dialog exits and from a failed recharge. The button
     * is enabled only when an amount is entered and the selection is non-empty.
     */
    private void isHaveVipCardMoney() {
        if (haveVipCardMeony&&mSelectedMsgList.size()>0) { //已填写金额并已选择销售人员
            rl_balance_recharge.setBackground(getResources().getDrawable(R.drawable.textboder_recharge_on));
            rl_balance_recharge.setClickable(true);
        } else {//未填写金额或未选择销售人员
            rl_balance_recharge.setBackground(getResources().getDrawable(R.drawable.textboder_recharge));
            rl_balance_recharge.setClickable(false);
        }
    }

    //根据memberId获取会员
    private void getBalanceByMemberID() {
        MemberHttp.getMemberByID(CustomApp.shopId, memberId, new ReListener(this) {
            @Override
            public void result(int result_id, Object obj) {
                super.result(result_id, obj);
                // Anything other than result 0 leaves the labels and the preview unchanged.
                if (result_id == 0) {
                    JSONObject memberObj = (JSONObject) obj;
                    balance = JsUtils.getValueByName("balance", memberObj);
                    memberName = JsUtils.getValueByName("name", memberObj);
                    tv_balance_balance.setText("¥" + balance);
                    JSONObject levelObj = JsUtils.getJsobjectByName("level", memberObj);
                    card_id = JsUtils.getValueByName("level_id", levelObj);
                    String card_name = JsUtils.getValueByName("name", levelObj);
                    // The card name is wrapped in parentheses for display, so "Gold" becomes
                    // "(Gold)".
                    cardName = "(" + card_name + ")";

                    // These are stored as strings. The recharge preview parses give_price and
                    // price with parseDouble.
                    vipCardMsg.setGive_price(JsUtils.getValueByName("give_price", levelObj));
                    vipCardMsg.setName(JsUtils.getValueByName("name", levelObj));
                    vipCardMsg.setPrice(JsUtils.getValueByName("price", levelObj));

                    tv_balance_name.setText(memberName);
                    // A member without a level id shows the no-card label instead of the wrapped
                    // name.
                    if (card_id == null) {
                        tv_balance_cardName.setText("无会员卡");
                    } else {
                        tv_balance_cardName.setText(cardName);
                    }
                }
            }
        });
    }

    //获取会员卡列表
    private void getMemberLevelList() {
        MemberHttp.getMemberLevelList(CustomApp.shopId, new ReListener(this) {
            @Override
            public void result(int result_id, Object obj) {
                if (result_id == 0) {
                    JSONArray levelArray = (JSONArray) obj;
                    // Each level becomes a VipCardMsg carrying its array index. An empty or null
                    // array still reaches the no-card entry below.
                    if (levelArray != null && levelArray.length() != 0) {
                        for (int i = 0; i < levelArray.length(); i++) {
                            VipCardMsg vipCardMsg = new VipCardMsg(i);
                            JSONObject level = JsUtils.getJsobjectByPosition(levelArray, i);
                            String level_id = JsUtils.getValueByName("level_id", level);
                            String name = JsUtils.getValueByName("name", level);
                            // parseDouble throws if a value is not numeric, so these four fields
                            // must always be numbers in the response.
                            double discount = Double.parseDouble(JsUtils.getValueByName("discount", level));
                            double discount_for_service = Double.parseDouble(JsUtils.getValueByName("discount_for_service", level));
                            double give_price = Double.parseDouble(JsUtils.getValueByName("give_price", level));
                            double price = Double.parseDouble(JsUtils.getValueByName("price", level));
                            String enable_price = JsUtils.getValueByName("enable_plus", level);//是否参与会员价
                            // A missing or "0" enable_plus value shows "no member price"; any
                            // other value shows "has member price".
                            if (enable_price == null || enable_price.equals("0")) {
                                enable_price = "会员价：无";
                            } else {
                                enable_price = "会员价：有";
                            }
                            // Pre-marks the level whose id matches the card id passed in the
                            // intent.
                            if (cardId != null) {
                                if (level_id.equals(cardId)) {
                                    vipCardMsg.setChoose(true);
                                }
                            }

                            vipCardMsg.setLevel_id(level_id);
                            vipCardMsg.setName(name);
                            // Storing String.valueOf(double) turns 500 into "500.0", which parses
                            // back cleanly in the recharge preview.
                            vipCardMsg.setPrice(String.valueOf(price));
                            vipCardMsg.setGive_price(String.valueOf(give_price));
                            // The row text combines the goods discount, the service discount, the
                            // top-up threshold with its gift, and the member-price flag.
                            vipCardMsg.setShowName("商：" + NumberUtils.saveOne(discount) + "折" + "/服：" + NumberUtils.saveOne(discount_for_service) + "折" + "/充" + NumberUtils.saveOne(price) + "送" + NumberUtils.saveOne(give_price) + "/" + enable_price);
                            vipCardMsgList.add(vipCardMsg);
                        }
                    }
                    // The no-card entry is always appended last. It is marked only when the intent
                    // gave no card id.
                    vipCardMsgList.add(new VipCardMsg(0));//添加无会员卡
                    if (cardId == null) {
                        vipCardMsgList.get(vipCardMsgList.size() - 1).setChoose(true);
                    }
                    balanceAdapter.notifyDataSetChanged();
                }
                super.result(result_id, obj);
            }
        });
    }

    //更改会员卡
    private void changeLevel(String levelId, final String level_name) {
        // The request body carries the member id and the target level id, which is "" for the
        // no-card entry.
        JSONObject object = new JSONObject();
        try {
            object.put("memberId", memberId);
            object.put("levelId", levelId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The card is captured when the request is sent, so a later tap that changes
        // choosePosition does not change which card the callback marks.
        final VipCardMsg chosenCard = vipCardMsgList.get(choosePosition);
        MemberHttp.updateMember(this, object, new ReListener(this) {
            @Override
            public void result(int result_id, Object obj) {
                // The single chosen mark moves to the card chosen when the request was sent, only
                // on success. On failure the list keeps its old mark.
                if (result_id == 0) {
                    // The confirmed card now drives the recharge preview.
                    card_id = chosenCard.getLevel_id();
                    cardName = chosenCard.getName();
                    vipCardMsg.setGive_price(chosenCard.getGive_price());
                    vipCardMsg.setName(chosenCard.getName());
                    vipCardMsg.setPrice(chosenCard.getPrice());
                    // The no-card entry has a null name, which maps to the no-card label.
                    if (level_name == null) {
                        tv_balance_cardName.setText("无会员卡");
                    } else {
                        tv_balance_cardName.setText("(" + level_name + ")");
                    }
                    ToasUtils.toastShort(BalanceActivity.this, "操作成功！");
                    // Clearing every mark before setting one keeps exactly one card marked.
                    for (int i = 0; i < vipCardMsgList.size(); i++) {
                        vipCardMsgList.get(i).setChoose(false);
                    }
                    chosenCard.setChoose(true);
                    balanceAdapter.notifyDataSetChanged();
                }
                super.result(result_id, obj);
            }
        });
    }

    //获取门店员工列表
    private void getStaff() {
        ShopHttp.getStaff(CustomApp.shopId, new ReListener(this) {
            @Override
            public void result(int result, Object obj) {
                if (result == 0) {
                    JSONArray clerkArray = (JSONArray) obj;
                    // A fresh list is built on each success, and the picker and later dialogs use
                    // this new object.
                    clerkMsgList = new ArrayList<>();
                    for (int i = 0; i < clerkArray.length(); i++) {
                        JSONObject clerkObj = JsUtils.getJsobjectByPosition(clerkArray, i);
                        ClerkMsg clerkMsg = new ClerkMsg();
                        String type = JsUtils.getValueByName("type", clerkObj);
                        // Type "1" gets a fixed manager label. Other types use truename, or "--"
                        // if it is missing. A clerk with no type also gets "--" and no phone,
                        // which the dialog's remove-by-phone logic relies on.
                        if (type != null) {
                            if (type.equals("1")) {
                                clerkMsg.setTruename("店长");
                            } else {
                                String trueName = JsUtils.getValueByName("truename", clerkObj);
                                if (trueName != null) {
                                    clerkMsg.setTruename(trueName);
                                } else {
                                    clerkMsg.setTruename("--");
                                }
                            }
                            clerkMsg.setPhone(JsUtils.getValueByName("phone", clerkObj));
                        } else {
                            clerkMsg.setTruename("--");
                        }
                        clerkMsg.setUser_id(JsUtils.getValueByName("user_id", clerkObj));
                        clerkMsgList.add(clerkMsg);
                    }
                    // The picker starts at the first clerk and does not wrap around. Its labels
                    // come from ClerkMsg.getPickerViewText.
                    clerkPvoptions.setPicker(clerkMsgList);
                    clerkPvoptions.setSelectOptions(0);
                    clerkPvoptions.setCyclic(false);
                    clerkPvoptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int option2, int options3) {
                            // Guards against an empty list, in which options1 would not index any
                            // clerk.
                            if (clerkMsgList == null || clerkMsgList.size() == 0) {
                                return;
                            } else {
                                tv_balance_clerk.setText(clerkMsgList.get(options1).getPickerViewText());
                                optUserId = clerkMsgList.get(options1).getUser_id();
                            }
                        }
                    });
                }
                super.result(result, obj);
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // Sets the flag bit with OR, or clears it with AND NOT, leaving the other window flags
        // unchanged.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_balance_back://返回
                // Back goes explicitly to the member details screen with the member id and then
                // finishes, the same as the hardware back key in onKeyDown.
                ActivityJump.toActivityWith(this, VipDetailsActivity.class, memberId);
                finish();
                break;
            case R.id.ll_balance_record://充值记录
                ActivityJump.toActivityWith(this, RechargeRecordActivity.class, memberId);
                break;
            case R.id.iv_balance_vipCash://现金支付
                // Each payment case sets its code, selects its own icon and darkens its own text,
                // and greys the other three.
                PayWay = "3";
                iv_balance_vipAlipay.setSelected(false);
                tv_balance_vipAlipay.setTextColor(getResources().getColor(R.color.dark_gray));
                iv_balance_vipWeixin.setSelected(false);
                tv_balance_vipWeixin.setTextColor(getResources().getColor(R.color.dark_gray));
                iv_balance_vipCash.setSelected(true);
                tv_balance_vipCash.setTextColor(getResources().getColor(R.color.blackText));
                iv_balance_vipSwipe.setSelected(false);
                tv_balance_vipSwipe.setTextColor(getResources().getColor(R.color.dark_gray));
                break;
            case R.id.iv_balance_vipWeixin://微信支付
                PayWay = "2";
                iv_balance_vipAlipay.setSelected(false);
                tv_balance_vipAlipay.setTextColor(getResources().getColor(R.color.dark_gray));
                iv_balance_vipWeixin.setSelected(true);
                tv_balance_vipWeixin.setTextColor(getResources().getColor(R.color.blackText));
                iv_balance_vipCash.setSelected(false);
                tv_balance_vipCash.setTextColor(getResources().getColor(R.color.dark_gray));
                iv_balance_vipSwipe.setSelected(false);
                tv_balance_vipSwipe.setTextColor(getResources().getColor(R.color.dark_gray));
                break;
            case R.id.iv_balance_vipAlipay://支付宝支付
                PayWay = "1";
                iv_balance_vipAlipay.setSelected(true);
                tv_balance_vipAlipay.setTextColor(getResources().getColor(R.color.blackText));
                iv_balance_vipWeixin.setSelected(false);
                tv_balance_vipWeixin.setTextColor(getResources().getColor(R.color.dark_gray));
                iv_balance_vipCash.setSelected(false);
                tv_balance_vipCash.setTextColor(getResources().getColor(R.color.dark_gray));
                iv_balance_vipSwipe.setSelected(false);
                tv_balance_vipSwipe.setTextColor(getResources().getColor(R.color.dark_gray));
                break;
            case R.id.iv_balance_vipSwipe://POS刷卡支付
                PayWay = "4";
                iv_balance_vipAlipay.setSelected(false);
                tv_balance_vipAlipay.setTextColor(getResources().getColor(R.color.dark_gray));
                iv_balance_vipWeixin.setSelected(false);
                tv_balance_vipWeixin.setTextColor(getResources().getColor(R.color.dark_gray));
                iv_balance_vipCash.setSelected(false);
                tv_balance_vipCash.setTextColor(getResources().getColor(R.color.dark_gray));
                iv_balance_vipSwipe.setSelected(true);
                tv_balance_vipSwipe.setTextColor(getResources().getColor(R.color.blackText));
                break;
            case R.id.tv_balance_clerk://选择操作人员
                clerkPvoptions.show();
                break;
            //添加销售人员
            case R.id.ll_selectSaleMan:
                showSelectDialog();
                break;
            case R.id.rl_balance_recharge:
                // In demo mode, these two shop ids only show a message and never open the recharge
                // dialog.
                if (CustomApp.isDemo && (CustomApp.shopId.equals("64") || CustomApp.shopId.equals("53"))) {
                    ToasUtils.toastShort(this, "该店铺仅供查看数据！！");
                } else {
                    // Reads user ids and percentages from the row views currently attached to the
                    // list, not from the adapter's data.
                    ListView list = (ListView) findViewById(R.id.lv_saleMan);
                    saleMansBeanList.clear();
                    for (int i = 0; i < list.getChildCount(); i++) {
                        LinearLayout layout = (LinearLayout) list.getChildAt(i);
                        TextView tvUserId = (TextView) layout.findViewById(R.id.tv_userId);
                        EditText etPerformance = (EditText) layout.findViewById(R.id.et_performance);
                        SaleMansBean saleMansBean = new SaleMansBean();
                        try {
                            // Both fields must parse as integers. An empty or decimal percentage
                            // shows a message and aborts the whole press.
                            saleMansBean.setUserId(Integer.parseInt(tvUserId.getText().toString()));
                            saleMansBean.setPerformance(Integer.parseInt(etPerformance.getText().toString()));
                        } catch (NumberFormatException e) {
                            ToasUtils.toastShort(this, "各销售人员提成应为整数！！");
                            return;
                        }
                        saleMansBeanList.add(saleMansBean);
                    }
                    // The percentages must total exactly 100. For example, 60 and 40 pass, but 60
                    // and 30 show the message and the break leaves the switch without a dialog.
                    int performance=0;
                    for (SaleMansBean saleMansBean : saleMansBeanList) {
                        performance+=saleMansBean.getPerformance();
                    }
                    if(performance !=100){
                        ToasUtils.toastShort(this, "各销售人员提成总和应为100！！");
                        break;
                    }

                    // Names are joined with a trailing comma, which setMid2 cuts off. This expects
                    // at least one selected salesperson, which is also a condition for the button
                    // being enabled.
                    String saleManStr="";
                    for (ClerkMsg clerkMsg : mSelectedMsgList) {
                        saleManStr=saleManStr+clerkMsg.getPickerViewText()+",";
                    }

                    String rechargeMoney = ed_balance_money.getText().toString();
                    String actual,memberCard;
                    // The gift is added only when a card is known, the amount is numeric and the
                    // amount reaches the card's price. With price "500.0" and gift "50.0",
                    // entering 600 shows 650.0 plus a gift note, while entering 300 shows 300
                    // alone.
                    if(vipCardMsg.getName() !=null && StringUtils.isStringIsDouble(rechargeMoney)){
                        double give_price = Double.parseDouble(vipCardMsg.getGive_price());
                        double price = Double.parseDouble(vipCardMsg.getPrice());
                        double chargeMoney = Double.parseDouble(rechargeMoney);
                        if(chargeMoney>=price){
                            double actualMoney = give_price+chargeMoney;
                            actual =String.valueOf(actualMoney)+"元";
                            memberCard ="(包含 "+vipCardMsg.getName()+" 会员卡充值赠送："+vipCardMsg.getGive_price()+"元)";
                        }else{
                            actual =rechargeMoney+"元";
                            memberCard ="";
                        }
                    }else {
                        actual =rechargeMoney+"元";
                        memberCard ="";
                    }
                    // Confirming this dialog sends its tag to entryCallBack, which calls
                    // memberRecharge.
                    new RemindDialog(this, "金额充值")
                            .setTitle("金额充值")
                            .setMid("是否确认为  "+memberName+"会员充值 "+rechargeMoney+"元?")
                            .setMid1("实际充值："+actual+memberCard)
                            .setMid2("(销售人员："+saleManStr.substring(0,saleManStr.length()-1)+")")
                            .setTv_entry_dialog_text("确认充值")
                            .setTv_cancel_dialog_text("取消")
                            .setCancelColor(R.color.white_background)
                            .setEntryColor(R.color.white_background)
                            .setCallBack(this)
                            .showDialog();

                }
                break;
        }
    }
    //销售人员选择框
    public void showSelectDialog() {
        // A new dialog and adapter are built on each call, from the current clerkMsgList.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_select_sale_man, null);

        builder.setView(dialogView);
        // Cancel, whether from the cancel text, the back key or an outside tap, restores the last
        // confirmed selection. The "add salesperson" row is hidden while anyone is selected.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mSelectedMsgList.clear();
                mSelectedMsgList.addAll(mOldSelectedMsgList);
                mListViewSelectSaleManAdapter.notifyDataSetChanged();
                if(mSelectedMsgList.size()>0){
                    ll_selectSaleMan.setVisibility(View.GONE);
                }else{
                    ll_selectSaleMan.setVisibility(View.VISIBLE);
                }
                isHaveVipCardMoney();
            }
        });

        TextView tvCancle = (TextView) dialogView.findViewById(R.id.tv_cancle);
        TextView tvConfirm = (TextView) dialogView.findViewById(R.id.tv_confirm);
        tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling runs the dialog's OnCancelListener, as the back key does.
                mCustomDialog.cancel();
            }
        });
        // Confirm snapshots the live selection, so a later cancel returns to this state.
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOldSelectedMsgList.clear();
                mOldSelectedMsgList.addAll(mSelectedMsgList);
                mCustomDialog.dismiss();
                mListViewSelectSaleManAdapter.notifyDataSetChanged();
                if(mSelectedMsgList.size()>0){
                    ll_selectSaleMan.setVisibility(View.GONE);
                }else{
                    ll_selectSaleMan.setVisibility(View.VISIBLE);
                }
                isHaveVipCardMoney();
            }
        });
        ListView listView = (ListView) dialogView.findViewById(R.id.lv_selectSaleMan);
        // The dialog adapter gets the same selection list that the item clicks below edit in
        // place.
        mDialogSelectSaleManAdapter = new DialogSelectSaleManAdapter(clerkMsgList, mSelectedMsgList);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The row's iv_choose selected state decides whether this tap removes the clerk or
                // adds them.
                if (view.findViewById(R.id.iv_choose).isSelected()) {
                    ((ImageView) view.findViewById(R.id.iv_choose)).setSelected(false);
                    Iterator<ClerkMsg> iterator = mSelectedMsgList.iterator();
                    while (iterator.hasNext()) {
                        ClerkMsg selectedMsg = iterator.next();
                        // Clerks with a phone are matched by phone, so every selected entry with
                        // that phone is removed. Clerks without a phone are matched by object
                        // identity. The iterator's remove allows removal while looping.
                        String phone = clerkMsgList.get(position).getPhone();
                        if (phone == null ? selectedMsg == clerkMsgList.get(position) : phone.equals(selectedMsg.getPhone())) {
                            iterator.remove();
                        }
                    }
                } else {
                    ((ImageView) view.findViewById(R.id.iv_choose)).setSelected(true);
                    // Adds the clerk object itself, which is why the no-phone case can match by
                    // reference.
                    mSelectedMsgList.add(clerkMsgList.get(position));
                }
            }
        });
        listView.setAdapter(mDialogSelectSaleManAdapter);

        // Kept in a field so the cancel and confirm listeners, which run after creation, can reach
        // the dialog.
        mCustomDialog = builder.create();
        mCustomDialog.show();
    }

    //物理返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed (returns true) after going to the details screen. Every other
        // key falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityJump.toActivityWith(this, VipDetailsActivity.class, memberId);
            finish();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * Declining either dialog changes nothing. choosePosition keeps its value until the next tap.
     */
    @Override
    public void cancelCallBack(String tag) {
    }

    @Override
    public void entryCallBack(String tag) {
        // The cases must match exactly the tag strings given to the RemindDialogs in initView and
        // onClick.
        switch (tag) {
            //更改会员卡
            case "更改会员卡":
                // The chosen card is copied into vipCardMsg and card_id only after the server
                // confirms the change, in the changeLevel callback.
                String chosenLevelId = vipCardMsgList.get(choosePosition).getLevel_id();
                // The no-card entry has a null level id, which is sent as an empty string.
                changeLevel(chosenLevelId == null ? "" : chosenLevelId, vipCardMsgList.get(choosePosition).getName());
                break;
            //充值确认
            case "金额充值":
                memberRecharge();
                break;

        }
    }

    //金额充值
    private void memberRecharge() {
        // Both values are read from the same field, so "number" and "amount" are always sent
        // equal.
        String amount = ed_balance_money.getText().toString();
        String nunmber = ed_balance_money.getText().toString();
        // Non-numeric text shows a message, clears the amount flag and disables the button.
        if(!StringUtils.isStringIsDouble(amount)){
            ToasUtils.toastShort(this,"请输入数字！");
            haveVipCardMeony=false;
            isHaveVipCardMoney();
        }else {
            JSONObject saleMansObj = null;
            try {
                saleMansObj = new JSONObject();
                // parseInt accepts only whole numbers, so shopId, memberId, amount and PayWay must
                // all be integer strings. A NumberFormatException shows a message and sends nothing.
                saleMansObj.put("shopId", Integer.parseInt(CustomApp.shopId));
                saleMansObj.put("memberId", Integer.parseInt(memberId));
                // The card id is always sent as 0.
                saleMansObj.put("cardId", 0);
                saleMansObj.put("number", Integer.parseInt(nunmber));
                saleMansObj.put("amount", Integer.parseInt(amount));
                saleMansObj.put("payWay", Integer.parseInt(PayWay));
                JSONArray saleManArray = new JSONArray();
                // Each salesperson's user id is sent under the key "memberId", with its
                // percentage, in the order the rows were read.
                for (int i = 0; i < saleMansBeanList.size(); i++) {
                    JSONObject saleManObj = new JSONObject();
                    saleManObj.put("memberId", saleMansBeanList.get(i).getUserId());
                    saleManObj.put("percentage", saleMansBeanList.get(i).getPerformance());
                    saleManArray.put(i, saleManObj);
                }
                saleMansObj.put("marketing", saleManArray);

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                ToasUtils.toastShort(this,"请输入整数金额！");
                return;
            }

            MemberHttp.memberRecharge(this, saleMansObj, new ReListener(this) {
                @Override
                public void result(int result_id, Object obj) {
                    super.result(result_id, obj);
                    // On success it broadcasts "RECHARGE_BALANCE" locally through the listener's
                    // context, then goes to the details screen and finishes. On failure the screen
                    // stays as it is.
                    if (result_id == 0) {
                        ToasUtils.toastShort(BalanceActivity.this, "充值成功");
                        Intent intent = new Intent("RECHARGE_BALANCE");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        ActivityJump.toActivityWith(BalanceActivity.this, VipDetailsActivity.class, memberId);
                        finish();
                    }
                }
            });
        }
    }


}
