/*
 * Shows four module buttons whose images and click targets depend on which modules the server
 * reports as open for the current shop. activityList fetches a JSON array of entries. Each entry
 * with id "1" to "4" switches the matching button to its "_on" image when its ok is "1", and all
 * entries are kept in bagMsgList. onClick looks up an entry by id in that list and either opens
 * the module's screen, passing the entry's url for the two store modules, or shows a not-open
 * dialog. Demo accounts are blocked from the two store modules. The mail button opens
 * AdviseActivity for a result, and when that returns data a thank-you dialog is shown.
 */
package com.calritia.pudding.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.customview.RemindDialog;
import com.calritia.pudding.dataBean.BagMsg;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.http.UserHttp;
import com.calritia.pudding.utils.ActivityJump;
import com.calritia.pudding.utils.JsUtils;
import com.calritia.pudding.utils.ToasUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BagActivity extends Activity implements View.OnClickListener, RemindDialog.RemindDialogCallBack {
    private ImageView iv_bag_mail, iv_bag_back, iv_bag_hb, iv_bag_ggk, iv_bag_ling, iv_bag_product;
    /**
     * Null until the first reply with code 0, and onClick treats null as not loaded yet. Once set,
     * it holds one BagMsg per entry in the reply, in reply order.
     */
    private ArrayList<BagMsg> bagMsgList;
    /**
     * Each field holds 1 when the entry with the matching id ("1" to "4" in field order) has ok
     * equal to "1", and 0 otherwise; all four start at 0.
     */
    private int hb, ggk, ling, product;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.backgurangde);//通知栏所需颜色
        }
        setContentView(R.layout.activity_bag);
        // The views must be found before activityList runs, because its reply handler swaps the
        // images on them.
        initView();
        initEvent();
        activityList();
    }

    /**
     * 钱包模块是否开启
     */
    private void activityList() {
        UserHttp.activityList(CustomApp.shopId, new ReListener(this) {
            @Override
            public void result(int code, Object result) {
                super.result(code, result);
                if (code == 0) {
                    // The reply is a JSON array of entries. A non-zero code leaves bagMsgList
                    // null, so every button except back keeps showing the network toast.
                    JSONArray data = (JSONArray) result;
                    // A new list replaces any earlier one. It is set even when data is null, which
                    // enables the buttons while the list has no entries.
                    bagMsgList = new ArrayList<>();
                    if (data != null) {
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject dataObj = JsUtils.getJsobjectByPosition(data, i);
                            BagMsg bagMsg = new BagMsg();
                            bagMsg.setId(JsUtils.getValueByName("id", dataObj));
                            bagMsg.setCode(JsUtils.getValueByName("code", dataObj));
                            bagMsg.setOk(JsUtils.getValueByName("ok", dataObj));
                            bagMsg.setUrl(JsUtils.getValueByName("url", dataObj));
                            // ok and id are read again as plain strings to drive the switch. For
                            // example, an entry with id "2" and ok "1" sets ggk to 1 and shows
                            // bag_ggk_on; any other ok value selects the plain image and sets the
                            // flag to 0.
                            String ok = JsUtils.getValueByName("ok", dataObj);
                            String id = JsUtils.getValueByName("id", dataObj);
                            // Ids outside "1" to "4" change no image, but their entries are still
                            // added to the list below.
                            switch (id) {
                                case "1":
                                    if (ok.equals("1")) {
                                        hb = 1;
                                        iv_bag_hb.setImageDrawable(getResources().getDrawable(R.drawable.bag_hb_on));
                                    } else {
                                        hb = 0;
                                        iv_bag_hb.setImageDrawable(getResources().getDrawable(R.drawable.bag_hb));
                                    }
                                    break;
                                case "2":
                                    if (ok.equals("1")) {
                                        ggk = 1;
                                        iv_bag_ggk.setImageDrawable(getResources().getDrawable(R.drawable.bag_ggk_on));
                                    } else {
                                        ggk = 0;
                                        iv_bag_ggk.setImageDrawable(getResources().getDrawable(R.drawable.bag_ggk));
                                    }
                                    break;
                                case "3":
                                    if (ok.equals("1")) {
                                        ling = 1;
                                        iv_bag_ling.setImageDrawable(getResources().getDrawable(R.drawable.bag_ling_on));
                                    } else {
                                        ling = 0;
                                        iv_bag_ling.setImageDrawable(getResources().getDrawable(R.drawable.bag_ling));
                                    }
                                    break;
                                case "4":
                                    if (ok.equals("1")) {
                                        product = 1;
                                        iv_bag_product.setImageDrawable(getResources().getDrawable(R.drawable.bag_product_on));
                                    } else {
                                        product = 0;
                                        iv_bag_product.setImageDrawable(getResources().getDrawable(R.drawable.bag_product));
                                    }
                                    break;
                            }
                            bagMsgList.add(bagMsg);
                        }
                    }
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

    private void initView() {
        iv_bag_mail = (ImageView) findViewById(R.id.iv_bag_mail);
        iv_bag_back = (ImageView) findViewById(R.id.iv_bag_back);
        iv_bag_hb = (ImageView) findViewById(R.id.iv_bag_hb);
        iv_bag_ggk = (ImageView) findViewById(R.id.iv_bag_ggk);
        iv_bag_ling = (ImageView) findViewById(R.id.iv_bag_ling);
        iv_bag_product = (ImageView) findViewById(R.id.iv_bag_product);
    }

    private void initEvent() {
        // This activity is the single listener for all six buttons; onClick tells them apart by
        // view id.
        iv_bag_back.setOnClickListener(this);
        iv_bag_ling.setOnClickListener(this);
        iv_bag_mail.setOnClickListener(this);
        iv_bag_hb.setOnClickListener(this);
        iv_bag_ggk.setOnClickListener(this);
        iv_bag_product.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Until the first successful reply, every button except back only shows this toast.
        if (bagMsgList == null && v.getId() != R.id.iv_bag_back) {
            ToasUtils.toastShort(this, "网络不给力！请稍后再试");
        } else {
            switch (v.getId()) {
                case R.id.iv_bag_back:
                    finish();
                    break;
                case R.id.iv_bag_mail:
                    // Request code 1 is the value onActivityResult matches to show the thank-you
                    // dialog.
                    Intent intent = new Intent(BagActivity.this, AdviseActivity.class);
                    startActivityForResult(intent, 1);
                    break;
                case R.id.iv_bag_hb:
                    // Starts from an empty BagMsg and scans the whole list. The loop does not stop
                    // at a match, so if several entries share id "1", the last one is used.
                    BagMsg hbbagMsg = new BagMsg();
                    for (int i = 0; i < bagMsgList.size(); i++) {
                        if (bagMsgList.get(i).getId().equals("1")) {
                            hbbagMsg = bagMsgList.get(i);
                        }
                    }
                    // Only ok equal to "1" opens the poster screen; any other value shows the
                    // not-open dialog, tagged with the module name.
                    if (hbbagMsg.getOk().equals("1")) {
                        ActivityJump.toActivity(this, PosterActivity.class);
                    } else {
                        new RemindDialog(this, "海报")
                                .setTitle("温馨提示")
                                .setMid("此模块暂未开放!")
                                .setRl_remind_enterShow(true)
                                .setCallBack(this)
                                .showDialog();
                    }
                    break;
                case R.id.iv_bag_ggk:
                    // Same lookup as above, for id "2", leading to the scratch card screen.
                    BagMsg ggkbagMsg = new BagMsg();
                    for (int i = 0; i < bagMsgList.size(); i++) {
                        if (bagMsgList.get(i).getId().equals("2")) {
                            ggkbagMsg = bagMsgList.get(i);
                        }
                    }
                    if (ggkbagMsg.getOk().equals("1")) {
                        ActivityJump.toActivity(this, ScratchCardActivity.class);
                    } else {
                        new RemindDialog(this, "刮刮乐")
                                .setTitle("温馨提示")
                                .setMid("此模块暂未开放!")
                                .setRl_remind_enterShow(true)
                                .setCallBack(this)
                                .showDialog();
                    }
                    break;
                case R.id.iv_bag_ling:
                    // Demo accounts never reach the lookup; they get a dialog saying the demo
                    // account cannot use this store.
                    if (!CustomApp.isDemo) {
                        BagMsg lingbagMsg = new BagMsg();
                        for (int i = 0; i < bagMsgList.size(); i++) {
                            if (bagMsgList.get(i).getId().equals("3")) {
                                lingbagMsg = bagMsgList.get(i);
                            }
                        }
                        if (lingbagMsg.getOk().equals("1")) {
                            MobclickAgent.onEvent(this, "YouZanStoreActivity");//统计点击了微商城次数，id是YouZanStoreActivity

                            // The entry's url and a display name go into the extras under "url"
                            // and "name" for YouZanStoreActivity.
                            Intent intent2 = new Intent(BagActivity.this, YouZanStoreActivity.class);
                            Bundle bundle2 = new Bundle();
                            bundle2.putString("url", lingbagMsg.getUrl());
                            bundle2.putString("name", "活体商城");
                            intent2.putExtras(bundle2);
                            startActivity(intent2);
                        } else {
                            new RemindDialog(this, "活体商城")
                                    .setTitle("温馨提示")
                                    .setMid("此模块暂未开放!")
                                    .setRl_remind_enterShow(true)
                                    .setCallBack(this)
                                    .showDialog();
                        }
                    } else {
                        new RemindDialog(this, "活体商城")
                                .setTitle("温馨提示")
                                .setMid("演示账号无法使用！")
                                .setRl_remind_enterShow(true)
                                .setCallBack(this)
                                .showDialog();
                    }
                    break;
                case R.id.iv_bag_product:
                    // Mirrors the id "3" branch for id "4", with its own display name, the same
                    // demo check and the same analytics event id.
                    if (!CustomApp.isDemo) {
                        BagMsg productbagMsg = new BagMsg();
                        for (int i = 0; i < bagMsgList.size(); i++) {
                            if (bagMsgList.get(i).getId().equals("4")) {
                                productbagMsg = bagMsgList.get(i);
                            }
                        }
                        if (productbagMsg.getOk().equals("1")) {
                            MobclickAgent.onEvent(this, "YouZanStoreActivity");//统计点击了微商城次数，id是YouZanStoreActivity

                            Intent intent3 = new Intent(BagActivity.this, YouZanStoreActivity.class);
                            Bundle bundle3 = new Bundle();
                            bundle3.putString("url", productbagMsg.getUrl());
                            bundle3.putString("name", "货品商城");
                            intent3.putExtras(bundle3);
                            startActivity(intent3);
                        } else {
                            new RemindDialog(this, "货品商城")
                                    .setTitle("温馨提示")
                                    .setMid("此模块暂未开放!")
                                    .setRl_remind_enterShow(true)
                                    .setCallBack(this)
                                    .showDialog();
                        }
                    } else {
                        new RemindDialog(this, "货品商城")
                                .setTitle("温馨提示")
                                .setMid("演示账号无法使用！")
                                .setRl_remind_enterShow(true)
                                .setCallBack(this)
                                .showDialog();
                    }
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only when AdviseActivity returned an Intent. A result without data, such as leaving
        // that screen without setting one, shows nothing.
        if (data != null) {
            switch (requestCode) {
                case 1:
                    new RemindDialog(this, "意见")
                            .setTitle("温馨提示")
                            .setMid("感谢您的宝贵意见，我们将尽快处理，谢谢您的支持！")
                            .setRl_remind_enterShow(true)
                            .setCallBack(this)
                            .showDialog();
                    break;
            }
        }
    }

    @Override
    public void cancelCallBack(String tag) {

    }

    @Override
    public void entryCallBack(String tag) {
        // Switches on the dialog tag. The only case matches the tag the feedback dialog is built
        // with and just breaks, and no other tag has a case, so confirming any dialog here takes
        // no further action.
        switch (tag) {
            case "意见":
                break;
        }
    }
}
