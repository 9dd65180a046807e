package pudding.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Backend stand-in: SMS notice settings, SMS logs and counts, and the WeChat mini-shop function switches (API.md
 * §3.17). SMS credit starts at 0 and nothing ever adds to it.
 */
class MessageApi {
    /** The switches of getMessageSetting / openOrCloseMessage. */
    private static final List<String> SWITCHES = Arrays.asList("member_loaded", "member_spending", "refund");
    private static final List<String> FUNCTIONS = Arrays.asList("FosterCare", "Bespoke");

    static void register() {
        StandInServer.route("/v2/Shop/getMessageSetting", MessageApi::getMessageSetting);
        StandInServer.route("/v2/Shop/openOrCloseMessage", MessageApi::openOrCloseMessage);
        StandInServer.route("/v2/Shop/findSmsSendLogCount", MessageApi::findSmsSendLogCount);
        StandInServer.route("/v2/Shop/findSmsSendLog", MessageApi::findSmsSendLog);
        StandInServer.route("/v2/Shop/WechatFunctionSetting/get", MessageApi::wechatFunctions);
        StandInServer.route("/v2/Shop/WechatFunctionSetting/updateIsOpen", MessageApi::updateIsOpen);
    }

    private static Object getMessageSetting(Req req) {
        JsonObject shop = req.shop();
        String sign = "【" + Store.str(shop, "name") + "】";
        JsonObject template = new JsonObject();
        template.addProperty("member_spending", sign + "尊敬的会员，您本次消费{金额}元，当前余额{余额}元。");
        template.addProperty("member_card_spending", sign + "尊敬的会员，您的{卡名}本次使用{次数}次，剩余{剩余次数}次。");
        template.addProperty("member_loaded", sign + "尊敬的会员，您已成功充值{金额}元，当前余额{余额}元。");
        template.addProperty("member_loaded_card", sign + "尊敬的会员，您的{卡名}已充值{次数}次，剩余{剩余次数}次。");
        template.addProperty("pet_repellent", sign + "您的爱宠{宠物名}该驱虫了（{日期}），请及时到店。");
        template.addProperty("pet_vaccine", sign + "您的爱宠{宠物名}该接种疫苗了（{日期}），请及时到店。");
        template.addProperty("refund", sign + "尊敬的会员，您的订单已退款{金额}元，当前余额{余额}元。");
        JsonObject row = settings(shop);
        JsonObject setting = new JsonObject();
        setting.add("message_numbers", val(String.valueOf(Store.id(shop, "sms_balance"))));
        for (String key : SWITCHES) {
            setting.add(key, val(Store.str(row, key)));
        }
        JsonObject data = new JsonObject();
        data.add("template", template);
        data.add("setting", setting);
        return data;
    }

    private static Object openOrCloseMessage(Req req) {
        JsonObject row = settings(req.shop());
        String key = req.need("key");
        if (!SWITCHES.contains(key)) {
            throw new ApiError("未知的短信设置");
        }
        row.addProperty(key, "1".equals(req.str("isOpen")) ? "1" : "0");
        return null;
    }

    private static Object findSmsSendLogCount(Req req) {
        JsonObject shop = req.shop();
        int shopId = Store.id(shop, "shop_id");
        JsonObject data = new JsonObject();
        data.addProperty("balance", Store.id(shop, "sms_balance"));
        data.addProperty("count", Store.get().smsLogs.where(l -> Store.id(l, "shop_id") == shopId).size());
        return data;
    }

    /** The shop's sent SMS in the range, grouped by day (newest first) as {Day, List}. */
    private static Object findSmsSendLog(Req req) {
        int shopId = Store.id(req.shop(), "shop_id");
        String type = req.str("type");
        Long start = req.time("startTime");
        Long end = req.time("endTime");
        List<JsonObject> logs = Store.get().smsLogs.where(l -> Store.id(l, "shop_id") == shopId
                && (type == null || type.isEmpty() || Store.str(l, "type").equals(type))
                && Store.within((long) Store.num(l, "created"), start, end));
        logs.sort((a, b) -> Long.compare((long) Store.num(b, "created"), (long) Store.num(a, "created")));
        Map<String, JsonArray> days = new LinkedHashMap<>();
        for (JsonObject log : logs) {
            days.computeIfAbsent(Store.day((long) Store.num(log, "created")), d -> new JsonArray()).add(log);
        }
        JsonArray data = new JsonArray();
        for (Map.Entry<String, JsonArray> day : days.entrySet()) {
            JsonObject group = new JsonObject();
            group.addProperty("Day", day.getKey());
            group.add("List", day.getValue());
            data.add(group);
        }
        return data;
    }

    private static Object wechatFunctions(Req req) {
        int shopId = Store.id(req.shop(), "shop_id");
        return Store.get().wechatFunctions.where(f -> Store.id(f, "shop_id") == shopId);
    }

    private static Object updateIsOpen(Req req) {
        int shopId = Store.id(req.shop(), "shop_id");
        String function = req.need("function");
        JsonObject row = Store.get().wechatFunctions.first(f -> Store.id(f, "shop_id") == shopId
                && Store.str(f, "function").equals(function));
        if (row == null) {
            throw new ApiError("未知的小程序功能");
        }
        int isOpen = req.intv("isOpen", 0) == 0 ? 0 : 1;
        row.addProperty("is_open", isOpen);
        return isOpen;
    }

    // ---- shared ----

    private static JsonObject val(String value) {
        JsonObject o = new JsonObject();
        o.addProperty("val", value);
        return o;
    }

    private static JsonObject settings(JsonObject shop) {
        int shopId = Store.id(shop, "shop_id");
        defaults(Store.get(), shopId);
        return Store.get().messageSettings.get(shopId);
    }

    /** A shop's default rows: notices off, both mini-shop functions closed. */
    static void defaults(Store store, int shopId) {
        if (store.messageSettings.get(shopId) == null) {
            JsonObject row = new JsonObject();
            for (String key : SWITCHES) {
                row.addProperty(key, "0");
            }
            store.messageSettings.insert(shopId, row);
        }
        for (String function : FUNCTIONS) {
            if (store.wechatFunctions.first(f -> Store.id(f, "shop_id") == shopId
                    && Store.str(f, "function").equals(function)) == null) {
                JsonObject row = new JsonObject();
                row.addProperty("shop_id", shopId);
                row.addProperty("function", function);
                row.addProperty("is_open", 0);
                store.wechatFunctions.insert(row);
            }
        }
    }

    static void seed(Store store) {
        // The seeded shops got their rows when ShopApi created them.
    }
}
