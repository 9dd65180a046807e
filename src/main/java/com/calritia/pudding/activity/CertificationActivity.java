/*
 * Android screen where a shop submits certification details: name, phone, address, WeChat id and a
 * photo of a business licence or storefront. On create it asks ShopHttp.certification for the
 * shop's current record, fills the fields from it and, unless the intent carried extras, may show
 * a CertificationPopup chosen by status. Tapping the photo checks the camera permission and
 * captures into a fixed file on external storage. onActivityResult hands that file to
 * Camera.startPhotoZoom and then uploads the result, storing the returned URL in imageUrl, which
 * submission requires. After a successful submission a RemindDialog is shown, and either of its
 * callbacks goes to SetingActivity and finishes.
 */
package com.calritia.pudding.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.customview.CertificationPopup;
import com.calritia.pudding.customview.RemindDialog;
import com.calritia.pudding.http.GoodsHttp;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.http.ShopHttp;
import com.calritia.pudding.utils.ActivityJump;
import com.calritia.pudding.utils.BitmapUtils;
import com.calritia.pudding.utils.Camera;
import com.calritia.pudding.utils.FinalConstant;
import com.calritia.pudding.utils.JsUtils;
import com.calritia.pudding.utils.SDUrl;
import com.calritia.pudding.utils.StringUtils;
import com.calritia.pudding.utils.ToasUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as the click listener for its own back, photo and submit views, and as the callback target
 * for the success RemindDialog.
 */
public class CertificationActivity extends Activity implements View.OnClickListener, RemindDialog.RemindDialogCallBack {

    private TextView tv_certification_title;

    private RelativeLayout rl_certification_back;
    private ImageView iv_certification_photo;

    private EditText ed_certification_shopName;
    private EditText ed_certification_shopPhone;
    private EditText ed_certification_address;
    private EditText ed_certification_weChat;
    private TextView tv_certification_submit;


    /**
     * Reassigned twice: setHeaderByCamera points it at the capture target, and upDaataHeader
     * points it at the processed image that the upload callback decodes back into the ImageView.
     */
    private File file;
    /**
     * Server-side image URL: first taken from "signs_image" in the status response, then replaced
     * by the "url" returned from an upload; null or empty blocks submission.
     */
    private String imageUrl;
    private AVLoadingIndicatorView av_certification;
    private TextView tv_certification_photo;

    /**
     * True whenever the launching intent has any extras bundle, whatever its content; it
     * suppresses the status popup and the jump back to SetingActivity on back.
     */
    private boolean formYouzan;//是否来自有赞

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // FLAG_TRANSLUCENT_STATUS only exists from KitKat (API 19), so the tint is applied only
        // there.
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.backgurangde);
        }
        setContentView(R.layout.activity_certification);
        /*
        判断是否是从有赞过来的
         */
        Bundle bundle = getIntent().getExtras();
        // Only the presence of a bundle is tested; no key is read from it.
        if (bundle != null) {
            formYouzan = true;
        } else {
            formYouzan = false;
        }

        Log.i("TAG", "weixn==" + CustomApp.weChat);
        // initView must run before initEvent and certification, because both use the view fields,
        // and the response overwrites the default shop name that initView sets.
        initView();
        initEvent();
        certification();
    }


    /*
    查看审核情况
     */
    private void certification() {
        ShopHttp.certification(CustomApp.shopId, new ReListener(this) {
            @Override
            public void result(int code, Object result) {
                super.result(code, result);
                // Only code 0 with a non-null result fills the form; any other code leaves the
                // fields as initView set them.
                if (code == 0) {
                    if (result != null) {
                        int status = JsUtils.getIntByName("status", (JSONObject) result);
                        int is_read = JsUtils.getIntByName("is_read", (JSONObject) result);
                        String reason = JsUtils.getValueByName("reason", (JSONObject) result);


                        if (!formYouzan) {
                            // Each handled status opens a popup with one different flag set: -1
                            // sets the second boolean, 1 the first, and 2 the third, but only
                            // while is_read is 0; any other status shows nothing.
                            switch (status) {
                                case -1:
                                    certificationPopup = new CertificationPopup(CertificationActivity.this, itemsOnClick, -1, false, true, false, false, reason);
                                    certificationPopup.showPopupWindow(tv_certification_title, CertificationActivity.this);

                                    break;
                                case 1:

                                    certificationPopup = new CertificationPopup(CertificationActivity.this, itemsOnClick, 1, true, false, false, false, reason);
                                    certificationPopup.showPopupWindow(tv_certification_title, CertificationActivity.this);
                                    break;
                                case 2:
                                    if (is_read == 0) {
                                        certificationPopup = new CertificationPopup(CertificationActivity.this, itemsOnClick, 2, false, false, true, false, reason);
                                        certificationPopup.showPopupWindow(tv_certification_title, CertificationActivity.this);
                                    }

                                    break;
                                default:
                                    break;

                            }
                        }

                        // Applies even when the popup was suppressed by formYouzan.
                        if (status == 2) {
                            tv_certification_submit.setText("重新认证");
                        }
                        imageUrl = JsUtils.getValueByName("signs_image", (JSONObject) result);
                        // An empty URL shows the camera drawable, because the options use it for
                        // stub, empty URI and failure alike.
                        setShowImage(iv_certification_photo, imageUrl);

                        tv_certification_photo.setText("点击图片拍摄营业执照或者门头照");
                        ed_certification_shopName.setText(JsUtils.getValueByName("name", (JSONObject) result));
                        ed_certification_shopPhone.setText(JsUtils.getValueByName("phone", (JSONObject) result));
                        ed_certification_address.setText(JsUtils.getValueByName("address", (JSONObject) result));
                        String weixin = JsUtils.getValueByName("weixin", (JSONObject) result);
                        // An empty "weixin" field falls back to the app-wide CustomApp.weChat, so
                        // the field is prefilled where possible.
                        if (weixin.equals("")) {
                            weixin = CustomApp.weChat;
                        }
                        ed_certification_weChat.setText(weixin);
                    }
                }
            }
        });
    }

    /**
     * Assigned only in certification(); itemsOnClick dismisses it, so its handlers rely on a popup
     * having been shown first.
     */
    private CertificationPopup certificationPopup;
    /**
     * 为弹出窗口实现监听类
     */

    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        // The bottom button dismisses the popup, opens SetingActivity and finishes this screen;
        // the other three buttons only dismiss.
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_popupCertification_bottom:
                    certificationPopup.dismiss();
                    ActivityJump.toActivity(CertificationActivity.this, SetingActivity.class);
                    finish();
                    break;
                case R.id.tv_popupCertification_immediately:
                    // 隐藏弹出窗口
                    certificationPopup.dismiss();
                    break;
                case R.id.tv_popupCertification_open:
                    certificationPopup.dismiss();
                    break;
                case R.id.tv_popupCertification_again:
                    certificationPopup.dismiss();
                    break;
            }
        }
    };

    private void setShowImage(ImageView iv, String url) {

        // Rebuilt on every call; RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, and
        // results are cached in memory and on disc.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.camera)
                .showImageForEmptyUri(R.drawable.camera)
                .showImageOnFail(R.drawable.camera)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
        imageLoader.displayImage(url, iv, options, animateFirstListener);
    }

    private DisplayImageOptions options;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    protected ImageLoader imageLoader = ImageLoader.getInstance();


    private void initEvent() {
        rl_certification_back.setOnClickListener(this);
        iv_certification_photo.setOnClickListener(this);
        tv_certification_submit.setOnClickListener(this);
    }

    private void initView() {
        tv_certification_title = (TextView) findViewById(R.id.tv_certification_title);
        rl_certification_back = (RelativeLayout) findViewById(R.id.rl_certification_back);
        iv_certification_photo = (ImageView) findViewById(R.id.iv_certification_photo);
        tv_certification_submit = (TextView) findViewById(R.id.tv_certification_submit);
        ed_certification_shopName = (EditText) findViewById(R.id.ed_certification_shopName);
        ed_certification_shopPhone = (EditText) findViewById(R.id.ed_certification_shopPhone);
        ed_certification_address = (EditText) findViewById(R.id.ed_certification_address);
        ed_certification_weChat = (EditText) findViewById(R.id.ed_certification_weChat);
        av_certification = (AVLoadingIndicatorView) findViewById(R.id.av_certification);
        tv_certification_photo = (TextView) findViewById(R.id.tv_certification_photo);
        /*
            设置默认店铺名称
         */
        ed_certification_shopName.setText(CustomApp.shopName);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // OR sets the flag and AND with its complement clears it, leaving every other window flag
        // untouched.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_certification_back:
                // Extras-launched screens just finish; otherwise SetingActivity is opened first.
                // The hardware back key in onKeyDown does the same.
                if (!formYouzan) {
                    ActivityJump.toActivity(this, SetingActivity.class);
                }

                finish();
                break;
            case R.id.iv_certification_photo:
                // On API 23 and later a missing camera permission only triggers the request;
                // capture does not start from this click and must be tapped again.
                if (Build.VERSION.SDK_INT >= 23) {
                    // 检查该权限是否已经获取
                    int i = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
                    // 权限是否已经 授权 GRANTED---授权  DINIED---拒绝
                    if (i != PackageManager.PERMISSION_GRANTED) {
                        // 如果没有授予该权限，就去提示用户请求
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, FinalConstant.MyPermissionRequert.MY_CARME_QUEREST);
                    } else {
                        setHeaderByCamera();
                    }
                } else {
                    setHeaderByCamera();
                }
                break;
            case R.id.tv_certification_submit:
                certificationApply();
                break;
        }
    }

    /*
        提交审核
     */
    private void certificationApply() {


        // Checks run in order and the first failure shows a toast and stops: empty name, empty
        // phone, non-numeric phone, phone rejected by isMobileNO, empty address, empty WeChat,
        // then no uploaded image.
        String shopName = ed_certification_shopName.getText().toString();
        String shopPhone = ed_certification_shopPhone.getText().toString();
        String address = ed_certification_address.getText().toString();
        String weChat = ed_certification_weChat.getText().toString();
        if (shopName.equals("")) {
            ToasUtils.toastShort(this, "请输入店名！");
        } else if (shopPhone.equals("")) {
            ToasUtils.toastShort(this, "请输入手机号！");
        } else if (!StringUtils.isNumeric(shopPhone)) {
            ToasUtils.toastLong(this, "电话号码格式错误！");
        } else if (!StringUtils.isMobileNO(shopPhone)) {
            ToasUtils.toastLong(this, "电话号码格式错误！");
        } else if (address.equals("")) {
            ToasUtils.toastShort(this, "请输入店铺地址！");
        } else if (weChat.equals("")) {
            ToasUtils.toastShort(this, "请输入微信号！");
        } else if (imageUrl == null || imageUrl.equals("")) {
            ToasUtils.toastShort(this, "请上传营业执照或门头照图片！");
        } else {
            // Sends the server URL in imageUrl, not the local file, so the photo must already have
            // been uploaded.
            ShopHttp.certificationApply(CustomApp.shopId, shopName, shopPhone, address, weChat, imageUrl, new ReListener(this) {
                @Override
                public void result(int code, Object result) {
                    super.result(code, result);
                    if (code == 0) {
                        // The dialog's buttons come back through cancelCallBack or entryCallBack.
                        new RemindDialog(context, "提交成功")
                                .setTitle("温馨提示")
                                .setMid("您的信息已经提交成功，我们将尽快审核。")
                                .setRl_remind_enterShow(true)
                                .setCallBack(CertificationActivity.this)
                                .showDialog();
                    }
                }
            });
        }

    }

    public @Override
    void cancelCallBack(String tag) {
        // The tag is not inspected; both callbacks open SetingActivity and finish, whichever
        // button was pressed.
        switch (tag) {
        }
        ActivityJump.toActivity(this, SetingActivity.class);
        finish();
    }

    public @Override
    void entryCallBack(String tag) {
        switch (tag) {

        }
        ActivityJump.toActivity(this, SetingActivity.class);
        finish();
    }

    private void setHeaderByCamera() {

        // mkdirs creates any missing parent folders as well as the Camera folder itself.
        String url = SDUrl.singleton(this).getSDUrl() + "/snailsmallstore/Camera/";
        File path = new File(url);
        if (!path.exists()) {
            path.mkdirs();
        }


        // The name is fixed, so a capture from an earlier attempt is deleted before
        // Camera.jumpPhone is started with this path.
        file = new File(path, "IMG_sssgoodsimagestart.PNG");
        if (file.exists()) {
            file.delete();
            file = new File(path, "IMG_sssgoodsimagestart.PNG");
        }
        Camera.jumpPhone(this, FinalConstant.request.phone_request, file);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatch is by request code only; resultCode is not consulted, so a cancelled capture
        // still reaches startPhotoZoom.
        switch (requestCode) {
            case FinalConstant.request.tailor_request:
                upDaataHeader();
                break;
            case FinalConstant.request.phone_request:
                // Deleting the previous output first means upDaataHeader's exists check only
                // passes if startPhotoZoom produced a new file.
                new File(SDUrl.singleton(this).getSDUrl() + "/snailsmallstore/Camera/IMG_sssgoodsimages.PNG").delete();
                Camera.startPhotoZoom(this, SDUrl.singleton(this).getSDUrl() + "/snailsmallstore/Camera/IMG_sssgoodsimagestart.PNG", SDUrl.singleton(this).getSDUrl() + "/snailsmallstore/Camera/IMG_sssgoodsimages.PNG");
                break;

        }

    }

    private void upDaataHeader() {
        // If the processed image is absent nothing is uploaded and the loading indicator never
        // appears.
        file = new File(SDUrl.singleton(this).getSDUrl() + "/snailsmallstore/Camera/IMG_sssgoodsimages.PNG");
        if (file.exists()) {
            av_certification.smoothToShow();

            try {
                GoodsHttp.upDataImage(file, new ReListener(this) {
                    @Override
                    public void result(int code, Object result) {
                        // On success the image is decoded at the view's current size and imageUrl
                        // is set from "url"; on failure only the indicator is hidden and the base
                        // handler gets the code. The base result is not called on success.
                        if (code == 0) {
                            Bitmap bitmap = BitmapUtils.getBitmapBySD(file, iv_certification_photo.getWidth(), iv_certification_photo.getHeight());
                            iv_certification_photo.setImageBitmap(bitmap);
                            imageUrl = JsUtils.getValueByName("url", (JSONObject) result);
                            av_certification.smoothToHide();

                        } else {
                            av_certification.smoothToHide();
                            super.result(code, result);
                        }
                    }
                });
            } catch (FileNotFoundException e) {
                // Hides the indicator if upDataImage cannot open the file.
                av_certification.smoothToHide();
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!formYouzan) {
                ActivityJump.toActivity(this, SetingActivity.class);
            }
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    /**
     * Fades an image in only the first time its URI is shown in this process; the static
     * synchronized list is shared across all instances and only grows.
     */
    private static class AnimateFirstDisplayListener extends
            SimpleImageLoadingListener {

        static final List<String> displayedImages = Collections
                .synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // For example, showing the same "signs_image" URL on a second visit finds it in
                // the list, so no 500 ms fade is run.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }

        }

    }
}
