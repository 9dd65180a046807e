/*
 * Hosts a WebView for the page named by the "url" extra, with JavaScript and DOM storage on, a
 * loading spinner shown before the first load and hidden when a page finishes, and a title bar
 * filled either by the "title" extra or by each page's own title. Navigation stays inside the
 * WebView, so the back control and the hardware back key both walk the WebView history before
 * closing the activity. Page visits and sessions are reported to MobclickAgent in onResume and
 * onPause.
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
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calritia.pudding.R;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;
import com.wang.avi.AVLoadingIndicatorView;

/**
 * 网页（轮播图、服务条款）
 * Shows the page in the "url" extra. The title comes from the "title" extra, or from the page
 * itself when no title was passed.
 */
public class BannerActivity extends Activity implements View.OnClickListener {

    private LinearLayout ll_banner_back;
    private TextView tv_banner_title;
    private WebView webView_banner;
    private AVLoadingIndicatorView av_banner;
    /**
     * Kept as a field so the WebChromeClient can tell later whether a title was passed; null means
     * the page titles are shown instead.
     */
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banner);
        // From KitKat on, the status bar is made translucent and SystemBarTintManager paints a
        // view in the title_bar colour behind it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.title_bar);//通知栏所需颜色
        }
        String url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        initView();
        if (title != null) {
            tv_banner_title.setText(title);
        }
        // With no url nothing loads and the spinner is never shown.
        if (url != null) {
            av_banner.smoothToShow();
            webView_banner.loadUrl(url);
        }
    }

    private void initView() {
        ll_banner_back = (LinearLayout) findViewById(R.id.ll_banner_back);
        tv_banner_title = (TextView) findViewById(R.id.tv_banner_title);
        webView_banner = (WebView) findViewById(R.id.webView_banner);
        av_banner = (AVLoadingIndicatorView) findViewById(R.id.av_banner);
        ll_banner_back.setOnClickListener(this);
        WebSettings settings = webView_banner.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Links open inside this page rather than in a browser.
        webView_banner.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the url in this same view and returning true keeps each step in the
                // WebView history, which back() then walks.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs for every finished page, not only the first, so the spinner shown in
                // onCreate goes away once the first page is done.
                av_banner.smoothToHide();
            }
        });
        webView_banner.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                super.onReceivedTitle(view, pageTitle);
                // A passed title always wins; otherwise each new page's title replaces the
                // previous one.
                if (title == null) {
                    tv_banner_title.setText(pageTitle);
                }
            }
        });
    }

    /**
     * Back steps through the page history first and closes at the first page.
     */
    private void back() {
        if (webView_banner.canGoBack()) {
            webView_banner.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_banner_back:
                back();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            // Returning true consumes the key so the default handling, which would close the
            // activity, does not run after back().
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
        // The same page name goes to onPageStart here and to onPageEnd in onPause so the two calls
        // pair up.
        MobclickAgent.onPageStart("网页");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("网页");
        MobclickAgent.onPause(this);
    }
}
