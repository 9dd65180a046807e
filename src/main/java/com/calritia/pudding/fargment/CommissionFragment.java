/*
 * Shows one clerk's commission figures for a date range and lets the user adjust commission
 * proportions and amounts. onCreateView sets a default range from the first day of the month to
 * now. It then starts three independent RxJava requests (sale commissions, service commissions,
 * shop income) and a staff fetch that fills the clerk picker. Each successful response writes its
 * own TextViews and then re-sums the three commission TextViews into the grand total, so those
 * TextViews serve as shared numeric state and must hold text that Float.parseFloat accepts.
 * Picking a clerk or a valid start or end date re-runs all three requests with the new userId,
 * starTime and endTime.
 */
package com.calritia.pudding.fargment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.adapter.CommissionAdapter;
import com.calritia.pudding.adapter.CommissionClerkAdapter;
import com.calritia.pudding.api.NetApi;
import com.calritia.pudding.api.bean.CommissionDataBean;
import com.calritia.pudding.api.bean.ServerCommissionBean;
import com.calritia.pudding.api.bean.ShopInfoBean;
import com.calritia.pudding.base.BaseSubscriber;
import com.calritia.pudding.customview.CustomDialog;
import com.calritia.pudding.customview.ListViewForScrollView;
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

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 财务/提成
 */
public class CommissionFragment extends Fragment implements View.OnClickListener, CustomDialog.CustomDialogCallBack {

    /**
     * Shows commissionsMsgList through commissionAdapter; initView adds a non-selectable footer
     * that carries the summed commission.
     */
    private ListViewForScrollView lv_commission;
    private CommissionAdapter commissionAdapter;
    /**
     * Rows behind commissionAdapter; cleared whenever the clerk or date range changes, and edited
     * in place by entryCallBack at index choosePos.
     */
    private ArrayList<CommissionsMsg> commissionsMsgList;
    /**
     * Running sum, rebuilt from zero on each getTotalCommission call.
     */
    private double commission = 0;
    private View footer;
    /**
     * Filled by getStaff; the index the picker reports is looked up in this list, so it must keep
     * the order passed to pvOptions.setPicker.
     */
    private ArrayList<ClerkMsg> clerkMsgList;
    private TextView tv_commission_clerk;
    /**
     * Clerk picker; it has no items and no selection listener until the staff request answers with
     * state 0.
     */
    private OptionsPickerView pvOptions;
    private TextView tv_commission_no;
    /**
     * Row of commissionsMsgList that entryCallBack edits.
     */
    private int choosePos;
    private TextView tv_commission_startTime;
    private TextView tv_commission_endTime;
    /**
     * One picker serves both date labels; timePos tells onTimeSelect which bound the picked date
     * replaces.
     */
    private TimePickerView timePickerView;
    /**
     * 1 while the start date is being picked, 2 for the end date; onClick sets it right before the
     * picker is shown.
     */
    private int timePos;
    /**
     * Range start as a stamp string from DataUtils.dateToStamp, sent as startTime by all three
     * requests and compared as an int with endTime.
     */
    private String starTime;
    /**
     * Range end, kept in the same stamp form as starTime.
     */
    private String endTime;
    /**
     * 搜索条件
     */
    private String userId;
    /**
     * Sale commission amount; its text is parsed as a float whenever the grand total is summed, so
     * anything written here must be numeric.
     */
    private TextView tv_saleCommissionMoney;
    /**
     * Shop commission amount, written by both getShopSaleInfo and getSaleCommissions; together
     * with the sale and service amounts it forms the grand total.
     */
    private TextView tv_totalCommissionMoney;
    private TextView tv_footerCommission_commission;
    /**
     * Grand total of the shop, sale and service commission texts, rewritten by
     * getTotalCommissionMoney and by both edit dialogs.
     */
    private TextView tv_totalCommission;
    private TextView tv_rechargeTotalIncome;
    private TextView tv_orderTotalIncome;
    /**
     * Sale proportion in percent; getSaleCommissions multiplies its text in as a number, so it
     * must parse as a float.
     */
    private TextView tv_saleCommissionProportion;
    /**
     * Shop proportion in percent, read the same way by getShopSaleInfo and getSaleCommissions.
     */
    private TextView tv_totalCommissionProportion;
    private LinearLayout ll_totalCommissionProportion;
    private LinearLayout ll_saleCommissionProportion;
    /**
     * Shop income block, made visible only for userId "1" when a sale commission response arrives.
     */
    private LinearLayout ll_shopSaleInfo;
    private TextView tv_shopTotalIncome;
    private TextView tv_saleTotalIncome;
    private CommissionClerkAdapter mSaleCommissionClerkAdapter;
    /**
     * Rows the sale adapter shows: the first ten while collapsed, every row while expanded.
     */
    private ArrayList<ProductsMsg> mSaleList;
    /**
     * Every sale row of the last response; mSaleList is refilled from it when the list is expanded
     * or collapsed.
     */
    private ArrayList<ProductsMsg> mSaleListMore;
    private LinearLayout ll_saleCommissionMore;
    private TextView tv_saleCommissionMore;
    /**
     * True while the sale list shows every row; each new sale response resets it to collapsed.
     */
    private boolean mIsSaleMore = false;
    /**
     * Same role as mIsSaleMore, for the service list.
     */
    private boolean mIsServerMore = false;
    private TextView tv_serverCommissionMore;
    private LinearLayout ll_serverCommissionMore;
    private TextView tv_saleOneceCardTotalIncome;
    private TextView tv_serverCommissionMoney;
    /**
     * Same roles as mSaleList and mSaleListMore, for service rows.
     */
    private ArrayList<ProductsMsg> mServerList;
    private ArrayList<ProductsMsg> mServerListMore;
    private CommissionClerkAdapter mServerCommissionClerkAdapter;
    private ListViewForScrollView lv_sale;
    private ListViewForScrollView lv_server;
    private TextView tv_serverTotalIncome;
    /**
     * Sum of the rounded per-row sale amounts; base for the sale commission amount and for both
     * sale dialogs.
     */
    private float mSaleTotalIncome = 0;
    /**
     * Sum of the rounded per-row service amounts, shown directly as the service commission with no
     * proportion applied.
     */
    private float mServerTotalIncome = 0 ;
    /**
     * Cash order, card and recharge income summed by getShopSaleInfo; base for the shop
     * commission. It stays 0 until that response first arrives.
     */
    private float mTotalIncome = 0;
    private float mTotalCommission = 0;
    private AVLoadingIndicatorView av_commission;
    /**
     * Kept so onDestroyView can unsubscribe; each new request of a kind overwrites the handle of
     * the previous one.
     */
    private Subscription mServerSubscription;
    private Subscription mShopSaleSubscription;
    private Subscription mSaleSubscription;

    /**
     * Order matters here. initView must run before any adapter is set or listener wired. getData
     * must run before getShopSaleInfo and getServerCommission because it fills starTime and
     * endTime, which they send. Each request is subscribed on the io scheduler and observed on the
     * main thread, so responses are delivered after this method returns.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_commission, container,false);
        // Created before getStaff so that the asynchronous staff callback has a picker to fill.
        pvOptions = new OptionsPickerView(getActivity());
        getStaff();
        userId = CustomApp.userId;
        commissionsMsgList = new ArrayList<>();
        initView(view);
        // These adapters wrap the lists created here; later code only clears, adds to and notifies
        // these lists and never replaces them.
        commissionAdapter = new CommissionAdapter(getActivity(), commissionsMsgList);
        lv_commission.setAdapter(commissionAdapter);
        mSaleList = new ArrayList<>();
        mSaleListMore = new ArrayList<>();
        mSaleCommissionClerkAdapter = new CommissionClerkAdapter(getActivity(),mSaleList);
        lv_sale.setAdapter(mSaleCommissionClerkAdapter);
        mServerList = new ArrayList<>();
        mServerListMore = new ArrayList<>();
        mServerCommissionClerkAdapter = new CommissionClerkAdapter(getActivity(),mServerList);
        lv_server.setAdapter(mServerCommissionClerkAdapter);
        // The indicator is hidden when the sale commission query answers or fails, or when a
        // picked date range is rejected.
        av_commission.smoothToShow();

        // getData fills the range and starts the sale request, the one whose outcome hides the
        // indicator.
        getData();
        initEvent();
        getShopSaleInfo();//查询收银、售卡、充值收入
        getServerCommission();//查询服务提成
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * 获取服务提成
     */
    private void getServerCommission() {
        // Sends the current shop, clerk and range. Only a response with code 0 changes the view,
        // and each such response first clears the previous rows and collapses the list.
        Map<String,String> arg = new HashMap<>();
        arg.put("shopId",CustomApp.shopId);
        arg.put("userId",userId);
        arg.put("startTime",starTime);
        arg.put("endTime",endTime);
        mServerSubscription = NetApi.getInstance().getServerCommissions(arg).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<ServerCommissionBean>(getActivity()) {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void onNext(ServerCommissionBean serverCommissionBean) {
                        super.onNext(serverCommissionBean);
                        if (serverCommissionBean.getCode() == 0){
                            mServerList.clear();
                            mServerListMore.clear();
                            mIsServerMore = false;
                            tv_serverCommissionMore.setText("查看更多");
                            // Of the returned rows, only those with is_server 1 are listed and
                            // summed.
                            if(serverCommissionBean.getData() != null && serverCommissionBean.getData().size() > 0){
                                int index = 0;
                                // US symbols force a dot separator so the text can be fed back to
                                // Float.parseFloat; the pattern keeps one decimal, rounding half
                                // to even. Example: commissions 2.5 with order_number 3 gives 7.5,
                                // shown as "7.5".
                                DecimalFormat df = new DecimalFormat( "######0.0", DecimalFormatSymbols.getInstance(Locale.US) );
                                mServerTotalIncome = 0;
                                for (ServerCommissionBean.DataBean dataBean : serverCommissionBean.getData()) {
                                    if (dataBean.getIs_server() == 1){
                                        ProductsMsg productsMsg = new ProductsMsg();
                                        productsMsg.setName(dataBean.getName());
                                        productsMsg.setNumber(""+df.format(dataBean.getCommissions()*dataBean.getOrder_number()));
                                        // The total adds the already rounded strings, so it equals
                                        // the sum of the shown rows rather than of the raw
                                        // products.
                                        mServerTotalIncome = mServerTotalIncome + Float.parseFloat(productsMsg.getNumber());
                                        // Only the first ten service rows go to the visible list;
                                        // mServerListMore keeps all of them for the more toggle.
                                        if (index < 10){
                                            mServerList.add(productsMsg);
                                        }
                                        mServerListMore.add(productsMsg);
                                        index++;
                                    }
                                    // These run once per returned row, listed or not, so after the
                                    // loop both labels hold the final total. The service amount is
                                    // the total itself, not a proportion of it.
                                    tv_serverTotalIncome.setText(df.format(mServerTotalIncome));
                                    tv_serverCommissionMoney.setText(df.format(mServerTotalIncome));
                                }

                                // The size checked here counts every returned row, not only the
                                // listed service rows; ten or more keeps the more toggle
                                // clickable.
                                if (serverCommissionBean.getData().size() < 10){
                                    ll_serverCommissionMore.setOnClickListener(null);
                                }else{
                                    ll_serverCommissionMore.setOnClickListener(CommissionFragment.this);
                                }
                                getTotalCommissionMoney();

                            }else{
                                // With no rows, both service labels become "0" and the more toggle
                                // is disabled before the grand total is re-summed.
                                ll_serverCommissionMore.setOnClickListener(null);
                                tv_serverCommissionMoney.setText("0");
                                tv_serverTotalIncome.setText("0");
                                getTotalCommissionMoney();
                            }

                            // The adapter was built over mServerList, so notifying it is enough to
                            // redraw the new rows.
                            mServerCommissionClerkAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }
    /**
     * Loads the shop's clerks into the picker and installs the selection handler that reloads all
     * figures for the chosen clerk. Clerks whose type is "1" get the fixed manager title as their
     * name; a clerk without a type gets no name set. Only state 0 is handled here, while
     * super.result runs for every state.
     */
    private void getStaff() {
        ShopHttp.getStaff(CustomApp.shopId, new ReListener(getActivity()) {
            @Override
            public void result(int state, Object results) {
                if (state == 0) {
                    JSONArray clerkArray = (JSONArray) results;
                    clerkMsgList = new ArrayList<>();
                    for (int i = 0; i < clerkArray.length(); i++) {
                        JSONObject clerkobj = JsUtils.getJsobjectByPosition(clerkArray, i);
                        ClerkMsg clerkMsg = new ClerkMsg();
                        if (JsUtils.getValueByName("type", clerkobj) != null){
                            if (JsUtils.getValueByName("type", clerkobj).equals("1")){
                                clerkMsg.setTruename("店长");
                            }else{
                                clerkMsg.setTruename(JsUtils.getValueByName("truename", clerkobj));
                            }
                        }
                        clerkMsg.setUser_id(JsUtils.getValueByName("user_id", clerkobj));
                        clerkMsgList.add(clerkMsg);
                    }
                    pvOptions.setPicker(clerkMsgList);//一级选择器
                    pvOptions.setSelectOptions(0);
                    pvOptions.setCyclic(false);
                    pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int option2, int options3) {
                            // options1 indexes clerkMsgList in the order it was built above.
                            tv_commission_clerk.setText(clerkMsgList.get(options1).getPickerViewText());
                            userId = clerkMsgList.get(options1).getUser_id();
                            av_commission.smoothToShow();
                            // Rows of the previous clerk are cleared before reloading;
                            // getTotalCommission, called after the requests start, then sums the
                            // emptied list to 0.
                            if (commissionsMsgList != null) {
                                commissionsMsgList.clear();
                                commissionAdapter.notifyDataSetChanged();
                            }
                            // The requests are independent, and each one re-sums the grand total
                            // when it answers, so the total settles once all three have arrived.
                            getSaleCommissions();
                            getServerCommission();
                            getTotalCommission();
                            getShopSaleInfo();
                        }
                    });
                }
                super.result(state, results);
            }
        });
    }

    /**
     * Sets the default range from the first day of the current month at 00:00:00 to the current
     * time, both converted to stamps. If DataUtils.dateToStamp throws ParseException, the
     * formatted date text stays in the field. The sale request is then started with that range.
     */
    private void getData() {
        starTime = DataUtils.getFirstdayofThisMonth("yyyy年MM月dd日");
        starTime = starTime + " 00:00:00";
        endTime = DataUtils.getTime("yyyy年MM月dd日 HH:mm:ss");
        try {
            starTime = DataUtils.dateToStamp("yyyy年MM月dd日 HH:mm:ss", starTime);
            endTime = DataUtils.dateToStamp("yyyy年MM月dd日 HH:mm:ss",endTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        getSaleCommissions();
    }
    /*
    * 获取店铺收银、售卡、充值收入
    * */
    private void getShopSaleInfo() {
        // Only a response with code 0 updates the view; userId is sent as memberId, as in
        // getSaleCommissions.
        Map<String,String> arg = new HashMap<>();
        arg.put("shopId",CustomApp.shopId);
        arg.put("memberId",userId);
        arg.put("startTime",starTime);
        arg.put("endTime",endTime);
        mShopSaleSubscription = NetApi.getInstance().getShopSaleInfo(arg).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<ShopInfoBean>(getActivity()) {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void onNext(ShopInfoBean shopInfoBean) {
                        super.onNext(shopInfoBean);
                        if (shopInfoBean.getCode() == 0){
                            tv_orderTotalIncome.setText(""+shopInfoBean.getData().getCash_order());
                            tv_saleOneceCardTotalIncome.setText(""+shopInfoBean.getData().getCard_cash_load());
                            tv_rechargeTotalIncome.setText(""+shopInfoBean.getData().getCash_load());
                            // Example: cash order 100, card 50 and recharge 30 give mTotalIncome
                            // 180, shown as "180.0", which the shop dialogs later use as their
                            // base.
                            mTotalIncome = 0;
                            mTotalIncome =shopInfoBean.getData().getCash_order() + shopInfoBean.getData().getCard_cash_load() + shopInfoBean.getData().getCash_load();
                            tv_shopTotalIncome.setText(""+mTotalIncome);
                            // This writes tv_totalCommissionMoney the same way getSaleCommissions
                            // does: total × 0.01 × proportion for userId "1", otherwise "0".
                            tv_totalCommissionMoney.setText(userId.equals("1") ? new DecimalFormat( "######0.0", DecimalFormatSymbols.getInstance(Locale.US) ).format(mTotalIncome * 0.01 * Float.parseFloat(tv_totalCommissionProportion.getText().toString())) : "0");
                            getTotalCommissionMoney();
                        }
                    }
                });
    }

    /**
     * 获取销售提成
     */
    private void getSaleCommissions() {
        // The indicator that callers show is hidden on both outcomes of this request only, not of
        // the other two.
        Map<String,String> arg = new HashMap<>();
        arg.put("shopId",CustomApp.shopId);
        arg.put("memberId",userId);
        arg.put("startTime",starTime);
        arg.put("endTime",endTime);
        mSaleSubscription = NetApi.getInstance().getSaleCommissions(arg).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<CommissionDataBean>(getActivity()) {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        av_commission.hide();
                        super.onError(e);
                    }

                    @Override
                    public void onNext(CommissionDataBean commissionDataBean) {
                        super.onNext(commissionDataBean);
                        av_commission.hide();
                        if (commissionDataBean.getCode() == 0){
                            mSaleList.clear();
                            mSaleListMore.clear();
                            mIsSaleMore = false;
                            tv_saleCommissionMore.setText("查看更多");
                            // Same one-decimal, dot-separated format as the service path, so every
                            // amount can be parsed back.
                            DecimalFormat df = new DecimalFormat( "######0.0", DecimalFormatSymbols.getInstance(Locale.US) );
                            mSaleTotalIncome = 0;
                            // Only for userId "1" is the shop income block shown and a shop
                            // commission computed. Any other clerk gets "0", with or without
                            // sales rows.
                            if (userId.equals("1")){
                                ll_shopSaleInfo.setVisibility(View.VISIBLE);
                                // mTotalIncome is whatever the last shop response set, or 0 if
                                // none has arrived, so before the shop answer this shows "0.0";
                                // getShopSaleInfo rewrites it with the same formula when it
                                // answers.
                                tv_totalCommissionMoney.setText(df.format((mTotalIncome * 0.01 * Float.parseFloat(tv_totalCommissionProportion.getText().toString()))));//店铺总提成金额
                            }else{
                                ll_shopSaleInfo.setVisibility(View.GONE);
                                tv_totalCommissionMoney.setText("0");//店铺总提成金额
                            }
                            if(commissionDataBean.getData() != null && commissionDataBean.getData().size() > 0){
                                int index = 0;
                                for (CommissionDataBean.DataBean dataBean : commissionDataBean.getData()) {
                                    ProductsMsg productsMsg = new ProductsMsg();
                                    productsMsg.setName(dataBean.getSecond_desc());
                                    // Each row's commission is amount × percentage / 100. Example:
                                    // amount 200 at percentage 5 gives "10.0", and the total again
                                    // adds the rounded strings.
                                    productsMsg.setNumber(""+df.format(dataBean.getAmount()* dataBean.getPercentage() * 0.01));
                                    mSaleTotalIncome = mSaleTotalIncome + Float.parseFloat(df.format(dataBean.getAmount()* dataBean.getPercentage() * 0.01));
                                    if (index < 10){
                                        mSaleList.add(productsMsg);
                                    }
                                    mSaleListMore.add(productsMsg);
                                    index ++;
                                }
                                // Unlike the service path, this writes the float directly rather
                                // than through df, so a total of 10 shows as "10.0".
                                tv_saleTotalIncome.setText(mSaleTotalIncome+"");
                                // Ten or more rows enable the more toggle; with fewer, every row
                                // already fits in the visible list.
                                if (commissionDataBean.getData().size() < 10){
                                    ll_saleCommissionMore.setOnClickListener(null);
                                }else{
                                    ll_saleCommissionMore.setOnClickListener(CommissionFragment.this);
                                }
                                // Applies the proportion label as a percentage of the sale total.
                                // Example: a total of 10.0 with proportion "50" gives "5.0".
                                tv_saleCommissionMoney.setText((df.format(mSaleTotalIncome * 0.01 * Float.parseFloat(tv_saleCommissionProportion.getText().toString()))));
                                getTotalCommissionMoney();
                            }else{
                                ll_saleCommissionMore.setOnClickListener(null);
                                tv_saleCommissionMoney.setText("0");
                                tv_saleTotalIncome.setText("0");
                                getTotalCommissionMoney();
                            }

                            mSaleCommissionClerkAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * 合计提成总额
     */
    public void getTotalCommissionMoney(){
        // Sums the shop, sale and service commission texts and shows the result as a plain float
        // string. Example: "5.0", "5.0" and "7.5" give "17.5". Each text must parse with
        // Float.parseFloat; every writer in this class uses dot-separated numbers or "0".
        float totalCommissionMoney = Float.parseFloat(tv_totalCommissionMoney.getText().toString())
                + Float.parseFloat(tv_saleCommissionMoney.getText().toString())
                + Float.parseFloat(tv_serverCommissionMoney.getText().toString());
        tv_totalCommission.setText(""+totalCommissionMoney);
    }

    /**
     * Edits a proportion and recomputes its amount: tvCommission gets the text as typed, and
     * tvSaleTotal gets that value × 0.01 × totalIncome. totalIncome is copied when the dialog
     * opens, so a response arriving while the dialog is open does not change the base.
     */
    private void  showCommissionDialog(final TextView tvCommission, final TextView tvSaleTotal, final float totalIncome){
        new CustomDialog(getActivity(), "提成金额")
                .setTitle("修改提成比例")
                .setEd_input_dialog_show(true)
                .setEd_input_text(tvCommission.getText().toString())
                .setTv_cancel_dialog_text("取消")
                .setCancelColor(R.color.dialog_light_green)
                .setTv_entry_dialog_text("确定")
                .setEntryColor(R.color.dialog_light_green)
                .setCallBack(new CustomDialog.CustomDialogCallBack() {

                    @Override
                    public void cancelCallBack(String tag, String str) {

                    }

                    @Override
                    public void entryCallBack(String tag, String str) {
                        // Empty or non-numeric input only shows a toast; nothing is written.
                        if (str.equals("") || !StringUtils.isStringIsDouble(str)) {
                            ToasUtils.toastShort(getActivity(), "请输入正确的比例");
                            return;
                        }
                        tvCommission.setText(str);
                        float commission = Float.parseFloat(str);
                        // The input is rounded to three decimals before use and the amount to one.
                        // Example: "12.3456" becomes 12.346, and with an income of 80 the amount
                        // is 9.8768, shown as "9.9".
                        DecimalFormat df = new DecimalFormat( "######0.000", DecimalFormatSymbols.getInstance(Locale.US) );
                        String format = df.format(commission);
                        DecimalFormat df2 = new DecimalFormat( "######0.0", DecimalFormatSymbols.getInstance(Locale.US) );
                        tvSaleTotal.setText(df2.format(Float.parseFloat(format) * 0.01 * totalIncome));
                        // Same sum as getTotalCommissionMoney, so the grand total follows the
                        // edited amount.
                        float totalCommissionMoney = Float.parseFloat(tv_totalCommissionMoney.getText().toString())
                                + Float.parseFloat(tv_saleCommissionMoney.getText().toString())
                                + Float.parseFloat(tv_serverCommissionMoney.getText().toString());

                        tv_totalCommission.setText(""+totalCommissionMoney);
                    }
                }).showDialog();
    }

    /**
     * Edits an amount and derives the proportion back from it. 10 against an income of 80 gives
     * "12.50". An income of 0 gives a proportion of 0.
     */
    private void  showMoneyDialog(final TextView tvCommission, final TextView tvSaleTotal, final float totalIncome){
        new CustomDialog(getActivity(), "提成金额")
                .setTitle("修改提成金额")
                .setEd_input_dialog_show(true)
                .setEd_input_text(tvSaleTotal.getText().toString())
                .setTv_cancel_dialog_text("取消")
                .setCancelColor(R.color.dialog_light_green)
                .setTv_entry_dialog_text("确定")
                .setEntryColor(R.color.dialog_light_green)
                .setCallBack(new CustomDialog.CustomDialogCallBack() {

                    @Override
                    public void cancelCallBack(String tag, String str) {

                    }

                    @Override
                    public void entryCallBack(String tag, String str) {
                        // Invalid input is rejected with a toast before anything is written.
                        if (str.equals("") || !StringUtils.isStringIsDouble(str)) {
                            ToasUtils.toastShort(getActivity(), "请输入数字");
                            return;
                        }
                        // The amount is written exactly as typed, while the derived proportion is
                        // rounded to two decimals.
                        tvSaleTotal.setText(str);
                        float commission = totalIncome == 0 ? 0 : (Float.parseFloat(str) / totalIncome) * 100 ;
                        DecimalFormat df = new DecimalFormat( "######0.00", DecimalFormatSymbols.getInstance(Locale.US) );
                        String format = df.format(commission);
                        tvCommission.setText(format);
                        // Re-sums the grand total the same way as the proportion dialog.
                        float totalCommissionMoney = Float.parseFloat(tv_totalCommissionMoney.getText().toString())
                                + Float.parseFloat(tv_saleCommissionMoney.getText().toString())
                                + Float.parseFloat(tv_serverCommissionMoney.getText().toString());

                        tv_totalCommission.setText(""+totalCommissionMoney);
                    }
                }).showDialog();
    }


    /**
     * Both more toggles start clickable; each later response keeps or removes its listener
     * according to the row count. The service amount gets no listener, so only the sale and shop
     * amounts and proportions can be edited.
     */
    private void initEvent() {
        tv_saleCommissionMoney.setOnClickListener(this);
        tv_totalCommissionMoney.setOnClickListener(this);
        ll_saleCommissionProportion.setOnClickListener(this);
        ll_totalCommissionProportion.setOnClickListener(this);
        ll_saleCommissionMore.setOnClickListener(this);
        ll_serverCommissionMore.setOnClickListener(this);

        tv_commission_clerk.setOnClickListener(this);
        tv_commission_startTime.setOnClickListener(this);
        tv_commission_endTime.setOnClickListener(this);
    }

    /**
     * Binds all views by id and sets default labels that match the range getData builds. It also
     * builds the date picker, whose listener applies a picked date to starTime or endTime.
     */
    private void initView(View view) {
        //合计提成金额
        tv_totalCommission = (TextView) view.findViewById(R.id.tv_totalCommission);
        tv_saleTotalIncome = (TextView) view.findViewById(R.id.tv_saleTotalIncome);
        //服务相关金额
        tv_serverTotalIncome = (TextView) view.findViewById(R.id.tv_serverTotalIncome);
        //服务提成查看更多
        tv_serverCommissionMore = (TextView) view.findViewById(R.id.tv_serverCommissionMore);
        //销售提成查看更多
        tv_saleCommissionMore = (TextView) view.findViewById(R.id.tv_saleCommissionMore);
        ll_saleCommissionMore = (LinearLayout) view.findViewById(R.id.ll_saleCommissionMore);
        ll_serverCommissionMore = (LinearLayout) view.findViewById(R.id.ll_serverCommissionMore);
        lv_sale = (ListViewForScrollView) view.findViewById(R.id.lv_sale);
        lv_server = (ListViewForScrollView) view.findViewById(R.id.lv_server);
        //店铺合计收入
        tv_shopTotalIncome = (TextView) view.findViewById(R.id.tv_shopTotalIncome);
        //售卡金额
        tv_saleOneceCardTotalIncome = (TextView) view.findViewById(R.id.tv_saleOneceCardTotalIncome);
        //充值金额
        tv_rechargeTotalIncome = (TextView) view.findViewById(R.id.tv_rechargeTotalIncome);
        //收银收入
        tv_orderTotalIncome = (TextView) view.findViewById(R.id.tv_orderTotalIncome);
        //服务金额
        tv_serverCommissionMoney = (TextView) view.findViewById(R.id.tv_serverCommissionMoney);
        //销售提成比例
        tv_saleCommissionProportion = (TextView) view.findViewById(R.id.tv_saleCommissionProportion);
        //销售提成金额
        tv_saleCommissionMoney = (TextView) view.findViewById(R.id.tv_saleCommissionMoney);
        //店铺提成比例
        tv_totalCommissionProportion = (TextView) view.findViewById(R.id.tv_totalCommissionProportion);
        //店铺提成金额
        tv_totalCommissionMoney = (TextView) view.findViewById(R.id.tv_totalCommissionMoney);
        ll_totalCommissionProportion = (LinearLayout) view.findViewById(R.id.ll_totalCommissionProportion);
        ll_saleCommissionProportion = (LinearLayout) view.findViewById(R.id.ll_saleCommissionProportion);
        ll_shopSaleInfo = (LinearLayout) view.findViewById(R.id.ll_shopSaleInfo);


        //店铺提成
        lv_commission = (ListViewForScrollView) view.findViewById(R.id.lv_commission);
        tv_commission_clerk = (TextView) view.findViewById(R.id.tv_commission_clerk);
        tv_commission_no = (TextView) view.findViewById(R.id.tv_commission_no);
        tv_commission_startTime = (TextView) view.findViewById(R.id.tv_commission_startTime);
        tv_commission_endTime = (TextView) view.findViewById(R.id.tv_commission_endTime);
        //尾部的部分
        footer = LayoutInflater.from(getActivity()).inflate(R.layout.footer_report_clerk, null);
        tv_footerCommission_commission = (TextView) footer.findViewById(R.id.tv_footerCommission_commission);
        av_commission = (AVLoadingIndicatorView) view.findViewById(R.id.av_commission);

        lv_commission.addFooterView(footer, null, false);

        tv_commission_clerk.setText("店长");
        tv_footerCommission_commission.setText("0.0元");
        // The labels use a short yy-MM-dd form while the requests use stamps; both start from the
        // same first-of-month and current-day values.
        tv_commission_startTime.setText(DataUtils.getFirstdayofThisMonth("yy-MM-dd"));
        tv_commission_endTime.setText(DataUtils.getTime("yy-MM-dd"));

        timePickerView = new TimePickerView(getActivity(), TimePickerView.Type.YEAR_MONTH_DAY);
        //控制时间范围
        Calendar calendar = Calendar.getInstance();
        // The picker offers ten years on either side of the current year.
        timePickerView.setRange(calendar.get(Calendar.YEAR) - 10, calendar.get(Calendar.YEAR) + 10);
        timePickerView.setTime(new Date());
        timePickerView.setCyclic(false);
        timePickerView.setCancelable(true);

        timePickerView.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // Any timePos other than 1 or 2 ignores the picked date.
                switch (timePos) {
                    case 1:
                        av_commission.smoothToShow();
                        String oldStarTime = starTime;
                        // A new start date takes 00:00:00 of that day.
                        starTime = getTime("yyyy年MM月dd日", date);
                        starTime = starTime + " 00:00:00";
                        try {
                            starTime = DataUtils.dateToStamp("yyyy年MM月dd日 HH:mm:ss", starTime);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // Stamps are compared as ints, so both must be decimal strings within int
                        // range. A start equal to the end passes.
                        int star = Integer.parseInt(starTime);
                        int end = Integer.parseInt(endTime);
                        // A rejected date is dropped: starTime and the label keep the previous
                        // value.
                        if (end < star) {
                            starTime = oldStarTime;
                            ToasUtils.toastShort(getActivity(), "开始时间不能大于结束时间");
                            av_commission.smoothToHide();
                        } else {
                            tv_commission_startTime.setText(getTime("yy-MM-dd", date));
                            if (commissionsMsgList != null) {
                                commissionsMsgList.clear();
                                commissionAdapter.notifyDataSetChanged();
                            }
                            // The same reloads run as after a clerk change.
                            getSaleCommissions();
                            getServerCommission();
                            getShopSaleInfo();
                            getTotalCommission();
                        }
                        break;
                    case 2:
                        av_commission.smoothToShow();
                        String oldEndTime = endTime;
                        endTime = getTime("yyyy年MM月dd日", date);
                        // An end date takes 23:59:59 so the whole chosen day falls inside the
                        // range. Example: picking the start day as the end day passes, because the
                        // end stamp is later on the same day.
                        endTime = endTime + " 23:59:59";
                        try {
                            endTime = DataUtils.dateToStamp("yyyy年MM月dd日 HH:mm:ss", endTime);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        int starT = Integer.parseInt(starTime);
                        int endT = Integer.parseInt(endTime);
                        // A rejected end date restores the previous stamp and keeps the old label.
                        if (endT < starT) {
                            endTime = oldEndTime;
                            ToasUtils.toastShort(getActivity(), "结束时间不能小于开始时间");
                            av_commission.smoothToHide();
                        } else {
                            tv_commission_endTime.setText(getTime("yy-MM-dd", date));
                            // The emptied list is then summed to 0 by getTotalCommission below.
                            if (commissionsMsgList != null) {
                                commissionsMsgList.clear();
                            }
                            getSaleCommissions();
                            getServerCommission();
                            getShopSaleInfo();
                            getTotalCommission();
                        }
                        break;
                }

            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unsubscribing stops pending responses from reaching views that no longer exist.
        if (mServerSubscription != null) {
            mServerSubscription.unsubscribe();
        }
        if (mShopSaleSubscription != null) {
            mShopSaleSubscription.unsubscribe();
        }
        if (mSaleSubscription != null) {
            mSaleSubscription.unsubscribe();
        }
    }

    /**
     * 可提成金额
     */
    private void getTotalCommission() {
        // Sums total_commissions over every row the adapter holds and writes the result to the
        // footer with the 元 suffix. Example: rows of "3.5" and "1.2" give 4.7 before
        // NumberUtils.saveOne formats it. Each value must parse as a double, and an empty list
        // gives 0.
        if (commissionAdapter == null) {
            tv_footerCommission_commission.setText(NumberUtils.saveOne(0) + "元");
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


    /*
     * 按指定格式格式化日期
     */
    public static String getTime(String dateFormat, Date date) {
        // Builds a new SimpleDateFormat on each call, using the default locale.
        SimpleDateFormat format = new SimpleDateFormat(dateFormat);
        return format.format(date);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. The date fields reset the picker to today each time, not to the
        // current bound. The shop dialogs take mTotalIncome as their base and the sale dialogs
        // take mSaleTotalIncome, each read at the moment of the tap.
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
            case R.id.ll_totalCommissionProportion:
                showCommissionDialog(tv_totalCommissionProportion,tv_totalCommissionMoney,mTotalIncome);
                break;
            case R.id.tv_totalCommissionMoney:
                showMoneyDialog(tv_totalCommissionProportion,tv_totalCommissionMoney,mTotalIncome);
                break;
            case R.id.ll_saleCommissionMore://更多销售提成项目
            {
                // Collapsing rebuilds the visible list from the first ten kept rows; expanding
                // shows all of them.
                if (mIsSaleMore){
                    tv_saleCommissionMore.setText("查看更多");
                    mSaleList.clear();
                    // The bound i < size covers results with fewer than ten rows.
                    for (int i = 0; i < 10 && i < mSaleListMore.size(); i++) {
                        mSaleList.add(mSaleListMore.get(i));
                        mSaleCommissionClerkAdapter.notifyDataSetChanged();
                    }
                    mIsSaleMore = false;
                }else{
                    tv_saleCommissionMore.setText("收起");
                    mSaleList.clear();
                    mSaleList.addAll(mSaleListMore);
                    mSaleCommissionClerkAdapter.notifyDataSetChanged();
                    mIsSaleMore = true;
                }
            }
            break;
            case R.id.ll_saleCommissionProportion://销售提成比例
                showCommissionDialog(tv_saleCommissionProportion,tv_saleCommissionMoney,mSaleTotalIncome);
                break;
            case R.id.tv_saleCommissionMoney://销售提成金额
                showMoneyDialog(tv_saleCommissionProportion,tv_saleCommissionMoney,mSaleTotalIncome);
                break;
            case R.id.ll_serverCommissionMore://更多服务提成项目
            {
                // Same toggle as the sale list, applied to the service rows.
                if (mIsServerMore){
                    tv_serverCommissionMore.setText("查看更多");
                    mServerList.clear();
                    for (int i = 0; i < 10 && i < mServerListMore.size(); i++) {
                        mServerList.add(mServerListMore.get(i));
                        mServerCommissionClerkAdapter.notifyDataSetChanged();
                    }
                    mIsServerMore = false;
                }else{
                    mIsServerMore = true;
                    tv_serverCommissionMore.setText("收起");
                    mServerList.clear();
                    mServerList.addAll(mServerListMore);
                    mServerCommissionClerkAdapter.notifyDataSetChanged();

                }
            }
                break;
        }
    }

    @Override
    public void cancelCallBack(String tag, String str) {

    }

    @Override
    public void entryCallBack(String tag, String str) {
        // Applies a dialog result to row choosePos of commissionsMsgList, chosen by tag. A
        // proportion recomputes the amount from the row's total_out_price, and an amount
        // recomputes the proportion. Empty input is ignored with no message.
        switch (tag) {
            case "提成比例"://dialog确定
                if (!str.equals("")) {
                    if (StringUtils.isStringIsDouble(str)) {
                        double p = Double.parseDouble(str);
                        // Negative proportions are dropped without a toast. Example: a total of
                        // 200 at proportion 15 gives an amount of 30.
                        if (!(p < 0)) {
                            double t = Double.parseDouble(commissionsMsgList.get(choosePos).getTotal_out_price());
                            double m;
                            // A zero total or zero proportion skips the product and gives 0.
                            if (t == 0 || p == 0){
                                m = 0;
                            }else{
                                m = (t * p) / 100;
                            }
                            commissionsMsgList.get(choosePos).setProportion(NumberUtils.saveOne(p));
                            commissionsMsgList.get(choosePos).setTotal_commissions(NumberUtils.saveOne(m));
                            commissionAdapter.notifyDataSetChanged();
                            // The footer is re-summed after each edit so it matches the changed
                            // row.
                            getTotalCommission();
                        }
                    } else {
                        ToasUtils.toastShort(getActivity(), "请输入正确的比例");
                    }
                }
                break;
            case "提成金额"://dialog确定
                if (!str.equals("")) {
                    if (StringUtils.isStringIsDouble(str)) {
                        double c = Double.parseDouble(str);
                        double total = Double.parseDouble(commissionsMsgList.get(choosePos).getTotal_out_price());
                        // Example: an amount of 30 against a total of 200 gives a proportion of
                        // 15.
                        double pro = (c / total) * 100;
                        commissionsMsgList.get(choosePos).setProportion(NumberUtils.saveOne(pro));
                        commissionsMsgList.get(choosePos).setTotal_commissions(NumberUtils.saveOne(c));
                        commissionAdapter.notifyDataSetChanged();
                        getTotalCommission();
                    } else {
                        ToasUtils.toastShort(getActivity(), "请输入数字");
                    }
                }
                break;
        }
    }
}
