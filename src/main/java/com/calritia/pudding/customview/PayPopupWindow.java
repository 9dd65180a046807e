/*
 * The constructor inflates popup_pay_way, looks up its views and wires the clicks. It then makes
 * itself a full-width, wrap-height, focusable popup that a tap outside closes. Callers register
 * with setLoginTypeListener and show the popup themselves. A tap on either row goes through
 * choose, which marks that row's icon, closes the popup and only then reports the choice.
 */
package com.calritia.pudding.customview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calritia.pudding.R;

/**
 * Bottom popup to choose how to pay: WeChat or Alipay. The choice reaches the caller through
 * LoginTypeListener.onPay with the type "Wechat" or "AliPay", then the popup closes.
 */
public class PayPopupWindow extends PopupWindow {

    private View mView;
    private LinearLayout ll_payWay_wechat;
    private LinearLayout ll_payWay_alipay;
    private ImageView iv_payWay_wechat;
    private ImageView iv_payWay_alipay;
    private TextView tv_payWay_cancel;
    /**
     * Optional; with none set, a choice only closes the popup.
     */
    private LoginTypeListener listener;

    @SuppressLint("InflateParams")
    public PayPopupWindow(Activity context) {
        super();
        this.mView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                inflate(R.layout.popup_pay_way, null);
        // initView must run first, since initEvent attaches listeners to the views it found.
        initView();
        initEvent();

        this.setContentView(this.mView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        // Together with the background set next, this lets a tap outside the popup close it.
        this.setOutsideTouchable(true);
        // Fully transparent, so only the inflated layout is visible.
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));
        this.setAnimationStyle(R.style.AnimationPreview);
    }

    public void setLoginTypeListener(LoginTypeListener listener) {
        this.listener = listener;
    }

    private void initView() {
        ll_payWay_wechat = (LinearLayout) mView.findViewById(R.id.ll_payWay_wechat);
        ll_payWay_alipay = (LinearLayout) mView.findViewById(R.id.ll_payWay_alipay);
        iv_payWay_wechat = (ImageView) mView.findViewById(R.id.iv_payWay_wechat);
        iv_payWay_alipay = (ImageView) mView.findViewById(R.id.iv_payWay_alipay);
        tv_payWay_cancel = (TextView) mView.findViewById(R.id.tv_payWay_cancel);
    }

    private void initEvent() {
        ll_payWay_wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                choose(iv_payWay_wechat, "Wechat");
            }
        });
        ll_payWay_alipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                choose(iv_payWay_alipay, "AliPay");
            }
        });
        // Cancel only closes the popup.
        tv_payWay_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    private void choose(ImageView chosen, String type) {
        // Both icons are reset to the unchosen image first, so only the tapped row shows as
        // chosen.
        iv_payWay_wechat.setImageResource(R.drawable.uchoose_contacts);
        iv_payWay_alipay.setImageResource(R.drawable.uchoose_contacts);
        chosen.setImageResource(R.drawable.choose_contact);
        // Dismissed before the callback, so the popup is already closed when the listener runs.
        dismiss();
        if (listener != null) {
            // chosen is the tapped row's icon, so the caller gets that view together with its type
            // string.
            listener.onPay(chosen, type);
        }
    }

    /**
     * Implemented by the caller; onPay is called once for each tap on a payment row, on the main
     * thread, since click handlers run there.
     */
    public interface LoginTypeListener {
        /**
         * @param type "Wechat" or "AliPay"
         */
        void onPay(ImageView view, String type);
    }
}
