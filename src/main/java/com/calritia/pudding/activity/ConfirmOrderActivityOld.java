/*
 * Android checkout screen: it receives a cart as a JSON string plus a total price, lets the
 * operator edit each line and choose the customer, payment way, order time, clerk and salesmen,
 * then posts the order and opens the success screen. The extras are parsed into productsMsgList,
 * which ConfirmOrderAdapter displays. Adapter callbacks and the input-dialog callbacks change
 * entries in that list in place, then re-read the totals from the adapter. TextWatchers pass the
 * new totals along: original total to the actual-price field, and line actual total to the bottom
 * total that the balance check reads. On submit, a member paying by balance first has the balance
 * refreshed from the server. createOrder then builds the request, fills CustomApp.printMsg for
 * printing and navigates on success. initView must run before initData and initEvent, because
 * those two use the widgets it finds.
 */
package com.calritia.pudding.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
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
import com.bigkoo.pickerview.TimePickerView;
import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.adapter.ConfirmOrderAdapter;
import com.calritia.pudding.adapter.DialogSelectSaleManAdapter;
import com.calritia.pudding.adapter.ListViewSelectSaleManAdapter;
import com.calritia.pudding.customview.CustomDialog;
import com.calritia.pudding.customview.ListViewForScrollView;
import com.calritia.pudding.customview.RemindDialog;
import com.calritia.pudding.dataBean.ClerkMsg;
import com.calritia.pudding.dataBean.OnceCardMsg;
import com.calritia.pudding.dataBean.PrintMsg;
import com.calritia.pudding.dataBean.ProductsMsg;
import com.calritia.pudding.http.MemberHttp;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.http.ShopHttp;
import com.calritia.pudding.utils.ActivityJump;
import com.calritia.pudding.utils.DataUtils;
import com.calritia.pudding.utils.JsUtils;
import com.calritia.pudding.utils.NumberUtils;
import com.calritia.pudding.utils.StringUtils;
import com.calritia.pudding.utils.ToasUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every view registered in initEvent. It is also the callback for
 * RemindDialog, whose tag "余额不足" is raised by submitByBalance, and for CustomDialog, whose tags
 * "折扣" and "实收价格" are raised by the per-line dialogs. Each callback switches on the tag to know
 * which dialog answered.
 */
public class ConfirmOrderActivityOld extends Activity implements View.OnClickListener, RemindDialog.RemindDialogCallBack, CustomDialog.CustomDialogCallBack {

    //一行能容纳多少个字节字符
    public static final int LINE_BYTE_SIZE = 29;
    //头布局
    private View header;
    //尾布局
    private View footer;
    //确定订单的列表
    private ListView lv_confirmOrder;
    //返回按钮
    private RelativeLayout rl_comfirmorder_back;
    //选择会员信息按钮
    private RelativeLayout rl_comfirmorder_content;
    //头像
    private ImageView iv_comfirmorder_heade;
    //名字
    private TextView tv_comfirmorder_name;
    //手机
    private TextView tv_comfirmorder_phoe;
    //箭头指向
    private ImageView iv_comfirmorder_arrow;
    //选择会员
    private TextView tv_comfirmorder_choosevip;
    //选择散客按钮
    private LinearLayout ll_confirmOrder_sanKe;
    //选择会员按钮
    private LinearLayout ll_confirmOrder_vip;
    //付款数量
    private TextView tv_comfirmorder_number;
    //付款金额
    private TextView tv_comfirmorder_total;
    //提交按钮
    private TextView tv_comfirmorder_submit;
    //确认订单的适配器
    private ConfirmOrderAdapter confirmOrderAdapter;
    //传过来的商品信息
    private ArrayList<ProductsMsg> productsMsgList;
    //店员列表
    private ArrayList<ClerkMsg> clerkMsgList;
    //选中的员工信息
    private ArrayList<ClerkMsg> mSelectedMsgList;
    //上次确认选中的员工信息
    private ArrayList<ClerkMsg> mOldSelectedMsgList;
    //弹出框根据店员列表弹出
    private AlertDialog mCustomDialog;
    //弹出框列表
    private DialogSelectSaleManAdapter mDialogSelectSaleManAdapter;
    //listview选中适配器
    private ListViewSelectSaleManAdapter mListViewSelectSaleManAdapter;
    //选择支付方式
    private ImageView iv_confirmOrder_vipAlipay;
    /**
     * Payment icons, one per payWay code: vipAlipay goes with "1", vipWeixin with "2", vipCash
     * with "3", vipSwipe with "4" and vipBalance with "5". Each onClick case and onActivityResult
     * selects one icon and deselects the rest.
     */
    private ImageView iv_confirmOrder_vipWeixin;
    private ImageView iv_confirmOrder_vipSwipe;
    private ImageView iv_confirmOrder_vipCash;
    private ImageView iv_confirmOrder_vipBalance;
    //选择支付的字体的颜色
    private TextView tv_confirmOrder_vipAlipay;
    /**
     * Labels under the payment icons; the chosen one is coloured blackText and the others
     * dark_gray, in step with the icons' selected state.
     */
    private TextView tv_confirmOrder_vipWeixin;
    private TextView tv_confirmOrder_vipSwipe;
    private TextView tv_confirmOrder_vipCash;
    private TextView tv_confirmOrder_vipBalance;
    //选择时间
    private RelativeLayout rl_confirmOrder_time;
    /**
     * Shows the same formatted string that chooseTime holds; the time picker callback and initView
     * write both together.
     */
    private TextView tv_confirmOrder_time;
    /**
     * Range and initial time are set in initView, and each selection rewrites chooseTime, which
     * createOrder turns into a timestamp.
     */
    private TimePickerView timePickerView;
    //选择店员
    private RelativeLayout rl_confirmOrder_sale;
    /**
     * Shows the chosen clerk's name; createOrder copies this text into the print data and
     * CustomApp.casher.
     */
    private TextView tv_confirmOrder_sale;
    /**
     * Created empty in onCreate and filled only when getStaff's response arrives, so opening it
     * before then shows no clerks.
     */
    private OptionsPickerView pvOptions;
    //本地广播
    private LocalBroadcastManager broadcastManager;
    //是否已选择会员
    private boolean haveMember;
    //折扣输入框
    private EditText ed_confirmOrder_discount;
    //总的金额
    private TextView tv_confirmOrder_totalPrice;
    //实收金额
    private TextView tv_confirmOrder_totalActual;
    //输入实收金额的输入框
    private EditText ed_confirmOrder_actual;
    //会员和散客的图片布局
    private ImageView iv_comfirmOrder_sanKeHeader;
    /**
     * Turns Orange with the sanke_on image when walk-in is chosen; onActivityResult turns it back
     * to dark_gray once a member is picked.
     */
    private TextView tv_comfirmOrder_sanKe;
    //选择的时间
    private String chooseTime;
    /**
     * Sent as optUserId in the order request; it starts as the logged-in CustomApp.userId and the
     * clerk picker replaces it with the chosen clerk's user_id.
     */
    private String optUserId;
    //选择支付的方式
    private String payWay;
    //选择的会员号
    private String memberId;
    //选择的哪一个具体项目位置
    private int choosePosition;
    //订单号
    private String order_id;
    //会员的余额
    private String balance;

    /**
     * Placeholder row shown while no salesman is selected. The dialog confirm and cancel handlers
     * hide it as soon as mSelectedMsgList has entries.
     */
    private LinearLayout ll_selectSaleMan;
    /**
     * Lists the salesmen in mSelectedMsgList and reopens the selection dialog when a name is
     * tapped.
     */
    private ListViewForScrollView lv_saleMan;
    private TextView tv_confirmOrder_balance;

    /**
     * Once-card records of the current member, rebuilt as an empty list on every member pick and
     * appended to by haveOnceCard.
     */
    private ArrayList<OnceCardMsg> onceCardMsgList;

    /**
     * The status-bar tint needs KitKat or later. The three clerk lists must exist before anything
     * uses them. pvOptions must be created before getStaff, whose response configures it.
     * initEvent, called above, must come before lv_saleMan gets its adapter here, since it is what
     * finds lv_saleMan.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_order);
        // Keeps the keyboard closed on entry even though the footer contains EditTexts.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.backgurangde);
        }
        // Three lists: clerkMsgList holds every clerk, mSelectedMsgList is the live selection
        // edited by the dialog, and mOldSelectedMsgList is the last confirmed selection used to
        // undo a cancel.
        clerkMsgList = new ArrayList<ClerkMsg>();
        mSelectedMsgList = new ArrayList<ClerkMsg>();
        mOldSelectedMsgList = new ArrayList<ClerkMsg>();
        initView();
        initData();
        initEvent();
        // Default operator is the logged-in user until a clerk is picked.
        optUserId = CustomApp.userId;
        pvOptions = new OptionsPickerView<ClerkMsg>(this);
        // Staff loading is asynchronous; clerkMsgList and the picker fill only when the response
        // arrives.
        getStaff();
        // The list adapter is handed mSelectedMsgList itself, so the dialog's in-place edits show
        // up here after notifyDataSetChanged.
        mListViewSelectSaleManAdapter = new ListViewSelectSaleManAdapter(mSelectedMsgList);
        lv_saleMan.setAdapter(mListViewSelectSaleManAdapter);
        mListViewSelectSaleManAdapter.setOnclickListener(new ListViewSelectSaleManAdapter.OnTvNameclickListener() {
            @Override
            public void showCustomDialog() {
                showSelectDialog();
            }
        });
    }

    /**
     * Most widgets live in the inflated header and footer, not in the activity layout, so they are
     * looked up on those views. Looking them up with the activity's findViewById would return
     * null.
     */
    private void initView() {
        rl_comfirmorder_back = (RelativeLayout) findViewById(R.id.rl_comfirmorder_back);
        header = getLayoutInflater().inflate(R.layout.header_confirm_order, null);
        rl_comfirmorder_content = (RelativeLayout) header.findViewById(R.id.rl_comfirmorder_content);
        iv_comfirmorder_heade = (ImageView) header.findViewById(R.id.iv_comfirmorder_heade);
        tv_comfirmorder_name = (TextView) header.findViewById(R.id.tv_comfirmorder_name);
        tv_comfirmorder_phoe = (TextView) header.findViewById(R.id.tv_comfirmorder_phoe);
        iv_comfirmorder_arrow = (ImageView) header.findViewById(R.id.iv_comfirmorder_arrow);
        tv_comfirmorder_choosevip = (TextView) header.findViewById(R.id.tv_comfirmorder_choosevip);
        tv_confirmOrder_balance = (TextView) header.findViewById(R.id.tv_confirmOrder_balance);
        ll_confirmOrder_vip = (LinearLayout) header.findViewById(R.id.ll_confirmOrder_vip);
        ll_confirmOrder_sanKe = (LinearLayout) header.findViewById(R.id.ll_confirmOrder_sanKe);
        iv_comfirmOrder_sanKeHeader = (ImageView) header.findViewById(R.id.iv_comfirmOrder_sanKeHeader);
        tv_comfirmOrder_sanKe = (TextView) header.findViewById(R.id.tv_comfirmOrder_sanKe);
        tv_comfirmorder_number = (TextView) findViewById(R.id.tv_comfirmorder_number);
        tv_comfirmorder_total = (TextView) findViewById(R.id.tv_comfirmorder_total);
        tv_comfirmorder_submit = (TextView) findViewById(R.id.tv_comfirmorder_submit);
        footer = getLayoutInflater().inflate(R.layout.footer_confirm_order, null);
        lv_confirmOrder = (ListView) findViewById(R.id.lv_confirmOrder);
        ed_confirmOrder_discount = (EditText) footer.findViewById(R.id.ed_confirmOrder_discount);
        tv_confirmOrder_totalPrice = (TextView) footer.findViewById(R.id.tv_confirmOrder_totalPrice);
        // Strikes through the original total so it reads as the pre-discount price.
        tv_confirmOrder_totalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        ed_confirmOrder_actual = (EditText) footer.findViewById(R.id.ed_confirmOrder_actual);
        rl_confirmOrder_time = (RelativeLayout) footer.findViewById(R.id.rl_confirmOrder_time);
        tv_confirmOrder_time = (TextView) footer.findViewById(R.id.tv_confirmOrder_time);
        rl_confirmOrder_sale = (RelativeLayout) footer.findViewById(R.id.rl_confirmOrder_sale);
        tv_confirmOrder_sale = (TextView) footer.findViewById(R.id.tv_confirmOrder_sale);
        iv_confirmOrder_vipAlipay = (ImageView) footer.findViewById(R.id.iv_confirmOrder_vipAlipay);
        iv_confirmOrder_vipWeixin = (ImageView) footer.findViewById(R.id.iv_confirmOrder_vipWeixin);
        iv_confirmOrder_vipCash = (ImageView) footer.findViewById(R.id.iv_confirmOrder_vipCash);
        iv_confirmOrder_vipSwipe = (ImageView) footer.findViewById(R.id.iv_confirmOrder_vipSwipe);
        iv_confirmOrder_vipBalance = (ImageView) footer.findViewById(R.id.iv_confirmOrder_vipBalance);
        tv_confirmOrder_vipAlipay = (TextView) footer.findViewById(R.id.tv_confirmOrder_vipAlipay);
        tv_confirmOrder_vipWeixin = (TextView) footer.findViewById(R.id.tv_confirmOrder_vipWeixin);
        tv_confirmOrder_vipCash = (TextView) footer.findViewById(R.id.tv_confirmOrder_vipCash);
        tv_confirmOrder_vipSwipe = (TextView) footer.findViewById(R.id.tv_confirmOrder_vipSwipe);
        tv_confirmOrder_vipBalance = (TextView) footer.findViewById(R.id.tv_confirmOrder_vipBalance);
        tv_confirmOrder_totalActual = (TextView) footer.findViewById(R.id.tv_confirmOrder_totalActual);
        // The header and footer are attached here, before initData sets the adapter. Older
        // ListView versions reject header or footer views added after setAdapter.
        lv_confirmOrder.addFooterView(footer);
        lv_confirmOrder.addHeaderView(header);
        // The default payment code "1" matches the vipAlipay icon selected on the next line.
        payWay = "1";
        iv_confirmOrder_vipAlipay.setSelected(true);
        tv_confirmOrder_vipAlipay.setTextColor(getResources().getColor(R.color.blackText));
        // Both the label and chooseTime use the pattern "yyyy年MM月dd日 HH:mm:ss", which createOrder
        // parses back with the same pattern. Changing it in one place would make that parse fail.
        tv_confirmOrder_time.setText(getTime("yyyy年MM月dd日 HH:mm:ss", new Date()));
        chooseTime = getTime("yyyy年MM月dd日 HH:mm:ss", new Date());
        //时间选择器
        timePickerView = new TimePickerView(this, TimePickerView.Type.ALL);
        //控制时间范围
        Calendar calendar = Calendar.getInstance();
        // Allows years from ten before to ten after the current year. For example, if the current
        // year is 2000 the range is 1990 to 2010.
        timePickerView.setRange(calendar.get(Calendar.YEAR) - 10, calendar.get(Calendar.YEAR) + 10);
        timePickerView.setTime(new Date());
        timePickerView.setCyclic(false);
        timePickerView.setCancelable(true);
        //时间选择后回调
        timePickerView.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Date date) {
                // Keeps the visible label and chooseTime identical, because only chooseTime is
                // submitted.
                tv_confirmOrder_time.setText(getTime("yyyy年MM月dd日 HH:mm:ss", date));
                chooseTime = getTime("yyyy年MM月dd日 HH:mm:ss", date);
            }
        });
        // Type "1" is shown as "店长", the same mapping getStaff applies to clerks of type "1"; any
        // other type shows the user's true name.
        if (CustomApp.type.equals("1")) {
            tv_confirmOrder_sale.setText("店长");
        } else {
            tv_confirmOrder_sale.setText(CustomApp.trueName);
        }
    }

    /**
     * Hides the navigation bar in sticky immersive mode each time the window gains focus, for
     * example after a dialog or picker closes.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    //    设置数据源
    private void initData() {
        // The starting intent must carry "orderStr", a JSON array of products, and "totalPrice", a
        // numeric string. A missing bundle or a non-numeric total throws here.
        Bundle bundle = getIntent().getExtras();
        String orderStr = bundle.getString("orderStr");
        // The passed total seeds four displays: original total, editable actual price, line actual
        // total and bottom total. The TextWatchers are attached later in initEvent, so these
        // setText calls trigger none of them.
        double actualPrice = Double.parseDouble(bundle.getString("totalPrice"));
        tv_confirmOrder_totalPrice.setText(String.valueOf(actualPrice));
        ed_confirmOrder_actual.setText(String.valueOf(actualPrice));
        Gson gson = new Gson();
        JsonParser parser = new JsonParser();
        // Each array element is mapped by Gson onto a ProductsMsg, whose string fields such as
        // number, out_price and dis_count are parsed to numbers by the callbacks below.
        JsonArray Jarray = parser.parse(orderStr).getAsJsonArray();
        productsMsgList = new ArrayList<ProductsMsg>();
        for (JsonElement obj : Jarray) {
            ProductsMsg cse = gson.fromJson(obj, ProductsMsg.class);
            productsMsgList.add(cse);
        }
        tv_confirmOrder_totalActual.setText(String.valueOf(actualPrice));
        tv_comfirmorder_total.setText(String.valueOf(actualPrice));
        // The adapter receives productsMsgList. The callbacks below change entries through
        // productsMsgList, then call notifyDataSetChanged and re-read getTotalActual and getTotal
        // from the adapter.
        confirmOrderAdapter = new ConfirmOrderAdapter(this, productsMsgList);
        lv_confirmOrder.setAdapter(confirmOrderAdapter);
        // Per-line actions. Discount and actual-price edits go through a CustomDialog whose answer
        // arrives later in entryCallBack(tag, input). Quantity and once-card buttons recompute the
        // line price at once.
        confirmOrderAdapter.setOnMyItemClickListener(new ConfirmOrderAdapter.OnMyItemClickListener() {
            //            输入折扣
            @Override
            public void onDiscountClick(int position) {
                // The line index is kept in a field because entryCallBack receives only the tag
                // and the input, not the position.
                choosePosition = position;
                // The tag "折扣" routes the entered value to the discount branch of entryCallBack.
                new CustomDialog(ConfirmOrderActivityOld.this, "折扣")
                        .setTitle("折扣")
                        .setEd_input_dialog_show(true)
                        .setEd_input_text(confirmOrderAdapter.getList().get(position).getDis_count())
                        .setTv_cancel_dialog_text("取消")
                        .setCancelColor(R.color.dialog_light_green)
                        .setTv_entry_dialog_text("确定")
                        .setEntryColor(R.color.dialog_light_green)
                        .setCallBack(ConfirmOrderActivityOld.this)
                        .showDialog();
            }

            //            输入实收价格
            @Override
            public void onActualClick(int position) {
                // The tag "实收价格" routes the entered value to the actual-price branch of
                // entryCallBack, which also derives a new discount from it.
                choosePosition = position;
                new CustomDialog(ConfirmOrderActivityOld.this, "实收价格")
                        .setTitle("实收价格")
                        .setEd_input_dialog_show(true)
                        .setEd_input_text(confirmOrderAdapter.getList().get(position).getActul_price())
                        .setTv_cancel_dialog_text("取消")
                        .setCancelColor(R.color.dialog_light_green)
                        .setTv_entry_dialog_text("确定")
                        .setEntryColor(R.color.dialog_light_green)
                        .setCallBack(ConfirmOrderActivityOld.this)
                        .showDialog();
            }

            @Override
            public void addOrder(int position) {
                // Prices use a discount on a 10-point scale: price * discount * 10 / 100 equals
                // price * discount / 10. For example, out_price 20 with dis_count 8 and the
                // quantity going from 2 to 3 gives 3 * 20 * 8 * 10 / 100 = 48.
                choosePosition = position;
                int number = Integer.parseInt(productsMsgList.get(position).getNumber());
                int afterNumber = number + 1;
                double actual_price;
                double price = Double.parseDouble(productsMsgList.get(position).getOut_price());
                double discount = Double.parseDouble(productsMsgList.get(position).
                        getDis_count());
                // used_balance is how many units the once-card covers; getOnceCardMsg_balance is
                // how many uses the card has left. The charge is for the uncovered units only.
                if (productsMsgList.get(position).isUsedOncrCard()) {
                    int onceCardNumber = Integer.parseInt(productsMsgList.get(position).getUsed_balance());
                    int balance = Integer.parseInt(productsMsgList.get(position).getOnceCardMsg_balance());
                    // If the quantity already reached the card balance, the card cannot cover the
                    // new unit, so it is charged. For example, balance 2, used 2, quantity 2 to 3,
                    // price 20, discount 10 gives (3 - 2) * 20 = 20.
                    if (number >= balance) {
                        actual_price = (afterNumber - onceCardNumber) * price * discount * 10 / 100;
                    } else {
                        // Otherwise the card covers the new unit: used rises by one and the
                        // charged units stay at number - used. For example, balance 5, used 2,
                        // quantity 2 to 3 gives (3 - 2 - 1) = 0 charged units, and used becomes 3.
                        actual_price = (afterNumber - onceCardNumber - 1) * price * discount * 10 / 100;
                        productsMsgList.get(position).setUsed_balance(String.valueOf(onceCardNumber + 1));
                    }
                } else {
                    actual_price = afterNumber * price * discount * 10 / 100;
                }
                // The line price is stored as text formatted by NumberUtils.saveOne. The adapter's
                // totals are derived from these stored values.
                productsMsgList.get(position).setActul_price(NumberUtils.saveOne(actual_price));
                productsMsgList.get(position).setNumber(String.valueOf(afterNumber));
                confirmOrderAdapter.notifyDataSetChanged();
                // The original total changes with quantity, and its TextWatcher in initEvent
                // rewrites the editable actual-price field from it.
                tv_confirmOrder_totalActual.setText(NumberUtils.saveOne(confirmOrderAdapter.getTotalActual()));
                tv_confirmOrder_totalPrice.setText(NumberUtils.saveOne(confirmOrderAdapter.getTotal()));
            }

            @Override
            public void reduceOrder(int position) {
                // The quantity is lowered by one with no lower bound checked here. The price
                // follows the same 10-point discount formula as addOrder.
                choosePosition = position;
                int number = Integer.parseInt(productsMsgList.get(position).getNumber());
                int afterNumber = number - 1;
                double actual_price;
                double price = Double.parseDouble(productsMsgList.get(position).getOut_price());
                double discount = Double.parseDouble(productsMsgList.get(position).
                        getDis_count());
                // Once-card lines decide whether removing a unit also releases a card use.
                if (productsMsgList.get(position).isUsedOncrCard()) {
                    int onceCardNumber = Integer.parseInt(productsMsgList.get(position).getUsed_balance());
                    // When used is 0 or 1, the card count is left as is and the charge becomes
                    // afterNumber - used units. For example, quantity 3 to 2 with used 1 at price
                    // 20, discount 10 gives 20.
                    if (onceCardNumber - 1 <= 0) {
                        actual_price = (afterNumber - onceCardNumber) * price * discount * 10 / 100;
                    } else {
                        // When used is above 1, one card use is released with the unit, so the
                        // charged units stay at number - used. For example, quantity 3 to 2 with
                        // used 2 charges 1 unit, and used becomes 1.
                        actual_price = (afterNumber - onceCardNumber + 1) * price * discount * 10 / 100;
                        productsMsgList.get(position).setUsed_balance(String.valueOf(onceCardNumber - 1));
                    }
                } else {
                    actual_price = afterNumber * price * discount * 10 / 100;
                }
                productsMsgList.get(position).setActul_price(NumberUtils.saveOne(actual_price));
                productsMsgList.get(position).setNumber(String.valueOf(afterNumber));
                confirmOrderAdapter.notifyDataSetChanged();
                tv_confirmOrder_totalActual.setText(NumberUtils.saveOne(confirmOrderAdapter.getTotalActual()));
                tv_confirmOrder_totalPrice.setText(NumberUtils.saveOne(confirmOrderAdapter.getTotal()));
            }

            @Override
            public void addOnceCard(int position) {
                // Moves one more unit onto the once-card while used stays below the smaller of
                // quantity and card balance. The charged units become number - used - 1. Quantity
                // is unchanged, so only the actual total is refreshed.
                int onceNumber = Integer.parseInt(productsMsgList.get(position).getUsed_balance());
                int number = Integer.parseInt(productsMsgList.get(position).getNumber());
                int balance = Integer.parseInt(productsMsgList.get(position).getOnceCardMsg_balance());
                // Both branches compute the same price and differ only in the cap. The cap is the
                // card balance when the quantity exceeds it, otherwise the quantity. For example,
                // quantity 4, balance 3, used 1, price 20, discount 10 charges (4 - 1 - 1) * 20 =
                // 40 and sets used to 2.
                if (number > balance) {
                    if (onceNumber < balance) {
                        double actual_price;
                        double price = Double.parseDouble(productsMsgList.get(position).getOut_price());
                        double discount = Double.parseDouble(productsMsgList.get(position).
                                getDis_count());
                        // The charge excludes the unit about to be counted as covered, which is
                        // why it subtracts one more than the current used count.
                        actual_price = (number - onceNumber - 1) * price * discount * 10 / 100;
                        productsMsgList.get(position).setActul_price(NumberUtils.saveOne(actual_price));
                        productsMsgList.get(position).setUsed_balance(String.valueOf(onceNumber + 1));
                        confirmOrderAdapter.notifyDataSetChanged();
                        tv_confirmOrder_totalActual.setText(NumberUtils.saveOne(confirmOrderAdapter.getTotalActual()));
                    }
                } else {
                    if (onceNumber < number) {
                        double actual_price;
                        double price = Double.parseDouble(productsMsgList.get(position).getOut_price());
                        double discount = Double.parseDouble(productsMsgList.get(position).
                                getDis_count());
                        actual_price = (number - onceNumber - 1) * price * discount * 10 / 100;
                        productsMsgList.get(position).setActul_price(NumberUtils.saveOne(actual_price));
                        productsMsgList.get(position).setUsed_balance(String.valueOf(onceNumber + 1));
                        confirmOrderAdapter.notifyDataSetChanged();
                        tv_confirmOrder_totalActual.setText(NumberUtils.saveOne(confirmOrderAdapter.getTotalActual()));
                    }
                }
            }

            @Override
            public void reduceOnceCard(int position) {
                // Takes one unit off the once-card and charges for it: the charged units become
                // number - used + 1. Nothing happens when used is already 0.
                int onceNumber = Integer.parseInt(productsMsgList.get(position).getUsed_balance());
                int number = Integer.parseInt(productsMsgList.get(position).getNumber());
                double actual_price;
                double price = Double.parseDouble(productsMsgList.get(position).getOut_price());
                double discount = Double.parseDouble(productsMsgList.get(position).
                        getDis_count());
                // The guard keeps used_balance from going negative. For example, quantity 3, used
                // 2, price 20, discount 10 charges 2 units, 40, and sets used to 1.
                if (onceNumber > 0) {
                    actual_price = (number - onceNumber + 1) * price * discount * 10 / 100;
                    productsMsgList.get(position).setActul_price(NumberUtils.saveOne(actual_price));
                    productsMsgList.get(position).setUsed_balance(String.valueOf(onceNumber - 1));
                    confirmOrderAdapter.notifyDataSetChanged();
                    tv_confirmOrder_totalActual.setText(NumberUtils.saveOne(confirmOrderAdapter.getTotalActual()));
                }
            }

            @Override
            public void delOrder(int position) {
                // Removing the line changes both totals, so both are refreshed. The original-total
                // watcher then resets the editable actual price.
                productsMsgList.remove(position);
                confirmOrderAdapter.notifyDataSetChanged();
                tv_confirmOrder_totalActual.setText(NumberUtils.saveOne(confirmOrderAdapter.getTotalActual()));
                tv_confirmOrder_totalPrice.setText(NumberUtils.saveOne(confirmOrderAdapter.getTotal()));
            }
        });
    }

    //    初始化事件
    private void initEvent() {
        // These two views are in the activity layout and are found here rather than in initView.
        // onCreate sets lv_saleMan's adapter after this method, so initEvent must run first.
        lv_saleMan = (ListViewForScrollView) findViewById(R.id.lv_saleMan);
        ll_selectSaleMan = (LinearLayout) findViewById(R.id.ll_selectSaleMan);
        rl_comfirmorder_back.setOnClickListener(this);
        rl_confirmOrder_time.setOnClickListener(this);
        tv_comfirmorder_choosevip.setOnClickListener(this);
        rl_comfirmorder_content.setOnClickListener(this);
        rl_confirmOrder_sale.setOnClickListener(this);
        tv_comfirmorder_submit.setOnClickListener(this);
        ll_confirmOrder_vip.setOnClickListener(this);
        ll_confirmOrder_sanKe.setOnClickListener(this);
        iv_confirmOrder_vipAlipay.setOnClickListener(this);
        iv_confirmOrder_vipWeixin.setOnClickListener(this);
        iv_confirmOrder_vipCash.setOnClickListener(this);
        iv_confirmOrder_vipSwipe.setOnClickListener(this);
        iv_confirmOrder_vipBalance.setOnClickListener(this);
        ll_selectSaleMan.setOnClickListener(this);
        //金额总能和折扣发生关系
        tv_confirmOrder_totalPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty discount means no discount, so the actual price equals the original
                // total.
                if (ed_confirmOrder_discount.getText().toString().equals("")) {
                    ed_confirmOrder_actual.setText(tv_confirmOrder_totalPrice.getText().toString().trim());
                } else {
                    // Parsing assumes the discount field holds a number; the discount watcher
                    // below clears values above 10.
                    double dis = Double.parseDouble(ed_confirmOrder_discount.getText().toString().trim());
                    double totalPrice = Double.parseDouble(tv_confirmOrder_totalPrice.getText().toString().trim());
                    double actualPrice = totalPrice * (dis / 10);
                    ed_confirmOrder_actual.setText(String.valueOf(actualPrice));
                }
            }
        });
        //折扣输入框
        ed_confirmOrder_discount.addTextChangedListener(new TextWatcher() {
            // Watcher state: selection_start is where the cursor goes after filtering, and
            // count_decimal_points is 1 when the text held a point before this edit.
            private int selection_start;
            private StringBuffer str_buf;
            private int count_decimal_points = 0;//记录小数点输入次数

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
//                记录小数点输入次数
                if (s.toString().contains(".")) {
                    // Recorded before the change so onTextChanged can tell whether a point existed
                    // before the new character.
                    count_decimal_points = 1;
                } else {
                    count_decimal_points = 0;
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A trimmed copy of the new text, used to remove a rejected character.
                str_buf = new StringBuffer(s.toString().trim());
//                                         before：输入前的文字的长度       ：长度是为1
                if (before == 0 && s.length() == 1 && s.charAt(start) == '.') {
                    ed_confirmOrder_discount.setText("");
                }
                /**
                 * 控制两位小数
                 */
                else if (before == 0 && count_decimal_points == 1) {
//                    已经输入了小数点 && 不允许重复输入
                    if (s.charAt(start) == '.' || start - str_buf.indexOf(".") > 2) {
                        // Writing the shortened text back runs the watcher again with a non-zero
                        // before. Its else branch sets selection_start to the new length, so the
                        // cursor lands at the end.
                        str_buf.deleteCharAt(start);
                        ed_confirmOrder_discount.setText(str_buf);
                        //selection_stat --》保留输入内容后光标留在最后的位置
                    } else {
                        selection_start = str_buf.length();
                    }
                } else {
                    selection_start = str_buf.length();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text or a lone point restores the full total. Any value
                // StringUtils.isStringIsDouble accepts and that is above 10 is cleared. Otherwise
                // the actual price becomes total * discount / 10, rounded half-up to two places.
                // For example, total 120 with discount 8 gives 96.0.
                ed_confirmOrder_discount.setSelection(selection_start);
                String disStr = String.valueOf(s);
                // A lone point can be present briefly before the branch above clears it, and
                // parsing it would fail.
                if (disStr == null || disStr.equals("") || disStr.equals(".")) {
                    ed_confirmOrder_actual.setText(tv_confirmOrder_totalPrice.getText().toString().trim());
                } else {
                    if (StringUtils.isStringIsDouble(disStr)) {
                        double dis = Double.parseDouble(String.valueOf(s));
                        // Discounts are on a 10-point scale, so values above 10 are rejected.
                        // Clearing the field runs this watcher again and restores the full total.
                        if (dis > 10) {
                            ed_confirmOrder_discount.setText("");
                        } else {
                            // BigDecimal is built from the binary value of the double, so halves
                            // that the double cannot hold exactly may round down.
                            double actualPrice = Double.parseDouble(tv_confirmOrder_totalPrice.getText().toString().trim());
                            actualPrice = actualPrice * (dis / 10);
                            BigDecimal bd = new BigDecimal(actualPrice);
                            bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
                            double f1 = bd.doubleValue();
                            ed_confirmOrder_actual.setText(String.valueOf(f1));
                        }
                    }
                }
            }
        });

        //实收金额同步到底部合计
        tv_confirmOrder_totalActual.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is copied unchanged, so the bottom total shows the same formatting as
                // the line actual total.
                tv_comfirmorder_total.setText(String.valueOf(s));
            }
        });
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onClick(View v) {
        // Dispatches every click registered in initEvent. Balance payment ("5") can be picked only
        // once memberId holds a real member id, because that case refuses null and the walk-in
        // value "散客".
        switch (v.getId()) {
            case R.id.ll_selectSaleMan:
                showSelectDialog();
                break;
            case R.id.tv_comfirmorder_submit:
                // memberId stays null until walk-in or a member is chosen, so submitting without
                // either only shows a toast. A JSONException from createOrder is printed and no
                // request is sent.
                if (memberId == null) {
                    ToasUtils.toastShort(ConfirmOrderActivityOld.this, "请选择客户类型！");
                } else {
                    if (memberId.equals("散客")) {
                        ArrayList<ProductsMsg> productsMsgs = confirmOrderAdapter.getList();
                        try {
                            createOrder(productsMsgs);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Balance payment goes through getBalanceByMemberID, which refreshes the
                        // balance before submitByBalance compares it with the bottom total.
                        if (payWay.equals("5")) {
                            getBalanceByMemberID();
                        } else {
                            ArrayList<ProductsMsg> productsMsgs = confirmOrderAdapter.getList();
                            try {
                                createOrder(productsMsgs);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                break;
            // The picker has no clerks until getStaff's response has filled it.
            case R.id.rl_confirmOrder_sale:
                pvOptions.show();
                break;
            case R.id.rl_comfirmorder_back:
                finish();
                break;
            // Both this case and the member-card case open ChoosVipActivity with request code 2,
            // which onActivityResult handles. The "activity" extra tells that screen which caller
            // opened it.
            case R.id.ll_confirmOrder_vip:
                Intent intent = new Intent(this, ChoosVipActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("activity", "ConfirmOrderActivity");
                intent.putExtras(bundle);
                startActivityForResult(intent, 2);
                break;
            // The walk-in choice is stored as the value "散客" in memberId. createOrder turns it
            // into null, and the balance case refuses it.
            case R.id.ll_confirmOrder_sanKe:
                memberId = "散客";
                iv_comfirmOrder_sanKeHeader.setImageDrawable(getResources().getDrawable(R.drawable.sanke_on));
                tv_comfirmOrder_sanKe.setTextColor(getResources().getColor(R.color.Orange));
                ll_confirmOrder_sanKe.setBackground(getResources().getDrawable(R.drawable.textboder_comfirm_on));
                break;
            // Each payment case sets payWay, selects its own icon and label, and greys the other
            // four; only the code and the chosen icon differ between cases.
            case R.id.iv_confirmOrder_vipCash:
                payWay = "3";
                iv_confirmOrder_vipCash.setSelected(true);
                tv_confirmOrder_vipCash.setTextColor(getResources().getColor(R.color.blackText));
                iv_confirmOrder_vipAlipay.setSelected(false);
                iv_confirmOrder_vipWeixin.setSelected(false);
                iv_confirmOrder_vipSwipe.setSelected(false);
                tv_confirmOrder_vipAlipay.setTextColor(getResources().getColor(R.color.dark_gray));
                tv_confirmOrder_vipWeixin.setTextColor(getResources().getColor(R.color.dark_gray));
                tv_confirmOrder_vipSwipe.setTextColor(getResources().getColor(R.color.dark_gray));
                iv_confirmOrder_vipBalance.setSelected(false);
                tv_confirmOrder_vipBalance.setTextColor(getResources().getColor(R.color.dark_gray));
                break;
            case R.id.iv_confirmOrder_vipWeixin:
                payWay = "2";
                iv_confirmOrder_vipWeixin.setSelected(true);
                tv_confirmOrder_vipWeixin.setTextColor(getResources().getColor(R.color.blackText));
                iv_confirmOrder_vipAlipay.setSelected(false);
                iv_confirmOrder_vipCash.setSelected(false);
                iv_confirmOrder_vipSwipe.setSelected(false);
                tv_confirmOrder_vipAlipay.setTextColor(getResources().getColor(R.color.dark_gray));
                tv_confirmOrder_vipCash.setTextColor(getResources().getColor(R.color.dark_gray));
                tv_confirmOrder_vipSwipe.setTextColor(getResources().getColor(R.color.dark_gray));
                iv_confirmOrder_vipBalance.setSelected(false);
                tv_confirmOrder_vipBalance.setTextColor(getResources().getColor(R.color.dark_gray));
                break;
            case R.id.iv_confirmOrder_vipAlipay:
                payWay = "1";
                iv_confirmOrder_vipAlipay.setSelected(true);
                tv_confirmOrder_vipAlipay.setTextColor(getResources().getColor(R.color.blackText));
                iv_confirmOrder_vipWeixin.setSelected(false);
                iv_confirmOrder_vipCash.setSelected(false);
                iv_confirmOrder_vipSwipe.setSelected(false);
                tv_confirmOrder_vipWeixin.setTextColor(getResources().getColor(R.color.dark_gray));
                tv_confirmOrder_vipCash.setTextColor(getResources().getColor(R.color.dark_gray));
                tv_confirmOrder_vipSwipe.setTextColor(getResources().getColor(R.color.dark_gray));
                iv_confirmOrder_vipBalance.setSelected(false);
                tv_confirmOrder_vipBalance.setTextColor(getResources().getColor(R.color.dark_gray));
                break;
            case R.id.iv_confirmOrder_vipSwipe:
                payWay = "4";
                iv_confirmOrder_vipSwipe.setSelected(true);
                tv_confirmOrder_vipSwipe.setTextColor(getResources().getColor(R.color.blackText));
                iv_confirmOrder_vipAlipay.setSelected(false);
                iv_confirmOrder_vipWeixin.setSelected(false);
                iv_confirmOrder_vipCash.setSelected(false);
                tv_confirmOrder_vipAlipay.setTextColor(getResources().getColor(R.color.dark_gray));
                tv_confirmOrder_vipWeixin.setTextColor(getResources().getColor(R.color.dark_gray));
                tv_confirmOrder_vipCash.setTextColor(getResources().getColor(R.color.dark_gray));
                iv_confirmOrder_vipBalance.setSelected(false);
                tv_confirmOrder_vipBalance.setTextColor(getResources().getColor(R.color.dark_gray));
                break;
            // The balance guard checks that memberId is a real member before accepting code "5"; a
            // walk-in or no choice gets a toast instead.
            case R.id.iv_confirmOrder_vipBalance:
                if (memberId == null) {
                    ToasUtils.toastShort(ConfirmOrderActivityOld.this, "请选择会员类型！");
                } else {

                    if (memberId.equals("散客")) {
                        ToasUtils.toastShort(ConfirmOrderActivityOld.this, "非会员不能选择！");
                    } else {
                        payWay = "5";
                        iv_confirmOrder_vipBalance.setSelected(true);
                        tv_confirmOrder_vipBalance.setTextColor(getResources().getColor(R.color.blackText));
                        iv_confirmOrder_vipSwipe.setSelected(false);
                        iv_confirmOrder_vipAlipay.setSelected(false);
                        iv_confirmOrder_vipWeixin.setSelected(false);
                        iv_confirmOrder_vipCash.setSelected(false);
                        tv_confirmOrder_vipSwipe.setTextColor(getResources().getColor(R.color.dark_gray));
                        tv_confirmOrder_vipAlipay.setTextColor(getResources().getColor(R.color.dark_gray));
                        tv_confirmOrder_vipWeixin.setTextColor(getResources().getColor(R.color.dark_gray));
                        tv_confirmOrder_vipCash.setTextColor(getResources().getColor(R.color.dark_gray));
                    }
                }
                break;
            // The picker's listener, set in initView, writes the chosen time to both
            // tv_confirmOrder_time and chooseTime.
            case R.id.rl_confirmOrder_time:
                timePickerView.show();
                break;
            case R.id.rl_comfirmorder_content:
                Intent newIntent = new Intent(this, ChoosVipActivity.class);
                Bundle newBundle = new Bundle();
                newBundle.putString("activity", "ConfirmOrderActivity");
                newIntent.putExtras(newBundle);
                startActivityForResult(newIntent, 2);
                break;
            default:
                break;
        }
    }

    /**
     * The dialog edits mSelectedMsgList in place. Confirm copies it into mOldSelectedMsgList, and
     * cancel (button, back or outside tap) restores it from there. Either way the placeholder row
     * is hidden when at least one salesman is selected.
     */
    public void showSelectDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_select_sale_man, null);
        builder.setView(dialogView);
        // Dialog.cancel() calls this listener while dismiss() does not, so only cancels undo the
        // edits.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mSelectedMsgList.clear();
                mSelectedMsgList.addAll(mOldSelectedMsgList);
                mListViewSelectSaleManAdapter.notifyDataSetChanged();
                if (mSelectedMsgList.size() > 0) {
                    ll_selectSaleMan.setVisibility(View.GONE);
                } else {
                    ll_selectSaleMan.setVisibility(View.VISIBLE);
                }
            }
        });
        TextView tvCancle = (TextView) dialogView.findViewById(R.id.tv_cancle);
        TextView tvConfirm = (TextView) dialogView.findViewById(R.id.tv_confirm);
        tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
//                                点击取消，恢复上次确认的选择
                mCustomDialog.cancel();
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
//                                点击确认
                mOldSelectedMsgList.clear();
                // Saves the live selection as the state that later cancels return to.
                mOldSelectedMsgList.addAll(mSelectedMsgList);
                mCustomDialog.dismiss();
                mListViewSelectSaleManAdapter.notifyDataSetChanged();
                if (mSelectedMsgList.size() > 0) {
                    ll_selectSaleMan.setVisibility(View.GONE);
                } else {
                    ll_selectSaleMan.setVisibility(View.VISIBLE);
                }
            }
        });
        ListView listView = (ListView) dialogView.findViewById(R.id.lv_selectSaleMan);
        // A new adapter is built each time the dialog opens, from the clerk list and the live
        // selection.
        mDialogSelectSaleManAdapter = new DialogSelectSaleManAdapter(clerkMsgList, mSelectedMsgList);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The icon's selected state decides whether the tap adds or removes the clerk.
                if (((ImageView) view.findViewById(R.id.iv_choose)).isSelected()) {
                    ((ImageView) view.findViewById(R.id.iv_choose)).setSelected(false);
                    Iterator<ClerkMsg> iterator = mSelectedMsgList.iterator();
                    while (iterator.hasNext()) {
                        ClerkMsg selectedMsg = iterator.next();
                        String phone = clerkMsgList.get(position).getPhone();
                        // Clerks are matched by phone, or by object identity when the clerk has no
                        // phone. getStaff sets phone only when the record has a "type" value, so
                        // those without one are matched by identity.
                        if (phone == null ? selectedMsg == clerkMsgList.get(position) : phone.equals(selectedMsg.getPhone())) {
                            iterator.remove();
                        }
                    }
                } else {
                    ((ImageView) view.findViewById(R.id.iv_choose)).setSelected(true);
                    // The same ClerkMsg instance from clerkMsgList is added, so identity matching
                    // on removal finds it.
                    mSelectedMsgList.add(clerkMsgList.get(position));
                }
            }
        });
        listView.setAdapter(mDialogSelectSaleManAdapter);
        // The field must be assigned before a button is tapped, because both button listeners call
        // it.
        mCustomDialog = builder.create();
//                            展示出来
        mCustomDialog.show();
    }

    /**
     * Formats with a new SimpleDateFormat on every call, using the default locale and time zone.
     */
    public static String getTime(String dateFormat, Date date) {//可根据需要自行截取数据显示
        SimpleDateFormat format = new SimpleDateFormat(dateFormat);
        return format.format(date);
    }

    /**
     * Sets or clears the translucent-status flag bit and writes the attributes back to the window.
     */
    @TargetApi(19)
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

    //    查询店员
    private void getStaff() {
        // Loads the shop's clerks and builds clerkMsgList. Type "1" is named "店长", others use
        // truename, and user_id is always copied. Then the picker is filled and its selection sets
        // the clerk label and optUserId. The base ReListener result runs after this on every code.
        ShopHttp.getStaff(CustomApp.shopId, new ReListener(this) {
            @Override
            public void result(int code, Object result) {
                if (code == 0) {
                    // The code assumes the result is a JSONArray when the code is 0.
                    JSONArray clerkArray = (JSONArray) result;
                    for (int i = 0; i < clerkArray.length(); i++) {
                        JSONObject clerkobj = JsUtils.getJsobjectByPosition(clerkArray, i);
                        ClerkMsg clerkMsg = new ClerkMsg();
                        // phone is set only inside this check, so clerks without a type keep a
                        // null phone.
                        if (JsUtils.getValueByName("type", clerkobj) != null) {
                            if (JsUtils.getValueByName("type", clerkobj).equals("1")) {
                                clerkMsg.setTruename("店长");
                            } else {
                                clerkMsg.setTruename(JsUtils.getValueByName("truename", clerkobj));
                            }
                            clerkMsg.setPhone(JsUtils.getValueByName("phone", clerkobj));
                        }
                        clerkMsg.setUser_id(JsUtils.getValueByName("user_id", clerkobj));
                        clerkMsgList.add(clerkMsg);
                    }
                    // The picker starts on the first clerk, but label and optUserId change only
                    // when a selection is confirmed.
                    pvOptions.setPicker(clerkMsgList);
                    pvOptions.setSelectOptions(0);
                    pvOptions.setCyclic(false);
                    pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int option2, int options3) {
                            tv_confirmOrder_sale.setText(clerkMsgList.get(options1).getPickerViewText());
                            // optUserId follows the picked clerk, so the order is attributed to
                            // that clerk instead of the logged-in user.
                            optUserId = clerkMsgList.get(options1).getUser_id();
                        }
                    });
                }
                super.result(code, result);
            }
        });
    }

    private void getBalanceByMemberID() {
        // Refreshes the member's balance field and its label from the server for the current
        // memberId, then checks the refreshed balance against the bottom total.
        MemberHttp.getMemberByID(CustomApp.shopId, memberId, new ReListener(this) {
            @Override
            public void result(int code, Object result) {
                super.result(code, result);
                if (code == 0) {
                    JSONObject memberObj = (JSONObject) result;
                    balance = JsUtils.getValueByName("balance", memberObj);
                    tv_confirmOrder_balance.setText("余额：¥ "+balance);
                    // The submit continues only on code 0, using the balance string just stored.
                    submitByBalance();
                }
            }
        });
    }

    /**
     * The total is read from the bottom total text, which the line actual total watcher keeps
     * filled. A zero total is submitted without any balance check. Otherwise, a balance below the
     * total opens the "余额不足" prompt, and an enough balance submits the order.
     */
    private void submitByBalance() {
        // Parsing fails if that text is not numeric.
        double p = Double.parseDouble(tv_comfirmorder_total.getText().toString());
        // Zero total: the order is created even when the balance is zero.
        if (p == 0) {
            ArrayList<ProductsMsg> productsMsgs = confirmOrderAdapter.getList();
            try {
                createOrder(productsMsgs);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (Double.parseDouble(balance) - p < 0) {
            // For example, balance 50 against total 80 gives 50 - 80 < 0, so this prompt opens.
            // Its entry button leads through entryCallBack to BalanceActivity.
            new RemindDialog(ConfirmOrderActivityOld.this, "余额不足")
                    .setTitle("温馨提示")
                    .setMid("当前会员的余额为" + balance + ",是否立即进行充值？")
                    .setCallBack(ConfirmOrderActivityOld.this)
                    .setCancelColor(R.color.white_background)
                    .setEntryColor(R.color.white_background)
                    .setTv_cancel_dialog_text("取消")
                    .setTv_entry_dialog_text("立即充值")
                    .showDialog();
        } else if (Double.parseDouble(balance) - p >= 0) {
            // A balance equal to the total also passes, since the difference 0 is not below zero.
            ArrayList<ProductsMsg> productsMsgs = confirmOrderAdapter.getList();
            try {
                createOrder(productsMsgs);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void cancelCallBack(String tag) {
        switch (tag) {
            case "余额不足":
                break;
            case "散客":
                break;
        }
    }

    @Override
    public void entryCallBack(String tag) {
        switch (tag) {
            case "余额不足":
                // memberId is still the real member id here, because this path never reaches
                // createOrder.
                ActivityJump.toActivityWith(ConfirmOrderActivityOld.this, BalanceActivity.class, memberId);
                break;
            case "散客":
                ArrayList<ProductsMsg> productsMsg = confirmOrderAdapter.getList();
                try {
                    createOrder(productsMsg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    //    请求创建订单
    private void createOrder(ArrayList<ProductsMsg> productsMsgs) throws JSONException {
//        生成需要保存打印的数据对象
        CustomApp.printMsg = new PrintMsg();
//        生成请求对象
        JSONObject orderObj = new JSONObject();
        // Builds the order request, resets CustomApp.printMsg with the print data, and posts the
        // order. The shop, customer, operator, payment way and time come from fields; each line
        // sends productId, number and its actual price.
        orderObj.put("shopId", CustomApp.shopId);
        // The walk-in value is replaced in the field itself, not only in the request, so memberId
        // stays null after this call.
        if (memberId.equals("散客")) {
            memberId = null;
        }
        // org.json's put removes the key when the value is null, so walk-in orders are sent
        // without a memberId key.
        orderObj.put("memberId", memberId);
        orderObj.put("optUserId", optUserId);
        orderObj.put("payWay", payWay);
        String orderTime = chooseTime;
//        时间戳变量
        try {
            // chooseTime is parsed with the same pattern it was formatted with. If parsing fails,
            // orderTime keeps the formatted text.
            orderTime = DataUtils.dateToStamp("yyyy年MM月dd日 HH:mm:ss", orderTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        orderObj.put("orderTime", orderTime);
//        商品数组
        JSONArray productArray = new JSONArray();
        ArrayList<OnceCardMsg> onceCardMsgs = new ArrayList<OnceCardMsg>();
        for (int i = 0; i < productsMsgs.size(); i++) {
            ProductsMsg productsMsg = productsMsgs.get(i);
            JSONObject productObj = new JSONObject();
            productObj.put("productId", productsMsg.getProduct_id());
            productObj.put("number", productsMsg.getNumber());
            productObj.put("price", productsMsg.getActul_price());
            // Only lines with a once-card count other than "0" or null send cardNumber and add a
            // print entry; the empty branch skips the rest.
            if (productsMsg.getUsed_balance() == null || productsMsg.getUsed_balance().equals("0")) {
            } else {
                // The sent price is the line's actual price, which already excludes the
                // card-covered units.
                productObj.put("cardNumber", productsMsg.getUsed_balance());
                OnceCardMsg onceCardMsg = new OnceCardMsg(i);
                // This flag is only ever set to true here, never cleared.
                CustomApp.useOnceCard = true;
                onceCardMsg.setCard_name(productsMsg.getOnceCard_name());
                onceCardMsg.setBalance(productsMsg.getUsed_balance());
                onceCardMsgs.add(onceCardMsg);
            }
            productArray.put(i, productObj);
        }
        orderObj.put("products", productArray);
        CustomApp.printMsg.setShopName(CustomApp.shopName);
        // The timestamp is turned back into the same text pattern for the printed receipt.
        CustomApp.printMsg.setOrderTime(DataUtils.stampToDate("yyyy年MM月dd日 HH:mm:ss", orderTime));
        CustomApp.printMsg.setActualPrice(tv_confirmOrder_totalActual.getText().toString() + "元");
        CustomApp.printMsg.setTotalPrice(tv_confirmOrder_totalPrice.getText().toString() + "元");
        CustomApp.printMsg.setDiscuont(ed_confirmOrder_discount.getText().toString());
        // The printed product list is the field productsMsgList, not the productsMsgs parameter.
        CustomApp.printMsg.setProductsMsgs(productsMsgList);
        CustomApp.printMsg.setTureName(tv_confirmOrder_sale.getText().toString());
        CustomApp.printMsg.setOnceCardMsgs(onceCardMsgs);
        // On success, the cashier label and order id are stored globally. The result is cast to
        // String as the order id. CheckoutSuccessActivity then opens with the line actual total
        // and memberId, which is null for a walk-in, and this screen finishes.
        MemberHttp.createOrder(this, orderObj, new ReListener(this) {
            @Override
            public void result(int code, Object result) {
                super.result(code, result);
                // On failure, the base handler has already run and the screen stays open, so the
                // order can be submitted again.
                if (code != 0) {
                    return;
                }
                CustomApp.casher = tv_confirmOrder_sale.getText().toString();
                CustomApp.printOrderId = (String) result;
                ToasUtils.toastLong(ConfirmOrderActivityOld.this, "交易成功！");
                Intent intent = new Intent(ConfirmOrderActivityOld.this, CheckoutSuccessActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("price", tv_confirmOrder_totalActual.getText().toString());
                bundle.putString("memberId", memberId);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only request code 2 with data, sent back by ChoosVipActivity. It shows the
        // member card, hides the walk-in and member buttons, and loads the member's id, balance
        // and discount. Every line's price is recomputed and balance payment is preselected.
        super.onActivityResult(requestCode, resultCode, data);
        // A null data intent, for example when the picker is closed without a choice, leaves the
        // screen unchanged.
        if (data != null) {
            switch (requestCode) {
                case 2:
                    rl_comfirmorder_content.setVisibility(View.VISIBLE);
                    tv_comfirmorder_choosevip.setVisibility(View.GONE);
                    iv_comfirmorder_arrow.setVisibility(View.VISIBLE);
                    ll_confirmOrder_sanKe.setVisibility(View.GONE);
                    ll_confirmOrder_vip.setVisibility(View.GONE);
                    // Sex "2" and "1" pick the avatar; any other value keeps the current image.
                    if (data.getStringExtra("member_sex").equals("2")) {
                        iv_comfirmorder_heade.setImageDrawable(getResources().getDrawable(R.drawable.on_vip_girl));
                    }
                    if (data.getStringExtra("member_sex").equals("1")) {
                        iv_comfirmorder_heade.setImageDrawable(getResources().getDrawable(R.drawable.on_vip_boy));
                    }
                    tv_comfirmorder_name.setText(data.getStringExtra("member_name"));
                    tv_comfirmorder_phoe.setText(data.getStringExtra("member_phone"));
                    // From here on, memberId is a real member id, which unlocks balance payment.
                    memberId = data.getStringExtra("member_id");
                    balance = data.getStringExtra("balance");
                    onceCardMsgList = new ArrayList<OnceCardMsg>();
                    // The loop below clears the once-card marks on every line. Marks set by
                    // haveOnceCard survive only if its response is handled after this method
                    // returns.
                    haveOnceCard();
                    haveMember = true;
                    tv_confirmOrder_balance.setText("余额：¥ " +balance);
                    // A missing discount becomes "10", full price. For example, out_price 30,
                    // quantity 2 and discount "9" give 30 * 2 * 9 * 10 / 100 = 54.
                    String discount = data.getStringExtra("discount");
                    for (int i = 0; i < productsMsgList.size(); i++) {
                        ProductsMsg productsMsg = productsMsgList.get(i);
                        if (discount == null) {
                            discount = "10";
                        }
                        double price = Double.parseDouble(productsMsg.getOut_price());
                        double number = Double.parseDouble(productsMsg.getNumber());
                        double disCount = Double.parseDouble(discount);
                        productsMsg.setDis_count(discount);
                        // The previous member's card usage is cleared from every line before the
                        // new member's cards are applied.
                        productsMsg.setUsedOncrCard(false);
                        productsMsg.setUsed_balance("0");
                        // The original total is not refreshed here, because quantities are
                        // unchanged; only the actual totals follow the member discount.
                        productsMsg.setActul_price(NumberUtils.saveOne(price * number * disCount * 10 / 100));
                    }
                    confirmOrderAdapter.notifyDataSetChanged();
                    // The bottom total follows through the watcher on tv_confirmOrder_totalActual.
                    tv_confirmOrder_totalActual.setText(NumberUtils.saveOne(confirmOrderAdapter.getTotalActual()));
                    iv_comfirmOrder_sanKeHeader.setImageDrawable(getResources().getDrawable(R.drawable.sanke));
                    tv_comfirmOrder_sanKe.setTextColor(getResources().getColor(R.color.dark_gray));
                    ll_confirmOrder_sanKe.setBackground(getResources().getDrawable(R.drawable.textboder_comfirm));
                    // Balance payment is selected by default for a member, matching the vipBalance
                    // icon selected below.
                    payWay = "5";
                    iv_confirmOrder_vipBalance.setSelected(true);
                    tv_confirmOrder_vipBalance.setTextColor(getResources().getColor(R.color.blackText));
                    iv_confirmOrder_vipSwipe.setSelected(false);
                    iv_confirmOrder_vipAlipay.setSelected(false);
                    iv_confirmOrder_vipWeixin.setSelected(false);
                    iv_confirmOrder_vipCash.setSelected(false);
                    tv_confirmOrder_vipSwipe.setTextColor(getResources().getColor(R.color.dark_gray));
                    tv_confirmOrder_vipAlipay.setTextColor(getResources().getColor(R.color.dark_gray));
                    tv_confirmOrder_vipWeixin.setTextColor(getResources().getColor(R.color.dark_gray));
                    tv_confirmOrder_vipCash.setTextColor(getResources().getColor(R.color.dark_gray));
                    break;
            }
        }
    }

    /**
     * Fetches the member's once-cards and records each one in onceCardMsgList. Cart lines whose
     * product id equals the first product on a card are marked as card lines and repriced.
     * Coverage is the smaller of quantity and card balance. If two cards name the same product,
     * the later card's values remain.
     */
    public void haveOnceCard() {
        // Runs with the memberId set in onActivityResult just before.
        MemberHttp.getMemberOnceCards(CustomApp.shopId, memberId, new ReListener(this) {
            @Override
            public void result(int code, Object result) {
                if (code == 0) {
                    JSONArray onceCardArray = (JSONArray) result;
                    // An empty or null array returns before super.result, so the base handler does
                    // not run in that case.
                    if (onceCardArray == null || onceCardArray.length() == 0) {
                        return;
                    } else {
                        for (int i = 0; i < onceCardArray.length(); i++) {
                            JSONObject onceCardObj = JsUtils.getJsobjectByPosition(onceCardArray, i);
//                            果冻卡信息
                            String card_id = JsUtils.getValueByName("card_id", onceCardObj);
                            String card_name = JsUtils.getValueByName("card_name", onceCardObj);
                            String balance = JsUtils.getValueByName("balance", onceCardObj);
                            // The card's index in the response becomes its OnceCardMsg position.
                            OnceCardMsg onceCardMsg = new OnceCardMsg(i);
                            onceCardMsg.setCard_name(card_name);
                            onceCardMsg.setCard_id(card_id);
                            onceCardMsg.setBalance(balance);
//                            对公果冻卡中相对应的项目详情
                            JSONArray productsArray = JsUtils.getjsonArrayByName("products", onceCardObj);
//                            判断是否有对应的项目
                            if (productsArray == null || productsArray.length() == 0) {
//                                没有对应的项目
                            } else {
//                                有对应的项目
                                ProductsMsg productsMsg = new ProductsMsg();
                                // Only the first product listed on a card is matched against the
                                // cart.
                                JSONObject product = JsUtils.getJsobjectByPosition(productsArray, 0);
                                String product_id = JsUtils.getValueByName("product_id", product);
                                productsMsg.setProduct_id(product_id);
                                onceCardMsg.setProductsMsg(productsMsg);
//                                如果有，就将相应的项目标记为可以使用果冻卡
                                for (int j = 0; j < productsMsgList.size(); j++) {
                                    // Several cart lines with the same product id are each marked
                                    // by the same card.
                                    if (product_id.equals(productsMsgList.get(j).getProduct_id())) {
                                        ProductsMsg productsMsg1 = productsMsgList.get(j);
                                        productsMsg1.setOnceCardMsg_balance(balance);
                                        productsMsg1.setOnceCard_name(card_name);
                                        productsMsg1.setUsedOncrCard(true);
                                        productsMsg1.setFrist(true);
                                        int onceCardNumber;
                                        // For example, quantity 3 with card balance 2 gives
                                        // coverage 2. At price 20 and discount 10 that leaves (3 -
                                        // 2) * 20 = 20 charged.
                                        int b = Integer.parseInt(balance);
                                        int n = Integer.parseInt(productsMsg1.getNumber());
                                        if (n > b) {
                                            onceCardNumber = b;
                                        } else {
                                            onceCardNumber = n;
                                        }
                                        productsMsg1.setUsed_balance(String.valueOf(onceCardNumber));
//                                        折扣
                                        double disCount = Double.parseDouble(productsMsg1.getDis_count());
                                        double price = Double.parseDouble(productsMsg1.getOut_price());
                                        // Same 10-point discount formula as elsewhere, applied
                                        // only to the uncovered units.
                                        double actual_price = (n - onceCardNumber) * price * disCount * 10 / 100;
                                        productsMsg1.setActul_price(NumberUtils.saveOne(actual_price));
                                        productsMsgList.set(j, productsMsg1);
                                        confirmOrderAdapter.notifyDataSetChanged();
                                        tv_confirmOrder_totalActual.setText(NumberUtils.saveOne(confirmOrderAdapter.getTotalActual()));
                                    } else {
//                                        没有就不用
                                    }
                                }
                            }
                            // Cards with no products are still added to the list.
                            onceCardMsgList.add(onceCardMsg);
                        }
                    }
                }
                // On code 0 with cards, the base handler runs after the cart has been repriced.
                super.result(code, result);
            }
        });
    }

    /**
     * Re-reads "orderStr" into a new productsMsgList and a new adapter, without the totals and
     * item callbacks that initData installs. The field then refers to the new list.
     */
    private void setData() {
        Bundle bundle = getIntent().getExtras();
        String orderStr = bundle.getString("orderStr");
        Gson gson = new Gson();
        JsonParser parser = new JsonParser();
        JsonArray Jarray = parser.parse(orderStr).getAsJsonArray();
        productsMsgList = new ArrayList<ProductsMsg>();
        for (JsonElement obj : Jarray) {
            ProductsMsg cse = gson.fromJson(obj, ProductsMsg.class);
            productsMsgList.add(cse);
        }
        confirmOrderAdapter = new ConfirmOrderAdapter(this, productsMsgList);
        lv_confirmOrder.setAdapter(confirmOrderAdapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Umeng page tracking: onPageStart here and onPageEnd in onPause use the same page name,
        // which must match for the page to be counted.
        super.onResume();
        //友盟统计第一步    手动统计页面
        MobclickAgent.onPageStart("确认订单界面");
        MobclickAgent.onResume(this);
    }

    /**
     * Dismissing a discount or actual-price dialog changes nothing.
     */
    @Override
    public void cancelCallBack(String tag, String input) {

    }

    @Override
    public void entryCallBack(String tag, String input) {
        // Routes the CustomDialog answer by tag to the line stored in choosePosition. Empty input
        // is ignored.
        switch (tag) {
            case "折扣":
                if (!input.equals("")) {
                    // Any string StringUtils.isStringIsDouble accepts passes, including values
                    // with decimals.
                    if (!StringUtils.isStringIsDouble(input)) {
                        ToasUtils.toastShort(ConfirmOrderActivityOld.this, "请输入整数！");
                    } else {
                        double disCount = Double.parseDouble(input);
                        // Discounts are accepted from 1 to 10; anything outside only shows a
                        // toast.
                        if (disCount > 10 || disCount < 1) {
                            ToasUtils.toastShort(ConfirmOrderActivityOld.this, "折扣不正确！");
                        } else {
                            ArrayList<ProductsMsg> productsMsgs = confirmOrderAdapter.getList();
                            double price = Double.parseDouble(productsMsgs.get(choosePosition).getOut_price());
                            double number = Double.parseDouble(productsMsgs.get(choosePosition).getNumber());
                            double actual;
                            // A card line charges only the units the card does not cover.
                            if (productsMsgList.get(choosePosition).isUsedOncrCard()) {
//                                使用果冻卡 的价格
                                int onceNumber = Integer.parseInt(productsMsgList.get(choosePosition).getUsed_balance());
                                // For example, quantity 3, used 1, price 20 and discount 8 give (3
                                // - 1) * 20 * 8 * 10 / 100 = 32.
                                actual = (number - onceNumber) * price * disCount * 10 / 100;
                            } else {
                                // This is the same value as price * number * discount / 10. For
                                // example, price 25, quantity 2 and discount 8 give 40.
                                actual = price * number / 100 * disCount * 10;
                            }
                            confirmOrderAdapter.getList().get(choosePosition).setActul_price(NumberUtils.saveOne(actual));
                            confirmOrderAdapter.getList().get(choosePosition).setDis_count(input);
                            confirmOrderAdapter.notifyDataSetChanged();
                            tv_confirmOrder_totalActual.setText(NumberUtils.saveOne(confirmOrderAdapter.getTotalActual()));
                        }
                    }
                }
                break;
            case "实收价格":
                if (!input.equals("")) {
                    if (!StringUtils.isStringIsDouble(input)) {
                        ToasUtils.toastShort(ConfirmOrderActivityOld.this, "请输入整数！");
                    } else {
                        double actual_price = Double.parseDouble(input);
                        // Accepts actual prices from 0 to 1000000; outside that range only a toast
                        // shows.
                        if (actual_price < 0 || actual_price > 1000000) {
                            ToasUtils.toastShort(ConfirmOrderActivityOld.this, "您输入的数字过大！");
                        } else {
                            ArrayList<ProductsMsg> productsList = confirmOrderAdapter.getList();
                            double p = Double.parseDouble(productsList.get(choosePosition).getOut_price());
                            double n = Double.parseDouble(productsList.get(choosePosition).getNumber());
                            double total = p * n;
                            double dis;
                            // The discount is derived back from the typed price on the 10-point
                            // scale. Zero gives 0, and a zero line total gives 10 to avoid
                            // dividing by zero.
                            if (actual_price == 0){
                                dis = 0;
                            }else {
                                if (total==0){
                                    dis = 10;
                                }else {
                                    // This equals actual / total * 10, with total using the full
                                    // quantity and ignoring card coverage. For example, price 50,
                                    // quantity 2 and actual 80 give 80 / 100 * 10 = 8.
                                    dis = (actual_price / total) / 10 * 100;
                                }
                            }
                            // The price is stored with String.valueOf, unlike other paths that use
                            // NumberUtils.saveOne.
                            confirmOrderAdapter.getList().get(choosePosition).setActul_price(String.valueOf(actual_price));
                            confirmOrderAdapter.getList().get(choosePosition).setDis_count(NumberUtils.saveOne(dis));
                            confirmOrderAdapter.notifyDataSetChanged();
                            tv_confirmOrder_totalActual.setText(NumberUtils.saveOne(confirmOrderAdapter.getTotalActual()));
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean z;
        // Back finishes the screen at once and returns true so the key is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            z = true;
        } else {
            z = super.onKeyDown(keyCode, event);
        }
        return z;
    }

    @Override
    protected void onPause() {
        super.onPause();
        //友盟统计第二步
        MobclickAgent.onPageEnd("确认订单界面");
        // Ends the Umeng session begun in onResume, paired with onPageEnd above.
        MobclickAgent.onPause(this);
    }
}
