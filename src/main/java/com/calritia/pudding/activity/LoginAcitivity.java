/*
 * Login screen that asks for an SMS verification code for a phone number, runs a 60-second resend
 * countdown, and signs in either with the entered phone and code or with fixed preview-store
 * credentials. After a successful login, both paths save the user id in the "info" preferences,
 * store the isDemo flag in CustomApp, and queue a JPush alias registration through mHandler. They
 * then pick a default shop before opening HomeActivity. The countdown thread and the UI thread
 * share the isCounting flag, which blocks a second code request until the countdown ends. The Back
 * key must be pressed twice within two seconds to end the process.
 */
package com.calritia.pudding.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.http.ShopHttp;
import com.calritia.pudding.http.UserHttp;
import com.calritia.pudding.utils.ActivityJump;
import com.calritia.pudding.utils.JsUtils;
import com.calritia.pudding.utils.StringUtils;
import com.calritia.pudding.utils.TestUtils;
import com.calritia.pudding.utils.ToasUtils;
import com.umeng.analytics.MobclickAgent;
import com.wang.avi.AVLoadingIndicatorView;
import com.zys.brokenview.BrokenTouchListener;
import com.zys.brokenview.BrokenView;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginAcitivity extends Activity implements View.OnClickListener {
    /**
     * Message "what" value that asks mHandler to set the JPush alias; both setAlias and the
     * timeout retry in mAliasCallback post it.
     */
    private static final int MSG_SET_ALIAS = 1001;
    private EditText ed_login_identifyingcode;
    private TextView ed_login_phone;
    private TextView tv_login_tip;
    private TextView tv_login_clickgetcode;
    private RelativeLayout rlLoginShowStore;
    private RelativeLayout rlLoginStartStore;
    private AVLoadingIndicatorView av_login;
    private TextView tv_login_clause;
    private ImageView iv_logo;
    /**
     * Overlay attached to the whole window; mListener feeds it touches from the logo image.
     */
    private BrokenView mBrokenView;
    private BrokenTouchListener mListener;
    private TextView tv_login_showStore;
    private TextView tv_login_startStore;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The soft keyboard starts hidden even though the screen has an input field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // 去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The title and fullscreen changes above must come before setContentView, because Android
        // rejects requestWindowFeature once content has been added.
        setContentView(R.layout.activity_login2);
        // 初始化视图
        initView();
        // 初始化监听事件
        initlistener();
        // Runs after initView so that iv_logo is already bound when the touch listener is attached
        // to it.
        mBrokenView = BrokenView.add2Window(this);
        mListener = new BrokenTouchListener.Builder(mBrokenView).build();
        iv_logo.setOnTouchListener(mListener);
    }

    /**
     * 初始化监听事件
     */
    private void initlistener() {
        // The underlined get-code link and the tip text both route to getCode through onClick;
        // later the tip text also shows the countdown.
        tv_login_clickgetcode.setOnClickListener(this);
        tv_login_tip.setOnClickListener(this);
        tv_login_clause.setOnClickListener(this);
        rlLoginShowStore.setOnClickListener(this);
        rlLoginStartStore.setOnClickListener(this);
        ed_login_identifyingcode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * 初始化视图
     */
    private void initView() {
        iv_logo = (ImageView) findViewById(R.id.iv_logo);
        tv_login_clickgetcode = (TextView) findViewById(R.id.tv_login_clickgetcode);
        ed_login_phone = (TextView) findViewById(R.id.ed_login_phone);
        tv_login_tip = (TextView) findViewById(R.id.tv_login_tip);
        ed_login_identifyingcode = (EditText) findViewById(R.id.ed_login_identifyingcode);
        // The two store buttons lead to different logins: the preview button uses fixed
        // credentials and the open-store button uses what the user typed.
        rlLoginShowStore = (RelativeLayout) findViewById(R.id.rl_loginShowStore);
        rlLoginStartStore = (RelativeLayout) findViewById(R.id.rl_loginStartStore);

        // 给textview设置下划线
        tv_login_clickgetcode.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // Anti-aliasing is set on the same Paint whose flags were just replaced by the underline
        // flag.
        tv_login_clickgetcode.getPaint().setAntiAlias(true);
        av_login = (AVLoadingIndicatorView) findViewById(R.id.av_login);
        tv_login_clause = (TextView) findViewById(R.id.tv_login_clause);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login_clickgetcode:
                // 点击获取验证码
                if (ed_login_phone.getText() == null) {
                    ToasUtils.toastLong(this, "请输入手机号码");
                }
                getCode();

                break;
            // Tapping the tip while it shows the countdown still reaches getCode, but
            // getSecuritycode drops the request while isCounting is true.
            case R.id.tv_login_tip:
                // 点击获取验证码
                if (ed_login_phone.getText() == null) {
                    ToasUtils.toastLong(this, "请输入手机号码");
                }
                getCode();
                break;
            case R.id.tv_login_clause:
                //点击服务条款
                Intent intent = new Intent(this,BannerActivity.class);
                // BannerActivity reads the page address from the "url" extra.
                Bundle bundle = new Bundle();
                bundle.putString("url","http://www.demo-shop.example/xy.html");
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            // The spinner is shown here and again inside login, so it appears even when validation
            // then fails and hides it.
            case R.id.rl_loginStartStore:
            	//点击开通店铺进行登录
                av_login.smoothToShow();
            	  login();
                break;
            case R.id.rl_loginShowStore:
            	//点击预览店铺进行登录
                av_login.smoothToShow();
                reLogin();
                break;
        }
    }


    // 获取验证码
    public void getCode() {
        // The format is checked here for the toast, and getSecuritycode checks it again before
        // sending.
        String phoneNum = ed_login_phone.getText().toString();
        if (StringUtils.isMobileNO(phoneNum)) {
            getSecuritycode(phoneNum);
        } else {
            ToasUtils.toastLong(this, "请输入正确的手机号");
        }
    }

    // 登录
    public void login() {
        av_login.smoothToShow();
        String phoneNum = ed_login_phone.getText().toString();
        String phonecode = ed_login_identifyingcode.getText().toString();
        // Checks run in order: digits-only phone, mobile format, non-empty code, digits-only code.
        // Each failure shows a toast and hides the spinner, so only a pair passing all four checks
        // reaches UserHttp.login.
        if (!StringUtils.isNumeric(phoneNum)) {
            ToasUtils.toastLong(LoginAcitivity.this, "电话号码格式错误！");
            av_login.hide();
        } else if (!StringUtils.isMobileNO(phoneNum)) {
            TestUtils.sys("------------------>"+phoneNum);
            ToasUtils.toastLong(LoginAcitivity.this, "电话号码格式错误！");
            av_login.hide();
        } else if (StringUtils.strIsNull(phonecode)) {
            ToasUtils.toastLong(LoginAcitivity.this, "验证码格式错误！");
            av_login.hide();
        } else if (!StringUtils.isNumeric(phonecode)) {
            ToasUtils.toastLong(LoginAcitivity.this, "验证码格式错误！");
            av_login.hide();
        } else {
            UserHttp.login(phoneNum, phonecode, new ReListener(this) {

                @Override
                public void result(int code, Object result) {
                    if (code == 0) {
                        // If the user id can't be read from the response, the JSONException is
                        // printed and the login continues without saving it.
                        SharedPreferences preferences = getSharedPreferences("info", MODE_PRIVATE);
                        SharedPreferences.Editor edit = preferences.edit();
                        String userId;
                        try {
                            userId = JsUtils.getJsobjectByName("user", (JSONObject) result).getString("user_id");
                            edit.putString("userId", userId);
                            edit.commit();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Marks this as a real, non-preview session and persists the flag through
                        // CustomApp.sp so it outlives the process.
                        CustomApp.isDemo=false;
                        CustomApp.sp.putObject("isDemo", CustomApp.isDemo, "b");
                        CustomApp.setLoginUserMsg((JSONObject) result);
                        // setAlias reads CustomApp.userId and posts nothing when it is empty.
                        setAlias();
                        MobclickAgent.onProfileSignIn(CustomApp.userId);
                        JSONObject userObj = JsUtils.getJsobjectByName("user", (JSONObject) result);
                        // The shop list decides the next screen: with at least one shop the
                        // server's default shop is fetched, and with none the user goes to
                        // AddShopActivity to create one.
                        final JSONArray shopArray = JsUtils.getjsonArrayByName("shops", userObj);
                        if (shopArray != null && shopArray.length() != 0) {
                            ShopHttp.getDefaultShop(CustomApp.token, new ReListener(LoginAcitivity.this) {
                                @Override
                                public void result(int code, Object result) {
                                    if (code == 0) {
                                        if (result == null) {
                                            // A successful but empty default-shop reply falls back
                                            // to the first shop in the login response. For
                                            // example, with shops [A, B] and a null result, A
                                            // becomes the default.
                                            CustomApp.setDefaultShop(JsUtils.getJsobjectByPosition(shopArray, 0));
                                            ActivityJump.toActivity(LoginAcitivity.this, HomeActivity.class);
                                            finish();
                                            return;
                                        }
                                        CustomApp.setDefaultShop((JSONObject) result);
                                        Log.i("TAG", "用户商店ID" + CustomApp.shopId);
                                        ActivityJump.toActivity(LoginAcitivity.this, HomeActivity.class);
                                        overridePendingTransition(R.anim.in_alpha,R.anim.out_alpha);
                                        finish();
                                    }
                                    super.result(code, result);
                                }
                            });
                        } else {
                            ActivityJump.toActivity(LoginAcitivity.this, AddShopActivity.class);
                            finish();
                        }
                    }
                    // Any non-zero code hides the spinner so the user can try again; on success it
                    // stays visible until finish closes the screen.
                    if (code != 0) {
                        av_login.hide();

                    }
                    super.result(code, result);
                }

            });
        }
    }

    // 登录
    public void reLogin() {
        av_login.smoothToShow();
        // Fixed credentials that skip every input check in login.
        String phoneNum = "15800000000";
        String phonecode = "1234";
        UserHttp.login(phoneNum, phonecode, new ReListener(this) {

            @Override
            public void result(int code, Object result) {
                if (code == 0) {
                    SharedPreferences preferences = getSharedPreferences("info", MODE_PRIVATE);
                    SharedPreferences.Editor edit = preferences.edit();
                    String userId;
                    try {
                        userId = JsUtils.getJsobjectByName("user", (JSONObject) result).getString("user_id");
                        edit.putString("userId", userId);
                        edit.commit();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Marks the session as preview mode and persists the flag, the reverse of
                    // login.
                    CustomApp.isDemo=true;
                    CustomApp.sp.putObject("isDemo", CustomApp.isDemo, "b");
                    CustomApp.setLoginUserMsg((JSONObject) result);
                    setAlias();
                    MobclickAgent.onProfileSignIn(CustomApp.userId);
                    // Unlike login, this path checks no shop list and has no null fallback:
                    // setDefaultShop receives the result as is, and only code 0 moves on to
                    // HomeActivity.
                    ShopHttp.getDefaultShop(CustomApp.token, new ReListener(LoginAcitivity.this) {
                        @Override
                        public void result(int code, Object result) {
                            if (code == 0) {
                                CustomApp.setDefaultShop((JSONObject) result);
                                Log.i("TAGH", "用户默认商店名字" + CustomApp.shopName);
                                Log.i("TAGH", "用户默认商店id" + CustomApp.shopId);
                                ActivityJump.toActivity(LoginAcitivity.this, HomeActivity.class);
                                overridePendingTransition(R.anim.in_alpha,R.anim.out_alpha);
                                finish();
                            }
                            super.result(code, result);
                        }
                    });
                }
                if (code != 0) {
                    av_login.hide();

                }
                super.result(code, result);
            }

        });
    }
    private void setAlias() {
        if (!TextUtils.isEmpty(CustomApp.userId)) {
            // The alias goes through the handler, so the first attempt and the timeout retries
            // share one code path.
            mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, CustomApp.userId));
        }
    }

    private void getSecuritycode(String phoneNum) {
        if (!StringUtils.isMobileNO(phoneNum)) {
            ToasUtils.toastLong(this, "电话号码格式不对！");
            return;
        }
        // While the countdown runs, repeated taps send no new request.
        if (isCounting) {
            return;
        }
        // The countdown starts before the request is sent, so even a failed send keeps requests
        // locked for the full 60 seconds.
        setGetCodeState();
        UserHttp.getCode(phoneNum, new ReListener(this) {
            @Override
            public void result(int code, Object result) {
                if (code == 0) {
                    ToasUtils.toastLong(LoginAcitivity.this, "验证码发送成功！");
                } else {
                    // On failure the tip shows the retry wording, though the running countdown
                    // overwrites it on its next tick.
                    tv_login_tip.setText("再次获取验证码");
                    super.result(code, result);
                }
            }

        });
        av_login.smoothToHide();
    }


    /**
     * Volatile because the countdown thread clears it while the UI thread reads it in
     * getSecuritycode.
     */
    private volatile boolean isCounting = false;

    // 重新获取
    private void setGetCodeState() {
        isCounting = true;
        new Thread() {
            // The counter lives on the thread object, and each posted Runnable reads it when it
            // runs on the UI thread.
            int i = 60;

            public void run() {
                while (i > 0) {
                    try {
                        // An interrupt only ends the current one-second wait early; the loop keeps
                        // counting.
                        sleep(1000);
                    } catch (InterruptedException e) {
                    }
                    i--;
                    // Views may only be changed on the UI thread, so each tick posts setPress
                    // there instead of calling it directly.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setPress(i);
                        }
                    });
                }
                // Cleared only after the loop, about 60 seconds after setGetCodeState was called.
                isCounting = false;
            }
        }.start();

    }

    // 获取验证码变成重新获取 i为时间
    public void setPress(int i) {

        // The tip shows the seconds left. For example, after the first tick i is 59 and it shows
        // "59s"; at 0 the text is replaced by the retry wording.
        tv_login_tip.setText(i + "s");
        if (i > 0) {
            // Every tick above zero reveals the code field and the tip and hides the get-code
            // link, so the swap happens after the first second.
            ed_login_identifyingcode.setVisibility(View.VISIBLE);
            tv_login_tip.setVisibility(View.VISIBLE);
            tv_login_clickgetcode.setVisibility(View.GONE);
        } else {
            tv_login_tip.setText("再次获取");
            tv_login_tip.setTextColor(Color.BLACK);
        }
    }

    /**
     * Time of the last Back press that showed the toast; starting at 0 makes the first press
     * always show it.
     */
    private long clickTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void exit() {
        // Example: a press at t records t; a second press at t+1500 ms is within 2000 ms and
        // exits, while one at t+2500 ms shows the toast again and records the new time.
        if ((System.currentTimeMillis() - clickTime) > 2000)
        {
            Toast.makeText(getApplicationContext(), "再次点击退出", Toast.LENGTH_SHORT).show();
            clickTime = System.currentTimeMillis();
        } else
        {
            finish();
            // Analytics is told about the process ending before System.exit terminates it.
            MobclickAgent.onKillProcess(this);
            System.exit(0);
        }
    }

    /**
     * 设置别名的结果回调，超时则60秒后重试
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    Log.i("tag", logs);
                    break;

                // Per its log text, 6002 is a timeout. The same alias is re-posted after 60,000
                // ms, so retries repeat until a result other than a timeout arrives.
                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.i("tag", logs);
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                    break;

                default:
                    logs = "Failed with errorCode = " + code;
                    Log.e("tag", logs);
            }

        }

    };

    /**
     * 处理设置 JPush 别名的消息
     */
    private final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    Log.d("TAG", "Set alias in handler.");
                    // 调用 JPush API 设置 Alias
                    JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
                    Log.i("TAG", "用户的别名："+CustomApp.userId);
                    break;
                default:
                    Log.i("TAG", "Unhandled msg - " + msg.what);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and session resume here pair with the page end and pause in onPause.
        MobclickAgent.onPageStart("登录界面");
        MobclickAgent.onResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("登录界面");
        MobclickAgent.onPause(this);

    }
}
