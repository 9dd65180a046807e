/*
 * Shows one clerk's name, phone, join date and avatar from the intent extras and lets the owner
 * switch seven permission toggles, then either save the permissions or delete the clerk on the
 * server. The powers array is the shared state: setData fills it from the comma list in the
 * extras, each toggle flips its own slot, and updateStaffPowers joins the filled slots back into a
 * comma list. initView must run before setData, because setData switches on toggles that initView
 * looks up. After a successful save or delete the page returns through backToClerkSeting; plain
 * back just finishes.
 */
package com.calritia.pudding.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.customview.RemindDialog;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.http.ShopHttp;
import com.calritia.pudding.utils.DataUtils;
import com.calritia.pudding.utils.StringUtils;
import com.calritia.pudding.utils.ToasUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;
import com.zcw.togglebutton.ToggleButton;

/**
 * 店员详情
 * Opened from ClerkSetingActivity with the clerk's name, phone, sex, powers, user_id and created.
 * The permissions are edited with the same toggles as AddClerkActivity and saved through
 * ShopHttp.updateStaffPowers; the clerk can be removed through ShopHttp.deleteStaff. Both go back to
 * a fresh ClerkSetingActivity, since that page does not reload by itself.
 */
public class ClerkDetaileActivity extends Activity implements View.OnClickListener, RemindDialog.RemindDialogCallBack {

    private LinearLayout ll_clerkDetaile_back;
    private RelativeLayout rl_clerkDetaile_save;
    private TextView tv_clerkDetaile_delete, tv_clerkDetaile_name, tv_clerkDetaile_phone, tv_clerkDetaile_created;
    private ImageView iv_clerkDetaile_head;
    /**
     * Toggle i controls power code i+2 (2 客户电话 .. 8 进出调货).
     */
    private ToggleButton[] tb_clerkDetaile_powers = new ToggleButton[7];
    /**
     * Slot i holds the code i+2 when granted, otherwise null.
     */
    private String[] powers = new String[7];
    /**
     * From the "user_id" extra; sent with both the save request and the delete request.
     */
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clerk_detaile);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.title_bar);// 通知栏所需颜色
        }
        initView();
        setData(getIntent().getExtras());
    }

    private void initView() {
        ll_clerkDetaile_back = (LinearLayout) findViewById(R.id.ll_clerkDetaile_back);
        rl_clerkDetaile_save = (RelativeLayout) findViewById(R.id.rl_clerkDetaile_save);
        tv_clerkDetaile_delete = (TextView) findViewById(R.id.tv_clerkDetaile_delete);
        tv_clerkDetaile_name = (TextView) findViewById(R.id.tv_clerkDetaile_name);
        tv_clerkDetaile_phone = (TextView) findViewById(R.id.tv_clerkDetaile_phone);
        tv_clerkDetaile_created = (TextView) findViewById(R.id.tv_clerkDetaile_created);
        iv_clerkDetaile_head = (ImageView) findViewById(R.id.iv_clerkDetaile_head);
        int[] ids = {R.id.tb_clerkDetaile_power2, R.id.tb_clerkDetaile_power3, R.id.tb_clerkDetaile_power4,
                R.id.tb_clerkDetaile_power5, R.id.tb_clerkDetaile_power6, R.id.tb_clerkDetaile_power7,
                R.id.tb_clerkDetaile_power8};
        for (int i = 0; i < ids.length; i++) {
            // Copied into a final local so each listener keeps its own slot number rather than the
            // loop variable.
            final int index = i;
            tb_clerkDetaile_powers[i] = (ToggleButton) findViewById(ids[i]);
            tb_clerkDetaile_powers[i].setOnToggleChanged(new ToggleButton.OnToggleChanged() {
                @Override
                public void onToggle(boolean on) {
                    // Every tap flips the slot, as in AddClerkActivity.setPower.
                    powers[index] = powers[index] == null ? String.valueOf(index + 2) : null;
                }
            });
        }
        ll_clerkDetaile_back.setOnClickListener(this);
        rl_clerkDetaile_save.setOnClickListener(this);
        tv_clerkDetaile_delete.setOnClickListener(this);
    }

    private void setData(Bundle bundle) {
        userId = bundle.getString("user_id");
        tv_clerkDetaile_name.setText(bundle.getString("name"));
        tv_clerkDetaile_phone.setText(bundle.getString("phone"));
        String created = bundle.getString("created");
        // A numeric stamp is formatted as yyyy-MM-dd by DataUtils.stampToDate; other text is shown
        // as it came, and null or the text "null" shows as empty.
        if (created != null && StringUtils.isNumeric(created)) {
            created = DataUtils.stampToDate("yyyy-MM-dd", created);
        }
        tv_clerkDetaile_created.setText(created == null || created.equals("null") ? "" : created);
        // Only sex "2" gets the girl avatar; any other value, null included, gets the boy one.
        if ("2".equals(bundle.getString("sex"))) {
            iv_clerkDetaile_head.setImageResource(R.drawable.clerk_girl);
        } else {
            iv_clerkDetaile_head.setImageResource(R.drawable.clerk_boy);
        }
        // powers is a comma list of codes 2 to 8, e.g. "2,5".
        String power = bundle.getString("powers");
        if (power != null) {
            // For codes that pass StringUtils.isNumeric, "2, 5,9,10" trims to 2 and 5, giving
            // slots 0 and 3; 9 falls outside the seven slots and 10 has two characters, so both
            // are skipped.
            String[] codes = power.split(",");
            for (int i = 0; i < codes.length; i++) {
                String code = codes[i].trim();
                // The one-character check also keeps Integer.parseInt away from long digit
                // strings.
                if (StringUtils.isNumeric(code) && code.length() == 1) {
                    int index = Integer.parseInt(code) - 2;
                    // Codes 0 and 1 give negative indexes and code 9 gives index 7; both fall
                    // outside the array and are ignored.
                    if (index >= 0 && index < powers.length) {
                        powers[index] = code;
                        tb_clerkDetaile_powers[index].setToggleOn();
                    }
                }
            }
        }
    }

    private void updateStaffPowers() {
        String power = "";
        // Walking the slots in index order lists the codes ascending whatever order they were
        // tapped in: slots 0 and 3 give "2,5", and no granted slot sends an empty string.
        for (int i = 0; i < powers.length; i++) {
            if (powers[i] != null) {
                power += power.length() == 0 ? powers[i] : "," + powers[i];
            }
        }
        ShopHttp.updateStaffPowers(CustomApp.shopId, userId, power, new ReListener(this) {
            @Override
            public void result(int code, Object result) {
                // This callback only moves on when the code is 0; on any other code the page stays
                // open with the toggles as they are.
                if (code == 0) {
                    ToasUtils.toastLong(ClerkDetaileActivity.this, "保存成功！");
                    backToClerkSeting();
                }
                super.result(code, result);
            }
        });
    }

    private void deleteStaff() {
        ShopHttp.deleteStaff(CustomApp.shopId, userId, new ReListener(this) {
            @Override
            public void result(int code, Object result) {
                if (code == 0) {
                    ToasUtils.toastLong(ClerkDetaileActivity.this, "删除成功！");
                    backToClerkSeting();
                }
                super.result(code, result);
            }
        });
    }

    // CLEAR_TOP replaces the ClerkSetingActivity below, so its list is loaded again.
    private void backToClerkSeting() {
        startActivity(new Intent(this, ClerkSetingActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        // Finishing as well drops this page even when no ClerkSetingActivity is below it on the
        // stack.
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_clerkDetaile_back:
                // Leaving here discards toggle changes, since nothing was sent, so the list page
                // below is left as it was.
                finish();
                break;
            case R.id.rl_clerkDetaile_save:
                updateStaffPowers();
                break;
            case R.id.tv_clerkDetaile_delete:
                // The tag "删除店员" comes back in entryCallBack, where it must match the case label
                // for the delete to run.
                new RemindDialog(this, "删除店员")
                        .setTitle("温馨提示")
                        .setMid("确定删除该店员吗？")
                        .setCancelColor(R.color.white_background)
                        .setEntryColor(R.color.white_background)
                        .setTv_cancel_dialog_text("取消")
                        .setTv_entry_dialog_text("删除")
                        .setCallBack(this)
                        .showDialog();
                break;
        }
    }

    @Override
    public void cancelCallBack(String tag) {
    }

    @Override
    public void entryCallBack(String tag) {
        switch (tag) {
            case "删除店员":
                // The clerk is only deleted after the dialog's confirm button, never straight from
                // the delete control.
                deleteStaff();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key closes the page the same way as the back control, without saving.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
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
    protected void onResume() {
        super.onResume();
        // The page name matches the one in onPause so the analytics start and end pair up.
        MobclickAgent.onPageStart("店员详情");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("店员详情");
        MobclickAgent.onPause(this);
    }
}
