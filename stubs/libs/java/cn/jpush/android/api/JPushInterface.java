// Stand-in for the JPush push SDK (cn.jpush.android.api.JPushInterface): there is no push
// service, so nothing is registered, nothing is sent and no callback ever arrives. The action and
// extra names are this app's own.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "com.calritia.pudding.push.REGISTRATION_ID";
    public static final String ACTION_MESSAGE_RECEIVED = "com.calritia.pudding.push.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "com.calritia.pudding.push.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "com.calritia.pudding.push.NOTIFICATION_OPENED";
    public static final String EXTRA_NOTIFICATION_TITLE = "com.calritia.pudding.push.EXTRA_NOTIFICATION_TITLE";
    public static final String EXTRA_ALERT = "com.calritia.pudding.push.EXTRA_ALERT";
    public static final String EXTRA_EXTRA = "com.calritia.pudding.push.EXTRA_EXTRA";

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
    }
}
