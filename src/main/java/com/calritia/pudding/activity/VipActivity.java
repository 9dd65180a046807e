/*
 * Shows a shop's member list, loaded page by page from the server, with keyword search,
 * server-side filters, pull-to-refresh, scroll-to-bottom loading and a gate on adding members.
 * Every loader appends parsed members to vipList, the one list the adapter renders, so callers
 * clear it first when they want a fresh list. currentPage, mFilterMap and the search text decide
 * which page and endpoint the next load uses. Filters arrive as FilterEvent posts through
 * EventBus, and the handler built in onCreate runs delayed refresh and load-more work. The add
 * button checks the member count from the first list response together with the shop's VIP status
 * from getIsVip.
 */
package com.calritia.pudding.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calritia.pudding.CustomApp;
import com.calritia.pudding.Event.FilterEvent;
import com.calritia.pudding.R;
import com.calritia.pudding.adapter.VipListAdapetr;
import com.calritia.pudding.api.NetApi;
import com.calritia.pudding.api.bean.GetIsVipBean;
import com.calritia.pudding.base.BaseSubscriber;
import com.calritia.pudding.customview.RefreshableView;
import com.calritia.pudding.customview.RemindDialog;
import com.calritia.pudding.dataBean.LevelMsg;
import com.calritia.pudding.dataBean.PetsMsg;
import com.calritia.pudding.dataBean.SpeciesMsg;
import com.calritia.pudding.dataBean.VipBean;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.http.VipHttp;
import com.calritia.pudding.utils.ActivityJump;
import com.calritia.pudding.utils.JsUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class VipActivity extends Activity implements View.OnClickListener, AbsListView.OnScrollListener, RemindDialog.RemindDialogCallBack {

    private EditText ed_vip_search;
    private ListView lv_vip;
    private RefreshableView refrelash_vip;
    private RelativeLayout rl_back;
    private ImageView iv_vip_add;
    private ImageView ivVipFilter;
    /**
     * Page the next load-more builds on: loadMore raises it before each request and lowers it
     * again on failure, while getVipList overwrites it with the page the server reports.
     */
    private int currentPage = 1;
    private int pageCount;
    private int pageSize;
    private VipListAdapetr vipListAdapetr;
    private View loadmore;
    /**
     * Counts successful getVipList responses, so only the first one sets mVipCount.
     */
    private int mRequestCount = 0;
    private boolean mIsVip = false;
    /**
     * Total member count used by the 50-member gate in onClick; being static, it outlives this
     * activity instance.
     */
    public static int mVipCount;
    /**
     * Same list object the adapter was built with, so each change to it is followed by
     * notifyDataSetChanged.
     */
    private ArrayList<VipBean> vipList = new ArrayList<VipBean>();
    /**
     * Set by onScroll when the last row is visible and cleared once onScrollStateChanged starts a
     * load, so one stop at the bottom triggers one load.
     */
    boolean isLastRow = false;
    private TextView tv_item_loadmore;
    /**
     * True after a load-more page comes back with no members.
     */
    private boolean isAll = false;
    private int visibleItemCount;
    protected String TAG = getClass().getSimpleName().toString();
    private RelativeLayout rl_lodeImage;
    /**
     * Null until a FilterEvent arrives; after that every unsearched list request sends it.
     */
    private List<HashMap<String, String>> mFilterMap;
    private boolean mIsFilter = false;
    /**
     * Main-thread handler: message 0 reloads from page 1, and scroll loads are posted to it with a
     * delay.
     */
    private Handler handler;

    /**
     * Views are bound before listeners are attached and before any request runs, because the
     * response callbacks write into the adapter that initView creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);
        // Registration lets Filter receive FilterEvent posts; onDestroy unregisters.
        EventBus.getDefault().register(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);                                     //隐藏软键盘
        // setTranslucentStatus is marked for API 19, so it only runs on KitKat and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Translucent status bar
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            // Set status bar color
            tintManager.setStatusBarTintResource(R.color.backgurangde);
        }

        initView();
        initEvent();
        getIsVip();
        getVipList(currentPage, mFilterMap);
        // Built after the first request is sent; nothing posts to it before a refresh or scroll
        // happens, and both need the view to be on screen.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Resets to page 1 with the current filter kept, clears the rows, then refetches.
                if (msg.what == 0) {
                    currentPage = 1;
                    vipList.clear();
                    vipListAdapetr.notifyDataSetChanged();
                    getVipList(currentPage, mFilterMap);
                }
            }
        };
    }

    /**
     * ==============================逻辑处理================================================
     */
    private void initEvent() {
        // All three views send clicks to onClick, which tells them apart by id.
        rl_back.setOnClickListener(this);
        iv_vip_add.setOnClickListener(this);
        ivVipFilter.setOnClickListener(this);

        ed_vip_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                final String keywords = s.toString();
                // Clearing the search box restores the normal list from page 1. Any other text
                // replaces the list with page 1 of the search results; scrolling then appends the
                // following search pages.
                if (keywords.equals("")) {
                    currentPage = 1;
                    vipList.clear();
                    vipListAdapetr.notifyDataSetChanged();
                    getVipList(currentPage, mFilterMap);
                } else {
                    // A search always asks for page 1; later pages come from loadMore, which also
                    // uses the search endpoint while the box holds text.
                    VipHttp.searchVipList(CustomApp.shopId, 1, keywords, new ReListener(VipActivity.this) {
                        @Override
                        public void result(int code, Object result) {
                            super.result(code, result);
                            JSONArray membersObject = JsUtils.getjsonArrayByName("members", (JSONObject) result);
                            // Drops stale answers: the result applies only if the box still holds
                            // the text that sent it, e.g. a reply for "a" that arrives after the
                            // user typed "ab" is ignored.
                            if (membersObject != null && keywords.equals(ed_vip_search.getText().toString())) {
                                vipList.clear();
                                currentPage = 1;
                                ArrayList<VipBean> list = new ArrayList<>();
                                setDataFromJSon(list, membersObject);
                                vipList.addAll(list);
                                vipListAdapetr.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }
        });
    }

    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // Only the translucent-status bit is set or cleared; the window's other flags are kept by
        // the OR and AND-NOT.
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
            case R.id.rl_back:
                finish();
                break;
            case R.id.iv_vipFilter:
                ActivityJump.toActivity(this, VipFilterActivity.class);
                overridePendingTransition(R.anim.in_alpha, R.anim.out_alpha);
                break;
            case R.id.iv_vip_add:
                // 非VIP店铺会员数达到上限时提示开通VIP
                if (mVipCount >= 50 && !mIsVip) {
                    // The tag given here comes back in entryCallBack, which compares it to pick
                    // the action.
                    new RemindDialog(this, "开通VIP")
                            .setTitle("温馨提示")
                            .setMid2("会员总数已达50个限制，如需添加更多会员，需开通VIP功能")
                            .setCancelColor(R.color.white_background)
                            .setEntryColor(R.color.white_background)
                            .setTv_entry_dialog_text("确定")
                            .setTv_cancel_dialog_text("取消")
                            .setCallBack(this)
                            .showDialog();
                } else {
                    ActivityJump.JumpWithActivityName(this, AddVipActivity.class, "VipActivity");
                }
                // The fade transition is applied in both branches, even when only the dialog was
                // shown.
                overridePendingTransition(R.anim.in_alpha, R.anim.out_alpha);
                break;
        }
    }

    /**
     * =======================初始化ＵＩ=========================
     */
    private void initView() {
        // The footer is added before setAdapter and is not selectable; it stays hidden until a
        // scroll load starts.
        ed_vip_search = (EditText) findViewById(R.id.ed_vip_search);
        lv_vip = (ListView) findViewById(R.id.lv_vip);
        refrelash_vip = (RefreshableView) findViewById(R.id.refrelash_vip);
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        iv_vip_add = (ImageView) findViewById(R.id.iv_vip_add);
        ivVipFilter = (ImageView) findViewById(R.id.iv_vipFilter);
        loadmore = getLayoutInflater().inflate(R.layout.item_lodamore, null);
        rl_lodeImage = (RelativeLayout) loadmore.findViewById(R.id.rl_lodeImage);
        tv_item_loadmore = (TextView) loadmore.findViewById(R.id.tv_lodemore);
        lv_vip.addFooterView(loadmore, null, false);
        loadmore.setVisibility(View.GONE);
        vipListAdapetr = new VipListAdapetr(this, vipList);
        lv_vip.setAdapter(vipListAdapetr);
        lv_vip.setOnScrollListener(this);

        refrelash_vip.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {

            @Override
            public void onRefresh() {
                Refresh();
            }
        }, refrelash_vip.getId());
    }

    /**
     * 刷新逻辑 获取第一页的数据
     */
    private void Refresh() {
        // Sleeps on whatever thread calls onRefresh, then hands the reset to handler so the list
        // and adapter change on the main thread.
        try {
            Thread.sleep(800);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Message msg = new Message();
        msg.what = 0;
        handler.sendMessage(msg);
        // Ends the pull animation at once; the new page arrives later through getVipList.
        refrelash_vip.finishRefreshing();
    }

    /**
     * The parameter hides the field of the same name, so the failure branch changes the field
     * through VipActivity.this.
     */
    private void loadMore(int currentPage) {
        ReListener listener = new ReListener(this) {
            @Override
            public void result(int code, Object result) {
                if (code == 0) {
                    JSONArray membersObject = JsUtils.getjsonArrayByName("members", (JSONObject) result);
                    // A missing or empty members array means there are no more pages;
                    // setDataFromJSon accepts null, so the addAll below then adds nothing.
                    if (membersObject == null || membersObject.length() == 0) {
                        isAll = true;
                    } else {
                        isAll = false;
                        loadmore.setVisibility(View.GONE);
                    }
                    if (isAll) {
                        tv_item_loadmore.setText("数据加载完毕");
                        loadmore.setVisibility(View.GONE);
                        refrelash_vip.finishRefreshing();
                    }
                    ArrayList<VipBean> list = new ArrayList<>();
                    setDataFromJSon(list, membersObject);
                    vipList.addAll(list);
                    vipListAdapetr.notifyDataSetChanged();
                } else {
                    // Rolls back the raise from onScrollStateChanged so the next scroll asks for
                    // the same page again, e.g. 2 becomes 3 for the request and returns to 2 on
                    // failure.
                    VipActivity.this.currentPage--;
                }
                super.result(code, result);
            }
        };
        // The search text is read when the delayed load runs, not when the scroll stopped, so the
        // endpoint follows what the box holds 800 ms later.
        String keywords = ed_vip_search.getText().toString();
        if (keywords.equals("")) {
            VipHttp.getVipList(CustomApp.shopId, currentPage, mFilterMap, listener);
        } else {
            VipHttp.searchVipList(CustomApp.shopId, currentPage, keywords, listener);
        }
    }


    /**
     * Asks on an io thread and delivers on the main thread; the result only feeds the add-member
     * gate.
     */
    private void getIsVip() {
        Map<String, String> params = new HashMap<>();
        params.put("shopId", CustomApp.shopId);
        NetApi.getInstance().getIsVip(params)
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
                        // Any non-null data marks the shop as VIP, and nothing here sets the flag
                        // back to false.
                        if (getIsVipBean.getData() != null) {
                            mIsVip = true;
                        }
                    }
                });
    }


    /**
     * Appends the page to vipList without clearing it; the handler and Filter clear the list
     * before calling.
     */
    private void getVipList(int page, List<HashMap<String, String>> filterMap) {
        VipHttp.getVipList(CustomApp.shopId, page, filterMap, new ReListener(this) {
            @Override
            public void result(int code, Object result) {
                if (code == 0) {
                    mRequestCount++;
                    JSONArray membersObject = JsUtils.getjsonArrayByName("members", (JSONObject) result);
                    JSONObject pager = JsUtils.getJsobjectByName("pager", (JSONObject) result);
                    setDataFromJSon(vipList, membersObject);
                    vipListAdapetr.notifyDataSetChanged();

                    pageSize = JsUtils.getIntByName("pageSize", pager);
                    // currentPage becomes whatever page the server reports, so a later scroll asks
                    // for the one after it.
                    currentPage = JsUtils.getIntByName("currentPage", pager);
                    pageCount = JsUtils.getIntByName("pageCount", pager);
                    // Only the first successful response sets the count, so later filtered or
                    // refreshed lists do not change it.
                    if (mRequestCount == 1) {
                        mVipCount = JsUtils.getIntByName("count", pager);
                    }

                    // Set again on every successful load; the position indexes vipList directly,
                    // which matches the rows because the adapter renders that list.
                    vipListAdapetr.setMyItemClickListener(new VipListAdapetr.OnMyItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            VipBean vip = vipList.get(position);

                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            // The detail screen gets the member id and the name of the calling
                            // screen.
                            bundle.putString("member_id", vip.getMember_id());
                            bundle.putString("ActivityName", "VipActivity");
                            intent.putExtras(bundle);
                            intent.setClass(VipActivity.this, VipDetailsActivity.class);
                            startActivity(intent);
                        }
                    });
                }
                super.result(code, result);
            }
        });
    }

    /**
     * 解析json数据得到VipBean的集合
     */
    private void setDataFromJSon(ArrayList<VipBean> mList, JSONArray jsonArray) {
        // Adds one VipBean to mList for each array element and leaves mList unchanged when the
        // array is null.
        if (jsonArray != null) {
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject member = JsUtils.getJsobjectByPosition(jsonArray, i);          //得到会员数据对象
                String name = JsUtils.getValueByName("name", member);        //会员的名字
                String updated = JsUtils.getValueByName("updated", member);
                String phone = JsUtils.getValueByName("phone", member);      //手机号码
                String pet_name = JsUtils.getValueByName("pet_name", member);      //宠物的名字
                String sex = JsUtils.getValueByName("sex", member);          //会员的性别
                String member_id = JsUtils.getValueByName("member_id", member);          //会员id
                JSONObject level = JsUtils.getJsobjectByName("level", member);      //会员等级
                // Only the level's name is copied into LevelMsg.
                LevelMsg levelMsg = new LevelMsg();
                String level_name = JsUtils.getValueByName("name", level);      //会员等级的名字
                levelMsg.setName(level_name);
                String spending = JsUtils.getValueByName("spending", member);
                String balance = JsUtils.getValueByName("balance", member);
                String integral = JsUtils.getValueByName("integral", member);
                String is_del = JsUtils.getValueByName("is_del", member);
                String addr = JsUtils.getValueByName("addr", member);
                JSONArray pets = JsUtils.getjsonArrayByName("pets", member);      //宠物数组

                VipBean vipBean = new VipBean();
                // Stays empty when the member has no pets array.
                ArrayList<PetsMsg> petsList = new ArrayList<PetsMsg>();
                if (pets != null) {
                    for (int j = 0; j < pets.length(); j++) {
                        JSONObject pet = JsUtils.getJsobjectByPosition(pets, j);
                        String petname = JsUtils.getValueByName("name", pet);
                        String birthday = JsUtils.getValueByName("birthday", pet);
                        String petSex = JsUtils.getValueByName("sex", pet);
                        JSONObject species_info = JsUtils.getJsobjectByName("species_info", pet);
                        String species_name = JsUtils.getValueByName("name", species_info);
                        String type = JsUtils.getValueByName("type", species_info);

                        // Each pet is built with its index within this member's pets array.
                        PetsMsg petsMsg = new PetsMsg(j);
                        petsMsg.setName(petname);
                        petsMsg.setSex(petSex);
                        petsMsg.setBirthday(birthday);
                        SpeciesMsg speciesMsg = new SpeciesMsg();
                        speciesMsg.setName(species_name);
                        speciesMsg.setType(type);
                        petsMsg.setSpecies_info(speciesMsg);
                        petsList.add(petsMsg);
                    }
                }

                vipBean.setName(name);
                vipBean.setMember_id(member_id);
                vipBean.setPhone(phone);
                vipBean.setPet_name(pet_name);
                vipBean.setSex(sex);
                vipBean.setLevel(levelMsg);
                vipBean.setSpending(spending);
                vipBean.setBalance(balance);
                vipBean.setIntegral(integral);
                vipBean.setIs_del(is_del);
                vipBean.setAddr(addr);
                vipBean.setPets(petsList);
                vipBean.setUpdated(updated);
                mList.add(vipBean);
            }
        }
    }

    /**
     * 监听返回键关闭当前Activity
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always closes the screen and consumes the key; other keys get the default handling.
        boolean isTrue;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            isTrue = true;
        } else {
            isTrue = super.onKeyDown(keyCode, event);
        }
        return isTrue;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads only when the last row was reached and scrolling has stopped; the footer shows the
        // loading text, and the page is raised and fetched 800 ms later on the handler.
        if (this.isLastRow && scrollState == SCROLL_STATE_IDLE) {
            loadmore.setVisibility(View.VISIBLE);
            tv_item_loadmore.setText("加载中");
            rl_lodeImage.setVisibility(View.VISIBLE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    currentPage++;
                    loadMore(currentPage);
                }
            }, 800);
            this.isLastRow = false;
            // Also stops any pull-to-refresh animation that is still running.
            refrelash_vip.finishRefreshing();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.visibleItemCount = visibleItemCount;
        if (isAll) {

        }
        // The last row is visible when the first visible position plus the visible count reaches
        // the total; the greater-than-zero check keeps an empty list from counting as the bottom.
        if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
            this.isLastRow = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd under the same page name in onPause, so Umeng times the visit.
        MobclickAgent.onPageStart("会员列表界面"); //统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("会员列表界面");
        MobclickAgent.onPause(this);
    }

    /**
     * Runs on the main thread because of ThreadMode.MAIN, so the list and adapter can be changed
     * here directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Filter(FilterEvent event) {
        Log.e(TAG, "event:" + event.filterList);
        // Copies the event's filters into a new list, which later refreshes and load-more calls
        // keep sending.
        mFilterMap = new ArrayList<HashMap<String, String>>();
        mFilterMap.addAll(event.filterList);
        vipList.clear();
        vipListAdapetr.notifyDataSetChanged();
        // The request uses page 0; currentPage is then set from whatever page the server reports
        // in its pager.
        getVipList(0, mFilterMap);
        pageCount += 1;
    }

    @Override
    protected void onDestroy() {
        // Unregisters so no FilterEvent reaches this activity after it is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void entryCallBack(String tag) {
        // Confirming the member-limit dialog opens OpenVipActivity and passes this screen's name.
        switch (tag) {
            case "开通VIP":
                ActivityJump.JumpWithActivityName(this, OpenVipActivity.class, "VipActivity");
                break;
        }
    }

    /**
     * Cancelling the dialog takes no action here.
     */
    @Override
    public void cancelCallBack(String tag) {

    }
}
