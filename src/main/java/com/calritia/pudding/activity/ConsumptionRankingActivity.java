package com.calritia.pudding.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.calritia.pudding.R;
import com.calritia.pudding.adapter.TodoFragmentAdapter;
import com.calritia.pudding.base.BaseActivity;
import com.calritia.pudding.fargment.ConsumptionRankingFragment;
import com.calritia.pudding.utils.TablayoutUtil;

import java.util.ArrayList;
import java.util.List;

public class ConsumptionRankingActivity extends BaseActivity {


    @BindView(R.id.rl_back)
    RelativeLayout rlBack;
    @BindView(R.id.tl_filter)
    TabLayout tlFilter;
    @BindView(R.id.vp_content)
    ViewPager vpContent;
    @BindView(R.id.activity_consumption_ranking)
    LinearLayout activityConsumptionRanking;
    private ConsumptionRankingFragment mConsumptionRankingFragmentMonth;
    private ConsumptionRankingFragment mConsumptionRankingFragmentTotal;
    private ConsumptionRankingFragment mConsumptionRankingFragmentCustom;
    private List<Fragment> mConsumptionRankingFragmentList;
    private android.support.v4.app.FragmentPagerAdapter mConsumptionRankingAdapter;

    @Override
    protected int getContentId() {
        return R.layout.activity_consumption_ranking;
    }
    @Override
    public void onStart() {
        super.onStart();
        /*在设置viewpager+adapter之后调用该方法，一定放在在TableLayout初始化之后*/
        tlFilter.post(new Runnable() {
            @Override
            public void run() {
                TablayoutUtil.setIndicator(tlFilter, 40, 40);
            }
        });
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // A limit of 3 is enough to keep all three ranking pages alive while swiping between them.
        vpContent.setOffscreenPageLimit(3);
        //viewpager初始化
        mConsumptionRankingFragmentList = new ArrayList<>();
        //获取三种类型的Fragment页面
        mConsumptionRankingFragmentMonth = new ConsumptionRankingFragment();
        Bundle mBundleMonth = new Bundle();
        // The fragment reads "type" to choose which ranking to show; "ThisMonth", "Total" and
        // "Custom" are the three values used here.
        mBundleMonth.putString("type", "ThisMonth");
        mConsumptionRankingFragmentMonth.setArguments(mBundleMonth);

        mConsumptionRankingFragmentTotal = new ConsumptionRankingFragment();
        Bundle mBundleTotal = new Bundle();
        mBundleTotal.putString("type", "Total");
        mConsumptionRankingFragmentTotal.setArguments(mBundleTotal);

        mConsumptionRankingFragmentCustom = new ConsumptionRankingFragment();
        Bundle mBundleCustom = new Bundle();
        mBundleCustom.putString("type", "Custom");
        mConsumptionRankingFragmentCustom.setArguments(mBundleCustom);

        mConsumptionRankingFragmentList.add(mConsumptionRankingFragmentMonth);
        mConsumptionRankingFragmentList.add(mConsumptionRankingFragmentTotal);
        mConsumptionRankingFragmentList.add(mConsumptionRankingFragmentCustom);

        mConsumptionRankingAdapter = new TodoFragmentAdapter(getSupportFragmentManager(), mConsumptionRankingFragmentList);
        vpContent.setAdapter(mConsumptionRankingAdapter);
        tlFilter.setupWithViewPager(vpContent);
        tlFilter.clearFocus();
        // The tabs come from setupWithViewPager, so indexes 0 to 2 follow the order in which the
        // fragments were added to the list.
        tlFilter.getTabAt(0).setText("本月");
        tlFilter.getTabAt(1).setText("合计");
        tlFilter.getTabAt(2).setText("自定义");
    }

    @OnClick(R.id.rl_back)
    public void onClick() {
        finish();
    }
}
