package pudding.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

/**
 * Backend stand-in: shops, the home figures, certification, staff (API.md §3.2, §3.3) and the
 * image upload (§3.19).
 */
class ShopApi {
    /** Every power code (API.md §2), which the owner of a shop holds. */
    static final String ALL_POWERS = "2,3,4,5,6,7,8";

    static void register() {
        StandInServer.route("/v2/Shop/create", ShopApi::create);
        StandInServer.route("/v2/Shop/getDefaultShop", ShopApi::getDefaultShop);
        StandInServer.route("/v2/Shop/updateName", ShopApi::updateName);
        StandInServer.route("/v2/Shop/getIndexData", ShopApi::getIndexData);
        StandInServer.route("/v2/Shop/Certification/get",
                req -> Store.get().certifications.get(Store.id(req.shop(), "shop_id")));
        StandInServer.route("/v2/Shop/Certification/apply", ShopApi::certificationApply);
        StandInServer.route("/v2/Shop/getStaff", ShopApi::getStaff);
        StandInServer.route("/v2/Shop/addStaff", ShopApi::addStaff);
        StandInServer.route("/v2/Shop/updateStaffPowers", ShopApi::updateStaffPowers);
        StandInServer.route("/v2/Shop/deleteStaff", ShopApi::deleteStaff);
        StandInServer.route("/v2/File/uploadImage", ShopApi::uploadImage);
    }

    // ---- shops ----

    private static Object create(Req req) {
        JsonObject user = req.user();
        JsonObject shop = createShop(Store.get(), 0, req.need("name"), "", "", "", user);
        user.addProperty("default_shop_id", Store.id(shop, "shop_id"));
        return null;
    }

    private static Object getDefaultShop(Req req) {
        List<JsonObject> shops = shopsOf(req.user());
        int defaultId = Store.id(req.user(), "default_shop_id");
        for (JsonObject shop : shops) {
            if (Store.id(shop, "shop_id") == defaultId) {
                return shop;
            }
        }
        return shops.isEmpty() ? null : shops.get(0);
    }

    private static Object updateName(Req req) {
        JsonObject shop = ownedShop(req);
        shop.addProperty("name", req.need("name"));
        return null;
    }

    /** The home header: pending tasks, orders this month and recharges this month. */
    private static Object getIndexData(Req req) {
        Store store = Store.get();
        int shopId = Store.id(req.shop(), "shop_id");
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long monthStart = c.getTimeInMillis() / 1000;
        int tasks = store.tasks.where(t -> Store.id(t, "shop_id") == shopId
                && Store.id(t, "status") == 1).size();
        int orders = store.orders.where(o -> Store.id(o, "shop_id") == shopId
                && (long) Store.num(o, "order_time") >= monthStart).size();
        double amount = 0;
        for (JsonObject log : store.loadedLogs.where(l -> Store.id(l, "shop_id") == shopId
                && (long) Store.num(l, "created") >= monthStart)) {
            amount += Store.num(log, "amount");
        }
        JsonObject data = new JsonObject();
        data.addProperty("unfinishedTaskBespoke", tasks);
        data.addProperty("orderCount", orders);
        data.addProperty("amount", amount);
        return data;
    }

    /**
     * Stores (or replaces) the shop's application; it stays pending: status 1, which the app shows
     * as under review (CertificationPopup's waiting image), never 2 (certified) by itself.
     */
    private static Object certificationApply(Req req) {
        Store store = Store.get();
        JsonObject shop = req.shop();
        int shopId = Store.id(shop, "shop_id");
        JsonObject row = new JsonObject();
        row.addProperty("status", 1);
        row.addProperty("is_read", 0);
        row.addProperty("reason", "");
        row.addProperty("signs_image", req.need("signs_image"));
        row.addProperty("name", req.need("name"));
        row.addProperty("phone", req.need("phone"));
        row.addProperty("address", req.need("address"));
        row.addProperty("weixin", req.str("weixin") == null ? Store.str(shop, "weixin") : req.str("weixin"));
        row.addProperty("created", Store.now());
        store.certifications.remove(shopId);
        store.certifications.insert(shopId, row);
        return null;
    }

    // ---- staff ----

    private static Object getStaff(Req req) {
        Store store = Store.get();
        int shopId = Store.id(req.shop(), "shop_id");
        List<JsonObject> links = store.shopUsers.where(l -> Store.id(l, "shop_id") == shopId);
        links.sort(Comparator.comparingInt(l -> Store.str(l, "type").equals("1") ? 0 : 1));
        JsonArray staff = new JsonArray();
        for (JsonObject link : links) {
            JsonObject user = store.users.get(Store.id(link, "user_id"));
            JsonObject item = new JsonObject();
            item.addProperty("user_id", Store.id(user, "user_id"));
            item.addProperty("truename", Store.str(user, "truename"));
            item.addProperty("phone", Store.str(user, "phone"));
            item.addProperty("sex", Store.str(user, "sex"));
            item.addProperty("type", Store.str(link, "type"));
            item.addProperty("powers", Store.str(link, "powers"));
            item.addProperty("created", (long) Store.num(link, "created"));
            staff.add(item);
        }
        return staff;
    }

    private static Object addStaff(Req req) {
        Store store = Store.get();
        JsonObject shop = ownedShop(req);
        String name = req.need("name");
        String phone = req.need("phone");
        if (!phone.matches("1\\d{10}")) {
            throw new ApiError("手机号码格式错误");
        }
        String sex = "2".equals(req.str("sex")) ? "2" : "1";
        JsonObject user = UserApi.findOrCreateUser(store, phone, name, sex);
        if (Store.str(user, "truename").isEmpty()) {
            user.addProperty("truename", name);
        }
        if (store.link(shop, user) != null) {
            throw new ApiError("该手机号已是本店员工");
        }
        link(store, shop, user, "2", req.str("powers") == null ? "" : req.str("powers"));
        return null;
    }

    private static Object updateStaffPowers(Req req) {
        JsonObject link = clerkLink(req);
        link.addProperty("powers", req.str("powers") == null ? "" : req.str("powers"));
        return null;
    }

    private static Object deleteStaff(Req req) {
        JsonObject link = clerkLink(req);
        Store.get().shopUsers.remove(Store.id(link, "id"));
        forgetDefault(Store.get().users.get(Store.id(link, "user_id")), Store.id(link, "shop_id"));
        return null;
    }

    // ---- upload ----

    private static Object uploadImage(Req req) {
        byte[] bytes = req.files.get("file");
        if (bytes == null || bytes.length == 0) {
            throw new ApiError("请选择上传的图片");
        }
        String fileName = req.fileNames.get("file");
        String ext = fileName != null && fileName.lastIndexOf('.') >= 0
                ? fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase() : "png";
        JsonObject data = new JsonObject();
        data.addProperty("url", Files.put(bytes, ext.isEmpty() ? "png" : ext));
        return data;
    }

    // ---- shared ----

    /** The shops a user belongs to, each with the user's role in it (type, powers). */
    static List<JsonObject> shopsOf(JsonObject user) {
        Store store = Store.get();
        int userId = Store.id(user, "user_id");
        List<JsonObject> shops = new ArrayList<>();
        for (JsonObject link : store.shopUsers.where(l -> Store.id(l, "user_id") == userId)) {
            JsonObject shop = store.shops.get(Store.id(link, "shop_id"));
            if (shop == null) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("shop_id", Store.id(shop, "shop_id"));
            item.addProperty("name", Store.str(shop, "name"));
            item.addProperty("user_id", Store.id(shop, "owner_user_id"));
            item.addProperty("type", Store.str(link, "type"));
            item.addProperty("powers", Store.str(link, "powers"));
            item.addProperty("created", (long) Store.num(shop, "created"));
            item.addProperty("shop_phone", Store.str(shop, "shop_phone"));
            item.addProperty("address", Store.str(shop, "address"));
            item.addProperty("weixin", Store.str(shop, "weixin"));
            shops.add(item);
        }
        return shops;
    }

    /** Clears the user's default shop when it is the given one (the user left it). */
    static void forgetDefault(JsonObject user, int shopId) {
        if (user != null && Store.id(user, "default_shop_id") == shopId) {
            user.addProperty("default_shop_id", 0);
        }
    }

    /** The shopId parameter's shop, which the signed-in user must own. */
    private static JsonObject ownedShop(Req req) {
        JsonObject shop = req.shop();
        if (!Store.str(Store.get().link(shop, req.user()), "type").equals("1")) {
            throw new ApiError("只有店长可以操作");
        }
        return shop;
    }

    /** The link of the userId parameter's clerk to the owner's shop. */
    private static JsonObject clerkLink(Req req) {
        Store store = Store.get();
        JsonObject shop = ownedShop(req);
        JsonObject user = store.users.get(req.intv("userId", -1));
        JsonObject link = user == null ? null : store.link(shop, user);
        if (link == null) {
            throw new ApiError("店员不存在");
        }
        if (Store.str(link, "type").equals("1")) {
            throw new ApiError("不能修改店长");
        }
        return link;
    }

    /** A new shop owned by the user (id 0 = next free id), with its default settings. */
    private static JsonObject createShop(Store store, int id, String name, String address, String phone,
                                         String weixin, JsonObject owner) {
        JsonObject shop = new JsonObject();
        shop.addProperty("name", name);
        shop.addProperty("address", address);
        shop.addProperty("shop_phone", phone);
        shop.addProperty("weixin", weixin);
        shop.addProperty("owner_user_id", Store.id(owner, "user_id"));
        shop.addProperty("created", Store.now());
        shop.addProperty("sms_balance", 0);
        shop.addProperty("sms_count", 0);
        if (id > 0) {
            store.shops.insert(id, shop);
        } else {
            store.shops.insert(shop);
        }
        link(store, shop, owner, "1", ALL_POWERS);
        MessageApi.defaults(store, Store.id(shop, "shop_id"));
        return shop;
    }

    private static void link(Store store, JsonObject shop, JsonObject user, String type, String powers) {
        JsonObject link = new JsonObject();
        link.addProperty("shop_id", Store.id(shop, "shop_id"));
        link.addProperty("user_id", Store.id(user, "user_id"));
        link.addProperty("type", type);
        link.addProperty("powers", powers);
        link.addProperty("created", Store.now());
        store.shopUsers.insert(link);
    }

    private static JsonObject user(Store store, String phone) {
        return store.users.first(u -> Store.str(u, "phone").equals(phone));
    }

    /** The demo shops 53 and 64 of the demo user, with two clerks. */
    static void seed(Store store) {
        JsonObject demo = user(store, UserApi.DEMO_PHONE);
        JsonObject clerkA = user(store, "15800000001");
        JsonObject clerkB = user(store, "15800000002");
        JsonObject shop53 = createShop(store, 53, "布丁宠物生活馆", "演示市幸福路53号", UserApi.DEMO_PHONE,
                "pudding_pet53", demo);
        JsonObject shop64 = createShop(store, 64, "布丁宠物美容店", "演示市快乐街64号", UserApi.DEMO_PHONE,
                "pudding_pet64", demo);
        shop53.addProperty("created", Store.now() - 400L * 86400);
        shop64.addProperty("created", Store.now() - 200L * 86400);
        link(store, shop53, clerkA, "2", "2,5,6");
        link(store, shop53, clerkB, "2", "3,5,7,8");
        link(store, shop64, clerkB, "2", "5");
        demo.addProperty("default_shop_id", 53);
    }
}
