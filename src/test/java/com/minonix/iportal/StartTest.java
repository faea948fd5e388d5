/*
 * One end-to-end test runs from a first launch, with the app's own Application and launcher
 * activity, through to a login against the PortalServer stub. It checks what agreeing to privacy
 * sets in motion: the stored agreement flag, the upgrader's base line, the host taken from the
 * client config and the bottom bar from the server, which the main screen shows as tab names in
 * the same order. The login part walks the error cases before the right password, then checks the
 * session and the tab icons.
 */
package com.minonix.iportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.minonix.iportal.db.index.BottomBar;
import com.minonix.iportal.util.BottomBarUtil;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SeuMobileUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

import portalstub.PortalServer;

/** The first start from the manifest's Application and launcher, against the stub server, to a login. */
@RunWith(AppTestRunner.class)
public class StartTest {

    @Test
    public void firstStartReachesMainScreenAndLogsIn() throws Exception {
        AppDriver app = new AppDriver().launch();
        assertTrue(app.app instanceof SeuMobileAppliaction);
        assertTrue(app.activity() instanceof WelcomeActivity);

        app.click("同意"); // the privacy dialog
        PreferenceUtil prefs = PreferenceUtil.getInstance(app.app);
        assertTrue(prefs.queryPersistSysBoolean(SeuMobileUtil.NEED_PRIVACY_TAG));
        assertEquals("45", prefs.queryPersistSysString("Base_Line")); // the upgrader initialised this install
        assertEquals(PortalServer.baseUrl(), prefs.queryPersistSysString("host")); // the client config
        List<String> bar = new ArrayList<>();
        for (BottomBar b : BottomBarUtil.listBottomBar()) {
            bar.add(b.getName());
        }
        assertEquals(Arrays.asList("首页", "应用", "消息", "资讯", "我的"), bar); // the server's bottom bar
        assertTrue(app.activity() instanceof MainActivity);
        assertEquals(bar, tabs(app));

        app.click("应用").click("我的").click("login_ll"); // 应用 pauses the image loader when it goes
        assertTrue(app.activity() instanceof LoginActivity);
        app.type("username_login", "alice");
        // The login button stays disabled until both fields hold text; a password of spaces
        // enables it but is refused with a toast.
        assertFalse(app.view("btn_login").isEnabled());
        app.type("password_login", "  ").click("btn_login");
        assertEquals("请输入正确的用户名或密码", app.newToast());
        app.type("password_login", "alice12").click("btn_login");
        assertEquals("用户名或密码错误，请重新输入", app.newToast());
        assertTrue(app.activity() instanceof LoginActivity);

        app.type("password_login", "alice123").click("btn_login");
        assertTrue(app.activity() instanceof MainActivity);
        assertTrue(MainActivity.isLogin);
        assertEquals("alice", SeuMobileUtil.getCurrentUser().getLoginName());
        assertEquals(bar, tabs(app));
        // All five tab icons must have a drawable once loading has run.
        assertEquals(5, app.find("main_tab_icon").stream().filter(v -> ((ImageView) v).getDrawable() != null).count()); // icons drawn
    }

    /**
     * Collects the labels of every main_tab_name view in the order find returns them, for
     * comparison with the stored bottom bar.
     */
    private static List<String> tabs(AppDriver app) {
        List<String> names = new ArrayList<>();
        for (View v : app.find("main_tab_name")) {
            names.add(((TextView) v).getText().toString());
        }
        return names;
    }
}
