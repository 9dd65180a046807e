/*
 * Lets the user pick a member from a paged, searchable list and returns that choice to the calling
 * activity. VipHttp answers arrive in ReListener callbacks. setDataFromJSon turns each answer into
 * VipBean objects in vipList, and the VipListAdapter displays that list. The first-page load,
 * pull-to-refresh, scroll-triggered load-more and the search box all share vipList, currentPage
 * and pageSize, and the current search text decides whether load-more uses the plain list or the
 * search endpoint. Tapping a member stores it in CustomApp.object, copies its fields into the
 * result intent and finishes.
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.adapter.VipListAdapter;
import com.calritia.pudding.customview.RefreshableView;
import com.calritia.pudding.dataBean.LevelMsg;
import com.calritia.pudding.dataBean.PetsMsg;
import com.calritia.pudding.dataBean.SpeciesMsg;
import com.calritia.pudding.dataBean.VipBean;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.http.VipHttp;
import com.calritia.pudding.utils.JsUtils;
import com.calritia.pudding.utils.ToasUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChoosVipActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView lv_newtodo;
    private RefreshableView refrelash_newtodo;
    private ImageView iv_choosevip_back;
    private List<HashMap<String, String>> mFilterMap;
    private View loadmore;
    private TextView tv_item_loadmore;
    private RelativeLayout rl_lodeImage;
    private Handler handler;
    /**
     * Page size reported by the server's "pager" object; only getVipList updates it, and the
     * scroll code hides the footer while it is below 15.
     */
    private int pageSize;
    /**
     * Last page requested; load-more increments it before asking, and a failed load-more or a
     * fresh load sets it back.
     */
    private int currentPage = 1;
    private int pageCount;
    /**
     * Set once the list is scrolled to its end, consumed by the next idle scroll state so that one
     * stop queues only one load-more.
     */
    boolean isLastRow = false;
    private boolean isLoad = false;
    private ArrayList<VipBean> vipList;
    private VipListAdapter vipListAdapter;
    /**
     * Holds the "activity" extra of the launching intent; getExtras() is dereferenced directly, so
     * the intent must carry extras.
     */
    public String FROM_ACTIVITY;
    private EditText ed_chooseVip_search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_vip);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.backgurangde);
        }
        FROM_ACTIVITY = this.getIntent().getExtras().getString("activity");
        initView();
        initEvent();
        // The first page is requested before the handler below exists; this is fine because the
        // load callback does not use the handler, while the refresh and scroll listeners read the
        // field only when they fire.
        getVipList(currentPage);
        // Created on the UI thread, so its messages run there even when Refresh sends them from
        // another thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Message 0 is the pull-to-refresh signal: it empties the list at once so the old
                // rows vanish, then reloads page 1, whose callback fills the list again.
                if (msg.what == 0) {
                    isPull = true;
                    vipList.clear();
                    vipListAdapter.notifyDataSetChanged();
                    currentPage = 1;
                    getVipList(currentPage);
                }
            }
        };
    }

    private void initView() {
        lv_newtodo = (ListView) findViewById(R.id.lv_newtodo);
        refrelash_newtodo = (RefreshableView) findViewById(R.id.refrelash_newtodo);
        iv_choosevip_back = (ImageView) findViewById(R.id.iv_choosevip_back);
        // The footer row shows load-more progress; it is added with isSelectable false so tapping
        // it does nothing, and it starts hidden until a scroll reaches the end.
        loadmore = getLayoutInflater().inflate(R.layout.item_lodamore, null);
        tv_item_loadmore = (TextView) loadmore.findViewById(R.id.tv_lodemore);
        rl_lodeImage = (RelativeLayout) loadmore.findViewById(R.id.rl_lodeImage);
        lv_newtodo.addFooterView(loadmore, null, false);
        loadmore.setVisibility(View.GONE);
        ed_chooseVip_search = (EditText) findViewById(R.id.ed_chooseVip_search);
        vipList = new ArrayList<VipBean>();
        vipListAdapter = new VipListAdapter(ChoosVipActivity.this, vipList);
        lv_newtodo.setAdapter(vipListAdapter);
        vipListAdapter.setMyItemClickListener(new VipListAdapter.OnMyItemClickListener() {
            @Override
            public void onItemClick(int position, VipBean vipBean) {
                // The chosen bean is also kept in the static CustomApp.object, so other screens
                // can read the full object, pets included, beyond the few fields put in the
                // intent.
                if (CustomApp.object != null) {
                    CustomApp.object = null;
                }
                CustomApp.object = vipBean;
                Intent intent = new Intent();
                intent.putExtra("member_id", vipBean.getMember_id());
                intent.putExtra("member_name", vipBean.getName());
                intent.putExtra("member_phone", vipBean.getPhone());
                intent.putExtra("member_sex", vipBean.getSex());
                // getLevel() is never null for beans in this list, because setDataFromJSon always
                // attaches a LevelMsg, even when the member has no "level" object.
                intent.putExtra("discount", vipBean.getLevel().getDiscount());
                intent.putExtra("balance", vipBean.getBalance());
                intent.putExtra("enable_plus", vipBean.getLevel().getEnable_plus());
                intent.putExtra("discount_for_service", vipBean.getLevel().getDiscount_for_service());
                intent.putExtra("level_name", vipBean.getLevel().getName());
                // -1 is Activity.RESULT_OK, so the caller receives the member fields in
                // onActivityResult.
                setResult(-1, intent);
                finish();
            }
        });
    }

    private void initEvent() {
        iv_choosevip_back.setOnClickListener(this);
        // Pull-to-refresh goes through Refresh, which delays and then posts message 0 to the
        // handler rather than touching the list directly.
        refrelash_newtodo.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                Refresh();
            }
        }, refrelash_newtodo.getId());
        lv_newtodo.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires only when scrolling has stopped at the bottom, not while the user is still
                // flinging past it.
                if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    loadmore.setVisibility(View.VISIBLE);
                    tv_item_loadmore.setText("加载中");
                    rl_lodeImage.setVisibility(View.VISIBLE);
                    // After an 800 ms delay the page counter is advanced and the next page
                    // requested; the pageSize check uses the value from the last full load, since
                    // loadMore never updates pageSize.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            currentPage = currentPage + 1;
                            loadMore(currentPage);
                            if (pageSize < 15) {
                                tv_item_loadmore.setText("数据加载完毕");
                                loadmore.setVisibility(View.GONE);
                                refrelash_newtodo.finishRefreshing();
                            }
                        }
                    }, 800);
                    // Cleared right away, not in the delayed task, so another idle event before
                    // the 800 ms pass cannot queue a second request.
                    isLastRow = false;
                    refrelash_newtodo.finishRefreshing();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                if (pageSize < 15) {
                    loadmore.setVisibility(View.GONE);
                }
                // totalItemCount includes the footer view. For example, with first visible 10, 5
                // visible and a total of 15, 10 + 5 = 15, so the end is reached; the check for
                // more than 0 keeps an empty list from counting.
                if (firstVisibleItem + visibleItemCount == totalItemCount
                        && totalItemCount > 0) {
                    isLastRow = true;
                }
            }
        });
        ed_chooseVip_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                final String keywords = s.toString();
                // Clearing the search box goes back to the unfiltered list, starting again from
                // page 1.
                if (keywords.equals("")) {
                    currentPage = 1;
                    vipList.clear();
                    vipListAdapter.notifyDataSetChanged();
                    getVipList(currentPage);
                } else {
                    // A search always asks for page 1 and replaces the whole list with its
                    // results. A later load-more asks the search for the following pages.
                    VipHttp.searchVipList(CustomApp.shopId, 1, keywords, new ReListener(ChoosVipActivity.this) {
                        @Override
                        public void result(int code, Object result) {
                            super.result(code, result);
                            // Drops answers for text the user has since changed, so a slow reply
                            // to an older keyword cannot overwrite newer results.
                            if (!keywords.equals(ed_chooseVip_search.getText().toString())) {
                                return;
                            }
                            JSONArray membersObject = JsUtils.getjsonArrayByName("members", (JSONObject) result);
                            // With no "members" array the current rows stay on screen and only a
                            // toast is shown.
                            if (membersObject == null) {
                                ToasUtils.toastLong(ChoosVipActivity.this, "数据加载完毕");
                            } else {
                                vipList.clear();
                                currentPage = 1;
                                ArrayList<VipBean> list = new ArrayList<VipBean>();
                                setDataFromJSon(list, membersObject);
                                vipList.addAll(list);
                                vipListAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 加载更多
     *
     * @param currentPage2
     */
    private void loadMore(int currentPage2) {
        // One listener serves both endpoints; loadMore chooses the endpoint below from the search
        // box text at the moment it is called.
        ReListener listener = new ReListener(ChoosVipActivity.this) {
            @Override
            public void result(int code, Object result) {
                // The footer's loading row goes once the answer is in. Pages are appended only on
                // code 0. A missing "members" array means there is nothing more to show.
                loadmore.setVisibility(View.GONE);
                if (code == 0) {
                    JSONArray membersObject = JsUtils.getjsonArrayByName("members", (JSONObject) result);
                    if (membersObject == null) {
                        ToasUtils.toastLong(ChoosVipActivity.this, "数据加载完毕");
                        return;
                    }
                    ArrayList<VipBean> list = new ArrayList<VipBean>();
                    setDataFromJSon(list, membersObject);
                    vipList.addAll(list);
                    vipListAdapter.notifyDataSetChanged();
                } else {
                    // Rolls the counter back so the next scroll retries the same page. For
                    // example, if page 3 fails, currentPage becomes 2 and the next load-more asks
                    // for 3 again.
                    currentPage = currentPage2 - 1;
                }
                // The base ReListener handling runs after the list is updated, unlike the search
                // callback, which calls it first.
                super.result(code, result);
            }
        };
        String keywords = ed_chooseVip_search.getText().toString();
        if (keywords.equals("")) {
            VipHttp.getVipList(CustomApp.shopId, currentPage2, mFilterMap, listener);
        } else {
            VipHttp.searchVipList(CustomApp.shopId, currentPage2, keywords, listener);
        }
    }

    /**
     * Sleeps 800 ms on whichever thread calls it, then hands the list reload to the handler, which
     * runs the list work on the UI thread.
     */
    private void Refresh() {
        try {
            Thread.sleep(800);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Message msg = new Message();
        msg.what = 0;
        handler.sendMessage(msg);
        // Ends the pull gesture right after the message is sent, before the reload itself has
        // finished.
        refrelash_newtodo.finishRefreshing();
    }

    private boolean isPull = false;

    /**
     * Replaces the list with the given page on code 0 and reads the pager fields. currentPage
     * takes the server's value, so the counter follows what was actually returned. Other codes
     * leave the list and counters unchanged.
     */
    private void getVipList(int page) {
        VipHttp.getVipList(CustomApp.shopId, page, mFilterMap, new ReListener(ChoosVipActivity.this) {
            @Override
            public void result(int code, Object result) {
                if (code == 0) {
                    if (vipList != null) {
                        vipList.clear();
                    }
                    // A missing "members" array leaves the list empty after the clear, because
                    // setDataFromJSon adds nothing for null.
                    JSONArray membersObject = JsUtils.getjsonArrayByName("members", (JSONObject) result);
                    JSONObject pager = JsUtils.getJsobjectByName("pager", (JSONObject) result);
                    pageSize = JsUtils.getIntByName("pageSize", pager);
                    currentPage = JsUtils.getIntByName("currentPage", pager);
                    pageCount = JsUtils.getIntByName("pageCount", pager);
                    setDataFromJSon(vipList, membersObject);
                    vipListAdapter.notifyDataSetChanged();
                }
                super.result(code, result);
            }
        });
    }


    /**
     * Appends one VipBean per element of the array to mList and adds nothing when the array is
     * null. Each bean gets a LevelMsg built from the nested "level" object, and a pets list that
     * stays empty when "pets" is absent.
     */
    private void setDataFromJSon(ArrayList<VipBean> mList, JSONArray jsonArray) {
        if (jsonArray != null) {
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject memberObject = JsUtils.getJsobjectByPosition(jsonArray, i);
                String name = JsUtils.getValueByName("name", memberObject);
                String member_id = JsUtils.getValueByName("member_id", memberObject);
                String phone = JsUtils.getValueByName("phone", memberObject);
                String pet_name = JsUtils.getValueByName("pet_name", memberObject);
                String sex = JsUtils.getValueByName("sex", memberObject);
                JSONObject level = JsUtils.getJsobjectByName("level", memberObject);
                LevelMsg levelMsg = new LevelMsg();
                String discount_for_service = JsUtils.getValueByName("discount_for_service", level);
                String level_name = JsUtils.getValueByName("name", level);
                String discount = JsUtils.getValueByName("discount", level);
                String enable_plus = JsUtils.getValueByName("enable_plus", level);
                levelMsg.setName(level_name);
                levelMsg.setDiscount(discount);
                levelMsg.setDiscount_for_service(discount_for_service);
                levelMsg.setEnable_plus(enable_plus);
                String spending = JsUtils.getValueByName("spending", memberObject);
                String balance = JsUtils.getValueByName("balance", memberObject);
                String integral = JsUtils.getValueByName("integral", memberObject);
                String is_del = JsUtils.getValueByName("is_del", memberObject);
                String addr = JsUtils.getValueByName("addr", memberObject);
                JSONArray pets = JsUtils.getjsonArrayByName("pets", memberObject);
                ArrayList<PetsMsg> petsList = new ArrayList<PetsMsg>();
                if (pets != null) {
                    for (int j = 0; j < pets.length(); j++) {
                        JSONObject petObject = JsUtils.getJsobjectByPosition(pets, j);
                        String petname = JsUtils.getValueByName("name", petObject);
                        String petsex = JsUtils.getValueByName("sex", petObject);
                        String birthday = JsUtils.getValueByName("birthday", petObject);
                        JSONObject species_info = JsUtils.getJsobjectByName("species_info", petObject);
                        String species_name = JsUtils.getValueByName("name", species_info);
                        String species_type = JsUtils.getValueByName("type", species_info);
                        // Each pet is built with its position j in the member's "pets" array.
                        PetsMsg petsMsg = new PetsMsg(j);
                        petsMsg.setName(petname);
                        petsMsg.setBirthday(birthday);
                        petsMsg.setSex(petsex);
                        SpeciesMsg speciesMsg = new SpeciesMsg();
                        speciesMsg.setName(species_name);
                        speciesMsg.setType(species_type);
                        petsMsg.setSpecies_info(speciesMsg);
                        petsList.add(petsMsg);
                    }
                }

                VipBean vipBean = new VipBean();
                vipBean.setName(name);
                vipBean.setPhone(phone);
                vipBean.setMember_id(member_id);
                vipBean.setPet_name(pet_name);
                vipBean.setSex(sex);
                vipBean.setLevel(levelMsg);
                vipBean.setSpending(spending);
                vipBean.setBalance(balance);
                vipBean.setIntegral(integral);
                vipBean.setIs_del(is_del);
                vipBean.setAddr(addr);
                vipBean.setPets(petsList);
                mList.add(vipBean);
            }
        }
    }


    /**
     * FLAG_TRANSLUCENT_STATUS only exists from API 19, which is why onCreate calls this only on
     * KitKat or later.
     */
    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // Sets or clears just this one bit and leaves every other window flag as it was.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        // The changed flags take effect only once the attributes are written back to the window.
        win.setAttributes(winParams);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_choosevip_back:
                // Finishing without setResult leaves the default RESULT_CANCELED, so the caller
                // gets no member.
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen with no result and consumes the key; every other key goes to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page start here is paired with the page end in onPause, so the Umeng analytics
        // record the time spent on this screen.
        MobclickAgent.onPageStart("选择会员界面");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("选择会员界面");
        MobclickAgent.onPause(this);
    }

}
