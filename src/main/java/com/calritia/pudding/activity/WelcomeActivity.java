/*
 * Shows the guide as a swipeable row of full-screen pictures, one per drawable in pics, under a
 * status bar made translucent from KitKat on. initView builds every page view once and keeps them
 * in pageList, which the inner adapter adds to and removes from the pager as pages come and go. A
 * page-change listener ties the start control to the last page. Tapping it runs start, which
 * either just closes or routes by the saved token and then closes. onResume and onPause report the
 * page to MobclickAgent in matching pairs.
 */
package com.calritia.pudding.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.utils.ActivityJump;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 引导页
 * Shown on the first start (from SplashActivity) and from the settings' preview row, which passes
 * isComeFromSetting "true". The start control sits on the last page.
 */
public class WelcomeActivity extends Activity implements View.OnClickListener {

    private ViewPager vp_welcome;
    private TextView tv_welcome_start;
    /**
     * Filled once in initView and shared by the adapter and the page listener; its size is
     * pics.length, 3 here.
     */
    private ArrayList<View> pageList = new ArrayList<>();
    // 引导页图片
    private int[] pics = {R.drawable.logo, R.drawable.cashier, R.drawable.report_form};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        // FLAG_TRANSLUCENT_STATUS exists only from KitKat on, so older systems keep their normal
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.transparent);//通知栏所需颜色
        }
        initView();
    }

    private void initView() {
        vp_welcome = (ViewPager) findViewById(R.id.vp_welcome);
        tv_welcome_start = (TextView) findViewById(R.id.tv_welcome_start);
        tv_welcome_start.setOnClickListener(this);
        // One ImageView per picture, in pics order, so page i shows pics[i]; CENTER_INSIDE scales
        // a picture down to fit whole without cropping and never enlarges it.
        for (int i = 0; i < pics.length; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setImageResource(pics[i]);
            pageList.add(imageView);
        }
        vp_welcome.setAdapter(new WelcomePagerAdapter());
        vp_welcome.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            // With 3 pages the last index is 2, so the control shows on position 2 and hides again
            // when the user swipes back to 0 or 1.
            @Override
            public void onPageSelected(int position) {
                // The start control shows only on the last page.
                tv_welcome_start.setVisibility(position == pageList.size() - 1 ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * From the settings page it only closes. On the first start it routes like
     * SplashActivity.gotoHome: a token that is non-null, not "null" and not "" opens HomeActivity,
     * otherwise LoginAcitivity.
     */
    private void start() {
        // Any value other than the exact string "true", a missing extra (null) included, counts as
        // the first start.
        String isComeFromSetting = getIntent().getStringExtra("isComeFromSetting");
        if ("true".equals(isComeFromSetting)) {
            finish();
            return;
        }
        if (CustomApp.token != null && !CustomApp.token.equals("null") && !CustomApp.token.equals("")) {
            ActivityJump.toActivity(this, HomeActivity.class);
        } else {
            ActivityJump.toActivity(this, LoginAcitivity.class);
        }
        // Finishing after the jump takes the guide out of the back stack, so Back on the next
        // screen does not land here again.
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_welcome_start:
                start();
                break;
        }
    }

    /**
     * Pages are the prebuilt views from pageList; instantiateItem returns the view itself as the
     * page key, which is why isViewFromObject compares by identity and destroyItem casts the key
     * back to a View.
     */
    private class WelcomePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pageList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageList.get(position));
            return pageList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Sets or clears only the translucent-status bit and keeps every other window flag; the change
     * takes effect only when the attributes are written back.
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
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("引导页");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("引导页");
        MobclickAgent.onPause(this);
    }
}
