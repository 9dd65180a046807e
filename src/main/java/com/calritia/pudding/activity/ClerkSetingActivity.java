/*
 * Shows the current shop's clerks in a pull-to-refresh list and sends each tap either to a clerk's
 * detail screen or to adding a clerk. onCreate builds the views, wires the listeners and starts
 * two requests: getStaff fills clerkList and sets a fresh ClerkAdapter, and getIsVip sets mIsVip
 * once the server answers. A pull calls Refresh, which posts message 0 to the handler, and the
 * handler calls getStaff again. onItemClick reads clerkList and mIsVip together to decide whether
 * adding a clerk goes ahead or a VIP prompt is shown instead.
 */
package com.calritia.pudding.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.adapter.ClerkAdapter;
import com.calritia.pudding.api.NetApi;
import com.calritia.pudding.api.bean.GetIsVipBean;
import com.calritia.pudding.base.BaseSubscriber;
import com.calritia.pudding.customview.RefreshableView;
import com.calritia.pudding.customview.RemindDialog;
import com.calritia.pudding.dataBean.ClerkMsg;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.http.ShopHttp;
import com.calritia.pudding.utils.ActivityJump;
import com.calritia.pudding.utils.JsUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ClerkSetingActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,RemindDialog.RemindDialogCallBack {
    private ImageView iv_clerkseting_back;
    private ImageView iv_viewaddclerk_addclerk;
    private ListView lv_clerkseting;
    private ClerkAdapter clerkAdapter;
    private RefreshableView refrelash_clerkseting;
    private Handler handler;
    /**
     * Holds the clerks in list order and is passed to each new ClerkAdapter; list positions below
     * its size index into it, and the first position past its end is the add-clerk footer.
     */
    private ArrayList<ClerkMsg> clerkList = new ArrayList<ClerkMsg>();
    /**
     * Row from view_clerk_seting, added as a selectable footer, so it sits at position
     * clerkList.size() and onItemClick treats a tap on it as adding a clerk.
     */
    private View footer;
    private TextView tv_item_loadmore;
    private int visibleItemCount;
    /**
     * Second footer, added as not selectable and hidden right after it is created in initView.
     */
    private View loadmore;
    boolean isLastRow = false;
    private boolean isLoad = false;
    private boolean isPull = false;
    private RelativeLayout rl_lodeImage;
    /**
     * False until getIsVip gets an answer with data; nothing sets it back to false, so a shop seen
     * as VIP once stays VIP for the life of this screen.
     */
    private boolean mIsVip = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clerk_seting);
        // Status bar tinting runs only on API 19 and up, the level that setTranslucentStatus is
        // annotated for.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.backgurangde);//通知栏所需颜色
        }
        initView();
        initEvent();
        initData();
        getStaff();
        getIsVip();
        // Created on the main thread in onCreate, so the refetch runs there whatever thread sends
        // the message. getStaff clears the list when its answer arrives, so overlapping loads do
        // not double it.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    isPull = true;
                    getStaff();
                }
            }
        };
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

    private void initData() {
    }

    private void initEvent() {
        iv_clerkseting_back.setOnClickListener(this);
        iv_viewaddclerk_addclerk.setOnClickListener(this);
        lv_clerkseting.setOnItemClickListener(this);
        refrelash_clerkseting.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                Refresh();
            }
        }, refrelash_clerkseting.getId());

    }

    /**
     * Waits 800 ms, then asks the handler to reload the clerks and ends the refresh animation; the
     * clerks arrive later through getStaff's network answer, so finishRefreshing is called before
     * the new list is shown.
     */
    private void Refresh() {
        try {
            Thread.sleep(800);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // 发送消息更新UI
        Message msg = new Message();
        msg.what = 0;
        handler.sendMessage(msg);
        refrelash_clerkseting.finishRefreshing();
    }

    private void initView() {
        iv_clerkseting_back = (ImageView) findViewById(R.id.iv_clerkseting_back);
        refrelash_clerkseting = (RefreshableView) findViewById(R.id.refrelash_clerkseting);
        lv_clerkseting = (ListView) findViewById(R.id.lv_clerkseting);
        iv_viewaddclerk_addclerk = (ImageView) getLayoutInflater().inflate(R.layout.view_clerk_seting, null).findViewById(R.id.iv_viewaddclerk_addclerk);
        footer = LayoutInflater.from(this).inflate(R.layout.view_clerk_seting, null);
        lv_clerkseting.addFooterView(footer);
        loadmore = getLayoutInflater().inflate(R.layout.item_lodamore, null);
        tv_item_loadmore = (TextView) loadmore.findViewById(R.id.tv_lodemore);
        rl_lodeImage = (RelativeLayout) loadmore.findViewById(R.id.rl_lodeImage);
        // Passing false for isSelectable keeps this row from reaching onItemClick.
        lv_clerkseting.addFooterView(loadmore, null, false);
        loadmore.setVisibility(View.GONE);
    }

    private void loadmore() {
    }

    //获取店员
    private void getStaff() {
        ShopHttp.getStaff(CustomApp.shopId, new ReListener(this) {
            @Override
            public void result(int code, Object result) {
                // Only code 0 replaces the list and clears isPull; on any other code the old rows
                // and adapter stay as they were. super.result runs afterwards for every code.
                if (code == 0) {
                    JSONArray clerkArray = (JSONArray) result;

                    // Replaces the contents of clerkList with this response, so responses that
                    // overlap do not stack. A new adapter is set on every successful response.
                    clerkList.clear();
                    setDataFromJSon(clerkList, clerkArray);
                    clerkAdapter = new ClerkAdapter(context, clerkList);
                    lv_clerkseting.setAdapter(clerkAdapter);
                    isPull = false;
                }
                super.result(code, result);
            }
        });

    }

    /**
     * Appends one ClerkMsg per array entry whose type field is not "1", copying six string fields
     * by name. For three entries with types "1", "2", "2", two clerks are added, in their array
     * order.
     */
    private void setDataFromJSon(ArrayList<ClerkMsg> mList, JSONArray jsonArray) {
        int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            JSONObject object1 = JsUtils.getJsobjectByPosition(jsonArray, i);
            String typeStr = JsUtils.getValueByName("type", object1);
            //跳过type为1的记录
            if (!typeStr.equals("1")) {

                String truename = JsUtils.getValueByName("truename", object1);
                String phone = JsUtils.getValueByName("phone", object1);
                String sex = JsUtils.getValueByName("sex", object1);
                String powers = JsUtils.getValueByName("powers", object1);
                String user_id = JsUtils.getValueByName("user_id", object1);
                String created = JsUtils.getValueByName("created", object1);
                ClerkMsg clerkMsg = new ClerkMsg();
                clerkMsg.setTruename(truename);
                clerkMsg.setPhone(phone);
                clerkMsg.setSex(sex);
                clerkMsg.setPowers(powers);
                clerkMsg.setUser_id(user_id);
                clerkMsg.setCreated(created);
                mList.add(clerkMsg);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_clerkseting_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions below clerkList.size() are clerk rows; the add-clerk footer is the first
        // position past them, because footers follow all adapter rows.
        if (position >= clerkList.size()) {
            // The limit is ten clerks for shops not known as VIP: with 10 clerks the footer is at
            // position 10 and 10 > 9 shows the prompt, while with 9 it opens AddClerkActivity.
            // Until getIsVip answers, mIsVip is false, so the limit applies.
            if (clerkList.size() > 9 && !mIsVip) {
                new RemindDialog(this, "开通VIP").setTitle("温馨提示")
                        .setMid2("店员总数已达10个限制，如需添加更多店员员，需开通VIP功能")
                        .setCancelColor(R.color.white_background)
                        .setEntryColor(R.color.white_background)
                        .setTv_entry_dialog_text("确定")
                        .setTv_cancel_dialog_text("取消")
                        .setCallBack(this)
                        .showDialog();
            } else {
                ActivityJump.toActivity(this, AddClerkActivity.class);
            }
        } else {
            // Copies the chosen clerk's fields into extras under fixed keys for
            // ClerkDetaileActivity to read.
            ClerkMsg onChoose = (ClerkMsg) clerkAdapter.getItem(position);
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("name", onChoose.getTruename());
            bundle.putString("phone", onChoose.getPhone());
            bundle.putString("sex", onChoose.getSex());
            bundle.putString("powers", onChoose.getPowers());
            bundle.putString("user_id", onChoose.getUser_id());
            bundle.putString("created", onChoose.getCreated());
            intent.putExtras(bundle);
            intent.setClass(ClerkSetingActivity.this, ClerkDetaileActivity.class);
            startActivity(intent);

        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {     //-->注意，这里是KEYCODE_BACK，不是ACTION_DOWN;
            finish();
            // Returning true marks the back key as handled after finish, so the default back
            // handling does not run as well.
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name here must match the one in onPause so the analytics library can pair the
        // start and end of this page's view.
        MobclickAgent.onPageStart("店员设置界面");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("店员设置界面");
        MobclickAgent.onPause(this);
    }

    /**
     * 判断商户是否是VIP
     */
    private void getIsVip(){
        Map<String, String> arg = new HashMap<>();
        arg.put("shopId", CustomApp.shopId);
        // The request runs on the io scheduler and its callbacks on the main thread, so mIsVip is
        // written on the same thread that onItemClick reads it on.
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
                        // Any non-null data counts as VIP; what the data holds is not read.
                        if (getIsVipBean.getData() != null){
                            mIsVip = true;
                        }
                    }
                });
    }

    @Override
    public void cancelCallBack(String tag) {

    }

    @Override
    public void entryCallBack(String tag) {
        // The tag matches the text given to RemindDialog in onItemClick, so confirming the VIP
        // prompt opens OpenVipActivity with this screen's name as the extra; other tags do
        // nothing.
        switch (tag){
            case "开通VIP":
                ActivityJump.JumpWithActivityName(this,OpenVipActivity.class,"ClerkSetingActivity");
                break;
        }
    }
}
