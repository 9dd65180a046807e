/*
 * Shows the shop's all-time sales using two independent requests, both started from onCreateView.
 * reportSale goes through StatisticsHttp, and its callback fills the totals header and the per-day
 * list. getTotalSaleInfo goes through NetApi as an Rx stream, and its onNext builds the line chart
 * of sales in thousands. The two requests write to separate views, so their responses may arrive
 * in either order. totalSaleSubscription keeps the chart request so that onDestroyView can cancel
 * it; the StatisticsHttp request has no such handle here.
 */
package com.calritia.pudding.fargment;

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
import com.calritia.pudding.adapter.ReportFormAdapter;
import com.calritia.pudding.api.NetApi;
import com.calritia.pudding.api.bean.GetTotalSaleInfoBean;
import com.calritia.pudding.base.BaseSubscriber;
import com.calritia.pudding.dataBean.ReportFormSaleMsg;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.http.StatisticsHttp;
import com.calritia.pudding.utils.DataUtils;
import com.calritia.pudding.utils.JsUtils;
import com.calritia.pudding.utils.NumberUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lecho.lib.hellocharts.formatter.LineChartValueFormatter;
import lecho.lib.hellocharts.formatter.SimpleLineChartValueFormatter;
import lecho.lib.hellocharts.gesture.ContainerScrollType;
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

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SaleTotalFragment extends Fragment implements View.OnClickListener {
 
    /**
     * A plain ListView, with the totals header attached in initView.
     */
    private ListView lv_reportForm_sale;
    private View headerView;

    /**
     * 头部控件
     */
    private TextView tv_month,tv_formSale_price,tv_formSale_actual,tv_formSale_cost,tv_formSale_profit,tv_formSale_amount,tv_formSale_volume;
    private ReportFormAdapter reportFormAdapter;

    private LineChartView lineChartView;
    private ArrayList<ReportFormSaleMsg> ReportFormSaleMsgList;
    /**
     * Assigned in getTotalSaleInfo and cancelled in onDestroyView.
     */
    private Subscription totalSaleSubscription;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_report_form_sale_total, container, false);
        initView(view);
        initEvent();
        // Both requests start here one after the other without waiting; the header and list come
        // from this call, the chart from the next.
        reportSale();
        getTotalSaleInfo();
        return view;
    }

    private void initEvent() {

    }


    /**
     * Requests per-date sales for the shop and draws them as a chart. subscribeOn(Schedulers.io())
     * runs the network call off the main thread, and observeOn(AndroidSchedulers.mainThread())
     * delivers onNext on the main thread, where the chart view may be changed. Each call
     * overwrites totalSaleSubscription, so only the latest request is cancelled on destroy.
     */
    public void getTotalSaleInfo() {


        Map<String,String> arg = new HashMap<>();
        arg.put("shopId", CustomApp.shopId);
        totalSaleSubscription = NetApi.getInstance().getTotalSaleInformation(arg)

                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<GetTotalSaleInfoBean>(getActivity()){


                    @Override
                    public void onCompleted() {
                        // Completion is left entirely to BaseSubscriber.
                        super.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors go only to BaseSubscriber; the chart keeps its inflated state and
                        // no points are drawn.
                        super.onError(e);
                    }

                    @Override
                    public void onNext(GetTotalSaleInfoBean getTotalSaleInfoBean) {
                        super.onNext(getTotalSaleInfoBean);
                        // The loops call size() on this list, so a response whose data is null
                        // throws a NullPointerException here.
                        List<GetTotalSaleInfoBean.DataBean> totalSaleInfoList =getTotalSaleInfoBean.getData();


                        lineChartView.setVisibility(View.VISIBLE);

                        lineChartView.setValueSelectionEnabled(true);

                        List<PointValue> values = new ArrayList<PointValue>();
                        List<AxisValue> axisXs = new ArrayList<AxisValue>();


                        // 销售额(单位: K)
                        for (int i = 0; i < totalSaleInfoList.size(); i++) {
                            // Point i is price divided by 1000, so a price of 2500 plots as 2.5,
                            // and the label is the date exactly as returned.
                            values.add(new PointValue(i, totalSaleInfoList.get(i).getPrice().floatValue()/1000));
                            axisXs.add(new AxisValue(i).setLabel(totalSaleInfoList.get(i).getDate()));

                        }
                        // A trailing point at x = size with value 0, labelled "X", follows the
                        // last entry, so n entries give n + 1 points.
                        values.add(new PointValue(totalSaleInfoList.size(),0));
                        axisXs.add(new AxisValue(totalSaleInfoList.size()).setLabel("X"));


                        LineChartValueFormatter chartValueFormatter = new SimpleLineChartValueFormatter(1);
                        Line line = new Line(values).setColor(Color.rgb(31, 201, 235)).setFormatter(chartValueFormatter).setCubic(true).setStrokeWidth(1);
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
                        axisX.setMaxLabelChars(2);

                        // The chained setMaxLabelChars(4) replaces the 2 set just above, so each x
                        // label reserves room for four characters.
                        axisX.setValues(axisXs).setMaxLabelChars(4);


                        Axis axisY = new Axis();
                        axisY.setHasLines(true);
                        axisY.setName("");
                        axisY.setLineColor(Color.rgb(245, 245, 245));
                        axisY.setTextSize(10);
                        axisY.setHasTiltedLabels(false);
                        // Room for six characters per y-axis label.
                        axisY.setMaxLabelChars(6);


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
                        lineChartView.setZoomEnabled(false);
                        // Lets the chart keep horizontal drags when it sits inside a scrolling
                        // parent, instead of the parent taking them.
                        lineChartView.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL);

                        lineChartView.setValueTouchEnabled(true);

                        // 初始只显示前 7 个点
                        Viewport v = new Viewport(lineChartView.getMaximumViewport());

                        v.left = 0;
                        v.right = 7;
                        lineChartView.setCurrentViewport(v);


                    }
                });


    }


    private void initView(View view) {


        lineChartView = (LineChartView)view.findViewById(R.id.chart);
        lv_reportForm_sale = (ListView) view.findViewById(R.id.lv_reportForm_sale);

        //头部的布局
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.header_report_form_sale,null);

        tv_month = (TextView) headerView.findViewById(R.id.tv_month);
        // No month appears in the label, since these totals are not limited to one month.
        tv_month.setText("(单位: K)");

        tv_formSale_price = (TextView) headerView.findViewById(R.id.tv_formSale_price);
        tv_formSale_actual = (TextView) headerView.findViewById(R.id.tv_formSale_actual);
        tv_formSale_cost = (TextView) headerView.findViewById(R.id.tv_formSale_cost);
        tv_formSale_profit = (TextView) headerView.findViewById(R.id.tv_formSale_profit);
        tv_formSale_amount = (TextView) headerView.findViewById(R.id.tv_formSale_amount);
        tv_formSale_volume = (TextView) headerView.findViewById(R.id.tv_formSale_volume);

        // 给listview添加头部布局,false表示不可选中
        lv_reportForm_sale.addHeaderView(headerView, null, false);
    }

    private void reportSale(){
        String startTime = "1990年1月1日 00:00:00";
        String endTime = DataUtils.getTime("yyyy年MM月dd日 HH:mm:ss");
        try {
            startTime = DataUtils.dateToStamp("yyyy年MM月dd日 HH:mm:ss", startTime);
            endTime = DataUtils.dateToStamp("yyyy年MM月dd日 HH:mm:ss", endTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Both time bounds are sent as empty strings. The callback handles the response the same
        // way as the monthly view: totals go to the header and dayList goes to the list rows.
        StatisticsHttp.reportSale(CustomApp.shopId, "", "", new ReListener(getActivity()){
            @Override
            public void result(int statusCode, Object successInfo) {

                // Only status 0 updates the header and the list; base handling follows for every
                // status.
                if(statusCode==0) {
                    double price =Double.parseDouble( JsUtils.getValueByName("price",(JSONObject)successInfo));
                    double actualPrice =Double.parseDouble( JsUtils.getValueByName("actualPrice",(JSONObject)successInfo)) ;
                    double inPrice =Double.parseDouble( JsUtils.getValueByName("inPrice",(JSONObject)successInfo)) ;
                    // Profit is actual receipts minus cost. For example, actualPrice 1200 and
                    // inPrice 800 show as ¥ plus saveOne(400).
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
                    // Without dayList, the adapter is still set with an empty list, so only the
                    // header shows.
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
                            // Each row carries the overall actualPrice total rather than its own
                            // day's amount.
                            reportFormSaleMsg.setActualPrice(String.valueOf(actualPrice));
                            ReportFormSaleMsgList.add(reportFormSaleMsg);



                        }

                    }
                    // A fresh adapter replaces any earlier one on each successful response.
                    reportFormAdapter = new ReportFormAdapter(getActivity(), ReportFormSaleMsgList);
                    lv_reportForm_sale.setAdapter(reportFormAdapter);



                }

                super.result(statusCode, successInfo);
            }
        });
    }


 
    /**
     * Unsubscribes the chart request, so that onNext cannot reach the chart after the view is
     * gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (totalSaleSubscription != null) {
            totalSaleSubscription.unsubscribe();
        }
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
