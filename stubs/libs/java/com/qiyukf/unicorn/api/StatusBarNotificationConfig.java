// Stand-in for the NetEase Qiyu customer-service SDK
// (com.qiyukf.unicorn.api.StatusBarNotificationConfig).
package com.qiyukf.unicorn.api;

public class StatusBarNotificationConfig {
}
