// Stand-in for the app's backend (api.backend.example and the server URL it hands out): users,
// coins, orders, jobs and purchases in memory, seeded from stubs/backend-seed.json.
package stubs;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BackendStandIn implements Host {
    static final class User {
        long id;
        String username, messageText, messageImg;
        int coins, exp;
        final Set<Integer> done = new HashSet<>();
        LocalDate day;
        int today;
        long[] inspect;
    }

    static final class Order {
        int id, total, remaining, coef;
        boolean like;
        long owner, itemId;
        String url, image;
    }

    private static JSONObject seed, settings;
    private static JSONArray skus;
    private static final Map<Long, User> users = new LinkedHashMap<>();
    private static final Map<Integer, Order> orders = new LinkedHashMap<>();
    private static final Set<String> credited = new HashSet<>();
    private static final Map<Long, Integer> syncFails = new LinkedHashMap<>();
    /** need_check redeems as "orderId:userId", credited with nothing. */
    public static final List<String> checks = new ArrayList<>();
    private static boolean purchasesEnabled;
    private static int nextOrder, jobLimit;

    static {
        reset();
    }

    public static synchronized void reset() {
        try {
            seed = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("standin.dir", "stubs"), "backend-seed.json")), "UTF-8"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        settings = seed.optJSONObject("settings");
        purchasesEnabled = seed.optBoolean("purchases_enabled");
        skus = seed.optJSONArray("skus");
        jobLimit = seed.optInt("job_limit");
        users.clear();
        orders.clear();
        credited.clear();
        syncFails.clear();
        checks.clear();
        nextOrder = 1;
        JSONArray a = seed.optJSONArray("users");
        for (int i = 0; i < a.length(); i++) {
            JSONObject j = a.optJSONObject(i);
            User u = user(j.optLong("id"), j.optString("username"), j.optInt("coins"));
            u.exp = j.optInt("exp");
            setMessage(u.id, j.optString("messageText", "null"), j.optString("messageImg", "null"));
        }
        a = seed.optJSONArray("orders");
        for (int i = 0; i < a.length(); i++) {
            JSONObject j = a.optJSONObject(i);
            Order o = order(j.optBoolean("like"), j.optLong("owner"), j.optInt("total"), j);
            o.remaining = j.optInt("remaining", o.total);
        }
    }

    public static synchronized void setPurchasesEnabled(boolean enabled) {
        purchasesEnabled = enabled;
    }

    /** The sku ids in_apps answers until the next reset (none: an empty list). */
    public static synchronized void setSkus(String... ids) {
        skus = new JSONArray(Arrays.asList(ids));
    }

    /** Jobs a user may redeem a day (until reset). */
    public static synchronized void setJobLimit(int limit) {
        jobLimit = limit;
    }

    /** The user's next get_jobs_follows asks to unfollow these Instagram ids (inspect). */
    public static synchronized void inspect(long userId, long... ids) {
        users.get(userId).inspect = ids;
    }

    /** The user's next sync_profile answers this status (once). */
    public static synchronized void failSync(long userId, int status) {
        syncFails.put(userId, status);
    }

    public static synchronized void setMessage(long userId, String text, String img) {
        users.get(userId).messageText = text;
        users.get(userId).messageImg = img;
    }

    public static synchronized int coins(long userId) {
        return users.get(userId).coins;
    }

    private static User user(long id, String username, int coins) {
        User u = new User();
        u.id = id;
        u.username = username;
        u.coins = coins;
        users.put(id, u);
        return u;
    }

    private static Order order(boolean like, long owner, int total, JSONObject j) {
        Order o = new Order();
        o.id = nextOrder++;
        o.like = like;
        o.owner = owner;
        o.total = o.remaining = total;
        o.coef = settings.optInt(like ? "like_coef" : "follow_coef");
        o.itemId = like ? j.optLong("media_id") : owner;
        o.url = like ? j.optString("shortcode") : users.get(owner).username;
        o.image = like ? j.optString("url") : "";
        orders.put(o.id, o);
        return o;
    }

    private static int rank(User u) {
        int r = 1;
        for (User v : users.values()) if (v.exp > u.exp || v.exp == u.exp && v.id < u.id) r++;
        return r;
    }

    private static int level(User u) {
        return 1 + u.exp / 100;
    }

    @Override
    public void handle(Exchange e) throws Exception {
        synchronized (BackendStandIn.class) {
            String[] p = e.path.substring(1).split("/");
            if (p[0].equals("img") && p.length == 2) e.png(p[1].hashCode() & 0xffffff);
            else if (e.method.equals("GET")) get(e, p);
            else if (e.method.equals("POST")) post(e, p);
        }
    }

    private static void get(Exchange e, String[] p) throws Exception {
        String path = String.join("/", p);
        if (path.equals("get_server_url")) e.json(200, new JSONObject().put("url", seed.optString("server_url")).toString());
        else if (path.equals("purchases_enabled_new10")) e.json(200, "{\"enabled\":" + purchasesEnabled + "}");
        else if (path.equals("in_apps")) e.json(200, new JSONObject().put("skus", skus).toString());
        else if (path.equals("navi")) {
            User u = users.get(Long.parseLong(e.query.get("user_id")));
            JSONObject j = new JSONObject().put("messageText", u == null ? "null" : u.messageText);
            e.json(200, j.put("messageImg", u == null ? "null" : u.messageImg).toString());
        } else if (path.equals("instausers/top")) {
            List<User> top = new ArrayList<>(users.values());
            top.sort(Comparator.comparingInt(BackendStandIn::rank));
            JSONArray a = new JSONArray();
            for (User u : top)
                a.put(new JSONObject().put("rank", rank(u)).put("username", u.username).put("level", level(u)).put("exp", u.exp));
            e.json(200, new JSONObject().put("users", a).toString());
        } else if (p.length == 3 && p[0].equals("instausers")) {
            long id = Long.parseLong(p[1]);
            User u = users.get(id);
            if (p[2].equals("sync_profile") && syncFails.containsKey(id)) {
                e.json(syncFails.remove(id), "{}");
            } else if (p[2].equals("sync_profile")) {
                if (u == null) u = user(id, "", seed.optInt("start_coins"));
                u.username = e.query.getOrDefault("instaname", u.username);
                JSONObject j = new JSONObject(settings.toString()).put("coins", u.coins).put("rank", rank(u));
                e.json(200, j.toString());
            } else if (u != null && p[2].equals("get_orders")) {
                JSONArray likes = new JSONArray(), follows = new JSONArray();
                for (Order o : orders.values()) {
                    if (o.owner != id) continue;
                    JSONObject j = new JSONObject().put("total", o.total).put("remaining", o.remaining);
                    (o.like ? likes : follows).put(o.like ? j.put("image_url", o.image) : j);
                }
                e.json(200, new JSONObject().put("like_orders", likes).put("follow_orders", follows).toString());
            } else if (u != null && p[2].startsWith("get_jobs_")) {
                jobs(e, u, p[2].equals("get_jobs_likes"), e.query.getOrDefault(p[2].equals("get_jobs_likes") ? "bad_pics" : "bad_users", ""));
            }
        }
    }

    private static void jobs(Exchange e, User u, boolean like, String bad) throws Exception {
        // Jobs and redeem answers carry the user's message pair (HelloDialog).
        JSONObject r = new JSONObject().put("messageText", u.messageText).put("messageImg", u.messageImg);
        if (today(u) >= jobLimit) {
            e.json(200, r.put("code", 2).put("limit", jobLimit).toString());
            return;
        }
        Set<String> skip = new HashSet<>(Arrays.asList(bad.split(",")));
        Set<Long> followed = new HashSet<>();
        for (int id : u.done) if (!orders.get(id).like) followed.add(orders.get(id).owner);
        JSONArray a = new JSONArray();
        for (Order o : orders.values()) {
            if (o.like != like || o.owner == u.id || o.remaining <= 0 || u.done.contains(o.id)
                    || skip.contains(String.valueOf(o.id)) || !like && followed.contains(o.owner)) continue;
            if (a.length() < seed.optInt("jobs_per_batch", 10))
                a.put(new JSONObject().put("id", o.id).put("item_id", o.itemId).put("url", o.url));
        }
        if (!like && u.inspect != null) {
            JSONArray ids = new JSONArray();
            for (long id : u.inspect) ids.put(id);
            r.put("inspect", true).put("inspect_ids", ids);
            u.inspect = null;
        }
        e.json(200, r.put("jobs", a).toString());
    }

    private static int today(User u) {
        if (!LocalDate.now().equals(u.day)) {
            u.day = LocalDate.now();
            u.today = 0;
        }
        return u.today;
    }

    private static void post(Exchange e, String[] p) throws Exception {
        String path = String.join("/", p);
        if (path.equals("order_likes/add") || path.equals("order_follows/add")) {
            int at = e.body.indexOf("&order=");
            String owner = at < 0 ? "" : Exchange.parse(e.body.substring(0, at)).get("owner_id");
            User u = owner == null ? null : users.get(Long.parseLong(owner));
            JSONObject j = new JSONObject(at < 0 ? "{}" : e.body.substring(at + 7));
            boolean like = p[0].equals("order_likes");
            int n = j.optInt(like ? "likes" : "follows");
            int cost = n * settings.optInt(like ? "like_coef" : "follow_coef");
            // The answers carry the user's message, as navi does.
            JSONObject a = u == null ? new JSONObject() : new JSONObject().put("messageText", u.messageText).put("messageImg", u.messageImg);
            if (u == null || n < settings.optInt(like ? "min_likes_for_order" : "min_follows_for_order")) {
                e.json(406, a.put("success", false).put("error_code", 2).toString());
            } else if (u.coins < cost) {
                e.json(406, a.put("success", false).put("error_code", 1).toString());
            } else {
                u.coins -= cost;
                order(like, u.id, n, j);
                e.json(200, a.put("success", true).put("rank", rank(u)).toString());
            }
        } else if (p.length == 3 && p[2].equals("redeem") && (p[0].equals("order_likes") || p[0].equals("order_follows"))) {
            boolean like = p[0].equals("order_likes");
            Order o = orders.get(Integer.parseInt(p[1]));
            String by = e.query.get(like ? "liker_id" : "follower_id");
            User u = by == null ? null : users.get(Long.parseLong(by));
            if (o == null || o.like != like || u == null) return;
            int status = 406;
            if (o.remaining > 0 && o.owner != u.id && u.done.add(o.id)) {
                status = 200;
                if ("true".equals(e.query.get("need_check"))) {
                    checks.add(o.id + ":" + u.id);
                } else {
                    o.remaining--;
                    u.coins += o.coef;
                    u.exp++;
                    today(u);
                    u.today++;
                }
            }
            // The callers read the balance from coins / follower_count and the rank from
            // earned_coins / following_count.
            e.json(status, new JSONObject().put("messageText", u.messageText).put("messageImg", u.messageImg)
                    .put("coins", u.coins).put("earned_coins", rank(u))
                    .put("follower_count", u.coins).put("following_count", rank(u)).toString());
        } else if (path.equals("purchases/create")) {
            Map<String, String> f = e.form();
            User u = users.get(Long.parseLong(f.getOrDefault("user_id", "0")));
            String token = f.getOrDefault("token", ""), sku = BillingStandIn.paidSku(token);
            String fail = u == null ? "unknown user" : sku == null ? "purchase not found"
                    : !sku.equals(f.get("product_id")) ? "wrong product" : !credited.add(token) ? "purchase already credited" : null;
            if (fail == null) u.coins += BillingStandIn.coins(sku);
            e.json(200, new JSONObject().put("success", fail == null).put("message", fail == null ? "ok" : fail).toString());
        }
    }
}
