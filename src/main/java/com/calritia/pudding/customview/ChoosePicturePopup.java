/*
 * Shows a full-width popup anchored to the bottom of the screen, with three picture-source rows
 * and a cancel row. The constructor inflates the layout, looks up the rows in initView, and in
 * initEvent wires each source row to call the matching OnMyItemClickListener method and then
 * dismiss. setOnMyItemClickListener must be called before any source row is tapped, because the
 * handlers call the listener without checking for null. showPopupWindow toggles the popup and dims
 * the host window slightly; the dismiss listener restores it.
 */
package com.calritia.pudding.customview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.calritia.pudding.R;

public class ChoosePicturePopup extends PopupWindow {

    private View mView;
    private LinearLayout ll_popupPicture_camera;
    private LinearLayout ll_popupPicture_photo;
    private LinearLayout ll_popupPicture_gallery;
    private LinearLayout ll_popupPicture_cancel;
    /**
     * Stays null until setOnMyItemClickListener is called, and the three source-row handlers
     * dereference it directly.
     */
    private OnMyItemClickListener listener;

    @SuppressLint("InflateParams")
    public ChoosePicturePopup(final Activity context) {
        super();

        this.mView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                inflate(R.layout.popup_picture, null);

        initView();
        // Must follow initView, because it registers handlers on the fields that initView fills.
        initEvent();

        // 设置弹出窗体的宽和高
        // 获取屏幕的高宽
        context.getWindowManager().getDefaultDisplay().getHeight();
        int w = context.getWindowManager().getDefaultDisplay().getWidth();
        this.setContentView(this.mView);
        // The popup takes the full display width, while its height wraps the content.
        this.setWidth(w);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // Used together with the transparent background drawable set below.
        this.setOutsideTouchable(true);
        // 刷新状态
        this.update();
        // 实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // 设置弹出窗体显示时的动画
        this.setAnimationStyle(R.style.AnimationPreview);

        // Restores the host window to full opacity after the 0.9 dimming from showPopupWindow,
        // whatever closed the popup.
        setOnDismissListener(new OnDismissListener() {
            // 在dismiss中恢复透明度
            public void onDismiss() {
                WindowManager.LayoutParams lp = context.getWindow().getAttributes();
                lp.alpha = 1f;
                context.getWindow().setAttributes(lp);
            }
        });
    }

    private void initEvent() {
        ll_popupPicture_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The caller's callback runs first and the popup closes afterwards; the photo and
                // gallery rows follow the same order.
                listener.cameraClick();
                dismiss();
            }
        });

        ll_popupPicture_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.photoClick();
                dismiss();
            }
        });
        ll_popupPicture_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.galleryClick();
                dismiss();
            }
        });
        ll_popupPicture_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel only dismisses. No listener method is called, so the caller is not
                // notified.
                dismiss();
            }
        });

    }

    private void initView() {
        //拍照
        ll_popupPicture_camera = (LinearLayout) mView.findViewById(R.id.ll_popupPicture_camera);
        //图库
        ll_popupPicture_photo = (LinearLayout) mView.findViewById(R.id.ll_popupPicture_photo);
        //相册
        ll_popupPicture_gallery = (LinearLayout) mView.findViewById(R.id.ll_popupPicture_gallery);
        //关闭
        ll_popupPicture_cancel = (LinearLayout) mView.findViewById(R.id.ll_popupPicture_cancel);

    }

    /**
     * 显示popupWindow
     */
    public void showPopupWindow(View parent, final Activity context) {
        // Acts as a toggle: a second call while the popup is showing dismisses it and skips the
        // dimming.
        if (!this.isShowing()) {
            // 在底部居中显示popupwindow
            this.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                    0, 0);
        } else {
            this.dismiss();
            return;
        }
        // Dims the activity window to 0.9 alpha, which is lighter than the 0.5 used by the
        // certification popup.
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = 0.9f;
        context.getWindow().setAttributes(lp);

    }

    public void setOnMyItemClickListener(OnMyItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Has one method per source row; cancel has no callback.
     */
    public interface OnMyItemClickListener {
        //拍照
        void cameraClick();

        //图库
        void photoClick();

        //相册
        void galleryClick();

    }
}
