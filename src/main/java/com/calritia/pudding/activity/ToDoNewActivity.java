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

import com.calritia.pudding.Event.NewTotoEvent;
import com.calritia.pudding.R;
import com.calritia.pudding.adapter.TodoFragmentAdapter;
import com.calritia.pudding.customview.OverViewPager;
import com.calritia.pudding.customview.RVPIndicator;
import com.calritia.pudding.fargment.TodoDetailFragment;
import com.calritia.pudding.utils.ActivityJump;
import com.calritia.pudding.utils.DataUtils;
import com.calritia.pudding.utils.StereoPagerTransformer;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Gets picked dates back through the OnDateSetListener callback onDateSet.
 */
public class ToDoNewActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {
    @BindView(R.id.iv_canlendar)
    ImageView ivCanlendar;
    @BindView(R.id.rl_canlendar)
    RelativeLayout rlCanlendar;
    @BindView(R.id.rl_back)
    RelativeLayout rlBack;
    @BindView(R.id.rd_title)
    RVPIndicator rdTitle;
    @BindView(R.id.tl_time)
    TabLayout tlTime;
    @BindView(R.id.vp_todo)
    OverViewPager vpTodo;


    @BindView(R.id.activity_to_do_new)
    LinearLayout activityToDoNew;
    @BindView(R.id.iv_todo_add)
    ImageView ivTodoAdd;
    @BindView(R.id.iv_itemto_yiwancheng)
    ImageView ivItemtoYiwancheng;

    //获取当前的日历
    private Calendar mCalendar;
    /**
     * Created once in onCreate, set to open on today, and reused each time the calendar button is
     * tapped.
     */
    private DatePickerDialog mDatePickerDialog;
    /**
     * Parallel lists indexed like the pages: the MM月dd日 title, the yyyyMMdd key and the
     * yyyy年MM月dd日 text. After onCreate only the title list grows.
     */
    private List<String> mTabTitleList, mTabDateList, mTabDateCompleteList;
    /**
     * Holds only the fragment created most recently.
     */
    private TodoDetailFragment mTodoDetailFragment;
    /**
     * Pages in tab order. Each fragment's "date" argument is the key that onDateSet and
     * newToDoCallResult search for.
     */
    private List<Fragment> mTodoDetailFragmentList;
    private FragmentPagerAdapter mTodoDetailAdapter;
    /**
     * Fragment tag used when the picker is shown.
     */
    public static final String DATEPICKER_TAG = "datepicker";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_to_do_new);
        ButterKnife.bind(this);
        // Registered here and unregistered in onDestroy, so events are only received while the
        // activity exists.
        EventBus.getDefault().register(this);
        // 4.4以上修改状态栏
        if (Build.VERSION.SDK_INT >= 19) {
//            ##### 透明状态栏
            setTranslucentStatus(true);
//            ##### 创建状态栏的管理实例
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
//            ##### 激活状态栏设置
            tintManager.setStatusBarTintEnabled(true);
//            ##### 使用颜色资源
            tintManager.setStatusBarTintResource(R.color.deepskyblue);
        }
        mCalendar = Calendar.getInstance();
        // Opens on today's year, month and day; Calendar.MONTH is zero-based, like the month that
        // onDateSet receives.
        mDatePickerDialog = DatePickerDialog.newInstance(ToDoNewActivity.this, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH), false);
        //    ##### 设置ViewPager中最多加载TodoDetailFragment的个数
        vpTodo.setOffscreenPageLimit(10);
        mTabTitleList = new ArrayList<>();
        mTabDateList = new ArrayList<>();
        mTabDateCompleteList = new ArrayList<>();
        // Has to run before the loop, which reads the first seven entries of the date lists.
        getTabTitleList();
        mTodoDetailFragmentList = new ArrayList<>();
        // Seven pages, matching the seven days from getTabTitleList; each gets its key and full
        // date text as arguments.
        for (int i = 0; i < 7; i++) {
            mTodoDetailFragment = new TodoDetailFragment();
            Bundle args = new Bundle();
            args.putString("date", mTabDateList.get(i));
            args.putString("completeDate", mTabDateCompleteList.get(i));
            mTodoDetailFragment.setArguments(args);
            mTodoDetailFragmentList.add(mTodoDetailFragment);
        }
        mTodoDetailAdapter = new TodoFragmentAdapter(getSupportFragmentManager(), mTodoDetailFragmentList);
        vpTodo.setAdapter(mTodoDetailAdapter);

        // 获取设备屏的宽度
        float deviceWidth = getResources().getDisplayMetrics().widthPixels;
        // 设置ViewPager的切换效果
        vpTodo.setPageTransformer(false, new StereoPagerTransformer(deviceWidth));
        // Linking creates one tab per page, and inividateTabTitle then overwrites their texts.
        tlTime.setupWithViewPager(vpTodo);
        vpTodo.setCurrentItem(0);
        tlTime.clearFocus();
        inividateTabTitle();
    }


    /**
     * 获取TabTitle的标题
     */
    public void getTabTitleList() {
        // Adds today and then six following days to all three lists, so each list ends with seven
        // entries in the same order.
        Date date = new Date();
        SimpleDateFormat df = new SimpleDateFormat("MM月dd日");
        SimpleDateFormat df2 = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat df3 = new SimpleDateFormat("yyyy年MM月dd日");
        mTabTitleList.add(df.format(date));
        mTabDateList.add(df2.format(date));
        mTabDateCompleteList.add(df3.format(date));
        Calendar calendar = new GregorianCalendar();

        for (int i = 0; i < 6; i++) {
            // The calendar is reset from the previous day each time, so adding one DAY_OF_MONTH
            // rolls the last day of a month over to day 01 of the next.
            calendar.setTime(date);
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            date = calendar.getTime();
            mTabTitleList.add(df.format(date));
            mTabDateList.add(df2.format(date));
            mTabDateCompleteList.add(df3.format(date));

        }
    }

    /**
     * 把TabTitle显示在TabLayout上
     */
    public void inividateTabTitle() {
        // Rewrites every tab text from mTabTitleList; it needs a tab for each title, since
        // getTabAt returns null past the last tab.
        for (int i = 0; i < mTabTitleList.size(); i++)
            tlTime.getTabAt(i).setText(mTabTitleList.get(i));
    }

    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        // Turns FLAG_TRANSLUCENT_STATUS on or off; the change takes effect through setAttributes.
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


    @OnClick({2131755453, 2131756165, 2131756166, 2131755452, 2131755456})
    public void onClick(View view) {
        // Branches on the clicked view's id; an id with no case does nothing.
        switch (view.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.rl_canlendar:
                //点击弹出日期盘
                mDatePickerDialog.setVibrate(true);
                // Years from 1950 up to the current year can be picked.
                mDatePickerDialog.setYearRange(1950, mCalendar.get(Calendar.YEAR));
                mDatePickerDialog.setCloseOnSingleTapDay(false);
                mDatePickerDialog.setCancelable(true);
                mDatePickerDialog.show(getSupportFragmentManager(), DATEPICKER_TAG);
                break;
            case R.id.iv_todo_add:
                // Opens the screen for creating a to-do; a saved one can come back here as a
                // NewTotoEvent.
                ActivityJump.toActivity(this, NewToDoActivity.class);
                break;
            case R.id.iv_itemto_yiwancheng:
                ActivityJump.toActivity(this, CompletedTaskNewActivity.class);
                break;
        }
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        //根据传回的日期数据选中相应的viewpager
        String monthstr, dayStr;
        // The picker's month is zero-based, hence +1. Month and day are padded to two digits so
        // the string matches the "MM月dd日" titles. Matching compares the full yyyyMMdd date.
        int displayMonth = month + 1;
        if (displayMonth < 10) {
            monthstr = "0" + displayMonth;
        } else {
            monthstr = displayMonth + "";
        }
        if (day < 10) {
            dayStr = "0" + day;
        } else {
            dayStr = day + "";
        }
        // For example, month 0 and day 5 give the title "01月05日" and the key year + "0105".
        String selectDate = monthstr + "月" + dayStr + "日";
        for (int i = 0; i < mTabTitleList.size(); i++) {
            // Titles and fragments are always appended together, so index i refers to the same day
            // in both lists.
            if ((year + monthstr + dayStr).equals(mTodoDetailFragmentList.get(i).getArguments().getString("date"))) {
                vpTodo.setCurrentItem(i);
                ((TodoDetailFragment) mTodoDetailFragmentList.get(i)).onRefresh();
                return;
            }
        }
        // No page has this key, so a title, a tab and a fragment keyed by the picked date are
        // appended, and the pager then moves to the new last page.
        mTabTitleList.add(selectDate);
        tlTime.addTab(tlTime.newTab().setText(mTabTitleList.get(mTabTitleList.size() - 1)));
        mTodoDetailFragment = new TodoDetailFragment();
        Bundle args = new Bundle();
        args.putString("date", year + monthstr + dayStr);
        mTodoDetailFragment.setArguments(args);
        mTodoDetailFragmentList.add(mTodoDetailFragment);
        // The adapter has to learn of the new fragment before setCurrentItem can reach the new
        // last index.
        mTodoDetailAdapter.notifyDataSetChanged();
        tlTime.clearFocus();
        inividateTabTitle();
        vpTodo.setCurrentItem(mTabTitleList.size() - 1);
    }

    /**
     * 新建待办的通知结果
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void newToDoCallResult(NewTotoEvent event) {

        // Runs on the main thread through ThreadMode.MAIN. The event's actionTime is formatted
        // like the tab titles. A tab with the same yyyyMMdd date is refreshed, otherwise a page is
        // appended as in onDateSet.
        String date = DataUtils.stampToDate("MM月dd日", event.actionTime);
        for (int i = 0; i < mTabTitleList.size(); i++) {
            // Matches on the full yyyyMMdd key, so the same day in another year does not match.
            if (DataUtils.stampToDate("yyyyMMdd", event.actionTime).equals(mTodoDetailFragmentList.get(i).getArguments().getString("date"))) {
                vpTodo.setCurrentItem(i);
                ((TodoDetailFragment) mTodoDetailFragmentList.get(i)).onRefresh();
                return;
            }
        }
        // No page has this day, so its title and a fragment keyed by the event's day are appended.
        mTabTitleList.add(date);
        mTodoDetailFragment = new TodoDetailFragment();
        Bundle args = new Bundle();
        args.putString("date", DataUtils.stampToDate("yyyyMMdd", event.actionTime));
        mTodoDetailFragment.setArguments(args);
        mTodoDetailFragmentList.add(mTodoDetailFragment);
        mTodoDetailAdapter.notifyDataSetChanged();
        tlTime.clearFocus();
        inividateTabTitle();
        vpTodo.setCurrentItem(mTabTitleList.size() - 1);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the activity is torn down, so posts stop reaching it.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


}
