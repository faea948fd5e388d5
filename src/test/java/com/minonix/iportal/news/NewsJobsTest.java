package com.minonix.iportal.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.minonix.iportal.AppDriver;
import com.minonix.iportal.AppTestRunner;
import com.minonix.iportal.MainActivity;
import com.minonix.iportal.R;
import com.minonix.iportal.app.publisharticle.ArticleSiteSelectActivity;
import com.minonix.iportal.app.publisharticle.PublishArticleActivity;
import com.minonix.iportal.app.publisharticle.PublishArticleCreateActivity;
import com.minonix.iportal.app.publisharticle.PublishArticleCreatePhoto;
import com.minonix.iportal.msg.ChatJobsTest;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.util.Urls;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import portalstub.PortalServer;

/** News tests, each from the app's start as alice, against the stub server. */
@RunWith(AppTestRunner.class)
public class NewsJobsTest {
    private AppDriver app;

    /** Starts the app (privacy agreed once per install), logs alice in through the login screen when needed. */
    private AppDriver start() throws Exception {
        PortalServer.reset();
        app = new AppDriver().launch();
        if (app.dialog() != null) {
            app.click("同意");
        }
        if (!MainActivity.isLogin) {
            app.click("我的").click("login_ll");
            app.type("username_login", "alice").type("password_login", "alice123").click("btn_login");
        }
        assertTrue(app.activity() instanceof MainActivity);
        return app;
    }

    private AppDriver openArticle() throws Exception {
        start().click("资讯").click("通知公告").click("关于清明节放假安排的通知");
        assertTrue(app.activity() instanceof ArticleDetailActivity);
        return app;
    }

    /** The server's subscribed columns as tabs, each column's articles stored then shown; add a column. */
    @Test
    public void newsTabColumnsListAndColumnEdit() throws Exception {
        start().click("资讯");
        assertEquals(1, app.find("要闻").size());
        assertTrue(app.click("通知公告").view("图书馆延长开放时间的通知").isShown());
        assertEquals(2, DBHelper.getInstance(app.app).getArticleDao().queryForEq("columnId", 12L).size());

        app.click("fragment_select_column").click("编辑");
        assertTrue(app.activity() instanceof NewsColumnEditActivity);
        ((View) app.view("学术讲座").getParent()).findViewById(R.id.remove_column).performClick(); // the add mark
        app.settle().click("完成");
        assertEquals("订阅同步成功", app.newToast());
        app.click("news_close");
        assertTrue(app.activity() instanceof MainActivity);
        assertEquals(1, app.find("学术讲座").size()); // a new tab
    }

    /** Column editing with the RSS column editor (NewsType 0): the columns the tabs lack are offered; one added becomes a tab. */
    @Test
    public void rssColumnEditOffersColumnsToAdd() throws Exception {
        Urls.NewsType = 0;
        try {
            start().click("资讯").click("fragment_select_column");
            assertTrue(app.activity() instanceof RssColumnEditActivity);
            RecyclerView rows = (RecyclerView) app.click("edit").view("all_column");
            rows.scrollToPosition(1); // down to the columns to add
            ((View) app.settle().view("学术讲座").getParent()).findViewById(R.id.remove_column).performClick(); // the add mark
            rows.scrollToPosition(0);
            app.settle().click("edit_complete").back();
            assertTrue(app.activity() instanceof MainActivity);
            assertEquals(1, app.find("学术讲座").size()); // a new tab
        } finally {
            Urls.NewsType = 1;
        }
    }

    /** Article detail in the web view, favourite on and off, text size. */
    @Test
    public void articleDetailFavouriteTextSize() throws Exception {
        openArticle();
        WebView web = (WebView) app.view("detail_webview_article");
        assertTrue(web.getUrl().endsWith("/news/article/5003"));
        app.click("fav_iv");
        assertEquals("收藏成功", app.newToast());
        assertEquals(1, DBHelper.getInstance(app.app).getMyFavoriteDao().queryForAll().size());
        app.click("fav_iv");
        assertEquals("取消收藏成功", app.newToast());
        app.click("change_textsize_iv").click("大");
        assertEquals(WebSettings.TextSize.LARGER, web.getSettings().getTextSize());
    }

    /**
     * My favourites, one made on another phone from a column list (on the server only, under the id the column
     * lists store): in the home's personal panel, its detail (a comment on it), then the Me page's list; delete it.
     */
    @Test
    public void myFavouritesListAndDelete() throws Exception {
        Path seed = Files.createTempFile("seed", ".json");
        Files.writeString(seed, Files.readString(Paths.get("stubs/server/seed.json")).replace("\"favorites\": []", "\"favorites\": [{\"id\": 1, "
                + "\"userId\": 1001, \"siteId\": 1, \"articleId\": 5015, \"articleTitle\": \"关于清明节放假安排的通知\", \"favTime\": 1712000000000}]"));
        System.setProperty("portalstub.seed", seed.toString());
        start();
        System.clearProperty("portalstub.seed");
        app.click("首页").click("left_actionbar_index").click(app.app.getString(R.string.my_article_fav));
        app.click("关于清明节放假安排的通知").type("comment_detail_content", "收到").click("send_comment_detail");
        assertEquals("评论成功", app.newToast());
        assertEquals("", text("comment_detail_content"));
        assertEquals("收到", DBHelper.getInstance(app.app).getCommentDao().queryForAll().get(0).getContent());
        app.back().back().back().click("我的").click("collect_rl");
        assertTrue(app.activity() instanceof MyFavoriteActivity);
        assertTrue(app.view("关于清明节放假安排的通知").isShown());
        app.click("title_rightTv").click("item_delete_myfavor").click("确定");
        assertEquals(0, app.find("关于清明节放假安排的通知").size());
        app.back().click("collect_rl"); // the server's list is empty now
        assertEquals(0, app.find("关于清明节放假安排的通知").size());
    }

    /** The publishing app (started as the app opens it, by class name, after a normal start): site, folder, new article. */
    @Test
    public void publishArticleInFolder() throws Exception {
        start().activity().startActivity(new Intent(app.activity(), ArticleSiteSelectActivity.class));
        app.settle().click("学校新闻网");
        assertTrue(app.activity() instanceof PublishArticleActivity);
        app.click("投稿").click("right_actionbar_base").click("article_add");
        assertTrue(app.activity() instanceof PublishArticleCreateActivity);
        app.type("article_title", "校运会报名开始").type("article_content", "欢迎报名").click("完成").click("btn_save_article");
        assertEquals("保存文章成功", app.newToast());
        assertTrue(app.activity() instanceof PublishArticleActivity);
        assertTrue(app.view("校运会报名开始").isShown()); // listed again from the server
        assertEquals("草稿", text("publish_article_status"));
        app.click("校运会报名开始").click("article_publish"); // selected in the list, published
        assertEquals("发布文章成功", app.newToast());
        assertEquals("已发布", text("publish_article_status"));
        app.click("article_edit").type("article_title", "校运会报名开始了").click("完成").click("btn_publish_article");
        assertEquals("修改文章成功", app.newToast());
        assertEquals("已发布", text("publish_article_status"));
        assertEquals("校运会报名开始了", DBHelper.getInstance(app.app).getFolderArticleDao().queryForAll().get(0).getTitle());
    }

    /** Two album pictures of one file name from two folders, chosen for a new article, stay two pictures on its screen. */
    @Test
    @Config(qualifiers = "w360dp-h2000dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // pictures are written and read back as on a phone
    public void albumPicturesOfOneNameStayTwo() throws Exception {
        start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Album.pictures = new String[]{picture("DCIM/a.png", 40), picture("Download/a.png", 80)};
        Robolectric.setupContentProvider(Album.class, MediaStore.AUTHORITY);
        app.activity().startActivity(new Intent(app.activity(), ArticleSiteSelectActivity.class));
        app.settle().click("学校新闻网").click("投稿").click("right_actionbar_base").click("article_add");
        app.click("item_icon_app_publish_article_photo").answer(true).click("从相册选择"); // the camera prompt, allowed
        AdapterView<?> album = (AdapterView<?>) app.view("gridview");
        ChatJobsTest.until(app, () -> album.getAdapter().getCount() == 2); // the album is read in the background
        album.performItemClick(null, 0, 0);
        album.performItemClick(null, 1, 1);
        app.settle().click("choose_image_send_bt");
        ChatJobsTest.until(app, () -> app.activity() instanceof PublishArticleCreateActivity); // compressed in the background
        Adapter photos = ((AdapterView<?>) app.view("article_create_photo")).getAdapter();
        assertEquals(3, photos.getCount()); // two pictures and the add cell
        assertEquals(Arrays.asList(40, 80), Arrays.asList(width(photos.getItem(0)), width(photos.getItem(1))));
    }

    /** The phone's album: the pictures of {@link #pictures}, newest first. */
    public static class Album extends ContentProvider {
        static String[] pictures;
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(new String[]{"_data", "mime_type", "_id", "date_modified"});
            for (int i = 0; i < pictures.length; i++) {
                rows.addRow(new Object[]{pictures[i], "image/png", i + 1L, pictures.length - i});
            }
            return rows;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    /** A picture {@code width} wide written at {@code path} on the phone's storage; its full path. */
    private static String picture(String path, int width) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private static int width(Object photo) {
        return BitmapFactory.decodeFile(((PublishArticleCreatePhoto) photo).getThumbUrl()).getWidth();
    }

    /** A new article's typed text still asks before the editor closes after its title is cleared again. */
    @Test
    public void clearedTitleKeepsExitQuestion() throws Exception {
        start().activity().startActivity(new Intent(app.activity(), ArticleSiteSelectActivity.class));
        app.settle().click("学校新闻网").click("投稿").click("right_actionbar_base").click("article_add");
        app.type("article_content", "欢迎报名").type("article_title", "校").type("article_title", "");
        app.click("left_actionbar_base").click("left_actionbar_base"); // the first press hides the keyboard
        assertEquals(1, app.find("文章尚未保存，是否退出？").size());
    }

    private String text(String id) {
        return ((TextView) app.view(id)).getText().toString();
    }
}
