package com.calritia.pudding.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Holder of the tab row above a pager; only bound, never driven from code.
 */
public class RVPIndicator extends LinearLayout {

    public RVPIndicator(Context context) {
        super(context);
    }

    public RVPIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
