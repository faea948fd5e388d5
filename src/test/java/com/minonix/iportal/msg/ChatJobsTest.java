/*
 * Drives the app end to end under Robolectric, logged in as alice against the stub portal and its
 * XMPP server, through the messages tab. The static helpers build each scenario. messages() resets
 * the server, logs in and waits for the chat link. openRow, more, pick, touch and longPress act on
 * screens, and rows, texts and shown read them back. chatAs and fromBob play a second user's
 * client. Because the app works in the background, checks on the app's database or views go
 * through until, which keeps running the main looper until they hold. Some scenarios set
 * process-wide state first, such as Urls.TargetType, external storage state or granted
 * permissions.
 */
package com.minonix.iportal.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.amap.api.maps.AMap;
import com.j256.ormlite.dao.Dao;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.minonix.iportal.AppDriver;
import com.minonix.iportal.AppTestRunner;
import com.minonix.iportal.MainActivity;
import com.minonix.iportal.R;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.app.cluster.Cluster;
import com.minonix.iportal.db.msg.Chat;
import com.minonix.iportal.db.msg.content.obj.ChatFile;
import com.minonix.iportal.db.msg.group.AlbumPicture;
import com.minonix.iportal.image.ImageFile;
import com.minonix.iportal.lock.ForceOfflineActivity;
import com.minonix.iportal.msg.dialog.DialogClusterActivity;
import com.minonix.iportal.msg.dialog.DialogClusterAlbumListActivity;
import com.minonix.iportal.msg.dialog.DialogClusterChatFragment;
import com.minonix.iportal.msg.dialog.DialogPersonActivity;
import com.minonix.iportal.msg.notice.DialogClusterNoticeDetailActivity;
import com.minonix.iportal.msg.notice.DialogClusterNoticeReadDetailActivity;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.yanzhenjie.recyclerview.SwipeMenuLayout;

import cn.jpush.android.api.JPushInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.experimental.runners.Enclosed;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import portalstub.PortalServer;

/** Messages as alice, against the stub portal and chat server; each nested class a fresh install. */
@RunWith(Enclosed.class)
public class ChatJobsTest {

    /**
     * A condition polled by until; it may throw, so database queries can be made inside it
     * directly.
     */
    public interface Cond {
        boolean ok() throws Exception;
    }

    /** Starts the app, agrees to the privacy terms, logs alice in and opens the messages tab. */
    static AppDriver messages() throws Exception {
        // The reset comes first, so the seeded conversations, groups and histories asserted later
        // are the server's starting data.
        PortalServer.reset();
        AppDriver app = new AppDriver().launch();
        // The privacy prompt must be agreed before the tabs respond; the login form is reached
        // from the "mine" tab.
        app.click("同意").click("我的").click("login_ll");
        app.type("username_login", "alice").type("password_login", "alice123").click("btn_login");
        // Fails at once if the login stayed on the form instead of returning to the main screen.
        assertTrue(app.activity() instanceof MainActivity);
        // 1001 is the user id that the message bodies address as "u:1001". Waiting until the chat
        // server sees it online means messages sent live afterwards can reach the app.
        until(app, () -> PortalServer.chat().isOnline(1001)); // the XMPP keeper the app started
        return app.click("消息");
    }

    public static void until(AppDriver app, Cond c) throws Exception {
        // Each round runs the looper through settle, so results posted by background work are
        // handled before the next check. Rounds are 100 ms apart plus settle's own time.
        for (int i = 0; i < 300 && !c.ok(); i++) { // up to half a minute on a busy machine
            app.settle();
            Thread.sleep(100);
        }
        // The condition is checked once more after the loop, so one that turns true on the last
        // round passes, and one that never does fails here.
        assertTrue(c.ok());
    }

    /** The chat's "more" panel, opened with its button when it is closed (it stays open after a pick). */
    static AppDriver more(AppDriver app) {
        // Clicks the toggle only when the panel is hidden, so repeated calls never press the
        // button on a panel that is already open.
        return app.view("dialog_view_pager_more").isShown() ? app : app.click("dialog_more_icon");
    }

    /**
     * Keeps, in find's order, the text of each match that is actually on screen, so copies on
     * screens below the front one are left out. Every match must be a TextView.
     */
    static List<String> texts(AppDriver app, String id) {
        List<String> l = new ArrayList<>();
        for (View v : app.find(id)) {
            if (v.isShown()) {
                l.add(((TextView) v).getText().toString());
            }
        }
        return l;
    }

    /** The texts of the notifications shown (a running service's own has none). */
    static List<String> texts(NotificationManager nm) {
        List<String> l = new ArrayList<>();
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            // Only notifications carrying EXTRA_TEXT enter the list, so its size counts the
            // notifications that show a message.
            if (n.extras.getString(Notification.EXTRA_TEXT) != null) {
                l.add(n.extras.getString(Notification.EXTRA_TEXT));
            }
        }
        return l;
    }

    /** Taps the conversation row showing the name. */
    static AppDriver openRow(AppDriver app, String name) {
        View v = app.view(name);
        // Climbs from the text to its SwipeMenuLayout ancestor, the row container that takes the
        // tap. A name outside any such row climbs past the views and the cast fails.
        while (!(v instanceof SwipeMenuLayout)) {
            v = (View) v.getParent();
        }
        v.performClick();
        return app.settle();
    }

    /** Opens the conversation row with the microphone allowed and turns its input bar to hold-to-talk. */
    static AppDriver talkIn(String name) throws Exception {
        AppDriver app = messages();
        // Granting before the row opens means the chat screen finds the microphone allowed and
        // asks nothing; the tests that skip this dismiss the prompt with back().
        shadowOf(app.app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The same button sends when the input holds text, as in the person chat; with the input
        // empty it switches the bar to hold-to-talk.
        return openRow(app, name).click("dialog_voice_send");
    }

    /** The file that the chat fragment in the frame records the held voice message to. */
    static String recording(AppDriver app, int frame) throws Exception {
        // fullPath is private to the chat fragment, so it is read by reflection after
        // setAccessible.
        Field path = DialogClusterChatFragment.class.getDeclaredField("fullPath");
        path.setAccessible(true);
        // The frame picks the fragment: dialog_person_chat in a person's chat,
        // dialog_cluster_content in a group's. Callers read it right after ACTION_DOWN, when the
        // path belongs to the current press.
        return (String) path.get(((FragmentActivity) app.activity()).getSupportFragmentManager().findFragmentById(frame));
    }

    /** A finger's touch event (down, up, cancel) on the view. */
    static void touch(View view, int action) {
        // Down and event times are both 0, at (10, 10) inside the view. The event goes straight to
        // the view, so no hit testing over the screen takes part.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
    }

    /** A second user's chat session: logged in over HTTP (its device is the md5 of the serial) and to the chat server. */
    static XMPPConnection chatAs(String user, String password) throws Exception {
        // The form post logs the user in to the portal first, and only a 200 answer is accepted.
        // The serial "S-" plus the user name is what the next loop hashes.
        HttpURLConnection h = (HttpURLConnection) new URL(PortalServer.baseUrl() + "/mobile/MI_Login").openConnection();
        h.setDoOutput(true);
        h.getOutputStream().write(("username=" + user + "&password=" + password + "&serialNo=S-" + user).getBytes("UTF-8"));
        assertEquals(200, h.getResponseCode());
        StringBuilder device = new StringBuilder();
        // Each digest byte becomes two lowercase hex digits, so byte 0x0a is written "0a". The
        // 32-character result is the XMPP login name, and the password is "1".
        for (byte b : MessageDigest.getInstance("MD5").digest(("S-" + user).getBytes("UTF-8"))) {
            device.append(String.format("%02x", b));
        }
        // Host and port come from the stub, and the service name is the domain of the addresses
        // used in messages. TLS is required, SASL is off, and the trust store is the Android CA
        // store with no path or password.
        ConnectionConfiguration c = new ConnectionConfiguration(PortalServer.xmppHost(), PortalServer.xmppPort(), "im.portal.example");
        c.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
        c.setSASLAuthenticationEnabled(false);
        c.setTruststoreType("AndroidCAStore");
        c.setTruststorePassword(null);
        c.setTruststorePath(null);
        c.setKeystoreType(null);
        XMPPConnection x = new XMPPConnection(c);
        x.connect();
        // Login must follow connect on the same connection; the caller owns the returned
        // connection and disconnects it.
        x.login(device.toString(), "1");
        return x;
    }

    /** A chat message from bob (李明) to alice, as his chat client sends it. */
    static Message fromBob(String content) {
        // The address carries the sender's id, name and an xmpptype of 0 as URL-encoded parts
        // before the chat domain. The body is the JSON message the app parses. content is spliced
        // into it unescaped, so it must hold no quote or backslash.
        Message m = new Message("from=u%3A1002#fromname=%E6%9D%8E%E6%98%8E#xmpptype=0@chat.im.portal.example");
        m.setBody("{\"id\":\"b1\",\"from\":\"u:1002\",\"to\":\"u:1001\",\"fromName\":\"李明\",\"toName\":\"王小丽\","
                + "\"messageType\":1,\"contentType\":0,\"content\":\"" + content + "\",\"timeStamp\":0,\"contentVersion\":1,\"attributes\":{}}");
        return m;
    }

    /** The texts of the chat rows, each row drawn as the list draws it. */
    static List<String> rows(AppDriver app) {
        // Asks the adapter to build every row instead of reading the list's children, so rows
        // scrolled out of sight count too. Rows lacking msg_dialog_detail_text, or with it hidden,
        // are skipped.
        ListView list = (ListView) app.view("dialogListView");
        List<String> l = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView t = row == null ? null : row.findViewById(R.id.msg_dialog_detail_text);
            if (t != null && t.getVisibility() == View.VISIBLE) {
                l.add(t.getText().toString());
            }
        }
        return l;
    }

    /** The picker in front (another library's or the device's screen) hands back its choice. */
    static AppDriver pick(AppDriver app, Intent data) {
        // The result is set before finish, so the screen below receives RESULT_OK with the data
        // once settle runs the result delivery.
        app.activity().setResult(Activity.RESULT_OK, data);
        app.activity().finish();
        return app.settle();
    }

    /** A picture on the phone. */
    static File picture(AppDriver app, String name) throws IOException {
        // Writes a 40×30 PNG at full quality into the app's external files directory, replacing
        // any file of the same name.
        File png = new File(app.app.getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }

    /** Sends the place from the chat's map screen; the map (which draws nothing here) then hands over its picture of it. */
    static AppDriver sendPlace(AppDriver app, int width, int height) {
        // "位置" is only offered under the variant set by the callers. The permission prompt is
        // answered yes, and the map screen is kept for its callback.
        Activity map = more(app).click("位置").answer(true).activity();
        // The send button comes first, then the test calls the map screen's own screenshot
        // callback with a width×height bitmap. In the map-picture test, 120×80 gives a stored
        // thumbnail 60 wide.
        app.click("title_rightTv");
        ((AMap.OnMapScreenShotListener) map).onMapScreenShot(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
        return app.settle();
    }

    /** What the file screen hands back for a text file on the phone. */
    static Intent textFile(AppDriver app, String name) throws IOException {
        // The file's bytes are its own name in UTF-8, and its size is read back from disk. The
        // one-item list travels under "fileItemSelectList" as a serializable ArrayList.
        File doc = new File(app.app.getExternalFilesDir(null), name);
        Files.write(doc.toPath(), name.getBytes("UTF-8"));
        ChatFile file = new ChatFile();
        file.setPath(doc.getPath());
        file.setName(name);
        file.setSize(doc.length());
        file.setFormat("txt");
        return new Intent().putExtra("fileItemSelectList", new ArrayList<>(Arrays.asList(file)));
    }

    /** A long press on the view showing the text, taken by the nearest view that listens for it. */
    static AppDriver longPress(AppDriver app, String text) {
        View v = app.view(text);
        // Climbs to the first long-clickable ancestor, since the text itself may not listen; a
        // view with no such ancestor fails once the climb leaves the views.
        while (!v.isLongClickable()) {
            v = (View) v.getParent();
        }
        v.performLongClick();
        return app.settle();
    }

    /** A finger drawn right to left over the row showing the text. */
    static AppDriver swipeLeft(AppDriver app, String text) {
        // y is the row's top relative to the list plus 10 px; a row at the list's top gives y =
        // 10. x goes 340, 300, 150, 20 and lifts at 20, one event per 16 ms frame, all sent to the
        // list so its swipe handling sees the whole gesture.
        View list = app.view("msg_recy");
        int[] at = new int[2], row = new int[2];
        list.getLocationOnScreen(at);
        app.view(text).getLocationOnScreen(row);
        float y = row[1] - at[1] + 10;
        int[][] moves = {{MotionEvent.ACTION_DOWN, 340}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_MOVE, 150}, {MotionEvent.ACTION_MOVE, 20}, {MotionEvent.ACTION_UP, 20}};
        for (int i = 0; i < moves.length; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, i * 16, moves[i][0], moves[i][1], y, 0));
        }
        return app.settle();
    }

    /**
     * True as soon as one view found for the key is on screen; views on hidden screens do not
     * count.
     */
    static boolean shown(AppDriver app, String text) {
        for (View v : app.find(text)) {
            if (v.isShown()) {
                return true;
            }
        }
        return false;
    }

    @RunWith(AppTestRunner.class)
    @Config(qualifiers = "w360dp-h2000dp")
    public static class Conversations {
        @Test
        public void conversationsFromServerSearchSwipeDeleteRefresh() throws Exception {
            AppDriver app = messages();
            // The seeded server holds three conversations, each with one unread message.
            assertEquals(Arrays.asList("张华", "软件工程项目组", "李明"), texts(app, "conv_name"));
            assertEquals(Arrays.asList("1", "1", "1"), texts(app, "conv_unread"));

            app.click("search_layout").type("search_editText", "李明");
            assertEquals(Arrays.asList("李明"), texts(app, "conv_name"));
            app.back();

            // Deleting the first row leaves two, both still carrying their unread message.
            swipeLeft(app, "张华").click("删除"); // the swipe menu of the first row
            assertEquals(Arrays.asList("软件工程项目组", "李明"), texts(app, "conv_name"));
            ((SmartRefreshLayout) app.view("pull_to_refresh")).autoRefresh();
            app.settle();
            assertEquals(Arrays.asList("软件工程项目组", "李明"), texts(app, "conv_name")); // gone on the server too
            // The tab badge sums the unread of the two remaining rows: 1 + 1 = 2.
            assertEquals(Arrays.asList("2"), texts(app, "main_tab_badge"));
            XMPPConnection bob = chatAs("bob", "bob123"); // a message comes in live, before alice sends any
            bob.sendPacket(fromBob("收到，谢谢"));
            // The live message lifts the badge from 2 to 3.
            until(app, () -> texts(app, "main_tab_badge").equals(Arrays.asList("3")));
            bob.disconnect();
        }
    }

    @RunWith(AppTestRunner.class)
    @Config(qualifiers = "w360dp-h2000dp")
    public static class PersonChat {
        @Test
        public void personChatHistorySendReceive() throws Exception {
            AppDriver app = openRow(messages(), "李明").back(); // the microphone prompt, refused
            assertTrue(app.activity() instanceof DialogPersonActivity);
            // The history comes from the server's seed.
            assertEquals(Arrays.asList("明天的例会几点开始？", "上午十点，创新楼301。"), rows(app));

            // With text in the input, the voice/send button sends it.
            app.type("dialog_content", "你好，李明").click("dialog_voice_send");
            until(app, () -> {
                // Exactly one stored row is required, so a message saved twice also fails.
                List<Chat> l = DBHelper.getInstance(app.app).getChatDao().queryForEq("content", "你好，李明");
                return l.size() == 1 && l.get(0).getDeliverStatus() == 2; // the server's xmpptype 3 reply
            });
            assertEquals(Arrays.asList("明天的例会几点开始？", "上午十点，创新楼301。", "你好，李明"), rows(app));

            XMPPConnection bob = chatAs("bob", "bob123"); // bob answers from his own chat client
            bob.sendPacket(fromBob("收到，谢谢"));
            until(app, () -> rows(app).contains("收到，谢谢"));
            bob.disconnect();
        }
    }

    @RunWith(AppTestRunner.class)
    @Config(qualifiers = "w360dp-h2000dp")
    public static class PersonChatKinds {
        @Test
        public void personChatPhotoFileLinkPlaceVoiceCopyForwardDelete() throws Exception {
            AppDriver app = messages();
            shadowOf(app.app).grantPermissions(Manifest.permission.RECORD_AUDIO); // the user allows the microphone
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            // Urls.TargetType is static, so it stays set for the rest of this process.
            Urls.TargetType = ConfigConstant.ClientType_dfxy; // a variant whose input bar offers the location too
            openRow(app, "李明");
            Dao<Chat, String> chats = DBHelper.getInstance(app.app).getChatDao();
            longPress(app, "上午十点，创新楼301。").click("复制");
            ClipboardManager clip = (ClipboardManager) app.app.getSystemService(Context.CLIPBOARD_SERVICE);
            assertEquals("上午十点，创新楼301。", clip.getText().toString());
            // Forwards to 张华, whose conversation id is u:1003, then waits for that copy to be
            // confirmed.
            longPress(app, "上午十点，创新楼301。").click("转发").click("张华").click("发送");
            until(app, () -> {
                List<Chat> l = chats.queryBuilder().where().eq("content", "上午十点，创新楼301。").and().eq("chatterId", "u:1003").query();
                return l.size() == 1 && l.get(0).getDeliverStatus() == 2;
            });
            // The number of screens left after forwarding is not fixed, so back is pressed until
            // the title shows the person chat again.
            while (!"李明".equals(((TextView) app.view("title_name")).getText().toString())) {
                app.back();
            }
            // The first "删除" is the menu entry and the second confirms.
            longPress(app, "明天的例会几点开始？").click("删除").click("删除");
            assertEquals(Arrays.asList("上午十点，创新楼301。"), rows(app));
            assertTrue(chats.queryForEq("content", "明天的例会几点开始？").isEmpty());
            LocalMedia photo = new LocalMedia();
            photo.setPath(picture(app, "p.png").getPath());
            photo.setRealPath(photo.getPath());
            pick(more(app).click("照片").answer(true), PictureSelector.putIntentResult(new ArrayList<>(Arrays.asList(photo))));
            pick(more(app).click("文件").answer(true), textFile(app, "计划.txt"));
            more(app).click("链接").type("link_edittext", PortalServer.baseUrl() + "/news/article/5001").click("title_rightTv");
            sendPlace(app, 100, 100); // the map's place
            // The voice file is written while the finger is down, then held over a second so the
            // press counts as a message.
            app.click("dialog_voice_send"); // hold to talk for more than a second
            View talk = app.view("dialog_voice_btn");
            touch(talk, MotionEvent.ACTION_DOWN);
            Files.write(new File(recording(app, R.id.dialog_person_chat)).toPath(), new byte[2048]); // what the microphone recorded
            Thread.sleep(1100);
            touch(talk, MotionEvent.ACTION_UP);
            until(app, () -> {
                // One confirmed row is needed for each of the five sends. 11 is voice, 12 file, 13
                // place and 14 link, as the other checks use them, which leaves 10 for the photo.
                for (int type : new int[]{10, 11, 12, 13, 14}) {
                    List<Chat> l = chats.queryBuilder().where().eq("contentType", type).and().eq("chatterId", "u:1002").query();
                    if (l.size() != 1 || l.get(0).getDeliverStatus() != 2) {
                        return false;
                    }
                }
                return true;
            });
            // The link's title is taken from the page the stub serves at the news address.
            assertTrue(chats.queryForEq("contentType", 14).get(0).getChatLink().getTitle().contains("开学典礼"));
        }
    }

    @RunWith(AppTestRunner.class)
    @Config(qualifiers = "w360dp-h2000dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // pictures are written and read back as on a phone
    public static class PlaceWithMapPicture {
        @Test
        public void placeSentWithTheMapsPicture() throws Exception {
            AppDriver app = messages();
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            Urls.TargetType = ConfigConstant.ClientType_dfxy; // a variant whose input bar offers the location
            sendPlace(openRow(app, "李明").back(), 120, 80); // the microphone prompt, refused
            // Exactly one place message is stored, from this single send.
            List<Chat> sent = DBHelper.getInstance(app.app).getChatDao().queryForEq("contentType", 13);
            assertEquals(1, sent.size());
            assertEquals(60, sent.get(0).getChatPosition().getThumb().getWidth()); // the map's picture, at half size
        }
    }

    @RunWith(AppTestRunner.class)
    @Config(qualifiers = "w360dp-h2000dp")
    public static class TwoVoiceMessages {
        @Test
        public void secondVoiceMessageRecordsAnew() throws Exception {
            AppDriver app = talkIn("李明");
            View talk = app.view("dialog_voice_btn");
            List<String> recorded = new ArrayList<>();
            // Each round reads the path after its own press and writes the file before lifting, so
            // each round has a recording to send.
            for (int i = 0; i < 2; i++) { // two voice messages, one after the other
                touch(talk, MotionEvent.ACTION_DOWN);
                recorded.add(recording(app, R.id.dialog_person_chat));
                Files.write(new File(recorded.get(i)).toPath(), new byte[2048]);
                Thread.sleep(1100);
                touch(talk, MotionEvent.ACTION_UP);
                app.settle();
            }
            assertNotEquals(recorded.get(0), recorded.get(1)); // the second press starts a recording of its own
        }
    }

    @RunWith(AppTestRunner.class)
    @Config(qualifiers = "w360dp-h2000dp")
    public static class GroupChat {
        @Test
        public void groupChatTabs() throws Exception {
            AppDriver app = openRow(messages(), "软件工程项目组").back(); // the microphone prompt, refused
            assertTrue(app.activity() instanceof DialogClusterActivity);
            assertEquals(Arrays.asList("需求文档已经更新，请大家查看。"), rows(app));
            app.type("dialog_content", "大家好").click("dialog_voice_send");
            // Waits both for the row on screen and for its stored delivery status 2.
            until(app, () -> rows(app).contains("大家好")
                    && DBHelper.getInstance(app.app).getChatDao().queryForEq("content", "大家好").get(0).getDeliverStatus() == 2);
            app.click("公告");
            assertEquals(Arrays.asList("周五例会"), texts(app, "msg_group_notice_name"));
            app.click("msg_group_notice_add").type("msg_notice_subject", "下周考试安排")
                    .type("msg_notice_content", "下周一上午九点考试，请提前到场。").click("title_rightTv");
            assertEquals("创建成功", app.newToast());
            assertEquals(Arrays.asList("下周考试安排", "周五例会"), texts(app, "msg_group_notice_name"));
            // Both notices start with three readers missing.
            assertEquals(Arrays.asList("3人未读", "3人未读"), texts(app, "msg_group_notice_unread"));
            app.click("周五例会");
            assertTrue(app.activity() instanceof DialogClusterNoticeDetailActivity);
            // "#2" takes the second unread link, that of the seeded notice, which alice has just
            // opened.
            app.back().click("msg_group_notice_unread_layout#2");
            assertTrue(app.activity() instanceof DialogClusterNoticeReadDetailActivity);
            assertTrue(shown(app, "已读(1)")); // alice has read it now
            app.back().click("其他").click("msg_group_other_album_layout");
            assertTrue(app.activity() instanceof DialogClusterAlbumListActivity);
            assertEquals(Arrays.asList("团建照片"), texts(app, "item_group_album_name"));
        }
    }

    @RunWith(AppTestRunner.class)
    @Config(qualifiers = "w360dp-h2000dp")
    public static class GroupChatTurned {
        @Test
        public void groupChatTurnedShowsOneChat() throws Exception {
            AppDriver app = openRow(messages(), "软件工程项目组").back(); // the microphone prompt, refused
            // recreate rebuilds the screen as a rotation does.
            app.activity().recreate(); // the phone is turned
            app.settle();
            // Exactly one visible chat list means the rebuilt screen does not show a second copy
            // of the chat fragment.
            assertEquals(1, app.find("dialogListView").stream().filter(View::isShown).count());
        }
    }

    @RunWith(AppTestRunner.class)
    @Config(qualifiers = "w360dp-h2000dp")
    public static class SmileysWhileTalking {
        @Test
        public void smileysTappedWhileTalkingLeaveThePanelButtonsWorking() throws Exception {
            AppDriver app = talkIn("软件工程项目组");
            View talk = app.view("dialog_voice_btn");
            touch(talk, MotionEvent.ACTION_DOWN);
            app.click("dialog_emotion_icon"); // another finger, while the first holds to talk: ignored
            touch(talk, MotionEvent.ACTION_UP);
            // isRecording is a static flag on the fragment, so the wait ends once the recording
            // stops after the lift.
            until(app, () -> !DialogClusterChatFragment.isRecording);
            app.click("dialog_more_icon");
            // The more panel opening shows the buttons still respond after the ignored tap.
            assertTrue(app.view("dialog_view_pager_more").isShown());
        }
    }

    @RunWith(AppTestRunner.class)
    @Config(qualifiers = "w360dp-h2000dp")
    public static class VoiceCancelled {
        @Test
        public void cancelledHoldStopsRecordingAndSendsNothing() throws Exception {
            AppDriver app = talkIn("软件工程项目组");
            View talk = app.view("dialog_voice_btn");
            touch(talk, MotionEvent.ACTION_DOWN);
            Files.write(new File(recording(app, R.id.dialog_cluster_content)).toPath(), new byte[2048]);
            Thread.sleep(1100);
            touch(talk, MotionEvent.ACTION_CANCEL); // e.g. a call comes in
            // The cancel must stop the recording, like a lift would.
            until(app, () -> !DialogClusterChatFragment.isRecording);
            app.settle();
            // No voice row (content type 11) may be stored after a cancel.
            assertTrue(DBHelper.getInstance(app.app).getChatDao().queryForEq("contentType", 11).isEmpty());
        }
    }

    @RunWith(AppTestRunner.class)
    @Config(qualifiers = "w360dp-h2000dp")
    public static class GroupFilesAlbums {
        @Test
        public void groupFileTabAndAlbumCreateUpload() throws Exception {
            AppDriver app = openRow(messages(), "软件工程项目组").back(); // the microphone prompt, refused
            AppDriver.onWifi(); // a phone with an SD card, on Wi-Fi
            pick(app.click("dialog_more_icon").click("文件#2").answer(true), textFile(app, "需求.txt")); // "文件" is the tab too
            // get(0) needs the file row already stored; until propagates the exception if it is
            // not.
            until(app, () -> DBHelper.getInstance(app.app).getChatDao().queryForEq("contentType", 12).get(0).getDeliverStatus() == 2);
            app.click("文件");
            // The group's file tab lists the file just sent, from the server.
            assertEquals(Arrays.asList("需求.txt"), texts(app, "msg_group_file_name"));

            app.click("其他").click("msg_group_other_album_layout").click("add_big"); // alice manages the group
            app.type("dialog_group_album_name", "毕业照").click("title_rightTv");
            assertEquals("保存成功", app.newToast());
            // The new album is listed ahead of the seeded one.
            assertEquals(Arrays.asList("毕业照", "团建照片"), texts(app, "item_group_album_name"));
            app.click("毕业照").click("upload_pic_layout");
            AdapterView<?> grid = (AdapterView<?>) app.view("dialog_group_album_upload_photos");
            grid.performItemClick(grid.getChildAt(0), 0, 0); // the add cell
            app.settle().answer(true); // the camera, allowed
            ImageFile image = new ImageFile(picture(app, "合影.png").getPath());
            image.setThumbPath(image.getPath());
            pick(app, new Intent().putExtra("selectImages", new ArrayList<>(Arrays.asList(image)))).click("title_rightTv");
            until(app, () -> {
                List<AlbumPicture> l = DBHelper.getInstance(app.app).getAlbumPictureDao().queryForAll();
                return l.size() == 1 && l.get(0).getState() == 0; // uploaded: the server's photo id
            });
            app.back().click("毕业照"); // the album again, from the server
            // One picture in the album as the server lists it now.
            assertEquals(1, app.find("pic_file_icon").size());
        }
    }

    @RunWith(AppTestRunner.class)
    @Config(qualifiers = "w360dp-h2000dp")
    public static class PushAndForceOffline {
        @Test
        public void pushNotifiesOnceAndForceOffline() throws Exception {
            AppDriver app = messages();
            String msg = "{\"id\":\"p1\",\"from\":\"u:1002\",\"to\":\"u:1001\",\"fromName\":\"李明\",\"toName\":\"王小丽\","
                    + "\"messageType\":1,\"contentType\":0,\"content\":\"推送来的消息\",\"timeStamp\":1717100300000,"
                    + "\"contentVersion\":1,\"attributes\":{}}";
            NotificationManager nm = (NotificationManager) app.app.getSystemService(Context.NOTIFICATION_SERVICE);
            // The custom message carries the same JSON a chat message has, with xmpptype 0 in its
            // extras.
            JPushInterface.deliverCustomMessage(app.app, msg, "{\"xmpptype\":0}");
            until(app, () -> !texts(nm).isEmpty());
            // The notification text is the sender's name, a colon, then the content.
            assertEquals(Arrays.asList("李明:推送来的消息"), texts(nm));
            // The push's id "p1" is stored.
            assertTrue(DBHelper.getInstance(app.app).getPushDao().idExists("p1"));
            JPushInterface.deliverCustomMessage(app.app, msg, "{\"xmpptype\":0}"); // the same message again
            // The same message again must not add a notification; the wait and settle give it the
            // time to do so if it would.
            Thread.sleep(500);
            app.settle();
            assertEquals(1, texts(nm).size());

            Map<String, Object> p = new HashMap<>();
            p.put("date", "2026-12-14 12:00:00");
            p.put("fromDeviceName", "另一台手机");
            // The stub reports 1 for the command sent to user 1001.
            assertEquals(1, PortalServer.chat().command(1001, null, "forceOffLine", p));
            // The forced logout replaces the front screen with ForceOfflineActivity.
            until(app, () -> app.activity() instanceof ForceOfflineActivity);
            assertTrue(shown(app, "您的账号于2026-12-14 12:00:00在另一台另一台手机手机登录。"));
        }
    }

    @RunWith(AppTestRunner.class)
    @Config(qualifiers = "w360dp-h2000dp")
    public static class GroupChatForward {
        @Test
        public void groupMessageForwardedToAPerson() throws Exception {
            AppDriver app = openRow(messages(), "软件工程项目组").back(); // the microphone prompt, refused
            Cluster daves = new Cluster(); // a group of dave's, stored when dave used this phone
            daves.setBoxId("3001");
            daves.setGroupName("软件俱乐部");
            daves.setUserId("u:1004");
            DBHelper.getInstance(app.app).getClusterDao().create(daves);
            // "软件" matches both the seeded group and dave's stored one.
            longPress(app, "需求文档已经更新，请大家查看。").click("转发").click("search_layout").type("search_editText", "软件");
            assertEquals(Arrays.asList("软件工程项目组"), texts(app, "friend_name")); // the groups of the account logged in
            app.back().click("张华").click("发送");
            // The forwarded copy goes to u:1003 and must be confirmed once.
            until(app, () -> {
                List<Chat> l = DBHelper.getInstance(app.app).getChatDao().queryBuilder().where()
                        .eq("content", "需求文档已经更新，请大家查看。").and().eq("chatterId", "u:1003").query();
                return l.size() == 1 && l.get(0).getDeliverStatus() == 2;
            });
        }
    }
}
