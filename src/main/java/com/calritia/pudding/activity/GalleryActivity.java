/*
 * Lets the user pick one image from the shop's image library, shown as a three-column grid.
 * onCreate builds the grid and calls getImageList. getImageList requests the images through
 * GoodsHttp and refills imageMsgList, which is the list the adapter reads. Tapping an item sets
 * RESULT_OK with that image's URL and finishes.
 */
package com.calritia.pudding.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.adapter.GalleryAdapter;
import com.calritia.pudding.dataBean.ImageMsg;
import com.calritia.pudding.http.GoodsHttp;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.utils.JsUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 图片库
 * Picks one image of the shop's image library. The chosen image goes back to the caller as the
 * String extra "url"; back returns no data.
 */
public class GalleryActivity extends Activity implements View.OnClickListener {

    private LinearLayout ll_gallery_back;
    private RecyclerView rv_gallery;
    private TextView tv_gallery_noData;
    private AVLoadingIndicatorView av_gallery;
    /**
     * Filled in place by getImageList; the adapter holds this same list, so notifyDataSetChanged
     * is enough to show new items.
     */
    private ArrayList<ImageMsg> imageMsgList = new ArrayList<>();
    private GalleryAdapter galleryAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.title_bar);//通知栏所需颜色
        }
        initView();
        getImageList();
    }

    private void initView() {
        ll_gallery_back = (LinearLayout) findViewById(R.id.ll_gallery_back);
        rv_gallery = (RecyclerView) findViewById(R.id.rv_gallery);
        tv_gallery_noData = (TextView) findViewById(R.id.tv_gallery_noData);
        av_gallery = (AVLoadingIndicatorView) findViewById(R.id.av_gallery);
        ll_gallery_back.setOnClickListener(this);
        // Three images per row.
        rv_gallery.setLayoutManager(new GridLayoutManager(this, 3));
        galleryAdapter = new GalleryAdapter(imageMsgList, this);
        galleryAdapter.setOnMyItemClickListener(new GalleryAdapter.OnMyItemClickListener() {
            @Override
            public void onMyItemClick(int position) {
                Intent intent = new Intent();
                // The click position indexes imageMsgList directly, so the adapter has to show the
                // list in its own order.
                intent.putExtra("url", imageMsgList.get(position).getImage_url());
                // The result is set before finish so the caller's onActivityResult receives it.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        rv_gallery.setAdapter(galleryAdapter);
    }

    private void getImageList() {
        av_gallery.smoothToShow();
        GoodsHttp.ImageGetList(CustomApp.shopId, new ReListener(this) {
            @Override
            public void result(int code, Object result) {
                // The loader is hidden before the code is checked, so it also stops when the
                // request fails.
                av_gallery.smoothToHide();
                if (code == 0) {
                    // Clearing first keeps a reload from adding the same images again.
                    imageMsgList.clear();
                    // On success this response is taken to be a bare JSONArray of image objects,
                    // not an object that wraps one.
                    JSONArray imageArray = (JSONArray) result;
                    // A null array leaves the list empty, and the no-data text is shown.
                    if (imageArray != null) {
                        for (int i = 0; i < imageArray.length(); i++) {
                            JSONObject imageObj = JsUtils.getJsobjectByPosition(imageArray, i);
                            ImageMsg imageMsg = new ImageMsg();
                            // Only image_url is read from each entry; it is the value returned to
                            // the caller.
                            imageMsg.setImage_url(JsUtils.getValueByName("image_url", imageObj));
                            imageMsgList.add(imageMsg);
                        }
                    }
                    tv_gallery_noData.setVisibility(imageMsgList.size() == 0 ? View.VISIBLE : View.GONE);
                    galleryAdapter.notifyDataSetChanged();
                }
                // Every code, failures included, goes on to ReListener for its own handling.
                super.result(code, result);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_gallery_back:
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the screen like the back control does, with no result set.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // Only the translucent-status bit is set or cleared; the other window flags stay as they
        // were.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking starts here and ends in onPause under the same page name.
        MobclickAgent.onPageStart("图片库");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("图片库");
        MobclickAgent.onPause(this);
    }
}
