/*
 * Drives the expenses screens of a new shop through the app's own views. Spending rows are seeded
 * straight into the Store backend, the list is opened from the home tile, and each test checks the
 * screens' text and then the Store rows the app wrote. The list groups rows by day, with day
 * totals and a month total, and its month picker changes the month shown. WriteNoteNewActivity
 * serves both adding and editing, reached from the add button or a row tap, and a save is followed
 * by an ExpensesActivity. The helpers at the end seed rows, build dates at 10:00 and turn the
 * dialog pickers' wheels.
 */
package com.calritia.pudding;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.NumberPicker;

import com.calritia.pudding.activity.ExpensesActivity;
import com.calritia.pudding.activity.HomeActivity;
import com.calritia.pudding.activity.WriteNoteNewActivity;
import com.google.gson.JsonObject;

import org.junit.Assume;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import pudding.host.Host;
import pudding.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The shop's expenses (支出) by day, adding one, editing and deleting one. */
public class ExpensesTest extends AppTest {

    /**
     * Seeds three rows this month and one the month before. The month's total is 3000 + 260.5 +
     * 1200 = 4460.5, and the 4000 row stays out until the picker moves back a month.
     */
    @Test
    public void listsAMonthsExpensesByDayWithDayTotals() {
        HomeActivity home = newShopHome("支出店");
        Calendar day1 = monthDay(0, 1);
        Calendar day2 = monthDay(0, 2);
        spending(1, 3000, "店租", day1);
        spending(7, 260.5, "水电", day1);
        spending(2, 1200, "进货", day2);
        Calendar before = monthDay(-1, 15);
        spending(4, 4000, "工资", before);
        ExpensesActivity expenses = openExpenses(home);
        View root = expenses.getWindow().getDecorView();
        assertEquals(format("yyyy-MM", day1), text(root, R.id.tv_expenses_date));
        assertEquals("4460.5元", text(root, R.id.tv_expenses_total));
        // Days come latest first: day 2 with 1200, then day 1 with 3000 + 260.5 = 3260.5.
        assertEquals(Arrays.asList(header(day2), header(day1)), texts(root, R.id.tv_expensesHeader_data));
        assertEquals(Arrays.asList("1200元", "3260.5元"), texts(root, R.id.tv_expensesHeader_price));
        // Rows show the type's name, not the mark: the assertions expect type 1 as 门店租金, 2 as 采购
        // and 7 as 水电, and day 1 lists 水电 before 门店租金.
        assertEquals(Arrays.asList("采购", "水电", "门店租金"), texts(root, R.id.tv_expenses_name));
        // Row prices print as doubles (1200.0), while totals drop a zero fraction (4460.5元, and
        // 4000元 below).
        assertEquals(Arrays.asList("1200.0", "260.5", "3000.0"), texts(root, R.id.tv_expenses_price));

        click(expenses, R.id.ll_expenses_date);
        // pick skips the day wheel when the dialog has none; only the month matters here.
        pick(before);
        // The total is the sign that the new month's rows have loaded, so the date and rows are
        // read only after it changes.
        waitFor("the month before", () -> text(root, R.id.tv_expenses_total).equals("4000元"));
        assertEquals(format("yyyy-MM", before), text(root, R.id.tv_expenses_date));
        assertEquals(Arrays.asList(header(before)), texts(root, R.id.tv_expensesHeader_data));
        assertEquals(Arrays.asList("工资"), texts(root, R.id.tv_expenses_name));
    }

    @Test
    public void addsAnExpenseThatThenShowsInTheList() {
        HomeActivity home = newShopHome("支出店");
        ExpensesActivity expenses = openExpenses(home);
        View root = expenses.getWindow().getDecorView();
        // A new shop starts with no rows: the total reads 0元 and the empty-list view is shown.
        assertEquals("0元", text(root, R.id.tv_expenses_total));
        assertTrue(root.findViewById(R.id.tv_expenses_noData).isShown());

        click(expenses, R.id.tv_expenses_add);
        WriteNoteNewActivity note = next(WriteNoteNewActivity.class);
        // The type grid sits on the form, and picking 培训 puts its name in the type field.
        chooseType(note, "培训");
        assertEquals("培训", text(note.getWindow().getDecorView(), R.id.tv_writeNoteType));
        type(note, R.id.ed_writeNotePrice, "88.5");
        type(note, R.id.ed_writeNoteMark, "美容培训");
        click(note, R.id.rl_writeNoteDate);
        Calendar day1 = monthDay(0, 1);
        pick(day1);
        // The form shows the picked day in the yyyy年MM月dd日 pattern.
        assertEquals(format("yyyy年MM月dd日", day1), text(note.getWindow().getDecorView(), R.id.tv_writeNoteTime));
        click(note, R.id.rl_writeNoteSave);

        View list = next(ExpensesActivity.class).getWindow().getDecorView();
        // Saving leads to a new list screen, and waiting on the row's name covers its reload.
        waitFor("the new row", () -> texts(list, R.id.tv_expenses_name).equals(Arrays.asList("培训")));
        assertEquals(Arrays.asList(header(day1)), texts(list, R.id.tv_expensesHeader_data));
        assertEquals(Arrays.asList("美容培训"), texts(list, R.id.tv_expenses_mark));
        assertEquals(Arrays.asList("88.5"), texts(list, R.id.tv_expenses_price));
        assertEquals("88.5元", text(list, R.id.tv_expenses_total));
        List<JsonObject> held = shopSpending();
        assertEquals(1, held.size());
        // The Store row keeps the type as a number, and 培训 is saved as 6.
        assertEquals(6, Store.id(held.get(0), "type"));
        day1.set(Calendar.HOUR_OF_DAY, 0); // the chosen day's start
        // monthDay already zeroed minutes, seconds and millis, so clearing the hour gives
        // midnight. The saved action_time is that midnight in seconds, not day1's 10:00.
        assertEquals(day1.getTimeInMillis() / 1000, (long) Store.num(held.get(0), "action_time"));
    }

    /**
     * Two rows on the 1st. Editing 3000 to 3200 gives 1200 + 3200 = 4400, and deleting the 1200
     * row leaves 3200.
     */
    @Test
    public void editsAnExpenseFromItsRowAndDeletesOneBySwiping() {
        HomeActivity home = newShopHome("支出店");
        spending(1, 3000, "店租", monthDay(0, 1));
        spending(2, 1200, "进货", monthDay(0, 1));
        View root = openExpenses(home).getWindow().getDecorView();
        // The tap target is the row's content layer inside the swipe layout, and it opens the form
        // filled from that row.
        assertTrue(row(root, "门店租金").findViewById(R.id.ll_itemOrder_content).performClick());
        WriteNoteNewActivity note = next(WriteNoteNewActivity.class);
        View noteRoot = note.getWindow().getDecorView();
        assertEquals("门店租金", text(noteRoot, R.id.tv_writeNoteType));
        // The form shows the stored 3000 without the .0 that the list prints.
        assertEquals("3000", text(noteRoot, R.id.ed_writeNotePrice));
        assertEquals("店租", text(noteRoot, R.id.ed_writeNoteMark));
        assertEquals(format("yyyy年MM月dd日", monthDay(0, 1)), text(noteRoot, R.id.tv_writeNoteTime));
        type(note, R.id.ed_writeNotePrice, "3200");
        click(note, R.id.rl_writeNoteSave);

        View list = next(ExpensesActivity.class).getWindow().getDecorView();
        // The day keeps 采购 before 门店租金 after the edit, and only the edited price changes.
        waitFor("the edited row", () -> texts(list, R.id.tv_expenses_price).equals(Arrays.asList("1200.0", "3200.0")));
        assertEquals("4400元", text(list, R.id.tv_expenses_total));

        View swipe = row(list, "采购");
        swipeLeft(swipe);
        View delete = swipe.findViewById(R.id.tv_delete_expenses);
        // the row has slid left by the delete button's width, uncovering it
        assertTrue(delete.getWidth() > 0);
        // A content left edge at minus the button's width means the row moved exactly that far.
        assertEquals(-delete.getWidth(), swipe.findViewById(R.id.ll_itemOrder_content).getLeft());
        assertTrue(delete.performClick());
        waitFor("the row gone", () -> texts(list, R.id.tv_expenses_name).equals(Arrays.asList("门店租金")));
        assertEquals("3200元", text(list, R.id.tv_expenses_total));
        List<JsonObject> held = shopSpending();
        assertEquals(1, held.size());
        // The one row left in the Store is the edited rent row, with its mark kept and its amount
        // at 3200.
        assertEquals("店租", Store.str(held.get(0), "mark"));
        assertEquals(3200, Store.num(held.get(0), "amount"), 0);
    }

    /**
     * Both refusals happen on save, and neither may open a screen or store a row.
     */
    @Test
    public void saveIsRefusedForAnEmptyAmountAndADayAfterToday() {
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // When tomorrow is 1 January the picker cannot reach it, so the test is skipped rather
        // than failed.
        Assume.assumeTrue("the picker ends with this year", tomorrow.get(Calendar.DAY_OF_YEAR) > 1);
        HomeActivity home = newShopHome("支出店");
        click(openExpenses(home), R.id.tv_expenses_add);
        WriteNoteNewActivity note = next(WriteNoteNewActivity.class);
        chooseType(note, "采购");
        click(note, R.id.rl_writeNoteSave);
        // The empty amount is the first thing checked on save.
        toast("请输入支出金额");

        type(note, R.id.ed_writeNotePrice, "50");
        click(note, R.id.rl_writeNoteDate);
        pick(tomorrow);
        click(note, R.id.rl_writeNoteSave);
        toast("请选择当前时间以前的时间");
        // No screen follows either refused save, and the shop keeps no rows.
        assertEquals(null, Host.next(500));
        assertEquals(0, shopSpending().size());
    }

    /**
     * A demo shop's save is stopped with a toast. The shop's row count is compared with its own
     * count from before, because a demo shop may already hold rows.
     */
    @Test
    public void aDemoShopListsButSavesNothing() {
        HomeActivity home = demoHome();
        int before = shopSpending().size();
        click(openExpenses(home), R.id.tv_expenses_add);
        WriteNoteNewActivity note = next(WriteNoteNewActivity.class);
        chooseType(note, "采购");
        type(note, R.id.ed_writeNotePrice, "50");
        click(note, R.id.rl_writeNoteSave);
        toast("该店铺仅供查看数据！！");
        assertEquals(null, Host.next(500));
        assertEquals(before, shopSpending().size());
    }

    /**
     * Opens the 支出 tile and waits until the total text is filled, which tells the tests that the
     * first load has landed.
     */
    private static ExpensesActivity openExpenses(HomeActivity home) {
        openTile(home, "支出");
        ExpensesActivity expenses = next(ExpensesActivity.class);
        View root = expenses.getWindow().getDecorView();
        waitFor("the list", () -> !text(root, R.id.tv_expenses_total).isEmpty());
        return expenses;
    }

    /** The swipe row whose type name is the given one. */
    private static View row(View root, String typeName) {
        // Starts from the name text and climbs the parents up to the swipe layout, so both the
        // content layer and the delete button can be found under it.
        View view = find(root, R.id.tv_expenses_name, typeName);
        assertNotNull("no row " + typeName, view);
        while (view.getId() != R.id.swipLayout_expenses) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** A finger dragged from the row's right edge to the left. */
    private static void swipeLeft(View view) {
        // Starts 20 px inside the right edge and moves 40 px every 10 ms, ten times, ending 400 px
        // left of the start; the up event lands there at 120 ms.
        float x = view.getWidth() - 20;
        float y = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 40, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - 400, y, 0));
        // The condition never holds, so the call only lets its wait run out while the row settles.
        Host.waitFor(() -> false, 500);
    }

    private static void chooseType(WriteNoteNewActivity note, String name) {
        // The label's parent is the clickable cell, so the click goes to the parent.
        View label = find(note.getWindow().getDecorView(), R.id.tv_txt, name);
        assertNotNull("no type " + name, label);
        assertTrue(((View) label.getParent()).performClick());
    }

    /** Turns the open picker's wheels to the day (or month) and taps 确定. */
    private static void pick(Calendar day) {
        // The picker is the latest dialog that the click opened, and its wheels are found inside
        // its decor view.
        View content = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        wheel(content, "year").setValue(day.get(Calendar.YEAR));
        // Calendar counts months from 0 and the wheel from 1, so March is 2 in Calendar and 3 on
        // the wheel.
        wheel(content, "month").setValue(day.get(Calendar.MONTH) + 1);
        NumberPicker dayWheel = wheel(content, "day");
        // A null day wheel is skipped, so the same helper also serves pickers without days.
        if (dayWheel != null) {
            dayWheel.setValue(day.get(Calendar.DAY_OF_MONTH));
        }
        assertTrue(find(content, View.NO_ID, "确定").performClick());
        // Idling lets the work started by the confirm run before the test reads the screen.
        Host.idle();
    }


    /** A spending row of the current shop, as the server stores it. */
    private static void spending(int type, Number amount, String mark, Calendar time) {
        // The fields mirror a stored spending row: shop_id is a number parsed from
        // CustomApp.shopId, type is a number and action_time is in seconds.
        JsonObject row = new JsonObject();
        row.addProperty("shop_id", Integer.parseInt(CustomApp.shopId));
        row.addProperty("type", type);
        row.addProperty("mark", mark);
        // Number keeps 3000 whole and 260.5 fractional in the JSON.
        row.addProperty("amount", amount);
        row.addProperty("action_time", time.getTimeInMillis() / 1000);
        Store.get().spendings.insert(row);
    }

    private static List<JsonObject> shopSpending() {
        int shop = Integer.parseInt(CustomApp.shopId);
        // Only the current shop's rows count, so other shops' rows in the Store are ignored.
        return Store.get().spendings.where(s -> Store.id(s, "shop_id") == shop);
    }

    /** 10:00 on the given day of this month plus months. */
    private static Calendar monthDay(int months, int day) {
        // The month is moved from the 1st, a day every month has, before the day, 10:00 and zero
        // minutes, seconds and millis are set. In March, monthDay(-1, 15) gives 15 February at
        // 10:00.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, months);
        c.set(Calendar.DAY_OF_MONTH, day);
        c.set(Calendar.HOUR_OF_DAY, 10);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private static String format(String pattern, Calendar c) {
        return new SimpleDateFormat(pattern).format(c.getTime());
    }

    /** A day header's text: the day and its week day. */
    private static String header(Calendar c) {
        // Three spaces separate the date from the week day, and Store.week takes seconds, matching
        // the list's day header text.
        return format("yyyy-MM-dd", c) + "   " + Store.week(c.getTimeInMillis() / 1000);
    }

}
