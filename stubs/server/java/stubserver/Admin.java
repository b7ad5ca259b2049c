// Stand-in for the app's server (the real one can't be had): the 管理* paths, which edit the
// catalogue in Api's state. Api.dispatch has already checked that the token's user type is > 0.
package stubserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class Admin {
    private Admin() {
    }

    static JSONObject handle(Api api, String path) throws Exception {
        JSONObject d = api.d();
        return switch (path) {
            case "管理壁纸:获取壁纸详情" -> wallpaperInfo(api, api.need("wallpapers", "壁纸id", "壁纸"));
            case "管理壁纸:编辑壁纸" -> editWallpaper(api, api.need("wallpapers", "壁纸id", "壁纸"));
            case "管理壁纸:修改封面" -> Api.ok("封面修改成功").put("数据",
                    new JSONObject().put("cover", api.image(api.need("wallpapers", "壁纸id", "壁纸"), "cover", "cover_")));
            case "管理壁纸:上架壁纸" -> setOnline(api.need("wallpapers", "壁纸id", "壁纸"), 1, "上架成功");
            case "管理壁纸:下架壁纸" -> setOnline(api.need("wallpapers", "壁纸id", "壁纸"), 0, "下架成功");
            case "管理壁纸:降级1080" -> downgrade(api.need("wallpapers", "壁纸id", "壁纸"));
            case "管理壁纸:获取下架壁纸列表" -> wallpaperRows(api, 0, true);
            case "管理壁纸:获取屏蔽壁纸列表" -> wallpaperRows(api, 2, false);
            case "管理作者:添加作者" -> addCreator(api);
            case "管理作者:获取作者详情" -> creatorInfo(api.need("creators", "作者id", "作者"));
            case "管理作者:编辑作者" -> editCreator(api, api.need("creators", "作者id", "作者"), "修改成功");
            case "管理作者:修改头像" -> Api.ok("头像修改成功").put("数据",
                    new JSONObject().put("face", api.image(api.need("creators", "作者id", "作者"), "face", "creator_")));
            case "管理作者:注销作者" -> setOnline(api.need("creators", "作者id", "作者"), 0, "作者已注销");
            case "管理作者:恢复作者" -> setOnline(api.need("creators", "作者id", "作者"), 1, "作者已恢复");
            case "管理作者:获取注销作者列表" -> deactivatedCreators(api);
            case "管理标签:获取标签列表" -> rows(Api.sorted(api.list("tags"), Api.BY_WEIGHT), "id", "name", "info", "describes", "weight");
            case "管理标签:添加标签" -> editTag(api, new JSONObject().put("id", api.newId("tags")), true);
            case "管理标签:编辑标签" -> editTag(api, api.need("tags", "标签id", "标签"), false);
            case "管理标签:删除标签" -> deleteTag(api, api.need("tags", "标签id", "标签"));
            case "管理发现索引:获取索引列表" -> indexList(api);
            case "管理发现索引:添加索引" -> editIndex(api, new JSONObject().put("id", api.newId("index")), true);
            case "管理发现索引:编辑索引" -> editIndex(api, api.need("index", "索引id", "索引"), false);
            case "管理发现索引:删除索引" -> delete(api, "index", api.need("index", "索引id", "索引"));
            case "管理安装包:获取安装包列表" -> rows(sortedByTime(api.list("packages")), "id", "name", "md5", "size", "time");
            case "管理安装包:添加安装包" -> editPackage(api, new JSONObject().put("id", api.newId("packages"))
                    .put("time", System.currentTimeMillis()), true);
            case "管理安装包:编辑安装包" -> editPackage(api, api.need("packages", "安装包id", "安装包"), false);
            case "管理安装包:删除安装包" -> delete(api, "packages", api.need("packages", "安装包id", "安装包"));
            case "管理杂项:获取杂项配置" -> Api.ok("").put("数据", api.misc());
            case "管理杂项:修改杂项配置" -> saveMisc(api, d);
            case "管理杂项:初始化星空下载记录" -> resetDownloads(api);
            case "管理杂项:获取运行信息" -> Api.ok("").put("数据", new JSONObject().put("运行信息", runInfo(api)));
            case "管理用户:用户注销" -> logOff(api, d);
            default -> throw new Api.Fail(404, "未知请求: " + path);
        };
    }

    private static JSONObject rows(List<JSONObject> list, String... keys) throws Exception {
        JSONArray a = new JSONArray();
        for (JSONObject o : list) {
            JSONObject r = new JSONObject();
            for (String k : keys) r.put(k, o.opt(k) == null ? "" : o.opt(k));
            a.put(r);
        }
        return Api.ok("").put("数据", a);
    }

    private static List<JSONObject> sortedByTime(List<JSONObject> l) {
        l.sort((a, b) -> Long.compare(b.optLong("time"), a.optLong("time")));
        return l;
    }

    private static JSONObject setOnline(JSONObject o, int online, String note) throws Exception {
        o.put("online", online);
        return Api.ok(note);
    }

    private static JSONObject delete(Api api, String coll, JSONObject o) throws Exception {
        api.remove(coll, o);
        return Api.ok("删除成功");
    }

    private static JSONObject wallpaperInfo(Api api, JSONObject w) throws Exception {
        return Api.ok("").put("数据", new JSONObject().put("name", w.optString("name")).put("info", w.optString("info"))
                .put("creator_id", w.optString("creator_id")).put("level", w.optInt("level")).put("exp", w.optLong("exp"))
                .put("see", w.optLong("see")).put("download", w.optLong("download")).put("favorites", w.optLong("favorites"))
                .put("online", w.optInt("online")).put("cover", w.optString("cover")).put("max_res_level", api.maxRes(w)));
    }

    private static JSONObject editWallpaper(Api api, JSONObject w) throws Exception {
        String name = api.required("name", "名称");
        JSONObject d = api.d();
        if (api.find("creators", d.optString("creator_id")) == null) throw new Api.Fail(400, "作者不存在");
        w.put("name", name).put("info", d.optString("info")).put("level", d.optInt("level")).put("creator_id", d.optString("creator_id"));
        return Api.ok("保存成功");
    }

    /** Keeps only the 1080P (res_level 1) resources available. */
    private static JSONObject downgrade(JSONObject w) throws Exception {
        JSONArray rs = w.optJSONArray("resource_list");
        for (int i = 0; rs != null && i < rs.length(); i++)
            if (rs.getJSONObject(i).optInt("res_level") > 1) rs.getJSONObject(i).put("available", false);
        return Api.ok("已降级至1080P");
    }

    private static JSONObject wallpaperRows(Api api, int online, boolean withOnline) throws Exception {
        JSONArray a = new JSONArray();
        for (JSONObject w : api.where("wallpapers", "online", online)) {
            JSONObject it = api.item(w);
            JSONObject r = new JSONObject().put("id", it.optString("id")).put("name", it.optString("name"))
                    .put("cover", it.optString("cover")).put("heat", it.optInt("heat")).put("creator_name", it.optString("creator_name"));
            a.put(withOnline ? r.put("online", online) : r);
        }
        return Api.ok("").put("数据", a);
    }

    private static JSONObject addCreator(Api api) throws Exception {
        JSONObject c = new JSONObject().put("id", api.newId("creators")).put("online", 1).put("face", api.db().optString("默认头像"));
        editCreator(api, c, "");
        if (!api.d().optString("image").isEmpty()) api.image(c, "face", "creator_");
        api.db().getJSONArray("creators").put(c);
        return Api.ok("添加成功");
    }

    private static JSONObject editCreator(Api api, JSONObject c, String note) throws Exception {
        JSONObject d = api.d();
        String name = api.required("name", "作者名");
        String bind = d.optString("bind_user_id").trim();
        if (!bind.isEmpty() && api.find("users", bind) == null) throw new Api.Fail(400, "绑定的用户不存在");
        c.put("name", name).put("sign", d.optString("sign")).put("bili_id", d.optString("bili_id"))
                .put("bind_user_id", bind).put("qq", d.optString("qq"));
        return Api.ok(note);
    }

    private static JSONObject creatorInfo(JSONObject c) throws Exception {
        return Api.ok("").put("数据", new JSONObject().put("name", c.optString("name")).put("sign", c.optString("sign"))
                .put("bili_id", c.optString("bili_id")).put("bind_user_id", c.optString("bind_user_id")).put("qq", c.optString("qq"))
                .put("online", c.optInt("online")).put("face", c.optString("face")));
    }

    private static JSONObject deactivatedCreators(Api api) throws Exception {
        return rows(api.where("creators", "online", 0), "id", "name", "online", "face", "sign", "bind_user_id");
    }

    private static JSONObject editTag(Api api, JSONObject t, boolean add) throws Exception {
        JSONObject d = api.d();
        t.put("name", api.required("name", "标签名")).put("info", d.optString("info"))
                .put("describes", d.optString("describes")).put("weight", d.optInt("weight"));
        if (add) api.db().getJSONArray("tags").put(t);
        return Api.ok(add ? "添加成功" : "修改成功");
    }

    /** Removes the tag from the catalogue, from the wallpapers and from the users' follows. */
    private static JSONObject deleteTag(Api api, JSONObject t) throws Exception {
        String id = t.optString("id");
        for (String coll : new String[]{"wallpapers", "users"}) {
            String key = coll.equals("users") ? "follow_tags" : "tags";
            for (JSONObject o : api.list(coll)) {
                List<String> ids = Api.ids(o, key);
                if (ids.remove(id)) Api.setIds(o, key, ids);
            }
        }
        return delete(api, "tags", t);
    }

    private static JSONObject indexList(Api api) throws Exception {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject i : Api.sorted(api.list("index"), Api.BY_WEIGHT)) {
            JSONObject tag = api.find("tags", i.optString("tag_id"));
            l.add(new JSONObject(i.toString()).put("tag_name", tag == null ? "" : tag.optString("name")));
        }
        return rows(l, "id", "name", "type", "tag_id", "tag_name", "weight");
    }

    private static JSONObject editIndex(Api api, JSONObject i, boolean add) throws Exception {
        JSONObject d = api.d();
        String tag = d.optString("tag_id").trim();
        if (!tag.isEmpty() && api.find("tags", tag) == null) throw new Api.Fail(400, "标签不存在");
        i.put("name", api.required("name", "索引名")).put("type", api.required("type", "类型")).put("tag_id", tag).put("weight", d.optInt("weight"));
        if (add) api.db().getJSONArray("index").put(i);
        return Api.ok(add ? "添加成功" : "修改成功");
    }

    private static JSONObject editPackage(Api api, JSONObject p, boolean add) throws Exception {
        JSONObject d = api.d();
        p.put("name", api.required("name", "安装包名")).put("md5", d.optString("md5")).put("size", d.optString("size"));
        if (add) api.db().getJSONArray("packages").put(p);
        return Api.ok(add ? "添加成功" : "修改成功");
    }

    private static JSONObject saveMisc(Api api, JSONObject d) throws Exception {
        JSONObject misc = api.misc();
        for (String k : Api.MISC_KEYS) if (!d.has(k)) throw new Api.Fail(400, "缺少" + k);
        for (String k : Api.MISC_KEYS) misc.put(k, d.get(k));
        return Api.ok("保存成功");
    }

    /** Starts the download records afresh; "lines" = how many records were dropped. */
    private static JSONObject resetDownloads(Api api) throws Exception {
        int n = api.db().getJSONArray("downloads").length();
        api.db().put("downloads", new JSONArray());
        return Api.ok("初始化完成").put("lines", String.valueOf(n));
    }

    private static String runInfo(Api api) {
        Runtime rt = Runtime.getRuntime();
        return "运行时间：" + (System.currentTimeMillis() - api.started) / 1000 + "秒\n设备数：" + api.db().optJSONObject("devices").length()
                + "\n用户数：" + api.list("users").size() + "\n壁纸数：" + api.list("wallpapers").size() + "（上架 " + api.online().size()
                + "）\n下载记录：" + api.list("downloads").size() + "\n内存：" + (rt.totalMemory() - rt.freeMemory()) / 1048576 + "MB/"
                + rt.maxMemory() / 1048576 + "MB";
    }

    /** Deletes the account whose id and full phone number both match. */
    private static JSONObject logOff(Api api, JSONObject d) throws Exception {
        JSONObject u = api.find("users", d.optString("id").trim());
        if (u == null || !u.optString("phone").equals(d.optString("phone").trim())) throw new Api.Fail(404, "用户不存在或手机号不符");
        api.remove("users", u);
        api.revoke(u);
        for (JSONObject c : api.where("creators", "bind_user_id", u.optString("id"))) c.put("bind_user_id", "");
        return Api.ok("注销成功");
    }
}
