// Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask). Alipay never pays here: payV2 sends
// nothing anywhere and always answers unpaid, with resultStatus "6001" and a memo.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "支付未完成");
        result.put("result", "");
        return result;
    }
}
