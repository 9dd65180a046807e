/*
 * Exercises the to-do screens under Robolectric: the seven-day board, the new to-do form and its
 * checks, the reminder alarm and its notification, marking a task done, the demo shop's refusal,
 * the locked-screen path and the reminders being set again after a restart. Tests create tasks
 * through the form, or add a member first, and then read the task's record back from Store.
 * Shadowed AlarmManager and NotificationManager let them find the alarm set for the newest task,
 * fire it and inspect the notification. The board's day pages are read through the pager adapter's
 * fragments, and each row is flattened into one string of time, type, name and remark.
 */
package com.calritia.pudding;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calritia.pudding.activity.AddVipActivity;
import com.calritia.pudding.activity.ChoosVipActivity;
import com.calritia.pudding.activity.CompleteTaskDetailActivity;
import com.calritia.pudding.activity.CompletedTaskNewActivity;
import com.calritia.pudding.activity.HomeActivity;
import com.calritia.pudding.activity.NewToDoActivity;
import com.calritia.pudding.activity.NotificationActivity;
import com.calritia.pudding.activity.SplashActivity;
import com.calritia.pudding.activity.ToDoDetailActivity;
import com.calritia.pudding.activity.ToDoNewActivity;
import com.calritia.pudding.activity.VipActivity;
import com.calritia.pudding.receiver.AlarmReceiver;
import com.calritia.pudding.service.RegisterAlarmService;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import pudding.host.Host;
import pudding.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * To-dos: the day calendar, a new to-do with its reminder, the reminder's notification, marking a
 * task done; then the form's rules, the demo shop, the reminder on a locked screen and after a restart.
 */
public class ToDoTest extends AppTest {

    @Test
    public void theCalendarShowsEachDaysTasksAndThePickerSelectsADay() {
        // The board opens with one tab per day starting today; tabs 0 and 6 carry the titles of
        // today and six days later.
        ToDoNewActivity board = board(demoHome());
        assertEquals(title(day(0)), tabTitle(board, 0));
        assertEquals(title(day(6)), tabTitle(board, 6));
        // A row string is the time, a space, the type and name run together, then a space and the
        // remark.
        waitFor("tomorrow's task", () -> rows(board, 1).equals(Collections.singletonList("10 : 00 am 面部.张伟 做面部护理")));
        waitFor("the task two days on", () -> rows(board, 2).equals(Collections.singletonList("15 : 00 pm 预约.赵先生 咨询美容套餐")));
        // Picking a day that is already one of the tabs only moves the pager to that day's page.
        pickDate(board, day(2));
        assertEquals(2, pager(board).getCurrentItem());
        // Day 9 is past the seven tabs, so an eighth page titled with that day is appended at
        // index 7 and selected.
        pickDate(board, day(9));
        assertEquals(8, pager(board).getAdapter().getCount());
        assertEquals(title(day(9)), tabTitle(board, 7));
        assertEquals(7, pager(board).getCurrentItem());
    }

    @Test
    public void aNewToDoShowsOnItsDayAndItsReminderIsSetAnHourBefore() {
        Calendar at = tomorrowAt(10);
        ToDoNewActivity board = memberToDo(newShopHome("待办新建店"), at);
        waitFor("the new task on tomorrow's page", () -> rows(board, 1).equals(Collections.singletonList("10 : 00 am 面部.王女士 修眉")));

        JsonObject task = lastTask();
        assertEquals(1, Store.id(task, "type"));
        assertEquals("王女士", Store.str(task, "customer_name"));
        assertTrue(Store.id(task, "member_id") > 0);
        assertEquals("修眉", Store.str(task, "mark"));
        // The server stores action_time in seconds, so the picked time in milliseconds is divided
        // by 1000 before comparing.
        assertEquals(at.getTimeInMillis() / 1000, (long) Store.num(task, "action_time"));
        // The chosen staff member, the first one in the form's list, is the signed-in user.
        assertEquals(Integer.parseInt(CustomApp.userId), task.getAsJsonArray("users").get(0).getAsInt());

        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The reminder is set one hour before the task, with 2000 ms of tolerance: a task at 10:00
        // tomorrow rings at 09:00.
        assertEquals(at.getTimeInMillis() - 3600 * 1000, alarm.getTriggerAtMs(), 2000);
        Intent fires = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), fires.getComponent().getClassName());
        // The alarm's intent targets AlarmReceiver and carries the task id as a string extra,
        // which is how fireReminder finds it later.
        assertEquals(String.valueOf(Store.id(task, "task_id")), fires.getStringExtra("task_id"));
    }

    @Test
    public void theReminderPostsANotificationThatOpensTheTask() throws Exception {
        Calendar at = tomorrowAt(10);
        walkInToDo(board(newShopHome("待办提醒店")), at);
        fireReminder();

        Notification note = notifications().getAllNotifications().get(0);
        assertEquals("布丁管家提醒您", shadowOf(note).getContentTitle());
        // The notification text joins the customer's name, the time formatted as yyyy-MM-dd HH:mm,
        // the type and the remark.
        assertEquals("赵先生在" + minutes(at) + "面部护理。备注：修眉", shadowOf(note).getContentText());
        // Sending the notification's content intent opens the detail page of that task.
        note.contentIntent.send();
        ToDoDetailActivity detail = next(ToDoDetailActivity.class);
        View root = detail.getWindow().getDecorView();
        waitFor("the task", () -> text(root, R.id.tv_tododetail_name).equals("赵先生"));
        assertEquals("13900000009", text(root, R.id.tv_tododetail_phone));
        assertEquals("面部护理", text(root, R.id.tv_tododetail_type));
        assertEquals("修眉", text(root, R.id.tv_tododetail_mark));
        // The detail page shows the long date followed by the same " 10 : 00 am" format the rows
        // use.
        assertEquals(longDay(at) + " 10 : 00 am", text(root, R.id.tv_tododetail_time));
    }

    @Test
    public void aTaskMarkedDoneLeavesTheOpenListAndShowsInTheCompletedList() {
        ToDoNewActivity board = memberToDo(newShopHome("待办完成店"), tomorrowAt(10));
        waitFor("the new task", () -> rows(board, 1).size() == 1);
        tapRow(board, 1, 0);
        ToDoDetailActivity detail = next(ToDoDetailActivity.class);
        View root = detail.getWindow().getDecorView();
        waitFor("the task", () -> text(root, R.id.tv_tododetail_name).equals("王女士"));
        assertEquals(longDay(day(1)) + " 10 : 00 am", text(root, R.id.tv_tododetail_time));
        // Marking the task done finishes the detail page, and the server record's status becomes
        // 2.
        click(detail, R.id.ll_tododetail_compelet);
        waitFor("the detail to close", detail::isFinishing);
        assertEquals(2, Store.id(lastTask(), "status"));
        // The board reloads tomorrow's page, which ends with no rows and its no-data view visible.
        waitFor("tomorrow's page to empty", () -> rows(board, 1).isEmpty()
                && page(board, 1).findViewById(R.id.tv_noData).getVisibility() == View.VISIBLE);

        click(board, R.id.iv_itemto_yiwancheng);
        CompletedTaskNewActivity done = next(CompletedTaskNewActivity.class);
        // The completed list has its own pager, so the selected index is read back from the pager
        // instead of being assumed.
        pickDate(done, day(1));
        int picked = pager(done).getCurrentItem();
        assertEquals(title(day(1)), tabTitle(done, picked));
        waitFor("the completed task", () -> rows(done, picked).equals(Collections.singletonList("10 : 00 am 面部.王女士 修眉")));
        tapRow(done, picked, 0);
        CompleteTaskDetailActivity shown = next(CompleteTaskDetailActivity.class);
        View doneRoot = shown.getWindow().getDecorView();
        waitFor("the completed task's detail", () -> text(doneRoot, R.id.tv_completetaskdetail_name).equals("王女士"));
        assertEquals("13911112222", text(doneRoot, R.id.tv_completetaskdetail_phone));
        assertEquals(longDay(day(1)) + " 10 : 00 am", text(doneRoot, R.id.tv_completetaskdetail_time));
        assertEquals("修眉", text(doneRoot, R.id.tv_completetaskdetail_mark));
    }

    @Test
    public void aWalkInsToDoNeedsATimeAnHourAheadAndAShortRemark() {
        ToDoNewActivity board = board(newShopHome("待办散客店"));
        NewToDoActivity form = form(board);
        walkIn(form);
        click(form, R.id.iv_newToDo_advise);
        firstStaff(form);
        // An empty remark is refused, and so is this fifteen-character one; in both cases the
        // remark label keeps its default text.
        remark(form, "");
        toast("请输入修改的备注");
        remark(form, "十五个字的备注十五个字的备注十");
        toast("输入的备注太长");
        assertEquals("点击输入", text(form.getWindow().getDecorView(), R.id.tv_newtodo_inputmark));
        // Thirty minutes from now is under the required hour ahead, so completing is refused and
        // no task reaches the server.
        Calendar soon = Calendar.getInstance();
        soon.add(Calendar.MINUTE, 30);
        pickTime(form, soon);
        click(form, R.id.rl_newtodo_compelet);
        toast("请选择当前时间一小时以后的时间");
        assertTrue(Store.get().tasks.where(t -> Store.str(t, "shop_id").equals(CustomApp.shopId)).isEmpty());

        pickTime(form, tomorrowAt(15));
        click(form, R.id.rl_newtodo_compelet);
        toast("添加成功！");
        // The walk-in's row has no remark part, because both remarks typed earlier were refused.
        waitFor("the walk-in's task", () -> rows(board, 1).equals(Collections.singletonList("15 : 00 pm 预约.赵先生")));
        // A walk-in task has member_id 0 and keeps the typed phone on the task itself.
        assertEquals(0, Store.id(lastTask(), "member_id"));
        assertEquals("13900000009", Store.str(lastTask(), "customer_phone"));
    }

    @Test
    public void theDemoShopRefusesANewToDo() {
        NewToDoActivity form = form(board(demoHome()));
        // All tasks are counted, not only this shop's, so any record added by the refused submit
        // would show up.
        int tasks = Store.get().tasks.all().size();
        walkIn(form);
        click(form, R.id.iv_newToDo_face);
        submit(form, tomorrowAt(15), "修眉");
        toast("该店铺仅供查看数据！！");
        assertEquals(tasks, Store.get().tasks.all().size());
    }

    @Test
    public void onALockedScreenTheReminderAlsoOpensTheTaskAndItFiresOnce() throws Exception {
        HomeActivity home = newShopHome("待办锁屏店");
        Calendar at = tomorrowAt(10);
        walkInToDo(board(home), at);
        // Restricted input mode makes the keyguard report a locked screen, which leads the
        // reminder to open NotificationActivity as well as posting its notification.
        shadowOf((KeyguardManager) home.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        // The alarm is kept before it fires so that it can be sent again afterwards.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        fireReminder();
        NotificationActivity shown = next(NotificationActivity.class);
        View root = shown.getWindow().getDecorView();
        waitFor("the task", () -> text(root, R.id.tv_tododetail_name).equals("赵先生"));
        assertEquals(minutes(at), text(root, R.id.tv_tododetail_time));
        assertEquals(1, notifications().getAllNotifications().size());

        ((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // Sending the same alarm again after cancelling the notifications posts nothing and opens
        // nothing, which shows the reminder acts only once.
        alarm.operation.send();
        Host.idle();
        assertTrue(notifications().getAllNotifications().isEmpty());
        assertNull(Host.next(500));
    }

    @Test
    public void afterARestartHomeCountsTheOpenToDosAndSetsTheirRemindersAgain() {
        HomeActivity home = newShopHome("待办重启店");
        walkInToDo(board(home), tomorrowAt(10));
        // Cancelling the alarm and clearing the recorded services means that anything seen
        // afterwards comes from the relaunch.
        ShadowAlarmManager.ScheduledAlarm set = alarms().peekNextScheduledAlarm();
        ((AlarmManager) home.getSystemService(Context.ALARM_SERVICE)).cancel(set.operation);
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.clearStartedServices();

        assertEquals(SplashActivity.class, Host.launch().getClass());
        HomeActivity again = next(HomeActivity.class);
        Intent service = app.getNextStartedService();
        assertEquals(RegisterAlarmService.class.getName(), service.getComponent().getClassName());
        // Robolectric only records started services, so RegisterAlarmService is created and run by
        // hand with the recorded intent.
        Robolectric.buildService(RegisterAlarmService.class, service).create().startCommand(0, 1);
        waitFor("the reminder set again", () -> !alarms().getScheduledAlarms().isEmpty());
        // The reminder set again must ring at the same time as the original, within 2000 ms.
        assertEquals(set.getTriggerAtMs(), alarms().peekNextScheduledAlarm().getTriggerAtMs(), 2000);
        waitFor("Home's figures", () -> !text(again.getWindow().getDecorView(), R.id.tv_HP_customer).isEmpty());
        assertEquals("1", text(again.getWindow().getDecorView(), R.id.tv_HP_toDo));
    }

    /** The to-do board, opened from Home's to-do figure. */
    private static ToDoNewActivity board(HomeActivity home) {
        click(home, R.id.ll_home_needtodo);
        return next(ToDoNewActivity.class);
    }

    /** Adds a member through the members screen and waits until the server holds it. */
    private static void addMember(HomeActivity home, String name, String phone) {
        openTile(home, "会员");
        VipActivity members = next(VipActivity.class);
        click(members, R.id.iv_vip_add);
        AddVipActivity add = next(AddVipActivity.class);
        type(add, R.id.ed_addMember_name, name);
        type(add, R.id.ed_addMember_phone, phone);
        click(add, R.id.rl_addvip_add);
        // Waits until a member with this phone exists in the current shop, so the form's member
        // list can show them.
        waitFor("the member", () -> Store.get().members.first(m -> Store.str(m, "phone").equals(phone)
                && Store.str(m, "shop_id").equals(CustomApp.shopId)) != null);
    }

    private static NewToDoActivity form(ToDoNewActivity board) {
        click(board, R.id.iv_todo_add);
        return next(NewToDoActivity.class);
    }

    /** Picks the member from the member list the form opens, which answers with the chosen row. */
    private static void pickMember(NewToDoActivity form, String member) {
        click(form, R.id.ll_confirmOrder_vip);
        ChoosVipActivity chooser = next(ChoosVipActivity.class);
        // Polls until a row with the member's name appears in the chooser's list.
        waitFor("the member list", () -> find(chooser.getWindow().getDecorView(), R.id.tv_itemVip_name, member) != null);
        View row = find(chooser.getWindow().getDecorView(), R.id.tv_itemVip_name, member);
        // Climbs from the name view up to the row's root view, the one that has the click
        // listener; this assumes the name sits inside such a row.
        while (row.getId() != R.id.rl_itemVip) {
            row = (View) row.getParent();
        }
        assertTrue(row.performClick());
        ShadowActivity answer = shadowOf(chooser);
        // The chooser's result is handed back to the form by hand, using the chooser's own intent,
        // because Robolectric does not deliver it.
        shadowOf(form).receiveResult(chooser.getIntent(), answer.getResultCode(), answer.getResultIntent());
        Host.idle();
    }

    /** A member's face-care to-do with the remark 修眉: the member is added, then picked on the form. */
    private static ToDoNewActivity memberToDo(HomeActivity home, Calendar at) {
        addMember(home, "王女士", "13911112222");
        ToDoNewActivity board = board(home);
        NewToDoActivity form = form(board);
        pickMember(form, "王女士");
        click(form, R.id.iv_newToDo_face);
        submit(form, at, "修眉");
        toast("添加成功！");
        return board;
    }

    private static void walkIn(NewToDoActivity form) {
        click(form, R.id.ll_confirmOrder_sanKe);
        type(form, R.id.et_newtodo_name, "赵先生");
        type(form, R.id.et_newtodo_phoe, "13900000009");
    }

    /** A walk-in's face-care to-do with the remark 修眉, created from the board. */
    private static void walkInToDo(ToDoNewActivity board, Calendar at) {
        NewToDoActivity form = form(board);
        walkIn(form);
        click(form, R.id.iv_newToDo_face);
        submit(form, at, "修眉");
        toast("添加成功！");
    }

    /** Picks the time, types the remark, chooses the first staff and taps 完成. */
    private static void submit(NewToDoActivity form, Calendar at, String remark) {
        pickTime(form, at);
        remark(form, remark);
        firstStaff(form);
        click(form, R.id.rl_newtodo_compelet);
    }

    /** Types the remark into the remark dialog and confirms it. */
    private static void remark(NewToDoActivity form, String remark) {
        click(form, R.id.tv_newtodo_inputmark);
        // The remark dialog is the latest one shown after the tap.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.ed_input_dialog)).setText(remark);
        assertTrue(dialog.findViewById(R.id.rl_entry_dialog).performClick());
        Host.idle();
    }

    private static void firstStaff(NewToDoActivity form) {
        RecyclerView staff = (RecyclerView) form.findViewById(R.id.recyclerview_newtodo_clerk);
        waitFor("the staff", () -> staff.getChildCount() > 0);
        assertTrue(staff.getChildAt(0).performClick());
        // The first staff row is selected asynchronously after the click, so the wait lasts until
        // it reports selected.
        waitFor("the staff chosen", () -> staff.getChildAt(0).isSelected());
    }

    private static void pickTime(NewToDoActivity form, Calendar at) {
        click(form, R.id.tv_newtodo_time);
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        wheel(picker, "year").setValue(at.get(Calendar.YEAR));
        // The month wheel counts from 1 while Calendar.MONTH counts from 0, so January, month 0,
        // is set as 1.
        wheel(picker, "month").setValue(at.get(Calendar.MONTH) + 1);
        wheel(picker, "day").setValue(at.get(Calendar.DAY_OF_MONTH));
        wheel(picker, "hour").setValue(at.get(Calendar.HOUR_OF_DAY));
        wheel(picker, "minute").setValue(at.get(Calendar.MINUTE));
        assertTrue(button(picker, "确定").performClick());
        Host.idle();
    }

    /** Opens the screen's date picker, taps the day and then its done button. */
    private static void pickDate(AppCompatActivity screen, Calendar day) {
        click(screen, R.id.rl_canlendar);
        // The picker is found by its fragment tag; its day callback receives Calendar's zero-based
        // month unchanged.
        DatePickerDialog picker = (DatePickerDialog) screen.getSupportFragmentManager().findFragmentByTag("datepicker");
        picker.onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        assertTrue(picker.getView().findViewById(R.id.done).performClick());
        Host.idle();
    }

    /**
     * Fires the reminder of the shop's newest task (earlier tests' reminders may be set too), once
     * the app has stored it: it does so when the task's details come back after the alarm is set.
     */
    private static void fireReminder() {
        // Settling first lets the task's details come back and the alarm be stored; the matching
        // alarm is then found by the newest task's id, and the method throws when none matches.
        Host.settle();
        String taskId = Store.str(lastTask(), "task_id");
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            if (taskId.equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra("task_id"))) {
                alarms().fireAlarm(alarm);
                Host.idle();
                return;
            }
        }
        throw new AssertionError("no reminder set for task " + taskId);
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static JsonObject lastTask() {
        List<JsonObject> tasks = Store.get().tasks.where(t -> Store.str(t, "shop_id").equals(CustomApp.shopId));
        // Takes the last of the shop's tasks in the order Store returns them; if the shop has
        // none, the get call throws.
        return tasks.get(tasks.size() - 1);
    }

    private static ViewPager pager(AppCompatActivity screen) {
        return (ViewPager) screen.findViewById(R.id.vp_todo);
    }

    private static String tabTitle(AppCompatActivity screen, int index) {
        return ((TabLayout) screen.findViewById(R.id.tl_time)).getTabAt(index).getText().toString();
    }

    private static View page(AppCompatActivity screen, int index) {
        return ((FragmentPagerAdapter) pager(screen).getAdapter()).getItem(index).getView();
    }

    /** The rows a day's page lists: time, type, name and remark. */
    private static List<String> rows(AppCompatActivity screen, int index) {
        View page = page(screen, index);
        List<String> rows = new ArrayList<>();
        // Before a page's fragment has a view the page is null, so the method returns an empty
        // list and waitFor keeps polling.
        RecyclerView list = page == null ? null : (RecyclerView) page.findViewById(R.id.rv_toDo);
        if (list == null || list.getVisibility() != View.VISIBLE) {
            return rows;
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Children without a time view are skipped, so only task rows are read.
            if (row.findViewById(R.id.tv_time) != null) {
                String mark = text(row, R.id.tv_mark);
                rows.add(text(row, R.id.tv_time) + " " + text(row, R.id.tv_type) + text(row, R.id.tv_name) + (mark.isEmpty() ? "" : " " + mark));
            }
        }
        return rows;
    }

    /** Taps a row of a day's page with a finger down and up on it. */
    private static void tapRow(AppCompatActivity screen, int index, int row) {
        // The page is selected first so that its fragment lays out its rows before one of them is
        // read and tapped.
        pager(screen).setCurrentItem(index);
        Host.idle();
        RecyclerView list = (RecyclerView) page(screen, index).findViewById(R.id.rv_toDo);
        View child = list.getChildAt(row);
        // The tap lands at the center of the row, using its position inside the list.
        float x = child.getX() + child.getWidth() / 2f;
        float y = child.getY() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event follows the down event by 50 ms at the same point, so the list sees it as a
        // tap.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Host.idle();
    }

    private static Calendar day(int fromToday) {
        Calendar day = Calendar.getInstance();
        // Adds whole days and keeps the current time of day.
        day.add(Calendar.DAY_OF_MONTH, fromToday);
        return day;
    }

    private static Calendar tomorrowAt(int hour) {
        Calendar at = day(1);
        // Minutes, seconds and milliseconds are zeroed so that time comparisons and the one-hour
        // reminder arithmetic are exact.
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, 0);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        return at;
    }

    private static String title(Calendar day) {
        // Tab titles use month and day with Chinese unit characters, while the detail pages use
        // longDay's full date with the year.
        return new SimpleDateFormat("MM月dd日").format(day.getTime());
    }

    private static String longDay(Calendar day) {
        return new SimpleDateFormat("yyyy年MM月dd日").format(day.getTime());
    }

    private static String minutes(Calendar at) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(at.getTime());
    }

    private static View button(View root, String label) {
        // Returns the first Button whose text equals the label.
        return first(root, v -> v instanceof Button && label.contentEquals(((Button) v).getText()));
    }
}
