/*
 * Screen shown after a payment: it displays the price passed in extras and, when no memberId was
 * passed, a form for adding the customer as a member. The name and phone watchers keep two flags
 * that decide what the confirm area does: with either field filled it validates and sends the
 * member through VipHttp.addVip, then returns to CashRegisterActivity on success; with both empty
 * it returns straight away. A print button opens PrintTicketActivity, back always returns to the
 * cash register, and onResume and onPause report the page to MobclickAgent.
 */
package com.calritia.pudding.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.http.VipHttp;
import com.calritia.pudding.utils.ActivityJump;
import com.calritia.pudding.utils.StringUtils;
import com.calritia.pudding.utils.ToasUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckoutSuccessActivity extends Activity implements View.OnClickListener {

    private TextView tv_checkoutsuccsee_price;
    private TextView tv_checkoutsuccsee_print;
    private LinearLayout rl_checkoutSuccess_add;
    private RelativeLayout rl_success;
    private String prcie;

    private EditText ed_checkoutSuccess_phone;  //电话号码
    private EditText ed_checkoutSuccess_name;  // 姓名
    private String memberId;  // 会员ID
    /**
     * Updated only by the text watchers; they decide whether tapping rl_success tries to add a
     * member or simply leaves.
     */
    private boolean haveName = false;
    private boolean havePhone = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.backgurangde);//通知栏所需颜色
        }
        setContentView(R.layout.activity_checkout_success);
        Bundle bundle = getIntent().getExtras();
        // getExtras must return a bundle here; a missing "price" key gives null, which the label
        // later shows as "¥null" through string concatenation.
        prcie = bundle.getString("price");
        memberId = bundle.getString("memberId");

        initView();
        initEvent();
    }

    private void initEvent() {
        rl_success.setOnClickListener(this);
        // The two inputs are registered as clickable, but onClick has no case for their ids, so
        // their clicks fall through.
        ed_checkoutSuccess_name.setOnClickListener(this);
        ed_checkoutSuccess_phone.setOnClickListener(this);
        tv_checkoutsuccsee_print.setOnClickListener(this);
        ed_checkoutSuccess_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text, even spaces, sets the flag; clearing the field resets it.
                if (s.toString().equals("")) {
                    haveName = false;
                } else {
                    haveName = true;
                }
            }
        });
        ed_checkoutSuccess_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().equals("")) {
                    havePhone = false;
                } else {
                    havePhone = true;
                }
            }
        });
    }

    private void initView() {
        tv_checkoutsuccsee_price = (TextView) findViewById(R.id.tv_checkoutsuccsee_price);
        rl_checkoutSuccess_add = (LinearLayout) findViewById(R.id.rl_checkoutSuccess_add);
        ed_checkoutSuccess_phone = (EditText) findViewById(R.id.ed_checkoutSuccess_phone);
        ed_checkoutSuccess_name = (EditText) findViewById(R.id.ed_checkoutSuccess_name);
        tv_checkoutsuccsee_print = (TextView) findViewById(R.id.tv_checkoutsuccsee_print);
        rl_success = (RelativeLayout) findViewById(R.id.rl_success);
        tv_checkoutsuccsee_price.setText("¥" + prcie);
        // INVISIBLE hides the member form but keeps its space in the layout, unlike GONE.
        if (memberId == null) {
            rl_checkoutSuccess_add.setVisibility(View.VISIBLE);
        } else {
            rl_checkoutSuccess_add.setVisibility(View.INVISIBLE);
        }
    }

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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_checkoutsuccsee_print:
                ActivityJump.toActivity(this, PrintTicketActivity.class);
                finish();
                break;

            case R.id.rl_success:
                // Either flag triggers addMember; for example, with a phone typed and the name
                // empty, addMember shows the name toast and the screen stays open.
                if (haveName || havePhone) {
                    try {
                        addMember();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    ActivityJump.toActivity(this, CashRegisterActivity.class);
                    finish();
                }
                break;
        }
    }

    /**
     * Name is checked first, then the phone with isMobileNO; only when both pass is a request sent
     * with shopId, name and phone, otherwise a toast explains the failure.
     */
    private void addMember() throws JSONException {
        String name = ed_checkoutSuccess_name.getText().toString();
        String phone = ed_checkoutSuccess_phone.getText().toString();
        JSONObject vipObj = new JSONObject();
        vipObj.put("shopId", CustomApp.shopId);
        if (!StringUtils.strIsNull(name)) {
            vipObj.put("name", name);
            if (StringUtils.isMobileNO(phone)) {
                vipObj.put("phone", phone);
                VipHttp.addVip(this, vipObj, new ReListener(this) {
                    @Override
                    public void result(int code, Object result) {
                        if (code == 0) {
                            ActivityJump.toActivity(CheckoutSuccessActivity.this, CashRegisterActivity.class);
                            CheckoutSuccessActivity.this.finish();
                        }
                        // Runs after navigation for every code, so the base listener also sees
                        // successes.
                        super.result(code, result);
                    }
                });
            } else {
                ToasUtils.toastLong(this, "请输入正确的电话号码！");
            }
        } else {
            ToasUtils.toastLong(this, "请输入姓名！");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Leaves without adding a member, even if the form is filled.
            ActivityJump.toActivity(this, CashRegisterActivity.class);
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name must match the one passed to onPageEnd in onPause so the two calls pair
        // up.
        MobclickAgent.onPageStart("交易成功界面"); //统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("交易成功界面"); // onPageEnd 在 onPause 之前调用
        MobclickAgent.onPause(this);
    }
}
