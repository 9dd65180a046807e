/*
 * Shows one clerk's commission totals per category over a date range in a list, with a footer
 * holding the summed amount. onCreateView loads the staff into a picker, sets the default range
 * (first day of this month to now) and requests commissions. Choosing a clerk or a start or end
 * date clears the list and requests again; a sequence counter makes sure only the newest response
 * is applied. Editing a row's proportion or amount in a dialog rewrites that row and recomputes
 * the footer. userId, the two timestamp strings, the row list, choosePos and timePos are shared
 * between these callbacks.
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
import com.calritia.pudding.customview.CustomDialog;
import com.calritia.pudding.dataBean.ClerkMsg;
import com.calritia.pudding.dataBean.CommissionsMsg;
import com.calritia.pudding.dataBean.ProductsMsg;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class CommissionFragmentOld extends Fragment implements View.OnClickListener, CustomDialog.CustomDialogCallBack {
    private ListView lv_commission;
    private TextView tv_commission_clerk;
    private TextView tv_commission_no;
    private TextView tv_commission_startTime;
    private TextView tv_commission_endTime;
    private TextView tv_footerCommission_commission;
    /**
     * Running total shown in the footer. commissions() adds each category's total to it, and
     * getTotalCommission() sets it to zero and sums the rows again.
     */
    private double commission = 0.0;
    /**
     * Holds the text returned by DataUtils.dateToStamp. onTimeSelect compares the two with
     * Integer.parseInt, so both must hold integer text within int range.
     */
    private String starTime;
    private String endTime;
    /**
     * The clerk whose commissions are requested. It starts as CustomApp.userId and is replaced by
     * the staff picker's selection.
     */
    private String userId;
    private ArrayList<ClerkMsg> clerkMsgList;
    private ArrayList<CommissionsMsg> commissionsMsgList;
    private CommissionAdapter commissionAdapter;
    private TimePickerView timePickerView;
    private OptionsPickerView pvOptions;
    /**
     * Index of the row being edited. It is set before a dialog opens and read back in
     * entryCallBack.
     */
    private int choosePos;
    /**
     * Tells the shared date picker which field it edits: 1 for start, 2 for end. onClick sets it
     * before showing the picker.
     */
    private int timePos;
    private View footer;
    private AVLoadingIndicatorView av_commission;
    /**
     * Incremented on every commissions() call. A response is applied only if the value it captured
     * still equals this field.
     */
    private int requestSeq;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_commission, container,
                false);
        // pvOptions and commissionsMsgList must exist before their callbacks run, because the
        // staff callback configures the picker and the commission callback appends to the list.
        pvOptions = new OptionsPickerView(getActivity());
        getStaff();
        userId = CustomApp.userId;
        commissionsMsgList = new ArrayList<>();
        initView(view);
        av_commission.smoothToShow();
        getData();
        initEvent();
        return view;
    }

    private void getStaff() {
        // Turns the staff array into ClerkMsg entries for the picker. A clerk whose type is "1"
        // gets the fixed label "店长"; other clerks get their truename. An entry with no type gets
        // no name but is still listed with its user_id.
        ShopHttp.getStaff(CustomApp.shopId, new ReListener(getActivity()) {
            @Override
            public void result(int code, Object result) {
                if (code == 0) {
                    JSONArray clerkArray = (JSONArray) result;
                    clerkMsgList = new ArrayList<>();
                    for (int i = 0; i < clerkArray.length(); i++) {
                        JSONObject clerkobj = JsUtils.getJsobjectByPosition(clerkArray, i);
                        ClerkMsg clerkMsg = new ClerkMsg();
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
                    // The picker is filled only after the whole list is built. Its first entry is
                    // preselected and scrolling does not wrap around.
                    pvOptions.setPicker(clerkMsgList);
                    pvOptions.setSelectOptions(0);
                    pvOptions.setCyclic(false);
                    pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

                        @Override
                        public void onOptionsSelect(int options1, int option2,
                                                    int options3) {
                            tv_commission_clerk.setText(clerkMsgList.get(options1)
                                    .getPickerViewText());
                            userId = clerkMsgList.get(options1)
                                    .getUser_id();
                            av_commission.smoothToShow();
                            // The list is cleared first because commissions() appends to it.
                            // getTotalCommission() runs right away, not after the new response
                            // arrives.
                            if (commissionsMsgList != null) {
                                commissionsMsgList.clear();
                            }
                            commissions();
                            getTotalCommission();
                        }
                    });
                }
                // The base listener's handling runs after the staff list is processed, whatever
                // the code is.
                super.result(code, result);
            }
        });
    }

    private void getData() {
        // The default range runs from midnight on the first day of this month to the current time.
        // Both ends are then converted to timestamp strings.
        starTime = DataUtils.getFirstdayofThisMonth("yyyy年MM月dd日");
        starTime += " 00:00:00";
        endTime = DataUtils.getTime("yyyy年MM月dd日 HH:mm:ss");
        try {
            starTime = DataUtils.dateToStamp("yyyy年MM月dd日 HH:mm:ss", starTime);
            endTime = DataUtils.dateToStamp("yyyy年MM月dd日 HH:mm:ss", endTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        commissions();
    }

    /**
     * 获取提成
     */

    private void commissions() {
        // Captures this request's number so that a slower, older response can recognise itself and
        // be dropped.
        final int seq = ++requestSeq;
        ShopHttp.commissions(CustomApp.shopId, userId, starTime, endTime, new ReListener(getActivity()) {
            @Override
            public void result(int code, Object result) {
                // The base handling runs for every response, including stale ones, before the
                // sequence check.
                super.result(code, result);
                if (seq != requestSeq) {
                    return;
                }
                av_commission.smoothToHide();
                if (code == 0) {
                    JSONArray commissionArray = (JSONArray) result;
                    if (commissionArray != null) {
                        // The empty-state label is shown only when the server returns zero
                        // categories.
                        tv_commission_no.setVisibility(commissionArray.length() == 0 ? View.VISIBLE : View.GONE);
                        for (int i = 0; i < commissionArray.length(); i++) {
                            JSONObject commissionObj = JsUtils.getJsobjectByPosition(commissionArray, i);
                            CommissionsMsg commissionsMsg = new CommissionsMsg();
                            commissionsMsg.setCategory_id(JsUtils.getValueByName("category_id", commissionObj));
                            commissionsMsg.setCategory_name(JsUtils.getValueByName("category_name", commissionObj));
                            commissionsMsg.setTotal_number(JsUtils.getValueByName("total_number", commissionObj));
                            commissionsMsg.setTotal_out_price(JsUtils.getValueByName("total_out_price", commissionObj));

                            // The proportion is commission divided by sales, times 100. For
                            // example, 12 on 240 gives 5.0. If either value is zero, the
                            // proportion stays 0.
                            double total = Double.parseDouble(JsUtils.getValueByName("total_commissions", commissionObj));
                            double total_price = Double.parseDouble(JsUtils.getValueByName("total_out_price", commissionObj));
                            double disCount = 0;
                            if (total != 0 && total_price != 0) {
                                disCount = total / total_price * 100;
                            }

                            commissionsMsg.setProportion(NumberUtils.saveOne(disCount));


                            // This method only ever adds to commission, so repeated responses keep
                            // adding to the footer value until getTotalCommission() resets it.
                            commission = commission + total;
                            commissionsMsg.setTotal_commissions(JsUtils.getValueByName("total_commissions", commissionObj));
                            commissionsMsg.setMore(true);
                            // Each category's product list holds the product name and its
                            // order_number. A missing products array leaves the list empty.
                            JSONArray productArray = JsUtils.getjsonArrayByName("products", commissionObj);
                            ArrayList<ProductsMsg> productsMsgList = new ArrayList<>();
                            if (productArray != null) {
                                for (int j = 0; j < productArray.length(); j++) {
                                    JSONObject productObj = JsUtils.getJsobjectByPosition(productArray, j);
                                    ProductsMsg productsMsg = new ProductsMsg();
                                    productsMsg.setName(JsUtils.getValueByName("name", productObj));
                                    productsMsg.setNumber(JsUtils.getValueByName("order_number", productObj));
                                    productsMsgList.add(productsMsg);
                                }
                            }
                            commissionsMsg.setProductsMsgList(productsMsgList);
                            commissionsMsgList.add(commissionsMsg);

                        }

                        // A new adapter is built over the shared row list on every applied
                        // response.
                        commissionAdapter = new CommissionAdapter(getActivity(), commissionsMsgList);
                        lv_commission.setAdapter(commissionAdapter);
                        av_commission.smoothToHide();
                        // Both edit callbacks record the row in choosePos and open a CustomDialog.
                        // The dialog's first constructor argument is the tag that entryCallBack
                        // switches on.
                        commissionAdapter.setMyEditClickListener(new CommissionAdapter.OnMyEditClickListener() {

                            @Override
                            public void onProClick(final int position) {
                                // A row with no proportion is offered as "0" in the input field.
                                String p = commissionsMsgList.get(position).getProportion();
                                if (p == null) {
                                    p = "0";
                                }
                                choosePos = position;
                                new CustomDialog(context, "提成比例")
                                        .setTitle("修改提成比例")
                                        .setEd_input_dialog_show(true)
                                        .setEd_input_text(p)
                                        .setTv_cancel_dialog_text("取消")
                                        .setCancelColor(R.color.dialog_light_green)
                                        .setTv_entry_dialog_text("确定")
                                        .setEntryColor(R.color.dialog_light_green)
                                        .setCallBack(CommissionFragmentOld.this).showDialog();
                            }

                            @Override
                            public void onCommClick(int position) {
                                choosePos = position;
                                new CustomDialog(context, "提成金额")
                                        .setTitle("修改提成金额")
                                        .setEd_input_dialog_show(true)
                                        .setEd_input_text(commissionsMsgList.get(position).getTotal_commissions())
                                        .setTv_cancel_dialog_text("取消")
                                        .setCancelColor(R.color.dialog_light_green)
                                        .setTv_entry_dialog_text("确定")
                                        .setEntryColor(R.color.dialog_light_green)
                                        .setCallBack(CommissionFragmentOld.this).showDialog();
                            }
                        });
                    } else {
                        // A null array is treated like an empty result: the spinner stops and the
                        // empty label shows.
                        av_commission.smoothToHide();
                        tv_commission_no.setVisibility(View.VISIBLE);
                    }
                    // The footer is updated only when the request succeeded. It shows the
                    // accumulated commission with a "元" suffix.
                    tv_footerCommission_commission.setText(NumberUtils.saveOne(commission) + "元");
                }
            }
        });
    }


    /**
     * The clerk label and both date labels all go to onClick, which tells them apart by view id.
     */
    private void initEvent() {
        tv_commission_clerk.setOnClickListener(this);
        tv_commission_startTime.setOnClickListener(this);
        tv_commission_endTime.setOnClickListener(this);
    }

    private void initView(View view) {
        lv_commission = (ListView) view.findViewById(R.id.lv_commission);
        tv_commission_clerk = (TextView) view.findViewById(R.id.tv_commission_clerk);
        tv_commission_no = (TextView) view.findViewById(R.id.tv_commission_no);
        tv_commission_startTime = (TextView) view
                .findViewById(R.id.tv_commission_startTime);
        tv_commission_endTime = (TextView) view.findViewById(R.id.tv_commission_endTime);
        // The footer is inflated on its own and added as a non-selectable list footer, so the
        // total sits below the rows.
        footer = LayoutInflater.from(getActivity()).inflate(
                R.layout.footer_report_clerk, null);
        tv_footerCommission_commission = (TextView) footer.findViewById(R.id.tv_footerCommission_commission);
        av_commission = (AVLoadingIndicatorView) view.findViewById(R.id.av_commission);
        lv_commission.addFooterView(footer, null, false);
        tv_commission_clerk.setText("店长");
        tv_footerCommission_commission.setText("0.0元");
        // The labels show dates as yy-MM-dd, while the requests use the timestamp strings kept in
        // starTime and endTime.
        tv_commission_startTime.setText(DataUtils.getFirstdayofThisMonth("yy-MM-dd"));
        tv_commission_endTime.setText(DataUtils.getTime("yy-MM-dd"));
        timePickerView = new TimePickerView(getActivity(),
                TimePickerView.Type.YEAR_MONTH_DAY);
        Calendar calendar = Calendar.getInstance();
        // The picker allows years from ten before to ten after the current year.
        timePickerView.setRange(calendar.get(Calendar.YEAR) - 10,
                calendar.get(Calendar.YEAR) + 10);
        timePickerView.setTime(new Date());
        timePickerView.setCyclic(false);
        timePickerView.setCancelable(true);
        timePickerView.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                switch (timePos) {
                    case 1:
                        av_commission.smoothToShow();
                        String oldStarTime = starTime;
                        // The chosen start day is snapped to 00:00:00, so the range begins at that
                        // day's first second.
                        starTime = getTime("yyyy年MM月dd日", date);
                        starTime += " 00:00:00";
                        try {
                            starTime = DataUtils.dateToStamp("yyyy年MM月dd日 HH:mm:ss", starTime);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        int star = Integer.parseInt(starTime);
                        int end = Integer.parseInt(endTime);
                        // A start later than the end is refused: the old start is restored, a
                        // toast shows and nothing is reloaded. An equal start and end is accepted.
                        if (end < star) {
                            starTime = oldStarTime;
                            ToasUtils.toastShort(getActivity(), "开始时间不能大于结束时间");
                            av_commission.smoothToHide();
                        } else {
                            // The label changes only once the new start is accepted, so it always
                            // matches the start actually requested.
                            tv_commission_startTime.setText(getTime("yy-MM-dd", date));
                            if (commissionsMsgList != null) {
                                commissionsMsgList.clear();
                            }
                            commissions();
                            getTotalCommission();
                        }
                        break;
                    case 2:
                        av_commission.smoothToShow();
                        String oldEndTime = endTime;
                        endTime = getTime("yyyy年MM月dd日", date);
                        // The chosen end day is snapped to 23:59:59, so records from the whole
                        // selected day fall inside the range.
                        endTime += " 23:59:59";
                        try {
                            endTime = DataUtils.dateToStamp("yyyy年MM月dd日 HH:mm:ss", endTime);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        int starT = Integer.parseInt(starTime);
                        int endT = Integer.parseInt(endTime);
                        // An end earlier than the start is refused, and the previous end timestamp
                        // is restored.
                        if (endT < starT) {
                            endTime = oldEndTime;
                            ToasUtils.toastShort(getActivity(),"结束时间不能小于开始时间");
                            av_commission.smoothToHide();
                        } else {
                            tv_commission_endTime.setText(getTime("yy-MM-dd", date));
                            if (commissionsMsgList != null) {
                                commissionsMsgList.clear();
                            }
                            commissions();
                            getTotalCommission();
                        }
                        break;
                }
            }
        });
    }

    /**
     * 获取合计提成
     */
    private void getTotalCommission() {
        // Before any response has produced an adapter, the footer simply shows zero. Otherwise the
        // total is rebuilt from each row's total_commissions text, which must parse as a double.
        if (commissionAdapter == null) {
            tv_footerCommission_commission.setText(NumberUtils.saveOne(0.0) + "元");
        } else {
            ArrayList<CommissionsMsg> commissionsMsgs = commissionAdapter.getList();
            commission = 0;
            for (int i = 0; i < commissionsMsgs.size(); i++) {
                double c = Double.parseDouble(commissionsMsgs.get(i).getTotal_commissions());
                commission = commission + c;
            }
            tv_footerCommission_commission.setText(NumberUtils.saveOne(commission) + "元");
        }
    }

    /**
     * Formats the date with a new SimpleDateFormat in the device's default locale on each call.
     * For example, "yy-MM-dd" gives a label such as 24-03-05.
     */
    public static String getTime(String dateFormat, java.util.Date time) {
        SimpleDateFormat format = new SimpleDateFormat(dateFormat);
        String formatted = format.format(time);
        return formatted;
    }

    @Override
    public void onClick(View v) {
        // Both date fields reset the picker to today before showing it, whatever range is
        // currently selected.
        switch (v.getId()) {
            case R.id.tv_commission_clerk:
                pvOptions.show();
                break;
            case R.id.tv_commission_startTime:
                timePos = 1;
                timePickerView.setTime(new Date());
                timePickerView.show();
                break;
            case R.id.tv_commission_endTime:
                timePos = 2;
                timePickerView.setTime(new Date());
                timePickerView.show();
                break;
        }
    }

    /**
     * Cancelling either dialog leaves the row and the footer unchanged.
     */
    @Override
    public void cancelCallBack(String tag, String input) {

    }

    @Override
    public void entryCallBack(String tag, String input) {
        // The tag is the one passed to the CustomDialog constructor in the adapter callbacks.
        // Empty input is ignored in both cases.
        switch (tag) {
            case "提成比例":
                if (!input.equals("")) {
                    boolean isD = StringUtils.isStringIsDouble(input);
                    if (!isD) {
                        ToasUtils.toastShort(getActivity(), "请输入正确的比例");
                    } else {
                        double p = Double.parseDouble(input);
                        // A negative proportion is ignored without a message. Otherwise the amount
                        // is price times proportion over 100. For example, 7.5 on 200 gives 15.0.
                        // If the price or the proportion is zero, the amount is 0.
                        if (!(p < 0)) {
                            double t = Double.parseDouble(commissionsMsgList.get(choosePos).getTotal_out_price());
                            double m = 0;
                            if (t != 0 && p != 0) {
                                m = t * p / 100;
                            }
                            commissionsMsgList.get(choosePos).setProportion(NumberUtils.saveOne(p));
                            commissionsMsgList.get(choosePos).setTotal_commissions(NumberUtils.saveOne(m));
                            // The list is redrawn first and the footer is then re-summed from the
                            // adapter's rows, so the total includes the edited value.
                            commissionAdapter.notifyDataSetChanged();
                            getTotalCommission();
                        }
                    }
                }
                break;
            case "提成金额":
                if (!input.equals("")) {
                    boolean isD = StringUtils.isStringIsDouble(input);
                    if (!isD) {
                        ToasUtils.toastShort(getActivity(), "请输入数字");
                    } else {
                        double c = Double.parseDouble(input);
                        double total = Double.parseDouble(commissionsMsgList.get(choosePos).getTotal_out_price());
                        // Proportion is derived from the entered amount. For example, 15 on 300
                        // gives 5. A zero price leaves the proportion at 0.
                        double pro = 0;
                        if (total != 0) {
                            pro = c / total * 100;
                        }
                        commissionsMsgList.get(choosePos).setProportion(NumberUtils.saveOne(pro));
                        // The amount is stored as entered, formatted by NumberUtils.saveOne, and
                        // the footer is recomputed from all rows.
                        commissionsMsgList.get(choosePos).setTotal_commissions(NumberUtils.saveOne(c));
                        commissionAdapter.notifyDataSetChanged();
                        getTotalCommission();
                    }
                }
                break;
        }
    }
}
