/*
 * Shows one shop member's commission rows and their total for a date range. onCreateView builds
 * the member picker and starts loading it, sets the default range from the first day of this month
 * to now, and sends the first request. Choosing a member, start date or end date changes the
 * shared userId, starTime or endTime, clears the list, sends a new request and recomputes the
 * footer total. entryCallBack edits one row's proportion or amount from a dialog and recomputes
 * the same total.
 */
package com.calritia.pudding.fargment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.adapter.CommissionAdapter;
import com.calritia.pudding.api.NetApi;
import com.calritia.pudding.api.bean.CommissionDataBean;
import com.calritia.pudding.base.BaseSubscriber;
import com.calritia.pudding.customview.CustomDialog;
import com.calritia.pudding.dataBean.ClerkMsg;
import com.calritia.pudding.dataBean.CommissionsMsg;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.http.ShopHttp;
import com.calritia.pudding.utils.DataUtils;
import com.calritia.pudding.utils.JsUtils;
import com.calritia.pudding.utils.NumberUtils;
import com.calritia.pudding.utils.StringUtils;
import com.calritia.pudding.utils.ToasUtils;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

//业绩页面
public class CommissionFragmentOld2 extends Fragment implements View.OnClickListener, CustomDialog.CustomDialogCallBack {
    private TextView tv_commission_clerk, tv_commission_no, tv_commission_startTime, tv_commission_endTime, tv_footerCommission_commission;
    private ListView lv_commission;
    private CommissionAdapter commissionAdapter;
    private ArrayList<CommissionsMsg> commissionsMsgList;
    private ArrayList<ClerkMsg> clerkMsgList;
    private AVLoadingIndicatorView av_commission;
    private TimePickerView timePickerView;
    private OptionsPickerView pvOptions;
    /**
     * timePos tells the shared time picker which bound it is editing: 1 for start and 2 for end.
     * onClick sets it just before the picker is shown.
     */
    private int timePos, choosePos;
    /**
     * After getData runs, starTime and endTime hold stamp strings from DataUtils.dateToStamp, not
     * readable dates. All three fields are sent as request parameters by commissions().
     */
    private String userId, starTime, endTime;
    /**
     * Reset to zero and summed again on every getTotalCommission call, so it never carries over
     * between ranges.
     */
    private double commission = 0;
    private View footer;
    /**
     * Holds only the latest request. Each commissions() call overwrites it, and onDestroyView
     * unsubscribes whatever it holds then.
     */
    private Subscription mSubscription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_commission, container, false);
        //店员列表
        pvOptions = new OptionsPickerView(getActivity());
        // Asynchronous: the member picker stays empty until the shop's staff list arrives.
        getStaff();
        //店员id
        userId = CustomApp.userId;
        //汇总列表
        commissionsMsgList = new ArrayList<>();

        // Must run before the adapter is built, because it assigns lv_commission and
        // av_commission, which the next lines use.
        initView(view);

        commissionAdapter = new CommissionAdapter(getActivity(), commissionsMsgList);
        lv_commission.setAdapter(commissionAdapter);

        av_commission.smoothToShow();
        // Sets the default range, then sends the first request with it.
        getData();
        initEvent();

        return view;
    }

    //-----------------店员------------
    //获取店员
    private void getStaff() {
        ShopHttp.getStaff(CustomApp.shopId, new ReListener(getActivity()) {
            @Override
            public void result(int code, Object result) {
                // Code 0 carries the staff as a JSONArray. super.result below still runs for every
                // code.
                if(code==0){
                    JSONArray clerkArray= (JSONArray) result;
                    clerkMsgList = new ArrayList<>();
                    for (int i = 0; i < clerkArray.length(); i++) {
                        JSONObject clerkobj = JsUtils.getJsobjectByPosition(clerkArray, i);
                        ClerkMsg clerkMsg = new ClerkMsg();
                        // A staff entry of type "1" is labelled 店长, and any other type uses its
                        // truename. If type is absent, no name is set, but user_id is still read.
                        if (JsUtils.getValueByName("type", clerkobj) != null) {
                            if (JsUtils.getValueByName("type", clerkobj).equals("1")) {
                                clerkMsg.setTruename("店长");
                            } else {
                                clerkMsg.setTruename(JsUtils.getValueByName("truename", clerkobj));
                            }
                        }
                        clerkMsg.setUser_id(JsUtils.getValueByName("user_id", clerkobj));
                        clerkMsgList.add(clerkMsg);
                    }
                    pvOptions.setPicker(clerkMsgList);
                    // Index 0 is preselected, so the first staff entry is the picker's default.
                    pvOptions.setSelectOptions(0);
                    pvOptions.setCyclic(false);
                    pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int option2, int options3) {
                            // Only the first column, options1, is used to index clerkMsgList.
                            tv_commission_clerk.setText(clerkMsgList.get(options1).getPickerViewText());
                            userId = clerkMsgList.get(options1).getUser_id();
                            av_commission.smoothToShow();
                            // Old rows are cleared before the new request so that rows from the
                            // previous member are not shown.
                            if (commissionsMsgList != null) {
                                commissionsMsgList.clear();
                                commissionAdapter.notifyDataSetChanged();
                            }
                            commissions();
                            // Runs right after the request is sent and before any answer, so it
                            // sums whatever the adapter's list holds at that moment.
                            getTotalCommission();
                        }
                    });
                }
                super.result(code, result);
            }
        });
    }

    //获取本月第一天和当前时间的时间戳
    private void getData() {
        // Start is the first day of the month at 00:00:00 and end is the current time. Both are
        // converted with the same pattern. If parsing fails, the field keeps its formatted date
        // text.
        starTime = DataUtils.getFirstdayofThisMonth("yyyy年MM月dd日");
        starTime = starTime + " 00:00:00";
        endTime = DataUtils.getTime("yyyy年MM月dd日" + " HH:mm:ss");
        try {
            starTime = DataUtils.dateToStamp("yyyy年MM月dd日 HH:mm:ss", starTime);
            endTime = DataUtils.dateToStamp("yyyy年MM月dd日 HH:mm:ss", endTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        commissions();
    }

    //    获取提成列表
    private void commissions() {
        Map<String, String> arg = new HashMap<>();
        arg.put("shopId", CustomApp.shopId);
        arg.put("memberId", userId);
        arg.put("startTime", starTime);
        arg.put("endTime", endTime);
        // The request runs on the io scheduler and its results arrive on the main thread. The
        // loading indicator is hidden on both completion and error.
        mSubscription = NetApi.getInstance().getSaleCommissions(arg)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<CommissionDataBean>(getActivity()) {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        av_commission.smoothToHide();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        av_commission.smoothToHide();
                    }

                    @Override
                    public void onNext(CommissionDataBean commissionDataBean) {
                        super.onNext(commissionDataBean);
                        if (commissionDataBean.getCode() == 0) {
                        }

                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
    }

    private void initEvent() {
        tv_commission_clerk.setOnClickListener(this);
        tv_commission_startTime.setOnClickListener(this);
        tv_commission_endTime.setOnClickListener(this);
    }

    private void initView(View view) {
        lv_commission = (ListView) view.findViewById(R.id.lv_commission);
        tv_commission_clerk = (TextView) view.findViewById(R.id.tv_commission_clerk);
        tv_commission_no = (TextView) view.findViewById(R.id.tv_commission_no);
        tv_commission_startTime = (TextView) view.findViewById(R.id.tv_commission_startTime);
        tv_commission_endTime = (TextView) view.findViewById(R.id.tv_commission_endTime);
        //底部view
        footer = LayoutInflater.from(getActivity()).inflate(R.layout.footer_report_clerk, null);
        tv_footerCommission_commission = (TextView) footer.findViewById(R.id.tv_footerCommission_commission);
        av_commission = (AVLoadingIndicatorView) view.findViewById(R.id.av_commission);

        //添加底部
        lv_commission.addFooterView(footer, null, false);
        tv_commission_clerk.setText("店长");
        tv_footerCommission_commission.setText("0.0元");
        // The labels use the short yy-MM-dd form, while the request fields hold stamps built from
        // the full pattern.
        tv_commission_startTime.setText(DataUtils.getFirstdayofThisMonth("yy-MM-dd"));
        tv_commission_endTime.setText(DataUtils.getTime("yy-MM-dd"));
        timePickerView = new TimePickerView(getActivity(), TimePickerView.Type.YEAR_MONTH_DAY);
        Calendar calendar = Calendar.getInstance();
        // The date picker allows ten years before and after the current year.
        timePickerView.setRange(calendar.get(Calendar.YEAR) - 10, calendar.get(Calendar.YEAR) + 10);
        timePickerView.setTime(new Date());
        timePickerView.setCyclic(false);
        timePickerView.setCancelable(true);
        timePickerView.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                switch (timePos) {
                    case 1://开始时间
                        av_commission.smoothToShow();
                        // Kept so a rejected start date can be restored without touching the
                        // label.
                        String oldStarTime = starTime;
                        starTime = getTime("yyyy年MM月dd日", date);
                        // The start bound is the beginning of the chosen day.
                        starTime = starTime + " 00:00:00";
                        try {
                            starTime = DataUtils.dateToStamp("yyyy年MM月dd日 HH:mm:ss", starTime);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // Both stamps are compared as ints, so starTime and endTime must hold
                        // whole-number stamp strings here. On rejection the previous starTime and
                        // label are kept and the reload is skipped.
                        int star = Integer.parseInt(starTime);
                        int end = Integer.parseInt(endTime);
                        if (end < star) {
                            starTime = oldStarTime;
                            ToasUtils.toastShort(getActivity(), "开始时间不能大于结束时间");
                            av_commission.smoothToHide();
                        } else {
                            // The label changes only after the new start passes the check.
                            tv_commission_startTime.setText(getTime("yy-MM-dd", date));
                            if (commissionsMsgList != null) {
                                commissionsMsgList.clear();
                                commissionAdapter.notifyDataSetChanged();
                            }
                            commissions();
                            getTotalCommission();
                        }
                        break;

                    case 2://结束时间

                        av_commission.smoothToShow();
                        // Kept so a rejected end date can be restored.
                        String oldEndTime = endTime;
                        endTime = getTime("yyyy年MM月dd日", date);
                        // The end bound is the last second of the chosen day, so the whole day is
                        // included. Choosing the same day for start and end passes the check,
                        // because 23:59:59 comes after 00:00:00.
                        endTime = endTime + " 23:59:59";
                        try {
                            endTime = DataUtils.dateToStamp("yyyy年MM月dd日 HH:mm:ss", endTime);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // As with the start date, a rejected end date is dropped and the reload
                        // is skipped.
                        int starT = Integer.parseInt(starTime);
                        int endT = Integer.parseInt(endTime);
                        if (endT < starT) {
                            endTime = oldEndTime;
                            ToasUtils.toastShort(getActivity(), "结束时间不能小于开始时间");
                            av_commission.smoothToHide();
                        } else {
                            tv_commission_endTime.setText(getTime("yy-MM-dd", date));
                            if (commissionsMsgList != null) {
                                commissionsMsgList.clear();
                                commissionAdapter.notifyDataSetChanged();
                            }
                            commissions();
                            getTotalCommission();
                        }

                        break;
                }
            }
        });
    }

    //计算总提成
    private void getTotalCommission() {
        // commissionAdapter is null only before onCreateView creates it.
        if (commissionAdapter == null) {
            tv_footerCommission_commission.setText(NumberUtils.saveOne(0.0) + "元");
        } else {
            ArrayList<CommissionsMsg> commissionsMsgs = commissionAdapter.getList();
            double c;
            commission = 0;
            for (int i = 0; i < commissionsMsgs.size(); i++) {
                // Each row's total_commissions must parse as a double. A non-numeric value throws
                // NumberFormatException.
                c = Double.parseDouble(commissionsMsgs.get(i).getTotal_commissions());
                commission += c;
            }
            tv_footerCommission_commission.setText(NumberUtils.saveOne(commission) + "元");
        }
    }

    /**
     * Builds a new SimpleDateFormat for each call, using the default locale and time zone.
     */
    public static String getTime(String dateFormat, Date date) {
        SimpleDateFormat format = new SimpleDateFormat(dateFormat);

        return format.format(date);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_commission_clerk://选择店员
                pvOptions.show();
                break;
            case R.id.tv_commission_startTime://开始时间
                timePos = 1;
                // The picker is reset to today on every opening, not to the bound chosen before.
                timePickerView.setTime(new Date());
                timePickerView.show();
                break;
            case R.id.tv_commission_endTime://结束时间
                timePos = 2;
                timePickerView.setTime(new Date());
                timePickerView.show();
                break;
        }
    }

    @Override
    public void cancelCallBack(String tag, String input) {

    }

    @Override
    public void entryCallBack(String tag, String input) {
        double p, m, t, c, pro;
        switch (tag) {
            case "提成比例":
                if (!input.equals("")) {
                    if (!StringUtils.isStringIsDouble(input)) {
                        ToasUtils.toastShort(getActivity(), "请输入正确的比例");
                    } else {
                        p = Double.parseDouble(input);
                        // A negative proportion is ignored with no message.
                        if (!(p < 0)) {
                            t = Double.parseDouble(commissionsMsgList.get(choosePos).getTotal_out_price());
                            if (t == 0 || p == 0) {
                                m = 0;
                            } else {
                                // Example: a row whose total_out_price is 200, given 15, gets a
                                // commission of 200 × 15 / 100 = 30.
                                m = (t * p) / 100;
                            }
                            // Both fields are stored as strings through NumberUtils.saveOne, so
                            // the footer sum parses them back.
                            commissionsMsgList.get(choosePos).setProportion(NumberUtils.saveOne(p));
                            commissionsMsgList.get(choosePos).setTotal_commissions(NumberUtils.saveOne(m));
                            commissionAdapter.notifyDataSetChanged();
                            getTotalCommission();
                        }
                    }
                }
                break;

            case "提成金额":
                if (!input.equals("")) {
                    if (!StringUtils.isStringIsDouble(input)) {
                        ToasUtils.toastShort(getActivity(), "请输入数字");
                    } else {
                        c = Double.parseDouble(input);
                        t = Double.parseDouble(commissionsMsgList.get(choosePos).getTotal_out_price());
                        // This is the inverse of the proportion branch. An amount of 30 on a
                        // total_out_price of 200 gives 30 / 200 × 100 = 15. A zero total gives
                        // proportion 0 and avoids division by zero.
                        pro = t == 0 ? 0 : (c / t) * 100;
                        commissionsMsgList.get(choosePos).setProportion(NumberUtils.saveOne(pro));
                        // Unlike the proportion branch, this branch has no sign check, so a
                        // negative amount is stored as entered.
                        commissionsMsgList.get(choosePos).setTotal_commissions(NumberUtils.saveOne(c));
                        commissionAdapter.notifyDataSetChanged();
                        getTotalCommission();
                    }
                }
                break;
        }

    }
}
