// Stand-in for the Youzan store SDK's page view (com.youzan.sdk.web.plugin.YouzanBrowser): a plain
// WebView that shows the store page it is given.
package com.youzan.sdk.web.plugin;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class YouzanBrowser extends WebView {

    public YouzanBrowser(Context context) {
        super(context);
        init();
    }

    public YouzanBrowser(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Links open inside this view, so the back key can walk its history.
        setWebViewClient(new WebViewClient());
        getSettings().setJavaScriptEnabled(true);
    }

    /** The plain WebView has no top bar of its own. */
    public void hideTopbar(boolean hide) {
    }
}
