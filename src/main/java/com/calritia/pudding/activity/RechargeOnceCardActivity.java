/*
 * Lets staff recharge a member's count-based card. The screen loads the shop's cards and staff
 * list, then collects a card, a count, an amount, a payment code and one or more clerks with
 * percentage shares, and posts them as one JSON request. Three boolean flags plus the
 * selected-clerk list decide whether the charge button works, and isAllHave re-checks them after
 * every input change. Clerks are picked in a dialog that edits mSelectedMsgList live and keeps
 * mOldSelectedMsgList as the last confirmed copy to roll back to. Pressing charge checks the
 * shares and opens a RemindDialog; its confirm callback, matched by tag, sends the request, and
 * success broadcasts RECHARGE_BALANCE and opens the member detail screen.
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
import com.calritia.pudding.adapter.DialogSelectSaleManAdapter;
import com.calritia.pudding.adapter.ListViewSelectSaleManAdapter;
import com.calritia.pudding.customview.ListViewForScrollView;
import com.calritia.pudding.customview.RemindDialog;
import com.calritia.pudding.dataBean.ClerkMsg;
import com.calritia.pudding.dataBean.OnceCardMsg;
import com.calritia.pudding.dataBean.ProductsMsg;
import com.calritia.pudding.dataBean.SaleMansBean;
import com.calritia.pudding.http.MemberHttp;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.http.ShopHttp;
import com.calritia.pudding.utils.ActivityJump;
import com.calritia.pudding.utils.JsUtils;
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
 * Implements RemindDialogCallBack so the confirmation dialog built in onClick can call back into
 * entryCallBack, which starts the actual recharge.
 */
public class RechargeOnceCardActivity extends Activity implements View.OnClickListener, RemindDialog.RemindDialogCallBack {
    private LinearLayout ll_rechargeOnceCard_back;
    private TextView tv_rechargeOnceCard_type,
            tv_rechargeOnceCard_Alipay,
            tv_rechargeOnceCard_Weixin,
            tv_rechargeOnceCard_Cash,
            tv_rechargeOnceCard_Swipe,
            tv_rechargeOnceCard_Balance,
            tv_rechargeOnceCard_clerk;
    private EditText ed_rechargeOnceCard_times,
            ed_rechargeOnceCard_money;
    private ImageView iv_rechargeOnceCard_arrow,
            iv_rechargeOnceCard_Alipay,
            iv_rechargeOnceCard_Weixin,
            iv_rechargeOnceCard_Cash,
            iv_rechargeOnceCard_Swipe,

            iv_rechargeOnceCard_Balance;
    private RelativeLayout rl_rechargeOnceCard_charge;
    private OptionsPickerView pvOptions, clerkPvoptions;
    /**
     * PayWay holds the numeric payment code as a string, parsed to int only when the request is
     * built; cardId and onceCardName stay null until a card is picked, and memberId, cardName and
     * memberName come from the launching intent and are passed back when leaving.
     */
    private String cardId, PayWay, memberId, optUserId, cardName, memberName, onceCardName;
    private ArrayList<OnceCardMsg> onceCardMsgList;
    private ArrayList<ClerkMsg> clerkMsgList;
    /**
     * Readiness flags for the charge button: haveNumber and haveNumberMoney follow whether the
     * count and amount fields are non-empty, and haveOnceCard turns true once a card is chosen in
     * the picker.
     */
    private boolean haveNumber, haveNumberMoney, haveOnceCard;
    /**
     * Filled from the on-screen clerk rows each time charge is pressed, and read later by
     * memberRecharge to build the marketing array, so it must be filled before the confirm
     * callback runs.
     */
    private List<SaleMansBean> saleMansBeanList;
    private ListViewForScrollView lv_saleMan;
    private ListViewSelectSaleManAdapter mListViewSelectSaleManAdapter;
    private DialogSelectSaleManAdapter mDialogSelectSaleManAdapter;
    private AlertDialog mCustomDialog;
    /**
     * Last confirmed clerk selection; the dialog's cancel path copies it back into
     * mSelectedMsgList to undo unconfirmed toggles.
     */
    private ArrayList<ClerkMsg> mOldSelectedMsgList;
    /**
     * Working clerk selection, shared with both adapters; the dialog adds and removes entries
     * directly, and the main list shows whatever it holds.
     */
    private ArrayList<ClerkMsg> mSelectedMsgList;
    private LinearLayout ll_selectSaleMan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent status bar and tint only apply from KitKat on, which also keeps the
        // API-19 setTranslucentStatus from running on older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.white_background);
        }
        setContentView(R.layout.activity_recharge_once_card);
        pvOptions = new OptionsPickerView<OnceCardMsg>(this);
        clerkPvoptions = new OptionsPickerView<ClerkMsg>(this);
        // getExtras() is used without a null check, so the launching intent must carry member_id,
        // card_name and member_name.
        Bundle bundle = getIntent().getExtras();
        memberId = bundle.getString("member_id");
        cardName = bundle.getString("card_name");
        memberName = bundle.getString("member_name");
        // Views must be bound before initEvent attaches listeners and before lv_saleMan receives
        // its adapter below.
        initView();
        initEvent();
        saleMansBeanList = new ArrayList<>();

        onceCardMsgList = new ArrayList<>();
        clerkMsgList = new ArrayList<>();
        // The selection lists exist before any user input can reach isAllHave, which reads
        // mSelectedMsgList.size().
        mSelectedMsgList = new ArrayList<>();
        mOldSelectedMsgList = new ArrayList<>();

        // The adapter is given the same list instance the dialog edits, so notifyDataSetChanged
        // after a dialog change is enough to refresh the rows.
        mListViewSelectSaleManAdapter = new ListViewSelectSaleManAdapter(mSelectedMsgList);
        lv_saleMan.setAdapter(mListViewSelectSaleManAdapter);

        // Both loads are asynchronous; until getMemberOnceCards returns, the card picker has no
        // data and no select listener, and until getStaff returns, the clerk dialog lists nothing.
        getMemberOnceCards();
        getStaff();
        // Tapping a name in the main clerk list reopens the same selection dialog as the
        // empty-state row.
        mListViewSelectSaleManAdapter.setOnclickListener(new ListViewSelectSaleManAdapter.OnTvNameclickListener() {
            @Override
            public void showCustomDialog() {
                showSelectDialog();

            }
        });
    }

    private void initView() {
        lv_saleMan = (ListViewForScrollView) findViewById(R.id.lv_saleMan);
        ll_selectSaleMan = (LinearLayout) findViewById(R.id.ll_selectSaleMan);
        ll_rechargeOnceCard_back = (LinearLayout) findViewById(R.id.ll_rechargeOnceCard_back);
        tv_rechargeOnceCard_type = (TextView) findViewById(R.id.tv_rechargeOnceCard_type);
        iv_rechargeOnceCard_arrow = (ImageView) findViewById(R.id.iv_rechargeOnceCard_arrow);
        ed_rechargeOnceCard_times = (EditText) findViewById(R.id.ed_rechargeOnceCard_times);
        iv_rechargeOnceCard_Alipay = (ImageView) findViewById(R.id.iv_rechargeOnceCard_Alipay);
        tv_rechargeOnceCard_Alipay = (TextView) findViewById(R.id.tv_rechargeOnceCard_Alipay);
        iv_rechargeOnceCard_Weixin = (ImageView) findViewById(R.id.iv_rechargeOnceCard_Weixin);
        tv_rechargeOnceCard_Weixin = (TextView) findViewById(R.id.tv_rechargeOnceCard_Weixin);
        iv_rechargeOnceCard_Cash = (ImageView) findViewById(R.id.iv_rechargeOnceCard_Cash);
        tv_rechargeOnceCard_Cash = (TextView) findViewById(R.id.tv_rechargeOnceCard_Cash);
        iv_rechargeOnceCard_Swipe = (ImageView) findViewById(R.id.iv_rechargeOnceCard_Swipe);
        iv_rechargeOnceCard_Balance = (ImageView) findViewById(R.id.iv_rechargeOnceCard_Balance);
        tv_rechargeOnceCard_Swipe = (TextView) findViewById(R.id.tv_rechargeOnceCard_Swipe);
        tv_rechargeOnceCard_Balance = (TextView) findViewById(R.id.tv_rechargeOnceCard_Balance);
        tv_rechargeOnceCard_clerk = (TextView) findViewById(R.id.tv_rechargeOnceCard_clerk);
        ed_rechargeOnceCard_money = (EditText) findViewById(R.id.ed_rechargeOnceCard_money);
        rl_rechargeOnceCard_charge = (RelativeLayout) findViewById(R.id.rl_rechargeOnceCard_charge);

        //默认为现金
        iv_rechargeOnceCard_Cash.setSelected(true);
        tv_rechargeOnceCard_Cash.setTextColor(getResources().getColor(R.color.blackText));
        PayWay = "3";
    }


    private void getStaff() {
        // Fetches the shop's staff for the clerk dialog; super.result runs after parsing, whatever
        // the code.
        ShopHttp.getStaff(CustomApp.shopId, new ReListener(RechargeOnceCardActivity.this) {
            @Override
            public void result(int code, Object result) {
                if (code == 0) {
                    JSONArray clerkArray = (JSONArray) result;
                    // The list is replaced rather than cleared, and showSelectDialog builds its
                    // adapter from clerkMsgList each time it opens, so only dialogs opened after
                    // this point see the loaded staff.
                    clerkMsgList = new ArrayList<>();
                    for (int i = 0; i < clerkArray.length(); i++) {
                        JSONObject clerkObj = JsUtils.getJsobjectByPosition(clerkArray, i);
                        ClerkMsg clerkMsg = new ClerkMsg();
                        String type = JsUtils.getValueByName("type", clerkObj);
                        // With type "1" the display name is the fixed label shown instead of the
                        // truename field; phone is set only when type is present, but user_id is
                        // set for every entry.
                        if (type != null) {
                            if (type.equals("1")) {
                                clerkMsg.setTruename("店长");
                            } else {
                                clerkMsg.setTruename(JsUtils.getValueByName("truename", clerkObj));
                            }
                            clerkMsg.setPhone(JsUtils.getValueByName("phone", clerkObj));
                        }
                        clerkMsg.setUser_id(JsUtils.getValueByName("user_id", clerkObj));
                        clerkMsgList.add(clerkMsg);
                    }
                }
                super.result(code, result);
            }
        });
    }

    private void initEvent() {
        ll_rechargeOnceCard_back.setOnClickListener(this);
        tv_rechargeOnceCard_type.setOnClickListener(this);
        rl_rechargeOnceCard_charge.setOnClickListener(this);
        // setOnClickListener makes a view clickable, so the charge button has to be made
        // unclickable after its listener is attached; it stays disabled until isAllHave enables
        // it.
        rl_rechargeOnceCard_charge.setClickable(false);
        iv_rechargeOnceCard_Alipay.setOnClickListener(this);
        iv_rechargeOnceCard_Weixin.setOnClickListener(this);
        iv_rechargeOnceCard_Cash.setOnClickListener(this);
        iv_rechargeOnceCard_Swipe.setOnClickListener(this);
        iv_rechargeOnceCard_Balance.setOnClickListener(this);
        ll_selectSaleMan.setOnClickListener(this);

        //监听充值次数
        ed_rechargeOnceCard_times.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String n = s.toString();
                // Removes one dot of the first doubled pair, so "1..5" becomes "1.5"; editing the
                // Editable triggers this watcher again, and that second pass updates the flag and
                // calls isAllHave.
                if (n.contains("..")) {
                    s.delete(n.indexOf(".."), n.indexOf("..") + 1);
                } else {
                    // Only emptiness is checked here; whether the text is a number is checked
                    // later in memberRecharge.
                    if (n.equals("")) {
                        haveNumber = false;
                    } else {
                        haveNumber = true;
                    }
                    isAllHave();
                }
            }
        });
        //监听充值金额
        ed_rechargeOnceCard_money.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String n = String.valueOf(s);
                if (n.contains("..")) {
                    // Same doubled-dot handling as the count field: "20..5" becomes "20.5" and the
                    // re-triggered pass sets haveNumberMoney.
                    s.delete(n.indexOf(".."), n.indexOf("..") + 1);
                } else {
                    if (n.equals("")) {
                        haveNumberMoney = false;
                    } else {
                        haveNumberMoney = true;
                    }
                    isAllHave();
                }
            }
        });
    }

    /**
     * Enables the charge button only when a card is picked, both fields are non-empty and at least
     * one clerk is selected; otherwise it swaps to the inactive background and turns clicks off,
     * so it must be re-run after any of these inputs change.
     */
    private void isAllHave() {
        if (haveOnceCard && haveNumber && haveNumberMoney &&mSelectedMsgList.size()>0) {
            rl_rechargeOnceCard_charge.setBackground(getResources().getDrawable(R.drawable.textboder_recharge_on));
            rl_rechargeOnceCard_charge.setClickable(true);
        } else {
            rl_rechargeOnceCard_charge.setBackground(getResources().getDrawable(R.drawable.textboder_recharge));
            rl_rechargeOnceCard_charge.setClickable(false);
        }
    }

    /**
     * 设置透明状态栏
     * @param on 开关
     */
    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        // Sets or clears only the translucent-status bit in the window flags, leaving the other
        // flags as they were, then writes the attributes back.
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_selectSaleMan:
                showSelectDialog();
                break;
            case R.id.ll_rechargeOnceCard_back:
                // Leaves for the card list screen with the same three extras this screen received,
                // and finishes so this screen is not kept on the back stack.
                Intent intent = new Intent(RechargeOnceCardActivity.this, OnceCardActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("member_id", memberId);
                bundle.putString("card_name", cardName);
                bundle.putString("member_name", memberName);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
                break;
            case R.id.tv_rechargeOnceCard_type:
                //展示Picker
                pvOptions.show();
                break;
            // Each payment case sets its code, selects its own icon with dark label text and
            // resets the other four to unselected with gray text; the codes are Alipay "1", Weixin
            // "2", Cash "3", Swipe "4" and Balance "5".
            case R.id.iv_rechargeOnceCard_Cash:
                PayWay = "3";
                iv_rechargeOnceCard_Alipay.setSelected(false);
                tv_rechargeOnceCard_Alipay.setTextColor(getResources().getColor(R.color.dark_gray));

                iv_rechargeOnceCard_Weixin.setSelected(false);
                tv_rechargeOnceCard_Weixin.setTextColor(getResources().getColor(R.color.dark_gray));

                iv_rechargeOnceCard_Cash.setSelected(true);
                tv_rechargeOnceCard_Cash.setTextColor(getResources().getColor(R.color.blackText));

                iv_rechargeOnceCard_Swipe.setSelected(false);
                tv_rechargeOnceCard_Swipe.setTextColor(getResources().getColor(R.color.dark_gray));

                iv_rechargeOnceCard_Balance.setSelected(false);
                tv_rechargeOnceCard_Balance.setTextColor(getResources().getColor(R.color.dark_gray));
                break;
            case R.id.iv_rechargeOnceCard_Weixin:
                PayWay = "2";
                iv_rechargeOnceCard_Alipay.setSelected(false);
                tv_rechargeOnceCard_Alipay.setTextColor(getResources().getColor(R.color.dark_gray));

                iv_rechargeOnceCard_Weixin.setSelected(true);
                tv_rechargeOnceCard_Weixin.setTextColor(getResources().getColor(R.color.blackText));

                iv_rechargeOnceCard_Cash.setSelected(false);
                tv_rechargeOnceCard_Cash.setTextColor(getResources().getColor(R.color.dark_gray));

                iv_rechargeOnceCard_Swipe.setSelected(false);
                tv_rechargeOnceCard_Swipe.setTextColor(getResources().getColor(R.color.dark_gray));

                iv_rechargeOnceCard_Balance.setSelected(false);
                tv_rechargeOnceCard_Balance.setTextColor(getResources().getColor(R.color.dark_gray));
                break;
            case R.id.iv_rechargeOnceCard_Alipay:
                PayWay = "1";
                iv_rechargeOnceCard_Alipay.setSelected(true);
                tv_rechargeOnceCard_Alipay.setTextColor(getResources().getColor(R.color.blackText));

                iv_rechargeOnceCard_Weixin.setSelected(false);
                tv_rechargeOnceCard_Weixin.setTextColor(getResources().getColor(R.color.dark_gray));

                iv_rechargeOnceCard_Cash.setSelected(false);
                tv_rechargeOnceCard_Cash.setTextColor(getResources().getColor(R.color.dark_gray));

                iv_rechargeOnceCard_Swipe.setSelected(false);
                tv_rechargeOnceCard_Swipe.setTextColor(getResources().getColor(R.color.dark_gray));

                iv_rechargeOnceCard_Balance.setSelected(false);
                tv_rechargeOnceCard_Balance.setTextColor(getResources().getColor(R.color.dark_gray));
                break;
            case R.id.iv_rechargeOnceCard_Swipe:
                PayWay = "4";
                iv_rechargeOnceCard_Alipay.setSelected(false);
                tv_rechargeOnceCard_Alipay.setTextColor(getResources().getColor(R.color.dark_gray));

                iv_rechargeOnceCard_Weixin.setSelected(false);
                tv_rechargeOnceCard_Weixin.setTextColor(getResources().getColor(R.color.dark_gray));

                iv_rechargeOnceCard_Cash.setSelected(false);
                tv_rechargeOnceCard_Cash.setTextColor(getResources().getColor(R.color.dark_gray));

                iv_rechargeOnceCard_Swipe.setSelected(true);
                tv_rechargeOnceCard_Swipe.setTextColor(getResources().getColor(R.color.blackText));

                iv_rechargeOnceCard_Balance.setSelected(false);
                tv_rechargeOnceCard_Balance.setTextColor(getResources().getColor(R.color.dark_gray));
                break;
            case R.id.iv_rechargeOnceCard_Balance:
                PayWay = "5";
                iv_rechargeOnceCard_Alipay.setSelected(false);
                tv_rechargeOnceCard_Alipay.setTextColor(getResources().getColor(R.color.dark_gray));

                iv_rechargeOnceCard_Weixin.setSelected(false);
                tv_rechargeOnceCard_Weixin.setTextColor(getResources().getColor(R.color.dark_gray));

                iv_rechargeOnceCard_Cash.setSelected(false);
                tv_rechargeOnceCard_Cash.setTextColor(getResources().getColor(R.color.dark_gray));

                iv_rechargeOnceCard_Swipe.setSelected(false);
                tv_rechargeOnceCard_Swipe.setTextColor(getResources().getColor(R.color.dark_gray));

                iv_rechargeOnceCard_Balance.setSelected(true);
                tv_rechargeOnceCard_Balance.setTextColor(getResources().getColor(R.color.blackText));
                break;
            case R.id.rl_rechargeOnceCard_charge:

                // In demo mode the two listed shop ids only get a toast and never reach the
                // recharge flow.
                if (CustomApp.isDemo && (CustomApp.shopId.equals("64") || CustomApp.shopId.equals("53"))) {
                    ToasUtils.toastShort(this, "该店铺仅供查看数据！！");
                } else {
                    ListView list = (ListView) findViewById(R.id.lv_saleMan);
                    saleMansBeanList.clear();
                    // Builds one SaleMansBean per clerk row attached to the list, reading the user
                    // id and performance share from each row's views; any row whose text does not
                    // parse as an int shows a toast and aborts the whole press.
                    for (int i = 0; i < list.getChildCount(); i++) {
                        LinearLayout layout = (LinearLayout) list.getChildAt(i);
                        TextView tvUserId = (TextView) layout.findViewById(R.id.tv_userId);
                        EditText etPerformance = (EditText) layout.findViewById(R.id.et_performance);
                        SaleMansBean saleMansBean = new SaleMansBean();
                        try {
                            saleMansBean.setUserId(Integer.parseInt(tvUserId.getText().toString()));
                            saleMansBean.setPerformance(Integer.parseInt(etPerformance.getText().toString()));
                        } catch (NumberFormatException e) {
                            ToasUtils.toastShort(this, "请输入数字！");
                            return;
                        }
                        saleMansBeanList.add(saleMansBean);
                    }
                    // The integer shares must add up to exactly 100: 60 and 40 pass, while 60 and
                    // 30 give 90 and only show a toast.
                    int performance = 0;
                    for (SaleMansBean saleMansBean : saleMansBeanList) {
                        performance += saleMansBean.getPerformance();
                    }
                    if (performance != 100) {
                        ToasUtils.toastShort(this, "各销售人员提成总和应为100！！");
                    } else {
                        // Joins the selected clerks' picker texts with a trailing comma, which the
                        // substring below strips, for example "A,B," becomes "A,B"; isAllHave only
                        // enables this button with at least one clerk, so there is always a comma
                        // to strip.
                        String saleManStr = "";
                        for (ClerkMsg clerkMsg : mSelectedMsgList) {
                            saleManStr += clerkMsg.getPickerViewText() + ",";
                        }

                        // The tag passed here must match the case in entryCallBack, because that
                        // string is how the confirm button is routed to memberRecharge.
                        new RemindDialog(this, "次数充值")
                                .setTitle("次数充值")
                                .setMid("是否确认为  " + memberName + " 会员充值 次卡： " + onceCardName + "？")
                                .setMid1("操作人员：" + saleManStr.substring(0, saleManStr.length() - 1))
                                .setTv_entry_dialog_text("确认充值")
                                .setTv_cancel_dialog_text("取消")
                                .setCancelColor(R.color.white_background)
                                .setEntryColor(R.color.white_background)
                                .setCallBack(this)
                                .showDialog();
                    }
                }
                break;
        }
    }

    /**
     * Opens the clerk chooser in a dialog rebuilt on every call; toggles change mSelectedMsgList
     * at once, confirm commits them into mOldSelectedMsgList and cancel restores from it, and both
     * paths refresh the main list, show the empty-state row only when nothing is selected, and
     * re-run isAllHave.
     */
    public void showSelectDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_select_sale_man, null);
        builder.setView(dialogView);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Rolls back every toggle made since the last confirm, so dismissing by back key
                // or the cancel text leaves the previous selection in place.
                mSelectedMsgList.clear();
                mSelectedMsgList.addAll(mOldSelectedMsgList);
                mListViewSelectSaleManAdapter.notifyDataSetChanged();
                if (mSelectedMsgList.size() > 0) {
                    ll_selectSaleMan.setVisibility(View.GONE);
                } else {
                    ll_selectSaleMan.setVisibility(View.VISIBLE);
                }
                isAllHave();
            }
        });

        TextView tvCancle = dialogView.findViewById(R.id.tv_cancle);
        TextView tvConfirm = dialogView.findViewById(R.id.tv_confirm);
        tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling runs the dialog's OnCancelListener, as the back key does.
                mCustomDialog.cancel();
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Commits the working selection as the new rollback point before closing, so a
                // later cancel returns to this state.
                mOldSelectedMsgList.clear();
                mOldSelectedMsgList.addAll(mSelectedMsgList);
                mCustomDialog.dismiss();
                mListViewSelectSaleManAdapter.notifyDataSetChanged();
                if (mSelectedMsgList.size() > 0) {
                    ll_selectSaleMan.setVisibility(View.GONE);
                } else {
                    ll_selectSaleMan.setVisibility(View.VISIBLE);
                }
                isAllHave();
            }
        });

        ListView listView = dialogView.findViewById(R.id.lv_selectSaleMan);
        // A new adapter is given the current clerkMsgList and the live selection list each time
        // the dialog opens.
        mDialogSelectSaleManAdapter = new DialogSelectSaleManAdapter(clerkMsgList, mSelectedMsgList);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's check icon decides the toggle direction; deselecting removes every
                // selected entry whose phone equals the tapped clerk's phone, or, when that phone
                // is null, only the identical object.
                if (((ImageView) view.findViewById(R.id.iv_choose)).isSelected()) {
                    ((ImageView) view.findViewById(R.id.iv_choose)).setSelected(false);
                    Iterator<ClerkMsg> iterator = mSelectedMsgList.iterator();
                    while (iterator.hasNext()) {
                        ClerkMsg selectedMsg = iterator.next();
                        String phone = clerkMsgList.get(position).getPhone();
                        if (phone == null ? selectedMsg == clerkMsgList.get(position) : phone.equals(selectedMsg.getPhone())) {
                            iterator.remove();
                        }
                    }
                } else {
                    ((ImageView) view.findViewById(R.id.iv_choose)).setSelected(true);
                    // Selecting appends the clerk object itself, so the same instance appears in
                    // both clerkMsgList and mSelectedMsgList.
                    mSelectedMsgList.add(clerkMsgList.get(position));
                }
            }
        });
        listView.setAdapter(mDialogSelectSaleManAdapter);
        // mCustomDialog is assigned before show, so the cancel and confirm click handlers above
        // always find it set.
        mCustomDialog = builder.create();
        mCustomDialog.show();

    }

    /**
     * Runs from the confirm callback; it re-checks that amount and count are numeric and a card is
     * picked, and each failure shows a toast, clears the matching flag and disables the charge
     * button instead of sending.
     */
    private void memberRecharge() {
        String payWay = PayWay;
        String card_id = cardId;
        String amount = ed_rechargeOnceCard_money.getText().toString();
        String number = ed_rechargeOnceCard_times.getText().toString();

        if (!StringUtils.isNumeric(amount)) {
            ToasUtils.toastShort(this, "请输入数字！");
            haveNumberMoney = false;
            isAllHave();
        } else if (!StringUtils.isNumeric(number)) {
            ToasUtils.toastShort(this, "请输入数字！");
            haveNumber = false;
            isAllHave();
        } else if (cardId == null) {
            ToasUtils.toastShort(this, "请选择充值次卡！");
            haveOnceCard = false;
            isAllHave();
        } else {
        // Builds the request body: shop, member and card ids, count, amount and payment code all
        // parsed to int, plus a marketing array pairing each clerk's user id with its percentage
        // from saleMansBeanList in row order.
        JSONObject saleMansObj = null;
        try {
            saleMansObj = new JSONObject();
            saleMansObj.put("shopId", Integer.parseInt(CustomApp.shopId));
            saleMansObj.put("memberId", Integer.parseInt(memberId));
            saleMansObj.put("cardId", Integer.parseInt(card_id));
            saleMansObj.put("number", Integer.parseInt(number));
            saleMansObj.put("amount", Integer.parseInt(amount));
            saleMansObj.put("payWay", Integer.parseInt(payWay));
            JSONArray saleManArray = new JSONArray();
            for (int i = 0; i < saleMansBeanList.size(); i++) {
                JSONObject saleManObj = new JSONObject();
                saleManObj.put("memberId", saleMansBeanList.get(i).getUserId());
                saleManObj.put("percentage", saleMansBeanList.get(i).getPerformance());
                saleManArray.put(i, saleManObj);
            }
            saleMansObj.put("marketing", saleManArray);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        MemberHttp.memberRecharge(this, saleMansObj, new ReListener(RechargeOnceCardActivity.this) {
            @Override
            public void result(int code, Object result) {
                super.result(code, result);
                // On success, a RECHARGE_BALANCE local broadcast goes out, then the member detail
                // screen opens with memberId and this screen finishes.
                if (code == 0) {
                    ToasUtils.toastShort(RechargeOnceCardActivity.this, "充值成功");
                    Intent intent = new Intent("RECHARGE_BALANCE");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    ActivityJump.toActivityWith(RechargeOnceCardActivity.this, VipDetailsActivity.class
                            , memberId);
                    finish();
                }
            }
        });
    }
    }

    /**
     * Loads the shop's count cards into onceCardMsgList and sets up the picker; this runs once
     * from onCreate and appends without clearing, and an empty or missing array leaves the picker
     * without a listener, so haveOnceCard stays false.
     */
    private void getMemberOnceCards() {
        //为pvOptions准备数据
        ShopHttp.getOnceCards(CustomApp.shopId, new ReListener(RechargeOnceCardActivity.this) {
            @Override
            public void result(int code, Object result) {
                super.result(code, result);
                if (code == 0) {
                    JSONArray onceCardArray = (JSONArray) result;
                    if (onceCardArray != null && onceCardArray.length() != 0) {
                        for (int i = 0; i < onceCardArray.length(); i++) {
                            JSONObject onceCardObj = JsUtils.getJsobjectByPosition(onceCardArray, i);
                            String name = JsUtils.getValueByName("card_name", onceCardObj);
                            String card_id = JsUtils.getValueByName("card_id", onceCardObj);
                            String balance = JsUtils.getValueByName("balance", onceCardObj);

                            // Each entry keeps its array index, name, id, balance and only the
                            // first product's id from its products array.
                            OnceCardMsg onceCardMsg = new OnceCardMsg(i);
                            onceCardMsg.setCard_name(name);
                            onceCardMsg.setCard_id(card_id);
                            onceCardMsg.setBalance(balance);

                            ProductsMsg productsMsg = new ProductsMsg();
                            JSONArray productArray = JsUtils.getjsonArrayByName("products", onceCardObj);
                            JSONObject productObj = JsUtils.getJsobjectByPosition(productArray, 0);
                            String product_id = JsUtils.getValueByName("product_id", productObj);
                            productsMsg.setProduct_id(product_id);
                            onceCardMsg.setProductsMsg(productsMsg);
                            onceCardMsgList.add(onceCardMsg);
                        }
                        pvOptions.setPicker(onceCardMsgList);
                        //设置一些基本参数
                        pvOptions.setPicker(onceCardMsgList);
                        pvOptions.setCyclic(false);
                        // Starts the picker on the first card, but no card counts as chosen until
                        // the user confirms a selection.
                        pvOptions.setSelectOptions(0);

                        pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                            @Override
                            public void onOptionsSelect(int options1, int option2, int options3) {
                                //返回的分别是三个级别的选中位置
                                if (onceCardMsgList.size() != 0) {
                                    tv_rechargeOnceCard_type.setText(onceCardMsgList.get(options1).getPickerViewText());
                                    cardId = onceCardMsgList.get(options1).getCard_id();
                                    onceCardName = onceCardMsgList.get(options1).getCard_name();
                                    haveOnceCard = true;
                                    isAllHave();
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * 点击Back键返回次卡界面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key takes the same route as the on-screen back control, returning to
        // the card list with the original extras; returning true stops the default back handling
        // from also running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(RechargeOnceCardActivity.this, OnceCardActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("member_id", memberId);
            bundle.putString("card_name", cardName);
            bundle.putString("member_name", memberName);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void cancelCallBack(String tag) {

    }

    @Override
    public void entryCallBack(String tag) {
        // Only the tag set on the charge confirmation starts the recharge; any other tag is
        // ignored.
        switch (tag) {
            case "次数充值":
                memberRecharge();
                break;
        }
    }
}
