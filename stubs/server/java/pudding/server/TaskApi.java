package pudding.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static pudding.server.MemberApi.copy;
import static pudding.server.MemberApi.given;

/** API.md §3.14: appointments / to-dos (status 1 pending, 2 done, 3 deleted). */
class TaskApi {
    static final int TASK_PAGE = 10;

    static void register() {
        StandInServer.route("/v2/Task/create", TaskApi::create);
        StandInServer.route("/v2/Task/getList", TaskApi::getList);
        StandInServer.route("/v2/Task/getById", TaskApi::getById);
        StandInServer.route("/v2/Task/updateStatus", TaskApi::updateStatus);
        StandInServer.route("/v2/Task/Bespoke/shopbespokelistforday", TaskApi::dayList);
    }

    private static Object create(Req req) {
        JsonObject shop = req.shop();
        String memberId = given(req, "memberId");
        JsonObject member = memberId == null ? null : MemberApi.shopMember(shop, req.intv("memberId", -1));
        long actionTime = req.time("actionTime") == null ? Store.now() : req.time("actionTime");
        JsonArray users = new JsonArray();
        String userIds = req.str("userIds");
        for (String id : userIds == null ? new String[0] : userIds.split(",")) {
            JsonObject user = Store.get().users.get(id);
            if (user != null && Store.get().link(shop, user) != null) {
                users.add(Store.id(user, "user_id"));
            }
        }
        String hours = given(req, "hours");
        JsonObject task = newTask(shop, member, req.intv("type", 4), actionTime,
                req.str("customerName") == null ? Store.str(member, "name") : req.str("customerName"),
                req.str("customerPhone") == null ? Store.str(member, "phone") : req.str("customerPhone"),
                req.str("mark") == null ? "" : req.str("mark"), users);
        task.addProperty("kind", req.intv("kind", 2));
        if (given(req, "day") != null) {
            task.addProperty("day", given(req, "day"));
        }
        if (hours != null) {
            task.addProperty("hours", req.intv("hours", 0));
        }
        return task.get("task_id");
    }

    /** A pending task; day (yyyyMMdd) and hours come from the action time. users: staff user ids. */
    static JsonObject newTask(JsonObject shop, JsonObject member, int type, long actionTime, String name, String phone,
                              String mark, JsonArray users) {
        JsonObject task = new JsonObject();
        task.addProperty("shop_id", Store.id(shop, "shop_id"));
        task.addProperty("kind", 2);
        task.addProperty("type", type);
        task.addProperty("status", 1);
        task.addProperty("member_id", member == null ? 0 : Store.id(member, "member_id"));
        task.addProperty("customer_name", name);
        task.addProperty("customer_phone", phone);
        task.addProperty("day", Store.day(actionTime).replace("-", ""));
        task.addProperty("hours", Integer.parseInt(new SimpleDateFormat("HH").format(new Date(actionTime * 1000))));
        task.addProperty("action_time", actionTime);
        task.addProperty("mark", mark);
        task.add("users", users);
        task.addProperty("created", Store.now());
        return Store.get().tasks.insert(task);
    }

    /** Pending tasks soonest first, the others latest first; 10 a page. */
    private static Object getList(Req req) {
        JsonObject shop = req.shop();
        int shopId = Store.id(shop, "shop_id");
        int status = req.intv("status", 1);
        List<JsonObject> rows = Store.get().tasks.where(t -> Store.id(t, "shop_id") == shopId && Store.id(t, "status") == status);
        MemberApi.sortDesc(rows, "action_time");
        if (status == 1) {
            Collections.reverse(rows);
        }
        int page = MemberApi.page(req);
        JsonArray tasks = new JsonArray();
        for (JsonObject task : MemberApi.slice(rows, page, TASK_PAGE)) {
            tasks.add(taskJson(shop, task));
        }
        JsonObject data = new JsonObject();
        data.add("tasks", tasks);
        data.add("pager", MemberApi.pager(page, TASK_PAGE, rows.size()));
        return data;
    }

    /** A task with users [{user_id, truename}] and member ({…, pets} or [] for a walk-in). */
    static JsonObject taskJson(JsonObject shop, JsonObject task) {
        JsonObject out = copy(task);
        JsonArray users = new JsonArray();
        for (JsonElement id : task.getAsJsonArray("users")) {
            JsonObject user = MemberApi.userBrief(shop, id.getAsInt());
            if (user != null) {
                users.add(user);
            }
        }
        out.add("users", users);
        JsonObject member = Store.get().members.get(Store.id(task, "member_id"));
        out.add("member", member == null ? new JsonArray() : MemberApi.memberJson(member));
        return out;
    }

    private static JsonObject shopTask(JsonObject shop, int taskId) {
        JsonObject task = Store.get().tasks.get(taskId);
        if (task == null || Store.id(task, "shop_id") != Store.id(shop, "shop_id")) {
            throw new ApiError("待办不存在");
        }
        return task;
    }

    private static Object getById(Req req) {
        JsonObject shop = req.shop();
        return taskJson(shop, shopTask(shop, req.intv("taskId", -1)));
    }

    private static Object updateStatus(Req req) {
        JsonObject shop = req.shop();
        int status = req.intv("status", -1);
        if (status < 1 || status > 3) {
            throw new ApiError("状态不正确");
        }
        shopTask(shop, req.intv("taskId", -1)).addProperty("status", status);
        return new JsonObject();
    }

    /**
     * The day's tasks (day yyyyMMdd), deleted ones left out, by hour. For this reader hours is a
     * bit mask (1 << hour), users is never empty (the owner's empty name reads as 店长) and member
     * is always an object ({name: customer_name} for a walk-in).
     */
    private static Object dayList(Req req) {
        JsonObject shop = req.shop();
        int shopId = Store.id(shop, "shop_id");
        String day = req.need("day");
        List<JsonObject> rows = Store.get().tasks.where(t -> Store.id(t, "shop_id") == shopId
                && Store.str(t, "day").equals(day) && Store.id(t, "status") != 3);
        rows.sort((a, b) -> Double.compare(Store.num(a, "action_time"), Store.num(b, "action_time")));
        JsonArray tasks = new JsonArray();
        for (JsonObject task : rows) {
            JsonObject t = taskJson(shop, task);
            int hour = Store.id(task, "hours");
            t.addProperty("hours", hour > 0 && hour < 31 ? 1 << hour : 0);
            if (t.getAsJsonArray("users").size() == 0) {
                JsonObject nobody = new JsonObject();
                nobody.addProperty("truename", "");
                t.getAsJsonArray("users").add(nobody);
            }
            if (!t.get("member").isJsonObject()) {
                JsonObject walkIn = new JsonObject();
                walkIn.addProperty("name", Store.str(task, "customer_name"));
                t.add("member", walkIn);
            }
            tasks.add(t);
        }
        JsonObject data = new JsonObject();
        data.add("tasks", tasks);
        return data;
    }

    static void seed(Store store) {
        for (int shopId : new int[]{53, 64}) {
            JsonObject shop = store.shops.get(shopId);
            JsonObject owner = store.shopUsers.first(l -> Store.id(l, "shop_id") == shopId && Store.str(l, "type").equals("1"));
            List<JsonObject> members = store.members.where(m -> Store.id(m, "shop_id") == shopId);
            if (shop == null || owner == null || members.size() < 2) {
                continue;
            }
            JsonArray users = new JsonArray();
            users.add(Store.id(owner, "user_id"));
            long today = startOfDay();
            JsonObject m1 = members.get(0);
            newTask(shop, m1, 1, today + 86400 + 10 * 3600, Store.str(m1, "name"), Store.str(m1, "phone"), "做面部护理", users);
            newTask(shop, null, 3, today + 2 * 86400 + 15 * 3600, "赵先生", "13900000009", "咨询美容套餐", users);
            JsonObject m2 = members.get(1);
            JsonObject done = newTask(shop, m2, 2, today - 86400 + 14 * 3600, Store.str(m2, "name"), Store.str(m2, "phone"), "", users);
            done.addProperty("status", 2);
        }
    }

    private static long startOfDay() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000;
    }
}
