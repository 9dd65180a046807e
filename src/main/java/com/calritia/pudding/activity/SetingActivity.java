/*
 * Shows the shop settings screen: shop name, verification badge, VIP state, days left, cache size
 * and app version, with rows that open other screens or dialogs. onCreate fires several
 * independent server requests whose callbacks fill in the labels, while initView decides by
 * CustomApp.type whether the admin rows or the leave-shop row appear. Confirmation dialogs report
 * back through entryCallBack by tag, which drives sign-out, leaving the shop, renaming, or
 * starting an update. An update downloads the APK on a background thread into the external
 * download folder and reports progress to mHandler. When the download ends, installApk opens the
 * system installer only if the file's package name and signatures match the running app.
 */
package com.calritia.pudding.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.badgeview.BGABadgeLinearLayout;

import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.api.NetApi;
import com.calritia.pudding.api.bean.GetIsVipBean;
import com.calritia.pudding.base.BaseSubscriber;
import com.calritia.pudding.customview.CustomDialog;
import com.calritia.pudding.customview.RemindDialog;
import com.calritia.pudding.customview.UpDataPopup;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.http.ShopHttp;
import com.calritia.pudding.http.UserHttp;
import com.calritia.pudding.utils.ActivityJump;
import com.calritia.pudding.utils.DataCleanManager;
import com.calritia.pudding.utils.DensityUtil;
import com.calritia.pudding.utils.JsUtils;
import com.calritia.pudding.utils.NumberUtils;
import com.calritia.pudding.utils.ToasUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Implements the click listener and both dialog callback interfaces so that every row, and every
 * dialog it opens, routes back into this one activity.
 */
public class SetingActivity extends Activity implements View.OnClickListener, RemindDialog.RemindDialogCallBack, CustomDialog.CustomDialogCallBack {
    /**
     * Settings rows; initView binds each one and onClick tells them apart by view id.
     */
    private RelativeLayout rl_seting_clerk,
            rl_seting_message,
            rl_seting_changeName,
            rl_seting_setvipcard,
            rl_seting_setsecondcard,
            rl_seting_aboutus,
            rl_seting_cleancache,
            rl_seting_version,
            rl_seting_previewphoto,
            rl_seting_signout,
            rl_seting_back, rl_seting_SignOutShop;
    private TextView tv_seting_shopName, tv_seting_cache, tv_seting_version, tv_openVip;
    private LinearLayout ll_power, ll_seting_admin;
    private BGABadgeLinearLayout bag_ll_seting;
    private ImageView iv_seting_ved, iv_vipTip,iv_vipLogo;

    /**
     * Runs on the main thread and only handles message 0, sent after the cache is cleared, to
     * refresh the cache size label and confirm.
     */
    private Handler handler;

    /**
     * Set by getAndroidNewestVersion when the server version differs from the local one; the
     * version row reads it to choose between the update dialog and the up-to-date toast.
     */
    private boolean isNewVersion;

    private UpDataPopup upDataPopup;

    /**
     * Holds the download "url" and the target file "name"; it is only filled when a newer version
     * is found, and both downloadApkThread and installApk read it.
     */
    HashMap<String, String> mHashMap;
    /**
     * Message code that the download thread sends to mHandler after each read, so the popup's
     * progress can be updated.
     */
    private static final int DOWNLOAD = 1;

    /**
     * Message code sent once the stream reports end of data; mHandler then closes the popup and
     * starts the install check.
     */
    private static final int DOWNLOAD_FINISH = 2;

    /**
     * Directory that the download thread writes into and installApk later reads from.
     */
    private String mSavePath;
    /**
     * Download percentage written by the background thread and read by mHandler on the main
     * thread.
     */
    private int progress;
    /**
     * Set by the popup's cancel button; the download loop checks it after each chunk and stops
     * without sending DOWNLOAD_FINISH.
     */
    private boolean cancelUpdate = false;

    private RelativeLayout rl_power;
    private TextView tv_time;
    private ImageView iv_power_new;

    private RelativeLayout rl_storeCertification;
    /**
     * Set from the VIP response in getIsVip.
     */
    private boolean mIsVip = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seting);
        // On API 19 and above the status bar is made translucent so SystemBarTintManager can paint
        // the app color behind it.
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.backgurangde);// 通知栏所需颜色
        }

        // All the network calls below start at once and finish in no fixed order, so each callback
        // updates only its own views.
        certification();
        initView();
        initEvent();
        getAndroidNewestVersion();
        requestCodeQRCodePermissions();
        isHighVersion();
        getIsVip();
        // The handler is created after the requests are started; the cache-clear click is the only
        // thing that posts to it.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    try {
                        tv_seting_cache.setText(DataCleanManager
                                .getTotalCacheSize(SetingActivity.this));
                        ToasUtils.toastShort(SetingActivity.this,"缓存清除成功！");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    /**
     * Fetches the shop's expiry time and the server time, both in seconds, and shows the whole
     * days left in tv_time.
     */
    private void isHighVersion() {
        ShopHttp.isHighVersion(CustomApp.shopId, new ReListener(this) {
            @Override
            public void result(int code, Object result) {
                super.result(code, result);
                if (code == 0 && result != null) {
                    String over_time = JsUtils.getValueByName("over_time", (JSONObject) result);
                    String sys_time = JsUtils.getValueByName("sys_timed", (JSONObject) result);
                    if (over_time != null && sys_time != null) {
                        int overTime = Integer.parseInt(over_time);
                        int sysTime = Integer.parseInt(sys_time);
                        // The division is done on ints before widening to double, so 200000
                        // seconds gives 2 days rather than 2.31.
                        double day = (overTime - sysTime) / 86400;
                        String left_day = NumberUtils.saveOne(day);
                        // Keeps the text before the last dot, so a formatted value such as 2.0 is
                        // shown as 2.
                        int idx = left_day.lastIndexOf(".");
                        left_day = left_day.substring(0, idx);
                        tv_time.setText(left_day + "天");
                    }
                }
            }
        });
    }

    /**
     * Asks the server whether the shop is VIP, on an IO thread, and handles the answer on the main
     * thread.
     */
    private void getIsVip() {
        Map<String, String> arg = new HashMap<>();
        arg.put("shopId",CustomApp.shopId);
        NetApi.getInstance().getIsVip(arg)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<GetIsVipBean>(this) {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void onNext(GetIsVipBean getIsVipBean) {
                        super.onNext(getIsVipBean);
                        // A non-null data object counts as VIP. Otherwise tv_time becomes "未开通",
                        // which can overwrite the day count from isHighVersion if this response
                        // arrives later.
                        if (getIsVipBean.getData()!= null){
                            mIsVip = true;
                            iv_vipLogo.setImageResource(R.drawable.vip_logo);
                        }else {
                            mIsVip = false;
                            iv_vipLogo.setImageResource(R.drawable.vip_no);
                            tv_time.setText("未开通");
                        }
                    }
                });
    }

    /**
     * Request code 1 ties this method to EasyPermissions, which calls it again after the user
     * grants the permissions.
     */
    @AfterPermissionGranted(1)
    private void requestCodeQRCodePermissions() {
        // Below API 16 the array stays empty, so the permission check passes and nothing is
        // requested.
        String[] perms = new String[0];
        if (Build.VERSION.SDK_INT >= 16) {
            perms = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }

        if (!EasyPermissions.hasPermissions(this, perms)) {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, "需要打开文件访问权限", 1, perms);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


    /**
     * Fetches the newest published version, its description and download URL, then compares it
     * with CustomApp.AppVersion to set the update badge and isNewVersion.
     */
    private void getAndroidNewestVersion() {
        UserHttp.getAndroidNewestVersion(new ReListener(this) {
            @Override
            public void result(int code, Object result) {
                if (code == 0) {
                    String version = JsUtils.getValueByName("version", (JSONObject) result);
                    CustomApp.versionText = JsUtils.getValueByName("desc", (JSONObject) result);
                    String url = JsUtils.getValueByName("url", (JSONObject) result);
                    // Saves the description in app preferences under "versionText", next to the
                    // static copy that getVersionText reads.
                    CustomApp.sp.putObject("versionText", CustomApp.versionText, "s");
                    assert version != null;
                    if (version == null) return;
                    // Versions are compared by joining their dotted parts into one integer:
                    // "1.2.3" against "1.2.4" becomes 123 against 124. Any difference, higher or
                    // lower, counts as a new version.
                    String[] version_http = version.split("\\.");
                    String[] version_local = CustomApp.AppVersion.split("\\.");
                    String v_local = "";
                    String v_http = "";
                    // Loops over the server's part count and reads the local parts at the same
                    // indexes.
                    for (int i = 0; i < version_http.length; i++) {
                        v_http += version_http[i];
                        v_local += version_local[i];
                    }
                    int versionHttp = Integer.parseInt(v_http.trim());
                    int versionLocal = Integer.parseInt(v_local.trim());
                    if (versionHttp != versionLocal) {
                        mHashMap = new HashMap<>();
                        mHashMap.put("url", url);
                        mHashMap.put("name", "snailpet");
                        isNewVersion = true;
                        // Shows badge "1" and widens the horizontal padding by 20dp to make room
                        // for it; the else branch hides the badge and removes the padding.
                        bag_ll_seting.showTextBadge("1");
                        bag_ll_seting.setPadding(DensityUtil.dip2px(SetingActivity.this, 20), 0, DensityUtil.dip2px(SetingActivity.this, 20), 0);
                    } else {
                        isNewVersion = false;
                        bag_ll_seting.hiddenBadge();
                        bag_ll_seting.setPadding(0, 0, 0, 0);
                    }
                }
                // Unlike the other listeners here, this one calls the base handling after its own
                // work.
                super.result(code, result);
            }
        });
    }

    /**
     * Shows the verified icon when the shop's certification status is 2. A successful response
     * with no data hides it, and any other status leaves the icon as the layout set it.
     */
    private void certification() {
        ShopHttp.certification(CustomApp.shopId, new ReListener(this) {
            @Override
            public void result(int code, Object result) {
                super.result(code, result);
                if (code == 0) {
                    if (result != null) {
                        if (JsUtils.getIntByName("status", (JSONObject) result) == 2) {//已经认证
                            iv_seting_ved.setVisibility(View.VISIBLE);
                        }
                    } else {
                        iv_seting_ved.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Registers this activity as the click listener for every row. The shop name label is
     * registered twice, which has the same effect as registering it once.
     */
    private void initEvent() {
        rl_storeCertification.setOnClickListener(this);
        rl_power.setOnClickListener(this);
        tv_openVip.setOnClickListener(this);
        bag_ll_seting.setOnClickListener(this);
        rl_seting_clerk.setOnClickListener(this);
        rl_seting_message.setOnClickListener(this);
        rl_seting_changeName.setOnClickListener(this);
        rl_seting_setvipcard.setOnClickListener(this);
        rl_seting_setsecondcard.setOnClickListener(this);
        rl_seting_aboutus.setOnClickListener(this);
        rl_seting_cleancache.setOnClickListener(this);
        rl_seting_version.setOnClickListener(this);
        rl_seting_previewphoto.setOnClickListener(this);
        tv_seting_shopName.setOnClickListener(this);
        rl_seting_signout.setOnClickListener(this);
        rl_seting_back.setOnClickListener(this);
        tv_seting_shopName.setOnClickListener(this);
        rl_seting_SignOutShop.setOnClickListener(this);
    }

    /**
     * Binds the views, fills the version, cache size and shop name labels, and then sets up the
     * rows by role. With no stored user type it opens the login screen and finishes.
     */
    private void initView() {
        rl_storeCertification = findViewById(R.id.rl_storeCertification);
        tv_time = findViewById(R.id.tv_time);
        iv_power_new = findViewById(R.id.iv_power_new);
        ll_power = findViewById(R.id.ll_power);
        iv_vipTip = findViewById(R.id.iv_vipTip);
        iv_vipLogo = findViewById(R.id.iv_vipLogo);
        rl_power = findViewById(R.id.rl_power);
        tv_openVip = findViewById(R.id.tv_openVip);
        bag_ll_seting = findViewById(R.id.bag_ll_seting);
        rl_seting_clerk = findViewById(R.id.rl_seting_clerk);
        rl_seting_message = findViewById(R.id.rl_seting_message);
        rl_seting_changeName = findViewById(R.id.rl_seting_changeName);
        rl_seting_setvipcard = findViewById(R.id.rl_seting_setvipcard);
        rl_seting_setsecondcard = findViewById(R.id.rl_seting_setsecondcard);
        rl_seting_aboutus = findViewById(R.id.rl_seting_aboutus);
        rl_seting_cleancache = findViewById(R.id.rl_seting_cleancache);
        rl_seting_version = findViewById(R.id.rl_seting_version);
        rl_seting_previewphoto = findViewById(R.id.rl_seting_previewphoto);
        rl_seting_signout = findViewById(R.id.rl_seting_signout);
        tv_seting_shopName = findViewById(R.id.tv_seting_shopName);
        tv_seting_cache = findViewById(R.id.tv_seting_cache);
        tv_seting_version = findViewById(R.id.tv_seting_version);
        rl_seting_back = findViewById(R.id.rl_seting_back);
        ll_seting_admin = findViewById(R.id.ll_seting_admin);
        iv_seting_ved = findViewById(R.id.iv_seting_ved);
        tv_seting_version.setText(getVersion());
        rl_seting_SignOutShop = findViewById(R.id.rl_seting_SignOutShop);
        // Working out the cache size can throw; on failure the label keeps its layout text.
        try {
            tv_seting_cache.setText(DataCleanManager
                    .getTotalCacheSize(SetingActivity.this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        tv_seting_shopName.setText(CustomApp.shopName);
        // A null type means no logged-in session, so the role-dependent setup below is skipped.
        if (CustomApp.type == null) {
            ActivityJump.toActivity(this, LoginAcitivity.class);
            finish();
            return;
        }
        // Type "1" gets the VIP and admin sections and loses the leave-shop row; any other type
        // gets the opposite.
        if (CustomApp.type.equals("1")) {
            tv_openVip.setVisibility(View.VISIBLE);
            iv_vipTip.setVisibility(View.VISIBLE);
            ll_power.setVisibility(View.VISIBLE);
            ll_seting_admin.setVisibility(View.VISIBLE);
            rl_seting_SignOutShop.setVisibility(View.GONE);
            // Mode 0 is MODE_PRIVATE. Once the user has tapped open-VIP, onClick stores "true"
            // here and the tip dot stays hidden from then on.
            SharedPreferences openVipSp = getSharedPreferences("openVipSp", 0);
            String clickOpenVip = openVipSp.getString("clickOpenVip", "");//第2个参数为默认值
            if (clickOpenVip.equals("true")) {
                iv_vipTip.setVisibility(View.GONE);
            }
            // A separate preference file records the tap on the power row, which hides its "new"
            // marker the same way.
            SharedPreferences openVipSp2 = getSharedPreferences("openVipSp2", 0);
            String clickOpenVip2 = openVipSp2.getString("clickOpenVip2", "");//第2个参数为默认值
            if (clickOpenVip2.equals("true")) {
                iv_power_new.setVisibility(View.GONE);
            }
        } else {
            ll_seting_admin.setVisibility(View.GONE);
            rl_seting_SignOutShop.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets or clears FLAG_TRANSLUCENT_STATUS on the window attributes, then writes them back so
     * the change takes effect.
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
     * 获取现在版本
     */
    public String getVersion() {
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Dispatches row taps by view id. Several rows first refuse to continue in demo mode for two
     * specific shop ids and show a view-only toast instead.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_openVip:
                ActivityJump.JumpWithActivityName(this, OpenVipActivity.class, "SetingActivity");
                // Records the tap so that initView hides the VIP tip next time; commit writes
                // synchronously.
                SharedPreferences openVipSp = getSharedPreferences("openVipSp", 0);
                SharedPreferences.Editor editor = openVipSp.edit();
                editor.putString("clickOpenVip", "true");//存入数据
                editor.commit();
                break;

            // Goes back by opening the home screen and finishing this one, the same as the
            // hardware back key.
            case R.id.rl_seting_back:
                ActivityJump.toActivity(this, HomeActivity.class);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                finish();
                break;

            case R.id.rl_seting_clerk:
                if (CustomApp.isDemo && (CustomApp.shopId.equals("64") || CustomApp.shopId.equals("53"))) {
                    ToasUtils.toastShort(SetingActivity.this,"该店铺仅供查看数据！！");
                    return;
                }
                ActivityJump.toActivity(this, ClerkSetingActivity.class);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.rl_seting_message:
                if (CustomApp.isDemo && (CustomApp.shopId.equals("64") || CustomApp.shopId.equals("53"))) {
                    ToasUtils.toastShort(SetingActivity.this,"该店铺仅供查看数据！！");
                    return;
                }
                ActivityJump.toActivity(this, MessageSeting.class);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.rl_storeCertification:
                ActivityJump.toActivity(this, CertificationActivity.class);
                break;
            case R.id.rl_seting_changeName:
                if (CustomApp.isDemo && (CustomApp.shopId.equals("64") || CustomApp.shopId.equals("53"))) {
                    ToasUtils.toastShort(SetingActivity.this,"该店铺仅供查看数据！！");
                    return;
                }
                // After the two-shop check, any demo account is also blocked from renaming. Only
                // type "1" users get the rename dialog; for other types the tap does nothing.
                if (CustomApp.isDemo){
                    ToasUtils.toastShort(SetingActivity.this,"演示账号无法修改店铺名！");
                    return;
                }
                if (CustomApp.type.equals("1")) {
                    // The tag "店名" is what entryCallBack(String, String) matches to send the typed
                    // text to updateShopName.
                    new CustomDialog(SetingActivity.this, "店名")
                            .setTitle("修改店名")
                            .setEd_input_dialog_show(true)
                            .setTv_msg_dialog_text(tv_seting_shopName.getText().toString())
                            .setTv_cancel_dialog_text("取消")
                            .setCancelColor(R.color.dialog_light_green)
                            .setTv_entry_dialog_text("确定")
                            .setEntryColor(R.color.dialog_light_green)
                            .setCallBack(SetingActivity.this)
                            .showDialog();
                }
                break;
            // Tapping the shop name label behaves exactly like the rename row.
            case R.id.tv_seting_shopName:
                if (CustomApp.isDemo && (CustomApp.shopId.equals("64") || CustomApp.shopId.equals("53"))) {
                    ToasUtils.toastShort(SetingActivity.this,"该店铺仅供查看数据！！");
                    return;
                }
                if (CustomApp.isDemo){
                    ToasUtils.toastShort(SetingActivity.this,"演示账号无法修改店铺名！");
                    return;
                }
                if (CustomApp.type.equals("1")) {
                    new CustomDialog(SetingActivity.this, "店名")
                            .setTitle("修改店名")
                            .setEd_input_dialog_show(true)
                            .setTv_msg_dialog_text(tv_seting_shopName.getText().toString())
                            .setTv_cancel_dialog_text("取消")
                            .setCancelColor(R.color.dialog_light_green)
                            .setTv_entry_dialog_text("确定")
                            .setEntryColor(R.color.dialog_light_green)
                            .setCallBack(SetingActivity.this)
                            .showDialog();
                }
                break;
            case R.id.rl_seting_setvipcard:
                if (CustomApp.isDemo && (CustomApp.shopId.equals("64") || CustomApp.shopId.equals("53"))) {
                    ToasUtils.toastShort(SetingActivity.this,"该店铺仅供查看数据！！");
                    return;
                }
                ActivityJump.toActivity(this, VipCardSetingActivity.class);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.rl_seting_setsecondcard:
                if (CustomApp.isDemo && (CustomApp.shopId.equals("64") || CustomApp.shopId.equals("53"))) {
                    ToasUtils.toastShort(SetingActivity.this,"该店铺仅供查看数据！！");
                    return;
                }
                ActivityJump.toActivity(this, CreatOnceCardActivity.class);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.rl_seting_SignOutShop:
                // The tag "退出店铺" routes the confirm button to singOutShop.
                new RemindDialog(SetingActivity.this, "退出店铺")
                        .setTitle("温馨提示")
                        .setMid("退出店铺后需将重新登录，且您将失去该店铺店员的所有权限。" + "是否退出当前店铺？")
                        .setCancelColor(R.color.white_background)
                        .setEntryColor(R.color.white_background)
                        .setTv_entry_dialog_text("退出店铺")
                        .setTv_cancel_dialog_text("取消")
                        .setCallBack(SetingActivity.this)
                        .showDialog();
                break;
            case R.id.rl_seting_aboutus:
                ActivityJump.toActivity(this, ContactUsActivity.class);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.rl_seting_cleancache:
                // Clears the cache and then posts message 0, so handler recalculates the size
                // label and shows the toast.
                DataCleanManager.clearAllCache(this);
                Message msg = new Message();
                msg.what = 0;
                handler.sendMessage(msg);
                break;
            case R.id.rl_seting_version:
                // The update dialog appears only when a newer version exists and its description
                // is non-empty; with an empty description the tap does nothing.
                String version = getVersionText();
                if (isNewVersion) {//新版本
                    if (!version.equals("")) {
                        // The tag "软件更新" routes the confirm button to upDateVersion.
                        new RemindDialog(SetingActivity.this, "软件更新")
                                .setTitle("温馨提示")
                                .setMid2(version+"")
                                .setCancelColor(R.color.white_background)
                                .setEntryColor(R.color.white_background)
                                .setTv_entry_dialog_text("立即更新")
                                .setTv_cancel_dialog_text("取消")
                                .setCallBack(SetingActivity.this)
                                .showDialog();
                    }
                } else {
                    ToasUtils.toastShort(SetingActivity.this,"已经是最新的版本");
                }
                break;
            case R.id.rl_seting_previewphoto:
                Intent intent = new Intent(SetingActivity.this, WelcomeActivity.class);
                // The extra is passed as the string "true", not as a boolean.
                intent.putExtra("isComeFromSetting", "true");
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.rl_power:
                ActivityJump.JumpWithActivityName(this, OpenVipActivity.class, "SetingActivity");
                // Records the power-row tap in openVipSp2 so that initView hides iv_power_new from
                // then on.
                SharedPreferences openVipSp2 = getSharedPreferences("openVipSp2", 0);
                SharedPreferences.Editor editor2 = openVipSp2.edit();
                editor2.putString("clickOpenVip2", "true");//存入数据
                editor2.commit();
                break;
            case R.id.rl_seting_signout:
                // The tag "温馨提示", which is also the title, routes the confirm button to singOut.
                new RemindDialog(SetingActivity.this, "温馨提示")
                        .setTitle("温馨提示")
                        .setMid("是否退出登录")
                        .setCancelColor(R.color.white_background)
                        .setEntryColor(R.color.white_background)
                        .setTv_entry_dialog_text("退出登录")
                        .setTv_cancel_dialog_text("取消")
                        .setCallBack(SetingActivity.this)
                        .showDialog();
                break;
        }
    }

    /**
     * Turns the stored description into lines by splitting on "&": "a&b&c" becomes "a\nb\nc". When
     * there is no description it returns an empty string.
     */
    private String getVersionText() {
        StringBuffer sb = new StringBuffer();
        if (CustomApp.versionText!=null){
            String[] desc = CustomApp.versionText.split("&");

            for (int i=0;i<desc.length;i++){
                if (i==desc.length-1){
                    sb.append(desc[i]);
                }else {
                    sb.append(desc[i]).append("\n");
                }
            }
        }
        return  sb.toString();
    }

    /**
     * 监听对话框里面的button点击事件
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_update_cancel:
                    cancelUpdate = true;
                    upDataPopup.dismiss();
                    break;

                default:

                    break;
            }

        }

    };

    /**
     * Created during construction on the main thread, so messages from the download thread are
     * handled there and can safely update the popup.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD:

                    upDataPopup.setProgress(progress);
                    break;
                case DOWNLOAD_FINISH:

                    upDataPopup.dismiss();
                    ToasUtils.toastShort(SetingActivity.this,"下载完毕");
                    // Installing happens only after the download thread has seen end of stream and
                    // written its last chunk.
                    installApk();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Streams the APK from mHashMap's URL to mSavePath/name in 1 KB chunks, posting progress after
     * each read. Each update starts a new instance.
     */
    private class downloadApkThread extends Thread {
        @Override
        public void run() {
            try {

                // Without mounted external storage the thread ends without downloading, and the
                // popup stays open.
                if (Environment.getExternalStorageState().equals(

                        Environment.MEDIA_MOUNTED)) {
                    String sdpath = Environment.getExternalStorageDirectory()
                            + "/";
                    // Only the final "download" folder is created if missing; the storage root is
                    // assumed to exist.
                    mSavePath = sdpath + "download";
                    URL url = new URL(mHashMap.get("url"));

                    HttpURLConnection conn = (HttpURLConnection) url
                            .openConnection();
                    conn.connect();
                    // The percentage below is measured against this length; for example, 512000
                    // bytes read out of 1024000 gives 50.
                    int length = conn.getContentLength();
                    InputStream is = conn.getInputStream();

                    File file = new File(mSavePath);
                    if (!file.exists()) {
                        file.mkdir();
                    }

                    File apkFile = new File(mSavePath, mHashMap.get("name"));

                    FileOutputStream fos = new FileOutputStream(apkFile);
                    int count = 0;

                    byte[] buf = new byte[1024];

                    while (true) {
                        int numread = is.read(buf);
                        count += numread;
                        // The float cast avoids integer division, which would keep the result at 0
                        // until the download is complete.
                        progress = (int) (((float) count / length) * 100);
                        Log.i("TAG",""+progress);
                        mHandler.sendEmptyMessage(DOWNLOAD);
                        // read returns -1 at end of stream; the loop then sends DOWNLOAD_FINISH
                        // and stops without writing.
                        if (numread <= 0) {
                            mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
                            break;
                        }
                        fos.write(buf, 0, numread);
                        // A cancel stops the loop without sending DOWNLOAD_FINISH, so no install
                        // is attempted and the partly written file is left in place.
                        if (cancelUpdate)
                            break;
                    }
                    fos.close();
                    is.close();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds the path that downloadApkThread wrote to and opens the installer only if that file
     * exists and passes the signature check.
     */
    private void installApk() {
        File apkfile = new File(mSavePath, mHashMap.get("name"));
        if (apkfile.exists() && isSignedAsThisApp(apkfile)) {
            installApkFile(this, apkfile.toString());
        }
    }

    /**
     * Compares the downloaded archive with the installed app: same package name and equal
     * signature arrays. Any missing data or lookup failure returns false.
     */
    private boolean isSignedAsThisApp(File apkFile) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // An archive that cannot be parsed, or that carries no signatures, is rejected before
            // the comparison.
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null) {
                return false;
            }
            return getPackageName().equals(archive.packageName)
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Opens the system package installer for an APK path, using whichever URI form the platform
     * version accepts.
     */
    public static void installApkFile(Context context, String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // From API 24 a plain file URI cannot be shared with another app, so a FileProvider
        // content URI with a read grant is used instead; the authority must match the app's
        // declared provider.
        if(Build.VERSION.SDK_INT>=24) //判读版本是否在7.0以上
        {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(context, "com.calritia.pudding.fileprovider", new File(filePath));
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        }
        else
        {
            intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
            // setFlags replaces the flags, so this branch sets only NEW_TASK and the other branch
            // only the read grant.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }


    /**
     * Asks the server to remove the user from the current shop and signs out locally only when
     * that succeeds.
     */
    private void singOutShop() {
        UserHttp.userLeaveShop(CustomApp.shopId, new ReListener(this) {
            @Override
            public void result(int code, Object result) {
                if (code == 0) {
                    singOut();
                }
                super.result(code, result);
            }
        });
    }

    /**
     * Clears the login state, opens the login screen with CLEAR_TOP, and finishes this screen.
     */
    private void singOut() {
        CustomApp.outLogin();
        startActivity(new Intent(SetingActivity.this, LoginAcitivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }

    /**
     * The hardware back key opens the home screen instead of plain back navigation, and the event
     * is consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityJump.toActivity(this, HomeActivity.class);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void cancelCallBack(String tag) {

    }

    /**
     * Matches the tag given when each RemindDialog was created, not the dialog's title.
     */
    @Override
    public void entryCallBack(String tag) {
        switch (tag) {
            case "温馨提示"://单纯的确定按钮
                singOut();
                break;
            case "软件更新"://单纯的确定按钮
                upDateVersion();
                break;

            case "退出店铺"://单纯的确定按钮
                singOutShop();
                break;
        }
    }

    /**
     * Shows the progress popup anchored to the verified icon, then starts a new download thread.
     */
    private void upDateVersion() {
        upDataPopup = new UpDataPopup(this, itemsOnClick);
        upDataPopup.setTitle("正在更新");
        //显示窗口

        upDataPopup.showPopupWindow(iv_seting_ved, this);
        // A download cancelled earlier must not stop this one.
        cancelUpdate = false;
        new downloadApkThread().start();
    }

    @Override
    public void cancelCallBack(String tag, String input) {

    }

    /**
     * Receives the text typed in the rename dialog, tagged "店名".
     */
    @Override
    public void entryCallBack(String tag, String input) {
        switch (tag) {
            case "店名"://单纯的确定按钮
                updateShopName(input);
                break;
        }
    }

    /**
     * Changes the local shop name and the label only after the server accepts the new name.
     */
    private void updateShopName(String name) {
        ShopHttp.updateShopName(CustomApp.shopId, name, new ReListener(this) {
            @Override
            public void result(int code, Object result) {
                if (code == 0) {
                    CustomApp.shopName = name;
                    tv_seting_shopName.setText(name);
                }
                super.result(code, result);
            }
        });
    }


    /**
     * Starts page tracking under the same name that onPause ends, so each visit to this screen is
     * recorded as one page view.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("设置界面");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("设置界面");
        MobclickAgent.onPause(this);
    }
}
