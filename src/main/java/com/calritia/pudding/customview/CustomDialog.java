/*
 * Wraps an AlertDialog that shows a custom layout with an optional title, message, single-line
 * input and cancel/confirm buttons. It reports the pressed button, the caller's tag and the
 * trimmed input to a CustomDialogCallBack. Chained setters only store values and return this. The
 * first showDialog builds the dialog, copies those values into the views through data_viewInit,
 * sizes the window to the screen width minus a margin, and installs the view. When the input is
 * shown, the tag also picks the keyboard type by substring match. A button click hides the dialog
 * before the callback runs.
 */
package com.calritia.pudding.customview;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calritia.pudding.R;
import com.calritia.pudding.utils.ScreenUtils;
import com.calritia.pudding.utils.StringUtils;
import com.calritia.pudding.utils.ViewUtils;

public class CustomDialog implements View.OnClickListener {
    /**
     * Null until the first showDialog. isShow and closeDialog dereference it, so they need the
     * dialog to have been shown once.
     */
    private AlertDialog dialog;
    private RelativeLayout rl_entry_dialog;
    private TextView tv_entry_dialog;
    private TextView tv_cancel_dialog;
    private TextView tv_title_dialog;
    private TextView tv_msg_dialog;
    private EditText ed_input_dialog;
    private RelativeLayout rl_cancel_dialog;
    /**
     * When this is null, onClick does nothing, not even hide the dialog.
     */
    private CustomDialog.CustomDialogCallBack callBack;
    /**
     * Content root. showDialog rebuilds the dialog when this is null.
     */
    private View view;
    private String title;//标题
    private String tv_cancel_dialog_text;//取消按钮上的字
    private String tv_entry_dialog_text;//确定按钮上的字
    private boolean ed_input_dialog_show;//是否显示输入框
    private CharSequence tv_msg_dialog_text;//提示信息
    private Context context;
    /**
     * Handed back to both callbacks and searched by substring in showDialog. It must be non-null
     * whenever the input field is shown.
     */
    private String tag;
    /**
     * Initial input text. creatAlertDialog writes it into the field and puts the cursor after it.
     */
    private String ed_text;
    private TextView tv_mid_dialog;
    private boolean isShow = false;
    /**
     * entryColor and cancelColor are color resource ids resolved with getResources().getColor.
     * Each needs a valid id whenever its button text is set, because the default 0 does not
     * resolve.
     */
    private int entryColor;
    private int cancelColor;

    public boolean isShow() {
        return dialog.isShowing();
    }

    public void closeDialog() {
        dialog.dismiss();
    }

    /**
     * Only stores the context and tag and clears the options; no view exists until showDialog.
     */
    public CustomDialog(Context context, String tag) {
        this.context = context;
        title = null;
        tv_cancel_dialog_text = null;
        tv_entry_dialog_text = null;
        ed_input_dialog_show = false;
        tv_msg_dialog_text = null;
        this.tag = tag;
        callBack = null;
    }

    /**
     * Inflates the layout so the text lands in an input at once, and records ed_text. While the
     * dialog is still unbuilt, showDialog inflates the layout again and copies ed_text into the
     * new input.
     */
    public CustomDialog setEdtext(String text) {
        view = LayoutInflater.from(context).inflate(R.layout.custom_dialog_choose_picture, null);
        ed_input_dialog = (EditText) view.findViewById(R.id.ed_input_dialog);
        ed_input_dialog.setText(text);
        ed_text = text;
        return this;
    }

    public CustomDialog setTag(String tag) {
        this.tag = tag;
        return this;
    }
    public CustomDialog setEntryColor(int entryColor) {
        this.entryColor = entryColor;
        return this;
    }
    public CustomDialog setCancelColor(int cancelColor) {
        this.cancelColor = cancelColor;
        return this;
    }

    public CustomDialog setTv_cancel_dialog_text(String tv_cancel_dialog_text) {
        this.tv_cancel_dialog_text = tv_cancel_dialog_text;
        return this;
    }

    public CustomDialog setTv_entry_dialog_text(String tv_entry_dialog_text) {
        this.tv_entry_dialog_text = tv_entry_dialog_text;
        return this;
    }

    public CustomDialog setEd_input_dialog_show(boolean ed_input_dialog_show) {
        this.ed_input_dialog_show = ed_input_dialog_show;
        return this;

    }

    public CustomDialog setTv_msg_dialog_text(CharSequence tv_msg_dialog_text) {
        this.tv_msg_dialog_text = tv_msg_dialog_text;
        return this;
    }

    /**
     * Only records the text; it reaches the field when creatAlertDialog runs data_viewInit.
     */
    public CustomDialog setEd_input_text(String ed_input_text) {
        this.ed_text = ed_input_text;
        return this;
    }

    /**
     * 显示提示框
     */

    public void showDialog() {
        // On the first call both are null, so the dialog and its view are built together here.
        if (dialog == null || view == null) {
            dialog = creatAlertDialog();
        }
        if (!dialog.isShowing()) {
            dialog.show();
            // The width is the screen width minus 40 times the density. For example, width 1080
            // with density 3 gives 1080 − 120 = 960.
            int w = (int) (ScreenUtils.getScreen_w(context) - ScreenUtils.getDensity(context) * 40);
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.width = w;
            dialog.getWindow().setAttributes(params);
            // Set after show(), because AlertDialog installs its own content when first shown, and
            // that content would replace a view set earlier.
            dialog.getWindow().setContentView(view);
            // Clears the flags that would block input-method focus and asks for the soft keyboard
            // to be visible when the window gets focus.
            if (ed_input_dialog_show) {
                InputMethodManager inputMethodManager = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(0,
                        InputMethodManager.HIDE_NOT_ALWAYS);
                dialog.getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                dialog.getWindow()
                        .setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                dialog.setOnShowListener(new
                                                 DialogInterface.OnShowListener() {
                                                     @Override
                                                     public void onShow(DialogInterface dialog) {
                                                         InputMethodManager imm = (InputMethodManager) context
                                                                 .getSystemService(Context.INPUT_METHOD_SERVICE);
                                                         imm.showSoftInput(ed_input_dialog,
                                                                 InputMethodManager.SHOW_IMPLICIT);
                                                     }
                                                 }
                );
                // On dismissal, the keyboard state is toggled again to reverse the toggle made on
                // show.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        InputMethodManager inputMethodManager = (InputMethodManager) context
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.toggleSoftInput(0,
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                });
                // Every check runs in turn, so the last one that matches decides the input type.
                // For example, "商品价格" matches the first check and gets the phone keypad. setMaxEms
                // limits the field's width in ems, not the number of characters typed.
                if (tag.contains("价格")||tag.contains("价")||tag.contains("库存")) {
                    ed_input_dialog.setInputType(InputType.TYPE_CLASS_PHONE);
                }
                // A tag containing "奖品数" gets digits only and a width capped at 8 ems.
                if (tag.contains("奖品数")) {
                    ed_input_dialog.setInputType(InputType.TYPE_CLASS_NUMBER);
                    ed_input_dialog.setMaxEms(8);
                }
                // A tag containing "折扣" gets the phone keypad and a width capped at 3 ems.
                if (tag.contains("折扣")) {
                    ed_input_dialog.setInputType(InputType.TYPE_CLASS_PHONE);
                    ed_input_dialog.setMaxEms(3);
                }
                if (tag.contains("提成")) {
                    ed_input_dialog.setInputType(InputType.TYPE_CLASS_PHONE);
                }
                if (tag.contains("退货")) {
                    ed_input_dialog.setInputType(InputType.TYPE_CLASS_PHONE);
                }
                if(tag.contains("提成金额")){
                    ed_input_dialog.setInputType(InputType.TYPE_CLASS_PHONE);
                }
                if(tag.contains("提成比例")){
                    ed_input_dialog.setInputType(InputType.TYPE_CLASS_PHONE);
                }
            }
        }
    }

    @SuppressLint("InflateParams")
    private AlertDialog creatAlertDialog() {
        // Creates the dialog, inflates the layout and finds every child view before data_viewInit,
        // because each setter step below writes into these fields.
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        view = LayoutInflater.from(context).inflate(
                R.layout.custom_dialog_choose_picture, null);
        tv_title_dialog = (TextView) view.findViewById(R.id.tv_title_dialog);
        tv_msg_dialog = (TextView) view.findViewById(R.id.tv_msg_dialog);
        ed_input_dialog = (EditText) view.findViewById(R.id.ed_input_dialog);
        tv_cancel_dialog = (TextView) view.findViewById(R.id.tv_cancel_dialog);
        tv_entry_dialog = (TextView) view.findViewById(R.id.tv_entry_dialog);
        tv_mid_dialog = (TextView) view.findViewById(R.id.tv_mid_dialog);
        rl_entry_dialog = (RelativeLayout) view.findViewById(R.id.rl_entry_dialog);
        rl_cancel_dialog = (RelativeLayout) view.findViewById(R.id.rl_cancel_dialog);
        data_viewInit();
        return dialog;
    }

    /**
     * Each step copies one stored setter value into its view. These steps run only when the dialog
     * is built, so values set afterwards do not reach the current views.
     */
    private void data_viewInit() {
        setTitleText();
        setTv_msg_dialogText();
        setEd_input_dialogShow();
        setTv_cancel_dialogText();
        setTv_entry_dialogText();
        setEd_input_text();
    }


    /**
     * Moves the cursor to the end of the preset text so that typing appends to it; a null text
     * skips this step.
     */
    private void setEd_input_text() {
        ViewUtils.setTextViewText(ed_input_dialog, ed_text);
        if (ed_text != null) {
            ed_input_dialog.setSelection(ed_text.length());

        }
    }

    /**
     * An empty confirm text hides the confirm button and tv_mid_dialog. Otherwise the text and
     * color are applied, and the button gets this class as its click handler.
     */
    private void setTv_entry_dialogText() {
        if (StringUtils.strIsNull(tv_entry_dialog_text)) {
            ViewUtils.setViewVisable(rl_entry_dialog, View.GONE);
            ViewUtils.setViewVisable(tv_mid_dialog, View.GONE);
        } else {
            ViewUtils.setTextViewText(tv_entry_dialog, tv_entry_dialog_text);
            ViewUtils.setTextViewColor(tv_entry_dialog, context.getResources().getColor(entryColor));
            rl_entry_dialog.setOnClickListener(this);
            ViewUtils.setViewVisable(rl_entry_dialog, View.VISIBLE);
        }
    }

    /**
     * Works the same way for the cancel side. If either text is empty, tv_mid_dialog is hidden.
     */
    private void setTv_cancel_dialogText() {
        if (StringUtils.strIsNull(tv_cancel_dialog_text)) {
            ViewUtils.setViewVisable(rl_cancel_dialog, View.GONE);
            ViewUtils.setViewVisable(tv_mid_dialog, View.GONE);
        } else {
            ViewUtils.setTextViewText(tv_cancel_dialog, tv_cancel_dialog_text);
            ViewUtils.setTextViewColor(tv_cancel_dialog, context.getResources().getColor(cancelColor));
            rl_cancel_dialog.setOnClickListener(this);
            ViewUtils.setViewVisable(rl_cancel_dialog, View.VISIBLE);
        }
    }

    /**
     * Without input, the title margins and, if a message is present, the message's bottom margin
     * are set so that the spacing still holds once the field is gone.
     */
    private void setEd_input_dialogShow() {
        if (ed_input_dialog_show) {
            ViewUtils.setViewVisable(ed_input_dialog, View.VISIBLE);
        } else {
            int custom_dialog_pt = context.getResources().getDimensionPixelOffset(R.dimen.custom_dialog_pt);
            int ed_input_dialog_mt = context.getResources().getDimensionPixelOffset(R.dimen.ed_input_dialog_mt);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv_title_dialog.getLayoutParams();
            params.setMargins(0, custom_dialog_pt, 0, ed_input_dialog_mt);
            tv_title_dialog.setLayoutParams(params);
            if (!StringUtils.strIsNull(tv_msg_dialog_text)) {
                LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) tv_msg_dialog.getLayoutParams();
                params1.setMargins(0, 0, 0, ed_input_dialog_mt);
                tv_msg_dialog.setLayoutParams(params1);
            }
            ViewUtils.setViewVisable(ed_input_dialog, View.GONE);
        }
    }

    /**
     * A null or empty message hides its view rather than leaving it blank.
     */
    private void setTv_msg_dialogText() {
        if (StringUtils.strIsNull(tv_msg_dialog_text)) {
            ViewUtils.setViewVisable(tv_msg_dialog, View.GONE);
        } else {
            tv_msg_dialog.setText(tv_msg_dialog_text);
            ViewUtils.setViewVisable(tv_msg_dialog, View.VISIBLE);

        }
    }


    /**
     * 设置标题
     */
    public CustomDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    private void layoutParms() {
        Resources resources = context.getResources();
        float density = ScreenUtils.getDensity(context);

        float tv_title_dialog_ts = resources.getDimensionPixelOffset(R.dimen.tv_title_dialog_ts);
        tv_title_dialog_ts = tv_title_dialog_ts*density;
        int custom_dialog_pt = (int) (resources.getDimensionPixelOffset(R.dimen.custom_dialog_pt)*density);
        int tv_msg_dialog_mt = (int) (resources.getDimensionPixelOffset(R.dimen.tv_msg_dialog_mt)*density);
        tv_title_dialog.setTextSize(tv_title_dialog_ts);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv_title_dialog.getLayoutParams();
        params.setMargins(0, custom_dialog_pt, 0, tv_msg_dialog_mt);

        float tv_msg_dialog_s = resources.getDimensionPixelOffset(R.dimen.tv_msg_dialog_s);
        tv_msg_dialog_s = tv_msg_dialog_s*density;
        tv_msg_dialog.setTextSize(tv_msg_dialog_s);


        float ed_input_dialog_s = resources.getDimensionPixelOffset(R.dimen.ed_input_dialog_ts);
        ed_input_dialog_s = ed_input_dialog_s*density;

        int ed_input_dialog_mt = (int) (resources.getDimensionPixelOffset(R.dimen.ed_input_dialog_mt)*density);
        int ed_input_dialog_ml = (int) (resources.getDimensionPixelOffset(R.dimen.ed_input_dialog_ml)*density);
        int ed_input_dialog_pt = (int) (resources.getDimensionPixelOffset(R.dimen.ed_input_dialog_pt)*density);

        LinearLayout.LayoutParams ed_input_dialogParams = (LinearLayout.LayoutParams) ed_input_dialog.getLayoutParams();
        ed_input_dialogParams.setMargins(ed_input_dialog_ml, ed_input_dialog_mt, ed_input_dialog_ml, ed_input_dialog_mt);
        ed_input_dialog.setPadding(ed_input_dialog_pt,ed_input_dialog_pt,0,0);
        ed_input_dialog.setTextSize(ed_input_dialog_s);


        float tv_cancel_dialog_s = resources.getDimensionPixelOffset(R.dimen.tv_cancel_dialog_ts);
        tv_cancel_dialog_s = tv_cancel_dialog_s*density;
        int tv_cancel_dialog_mt = (int) (resources.getDimensionPixelOffset(R.dimen.tv_cancel_dialog_mt)*density);
        RelativeLayout.LayoutParams tv_cancel_dialogParams = (RelativeLayout.LayoutParams) tv_cancel_dialog.getLayoutParams();
        tv_cancel_dialogParams.setMargins(0, tv_cancel_dialog_mt, 0, tv_cancel_dialog_mt);

        tv_cancel_dialog.setTextSize(tv_cancel_dialog_s);

        RelativeLayout.LayoutParams tv_entry_dialogParams = (RelativeLayout.LayoutParams) tv_entry_dialog.getLayoutParams();
        tv_entry_dialogParams.setMargins(0, tv_cancel_dialog_mt, 0, tv_cancel_dialog_mt);
        tv_entry_dialog.setTextSize(tv_cancel_dialog_s);


    }

    /**
     * An empty title hides the title view, so the dialog opens with the message or buttons.
     */
    private void setTitleText() {
        if (StringUtils.strIsNull(title)) {
            ViewUtils.setViewVisable(tv_title_dialog, View.GONE);
        } else {
            ViewUtils.setTextViewText(tv_title_dialog, title, "提示框");
            ViewUtils.setViewVisable(tv_title_dialog, View.VISIBLE);
        }
    }


    public CustomDialog setCallBack(CustomDialog.CustomDialogCallBack callBack) {
        this.callBack = callBack;
        return this;
    }

    /**
     * 自定义dialog的回调函数
     */
    public interface CustomDialogCallBack {
        void entryCallBack(String tag, String input);

        void cancelCallBack(String tag, String input);

    }

    /**
     * Does nothing if the dialog was never built or is already hidden.
     */
    public void hidDialog() {
        if (dialog == null) {

        } else if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }


    /**
     * 按钮点击事件
     */
    @Override
    public void onClick(View v) {
        // Only the two button containers are registered with this handler.
        if (callBack != null) {
            String input = null;
            if (ed_input_dialog_show) {
                // Read before hidDialog, so the callback gets the text as typed, with surrounding
                // whitespace trimmed.
                input = ed_input_dialog.getText().toString().trim();
            }
            // The dialog is hidden before the callback runs, so the callback sees a dismissed
            // dialog and may show another.
            hidDialog();
            switch (v.getId()) {
                case R.id.rl_cancel_dialog:
                    callBack.cancelCallBack(tag, input);
                    break;
                case R.id.rl_entry_dialog:
                    callBack.entryCallBack(tag, input);
                    break;
            }
        }
    }

}
