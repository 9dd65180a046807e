/*
 * Robolectric tests that drive the app's plus (VIP) screens for a freshly made shop and check what
 * the UI shows against the server's Store. Each test builds the shop with newShopHome, then
 * reaches OpenVipActivity in one of two ways: through Settings, or through the add-shop offer in
 * plusFromAddShop. On that page, levels waits until three level rows are listed, level taps one
 * row, and payWith taps 立即开通 and then a pay-way row of the popup. After a refused payment or
 * activation code, a test reopens Settings and waits for 未开通, which shows the shop stayed
 * non-plus.
 */
package com.calritia.pudding;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calritia.pudding.activity.HomeActivity;
import com.calritia.pudding.activity.OpenVipActivity;
import com.calritia.pudding.activity.SetingActivity;
import com.calritia.pudding.alipay.PayActivity;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;

import pudding.host.Host;
import pudding.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The plus version: privileges, levels, paying for a level, activation codes. */
public class PlusTest extends AppTest {

    @Test
    public void thePlusPageListsThePrivilegesAndTheServersLevelsWithPrices() {
        HomeActivity home = newShopHome("会员店");
        SetingActivity seting = openSeting(home);
        click(seting, R.id.tv_openVip);
        // levels holds until the server's three plans are listed, so the text checks below see the
        // loaded rows.
        OpenVipActivity plus = levels(next(OpenVipActivity.class));
        View root = plus.getWindow().getDecorView();
        assertEquals(Arrays.asList("专属头像", "专属客服", "添加分店", "百宝袋"), texts(root, R.id.tv_txt));
        assertEquals(Arrays.asList("VIP一年", "VIP两年", "VIP三年"), texts(root, R.id.tv_levelName));
        assertEquals(Arrays.asList("298", "498", "698"), texts(root, R.id.tv_price));
        // With no level tapped yet, the amount to pay is the first level's price, 298.
        assertEquals("￥ 298", text(root, R.id.tv_shouldPay));

        // Position 2 is the third row, VIP三年, so the amount becomes its price, 698.
        level(plus, 2);
        assertEquals("￥ 698", text(root, R.id.tv_shouldPay));
    }

    @Test
    public void payingForALevelAsksTheServerForAnOrderWhichIsRefusedAndTheShopStaysNonPlus() {
        HomeActivity home = newShopHome("会员店");
        OpenVipActivity plus = levels(plusFromAddShop(home));
        // Position 1 is the second row, VIP两年, whose price 498 shows up again on the pay screen.
        level(plus, 1);
        payWith(plus, R.id.ll_payWay_alipay);
        toast("跳转到支付宝支付");
        PayActivity pay = next(PayActivity.class);
        // The expected id is read from the server's servicePlans row whose desc is VIP两年, and it
        // must match the extra handed to PayActivity.
        String id = Store.str(Store.get().servicePlans.first(p -> Store.str(p, "desc").equals("VIP两年")), "id");
        assertEquals(id, pay.getIntent().getStringExtra("id"));
        assertEquals("VIP两年", text(pay.getWindow().getDecorView(), R.id.tv_pay_subject));
        assertEquals("¥ 498", text(pay.getWindow().getDecorView(), R.id.tv_pay_amount));
        // PayActivity refuses online payment and finishes itself, and Host.next(500) must then
        // give null.
        toast("暂不支持在线支付");
        assertTrue(pay.isFinishing());
        assertEquals(null, Host.next(500));

        // every plus check still refuses: Settings says not opened, adding a shop asks for plus
        View settings = openSeting(home).getWindow().getDecorView();
        // A new Settings screen is opened because the old Home was finished; tv_time has to settle
        // on 未开通.
        waitFor("not opened", () -> text(settings, R.id.tv_time).equals("未开通"));
        // plusFromAddShop asserts the non-plus offer itself, so reaching the plus page this way
        // again proves the shop has no plus.
        plusFromAddShop(newHome());
    }

    @Test
    public void anActivationCodeGoesToTheServerWhichRefusesItAndAnEmptyCodeIsAskedFor() {
        HomeActivity home = newShopHome("会员店");
        // This path enters through Settings' rl_power row and does not wait for the levels, since
        // only the activation-code popup is used.
        click(openSeting(home), R.id.rl_power);
        OpenVipActivity plus = next(OpenVipActivity.class);
        click(plus, R.id.btn_inputInviteCode);
        PopupWindow popup = latestPopup();
        View content = popup.getContentView();
        // Submitting with the code field untouched must bring the prompt asking for a code.
        assertTrue(content.findViewById(R.id.tv_activationCode_submit).performClick());
        toast("请输入激活码！");

        ((TextView) content.findViewById(R.id.et_activationCode_code)).setText(" PLUS-2024-0001 ");
        assertTrue(content.findViewById(R.id.tv_activationCode_submit).performClick());
        toast("激活码无效");
        assertTrue(popup.isShowing());
        View settings = openSeting(newHome()).getWindow().getDecorView();
        waitFor("not opened", () -> text(settings, R.id.tv_time).equals("未开通"));
    }

    @Test
    public void payingNeedsANetworkAndWeChatPayIsNotOffered() {
        HomeActivity home = newShopHome("会员店");
        OpenVipActivity plus = levels(plusFromAddShop(home));
        ConnectivityManager manager = (ConnectivityManager) plus.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Both network types now report DISCONNECTED; the infos saved just above are put back
        // later.
        offline(manager, ConnectivityManager.TYPE_WIFI);
        offline(manager, ConnectivityManager.TYPE_MOBILE);
        // The popup shown last is kept so the assertSame below proves 立即开通 opened no pay-way popup
        // while offline.
        PopupWindow before = latestPopup();
        click(plus, R.id.btn_openVip);
        toast("请检查网络是否连接");
        assertSame(before, latestPopup());

        // Restoring the saved infos brings the network back, so the pay-way popup can open.
        Shadows.shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        Shadows.shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        payWith(plus, R.id.ll_payWay_wechat);
        toast("微信支付正在开发中，敬请期待");
        assertEquals(null, Host.next(500));
    }

    /** Settings finishes Home; back there as the launcher would start it again. */
    private static HomeActivity newHome() {
        // Host.launch starts the app as the launcher would; next then gives the new Home.
        Host.launch();
        return next(HomeActivity.class);
    }

    /** A non-plus owner adds a shop: the plus offer, whose 确定 opens the plus page. */
    private static OpenVipActivity plusFromAddShop(HomeActivity home) {
        // Tapping the title opens the shop-list popup, whose add-shop row is tapped next.
        click(home, R.id.tv_homeTitleText);
        PopupWindow shops = latestPopup();
        assertTrue(shops.getContentView().findViewById(R.id.tv_addstore_popup).performClick());
        Host.idle();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Because this text is asserted, the helper fails for a shop that already has plus.
        assertEquals("您现在不是会员，如想添加门店，需开通VIP", text(dialog, R.id.tv_dialog_mid2));
        assertTrue(dialog.findViewById(R.id.rl_dialog_entry).performClick());
        Host.idle();
        return next(OpenVipActivity.class);
    }

    /** The plus page once the server's levels are listed. */
    private static OpenVipActivity levels(OpenVipActivity plus) {
        View root = plus.getWindow().getDecorView();
        // Three is the number of plans these tests expect; fewer rows mean the server's answer is
        // not shown yet.
        waitFor("the levels", () -> texts(root, R.id.tv_levelName).size() == 3);
        return plus;
    }

    private static void level(OpenVipActivity plus, int position) {
        RecyclerView levels = (RecyclerView) plus.findViewById(R.id.rv_vipLevle);
        // findViewHolderForAdapterPosition only finds rows already laid out, so this helper is
        // called after levels.
        assertTrue(levels.findViewHolderForAdapterPosition(position).itemView.performClick());
        Host.idle();
    }

    /** 立即开通, then a way to pay in the popup. */
    private static void payWith(OpenVipActivity plus, int way) {
        click(plus, R.id.btn_openVip);
        PopupWindow popup = latestPopup();
        assertTrue(popup.isShowing());
        assertTrue(popup.getContentView().findViewById(way).performClick());
        // Choosing a way must dismiss the popup.
        assertFalse(popup.isShowing());
        Host.idle();
    }

    private static void offline(ConnectivityManager manager, int type) {
        // Replaces this type's info with a DISCONNECTED one of the same type, subtype 0, marked
        // available.
        Shadows.shadowOf(manager).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, NetworkInfo.State.DISCONNECTED));
    }


}
