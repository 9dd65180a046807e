/*
 * Shows a member's points records as a paged list with pull-to-refresh and load-more. onCreate
 * reads "member_id", sets page 1 and calls initView, which wires the adapters and loads the first
 * page through getData. Refresh goes back to page 1 and clears the list, while load-more moves
 * currentPage forward until it reaches pageCount. getData appends returned records to
 * pointMsgList, which the adapter shares, and takes the current and total page from the response's
 * "pager". refreshCount lets a refresh discard responses to requests sent before it.
 */
package com.calritia.pudding.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.adapter.PointRecordAdapter;
import com.calritia.pudding.dataBean.PointMsg;
import com.calritia.pudding.http.GoodsHttp;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.utils.JsUtils;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PointsRecordActivity extends Activity implements View.OnClickListener{

    private LinearLayout ll_pointRecord_back;
    private LRecyclerView LRecycler_pointRecord;
    private TextView tv_pointRecord_noData;
    private AVLoadingIndicatorView av_pointRecord;
    private PointRecordAdapter pointRecordAdapter;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    /**
     * Page that getData asks for; replaced by the server's value on success and stepped back after
     * a failed load-more.
     */
    private int currentPage;
    /**
     * Bumped on each refresh; a response whose captured count no longer matches is dropped.
     */
    private int refreshCount;
    /**
     * Shared with pointRecordAdapter, so adding or clearing items here and calling
     * notifyDataSetChanged updates the list.
     */
    private ArrayList<PointMsg> pointMsgList;
    /**
     * True while the latest request is a load-more; an empty page then keeps the no-data text
     * hidden because earlier rows are still shown.
     */
    private boolean isLoad;
    /**
     * Total pages from the last successful response; 0 until the first one arrives.
     */
    private int pageCount;
    private String memberId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_record);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.transparent);//通知栏所需颜色
        }
        // Sent with every integralLog request, together with CustomApp.shopId.
        memberId = getIntent().getExtras().getString("member_id");
        // Must be set before initView, which sends the first request.
        currentPage =1;
        initView();
        initEvent();
    }

    private void getData(){
        av_pointRecord.smoothToShow();
        // Captured when the request is sent, so the callback can compare and roll back even if the
        // fields change before the response arrives.
        final int requestPage = currentPage;
        final int requestRefresh = refreshCount;
        GoodsHttp.integralLog(CustomApp.shopId, memberId, currentPage, new ReListener(this) {
            @Override
            public void result(int code, Object result) {
                super.result(code, result);
                // Example: a page 2 load-more is in flight with refreshCount 0, then a refresh
                // raises it to 1; the page 2 response returns here and does not append old rows to
                // the cleared list.
                if (requestRefresh != refreshCount) {
                    return;
                }
                if (code == 0) {
                    if (result != null) {
                        JSONArray listArray = JsUtils.getjsonArrayByName("list", (JSONObject) result);
                        JSONObject pagerObj = JsUtils.getJsobjectByName("pager", (JSONObject) result);
                        // Taking the page numbers from the server keeps the load-more check in
                        // step with the server's paging.
                        currentPage = JsUtils.getIntByName("currentPage", pagerObj);
                        pageCount = JsUtils.getIntByName("pageCount", pagerObj);
                        // An empty page shows the no-data text only on a first load or refresh,
                        // never on load-more.
                        if (listArray == null || listArray.length() == 0) {
                            if (!isLoad) {
                                tv_pointRecord_noData.setVisibility(View.VISIBLE);
                            }
                            pointRecordAdapter.notifyDataSetChanged();

                        } else {
                            tv_pointRecord_noData.setVisibility(View.GONE);
                            for (int i = 0; i < listArray.length(); i++) {
                                JSONObject pointObj = JsUtils.getJsobjectByPosition(listArray, i);
                                PointMsg pointMsg = new PointMsg();
                                pointMsg.setCreated(JsUtils.getValueByName("created", pointObj));
                                pointMsg.setMark(JsUtils.getValueByName("mark", pointObj));
                                pointMsg.setUse_integral(JsUtils.getValueByName("use_integral", pointObj));
                                pointMsgList.add(pointMsg);


                            }

                            pointRecordAdapter.notifyDataSetChanged();
                        }
                        av_pointRecord.smoothToHide();
                    }

                }else{
                    // A failed load-more steps back so the next attempt asks for the same page
                    // again; for example a failed page 3 sets currentPage to 2, and the next
                    // load-more asks for 3. A failure on page 1 leaves it at 1.
                    if (requestPage > 1) {
                        currentPage = requestPage - 1;
                    }
                    av_pointRecord.smoothToHide();
                }

            }
        });

    }

    private void initView() {
        LRecycler_pointRecord = (LRecyclerView) findViewById(R.id.LRecycler_pointRecord);
        ll_pointRecord_back = (LinearLayout) findViewById(R.id.ll_pointRecord_back);
        tv_pointRecord_noData = (TextView) findViewById(R.id.tv_pointRecord_noData);
        av_pointRecord = (AVLoadingIndicatorView) findViewById(R.id.av_pointRecord);
        LRecycler_pointRecord.setLayoutManager(new LinearLayoutManager(this));
        pointMsgList = new ArrayList<>();
        pointRecordAdapter = new PointRecordAdapter(this, pointMsgList);
        lRecyclerViewAdapter = new LRecyclerViewAdapter(pointRecordAdapter);
        LRecycler_pointRecord.setAdapter(lRecyclerViewAdapter);
        // Sent before the refresh and load-more listeners are attached, so the first page starts
        // loading as soon as the screen opens.
        getData();
        //设置头部加载颜色
        LRecycler_pointRecord.setHasFixedSize(true);
        LRecycler_pointRecord.setRefreshProgressStyle(23);
        LRecycler_pointRecord.setHeaderViewColor(R.color.Orange, R.color.dark_gray, R.color.white_background);
        LRecycler_pointRecord.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reset runs 800 ms after the pull, and refreshComplete is called right after
                // the request is sent, not when the response arrives.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        currentPage = 1;
                        // Raised before getData so the new request captures the new count while
                        // older in-flight responses fail the match.
                        refreshCount++;
                        if (pointMsgList != null) {
                            pointMsgList.clear();
                        }
                        lRecyclerViewAdapter.notifyDataSetChanged();
                        isLoad = false;
                        getData();
                        LRecycler_pointRecord.refreshComplete(15);
                    }
                }, 800);

            }
        });

        //设置底部加载颜色
        LRecycler_pointRecord.setLoadingMoreProgressStyle(23);
        LRecycler_pointRecord.setFooterViewColor(R.color.Orange, R.color.dark_gray, R.color.white_background);
        LRecycler_pointRecord.setFooterViewHint("加载中", "加载完毕", "网络错误");
        LRecycler_pointRecord.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // No more pages once the last page is reached: with pageCount 3,
                        // currentPage 3 stops here, while currentPage 2 asks for page 3.
                        if (pageCount == 1 || currentPage == pageCount) {
                            LRecycler_pointRecord.setNoMore(true);
                            LRecycler_pointRecord.refreshComplete(15);
                        } else {
                            //RecyclerView需要刷新
                            currentPage = currentPage + 1;
                            // Marks the request as a load-more so an empty page does not show the
                            // no-data text over existing rows.
                            isLoad = true;
                            getData();
                            LRecycler_pointRecord.refreshComplete(15);
                        }

                    }
                }, 100);

            }
        });
    }



    private void initEvent() {
        ll_pointRecord_back.setOnClickListener(this);
    }

    /**
     * Sets or clears FLAG_TRANSLUCENT_STATUS and writes the params back so the window applies the
     * change.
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


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_pointRecord_back:
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes directly and consumes the event, just like tapping
        // ll_pointRecord_back.
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            finish();
            return true ;
        }
        return super.onKeyDown(keyCode , event);
    }
}
