/*
 * Lists one member's purchases, grouped by day under collapsible sticky headers, with the member's
 * totals above. onCreate reads member_id and then sends two independent requests. One request
 * fills the price and actual-price totals. The other rebuilds salesRecordMsgList, the list the
 * adapter reads. Each product of each day becomes its own row that carries the day's figures, and
 * tapping a row opens MemberOrderActivity for that order. Back, by control or key, reopens
 * VipDetailsActivity for the member and finishes.
 */
package com.calritia.pudding.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.adapter.SalesRecordAdapter;
import com.calritia.pudding.dataBean.ClerkMsg;
import com.calritia.pudding.dataBean.SalesRecordMsg;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.http.StatisticsHttp;
import com.calritia.pudding.utils.ActivityJump;
import com.calritia.pudding.utils.JsUtils;
import com.calritia.pudding.utils.NumberUtils;
import com.calritia.pudding.utils.StringUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * 消费记录
 * One member's purchases (all time), grouped by day like QuerySalesActivity, with the member's
 * totals on top. A row opens the order. Opened from VipDetailsActivity (which finishes) with
 * member_id; back reopens the member's details.
 */
public class SpendingRecordActivity extends Activity implements View.OnClickListener {

    private LinearLayout ll_spendingRecord_back;
    private TextView tv_spendingRecord_price, tv_spendingRecord_actual, tv_spendingRecord_noData;
    private ExpandableStickyListHeadersListView expandsticky_spendingRecord;
    private AVLoadingIndicatorView av_spendingRecord;
    /**
     * The adapter holds this same list object. It is cleared and refilled in place and then
     * notifyDataSetChanged is called, so reassigning the field would leave the adapter showing the
     * old list.
     */
    private ArrayList<SalesRecordMsg> salesRecordMsgList = new ArrayList<>();
    private SalesRecordAdapter salesRecordAdapter;
    /**
     * Sent with both requests and passed back to VipDetailsActivity on exit.
     */
    private String memberId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spending_record);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.title_bar);//通知栏所需颜色
        }
        // The activity must be started with extras. If getExtras() returned null, this line would
        // throw.
        memberId = getIntent().getExtras().getString("member_id");
        initView();
        // Empty start and end times ask for the whole history.
        findmemberSaleCount("", "");
        // The two requests do not depend on each other and may answer in either order.
        findmemberSale("", "");
    }

    private void initView() {
        ll_spendingRecord_back = (LinearLayout) findViewById(R.id.ll_spendingRecord_back);
        tv_spendingRecord_price = (TextView) findViewById(R.id.tv_spendingRecord_price);
        tv_spendingRecord_actual = (TextView) findViewById(R.id.tv_spendingRecord_actual);
        tv_spendingRecord_noData = (TextView) findViewById(R.id.tv_spendingRecord_noData);
        expandsticky_spendingRecord = (ExpandableStickyListHeadersListView) findViewById(R.id.expandsticky_spendingRecord);
        av_spendingRecord = (AVLoadingIndicatorView) findViewById(R.id.av_spendingRecord);
        ll_spendingRecord_back.setOnClickListener(this);
        salesRecordAdapter = new SalesRecordAdapter(this, salesRecordMsgList);
        expandsticky_spendingRecord.setAdapter(salesRecordAdapter);
        // A header tap toggles its day group. The arrow points up while the group is expanded and
        // down while it is collapsed.
        expandsticky_spendingRecord.setOnHeaderClickListener(new StickyListHeadersListView.OnHeaderClickListener() {
            @Override
            public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky) {
                // The arrow is looked up inside the tapped header view, so only that header's icon
                // changes.
                ImageView iv_queryrecord_arrow = (ImageView) header.findViewById(R.id.iv_queryrecord_arrow);
                if (expandsticky_spendingRecord.isHeaderCollapsed(headerId)) {
                    expandsticky_spendingRecord.expand(headerId);
                    iv_queryrecord_arrow.setImageDrawable(getResources().getDrawable(R.drawable.arrow_u));
                } else {
                    expandsticky_spendingRecord.collapse(headerId);
                    iv_queryrecord_arrow.setImageDrawable(getResources().getDrawable(R.drawable.arrow_d));
                }
            }
        });
        salesRecordAdapter.setOnMyItemClickListener(new SalesRecordAdapter.OnMyItemClickListener() {
            @Override
            public void onMyItemClick(int position, Object object) {
                SalesRecordMsg salesRecordMsg = (SalesRecordMsg) object;
                Intent intent = new Intent(SpendingRecordActivity.this, MemberOrderActivity.class);
                Bundle bundle = new Bundle();
                // Only the order id is passed on; MemberOrderActivity loads the order itself.
                bundle.putString("order_id", salesRecordMsg.getOrder_id());
                intent.putExtras(bundle);
                startActivity(intent);
            }

            @Override
            public void onMyItemLongClick(int position, Object object) {
            }
        });
    }

    // 会员消费合计
    private void findmemberSaleCount(String start, String end) {
        StatisticsHttp.findmemberSaleCount(CustomApp.shopId, start, end, memberId, new ReListener(this) {
            @Override
            public void result(int code, Object result) {
                // If the request fails, the totals keep whatever the layout shows.
                if (code == 0) {
                    String price = JsUtils.getValueByName("price", (JSONObject) result);
                    String actual_price = JsUtils.getValueByName("actual_price", (JSONObject) result);
                    // A value is shown only if it parses as a double, formatted by
                    // NumberUtils.saveOne. A text such as "null" leaves the field unchanged.
                    if (price != null && StringUtils.isStringIsDouble(price)) {
                        tv_spendingRecord_price.setText(NumberUtils.saveOne(Double.parseDouble(price)));
                    }
                    if (actual_price != null && StringUtils.isStringIsDouble(actual_price)) {
                        tv_spendingRecord_actual.setText(NumberUtils.saveOne(Double.parseDouble(actual_price)));
                    }
                }
                super.result(code, result);
            }
        });
    }

    // 会员消费记录
    private void findmemberSale(String start, String end) {
        av_spendingRecord.smoothToShow();
        StatisticsHttp.findmemberSale(CustomApp.shopId, start, end, memberId, new ReListener(this) {
            @Override
            public void result(int code, Object result) {
                // The loader hides on every reply. On a nonzero code the previous list and the
                // no-data state stay as they were.
                av_spendingRecord.smoothToHide();
                if (code == 0) {
                    // The list is cleared before parsing, so a repeated call replaces rows instead
                    // of appending to them.
                    salesRecordMsgList.clear();
                    JSONArray objArray = (JSONArray) result;
                    // A null array leaves the list empty, and the no-data text then shows.
                    if (objArray != null) {
                        setDataFromJSon(objArray);
                    }
                    tv_spendingRecord_noData.setVisibility(salesRecordMsgList.size() == 0 ? View.VISIBLE : View.GONE);
                    salesRecordAdapter.notifyDataSetChanged();
                }
                super.result(code, result);
            }
        });
    }

    // 解析数据：每天一组，每个商品一行（同 QuerySalesActivity）
    private void setDataFromJSon(JSONArray objArray) {
        // Each element is one day holding a "products" array. A day without that array adds no
        // rows, so it gets no header.
        for (int i = 0; i < objArray.length(); i++) {
            JSONObject salesRecord = JsUtils.getJsobjectByPosition(objArray, i);
            JSONArray productArray = JsUtils.getjsonArrayByName("products", salesRecord);
            if (productArray == null) {
                continue;
            }
            for (int j = 0; j < productArray.length(); j++) {
                SalesRecordMsg salesRecordMsg = new SalesRecordMsg();
                // The day's fields are copied into every product row so the adapter can group rows
                // under a day header. For example, a day with 3 products yields 3 rows sharing the
                // same day, week, price and actual_price.
                salesRecordMsg.setActual_price(JsUtils.getValueByName("actual_price", salesRecord));
                salesRecordMsg.setRefund_price(JsUtils.getValueByName("refund_price", salesRecord));
                salesRecordMsg.setPrice(JsUtils.getValueByName("price", salesRecord));
                salesRecordMsg.setWeek(JsUtils.getValueByName("week", salesRecord));
                salesRecordMsg.setDay(JsUtils.getValueByName("day", salesRecord));
                JSONObject product = JsUtils.getJsobjectByPosition(productArray, j);
                // The operator of each product becomes a ClerkMsg, with its name and type attached
                // to the row.
                JSONObject opt_user = JsUtils.getJsobjectByName("opt_user", product);
                ClerkMsg clerkMsg = new ClerkMsg();
                clerkMsg.setTruename(JsUtils.getValueByName("truename", opt_user));
                clerkMsg.setType(JsUtils.getValueByName("type", opt_user));
                salesRecordMsg.setName(JsUtils.getValueByName("name", product));
                salesRecordMsg.setPay_way(JsUtils.getValueByName("pay_way", product));
                salesRecordMsg.setOrder_time(JsUtils.getValueByName("order_time", product));
                salesRecordMsg.setCategory_name(JsUtils.getValueByName("category_name", product));
                salesRecordMsg.setMember_id(JsUtils.getValueByName("member_id", product));
                salesRecordMsg.setOut_price(JsUtils.getValueByName("out_price", product));
                salesRecordMsg.setOrder_number(JsUtils.getValueByName("order_number", product));
                salesRecordMsg.setVersion(JsUtils.getValueByName("version", product));
                salesRecordMsg.setIs_refund(JsUtils.getValueByName("is_refund", product));
                salesRecordMsg.setOrder_id(JsUtils.getValueByName("order_id", product));
                salesRecordMsg.setProduct_id(JsUtils.getValueByName("product_id", product));
                // This is the product's own actual_price, kept apart from the day total that
                // setActual_price stores above.
                salesRecordMsg.setActualPrice(JsUtils.getValueByName("actual_price", product));
                salesRecordMsg.setClerkMsg(clerkMsg);
                salesRecordMsgList.add(salesRecordMsg);
            }
        }
    }

    // The caller finished, so back opens the member's details again.
    private void back() {
        // Reopens VipDetailsActivity with memberId, because the caller finished when it opened
        // this screen.
        ActivityJump.toActivityWith(this, VipDetailsActivity.class, memberId);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_spendingRecord_back:
                back();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key takes the same path as the back control, so both return to the member's
            // details.
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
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

    @Override
    protected void onResume() {
        super.onResume();
        // The page name must match the one in onPageEnd for the analytics visit to pair.
        MobclickAgent.onPageStart("消费记录");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("消费记录");
        MobclickAgent.onPause(this);
    }
}
