/*
 * Runs an auto-turning banner: a ViewPager fills the view and a dot row sits above its bottom
 * edge. A main-thread Handler posts playTask, which moves the pager one page ahead and posts
 * itself again while there are at least two pages. Apart from that re-post, only startPlay and
 * stopPlay queue or drop the task; touches, attach, detach and resetLoop call them. The page
 * listener maps each selected position onto the real page count so the dots follow a looping
 * adapter.
 */
package com.calritia.pudding.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.calritia.pudding.adapter.LoopPagerAdapter;

import java.lang.reflect.Field;

/**
 * Banner pager: a ViewPager that turns to the next page every few seconds, with a row of dots
 * (a RollPagerHintView) at the bottom. With a LoopPagerAdapter it goes round without end. A
 * touch holds the turning until the finger lifts.
 */
public class RollPagerView extends RelativeLayout {
    /**
     * Milliseconds between turns; startPlay also waits this long before the first turn, so play
     * resumes 3 s after a finger lifts.
     */
    private static final int PLAY_DELAY = 3000;

    private ViewPager mViewPager;
    private DotHintView mHintView;
    /**
     * Bound to the main looper so playTask changes the ViewPager on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable playTask = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = mViewPager.getAdapter();
            // Re-posts only while there are two or more pages, so the loop ends by itself once the
            // adapter is removed or shrinks, until startPlay runs again. With a plain adapter,
            // ViewPager keeps the index in range, so on the last page the task keeps running
            // without moving.
            if (adapter != null && adapter.getCount() > 1) {
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
                mHandler.postDelayed(this, PLAY_DELAY);
            }
        }
    };

    public RollPagerView(Context context) {
        super(context);
        init(context);
    }

    public RollPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mViewPager = new ViewPager(context);
        // The pager is added first and the dots second, so the dots are drawn on top of the pages.
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mHintView = new DotHintView(context);
        LayoutParams hintParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        hintParams.addRule(ALIGN_PARENT_BOTTOM);
        hintParams.addRule(CENTER_HORIZONTAL);
        hintParams.bottomMargin = dp(8);
        addView(mHintView, hintParams);

        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                int realCount = getRealCount();
                // The check avoids a modulo by zero when there is no adapter or no page. With 3
                // real pages, position 7 gives 7 % 3 = 1, the second dot.
                if (realCount > 0) {
                    mHintView.setCurrent(position % realCount);
                }
            }
        });
    }

    /**
     * Sets how long one page turn takes, in ms (the pager's own default varies with the
     * distance).
     */
    public void setAnimationDurtion(final int duration) {
        try {
            // Reaches ViewPager's private scroller field by name; if it can't be found or set, the
            // exception is printed and the pager keeps its own scroller.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(mViewPager, new FixedSpeedScroller(getContext(), new DecelerateInterpolator(), duration));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setAdapter(PagerAdapter adapter) {
        mViewPager.setAdapter(adapter);
        resetLoop();
    }

    /**
     * Puts the pager at the first page (in the middle of an endless loop), redraws the dots and
     * starts turning.
     */
    public void resetLoop() {
        // Drops any queued turn first so the jump below is not followed at once by an old task.
        stopPlay();
        int realCount = getRealCount();
        PagerAdapter adapter = mViewPager.getAdapter();
        if (adapter instanceof LoopPagerAdapter && realCount > 1) {
            int middle = adapter.getCount() / 2;
            // Rounds the middle down to a multiple of the real count so the start maps to real
            // page 0: with e.g. 1000 items and 3 real pages, middle 500 gives 500 - 2 = 498, and
            // 498 % 3 = 0. Starting mid-range leaves room to swipe both ways.
            mViewPager.setCurrentItem(middle - middle % realCount, false);
        }
        // With one page or none the dot row stays empty.
        mHintView.initView(realCount, 0);
        startPlay();
    }

    private int getRealCount() {
        PagerAdapter adapter = mViewPager.getAdapter();
        if (adapter == null) {
            return 0;
        }
        if (adapter instanceof LoopPagerAdapter) {
            return ((LoopPagerAdapter) adapter).getRealCount();
        }
        return adapter.getCount();
    }

    private void startPlay() {
        // Removing first means repeated calls (touch up, attach, resetLoop) never queue two tasks,
        // which would turn pages twice as fast.
        mHandler.removeCallbacks(playTask);
        if (getRealCount() > 1) {
            mHandler.postDelayed(playTask, PLAY_DELAY);
        }
    }

    private void stopPlay() {
        mHandler.removeCallbacks(playTask);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Touches pass through here before the ViewPager gets them, so no automatic turn
                // runs during a drag; the event is still handed on below.
                stopPlay();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cancel counts as a lift, so play also resumes when a parent takes over the
                // gesture.
                startPlay();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The main-thread Handler would otherwise keep running playTask, which holds this view,
        // after it leaves the window.
        stopPlay();
        super.onDetachedFromWindow();
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * A Scroller whose page turns always take the given time.
     */
    private static class FixedSpeedScroller extends Scroller {
        private int mDuration;

        FixedSpeedScroller(Context context, Interpolator interpolator, int duration) {
            super(context, interpolator);
            this.mDuration = duration;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Both overloads pass mDuration, so neither the time ViewPager asks for nor Scroller's
            // default is used.
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, mDuration);
        }
    }

    /**
     * One dot per page; the current page's dot is white, the others half transparent.
     */
    private static class DotHintView extends LinearLayout implements RollPagerHintView {
        /**
         * -1 means no dot is highlighted; initView resets it because the old dots are removed.
         */
        private int current = -1;

        DotHintView(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER);
        }

        @Override
        public void initView(int count, int index) {
            removeAllViews();
            current = -1;
            // A single page needs no dots.
            if (count <= 1) {
                return;
            }
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
            for (int i = 0; i < count; i++) {
                View dot = new View(getContext());
                LayoutParams params = new LayoutParams(size, size);
                // Half a dot on each side puts one dot's width between neighbours.
                params.leftMargin = size / 2;
                params.rightMargin = size / 2;
                dot.setBackground(dotDrawable(false));
                addView(dot, params);
            }
            setCurrent(index);
        }

        @Override
        public void setCurrent(int index) {
            if (index < 0 || index >= getChildCount()) {
                return;
            }
            if (current >= 0 && current < getChildCount()) {
                getChildAt(current).setBackground(dotDrawable(false));
            }
            getChildAt(index).setBackground(dotDrawable(true));
            current = index;
        }

        private GradientDrawable dotDrawable(boolean selected) {
            // A new drawable per call gives each dot its own, so changing one dot's colour leaves
            // the others alone.
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.OVAL);
            drawable.setColor(selected ? Color.WHITE : Color.parseColor("#80FFFFFF"));
            return drawable;
        }
    }
}
