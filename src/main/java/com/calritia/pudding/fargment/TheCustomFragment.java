/*
 * Shows a per-category sales breakdown for a start day and an end day that the user picks, as a
 * pie chart in a list header above a list of categories. Both days start as today. Tapping either
 * date label sets timePos and opens the shared date picker, and the picker's callback reads
 * timePos to decide which bound to change. A day that keeps start no later than end updates its
 * label and calls reportProduct. reportProduct turns the two days into stamps, sends the request
 * and, on flag 0, rebuilds the adapter and the chart from the returned array. No request is sent
 * until a day has been picked.
 */
package com.calritia.pudding.fargment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.activity.ReportFromProductActivity;
import com.calritia.pudding.adapter.ReportProductAdapter;
import com.calritia.pudding.dataBean.ReportProductMsg;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.http.StatisticsHttp;
import com.calritia.pudding.utils.DataUtils;
import com.calritia.pudding.utils.JsUtils;
import com.calritia.pudding.utils.ToasUtils;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class TheCustomFragment extends Fragment implements View.OnClickListener {

    private View headView;
    private PieChart chart_theCustom;
    /**
     * startTime and endTime hold days as yyyy年MM月dd日 text, the same form the labels show, so a
     * label's text can be copied straight back into them.
     */
    private String startTime;
    private String endTime;
    private TextView tv_fragmentTheCustom_chooseData;
    private ListView lv_fragment_theCustom;
    private TextView tv_fragmentTheCustom_nowData;
    private TimePickerView pvTime;
    /**
     * Records which label opened the picker: 1 for the start label, 2 for the end label. It stays
     * 0 until either label is tapped, and the picker callback ignores any value other than 1 or 2.
     */
    private int timePos;
    private ArrayList<ReportProductMsg> reportProductMsgList;
    /**
     * Number of categories in the last successful response, handed to getPieData.
     */
    private int categoryNum;
    private ReportProductAdapter reportProductAdapter;

    public TheCustomFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it; initView must run before initEvent because
        // initEvent uses the labels that initView looks up.
        View contentView = inflater.inflate(R.layout.fragment_the_custom, container, false);
        initView(contentView);
        initEvent();
        return contentView;
    }

    @SuppressWarnings("ConstantConditions")
    private void initEvent() {
        tv_fragmentTheCustom_chooseData.setOnClickListener(this);
        tv_fragmentTheCustom_nowData.setOnClickListener(this);
    }

    private void initView(View contentView) {
        tv_fragmentTheCustom_chooseData = (TextView) contentView.findViewById(R.id.tv_fragmentTheCustom_chooseData);
        tv_fragmentTheCustom_nowData = (TextView) contentView.findViewById(R.id.tv_fragmentTheCustom_nowData);
        lv_fragment_theCustom = (ListView) contentView.findViewById(R.id.lv_fragment_theCustom);
        headView = LayoutInflater.from(getActivity()).inflate(R.layout.header_report_form_custom, null);
        chart_theCustom = (PieChart) headView.findViewById(R.id.chart_theCustom);
        // The chart sits in a non-selectable list header so it scrolls with the category rows; the
        // header is added here, before any adapter is set, which older ListView versions require.
        lv_fragment_theCustom.addHeaderView(headView, null, false);
        // Both bounds start at today, so the first range the user builds begins from a single day.
        startTime = DataUtils.getTime("yyyy年MM月dd日");
        endTime = DataUtils.getTime("yyyy年MM月dd日");
        tv_fragmentTheCustom_nowData.setText(endTime);
        tv_fragmentTheCustom_chooseData.setText(startTime);

        //时间选择器
        pvTime = new TimePickerView(getActivity(), TimePickerView.Type.YEAR_MONTH_DAY);
        //控制时间范围
        Calendar calendar = Calendar.getInstance();
        // The picker spans from ten years before to ten years after the current year, so in year Y
        // it offers Y-10 through Y+10.
        pvTime.setRange(calendar.get(Calendar.YEAR) - 10, calendar.get(Calendar.YEAR) + 10);
        pvTime.setTime(Calendar.getInstance().getTime());
        //是否循环滚动
        pvTime.setCyclic(false);
        //是否可取消
        pvTime.setCancelable(true);
        //时间选择后回调
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // onClick sets timePos just before it shows the picker, so this tells which bound
                // the chosen day belongs to.
                switch (timePos) {
                    case 1:
                        // startTime takes the new value before the check runs. When the check
                        // rejects it, the shown value is restored and the label update and the
                        // request are skipped.
                        startTime = getTime(date);
                        try {
                            // DataUtils turns both days into stamps, which are compared as ints; a
                            // ParseException is only logged, and the chosen day is then accepted
                            // without the order check.
                            int st = Integer.parseInt(DataUtils.dateToStamp("yyyy年MM月dd日", startTime));
                            int et = Integer.parseInt(DataUtils.dateToStamp("yyyy年MM月dd日", endTime));
                            if (st > et) {
                                ToasUtils.toastShort(getActivity(), "开始时间不能大于结束时间！");
                                startTime = tv_fragmentTheCustom_chooseData.getText().toString();
                                break;
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // The label is set only after the check passes, so it always holds the
                        // last accepted start day, which the rejection branch relies on.
                        tv_fragmentTheCustom_chooseData.setText(getTime(date));
                        tv_fragmentTheCustom_chooseData.setTextColor(getResources().getColor(R.color.blackText));
                        reportProduct();
                        break;
                    case 2:
                        // Follows the same pattern as case 1 for the end bound: endTime is set
                        // first and is restored from its label if it falls before startTime.
                        endTime = getTime(date);
                        try {
                            int st = Integer.parseInt(DataUtils.dateToStamp("yyyy年MM月dd日", startTime));
                            int et = Integer.parseInt(DataUtils.dateToStamp("yyyy年MM月dd日", endTime));
                            if (et < st) {
                                ToasUtils.toastShort(getActivity(), "结束时间不能小于开始时间！");
                                endTime = tv_fragmentTheCustom_nowData.getText().toString();
                                break;
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        tv_fragmentTheCustom_nowData.setText(getTime(date));
                        tv_fragmentTheCustom_nowData.setTextColor(getResources().getColor(R.color.blackText));
                        reportProduct();
                        break;
                    default:
                        break;
                }

            }
        });
    }

    private void reportProduct() {
        //商品分类统计数据
        String sTime = startTime + " 00:00:00";
        String eTime = endTime + " 23:59:59";
        try {
            sTime = DataUtils.dateToStamp("yyyy年MM月dd日 HH:mm:ss", sTime);
            eTime = DataUtils.dateToStamp("yyyy年MM月dd日 HH:mm:ss", eTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        StatisticsHttp.reportProduct(CustomApp.shopId, sTime, eTime, new ReListener(getActivity()) {
            @Override
            public void result(int flag, Object obj) {
                // Only flag 0 rebuilds the list and chart, and only while the fragment is still
                // attached (the chart needs its resources). super.result runs afterwards for every
                // flag.
                if (flag == 0 && isAdded()) {
                    // Each array item holds a nested category object with an id and a name, plus
                    // number, out_price and in_price values, all read as strings.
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
                    // A fresh adapter replaces the previous one on every successful response, so
                    // the list shows only the latest range.
                    reportProductAdapter = new ReportProductAdapter(getActivity(), reportProductMsgList);
                    lv_fragment_theCustom.setAdapter(reportProductAdapter);
                    //进行饼状图的绘制
                    double totalPrice = 0;
                    for (int j = 0; j < reportProductMsgList.size(); j++) {
                        double price = Double.parseDouble(reportProductMsgList.get(j).getOut_price());
                        totalPrice += price;
                    }
                    List<PieEntry> yValues = new ArrayList<>();
                    ArrayList<Integer> colors = new ArrayList<>();
                    for (int n = 0; n < reportProductMsgList.size(); n++) {
                        double outprice = Double.parseDouble(reportProductMsgList.get(n).getOut_price());
                        // Example: out_price values 30 and 70 give a total of 100 and shares of
                        // 30.0 and 70.0; a share of 33.333 is formatted as 33.3.
                        double proportion = outprice / totalPrice * 100;
                        // Locale.US forces a dot as the decimal separator, so Float.parseFloat can
                        // read the formatted text even on devices whose locale uses a comma.
                        DecimalFormat p = new DecimalFormat("###.0", DecimalFormatSymbols.getInstance(Locale.US));
                        yValues.add(new PieEntry(Float.parseFloat(p.format(proportion)), 0));
                        // Colors are taken by index from CustomApp.colors, so slice n and category
                        // n share a color, and that list needs at least as many entries as there
                        // are categories.
                        colors.add((int) CustomApp.colors.get(n));
                    }
                    PieData mPieData = getPieData(categoryNum, yValues, colors, 100);
                    showChart(chart_theCustom, mPieData);
                    // The click listener has to be attached again to each newly created adapter.
                    reportProductAdapter.setOnMyItemClickListener(new ReportProductAdapter.OnMyItemClickListener() {
                        @Override
                        public void onMyItemClick(String category_id, String categoryName) {
                            Intent intent = new Intent(getActivity(), ReportFromProductActivity.class);
                            // With FLAG_ACTIVITY_CLEAR_TOP, if the report activity is already in
                            // the task, the activities above it are closed and that instance
                            // receives the intent.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            Bundle bundle = new Bundle();
                            // The category id is put under the key member_id, not category_id.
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

    /**
     * Applies fixed styling to the chart, hands it the data and starts a one-second animation on
     * both axes; it runs after each successful response.
     */
    private void showChart(PieChart pieChart, PieData pieData) {
        pieChart.setDescription(null);
        pieChart.setHoleRadius(20);  //半径
        pieChart.setTransparentCircleRadius(20); //半透明圈
        pieChart.setDrawCenterText(true);  //饼状图中间可以添加文字
        pieChart.setDrawHoleEnabled(true);
        pieChart.setRotationAngle(90); // 初始旋转角度
        pieChart.setRotationEnabled(true); // 可以手动旋转
        // With percent values on, the chart shows each entry as a percentage of the sum of all
        // entries; because the entries are already shares summing to about 100, the shown figures
        // match them.
        pieChart.setUsePercentValues(true);  //显示成百分比
        pieChart.setCenterText("");  //饼状图中间的文字
        //设置数据
        pieChart.setData(pieData);
        Legend mLegend = pieChart.getLegend();  //设置比例图
        mLegend.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
        mLegend.setXEntrySpace(0);
        mLegend.setYEntrySpace(0);
        // The legend's entry spacing and form size are both set to zero.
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
        // A single data set holds every entry under an empty label, and the colors are applied in
        // the same order as the entries.
        PieDataSet pieDataSet = new PieDataSet(yValues, "");
        pieDataSet.setValueTextSize(10);
        pieDataSet.setValueTextColor(Color.parseColor("#FFFFFF"));
        pieDataSet.setSliceSpace(0f);  //扇区之间的间隔
        pieDataSet.setColors(colors);
        // The selection shift is 5 dp converted to pixels: at densityDpi 480 this is 5 * 3 = 15
        // px, and at 160 it is 5 px.
        float px = 5 * (getResources().getDisplayMetrics().densityDpi / 160f);
        pieDataSet.setSelectionShift(px); // 选中态多出的长度
        PieData pieData = new PieData(pieDataSet);
        return pieData;
    }

    /**
     * Formats with the same yyyy年MM月dd日 pattern that DataUtils.dateToStamp parses elsewhere, so
     * labels and bounds can be parsed back; each call builds its own formatter in the default
     * locale.
     */
    @SuppressLint("SimpleDateFormat")
    public static String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
        return format.format(date);
    }


    @Override
    public void onClick(View v) {
        // Both labels share one picker, and timePos tells the picker callback which bound to
        // change. The picker is reset to today before each show, not to the label's current day.
        switch (v.getId()) {
            case R.id.tv_fragmentTheCustom_chooseData:
                timePos = 1;
                pvTime.setTime(Calendar.getInstance().getTime());
                pvTime.show();
                break;
            case R.id.tv_fragmentTheCustom_nowData:
                timePos = 2;
                pvTime.setTime(Calendar.getInstance().getTime());
                pvTime.show();
                break;
            default:
                break;
        }
    }
}
