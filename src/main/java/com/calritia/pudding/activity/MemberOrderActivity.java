/*
 * Shows one order's product lines, remark, order number and member card, and prepares receipt data
 * for printing. onCreate binds the views, attaches click listeners, then initData picks a source.
 * If the launching extras carry an "orderMsg" JSON array, the header comes from the other extras
 * and the rows are parsed with Gson. Otherwise the order is fetched by "order_id" through
 * GoodsHttp and parsed field by field, which also fills the shared CustomApp.printMsg and
 * CustomApp.printOrderId. Both paths fill the one list the adapter holds, and when a member name
 * is present the balance is fetched separately using memberId.
 */
package com.calritia.pudding.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.adapter.MemberOrderAdapter;
import com.calritia.pudding.dataBean.ClerkMsg;
import com.calritia.pudding.dataBean.MemberMsg;
import com.calritia.pudding.dataBean.OrderMsg;
import com.calritia.pudding.dataBean.OrderProductsMsg;
import com.calritia.pudding.dataBean.PrintMsg;
import com.calritia.pudding.dataBean.ProductsMsg;
import com.calritia.pudding.http.GoodsHttp;
import com.calritia.pudding.http.MemberHttp;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.utils.DataUtils;
import com.calritia.pudding.utils.FinalConstant;
import com.calritia.pudding.utils.JsUtils;
import com.calritia.pudding.utils.ToasUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类名 MemberOrderActivity
 * @描述 会员订单界面
 */

public class MemberOrderActivity extends Activity implements View.OnClickListener {

    /**
     * Layout shown in place of the member block when the order carries no member name.
     */
    private LinearLayout ll_memberOrder_sanKe;
    private ImageView iv_memberOrder_heade;
    private TextView tv_memberOrder_name;
    private TextView tv_memberOrder_phoe;
    private ImageView iv_memberOrder_arrow;
    private TextView tv_memberOrder_balance;
    private TextView tv_memberOrder_print;
    /**
     * Footer view inflated in initView; it holds the remark and order-number text views rather
     * than the activity layout.
     */
    private View footer;
    private ListView lv_memberOrder;
    private TextView tv_memberOrder_mark;
    private TextView tv_memberOrder_orderNumber;
    private RelativeLayout rl_memberOrder_back;
    private RelativeLayout rl_memberOrder_content;
    /**
     * Set from the "member_id" extra or from the response's member object; used by the balance
     * request and passed to VipDetailsActivity, so it stays null when neither source sets it.
     */
    private String memberId;

    private MemberOrderAdapter memberOrderAdapter;
    /**
     * The same instance is handed to the adapter, so rows must be added to this list in place and
     * followed by notifyDataSetChanged; assigning a new list would leave the adapter showing the
     * old one.
     */
    private ArrayList<OrderProductsMsg> orderProductsMsgList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_order);
        // FLAG_TRANSLUCENT_STATUS exists only from API 19, so the tinted status bar is applied
        // only on KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.backgurangde);
        }
        // initView must run first because initEvent and initData both use the views it looks up.
        initView();
        initEvent();
        initData();
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        String orderMsg = bundle.getString("orderMsg");

        String mark = bundle.getString("mark");
        // The adapter is attached to an empty list before either branch runs, so the bundle path
        // fills it at once and the network path fills it later in the callback.
        orderProductsMsgList = new ArrayList<>();
        memberOrderAdapter = new MemberOrderAdapter(this,
                orderProductsMsgList);
        lv_memberOrder.setAdapter(memberOrderAdapter);
        //没有传入订单信息时按订单号请求网络
        if (orderMsg == null) {
            String order_id = bundle.getString("order_id");
            getDataById(order_id);
        } else {
            // Fills the remark, order number and member header from the extras before the product
            // rows are parsed.
            getDataByBundle(mark, bundle);

            Gson gson = new Gson();
            JsonParser parser = new JsonParser();
            // orderMsg must be JSON array text; each element becomes one OrderProductsMsg, e.g. a
            // two-object array gives two list rows.
            JsonArray Jarray = parser.parse(orderMsg).getAsJsonArray();

            for (JsonElement obj : Jarray) {
                OrderProductsMsg cse = gson.fromJson(obj, OrderProductsMsg.class);
                orderProductsMsgList.add(cse);
            }
            memberOrderAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 从传入的数据显示订单和会员信息
     *
     * @param mark   备注
     * @param bundle 传入的数据
     */
    private void getDataByBundle(String mark, Bundle bundle) {
        //备注
        if (mark != null && !mark.equals("")) {
            tv_memberOrder_mark.setText(mark);
        } else {
            tv_memberOrder_mark.setText("");
        }
        //订单号
        String orderNumber = bundle.getString("order_id");
        if (orderNumber != null && !orderNumber.equals("")) {
            tv_memberOrder_orderNumber
                    .setText(orderNumber);
        } else {
            tv_memberOrder_orderNumber.setText("");
        }

        // 会员id
        memberId = bundle.getString("member_id");

        // 会员名字
        if (bundle.getString("name") == null) {
            rl_memberOrder_content.setVisibility(View.GONE);
            iv_memberOrder_arrow.setVisibility(View.GONE);
            ll_memberOrder_sanKe.setVisibility(View.VISIBLE);
        } else {
            String sex = bundle.getString("sex");
            assert sex != null;
            /* 性别*/
            if (sex.equals("1")) {
                iv_memberOrder_heade.setImageDrawable(getResources()
                        .getDrawable(R.drawable.on_vip_boy));
            } else {
                iv_memberOrder_heade.setImageDrawable(getResources()
                        .getDrawable(R.drawable.on_vip_girl));
            }
            //名字
            tv_memberOrder_name.setText(bundle.getString("name"));
            // 电话号码
            if (CustomApp.customerPhone){
                tv_memberOrder_phoe.setText(bundle.getString("phone"));
            }else {
                tv_memberOrder_phoe.setText("1** **** ***");
            }
            //余额
            getBalanceByMemberID();
        }
    }

    /**
     * 拿到点单
     *
     * @param order_id 订单号
     */
    private void getDataById(String order_id) {
        // The request is asynchronous; all view updates for this path happen in the callback
        // below.
        GoodsHttp.getByIdOrder(CustomApp.shopId, order_id, new ReListener(
                MemberOrderActivity.this) {
            @Override
            public void result(int code, Object result) {
                super.result(code, result);

                // A web error, code 0 with no result, and any other code all end in the same
                // "order not found" toast with nothing filled in.
                if (code == FinalConstant.statu.webErr) {
                    ToasUtils.toastShort(MemberOrderActivity.this, "未找到对应订单");
                } else if (code == 0) {
                    if (result == null) {
                        ToasUtils.toastShort(MemberOrderActivity.this, "未找到对应订单");
                    } else {
                        OrderMsg orderMsg = new OrderMsg();
                        // On code 0 the result is cast to a JSONObject, and each field below is
                        // read by name from it.
                        JSONObject od = (JSONObject) result;
                        // 实付
                        String actual_price = JsUtils.getValueByName("actual_price", od);
                        // 应收
                        String price = JsUtils.getValueByName("price", od);
                        // 订单号
                        String order_id = JsUtils.getValueByName("order_id", od);
                        if (order_id != null && !order_id.equals("")) {
                            tv_memberOrder_orderNumber
                                    .setText(order_id);
                        } else {
                            tv_memberOrder_orderNumber.setText("");
                        }
                        // 时间
                        String order_time = JsUtils.getValueByName("order_time", od);
                        // 退款金额
                        String refund_price = JsUtils.getValueByName("refund_price", od);
                        // 支付方式
                        String pay_way = JsUtils.getValueByName("pay_way", od);
                        // 备注
                        String mark = JsUtils.getValueByName("mark", od);
                        // 操作员ID
                        String opt_user =JsUtils.getValueByName("opt_user_id", od);
                        if (mark != null && !mark.equals("")) {
                            tv_memberOrder_mark.setText(mark);
                        } else {
                            tv_memberOrder_mark.setText("");
                        }

                        orderMsg.setActual_price(actual_price);
                        orderMsg.setOrder_id(order_id);
                        orderMsg.setRefund_price(refund_price);
                        orderMsg.setPay_way(pay_way);
                        orderMsg.setOrder_time(order_time);
                        orderMsg.setPrice(price);
                        orderMsg.setMark(mark);

                        // 会员信息
                        MemberMsg memberMsg = new MemberMsg();
                        // "member" is looked up both as an array and as an object; only when it is
                        // not an array is the object read, so an array-shaped member leaves
                        // memberMsg empty and the header unchanged.
                        JSONArray ma = JsUtils.getjsonArrayByName("member", od);
                        JSONObject mo = JsUtils.getJsobjectByName("member", od);

                        if (null == ma) {
                            // 名字
                            String name = JsUtils.getValueByName("name", mo);
                            // 性别
                            String sex = JsUtils.getValueByName("sex", mo);
                            // 电话
                            String phone = JsUtils.getValueByName("phone", mo);
                            // 会员ID（用于查询余额）
                            String memberID = JsUtils.getValueByName("member_id", mo);
                            memberMsg.setName(name);
                            memberMsg.setSex(sex);
                            memberMsg.setPhone(phone);
                            memberMsg.setMember_id(memberID);
                            // memberId is stored before getBalanceByMemberID is called below,
                            // because that request reads the field.
                            memberId = memberID;

                            // A member object without a name is shown with the same no-member
                            // layout as the bundle path.
                            if (name == null) {
                                rl_memberOrder_content.setVisibility(View.GONE);
                                iv_memberOrder_arrow.setVisibility(View.GONE);
                                ll_memberOrder_sanKe.setVisibility(View.VISIBLE);
                            } else {
                                assert sex != null;
                                /* 性别*/
                                if (sex.equals("1")) {
                                    iv_memberOrder_heade.setImageDrawable(getResources()
                                            .getDrawable(R.drawable.on_vip_boy));
                                } else {
                                    iv_memberOrder_heade.setImageDrawable(getResources()
                                            .getDrawable(R.drawable.on_vip_girl));
                                }
                                //名字
                                tv_memberOrder_name.setText(name);
                                // 电话号码
                                if (CustomApp.customerPhone){//true显示电话号,false显示掩码
                                    tv_memberOrder_phoe.setText(phone);
                                }else {
                                    tv_memberOrder_phoe.setText("1** **** ***");
                                }
                                //余额
                                getBalanceByMemberID();
                            }
                        }
                        orderMsg.setMemberMsg(memberMsg);
                        // 产品
                        JSONArray p = JsUtils.getjsonArrayByName("products", od);

                        // Without a "products" array, no rows are added, the adapter is not
                        // refreshed and no receipt data is built.
                        if (null != p) {
                            for (int j = 0; j < p.length(); j++) {
                                JSONObject po = JsUtils.getJsobjectByPosition(p, j);
                                OrderProductsMsg orderProductsMsg = new OrderProductsMsg();
                                // 产品名字
                                String name = JsUtils.getValueByName("name", po);
                                // 类别
                                String category_name = JsUtils.getValueByName("category_name", po);
                                // 单价
                                String out_price = JsUtils.getValueByName("out_price", po);
                                // 数量
                                String order_number = JsUtils.getValueByName("order_number", po);
                                // 实付
                                String actulPrice = JsUtils.getValueByName("actual_price", po);
                                // 状态
                                String is_refund = JsUtils.getValueByName("is_refund", po);
                                // 订单ID
                                String order_id2 = JsUtils.getValueByName("order_id", po);
                                // 产品id
                                String product_id = JsUtils.getValueByName("product_id", po);
                                // 图片
                                JSONArray imageAy = JsUtils.getjsonArrayByName("images", po);
                                // The loop overwrites url on every image, so the row keeps the
                                // last image's URL, e.g. three images give the third one; with no
                                // images it stays "".
                                String url = "";
                                if (null != imageAy) {
                                    for (int k = 0; k < imageAy.length(); k++) {
                                        JSONObject imageOb = JsUtils.getJsobjectByPosition(imageAy, k);
                                        // 图片
                                        url = JsUtils.getValueByName("image_url", imageOb);
                                    }
                                }
                                orderProductsMsg.setName(name);
                                orderProductsMsg.setCategory_name(category_name);
                                orderProductsMsg.setOut_price(out_price);
                                orderProductsMsg.setOrder_number(order_number);
                                orderProductsMsg.setIs_refund(is_refund);
                                orderProductsMsg.setOrder_id(order_id2);
                                orderProductsMsg.setProduct_id(product_id);
                                // The order-level pay way is copied onto every product row.
                                orderProductsMsg.setPay_way(pay_way);
                                orderProductsMsg.setUrl(url);
                                orderProductsMsg.setActual_price(actulPrice);
                                orderProductsMsgList.add(orderProductsMsg);
                            }
                            // 用户
                            JSONObject userObj = JsUtils.getJsobjectByName("user", od);
                            if (null != userObj) {
                                String truename = JsUtils.getValueByName("truename", userObj);
                                String type = JsUtils.getValueByName("type", userObj);

                                // A "user" object with type "1" shows the fixed shop-manager label
                                // instead of its truename.
                                if (null != type && type.equals("1")){
                                    truename = "店长";
                                }

                                orderMsg.setTureName(truename);
                            }else {
                                // Without a "user" object, the cashier name is looked up by
                                // matching opt_user_id against the cached CustomApp.clerkMsgList;
                                // the first match wins, and with no match or an empty list the
                                // name stays unset.
                                if (CustomApp.clerkMsgList != null
                                        && CustomApp.clerkMsgList.size() != 0){
                                    for (int m = 0;m<CustomApp.clerkMsgList.size();m++){
                                        ClerkMsg clerkMsg = CustomApp.clerkMsgList.get(m);
                                        if (clerkMsg.getUser_id().equals(opt_user)){
                                            orderMsg.setTureName(clerkMsg.getTruename());
                                            break;
                                        }
                                    }
                                }
                            }

                            // The list stored on orderMsg is the adapter's list, so buldeOrderObj
                            // reads the same rows that are displayed.
                            orderMsg.setOrderProductsMsgsList(orderProductsMsgList);
                            memberOrderAdapter.notifyDataSetChanged();

                            // A JSONException from building the receipt is only printed, so the
                            // rows already refreshed above stay on screen.
                            try {
                                buldeOrderObj(orderMsg);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    ToasUtils.toastShort(MemberOrderActivity.this,
                            "未找到对应订单");
                }
            }
        });
    }

    // 订单
    private void buldeOrderObj(OrderMsg orderMsg) throws JSONException {

        // This local list hides the field of the same name; it comes from orderMsg, which in
        // getDataById is the adapter's list.
        ArrayList<OrderProductsMsg> orderProductsMsgList = orderMsg.getOrderProductsMsgsList();

        // Each order row is reduced to the four fields the receipt uses: actual price, unit price,
        // name and quantity.
        ArrayList<ProductsMsg> productsMsgs = new ArrayList<>();
        for (int i = 0; i < orderProductsMsgList.size(); i++) {
            OrderProductsMsg orderProductsMsg = orderProductsMsgList.get(i);
            ProductsMsg productsMsg = new ProductsMsg();
            productsMsg.setActul_price(orderProductsMsg.getActual_price());
            productsMsg.setOut_price(orderProductsMsg.getOut_price());
            productsMsg.setName(orderProductsMsg.getName());
            productsMsg.setNumber(orderProductsMsg.getOrder_number());
            productsMsgs.add(productsMsg);
        }

        // 小票实体类
        CustomApp.printMsg = new PrintMsg();

        // 店铺名字
        CustomApp.printMsg.setShopName(CustomApp.shopName);
        // 时间
        CustomApp.printMsg.setOrderTime(DataUtils.stampToDate(
                "yyyy年MM月dd日 HH:mm:ss", orderMsg.getOrder_time()));
        // 实收
        CustomApp.printMsg.setActualPrice(orderMsg.getActual_price() + "元");
        // 应收
        CustomApp.printMsg.setTotalPrice(orderMsg.getPrice() + "元");
        // 收银员
        CustomApp.printMsg.setTureName(orderMsg.getTureName());
        // 产品
        CustomApp.printMsg.setProductsMsgs(productsMsgs);
        // 备注
        CustomApp.printMsg.setMark(orderMsg.getMark());

        String payWay = orderMsg.getPay_way();
        String pay_way = "";
        // Pay-way codes "1" to "5" map to display labels; any other code leaves the label as "".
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
        // 次卡消费
        CustomApp.printMsg.setOnceCardMsgs(new ArrayList<>());

        // Stored globally next to printMsg so both describe the same order.
        CustomApp.printOrderId = orderMsg.getOrder_id();

    }

    /**
     * 会员余额
     */
    private void getBalanceByMemberID() {
        // Asynchronous; the balance text is only updated when the callback gets code 0, and other
        // codes leave it unchanged.
        MemberHttp.getMemberByID(CustomApp.shopId, memberId,
                new ReListener(this) {
                    @Override
                    public void result(int code, Object result) {
                        super.result(code, result);
                        if (code == 0) {
                            JSONObject od = (JSONObject) result;
                            //余额
                            String balance = JsUtils.getValueByName("balance", od);
                            // The balance string is parsed so Java's double formatting decides the
                            // display, e.g. "12.50" shows as "余额：¥ 12.5".
                            double b = Double.parseDouble(balance);
                            tv_memberOrder_balance.setText("余额：" + "\u00A5" + " " + b);
                        }
                    }
                });
    }

    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // Sets or clears only the translucent-status bit, leaving the other window flags as they
        // are.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        // The edited LayoutParams only take effect once written back with setAttributes.
        win.setAttributes(winParams);
    }

    private void initEvent() {
        // 返回键
        rl_memberOrder_back.setOnClickListener(this);
        //会员详情
        rl_memberOrder_content.setOnClickListener(this);
        // 打印
        tv_memberOrder_print.setOnClickListener(this);
    }

    private void initView() {
        rl_memberOrder_back = (RelativeLayout) findViewById(R.id.rl_memberOrder_back);
        rl_memberOrder_content = (RelativeLayout) findViewById(R.id.rl_memberOrder_content);
        iv_memberOrder_heade = (ImageView) findViewById(R.id.iv_memberOrder_heade);
        tv_memberOrder_name = (TextView) findViewById(R.id.tv_memberOrder_name);
        tv_memberOrder_phoe = (TextView) findViewById(R.id.tv_memberOrder_phoe);
        lv_memberOrder = (ListView) findViewById(R.id.lv_memberOrder);
        iv_memberOrder_arrow = (ImageView) findViewById(R.id.iv_memberOrder_arrow);
        ll_memberOrder_sanKe = (LinearLayout) findViewById(R.id.ll_memberOrder_sanKe);
        tv_memberOrder_balance = (TextView) findViewById(R.id.tv_memberOrder_balance);
        tv_memberOrder_print = (TextView) findViewById(R.id.tv_memberOrder_print);
        // Inflated with no parent because the ListView adopts it as a footer below.
        footer = LayoutInflater.from(this).inflate(
                R.layout.footer_member_order, null);
        // The remark and order-number views are looked up in the footer, not with the activity's
        // findViewById, because they live only in the footer layout.
        tv_memberOrder_mark = (TextView) footer
                .findViewById(R.id.tv_memberOrder_mark);
        tv_memberOrder_orderNumber = (TextView) footer
                .findViewById(R.id.tv_memberOrder_orderNumber);
        // The footer is added here, before initData calls setAdapter; ListView before API 19
        // requires footers to be added before the adapter. The false flag makes it non-selectable.
        lv_memberOrder.addFooterView(footer, null, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_memberOrder_back://返回键
                finish();
                break;
            // Only the source activity name is put in the Intent; the order details are left in
            // CustomApp, and on this screen only the network path fills CustomApp.printMsg.
            case R.id.tv_memberOrder_print:// 打印
                Intent intent = new Intent(MemberOrderActivity.this, PrintTicketActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("ActivityName", "MemberOrderActivity");
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            // Passes memberId, which is still null if neither load path set it.
            case R.id.rl_memberOrder_content://会员详情
                Intent intent1 = new Intent(MemberOrderActivity.this, VipDetailsActivity.class);
                Bundle bundle1 = new Bundle();
                bundle1.putString("ActivityName", "MemberOrderActivity");
                bundle1.putString("member_id", memberId);
                intent1.putExtras(bundle1);
                startActivity(intent1);
                break;
        }
    }

    /**
     * 监听Android系统的返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity and returns true so the event is consumed; all other
        // keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end calls are paired with onResume and onPause so the analytics library
        // times this screen while it is visible.
        MobclickAgent.onPageStart("用户订单界面"); //统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Uses the same page name as onPageStart so the two calls match.
        MobclickAgent.onPageEnd("用户订单界面");
        MobclickAgent.onPause(this);
    }
}
