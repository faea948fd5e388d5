/*
 * Stand-in for the campus portal's server (test stub, not shipped): news - sites and columns, the user's
 * subscriptions, column article lists with their carousel, article pages, comments, favourites, search, browsing
 * history, home banner articles, and publishing articles into a site's folders.
 */
package portalstub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class NewsApi extends Api {

    static void register(PortalServer s) {
        Store st = s.store;
        s.on("QuerySubsUrl", r -> ok(Json.map("subs", onSites(subs(st, need(r), true), r))));
        s.on("QueryAnonymousSubsUrl", r -> ok(Json.map("subs", onSites(subs(st, null, true), r))));
        s.on("GetNavigationRss_URL", r -> ok(Json.map("update", "0", "subs", subs(st, need(r), false))));
        s.on("GetSysNavigationRss_URL", r -> ok(Json.map("update", "0", "subs", subs(st, null, false))));
        s.on("QueryRecAndUserSub_URL", r -> ok(Json.map("update", "0", "subs", subs(st, r.user, false))));
        s.on("UpdateSysRssColumns_URL", r -> ok(navigate(st, r.user)));
        s.on("QueryAllSiteAndColumnUrl", r -> ok(allColumns(st, r)));
        s.on("Query_Column_Rss_URL", r -> ok(Json.map("subs", rssOptions(st))));
        s.on("Query_Column_Rss_Anony_URL", r -> ok(Json.map("subs", rssOptions(st))));
        s.on("SudaScienceQueryNonGlobalSiteId", r -> ok(String.join(",", nonGlobalSites(st))));
        s.on("SaveUserSubUrl", r -> saveSubs(st, r));
        s.on("AddUserSub_URL", r -> changeSub(st, r, true));
        s.on("CancelUserSub_URL", r -> changeSub(st, r, false));
        s.on("DeleteNavigationRss_URL", r -> deleteSub(st, r));
        s.on("ColumnByParentId_URL", r -> ok(childColumns(st, r)));
        s.on("ArticlesByColumnId_URL", r -> ok(columnArticles(st, r)));
        s.on("Query_SubColumn_Article", r -> ok(columnArticles(st, r)));
        s.on("Default_HomePageArticle_URL", r -> ok(homeArticles(st, r)));
        s.on("SEARCH_ARTICLE_URL", r -> ok(searchArticles(st, r)));
        s.on("CommentsByArticleId_URL", r -> ok(comments(st, r)));
        s.on("CreateCommentByArticleId_URL", r -> comment(st, r, true));
        s.on("CreateCommentNoUserByArticleId_URL", r -> comment(st, r, false));
        s.on("Add_MyFavorite_URL", r -> addFavorite(st, r));
        s.on("Delete_MyFavorite_URL", r -> deleteFavorite(st, r));
        s.on("Get_MyFavorite_URL", r -> ok(favorites(st, r)));
        s.on("MyFavorite_Detail_Url", r -> favoriteDetail(st, r));
        s.on("QueryBrowsingHistory", r -> ok(history(st, r)));
        s.on("Article_Site_URL", r -> ok(publishSites(st, r)));
        s.on("GetSubFoldersAndArticlessByFolderId_URL", r -> folder(st, r));
        s.on("GetArticleById_URL", r -> articleForEdit(st, r));
        s.on("CreateArticle_URL", r -> saveArticle(st, r));
        s.on("UpdateArticle_URL", r -> saveArticle(st, r));
        s.on("DeleteArticle_URL", r -> deleteArticles(st, r));
        s.on("UpdateArticleState_URL", r -> articleState(st, r));
        s.on("FetchPerChannel_URL", r -> ok(channels(st, r)));
        s.onPath("/news/article/*", r -> page(st, r));
        s.on("IndexQueryCategoryUrl", r -> Json.map("resultCode", "0", "result", List.of(Json.map("name", "全部", "value", "all"),
                Json.map("name", "文章", "value", "article"), Json.map("name", "人员", "value", "person"), Json.map("name", "应用", "value", "app"))));
        s.on("IndexQueryUrl", r -> Json.map("resultCode", "0", "result", search(st, r)));
        s.on("IndexAnonyQueryUrl", r -> Json.map("resultCode", "0", "result", search(st, r)));
    }

    /** The global search (searchType all/article/person/app): one page of hits of each kind asked for. */
    static Map<String, Object> search(Store st, Req r) {
        String w = r.p("keyword", "").trim().toLowerCase();
        String type = r.p("searchType", "all");
        int page = r.i("page", 1), size = r.i("size", 10);
        List<Object> arts = new ArrayList<>(), people = new ArrayList<>(), apps = new ArrayList<>();
        if (!w.isEmpty() && ("all".equals(type) || "article".equals(type))) {
            for (Map<String, Object> a : published(st)) {
                if (!str(a.get("title")).toLowerCase().contains(w) && !str(a.get("content")).toLowerCase().contains(w)) continue;
                Map<String, Object> col = st.find("newsColumns", "columnId", a.get("columnId"));
                List<?> imgs = (List<?>) Json.parse(icons(a, r));
                arts.add(Json.map("id", num(a.get("id")), "articleUrl", articleUrl(a, r), "attachmentContent", "", "audioCount", 0,
                        "columnId", str(a.get("columnId")), "columnName", col == null ? "" : str(col.get("name")),
                        "content", str(a.get("content")).replaceAll("<[^>]*>", ""), "createSiteId", str(a.get("siteId")), "fileCount", 0,
                        "firstImgPath", imgs.isEmpty() ? "" : imgs.get(0), "iftop", Boolean.TRUE.equals(a.get("top")) ? "1" : "0",
                        "imageCount", imgs.size(), "publishDate", str(a.get("publishTimestamp")), "publisherName", str(a.get("from")),
                        "score", 1.0, "siteArticleId", str(a.get("id")), "source", str(a.get("from")), "status", "1",
                        "summary", str(a.get("title")), "title", str(a.get("title")), "videoCount", 0, "visitCount", str(a.get("visitCount"))));
            }
        }
        if (!w.isEmpty() && r.user != null && ("all".equals(type) || "person".equals(type))) {
            for (Map<String, Object> u : st.t("users")) {
                if (!str(u.get("username")).toLowerCase().contains(w) && !str(u.get("pinyin")).toLowerCase().contains(w)) continue;
                Map<String, Object> d = st.find("departments", "id", u.get("departmentId"));
                people.add(Json.map("id", str(u.get("userId")), "name", str(u.get("username")), "gh", str(u.get("uxid")),
                        "orgName", d == null ? "" : str(d.get("name")), "phone", str(u.get("mobilePhone")), "email", str(u.get("email")),
                        "sex", str(u.get("sex")), "status", "1", "createTime", "", "headImgUrl", r.base + "/_ids/parsePicServlet?userId=" + u.get("userId")));
            }
        }
        if (!w.isEmpty() && ("all".equals(type) || "app".equals(type))) {
            for (Map<String, Object> a : AppApi.search(st, w)) {
                Map<String, Object> j = AppApi.appJson(st, a, r);
                apps.add(Json.map("id", (int) num(a.get("id")), "title", str(a.get("name")), "content", str(a.get("description")),
                        "iconUrl", j.get("iconUrl"), "link", j.get("mainUrl"), "publishTime", str(a.get("publishTime")),
                        "targetOs", "android", "clickNum", str(a.get("clickNum"))));
            }
        }
        return Json.map("articleInfo", Json.map("articleList", slice(arts, page, size), "total", arts.size()),
                "contractInfo", Json.map("personList", slice(people, page, size), "total", people.size()),
                "appInfo", Json.map("appList", slice(apps, page, size), "total", apps.size()));
    }

    static List<Object> slice(List<Object> rows, int page, int size) {
        int from = Math.max(0, (page - 1) * size);
        return from >= rows.size() ? new ArrayList<>() : new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size)));
    }

    // ------------------------------------------------------------------ columns and subscriptions

    static List<Map<String, Object>> columns(Store st) {
        List<Map<String, Object>> cs = st.where("newsColumns", c -> num(c.get("parentId")) == 0);
        cs.sort((a, b) -> Long.compare(num(a.get("sort")), num(b.get("sort"))));
        return cs;
    }

    /** The user's column ids in order: the fixed columns, then the ones chosen (or the defaults). */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> subscribed(Store st, Map<String, Object> u) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : columns(st)) if (Boolean.TRUE.equals(c.get("fixed"))) out.add(c);
        Object chosen = u == null ? null : u.get("newsSubs");
        if (chosen instanceof List) {
            for (Object id : (List<Object>) chosen) {
                Map<String, Object> c = st.find("newsColumns", "columnId", id);
                if (c != null && !out.contains(c)) out.add(c);
            }
        } else {
            for (Map<String, Object> c : columns(st)) if (Boolean.TRUE.equals(c.get("isDefault")) && !out.contains(c)) out.add(c);
        }
        return out;
    }

    /** newType: the new list (type "1" = a column the user may drop); else the older one (type "1" fixed, "2" own). */
    static List<Object> subs(Store st, Map<String, Object> u, boolean newType) {
        List<Object> out = new ArrayList<>();
        int i = 0;
        for (Map<String, Object> c : subscribed(st, u)) {
            boolean fixed = Boolean.TRUE.equals(c.get("fixed"));
            Map<String, Object> j = Json.map("id", num(c.get("columnId")), "columnId", num(c.get("columnId")),
                    "columnName", str(c.get("name")), "name", str(c.get("name")),
                    "type", newType ? (fixed ? "0" : "1") : (fixed ? "1" : "2"), "siteId", num(c.get("siteId")), "sort", String.valueOf(i++));
            if (c.get("linkUrl") != null) j.put("linkUrl", str(c.get("linkUrl")));
            out.add(j);
        }
        return out;
    }

    static Map<String, Object> navigate(Store st, Map<String, Object> u) {
        List<Object> nav = subs(st, u, false);
        List<Map<String, Object>> mine = subscribed(st, u);
        List<Object> options = new ArrayList<>();
        for (Map<String, Object> c : columns(st)) {
            if (mine.contains(c)) continue;
            options.add(Json.map("id", num(c.get("columnId")), "name", str(c.get("name")), "type", "2",
                    "columnId", num(c.get("columnId")), "siteId", num(c.get("siteId"))));
        }
        return Json.map("navigate", nav, "subs", options);
    }

    /** Every column of every site (the RSS column editor leaves out those the user shows): type "1" fixed, "2" own. */
    static List<Object> rssOptions(Store st) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : columns(st)) {
            out.add(Json.map("id", num(c.get("columnId")), "type", Boolean.TRUE.equals(c.get("fixed")) ? "1" : "2",
                    "columnName", str(c.get("name")), "columnId", num(c.get("columnId")), "siteId", num(c.get("siteId"))));
        }
        return out;
    }

    static List<Object> allColumns(Store st, Req r) {
        List<Map<String, Object>> mine = subscribed(st, r.user);
        String site = r.p("siteId", "");
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> s : st.t("newsSites")) {
            if (!site.isEmpty() && !List.of(site.split(",")).contains(str(s.get("siteId")))) continue;
            List<Object> cs = new ArrayList<>();
            for (Map<String, Object> c : columns(st)) {
                if (!Store.same(c.get("siteId"), s.get("siteId"))) continue;
                cs.add(Json.map("columnId", num(c.get("columnId")), "columnName", str(c.get("name")),
                        "isChecked", mine.contains(c), "isChange", !Boolean.TRUE.equals(c.get("fixed"))));
            }
            out.add(Json.map("siteId", num(s.get("siteId")), "siteName", str(s.get("siteName")), "columns", cs));
        }
        return out;
    }

    /** The ids of the sites of their own (not the global news site), as the science screens send them back: "2,3". */
    static List<String> nonGlobalSites(Store st) {
        List<String> out = new ArrayList<>();
        for (Map<String, Object> s : st.t("newsSites")) if (!Boolean.TRUE.equals(s.get("isGlobal"))) out.add(str(s.get("siteId")));
        return out;
    }

    /** Only the columns of the sites named by siteId ("2,3"), when the request names any. */
    @SuppressWarnings("unchecked")
    static List<Object> onSites(List<Object> cols, Req r) {
        if (r.p("siteId", "").isEmpty()) return cols;
        List<String> sites = List.of(r.p("siteId", "").split(","));
        cols.removeIf(c -> !sites.contains(str(((Map<String, Object>) c).get("siteId"))));
        return cols;
    }

    @SuppressWarnings("unchecked")
    static List<Object> chosen(Store st, Map<String, Object> u) {
        Object c = u.get("newsSubs");
        if (!(c instanceof List)) {
            List<Object> ids = new ArrayList<>();
            for (Map<String, Object> col : subscribed(st, u)) if (!Boolean.TRUE.equals(col.get("fixed"))) ids.add(num(col.get("columnId")));
            u.put("newsSubs", c = ids);
        }
        return (List<Object>) c;
    }

    /** The user's own columns in the order given: subscription=[{siteId,columnId,name,id}]. */
    @SuppressWarnings("unchecked")
    static Object saveSubs(Store st, Req r) {
        Map<String, Object> u = need(r);
        List<Object> ids = new ArrayList<>();
        List<String> sites = List.of(r.p("siteId", "").split(","));
        if (r.has("siteId")) for (Object id : chosen(st, u)) { // the science screens save their sites' columns only
            Map<String, Object> c = st.find("newsColumns", "columnId", id);
            if (c != null && !sites.contains(str(c.get("siteId")))) ids.add(id);
        }
        for (Object o : (List<Object>) Json.parse(r.p("subscription", "[]"))) {
            Map<String, Object> j = (Map<String, Object>) o;
            Map<String, Object> c = st.find("newsColumns", "columnId", j.get("columnId"));
            if (c != null && !Boolean.TRUE.equals(c.get("fixed")) && !ids.contains(num(c.get("columnId")))) ids.add(num(c.get("columnId")));
        }
        u.put("newsSubs", ids);
        return ok();
    }

    static final Pattern COLUMN_ID = Pattern.compile("['\"]?columnId['\"]?\\s*:\\s*['\"]?(\\d+)");

    static Object changeSub(Store st, Req r, boolean add) {
        Map<String, Object> u = need(r);
        List<Object> ids = chosen(st, u);
        Matcher m = COLUMN_ID.matcher(r.p("columnIds", r.p("columnId", "")));
        boolean any = false;
        while (m.find()) {
            long id = Long.parseLong(m.group(1));
            Map<String, Object> c = st.find("newsColumns", "columnId", id);
            if (c == null) continue;
            any = true;
            if (add && !ids.contains(id)) ids.add(id);
            if (!add) ids.remove(id);
        }
        if (!any && r.has("columnId")) {
            long id = r.l("columnId", 0);
            if (add && st.find("newsColumns", "columnId", id) != null && !ids.contains(id)) ids.add(id);
            if (!add) ids.remove(id);
        }
        return ok();
    }

    static Object deleteSub(Store st, Req r) {
        Map<String, Object> u = need(r);
        Map<String, Object> c = st.find("newsColumns", "columnId", r.p("id", ""));
        if (c != null && Boolean.TRUE.equals(c.get("fixed"))) return fail("该栏目不能删除");
        chosen(st, u).remove((Object) r.l("id", 0));
        return ok();
    }

    static List<Object> childColumns(Store st, Req r) {
        String site = r.p("sId", r.p("siteId", ""));
        long parent = r.l("columnId", 0);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : st.t("newsColumns")) {
            if (!site.isEmpty() && !Store.same(c.get("siteId"), site)) continue;
            if (num(c.get("parentId")) != parent) continue;
            boolean kids = !st.where("newsColumns", k -> Store.same(k.get("parentId"), c.get("columnId"))).isEmpty();
            Map<String, Object> j = Json.map("id", str(c.get("columnId")), "iconUrl", r.base + "/img/col/" + c.get("columnId") + ".png",
                    "name", str(c.get("name")), "hasChild", kids ? "1" : "0");
            if (c.get("linkUrl") != null) j.put("linkUrl", str(c.get("linkUrl")));
            out.add(j);
        }
        return out;
    }

    // ------------------------------------------------------------------ articles

    static List<Map<String, Object>> published(Store st) {
        List<Map<String, Object>> out = st.where("articles", a -> "3".equals(str(a.getOrDefault("state", "3"))));
        out.sort((a, b) -> Long.compare(num(b.get("id")), num(a.get("id"))));
        return out;
    }

    @SuppressWarnings("unchecked")
    static String icons(Map<String, Object> a, Req r) {
        List<Object> urls = new ArrayList<>();
        Object imgs = a.get("images");
        if (imgs instanceof List) for (Object i : (List<Object>) imgs) urls.add(str(i).startsWith("/") ? r.base + i : str(i));
        return Json.write(urls);
    }

    static long commentCount(Store st, Object articleId) {
        return st.where("newsComments", c -> Store.same(c.get("articleId"), articleId) && !"0".equals(str(c.get("approved")))).size();
    }

    static String articleUrl(Map<String, Object> a, Req r) {
        String link = str(a.get("linkUrl"));
        return link.isEmpty() ? r.base + "/news/article/" + a.get("id") : link;
    }

    static Map<String, Object> articleJson(Store st, Map<String, Object> a, Req r) {
        Map<String, Object> j = new LinkedHashMap<>();
        j.put("id", str(a.get("id")));
        j.put("rowId", str(a.get("id")));
        j.put("siteId", str(a.get("siteId")));
        j.put("columnId", str(a.get("columnId")));
        j.put("articleUrl", articleUrl(a, r));
        j.put("title", str(a.get("title")));
        j.put("from", str(a.get("from")));
        j.put("iconUrls", icons(a, r));
        j.put("isSpecialTopic", str(a.getOrDefault("isSpecialTopic", "0")));
        j.put("publishTimestamp", str(a.get("publishTimestamp")));
        j.put("commentCount", String.valueOf(commentCount(st, a.get("id"))));
        j.put("commentState", num(a.getOrDefault("commentState", 1)));
        j.put("isNeedConfirm", num(a.getOrDefault("isNeedConfirm", 0)));
        j.put("dateFormat", "yyyy-MM-dd HH:mm");
        j.put("type", str(a.getOrDefault("type", "0")));
        j.put("videoPath", str(a.get("videoPath")));
        String text = str(a.get("content")).replaceAll("<[^>]*>", "");
        j.put("content", text.length() > 60 ? text.substring(0, 60) : text);
        j.put("visitCount", str(a.getOrDefault("visitCount", "0")));
        return j;
    }

    /** One page of a column (newest first, after the rowId cursor) and, on the first page, its carousel. */
    static Map<String, Object> columnArticles(Store st, Req r) {
        String column = r.p("columnId", "");
        long cursor = r.l("rowId", 0);
        int size = r.i("pageSize", 20);
        List<Object> pics = new ArrayList<>();
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> a : published(st)) {
            if (!Store.same(a.get("columnId"), column)) continue;
            if (Boolean.TRUE.equals(a.get("top")) && cursor == 0) pics.add(articleJson(st, a, r));
            if (cursor > 0 && num(a.get("id")) >= cursor) continue;
            if (size > 0 && list.size() >= size) continue;
            list.add(articleJson(st, a, r));
        }
        return Json.map("pics", pics, "articles", list);
    }

    static List<Object> homeArticles(Store st, Req r) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> a : published(st)) {
            if (!Boolean.TRUE.equals(a.get("homeBanner"))) continue;
            Map<String, Object> site = st.find("newsSites", "siteId", a.get("siteId"));
            Map<String, Object> col = st.find("newsColumns", "columnId", a.get("columnId"));
            List<?> imgs = (List<?>) Json.parse(icons(a, r));
            out.add(Json.map("id", str(a.get("id")), "articleId", str(a.get("id")), "siteId", str(a.get("siteId")),
                    "siteName", site == null ? "" : str(site.get("siteName")), "linkUrl", articleUrl(a, r),
                    "commentCount", String.valueOf(commentCount(st, a.get("id"))), "picUrl", imgs.isEmpty() ? "" : imgs.get(0),
                    "columnPath", col == null ? "" : str(col.get("name")), "linkType", "2", "title", str(a.get("title")),
                    "isSpecialTopic", "0", "publishTimestamp", str(a.get("publishTimestamp")), "isDisplayTitle", "1"));
        }
        return out;
    }

    static Map<String, Object> searchArticles(Store st, Req r) {
        String word = r.p("keyword", "").trim().toLowerCase();
        int rows = r.i("rowCount", 20), pageIndex = r.i("pageIndex", 1);
        List<Map<String, Object>> hits = new ArrayList<>();
        for (Map<String, Object> a : published(st)) {
            if (!word.isEmpty() && (str(a.get("title")).toLowerCase().contains(word) || str(a.get("content")).toLowerCase().contains(word))) hits.add(a);
        }
        int from = Math.max(0, (pageIndex - 1) * rows);
        List<Object> out = new ArrayList<>();
        for (int i = from; i < hits.size() && (rows <= 0 || i < from + rows); i++) {
            Map<String, Object> j = articleJson(st, hits.get(i), r);
            j.put("keyword", r.p("keyword", ""));
            out.add(j);
        }
        return Json.map("articles", out, "total", hits.size());
    }

    /** The article page; a logged-in reader is counted and the visit goes into the browsing history. */
    @SuppressWarnings("unchecked")
    static Object page(Store st, Req r) {
        String id = r.path.substring(r.path.lastIndexOf('/') + 1);
        Map<String, Object> a = st.find("articles", "id", id);
        if (a == null) return new PortalServer.Resp(404, fail("文章不存在"));
        a.put("visitCount", str(num(a.get("visitCount")) + 1));
        if (r.user != null) {
            String key = num(r.user.get("userId")) + "|" + id;
            Map<String, Object> h = st.find("browsing", "key", key);
            if (h == null) st.t("browsing").add(h = Json.map("key", key, "userId", r.user.get("userId"), "articleId", a.get("id")));
            h.put("time", System.currentTimeMillis());
        }
        StringBuilder imgs = new StringBuilder();
        for (Object i : (List<Object>) Json.parse(icons(a, r))) imgs.append("<img src='").append(ChatServer.esc(str(i))).append("' width='100%'/>");
        return AppApi.html(str(a.get("title")), "<h2>" + ChatServer.esc(str(a.get("title"))) + "</h2><p>" + ChatServer.esc(str(a.get("from")))
                + "</p>" + imgs + "<div>" + str(a.get("content")) + "</div>");
    }

    // ------------------------------------------------------------------ comments, favourites, history

    /**
     * The article a request names: by its id, or by the id the app's column lists store and pass on (the article's id
     * plus its column id).
     */
    static Map<String, Object> article(Store st, String id) {
        Map<String, Object> a = st.find("articles", "id", id);
        if (a != null || id.isEmpty()) return a;
        for (Map<String, Object> x : st.t("articles")) if (num(x.get("id")) + num(x.get("columnId")) == num(id)) return x;
        return null;
    }

    static Map<String, Object> commentJson(Store st, Map<String, Object> c, Req r) {
        Map<String, Object> u = st.user(num(c.get("userId")));
        return Json.map("id", str(c.get("id")), "content", str(c.get("content")), "pubTime", str(c.get("time")),
                "userHeadUrl", num(c.get("userId")) == 0 ? "" : r.base + "/_ids/parsePicServlet?userId=" + c.get("userId"),
                "userId", str(c.get("userId")), "userName", u == null ? "匿名用户" : str(u.get("username")));
    }

    static List<Object> comments(Store st, Req r) {
        Map<String, Object> named = article(st, r.p("articleId", ""));
        Object article = named == null ? r.p("articleId", "") : named.get("id");
        long before = r.l("lastPubTime", 0);
        List<Map<String, Object>> rows = st.where("newsComments", c -> Store.same(c.get("articleId"), article)
                && !"0".equals(str(c.get("approved"))) && (before <= 0 || num(c.get("time")) < before));
        rows.sort((a, b) -> Long.compare(num(b.get("time")), num(a.get("time"))));
        int size = r.i("pageSize", 20);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : rows) {
            if (size > 0 && out.size() >= size) break;
            out.add(commentJson(st, c, r));
        }
        return out;
    }

    static Object comment(Store st, Req r, boolean withUser) {
        Map<String, Object> a = article(st, r.p("articleId", ""));
        if (a == null) return fail("文章不存在");
        if (num(a.getOrDefault("commentState", 1)) == 0) return fail("该文章不允许评论");
        if (withUser) need(r);
        String content = r.p("content", "").trim();
        if (content.isEmpty()) return fail("评论内容不能为空");
        boolean confirm = num(a.getOrDefault("isNeedConfirm", 0)) == 1;
        Map<String, Object> c = Json.map("id", st.nextId("newsComments", "id"), "articleId", a.get("id"), "siteId", a.get("siteId"),
                "userId", r.user == null ? 0 : r.user.get("userId"), "content", content, "time", System.currentTimeMillis(),
                "approved", confirm ? "0" : "1");
        st.t("newsComments").add(c);
        return ok(commentJson(st, c, r));
    }

    static Map<String, Object> favJson(Map<String, Object> f) {
        return Json.map("id", str(f.get("id")), "favTime", str(f.get("favTime")), "articleTitle", str(f.get("articleTitle")),
                "articleId", str(f.get("articleId")), "articleUrl", str(f.get("articleUrl")), "siteId", str(f.get("siteId")),
                "from", str(f.get("from")));
    }

    static Object addFavorite(Store st, Req r) {
        Map<String, Object> u = need(r);
        long uid = num(u.get("userId"));
        String article = r.p("articleId", "");
        for (Map<String, Object> f : st.t("favorites")) {
            if (num(f.get("userId")) == uid && Store.same(f.get("articleId"), article)) return ok(favJson(f));
        }
        Map<String, Object> a = article(st, article);
        Map<String, Object> f = Json.map("id", st.nextId("favorites", "id"), "userId", uid, "siteId", r.p("siteId", a == null ? "0" : str(a.get("siteId"))),
                "articleId", article, "articleUrl", r.p("articleUrl", a == null ? "" : articleUrl(a, r)),
                "articleTitle", r.p("articleTitle", a == null ? "" : str(a.get("title"))), "from", r.p("from", a == null ? "" : str(a.get("from"))),
                "favTime", System.currentTimeMillis());
        st.t("favorites").add(f);
        return ok(favJson(f));
    }

    static Object deleteFavorite(Store st, Req r) {
        Map<String, Object> u = need(r);
        Map<String, Object> f = st.find("favorites", "id", r.p("id", ""));
        if (f == null || num(f.get("userId")) != num(u.get("userId"))) return fail("收藏不存在");
        st.t("favorites").remove(f);
        return ok();
    }

    static List<Object> favorites(Store st, Req r) {
        long uid = num(need(r).get("userId"));
        long before = r.l("lastFavTime", 0);
        List<Map<String, Object>> rows = st.where("favorites", f -> num(f.get("userId")) == uid && (before <= 0 || num(f.get("favTime")) < before));
        rows.sort((a, b) -> Long.compare(num(b.get("favTime")), num(a.get("favTime"))));
        int size = r.i("pageSize", 20);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> f : rows) {
            if (size > 0 && out.size() >= size) break;
            out.add(favJson(f));
        }
        return out;
    }

    static Object favoriteDetail(Store st, Req r) {
        Map<String, Object> a = article(st, r.p("articleId", ""));
        if (a == null) return fail("文章不存在");
        Map<String, Object> j = Json.map("isNeedConfirm", str(a.getOrDefault("isNeedConfirm", 0)), "commentState", str(a.getOrDefault("commentState", 1)),
                "isFavorite", "0");
        if (r.user != null) {
            for (Map<String, Object> f : st.t("favorites")) {
                if (Store.same(f.get("userId"), r.user.get("userId")) && article(st, str(f.get("articleId"))) == a) {
                    j.put("isFavorite", "1");
                    j.put("favId", str(f.get("id")));
                }
            }
        }
        return ok(j);
    }

    static List<Object> history(Store st, Req r) {
        long uid = num(need(r).get("userId"));
        List<Map<String, Object>> rows = st.where("browsing", h -> num(h.get("userId")) == uid);
        rows.sort((a, b) -> Long.compare(num(b.get("time")), num(a.get("time"))));
        int begin = r.i("beginIndex", 0), count = r.i("rowCount", 20);
        List<Object> out = new ArrayList<>();
        for (int i = begin; i < rows.size() && (count <= 0 || i < begin + count); i++) {
            Map<String, Object> a = st.find("articles", "id", rows.get(i).get("articleId"));
            if (a == null) continue;
            out.add(Json.map("id", str(rows.get(i).get("key")), "articleId", str(a.get("id")), "siteId", str(a.get("siteId")),
                    "columnId", str(a.get("columnId")), "title", str(a.get("title")), "articleUrl", articleUrl(a, r),
                    "articleWapUrl", articleUrl(a, r), "lastVisitTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(num(rows.get(i).get("time"))))));
        }
        return out;
    }

    // ------------------------------------------------------------------ publishing

    static List<Object> publishSites(Store st, Req r) {
        need(r);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> s : st.t("newsSites")) {
            if (Boolean.TRUE.equals(s.get("canPublish"))) {
                out.add(Json.map("id", num(s.get("siteId")), "name", str(s.get("siteName")), "iconUrl", r.base + "/img/site/" + s.get("siteId") + ".png"));
            }
        }
        return out;
    }

    /** An article's state as PublishArticleActivity reads it: 1 draft, 2 final (awaiting review), 3 published. */
    static String status(Object state) {
        switch (str(state)) {
            case "3": return "已发布";
            case "2": return "待审核";
            default: return "草稿";
        }
    }

    /** An article as the folder list and the editor's answer show it. */
    static Map<String, Object> folderArticle(Map<String, Object> a, Map<String, Object> u, Req r) {
        return Json.map("id", str(a.get("id")), "articleUrl", articleUrl(a, r), "title", str(a.get("title")),
                "createTimestamp", str(a.getOrDefault("createTimestamp", a.get("publishTimestamp"))), "state", num(a.getOrDefault("state", 3)),
                "status", status(a.getOrDefault("state", 3)), "isClientCreate", Store.same(a.get("authorId"), u.get("userId")) ? "1" : "0");
    }

    /** A folder's sub-folders and its articles (newest first, older than lastArticleTime). */
    static Object folder(Store st, Req r) {
        Map<String, Object> u = need(r);
        String site = r.p("sId", r.p("siteParamId", ""));
        long folderId = r.l("folderId", 0);
        long before = r.l("lastArticleTime", 0);
        List<Object> folders = new ArrayList<>();
        for (Map<String, Object> f : st.t("newsFolders")) {
            if (!Store.same(f.get("siteId"), site) || num(f.get("parentId")) != folderId) continue;
            boolean kids = !st.where("newsFolders", k -> Store.same(k.get("parentId"), f.get("id"))).isEmpty();
            folders.add(Json.map("id", str(f.get("id")), "name", str(f.get("name")), "hasChild", kids, "canDelete", true,
                    "canFinalize", true, "canPublish", true, "canEdit", true));
        }
        List<Map<String, Object>> arts = st.where("articles", a -> Store.same(a.get("siteId"), site) && num(a.get("folderId")) == folderId
                && folderId != 0 && (before <= 0 || num(a.get("createTimestamp")) < before));
        arts.sort((a, b) -> Long.compare(num(b.get("createTimestamp")), num(a.get("createTimestamp"))));
        List<Object> list = new ArrayList<>();
        int size = r.i("pageSize", 20);
        for (Map<String, Object> a : arts) {
            if (size > 0 && list.size() >= size) break;
            list.add(folderArticle(a, u, r));
        }
        List<Object> data = new ArrayList<>();
        data.add(Json.map("folders", folders, "articles", list));
        return ok(data);
    }

    @SuppressWarnings("unchecked")
    static Object articleForEdit(Store st, Req r) {
        need(r);
        Map<String, Object> a = st.find("articles", "id", r.p("articleId", ""));
        if (a == null) return fail("文章不存在");
        return ok(Json.map("id", str(a.get("id")), "title", str(a.get("title")), "content", str(a.get("content")),
                "images", Json.parse(icons(a, r))));
    }

    /**
     * Creates (or, with articleId, changes) an article; uploaded pictures (zipFile) are kept and listed as images.
     * type: the editor's save 1 / final 2 / publish 3, the same numbers as the states.
     */
    @SuppressWarnings("unchecked")
    static Object saveArticle(Store st, Req r) {
        Map<String, Object> u = need(r);
        String title = r.p("title", "").trim();
        if (title.isEmpty()) return fail("标题不能为空");
        Map<String, Object> a = r.has("articleId") ? st.find("articles", "id", r.p("articleId")) : null;
        if (a == null) {
            long now = System.currentTimeMillis();
            a = Json.map("id", st.nextId("articles", "id"), "siteId", r.p("siteId", ""), "folderId", r.l("folderId", 0),
                    "columnId", "", "authorId", u.get("userId"), "from", str(u.get("username")), "createTimestamp", now, "publishTimestamp", now);
            st.t("articles").add(a);
        }
        a.put("title", title);
        a.put("content", r.p("content", ""));
        a.put("state", r.p("type", "1"));
        if ("3".equals(r.p("type"))) a.put("publishTimestamp", System.currentTimeMillis());
        List<Object> images = new ArrayList<>();
        for (Object i : (List<Object>) Json.parse(r.p("imageUrls", "[]"))) images.add(str(i).startsWith(r.base) ? str(i).substring(r.base.length()) : i);
        for (Req.Part p : r.files.values()) images.add("/im/file/" + MsgApi.store(st, p));
        a.put("images", images);
        return ok(folderArticle(a, u, r));
    }

    static Object deleteArticles(Store st, Req r) {
        Map<String, Object> u = need(r);
        for (String id : MsgApi.idList(r.p("selectedIds", ""))) {
            Map<String, Object> a = st.find("articles", "id", id);
            if (a != null && Store.same(a.get("authorId"), u.get("userId"))) st.t("articles").remove(a);
            Map<String, Object> f = st.find("newsFolders", "id", id);
            if (f != null && st.where("articles", x -> Store.same(x.get("folderId"), id)).isEmpty()) st.t("newsFolders").remove(f);
        }
        return ok();
    }

    /** type: the list's update codes draft 1 / publish 2 / cancel publish 3 / final 4, stored as the states 1 / 3 / 1 / 2. */
    static Object articleState(Store st, Req r) {
        need(r);
        String type = r.p("type", "1"), state = "2".equals(type) ? "3" : "4".equals(type) ? "2" : "1";
        List<Object> out = new ArrayList<>();
        for (String id : MsgApi.idList(r.p("selectedIds", ""))) {
            Map<String, Object> a = st.find("articles", "id", id);
            if (a == null) continue;
            a.put("state", state);
            if ("3".equals(state)) a.put("publishTimestamp", System.currentTimeMillis());
            out.add(Json.map("id", str(a.get("id")), "state", num(state), "status", status(state)));
        }
        return ok(out);
    }

    /** The channels a group message can go out on for a domain. */
    static List<Object> channels(Store st, Req r) {
        need(r);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : st.t("sendChannels")) out.add(Json.copy(c));
        return out;
    }
}
