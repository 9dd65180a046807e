package pudding.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Backend stand-in: scratch cards, prizes, published activities and their winners (API.md §3.15); ads, the image
 * library, greeting cards and banners (§3.16). Platform content (card templates, prize categories,
 * images, greeting cards, banners) is seed data whose pictures are served by {@link Files}.
 */
class MarketingApi {

    static void register() {
        StandInServer.route("/v2/ScratchCard/getList", req -> {
            req.shop();
            return Store.get().scratchCards.all();
        });
        StandInServer.route("/v2/ScratchCard/Prize/Category/getList", req -> {
            req.shop();
            return Store.get().prizeCategories.where(c -> Store.id(c, "is_del") == 0);
        });
        StandInServer.route("/v2/ScratchCard/Activity/save", MarketingApi::saveActivity);
        StandInServer.route("/v2/ScratchCard/Activity/getActivityList", MarketingApi::activityList);
        StandInServer.route("/v2/ScratchCard/Activity/updateStatus", MarketingApi::updateStatus);
        StandInServer.route("/v2/ScratchCard/Activity/getActivityHitLog", MarketingApi::hitLogs);
        StandInServer.route("/v2/ScratchCard/Activity/awardPrize", MarketingApi::awardPrize);
        StandInServer.route("/v2/ad/getByPosition", MarketingApi::adsByPosition);
        StandInServer.route("/v2/ad/detail", req -> ad(req));
        StandInServer.route("/v2/ad/save", MarketingApi::saveAd);
        StandInServer.route("/v2/ad/delete", req -> {
            Store.get().ads.remove(Store.id(ad(req), "id"));
            return null;
        });
        StandInServer.route("/v2/Image/getList", req -> {
            req.shop();
            int type = req.intv("type", -1);
            return Store.get().images.where(i -> type < 0 || Store.id(i, "type") == type);
        });
        StandInServer.route("/v2/GreetingCard/getCategoryNames", MarketingApi::greetingCardNames);
        StandInServer.route("/v2/GreetingCard/search", MarketingApi::greetingCardSearch);
        StandInServer.route("/v2/Basic/getBanner", req -> Store.get().banners.all());
    }

    // ---- scratch card activities ----

    /** Publishes an activity from the JSON body; answers the URL of its public page. */
    private static Object saveActivity(Req req) {
        Store store = Store.get();
        JsonObject body = req.body();
        req.params.put("shopId", Store.str(body, "shopId"));
        JsonObject shop = req.shop();
        JsonObject card = store.scratchCards.get(Store.str(body, "scratchCardId"));
        if (card == null) {
            throw new ApiError("刮刮卡不存在");
        }
        long now = Store.now();
        int userId = Store.id(req.user(), "user_id");
        JsonObject activity = new JsonObject();
        activity.addProperty("shop_id", Store.id(shop, "shop_id"));
        activity.addProperty("scratch_card_id", Store.id(card, "scratch_card_id"));
        activity.addProperty("play_number", Store.id(body, "playNumber"));
        activity.addProperty("start_time", (long) Store.num(body, "startTime"));
        activity.addProperty("over_time", (long) Store.num(body, "overTime"));
        activity.addProperty("shop_name", Store.str(body, "shopName"));
        activity.addProperty("shop_address", Store.str(body, "shopAddress"));
        activity.addProperty("shop_phone", Store.str(body, "shopPhone"));
        activity.addProperty("weixin", Store.str(body, "weixin"));
        activity.addProperty("cash_start_time", (long) Store.num(body, "cashStartTime"));
        activity.addProperty("cash_over_time", (long) Store.num(body, "cashOverTime"));
        activity.addProperty("mark", Store.str(body, "mark"));
        activity.addProperty("status", 1);
        activity.addProperty("is_del", 0);
        activity.addProperty("created", now);
        activity.addProperty("updated", now);
        activity.addProperty("create_user_id", userId);
        activity.addProperty("update_user_id", userId);
        store.scratchActivities.insert(activity);
        int activityId = Store.id(activity, "shop_scratch_card_id");
        StringBuilder prizeList = new StringBuilder();
        if (body.has("prizes") && body.get("prizes").isJsonArray()) {
            for (JsonElement e : body.getAsJsonArray("prizes")) {
                JsonObject p = e.getAsJsonObject();
                JsonObject prize = new JsonObject();
                prize.addProperty("activity", activityId);
                prize.addProperty("prize_name", Store.str(p, "prizeName"));
                prize.addProperty("image_url", Store.str(p, "imageUrl"));
                prize.addProperty("total_number", Store.id(p, "totalNumber"));
                store.prizes.insert(prize);
                prizeList.append("<li>").append(esc(Store.str(p, "prizeName"))).append(" × ")
                        .append(Store.id(p, "totalNumber")).append("</li>");
            }
        }
        String title = Store.str(card, "name") + "刮刮卡";
        String url = page(title, "<h1>" + esc(title) + "</h1><p>" + esc(Store.str(body, "shopName"))
                + "</p><ul>" + prizeList + "</ul><p>" + esc(Store.str(body, "mark")) + "</p>");
        activity.addProperty("url", url);
        return url;
    }

    private static Object activityList(Req req) {
        Store store = Store.get();
        int shopId = Store.id(req.shop(), "shop_id");
        List<JsonObject> rows = store.scratchActivities.where(a -> Store.id(a, "shop_id") == shopId
                && Store.id(a, "is_del") == 0);
        JsonArray data = new JsonArray();
        for (int i = rows.size() - 1; i >= 0; i--) {
            JsonObject activity = new JsonObject();
            rows.get(i).entrySet().forEach(e -> activity.add(e.getKey(), e.getValue()));
            int id = Store.id(activity, "shop_scratch_card_id");
            List<JsonObject> prizes = store.prizes.where(p -> Store.id(p, "activity") == id);
            List<JsonObject> hits = store.hitLogs.where(h -> Store.id(h, "activity") == id);
            Set<String> players = new HashSet<>();
            int total = 0;
            JsonArray prizeArray = new JsonArray();
            for (JsonObject p : prizes) {
                total += Store.id(p, "total_number");
                JsonObject prize = new JsonObject();
                prize.addProperty("id", Store.id(p, "id"));
                prize.addProperty("prize_name", Store.str(p, "prize_name"));
                prize.addProperty("image_url", Store.str(p, "image_url"));
                prize.addProperty("total_number", Store.id(p, "total_number"));
                prizeArray.add(prize);
            }
            for (JsonObject h : hits) {
                players.add(Store.str(h, "wx_uid"));
            }
            JsonObject card = store.scratchCards.get(Store.id(activity, "scratch_card_id"));
            JsonObject cardObj = new JsonObject();
            cardObj.addProperty("scratch_card_id", Store.id(card, "scratch_card_id"));
            cardObj.addProperty("name", Store.str(card, "name"));
            cardObj.addProperty("image_url", Store.str(card, "image_url"));
            cardObj.addProperty("bg_url", Store.str(card, "bg_url"));
            activity.addProperty("play_number_real", players.size());
            activity.addProperty("hit_prize_number", hits.size());
            activity.addProperty("hit_chance", Math.max(0, total - hits.size()));
            activity.addProperty("has_prize", hits.isEmpty() ? 2 : 1);
            activity.add("prizes", prizeArray);
            activity.add("card", cardObj);
            data.add(activity);
        }
        return data;
    }

    /** Sets an activity's status ("-1" = taken down); a GET with the capitalised key Status. */
    private static Object updateStatus(Req req) {
        JsonObject activity = activity(req, "id");
        activity.addProperty("status", req.intv("Status", Store.id(activity, "status")));
        activity.addProperty("updated", Store.now());
        activity.addProperty("update_user_id", Store.id(req.user(), "user_id"));
        return null;
    }

    /** An activity's winners, optionally filtered by redeem code or nickname. */
    private static Object hitLogs(Req req) {
        int id = Store.id(activity(req, "id"), "shop_scratch_card_id");
        String code = req.str("code");
        String nickname = req.str("nickname");
        List<JsonObject> rows = Store.get().hitLogs.where(h -> Store.id(h, "activity") == id
                && (code == null || Store.str(h, "code").contains(code))
                && (nickname == null || Store.str(h, "nickname").contains(nickname)));
        int pageSize = 20;
        int pageCount = Math.max(1, (rows.size() + pageSize - 1) / pageSize);
        int page = Math.max(1, req.intv("page", 1));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * pageSize; i < Math.min(rows.size(), page * pageSize); i++) {
            JsonObject h = rows.get(i);
            JsonObject item = new JsonObject();
            item.addProperty("log_id", Store.id(h, "log_id"));
            item.addProperty("wx_uid", Store.str(h, "wx_uid"));
            item.addProperty("used", Store.id(h, "used"));
            item.addProperty("shop_scratch_card_id", id);
            item.addProperty("prize_id", Store.id(h, "prize_id"));
            item.addProperty("prize_name", Store.str(h, "prize_name"));
            item.addProperty("code", Store.str(h, "code"));
            JsonObject wxUser = new JsonObject();
            wxUser.addProperty("nickname", Store.str(h, "nickname"));
            wxUser.addProperty("head_img_url", Store.str(h, "head_img_url"));
            item.add("wx_user", wxUser);
            list.add(item);
        }
        JsonObject pager = new JsonObject();
        pager.addProperty("currentPage", page);
        pager.addProperty("pageCount", pageCount);
        pager.addProperty("pageSize", pageSize);
        pager.addProperty("count", rows.size());
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.add("pager", pager);
        return data;
    }

    private static Object awardPrize(Req req) {
        Store store = Store.get();
        int shopId = Store.id(req.shop(), "shop_id");
        JsonObject log = store.hitLogs.get(req.intv("logId", -1));
        JsonObject activity = log == null ? null : store.scratchActivities.get(Store.id(log, "activity"));
        if (activity == null || Store.id(activity, "shop_id") != shopId) {
            throw new ApiError("中奖记录不存在");
        }
        if (Store.id(log, "used") == 1) {
            throw new ApiError("该奖品已兑换");
        }
        log.addProperty("used", 1);
        return null;
    }

    /** The activity named by the given parameter, which must belong to the shopId's shop. */
    private static JsonObject activity(Req req, String key) {
        int shopId = Store.id(req.shop(), "shop_id");
        JsonObject activity = Store.get().scratchActivities.get(req.intv(key, -1));
        if (activity == null || Store.id(activity, "shop_id") != shopId) {
            throw new ApiError("活动不存在");
        }
        return activity;
    }

    // ---- ads ----

    private static Object adsByPosition(Req req) {
        int shopId = Store.id(req.shop(), "shop_id");
        int position = req.intv("position", 1);
        return Store.get().ads.where(a -> Store.id(a, "shop_id") == shopId && Store.id(a, "position") == position);
    }

    /** Inserts an ad, or updates the one named by id (only the fields sent change). */
    private static Object saveAd(Req req) {
        boolean isNew = req.str("id") == null || req.str("id").isEmpty();
        String title = req.need("title");
        JsonObject ad;
        if (isNew) {
            ad = new JsonObject();
            ad.addProperty("shop_id", Store.id(req.shop(), "shop_id"));
            ad.addProperty("type", 2);
            Store.get().ads.insert(ad);
        } else {
            ad = ad(req);
        }
        ad.addProperty("title", title);
        String[][] fields = {{"imageUrl", "image_url"}, {"url", "url"}, {"desc", "desc"}, {"content", "content"}};
        for (String[] f : fields) {
            if (isNew || req.str(f[0]) != null) {
                ad.addProperty(f[1], req.str(f[0]) == null ? "" : req.str(f[0]));
            }
        }
        ad.addProperty("position", req.intv("position", 1));
        return null;
    }

    /** The ad named by id, which must belong to the shopId's shop. */
    private static JsonObject ad(Req req) {
        int shopId = Store.id(req.shop(), "shop_id");
        JsonObject ad = Store.get().ads.get(req.intv("id", -1));
        if (ad == null || Store.id(ad, "shop_id") != shopId) {
            throw new ApiError("广告不存在");
        }
        return ad;
    }

    // ---- greeting cards ----

    private static Object greetingCardNames(Req req) {
        req.shop();
        List<String> names = new ArrayList<>();
        for (JsonObject card : Store.get().greetingCards.all()) {
            if (!names.contains(Store.str(card, "category_name"))) {
                names.add(Store.str(card, "category_name"));
            }
        }
        JsonArray data = new JsonArray();
        names.forEach(data::add);
        return data;
    }

    /** Greeting cards of a category and/or matching keywords, newest first, at most limit. */
    private static Object greetingCardSearch(Req req) {
        req.shop();
        String category = req.str("categoryName");
        String keywords = req.str("keywords");
        int limit = req.intv("limit", Integer.MAX_VALUE);
        List<JsonObject> cards = Store.get().greetingCards.where(c ->
                (category == null || category.isEmpty() || Store.str(c, "category_name").equals(category))
                && (keywords == null || Store.str(c, "name").contains(keywords)));
        cards.sort((a, b) -> Long.compare((long) Store.num(b, "created"), (long) Store.num(a, "created")));
        return new ArrayList<>(cards.subList(0, Math.min(cards.size(), Math.max(0, limit))));
    }

    // ---- served files ----

    /** A one-colour 64×64 PNG stored with {@link Files}; returns its address. */
    static String image(int rgb) {
        return Files.put(png(rgb), "png");
    }

    /** A small HTML page stored with {@link Files}; returns its address. */
    static String page(String title, String body) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title)
                + "</title></head><body>" + body + "</body></html>";
        return Files.put(html.getBytes(StandardCharsets.UTF_8), "html");
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static byte[] png(int rgb) {
        int size = 64;
        int stride = 1 + size * 3;
        byte[] raw = new byte[size * stride];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int at = y * stride + 1 + x * 3;
                raw[at] = (byte) (rgb >> 16);
                raw[at + 1] = (byte) (rgb >> 8);
                raw[at + 2] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) {
            idat.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(header);
            h.writeInt(size);
            h.writeInt(size);
            h.write(new byte[]{8, 2, 0, 0, 0}); // 8-bit RGB, no interlace
            chunk(out, "IHDR", header.toByteArray());
            chunk(out, "IDAT", idat.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        d.writeInt(data.length);
        d.write(name);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

    // ---- seeds ----

    static void seed(Store store) {
        long now = Store.now();
        long day = 86400;

        // Home banners.
        String[][] banners = {{"布丁宠物管家", "FFB74D"}, {"会员储值更优惠", "4FC3F7"}, {"预约洗护不排队", "81C784"}};
        for (String[] b : banners) {
            JsonObject row = new JsonObject();
            row.addProperty("image", image(Integer.parseInt(b[1], 16)));
            row.addProperty("url", page(b[0], "<h1>" + b[0] + "</h1>"));
            store.banners.insert(row);
        }

        // The image library: type 1 product pictures, type 2 ad pictures.
        Object[][] images = {
                {1, "狗粮", "F4A460"}, {1, "猫粮", "DEB887"}, {1, "宠物玩具", "BA68C8"},
                {2, "新店开业", "E57373"}, {2, "充值有礼", "FFD54F"}, {2, "洗护特惠", "4DB6AC"}, {2, "疫苗提醒", "7986CB"}};
        for (Object[] i : images) {
            JsonObject row = new JsonObject();
            row.addProperty("image_url", image(Integer.parseInt((String) i[2], 16)));
            row.addProperty("title", (String) i[1]);
            row.addProperty("type", (Integer) i[0]);
            row.addProperty("desc", (String) i[1]);
            row.addProperty("content", "");
            store.images.insert(row);
        }

        // Greeting cards (posters): name, category, colour, disabled.
        String[][] cards = {
                {"新春快乐", "节日祝福", "E53935", "false"}, {"中秋团圆", "节日祝福", "FB8C00", "false"},
                {"盛大开业", "开业促销", "8E24AA", "false"}, {"会员日特惠", "开业促销", "1E88E5", "false"},
                {"萌宠生日会", "宠物生日", "43A047", "false"}, {"生日派对", "宠物生日", "00ACC1", "true"}};
        for (int i = 0; i < cards.length; i++) {
            String[] c = cards[i];
            int rgb = Integer.parseInt(c[2], 16);
            JsonObject row = new JsonObject();
            row.addProperty("name", c[0]);
            row.addProperty("image_url", image(rgb));
            row.addProperty("category_name", c[1]);
            row.addProperty("mark", c[1] + "海报");
            row.addProperty("view_url", page(c[0], "<h1>" + c[0] + "</h1><p id=\"shop\"></p><script>"
                    + "function setData(d){if(d){document.getElementById('shop').innerText=d.shop;}}</script>"));
            row.addProperty("edit_url", page(c[0], "<h1>" + c[0] + "</h1><p id=\"shop\" contenteditable=\"true\"></p><script>"
                    + "function getTitle(name){document.getElementById('shop').innerText=name;}"
                    + "function getData(){return {name:'" + c[0] + "',shop:document.getElementById('shop').innerText};}"
                    + "</script>"));
            row.addProperty("bg_url", image(rgb));
            row.addProperty("is_disable", c[3]);
            row.addProperty("created", now - (cards.length - i) * day);
            store.greetingCards.insert(row);
        }

        // Scratch card templates.
        String[][] scratch = {{"新春", "D32F2F"}, {"店庆", "F57C00"}, {"会员日", "1976D2"}};
        for (int i = 0; i < scratch.length; i++) {
            int rgb = Integer.parseInt(scratch[i][1], 16);
            JsonObject row = new JsonObject();
            row.addProperty("name", scratch[i][0]);
            row.addProperty("image_url", image(rgb));
            row.addProperty("bg_url", image(0xBDBDBD));
            row.addProperty("mark", scratch[i][0] + "主题刮刮卡，顾客扫码即可参与刮奖。");
            row.addProperty("is_disable", 0);
            row.addProperty("created", now - (30 - i) * day);
            row.addProperty("view_url", page(scratch[i][0] + "刮刮卡", "<h1>" + scratch[i][0] + "刮刮卡</h1>"));
            store.scratchCards.insert(row);
        }

        // Prize categories.
        String[][] prizes = {{"宠物零食", "FF8A65"}, {"宠物玩具", "9575CD"}, {"洗护套餐", "4FC3F7"},
                {"优惠券", "FFD54F"}, {"宠物用品", "A1887F"}};
        for (String[] p : prizes) {
            JsonObject row = new JsonObject();
            row.addProperty("name", p[0]);
            row.addProperty("image_url", image(Integer.parseInt(p[1], 16)));
            row.addProperty("is_del", 0);
            row.addProperty("created", now - 60 * day);
            row.addProperty("updated", now - 60 * day);
            row.addProperty("deleted", 0);
            store.prizeCategories.insert(row);
        }

        // One published activity of demo shop 53 with two winners (the game page is outside the
        // app, so winners exist only as seed data).
        JsonObject shop = store.shops.get(53);
        JsonObject owner = store.users.get(Store.id(shop, "owner_user_id"));
        JsonObject activity = new JsonObject();
        activity.addProperty("shop_id", 53);
        activity.addProperty("scratch_card_id", 2);
        activity.addProperty("play_number", 3);
        activity.addProperty("start_time", now - 5 * day);
        activity.addProperty("over_time", now + 25 * day);
        activity.addProperty("shop_name", Store.str(shop, "name"));
        activity.addProperty("shop_address", Store.str(shop, "address"));
        activity.addProperty("shop_phone", Store.str(shop, "shop_phone"));
        activity.addProperty("weixin", Store.str(shop, "weixin"));
        activity.addProperty("cash_start_time", now - 5 * day);
        activity.addProperty("cash_over_time", now + 30 * day);
        activity.addProperty("mark", "到店出示兑奖码即可领取奖品");
        activity.addProperty("status", 1);
        activity.addProperty("is_del", 0);
        activity.addProperty("created", now - 5 * day);
        activity.addProperty("updated", now - 5 * day);
        activity.addProperty("create_user_id", Store.id(owner, "user_id"));
        activity.addProperty("update_user_id", Store.id(owner, "user_id"));
        activity.addProperty("url", page("店庆刮刮卡", "<h1>店庆刮刮卡</h1><p>" + Store.str(shop, "name") + "</p>"));
        store.scratchActivities.insert(activity);
        int activityId = Store.id(activity, "shop_scratch_card_id");
        String[][] activityPrizes = {{"宠物零食", "1", "10"}, {"洗护套餐", "3", "5"}};
        List<JsonObject> prizeRows = new ArrayList<>();
        for (String[] p : activityPrizes) {
            JsonObject row = new JsonObject();
            row.addProperty("activity", activityId);
            row.addProperty("prize_name", p[0]);
            row.addProperty("image_url", Store.str(store.prizeCategories.get(p[1]), "image_url"));
            row.addProperty("total_number", Integer.parseInt(p[2]));
            prizeRows.add(store.prizes.insert(row));
        }
        String[][] winners = {{"wx_demo_001", "小白", "A7K3Q9", "0", "0"}, {"wx_demo_002", "豆豆妈", "M2P8X4", "1", "1"}};
        for (String[] w : winners) {
            JsonObject prize = prizeRows.get(Integer.parseInt(w[4]));
            JsonObject row = new JsonObject();
            row.addProperty("activity", activityId);
            row.addProperty("prize_id", Store.id(prize, "id"));
            row.addProperty("prize_name", Store.str(prize, "prize_name"));
            row.addProperty("code", w[2]);
            row.addProperty("used", Integer.parseInt(w[3]));
            row.addProperty("wx_uid", w[0]);
            row.addProperty("nickname", w[1]);
            row.addProperty("head_img_url", image(0x90A4AE));
            store.hitLogs.insert(row);
        }
    }
}
