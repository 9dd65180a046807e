// Stand-in for the Youzan store SDK (com.youzan.sdk.YouzanSDK): no store account exists, so no user
// is registered or signed out anywhere, nothing is sent, and the register callback never arrives.
package com.youzan.sdk;

import android.content.Context;

import com.youzan.sdk.http.engine.OnRegister;

public class YouzanSDK {

    public static void init(Context context, String clientId) {
    }

    public static void asyncRegisterUser(YouzanUser user, OnRegister callback) {
    }

    public static void userLogout(Context context) {
    }
}
