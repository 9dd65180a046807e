package pudding.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static pudding.server.MemberApi.given;
import static pudding.server.MemberApi.n;
import static pudding.server.MemberApi.parse;

/**
 * API.md §3.12 reports and §3.13 commissions, all computed from the stored orders, order lines,
 * loaded logs, members and staff shares. Orders count by order_time within [startTime, endTime]
 * (an empty or absent bound is open). Sale reports count what was kept (actual price less refunds)
 * with the refunds beside them; per-product figures leave refunded lines out.
 */
class StatisticsApi {
    static final int RANKING_PAGE = 20;

    static void register() {
        StandInServer.route("/v2/Statistics/getOrderListGroupByDay", StatisticsApi::orderDays);
        StandInServer.route("/v2/Statistics/countSpendingMembersAndOtherMembers", StatisticsApi::countMembers);
        StandInServer.route("/v2/Statistics/getShopLoadedLogs", StatisticsApi::loadedDays);
        StandInServer.route("/v2/Statistics/monthAmountAndSpending", StatisticsApi::amountAndSpending);
        StandInServer.route("/v2/Statistics/findSale", StatisticsApi::findSale);
        StandInServer.route("/v2/Statistics/findSaleCount", StatisticsApi::findSaleCount);
        StandInServer.route("/v2/Statistics/reportSale", StatisticsApi::reportSale);
        StandInServer.route("/v2/Statistics/reportProduct", StatisticsApi::reportProduct);
        StandInServer.route("/v2/Statistics/reportProductByCategoryId", StatisticsApi::reportByCategory);
        StandInServer.route("/v2/Statistics/reportMember", StatisticsApi::reportMember);
        StandInServer.route("/v2/order/sales/byMonth", StatisticsApi::byMonth);
        StandInServer.route("/v2/order/products/getBySales", StatisticsApi::productRanking);
        StandInServer.route("/v2/Members/getBySales", StatisticsApi::memberRanking);
        StandInServer.route("/v2/Shop/Staff/commissions", StatisticsApi::staffCommissions);
        StandInServer.route("/v2/Shop/Staff/commissions/products", StatisticsApi::staffProducts);
        StandInServer.route("/v2/marketing/list", StatisticsApi::marketingList);
        StandInServer.route("/v2/statistics/sum/cash", StatisticsApi::sumCash);
    }

    /** The shop's orders in the request's range (and of its memberId when sent). */
    private static List<JsonObject> orders(Req req, JsonObject shop) {
        int shopId = Store.id(shop, "shop_id");
        Long start = req.time("startTime");
        Long end = req.time("endTime");
        String memberId = given(req, "memberId");
        return Store.get().orders.where(o -> Store.id(o, "shop_id") == shopId
                && Store.within((long) Store.num(o, "order_time"), start, end)
                && (memberId == null || Store.id(o, "member_id") == (int) parse(memberId)));
    }

    /** The lines of these orders, refunded ones left out unless asked for. */
    private static List<JsonObject> lines(List<JsonObject> orders, boolean withRefunded) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject order : orders) {
            for (JsonObject line : OrderApi.lines(Store.id(order, "order_id"))) {
                if (withRefunded || Store.id(line, "is_refund") == 0) {
                    out.add(line);
                }
            }
        }
        return out;
    }

    private static double sum(List<JsonObject> rows, String key) {
        double total = 0;
        for (JsonObject row : rows) {
            total += Store.num(row, key);
        }
        return total;
    }

    /** Distinct members among the orders, and the walk-in orders. */
    private static int[] customers(List<JsonObject> orders) {
        Set<Integer> members = new HashSet<>();
        int others = 0;
        for (JsonObject o : orders) {
            if (Store.id(o, "member_id") == 0) {
                others++;
            } else {
                members.add(Store.id(o, "member_id"));
            }
        }
        return new int[]{members.size(), others};
    }

    private static Object orderDays(Req req) {
        JsonObject shop = req.shop();
        JsonArray out = new JsonArray();
        for (Map.Entry<String, List<JsonObject>> day : MemberApi.byDay(orders(req, shop), "order_time").entrySet()) {
            JsonObject group = MemberApi.dayHead(day.getKey(), day.getValue(), "order_time");
            int[] counts = customers(day.getValue());
            group.addProperty("memberCount", counts[0]);
            group.addProperty("otherMemberCount", counts[1]);
            JsonArray list = new JsonArray();
            for (JsonObject order : day.getValue()) {
                list.add(OrderApi.orderJson(shop, order));
            }
            group.add("list", list);
            out.add(group);
        }
        return out;
    }

    private static Object countMembers(Req req) {
        int[] counts = customers(orders(req, req.shop()));
        JsonObject data = new JsonObject();
        data.addProperty("memberCount", counts[0]);
        data.addProperty("otherMemberCount", counts[1]);
        return data;
    }

    private static List<JsonObject> loadedLogs(Req req, JsonObject shop) {
        int shopId = Store.id(shop, "shop_id");
        Long start = req.time("startTime");
        Long end = req.time("endTime");
        return Store.get().loadedLogs.where(l -> Store.id(l, "shop_id") == shopId
                && Store.within((long) Store.num(l, "created"), start, end));
    }

    /** Recharges by day; memberCount = recharges that day. */
    private static Object loadedDays(Req req) {
        JsonObject shop = req.shop();
        JsonArray out = new JsonArray();
        for (Map.Entry<String, List<JsonObject>> day : MemberApi.byDay(loadedLogs(req, shop), "created").entrySet()) {
            JsonObject group = MemberApi.dayHead(day.getKey(), day.getValue(), "created");
            group.addProperty("memberCount", day.getValue().size());
            group.addProperty("amount", n(sum(day.getValue(), "amount")));
            JsonArray list = new JsonArray();
            for (JsonObject log : day.getValue()) {
                list.add(MemberApi.loadedLogJson(shop, log));
            }
            group.add("list", list);
            out.add(group);
        }
        return out;
    }

    /** amount = recharged money; spending = what balance-paid orders kept (refunds deducted). */
    private static Object amountAndSpending(Req req) {
        JsonObject shop = req.shop();
        double spending = 0;
        for (JsonObject o : orders(req, shop)) {
            if (Store.id(o, "pay_way") == 5) {
                spending += Store.num(o, "actual_price") - Store.num(o, "refund_price");
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("amount", n(sum(loadedLogs(req, shop), "amount")));
        data.addProperty("spending", n(spending));
        return data;
    }

    /** Order lines by day, each with its order's pay_way, order_time, member_id and operator. */
    private static Object findSale(Req req) {
        JsonObject shop = req.shop();
        JsonArray out = new JsonArray();
        for (Map.Entry<String, List<JsonObject>> day : MemberApi.byDay(orders(req, shop), "order_time").entrySet()) {
            JsonObject group = MemberApi.dayHead(day.getKey(), day.getValue(), "order_time");
            group.addProperty("price", n(sum(day.getValue(), "price")));
            group.addProperty("actual_price", n(sum(day.getValue(), "actual_price")));
            group.addProperty("refund_price", n(sum(day.getValue(), "refund_price")));
            JsonArray products = new JsonArray();
            for (JsonObject order : day.getValue()) {
                JsonObject operator = MemberApi.userBrief(shop, Store.id(order, "opt_user_id"));
                for (JsonObject line : OrderApi.lines(Store.id(order, "order_id"))) {
                    JsonObject p = OrderApi.lineJson(line);
                    p.add("pay_way", order.get("pay_way"));
                    p.add("order_time", order.get("order_time"));
                    p.add("member_id", order.get("member_id"));
                    if (operator != null) {
                        p.add("opt_user", operator);
                    }
                    products.add(p);
                }
            }
            group.add("products", products);
            out.add(group);
        }
        return out;
    }

    private static Object findSaleCount(Req req) {
        List<JsonObject> orders = orders(req, req.shop());
        JsonObject data = new JsonObject();
        data.addProperty("price", n(sum(orders, "price")));
        data.addProperty("actual_price", n(sum(orders, "actual_price")));
        data.addProperty("refund_price", n(sum(orders, "refund_price")));
        return data;
    }

    /** Cost of the lines kept (in_price × number). */
    private static double cost(List<JsonObject> lines) {
        double cost = 0;
        for (JsonObject line : lines) {
            cost += Store.num(line, "in_price") * Store.num(line, "order_number");
        }
        return cost;
    }

    private static Object reportSale(Req req) {
        JsonObject shop = req.shop();
        List<JsonObject> orders = orders(req, shop);
        JsonObject data = new JsonObject();
        data.addProperty("price", n(sum(orders, "price")));
        data.addProperty("actualPrice", n(sum(orders, "actual_price") - sum(orders, "refund_price")));
        data.addProperty("inPrice", n(cost(lines(orders, false))));
        data.addProperty("refundPrice", n(sum(orders, "refund_price")));
        data.addProperty("loadedAmount", n(sum(loadedLogs(req, shop), "amount")));
        data.addProperty("orderCount", orders.size());
        JsonArray dayList = new JsonArray();
        for (Map.Entry<String, List<JsonObject>> day : MemberApi.byDay(orders, "order_time").entrySet()) {
            JsonObject row = new JsonObject();
            row.addProperty("day", day.getKey());
            row.addProperty("price", n(sum(day.getValue(), "price")));
            row.addProperty("actual_price", n(sum(day.getValue(), "actual_price") - sum(day.getValue(), "refund_price")));
            row.addProperty("in_price", n(cost(lines(day.getValue(), false))));
            double cardPrice = 0;
            for (JsonObject line : lines(day.getValue(), true)) {
                cardPrice += Store.num(line, "out_price") * Store.num(line, "card_number");
            }
            row.addProperty("card_price", n(cardPrice));
            row.addProperty("refund_price", n(sum(day.getValue(), "refund_price")));
            dayList.add(row);
        }
        data.add("dayList", dayList);
        return data;
    }

    /** Sales per top-level category: number sold, what was taken, what it cost. */
    private static Object reportProduct(Req req) {
        JsonObject shop = req.shop();
        Map<Integer, JsonObject> byCategory = new LinkedHashMap<>();
        for (JsonObject line : lines(orders(req, shop), false)) {
            int top = ProductApi.topCategory(Store.id(line, "category_id"));
            JsonObject row = byCategory.get(top);
            if (row == null) {
                row = new JsonObject();
                JsonObject category = new JsonObject();
                JsonObject c = Store.get().categories.get(top);
                category.addProperty("category_id", top);
                category.addProperty("name", c == null ? Store.str(line, "category_name") : Store.str(c, "name"));
                row.add("category", category);
                row.addProperty("number", 0);
                row.addProperty("out_price", 0);
                row.addProperty("in_price", 0);
                byCategory.put(top, row);
            }
            add(row, "number", Store.num(line, "order_number"));
            add(row, "out_price", Store.num(line, "actual_price"));
            add(row, "in_price", Store.num(line, "in_price") * Store.num(line, "order_number"));
        }
        List<JsonObject> rows = new ArrayList<>(byCategory.values());
        rows.sort((a, b) -> Double.compare(Store.num(b, "out_price"), Store.num(a, "out_price")));
        return array(rows);
    }

    private static void add(JsonObject row, String key, double value) {
        row.addProperty(key, n(Store.num(row, key) + value));
    }

    private static JsonArray array(List<JsonObject> rows) {
        JsonArray out = new JsonArray();
        for (JsonObject row : rows) {
            out.add(row);
        }
        return out;
    }

    /** The sales of one category (or its sub-categories), newest first; member absent for walk-ins. */
    private static Object reportByCategory(Req req) {
        JsonObject shop = req.shop();
        int categoryId = req.intv("categoryId", -1);
        List<JsonObject> orders = orders(req, shop);
        MemberApi.sortDesc(orders, "order_time");
        JsonArray out = new JsonArray();
        for (JsonObject order : orders) {
            for (JsonObject line : lines(Collections.singletonList(order), false)) {
                int own = Store.id(line, "category_id");
                if (own != categoryId && ProductApi.topCategory(own) != categoryId) {
                    continue;
                }
                JsonObject row = new JsonObject();
                row.add("order_id", order.get("order_id"));
                row.add("order_time", order.get("order_time"));
                row.add("created", order.get("created"));
                row.add("member_id", order.get("member_id"));
                row.addProperty("name", Store.str(line, "name"));
                row.addProperty("number", n(Store.num(line, "order_number")));
                row.addProperty("out_price", n(Store.num(line, "actual_price")));
                JsonElement member = MemberApi.memberOrEmpty(Store.id(order, "member_id"));
                if (member.isJsonObject()) {
                    row.add("member", member);
                }
                out.add(row);
            }
        }
        return out;
    }

    /**
     * memberCount = members who bought in the range, otherCount = walk-in orders, addMemberCount =
     * members added in the range, averageConsumption = what members' orders kept / memberCount.
     */
    private static Object reportMember(Req req) {
        JsonObject shop = req.shop();
        int shopId = Store.id(shop, "shop_id");
        List<JsonObject> orders = orders(req, shop);
        int[] counts = customers(orders);
        double memberSpending = 0;
        for (JsonObject o : orders) {
            if (Store.id(o, "member_id") != 0) {
                memberSpending += Store.num(o, "actual_price") - Store.num(o, "refund_price");
            }
        }
        Long start = req.time("startTime");
        Long end = req.time("endTime");
        int added = Store.get().members.where(m -> Store.id(m, "shop_id") == shopId && Store.id(m, "is_del") == 0
                && Store.within((long) Store.num(m, "created"), start, end)).size();
        JsonObject data = new JsonObject();
        data.addProperty("memberCount", counts[0]);
        data.addProperty("otherCount", counts[1]);
        data.addProperty("addMemberCount", added);
        data.addProperty("averageConsumption", n(counts[0] == 0 ? 0 : memberSpending / counts[0]));
        return data;
    }

    // ---- Retrofit reports ----

    /** The last six months, oldest first: {date "yyyy-MM", price = Σ actual_price less refunds}. */
    private static Object byMonth(Req req) {
        int shopId = Store.id(req.shop(), "shop_id");
        Calendar month = Calendar.getInstance();
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.set(Calendar.HOUR_OF_DAY, 0);
        month.set(Calendar.MINUTE, 0);
        month.set(Calendar.SECOND, 0);
        month.add(Calendar.MONTH, -5);
        JsonArray out = new JsonArray();
        for (int i = 0; i < 6; i++) {
            long start = month.getTimeInMillis() / 1000;
            String label = new SimpleDateFormat("yyyy-MM").format(new Date(month.getTimeInMillis()));
            month.add(Calendar.MONTH, 1);
            long end = month.getTimeInMillis() / 1000 - 1;
            double price = 0;
            for (JsonObject o : Store.get().orders.where(o -> Store.id(o, "shop_id") == shopId
                    && Store.within((long) Store.num(o, "order_time"), start, end))) {
                price += Store.num(o, "actual_price") - Store.num(o, "refund_price");
            }
            JsonObject row = new JsonObject();
            row.addProperty("date", label);
            row.addProperty("price", n(price));
            out.add(row);
        }
        return out;
    }

    /** Products of a category (all when absent) ranked by what they took; 20 a page. */
    private static Object productRanking(Req req) {
        JsonObject shop = req.shop();
        String categoryText = given(req, "categoryId");
        int categoryId = categoryText == null ? 0 : (int) parse(categoryText);
        Map<Integer, JsonObject> byProduct = new LinkedHashMap<>();
        for (JsonObject line : lines(orders(req, shop), false)) {
            int own = Store.id(line, "category_id");
            if (categoryId != 0 && own != categoryId && ProductApi.topCategory(own) != categoryId) {
                continue;
            }
            JsonObject row = byProduct.get(Store.id(line, "product_id"));
            if (row == null) {
                row = new JsonObject();
                row.add("product_id", line.get("product_id"));
                row.addProperty("name", Store.str(line, "name"));
                row.addProperty("count", 0);
                row.addProperty("sum_actual_price", 0);
                row.add("images", OrderApi.lineJson(line).get("images"));
                byProduct.put(Store.id(line, "product_id"), row);
            }
            row.addProperty("count", (int) Math.round(Store.num(row, "count") + Store.num(line, "order_number")));
            add(row, "sum_actual_price", Store.num(line, "actual_price"));
        }
        List<JsonObject> rows = new ArrayList<>(byProduct.values());
        rows.sort((a, b) -> Double.compare(Store.num(b, "sum_actual_price"), Store.num(a, "sum_actual_price")));
        JsonObject data = new JsonObject();
        data.add("list", array(MemberApi.slice(rows, MemberApi.page(req), RANKING_PAGE)));
        return data;
    }

    /** Members ranked by what their orders in the range kept; level {name} or null. */
    private static Object memberRanking(Req req) {
        JsonObject shop = req.shop();
        Map<Integer, Double> spending = new LinkedHashMap<>();
        for (JsonObject o : orders(req, shop)) {
            if (Store.id(o, "member_id") != 0) {
                spending.merge(Store.id(o, "member_id"), Store.num(o, "actual_price") - Store.num(o, "refund_price"), Double::sum);
            }
        }
        List<JsonObject> rows = new ArrayList<>();
        for (Map.Entry<Integer, Double> e : spending.entrySet()) {
            JsonObject m = Store.get().members.get(e.getKey());
            if (m == null) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.addProperty("member_id", e.getKey());
            row.addProperty("name", Store.str(m, "name"));
            row.addProperty("spending", n(e.getValue()));
            JsonObject level = MemberApi.levelOf(m);
            if (level == null) {
                row.add("level", JsonNull.INSTANCE);
            } else {
                JsonObject l = new JsonObject();
                l.addProperty("name", Store.str(level, "name"));
                row.add("level", l);
            }
            rows.add(row);
        }
        rows.sort((a, b) -> Double.compare(Store.num(b, "spending"), Store.num(a, "spending")));
        int limit = req.intv("limit", 0);
        return array(limit > 0 ? MemberApi.slice(rows, 1, limit) : rows);
    }

    // ---- commissions ----

    /** Whether a staff user took part in an order: as its operator or with a share of it. */
    private static boolean involved(JsonObject order, int userId) {
        int orderId = Store.id(order, "order_id");
        return Store.id(order, "opt_user_id") == userId || Store.get().marketing.first(m -> Store.str(m, "source").equals("order")
                && Store.id(m, "source_id") == orderId && Store.id(m, "user_id") == userId) != null;
    }

    private static List<JsonObject> staffLines(Req req, JsonObject shop) {
        int userId = req.intv("userId", -1);
        List<JsonObject> orders = new ArrayList<>();
        for (JsonObject order : orders(req, shop)) {
            if (involved(order, userId)) {
                orders.add(order);
            }
        }
        return lines(orders, false);
    }

    /** Per category: numbers, takings and commissions (commissions × number) of the staff's lines. */
    private static Object staffCommissions(Req req) {
        JsonObject shop = req.shop();
        Map<Integer, JsonObject> byCategory = new LinkedHashMap<>();
        Map<Integer, Map<String, Double>> names = new LinkedHashMap<>();
        for (JsonObject line : staffLines(req, shop)) {
            int categoryId = Store.id(line, "category_id");
            JsonObject row = byCategory.get(categoryId);
            if (row == null) {
                row = new JsonObject();
                row.addProperty("category_id", categoryId);
                row.addProperty("category_name", Store.str(line, "category_name"));
                row.addProperty("total_number", 0);
                row.addProperty("total_out_price", 0);
                row.addProperty("total_commissions", 0);
                byCategory.put(categoryId, row);
                names.put(categoryId, new LinkedHashMap<>());
            }
            double number = Store.num(line, "order_number");
            add(row, "total_number", number);
            add(row, "total_out_price", Store.num(line, "actual_price"));
            add(row, "total_commissions", Store.num(line, "commissions") * number);
            names.get(categoryId).merge(Store.str(line, "name"), number, Double::sum);
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<Integer, JsonObject> e : byCategory.entrySet()) {
            JsonArray products = new JsonArray();
            for (Map.Entry<String, Double> p : names.get(e.getKey()).entrySet()) {
                JsonObject product = new JsonObject();
                product.addProperty("name", p.getKey());
                product.addProperty("order_number", n(p.getValue()));
                products.add(product);
            }
            e.getValue().add("products", products);
            out.add(e.getValue());
        }
        return out;
    }

    /** Per product: is_server, the unit commission and the number the staff user sold or served. */
    private static Object staffProducts(Req req) {
        JsonObject shop = req.shop();
        Map<String, JsonObject> byProduct = new LinkedHashMap<>();
        for (JsonObject line : staffLines(req, shop)) {
            String key = Store.id(line, "product_id") + "/" + Store.num(line, "commissions");
            JsonObject row = byProduct.get(key);
            if (row == null) {
                row = new JsonObject();
                row.add("product_id", line.get("product_id"));
                row.addProperty("is_server", Store.id(line, "is_server"));
                row.addProperty("name", Store.str(line, "name"));
                row.addProperty("commissions", n(Store.num(line, "commissions")));
                row.addProperty("order_number", 0);
                byProduct.put(key, row);
            }
            add(row, "order_number", Store.num(line, "order_number"));
        }
        return array(new ArrayList<>(byProduct.values()));
    }

    /** The staff shares (memberId = staff user id) written by orders and recharges in the range. */
    private static Object marketingList(Req req) {
        int shopId = Store.id(req.shop(), "shop_id");
        int userId = req.intv("memberId", -1);
        Long start = req.time("startTime");
        Long end = req.time("endTime");
        List<JsonObject> rows = Store.get().marketing.where(m -> Store.id(m, "shop_id") == shopId && Store.id(m, "user_id") == userId
                && Store.within((long) Store.num(m, "created"), start, end));
        MemberApi.sortDesc(rows, "created");
        return array(rows);
    }

    /**
     * The shop's takings in the range (memberId, the staff user, does not narrow them):
     * cash_order = orders not paid from the balance, less refunds; card_cash_load = once-card
     * recharges not paid from the balance; cash_load = balance recharges.
     */
    private static Object sumCash(Req req) {
        JsonObject shop = req.shop();
        double orders = 0;
        for (JsonObject o : orders(withoutMember(req), shop)) {
            if (Store.id(o, "pay_way") != 5) {
                orders += Store.num(o, "actual_price") - Store.num(o, "refund_price");
            }
        }
        double cards = 0;
        double balance = 0;
        for (JsonObject log : loadedLogs(req, shop)) {
            if (Store.id(log, "card_id") == 0) {
                balance += Store.num(log, "amount");
            } else if (Store.id(log, "pay_way") != 5) {
                cards += Store.num(log, "amount");
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("cash_order", n(orders));
        data.addProperty("card_cash_load", n(cards));
        data.addProperty("cash_load", n(balance));
        return data;
    }

    /** The request with its memberId dropped (here memberId names a staff user, not a customer). */
    private static Req withoutMember(Req req) {
        req.params.remove("memberId");
        return req;
    }

    static void seed(Store store) {
    }
}
