/*
 * Covers the app's start under Robolectric: login through the splash and welcome screens, the
 * login form's checks, demo login, creating a first shop, Home's figures and tiles, and the terms
 * page. Each test goes through AppTest helpers such as startToLogin, signIn, demoHome and
 * newShopHome, and then checks the screens and CustomApp's fields against records in Store.
 */
package com.calritia.pudding;

import android.view.View;
import android.webkit.WebView;

import com.calritia.pudding.activity.BannerActivity;
import com.calritia.pudding.activity.HomeActivity;
import com.calritia.pudding.activity.LoginAcitivity;
import com.calritia.pudding.activity.SplashActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Shadows;

import java.util.Arrays;

import pudding.host.Host;
import pudding.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The program's start: splash, welcome, login, demo, a first shop, home. */
public class StartTest extends AppTest {

    @Test
    public void firstStartShowsWelcomeThenLoginAndAStoredTokenGoesHome() {
        LoginAcitivity login = startToLogin();
        // This phone belongs to a clerk of demo shop 53.
        String phone = "15800000001"; // a clerk of demo shop 53
        signIn(login, phone);
        next(HomeActivity.class);
        // After one sign-in the token is stored, so a relaunch goes from splash straight to Home
        // with no login.
        assertEquals(SplashActivity.class, Host.launch().getClass());
        next(HomeActivity.class);
    }

    @Test
    public void loginChecksItsFieldsAndTheServerRefusesAWrongCode() {
        LoginAcitivity login = startToLogin();
        click(login, R.id.rl_loginStartStore);
        toast("电话号码格式错误！");
        String phone = newPhone();
        type(login, R.id.ed_login_phone, phone);
        click(login, R.id.rl_loginStartStore);
        toast("验证码格式错误！");
        click(login, R.id.tv_login_clickgetcode);
        toast("验证码发送成功！");
        String issued = Store.get().loginCodes.get(phone);
        // The code typed always differs from the issued one: if the server issued "0000" the test
        // types "1111", and otherwise it types "0000".
        type(login, R.id.ed_login_identifyingcode, issued.equals("0000") ? "1111" : "0000");
        click(login, R.id.rl_loginStartStore);
        toast("验证码错误");
        // A refused code opens no screen.
        assertEquals(null, Host.next(500));
    }

    @Test
    public void demoLoginLandsOnHomeInADemoShop() {
        demoHome();
        // Demo login puts the user in demo shop 53 or 64 and sets the demo flag.
        assertTrue(Arrays.asList("53", "64").contains(CustomApp.shopId));
        assertTrue(CustomApp.isDemo);
    }

    @Test
    public void aUserWithoutAShopCreatesOneAndLandsOnHomeWithIt() {
        HomeActivity home = newShopHome("新开的宠物店");
        assertEquals("新开的宠物店", CustomApp.shopName);
        assertEquals("新开的宠物店", text(home.getWindow().getDecorView(), R.id.tv_homeTitleText));
        assertEquals(8, tiles(home).size());
    }

    @Test
    public void homeShowsTheServersFiguresBannersAndTheClerksTiles() {
        LoginAcitivity login = startToLogin();
        signIn(login, "15800000001"); // powers 2,5,6 in shop 53
        HomeActivity home = next(HomeActivity.class);
        View root = home.getWindow().getDecorView();
        int shop = Integer.parseInt(CustomApp.shopId);
        // Start of the current month in epoch seconds, in the local zone; orders and recharge logs
        // from that moment on count toward this month's figures.
        long monthStart = java.time.LocalDate.now().withDayOfMonth(1).atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond();
        int tasks = Store.get().tasks.where(t -> Store.id(t, "shop_id") == shop && Store.id(t, "status") == 1).size();
        int orders = Store.get().orders.where(o -> Store.id(o, "shop_id") == shop && Store.num(o, "order_time") >= monthStart).size();
        double recharged = 0;
        // Recharge amounts are summed as a double, so String.valueOf gives text such as "0.0" for
        // a month with no recharges, the same form Home is expected to show.
        for (JsonObject log : Store.get().loadedLogs.where(l -> Store.id(l, "shop_id") == shop && Store.num(l, "created") >= monthStart)) {
            recharged += Store.num(log, "amount");
        }
        waitFor("the figures", () -> !text(root, R.id.tv_HP_customer).isEmpty());
        assertEquals(String.valueOf(tasks), text(root, R.id.tv_HP_toDo));
        assertEquals(String.valueOf(orders), text(root, R.id.tv_HP_customer));
        assertEquals(String.valueOf(recharged), text(root, R.id.tv_HP_recharge));
        assertEquals(Store.get().banners.all().size(), CustomApp.bannerMsglist.size());
        // The expected tiles are those of a clerk with powers 2, 5 and 6, in order.
        assertEquals(Arrays.asList("收银", "会员", "商品管理", "百宝袋", "设置"), tiles(home));
    }

    @Test
    public void theTermsLinkOpensTheTermsPage() {
        LoginAcitivity login = startToLogin();
        click(login, R.id.tv_login_clause);
        BannerActivity terms = next(BannerActivity.class);
        WebView page = (WebView) terms.findViewById(R.id.webView_banner);
        // The terms page loads its fixed address into the WebView, and the shadow reports the last
        // URL loaded.
        assertEquals("http://www.demo-shop.example/xy.html", Shadows.shadowOf(page).getLastLoadedUrl());
    }
}
