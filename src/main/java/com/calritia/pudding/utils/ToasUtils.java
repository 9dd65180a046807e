/*
 * toastLong drops any further call for 3000 ms after showing one, using a static flag that a
 * one-shot Timer thread resets; despite its name it uses LENGTH_SHORT.
 */
package com.calritia.pudding.utils;

import android.content.Context;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Toast双击退出显示
 */
public class ToasUtils {
    public static boolean toastIsShow = false;

    public static void toastLong(Context context, String hint) {
        if (StringUtils.strIsNull(hint) == false) {
            // A second call inside the window is discarded, not queued; empty hints are filtered
            // by StringUtils.strIsNull.
            if (toastIsShow == false) {
                Toast.makeText(context, hint, Toast.LENGTH_SHORT).show();
                toastIsShow = true;//开启不显示
                final Timer countDownTimer = new Timer();
                countDownTimer.schedule(new TimerTask() {//设置时间间隔
                    @Override
                    public void run() {//倒计时完成
                        toastIsShow = false;//关闭不显示
                        countDownTimer.cancel();
                    }
                }, 3000);

            }
        }
    }

    /**
     * Shows every call and ignores the toastIsShow flag.
     */
    public static void toastShort(Context context, String hint) {
        Toast.makeText(context, hint, Toast.LENGTH_SHORT).show();
    }
}
