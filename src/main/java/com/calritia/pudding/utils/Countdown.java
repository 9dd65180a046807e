/*
 * Runs a five-second countdown on a background thread and posts each update to the activity's UI
 * thread. The TextView shows the remaining seconds until the last tick resets its text and colour
 * and makes it clickable again.
 */
package com.calritia.pudding.utils;

import android.app.Activity;
import android.widget.TextView;

import com.calritia.pudding.R;

public class Countdown {
    public static void setGetCodeState(Activity context, TextView textView){
        //显示倒计时，结束后恢复可点击
        new Thread() {
            // Seconds remaining; an instance field of the thread so the posted Runnables can read
            // it.
            int i = 5;

            @Override
            public void run() {
                while (i > 0) {
                    try {
                        // One tick per second; an interruption is ignored and the count still goes
                        // down.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                    i--;
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // i reaches 0 only on the fifth tick, so the reset runs once, on the
                            // final posted update.
                            if (i == 0) {
                                //重置
                                textView.setText("跳过");
                                textView.setTextColor(context.getResources().getColor(R.color.blackText));
                                textView.setClickable(true);
                            } else {
                                //显示倒计时
                                textView.setText("(" +i + ")跳过");
                            }
                        }
                    });
                }
            }
        }.start();

    }
}
