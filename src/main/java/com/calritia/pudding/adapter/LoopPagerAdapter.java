package com.calritia.pudding.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.calritia.pudding.customview.RollPagerView;

/**
 * Endless PagerAdapter for RollPagerView: with two or more pages it reports a very large count and
 * maps every position onto position % getRealCount(), so the pager can go round for ever.
 * Subclasses give the real count and build each page's view.
 */
public abstract class LoopPagerAdapter extends PagerAdapter {
    private RollPagerView mViewPager;

    public LoopPagerAdapter(RollPagerView viewPager) {
        this.mViewPager = viewPager;
    }

    /**
     * @return the view of page position (0 .. getRealCount() - 1)
     */
    public abstract View getView(ViewGroup container, int position);

    /**
     * @return the number of distinct pages
     */
    public abstract int getRealCount();

    @Override
    public final int getCount() {
        int realCount = getRealCount();
        return realCount <= 1 ? realCount : Integer.MAX_VALUE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = getView(container, position % getRealCount());
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // The pager starts again in the middle of the loop, with a hint for the new count.
        mViewPager.resetLoop();
    }
}
