package com.calritia.pudding.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.IBinder;

import com.calritia.pudding.CustomApp;
import com.calritia.pudding.dadabase.AlarmHandler;
import com.calritia.pudding.dadabase.bean.AlarmBean;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.http.TaskHttp;
import com.calritia.pudding.receiver.AlarmReceiver;
import com.calritia.pudding.utils.JsUtils;

import org.json.JSONObject;

import java.util.Calendar;
import java.util.List;

/**
 * Sets the reminder alarms of the stored AlarmBean rows again (alarms do not survive a reboot).
 * Each row only keeps the task id, so the task's time is fetched with TaskHttp.getTask, and the
 * alarm is set one hour before it, as NewToDoActivity.createAlarm does. Stops itself once every
 * answer is in.
 */
public class RegisterAlarmService extends Service {
    private int pending;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        AlarmHandler alarmHandler = new AlarmHandler(getApplication());
        List<AlarmBean> alarmBeans = alarmHandler.getAll();
        // Rows of another user are skipped, as AlarmReceiver drops them anyway.
        SharedPreferences preferences = getSharedPreferences("info", Context.MODE_PRIVATE);
        String userId = preferences.getString("userId", "");
        pending = 0;
        if (alarmBeans != null) {
            for (AlarmBean alarmBean : alarmBeans) {
                final String taskId = alarmBean.getTaskId();
                if (taskId == null || taskId.equals("") || !userId.equals(alarmBean.getUserId())) {
                    continue;
                }
                pending++;
                TaskHttp.getTask(CustomApp.shopId, taskId, new ReListener(this) {
                    @Override
                    public void result(int code, Object result) {
                        // No dialog or toast from a service: failures only skip the row.
                        if (code == 0 && result instanceof JSONObject) {
                            String actionTime = JsUtils.getValueByName("action_time", (JSONObject) result);
                            createAlarm(actionTime, taskId);
                        }
                        if (--pending == 0) {
                            stopSelf(startId);
                        }
                    }
                });
            }
        }
        if (pending == 0) {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    /**
     * @param actionTime the task time in seconds
     */
    private void createAlarm(String actionTime, String taskId) {
        long selectTime;
        try {
            selectTime = Long.parseLong(actionTime) * 1000;
        } catch (NumberFormatException e) {
            return;
        }
        long now = System.currentTimeMillis();
        // A task whose time has passed gets no reminder.
        if (selectTime <= now) {
            return;
        }
        // One hour before the task, in seconds from now, as in createAlarm.
        long interval = (selectTime - now) / 1000 - 3600;

        Intent intent = new Intent(this, AlarmReceiver.class);
        intent.putExtra("task_id", taskId);
        // The data makes the PendingIntent one per task: a new run replaces this task's alarm
        // instead of adding one, and never takes over the PendingIntent of another task.
        intent.setData(Uri.fromParts("task", taskId, null));
        PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        calendar.add(Calendar.SECOND, (int) interval);

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
    }
}
