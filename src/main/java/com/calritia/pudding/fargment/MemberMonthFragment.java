/*
 * Shows the shop's member statistics for the current month. onCreateView binds the views, wires
 * the ranking row's click, and requests the report at once for the span from midnight on the first
 * day of this month up to now. The asynchronous callback parses the counts and fills three text
 * views. It then passes two slices through getPieData, and showChart applies the result to the pie
 * chart. Tapping the ranking row opens the consumption ranking screen with a fade.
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

import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.activity.ConsumptionRankingActivity;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.http.StatisticsHttp;
import com.calritia.pudding.utils.ActivityJump;
import com.calritia.pudding.utils.DataUtils;
import com.calritia.pudding.utils.JsUtils;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 报表的会员统计,当月
 *
 */
public class MemberMonthFragment extends Fragment implements View.OnClickListener {

    private RelativeLayout rl_consumptionRanking;
    private TextView tv_memberMonth_totalNumber;
    private TextView tv_memberMonth_new;
    private TextView tv_memberMonth_price;
    private PieChart chart_memberMonth;

    /**
     * Counts from the last successful response, written only inside the report callback and used
     * as the two pie slice values.
     */
    private int memberCount;
    private int otherCount;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The request starts on every view creation, so each time the view is recreated the
        // figures are fetched again.
        View view = inflater.inflate(R.layout.fragment_member_month, container, false);
        initView(view);
        initEvent();
        // reportMember must follow initView, because its callback writes to the views found there.
        reportMember();
        return view;
    }

    private void initEvent() {
        rl_consumptionRanking.setOnClickListener(this);
    }

    private void initView(View view) {
        rl_consumptionRanking = view.findViewById(R.id.rl_consumptionRanking);
        tv_memberMonth_totalNumber = view.findViewById(R.id.tv_memberMonth_totalNumber);
        tv_memberMonth_new = view.findViewById(R.id.tv_memberMonth_new);
        tv_memberMonth_price = view.findViewById(R.id.tv_memberMonth_price);
        chart_memberMonth = view.findViewById(R.id.chart_memberMonth);

    }



    /**
     * 获取当月的会员统计
     */
    private void reportMember() {
        // The month start is formatted without a time, so midnight is appended to match the full
        // pattern both bounds are parsed with.
        String startTime = DataUtils.getFirstdayofThisMonth("yyyy年MM月dd日");
        startTime = startTime+" 00:00:00";
        String endTime = DataUtils.getTime("yyyy年MM月dd日 HH:mm:ss");
        try {
            // Both bounds are turned into stamp strings. If parsing throws, the exception is only
            // printed, and any bound not yet converted is sent in its formatted text.
            startTime = DataUtils.dateToStamp("yyyy年MM月dd日 HH:mm:ss",startTime);
            endTime = DataUtils.dateToStamp("yyyy年MM月dd日 HH:mm:ss",endTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        StatisticsHttp.reportMember(CustomApp.shopId, startTime, endTime, new ReListener(getActivity()){
            @Override
            public void result(int code, Object result) {
                // Only code 0 updates the views, and only while the fragment is still attached (the
                // chart needs its resources). super.result still runs for every code.
                if (code==0 && isAdded()){
                    // The counts are kept in fields as well as shown; memberCount feeds both the
                    // total label and the first slice.
                    memberCount = Integer.parseInt(JsUtils.getValueByName("memberCount", (JSONObject) result));
                    otherCount = Integer.parseInt(JsUtils.getValueByName("otherCount", (JSONObject) result));

                    tv_memberMonth_totalNumber.setText(""+memberCount);
                    tv_memberMonth_new.setText(JsUtils.getValueByName("addMemberCount", (JSONObject) result));
                    double p = Double.parseDouble(JsUtils.getValueByName("averageConsumption", (JSONObject) result));
                    // The pattern "###.0" always prints one decimal and drops the leading zero
                    // below one: 12.34 becomes "12.3" and 0.5 becomes ".5".
                    DecimalFormat f = new DecimalFormat("###.0");
                    tv_memberMonth_price.setText(""+f.format(p));

                    //设置图表数据
                    List<PieEntry> yValues = new ArrayList<>();
                    // Slice order fixes the colours: the first entry (memberCount) takes the first
                    // colour and the second (otherCount) the second. The integer argument is
                    // passed as entry data, not as label text.
                    yValues.add(new PieEntry(memberCount, 0));
                    yValues.add(new PieEntry(otherCount, 1));
                    ArrayList<Integer> colors = new ArrayList<>();
                    colors.add(Color.parseColor("#1fc9eb"));
                    colors.add(Color.parseColor("#ffae40"));
                    PieData mPieData = getPieData(yValues,colors);
                    showChart(chart_memberMonth, mPieData);
                }
                super.result(code, result);
            }
        });
    }

    /**
     * 设置饼图数据
     * @param pieChart
     * @param pieData
     */
    private void showChart(PieChart pieChart, PieData pieData) {
        // Applies display settings and then the data; setData comes before animateXY so the
        // animation plays over the new slices.
        pieChart.setDescription(null);
        pieChart.setHoleRadius(20);// 设置半径
        pieChart.setTransparentCircleRadius(20);// 设置内部显示的图形的大小
        pieChart.setDrawCenterText(true); //饼状图中间可以添加文字
        pieChart.setDrawHoleEnabled(true); //设置中间是否有孔
        pieChart.setRotationAngle(90);  //设置初始旋转的角度，也就是第一块pie的开始位置在哪里
        pieChart.setRotationEnabled(true); // 设置是否可旋转
        // In percent mode each slice shows its share of the total, not the raw count: 30 members
        // and 10 others display as 75% and 25%.
        pieChart.setUsePercentValues(true); //使用百分比显示
        pieChart.setCenterText(""); //饼状图中间的文字
        pieChart.setData(pieData);
        Legend mLegend = pieChart.getLegend();
        mLegend.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);// 设置图例的位置
        mLegend.setXEntrySpace(0f);
        mLegend.setYEntrySpace(0f);// 设置图例内容之间的间距
        // A form size of zero hides the legend's colour squares.
        mLegend.setFormSize(0f);// 设置图例图标的大小
        pieChart.animateXY(1000, 1000);// 设置动画效果
    }

    /**
     * 设置饼图数据
     * @param yValues
     * @return
     */
    private PieData getPieData(List<PieEntry> yValues,ArrayList<Integer> colors) {
        // Builds one data set with an empty label; the colours are applied to the entries in list
        // order.
        PieDataSet  pieDataSet = new PieDataSet(yValues, "");
        pieDataSet.setValueTextSize(10);
        pieDataSet.setValueTextColor(Color.parseColor("#FFFFFF"));//改变饼图中数字的颜色
        pieDataSet.setSliceSpace(0f); //设置相连饼状间距
        pieDataSet.setColors(colors); //为饼状图上色
        // The shift is 5 density-independent pixels converted to pixels: at 480 dpi that is 5 ×
        // 480 / 160 = 15 px, the distance a tapped slice moves outward.
        float px = 5 * (getResources().getDisplayMetrics().densityDpi / 160f);
        pieDataSet.setSelectionShift(px);// 设置选中状态的偏移距离

        return new PieData(pieDataSet);
    }

    @Override
    public void onClick(View view) {
        // Only the ranking row is handled; any other id leaves the switch with no effect.
        switch (view.getId()){
            case R.id.rl_consumptionRanking:
                ActivityJump.toActivity(getActivity(), ConsumptionRankingActivity.class);
                // The transition override follows the activity start, so the fade applies to that
                // launch.
                getActivity().overridePendingTransition(R.anim.in_alpha,R.anim.out_alpha);
                break;
        }
    }
}
