/*
 * Shows a poster's view page in a WebView, fills it with edited content and saves it as an image.
 * onCreate reads the "url" and "value" extras and loads the page. When loading finishes, the
 * WebViewClient passes value to the page's setData. Saving first checks the storage permission on
 * API 23 to 29. It then draws the WebView at its current size into a bitmap and writes it as a PNG
 * under Constant.IMAGE_DIR. A granted permission reruns the save; a denied one shows a message.
 */
package com.calritia.pudding.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calritia.pudding.R;
import com.calritia.pudding.utils.Constant;
import com.calritia.pudding.utils.ToasUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 海报预览
 * Opened from PosterWebActivity with the poster's view page ("url") and the edited content
 * ("value", the JSON text the edit page's getData() returned). The content is handed to the view
 * page's setData(); the save control draws the page into a PNG under Constant.IMAGE_DIR.
 */
public class ScreenshotsActivity extends Activity implements View.OnClickListener {

    /**
     * Request code that onRequestPermissionsResult matches before retrying the save.
     */
    private static final int REQUEST_STORAGE = 1;
    private LinearLayout ll_screenshots_back;
    private TextView tv_screenshots_save;
    private WebView webView_screenshots;
    private AVLoadingIndicatorView av_screenshots;
    /**
     * JSON text for setData. When it is null, the page is shown without being filled.
     */
    private String value;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screenshots);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.title_bar);//通知栏所需颜色
        }
        String url = getIntent().getStringExtra("url");
        value = getIntent().getStringExtra("value");
        initView();
        // Without a url nothing is loaded and the loader never appears.
        if (url != null) {
            av_screenshots.smoothToShow();
            webView_screenshots.loadUrl(url);
        }
    }

    private void initView() {
        ll_screenshots_back = (LinearLayout) findViewById(R.id.ll_screenshots_back);
        tv_screenshots_save = (TextView) findViewById(R.id.tv_screenshots_save);
        webView_screenshots = (WebView) findViewById(R.id.webView_screenshots);
        av_screenshots = (AVLoadingIndicatorView) findViewById(R.id.av_screenshots);
        ll_screenshots_back.setOnClickListener(this);
        tv_screenshots_save.setOnClickListener(this);
        WebSettings settings = webView_screenshots.getSettings();
        // JavaScript must be on for the javascript: call to setData to run.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView_screenshots.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                av_screenshots.smoothToHide();
                // value is already JSON text ("null" when getData returned nothing), so it goes
                // into the call as a JS literal.
                if (value != null) {
                    // The call runs only after the page has finished loading, so the page script
                    // that defines setData is in place.
                    view.loadUrl("javascript:setData(" + value + ")");
                }
            }
        });
    }

    // 保存海报图片
    private void saveImage() {
        // The runtime check applies only from API 23 up to, but not including, API 30. After a
        // request the method returns, and saving resumes in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.R
                && checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
            return;
        }
        // A width or height of 0 means the view has not been laid out yet. Bitmap.createBitmap
        // rejects zero sizes, so this check stops the save early.
        if (webView_screenshots.getWidth() == 0 || webView_screenshots.getHeight() == 0) {
            ToasUtils.toastShort(this, "海报还未加载完成");
            return;
        }
        // ARGB_8888 takes 4 bytes per pixel. A 1080×1920 view therefore needs 1080×1920×4 =
        // 8,294,400 bytes.
        Bitmap bitmap = Bitmap.createBitmap(webView_screenshots.getWidth(), webView_screenshots.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        webView_screenshots.draw(canvas);
        File dir = new File(Constant.IMAGE_DIR);
        if (!dir.exists()) {
            // mkdirs also creates any missing parent folders.
            dir.mkdirs();
        }
        // The millisecond prefix gives each save a new name, so earlier posters are not
        // overwritten.
        File file = new File(dir, System.currentTimeMillis() + "_" + Constant.SCREEN_SHOT);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            ToasUtils.toastLong(this, "海报已保存到 " + file.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
            ToasUtils.toastShort(this, "保存失败");
        } finally {
            // The stream is closed in finally whether the write succeeded or not. A failure to
            // close is only logged.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Frees the bitmap's pixel memory on every path once the file is written or has
            // failed.
            bitmap.recycle();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_STORAGE) {
            // An empty grantResults array, as when the request is interrupted, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveImage();
            } else {
                ToasUtils.toastShort(this, "没有存储权限，无法保存图片");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_screenshots_back:
                finish();
                break;
            case R.id.tv_screenshots_save:
                // The save runs on the UI thread, since it draws the view directly.
                saveImage();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key only finishes this screen, returning to the poster editor underneath.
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
        // The page name must match the one in onPageEnd so analytics can pair the visit.
        MobclickAgent.onPageStart("海报预览");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("海报预览");
        MobclickAgent.onPause(this);
    }
}
