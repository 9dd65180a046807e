/*
 * Collects a new member's details on one form and sends them to the server through VipHttp.addVip.
 * Typing in the name and phone fields updates memberMsg and the hasName/hasPhone flags, and those
 * flags decide whether rl_addvip_add is clickable and orange or disabled and light gray. Tapping
 * it runs buildJson, which checks name and phone, gathers the optional fields and birthday, and
 * posts the JSON. On success, a RemindDialog whose tag is matched by cancelCallBack and
 * entryCallBack lets the user either finish or open BalanceActivity with the returned member id.
 * Contact import goes through a Handler that starts one of two picker activities, and
 * onActivityResult applies their results; a local "ADD_VIP" broadcast, registered only between
 * onResume and onPause, can also toggle the add button.
 */
package com.calritia.pudding.activity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.customview.RemindDialog;
import com.calritia.pudding.dataBean.MemberMsg;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.http.VipHttp;
import com.calritia.pudding.utils.ActivityJump;
import com.calritia.pudding.utils.DataUtils;
import com.calritia.pudding.utils.StringUtils;
import com.calritia.pudding.utils.ToasUtils;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.ParseException;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, RemindDialog callback and date listener, so every view and
 * dialog on the form reports back to methods of this class.
 */
public class AddVipActivity extends AppCompatActivity implements View.OnClickListener, RemindDialog.RemindDialogCallBack, DatePickerDialog.OnDateSetListener {
    private RelativeLayout rl_addvip_add;
    private ImageView iv_addvip_back, iv_addMember_import, iv_addMember_boy, iv_addMember_girl;
    private EditText ed_addMember_name, ed_addMember_phone, ed_addMember_address;
    private LinearLayout ll_addMember_boy, ll_addMember_girl;
    private TextView tv_addMember_boy, tv_addMember_girl;
    private EditText etOccupation;
    private EditText etSkinType;
    private EditText etHobby;
    private EditText etMark;
    private EditText etHealth;
    private RelativeLayout rlBirthday;
    private TextView tvBirthday;
    private TextView tvSkinTest;
    /**
     * Captured once in onCreate; its date seeds the picker, and its year is the upper bound of the
     * year range set on each birthday tap.
     */
    private Calendar mCalendar;
    private Handler handler;
    private DatePickerDialog mDatePickerDialog;
    /**
     * Holds name, phone, sex and address as they are entered; buildJson reads name, phone and sex
     * from here, but takes the other optional fields directly from their EditTexts.
     */
    private MemberMsg memberMsg;
    /**
     * hasName and hasPhone gate the add button; hasPetName is set only by the ADD_VIP broadcast,
     * which pairs it with hasName instead of hasPhone.
     */
    private boolean hasName = false, hasPetName = false, hasPhone = false;
    /**
     * Set from the server result on a successful add and handed to BalanceActivity when the user
     * chooses to recharge.
     */
    private String memberId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_vip);
        // The translucent, tinted status bar is applied only on KitKat and later, in line with the
        // @TargetApi on setTranslucentStatus.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.backgurangde);
        }
        mCalendar = Calendar.getInstance();
        // The picker is built once here and reused; each birthday tap in onClick only reconfigures
        // and shows it.
        mDatePickerDialog = DatePickerDialog.newInstance(this, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH), false);
        memberMsg = new MemberMsg();
        // Sex defaults to "1", the same value the boy option stores, so a member saved without
        // touching either option is sent with "1".
        memberMsg.setSex("1");
        // initView must run before initEvent, because initEvent attaches listeners to the views
        // that initView looks up.
        initView();
        initEvent();
        // 0: batch import from contacts, 1: pick a single contact
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        Intent intent2 = new Intent(AddVipActivity.this, ImportContactsActivity.class);
                        startActivityForResult(intent2, 2);
                        break;
                    case 1:
                        Intent intent = new Intent(AddVipActivity.this, ImportSingleActivity.class);
                        startActivityForResult(intent, 1);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    public static final String TIMEPICKER_TAG = "timepicker";
    /**
     * Fragment tag under which the birthday picker is shown.
     */
    public static final String DATEPICKER_TAG = "datepicker";

    private void initEvent() {
        rlBirthday.setOnClickListener(this);
        iv_addvip_back.setOnClickListener(this);
        rl_addvip_add.setOnClickListener(this);
        ll_addMember_boy.setOnClickListener(this);
        ll_addMember_girl.setOnClickListener(this);
        iv_addMember_import.setOnClickListener(this);
        // setOnClickListener makes a view clickable, so the button has to be disabled after the
        // listeners are attached; only the watchers, a single-contact pick or the ADD_VIP
        // broadcast enable it again.
        rl_addvip_add.setClickable(false);
        tv_addvip_import.setOnClickListener(this);
        rl_addvip_add.setBackgroundResource(R.color.light_gray);
        ed_addMember_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String name = String.valueOf(s);
                // The text, empty too, is copied into memberMsg, which is what buildJson reads
                // for the name.
                memberMsg.setName(name);
                // Clearing the name disables the button at once, whatever the phone holds;
                // non-empty text enables it only if the phone watcher has already seen text.
                if (name.equals("")) {
                    hasName = false;
                    rl_addvip_add.setClickable(false);
                    rl_addvip_add.setBackgroundResource(R.color.light_gray);
                } else {
                    hasName = true;
                    if (hasName && hasPhone) {
                        rl_addvip_add.setClickable(true);
                        rl_addvip_add.setBackgroundResource(R.color.Orange);
                    } else {
                        rl_addvip_add.setClickable(false);
                        rl_addvip_add.setBackgroundResource(R.color.light_gray);
                    }
                }
            }
        });
        ed_addMember_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String phone = String.valueOf(s);
                // The text, empty too, is copied into memberMsg, which is what buildJson reads
                // and validates for the phone.
                memberMsg.setPhone(phone);
                // Mirrors the name watcher: an empty phone disables the button, and a non-empty
                // phone enables it only when hasName is already true.
                if (phone.equals("")) {
                    hasPhone = false;
                    rl_addvip_add.setClickable(false);
                    rl_addvip_add.setBackgroundResource(R.color.light_gray);
                } else {
                    hasPhone = true;
                    if (hasName && hasPhone) {
                        rl_addvip_add.setClickable(true);
                        rl_addvip_add.setBackgroundResource(R.color.Orange);
                    } else {
                        rl_addvip_add.setClickable(false);
                        rl_addvip_add.setBackgroundResource(R.color.light_gray);
                    }
                }
            }
        });
        ed_addMember_address.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String address = String.valueOf(s);
                // Only non-empty text is copied into memberMsg; buildJson takes the address from
                // the EditText itself.
                if (!address.equals("")) {
                    memberMsg.setAddr(address);
                }
            }
        });
    }

    private void initView() {
        tvBirthday = (TextView) findViewById(R.id.tv_birthday);
        rlBirthday = (RelativeLayout) findViewById(R.id.rl_birthday);
        iv_addvip_back = (ImageView) findViewById(R.id.iv_addvip_back);
        rl_addvip_add = (RelativeLayout) findViewById(R.id.rl_addvip_add);
        av_addContacts = (AVLoadingIndicatorView) findViewById(R.id.av_addContacts);
        tv_addvip_import = (TextView) findViewById(R.id.tv_addvip_import);
        rl_addvip_add = (RelativeLayout) findViewById(R.id.rl_addvip_add);
        ed_addMember_name = (EditText) findViewById(R.id.ed_addMember_name);
        ed_addMember_phone = (EditText) findViewById(R.id.ed_addMember_phone);
        ed_addMember_address = (EditText) findViewById(R.id.ed_addMember_address);
        iv_addMember_import = (ImageView) findViewById(R.id.iv_addMember_import);
        ll_addMember_boy = (LinearLayout) findViewById(R.id.ll_addMember_boy);
        ll_addMember_girl = (LinearLayout) findViewById(R.id.ll_addMember_girl);
        iv_addMember_boy = (ImageView) findViewById(R.id.iv_addMember_boy);
        iv_addMember_girl = (ImageView) findViewById(R.id.iv_addMember_girl);
        tv_addMember_boy = (TextView) findViewById(R.id.tv_addMember_boy);
        tv_addMember_girl = (TextView) findViewById(R.id.tv_addMember_girl);
        tvSkinTest = (TextView) findViewById(R.id.tv_skinTest);
        // setFlags replaces every Paint flag with the underline flag alone, so anti-aliasing has
        // to be switched back on in the next line.
        tvSkinTest.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvSkinTest.getPaint().setAntiAlias(true);

        etOccupation = (EditText) findViewById(R.id.et_occupation);
        etSkinType = (EditText) findViewById(R.id.et_skinType);
        etHobby = (EditText) findViewById(R.id.et_hobby);
        etHealth = (EditText) findViewById(R.id.et_health);
        etMark = (EditText) findViewById(R.id.et_mark);

    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // Sets or clears only the translucent-status bit and leaves the window's other flags as
        // they were; for example, flags 0x1 with on=true become 0x1 | FLAG_TRANSLUCENT_STATUS.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    private TextView tv_addvip_import;
    private AVLoadingIndicatorView av_addContacts;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_addvip_back:
                finish();
                break;
            case R.id.tv_addvip_import:
                // Type 0 sends the Handler to the batch importer, and type 1 in the next case
                // sends it to the single-contact picker.
                improtContacts(0);
                break;
            case R.id.iv_addMember_import:
                improtContacts(1);
                break;
            case R.id.rl_birthday:
                mDatePickerDialog.setVibrate(true);
                // Offers years from 1950 to the current year; these settings are reapplied to the
                // shared dialog on every tap before it is shown.
                mDatePickerDialog.setYearRange(1950, mCalendar.get(Calendar.YEAR));
                mDatePickerDialog.setCloseOnSingleTapDay(false);
                mDatePickerDialog.setCancelable(true);

                mDatePickerDialog.show(getSupportFragmentManager(), DATEPICKER_TAG);
                break;
            case R.id.ll_addMember_boy:
                // Selecting boy highlights its icon and label, grays out the girl option and
                // stores sex "1"; the girl case mirrors this and stores "2".
                iv_addMember_boy.setImageDrawable(getResources().getDrawable(R.drawable.on_vip_boy));
                tv_addMember_boy.setTextColor(getResources().getColor(R.color.blackText));
                iv_addMember_girl.setImageDrawable(getResources().getDrawable(R.drawable.vip_ugirl));
                tv_addMember_girl.setTextColor(getResources().getColor(R.color.light_gray));
                memberMsg.setSex("1");
                break;
            case R.id.ll_addMember_girl:
                iv_addMember_boy.setImageDrawable(getResources().getDrawable(R.drawable.vip_uboy));
                tv_addMember_boy.setTextColor(getResources().getColor(R.color.light_gray));
                iv_addMember_girl.setImageDrawable(getResources().getDrawable(R.drawable.on_vip_girl));
                tv_addMember_girl.setTextColor(getResources().getColor(R.color.blackText));
                memberMsg.setSex("2");
                break;
            case R.id.rl_addvip_add:
                // When CustomApp.isDemo is set and the shop id is one of these two, only a toast
                // is shown and addVip is never called.
                if (CustomApp.isDemo && (CustomApp.shopId.equals("64") || CustomApp.shopId.equals("53"))) {
                    ToasUtils.toastShort(this, "该店铺仅供查看数据！！");
                    return;
                }
                addVip();
                break;
            default:
                break;
        }
    }

    /**
     * Shows a toast, then posts type as msg.what to the Handler, which must already exist;
     * onCreate creates it before any click can arrive.
     */
    private void improtContacts(int type) {
        ToasUtils.toastShort(this, "正在读取联系人，请稍后...");
        Message msg = new Message();
        msg.what = type;
        handler.sendMessage(msg);
    }

    private void addVip() {
        // A JSONException from buildJson is only printed; no toast appears, and the button keeps
        // whatever state buildJson last set.
        try {
            buildJson();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks run in this order: name present, phone present, phone format. Each failure shows a
     * toast, clears the matching flag and disables the button, so the user must edit that field
     * again to enable it. The request is sent only when all three pass.
     */
    private void buildJson() throws JSONException {
        JSONObject vipObj = new JSONObject();
        if (!StringUtils.strIsNull(memberMsg.getName())) {
            vipObj.put("name", memberMsg.getName());
            vipObj.put("shopId", CustomApp.shopId);
            // A null or empty phone gets the same format toast; because hasPhone has just been set
            // to false, the check below always takes the disabling branch.
            if (memberMsg.getPhone() == null || memberMsg.getPhone().equals("")) {
                ToasUtils.toastLong(this, "电话号码格式不正确！");
                hasPhone = false;
                if (hasName && hasPhone) {
                    rl_addvip_add.setClickable(true);
                    rl_addvip_add.setBackgroundResource(R.color.Orange);
                } else {
                    rl_addvip_add.setClickable(false);
                    rl_addvip_add.setBackgroundResource(R.color.light_gray);
                }
            } else {
                // StringUtils.isMobileNO decides the format, and a failure falls to the else
                // branch below, which disables the button the same way.
                if (StringUtils.isMobileNO(memberMsg.getPhone())) {
                    vipObj.put("phone", memberMsg.getPhone());
                    vipObj.put("sex", memberMsg.getSex());
                    // The optional fields are read straight from their EditTexts, not from
                    // memberMsg, and are put as the Editable objects that getText returns.
                    if (etOccupation.getText() != null && !etOccupation.getText().equals("")) {
                        vipObj.put("career", etOccupation.getText());
                    }
                    if (ed_addMember_address.getText() != null && !ed_addMember_address.getText().equals("")) {
                        vipObj.put("addr", ed_addMember_address.getText());
                    }
                    if (etSkinType.getText() != null && !etSkinType.getText().equals("")) {
                        vipObj.put("skin", etSkinType.getText());
                    }
                    if (etHobby.getText() != null && !etHobby.getText().equals("")) {
                        vipObj.put("like", etHobby.getText());
                    }
                    if (etMark.getText() != null && !etMark.getText().equals("")) {
                        vipObj.put("mark", etMark.getText());
                    }
                    if (etHealth.getText() != null && !etHealth.getText().equals("")) {
                        vipObj.put("health", etHealth.getText());
                    }
                    // If the label still shows its placeholder, no date was picked. Otherwise the
                    // text that onDateSet wrote, such as "1990-3-7", goes to DataUtils.dateToStamp
                    // with pattern yyyy-MM-dd. A ParseException is printed and only the birthday
                    // key is left out; the request still goes out.
                    if (!tvBirthday.getText().equals("出生日期")) {
                        try {
                            vipObj.put("birthday", DataUtils.dateToStamp("yyyy-MM-dd", tvBirthday.getText().toString()));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    // On code 0 the result is cast to String and kept as memberId before the
                    // dialog asks whether to recharge; super.result runs afterwards for every
                    // code.
                    VipHttp.addVip(this, vipObj, new ReListener(this) {
                        @Override
                        public void result(int code, Object result) {
                            if (code == 0) {
                                memberId = (String) result;
                                // The second argument is the tag later passed to cancelCallBack
                                // and entryCallBack, which is why both methods switch on this same
                                // string.
                                new RemindDialog(AddVipActivity.this, "添加成功")
                                        .setTitle("成功导入会员")
                                        .setMid("是否为会员进行充值？")
                                        .setEntryColor(R.color.white_background)
                                        .setCancelColor(R.color.white_background)
                                        .setTv_cancel_dialog_text("取消")
                                        .setTv_entry_dialog_text("充值会员")
                                        .setCallBack(AddVipActivity.this).showDialog();
                            }
                            super.result(code, result);
                        }
                    });
                } else {
                    ToasUtils.toastLong(this, "电话号码格式不正确！");
                    hasPhone = false;
                    if (hasName && hasPhone) {
                        rl_addvip_add.setClickable(true);
                        rl_addvip_add.setBackgroundResource(R.color.Orange);
                    } else {
                        rl_addvip_add.setClickable(false);
                        rl_addvip_add.setBackgroundResource(R.color.light_gray);
                    }
                }
            }
        } else {
            ToasUtils.toastLong(this, "请输入姓名！");
            hasName = false;
            if (hasName && hasPhone) {
                rl_addvip_add.setClickable(true);
                rl_addvip_add.setBackgroundResource(R.color.Orange);
            } else {
                rl_addvip_add.setClickable(false);
                rl_addvip_add.setBackgroundResource(R.color.light_gray);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null data Intent skips everything, including hiding the loading indicator.
        if (data != null) {
            av_addContacts.smoothToHide();
            switch (requestCode) {
                case 1:
                    String name = data.getStringExtra("name");
                    String phone = data.getStringExtra("phone");
                    // memberMsg and both flags are set before setText; each setText also fires its
                    // watcher, which copies the same value again and clears the flag if the text
                    // is empty.
                    memberMsg.setName(name);
                    memberMsg.setPhone(phone);
                    hasName = true;
                    hasPhone = true;
                    ed_addMember_phone.setText(phone);
                    ed_addMember_name.setText(name);
                    // Checked after both watchers have run, so an empty name or phone from the
                    // picker leaves the button disabled.
                    if (hasName && hasPhone) {
                        rl_addvip_add.setClickable(true);
                        rl_addvip_add.setBackgroundResource(R.color.Orange);
                    } else {
                        rl_addvip_add.setClickable(false);
                        rl_addvip_add.setBackgroundResource(R.color.light_gray);
                    }
                    break;
                case 2:
                    // The count is shown inside the message as the batch importer returned it;
                    // this dialog's tag matches no case in the callbacks, so its buttons trigger
                    // nothing further here.
                    String number = data.getStringExtra("number");
                    new RemindDialog(this, "提示")
                            .setTitle("批量导入成功")
                            .setMid("已成功导入" + number + "位客户，稍后您可以在会员列表进行编辑")
                            .setRl_remind_enterShow(true)
                            .setCallBack(this)
                            .showDialog();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        // The picker's month is zero-based, hence the +1; year 1990, month 2, day 7 gives
        // "1990-3-7", with no zero padding.
        tvBirthday.setText(year + "-" + (month + 1) + "-" + day);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity and reports the key as handled; any other key goes to the
        // default handling.
        boolean b = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                b = true;
                break;
        }
        return b ? b : super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("添加会员");
        MobclickAgent.onResume(this);
        // A new receiver is created and registered on each resume and unregistered on each pause,
        // so broadcasts arrive only while the form is in the foreground.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ADD_VIP");
        addVipBroadcast = new AddVipBroadcast();
        broadcastManager.registerReceiver(addVipBroadcast, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("添加会员");
        MobclickAgent.onPause(this);
        // Pairs with the registration in onResume, where broadcastManager and addVipBroadcast are
        // assigned.
        broadcastManager.unregisterReceiver(addVipBroadcast);
    }

    /**
     * Reads the boolean extras haveName and havePetName from an ADD_VIP intent; getBoolean returns
     * false for a missing key.
     */
    private class AddVipBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "ADD_VIP":
                    Bundle bundle = intent.getExtras();
                    hasName = bundle.getBoolean("haveName");
                    hasPetName = bundle.getBoolean("havePetName");
                    // Here the button follows hasName and hasPetName rather than hasPhone, and
                    // this state holds until a watcher or another broadcast changes it.
                    if (hasName && hasPetName) {
                        rl_addvip_add.setClickable(true);
                        rl_addvip_add.setBackgroundResource(R.color.Orange);
                    } else {
                        rl_addvip_add.setClickable(false);
                        rl_addvip_add.setBackgroundResource(R.color.light_gray);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private AddVipBroadcast addVipBroadcast;
    public LocalBroadcastManager broadcastManager;

    @Override
    public void cancelCallBack(String tag) {
        switch (tag) {
            case "添加成功":
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void entryCallBack(String tag) {
        switch (tag) {
            case "添加成功":
                ActivityJump.toActivityWith(this, BalanceActivity.class, memberId);
                finish();
                break;
            default:
                break;
        }
    }
}
