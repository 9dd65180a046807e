/*
 * Manages a shop's mini-program settings: two feature switches, "Bespoke" and "FosterCare", and a
 * two-column grid of ads at position 1. onCreate starts three independent requests: feature
 * settings, the ad list (from initView) and VIP status. Their replies fill the switches, the list
 * and mIsVip. Tapping a saved ad, or picking one from AdImagePopup after tapping the blank slot,
 * hands the WeChatImageMsg to SmallAdActivity through CustomApp.object. mIsVip gates ad editing
 * and the Bespoke switch, and mToggleIsOpen holds the server's Bespoke state so the VIP dialog
 * callbacks can put that switch back; onRestart clears and reloads the ad list on return.
 */
package com.calritia.pudding.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.adapter.AdImageAdapter;
import com.calritia.pudding.api.NetApi;
import com.calritia.pudding.api.bean.GetIsVipBean;
import com.calritia.pudding.base.BaseSubscriber;
import com.calritia.pudding.customview.AdImagePopup;
import com.calritia.pudding.customview.RemindDialog;
import com.calritia.pudding.dataBean.WeChatFunction;
import com.calritia.pudding.dataBean.WeChatImageMsg;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.http.ShopHttp;
import com.calritia.pudding.utils.ActivityJump;
import com.calritia.pudding.utils.JsUtils;
import com.calritia.pudding.utils.ToasUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.zcw.togglebutton.ToggleButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 功能：小程序管理
 */

public class SmallManageActivity extends Activity implements View.OnClickListener, RemindDialog.RemindDialogCallBack {
    private LinearLayout ll_smallManage_back;
    private ToggleButton toggle_smallManage_c, toggle_smallManage_f;
    private RecyclerView recyclerView_ad;
    /**
     * Backing list shared with adImageAdapter; it is filled in place and the adapter notified, so
     * assigning a new list would leave the adapter on the old one.
     */
    private ArrayList<WeChatImageMsg> weChatImageMsgs;
    /**
     * Filled from the settings reply with one entry per function returned.
     */
    private ArrayList<WeChatFunction> weChatFunctions;
    private AdImageAdapter adImageAdapter;
    private AdImagePopup adImagePopup;
    /**
     * Stays false until the VIP reply carries data, so taps and Bespoke flips before then show the
     * VIP dialog.
     */
    private boolean mIsVip = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_small_manage);
        //修改状态栏颜色，4.4以上
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.backgurangde);//通知栏所需颜色
        }
        // Both lists are created first because the adapter is built on weChatImageMsgs in initView
        // and the replies append to both.
        weChatFunctions = new ArrayList<>();
        weChatImageMsgs = new ArrayList<>();
        // This request starts before initView assigns the switches; its callback uses them, so it
        // depends on the reply arriving after onCreate has run initView.
        weChatFunctionSetting();
        // The popup must exist before initView, which registers its item listener.
        adImagePopup = new AdImagePopup(this);
        initView();
        initEvent();
        getIsVip();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // weChatGetByPosition appends, so the list is emptied first; without this, coming back
        // from SmallAdActivity would duplicate every ad and the blank slot.
        if (weChatImageMsgs != null) {
            weChatImageMsgs.clear();
        }
        weChatGetByPosition();
    }

    //根据位置获取广告状态
    private void weChatGetByPosition() {
        // Ads are loaded for position 1 only, the same position SmallAdActivity saves with.
        int position = 1;
        ShopHttp.weChatGetByPosition(CustomApp.shopId, position, new ReListener(SmallManageActivity.this) {
            @Override
            public void result(int num, Object o) {
                super.result(num, o);
                if (num == 0) {
                    JSONArray dataArray = (JSONArray) o;
                    if (dataArray != null) {
                        for (int i = 0; i < dataArray.length(); i++) {
                            // Each array element becomes one WeChatImageMsg; type is read as an
                            // int and every other field as a string, including position, whose
                            // presence tells SmallAdActivity the ad already exists.
                            JSONObject imageJson = JsUtils.getJsobjectByPosition(dataArray, i);
                            WeChatImageMsg weChatImageMsg = new WeChatImageMsg();
                            weChatImageMsg.setId(JsUtils.getValueByName("id", imageJson));
                            weChatImageMsg.setImage_url(JsUtils.getValueByName("image_url", imageJson));
                            weChatImageMsg.setTitle(JsUtils.getValueByName("title", imageJson));
                            weChatImageMsg.setType(JsUtils.getIntByName("type", imageJson));
                            weChatImageMsg.setDesc(JsUtils.getValueByName("desc", imageJson));
                            weChatImageMsg.setUrl(JsUtils.getValueByName("url", imageJson));
                            weChatImageMsg.setPosition(JsUtils.getValueByName("position", imageJson));
                            weChatImageMsg.setContent(JsUtils.getValueByName("content", imageJson));
                            weChatImageMsgs.add(weChatImageMsg);
                        }
                    }
                    // While fewer than three items exist, one blank WeChatImageMsg is added as an
                    // add slot: 2 ads give 3 cells with the last blank, 3 ads give 3 cells with no
                    // blank. The blank is added even when the array is null.
                    if (weChatImageMsgs.size() < 3) {
                        weChatImageMsgs.add(new WeChatImageMsg());
                    }
                    // Runs only on code 0, so a failed reply after onRestart's clear leaves the
                    // grid showing the emptied list.
                    adImageAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Last Bespoke state read from the server; it is set only in weChatFunctionSetting, not when
     * the user flips the switch.
     */
    private boolean mToggleIsOpen = false;

    //获取小程序功能
    private void weChatFunctionSetting() {
        ShopHttp.wechatFunctionSetting(CustomApp.shopId, new ReListener(SmallManageActivity.this) {
            @Override
            public void result(int num, Object o) {
                super.result(num, o);
                if (num == 0) {
                    JSONArray dataArray = (JSONArray) o;
                    if (dataArray != null) {
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject functionJson = JsUtils.getJsobjectByPosition(dataArray, i);
                            WeChatFunction weChatFunction = new WeChatFunction();
                            weChatFunction.setFunction(JsUtils.getValueByName("function", functionJson));
                            weChatFunction.setId(JsUtils.getValueByName("id", functionJson));
                            int is_open = JsUtils.getIntByName("is_open", functionJson);
                            Log.i("TAG", "function==" + JsUtils.getValueByName("function", functionJson));
                            Log.i("TAG", "is_open==" + is_open);
                            weChatFunction.setIs_open(is_open);
                            // Only "FosterCare" and "Bespoke" drive a switch; any other function
                            // name is only stored in the list.
                            switch (weChatFunction.getFunction()) {
                                case "FosterCare":
                                    if (is_open == 0) {
                                        toggle_smallManage_f.setToggleOff();
                                    } else {
                                        toggle_smallManage_f.setToggleOn();
                                    }
                                    break;
                                case "Bespoke":
                                    if (is_open == 0) {
                                        toggle_smallManage_c.setToggleOff();
                                        mToggleIsOpen = false;
                                    } else {
                                        toggle_smallManage_c.setToggleOn();
                                        mToggleIsOpen = true;
                                    }
                                    break;
                            }
                            weChatFunctions.add(weChatFunction);
                        }
                    }
                }
            }
        });
    }

    //Activity状态颜色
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

    //初始化控件
    private void initView() {
        ll_smallManage_back = (LinearLayout) findViewById(R.id.ll_smallManage_back);
        toggle_smallManage_c = (ToggleButton) findViewById(R.id.toggle_smallManage_c);
        toggle_smallManage_f = (ToggleButton) findViewById(R.id.toggle_smallManage_f);
        recyclerView_ad = (RecyclerView) findViewById(R.id.recyclerView_ad);
        recyclerView_ad.setHasFixedSize(true);
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        recyclerView_ad.setLayoutManager(manager);
        adImageAdapter = new AdImageAdapter(this, weChatImageMsgs);
        recyclerView_ad.setAdapter(adImageAdapter);
        weChatGetByPosition();
        adImageAdapter.setOnMyItemClickListener(new AdImageAdapter.OnMyItemClickListener() {
            @Override
            public void onMyItemClick(int position, WeChatImageMsg weChatImageMsg) {
                // In demo mode these two shop ids are view-only: a toast is shown instead of any
                // editing.
                if (CustomApp.isDemo && (CustomApp.shopId.equals("64") || CustomApp.shopId.equals("53"))) {
                    ToasUtils.toastShort(CustomApp.getInstance(), "该店铺仅供查看数据！！");
                } else {
                    if (mIsVip) {
                        // A saved ad has an id and opens for editing; the blank slot was never
                        // given an id, so it opens the popup to pick a new ad.
                        if (weChatImageMsg.getId() != null) {
                            CustomApp.object = weChatImageMsg;
                            ActivityJump.toActivity(SmallManageActivity.this, SmallAdActivity.class);
                        } else {
                            adImagePopup.showPopupWindow(recyclerView_ad, SmallManageActivity.this);
                        }
                    } else {
                        // A non-VIP tap gets a dialog tagged "开通VIP"; confirming it leads to
                        // OpenVipActivity through entryCallBack.
                        new RemindDialog(SmallManageActivity.this, "开通VIP").setTitle("温馨提示")
                                .setMid2("您现在不是会员，如想编辑小程序，需开通VIP")
                                .setCancelColor(R.color.white_background)
                                .setEntryColor(R.color.white_background)
                                .setTv_entry_dialog_text("确定")
                                .setTv_cancel_dialog_text("取消")
                                .setCallBack(SmallManageActivity.this)
                                .showDialog();
                    }
                }
            }
        });
        adImagePopup.setOnMyItemClickListener(new AdImagePopup.OnMyItemClickListener() {
            @Override
            public void onMyItemClick(int position, WeChatImageMsg object) {
                // The picked item uses the same CustomApp.object hand-off; if it has no position,
                // SmallAdActivity treats it as new and saves it without an id.
                CustomApp.object = object;
                ActivityJump.toActivity(SmallManageActivity.this, SmallAdActivity.class);
                adImagePopup.dismiss();
            }
        });
    }

    //是否是VIP
    private void getIsVip() {
        // The request runs on an io thread and its result is delivered on the main thread, where
        // the click and toggle handlers read mIsVip.
        Map<String, String> arg = new HashMap<>();
        arg.put("shopId", CustomApp.shopId);
        NetApi.getInstance().getIsVip(arg)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<GetIsVipBean>(this) {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void onNext(GetIsVipBean getIsVipBean) {
                        super.onNext(getIsVipBean);
                        // Any non-null data counts as VIP; a reply without data or an error leaves
                        // mIsVip as it was, and nothing sets it back to false.
                        if (getIsVipBean.getData() != null) {
                            mIsVip = true;
                        }
                    }
                });
    }

    private void initEvent() {
        ll_smallManage_back.setOnClickListener(this);
        toggle_smallManage_c.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                // The switch has already flipped when onToggle runs, so for a non-VIP user it
                // shows the new state until a dialog callback restores it from mToggleIsOpen.
                if (mIsVip) {
                    if (on) {
                        updateIsOpen("Bespoke", 1);
                    } else {
                        updateIsOpen("Bespoke", 0);
                    }
                } else {
                    new RemindDialog(SmallManageActivity.this, "开通VIP").setTitle("温馨提示")
                            .setMid2("您现在不是会员，如想使用此功能，需开通VIP")
                            .setCancelColor(R.color.white_background)
                            .setEntryColor(R.color.white_background)
                            .setTv_entry_dialog_text("确定")
                            .setTv_cancel_dialog_text("取消")
                            .setCallBack(SmallManageActivity.this)
                            .showDialog();
                }
            }
        });
        // The FosterCare switch has no VIP check and sends every flip straight to the server.
        toggle_smallManage_f.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                if (on) {
                    updateIsOpen("FosterCare", 1);
                } else {
                    updateIsOpen("FosterCare", 0);
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_smallManage_back://返回
                finish();
                break;
        }
    }

    //修改开关状态  function小程序功能，is_open小程序功能是否开启
    private void updateIsOpen(String function, int is_open) {
        // Sends the function name with 1 for on or 0 for off; only success shows a toast, and a
        // failed call leaves the switch where the user put it.
        ShopHttp.updateIsOpen(CustomApp.shopId, function, is_open, new ReListener(this) {
            @Override
            public void result(int num, Object o) {
                super.result(num, o);
                if (num == 0) {
                    ToasUtils.toastShort(SmallManageActivity.this, "修改成功");
                }
            }
        });
    }

    //拦截手机上返回按钮
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        switch (keyCode) {
            // The hardware back key closes the screen at once, the same as the on-screen back.
            case KeyEvent.KEYCODE_BACK:
                finish();
                result = true;
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;

        }
        return result;
    }

    @Override
    public void cancelCallBack(String tag) {
        // Whatever dialog was cancelled, the Bespoke switch is reset to the last server state,
        // undoing a flip made by a non-VIP user.
        if (mToggleIsOpen) {
            toggle_smallManage_c.setToggleOn();
        } else {
            toggle_smallManage_c.setToggleOff();
        }
    }

    @Override
    public void entryCallBack(String tag) {
        // Confirming also resets the Bespoke switch first; only the "开通VIP" tag then opens
        // OpenVipActivity, passing "PosterActivity" as the extra argument.
        if (mToggleIsOpen) {
            toggle_smallManage_c.setToggleOn();
        } else {
            toggle_smallManage_c.setToggleOff();
        }
        switch (tag) {
            case "开通VIP":
                ActivityJump.JumpWithActivityName(this, OpenVipActivity.class, "PosterActivity");
                break;
        }
    }

}
