/*
 * Runs a camera barcode scanner and hands what it finds back to the activity that started it.
 * onStart asks for the camera permission through EasyPermissions. Once the permission is granted,
 * the @AfterPermissionGranted method runs again and starts the camera, the scan frame and
 * recognition. A decoded code is looked up on the server for the current shop, and the reply fills
 * the result intent before the activity finishes. onStop stops the camera and onDestroy releases
 * the view, so every onStart has to start scanning again.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.core.QRCodeView;

import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.http.GoodsHttp;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.utils.JsUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.Date;

import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 扫描商品条码
 * Started for a result by AddProductsActivity. A scan returns "code", plus "name" and
 * "specifications" when GoodsHttp.getByBarCode knows the code. The "no barcode" control returns
 * "time" instead, from which the caller builds its own code.
 */
public class ScanCodeActivity extends Activity implements View.OnClickListener, QRCodeView.Delegate {

    private static final int REQUEST_CODE_QRCODE_PERMISSIONS = 1;
    private QRCodeView mQRCodeView;
    private LinearLayout ll_scanCode_back;
    private TextView tv_scanCode_noCode;
    private AVLoadingIndicatorView av_scanCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_code);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.title_bar);//通知栏所需颜色
        }
        mQRCodeView = (QRCodeView) findViewById(R.id.zxingview_scanCode);
        mQRCodeView.setDelegate(this);
        ll_scanCode_back = (LinearLayout) findViewById(R.id.ll_scanCode_back);
        tv_scanCode_noCode = (TextView) findViewById(R.id.tv_scanCode_noCode);
        av_scanCode = (AVLoadingIndicatorView) findViewById(R.id.av_scanCode);
        ll_scanCode_back.setOnClickListener(this);
        tv_scanCode_noCode.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Called on each start, not only on creation, because onStop stops the camera and a return
        // to this screen must start it again.
        requestCodeQRCodePermissions();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards the result so EasyPermissions can call requestCodeQRCodePermissions again once
        // the user grants it. Without this, the camera would stay off until the next onStart.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @AfterPermissionGranted(REQUEST_CODE_QRCODE_PERMISSIONS)
    private void requestCodeQRCodePermissions() {
        String[] perms = {android.Manifest.permission.CAMERA};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            // When the permission is missing, the method only asks for it and starts nothing.
            // Scanning begins on the annotated rerun after the grant.
            EasyPermissions.requestPermissions(this, "扫描条码需要打开相机的权限", REQUEST_CODE_QRCODE_PERMISSIONS, perms);
        } else {
            mQRCodeView.startCamera();
            mQRCodeView.showScanRect();
            // startSpot begins recognition, and a decoded code arrives in onScanQRCodeSuccess.
            mQRCodeView.startSpot();
        }
    }

    @Override
    protected void onStop() {
        mQRCodeView.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mQRCodeView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onScanQRCodeSuccess(final String result) {
        // The loader covers the server lookup. The callback finishes the activity whatever code
        // comes back, so the scanned code is returned even when the lookup fails.
        av_scanCode.smoothToShow();
        // 查询云端商品库，有则带回名称和规格
        GoodsHttp.getByBarCode(CustomApp.shopId, result, new ReListener(this) {
            @Override
            public void result(int code, Object object) {
                av_scanCode.smoothToHide();
                Intent intent = new Intent();
                intent.putExtra("code", result);
                // Name and specifications are added only when code is 0 and a reply object exists.
                // Otherwise the caller gets "code" alone.
                if (code == 0 && object != null) {
                    String name = JsUtils.getValueByName("name", (JSONObject) object);
                    String specifications = JsUtils.getValueByName("specifications", (JSONObject) object);
                    // The text "null" is treated like a missing value, so it is never passed back
                    // as a name or a specification.
                    if (name != null && !name.equals("null")) {
                        intent.putExtra("name", name);
                    }
                    if (specifications != null && !specifications.equals("null")) {
                        intent.putExtra("specifications", specifications);
                    }
                }
                // The base listener handles the reply before the result is set and the activity
                // closes.
                super.result(code, object);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_scanCode_back:
                // Finishing without setResult returns RESULT_CANCELED, so the caller receives
                // neither a code nor a time.
                finish();
                break;
            case R.id.tv_scanCode_noCode:
                // 无条码：带回当前时间，调用方用它生成条码
                Intent intent = new Intent();
                // Only "time" is returned, with no "code". AddProductsActivity.getTime formats the
                // current moment.
                intent.putExtra("time", AddProductsActivity.getTime(new Date()));
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key ends the screen the same way as the back control, with no result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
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
    protected void onResume() {
        super.onResume();
        // The page name passed here must match the one in onPageEnd for the analytics page timing
        // to pair up.
        MobclickAgent.onPageStart("扫描条码");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("扫描条码");
        MobclickAgent.onPause(this);
    }
}
