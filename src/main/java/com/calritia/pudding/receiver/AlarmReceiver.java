package com.calritia.pudding.receiver;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.calritia.pudding.CustomApp;
import com.calritia.pudding.R;
import com.calritia.pudding.activity.NotificationActivity;
import com.calritia.pudding.activity.ToDoDetailActivity;
import com.calritia.pudding.dadabase.AlarmHandler;
import com.calritia.pudding.dadabase.bean.AlarmBean;
import com.umeng.socialize.utils.Log;

public class AlarmReceiver extends BroadcastReceiver {
    /**
     * Replaced on every broadcast; isLockScreenOn reads it, so it is only valid after onReceive
     * has assigned it.
     */
    private Context mContext;
    private String mTaskId;
    private NotificationManager manager;

    public AlarmReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.mContext = context;
        this.mTaskId = intent.getStringExtra("task_id");
        // A missing or empty id ends handling before any lookup.
        if (mTaskId == null || mTaskId.equals("")) return;
        AlarmHandler alarmHandler = new AlarmHandler(CustomApp.getInstance());
        AlarmBean alarmBean = alarmHandler.findByTaskId(mTaskId);
        SharedPreferences preferences = context.getSharedPreferences("info", Context.MODE_PRIVATE);
        // No stored alarm, or one owned by a different user than the saved one, produces nothing;
        // the preference default "" is used when no user is saved.
        if (alarmBean == null || !alarmBean.getUserId().equals(preferences.getString("userId", "")))
            return;
        Log.e("TAG", "taskId:" + mTaskId);
        // The full-screen activity is launched only while the keyguard restricts input; otherwise
        // only the notification is shown.
        boolean lockScreenOn = isLockScreenOn();
        if (lockScreenOn) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire time instead of only keeping it
            // on.
            PowerManager.WakeLock mWakelock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "SimpleTimer");
            mWakelock.acquire();
            Intent intent1 = new Intent(context, NotificationActivity.class);
            // A receiver's context is not an activity, so starting an activity from it needs
            // NEW_TASK.
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            bundle.putString("task_id", mTaskId);
            intent1.putExtras(bundle);
            context.startActivity(intent1);
            mWakelock.release();
        }
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Log.e("TAG", "alarmBeanContent:" + alarmBean.getContent());
        Intent intent2 = new Intent(mContext, ToDoDetailActivity.class);
        intent2.putExtra("task_id", mTaskId);
        // Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
        // extras, so a tap opens the most recent alarm's task id.
        PendingIntent pIntent = PendingIntent.getActivity(mContext, 1, intent2, PendingIntent.FLAG_UPDATE_CURRENT);


        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext);
        try {
            mBuilder.setContentTitle("布丁管家提醒您")
                    .setContentText(alarmBean.getContent())
                    .setSmallIcon(R.drawable.logo)
                    .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND)
                    .setContentIntent(pIntent)
                    .setAutoCancel(true)
                    .setSubText("执行人:" + alarmBean.getActionPeople());
            // The fixed notification id 1 makes each new alarm notification replace the previous
            // one rather than stack.
            manager.notify(1, mBuilder.build());
            // Runs only if building and posting succeed; an exception above skips it and leaves
            // the record stored.
            alarmHandler.delete(mTaskId);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public boolean isLockScreenOn() {
        KeyguardManager mKeyguardManager = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
        return mKeyguardManager.inKeyguardRestrictedInputMode();
    }
}
