package com.minonix.iportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.minonix.iportal.app.AppCategoryActivity;
import com.minonix.iportal.app.AppDetailActivity;
import com.minonix.iportal.componment.ComponmentConfigActivity;
import com.minonix.iportal.news.ArticleDetailActivity;
import com.minonix.iportal.search.SingleSearchActivity;

import org.junit.Test;
import org.junit.experimental.runners.Enclosed;
import org.junit.runner.RunWith;

/**
 * J06 home cards, J07 manage cards, J08 app centre, J10 search: from the app's start against the stub server.
 * One nested class per job, so each starts as a fresh install (AppTestRunner gives each class its own sandbox).
 */
@RunWith(Enclosed.class)
public class HomeAndAppsJobsTest {

    static AppDriver start() throws Exception {
        return new AppDriver().launch().click("同意").click("首页");
    }

    static void login(AppDriver app) {
        assertTrue(app.activity() instanceof LoginActivity);
        app.type("username_login", "alice");
        app.type("password_login", "alice123").click("btn_login");
    }

    static String text(AppDriver app, String id) {
        return ((TextView) app.view(id)).getText().toString();
    }

    /** J06: the home's banner card shows the server's home articles; a tap opens the article. */
    @RunWith(AppTestRunner.class)
    public static class Home {
        @Test
        public void bannerShowsHomeArticlesAndOpensOne() throws Exception {
            AppDriver app = start();
            assertTrue(app.activity() instanceof MainActivity);
            assertFalse(app.find("人工智能前沿学术讲座").isEmpty());
            app.click("我校举行2024年春季开学典礼");
            assertTrue(app.activity() instanceof ArticleDetailActivity);
            assertEquals("我校举行2024年春季开学典礼", app.activity().getIntent().getStringExtra("articleTitle"));
        }
    }

    /** J07: the home's "manage cards" footer opens the card manager; a removed card moves to the cards to add. */
    @RunWith(AppTestRunner.class)
    public static class ManageCards {
        @Test
        public void footerOpensCardManager() throws Exception {
            AppDriver app = start();
            ListView list = (ListView) app.view("components_index");
            View footer = list.getAdapter().getView(list.getCount() - 2, null, list); // below the cards, off screen
            footer.findViewById(R.id.card_manage_view).performClick();
            app.settle();
            assertTrue(app.activity() instanceof ComponmentConfigActivity);
            assertEquals("管理卡片", text(app, "title_actionbar_base"));
            ListView manage = (ListView) app.view("componment_manage_list");
            assertEquals(1, manage.getCount()); // the fixed banner card is not listed
            manage.getAdapter().getView(0, null, manage).findViewById(R.id.comp_delete_img).performClick(); // remove the card
            app.settle().click("确定");
            assertEquals(0, manage.getCount());
            app.click("添加");
            assertEquals("添加卡片", text(app, "title_actionbar_base"));
            assertEquals(1, ((ListView) app.view("componment_add_list")).getCount()); // the removed card can be added again
        }
    }

    /** J08: a category of the app centre lists its apps; a row opens the app's detail; installing asks for a user first. */
    @RunWith(AppTestRunner.class)
    public static class AppCentre {
        @Test
        public void categoryListsAppsAndRowOpensDetail() throws Exception {
            AppDriver app = start().click("应用").click("学习");
            assertTrue(app.activity() instanceof AppCategoryActivity);
            assertEquals("查看本学期课程表", text(app, "item_app_description_text"));
            app.click("课表查询");
            assertTrue(app.activity() instanceof AppDetailActivity);
            assertEquals("支持周视图", text(app, "app_detail_new_function"));
            assertEquals("信息中心", text(app, "app_developers"));
            app.click("app_detail_open_install");
            login(app);
            assertTrue(app.activity() instanceof AppDetailActivity);
        }
    }

    /** J10: the apps tab's search finds an app by a word of its name; opening it asks for a user, then opens it. */
    @RunWith(AppTestRunner.class)
    public static class Search {
        @Test
        public void searchFindsAppAndOpensIt() throws Exception {
            AppDriver app = start().click("应用").click("search");
            assertTrue(app.activity() instanceof SingleSearchActivity);
            app.type("sreach_edit", "课表");
            ((EditText) app.view("sreach_edit")).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            app.settle();
            assertEquals("应用", text(app, "title_text"));
            app.click("课表查询");
            login(app);
            assertTrue(app.activity() instanceof WebAppActivity);
        }
    }
}
