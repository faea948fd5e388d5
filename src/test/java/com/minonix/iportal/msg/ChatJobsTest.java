package com.minonix.iportal.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.minonix.iportal.AppDriver;
import com.minonix.iportal.AppTestRunner;
import com.minonix.iportal.MainActivity;
import com.minonix.iportal.R;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.msg.Chat;
import com.minonix.iportal.lock.ForceOfflineActivity;
import com.minonix.iportal.msg.dialog.DialogClusterActivity;
import com.minonix.iportal.msg.dialog.DialogClusterAlbumListActivity;
import com.minonix.iportal.msg.dialog.DialogPersonActivity;
import com.minonix.iportal.msg.notice.DialogClusterNoticeDetailActivity;
import com.minonix.iportal.msg.notice.DialogClusterNoticeReadDetailActivity;
import com.minonix.iportal.service.xmpp.PersistentService;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.yanzhenjie.recyclerview.SwipeMenuLayout;

import cn.jpush.android.api.JPushInterface;

import java.net.HttpURLConnection;
import java.net.URL;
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
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import portalstub.PortalServer;

/** J11, J12, J13, J19: messages as alice, against the stub portal and chat server; each job a fresh install. */
@RunWith(Enclosed.class)
public class ChatJobsTest {

    interface Cond {
        boolean ok() throws Exception;
    }

    /** Starts the app, agrees to the privacy terms, logs alice in, runs the XMPP keeper and opens the messages tab. */
    static AppDriver messages() throws Exception {
        PortalServer.reset();
        AppDriver app = new AppDriver().launch();
        app.click("同意").click("我的").click("login_ll");
        app.type("username_login", "alice").type("password_login", "alice123").click("btn_login");
        assertTrue(app.activity() instanceof MainActivity);
        for (Intent s; (s = shadowOf(app.app).getNextStartedService()) != null; ) {
            if (s.getComponent().getClassName().equals(PersistentService.class.getName())) {
                Robolectric.buildService(PersistentService.class, s).create().startCommand(0, 1);
            }
        }
        until(app, () -> PortalServer.chat().isOnline(1001));
        return app.click("消息");
    }

    static void until(AppDriver app, Cond c) throws Exception {
        for (int i = 0; i < 100 && !c.ok(); i++) {
            app.settle();
            Thread.sleep(100);
        }
        assertTrue(c.ok());
    }

    static List<String> texts(AppDriver app, String id) {
        List<String> l = new ArrayList<>();
        for (View v : app.find(id)) {
            if (v.isShown()) {
                l.add(((TextView) v).getText().toString());
            }
        }
        return l;
    }

    /** Taps the conversation row showing the name. */
    static AppDriver openRow(AppDriver app, String name) {
        View v = app.view(name);
        while (!(v instanceof SwipeMenuLayout)) {
            v = (View) v.getParent();
        }
        v.performClick();
        return app.settle();
    }

    /** A second user's chat session: logged in over HTTP (its device is the md5 of the serial) and to the chat server. */
    static XMPPConnection chatAs(String user, String password) throws Exception {
        HttpURLConnection h = (HttpURLConnection) new URL(PortalServer.baseUrl() + "/mobile/MI_Login").openConnection();
        h.setDoOutput(true);
        h.getOutputStream().write(("username=" + user + "&password=" + password + "&serialNo=S-" + user).getBytes("UTF-8"));
        assertEquals(200, h.getResponseCode());
        StringBuilder device = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(("S-" + user).getBytes("UTF-8"))) {
            device.append(String.format("%02x", b));
        }
        ConnectionConfiguration c = new ConnectionConfiguration(PortalServer.xmppHost(), PortalServer.xmppPort(), "im.portal.example");
        c.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
        c.setSASLAuthenticationEnabled(false);
        c.setTruststoreType("AndroidCAStore");
        c.setTruststorePassword(null);
        c.setTruststorePath(null);
        c.setKeystoreType(null);
        XMPPConnection x = new XMPPConnection(c);
        x.connect();
        x.login(device.toString(), "1");
        return x;
    }

    /** The texts of the chat rows, each row drawn as the list draws it. */
    static List<String> rows(AppDriver app) {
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
    public static class J11 {
        @Test
        public void conversationsFromServerSearchSwipeDeleteRefresh() throws Exception {
            AppDriver app = messages();
            assertEquals(Arrays.asList("张华", "软件工程项目组", "李明"), texts(app, "conv_name"));
            assertEquals(Arrays.asList("1", "1", "1"), texts(app, "conv_unread"));

            app.click("search_layout").type("search_editText", "李明");
            assertEquals(Arrays.asList("李明"), texts(app, "conv_name"));
            app.back();

            app.click("删除"); // the swipe menu of the first row (张华)
            assertEquals(Arrays.asList("软件工程项目组", "李明"), texts(app, "conv_name"));
            ((SmartRefreshLayout) app.view("pull_to_refresh")).autoRefresh();
            app.settle();
            assertEquals(Arrays.asList("软件工程项目组", "李明"), texts(app, "conv_name")); // gone on the server too
        }
    }

    @RunWith(AppTestRunner.class)
    @Config(qualifiers = "w360dp-h2000dp")
    public static class J12 {
        @Test
        public void personChatHistorySendReceive() throws Exception {
            AppDriver app = openRow(messages(), "李明");
            assertTrue(app.activity() instanceof DialogPersonActivity);
            assertEquals(Arrays.asList("明天的例会几点开始？", "上午十点，创新楼301。"), rows(app));

            app.type("dialog_content", "你好，李明").click("dialog_voice_send");
            until(app, () -> {
                List<Chat> l = DBHelper.getInstance(app.app).getChatDao().queryForEq("content", "你好，李明");
                return l.size() == 1 && l.get(0).getDeliverStatus() == 2; // the server's xmpptype 3 reply
            });
            assertEquals(Arrays.asList("明天的例会几点开始？", "上午十点，创新楼301。", "你好，李明"), rows(app));

            XMPPConnection bob = chatAs("bob", "bob123"); // bob answers from his own chat client
            Message m = new Message("from=u%3A1002#fromname=%E6%9D%8E%E6%98%8E#xmpptype=0@chat.im.portal.example");
            m.setBody("{\"id\":\"b1\",\"from\":\"u:1002\",\"to\":\"u:1001\",\"fromName\":\"李明\",\"toName\":\"王小丽\","
                    + "\"messageType\":1,\"contentType\":0,\"content\":\"收到，谢谢\",\"timeStamp\":0,\"contentVersion\":1,\"attributes\":{}}");
            bob.sendPacket(m);
            until(app, () -> rows(app).contains("收到，谢谢"));
            bob.disconnect();
        }
    }

    @RunWith(AppTestRunner.class)
    @Config(qualifiers = "w360dp-h2000dp")
    public static class J13 {
        @Test
        public void groupChatTabs() throws Exception {
            AppDriver app = openRow(messages(), "软件工程项目组");
            assertTrue(app.activity() instanceof DialogClusterActivity);
            assertEquals(Arrays.asList("需求文档已经更新，请大家查看。"), rows(app));
            app.type("dialog_content", "大家好").click("dialog_voice_send");
            until(app, () -> rows(app).contains("大家好")
                    && DBHelper.getInstance(app.app).getChatDao().queryForEq("content", "大家好").get(0).getDeliverStatus() == 2);
            app.click("公告");
            assertEquals(Arrays.asList("周五例会"), texts(app, "msg_group_notice_name"));
            app.click("msg_group_notice_add").type("msg_notice_subject", "下周考试安排")
                    .type("msg_notice_content", "下周一上午九点考试，请提前到场。").click("title_rightTv");
            assertEquals("创建成功", app.newToast());
            assertEquals(Arrays.asList("下周考试安排", "周五例会"), texts(app, "msg_group_notice_name"));
            app.click("周五例会");
            assertTrue(app.activity() instanceof DialogClusterNoticeDetailActivity);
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
    public static class J19 {
        @Test
        public void pushNotifiesOnceAndForceOffline() throws Exception {
            AppDriver app = messages();
            String msg = "{\"id\":\"p1\",\"from\":\"u:1002\",\"to\":\"u:1001\",\"fromName\":\"李明\",\"toName\":\"王小丽\","
                    + "\"messageType\":1,\"contentType\":0,\"content\":\"推送来的消息\",\"timeStamp\":1717100300000,"
                    + "\"contentVersion\":1,\"attributes\":{}}";
            NotificationManager nm = (NotificationManager) app.app.getSystemService(Context.NOTIFICATION_SERVICE);
            JPushInterface.deliverCustomMessage(app.app, msg, "{\"xmpptype\":0}");
            until(app, () -> shadowOf(nm).getAllNotifications().size() == 1);
            Notification n = shadowOf(nm).getAllNotifications().get(0);
            assertEquals("李明:推送来的消息", n.extras.getString(Notification.EXTRA_TEXT));
            assertTrue(DBHelper.getInstance(app.app).getPushDao().idExists("p1"));
            JPushInterface.deliverCustomMessage(app.app, msg, "{\"xmpptype\":0}"); // the same message again
            Thread.sleep(500);
            app.settle();
            assertEquals(1, shadowOf(nm).getAllNotifications().size());

            Map<String, Object> p = new HashMap<>();
            p.put("date", "2026-12-14 12:00:00");
            p.put("fromDeviceName", "另一台手机");
            assertEquals(1, PortalServer.chat().command(1001, null, "forceOffLine", p));
            until(app, () -> app.activity() instanceof ForceOfflineActivity);
            assertTrue(shown(app, "您的账号于2026-12-14 12:00:00在另一台另一台手机手机登录。"));
        }
    }
}
