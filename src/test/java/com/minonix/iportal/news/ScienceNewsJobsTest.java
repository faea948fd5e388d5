/*
 * Runs the science news variant of the news tab, whose portal seed changes every news item type to
 * science. scienceTab() writes that seed, resets the server, launches the app and logs in. Only
 * after that does it set Urls.TargetType to ConfigConstant.ClientType_suda and open the news tab.
 * restore() runs after each test and puts TargetType back to its value when the test instance was
 * created. It also clears the seed property and resets the server, so neither the changed seed nor
 * the static leaks into other tests.
 */
package com.minonix.iportal.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.minonix.iportal.AppDriver;
import com.minonix.iportal.AppTestRunner;
import com.minonix.iportal.MainActivity;
import com.minonix.iportal.R;
import com.minonix.iportal.WebAppActivity;
import com.minonix.iportal.customized.SudaScienceDetailActivity;
import com.minonix.iportal.customized.SudaScienceNewsColumnEditActivity;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import portalstub.PortalServer;

/** Science news (TargetType 901, set behind the start as the app's signature check allows) from the app's start as alice. */
@RunWith(AppTestRunner.class)
public class ScienceNewsJobsTest {
    private AppDriver app;
    /**
     * Captured when JUnit builds the instance for each test, before scienceTab() changes the
     * static, so restore() has the value to go back to.
     */
    private final int startTargetType = Urls.TargetType;

    @After
    public void restore() throws Exception {
        Urls.TargetType = startTargetType;
        System.clearProperty("portalstub.seed");
        PortalServer.reset();
    }

    /** Start, privacy agreed, alice logged in through the login screen, then the science news tab of variant 901. */
    private AppDriver scienceTab() throws Exception {
        // String.replace swaps every occurrence of "\"type\": \"news\"", so all news entries in
        // the seed become science.
        Path seed = Files.createTempFile("seed", ".json"); // a portal whose news tab is the site's science news
        Files.write(seed, new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8)
                .replace("\"type\": \"news\"", "\"type\": \"science\"").getBytes(StandardCharsets.UTF_8));
        System.setProperty("portalstub.seed", seed.toString());
        // The reset comes after the property is set, so the server starts from the changed seed.
        PortalServer.reset();
        app = new AppDriver().launch();
        if (app.dialog() != null) app.click("同意");
        if (!MainActivity.isLogin) {
            app.click("我的").click("login_ll").type("username_login", "alice").type("password_login", "alice123").click("btn_login");
        }
        // Set after launch and login but before the news tab is clicked, so only the screens
        // opened from here on see variant 901.
        Urls.TargetType = ConfigConstant.ClientType_suda;
        return app.click("资讯");
    }

    private String text(String view) {
        return ((TextView) app.view(view)).getText().toString();
    }

    /** The own site's subscribed columns as tabs, a column's articles, an article's page, a column added and saved. */
    @Test
    public void scienceColumnsListDetailAndColumnEdit() throws Exception {
        scienceTab();
        assertEquals(1, app.find("学院动态").size()); // site 2's column only, not the global site's
        assertEquals(0, app.find("要闻").size());
        // The first article of the shown column must fill the title_news view.
        assertEquals("计算机学院学子在程序设计竞赛中获奖", text("title_news"));
        app.click("title_news");
        assertTrue(app.activity() instanceof SudaScienceDetailActivity);
        // Tapping the title opens that article's page, loaded by its server id, 5005.
        assertTrue(((WebView) app.view("detail_webview_article")).getUrl().endsWith("/news/article/5005"));
        app.back().click("science_select_column");
        assertTrue(app.activity() instanceof SudaScienceNewsColumnEditActivity);
        app.click("编辑");
        ((View) app.view("学生工作").getParent()).findViewById(R.id.remove_column).performClick(); // its add mark
        app.settle().click("完成");
        assertEquals("订阅同步成功", app.newToast());
        app.back();
        assertTrue(app.activity() instanceof MainActivity);
        assertEquals(1, app.find("学生工作").size()); // a new tab
        app.click("学生工作");
        assertTrue(app.view("学院举办毕业生就业指导讲座").isShown());
    }

    /** Column edit: a removed column goes back among those of its site to add, and off the tabs once saved. */
    @Test
    public void removedColumnReturnsToItsSiteAndLeavesTheTabs() throws Exception {
        scienceTab().click("science_select_column").click("编辑");
        ((View) app.view("学院动态").getParent()).findViewById(R.id.remove_column).performClick(); // its delete mark
        app.settle();
        // Once removed, the column is listed under its site's heading, 计算机学院.
        assertEquals("计算机学院", text("title"));
        assertEquals(1, app.find("学院动态").size());
        View v = app.view("学院动态");
        while (v.getId() != R.id.site_columns && v.getId() != R.id.drag_grid) v = (View) v.getParent();
        assertEquals(R.id.site_columns, v.getId()); // now in its site's list, not among the subscribed
        app.click("完成");
        assertEquals("订阅同步成功", app.newToast());
        app.back();
        // Saving and leaving drops the removed column from the tabs.
        assertEquals(0, app.find("学院动态").size());
    }

    /** Signing in on the me page; points for reading an article (the carousel's, news tab of 901) and using an app, in the history. */
    @Test
    public void pointsForArticleAndAppInHistory() throws Exception {
        // Signs in on the me page, which the toast confirms.
        scienceTab().click("我的").click("integral_sign_tv");
        assertEquals("签到成功", app.newToast());
        // Opens the carousel's article, which is the read that earns the article points.
        app.click("资讯").click("index_all_photo_title");
        assertTrue(app.activity() instanceof ArticleDetailActivity);
        AppDriver.onWifi(); // a phone with an SD card, on Wi-Fi
        app.back().click("应用").click("search").type("sreach_edit", "课表");
        ((EditText) app.view("sreach_edit")).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        app.settle().click("课表查询");
        assertTrue(app.activity() instanceof WebAppActivity);
        // Closes the web app, returns to the main screen and opens the points history.
        app.click("close_iv").back().click("我的").click("integral_rl1").click("points_details_tv");
        // The newest entry comes first: using an app, worth 3 points.
        assertEquals("使用应用", text("name"));
        assertEquals("+3", text("count"));
        // The "#2" suffix picks the second view with that id: reading an article, worth 2 points.
        assertEquals("阅读文章", text("name#2"));
        assertEquals("+2", text("count#2"));
    }
}
