/*
 * Registers each route with StandInServer; sendLoginCode keeps a code per phone, login compares
 * the given code with it, finds or creates the user and maps a fresh 32-hex-digit token to that
 * user_id, while seed adds the three demo users, the demo code, the download URL and the four bag
 * modules.
 */
package pudding.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;

/**
 * Backend stand-in: user, login, version check, bag modules and feedback (API.md §3.1, §3.18). The SMS gateway is a
 * stand-in: each login code is printed to the server's log instead of being sent.
 */
class UserApi {
    static final String DEMO_PHONE = "15800000000";
    static final String DEMO_CODE = "1234";
    /** The newest app version: the manifest's versionName, so no update is ever offered. */
    static final String NEWEST_VERSION = "1.0.0";

    private static final SecureRandom RANDOM = new SecureRandom();
    private static String apkUrl;

    static void register() {
        StandInServer.route("/v2/User/sendLoginCode", UserApi::sendLoginCode);
        StandInServer.route("/v2/User/login", UserApi::login);
        StandInServer.route("/v2/User/getUserInfo", req -> userInfo(req.user()));
        StandInServer.route("/v2/User/userLeaveShop", UserApi::userLeaveShop);
        StandInServer.route("/v2/User/addFeedback", UserApi::addFeedback);
        StandInServer.route("/v2/Basic/getAndroidNewestVersion", UserApi::newestVersion);
        StandInServer.route("/v2/Basic/activityList", req -> Store.get().bagModules.all());
    }

    // ---- handlers ----

    private static Object sendLoginCode(Req req) {
        String phone = req.need("phone");
        if (!phone.matches("1\\d{10}")) {
            throw new ApiError("手机号码格式错误");
        }
        String code = phone.equals(DEMO_PHONE) ? DEMO_CODE : String.format("%04d", RANDOM.nextInt(10000));
        Store.get().loginCodes.put(phone, code);
        StandInServer.log("SMS to " + phone + ": login code " + code);
        // The client reads "message" as a JSON array on success.
        return new StandInServer.Reply(new JsonArray(), null);
    }

    private static Object login(Req req) {
        Store store = Store.get();
        String phone = req.need("phone");
        String code = req.need("code");
        if (!code.equals(store.loginCodes.get(phone))) {
            throw new ApiError("验证码错误");
        }
        JsonObject user = findOrCreateUser(store, phone, "", "1");
        String token = newToken();
        store.tokens.put(token, Store.id(user, "user_id"));
        JsonObject tokenObj = new JsonObject();
        tokenObj.addProperty("token", token);
        JsonObject data = new JsonObject();
        data.add("user", userInfo(user));
        data.add("token", tokenObj);
        return data;
    }

    private static Object userLeaveShop(Req req) {
        Store store = Store.get();
        JsonObject user = req.user();
        JsonObject shop = req.shop();
        JsonObject link = store.link(shop, user);
        if (Store.str(link, "type").equals("1")) {
            throw new ApiError("店长不能退出自己的店铺");
        }
        store.shopUsers.remove(Store.id(link, "id"));
        ShopApi.forgetDefault(user, Store.id(shop, "shop_id"));
        return null;
    }

    private static Object addFeedback(Req req) {
        JsonObject user = req.user();
        JsonObject shop = req.shop();
        JsonObject row = new JsonObject();
        row.addProperty("shop_id", Store.id(shop, "shop_id"));
        row.addProperty("user_id", Store.id(user, "user_id"));
        row.addProperty("content", req.need("content"));
        row.addProperty("created", Store.now());
        Store.get().feedbacks.insert(row);
        return null;
    }

    private static Object newestVersion(Req req) {
        JsonObject data = new JsonObject();
        data.addProperty("version", NEWEST_VERSION);
        data.addProperty("desc", "当前已是最新版本");
        data.addProperty("url", apkUrl);
        return data;
    }

    // ---- shared ----

    /** The user with this phone, created (with the given name and sex) when there is none yet. */
    static JsonObject findOrCreateUser(Store store, String phone, String truename, String sex) {
        JsonObject user = store.users.first(u -> Store.str(u, "phone").equals(phone));
        if (user == null) {
            user = new JsonObject();
            user.addProperty("phone", phone);
            user.addProperty("truename", truename);
            user.addProperty("sex", sex);
            user.addProperty("created", Store.now());
            user.addProperty("default_shop_id", 0);
            store.users.insert(user);
        }
        return user;
    }

    /** The user as login and getUserInfo give it: user_id, phone, truename, sex and shops. */
    private static JsonObject userInfo(JsonObject user) {
        JsonObject info = new JsonObject();
        info.addProperty("user_id", Store.id(user, "user_id"));
        info.addProperty("phone", Store.str(user, "phone"));
        info.addProperty("truename", Store.str(user, "truename"));
        info.addProperty("sex", Store.str(user, "sex"));
        JsonArray shops = new JsonArray();
        for (JsonObject shop : ShopApi.shopsOf(user)) {
            shops.add(shop);
        }
        info.add("shops", shops);
        return info;
    }

    private static String newToken() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        return token.toString();
    }

    static void seed(Store store) {
        findOrCreateUser(store, DEMO_PHONE, "演示店长", "1");
        findOrCreateUser(store, "15800000001", "王小美", "2");
        findOrCreateUser(store, "15800000002", "李小强", "1");
        store.loginCodes.put(DEMO_PHONE, DEMO_CODE);

        // The download of the newest version: a placeholder package (an empty zip archive).
        byte[] emptyZip = new byte[22];
        emptyZip[0] = 0x50;
        emptyZip[1] = 0x4b;
        emptyZip[2] = 0x05;
        emptyZip[3] = 0x06;
        apkUrl = Files.put(emptyZip, "apk");

        // BagActivity's four modules: posters, scratch cards and the two online stores.
        String[][] modules = {
                {"1", "poster", ""},
                {"2", "scratch_card", ""},
                {"3", "live_mall", MarketingApi.page("活体商城", "<h1>活体商城</h1>")},
                {"4", "goods_mall", MarketingApi.page("货品商城", "<h1>货品商城</h1>")}};
        for (String[] m : modules) {
            JsonObject row = new JsonObject();
            row.addProperty("code", m[1]);
            row.addProperty("ok", "1");
            row.addProperty("url", m[2]);
            store.bagModules.insert(Integer.parseInt(m[0]), row);
        }
    }
}
