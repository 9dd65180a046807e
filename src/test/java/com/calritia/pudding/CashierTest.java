/*
 * Drives the cashier flow through the real screens against the test server and checks the results
 * both on screen and in the server's Store tables. Each test builds its shop with shopWithGoods,
 * which writes categories, products, clerks, members and past orders straight into the Store.
 * Checkouts go cart, then ConfirmOrderActivity, then CheckoutSuccessActivity, and tickets are read
 * back from a shadowed Bluetooth socket. Past orders are created through the same build endpoint
 * the checkout calls, so the sales query, refund and delete screens find them as if the app had
 * made them.
 */
package com.calritia.pudding;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.calritia.pudding.activity.AddProductsActivity;
import com.calritia.pudding.activity.BalanceActivity;
import com.calritia.pudding.activity.CashRegisterActivity;
import com.calritia.pudding.activity.CheckoutSuccessActivity;
import com.calritia.pudding.activity.ChoosVipActivity;
import com.calritia.pudding.activity.ConfirmOrderActivity;
import com.calritia.pudding.activity.CustomerThisMonthActivity;
import com.calritia.pudding.activity.HomeActivity;
import com.calritia.pudding.activity.MemberOrderActivity;
import com.calritia.pudding.activity.PrintTicketActivity;
import com.calritia.pudding.activity.QuerySalesActivity;
import com.calritia.pudding.activity.ScanRegisterActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import pudding.host.Host;
import pudding.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The cashier and the orders: cart, scan, checkout, ticket, sales query, refund and delete. */
public class CashierTest extends AppTest {

    /**
     * Dog food at 30 twice gives 60; salmon cat food at 45 gives 105. Raising the cat food's stock
     * from 1 to 5 lets a second one in (4 items, 150), two reductions return to 60, and the bath
     * at 60 gives 3 items and 120.
     */
    @Test
    public void productsGoToTheCartByCategoryAndBySearchAndTheTotalFollows() {
        CashRegisterActivity cash = cashier(shopWithGoods());
        View root = cash.getWindow().getDecorView();
        add(root, "鸡肉狗粮");
        add(root, "鸡肉狗粮");
        assertEquals("2", text(root, R.id.tv_cashRegister_n));
        assertEquals("60.0", text(root, R.id.tv_cashRegister_t));

        // A sub-category row; the cat food appears only once that category's products have loaded,
        // hence the wait.
        tapRow(root, R.id.tv_itemfragmentrecrvie_text, "猫粮");
        waitFor("the cat food", () -> find(root, R.id.tv_itemfragmentproduct_type, "三文鱼猫粮") != null);
        add(root, "三文鱼猫粮");
        assertEquals("105.0", text(root, R.id.tv_cashRegister_t));
        // its one in stock is in the cart: more asks for stock first
        add(root, "三文鱼猫粮");
        assertEquals("“三文鱼猫粮” 库存不足，请输入增加的库存", text(dialogView(), R.id.tv_title_dialog));
        ((TextView) dialogView().findViewById(R.id.ed_input_dialog)).setText("4");
        assertTrue(dialogView().findViewById(R.id.rl_entry_dialog).performClick());
        waitFor("the new stock", () -> Store.id(product("三文鱼猫粮"), "stocks") == 5);
        // Lets the stock update's reply land before the next tap, so the next add sees the new
        // stock.
        Host.settle();
        add(root, "三文鱼猫粮");
        assertEquals("4", text(root, R.id.tv_cashRegister_n));
        assertEquals("150.0", text(root, R.id.tv_cashRegister_t));
        reduce(root, "三文鱼猫粮");
        reduce(root, "三文鱼猫粮");
        assertEquals("2", text(root, R.id.tv_cashRegister_n));
        assertEquals("60.0", text(root, R.id.tv_cashRegister_t));

        // A top-level category row, held in a list with its own id, unlike the sub-category row
        // above.
        tapRow(root, R.id.tv_itemreceivecash_text, "洗护");
        waitFor("the bath", () -> find(root, R.id.tv_itemfragmentproduct_type, "小狗洗澡") != null);
        add(root, "小狗洗澡");
        assertEquals("3", text(root, R.id.tv_cashRegister_n));
        assertEquals("120.0", text(root, R.id.tv_cashRegister_t));

        type(cash, R.id.ed_cashRegister_search, "狗粮");
        waitFor("the search result", () -> find(root, R.id.tv_itemfragmentproduct_type, "鸡肉狗粮") != null);
        // The searched row shows the cart's count for that product, not a fresh zero.
        assertEquals("2", text(row(root, "鸡肉狗粮"), R.id.tv_itemfragmentproduct_number));

        // the scan screen takes the cart over with each line's number
        click(cash, R.id.ll_cashRegister_scan);
        ScanRegisterActivity scan = next(ScanRegisterActivity.class);
        assertEquals("3", text(scan.getWindow().getDecorView(), R.id.tv_scanRegister_n));
        assertEquals("120.0", text(scan.getWindow().getDecorView(), R.id.tv_scanRegister_t));
        click(scan, R.id.rl_scanRegister_addsmall);
        // The order page formats the same 120 total with two decimals.
        assertEquals("120.00", text(next(ConfirmOrderActivity.class).getWindow().getDecorView(), R.id.tv_comfirmorder_total));

        // back at the cashier the whole cart counts, though the search lists one of its products
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(cash);
        assertEquals("3", text(root, R.id.tv_cashRegister_n));
        assertEquals("120.0", text(root, R.id.tv_cashRegister_t));
    }

    /**
     * The first scan of a known code adds one cat food (1 item, 45). A repeated scan only shows a
     * toast. An unknown code offers to create the product with its code filled in, and that detour
     * leaves the cart unchanged.
     */
    @Test
    public void aScannedCodePutsItsProductInTheCartAndAnUnknownCodeOffersToAddIt() {
        CashRegisterActivity cash = cashier(shopWithGoods());
        click(cash, R.id.ll_cashRegister_scan);
        ScanRegisterActivity scan = next(ScanRegisterActivity.class);
        View root = scan.getWindow().getDecorView();
        scan.onScanQRCodeSuccess("6901234500028");
        waitFor("the cat food", () -> find(root, R.id.tv_itemfragmentproduct_type, "三文鱼猫粮") != null);
        assertEquals("1", text(root, R.id.tv_scanRegister_n));
        assertEquals("45.0", text(root, R.id.tv_scanRegister_t));
        scan.onScanQRCodeSuccess("6901234500028");
        toast("商品已经添加");
        assertEquals("1", text(root, R.id.tv_scanRegister_n));

        scan.onScanQRCodeSuccess("6909999999994");
        waitFor("the offer to add it", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("您所扫码的商品不存在，是否立即添加此商品？", text(dialogView(), R.id.tv_dialog_mid));
        assertTrue(dialogView().findViewById(R.id.rl_dialog_entry).performClick());
        AddProductsActivity addProduct = next(AddProductsActivity.class);
        assertEquals("6909999999994", text(addProduct.getWindow().getDecorView(), R.id.tv_addproducts_barCode));

        click(scan, R.id.rl_scanRegister_addsmall);
        ConfirmOrderActivity confirm = next(ConfirmOrderActivity.class);
        assertEquals("45.00", text(confirm.getWindow().getDecorView(), R.id.tv_comfirmorder_total));
    }

    /**
     * Cart: one dog food at 30 plus three baths at 60, 210 in all. With the member's discount of
     * 8, the dog food is 24; the once card covers two baths and the third is 48; 24 + 48 = 72. Her
     * balance goes 100 → 28, the card drops to 0 uses, and the dog food stock goes 10 → 9.
     */
    @Test
    public void aMemberPaysFromTheBalanceWithTheLevelDiscountAndTheOnceCardAndTwoSellersShare() throws IOException {
        HomeActivity home = shopWithGoods();
        int clerk = clerk("小美");
        JsonObject member = member("王小花", 100, 8, "小狗洗澡", 2);
        // her card gives no member price, so this one goes unused
        product("鸡肉狗粮").addProperty("plus_price", 15);
        // Paired before the cashier opens so the ticket page lists the printer later.
        pairPrinter();
        CashRegisterActivity cash = cashier(home);
        View root = cash.getWindow().getDecorView();
        add(root, "鸡肉狗粮");
        tapRow(root, R.id.tv_itemreceivecash_text, "洗护");
        waitFor("the bath", () -> find(root, R.id.tv_itemfragmentproduct_type, "小狗洗澡") != null);
        add(root, "小狗洗澡");
        add(root, "小狗洗澡");
        add(root, "小狗洗澡");
        click(cash, R.id.rl_cashRegister_addsmall);
        ConfirmOrderActivity confirm = next(ConfirmOrderActivity.class);
        View page = confirm.getWindow().getDecorView();
        assertEquals("210.00", text(page, R.id.tv_comfirmorder_total));
        chooseMember(confirm, "王小花");
        // goods at 8: 24; the card covers 2 of the 3 baths, the third at 8: 48
        waitFor("the once card", () -> text(page, R.id.tv_comfirmorder_total).equals("72.00"));
        assertEquals("余额：¥ 100", text(page, R.id.tv_confirmOrder_balance));
        sellers(confirm, "店长", "小美");
        click(confirm, R.id.tv_comfirmorder_submit);
        CheckoutSuccessActivity success = next(CheckoutSuccessActivity.class);
        assertEquals("¥72.00", text(success.getWindow().getDecorView(), R.id.tv_checkoutsuccsee_price));

        JsonObject order = lastOrder();
        assertEquals(210, Store.num(order, "price"), 0);
        assertEquals(72, Store.num(order, "actual_price"), 0);
        assertEquals(5, Store.id(order, "pay_way"));
        // The member's record is the object inserted earlier; these reads rely on the Store
        // updating that same object in place.
        assertEquals(28, Store.num(member, "balance"), 0);
        assertEquals(72, Store.num(member, "spending"), 0);
        assertEquals(0, Store.num(onceCard(member), "balance"), 0);
        assertEquals(9, Store.id(product("鸡肉狗粮"), "stocks"));
        // Both chosen sellers get a marketing row for this order, and the second one is the clerk
        // at 50 percent.
        List<JsonObject> shares = Store.get().marketing.where(m -> Store.id(m, "source_id") == Store.id(order, "order_id")
                && Store.str(m, "source").equals("order"));
        assertEquals(2, shares.size());
        assertEquals(clerk, Store.id(shares.get(1), "user_id"));
        assertEquals(50, Store.num(shares.get(1), "percentage"), 0);
        // the ticket tells how it was paid
        click(success, R.id.tv_checkoutsuccsee_print);
        String ticket = print(next(PrintTicketActivity.class));
        assertTrue(ticket, ticket.contains("实收：72.00元") && ticket.contains("支付方式：会员余额"));
    }

    /**
     * Walks the checks on submit in order: sellers missing, shares not adding up to 100 (30
     * alone), no customer type, then the member-balance button used before any customer type and
     * again with a walk-in. Last, a member whose balance of 10 is below the 24 due (30 × 0.8) is
     * sent to recharge, and no order is stored.
     */
    @Test
    public void checkoutWantsSellersWhoseSharesMakeAHundredAndACustomerAndSendsAShortBalanceToRecharge() {
        HomeActivity home = shopWithGoods();
        clerk("小美");
        member("李小白", 10, 8, null, 0);
        CashRegisterActivity cash = cashier(home);
        add(cash.getWindow().getDecorView(), "鸡肉狗粮");
        click(cash, R.id.rl_cashRegister_addsmall);
        ConfirmOrderActivity confirm = next(ConfirmOrderActivity.class);
        View page = confirm.getWindow().getDecorView();
        click(confirm, R.id.tv_comfirmorder_submit);
        toast("请选择销售人员！！");
        sellers(confirm, "店长", "小美");
        share(page, "小美", "30");
        click(confirm, R.id.tv_comfirmorder_submit);
        toast("各销售人员提成总和应为100！！");
        // The owner's 70 plus the clerk's 30 makes the 100 the page wants.
        share(page, "店长", "70");
        click(confirm, R.id.tv_comfirmorder_submit);
        toast("请选择客户类型！");
        click(confirm, R.id.iv_confirmOrder_vipBalance);
        toast("请选择会员类型！");
        click(confirm, R.id.ll_confirmOrder_sanKe);
        click(confirm, R.id.iv_confirmOrder_vipBalance);
        toast("非会员不能选择！");

        chooseMember(confirm, "李小白");
        waitFor("the member's price", () -> text(page, R.id.tv_comfirmorder_total).equals("24.00"));
        click(confirm, R.id.tv_comfirmorder_submit);
        waitFor("the short-balance offer", () -> dialogView().findViewById(R.id.tv_dialog_mid) != null);
        assertEquals("当前会员的余额为10,是否立即进行充值？", text(dialogView(), R.id.tv_dialog_mid));
        assertTrue(dialogView().findViewById(R.id.rl_dialog_entry).performClick());
        BalanceActivity recharge = next(BalanceActivity.class);
        assertEquals(Store.str(member("李小白"), "member_id"), recharge.getIntent().getStringExtra("member_id"));
        // The recharge offer leaves the order unbuilt, so the shop has no orders at all.
        assertTrue(Store.get().orders.where(o -> Store.id(o, "shop_id") == shopId()).isEmpty());
    }

    /**
     * Prints the new walk-in order's ticket (two dog foods, 60) from the success page, then an
     * earlier cat food order's ticket from its detail page in the sales query. The old ticket must
     * not carry the new order's lines.
     */
    @Test
    public void theTicketsOfTheNewOrderAndOfAnOldOneGoToThePairedPrinter() throws IOException {
        HomeActivity home = shopWithGoods();
        order(Store.now(), null, 3, "三文鱼猫粮", 1, 45);
        pairPrinter();
        CashRegisterActivity cash = cashier(home);
        add(cash.getWindow().getDecorView(), "鸡肉狗粮");
        add(cash.getWindow().getDecorView(), "鸡肉狗粮");
        click(cash, R.id.rl_cashRegister_addsmall);
        ConfirmOrderActivity confirm = next(ConfirmOrderActivity.class);
        click(confirm, R.id.ll_confirmOrder_sanKe);
        sellers(confirm, "店长");
        click(confirm, R.id.tv_comfirmorder_submit);
        CheckoutSuccessActivity success = next(CheckoutSuccessActivity.class);
        click(success, R.id.tv_checkoutsuccsee_print);
        String ticket = print(next(PrintTicketActivity.class));
        for (String line : new String[]{"布丁宠物店", "鸡肉狗粮", "x2", "应收：60.00元", "实收：60.00元", "支付方式：现金支付"}) {
            assertTrue(line + " in " + ticket, ticket.contains(line));
        }
        // After printing, the app returns to the cashier, which must be taken off the queue before
        // Home can come next.
        cash = next(CashRegisterActivity.class);

        click(cash, R.id.ll_cashRegister_back);
        openTile(next(HomeActivity.class), "查询销售");
        View sales = next(QuerySalesActivity.class).getWindow().getDecorView();
        waitFor("the old order", () -> find(sales, R.id.tv_itemqueryrecord_categoryname, "三文鱼猫粮 ×1") != null);
        tapRow(sales, R.id.tv_itemqueryrecord_categoryname, "三文鱼猫粮 ×1");
        MemberOrderActivity detail = next(MemberOrderActivity.class);
        waitFor("its lines", () -> find(detail.getWindow().getDecorView(), R.id.tv_itemMemberOrder_name, "三文鱼猫粮") != null);
        click(detail, R.id.tv_memberOrder_print);
        PrintTicketActivity print = next(PrintTicketActivity.class);
        ticket = print(print);
        // The old order's paid amount prints as 45, without the two decimals the new ticket shows.
        for (String line : new String[]{"布丁宠物店", "三文鱼猫粮", "x1", "实收：45元", "支付方式：现金支付"}) {
            assertTrue(line + " in " + ticket, ticket.contains(line));
        }
        // The ticket page closes itself once printing succeeds.
        assertTrue(!ticket.contains("鸡肉狗粮") && print.isFinishing());
    }

    /**
     * Sets up this month's member order (two dog foods, 48 paid from a balance of 100), a walk-in
     * cat food order, and a bath order dated the 15th of last month at noon. It refunds the
     * member's line, narrows the query to last month, and deletes the walk-in order from the
     * month's customer list.
     */
    @Test
    public void theMonthsSalesOpenAnOrderWhoseLineIsRefundedAndAnotherOrderIsDeleted() {
        HomeActivity home = shopWithGoods();
        JsonObject member = member("王小花", 100, 8, "小狗洗澡", 2);
        int memberOrder = order(Store.now(), member, 5, "鸡肉狗粮", 2, 48);
        int walkInOrder = order(Store.now(), null, 3, "三文鱼猫粮", 1, 45);
        // The first day of the current month minus one month is the first day of last month;
        // pickRange later spans it to that month's last day.
        LocalDate lastMonth = LocalDate.now().withDayOfMonth(1).minusMonths(1);
        order(lastMonth.plusDays(14).atTime(12, 0).atZone(ZoneId.systemDefault()).toEpochSecond(), null, 4, "小狗洗澡", 1, 60);
        openTile(home, "查询销售");
        QuerySalesActivity query = next(QuerySalesActivity.class);
        View sales = query.getWindow().getDecorView();
        waitFor("this month's totals", () -> text(sales, R.id.tv_querysales_vip).equals("105.0"));
        assertEquals("93.0", text(sales, R.id.tv_querysales_sankenum));
        waitFor("the lines", () -> find(sales, R.id.tv_itemqueryrecord_categoryname, "三文鱼猫粮 ×1") != null);
        tapRow(sales, R.id.tv_itemqueryrecord_categoryname, "鸡肉狗粮 ×2");
        View detail = next(MemberOrderActivity.class).getWindow().getDecorView();
        // 100 minus the 48 the member order took from the balance.
        waitFor("the balance", () -> text(detail, R.id.tv_memberOrder_balance).equals("余额：¥ 52.0"));
        assertEquals("王小花", text(detail, R.id.tv_memberOrder_name));
        View line = row(detail, R.id.tv_itemMemberOrder_name, "鸡肉狗粮");
        assertTrue(line.findViewById(R.id.tv_delete_memberOrder).performClick());
        Host.idle();
        // The refund dialog offers the line's full price.
        assertEquals("48", text(dialogView(), R.id.ed_input_dialog));
        assertTrue(dialogView().findViewById(R.id.rl_entry_dialog).performClick());
        waitFor("the refund mark", () -> line.findViewById(R.id.tv_memberOrder_refund).getVisibility() == View.VISIBLE);
        // The refund puts both dog foods back, 8 → 10, and the 48 back on the balance.
        assertEquals(48, Store.num(Store.get().orders.get(memberOrder), "refund_price"), 0);
        assertEquals(10, Store.id(product("鸡肉狗粮"), "stocks"));
        assertEquals(100, Store.num(member, "balance"), 0);

        click(query, R.id.ll_querySales_time);
        pickRange(query, lastMonth, lastMonth.withDayOfMonth(lastMonth.lengthOfMonth()));
        waitFor("last month's totals", () -> text(sales, R.id.tv_querysales_vip).equals("60.0"));
        waitFor("last month's line", () -> find(sales, R.id.tv_itemqueryrecord_categoryname, "小狗洗澡 ×1") != null);
        assertEquals(null, find(sales, R.id.tv_itemqueryrecord_categoryname, "鸡肉狗粮 ×2"));

        click(home, R.id.ll_home_CustomerThisMonth);
        View month = next(CustomerThisMonthActivity.class).getWindow().getDecorView();
        waitFor("the walk-in order", () -> find(month, R.id.tv_itemorder_ordername, "三文鱼猫粮") != null);
        assertTrue(row(month, R.id.tv_itemorder_ordername, "三文鱼猫粮").findViewById(R.id.tv_delete_order).performClick());
        Host.idle();
        assertTrue(dialogView().findViewById(R.id.rl_dialog_entry).performClick());
        toast("删除成功！");
        assertEquals(null, Store.get().orders.get(walkInOrder));
        // Deleting the order restores the cat food it took, 0 → 1.
        assertEquals(1, Store.id(product("三文鱼猫粮"), "stocks"));
        assertEquals(null, find(month, R.id.tv_itemorder_ordername, "三文鱼猫粮"));
    }

    @Test
    public void goodsAddedAfterHomeLoadedNoneShowAtTheCashier() {
        CustomApp.categoryMsgList = null; // as in a fresh process
        HomeActivity home = newShopHome("布丁宠物店");
        // Waits until Home has loaded the new shop's category list, still empty, before the goods
        // are written.
        waitFor("home's empty categories", () -> CustomApp.categoryMsgList != null);
        // made elsewhere (the shop's other phone)
        goods();
        cashier(home);
    }

    // ---- the shop and its goods ----

    private static int shopId() {
        // shopId is held as a string by the app, set once the owner's shop exists; every Store row
        // below is keyed by it.
        return Integer.parseInt(CustomApp.shopId);
    }

    /**
     * A new owner's shop holding 食品 (狗粮: 鸡肉狗粮 30 ×10, 猫粮: 三文鱼猫粮 45 ×1) and 洗护 (the
     * service 小狗洗澡 60); the app is started again so Home loads the categories.
     */
    private static HomeActivity shopWithGoods() {
        newShopHome("布丁宠物店");
        goods();
        // Launching again makes Home fetch the categories written just now; the first Home loaded
        // them before they existed.
        Host.launch();
        HomeActivity home = next(HomeActivity.class);
        // Two means the top-level 食品 and 洗护; the 狗粮 and 猫粮 sub-categories sit under 食品 through
        // their pid.
        waitFor("the categories", () -> CustomApp.categoryMsgList != null && CustomApp.categoryMsgList.size() == 2);
        return home;
    }

    private static void goods() {
        JsonObject food = category(0, "食品");
        product(category(Store.id(food, "category_id"), "狗粮"), "鸡肉狗粮", 30, 10, 0, "6901234500011");
        product(category(Store.id(food, "category_id"), "猫粮"), "三文鱼猫粮", 45, 1, 0, "6901234500028");
        // A pid of 0 makes a top-level category. The service has no stock and no bar code.
        product(category(0, "洗护"), "小狗洗澡", 60, 0, 1, "");
    }

    private static JsonObject category(int pid, String name) {
        JsonObject c = new JsonObject();
        c.addProperty("shop_id", shopId());
        c.addProperty("pid", pid);
        c.addProperty("name", name);
        c.addProperty("sort", 0);
        return Store.get().categories.insert(c);
    }

    private static JsonObject product(JsonObject category, String name, double price, int stocks, int isServer, String barCode) {
        JsonObject p = new JsonObject();
        p.addProperty("shop_id", shopId());
        p.addProperty("category_id", Store.id(category, "category_id"));
        p.addProperty("name", name);
        // The cost is half the sale price for each product written here.
        p.addProperty("in_price", price / 2);
        p.addProperty("out_price", price);
        p.addProperty("plus_price", 0);
        p.addProperty("stocks", stocks);
        p.addProperty("is_server", isServer);
        p.addProperty("commissions", 0);
        p.addProperty("sort", 0);
        for (String key : new String[]{"supplier", "specifications", "mark"}) {
            p.addProperty(key, "");
        }
        p.addProperty("bar_code", barCode);
        p.add("images", new JsonArray());
        p.addProperty("created", Store.now());
        return Store.get().products.insert(p);
    }

    /** A clerk of the shop (user and link), by name; returns the user id. */
    private static int clerk(String name) {
        JsonObject user = new JsonObject();
        user.addProperty("phone", newPhone());
        user.addProperty("truename", name);
        user.addProperty("sex", "2");
        user.addProperty("created", Store.now());
        user.addProperty("default_shop_id", shopId());
        Store.get().users.insert(user);
        JsonObject link = new JsonObject();
        link.addProperty("shop_id", shopId());
        link.addProperty("user_id", Store.id(user, "user_id"));
        link.addProperty("type", "2");
        link.addProperty("powers", "5");
        link.addProperty("created", Store.now());
        Store.get().shopUsers.insert(link);
        return Store.id(user, "user_id");
    }

    /**
     * A member with this balance, a level with this discount (goods and services) and, when a
     * service is named, a once card of it with these uses.
     */
    private static JsonObject member(String name, int balance, double discount, String service, int uses) {
        JsonObject level = new JsonObject();
        level.addProperty("shop_id", shopId());
        level.addProperty("name", "金卡");
        level.addProperty("price", 1000);
        level.addProperty("discount", discount);
        level.addProperty("discount_for_service", discount);
        level.addProperty("give_price", 0);
        level.addProperty("enable_plus", "0");
        Store.get().levels.insert(level);
        JsonObject m = new JsonObject();
        m.addProperty("shop_id", shopId());
        for (String key : new String[]{"career", "addr", "skin", "like", "mark", "health"}) {
            m.addProperty(key, "");
        }
        m.addProperty("name", name);
        m.addProperty("phone", newPhone());
        m.addProperty("sex", "2");
        m.addProperty("birthday", 0);
        m.addProperty("balance", balance);
        m.addProperty("spending", 0);
        m.addProperty("integral", 0);
        m.addProperty("level_id", Store.id(level, "level_id"));
        m.addProperty("is_del", 0);
        m.addProperty("created", Store.now());
        m.addProperty("updated", Store.now());
        m.addProperty("last_consumption", 0);
        Store.get().members.insert(m);
        if (service == null) {
            return m;
        }
        JsonObject card = new JsonObject();
        card.addProperty("shop_id", shopId());
        card.addProperty("card_name", "洗澡次卡");
        // The card is tied to the service by its product id, so only that product's lines can use
        // it up.
        card.addProperty("product_id", Store.id(product(service), "product_id"));
        Store.get().onceCards.insert(card);
        JsonObject held = new JsonObject();
        held.addProperty("member_id", Store.id(m, "member_id"));
        held.addProperty("card_id", Store.id(card, "card_id"));
        held.addProperty("balance", uses);
        Store.get().memberOnceCards.insert(held);
        return m;
    }

    private static JsonObject member(String name) {
        return Store.get().members.first(m -> Store.id(m, "shop_id") == shopId() && Store.str(m, "name").equals(name));
    }

    private static JsonObject onceCard(JsonObject member) {
        return Store.get().memberOnceCards.first(c -> Store.id(c, "member_id") == Store.id(member, "member_id"));
    }

    private static JsonObject product(String name) {
        return Store.get().products.first(p -> Store.id(p, "shop_id") == shopId() && Store.str(p, "name").equals(name));
    }

    private static JsonObject lastOrder() {
        List<JsonObject> orders = Store.get().orders.where(o -> Store.id(o, "shop_id") == shopId());
        // Relies on the Store listing rows in insertion order, so the last one is the newest.
        return orders.get(orders.size() - 1);
    }

    /**
     * An order of one line made at this time (seconds), built by the stand-in's /v2/Order/build as
     * the checkout sends it (the owner sells 100 %); a null member is a walk-in. Returns its id.
     */
    private static int order(long time, JsonObject member, int payWay, String name, int number, double price) {
        JsonObject body = new JsonObject();
        body.addProperty("shopId", CustomApp.shopId);
        if (member != null) {
            body.addProperty("memberId", Store.str(member, "member_id"));
        }
        // The order is made as the logged-in owner, whose user id also gets the single 100 percent
        // share below.
        body.addProperty("optUserId", CustomApp.userId);
        body.addProperty("payWay", String.valueOf(payWay));
        body.addProperty("orderTime", String.valueOf(time));
        body.addProperty("mark", "");
        JsonObject line = new JsonObject();
        line.addProperty("productId", Store.str(product(name), "product_id"));
        line.addProperty("number", String.valueOf(number));
        line.addProperty("price", String.valueOf(price));
        JsonArray lines = new JsonArray();
        lines.add(line);
        body.add("products", lines);
        JsonObject share = new JsonObject();
        share.addProperty("memberId", Integer.parseInt(CustomApp.userId));
        share.addProperty("percentage", 100);
        JsonArray shares = new JsonArray();
        shares.add(share);
        body.add("marketing", shares);
        try {
            HttpURLConnection http = (HttpURLConnection) new URL(Store.get().baseUrl + "/v2/Order/build").openConnection();
            http.setRequestMethod("POST");
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "application/json");
            // The session token the app got at sign-in authorises the call.
            http.setRequestProperty("token", CustomApp.token);
            http.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
            String answer = new String(readAll(http.getInputStream()), StandardCharsets.UTF_8);
            JsonObject envelope = new JsonParser().parse(answer).getAsJsonObject();
            // A code other than 0 fails the test and shows the server's whole answer.
            assertEquals(answer, 0, envelope.get("code").getAsInt());
            // The envelope's data carries the new order's id, which the tests use to find it in
            // Store.orders.
            return envelope.get("data").getAsInt();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Stops at the stream's end, where read returns -1.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    // ---- the printer ----

    private static final String PRINTER = "00:11:22:33:44:55";

    /** Bluetooth on, with one paired printer, and the app allowed to connect to it. */
    private static void pairPrinter() {
        // Without this grant the app cannot list or connect to bonded devices on newer platform
        // levels.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Shadows.shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance(PRINTER);
        Shadows.shadowOf(printer).setName("小票打印机");
        // The bonded set holds only this printer, which is why the ticket page has exactly one
        // device to choose.
        Shadows.shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singletonList(printer)));
    }

    /**
     * Prints on the ticket page (its one paired printer is chosen) and returns what the printer
     * received: a ticket fits the connection's 1024-byte buffer, so it is read once printed. Each
     * print opens a new connection, as the printer takes one per ticket.
     */
    private static String print(PrintTicketActivity page) throws IOException {
        View root = page.getWindow().getDecorView();
        waitFor("the printer", () -> find(root, R.id.tv_itemMatchDevice_name, "小票打印机") != null);
        // Cleared so the socket created next is the one whose output the app's print writes into.
        ShadowBluetoothDevice.reset();
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(PRINTER)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        InputStream sink = Shadows.shadowOf(socket).getOutputStreamSink();
        ShadowToast.reset();
        click(page, R.id.tv_printTicket_print);
        toast("打印成功");
        // available() is read only after the success toast, when the whole ticket has been written
        // to the sink.
        byte[] ticket = new byte[sink.available()];
        assertEquals(ticket.length, sink.read(ticket));
        // The ticket bytes are decoded as GBK so the Chinese lines asserted by the tests match.
        return new String(ticket, "GBK");
    }

    // ---- screens ----

    /** Home's 收银 tile, then the cashier with the first category's products listed. */
    private static CashRegisterActivity cashier(HomeActivity home) {
        // The wait below means the first category's first sub-category, dog food, has been listed.
        openTile(home, "收银");
        CashRegisterActivity cash = next(CashRegisterActivity.class);
        View root = cash.getWindow().getDecorView();
        waitFor("the dog food", () -> find(root, R.id.tv_itemfragmentproduct_type, "鸡肉狗粮") != null);
        return cash;
    }

    /** Ticks these staff in the sellers dialog (once the staff list is in) and confirms. */
    private static void sellers(ConfirmOrderActivity confirm, String... names) {
        waitForStaff(confirm);
        // a finger taps the rows: lists in touch mode draw no keyboard selection on their first row
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        click(confirm, R.id.ll_selectSaleMan);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = (ListView) dialog.findViewById(R.id.lv_selectSaleMan);
        for (String name : names) {
            View row = find(list, R.id.tv_dialogSaleMan_name, name);
            assertNotNull("no seller " + name, row);
            // Climbs to the list's direct child, because performItemClick needs the row view
            // itself and its index among the children.
            while (row.getParent() != list) {
                row = (View) row.getParent();
            }
            // The child index stands in for both position and id; this matches the adapter only
            // while the list is scrolled to its top.
            list.performItemClick(row, list.indexOfChild(row), list.indexOfChild(row));
        }
        assertTrue(dialog.findViewById(R.id.tv_confirm).performClick());
        Host.idle();
    }

    /** Types a seller's share on the order page. */
    private static void share(View page, String seller, String percent) {
        ((TextView) row(page, R.id.tv_name, seller).findViewById(R.id.et_performance)).setText(percent);
    }

    /** Sets the start and end pickers of the range dialog and confirms. */
    private static void pickRange(Activity activity, LocalDate start, LocalDate end) {
        // The range picker is a DialogFragment found by its tag, and its two DatePickers are told
        // apart by the content descriptions start and end.
        View picker = ((DialogFragment) activity.getFragmentManager().findFragmentByTag("Datepickerdialog")).getView();
        for (Object[] date : new Object[][]{{"start", start}, {"end", end}}) {
            ArrayList<View> found = new ArrayList<>();
            picker.findViewsWithText(found, (String) date[0], View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            LocalDate day = (LocalDate) date[1];
            ((DatePicker) found.get(0)).updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        }
        View ok = find(picker, View.NO_ID, "确定");
        assertTrue(ok.performClick());
        Host.idle();
    }

    /** The member picker of the order page: taps the member and hands the answer back. */
    private static void chooseMember(ConfirmOrderActivity confirm, String name) {
        click(confirm, R.id.ll_confirmOrder_vip);
        ChoosVipActivity chooser = next(ChoosVipActivity.class);
        View root = chooser.getWindow().getDecorView();
        waitFor("the member " + name, () -> find(root, R.id.tv_itemVip_name, name) != null);
        tapRow(root, R.id.tv_itemVip_name, name);
        // The chooser only finishes with a result, so the result is handed back by hand for the
        // order page to apply the member.
        answer(confirm, chooser);
    }

    /** The content of the dialog on top. */
    private static View dialogView() {
        // Reads the dialog most recently shown, whether or not an earlier one is still open.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    // ---- list rows ----

    /** The cashier's list row that shows this product name. */
    private static View row(View root, String name) {
        return row(root, R.id.tv_itemfragmentproduct_type, name);
    }

    /** The list row holding the text with this id. */
    private static View row(View root, int id, String text) {
        View view = find(root, id, text);
        assertNotNull("no row " + text, view);
        // Stops at the view whose parent is the list, so findViewById on the returned row reaches
        // that row's buttons.
        while (!(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static void add(View root, String name) {
        assertTrue(row(root, name).findViewById(R.id.iv_itemfragmentproduct_add).performClick());
        // Lets the cart update run before the caller reads the totals.
        Host.idle();
    }

    private static void reduce(View root, String name) {
        assertTrue(row(root, name).findViewById(R.id.iv_itemfragmentproduct_reduce).performClick());
        Host.idle();
    }
}

