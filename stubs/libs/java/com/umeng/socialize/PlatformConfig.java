// Stand-in for the Umeng share SDK (com.umeng.socialize.PlatformConfig): keeps nothing.
package com.umeng.socialize;

public class PlatformConfig {

    public static void setWeixin(String appId, String appSecret) {
    }
}
