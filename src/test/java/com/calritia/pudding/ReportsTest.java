/*
 * Builds a shop with known sales by calling the app's own http classes, then walks the real
 * report, ranking, home and commission screens and checks the figures they display.
 * `shopWithSales` must run before any report is opened, because it stores the ids that the refund
 * test reads back from the fields. Requests go through `call`, which blocks until the server
 * answers. Screen text is read by the helpers at the bottom. `rows` reads through list adapters,
 * so rows that are off-screen are still counted. Each test waits for asynchronous answers with
 * `waitFor` before asserting on the final values.
 */
package com.calritia.pudding;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;

import com.calritia.pudding.activity.ConsumptionRankingActivity;
import com.calritia.pudding.activity.CustomerThisMonthActivity;
import com.calritia.pudding.activity.HomeActivity;
import com.calritia.pudding.activity.RechargeThisMonthActivity;
import com.calritia.pudding.activity.ReportFormActivity;
import com.calritia.pudding.activity.ReportFromProductActivity;
import com.calritia.pudding.activity.ReportFromProductNewActivity;
import com.calritia.pudding.fargment.CommissionFragment;
import com.calritia.pudding.fargment.ConsumptionRankingFragment;
import com.calritia.pudding.fargment.MemberMonthFragment;
import com.calritia.pudding.fargment.MemberTotalFragment;
import com.calritia.pudding.fargment.ProductMonthFragment;
import com.calritia.pudding.fargment.ProductRankingDetailFragment;
import com.calritia.pudding.fargment.ProductTotalFragment;
import com.calritia.pudding.fargment.ReportFormProductRankingFragment;
import com.calritia.pudding.fargment.SaleCustomFragment;
import com.calritia.pudding.fargment.SaleMonthFragment;
import com.calritia.pudding.fargment.SaleTotalFragment;
import com.calritia.pudding.fargment.TheCustomFragment;
import com.calritia.pudding.fargment.TheTotalFragment;
import com.calritia.pudding.fargment.ThisMonthFragment;
import com.calritia.pudding.http.CategoryHttp;
import com.calritia.pudding.http.GoodsHttp;
import com.calritia.pudding.http.MemberHttp;
import com.calritia.pudding.http.OrderHttp;
import com.calritia.pudding.http.ReListener;
import com.calritia.pudding.http.ShopHttp;
import com.calritia.pudding.http.VipHttp;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieDataSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;
import pudding.host.Host;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import pudding.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The reports (报表), the rankings, customers and recharges this month and the staff
 * commissions, on a new shop whose sales the test makes first through the app's own http classes:
 * <ul>
 * <li>this month: 张三 (member) buys 2 狗粮 for 200 from his balance, the owner takes a 5 % share;
 * a walk-in buys 猫砂 (40) and the service 洗澡 (80) in cash, the clerk 小王 takes a 10 % share;
 * 张三 recharges 500 in cash;</li>
 * <li>last month (its first day): 李四 (member) buys 1 狗粮 for 100.</li>
 * </ul>
 * Costs: 狗粮 60, 猫砂 20, 洗澡 0; 洗澡's commission is 10 a service.
 */
public class ReportsTest extends AppTest {

    /**
     * Set by shopWithSales once the staff member exists, so the walk-in order can name the clerk
     * as the sharer of its commission.
     */
    private String clerkId;
    /**
     * Id of the walk-in cash order, kept so a test can refund one of its lines after the shop is
     * built.
     */
    private String walkInOrderId;
    /**
     * Product id of the litter, needed next to walkInOrderId to refund exactly that line.
     */
    private String litter;

    // ---- one test a job ----

    @Test
    public void salesReportShowsThisMonthAndAllTimeWithTheirTrends() {
        // Each test builds its own shop, so the figures below depend only on the sales made in
        // shopWithSales.
        ReportFormActivity report = openReports(shopWithSales());
        click(report, R.id.tv_reportForm_sale);
        View month = fragment(report, SaleMonthFragment.class, null);
        // Two orders fall in this month, 张三's and the walk-in's; last month's single order is
        // excluded.
        waitFor("this month's sales", () -> text(month, R.id.tv_formSale_volume).equals("2笔"));
        // Worked: list price 200+40+80 = 320, all of it taken; cost 2×60 + 20 + 0 = 140; profit
        // 320−140 = 180; recharged 500.
        assertEquals(Arrays.asList("¥320.0", "¥320.0", "¥140.0", "¥180.0", "¥500.0"), header(month));
        // Both of this month's orders fall on today, so the list has one day row.
        assertEquals(Arrays.asList(Store.day(Store.now())), rows(month, R.id.lv_reportForm_sale, R.id.tv_itemFragmentSale_time));
        // one point a day in K, then the chart's closing zero
        assertEquals(Arrays.asList(0.32f, 0f), points(month));

        click(report, R.id.tv_reportForm_total);
        View total = fragment(report, SaleTotalFragment.class, null);
        // All time adds 李四's order from last month, giving three orders across two days.
        waitFor("all sales", () -> text(total, R.id.tv_formSale_volume).equals("3笔"));
        assertEquals(2, rows(total, R.id.lv_reportForm_sale, R.id.tv_itemFragmentSale_time).size());
        // Adding last month's 100 gives 420; its cost of 60 raises cost to 200 and profit to 220.
        assertEquals(Arrays.asList("¥420.0", "¥420.0", "¥200.0", "¥220.0", "¥500.0"), header(total));
        // the last six months, oldest first
        waitFor("the monthly trend", () -> points(total).size() == 7);
        // Values are in thousands: last month's 100 becomes 0.1 and this month's 320 becomes 0.32,
        // with four empty months before them.
        assertEquals(Arrays.asList(0f, 0f, 0f, 0f, 0.1f, 0.32f, 0f), points(total));
    }

    @Test
    public void productAndMemberReportsSplitSalesByCategoryAndByMember() {
        ReportFormActivity report = openReports(shopWithSales());
        View products = fragment(report, ThisMonthFragment.class, null);
        // Worked: (320 − 100) / 100 = 2.2, shown as +220.0 %.
        waitFor("last month's comparison", () -> text(products, R.id.tv_contrastLastMonth).equals("+220.0%"));
        assertEquals("320.0", text(products, R.id.tv_earnThisMonth));
        assertEquals(Arrays.asList("食品", "服务"), rows(products, R.id.lv_fragment_thisMonth, R.id.tv_itemConfirmOrderOnceCard_name));
        // Food counts 2 dog food plus 1 litter = 3 and makes 240 of 320 = 75 %; the one bath makes
        // 80 = 25 %.
        assertEquals(Arrays.asList("3单    占比 75.0%", "1单    占比 25.0%"), rows(products, R.id.lv_fragment_thisMonth, R.id.tv_itemReportForm_content));
        assertEquals(Arrays.asList("¥ 240.0", "¥ 80.0"), rows(products, R.id.lv_fragment_thisMonth, R.id.tv_itemReportForm_price));
        // The pie slices carry the same percentages as the list rows.
        assertEquals(Arrays.asList(75f, 25f), pie(products, R.id.chart_thisMonth));

        click(report, R.id.tv_reportForm_member);
        View members = fragment(report, MemberMonthFragment.class, null);
        // Waiting on the new-members text means the member answer has arrived before the three
        // figures are read together.
        waitFor("this month's members", () -> !text(members, R.id.tv_memberMonth_new).isEmpty());
        // members who bought, members who joined, what a buying member spent
        assertEquals(Arrays.asList("1", "2", "200.0"), Arrays.asList(text(members, R.id.tv_memberMonth_totalNumber),
                text(members, R.id.tv_memberMonth_new), text(members, R.id.tv_memberMonth_price)));
        assertEquals(Arrays.asList(1f, 1f), pie(members, R.id.chart_memberMonth));

        click(report, R.id.tv_reportForm_total);
        View allMembers = fragment(report, MemberTotalFragment.class, null);
        // Both members have bought at some time, so all time counts 2.
        waitFor("all members", () -> text(allMembers, R.id.tv_memberMonth_totalNumber).equals("2"));
        // Worked: (200 + 100) / 2 members = 150 spent per buying member.
        assertEquals("150.0", text(allMembers, R.id.tv_memberMonth_price));
        assertEquals(Arrays.asList(2f, 1f), pie(allMembers, R.id.chart_memberMonth));
    }

    @Test
    public void productReportForAChosenPeriodOpensTheCategorysSales() {
        ReportFormActivity report = openReports(shopWithSales());
        // The custom tab has no period until a day is picked, so the date picker opens before any
        // rows can appear.
        click(report, R.id.tv_reportForm_custom);
        View custom = fragment(report, TheCustomFragment.class, null);
        click(report, R.id.tv_fragmentTheCustom_chooseData);
        // A period starting on the first of last month takes in all three orders.
        pickDay(firstOfLastMonth());
        waitFor("the period's categories", () -> rows(custom, R.id.lv_fragment_theCustom, R.id.tv_itemReportForm_price)
                .equals(Arrays.asList("¥ 340.0", "¥ 80.0")));
        // Worked: food 240 + 100 = 340 of 420 ≈ 80.95 %, shown as 81; the bath's 80 ≈ 19 %.
        assertEquals(Arrays.asList(81f, 19f), pie(custom, R.id.chart_theCustom));
        ((View) find(custom, R.id.tv_itemConfirmOrderOnceCard_name, "食品").getParent().getParent()).performClick();

        // Clicking the category row's outer layout opens the per-category screen for 食品.
        ReportFromProductActivity food = next(ReportFromProductActivity.class);
        assertEquals("食品", text(food.getWindow().getDecorView(), R.id.tv_reportFormProduct_title));
        View month = fragment(food, ProductMonthFragment.class, null);
        // This month holds two food lines, the walk-in's litter and 张三's dog food.
        waitFor("this month's food sales", () -> rows(month, R.id.lv_reportFormProduct, R.id.tv_itemReportFormProduct_name).size() == 2);
        // newest first; a walk-in has no name
        assertEquals(Arrays.asList("- -", "张三"), rows(month, R.id.lv_reportFormProduct, R.id.tv_itemReportFormProduct_name));
        assertEquals(Arrays.asList("¥40.0", "¥200.0"), rows(month, R.id.lv_reportFormProduct, R.id.tv_itemReportFormProduct_price));
        click(food, R.id.tv_reportFormProduct_total);
        View total = fragment(food, ProductTotalFragment.class, null);
        // All time adds 李四's order from last month as the oldest row.
        waitFor("all food sales", () -> rows(total, R.id.lv_reportFormProduct, R.id.tv_itemReportFormProduct_name)
                .equals(Arrays.asList("- -", "张三", "李四")));
    }

    @Test
    public void rankingsOrderProductsAndMembersByWhatTheyTook() {
        ReportFormActivity report = openReports(shopWithSales());
        View products = fragment(report, ThisMonthFragment.class, null);
        // The click below needs the category row to exist, so this waits for the list first.
        waitFor("the categories", () -> find(products, R.id.tv_itemConfirmOrderOnceCard_name, "食品") != null);
        ((View) find(products, R.id.tv_itemConfirmOrderOnceCard_name, "食品").getParent().getParent()).performClick();
        ReportFromProductNewActivity food = next(ReportFromProductNewActivity.class);
        assertEquals("食品", text(food.getWindow().getDecorView(), R.id.tv_productName));
        // The detail fragments are told apart by their "type" argument; this one covers this
        // month.
        View thisMonth = fragment(food, ProductRankingDetailFragment.class, "ThisMonth");
        waitFor("this month's products", () -> texts(thisMonth, R.id.tv_totalMoney).size() == 2);
        assertEquals(Arrays.asList("狗粮", "猫砂"), texts(thisMonth, R.id.tv_productName));
        assertEquals(Arrays.asList("200.0", "40.0"), texts(thisMonth, R.id.tv_totalMoney));
        // The total switch lives in the surrounding ranking fragment, not in the detail fragment.
        assertEquals(true, fragment(food, ReportFormProductRankingFragment.class, null).findViewById(R.id.tv_reportFormProduct_total).performClick());
        View allTime = fragment(food, ProductRankingDetailFragment.class, "Total");
        // Worked: dog food 200 this month + 100 last month = 300, which puts it ahead of the
        // litter's 40.
        waitFor("all products", () -> texts(allTime, R.id.tv_totalMoney).equals(Arrays.asList("300.0", "40.0")));
        // Dog food sold 2 + 1 = 3 units; the litter sold 1.
        assertEquals(Arrays.asList("服务次数:3", "服务次数:1"), texts(allTime, R.id.tv_serverNumber));

        click(report, R.id.tv_reportForm_member);
        click(report, R.id.rl_consumptionRanking);
        ConsumptionRankingActivity ranking = next(ConsumptionRankingActivity.class);
        View monthMembers = fragment(ranking, ConsumptionRankingFragment.class, "ThisMonth");
        View allMembers = fragment(ranking, ConsumptionRankingFragment.class, "Total");
        // This month's list holds only 张三, because the walk-in has no member and 李四 bought last
        // month.
        waitFor("the members' spending", () -> texts(allMembers, R.id.tv_totalMoney).size() == 2);
        assertEquals(Arrays.asList("张三"), texts(monthMembers, R.id.tv_productName));
        assertEquals(Arrays.asList("张三", "李四"), texts(allMembers, R.id.tv_productName));
        assertEquals(Arrays.asList("200.0", "100.0"), texts(allMembers, R.id.tv_totalMoney));
        // the chosen period waits for its start day, with no spinner meanwhile
        View chosen = fragment(ranking, ConsumptionRankingFragment.class, "Custom");
        // Until a start day is chosen, the custom tab shows its date selector and hides the
        // loading view.
        assertEquals(View.VISIBLE, chosen.findViewById(R.id.ll_selectDate).getVisibility());
        assertEquals(View.GONE, chosen.findViewById(R.id.av_loding).getVisibility());
        // and an end day picked first still waits for it
        assertTrue(chosen.findViewById(R.id.tv_reportFormProduct_nowData).performClick());
        // Only an end day is given here, so no request is made and the list stays empty.
        pickDay(Calendar.getInstance());
        assertEquals(Arrays.asList(), texts(chosen, R.id.tv_productName));
    }

    @Test
    public void homesFiguresOpenThisMonthsCustomersAndRecharges() {
        shopWithSales();
        Host.launch();
        HomeActivity home = next(HomeActivity.class);
        View figures = home.getWindow().getDecorView();
        // Two customers bought this month, 张三 and the walk-in; the recharge total below is 张三's
        // 500.
        waitFor("the figures", () -> text(figures, R.id.tv_HP_customer).equals("2"));
        assertEquals("500.0", text(figures, R.id.tv_HP_recharge));

        assertEquals(true, home.findViewById(R.id.ll_home_CustomerThisMonth).performClick());
        CustomerThisMonthActivity customers = next(CustomerThisMonthActivity.class);
        View list = customers.getWindow().getDecorView();
        // The count and both names are read from the sticky list's adapter, not from the visible
        // rows.
        waitFor("the customers", () -> customers(list).size() == 2);
        assertEquals("1人", text(list, R.id.tv_customerthismonth_vip));
        assertEquals("1人", text(list, R.id.tv_customerthismonth_sankenum));
        // Walk-in takings are 40 + 80 = 120; 张三 paid 200 from his balance.
        assertEquals(Arrays.asList("实收:120.0", "实收:200.0"), rows(list, R.id.expandsticky_customerthismonth, R.id.tv_itemOrder_actual));
        assertEquals(Arrays.asList("散客", "张三"), customers(list));

        assertEquals(true, home.findViewById(R.id.ll_home_RechargeThisMonth).performClick());
        RechargeThisMonthActivity recharges = next(RechargeThisMonthActivity.class);
        View sums = recharges.getWindow().getDecorView();
        // Both the list and the summed amounts arrive asynchronously, so the test waits for both
        // before asserting.
        waitFor("the recharges and their sums", () -> rows(sums, R.id.expandsticky_rechargethismonth, R.id.tv_amountspending_name).size() == 1
                && !text(sums, R.id.tv_rechargethismonth_amount).isEmpty());
        assertEquals("¥ 500.0", text(sums, R.id.tv_rechargethismonth_amount));
        // what balance-paid orders took
        assertEquals("¥ 200.0", text(sums, R.id.tv_rechargethismonth_spending));
        assertEquals(Arrays.asList("张三"), rows(sums, R.id.expandsticky_rechargethismonth, R.id.tv_amountspending_name));
        assertEquals(Arrays.asList("实充:500.0"), rows(sums, R.id.expandsticky_rechargethismonth, R.id.tv_amountspending_actual));
    }

    @Test
    public void commissionsShowEachClerksSharesAndServices() {
        ReportFormActivity report = openReports(shopWithSales());
        click(report, R.id.tv_reportForm_clerk);
        View clerks = fragment(report, CommissionFragment.class, null);
        // the owner first: 5 % of 张三's 200
        waitFor("the owner's commissions", () -> text(clerks, R.id.tv_saleTotalIncome).equals("10.0"));
        // The owner's title is shown first, before any clerk is picked.
        assertEquals("店长", text(clerks, R.id.tv_commission_clerk));
        assertEquals(Arrays.asList("狗粮"), rows(clerks, R.id.lv_sale, R.id.tv_itemCommission_productName));
        // The owner took no share of a service, so the services total is 0.
        waitFor("the owner's services", () -> text(clerks, R.id.tv_serverTotalIncome).equals("0.0"));

        click(report, R.id.tv_commission_clerk);
        // Index 1 of the options wheel is the clerk added in shopWithSales, as the name assertion
        // below confirms.
        choose("options1", 1);
        // Worked: sales share 10 % of (40 + 80) = 12; services: one bath at a commission of 10 =
        // 10.
        waitFor("the clerk's commissions", () -> text(clerks, R.id.tv_serverTotalIncome).equals("10.0")
                && text(clerks, R.id.tv_saleTotalIncome).equals("12.0"));
        assertEquals("小王", text(clerks, R.id.tv_commission_clerk));
        // The walk-in order's two products appear joined in a single sales row.
        assertEquals(Arrays.asList("猫砂、洗澡"), rows(clerks, R.id.lv_sale, R.id.tv_itemCommission_productName));
        assertEquals(Arrays.asList("洗澡"), rows(clerks, R.id.lv_server, R.id.tv_itemCommission_productName));
        assertEquals(Arrays.asList("10.0"), rows(clerks, R.id.lv_server, R.id.tv_itemCommission_productNumber));
    }

    // ---- the rules the jobs rest on ----

    @Test
    public void aChosenPeriodSumsItsDaysAndAStartAfterItsEndIsRefused() {
        ReportFormActivity report = openReports(shopWithSales());
        click(report, R.id.tv_reportForm_sale);
        click(report, R.id.tv_reportForm_custom);
        View custom = fragment(report, SaleCustomFragment.class, null);
        click(report, R.id.tv_fragmentSale_chooseData);
        // From the first of last month through today takes in all three orders, so the figures
        // match all time.
        pickDay(firstOfLastMonth());
        waitFor("the period's sales", () -> text(custom, R.id.tv_formSale_volume).equals("3笔"));
        assertEquals(Arrays.asList("¥420.0", "¥420.0", "¥200.0", "¥220.0", "¥500.0"), header(custom));
        // The list order is not checked here, so the days are sorted before being compared with
        // last month's first day and today.
        assertEquals(Arrays.asList(Store.day(firstOfLastMonth().getTimeInMillis() / 1000), Store.day(Store.now())),
                sorted(rows(custom, R.id.lv_form_sale, R.id.tv_itemFragmentSale_time)));

        // A start day of tomorrow is after the period's end, which is today.
        Calendar later = Calendar.getInstance();
        later.add(Calendar.DAY_OF_MONTH, 1);
        click(report, R.id.tv_fragmentSale_chooseData);
        pickDay(later);
        // The refused start is reported in a toast saying the start time cannot be after the end
        // time.
        toast("开始时间不能大于结束时间！");
        // The refused pick leaves the earlier period's figures in place.
        assertEquals("3笔", text(custom, R.id.tv_formSale_volume));

        click(report, R.id.tv_fragmentSale_chooseData);
        // A start of today narrows the period to this month's two orders, both made today.
        pickDay(Calendar.getInstance());
        waitFor("today's sales", () -> text(custom, R.id.tv_formSale_volume).equals("2笔"));
        assertEquals(Arrays.asList(Store.day(Store.now())), rows(custom, R.id.lv_form_sale, R.id.tv_itemFragmentSale_time));
    }

    @Test
    public void aRefundedLineLeavesTheTakingsTheCostAndTheCategories() {
        HomeActivity home = shopWithSales();
        // Refunds the 40 litter line of the walk-in order before the reports are opened.
        call(l -> OrderHttp.refundOrder(CustomApp.shopId, walkInOrderId, litter, "40", l));
        ReportFormActivity report = openReports(home);
        click(report, R.id.tv_reportForm_sale);
        View month = fragment(report, SaleMonthFragment.class, null);
        waitFor("this month's sales", () -> text(month, R.id.tv_formSale_volume).equals("2笔"));
        // list price 320 was charged, 40 of it paid back with the litter, which cost 20
        assertEquals(Arrays.asList("¥320.0", "¥280.0", "¥120.0", "¥160.0", "¥500.0"), header(month));

        click(report, R.id.tv_reportForm_product);
        View products = fragment(report, ThisMonthFragment.class, null);
        // Food loses the litter's 40 and drops to 200.
        waitFor("the categories", () -> rows(products, R.id.lv_fragment_thisMonth, R.id.tv_itemReportForm_price)
                .equals(Arrays.asList("¥ 200.0", "¥ 80.0")));
        // Worked: 200 / 280 ≈ 71.4 % and 80 / 280 ≈ 28.6 %; food now counts only the 2 dog food.
        assertEquals(Arrays.asList("2单    占比 71.4%", "1单    占比 28.6%"),
                rows(products, R.id.lv_fragment_thisMonth, R.id.tv_itemReportForm_content));
    }

    @Test
    public void aChosenRangeOfCustomersReplacesThisMonthsList() {
        HomeActivity home = shopWithSales();
        assertEquals(true, home.findViewById(R.id.ll_home_CustomerThisMonth).performClick());
        CustomerThisMonthActivity customers = next(CustomerThisMonthActivity.class);
        View list = customers.getWindow().getDecorView();
        waitFor("the customers", () -> customers(list).size() == 2);
        click(customers, R.id.ll_customerThisMonth_time);
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The start is moved back to the first of last month, so 李四's order falls inside the
        // range.
        Calendar from = firstOfLastMonth();
        ((DatePicker) described(picker, "start")).updateDate(from.get(Calendar.YEAR), from.get(Calendar.MONTH), 1);
        // Confirms the range dialog; confirm also waits for pending work to run.
        confirm(picker);
        // With the wider range both members have bought, so the member count becomes 2.
        waitFor("the range's counts", () -> text(list, R.id.tv_customerthismonth_vip).equals("2人"));
        // This waits for at least three rows, since the list may fill in stages.
        waitFor("the range's customers", () -> customers(list).size() >= 3);
        assertEquals(Arrays.asList("散客", "张三", "李四"), customers(list));
    }

    @Test
    public void aShopWithNoSalesLastMonthShowsNoComparison() throws Exception {
        // A shop of its own with a single sale today and nothing last month.
        HomeActivity home = newShopHome("新开小店");
        String dogFood = product(category("食品"), "狗粮", "60", "100", "0", "2");
        // A cash sale with no member, no share and no sharer, timed a minute ago.
        order(null, 3, CustomApp.userId, 0, null, Store.now() - 60, new String[]{dogFood, "1", "100"});
        View products = fragment(openReports(home), ThisMonthFragment.class, null);
        waitFor("the comparison", () -> !text(products, R.id.tv_contrastLastMonth).isEmpty());
        assertEquals("100.0", text(products, R.id.tv_earnThisMonth));
        // With no sales last month there is no base for a percentage, so the screen shows "--".
        assertEquals("--", text(products, R.id.tv_contrastLastMonth));
    }

    @Test
    public void underACommaLocaleThePiesAndTheCommissionsStillAddUp() {
        // The default locale is global state, so it is saved here and restored in finally.
        Locale before = Locale.getDefault();
        // German formatting writes decimals with a comma, and the expected figures are the same as
        // under the default locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            ReportFormActivity report = openReports(shopWithSales());
            View month = fragment(report, ThisMonthFragment.class, null);
            waitFor("this month's pie", () -> ((PieChart) month.findViewById(R.id.chart_thisMonth)).getData() != null);
            assertEquals(Arrays.asList(75f, 25f), pie(month, R.id.chart_thisMonth));
            click(report, R.id.tv_reportForm_total);
            View total = fragment(report, TheTotalFragment.class, null);
            waitFor("the all-time pie", () -> ((PieChart) total.findViewById(R.id.chart_thisTotal)).getData() != null);
            assertEquals(Arrays.asList(81f, 19f), pie(total, R.id.chart_thisTotal));
            click(report, R.id.tv_reportForm_clerk);
            View clerks = fragment(report, CommissionFragment.class, null);
            waitFor("the owner's commissions", () -> text(clerks, R.id.tv_saleTotalIncome).equals("10.0"));
        } finally {
            // Restoring in finally keeps the German locale from reaching later tests, even when an
            // assertion fails.
            Locale.setDefault(before);
        }
    }

    @Test
    public void answersThatArriveAfterTheReportsClosedAreDropped() {
        // Switching to the total tab starts more requests that have not yet been answered.
        ReportFormActivity report = openReports(shopWithSales());
        click(report, R.id.tv_reportForm_total);
        // the user leaves before this month's and all time's categories are in
        Host.closeAll();
        // No assertion follows; the test passes when delivering the pending answers to the closed
        // screens throws nothing.
        Host.settle();
    }

    // ---- a shop with sales, made through the app's own http classes ----

    /** The new shop's Home, opened before its sales were made. */
    private HomeActivity shopWithSales() {
        // The home screen is opened before any sales exist, and callers that need fresh figures
        // open their screens afterwards.
        HomeActivity home = newShopHome("报表小店");
        try {
            String food = category("食品");
            String services = category("服务");
            String dogFood = product(food, "狗粮", "60", "100", "0", "2");
            // The litter's inPrice is 20, outPrice 40 and commission 0, so it has a cost but no
            // service commission.
            litter = product(food, "猫砂", "20", "40", "0", "0");
            // isServer "1" makes the bath a service, at a cost of 0 and a commission of 10.
            String bath = product(services, "洗澡", "0", "80", "1", "10");
            String zhang = member("张三");
            String li = member("李四");
            // The clerk's phone is kept so the new staff member can be found among the server's
            // users.
            String clerkPhone = newPhone();
            call(l -> ShopHttp.addStaff(CustomApp.shopId, "小王", clerkPhone, "2", "1", l));
            // Looked up by phone because addStaff's answer is not used for the id.
            clerkId = Store.str(Store.get().users.first(u -> Store.str(u, "phone").equals(clerkPhone)), "user_id");
            recharge(zhang, "500");
            long now = Store.now();
            // 张三 pays with payWay 5, and the owner takes a 5 % share; the time, like every order
            // time here, is in seconds.
            order(zhang, 5, CustomApp.userId, 5, CustomApp.userId, now - 120, new String[]{dogFood, "2", "200"});
            // a cart with a service goes out without an operator (ConfirmOrderActivity)
            walkInOrderId = order(null, 3, "", 10, clerkId, now - 60, new String[]{litter, "1", "40"}, new String[]{bath, "1", "80"});
            // Noon on the first of last month, which is inside last month in every time zone
            // offset the day allows.
            order(li, 2, CustomApp.userId, 0, null, firstOfLastMonth().getTimeInMillis() / 1000 + 12 * 3600,
                    new String[]{dogFood, "1", "100"});
        } catch (Exception e) {
            // A failed setup step becomes an assertion failure, so callers need not declare
            // Exception.
            throw new AssertionError(e);
        }
        // Returns the Home that was opened before the sales were made.
        return home;
    }

    private static ReportFormActivity openReports(HomeActivity home) {
        // Opens the reports tile on Home, then returns the activity that launch started.
        openTile(home, "报表");
        return next(ReportFormActivity.class);
    }

    /** Runs one of the app's requests and gives back its data (code 0 required). */
    private static Object call(Consumer<ReListener> request) {
        // Slot 0 holds the answer code and slot 1 the data; the array lets the anonymous listener
        // write into them.
        final Object[] out = new Object[2];
        request.accept(new ReListener(RuntimeEnvironment.getApplication()) {
            @Override
            public void result(int code, Object result) {
                // The data is stored before the code, so once waitFor sees a non-null code the
                // data is already in place.
                out[1] = result;
                out[0] = code;
            }
        });
        // Blocks until the listener has run.
        waitFor("the server's answer", () -> out[0] != null);
        // When the code is not 0, the server's data is used as the failure message.
        assertEquals(String.valueOf(out[1]), 0, out[0]);
        return out[1];
    }

    private static String category(String name) throws Exception {
        JSONArray made = (JSONArray) call(l -> CategoryHttp.addCategory(CustomApp.shopId, null, name, l));
        // The answer is an array whose first object carries the new category's id.
        return made.getJSONObject(0).getString("category_id");
    }

    private static String product(String categoryId, String name, String inPrice, String outPrice, String isServer,
                                  String commissions) throws Exception {
        // Many arguments are blank or fixed; only category, name, prices, service flag and
        // commission vary between calls.
        JSONArray made = (JSONArray) call(l -> GoodsHttp.addProducts(categoryId, "", name, inPrice, outPrice, "100", "",
                isServer, "", commissions, null, "0", null, l));
        return made.getJSONObject(0).getString("product_id");
    }

    private static String member(String name) throws Exception {
        JSONObject body = new JSONObject().put("shopId", CustomApp.shopId).put("name", name).put("phone", newPhone());
        // Each member gets a new phone, and the answer itself is the member id, returned as text.
        return String.valueOf(call(l -> VipHttp.addVip(RuntimeEnvironment.getApplication(), body, l)));
    }

    private static void recharge(String memberId, String amount) throws Exception {
        // The amount is both the number paid and the amount credited, with payWay 3 and no
        // marketing entries.
        JSONObject body = new JSONObject().put("shopId", CustomApp.shopId).put("memberId", memberId).put("cardId", "0")
                .put("number", amount).put("amount", amount).put("payWay", "3").put("marketing", new JSONArray());
        call(l -> MemberHttp.memberRecharge(RuntimeEnvironment.getApplication(), body, l));
    }

    /** An order of lines {productId, number, line price} as the checkout sends it; its id. */
    private static String order(String memberId, int payWay, String operator, int share, String sharer, long time,
                                String[]... lines) throws Exception {
        // Each line becomes an object of productId, number and line price, kept in the order
        // given.
        JSONArray products = new JSONArray();
        for (String[] line : lines) {
            products.put(new JSONObject().put("productId", line[0]).put("number", line[1]).put("price", line[2]));
        }
        JSONArray marketing = new JSONArray();
        // A share of 0 adds no marketing entry, so sharer may be null then; otherwise it must
        // parse as an integer.
        if (share > 0) {
            // Worked: share 10 with clerkId gives one entry for that id with percentage 10.
            marketing.put(new JSONObject().put("memberId", Integer.parseInt(sharer)).put("percentage", share));
        }
        JSONObject body = new JSONObject().put("shopId", CustomApp.shopId).put("memberId", memberId)
                .put("optUserId", operator).put("payWay", String.valueOf(payWay)).put("orderTime", String.valueOf(time))
                .put("mark", "").put("products", products).put("marketing", marketing);
        // The answer of createOrder is the new order's id, returned as text.
        return String.valueOf(call(l -> MemberHttp.createOrder(RuntimeEnvironment.getApplication(), body, l)));
    }

    private static Calendar firstOfLastMonth() {
        // Uses the device's current time and default time zone.
        Calendar c = Calendar.getInstance();
        // The day is set to 1 before the month moves, so a day such as the 31st cannot shift the
        // result; 31 March becomes 1 March, then 1 February.
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, -1);
        // Clearing the time of day gives midnight, so dividing the millis by 1000 yields the day's
        // first second.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    // ---- what the screens show ----

    /** The view of the activity's fragment of this class (and "type" argument, when given). */
    private static View fragment(FragmentActivity activity, Class<? extends Fragment> type, String typeArgument) {
        // Lets pending work run first, so fragments added by a click are present.
        Host.idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Without a typeArgument the first fragment of the class matches; with one, the
            // fragment must have arguments holding that "type".
            if (type.isInstance(f) && (typeArgument == null || typeArgument.equals(f.getArguments().getString("type")))) {
                return f.getView();
            }
        }
        // fail throws, so the return below is never reached.
        fail("no " + type.getSimpleName() + " " + typeArgument);
        return null;
    }

    private static List<String> sorted(List<String> texts) {
        // A null comparator sorts the list in place in natural string order; the caller's list is
        // changed too.
        texts.sort(null);
        return texts;
    }

    /** Sale header: list price, taken, cost, profit, recharged. */
    private static List<String> header(View sale) {
        return Arrays.asList(text(sale, R.id.tv_formSale_price), text(sale, R.id.tv_formSale_actual), text(sale, R.id.tv_formSale_cost),
                text(sale, R.id.tv_formSale_profit), text(sale, R.id.tv_formSale_amount));
    }

    private static List<Float> points(View sale) {
        List<Float> out = new ArrayList<>();
        for (PointValue p : ((LineChartView) sale.findViewById(R.id.chart)).getLineChartData().getLines().get(0).getValues()) {
            // Rounds each value to three decimals so float values such as 0.32 compare exactly.
            out.add(Math.round(p.getY() * 1000) / 1000f);
        }
        return out;
    }

    private static List<Float> pie(View root, int id) {
        // Reads the single data set's entries in slice order.
        PieDataSet slices = ((PieChart) root.findViewById(id)).getData().getDataSet();
        List<Float> out = new ArrayList<>();
        for (int i = 0; i < slices.getEntryCount(); i++) {
            out.add(slices.getEntryForIndex(i).getValue());
        }
        return out;
    }

    // ---- the pickers (library stand-ins) ----

    /** Sets the open options picker's wheel to this index and confirms. */
    private static void choose(String wheel, int index) {
        // The picker is taken to be the most recently shown dialog.
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        wheel(picker, wheel).setValue(index);
        confirm(picker);
    }


    private static void confirm(View dialog) {
        // Finds the button labelled 确定 (confirm) by its text, since it has no id, and requires the
        // click to be handled.
        assertTrue(find(dialog, View.NO_ID, "确定").performClick());
        Host.idle();
    }

    private static List<String> customers(View screen) {
        // Reads the name column of the customer list.
        return rows(screen, R.id.expandsticky_customerthismonth, R.id.tv_itemorder_name);
    }

    /** The texts with this id in every row the list's adapter gives, scrolled into view or not. */
    private static List<String> rows(View root, int listId, int id) {
        View found = root.findViewById(listId);
        // A sticky-header list wraps an inner ListView, and the adapter is read from that inner
        // list.
        ListView list = found instanceof StickyListHeadersListView ? ((StickyListHeadersListView) found).getWrappedList() : (ListView) found;
        List<String> out = new ArrayList<>();
        // A missing adapter yields an empty list instead of a failure.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter without a recycled view, so every row is
            // read whether or not it is on screen.
            out.addAll(texts(list.getAdapter().getView(i, null, list), id));
        }
        return out;
    }
}
