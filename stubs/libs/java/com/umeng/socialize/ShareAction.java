// Stand-in for the Umeng share SDK (com.umeng.socialize.ShareAction): open() shares nothing and
// sends nothing anywhere, and the listener is never called.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareAction {

    public ShareAction(Activity activity) {
    }

    public ShareAction withTitle(String title) {
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        return this;
    }

    public ShareAction withTargetUrl(String url) {
        return this;
    }

    public void open() {
    }
}
