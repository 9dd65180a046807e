/*
 * Shows the current month's sales for the shop in CustomApp.shopId: a header of totals, a list
 * with one row per day, and a line chart of each day's actual receipts in thousands. onCreateView
 * inflates the layout, initView binds the chart, the list and a list header, and then reportSale
 * sends one request covering the first day of the month up to now. Only the request's callback
 * fills the header, builds ReportFormSaleMsgList, attaches the adapter and builds the chart. None
 * of these views hold data until a response with status 0 arrives.
 */
package com.calritia.pudding.fargment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.adapter.ReportFormAdapter;
import com.calritia.pudding.customview.ListViewForScrollView;
import com.calritia.pudding.dataBean.ReportFormSaleMsg;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.http.StatisticsHttp;
import com.calritia.pudding.utils.DataUtils;
import com.calritia.pudding.utils.JsUtils;
import com.calritia.pudding.utils.NumberUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import lecho.lib.hellocharts.formatter.LineChartValueFormatter;
import lecho.lib.hellocharts.formatter.SimpleLineChartValueFormatter;
import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaleMonthFragment extends Fragment implements View.OnClickListener {
 
    /**
     * List of daily rows; the totals header is attached to it as a non-selectable header view.
     */
    private ListViewForScrollView lv_reportForm_sale;
    private View headerView;

    /**
     * 头部控件
     */
    private TextView tv_month,tv_formSale_price,tv_formSale_actual,tv_formSale_cost,tv_formSale_profit,tv_formSale_amount,tv_formSale_volume;
    private ReportFormAdapter reportFormAdapter;

    /**
     * Holds the chart line color; index 0 is its only entry and the only one read.
     */
    private int colors[] = {Color.rgb(31, 201, 235)};
    private LineChartView lineChartView;
    /**
     * Rebuilt from the dayList array on each successful response and also read for the chart
     * points, so list rows and chart points share order and count.
     */
    private ArrayList<ReportFormSaleMsg> ReportFormSaleMsgList;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_report_form_sale, container, false);
        initView(view);
        initEvent();

        // Sends the request while the view is being created; the results arrive later in the
        // ReListener callback.
        reportSale();

        return view;
    }

    private void initEvent() {

    }

    private void initView(View view) {

        lineChartView = (LineChartView)view.findViewById(R.id.chart);
        lv_reportForm_sale = (ListViewForScrollView) view.findViewById(R.id.lv_reportForm_sale);

        //头部的布局
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.header_report_form_sale,null);

        tv_month = (TextView) headerView.findViewById(R.id.tv_month);
        Calendar cd = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so January reads 0 and the label shows 1.
        int month = cd.get(Calendar.MONTH) + 1;
        // K means thousands, matching the division by 1000 applied to the chart points.
        tv_month.setText("("+month+"月 单位: K)");

        tv_formSale_price = (TextView) headerView.findViewById(R.id.tv_formSale_price);
        tv_formSale_actual = (TextView) headerView.findViewById(R.id.tv_formSale_actual);
        tv_formSale_cost = (TextView) headerView.findViewById(R.id.tv_formSale_cost);
        tv_formSale_profit = (TextView) headerView.findViewById(R.id.tv_formSale_profit);
        tv_formSale_amount = (TextView) headerView.findViewById(R.id.tv_formSale_amount);
        tv_formSale_volume = (TextView) headerView.findViewById(R.id.tv_formSale_volume);

        // 给listview添加头部布局,false表示不可选中
        lv_reportForm_sale.addHeaderView(headerView, null, false);
    }

    /**
     * Builds the month-to-date range and requests the sales report. The start is the first day of
     * this month at 00:00:00 and the end is the current time. Both are formatted with the same
     * pattern and then converted by dateToStamp. If parsing fails, the exception is only printed
     * and the formatted strings are sent as they are.
     */
    private void reportSale(){
        String startTime = DataUtils.getFirstdayofThisMonth("yyyy年MM月dd日")+" 00:00:00";
        String endTime = DataUtils.getTime("yyyy年MM月dd日 HH:mm:ss");
        try {
            startTime = DataUtils.dateToStamp("yyyy年MM月dd日 HH:mm:ss", startTime);
            endTime = DataUtils.dateToStamp("yyyy年MM月dd日 HH:mm:ss", endTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        StatisticsHttp.reportSale(CustomApp.shopId, startTime, endTime, new ReListener(getActivity()){
            @Override
            public void result(int statusCode, Object successInfo) {

                // Only status 0 touches the views; any other status goes straight to the base
                // handling at the end.
                if(statusCode==0) {
                    // Each total arrives as a string and is parsed, so a missing or non-numeric
                    // value makes parseDouble throw inside this callback.
                    double price =Double.parseDouble( JsUtils.getValueByName("price",(JSONObject)successInfo));
                    double actualPrice =Double.parseDouble( JsUtils.getValueByName("actualPrice",(JSONObject)successInfo)) ;
                    double inPrice =Double.parseDouble( JsUtils.getValueByName("inPrice",(JSONObject)successInfo)) ;
                    // Profit is actual receipts minus cost. For example, actualPrice 1200 and
                    // inPrice 800 give 400, shown through saveOne with a ¥ prefix.
                    double profit = actualPrice-inPrice;
                    double loadedAmount = Double.parseDouble( JsUtils.getValueByName("loadedAmount",(JSONObject)successInfo)) ;
                    int orderCount = JsUtils.getIntByName("orderCount",(JSONObject)successInfo) ;
                    tv_formSale_price.setText("¥"+ NumberUtils.saveOne(price));
                    tv_formSale_actual.setText("¥"+NumberUtils.saveOne(actualPrice));
                    tv_formSale_cost.setText("¥"+NumberUtils.saveOne(inPrice));
                    tv_formSale_profit.setText("¥"+NumberUtils.saveOne(profit));
                    tv_formSale_amount.setText("¥"+NumberUtils.saveOne(loadedAmount));
                    tv_formSale_volume.setText(orderCount+"笔");



                    ReportFormSaleMsgList = new ArrayList<ReportFormSaleMsg>();
                    // Without dayList the list stays empty, but the adapter and chart are still
                    // built, and the chart then holds only the trailing zero point.
                    JSONArray dayListArray = JsUtils.getjsonArrayByName("dayList",(JSONObject)successInfo) ;
                    if(dayListArray!=null){
                        for (int i=0;i<dayListArray.length();i++  ){
                            ReportFormSaleMsg reportFormSaleMsg = new ReportFormSaleMsg();
                            JSONObject dayListObj = JsUtils.getJsobjectByPosition(dayListArray,i);
                            reportFormSaleMsg.setPrice(JsUtils.getValueByName("price",dayListObj) );
                            reportFormSaleMsg.setActual_price( JsUtils.getValueByName("actual_price",dayListObj) );
                            reportFormSaleMsg.setIn_price( JsUtils.getValueByName("in_price",dayListObj) );
                            reportFormSaleMsg.setCard_price( JsUtils.getValueByName("card_price",dayListObj) );
                            reportFormSaleMsg.setRefund_price( JsUtils.getValueByName("refund_price",dayListObj) );
                            reportFormSaleMsg.setDay( JsUtils.getValueByName("day",dayListObj) );
                            // Every row gets the month's total actualPrice rather than its own
                            // day's value; for example, 1200 is stored as "1200.0".
                            reportFormSaleMsg.setActualPrice(String.valueOf(actualPrice));
                            ReportFormSaleMsgList.add(reportFormSaleMsg);



                        }

                    }
                    // A new adapter replaces any earlier one on each successful response.
                    reportFormAdapter = new ReportFormAdapter(getActivity(), ReportFormSaleMsgList);
                    lv_reportForm_sale.setAdapter(reportFormAdapter);

                    lineChartView.setVisibility(View.VISIBLE);

                    lineChartView.setValueSelectionEnabled(true);

                    List<PointValue> values = new ArrayList<PointValue>();
                    List<AxisValue> axisXs = new ArrayList<AxisValue>();


                    // 每日实收(单位: K),横轴标签为 月-日
                    for (int i = 0; i < ReportFormSaleMsgList.size(); i++) {
                        // Day i becomes point i, with actual_price divided by 1000, so "2500"
                        // plots as 2.5. The label keeps the second and third dash-separated parts
                        // of day, so a day string with fewer than three parts throws
                        // ArrayIndexOutOfBoundsException.
                        values.add(new PointValue(i, Float.parseFloat(ReportFormSaleMsgList.get(i).getActual_price())/1000));
                        axisXs.add(new AxisValue(i).setLabel(ReportFormSaleMsgList.get(i).getDay().split("-")[1]+"-"+ReportFormSaleMsgList.get(i).getDay().split("-")[2]));

                    }
                    // An extra point at x = size with value 0, labelled "X", follows the last day,
                    // so n days give n + 1 points.
                    values.add(new PointValue(ReportFormSaleMsgList.size(),0));
                    axisXs.add(new AxisValue(ReportFormSaleMsgList.size()).setLabel("X"));


                    // Point labels show one decimal digit and appear only for the selected point.
                    LineChartValueFormatter chartValueFormatter = new SimpleLineChartValueFormatter(1);
                    Line line = new Line(values).setColor(colors[0]).setFormatter(chartValueFormatter).setCubic(true).setStrokeWidth(1);
                    line.setPointRadius(3);
                    line.setHasLabels(true);
                    line.setHasLabelsOnlyForSelected(true);
                    line.setHasLines(true);
                    line.setHasPoints(true);
                    line.setShape(ValueShape.CIRCLE);
                    line.setFilled(true);
                    List<Line> lines = new ArrayList<Line>();
                    lines.add(line);
                    Axis axisX = new Axis();
                    axisX.setHasLines(true);
                    axisX.setName("");
                    axisX.setTextSize(10);
                    axisX.setLineColor(Color.rgb(245, 245, 245));
                    axisX.setHasTiltedLabels(false);
                    axisX.setInside(false);
                    // Reserves room for two characters per x-axis label.
                    axisX.setMaxLabelChars(2);

                    axisX.setValues(axisXs);


                    Axis axisY = new Axis();
                    axisY.setHasLines(true);
                    axisY.setName("");
                    axisY.setLineColor(Color.rgb(245, 245, 245));
                    axisY.setTextSize(10);
                    axisY.setHasTiltedLabels(false);
                    axisY.setMaxLabelChars(8);

                    List<Axis> axisYS = new ArrayList<Axis>();
                    LineChartData data = new LineChartData();
                    data.setValueLabelBackgroundColor(Color.rgb(31, 201, 235));
                    data.setValueLabelBackgroundAuto(false);
                    data.setValueLabelBackgroundEnabled(false);
                    data.setValueLabelsTextColor(Color.rgb(31, 201, 235));
                    data.setValueLabelTextSize(10);
                    data.setAxisYLeft(axisY);
                    data.setAxisXBottom(axisX);
                    data.setLines(lines);


                    lineChartView.setLineChartData(data);
                    lineChartView.setInteractive(true);
                    // Zoom is disabled; points can still be selected because value selection and
                    // value touch are enabled.
                    lineChartView.setZoomEnabled(false);
                    lineChartView.setZoomType(ZoomType.HORIZONTAL_AND_VERTICAL);
                    lineChartView.setValueTouchEnabled(true);

                    // 初始只显示前 7 个点
                    Viewport v = new Viewport(lineChartView.getMaximumViewport());

                    v.left = 0;
                    v.right = 7;
                    lineChartView.setCurrentViewport(v);
                }

                // Base handling runs after the views are updated, for every status.
                super.result(statusCode, successInfo);
            }
        });
    }


 
    /**
     * Every id falls through to default, so clicks have no effect.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
 
        default:
                break;
        }
    }

}
