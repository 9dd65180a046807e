/*
 * Lets the user edit an existing member record. onCreate reads the member_id extra, fetches the
 * member, and fills the form from the response. Text watchers copy non-empty name, phone and
 * address into memberMsg and turn the save control on. Saving goes through buildJson, which checks
 * the name and phone, sends the update, then opens VipDetailsActivity with the same id and
 * finishes. The import icon launches a contact picker through the handler, and an EDIT_MEMBER
 * local broadcast, received only between onResume and onPause, turns saving back on.
 */
package com.calritia.pudding.activity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.calritia.pudding.adapter.PetsAdapter;
import com.calritia.pudding.customview.RemindDialog;
import com.calritia.pudding.dataBean.MemberMsg;
import com.calritia.pudding.dataBean.PetsMsg;
import com.calritia.pudding.dataBean.SpeciesMsg;
import com.calritia.pudding.http.MemberHttp;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.utils.ActivityJump;
import com.calritia.pudding.utils.DataUtils;
import com.calritia.pudding.utils.JsUtils;
import com.calritia.pudding.utils.StringUtils;
import com.calritia.pudding.utils.ToasUtils;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, RemindDialog callback and date listener, so clicks are
 * dispatched by view id in onClick, dialog buttons by tag in cancelCallBack and entryCallBack, and
 * the picked date arrives in onDateSet.
 */
public class EditMemberActivity extends AppCompatActivity implements View.OnClickListener
        , RemindDialog.RemindDialogCallBack, DatePickerDialog.OnDateSetListener {
    /**
     * Fragment tag passed when the date picker is shown from onClick.
     */
    public static final String DATEPICKER_TAG = "datepicker";
    public static final String TIMEPICKER_TAG = "timepicker";

    private LinearLayout ll_addvip_header;
    private RelativeLayout rl_viewaddvip_footer, rl_editMember_back, rl_editMember_save, rlBirthday;
    private ImageView iv_addMember_import;

    private EditText ed_addMember_name, ed_addMember_phone, ed_addMember_address;//联系人,电话
    private EditText etOccupation, etSkinType, etHobby, etHealth, etMark;

    public LocalBroadcastManager broadcastManager;
    private EditMemberBroadcast editMemberBroadcast;
    private Handler handler;

    /**
     * Pet entries shown through petsAdapter; a request-3 result in onActivityResult replaces the
     * species of the entry at index typePos and refreshes the adapter.
     */
    private ArrayList<PetsMsg> petsList;
    /**
     * buildJson reads the name and phone from here, not from the EditTexts, so values reach the
     * update only through the text watchers or a contact import.
     */
    private MemberMsg memberMsg;
    private PetsAdapter petsAdapter;

    private String name;
    private int counter = 0, typePos;
    /**
     * isChanged decides whether the back control asks about unsaved changes; hasName and hasPhone
     * are set together by a contact import.
     */
    private boolean hasName = false, hasPhone = false, isChanged = false;
    /**
     * sex stays "" until the member is loaded, and is then sent back unchanged in every update.
     */
    private String phone, address, memberId, sex = "";
    private DatePickerDialog mDatePickerDialog;
    private Calendar mCalendar;
    private TextView tvBirthday;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actviity_edit_member2);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The translucent status bar and its tint are applied only on KitKat and later, which
        // matches the API level 19 target of setTranslucentStatus.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.backgurangde);
        }

        // memberMsg is created before any watcher or callback can write into it.
        memberMsg=new MemberMsg();
        initView();
        Bundle extras = getIntent().getExtras();
        memberId = extras.getString("member_id");
        // memberId is kept for this fetch, for the update payload, and for every navigation back
        // to VipDetailsActivity.
        getMemberById(memberId);

        mCalendar = Calendar.getInstance();
        // The picker opens on today's date; its year range and tap behaviour are set each time it
        // is shown in onClick.
        mDatePickerDialog = DatePickerDialog.newInstance(this,
                mCalendar.get(Calendar.YEAR),
                mCalendar.get(Calendar.MONTH),
                mCalendar.get(Calendar.DAY_OF_MONTH),
                false);
        // Listeners attach only after initView has found the views they bind to.
        initEvent();
        // Message code 0 opens ImportContactsActivity with request code 2, and code 1 opens
        // ImportSingleActivity with request code 1; only request codes 1 and 3 are read back in
        // onActivityResult.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Intent intent;
                switch (msg.what) {
                    case 0:
                        intent = new Intent(EditMemberActivity.this, ImportContactsActivity.class);
                        startActivityForResult(intent, 2);
                        break;
                    case 1:
                        intent = new Intent(EditMemberActivity.this, ImportSingleActivity.class);
                        startActivityForResult(intent, 1);
                        break;
                }
            }
        };
    }

    /**
     * Sets or clears only the translucent-status bit. OR adds the bit and AND with its complement
     * removes it, so other window flags stay as they are.
     */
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
        tvBirthday = (TextView) findViewById(R.id.tv_birthday);
        rlBirthday = (RelativeLayout) findViewById(R.id.rl_birthday);
        rl_editMember_back = (RelativeLayout) findViewById(R.id.rl_editMember_back);
        rl_editMember_save = (RelativeLayout) findViewById(R.id.rl_editMember_save);

        // Save starts disabled and is enabled by a text watcher, an import result or an
        // EDIT_MEMBER broadcast.
        rl_editMember_save.setClickable(false);

        ed_addMember_name = (EditText) findViewById(R.id.ed_addMember_name);
        ed_addMember_phone = (EditText) findViewById(R.id.ed_addMember_phone);
        ed_addMember_address = (EditText) findViewById(R.id.ed_addMember_address);
        iv_addMember_import = (ImageView) findViewById(R.id.iv_addMember_import);

        etOccupation = (EditText) findViewById(R.id.et_occupation);
        etSkinType = (EditText) findViewById(R.id.et_skinType);
        etHobby = (EditText) findViewById(R.id.et_hobby);
        etHealth = (EditText) findViewById(R.id.et_health);
        etMark = (EditText) findViewById(R.id.et_mark);
    }

    /**
     * 根据会员ID获取会员信息
     *
     * @param memberId
     */
    private void getMemberById(String memberId) {
        // Code 0 is treated as success and the result is cast to the member JSONObject; other
        // codes leave the form as it is, after the base ReListener handling.
        MemberHttp.getMemberByID(CustomApp.shopId, memberId, new ReListener(this){
            @Override
            public void result(int code, Object result) {
                super.result(code, result);
                if(code==0) {
                    JSONObject memberObj=(JSONObject)result;
                    name=JsUtils.getValueByName("name", memberObj);
                    phone=JsUtils.getValueByName("phone",memberObj);
                    sex=JsUtils.getValueByName("sex", memberObj);
                    address=JsUtils.getValueByName("addr", memberObj);
                    // Any watcher already attached fires on these calls, copying the loaded values
                    // into memberMsg, enabling save and setting isChanged, so isChanged is cleared
                    // afterwards.
                    ed_addMember_name.setText(name);
                    ed_addMember_phone.setText(phone);
                    ed_addMember_address.setText(address);
                    isChanged = false;
                    String birthday = JsUtils.getValueByName("birthday", memberObj);
                    // The server birthday is converted to yyyy-MM-dd text here, and buildJson
                    // turns that text back into a stamp with the same pattern.
                    String dateBirth = DataUtils.stampToDate("yyyy-MM-dd", birthday);
                    tvBirthday.setText(dateBirth);
                    String mark = JsUtils.getValueByName("mark", memberObj);
                    etMark.setText(mark);
                    String career = JsUtils.getValueByName("career", memberObj);
                    etOccupation.setText(career);
                    String skin = JsUtils.getValueByName("skin", memberObj);
                    etSkinType.setText(skin);
                    String like = JsUtils.getValueByName("like", memberObj);
                    etHobby.setText(like);
                    String health = JsUtils.getValueByName("health", memberObj);
                    etHealth.setText(health);
                }
            }
        });
    }




    /**
     * 从JsonArray获取宠物信息
     *
     * @param petsList
     * @param petsArray
     */
    private void setDataFromJson(ArrayList<PetsMsg> petsList, JSONArray petsArray) {

        // With no pets, one blank entry at index 0 with sex "1" is added so the list always has
        // something to edit.
        if (petsArray == null || petsArray.length() == 0) {
            PetsMsg petsMsg = new PetsMsg(0);
            petsMsg.setSex("1");
            petsList.add(petsMsg);
            return;
        }

        // Each array element becomes one PetsMsg whose index equals its position, so entry i
        // matches petsArray element i.
        for (int i = 0; i < petsArray.length(); i++) {
            JSONObject petObj = JsUtils.getJsobjectByPosition(petsArray, i);
            PetsMsg petsMsg = new PetsMsg(i);
            // species_id is read from the pet object itself, while the species name and type come
            // from the nested species_info object.
            String species_id = JsUtils.getValueByName("species_id", petObj);
            String member_pet_id = JsUtils.getValueByName("member_pet_id", petObj);
            String pet_name = JsUtils.getValueByName("name", petObj);
            String birthday = JsUtils.getValueByName("birthday", petObj);
            String sex = JsUtils.getValueByName("sex", petObj);
            String next_vaccine_time = JsUtils.getValueByName("next_vaccine_time", petObj);
            String next_repellent_time = JsUtils.getValueByName("next_repellent_time", petObj);
            String next_vaccine_is_notice = JsUtils.getValueByName("next_vaccine_is_notice", petObj);
            String next_repellent_is_notice = JsUtils.getValueByName("next_repellent_is_notice", petObj);
            String mark = JsUtils.getValueByName("mark", petObj);
            JSONObject speciesObj = JsUtils.getJsobjectByName("species_info", petObj);
            SpeciesMsg speciesMsg = new SpeciesMsg();
            String species_name = JsUtils.getValueByName("name", speciesObj);
            String type = JsUtils.getValueByName("type", speciesObj);
            speciesMsg.setType(type);
            speciesMsg.setSpecies_id(species_id);
            speciesMsg.setName(species_name);
            petsMsg.setName(pet_name);
            petsMsg.setMember_pet_id(member_pet_id);
            petsMsg.setBirthday(birthday);
            petsMsg.setMark(mark);
            petsMsg.setSex(sex);
            petsMsg.setVaccineNotice(next_vaccine_is_notice);
            petsMsg.setRepellentNotice(next_repellent_is_notice);
            petsMsg.setVaccine(next_vaccine_time);
            petsMsg.setRepellent(next_repellent_time);
            petsMsg.setSpecies_info(speciesMsg);
            petsList.add(petsMsg);
        }
    }





    /**
     * 界面上的所有监听事件
     */
    private void initEvent() {
        rlBirthday.setOnClickListener(this);
        rl_editMember_back.setOnClickListener(this);
        rl_editMember_save.setOnClickListener(this);
        iv_addMember_import.setOnClickListener(this);

        // Only non-empty text is recorded. Clearing the field keeps the previous value in
        // memberMsg and leaves save enabled.
        ed_addMember_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String name = ed_addMember_name.getText().toString();
                if (!name.equals("")) {
                    memberMsg.setName(name);
                    isChanged = true;
                    rl_editMember_save.setClickable(true);
                    rl_editMember_save.setBackgroundResource(R.color.Orange);
                }
            }
        });

        // Same rule for the phone: an emptied field keeps the last non-empty number in memberMsg.
        ed_addMember_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String phone = ed_addMember_phone.getText().toString();
                if (!phone.equals("")) {
                    memberMsg.setPhone(phone);
                    isChanged = true;
                    rl_editMember_save.setClickable(true);
                    rl_editMember_save.setBackgroundResource(R.color.Orange);
                }
            }
        });

        // Same rule for the address, stored as addr in memberMsg.
        ed_addMember_address.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String address = ed_addMember_address.getText().toString();
                if (!address.equals("")) {
                    memberMsg.setAddr(address);
                    isChanged = true;
                    rl_editMember_save.setClickable(true);
                    rl_editMember_save.setBackgroundResource(R.color.Orange);
                }
            }
        });
    }

    /**
     * Shows the wait toast first, then posts the code m to the handler, which starts the picker
     * activity when the message is handled.
     */
    private void improtContacts(int m) {
        ToasUtils.toastShort(this, "正在读取联系人，请稍后...");
        Message msg = new Message();
        msg.what = m;
        handler.sendMessage(msg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_addMember_import:
                // Code 1 selects the single-contact import, whose result comes back as request
                // code 1.
                improtContacts(1);
                break;
            case R.id.rl_birthday:
                mDatePickerDialog.setVibrate(true);
                // Years from 1950 up to the current year can be chosen.
                mDatePickerDialog.setYearRange(1950, mCalendar.get(Calendar.YEAR));
                mDatePickerDialog.setCloseOnSingleTapDay(false);
                mDatePickerDialog.setCancelable(true);
                mDatePickerDialog.show(getSupportFragmentManager(), DATEPICKER_TAG);
                break;
            case R.id.rl_editMember_back:
                // With unsaved edits, a dialog tagged "修改" is shown; its two buttons are handled
                // by cancelCallBack and entryCallBack.
                if (isChanged) {
                    new RemindDialog(this,"修改")
                            .setMid("您的更改尚未保存，是否保存修改？")
                            .setTitle("温馨提示")
                            .setCancelColor(R.color.white_background)
                            .setEntryColor(R.color.white_background)
                            .setTv_cancel_dialog_text("返回")
                            .setTv_entry_dialog_text("立即保存")
                            .setCallBack(this)
                            .showDialog();
                } else {
                    // Leaving without changes reopens the member's detail screen with the same id
                    // before closing this one.
                    ActivityJump.toActivityWith(this, VipDetailsActivity.class, memberId);
                    finish();
                }
                break;
            case R.id.rl_editMember_save:
                upDataMember();
                break;
        }
    }

    /**
     * A JSONException from building the payload is only printed, so no request is sent and the
     * screen stays open.
     */
    private void upDataMember(){
        try {
                buildJson();
            } catch (JSONException e) {
                e.printStackTrace();
            }
    }



    /**
     * The checks run in order: name, then a null or empty phone, then the mobile-number format.
     * Each failure shows a toast, greys out save and makes it unclickable until a watcher, an
     * import or a broadcast turns it on again.
     */
    private void buildJson() throws JSONException {
        JSONObject vipObj = new JSONObject();
        if (!StringUtils.strIsNull(memberMsg.getName())){
            vipObj.put("name", memberMsg.getName());
            vipObj.put("memberId", memberId);

            // This check comes before isMobileNO, so a null phone is rejected here and never
            // reaches the format check.
            if(memberMsg.getPhone()==null||memberMsg.getPhone().equals("")){
                ToasUtils.toastLong(EditMemberActivity.this, "电话号码格式不正确！");
                rl_editMember_save.setClickable(false);
                rl_editMember_save.setBackgroundResource(R.color.dark_gray);
                return;
            }
            if(StringUtils.isMobileNO(memberMsg.getPhone())){
                vipObj.put("phone",memberMsg.getPhone());
                // The sex loaded from the server is sent back as it was; this screen has no
                // control that changes it.
                vipObj.put("sex",sex);

                if (etOccupation.getText() != null&&!etOccupation.getText().equals("")) {
                    vipObj.put("career", etOccupation.getText());
                }
                if(ed_addMember_address.getText()!=null&&!ed_addMember_address.getText().equals("")){
                    vipObj.put("addr",ed_addMember_address.getText());
                }
                if(etSkinType.getText()!=null&&!etSkinType.getText().equals("")){
                    vipObj.put("skin",etSkinType.getText());
                }
                if(etHobby.getText()!=null&&!etHobby.getText().equals("")){
                    vipObj.put("like",etHobby.getText());
                }
                if(etMark.getText()!=null&&!etMark.getText().equals("")){
                    vipObj.put("mark",etMark.getText());
                }
                if (etHealth.getText() != null && !etHealth.getText().equals("")) {
                    vipObj.put("health", etHealth.getText());
                }
                // The birthday is sent only when the label no longer shows its placeholder text; a
                // ParseException is printed and the update is sent without a birthday.
                if(!tvBirthday.getText().equals("出生日期")){
                    try {
                        vipObj.put("birthday",DataUtils.dateToStamp("yyyy-MM-dd", tvBirthday.getText().toString()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                // On code 0 the save toast is shown, the detail screen is reopened and this
                // activity finishes; any other code leaves the form open for another try.
                MemberHttp.updateMember(this, vipObj, new ReListener(this) {
                    @Override
                    public void result(int code, Object result) {
                        super.result(code, result);
                        if(code==0){
                            ToasUtils.toastShort(EditMemberActivity.this,"保存成功！");
                            ActivityJump.toActivityWith(EditMemberActivity.this, VipDetailsActivity.class, memberId);
                            finish();
                        }
                    }
                });
            }else{
                ToasUtils.toastLong(EditMemberActivity.this, "电话号码格式不正确！");
                rl_editMember_save.setClickable(false);
                rl_editMember_save.setBackgroundResource(R.color.dark_gray);
            }
        }else{
            ToasUtils.toastLong(EditMemberActivity.this,"请输入姓名！");
            rl_editMember_save.setClickable(false);
            rl_editMember_save.setBackgroundResource(R.color.dark_gray);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null data intent, as on a cancelled pick, is ignored for every request code.
        if (data != null) {
            switch (requestCode) {
                // The contact's name and phone are stored in memberMsg directly, so buildJson sees
                // them even if the watchers skip empty values.
                case 1:
                    String contactName = data.getStringExtra("name");
                    String contactPhone = data.getStringExtra("phone");
                    memberMsg.setName(contactName);
                    memberMsg.setPhone(contactPhone);
                    hasName = true;
                    hasPhone = true;
                    // These setText calls also fire the watchers, which enable save and set
                    // isChanged when the text is non-empty.
                    ed_addMember_phone.setText(contactPhone);
                    ed_addMember_name.setText(contactName);
                    break;
                // A species pick replaces the species of the pet at typePos only, and then the
                // list is redrawn.
                case 3:
                    String name = data.getStringExtra("name");
                    String species_id = data.getStringExtra("species_id");
                    String type = data.getStringExtra("type");
                    SpeciesMsg speciesMsg = new SpeciesMsg();
                    speciesMsg.setType(type);
                    speciesMsg.setSpecies_id(species_id);
                    speciesMsg.setName(name);
                    petsList.get(typePos).setSpecies_info(speciesMsg);
                    petsAdapter.notifyDataSetChanged();
                    rl_editMember_save.setClickable(true);
                    rl_editMember_save.setBackgroundResource(R.color.Orange);
                    break;
            }
        }
    }

    @Override
    public void cancelCallBack(String tag) {
        switch (tag){
            // The tag matches the one given to RemindDialog in onClick. Cancel leaves without
            // saving and reopens the detail screen.
            case "修改":
                ActivityJump.toActivityWith(this, VipDetailsActivity.class, memberId);
                finish();
                break;
        }

    }

    @Override
    public void entryCallBack(String tag) {
        switch (tag){
            // Confirm runs the same save path as the save control, including its validation.
            case "修改":
                upDataMember();
                break;
        }

    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is zero-based, so it is shifted by one: year 1990, monthOfYear 0 and
        // dayOfMonth 5 give "1990-1-5". Setting isChanged makes the back control ask before
        // leaving.
        tvBirthday.setText(year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
        isChanged = true;
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        switch (keyCode) {
            // The hardware back key finishes at once and returns true to consume the event. It
            // skips both the unsaved-changes dialog and the reopening of the detail screen.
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
    protected void onResume() {
        super.onResume();
        // Page tracking starts here and ends in onPause, so each visible period is logged as one
        // page view.
        MobclickAgent.onPageStart("编辑会员界面");
        MobclickAgent.onResume(this);

        // A new receiver is built and registered on every resume and unregistered on pause.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ADD_VIP");
        intentFilter.addAction("EDIT_MEMBER");
        editMemberBroadcast = new EditMemberBroadcast();
        broadcastManager.registerReceiver(editMemberBroadcast, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("编辑会员界面");
        MobclickAgent.onPause(this);
        // The null checks cover a pause that comes before the first registration has set these
        // fields.
        if (broadcastManager != null && editMemberBroadcast != null) {
            broadcastManager.unregisterReceiver(editMemberBroadcast);
        }
    }




    /**
     * Receives the local broadcasts registered in onResume while the screen is in the foreground.
     */
    private class EditMemberBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // ADD_VIP is in the filter but has no case here, so only EDIT_MEMBER has an effect,
            // turning the save control back on.
            switch (intent.getAction()) {
                case "EDIT_MEMBER":
                    rl_editMember_save.setClickable(true);
                    rl_editMember_save.setBackgroundResource(R.color.Orange);
                    break;
            }
        }
    }
}
