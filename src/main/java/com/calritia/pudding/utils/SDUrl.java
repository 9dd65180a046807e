/*
 * Lazily builds one shared instance that resolves storage paths: primary external storage when
 * mounted, else a sibling directory with "2" appended, plus the public DCIM directory.
 */
package com.calritia.pudding.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 判断系统sd卡路径以及所创建的相机目录
 */
public class SDUrl {
    private static SDUrl sdUrl;
    private Context context;
    private SDUrl(Context context){
        this.context = context;
    }
    /**
     * Only the context from the first call is kept; contexts passed later are ignored.
     */
    public static SDUrl singleton(Context context){
        if (sdUrl==null){
            synchronized (SDUrl.class){
                if (sdUrl==null){
                    sdUrl = new SDUrl(context);
                }
            }
        }
        return sdUrl;
    }


    public String getSDUrl(){//返回正确的路径，先返回sd1，如果不存在返回sd2
        String urlsd = null;

        urlsd = getSD1Url();
        // Also rejects the literal text "null". The fallback appends "2/", so a root of /sdcard is
        // checked as /sdcard2; if neither exists the result is null.
        if (urlsd==null||urlsd.equals("null")){
            urlsd = getSD2Url();
        }

        return urlsd;
    }

    private String getSD1Url(){
        String sdurl = null;
        boolean sd1Exist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sd1Exist) {
            sdurl = Environment.getExternalStorageDirectory().toString();
        }

        return sdurl;
    }

    private String getSD2Url(){
        String url = null;
        File file2 = new File(Environment.getExternalStorageDirectory()+"2/");
        if (file2.exists()){
            url = file2.toString();
        }
        return url;
    }

    public String getCameraUrl(){
        String cameraurl;
        cameraurl = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();
        return cameraurl;
    }
}
