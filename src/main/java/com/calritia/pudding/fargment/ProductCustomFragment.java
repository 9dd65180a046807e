/*
 * Shows product sales for one category over a day range the user picks. The view starts with today
 * as both start and end date and sends no request until a date is chosen. Tapping either date
 * label records in timePos which end is being edited and opens a shared year-month-day picker. Its
 * selection listener checks the order of the two dates, updates the label and calls
 * reportProductByCategoryId. That method widens the days to full-day stamps and sends the query.
 * On success it rebuilds the list of sale records, with member details where present, into a new
 * adapter.
 */
package com.calritia.pudding.fargment;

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
import com.calritia.pudding.adapter.ReportFormProductAdapter;
import com.calritia.pudding.dataBean.MemberMsg;
import com.calritia.pudding.dataBean.ReportFormProductMsg;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.http.StatisticsHttp;
import com.calritia.pudding.utils.DataUtils;
import com.calritia.pudding.utils.JsUtils;
import com.calritia.pudding.utils.ToasUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 自定义时间段的产品销售报表
 *
 */
public class ProductCustomFragment extends Fragment implements View.OnClickListener {


    private ListView lv_reportFormProduct_custom;//列表控件
    private TextView tv_reportFormProduct_nowData;
    private TextView tv_reportFormProduct_chooseData;
    /**
     * Both dates are held as "yyyy年MM月dd日" text, the same pattern getTime produces and dateToStamp
     * parses.
     */
    private String startTime;//开始日期
    private String endTime;//结束日期
    private TimePickerView pvTime;
    /**
     * 1 while the start date is being chosen, 2 for the end. onClick sets it before showing the
     * picker and the selection listener reads it.
     */
    private int timePos;

    private ReportFormProductAdapter reportFormProductAdapter;
    private ArrayList<ReportFormProductMsg> reportFormProductMsgList;
    /**
     * Sent with every report request to select the product category.
     */
    private String categoryId;//当前类别的id
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report_form_product_custom, container, false);
        initView(view);
        initEvent();
        // The fragment must be created with an arguments Bundle holding "categoryId"; if
        // getArguments() returns null this call throws.
        categoryId = getArguments().getString("categoryId");
        return view;
    }

    private void initEvent() {
        tv_reportFormProduct_chooseData.setOnClickListener(this);
        tv_reportFormProduct_nowData.setOnClickListener(this);
    }

    private void initView(View view) {
        lv_reportFormProduct_custom = view.findViewById(R.id.lv_reportFormProduct_custom);
        tv_reportFormProduct_nowData = view.findViewById(R.id.tv_reportFormProduct_nowData);
        tv_reportFormProduct_chooseData = view.findViewById(R.id.tv_reportFormProduct_chooseData);
        // Both ends start at today, and nothing is fetched until a date is picked.
        startTime = DataUtils.getTime("yyyy年MM月dd日");
        endTime = DataUtils.getTime("yyyy年MM月dd日");
        // The nowData label shows the end date and chooseData the start date. The listener
        // restores rejected dates from these same labels.
        tv_reportFormProduct_nowData.setText(endTime);
        tv_reportFormProduct_chooseData.setText(startTime);

        pvTime = new TimePickerView(getActivity(), TimePickerView.Type.YEAR_MONTH_DAY);
        Calendar calendar =Calendar.getInstance();
        // Selectable years run from ten before to ten after the current year.
        pvTime.setRange(calendar.get(Calendar.YEAR)-10,calendar.get(Calendar.YEAR)+10);//设置可选取的年份范围
        pvTime.setTime(Calendar.getInstance().getTime());//设置为当前系统时间
        pvTime.setCyclic(false);//设置不可循环选择
        pvTime.setCancelable(true);//设置选择器是否可以被点击取消
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                int st,et;
                switch (timePos){
                    // A start later than the end is rejected: startTime is restored from its
                    // label, which still shows the last accepted start, a toast appears and no
                    // request is sent. Picking a start two days after the current end is refused
                    // this way; the same day passes, since only st > et is checked.
                    case 1:
                        startTime = getTime(date);
                        try {
                            st = Integer.parseInt(DataUtils.dateToStamp("yyyy年MM月dd日",startTime));
                            et = Integer.parseInt(DataUtils.dateToStamp("yyyy年MM月dd日",endTime));
                            if (st>et){
                                startTime = tv_reportFormProduct_chooseData.getText().toString();
                                ToasUtils.toastShort(getActivity(),"开始时间不能大于结束时间！");
                                return;
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        tv_reportFormProduct_chooseData.setText(getTime(date));
                        tv_reportFormProduct_chooseData.setTextColor(getResources().getColor(R.color.blackText));
                        reportProductByCategoryId();
                        break;
                    // Mirrors case 1 for the end date. An end before the start is reverted from
                    // the end label, and an end equal to the start is allowed.
                    case 2:
                        endTime = getTime(date);
                        try {
                            st = Integer.parseInt(DataUtils.dateToStamp("yyyy年MM月dd日",startTime));
                            et = Integer.parseInt(DataUtils.dateToStamp("yyyy年MM月dd日",endTime));
                            if (et<st){
                                endTime = tv_reportFormProduct_nowData.getText().toString();
                                ToasUtils.toastShort(getActivity(),"结束时间不能小于开始时间！");
                                return;
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        tv_reportFormProduct_nowData.setText(getTime(date));
                        tv_reportFormProduct_nowData.setTextColor(getResources().getColor(R.color.blackText));
                        reportProductByCategoryId();
                        break;
                }
            }
        });
    }
    /**
     * Formats with the same pattern the labels and dateToStamp use, creating a new
     * SimpleDateFormat on each call.
     */
    public static String getTime(Date date) {//格式化为年月日
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
        return format.format(date);
    }
    private void reportProductByCategoryId() {
        // The start day is widened to its first second and the end day to its last, so picking the
        // same day for both covers that whole day.
        String sTime = startTime+" 00:00:00";
        String eTime = endTime+" 23:59:59";
        try {
            // If parsing throws, the exception is only printed and any time not yet converted is
            // sent as formatted text.
            sTime = DataUtils.dateToStamp("yyyy年MM月dd日 HH:mm:ss", sTime);
            eTime = DataUtils.dateToStamp("yyyy年MM月dd日 HH:mm:ss", eTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        StatisticsHttp.reportProductByCategoryId(CustomApp.shopId, sTime, eTime, categoryId, new ReListener(getActivity()){
            @Override
            public void result(int code, Object result) {
                if (code==0){
                    // A null payload returns at once, so super.result is not reached in that case.
                    if (result==null){
                        return;
                    }
                    JSONArray data = (JSONArray) result;
                    // Each successful response builds a fresh list and a fresh adapter, replacing
                    // whatever the list showed before.
                    reportFormProductMsgList = new ArrayList<>();
                    for (int i=0;i<data.length();i++){
                        JSONObject productObj = JsUtils.getJsobjectByPosition(data, i);
                        ReportFormProductMsg reportFormProductMsg = new ReportFormProductMsg();
                        reportFormProductMsg.setCreated(JsUtils.getValueByName("created",productObj));
                        reportFormProductMsg.setOut_price(JsUtils.getValueByName("out_price",productObj));
                        reportFormProductMsg.setMember_id(JsUtils.getValueByName("member_id",productObj));
                        reportFormProductMsg.setOrder_id(JsUtils.getValueByName("order_id",productObj));
                        reportFormProductMsg.setOrder_time(JsUtils.getValueByName("order_time",productObj));
                        // The member object is optional: records without it get no MemberMsg, and
                        // the adapter receives them that way.
                        JSONObject memberObj = JsUtils.getJsobjectByName("member", productObj);
                        if (memberObj!=null){
                            MemberMsg memberMsg = new MemberMsg();
                            memberMsg.setName(JsUtils.getValueByName("name",memberObj));
                            memberMsg.setMember_id(JsUtils.getValueByName("member_id",memberObj));
                            memberMsg.setSex(JsUtils.getValueByName("sex", memberObj));
                            reportFormProductMsg.setMemberMsg(memberMsg);
                        }
                        reportFormProductMsgList.add(reportFormProductMsg);
                    }
                    reportFormProductAdapter = new ReportFormProductAdapter(getActivity(),reportFormProductMsgList);
                    lv_reportFormProduct_custom.setAdapter(reportFormProductAdapter);
                }
                super.result(code, result);
            }
        });
    }
    @Override
    public void onClick(View view) {
        // Both labels open the same picker; timePos is what tells the listener which date the
        // selection belongs to.
        switch (view.getId()){
            case R.id.tv_reportFormProduct_chooseData:
                timePos = 1;
                // The picker is reset to today on every opening, not to the date the label
                // currently shows.
                pvTime.setTime(Calendar.getInstance().getTime());
                pvTime.show();
                break;
            case R.id.tv_reportFormProduct_nowData:
                timePos = 2;
                pvTime.setTime(Calendar.getInstance().getTime());
                pvTime.show();
                break;
        }
    }
}
