/*
 * Shows the win log of one activity as a list and filters it by redemption code as the user types.
 * onCreate reads the activity id from the extras and starts the first, unfiltered request, then
 * binds the views and listeners. Each edit of the search box clears awardMsgList and starts a new
 * filtered request. Replies come back through the listener in getActivityHitLog, which fills the
 * shared awardMsgList and sets a fresh AwardAdapter on lv_award; requestSeq lets only the newest
 * request change the list.
 */
package com.calritia.pudding.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.adapter.AwardAdapter;
import com.calritia.pudding.dataBean.AwardMsg;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.http.ScratchCardHttp;
import com.calritia.pudding.utils.JsUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AwardsActivity extends Activity implements View.OnClickListener {
    /**
     * Stays null when the intent has no extras, and is then sent as null with every request.
     */
    public String id;//id传参
    private ListView lv_award;
    private ImageView iv_award_back;
    private EditText ed_award_search;
    private ArrayList<AwardMsg> awardMsgList;
    private AwardAdapter awardAdapter;
    /**
     * Counts the requests started so far; the reply handler compares its own number against this
     * to drop replies that are no longer the newest.
     */
    private int requestSeq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.backgurangde);//通知栏所需颜色
        }
        setContentView(R.layout.activity_award);
        Bundle bundle = getIntent().getExtras();//获取活动id
        if (bundle != null) {
            id = bundle.getString("id");
        }
        awardMsgList = new ArrayList<>();
        // Runs before initView, yet the reply handler writes to lv_award, so this relies on the
        // reply arriving after initView has assigned that field.
        getActivityHitLog(null);
        initView();
        initEvent();
    }

    /**
     * 获取中奖记录，可按兑奖码筛选
     */
    private void getActivityHitLog(String Request_code) {
        // Captures this request's number. The first load gets 1; typing "A" and then "AB" gives 2
        // and 3, and if reply 2 lands after reply 3 it fails the check below and is ignored.
        final int seq = ++requestSeq;
        ScratchCardHttp.getActivityHitLog(CustomApp.shopId, id, Request_code, null, null, new ReListener(this) {
            @Override

            public void result(int code, Object result) {
                super.result(code, result);
                // On code 0 for the latest request the rows of "list" are appended to awardMsgList
                // and a new adapter is set. Any other code or an older request changes nothing here.
                if (code == 0 && seq == requestSeq) {
                    JSONArray listArray = JsUtils.getjsonArrayByName("list", (JSONObject) result);
                    if (listArray != null) {
                        for (int i = 0; i < listArray.length(); i++) {
                            JSONObject awardObj = JsUtils.getJsobjectByPosition(listArray, i);
                            AwardMsg awardMsg = new AwardMsg();
                            awardMsg.setLog_id(JsUtils.getValueByName("log_id", awardObj));
                            awardMsg.setWx_uid(JsUtils.getValueByName("wx_uid", awardObj));
                            awardMsg.setUsed(JsUtils.getValueByName("used", awardObj));
                            awardMsg.setShop_scratch_card_id(JsUtils.getValueByName("shop_scratch_card_id", awardObj));
                            awardMsg.setPrize_id(JsUtils.getValueByName("prize_id", awardObj));
                            awardMsg.setPrize_name(JsUtils.getValueByName("prize_name", awardObj));
                            awardMsg.setCode(JsUtils.getValueByName("code", awardObj));
                            JSONObject wx_user = JsUtils.getJsobjectByName("wx_user", awardObj);
                            awardMsg.setNickname(JsUtils.getValueByName("nickname", wx_user));
                            awardMsg.setHead_img_url(JsUtils.getValueByName("head_img_url", wx_user));
                            awardMsgList.add(awardMsg);
                        }
                    }
                    // A new adapter is built on every accepted reply rather than the previous one
                    // being updated; the text watcher later notifies whichever adapter is current.
                    awardAdapter = new AwardAdapter(AwardsActivity.this, awardMsgList);
                    lv_award.setAdapter(awardAdapter);
                }
            }
        });
    }

    private void initView() {
        lv_award = (ListView) findViewById(R.id.lv_award);
        iv_award_back = (ImageView) findViewById(R.id.iv_award_back);
        ed_award_search = (EditText) findViewById(R.id.ed_award_search);
    }

    private void initEvent() {
        iv_award_back.setOnClickListener(this);
        ed_award_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Unlike the first load, this never sends null: emptying the box sends an empty
                // string.
                String Request_code = String.valueOf(s);
                // Clearing before the request leaves the list empty until the newest reply refills
                // it. The notify below redraws the current adapter at once and is skipped until a
                // reply has created one.
                awardMsgList.clear();
                getActivityHitLog(Request_code);
                if (awardAdapter != null) {
                    awardAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_award_back:
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed after finishing the screen; every other key goes to the default
        // handling.
        boolean vaule = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            vaule = true;
        } else {
            vaule = super.onKeyDown(keyCode, event);
        }
        return vaule;
    }
}
