// Stand-in for the NetEase Qiyu customer-service SDK (com.qiyukf.unicorn.api.YSFOptions).
package com.qiyukf.unicorn.api;

public class YSFOptions {
    public StatusBarNotificationConfig statusBarNotificationConfig;
    public SavePowerConfig savePowerConfig;
}
