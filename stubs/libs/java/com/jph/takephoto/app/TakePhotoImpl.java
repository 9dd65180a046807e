// Stand-in for TakePhoto 4.x (com.jph.takephoto.app.TakePhotoImpl). The camera writes to the file
// given to onPickFromCapture, handed to it as a FileProvider Uri (authority: package name +
// ".fileprovider") from Android 7 on; an album pick returns a content Uri. With compression on, the
// image is scaled to the configured largest side and saved as a JPEG within the size limit in the
// cache dir, and takeSuccess gets that file as the compress path. A cancelled pick calls
// takeCancel; an image that cannot be read calls takeFail.
package com.jph.takephoto.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class TakePhotoImpl implements TakePhoto {
    private static final int RC_PICK_PICTURE_FROM_GALLERY = 1005;
    private static final int RC_PICK_PICTURE_FROM_CAPTURE = 1007;
    private static final String KEY_CAPTURE_PATH = "takephoto.capturePath";
    private static final String KEY_COMPRESS_CONFIG = "takephoto.compressConfig";

    private final Activity activity;
    private final TakeResultListener listener;
    private CompressConfig compressConfig;
    private String capturePath;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onPickFromCapture(Uri outPutUri) {
        File file = new File(outPutUri.getPath());
        capturePath = file.getPath();
        Uri target = outPutUri;
        if (Build.VERSION.SDK_INT >= 24) {
            target = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, target);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        start(intent, RC_PICK_PICTURE_FROM_CAPTURE);
    }

    @Override
    public void onPickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        start(intent, RC_PICK_PICTURE_FROM_GALLERY);
    }

    private void start(Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            listener.takeFail(null, "没有找到可用的应用");
        }
    }

    @Override
    public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
        // The dialog flag is ignored. This stub shows no progress dialog while compressing, unlike
        // TakePhoto, which shows one when the flag is true.
        this.compressConfig = config;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            capturePath = savedInstanceState.getString(KEY_CAPTURE_PATH);
            compressConfig = (CompressConfig) savedInstanceState.getSerializable(KEY_COMPRESS_CONFIG);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(KEY_CAPTURE_PATH, capturePath);
        outState.putSerializable(KEY_COMPRESS_CONFIG, compressConfig);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_PICK_PICTURE_FROM_CAPTURE && requestCode != RC_PICK_PICTURE_FROM_GALLERY) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.takeCancel();
            return;
        }
        String originalPath;
        byte[] bytes;
        try {
            if (requestCode == RC_PICK_PICTURE_FROM_CAPTURE) {
                originalPath = capturePath;
                bytes = readAll(new FileInputStream(capturePath));
            } else {
                Uri uri = data == null ? null : data.getData();
                if (uri == null) {
                    listener.takeFail(null, "没有获取到图片");
                    return;
                }
                originalPath = uri.toString();
                InputStream in = activity.getContentResolver().openInputStream(uri);
                if (in == null) {
                    listener.takeFail(null, "没有获取到图片");
                    return;
                }
                bytes = readAll(in);
            }
        } catch (IOException | RuntimeException e) {
            listener.takeFail(null, "没有获取到图片");
            return;
        }
        if (compressConfig == null) {
            listener.takeSuccess(TResult.of(new TImage(originalPath, null)));
            return;
        }
        // Compression runs right here on the thread that called onActivityResult, which for an
        // Activity is the main thread. TakePhoto compresses on a background thread before it calls
        // back.
        String compressPath = compress(bytes);
        if (compressPath == null) {
            listener.takeFail(TResult.of(new TImage(originalPath, null)), "压缩失败");
        } else {
            listener.takeSuccess(TResult.of(new TImage(originalPath, compressPath)));
        }
    }

    /** Scales the image to the largest side and writes it as a JPEG within the size limit. */
    private String compress(byte[] bytes) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
        int maxPixel = compressConfig.getMaxPixel();
        int sample = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= maxPixel) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        if (bitmap == null) {
            return null;
        }
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longest > maxPixel) {
            float scale = (float) maxPixel / longest;
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > compressConfig.getMaxSize() && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        File file = new File(activity.getCacheDir(), "takephoto_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream fos = new FileOutputStream(file)) {
            out.writeTo(fos);
        } catch (IOException e) {
            return null;
        }
        return file.getPath();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
