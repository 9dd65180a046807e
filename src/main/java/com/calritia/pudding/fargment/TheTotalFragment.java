/*
 * Shows a per-category sales breakdown over the store's whole history, as a pie chart in a list
 * header above a list of categories. onCreateView looks up the views and sends the request at
 * once. On flag 0 the callback rebuilds the adapter, shows a no-data label when the array is
 * empty, and draws each category's share of the summed out_price. Tapping a category opens
 * ReportFromProductNewActivity with that category's id and name.
 */
package com.calritia.pudding.fargment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.activity.ReportFromProductNewActivity;
import com.calritia.pudding.adapter.ReportProductAdapter;
import com.calritia.pudding.dataBean.ReportProductMsg;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.http.StatisticsHttp;
import com.calritia.pudding.utils.DataUtils;
import com.calritia.pudding.utils.JsUtils;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class TheTotalFragment extends Fragment {

    private View headView;
    private PieChart chart_thisTotal;
    private ArrayList<ReportProductMsg> reportProductMsgList;
    /**
     * Number of categories in the last successful response, handed to getPieData.
     */
    private int categoryNum;
    private ReportProductAdapter reportProductAdapter;
    private ListView lv_fragment_thisTotal;
    /**
     * Label that is made visible when the response contains no categories.
     */
    private TextView tvNoData;

    public TheTotalFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_the_total, container, false);
        initView(contentView);
        // initView must run before reportProduct, because the response callback writes to the
        // list, the chart and the no-data label that initView looks up.
        reportProduct();
        initEvent();
        return contentView;
    }

    @SuppressWarnings("ConstantConditions")
    private void reportProduct() {
        String startTime = "1990年1月1日 00:00:00";
        String endTime = DataUtils.getTime("yyyy年MM月dd日 HH:mm:ss");
        try {
            DataUtils.dateToStamp("yyyy年MM月dd日 HH:mm:ss", startTime);
            DataUtils.dateToStamp("yyyy年MM月dd日 HH:mm:ss", endTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Both time bounds are sent as empty strings. The response arrives in ReListener.result,
        // whose constructor takes the host activity.
        StatisticsHttp.reportProduct(CustomApp.shopId, "", "", new ReListener(getActivity()) {
            @Override
            public void result(int flag, Object obj) {
                // Only flag 0 rebuilds the list and chart, and only while the fragment is still
                // attached (the chart needs its resources). super.result runs afterwards for every
                // flag.
                if (flag == 0 && isAdded()) {
                    // Each item holds a nested category object with an id and a name, plus number,
                    // out_price and in_price values, all read as strings.
                    JSONArray reportProductArray = (JSONArray) obj;
                    categoryNum = reportProductArray.length();
                    reportProductMsgList = new ArrayList<>();
                    for (int i = 0; i < reportProductArray.length(); i++) {
                        JSONObject reportProductObj = JsUtils.getJsobjectByPosition(reportProductArray, i);
                        JSONObject categoryObj = JsUtils.getJsobjectByName("category", reportProductObj);
                        ReportProductMsg reportProductMsg = new ReportProductMsg();
                        reportProductMsg.setCategory_id(JsUtils.getValueByName("category_id", categoryObj));
                        reportProductMsg.setName(JsUtils.getValueByName("name", categoryObj));
                        reportProductMsg.setNumber(JsUtils.getValueByName("number", reportProductObj));
                        reportProductMsg.setOut_price(JsUtils.getValueByName("out_price", reportProductObj));
                        reportProductMsg.setIn_price(JsUtils.getValueByName("in_price", reportProductObj));
                        reportProductMsgList.add(reportProductMsg);
                    }
                    // The no-data label is only ever made visible here; with an empty list, the
                    // adapter and the chart still receive empty data.
                    if (reportProductMsgList.size() <= 0) {
                        tvNoData.setVisibility(View.VISIBLE);
                    }
                    // A fresh adapter replaces any earlier one, and the item click listener below
                    // is attached to it.
                    reportProductAdapter = new ReportProductAdapter(getActivity(), reportProductMsgList);
                    lv_fragment_thisTotal.setAdapter(reportProductAdapter);
                    //进行饼状图的绘制
                    double totalPrice = 0;
                    // Each slice is that category's share of the summed out_price; for example, 25
                    // and 75 give a total of 100 and shares of 25.0 and 75.0.
                    for (int j = 0; j < reportProductMsgList.size(); j++) {
                        double price = Double.parseDouble(reportProductMsgList.get(j).getOut_price());
                        totalPrice += price;
                    }
                    List<PieEntry> yValues = new ArrayList<>();
                    ArrayList<Integer> colors = new ArrayList<>();
                    for (int n = 0; n < reportProductMsgList.size(); n++) {
                        double outprice = Double.parseDouble(reportProductMsgList.get(n).getOut_price());
                        double proportion = outprice / totalPrice * 100;
                        // Locale.US keeps a dot as the decimal separator so Float.parseFloat can
                        // read the text back; a share of 12.345 becomes 12.3.
                        DecimalFormat p = new DecimalFormat("###.0", DecimalFormatSymbols.getInstance(Locale.US));
                        yValues.add(new PieEntry(Float.parseFloat(p.format(proportion)), 0));
                        // Color n comes from CustomApp.colors, so that list needs an entry for
                        // every category.
                        colors.add((int) CustomApp.colors.get(n));
                    }
                    PieData mPieData = getPieData(categoryNum, yValues, colors, 100);
                    showChart(chart_thisTotal, mPieData);
                    reportProductAdapter.setOnMyItemClickListener(new ReportProductAdapter.OnMyItemClickListener() {
                        @Override
                        public void onMyItemClick(String category_id, String categoryName) {
                            // Unlike the custom-range fragment, this opens
                            // ReportFromProductNewActivity; the category id still goes under the
                            // key member_id.
                            Intent intent = new Intent(getActivity(), ReportFromProductNewActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            Bundle bundle = new Bundle();
                            bundle.putString("member_id", category_id);
                            bundle.putString("categoryName", categoryName);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    });
                }
                super.result(flag, obj);
            }
        });
    }

    private void initView(View contentView) {
        lv_fragment_thisTotal = (ListView) contentView.findViewById(R.id.lv_fragment_thisTotal);
        // The chart lives in a non-selectable header that is added before any adapter is set, so
        // it scrolls together with the category rows.
        headView = LayoutInflater.from(getActivity()).inflate(R.layout.header_report_form_total, null);
        chart_thisTotal = (PieChart) headView.findViewById(R.id.chart_thisTotal);
        lv_fragment_thisTotal.addHeaderView(headView, null, false);
        tvNoData = (TextView) contentView.findViewById(R.id.tv_noData);
    }

    private void initEvent() {

    }


    /**
     * Uses the same fixed styling as the custom-range chart: a 20-unit hole, rotation starting at
     * 90 degrees, percent values, a right-hand legend with zero spacing, and a one-second
     * animation.
     */
    private void showChart(PieChart pieChart, PieData pieData) {
        pieChart.setDescription(null);
        pieChart.setHoleRadius(20);  //半径
        pieChart.setTransparentCircleRadius(20); //半透明圈
        pieChart.setDrawCenterText(true);  //饼状图中间可以添加文字
        pieChart.setDrawHoleEnabled(true);
        pieChart.setRotationAngle(90); // 初始旋转角度
        pieChart.setRotationEnabled(true); // 可以手动旋转
        pieChart.setUsePercentValues(true);  //显示成百分比
        pieChart.setCenterText("");  //饼状图中间的文字
        //设置数据
        pieChart.setData(pieData);
        Legend mLegend = pieChart.getLegend();  //设置比例图
        mLegend.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
        mLegend.setXEntrySpace(0);
        mLegend.setYEntrySpace(0);
        mLegend.setFormSize(0);
        //设置动画
        pieChart.animateXY(1000, 1000);
    }

    //饼状图设置数据
    @SuppressWarnings("SameParameterValue")
    private PieData getPieData(int count, List<PieEntry> yValues, ArrayList<Integer> colors, float range) {
        // X轴的显示
        ArrayList<String> xValues = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            xValues.add("Quarterly" + (i + 1));
        }
        // A single data set holds all entries under an empty label, with colors applied in entry
        // order.
        PieDataSet pieDataSet = new PieDataSet(yValues, "");
        pieDataSet.setValueTextSize(10);
        pieDataSet.setValueTextColor(Color.parseColor("#FFFFFF"));
        pieDataSet.setSliceSpace(0f);  //扇区之间的间隔
        pieDataSet.setColors(colors);
        // The selection shift is 5 dp in pixels; densityDpi 320 gives 5 * 2 = 10 px.
        float px = 5 * (getResources().getDisplayMetrics().densityDpi / 160f);
        pieDataSet.setSelectionShift(px); // 选中态多出的长度
        PieData pieData = new PieData(pieDataSet);
        return pieData;
    }


}
