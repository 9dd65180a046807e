// Stand-in for the NetEase Qiyu customer-service SDK (com.qiyukf.unicorn.api.SavePowerConfig).
package com.qiyukf.unicorn.api;

public class SavePowerConfig {
}
