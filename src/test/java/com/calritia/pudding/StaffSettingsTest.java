/*
 * Drives the app's staff, settings, certification, feedback, shop-switching and log-out screens
 * under Robolectric, using the click, type, next, toast, confirm and waitFor helpers inherited
 * from AppTest. Each test builds its own shop with newShopHome, or uses demoHome, and walks the
 * screens the way a user would. It then checks two things: the text the screens show, and the
 * records the server keeps in Store. A @Before step grants storage permissions before every test.
 * The private helpers below navigate the staff list, whose adapter has two extra rows after the
 * clerk rows, and answer camera requests by writing a picture file and returning RESULT_OK.
 */
package com.calritia.pudding;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.calritia.pudding.activity.AddClerkActivity;
import com.calritia.pudding.activity.AddShopActivity;
import com.calritia.pudding.activity.AdviseActivity;
import com.calritia.pudding.activity.BagActivity;
import com.calritia.pudding.activity.CertificationActivity;
import com.calritia.pudding.activity.ClerkDetaileActivity;
import com.calritia.pudding.activity.ClerkSetingActivity;
import com.calritia.pudding.activity.ContactUsActivity;
import com.calritia.pudding.activity.HomeActivity;
import com.calritia.pudding.activity.LoginAcitivity;
import com.calritia.pudding.activity.OpenVipActivity;
import com.calritia.pudding.activity.SetingActivity;
import com.calritia.pudding.activity.SplashActivity;
import com.calritia.pudding.activity.VipCardSetingActivity;
import com.calritia.pudding.activity.WelcomeActivity;
import com.calritia.pudding.utils.SDUrl;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pudding.host.Host;
import pudding.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Staff, settings, shop certification, feedback, contact, welcome pages, switching shops, log out. */
public class StaffSettingsTest extends AppTest {

    /** The device has granted the storage the settings page asks for. */
    @Before
    public void storageGranted() {
        // Runs before every test in this class, so the settings page finds both storage
        // permissions already granted and never has to ask for them.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    // ---- staff ----

    @Test
    public void anOwnerAddsAClerkWhoThenLogsInAndSeesOnlyTheTilesOfHisPowers() {
        // A freshly created shop makes the current user its owner, so the settings page opens with
        // the staff entry available.
        SetingActivity settings = openSeting(newShopHome("店员之家"));
        String phone = newPhone();
        // Toggling powers 5 and 6 on the add page makes the server store them as the comma-joined
        // string "5,6", which the next assertion reads back through the clerk's shop link.
        ClerkSetingActivity staff = addClerk(staffOf(settings), "小周", phone, R.id.tb_addclerk_power5, R.id.tb_addclerk_power6);
        assertEquals(Arrays.asList("小周"), rows(staff));
        assertEquals("5,6", clerkLink(phone).get("powers").getAsString());

        // Logging out returns the login screen, and the same login screen is reused to sign in as
        // the new clerk.
        LoginAcitivity login = logOut(settings);
        signIn(login, phone);
        HomeActivity home = next(HomeActivity.class);
        assertEquals("店员之家", text(home.getWindow().getDecorView(), R.id.tv_homeTitleText));
        // The tile labels are compared as an ordered list, so both the set of tiles and their
        // order must match for a clerk holding powers 5 and 6.
        assertEquals(Arrays.asList("收银", "会员", "商品管理", "百宝袋", "设置"), tiles(home));
    }

    @Test
    public void anOwnerChangesAClerksPowersAndThenDeletesHim() {
        String phone = newPhone();
        ClerkSetingActivity staff = addClerk(staffOf(openSeting(newShopHome("权限店"))), "小吴", phone, R.id.tb_addclerk_power5);
        ClerkDetaileActivity detail = openClerk(staff, 0);
        assertEquals("小吴", text(detail.getWindow().getDecorView(), R.id.tv_clerkDetaile_name));
        assertEquals(phone, text(detail.getWindow().getDecorView(), R.id.tv_clerkDetaile_phone));
        // The clerk was added with only power 5, and each tap toggles one power: 3 turns on, 5
        // turns off and 8 turns on, so the saved powers become "3,8".
        click(detail, R.id.tb_clerkDetaile_power3);
        click(detail, R.id.tb_clerkDetaile_power5);
        click(detail, R.id.tb_clerkDetaile_power8);
        click(detail, R.id.rl_clerkDetaile_save);
        toast("保存成功！");
        assertEquals("3,8", clerkLink(phone).get("powers").getAsString());

        // After saving, the detail page hands over to a new staff list, and listed waits until its
        // adapter exists before a row is tapped.
        staff = listed(next(ClerkSetingActivity.class));
        detail = openClerk(staff, 0);
        click(detail, R.id.tv_clerkDetaile_delete);
        confirm();
        toast("删除成功！");
        staff = listed(next(ClerkSetingActivity.class));
        // An empty list means no clerk rows remain in front of the two trailing rows; the null
        // link below shows the server removed the shop link too.
        assertEquals(Arrays.asList(), rows(staff));
        assertNull(clerkLink(phone));
    }

    @Test
    public void addingAClerkChecksItsFieldsAndTheServerRefusesSomeoneAlreadyOnTheStaff() {
        HomeActivity home = newShopHome("查验店");
        String owner = CustomApp.userPhone;
        AddClerkActivity add = openAddClerk(staffOf(openSeting(home)));
        // With only a name filled in, the page refuses the request locally with the
        // incomplete-input toast.
        type(add, R.id.ed_addclerk_name, "店长自己");
        click(add, R.id.rl_addcler_add);
        toast("请检查输入是否完整");
        // The owner's own phone passes the local check, so this time it is the server that
        // refuses, answering that the person is already on the staff.
        type(add, R.id.ed_addclerk_phone, owner);
        click(add, R.id.rl_addcler_add);
        toast("该手机号已是本店员工");
        // Exactly one shop-user link remains for the shop, the owner's, so neither attempt created
        // a record.
        assertEquals(1, Store.get().shopUsers.where(l -> Store.id(l, "shop_id") == Integer.parseInt(CustomApp.shopId)).size());
    }

    @Test
    public void withoutPlusAnEleventhClerkOrASecondShopLeadsToThePlusPage() {
        HomeActivity home = newShopHome("满员店");
        click(home, R.id.tv_homeTitleText);
        // performClick returns true only when a click listener handled the tap, so the assertion
        // also checks that the popup's add-shop entry is wired up.
        assertTrue(latestPopup().getContentView().findViewById(R.id.tv_addstore_popup).performClick());
        assertEquals("您现在不是会员，如想添加门店，需开通VIP", dialogText(R.id.tv_dialog_mid2));
        confirm();
        next(OpenVipActivity.class);

        // Ten clerks are written straight into Store rather than added through the UI, which puts
        // the shop at the limit the footer tap checks.
        for (int i = 0; i < 10; i++) {
            seedClerk(Integer.parseInt(CustomApp.shopId), newPhone());
        }
        ClerkSetingActivity staff = staffOf(openSeting(home));
        // rows counts only the clerk rows, that is the adapter count minus the two trailing rows:
        // 12 minus 2 gives 10 here.
        assertEquals(10, rows(staff).size());
        tapFooter(staff);
        assertEquals("店员总数已达10个限制，如需添加更多店员员，需开通VIP功能", dialogText(R.id.tv_dialog_mid2));
        confirm();
        next(OpenVipActivity.class);
    }

    // ---- settings ----

    @Test
    public void theOwnerRenamesTheShopAndAMemberCardInTheSettings() {
        HomeActivity home = newShopHome("旧店名");
        SetingActivity settings = openSeting(home);
        click(settings, R.id.rl_seting_changeName);
        input("新店名");
        // The rename goes through an input dialog and the label updates only after the server
        // answers, so the test polls instead of asserting immediately.
        waitFor("the new name", () -> "新店名".equals(text(settings.getWindow().getDecorView(), R.id.tv_seting_shopName)));
        assertEquals("新店名", Store.get().shops.get(CustomApp.shopId).get("name").getAsString());

        click(settings, R.id.rl_seting_setvipcard);
        VipCardSetingActivity cards = cardsOpened();
        // The add row is a list footer that exists only once the cards have loaded, so the click
        // must wait for it.
        waitFor("the add row", () -> cards.findViewById(R.id.iv_footerVipCardSeting_add) != null);
        click(cards, R.id.iv_footerVipCardSeting_add);
        // Every editCard call edits the first card row, which is the new card the add row just
        // created.
        editCard(cards, R.id.tv_itemVipCardSeting_name, "金卡");
        editCard(cards, R.id.tv_itemVipCardSeting_rechargeNum, "1000");
        editCard(cards, R.id.tv_itemVipCardSeting_discount, "9");
        click(cards, R.id.rl_vipCardSeting_save);
        toast("添加成功!");
        // The shop's first level record is the card just added; its level_id is kept so the rename
        // can be checked against the same record.
        JsonObject level = Store.get().levels.first(l -> Store.id(l, "shop_id") == Integer.parseInt(CustomApp.shopId));
        assertEquals("金卡", level.get("name").getAsString());

        // Reopening the card page lists the saved card in the first row, so the edit renames the
        // existing card rather than adding one.
        click(settings, R.id.rl_seting_setvipcard);
        VipCardSetingActivity again = cardsOpened();
        editCard(again, R.id.tv_itemVipCardSeting_name, "钻石卡");
        click(again, R.id.rl_vipCardSeting_save);
        // Saving finishes the card page, and the test uses that as the sign that the server
        // request has completed.
        waitFor("the card renamed", again::isFinishing);
        assertEquals("钻石卡", Store.get().levels.get(Store.id(level, "level_id")).get("name").getAsString());
        // The shop still has exactly one level after the rename, which shows that the save updated
        // the record instead of inserting a second one.
        assertEquals(1, Store.get().levels.where(l -> Store.id(l, "shop_id") == Integer.parseInt(CustomApp.shopId)).size());
    }

    @Test
    public void theSettingsClearTheCacheShowTheVersionReopenTheWelcomePagesAndContactUs() throws IOException {
        HomeActivity home = newShopHome("设置店");
        // Writes 3 × 1024 = 3072 bytes into the cache directory, so the settings page reports the
        // cache as "3.00KB" before it is cleaned and "0K" after.
        try (FileOutputStream out = new FileOutputStream(new File(home.getCacheDir(), "old.bin"))) {
            out.write(new byte[3 * 1024]);
        }
        SetingActivity settings = openSeting(home);
        View root = settings.getWindow().getDecorView();
        assertEquals("3.00KB", text(root, R.id.tv_seting_cache));
        click(settings, R.id.rl_seting_cleancache);
        toast("缓存清除成功！");
        assertEquals("0K", text(root, R.id.tv_seting_cache));

        assertEquals("1.0.0", text(root, R.id.tv_seting_version));
        click(settings, R.id.rl_seting_version);
        toast("已经是最新的版本");

        // The preview entry reopens the welcome pages; tapping start only finishes that page, and
        // no further screen is started after it.
        click(settings, R.id.rl_seting_previewphoto);
        WelcomeActivity welcome = next(WelcomeActivity.class);
        click(welcome, R.id.tv_welcome_start);
        assertTrue(welcome.isFinishing());
        assertNull(Host.next(300));

        click(settings, R.id.rl_seting_aboutus);
        ContactUsActivity contact = next(ContactUsActivity.class);
        String wx = text(contact.getWindow().getDecorView(), R.id.tv_wxCode);
        click(contact, R.id.bt_copy);
        toast("微信号已复制到剪切板");
        ClipboardManager clipboard = (ClipboardManager) contact.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied clip's first item must equal the WeChat id the contact page shows, so the
        // copy takes the text from that view.
        assertEquals(wx, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void anUpdateCancelledOnceDownloadsWhenAskedForAgain() {
        // The update flow needs external storage reported as mounted before it can download.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        HomeActivity home = newShopHome("更新店");
        // Setting the installed version below the server's makes the settings page flag a newer
        // version, which it keeps in its private isNewVersion field; that field is read by
        // reflection.
        CustomApp.AppVersion = "0.9.0"; // an older install than the server's
        SetingActivity settings = openSeting(home);
        waitFor("the newer version", () -> ReflectionHelpers.<Boolean>getField(settings, "isNewVersion"));
        click(settings, R.id.rl_seting_version);
        confirm();
        // The first offer is cancelled from the update popup, which should leave nothing
        // downloading.
        assertTrue(latestPopup().getContentView().findViewById(R.id.rl_update_cancel).performClick());
        Host.settle();
        // The latest Toast object is kept so that the wait below can detect a new toast by
        // reference, even one with the same text as before.
        Toast before = ShadowToast.getLatestToast();
        click(settings, R.id.rl_seting_version);
        confirm();
        // Polls until a different Toast object appears, then checks that its text is the
        // download-finished message.
        waitFor("the download", () -> ShadowToast.getLatestToast() != before);
        toast("下载完毕");
    }

    // ---- certification ----

    @Test
    public void theOwnerAppliesForCertificationWithAPhotoAndTheApplicationShowsAsPending() throws IOException {
        // The photo flow writes under external storage and opens the camera, so storage is marked
        // mounted and the camera permission is granted first.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        SetingActivity settings = openSeting(newShopHome("认证店"));
        click(settings, R.id.rl_storeCertification);
        CertificationActivity form = next(CertificationActivity.class);
        // The form is pre-filled with the current shop's name.
        assertEquals("认证店", text(form.getWindow().getDecorView(), R.id.ed_certification_shopName));
        type(form, R.id.ed_certification_shopPhone, "13812345678");
        type(form, R.id.ed_certification_address, "演示市认证路1号");
        type(form, R.id.ed_certification_weChat, "renzheng_wx");
        // Submitting with every text field filled but no picture is refused, which shows that a
        // photo is required.
        click(form, R.id.tv_certification_submit);
        toast("请上传营业执照或门头照图片！");

        click(form, R.id.iv_certification_photo);
        // Request code 4 is answered first and code 2 second; each call takes the next
        // started-for-result request, so this order has to match the order in which the form asks.
        takePhoto(form, 4);
        takePhoto(form, 2);
        // A one-element array lets the lambda inside waitFor store the record it found, because a
        // lambda can only capture effectively final locals.
        JsonObject[] applied = new JsonObject[1];
        // The upload progress view going GONE is the signal that the picture upload has finished
        // before submitting.
        waitFor("the upload", () -> form.findViewById(R.id.av_certification).getVisibility() == View.GONE);
        click(form, R.id.tv_certification_submit);
        waitFor("the application", () -> (applied[0] = Store.get().certifications.get(CustomApp.shopId)) != null);
        assertEquals("13812345678", applied[0].get("phone").getAsString());
        assertEquals("renzheng_wx", applied[0].get("weixin").getAsString());
        // The stored sign image is an address beginning with "http", which shows that the uploaded
        // picture's URL was saved rather than a local path.
        assertTrue(applied[0].get("signs_image").getAsString().startsWith("http"));
        waitFor("the success dialog", () -> dialogText(R.id.tv_dialog_mid).equals("您的信息已经提交成功，我们将尽快审核。"));
        // Confirming the single-button dialog returns to the settings page, from which
        // certification is opened again.
        confirmSingle();
        click(next(SetingActivity.class), R.id.rl_storeCertification);
        CertificationActivity again = next(CertificationActivity.class);
        // When the form is reopened it shows a status popup asynchronously; with an application
        // pending, the popup's waiting section is visible.
        waitFor("the status", () -> latestPopup() != null && latestPopup().isShowing());
        View popup = latestPopup().getContentView();
        assertEquals(View.VISIBLE, popup.findViewById(R.id.ll_popupCertification_wait).getVisibility());
        // The reopened form is filled from the stored application, so the address typed earlier
        // comes back.
        assertEquals("演示市认证路1号", text(again.getWindow().getDecorView(), R.id.ed_certification_address));
    }

    // ---- feedback ----

    @Test
    public void feedbackIsSentAndThanked() {
        newShopHome("反馈店");
        // The bag page is started directly through Host.start rather than from a Home tile.
        BagActivity bag = (BagActivity) Host.start(new Intent(RuntimeEnvironment.getApplication(), BagActivity.class));
        // Until the modules have loaded the page answers every tap with a toast.
        ShadowActivity.IntentForResult[] feedback = new ShadowActivity.IntentForResult[1];
        // The tap is repeated until it both reports handled and starts AdviseActivity for a
        // result; earlier taps that only produced a toast start nothing, and startedForResult
        // skips any other started screens.
        waitFor("the feedback page", () -> bag.findViewById(R.id.iv_bag_mail).performClick()
                && (feedback[0] = startedForResult(bag, AdviseActivity.class)) != null);
        ShadowActivity.IntentForResult asked = feedback[0];
        // Robolectric only records the started intent, so the feedback page is started by hand
        // with that same intent.
        AdviseActivity advise = (AdviseActivity) Host.start(asked.intent);
        type(advise, R.id.ed_advise_advise, "希望增加寄养提醒");
        click(advise, R.id.rl_advise_save);
        waitFor("the feedback sent", advise::isFinishing);
        JsonObject stored = Store.get().feedbacks.first(f -> Store.id(f, "shop_id") == Integer.parseInt(CustomApp.shopId));
        assertEquals("希望增加寄养提醒", stored.get("content").getAsString());
        // The feedback page's result code and intent are handed back to the bag page by hand, and
        // that is what makes the bag page show the thank-you dialog.
        Shadows.shadowOf(bag).receiveResult(asked.intent, Shadows.shadowOf(advise).getResultCode(), Shadows.shadowOf(advise).getResultIntent());
        assertEquals("感谢您的宝贵意见，我们将尽快处理，谢谢您的支持！", dialogText(R.id.tv_dialog_mid));
    }

    // ---- switching shops ----

    @Test
    public void anOwnerWhoIsAClerkElsewhereSwitchesShopsFromHomesTitleAndTheFiguresAndTilesFollow() {
        // The first user owns shop 乙; that phone is kept so the same user can later be added as a
        // clerk of another shop.
        HomeActivity own = newShopHome("乙店");
        String phone = CustomApp.userPhone;
        LoginAcitivity login = logOut(openSeting(own));
        // A new phone has no shop, so signing in leads to the add-shop page, where a second user
        // creates shop 甲 and becomes its owner.
        signIn(login, newPhone());
        AddShopActivity addShop = next(AddShopActivity.class);
        type(addShop, R.id.ed_addShop_shopName, "甲店");
        click(addShop, R.id.tv_addShop_begin);
        SetingActivity settings = openSeting(next(HomeActivity.class));
        // The first owner joins 甲 as a clerk with power 5 only, and one open to-do is seeded
        // there, so the two shops differ in both figures and tiles.
        addClerk(staffOf(settings), "乙店长", phone, R.id.tb_addclerk_power5);
        seedPendingTask(Integer.parseInt(CustomApp.shopId));

        // Signing back in as the first owner lands on their own shop 乙, which shows 0 to-dos and
        // all 8 owner tiles.
        signIn(logOut(settings), phone);
        HomeActivity home = next(HomeActivity.class);
        View root = home.getWindow().getDecorView();
        // Home's figures arrive asynchronously, so the wait lasts until the to-do figure has any
        // text.
        waitFor("the figures", () -> !text(root, R.id.tv_HP_toDo).isEmpty());
        assertEquals("乙店", text(root, R.id.tv_homeTitleText));
        assertEquals("0", text(root, R.id.tv_HP_toDo));
        assertEquals(8, tiles(home).size());

        click(home, R.id.tv_homeTitleText);
        ListView shops = (ListView) latestPopup().getContentView().findViewById(R.id.lv_addstorepopup);
        waitFor("the other shops", () -> shops.getAdapter() != null);
        // The title popup lists only the other shops the user belongs to, which here is 甲 alone.
        assertEquals(1, shops.getAdapter().getCount());
        // The row view is built through the adapter and passed to performItemClick, which is how
        // the popup's item listener receives the tap.
        View row = shops.getAdapter().getView(0, null, shops);
        assertEquals("甲店", text(row, R.id.tv_itemadd_storeName));
        shops.performItemClick(row, 0, 0);
        Host.idle();
        // The title changes as soon as the looper is idle, while the figures and tiles reload from
        // the server and have to be waited for.
        assertEquals("甲店", text(root, R.id.tv_homeTitleText));
        waitFor("甲店's figures", () -> "1".equals(text(root, R.id.tv_HP_toDo)));
        // With power 5 alone, 甲 shows four tiles; the first staff test's clerk, who held powers 5
        // and 6, also had 商品管理.
        waitFor("甲店's tiles", () -> tiles(home).equals(Arrays.asList("收银", "会员", "百宝袋", "设置")));
    }

    // ---- leave a shop, log out ----

    @Test
    public void aClerkLeavesTheShopAndAfterLoggingOutARestartAsksForLoginAgain() {
        SetingActivity settings = openSeting(newShopHome("离店"));
        int shop = Integer.parseInt(CustomApp.shopId);
        String phone = newPhone();
        // With no power toggles, the clerk is added holding none of the optional powers.
        addClerk(staffOf(settings), "小郑", phone);
        LoginAcitivity login = logOut(settings);
        // Logging out leaves the stored shop phone as the literal string "null", and the assertion
        // compares against that string rather than against a Java null.
        assertEquals("null", CustomApp.sp.getObject("shop_phone", "", "s"));

        signIn(login, phone);
        SetingActivity clerkSettings = openSeting(next(HomeActivity.class));
        // The admin section of the settings page is hidden for a clerk.
        assertEquals(View.GONE, clerkSettings.findViewById(R.id.ll_seting_admin).getVisibility());
        click(clerkSettings, R.id.rl_seting_SignOutShop);
        confirm();
        next(LoginAcitivity.class);
        // After the clerk leaves, only the owner's link to the shop remains.
        assertEquals(1, Store.get().shopUsers.where(l -> Store.id(l, "shop_id") == shop).size());

        // A relaunch starts at the splash screen and, with no one signed in, continues to the
        // login screen.
        assertEquals(SplashActivity.class, Host.launch().getClass());
        next(LoginAcitivity.class);
    }

    @Test
    public void theDemoShopsRefuseStaffAndNameChanges() {
        SetingActivity settings = openSeting(demoHome());
        click(settings, R.id.rl_seting_clerk);
        toast("该店铺仅供查看数据！！");
        // Clearing the recorded toasts makes the second check see only the toast produced by the
        // rename tap, not the first one.
        ShadowToast.reset();
        click(settings, R.id.rl_seting_changeName);
        toast("该店铺仅供查看数据！！");
        // Neither refused entry opens a screen.
        assertNull(Host.next(300));
    }

    // ---- helpers ----

    private static ClerkSetingActivity staffOf(SetingActivity settings) {
        click(settings, R.id.rl_seting_clerk);
        // Returns only once the staff list's adapter is set, so callers can read rows or tap the
        // footer right away.
        return listed(next(ClerkSetingActivity.class));
    }

    private static ClerkSetingActivity listed(ClerkSetingActivity staff) {
        // Polls until the list has an adapter; before that, the getAdapter calls in rows and
        // tapFooter would return null.
        waitFor("the staff list", () -> ((ListView) staff.findViewById(R.id.lv_clerkseting)).getAdapter() != null);
        return staff;
    }

    /** Adds a clerk through the add page with the given power toggles and returns the new list. */
    private static ClerkSetingActivity addClerk(ClerkSetingActivity staff, String name, String phone, int... powers) {
        // Each power id is clicked once, so passing the same id twice toggles it back off; an
        // empty powers array adds a clerk with no toggled powers.
        AddClerkActivity add = openAddClerk(staff);
        type(add, R.id.ed_addclerk_name, name);
        type(add, R.id.ed_addclerk_phone, phone);
        for (int power : powers) {
            click(add, power);
        }
        click(add, R.id.rl_addcler_add);
        toast("添加成功！");
        // Success returns to a new staff list, which is waited on before it is returned.
        return listed(next(ClerkSetingActivity.class));
    }

    private static AddClerkActivity openAddClerk(ClerkSetingActivity staff) {
        tapFooter(staff);
        return next(AddClerkActivity.class);
    }

    /** Taps the list's "添加店员" footer. */
    private static void tapFooter(ClerkSetingActivity staff) {
        ListView list = (ListView) staff.findViewById(R.id.lv_clerkseting);
        // The footer sits at position count − 2, the first of the two trailing rows: with 10
        // clerks the count is 12 and the footer is at position 10.
        int footer = list.getAdapter().getCount() - 2;
        list.performItemClick(list.getAdapter().getView(footer, null, list), footer, footer);
        // Idling runs the click's queued work, so the started screen or dialog is there for the
        // caller's next step.
        Host.idle();
    }

    private static ClerkDetaileActivity openClerk(ClerkSetingActivity staff, int row) {
        ListView list = (ListView) staff.findViewById(R.id.lv_clerkseting);
        // The row index is passed as both position and id, and the detail page opened is the one
        // for that row.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        return next(ClerkDetaileActivity.class);
    }

    /** The names the staff list shows. */
    private static List<String> rows(ClerkSetingActivity staff) {
        ListView list = (ListView) staff.findViewById(R.id.lv_clerkseting);
        List<String> names = new ArrayList<>();
        // Stops two rows before the end so that the footer rows are not read as clerk names.
        for (int i = 0; i < list.getAdapter().getCount() - 2; i++) {
            names.add(text(list.getAdapter().getView(i, null, list), R.id.tv_clerkseting_name));
        }
        return names;
    }

    private static LoginAcitivity logOut(SetingActivity settings) {
        click(settings, R.id.rl_seting_signout);
        // The sign-out entry asks for confirmation first, and only after confirming does the login
        // screen start.
        confirm();
        return next(LoginAcitivity.class);
    }

    private static VipCardSetingActivity cardsOpened() {
        VipCardSetingActivity cards = next(VipCardSetingActivity.class);
        // Returns once the card list's adapter is set, so editCard can read the list's rows.
        waitFor("the cards", () -> ((ListView) cards.findViewById(R.id.lv_vipCardSeting)).getAdapter() != null);
        return cards;
    }

    /** Taps a field of the first card row and enters the text in the dialog it opens. */
    private static void editCard(VipCardSetingActivity cards, int field, String value) {
        ListView list = (ListView) cards.findViewById(R.id.lv_vipCardSeting);
        // Waits up to 2000 for more than one laid-out child, which is enough for the first card
        // row plus the add footer; the wait's result is not checked.
        Host.waitFor(() -> list.getChildCount() > 1, 2000);
        // Tapping the field of the first child opens an input dialog, which input then fills and
        // confirms.
        assertTrue(list.getChildAt(0).findViewById(field).performClick());
        Host.idle();
        input(value);
    }

    /**
     * Answers the camera or crop screen the activity asked for with this request code: the device
     * writes a picture into the file the request names.
     */
    private static void takePhoto(Activity activity, int requestCode) throws IOException {
        ShadowActivity.IntentForResult asked = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(asked);
        assertEquals(requestCode, asked.requestCode);
        // The file name depends on the request code: code 4 gets the first name and every other
        // code the second, matching the file each request expects to read.
        String name = requestCode == 4 ? "IMG_sssgoodsimagestart.PNG" : "IMG_sssgoodsimages.PNG";
        // The picture is written under the app's storage root into the Camera folder, where the
        // activity reads it after the result arrives.
        File file = new File(SDUrl.singleton(activity).getSDUrl() + "/snailsmallstore/Camera/" + name);
        // Creates the Camera folder if it does not exist yet, since FileOutputStream does not
        // create missing directories.
        file.getParentFile().mkdirs();
        // A 40 by 30 ARGB picture is enough for the activity to decode and upload.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result carries an empty intent, so the activity has to read the picture from the
        // file rather than from the result data.
        Shadows.shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent());
        Host.idle();
    }

    /** The activity of this class that the screen started for a result (earlier starts skipped). */
    private static ShadowActivity.IntentForResult startedForResult(Activity screen, Class<?> type) {
        ShadowActivity.IntentForResult started;
        // Each call takes the next recorded request, so requests of other classes are consumed and
        // dropped; the loop returns null once the queue is empty.
        while ((started = Shadows.shadowOf(screen).getNextStartedActivityForResult()) != null) {
            if (started.intent.getComponent() != null && type.getName().equals(started.intent.getComponent().getClassName())) {
                return started;
            }
        }
        return null;
    }

    /** A to-do of the shop, still open, written straight into the stand-in's store. */
    private static void seedPendingTask(int shopId) {
        JsonObject task = new JsonObject();
        task.addProperty("shop_id", shopId);
        task.addProperty("kind", 2);
        task.addProperty("type", 1);
        // Status 1 is what Home counts as an open to-do, which gives the shop's to-do figure the
        // value 1.
        task.addProperty("status", 1);
        task.addProperty("member_id", 0);
        task.addProperty("customer_name", "散客");
        task.addProperty("customer_phone", "");
        // Both times come from Store.now(), which puts the task at the current time.
        task.addProperty("action_time", Store.now());
        task.addProperty("created", Store.now());
        Store.get().tasks.insert(task);
    }

    /** A clerk of the shop written straight into the stand-in's store. */
    private static void seedClerk(int shopId, String phone) {
        JsonObject user = new JsonObject();
        user.addProperty("phone", phone);
        // The name appends the phone from index 7 onward; for an 11-digit phone that keeps the
        // last four digits.
        user.addProperty("truename", "店员" + phone.substring(7));
        user.addProperty("sex", "1");
        user.addProperty("created", Store.now());
        user.addProperty("default_shop_id", 0);
        Store.get().users.insert(user);
        JsonObject link = new JsonObject();
        link.addProperty("shop_id", shopId);
        // The user id is read back from the same object after insert, so the link depends on
        // insert having filled in user_id.
        link.addProperty("user_id", Store.id(user, "user_id"));
        link.addProperty("type", "2");
        // Each seeded clerk is type "2" with power "5", which puts them on the staff list without
        // adding VIP status.
        link.addProperty("powers", "5");
        link.addProperty("created", Store.now());
        Store.get().shopUsers.insert(link);
    }

    /** The server's link of the user with this phone to the current shop, or null. */
    private static JsonObject clerkLink(String phone) {
        Store store = Store.get();
        // Looks up the user by phone first; if none exists the method returns null without
        // scanning the links.
        JsonObject user = store.users.first(u -> Store.str(u, "phone").equals(phone));
        int shop = Integer.parseInt(CustomApp.shopId);
        return user == null ? null : store.shopUsers.first(l -> Store.id(l, "shop_id") == shop
                && Store.id(l, "user_id") == Store.id(user, "user_id"));
    }
}
