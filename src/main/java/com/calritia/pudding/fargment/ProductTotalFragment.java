/*
 * Shows every sales record for one product category in a list. onCreateView inflates the layout,
 * finds the list, reads the "categoryId" argument and sends one request through StatisticsHttp.
 * That request carries the shop id, the category and empty strings for start and end. The
 * ReListener callback turns a successful JSON array into ReportFormProductMsg entries, each with
 * an optional MemberMsg, and shows them through a fresh ReportFormProductAdapter.
 */
package com.calritia.pudding.fargment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.adapter.ReportFormProductAdapter;
import com.calritia.pudding.dataBean.MemberMsg;
import com.calritia.pudding.dataBean.ReportFormProductMsg;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.http.StatisticsHttp;
import com.calritia.pudding.utils.DataUtils;
import com.calritia.pudding.utils.JsUtils;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductTotalFragment extends Fragment{
    private ListView lv_reportFormProduct;
    /**
     * Rebuilt on every successful response; the adapter is recreated with it.
     */
    private ArrayList<ReportFormProductMsg> reportFormProductMsgList;
    private ReportFormProductAdapter reportFormProductAdapter;


    /**
     * Taken from the arguments Bundle, which must exist and hold "categoryId", or onCreateView
     * throws.
     */
    private String categoryId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report_form_product, container,false);
        // The list view must be found before the request so the callback can set its adapter.
        initView(view);
        categoryId = getArguments().getString("categoryId");
        reportProductByCategoryId();
        return view;
    }

    private void initView(View view) {

        lv_reportFormProduct = view.findViewById(R.id.lv_reportFormProduct);
    }

    private void reportProductByCategoryId(){

        String startTime = "1990年1月1日 00:00:00";
        String endTime = DataUtils.getTime("yyyy年MM月dd日 HH:mm:ss");
        try {
            startTime = DataUtils.dateToStamp("yyyy年MM月dd日 HH:mm:ss",startTime);
            endTime = DataUtils.dateToStamp("yyyy年MM月dd日 HH:mm:ss",endTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Start and end are passed as empty strings, together with the shop id from CustomApp and
        // categoryId.
        StatisticsHttp.reportProductByCategoryId(CustomApp.shopId, "", "",categoryId,new ReListener(getActivity()){
            @Override
            public void result(int code, Object result) {
                // Only code 0 is parsed. A null result with code 0 returns here and skips
                // super.result.
                if(code == 0){
                    if(result == null){
                        return;
                    }

                    // The cast expects a JSONArray, and each element becomes one
                    // ReportFormProductMsg read field by field.
                    JSONArray data = (JSONArray) result;
                    reportFormProductMsgList = new ArrayList<ReportFormProductMsg>();
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject productObj = JsUtils.getJsobjectByPosition(data,i);
                        ReportFormProductMsg reportFormProductMsg = new ReportFormProductMsg();
                        reportFormProductMsg.setCreated(JsUtils.getValueByName("created",productObj));
                        reportFormProductMsg.setOut_price(JsUtils.getValueByName("out_price",productObj));
                        reportFormProductMsg.setMember_id(JsUtils.getValueByName("member_id",productObj));
                        reportFormProductMsg.setOrder_id(JsUtils.getValueByName("order_id",productObj));
                        reportFormProductMsg.setOrder_time(JsUtils.getValueByName("order_time",productObj));
                        // The nested "member" object is optional; when it is absent the entry
                        // keeps no MemberMsg.
                        JSONObject memberObj = JsUtils.getJsobjectByName("member",productObj);
                        if(memberObj != null){
                            MemberMsg memberMsg = new MemberMsg();
                            memberMsg.setName(JsUtils.getValueByName("name",memberObj));
                            memberMsg.setMember_id(JsUtils.getValueByName("member_id",memberObj));
                            memberMsg.setSex(JsUtils.getValueByName("sex",memberObj));
                            reportFormProductMsg.setMemberMsg(memberMsg);
                        }
                        reportFormProductMsgList.add(reportFormProductMsg);
                    }
                    // A new adapter replaces any earlier one on each successful response.
                    reportFormProductAdapter = new ReportFormProductAdapter(getActivity(),reportFormProductMsgList);
                    lv_reportFormProduct.setAdapter(reportFormProductAdapter);
                }
                // Runs for every code, including nonzero ones that were not parsed above.
                super.result(code, result);
            }
        });
    }

}
