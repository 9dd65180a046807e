/*
 * Shows a shop's SMS send log for a chosen month, with a horizontal row of message-type filters, a
 * month picker and pull-to-refresh. On start, getData sets the range from the first day of the
 * current month to now, then loads the grouped log and the total/balance counters. A type tap
 * reloads only the log, while a picked month or a pull gesture goes through Refresh, which
 * rebuilds the range from the month label and reloads both. The fields type, startTime and endTime
 * are the shared query state that findSmsSendLog reads, and messageRecordList is the single list
 * the day-header adapter renders.
 */
package com.calritia.pudding.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.adapter.MessageRecordAdapter;
import com.calritia.pudding.adapter.MessageTypeAdapter;
import com.calritia.pudding.customview.RefreshableView;
import com.calritia.pudding.dataBean.MessageRecord;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.http.ShopHttp;
import com.calritia.pudding.utils.DataUtils;
import com.calritia.pudding.utils.JsUtils;
import com.github.jdsjlzx.progressindicator.AVLoadingIndicatorView;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The activity is its own click listener for the back and date bars; the month picker and the
 * adapters use their own callbacks set up in initView.
 */
public class MessageRecordActivity extends Activity implements View.OnClickListener {

    private LinearLayout ll_messageRecord_back, ll_messageRecord_date;
    private RecyclerView recycle_message;
    private TimePickerView pvTime;
    private TextView tv_messageRecord_search, tv_messageRecord_date, tv_messageRecord_total, tv_messageRecord_left, tv_messageRecord_noDate;
    /**
     * Created once in initView and handed to MessageRecordAdapter, so it is cleared and refilled
     * in place rather than replaced; replacing it would detach it from the adapter.
     */
    private ArrayList<MessageRecord> messageRecordList;
    private MessageRecordAdapter messageRecordAdapter;
    private MessageTypeAdapter messageTypeAdapter;
    private RefreshableView messageRecord_ref;
    private ExpandableStickyListHeadersListView messageRecord_expand;
    private Handler handler;
    private AVLoadingIndicatorView av_messageRecord;
    /**
     * A null type means no filter (all types); otherwise "1" to "3", set from the filter row.
     */
    private String type;
    /**
     * Range bounds as the strings returned by DataUtils.dateToStamp; they stay in date-text form
     * if parsing throws.
     */
    private String startTime, endTime;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Translucent status bar with a white tint is applied only from API 19 up, the level
        // FLAG_TRANSLUCENT_STATUS needs.
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.white_background);
        }
        setContentView(R.layout.activity_message_record);
        initView();
        initEvent();
        getData();
        // Created on the UI thread, so Refresh posted from the pull listener runs there and may
        // touch views; message code 0 is the only one it acts on.
        handler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                if (msg.what == 0) {
                    Refresh();
                }
            }

        };
    }

    /**
     * Default query for the current month: the first day at 00:00:00 up to the present moment,
     * with no type filter.
     */
    private void getData() {
        startTime = DataUtils.getFirstdayofThisMonth("yyyy年MM月dd日");
        startTime += " 00:00:00";
        endTime = DataUtils.getTime("yyyy年MM月dd日 HH:mm:ss");
        try {
            // The format string must match the text built above, including the trailing time part,
            // or a ParseException leaves the value unconverted.
            startTime = DataUtils.dateToStamp("yyyy年MM月dd日 HH:mm:ss", startTime);
            endTime = DataUtils.dateToStamp("yyyy年MM月dd日 HH:mm:ss", endTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        type=null;
        findSmsSendLog();
        findSmsSendLogCount();
    }

    /**
     * Fetches the month-independent counters; only the shop id is sent, and the "count" and
     * "balance" fields fill the total and remaining labels.
     */
    private void findSmsSendLogCount() {
        ShopHttp.findSmsSendLogCount(CustomApp.shopId, new ReListener(this) {
            @Override
            public void result(int code, Object result) {
                super.result(code, result);
                // Code 0 marks success; on any other code the labels keep their previous text.
                if (code == 0) {
                    JSONObject object = (JSONObject) result;
                    String balance = JsUtils.getValueByName("balance", object);
                    String count = JsUtils.getValueByName("count", object);
                    tv_messageRecord_total.setText(count);
                    tv_messageRecord_left.setText(balance);
                }
            }
        });

    }

    /**
     * Loads the log for the current type and range; the response is an array of day groups, each
     * with a Day string and a List of records, flattened into one list.
     */
    private void findSmsSendLog() {
        // The spinner is hidden once a response arrives.
        av_messageRecord.smoothToShow();
        ShopHttp.findSmsSendLog(CustomApp.shopId, type, startTime, endTime, new ReListener(this) {
            @Override
            public void result(int code, Object result) {
                super.result(code, result);
                // Clearing happens only on success, so a failed request keeps the rows already
                // shown.
                if (code == 0) {
                    messageRecordList.clear();
                    JSONArray dataArray = (JSONArray) result;
                    if (dataArray != null) {
                        // An empty array takes an early return, so it has to finish the refresh
                        // and hide the spinner itself.
                        if (dataArray.length() == 0) {
                            tv_messageRecord_noDate.setVisibility(View.VISIBLE);
                            messageRecordAdapter.notifyDataSetChanged();
                            messageRecord_ref.finishRefreshing();
                            av_messageRecord.smoothToHide();
                            return;
                        } else {
                            tv_messageRecord_noDate.setVisibility(View.GONE);
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject dayObj = JsUtils.getJsobjectByPosition(dataArray, i);
                                String day = JsUtils.getValueByName("Day", dayObj);
                                JSONArray listArray = JsUtils.getjsonArrayByName("List", dayObj);
                                if (listArray != null) {
                                    for (int j = 0; j < listArray.length(); j++) {
                                        JSONObject recordObj = JsUtils.getJsobjectByPosition(listArray, j);
                                        MessageRecord messageRecord = new MessageRecord();
                                        messageRecord.setDay(day);
                                        messageRecord.setId(JsUtils.getValueByName("id", recordObj));
                                        messageRecord.setSms_config_id(JsUtils.getValueByName("sms_config_id", recordObj));
                                        messageRecord.setCode(JsUtils.getValueByName("code", recordObj));
                                        messageRecord.setShop_id(JsUtils.getValueByName("shop_id", recordObj));
                                        messageRecord.setPhone(JsUtils.getValueByName("phone", recordObj));
                                        messageRecord.setContent(JsUtils.getValueByName("content", recordObj));
                                        messageRecord.setStatus(JsUtils.getValueByName("status", recordObj));
                                        messageRecord.setReason(JsUtils.getValueByName("reason", recordObj));
                                        messageRecord.setCreated(JsUtils.getValueByName("created", recordObj));
                                        // The list was cleared when this response arrived, so
                                        // overlapping requests do not stack. Each record carries
                                        // its group's Day value for the sticky day headers.
                                        messageRecordList.add(messageRecord);
                                    }
                                }
                            }
                        }
                    } else {
                        // A null result shows the empty label, then falls through to the shared
                        // refresh and spinner cleanup below.
                        tv_messageRecord_noDate.setVisibility(View.VISIBLE);
                        messageRecordAdapter.notifyDataSetChanged();
                    }
                    messageRecordAdapter.notifyDataSetChanged();
                    messageRecord_ref.finishRefreshing();
                    av_messageRecord.smoothToHide();
                } else {
                    // Even on failure the pull gesture and spinner must be ended, or the refresh
                    // header stays open.
                    messageRecord_ref.finishRefreshing();
                    av_messageRecord.smoothToHide();
                }

            }
        });

    }

    private void initEvent() {
        ll_messageRecord_back.setOnClickListener(this);
        ll_messageRecord_date.setOnClickListener(this);
        tv_messageRecord_search.setOnClickListener(this);

    }

    private void initView() {
        ll_messageRecord_back = (LinearLayout) findViewById(R.id.ll_messageRecord_back);
        ll_messageRecord_date = (LinearLayout) findViewById(R.id.ll_messageRecord_date);
        tv_messageRecord_search = (TextView) findViewById(R.id.tv_messageRecord_search);
        tv_messageRecord_date = (TextView) findViewById(R.id.tv_messageRecord_date);
        tv_messageRecord_total = (TextView) findViewById(R.id.tv_messageRecord_total);
        tv_messageRecord_left = (TextView) findViewById(R.id.tv_messageRecord_left);
        messageRecord_ref = (RefreshableView) findViewById(R.id.messageRecord_ref);
        messageRecord_expand = (ExpandableStickyListHeadersListView) findViewById(R.id.messageRecord_expand);
        tv_messageRecord_noDate= (TextView) findViewById(R.id.tv_messageRecord_noDate);
        av_messageRecord= (AVLoadingIndicatorView) findViewById(R.id.av_messageRecord);
        recycle_message= (RecyclerView) findViewById(R.id.recycle_message);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Horizontal layout makes the type filters a single scrollable row.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recycle_message.setLayoutManager(linearLayoutManager);
        messageTypeAdapter=new MessageTypeAdapter(this);
        recycle_message.setAdapter(messageTypeAdapter);
        // A filter tap highlights the item, maps it to a type and reloads the log with the current
        // range; the counters are not reloaded.
        messageTypeAdapter.setOnMyItemClickListener(new MessageTypeAdapter.OnMyItemClickListener() {
            @Override
            public void onMyItemClick(int position) {
                messageTypeAdapter.setChoicePos(position);
                messageTypeAdapter.notifyDataSetChanged();
                // Position 0 clears the filter; positions 1 to 3 map to "1" to "3". Any other
                // position leaves type unchanged.
                switch (position){
                    case 0:
                        type=null;
                        break;
                    case 1:
                        type="1";
                        break;
                    case 2:
                        type="2";
                        break;
                    case 3:
                        type="3";
                        break;
                }
                // The visible rows are emptied at once so old results do not show while the new
                // request runs.
                if(messageRecordList!=null){
                    messageRecordList.clear();
                    messageRecordAdapter.notifyDataSetChanged();
                }
                findSmsSendLog();
            }
        });

        // The label is set in yyyy年MM月 form, the same form getTime produces, because Refresh
        // parses this text back into the query month.
        tv_messageRecord_date.setText(DataUtils.getTime("yyyy年MM月"));
        Calendar calendar = Calendar.getInstance();
        pvTime = new TimePickerView(this,TimePickerView.Type.YEAR_MONTH_DAY);
        // The picker allows ten years either side of the current year and starts at today.
        pvTime.setRange(calendar.get(Calendar.YEAR) -10, calendar.get(Calendar.YEAR)  + 10);
        pvTime.setTime(Calendar.getInstance().getTime());
        pvTime.setCyclic(false);
        pvTime.setCancelable(true);
        // 时间选择后回调
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // Only the year and month of the picked day are kept; Refresh always queries the
                // whole month.
                tv_messageRecord_date.setText(getTime(date));
                Refresh();
            }
        });
        // List and adapter are created before any response can arrive, since findSmsSendLog runs
        // after initView returns.
        messageRecordList = new ArrayList<>();
        messageRecordAdapter = new MessageRecordAdapter(this, messageRecordList);
        messageRecord_expand.setAdapter(messageRecordAdapter);
        messageRecord_expand.setOnHeaderClickListener(new StickyListHeadersListView.OnHeaderClickListener() {
            @Override
            public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky) {
                ImageView arrow = (ImageView) header.findViewById(R.id.iv_orderheader_arrow);
                // The arrow follows the new state: the up arrow when a day group is expanded, the
                // down arrow when collapsed.
                if (messageRecord_expand.isHeaderCollapsed(headerId)) {
                    messageRecord_expand.expand(headerId);
                    arrow.setImageDrawable(getResources().getDrawable(R.drawable.arrow_u));
                } else {
                    messageRecord_expand.collapse(headerId);
                    arrow.setImageDrawable(getResources().getDrawable(R.drawable.arrow_d));
                }
            }
        });
        // The refresh callback goes through the handler, so Refresh runs on the UI thread that
        // created it.
        messageRecord_ref.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                android.os.Message msg = new android.os.Message();
                msg.what = 0;
                handler.sendMessage(msg);
            }
        }, messageRecord_ref.getId());
    }

    /**
     * Rebuilds the query range from the month label and reloads both the log and the counters.
     */
    private void Refresh() {
        String nowMonth=DataUtils.getTime("yyyy-MM");
        // The label yyyy年MM月 becomes yyyy-MM by turning 年 into a dash and dropping 月, which
        // matches the nowMonth format for the comparison below.
        String chooseTime = tv_messageRecord_date.getText().toString().replace("年", "-").replace("月", "");
        String dayOfLastMonth = DataUtils.getLastDayOfMonth("yyyy年MM月dd日", chooseTime);
        dayOfLastMonth += " 23:59:59";
        // For the current month the end is now instead of the month's last second.
        if(chooseTime.equals(nowMonth)){
            dayOfLastMonth=DataUtils.getTime("yyyy年MM月dd日 HH:mm:ss");
        }
        // Appending "-1" gives day one; the single-digit day still parses with the yyyy-MM-dd
        // pattern used below.
        String dayOfFirstMonth = chooseTime+"-1";
        dayOfFirstMonth += " 00:00:00";
        try {
            dayOfLastMonth = DataUtils.dateToStamp("yyyy年MM月dd日 HH:mm:ss", dayOfLastMonth);
            // The two bounds use different patterns because the end text came from DataUtils in
            // 年/月/日 form and the start was built from the dashed label.
            dayOfFirstMonth = DataUtils.dateToStamp("yyyy-MM-dd HH:mm:ss", dayOfFirstMonth);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Emptied before the request so the list does not show the previous month while loading.
        if(messageRecordList!=null)messageRecordList.clear();
        messageRecordAdapter.notifyDataSetChanged();
        startTime=dayOfFirstMonth;
        endTime=dayOfLastMonth;
        findSmsSendLog();
        findSmsSendLogCount();
    }

    /**
     * Formats a date as the year-month label; shared by the picker callback, and its output must
     * stay parseable by Refresh.
     */
    public static String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月");
        return format.format(date);
    }

    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // The flag is set with OR and removed with AND-NOT, so the window's other flags are
        // untouched.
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
            // The date bar opens the month picker; its callback then triggers Refresh.
            case R.id.ll_messageRecord_back:
                finish();
                break;
            case R.id.ll_messageRecord_date:
                pvTime.show();
                break;
        }

    }
}
