package pudding.server;

import com.google.gson.JsonObject;

/**
 * Backend stand-in: the plus (VIP) version, activation codes, plan purchases and the service plan lists (API.md
 * §3.20, §6). Paid states stay unpaid: no shop is ever plus, codes and orders are refused; the
 * plan lists are for display only.
 */
class PlusApi {

    static void register() {
        // data null = not a plus shop, for every shop.
        StandInServer.route("/v2/activation/plus/info", req -> null);
        StandInServer.route("/v2/activation/plus", req -> {
            throw new ApiError("激活码无效");
        });
        StandInServer.route("/v2/shop_plus/build/order", req -> {
            throw new ApiError("暂不支持在线支付");
        });
        StandInServer.route("/v2/service/list", req -> {
            int type = req.intv("type", -1);
            return Store.get().servicePlans.where(p -> type < 0 || Store.id(p, "type") == type);
        });
    }

    /** The plans: type 1 = plus version, type 2 = SMS packs (in RechargeSmsActivity's order). */
    static void seed(Store store) {
        Object[][] plans = {
                {1, "VIP一年", 298}, {1, "VIP两年", 498}, {1, "VIP三年", 698},
                {2, "200条短信", 10}, {2, "1000条短信", 50}, {2, "2500条短信", 100}};
        for (Object[] p : plans) {
            JsonObject row = new JsonObject();
            row.addProperty("type", (Integer) p[0]);
            row.addProperty("desc", (String) p[1]);
            row.addProperty("price", (Integer) p[2]);
            store.servicePlans.insert(row);
        }
    }
}
