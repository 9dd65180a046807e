/*
 * An Android screen for entering or editing one expense record. It reads an optional existing
 * record from the launching Intent, shows a five-column grid of ten fixed expense categories and a
 * year-month-day picker, and on save sends the record through ShopHttp.addSpending. The picker
 * callback keeps two renderings of the chosen day in step: the displayed text in the yyyy年MM月dd日
 * pattern and a yyyy-MM-dd string. addSpending reads both, the first to build the timestamp it
 * sends and the second to refuse days after today. A non-empty "spendingId" extra switches the
 * screen into edit mode and is passed through to the request.
 */
package com.calritia.pudding.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.bigkoo.pickerview.TimePickerView;
import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.adapter.ExpendItemAdapter;
import com.calritia.pudding.base.BaseActivity;
import com.calritia.pudding.dataBean.ExpendTxtIconBean;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.http.ShopHttp;
import com.calritia.pudding.utils.ActivityJump;
import com.calritia.pudding.utils.DataUtils;
import com.calritia.pudding.utils.ToasUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class WriteNoteNewActivity extends BaseActivity {
    @BindView(R.id.iv_writeNoteBack)
    ImageView ivWriteNoteBack;
    @BindView(R.id.tv_writeNoteContentType)
    TextView tvWriteNoteContentType;
    @BindView(R.id.tv_writeNoteType)
    TextView tvWriteNoteType;
    @BindView(R.id.ed_writeNotePrice)
    EditText edWriteNotePrice;
    @BindView(R.id.rv_expendType)
    RecyclerView rvExpendType;
    @BindView(R.id.ed_writeNoteMark)
    EditText edWriteNoteMark;
    @BindView(R.id.tv_writeNoteTime)
    TextView tvWriteNoteTime;
    @BindView(R.id.rl_writeNoteDate)
    RelativeLayout rlWriteNoteDate;
    @BindView(R.id.tv_writeNoteSave)
    TextView tvWriteNoteSave;
    @BindView(R.id.rl_writeNoteSave)
    RelativeLayout rlWriteNoteSave;
    @BindView(R.id.tv_writeNoteTitle)
    TextView tvWriteNoteTitle;

    /**
     * Category entries shown in the grid, filled once by getTypeList and shared by reference with
     * the adapter.
     */
    private List<ExpendTxtIconBean> mTypeList;
    private ExpendItemAdapter mExpendItemAdapter;
    /**
     * Category code sent with the save request; it starts at -1, is set from the "type" extra in
     * edit mode, and is public so code outside this class can change it.
     */
    public int mType = -1;
    private String mTime;
    /**
     * Selected day as yyyy-MM-dd; addSpending strips the dashes and compares it numerically with
     * today.
     */
    private String mSelectDateStr;
    private TimePickerView pvTime;
    /**
     * Id of the record being edited; null or empty means a new record, and it is forwarded
     * unchanged to ShopHttp.addSpending.
     */
    private String mSpendingId;
    /**
     * Captured once in init, so "today" for the picker range and for the future-date check is the
     * day the screen opened.
     */
    private Calendar mCalendar;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // Same pattern that addSpending parses back with DataUtils.dateToStamp, so the text in
        // tvWriteNoteTime must stay in this form.
        SimpleDateFormat foemat = new SimpleDateFormat("yyyy年MM月dd日");
        Intent intent = getIntent();
        String type = intent.getStringExtra("type");
        String mark = intent.getStringExtra("mark");
        String actionTime = intent.getStringExtra("actionTime");
        String account = intent.getStringExtra("account");
        mSpendingId = intent.getStringExtra("spendingId");
        mTypeList = new ArrayList<>();
        // The save row starts unclickable; this same view is handed to ExpendItemAdapter below.
        rlWriteNoteSave.setClickable(false);
        mCalendar = Calendar.getInstance();
        // Defaults the shown date to today; edit mode overwrites it just after when an action time is given.
        tvWriteNoteTime.setText(foemat.format(Calendar.getInstance().getTime()));
        if (null != mSpendingId && !mSpendingId.equals("")) {
            // In edit mode the "type" extra must be a decimal integer string, or parseInt throws
            // and init aborts.
            mType = Integer.parseInt(type);
            edWriteNotePrice.setText(account == null ? "" : account);
            edWriteNoteMark.setText(mark == null ? "" : mark);
            if (actionTime != null && !actionTime.equals("")) {
                // actionTime arrives in seconds and is scaled to milliseconds before formatting,
                // e.g. "1500" becomes 1500000.
                tvWriteNoteTime.setText(foemat.format(Long.parseLong(actionTime) * 1000L));
            }
        }
        //将当前日期转为yyyy-MM-dd形式
        mSelectDateStr = getTime2(Calendar.getInstance().getTime());
        pvTime = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
        // Selectable years run from twenty years before the current year up to the current year.
        pvTime.setRange(mCalendar.get(Calendar.YEAR) - 20, mCalendar.get(Calendar.YEAR));
        pvTime.setTime(Calendar.getInstance().getTime());
        pvTime.setCyclic(false);
        pvTime.setCancelable(true);
        //时间选择后回调
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Date date) {
                // Both renderings are updated together so the shown text and the comparison string
                // always name the same day.
                tvWriteNoteTime.setText(getTime(date));
                mSelectDateStr = (getTime2(date));
                mTime = DataUtils.getTime("yyyy年MM月dd日 HH:mm:ss");
            }
        });
        // Fills mTypeList before the adapter receives the list, so the grid starts with all ten
        // entries.
        getTypeList();
        // Five columns, so the ten categories lay out as two full rows.
        GridLayoutManager manager = new GridLayoutManager(this, 5);
        mExpendItemAdapter = new ExpendItemAdapter(mTypeList, tvWriteNoteType, rlWriteNoteSave);
        rvExpendType.setAdapter(mExpendItemAdapter);
        rvExpendType.setLayoutManager(manager);
    }

    /**
     * Each helper builds a new SimpleDateFormat per call; that class keeps mutable state, so a
     * fresh instance avoids sharing one between callers.
     */
    public static String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
        return format.format(date);
    }

    /**
     * The result feeds mSelectDateStr; its dashes are stripped later to give an eight-digit
     * yyyyMMdd number.
     */
    public static String getTime2(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    public static String getTime(String pattern, Date date) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        return format.format(date);
    }

    /**
     * Ten categories in fixed order; list order is grid order, read row by row.
     */
    private void getTypeList() {
        ExpendTxtIconBean expendTxtIconBean1 = new ExpendTxtIconBean();
        expendTxtIconBean1.setTitle("门店租金");
        expendTxtIconBean1.setIconId(R.drawable.rent);

        ExpendTxtIconBean expendTxtIconBean2 = new ExpendTxtIconBean();
        expendTxtIconBean2.setTitle("采购");
        expendTxtIconBean2.setIconId(R.drawable.buy);

        ExpendTxtIconBean expendTxtIconBean3 = new ExpendTxtIconBean();
        expendTxtIconBean3.setTitle("物流");
        expendTxtIconBean3.setIconId(R.drawable.logistics);

        ExpendTxtIconBean expendTxtIconBean4 = new ExpendTxtIconBean();
        expendTxtIconBean4.setTitle("工资");
        expendTxtIconBean4.setIconId(R.drawable.salary);

        ExpendTxtIconBean expendTxtIconBean5 = new ExpendTxtIconBean();
        expendTxtIconBean5.setTitle("支借");
        expendTxtIconBean5.setIconId(R.drawable.borrow);

        ExpendTxtIconBean expendTxtIconBean6 = new ExpendTxtIconBean();
        expendTxtIconBean6.setTitle("培训");
        expendTxtIconBean6.setIconId(R.drawable.train);

        ExpendTxtIconBean expendTxtIconBean7 = new ExpendTxtIconBean();
        expendTxtIconBean7.setTitle("水电");
        expendTxtIconBean7.setIconId(R.drawable.hydropower);

        ExpendTxtIconBean expendTxtIconBean8 = new ExpendTxtIconBean();
        expendTxtIconBean8.setTitle("宣传");
        expendTxtIconBean8.setIconId(R.drawable.propaganda);

        ExpendTxtIconBean expendTxtIconBean9 = new ExpendTxtIconBean();
        expendTxtIconBean9.setTitle("仪器");
        expendTxtIconBean9.setIconId(R.drawable.instrument);

        ExpendTxtIconBean expendTxtIconBean10 = new ExpendTxtIconBean();
        expendTxtIconBean10.setTitle("杂项");
        expendTxtIconBean10.setIconId(R.drawable.miscellaneous);

        mTypeList.add(expendTxtIconBean1);
        mTypeList.add(expendTxtIconBean2);
        mTypeList.add(expendTxtIconBean3);
        mTypeList.add(expendTxtIconBean4);
        mTypeList.add(expendTxtIconBean5);
        mTypeList.add(expendTxtIconBean6);
        mTypeList.add(expendTxtIconBean7);
        mTypeList.add(expendTxtIconBean8);
        mTypeList.add(expendTxtIconBean9);
        mTypeList.add(expendTxtIconBean10);
    }

    @Override
    protected int getContentId() {
        return R.layout.activity_write_note_new;
    }

    /**
     * Back closes the screen, the date row opens the picker, and the save row calls addSpending.
     */
    @OnClick({R.id.iv_writeNoteBack, R.id.rl_writeNoteDate, R.id.rl_writeNoteSave})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_writeNoteBack:
                finish();
                break;
            case R.id.rl_writeNoteDate:
                pvTime.show();
                break;
            case R.id.rl_writeNoteSave:
                // With demo mode on and shop id "64" or "53", save only shows a toast and sends
                // nothing.
                if (CustomApp.isDemo && (CustomApp.shopId.equals("64") || CustomApp.shopId.equals("53"))) {
                    ToasUtils.toastShort(this, "该店铺仅供查看数据！！");
                    break;
                }
                addSpending();
                break;
        }
    }

    private void addSpending() {
        String actionTime = null;
        try {
            // Converts the displayed day text into the timestamp string sent as actionTime;
            // DataUtils decides its unit.
            actionTime = DataUtils.dateToStamp("yyyy年MM月dd日", tvWriteNoteTime.getText().toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        int year = mCalendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, hence the +1 below.
        int month = mCalendar.get(Calendar.MONTH);
        int day = mCalendar.get(Calendar.DAY_OF_MONTH);
        month = month + 1;
        String currentTime;
        String monthTemp = month + "";
        String dayTemp = day + "";
        // Zero padding keeps eight digits: month index 2 becomes 3, then "03". Without it a
        // single-digit month or day would shorten the number and break numeric ordering against
        // mSelectDateStr.
        if (month < 10) {
            monthTemp = "0" + month;
        }
        if (day < 10) {
            dayTemp = "0" + day;
        }
        currentTime = year + "-" + monthTemp + "-" + dayTemp;
        // The regex removes dashes, whitespace and colons, turning yyyy-MM-dd into yyyyMMdd so the
        // two days compare as longs.
        String currentTimeStr = currentTime.replaceAll("[-\\s:]", "");
        String actionTimeStr = mSelectDateStr.replaceAll("[-\\s:]", "");
        long currentTimeLongstr = Long.valueOf(currentTimeStr);
        long actionTimeLongstr = Long.valueOf(actionTimeStr);
        //所选日期不能晚于今天
        if (currentTimeLongstr < actionTimeLongstr) {
            Toast.makeText(this, "请选择当前时间以前的时间", Toast.LENGTH_LONG).show();
        } else {
            // Sends the id (null for a new record), shop id, timestamp, category code, and the
            // remark and amount text exactly as entered.
            ShopHttp.addSpending(mSpendingId, CustomApp.shopId, actionTime, String.valueOf(mType),
                    edWriteNoteMark.getText().toString(), edWriteNotePrice.getText().toString(), new ReListener(this) {
                        @Override
                        public void result(int code, Object result) {
                            // On code 0 this opens ExpensesActivity and closes this screen;
                            // super.result runs afterwards for every code.
                            if (code == 0) {
                                ActivityJump.toActivity(WriteNoteNewActivity.this, ExpensesActivity.class);
                                WriteNoteNewActivity.this.finish();
                            }
                            super.result(code, result);
                        }
                    });
        }
    }
}
