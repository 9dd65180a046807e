/*
 * Opens the WeChat Pay layout, registers the app with the WeChat SDK and offers the launching
 * intent to the SDK, with a new WXPayEntryActivity as the event handler. When the SDK does not
 * handle the intent, it builds a PayReq from fixed field values and sends it to WeChat.
 */
package com.calritia.pudding.wxapi;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.calritia.pudding.R;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxpay);
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
        boolean handled = api.handleIntent(getIntent(), new WXPayEntryActivity());
        // A payment request goes out only when the intent was not a WeChat callback.
        if(!handled){
            PayReq request = new PayReq();
            request.appId = "YOUR_WECHAT_APP_ID";
            request.partnerId = "YOUR_WECHAT_PARTNER_ID";
            request.prepayId= "YOUR_WECHAT_PREPAY_ID";
            request.packageValue = "Sign=WXPay";
            request.nonceStr= "0ebcc77dc72360d0eb8e9504c78d38bd";
            request.timeStamp= "1494564722";
            request.sign= "YOUR_WECHAT_PAY_SIGN";
            request.extData = "";
            api.sendReq(request);
        }
    }
}
