/*
 * Shows a shop's orders for a chosen time span in an expandable sticky-header list grouped by day,
 * with member and non-member customer counts for the same span. Each load turns date text into
 * stamps with DataUtils.dateToStamp and then sends two requests with the same bounds. One request
 * fills orderMsgList through setDataFromJSon and the adapter; the other writes the two count
 * labels. The span is month-to-date on entry, comes from the range picker through startTime and
 * endTime (also reused by pull-to-refresh via the Handler), or from a change of the month label.
 * Tapping an order, or finding one by id, fills CustomApp's print fields and opens
 * MemberOrderActivity.
 */
package com.calritia.pudding.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.borax12.materialdaterangepicker.date.DatePickerDialog;
import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.adapter.OrderAdapter;
import com.calritia.pudding.customview.RefreshableView;
import com.calritia.pudding.customview.RemindDialog;
import com.calritia.pudding.dataBean.ClerkMsg;
import com.calritia.pudding.dataBean.MemberMsg;
import com.calritia.pudding.dataBean.OrderMsg;
import com.calritia.pudding.dataBean.OrderProductsMsg;
import com.calritia.pudding.dataBean.PrintMsg;
import com.calritia.pudding.dataBean.ProductsMsg;
import com.calritia.pudding.http.GoodsHttp;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.http.StatisticsHttp;
import com.calritia.pudding.utils.DataUtils;
import com.calritia.pudding.utils.FinalConstant;
import com.calritia.pudding.utils.JsUtils;
import com.calritia.pudding.utils.ToasUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.utils.Log;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Acts as its own click listener, as the listener of the two-sided range picker and as a
 * RemindDialog callback.
 */
public class CustomerThisMonthActivity extends Activity implements View.OnClickListener, RemindDialog.RemindDialogCallBack, DatePickerDialog.OnDateSetListener {
    private LinearLayout ll_customerthismonth_back;
    private LinearLayout ll_customerthismonth_date;
    private TextView tv_customerthismonth_date;
    private RefreshableView refreshableView;
    private TextView tv_customerthismonth_vip;
    private TextView tv_customerthismonth_sankenum;
    private RelativeLayout rl_customerthismonth_remind;
    private EditText ed_customerThisMonth_search;
    private ImageView iv_customerThisMonth_search;
    private ExpandableStickyListHeadersListView expandsticky_customerthismonth;
    private AVLoadingIndicatorView av_customer_this_month;
    private OrderAdapter orderAdapter;
    private TimePickerView pvTime;
    /**
     * Start of the span that getDataByDay reads, held as yyyy年MM月dd日 text with no time part;
     * initView sets it to the first day of the current month and onDateSet replaces it.
     */
    private String startTime;
    /**
     * End of that span in the same form; it starts as today, and getDataByDay extends it to
     * 23:59:59 so the whole end day is counted.
     */
    private String endTime;

    /**
     * Backing list of the adapter; initView assigns a fresh list before handing it to
     * OrderAdapter, and after that the code only clears and refills this list in place, calling
     * notifyDataSetChanged after each change.
     */
    private ArrayList<OrderMsg> orderMsgList = new ArrayList<OrderMsg>();
    /**
     * Created in onCreate after the first load; Refresh posts what=0 to it, so it must exist
     * before the pull-to-refresh listener first fires.
     */
    private Handler handler;
    private TextView tv_customerThisMonth_start;
    private TextView tv_customerThisMonth_end;
    private LinearLayout ll_customerThisMonth_time;
    /**
     * Built once in initView and opened from the time row; the chosen start and end arrive in
     * onDateSet.
     */
    private DatePickerDialog datePickerDialog;
    private String nowMonth;

    /**
     * The order response replaces the contents of orderMsgList, and each reload also clears it first. The
     * first load needs no clear because the list starts empty.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_this_month);
        // The tinted translucent status bar is applied only from API 19 on, the level
        // setTranslucentStatus is annotated for.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.white_background);
        }
        // Views must be found before listeners are attached and before getData touches the loading
        // indicator and the count labels.
        initView();
        initEvent();
        getData();

        // A Handler made with the no-argument constructor binds to the looper of the thread
        // running onCreate, the main thread, so the clear and reload below run there whichever
        // thread calls Refresh.
        handler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    // what=0 is the only message handled; Refresh sends it, and it reloads the
                    // span in startTime and endTime, not the month shown on the month label.
                    case 0:
                        if (orderMsgList != null) {
                            orderMsgList.clear();// 清除原有老数据
                            orderAdapter.notifyDataSetChanged();
                        }
                        getDataByDay();
                        break;
                }
            }

        };
    }

    /**
     * 当选择时间后 面板按条件刷新
     */
    private void getDataByDay() {
        // Pads the day text to full-day bounds: a start day D becomes D 00:00:00 and an end day E
        // becomes E 23:59:59.
        String firstDay = startTime + " " + "00:00:00";
        String lastDay = endTime + " " + "23:59:59";
        try {
            // If a parse fails the exception is only printed, and that variable still holds its
            // date text when it is passed to the requests.
            firstDay = DataUtils.dateToStamp("yyyy年MM月dd日 HH:mm:ss", firstDay);
            lastDay = DataUtils.dateToStamp("yyyy年MM月dd日 HH:mm:ss", lastDay);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Both requests get the same bounds, so list and counts describe the same span.
        getOrderListGroupByDay(firstDay, lastDay);
        getCountMembersByDay(firstDay, lastDay);
    }

    /**
     * 初次进入时请求本月至今的数据
     */
    private void getData() {
        // The lower bound is the first day of the current month at 00:00:00; the upper bound is
        // the current moment, not the end of today.
        String stampFirstday = DataUtils.getFirstdayofThisMonth("yyyy年MM月dd日");
        stampFirstday = stampFirstday + " " + "00:00:00";
        String stampLastDay = DataUtils.getTime("yyyy年MM月dd日 HH:mm:ss");
        try {
            stampFirstday = DataUtils.dateToStamp("yyyy年MM月dd日 HH:mm:ss", stampFirstday);
            stampLastDay = DataUtils.dateToStamp("yyyy年MM月dd日 HH:mm:ss", stampLastDay);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        getOrderListGroupByDay(stampFirstday, stampLastDay);
        getCountMembersByDay(stampFirstday, stampLastDay);
    }

    /**
     * 请求全部会员统计
     */
    private void getCountMembersByDay(String stampFirstday, String stampLastDay) {
        // On status 0 the two labels take the response fields otherMemberCount and memberCount,
        // each followed by the 人 unit; on any other status they keep their previous text.
        StatisticsHttp.getCountMembers(CustomApp.shopId, stampFirstday, stampLastDay, new ReListener(this) {
            @Override
            public void result(int status, Object object) {
                super.result(status, object);
                if (status == 0) {
                    tv_customerthismonth_sankenum.setText(JsUtils.getValueByName("otherMemberCount", (JSONObject) object) + "人");
                    tv_customerthismonth_vip.setText(JsUtils.getValueByName("memberCount", (JSONObject) object) + "人");
                }
            }
        });
    }

    /**
     * 请求时间段内按日分组的订单
     */
    private void getOrderListGroupByDay(String stampFirstday, String stampLastDay) {
        // The loading indicator is hidden on every result path below.
        av_customer_this_month.smoothToShow();
        // Status 0 carries a JSONArray of day groups; a null or empty array shows the reminder
        // panel, hides the indicator and empties the list.
        StatisticsHttp.getOrderListGroupByDay(CustomApp.shopId, stampFirstday, stampLastDay, new ReListener(this) {
            @Override
            public void result(int status, Object object) {
                if (status == 0) {
                    JSONArray objArray = (JSONArray) object;
                    if (objArray == null || objArray.length() == 0) {// 没有数据时显示提示并清空列表
                        rl_customerthismonth_remind.setVisibility(View.VISIBLE);
                        av_customer_this_month.smoothToHide();
                        if (orderMsgList != null) {
                            orderMsgList.clear();// 清除原有老数据
                            orderAdapter.notifyDataSetChanged();
                        }
                        return;
                    }
                    rl_customerthismonth_remind.setVisibility(View.GONE);
                    // setDataFromJSon only appends, so without this clear the rows of an earlier
                    // response would stay in front of the new ones.
                    orderMsgList.clear();// 清除原有老数据
                    setDataFromJSon(orderMsgList, objArray);
                    av_customer_this_month.smoothToHide();
                    orderAdapter.notifyDataSetChanged();
                }
                // Any non-zero status hides the indicator but leaves the list, the reminder and
                // the counts as they were.
                if (status != 0) {
                    av_customer_this_month.smoothToHide();
                }
                // Here the base listener's result runs after the list handling, whereas the count
                // request calls it first.
                super.result(status, object);
            }
        });
    }

    @Override
    public void cancelCallBack(String callBackTag) {
    }

    @Override
    public void entryCallBack(String callBackTag) {
    }

    /**
     * 组装订单及打印数据并跳转到订单详情
     */
    private void buldeOrderObj(OrderMsg orderMsg) throws JSONException {
        // Rebuilds the order in two shapes: a JSON array of product lines for
        // MemberOrderActivity's extras and a ProductsMsg list for the shared print message.
        // memberMsg must not be null; both shown builders set a MemberMsg on every order, though
        // it may have no fields set.
        MemberMsg memberMsg = orderMsg.getMemberMsg();
        ArrayList<OrderProductsMsg> orderProductsMsgList = orderMsg.getOrderProductsMsgsList();
        JSONArray orderArray = new JSONArray();
        ArrayList<ProductsMsg> productsMsgs = new ArrayList<>();
        // Each product line yields one JSON object with nine keys and one ProductsMsg; an order
        // with no product lines gives an empty array and an empty list.
        for (int i = 0; i < orderProductsMsgList.size(); i++) {
            JSONObject obj = new JSONObject();
            OrderProductsMsg orderProductsMsg = orderProductsMsgList.get(i);
            obj.put("name", orderProductsMsg.getName());
            obj.put("out_price", orderProductsMsg.getOut_price());
            obj.put("actual_price", orderProductsMsg.getActual_price());
            obj.put("category_name", orderProductsMsg.getCategory_name());
            obj.put("order_number", orderProductsMsg.getOrder_number());
            obj.put("is_refund", orderProductsMsg.getIs_refund());
            obj.put("product_id", orderProductsMsg.getProduct_id());
            obj.put("order_id", orderProductsMsg.getOrder_id());
            obj.put("url", orderProductsMsg.getUrl());

            ProductsMsg productsMsg = new ProductsMsg();
            productsMsg.setActul_price(orderProductsMsg.getActual_price());
            productsMsg.setOut_price(orderProductsMsg.getOut_price());
            productsMsg.setName(orderProductsMsg.getName());
            productsMsg.setNumber(orderProductsMsg.getOrder_number());
            productsMsgs.add(productsMsg);
            orderArray.put(obj);
        }

        // CustomApp.printMsg and CustomApp.printOrderId are app-wide; they are overwritten here,
        // before startActivity, so they hold this order's data when MemberOrderActivity opens.
        CustomApp.printMsg = new PrintMsg();
        CustomApp.printMsg.setShopName(CustomApp.shopName);
        // order_time is read as a stamp and turned back into yyyy年MM月dd日 HH:mm:ss text.
        CustomApp.printMsg.setOrderTime(DataUtils.stampToDate("yyyy年MM月dd日 HH:mm:ss", orderMsg.getOrder_time()));
        // Both prices are shown with the 元 currency unit appended.
        CustomApp.printMsg.setActualPrice(orderMsg.getActual_price() + "元");
        CustomApp.printMsg.setTotalPrice(orderMsg.getPrice() + "元");
        CustomApp.printMsg.setTureName(orderMsg.getTureName());
        CustomApp.printMsg.setProductsMsgs(productsMsgs);
        CustomApp.printMsg.setMark(orderMsg.getMark());
        // Maps the pay_way codes "1" to "5" to display labels; any other code leaves the label
        // empty. pay_way must not be null, as a switch on a null String throws
        // NullPointerException.
        String payWay = orderMsg.getPay_way();
        String pay_way = "";
        switch (payWay) {
            case "1":
                pay_way = "支付宝";
                break;
            case "2":
                pay_way = "微信钱包";
                break;
            case "3":
                pay_way = "现金支付";
                break;
            case "4":
                pay_way = "刷卡支付";
                break;
            case "5":
                pay_way = "会员余额";
                break;
        }
        CustomApp.printMsg.setPayWay(pay_way);
        // Orders opened from this screen carry no once-card entries, so the print message gets an
        // empty list.
        CustomApp.printMsg.setOnceCardMsgs(new ArrayList<>());

        Log.i("TAG", "orderId==" + orderMsg.getOrder_id());
        CustomApp.printOrderId = orderMsg.getOrder_id();

        Intent intent = new Intent(this, MemberOrderActivity.class);
        Bundle bundle = new Bundle();
        // The product lines travel as JSON text under the orderMsg key, next to the remark, the
        // order id and the member's id, name, phone and sex.
        bundle.putString("orderMsg", orderArray.toString());
        bundle.putString("mark", orderMsg.getMark());
        bundle.putString("order_id", orderMsg.getOrder_id());
        bundle.putString("member_id", memberMsg.getMember_id());
        bundle.putString("name", memberMsg.getName());
        bundle.putString("phone", memberMsg.getPhone());
        bundle.putString("sex", memberMsg.getSex());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 从json里组装对象
     */
    private void setDataFromJSon(ArrayList<OrderMsg> orderMsgList, JSONArray objArray) {
        // Flattens the day groups into one OrderMsg per order; each order copies its group's day,
        // week, memberCount and otherMemberCount.
        for (int j = 0; j < objArray.length(); j++) {
            JSONObject listObj = JsUtils.getJsobjectByPosition(objArray, j);

            // A group without a list array adds no orders.
            JSONArray list = JsUtils.getjsonArrayByName("list", listObj);
            String day = JsUtils.getValueByName("day", listObj);
            String week = JsUtils.getValueByName("week", listObj);
            String memberCount = JsUtils.getValueByName("memberCount", listObj);
            String otherMemberCount = JsUtils.getValueByName("otherMemberCount", listObj);

            if (list != null) {
                for (int n = 0; n < list.length(); n++) {
                    OrderMsg orderMsg = new OrderMsg();
                    JSONObject order = JsUtils.getJsobjectByPosition(list, n);

                    String actual_price = JsUtils.getValueByName("actual_price", order);
                    String price = JsUtils.getValueByName("price", order);
                    String order_id = JsUtils.getValueByName("order_id", order);
                    String order_time = JsUtils.getValueByName("order_time", order);
                    String refund_price = JsUtils.getValueByName("refund_price", order);
                    String pay_way = JsUtils.getValueByName("pay_way", order);
                    String mark = JsUtils.getValueByName("mark", order);
                    String opt_user = JsUtils.getValueByName("opt_user_id", order);

                    orderMsg.setDay(day);
                    orderMsg.setWeek(week);
                    orderMsg.setMemberCount(memberCount);
                    orderMsg.setOtherMemberCount(otherMemberCount);
                    orderMsg.setActual_price(actual_price);
                    orderMsg.setOrder_id(order_id);
                    orderMsg.setRefund_price(refund_price);
                    orderMsg.setPay_way(pay_way);
                    orderMsg.setOrder_time(order_time);
                    orderMsg.setPrice(price);
                    orderMsg.setMark(mark);
                    // count is the number of orders in the day group, not the number of products:
                    // a day with 3 orders gives each of its 3 OrderMsg the count "3".
                    orderMsg.setCount(String.valueOf(list.length()));

                    MemberMsg memberMsg = new MemberMsg();
                    // member is read field by field only when it is not a JSON array; when it is
                    // an array the MemberMsg keeps no fields.
                    JSONArray memberArray = JsUtils.getjsonArrayByName("member", order);
                    JSONObject memberObj = JsUtils.getJsobjectByName("member", order);
                    if (memberArray == null) {
                        String member_name = JsUtils.getValueByName("name", memberObj);
                        String member_sex = JsUtils.getValueByName("sex", memberObj);
                        String member_phone = JsUtils.getValueByName("phone", memberObj);
                        String member_id = JsUtils.getValueByName("member_id", memberObj);

                        memberMsg.setName(member_name);
                        memberMsg.setSex(member_sex);
                        memberMsg.setPhone(member_phone);
                        memberMsg.setMember_id(member_id);
                    }
                    orderMsg.setMemberMsg(memberMsg);

                    // An order without a products array is skipped entirely, because the add to
                    // orderMsgList sits inside this check.
                    ArrayList<OrderProductsMsg> orderProductsMsgList = new ArrayList<>();
                    JSONArray productsArray = JsUtils.getjsonArrayByName("products", order);
                    if (productsArray != null) {
                        for (int i = 0; i < productsArray.length(); i++) {
                            JSONObject products = JsUtils.getJsobjectByPosition(productsArray, i);

                            OrderProductsMsg orderProductsMsg = new OrderProductsMsg();
                            String order_name = JsUtils.getValueByName("name", products);
                            String order_category_name = JsUtils.getValueByName("category_name", products);
                            String order_out_price = JsUtils.getValueByName("out_price", products);
                            String order_order_number = JsUtils.getValueByName("order_number", products);
                            String actualPrice = JsUtils.getValueByName("actual_price", products);
                            String is_refund = JsUtils.getValueByName("is_refund", products);
                            String orderId = JsUtils.getValueByName("order_id", products);
                            String productId = JsUtils.getValueByName("product_id", products);
                            // Only the last image's image_url is kept; with no images the url
                            // stays the empty string.
                            JSONArray imageArray = JsUtils.getjsonArrayByName("images", products);
                            String url = "";
                            if (imageArray != null) {
                                for (int m = 0; m < imageArray.length(); m++) {
                                    JSONObject image = JsUtils.getJsobjectByPosition(imageArray, m);
                                    url = JsUtils.getValueByName("image_url", image);
                                }
                            }

                            orderProductsMsg.setName(order_name);
                            orderProductsMsg.setCategory_name(order_category_name);
                            orderProductsMsg.setOut_price(order_out_price);
                            orderProductsMsg.setOrder_number(order_order_number);
                            orderProductsMsg.setIs_refund(is_refund);
                            orderProductsMsg.setOrder_id(orderId);
                            orderProductsMsg.setProduct_id(productId);
                            // Each product line also carries its order's pay_way.
                            orderProductsMsg.setPay_way(pay_way);
                            orderProductsMsg.setUrl(url);
                            orderProductsMsg.setActual_price(actualPrice);

                            orderProductsMsgList.add(orderProductsMsg);
                        }
                        // The operator name comes from the embedded user when there is one, and
                        // type "1" replaces it with 店长; without a user object it is looked up in
                        // CustomApp.clerkMsgList by opt_user_id.
                        JSONObject userObj = JsUtils.getJsobjectByName("user", order);
                        if (userObj != null) {
                            String truename = JsUtils.getValueByName("truename", userObj);
                            String type = JsUtils.getValueByName("type", userObj);
                            if (type != null) {
                                if (type.equals("1")) {
                                    truename = "店长";
                                }
                            }
                            orderMsg.setTureName(truename);
                        } else {
                            // The loop does not stop at a match, so if several clerks share the id
                            // the last one wins; with no match setTureName is not called.
                            for (int z = 0; z < CustomApp.clerkMsgList.size(); z++) {
                                ClerkMsg clerkMsg = CustomApp.clerkMsgList.get(z);
                                if (clerkMsg.getUser_id().equals(opt_user)) {
                                    orderMsg.setTureName(clerkMsg.getTruename());
                                }
                            }
                        }
                        orderMsg.setOrderProductsMsgsList(orderProductsMsgList);
                        orderMsgList.add(orderMsg);
                    }
                }
            }
        }
    }

    /**
     * Sets or clears only the translucent-status bit in the window flags, keeping all other flags,
     * and writes the attributes back so the change takes effect.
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

    /**
     * The search icon starts unclickable and becomes clickable only while the search box holds
     * text.
     */
    private void initEvent() {
        ll_customerthismonth_back.setOnClickListener(this);
        ll_customerthismonth_date.setOnClickListener(this);
        iv_customerThisMonth_search.setOnClickListener(this);
        ll_customerThisMonth_time.setOnClickListener(this);
        iv_customerThisMonth_search.setClickable(false);
        // Any change to the month label reloads that whole month; the label text is expected in
        // yyyy-MM form, the form initView writes.
        tv_customerthismonth_date.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // For the current month the upper bound becomes the current moment; for any other
                // month it is the value DataUtils.getLastDayOfMonth returns for the label,
                // extended to 23:59:59.
                String nowMonth = DataUtils.getTime("yyyy-MM");
                String chooseTime = tv_customerthismonth_date.getText().toString();
                String dayOfLastMonth = DataUtils.getLastDayOfMonth("yyyy年MM月dd日", chooseTime);
                dayOfLastMonth = dayOfLastMonth + " " + "23:59:59";
                if (chooseTime.equals(nowMonth)) {
                    dayOfLastMonth = DataUtils.getTime("yyyy年MM月dd日 HH:mm:ss");
                }
                // Appending "-1" turns a yyyy-MM label into day 1 of that month, which is parsed
                // with the dash pattern, while the upper bound uses the 年月日 pattern.
                String dayofFirstMonth = chooseTime + "-1";
                dayofFirstMonth = dayofFirstMonth + " " + "00:00:00";
                try {
                    dayOfLastMonth = DataUtils.dateToStamp("yyyy年MM月dd日 HH:mm:ss", dayOfLastMonth);
                    dayofFirstMonth = DataUtils.dateToStamp("yyyy-MM-dd HH:mm:ss", dayofFirstMonth);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The list is emptied before the requests, so old rows disappear at once instead
                // of when the response arrives.
                if (orderMsgList != null) {
                    orderMsgList.clear();// 清除原有老数据
                    orderAdapter.notifyDataSetChanged();
                }
                // Unlike the range picker, this path leaves startTime and endTime unchanged, so a
                // later pull-to-refresh reloads the picker's span, not this month.
                getOrderListGroupByDay(dayofFirstMonth, dayOfLastMonth);
                getCountMembersByDay(dayofFirstMonth, dayOfLastMonth);
            }
        });
        ed_customerThisMonth_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text swaps in the greyed search_un icon and disables the click; any text
                // restores the active icon and enables it.
                if (s.toString().equals("")) {
                    iv_customerThisMonth_search.setImageDrawable(getResources().getDrawable(R.drawable.search_un));
                    iv_customerThisMonth_search.setClickable(false);
                } else {
                    iv_customerThisMonth_search.setImageDrawable(getResources().getDrawable(R.drawable.search));
                    iv_customerThisMonth_search.setClickable(true);
                }
            }
        });
    }

    /**
     * Looks up one order by the id typed in the search box. A webErr status, a null body and any
     * other non-zero status all show the same not-found toast; a found order goes straight to
     * buldeOrderObj.
     */
    private void getByIdOrder(String order_id) {
        GoodsHttp.getByIdOrder(CustomApp.shopId, order_id, new ReListener(this) {
            @Override
            public void result(int status, Object object) {
                super.result(status, object);
                if (status == FinalConstant.statu.webErr) {
                    ToasUtils.toastShort(CustomerThisMonthActivity.this, "未找到对应订单");
                } else if (status == 0) {
                    if (object == null) {
                        ToasUtils.toastShort(CustomerThisMonthActivity.this, "未找到对应订单");
                    } else {
                        // Parsed like an order in setDataFromJSon, except that day, week, count
                        // and the two member counts are not set.
                        OrderMsg orderMsg = new OrderMsg();
                        JSONObject order = (JSONObject) object;
                        String actual_price = JsUtils.getValueByName("actual_price", order);
                        String price = JsUtils.getValueByName("price", order);
                        String order_id = JsUtils.getValueByName("order_id", order);
                        String order_time = JsUtils.getValueByName("order_time", order);
                        String refund_price = JsUtils.getValueByName("refund_price", order);
                        String pay_way = JsUtils.getValueByName("pay_way", order);
                        String mark = JsUtils.getValueByName("mark", order);
                        String opt_user = JsUtils.getValueByName("opt_user_id", order);

                        orderMsg.setActual_price(actual_price);
                        orderMsg.setOrder_id(order_id);
                        orderMsg.setRefund_price(refund_price);
                        orderMsg.setPay_way(pay_way);
                        orderMsg.setOrder_time(order_time);
                        orderMsg.setPrice(price);
                        orderMsg.setMark(mark);

                        MemberMsg memberMsg = new MemberMsg();
                        JSONArray memberArray = JsUtils.getjsonArrayByName("member", order);
                        JSONObject memberObj = JsUtils.getJsobjectByName("member", order);
                        if (memberArray == null) {
                            String member_name = JsUtils.getValueByName("name", memberObj);
                            String member_sex = JsUtils.getValueByName("sex", memberObj);
                            String member_phone = JsUtils.getValueByName("phone", memberObj);
                            String member_id = JsUtils.getValueByName("member_id", memberObj);

                            memberMsg.setName(member_name);
                            memberMsg.setSex(member_sex);
                            memberMsg.setPhone(member_phone);
                            memberMsg.setMember_id(member_id);
                        }
                        orderMsg.setMemberMsg(memberMsg);

                        ArrayList<OrderProductsMsg> orderProductsMsgList = new ArrayList<>();
                        JSONArray productsArray = JsUtils.getjsonArrayByName("products", order);
                        // Only an order with a products array opens the detail screen; without one
                        // nothing further happens and no toast is shown.
                        if (productsArray != null) {
                            for (int i = 0; i < productsArray.length(); i++) {
                                JSONObject products = JsUtils.getJsobjectByPosition(productsArray, i);

                                OrderProductsMsg orderProductsMsg = new OrderProductsMsg();
                                String order_name = JsUtils.getValueByName("name", products);
                                String order_category_name = JsUtils.getValueByName("category_name", products);
                                String order_out_price = JsUtils.getValueByName("out_price", products);
                                String order_order_number = JsUtils.getValueByName("order_number", products);
                                String actualPrice = JsUtils.getValueByName("actual_price", products);
                                String is_refund = JsUtils.getValueByName("is_refund", products);
                                String orderId = JsUtils.getValueByName("order_id", products);
                                String productId = JsUtils.getValueByName("product_id", products);
                                JSONArray imageArray = JsUtils.getjsonArrayByName("images", products);
                                String url = "";
                                if (imageArray != null) {
                                    for (int m = 0; m < imageArray.length(); m++) {
                                        JSONObject image = JsUtils.getJsobjectByPosition(imageArray, m);
                                        url = JsUtils.getValueByName("image_url", image);
                                    }
                                }

                                orderProductsMsg.setName(order_name);
                                orderProductsMsg.setCategory_name(order_category_name);
                                orderProductsMsg.setOut_price(order_out_price);
                                orderProductsMsg.setOrder_number(order_order_number);
                                orderProductsMsg.setIs_refund(is_refund);
                                orderProductsMsg.setOrder_id(orderId);
                                orderProductsMsg.setProduct_id(productId);
                                orderProductsMsg.setPay_way(pay_way);
                                orderProductsMsg.setUrl(url);
                                orderProductsMsg.setActual_price(actualPrice);

                                orderProductsMsgList.add(orderProductsMsg);
                            }
                            JSONObject userObj = JsUtils.getJsobjectByName("user", order);
                            if (userObj == null) {
                                // Here the first clerk with a matching id is taken, because of the
                                // break.
                                for (int j = 0; j < CustomApp.clerkMsgList.size(); j++) {
                                    ClerkMsg clerkMsg = CustomApp.clerkMsgList.get(j);
                                    if (clerkMsg.getUser_id().equals(opt_user)) {
                                        orderMsg.setTureName(clerkMsg.getTruename());
                                        break;
                                    }
                                }
                            } else {
                                String truename = JsUtils.getValueByName("truename", userObj);
                                String type = JsUtils.getValueByName("type", userObj);
                                if (type != null) {
                                    if (type.equals("1")) {
                                        truename = "店长";
                                    }
                                }
                                orderMsg.setTureName(truename);
                            }
                            orderMsg.setOrderProductsMsgsList(orderProductsMsgList);
                            try {
                                buldeOrderObj(orderMsg);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    ToasUtils.toastShort(CustomerThisMonthActivity.this, "未找到对应订单");
                }
            }
        });
    }

    /**
     * Finds the views, seeds both date labels and startTime/endTime with month-to-date, builds the
     * range dialog on today and connects the list, the adapter and the refresh callback.
     */
    private void initView() {
        av_customer_this_month = (AVLoadingIndicatorView) findViewById(R.id.av_customer_this_month);
        ll_customerthismonth_back = (LinearLayout) findViewById(R.id.ll_customerthismonth_back);
        ll_customerthismonth_date = (LinearLayout) findViewById(R.id.ll_customerthismonth_date);
        tv_customerthismonth_date = (TextView) findViewById(R.id.tv_customerthismonth_date);
        refreshableView = (RefreshableView) findViewById(R.id.refrelash_customerthismonth);
        tv_customerthismonth_vip = (TextView) findViewById(R.id.tv_customerthismonth_vip);
        tv_customerthismonth_sankenum = (TextView) findViewById(R.id.tv_customerthismonth_sankenum);
        rl_customerthismonth_remind = (RelativeLayout) findViewById(R.id.rl_customerthismonth_remind);
        ed_customerThisMonth_search = (EditText) findViewById(R.id.ed_customerThisMonth_search);
        iv_customerThisMonth_search = (ImageView) findViewById(R.id.iv_customerThisMonth_search);
        expandsticky_customerthismonth = (ExpandableStickyListHeadersListView) findViewById(R.id.expandsticky_customerthismonth);

        // Set before initEvent attaches its watcher to this label, so this first text does not
        // start a second load next to getData.
        tv_customerthismonth_date.setText(DataUtils.getTime("yyyy-MM"));

        tv_customerThisMonth_start = (TextView) findViewById(R.id.tv_customerThisMonth_start);
        tv_customerThisMonth_end = (TextView) findViewById(R.id.tv_customerThisMonth_end);
        ll_customerThisMonth_time = (LinearLayout) findViewById(R.id.ll_customerThisMonth_time);
        tv_customerThisMonth_end.setText(DataUtils.getTime("yyyy年MM月dd日"));
        tv_customerThisMonth_start.setText(DataUtils.getFirstdayofThisMonth("yyyy年MM月dd日"));
        // Same values as the two labels, kept as the span that getDataByDay reads.
        startTime = DataUtils.getFirstdayofThisMonth("yyyy年MM月dd日");
        endTime = DataUtils.getTime("yyyy年MM月dd日");

        Calendar now = Calendar.getInstance();
        // The picker opens on today's year, zero-based month and day.
        datePickerDialog = DatePickerDialog.newInstance(this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setAccentColor(Color.rgb(31, 201, 235));
        datePickerDialog.setStartTitle("开始时间");
        datePickerDialog.setEndTitle("结束时间");

        refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                Refresh();
            }
        }, refreshableView.getId());
        // A fresh list replaces the one from the field initializer before the adapter is built on
        // it.
        orderMsgList = new ArrayList<>();
        orderAdapter = new OrderAdapter(this, orderMsgList);
        expandsticky_customerthismonth.setAdapter(orderAdapter);
        expandsticky_customerthismonth.setOnHeaderClickListener(new StickyListHeadersListView.OnHeaderClickListener() {
            @Override
            public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky) {
                ImageView iv_arrow = (ImageView) header.findViewById(R.id.iv_orderheader_arrow);
                // A header click toggles its day's section and swaps the arrow: up when expanded,
                // down when collapsed.
                if (expandsticky_customerthismonth.isHeaderCollapsed(headerId)) {
                    expandsticky_customerthismonth.expand(headerId);
                    iv_arrow.setImageDrawable(getResources().getDrawable(R.drawable.arrow_u));
                } else {
                    expandsticky_customerthismonth.collapse(headerId);
                    iv_arrow.setImageDrawable(getResources().getDrawable(R.drawable.arrow_d));
                }
            }
        });
        // Tapping a row opens its detail from the data already in the list, with no new request; a
        // long press does nothing.
        orderAdapter.setOnMyItemClickListener(new OrderAdapter.OnMyItemClickListener() {
            @Override
            public void onMyItemClick(int position, Object object) {
                OrderMsg orderMsg = null;
                orderMsg = (OrderMsg) object;
                try {
                    buldeOrderObj(orderMsg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyItemLongClick(int position, Object object) {
            }
        });
    }

    /**
     * The picker reports zero-based months, hence the +1; months and days under 10 get a leading
     * zero, so month index 0 and day 5 become "01" and "05".
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth, int yearEnd, int monthOfYearEnd, int dayOfMonthEnd) {
        String month;
        if ((monthOfYear + 1) < 10) {
            month = "0" + (monthOfYear + 1);
        } else {
            month = "" + (monthOfYear + 1);
        }
        String day;
        if (dayOfMonth < 10) {
            day = "0" + dayOfMonth;
        } else {
            day = "" + dayOfMonth;
        }

        String monthEnd = "";
        if ((monthOfYearEnd + 1) < 10) {
            monthEnd = "0" + (monthOfYearEnd + 1);
        } else {
            monthEnd = "" + (monthOfYearEnd + 1);
        }
        String dayEnd;
        if (dayOfMonthEnd < 10) {
            dayEnd = "0" + dayOfMonthEnd;
        } else {
            dayEnd = "" + dayOfMonthEnd;
        }
        // Both ends are turned into stamps and compared as ints to reject a start after the end. A
        // failed parse leaves a value at 0: if the start fails both stay 0 and the span is
        // accepted, if only the end fails it is rejected.
        int st = 0;
        int et = 0;
        try {
            st = Integer.parseInt(DataUtils.dateToStamp("yyyy年MM月dd日", year + "年" + month + "月" + day + "日"));
            et = Integer.parseInt(DataUtils.dateToStamp("yyyy年MM月dd日", yearEnd + "年" + monthEnd + "月" + dayEnd + "日"));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (st > et) {
            ToasUtils.toastLong(this, "开始时间不能大于结束时间");
        } else {
            // Only an accepted span updates startTime, endTime and both labels, then clears the
            // list and reloads.
            startTime = year + "年" + month + "月" + day + "日";
            endTime = yearEnd + "年" + monthEnd + "月" + dayEnd + "日";
            tv_customerThisMonth_start.setText(startTime);
            tv_customerThisMonth_end.setText(endTime);
            orderMsgList.clear();// 清除原有老数据
            orderAdapter.notifyDataSetChanged();
            getDataByDay();// 按选择的日期请求信息
        }
    }

    /**
     * Waits 800 ms, asks the Handler to clear and reload, then ends the refresh animation; the
     * sleep blocks whichever thread calls this method.
     */
    private void Refresh() {
        try {
            Thread.sleep(800);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        android.os.Message message = new android.os.Message();
        message.what = 0;
        handler.sendMessage(message);
        // Called right after posting, so the animation ends before the reload's responses arrive.
        refreshableView.finishRefreshing();
    }

    /**
     * 把日期转为字符串
     */
    public static String getTime(Date date) {
        // A new formatter per call means no SimpleDateFormat instance is shared between callers;
        // the yyyy-MM output matches the month label's form.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
        return format.format(date);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; the search case reads the box again and, if it is empty, resets
        // the icon instead of searching.
        switch (v.getId()) {
            case R.id.ll_customerthismonth_back:
                finish();
                break;
            case R.id.ll_customerThisMonth_time:
                datePickerDialog.show(getFragmentManager(), "Datepickerdialog");
                break;
            case R.id.iv_customerThisMonth_search:
                String order_id = ed_customerThisMonth_search.getText().toString();
                if (order_id.equals("")) {
                    iv_customerThisMonth_search.setImageDrawable(getResources().getDrawable(R.drawable.search_un));
                    iv_customerThisMonth_search.setClickable(false);
                } else {
                    getByIdOrder(order_id);
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen and consumes the key, so the default handling does not run.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {// 如果是返回键时
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Umeng page tracking starts here and ends in onPause under the same page name; the two
     * strings must match to pair up.
     */
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("本月充值界面");
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("本月充值界面");
        MobclickAgent.onPause(this);
    }
}
