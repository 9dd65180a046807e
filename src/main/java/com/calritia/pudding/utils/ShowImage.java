package com.calritia.pudding.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.DiscCacheAware;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;

/**
 * Shows network images through the Universal Image Loader that CustomApp.initImageLoader sets up,
 * cached in memory and on disc.
 */
public class ShowImage {

    /**
     * Shows url in the view; the placeholder stands while loading and for an empty or failed url.
     */
    public static void showImage(ImageView imageView, String url, int placeholderResId) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showStubImage(placeholderResId)
                .showImageForEmptyUri(placeholderResId)
                .showImageOnFail(placeholderResId)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }

    /**
     * Shows url in the view without a placeholder.
     */
    public static void showImage(ImageView imageView, String url) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }

    /**
     * @return the image of url from the disc cache, or null when it was never loaded (or url is
     * null or empty)
     */
    public static Bitmap getDiscCacheImage(String url) {
        if (url == null || url.equals("") || !ImageLoader.getInstance().isInited()) {
            return null;
        }
        DiscCacheAware discCache = ImageLoader.getInstance().getDiscCache();
        File file = discCache.get(url);
        if (file == null || !file.exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }
}
