/*
 * Shows a three-column grid of poster templates with a horizontal category strip and a search box,
 * and opens a chosen template for editing only for VIP shops. Every listing path clears
 * posterMsgList and then calls greetingCardSearch, whose callback appends parsed PosterMsg items
 * and refreshes posterAdapter. mSearchSeq makes only the newest request's reply count. The
 * category strip comes from a separate name request, with an added "全部" entry at position 0 that
 * means the default five-item listing. VIP status comes from an asynchronous check, and a non-VIP
 * tap opens a RemindDialog whose confirm leads to OpenVipActivity.
 */
package com.calritia.pudding.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.adapter.PosterAdapter;
import com.calritia.pudding.adapter.PosterTypeAdapter;
import com.calritia.pudding.api.NetApi;
import com.calritia.pudding.api.bean.GetIsVipBean;
import com.calritia.pudding.base.BaseSubscriber;
import com.calritia.pudding.customview.RemindDialog;
import com.calritia.pudding.dataBean.PosterMsg;
import com.calritia.pudding.http.GreetingCardHttp;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.utils.ActivityJump;
import com.calritia.pudding.utils.JsUtils;
import com.calritia.pudding.utils.ToasUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PosterActivity extends Activity implements View.OnClickListener, RemindDialog.RemindDialogCallBack {
    /**
     * 返回按钮
     */
    private ImageView iv_poster_back;
    /**
     * 搜索框
     */
    private EditText ed_poster_search;
    /**
     * Main poster grid, laid out in initView as a three-column vertical staggered grid and backed
     * by posterAdapter over posterMsgList.
     */
    private RecyclerView recyclerView_poster;
    /**
     * Made visible when category position 0 is chosen and hidden for any other category; search
     * and refresh leave its visibility as it is.
     */
    private LinearLayout ll_poster_contain;
    /**
     * Tapping it reloads the default five-item listing through onClick.
     */
    private LinearLayout ll_poster_refresh;
    /**
     * Category labels for the bottom strip: index 0 is the added "全部" entry, and index i > 0 holds
     * the (i-1)th name from the server.
     */
    private ArrayList<String> posterNameList;
    /**
     * Shared list behind posterAdapter. Each caller clears it before a search and the search
     * callback appends to it, so it holds the results of the latest accepted reply.
     */
    private ArrayList<PosterMsg> posterMsgList;
    private PosterAdapter posterAdapter;
    private PosterTypeAdapter posterTypeAdapter;
    private RecyclerView recyclerView_poster_bottom;
    /**
     * Starts false and is set true only when the VIP check returns non-null data. Nothing sets it
     * back, and taps made before the reply arrives are treated as non-VIP.
     */
    private boolean mIsVip=false;
    /**
     * Counter of issued searches. Each greetingCardSearch call takes the next value, and its
     * callback applies results only if no later search has started since.
     */
    private int mSearchSeq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent status flag and tinting exist from API 19 (KitKat) on, so older devices
        // keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.backgurangde);
        }
        setContentView(R.layout.activity_poster);
        posterNameList = new ArrayList<>();
        posterMsgList = new ArrayList<>();
        greetingCardNames();
        // Initial listing: no category, no keyword, limited to five items. This is the same
        // request used by refresh, by an empty search box and by the "全部" category.
        greetingCardSearch(null, null, "5");
        initView();
        initEvent();
        getIsVip();
        posterAdapter = new PosterAdapter(PosterActivity.this, posterMsgList);
        recyclerView_poster.setAdapter(posterAdapter);
        posterAdapter.setOnMyItemClickListener(new PosterAdapter.OnMyItemClickListener() {
            @Override
            public void onMyItemClick(int position) {
                // is_disable arrives as a string from the JSON, so only the exact text "true"
                // marks a template as not yet available.
                if (posterMsgList.get(position).getIs_disable().equals("true")) {
                    ToasUtils.toastShort(PosterActivity.this, "设计中，敬请期待！");
                } else {
                    // VIP shops go to the editor with the template's edit_url under "url" and its
                    // view_url under "view_url", the keys PosterWebActivity reads.
                    if(mIsVip) {
                        Intent intent = new Intent(PosterActivity.this, PosterWebActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("url", posterMsgList.get(position).getEdit_url());
                        bundle.putString("view_url", posterMsgList.get(position).getView_url());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }else {
                        // entryCallBack switches on this same "开通VIP" string to open
                        // OpenVipActivity when the dialog is confirmed; cancelling does nothing.
                        RemindDialog mRemindDialog =new RemindDialog(PosterActivity.this,"开通VIP")
                                .setTitle("温馨提示")
                                .setMid2("您现在不是会员，如想使用海报功能，需开通VIP")
                                .setCancelColor(R.color.white_background)
                                .setEntryColor(R.color.white_background)
                                .setTv_entry_dialog_text("确定")
                                .setTv_cancel_dialog_text("取消")
                                .setCallBack(PosterActivity.this);
                        mRemindDialog.showDialog();
                    }
                }
            }
        });
    }

    /**
     * Asks the server for the VIP status of CustomApp.shopId on an IO thread and handles the reply
     * on the main thread, so mIsVip is written on the UI thread that reads it.
     */
    private void getIsVip() {
        Map<String ,String> arg=new HashMap<>();
        arg.put("shopId", CustomApp.shopId);
        NetApi.getInstance()
                .getIsVip(arg)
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
                        // Any non-null data counts as VIP and its contents are not inspected; an
                        // error or null data leaves mIsVip false.
                        if(getIsVipBean.getData()!=null){
                            mIsVip=true;
                        }
                    }
                });
    }

    /**
     * Requests templates filtered by category name, search keyword or a limit, any of which may be
     * null, and each caller here passes exactly one of them. The callback parses each JSON object
     * into a PosterMsg, appends it and refreshes the grid.
     */
    private void greetingCardSearch(String name, String keyword, String limit) {
        // Example: typing "a" then "ab" issues seq 1 and then seq 2. If the reply for "a" arrives
        // after "ab" was sent, 1 != 2 and the reply is dropped, so stale results never mix into
        // the cleared list.
        final int seq = ++mSearchSeq;
        GreetingCardHttp.greetingCardSearch(CustomApp.shopId, name, keyword, limit, new ReListener(this) {
            @Override
            public void result(int method, Object o) {
                super.result(method, o);
                // method 0 marks success; other replies and superseded ones leave the list as the
                // caller cleared it.
                if (method == 0 && seq == mSearchSeq) {//请求成功
                    JSONArray jsonArray = (JSONArray) o;
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = JsUtils.getJsobjectByPosition(jsonArray, i);
                            PosterMsg posterMsg = new PosterMsg();
                            posterMsg.setName(JsUtils.getValueByName("name", jsonObject));
                            posterMsg.setImage_url(JsUtils.getValueByName("image_url", jsonObject));
                            posterMsg.setCategory_name(JsUtils.getValueByName("category_name", jsonObject));
                            posterMsg.setMark(JsUtils.getValueByName("mark", jsonObject));
                            posterMsg.setView_url(JsUtils.getValueByName("view_url", jsonObject));
                            posterMsg.setEdit_url(JsUtils.getValueByName("edit_url", jsonObject));
                            posterMsg.setBg_url(JsUtils.getValueByName("bg_url", jsonObject));
                            posterMsg.setIs_disable(JsUtils.getValueByName("is_disable", jsonObject));
                            posterMsg.setCreated(JsUtils.getValueByName("created", jsonObject));
                            // Items are appended, not replaced, which is why every caller clears
                            // posterMsgList before starting a search.
                            posterMsgList.add(posterMsg);
                        }
                        posterAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Fetches the category names and, on success, builds the bottom strip with "全部" prepended,
     * selects position 0 and wires category taps to new searches.
     */
    private void greetingCardNames() {
        GreetingCardHttp.greetingCardNames(CustomApp.shopId, new ReListener(this) {
            @Override
            public void result(int method, Object o) {
                super.result(method, o);
                if (method == 0) {//请求成功
                    // Added before the server names so that position 0 means the unfiltered
                    // listing, even when the array is null.
                    posterNameList.add("全部");
                    JSONArray jsonArray = (JSONArray) o;
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String json = JsUtils.getStringByJsArryPosition(jsonArray, i);
                            posterNameList.add(json);
                        }
                    }
                    // The adapter is created here, after the names arrive, so the strip stays
                    // empty until this reply succeeds.
                    posterTypeAdapter = new PosterTypeAdapter(posterNameList, PosterActivity.this);
                    recyclerView_poster_bottom.setAdapter(posterTypeAdapter);
                    posterTypeAdapter.setChoicePos(0);
                    posterTypeAdapter.setOnMyItemClickListener(new PosterTypeAdapter.OnMyItemClickListener() {
                        @Override
                        public void onMyItemClick(int position) {
                            // Position 0 reloads the default five-item listing and shows
                            // ll_poster_contain. Any other position searches by that category name
                            // with no limit and hides it.
                            if (position == 0) {
                                posterMsgList.clear();
                                greetingCardSearch(null, null, "5");
                                ll_poster_contain.setVisibility(View.VISIBLE);
                            } else {
                                String name = posterNameList.get(position);
                                posterMsgList.clear();
                                greetingCardSearch(name, null, null);
                                ll_poster_contain.setVisibility(View.GONE);
                            }
                            // Highlighting moves to the tapped category, and the whole strip is
                            // redrawn so the previous choice is updated too.
                            posterTypeAdapter.setChoicePos(position);
                            posterTypeAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        });
    }

    private void initEvent() {
        iv_poster_back.setOnClickListener(this);
        ll_poster_refresh.setOnClickListener(this);
        // Only afterTextChanged acts; the other two callbacks are required by TextWatcher and left
        // empty.
        ed_poster_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit starts a new search, and mSearchSeq discards the replies of earlier
                // keystrokes. Clearing the box returns to the default five-item listing and leaves
                // the category selection unchanged.
                String keyword = String.valueOf(s);
                if (keyword.equals("")) {
                    posterMsgList.clear();
                    greetingCardSearch(null, null, "5");
                } else {
                    posterMsgList.clear();
                    greetingCardSearch(null, keyword, null);
                }
            }
        });
    }

    private void initView() {
        iv_poster_back = (ImageView) findViewById(R.id.iv_poster_back);
        ed_poster_search = (EditText) findViewById(R.id.ed_poster_search);
        ll_poster_refresh = (LinearLayout) findViewById(R.id.ll_poster_refresh);
        recyclerView_poster = (RecyclerView) findViewById(R.id.recyclerView_poster);
        recyclerView_poster_bottom = (RecyclerView) findViewById(R.id.recyclerView_poster_bottom);
        ll_poster_contain = (LinearLayout) findViewById(R.id.ll_poster_contain);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(PosterActivity.this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView_poster_bottom.setLayoutManager(linearLayoutManager);
        // setHasFixedSize tells the RecyclerView that its own size does not depend on the adapter
        // contents.
        recyclerView_poster.setHasFixedSize(true);
        recyclerView_poster.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
    }

    /**
     * OR adds the translucent status bit and AND with its complement removes it, leaving the other
     * window flags intact. It is only called with true, after the API 19 check.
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
            case R.id.iv_poster_back:
                finish();
                break;
            // Refresh restores the default five-item listing without changing the selected
            // category or the search text.
            case R.id.ll_poster_refresh:
                posterMsgList.clear();
                greetingCardSearch(null, null, "5");
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity directly and returns true so the event is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 关闭Dialog
     *
     * @param tag 标识
     */
    @Override
    public void cancelCallBack(String tag) {

    }

    /**
     * 确定Dialog
     *
     * @param tag 标识
     */
    @Override
    public void entryCallBack(String tag) {
        // Matches the string given to the VIP RemindDialog; any other string does nothing.
        switch (tag){
            case "开通VIP":
                ActivityJump.JumpWithActivityName(this,OpenVipActivity.class,"PosterActivity");
                break;
        }
    }
}
