/*
 * Lets the shop buy SMS packages. Three package images work as a single choice that also sets the
 * shown original and discounted prices, and the package list is fetched from NetApi off the main
 * thread. The Alipay button passes the chosen package's id to PayActivity. The remaining and total
 * counts come from ShopHttp and are fetched again when an SmsEvent arrives over EventBus; the
 * registration made in init is undone in onDestroy.
 */
package com.calritia.pudding.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.calritia.pudding.CustomApp;
import com.calritia.pudding.Event.SmsEvent;
import com.calritia.pudding.R;
import com.calritia.pudding.alipay.PayActivity;
import com.calritia.pudding.api.NetApi;
import com.calritia.pudding.api.bean.RechargeSmsBean;
import com.calritia.pudding.base.BaseActivity;
import com.calritia.pudding.base.BaseSubscriber;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.http.ShopHttp;
import com.calritia.pudding.utils.JsUtils;
import com.calritia.pudding.utils.ToasUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 短信充值界面
 */
public class RechargeSmsActivity extends BaseActivity {


    @BindView(R.id.rl_back)
    RelativeLayout rlBack;
    @BindView(R.id.tv_messageSeting_title)
    TextView tvMessageSetingTitle;
    @BindView(R.id.tv_residualSms)
    TextView tvResidualSms;
    @BindView(R.id.tv_totalSms)
    TextView tvTotalSms;
    @BindView(R.id.tv_rechargeHistory)
    TextView tvRechargeHistory;
    @BindView(R.id.iv_200Sms)
    ImageView iv200Sms;
    @BindView(R.id.iv_1000Sms)
    ImageView iv1000Sms;
    @BindView(R.id.iv_2500Sms)
    ImageView iv2500Sms;
    @BindView(R.id.tv_originalPrice)
    TextView tvOriginalPrice;
    @BindView(R.id.tv_preferentialPrice)
    TextView tvPreferentialPrice;
    @BindView(R.id.iv_zhfubaoPay)
    ImageView ivZhfubaoPay;
    @BindView(R.id.iv_weixinPay)
    ImageView ivWeixinPay;
    //短信套餐选项图片
    private List<ImageView> mImgList = new ArrayList<>();
    //当前短信原价
    private String mOriginalPrice;
    //当前短信优惠价格
    private String mPreferentialPrice;
    //短信套餐列表
    private List<RechargeSmsBean.DataBean> mRechargeSmsBeanList = new ArrayList<>();
    //选中短信索引
    private int mSelectPosition = 0;


    @Override
    protected int getContentId() {
        return R.layout.activity_recharge_sms;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        //注册eventBus
        EventBus.getDefault().register(this);
        //中划线
        tvOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        // The order of this list maps indexes 0, 1 and 2 to the 200, 1000 and 2500 packages;
        // changSmsBg and mSelectPosition rely on that order.
        mImgList.add(iv200Sms);
        mImgList.add(iv1000Sms);
        mImgList.add(iv2500Sms);
        //默认选中第一种短信
        changSmsBg(0);
        //获取短信列表
        getSmsList();
        //默认第一条短信价格
        mOriginalPrice = "20";
        // These defaults match the first package selected above. They are fixed strings, not
        // values from the fetched list.
        mPreferentialPrice = "10";
        changPrice(mOriginalPrice, mPreferentialPrice);
        // Fills the remaining-balance and total-sent labels at the top of the screen.
        findSmsSendLogCount();
    }

    /**
     * 获取短信列表
     */
    private void getSmsList() {
        // Only type "2" is sent. The reply is observed on the main thread, so the list is filled
        // on the same thread the click handler reads it from.
        Map<String, String> arg = new HashMap<>();
        arg.put("type", "2");
        NetApi.getInstance().GetSmsList(arg)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<RechargeSmsBean>(this) {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void onNext(RechargeSmsBean rechargeSmsBean) {
                        // Appends rather than replaces. Because init calls this once, the list
                        // holds the packages in server order, and their index is used as if it
                        // lines up with mSelectPosition.
                        super.onNext(rechargeSmsBean);
                        //添加套餐列表
                        mRechargeSmsBeanList.addAll(rechargeSmsBean.getData());
                    }
                });
    }

    /**
     * 获取短信剩余数量和发送总数
     */
    private void findSmsSendLogCount() {
        // State 0 is treated as success; balance goes to the remaining label and count to the
        // total label, both as plain text.
        ShopHttp.findSmsSendLogCount(CustomApp.shopId, new ReListener(this) {
            @Override
            public void result(int state, Object result) {
                super.result(state, result);
                if (state == 0) {
                    String balance = JsUtils.getValueByName("balance", (JSONObject) result);
                    String count = JsUtils.getValueByName("count", (JSONObject) result);
                    tvResidualSms.setText(balance);
                    tvTotalSms.setText(count);

                }
            }
        });
    }

    /**
     * 改变短信价格
     *
     * @param originalPrice
     * @param preferentialPrice
     */
    public void changPrice(String originalPrice, String preferentialPrice) {
        //设置原价
        tvOriginalPrice.setText(originalPrice);
        //设置优惠价格
        tvPreferentialPrice.setText(preferentialPrice);
    }

    /**
     * 改变图片背景
     *
     * @param selectPosition 当前选中
     */
    public void changSmsBg(int selectPosition) {
        // The bound of 3 matches the three images added in init, and exactly one is marked
        // selected. A selectPosition outside 0 to 2 leaves none selected.
        for (int i = 0; i < 3; i++) {
            if (selectPosition == i) {
                mImgList.get(i).setSelected(true);
            } else {
                mImgList.get(i).setSelected(false);
            }
        }
    }

    @OnClick({R.id.rl_back, R.id.iv_200Sms, R.id.iv_1000Sms, R.id.iv_2500Sms, R.id.tv_rechargeHistory, R.id.iv_zhfubaoPay, R.id.iv_weixinPay})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.iv_200Sms:
                //选择200条短信
                mSelectPosition = 0;
                changSmsBg(0);
                mOriginalPrice = "20";
                mPreferentialPrice = "10";
                changPrice(mOriginalPrice, mPreferentialPrice);
                break;
            case R.id.iv_1000Sms:
                //选择1000条短信
                mSelectPosition = 1;
                changSmsBg(1);
                mOriginalPrice = "100";
                mPreferentialPrice = "50";
                changPrice(mOriginalPrice, mPreferentialPrice);
                break;
            case R.id.iv_2500Sms:
                //选择2500条短信
                mSelectPosition = 2;
                changSmsBg(2);
                mOriginalPrice = "250";
                mPreferentialPrice = "100";
                changPrice(mOriginalPrice, mPreferentialPrice);
                break;
            case R.id.iv_zhfubaoPay:
                //支付宝支付
                if (mSelectPosition >= mRechargeSmsBeanList.size()) {
                    ToasUtils.toastShort(this, "套餐列表加载中，请稍后重试");
                    break;
                }
                Intent intent = new Intent(this, PayActivity.class);
                // The package id is converted to a string and sent together with isFromSms set to
                // the string "true".
                intent.putExtra("id", mRechargeSmsBeanList.get(mSelectPosition).getId()+"");
                intent.putExtra("isFromSms", "true");
                ToasUtils.toastShort(this, "跳转到支付宝支付");
                startActivity(intent);
                break;
            case R.id.iv_weixinPay:
                //微信支付
                ToasUtils.toastShort(CustomApp.getInstance(), "微信支付正在开发中，敬请期待");
                break;
        }
    }
    /**
     * 短信充值结果事件回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void rechargeSmsCallResult(SmsEvent event) {
        // Delivered on the main thread through EventBus. It toasts success and requests the counts
        // again so the labels reflect the purchase.
        ToasUtils.toastShort(CustomApp.getInstance(),"短信充值成功");
        //刷新短信剩余余额以及充值总数量
        findSmsSendLogCount();
    }

    @Override
    protected void onDestroy() {
        //注销eventBus
        EventBus.getDefault().unregister(this);
        // Unregistering before super.onDestroy pairs with the register call in init, so the bus
        // drops its reference to this activity.
        super.onDestroy();
    }
}
