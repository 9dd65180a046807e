/*
 * Shows the payment result screen, hands the launching intent and any later one to the WeChat SDK,
 * and reacts to the response it delivers. onCreate must create api before onNewIntent can use it.
 * onResp acts only on the pay response type: success shows a toast, while failure or any other
 * code shows a toast, hides the success panel and closes the screen. The displayed payment time is
 * the local time when the screen was created.
 */
package com.calritia.pudding.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calritia.pudding.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WXPayEntryActivity extends AppCompatActivity implements IWXAPIEventHandler{
	
	private static final String TAG = "WXPayEntryActivity";
    private IWXAPI api;
    private LinearLayout ll_success;
    private TextView pay_wx_time;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	Log.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wxpaysuccess);

		ll_success = (LinearLayout) findViewById(R.id.ll_success);

        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // handleIntent can call back into onResp, which uses ll_success, so that view is looked up
        // first.
        api.handleIntent(getIntent(), this);


		pay_wx_time = (TextView) findViewById(R.id.pay_wx_time);
		// The time shown is taken from the device clock here, not from the payment response.
		Date date =new Date();
		SimpleDateFormat dateformat =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String payWXTime = dateformat.format(date);
		pay_wx_time.setText(payWXTime);
    }

	@Override
	protected void onNewIntent(Intent intent) {
    	Log.d(TAG, "onNewIntent()");
		super.onNewIntent(intent);

		// Replacing the stored intent makes later getIntent calls return the newest callback.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

    @Override
	public void onReq(BaseReq req) {
    	Log.d(TAG, "onReq()");
	}

	@Override
	public void onResp(BaseResp resp) {
    	Log.d(TAG, "onResp()" + resp.toString());
    	// 5: 微信支付的回调类型
    	if (resp.getType() == 5) {

    		// errCode 0 counts as success and -1 as failure; any other value falls into the cancel
    		// branch.
    		if(resp.errCode == 0){
    			Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
			} else if(resp.errCode == -1){
				Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
				ll_success.setVisibility(View.GONE);
				finish();
			} else{
				Toast.makeText(this, "用户取消支付", Toast.LENGTH_SHORT).show();
				ll_success.setVisibility(View.GONE);
				finish();
			}

		}
	}
}
