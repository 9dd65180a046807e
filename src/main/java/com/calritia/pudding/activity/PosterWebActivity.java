/*
 * Hosts a template's editing page in a WebView and lets the user preview it. The "url" and
 * "view_url" extras come from the launching intent. url is loaded with JavaScript enabled, the
 * page title is mirrored into the header, and once loading reaches 100 the shop name is passed to
 * the page's getTitle function. The preview button calls the page's getData function and forwards
 * its result, together with view_url, to ScreenshotsActivity. Back, by key or by button, steps
 * through WebView history before closing.
 */
package com.calritia.pudding.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.socialize.utils.Log;

import org.json.JSONObject;

public class PosterWebActivity extends Activity implements View.OnClickListener {
    /**
     * webView
     */
    private WebView webView_poster;
    /**
     * 返回按钮
     */
    private ImageView iv_posterWeb_back;
    /**
     * Header text, kept in sync with the page's document title by onReceivedTitle.
     */
    private TextView tv_posterWeb_title;
    /**
     * Editing page loaded into the WebView, read from the "url" extra.
     */
    private String url;
    /**
     * Preview page address, read from the "view_url" extra and passed on unchanged to
     * ScreenshotsActivity.
     */
    private String view_url;
    /**
     * Preview button; a tap runs the page's getData() and opens the screenshot screen with the
     * result.
     */
    private TextView tv_poster_show;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Status bar translucency and tinting only apply from API 19 (KitKat) on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.backgurangde);
        }
        setContentView(R.layout.activity_poster_web);
        initView();
        initEvent();
    }

    private void initEvent() {
        iv_posterWeb_back.setOnClickListener(this);
        tv_poster_show.setOnClickListener(this);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void initView() {
        iv_posterWeb_back = (ImageView) findViewById(R.id.iv_posterWeb_back);
        tv_posterWeb_title = (TextView) findViewById(R.id.tv_posterWeb_title);
        tv_poster_show = (TextView) findViewById(R.id.tv_poster_show);
        webView_poster = (WebView) findViewById(R.id.webView_poster);
        // Expects the extras that PosterActivity sets under "url" and "view_url".
        Bundle bundle = getIntent().getExtras();
        url = bundle.getString("url");
        view_url = bundle.getString("view_url");
        webView_poster.loadUrl(url);
        // JavaScript must be on for the getTitle and getData calls this activity makes into the
        // page.
        webView_poster.getSettings().setJavaScriptEnabled(true);
        webView_poster.getSettings().setBuiltInZoomControls(true);
        webView_poster.getSettings().setSupportZoom(true);
        // Wide viewport together with overview mode lays the page out at its own viewport width
        // and zooms it out to fit the screen.
        webView_poster.getSettings().setUseWideViewPort(true);
        webView_poster.getSettings().setLoadWithOverviewMode(true);
        // Cached resources are used even when expired, and the network is used only when nothing
        // is cached.
        webView_poster.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView_poster.setWebViewClient(new WebViewClient() {
            // 点击页面的反映
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link opens in this WebView instead of an external browser; returning true
                // tells the WebView the load was handled here.
                view.loadUrl(url);//重新加载浏览的页面
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onPageFinished(WebView view, String url) {//结束加载网页时
                super.onPageFinished(view, url);
            }
        });
        webView_poster.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                tv_posterWeb_title.setText(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Runs on each progress callback that reports 100. JSONObject.quote turns the shop
                // name into a quoted, escaped JavaScript string literal, so Tom's "Cafe" becomes
                // "Tom's \"Cafe\"", and String.valueOf turns a null name into "null".
                if (newProgress == 100) {
                    webView_poster.loadUrl("javascript:getTitle(" + JSONObject.quote(String.valueOf(CustomApp.shopName)) + ")");
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                if (message != null) {
                    Log.i("TAG", "message" + message);
                } else {
                    Log.i("TAG", "message" + message);
                }
                // Confirming right away and returning true means page alerts are only logged and
                // never shown as dialogs.
                result.confirm();
                return true;
            }
        });
    }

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
     * API 19 is needed for evaluateJavascript below.
     */
    @TargetApi(19)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_posterWeb_back:
                if (webView_poster.canGoBack()) {
                    webView_poster.goBack();
                } else {
                    finish();
                }
                break;
            case R.id.tv_poster_show:
                // The callback receives getData()'s return value JSON-encoded, so a returned
                // string arrives wrapped in quotes. It is passed on as the "value" extra.
                webView_poster.evaluateJavascript("javascript:getData()", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {//onReceiveValue(String data)调用js函数中，返回值就是data
                        Intent intent = new Intent(PosterWebActivity.this, ScreenshotsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("url", view_url);
                        bundle.putString("value", value);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through WebView history first and consumes the key; with no history left it
        // finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //goBack()表示返回webView的上一页面
            if (webView_poster.canGoBack()) {
                webView_poster.goBack();
                return true;
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
