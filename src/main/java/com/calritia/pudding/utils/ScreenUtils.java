package com.calritia.pudding.utils;

import android.content.Context;

/**
 * Screen size and density.
 */
public class ScreenUtils {

    /**
     * @return the screen width in pixels
     */
    public static int getScreen_w(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * @return pixels per dp
     */
    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }
}
