/*
 * Robolectric tests for the message screens, covering the SMS template and switch settings, the
 * WeChat mini-shop switches, the SMS record list and the SMS recharge flow. Each test builds a
 * shop through the AppTest helpers, seeds rows straight into Store tables, then drives the screens
 * with clicks and next(). It waits on conditions with waitFor before reading views, because the
 * screens fill in after they open. Results are checked against view text, toasts and the Store
 * rows the screens wrote. The private helpers at the end open screens in the required order
 * (settings, then messages, then records), read switch state by reflection and build SMS log rows.
 */
package com.calritia.pudding;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calritia.pudding.activity.HomeActivity;
import com.calritia.pudding.activity.MessageRecordActivity;
import com.calritia.pudding.activity.MessageSeting;
import com.calritia.pudding.activity.RechargeSmsActivity;
import com.calritia.pudding.activity.SetingActivity;
import com.calritia.pudding.activity.SmallManageActivity;
import com.calritia.pudding.activity.TreasureBagActivity;
import com.calritia.pudding.alipay.PayActivity;
import com.google.gson.JsonObject;
import com.zcw.togglebutton.ToggleButton;

import org.junit.Assume;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import pudding.host.Host;
import pudding.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** SMS and WeChat switches, the SMS templates, the SMS record, SMS recharge. */
public class MessagesTest extends AppTest {

    @Test
    public void messageSettingsShowEachTemplateAndKeepEachSwitchAsSet() {
        HomeActivity home = newShopHome("短信店");
        SetingActivity seting = openSeting(home);
        MessageSeting messages = openMessages(seting);
        View root = messages.getWindow().getDecorView();
        String sign = "【短信店】";
        // A new shop has no SMS credit, so the surplus reads "0". Every template starts with the
        // shop name in 【】, so the sign is built from the name passed to newShopHome.
        assertEquals("0", text(root, R.id.tv_messageSeting_surplus));
        assertEquals(sign + "尊敬的会员，您本次消费{金额}元，当前余额{余额}元。", text(root, R.id.tv_messageSeting_spending));
        assertEquals(sign + "尊敬的会员，您已成功充值{金额}元，当前余额{余额}元。", text(root, R.id.tv_messageSeting_recharge));
        assertEquals(sign + "尊敬的会员，您的订单已退款{金额}元，当前余额{余额}元。", text(root, R.id.tv_messageSeting_refund));
        assertEquals(sign + "尊敬的会员，您的{卡名}已充值{次数}次，剩余{剩余次数}次。", text(root, R.id.tv_messageSeting_onceCard));
        assertEquals(sign + "您的爱宠{宠物名}该驱虫了（{日期}），请及时到店。", text(root, R.id.tv_messageSeting_repellent));
        assertEquals(sign + "您的爱宠{宠物名}该接种疫苗了（{日期}），请及时到店。", text(root, R.id.tv_messageSeting_vaccine));
        // The order is spending, recharge, refund, matching switches(), and all three start off.
        assertEquals(Arrays.asList(false, false, false), switches(messages));

        // Spending is tapped twice, so it ends off while refund and recharge end on. That is why
        // the Store holds "0" for member_spending and "1" for member_loaded and refund.
        saved(messages, R.id.tb_messageSeting_spending);
        saved(messages, R.id.tb_messageSeting_refund);
        saved(messages, R.id.tb_messageSeting_spending);
        saved(messages, R.id.tb_messageSeting_recharge);
        // Settings are kept per shop id, and the flags are strings, not booleans.
        JsonObject held = Store.get().messageSettings.get(CustomApp.shopId);
        assertEquals("0", Store.str(held, "member_spending"));
        assertEquals("1", Store.str(held, "member_loaded"));
        assertEquals("1", Store.str(held, "refund"));

        click(messages, R.id.rl_messageSeting_back);
        assertTrue(messages.isFinishing());
        // A fresh screen reloads from the Store, so false, true, true proves the taps were saved
        // and not just shown.
        assertEquals(Arrays.asList(false, true, true), switches(openMessages(seting)));
    }

    @Test
    public void theWeChatFosterCareSwitchIsSavedAndReloadsWhileBookingAsksForPlus() {
        HomeActivity home = newShopHome("小程序店");
        int shop = Integer.parseInt(CustomApp.shopId);
        openTile(home, "百宝袋");
        TreasureBagActivity bag = next(TreasureBagActivity.class);
        SmallManageActivity manage = openSmallShop(bag);
        // Both the f and c toggles start off for a new shop.
        assertEquals(Arrays.asList(false, false), Arrays.asList(on(manage, R.id.toggle_smallManage_f), on(manage, R.id.toggle_smallManage_c)));
        click(manage, R.id.toggle_smallManage_f);
        toast("修改成功");
        assertEquals(1, Store.id(function(shop, "FosterCare"), "is_open"));
        click(manage, R.id.ll_smallManage_back);
        assertTrue(manage.isFinishing());
        SmallManageActivity again = openSmallShop(bag);
        // The reopened screen gets its switch state after it loads, so the test waits until f
        // shows on rather than asserting at once.
        waitFor("foster care open", () -> on(again, R.id.toggle_smallManage_f));

        // booking (Bespoke) is a plus function: a shop without plus gets the offer, nothing is saved
        click(again, R.id.toggle_smallManage_c);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("您现在不是会员，如想使用此功能，需开通VIP", text(dialog, R.id.tv_dialog_mid2));
        // Cancel dismisses the offer. The next two checks show the switch stayed off and the
        // Bespoke row stayed at 0.
        assertTrue(dialog.findViewById(R.id.rl_dialog_cancel).performClick());
        assertFalse(on(again, R.id.toggle_smallManage_c));
        assertEquals(0, Store.id(function(shop, "Bespoke"), "is_open"));
    }

    @Test
    public void recordsListTheMonthsSmsByDayWithTheTotalsAndAnotherMonthWhenPicked() {
        long now = Store.now();
        long monthStart = monthStart(0).getTimeInMillis() / 1000;
        // first is 600 s into the month and latest is now minus 60 s. Both must fall in this month
        // with latest after first, so the test is skipped in the month's first hour.
        Assume.assumeTrue("an hour into the month", now - monthStart > 3600);
        HomeActivity home = newShopHome("短信店");
        long first = monthStart + 600;
        long latest = now - 60;
        // monthStart(-1) is day 1 of last month; adding 2 days and setting the hour gives day 3 at
        // 09:00, safely inside that month.
        Calendar before = monthStart(-1);
        before.add(Calendar.DAY_OF_MONTH, 2);
        before.set(Calendar.HOUR_OF_DAY, 9);
        sms(1, "13911110001", "消费提醒", first);
        sms(2, "13911110002", "充值提醒", latest);
        sms(3, "13911110003", "上月的退款提醒", before.getTimeInMillis() / 1000);
        MessageRecordActivity record = openRecords(home);
        View root = record.getWindow().getDecorView();
        // Rows come newest first, so recharge (latest) is listed before spending (first), and last
        // month's row is absent.
        waitFor("this month's rows", () -> texts(root, R.id.tv_messageRecord_content).equals(Arrays.asList("充值提醒", "消费提醒")));
        assertEquals(format("yyyy年MM月", now), text(root, R.id.tv_messageRecord_date));
        // If both times fall on the same day, days() yields a single header; otherwise there are
        // two, newest first.
        assertEquals(days(latest, first), texts(root, R.id.tv_orderheader_data));
        assertEquals(Arrays.asList("13911110002", "13911110001"), texts(root, R.id.tv_messageRecord_phone));
        assertEquals(Arrays.asList(format("HH:mm", latest), format("HH:mm", first)), texts(root, R.id.tv_messageRecord_time));
        // The total is 3, matching all three seeded logs, while the list shows only two.
        waitFor("the totals", () -> text(root, R.id.tv_messageRecord_total).equals("3"));
        assertEquals("0", text(root, R.id.tv_messageRecord_left));

        // Opening the date control and picking a day in last month swaps the list to that month.
        click(record, R.id.ll_messageRecord_date);
        pickDay(before);
        waitFor("last month's row", () -> texts(root, R.id.tv_messageRecord_content).equals(Arrays.asList("上月的退款提醒")));
        assertEquals(format("yyyy年MM月", before.getTimeInMillis() / 1000), text(root, R.id.tv_messageRecord_date));
        assertEquals(Arrays.asList(Store.day(before.getTimeInMillis() / 1000)), texts(root, R.id.tv_orderheader_data));
    }

    @Test
    public void typeTabsFilterTheRecordsAndAnEmptyListSaysSo() {
        HomeActivity home = newShopHome("短信店");
        long now = Store.now();
        sms(1, "13911110001", "消费提醒", now - 120);
        sms(2, "13911110002", "充值提醒", now - 60);
        MessageRecordActivity record = openRecords(home);
        View root = record.getWindow().getDecorView();
        View noData = root.findViewById(R.id.tv_messageRecord_noDate);
        waitFor("both rows", () -> texts(root, R.id.tv_messageRecord_content).size() == 2);
        assertFalse(noData.isShown());

        // Tab positions map to the seeded type values: 1 spending, 2 recharge, 3 refund, 0 all.
        tab(record, 1);
        waitFor("spending only", () -> texts(root, R.id.tv_messageRecord_content).equals(Arrays.asList("消费提醒")));
        tab(record, 2);
        waitFor("recharge only", () -> texts(root, R.id.tv_messageRecord_content).equals(Arrays.asList("充值提醒")));
        tab(record, 3);
        // No type 3 log exists, so the refund tab shows the no-data view and no content rows.
        waitFor("no refunds", noData::isShown);
        assertEquals(Arrays.asList(), texts(root, R.id.tv_messageRecord_content));
        tab(record, 0);
        waitFor("all again", () -> texts(root, R.id.tv_messageRecord_content).equals(Arrays.asList("充值提醒", "消费提醒")));
        assertFalse(noData.isShown());
    }

    @Test
    public void smsRechargeGoesToPaymentWhichStaysUnpaidAndTheCreditDoesNotChange() {
        HomeActivity home = newShopHome("短信店");
        sms(1, "13911110001", "消费提醒", Store.now() - 60);
        MessageSeting messages = openMessages(openSeting(home));
        click(messages, R.id.tv_messageSeting_import);
        RechargeSmsActivity recharge = next(RechargeSmsActivity.class);
        View root = recharge.getWindow().getDecorView();
        // One log was seeded, so the total reads "1", and the residual credit is still "0".
        waitFor("the counts", () -> text(root, R.id.tv_totalSms).equals("1"));
        assertEquals("0", text(root, R.id.tv_residualSms));
        // The default pack lists 20 as the original price and 10 as the offer. Picking the 1000
        // pack moves the selection and changes them to 100 and 50.
        assertEquals(Arrays.asList("20", "10"), Arrays.asList(text(root, R.id.tv_originalPrice), text(root, R.id.tv_preferentialPrice)));
        click(recharge, R.id.iv_1000Sms);
        assertTrue(root.findViewById(R.id.iv_1000Sms).isSelected());
        assertFalse(root.findViewById(R.id.iv_200Sms).isSelected());
        assertEquals(Arrays.asList("100", "50"), Arrays.asList(text(root, R.id.tv_originalPrice), text(root, R.id.tv_preferentialPrice)));

        click(recharge, R.id.iv_weixinPay);
        toast("微信支付正在开发中，敬请期待");
        // The packs load after the screen opens, and the Alipay tap below needs them, so the test
        // waits for all three.
        waitFor("the three packs", () -> packs(recharge) == 3);
        click(recharge, R.id.iv_zhfubaoPay);
        toast("跳转到支付宝支付");
        PayActivity pay = next(PayActivity.class);
        // The pay screen gets the id of the chosen pack, looked up here by its desc.
        JsonObject pack = Store.get().servicePlans.first(p -> Store.str(p, "desc").equals("1000条短信"));
        assertEquals(Store.str(pack, "id"), pay.getIntent().getStringExtra("id"));
        // The pay screen shows this toast and finishes, so no payment happens, and both the
        // Store's sms_balance and the shown residual stay 0.
        toast("暂不支持在线支付");
        assertTrue(pay.isFinishing());
        assertEquals(0, Store.id(Store.get().shops.get(CustomApp.shopId), "sms_balance"));
        assertEquals("0", text(root, R.id.tv_residualSms));
    }

    @Test
    public void aDemoShopCannotOpenTheMessageSettings() {
        HomeActivity home = demoHome();
        click(openSeting(home), R.id.rl_seting_message);
        toast("该店铺仅供查看数据！！");
        // A null from Host.next means the tap opened no further screen.
        assertEquals(null, Host.next(500));
    }

    private static MessageSeting openMessages(SetingActivity seting) {
        click(seting, R.id.rl_seting_message);
        MessageSeting messages = next(MessageSeting.class);
        View root = messages.getWindow().getDecorView();
        // The surplus text is empty until the settings arrive, so a non-empty value marks the
        // screen as loaded.
        waitFor("the settings", () -> !text(root, R.id.tv_messageSeting_surplus).isEmpty());
        return messages;
    }

    private static MessageRecordActivity openRecords(HomeActivity home) {
        MessageSeting messages = openMessages(openSeting(home));
        click(messages, R.id.rl_messageSeting_record);
        return next(MessageRecordActivity.class);
    }

    /** The small-shop screen from the treasure bag, once its ad tiles have loaded. */
    private static SmallManageActivity openSmallShop(TreasureBagActivity bag) {
        click(bag, R.id.iv_bag_small);
        SmallManageActivity manage = next(SmallManageActivity.class);
        RecyclerView ads = (RecyclerView) manage.findViewById(R.id.recyclerView_ad);
        // The ad tiles load after the screen opens, and callers need them in place first. An item
        // count above zero is the sign of that.
        waitFor("the ad tiles", () -> ads.getAdapter().getItemCount() > 0);
        return manage;
    }

    /** Taps a switch and waits for the save's own toast. */
    private static void saved(MessageSeting messages, int id) {
        // Clearing earlier toasts makes the wait below match this tap's save, not one left from
        // the previous call.
        ShadowToast.reset();
        click(messages, id);
        toast("保存成功");
    }

    /** The spending, recharge and refund switches: on or off. */
    private static List<Boolean> switches(MessageSeting messages) {
        return Arrays.asList(on(messages, R.id.tb_messageSeting_spending), on(messages, R.id.tb_messageSeting_recharge),
                on(messages, R.id.tb_messageSeting_refund));
    }

    /** Whether a switch shows on (the switch keeps it in its toggleOn field). */
    private static boolean on(Activity activity, int id) {
        try {
            // A missing field becomes an AssertionError, so a renamed field fails the test instead
            // of being skipped.
            Field state = ToggleButton.class.getDeclaredField("toggleOn");
            state.setAccessible(true);
            return state.getBoolean(activity.findViewById(id));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** How many SMS packs the screen has loaded (kept in its mRechargeSmsBeanList). */
    private static int packs(RechargeSmsActivity recharge) {
        try {
            // Same reflective read as on(), here the list size. A missing field fails the test the
            // same way.
            Field list = RechargeSmsActivity.class.getDeclaredField("mRechargeSmsBeanList");
            list.setAccessible(true);
            return ((List<?>) list.get(recharge)).size();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void tab(MessageRecordActivity record, int position) {
        RecyclerView tabs = (RecyclerView) record.findViewById(R.id.recycle_message);
        // The holder exists only for a laid-out tab, so a position off screen throws here.
        // Host.idle then lets the filter's reload run before the caller waits.
        assertTrue(tabs.findViewHolderForAdapterPosition(position).itemView.performClick());
        Host.idle();
    }

    private static JsonObject function(int shop, String name) {
        // Returns the first row whose shop_id matches and whose function name equals name.
        return Store.get().wechatFunctions.first(f -> Store.id(f, "shop_id") == shop && Store.str(f, "function").equals(name));
    }

    /** An SMS the server sent for the current shop. */
    private static void sms(int type, String phone, String content, long created) {
        JsonObject row = new JsonObject();
        row.addProperty("shop_id", Integer.parseInt(CustomApp.shopId));
        // The type goes in twice, as the string type and the int sms_config_id. The record tabs
        // filter on the type values 1 to 3.
        row.addProperty("type", String.valueOf(type));
        row.addProperty("sms_config_id", type);
        row.addProperty("code", "");
        row.addProperty("phone", phone);
        row.addProperty("content", content);
        row.addProperty("status", "1");
        row.addProperty("reason", "");
        // created is in seconds, like Store.now(), not milliseconds.
        row.addProperty("created", created);
        Store.get().smsLogs.insert(row);
    }

    /** 00:00 on the first day of this month plus months. */
    private static Calendar monthStart(int months) {
        Calendar c = Calendar.getInstance();
        // The day is set to 1 before the month shift, so a later month length cannot clamp it. For
        // example, from 31 March, -1 gives 1 February, not a date near month end.
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, months);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private static String format(String pattern, long seconds) {
        // Seconds are turned into milliseconds. Calendar.getInstance() and SimpleDateFormat both
        // use the default time zone, so the month and day edges agree.
        return new SimpleDateFormat(pattern).format(new Date(seconds * 1000));
    }

    /** The day headers of these times, newest first, one a day. */
    private static List<String> days(long... times) {
        List<String> days = new ArrayList<>();
        for (long t : times) {
            // The first occurrence of each day is kept in input order. Callers pass times newest
            // first, and two times on the same day give one entry.
            if (!days.contains(Store.day(t))) {
                days.add(Store.day(t));
            }
        }
        return days;
    }
}
