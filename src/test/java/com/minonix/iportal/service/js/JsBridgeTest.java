/*
 * Drives web app pages through the JavaScript bridge end to end under Robolectric. openApp starts
 * the app, signs in if needed, searches the apps tab and opens a web app, then keeps its web view,
 * the expected page URL and the registered _suAndroidCall interface in fields. exec builds the
 * {service, action, callback, params} command a page would send, hands it to that interface and
 * idles the main looper so posted work runs. answer reads back the javascript:cb(...) URL the
 * bridge last loaded. Every test must call openApp first, because exec and answer use the fields
 * it sets.
 */
package com.minonix.iportal.service.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.provider.CalendarContract;
import android.util.Base64;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.minonix.iportal.AppDriver;
import com.minonix.iportal.AppTestRunner;
import com.minonix.iportal.R;
import com.minonix.iportal.WebAppActivity;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.view.SeuWebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;

import javax.crypto.Cipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import portalstub.PortalServer;

/**
 * A web app's page in WebAppActivity reaches the app's services through the object the page calls,
 * {@code _suAndroidCall.exec({service, action, callback, params})}, within the JS permissions of its app; the local
 * page server serves the bridge script the page is pointed at.
 */
@RunWith(AppTestRunner.class)
public class JsBridgeTest {

    private AppDriver app;
    private SeuWebView page;
    /**
     * Set by openApp from the page's registered interface; reassigned when a child window opens,
     * so that exec then reaches that window.
     */
    private JsInterface bridge;
    /**
     * The page address openApp expects: the portal server base plus /appstore/page/ and the app
     * id, e.g. .../appstore/page/101. It is reused as the Ajax target and as the base of
     * openWindow.
     */
    private String mainUrl;

    /**
     * On a phone with a Wi-Fi connection and an SD card: start (again, from the home screen), log in as alice unless she
     * is, find the web app (101: its jsPermission names Call_Phone and Pay) in the apps tab's search and open it.
     */
    private void openApp(String word, String name, String id) throws Exception {
        AppDriver.onWifi(); // a phone with an SD card, on Wi-Fi
        app = new AppDriver().launch();
        // A dialog at launch is answered with its agree button, so the main tabs can be reached.
        if (app.dialog() != null) {
            app.click("同意");
        }
        if (SeuMobileUtil.getCurrentUser() == null) { // the app may be open already
            app.click("我的").click("login_ll").type("username_login", "alice").type("password_login", "alice123").click("btn_login");
        }
        // Later steps need a signed-in user, so the test fails here rather than in the search.
        assertNotNull(SeuMobileUtil.getCurrentUser());
        app.click("应用").click("search").type("sreach_edit", word);
        ((EditText) app.view("sreach_edit")).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        app.settle().click(name);
        if (app.dialog() != null) {
            app.click("允许"); // an app that syncs the calendar says why first
        }
        // The permission dialog, when shown, has to be answered before this check, or the current
        // activity would not be WebAppActivity.
        assertTrue(app.activity() instanceof WebAppActivity);
        page = (SeuWebView) app.activity().findViewById(R.id.app_html_webview);
        mainUrl = PortalServer.baseUrl() + "/appstore/page/" + id;
        // The page is loaded at mainUrl and tagged with the window id "a:" plus the app id, which
        // later calls such as setWidgetHeight name.
        assertEquals(mainUrl, shadowOf(page).getLastLoadedUrl());
        assertEquals("a:" + id, page.getCurWindowId());
        // The interface is looked up by the name the page calls; null here means nothing was
        // registered under that name.
        bridge = (JsInterface) shadowOf(page).getJavascriptInterface("_suAndroidCall");
    }

    /** The page's call; returns the immediate answer. A later answer goes to "javascript:cb(..)". */
    private String exec(String service, String action, String... params) {
        JSONObject p = new JSONObject();
        // params come as alternating key and value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException at the last key.
        for (int i = 0; i < params.length; i += 2) {
            p.put(params[i], params[i + 1]);
        }
        JSONObject cmd = new JSONObject();
        cmd.put("service", service);
        cmd.put("action", action);
        // Every call names the callback cb, so answer can find the later reply.
        cmd.put("callback", "cb");
        cmd.put("params", p);
        String ret = bridge.exec(cmd.toJSONString());
        // Idling the main looper runs whatever the bridge posted, so the asserts that follow see
        // the page's callback and any started activity.
        shadowOf(Looper.getMainLooper()).idle();
        return ret;
    }

    /** The last answer the page's callback was given. */
    private JSONObject answer() {
        String js = shadowOf(page).getLastLoadedUrl();
        assertTrue(js, js.startsWith("javascript:cb("));
        // The JSON between "javascript:cb(" and the last ')' is parsed, e.g.
        // javascript:cb({"result":0}) gives {"result":0}. The assert before it fails when the last
        // URL was not a cb callback.
        return JSON.parseObject(js.substring("javascript:cb(".length(), js.lastIndexOf(')')));
    }

    @Test
    public void appPageReachesTheAppsServicesWithinItsPermissions() throws Exception {
        openApp("课表", "课表查询", "101");
        // PhoneService.call starts a dial intent with the number as a tel: URI rather than placing
        // the call.
        exec("PhoneService", "call", "phoneNumber", "02583790000");
        Intent dial = shadowOf(app.activity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02583790000", dial.getDataString());
        // a call that wants no answer names no callback
        bridge.exec("{\"service\":\"PhoneService\",\"action\":\"call\",\"params\":{\"phoneNumber\":\"02583790001\"}}");
        dial = shadowOf(app.activity()).getNextStartedActivity();
        assertNotNull(dial);
        assertEquals("tel:02583790001", dial.getDataString());

        // App 101's permissions leave out SMS, so sendMsg is answered with result 0 and a desc
        // naming iapp.perm.Send_SMS, and no activity starts.
        exec("MessageService", "sendMsg", "phoneNumber", "10086", "msg", "hi");
        assertEquals(0, answer().getIntValue("result"));
        assertTrue(answer().getString("desc"), answer().getString("desc").contains("iapp.perm.Send_SMS"));
        assertNull(shadowOf(app.activity()).getNextStartedActivity());

        exec("NavigationService", "setTitle", "title", "今日课程");
        assertEquals("今日课程", ((TextView) app.activity().findViewById(R.id.web_title_tv)).getText().toString());
        // the page's calls come in on the web view's bridge thread: a height that is no number is answered with an error
        Thread bridgeThread = new Thread(() -> bridge.exec("{\"service\":\"WindowService\",\"action\":\"setWidgetHeight\","
                + "\"callback\":\"cb\",\"params\":{\"height\":\"auto\",\"windowId\":\"a:101\"}}"));
        // join makes sure the off-main-thread call has returned before settle runs what it posted.
        bridgeThread.start();
        bridgeThread.join();
        app.settle();
        assertEquals(0, answer().getIntValue("result"));

        // A fresh RSA key pair: the service gets the public key as Base64 X.509 bytes and the test
        // decrypts the reply with the private key, so a match shows the service encrypted with
        // PKCS#1 padding.
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        exec("CryptorService", "RSA", "pubKey", Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP),
                "data", "s3cret");
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        // The cipher text comes back as Base64 in data.code.
        byte[] sealed = Base64.decode(answer().getJSONObject("data").getString("code"), Base64.DEFAULT);
        assertEquals("s3cret", new String(rsa.doFinal(sealed), StandardCharsets.UTF_8));

        // A synchronous GET is answered in exec's immediate return value, not through the
        // callback.
        JSONObject get = JSON.parseObject("{\"method\":\"GET\",\"headers\":{},\"async\":false,\"charset\":\"UTF-8\"}");
        get.put("url", mainUrl);
        JSONObject response = JSON.parseObject(exec("Ajax", "request", "request", get.toJSONString())).getJSONObject("data");
        assertEquals(200, response.getIntValue("status"));
        assertTrue(response.getString("body"), response.getString("body").contains("08:00 高等数学"));

        exec("DownloadService", "download", "downloadUrl", PortalServer.baseUrl() + "/im/file/f0901");
        app.settle();
        String saved = ShadowToast.getTextOfLatestToast();
        assertTrue(saved, saved.endsWith("/Download/课程安排.txt")); // the name the server gives
        exec("DownloadService", "download", "downloadUrl", PortalServer.baseUrl() + "/img/timetable.png");
        app.settle();
        saved = ShadowToast.getTextOfLatestToast();
        assertTrue(saved, saved.endsWith("/Download/timetable.png")); // no name from the server: the one in the address

        // no WeChat on the device: the pay screen answers unpaid and closes
        exec("PayService", "wxpay", "payReq", "{\"appid\":\"wx1\",\"partnerid\":\"1900\",\"prepayid\":\"wx2\","
                + "\"noncestr\":\"n\",\"timestamp\":\"1\",\"package\":\"Sign=WXPay\",\"sign\":\"s\"}");
        app.settle();
        assertEquals(0, answer().getIntValue("result"));
        assertEquals("微信应用未安装", answer().getString("desc"));
        assertTrue(app.activity() instanceof WebAppActivity);

        // openWindow names onBack as the function the parent page is called with when the child
        // closes.
        exec("WindowService", "openWindow", "url", mainUrl + "?week=2", "callback", "onBack", "options", "{\"title\":\"第2周\"}");
        app.settle();
        assertTrue(app.activity() instanceof OpenWindowActivity);
        SeuWebView child = (SeuWebView) app.activity().findViewById(R.id.app_html_webview);
        assertEquals(mainUrl + "?week=2", shadowOf(child).getLastLoadedUrl());
        assertEquals("a:101", child.getCurWindowId());
        // The child window has its own bridge, and closeWindow must go through it.
        bridge = (JsInterface) shadowOf(child).getJavascriptInterface("_suAndroidCall");
        exec("WindowService", "closeWindow", "result", "{\"picked\":3}");
        app.settle();
        assertEquals(WebAppActivity.class, app.activity().getClass());
        // The closing result reaches the parent page as a JSON string literal passed to onBack:
        // {"picked":3} becomes "{\"picked\":3}".
        assertEquals("javascript:onBack(\"{\\\"picked\\\":3}\");", shadowOf(page).getLastLoadedUrl());

        // the Application starts the local page server; it serves the script the page context points at
        ShadowWebView sw = shadowOf(page);
        // Calling onPageFinished by hand makes the client inject its context script, which then
        // becomes the last loaded URL.
        sw.getWebViewClient().onPageFinished(page, mainUrl);
        String injected = sw.getLastLoadedUrl();
        // The context object is cut from just after "window.iPortal.context = " up to and
        // including the '}' of the first "};" that follows.
        int at = injected.indexOf("window.iPortal.context = ") + "window.iPortal.context = ".length();
        URL libPath = new URL(JSON.parseObject(injected.substring(at, injected.indexOf("};", at) + 1)).getString("libPath"));
        assertEquals("http://localhost:" + Urls.HTTPPORT + "/www/cordova.js", libPath.toString());

        byte[] got = null;
        // The server may not be listening yet, so the connection is retried up to 50 times, 100 ms
        // apart, about 5 s in all.
        for (int i = 0; i < 50 && got == null; i++) {
            try (Socket s = new Socket(libPath.getHost(), libPath.getPort())) {
                OutputStream out = s.getOutputStream();
                // A raw HTTP/1.1 request is sent; readAll returns only when the stream ends, so
                // the reply is complete only once the server closes the connection.
                out.write(("GET " + libPath.getPath() + " HTTP/1.1\r\nHost: localhost\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                out.flush();
                got = readAll(s.getInputStream());
            } catch (ConnectException notYetListening) {
                Thread.sleep(100);
            }
        }
        assertNotNull("nothing listens at " + libPath, got);
        String reply = new String(got, StandardCharsets.UTF_8);
        String script = new String(readAll(app.app.getAssets().open("www/cordova.js")), StandardCharsets.UTF_8);
        assertTrue(reply, reply.startsWith("HTTP/1.1 200 OK\r\n"));
        // The body must be exactly the bundled asset, right after the blank line that ends the
        // headers.
        assertTrue(reply.endsWith("\r\n\r\n" + script));
        assertTrue(script.contains("_suAndroidCall.exec("));

        // web app 111 (its jsPermission names Calendar) puts alice's calendar items into the phone's calendar
        shadowOf(app.app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        // Robolectric returns this one-row cursor for queries of the calendars table, so the
        // service finds calendar id 1 to insert into.
        RoboCursor calendars = new RoboCursor(); // the phone has the app's calendar
        calendars.setColumnNames(Arrays.asList(CalendarContract.Calendars._ID));
        calendars.setResults(new Object[][]{{1L}});
        shadowOf(app.app.getContentResolver()).setCursor(CalendarContract.Calendars.CONTENT_URI, calendars);
        // Opening a second app replaces app, page and bridge with that app's objects.
        openApp("体育", "体育场馆", "111");
        exec("CalendarService", "setCalendar");
        app.settle();
        assertTrue(shadowOf(app.app.getContentResolver()).getInsertStatements().stream().anyMatch(i -> i.getUri()
                .equals(CalendarContract.Events.CONTENT_URI) && "羽毛球馆预约".equals(i.getContentValues().getAsString("title"))));
    }

    /** A page's link to an app by its package alone, with no query: the app is looked for; not installed, the user is told so. */
    @Test
    public void appLinkWithoutQueryTellsTheAppIsNotInstalled() throws Exception {
        openApp("课表", "课表查询", "101");
        // The link is handed straight to the client's shouldOverrideUrlLoading, as a tap on it
        // would be.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "iportal-app:org.example.readingroom");
        app.settle();
        assertEquals("应用未安装", app.newToast());
        assertTrue(app.activity() instanceof WebAppActivity);
    }

    /** A page asks for the phone's location: the user is asked first; refused, the page gets none and nothing is kept. */
    @Test
    public void pageGetsTheLocationOnlyWhenTheUserAllows() throws Exception {
        openApp("课表", "课表查询", "101");
        final StringBuilder told = new StringBuilder();
        shadowOf(page).getWebChromeClient().onGeolocationPermissionsShowPrompt(PortalServer.baseUrl(),
                (origin, allow, retain) -> told.append(allow).append(' ').append(retain));
        app.settle();
        // Nothing is answered while the prompt shows, so the callback has not run yet.
        assertEquals("", told.toString());
        app.click("拒绝");
        // Refusing answers allow=false and retain=false, so the choice is not remembered for the
        // origin.
        assertEquals("false false", told.toString());
    }

    /** A calendar item's alarm goes off its previousDate days before its end (seed: 1 day before 20:00), not earlier. */
    @Test
    public void calendarItemRemindsItsDaysBeforeTheEnd() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        RoboCursor calendars = new RoboCursor(); // the phone has the app's calendar
        calendars.setColumnNames(Arrays.asList(CalendarContract.Calendars._ID));
        calendars.setResults(new Object[][]{{1L}});
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(CalendarContract.Calendars.CONTENT_URI, calendars);
        openApp("体育", "体育场馆", "111");
        exec("CalendarService", "setCalendar");
        app.settle();
        assertTrue(shadowOf(app.app.getContentResolver()).getInsertStatements().stream().anyMatch(i -> i.getUri()
                .equals(CalendarContract.Reminders.CONTENT_URI) && i.getContentValues().getAsLong("minutes") == 22 * 60)); // 18:00 less 22 h: 20:00 the day before
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream i = in) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // With a non-empty buffer, read returns at least one byte or -1, so the loop ends only
            // at the end of the stream.
            for (int n; (n = i.read(buf)) > 0; ) {
                b.write(buf, 0, n);
            }
            return b.toByteArray();
        }
    }
}
