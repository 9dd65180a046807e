/*
 * Shows a member's recharge history for the current shop. Logs are fetched through
 * MemberHttp.loadedLogs, and the JSON reply fills the total, the scan count and the list; a
 * reminder panel appears when no logs come back. A date-range dialog sets startTime and endTime,
 * and getDataByDay turns them into stamps before requesting again. Pull-to-refresh posts a message
 * to the Handler, which reloads either the unfiltered list or the chosen range, depending on
 * whether startTime is set. onCreate runs initView before initEvent and the first load, because
 * both use the views it looks up.
 */
package com.calritia.pudding.activity;

import android.annotation.TargetApi;
import android.app.Activity;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.borax12.materialdaterangepicker.date.DatePickerDialog;
import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.adapter.RechargeRecordAdapter;
import com.calritia.pudding.customview.RefreshableView;
import com.calritia.pudding.dataBean.OnceCardMsg;
import com.calritia.pudding.dataBean.RechargeRecordMsg;
import com.calritia.pudding.http.MemberHttp;
import com.calritia.pudding.http.ReListener;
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

/**
 * 充值记录界面
 */
public class RechargeRecordActivity extends Activity implements View.OnClickListener, DatePickerDialog.OnDateSetListener {
    private LinearLayout ll_rechargerecord_back;// 返回键
    private LinearLayout ll_rechargerecord_date;// 充值时间点击
    private TextView tv_rechargerecord_cumulative;// 当期累计充值
    private TextView tv_rechargerecord_sankenum;// 当期扫卡次数
    private RefreshableView refrelash_rechargerecord;// 刷新布局
    /**
     * Read from the "member_id" extra in onCreate and passed unchanged to every load, both
     * filtered and unfiltered.
     */
    public String memberId;// 会员id
    private RelativeLayout rl_rechargerecord_remind;// 提醒开卡
    private TextView tv_rechargerecord_date;// 时间选择
    /**
     * Replaced by a new list on each non-empty reply; the empty-reply branch clears it instead, so
     * rows from an earlier load disappear.
     */
    private ArrayList<RechargeRecordMsg> rechargeRecordMsgList;// 充值记录列表
    private ListView lv_rechargerecord;// 充值记录展示
    private RechargeRecordAdapter rechargeRecordAdapter;
    private AVLoadingIndicatorView av_recharge_record;
    /**
     * Created in onCreate after the first load is started; it acts only on messages whose what is
     * 0.
     */
    private Handler handler;// 消息发送接收
    private TimePickerView pvTime;

    private TextView tv_rechargeRecord_start, tv_rechargeRecord_end;
    private LinearLayout ll_rechargeRecord_time;
    private DatePickerDialog datePickerDialog;
    /**
     * Both null means no range is chosen. onDateSet sets them together only when the start is not
     * after the end, and getDataByDay and the Handler read them.
     */
    private String startTime, endTime;// 开始，结束

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.backgurangde);//设置上方状态栏颜色
        }
        setContentView(R.layout.activity_recharge_record);
        // getExtras() is dereferenced directly, so the starting Intent must carry extras with
        // member_id.
        memberId = getIntent().getExtras().getString("member_id");
        initView();
        initEvent();
        // The first load has no range, so null start and end are sent and the server decides what
        // to return.
        loadedLogs(memberId, null, null);

        // The refresh signal from Refresh() arrives here. A null startTime means no range was ever
        // chosen, so everything is reloaded; otherwise the stored range is requested again.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    if (startTime == null) {
                        loadedLogs(memberId, null, null);
                    } else {
                        getDataByDay();
                    }
                }
            }
        };
    }


    /**
     * 获取充值记录
     */
    private void loadedLogs(String memberId, String startTime, String endTime) {
        // The indicator is hidden again on every path below.
        av_recharge_record.smoothToShow();
        // CustomApp.shopId scopes the query. In the callback, state 0 is treated as success; any
        // other state only hides the loading indicator before the shared handling.
        MemberHttp.loadedLogs(CustomApp.shopId, memberId, startTime, endTime, new ReListener(this) {
            @Override
            public void result(int state, Object result) {
                if (state == 0) {
                    JSONArray loadedCashLogs = JsUtils.getjsonArrayByName("loadedCashLogs", (JSONObject) result);
                    // An absent or empty loadedCashLogs array shows the reminder and resets the
                    // total and the count to zero. For example, narrowing the range to a period
                    // with no recharges empties a list that was full before.
                    if (loadedCashLogs == null || loadedCashLogs.length() == 0) {
                        // 提醒充值次数为空
                        rl_rechargerecord_remind.setVisibility(View.VISIBLE);
                        av_recharge_record.smoothToHide();// 关闭动画
                        // saveOne(0d) keeps the zero total in the same number format that a
                        // non-empty reply gets.
                        tv_rechargerecord_cumulative.setText(String.valueOf(NumberUtils.saveOne(0d)));
                        tv_rechargerecord_sankenum.setText("0次");
                        // If the first load is already empty, no list or adapter exists yet, so
                        // the method returns before touching them.
                        if (rechargeRecordMsgList == null || rechargeRecordMsgList.size() == 0) {
                            return;
                        } else {
                            rechargeRecordMsgList.clear();
                            rechargeRecordAdapter.notifyDataSetChanged();
                        }
                        return;
                    }
                    // A new list and a new adapter are built on each successful load, rather than
                    // refilling the old ones.
                    rechargeRecordMsgList = new ArrayList<RechargeRecordMsg>();
                    rl_rechargerecord_remind.setVisibility(View.GONE);

                    // 当前累计充值
                    double amount = Double.parseDouble(JsUtils.getValueByName("amount", (JSONObject) result));
                    // 当前扫卡次数
                    String loadedTimes = JsUtils.getValueByName("loadedTimes", (JSONObject) result);

                    // 当前累加充值
                    tv_rechargerecord_cumulative.setText(String.valueOf(NumberUtils.saveOne(amount)));
                    tv_rechargerecord_sankenum.setText(loadedTimes + "次");

                    // Parses loadedCashLogs a second time from the same result and appends one
                    // RechargeRecordMsg per entry, in array order.
                    setDataFromJSon(rechargeRecordMsgList, result);

                    av_recharge_record.smoothToHide();// 关闭动画
                    // The adapter is created only here, on a non-empty reply, which is why the
                    // empty branch checks the list before notifying it.
                    rechargeRecordAdapter = new RechargeRecordAdapter(context, rechargeRecordMsgList);
                    lv_rechargerecord.setAdapter(rechargeRecordAdapter);
                } else {
                    av_recharge_record.smoothToHide();// 关闭动画
                }
                // super.result runs after the UI updates on every path, so ReListener's shared
                // handling comes last.
                super.result(state, result);
            }
        });


    }

    /**
     * 填充每次充值信息
     */
    private void setDataFromJSon(ArrayList<RechargeRecordMsg> rechargeRecordMsgList, Object result) {
        // Copies each entry's fields into the given list as strings. The nested user object
        // supplies the clerk name and type, and the nested card object supplies the card id for an
        // OnceCardMsg built with the entry's index.
        JSONArray loadedCashLogs = JsUtils.getjsonArrayByName("loadedCashLogs", (JSONObject) result);
        if (loadedCashLogs != null) {
            for (int i = 0; i < loadedCashLogs.length(); i++) {
                JSONObject cashObj = JsUtils.getJsobjectByPosition(loadedCashLogs, i);
                RechargeRecordMsg rechargeRecordMsg = new RechargeRecordMsg();
                rechargeRecordMsg.setMember_id(JsUtils.getValueByName("member_id", cashObj));
                rechargeRecordMsg.setNumber(JsUtils.getValueByName("number", cashObj));
                rechargeRecordMsg.setAmount(JsUtils.getValueByName("amount", cashObj));
                rechargeRecordMsg.setGive_number(JsUtils.getValueByName("give_number", cashObj));
                rechargeRecordMsg.setCard_id(JsUtils.getValueByName("card_id", cashObj));
                rechargeRecordMsg.setCreated(JsUtils.getValueByName("created", cashObj));
                rechargeRecordMsg.setPayWay(JsUtils.getValueByName("pay_way", cashObj));
                // user and card are nested objects inside each log entry; their fields are read
                // through the same JsUtils helpers as the top-level ones.
                JSONObject clerkObj = JsUtils.getJsobjectByName("user", cashObj);
                rechargeRecordMsg.setClerkName(JsUtils.getValueByName("truename", clerkObj));
                rechargeRecordMsg.setUserType(JsUtils.getValueByName("type", clerkObj));
                JSONObject onceCardObj = JsUtils.getJsobjectByName("card", cashObj);
                OnceCardMsg onceCardMsg = new OnceCardMsg(i);
                if (onceCardMsg != null) {
                    onceCardMsg.setCard_id(JsUtils.getValueByName("card_id", onceCardObj));
                }
                rechargeRecordMsg.setOnceCardMsg(onceCardMsg);
                rechargeRecordMsgList.add(rechargeRecordMsg);
            }
        }
    }

    /**
     * Registers click handling for the back row and the range row, and adds a watcher that reloads
     * the logs whenever the month text in tv_rechargerecord_date changes.
     */
    private void initEvent() {
        ll_rechargerecord_back.setOnClickListener(this);
        ll_rechargerecord_date.setOnClickListener(this);
        ll_rechargeRecord_time.setOnClickListener(this);
        // 输入框内容变化
        tv_rechargerecord_date.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The start is the shown text with "-1" appended, at 00:00:00. The end is the
                // month's last day from DataUtils, at 23:59:59. Both are converted to stamps
                // before loading.
                String chooseTime = tv_rechargerecord_date.getText().toString();
                String dayOfLastMonth = DataUtils.getLastDayOfMonth("yyyy年MM月dd日", chooseTime);
                String dayofFirstMonth = chooseTime + "-1";
                try {
                    dayOfLastMonth = DataUtils.dateToStamp("yy年MM月dd日 HH:mm:ss", dayOfLastMonth + " 23:59:59");
                    dayofFirstMonth = DataUtils.dateToStamp("yy-MM-dd HH:mm:ss", dayofFirstMonth + " 00:00:00");
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                loadedLogs(memberId, dayofFirstMonth, dayOfLastMonth);
            }
        });
    }


    /**
     * Looks up every view and puts the range header in its unfiltered state. Then it clears the
     * range, builds the range dialog and hooks pull-to-refresh to Refresh().
     */
    private void initView() {
        ll_rechargerecord_back = (LinearLayout) findViewById(R.id.ll_rechargerecord_back);
        ll_rechargerecord_date = (LinearLayout) findViewById(R.id.ll_rechargerecord_date);
        tv_rechargerecord_cumulative = (TextView) findViewById(R.id.tv_rechargerecord_cumulative);
        tv_rechargerecord_sankenum = (TextView) findViewById(R.id.tv_rechargerecord_sankenum);
        refrelash_rechargerecord = (RefreshableView) findViewById(R.id.refrelash_rechargerecord);
        rl_rechargerecord_remind = (RelativeLayout) findViewById(R.id.rl_rechargerecord_remind);
        tv_rechargerecord_date = (TextView) findViewById(R.id.tv_rechargerecord_date);
        lv_rechargerecord = (ListView) findViewById(R.id.lv_rechargerecord);
        av_recharge_record = (AVLoadingIndicatorView) findViewById(R.id.av_recharge_record);
        tv_rechargeRecord_start = (TextView) findViewById(R.id.tv_rechargeRecord_start);
        tv_rechargeRecord_end = (TextView) findViewById(R.id.tv_rechargeRecord_end);
        ll_rechargeRecord_time = (LinearLayout) findViewById(R.id.ll_rechargeRecord_time);

        // Unfiltered state: only the end label shows, reading "历史记录", and the start label stays
        // hidden until a range is accepted in onDateSet.
        tv_rechargeRecord_end.setText("历史记录");
        tv_rechargeRecord_start.setVisibility(View.GONE);

        // Cleared so the Handler's refresh reloads the unfiltered list until a range has been
        // chosen.
        startTime = null;
        endTime = null;

        //时间选择器
        Calendar now = Calendar.getInstance();
        // The dialog opens on today. Calendar.MONTH is zero-based, which matches the months
        // onDateSet receives and adds 1 to.
        datePickerDialog = DatePickerDialog.newInstance(
                this,
                now.get(Calendar.YEAR), // Initial year selection
                now.get(Calendar.MONTH), // Initial month selection
                now.get(Calendar.DAY_OF_MONTH) // Initial day selection
        );
        //设置时间选择器的主题色
        datePickerDialog.setAccentColor(Color.rgb(31, 201, 235));

        datePickerDialog.setStartTitle("开始时间");
        datePickerDialog.setEndTitle("结束时间");

        refrelash_rechargerecord.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                Refresh();
            }
        }, refrelash_rechargerecord.getId());
    }

    /**
     * 设置刷新动画
     */
    private void Refresh() {
        // Waits 800 ms, then sends what 0 to the Handler, which starts the reload.
        // finishRefreshing ends the pull animation right after sending, without waiting for the
        // request to finish.
        try {
            Thread.sleep(800);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Message msg = new Message();
        msg.what = 0;
        handler.sendMessage(msg);

        //通知Handler重新请求数据后，调用finishRefreshing()进行收尾工作
        refrelash_rechargerecord.finishRefreshing();
    }

    //设置透明状态栏
    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        // Sets or clears FLAG_TRANSLUCENT_STATUS in the window's layout params. It is called only
        // with true, from onCreate on API 19 and up, before the tint manager colours the bar.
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
        // Only the back row and the range row are handled here; the range dialog is shown through
        // the platform fragment manager under a fixed tag.
        switch (v.getId()) {
            case R.id.ll_rechargerecord_back:// 返回
                finish();
                break;
            case R.id.ll_rechargeRecord_time:// 日期选择器
                datePickerDialog.show(getFragmentManager(), "Datepickerdialog");
                break;
        }
    }

    //点击手机返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key finishes the activity and consumes the event; other keys get
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking for this screen starts on resume and is paired with onPageEnd in onPause.
        MobclickAgent.onPageStart("充值记录界面");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("充值记录界面");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth, int yearEnd, int monthOfYearEnd, int dayOfMonthEnd) {
        // Receives the range with zero-based months and zero-pads month and day into 年月日 text. For
        // example, monthOfYear 2 becomes "03" and dayOfMonth 5 becomes "05".
        String month = "";
        String day = "";
        String monthEnd = "";
        String dayEnd = "";
        if ((monthOfYear + 1) < 10) {
            month = "0" + (monthOfYear + 1);
        } else {
            month = (monthOfYear + 1) + "";
        }
        if (dayOfMonth < 10) {
            day = "0" + dayOfMonth;
        } else {
            day = "" + dayOfMonth;
        }

        if ((monthOfYearEnd + 1) < 10) {
            monthEnd = "0" + (monthOfYearEnd + 1);
        } else {
            monthEnd = (monthOfYearEnd + 1) + "";
        }
        if (dayOfMonthEnd < 10) {
            dayEnd = "0" + dayOfMonthEnd;
        } else {
            dayEnd = dayOfMonthEnd + "";
        }

        // Both days are converted to stamps and compared as ints. If parsing fails, both stay 0
        // and the range is accepted.
        int st = 0;
        int et = 0;
        try {
            st = Integer.parseInt(DataUtils.dateToStamp("yyyy年MM月dd日", year + "年" + month + "月" + day + "日"));
            et = Integer.parseInt(DataUtils.dateToStamp("yyyy年MM月dd日", yearEnd + "年" + monthEnd + "月" + dayEnd + "日"));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // A start after the end only shows a toast and leaves the previous range and list in
        // place. An equal start and end is allowed and covers that single day.
        if (st > et) {
            ToasUtils.toastLong(this, "开始时间不能大于结束时间");
        } else {
            // The text form is stored, not the stamps, so the Handler can rebuild the same range
            // on refresh through getDataByDay.
            startTime = year + "年" + month + "月" + day + "日";
            endTime = yearEnd + "年" + monthEnd + "月" + dayEnd + "日";

            tv_rechargeRecord_start.setText(startTime);
            tv_rechargeRecord_start.setVisibility(View.VISIBLE);
            tv_rechargeRecord_end.setText(endTime);
            getDataByDay();
        }
    }

    /**
     * Widens the stored days to whole days, from 00:00:00 on the start day to 23:59:59 on the end
     * day. It converts both with DataUtils.dateToStamp and loads that range.
     */
    private void getDataByDay() {
        String start = startTime + " 00:00:00";
        String end = endTime + " 23:59:59";
        try {
            start = DataUtils.dateToStamp("yyyy年MM月dd日 HH:mm:ss", start);
            end = DataUtils.dateToStamp("yyyy年MM月dd日 HH:mm:ss", end);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        loadedLogs(memberId, start, end);
    }
}
