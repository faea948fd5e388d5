/*
 * Stand-in for the campus portal's server (test stub, not shipped): the app store - categories, app lists (all,
 * recommended and ranked, per category, search), details with ratings, comments, install/open counts and access
 * codes, home components, each app's page and its offline package.
 */
package portalstub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class AppApi extends Api {

    static void register(PortalServer s) {
        Store st = s.store;
        s.on("Query_App_Category_URL", r -> ok(categories(st, r)));
        s.on("Query_Index_App_URL", r -> ok(indexApps(st, r)));
        s.on("Query_Index_App_Anony_URL", r -> ok(indexApps(st, r)));
        s.on("Query_Apps_URL", r -> ok(rows(st, r, inCategory(st, r))));
        s.on("Query_Apps_Anony_URL", r -> ok(rows(st, r, inCategory(st, r))));
        s.on("Query_Category_ReApp_URL", r -> ok(categoryRecommend(st, r)));
        s.on("Query_Category_ReApp_Anony_URL", r -> ok(categoryRecommend(st, r)));
        s.on("Query_Apps_Like_URL", r -> ok(rows(st, r, search(st, r.p("name", r.p("keyword", ""))))));
        s.on("Query_Apps_Like_Anony_URL", r -> ok(rows(st, r, search(st, r.p("name", r.p("keyword", ""))))));
        s.on("Recommond_User_App", r -> ok(Json.map("appVOslist", rows(st, r, recommended(st)))));
        s.on("Recommond_Anony_App", r -> ok(Json.map("appVOslist", rows(st, r, recommended(st)))));
        s.on("Other_User_App", r -> ok(Json.map("appVOslist", rows(st, r, inCategory(st, r)))));
        s.on("Other_Anony_App", r -> ok(Json.map("appVOslist", rows(st, r, inCategory(st, r)))));
        s.on("Suda_Recommend_Rank_URL", r -> ok(Json.map("apps", rows(st, r, ranked(st, r.p("listType", "1"))))));
        s.on("Query_AppDetails_URL", r -> details(st, r));
        s.on("AppsCommentsByAppId_URL", r -> ok(comments(st, r)));
        s.on("CommentAndRank_App_URL", r -> comment(st, r));
        s.on("Install_App_URL", r -> install(st, r));
        s.on("Get_App_Component_URL", r -> component(st, r));
        s.on("Component_App_URL", r -> ok(componentApps(st, r)));
        s.on("Component_App_AnonymousApp_URL", r -> ok(componentApps(st, r)));
        s.on("Open_App_Method_Url", r -> open(st, r));
        s.on("Get_App_Valid_Code", r -> open(st, r));
        s.on("ACCREDIT_APP_URL", r -> accredit(st, r));
        s.onPath("/appstore/page/*", r -> page(st, r));
        s.onPath("/appstore/package/*", r -> pack(st, r));
    }

    /** An app row as JSONObjectUtil.analysisApp reads it, with its addresses on this server. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> appJson(Store st, Map<String, Object> a, Req r) {
        Map<String, Object> j = new LinkedHashMap<>();
        String id = str(a.get("id"));
        j.put("id", id);
        j.put("orginAppId", str(a.getOrDefault("orginAppId", id)));
        j.put("name", str(a.get("name")));
        j.put("installMode", str(a.getOrDefault("installMode", "1")));
        j.put("type", str(a.get("type")));
        j.put("canEnter", !Boolean.FALSE.equals(a.get("canEnter")));
        j.put("closeBar", !Boolean.FALSE.equals(a.get("closeBar")));
        j.put("iconUrl", r.base + "/img/app/" + id + ".png");
        String main = str(a.get("mainUrl"));
        j.put("mainUrl", main.isEmpty() ? r.base + "/appstore/page/" + id : main);
        j.put("installUrl", str(a.get("installUrl")));
        j.put("pushShowUrl", str(a.get("pushShowUrl")));
        j.put("publishTime", str(a.getOrDefault("publishTime", "0")));
        j.put("description", str(a.get("description")));
        List<Object> shots = new ArrayList<>();
        for (int i = 1; i <= num(a.getOrDefault("screenshotCount", 0)); i++) shots.add(r.base + "/img/shot/" + id + "_" + i + ".png");
        j.put("screenshots", shots);
        j.put("downloadUrl", "/appstore/package/" + id + ".zip");
        j.put("installCount", str(a.getOrDefault("installCount", "0")));
        j.put("clickNum", str(a.getOrDefault("clickNum", "0")));
        j.put("categoryId", str(a.get("categoryId")));
        j.put("categoryIds", str(a.getOrDefault("categoryIds", a.get("categoryId"))));
        j.put("author", str(a.get("author")));
        j.put("apkSize", str(a.getOrDefault("apkSize", "0")));
        j.put("developer", str(a.get("developer")));
        j.put("compatibility", str(a.getOrDefault("compatibility", "Android 5.0+")));
        long[] rank = rankOf(st, id);
        j.put("rankAmount", String.valueOf(rank[0]));
        j.put("rankCount", String.valueOf(rank[1]));
        j.put("version", str(a.getOrDefault("version", "1.0")));
        j.put("newFunction", str(a.get("newFunction")));
        j.put("authType", str(a.getOrDefault("authType", "0")));
        j.put("indexApp", str(a.getOrDefault("indexApp", "0")));
        j.put("recommend", Boolean.TRUE.equals(a.get("recommend")));
        j.put("top", Boolean.TRUE.equals(a.get("top")));
        j.put("sort", num(a.getOrDefault("sort", 0)));
        if (a.get("appName") != null) j.put("appName", str(a.get("appName")));
        if (a.get("certSHA1") != null) j.put("certSHA1", str(a.get("certSHA1")));
        j.put("jsPermission", str(a.getOrDefault("jsPermission", "")));
        j.put("testVersion", a.get("testVersion") instanceof Map ? a.get("testVersion") : Json.map());
        if (a.get("component") instanceof Map) {
            Map<String, Object> c = Json.copy((Map<String, Object>) a.get("component"));
            Object ws = c.get("widget");
            if (ws instanceof List) {
                for (Object w : (List<Object>) ws) {
                    Map<String, Object> wm = (Map<String, Object>) w;
                    wm.putIfAbsent("iconUrl", j.get("iconUrl"));
                    String entrance = str(wm.get("entrance"));
                    if (entrance.startsWith("/")) wm.put("entrance", r.base + entrance);
                }
            }
            c.putIfAbsent("messageComponent", new ArrayList<>());
            j.put("component", c);
        }
        return j;
    }

    /** {sum of stars, number of ratings} of an app. */
    static long[] rankOf(Store st, String appId) {
        long sum = 0, n = 0;
        for (Map<String, Object> c : st.t("appComments")) {
            if (Store.same(c.get("appId"), appId) && num(c.get("rank")) > 0) {
                sum += num(c.get("rank"));
                n++;
            }
        }
        return new long[]{sum, n};
    }

    static List<Map<String, Object>> visible(Store st) {
        List<Map<String, Object>> out = st.where("apps", a -> !Boolean.FALSE.equals(a.get("online")));
        out.sort((a, b) -> Long.compare(num(a.get("sort")), num(b.get("sort"))));
        return out;
    }

    static List<Object> rows(Store st, Req r, List<Map<String, Object>> apps) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> a : page(apps, r)) out.add(appJson(st, a, r));
        return out;
    }

    static boolean inCat(Map<String, Object> a, String cat) {
        if (cat == null || cat.isEmpty()) return true;
        for (String c : ("," + str(a.getOrDefault("categoryIds", a.get("categoryId"))) + ",").split(",")) if (c.equals(cat)) return true;
        return false;
    }

    static List<Map<String, Object>> inCategory(Store st, Req r) {
        String cat = r.p("appCategoryId", r.p("categoryId", ""));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> a : visible(st)) if (inCat(a, cat)) out.add(a);
        return out;
    }

    static List<Map<String, Object>> recommended(Store st) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> a : visible(st)) if (Boolean.TRUE.equals(a.get("recommend"))) out.add(a);
        return out;
    }

    /** listType 1: most installed, 2: most opened, else newest. */
    static List<Map<String, Object>> ranked(Store st, String listType) {
        List<Map<String, Object>> out = visible(st);
        String key = "1".equals(listType) ? "installCount" : "2".equals(listType) ? "clickNum" : "publishTime";
        out.sort((a, b) -> Long.compare(num(b.get(key)), num(a.get(key))));
        return out;
    }

    static List<Map<String, Object>> search(Store st, String word) {
        List<Map<String, Object>> out = new ArrayList<>();
        String w = word.toLowerCase();
        for (Map<String, Object> a : visible(st)) {
            if (!w.isEmpty() && (str(a.get("name")).toLowerCase().contains(w) || str(a.get("description")).toLowerCase().contains(w))) out.add(a);
        }
        return out;
    }

    static List<Object> categories(Store st, Req r) {
        String parent = r.p("parentId", "");
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : st.t("appCategories")) {
            boolean top = num(c.get("parentId")) == 0;
            if (!parent.isEmpty() && !"0".equals(parent) ? !str(c.get("parentId")).equals(parent) : !top) continue;
            Map<String, Object> j = Json.map("id", str(c.get("id")), "name", str(c.get("name")),
                    "icon", r.base + "/img/cat/" + c.get("id") + ".png", "type", num(c.getOrDefault("type", 0)));
            List<Object> kids = new ArrayList<>();
            for (Map<String, Object> k : st.t("appCategories")) {
                if (Store.same(k.get("parentId"), c.get("id"))) {
                    kids.add(Json.map("id", str(k.get("id")), "name", str(k.get("name")),
                            "icon", r.base + "/img/cat/" + k.get("id") + ".png", "type", num(k.getOrDefault("type", 0))));
                }
            }
            if (!kids.isEmpty()) j.put("children", kids);
            out.add(j);
        }
        return out;
    }

    /** The app centre: the top (carousel) apps and the paged list of all apps. */
    static Map<String, Object> indexApps(Store st, Req r) {
        List<Object> tops = new ArrayList<>();
        for (Map<String, Object> a : visible(st)) if (Boolean.TRUE.equals(a.get("top"))) tops.add(appJson(st, a, r));
        return Json.map("tops", tops, "ranks", rows(st, r, visible(st)));
    }

    static Map<String, Object> categoryRecommend(Store st, Req r) {
        List<Map<String, Object>> apps = inCategory(st, r);
        List<Object> tops = new ArrayList<>();
        List<Map<String, Object>> rec = new ArrayList<>();
        for (Map<String, Object> a : apps) {
            if (Boolean.TRUE.equals(a.get("top"))) tops.add(appJson(st, a, r));
            if (Boolean.TRUE.equals(a.get("recommend"))) rec.add(a);
        }
        return Json.map("tops", tops, "recommends", rows(st, r, rec));
    }

    static Object details(Store st, Req r) {
        Map<String, Object> a = r.has("id") ? st.find("apps", "id", r.p("id")) : st.find("apps", "appName", r.p("packageName"));
        if (a == null) return fail("应用不存在");
        Map<String, Object> j = appJson(st, a, r);
        long[] stars = new long[6];
        for (Map<String, Object> c : st.t("appComments")) {
            if (Store.same(c.get("appId"), a.get("id"))) stars[(int) Math.max(0, Math.min(5, num(c.get("rank"))))]++;
        }
        j.put("fiveRank", String.valueOf(stars[5]));
        j.put("fourRank", String.valueOf(stars[4]));
        j.put("threeRank", String.valueOf(stars[3]));
        j.put("twoRank", String.valueOf(stars[2]));
        j.put("oneRank", String.valueOf(stars[1]));
        StringBuilder cats = new StringBuilder();
        for (Map<String, Object> c : st.t("appCategories")) {
            if (inCat(a, str(c.get("id")))) cats.append(cats.length() > 0 ? "," : "").append(str(c.get("name")));
        }
        j.put("allCategorys", cats.toString());
        return ok(j);
    }

    /** Comments, newest first, older than lastCommentTime when that is given. */
    static List<Object> comments(Store st, Req r) {
        String appId = r.p("appId", "");
        long before = r.l("lastCommentTime", 0);
        List<Map<String, Object>> rows = st.where("appComments", c -> Store.same(c.get("appId"), appId)
                && (before <= 0 || num(c.get("time")) < before));
        rows.sort((a, b) -> Long.compare(num(b.get("time")), num(a.get("time"))));
        int size = r.i("pageSize", 20);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : rows) {
            if (size > 0 && out.size() >= size) break;
            Map<String, Object> u = st.user(num(c.get("userId")));
            out.add(Json.map("id", str(c.get("id")), "content", str(c.get("content")), "title", str(c.get("title")),
                    "commentTime", str(c.get("time")), "commentUserImage", r.base + "/_ids/parsePicServlet?userId=" + c.get("userId"),
                    "commentUserId", str(c.get("userId")), "commentUserName", u == null ? "" : str(u.get("username")),
                    "rank", str(c.get("rank"))));
        }
        return out;
    }

    static Object comment(Store st, Req r) {
        Map<String, Object> u = need(r);
        Map<String, Object> a = st.find("apps", "id", r.p("id", ""));
        if (a == null) return fail("应用不存在");
        int rank = r.i("rank", 0);
        if (rank < 1 || rank > 5) return fail("请选择评分");
        String content = r.p("content", "").trim();
        if (content.isEmpty()) return fail("评论内容不能为空");
        Map<String, Object> c = Json.map("id", st.nextId("appComments", "id"), "appId", a.get("id"), "userId", u.get("userId"),
                "title", r.p("title", ""), "content", content, "rank", rank, "time", System.currentTimeMillis());
        st.t("appComments").add(c);
        return ok("评论成功");
    }

    /** Counts an install of the app (appId 0: the default apps of a new device). */
    static Object install(Store st, Req r) {
        String appId = r.p("appId", "0");
        Map<String, Object> a = st.find("apps", "id", appId);
        if (a == null && !"0".equals(appId)) return fail("应用不存在");
        if (a != null) a.put("installCount", str(num(a.get("installCount")) + 1));
        st.t("installs").add(Json.map("appId", appId, "mobileId", r.p("mobileId", ""), "version", r.p("version", ""),
                "userId", r.user == null ? 0 : r.user.get("userId"), "time", System.currentTimeMillis()));
        return ok();
    }

    @SuppressWarnings("unchecked")
    static Object component(Store st, Req r) {
        Map<String, Object> a = st.find("apps", "id", r.p("appId", ""));
        if (a == null) return fail("应用不存在");
        Map<String, Object> j = appJson(st, a, r);
        Map<String, Object> c = j.get("component") instanceof Map ? (Map<String, Object>) j.get("component")
                : Json.map("widget", new ArrayList<>(), "messageComponent", new ArrayList<>());
        return ok(c);
    }

    /** The card list: the system components first (id "0"), then every app that offers home cards. */
    static List<Object> componentApps(Store st, Req r) {
        List<Object> out = new ArrayList<>();
        out.add(Json.map("id", "0", "iconUrl", r.base + "/img/app/0.png", "component", Json.map("widget", copyAll(st.t("systemComponents")))));
        for (Map<String, Object> a : visible(st)) if (a.get("component") instanceof Map) out.add(appJson(st, a, r));
        return out;
    }

    /**
     * Opening an app: "0" when it was taken off line, the signed launch parameters when it asks for them
     * (isSign=1 or authType 1), otherwise "1". Each open is counted.
     */
    static Object open(Store st, Req r) {
        Map<String, Object> a = st.find("apps", "id", r.p("id", ""));
        if (a == null || Boolean.FALSE.equals(a.get("online"))) return ok("0");
        a.put("clickNum", str(num(a.get("clickNum")) + 1));
        boolean sign = "1".equals(r.p("isSign")) || "1".equals(str(a.get("authType"))) || r.path.equals(UrlPaths.of("Get_App_Valid_Code"));
        if (!sign) return ok("1");
        String ts = String.valueOf(System.currentTimeMillis());
        String nonce = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        String secret = str(a.getOrDefault("secret", "app-" + a.get("id")));
        String uxid = r.p("uxid", r.user == null ? "" : str(r.user.get("uxid")));
        String device = r.p("device", ""), ip = r.p("ip", ""), group = r.p("group", "");
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("iportal.timestamp", ts);
        d.put("iportal.nonce", nonce);
        d.put("iportal.signature", Store.md5(secret + ts + nonce + uxid));
        d.put("iportal.signature2", Store.md5(secret + ts + nonce + uxid + device));
        d.put("iportal.ip", ip);
        d.put("iportal.signature3", Store.md5(secret + ts + nonce + uxid + device + ip));
        d.put("iportal.device", device);
        d.put("iportal.group", group);
        return ok(d);
    }

    /** Sign-in for another app: the services the user ticked are granted and a callback URL with a code returned. */
    static Object accredit(Store st, Req r) {
        Map<String, Object> u = need(r);
        String service = r.p("service", "");
        if (service.isEmpty()) return fail("请选择授权内容");
        String code = UUID.randomUUID().toString().replace("-", "");
        st.t("grants").add(Json.map("code", code, "userId", u.get("userId"), "service", service, "time", System.currentTimeMillis()));
        return ok(Json.map("url", r.base + "/appstore/page/accredit?code=" + code));
    }

    /** Each web app's page. */
    static Object page(Store st, Req r) {
        String id = r.path.substring(r.path.lastIndexOf('/') + 1);
        Map<String, Object> a = st.find("apps", "id", id);
        String title = a == null ? "授权" : str(a.get("name"));
        String body = a == null ? "code=" + ChatServer.esc(r.p("code", "")) : ChatServer.esc(str(a.getOrDefault("page", a.get("description"))));
        return html(title, "<h3>" + ChatServer.esc(title) + "</h3><p>" + body + "</p>"
                + (r.user == null ? "" : "<p>" + ChatServer.esc(str(r.user.get("username"))) + "</p>")
                + (a != null && Boolean.TRUE.equals(a.get("water")) ? MiscApi.waterLauncher(st, r) : ""));
    }

    static PortalServer.Resp html(String title, String body) {
        PortalServer.Resp resp = new PortalServer.Resp(200, null);
        resp.type = "text/html;charset=UTF-8";
        resp.body = ("<!DOCTYPE html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width'><title>"
                + ChatServer.esc(title) + "</title></head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
        return resp;
    }

    /** The offline package of a local-HTML app: a zip with www/index.html made from the app's page text. */
    static Object pack(Store st, Req r) throws IOException {
        String name = r.path.substring(r.path.lastIndexOf('/') + 1).replace(".zip", "");
        Map<String, Object> a = st.find("apps", "id", name);
        if (a == null) return new PortalServer.Resp(404, fail("应用不存在"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("www/index.html"));
            zip.write(new String(html(str(a.get("name")), "<h3>" + ChatServer.esc(str(a.get("name"))) + "</h3><p>"
                    + ChatServer.esc(str(a.getOrDefault("page", a.get("description")))) + "</p>").body, StandardCharsets.UTF_8)
                    .getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        PortalServer.Resp resp = new PortalServer.Resp(200, null);
        resp.type = "application/zip";
        resp.body = bytes.toByteArray();
        return resp;
    }
}
