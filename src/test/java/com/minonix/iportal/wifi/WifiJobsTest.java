/*
 * Tests the campus Wi-Fi login screens against the stub portal, with one Enclosed nested class per
 * scenario so each gets its own sandbox. start resets the stub server, fakes a connected Wi-Fi
 * network with a given SSID, and registers a WifiProcess binder so the app's bind request reaches
 * a real service instance; then it launches. selfLogin builds on start by signing in and opening
 * WifiLoginSelfActivity directly. text and screen read a TextView's text and the current
 * activity's simple name for the asserts.
 */
package com.minonix.iportal.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.minonix.iportal.AppDriver;
import com.minonix.iportal.AppTestRunner;
import com.minonix.iportal.MainActivity;
import com.minonix.iportal.OauthLoginActivity;
import com.minonix.iportal.service.net.WifiProcess;

import org.junit.Test;
import org.junit.experimental.runners.Enclosed;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import portalstub.PortalServer;

/**
 * Campus Wi-Fi against the stub server's campus network portal. A logged-in user's old home shows no cards (nothing
 * installs a user's cards after login), so the account screens open as the home's Wi-Fi card opens them.
 * One nested class per sandbox: the auto-login loop is a singleton bound to the first service context.
 */
@RunWith(Enclosed.class)
public class WifiJobsTest {

    /** The device joined to the Wi-Fi network {@code ssid}; the platform binds WifiProcess when the app asks. Then the start. */
    static AppDriver start(String ssid) throws Exception {
        // Resetting the stub server first keeps one test's portal state out of the next.
        PortalServer.reset();
        AppDriver app = new AppDriver();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        // Both WifiManager's connection info and ConnectivityManager's active network are set, so
        // the device looks connected over Wi-Fi to either one.
        shadowOf((WifiManager) app.app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        shadowOf((ConnectivityManager) app.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo
                .newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A WifiProcess is created here, and its onBind binder is returned for any bindService
        // call naming that component.
        shadowOf(app.app).setComponentNameAndServiceForBindService(new ComponentName(app.app, WifiProcess.class),
                Robolectric.buildService(WifiProcess.class).create().get().onBind(new Intent()));
        app.launch();
        if (app.dialog() != null) app.click("同意");
        return app;
    }

    /** Start on NJU-WLAN, {@code user} logged in through the login screen, then the screen the Wi-Fi card opens offline. */
    static AppDriver selfLogin(String user) throws Exception {
        AppDriver app = start("NJU-WLAN");
        // The password is the user name plus 123, e.g. carol123.
        app.click("我的").click("login_ll").type("username_login", user).type("password_login", user + "123").click("btn_login");
        app.activity().startActivity(new Intent(app.activity(), WifiLoginSelfActivity.class));
        if (app.settle().dialog() != null) app.click("确定"); // the one-time auto-login tip
        return app;
    }

    static String text(AppDriver app, String view) {
        return ((TextView) app.view(view)).getText().toString();
    }

    static String screen(AppDriver app) {
        return app.activity().getClass().getSimpleName();
    }

    @RunWith(AppTestRunner.class)
    public static class Manual {
        /** Manual login shows the account online with balance, place and time; logout; the session and bills listed. */
        @Test
        public void loginShowsStatusTrafficBalanceThenLogoutAndRecords() throws Exception {
            AppDriver app = selfLogin("alice");
            assertEquals("未上网", text(app, "selflog_state_view"));
            app.click("selflog_set_view").click("login_again_view"); // auto-login off, log in by hand
            assertEquals("WifiLoginSuccessActivity", screen(app));
            // The toast and the success screen's fields come from the stub portal's data for that
            // account.
            assertEquals("在线", app.newToast());
            assertEquals("已上网", text(app, "logsucess_state_view"));
            assertEquals("20.0元", text(app, "logsucess_balance_view"));
            assertEquals("图书馆", text(app, "logsucess_address_view"));
            assertEquals("0.0h", text(app, "logsucess_time_view"));
            app.click("exit_wifi_view");
            assertEquals("下线成功", app.newToast());
            assertEquals("WifiLoginSelfActivity", screen(app));

            app.click("login_again_view").click("detail_online_layout"); // online again (auto-login stays off): the records
            assertEquals("图书馆", text(app, "wifi_address_view")); // the session just ended
            app.click("history_consumption_eventview");
            assertEquals("12.5元", text(app, "wifi_money_view"));
            app.back().click("recharge_sheet_layout");
            assertEquals("50.0", text(app, "recharge_spend_view"));
        }

        /** The portal refuses an account without balance; the screen stays and says why. */
        @Test
        public void loginWithoutBalanceRefused() throws Exception {
            AppDriver app = selfLogin("carol");
            app.click("selflog_set_view").click("login_again_view");
            assertEquals("登录错误：账户余额不足", app.newToast());
            assertEquals("WifiLoginSelfActivity", screen(app));
        }
    }

    @RunWith(AppTestRunner.class)
    public static class AutoOff {
        /** Auto-login switched off before a login stays off when the screen is opened again. */
        @Test
        public void autoLoginOffStaysOffOnNextVisit() throws Exception {
            AppDriver app = selfLogin("carol");
            app.click("selflog_set_view").click("login_again_view").back(); // auto-login off, log in by hand, leave
            app.activity().startActivity(new Intent(app.activity(), WifiLoginSelfActivity.class));
            app.settle().click("login_again_view"); // by hand again
            // A manual login is refused again and the self screen stays, so the switch stayed off
            // instead of the error screen from auto-login appearing.
            assertEquals("登录错误：账户余额不足", app.newToast());
            assertEquals("WifiLoginSelfActivity", screen(app));
        }
    }

    @RunWith(AppTestRunner.class)
    public static class Auto {
        /** With auto-login on, the service's loop finds the account offline, logs it in and the success screen opens. */
        @Test
        public void autoLoginLoopLogsIn() throws Exception {
            AppDriver app = selfLogin("alice").click("login_again_view"); // auto-login is on at the first visit
            assertEquals("WifiLoginSuccessActivity", screen(app));
            // The checked toggle shows that this login came from auto-login.
            assertTrue(((ToggleButton) app.view("logsucess_way_view")).isChecked());
            assertEquals("已上网", text(app, "logsucess_state_view"));
        }
    }

    @RunWith(AppTestRunner.class)
    public static class AutoRefused {
        /** The loop's login is refused (no balance left): the error screen says why (the loop tries again later). */
        @Test
        public void autoLoginRefusedShowsReasonAndRetries() throws Exception {
            AppDriver app = selfLogin("carol").click("login_again_view");
            // A refusal inside the loop opens the error screen, whereas a manual refusal stays on
            // the self screen.
            assertEquals("WifiLoginErrorActivity", screen(app));
            assertEquals("登录失败：账户余额不足", app.newToast());
            assertEquals("登录失败,账户余额不足", text(app, "error_info_view"));
        }
    }

    @RunWith(AppTestRunner.class)
    public static class HomeCard {
        /** The home's Wi-Fi card shows the network; without a user it asks for a login; off the campus network it says so. */
        @Test
        public void cardAsksLoginOrCampusNetwork() throws Exception {
            AppDriver app = start("NJU-WLAN").click("首页");
            ListView list = (ListView) app.view("components_index");
            // Selecting count − 2 scrolls the list so the Wi-Fi card is laid out and its views can
            // be found.
            list.setSelection(list.getCount() - 2); // the Wi-Fi card is the last card
            app.settle();
            assertEquals("NJU-WLAN", text(app, "network_name"));
            assertEquals("未绑定", text(app, "account_bind_state"));
            app.click("wifi_state_set");
            // With no signed-in user, the card's button leads to OauthLoginActivity.
            assertTrue(app.activity() instanceof OauthLoginActivity);
            app.back();
            assertTrue(app.activity() instanceof MainActivity);
            // Switching the connection to another SSID makes the same button show the off-campus
            // dialog instead.
            WifiInfo other = ShadowWifiInfo.newInstance();
            shadowOf(other).setSSID("Cafe");
            shadowOf((WifiManager) app.app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(other);
            app.click("wifi_state_set");
            assertEquals("您当前未连接校园网络NJU-WLAN Wifi热点 请先连接到此热点", ((TextView) app.dialog().findViewById(android.R.id.message)).getText().toString());
        }
    }
}
