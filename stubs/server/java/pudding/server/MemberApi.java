package pudding.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * API.md §3.4-3.6, §3.9, §3.10: members and pets, the species catalogue, member levels (cards),
 * once cards, recharges and points. Also the small helpers the other areas of this file set
 * share (numbers, JSON bodies, paging, day groups, member and user briefs).
 */
class MemberApi {
    static final int MEMBER_PAGE = 15;
    static final int LOG_PAGE = 10;

    static void register() {
        StandInServer.route("/v2/Members/getList", MemberApi::getList);
        StandInServer.route("/v2/Members/getById", MemberApi::getById);
        StandInServer.route("/v2/Members/add", MemberApi::add);
        StandInServer.route("/v2/Members/update", MemberApi::update);
        StandInServer.route("/v2/Members/batchAdd", MemberApi::batchAdd);
        StandInServer.route("/v2/Members/del", MemberApi::del);
        StandInServer.route("/v2/Members/delPet", MemberApi::delPet);
        StandInServer.route("/v2/Species/getLevel", MemberApi::speciesLevels);
        StandInServer.route("/v2/Shop/getMemberLevelList", MemberApi::levelList);
        StandInServer.route("/v2/Shop/batchSetMemberLevel", MemberApi::batchSetLevels);
        StandInServer.route("/v2/Shop/delMemberLevel", MemberApi::delLevel);
        StandInServer.route("/v2/Shop/getOnceCards", MemberApi::onceCards);
        StandInServer.route("/v2/Shop/addOnceCards", MemberApi::addOnceCard);
        StandInServer.route("/v2/Shop/updateCardName", MemberApi::updateCardName);
        StandInServer.route("/v2/Shop/delOnceCard", MemberApi::delOnceCard);
        StandInServer.route("/v2/Members/getMemberOnceCards", MemberApi::memberOnceCards);
        StandInServer.route("/v2/Members/loaded", MemberApi::loaded);
        StandInServer.route("/v2/Members/loadedLogs", MemberApi::loadedLogs);
        StandInServer.route("/v2/Members/integralExchange", MemberApi::integralExchange);
        StandInServer.route("/v2/Members/integralExchange/log", MemberApi::integralLogList);
    }

    // ---- members ----

    private static Object getList(Req req) {
        int shopId = Store.id(req.shop(), "shop_id");
        List<JsonObject> rows = Store.get().members.where(m -> Store.id(m, "shop_id") == shopId
                && Store.id(m, "is_del") == 0 && matches(m, req));
        Collections.reverse(rows); // newest first
        int page = page(req);
        JsonArray members = new JsonArray();
        for (JsonObject m : slice(rows, page, MEMBER_PAGE)) {
            members.add(memberJson(m));
        }
        JsonObject data = new JsonObject();
        data.add("members", members);
        data.add("pager", pager(page, MEMBER_PAGE, rows.size()));
        return data;
    }

    /** The search and the filters of VipFilterActivity; an absent or empty key filters nothing. */
    private static boolean matches(JsonObject m, Req req) {
        String keywords = given(req, "keywords");
        if (keywords != null && !Store.str(m, "name").contains(keywords) && !Store.str(m, "phone").contains(keywords)) {
            return false;
        }
        if (given(req, "levelId") != null && Store.id(m, "level_id") != req.intv("levelId", -1)) {
            return false;
        }
        String birthday = given(req, "memberBirthday");
        if (birthday != null && !birthdayWithin((long) Store.num(m, "birthday"), birthday)) {
            return false;
        }
        String balance = given(req, "balance");
        if (balance != null && balance.contains(",")) {
            String[] range = balance.split(",");
            double min = parse(range[0]);
            double max = parse(range[1]);
            double value = Store.num(m, "balance");
            if (value < min || (max > 0 && value >= max)) {
                return false;
            }
        }
        String months = given(req, "lastConsumption");
        if (months != null) {
            Calendar since = Calendar.getInstance();
            since.add(Calendar.MONTH, -(int) parse(months));
            if (Store.num(m, "last_consumption") < since.getTimeInMillis() / 1000) {
                return false;
            }
        }
        String career = given(req, "career");
        return career == null || career.equals(Store.str(m, "career"));
    }

    /** day = birthday today, week = within the next 7 days, month = this month (year ignored). */
    private static boolean birthdayWithin(long birthday, String scope) {
        if (birthday <= 0) {
            return false;
        }
        Calendar b = Calendar.getInstance();
        b.setTimeInMillis(birthday * 1000);
        Calendar day = Calendar.getInstance();
        if (scope.equals("month")) {
            return b.get(Calendar.MONTH) == day.get(Calendar.MONTH);
        }
        int days = scope.equals("week") ? 7 : 1;
        for (int i = 0; i < days; i++) {
            if (b.get(Calendar.MONTH) == day.get(Calendar.MONTH)
                    && b.get(Calendar.DAY_OF_MONTH) == day.get(Calendar.DAY_OF_MONTH)) {
                return true;
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return false;
    }

    private static Object getById(Req req) {
        return memberJson(shopMember(req.shop(), req.intv("memberId", -1)));
    }

    private static final String[] MEMBER_TEXTS = {"name", "phone", "sex", "career", "addr", "skin", "like", "mark", "health"};

    private static Object add(Req req) {
        JsonObject body = req.body();
        JsonObject shop = bodyShop(req, body);
        JsonObject m = newMember(shop, bs(body, "name"), bs(body, "phone"));
        for (String key : MEMBER_TEXTS) {
            if (bs(body, key) != null) {
                m.addProperty(key, bs(body, key).trim());
            }
        }
        if (bs(body, "birthday") != null) {
            m.addProperty("birthday", n(parse(bs(body, "birthday"))));
        }
        return m.get("member_id");
    }

    /** Creates a member with everything empty or 0; refuses an empty name/phone or a phone in use. */
    static JsonObject newMember(JsonObject shop, String name, String phone) {
        if (name == null || name.trim().isEmpty() || phone == null || phone.trim().isEmpty()) {
            throw new ApiError("请输入会员姓名和手机号");
        }
        if (phoneTaken(Store.id(shop, "shop_id"), phone.trim(), 0)) {
            throw new ApiError("该手机号已是本店会员");
        }
        long now = Store.now();
        JsonObject m = new JsonObject();
        m.addProperty("shop_id", Store.id(shop, "shop_id"));
        for (String key : MEMBER_TEXTS) {
            m.addProperty(key, "");
        }
        m.addProperty("name", name.trim());
        m.addProperty("phone", phone.trim());
        m.addProperty("sex", "1");
        m.addProperty("birthday", 0);
        m.addProperty("balance", 0);
        m.addProperty("spending", 0);
        m.addProperty("integral", 0);
        m.addProperty("level_id", 0);
        m.addProperty("is_del", 0);
        m.addProperty("created", now);
        m.addProperty("updated", now);
        m.addProperty("last_consumption", 0);
        return Store.get().members.insert(m);
    }

    private static boolean phoneTaken(int shopId, String phone, int exceptId) {
        return Store.get().members.first(m -> Store.id(m, "shop_id") == shopId && Store.id(m, "is_del") == 0
                && Store.str(m, "phone").equals(phone) && Store.id(m, "member_id") != exceptId) != null;
    }

    /** Partial update: only the keys sent change; levelId "" removes the level. */
    private static Object update(Req req) {
        JsonObject body = req.body();
        JsonObject m = ownMember(req, (int) parse(bs(body, "memberId")));
        String phone = bs(body, "phone");
        if (phone != null && phoneTaken(Store.id(m, "shop_id"), phone.trim(), Store.id(m, "member_id"))) {
            throw new ApiError("该手机号已是本店会员");
        }
        for (String key : MEMBER_TEXTS) {
            if (bs(body, key) != null) {
                m.addProperty(key, bs(body, key).trim());
            }
        }
        if (bs(body, "birthday") != null) {
            m.addProperty("birthday", n(parse(bs(body, "birthday"))));
        }
        String levelId = bs(body, "levelId");
        if (levelId != null) {
            JsonObject level = Store.get().levels.get(levelId);
            if (!levelId.trim().isEmpty() && (level == null || Store.id(level, "shop_id") != Store.id(m, "shop_id"))) {
                throw new ApiError("会员卡不存在");
            }
            m.addProperty("level_id", level == null ? 0 : Store.id(level, "level_id"));
        }
        m.addProperty("updated", Store.now());
        return memberJson(m);
    }

    /** A top-level array of {name, phone, shopId}; rows without name/phone or with a phone in use are skipped. */
    private static Object batchAdd(Req req) {
        JsonArray created = new JsonArray();
        if (req.json == null || !req.json.isJsonArray()) {
            return created;
        }
        for (JsonElement e : req.json.getAsJsonArray()) {
            if (!e.isJsonObject()) {
                continue;
            }
            JsonObject item = e.getAsJsonObject();
            JsonObject shop = bodyShop(req, item);
            String name = bs(item, "name");
            String phone = bs(item, "phone");
            if (name == null || name.trim().isEmpty() || phone == null || phone.trim().isEmpty()
                    || phoneTaken(Store.id(shop, "shop_id"), phone.trim(), 0)) {
                continue;
            }
            created.add(newMember(shop, name, phone).get("member_id"));
        }
        return created;
    }

    private static Object del(Req req) {
        JsonObject m = ownMember(req, req.intv("memberId", -1));
        m.addProperty("is_del", 1);
        m.addProperty("updated", Store.now());
        return new JsonObject();
    }

    private static Object delPet(Req req) {
        JsonObject shop = req.shop();
        JsonObject pet = Store.get().pets.get(req.intv("petId", -1));
        if (pet == null) {
            throw new ApiError("宠物不存在");
        }
        shopMember(shop, Store.id(pet, "member_id"));
        Store.get().pets.remove(Store.id(pet, "member_pet_id"));
        return new JsonObject();
    }

    /** The member as every member reader wants it: row, level object (absent without one), pets, pet_name. */
    static JsonObject memberJson(JsonObject m) {
        JsonObject out = copy(m);
        JsonObject level = levelOf(m);
        if (level != null) {
            out.add("level", levelJson(level));
        }
        JsonArray pets = new JsonArray();
        int memberId = Store.id(m, "member_id");
        for (JsonObject pet : Store.get().pets.where(p -> Store.id(p, "member_id") == memberId)) {
            JsonObject p = copy(pet);
            JsonObject species = Store.get().species.get(Store.id(pet, "species_id"));
            JsonObject info = new JsonObject();
            info.addProperty("species_id", Store.id(pet, "species_id"));
            info.addProperty("name", Store.str(species, "name"));
            info.addProperty("type", Store.str(species, "type"));
            info.addProperty("pid", Store.id(species, "pid"));
            p.add("species_info", info);
            pets.add(p);
        }
        out.add("pets", pets);
        out.addProperty("pet_name", pets.size() == 0 ? "" : Store.str(pets.get(0).getAsJsonObject(), "name"));
        return out;
    }

    static JsonObject levelOf(JsonObject m) {
        JsonObject level = Store.get().levels.get(Store.id(m, "level_id"));
        return level != null && Store.id(level, "shop_id") == Store.id(m, "shop_id") ? level : null;
    }

    /** A member of this shop (deleted ones included, as past orders still name them). */
    static JsonObject shopMember(JsonObject shop, int memberId) {
        JsonObject m = Store.get().members.get(memberId);
        if (m == null || Store.id(m, "shop_id") != Store.id(shop, "shop_id")) {
            throw new ApiError("会员不存在");
        }
        return m;
    }

    /** A member of a shop the signed-in user belongs to, for the paths that send no shopId. */
    private static JsonObject ownMember(Req req, int memberId) {
        JsonObject m = Store.get().members.get(memberId);
        if (m == null) {
            req.user();
            throw new ApiError("会员不存在");
        }
        req.params.put("shopId", Store.str(m, "shop_id"));
        req.shop();
        return m;
    }

    // ---- species ----

    private static Object speciesLevels(Req req) {
        req.user();
        JsonArray groups = new JsonArray();
        for (JsonObject top : Store.get().species.where(s -> Store.id(s, "pid") == 0)) {
            int topId = Store.id(top, "species_id");
            JsonObject group = copy(top);
            JsonArray list = new JsonArray();
            for (JsonObject breed : Store.get().species.where(s -> Store.id(s, "pid") == topId)) {
                list.add(breed);
            }
            group.add("list", list);
            groups.add(group);
        }
        return groups;
    }

    // ---- member levels ----

    private static Object levelList(Req req) {
        int shopId = Store.id(req.shop(), "shop_id");
        JsonArray out = new JsonArray();
        for (JsonObject level : Store.get().levels.where(l -> Store.id(l, "shop_id") == shopId)) {
            out.add(levelJson(level));
        }
        return out;
    }

    static JsonObject levelJson(JsonObject level) {
        return copy(level);
    }

    /** Upserts every item: with levelId it updates that level, without it adds one. */
    private static Object batchSetLevels(Req req) {
        if (req.json == null || !req.json.isJsonArray()) {
            return new JsonObject();
        }
        for (JsonElement e : req.json.getAsJsonArray()) {
            JsonObject item = e.getAsJsonObject();
            JsonObject shop = bodyShop(req, item);
            String levelId = bs(item, "levelId");
            JsonObject level;
            if (levelId != null && !levelId.isEmpty()) {
                level = Store.get().levels.get(levelId);
                if (level == null || Store.id(level, "shop_id") != Store.id(shop, "shop_id")) {
                    throw new ApiError("会员卡不存在");
                }
            } else {
                level = newLevel(shop, "", 0, 10, 0);
            }
            if (bs(item, "name") != null) {
                level.addProperty("name", bs(item, "name"));
            }
            if (bs(item, "price") != null) {
                level.addProperty("price", n(parse(bs(item, "price"))));
            }
            if (bs(item, "discount") != null) {
                if (levelId == null || levelId.isEmpty()) {
                    level.addProperty("discount_for_service", n(parse(bs(item, "discount"))));
                }
                level.addProperty("discount", n(parse(bs(item, "discount"))));
            }
            if (bs(item, "givePrice") != null) {
                level.addProperty("give_price", n(parse(bs(item, "givePrice"))));
            }
        }
        return new JsonObject();
    }

    static JsonObject newLevel(JsonObject shop, String name, double price, double discount, double givePrice) {
        JsonObject level = new JsonObject();
        level.addProperty("shop_id", Store.id(shop, "shop_id"));
        level.addProperty("name", name);
        level.addProperty("price", n(price));
        level.addProperty("discount", n(discount));
        level.addProperty("discount_for_service", n(discount));
        level.addProperty("give_price", n(givePrice));
        level.addProperty("enable_plus", "0");
        return Store.get().levels.insert(level);
    }

    private static Object delLevel(Req req) {
        int shopId = Store.id(req.shop(), "shop_id");
        JsonObject level = Store.get().levels.get(req.intv("levelId", -1));
        if (level == null || Store.id(level, "shop_id") != shopId) {
            throw new ApiError("会员卡不存在");
        }
        int levelId = Store.id(level, "level_id");
        if (Store.get().members.first(m -> Store.id(m, "level_id") == levelId && Store.id(m, "is_del") == 0) != null) {
            throw new ApiError("此会员卡已有会员持有，不能删除");
        }
        Store.get().levels.remove(levelId);
        return new JsonObject();
    }

    // ---- once cards ----

    private static Object onceCards(Req req) {
        int shopId = Store.id(req.shop(), "shop_id");
        JsonArray out = new JsonArray();
        for (JsonObject card : Store.get().onceCards.where(c -> Store.id(c, "shop_id") == shopId)) {
            JsonObject c = cardJson(card);
            if (c != null) {
                out.add(c);
            }
        }
        return out;
    }

    /** A template with its one product; null when that product is gone. */
    private static JsonObject cardJson(JsonObject card) {
        JsonObject product = Store.get().products.get(Store.id(card, "product_id"));
        if (product == null) {
            return null;
        }
        JsonObject out = copy(card);
        JsonArray products = new JsonArray();
        products.add(ProductApi.productJson(product));
        out.add("products", products);
        return out;
    }

    private static Object addOnceCard(Req req) {
        JsonObject shop = req.shop();
        JsonObject product = ProductApi.shopProduct(shop, req.intv("productId", -1));
        return newOnceCard(shop, req.need("cardName"), product).get("card_id");
    }

    static JsonObject newOnceCard(JsonObject shop, String name, JsonObject product) {
        JsonObject card = new JsonObject();
        card.addProperty("shop_id", Store.id(shop, "shop_id"));
        card.addProperty("card_name", name);
        card.addProperty("product_id", Store.id(product, "product_id"));
        return Store.get().onceCards.insert(card);
    }

    private static JsonObject shopCard(JsonObject shop, int cardId) {
        JsonObject card = Store.get().onceCards.get(cardId);
        if (card == null || Store.id(card, "shop_id") != Store.id(shop, "shop_id")) {
            throw new ApiError("次卡不存在");
        }
        return card;
    }

    private static Object updateCardName(Req req) {
        JsonObject card = shopCard(req.shop(), req.intv("cardId", -1));
        card.addProperty("card_name", req.need("cardName"));
        return new JsonObject();
    }

    /** Refused while a member still holds uses of the card. */
    private static Object delOnceCard(Req req) {
        JsonObject card = shopCard(req.shop(), req.intv("cardId", -1));
        int cardId = Store.id(card, "card_id");
        if (Store.get().memberOnceCards.first(c -> Store.id(c, "card_id") == cardId && Store.num(c, "balance") > 0) != null) {
            throw new ApiError("此次卡还有会员在使用，不能删除");
        }
        Store.get().memberOnceCards.removeIf(c -> Store.id(c, "card_id") == cardId);
        Store.get().onceCards.remove(cardId);
        return new JsonObject();
    }

    private static Object memberOnceCards(Req req) {
        JsonObject shop = req.shop();
        int memberId = Store.id(shopMember(shop, req.intv("memberId", -1)), "member_id");
        JsonArray out = new JsonArray();
        for (JsonObject held : Store.get().memberOnceCards.where(c -> Store.id(c, "member_id") == memberId)) {
            JsonObject card = Store.get().onceCards.get(Store.id(held, "card_id"));
            JsonObject c = card == null ? null : cardJson(card);
            if (c != null) {
                c.addProperty("balance", (int) Store.num(held, "balance"));
                out.add(c);
            }
        }
        return out;
    }

    /** The member's holding of a once card; created with balance 0 when asked to. */
    static JsonObject memberCard(int memberId, int cardId, boolean create) {
        JsonObject held = Store.get().memberOnceCards.first(c -> Store.id(c, "member_id") == memberId && Store.id(c, "card_id") == cardId);
        if (held == null && create) {
            held = new JsonObject();
            held.addProperty("member_id", memberId);
            held.addProperty("card_id", cardId);
            held.addProperty("balance", 0);
            Store.get().memberOnceCards.insert(held);
        }
        return held;
    }

    // ---- recharge and points ----

    private static Object loaded(Req req) {
        JsonObject body = req.body();
        JsonObject shop = bodyShop(req, body);
        return recharge(shop, req.user(), body, Store.now()).get("id");
    }

    /**
     * A recharge: cardId 0 adds money to the balance (plus the level's bonus when the amount reaches
     * the level's price), any other cardId adds uses to that once card (paid from the balance when
     * payWay is 5). Writes the loaded log and the staff shares.
     */
    static JsonObject recharge(JsonObject shop, JsonObject user, JsonObject body, long time) {
        JsonObject m = shopMember(shop, (int) parse(bs(body, "memberId")));
        int cardId = (int) parse(bs(body, "cardId"));
        double number = parse(bs(body, "number"));
        double amount = parse(bs(body, "amount"));
        int payWay = (int) parse(bs(body, "payWay"));
        if (number <= 0 || amount < 0) {
            throw new ApiError("请输入正确的充值数额");
        }
        double give = 0;
        double current;
        String desc;
        if (cardId == 0) {
            JsonObject level = levelOf(m);
            if (level != null && amount >= Store.num(level, "price")) {
                give = Store.num(level, "give_price");
            }
            current = Store.num(m, "balance") + amount + give;
            m.addProperty("balance", n(current));
            desc = "会员卡充值";
        } else {
            JsonObject card = shopCard(shop, cardId);
            if (payWay == 5) {
                if (Store.num(m, "balance") < amount) {
                    throw new ApiError("会员余额不足");
                }
                m.addProperty("balance", n(Store.num(m, "balance") - amount));
            }
            JsonObject held = memberCard(Store.id(m, "member_id"), cardId, true);
            current = Store.num(held, "balance") + number;
            held.addProperty("balance", n(current));
            desc = Store.str(card, "card_name");
        }
        m.addProperty("updated", Math.max(time, (long) Store.num(m, "updated")));
        JsonObject log = new JsonObject();
        log.addProperty("shop_id", Store.id(shop, "shop_id"));
        log.addProperty("member_id", Store.id(m, "member_id"));
        log.addProperty("card_id", cardId);
        log.addProperty("number", n(number));
        log.addProperty("amount", n(amount));
        log.addProperty("give_number", n(give));
        log.addProperty("current_number", n(current));
        log.addProperty("pay_way", payWay);
        log.addProperty("user_id", Store.id(user, "user_id"));
        log.addProperty("created", time);
        Store.get().loadedLogs.insert(log);
        addMarketing(shop, body, amount, desc, "loaded", Store.id(log, "id"), time);
        return log;
    }

    /** One marketing row per staff share of the body's "marketing" array ({memberId: user id, percentage}). */
    static void addMarketing(JsonObject shop, JsonObject body, double amount, String desc, String source, int sourceId, long time) {
        JsonElement shares = body.get("marketing");
        if (shares == null || !shares.isJsonArray()) {
            return;
        }
        for (JsonElement e : shares.getAsJsonArray()) {
            JsonObject share = e.getAsJsonObject();
            JsonObject row = new JsonObject();
            row.addProperty("shop_id", Store.id(shop, "shop_id"));
            row.addProperty("user_id", (int) parse(bs(share, "memberId")));
            row.addProperty("percentage", n(parse(bs(share, "percentage"))));
            row.addProperty("amount", n(amount));
            row.addProperty("second_desc", desc);
            row.addProperty("source", source);
            row.addProperty("source_id", sourceId);
            row.addProperty("created", time);
            Store.get().marketing.insert(row);
        }
    }

    private static Object loadedLogs(Req req) {
        JsonObject shop = req.shop();
        int memberId = Store.id(shopMember(shop, req.intv("memberId", -1)), "member_id");
        Long start = req.time("startTime");
        Long end = req.time("endTime");
        List<JsonObject> logs = Store.get().loadedLogs.where(l -> Store.id(l, "member_id") == memberId
                && Store.within((long) Store.num(l, "created"), start, end));
        sortDesc(logs, "created");
        double amount = 0;
        JsonArray list = new JsonArray();
        for (JsonObject log : logs) {
            amount += Store.num(log, "amount");
            list.add(loadedLogJson(shop, log));
        }
        JsonObject data = new JsonObject();
        data.addProperty("amount", n(amount));
        data.addProperty("loadedTimes", logs.size());
        data.add("loadedCashLogs", list);
        return data;
    }

    /** A loaded log with its operator ({truename, type}) and card ({card_id 0} for the balance). */
    static JsonObject loadedLogJson(JsonObject shop, JsonObject log) {
        JsonObject out = copy(log);
        JsonObject user = userBrief(shop, Store.id(log, "user_id"));
        if (user != null) {
            out.add("user", user);
        }
        JsonObject card = new JsonObject();
        JsonObject template = Store.get().onceCards.get(Store.id(log, "card_id"));
        card.addProperty("card_id", Store.id(log, "card_id"));
        card.addProperty("card_name", template == null ? "" : Store.str(template, "card_name"));
        out.add("card", card);
        out.add("member", memberOrEmpty(Store.id(log, "member_id")));
        return out;
    }

    private static Object integralExchange(Req req) {
        JsonObject shop = req.shop();
        JsonObject m = shopMember(shop, req.intv("memberId", -1));
        int integral = req.intv("integral", 0);
        if (integral <= 0) {
            throw new ApiError("请输入兑换积分");
        }
        if (Store.num(m, "integral") < integral) {
            throw new ApiError("积分不足");
        }
        m.addProperty("integral", n(Store.num(m, "integral") - integral));
        integralLog(shop, m, integral, req.str("mark") == null ? "" : req.str("mark"), Store.now());
        JsonObject data = new JsonObject();
        data.add("integral", m.get("integral"));
        return data;
    }

    /** use_integral: positive = spent, negative = earned. */
    static void integralLog(JsonObject shop, JsonObject m, double useIntegral, String mark, long time) {
        JsonObject log = new JsonObject();
        log.addProperty("shop_id", Store.id(shop, "shop_id"));
        log.addProperty("member_id", Store.id(m, "member_id"));
        log.addProperty("use_integral", n(useIntegral));
        log.addProperty("mark", mark);
        log.addProperty("created", time);
        Store.get().integralLogs.insert(log);
    }

    private static Object integralLogList(Req req) {
        JsonObject shop = req.shop();
        int memberId = Store.id(shopMember(shop, req.intv("memberId", -1)), "member_id");
        List<JsonObject> logs = Store.get().integralLogs.where(l -> Store.id(l, "member_id") == memberId);
        sortDesc(logs, "created");
        int page = page(req);
        JsonArray list = new JsonArray();
        for (JsonObject log : slice(logs, page, LOG_PAGE)) {
            list.add(log);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.add("pager", pager(page, LOG_PAGE, logs.size()));
        return data;
    }

    // ---- helpers shared by MemberApi, ProductApi, OrderApi, StatisticsApi, TaskApi, SpendingApi ----

    /** A number as stored and sent: whole values as integers, others rounded to cents. */
    static Number n(double value) {
        double cents = Math.round(value * 100) / 100.0;
        return cents == Math.rint(cents) && Math.abs(cents) < 1e15 ? (Number) (long) cents : (Number) cents;
    }

    static double parse(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** A body value as text (numbers and strings alike); null when absent or JSON null. */
    static String bs(JsonObject body, String key) {
        JsonElement e = body == null ? null : body.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    /** A parameter that is present and non-empty (trimmed), else null. */
    static String given(Req req, String key) {
        String value = req.str(key);
        return value == null || value.trim().isEmpty() ? null : value.trim();
    }

    /** The shop named by a JSON body's shopId, checked like {@link Req#shop()}. */
    static JsonObject bodyShop(Req req, JsonObject body) {
        req.params.put("shopId", bs(body, "shopId") == null ? "" : bs(body, "shopId"));
        return req.shop();
    }

    static JsonObject copy(JsonObject row) {
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : row.entrySet()) {
            out.add(e.getKey(), e.getValue());
        }
        return out;
    }

    /** The page asked for, 1-based (page < 1 counts as 1). */
    static int page(Req req) {
        return Math.max(1, req.intv("page", 1));
    }

    static <T> List<T> slice(List<T> all, int page, int size) {
        int from = Math.min(all.size(), (page - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    static JsonObject pager(int page, int size, int count) {
        JsonObject pager = new JsonObject();
        pager.addProperty("pageSize", size);
        pager.addProperty("currentPage", page);
        pager.addProperty("pageCount", Math.max(1, (count + size - 1) / size));
        pager.addProperty("count", count);
        return pager;
    }

    /** Newest first by a time field (ties: higher id first, as rows are kept in insertion order). */
    static void sortDesc(List<JsonObject> rows, String timeKey) {
        Collections.reverse(rows);
        rows.sort((a, b) -> Double.compare(Store.num(b, timeKey), Store.num(a, timeKey)));
    }

    /** Rows grouped by the yyyy-MM-dd of a time field, newest day first, rows newest first. */
    static Map<String, List<JsonObject>> byDay(List<JsonObject> rows, String timeKey) {
        List<JsonObject> sorted = new ArrayList<>(rows);
        sortDesc(sorted, timeKey);
        Map<String, List<JsonObject>> days = new LinkedHashMap<>();
        for (JsonObject row : sorted) {
            days.computeIfAbsent(Store.day((long) Store.num(row, timeKey)), d -> new ArrayList<>()).add(row);
        }
        return days;
    }

    /** A day group's head: day and week. */
    static JsonObject dayHead(String day, List<JsonObject> rows, String timeKey) {
        JsonObject group = new JsonObject();
        group.addProperty("day", day);
        group.addProperty("week", Store.week((long) Store.num(rows.get(0), timeKey)));
        return group;
    }

    /** {member_id, name, sex, phone} of a member, or [] for a walk-in (loopj readers). */
    static JsonElement memberOrEmpty(int memberId) {
        JsonObject m = Store.get().members.get(memberId);
        if (m == null) {
            return new JsonArray();
        }
        JsonObject out = new JsonObject();
        out.addProperty("member_id", memberId);
        out.addProperty("name", Store.str(m, "name"));
        out.addProperty("sex", Store.str(m, "sex"));
        out.addProperty("phone", Store.str(m, "phone"));
        return out;
    }

    /** {user_id, truename, type} of a user in this shop; null when the id names no one. */
    static JsonObject userBrief(JsonObject shop, int userId) {
        JsonObject user = Store.get().users.get(userId);
        if (user == null) {
            return null;
        }
        JsonObject link = Store.get().link(shop, user);
        JsonObject out = new JsonObject();
        out.addProperty("user_id", userId);
        out.addProperty("truename", Store.str(user, "truename"));
        out.addProperty("type", link == null ? "2" : Store.str(link, "type"));
        return out;
    }

    // ---- seed ----

    private static final Map<String, Integer> SPECIES = new HashMap<>();

    static void seed(Store store) {
        seedSpecies(store, "狗", "Dog", new String[]{"泰迪", "金毛", "哈士奇", "萨摩耶", "拉布拉多", "柯基", "比熊",
                "博美", "雪纳瑞", "边境牧羊犬", "法国斗牛犬", "柴犬", "吉娃娃", "德国牧羊犬", "阿拉斯加", "中华田园犬"}, 6);
        seedSpecies(store, "猫", "Cat", new String[]{"英国短毛猫", "美国短毛猫", "布偶猫", "暹罗猫", "波斯猫", "加菲猫",
                "苏格兰折耳猫", "缅因猫", "俄罗斯蓝猫", "中华田园猫"}, 4);
        for (int shopId : new int[]{53, 64}) {
            JsonObject shop = store.shops.get(shopId);
            if (shop == null) {
                continue;
            }
            JsonObject silver = newLevel(shop, "银卡", 500, 9.5, 50);
            JsonObject gold = newLevel(shop, "金卡", 1000, 9, 150);
            gold.addProperty("discount_for_service", 8.5);
            gold.addProperty("enable_plus", "1");
            JsonObject diamond = newLevel(shop, "钻石卡", 3000, 8, 600);
            diamond.addProperty("enable_plus", "1");
            long day = 86400;
            long now = Store.now();
            seedMember(shop, "张伟", "13800000001", "1", gold, now - 90 * day, yearsAgo(30, -100), "豆豆", "泰迪", "1");
            seedMember(shop, "李娜", "13800000002", "2", silver, now - 60 * day, yearsAgo(25, 0), "咪咪", "布偶猫", "2");
            seedMember(shop, "王芳", "13800000003", "2", null, now - 45 * day, yearsAgo(28, 3), "旺财", "金毛", "1");
            seedMember(shop, "刘洋", "13800000004", "1", diamond, now - 20 * day, 0, null, null, null);
            seedMember(shop, "陈静", "13800000005", "2", null, now - 2 * day, 0, "小白", "萨摩耶", "2");
        }
    }

    /** Seconds of the calendar day that lies the given years back and days ahead of now. */
    private static long yearsAgo(int years, int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -years);
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTimeInMillis() / 1000;
    }

    private static void seedSpecies(Store store, String name, String type, String[] breeds, int recommended) {
        JsonObject top = new JsonObject();
        top.addProperty("pid", 0);
        top.addProperty("name", name);
        top.addProperty("type", type);
        top.addProperty("is_recommend", "0");
        int topId = Store.id(store.species.insert(top), "species_id");
        for (int i = 0; i < breeds.length; i++) {
            JsonObject breed = new JsonObject();
            breed.addProperty("pid", topId);
            breed.addProperty("name", breeds[i]);
            breed.addProperty("type", type);
            breed.addProperty("is_recommend", i < recommended ? "1" : "0");
            SPECIES.put(breeds[i], Store.id(store.species.insert(breed), "species_id"));
        }
    }

    private static void seedMember(JsonObject shop, String name, String phone, String sex, JsonObject level, long created,
                                   long birthday, String pet, String breed, String petSex) {
        JsonObject m = newMember(shop, name, phone);
        m.addProperty("sex", sex);
        m.addProperty("birthday", birthday);
        m.addProperty("created", created);
        m.addProperty("updated", created);
        m.addProperty("level_id", level == null ? 0 : Store.id(level, "level_id"));
        if (pet != null) {
            JsonObject p = new JsonObject();
            p.addProperty("member_id", Store.id(m, "member_id"));
            p.addProperty("name", pet);
            p.addProperty("sex", petSex);
            p.addProperty("birthday", created - 400 * 86400L);
            p.addProperty("species_id", SPECIES.get(breed));
            p.addProperty("mark", "");
            p.addProperty("next_vaccine_time", 0);
            p.addProperty("next_repellent_time", 0);
            p.addProperty("next_vaccine_is_notice", "0");
            p.addProperty("next_repellent_is_notice", "0");
            Store.get().pets.insert(p);
        }
    }
}
