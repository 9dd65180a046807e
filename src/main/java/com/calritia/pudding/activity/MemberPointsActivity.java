/*
 * Shows a member's points balance and lets staff exchange part of it. onCreate reads member_id and
 * integral from the extras into memberId and integral, and initView shows that balance.
 * integralExchange checks the amount entered, sends it through MemberHttp and, on success,
 * subtracts it from the local balance rather than reloading it. The back control and the back key
 * both go through back().
 */
package com.calritia.pudding.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.http.MemberHttp;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.utils.ActivityJump;
import com.calritia.pudding.utils.StringUtils;
import com.calritia.pudding.utils.ToasUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;
import com.wang.avi.AVLoadingIndicatorView;

/**
 * 会员积分
 * Opened from VipDetailsActivity (which finishes) with member_id and integral. Shows the points,
 * exchanges points through MemberHttp.integralExchange and links to PointsRecordActivity. Back
 * reopens the member's details.
 */
public class MemberPointsActivity extends Activity implements View.OnClickListener {

    private LinearLayout ll_memberPoints_back;
    private TextView tv_memberPoints_record, tv_memberPoints_integral;
    private EditText ed_memberPoints_integral, ed_memberPoints_mark;
    private RelativeLayout rl_memberPoints_exchange;
    private AVLoadingIndicatorView av_memberPoints;
    /**
     * Needed by the exchange request, the points record page and the return to the member's
     * details.
     */
    private String memberId;
    /**
     * The local balance; it starts at 0 and is lowered after each successful exchange.
     */
    private int integral;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_points);
        // The keyboard stays hidden when the screen opens, even though it contains input fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.title_bar);//通知栏所需颜色
        }
        Bundle bundle = getIntent().getExtras();
        memberId = bundle.getString("member_id");
        String integralStr = bundle.getString("integral");
        // A missing or non-numeric value (e.g. the JSON null text) counts as 0.
        if (integralStr != null && StringUtils.isStringIsDouble(integralStr)) {
            // The cast drops the fraction: "120.7" becomes 120.
            integral = (int) Double.parseDouble(integralStr);
        }
        initView();
    }

    private void initView() {
        ll_memberPoints_back = (LinearLayout) findViewById(R.id.ll_memberPoints_back);
        tv_memberPoints_record = (TextView) findViewById(R.id.tv_memberPoints_record);
        tv_memberPoints_integral = (TextView) findViewById(R.id.tv_memberPoints_integral);
        ed_memberPoints_integral = (EditText) findViewById(R.id.ed_memberPoints_integral);
        ed_memberPoints_mark = (EditText) findViewById(R.id.ed_memberPoints_mark);
        rl_memberPoints_exchange = (RelativeLayout) findViewById(R.id.rl_memberPoints_exchange);
        av_memberPoints = (AVLoadingIndicatorView) findViewById(R.id.av_memberPoints);
        ll_memberPoints_back.setOnClickListener(this);
        tv_memberPoints_record.setOnClickListener(this);
        rl_memberPoints_exchange.setOnClickListener(this);
        tv_memberPoints_integral.setText(String.valueOf(integral));
    }

    // 积分兑换
    private void integralExchange() {
        // Declared final because the callback parses it again after a successful exchange.
        final String use = ed_memberPoints_integral.getText().toString().trim();
        String mark = ed_memberPoints_mark.getText().toString().trim();
        int useValue = 0;
        try {
            // Empty input, non-digits or a number too large for int ("99999999999") all throw here
            // and leave useValue at 0.
            useValue = Integer.parseInt(use);
        } catch (NumberFormatException e) {
            useValue = 0;
        }
        // The amount has to pass StringUtils.isNumeric and also parse to more than 0. "", "0",
        // "-5" and overflowing input all stop here.
        if (!StringUtils.isNumeric(use) || useValue <= 0) {
            ToasUtils.toastShort(this, "请输入兑换积分");
            return;
        }
        av_memberPoints.smoothToShow();
        // The amount is sent as the trimmed text the user typed; the note may be empty.
        MemberHttp.integralExchange(CustomApp.shopId, memberId, use, mark, new ReListener(this) {
            @Override
            public void result(int code, Object result) {
                av_memberPoints.smoothToHide();
                if (code == 0) {
                    // Parsing again cannot fail, because use passed the checks above. For example,
                    // 500 - 120 leaves 380 on screen.
                    integral -= Integer.parseInt(use);
                    tv_memberPoints_integral.setText(String.valueOf(integral));
                    // Both inputs are cleared, so a second tap is rejected by the check above
                    // instead of sending the same exchange again.
                    ed_memberPoints_integral.setText("");
                    ed_memberPoints_mark.setText("");
                    ToasUtils.toastShort(MemberPointsActivity.this, "兑换成功");
                }
                // Every code, failures included, is passed on to ReListener.
                super.result(code, result);
            }
        });
    }

    // The caller finished, so back opens the member's details again.
    private void back() {
        // memberId is passed so VipDetailsActivity can load the same member again.
        ActivityJump.toActivityWith(this, VipDetailsActivity.class, memberId);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_memberPoints_back:
                back();
                break;
            case R.id.tv_memberPoints_record:
                // The record page opens on top of this one, so this screen and its balance stay as
                // they are.
                ActivityJump.toActivityWith(this, PointsRecordActivity.class, memberId);
                break;
            case R.id.rl_memberPoints_exchange:
                integralExchange();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key takes the same route as the back control.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // Only the translucent-status bit changes; the other window flags are kept.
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
        // Page tracking starts here and is ended in onPause.
        MobclickAgent.onPageStart("会员积分");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("会员积分");
        MobclickAgent.onPause(this);
    }
}
