package com.calritia.pudding;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calritia.pudding.activity.AddShopActivity;
import com.calritia.pudding.activity.HomeActivity;
import com.calritia.pudding.activity.LoginAcitivity;
import com.calritia.pudding.activity.SetingActivity;
import com.calritia.pudding.activity.WelcomeActivity;
import com.calritia.pudding.utils.ToasUtils;

import org.junit.After;
import org.xutils.db.DbManagerImpl;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import pudding.host.Host;
import pudding.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Base of the app's tests: the backend stand-in runs, the app starts from its launcher as the host
 * starts it, and each test drives the real screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    private static int phones = 0;

    @BeforeClass
    public static void server() {
        Host.startServer();
    }

    /**
     * Statics a new process starts with (Robolectric keeps them between tests), among them xUtils'
     * Application and open databases, which belong to the previous test's app.
     */
    @Before
    public void freshProcess() throws Exception {
        CustomApp.customerPhone = CustomApp.report = CustomApp.inPrice = CustomApp.product = false;
        CustomApp.cashier = CustomApp.expenditure = CustomApp.querySale = false;
        ToasUtils.toastIsShow = false;
        Field app = Class.forName("org.xutils.x$Ext").getDeclaredField("app");
        app.setAccessible(true);
        app.set(null, null);
        Field databases = DbManagerImpl.class.getDeclaredField("DAO_MAP");
        databases.setAccessible(true);
        ((Map<?, ?>) databases.get(null)).clear();
    }

    /**
     * The answers still on their way land in the test that asked for them; then the test's
     * activities end, as the app's process would.
     */
    @After
    public void settle() {
        Host.settle();
        Host.closeAll();
    }

    /** The next activity the app starts, which must be of the given class. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Class<T> expected) {
        Activity activity = Host.next(15000);
        assertNotNull("no activity started, expected " + expected.getSimpleName(), activity);
        assertEquals(expected, activity.getClass());
        return (T) activity;
    }

    protected static void waitFor(String what, BooleanSupplier condition) {
        assertTrue("timed out waiting for " + what, Host.waitFor(condition, 20000));
    }

    /**
     * Waits until the screen holds the shop's staff: its sellers dialog lists the staff the screen
     * had when the dialog opened, so a user who opens it earlier sees none.
     */
    protected static void waitForStaff(Activity screen) {
        waitFor("the staff", () -> !((List<?>) ReflectionHelpers.getField(screen, "clerkMsgList")).isEmpty());
    }

    /**
     * Taps a view. A user's taps come seconds apart, past the 3 s in which ToasUtils drops a
     * second toast, so each tap starts with that window over and with the earlier toasts gone.
     */
    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
        ToasUtils.toastIsShow = false;
        ShadowToast.reset();
        assertTrue(view.performClick());
        Host.idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Waits for a toast with exactly this text. */
    protected static void toast(String expected) {
        waitFor("toast " + expected, () -> expected.equals(ShadowToast.getTextOfLatestToast()));
        ToasUtils.toastIsShow = false;
    }

    /** A phone number no earlier test has used. */
    protected static String newPhone() {
        return String.format("139%08d", ++phones);
    }

    /** First start: splash, welcome pages, then the login screen. */
    protected static LoginAcitivity startToLogin() {
        Host.launch();
        WelcomeActivity welcome = next(WelcomeActivity.class);
        click(welcome, R.id.tv_welcome_start);
        return next(LoginAcitivity.class);
    }

    /** Signs in with the code the stand-in's SMS gateway issued (and logged) for the phone. */
    protected static void signIn(LoginAcitivity login, String phone) {
        type(login, R.id.ed_login_phone, phone);
        click(login, R.id.tv_login_clickgetcode);
        toast("验证码发送成功！");
        type(login, R.id.ed_login_identifyingcode, Store.get().loginCodes.get(phone));
        click(login, R.id.rl_loginStartStore);
    }

    /**
     * A new user who opens a new shop (as its owner, with every power) and lands on its Home; the
     * shop holds only what the test writes.
     */
    protected static HomeActivity newShopHome(String shopName) {
        LoginAcitivity login = startToLogin();
        signIn(login, newPhone());
        AddShopActivity addShop = next(AddShopActivity.class);
        type(addShop, R.id.ed_addShop_shopName, shopName);
        click(addShop, R.id.tv_addShop_begin);
        return next(HomeActivity.class);
    }

    /** Taps the Home tile with this name. */
    protected static void openTile(HomeActivity home, String name) {
        View tile = find(home.getWindow().getDecorView(), R.id.tv_home_name, name);
        assertNotNull("no tile " + name, tile);
        assertTrue(((View) tile.getParent()).performClick());
        Host.idle();
    }

    /** The first view under root with this id whose text is the given text. */
    protected static View find(View root, int id, String text) {
        return first(root, v -> v.getId() == id && v instanceof TextView
                && text.equals(((TextView) v).getText().toString()));
    }

    /** The first view under root, root included, depth first, that matches. */
    protected static View first(View root, Predicate<View> matches) {
        if (matches.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = first(((ViewGroup) root).getChildAt(i), matches);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The demo account's one-tap login, landing on Home. */
    protected static HomeActivity demoHome() {
        LoginAcitivity login = startToLogin();
        click(login, R.id.rl_loginShowStore);
        return next(HomeActivity.class);
    }

    /** The texts of the views with this id under root, in layout order. */
    protected static List<String> texts(View root, int id) {
        List<String> found = new ArrayList<>();
        if (root.getId() == id && root instanceof TextView) {
            found.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return found;
    }

    /** The first view under root with this content description (how the picker stand-ins name their wheels). */
    protected static View described(View root, String description) {
        return first(root, v -> description.equals(v.getContentDescription()));
    }

    protected static PopupWindow latestPopup() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The names of Home's tiles. */
    protected static List<String> tiles(HomeActivity home) {
        return texts(home.getWindow().getDecorView(), R.id.tv_home_name);
    }

    /** Home's 设置 tile, opening the settings. */
    protected static SetingActivity openSeting(HomeActivity home) {
        openTile(home, "设置");
        return next(SetingActivity.class);
    }

    /** Taps the nearest view with a click listener around the text with this id. */
    protected static void tapRow(View root, int id, String text) {
        View view = find(root, id, text);
        assertNotNull("no " + text, view);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        assertTrue(view.performClick());
        Host.idle();
    }

    /** Delivers the result a finished activity set to the activity that started it for one. */
    protected static void answer(Activity caller, Activity called) {
        assertTrue(called.isFinishing());
        Shadows.shadowOf(caller).receiveResult(called.getIntent(), Shadows.shadowOf(called).getResultCode(),
                Shadows.shadowOf(called).getResultIntent());
        Host.idle();
    }

    /** The latest dialog's text view with this id, or "" while there is none. */
    protected static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog == null ? null : dialog.findViewById(id);
        return view == null ? "" : ((TextView) view).getText().toString();
    }

    /** Taps the confirm button of the latest RemindDialog. */
    protected static void confirm() {
        tapInDialog(R.id.rl_dialog_entry);
    }

    /** Taps the single button of the latest RemindDialog. */
    protected static void confirmSingle() {
        tapInDialog(R.id.rl_remind_enter);
    }

    /** Types into the latest CustomDialog's field and confirms. */
    protected static void input(String value) {
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.ed_input_dialog)).setText(value);
        tapInDialog(R.id.rl_entry_dialog);
    }

    private static void tapInDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(id).performClick());
        Host.idle();
    }

    /** The picker stand-in's wheel with this name. */
    protected static NumberPicker wheel(View picker, String name) {
        return (NumberPicker) described(picker, name);
    }

    /** Turns the open picker's year, month and day wheels to the day and taps 确定. */
    protected static void pickDay(Calendar day) {
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        wheel(picker, "year").setValue(day.get(Calendar.YEAR));
        wheel(picker, "month").setValue(day.get(Calendar.MONTH) + 1);
        wheel(picker, "day").setValue(day.get(Calendar.DAY_OF_MONTH));
        assertTrue(find(picker, View.NO_ID, "确定").performClick());
        Host.idle();
    }
}
