// Stand-in for Instagram (www.instagram.com, its sign-in, scontent.cdninstagram.com images), state in memory from stubs/instagram-seed.json.
package stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InstagramStandIn implements Host {
    static final String MEDIA_QUERY_ID = "17888483320059182";
    static final String CHALLENGE = "{\"type\":\"CHALLENGE\",\"message\":\"challenge_required\",\"status\":\"fail\"}";
    private static final Pattern FRIENDSHIP = Pattern.compile("^/web/friendships/(\\d{1,18})/(follow|unfollow)/$"),
            LIKE = Pattern.compile("^/web/likes/(\\d{1,18})/like/$"), POST = Pattern.compile("^/p/([\\w-]+)/$"),
            PROFILE = Pattern.compile("^/([\\w.]+)/$");
    private static final Object LOCK = new Object();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<Long, User> users = new LinkedHashMap<>();
    private static final Map<Long, Post> posts = new HashMap<>();
    private static final Map<String, Long> sessions = new HashMap<>(), twoFactor = new HashMap<>();
    private static final Set<String> csrfTokens = new HashSet<>(), images = new HashSet<>();
    private static String queryHash, rolloutHash, script;

    static final class User {
        long id;
        String username, password, fullName, pic, code;
        boolean isPrivate, checkpoint;
        int followers, following;
        final List<Post> posts = new ArrayList<>();
        final Set<Long> follows = new HashSet<>(), requested = new HashSet<>();
    }

    static final class Post {
        long id;
        String shortcode, image;
        User owner;
        int likes;
        final Set<Long> likedBy = new HashSet<>();
    }

    /** Reloads the seed: users, posts, counts, hashes; drops sessions, follows and likes. */
    public static void reset() {
        synchronized (LOCK) {
            try {
                JSONObject s = new JSONObject(new String(Files.readAllBytes(Paths.get(
                        System.getProperty("standin.dir", "stubs"), "instagram-seed.json")), StandardCharsets.UTF_8));
                users.clear(); posts.clear(); sessions.clear(); twoFactor.clear(); csrfTokens.clear(); images.clear();
                queryHash = s.getString("query_hash");
                rolloutHash = s.getString("rollout_hash");
                script = "/static/bundles/es6/ConsumerCommons.js/" + s.getString("script_version") + ".js";
                JSONArray us = s.getJSONArray("users");
                for (int i = 0; i < us.length(); i++) {
                    JSONObject o = us.getJSONObject(i);
                    User u = new User();
                    u.id = o.getLong("id");
                    u.username = o.getString("username");
                    u.password = o.getString("password");
                    u.fullName = o.optString("full_name");
                    u.pic = o.getString("pic");
                    u.code = o.has("two_factor_code") ? o.getString("two_factor_code") : null;
                    u.isPrivate = o.optBoolean("private");
                    u.checkpoint = o.optBoolean("checkpoint");
                    u.followers = o.optInt("followers");
                    u.following = o.optInt("following");
                    images.add(u.pic);
                    JSONArray ps = o.optJSONArray("posts");
                    for (int j = 0; ps != null && j < ps.length(); j++) {
                        JSONObject q = ps.getJSONObject(j);
                        Post p = new Post();
                        p.id = q.getLong("id");
                        p.shortcode = q.getString("shortcode");
                        p.image = q.getString("image");
                        p.likes = q.optInt("likes");
                        p.owner = u;
                        u.posts.add(p);
                        posts.put(p.id, p);
                        images.add(p.image);
                    }
                    u.posts.sort((a, b) -> Long.compare(b.id, a.id)); // newest first
                    users.put(u.id, u);
                }
            } catch (Exception e) {
                throw new IllegalStateException("instagram seed: " + e, e);
            }
        }
    }

    /** A signed-in session for a seeded user, as the "cookies" pref holds it. */
    public static String sessionCookies(String username) {
        synchronized (LOCK) {
            User u = user(username);
            if (u == null) throw new IllegalArgumentException("not a seeded user: " + username);
            return "csrftoken=" + csrf() + "; sessionid=" + session(u) + "; ds_user_id=" + u.id + "; mid=" + token(14);
        }
    }

    /** From now on (until reset) the user's authenticated requests answer CHALLENGE and sign-in a checkpoint. */
    public static void challenge(String username) {
        synchronized (LOCK) {
            User u = user(username);
            if (u == null) throw new IllegalArgumentException("not a seeded user: " + username);
            u.checkpoint = true;
        }
    }

    @Override
    public void handle(Exchange e) throws Exception {
        synchronized (LOCK) {
            if (queryHash == null) reset();
            route(e);
        }
    }

    private static void route(Exchange e) throws Exception {
        String p = e.path.isEmpty() ? "/" : e.path;
        boolean get = "GET".equals(e.method), post = "POST".equals(e.method);
        Matcher m;
        e.json(404, fail("Page not found"));
        if (e.host.startsWith("scontent.")) {
            String url = "https://scontent.cdninstagram.com" + p;
            // Every scontent.* host serves an 8x8 PNG of one colour taken from a hash of the URL,
            // and only for seeded image URLs; the real CDN serves the actual photo.
            if (get && images.contains(url)) e.png((url.hashCode() * 0x9E3779B1 >>> 8) & 0xFFFFFF);
        } else if (get && p.equals("/")) {
            e.html(200, "<!DOCTYPE html><html><head><title>Instagram</title><script type=\"text/javascript\">"
                    + "window._sharedData = {\"config\":{\"viewerId\":" + viewerId(e) + "},\"rollout_hash\":\""
                    + rolloutHash + "\"};</script><script type=\"text/javascript\" src=\"" + script
                    + "\" crossorigin=\"anonymous\"></script></head><body></body></html>");
        } else if (get && p.equals(script)) {
            e.html(200, "__d(\"ConsumerCommons\",[],function(){var l=\"/graphql/query/\",u=\"" + queryHash
                    + "\";return{path:l,hash:u}});");
        } else if (get && p.equals("/graphql/query/")) {
            graphql(e);
        } else if (get && p.equals("/accounts/login/")) {
            e.setCookie("csrftoken=" + csrf() + "; Path=/").setCookie("mid=" + token(14) + "; Path=/")
                    .setCookie("rur=FRC; Path=/").html(200, "<!DOCTYPE html><html><body><form method=\"post\" "
                    + "action=\"/accounts/login/ajax/\"><input name=\"username\"><input name=\"password\" "
                    + "type=\"password\"><button>Log In</button></form></body></html>");
        } else if (post && p.equals("/accounts/login/ajax/")) {
            login(e);
        } else if (post && p.equals("/accounts/login/ajax/two_factor/")) {
            twoFactor(e);
        } else if (get && p.startsWith("/challenge/")) {
            // Any /challenge/ path gets a page with only a heading and no way to confirm, so a
            // checkpoint set here lasts until reset.
            e.html(200, "<!DOCTYPE html><html><body><h1>Help us confirm it's you</h1></body></html>");
        } else if (post && (m = FRIENDSHIP.matcher(p)).matches()) {
            friendship(e, Long.parseLong(m.group(1)), m.group(2).equals("follow"));
        } else if (post && (m = LIKE.matcher(p)).matches()) {
            like(e, Long.parseLong(m.group(1)));
        } else if (get && e.query.containsKey("__a") && (m = POST.matcher(p)).matches()) {
            postJson(e, m.group(1));
        } else if (get && e.query.containsKey("__a") && (m = PROFILE.matcher(p)).matches()) {
            profile(e, user(m.group(1)));
        }
    }

    private static void graphql(Exchange e) throws Exception {
        User v = viewer(e);
        if (challenged(e, v)) return;
        String hash = e.query.get("query_hash");
        if (hash != null && !hash.equals(queryHash)) {
            e.json(400, fail("invalid query_hash"));
        } else if (hash != null) {
            e.json(200, o("data", o("user", v == null ? null : o("id", String.valueOf(v.id), "username", v.username,
                    "full_name", v.fullName, "profile_pic_url", v.pic)), "status", "ok").toString());
        } else if (MEDIA_QUERY_ID.equals(e.query.get("query_id"))) {
            media(e, v);
        } else {
            e.json(400, fail("invalid query"));
        }
    }

    /** A page of user N's posts, newest first; the cursor names the last post given. */
    private static void media(Exchange e, User v) throws Exception {
        JSONObject vars;
        try {
            vars = new JSONObject(e.query.get("variables"));
        } catch (Exception x) {
            e.json(400, fail("invalid variables"));
            return;
        }
        User u = users.get(vars.optLong("id"));
        if (u == null) {
            e.json(200, o("data", o("user", null), "status", "ok").toString());
            return;
        }
        List<Post> list = visible(v, u) ? u.posts : Collections.<Post>emptyList();
        int first = Math.max(1, Math.min(50, vars.optInt("first", 12))), from = 0;
        if (!vars.isNull("after")) {
            from = -1;
            try {
                long after = Long.parseLong(new String(Base64.getUrlDecoder().decode(vars.getString("after")),
                        StandardCharsets.UTF_8).replaceFirst("^after:", ""));
                for (int i = 0; i < list.size(); i++) if (list.get(i).id == after) from = i + 1;
            } catch (IllegalArgumentException x) {
                // stays -1
            }
            if (from < 0) {
                e.json(400, fail("invalid cursor"));
                return;
            }
        }
        int to = Math.min(list.size(), from + first);
        JSONArray edges = new JSONArray();
        for (Post p : list.subList(from, to)) edges.put(o("node", node(p, v)));
        boolean more = to < list.size();
        e.json(200, o("data", o("user", o("edge_owner_to_timeline_media", o("count", u.posts.size(),
                "page_info", o("has_next_page", more, "end_cursor", more ? cursor(list.get(to - 1)) : null),
                "edges", edges))), "status", "ok").toString());
    }

    private static void profile(Exchange e, User u) throws Exception {
        User v = viewer(e);
        if (challenged(e, v)) return;
        if (u == null) return; // 404 set by route
        e.json(200, o("graphql", o("user", o("id", String.valueOf(u.id), "username", u.username,
                "full_name", u.fullName, "is_private", u.isPrivate, "profile_pic_url", u.pic,
                "profile_pic_url_hd", u.pic, "edge_owner_to_timeline_media", o("count", u.posts.size()),
                "edge_followed_by", o("count", u.followers), "edge_follow", o("count", u.following),
                "followed_by_viewer", v != null && v.follows.contains(u.id),
                "requested_by_viewer", v != null && v.requested.contains(u.id)))).toString());
    }

    private static void postJson(Exchange e, String shortcode) throws Exception {
        User v = viewer(e);
        if (challenged(e, v)) return;
        for (Post p : posts.values())
            if (p.shortcode.equals(shortcode) && visible(v, p.owner))
                e.json(200, o("graphql", o("shortcode_media", node(p, v).put("owner", o("id",
                        String.valueOf(p.owner.id), "username", p.owner.username, "is_private", p.owner.isPrivate)))).toString());
    }

    private static void friendship(Exchange e, long id, boolean follow) throws Exception {
        User a = actor(e), t = users.get(id);
        if (a == null) return;
        if (t == null || t == a) {
            e.json(t == null ? 404 : 400, fail(t == null ? "User not found" : "You cannot follow yourself"));
            return;
        }
        int change = 0;
        if (!follow) {
            a.requested.remove(t.id);
            change = a.follows.remove(t.id) ? -1 : 0;
        } else if (t.isPrivate && !a.follows.contains(t.id)) {
            a.requested.add(t.id);
        } else {
            change = a.follows.add(t.id) ? 1 : 0;
        }
        a.following += change;
        t.followers += change;
        e.json(200, follow ? o("result", a.follows.contains(t.id) ? "following" : "requested", "status", "ok").toString()
                : o("status", "ok").toString());
    }

    private static void like(Exchange e, long id) throws Exception {
        User a = actor(e);
        Post p = posts.get(id);
        if (a == null) return;
        if (p == null || !visible(a, p.owner)) {
            e.json(p == null ? 404 : 400, fail(p == null ? "Media not found" : "Not allowed"));
            return;
        }
        if (p.likedBy.add(a.id)) p.likes++;
        e.json(200, o("status", "ok").toString());
    }

    private static void login(Exchange e) throws Exception {
        if (!csrfOk(e)) {
            e.json(403, fail("CSRF token missing or incorrect"));
            return;
        }
        Map<String, String> f = e.form();
        User u = user(f.get("username"));
        if (u == null || !u.password.equals(f.get("password"))) {
            e.json(200, o("authenticated", false, "user", u != null, "status", "ok").toString());
        } else if (u.checkpoint) {
            e.json(400, o("message", "checkpoint_required", "checkpoint_url", "/challenge/" + u.id + "/" + token(10) + "/",
                    "lock", false, "status", "fail").toString());
        } else if (u.code != null) {
            String identifier = token(24);
            twoFactor.put(identifier, u.id);
            e.json(400, o("two_factor_required", true, "two_factor_info", o("two_factor_identifier", identifier,
                    "username", u.username), "status", "fail").toString());
        } else {
            signIn(e, u);
        }
    }

    private static void twoFactor(Exchange e) throws Exception {
        if (!csrfOk(e)) {
            e.json(403, fail("CSRF token missing or incorrect"));
            return;
        }
        Map<String, String> f = e.form();
        Long id = twoFactor.get(f.get("identifier"));
        User u = id == null ? null : users.get(id);
        if (u == null || !u.username.equalsIgnoreCase(String.valueOf(f.get("username")).trim())) {
            e.json(400, fail("Invalid two factor identifier"));
        } else if (!u.code.equals(f.get("verificationCode"))) {
            e.json(400, fail("Please check the security code and try again."));
        } else {
            twoFactor.remove(f.get("identifier"));
            signIn(e, u);
        }
    }

    private static void signIn(Exchange e, User u) throws Exception {
        e.setCookie("sessionid=" + session(u) + "; Path=/; HttpOnly").setCookie("ds_user_id=" + u.id + "; Path=/")
                .json(200, o("authenticated", true, "user", true, "userId", String.valueOf(u.id), "status", "ok").toString());
    }

    /** The signed-in user allowed to POST: session, matching x-csrftoken, no challenge; else answers. */
    private static User actor(Exchange e) throws Exception {
        User v = viewer(e);
        if (v == null) e.json(403, fail("login_required"));
        else if (!csrfOk(e)) e.json(403, fail("CSRF token missing or incorrect"));
        else if (!challenged(e, v)) return v;
        return null;
    }

    /** POST bodies are read only on 200, so a POST's challenge comes with 200. */
    private static boolean challenged(Exchange e, User v) {
        if (v == null || !v.checkpoint) return false;
        e.json("POST".equals(e.method) ? 200 : 400, CHALLENGE);
        return true;
    }

    private static boolean csrfOk(Exchange e) {
        String c = e.cookie("csrftoken");
        return c != null && c.equals(e.headers.get("x-csrftoken")) && csrfTokens.contains(c);
    }

    private static boolean visible(User v, User owner) {
        return !owner.isPrivate || v == owner || v != null && v.follows.contains(owner.id);
    }

    private static User viewer(Exchange e) {
        Long id = sessions.get(String.valueOf(e.cookie("sessionid")));
        return id == null ? null : users.get(id);
    }

    private static String viewerId(Exchange e) {
        User v = viewer(e);
        return v == null ? "null" : JSONObject.quote(String.valueOf(v.id));
    }

    private static User user(String name) {
        if (queryHash == null) reset();
        for (User u : users.values()) if (name != null && u.username.equalsIgnoreCase(name.trim())) return u;
        return null;
    }

    private static JSONObject node(Post p, User v) throws Exception {
        return o("id", String.valueOf(p.id), "shortcode", p.shortcode, "display_url", p.image, "thumbnail_src", p.image,
                "edge_media_preview_like", o("count", p.likes), "viewer_has_liked", v != null && p.likedBy.contains(v.id));
    }

    private static String cursor(Post p) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(("after:" + p.id).getBytes(StandardCharsets.UTF_8));
    }

    private static String session(User u) {
        String id = u.id + "%3A" + token(16) + "%3A1";
        sessions.put(id, u.id);
        return id;
    }

    private static String csrf() {
        String t = token(32);
        csrfTokens.add(t);
        return t;
    }

    private static String token(int n) {
        String abc = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuilder b = new StringBuilder();
        while (b.length() < n) b.append(abc.charAt(RANDOM.nextInt(abc.length())));
        return b.toString();
    }

    private static String fail(String message) {
        return "{\"message\":" + JSONObject.quote(message) + ",\"status\":\"fail\"}";
    }

    private static JSONObject o(Object... kv) throws Exception {
        JSONObject j = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) j.put((String) kv[i], kv[i + 1] == null ? JSONObject.NULL : kv[i + 1]);
        return j;
    }
}
