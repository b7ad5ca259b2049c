// Stand-in for the app's server (the real one can't be had): the state, seeded from data.json,
// and one handler per request path (路径). Every reply is computed from the request and the state.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class Api {
    static final int PAGE = 6;
    static final long SMS_TTL = 5 * 60 * 1000L;
    /** event kind (= the wallpaper's counter) → misc-config keys of its sample count and its score */
    static final String[][] KINDS = {{"see", "推荐浏览采样数", "推荐浏览分数"},
            {"download", "推荐下载采样数", "推荐下载分数"}, {"favorites", "推荐收藏采样数", "推荐收藏分数"}};
    static final String[] MISC_KEYS = {"游客限制浏览次数", "开启24小时榜", "开启周榜", "开启月榜", "开启年榜", "开启总榜",
            "推荐浏览采样数", "推荐浏览分数", "推荐下载采样数", "推荐下载分数", "推荐收藏采样数", "推荐收藏分数"};

    /** An error reply {状态码: code, 备注: message}. */
    static final class Fail extends Exception {
        final int code;

        Fail(int code, String note) {
            super(note);
            this.code = code;
        }
    }

    static final class Sms {
        String code;
        long time;
        boolean used;
    }

    private final StubServer server;
    private final JSONObject db;
    final long started = System.currentTimeMillis();
    private final Map<String, String> tokens = new HashMap<>(); // login token → user id
    private final Map<String, Sms> sms = new HashMap<>(); // phone → last code
    private final Map<String, Integer> guestViews = new HashMap<>(); // 设备id → detail views as a guest
    private final Map<String, byte[]> uploads = new HashMap<>(); // uploaded faces and covers by file name
    // the request being answered (handle is synchronized)
    private JSONObject d;
    private JSONObject user;
    private String device;

    private final Comparator<JSONObject> hot = Comparator.comparingInt(this::heat).reversed();
    static final Comparator<JSONObject> BY_WEIGHT = Comparator.comparingInt((JSONObject o) -> o.optInt("weight")).reversed();
    private static final Comparator<JSONObject> NEWEST =
            Comparator.comparing((JSONObject w) -> w.optString("create_time")).reversed();

    Api(StubServer server, String seed) throws Exception {
        this.server = server;
        db = new JSONObject(seed);
        for (String k : new String[]{"users", "creators", "tags", "index", "wallpapers", "packages", "rankings", "events", "downloads"})
            if (!db.has(k)) db.put(k, new JSONArray());
        db.put("devices", new JSONObject());
        for (JSONObject e : list("events")) // seed events are given as hours ago
            if (e.has("ago")) e.put("t", started - e.optLong("ago") * 3600_000L);
    }

    synchronized Object state(String name) {
        return db.opt(name);
    }

    synchronized byte[] upload(String name) {
        return uploads.get(name);
    }

    synchronized String lastSmsCode(String phone) {
        Sms s = sms.get(phone);
        return s == null ? null : s.code;
    }

    synchronized JSONObject handle(JSONObject req) throws Exception {
        d = req.optJSONObject("数据");
        if (d == null) d = new JSONObject();
        device = req.optString("设备id");
        String uid = tokens.get(req.optString("token"));
        user = uid == null ? null : find("users", uid);
        String path = req.optString("路径");
        try {
            return dispatch(path);
        } catch (Fail f) {
            return reply(f.code, f.getMessage());
        } catch (Exception e) {
            System.out.println("[stubserver] " + path + ": " + e);
            return reply(500, "服务器错误");
        }
    }

    private JSONObject dispatch(String path) throws Exception {
        return switch (path) {
            case "配置:获取配置" -> config();
            case "设备:注册" -> registerDevice();
            case "用户:是否已经注册" -> ok("").put("已经注册", userByPhone(phone("手机号")) != null);
            case "验证码:发送验证码" -> sendCode(phone("手机号"));
            case "验证码:原手机号发送验证码" -> sendCode(needUser().optString("phone"));
            case "用户:注册" -> signUp();
            case "用户:登录" -> passwordLogin();
            case "用户:验证码登录" -> codeLogin();
            case "用户:找回密码" -> resetPassword();
            case "用户:修改密码" -> changePassword();
            case "用户:修改手机号" -> changePhone();
            case "用户:修改用户名" -> changeName();
            case "用户:修改头像" -> ok("头像修改成功").put("数据", new JSONObject().put("face", image(needUser(), "face", "face_")));
            case "首页:获取首页索引" -> homeIndex();
            case "首页:获取首页壁纸列表" -> homeFeed();
            case "首页:获取关注壁纸列表" -> followFeed();
            case "首页:曝光上传" -> exposures(d.optJSONArray("列表"));
            case "壁纸:获取壁纸详情" -> detail();
            case "壁纸:下载上报" -> downloadReport();
            case "壁纸:搜索壁纸" -> page(items(sorted(matching(online(), "name"), hot)));
            case "壁纸:获取浏览记录" -> page(items(idsToWallpapers(needUser(), "history")));
            case "收藏:收藏壁纸" -> favorite(true);
            case "收藏:取消收藏壁纸" -> favorite(false);
            case "收藏:获取收藏列表" -> page(items(idsToWallpapers(needUser(), "favorites")));
            case "排行榜:获取排行榜" -> rankings();
            case "排行榜:获取排行详情列表" -> page(ranked(ranking(d.optString("name"))));
            case "创作中心:获取壁纸列表" -> creatorCenter();
            case "作者:获取作者详情" -> creatorInfo();
            case "作者:关注作者" -> follow("follow_creators", need("creators", "作者id", "作者"), true);
            case "作者:取消关注作者" -> follow("follow_creators", need("creators", "作者id", "作者"), false);
            case "作者:获取关注列表" -> page(creatorRows(idsToRows(needUser(), "follow_creators", "creators")));
            case "作者:搜索作者" -> all(creatorRows(matching(where("creators", "online", 1), "name")));
            case "作者:获取最热壁纸" -> page(items(sorted(where(online(), "creator_id", need("creators", "作者id", "作者").optString("id")), hot)));
            case "作者:获取最新壁纸" -> page(items(sorted(where(online(), "creator_id", need("creators", "作者id", "作者").optString("id")), NEWEST)));
            case "标签:获取标签详情" -> tagInfo();
            case "标签:关注标签" -> follow("follow_tags", need("tags", "标签id", "标签"), true);
            case "标签:取消关注标签" -> follow("follow_tags", need("tags", "标签id", "标签"), false);
            case "标签:获取关注列表" -> page(tagRows(idsToRows(needUser(), "follow_tags", "tags")));
            case "标签:搜索标签" -> all(tagRows(sorted(matching(list("tags"), "name"), BY_WEIGHT)));
            case "标签:获取最热壁纸" -> page(items(sorted(tagged(online(), need("tags", "标签id", "标签").optString("id")), hot)));
            case "标签:获取最新壁纸" -> page(items(sorted(tagged(online(), need("tags", "标签id", "标签").optString("id")), NEWEST)));
            default -> {
                if (!path.startsWith("管理")) throw new Fail(404, "未知请求: " + path);
                admin();
                yield Admin.handle(this, path);
            }
        };
    }

    // ---- helpers shared with Admin ----

    JSONObject d() {
        return d;
    }

    JSONObject db() {
        return db;
    }

    StubServer server() {
        return server;
    }

    static JSONObject reply(int code, String note) throws Exception {
        return new JSONObject().put("状态码", code).put("备注", note);
    }

    static JSONObject ok(String note) throws Exception {
        return reply(200, note);
    }

    List<JSONObject> list(String coll) {
        JSONArray a = db.optJSONArray(coll);
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) l.add(a.optJSONObject(i));
        return l;
    }

    JSONObject find(String coll, String id) {
        for (JSONObject o : list(coll)) if (o.optString("id").equals(id)) return o;
        return null;
    }

    /** The object of coll whose id is the request field key, or a 404 naming what. */
    JSONObject need(String coll, String key, String what) throws Fail {
        JSONObject o = find(coll, d.optString(key));
        if (o == null) throw new Fail(404, what + "不存在");
        return o;
    }

    void remove(String coll, JSONObject o) {
        JSONArray a = db.optJSONArray(coll);
        for (int i = a.length() - 1; i >= 0; i--) if (a.opt(i) == o) a.remove(i);
    }

    String newId(String coll) {
        long max = 0;
        for (JSONObject o : list(coll)) max = Math.max(max, Long.parseLong(o.optString("id")));
        return String.valueOf(max + 1);
    }

    static List<String> ids(JSONObject o, String key) {
        JSONArray a = o.optJSONArray(key);
        List<String> l = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) l.add(a.optString(i));
        return l;
    }

    static void setIds(JSONObject o, String key, List<String> ids) throws Exception {
        JSONArray a = new JSONArray();
        for (String s : ids) a.put(s);
        o.put(key, a);
    }

    JSONObject misc() {
        return db.optJSONObject("杂项配置");
    }

    JSONObject needUser() throws Fail {
        if (user == null) throw new Fail(401, "请先登录");
        return user;
    }

    void admin() throws Fail {
        if (needUser().optInt("type") <= 0) throw new Fail(403, "没有管理权限");
    }

    String required(String key, String what) throws Fail {
        String s = d.optString(key).trim();
        if (s.isEmpty()) throw new Fail(400, what + "不能为空");
        return s;
    }

    /** Decodes the Base64 "image" field into an uploaded file, stores its name in o[field]. */
    String image(JSONObject o, String field, String prefix) throws Exception {
        byte[] img;
        try {
            img = Base64.getMimeDecoder().decode(d.optString("image"));
        } catch (IllegalArgumentException e) {
            img = new byte[0];
        }
        if (img.length == 0) throw new Fail(400, "图片无效");
        String name = prefix + o.optString("id") + "_" + System.currentTimeMillis() + ".webp";
        uploads.put(name, img);
        o.put(field, name);
        return name;
    }

    int maxRes(JSONObject w) {
        int max = 1;
        JSONArray rs = w.optJSONArray("resource_list");
        for (int i = 0; rs != null && i < rs.length(); i++)
            if (rs.optJSONObject(i).optBoolean("available")) max = Math.max(max, rs.optJSONObject(i).optInt("res_level"));
        return max;
    }

    int heat(JSONObject w) {
        double h = 0;
        for (String[] k : KINDS) h += w.optLong(k[0]) * misc().optDouble(k[2], 0);
        return (int) Math.round(h);
    }

    JSONObject item(JSONObject w) throws Exception {
        JSONObject c = find("creators", w.optString("creator_id"));
        return new JSONObject().put("id", w.optString("id")).put("name", w.optString("name")).put("cover", w.optString("cover"))
                .put("max_res_level", maxRes(w)).put("creator_id", w.optString("creator_id"))
                .put("creator_name", c == null ? "" : c.optString("name")).put("creator_face", c == null ? "" : c.optString("face"))
                .put("aspect_ratio", w.optDouble("aspect_ratio", 1.7778)).put("heat", heat(w));
    }

    List<JSONObject> items(List<JSONObject> ws) throws Exception {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject w : ws) l.add(item(w));
        return l;
    }

    List<JSONObject> where(List<JSONObject> l, String key, Object value) {
        l.removeIf(o -> !String.valueOf(value).equals(o.optString(key)));
        return l;
    }

    List<JSONObject> where(String coll, String key, Object value) {
        return where(list(coll), key, value);
    }

    List<JSONObject> online() {
        return where("wallpapers", "online", 1);
    }

    static List<JSONObject> sorted(List<JSONObject> l, Comparator<JSONObject> c) {
        l.sort(c);
        return l;
    }

    List<JSONObject> tagged(List<JSONObject> ws, String tagId) {
        ws.removeIf(w -> !ids(w, "tags").contains(tagId));
        return ws;
    }

    /** Rows whose field contains 搜索内容 (case-insensitive). */
    List<JSONObject> matching(List<JSONObject> l, String field) throws Fail {
        String kw = required("搜索内容", "搜索内容").toLowerCase();
        l.removeIf(o -> !o.optString(field).toLowerCase().contains(kw));
        return l;
    }

    /** One page of rows: 返回标签 is the offset of the next page; 201 when nothing is left. */
    JSONObject page(List<JSONObject> rows) throws Exception {
        int from;
        try {
            from = Integer.parseInt(d.optString("返回标签"));
        } catch (NumberFormatException e) {
            from = 0;
        }
        if (from < 0 || from >= rows.size()) return reply(201, from == 0 ? "暂无数据" : "没有更多了");
        int to = Math.min(rows.size(), from + PAGE);
        JSONArray a = new JSONArray();
        for (int i = from; i < to; i++) a.put(rows.get(i));
        return ok("").put("数据", a).put("返回标签", String.valueOf(to));
    }

    static JSONObject all(List<JSONObject> rows) throws Exception {
        if (rows.isEmpty()) return reply(201, "暂无数据");
        JSONArray a = new JSONArray();
        for (JSONObject r : rows) a.put(r);
        return ok("").put("数据", a);
    }

    /** see/download/favorites: the counter and a timed event (rankings and recommendations). */
    void count(JSONObject w, String kind, int delta) throws Exception {
        w.put(kind, Math.max(0, w.optLong(kind) + delta));
        if (delta > 0) db.optJSONArray("events").put(new JSONObject().put("w", w.optString("id")).put("k", kind).put("t", System.currentTimeMillis()));
    }

    /** Scores per wallpaper from the events since a time; sample = only the last N of each kind. */
    Map<String, Double> scores(long since, boolean sample) {
        Map<String, Double> m = new HashMap<>();
        List<JSONObject> ev = list("events");
        for (String[] k : KINDS) {
            int n = sample ? misc().optInt(k[1]) : Integer.MAX_VALUE;
            double s = misc().optDouble(k[2], 0);
            for (int i = ev.size() - 1; i >= 0 && n > 0; i--) {
                JSONObject e = ev.get(i);
                if (k[0].equals(e.optString("k")) && e.optLong("t") >= since) {
                    m.merge(e.optString("w"), s, Double::sum);
                    n--;
                }
            }
        }
        return m;
    }

    // ---- account ----

    private static String hash(String salt, String password) throws Exception {
        return StubServer.hex(MessageDigest.getInstance("SHA-256").digest((salt + password).getBytes(StandardCharsets.UTF_8)));
    }

    private String password(String key) throws Fail {
        String p = d.optString(key);
        if (p.length() < 6) throw new Fail(400, "密码至少6位");
        return p;
    }

    private void setPassword(JSONObject u, String password) throws Exception {
        byte[] salt = new byte[8];
        StubServer.RANDOM.nextBytes(salt);
        u.put("salt", StubServer.hex(salt)).put("password_hash", hash(StubServer.hex(salt), password));
        revoke(u);
    }

    void revoke(JSONObject u) {
        tokens.values().removeIf(u.optString("id")::equals);
    }

    private String phone(String key) throws Fail {
        String p = d.optString(key).trim();
        if (!p.matches("1\\d{10}")) throw new Fail(400, "手机号格式错误");
        return p;
    }

    JSONObject userByPhone(String phone) {
        for (JSONObject u : list("users")) if (phone.equals(u.optString("phone"))) return u;
        return null;
    }

    String creatorOf(JSONObject u) {
        for (JSONObject c : list("creators")) if (c.optString("bind_user_id").equals(u.optString("id"))) return c.optString("id");
        return "";
    }

    private JSONObject registerDevice() throws Exception {
        String id = required("设备id", "设备id");
        JSONObject devices = db.getJSONObject("devices");
        if (!devices.has(id)) devices.put(id, System.currentTimeMillis());
        return ok("注册成功");
    }

    private JSONObject sendCode(String phone) throws Exception {
        Sms s = new Sms();
        s.code = String.format("%06d", StubServer.RANDOM.nextInt(1000000));
        s.time = System.currentTimeMillis();
        sms.put(phone, s);
        System.out.println("[stubserver] SMS code for " + phone + ": " + s.code);
        return ok("验证码已发送");
    }

    /** Checks pairs (phone, code); all must hold before any is used up. */
    private void checkCodes(String... phoneCode) throws Fail {
        for (int i = 0; i < phoneCode.length; i += 2) {
            Sms s = sms.get(phoneCode[i]);
            if (s == null || s.used || !s.code.equals(phoneCode[i + 1].trim())) throw new Fail(400, "验证码错误");
            if (System.currentTimeMillis() - s.time > SMS_TTL) throw new Fail(400, "验证码已过期，请重新获取");
        }
        for (int i = 0; i < phoneCode.length; i += 2) sms.get(phoneCode[i]).used = true;
    }

    private JSONObject registeredUser() throws Fail {
        JSONObject u = userByPhone(phone("手机号"));
        if (u == null) throw new Fail(404, "该手机号未注册");
        return u;
    }

    private String newToken(JSONObject u) {
        byte[] t = new byte[16];
        StubServer.RANDOM.nextBytes(t);
        tokens.put(StubServer.hex(t), u.optString("id"));
        return StubServer.hex(t);
    }

    private JSONObject login(JSONObject u, String note) throws Exception {
        String p = u.optString("phone");
        return ok(note).put("token", newToken(u)).put("id", u.optString("id")).put("phone", p.substring(0, 3) + "****" + p.substring(7))
                .put("name", u.optString("name")).put("face", u.optString("face")).put("show_ad", u.optBoolean("show_ad", true))
                .put("type", u.optInt("type")).put("creator_id", creatorOf(u));
    }

    private JSONObject signUp() throws Exception {
        String phone = phone("手机号");
        if (userByPhone(phone) != null) throw new Fail(409, "该手机号已注册");
        JSONObject u = new JSONObject().put("id", newId("users")).put("phone", phone).put("name", "用户" + phone.substring(7))
                .put("face", db.optString("默认头像")).put("type", 0).put("show_ad", true);
        String password = password("密码");
        checkCodes(phone, d.optString("验证码"));
        setPassword(u, password);
        db.getJSONArray("users").put(u);
        return login(u, "注册成功");
    }

    private JSONObject passwordLogin() throws Exception {
        JSONObject u = registeredUser();
        if (!hash(u.optString("salt"), d.optString("密码")).equals(u.optString("password_hash"))) throw new Fail(400, "密码错误");
        return login(u, "登录成功");
    }

    private JSONObject codeLogin() throws Exception {
        JSONObject u = registeredUser();
        checkCodes(u.optString("phone"), d.optString("验证码"));
        return login(u, "登录成功");
    }

    private JSONObject resetPassword() throws Exception {
        JSONObject u = registeredUser();
        String password = password("密码");
        checkCodes(u.optString("phone"), d.optString("验证码"));
        setPassword(u, password);
        return login(u, "密码已重置");
    }

    private JSONObject changePassword() throws Exception {
        JSONObject u = needUser();
        if (!hash(u.optString("salt"), d.optString("old_password")).equals(u.optString("password_hash"))) throw new Fail(400, "原密码错误");
        setPassword(u, password("new_password"));
        return ok("密码修改成功").put("数据", new JSONObject().put("token", newToken(u)));
    }

    private JSONObject changePhone() throws Exception {
        JSONObject u = needUser();
        String phone = phone("新手机号");
        if (userByPhone(phone) != null) throw new Fail(409, "该手机号已被注册");
        checkCodes(u.optString("phone"), d.optString("原验证码"), phone, d.optString("新验证码"));
        u.put("phone", phone);
        return ok("手机号修改成功");
    }

    private JSONObject changeName() throws Exception {
        JSONObject u = needUser();
        u.put("name", required("name", "用户名"));
        return ok("用户名修改成功");
    }

    private JSONObject config() throws Exception {
        JSONObject rc = new JSONObject(db.getJSONObject("远程配置").toString());
        rc.getJSONObject("版本").put("安装包地址", server.baseUrl() + "/media/app.apk");
        return ok("").put("广告", rc.getJSONObject("广告")).put("杂项", rc.getJSONObject("杂项")).put("版本", rc.getJSONObject("版本"));
    }

    // ---- catalogue ----

    private JSONObject homeIndex() throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject i : sorted(list("index"), BY_WEIGHT))
            rows.add(new JSONObject().put("id", i.optString("id")).put("name", i.optString("name")).put("weight", i.optInt("weight")));
        return all(rows);
    }

    /** An index: tag_id filters by tag; type 最新 = newest first, 推荐 = sampled event scores, else hottest. */
    private JSONObject homeFeed() throws Exception {
        if (d.has("曝光列表上传")) exposures(d.optJSONArray("曝光列表上传"));
        JSONObject idx = need("index", "索引id", "索引");
        List<JSONObject> ws = online();
        if (!idx.optString("tag_id").isEmpty()) tagged(ws, idx.optString("tag_id"));
        if (idx.optString("type").equals("最新")) ws.sort(NEWEST);
        else if (idx.optString("type").equals("推荐")) {
            Map<String, Double> sc = scores(0, true);
            ws.sort(Comparator.comparingDouble((JSONObject w) -> sc.getOrDefault(w.optString("id"), 0.0)).reversed().thenComparing(hot));
        } else ws.sort(hot);
        return page(items(ws));
    }

    private JSONObject followFeed() throws Exception {
        JSONObject u = needUser();
        List<String> cs = ids(u, "follow_creators"), ts = ids(u, "follow_tags");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject w : sorted(online(), NEWEST)) {
            if (cs.contains(w.optString("creator_id"))) {
                rows.add(item(w).put("follow_type", "作者"));
                continue;
            }
            for (String t : ids(w, "tags")) {
                if (!ts.contains(t)) continue;
                rows.add(item(w).put("follow_type", "标签").put("follow_tag_id", t).put("follow_tag_name", find("tags", t).optString("name")));
                break;
            }
        }
        return page(rows);
    }

    private JSONObject exposures(JSONArray ids) throws Exception {
        if (ids == null) throw new Fail(400, "列表不能为空");
        for (int i = 0; i < ids.length(); i++) {
            JSONObject w = find("wallpapers", ids.optString(i));
            if (w != null) w.put("exp", w.optLong("exp") + 1);
        }
        return ok("");
    }

    private JSONObject onlineWallpaper() throws Fail {
        JSONObject w = need("wallpapers", "壁纸id", "壁纸");
        if (w.optInt("online") != 1) throw new Fail(404, "壁纸已下架");
        return w;
    }

    private JSONObject detail() throws Exception {
        JSONObject w = onlineWallpaper();
        String id = w.optString("id");
        if (user == null) {
            int used = guestViews.getOrDefault(device, 0);
            if (used >= misc().optInt("游客限制浏览次数")) throw new Fail(503, "游客浏览次数已用完，请登录");
            guestViews.put(device, used + 1);
        } else {
            List<String> h = ids(user, "history");
            h.remove(id);
            h.add(0, id);
            setIds(user, "history", h);
        }
        count(w, "see", 1);
        JSONArray tags = new JSONArray(), res = new JSONArray(), likes = new JSONArray();
        for (String t : ids(w, "tags")) {
            JSONObject tag = find("tags", t);
            tags.put(new JSONObject().put("id", t).put("name", tag.optString("name")).put("weight", tag.optInt("weight")));
        }
        JSONArray rs = w.optJSONArray("resource_list");
        for (int i = 0; rs != null && i < rs.length(); i++) {
            JSONObject r = new JSONObject(rs.optJSONObject(i).toString());
            res.put(r.put("src", server.baseUrl() + "/media/" + r.optString("src")));
        }
        List<String> mine = ids(w, "tags");
        for (JSONObject o : sorted(online(), hot)) {
            if (likes.length() >= PAGE) break;
            if (o == w) continue;
            for (String t : ids(o, "tags")) if (mine.contains(t)) {
                likes.put(item(o));
                break;
            }
        }
        JSONObject data = item(w).put("has_follow_creator", following("follow_creators", w.optString("creator_id")))
                .put("has_favorite", following("favorites", id)).put("create_time", w.optString("create_time"))
                .put("wallpaper_tags_list", tags).put("resource_list", res).put("like_list", likes);
        return ok("").put("数据", data);
    }

    private boolean following(String key, String id) {
        return user != null && ids(user, key).contains(id);
    }

    private JSONObject downloadReport() throws Exception {
        JSONObject w = onlineWallpaper();
        count(w, "download", 1);
        db.getJSONArray("downloads").put(new JSONObject().put("wallpaper_id", w.optString("id"))
                .put("user_id", user == null ? "" : user.optString("id")).put("设备id", device).put("time", System.currentTimeMillis()));
        return ok("开始下载");
    }

    private List<JSONObject> idsToWallpapers(JSONObject u, String key) {
        List<JSONObject> l = new ArrayList<>();
        for (String id : ids(u, key)) {
            JSONObject w = find("wallpapers", id);
            if (w != null && w.optInt("online") == 1) l.add(w);
        }
        return l;
    }

    private JSONObject favorite(boolean on) throws Exception {
        JSONObject u = needUser(), w = need("wallpapers", "壁纸id", "壁纸");
        List<String> f = ids(u, "favorites");
        String id = w.optString("id");
        if (f.contains(id) != on) count(w, "favorites", on ? 1 : -1);
        f.remove(id);
        if (on) f.add(0, id);
        setIds(u, "favorites", f);
        return ok(on ? "收藏成功" : "已取消收藏");
    }

    private JSONObject ranking(String name) throws Fail {
        for (JSONObject rk : list("rankings"))
            if (rk.optString("name").equals(name) && misc().optBoolean(rk.optString("开关"))) return rk;
        throw new Fail(404, "排行榜不存在");
    }

    /** Wallpapers of a ranking with rankings_data: event scores within 小时 hours, or heat when 小时 is 0. */
    private List<JSONObject> ranked(JSONObject rk) throws Exception {
        long hours = rk.optLong("小时");
        Map<String, Double> sc = hours > 0 ? scores(System.currentTimeMillis() - hours * 3600_000L, false) : null;
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject w : online()) {
            int v = sc == null ? heat(w) : (int) Math.round(sc.getOrDefault(w.optString("id"), 0.0));
            if (v > 0) rows.add(item(w).put("rankings_data", v));
        }
        return sorted(rows, Comparator.comparingInt((JSONObject r) -> r.optInt("rankings_data")).reversed());
    }

    private JSONObject rankings() throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject rk : list("rankings")) {
            if (!misc().optBoolean(rk.optString("开关"))) continue;
            JSONArray l = new JSONArray();
            for (JSONObject r : ranked(rk)) if (l.length() < 10) l.put(r);
            out.put(new JSONObject().put("type", "wallpaper").put("name", rk.optString("name")).put("list", l));
        }
        return ok("").put("数据", out);
    }

    private JSONObject creatorCenter() throws Exception {
        String cid = creatorOf(needUser());
        if (cid.isEmpty()) throw new Fail(403, "您还不是创作者");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject w : sorted(where("wallpapers", "creator_id", cid), NEWEST))
            rows.add(item(w).put("exp", w.optLong("exp")).put("see", w.optLong("see")).put("download", w.optLong("download"))
                    .put("favorites", w.optLong("favorites")).put("time", w.optString("create_time")));
        return all(rows);
    }

    private JSONObject creatorInfo() throws Exception {
        JSONObject c = need("creators", "作者id", "作者");
        String id = c.optString("id");
        int fans = 0, heat = 0;
        for (JSONObject u : list("users")) if (ids(u, "follow_creators").contains(id)) fans++;
        List<JSONObject> ws = where(online(), "creator_id", id);
        for (JSONObject w : ws) heat += heat(w);
        return ok("").put("数据", new JSONObject().put("name", c.optString("name")).put("sign", c.optString("sign"))
                .put("face", c.optString("face")).put("following", following("follow_creators", id)).put("bili_id", c.optString("bili_id"))
                .put("fans_count", fans).put("wallpaper_count", ws.size()).put("heat_count", heat));
    }

    private JSONObject follow(String key, JSONObject target, boolean on) throws Exception {
        JSONObject u = needUser();
        List<String> l = ids(u, key);
        l.remove(target.optString("id"));
        if (on) l.add(0, target.optString("id"));
        setIds(u, key, l);
        return ok(on ? "关注成功" : "已取消关注");
    }

    private List<JSONObject> idsToRows(JSONObject u, String key, String coll) {
        List<JSONObject> l = new ArrayList<>();
        for (String id : ids(u, key)) if (find(coll, id) != null) l.add(find(coll, id));
        return l;
    }

    private List<JSONObject> creatorRows(List<JSONObject> cs) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject c : cs)
            rows.add(new JSONObject().put("id", c.optString("id")).put("name", c.optString("name")).put("face", c.optString("face"))
                    .put("sign", c.optString("sign")).put("following", following("follow_creators", c.optString("id"))));
        return rows;
    }

    private List<JSONObject> tagRows(List<JSONObject> ts) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject t : ts)
            rows.add(new JSONObject().put("id", t.optString("id")).put("name", t.optString("name"))
                    .put("describes", t.optString("describes")).put("following", following("follow_tags", t.optString("id"))));
        return rows;
    }

    private JSONObject tagInfo() throws Exception {
        JSONObject t = need("tags", "标签id", "标签");
        return ok("").put("数据", new JSONObject().put("name", t.optString("name")).put("describes", t.optString("describes"))
                .put("following", following("follow_tags", t.optString("id"))));
    }
}
