/*
 * Shows this month's sales per product category as a list, a pie chart of each category's share of
 * out_price, and a comparison with last month's total. onCreateView inflates the layout and
 * initView puts the summary header, which holds the chart, at the top of the ListView.
 * reportProduct then requests this month's rows from the first day of the month until now. Its
 * callback fills the list, sums mTotalOutPriceThisMonth and draws the chart. If there are rows, it
 * then calls contrastLastMonth, which requests last month's rows and compares their sum with that
 * total. Because contrastLastMonth reads mTotalOutPriceThisMonth, it is only started after the
 * summing loop.
 */
package com.calritia.pudding.fargment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class ThisMonthFragment extends Fragment {


    /**
     * Text shown in tvContrastLastMonth: "--" when last month had no sales, otherwise a signed
     * percentage with one decimal.
     */
    private String mContrastLastMonth;
    /**
     * Set by both callbacks to the length of the answer they got; getPieData receives the value
     * set by reportProduct.
     */
    private int categoryNum;
    private ReportProductAdapter reportProductAdapter;
    private ArrayList<ReportProductMsg> reportProductMsgList;
    private TextView tvEarnThisMonth, tvNoData, tvContrastLastMonth;
    /**
     * Sum of out_price over this month's rows, added to in reportProduct's loop and read by
     * contrastLastMonth.
     */
    private double mTotalOutPriceThisMonth = 0;
    /**
     * Sum of out_price over last month's rows; its zero value selects the "--" text.
     */
    private double mTotalOutPriceLastMonth = 0;
    private PieChart pieChart;
    private View headerView;
    private LinearLayout llMiddleTip;
    private ListView lv_fragment_thisMonth;

    /**
     * initView has to run before reportProduct, because the response callback writes into the
     * views that initView looks up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        //引入view
        View view = inflater.inflate(R.layout.fragment_this_month, container, false);

        //初始化view
        initView(view);
        //请求数据
        reportProduct();
        //初始化事件监听器
        initEvent();


        return view;
    }

    /**
     * 获得上个月的第一天日期
     *
     * @return
     */
    public static String getPerFirstDayOfLastMonth() {

        // Only the date part is formatted; the appended " 00:00:00" makes the result match the
        // "yyyy年MM月dd日 HH:mm:ss" pattern that contrastLastMonth parses.
        SimpleDateFormat dft = new SimpleDateFormat("yyyy年MM月dd日");

        Calendar calendar = Calendar.getInstance();
        // The month is moved back first and the day set afterwards, so a day that does not exist
        // in last month cannot matter; for example, the 31st moved into a 30-day month is clamped
        // by Calendar and then replaced by day 1.
        calendar.add(Calendar.MONTH, -1);
        calendar.set(Calendar.DAY_OF_MONTH,
                calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
        return dft.format(calendar.getTime()) + " 00:00:00";

    }

    /**
     * 获得上个月的最后一天日期
     *
     * @return
     */
    public static String getLastMaxMonthDate() {
        // Formats with the default locale, like the other date helpers here.
        SimpleDateFormat dft = new SimpleDateFormat("yyyy年MM月dd日");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // The month is shifted before getActualMaximum is asked, so the maximum is that of last
        // month: 30 for a 30-day month, 28 or 29 for February.
        calendar.add(Calendar.MONTH, -1);
        calendar.set(Calendar.DAY_OF_MONTH,
                calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        // The range ends at 23:59:00 on last month's final day.
        return dft.format(calendar.getTime()) + " 23:59:00";
    }

    //环比上个月
    public void contrastLastMonth() {

        // Builds last month's range as text, turns both ends into stamps and requests the same
        // report as reportProduct; if parsing fails, the exception is only printed and the request
        // is still sent with the unconverted text.
        String startTime = getPerFirstDayOfLastMonth();

        String endTime = getLastMaxMonthDate();
        try {
            startTime = DataUtils
                    .dateToStamp("yyyy年MM月dd日 HH:mm:ss", startTime);
            endTime = DataUtils.dateToStamp("yyyy年MM月dd日 HH:mm:ss", endTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        StatisticsHttp.reportProduct(CustomApp.shopId, startTime, endTime, new ReListener(getActivity()) {
            @Override
            public void result(int what, Object obj) {
                // A what of 0 is handled as success, with obj holding the JSON array of rows.
                if (what == 0) {

                    JSONArray reportProductArray = (JSONArray) obj;
                    categoryNum = reportProductArray.length();
                    reportProductMsgList = new ArrayList<>();
                    for (int i = 0; i < reportProductArray.length(); i++) {

                        JSONObject reportProductObj = JsUtils.getJsobjectByPosition(reportProductArray, i);


                        // Only out_price is read from last month's rows; a value
                        // Double.parseDouble cannot read throws NumberFormatException.
                        mTotalOutPriceLastMonth += Double.parseDouble(JsUtils.getValueByName("out_price", reportProductObj));

                    }
                    //与上个月进行比较
                    double v = mTotalOutPriceThisMonth - mTotalOutPriceLastMonth;
                    // Change relative to last month in percent: 1500 this month against 1200 last
                    // month gives v = 300 and v1 = 25, shown as "+25.0%"; 900 against 1200 gives
                    // -25, shown as "-25.0%".
                    double v1 = v / mTotalOutPriceLastMonth * 100;
                    // One decimal and at least one integer digit, without grouping separators.
                    DecimalFormat df = new DecimalFormat("######0.0");
                    String format = df.format(v1);
                    // Only a positive change gets an explicit "+". A zero change is shown as
                    // "0.0%". Without sales last month there is nothing to compare with.
                    if (mTotalOutPriceLastMonth == 0) {
                        mContrastLastMonth = "--";
                    } else if (v > 0) {
                        mContrastLastMonth = "+" + format + "%";
                    } else {
                        // 负数的格式化结果已带有负号
                        mContrastLastMonth = format + "%";
                    }
                    // Fills the header field that initView found.
                    tvContrastLastMonth.setText(mContrastLastMonth);
                }
            }
        });

    }

    /**
     * 获得上个月的当前日期
     *
     * @return
     */
    public static String getLastMonth() {
        // Current date minus one month at midnight; Calendar clamps the day when last month is
        // shorter, so the 31st becomes that month's last day.
        Calendar cal = Calendar.getInstance();//获取当前日期
        cal.add(Calendar.MONTH, -1);
        SimpleDateFormat dft = new SimpleDateFormat("yyyy年MM月dd日");
        String lastMonth = dft.format(cal.getTime());
        return lastMonth + " 00:00:00";
    }

    /**
     * Requests this month's rows from the first day of the month at 00:00:00 until the current
     * time, both converted to stamps; a ParseException is only printed, and the request still goes
     * out.
     */
    private void reportProduct() {
        String startTime = DataUtils.getFirstdayofThisMonth("yyyy年MM月dd日");

        startTime = startTime + " 00:00:00";
        String endTime = DataUtils.getTime("yyyy年MM月dd日 HH:mm:ss");
        try {
            startTime = DataUtils
                    .dateToStamp("yyyy年MM月dd日 HH:mm:ss", startTime);
            endTime = DataUtils.dateToStamp("yyyy年MM月dd日 HH:mm:ss", endTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        StatisticsHttp.reportProduct(CustomApp.shopId, startTime, endTime, new ReListener(getActivity()) {
            @Override
            public void result(int what, Object obj) {
                // An answer that finds the fragment detached is dropped: the chart needs its
                // resources.
                if (what == 0 && isAdded()) {

                    JSONArray reportProductArray = (JSONArray) obj;
                    categoryNum = reportProductArray.length();
                    reportProductMsgList = new ArrayList<>();
                    for (int i = 0; i < reportProductArray.length(); i++) {

                        JSONObject reportProductObj = JsUtils.getJsobjectByPosition(reportProductArray, i);
                        // Id and name come from the nested "category" object; number, out_price
                        // and in_price come from the row itself.
                        JSONObject categoryObj = JsUtils.getJsobjectByName("category", reportProductObj);

                        ReportProductMsg reportProductMsg = new ReportProductMsg();

                        reportProductMsg.setCategory_id(JsUtils.getValueByName("category_id", categoryObj));
                        reportProductMsg.setName(JsUtils.getValueByName("name", categoryObj));
                        reportProductMsg.setNumber(JsUtils.getValueByName("number", reportProductObj));
                        reportProductMsg.setOut_price(JsUtils.getValueByName("out_price", reportProductObj));
                        reportProductMsg.setIn_price(JsUtils.getValueByName("in_price", reportProductObj));

                        reportProductMsgList.add(reportProductMsg);

                        // The running total feeds the header amount and, later, contrastLastMonth.
                        mTotalOutPriceThisMonth += Double.parseDouble(JsUtils.getValueByName("out_price", reportProductObj));

                    }
                    // The month comparison is requested only when there are rows; with no rows,
                    // tvNoData is shown and tvContrastLastMonth keeps the text from its layout.
                    if (reportProductMsgList.size() > 0) {
                        llMiddleTip.setVisibility(View.VISIBLE);
                        // Concatenating the double uses Double.toString, so 1500 is shown as
                        // "1500.0" and totals of ten million or more appear in exponent form.
                        tvEarnThisMonth.setText(mTotalOutPriceThisMonth + "");
                        contrastLastMonth();
                    } else {
                        tvNoData.setVisibility(View.VISIBLE);
                    }
                    // The adapter is set even for an empty list, so the header and chart stay in
                    // the ListView.
                    reportProductAdapter = new ReportProductAdapter(getActivity(), reportProductMsgList);
                    lv_fragment_thisMonth.setAdapter(reportProductAdapter);

                    // Sum of all out_price values, used as the base for each slice's share.
                    double totalPrice = 0;
                    for (int j = 0; j < reportProductMsgList.size(); j++) {
                        double price = Double.parseDouble(reportProductMsgList.get(j).getOut_price());
                        totalPrice += price;
                    }
                    List<PieEntry> yValues = new ArrayList<PieEntry>();
                    ArrayList<Integer> colors = new ArrayList<Integer>();
                    for (int n = 0; n < reportProductMsgList.size(); n++) {
                        double outprice = Double.parseDouble(reportProductMsgList.get(n).getOut_price());
                        // Share in percent, for example 750 of 2400 gives 31.25, formatted as
                        // "31.3"; Locale.US keeps the decimal point a dot so Float.parseFloat can
                        // read it back in any device locale.
                        double proportion = outprice / totalPrice * 100;
                        String proportionStr = String.format(Locale.US, "%.1f", proportion);
                        yValues.add(new PieEntry(Float
                                .parseFloat(proportionStr), 0));

                        // Each slice's colour is taken by position from CustomApp.colors.
                        colors.add(CustomApp.colors.get(n));
                    }

                    //创建pieData
                    PieData mPieData = getPieData(categoryNum, yValues, colors, 100);
                    //加载至pieChart中
                    showChart(pieChart, mPieData);

                    // Clicking a category opens its product report, passing the category id under
                    // the key "member_id" and the category name.
                    reportProductAdapter.setOnMyItemClickListener(new ReportProductAdapter.OnMyItemClickListener() {
                        @Override
                        public void onMyItemClick(String category_id, String categoryName) {
                            Intent intent = new Intent(getActivity(), ReportFromProductNewActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            Bundle bundle = new Bundle();
                            bundle.putString("member_id", category_id);
                            bundle.putString("categoryName", categoryName);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    });
                }
                // The base handling runs for every answer, including failures and answers that
                // arrive after the fragment is detached.
                super.result(what, obj);
            }
        });


    }

    /**
     * The header is inflated without a parent, so layout params on its root element are not
     * applied; tvNoData comes from the fragment layout and not from the header.
     */
    private void initView(View container) {
        lv_fragment_thisMonth = (ListView) container.findViewById(R.id.lv_fragment_thisMonth);
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.header_report_form_month, null);

        // 本月盈利部分
        llMiddleTip = (LinearLayout) headerView.findViewById(R.id.ll_middleTip);
        tvEarnThisMonth = (TextView) headerView.findViewById(R.id.tv_earnThisMonth);
        tvNoData = (TextView) container.findViewById(R.id.tv_noData);

        // 环比上月
        tvContrastLastMonth = (TextView) headerView.findViewById(R.id.tv_contrastLastMonth);
        //pie饼状图
        pieChart = (PieChart) headerView.findViewById(R.id.chart_thisMonth);

        // The header is added before any adapter is set, and the false flag makes it unselectable,
        // so tapping the chart is not a list click.
        lv_fragment_thisMonth.addHeaderView(headerView, null, false);

    }

    /**
     * Sets no listeners; the only item click listener is attached in reportProduct's callback,
     * once the adapter exists.
     */
    private void initEvent() {

    }

    /**
     * 将PieChart显示到视图中
     *
     * @param pieChart
     * @param pieData
     */
    private void showChart(PieChart pieChart, PieData pieData) {
        pieChart.setDescription(null);// 设置描述

        pieChart.setHoleRadius(20f);// 设置中间空洞的大小
        pieChart.setTransparentCircleRadius(20f);// 设置半透明圆环的半径, 0为透明

        pieChart.setDrawCenterText(true);// 设置绘制中间文字

        pieChart.setDrawHoleEnabled(true);// 设置是否绘制中间的空洞
        pieChart.setRotationAngle(90);// 设置饼状图起始角度
        pieChart.setRotationEnabled(true);// 设置是否可以手动旋转
        // Each value is shown as its percentage of the sum of all values; since the entries
        // already add up to about 100, the shown numbers stay close to the entries.
        pieChart.setUsePercentValues(true);// 显示成百分比

        pieChart.setCenterText("");
        pieChart.setData(pieData);// 设置数据

        // 设置比例图
        Legend mLegend = pieChart.getLegend(); // 设置比例图e
        mLegend.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);// 最右边显示

        mLegend.setXEntrySpace(0f);// 设置距离比例图的X轴的距离
        mLegend.setYEntrySpace(0f);// 设置距离比例图的Y轴的距离
        // A form size of 0 leaves the legend without colour boxes.
        mLegend.setFormSize(0f);// 设置比例图的大小

        // Both axes animate over 1000 ms.
        pieChart.animateXY(1000, 1000);// 设置动画

    }

    /**
     * 创建PieData
     *
     * @param count      分成几部分，所有的数值相加
     * @param yValues    具体的数值占总数组的占比 记录了所占的比例，例如总的是24000，所占比例为7500，则7500为则段number
     *                   所占的比列为:7500/24000=0.23
     * @param colors     颜色数组
     * @param proportion 获取分成一百份的比例
     * @return
     */
    private PieData getPieData(int count, List<PieEntry> yValues, ArrayList<Integer> colors, float proportion) {
        ArrayList<String> xValues = new ArrayList<String>(); // x轴显示值的数据集合
        for (int i = 0; i < count; i++) {
            xValues.add("Quarterly" + (i + 1)); // 个人感觉这一步有点多余
        }

        // Empty dataset label.
        PieDataSet pieDataSet = new PieDataSet(yValues, "");
        pieDataSet.setValueTextSize(10);// 字体
        pieDataSet.setValueTextColor(Color.parseColor("#FFFFFF"));
        pieDataSet.setSliceSpace(0f); // 设置个饼状图之间的距离

        pieDataSet.setColors(colors);// 设置每个饼状图所使用的颜色

        // 选中态多出的长度
        float px = 5 * (getResources().getDisplayMetrics().densityDpi / 160f);
        pieDataSet.setSelectionShift(px);

        PieData pieData = new PieData(pieDataSet);
        return pieData;
    }


}
