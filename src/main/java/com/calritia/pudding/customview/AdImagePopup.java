/*
 * Bottom popup that lists shop images in a two-column grid and hands the tapped item to a
 * caller-supplied listener. Building it inflates the layout, wires the grid and at once starts
 * loading the images through ShopHttp, filling the list when the reply arrives. showPopupWindow
 * toggles it and dims the host activity while shown; the dismiss listener restores full opacity.
 */
package com.calritia.pudding.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.adapter.AdImageAdapter;
import com.calritia.pudding.dataBean.WeChatImageMsg;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.http.ShopHttp;
import com.calritia.pudding.utils.JsUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdImagePopup extends PopupWindow {

    private View mView;
    private RecyclerView recyclerView_popupAd;
    private AdImageAdapter adImageAdapter;
    private Context context;
    private ArrayList<WeChatImageMsg> weChatImageMsgs;
    private OnMyItemClickListener listener;

    public AdImagePopup(final Activity context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = inflater.inflate(R.layout.popup_adimage, null);
        // Must be set before initView, which passes context to the adapter and to the request
        // listener.
        this.context = context;

        initView();
        // The popup spans the full display width and half its height, e.g. a 1080 by 1920 display
        // gives a 1080 by 960 window.
        int h = context.getWindowManager().getDefaultDisplay().getHeight();

        int w = context.getWindowManager().getDefaultDisplay().getWidth();

        // 设置弹出窗体的View
        this.setContentView(mView);

        // 设置弹出窗体的宽
        this.setWidth(w);

        // 设置弹出窗体的高
        this.setHeight(h / 2);

        // 设置弹出窗体可点击
        this.setFocusable(true);

        // With focus and outside touch enabled, a tap outside the window or the back key closes
        // it.
        this.setOutsideTouchable(true);

        this.update();

        // A fully transparent background is set because PopupWindow needs some background drawable
        // to dismiss on outside touches on older platform versions.
        ColorDrawable dw = new ColorDrawable(0x00000000);

        this.setBackgroundDrawable(dw);

        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimationPreview);
        // Dismissal by any route, including the toggle in showPopupWindow, goes through here and
        // resets the activity's alpha from 0.9 to 1.
        this.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = context.getWindow().getAttributes();
                lp.alpha = 1f;
                context.getWindow().setAttributes(lp);
            }
        });

    }

    private void initView() {
        recyclerView_popupAd = (RecyclerView) mView.findViewById(R.id.recyclerView_popupAd);

        recyclerView_popupAd.setHasFixedSize(true);
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView_popupAd.setLayoutManager(staggeredGridLayoutManager);
        weChatImageMsgs = new ArrayList<>();
        adImageAdapter = new AdImageAdapter(context, weChatImageMsgs);
        recyclerView_popupAd.setAdapter(adImageAdapter);
        // Starts the request during construction, so each new popup loads the images once.
        weChatGetList();
        adImageAdapter.setOnMyItemClickListener(new AdImageAdapter.OnMyItemClickListener() {
            @Override
            public void onMyItemClick(int position, WeChatImageMsg weChatImageMsg) {
                // Forwards straight to the outer listener, so setOnMyItemClickListener must be
                // called before the user can tap an image.
                listener.onMyItemClick(position, weChatImageMsg);
            }
        });
    }

    private void weChatGetList() {
        ShopHttp.weChatGetList(CustomApp.shopId, 2, new ReListener(context) {
            @Override
            public void result(int code, Object result) {
                super.result(code, result);
                // Only code 0 is handled; the reply is then cast to a JSONArray, and a null array
                // leaves the grid empty but still notifies the adapter.
                if (code == 0) {
                    JSONArray dataArray = (JSONArray) result;
                    if (dataArray != null) {

                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject imageJson = JsUtils.getJsobjectByPosition(dataArray, i);
                            WeChatImageMsg weChatImageMsg = new WeChatImageMsg();
                            weChatImageMsg.setId(JsUtils.getValueByName("id", imageJson));
                            weChatImageMsg.setImage_url(JsUtils.getValueByName("image_url", imageJson));
                            weChatImageMsg.setTitle(JsUtils.getValueByName("title", imageJson));
                            weChatImageMsg.setType(JsUtils.getIntByName("type", imageJson));
                            weChatImageMsg.setDesc(JsUtils.getValueByName("desc", imageJson));
                            weChatImageMsg.setContent(JsUtils.getValueByName("content", imageJson));
                            // Items are appended, never cleared, in the order the server returned
                            // them.
                            weChatImageMsgs.add(weChatImageMsg);
                        }

                    }
                    adImageAdapter.notifyDataSetChanged();
                }

            }
        });
    }

    // 显示窗口
    @SuppressWarnings("deprecation")
    public void showPopupWindow(View parent, final Activity context) {
        // 切换弹窗显示状态
        if (!this.isShowing()) {
            // Anchored to the bottom edge with no offset; parent only supplies the window token.
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        } else {
            // Returning here skips the dimming; the dismiss listener restores opacity instead.
            this.dismiss();
            return;
        }
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = 0.9f;
        context.getWindow().setAttributes(lp);
    }


    public interface OnMyItemClickListener {
        void onMyItemClick(int position, WeChatImageMsg weChatImageMsg);
    }

    public void setOnMyItemClickListener(OnMyItemClickListener listener) {
        this.listener = listener;
    }
}
