package com.calritia.pudding.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Bitmap decoding from local files.
 */
public class BitmapUtils {

    /**
     * Decodes the file scaled down by a power of two so it is not much larger than w x h.
     * A width or height of 0 (a view not laid out yet) decodes at full size.
     *
     * @return the bitmap, or null when the file is missing or not an image
     */
    public static Bitmap getBitmapBySD(File file, int w, int h) {
        if (file == null || !file.exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int sampleSize = 1;
        if (w > 0 && h > 0 && options.outWidth > 0 && options.outHeight > 0) {
            while (options.outWidth / (sampleSize * 2) >= w && options.outHeight / (sampleSize * 2) >= h) {
                sampleSize *= 2;
            }
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }
}
