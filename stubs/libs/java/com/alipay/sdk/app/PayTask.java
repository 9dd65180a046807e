// Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask). Alipay never pays here: payV2 sends
// nothing anywhere and answers unpaid, with resultStatus "6001" and a memo. The one exception is the
// public static field paid, false by default, which only tests may set; while it is true payV2
// answers resultStatus "9000".
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    /** Test-only switch: true makes payV2 answer "9000". The app never sets it. */
    public static boolean paid = false;

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        if (paid) {
            result.put("resultStatus", "9000");
            result.put("memo", "");
            result.put("result", orderInfo);
        } else {
            result.put("resultStatus", "6001");
            result.put("memo", "支付未完成");
            result.put("result", "");
        }
        return result;
    }
}
