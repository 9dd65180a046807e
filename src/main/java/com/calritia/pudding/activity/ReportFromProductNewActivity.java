/*
 * Shows one product category's report on two swipeable pages, a ranking page and a list page,
 * switched by tabs. The category id and name arrive in the launching intent's extras. They are
 * shown in the title and copied into a separate argument Bundle for each fragment under the same
 * keys. init builds the fragments, hands them to the pager adapter and binds the tab strip to the
 * pager. onStart then adjusts the tab indicator after layout.
 */
package com.calritia.pudding.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.calritia.pudding.R;
import com.calritia.pudding.adapter.TodoFragmentAdapter;
import com.calritia.pudding.base.BaseActivity;
import com.calritia.pudding.fargment.ReportFormProductListFragment;
import com.calritia.pudding.fargment.ReportFormProductRankingFragment;
import com.calritia.pudding.utils.TablayoutUtil;

import java.util.ArrayList;
import java.util.List;

public class ReportFromProductNewActivity extends BaseActivity {
    @BindView(R.id.tl_selectWay)
    TabLayout tlSelectWay;
    @BindView(R.id.vp_way)
    ViewPager vpWay;
    //传递给fragment的值
    private String categoryId;
    private String categoryName;
    @BindView(R.id.tv_productName)
    TextView tvProductName;
    @BindView(R.id.rl_back)
    RelativeLayout rlBack;
    private List<Fragment> mReportFromProductFragmentList;
    private FragmentPagerAdapter mReportFormProductAdapter;
    private ReportFormProductRankingFragment mReportFormProductRankingFragment;
    private ReportFormProductListFragment mReportFormProductListFragment;

    @Override
    protected int getContentId() {
        return R.layout.activity_report_from_product_new;
    }

    @OnClick(R.id.rl_back)
    public void onClick() {
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Posted to the tab layout's queue so the indicator change runs after the view has been
        // laid out, not during onStart.
        tlSelectWay.post(new Runnable() {
            @Override
            public void run() {
                TablayoutUtil.setIndicator(tlSelectWay, 10, 10);
            }
        });
    }

    @Override
    //初始化
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        //取得从上页面传递过来的值
        Bundle bundleFromReportFormList = getIntent().getExtras();
        // The extras must be present: getExtras() returns null when the launching intent has none,
        // and this call would then throw. The id is read under the key member_id and passed on
        // under that same key.
        categoryId = bundleFromReportFormList.getString("member_id");
        categoryName = bundleFromReportFormList.getString("categoryName");
        //设置商品名字
        tvProductName.setText(categoryName);
        // With only two pages, a limit of 2 keeps both fragments alive while swiping instead of
        // rebuilding them.
        vpWay.setOffscreenPageLimit(2);
        mReportFromProductFragmentList = new ArrayList<>();
        mReportFormProductRankingFragment = new ReportFormProductRankingFragment();
        Bundle bundleRanking=new Bundle();
        bundleRanking.putString("member_id",categoryId);
        bundleRanking.putString("categoryName",categoryName);
        mReportFormProductRankingFragment.setArguments(bundleRanking);
        mReportFormProductListFragment = new ReportFormProductListFragment();
        Bundle bundleList=new Bundle();
        bundleList.putString("member_id",categoryId);
        bundleList.putString("categoryName",categoryName);
        mReportFormProductListFragment.setArguments(bundleList);

        mReportFromProductFragmentList.add(mReportFormProductRankingFragment);
        mReportFromProductFragmentList.add(mReportFormProductListFragment);
        mReportFormProductAdapter = new TodoFragmentAdapter(getSupportFragmentManager(), mReportFromProductFragmentList);
        vpWay.setAdapter(mReportFormProductAdapter);
        tlSelectWay.setupWithViewPager(vpWay);
        tlSelectWay.clearFocus();
        // Add order fixed ranking as page 0 and list as page 1. Titles are set after
        // setupWithViewPager because that call builds the tabs from the adapter and would replace
        // earlier text.
        tlSelectWay.getTabAt(0).setText("排行");
        tlSelectWay.getTabAt(1).setText("列表");
    }
}
