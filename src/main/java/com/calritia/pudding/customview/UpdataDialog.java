/*
 * Builds a reusable AlertDialog from the dialog_updata layout with an optional title, an optional
 * middle text and a ProgressBar. setTitle, setMid and setProgress only store values; showDialog
 * copies them into the views when it first creates the dialog. Later calls to showDialog reshow
 * the same instance. A click on the cancel area reports to UpdataDialogCallBack with the tag and
 * then hides the dialog.
 */
package com.calritia.pudding.customview;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calritia.pudding.R;
import com.calritia.pudding.utils.ScreenUtils;
import com.calritia.pudding.utils.StringUtils;
import com.calritia.pudding.utils.ViewUtils;

public class UpdataDialog implements View.OnClickListener {

    private Context context;
    private String tag;
    private UpdataDialogCallBack callBack;
    private AlertDialog alertDialog;
    private View view;
    private CharSequence tv_msg_dialog_text;
    private String mid;
    private String title;
    /**
     * Applied to update_progress only when the view is created; later setProgress(int) calls
     * change this field, not the bar already on screen.
     */
    private int progress;
    private TextView tv_update_cancel, tv_update_title, tv_update_mid;
    private RelativeLayout rl_update_cancel;
    private ProgressBar update_progress;

    public UpdataDialog(Context context, String tag) {
        super();
        this.context = context;
        this.tag = tag;
        callBack = null;
        tv_msg_dialog_text = null;
        mid = null;
    }

    /**
     * Requires showDialog to have run at least once, since alertDialog stays null until then.
     */
    public boolean isShow() {
        return alertDialog.isShowing();
    }

    public void closeDialog() {
        alertDialog.dismiss();
    }

    public UpdataDialog setTag(String tag) {
        this.tag = tag;
        return this;
    }

    /**
     * 显示dialog，需要时先创建
     */
    public void showDialog() {

        // The dialog and view are built on first use and reused by every later call.
        if (alertDialog == null || view == null) {
            alertDialog = creatAlertDialog();
        }
        if (!alertDialog.isShowing()) {
            alertDialog.show();
            // Width is screen width minus 40 dp: at 720 px and density 2, 720 - 2*40 = 640 px; it
            // is set after show() so it applies to the created window.
            int w = (int) (ScreenUtils.getScreen_w(context) - ScreenUtils.getDensity(context) * 40);
            WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
            params.width = w;
            alertDialog.getWindow().setAttributes(params);
            alertDialog.getWindow().setContentView(view);
        }
    }

    @SuppressWarnings("deprecation")
    private AlertDialog creatAlertDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();

        view = LayoutInflater.from(context).inflate(R.layout.dialog_updata,
                null);

        tv_update_title = (TextView) view.findViewById(R.id.tv_update_title);
        tv_update_mid = (TextView) view.findViewById(R.id.tv_update_mid);
        update_progress = (ProgressBar) view.findViewById(R.id.update_progress);
        tv_update_cancel = (TextView) view.findViewById(R.id.tv_update_cancel);
        rl_update_cancel = (RelativeLayout) view.findViewById(R.id.rl_update_cancel);

        // The cancel area always gets the listener; whether a click does anything depends on
        // callBack.
        rl_update_cancel.setOnClickListener(this);

        data_viewInit();

        // Taps outside the dialog do not dismiss it.
        alertDialog.setCanceledOnTouchOutside(false);

        return alertDialog;
    }

    private void data_viewInit() {
        setTitleText();
        setTv_dialog_mid();
        setProgress();
    }

    /**
     * This private no-argument method pushes the stored value into the bar, unlike the public
     * setProgress(int), which only stores it.
     */
    private void setProgress() {
        update_progress.setProgress(progress);

    }

    private void setTv_dialog_mid() {
        if (StringUtils.strIsNull(mid)) {
            ViewUtils.setViewVisable(tv_update_mid, View.GONE);
        } else {
            ViewUtils.setTextViewText(tv_update_mid, mid);
            ViewUtils.setViewVisable(tv_update_mid, View.VISIBLE);
        }
    }

    private void setTitleText() {
        if (StringUtils.strIsNull(title)) {
            ViewUtils.setViewVisable(tv_update_title, View.GONE);
        } else {
            ViewUtils.setTextViewText(tv_update_title, title, "提示框");
            ViewUtils.setViewVisable(tv_update_title, View.VISIBLE);
        }
    }

    public UpdataDialog setCallBack(UpdataDialogCallBack CallBack) {
        this.callBack = CallBack;
        return this;
    }

    public UpdataDialog setTitle(String title) {
        this.title = title;
        return this;
    }


    public UpdataDialog setMid(String mid) {
        this.mid = mid;
        return this;
    }

    public UpdataDialog setProgress(int progress) {
        this.progress = progress;
        return this;
    }

    public void hidDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }


    @Override
    public void onClick(View arg0) {
        // With no callback set, a click neither reports nor dismisses; otherwise the callback runs
        // first and the dialog is hidden after it.
        if (callBack != null) {

            switch (arg0.getId()) {
                case R.id.rl_update_cancel:
                    callBack.cancelUpdateCallBack(tag);
                    hidDialog();
                    break;
            }
        }
    }

    /**
     * Receives the dialog's tag so one implementation can serve several dialogs.
     */
    public interface UpdataDialogCallBack {
        public void cancelUpdateCallBack(String tag);
    }
}
