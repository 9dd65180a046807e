/*
 * Opens one of four fixed product pages in a WebView, chosen by the "VipLevel" intent extra. The
 * back key steps back through the page history before it closes the screen.
 */
package com.calritia.pudding.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;

import com.calritia.pudding.R;
import com.calritia.pudding.base.BaseActivity;

public class BuyVipActivity extends BaseActivity {

    @BindView(R.id.wv_web)
    WebView wvWeb;

    /**
     * Indexed by the parsed VipLevel value, so the valid levels are "0" to "3".
     */
    private String[] urlArray = {"https://item.taobao.com/item.htm?spm=686.1000925.0.0.MFBpCb&id=547094298885",
            "https://item.taobao.com/item.htm?spm=686.1000925.0.0.MFBpCb&id=547040472306",
            "https://item.taobao.com/item.htm?spm=686.1000925.0.0.MFBpCb&id=547118419227",
            "https://item.taobao.com/item.htm?spm=686.1000925.0.0.MFBpCb&id=547040632835"
    };

    @Override
    protected int getContentId() {
        return R.layout.activity_buy_vip;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // The extra is a string parsed into an index: "2" loads urlArray[2]. A missing or
        // non-numeric value makes parseInt throw, and a number outside 0 to 3 throws on the array
        // read.
        String selectIndex = getIntent().getStringExtra("VipLevel");
        // Setting a WebViewClient keeps followed links inside this WebView; the overrides only log
        // page start and finish.
        wvWeb.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.e(TAG, "onPageStarted");

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.e(TAG, "onPageFinished");
            }
        });
        WebSettings settings = wvWeb.getSettings();
        // JavaScript and zoom are turned on for the loaded pages.
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        wvWeb.setWebChromeClient(new WebChromeClient());
        wvWeb.loadUrl(urlArray[Integer.parseInt(selectIndex)]);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the previous web page while one exists and consumes the key. Otherwise
        // finish is called and the event still goes on to the default handling, as every other key
        // does.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (wvWeb.canGoBack()) {
                wvWeb.goBack();
                return true;
            }else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
