/*
 * Turns ViewPager pages about their vertical axis like a cube face, hinging pages on the left at
 * their right edge and pages on the right at their left edge, with off-screen pages at 90 degrees.
 */
package com.calritia.pudding.utils;

import android.animation.TimeInterpolator;
import android.support.v4.view.ViewPager;
import android.view.View;

public class StereoPagerTransformer implements ViewPager.PageTransformer {
    private static final float MAX_ROTATE_Y = 90f;
    /**
     * Maps offset 0 to 1 to degrees: linear below 0.7, e.g. 0.5 gives 15.4, then 90 times input to
     * the fourth; both give 21.6 at 0.7 and 1 gives 90.
     */
    private static final TimeInterpolator sInterpolator = new TimeInterpolator() {
        @Override
        public float getInterpolation(float input) {
            if (input < 0.7) {
                return MAX_ROTATE_Y * (float) Math.pow(0.7, 3) * input;
            } else {
                return MAX_ROTATE_Y * (float) Math.pow(input, 4);
            }
        }
    };
    private final float pageWidth;

    public StereoPagerTransformer(float pageWidth) {
        this.pageWidth = pageWidth;
    }

    @Override
    public void transformPage(View view, float position) {
        view.setPivotY(view.getHeight() / 2);
        if (position < -1) {
            view.setPivotX(0);
            view.setRotationY(MAX_ROTATE_Y);
        } else if (position <= 0) {
            view.setPivotX(pageWidth);
            view.setRotationY(-sInterpolator.getInterpolation(-position));
        } else if (position <= 1) {
            view.setPivotX(0);
            view.setRotationY(sInterpolator.getInterpolation(position));
        } else {
            view.setPivotX(0);
            view.setRotationY(MAX_ROTATE_Y);
        }
    }
}
