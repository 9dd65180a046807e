package pudding.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static pudding.server.MemberApi.bs;
import static pudding.server.MemberApi.copy;
import static pudding.server.MemberApi.given;
import static pudding.server.MemberApi.n;
import static pudding.server.MemberApi.parse;

/** API.md §3.7: categories (two levels) and products (Image/getList lives with the shop area). */
class ProductApi {
    static final int PRODUCT_PAGE = 15;

    static void register() {
        StandInServer.route("/v2/Shop/getCategories", ProductApi::categories);
        StandInServer.route("/v2/Category/addCategory", ProductApi::addCategory);
        StandInServer.route("/v2/Category/updateName", ProductApi::renameCategory);
        StandInServer.route("/v2/Category/hasProducts", ProductApi::hasProducts);
        StandInServer.route("/v2/Category/del", ProductApi::delCategory);
        StandInServer.route("/v2/Category/save", ProductApi::saveCategories);
        StandInServer.route("/v2/Category/updateSort", ProductApi::sortCategories);
        StandInServer.route("/v2/Product/getList", ProductApi::getList);
        StandInServer.route("/v2/Product/getProductsByShopIdAndType", ProductApi::getList);
        StandInServer.route("/v2/Product/getByBarCode", ProductApi::byBarCode);
        StandInServer.route("/v2/Product/add", ProductApi::add);
        StandInServer.route("/v2/Product/update", ProductApi::update);
        StandInServer.route("/v2/Product/del", ProductApi::del);
        StandInServer.route("/v2/Product/updateSort", ProductApi::sortProducts);
    }

    // ---- categories ----

    /** Top categories, each with its sub-categories in "list"; larger sort first. */
    private static Object categories(Req req) {
        JsonArray out = new JsonArray();
        for (JsonObject top : children(Store.id(req.shop(), "shop_id"), 0)) {
            JsonObject c = copy(top);
            JsonArray list = new JsonArray();
            for (JsonObject sub : children(Store.id(top, "shop_id"), Store.id(top, "category_id"))) {
                list.add(sub);
            }
            c.add("list", list);
            out.add(c);
        }
        return out;
    }

    private static List<JsonObject> children(int shopId, int pid) {
        List<JsonObject> rows = Store.get().categories.where(c -> Store.id(c, "shop_id") == shopId && Store.id(c, "pid") == pid);
        rows.sort((a, b) -> Double.compare(Store.num(b, "sort"), Store.num(a, "sort")));
        return rows;
    }

    private static Object addCategory(Req req) {
        JsonObject shop = req.shop();
        int pid = req.intv("categoryId", 0);
        if (pid != 0) {
            shopCategory(shop, pid);
        }
        JsonArray out = new JsonArray();
        out.add(newCategory(shop, pid, req.need("name")));
        return out;
    }

    static JsonObject newCategory(JsonObject shop, int pid, String name) {
        JsonObject c = new JsonObject();
        c.addProperty("shop_id", Store.id(shop, "shop_id"));
        c.addProperty("pid", pid);
        c.addProperty("name", name);
        c.addProperty("sort", 0);
        return Store.get().categories.insert(c);
    }

    static JsonObject shopCategory(JsonObject shop, int categoryId) {
        JsonObject c = Store.get().categories.get(categoryId);
        if (c == null || Store.id(c, "shop_id") != Store.id(shop, "shop_id")) {
            throw new ApiError("分类不存在");
        }
        return c;
    }

    private static Object renameCategory(Req req) {
        shopCategory(req.shop(), req.intv("categoryId", -1)).addProperty("name", req.need("name"));
        return new JsonArray();
    }

    /** True when the category or one of its sub-categories holds a product. */
    private static Object hasProducts(Req req) {
        int categoryId = Store.id(shopCategory(req.shop(), req.intv("categoryId", -1)), "category_id");
        return Store.get().products.first(p -> inCategory(p, categoryId)) != null;
    }

    /** The product's category is this one or a sub-category of it. */
    static boolean inCategory(JsonObject product, int categoryId) {
        int own = Store.id(product, "category_id");
        return own == categoryId || topCategory(own) == categoryId;
    }

    /** The top-level category of a category (itself when it is top-level). */
    static int topCategory(int categoryId) {
        JsonObject c = Store.get().categories.get(categoryId);
        return c == null || Store.id(c, "pid") == 0 ? categoryId : Store.id(c, "pid");
    }

    /** Deletes the category and its sub-categories. */
    private static Object delCategory(Req req) {
        int categoryId = Store.id(shopCategory(req.shop(), req.intv("categoryId", -1)), "category_id");
        if (Store.get().products.first(p -> inCategory(p, categoryId)) != null) {
            throw new ApiError("该分类下还有商品，不能删除");
        }
        Store.get().categories.removeIf(c -> Store.id(c, "category_id") == categoryId || Store.id(c, "pid") == categoryId);
        return new JsonArray();
    }

    /** {shopId, edit:[{categoryId, name}]}: renames. */
    private static Object saveCategories(Req req) {
        JsonObject body = req.body();
        JsonObject shop = MemberApi.bodyShop(req, body);
        for (JsonObject item : items(body, "edit")) {
            JsonObject c = shopCategory(shop, (int) parse(bs(item, "categoryId")));
            if (bs(item, "name") != null) {
                c.addProperty("name", bs(item, "name"));
            }
        }
        return new JsonObject();
    }

    /** {shopId, data:[{categoryId, name, sort}]}: larger sort comes first. */
    private static Object sortCategories(Req req) {
        JsonObject body = req.body();
        JsonObject shop = MemberApi.bodyShop(req, body);
        for (JsonObject item : items(body, "data")) {
            JsonObject c = shopCategory(shop, (int) parse(bs(item, "categoryId")));
            if (bs(item, "name") != null) {
                c.addProperty("name", bs(item, "name"));
            }
            c.addProperty("sort", n(parse(bs(item, "sort"))));
        }
        return new JsonObject();
    }

    /** The objects of a body array (empty when absent). */
    static List<JsonObject> items(JsonObject body, String key) {
        List<JsonObject> out = new ArrayList<>();
        JsonElement list = body.get(key);
        if (list != null && list.isJsonArray()) {
            for (JsonElement e : list.getAsJsonArray()) {
                if (e.isJsonObject()) {
                    out.add(e.getAsJsonObject());
                }
            }
        }
        return out;
    }

    // ---- products ----

    /**
     * Every client form of the product list: categoryId (with its sub-categories), keywords (name
     * or bar code), isServer; type is no filter. Larger sort first, then newest. 15 a page, with
     * statisticsInfo (goods stock and its value at cost) when statistics=1.
     */
    private static Object getList(Req req) {
        int shopId = Store.id(req.shop(), "shop_id");
        String categoryId = given(req, "categoryId");
        String keywords = given(req, "keywords");
        String isServer = given(req, "isServer");
        List<JsonObject> rows = Store.get().products.where(p -> Store.id(p, "shop_id") == shopId
                && (categoryId == null || inCategory(p, (int) parse(categoryId)))
                && (keywords == null || Store.str(p, "name").contains(keywords) || Store.str(p, "bar_code").equals(keywords))
                && (isServer == null || Store.id(p, "is_server") == (int) parse(isServer)));
        Collections.reverse(rows);
        rows.sort((a, b) -> Double.compare(Store.num(b, "sort"), Store.num(a, "sort")));
        int page = MemberApi.page(req);
        JsonArray products = new JsonArray();
        for (JsonObject p : MemberApi.slice(rows, page, PRODUCT_PAGE)) {
            products.add(productJson(p));
        }
        JsonObject data = new JsonObject();
        data.add("products", products);
        data.add("pager", MemberApi.pager(page, PRODUCT_PAGE, rows.size()));
        if ("1".equals(req.str("statistics"))) {
            double stocks = 0;
            double value = 0;
            for (JsonObject p : Store.get().products.where(p -> Store.id(p, "shop_id") == shopId && Store.id(p, "is_server") == 0)) {
                stocks += Store.num(p, "stocks");
                value += Store.num(p, "stocks") * Store.num(p, "in_price");
            }
            JsonObject info = new JsonObject();
            info.addProperty("sum_stocks", n(stocks));
            info.addProperty("sum_price", n(value));
            data.add("statisticsInfo", info);
        }
        return data;
    }

    /** The product with its current category name (images are stored on the row). */
    static JsonObject productJson(JsonObject p) {
        JsonObject out = copy(p);
        out.addProperty("category_name", Store.str(Store.get().categories.get(Store.id(p, "category_id")), "name"));
        return out;
    }

    static JsonObject shopProduct(JsonObject shop, int productId) {
        JsonObject p = Store.get().products.get(productId);
        if (p == null || Store.id(p, "shop_id") != Store.id(shop, "shop_id")) {
            throw new ApiError("商品不存在");
        }
        return p;
    }

    /** The shop's product with that bar code, else the cloud catalogue's (shop_id 0), or null. */
    private static Object byBarCode(Req req) {
        int shopId = Store.id(req.shop(), "shop_id");
        String code = req.need("barCode");
        JsonObject p = Store.get().products.first(r -> Store.id(r, "shop_id") == shopId && Store.str(r, "bar_code").equals(code));
        if (p == null) {
            p = Store.get().products.first(r -> Store.id(r, "shop_id") == 0 && Store.str(r, "bar_code").equals(code));
        }
        return p == null ? null : productJson(p);
    }

    private static Object add(Req req) {
        JsonObject shop = req.shop();
        JsonObject p = new JsonObject();
        p.addProperty("shop_id", Store.id(shop, "shop_id"));
        p.addProperty("category_id", 0);
        p.addProperty("name", "");
        for (String key : new String[]{"in_price", "out_price", "plus_price", "stocks", "is_server", "commissions", "sort"}) {
            p.addProperty(key, 0);
        }
        for (String key : new String[]{"supplier", "specifications", "mark", "bar_code"}) {
            p.addProperty(key, "");
        }
        p.add("images", new JsonArray());
        p.addProperty("created", Store.now());
        apply(req, shop, p);
        if (Store.str(p, "name").isEmpty()) {
            throw new ApiError("请输入商品名称");
        }
        JsonArray out = new JsonArray();
        out.add(Store.get().products.insert(p));
        return out;
    }

    /** Partial update: only the parameters sent change (all three client forms). */
    private static Object update(Req req) {
        JsonObject shop = req.shop();
        apply(req, shop, shopProduct(shop, req.intv("productId", -1)));
        return new JsonArray();
    }

    /** Copies the sent parameters onto the row. */
    private static void apply(Req req, JsonObject shop, JsonObject p) {
        if (given(req, "categoryId") != null) {
            p.addProperty("category_id", Store.id(shopCategory(shop, req.intv("categoryId", -1)), "category_id"));
        }
        String[][] numbers = {{"inPrice", "in_price"}, {"outPrice", "out_price"}, {"plusPrice", "plus_price"},
                {"commissions", "commissions"}};
        for (String[] key : numbers) {
            if (req.str(key[0]) != null) {
                p.addProperty(key[1], n(req.dbl(key[0], 0)));
            }
        }
        if (req.str("stocks") != null) {
            p.addProperty("stocks", req.intv("stocks", 0));
        }
        if (req.str("isServer") != null) {
            p.addProperty("is_server", req.intv("isServer", 0) == 1 ? 1 : 0);
        }
        String[][] texts = {{"name", "name"}, {"supplier", "supplier"}, {"specifications", "specifications"},
                {"mark", "mark"}, {"barCode", "bar_code"}};
        for (String[] key : texts) {
            if (req.str(key[0]) != null) {
                p.addProperty(key[1], req.str(key[0]).trim());
            }
        }
        if (req.str("imageList") != null) {
            JsonArray images = new JsonArray();
            for (String url : req.str("imageList").split(",")) {
                if (!url.trim().isEmpty()) {
                    JsonObject image = new JsonObject();
                    image.addProperty("image_url", url.trim());
                    images.add(image);
                }
            }
            p.add("images", images);
        }
    }

    /** Past orders keep their line snapshots. */
    private static Object del(Req req) {
        JsonObject shop = req.shop();
        Store.get().products.remove(Store.id(shopProduct(shop, req.intv("productId", -1)), "product_id"));
        return new JsonArray();
    }

    /** {shopId, data:[{productId, sort}]}: larger sort comes first. */
    private static Object sortProducts(Req req) {
        JsonObject body = req.body();
        JsonObject shop = MemberApi.bodyShop(req, body);
        for (JsonObject item : items(body, "data")) {
            shopProduct(shop, (int) parse(bs(item, "productId"))).addProperty("sort", n(parse(bs(item, "sort"))));
        }
        return new JsonObject();
    }

    // ---- seed ----

    static void seed(Store store) {
        for (int shopId : new int[]{53, 64}) {
            JsonObject shop = store.shops.get(shopId);
            if (shop == null) {
                continue;
            }
            JsonObject food = newCategory(shop, 0, "宠物食品");
            food.addProperty("sort", 3);
            JsonObject dogFood = newCategory(shop, Store.id(food, "category_id"), "狗粮");
            JsonObject catFood = newCategory(shop, Store.id(food, "category_id"), "猫粮");
            JsonObject goods = newCategory(shop, 0, "宠物用品");
            goods.addProperty("sort", 2);
            JsonObject toys = newCategory(shop, Store.id(goods, "category_id"), "玩具");
            JsonObject leashes = newCategory(shop, Store.id(goods, "category_id"), "牵引绳");
            JsonObject care = newCategory(shop, 0, "洗护美容");
            care.addProperty("sort", 1);
            JsonObject bath = newCategory(shop, Store.id(care, "category_id"), "洗澡");
            JsonObject beauty = newCategory(shop, Store.id(care, "category_id"), "美容");
            String code = String.valueOf(shopId);
            seedProduct(shop, dogFood, "小型犬成犬粮 2kg", 120, 168, 158, 30, 0, 5, "6900000" + code + "001", "2kg", "粮食批发");
            seedProduct(shop, catFood, "全价成猫粮 1.8kg", 260, 339, 319, 12, 0, 8, "6900000" + code + "002", "1.8kg", "粮食批发");
            seedProduct(shop, toys, "耐咬磨牙玩具", 8, 25, 0, 50, 0, 1, "6900000" + code + "003", "中号", "用品批发");
            seedProduct(shop, leashes, "伸缩牵引绳", 30, 69, 59, 20, 0, 3, "6900000" + code + "004", "5米", "用品批发");
            JsonObject dogBath = seedProduct(shop, bath, "小型犬洗澡", 0, 60, 50, 0, 1, 10, "", "", "");
            seedProduct(shop, bath, "猫咪洗澡", 0, 80, 70, 0, 1, 15, "", "", "");
            JsonObject styling = seedProduct(shop, beauty, "造型美容", 0, 200, 180, 0, 1, 40, "", "", "");
            MemberApi.newOnceCard(shop, "洗澡10次卡", dogBath);
            MemberApi.newOnceCard(shop, "美容5次卡", styling);
        }
        // The cloud catalogue: products of no shop (shop_id 0), found by bar code only.
        seedProduct(new JsonObject(), new JsonObject(), "宠物香波 500ml", 0, 0, 0, 0, 0, 0, "6921234500018", "500ml", "");
        seedProduct(new JsonObject(), new JsonObject(), "豆腐猫砂 6L", 0, 0, 0, 0, 0, 0, "6921234500025", "6L", "");
    }

    private static JsonObject seedProduct(JsonObject shop, JsonObject category, String name, double in, double out, double plus,
                                          int stocks, int isServer, double commissions, String barCode, String spec, String supplier) {
        JsonObject p = new JsonObject();
        p.addProperty("shop_id", Store.id(shop, "shop_id"));
        p.addProperty("category_id", Store.id(category, "category_id"));
        p.addProperty("name", name);
        p.addProperty("in_price", n(in));
        p.addProperty("out_price", n(out));
        p.addProperty("plus_price", n(plus));
        p.addProperty("stocks", stocks);
        p.addProperty("is_server", isServer);
        p.addProperty("supplier", supplier);
        p.addProperty("specifications", spec);
        p.addProperty("commissions", n(commissions));
        p.addProperty("mark", "");
        p.addProperty("bar_code", barCode);
        p.addProperty("sort", 0);
        p.add("images", new JsonArray());
        p.addProperty("created", Store.now() - 100 * 86400L);
        return Store.get().products.insert(p);
    }
}
