// Stand-in for the NetEase Qiyu customer-service SDK (com.qiyukf.unicorn.api.Unicorn): there is no
// chat service, so isServiceAvailable() answers false, no chat screen opens and nothing is sent
// anywhere.
package com.qiyukf.unicorn.api;

import android.content.Context;

public class Unicorn {

    public static boolean init(Context context, String appKey, YSFOptions options, UnicornImageLoader imageLoader) {
        return true;
    }

    public static boolean isServiceAvailable() {
        return false;
    }

    public static void openServiceActivity(Context context, String title, ConsultSource source) {
    }
}
