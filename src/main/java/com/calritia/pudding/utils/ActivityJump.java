/*
 * Starts activities with a right-to-left slide or with extras, and keeps a static
 * last-in-first-out list of classes to return to. The three-argument toActivity pushes a class
 * onto that list, and backToActivity pops the newest entry and starts it, or starts the given
 * class when the list is empty. The list is static and shared by every caller. Singleton lazily
 * creates one instance and overwrites its stored context on each call.
 */
package com.calritia.pudding.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.calritia.pudding.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面跳转类
 * 单例模式
 */
public class ActivityJump {

    private static ActivityJump activityJump;//单例

    public static final String MAIN_ACTIVITY_NAME = "QRScanActivity";//首页名

    /**
     * Pushed by toActivity(in, out, friend) and popped from the end by backToActivity.
     */
    private static List<Class<?>> classes = new ArrayList<>();//跳转的页面集合，可回跳；

    private ActivityJump() {
        //私有化构造器，防止被外部实例化
    }

    private Context context;//上下文

    /*****
     * 双重检测单例模式
     * 每次获取时更新 context
     *
     * @param context 上下文
     * @return 实例化对象
     */
    public static ActivityJump Singleton(Context context) {
        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that both passed the outer check from each creating one.
        if (null == activityJump)
            synchronized (ActivityJump.class) {
                if (null == activityJump)
                    activityJump = new ActivityJump();
            }
        // Overwritten on every call, so getContext returns whatever context the latest Singleton
        // call passed.
        activityJump.setContext(context);
        return activityJump;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /*****
     * 页面跳转
     *
     * @param in  当前页面
     * @param out 输出的页面
     */
    public static void toActivity(Activity in, Class<?> out) {
        // With CLEAR_TOP, if out is already in the task, the activities above it are finished and
        // it is brought forward.
        Intent intent = new Intent(in, out).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        in.startActivity(intent);
        in.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    public static void toActivityWith(Activity in, Class<?> out, String id) {
        Intent intent = new Intent(in, out).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = new Bundle();
        // The receiving activity reads the id under the key "member_id".
        bundle.putString("member_id", id);
        intent.putExtras(bundle);
        in.startActivity(intent);
    }

    public static void JumpWithActivityName(Activity in, Class<?> out, String activityName) {
        Intent intent = new Intent(in, out).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = new Bundle();
        bundle.putString("ActivityName", activityName);
        intent.putExtras(bundle);
        in.startActivity(intent);
        in.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }


    //重载一个跳转方法，记录回跳页面
/*****
 * 页面跳转
 *
 * @param in     当前页面
 * @param out    输出的页面
 * @param friend 回跳的页面
 */
    public static void toActivity(Activity in, Class<?> out, Class<?> friend) {
        // The class pushed here is what backToActivity later returns to; this overload sets no
        // flags and no transition.
        classes.add(friend);
        Intent intent = new Intent(in, out);
        in.startActivity(intent);
    }

    public static void backToActivity(Activity in, Class<?> out) {
        if (classes.size() == 0) {
            Intent intent = new Intent(in, out);
            in.startActivity(intent);
        } else {
            // When the list is not empty, the out argument is ignored and the newest pushed class
            // is used.
            out = classes.get(classes.size() - 1);
            classes.remove(classes.size() - 1);
            Intent intent = new Intent(in, out);
            in.startActivity(intent);
        }
    }

}
