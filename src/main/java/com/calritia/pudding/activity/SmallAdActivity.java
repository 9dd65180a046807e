/*
 * Edits one mini-program ad. The ad arrives as a WeChatImageMsg in the shared CustomApp.object
 * slot, set by the screen that started this one. onCreate fills the views from that object, then
 * either shows its content as it is (no position) or loads the content from the server by id. Text
 * watchers write each edit straight back into the same object and raise isEdited, which decides
 * whether the on-screen back asks before leaving. Saving sends the object's fields with position
 * fixed at "1"; deleting, and leaving with edits, go through a RemindDialog whose tag routes the
 * confirm callback.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.customview.RemindDialog;
import com.calritia.pudding.dataBean.WeChatImageMsg;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.http.ShopHttp;
import com.calritia.pudding.utils.JsUtils;
import com.calritia.pudding.utils.ShowImage;
import com.calritia.pudding.utils.ToasUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import org.json.JSONObject;

/**
 * 功能：小程序广告设置
 */

public class SmallAdActivity extends Activity implements View.OnClickListener, RemindDialog.RemindDialogCallBack {
    private LinearLayout ll_smallAd_back, ll_smallAd_save;
    private ImageView iv_smallAd_photo;
    private EditText ed_smallAd_content;
    private TextView ed_smallAd_title, tv_smallAd_desc, tv_smallAd_delete, tv_smallAd_save;
    private WeChatImageMsg weChatImageMsg;
    /**
     * Becomes true on any title or content change once the watchers are attached. It is never
     * cleared, so undoing an edit by hand still counts as edited.
     */
    private boolean isEdited;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //修改状态栏颜色，4.4以上
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.backgurangde);//通知栏所需颜色
        }
        // The layout must be set before intView looks up views, and the object must be read before
        // intView, because intView fills the views from it.
        setContentView(R.layout.activiity_small_ad);
        // The caller must have stored a WeChatImageMsg in CustomApp.object before starting this
        // screen; a null there fails at the getPosition call below.
        weChatImageMsg = (WeChatImageMsg) CustomApp.object;
        intView();
        // A record with no position is treated as not yet saved, so its local content is shown; a
        // record with a position gets its content from the server by id.
        if (weChatImageMsg.getPosition() == null) {
            ed_smallAd_content.setText(weChatImageMsg.getContent());
        } else {
            getAdDetail();
        }
        // Listeners are attached only after the initial setText calls in intView and above, so
        // filling the fields on open does not mark the screen as edited.
        initEvent();
    }

    //获取内容
    private void getAdDetail() {
        // Only a result code of 0 is acted on here; the reply is read as a JSONObject holding the
        // ad's content.
        ShopHttp.getAdDetail(CustomApp.shopId, weChatImageMsg.getId(), new ReListener(SmallAdActivity.this) {
            @Override
            public void result(int num, Object o) {
                super.result(num, o);
                if (num == 0) {
                    JSONObject dataObj = (JSONObject) o;
                    weChatImageMsg.setContent(JsUtils.getValueByName("content", dataObj));
                    // The reply arrives after the watchers exist, so setText fires the content
                    // watcher and would set isEdited; saving and restoring the flag keeps a server
                    // load from counting as a user edit.
                    boolean wasEdited = isEdited;
                    ed_smallAd_content.setText(weChatImageMsg.getContent());
                    isEdited = wasEdited;
                }
            }
        });
    }

    private void initEvent() {
        ll_smallAd_back.setOnClickListener(this);
        tv_smallAd_delete.setOnClickListener(this);
        tv_smallAd_save.setOnClickListener(this);
        ll_smallAd_save.setOnClickListener(this);
        ed_smallAd_title.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Edits change the shared object itself, the same instance the list screen put
                // into CustomApp.object; that screen clears and reloads its list on restart, so
                // unsaved changes are replaced there.
                weChatImageMsg.setTitle(ed_smallAd_title.getText().toString());
                isEdited = true;
            }
        });
        ed_smallAd_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                weChatImageMsg.setContent(ed_smallAd_content.getText().toString());
                isEdited = true;
            }
        });
    }

    //初始化控件
    private void intView() {
        ll_smallAd_back = (LinearLayout) findViewById(R.id.ll_smallAd_back);
        iv_smallAd_photo = (ImageView) findViewById(R.id.iv_smallAd_photo);
        ed_smallAd_title = (EditText) findViewById(R.id.ed_smallAd_title);
        tv_smallAd_desc = (TextView) findViewById(R.id.tv_smallAd_desc);
        tv_smallAd_delete = (TextView) findViewById(R.id.tv_smallAd_delete);
        ed_smallAd_content = (EditText) findViewById(R.id.ed_smallAd_content);
        tv_smallAd_save = (TextView) findViewById(R.id.tv_smallAd_save);
        ll_smallAd_save = (LinearLayout) findViewById(R.id.ll_smallAd_save);
        // Shows the ad image with add_small as the default drawable; the title goes into an
        // editable field while desc is only displayed.
        ShowImage.showImage(iv_smallAd_photo, weChatImageMsg.getImage_url(), R.drawable.add_small);
        ed_smallAd_title.setText(weChatImageMsg.getTitle());
        tv_smallAd_desc.setText(weChatImageMsg.getDesc());
    }

    //Activity状态颜色
    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        // Sets or clears the translucent-status bit in the window attributes and writes them back
        // so the window applies it; this class only passes true.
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

    //点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_smallAd_back: //返回
                // Only the on-screen back checks isEdited; with edits it asks first, and the tag
                // "编辑" makes entryCallBack finish on confirm.
                if (isEdited) {
                    new RemindDialog(this, "编辑")
                            .setMid("编辑内容尚未保存是否返回？").setTitle("温馨提示")
                            .setCancelColor(R.color.white_background)
                            .setEntryColor(R.color.white_background)
                            .setTv_cancel_dialog_text("取消")
                            .setTv_entry_dialog_text("确定")
                            .setCallBack(this)
                            .showDialog();
                } else {
                    finish();
                }
                break;
            case R.id.tv_smallAd_delete: //删除广告
                // Delete always asks first; confirming the dialog tagged "删除广告" leads to deleteAd.
                new RemindDialog(this, "删除广告")
                        .setMid("是否删除该广告").setTitle("温馨提示")
                        .setCancelColor(R.color.white_background)
                        .setEntryColor(R.color.white_background)
                        .setTv_cancel_dialog_text("取消")
                        .setTv_entry_dialog_text("删除")
                        .setCallBack(this)
                        .showDialog();
                break;
            // Both save controls share the same handler.
            case R.id.ll_smallAd_save:
            case R.id.tv_smallAd_save://保存
                saveAd();
                break;
        }
    }

    //保存编辑
    private void saveAd() {
        String id = weChatImageMsg.getId();
        // A record without position is sent with a null id, so the request names no existing ad.
        if (weChatImageMsg.getPosition() == null) {
            id = null;
        }
        String title = weChatImageMsg.getTitle();
        String image_url = weChatImageMsg.getImage_url();
        String url = weChatImageMsg.getUrl();
        // Position is always sent as "1", the same position the list screen loads ads for.
        String position = "1";
        String desc = weChatImageMsg.getDesc();
        String content = weChatImageMsg.getContent();
        // Only an exactly empty title is rejected, with a toast and no request: "" is stopped,
        // while "  " is sent.
        if (title.equals("")) {
            ToasUtils.toastShort(this, "广告标题填写不正确");
        } else {
            ShopHttp.saveAd(CustomApp.shopId, id, title, image_url, url, position, desc, content, new ReListener(this) {
                @Override
                public void result(int num, Object o) {
                    super.result(num, o);
                    // On code 0 a toast is shown and the screen closes; the list screen reloads
                    // its ads in onRestart.
                    if (num == 0) {
                        ToasUtils.toastShort(SmallAdActivity.this, "广告保存成功！");
                        finish();
                    }
                }
            });
        }
    }

    //拦截手机上返回按钮
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        switch (keyCode) {
            // The hardware back key closes at once, without the unsaved-edit prompt the on-screen
            // back uses.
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
        // Cancelling any dialog takes no action, leaving the screen and its edits as they were.
        switch (tag) {
            case "编辑":
                break;
            default:
                break;
        }
    }

    @Override
    public void entryCallBack(String tag) {
        // Routes the confirmed dialog by the tag it was built with: "编辑" closes and drops unsaved
        // edits, "删除广告" calls deleteAd.
        switch (tag) {
            case "编辑":
                finish();
                break;
            case "删除广告":
                deleteAd();
                break;
        }
    }

    //删除广告
    private void deleteAd() {
        // Deletes by the object's id; on code 0 it closes without a toast, and the list screen
        // reloads on return.
        ShopHttp.deleteAd(CustomApp.shopId, weChatImageMsg.getId(), new ReListener(this) {
            @Override
            public void result(int num, Object o) {
                super.result(num, o);
                if (num == 0) {
                    finish();
                }
            }
        });
    }
}
