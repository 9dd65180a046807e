/*
 * Lets the user choose several entries from the contact list returned by GetContactsInfo and add
 * them as members in one batch request. initView loads and sorts the list and binds it to a
 * ContactsAdapter, initEvent wires the click handlers, and getIsVip sets mIsVip for the current
 * shop in the background. The completion button can be clicked only while at least one entry is
 * chosen, and tapping it runs buildJson. buildJson either shows the VIP reminder dialog when the
 * 50-member limit would be passed, or calls MemberHttp.batchAddMember. On success the activity
 * finishes with result code 2 and the number of added members as a string extra, while the side
 * bar scrolls the list to a letter and shows it in a floating tip.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.adapter.ContactsAdapter;
import com.calritia.pudding.api.NetApi;
import com.calritia.pudding.api.bean.GetIsVipBean;
import com.calritia.pudding.base.BaseSubscriber;
import com.calritia.pudding.customview.RemindDialog;
import com.calritia.pudding.dataBean.ContactsMsg;
import com.calritia.pudding.http.MemberHttp;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.utils.ActivityJump;
import com.calritia.pudding.utils.ContactsUtils.CompareSort;
import com.calritia.pudding.utils.ContactsUtils.SideBarView;
import com.calritia.pudding.utils.GetContactsInfo;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 批量导入通讯录
 */
public class ImportContactsActivity extends Activity implements View.OnClickListener, SideBarView.LetterSelectListener, RemindDialog.RemindDialogCallBack {

    private RelativeLayout rl_importContacts_back;

    private ListView lv_importContacts;
    private TextView tv_importContacts_import;
    private RelativeLayout rl_importContacts_compelet;
    private SideBarView sidebar;
    /**
     * Floating letter label, visible only between a side bar select and the matching release.
     */
    private TextView tv_importContacts_tip;

    /**
     * AVLoadingIndicatorView
     */
    private AVLoadingIndicatorView av_importContacts;


    /**
     * 返回数据List
     */
    private ArrayList<ContactsMsg> contactsMsgList;

    /**
     * 全选按钮点击显示
     */
    private boolean chooseAll = false;

    /**
     * 适配器
     */
    private ContactsAdapter contactsAdapter;

    /**
     * 是否开通Vip
     */
    private boolean mIsVip = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The translucent status bar and its tint are applied only from KitKat on, which matches
        // the TargetApi on setTranslucentStatus.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.backgurangde);//通知栏所需颜色
        }
        setContentView(R.layout.activity_improt_contacts);

        // initView must run before initEvent, because initEvent registers the item listener on the
        // contactsAdapter that initView creates.
        initView();
        initEvent();

        //获取当前是否Vip
        getIsVip();
    }

    /**
     * Sets or clears FLAG_TRANSLUCENT_STATUS on a copy of the window attributes; the change takes
     * effect only when they are written back with setAttributes.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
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


    /**
     * 获取当前是否开通Vip
     */
    private void getIsVip() {
        Map<String, String> arg = new HashMap<>();
        arg.put("shopId", CustomApp.shopId);
        // The request runs on the io scheduler and its result is delivered on the main thread, the
        // same thread on which buildJson later reads mIsVip.
        NetApi.getInstance().getIsVip(arg).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new BaseSubscriber<GetIsVipBean>(this) {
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
                        // Any non-null data counts as VIP. Until a response arrives, or if the
                        // call fails, mIsVip stays false and buildJson applies the 50-member
                        // limit.
                        if (getIsVipBean.getData() != null) {
                            mIsVip = true;
                        }
                    }
                });
    }


    /**
     * 各个控件的点击事件
     */
    private void initEvent() {
        // The completion button starts out disabled; only an item choice or select-all enables it.
        rl_importContacts_back.setOnClickListener(this);
        tv_importContacts_import.setOnClickListener(this);
        rl_importContacts_compelet.setOnClickListener(this);

        //使完成按钮不可点击
        rl_importContacts_compelet.setClickable(false);

        //ListView选择监听
        contactsAdapter.setOnMyItemClickListener(new ContactsAdapter.OnMyItemClickListener() {
            @Override
            public void onMyItemClick(int position, Object object) {
                // 获得点击项的对象
                ContactsMsg contactsMsg = (ContactsMsg) object;

                // 有选中项时完成按钮可点击并变色
                if (contactsMsg.isChoose()) {
                    // A clicked item that is now chosen enables the button and turns it orange,
                    // whatever its state was before.
                    rl_importContacts_compelet.setClickable(true);
                    rl_importContacts_compelet.setBackgroundColor(getResources().getColor(R.color.Orange));
                }

                //一个都没有选中时完成按钮不可点击并变灰
                int isChoosed = 0;
                // After every item click, all of contactsMsgList (the list handed to setData) is
                // recounted. Zero chosen entries disables and greys the button, which covers the
                // last entry being unchosen. Example: two chosen, one tapped off, count 1, so the
                // button stays enabled.
                for (int i = 0; i < contactsMsgList.size(); i++) {
                    ContactsMsg contactsMsg1 = contactsMsgList.get(i);
                    if (contactsMsg1.isChoose()) {
                        isChoosed++;
                    }
                }
                if (isChoosed == 0) {
                    rl_importContacts_compelet.setClickable(false);
                    rl_importContacts_compelet.setBackgroundColor(getResources().getColor(R.color.dark_gray));
                }
            }
        });
    }

    /**
     * 获取控件
     */
    private void initView() {

        lv_importContacts = (ListView) findViewById(R.id.lv_importContacts);
        rl_importContacts_back = (RelativeLayout) findViewById(R.id.rl_importContacts_back);
        tv_importContacts_import = (TextView) findViewById(R.id.tv_importContacts_import);
        rl_importContacts_compelet = (RelativeLayout) findViewById(R.id.rl_importContacts_compelet);
        av_importContacts = (AVLoadingIndicatorView) findViewById(R.id.av_importContacts);
        sidebar = (SideBarView) findViewById(R.id.sidebar);
        tv_importContacts_tip = (TextView) findViewById(R.id.tv_importContacts_tip);
        GetContactsInfo contactsInfo = new GetContactsInfo(this);
        contactsMsgList = new ArrayList<>();
        // The list from getLocalContactsInfos replaces the empty list created just above, and is
        // sorted with CompareSort before binding, so the adapter receives it in sorted order.
        contactsMsgList = (ArrayList<ContactsMsg>) contactsInfo.getLocalContactsInfos();
        //排序
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        Collections.sort(contactsMsgList, new CompareSort());
        contactsAdapter = new ContactsAdapter(this);
        contactsAdapter.setData(contactsMsgList);
        lv_importContacts.setAdapter(contactsAdapter);
        // The activity itself receives the select, change and release events from the side bar.
        sidebar.setOnLetterSelectListen(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_importContacts_back://返回键
                finish();
                break;
            case R.id.tv_importContacts_import:
                //全选
                if (chooseAll) {
                    contactsAdapter.setAllUnchoose();
                    chooseAll = false;
                    tv_importContacts_import.setText("全选");

                    rl_importContacts_compelet.setClickable(false);
                    rl_importContacts_compelet.setBackgroundColor(getResources().getColor(R.color.dark_gray));
                } else {
                    contactsAdapter.setAllChoose();
                    chooseAll = true;
                    tv_importContacts_import.setText("取消全选");

                    rl_importContacts_compelet.setClickable(true);
                    rl_importContacts_compelet.setBackgroundColor(getResources().getColor(R.color.Orange));
                }
                break;
            case R.id.rl_importContacts_compelet://完成按钮
                // The loading indicator is shown before the request is built; buildJson hides it
                // again when the limit dialog appears or when the batch call returns.
                av_importContacts.smoothToShow();
                try {
                    buildJson();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * 构建Json
     */
    private void buildJson() throws JSONException {
        //获得Adapter中的列表
        ArrayList<ContactsMsg> contactsMsgList = contactsAdapter.getList();
        // Only chosen entries are added, each as an object holding name, phone and the current
        // shop id, so the array length equals the number of chosen contacts.
        JSONArray memberArry = new JSONArray();
        for (int i = 0; i < contactsMsgList.size(); i++) {
            JSONObject memberObj = new JSONObject();
            ContactsMsg contactsMsg = contactsMsgList.get(i);
            if (contactsMsg.isChoose()) {
                memberObj.put("name", contactsMsg.getName());
                memberObj.put("phone", contactsMsg.getPhone());
                memberObj.put("shopId", CustomApp.shopId);
                memberArry.put(memberObj);
            }
        }

        //限制50人
        if (VipActivity.mVipCount + memberArry.length() > 50 && !mIsVip) {
            // The limit applies only to shops that are not VIP. For example, 45 existing members
            // plus 6 chosen gives 51, which is over 50, so the dialog is shown and nothing is
            // sent. 45 plus 5 gives exactly 50, and the batch request goes ahead.
            av_importContacts.smoothToHide();
            // The dialog tag passed here is the one entryCallBack matches to open OpenVipActivity.
            new RemindDialog(this, "开通VIP")
                    .setTitle("温馨提示")
                    .setMid2("会员总数已达50个限制，如需添加更多会员，需开通VIP功能")
                    .setCancelColor(R.color.white_background)
                    .setEntryColor(R.color.white_background)
                    .setTv_entry_dialog_text("确定")
                    .setTv_cancel_dialog_text("取消")
                    .setCallBack(this).showDialog();
        }
        //已开通VIP或不超过50人
        else {
            //批量添加会员
            MemberHttp.batchAddMember(this, memberArry, new ReListener(this) {
                @Override
                public void result(int code, Object result) {
                    // The indicator is hidden for every result code. Code 0 counts as success: the
                    // result is read as a JSONArray, its length becomes the number extra, and the
                    // activity returns result code 2 and finishes. super.result runs afterwards
                    // for every code.
                    av_importContacts.smoothToHide();
                    if (code == 0) {
                        JSONArray r = (JSONArray) result;
                        int number = r.length();
                        Intent intent = new Intent();
                        intent.putExtra("number", String.valueOf(number));
                        setResult(2, intent);
                        finish();
                    }
                    super.result(code, result);
                }
            });
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity directly and is reported as handled, so the default
        // back handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * SideBar点击回调方法
     *
     * @param letter
     */
    @Override
    public void onLetterSelected(String letter) {
        // Selecting a letter scrolls the list and shows the tip. Later changes only scroll and
        // update the text, and the release hides the tip again.
        setListviewPosition(letter);
        tv_importContacts_tip.setText(letter);
        tv_importContacts_tip.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLetterChanged(String letter) {
        setListviewPosition(letter);
        tv_importContacts_tip.setText(letter);
    }

    @Override
    public void onLetterReleased(String letter) {
        tv_importContacts_tip.setVisibility(View.GONE);
    }


    private void setListviewPosition(String letter) {
        int firstLetterPosition = contactsAdapter.getFirstLetterPosition(letter);
        // -1 from the adapter means no entry starts with that letter, so the list stays where it
        // is.
        if (firstLetterPosition != -1) {
            lv_importContacts.setSelection(firstLetterPosition);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Each page start here pairs with the page end in onPause under the same page name.
        MobclickAgent.onPageStart("批量导入通讯录");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("批量导入通讯录");
        MobclickAgent.onPause(this);
    }

    /**
     * 开通Vip提示框回调
     *
     * @param tag
     */
    @Override
    public void cancelCallBack(String tag) {

    }

    @Override
    public void entryCallBack(String tag) {
        // Only the tag given to the limit dialog is acted on: confirming opens OpenVipActivity
        // with this activity's name passed along. Cancelling does nothing.
        switch (tag) {
            case "开通VIP":
                ActivityJump.JumpWithActivityName(this, OpenVipActivity.class, "ImportContactsActivity");
                break;
        }
    }
}
