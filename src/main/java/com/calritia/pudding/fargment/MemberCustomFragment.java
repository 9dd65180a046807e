/*
 * Shows member statistics for the shop in CustomApp.shopId over a chosen range of days. Two date
 * labels open one shared picker, and its callback checks the new start or end date against the
 * other before calling reportMember. reportMember turns the range into start-of-day and end-of-day
 * stamps and asks StatisticsHttp for the figures. On a code 0 reply the counts, new-member figure
 * and average spend fill the text views, and getPieData and showChart draw a two-slice pie of
 * memberCount against otherCount. startTime, endTime and timePos are the state shared by onClick,
 * the picker callback and the request, and a third view opens ConsumptionRankingActivity.
 */
package com.calritia.pudding.fargment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.activity.ConsumptionRankingActivity;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.http.StatisticsHttp;
import com.calritia.pudding.utils.ActivityJump;
import com.calritia.pudding.utils.DataUtils;
import com.calritia.pudding.utils.JsUtils;
import com.calritia.pudding.utils.NumberUtils;
import com.calritia.pudding.utils.ToasUtils;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 会员统计
 */
public class MemberCustomFragment extends Fragment implements View.OnClickListener {
    private TextView tv_fragmentMember_chooseData, tv_fragmentMember_nowData;
    private TimePickerView pvTime;
    /**
     * Dates as text in the yyyy年MM月dd日 pattern, both set to today in initView. The picker callback
     * keeps startTime no later than endTime, and reportMember reads both to build the request
     * range.
     */
    private String startTime, endTime;
    //时间点击的位置，1位开始时间，2位结束时间
    private int timePos;
    private PieChart chart_memberCustom;
    private TextView tv_memberCustom_totalNumber,tv_memberCustom_new,tv_memberCustom_price;
    private RelativeLayout rl_consumptionRanking;
    /**
     * Counts from the last code 0 reply; they are read only inside that reply's handler to fill
     * the total label and the two pie slices.
     */
    private int memberCount,otherCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_member_custom, container, false);
        // initView must run before initEvent, because initEvent attaches listeners to the views
        // that initView looks up.
        initView(view);
        initEvent();
        return view;
    }

    private void initEvent() {
        tv_fragmentMember_chooseData.setOnClickListener(this);
        tv_fragmentMember_nowData.setOnClickListener(this);
        rl_consumptionRanking.setOnClickListener(this);
    }

    private void initView(View view) {
        rl_consumptionRanking = (RelativeLayout) view.findViewById(R.id.rl_consumptionRanking);
        tv_memberCustom_totalNumber = (TextView) view.findViewById(R.id.tv_memberCustom_totalNumber);
        tv_memberCustom_new = (TextView) view.findViewById(R.id.tv_memberCustom_new);
        tv_memberCustom_price= (TextView) view.findViewById(R.id.tv_memberCustom_price);
        chart_memberCustom = (PieChart) view.findViewById(R.id.chart_memberCustom);
        tv_fragmentMember_chooseData = (TextView) view.findViewById(R.id.tv_fragmentMember_chooseData);
        tv_fragmentMember_nowData = (TextView) view.findViewById(R.id.tv_fragmentMember_nowData);
        //给开始与结束时间赋值
        startTime = DataUtils.getTime("yyyy年MM月dd日");
        endTime = DataUtils.getTime("yyyy年MM月dd日");
        tv_fragmentMember_nowData.setText(endTime);
        tv_fragmentMember_chooseData.setText(startTime);
        /**初始化时间点选择器
         * 设置年月日
         */
        pvTime = new TimePickerView(getActivity(), TimePickerView.Type.YEAR_MONTH_DAY);
        //控制时间范围
        Calendar calendar = Calendar.getInstance();
        // Pickable years run from ten years before to ten years after the current year.
        pvTime.setRange(calendar.get(Calendar.YEAR) - 10, calendar.get(Calendar.YEAR) + 10);
        pvTime.setTime(Calendar.getInstance().getTime());
        //是否循环滚动
        pvTime.setCyclic(false);
        //点击外部是否可取消
        pvTime.setCancelable(true);
        //时间选择后回调
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // onClick sets timePos just before the picker opens, so it tells which end of the
                // range the chosen date replaces; any other value does nothing.
                switch (timePos) {
                    case 1:
                        // The old value is kept so a rejected pick can be put back. The new value
                        // is stored first because the comparison below reads both fields.
                        String lastStartTime = startTime;
                        startTime = getTime(date);
                        try {
                            // dateToStamp returns strings, which are parsed as ints and compared.
                            // Equal dates pass, so a one-day range is allowed. If ParseException
                            // is thrown, the check is skipped and the new date stays.
                            int st = Integer.parseInt(DataUtils.dateToStamp("yyyy年MM月dd日", startTime));
                            int et = Integer.parseInt(DataUtils.dateToStamp("yyyy年MM月dd日", endTime));
                            if (st > et) {
                                startTime = lastStartTime;
                                ToasUtils.toastShort(getActivity(), "开始时间不能大于结束时间！");
                                // This break leaves the switch, so a rejected start date skips the
                                // label, its colour and the request.
                                break;
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        tv_fragmentMember_chooseData.setText(getTime(date));
                        // The label turns to the dark text colour once a date has actually been
                        // picked.
                        tv_fragmentMember_chooseData.setTextColor(getResources().getColor(R.color.blackText));
                        reportMember();
                        break;
                    case 2:
                        String lastEndTime = endTime;
                        // This mirrors the start case: the new end date is kept only if it is not
                        // before startTime. Otherwise endTime is restored, a toast is shown and no
                        // request is sent.
                        endTime = getTime(date);
                        try {
                            int st = Integer.parseInt(DataUtils.dateToStamp("yyyy年MM月dd日", startTime));
                            int et = Integer.parseInt(DataUtils.dateToStamp("yyyy年MM月dd日", endTime));
                            if (et < st) {
                                endTime = lastEndTime;
                                ToasUtils.toastShort(getActivity(), "结束时间不能小于开始时间！");
                                break;
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        tv_fragmentMember_nowData.setText(getTime(date));
                        tv_fragmentMember_nowData.setTextColor(getResources().getColor(R.color.blackText));
                        reportMember();
                        break;
                }
            }
        });
    }

    private void reportMember() {
        // Appending 00:00:00 and 23:59:59 makes the range cover whole days, so a range whose start
        // and end are the same date covers that full day.
        String sTime = startTime+" 00:00:00";
        String eTime = endTime+" 23:59:59";
        try {
            sTime = DataUtils.dateToStamp("yyyy年MM月dd日 HH:mm:ss", sTime);
            eTime = DataUtils.dateToStamp("yyyy年MM月dd日 HH:mm:ss", eTime);
        } catch (ParseException e) {
            // If a conversion fails, that string keeps its text form and is sent unchanged.
            e.printStackTrace();
        }
        StatisticsHttp.reportMember(CustomApp.shopId, sTime, eTime, new ReListener(getActivity()) {
            @Override
            public void result(int code, Object result) {
                // Only code 0 updates the views, and only while the fragment is still attached (the
                // chart needs its resources). super.result runs for every code, after any update.
                if (code == 0 && isAdded()){
                    memberCount = Integer.parseInt(JsUtils.getValueByName("memberCount", (JSONObject)result));
                    otherCount = Integer.parseInt(JsUtils.getValueByName("otherCount", (JSONObject)result));
                    tv_memberCustom_totalNumber.setText(memberCount+"");
                    tv_memberCustom_new.setText(JsUtils.getValueByName("addMemberCount", (JSONObject)result));
                    // averageConsumption is parsed as a double and shown in the format produced by
                    // NumberUtils.saveOne.
                    double p = Double.parseDouble(JsUtils.getValueByName("averageConsumption", (JSONObject)result));
                    tv_memberCustom_price.setText(NumberUtils.saveOne(p));
  //====================================饼图==============================================
                    List<PieEntry> yValues = new ArrayList<>();
                    // Slice order matches the colour list below, so the first colour goes to
                    // memberCount and the second to otherCount.
                    yValues.add(new PieEntry(memberCount, 0));
                    yValues.add(new PieEntry(otherCount, 1));
                    ArrayList<Integer> colors = new ArrayList<>();
                    colors.add(Color.parseColor("#1fc9eb"));
                    colors.add(Color.parseColor("#ffae40"));
                    PieData mPieData = getPieData(yValues,colors);
                    showChart(chart_memberCustom, mPieData);
                }
                super.result(code, result);
            }
        });
    }

    /**
     * 展示饼图
     *
     * @param pieChart
     * @param pieData
     */
    private void showChart(PieChart pieChart, PieData pieData) {
        pieChart.setDescription(null);// 设置pieChart图表的描述
        pieChart.setHoleRadius(20);// 设置网格中间那个洞的大小
        pieChart.setTransparentCircleRadius(20);// 设置网格中间主体部分和洞之间的过度带的大小
        pieChart.setDrawCenterText(true);//设置中间文字
        pieChart.setDrawHoleEnabled(true);//是否绘制饼图中间的洞
        pieChart.setRotationAngle(90); // 初始旋转角度
        pieChart.setRotationEnabled(true); // 可以手动旋转
        // Slices show shares rather than counts; for example, memberCount 30 and otherCount 10
        // appear as 75% and 25%.
        pieChart.setUsePercentValues(true);  //显示成百分比
        pieChart.setCenterText("");
        pieChart.setData(pieData);
        Legend mLegend = pieChart.getLegend();  //设置比例图
        mLegend.setPosition(Legend.LegendPosition.RIGHT_OF_CHART); //最右边显示
        mLegend.setXEntrySpace(0f);
        mLegend.setYEntrySpace(0f);
        mLegend.setFormSize(0);
        // The chart is animated over 1000 ms on each axis, after the new data has been set.
        pieChart.animateXY(1000, 1000);  //设置动画
    }

    /**
     * 整理数据集合
     * @param yValues
     *
     * @return
     */
    private PieData getPieData(List<PieEntry> yValues,ArrayList<Integer> colors) {
        // The entries built in reportMember go into one data set, with white value text, no gap
        // between slices and the given colours in entry order.
        PieDataSet pieDataSet = new PieDataSet(yValues, "");  //传入饼状图的值
        pieDataSet.setValueTextSize(10);
        pieDataSet.setValueTextColor(Color.parseColor("#FFFFFF"));  //显示字体的颜色
        pieDataSet.setSliceSpace(0f); // 设置个饼状图之间的距离
        pieDataSet.setColors(colors); //颜色集合
        //突出设置
        float px = 5 * (getResources().getDisplayMetrics().densityDpi / 160f); //选中态多出的长度
        pieDataSet.setSelectionShift(px);  //突出
        PieData pieData = new PieData(pieDataSet);
        return pieData;
    }


    //时间转换的方法
    public static String getTime(Date date) {
        // It uses the same pattern as startTime and endTime, so dateToStamp can parse the result
        // back. A new formatter is built on each call, with the default locale and time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
        return format.format(date);
    }

    @Override
    public void onClick(View v) {
        // timePos is set before show() so the shared picker's callback knows which date to
        // replace. Each time it opens, the picker is reset to today, not to the date already
        // chosen.
        switch (v.getId()) {
            case R.id.tv_fragmentMember_chooseData:
                timePos = 1;
                pvTime.setTime(Calendar.getInstance().getTime());
                pvTime.show();
                break;
            case R.id.tv_fragmentMember_nowData:
                timePos = 2;
                pvTime.setTime(Calendar.getInstance().getTime());
                pvTime.show();
                break;
            case R.id.rl_consumptionRanking:
                ActivityJump.toActivity(getActivity(), ConsumptionRankingActivity.class);
                // The fade animations replace the default transition for the screen opened on the
                // line above.
                getActivity().overridePendingTransition(R.anim.in_alpha, R.anim.out_alpha);
                break;

        }
    }
}
