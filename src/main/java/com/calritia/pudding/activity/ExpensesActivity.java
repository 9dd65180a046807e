/*
 * Shows the shop's spending for one month as a sticky-header list grouped by day, with a month
 * total above it. onCreate builds the views, wires the clicks and loads the current month through
 * getSpending. Choosing a month in the picker calls getSpending again with that "yyyy-MM" value.
 * On success, getSpending refills the shared expensesMsgList through setDataFromJSon and notifies
 * the adapter. The adapter's data-set observer then sums that same list, so the total is
 * recomputed on every notification.
 */
package com.calritia.pudding.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.database.DataSetObserver;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.adapter.ExpensesAdapter;
import com.calritia.pudding.dataBean.ExpensesMsg;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.http.ShopHttp;
import com.calritia.pudding.utils.ActivityJump;
import com.calritia.pudding.utils.DataUtils;
import com.calritia.pudding.utils.JsUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;
import com.wang.avi.AVLoadingIndicatorView;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * 支出
 * The shop's spending of one month (the current month at first), grouped by day. The add control
 * opens WriteNoteNewActivity, which comes back here with CLEAR_TOP after a save, so the list is
 * built again in onCreate.
 */
public class ExpensesActivity extends Activity implements View.OnClickListener {

    private LinearLayout ll_expenses_back, ll_expenses_date;
    private TextView tv_expenses_add, tv_expenses_date, tv_expenses_total, tv_expenses_noData;
    private StickyListHeadersListView sticky_expenses;
    private AVLoadingIndicatorView av_expenses;
    /**
     * Shared by the adapter, the total observer and setDataFromJSon; it is cleared and refilled in
     * place so the adapter keeps reading the same list object.
     */
    private ArrayList<ExpensesMsg> expensesMsgList = new ArrayList<>();
    private ExpensesAdapter expensesAdapter;
    private TimePickerView pvTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expenses);
        // FLAG_TRANSLUCENT_STATUS exists only from KitKat on, so the translucent bar and its tint
        // are set up only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.title_bar);//通知栏所需颜色
        }
        initView();
        initEvent();
        // The first load uses the current month in the same "yyyy-MM" shape the picker produces
        // later.
        getSpending(DataUtils.getTime("yyyy-MM"));
    }

    private void initView() {
        ll_expenses_back = (LinearLayout) findViewById(R.id.ll_expenses_back);
        ll_expenses_date = (LinearLayout) findViewById(R.id.ll_expenses_date);
        tv_expenses_add = (TextView) findViewById(R.id.tv_expenses_add);
        tv_expenses_date = (TextView) findViewById(R.id.tv_expenses_date);
        tv_expenses_total = (TextView) findViewById(R.id.tv_expenses_total);
        tv_expenses_noData = (TextView) findViewById(R.id.tv_expenses_noData);
        sticky_expenses = (StickyListHeadersListView) findViewById(R.id.sticky_expenses);
        av_expenses = (AVLoadingIndicatorView) findViewById(R.id.av_expenses);
        expensesAdapter = new ExpensesAdapter(this, expensesMsgList);
        sticky_expenses.setAdapter(expensesAdapter);
        // The month total is the sum of the listed amounts, so it follows a row deleted by swiping.
        expensesAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // BigDecimal keeps decimal amounts exact: "0.1" plus "0.2" gives 0.3, not the
                // binary double result. Each amount must be a decimal string, because the
                // BigDecimal constructor throws on anything else.
                BigDecimal total = BigDecimal.ZERO;
                for (ExpensesMsg expensesMsg : expensesMsgList) {
                    total = total.add(new BigDecimal(expensesMsg.getAmount()));
                }
                // stripTrailingZeros turns "12.50" plus "3.50" = 16.00 into 16. toPlainString then
                // keeps 100 from showing as "1E+2".
                tv_expenses_total.setText(total.stripTrailingZeros().toPlainString() + "元");
            }
        });

        // 月份选择器
        pvTime = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH);
        Calendar calendar = Calendar.getInstance();
        // Years run from twenty before the current one up to the current one, so no future year
        // can be picked.
        pvTime.setRange(calendar.get(Calendar.YEAR) - 20, calendar.get(Calendar.YEAR));
        // The picker opens on the current month.
        pvTime.setTime(calendar.getTime());
        pvTime.setCyclic(false);
        pvTime.setCancelable(true);
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // The chosen date is formatted back to "yyyy-MM", so getSpending builds its range
                // the same way as on the first load.
                getSpending(new SimpleDateFormat("yyyy-MM").format(date));
            }
        });
    }

    private void initEvent() {
        ll_expenses_back.setOnClickListener(this);
        ll_expenses_date.setOnClickListener(this);
        tv_expenses_add.setOnClickListener(this);
    }

    /**
     * Loads the month given as "yyyy-MM", from its first day 00:00:00 to its last day 23:59:59,
     * both sent as second stamps.
     */
    private void getSpending(final String month) {
        // Appending "-01 00:00:00" to "yyyy-MM" gives the first second of the month.
        String startTime = month + "-01 00:00:00";
        // The last day's date plus 23:59:59 closes the range at the month's final second.
        String endTime = DataUtils.getLastDayOfMonth("yyyy-MM-dd", month) + " 23:59:59";
        try {
            startTime = DataUtils.dateToStamp("yyyy-MM-dd HH:mm:ss", startTime);
            endTime = DataUtils.dateToStamp("yyyy-MM-dd HH:mm:ss", endTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        av_expenses.smoothToShow();
        ShopHttp.getSpending(CustomApp.shopId, startTime, endTime, new ReListener(this) {
            @Override
            public void result(int code, Object result) {
                // The loader is hidden before the code is checked, so it also stops on failure.
                av_expenses.smoothToHide();
                if (code == 0) {
                    // The month label changes only on success, so after a failed load it still
                    // matches the list that is shown.
                    tv_expenses_date.setText(month);
                    // Clearing first keeps rows of the previous month out of the new one.
                    expensesMsgList.clear();
                    JSONObject dataObj = (JSONObject) result;
                    setDataFromJSon(JsUtils.getjsonArrayByName("list", dataObj));
                    tv_expenses_noData.setVisibility(expensesMsgList.size() == 0 ? View.VISIBLE : View.GONE);
                    // This notification also triggers the observer that recomputes the month
                    // total.
                    expensesAdapter.notifyDataSetChanged();
                }
                // Every code, failures included, is passed on to ReListener for its own handling.
                super.result(code, result);
            }
        });
    }

    // json解析：每天一组 {day, week, amount, list:[{spending_id, type, mark, amount, action_time}]}
    private void setDataFromJSon(JSONArray dayArray) {
        // A missing "list" leaves expensesMsgList empty, so the caller shows the no-data text.
        if (dayArray == null) {
            return;
        }
        for (int i = 0; i < dayArray.length(); i++) {
            JSONObject dayObj = JsUtils.getJsobjectByPosition(dayArray, i);
            JSONArray list = JsUtils.getjsonArrayByName("list", dayObj);
            // A day without a "list" adds no rows.
            if (list == null) {
                continue;
            }
            String day = JsUtils.getValueByName("day", dayObj);
            String week = JsUtils.getValueByName("week", dayObj);
            String headAmount = JsUtils.getValueByName("amount", dayObj);
            // Each spending becomes one flat row that repeats its day's day, week and headAmount.
            // For example, a day with three spendings gives three rows with the same header
            // values. This lets the adapter group rows under day headers using the rows alone.
            for (int j = 0; j < list.length(); j++) {
                JSONObject spendingObj = JsUtils.getJsobjectByPosition(list, j);
                ExpensesMsg expensesMsg = new ExpensesMsg();
                expensesMsg.setDay(day);
                expensesMsg.setWeek(week);
                expensesMsg.setheadAmount(headAmount);
                expensesMsg.setSpending_id(JsUtils.getValueByName("spending_id", spendingObj));
                expensesMsg.setType(JsUtils.getValueByName("type", spendingObj));
                expensesMsg.setMark(JsUtils.getValueByName("mark", spendingObj));
                expensesMsg.setAmount(JsUtils.getValueByName("amount", spendingObj));
                expensesMsg.setAction_time(JsUtils.getValueByName("action_time", spendingObj));
                expensesMsgList.add(expensesMsg);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_expenses_back:
                finish();
                break;
            case R.id.ll_expenses_date:
                // The picker's select listener reloads the list, so nothing more is done here.
                pvTime.show();
                break;
            case R.id.tv_expenses_add:
                // 记一笔
                ActivityJump.toActivity(this, WriteNoteNewActivity.class);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key takes the same path as the back control and closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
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
            // OR and AND-NOT change only the translucent-status bit and leave the window's other
            // flags as they were.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page start and resume here pair with the page end and pause in onPause.
        MobclickAgent.onPageStart("支出");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("支出");
        MobclickAgent.onPause(this);
    }
}
