package com.calritia.pudding.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Starts the system picture screens: album pick, camera capture and crop. Results come back to
 * the activity's onActivityResult under the request code given (crop always uses 2).
 */
public class Camera {
    /**
     * Request code of startPhotoZoom.
     */
    private static final int CROP = FinalConstant.request.tailor_request;
    private static final String AUTHORITY = "com.calritia.pudding.fileprovider";

    /**
     * Opens the album; the chosen picture comes back as data.getData().
     */
    public static void jumpCamre(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the camera, which writes the photo into out.
     */
    public static void jumpPhone(Activity activity, int requestCode, File out) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriForFile(activity, out));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Crops the picture at inPath into outPath (request code 2).
     */
    public static void startPhotoZoom(Activity activity, String inPath, String outPath) {
        startPhotoZoom(activity, uriForFile(activity, new File(inPath)), outPath);
    }

    /**
     * Crops the picture behind in (e.g. an album pick) into outPath (request code 2).
     */
    public static void startPhotoZoom(Activity activity, Uri in, String outPath) {
        File out = new File(outPath);
        if (out.getParentFile() != null && !out.getParentFile().exists()) {
            out.getParentFile().mkdirs();
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(in, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriForFile(activity, out));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, CROP);
    }

    /**
     * From Android 7 on, other apps may only get files as content:// uris of the app's
     * FileProvider.
     */
    private static Uri uriForFile(Activity activity, File file) {
        if (Build.VERSION.SDK_INT >= 24) {
            return FileProvider.getUriForFile(activity, AUTHORITY, file);
        }
        return Uri.fromFile(file);
    }
}
