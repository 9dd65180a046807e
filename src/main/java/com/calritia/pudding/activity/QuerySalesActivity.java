/*
 * Shows a shop's sales for a date range: two totals and a list of product sale rows under
 * collapsible sticky headers. Each query sends the same pair of stamps to StatisticsHttp twice,
 * once for the totals (findSaleCount) and once for the records (findSale); both answer
 * asynchronously through ReListener callbacks that update the views. At start the range is the
 * first day of the current month up to now. A new range comes from the date-range picker
 * (onDateSet then getDataByDay), from pull-to-refresh (Refresh, then the handler, then
 * getDataByDay) or from a change to the month label. The day strings startTime and endTime and the
 * list that backs the adapter are shared by all these paths, and initView must run before anything
 * touches them.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.borax12.materialdaterangepicker.date.DatePickerDialog;
import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.adapter.SalesRecordAdapter;
import com.calritia.pudding.customview.RefreshableView;
import com.calritia.pudding.dataBean.ClerkMsg;
import com.calritia.pudding.dataBean.SalesRecordMsg;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.http.StatisticsHttp;
import com.calritia.pudding.utils.DataUtils;
import com.calritia.pudding.utils.JsUtils;
import com.calritia.pudding.utils.NumberUtils;
import com.calritia.pudding.utils.ToasUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Description:销售查询界面
 */
public class QuerySalesActivity extends Activity implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    private LinearLayout ll_querysales_back, ll_querysales_date,ll_querySales_time;
    private TextView tv_querysales_date, tv_querysales_vip, tv_querysales_sankenum,tv_querySales_start,tv_querySales_end;
    private RefreshableView refrelash_querysales;
    private ExpandableStickyListHeadersListView expandsticky_querysales;
    //没有记录提示界面
    private RelativeLayout rl_querysales_remind;
    private AVLoadingIndicatorView av_query_sales;
    private Handler handler;
    /**
     * Backing list for salesRecordAdapter; the code only clears and refills it in place, then
     * calls notifyDataSetChanged, and never replaces the reference.
     */
    private ArrayList<SalesRecordMsg> salesRecordMsgList;
    private SalesRecordAdapter salesRecordAdapter;
    private DatePickerDialog datePickerDialog;
    /**
     * Day strings in "yyyy年MM月dd日" form, not stamps; getDataByDay adds the times of day and
     * converts them on every query.
     */
    private String startTime,endTime;

    private TimePickerView pvTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_sales);
        // The translucent status bar and tint are applied only from API 19 upward, matching the
        // KITKAT target of setTranslucentStatus.
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.white_background);
        }
        // initView must come before initEvent: the month label gets its text before the
        // TextWatcher is attached, so that first setText does not start an extra query.
        initView();
        initEvent();
        // These locals shadow the fields of the same names; the fields keep the plain day strings
        // set in initView, which getDataByDay relies on.
        String startTime = DataUtils.getFirstdayofThisMonth("yyyy年MM月dd日");
        startTime+=" 00:00:00";
        String endTime = DataUtils.getTime("yyyy年MM月dd日 HH:mm:ss");
        try {
            //查询本月第一天到现在的营收额
            startTime = DataUtils.dateToStamp("yyyy年MM月dd日 HH:mm:ss", startTime);
            endTime = DataUtils.dateToStamp("yyyy年MM月dd日 HH:mm:ss", endTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        findSaleCount(startTime, endTime);
        findSale(startTime, endTime);
        // Created here, on the activity's thread, so the message posted by Refresh makes
        // getDataByDay run on this thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {

                    getDataByDay();
                }
            }
        };
    }

    //获取销售记录表
    private void findSale(String start, String end) {
        // The indicator is hidden again in every branch of the callback, whether or not the
        // request succeeded.
        av_query_sales.smoothToShow();
        StatisticsHttp.findSale(CustomApp.shopId, start, end, CustomApp.userId, new ReListener(this) {
            @Override
            public void result(int code, Object result) {
                if (code == 0) {
                    JSONArray objArray= (JSONArray) result;
                    // An empty or missing array shows the no-records view and empties the list, so
                    // rows from an earlier range are not left on screen.
                    if(objArray==null||objArray.length()==0){
                        rl_querysales_remind.setVisibility(View.VISIBLE);
                        av_query_sales.smoothToHide();
                        if (salesRecordMsgList != null && salesRecordMsgList.size()!=0) {
                            salesRecordMsgList.clear();
                            salesRecordAdapter.notifyDataSetChanged();
                        }
                        return;
                    }
                    // A non-empty answer replaces the old rows rather than adding to them; the
                    // remind view is hidden before the list is refilled.
                    if (salesRecordMsgList != null) {
                        salesRecordMsgList.clear();
                    }
                    rl_querysales_remind.setVisibility(View.GONE);
                    setDataFromJSon(salesRecordMsgList, objArray);
                    av_query_sales.smoothToHide();
                    salesRecordAdapter.notifyDataSetChanged();
                } else {
                    av_query_sales.smoothToHide();
                }
                // The base ReListener handling runs after the views are updated, for success and
                // failure alike.
                super.result(code, result);
            }
        });
    }

    //解析数据
    private void setDataFromJSon(ArrayList<SalesRecordMsg> salesRecordMsgList, JSONArray objArray) {
        // Flattens the answer into one row per product. Fields of the enclosing record (both
        // prices, refund, week, day) are copied into every row of that record, while the name,
        // order data, clerk and the product's own actual_price come from the product. Example: two
        // records with 3 products and no "products" array give 3 rows, all from the first record.
        // The parameter shadows the field but receives the same list from findSale.
        for (int i = 0; i < objArray.length(); i++) {
            JSONObject salesRecord = JsUtils.getJsobjectByPosition(objArray, i);
            JSONArray productArray= JsUtils.getjsonArrayByName("products",salesRecord);
            if(productArray!=null) {
                for(int j=0;j< productArray.length();j++){
                    SalesRecordMsg salesRecordMsg = new SalesRecordMsg();
                    salesRecordMsg.setActual_price(JsUtils.getValueByName("actual_price", salesRecord));
                    salesRecordMsg.setRefund_price(JsUtils.getValueByName("refund_price", salesRecord));
                    salesRecordMsg.setPrice(JsUtils.getValueByName("price", salesRecord));
                    salesRecordMsg.setWeek(JsUtils.getValueByName("week", salesRecord));
                    salesRecordMsg.setDay(JsUtils.getValueByName("day", salesRecord));
                    JSONObject product=JsUtils.getJsobjectByPosition(productArray,j);
                    // Each row gets its own ClerkMsg, built from the product's "opt_user" object.
                    JSONObject opt_user = JsUtils.getJsobjectByName("opt_user", product);
                    ClerkMsg clerkMsg=new ClerkMsg();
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
                    // Both actual prices are kept: setActual_price holds the record's value and
                    // setActualPrice holds the product's.
                    salesRecordMsg.setActualPrice(JsUtils.getValueByName("actual_price", product));
                    salesRecordMsg.setClerkMsg(clerkMsg);
                    salesRecordMsgList.add(salesRecordMsg);
                }
            }
        }
    }


    //获取营收额
    private void findSaleCount(String start, String end) {
        StatisticsHttp.findSaleCount(CustomApp.shopId, start, end, CustomApp.userId, new ReListener(this) {
            @Override
            public void result(int code, Object result) {
                if (code == 0) {
                    // Expects both fields to be numeric strings; parseDouble throws otherwise, and
                    // nothing here catches it.
                    String price = JsUtils.getValueByName("price", (JSONObject) result);
                    String actual_price = JsUtils.getValueByName("actual_price", (JSONObject) result);
                    double p = Double.parseDouble(price);
                    double a_price = Double.parseDouble(actual_price);
                    // "price" is shown in tv_querysales_vip and "actual_price" in
                    // tv_querysales_sankenum, each formatted through NumberUtils.saveOne.
                    tv_querysales_vip.setText(NumberUtils.saveOne(p));
                    tv_querysales_sankenum.setText(NumberUtils.saveOne(a_price));
                }
                super.result(code, result);
            }
        });
    }

    private void initEvent() {
        ll_querysales_back.setOnClickListener(this);
        ll_querysales_date.setOnClickListener(this);
        // ll_querysales_date is also registered but has no case in onClick, so a click on it goes
        // to the default branch and does nothing.
        ll_querySales_time.setOnClickListener(this);
        tv_querysales_date.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = "yyyy-MM";
                String nowMonth = DataUtils.getTime(str);
                String chooseTime = tv_querysales_date.getText().toString();
                String dayOfLastMonth = DataUtils.getLastDayOfMonth("yyyy年MM月dd日", chooseTime);
                dayOfLastMonth += " 23:59:59";
                if (chooseTime.equals(nowMonth)) {
                    dayOfLastMonth = DataUtils.getTime("yyyy年MM月dd日 HH:mm:ss");
                }

                String dayofFirstMonth = chooseTime + "-1";
                dayofFirstMonth += " 00:00:00";
                try {
                    dayOfLastMonth = DataUtils.dateToStamp("yyyy年MM月dd日 HH:mm:ss", dayOfLastMonth);
                    dayofFirstMonth = DataUtils.dateToStamp("yyyy-MM-dd HH:mm:ss", dayofFirstMonth);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                //根据时间查询销售额和营业额
                findSaleCount(dayofFirstMonth, dayOfLastMonth);
                findSale(dayofFirstMonth, dayOfLastMonth);
            }
        });
    }


    private void initView() {
        ll_querysales_back = (LinearLayout) findViewById(R.id.ll_querysales_back);
        ll_querysales_date = (LinearLayout) findViewById(R.id.ll_querysales_date);
        tv_querysales_date = (TextView) findViewById(R.id.tv_querysales_date);
        tv_querysales_vip = (TextView) findViewById(R.id.tv_querysales_vip);
        tv_querysales_sankenum = (TextView) findViewById(R.id.tv_querysales_sankenum);
        refrelash_querysales = (RefreshableView) findViewById(R.id.refrelash_querysales);
        expandsticky_querysales = (ExpandableStickyListHeadersListView) findViewById(R.id.expandsticky_querysales);
        rl_querysales_remind = (RelativeLayout) findViewById(R.id.rl_querysales_remind);
        av_query_sales = (AVLoadingIndicatorView) findViewById(R.id.av_query_sales);
        tv_querySales_start= (TextView) findViewById(R.id.tv_querySales_start);
        tv_querySales_end= (TextView) findViewById(R.id.tv_querySales_end);
        ll_querySales_time= (LinearLayout) findViewById(R.id.ll_querySales_time);
        // The picker labels and the startTime/endTime fields start with the same month-to-date
        // range that onCreate queries.
        tv_querySales_end.setText(DataUtils.getTime("yyyy年MM月dd日"));
        tv_querySales_start.setText(DataUtils.getFirstdayofThisMonth("yyyy年MM月dd日"));
        startTime=DataUtils.getFirstdayofThisMonth("yyyy年MM月dd日");
        endTime=DataUtils.getTime("yyyy年MM月dd日");
        tv_querysales_date.setText(DataUtils.getTime("yyyy-MM"));
        //设置时间周期选择器
        Calendar now = Calendar.getInstance();
        // The library's month argument is zero-based, as Calendar.MONTH is; onDateSet adds one
        // back.
        datePickerDialog =DatePickerDialog.newInstance(QuerySalesActivity.this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setAccentColor(Color.rgb(31,201,235));
        datePickerDialog.setStartTitle("开始时间");
        datePickerDialog.setEndTitle("结束时间");
        refrelash_querysales.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                Refresh();
            }
        }, 0);

        salesRecordMsgList = new ArrayList<>();
        salesRecordAdapter = new SalesRecordAdapter(QuerySalesActivity.this, salesRecordMsgList);
        expandsticky_querysales.setAdapter(salesRecordAdapter);
        // Clicking a header toggles its group and swaps the arrow: up when the group has just been
        // expanded, down when it has been collapsed.
        expandsticky_querysales.setOnHeaderClickListener(new StickyListHeadersListView.OnHeaderClickListener() {
            @Override
            public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky) {
                ImageView iv_queryrecord_arrow = (ImageView) header.findViewById(R.id.iv_queryrecord_arrow);
                if (expandsticky_querysales.isHeaderCollapsed(headerId)) {
                    expandsticky_querysales.expand(headerId);
                    iv_queryrecord_arrow.setImageDrawable(getResources().getDrawable(R.drawable.arrow_u));
                } else {
                    expandsticky_querysales.collapse(headerId);
                    iv_queryrecord_arrow.setImageDrawable(getResources().getDrawable(R.drawable.arrow_d));
                }
            }
        });
        salesRecordAdapter.setOnMyItemClickListener(new SalesRecordAdapter.OnMyItemClickListener() {
            @Override
            public void onMyItemClick(int position, Object object) {
                SalesRecordMsg salesRecordMsg= (SalesRecordMsg) object;
                // Opens the order screen for the tapped row, passing only its order_id; a long
                // click does nothing.
                Intent intent=new Intent(QuerySalesActivity.this,MemberOrderActivity.class);
                Bundle bundle=new Bundle();
                bundle.putString("order_id",salesRecordMsg.getOrder_id());
                intent.putExtras(bundle);
                startActivity(intent);
            }

            @Override
            public void onMyItemLongClick(int position, Object object) {

            }
        });
    }

    //下拉刷新
    private void Refresh() {
        // Waits 800 ms on whatever thread calls onRefresh, then hands the reload to the handler
        // instead of calling getDataByDay directly, so the queries and view updates run on the
        // handler's thread. finishRefreshing is called right away and does not wait for the
        // queries to answer.
        try {
            Thread.sleep(800);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Message msg = new Message();
        msg.what = 0;
        handler.sendMessage(msg);
        refrelash_querysales.finishRefreshing();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // Sets or clears only the translucent-status bit and leaves the other window flags as they
        // are.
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
            case R.id.ll_querysales_back:
                finish();
                break;
            //选择时间段
            case R.id.ll_querySales_time:
                // Opens the range picker; the chosen range comes back through onDateSet.
                datePickerDialog.show(getFragmentManager(), "Datepickerdialog");
                break;
            default:
                break;
        }
    }

    //    响应返回按钮
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key always closes the screen and is marked as handled; other keys go to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        } else return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking is paired: onPageStart here and onPageEnd in onPause use the same page
        // name.
        MobclickAgent.onPageStart("销售查询界面");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("销售查询界面");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth, int yearEnd, int monthOfYearEnd, int dayOfMonthEnd) {
        // Zero-pads the month and day so the built strings match the "yyyy年MM月dd日" pattern.
        // Example: monthOfYear 2 and dayOfMonth 5 become "03" and "05", giving "...年03月05日".
        String month="";
        if(monthOfYear+1<10){
            month="0"+(monthOfYear+1);
        }else{
            month=""+(monthOfYear+1);
        }
        String day="";
        if(dayOfMonth<10){
            day="0"+dayOfMonth;
        }else{
            day=""+dayOfMonth;
        }

        String monthEnd="";
        if(monthOfYearEnd+1<10){
            monthEnd="0"+(monthOfYearEnd+1);
        }else{
            monthEnd=""+(monthOfYearEnd+1);
        }
        String dayEnd="";
        if(dayOfMonthEnd<10){
            dayEnd="0"+dayOfMonthEnd;
        }else{
            dayEnd=""+dayOfMonthEnd;
        }
        // The stamps are parsed as ints for the comparison, so dateToStamp must return a whole
        // number within int range. If a ParseException occurs, both stay 0 and the check below
        // passes.
        int st=0;
        int et=0;
        try {
           st = Integer.parseInt(DataUtils.dateToStamp("yyyy年MM月dd日", year + "年" + month + "月" + day+"日"));
           et = Integer.parseInt(DataUtils.dateToStamp("yyyy年MM月dd日",yearEnd + "年" + monthEnd + "月" + dayEnd+"日"));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Only a valid order (start not after end) updates the shared fields and labels and
        // reloads; an equal start and end is accepted and covers that whole single day.
        if(st>et){
            ToasUtils.toastLong(this,"开始时间不能大于结束时间");
        }else{
            startTime=year + "年" + month + "月" + day+"日";
            endTime=yearEnd + "年" + monthEnd + "月" + dayEnd+"日";
            tv_querySales_start.setText(startTime);
            tv_querySales_end.setText(endTime);
            getDataByDay();
        }

    }

    //获取对应数据
    private void getDataByDay(){
        // Widens the stored day strings to full days, so the range includes both end dates.
        // Example: "…日" becomes "…日 00:00:00" for the start and "…日 23:59:59" for the end, before
        // both are turned into stamps.
        String start=startTime+" 00:00:00";
        String end=endTime+" 23:59:59";
        try {
            //查询所选起止日期内的营收额
            start = DataUtils.dateToStamp("yyyy年MM月dd日 HH:mm:ss", start);
            end = DataUtils.dateToStamp("yyyy年MM月dd日 HH:mm:ss",end);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        findSaleCount(start, end);
        findSale(start, end);
    }
}
