package com.calritia.pudding.utils;

import android.net.Uri;
import android.os.Environment;

import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.compress.CompressConfig;

import java.io.File;

/**
 * 拍照或从相册选择图片，结果经压缩后交给 TakePhotoActivity 的 takeSuccess
 */
public class GetPicture {

    /**
     * mode 1 takes a photo with the camera, mode 2 picks one from the album; other modes do
     * nothing. Compression is on in both cases, so the result carries a compress path.
     */
    public static void getPicture(TakePhoto takePhoto, int mode) {
        CompressConfig config = new CompressConfig.Builder().setMaxSize(102400).setMaxPixel(800).create();
        takePhoto.onEnableCompress(config, true);
        switch (mode) {
            case 1:
                //拍照，照片存到 SD 卡的 temp 目录
                File file = new File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis() + ".jpg");
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                takePhoto.onPickFromCapture(Uri.fromFile(file));
                break;
            case 2:
                //从相册选择
                takePhoto.onPickFromGallery();
                break;
        }
    }
}
