/*
 * Shows the splash screen, checks the server for a newer app version and then either moves on or
 * offers to download and install the update. getAndroidNewestVersion compares the server's version
 * string with CustomApp.AppVersion. A match or a failed request posts GOTOHOME after 2000 ms; any
 * other result opens a RemindDialog tagged "更新", whose buttons come back through cancelCallBack
 * and entryCallBack. Confirming starts downloadApkThread, which writes the file under external
 * storage and reports to mHandler through the shared progress field. installApk then opens the
 * system installer only if the file's package name and signatures match this app. gotoHome picks
 * WelcomeActivity, HomeActivity or LoginAcitivity.
 */
package com.calritia.pudding.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.customview.CircleProgress;
import com.calritia.pudding.customview.RemindDialog;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.http.UserHttp;
import com.calritia.pudding.utils.ActivityJump;
import com.calritia.pudding.utils.JsUtils;
import com.calritia.pudding.utils.ToasUtils;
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

import org.json.JSONObject;

public class SplashActivity extends Activity implements RemindDialog.RemindDialogCallBack {
    /**
     * 延迟时间
     */
    private final int SPLASH_DISPLAY_LENGHT = 2000;
    /**
     * Message codes for mHandler: DOWNLOAD redraws the progress ring, DOWNLOAD_FINISH hides it and
     * installs, GOTOHOME routes onward.
     */
    private static final int DOWNLOAD = 1;
    /* 下载结束 */
    private static final int DOWNLOAD_FINISH = 2;
    private static final int GOTOHOME = 3;
    /* 保存下载地址和文件名 */
    HashMap<String, String> mHashMap;
    /* 下载保存路径 */
    private String mSavePath;
    /* 记录进度条数量 */
    private int progress;
    /* 是否取消更新 */
    private boolean cancelUpdate = false;
    /**
     * Kept hidden except while a download is running; showDownloadDialog makes it visible.
     */
    private CircleProgress circle_progress;
    private RemindDialog remindDialog;
    /* 更新进度条 */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 正在下载
                case DOWNLOAD:
                    // 设置进度条位置
                    circle_progress.setProgress(progress);
                    break;
                case DOWNLOAD_FINISH:
                    circle_progress.setVisibility(View.GONE);
                    ToasUtils.toastShort(SplashActivity.this, "下载完毕");
                    // 安装文件
                    installApk();
                    break;
                case GOTOHOME:
                    gotoHome();
                    break;
                default:
                    break;
            }
        }

        ;
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        circle_progress = (CircleProgress) findViewById(R.id.circle_progress);

        // The update check waits and routes onward itself when there is no newer version.
        getAndroidNewestVersion();

    }

    /**
     * 获取最新版本apk
     */
    private void getAndroidNewestVersion() {
        // The callback treats code 0 as success with a JSONObject result. Any other code takes the
        // same delayed route to home as an up-to-date version.
        UserHttp.getAndroidNewestVersion(new ReListener(SplashActivity.this) {
            @Override
            public void result(int code, Object result) {
                if (code == 0) {
                    String version = JsUtils.getValueByName("version", (JSONObject) result);
                    String url = JsUtils.getValueByName("url", (JSONObject) result);
                    // A null version counts as not newest, so the update dialog opens. The
                    // comparison is exact string equality, so "1.2" and "1.2.0" differ and also
                    // prompt an update.
                    boolean isNewLast=version!=null && version.equals(CustomApp.AppVersion);
                    //判断是否是最新版本
                    if (isNewLast) {
                        //是最新版本
                        //延迟两秒进入下一界面
                        mHandler.sendEmptyMessageDelayed(GOTOHOME, SPLASH_DISPLAY_LENGHT);
                    } else {
                        // Must be filled before the user can confirm: the download thread reads
                        // "url" from it, and the thread and installApk both use "name" as the
                        // saved file's name.
                        mHashMap = new HashMap<>();
                        mHashMap.put("url", url);
                        mHashMap.put("name", "snailpet");
                        // The tag "更新" is what cancelCallBack and entryCallBack switch on to tell
                        // this dialog's buttons apart.
                        remindDialog = new RemindDialog(SplashActivity.this, "更新").setMid("已检测到新的版本，是否立即更新？")
                                .setTitle("软件更新")
                                .setCancelColor(R.color.white_background)
                                .setEntryColor(R.color.white_background)
                                .setTv_cancel_dialog_text("取消")
                                .setTv_entry_dialog_text("立即更新")
                                .setCallBack(SplashActivity.this).showDialog();
                    }
                } else {
                    //获取失败则进入下一界面
                    //延迟两秒进入下一界面
                    mHandler.sendEmptyMessageDelayed(GOTOHOME, SPLASH_DISPLAY_LENGHT);
                }
                super.result(code, result);
            }
        });
    }


    /**
     * Clears the first-start flag and persists it before leaving, so WelcomeActivity is shown only
     * on the first launch. Each branch finishes the splash so Back cannot return to it.
     */
    private void gotoHome() {
        //修改存储标识
        if (CustomApp.isFirstStart) {
            CustomApp.isFirstStart = false;
            CustomApp.sp.putObject("isFirstStart", CustomApp.isFirstStart, "b");
            startActivity(new Intent(this, WelcomeActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
        } else {
            // An empty token or the literal text "null" counts as logged out, just like a null
            // reference, and leads to LoginAcitivity.
            if (CustomApp.token != null && !CustomApp.token.equals("null") && !CustomApp.token.equals("")) {
                ActivityJump.toActivity(this, HomeActivity.class);
                finish();
            } else {
                ActivityJump.toActivity(this, LoginAcitivity.class);
                finish();
            }
        }
    }


    private void showDownloadDialog() {
        circle_progress.setVisibility(View.VISIBLE);
        downloadApk();
    }

    /**
     * 下载apk的线程
     */
    private void downloadApk() {
        // Network and file I/O run on a separate thread because Android rejects network access on
        // the main thread. The thread reports back only through mHandler.
        new downloadApkThread().start();
    }

    @Override
    public void cancelCallBack(String tag) {
        // "更新" means the user declined the update offer and continues to the normal route after
        // the splash delay.
        switch (tag) {
            case "更新":
                //延迟两秒进入下一界面
                mHandler.sendEmptyMessageDelayed(GOTOHOME, SPLASH_DISPLAY_LENGHT);
                break;
            case "取消更新":
                circle_progress.setVisibility(View.GONE);
                //延迟两秒进入下一界面
                try {
                    Thread.sleep(SPLASH_DISPLAY_LENGHT);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mHandler.sendEmptyMessage(GOTOHOME);
                break;
        }
    }

    @Override
    public void entryCallBack(String tag) {
        switch (tag) {
            case "更新":
                showDownloadDialog();
                break;
            case "取消更新":
                cancelUpdate = false;
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed so the splash cannot be left while the check or a download is in
        // progress.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);

        }
    }

    /**
     * 下载文件线程
     */
    private class downloadApkThread extends Thread {
        @Override
        public void run() {
            // If external storage is not mounted the thread ends without sending any message, so
            // neither DOWNLOAD_FINISH nor GOTOHOME is posted.
            try {
                // 判断SD卡是否存在，并且是否具有读写权限
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    // 获得存储卡的路径
                    String sdpath = Environment.getExternalStorageDirectory() + "/";
                    mSavePath = sdpath + "download";
                    URL url = new URL(mHashMap.get("url"));
                    // 创建连接
                    HttpURLConnection conn = (HttpURLConnection) url
                            .openConnection();
                    conn.connect();
                    // 获取文件大小
                    int length = conn.getContentLength();
                    // 创建输入流
                    InputStream is = conn.getInputStream();
                    FileOutputStream fos = null;
                    try {
                        File file = new File(mSavePath);
                        // 判断文件目录是否存在
                        if (!file.exists()) {
                            // mkdir creates only this last directory, relying on the storage root
                            // to exist.
                            file.mkdir();
                        }
                        File apkFile = new File(mSavePath,
                                mHashMap.get("name"));
                        fos = new FileOutputStream(apkFile);
                        int count = 0;
                        // 缓存
                        byte buf[] = new byte[1024];
                        // 写入到文件中
                        do {
                            int numread = is.read(buf);
                            count += numread;
                            // 计算进度条位置
                            if (length > 0) {
                                // The float division keeps the fraction. For example, 512000 of
                                // 1024000 bytes gives (0.5 * 100) = 50; with int division it would
                                // stay 0 until the end.
                                progress = (int) (((float) count / length) * 100);
                            }
                            // 更新进度
                            mHandler.sendEmptyMessage(DOWNLOAD);
                            // read returns -1 at end of stream. DOWNLOAD is sent before this
                            // check, so the last progress update reaches the handler ahead of
                            // DOWNLOAD_FINISH.
                            if (numread <= 0) {
                                // 下载完成
                                mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
                                break;
                            }
                            // 写入文件
                            fos.write(buf, 0, numread);
                        } while (!cancelUpdate);// 点击取消就停止下载.
                    } finally {
                        // The nested finally closes the input stream even if closing the file
                        // stream throws.
                        try {
                            if (fos != null) {
                                fos.close();
                            }
                        } finally {
                            is.close();
                        }
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(GOTOHOME);
            } catch (IOException e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(GOTOHOME);
            }
        }
    }

    ;

    /**
     * 安装apk
     */
    private void installApk() {
        File apkfile = new File(mSavePath, mHashMap.get("name"));
        // Stops quietly unless the downloaded file exists and passes the package and signature
        // check, so only an archive of this same app reaches the installer.
        if (!apkfile.exists() || !isSignedLikeThisApp(apkfile)) {
            return;
        }
        // 通过Intent安装APK文件
        Intent i = new Intent(Intent.ACTION_VIEW);
        // Points the system installer at the file path with the APK MIME type.
        i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
        startActivity(i);
    }

    /**
     * 校验apk的包名和签名是否与当前应用一致
     */
    private boolean isSignedLikeThisApp(File apkFile) {
        PackageManager pm = getPackageManager();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        // getPackageArchiveInfo returns null for a file it cannot parse as a package. That case,
        // or a different package name, rejects the file.
        if (archiveInfo == null || !getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo installedInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Needs at least one signature, and Arrays.equals compares the arrays element by
            // element in order, so the signer set must match the installed app's exactly.
            return archiveInfo.signatures != null && archiveInfo.signatures.length > 0
                    && Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts page and session-time tracking for the splash screen; onPause ends both with the
        // same page name.
        MobclickAgent.onPageStart("启动图界面"); //统计页面
        MobclickAgent.onResume(this);           //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("启动图界面");
        MobclickAgent.onPause(this);
    }


}
