/*
 * Cancel closes the popup without a request. Submit trims the field and stops with a toast when it
 * is empty; otherwise it sends shopId and code through NetApi on an io thread and handles the
 * reply on the main thread. When the reply carries no message, the toast falls back to a fixed
 * success or failure text chosen by code. On failure the popup stays open with the field
 * unchanged, so the user can try again.
 */
package com.calritia.pudding.customview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.api.NetApi;
import com.calritia.pudding.api.bean.InputActivationBean;
import com.calritia.pudding.base.BaseSubscriber;
import com.calritia.pudding.utils.ToasUtils;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Bottom popup to enter an activation code. The code is sent with the shop id to
 * v2/activation/plus and the server's answer is shown as a toast; the popup closes only when the
 * server accepts the code.
 */
public class PutActivationCodePopupWindow extends PopupWindow {

    /**
     * Kept for the toasts and for BaseSubscriber, which are both used after the request returns.
     */
    private Activity context;
    private View mView;
    private EditText et_activationCode_code;
    private TextView tv_activationCode_submit;
    private TextView tv_activationCode_cancel;

    @SuppressLint("InflateParams")
    public PutActivationCodePopupWindow(Activity context) {
        super();
        this.context = context;
        this.mView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                inflate(R.layout.popup_activation_code, null);
        initView();
        initEvent();

        this.setContentView(this.mView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, so the code field can take the keyboard.
        this.setFocusable(true);
        this.setAnimationStyle(R.style.AnimationPreview);
    }

    private void initView() {
        et_activationCode_code = (EditText) mView.findViewById(R.id.et_activationCode_code);
        tv_activationCode_submit = (TextView) mView.findViewById(R.id.tv_activationCode_submit);
        tv_activationCode_cancel = (TextView) mView.findViewById(R.id.tv_activationCode_cancel);
    }

    private void initEvent() {
        tv_activationCode_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
        tv_activationCode_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    private void submit() {
        // Trimmed, so a code of spaces only counts as empty and no request is sent.
        String code = et_activationCode_code.getText().toString().trim();
        if (code.equals("")) {
            ToasUtils.toastShort(context, "请输入激活码！");
            return;
        }
        Map<String, String> arg = new HashMap<>();
        // Read when submit runs, so the request carries the shop id current at that moment.
        arg.put("shopId", CustomApp.shopId);
        arg.put("code", code);
        // Network errors get BaseSubscriber's toast.
        NetApi.getInstance().TestActivation(arg)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<InputActivationBean>(context) {
                    @Override
                    public void onNext(InputActivationBean inputActivationBean) {
                        super.onNext(inputActivationBean);
                        String message = inputActivationBean.getMessage();
                        // Example: code 0 with an empty message toasts "激活成功" and closes; code 1
                        // with message "invalid" toasts "invalid" and stays open.
                        if (inputActivationBean.getCode() == 0) {
                            ToasUtils.toastShort(context, message == null || message.equals("") ? "激活成功" : message);
                            // observeOn makes this run on the main thread, where the window has to
                            // be dismissed.
                            dismiss();
                        } else {
                            // The field keeps its text, so the user can correct the code and
                            // submit again.
                            ToasUtils.toastShort(context, message == null || message.equals("") ? "激活失败" : message);
                        }
                    }
                });
    }
}
