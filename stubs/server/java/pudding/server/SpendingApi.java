package pudding.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

import static pudding.server.MemberApi.n;

/** API.md §3.11: the shop's spending (types 1..10), listed by day like the other day lists. */
class SpendingApi {
    static void register() {
        StandInServer.route("/v2/Shop/addSpending", SpendingApi::add);
        StandInServer.route("/v2/Shop/delSpending", SpendingApi::del);
        StandInServer.route("/v2/Shop/getSpending", SpendingApi::list);
    }

    /** Adds a record, or changes the one spendingId names. */
    private static Object add(Req req) {
        JsonObject shop = req.shop();
        int type = req.intv("type", 0);
        if (type < 1 || type > 10) {
            throw new ApiError("请选择支出类型");
        }
        if (req.dbl("amount", -1) < 0) {
            throw new ApiError("请输入支出金额");
        }
        JsonObject row = MemberApi.given(req, "spendingId") == null
                ? Store.get().spendings.insert(newRow(shop)) : shopSpending(shop, req.intv("spendingId", -1));
        row.addProperty("type", type);
        row.addProperty("mark", req.str("mark") == null ? "" : req.str("mark"));
        row.addProperty("amount", n(req.dbl("amount", 0)));
        row.addProperty("action_time", req.time("actionTime") == null ? Store.now() : req.time("actionTime"));
        return row;
    }

    private static JsonObject newRow(JsonObject shop) {
        JsonObject row = new JsonObject();
        row.addProperty("shop_id", Store.id(shop, "shop_id"));
        row.addProperty("created", Store.now());
        return row;
    }

    private static JsonObject shopSpending(JsonObject shop, int spendingId) {
        JsonObject row = Store.get().spendings.get(spendingId);
        if (row == null || Store.id(row, "shop_id") != Store.id(shop, "shop_id")) {
            throw new ApiError("支出记录不存在");
        }
        return row;
    }

    private static Object del(Req req) {
        JsonObject shop = req.shop();
        Store.get().spendings.remove(Store.id(shopSpending(shop, req.intv("spendingId", -1)), "spending_id"));
        return new JsonObject();
    }

    /**
     * {"total": total, "list": [{day, week, amount: day total, list: [{spending_id, type, mark,
     * amount, action_time}]}]}, days newest first, records in [startTime, endTime] by action_time.
     */
    private static Object list(Req req) {
        int shopId = Store.id(req.shop(), "shop_id");
        Long start = req.time("startTime");
        Long end = req.time("endTime");
        List<JsonObject> rows = Store.get().spendings.where(s -> Store.id(s, "shop_id") == shopId
                && Store.within((long) Store.num(s, "action_time"), start, end));
        double total = 0;
        JsonArray days = new JsonArray();
        for (Map.Entry<String, List<JsonObject>> day : MemberApi.byDay(rows, "action_time").entrySet()) {
            JsonObject group = MemberApi.dayHead(day.getKey(), day.getValue(), "action_time");
            double dayTotal = 0;
            JsonArray list = new JsonArray();
            for (JsonObject row : day.getValue()) {
                dayTotal += Store.num(row, "amount");
                list.add(row);
            }
            group.addProperty("amount", n(dayTotal));
            group.add("list", list);
            days.add(group);
            total += dayTotal;
        }
        JsonObject data = new JsonObject();
        data.addProperty("total", n(total));
        data.add("list", days);
        return data;
    }

    static void seed(Store store) {
        long now = Store.now();
        long day = 86400;
        for (int shopId : new int[]{53, 64}) {
            JsonObject shop = store.shops.get(shopId);
            if (shop == null) {
                continue;
            }
            seedRow(shop, 1, 3000, "本月店租", now - 5 * day);
            seedRow(shop, 2, 1200, "进货：狗粮猫粮", now - 2 * day);
            seedRow(shop, 7, 260, "水电费", now - 1800);
            seedRow(shop, 4, 4000, "上月工资", now - 35 * day);
        }
    }

    private static void seedRow(JsonObject shop, int type, double amount, String mark, long time) {
        JsonObject row = Store.get().spendings.insert(newRow(shop));
        row.addProperty("type", type);
        row.addProperty("mark", mark);
        row.addProperty("amount", n(amount));
        row.addProperty("action_time", time);
    }
}
