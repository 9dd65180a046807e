/*
 * Lists the scratch-card templates available to the current shop in a three-column grid and opens
 * the prize screen for the card the user taps. onCreate tints the status bar, starts the list
 * request, then finds the views and wires the back button and the "my scratch cards" link. When
 * the request succeeds, each JSON entry is copied into a ScratchCardMsg and the adapter is built
 * over the filled list. The item listener passes the tapped card on through the shared
 * CustomApp.object field.
 */
package com.calritia.pudding.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.adapter.ScratchCardAdapter;
import com.calritia.pudding.dataBean.ScratchCardMsg;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.http.ScratchCardHttp;
import com.calritia.pudding.utils.ActivityJump;
import com.calritia.pudding.utils.JsUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScratchCardActivity extends Activity implements View.OnClickListener {
    private ImageView iv_scratchCard_back;//返回
    private TextView tv_scratchCard_my;//我的刮刮卡
    private RecyclerView recyclerView_scratchCard;//刮刮卡列表
    private ArrayList<ScratchCardMsg> scratchCardMsgList;
    private ScratchCardAdapter scratchCardAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 透明状态栏
        if (Build.VERSION.SDK_INT >= 19) {// Android 4.4 及以上
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.backgurangde);
        }

        setContentView(R.layout.activity_scratch_card);
        scratchCardMsgList=new ArrayList<>();//初始化集合
        // The request is started before initView, yet its callback uses recyclerView_scratchCard,
        // so the result must be delivered after initView has run.
        ScratchCardGetList();//发送请求显示列表
        initView();
        initEvent();
    }

    private void initView() {
        recyclerView_scratchCard = (RecyclerView) findViewById(R.id.recyclerView_scratchCard);
        iv_scratchCard_back = (ImageView) findViewById(R.id.iv_scratchCard_back);
        tv_scratchCard_my = (TextView) findViewById(R.id.tv_scratchCard_my);
        // setHasFixedSize tells the RecyclerView that item changes will not alter its own size,
        // letting it skip a full relayout on adapter updates.
        recyclerView_scratchCard.setHasFixedSize(true);
        recyclerView_scratchCard.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));//网格
        Log.i("TAG", "shopPhone==" + CustomApp.shopPhone);
    }

    private void initEvent() {
        iv_scratchCard_back.setOnClickListener(this);
        tv_scratchCard_my.setOnClickListener(this);
    }

    //刮刮卡列表
    private void ScratchCardGetList() {
        ScratchCardHttp.ScratchCardGetList(CustomApp.shopId, new ReListener(ScratchCardActivity.this) {
            @Override
            public void result(int code, Object result) {
                super.result(code, result);
                // Only code 0 fills the grid; for any other code nothing beyond super.result runs.
                if (code==0){
                    JSONArray scratchCardArray=(JSONArray)result;
                    if (scratchCardArray!=null){
                        // Entries are appended without clearing the list; the request is made
                        // once, from onCreate, so each card appears once.
                        for (int j=0;j<scratchCardArray.length();j++){
                            ScratchCardMsg scratchCardMsg=new ScratchCardMsg();
                            JSONObject scratchCardObj=JsUtils.getJsobjectByPosition(scratchCardArray,j);
                            scratchCardMsg.setScratch_card_id(JsUtils.getValueByName("scratch_card_id",scratchCardObj));//刮刮卡id
                            scratchCardMsg.setName(JsUtils.getValueByName("name",scratchCardObj));//刮刮卡名字
                            scratchCardMsg.setImage_url(JsUtils.getValueByName("image_url",scratchCardObj));//刮刮卡背景图
                            scratchCardMsg.setBg_url(JsUtils.getValueByName("bg_url",scratchCardObj));//刮刮卡刮的图
                            scratchCardMsg.setMark(JsUtils.getValueByName("mark",scratchCardObj));//刮刮卡介绍
                            scratchCardMsg.setIs_disable(JsUtils.getValueByName("is_disable",scratchCardObj));//刮刮卡状态
                            scratchCardMsg.setCreated(JsUtils.getValueByName("created",scratchCardObj));//刮刮卡创建时间
                            scratchCardMsg.setView_url(JsUtils.getValueByName("view_url",scratchCardObj));//刮刮卡背景图地址
                            scratchCardMsgList.add(scratchCardMsg);
                        }

                        // The adapter is created only after every entry is parsed, so an empty
                        // array still yields an adapter with no items, while a null result leaves
                        // the grid with no adapter at all.
                        scratchCardAdapter=new ScratchCardAdapter(ScratchCardActivity.this,scratchCardMsgList);
                        recyclerView_scratchCard.setAdapter(scratchCardAdapter);

                        //设置item单击事件监听
                        scratchCardAdapter.setOnMyItemClickListener(new ScratchCardAdapter.OnMyItemClickListener() {
                            @Override
                            public void onMyItemClick(int position, ScratchCardMsg data) {
                                // The chosen card is handed over through the static
                                // CustomApp.object field rather than intent extras, so it must be
                                // set before the jump and stays there until overwritten.
                                CustomApp.object=data;//把你选择的刮刮卡传送
                                ActivityJump.toActivity(ScratchCardActivity.this,PrizeActivity.class);
                            }
                        });
                    }

                }
            }
        });
    }

    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // Sets or clears only the translucent-status bit, leaving other window flags alone: with
        // flags 0x10 and bit 0x04000000, |= gives 0x04000010 and &= ~bits returns 0x10.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        // The changed LayoutParams take effect only once written back to the window.
        win.setAttributes(winParams);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_scratchCard_back:
                finish();
                break;
            case R.id.tv_scratchCard_my://我的刮刮卡
                ActivityJump.toActivity(ScratchCardActivity.this, ScratchCardCenterActivity.class);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //手机键盘监听
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
