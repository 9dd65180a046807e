/*
 * Hosts a shop web page in the Youzan browser view and gates it behind the shop's certification
 * state. onCreate reads the "url" and "name" extras, tints the status bar on API 19 and up, loads
 * the page, wires the back and share buttons, asks the server for the certification record and
 * registers a Youzan user. The server reply decides which CertificationPopup, if any, appears; its
 * buttons go to itemsOnClick, which mostly logs the Youzan user out and finishes, sometimes after
 * opening CertificationActivity. Back key and back icon step through the browser history first and
 * only leave the screen when none is left.
 */
package com.calritia.pudding.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.customview.CertificationPopup;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.http.ShopHttp;
import com.calritia.pudding.utils.ActivityJump;
import com.calritia.pudding.utils.JsUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.Log;
import com.youzan.sdk.YouzanSDK;
import com.youzan.sdk.YouzanUser;
import com.youzan.sdk.http.engine.OnRegister;
import com.youzan.sdk.http.engine.QueryError;
import com.youzan.sdk.web.plugin.YouzanBrowser;

import org.json.JSONObject;

public class YouZanStoreActivity extends Activity implements View.OnClickListener {


    private String url;
    /**
     * Assigned by certification() just before a popup is shown; itemsOnClick dismisses this field,
     * so popup buttons act on the most recently created popup.
     */
    private CertificationPopup certificationPopup;

    private YouzanBrowser youzan_web;
    private ImageView iv_youzan_back;
    private TextView tv_youzan_title;
    private TextView tv_youzan_share;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_TRANSLUCENT_STATUS exists from KITKAT (API 19), so older devices keep the plain
        // status bar; the tint manager then fills the now translucent bar with the backgurangde
        // colour.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.backgurangde);
        }
        setContentView(R.layout.activity_youzan_store);
        // The starting intent must carry "url" and "name"; both fields are set here because
        // initView reads them.
        Bundle bundle = getIntent().getExtras();
        url = bundle.getString("url");
        title = bundle.getString("name");
        // initView must run before initEvent and certification, since both use the views it looks
        // up, and the popup is anchored to tv_youzan_title.
        initView();
        initEvent();
        certification();
        // The Youzan user id is "snailpet_" followed by CustomApp.userPhone; both callbacks are
        // empty, so nothing on this screen waits for or reacts to the registration result.
        YouzanUser youzanUser = new YouzanUser();
        youzanUser.setUserId("snailpet_" + CustomApp.userPhone);
        YouzanSDK.asyncRegisterUser(youzanUser, new OnRegister() {
            @Override
            public void onSuccess() {


            }

            @Override
            public void onFailed(QueryError error) {

            }
        });


    }

    /**
     * Fetches the certification record for CustomApp.shopId and picks a popup from it; only a
     * reply with code 0 shows anything. A null result means no record and shows type 0; otherwise
     * status -1 shows type -1 with the server's reason, 1 shows type 1, and 2 shows type 2 only
     * while is_read is 0. Any other status leaves the page usable with no popup.
     */
    private void certification() {
        ShopHttp.certification(CustomApp.shopId, new ReListener(this) {
            @Override
            public void result(int code, Object result) {
                super.result(code, result);
                if (code == 0) {
                    if (result == null) {
                        certificationPopup = new CertificationPopup(
                                YouZanStoreActivity.this, itemsOnClick, 0, false, false, false, true, null);
                        certificationPopup.showPopupWindow(tv_youzan_title, YouZanStoreActivity.this);

                    } else {
                        // All three values come from the same JSONObject reply; reason is passed
                        // to every popup type except the no-record one, which gets null.
                        int status = JsUtils.getIntByName("status", (JSONObject) result);
                        int is_read = JsUtils.getIntByName("is_read", (JSONObject) result);
                        String reason = JsUtils.getValueByName("reason", (JSONObject) result);
                        switch (status) {
                            case -1:// 驳回了
                                certificationPopup = new CertificationPopup(
                                        YouZanStoreActivity.this, itemsOnClick, -1, false, true, false, false, reason);
                                certificationPopup.showPopupWindow(tv_youzan_title, YouZanStoreActivity.this);
                                break;
                            case 1:// 审核成功
                                certificationPopup = new CertificationPopup(
                                        YouZanStoreActivity.this, itemsOnClick, 1, true, false, false, false, reason);
                                certificationPopup.showPopupWindow(tv_youzan_title, YouZanStoreActivity.this);
                                break;
                            case 2:// 提示开启
                                // Type 2 is only shown while the record is still unread, so a shop
                                // that has read it goes straight to the page.
                                if (is_read == 0) {
                                    certificationPopup = new CertificationPopup(
                                            YouZanStoreActivity.this, itemsOnClick, 2, false, false, true, false, reason);
                                    certificationPopup.showPopupWindow(tv_youzan_title, YouZanStoreActivity.this);

                                }

                                break;

                        }
                    }
                }
            }


        });
    }

    private void initEvent() {
        iv_youzan_back.setOnClickListener(this);
        tv_youzan_share.setOnClickListener(this);
    }

    private void initView() {
        iv_youzan_back = (ImageView) findViewById(R.id.iv_youzan_back);
        tv_youzan_title = (TextView) findViewById(R.id.tv_youzan_title);
        tv_youzan_share = (TextView) findViewById(R.id.tv_youzan_share);
        youzan_web = (YouzanBrowser) findViewById(R.id.youzan_web);
        tv_youzan_title.setText(title);
        youzan_web.loadUrl(url);
        youzan_web.hideTopbar(false);

    }

    /**
     * Sets or clears the translucent status flag on the window's layout params; setAttributes
     * pushes the changed flags back so the window applies them.
     */
    @TargetApi(19)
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

    /**
     * Back key first walks back through the page history and consumes the event. With no history
     * left it logs the Youzan user out and finishes, then still lets the framework handle the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (youzan_web.canGoBack()) {
                youzan_web.goBack();
                return true;
            } else {
                YouzanSDK.userLogout(YouZanStoreActivity.this);
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // The back icon behaves like the back key; the share text opens the share panel for the
        // page currently shown.
        switch (v.getId()) {
            case R.id.iv_youzan_back:
                if (youzan_web.canGoBack()) {
                    youzan_web.goBack();
                    return;
                } else {
                    YouzanSDK.userLogout(YouZanStoreActivity.this);
                    finish();
                }
                break;
            case R.id.tv_youzan_share:
                // The target URL is read at tap time, so after in-page navigation the current page
                // is shared rather than the starting url extra.
                new ShareAction(this).withTitle("蜗牛小店").setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE, SHARE_MEDIA.MORE)
                        .setCallback(umShareListener).withTargetUrl(youzan_web.getUrl()).open();
                break;
        }
    }

    /**
     * Close, bottom and the two certification buttons all log out and finish, the latter two after
     * starting CertificationActivity; the open button only dismisses the popup, leaving the store
     * usable.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_popupCertification_close:
                    certificationPopup.dismiss();
                    YouzanSDK.userLogout(YouZanStoreActivity.this);
                    finish();
                    break;
                case R.id.tv_popupCertification_bottom:
                    certificationPopup.dismiss();
                    YouzanSDK.userLogout(YouZanStoreActivity.this);
                    finish();
                    break;

                case R.id.tv_popupCertification_immediately:
                    //审核
                    certificationPopup.dismiss();
                    ActivityJump.JumpWithActivityName(YouZanStoreActivity.this, CertificationActivity.class, "CertificationActivity");
                    YouzanSDK.userLogout(YouZanStoreActivity.this);
                    finish();
                    break;
                case R.id.tv_popupCertification_open:
                    //开启页面
                    certificationPopup.dismiss();
                    break;
                case R.id.tv_popupCertification_again:
                    certificationPopup.dismiss();
                    ActivityJump.JumpWithActivityName(YouZanStoreActivity.this, CertificationActivity.class, "CertificationActivity");
                    YouzanSDK.userLogout(YouZanStoreActivity.this);
                    finish();
                    break;
            }
        }
    };
    /**
     * Forwards the result to UMShareAPI so the share library can complete a share that returned
     * here and report it to umShareListener.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Each outcome shows a short toast naming the platform; errors also log the throwable's
     * message when one is given.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat", "platform" + platform);

            Toast.makeText(YouZanStoreActivity.this, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(YouZanStoreActivity.this, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
            if (t != null) {
                Log.d("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(YouZanStoreActivity.this, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };
}
