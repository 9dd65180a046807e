// Stand-in for the Baidu Mobstat analytics SDK (com.baidu.mobstat.StatService): records nothing and
// sends nothing anywhere.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

    public static void start(Context context) {
    }

    public static void setDebugOn(boolean on) {
    }
}
