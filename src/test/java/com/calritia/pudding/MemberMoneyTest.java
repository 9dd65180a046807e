/*
 * Robolectric tests that drive a shop app's member money screens and check both what the screens
 * show and what the Store records hold. Each test starts a fresh shop with newShopHome, seeds
 * members, products, once cards, recharges and orders by posting straight to the endpoints through
 * post, and then walks the screens with click, tap and next. The navigation helpers chain screens
 * from home to member details and then to the balance or once card screens. The dialog helpers
 * work on whatever ShadowDialog reports as the latest dialog. Every helper here that clicks
 * something, except clickText, calls Host.idle before returning.
 */
package com.calritia.pudding;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.calritia.pudding.activity.BalanceActivity;
import com.calritia.pudding.activity.CreatOnceCardActivity;
import com.calritia.pudding.activity.HomeActivity;
import com.calritia.pudding.activity.MemberOrderActivity;
import com.calritia.pudding.activity.MemberPointsActivity;
import com.calritia.pudding.activity.OnceCardActivity;
import com.calritia.pudding.activity.PointsRecordActivity;
import com.calritia.pudding.activity.RechargeOnceCardActivity;
import com.calritia.pudding.activity.RechargeRecordActivity;
import com.calritia.pudding.activity.RechargeThisMonthActivity;
import com.calritia.pudding.activity.SetingActivity;
import com.calritia.pudding.activity.SpendingRecordActivity;
import com.calritia.pudding.activity.VipActivity;
import com.calritia.pudding.activity.VipDetailsActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Scanner;

import pudding.host.Host;
import pudding.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Member money: balance recharge, recharge records, once cards, points, spending record. */
public class MemberMoneyTest extends AppTest {

    /**
     * The "银卡" card costs 500 and gives 50, so a 600 recharge clears the price. The dialog and
     * Store both expect 600 + 50 = 650. The recharge record keeps 600 as the money received and
     * 650 as the amount credited.
     */
    @Test
    public void rechargeTheBalanceWithACardAndAStaffShare() {
        HomeActivity home = newShopHome("充值宠物店");
        // Creates the shop's one member level before any screen loads it; the later assertions
        // show price acting as the threshold and givePrice as the bonus.
        json("/v2/Shop/batchSetMemberLevel", "[{\"shopId\":" + CustomApp.shopId + ",\"name\":\"银卡\",\"price\":500,\"discount\":9,\"givePrice\":50}]");
        int memberId = member("小明");
        BalanceActivity balance = balance(details(home, "小明"));
        // The card list loads asynchronously, so the test waits until the row exists before
        // tapping its enclosing item view.
        waitFor("the cards", () -> find(root(balance), R.id.tv_itemBalance_name, "银卡") != null);
        tap(find(root(balance), R.id.tv_itemBalance_name, "银卡"), R.id.ll_itemBalance_item);
        // Tapping a card row opens a confirm dialog, and confirming it is what puts the card name
        // in brackets on the screen.
        entry();
        toast("操作成功！");
        assertEquals("(银卡)", text(root(balance), R.id.tv_balance_cardName));

        type(balance, R.id.ed_balance_money, "600");
        openStaff(balance);
        pick("店长");
        // With one clerk picked, the screen fills in the whole share of 100 by itself, and the
        // recharge rules need the shares to sum to 100.
        assertEquals("100", text(root(balance), R.id.et_performance));
        click(balance, R.id.rl_balance_recharge);
        // The confirm text already shows the amount after the bonus, so a wrong threshold or bonus
        // fails here before any money moves.
        assertEquals("实际充值：650.0元(包含 银卡 会员卡充值赠送：50.0元)", text(dialog(), R.id.tv_dialog_mid1));
        entry();
        toast("充值成功");
        VipDetailsActivity after = next(VipDetailsActivity.class);
        waitFor("the new balance", () -> "650".equals(text(root(after), R.id.tv_vipdetails_balance)));
        assertEquals(650, Store.num(Store.get().members.get(memberId), "balance"), 0);
        // The staff share is stored as a marketing record with source "loaded" for this shop; the
        // clerk "店长" is expected to be the signed-in user found by the token.
        JsonObject share = Store.get().marketing.first(r -> "loaded".equals(Store.str(r, "source"))
                && Store.id(r, "shop_id") == Integer.parseInt(CustomApp.shopId));
        assertEquals(100, Store.num(share, "percentage"), 0);
        assertEquals(Store.get().userByToken(CustomApp.token).get("user_id").getAsInt(), Store.id(share, "user_id"));

        // Reopens the balance screen from the details screen the recharge returned to, so the
        // balance shown comes from a new load.
        BalanceActivity again = balance(after);
        waitFor("the balance", () -> "¥650".equals(text(root(again), R.id.tv_balance_balance)));
        click(again, R.id.ll_balance_record);
        RechargeRecordActivity record = next(RechargeRecordActivity.class);
        waitFor("the record", () -> find(root(record), R.id.tv_rechargeRecord_type, "余额充值") != null);
        // The cumulative figure counts the money received, 600, not the 650 credited.
        assertEquals("600.0", text(root(record), R.id.tv_rechargerecord_cumulative));
        assertEquals("实收:¥600.0", text(root(record), R.id.tv_rechargeRecord_amount));
        assertEquals("到账:¥650.0", text(root(record), R.id.tv_rechargeRecord_number));
        assertEquals("现金支付", text(root(record), R.id.tv_rechargeRecord_payWay));
    }

    /**
     * Two members recharge 200 and 300. The month screen is expected to total 500 and to label the
     * 200 row with the pay way text matching the pay way passed for it.
     */
    @Test
    public void theShopsRechargesOfTheMonthListWhoRechargedWhat() {
        HomeActivity home = newShopHome("充值记录店");
        recharge(member("阿花"), 0, 200, 200, 2);
        recharge(member("阿草"), 0, 300, 300, 3);
        click(home, R.id.ll_home_RechargeThisMonth);
        RechargeThisMonthActivity month = next(RechargeThisMonthActivity.class);
        waitFor("the recharges", () -> find(root(month), R.id.tv_amountspending_name, "阿花") != null
                && find(root(month), R.id.tv_amountspending_name, "阿草") != null);
        assertEquals("¥ 500.0", text(root(month), R.id.tv_rechargethismonth_amount));
        // row climbs to the list row holding the name, so the price and pay way are read from that
        // member's row rather than from the first matching view on screen.
        View row = row(find(root(month), R.id.tv_amountspending_name, "阿花"));
        assertEquals("实收:200.0", text(row, R.id.tv_amountspending_outprice));
        assertEquals("微信支付", text(row, R.id.tv_payWay));
    }

    /**
     * Creating a card needs a service product, hence the true flag. The same save button first
     * saves, then on a second press asks for a new name, and on a third saves the rename.
     */
    @Test
    public void createRenameAndDeleteAShopOnceCard() {
        HomeActivity home = newShopHome("次卡宠物店");
        product("洗澡", 50, true);
        openTile(home, "设置");
        SetingActivity seting = next(SetingActivity.class);
        click(seting, R.id.rl_seting_setsecondcard);
        CreatOnceCardActivity cards = next(CreatOnceCardActivity.class);
        waitFor("no cards yet", () -> cards.findViewById(R.id.tv_creatOnceCard_noData).getVisibility() == View.VISIBLE);
        click(cards, R.id.tv_creatOnceCard_add);
        // The product field starts as "点击选择"; tapping its enclosing row opens the dialog whose
        // list choose searches.
        tap(find(root(cards), R.id.tv_createOnceCard_productName, "点击选择"), R.id.rl_createOnceCard_productName);
        choose("洗澡");
        assertEquals("洗澡", text(root(cards), R.id.tv_createOnceCard_name));
        assertEquals("保存", text(root(cards), R.id.tv_createOnceCard_save));
        click(cards, R.id.ll_save);
        toast("次卡创建并保存成功！");
        // The shop id filter keeps the lookup to this test's shop even if Store holds other shops'
        // cards with the same name.
        JsonObject card = Store.get().onceCards.first(c -> Store.str(c, "card_name").equals("洗澡")
                && Store.id(c, "shop_id") == Integer.parseInt(CustomApp.shopId));
        assertNotNull(card);

        // The second press opens an input dialog; its field is set directly and its entry button
        // pressed, and the third press saves under the new name.
        click(cards, R.id.ll_save);
        ((TextView) dialog().findViewById(R.id.ed_input_dialog)).setText("洗澡十次卡");
        assertTrue(dialog().findViewById(R.id.rl_entry_dialog).performClick());
        Host.idle();
        click(cards, R.id.ll_save);
        toast("次卡保存成功！");
        // Reads the card object fetched before the rename, so this passes only if the rename
        // updates that record in place.
        assertEquals("洗澡十次卡", Store.str(card, "card_name"));

        // Deleting a card that no member holds is confirmed in a dialog. The list then shows its
        // empty marker, and the card id no longer resolves in Store.
        click(cards, R.id.tv_createOnceCard_del);
        entry();
        toast("次卡已删除");
        assertEquals(View.VISIBLE, cards.findViewById(R.id.tv_creatOnceCard_noData).getVisibility());
        assertEquals(null, Store.get().onceCards.get(Store.id(card, "card_id")));
    }

    /**
     * Selling 10 uses for 400 with the shop's only card leaves the member with one card holding 10
     * uses, both on the screens and in memberOnceCards.
     */
    @Test
    public void sellAOnceCardAndSeeTheUsesLeft() {
        HomeActivity home = newShopHome("卖次卡宠物店");
        card("洗澡卡", product("洗澡", 50, true));
        int memberId = member("小红");
        RechargeOnceCardActivity sell = sell(details(home, "小红"), "10", "400");
        assertEquals("洗澡卡", text(root(sell), R.id.tv_rechargeOnceCard_type));
        click(sell, R.id.rl_rechargeOnceCard_charge);
        entry();
        toast("充值成功");
        VipDetailsActivity after = next(VipDetailsActivity.class);
        waitFor("one card", () -> "1 张".equals(text(root(after), R.id.tv_vipdetails_oncecard)));
        click(after, R.id.rl_vipdetails_oncecard);
        OnceCardActivity held = next(OnceCardActivity.class);
        waitFor("the card", () -> "1张".equals(text(root(held), R.id.tv_onceCard_number)));
        assertEquals("×10次", text(root(held), R.id.tv_onceCard_times));
        assertEquals("洗澡", text(root(held), R.id.tv_onceCard_smallName));
        JsonObject holding = Store.get().memberOnceCards.first(c -> Store.id(c, "member_id") == memberId);
        assertEquals(10, Store.num(holding, "balance"), 0);
    }

    /**
     * An order paid 120 earns 120 points, and exchanging 100 leaves 120 - 100 = 20. The record
     * lists -100 under the typed remark and +120 under the order's entry.
     */
    @Test
    public void exchangePointsForAGiftAndListThePointsRecord() {
        HomeActivity home = newShopHome("积分宠物店");
        int memberId = member("小刚");
        order(memberId, product("狗粮", 120, false), 120);
        VipDetailsActivity details = details(home, "小刚");
        // The points come from the order posted directly, so the test waits for the details screen
        // to load them before opening the points screen.
        waitFor("the points", () -> "120".equals(text(root(details), R.id.tv_vipdetails_integral)));
        click(details, R.id.rl_vipdetails_integral);
        MemberPointsActivity points = next(MemberPointsActivity.class);
        assertEquals("120", text(root(points), R.id.tv_memberPoints_integral));
        type(points, R.id.ed_memberPoints_integral, "100");
        type(points, R.id.ed_memberPoints_mark, "换牵引绳");
        click(points, R.id.rl_memberPoints_exchange);
        toast("兑换成功");
        assertEquals("20", text(root(points), R.id.tv_memberPoints_integral));
        assertEquals(20, Store.num(Store.get().members.get(memberId), "integral"), 0);

        click(points, R.id.tv_memberPoints_record);
        PointsRecordActivity record = next(PointsRecordActivity.class);
        waitFor("the record", () -> find(root(record), R.id.tv_pointRecord_type, "换牵引绳") != null);
        assertEquals("-100", text(row(find(root(record), R.id.tv_pointRecord_type, "换牵引绳")), R.id.tv_pointRecord_record));
        assertEquals("+120", text(row(find(root(record), R.id.tv_pointRecord_type, "消费获得积分")), R.id.tv_pointRecord_record));
    }

    /**
     * Two of the member's orders list at 30 and 80 and were paid 30 and 70, so the totals read 110
     * and 100. The third order belongs to another member and must not appear.
     */
    @Test
    public void theSpendingRecordListsTheMembersOrdersAndOpensOne() {
        HomeActivity home = newShopHome("消费宠物店");
        int memberId = member("小强");
        order(memberId, product("猫砂", 30, false), 30);
        order(memberId, product("美容", 80, true), 70);
        order(member("路人"), product("玩具", 10, false), 10);
        VipDetailsActivity details = details(home, "小强");
        click(details, R.id.rl_vipdetails_spending);
        SpendingRecordActivity spending = next(SpendingRecordActivity.class);
        waitFor("the orders", () -> find(root(spending), R.id.tv_itemqueryrecord_categoryname, "美容 ×1") != null
                && find(root(spending), R.id.tv_itemqueryrecord_categoryname, "猫砂 ×1") != null);
        assertEquals(null, find(root(spending), R.id.tv_itemqueryrecord_categoryname, "玩具 ×1"));
        assertEquals("110.0", text(root(spending), R.id.tv_spendingRecord_price));
        assertEquals("100.0", text(root(spending), R.id.tv_spendingRecord_actual));
        // Opening the "美容" order row leads to that order's screen, which names the member.
        tap(find(root(spending), R.id.tv_itemqueryrecord_categoryname, "美容 ×1"), R.id.ll_itemqueryrecord_item);
        MemberOrderActivity order = next(MemberOrderActivity.class);
        waitFor("the order", () -> find(root(order), R.id.tv_itemMemberOrder_name, "美容") != null);
        assertEquals("小强", text(root(order), R.id.tv_memberOrder_name));
    }

    // ---- the rules the jobs rest on ----

    @Test
    public void aBalanceRechargeNeedsAnAmountAWholeShareAndANumber() {
        // The recharge button follows the amount field: it is off when the field is empty and on
        // with any text. A share of 60 is refused at once with no dialog, while "." and "100.5"
        // reach the confirm dialog and are refused only after it is confirmed.
        HomeActivity home = newShopHome("充值规则店");
        member("小白");
        BalanceActivity balance = balance(details(home, "小白"));
        View recharge = balance.findViewById(R.id.rl_balance_recharge);
        openStaff(balance);
        pick("店长");
        assertFalse("no amount: the button stays off", recharge.isClickable());
        type(balance, R.id.ed_balance_money, "100");
        assertTrue(recharge.isClickable());
        // Clearing the amount turns the button off again, so clickability tracks the field's
        // current text rather than staying on.
        type(balance, R.id.ed_balance_money, "");
        assertFalse(recharge.isClickable());

        type(balance, R.id.ed_balance_money, "100");
        type(balance, R.id.et_performance, "60");
        // 60 is the only share with one clerk, so the sum is 60, below 100, and the refusal comes
        // before any confirm dialog opens.
        click(balance, R.id.rl_balance_recharge);
        toast("各销售人员提成总和应为100！！");
        type(balance, R.id.et_performance, "100");
        type(balance, R.id.ed_balance_money, ".");
        click(balance, R.id.rl_balance_recharge);
        entry();
        toast("请输入数字！");
        // After the "." refusal the button is off, so the next attempt starts by typing a new
        // amount, which turns it back on.
        assertFalse(recharge.isClickable());

        type(balance, R.id.ed_balance_money, "100.5");
        click(balance, R.id.rl_balance_recharge);
        entry();
        toast("请输入整数金额！");
        // An empty share is refused as not a whole number, without a confirm dialog.
        type(balance, R.id.et_performance, "");
        click(balance, R.id.rl_balance_recharge);
        toast("各销售人员提成应为整数！！");
    }

    /**
     * The "金卡" card costs 1000 and gives 150. A 999 recharge on screen stays below the price and
     * gets no bonus, while a 1000 recharge made directly does get it: 999 + 1000 + 150 = 2149.
     */
    @Test
    public void theCardsBonusComesOnlyFromItsPriceOn() {
        HomeActivity home = newShopHome("赠送规则店");
        json("/v2/Shop/batchSetMemberLevel", "[{\"shopId\":" + CustomApp.shopId + ",\"name\":\"金卡\",\"price\":1000,\"discount\":9,\"givePrice\":150}]");
        int memberId = member("小黑");
        // Puts the member on the level just created through the update endpoint, so the balance
        // screen opens already showing that card without a tap.
        json("/v2/Members/update", "{\"memberId\":" + memberId + ",\"levelId\":" + Store.get().levels.first(l -> Store.id(l, "shop_id")
                == Integer.parseInt(CustomApp.shopId)).get("level_id") + "}");
        BalanceActivity balance = balance(details(home, "小黑"));
        waitFor("the member's card", () -> "(金卡)".equals(text(root(balance), R.id.tv_balance_cardName)));
        type(balance, R.id.ed_balance_money, "999");
        openStaff(balance);
        pick("店长");
        click(balance, R.id.rl_balance_recharge);
        assertEquals("实际充值：999元", text(dialog(), R.id.tv_dialog_mid1));
        entry();
        toast("充值成功");
        JsonObject m = Store.get().members.get(memberId);
        assertEquals(999, Store.num(m, "balance"), 0);
        recharge(memberId, 0, 1000, 1000, 3);
        assertEquals(999 + 1000 + 150, Store.num(m, "balance"), 0);
    }

    /**
     * The shop from demoHome refuses a recharge with a toast before any confirm dialog.
     */
    @Test
    public void theDemoShopsOnlyShowTheirMoney() {
        HomeActivity home = demoHome();
        BalanceActivity balance = balance(details(home, "王芳"));
        type(balance, R.id.ed_balance_money, "100");
        openStaff(balance);
        pick("店长");
        click(balance, R.id.rl_balance_recharge);
        toast("该店铺仅供查看数据！！");
    }

    /**
     * A balance of 500 pays for a 300 card, leaving 500 - 300 = 200 and 5 uses. A second 300 card
     * exceeds the 200 left, so it is refused and neither the balance nor the uses change.
     */
    @Test
    public void aOnceCardPaidFromTheBalanceTakesTheMoneyAndTooLittleIsRefused() {
        HomeActivity home = newShopHome("余额买次卡店");
        card("美容卡", product("美容", 100, true));
        int memberId = member("小紫");
        recharge(memberId, 0, 500, 500, 3);
        RechargeOnceCardActivity sell = sell(details(home, "小紫"), "5", "300");
        // The balance icon switches the sale's payment to the member's balance.
        click(sell, R.id.iv_rechargeOnceCard_Balance);
        click(sell, R.id.rl_rechargeOnceCard_charge);
        entry();
        toast("充值成功");
        JsonObject m = Store.get().members.get(memberId);
        assertEquals(200, Store.num(m, "balance"), 0);
        JsonObject holding = Store.get().memberOnceCards.first(c -> Store.id(c, "member_id") == memberId);
        assertEquals(5, Store.num(holding, "balance"), 0);

        // The first sale returned to the details screen, which is reused to start the second sale.
        RechargeOnceCardActivity again = sell(next(VipDetailsActivity.class), "5", "300");
        click(again, R.id.iv_rechargeOnceCard_Balance);
        click(again, R.id.rl_rechargeOnceCard_charge);
        entry();
        toast("会员余额不足");
        assertEquals(200, Store.num(m, "balance"), 0);
        assertEquals(5, Store.num(holding, "balance"), 0);
    }

    /**
     * Two direct sales of the same card add 10 + 5 uses, and an order spending 2 uses takes them
     * away, so the one held card shows 10 + 5 - 2 = 13.
     */
    @Test
    public void theUsesLeftAddUpOverSalesAndGoDownWithUse() {
        HomeActivity home = newShopHome("次数规则店");
        int productId = product("洗澡", 50, true);
        int cardId = card("洗澡卡", productId);
        int memberId = member("小黄");
        recharge(memberId, cardId, 10, 400, 3);
        recharge(memberId, cardId, 5, 200, 3);
        // The order's cardNumber of 2 is what the expected 13 takes off; its price is 0.
        json("/v2/Order/build", "{\"shopId\":" + CustomApp.shopId + ",\"memberId\":" + memberId + ",\"payWay\":3,\"products\":[{\"productId\":"
                + productId + ",\"number\":2,\"price\":0,\"cardNumber\":2}]}");
        click(details(home, "小黄"), R.id.rl_vipdetails_oncecard);
        OnceCardActivity held = next(OnceCardActivity.class);
        waitFor("the card", () -> "1张".equals(text(root(held), R.id.tv_onceCard_number)));
        assertEquals("×13次", text(root(held), R.id.tv_onceCard_times));
    }

    /**
     * With only a non-service product, the product picker refuses with a toast. Later a card whose
     * 3 uses were sold to a member cannot be deleted, and both the screen and Store keep it.
     */
    @Test
    public void aCardInUseCannotBeDeletedAndACardNeedsAService() {
        HomeActivity home = newShopHome("次卡规则店");
        product("狗绳", 20, false);
        openTile(home, "设置");
        click(next(SetingActivity.class), R.id.rl_seting_setsecondcard);
        CreatOnceCardActivity cards = next(CreatOnceCardActivity.class);
        waitFor("no cards yet", () -> cards.findViewById(R.id.tv_creatOnceCard_noData).getVisibility() == View.VISIBLE);
        click(cards, R.id.tv_creatOnceCard_add);
        tap(find(root(cards), R.id.tv_createOnceCard_productName, "点击选择"), R.id.rl_createOnceCard_productName);
        toast("请先添加服务类商品");

        int cardId = card("洗澡卡", product("洗澡", 50, true));
        recharge(member("小绿"), cardId, 3, 120, 3);
        // The settings path is walked again so that the card list loads with the card created
        // directly.
        openTile(home, "设置");
        click(next(SetingActivity.class), R.id.rl_seting_setsecondcard);
        CreatOnceCardActivity held = next(CreatOnceCardActivity.class);
        waitFor("the card", () -> find(root(held), R.id.tv_createOnceCard_name, "洗澡卡") != null);
        click(held, R.id.tv_createOnceCard_del);
        entry();
        toast("此次卡还有会员在使用，不能删除");
        assertNotNull(find(root(held), R.id.tv_createOnceCard_name, "洗澡卡"));
        assertNotNull(Store.get().onceCards.get(cardId));
    }

    /**
     * An exchange with no amount is refused, and 60 points against the 50 held is refused, leaving
     * 50 both on screen and in Store.
     */
    @Test
    public void pointsCannotGoBelowZeroAndAnExchangeNeedsPoints() {
        HomeActivity home = newShopHome("积分规则店");
        int memberId = member("小蓝");
        order(memberId, product("猫粮", 50, false), 50);
        VipDetailsActivity details = details(home, "小蓝");
        waitFor("the points", () -> "50".equals(text(root(details), R.id.tv_vipdetails_integral)));
        click(details, R.id.rl_vipdetails_integral);
        MemberPointsActivity points = next(MemberPointsActivity.class);
        click(points, R.id.rl_memberPoints_exchange);
        toast("请输入兑换积分");
        type(points, R.id.ed_memberPoints_integral, "60");
        click(points, R.id.rl_memberPoints_exchange);
        toast("积分不足");
        assertEquals("50", text(root(points), R.id.tv_memberPoints_integral));
        assertEquals(50, Store.num(Store.get().members.get(memberId), "integral"), 0);
    }

    /**
     * A recharge of 80 made today is listed for last year through today and missing for last year
     * alone, and a start date after the end date is refused.
     */
    @Test
    public void aMembersRechargeRecordForAPeriodListsOnlyThatPeriod() {
        HomeActivity home = newShopHome("记录规则店");
        recharge(member("小橙"), 0, 80, 80, 1);
        click(balance(details(home, "小橙")), R.id.ll_balance_record);
        RechargeRecordActivity record = next(RechargeRecordActivity.class);
        waitFor("today's recharge", () -> find(root(record), R.id.tv_rechargeRecord_amount, "实收:¥80.0") != null);
        Calendar today = Calendar.getInstance();
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        // Passing today as the start and last year as the end gives the reversed range.
        period(record, today, lastYear);
        toast("开始时间不能大于结束时间");
        period(record, lastYear, lastYear);
        // The remind view is the empty-state marker: it shows when the period holds no recharge
        // and hides again once one is listed.
        waitFor("an empty period", () -> record.findViewById(R.id.rl_rechargerecord_remind).getVisibility() == View.VISIBLE);
        period(record, lastYear, today);
        waitFor("the period's recharge", () -> record.findViewById(R.id.rl_rechargerecord_remind).getVisibility() == View.GONE
                && find(root(record), R.id.tv_rechargeRecord_amount, "实收:¥80.0") != null);
        assertEquals("支付宝", text(root(record), R.id.tv_rechargeRecord_payWay));
    }

    // ---- helpers ----

    private static View root(Activity activity) {
        // The decor view is the window's top view, so searches from it reach every view the
        // activity shows.
        return activity.getWindow().getDecorView();
    }

    /** Member list (会员 tile) -> the member's details. */
    private static VipDetailsActivity details(HomeActivity home, String name) {
        // Each call opens the member list anew from the home tile, so one test can use it several
        // times with the same home.
        openTile(home, "会员");
        VipActivity vip = next(VipActivity.class);
        waitFor("member " + name, () -> find(root(vip), R.id.tv_itemVip_name, name) != null);
        tap(find(root(vip), R.id.tv_itemVip_name, name), R.id.rl_itemVip);
        return next(VipDetailsActivity.class);
    }

    /** Taps the view's enclosing view with this id (the view itself when it has it). */
    private static void tap(View view, int id) {
        // Climbs parents until one carries the id, so the passed view must sit under such a view.
        // This lets callers match on inner text while the click listener sits on an outer row
        // layout.
        while (view.getId() != id) {
            view = (View) view.getParent();
        }
        // performClick returns false when no click listener ran, so the assertion fails on a view
        // that does not react.
        assertTrue(view.performClick());
        Host.idle();
    }

    private static View dialog() {
        // The latest dialog is whichever was shown last, so callers must read it after the click
        // that opens theirs.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        return dialog.getWindow().getDecorView();
    }

    /** Confirms the app's RemindDialog. */
    private static void entry() {
        // rl_dialog_entry is looked up in the latest dialog only, so the dialog to confirm must be
        // the one shown last.
        View entry = dialog().findViewById(R.id.rl_dialog_entry);
        assertTrue(entry.performClick());
        Host.idle();
    }

    /** Opens the sales staff dialog once the screen holds the shop's staff. */
    private static void openStaff(Activity screen) {
        waitForStaff(screen);
        click(screen, R.id.ll_selectSaleMan);
    }

    /** Ticks the clerk in the sales staff dialog and confirms it. */
    private static void pick(String clerk) {
        View root = dialog();
        AdapterView<?> list = (AdapterView<?>) root.findViewById(R.id.lv_selectSaleMan);
        // The list fills asynchronously; until then getCount is 0 and the loop below would tick
        // nobody.
        waitFor("the staff", () -> list.getAdapter().getCount() > 0);
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are built from the adapter with no recycled view, so the match does not depend
            // on which rows the ListView has laid out; every row with that name gets an item click
            // at its position.
            View row = adapter.getView(i, null, (ViewGroup) list);
            if (clerk.equals(text(row, R.id.tv_dialogSaleMan_name))) {
                list.performItemClick(row, i, i);
            }
        }
        // The confirm click must reach a listener, and Host.idle follows so that later reads see
        // the ticked clerk.
        assertTrue(root.findViewById(R.id.tv_confirm).performClick());
        Host.idle();
    }

    private static BalanceActivity balance(VipDetailsActivity details) {
        click(details, R.id.rl_vipdetails_balance);
        return next(BalanceActivity.class);
    }

    /** Member details -> once cards -> sell one: the shop's first card, uses and money typed, the owner as staff. */
    private static RechargeOnceCardActivity sell(VipDetailsActivity details, String uses, String money) {
        // Goes from details to the held cards, then through the recharge footer to the sale
        // screen.
        click(details, R.id.rl_vipdetails_oncecard);
        OnceCardActivity onceCards = next(OnceCardActivity.class);
        click(onceCards, R.id.ll_footerOnceCard_recharge);
        RechargeOnceCardActivity sell = next(RechargeOnceCardActivity.class);
        // The card type picker can open before the shop's cards have loaded. wheel then closes it
        // and returns false, so each retry taps the type field again until index 0 can be picked.
        waitFor("the shop's cards", () -> {
            click(sell, R.id.tv_rechargeOnceCard_type);
            return wheel(0);
        });
        type(sell, R.id.ed_rechargeOnceCard_times, uses);
        type(sell, R.id.ed_rechargeOnceCard_money, money);
        openStaff(sell);
        pick("店长");
        return sell;
    }

    /** Picks a period in the record's range dialog. */
    private static void period(RechargeRecordActivity record, Calendar start, Calendar end) {
        // The range dialog holds two DatePickers, told apart by their content descriptions "start"
        // and "end".
        click(record, R.id.ll_rechargeRecord_time);
        View root = dialog();
        // A day that is the same object as start goes to the picker described "start", any other
        // to "end". found.get(0) takes the first match, so the label must exist in the dialog.
        for (Calendar day : new Calendar[]{start, end}) {
            ArrayList<View> found = new ArrayList<>();
            root.findViewsWithText(found, day == start ? "start" : "end", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            ((DatePicker) found.get(0)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        }
        // The dialog's confirm button is found by its text, because no id is used for it here.
        assertTrue(clickText(root, "确定"));
        Host.idle();
    }

    /** The row of a list (ListView, RecyclerView) that holds this view. */
    private static View row(View view) {
        // Stops at the view whose parent is an AdapterView or a RecyclerView, which is the row
        // itself.
        while (!(view.getParent() instanceof AdapterView) && !(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Taps the row with this text in the list of the latest dialog. */
    private static void choose(String text) {
        // Takes the first ListView under the latest dialog, so the list comes from that dialog and
        // not from the activity.
        ListView list = (ListView) find(dialog(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View item = list.getAdapter().getView(i, null, list);
            // Matches on each built row's category name view and clicks every row that carries the
            // text.
            if (find(item, R.id.tv_serviceProduct_categoryName, text) != null) {
                list.performItemClick(item, i, i);
            }
        }
        Host.idle();
    }

    /**
     * Picks the item at this index on the first wheel of the picker just shown and confirms it; false
     * (picker closed) while the picker has nothing to pick.
     */
    private static boolean wheel(int index) {
        View root = dialog();
        NumberPicker wheel = (NumberPicker) find(root, NumberPicker.class);
        // A disabled wheel means there is nothing to pick yet; the dialog is dismissed so that the
        // next attempt opens a new one.
        if (!wheel.isEnabled()) {
            ShadowDialog.getLatestDialog().dismiss();
            return false;
        }
        // setValue sets the wheel's value, so index 0 is the first item only when the wheel's
        // minimum value is 0.
        wheel.setValue(index);
        assertTrue(clickText(root, "确定"));
        Host.idle();
        return true;
    }

    /**
     * Searches depth-first and clicks the first TextView whose whole text equals text. It returns
     * true only when that click reached a listener, and otherwise keeps searching later siblings.
     */
    private static boolean clickText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root.performClick();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (clickText(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The first view under root of this type. */
    private static View find(View root, Class<?> type) {
        // Uses the base class's first with the class's isInstance test, so subclasses of the type
        // match too.
        return first(root, type::isInstance);
    }

    // ---- what the tests start from, written through the stand-in's own paths ----

    /** A new member of the current shop; its id. */
    private static int member(String name) {
        // The add endpoint's data is the new member id itself, read as an int; the phone comes
        // from newPhone.
        return json("/v2/Members/add", "{\"shopId\":" + CustomApp.shopId + ",\"name\":\"" + name + "\",\"phone\":\"" + newPhone() + "\"}")
                .getAsInt();
    }

    /** A product (a service when asked) of the current shop; its id. */
    private static int product(String name, int price, boolean service) {
        // Form bodies need URL encoding for the names, while the int prices need none. isServer is
        // 1 for a service, and the once card picker requires a service.
        JsonElement data = form("/v2/Product/add", "shopId=" + CustomApp.shopId + "&name=" + encode(name) + "&outPrice=" + price
                + "&inPrice=0&stocks=100&isServer=" + (service ? 1 : 0));
        // Here the response data is an array whose first object holds the product_id.
        return data.getAsJsonArray().get(0).getAsJsonObject().get("product_id").getAsInt();
    }

    /** A once card of the current shop for this product; its id. */
    private static int card(String name, int productId) {
        // Here the response data is the card id itself.
        return form("/v2/Shop/addOnceCards", "shopId=" + CustomApp.shopId + "&cardName=" + encode(name) + "&productId=" + productId).getAsInt();
    }

    /**
     * With cardId 0 the balance grows by amount, as the balance tests show; with a card id, number
     * uses are added to that card. marketing is empty, so no clerk is named.
     */
    private static void recharge(int memberId, int cardId, int number, int amount, int payWay) {
        json("/v2/Members/loaded", "{\"shopId\":" + CustomApp.shopId + ",\"memberId\":" + memberId + ",\"cardId\":" + cardId
                + ",\"number\":" + number + ",\"amount\":" + amount + ",\"payWay\":" + payWay + ",\"marketing\":[]}");
    }

    /** An order of one piece of the product, paid in cash. */
    private static void order(int memberId, int productId, int paid) {
        // number is always 1 here, so paid is the price of the single piece.
        json("/v2/Order/build", "{\"shopId\":" + CustomApp.shopId + ",\"memberId\":" + memberId + ",\"payWay\":3,\"products\":[{\"productId\":"
                + productId + ",\"number\":1,\"price\":" + paid + "}]}");
    }

    private static String encode(String text) {
        try {
            // UTF-8 support is required of every JVM, so the catch only wraps the checked
            // exception.
            return URLEncoder.encode(text, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    private static JsonElement json(String path, String body) {
        return post(path, "application/json", body);
    }

    private static JsonElement form(String path, String body) {
        return post(path, "application/x-www-form-urlencoded", body);
    }

    /** Posts to the stand-in as the signed-in user; the envelope's data. */
    private static JsonElement post(String path, String type, String body) {
        try {
            // Every seeding call goes to Store.get().baseUrl with the signed-in user's token in a
            // header, so the data belongs to the current shop and is made as that user.
            HttpURLConnection c = (HttpURLConnection) new URL(Store.get().baseUrl + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("token", CustomApp.token);
            c.setRequestProperty("Content-Type", type + "; charset=utf-8");
            // The body is written as UTF-8, matching the charset named in Content-Type.
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // The \A delimiter makes next() return the whole response. An error status makes
            // HttpURLConnection's getInputStream throw, which ends as an AssertionError.
            try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
                JsonObject envelope = new JsonParser().parse(s.useDelimiter("\\A").next()).getAsJsonObject();
                // Any code other than 0 fails the test with the whole envelope as the message, so
                // callers can use data without checking it.
                assertEquals(envelope.toString(), 0, envelope.get("code").getAsInt());
                return envelope.get("data");
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
