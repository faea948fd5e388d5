/*
 * Stand-in for the campus portal's server (test stub, not shipped): the rest - organisation directory and contact
 * search, group send, profile attributes and avatar, phone binding by SMS code, passwords, feedback, bound
 * devices, e-mail reminders, campus Wi-Fi, points, work reminders, face photo, plain pages and generated images.
 */
package portalstub;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class MiscApi extends Api {

    static void register(PortalServer s) {
        Store st = s.store;
        // directory
        s.on("Get_Dept_User_URL", r -> deptUsers(st, r));
        s.on("RemoteContactSearch", r -> ok(searchUsers(st, r)));
        s.on("QueryOrgUser_URL", r -> ok(orgUsers(st, r)));
        s.on("FetchOrg17_5_Url", r -> ok(orgs(st, r)));
        s.on("FetchUser17_5_Url", r -> ok(usersOfOrg(st, r)));
        s.on("RoleDepartment_URL", r -> roles(st, r));
        s.on("GroupSend_URL", r -> groupSend(s, r));
        // profile
        s.on("FindUserAttribute_URL", r -> ok(attributes(st, r, true)));
        s.on("ShowUserAttribute_URL", r -> ok(attributes(st, r, false)));
        s.on("FindShtvuUserAttribute_URL", r -> ok(attributes(st, r, true)));
        s.on("FindUserAttributeAuth_URL", r -> ok(attributeAuth(st, r)));
        s.on("UpdateUserAttribute_URL", r -> updateAttribute(st, r));
        s.on("EditShtvuUserAttribute_URL", r -> updateAttribute(st, r));
        s.on("DeleteUserSelfDefinAttribute_URL", r -> deleteAttribute(st, r));
        s.on("AddUserSelfDefinAttribute_URL", r -> customType(st, r, true));
        s.on("DeleteSelfDefinAttributeType_URL", r -> customType(st, r, false));
        s.on("Update_User_Phone_URL", r -> updateBasics(st, r));
        s.on("Update_User_Photo_URL", r -> photo(st, r));
        s.on("ShowHeaderIcon_Url", r -> avatar(st, r));
        s.on("ShowNormalHeader_Url", r -> avatar(st, r));
        s.onPath("/_ids/parsePicServlet", r -> avatar(st, r));
        // phone and password
        s.on("Suda_Send_ValidateCode_URL", r -> sendCode(st, r, false));
        s.on("Suda_Send_ValidateCode_User_URL", r -> sendCode(st, r, true));
        s.on("Suda_BindOrCancel_User_Phone_URL", r -> bindPhone(st, r));
        s.on("Suda_Find_Phone_Bind_State", r -> bindState(st, r));
        s.on("Suda_Change_Psw_URL", r -> changePassword(st, r));
        s.on("Suda_Forget_Psw_URL", r -> resetPassword(st, r));
        // feedback, devices, reminders
        s.on("CreateFeedBack_URL", r -> feedback(st, r));
        s.on("QueryUserDevice_URL", r -> ok(devices(st, r)));
        s.on("DeleteUserDevice_URL", r -> unbind(st, r));
        s.on("GET_EMAIL_WARN_URL", r -> ok(emailWarn(need(r))));
        s.on("SAVE_EMAIL_WARN_URL", r -> saveEmailWarn(r));
        s.on("UnDealtUrl", r -> ok(todo(st, r)));
        s.on("Byau_Delete_Photo", r -> deleteFace(st, r));
        // Wi-Fi
        s.on("WIFI_SIGNATURE", r -> wifiSignature(st, r));
        s.on("Wifi_Login", r -> wifi(st, r, "login"));
        s.on("Wifi_State", r -> wifi(st, r, "state"));
        s.on("Wifi_Logout", r -> wifi(st, r, "logout"));
        s.on("Get_Wifi_Acct", r -> wifiList(st, r, "acct"));
        s.on("Get_Wifi_Bill", r -> wifiList(st, r, "bill"));
        s.on("Get_Wifi_Recharge", r -> wifiList(st, r, "recharge"));
        // points
        s.on("QueryUserIntegralUrl", r -> points(Json.map("score", String.valueOf(score(st, pointsUser(st, r))))));
        s.on("Suda_Get_Integral", r -> points(List.of(Json.map("score", String.valueOf(score(st, pointsUser(st, r)))))));
        s.on("QueryAllWaresInfoUrl", r -> points(wares(st, r)));
        s.on("ExchangeWareUrl", r -> exchange(st, r));
        s.on("QueryIntegralDetailUrl", r -> points(pointRecords(st, r)));
        s.on("IntegralObtainUrl", r -> obtain(st, r));
        s.on("Suda_Sign_In", r -> signIn(st, r));
        s.on("Suda_Sign_In_State", r -> signInState(st, r));
        // pages and pictures
        s.on("LuasLinesUrl", r -> ok(copyAll(st.t("serviceLines"))));
        s.onPath("/pages/*", r -> page(st, r, r.path.substring("/pages/".length())));
        s.onPath("/_s2/07/eb/c29a2027/pagem.psp", r -> page(st, r, "FaceAgree")); // FaceAgreeActivity's consent page
        s.onPath("/calendar/mgr/api/all/list.rst", r -> calendar(st, r)); // SeuMobileUtil.getCalendarCode
        s.onPath("/img/*", r -> image(r));
        s.onPath("/files/dropped/*", r -> dropped()); // a download that breaks off
        s.onPath("/water/*", r -> water(st, r));
        s.onPath("/mobile/getAppClientConfig.mo", r -> clientPage(st, r));
        s.onPath("/mobile/getForgetPassURLForApk.mo", r -> ok(Json.map("url", r.base + "/pages/FindBackPwd")));
    }

    // ------------------------------------------------------------------ directory

    static Map<String, Object> deptOf(Store st, Object id) {
        return st.find("departments", "id", id);
    }

    /**
     * The whole directory in the streaming format the app's parser reads (orgs first, then users); the same
     * version as the client's answers an empty change list. Users are paged; every page carries all departments.
     */
    static Object deptUsers(Store st, Req r) {
        need(r);
        String version = str(st.o("clientConfig").getOrDefault("contactVersion", "1"));
        boolean same = version.equals(r.p("version"));
        int page = r.i("page", 1), size = r.i("pageSize", 2000);
        List<Map<String, Object>> users = same ? new ArrayList<>() : st.t("users");
        List<Object> orgs = new ArrayList<>();
        if (!same && page <= 1) {
            for (Map<String, Object> d : st.t("departments")) {
                orgs.add(Json.map("id", num(d.get("id")), "parentId", num(d.get("parentId")), "name", str(d.get("name")),
                        "path", str(d.getOrDefault("path", "")), "sort", num(d.getOrDefault("sort", 0)), "operator", 0));
            }
        }
        List<Object> us = new ArrayList<>();
        int from = Math.max(0, (page - 1) * size);
        for (int i = from; i < users.size() && i < from + size; i++) {
            Map<String, Object> u = users.get(i);
            us.add(Json.map("id", num(u.get("userId")), "userName", str(u.get("username")), "headUrl", "/_ids/parsePicServlet?userId=" + u.get("userId"),
                    "Phone", str(u.get("mobilePhone")), "remark", "", "Gender", str(u.get("sex")), "ContactTel", str(u.get("telePhone")),
                    "hasPhoto", str(u.getOrDefault("hasPhoto", "0")), "operator", 0, "orgId", str(u.get("departmentId")),
                    "pinyin", str(u.get("pinyin")), "Email", str(u.get("email")), "loginName", str(u.get("loginName")),
                    "isActivated", "1", "sort", num(u.getOrDefault("sort", 0)), "orgIds", str(u.get("departmentId"))));
        }
        StringBuilder tops = new StringBuilder();
        for (Map<String, Object> d : st.t("departments")) if (num(d.get("parentId")) == 0) tops.append(tops.length() > 0 ? "," : "").append(num(d.get("id")));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("status", "1");
        out.put("version", version);
        out.put("permissions", "");
        out.put("count", users.size());
        out.put("top", tops.toString());
        out.put("needclear", !same && page <= 1);
        out.put("orgs", orgs);
        out.put("users", us);
        return out;
    }

    static List<Object> searchUsers(Store st, Req r) {
        need(r);
        String w = r.p("keyword", r.p("keyWord", "")).trim().toLowerCase();
        List<Object> out = new ArrayList<>();
        if (w.isEmpty()) return out;
        for (Map<String, Object> u : st.t("users")) {
            if (str(u.get("username")).toLowerCase().contains(w) || str(u.get("loginName")).toLowerCase().contains(w)
                    || str(u.get("pinyin")).toLowerCase().contains(w) || str(u.get("mobilePhone")).contains(w)) {
                Map<String, Object> d = deptOf(st, u.get("departmentId"));
                out.add(Json.map("uid", str(u.get("userId")), "uname", str(u.get("username")), "oname", d == null ? "" : str(d.get("name"))));
            }
        }
        return out;
    }

    static boolean under(Store st, Object deptId, long ancestor) {
        Map<String, Object> d = deptOf(st, deptId);
        for (int i = 0; d != null && i < 20; i++) {
            if (num(d.get("id")) == ancestor) return true;
            d = deptOf(st, d.get("parentId"));
        }
        return false;
    }

    static Map<String, Object> userRow(Map<String, Object> u) {
        return Json.map("userId", num(u.get("userId")), "userName", str(u.get("username")), "headUrl", "/_ids/parsePicServlet?userId=" + u.get("userId"),
                "hasPhoto", str(u.getOrDefault("hasPhoto", "0")), "orgId", str(u.get("departmentId")));
    }

    static List<Object> orgUsers(Store st, Req r) {
        need(r);
        String w = r.p("keyWord", "").trim().toLowerCase();
        long ou = r.l("ouId", 0);
        boolean inDept = "1".equals(r.p("type"));
        List<Map<String, Object>> hits = new ArrayList<>();
        for (Map<String, Object> u : st.t("users")) {
            if (inDept && !under(st, u.get("departmentId"), ou)) continue;
            if (!w.isEmpty() && !str(u.get("username")).toLowerCase().contains(w) && !str(u.get("pinyin")).toLowerCase().contains(w)) continue;
            hits.add(u);
        }
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> u : page(hits, r)) out.add(userRow(u));
        return out;
    }

    static Map<String, Object> orgs(Store st, Req r) {
        need(r);
        boolean inDept = "1".equals(r.p("type"));
        long ou = r.l("ouId", 0);
        List<Object> orgs = new ArrayList<>();
        List<Object> tops = new ArrayList<>();
        for (Map<String, Object> d : st.t("departments")) {
            if (inDept ? Store.same(d.get("id"), ou) : num(d.get("parentId")) == 0) tops.add(str(d.get("id")));
            if (inDept && !under(st, d.get("id"), ou)) continue;
            orgs.add(Json.map("deptId", str(d.get("id")), "deptName", str(d.get("name")), "parentDeptId", str(d.get("parentId")), "hasPerm", "1"));
        }
        return Json.map("orgs", orgs, "tops", tops);
    }

    static List<Object> usersOfOrg(Store st, Req r) {
        need(r);
        String parent = r.p("parentId", "");
        List<Map<String, Object>> hits = st.where("users", u -> Store.same(u.get("departmentId"), parent));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> u : page(hits, r)) out.add(userRow(u));
        return out;
    }

    /** type 0: may the user send to groups ("1" yes); type 1: the roles the user may send as. */
    static Object roles(Store st, Req r) {
        Map<String, Object> u = need(r);
        boolean may = Boolean.TRUE.equals(u.get("canGroupSend"));
        if ("0".equals(r.p("type", "0"))) return may ? ok() : fail("没有群发权限");
        List<Object> out = new ArrayList<>();
        out.add(Json.map("type", "0", "orgId", "-1", "orgName", str(u.get("username"))));
        if (may) {
            Map<String, Object> d = deptOf(st, u.get("departmentId"));
            if (d != null) out.add(Json.map("type", "1", "orgId", str(d.get("id")), "orgName", str(d.get("name"))));
        }
        return ok(out);
    }

    /** act=list: the user's sent group messages; act=send: sends one to every person it names, as a chat message. */
    static Object groupSend(PortalServer s, Req r) {
        Store st = s.store;
        Map<String, Object> u = need(r);
        long uid = num(u.get("userId"));
        if ("send".equals(r.p("act"))) {
            if (!Boolean.TRUE.equals(u.get("canGroupSend"))) return fail("没有群发权限");
            Map<String, Object> msg = Json.obj(r.p("sendMessage", "{}"));
            Map<String, Object> row = Json.map("messageId", String.valueOf(st.nextId("groupSends", "messageId")), "opUserId", uid,
                    "channels", msg.getOrDefault("channels", new ArrayList<>()), "content", str(msg.get("content")),
                    "recipients", msg.getOrDefault("recipients", new ArrayList<>()), "sendAuthor", str(msg.get("sendAuthor")),
                    "timeStamp", System.currentTimeMillis());
            st.t("groupSends").add(row);
            List<Runnable> after = new ArrayList<>();
            for (Object rec : (List<?>) row.get("recipients")) {
                String t = str(rec);
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\((\\d+)\\)").matcher(t);
                if (!m.find()) continue;
                long id = Long.parseLong(m.group(1));
                List<Long> to = new ArrayList<>();
                if (t.contains("_o:") || t.startsWith("o:")) {
                    for (Map<String, Object> x : st.t("users")) if (under(st, x.get("departmentId"), id)) to.add(num(x.get("userId")));
                } else if (st.user(id) != null) {
                    to.add(id);
                }
                for (long target : to) {
                    if (target == uid) continue;
                    MsgApi.system(st, s.chat, "u:" + uid, str(u.get("username")), target, 0, str(row.get("content")),
                            Json.map("ucp_sendMsgId", row.get("messageId")), 1, after);
                }
            }
            new Thread(() -> after.forEach(Runnable::run)).start();
            return ok(Json.copy(row));
        }
        List<Map<String, Object>> mine = st.where("groupSends", g -> num(g.get("opUserId")) == uid);
        mine.sort((a, b) -> Long.compare(num(b.get("timeStamp")), num(a.get("timeStamp"))));
        return ok(copyAll(page(mine, r)));
    }

    // ------------------------------------------------------------------ profile

    @SuppressWarnings("unchecked")
    static Map<String, Object> attrs(Map<String, Object> u) {
        Object a = u.get("attributes");
        if (!(a instanceof Map)) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("normal", new ArrayList<>(List.of(
                    Json.map("id", "userName", "name", "姓名", "value", str(u.get("username")), "shares", new ArrayList<>(List.of("all"))),
                    Json.map("id", "Gender", "name", "性别", "value", str(u.get("sex")), "shares", new ArrayList<>(List.of("all"))),
                    Json.map("id", "selfIntro", "name", "个人简介", "value", str(u.get("selfIntro")), "shares", new ArrayList<>(List.of("all"))),
                    Json.map("id", "Field21", "name", "宿舍", "value", str(u.get("dormitory")), "shares", new ArrayList<>(List.of(""))))));
            m.put("phone", new ArrayList<>(List.of(Json.map("id", "mobilePhone", "name", "手机", "value", str(u.get("mobilePhone")),
                    "shares", new ArrayList<>(List.of("friend"))))));
            m.put("mail", new ArrayList<>(List.of(Json.map("id", "Email", "name", "邮箱", "value", str(u.get("email")),
                    "shares", new ArrayList<>(List.of("all"))))));
            m.put("im", new ArrayList<>());
            m.put("types", new LinkedHashMap<>());
            u.put("attributes", a = m);
        }
        return (Map<String, Object>) a;
    }

    /** Own profile (self=true) or another user's as far as its share scopes allow the viewer. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> attributes(Store st, Req r, boolean self) {
        Map<String, Object> me = need(r);
        Map<String, Object> u = r.has("userId") ? st.user(r.l("userId", 0)) : me;
        if (u == null) u = me;
        boolean own = u == me;
        boolean friend = MsgApi.friend(st, num(u.get("userId")), num(me.get("userId"))) != null;
        Map<String, Object> out = new LinkedHashMap<>();
        for (String kind : new String[]{"normal", "phone", "mail", "im"}) {
            List<Object> list = new ArrayList<>();
            for (Object o : (List<Object>) attrs(u).get(kind)) {
                Map<String, Object> a = (Map<String, Object>) o;
                List<Object> shares = (List<Object>) a.getOrDefault("shares", new ArrayList<>());
                boolean visible = own || shares.contains("all") || (friend && shares.contains("friend"));
                if (visible) list.add(Json.copy(a));
            }
            out.put(kind, list);
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> attributeAuth(Store st, Req r) {
        Map<String, Object> u = need(r);
        String type = r.p("type", "phone");
        List<Object> types = new ArrayList<>();
        for (String n : defaultTypes(type)) types.add(Json.map("name", n, "allowDel", "0"));
        Object own = ((Map<String, Object>) attrs(u).get("types")).get(type);
        if (own instanceof List) for (Object n : (List<Object>) own) types.add(Json.map("name", str(n), "allowDel", "1"));
        List<Object> shares = List.of(Json.map("key", "all", "name", "所有人"), Json.map("key", "friend", "name", "好友"));
        return Json.map("types", types, "shares", shares);
    }

    static String[] defaultTypes(String type) {
        switch (type) {
            case "mail": return new String[]{"工作邮箱", "个人邮箱"};
            case "im": return new String[]{"QQ", "微信"};
            default: return new String[]{"手机", "办公电话", "家庭电话"};
        }
    }

    /** Adds or changes one attribute: type (normal/phone/mail/im) and content {id,name,value,shares}. */
    @SuppressWarnings("unchecked")
    static Object updateAttribute(Store st, Req r) {
        Map<String, Object> u = need(r);
        String type = r.p("type", "phone");
        Map<String, Object> c = Json.obj(r.p("content", "{}"));
        Object listObj = attrs(u).get(type);
        if (!(listObj instanceof List)) return fail(30001, "请求参数无效");
        List<Object> list = (List<Object>) listObj;
        String id = str(c.get("id"));
        Map<String, Object> row = null;
        for (Object o : list) if (Store.same(((Map<String, Object>) o).get("id"), id)) row = (Map<String, Object>) o;
        if (row == null) {
            row = Json.map("id", id.isEmpty() ? UUID.randomUUID().toString().replace("-", "") : id);
            list.add(row);
        }
        row.put("name", str(c.getOrDefault("name", row.get("name"))));
        row.put("value", str(c.get("value")));
        row.put("shares", c.getOrDefault("shares", new ArrayList<>()));
        syncBasics(u, str(row.get("id")), str(row.get("value")));
        return ok(Json.copy(row));
    }

    static void syncBasics(Map<String, Object> u, String id, String value) {
        switch (id) {
            case "mobilePhone": u.put("mobilePhone", value); break;
            case "Email": u.put("email", value); break;
            case "userName": u.put("username", value); break;
            case "Gender": u.put("sex", value); break;
            case "selfIntro": u.put("selfIntro", value); break;
            case "Field21": u.put("dormitory", value); break;
            default:
        }
    }

    @SuppressWarnings("unchecked")
    static Object deleteAttribute(Store st, Req r) {
        Map<String, Object> u = need(r);
        Object listObj = attrs(u).get(r.p("type", "phone"));
        if (!(listObj instanceof List)) return fail(30001, "请求参数无效");
        String id = r.p("attriId", "");
        boolean removed = ((List<Object>) listObj).removeIf(o -> Store.same(((Map<String, Object>) o).get("id"), id));
        return removed ? ok() : fail("联系方式不存在");
    }

    @SuppressWarnings("unchecked")
    static Object customType(Store st, Req r, boolean add) {
        Map<String, Object> u = need(r);
        Map<String, Object> types = (Map<String, Object>) attrs(u).get("types");
        String type = r.p("type", "phone"), name = r.p("value", "").trim();
        if (name.isEmpty()) return fail("名称不能为空");
        List<Object> list = (List<Object>) types.computeIfAbsent(type, k -> new ArrayList<>());
        if (add) {
            if (list.contains(name) || List.of(defaultTypes(type)).contains(name)) return fail("该类型已存在");
            list.add(name);
        } else if (!list.remove(name)) {
            return fail("该类型不存在");
        }
        return ok();
    }

    /** Sex (gender 1/2), self introduction or dormitory, each with its share scopes. */
    @SuppressWarnings("unchecked")
    static Object updateBasics(Store st, Req r) {
        Map<String, Object> u = need(r);
        String id = null, value = null;
        if (r.has("gender")) { id = "Gender"; value = "2".equals(r.p("gender")) ? "女" : "男"; }
        if (r.has("selfIntro")) { id = "selfIntro"; value = r.p("selfIntro"); }
        if (r.has("dormitory")) { id = "Field21"; value = r.p("dormitory"); }
        if (id == null) return fail(30001, "请求参数无效");
        for (Object o : (List<Object>) attrs(u).get("normal")) {
            Map<String, Object> a = (Map<String, Object>) o;
            if (id.equals(a.get("id"))) {
                a.put("value", value);
                List<Object> shares = new ArrayList<>();
                for (String sh : r.p("shares", "").split(",")) shares.add("p".equals(sh) ? "" : sh);
                a.put("shares", shares);
            }
        }
        syncBasics(u, id, value);
        return ok();
    }

    static Object photo(Store st, Req r) {
        Map<String, Object> u = need(r);
        Req.Part p = r.files.isEmpty() ? null : r.files.values().iterator().next();
        if (p == null || p.data.length == 0) return fail("没有上传图片");
        st.blobs.put("avatar-" + u.get("userId"), p);
        u.put("hasPhoto", "1");
        return ok(Json.map("photoUrl", "/_ids/parsePicServlet?userId=" + u.get("userId")));
    }

    /** The user's uploaded photo, else a generated one with the first character of the name. */
    static Object avatar(Store st, Req r) throws IOException {
        long id = r.l("userId", 0);
        Req.Part p = st.blobs.get("avatar-" + id);
        PortalServer.Resp resp = new PortalServer.Resp(200, null);
        if (p != null) {
            resp.type = p.type == null ? "image/jpeg" : p.type;
            resp.body = p.data;
            return resp;
        }
        Map<String, Object> u = st.user(id);
        resp.type = "image/png";
        resp.body = textPng(u == null || str(u.get("username")).isEmpty() ? "?" : str(u.get("username")).substring(0, 1));
        return resp;
    }

    // ------------------------------------------------------------------ phone and password

    /** A code for the phone (status 0 bind, 1 unbind/reset); it is "sent" by keeping it (the app shows the code). */
    static Object sendCode(Store st, Req r, boolean byName) {
        String phone = r.p("mobilePhone", "").trim();
        if (!phone.matches("1\\d{10}")) return fail("手机号码格式不正确");
        Map<String, Object> u = byName ? AccountApi.findLogin(st, r.p("username")) : need(r);
        if (u == null) return fail("用户不存在");
        if (byName && !phone.equals(str(u.get("mobilePhone")))) return fail("手机号码与账号绑定的号码不一致");
        String code = String.valueOf(100000 + (int) (Math.random() * 900000));
        Map<String, Object> row = st.find("smsCodes", "phone", phone);
        if (row == null) st.t("smsCodes").add(row = Json.map("phone", phone));
        row.put("code", code);
        row.put("userId", u.get("userId"));
        row.put("time", System.currentTimeMillis());
        return Json.map("result", "1", "code", code, "data", Json.map("phone", phone));
    }

    static boolean codeOk(Store st, String phone, String code, Object uid) {
        Map<String, Object> row = st.find("smsCodes", "phone", phone);
        boolean ok = row != null && str(row.get("code")).equals(code) && Store.same(row.get("userId"), uid)
                && System.currentTimeMillis() - num(row.get("time")) < 10 * 60 * 1000;
        if (ok) st.t("smsCodes").remove(row);
        return ok;
    }

    static Object bindPhone(Store st, Req r) {
        Map<String, Object> u = need(r);
        String phone = r.p("mobilePhone", "");
        if (!codeOk(st, phone, r.p("code", ""), u.get("userId"))) return fail("验证码错误或已过期");
        if ("cancelBindPhone".equals(r.p("type"))) {
            u.put("phoneBound", false);
        } else {
            u.put("mobilePhone", phone);
            u.put("phoneBound", true);
        }
        return ok(Json.map("bind", Boolean.TRUE.equals(u.get("phoneBound")) ? "1" : "0", "mobilePhone", str(u.get("mobilePhone"))));
    }

    static Object bindState(Store st, Req r) {
        Map<String, Object> u = need(r);
        Map<String, Object> d = Json.map("bind", Boolean.TRUE.equals(u.get("phoneBound")) ? "1" : "0");
        if (Boolean.TRUE.equals(u.get("phoneBound"))) d.put("mobilePhone", str(u.get("mobilePhone")));
        return ok(d);
    }

    static Object changePassword(Store st, Req r) {
        Map<String, Object> u = need(r);
        if (!r.p("password", "").equals(str(u.get("password")))) return fail("原密码错误");
        String pw = r.p("newpassword", "");
        if (pw.length() < 6) return fail("新密码至少6位");
        u.put("password", pw);
        u.remove("serialToken");
        return ok();
    }

    static Object resetPassword(Store st, Req r) {
        Map<String, Object> u = AccountApi.findLogin(st, r.p("username"));
        if (u == null) return fail("用户不存在");
        if (!codeOk(st, r.p("mobilePhone", ""), r.p("code", ""), u.get("userId"))) return fail("验证码错误或已过期");
        String pw = r.p("password", "");
        if (pw.length() < 6) return fail("新密码至少6位");
        u.put("password", pw);
        u.remove("serialToken");
        return ok();
    }

    // ------------------------------------------------------------------ feedback, devices, reminders

    static Object feedback(Store st, Req r) {
        String content = r.p("content", "").trim();
        if (content.isEmpty()) return fail("反馈内容不能为空");
        List<Object> images = new ArrayList<>();
        for (Req.Part p : r.files.values()) images.add("/im/file/" + MsgApi.store(st, p));
        Map<String, Object> row = Json.map("id", st.nextId("feedback", "id"), "content", content, "mobilePhone", r.p("mobilePhone", ""),
                "wechat", r.p("wechat", ""), "qq", r.p("qq", ""), "email", r.p("email", ""), "imageUrls", r.p("imageUrls", "[]"),
                "attachments", images, "userId", r.user == null ? 0 : r.user.get("userId"), "time", System.currentTimeMillis());
        st.t("feedback").add(row);
        return ok(str(row.get("id")));
    }

    static List<Object> devices(Store st, Req r) {
        Map<String, Object> u = need(r);
        String current = str(u.get("device"));
        String serial = r.p("serialNo", "");
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> d : st.t("devices")) {
            if (!Store.same(d.get("userId"), u.get("userId"))) continue;
            boolean cur = str(d.get("device")).equals(current) || str(d.get("mobileId")).equals(serial);
            out.add(Json.map("id", str(d.get("id")), "name", str(d.get("deviceName")), "deviceName", str(d.get("deviceName")),
                    "valid", Boolean.FALSE.equals(d.get("valid")) ? "0" : "1", "current", cur ? "1" : "0",
                    "lastLoginTime", str(d.get("lastLoginTime"))));
        }
        return out;
    }

    static Object unbind(Store st, Req r) {
        Map<String, Object> u = need(r);
        Map<String, Object> d = st.find("devices", "id", r.p("deviceId", ""));
        if (d == null || !Store.same(d.get("userId"), u.get("userId"))) return fail("设备不存在");
        st.t("devices").remove(d);
        st.devices.remove(str(d.get("device")));
        return ok();
    }

    static Map<String, Object> emailWarn(Map<String, Object> u) {
        return Json.map("emailWarn", str(u.getOrDefault("emailWarn", "0")), "voiceWarn", str(u.getOrDefault("voiceWarn", "1")));
    }

    static Object saveEmailWarn(Req r) {
        Map<String, Object> u = need(r);
        for (String k : new String[]{"emailWarn", "voiceWarn"}) if (r.has(k)) u.put(k, r.p(k));
        if (r.has("isWarn")) u.put("emailWarn", r.p("isWarn"));
        if (r.has("type")) u.put("emailWarn", r.p("type"));
        return ok(emailWarn(u));
    }

    static List<Object> todo(Store st, Req r) {
        Map<String, Object> u = need(r);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> t : st.t("todos")) if (Store.same(t.get("userId"), u.get("userId")) && !Boolean.TRUE.equals(t.get("done"))) out.add(Json.copy(t));
        return out;
    }

    static Object deleteFace(Store st, Req r) {
        Map<String, Object> u = need(r);
        boolean had = st.blobs.remove("face-" + u.get("userId")) != null || Boolean.TRUE.equals(u.remove("hasFace"));
        return Json.map("resultCode", "1", "errorMsg", had ? "人脸数据已删除" : "没有人脸数据");
    }

    // ------------------------------------------------------------------ Wi-Fi

    /** The signed parameters for the campus network: iportal.uid, timestamp, nonce and signature3. */
    static Object wifiSignature(Store st, Req r) {
        Map<String, Object> u = need(r);
        String ts = String.valueOf(System.currentTimeMillis() / 1000), nonce = UUID.randomUUID().toString().substring(0, 8);
        String uid = str(u.get("loginName"));
        String sig = Store.md5("wifi" + uid + ts + nonce);
        st.t("wifiSignatures").add(Json.map("sig", sig, "userId", u.get("userId")));
        return ok(Json.map("iportal.uid", uid, "iportal.timestamp", ts, "iportal.nonce", nonce, "iportal.signature3", sig));
    }

    @SuppressWarnings("unchecked")
    static Object wifi(Store st, Req r, String act) {
        Map<String, Object> sig = st.find("wifiSignatures", "sig", r.p("iportal.signature3", ""));
        Map<String, Object> u = sig == null ? null : st.user(num(sig.get("userId")));
        if (u == null) return Json.map("reply_code", 4, "reply_msg", "签名无效");
        Map<String, Object> w = (Map<String, Object>) u.computeIfAbsent("wifi", k -> Json.map("balance", 2000, "online", false));
        long now = System.currentTimeMillis() / 1000;
        switch (act) {
            case "login": // 1 logged in, 6 already online, 8 refused: no balance left
                if (Boolean.TRUE.equals(w.get("online"))) return Json.map("reply_code", 6, "reply_msg", "已在线");
                if (num(w.get("balance")) <= 0) return Json.map("reply_code", 8, "reply_msg", "账户余额不足");
                w.put("online", true);
                w.put("since", now);
                w.put("ip", "10.10." + (num(u.get("userId")) % 250) + ".20");
                return Json.map("reply_code", 1, "reply_msg", "登录成功");
            case "logout": // 101 logged out, 102 was not online
                if (!Boolean.TRUE.equals(w.get("online"))) return Json.map("reply_code", 102, "reply_msg", "当前未在线");
                long spent = now - num(w.get("since"));
                ((List<Object>) u.computeIfAbsent("wifiSessions", k -> new ArrayList<>())).add(Json.map("area_name", "图书馆",
                        "acctstarttime", num(w.get("since")), "acctsessiontime", String.valueOf(spent)));
                w.put("online", false);
                return Json.map("reply_code", 101, "reply_msg", "下线成功");
            default:
                if (!Boolean.TRUE.equals(w.get("online"))) return Json.map("reply_code", 2, "reply_msg", "未登录校园网");
                long used = now - num(w.get("since"));
                return Json.map("reply_code", 0, "reply_msg", "在线", "userinfo", Json.map("acctstarttime", String.valueOf(w.get("since")),
                        "area_name", "图书馆", "balance", String.valueOf(num(w.get("balance"))), "mac", "02:00:00:00:00:00",
                        "service_name", "校园网", "useripv4", 168430100, "useripv6", "", "fullname", str(u.get("username")),
                        "ipv4_units", "S", "ipv6_units", "S", "total_ipv4_volume", String.valueOf(used), "total_ipv6_volume", "0"));
        }
    }

    @SuppressWarnings("unchecked")
    static Object wifiList(Store st, Req r, String kind) {
        Map<String, Object> u = need(r);
        List<Map<String, Object>> rows = new ArrayList<>();
        if ("acct".equals(kind)) {
            for (Object o : (List<Object>) u.getOrDefault("wifiSessions", new ArrayList<>())) rows.add((Map<String, Object>) o);
        } else {
            for (Map<String, Object> b : st.t("wifiBills")) if (Store.same(b.get("userId"), u.get("userId")) && kind.equals(b.get("kind"))) rows.add(b);
        }
        return Json.map("reply_code", "0", "reply_msg", "", "results", copyAll(page(rows, r)));
    }

    // ------------------------------------------------------------------ points

    static Map<String, Object> points(Object data) {
        return Json.map("resultCode", "0", "result", Json.map("data", data));
    }

    static Map<String, Object> pointsUser(Store st, Req r) {
        Map<String, Object> u = r.user;
        if (u == null) u = AccountApi.findLogin(st, r.p("loginName"));
        if (u == null) throw new NotLoggedIn();
        return u;
    }

    static long score(Store st, Map<String, Object> u) {
        long s = 0;
        for (Map<String, Object> p : st.t("pointRecords")) if (Store.same(p.get("userId"), u.get("userId"))) s += num(p.get("score"));
        return s;
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    static Map<String, Object> award(Store st, Map<String, Object> u, String type, String name, long score) {
        Map<String, Object> p = Json.map("id", st.nextId("pointRecords", "id"), "userId", u.get("userId"), "loginName", str(u.get("loginName")),
                "type", type, "name", name, "score", score, "day", today(),
                "createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        st.t("pointRecords").add(p);
        return p;
    }

    static List<Object> wares(Store st, Req r) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> w : page(st.t("wares"), r)) out.add(Json.copy(w));
        return out;
    }

    static Object exchange(Store st, Req r) {
        Map<String, Object> u = pointsUser(st, r);
        Map<String, Object> w = st.find("wares", "id", r.p("pointGoodsId", ""));
        if (w == null || num(w.getOrDefault("enable", 1)) == 0) return Json.map("resultCode", "1", "errorMsg", "商品不可兑换");
        if (score(st, u) < num(w.get("score"))) return Json.map("resultCode", "1", "errorMsg", "积分不足");
        award(st, u, "exchange", "兑换" + str(w.get("name")), -num(w.get("score")));
        return points("兑换成功");
    }

    static List<Object> pointRecords(Store st, Req r) {
        Map<String, Object> u = pointsUser(st, r);
        List<Map<String, Object>> rows = st.where("pointRecords", p -> Store.same(p.get("userId"), u.get("userId")));
        rows.sort((a, b) -> Long.compare(num(b.get("id")), num(a.get("id"))));
        int rowsPer = r.i("rowCount", 20), pg = r.i("page", 1);
        List<Object> out = new ArrayList<>();
        for (int i = (pg - 1) * rowsPer; i >= 0 && i < rows.size() && i < pg * rowsPer; i++) {
            // the record's form: type "1" = spent, else earned; score without its sign
            Map<String, Object> c = Json.copy(rows.get(i));
            long sc = num(c.get("score"));
            c.put("type", sc < 0 ? "1" : "0");
            c.put("score", Math.abs(sc));
            out.add(c);
        }
        return out;
    }

    /** Points for logging in (type 1), reading an article (2), using an app (3) or opening the app (5): once a day each. */
    static Object obtain(Store st, Req r) {
        Map<String, Object> u = pointsUser(st, r);
        String type = r.p("typeId", "1");
        for (Map<String, Object> p : st.t("pointRecords")) {
            if (Store.same(p.get("userId"), u.get("userId")) && type.equals(p.get("type")) && today().equals(p.get("day"))) {
                return Json.map("resultCode", "1", "errorMsg", "今日已获得该积分");
            }
        }
        long add = "1".equals(type) ? 5 : "2".equals(type) ? 2 : 3;
        award(st, u, type, "1".equals(type) ? "登录" : "2".equals(type) ? "阅读文章" : "使用应用", add);
        return points(Json.map("str", "获得" + add + "积分", "score", String.valueOf(add)));
    }

    static Object signIn(Store st, Req r) {
        Map<String, Object> u = pointsUser(st, r);
        for (Map<String, Object> p : st.t("pointRecords")) {
            if (Store.same(p.get("userId"), u.get("userId")) && "sign".equals(p.get("type")) && today().equals(p.get("day"))) {
                return Json.map("resultCode", "1", "errorMsg", "一天只允许签到一次");
            }
        }
        award(st, u, "sign", "签到", 1);
        return points("签到成功");
    }

    static Object signInState(Store st, Req r) {
        Map<String, Object> u = pointsUser(st, r);
        for (Map<String, Object> p : st.t("pointRecords")) {
            if (Store.same(p.get("userId"), u.get("userId")) && "sign".equals(p.get("type")) && today().equals(p.get("day"))) return points("已签到");
        }
        return points("未签到");
    }

    // ------------------------------------------------------------------ pages and pictures

    /** The portal's plain pages (about, help, privacy, service terms, password pages...), text from the seed. */
    static Object page(Store st, Req r, String name) {
        Map<String, Object> p = st.find("pages", "name", name);
        if (p == null) return new PortalServer.Resp(404, fail("页面不存在"));
        String body = "<h3>" + ChatServer.esc(str(p.get("title"))) + "</h3><div>" + ChatServer.esc(str(p.get("text"))) + "</div>";
        if ("PERSON_QRCODE_CONTENT".equals(name)) {
            Map<String, Object> u = st.user(r.l("userId", 0));
            body += "<p>" + (u == null ? "" : ChatServer.esc(str(u.get("username")) + " (" + str(u.get("loginName")) + ")")) + "</p>";
        }
        return AppApi.html(str(p.get("title")), body);
    }

    /** The user's calendar items (state 0 = to add, 1 = to delete), as the web apps' CalendarService setCalendar reads them. */
    static Object calendar(Store st, Req r) {
        Map<String, Object> u = need(r);
        List<Object> data = new ArrayList<>();
        for (Map<String, Object> c : st.t("calendars")) {
            if (Store.same(c.get("userId"), u.get("userId"))) {
                Map<String, Object> j = Json.copy(c);
                j.remove("userId");
                data.add(j);
            }
        }
        return Json.map("resultCode", "0", "result", Json.map("data", data));
    }

    /** The water app's button: the JS call openWaterController with the water page and the user's account. */
    static String waterLauncher(Store st, Req r) {
        if (r.user == null) return "<p>请先登录</p>";
        Map<String, Object> w = st.find("waterAccounts", "userId", r.user.get("userId"));
        if (w == null) return "<p>没有用水账户</p>";
        String cmd = Json.write(Json.map("service", "AppService", "action", "openWaterController", "callback", "",
                "params", Json.map("Url", r.base + "/water/", "AccNum", str(w.get("accNum")), "Epid", str(w.get("epid")))));
        return "<button onclick='_suAndroidCall.exec(" + ChatServer.esc(Json.write(cmd)) + ")'>进入生活用水</button>";
    }

    static final String[] WATER_CALLBACKS = {"checkBluetoothCB", "hintBluetoothCB", "connectBluetoothCB", "connectStateCallback",
            "getAllBleIdCB", "sendDeviceStatus", "sendWaterResult", "TranscationFlowCallback", "sendValveClose", "openScanCB"};

    /**
     * The water control page WaterController opens: the account named by zy_data (Base64 of {"accNum","epid"}), buttons
     * that call the native side (com.lanmenix.h5call://?paramjson=...) and the callbacks that list its answers.
     */
    static Object water(Store st, Req r) {
        Map<String, Object> w = null;
        try {
            Map<String, Object> z = Json.obj(new String(java.util.Base64.getDecoder().decode(r.p("zy_data", "")), "UTF-8"));
            w = st.find("waterAccounts", "accNum", z.get("accNum"));
            if (w != null && !Store.same(w.get("epid"), z.get("epid"))) w = null;
        } catch (Exception ignored) {
        }
        if (w == null) return AppApi.html("生活用水", "<h3>生活用水</h3><p>账户信息无效</p>");
        Map<String, Object> u = st.user(num(w.get("userId")));
        Map<String, Object> pay = Json.map("action", "waterWithBluetooth", "CardCode", str(w.get("cardCode")), "AccNum",
                str(w.get("accNum")), "WalletNum", str(w.get("walletNum")), "availableBalance", str(w.get("balance")),
                "IDNo", str(w.get("idNo")), "Type", str(w.get("type")), "sumCountDb", str(w.get("sumCountDb")));
        Object[][] buttons = {{"检查蓝牙", Json.map("action", "checkBluetooth")}, {"开启蓝牙", Json.map("action", "hintBluetooth")},
                {"连接水控", null}, {"断开", Json.map("action", "connectBluetooth", "Type", "0")},
                {"连接状态", Json.map("action", "fetchConnectState")}, {"搜索设备", Json.map("action", "getAllBleId")},
                {"设备状态", Json.map("action", "getDeviceStatus")}, {"开始用水", pay},
                {"交易流水", Json.map("action", "fetchTranscationFlow")}, {"扫码", Json.map("action", "openScan")},
                {"显示扫码按钮", Json.map("action", "toggleNavTool", "Type", "1")}, {"关闭", Json.map("action", "closeWin")}};
        StringBuilder b = new StringBuilder("<h3>生活用水</h3><p id='account'>账户 ").append(ChatServer.esc(str(w.get("accNum"))))
                .append(" · ").append(u == null ? "" : ChatServer.esc(str(u.get("username")))).append(" · 设备点 ")
                .append(ChatServer.esc(str(w.get("epid")))).append(" · 余额 ").append(ChatServer.esc(str(w.get("balance"))))
                .append(" 元</p><p>水控蓝牙ID <input id='ble' value='").append(ChatServer.esc(str(w.get("bleId")))).append("'/></p><p>");
        for (Object[] x : buttons) {
            String arg = x[1] == null ? "{action:'connectBluetooth',Type:'1',BleID:document.getElementById('ble').value}"
                    : Json.write(x[1]);
            b.append("<button onclick='call(").append(ChatServer.esc(arg)).append(")'>").append(x[0]).append("</button> ");
        }
        b.append("</p><pre id='log'></pre><script>function call(p){location.href='com.lanmenix.h5call://?paramjson='")
                .append("+encodeURIComponent(JSON.stringify(p));}'").append(String.join(" ", WATER_CALLBACKS))
                .append("'.split(' ').forEach(function(n){window[n]=function(r){document.getElementById('log').textContent+=")
                .append("n+': '+(r.Code=='1'?'成功':'失败')+' '+r.Msg+' '+JSON.stringify(r.data)+'\\n';};});</script>");
        return AppApi.html("生活用水", b.toString());
    }

    /** Small client settings pages the app reads by key (my QR code, phone binding). */
    static Object clientPage(Store st, Req r) {
        String key = r.p("key", "");
        Map<String, Object> p = st.find("pages", "name", key);
        if (p == null) return fail("配置不存在");
        return ok(Json.map("key", key, "value", str(p.get("text")), "url", r.base + "/pages/" + key));
    }

    static Object image(Req r) throws IOException {
        String name = r.path.substring(r.path.lastIndexOf('/') + 1);
        PortalServer.Resp resp = new PortalServer.Resp(200, null);
        resp.type = "image/png";
        resp.body = textPng(name.isEmpty() ? "?" : name.substring(0, 1).toUpperCase());
        return resp;
    }

    /** A file of 64 KB whose connection drops halfway, after a pause. */
    static Object dropped() {
        PortalServer.Resp resp = new PortalServer.Resp(200, null);
        resp.type = "application/octet-stream";
        resp.body = new byte[64 * 1024];
        resp.cut = resp.body.length / 2;
        return resp;
    }

    /** A 96x96 PNG whose colours are chosen from the text (no fonts needed on a headless machine). */
    static byte[] textPng(String text) throws IOException {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        float hue = (text.hashCode() & 0xff) / 255f;
        g.setColor(Color.getHSBColor(hue, 0.5f, 0.85f));
        g.fillRect(0, 0, 96, 96);
        g.setColor(Color.getHSBColor(hue, 0.3f, 1f));
        g.fillOval(24, 24, 48, 48);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
