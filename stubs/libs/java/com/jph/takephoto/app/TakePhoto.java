// Stand-in for TakePhoto 4.x (com.jph.takephoto.app.TakePhoto): takes a photo with the camera or
// picks one from the album through the hosting activity, and hands the result to the activity's
// TakeResultListener methods from onActivityResult.
package com.jph.takephoto.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.TResult;

public interface TakePhoto {

    /** Starts the camera, which writes the photo to outPutUri (a file Uri). */
    void onPickFromCapture(Uri outPutUri);

    /** Starts an image pick (ACTION_GET_CONTENT, image/*). */
    void onPickFromGallery();

    /** Turns on compression of the picked image to config's limits. */
    void onEnableCompress(CompressConfig config, boolean showCompressDialog);

    void onCreate(Bundle savedInstanceState);

    void onSaveInstanceState(Bundle outState);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    interface TakeResultListener {
        void takeSuccess(TResult result);

        void takeFail(TResult result, String msg);

        void takeCancel();
    }
}
