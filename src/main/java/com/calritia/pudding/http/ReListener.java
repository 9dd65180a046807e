/*
 * Base callback for the HTTP helpers. result takes the code and payload and shows a relogin dialog
 * for 1007, an update dialog plus a toast for 50002, and a toast for any other non-zero code; code
 * 0 does nothing here. Confirming a dialog starts the activity that matches its tag.
 */
package com.calritia.pudding.http;

import android.content.Context;
import android.content.Intent;

import com.calritia.pudding.R;
import com.calritia.pudding.activity.LoginAcitivity;
import com.calritia.pudding.activity.SplashActivity;
import com.calritia.pudding.customview.RemindDialog;
import com.calritia.pudding.utils.ToasUtils;

public class ReListener implements RemindDialog.RemindDialogCallBack{
    public Context context;
    public ReListener(Context context){
        this.context = context;
    }

    /**
     * 请求结果回调 对结果进行处理
     * @param code 返回code
     * @param result 提醒语
     */
    public void result(int code,Object result){
        // 1007 only opens the dialog, with no toast, and its tag 登录失效 is what entryCallBack
        // matches later.
        if(code == 1007) {
            RemindDialog remindDialog = new RemindDialog(context, "登录失效");
            remindDialog.setTitle("温馨提示").setMid("当前登录信息已失效，请您重新登录！").setRl_remind_enterShow(true)
                        .setCallBack(this).showDialog();
        }else {
            if(code == 50002){
                RemindDialog remindDialog = new RemindDialog(context, "提示更新");
                remindDialog.setMid("已检测到新的版本，是否立即更新？").setTitle("软件更新").
                        setCancelColor(R.color.white_background).setEntryColor(R.color.white_background)
                            .setTv_cancel_dialog_text("取消").setTv_entry_dialog_text("立即更新")
                            .setCallBack(this).showDialog();
            }
            // 50002 is not exclusive: after its dialog this check also toasts the message. A null
            // result shows fixed text, e.g. code 3 with null toasts 验证码获取失败！.
            if (code != 0) {
                if (result != null)
                    ToasUtils.toastLong(context, result.toString());
                else
                    ToasUtils.toastLong(context, "验证码获取失败！");
            }
        }
    }

    @Override
    public void cancelCallBack(String tag) {

    }

    /**
     * 点击确定回调
     * @param tag 对话框标记
     */
    @Override
    public void entryCallBack(String tag) {
        // The cases are matched against the tag strings given to RemindDialog in result; any other
        // tag starts nothing.
        switch (tag){
            case "登录失效":
                context.startActivity(new Intent().setClass(context,LoginAcitivity.class));
                break;
            case "提示更新":
                context.startActivity(new Intent().setClass(context,SplashActivity.class));
                break;
        }
    }
}
