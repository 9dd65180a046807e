package pudding.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import static pudding.server.MemberApi.bs;
import static pudding.server.MemberApi.copy;
import static pudding.server.MemberApi.n;
import static pudding.server.MemberApi.parse;

/** API.md §3.8: the cashier's orders (build, read, delete, refund one line). */
class OrderApi {
    static void register() {
        StandInServer.route("/v2/Order/build", OrderApi::buildOrder);
        StandInServer.route("/v2/Order/getById", OrderApi::getById);
        StandInServer.route("/v2/Order/del", OrderApi::del);
        StandInServer.route("/v2/Order/refund", OrderApi::refund);
    }

    private static Object buildOrder(Req req) {
        JsonObject body = req.body();
        JsonObject shop = MemberApi.bodyShop(req, body);
        return build(shop, body).get("order_id");
    }

    /**
     * Creates the order and its lines: price = Σ out_price × number, actual_price = Σ line prices;
     * takes the numbers from stock, the uses (cardNumber) from the member's once card for that
     * product, the actual price from the balance for payWay 5; adds the member's spending and
     * points (1 a yuan) and the staff shares. Everything is checked before anything is written.
     */
    static JsonObject build(JsonObject shop, JsonObject body) {
        String memberText = bs(body, "memberId");
        JsonObject member = memberText == null || memberText.trim().isEmpty()
                ? null : MemberApi.shopMember(shop, (int) parse(memberText));
        long time = (long) parse(bs(body, "orderTime"));
        time = time > 0 ? time : Store.now();
        int payWay = (int) parse(bs(body, "payWay"));
        List<JsonObject> items = ProductApi.items(body, "products");
        if (items.isEmpty()) {
            throw new ApiError("请选择商品");
        }
        double price = 0;
        double actual = 0;
        List<JsonObject> products = new ArrayList<>();
        List<JsonObject> cards = new ArrayList<>();
        Map<JsonObject, Double> uses = new IdentityHashMap<>();
        StringBuilder names = new StringBuilder();
        for (JsonObject item : items) {
            JsonObject p = ProductApi.shopProduct(shop, (int) parse(bs(item, "productId")));
            double number = parse(bs(item, "number"));
            if (number <= 0) {
                throw new ApiError("商品数量不正确");
            }
            price += Store.num(p, "out_price") * number;
            actual += parse(bs(item, "price"));
            double cardNumber = parse(bs(item, "cardNumber"));
            JsonObject card = null;
            if (cardNumber > 0) {
                card = heldCard(member, Store.id(p, "product_id"), cardNumber, uses);
                uses.merge(card, cardNumber, Double::sum);
            }
            products.add(p);
            cards.add(card);
            names.append(names.length() == 0 ? "" : "、").append(Store.str(p, "name"));
        }
        if (payWay == 5 && (member == null || Store.num(member, "balance") < actual)) {
            throw new ApiError(member == null ? "散客不能使用余额支付" : "会员余额不足");
        }
        String optUser = bs(body, "optUserId");
        JsonObject order = new JsonObject();
        order.addProperty("shop_id", Store.id(shop, "shop_id"));
        order.addProperty("member_id", member == null ? 0 : Store.id(member, "member_id"));
        order.addProperty("opt_user_id", optUser == null ? 0 : (int) parse(optUser));
        order.addProperty("pay_way", payWay);
        order.addProperty("order_time", time);
        order.addProperty("mark", bs(body, "mark") == null ? "" : bs(body, "mark"));
        order.addProperty("price", n(price));
        order.addProperty("actual_price", n(actual));
        order.addProperty("refund_price", 0);
        order.addProperty("created", time);
        Store.get().orders.insert(order);
        int orderId = Store.id(order, "order_id");
        for (int i = 0; i < items.size(); i++) {
            JsonObject item = items.get(i);
            JsonObject p = products.get(i);
            double number = parse(bs(item, "number"));
            JsonObject line = new JsonObject();
            line.addProperty("order_id", orderId);
            line.addProperty("product_id", Store.id(p, "product_id"));
            line.addProperty("name", Store.str(p, "name"));
            line.addProperty("category_id", Store.id(p, "category_id"));
            line.addProperty("category_name", Store.str(Store.get().categories.get(Store.id(p, "category_id")), "name"));
            line.addProperty("out_price", n(Store.num(p, "out_price")));
            line.addProperty("in_price", n(Store.num(p, "in_price")));
            line.addProperty("commissions", n(Store.num(p, "commissions")));
            line.addProperty("is_server", Store.id(p, "is_server"));
            line.addProperty("order_number", n(number));
            line.addProperty("actual_price", n(parse(bs(item, "price"))));
            line.addProperty("card_number", n(parse(bs(item, "cardNumber"))));
            line.addProperty("card_id", cards.get(i) == null ? 0 : Store.id(cards.get(i), "card_id"));
            line.addProperty("is_refund", 0);
            line.addProperty("refund_price", 0);
            line.addProperty("version", 1);
            Store.get().orderProducts.insert(line);
            p.addProperty("stocks", (int) Math.round(Store.num(p, "stocks") - number));
        }
        for (Map.Entry<JsonObject, Double> use : uses.entrySet()) {
            use.getKey().addProperty("balance", n(Store.num(use.getKey(), "balance") - use.getValue()));
        }
        if (member != null) {
            if (payWay == 5) {
                member.addProperty("balance", n(Store.num(member, "balance") - actual));
            }
            member.addProperty("spending", n(Store.num(member, "spending") + actual));
            int points = (int) Math.floor(actual);
            if (points > 0) {
                member.addProperty("integral", n(Store.num(member, "integral") + points));
                MemberApi.integralLog(shop, member, -points, "消费获得积分", time);
            }
            member.addProperty("last_consumption", Math.max(time, (long) Store.num(member, "last_consumption")));
            member.addProperty("updated", Math.max(time, (long) Store.num(member, "updated")));
        }
        MemberApi.addMarketing(shop, body, actual, names.toString(), "order", orderId, time);
        return order;
    }

    /** The member's once card for this product with enough uses left (counting this order's other lines). */
    private static JsonObject heldCard(JsonObject member, int productId, double needed, Map<JsonObject, Double> uses) {
        if (member == null) {
            throw new ApiError("散客不能使用次卡");
        }
        int memberId = Store.id(member, "member_id");
        for (JsonObject held : Store.get().memberOnceCards.where(c -> Store.id(c, "member_id") == memberId)) {
            JsonObject card = Store.get().onceCards.get(Store.id(held, "card_id"));
            if (card != null && Store.id(card, "product_id") == productId
                    && Store.num(held, "balance") - uses.getOrDefault(held, 0.0) >= needed) {
                return held;
            }
        }
        throw new ApiError("次卡剩余次数不足");
    }

    private static Object getById(Req req) {
        JsonObject shop = req.shop();
        JsonObject order = Store.get().orders.get(req.intv("orderId", -1));
        if (order == null || Store.id(order, "shop_id") != Store.id(shop, "shop_id")) {
            return null;
        }
        return orderJson(shop, order);
    }

    /** An order as the order readers want it: member ({…} or []), user (operator), products with images. */
    static JsonObject orderJson(JsonObject shop, JsonObject order) {
        JsonObject out = copy(order);
        out.add("member", MemberApi.memberOrEmpty(Store.id(order, "member_id")));
        JsonObject user = MemberApi.userBrief(shop, Store.id(order, "opt_user_id"));
        if (user != null) {
            out.add("user", user);
        }
        JsonArray products = new JsonArray();
        for (JsonObject line : lines(Store.id(order, "order_id"))) {
            products.add(lineJson(line));
        }
        out.add("products", products);
        return out;
    }

    static List<JsonObject> lines(int orderId) {
        return Store.get().orderProducts.where(l -> Store.id(l, "order_id") == orderId);
    }

    /** A line with the images of its product (none once the product is deleted). */
    static JsonObject lineJson(JsonObject line) {
        JsonObject out = copy(line);
        JsonObject product = Store.get().products.get(Store.id(line, "product_id"));
        JsonElement images = product == null ? null : product.get("images");
        out.add("images", images == null ? new JsonArray() : images);
        return out;
    }

    private static JsonObject shopOrder(JsonObject shop, int orderId) {
        JsonObject order = Store.get().orders.get(orderId);
        if (order == null || Store.id(order, "shop_id") != Store.id(shop, "shop_id")) {
            throw new ApiError("未找到对应订单");
        }
        return order;
    }

    /**
     * Deletes the order with its lines and staff shares, undoing what it did: stock and once-card
     * uses of the lines not refunded come back, and the member's spending (and balance for payWay
     * 5) lose what was kept of the order. Points earned stay.
     */
    private static Object del(Req req) {
        JsonObject shop = req.shop();
        JsonObject order = shopOrder(shop, req.intv("orderId", -1));
        int orderId = Store.id(order, "order_id");
        for (JsonObject line : lines(orderId)) {
            if (Store.id(line, "is_refund") == 0) {
                giveBack(order, line);
            }
        }
        JsonObject member = Store.get().members.get(Store.id(order, "member_id"));
        if (member != null) {
            double kept = Store.num(order, "actual_price") - Store.num(order, "refund_price");
            if (Store.id(order, "pay_way") == 5) {
                member.addProperty("balance", n(Store.num(member, "balance") + kept));
            }
            member.addProperty("spending", n(Store.num(member, "spending") - kept));
        }
        Store.get().orderProducts.removeIf(l -> Store.id(l, "order_id") == orderId);
        Store.get().marketing.removeIf(m -> Store.str(m, "source").equals("order") && Store.id(m, "source_id") == orderId);
        Store.get().orders.remove(orderId);
        return new JsonObject();
    }

    /** Puts a line's numbers back in stock and its uses back on the once card. */
    private static void giveBack(JsonObject order, JsonObject line) {
        JsonObject product = Store.get().products.get(Store.id(line, "product_id"));
        if (product != null) {
            product.addProperty("stocks", (int) Math.round(Store.num(product, "stocks") + Store.num(line, "order_number")));
        }
        JsonObject held = MemberApi.memberCard(Store.id(order, "member_id"), Store.id(line, "card_id"), false);
        if (held != null && Store.num(line, "card_number") > 0) {
            held.addProperty("balance", n(Store.num(held, "balance") + Store.num(line, "card_number")));
        }
    }

    /**
     * Refunds one line: is_refund 1 with its refund_price, added to the order's refund_price; stock
     * and once-card uses come back; the member's spending drops by the refund, and the balance gets
     * it back for payWay 5.
     */
    private static Object refund(Req req) {
        JsonObject shop = req.shop();
        JsonObject order = shopOrder(shop, req.intv("orderId", -1));
        int orderId = Store.id(order, "order_id");
        int productId = req.intv("productId", -1);
        JsonObject line = Store.get().orderProducts.first(l -> Store.id(l, "order_id") == orderId
                && Store.id(l, "product_id") == productId && Store.id(l, "is_refund") == 0);
        if (line == null) {
            throw new ApiError("该商品已退款");
        }
        double amount = req.dbl("refundPrice", Store.num(line, "actual_price"));
        if (amount < 0) {
            throw new ApiError("退款金额不正确");
        }
        refundLine(order, line, amount);
        return new JsonObject();
    }

    static void refundLine(JsonObject order, JsonObject line, double amount) {
        line.addProperty("is_refund", 1);
        line.addProperty("refund_price", n(amount));
        order.addProperty("refund_price", n(Store.num(order, "refund_price") + amount));
        giveBack(order, line);
        JsonObject member = Store.get().members.get(Store.id(order, "member_id"));
        if (member != null) {
            if (Store.id(order, "pay_way") == 5) {
                member.addProperty("balance", n(Store.num(member, "balance") + amount));
            }
            member.addProperty("spending", n(Store.num(member, "spending") - amount));
        }
    }

    // ---- seed: recharges and orders of the demo shops, so their reports are not empty ----

    static void seed(Store store) {
        for (int shopId : new int[]{53, 64}) {
            JsonObject shop = store.shops.get(shopId);
            if (shop == null) {
                continue;
            }
            List<JsonObject> members = store.members.where(m -> Store.id(m, "shop_id") == shopId);
            JsonObject owner = null;
            JsonObject clerk = null;
            for (JsonObject link : store.shopUsers.where(l -> Store.id(l, "shop_id") == shopId)) {
                if (Store.str(link, "type").equals("1")) {
                    owner = owner == null ? store.users.get(Store.id(link, "user_id")) : owner;
                } else {
                    clerk = clerk == null ? store.users.get(Store.id(link, "user_id")) : clerk;
                }
            }
            if (members.size() < 5 || owner == null) {
                continue;
            }
            clerk = clerk == null ? owner : clerk;
            int ownerId = Store.id(owner, "user_id");
            int clerkId = Store.id(clerk, "user_id");
            long now = Store.now();
            long day = 86400;
            JsonObject washCard = store.onceCards.first(c -> Store.id(c, "shop_id") == shopId);
            MemberApi.recharge(shop, owner, body(shopId, members.get(0), 0, 1000, 1000, 2, clerkId, 5), now - 25 * day);
            MemberApi.recharge(shop, owner, body(shopId, members.get(3), 0, 3000, 3000, 1, ownerId, 5), now - 15 * day);
            if (washCard != null) {
                MemberApi.recharge(shop, clerk, body(shopId, members.get(1), Store.id(washCard, "card_id"), 10, 500, 2, clerkId, 10), now - 10 * day);
            }
            MemberApi.recharge(shop, clerk, body(shopId, members.get(2), 0, 300, 300, 3, 0, 0), now - day);

            seedOrder(shop, shares(0, 0), null, ownerId, 3, now - 40 * day, "", new Object[]{"小型犬成犬粮 2kg", 1, 168, 0});
            seedOrder(shop, shares(ownerId, 5), members.get(0), ownerId, 5, now - 20 * day, "",
                    new Object[]{"小型犬成犬粮 2kg", 2, 302.4, 0});
            seedOrder(shop, shares(clerkId, 10), members.get(1), 0, 3, now - 8 * day, "洗完修了指甲",
                    new Object[]{"小型犬洗澡", 1, 0, 1});
            JsonObject toys = seedOrder(shop, shares(0, 0), null, clerkId, 2, now - 3 * day, "",
                    new Object[]{"耐咬磨牙玩具", 2, 50, 0}, new Object[]{"伸缩牵引绳", 1, 69, 0});
            seedOrder(shop, shares(clerkId, 20), members.get(3), 0, 5, now - day, "", new Object[]{"造型美容", 1, 160, 0});
            seedOrder(shop, shares(0, 0), members.get(4), ownerId, 1, now - 3600, "", new Object[]{"全价成猫粮 1.8kg", 1, 339, 0});
            // the leash of the toy order came back
            int toysId = Store.id(toys, "order_id");
            refundLine(toys, store.orderProducts.first(l -> Store.id(l, "order_id") == toysId
                    && Store.str(l, "name").equals("伸缩牵引绳")), 69);
        }
    }

    private static JsonObject body(int shopId, JsonObject member, int cardId, int number, int amount, int payWay, int staffId, int percentage) {
        JsonObject body = shares(staffId, percentage);
        body.addProperty("shopId", shopId);
        body.addProperty("memberId", Store.id(member, "member_id"));
        body.addProperty("cardId", cardId);
        body.addProperty("number", number);
        body.addProperty("amount", amount);
        body.addProperty("payWay", payWay);
        return body;
    }

    /** A body whose "marketing" names one staff share (none when percentage is 0). */
    private static JsonObject shares(int staffId, int percentage) {
        JsonObject body = new JsonObject();
        JsonArray list = new JsonArray();
        if (percentage > 0) {
            JsonObject share = new JsonObject();
            share.addProperty("memberId", staffId);
            share.addProperty("percentage", percentage);
            list.add(share);
        }
        body.add("marketing", list);
        return body;
    }

    /** lines: {product name, number, line price, once-card uses}. */
    private static JsonObject seedOrder(JsonObject shop, JsonObject body, JsonObject member, int optUserId, int payWay, long time,
                                       String mark, Object[]... lines) {
        int shopId = Store.id(shop, "shop_id");
        body.addProperty("shopId", shopId);
        if (member != null) {
            body.addProperty("memberId", Store.id(member, "member_id"));
        }
        body.addProperty("optUserId", optUserId == 0 ? "" : String.valueOf(optUserId));
        body.addProperty("payWay", payWay);
        body.addProperty("orderTime", time);
        body.addProperty("mark", mark);
        JsonArray products = new JsonArray();
        for (Object[] line : lines) {
            JsonObject p = Store.get().products.first(r -> Store.id(r, "shop_id") == shopId && Store.str(r, "name").equals(line[0]));
            JsonObject item = new JsonObject();
            item.addProperty("productId", Store.id(p, "product_id"));
            item.addProperty("number", (Number) line[1]);
            item.addProperty("price", (Number) line[2]);
            if (((Number) line[3]).intValue() > 0) {
                item.addProperty("cardNumber", (Number) line[3]);
            }
            products.add(item);
        }
        body.add("products", products);
        return build(shop, body);
    }
}
