/*
 * Robolectric tests that drive the app through AppDriver against the PortalServer stub. They cover
 * the gesture-pattern and fingerprint locks, a forced logout when the same account signs in on
 * another device, the web-page, dialog, cloud and tunnel sign-ins, password recovery and reset,
 * signing in on behalf of another installed app, an update offer and the database upgrade. All
 * tests share static state: the @Before method wipes every preference store and the current user,
 * and tests that change Urls flags or the seed file restore them in finally blocks and reset the
 * server. The helpers start and login open the app past the first-start privacy dialog, draw
 * synthesises finger gestures, and post calls the stub portal directly in place of a second phone
 * or the SMS channel.
 */
package com.minonix.iportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.webkit.WebView;
import android.widget.ToggleButton;

import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.lock.ForceOfflineActivity;
import com.minonix.iportal.service.js.JsInterface;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.minonix.mobile.init.Initializer;
import com.minonix.mobile.init.upgrader.Upgrader;

import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowVpnService;

import portalstub.PortalServer;

/** The other sign-in screens, the gesture lock, the tunnel SDK and the database upgrade. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SignInJobsTest {

    @Before
    public void freshInstall() {                  // the methods share one sandbox (statics): each starts without data
        PreferenceUtil prefs = PreferenceUtil.getInstance(RuntimeEnvironment.getApplication());
        prefs.clearPersistSys();
        prefs.clearPersistUser();
        prefs.clearCacheSys();
        prefs.clearCacheUser();
        SeuMobileUtil.clearCurrentUser();
    }

    /**
     * Launches through the launcher activity; find returns an empty list when no view shows the
     * agree text, so the click is skipped whenever no privacy dialog is open.
     */
    private static AppDriver start() throws Exception {
        AppDriver app = new AppDriver().launch();
        if (!app.find("同意").isEmpty()) {                  // the privacy dialog: on the first start only
            app.click("同意");
        }
        return app;
    }

    /**
     * Opens the login screen from the not-logged-in row of the me tab and submits the credentials;
     * it asserts nothing, so each caller checks the screen, toast or current user itself.
     */
    private AppDriver login(String name, String password) throws Exception {
        AppDriver app = start();
        app.click("我的").click("login_ll");
        app.type("username_login", name);
        app.type("password_login", password).click("btn_login");
        return app;
    }

    /** Draws a pattern through the points (0..8, row by row) on the gesture view, as a finger does. */
    private static void draw(AppDriver app, String view, int... points) {
        View v = app.view(view);
        // The grid is a square of side min(width, height) centred in the view and split into 3x3
        // cells; point p is column p%3, row p/3, and each touch lands at its cell's centre. For a
        // 600x800 view, cell is 200 and point 5 is at x = 0+400+100 = 500, y = 100+200+100 = 400.
        float size = Math.min(v.getWidth(), v.getHeight()), cell = size / 3;
        // Every event carries the same down time and event time t.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            float x = (v.getWidth() - size) / 2 + cell * (points[i] % 3) + cell / 2;
            float y = (v.getHeight() - size) / 2 + cell * (points[i] / 3) + cell / 2;
            // The first point is the finger going down and every later point a move; UP is sent at
            // the last point's position, so a one-point pattern gives DOWN followed at once by UP.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
            if (i == points.length - 1) {
                v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        // Runs the pending main-looper work, so the view's reaction (next step, tip text, toast or
        // new screen) is in place before the caller asserts.
        app.settle();
    }

    private static String text(AppDriver app, String id) {
        // Any view that is not a TextView fails here with ClassCastException.
        return ((TextView) app.view(id)).getText().toString();
    }

    private static String screen(AppDriver app) {
        // Compares by simple class name, so tests need not import each screen class; this throws
        // if no activity is current.
        return app.activity().getClass().getSimpleName();
    }

    @Test
    public void gestureLockAndFingerprint() throws Exception {
        // Turning on the gesture switch opens registration; the same pattern 0-1-2-5 (top row,
        // then the right middle point) is drawn once to set it and again to confirm it.
        AppDriver app = login("alice", "alice123");
        app.click("我的").click("setting").click("gesturePwd_switch_btn");
        assertEquals("LockRegisterActivity", screen(app));
        draw(app, "registerview", 0, 1, 2, 5);
        assertEquals("确认解锁图案", text(app, "tip"));
        draw(app, "registerview", 0, 1, 2, 5);
        assertEquals("设置成功", app.newToast());
        assertTrue(((ToggleButton) app.view("gesturePwd_switch_btn")).isChecked());

        app = new AppDriver().launch();                       // next start: the lock screen
        assertEquals("LockLoginActivity", screen(app));
        draw(app, "loginView", 0, 3, 6);
        // A wrong pattern (0-3-6, the left column) leaves four tries in the red tip, so five wrong
        // tries are allowed in all, which fiveWrongPatternsLogOut checks.
        assertEquals("密码错误，还可以再试4次", text(app, "lock_log_tip_red"));
        draw(app, "loginView", 0, 1, 2, 5);
        assertEquals("MainActivity", screen(app));

        // The shadow reader reports hardware and one enrolled fingerprint before the switch is
        // pressed; the assertion then shows that turning on the fingerprint lock turns the gesture
        // lock off.
        ShadowFingerprintManager reader = Shadow.extract(app.app.getSystemService(FingerprintManager.class));
        reader.setIsHardwareDetected(true);
        reader.setDefaultFingerprints(1);
        app.click("我的").click("setting").click("fingerPwd_switch_btn");
        assertFalse(((ToggleButton) app.view("gesturePwd_switch_btn")).isChecked());
        // The next launch shows the fingerprint screen instead of the pattern screen;
        // authenticationSucceeds delivers a match to the pending authentication, and settle lets
        // the screen move on to the main screen.
        app = new AppDriver().launch();
        assertEquals("FingerprintIdentificationActivity", screen(app));
        reader.authenticationSucceeds();
        app.settle();
        assertEquals("MainActivity", screen(app));
    }

    @Test
    public void fiveWrongPatternsLogOut() throws Exception {
        // Sets pattern 2-4-6 through the change-pattern row, then draws the different pattern
        // 0-1-2 five times; the fifth miss ends the session and opens the login screen.
        AppDriver app = login("alice", "alice123");
        app.click("我的").click("setting").click("change_gesturePwd");
        draw(app, "registerview", 2, 4, 6);
        draw(app, "registerview", 2, 4, 6);
        app = new AppDriver().launch();
        for (int i = 0; i < 5; i++) {
            draw(app, "loginView", 0, 1, 2);
        }
        assertEquals("LoginActivity", screen(app));
        assertNull(SeuMobileUtil.getCurrentUser());
    }

    @Test
    public void forgotPatternLogsInAgain() throws Exception {
        AppDriver app = login("alice", "alice123");
        app.click("我的").click("setting").click("change_gesturePwd");
        draw(app, "registerview", 2, 4, 6);
        draw(app, "registerview", 2, 4, 6);
        // The forget row ends the session before it shows the login screen; after logging in
        // again, a dialog leads to registering 0-4-8, which the following launch accepts.
        app = new AppDriver().launch().click("forget_pwd");
        assertEquals("LoginActivity", screen(app));
        assertNull(SeuMobileUtil.getCurrentUser());
        app.type("username_login", "alice");
        app.type("password_login", "alice123").click("btn_login");
        app.click("确定");                                   // the old pattern is gone: set a new one
        draw(app, "registerview", 0, 4, 8);
        draw(app, "registerview", 0, 4, 8);
        assertEquals("MainActivity", screen(app));
        app = new AppDriver().launch();
        draw(app, "loginView", 0, 4, 8);
        assertEquals("MainActivity", screen(app));
    }

    /** alice logged in, the keeper service connected to chat; then alice signs in on a second phone. */
    private AppDriver loggedInElsewhere() throws Exception {
        AppDriver app = login("alice", "alice123");
        // Polls up to 50 times at 100 ms, about five seconds, until the stub chat server sees user
        // 1001 online, so the kick-out caused by the second login has a connection to arrive on.
        for (int i = 0; i < 50 && !PortalServer.chat().isOnline(1001); i++) {
            Thread.sleep(100);
        }
        // A direct login with another serialNo and deviceName stands for the second phone.
        post(Urls.MI_Login_URL, "username=alice&password=alice123&serialNo=phone2&deviceName=Pixel");
        // Waits up to five seconds for the forced-offline screen, settling each round so the main
        // looper handles the notice and opens that screen.
        for (int i = 0; i < 50 && !(app.activity() instanceof ForceOfflineActivity); i++) {
            Thread.sleep(100);
            app.settle();
        }
        // The tip ends with the deviceName sent in the second login.
        assertTrue(text(app, "force_offline_tip_view").endsWith("在另一台Pixel手机登录。"));
        return app;
    }

    @Test
    public void loggedInElsewhereExit() throws Exception {
        // The exit button returns to the main screen with no session, and the me tab shows its
        // not-logged-in row.
        AppDriver app = loggedInElsewhere().click("exit_view");
        assertEquals("MainActivity", screen(app));
        assertNull(SeuMobileUtil.getCurrentUser());
        assertTrue(app.click("我的").view("notLogged_ll").isShown());
    }

    @Test
    public void loggedInElsewhereLogsInAgain() throws Exception {
        // The relogin button clears the session and shows the login screen; logging in with the
        // same account restores it.
        AppDriver app = loggedInElsewhere().click("relogin_view");
        assertNull(SeuMobileUtil.getCurrentUser());
        app.type("username_login", "alice");
        app.type("password_login", "alice123").click("btn_login");
        assertEquals("MainActivity", screen(app));
        assertEquals("alice", SeuMobileUtil.getCurrentUser().getLoginName());
    }

    @Test
    public void webLogin() throws Exception {
        Path seed = Files.createTempFile("seed", ".json");                   // a campus that signs in on a web page
        // The copy gets loginType WebView as the first key of clientConfig by replacing the first
        // match of its opening brace as text; reset then reloads the stub from the file named by
        // the portalstub.seed property.
        Files.writeString(seed, Files.readString(Paths.get("stubs/server/seed.json"))
                .replaceFirst("\"clientConfig\": \\{", "\"clientConfig\": {\"loginType\": \"WebView\", "));
        System.setProperty("portalstub.seed", seed.toString());
        PortalServer.reset();
        // Dialog-style login is on too, yet with the web login type the login row still opens the
        // web screen.
        Urls.IsUseDialogStyleLogin = 1;
        try {
            AppDriver app = start();
            app.click("我的").click("login_ll");
            assertEquals("OauthLoginActivity", screen(app));
            assertEquals(String.valueOf(SeuMobileUtil.getPushType()),     // the login page is told the push type
                    Uri.parse(shadowOf((WebView) app.view("webview")).getLastLoadedUrl()).getQueryParameter("type"));
            // the login page: signs in at the portal, then hands the session to the app as it closes
            HttpURLConnection login = (HttpURLConnection) new URL(Urls.MI_Login_URL).openConnection();
            login.setDoOutput(true);
            login.getOutputStream().write("username=bob&password=bob123".getBytes(StandardCharsets.UTF_8));
            HttpURLConnection user = (HttpURLConnection) new URL(Urls.Get_Logined_User_URL).openConnection();
            // The test does what the page's script would do: it posts the credentials, sends the
            // session cookie (the part of Set-Cookie before the first ';') to fetch the logged-in
            // user, and builds the result from the userPwd and ssoCookie headers.
            user.setRequestProperty("Cookie", login.getHeaderField("Set-Cookie").split(";")[0]);
            JSONObject result = new JSONObject().put("result", 1).put("userPwd", login.getHeaderField("userPwd"))
                    .put("ssoCookie", new JSONArray(login.getHeaderField("ssoCookie")))
                    .put("user", new JSONObject(new String(user.getInputStream().readAllBytes(), StandardCharsets.UTF_8)));
            // The WebView's JavaScript interface named _suAndroidCall receives a WindowService
            // closeWindow call, with the result as a JSON string inside params.
            JsInterface page = (JsInterface) shadowOf((WebView) app.view("webview")).getJavascriptInterface("_suAndroidCall");
            page.exec(new JSONObject().put("service", "WindowService").put("action", "closeWindow").put("callback", "cb")
                    .put("params", new JSONObject().put("result", result.toString())).toString());
            app.settle();
            assertEquals("MainActivity", screen(app));
            assertEquals("bob", SeuMobileUtil.getCurrentUser().getLoginName());
        } finally {
            // Restores the flag and the default seed; without reset the following tests would
            // still meet the web login type.
            Urls.IsUseDialogStyleLogin = 0;
            System.clearProperty("portalstub.seed");
            PortalServer.reset();
        }
    }

    @Test
    public void dialogStyleLogin() throws Exception {
        // With IsUseDialogStyleLogin at 1 the login row opens the dialog-style screen instead of
        // LoginActivity; the field is static and shared by every test, so finally sets it back to
        // 0.
        Urls.IsUseDialogStyleLogin = 1;
        try {
            AppDriver app = start();
            app.click("我的").click("login_ll");
            assertEquals("RelativelyLoginActivity", screen(app));
            app.type("username_login", "bob");
            app.type("password_login", "bob123").click("btn_login");
            assertEquals("bob", SeuMobileUtil.getCurrentUser().getLoginName());
        } finally {
            Urls.IsUseDialogStyleLogin = 0;
        }
    }

    @Test
    public void dialogStyleLoginKeyboardActionOnUsername() throws Exception {
        Urls.IsUseDialogStyleLogin = 1;
        try {
            AppDriver app = start().click("我的").click("login_ll");
            app.type("username_login", "bob").enter("username_login"); // the keyboard's key passes no key event
            // An editor action on the username field must neither submit nor close the screen; the
            // test passes if the screen is still in front.
            assertEquals("RelativelyLoginActivity", screen(app));
        } finally {
            Urls.IsUseDialogStyleLogin = 0;
        }
    }

    @Test
    public void cloudLogin() throws Exception {
        // A webplus client that must log in starts on the cloud login screen; submitting without a
        // domain gives a toast asking for one, and with a domain the login goes through.
        Urls.TargetType = ConfigConstant.ClientType_webplus;
        Urls.MustLogin = 1;
        try {
            AppDriver app = start();
            assertEquals("CloudLoginActivity", screen(app));
            app.type("account_et", "carol");
            app.type("password_et", "carol123").click("login_cloud_btn");
            assertEquals("请输入域名", app.newToast());
            app.type("domain_et", "demo.portal.example").click("login_cloud_btn");
            assertEquals("MainActivity", screen(app));
            assertEquals("carol", SeuMobileUtil.getCurrentUser().getLoginName());
        } finally {
            Urls.TargetType = ConfigConstant.ClientType_sudy;
            Urls.MustLogin = 0;
        }
    }

    @Test
    public void passwordRecoveryBehindSignCheck() throws Exception {
        // As the suda client, the signature check fails under the test build: a toast, no current
        // activity, and a dialog that has to be dismissed by hand.
        Urls.TargetType = ConfigConstant.ClientType_suda;
        try {
            AppDriver app = new AppDriver().launch();
            assertEquals("应用签名校验失败，请从官方渠道下载安装", app.newToast());
            assertNull(app.activity());                      // the signature check stays in force
            app.dialog().dismiss();                          // the window of the closed screen goes with it

            // The activity is started from the Application context, which Android allows only with
            // FLAG_ACTIVITY_NEW_TASK.
            app.app.startActivity(new Intent(app.app, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            app.settle().click("suda_forget_password");
            assertEquals("SudaFindBackPswActivity", screen(app));
            app.type("account_number", "carol");
            app.type("iphone_number", "13800000003").click("security_number");
            // Tapping the code button starts a countdown in its label.
            assertTrue(text(app, "security_number").startsWith("获取验证码("));
            // The stub returns the code it would send in the response body, so a direct POST for
            // the same account and phone stands in for reading the SMS.
            String sms = post(Urls.Suda_Send_ValidateCode_User_URL, "username=carol&mobilePhone=13800000003");
            // On this screen the code field has the id password_login.
            app.type("password_login", new JSONObject(sms).getString("code"));
            app.type("new_psw", "carol456");
            app.type("new_psw_again", "carol456").click("next");
            assertEquals("密码设置成功", app.newToast());
            assertEquals("LoginActivity", screen(app));
        } finally {
            Urls.TargetType = ConfigConstant.ClientType_sudy;
            // Reset puts back the seeded password that the recovery changed.
            PortalServer.reset();
        }
    }

    @Test
    public void resetPassword() throws Exception {
        // From a logged-in session, sets a new password through the reset screen; the completion
        // button returns to login, where the new password works, and the finally block restores
        // the seeded one.
        AppDriver app = login("carol", "carol123");
        try {
            app.app.startActivity(new Intent(app.app, SudaResetPasswordActivity.class)   // nothing in the app opens it
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            app.settle().type("password", "carol789");
            app.type("password_again", "carol789").click("next");
            assertEquals("SudaCompleteChangePasswordActivity", screen(app));
            app.click("complete");
            assertEquals("LoginActivity", screen(app));
            app.type("username_login", "carol");
            app.type("password_login", "carol789").click("btn_login");
            assertEquals("MainActivity", screen(app));
        } finally {
            PortalServer.reset();
        }
    }

    @Test
    public void signInForAnotherApp() throws Exception {
        AppDriver app = start();
        // The external login screen is started by class name from the Application context, so it
        // has no known caller and shows the unknown-app label; after logging in, the authorise
        // button stays and a toast reports the refusal.
        app.app.startActivity(new Intent().setClassName("com.minonix.iportal", "com.minonix.iportal.api.LoginActivity").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        app.settle();
        assertEquals("未知应用", text(app, "external_login_app_text"));
        app.click("立即登录");
        app.type("username_login", "bob");
        app.type("password_login", "bob123").click("btn_login");
        assertEquals("请在微门户平台安装此应用", app.newToast());      // the portal knows no app of that caller
        assertEquals("授权登录", text(app, "btn_external_login"));
    }

    /** The reading-room app's signing certificate (its SHA-1 is the one the portal stores for that app). */
    private static final String ROOM_CERT = "MIIBhDCCASugAwIBAgIUbdroCZJ1NPgtcSedf0SBP/hzxYEwCgYIKoZIzj0EAwIwFzEVMBMGA1UEAwwMUmVhZGluZyBSb29tMCAXDTI2"
            + "MTIxNDEzNTIwN1oYDzIxMjYxMTIwMTM1MjA3WjAXMRUwEwYDVQQDDAxSZWFkaW5nIFJvb20wWTATBgcqhkjOPQIBBggqhkjOPQMBBwNCAASB629c"
            + "xYZ2OFFAzlo9ZhRImzUZNR0ENFBeapO44IiRgefEXX72wt32q5KyP+2PMFlL7jubKhFLSkDhBzNmzjVGo1MwUTAdBgNVHQ4EFgQUk47ZbJ1/Kokb"
            + "0cTx6A7OcoqQhSUwHwYDVR0jBBgwFoAUk47ZbJ1/Kokb0cTx6A7OcoqQhSUwDwYDVR0TAQH/BAUwAwEB/zAKBggqhkjOPQQDAgNHADBEAiArBMSz"
            + "GBXNuT0WYps/p22TRD1AUuOpYZewLFoMtopLlwIgCGOu+q1GQmXmc0hr2eYvcOwHfwJ5pUFUK4CGhVObIxY=";

    @Test
    public void signInForAnotherAppGranted() throws Exception {
        PackageInfo room = new PackageInfo();                 // the other app on the phone, with its own certificate
        room.packageName = "org.example.readingroom";
        // Installing this package into the shadow package manager lets the app read the
        // certificate when it looks up the calling package.
        room.signatures = new Signature[]{new Signature(Base64.getDecoder().decode(ROOM_CERT))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(room);
        AppDriver app = login("alice", "alice123");
        AppDriver.onWifi(); // a phone with an SD card, on Wi-Fi
        // Through the apps tab, the phone-apps list and the ranking tab to the detail page of the
        // reading-room app, whose install button registers it with the portal and then reads as
        // open.
        app.click("应用").click("手机应用").click("app_rank_radio").click("阅览室预约");
        app.click("app_detail_open_install");                            // the portal registers it
        assertEquals("打开", text(app, "app_detail_open_install"));
        // openFrom starts the external login screen as if the reading-room package's activity
        // called it, so the screen can name the caller and check its signature.
        app.openFrom(new ComponentName(room.packageName, room.packageName + ".MainActivity"),
                new Intent().setClassName("com.minonix.iportal", "com.minonix.iportal.api.LoginActivity"));
        assertEquals("阅览室预约", text(app, "external_login_app_text"));
        Activity screen = app.activity();
        // Authorising finishes the screen with a result intent holding a timestamp, a nonce, a
        // signature and the user's uxid.
        app.click("授权登录");
        assertTrue(screen.isFinishing());
        Intent signed = shadowOf(screen).getResultIntent();
        String ts = signed.getStringExtra("iportal.timestamp"), nonce = signed.getStringExtra("iportal.nonce");
        // The signature is checked by recomputing it: MD5 over room-secret, timestamp, nonce and
        // uxid joined in that order, written as 32 lowercase hex digits; %032x restores the
        // leading zeros that BigInteger drops.
        byte[] md5 = MessageDigest.getInstance("MD5").digest(("room-secret" + ts + nonce + "20190001").getBytes(StandardCharsets.UTF_8));
        assertEquals(String.format("%032x", new BigInteger(1, md5)), signed.getStringExtra("iportal.signature"));
        assertEquals("20190001", signed.getStringExtra("iportal.uxid"));
    }

    private static String post(String url, String form) throws Exception {
        // setDoOutput makes HttpURLConnection send a POST with form as its body; reading the input
        // stream sends the request and returns the reply as UTF-8, and a non-2xx status makes
        // getInputStream throw IOException.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void tunnelLogin() throws Exception {
        // The jssnu client with dialog-style login signs in through the VPN tunnel before the
        // portal login.
        Urls.TargetType = ConfigConstant.ClientType_jssnu;
        Urls.IsUseDialogStyleLogin = 1;
        try {
            AppDriver app = start();
            app.click("我的").click("login_ll");
            assertEquals("RelativelyLoginActivity", screen(app));
            ShadowVpnService.setPrepareResult(null);          // the person has allowed the VPN
            app.type("username_login", "dave");
            app.type("password_login", "dave12").click("btn_login");
            // A wrong password fails at the VPN step with that step's toast.
            assertEquals("vpn登录失败：用户名或密码错误", app.newToast());
            app.back().click("login_ll");                     // closes the screen, opens it again
            app.type("username_login", "dave");
            app.type("password_login", "dave123").click("btn_login");
            // The tunnel login finishes asynchronously, so the test polls up to 20 times at 250
            // ms, five seconds in all, settling the looper each round until a current user exists.
            for (int i = 0; i < 20 && SeuMobileUtil.getCurrentUser() == null; i++) {
                Thread.sleep(250);
                app.settle();
            }
            assertEquals("dave", SeuMobileUtil.getCurrentUser().getLoginName());
            assertNull(app.newToast());                       // no other login screen sends its login too
        } finally {
            Urls.TargetType = ConfigConstant.ClientType_sudy;
            Urls.IsUseDialogStyleLogin = 0;
        }
    }

    @Test
    public void updateOfferWhoseDownloadFailsGoesOn() throws Exception {
        Path seed = Files.createTempFile("seed", ".json");        // the server offers a newer version, but no apk
        // Raising the offered version from 1.5.3 to 1.6.0 in a copy of the seed makes the welcome
        // screen offer an update.
        Files.write(seed, new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8)
                .replace("\"newVersion\": \"1.5.3\"", "\"newVersion\": \"1.6.0\"").getBytes(StandardCharsets.UTF_8));
        System.setProperty("portalstub.seed", seed.toString());
        PortalServer.reset();
        try {
            AppDriver app = start();
            assertEquals("WelcomeActivity", screen(app));
            app.click("更新");                                     // the download fails (404)
            // The failed download still lets the start go on to the main screen.
            assertEquals("MainActivity", screen(app));
        } finally {
            System.clearProperty("portalstub.seed");
            PortalServer.reset();
            // The temporary seed is deleted only after reset has gone back to the default seed.
            Files.delete(seed);
        }
    }

    @Test
    public void upgradeFromOlderInstall() throws Exception {
        new Initializer(RuntimeEnvironment.getApplication()).init();
        PreferenceUtil prefs = PreferenceUtil.getInstance(RuntimeEnvironment.getApplication());
        prefs.savePersistSys("Base_Line", "40");                  // an install of version 40: its category table
        SQLiteDatabase db = DBHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        StringBuilder cols = new StringBuilder();                 // has no publicType column yet
        try (Cursor c = db.rawQuery("pragma table_info(tbl_AppCategory)", null)) {
            while (c.moveToNext()) {
                if (!"publicType".equals(c.getString(1))) {
                    cols.append(cols.length() > 0 ? ", " : "").append(c.getString(1)).append(' ').append(c.getString(2));
                }
            }
        }
        // The table is dropped and recreated without publicType, and its rows are not copied.
        db.execSQL("drop table tbl_AppCategory");
        db.execSQL("create table tbl_AppCategory (" + cols + ")");
        // Upgrader.initer is cleared before the start, which then upgrades the install from 40.
        Upgrader.initer = null;

        AppDriver app = start();
        assertEquals("MainActivity", screen(app));
        assertEquals("45", prefs.queryPersistSysString("Base_Line"));
        db.rawQuery("select publicType from tbl_AppCategory", null).close();   // Upgrade41 added the column
    }
}
