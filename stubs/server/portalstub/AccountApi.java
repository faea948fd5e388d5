/*
 * Stand-in for the campus portal's server (test stub, not shipped): start-up and account endpoints - client config,
 * bottom bar and default apps, login (password or code, OAuth page), serial re-login, the logged-in user, logout,
 * message settings, push registration, version check, pop-ups, error logs.
 */
package portalstub;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class AccountApi extends Api {
    static final String COOKIE = "PORTAL_SID";

    static void register(PortalServer s) {
        Store st = s.store;
        s.on("URL_APP_INITCONFIG", r -> clientConfig(st, r));
        s.on("WebPlus_Wisdom_Authentication", r -> wisdomAuth(st, r));
        s.on("Anony_DefaultApp_Init_Bottom_Bar", r -> bottomBarAndDefaults(st, r));
        s.on("User_DefaultApp_Init_Bottom_Bar", r -> bottomBarAndDefaults(st, r));
        s.on("URL_BOTTOM_INIT_SERVER", r -> ok(Json.map("config", bottomBar(st))));
        s.on("Get_Default_App_Anony_URL", r -> ok(defaultApps(st, r)));
        s.on("Get_Default_App_URL", r -> ok(defaultApps(st, r)));
        s.on("MI_Login_URL", r -> login(s, r));
        s.on("URL_IDS_LOGIN", r -> loginPage(r));
        s.on("Serial_Login", r -> serialLogin(s, r));
        s.on("Get_Logined_User_URL", r -> ok(userJson(st, need(r), r)));
        s.on("SERIAL_VITIATEDEVICE", r -> logout(st, r));
        s.on("LOAD_USER_URL", r -> loadUser(st, r));
        s.on("GET_MSG_CONFIG", r -> ok(msgConfig(need(r))));
        s.on("SET_IS_RECEIVE_PUSH_MSG_URL", r -> setMsgConfig(r, "isReceivePushMsg"));
        s.on("SET_PUSH_IS_VOICE_ALERT_URL", r -> setMsgConfig(r, "isVoiceAlert"));
        s.on("SET_ONLY_RECEIVE_FRIEND_MSG_URL", r -> setMsgConfig(r, "isOnlyReceiveFriendMsg"));
        s.on("GROUP_GET_MSG_CONFIG", r -> groupMsgConfig(st, r));
        s.on("Save_User_Mobile_URL", r -> saveUserMobile(st, r));
        s.on("REG_APNSKEY_URL", r -> regPush(st, r));
        s.on("CheckForUpdate_App_URL", r -> checkUpdate(st, r));
        s.on("AnonyRecommendPop", r -> ok(pops(st, null)));
        s.on("UserRecommendPop", r -> ok(pops(st, need(r))));
        s.on("SaveErrorLog_URL", r -> errorLog(st, r, "crash"));
        s.on("Submit_Error_Log_Url", r -> errorLog(st, r, "user"));
        s.on("Submit_Error_Log_Anony_Url", r -> errorLog(st, r, "anonymous"));
        s.on("Get_Error_Log_ValidCode_Url", r -> captcha(st, r));
        s.on("Save_Vistit_Statistic_URL", r -> visit(st, r));
        s.on("JSSUN_IP_URL", r -> Json.map("result", "1", "nets", copyAll(st.t("campusNets"))));
    }

    // ------------------------------------------------------------------ client config and bottom bar

    /** data.config carries this server's own address for every host the app stores (Urls.init() rebuilds from them). */
    static Map<String, Object> clientConfig(Store st, Req r) {
        Map<String, Object> cfg = Json.copy(st.o("clientConfig"));
        Object version = cfg.remove("latestVersion");
        Object popup = cfg.remove("popupBox");
        cfg.remove("contactVersion");
        cfg.remove("fileSizeLimit");
        for (String k : new String[]{"host", "mi_host", "redirectUrl", "appUrl", "ucp_host", "ucpsrv_host", "publishServerUrl", "im_server"}) {
            cfg.put(k, r.base);
        }
        cfg.put("menuinitUrl", r.base + UrlPaths.of("URL_BOTTOM_INIT_SERVER"));
        cfg.put("mi_sll", r.base + UrlPaths.of("URL_IDS_LOGIN"));
        cfg.put("im_host", PortalServer.xmppHost() + ":" + PortalServer.xmppPort());
        Map<String, Object> data = Json.map("config", cfg);
        // the upgrade offer only goes to a client older than the latest version
        if (version instanceof Map && newer(str(((Map<?, ?>) version).get("newVersion")), r.p("version", "0"))) {
            Map<String, Object> v = Json.copy((Map<String, Object>) version);
            v.put("downloadUrl", r.base + str(v.get("downloadUrl")));
            data.put("version", v);
        }
        if (popup instanceof Map && !((Map<?, ?>) popup).isEmpty()) data.put("popupBox", popup);
        data.put("defaultAppLineNumber", str(st.o("clientConfig").getOrDefault("defaultAppLineNumber", "2")));
        data.put("isPagination", Boolean.TRUE.equals(st.o("clientConfig").get("isPagination")));
        cfg.remove("defaultAppLineNumber");
        cfg.remove("isPagination");
        return ok(data);
    }

    /** True when version a is later than version b ("1.6.0" > "1.5.3"). */
    static boolean newer(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? num(x[i]) : 0, q = i < y.length ? num(y[i]) : 0;
            if (p != q) return p > q;
        }
        return false;
    }

    /** The cloud (WebPlus) domain check: a known domain answers its config and the hosts. */
    static Map<String, Object> wisdomAuth(Store st, Req r) {
        Map<String, Object> d = st.find("cloudDomains", "domain", r.p("domain", ""));
        if (d == null) return fail("域名不存在");
        Map<String, Object> cfg = Json.copy(d);
        cfg.put("mi_host", r.base);
        cfg.put("redirectUrl", r.base);
        cfg.put("menuinitUrl", r.base + UrlPaths.of("URL_BOTTOM_INIT_SERVER"));
        cfg.put("mi_sll", r.base + UrlPaths.of("URL_IDS_LOGIN"));
        return ok(Json.map("config", cfg));
    }

    static List<Object> bottomBar(Store st) {
        List<Map<String, Object>> bars = new ArrayList<>(st.t("bottomBar"));
        bars.sort((a, b) -> Long.compare(num(a.get("sort")), num(b.get("sort"))));
        return copyAll(bars);
    }

    static Map<String, Object> bottomBarAndDefaults(Store st, Req r) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("bottomMenu", Json.map("type", str(st.o("bottomMenu").getOrDefault("type", "1")), "config", bottomBar(st)));
        data.put("defaultAppList", defaultApps(st, r));
        return ok(data);
    }

    /**
     * The default app list: first the pseudo app "0" whose widgets are the system home components (their state,
     * sort, the title bar and the shortcut row), then every app marked default, each with its components (its home
     * widgets, none when it has none); the anonymous lists hold only the apps that open without login (authType 2, 5).
     */
    static List<Object> defaultApps(Store st, Req r) {
        boolean anonymous = r.path.equals(UrlPaths.of("Anony_DefaultApp_Init_Bottom_Bar")) || r.path.equals(UrlPaths.of("Get_Default_App_Anony_URL"));
        List<Object> out = new ArrayList<>();
        out.add(Json.map("id", "0", "component", Json.map("widget", copyAll(st.t("systemComponents")))));
        for (Map<String, Object> app : st.t("apps")) {
            if (!Boolean.TRUE.equals(app.get("isDefault"))) continue;
            if (anonymous && !"2".equals(str(app.get("authType"))) && !"5".equals(str(app.get("authType")))) continue;
            Map<String, Object> j = AppApi.appJson(st, app, r);
            j.putIfAbsent("component", Json.map("widget", new ArrayList<>(), "messageComponent", new ArrayList<>()));
            out.add(j);
        }
        return out;
    }

    // ------------------------------------------------------------------ login

    static Map<String, Object> findLogin(Store st, String name) {
        if (name == null) return null;
        for (Map<String, Object> u : st.t("users")) {
            if (name.equals(str(u.get("loginName"))) || name.equals(str(u.get("mobilePhone")))) return u;
        }
        return null;
    }

    private static PortalServer.Resp refused(String code, String text) {
        PortalServer.Resp resp = new PortalServer.Resp(401, fail(Integer.parseInt(code), text));
        resp.header("loginErrCode", code);
        return resp;
    }

    /**
     * Account and password (or, for code login, the code sent before): a right pair opens a session (cookie, the
     * ssoCookie header the app copies into its stores, userPwd for later serial re-login); a wrong one is refused
     * with status 401 and loginErrCode 20001. A GET without a name is the OAuth/web login page.
     */
    static Object login(PortalServer s, Req r) {
        Store st = s.store;
        String name = r.p("username");
        if ("GET".equals(r.method) && name == null) return loginPage(r);
        if (name == null && "1".equals(r.p("code")) && r.has("password")) {
            // the reset screen: a new password for the account of this session
            Map<String, Object> u = need(r);
            if (r.p("password").length() < 6) return fail("密码至少6位");
            u.put("password", r.p("password"));
            return ok();
        }
        if (name == null || name.trim().isEmpty()) return refused("20000", "用户不存在");
        Map<String, Object> u = findLogin(st, name.trim());
        String pw = r.p("password");
        if ("1".equals(r.p("code")) && pw == null) {
            // asking for a login code: it is kept for the account and answered
            if (u == null) return fail("用户不存在");
            String code = String.valueOf(100000 + (int) (Math.random() * 900000));
            u.put("loginCode", code);
            return Json.map("result", "1", "code", code);
        }
        if (u == null) return refused("20001", "用户名或密码错误");
        if ("disabled".equals(str(u.get("status")))) return refused("20005", "此账号已禁用");
        boolean byCode = "3".equals(r.p("code")) && pw != null && pw.equals(str(u.get("loginCode")));
        if (!byCode && (pw == null || !pw.equals(str(u.get("password"))))) return refused("20001", "用户名或密码错误");
        if (byCode) u.remove("loginCode");
        return opened(s, u, r, Json.map("result", "1"));
    }

    /** Opens a session for the user on the requesting device and answers the login headers. */
    static PortalServer.Resp opened(PortalServer s, Map<String, Object> u, Req r, Map<String, Object> body) {
        Store st = s.store;
        long uid = num(u.get("userId"));
        String sid = UUID.randomUUID().toString().replace("-", "");
        st.sessions.put(sid, uid);
        String serial = r.p("serialNo", "");
        String device = serial.isEmpty() ? Store.md5(sid) : Store.md5(serial);
        st.devices.put(device, uid);
        u.put("device", device);
        String token = str(u.get("serialToken"));
        if (token.isEmpty()) {
            token = UUID.randomUUID().toString();
            u.put("serialToken", token);
        }
        Map<String, Object> dev = st.find("devices", "device", device);
        if (dev == null) {
            dev = Json.map("id", st.nextId("devices", "id"), "device", device, "userId", uid);
            st.t("devices").add(dev);
        }
        dev.put("userId", uid);
        dev.put("deviceName", r.p("deviceName", r.p("name", "Android")));
        dev.put("apnsKey", r.p("apnsKey", ""));
        dev.put("pushType", r.p("type", ""));
        dev.put("lastLoginTime", System.currentTimeMillis());
        String deviceName = str(dev.get("deviceName"));
        // the same account on another phone is told it has been logged in elsewhere
        if (s.chat != null) s.chat.forceOffline(uid, device, deviceName);
        String sso = Json.write(List.of(Json.map("cookieName", COOKIE, "cookieValue", sid, "cookieDomain", "", "cookiePath", "/")));
        PortalServer.Resp resp = new PortalServer.Resp(200, body);
        resp.header("Set-Cookie", COOKIE + "=" + sid + "; Path=/");
        resp.header("ssoCookie", sso);
        resp.header("userPwd", token);
        return resp;
    }

    /** Re-login with the serial number and the userPwd token (or the password) of the last login. */
    static Object serialLogin(PortalServer s, Req r) {
        Store st = s.store;
        Map<String, Object> u = findLogin(st, r.p("username"));
        String pw = r.p("password", "");
        if (u == null || pw.isEmpty() || !(pw.equals(str(u.get("serialToken"))) || pw.equals(str(u.get("password"))))) {
            return refused("20001", "登录状态失效");
        }
        if ("disabled".equals(str(u.get("status")))) return refused("20002", "账号禁用");
        return opened(s, u, r, Json.map("result", "1"));
    }

    /** The web login page (OAuth login and the SSO login URL): a form that posts to the login endpoint. */
    static PortalServer.Resp loginPage(Req r) {
        String action = UrlPaths.of("MI_Login_URL");
        String html = "<!DOCTYPE html><html><head><meta charset='utf-8'><title>统一身份认证</title></head><body>"
                + "<form id='f' method='post' action='" + action + "'>"
                + "<input name='username' placeholder='用户名'/><input name='password' type='password' placeholder='密码'/>"
                + "<input type='hidden' name='serialNo' value='" + ChatServer.esc(r.p("serialNo", "")) + "'/>"
                + "<button type='submit'>登录</button></form><script>"
                + "document.getElementById('f').onsubmit=function(e){e.preventDefault();var x=new XMLHttpRequest();"
                + "x.open('POST',this.action);x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');"
                + "x.onload=function(){if(x.status==200&&window.myLoginJsCall){myLoginJsCall.closeWindow('1',"
                + "encodeURIComponent(x.getResponseHeader('ssoCookie')));}else{alert('用户名或密码错误');}};"
                + "x.send(new URLSearchParams(new FormData(this)).toString());};</script></body></html>";
        PortalServer.Resp resp = new PortalServer.Resp(200, null);
        resp.type = "text/html;charset=UTF-8";
        resp.body = html.getBytes(StandardCharsets.UTF_8);
        return resp;
    }

    /** The user as SeuMobileUtil.parseUser reads it (plus the profile fields other screens read from it). */
    static Map<String, Object> userJson(Store st, Map<String, Object> u, Req r) {
        Map<String, Object> j = new LinkedHashMap<>();
        j.put("userId", num(u.get("userId")));
        j.put("username", str(u.get("username")));
        j.put("loginName", str(u.get("loginName")));
        j.put("uxid", str(u.getOrDefault("uxid", u.get("userId"))));
        j.put("hasPhoto", str(u.getOrDefault("hasPhoto", "0")));
        j.put("departmentId", str(u.get("departmentId")));
        j.put("sex", str(u.get("sex")));
        j.put("device", str(u.get("device")));
        j.put("identity", str(u.getOrDefault("identity", "1")));
        j.put("groups", str(u.getOrDefault("groups", "")));
        j.put("email", str(u.get("email")));
        j.put("mobilePhone", str(u.get("mobilePhone")));
        j.put("telePhone", str(u.get("telePhone")));
        j.put("receiveConfig", str(u.getOrDefault("isOnlyReceiveFriendMsg", "0")));
        return j;
    }

    /** Logout: the session ends and the device no longer receives chat. */
    static Object logout(Store st, Req r) {
        String serial = r.p("serialNo", "");
        st.devices.remove(serial);
        if (r.user != null) {
            Object dev = r.user.get("device");
            if (dev != null) st.devices.remove(str(dev));
            r.user.remove("device");
        }
        if (r.sid != null) st.sessions.remove(r.sid);
        PortalServer.Resp resp = new PortalServer.Resp(200, ok());
        resp.header("Set-Cookie", COOKIE + "=; Path=/; Max-Age=0");
        return resp;
    }

    static Object loadUser(Store st, Req r) {
        String id = r.p("userId", "").replace("u:", "");
        Map<String, Object> u = st.user(num(id));
        if (u == null) return fail("用户不存在");
        return ok(Json.map("id", num(u.get("userId")), "name", str(u.get("username")), "loginName", str(u.get("loginName"))));
    }

    // ------------------------------------------------------------------ message settings

    static Map<String, Object> msgConfig(Map<String, Object> u) {
        return Json.map("isReceivePushMsg", str(u.getOrDefault("isReceivePushMsg", "1")),
                "isVoiceAlert", str(u.getOrDefault("isVoiceAlert", "1")),
                "isOnlyReceiveFriendMsg", str(u.getOrDefault("isOnlyReceiveFriendMsg", "0")));
    }

    static Object setMsgConfig(Req r, String key) {
        Map<String, Object> u = need(r);
        String v = null;
        for (String k : new String[]{key, "value", "type", "config", "isReceive", "isAlert", "receiveConfig"}) {
            if (r.has(k)) {
                v = r.p(k);
                break;
            }
        }
        if (v == null && !r.params.isEmpty()) v = r.params.values().iterator().next().get(0);
        if (v == null) return fail(30001, "请求参数无效");
        u.put(key, v);
        return ok(msgConfig(u));
    }

    static Object groupMsgConfig(Store st, Req r) {
        Map<String, Object> u = need(r);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : MsgApi.clustersOf(st, num(u.get("userId")))) {
            Object muted = MsgApi.memberOf(c, num(u.get("userId"))).getOrDefault("isEnableGroupNotice", "1");
            out.add(Json.map("groupId", str(c.get("boxId")), "config", Json.map("isEnableGroupNotice", str(muted))));
        }
        return ok(out);
    }

    // ------------------------------------------------------------------ devices and push

    static Object saveUserMobile(Store st, Req r) {
        Map<String, Object> u = need(r);
        String mobileId = r.p("mobileId", "");
        Map<String, Object> dev = st.find("devices", "mobileId", mobileId);
        if (dev == null && u.get("device") != null) dev = st.find("devices", "device", u.get("device"));
        if (dev == null) {
            dev = Json.map("id", st.nextId("devices", "id"), "device", mobileId, "userId", u.get("userId"), "deviceName", "Android");
            st.t("devices").add(dev);
        }
        dev.put("mobileId", mobileId);
        return ok();
    }

    static Object regPush(Store st, Req r) {
        String serial = r.p("serialNo", "");
        Map<String, Object> dev = st.find("devices", "mobileId", serial);
        if (dev == null) dev = st.find("devices", "device", serial);
        if (dev == null && r.user != null && r.user.get("device") != null) dev = st.find("devices", "device", r.user.get("device"));
        if (dev == null) {
            dev = Json.map("id", st.nextId("devices", "id"), "device", serial, "mobileId", serial, "deviceName", "Android");
            if (r.user != null) dev.put("userId", r.user.get("userId"));
            st.t("devices").add(dev);
        }
        dev.put("apnsKey", r.p("apnsKey", ""));
        dev.put("appName", r.p("appName", ""));
        return ok();
    }

    // ------------------------------------------------------------------ version, pop-ups, logs

    static Object checkUpdate(Store st, Req r) {
        Object latest = st.o("clientConfig").get("latestVersion");
        String current = r.p("version", "0");
        Map<String, Object> data = Json.map("version", "");
        if (latest instanceof Map && newer(str(((Map<?, ?>) latest).get("newVersion")), current)) {
            Map<String, Object> v = Json.copy((Map<String, Object>) latest);
            v.put("downloadUrl", r.base + str(v.get("downloadUrl")));
            data.put("version", v);
        }
        return ok(data);
    }

    static List<Object> pops(Store st, Map<String, Object> u) {
        List<Object> out = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Map<String, Object> p : st.t("recommendPops")) {
            if (u == null && Boolean.TRUE.equals(p.get("loginOnly"))) continue;
            if (num(p.getOrDefault("endMillis", Long.MAX_VALUE)) < now) continue;
            Map<String, Object> c = Json.copy(p);
            c.remove("loginOnly");
            c.remove("endMillis");
            out.add(c);
        }
        return out;
    }

    static Object errorLog(Store st, Req r, String kind) {
        Map<String, Object> row = Json.map("id", st.nextId("errorLogs", "id"), "kind", kind, "time", System.currentTimeMillis());
        for (Map.Entry<String, List<String>> p : r.params.entrySet()) row.put(p.getKey(), p.getValue().get(0));
        if (r.user != null) row.put("userId", r.user.get("userId"));
        String need = str(r.p("validCode"));
        if (!need.isEmpty()) {
            Map<String, Object> cap = st.find("captchas", "key", r.p("key", ""));
            if (cap == null || !need.equalsIgnoreCase(str(cap.get("code")))) return fail("验证码错误");
        }
        st.t("errorLogs").add(row);
        return ok(row.get("id"));
    }

    /** A captcha picture (PNG) for the error-log form; its text is kept under the key the page sent. */
    static Object captcha(Store st, Req r) throws java.io.IOException {
        String key = r.p("key", "");
        String code = String.valueOf(1000 + (int) (Math.random() * 9000));
        Map<String, Object> row = st.find("captchas", "key", key);
        if (row == null) st.t("captchas").add(row = Json.map("key", key));
        row.put("code", code);
        PortalServer.Resp resp = new PortalServer.Resp(200, null);
        resp.type = "image/png";
        resp.body = MiscApi.textPng(code);
        return resp;
    }

    static Object visit(Store st, Req r) {
        Map<String, Object> row = Json.map("id", st.nextId("visits", "id"), "time", System.currentTimeMillis());
        for (Map.Entry<String, List<String>> p : r.params.entrySet()) row.put(p.getKey(), p.getValue().get(0));
        st.t("visits").add(row);
        String appId = r.p("appId");
        if (appId != null) {
            Map<String, Object> app = st.find("apps", "id", appId);
            if (app != null) app.put("clickNum", str(num(app.get("clickNum")) + 1));
        }
        return ok();
    }
}
