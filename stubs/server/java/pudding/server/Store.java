package pudding.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Everything the stand-in server stores (API.md §5), in memory. Rows are JSON objects keyed by the
 * field names the app reads; ids are ints handed out per table.
 */
public class Store {

    /** One table: rows by id, in insertion order. */
    public static class Table {
        final String idKey;
        final Map<Integer, JsonObject> rows = new LinkedHashMap<>();
        int nextId = 1;

        Table(String idKey) {
            this.idKey = idKey;
        }

        public JsonObject insert(JsonObject row) {
            return insert(nextId, row);
        }

        public JsonObject insert(int id, JsonObject row) {
            row.addProperty(idKey, id);
            rows.put(id, row);
            nextId = Math.max(nextId, id + 1);
            return row;
        }

        public JsonObject get(int id) {
            return rows.get(id);
        }

        public JsonObject get(String id) {
            try {
                return rows.get(Integer.parseInt(id.trim()));
            } catch (Exception e) {
                return null;
            }
        }

        public List<JsonObject> all() {
            return new ArrayList<>(rows.values());
        }

        public List<JsonObject> where(Predicate<JsonObject> test) {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject row : rows.values()) {
                if (test.test(row)) {
                    out.add(row);
                }
            }
            return out;
        }

        public JsonObject first(Predicate<JsonObject> test) {
            for (JsonObject row : rows.values()) {
                if (test.test(row)) {
                    return row;
                }
            }
            return null;
        }

        public boolean remove(int id) {
            return rows.remove(id) != null;
        }

        public void removeIf(Predicate<JsonObject> test) {
            rows.values().removeIf(test);
        }
    }

    private static final Store INSTANCE = new Store();

    public static Store get() {
        return INSTANCE;
    }

    public String baseUrl;

    public final Table users = new Table("user_id");
    /** user↔shop links: shop_id, user_id, type ("1" owner, "2" clerk), powers, created. */
    public final Table shopUsers = new Table("id");
    public final Table shops = new Table("shop_id");
    public final Map<String, Integer> tokens = new HashMap<>();
    public final Map<String, String> loginCodes = new HashMap<>();

    public final Table members = new Table("member_id");
    public final Table pets = new Table("member_pet_id");
    public final Table species = new Table("species_id");
    public final Table levels = new Table("level_id");
    public final Table categories = new Table("category_id");
    public final Table products = new Table("product_id");
    public final Table orders = new Table("order_id");
    public final Table orderProducts = new Table("id");
    public final Table marketing = new Table("id");
    public final Table onceCards = new Table("card_id");
    public final Table memberOnceCards = new Table("id");
    public final Table loadedLogs = new Table("id");
    public final Table integralLogs = new Table("id");
    public final Table spendings = new Table("spending_id");
    public final Table tasks = new Table("task_id");
    public final Table messageSettings = new Table("shop_id");
    public final Table smsLogs = new Table("id");
    public final Table wechatFunctions = new Table("id");
    public final Table ads = new Table("id");
    public final Table images = new Table("id");
    public final Table banners = new Table("banner_id");
    public final Table greetingCards = new Table("id");
    public final Table scratchCards = new Table("scratch_card_id");
    public final Table prizeCategories = new Table("id");
    public final Table scratchActivities = new Table("shop_scratch_card_id");
    public final Table prizes = new Table("id");
    public final Table hitLogs = new Table("log_id");
    public final Table certifications = new Table("shop_id");
    public final Table feedbacks = new Table("id");
    public final Table bagModules = new Table("id");
    public final Table servicePlans = new Table("id");

    public JsonObject userByToken(String token) {
        Integer id = token == null ? null : tokens.get(token);
        return id == null ? null : users.get(id);
    }

    /** The link of a user to a shop, or null when the user does not belong to it. */
    public JsonObject link(JsonObject shop, JsonObject user) {
        int shopId = shop.get("shop_id").getAsInt();
        int userId = user.get("user_id").getAsInt();
        return shopUsers.first(l -> l.get("shop_id").getAsInt() == shopId && l.get("user_id").getAsInt() == userId);
    }

    // ---- small helpers every area uses ----

    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** yyyy-MM-dd of a time in seconds, the day key of every day-grouped list. */
    public static String day(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(seconds * 1000));
    }

    private static final String[] WEEK = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    public static String week(long seconds) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTimeInMillis(seconds * 1000);
        return WEEK[c.get(java.util.Calendar.DAY_OF_WEEK) - 1];
    }

    /** The row's value as text ("" when absent or null). */
    public static String str(JsonObject row, String key) {
        JsonElement e = row == null ? null : row.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    public static double num(JsonObject row, String key) {
        try {
            return Double.parseDouble(str(row, key));
        } catch (Exception e) {
            return 0;
        }
    }

    public static int id(JsonObject row, String key) {
        return (int) num(row, key);
    }

    /** True when t (seconds) lies in [start, end]; a null bound is open. */
    public static boolean within(long t, Long start, Long end) {
        return (start == null || t >= start) && (end == null || t <= end);
    }
}
