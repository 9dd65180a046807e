/*
 * Shows a paged, pull-to-refresh ranking of product sales for one category. The "type" argument
 * chooses the time range: "ThisMonth" runs from the first of the month to now, "Custom" uses two
 * dates picked in a TimePickerView, and "Total" sends empty strings. initData builds the range,
 * requests page mPage from NetApi, and appends the results to the list the adapter shares. It also
 * sets the refresh, load-more and footer state. Refresh, the two date labels and onDestroyView
 * reset or end that state through mPage, mRroductRankingBeanList and mSubscription.
 */
package com.calritia.pudding.fargment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bigkoo.pickerview.TimePickerView;
import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.adapter.ProductRankingAdapter;
import com.calritia.pudding.api.NetApi;
import com.calritia.pudding.api.bean.ProductRankingBean;
import com.calritia.pudding.base.BaseSubscriber;
import com.calritia.pudding.utils.DataUtils;
import com.calritia.pudding.utils.ToasUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 商品销量详情
 *
 */

public class ProductRankingDetailFragment extends Fragment implements BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Root view inflated in onCreateView and bound by ButterKnife.
     */
    View view;


    @BindView(R.id.rv_productRanking)
    RecyclerView rvProductRanking;
    @BindView(R.id.av_loding)
    AVLoadingIndicatorView avLoding;
    @BindView(R.id.tv_noData)
    TextView tvNoData;
    @BindView(R.id.sl_refresh)
    SwipeRefreshLayout slRefresh;
    @BindView(R.id.tv_reportFormProduct_chooseData)
    TextView tvReportFormProductChooseData;
    @BindView(R.id.tv_reportFormProduct_nowData)
    TextView tvReportFormProductNowData;
    @BindView(R.id.ll_selectDate)
    LinearLayout llSelectDate;

    /**
     * The "end" text in the adapter footer. It stays hidden until a page shorter than 20 items
     * arrives.
     */
    private TextView tvFinish;

    /**
     * The next page to request. It starts at 1, goes up by one after each successful page, and is
     * set back to 1 by onRefresh and by either date label.
     */
    private int mPage = 1;

    private ProductRankingAdapter mProductRankingAdapter;
    /**
     * The adapter holds this same list instance, so clear() or addAll() followed by a notify call
     * changes what is shown.
     */
    private List<ProductRankingBean.DataBean.ListBean> mRroductRankingBeanList;

    /**
     * Day strings in the "yyyy年MM月dd日" pattern, used only in Custom mode. mEndTime defaults to
     * today, while mStartTime stays null until the user picks a start.
     */
    private String mEndTime;
    private String mStartTime;

    private String mCategoryId;
    private Subscription mSubscription;
    /**
     * Compared against "ThisMonth", "Total" and "Custom". The arguments must hold "type", because
     * the equals calls below throw on null.
     */
    private String mType;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.product_ranking_detail_fragment_layout, container, false);
        ButterKnife.bind(this, view);
        slRefresh.setOnRefreshListener(this);
        slRefresh.setColorSchemeColors(Color.rgb(31, 201, 235));
        Bundle data = getArguments();
        mCategoryId = data.getString("categoryId");
        mType = data.getString("type");
        mRroductRankingBeanList = new ArrayList<>();

        // 时间选择器
        if (mType.equals("Custom")) {
            // Custom mode shows the date bar and defaults the end to today. No request goes out
            // yet, because initData returns early until a start date is chosen.
            llSelectDate.setVisibility(View.VISIBLE);
            mEndTime = DataUtils.getTime("yyyy年MM月dd日");
            tvReportFormProductNowData.setText(mEndTime);
            mPvTime = new TimePickerView(getActivity(), TimePickerView.Type.YEAR_MONTH_DAY);
            Calendar calendar = Calendar.getInstance();
            // Years run from the current year minus 10 to plus 10, so a current year Y allows Y-10
            // through Y+10.
            mPvTime.setRange(calendar.get(Calendar.YEAR) - 10, calendar.get(Calendar.YEAR) + 10);
            mPvTime.setTime(Calendar.getInstance().getTime());
            mPvTime.setCyclic(false);
            mPvTime.setCancelable(true);
            mPvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {

                @Override
                public void onTimeSelect(Date date) {
                    // mTimePos is set in onClick: 1 means the start label was tapped and 2 means
                    // the end label.
                    switch (mTimePos) {
                        case 1:
                            String startTime = getTime(date);
                            try {
                                // Both days are turned into stamps and parsed as int. A start
                                // later than the end is refused with a toast and not stored. If
                                // parsing throws, the trace is printed and the date is accepted
                                // unchecked.
                                int st = Integer.parseInt(DataUtils.dateToStamp("yyyy年MM月dd日", startTime));
                                int et = Integer.parseInt(DataUtils.dateToStamp("yyyy年MM月dd日", mEndTime));
                                if (st > et) {
                                    ToasUtils.toastShort(getActivity(), "开始时间不能大于结束时间！");
                                    return;
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            mStartTime = startTime;
                            tvReportFormProductChooseData.setText(getTime(date));
                            tvReportFormProductChooseData.setTextColor(getResources().getColor(R.color.blackText));
                            break;
                        case 2:
                            String endTime = getTime(date);
                            try {
                                // With no start chosen yet, Integer.MIN_VALUE lets any end date
                                // pass.
                                int st = mStartTime == null ? Integer.MIN_VALUE : Integer.parseInt(DataUtils.dateToStamp("yyyy年MM月dd日", mStartTime));
                                int et = Integer.parseInt(DataUtils.dateToStamp("yyyy年MM月dd日", endTime));
                                if (et < st) {
                                    ToasUtils.toastShort(getActivity(), "结束时间不能小于开始时间！");
                                    return;
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            mEndTime = endTime;
                            tvReportFormProductNowData.setText(getTime(date));
                            tvReportFormProductNowData.setTextColor(getResources().getColor(R.color.blackText));
                            break;
                    }
                    // Reloads page 1 after each accepted pick; onClick already cleared the list
                    // and reset mPage. If no start has been picked, initData only stops the
                    // refresh spinner.
                    initData();
                }
            });

        } else {
            // Non-custom modes load the first page at once and show the loading indicator until it
            // arrives.
            initData();
            avLoding.smoothToShow();
        }
        // Results are delivered on the main thread, which is busy running onCreateView, so the
        // adapter built here exists before any callback from the initData call above uses it.
        mProductRankingAdapter = new ProductRankingAdapter(mRroductRankingBeanList);
        rvProductRanking.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Scrolling to the end of the RecyclerView calls onLoadMoreRequested, which requests the
        // page in mPage.
        mProductRankingAdapter.setOnLoadMoreListener(this, rvProductRanking);
        mProductRankingAdapter.openLoadAnimation(5);
        rvProductRanking.setAdapter(mProductRankingAdapter);
        // The footer with the end text is added once, hidden at first.
        View footView = inflater.inflate(R.layout.layout_recyclerview_footer_end, container, false);
        tvFinish = footView.findViewById(R.id.loading_end_text);
        tvFinish.setVisibility(View.GONE);
        mProductRankingAdapter.addFooterView(footView);
        return view;
    }


    /**
     * Formats a picked Date into the same day pattern as mStartTime and mEndTime, using the
     * default locale and time zone.
     */
    public static String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
        return format.format(date);
    }

    private void initData() {
        String startTime = "";
        String endTime = "";
        // This month runs from the 1st at 00:00:00 to the current second, matching
        // ProductMonthFragment.
        if (mType.equals("ThisMonth")) {
            startTime = DataUtils.getFirstdayofThisMonth("yyyy年MM月dd日");
            startTime = startTime + " 00:00:00";
            endTime = DataUtils.getTime("yyyy年MM月dd日 HH:mm:ss");
        } else if (mType.equals("Total")) {

        } else if (mType.equals("Custom")) {
            // Without a start date nothing is sent, and the spinner is stopped so a
            // pull-to-refresh does not hang.
            if (mStartTime == null) {
                slRefresh.setRefreshing(false);
                return;
            }
            // Whole days are covered: picking the 1st to the 5th sends the 1st at 00:00:00 through
            // the 5th at 23:59:59.
            startTime = mStartTime + " 00:00:00";
            endTime = mEndTime + " 23:59:59";
        }
        // A ParseException is printed, and any string not yet converted is sent as it is.
        try {
            startTime = DataUtils.dateToStamp("yyyy年MM月dd日 HH:mm:ss", startTime);
            endTime = DataUtils.dateToStamp("yyyy年MM月dd日 HH:mm:ss", endTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Map<String, String> arg = new HashMap<>();
        arg.put("shopId", CustomApp.shopId);
        arg.put("categoryId", mCategoryId);
        arg.put("startTime", startTime);
        arg.put("endTime", endTime);
        // The page number travels as a decimal string.
        arg.put("page", mPage + "");
        // Only the latest subscription is kept, and onDestroyView unsubscribes that one.
        mSubscription = NetApi.getInstance().getBySales(arg)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<ProductRankingBean>(getActivity()) {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Turns swipe back on, since load-more turns it off, stops the spinner,
                        // and marks load-more failed so the adapter can retry the same mPage.
                        super.onError(e);
                        slRefresh.setEnabled(true);
                        slRefresh.setRefreshing(false);
                        mProductRankingAdapter.loadMoreFail();
                    }

                    @Override
                    public void onNext(ProductRankingBean productRankingBean) {
                        super.onNext(productRankingBean);
                        if (productRankingBean.getCode() == 0) {
                            // On page 1, which came from a refresh, picker or first load, this
                            // stops the spinner and turns load-more back on after onRefresh turned
                            // it off. On later pages it turns swipe back on after
                            // onLoadMoreRequested turned it off.
                            if (mPage == 1) {
                                slRefresh.setRefreshing(false);
                                mProductRankingAdapter.setEnableLoadMore(true);
                            } else {
                                slRefresh.setEnabled(true);
                                mProductRankingAdapter.loadMoreComplete();
                            }
                            // 20 items means another page may exist. Fewer than 20, for example 7
                            // or 0, is taken as the last page: the end text shows and load-more is
                            // switched off.
                            if (productRankingBean.getData().getList().size() < 20) {
                                tvFinish.setVisibility(View.VISIBLE);
                                mProductRankingAdapter.loadMoreEnd(true);
                                mProductRankingAdapter.setEnableLoadMore(false);
                            } else {
                                tvFinish.setVisibility(View.GONE);
                            }
                            // Goes up before the items are appended, so the next load-more asks
                            // for the following page.
                            mPage++;
                            avLoding.hide();
                            mRroductRankingBeanList.addAll(productRankingBean.getData().getList());
                            mProductRankingAdapter.notifyDataSetChanged();
                            mProductRankingAdapter.loadMoreComplete();
                        } else {
                            slRefresh.setEnabled(true);
                            slRefresh.setRefreshing(false);
                            mProductRankingAdapter.loadMoreFail();
                        }
                    }
                });

    }

    @Override
    public void onLoadMoreRequested() {
        // Swipe is off while a page loads so a refresh cannot reset mPage mid-request; the
        // callbacks turn it back on.
        slRefresh.setEnabled(false);
        initData();
    }

    @Override
    public void onRefresh() {
        // Load-more is off during the reload, the shared list is emptied, and page 1 is requested.
        // setNewData then hands the adapter the same, now empty, list.
        mProductRankingAdapter.setEnableLoadMore(false);
        mRroductRankingBeanList.clear();
        mPage = 1;
        initData();
        mProductRankingAdapter.setNewData(mRroductRankingBeanList);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops pending callbacks from touching views after they are gone.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
    }

    // 时间选择器
    private TimePickerView mPvTime;
    /**
     * 1 while the start date is being picked, 2 while the end date is being picked.
     */
    private int mTimePos;

    @OnClick({R.id.tv_reportFormProduct_chooseData, R.id.tv_reportFormProduct_nowData})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_reportFormProduct_chooseData:
                mRroductRankingBeanList.clear();
                mProductRankingAdapter.notifyDataSetChanged();
                mPage = 1;
                mTimePos = 1;
                mPvTime.setTime(Calendar.getInstance().getTime());
                mPvTime.show();
                break;
            case R.id.tv_reportFormProduct_nowData:
                mRroductRankingBeanList.clear();
                mProductRankingAdapter.notifyDataSetChanged();
                mPage = 1;
                mTimePos = 2;
                mPvTime.setTime(Calendar.getInstance().getTime());
                mPvTime.show();
                break;
        }
    }
}
