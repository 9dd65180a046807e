/*
 * Shows the scratch-card activities the current shop has already published, as a plain list with
 * no item actions. onCreate tints the status bar, requests the activity list, then finds the views
 * and wires the back button. Each published entry in the response is parsed into a PublishMsg that
 * also carries its own list of prizes and a nested card description. The finished list is handed
 * to ScratchCenterAdapter in one step.
 */
package com.calritia.pudding.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.adapter.ScratchCenterAdapter;
import com.calritia.pudding.dataBean.PrizeMsg;
import com.calritia.pudding.dataBean.PublishMsg;
import com.calritia.pudding.dataBean.ScratchCardMsg;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.http.ScratchCardHttp;
import com.calritia.pudding.utils.JsUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScratchCardCenterActivity extends Activity implements View.OnClickListener {

    private ImageView iv_scratchCenter_back;//返回
    private ListView lv_scratchCenter;//刮刮卡列表
    private ArrayList<PublishMsg> publishMsgList;
    private ScratchCenterAdapter scratchCenterAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 透明状态栏
        if (Build.VERSION.SDK_INT >= 19) {// Android 4.4 及以上
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.backgurangde);
        }

        setContentView(R.layout.activity_scratch_center);

        publishMsgList = new ArrayList<>();//初始化集合
        // Started before initView although the callback writes to lv_scratchCenter, so the
        // response must arrive after initView has assigned it.
        getActivityList();//获取已发布的刮刮卡活动列表
        initView();
        initEvent();
    }

    //获取已发布的刮刮卡活动列表
    private void getActivityList() {
        ScratchCardHttp.getActivityList(CustomApp.shopId, new ReListener(ScratchCardCenterActivity.this) {
            @Override
            public void result(int code, Object result) {
                super.result(code, result);
                // Any code other than 0 adds nothing here beyond super.result, and the list is
                // left without an adapter.
                if (code == 0) {
                    JSONArray publishArray = (JSONArray) result;
                    if (publishArray != null) {
                        // Each pass builds a fresh PublishMsg, prize list and ScratchCardMsg, so
                        // entries share no objects; results are appended to publishMsgList without
                        // clearing it.
                        for (int j = 0; j < publishArray.length(); j++) {

                            JSONObject publishObj = JsUtils.getJsobjectByPosition(publishArray, j);

                            PublishMsg publishMsg = new PublishMsg();

                            publishMsg.setShop_scratch_card_id(JsUtils.getValueByName("shop_scratch_card_id", publishObj));
                            publishMsg.setShop_id(JsUtils.getValueByName("shop_id", publishObj));
                            publishMsg.setScratch_card_id(JsUtils.getValueByName("scratch_card_id", publishObj));
                            publishMsg.setPlayNumber(JsUtils.getValueByName("play_number", publishObj));
                            publishMsg.setPlay_number_real(JsUtils.getValueByName("play_number_real", publishObj));
                            publishMsg.setStartTime(JsUtils.getValueByName("start_time", publishObj));
                            publishMsg.setOverTime(JsUtils.getValueByName("over_time", publishObj));
                            publishMsg.setShopName(JsUtils.getValueByName("shop_name", publishObj));
                            publishMsg.setShopAddress(JsUtils.getValueByName("shop_address", publishObj));
                            publishMsg.setShopPhone(JsUtils.getValueByName("shop_phone", publishObj));
                            publishMsg.setWeixin(JsUtils.getValueByName("weixin", publishObj));
                            publishMsg.setCashStartTime(JsUtils.getValueByName("cash_start_time", publishObj));
                            publishMsg.setCashOverTime(JsUtils.getValueByName("cash_over_time", publishObj));
                            publishMsg.setMark(JsUtils.getValueByName("mark", publishObj));
                            publishMsg.setCreated(JsUtils.getValueByName("created", publishObj));
                            publishMsg.setUpdated(JsUtils.getValueByName("updated", publishObj));
                            publishMsg.setCreate_user_id(JsUtils.getValueByName("create_user_id", publishObj));
                            publishMsg.setUpdate_user_id(JsUtils.getValueByName("update_user_id", publishObj));
                            publishMsg.setStatus(JsUtils.getValueByName("status", publishObj));
                            publishMsg.setIs_del(JsUtils.getValueByName("is_del", publishObj));
                            publishMsg.setUrl(JsUtils.getValueByName("url", publishObj));
                            publishMsg.setHit_prize_number(JsUtils.getValueByName("hit_prize_number", publishObj));//可以获奖纪录的次数
                            publishMsg.setHit_chance(JsUtils.getValueByName("hit_chance", publishObj));//剩余刮卡的次数
                            publishMsg.setHas_prize(JsUtils.getValueByName("has_prize", publishObj));//是否中奖，1是中奖，2没有中奖

                            // The prizes array is optional: when getjsonArrayByName yields null
                            // the loop is skipped and the entry still gets an empty, non-null
                            // prize list.
                            JSONArray prizeArray = JsUtils.getjsonArrayByName("prizes", publishObj);

                            ArrayList<PrizeMsg> prizeMsgList = new ArrayList<>();
                            if (prizeArray != null) {
                                for (int k = 0; k < prizeArray.length(); k++) {
                                    // Every prize starts from the constructor value "0" before its
                                    // id, name, image and total count are filled in.
                                    PrizeMsg prizeMsg = new PrizeMsg("0");
                                    JSONObject prizeObj = JsUtils.getJsobjectByPosition(prizeArray, k);

                                    prizeMsg.setId(JsUtils.getValueByName("id", prizeObj));//中奖id
                                    prizeMsg.setPrizeName(JsUtils.getValueByName("prize_name", prizeObj));//奖品名称
                                    prizeMsg.setImageUrl(JsUtils.getValueByName("image_url", prizeObj));//奖品图片地址
                                    prizeMsg.setTotalNumber(JsUtils.getValueByName("total_number", prizeObj));//总数量

                                    prizeMsgList.add(prizeMsg);
                                }
                            }
                            // For example, an entry whose prizes array holds two objects ends up
                            // with a two-element prizeMsgList in the same order.
                            publishMsg.setPrizeMsgList(prizeMsgList);//保存

                            // The nested card object supplies only id, name, image_url and bg_url
                            // here; the other ScratchCardMsg fields are left unset.
                            JSONObject cardObj = JsUtils.getJsobjectByName("card", publishObj);

                            ScratchCardMsg scratchCardMsg = new ScratchCardMsg();
                            scratchCardMsg.setScratch_card_id(JsUtils.getValueByName("scratch_card_id", cardObj));//刮刮卡id
                            scratchCardMsg.setName(JsUtils.getValueByName("name", cardObj));//刮刮卡名字
                            scratchCardMsg.setImage_url(JsUtils.getValueByName("image_url", cardObj));//刮刮卡背景图
                            scratchCardMsg.setBg_url(JsUtils.getValueByName("bg_url", cardObj));//刮刮卡刮的图

                            publishMsg.setScratchCardMsg(scratchCardMsg);
                            publishMsgList.add(publishMsg);
                        }
                        // The adapter is built once after the whole response is parsed; an empty
                        // array yields an adapter with no rows, and a null array leaves the
                        // ListView without one.
                        scratchCenterAdapter = new ScratchCenterAdapter(ScratchCardCenterActivity.this, publishMsgList);
                        lv_scratchCenter.setAdapter(scratchCenterAdapter);
                    }

                }
            }
        });
    }

    private void initView() {
        iv_scratchCenter_back = (ImageView) findViewById(R.id.iv_scratchCenter_back);
        lv_scratchCenter = (ListView) findViewById(R.id.lv_scratchCenter);
    }

    private void initEvent() {
        // Only the back button gets a click listener; list rows have no click handling in this
        // screen.
        iv_scratchCenter_back.setOnClickListener(this);
    }

    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // The translucent-status bit is OR-ed in or masked out on its own, so other window flags
        // survive; this activity only ever passes true.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        // Writing the attributes back is what applies the change to the window.
        win.setAttributes(winParams);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_scratchCenter_back:
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //手机键盘监听
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
