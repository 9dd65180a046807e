/*
 * Builds a full-width popup that shows a certification status icon, a set of action rows chosen by
 * boolean flags, and an optional failure reason. The constructor inflates the layout, lets
 * initView look up the child views, hands six clickable views to the caller's single click
 * listener, and then applies the icon and the row visibility from its arguments. showPopupWindow
 * acts as a toggle: if the popup is hidden it shows it centred and dims the host activity window
 * to half opacity, and if it is showing it dismisses it. The dismiss listener sets the window
 * alpha back to 1 however the popup is closed, so the dimming and the restore always come as a
 * pair.
 */
package com.calritia.pudding.customview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calritia.pudding.R;

/**
 * Keeps references to the inflated child views so that the constructor's helper setters can toggle
 * them after inflation.
 */
public class CertificationPopup extends PopupWindow {


    /**
     * Root of the inflated popup_certification layout. It must be assigned before initView runs,
     * because every lookup there goes through it.
     */
    private View mView;
    private Activity activity;
    private ImageView iv_popupCertification;
    private TextView tv_popupCertification_bottom;
    private ImageView iv_popupCertification_back;
    private LinearLayout ll_popupCertification_wait;
    private TextView tv_popupCertification_again;
    private TextView tv_popupCertification_open;
    private TextView tv_popupCertification_close;
    private TextView tv_popupCertification_immediately;
    private LinearLayout ll_popupCertification_immediately;
    private LinearLayout ll_popupCertification_open;
    private LinearLayout ll_popupCertification_again;
    private TextView tv_popupCertification_reason;

    /**
     * drawable selects the status icon (0, 1, 2 or -1, see setIv), the four flags show or hide the
     * matching rows, and failedReason is shown only when it is non-empty.
     */
    @SuppressLint("InflateParams")
    public CertificationPopup(final Activity context, View.OnClickListener itemsOnClick,
                              int drawable, boolean waitLayout, boolean againLayout,
                              boolean openLayout, boolean immediatelyLayout, String failedReason) {
        super();

        // Inflated with a null parent, so the root layout params in the XML are not applied; width
        // and height are set explicitly below.
        this.mView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                inflate(R.layout.popup_certification, null);

        // initView must run before the listener and visibility calls below, because they
        // dereference the fields it fills.
        initView();
        activity = context;
        // 设置按钮监听
        tv_popupCertification_bottom.setOnClickListener(itemsOnClick);
        // Counting the bottom text above, six views share the caller's listener, so that listener
        // has to tell them apart with v.getId().
        tv_popupCertification_again.setOnClickListener(itemsOnClick);
        tv_popupCertification_open.setOnClickListener(itemsOnClick);
        tv_popupCertification_immediately.setOnClickListener(itemsOnClick);
        iv_popupCertification_back.setOnClickListener(itemsOnClick);
        tv_popupCertification_close.setOnClickListener(itemsOnClick);
        // 设置弹出窗体的宽和高
        // 获取屏幕的高宽
        context.getWindowManager().getDefaultDisplay().getHeight();
        // The popup spans the full display width, while its height wraps the content.
        int w = context.getWindowManager().getDefaultDisplay().getWidth();
        this.setContentView(this.mView);
        this.setWidth(w);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        // 刷新状态
        this.update();
        // 实例化一个透明的ColorDrawable
        new ColorDrawable(0x00000000);

        // 设置弹出窗体显示时的动画
        this.setAnimationStyle(R.style.AnimationPreview);


        // Undoes the dimming that showPopupWindow applies. It runs on every dismissal path,
        // including outside taps and the toggle in showPopupWindow.
        setOnDismissListener(new OnDismissListener() {
            // 在dismiss中恢复透明度
            public void onDismiss() {
                WindowManager.LayoutParams lp = context.getWindow().getAttributes();
                lp.alpha = 1f;
                context.getWindow().setAttributes(lp);
            }
        });
        // Returns false for every event, so no touch is consumed and the popup's normal touch
        // handling goes ahead.
        setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {

                }
                return false;
            }
        });

        // A drawable value that setIv does not match leaves whatever image the layout defines.
        setIv(context, drawable);
        setWaitLayout(waitLayout);
        setAgainLayout(againLayout);
        setOpenLayout(openLayout);
        setImmediatelyLayout(immediatelyLayout);
        // A null or empty reason leaves the layout's own text in place. For example, failedReason
        // "x" shows "审核失败原因：  x".
        if (failedReason != null && !failedReason.equals("")) {
            tv_popupCertification_reason.setText("审核失败原因：  " + failedReason + "");
        }
    }

    /**
     * All four row setters follow one rule: true makes the row VISIBLE and false makes it GONE, so
     * a hidden row also gives up its space.
     */
    private void setImmediatelyLayout(boolean immediatelyLayout) {
        if (immediatelyLayout) {
            ll_popupCertification_immediately.setVisibility(View.VISIBLE);
        } else {
            ll_popupCertification_immediately.setVisibility(View.GONE);
        }
    }

    private void setOpenLayout(boolean openLayout) {
        if (openLayout) {
            ll_popupCertification_open.setVisibility(View.VISIBLE);
        } else {
            ll_popupCertification_open.setVisibility(View.GONE);
        }
    }

    private void setAgainLayout(boolean againLayout) {
        if (againLayout) {
            ll_popupCertification_again.setVisibility(View.VISIBLE);
        } else {
            ll_popupCertification_again.setVisibility(View.GONE);
        }
    }

    /**
     * Controls the waiting row; its flag comes straight from the waitLayout constructor argument.
     */
    private void setWaitLayout(boolean waitLayout) {
        if (waitLayout) {
            ll_popupCertification_wait.setVisibility(View.VISIBLE);
        } else {
            ll_popupCertification_wait.setVisibility(View.GONE);
        }
    }


    /**
     * Maps the status code to an icon: 0 is open shop now, 1 is under review, 2 is approved and -1
     * is failed. Any other value falls through the switch and leaves the image unchanged.
     */
    private void setIv(Context c, int drawable) {

        switch (drawable) {
            //立即开店
            case 0:
                iv_popupCertification.setImageDrawable(c.getResources().getDrawable(R.drawable.certification_immediate));
                break;
            //审核中
            case 1:
                iv_popupCertification.setImageDrawable(c.getResources().getDrawable(R.drawable.certification_wait_for));
                break;
            //审核成功
            case 2:
                iv_popupCertification.setImageDrawable(c.getResources().getDrawable(R.drawable.certification_success));
                break;
            //审核失败
            case -1:
                iv_popupCertification.setImageDrawable(c.getResources().getDrawable(R.drawable.certification_failed));
                break;
        }

    }

    /**
     * Each lookup is cast to the type the fields expect. An id that is absent from the layout
     * yields null, and the constructor then fails when it attaches listeners or sets visibility.
     */
    private void initView() {
        //认证图标
        iv_popupCertification = (ImageView) mView.findViewById(R.id.iv_popupCertification);
        //等待
        tv_popupCertification_bottom = (TextView) mView.findViewById(R.id.tv_popupCertification_bottom);
        //等待
        ll_popupCertification_wait = (LinearLayout) mView.findViewById(R.id.ll_popupCertification_wait);
        //再次申请
        tv_popupCertification_again = (TextView) mView.findViewById(R.id.tv_popupCertification_again);
        //打开小店
        tv_popupCertification_open = (TextView) mView.findViewById(R.id.tv_popupCertification_open);
        //立即开店
        tv_popupCertification_immediately = (TextView) mView.findViewById(R.id.tv_popupCertification_immediately);
        //立即开店Layout
        ll_popupCertification_immediately = (LinearLayout) mView.findViewById(R.id.ll_popupCertification_immediately);
        //打开小店Layout
        ll_popupCertification_open = (LinearLayout) mView.findViewById(R.id.ll_popupCertification_open);
        //再次申请Layout
        ll_popupCertification_again = (LinearLayout) mView.findViewById(R.id.ll_popupCertification_again);
        // Failure-reason text, written only when the constructor receives a non-empty reason.
        tv_popupCertification_reason = (TextView) mView.findViewById(R.id.tv_popupCertification_reason);
        //返回
        iv_popupCertification_back = (ImageView) mView.findViewById(R.id.iv_popupCertification_back);
        //关闭
        tv_popupCertification_close = (TextView) mView.findViewById(R.id.tv_popupCertification_close);


    }

    /**
     * 显示popupWindow
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void showPopupWindow(View parent, final Activity context) {
        // Calling this while the popup is showing dismisses it and returns early, so the dimming
        // below is not applied again; the dismiss listener then restores alpha to 1.
        if (!this.isShowing()) {
            // 居中显示popupwindow
            this.showAtLocation(parent, Gravity.CENTER,
                    0, 0);
        } else {
            this.dismiss();
            return;
        }
        // Dims the host window to 0.5 alpha behind the popup. onDismiss resets it to 1.
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = 0.5f;
        context.getWindow().setAttributes(lp);

    }

}
