package com.minonix.iportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.speech.EventManagerFactory;
import com.mobeta.android.dslv.DragSortListView;
import com.minonix.iportal.app.AppCategoryActivity;
import com.minonix.iportal.app.AppDetailActivity;
import com.minonix.iportal.app.contact.ContactActivity;
import com.minonix.iportal.component.ComponentConfigActivity;
import com.minonix.iportal.componment.ComponmentConfigActivity;
import com.minonix.iportal.db.app.IportalApp;
import com.minonix.iportal.db.index.Component;
import com.minonix.iportal.news.ArticleDetailActivity;
import com.minonix.iportal.pronunciation.BaiduVoiceCustomActivity;
import com.minonix.iportal.pronunciation.BaiduVoiceSearchResultActivity;
import com.minonix.iportal.search.SingleSearchActivity;
import com.minonix.iportal.util.AppCollectUtil;
import com.minonix.iportal.util.AppOperationUtil;
import com.minonix.iportal.util.HistoryRecordUtil;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.minonix.zxing.client.MipcaActivityCapture;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.experimental.runners.Enclosed;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import portalstub.PortalServer;

/**
 * Home cards, manage cards, app centre, search: from the app's start against the stub server.
 * One nested class per test, so each starts as a fresh install (AppTestRunner gives each class its own sandbox).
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

    /** The new home (TT 330) signed in as alice, against a copy of the server's seed with {@code from} replaced by {@code to}; {@link #endSeeded()} undoes it. */
    static AppDriver newHomeSeeded(String from, String to) throws Exception {
        Path seed = Files.createTempFile("seed", ".json");
        Files.writeString(seed, Files.readString(Paths.get("stubs/server/seed.json")).replace(from, to));
        System.setProperty("portalstub.seed", seed.toString());
        PortalServer.reset();
        Urls.TargetType = ConfigConstant.ClientType_NanWaiTeacher;
        AppDriver.onWifi();
        AppDriver app = start().click("unLogin");
        login(app);
        return app.click("首页");
    }

    static void endSeeded() throws Exception {
        Urls.TargetType = ConfigConstant.ClientType_sudy;
        System.clearProperty("portalstub.seed");
        PortalServer.reset();
    }

    static String text(AppDriver app, String id) {
        return ((TextView) app.view(id)).getText().toString();
    }


    /** The position of the app or card in the list (its row may be below the screen). */
    static int position(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            Object o = list.getItemAtPosition(i);
            if (o instanceof IportalApp ? name.equals(((IportalApp) o).getAppName()) : o instanceof Component && name.equals(((Component) o).getName())) {
                return i;
            }
        }
        throw new IllegalArgumentException("no " + name + " in the list");
    }

    /** The texts a view shows, in order. */
    static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "|";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            sb.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    /** The names of the cards or apps the list shows, in order. */
    static String names(AdapterView<?> list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            Object o = list.getItemAtPosition(i);
            if (o instanceof Component || o instanceof IportalApp) {
                names.add(o instanceof Component ? ((Component) o).getName() : ((IportalApp) o).getAppName());
            }
        }
        return names.toString();
    }

    /** The home's banner card shows the server's home articles; a tap opens the article. */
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

    /** The home's "manage cards" footer opens the card manager; a removed card moves to the cards to add. */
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
            assertTrue(names((ListView) app.view("componment_add_list")).contains("应用导航")); // the removed card can be added again
        }
    }

    /** A signed-in user moves a card up and adds the collected-apps card; the home shows the cards in that order. */
    @RunWith(AppTestRunner.class)
    public static class ReorderAndAddCards {
        @Test
        public void reorderAndAdd() throws Exception {
            AppDriver.onWifi();
            AppDriver app = start().click("我的").click("login_ll");
            login(app);
            ListView home = (ListView) app.click("首页").view("components_index");
            home.getAdapter().getView(home.getCount() - 2, null, home).findViewById(R.id.card_manage_view).performClick();
            DragSortListView manage = (DragSortListView) app.settle().view("componment_manage_list");
            assertEquals("今日课程", ((Component) manage.getItemAtPosition(1)).getName());
            manage.moveItem(1, 0);                                        // drags 今日课程 above 应用导航
            app.click("添加");
            ListView add = (ListView) app.view("componment_add_list");
            add.getAdapter().getView(position(add, "应用收藏"), null, add).findViewById(R.id.comp_add_text).performClick();
            app.back().back();
            assertEquals("[首页大图, 今日课程, 应用导航, 校园网络认证, 应用收藏]", names(home));
        }
    }

    /** A category of the app centre lists its apps; a row opens the app's detail; installing asks for a user first. */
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

    /** With the server's display type 4 a category's first page holds its first app beside the top carousel. */
    @RunWith(AppTestRunner.class)
    public static class CategoryPagedLocally {
        @Test
        public void firstPageKeepsFirstApp() throws Exception {
            AppDriver app = start();
            PreferenceUtil.getInstance(app.app).savePersistSys("appDisplayType", "4");
            ListView list = (ListView) app.click("应用").click("学习").view("listview_app_category");
            assertEquals("[课表查询, 图书馆]", names(list));
        }
    }

    /** The apps installed at a user's first login are collected; the home's collect card shows them and uncollects one. */
    @RunWith(AppTestRunner.class)
    public static class Collect {
        @Test
        public void collectedAppsShownAndOneUncollected() throws Exception {
            AppDriver.onWifi();
            AppDriver app = start().click("我的").click("login_ll");
            login(app);
            ListView home = (ListView) app.click("首页").view("components_index");
            home.getAdapter().getView(home.getCount() - 2, null, home).findViewById(R.id.card_add_view).performClick();
            ListView add = (ListView) app.settle().view("componment_add_list");           // "add a card"
            add.getAdapter().getView(position(add, "应用收藏"), null, add).findViewById(R.id.comp_add_text).performClick();
            app.back();
            GridView grid = home.getAdapter().getView(position(home, "应用收藏"), null, home).findViewById(R.id.appInfo_index);
            assertEquals("[课表查询, 图书馆, 通讯录, null]", names(grid));                   // the last tile adds apps
            grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getAdapter().getView(1, null, grid), 1, 1); // edit
            grid.getAdapter().getView(1, null, grid).findViewById(R.id.del_signal_app).performClick();
            app.settle().click("确定");
            assertEquals("[课表查询, 通讯录, null]", names(grid));
            assertEquals(2, AppCollectUtil.listCollect().size());
        }
    }

    /** The apps tab lists the first page of the ranked apps; "more" at the end of the list loads the next page. */
    @RunWith(AppTestRunner.class)
    public static class AppPages {
        @Test
        public void rankedListLoadsNextPage() throws Exception {
            AppDriver app = start().click("应用");
            ListView list = (ListView) app.view("listview_app_add");
            assertEquals("[课表查询, 图书馆, 校园卡, OA办公, 校历, 发布文章, 通讯录, 生活用水, 阅览室预约, 体育场馆]", names(list));
            list.getAdapter().getView(list.getCount() - 1, null, list).performClick();  // "查看更多"
            app.settle();
            assertTrue(names(list).endsWith("阅览室预约, 体育场馆, 校车时刻]"));
        }
    }

    /** The apps tab's search finds an app by a word of its name; opening it asks for a user, then opens it. */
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

    /** A user installs a local web app from its package, opens it from the package's files, and uninstalls it. */
    @RunWith(AppTestRunner.class)
    public static class InstallOpenUninstall {
        @Test
        public void installOpenAndUninstall() throws Exception {
            AppDriver.onWifi();
            AppDriver app = start().click("应用").click("学习").click("排行");
            ListView list = (ListView) app.view("listview_app_category");
            int at = position(list, "校历");
            list.performItemClick(null, at, 0);
            app.settle().click("app_detail_open_install");
            login(app);
            app.click("app_detail_open_install");                        // downloads /appstore/package/105.zip
            assertEquals("打开", text(app, "app_detail_open_install"));
            app.click("app_detail_open_install");
            assertTrue(app.activity() instanceof WebAppActivity);
            String url = shadowOf((WebView) app.view("app_html_webview")).getLastLoadedUrl();
            assertTrue(url, url.startsWith("file:///") && url.endsWith("/www/index.html"));
            assertTrue(new File(url.substring("file://".length())).isFile());
            app.back().back();
            list.getAdapter().getView(at, null, list).findViewById(R.id.item_app_delete).performClick();
            app.settle().click("确定");
            View row = list.getAdapter().getView(at, null, list);
            assertEquals("安装", ((TextView) row.findViewById(R.id.item_app_open_install)).getText().toString());
            assertFalse(AppOperationUtil.checkState(105));
        }
    }

    /** On an installed app's detail the user writes a comment with stars; the comments and the rating count show it. */
    @RunWith(AppTestRunner.class)
    public static class Comment {
        @Test
        public void commentWithStars() throws Exception {
            AppDriver.onWifi();
            AppDriver app = start().click("我的").click("login_ll");
            login(app);                                                  // installs the user's default apps
            app.click("应用").click("学习").click("课表查询").click("写评论");
            ((RatingBar) app.view("ratingbar_coment")).setRating(3);
            app.type("app_comment_title", "还行").type("app_comment_content", "周视图加载慢").click("right_actionbar_base");
            assertEquals("评论成功", app.newToast());
            assertTrue(app.activity() instanceof AppDetailActivity);
            assertEquals("(3)", text(app, "app_rankcount"));
            app.click("评论");
            assertFalse(app.find("周视图加载慢").isEmpty());
        }
    }

    /** Each searched word is kept as history; a tap on it searches again; the bin clears the history. */
    @RunWith(AppTestRunner.class)
    public static class SearchHistory {
        @Test
        public void historyKeptAndCleared() throws Exception {
            AppDriver app = start().click("应用").click("search").type("sreach_edit", "图书");
            ((EditText) app.view("sreach_edit")).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            app.settle().back().click("search");                   // a new search screen shows the word kept
            app.click("图书");
            assertEquals("图书", ((EditText) app.view("sreach_edit")).getText().toString());
            assertFalse(app.find("图书馆").isEmpty());
            app.type("sreach_edit", "").click("clear_record").click("确定");
            assertTrue(app.find("图书").isEmpty());
            assertTrue(HistoryRecordUtil.listHistoryDatas().isEmpty());
        }
    }

    /** Voice search: the spoken word is searched among apps and articles and the result page lists the hits. */
    @RunWith(AppTestRunner.class)
    public static class VoiceSearch {
        @Test
        public void spokenWordIsSearched() throws Exception {
            AppDriver app = start();
            shadowOf(app.app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
            app.click("应用").click("search").click("voice_iv").click("允许");
            assertTrue(app.activity() instanceof BaiduVoiceCustomActivity);
            assertTrue(EventManagerFactory.heard("课表"));
            app.settle();
            assertTrue(app.activity() instanceof BaiduVoiceSearchResultActivity);
            assertFalse(app.find("课表查询").isEmpty());
        }
    }

    /** A user's first login installs the default apps and their cards; the home then shows the user's cards. */
    @RunWith(AppTestRunner.class)
    public static class FirstLogin {
        @Test
        public void loginInstallsDefaultAppsAndCards() throws Exception {
            AppDriver.onWifi();
            AppDriver app = start().click("我的").click("login_ll");
            login(app);                                                  // then the default apps install, back to the main screen
            assertTrue(app.activity() instanceof MainActivity);
            assertTrue(AppOperationUtil.checkState(101));                 // the default app 课表查询
            ListView list = (ListView) app.click("首页").view("components_index");
            list.setSelection(list.getCount() - 2);
            app.settle();
            assertEquals("已绑定", text(app, "account_bind_state"));       // the Wi-Fi card, for alice
            String card = shadowOf((WebView) app.view("index_url_webview")).getLastLoadedUrl();
            assertTrue(card, card.contains("/appstore/page/101?"));       // 课表查询's card 今日课程
        }
    }

    /** A default app that also offers a message component, with no hideNavigationBar: its card is still installed at the first login. */
    @RunWith(AppTestRunner.class)
    public static class FirstLoginMessageComponent {
        @Test
        public void cardInstalledBesideMessageComponent() throws Exception {
            Path seed = Files.createTempFile("seed", ".json");
            Files.writeString(seed, Files.readString(Paths.get("stubs/server/seed.json")).replace("\"index\": \"1\", \"sort\": \"1\"}]}",
                    "\"index\": \"1\", \"sort\": \"1\"}], \"messageComponent\": [{\"bizType\": \"course\", \"type\": \"4\", \"entrance\": \"/appstore/page/101\"}]}"));
            System.setProperty("portalstub.seed", seed.toString());
            PortalServer.reset();
            try {
                AppDriver.onWifi();
                AppDriver app = start().click("我的").click("login_ll");
                login(app);
                String cards = names((ListView) app.click("首页").view("components_index"));
                assertTrue(cards, cards.contains("今日课程"));                // 课表查询's card
            } finally {
                endSeeded();
            }
        }
    }

    /** The new home (TT 330): banner from the server, the top-right menu opens the scanner, the card manager adds, removes and reorders. */
    @RunWith(AppTestRunner.class)
    public static class NewHome {
        @Test
        public void newHomeMenuAndCardManager() throws Exception {
            Urls.TargetType = ConfigConstant.ClientType_NanWaiTeacher;
            try {
                AppDriver.onWifi();
                AppDriver app = start().click("unLogin");                 // the new home's login bar
                login(app);
                app.click("首页");
                assertEquals("示例大学", text(app, "index_default_title"));
                app.click("人工智能前沿学术讲座");                           // the banner's first article
                assertTrue(app.activity() instanceof ArticleDetailActivity);
                app.back().click("index_right_function");
                PopupWindow menu = shadowOf(app.app).getLatestPopupWindow();
                assertEquals("扫一扫|设置|意见反馈|我的二维码|", texts(menu.getContentView()));
                View scan = ((RecyclerView) menu.getContentView()).getChildAt(0).findViewById(R.id.scan);
                assertTrue(scan.isShown() && scan.getHeight() > 0);
                shadowOf(app.app).grantPermissions(Manifest.permission.CAMERA);
                scan.performClick();
                app.settle();
                assertTrue(app.activity() instanceof MipcaActivityCapture);
                assertFalse(menu.isShowing());                                 // the menu closes on the PopWindowEvent
                app.back();
                app.click("管理卡片");
                assertTrue(app.activity() instanceof ComponentConfigActivity);
                DragSortListView added = (DragSortListView) app.view("added_componment_recy");
                assertEquals("[今日课程]", names(added));
                app.click("componment_add");                                 // 借阅信息, from the cards to add
                assertEquals("[今日课程, 借阅信息]", names(added));
                added.moveItem(1, 0);                                         // drags 借阅信息 to the top
                app.click("componment_del#2");                               // removes 今日课程
                assertEquals("[借阅信息]", names(added));
                assertFalse(app.find("今日课程").isEmpty());                  // now among the cards to add
                app.click("confirm_edit");
                RecyclerView home = (RecyclerView) app.view("index_recyclerview");
                home.scrollToPosition(home.getAdapter().getItemCount() - 1);
                String card = shadowOf((WebView) app.settle().view("index_url_webview")).getLastLoadedUrl();
                assertTrue(card, card.contains("/appstore/page/102?"));        // the home shows 借阅信息's card
                assertEquals(1, app.find("index_url_webview").size());
            } finally {
                Urls.TargetType = ConfigConstant.ClientType_sudy;
            }
        }
    }

    /** A phone app already on the phone: the first tap registers it with the portal and the loading ends; the next tap opens it. */
    @RunWith(AppTestRunner.class)
    public static class PhoneApp {
        @Test
        public void loadingEndsAfterRegisterAndOpen() throws Exception {
            PackageInfo room = new PackageInfo();
            room.packageName = "org.example.readingroom";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(room);
            AppDriver.onWifi();
            AppDriver app = start().click("我的").click("login_ll");
            login(app);
            app.click("应用").click("search").type("sreach_edit", "阅览室");
            ((EditText) app.view("sreach_edit")).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            app.settle().click("阅览室预约");                                // the portal registers it
            assertNull(app.dialog());                                         // "正在加载..." has closed
            app.click("阅览室预约");                                         // opens it: the loading ends again
            assertNull(app.dialog());
        }
    }

    /** New home (TT 330): the card of an app not installed yet, with a test version: a tap installs that version and adds the card. */
    @RunWith(AppTestRunner.class)
    public static class AddCardOfTestVersion {
        @Test
        public void tapAddsCardOfTestVersion() throws Exception {
            try { // 校园卡 offers a card and has a test version
                AppDriver app = newHomeSeeded(
                        "\"installCount\": \"200\", \"clickNum\": \"1500\", \"recommend\": true, \"top\": true, \"sort\": 3}",
                        "\"installCount\": \"200\", \"clickNum\": \"1500\", \"recommend\": true, \"top\": true, \"sort\": 3, \"testVersion\": {\"id\": \"103\"},"
                            + " \"component\": {\"widget\": [{\"id\": \"10301\", \"name\": \"校园卡余额\", \"type\": \"4\", \"fixed\": \"0\","
                            + " \"height\": \"160\", \"entrance\": \"/appstore/page/103\", \"verticalTouchEvent\": \"false\","
                            + " \"index\": \"0\", \"sort\": \"3\"}]}}");
                app.click("管理卡片").click("componment_add#2");  // 校园卡余额, from the cards to add
                assertEquals("[今日课程, 校园卡余额]", names((DragSortListView) app.view("added_componment_recy")));
                assertTrue(AppOperationUtil.checkState(103));
            } finally {
                endSeeded();
            }
        }
    }

    /** New home (TT 330): the server's menu offers contacts; a signed-in user's tap on it opens the contacts. */
    @RunWith(AppTestRunner.class)
    public static class MenuContacts {
        @Test
        public void menuOpensContacts() throws Exception {
            try {
                AppDriver app = newHomeSeeded("{\"rightIcon\": \"/img/bar/myqrcode.png\", \"right\": \"myqrcode\"}]",
                        "{\"rightIcon\": \"/img/bar/myqrcode.png\", \"right\": \"myqrcode\"}, {\"rightIcon\": \"/img/bar/contact.png\", \"right\": \"contact\"}]");
                app.click("index_right_function");
                PopupWindow menu = shadowOf(app.app).getLatestPopupWindow();
                assertEquals("扫一扫|设置|意见反馈|我的二维码|通讯录|", texts(menu.getContentView()));
                View contacts = ((RecyclerView) menu.getContentView()).getChildAt(4).findViewById(R.id.scan);
                assertTrue(contacts.isShown() && contacts.getHeight() > 0);
                contacts.performClick();
                app.settle();
                assertTrue(app.activity() instanceof ContactActivity);
            } finally {
                endSeeded();
            }
        }
    }
}
