package com.calritia.pudding.customview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The ViewPager of the task tab screens (paired with a TabLayout).
 */
public class OverViewPager extends ViewPager {

    public OverViewPager(Context context) {
        super(context);
    }

    public OverViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
