/*
 * Runs the checkout screen. It copies the cart from CustomApp into ProductsMsg rows and lets the
 * cashier change quantities, per-row discounts, actual prices and once-card use. The cashier then
 * picks a walk-in or member customer, a payment way, a time, a note and salespeople with
 * commission shares, and the order is posted. Every row edit rewrites that row's actul_price and
 * refreshes the totalActual label, and a watcher mirrors that label into the bottom total used for
 * the balance check. Member selection returns through onActivityResult, which re-prices every row
 * and queries once cards. Submit validates salespeople, fills missing prices, may check the member
 * balance, and createOrder builds the request and the shared print message before moving to the
 * success screen.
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
import com.calritia.pudding.customview.AutoFitTextView;
import com.calritia.pudding.customview.CustomDialog;
import com.calritia.pudding.customview.ListViewForScrollView;
import com.calritia.pudding.customview.RemindDialog;
import com.calritia.pudding.dataBean.ClerkMsg;
import com.calritia.pudding.dataBean.OnceCardMsg;
import com.calritia.pudding.dataBean.PrintMsg;
import com.calritia.pudding.dataBean.ProductsMsg;
import com.calritia.pudding.dataBean.SaleMansBean;
import com.calritia.pudding.http.MemberHttp;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.http.ShopHttp;
import com.calritia.pudding.utils.ActivityJump;
import com.calritia.pudding.utils.DataUtils;
import com.calritia.pudding.utils.JsUtils;
import com.calritia.pudding.utils.NumberUtils;
import com.calritia.pudding.utils.StringUtils;
import com.calritia.pudding.utils.ToasUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 结算界面
 */
public class ConfirmOrderActivity extends Activity implements View.OnClickListener, RemindDialog.RemindDialogCallBack, CustomDialog.CustomDialogCallBack {
    /**
     * Inflated header and footer views attached to lv_confirmOrder. Most customer, payment,
     * discount and time widgets live in them, so those are looked up on header or footer rather
     * than on the activity.
     */
    private View header;
    private View footer;

    private LinearLayout ll_comfirmorder_back, ll_confirmOrder_sanKe;
    private RelativeLayout rl_comfirmorder_content;
    private RelativeLayout rl_confirmOrder_time;
    private ImageView iv_comfirmorder_heade;
    private TextView tv_comfirmorder_name;
    private ListViewForScrollView lv_confirmOrder;
    private TextView tv_confirmOrder_time;
    private TextView tv_confirmOrder_totalPrice;
    private TextView tv_comfirmOrder_sanKe;
    private TextView tv_comfirmorder_phoe;
    private TextView tv_confirmOrder_balance;
    private LinearLayout ll_confirmOrder_vip;
    private ImageView iv_comfirmOrder_sanKeHeader;
    private TextView tv_confirmOrder_totalActual;
    private TextView tv_comfirmorder_choosevip;
    private TextView tv_comfirmorder_number, tv_comfirmorder_submit, tv_confirmOrder_mark;
    private ImageView iv_comfirmorder_arrow, iv_confirmOrder_vipAlipay, iv_confirmOrder_vipWeixin, iv_confirmOrder_vipCash;
    private ImageView iv_confirmOrder_vipSwipe;
    private ImageView iv_confirmOrder_vipBalance;
    private TextView tv_comfirmorder_total, tv_confirmOrder_sale, tv_confirmOrder_vipAlipay, tv_confirmOrder_vipWeixin, tv_confirmOrder_vipCash;
    private TextView tv_confirmOrder_vipSwipe;
    private TextView tv_confirmOrder_vipBalance;
    private LinearLayout ll_confirmOrder_vipCard;
    private TextView tv_confirmOrder_vipCardName;
    private AutoFitTextView tv_confirmOrder_vipCardDis;
    private EditText ed_confirmOrder_discount;

    /**
     * Display label for the payment way, which goes onto the print message. payWay below holds the
     * code that is sent in the order, and every handler that changes one also changes the other.
     */
    private String pay_way;
    /**
     * True when any cart row has is_server "1". It shows the single-salesperson row and makes
     * createOrder send an empty optUserId.
     */
    private boolean mIsHaveServer;
    private EditText ed_confirmOrder_actual;

    private ConfirmOrderAdapter confirmOrderAdapter;
    /**
     * Row index last touched through the adapter listener. entryCallBack reuses it to know which
     * row the discount or actual-price dialog input applies to.
     */
    private int choosePosition;
    /**
     * Rows built by setData and passed to confirmOrderAdapter. Item handlers edit them by index
     * and then call notifyDataSetChanged.
     */
    private ArrayList<ProductsMsg> productsMsgList;
    private RelativeLayout rl_confirmOrder_sale;
    /**
     * Staff from getStaff, in response order. It feeds both the salesperson picker and the
     * multi-select dialog, and picker and dialog positions index straight into it.
     */
    private ArrayList<ClerkMsg> clerkMsgList;
    private TimePickerView timePickerView;
    private OptionsPickerView pvOptions;
    /**
     * Once cards of the selected member, rebuilt by haveOnceCard on each member selection.
     */
    private ArrayList<OnceCardMsg> onceCardMsgList;
    private boolean haveMember;
    /**
     * Member balance as text. It is set from the member-selection result and refreshed by
     * getBalanceByMemberID before checkBalanceAndCreateOrder parses it.
     */
    private String balance;
    /**
     * Customer for the order: null until one is chosen, the literal "散客" for a walk-in, or the
     * member id from the selection result. createOrder turns the walk-in marker back into null.
     */
    private String memberId;
    /**
     * Payment code sent with the order. Each onClick payment case pairs a code with its label, and
     * "5" goes with the member-balance label, the only code submit treats specially.
     */
    private String payWay;
    /**
     * Order note. It stays null until a non-empty note is confirmed and is sent as it stands.
     */
    private String mark;
    /**
     * Chosen order time in the "yyyy年MM月dd日 HH:mm:ss" display pattern. createOrder parses it back
     * with the same pattern, so the two patterns must stay in step.
     */
    private String chooseTime;

    private List<SaleMansBean> saleMansBeanList;   //存放选择的销售人员的个人信息

    private LinearLayout ll_selectSaleMan;    //选择销售人员父容器
    private ListViewForScrollView lv_saleMan;      //用于展示已添加的销售人员

    private AlertDialog mCustomDialog;

    private ArrayList<ClerkMsg> mSelectedMsgList;    //已选择的销售人员的信息集合
    private ArrayList<ClerkMsg> mOldSelectedMsgList;    //之前选择的销售人员的信息集合
    private ListViewSelectSaleManAdapter mListViewSelectSaleManAdapter;
    private ListView mDialogListView;
    private DialogSelectSaleManAdapter mDialogSelectSaleManAdapter;
    /**
     * User id sent as optUserId when no service row is present. It starts as CustomApp.userId and
     * changes when a staff member is picked in pvOptions.
     */
    private String optUserId;


    public static final int LINE_BYTE_SIZE = 29;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_order);
        // The translucent status bar and its tint are applied only from API 19, where
        // FLAG_TRANSLUCENT_STATUS exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            //设置状态栏颜色
            tintManager.setStatusBarTintResource(R.color.backgurangde);
        }


        // initView must run first, because initData and initEvent use the views and lists it
        // creates, and the footer must already be attached when initData sets the adapter.
        initView();
        initData();
        initEvent();
        // Filled by submit from the salesperson rows. createOrder reads it to build the marketing
        // array.
        saleMansBeanList = new ArrayList<>();
        optUserId = CustomApp.userId;

        //初始化选择销售人员的临时数据
        pvOptions = new OptionsPickerView<>(this);

        // pvOptions must exist before this request starts, because its success callback fills and
        // configures the picker.
        getStaff();

        // The list adapter is built over mSelectedMsgList and is refreshed by the dialog's confirm
        // and cancel handlers. Tapping a name in it reopens the dialog.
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
     * Finds every view, attaches header and footer, and sets defaults: cash payment, the current
     * time, a time picker limited to a twenty-year span, and the salesperson label.
     */
    private void initView() {
        ll_comfirmorder_back = (LinearLayout) findViewById(R.id.ll_comfirmorder_back);
        // Inflated without a parent, so its children are found through header.findViewById rather
        // than the activity's findViewById.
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
        lv_confirmOrder = (ListViewForScrollView) findViewById(R.id.lv_confirmOrder);

        ll_confirmOrder_vipCard = (LinearLayout) footer.findViewById(R.id.ll_confirmOrder_vipCard);
        tv_confirmOrder_vipCardName = (TextView) footer.findViewById(R.id.tv_confirmOrder_vipCardName);
        tv_confirmOrder_vipCardDis = (AutoFitTextView) footer.findViewById(R.id.tv_confirmOrder_vipCardDis);

        ed_confirmOrder_discount = (EditText) footer.findViewById(R.id.ed_confirmOrder_discount);
        tv_confirmOrder_totalPrice = (TextView) footer.findViewById(R.id.tv_confirmOrder_totalPrice);
        // The original total is shown struck through next to the editable actual price. setFlags
        // replaces the paint's other flags rather than adding to them.
        tv_confirmOrder_totalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线

        ed_confirmOrder_actual = (EditText) footer.findViewById(R.id.ed_confirmOrder_actual);

        rl_confirmOrder_time = (RelativeLayout) footer.findViewById(R.id.rl_confirmOrder_time);
        tv_confirmOrder_time = (TextView) footer.findViewById(R.id.tv_confirmOrder_time);

        // The salesperson row and its label sit in the activity layout itself, not in the header
        // or footer.
        rl_confirmOrder_sale = (RelativeLayout) findViewById(R.id.rl_confirmOrder_sale);
        tv_confirmOrder_sale = (TextView) findViewById(R.id.tv_confirmOrder_sale);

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

        tv_confirmOrder_mark = (TextView) findViewById(R.id.tv_confirmOrder_mark);


        lv_saleMan = (ListViewForScrollView) findViewById(R.id.lv_saleMan);
        ll_selectSaleMan = (LinearLayout) findViewById(R.id.ll_selectSaleMan);

        // Both views are added here, before initData calls setAdapter, which older ListView
        // versions require for header and footer views.
        lv_confirmOrder.addFooterView(footer);
        lv_confirmOrder.addHeaderView(header);

        //默认的是使用现金支付
        payWay = "3";
        pay_way = "现金支付";
        iv_confirmOrder_vipCash.setSelected(true);
        tv_confirmOrder_vipCash.setTextColor(getResources().getColor(R.color.blackText));
        // The label and chooseTime both start at the current time, so an order can be sent without
        // opening the picker.
        tv_confirmOrder_time.setText(getTime("yyyy年MM月dd日 HH:mm:ss", new Date()));
        chooseTime = getTime("yyyy年MM月dd日 HH:mm:ss", new Date());

        timePickerView = new TimePickerView(this, TimePickerView.Type.ALL);
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // The picker spans ten years either side of the current year and starts at now.
        timePickerView.setRange(year - 10, year + 10);
        timePickerView.setTime(new Date());
        timePickerView.setCyclic(false);
        timePickerView.setCancelable(true);
        //时间选择后回调
        timePickerView.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                tv_confirmOrder_time.setText(getTime("yyyy年MM月dd日 HH:mm:ss", date));
                chooseTime = getTime("yyyy年MM月dd日 HH:mm:ss", date);

            }
        });
        // CustomApp.type "1" shows the fixed manager label instead of a name, matching how
        // getStaff labels staff of that type.
        if (CustomApp.type.equals("1")) {
            tv_confirmOrder_sale.setText("店长");
        } else {
            tv_confirmOrder_sale.setText(CustomApp.trueName);
        }
        // Created empty here, before getStaff appends to it.
        clerkMsgList = new ArrayList<>();

        // Working and snapshot salesperson selections shared by showSelectDialog and the
        // salesperson list adapter.
        mSelectedMsgList = new ArrayList<>();
        mOldSelectedMsgList = new ArrayList<>();
    }


    /**
     * Seeds the price labels from the intent, builds the rows from the cart, and installs the row
     * listener whose handlers re-price items.
     */
    private void initData() {

        // The totalPrice extra must be a parseable number. It seeds all four price labels.
        double actualPrice = Double.parseDouble(getIntent().getExtras().getString("totalPrice"));
        tv_confirmOrder_totalPrice.setText(NumberUtils.saveTwo(actualPrice));
        ed_confirmOrder_actual.setText(NumberUtils.saveTwo(actualPrice));

        // These labels are set directly because the watchers that would mirror them are added
        // later by initEvent.
        tv_confirmOrder_totalActual.setText(NumberUtils.saveTwo(actualPrice));
        tv_comfirmorder_total.setText(NumberUtils.saveTwo(actualPrice));

        productsMsgList = new ArrayList<>();
        setData();

        confirmOrderAdapter = new ConfirmOrderAdapter(this, productsMsgList);

        lv_confirmOrder.setAdapter(confirmOrderAdapter);

        // Any row with is_server "1" sets mIsHaveServer and shows the single-salesperson row.
        // Nothing in this method hides it again.
        ArrayList<ProductsMsg> productsMsgs = confirmOrderAdapter.getList();
        mIsHaveServer = false;
        for (ProductsMsg productsMsg : productsMsgs) {
            if (productsMsg.getIs_server().equals("1")) {
                mIsHaveServer = true;
            }
        }
        if (mIsHaveServer) {
            rl_confirmOrder_sale.setVisibility(View.VISIBLE);
        }
        confirmOrderAdapter.setOnMyItemClickListener(new ConfirmOrderAdapter.OnMyItemClickListener() {

            // Opens the discount dialog prefilled with the row's dis_count. The answer comes back
            // in entryCallBack under the tag "折扣".
            @Override
            public void onDiscountClick(int position) {
                choosePosition = position;
                new CustomDialog(ConfirmOrderActivity.this, "折扣")
                        .setTitle("折扣")
                        .setEd_input_dialog_show(true)
                        .setEd_input_text(confirmOrderAdapter.getList().get(position).getDis_count())
                        .setTv_cancel_dialog_text("取消")
                        .setCancelColor(R.color.dialog_light_green)
                        .setTv_entry_dialog_text("确定")
                        .setEntryColor(R.color.dialog_light_green)
                        .setCallBack(ConfirmOrderActivity.this)
                        .showDialog();
            }

            @Override
            public void onActualClick(int position) {
                // Opens the actual-price dialog prefilled with the row's current price. The answer
                // comes back in entryCallBack under the tag "实收价格".
                choosePosition = position;
                new CustomDialog(ConfirmOrderActivity.this, "实收价格")
                        .setTitle("实收价格")
                        .setEd_input_dialog_show(true)
                        .setEd_input_text(confirmOrderAdapter.getList().get(position).getActul_price())
                        .setTv_cancel_dialog_text("取消")
                        .setCancelColor(R.color.dialog_light_green)
                        .setTv_entry_dialog_text("确定")
                        .setEntryColor(R.color.dialog_light_green)
                        .setCallBack(ConfirmOrderActivity.this)
                        .showDialog();
            }

            @Override
            public void addOrder(int position) {
                choosePosition = position;
                int number = Integer.parseInt(productsMsgList.get(position).getNumber());
                int after = number + 1;
                double primePrice = Double.parseDouble(productsMsgList.get(position).getOut_price());
                double disCount = Double.parseDouble(productsMsgList.get(position).getDis_count());
                String enable_price = productsMsgList.get(position).getEnable_plus();
                double price = 0;
                // Rows without enable_plus "1" always use the discount formula.
                if (!"1".equals(enable_price)) {
                    if (productsMsgList.get(position).isUsedOncrCard()) {
                        int onceCardNumber = Integer.parseInt(productsMsgList.get(position).getUsed_balance());
                        int balance = Integer.parseInt(productsMsgList.get(position).getOnceCardMsg_balance());
                        if (number >= balance) {
                            price = (after - onceCardNumber) * primePrice * disCount * 10 / 100;
                        } else {
                            price = (after - onceCardNumber - 1) * primePrice * disCount * 10 / 100;
                            productsMsgList.get(position).setUsed_balance(String.valueOf(onceCardNumber + 1));
                        }
                    } else {
                        price = after * primePrice * disCount * 10 / 100;
                    }

                } else {
                    // A non-zero member price scales the current actual price per unit, so actual
                    // 30 for 2 units becomes 30 / 2 × 3 = 45. plus_price reads "0.0" rather than
                    // "0" only after onActivityResult has rewritten it through String.valueOf.
                    String PlusPrice = productsMsgList.get(position).getPlus_price();
                    if (!PlusPrice.equals("0.0")) {
                        double actuPrice = Double.parseDouble(productsMsgList.get(position).getActul_price());
                        price = actuPrice / number * after;
                    }else {
                        if (productsMsgList.get(position).isUsedOncrCard()) {
                            int onceCardNumber = Integer.parseInt(productsMsgList.get(position).getUsed_balance());
                            int balance = Integer.parseInt(productsMsgList.get(position).getOnceCardMsg_balance());
                            if (number >= balance) {
                                price = (after - onceCardNumber) * primePrice * disCount * 10 / 100;
                            } else {
                                price = (after - onceCardNumber - 1) * primePrice * disCount * 10 / 100;
                                productsMsgList.get(position).setUsed_balance(String.valueOf(onceCardNumber + 1));
                            }
                        } else {
                            price = after * primePrice * disCount * 10 / 100;
                        }
                    }
                }
                // The price and count are written first, and the adapter's totals are read only
                // after the row is updated.
                productsMsgList.get(position).setActul_price(NumberUtils.saveTwo(price));
                productsMsgList.get(position).setNumber(String.valueOf(after));
                confirmOrderAdapter.notifyDataSetChanged();
                tv_confirmOrder_totalActual.setText(NumberUtils.saveTwo(confirmOrderAdapter.getTotalActual()));
                tv_confirmOrder_totalPrice.setText(NumberUtils.saveTwo(confirmOrderAdapter.getTotal()));
            }

            @Override
            public void reduceOrder(int position) {
                // Removes one unit. With a once card, one card unit is released only while more
                // than one is used. For example, number 3 with used 2 becomes used 1 and charges
                // (2 − 2 + 1) = 1 unit. With used 1 or 0 the card count stays and (after − used)
                // units are charged.
                choosePosition = position;
                int number = Integer.parseInt(productsMsgList.get(position).getNumber());
                int after = number - 1;
                double primePrice = Double.parseDouble(productsMsgList.get(position).getOut_price());
                double disCount = Double.parseDouble(productsMsgList.get(position).getDis_count());
                String enable_price = productsMsgList.get(position).getEnable_plus();
                double price = 0;
                if (!"1".equals(enable_price)) {
                    if (productsMsgList.get(position).isUsedOncrCard()) {
                        int onceCardNumber = Integer.parseInt(productsMsgList.get(position).getUsed_balance());
                        if (onceCardNumber - 1 <= 0) {
                            price = (after - onceCardNumber) * primePrice * disCount * 10 / 100;
                        } else {
                            price = (after - onceCardNumber + 1) * primePrice * disCount * 10 / 100;
                            productsMsgList.get(position).setUsed_balance(String.valueOf(onceCardNumber - 1));
                        }
                    } else {
                        price = after * primePrice * disCount * 10 / 100;
                    }

                } else {
                    // Same member-price scaling as in addOrder, downward: actual 45 for 3 units
                    // becomes 30 for 2.
                    if (!productsMsgList.get(position).getPlus_price().equals("0.0")) {
                        double actuPrice = Double.parseDouble(productsMsgList.get(position).getActul_price());
                        price = actuPrice / number * after;
                    }else {
                        if (productsMsgList.get(position).isUsedOncrCard()) {
                            int onceCardNumber = Integer.parseInt(productsMsgList.get(position).getUsed_balance());
                            if (onceCardNumber - 1 <= 0) {
                                price = (after - onceCardNumber) * primePrice * disCount * 10 / 100;
                            } else {
                                price = (after - onceCardNumber + 1) * primePrice * disCount * 10 / 100;
                                productsMsgList.get(position).setUsed_balance(String.valueOf(onceCardNumber - 1));
                            }
                        } else {
                            price = after * primePrice * disCount * 10 / 100;
                        }
                    }

                }
                productsMsgList.get(position).setActul_price(NumberUtils.saveTwo(price));
                productsMsgList.get(position).setNumber(String.valueOf(after));
                confirmOrderAdapter.notifyDataSetChanged();
                tv_confirmOrder_totalActual.setText(NumberUtils.saveTwo(confirmOrderAdapter.getTotalActual()));
                tv_confirmOrder_totalPrice.setText(NumberUtils.saveTwo(confirmOrderAdapter.getTotal()));
            }

            @Override
            public void addOnceCard(int position) {
                // Moves one more unit onto the once card, capped at the smaller of the row count
                // and the card balance. For example, number 3, balance 5 and used 1 become used 2
                // and charge (3 − 1 − 1) = 1 unit at the row discount. Only the totalActual label
                // is refreshed.
                int onceNumber = Integer.parseInt(productsMsgList.get(position).getUsed_balance());
                int number = Integer.parseInt(productsMsgList.get(position).getNumber());
                int balance = Integer.parseInt(productsMsgList.get(position).getOnceCardMsg_balance());
                // Above the card balance the cap is the balance; otherwise it is the row count.
                if (number > balance) {
                    if (onceNumber < balance) {
                        double primePrice = Double.parseDouble(productsMsgList.get(position).getOut_price());
                        double disCount = Double.parseDouble(productsMsgList.get(position).getDis_count());
                        double price = (number - onceNumber - 1) * primePrice * disCount * 10 / 100;
                        productsMsgList.get(position).setActul_price(NumberUtils.saveTwo(price));
                        productsMsgList.get(position).setUsed_balance(String.valueOf(onceNumber + 1));
                        confirmOrderAdapter.notifyDataSetChanged();
                        tv_confirmOrder_totalActual.setText(NumberUtils.saveTwo(confirmOrderAdapter.getTotalActual()));
                    }
                } else {
                    if (onceNumber < number) {
                        double primePrice = Double.parseDouble(productsMsgList.get(position).getOut_price());
                        double disCount = Double.parseDouble(productsMsgList.get(position).getDis_count());
                        double price = (number - onceNumber - 1) * primePrice * disCount * 10 / 100;
                        productsMsgList.get(position).setActul_price(NumberUtils.saveTwo(price));
                        productsMsgList.get(position).setUsed_balance(String.valueOf(onceNumber + 1));
                        confirmOrderAdapter.notifyDataSetChanged();
                        tv_confirmOrder_totalActual.setText(NumberUtils.saveTwo(confirmOrderAdapter.getTotalActual()));
                    }
                }
            }

            @Override
            public void reduceOnceCard(int position) {
                // Releases one card unit back to paid units while any are used. For example,
                // number 3 with used 2 becomes used 1 and charges (3 − 2 + 1) = 2 units.
                int onceNumber = Integer.parseInt(productsMsgList.get(position).getUsed_balance());
                int number = Integer.parseInt(productsMsgList.get(position).getNumber());
                double primePrice = Double.parseDouble(productsMsgList.get(position).getOut_price());
                double disCount = Double.parseDouble(productsMsgList.get(position).getDis_count());
                if (onceNumber > 0) {
                    double price = (number - onceNumber + 1) * primePrice * disCount * 10 / 100;
                    productsMsgList.get(position).setActul_price(NumberUtils.saveTwo(price));
                    productsMsgList.get(position).setUsed_balance(String.valueOf(onceNumber - 1));
                    confirmOrderAdapter.notifyDataSetChanged();
                    tv_confirmOrder_totalActual.setText(NumberUtils.saveTwo(confirmOrderAdapter.getTotalActual()));
                }
            }

            @Override
            public void delOrder(int position) {
                // Removes the row by list index and refreshes both totals from the adapter.
                productsMsgList.remove(position);
                confirmOrderAdapter.notifyDataSetChanged();
                tv_confirmOrder_totalActual.setText(NumberUtils.saveTwo(confirmOrderAdapter.getTotalActual()));
                tv_confirmOrder_totalPrice.setText(NumberUtils.saveTwo(confirmOrderAdapter.getTotal()));
            }
        });
    }


    /**
     * Routes every clickable view to onClick and adds three watchers. The first keeps the actual
     * field in line with the footer discount when the total changes. The second filters discount
     * input and recomputes the actual field. The third mirrors totalActual into the bottom total.
     */
    private void initEvent() {
        ll_selectSaleMan.setOnClickListener(this);
        ll_comfirmorder_back.setOnClickListener(this);
        rl_confirmOrder_time.setOnClickListener(this);
        tv_comfirmorder_choosevip.setOnClickListener(this);
        rl_comfirmorder_content.setOnClickListener(this);
        rl_confirmOrder_sale.setOnClickListener(this);
        tv_comfirmorder_submit.setOnClickListener(this);
        ll_confirmOrder_vip.setOnClickListener(this);
        ll_confirmOrder_sanKe.setOnClickListener(this);
        tv_confirmOrder_mark.setOnClickListener(this);

        iv_confirmOrder_vipAlipay.setOnClickListener(this);
        iv_confirmOrder_vipWeixin.setOnClickListener(this);
        iv_confirmOrder_vipCash.setOnClickListener(this);
        iv_confirmOrder_vipSwipe.setOnClickListener(this);
        iv_confirmOrder_vipBalance.setOnClickListener(this);
        // When the original total changes, the actual field is recomputed from it and the footer
        // discount, so total 100 at discount 8 gives 80. An empty discount copies the total.
        // Unlike the discount watcher, this result is not rounded.
        tv_confirmOrder_totalPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (ed_confirmOrder_discount.getText().toString().equals("")) {
                    ed_confirmOrder_actual.setText(tv_confirmOrder_totalPrice.getText().toString().trim());
                } else {
                    double dis = Double.parseDouble(ed_confirmOrder_discount.getText().toString().trim());
                    double totalPrice = Double.parseDouble(tv_confirmOrder_totalPrice.getText().toString().trim());
                    double actualPrice = totalPrice * (dis / 10);
                    ed_confirmOrder_actual.setText(String.valueOf(actualPrice));
                }
            }
        });
        ed_confirmOrder_discount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Records whether the text held a dot before this edit, which onTextChanged needs
                // in order to reject a second dot.
                if (s.toString().contains(".")) {
                    count_decimal_points = 1;
                } else {
                    count_decimal_points = 0;
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                str_buf = new StringBuffer(s.toString().trim());
                // A lone dot typed into an empty field is cleared, and setText re-enters this
                // watcher with the empty text.
                if (before == 0 && s.length() == 1 && s.charAt(start) == '.') {
                    ed_confirmOrder_discount.setText("");
                } else {
                    // 只允许一个小数点，小数点后最多两位
                    if (before == 0 && count_decimal_points == 1) {
                        // An inserted dot, or a digit more than two places past the existing dot,
                        // is removed. In "8.25", a digit typed at index 4 is 4 − 1 = 3 places past
                        // the dot and gets deleted.
                        if (s.charAt(start) == '.' || start - str_buf.indexOf(".") > 2) {
                            str_buf.deleteCharAt(start);
                            ed_confirmOrder_discount.setText(str_buf);
                            return;
                        }
                    }
                    // Cursor target for afterTextChanged: the end of the accepted text.
                    selection_start = str_buf.length();
                }
            }

            // Per-watcher state shared by the three callbacks of this one field.
            private StringBuffer str_buf;
            private int count_decimal_points = 0;
            private int selection_start;


            @Override
            public void afterTextChanged(Editable s) {
                // Empty text or a lone dot copies the total into the actual field. A value above
                // 10 clears the field, which re-enters this method with empty text. Otherwise
                // actual = total × dis / 10, rounded half up to two places, so 99.99 at 8.5 gives
                // 84.9915, shown as 84.99.
                ed_confirmOrder_discount.setSelection(selection_start);
                String disStr = String.valueOf(s);
                if (disStr == null || disStr.equals("") || disStr.equals(".")) {
                    ed_confirmOrder_actual.setText(tv_confirmOrder_totalPrice.getText().toString().trim());
                } else {
                    if (StringUtils.isStringIsDouble(disStr)) {
                        double dis = Double.parseDouble(String.valueOf(s));
                        if (dis > 10) {
                            ed_confirmOrder_discount.setText("");
                        } else {
                            double actualPrice = Double.parseDouble(tv_confirmOrder_totalPrice.getText().toString().trim());
                            actualPrice = actualPrice * (dis / 10);
                            BigDecimal bigDecimal = new BigDecimal(actualPrice);
                            double f1 = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                            ed_confirmOrder_actual.setText(String.valueOf(f1));
                        }
                    }
                }
            }
        });

        // Mirrors totalActual into the bottom total, which submit and checkBalanceAndCreateOrder
        // read, so it must follow every change to totalActual. Unparseable text is ignored and
        // leaves the old bottom total.
        tv_confirmOrder_totalActual.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (StringUtils.isStringIsDouble(s.toString())) {
                    tv_comfirmorder_total.setText(NumberUtils.saveTwo(Double.parseDouble(s.toString())));
                }
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_selectSaleMan:
                showSelectDialog();
                break;
            case R.id.ll_comfirmorder_back:
                finish();
                break;
            case R.id.tv_comfirmorder_submit:
                // Demo mode with either of the two listed shop ids blocks submission before any
                // other check.
                if (CustomApp.isDemo && (CustomApp.shopId.equals("64") || CustomApp.shopId.equals("53"))) {
                    ToasUtils.toastShort(ConfirmOrderActivity.this, "该店铺仅供查看数据！！");
                    return;
                }
                // Checks run in this order: at least one salesperson, every row's id and share as
                // integers, shares summing to 100, then a customer choice.
                if (mSelectedMsgList.size() <= 0) {
                    ToasUtils.toastShort(ConfirmOrderActivity.this, "请选择销售人员！！");
                    return;
                }
                //取出自动添加的每个销售人员，判断当前每个销售人员列表中的提成的总和是否为100
                ListView list = (ListView) findViewById(R.id.lv_saleMan);
                saleMansBeanList.clear();
                for (int i = 0; i < list.getChildCount(); i++) {
                    LinearLayout layout = (LinearLayout) list.getChildAt(i);
                    TextView tvUserId = (TextView) layout.findViewById(R.id.tv_userId);
                    EditText etPerformance = (EditText) layout.findViewById(R.id.et_performance);
                    SaleMansBean saleMansBean = new SaleMansBean();
                    try {
                        saleMansBean.setUserId(Integer.parseInt(tvUserId.getText().toString()));
                        saleMansBean.setPerformance(Integer.parseInt(etPerformance.getText().toString()));
                    } catch (NumberFormatException e) {
                        ToasUtils.toastShort(ConfirmOrderActivity.this, "各销售人员提成总和应为100！！");
                        return;
                    }
                    saleMansBeanList.add(saleMansBean);
                }
                int performance = 0;
                for (SaleMansBean saleMansBean : saleMansBeanList) {
                    performance += saleMansBean.getPerformance();
                }
                if (performance != 100) {
                    ToasUtils.toastShort(ConfirmOrderActivity.this, "各销售人员提成总和应为100！！");
                } else {
                    // With a header at position 0, getLastVisiblePosition puts the footer at count
                    // + 1, so setAdapterData runs whenever the footer is not on screen.
                    int last = lv_confirmOrder.getLastVisiblePosition();
                    int all = confirmOrderAdapter.getCount();
                    if (last < all + 1) {
                        setAdapterData();
                    }
                    // A null memberId means no customer was picked. A walk-in or any non-balance
                    // payment goes straight to createOrder. A balance payment with a zero total
                    // does too; otherwise the balance is fetched and checked first.
                    if (memberId == null) {
                        ToasUtils.toastShort(this, "请选择客户类型！");
                    } else {
                        if (memberId.equals("散客")) {
                            ArrayList<ProductsMsg> productsMsgs = confirmOrderAdapter.getList();
                            try {
                                createOrder(productsMsgs);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            if (payWay.equals("5")) {
                                double p = Double.parseDouble(tv_comfirmorder_total.getText().toString());
                                if (p == 0) {
                                    ArrayList<ProductsMsg> productsMsgs = confirmOrderAdapter.getList();
                                    try {
                                        createOrder(productsMsgs);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    getBalanceByMemberID();
                                }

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
                }
                break;
            case R.id.rl_confirmOrder_sale:
                // The picker is filled only when getStaff succeeds, and until then it has no
                // options.
                pvOptions.show();
                break;
            case R.id.tv_confirmOrder_mark:
                // Reopens the note dialog with the current note. The text returns through
                // entryCallBack under the tag "备注".
                String input_mark = "";
                if (mark != null && !mark.equals("")) {
                    input_mark = mark;
                }
                new CustomDialog(ConfirmOrderActivity.this, "备注")
                        .setTitle("输入备注(50字以内)")
                        .setEd_input_dialog_show(true)
                        .setEd_input_text(input_mark)
                        .setTv_cancel_dialog_text("取消")
                        .setCancelColor(R.color.dialog_light_green)
                        .setTv_entry_dialog_text("确定")
                        .setEntryColor(R.color.dialog_light_green)
                        .setCallBack(ConfirmOrderActivity.this)
                        .showDialog();
                break;
            case R.id.rl_comfirmorder_content:
            case R.id.ll_confirmOrder_vip:
                // Opens member selection with request code 2, which onActivityResult handles. The
                // "activity" extra tells that screen which screen asked.
                Intent intent = new Intent(ConfirmOrderActivity.this, ChoosVipActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("activity", "ConfirmOrderActivity");
                intent.putExtras(bundle);
                startActivityForResult(intent, 2);
                break;
            case R.id.ll_confirmOrder_sanKe:
                // Marks a walk-in. After this the member-balance option refuses selection, and
                // createOrder sends no member id.
                memberId = "散客";
                iv_comfirmOrder_sanKeHeader.setImageDrawable(getResources().getDrawable(R.drawable.sanke_on));
                tv_comfirmOrder_sanKe.setTextColor(getResources().getColor(R.color.Orange));
                ll_confirmOrder_sanKe.setBackground(getResources().getDrawable(R.drawable.textboder_comfirm_on));
                break;
            case R.id.iv_confirmOrder_vipCash:
                // Each payment case sets the code and label together, selects its own icon and
                // greys the other four.
                payWay = "3";
                pay_way = "现金支付";
                iv_confirmOrder_vipCash.setSelected(true);
                tv_confirmOrder_vipCash.setTextColor(this.getResources().getColor(R.color.blackText));
                iv_confirmOrder_vipAlipay.setSelected(false);
                iv_confirmOrder_vipWeixin.setSelected(false);
                iv_confirmOrder_vipSwipe.setSelected(false);
                tv_confirmOrder_vipAlipay.setTextColor(this.getResources().getColor(R.color.dark_gray));
                tv_confirmOrder_vipWeixin.setTextColor(this.getResources().getColor(R.color.dark_gray));
                tv_confirmOrder_vipSwipe.setTextColor(this.getResources().getColor(R.color.dark_gray));
                iv_confirmOrder_vipBalance.setSelected(false);
                tv_confirmOrder_vipBalance.setTextColor(this.getResources().getColor(R.color.dark_gray));
                break;
            case R.id.iv_confirmOrder_vipWeixin:
                payWay = "2";
                pay_way = "微信钱包";
                iv_confirmOrder_vipWeixin.setSelected(true);
                tv_confirmOrder_vipWeixin.setTextColor(this.getResources().getColor(R.color.blackText));
                iv_confirmOrder_vipAlipay.setSelected(false);
                iv_confirmOrder_vipCash.setSelected(false);
                iv_confirmOrder_vipSwipe.setSelected(false);
                tv_confirmOrder_vipAlipay.setTextColor(this.getResources().getColor(R.color.dark_gray));
                tv_confirmOrder_vipCash.setTextColor(this.getResources().getColor(R.color.dark_gray));
                tv_confirmOrder_vipSwipe.setTextColor(this.getResources().getColor(R.color.dark_gray));
                iv_confirmOrder_vipBalance.setSelected(false);
                tv_confirmOrder_vipBalance.setTextColor(this.getResources().getColor(R.color.dark_gray));
                break;
            case R.id.iv_confirmOrder_vipAlipay:
                payWay = "1";
                pay_way = "支付宝";
                iv_confirmOrder_vipAlipay.setSelected(true);
                tv_confirmOrder_vipAlipay.setTextColor(this.getResources().getColor(R.color.blackText));
                iv_confirmOrder_vipWeixin.setSelected(false);
                iv_confirmOrder_vipCash.setSelected(false);
                iv_confirmOrder_vipSwipe.setSelected(false);
                tv_confirmOrder_vipWeixin.setTextColor(this.getResources().getColor(R.color.dark_gray));
                tv_confirmOrder_vipCash.setTextColor(this.getResources().getColor(R.color.dark_gray));
                tv_confirmOrder_vipSwipe.setTextColor(this.getResources().getColor(R.color.dark_gray));
                iv_confirmOrder_vipBalance.setSelected(false);
                tv_confirmOrder_vipBalance.setTextColor(this.getResources().getColor(R.color.dark_gray));
                break;
            case R.id.iv_confirmOrder_vipSwipe:
                payWay = "4";
                pay_way = "刷卡支付";
                iv_confirmOrder_vipSwipe.setSelected(true);
                tv_confirmOrder_vipSwipe.setTextColor(this.getResources().getColor(R.color.blackText));
                iv_confirmOrder_vipAlipay.setSelected(false);
                iv_confirmOrder_vipWeixin.setSelected(false);
                iv_confirmOrder_vipCash.setSelected(false);
                tv_confirmOrder_vipAlipay.setTextColor(this.getResources().getColor(R.color.dark_gray));
                tv_confirmOrder_vipWeixin.setTextColor(this.getResources().getColor(R.color.dark_gray));
                tv_confirmOrder_vipCash.setTextColor(this.getResources().getColor(R.color.dark_gray));
                iv_confirmOrder_vipBalance.setSelected(false);
                tv_confirmOrder_vipBalance.setTextColor(this.getResources().getColor(R.color.dark_gray));
                break;
            case R.id.iv_confirmOrder_vipBalance:
                // Balance payment needs a chosen member, not null and not the walk-in marker;
                // otherwise the current choice stays.
                if (memberId == null) {
                    ToasUtils.toastShort(ConfirmOrderActivity.this, "请选择会员类型！");
                } else {
                    if (memberId.equals("散客")) {
                        ToasUtils.toastShort(ConfirmOrderActivity.this, "非会员不能选择！");
                    } else {
                        payWay = "5";
                        pay_way = "会员余额";
                        iv_confirmOrder_vipBalance.setSelected(true);
                        tv_confirmOrder_vipBalance.setTextColor(this.getResources().getColor(R.color.blackText));
                        iv_confirmOrder_vipSwipe.setSelected(false);
                        iv_confirmOrder_vipAlipay.setSelected(false);
                        iv_confirmOrder_vipWeixin.setSelected(false);
                        iv_confirmOrder_vipCash.setSelected(false);
                        tv_confirmOrder_vipSwipe.setTextColor(this.getResources().getColor(R.color.dark_gray));
                        tv_confirmOrder_vipAlipay.setTextColor(this.getResources().getColor(R.color.dark_gray));
                        tv_confirmOrder_vipWeixin.setTextColor(this.getResources().getColor(R.color.dark_gray));
                        tv_confirmOrder_vipCash.setTextColor(this.getResources().getColor(R.color.dark_gray));
                    }
                }
                break;
            case R.id.rl_confirmOrder_time:
                timePickerView.show();
                break;
            default:
                break;
        }
    }

    /**
     * 显示选择销售人员的自定义的对话框
     */
    public void showSelectDialog() {
        // Builds a fresh dialog on each call over the full staff list. mSelectedMsgList is edited
        // live as rows are tapped. Confirm copies it into mOldSelectedMsgList, and cancel, by
        // button or back key, restores it from there, so unconfirmed changes are dropped.
        AlertDialog.Builder builder = new AlertDialog.Builder(ConfirmOrderActivity.this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_select_sale_man, null);
        builder.setView(dialogView);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mSelectedMsgList.clear();
                mSelectedMsgList.addAll(mOldSelectedMsgList);
                mListViewSelectSaleManAdapter.notifyDataSetChanged();
                // The empty-state prompt is shown only when no salesperson remains selected.
                if (mSelectedMsgList.size()>0){
                    ll_selectSaleMan.setVisibility(View.GONE);
                }else{
                    ll_selectSaleMan.setVisibility(View.VISIBLE);
                }
            }
        });

        //将所有的销售人员列表添加到listview中
        mDialogListView = (ListView) dialogView.findViewById(R.id.lv_selectSaleMan);
        mDialogSelectSaleManAdapter = new DialogSelectSaleManAdapter(clerkMsgList,mSelectedMsgList);
        mDialogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //如果当前mSelectedMsgList(选中人的信息集合)中已经存在了当前点击的这个条目，那么就把这条移除，反之就添加
                ImageView iv = (ImageView) view.findViewById(R.id.iv_choose);
                // The row icon's selected state decides between adding and removing. Removal
                // matches by phone, or by object identity for staff without a phone, and drops
                // every matching entry. Adding appends the staff object itself.
                if (iv.isSelected()) {
                    iv.setSelected(false);
                    Iterator<ClerkMsg> iterator = mSelectedMsgList.iterator();
                    while (iterator.hasNext()) {
                        ClerkMsg next = iterator.next();
                        String phone = clerkMsgList.get(position).getPhone();
                        if (phone == null ? next == clerkMsgList.get(position) : phone.equals(next.getPhone())) {
                            iterator.remove();
                        }
                    }
                } else {
                    iv.setSelected(true);
                    mSelectedMsgList.add(clerkMsgList.get(position));
                }
            }
        });
        mDialogListView.setAdapter(mDialogSelectSaleManAdapter);

        TextView tvCancle = (TextView) dialogView.findViewById(R.id.tv_cancle);
        TextView tvConfirm = (TextView) dialogView.findViewById(R.id.tv_confirm);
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
                //将当前选择的销售人员添加到列表上
                mOldSelectedMsgList.clear();
                mOldSelectedMsgList.addAll(mSelectedMsgList);
                mCustomDialog.dismiss();
                //设置数据，然后刷新列表
                mListViewSelectSaleManAdapter.notifyDataSetChanged();
                if (mSelectedMsgList.size()>0){
                    ll_selectSaleMan.setVisibility(View.GONE);
                }else{
                    ll_selectSaleMan.setVisibility(View.VISIBLE);
                }
            }
        });
        // mCustomDialog is assigned before show, so the two button listeners above can reach it
        // when tapped.
        mCustomDialog = builder.create();
        mCustomDialog.show();
    }

    //点击生成订单的时候，将adapter中的实体类中的折扣，实收全部重新设置

    private void setAdapterData() {
        // Fills missing values before submit. A null discount becomes "10", and a null actual
        // price becomes number × price × discount / 10, so 3 × 20 at 10 gives 60. Rows with
        // enable_plus "1" get a price only when plus_price is "0.0", and other enable_plus values
        // besides "0" are left alone. Existing prices are never overwritten.
        ArrayList<ProductsMsg> productsMsgs = confirmOrderAdapter.getList();
        if (productsMsgs == null || productsMsgs.size() == 0) {
            return;
        }
        for (int i = 0; i < productsMsgs.size(); i++) {
            String dis_count = productsMsgs.get(i).getDis_count();
            double price = Double.parseDouble(productsMsgs.get(i).getOut_price());
            double number = Double.parseDouble(productsMsgs.get(i).getNumber());
            if (dis_count == null) {
                // The default is written back to the row so that createOrder and the print data
                // see it.
                dis_count = "10";
                productsMsgs.get(i).setDis_count("10");
            }
            String enable_price = productsMsgs.get(i).getEnable_plus();
            if (enable_price != null) {
                switch (enable_price) {
                    case "1":
                        String plus_price = productsMsgs.get(i).getPlus_price();
                        if (plus_price.equals("0.0")) {
                            String discount = productsMsgs.get(i).getDis_count();
                            double dis_Count = Double.parseDouble(discount);
                            String actual_Price = productsMsgs.get(i).getActul_price();
                            if (actual_Price == null) {
                                actual_Price = NumberUtils.saveTwo(price * number / 100 * dis_Count * 10);
                                productsMsgs.get(i).setActul_price(actual_Price);
                            }
                        }
                        break;
                    case "0":
                        double disCount = Double.parseDouble(dis_count);
                        String actual_price = productsMsgs.get(i).getActul_price();
                        if (actual_price == null) {
                            actual_price = NumberUtils.saveTwo(price * number / 100 * disCount * 10);
                            productsMsgs.get(i).setActul_price(actual_price);
                        }
                        break;
                }
            } else {
                double disCount = Double.parseDouble(dis_count);
                String actual_price = productsMsgs.get(i).getActul_price();
                if (actual_price == null) {
                    actual_price = NumberUtils.saveTwo(price * number / 100 * disCount * 10);
                    productsMsgs.get(i).setActul_price(actual_price);
                }
            }
        }
    }

    public static String getTime(String dateFormat, Date date) {//可根据需要自行截取数据显示
        // Builds a new SimpleDateFormat on each call, in the default locale. It formats both the
        // time label and chooseTime.
        SimpleDateFormat format = new SimpleDateFormat(dateFormat);
        return format.format(date);
    }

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

    private void getStaff() {
        // Loads the shop's staff into clerkMsgList and, on code 0, sets up the salesperson picker.
        // Type "1" staff get the manager label, and others get truename or "--". phone is read
        // only when type is present, so staff without a type get no phone and are matched by
        // identity in the dialog.
        ShopHttp.getStaff(CustomApp.shopId, new ReListener(ConfirmOrderActivity.this) {
            @Override
            public void result(int code, Object result) {
                if (code == 0) {
                    JSONArray clerkArray = (JSONArray) result;
                    for (int i = 0; i < clerkArray.length(); i++) {
                        JSONObject clerkObj = JsUtils.getJsobjectByPosition(clerkArray, i);
                        ClerkMsg clerkMsg = new ClerkMsg();
                        String type = JsUtils.getValueByName("type", clerkObj);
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
                    // The picker starts at the first staff member, and its option index maps
                    // directly into clerkMsgList.
                    pvOptions.setPicker(clerkMsgList);
                    pvOptions.setSelectOptions(0);
                    pvOptions.setCyclic(false);
                    //销售列表回调
                    pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int option2, int options3) {
                            tv_confirmOrder_sale.setText(clerkMsgList.get(options1).getPickerViewText());
                            optUserId = clerkMsgList.get(options1).getUser_id();
                        }
                    });
                }
                super.result(code, result);
            }
        });

    }

    /**
     * 根据会员id获取余额
     */
    private void getBalanceByMemberID() {
        // Called only from submit for a balance payment with a non-zero total, so the check uses a
        // fresh balance rather than the one returned by member selection.
        MemberHttp.getMemberByID(CustomApp.shopId, memberId, new ReListener(ConfirmOrderActivity.this) {
            @Override
            public void result(int code, Object result) {
                super.result(code, result);
                // On success, updates the stored balance and its label, then checks it against the total.
                if (code == 0) {
                    JSONObject memberObj = (JSONObject) result;
                    balance = JsUtils.getValueByName("balance", memberObj);
                    tv_confirmOrder_balance.setText("余额：\u00a5 " + balance);
                    checkBalanceAndCreateOrder();
                }
            }
        });
    }

    private void checkBalanceAndCreateOrder() {
        // Compares the balance with the bottom total, and an exact match still passes. Balance 50
        // against 80 leaves −30 and opens a reminder tagged "余额不足", whose confirm button goes to
        // BalanceActivity through entryCallBack.
        double p = Double.parseDouble(tv_comfirmorder_total.getText().toString());
        double less = Double.parseDouble(balance) - p;
        if (less < 0) {
            new RemindDialog(ConfirmOrderActivity.this, "余额不足")
                    .setTitle("温馨提示")
                    .setMid("当前会员的余额为" + balance + ",是否立即进行充值？")
                    .setCallBack(ConfirmOrderActivity.this)
                    .setCancelColor(R.color.white_background)
                    .setEntryColor(R.color.white_background)
                    .setTv_cancel_dialog_text("取消")
                    .setTv_entry_dialog_text("立即充值")
                    .showDialog();
        } else {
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
        // No reminder cancel needs any action.
        switch (tag) {
            case "散客":
                break;
            case "余额不足":
                break;
            default:
                break;
        }
    }

    @Override
    public void entryCallBack(String tag) {
        // "散客" submits the current rows. "余额不足" opens BalanceActivity for the selected member.
        switch (tag) {
            case "散客":
                ArrayList<ProductsMsg> productsMsg = confirmOrderAdapter.getList();

                try {
                    createOrder(productsMsg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "余额不足":
                ActivityJump.toActivityWith(ConfirmOrderActivity.this, BalanceActivity.class, memberId);
                break;
            default:
                break;
        }
    }

    private void createOrder(ArrayList<ProductsMsg> productsMsgs) throws JSONException {
        // Builds a fresh CustomApp.printMsg and the order JSON, then posts it. memberId must not
        // be null here, and every caller checks that first.
        CustomApp.printMsg = new PrintMsg();
        JSONObject orderObj = new JSONObject();
        orderObj.put("shopId", CustomApp.shopId);
        // The walk-in marker is replaced by null in the field itself, so another submit on this
        // screen first asks for a customer again.
        if (memberId.equals("散客")) {
            memberId = null;
            orderObj.put("memberId", memberId);
        } else {
            orderObj.put("memberId", memberId);
        }
        // With any service row, the single-salesperson id is sent empty; the marketing array is
        // sent in both cases.
        if (mIsHaveServer) {
            orderObj.put("optUserId", "");
        } else {
            orderObj.put("optUserId", optUserId);
        }
        orderObj.put("payWay", payWay);
        String orderTime = chooseTime;
        // If parsing fails, the display string is sent unchanged, and the print time below is
        // converted from whatever orderTime holds.
        try {
            orderTime = DataUtils.dateToStamp("yyyy年MM月dd日 HH:mm:ss", orderTime);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        orderObj.put("orderTime", orderTime);
        orderObj.put("mark", mark);
        JSONArray productArray = new JSONArray();
        ArrayList<OnceCardMsg> onceCardMsgs = new ArrayList<>();
        for (int i = 0; i < productsMsgs.size(); i++) {
            ProductsMsg productsMsg = productsMsgs.get(i);
            JSONObject productObj = new JSONObject();
            productObj.put("productId", productsMsg.getProduct_id());
            productObj.put("number", productsMsg.getNumber());
            productObj.put("price", productsMsg.getActul_price());
            // A row counts as using a once card only when used_balance is set and is not "0". Each
            // such row also records an OnceCardMsg with its row index for the print data and sets
            // CustomApp.useOnceCard.
            if (productsMsg.getUsed_balance() != null && !productsMsg.getUsed_balance().equals("0")) {
                productObj.put("cardNumber", productsMsg.getUsed_balance());
                OnceCardMsg onceCardMsg = new OnceCardMsg(i);
                CustomApp.useOnceCard = true;
                onceCardMsg.setCard_name(productsMsg.getOnceCard_name());
                onceCardMsg.setBalance(productsMsg.getUsed_balance());
                onceCardMsgs.add(onceCardMsg);
            }
            productArray.put(i, productObj);
        }
        orderObj.put("products", productArray);

        //创建存放销售人员的个人信息和提成的JsonArray
        JSONArray saleManArray = new JSONArray();
        // saleMansBeanList was filled by the submit check just before. The salesperson's user id
        // goes under "memberId" and the share under "percentage".
        for (int i = 0; i < saleMansBeanList.size(); i++) {
            JSONObject saleManObj = new JSONObject();
            saleManObj.put("memberId", saleMansBeanList.get(i).getUserId());
            saleManObj.put("percentage", saleMansBeanList.get(i).getPerformance());
            saleManArray.put(i, saleManObj);
        }
        orderObj.put("marketing", saleManArray);

        // The print message is filled from the labels as they stand, before the request is sent.
        CustomApp.printMsg.setShopName(CustomApp.shopName);
        CustomApp.printMsg.setOrderTime(DataUtils.stampToDate("yyyy年MM月dd日 HH:mm:ss", orderTime));
        CustomApp.printMsg.setActualPrice(tv_confirmOrder_totalActual.getText().toString() + "元");
        CustomApp.printMsg.setTotalPrice(tv_confirmOrder_totalPrice.getText().toString() + "元");
        CustomApp.printMsg.setDiscuont(ed_confirmOrder_discount.getText().toString());
        ArrayList<ProductsMsg> productsMsgsL = confirmOrderAdapter.getList();
        CustomApp.printMsg.setProductsMsgs(productsMsgsL);
        CustomApp.printMsg.setTureName(tv_confirmOrder_sale.getText().toString());
        CustomApp.printMsg.setOnceCardMsgs(onceCardMsgs);
        CustomApp.printMsg.setMark(mark);
        CustomApp.printMsg.setPayWay(pay_way);
        // On success, the casher label and returned order id are stored in CustomApp for printing.
        // The activity then moves to CheckoutSuccessActivity and finishes.
        MemberHttp.createOrder(this, orderObj, new ReListener(ConfirmOrderActivity.this) {
            @Override
            public void result(int code, Object result) {
                super.result(code, result);
                if (code != 0) {
                    return;
                }
                CustomApp.casher = tv_confirmOrder_sale.getText().toString();
                CustomApp.printOrderId = ((String) result);
                ToasUtils.toastLong(ConfirmOrderActivity.this, "交易成功！");
                Intent intent = new Intent(ConfirmOrderActivity.this, CheckoutSuccessActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("price", tv_confirmOrder_totalActual.getText().toString());
                // memberId is null here for a walk-in, because createOrder cleared it before
                // sending.
                bundle.putString("memberId", memberId);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();

            }
        });
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles request code 2, the member selection. A null result intent changes nothing.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case 2:
                rl_comfirmorder_content.setVisibility(View.VISIBLE);
                tv_comfirmorder_choosevip.setVisibility(View.GONE);
                iv_comfirmorder_arrow.setVisibility(View.VISIBLE);
                ll_confirmOrder_sanKe.setVisibility(View.GONE);
                ll_confirmOrder_vip.setVisibility(View.GONE);
                // Sex "2" and "1" each pick an avatar, and any other value keeps the current one.
                if (data.getStringExtra("member_sex").equals("2")) {
                    iv_comfirmorder_heade.setImageDrawable(getResources().getDrawable(R.drawable.on_vip_girl));
                }
                if (data.getStringExtra("member_sex").equals("1")) {
                    iv_comfirmorder_heade.setImageDrawable(getResources().getDrawable(R.drawable.on_vip_boy));
                }
                tv_comfirmorder_name.setText(data.getStringExtra("member_name"));
                // The phone is masked unless CustomApp.customerPhone is set.
                if (!CustomApp.customerPhone) {
                    tv_comfirmorder_phoe.setText("1*** **** ****");
                } else {
                    tv_comfirmorder_phoe.setText(data.getStringExtra("member_phone"));
                }

                String level_name = data.getStringExtra("level_name");
                String enable_plus;
                // The card row and its discount text appear only when a level name came back.
                if (level_name == null) {
                    ll_confirmOrder_vipCard.setVisibility(View.GONE);
                } else {
                    ll_confirmOrder_vipCard.setVisibility(View.VISIBLE);
                    enable_plus = data.getStringExtra("enable_plus");
                    if (enable_plus != null) {
                        if (enable_plus.equals("1")) {
                            enable_plus = "会员价：有";
                        } else {
                            enable_plus = "会员价：无";
                        }
                    } else {
                        enable_plus = "";
                    }

                    tv_confirmOrder_vipCardName.setText("会员卡：" + data.getStringExtra("level_name"));
                    tv_confirmOrder_vipCardDis.setText("商品：" + data.getStringExtra("discount") + "折  服务：" + data.getStringExtra("discount_for_service") + "折  " + enable_plus);
                }
                // The member id and balance from the result replace any earlier choice, including
                // the walk-in marker.
                memberId = data.getStringExtra("member_id");
                balance = data.getStringExtra("balance");
                // haveOnceCard's callback applies card usage to the rows as they stand when it
                // runs, while the loop below resets every row to no card use with used_balance
                // "0".
                onceCardMsgList = new ArrayList<>();
                haveOnceCard();
                haveMember = true;
                tv_confirmOrder_balance.setText("余额：\u00a5 " + balance);
                String discount = data.getStringExtra("discount");
                String discount_server = data.getStringExtra("discount_for_service");
                enable_plus = data.getStringExtra("enable_plus");
                // Re-prices every row for the member. Service rows use discount_for_service and
                // others use discount, each "10" when missing. Without a member price the formula
                // is price × number × discount / 10, so 20 × 3 at 9 gives 54.
                for (int i = 0; i < productsMsgList.size(); i++) {
                    ProductsMsg productsMsg = productsMsgList.get(i);
                    double price = Double.parseDouble(productsMsg.getOut_price());
                    double number = Double.parseDouble(productsMsg.getNumber());
                    // plus_price must parse as a number. It is written back through
                    // String.valueOf, which is why other code compares it against "0.0".
                    double plus_price = Double.parseDouble(productsMsg.getPlus_price());
                    productsMsg.setPlus_price(String.valueOf(plus_price));
                    productsMsg.setEnable_plus(enable_plus);
                    productsMsg.setUsedOncrCard(false);
                    productsMsg.setUsed_balance("0");
                    if (productsMsg.getIs_server().equals("1")) {
                        if (discount_server == null) {
                            discount_server = "10";
                        }
                        double disCount_server = Double.parseDouble(discount_server);
                        productsMsg.setDis_count(discount_server);
                        // A member price applies when enable_plus is "1" and the
                        // item's plus_price is non-zero. It replaces the discount: plus_price *
                        // number. Example: plus 15, number 2 gives 30.
                        if ("1".equals(enable_plus)) {
                            if (plus_price != 0) {
                                productsMsg.setActul_price(NumberUtils.saveTwo(plus_price * number));
                            } else {
                                productsMsg.setActul_price(NumberUtils.saveTwo((price * number * disCount_server * 10) / 100));
                            }
                        } else {
                            productsMsg.setActul_price(NumberUtils.saveTwo((price * number * disCount_server * 10) / 100));
                        }

                    } else {
                        if (discount == null) {
                            discount = "10";
                        }
                        double disCount = Double.parseDouble(discount);
                        productsMsg.setDis_count(discount);
                        if ("1".equals(enable_plus)) {
                            if (plus_price != 0) {
                                double s = number * plus_price;
                                productsMsg.setActul_price(NumberUtils.saveTwo(plus_price * number));
                            } else {
                                productsMsg.setActul_price(NumberUtils.saveTwo((price * number * disCount * 10) / 100));
                            }
                        } else {
                            productsMsg.setActul_price(NumberUtils.saveTwo((price * number * disCount * 10) / 100));
                        }
                    }
                }
                // Only totalActual is refreshed here, and its watcher updates the bottom total.
                confirmOrderAdapter.notifyDataSetChanged();
                tv_confirmOrder_totalActual.setText(NumberUtils.saveTwo(confirmOrderAdapter.getTotalActual()));

                iv_comfirmOrder_sanKeHeader.setImageDrawable(getResources().getDrawable(R.drawable.sanke));
                tv_comfirmOrder_sanKe.setTextColor(getResources().getColor(R.color.dark_gray));
                ll_confirmOrder_sanKe.setBackground(getResources().getDrawable(R.drawable.textboder_comfirm));
                // A member selection switches payment to member balance, with the same icon states
                // as the balance case of onClick.
                payWay = "5";
                pay_way = "会员余额";
                iv_confirmOrder_vipBalance.setSelected(true);
                tv_confirmOrder_vipBalance.setTextColor(this.getResources().getColor(R.color.blackText));
                iv_confirmOrder_vipSwipe.setSelected(false);
                iv_confirmOrder_vipAlipay.setSelected(false);
                iv_confirmOrder_vipWeixin.setSelected(false);
                iv_confirmOrder_vipCash.setSelected(false);
                tv_confirmOrder_vipSwipe.setTextColor(this.getResources().getColor(R.color.dark_gray));
                tv_confirmOrder_vipAlipay.setTextColor(this.getResources().getColor(R.color.dark_gray));
                tv_confirmOrder_vipWeixin.setTextColor(this.getResources().getColor(R.color.dark_gray));
                tv_confirmOrder_vipCash.setTextColor(this.getResources().getColor(R.color.dark_gray));
                break;
        }
    }

    public void haveOnceCard() {
        // Queries the member's once cards. An empty result clears the card fields on every row.
        // Otherwise each card is matched by the product_id of its first product only. A matching
        // row uses min(number, balance) card units and pays for the rest, so number 3 with balance
        // 2 gives used 2 and 1 paid unit, which at price 20 and discount 10 costs 20. A later card
        // for the same product overwrites an earlier one.
        MemberHttp.getMemberOnceCards(CustomApp.shopId, memberId, new ReListener(ConfirmOrderActivity.this) {
            @Override
            public void result(int code, Object result) {
                if (code == 0) {
                    JSONArray onceCardArray = (JSONArray) result;
                    if (onceCardArray == null || onceCardArray.length() == 0) {
                        for (int i = 0; i < productsMsgList.size(); i++) {
                            productsMsgList.get(i).setUsed_balance(null);
                            productsMsgList.get(i).setFrist(false);
                            productsMsgList.get(i).setOnceCard_name(null);
                            productsMsgList.get(i).setUsedOncrCard(false);
                            productsMsgList.get(i).setUsed_balance(null);
                        }
                        confirmOrderAdapter.notifyDataSetChanged();
                        return;
                    }
                    for (int i = 0; i < onceCardArray.length(); i++) {
                        JSONObject onceCardObj = JsUtils.getJsobjectByPosition(onceCardArray, i);
                        String card_id = JsUtils.getValueByName("card_id", onceCardObj);
                        String card_name = JsUtils.getValueByName("card_name", onceCardObj);
                        String balance = JsUtils.getValueByName("balance", onceCardObj);
                        OnceCardMsg onceCardMsg = new OnceCardMsg(i);
                        onceCardMsg.setCard_name(card_name);
                        onceCardMsg.setCard_id(card_id);
                        onceCardMsg.setBalance(balance);
                        JSONArray productsArray = JsUtils.getjsonArrayByName("products", onceCardObj);
                        if (productsArray != null && productsArray.length() != 0) {
                            ProductsMsg productsMsg = new ProductsMsg();
                            JSONObject product = JsUtils.getJsobjectByPosition(productsArray, 0);
                            String product_id = JsUtils.getValueByName("product_id", product);
                            productsMsg.setProduct_id(product_id);
                            onceCardMsg.setProductsMsg(productsMsg);
                            for (int j = 0; j < productsMsgList.size(); j++) {
                                assert product_id != null;
                                if (product_id.equals(productsMsgList.get(j).getProduct_id())) {
                                    ProductsMsg productsMsg1 = productsMsgList.get(j);
                                    productsMsg1.setOnceCardMsg_balance(balance);
                                    productsMsg1.setOnceCard_name(card_name);
                                    productsMsg1.setUsedOncrCard(true);
                                    productsMsg1.setFrist(true);
                                    int b = Integer.parseInt(balance);
                                    int n = Integer.parseInt(productsMsg1.getNumber());
                                    int onceCardNumber;
                                    // Card units used are capped at the card balance.
                                    if (n > b) {
                                        onceCardNumber = b;
                                    } else {
                                        onceCardNumber = n;
                                    }
                                    productsMsg1.setUsed_balance(String.valueOf(onceCardNumber));
                                    double disCount = Double.parseDouble(productsMsg1.getDis_count());
                                    double price = Double.parseDouble(productsMsg1.getOut_price());
                                    double actual_price = (n - onceCardNumber) * price * disCount * 10 / 100;
                                    productsMsg1.setActul_price(NumberUtils.saveTwo(actual_price));
                                    productsMsgList.set(j, productsMsg1);
                                    tv_confirmOrder_totalActual.setText(NumberUtils.saveTwo(confirmOrderAdapter.getTotalActual()));
                                    confirmOrderAdapter.notifyDataSetChanged();
                                }
                            }

                        }
                        // Every card is kept in onceCardMsgList, whether or not it lists products.
                        onceCardMsgList.add(onceCardMsg);
                    }
                }
                super.result(code, result);
            }
        });
    }

    //获取从购物车传递过来的数据，进行解析存入adapter实体类

    private void setData() {
        // Copies selected fields of each cart entry into new rows. Discount, actual price,
        // used_balance and enable_plus are left unset here, and setAdapterData fills a missing
        // discount and price at submit.
        if (productsMsgList != null) {
            productsMsgList.clear();
        }
        for (int i = 0; i < CustomApp.shopCart.size(); i++) {
            ProductsMsg productsMsg = new ProductsMsg();
            productsMsg.setCategory_name(CustomApp.shopCart.get(i).getCategory_name());
            productsMsg.setImage_url(CustomApp.shopCart.get(i).getImage_url());
            productsMsg.setFrist(CustomApp.shopCart.get(i).isFrist());
            productsMsg.setUsedOncrCard(CustomApp.shopCart.get(i).isUsedOncrCard());
            productsMsg.setIs_server(CustomApp.shopCart.get(i).getIs_server());
            productsMsg.setIs_server(CustomApp.shopCart.get(i).getIs_server());
            productsMsg.setMore(CustomApp.shopCart.get(i).isMore());
            productsMsg.setName(CustomApp.shopCart.get(i).getName());
            productsMsg.setNumber(CustomApp.shopCart.get(i).getNumber());
            productsMsg.setOpenSwipe(CustomApp.shopCart.get(i).isOpenSwipe());
            productsMsg.setOut_price(CustomApp.shopCart.get(i).getOut_price());
            productsMsg.setPlus_price(CustomApp.shopCart.get(i).getPlus_price());
            productsMsg.setProduct_id(CustomApp.shopCart.get(i).getProduct_id());
            productsMsg.setSpecifications(CustomApp.shopCart.get(i).getSpecifications());
            productsMsg.setStocks(CustomApp.shopCart.get(i).getStocks());
            productsMsgList.add(productsMsg);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onResume() {
        super.onResume();
        // The page start here pairs with the page end in onPause under the same page name.
        MobclickAgent.onPageStart("确认订单界面");
        MobclickAgent.onResume(this);
    }


    @Override
    public void cancelCallBack(String tag, String input) {

    }

    @Override
    public void entryCallBack(String tag, String input) {
        // Applies CustomDialog input by tag, and empty input changes nothing.
        switch (tag) {
            case "折扣":
                if (!input.equals("")) {
                    if (StringUtils.isStringIsDouble(input)) {

                        double disCount = Double.parseDouble(input);
                        // Accepts 1 to 10, and card units are excluded from the price. For
                        // example, 3 units at 20 with 1 on the card and discount 8 give (3 − 1) ×
                        // 20 × 8 / 10 = 32.
                        if (disCount > 10 || disCount < 1) {
                            ToasUtils.toastShort(this, "折扣不正确！");
                            return;
                        }
                        ArrayList<ProductsMsg> productsMsgs = confirmOrderAdapter.getList();
                        double primePrice = Double.parseDouble(productsMsgs.get(choosePosition).getOut_price());
                        double number = Double.parseDouble(productsMsgs.get(choosePosition).getNumber());
                        double actual;
                        if (productsMsgList.get(choosePosition).isUsedOncrCard()) {
                            int onceNumber = Integer.parseInt(productsMsgList.get(choosePosition).getUsed_balance());
                            actual = (number - onceNumber) * primePrice * disCount * 10 / 100;
                        } else {
                            actual = primePrice * number / 100 * disCount * 10;
                        }
                        confirmOrderAdapter.getList().get(choosePosition).setActul_price(NumberUtils.saveTwo(actual));
                        confirmOrderAdapter.getList().get(choosePosition).setDis_count(input);
                        confirmOrderAdapter.notifyDataSetChanged();
                        tv_confirmOrder_totalActual.setText(NumberUtils.saveTwo(confirmOrderAdapter.getTotalActual()));
                    } else {
                        ToasUtils.toastShort(this, "请输入整数！");
                    }
                }
                break;
            case "实收价格":
                if (!input.equals("")) {
                    if (StringUtils.isStringIsDouble(input)) {
                        // Accepts 0 to 1,000,000 and derives the discount back from the price. For
                        // example, 45 against 3 × 20 = 60 gives 45 / 60 × 10 = 7.5. A zero price
                        // gives discount 0, and a zero total gives 10.
                        double actual_price = Double.parseDouble(input);
                        if (actual_price < 0 || actual_price > 1000000) {
                            ToasUtils.toastShort(this, "您输入的数字过大！");
                            return;
                        }
                        ArrayList<ProductsMsg> productsList = confirmOrderAdapter.getList();
                        double p = Double.parseDouble(productsList.get(choosePosition).getOut_price());
                        double n = Double.parseDouble(productsList.get(choosePosition).getNumber());
                        double total = p * n;
                        double dis;
                        if (actual_price == 0) {
                            dis = 0;
                        } else {
                            if (total == 0) {
                                dis = 10;
                            } else {
                                dis = actual_price / total / 10 * 100;
                            }
                        }
                        // The typed price is stored through String.valueOf rather than
                        // NumberUtils.saveTwo, unlike the other pricing paths.
                        confirmOrderAdapter.getList().get(choosePosition).setActul_price(String.valueOf(actual_price));
                        confirmOrderAdapter.getList().get(choosePosition).setDis_count(NumberUtils.saveTwo(dis));
                        confirmOrderAdapter.notifyDataSetChanged();
                        tv_confirmOrder_totalActual.setText(NumberUtils.saveTwo(confirmOrderAdapter.getTotalActual()));
                    } else {
                        ToasUtils.toastShort(this, "请输入整数！");
                    }
                }
                break;
            case "会员价":
                if (!input.equals("")) {
                    if (StringUtils.isStringIsDouble(input)) {

                        // Only stores the member price, and no row is re-priced here.
                        double plus_price = Double.parseDouble(input);
                        if (plus_price < 0 || plus_price > 1000000) {
                            ToasUtils.toastShort(this, "您输入的数字过大！");
                            return;
                        }
                        confirmOrderAdapter.getList().get(choosePosition).setPlus_price(String.valueOf(plus_price));
                        confirmOrderAdapter.notifyDataSetChanged();
                    } else {
                        ToasUtils.toastShort(this, "请输入整数！");
                    }
                }
                break;
            case "备注":
                // Notes up to 60 characters are kept and shown in dark text. Longer ones are
                // refused, and the old note stays.
                if (!input.equals("")) {
                    if (input.length() > 60) {
                        ToasUtils.toastShort(this, "请输入50字以内");
                    } else {
                        mark = input;
                        tv_confirmOrder_mark.setText(input);
                        tv_confirmOrder_mark.setTextColor(getResources().getColor(R.color.blackText));
                    }
                }
                break;
            default:
                break;
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen and consumes the key, and other keys go to the default
        // handling.
        boolean b = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        } else {
            b = super.onKeyDown(keyCode, event);
        }
        return b;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the analytics page started in onResume under the same name.
        MobclickAgent.onPageEnd("确认订单界面");
        MobclickAgent.onPause(this);
    }
}
