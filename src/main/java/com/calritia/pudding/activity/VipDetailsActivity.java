/*
 * Shows one shop member's profile, cards and pets, and routes taps to the screens that edit or act
 * on that member. onCreate builds the views, wires the listeners, reads the member id from the
 * launching intent and fires two independent requests through MemberHttp. Their callbacks fill the
 * list header and the pet adapter, and they store the name, sex, phone, points and card id in
 * fields. onClick, sendData and the delete dialog later read those fields. The two responses may
 * arrive in either order, which is harmless because they write to separate views.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.adapter.VipdetailsPetAdapter;
import com.calritia.pudding.customview.BottomPopup;
import com.calritia.pudding.customview.RemindDialog;
import com.calritia.pudding.dataBean.PetsMsg;
import com.calritia.pudding.dataBean.SpeciesMsg;
import com.calritia.pudding.http.MemberHttp;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.utils.ActivityJump;
import com.calritia.pudding.utils.DataUtils;
import com.calritia.pudding.utils.JsUtils;
import com.calritia.pudding.utils.ToasUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 会员详情界面
 *
 * @ClassName: VipDetailsActivity
 */

public class VipDetailsActivity extends Activity implements View.OnClickListener,
        RemindDialog.RemindDialogCallBack {

    private TextView tvOccupation;// 职业
    private TextView tvSkinType;// 肤质
    private TextView tvHobby;// 爱好
    private TextView tvHealth;// 健康
    private TextView tvMark;// 备注
    private TextView tvBirthday;// 生日

    private ListView lv_vipDetails_pets;
    private ImageView iv_vipdetails_image;
    private TextView tv_vipdetails_phone;
    private TextView tv_vipdetails_phones;
    private TextView tv_vipdetails_level;
    private TextView tv_vipdetails_spending;
    private TextView tv_vipdetails_balance;
    private TextView tv_vipdetails_integral;
    private TextView tv_vipdetails_address;
    private TextView tv_vipdetails_oncecard;
    private TextView tv_vipdetails_name;
    private RelativeLayout rl_vipdetails_spending;
    private RelativeLayout rl_vipdetails_level;
    private RelativeLayout rl_vipdetails_balance;
    private RelativeLayout rl_vipdetails_integral;
    private RelativeLayout rl_vipdetails_oncecard;
    private RelativeLayout rl_vipdetails_name;
    private ImageView iv_vipdetails_back;
    private ImageView iv_vipdetails_more;
    private BottomPopup bottomPopup;
    /**
     * Member id from the launching intent; passed to every request and to each screen opened from
     * here.
     */
    private String memberId;
    /**
     * Taken from level.level_id in the member response; stays null until that response arrives,
     * and sendData forwards it as card_id.
     */
    private String cardId;

    /**
     * Rebuilt on every successful member response; one entry per element of the pets array, in
     * array order.
     */
    private ArrayList<PetsMsg> petsMsgList;
    private VipdetailsPetAdapter vipdetailsPetAdapter;
    /**
     * Inflated list header holding the profile rows, so the whole profile scrolls together with
     * the pet list below it.
     */
    private View header;

    /**
     * The member_* fields and integral start null and are filled only by the getMemberByID
     * callback, so taps that arrive before it return forward nulls.
     */
    private String member_name;
    private String activityName;
    private String member_sex;
    private String member_phone;
    public String integral;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_details);
        // The translucent status flag and the tint both need API 19 or later; older devices keep
        // the default status bar.
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.backgurangde);// 通知栏所需颜色
        }
        // initView must run before initEvent, because the listeners attach to views found there,
        // and both must run before the requests, because the callbacks write into those views.
        initView();
        initEvent();
        // Precondition: the starting intent carries extras with "member_id"; getExtras is read
        // without a null check.
        Bundle bundle = getIntent().getExtras();
        memberId = bundle.getString("member_id");
        activityName = bundle.getString("ActivityName");

        // Both requests start at once; neither waits for the other.
        getMemberByID(memberId);
        getMemberOnceCards(memberId);

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("会员详情界面"); // 统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("会员详情界面"); // 保证 onPageEnd 在 onPause 之前调用
        MobclickAgent.onPause(this);
    }

    /**
     * Registers this activity as the click handler for the back and more icons and for five header
     * rows. The popup rows handled in onClick are wired through bottomPopup instead.
     */
    private void initEvent() {
        iv_vipdetails_back.setOnClickListener(this);
        iv_vipdetails_more.setOnClickListener(this);
        rl_vipdetails_integral.setOnClickListener(this);
        rl_vipdetails_balance.setOnClickListener(this);
        rl_vipdetails_level.setOnClickListener(this);
        rl_vipdetails_oncecard.setOnClickListener(this);
        rl_vipdetails_spending.setOnClickListener(this);

    }

    private void initView() {
        iv_vipdetails_back = (ImageView) findViewById(R.id.iv_vipdetails_back);
        iv_vipdetails_more = (ImageView) findViewById(R.id.iv_vipdetails_more);
        lv_vipDetails_pets = (ListView) findViewById(R.id.lv_vipDetails_pets);

        // Inflated with a null parent, so the header takes its size from the ListView once it is
        // added.
        header = getLayoutInflater().inflate(R.layout.header_vip_details, null);
        tvOccupation = (TextView) header.findViewById(R.id.tv_occupation);
        tvSkinType = (TextView) header.findViewById(R.id.tv_skinType);
        tvHobby = (TextView) header.findViewById(R.id.tv_hobby);
        tvHealth = (TextView) header.findViewById(R.id.tv_health);
        tvMark = (TextView) header.findViewById(R.id.tv_mark);
        tvBirthday = (TextView) header.findViewById(R.id.tv_birthday);

        iv_vipdetails_image = (ImageView) header
                .findViewById(R.id.iv_vipdetails_image);
        tv_vipdetails_phone = (TextView) header
                .findViewById(R.id.tv_vipdetails_phone);
        tv_vipdetails_name = (TextView) header
                .findViewById(R.id.tv_vipdetails_name);
        tv_vipdetails_level = (TextView) header
                .findViewById(R.id.tv_vipdetails_level);
        tv_vipdetails_spending = (TextView) header
                .findViewById(R.id.tv_vipdetails_spending);
        tv_vipdetails_balance = (TextView) header
                .findViewById(R.id.tv_vipdetails_balance);
        tv_vipdetails_integral = (TextView) header
                .findViewById(R.id.tv_vipdetails_integral);
        tv_vipdetails_oncecard = (TextView) header
                .findViewById(R.id.tv_vipdetails_oncecard);
        tv_vipdetails_phones = (TextView) header
                .findViewById(R.id.tv_vipdetails_phones);
        tv_vipdetails_address = (TextView) header
                .findViewById(R.id.tv_vipdetails_address);
        rl_vipdetails_spending = (RelativeLayout) header
                .findViewById(R.id.rl_vipdetails_spending);
        rl_vipdetails_level = (RelativeLayout) header
                .findViewById(R.id.rl_vipdetails_level);
        rl_vipdetails_balance = (RelativeLayout) header
                .findViewById(R.id.rl_vipdetails_balance);
        rl_vipdetails_integral = (RelativeLayout) header
                .findViewById(R.id.rl_vipdetails_integral);
        rl_vipdetails_oncecard = (RelativeLayout) header
                .findViewById(R.id.rl_vipdetails_oncecard);
        rl_vipdetails_name = (RelativeLayout) header
                .findViewById(R.id.rl_vipdetails_name);
        // The header is added here, before any adapter is set, because the adapter is only
        // attached later in the member callback.
        lv_vipDetails_pets.addHeaderView(header);
        // The popup gets this activity as its listener, so the rl_popup_* ids are resolved in
        // onClick.
        bottomPopup = new BottomPopup(this, this);

    }

    /**
     * 根据会员ID获取会员信息
     *
     * @param memberId 会员ID
     */
    private void getMemberByID(String memberId) {
        MemberHttp.getMemberByID(CustomApp.shopId, memberId, new ReListener(
                this) {

            @Override
            public void result(int code, Object result) {
                // super.result runs before the data is handled here, while the other two callbacks
                // call it afterwards.
                super.result(code, result);
                // Only code 0 fills the screen; on any other code the header keeps its layout
                // defaults and no adapter is set.
                if (code == 0) {
                    String value;
                    JSONObject memberObj = (JSONObject) result;
                    // 生日
                    String birthday = JsUtils.getValueByName("birthday",
                            memberObj);
                    // Converts the birthday stamp into yyyy-MM-dd text for display.
                    String dateBirth = DataUtils.stampToDate("yyyy-MM-dd",
                            birthday);
                    tvBirthday.setText(dateBirth);
                    // 备注
                    String mark = JsUtils.getValueByName("mark", memberObj);
                    tvMark.setText(mark);
                    // 职业
                    String career = JsUtils.getValueByName("career", memberObj);
                    tvOccupation.setText(career);
                    // 肤质
                    String skin = JsUtils.getValueByName("skin", memberObj);
                    tvSkinType.setText(skin);
                    // 爱好
                    String like = JsUtils.getValueByName("like", memberObj);
                    tvHobby.setText(like);
                    // 健康
                    String health = JsUtils.getValueByName("health", memberObj);
                    tvHealth.setText(health);
                    // 会员卡余额
                    String balance = JsUtils.getValueByName("balance",
                            memberObj);
                    // 会员卡
                    JSONObject levelObj = JsUtils.getJsobjectByName("level",
                            memberObj);
                    String level_name = JsUtils.getValueByName("name", levelObj);
                    // Kept in a field so sendData can pass it on as card_id.
                    cardId = JsUtils.getValueByName("level_id", levelObj);
                    // 宠物
                    JSONArray petArray = JsUtils.getjsonArrayByName("pets",
                            memberObj);
                    // 会员姓名
                    String name = JsUtils.getValueByName("name", memberObj);
                    member_name = name;
                    // 消费总金额
                    String spending = JsUtils.getValueByName("spending",
                            memberObj);
                    // 会员积分
                    String integralText = JsUtils.getValueByName("integral",
                            memberObj);
                    integral = integralText;
                    // 会员电话
                    String phone = JsUtils.getValueByName("phone", memberObj);
                    member_phone = phone;
                    // 会员地址
                    String addr = JsUtils.getValueByName("addr", memberObj);
                    // 会员性别
                    if (JsUtils.getValueByName("sex", memberObj).equals("1")) {
                        iv_vipdetails_image.setImageDrawable(getResources()
                                .getDrawable(R.drawable.on_vip_boy));
                        member_sex = "男";
                    } else {
                        iv_vipdetails_image.setImageDrawable(getResources()
                                .getDrawable(R.drawable.on_vip_girl));
                        member_sex = "女";
                    }
                    tv_vipdetails_name.setText(name);
                    // A null level name means the member has no card, so a placeholder label is
                    // shown in light gray.
                    if (level_name == null) {
                        tv_vipdetails_level.setText("无会员卡");
                        tv_vipdetails_level.setTextColor(getResources().getColor(R.color.light_gray));
                    } else {
                        tv_vipdetails_level.setText(level_name);
                    }
                    tv_vipdetails_spending.setText(spending);
                    tv_vipdetails_balance.setText(balance);
                    tv_vipdetails_integral.setText(integral);
                    // When the shop setting CustomApp.customerPhone is off, a fixed masked value
                    // replaces the real number on screen. The real phone is still kept in
                    // member_phone for the delete dialog.
                    if (CustomApp.customerPhone) {
                        value = phone;
                    } else {
                        value = "1**********";
                    }

                    // A null phone becomes an empty builder, so the length check below skips it.
                    StringBuilder buffer = new StringBuilder(value == null ? "" : value);
                    // Inserts dashes after the third and seventh digits. For example, 13812345678
                    // becomes 138-12345678 after insert(3), and then insert(8) gives
                    // 138-1234-5678. The mask 1********** becomes 1**-****-****.
                    if (buffer.length() >= 7) {
                        buffer.insert(3, "-");
                        buffer.insert(8, "-");
                    }

                    // The same formatted builder feeds both phone views.
                    tv_vipdetails_phones.setText(buffer);

                    tv_vipdetails_address.setText(addr);
                    tv_vipdetails_phone.setText(buffer);

                    petsMsgList = new ArrayList<PetsMsg>();
                    if (petArray != null) {
                        for (int i = 0; i < petArray.length(); i++) {
                            JSONObject petObj = JsUtils.getJsobjectByPosition(
                                    petArray, i);
                            // The loop index i is handed to PetsMsg as the pet's position.
                            PetsMsg petsMsg = new PetsMsg(i);
                            String petsName = JsUtils.getValueByName("name",
                                    petObj);
                            petsMsg.setName(petsName);
                            // A birthday of "0" marks an unknown date and shows as empty text. Any
                            // other value is converted by DataUtils.getYeas.
                            if (!JsUtils.getValueByName("birthday", petObj)
                                    .equals("0")) {
                                try {
                                    String birthsday = DataUtils.getYeas(JsUtils
                                            .getValueByName("birthday", petObj));
                                    petsMsg.setBirthday(birthsday);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                petsMsg.setBirthday("");
                            }
                            petsMsg.setSex(JsUtils.getValueByName("sex", petObj));
                            JSONObject species_info = JsUtils
                                    .getJsobjectByName("species_info", petObj);
                            SpeciesMsg speciesMsg = new SpeciesMsg();
                            speciesMsg.setType(JsUtils.getValueByName("type",
                                    species_info));
                            petsMsg.setSpecies_name(JsUtils.getValueByName(
                                    "name", species_info));
                            petsMsg.setSpecies_info(speciesMsg);
                            petsMsgList.add(petsMsg);
                        }
                    }
                    // With no pets, including a missing pets array, the pets row in the header is
                    // hidden.
                    if (petsMsgList.size() == 0) {
                        rl_vipdetails_name.setVisibility(View.GONE);
                    }
                    // context is not a field of this activity, so it resolves to a member
                    // inherited from ReListener.
                    vipdetailsPetAdapter = new VipdetailsPetAdapter(context,
                            petsMsgList);
                    lv_vipDetails_pets.setAdapter(vipdetailsPetAdapter);
                }
            }
        });

    }

    /**
     * 根据会员id获取所有会员卡
     */
    private void getMemberOnceCards(String memberId) {
        MemberHttp.getMemberOnceCards(CustomApp.shopId,
                memberId, new ReListener(this) {
                    @Override
                    public void result(int code, Object result) {
                        // Only the count of once-cards is shown, never their contents. For
                        // example, three cards show "3 张", while a null or empty array shows "0".
                        if (code == 0) {
                            JSONArray onceCardArray = (JSONArray) result;
                            if (onceCardArray != null
                                    && onceCardArray.length() != 0) {
                                String num = String.valueOf(onceCardArray
                                        .length());

                                tv_vipdetails_oncecard.setText(num + " 张");
                            } else {
                                tv_vipdetails_oncecard.setText("0");
                            }
                        }
                        super.result(code, result);
                    }

                });
    }

    /**
     * Adds or clears FLAG_TRANSLUCENT_STATUS without touching the other window flags. OR sets the
     * bit; AND with its complement clears only that bit. This file only calls it with true.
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_vipdetails_back:
                finish();
                break;
            case R.id.iv_vipdetails_more:
                // For a demo account on either of the two listed shop ids, the edit/delete popup
                // is blocked and a view-only toast appears instead.
                if (CustomApp.isDemo && (CustomApp.shopId.equals("64") || CustomApp.shopId.equals("53"))) {
                    ToasUtils.toastShort(this, "该店铺仅供查看数据！！");
                } else {
                    bottomPopup.showPopupWindow(iv_vipdetails_more, this);
                }
                break;
            // The level row and the balance row both open the recharge screen through sendData.
            // Unlike the other rows, they do not finish this screen, so it stays on the back
            // stack.
            case R.id.rl_vipdetails_level:
                sendData();
                break;
            case R.id.rl_vipdetails_spending:
                // Finishing after the jump removes this screen, so returning from the next one
                // does not come back here.
                ActivityJump.toActivityWith(this, SpendingRecordActivity.class, memberId);
                finish();
                break;
            case R.id.rl_vipdetails_balance:
                sendData();
                break;
            case R.id.rl_vipdetails_integral:
                // CLEAR_TOP makes an existing MemberPointsActivity in this task come forward and
                // clears the activities above it, instead of stacking a second copy.
                Intent sintent = new Intent(this, MemberPointsActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle sbundle = new Bundle();
                sbundle.putString("member_id", memberId);
                sbundle.putString("integral", integral);
                sintent.putExtras(sbundle);
                startActivity(sintent);
                finish();
                break;

            case R.id.rl_vipdetails_oncecard:
                Intent intent = new Intent(this, OnceCardActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("member_id", memberId);
                bundle.putString("member_name", member_name);
                // The card name is read from the level view, so it is the placeholder text when
                // the member has no card.
                bundle.putString("card_name", tv_vipdetails_level.getText().toString());
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
                break;

            case R.id.rl_popup_delete:

                // The tag "删除会员" given here is the string entryCallBack switches on, so the two
                // must match. Sex and phone come from fields set by the member callback.
                new RemindDialog(this, "删除会员").setTitle("会员:" + member_name)
                        .setCancelColor(R.color.white_background)
                        .setTv_cancel_dialog_text("取消")
                        .setTv_entry_dialog_text("确定删除")
                        .setEntryColor(R.color.white_background)
                        .setMid("性别: " + member_sex)
                        .setMid1("电话: " + member_phone)
                        .setCallBack(this).showDialog();

                // The popup is dismissed right after the dialog is shown, so only the dialog stays
                // on screen.
                bottomPopup.dismiss();
                break;
            // Opens the edit screen for the same member, then finishes this screen.
            case R.id.rl_popup_edit:
                ActivityJump.toActivityWith(this, EditMemberActivity.class, memberId);
                finish();
                bottomPopup.dismiss();
                break;
            default:
                break;
        }
    }

    private void deleteMember() {
        MemberHttp.deleteMember(memberId,
                new ReListener(this) {

                    @Override
                    public void result(int code, Object result) {
                        // On any non-zero code, nothing happens here and the screen stays open;
                        // whatever is reported is left to super.result.
                        if (code == 0) {
                            ToasUtils.toastShort(VipDetailsActivity.this, "删除成功");
                            // Opens the member list screen before finishing, so the user lands on
                            // the list rather than on a stale detail screen.
                            ActivityJump.toActivity(VipDetailsActivity.this, VipActivity.class);
                            finish();
                        }
                        super.result(code, result);
                    }
                });

    }

    /**
     * 充值界面跳转
     */
    public void sendData() {
        // Sends member id, name, card id and the card name shown on screen to BalanceActivity.
        // cardId and member_name stay null if the member response has not arrived yet.
        Intent intent = new Intent(this, BalanceActivity.class);
        Bundle bundle = new Bundle();

        bundle.putString("member_id", memberId);
        bundle.putString("member_name", member_name);
        bundle.putString("card_id", cardId);
        bundle.putString("card_name", tv_vipdetails_level.getText().toString());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void cancelCallBack(String tag) {

    }

    @Override
    public void entryCallBack(String tag) {
        // Only the delete tag has an action; any other tag falls through and does nothing.
        switch (tag) {
            case "删除会员":
                // deleteMember is asynchronous; the jump to VipActivity and finish() run once the
                // server confirms the deletion.
                deleteMember();
                break;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here, returning true, and just finishes the screen. The other rows that
        // navigate away also call finish themselves. Other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


}
