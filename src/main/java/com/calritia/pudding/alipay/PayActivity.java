/*
 * Runs one Alipay payment for a plan. onCreate shows the subject and amount from the intent and
 * calls getOrder, which fetches the signed order string on an io thread and hands it to pay on the
 * main thread. pay calls PayTask.payV2 on a new worker thread, because that call blocks while the
 * user pays, and sends the result map back through mHandler. handleMessage hides the loading
 * indicator and acts on the status; isFromSms is read in onCreate, before any result can arrive.
 */
package com.calritia.pudding.alipay;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.calritia.pudding.CustomApp;
import com.calritia.pudding.Event.SmsEvent;
import com.calritia.pudding.R;
import com.calritia.pudding.activity.OPenVipSuccessActivity;
import com.calritia.pudding.api.NetApi;
import com.calritia.pudding.api.bean.AliPayBean;
import com.calritia.pudding.base.BaseSubscriber;
import com.calritia.pudding.utils.ToasUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;
import com.wang.avi.AVLoadingIndicatorView;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 支付宝支付
 * Asks the server for the signed order of plan "id" and pays it with the Alipay PayTask off the UI
 * thread. On "9000": an SMS plan (isFromSms "true") posts SmsEvent to RechargeSmsActivity, a VIP
 * level opens OPenVipSuccessActivity. Any refusal or failure shows its message. Every path ends
 * by finishing.
 */
public class PayActivity extends Activity implements View.OnClickListener {

    private static final int SDK_PAY_FLAG = 1;
    private LinearLayout ll_pay_back;
    private TextView tv_pay_subject, tv_pay_amount;
    private AVLoadingIndicatorView av_pay;
    private String isFromSms;

    /**
     * Created on the main thread in a field initializer, so it is bound to the main looper and
     * handleMessage runs on the UI thread, where toasts, views and starting activities are
     * allowed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SDK_PAY_FLAG) {
                // The worker thread put the map from payV2 into obj; the cast is unchecked because
                // Message.obj is a plain Object.
                @SuppressWarnings("unchecked")
                Map<String, String> result = (Map<String, String>) msg.obj;
                av_pay.smoothToHide();
                // 9000 = 支付成功
                if ("9000".equals(result.get("resultStatus"))) {
                    ToasUtils.toastShort(PayActivity.this, "支付成功");
                    if ("true".equals(isFromSms)) {
                        EventBus.getDefault().post(new SmsEvent());
                    } else {
                        startActivity(new Intent(PayActivity.this, OPenVipSuccessActivity.class));
                    }
                } else {
                    // On failure the memo text from the result is shown when present, otherwise
                    // the generic failure text.
                    String memo = result.get("memo");
                    ToasUtils.toastShort(PayActivity.this, memo == null || memo.equals("") ? "支付失败" : memo);
                }
                // The screen closes on every outcome, so a second payment needs a new start of
                // this activity.
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.title_bar);//通知栏所需颜色
        }
        ll_pay_back = (LinearLayout) findViewById(R.id.ll_pay_back);
        tv_pay_subject = (TextView) findViewById(R.id.tv_pay_subject);
        tv_pay_amount = (TextView) findViewById(R.id.tv_pay_amount);
        av_pay = (AVLoadingIndicatorView) findViewById(R.id.av_pay);
        ll_pay_back.setOnClickListener(this);
        // Only id goes to the server; subject and total_amount are just shown, so the sum paid is
        // whatever the signed order holds.
        String id = getIntent().getStringExtra("id");
        isFromSms = getIntent().getStringExtra("isFromSms");
        String subject = getIntent().getStringExtra("subject");
        String totalAmount = getIntent().getStringExtra("total_amount");
        tv_pay_subject.setText(subject == null ? "" : subject);
        tv_pay_amount.setText(totalAmount == null ? "" : "¥ " + totalAmount);
        getOrder(id);
    }

    // 获取支付订单
    private void getOrder(String id) {
        av_pay.smoothToShow();
        // The request runs on the io scheduler and its callbacks come back on the main thread, so
        // onNext may call pay and touch views directly.
        NetApi.getInstance().getOrder(id, CustomApp.shopId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<AliPayBean>(this) {
                    @Override
                    public void onError(Throwable e) {
                        // BaseSubscriber's own error handling runs first; the screen then closes,
                        // as there is no order to pay.
                        super.onError(e);
                        finish();
                    }

                    @Override
                    public void onNext(AliPayBean aliPayBean) {
                        super.onNext(aliPayBean);
                        String orderInfo = aliPayBean.getData();
                        // Only code 0 with a non-empty order string goes on to pay; anything else
                        // shows the server's message or a fallback and closes.
                        if (aliPayBean.getCode() == 0 && orderInfo != null && !orderInfo.equals("")) {
                            pay(orderInfo);
                        } else {
                            av_pay.smoothToHide();
                            String message = aliPayBean.getMessage();
                            ToasUtils.toastShort(PayActivity.this, message == null || message.equals("") ? "获取订单失败" : message);
                            finish();
                        }
                    }
                });
    }

    // 调起支付宝（必须在子线程中调用）
    private void pay(final String orderInfo) {
        // payV2 blocks until the Alipay flow ends, so it must not run on the UI thread; each order
        // gets its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(PayActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // The result is sent to mHandler rather than used here, because the follow-up
                // shows toasts and starts activities, which belongs on the UI thread.
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_pay_back:
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes directly and consumes the key, the same as the back row.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only the translucent-status bit changes; other window flags stay, and nothing applies until
     * setAttributes.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("支付宝支付");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("支付宝支付");
        MobclickAgent.onPause(this);
    }
}
