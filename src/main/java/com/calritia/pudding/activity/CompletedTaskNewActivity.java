package com.calritia.pudding.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.calritia.pudding.R;
import com.calritia.pudding.adapter.TodoFragmentAdapter;
import com.calritia.pudding.customview.OverViewPager;
import com.calritia.pudding.fargment.TodoCompleteFragment;
import com.calritia.pudding.utils.StereoPagerTransformer;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * 完成任务
 */

public class CompletedTaskNewActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {
    public static final String DATEPICKER_TAG = "datepicker";
    @BindView(R.id.rl_back)
    RelativeLayout rlBack;
    @BindView(R.id.iv_canlendar)
    ImageView ivCanlendar;
    @BindView(R.id.rl_canlendar)
    RelativeLayout rlCanlendar;
    @BindView(R.id.vp_todo)
    OverViewPager vpTodo;
    @BindView(R.id.tl_time)
    TabLayout tlTime;
    @BindView(R.id.activity_to_do_new)
    LinearLayout activityToDoNew;

    //日期选择器相关
    private Calendar mCalendar;
    private DatePickerDialog mDatePickerDialog;

    //viewpager相关
    private List<String> mTabTitleList;//tab标题
    private List<String> mTabDateList;//tab标题对应的日期
    private List<String> mTabDateCompleteList;//完成事项的日期
    private List<Fragment> mTodoCompleteFragmentList;
    private TodoCompleteFragment mTodoCompleteFragment;
    private android.support.v4.app.FragmentPagerAdapter mTodoDetailAdapter;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_completed_task_new);
        ButterKnife.bind(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager mTintManager = new SystemBarTintManager(this);
            mTintManager.setStatusBarTintEnabled(true);
            mTintManager.setStatusBarTintResource(R.color.deepskyblue);//通知栏所需颜色
        }

        //日期选择器初始化
        mCalendar = Calendar.getInstance();
        // The picker opens on today's date, taken once when the page is created.
        mDatePickerDialog = DatePickerDialog.newInstance(this, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH), false);

        //viewpager初始化
        vpTodo.setOffscreenPageLimit(10);
        mTabTitleList = new ArrayList<>();
        mTabDateList = new ArrayList<>();
        mTabDateCompleteList = new ArrayList<>();
        getTabTitleList();
        mTodoCompleteFragmentList = new ArrayList<>();
        // Seven is today plus the six earlier days that getTabTitleList has put in each list, so
        // get(i) is in range for each of the three lists.
        for (int i = 0; i < 7; i++) {
            mTodoCompleteFragment = new TodoCompleteFragment();
            Bundle mBundle = new Bundle();
            mBundle.putString("date", mTabDateList.get(i));
            mBundle.putString("completeDate", mTabDateCompleteList.get(i));
            mTodoCompleteFragment.setArguments(mBundle);
            mTodoCompleteFragmentList.add(mTodoCompleteFragment);
        }
        mTodoDetailAdapter = new TodoFragmentAdapter(getSupportFragmentManager(), mTodoCompleteFragmentList);
        vpTodo.setAdapter(mTodoDetailAdapter);
        // 设置切换动画
        float widthPixels = getResources().getDisplayMetrics().widthPixels;
        vpTodo.setPageTransformer(false, new StereoPagerTransformer(widthPixels));
        // setupWithViewPager creates the tabs from the adapter; their text is then overwritten
        // from mTabTitleList by inividateTabTitle.
        tlTime.setupWithViewPager(vpTodo);
        vpTodo.setCurrentItem(0);
        tlTime.clearFocus();
        inividateTabTitle();
    }

    //获取TabTitle：今天及之前六天
    public void getTabTitleList() {
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日");//tab标题格式
        SimpleDateFormat dateFormatY = new SimpleDateFormat("yyyyMMdd");//请求用的日期格式

        SimpleDateFormat dateFormatForComplete = new SimpleDateFormat("yyyy年MM月dd日");//完成事项的日期格式
        mTabTitleList.add(dateFormat.format(date));
        mTabDateList.add(dateFormatY.format(date));

        mTabDateCompleteList.add(dateFormatForComplete.format(date));
        Calendar calendar = new GregorianCalendar();
        for (int i = 0; i < 6; i++) {
            calendar.setTime(date);
            calendar.add(calendar.DATE, -1);//把日期往前移动一天
            date = calendar.getTime(); //这个时间就是前一天的日期

            mTabTitleList.add(dateFormat.format(date));
            mTabDateList.add(dateFormatY.format(date));

            mTabDateCompleteList.add(dateFormatForComplete.format(date));
        }
    }

    //初始化 tableLayout
    public void inividateTabTitle() {
        // Assumes the TabLayout has at least as many tabs as there are titles; getTabAt returns
        // null past the last tab.
        for (int i = 0; i < mTabTitleList.size(); i++) {
            tlTime.getTabAt(i).setText(mTabTitleList.get(i));
        }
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

    @OnClick({R.id.rl_back, R.id.rl_canlendar, R.id.iv_canlendar})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.iv_canlendar:
            case R.id.rl_canlendar:
                mDatePickerDialog.setVibrate(true);
                // The selectable years run from 1950 through the current year.
                mDatePickerDialog.setYearRange(1950, mCalendar.get(Calendar.YEAR));
                mDatePickerDialog.setCloseOnSingleTapDay(false);
                mDatePickerDialog.setCancelable(true);
                mDatePickerDialog.show(getSupportFragmentManager(), DATEPICKER_TAG);
                break;
        }
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        String monthstr = "";
        monthOfYear++;
        if (monthOfYear < 10) {
            monthstr = "0" + monthOfYear;
        } else {
            monthstr = monthOfYear + "";
        }
        String daystr;
        if (dayOfMonth < 10) {
            daystr = "0" + dayOfMonth;
        } else {
            daystr = dayOfMonth + "";
        }
        String date = monthstr + "月" + daystr + "日";
        // The full date with year is compared, so the same month and day in another year gets its
        // own tab.
        for (int i = 0; i < mTabTitleList.size(); i++) {
            if (mTabDateList.get(i).equals(year + monthstr + daystr)) {
                vpTodo.setCurrentItem(i);
                ((TodoCompleteFragment) mTodoCompleteFragmentList.get(i)).onRefresh();
                return;
            }
        }
        // A new date gets a new tab and fragment at the end, with "date" and "completeDate" as the
        // first seven have.
        mTabTitleList.add(date);
        mTabDateList.add(year + monthstr + daystr);
        // The tab is added by hand, and its text is set again below by inividateTabTitle.
        tlTime.addTab(tlTime.newTab().setText(mTabTitleList.get(mTabTitleList.size() - 1)));

        mTodoCompleteFragment = new TodoCompleteFragment();
        Bundle mBundle = new Bundle();
        mBundle.putString("date", year + monthstr + daystr);
        mBundle.putString("completeDate", year + "年" + date);
        mTodoCompleteFragment.setArguments(mBundle);
        mTodoCompleteFragmentList.add(mTodoCompleteFragment);
        // Tells the pager that the fragment list has grown so the new last page exists before it
        // is selected.
        mTodoDetailAdapter.notifyDataSetChanged();
        tlTime.clearFocus();
        inividateTabTitle();
        // Selects the new date, which is always the last entry just added.
        vpTodo.setCurrentItem(mTabTitleList.size() - 1);
    }
}
