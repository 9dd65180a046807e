/*
 * Shows a shop's member consumption ranking in a pull-to-refresh list, fetched from
 * NetApi.getMemberBySales for a start/end timestamp range. The arguments supply a type:
 * "ThisMonth" and "Total" load at once, while "Custom" shows a date bar and waits until the user
 * picks a start date from one shared TimePickerView. Tapping a date label clears the list and sets
 * mTimePos. The picker listener then checks and stores the date and calls initData, whose
 * subscriber appends results to the one list the adapter shares. Swipe refresh clears that list
 * and reloads, and onDestroyView cancels the last request.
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
import com.calritia.pudding.adapter.ConsumptionRankingAdapter;
import com.calritia.pudding.api.NetApi;
import com.calritia.pudding.api.bean.ConsumptionRankingBean;
import com.calritia.pudding.base.BaseSubscriber;
import com.calritia.pudding.utils.DataUtils;
import com.calritia.pudding.utils.ToasUtils;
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

public class ConsumptionRankingFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.rv_productRanking)
    RecyclerView rvProductRanking;
    @BindView(R.id.av_loding)
    AVLoadingIndicatorView avLoding;
    @BindView(R.id.tv_noData)
    TextView tvNoData;
    @BindView(R.id.tv_reportFormProduct_chooseData)
    TextView tvReportFormProductChooseData;
    @BindView(R.id.tv_reportFormProduct_nowData)
    TextView tvReportFormProductNowData;
    @BindView(R.id.ll_selectDate)
    LinearLayout llSelectDate;
    @BindView(R.id.sl_refresh)
    SwipeRefreshLayout slRefresh;


    /**
     * Chooses the branch in onNext: 1 stops the swipe spinner and enables load-more, other values
     * complete a load-more instead. The click and refresh handlers reset it to 1.
     */
    private int mPage = 1;
    /**
     * Read from the arguments and dereferenced directly, so the "type" argument must be present.
     */
    private String mType;
    private String mCategoryId;
    /**
     * The same list instance is handed to the adapter, so responses append to it and clears empty
     * it in place; replacing it would detach the adapter's view of the data.
     */
    private List<ConsumptionRankingBean.DataBean> mConsumptionRankingBeanList;
    private ConsumptionRankingAdapter mConsumptionRankingAdapter;
    /**
     * Picked dates as yyyy年MM月dd日 strings; mStartTime stays null until the user picks a start
     * date, and initData sends nothing for Custom while it is null.
     */
    private String mStartTime;
    private String mEndTime;
    private TimePickerView mPvTime;
    /**
     * Set to 1 when the start label opens the picker and 2 for the end label; the shared select
     * listener reads it to know which bound to update.
     */
    private int mTimePos;
    private TextView tvFinish;
    /**
     * Only the most recent request is held, so that onDestroyView can cancel it.
     */
    private Subscription mSubscription;
    View view;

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
        mConsumptionRankingBeanList = new ArrayList<>();
        if (mType.equals("Custom")) {
            llSelectDate.setVisibility(View.VISIBLE);
            // The end date defaults to today, so picking a start date alone gives a complete
            // range.
            mEndTime = DataUtils.getTime("yyyy年MM月dd日");
            tvReportFormProductNowData.setText(mEndTime);
            mPvTime = new TimePickerView(getActivity(), TimePickerView.Type.YEAR_MONTH_DAY);
            //控制时间范围
            Calendar calendar = Calendar.getInstance();
            // Picker years run from ten before to ten after the current year.
            mPvTime.setRange(calendar.get(Calendar.YEAR) - 10, calendar.get(Calendar.YEAR) + 10);
            mPvTime.setTime(Calendar.getInstance().getTime());
            mPvTime.setCyclic(false);
            mPvTime.setCancelable(true);
            //时间选择后回调
            mPvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date) {
                    //如果开始时间大于结束时间 给予提示
                    switch (mTimePos) {
                        case 1:
                            String start = getTime(date);
                            try {
                                // Both sides are converted with the day-only pattern, so the check
                                // is per calendar day; if parsing fails the exception is only
                                // logged and the picked date is still accepted.
                                int startTime = Integer.parseInt(DataUtils.dateToStamp("yyyy年MM月dd日", start));
                                int endTime = Integer.parseInt(DataUtils.dateToStamp("yyyy年MM月dd日", mEndTime));

                                if (startTime > endTime) {
                                    ToasUtils.toastShort(getActivity(), "开始时间不能大于结束时间！");
                                    return;
                                }

                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            mStartTime = start;
                            tvReportFormProductChooseData.setText(getTime(date));
                            tvReportFormProductChooseData.setTextColor(getResources().getColor(R.color.blackText));

                            break;
                        case 2:
                            String end = getTime(date);
                            try {
                                // Without a start date the comparison uses 0, so any end date
                                // passes.
                                int startTime = mStartTime == null ? 0 : Integer.parseInt(DataUtils.dateToStamp("yyyy年MM月dd日", mStartTime));
                                int endTime = Integer.parseInt(DataUtils.dateToStamp("yyyy年MM月dd日", end));
                                if (endTime < startTime) {
                                    ToasUtils.toastShort(getActivity(), "结束时间不能小于开始时间！");
                                    return;
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            mEndTime = end;
                            tvReportFormProductNowData.setText(getTime(date));
                            tvReportFormProductNowData.setTextColor(getResources().getColor(R.color.blackText));
                            break;
                    }
                    // Both branches reach this; for Custom, initData returns early until a start
                    // date exists, so picking only an end date loads nothing.
                    initData();
                }
            });
        } else {
            // initData runs before the adapter is created below; this works because the response
            // is delivered later through the main-thread scheduler, after onCreateView has
            // returned.
            initData();
            avLoding.smoothToShow();
        }
        mConsumptionRankingAdapter = new ConsumptionRankingAdapter(mConsumptionRankingBeanList);
        rvProductRanking.setLayoutManager(new LinearLayoutManager(getActivity()));
        mConsumptionRankingAdapter.openLoadAnimation(5);
        rvProductRanking.setAdapter(mConsumptionRankingAdapter);

        // The footer holds an end-of-list text, kept hidden until a successful response shows it.
        View footView = inflater.inflate(R.layout.layout_recyclerview_footer_end, container, false);
        tvFinish = (TextView)footView.findViewById(R.id.loading_end_text);
        tvFinish.setVisibility(View.GONE);
        mConsumptionRankingAdapter.addFooterView(footView);
        return view;
    }

    /**
     * Formats with the pattern that DataUtils parses elsewhere in this class, so its output can go
     * straight into dateToStamp; each call builds its own formatter instead of sharing one.
     */
    public static String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
        return format.format(date);
    }

    /**
     * Builds the range from mType, converts both bounds with a seconds pattern, then subscribes on
     * the io scheduler and delivers results on the main thread.
     */
    private void initData() {
        String startTime = "", endTime = "";
        // 获取初始时间戳
        if (mType.equals("ThisMonth")) {
            // ThisMonth runs from midnight on the first of the month up to the current moment.
            startTime = DataUtils.getFirstdayofThisMonth("yyyy年MM月dd日");
            startTime += " 00:00:00";
            endTime = DataUtils.getTime("yyyy年MM月dd日 HH:mm:ss");
        } else if (mType.equals("Total")) {
        } else if (mType.equals("Custom")) {
            // Custom without a start date only stops the swipe spinner and sends no request.
            if (mStartTime == null) {
                slRefresh.setRefreshing(false);
                return;
            }
            // Bounds are padded to whole days, 00:00:00 on the start date and 23:59:59 on the end
            // date, so the end date itself is included.
            startTime = mStartTime + " 00:00:00";
            endTime = mEndTime + " 23:59:59";
        }
        try {
            // If the start conversion throws, the end string is not converted either, and whatever
            // values remain are sent.
            startTime = DataUtils.dateToStamp("yyyy年MM月dd日 HH:mm:ss", startTime);
            endTime = DataUtils.dateToStamp("yyyy年MM月dd日 HH:mm:ss", endTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Map<String, String> arg = new HashMap<>();
        arg.put("shopId", CustomApp.shopId);
        arg.put("limit", "");
        arg.put("startTime", startTime);
        arg.put("endTime", endTime);
        mSubscription = NetApi.getInstance().getMemberBySales(arg)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<ConsumptionRankingBean>(getActivity()) {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Stops both indicators so that a failed request leaves no spinner
                        // running.
                        slRefresh.setRefreshing(false);
                        avLoding.hide();
                    }

                    @Override
                    public void onNext(ConsumptionRankingBean consumptionRankingBean) {
                        super.onNext(consumptionRankingBean);
                        // Only code 0 updates the list here.
                        if (consumptionRankingBean.getCode() == 0) {
                            if (mPage == 1) {
                                slRefresh.setRefreshing(false);
                                mConsumptionRankingAdapter.setEnableLoadMore(true);
                            } else {
                                slRefresh.setEnabled(true);
                                mConsumptionRankingAdapter.loadMoreComplete();
                            }
                            // Reveals the footer and hides the loading indicator, then appends the
                            // returned rows to the shared list.
                            tvFinish.setVisibility(View.VISIBLE);
                            avLoding.hide();
                            mConsumptionRankingBeanList.addAll(consumptionRankingBean.getData());
                            mConsumptionRankingAdapter.notifyDataSetChanged();
                            mConsumptionRankingAdapter.loadMoreComplete();
                        } else {
                            slRefresh.setRefreshing(false);
                            avLoding.hide();
                        }
                    }
                });
    }

    @Override
    public void onRefresh() {
        mConsumptionRankingAdapter.setEnableLoadMore(false);
        // The list is cleared before the request, and setNewData hands this same list to the
        // adapter right away; the later response appends into it.
        mConsumptionRankingBeanList.clear();
        mPage = 1;
        initData();
        mConsumptionRankingAdapter.setNewData(mConsumptionRankingBeanList);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mSubscription != null) {
            // Cancels the last request so its callbacks don't touch views after they are
            // destroyed.
            mSubscription.unsubscribe();
        }
    }

    @OnClick({R.id.tv_reportFormProduct_chooseData, R.id.tv_reportFormProduct_nowData})
    public void onClick(View view) {
        switch (view.getId()) {
            // 选择开始日期
            case R.id.tv_reportFormProduct_chooseData:
                // Clears the shown rows before opening the picker, which starts at today; rows
                // load again only after a valid pick.
                mConsumptionRankingBeanList.clear();
                mConsumptionRankingAdapter.notifyDataSetChanged();
                mPage = 1;
                mTimePos = 1;
                mPvTime.setTime(Calendar.getInstance().getTime());
                mPvTime.show();
                break;
            // 选择结束日期
            case R.id.tv_reportFormProduct_nowData:
                mConsumptionRankingBeanList.clear();
                mConsumptionRankingAdapter.notifyDataSetChanged();
                mPage = 1;
                mTimePos = 2;
                mPvTime.setTime(Calendar.getInstance().getTime());
                mPvTime.show();
                break;
        }
    }
}
