/*
 * Asks for a shop name, creates the shop, then loads the account's default shop and opens the home
 * screen. The button handler rejects an empty name; otherwise it shows the loading indicator and
 * calls createShop. createShop chains two requests: only after createShop returns code 0 does it
 * fetch the default shop with CustomApp.token, store it through CustomApp.setDefaultShop and go to
 * HomeActivity, finishing this screen. The indicator is hidden on each outcome of both requests.
 */
package com.calritia.pudding.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.http.ShopHttp;
import com.calritia.pudding.utils.ActivityJump;
import com.calritia.pudding.utils.ToasUtils;
import com.umeng.analytics.MobclickAgent;
import com.wang.avi.AVLoadingIndicatorView;

import org.json.JSONObject;

/**
 * @describe 添加店铺
 */
public class AddShopActivity extends Activity {

    private TextView tv_addShop_begin;
    private EditText ed_addShop_shopName;
    private String shopName;
    private AVLoadingIndicatorView av_addShop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Title removal must be requested before setContentView, because Android throws if a
        // window feature is requested after content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_add_shop2);
        initView();
        initEvent();
    }

    private void createShop() {

        ShopHttp.createShop(shopName, new ReListener(this){
            @Override
            public void result(int code, Object result) {
                if(code == 0){
                    // The second request runs only after a successful create. Its result is cast
                    // to JSONObject, so a success must carry a JSON object.
                    ShopHttp.getDefaultShop(CustomApp.token, new ReListener(context){
                        @Override
                        public void result(int code, Object result) {
                            if(code == 0){
                                CustomApp.setDefaultShop((JSONObject)result);
                                ActivityJump.toActivity(AddShopActivity.this, HomeActivity.class);
                                AddShopActivity.this.finish();
                            }
                            // Hidden whether or not the default shop loaded, so a failure here
                            // leaves the user on this screen with the indicator gone.
                            av_addShop.smoothToHide();
                            super.result(code, result);
                        }
                    });
                }else{
                    // On a failed create the indicator is hidden here, because the success path
                    // hides it in the nested callback instead.
                    av_addShop.smoothToHide();
                }
                // Base handling runs for every code of the create request; on success this happens
                // after the nested request has been started.
                super.result(code, result);
            }
        });

    }

    private void initEvent() {
        tv_addShop_begin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                shopName = ed_addShop_shopName.getText().toString();
                // An empty name shows a prompt and sends nothing, while a name made only of spaces
                // passes.
                if(shopName == null || shopName.equals("")){
                    ToasUtils.toastShort(AddShopActivity.this, "请输入店铺名字");
                }else{
                    av_addShop.smoothToShow();
                    createShop();
                }
            }
        });
    }

    private void initView() {
        ed_addShop_shopName = (EditText) findViewById(R.id.ed_addShop_shopName);
        tv_addShop_begin = (TextView) findViewById(R.id.tv_addShop_begin);
        av_addShop = (AVLoadingIndicatorView) findViewById(R.id.av_addShop);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("添加店铺");
        MobclickAgent.onResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("添加店铺");
        MobclickAgent.onPause(this);

    }

}
