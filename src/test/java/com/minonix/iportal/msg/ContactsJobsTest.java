package com.minonix.iportal.msg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.minonix.iportal.AppDriver;
import com.minonix.iportal.AppTestRunner;
import com.minonix.iportal.MainActivity;
import com.minonix.iportal.R;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.app.cluster.Cluster;
import com.minonix.iportal.db.msg.ClusterMember;
import com.minonix.iportal.mine.CallMsgPopupWindow;
import com.minonix.iportal.msg.cluster.MsgClusterMembersActivity;
import com.minonix.iportal.msg.dialog.DialogClusterAlbumListActivity;
import com.minonix.iportal.msg.dialog.DialogRequestActivity;
import com.minonix.iportal.msg.file.DialogFileNetDetailActivity;
import com.minonix.iportal.msg.file.MsgFileSelectActivity;
import com.minonix.iportal.msg.friend.AcceptFriendRequestActivity;
import com.minonix.iportal.msg.friend.DealFriendRequestActivity;
import com.minonix.iportal.msg.friend.MsgFriendsAddConfirmActivity;
import com.minonix.iportal.msg.groupmsg.GroupMsgEditContentActivity;
import com.minonix.iportal.msg.groupmsg.GroupMsgSelectReceiverActivity;
import com.minonix.iportal.util.FileUtil;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.squareup.picasso.PicassoProvider;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import portalstub.PortalServer;

/** Contacts, friends, groups, files and group send from the app's start as alice, against the stub server. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class ContactsJobsTest {

    @Before
    public void serverFromSeed() throws Exception {
        PortalServer.reset();
    }

    static AppDriver loggedIn() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class, "com.minonix.iportal.com.squareup.picasso");
        AppDriver app = new AppDriver().launch();
        if (!app.find("同意").isEmpty()) {
            app.click("同意");
        }
        if (!MainActivity.isLogin) {
            app.click("我的").click("login_ll");
            app.type("username_login", "alice").type("password_login", "alice123").click("btn_login");
        }
        ChatJobsTest.until(app, () -> app.activity() instanceof MainActivity); // (after the first login's default apps)
        return app.click("消息");
    }

    static String text(AppDriver app, String id) {
        return ((TextView) app.view(id)).getText().toString();
    }

    /**
     * A screen started again with CLEAR_TOP|SINGLE_TOP: the driver stacks a copy, the platform goes back to the one
     * below instead; this closes the copy and the screens above that one.
     */
    static AppDriver clearTop(AppDriver app, Class<?> screen) {
        do {
            app.activity().finish();
            app.settle();
        } while (!screen.isInstance(app.activity()));
        return app;
    }

    /** Another user asks alice to be friends from his own chat client (XMPP command addFriend). */
    static void requestFrom(String user, long userId) throws Exception {
        XMPPConnection x = ChatJobsTest.chatAs(user, user + "123");
        Message m = new Message("from=u%3A" + userId + "#xmpptype=2@chat.im.portal.example");
        m.setBody("{\"command\":\"addFriend\",\"params\":{\"targetUserId\":\"u:1001\",\"myReason\":\"你好\"}}");
        PacketCollector reply = x.createPacketCollector(new PacketIDFilter(m.getPacketID()));
        x.sendPacket(m);
        assertTrue(reply.nextResult(5000).toXML().contains("result"));
        x.disconnect();
    }

    /** Friend groups from the server, local search, a friend's card, a remark saved on the server, a group move. */
    @Test
    public void contactsGroupsCardAndRemark() throws Exception {
        AppDriver app = loggedIn().click("联系人").click("同学");
        assertEquals("小明", text(app, "friend_name")); // the remark stands for the name
        app.click("search_layout").type("search_editText", "明"); // local search
        app.click("小明");
        assertTrue(app.activity() instanceof ContactUserDetailActivity);
        assertEquals("李明", text(app, "user_name"));
        assertEquals("13800000002", text(app, "contact_content"));
        assertEquals("删除好友", text(app, "add_friend"));
        app.click("set_mark_layout").type("remark_cd_edit", "阿明").click("确定");
        assertEquals("修改成功", app.newToast());
        assertEquals("阿明", text(app, "mark"));
        app.click("contactsomeone_moreoption_view");
        assertEquals("同学", text(app, "group_textview"));
        app.click("group_layout").click("我的好友"); // moved to another group: the list follows, an empty group opens
        app.back().back().back().click("黑名单").click("我的好友");
        assertEquals(Arrays.asList("1", "0", "0"), ChatJobsTest.texts(app, "group_count"));
        assertEquals(1, ChatJobsTest.texts(app, "friend_name").size());
    }

    /** A remark set on the card of a friend opened from the friend list is that friend's: the list shows it. */
    @Test
    public void friendListRemark() throws Exception {
        AppDriver app = loggedIn().click("联系人").click("同学").click("小明");
        app.click("set_mark_layout").type("remark_cd_edit", "阿明").click("确定").back();
        ChatJobsTest.until(app, () -> ChatJobsTest.texts(app, "friend_name").contains("阿明"));
    }

    /** Find a user, pick a friend group, send the request over XMPP. */
    @Test
    public void findAndAddFriend() throws Exception {
        AppDriver app = loggedIn().click("add_friend");
        app.type("activity_msg_friends_add_edit", "carol").click("activity_msg_friends_add_text");
        assertEquals("张华", text(app, "item_msg_friends_add_name"));
        app.click("friend_add_textview");
        assertTrue(app.activity() instanceof MsgFriendsAddConfirmActivity);
        assertEquals("我的好友", text(app, "friends_add_confirm_groupname"));
        app.click("select_group").click("同学");
        assertEquals("同学", text(app, "friends_add_confirm_groupname"));
        app.type("friends_add_confirm_reason", "hi").click("发送");
        String toast = null;
        for (int i = 0; i < 30 && toast == null; i++) {
            Thread.sleep(100);
            toast = app.settle().newToast();
        }
        assertEquals(app.app.getString(R.string.tip_request_friend_ed), toast);
    }

    /** My groups from the server; a group opens its chat and its album list. */
    @Test
    public void myGroups() throws Exception {
        AppDriver app = loggedIn().click("联系人").click("group_top");
        app.click("软件工程项目组").back(); // the chat's microphone prompt, refused
        assertEquals("软件工程项目组", text(app, "title_name"));
        app.click("其他").click("msg_group_other_album_layout");
        assertTrue(app.activity() instanceof DialogClusterAlbumListActivity);
        assertEquals("团建照片", text(app, "item_group_album_name"));
    }

    /** The group search's full list holds the groups of the account logged in, not one another account left on the phone. */
    @Test
    @Config(qualifiers = "w360dp-h2000dp") // a tall phone: the search's "more" row below its first lists on the screen
    public void groupSearchListsOnlyMyGroups() throws Exception {
        Path seed = Files.createTempFile("seed", ".json"); // alice and bob in three more groups: more than the first list shows
        String groups = "";
        for (int i = 2; i <= 4; i++) {
            groups += "{\"boxId\": \"200" + i + "\", \"boxType\": \"group\", \"name\": \"小组" + i + "\", \"ownerId\": 1001,"
                    + " \"attributes\": {}, \"members\": [{\"userId\": 1001, \"userLevel\": 2}, {\"userId\": 1002, \"userLevel\": 0}]}, ";
        }
        Files.writeString(seed, Files.readString(Paths.get("stubs/server/seed.json")).replace("\"clusters\": [", "\"clusters\": [" + groups));
        System.setProperty("portalstub.seed", seed.toString());
        PortalServer.reset();
        try {
            AppDriver app = loggedIn().click("联系人").click("group_top").back(); // alice's groups, stored
            Cluster daves = new Cluster(); // a group of dave's with bob in it, stored when dave used this phone
            daves.setBoxId("1001");
            daves.setGroupName("篮球社");
            daves.setUserId("u:1004");
            DBHelper.getInstance(app.app).getClusterDao().create(daves);
            ClusterMember bob = new ClusterMember();
            bob.setId("1001_1002");
            bob.setBoxId("1001");
            bob.setUserName("李明");
            DBHelper.getInstance(app.app).getClusterMemberDao().create(bob);
            app.click("search_layout").type("search_editText", "李明");
            assertEquals(Arrays.asList("软件工程项目组(3)", "小组2(2)", "小组3(2)"), ChatJobsTest.texts(app, "group_name")); // the first rows
            app.click("member_more_layout");
            assertEquals(Arrays.asList("软件工程项目组(3)", "小组2(2)", "小组3(2)", "小组4(2)"), ChatJobsTest.texts(app, "group_name"));
        } finally {
            System.clearProperty("portalstub.seed");
            PortalServer.reset();
        }
    }

    /** Pick a file from a group chat's "more" panel: the local files of the phone, by type. */
    @Test
    public void pickLocalFile() throws Exception {
        File doc = new File(Environment.getExternalStorageDirectory(), "Download/plan.docx");
        doc.getParentFile().mkdirs();
        Files.write(doc.toPath(), new byte[2048]);
        AppDriver app = loggedIn().click("联系人").click("group_top").click("软件工程项目组").back(); // the microphone prompt, refused
        shadowOf(app.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.click("dialog_more_icon");
        // the cell carries the click listener itself (a finger tap fires it, not the grid's item click)
        ((View) app.view("item_title_more#2").getParent()).performClick();
        app.settle().click("本机文件");
        assertTrue(app.activity() instanceof MsgFileSelectActivity);
        assertEquals("plan.docx", text(app, "file_name"));
        assertEquals("2.00KB", text(app, "file_size"));
    }

    /** Group send: outbox, roles from the server, compose, receivers (recent contacts, organisation tree), sent. */
    @Test
    public void groupSend() throws Exception {
        AppDriver app = loggedIn().click("联系人").click("group_msg_top");
        assertEquals("群发", text(app, "title_name"));
        app.click("btn_new_construction");
        assertEquals("计算机学院", text(app, "depart_name#2"));
        app.click("depart_name").click("btn_next_step").click("add_receiver_view"); // as herself
        assertTrue(app.activity() instanceof GroupMsgSelectReceiverActivity);
        assertEquals("张华", text(app, "contacter_name"));
        assertEquals("李明", text(app, "contacter_name#2"));
        app.click("org_contacter_layout").click("示例大学").click("计算机学院");
        assertEquals(Arrays.asList("王小丽", "陈强"), ChatJobsTest.texts(app, "contacter_name"));
        clearTop(app.click("group_msg_add_view#2").click("title_rightTv"), GroupMsgEditContentActivity.class);
        app.type("group_msg_content", "周五下午三点开班会").click("send_receiver_txtview");
        assertEquals("发送成功", app.newToast());
        assertEquals("周五下午三点开班会", text(app, "content")); // the outbox, from the server
    }

    /** Requests in the "new friends" inbox: carol's accepted into the default group, dave's refused. */
    @Test
    public void friendRequestsAcceptReject() throws Exception {
        requestFrom("carol", 1003);
        requestFrom("dave", 1004);
        AppDriver app = ChatJobsTest.openRow(loggedIn(), "新的好友");
        assertTrue(app.activity() instanceof DialogRequestActivity);
        assertEquals(Arrays.asList("陈强", "张华"), ChatJobsTest.texts(app, "item_dialog_request_name"));
        app.click("item_dialog_request_accept#2");
        assertTrue(app.activity() instanceof AcceptFriendRequestActivity);
        assertEquals("我的好友", text(app, "user_group"));
        app.click("title_rightTv");
        ChatJobsTest.until(app, () -> app.activity() instanceof DialogRequestActivity);
        assertEquals("你们已经成为好友", app.newToast());
        assertEquals(-1L, DBHelper.getInstance(app.app).getFriendDao().queryForEq("userId", 1003L).get(0).getGroupId());
        clearTop(app, DialogRequestActivity.class);
        app.click("陈强");
        assertTrue(app.activity() instanceof DealFriendRequestActivity);
        app.click("refuse_friend_request").type("edittext_edit", "不认识").click("plsBtnConfirm");
        ChatJobsTest.until(app, () -> app.activity() instanceof DialogRequestActivity);
        assertEquals("好友请求拒绝成功", app.newToast());
        clearTop(app, DialogRequestActivity.class);
        // as the server keeps them now: one request agreed, one refused, none waiting
        assertEquals(1, ChatJobsTest.texts(app, "item_dialog_request_state_yes").size());
        assertEquals(1, ChatJobsTest.texts(app, "item_dialog_request_state_no").size());
        assertEquals(0, ChatJobsTest.texts(app, "item_dialog_request_accept").size());
    }

    /** "@" in a group chat lists its members, owner and manager marked; the picked member is mentioned. */
    @Test
    public void groupMembersAndManagers() throws Exception {
        AppDriver app = loggedIn().click("联系人").click("group_top").click("软件工程项目组").back(); // the microphone prompt, refused
        EditText input = (EditText) app.view("dialog_content");
        input.setSelection(0);
        input.getText().insert(0, "@"); // typed at the cursor
        app.settle();
        assertTrue(app.activity() instanceof MsgClusterMembersActivity);
        assertEquals(Arrays.asList("王小丽", "李明", "张华"), ChatJobsTest.texts(app, "cluster_name"));
        assertEquals(Arrays.asList("群主", "管理员"), ChatJobsTest.texts(app, "member_level_txtview"));
        app.click("李明").click("title_rightTv");
        assertTrue(text(app, "dialog_content").startsWith("@李明"));
    }

    /** My files ask for the phone's storage: the person's denial shows the screen's refusal, an allowance grants it. */
    @Test
    public void myFilesPermissionPrompt() throws Exception {
        AppDriver app = loggedIn().click("首页").click("left_actionbar_index");
        String myFiles = app.app.getString(R.string.msg_my_file);
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        assertArrayEquals(storage, app.click(myFiles).permissionPrompt());
        assertEquals("权限申请失败,请手动允许后重试", app.answer(false).newToast());
        assertArrayEquals(storage, app.back().click(myFiles).permissionPrompt()); // still denied: asked again
        assertNull(app.answer(true).newToast());
        assertNull(app.permissionPrompt());
        assertEquals(PackageManager.PERMISSION_GRANTED, app.app.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        assertEquals("课程安排.txt", text(app.click("两个月前"), "file_name"));
    }

    /** My files (home, personal panel): a file of a chat, listed by the server, opens and downloads. */
    @Test
    public void netFilesAndDownload() throws Exception {
        AppDriver app = loggedIn().click("首页").click("left_actionbar_index");
        shadowOf(app.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.click(app.app.getString(R.string.msg_my_file));
        assertTrue(app.activity() instanceof MsgFileSelectActivity);
        app.click("两个月前").click("课程安排.txt");
        assertTrue(app.activity() instanceof DialogFileNetDetailActivity);
        app.click("msg_file_download_open");
        String open = app.app.getString(R.string.msg_file_open_bt);
        ChatJobsTest.until(app, () -> open.equals(text(app, "msg_file_download_open")));
        File got = new File(FileUtil.getFilePathByFormat(app.app, "txt"), "课程安排.txt");
        assertEquals("周一 高等数学\n周二 程序设计", new String(Files.readAllBytes(got.toPath()), "UTF-8"));
    }

    /** With TargetType 316 a student has no department of her own to open, so the organisation's top level shows. */
    @Test
    public void orgTopLevelWithoutOwnDepartment() throws Exception {
        AppDriver app = loggedIn().click("联系人");
        Urls.TargetType = ConfigConstant.ClientType_zyful;
        try {
            assertFalse(app.click("通讯录").find("示例大学").isEmpty());
        } finally {
            Urls.TargetType = ConfigConstant.ClientType_sudy;
        }
    }

    /** One person of the directory belongs to no department (orgId ""): the organisation still loads. */
    @Test
    public void orgTreeLoadsWithPersonOfNoDepartment() throws Exception {
        Path seed = Files.createTempFile("seed", ".json"); // eve (赵敏) without a department
        Files.writeString(seed, Files.readString(Paths.get("stubs/server/seed.json"))
                .replace("\"departmentId\": \"12\", \"identity\": \"1\", \"groups\": \"student\", \"hasPhoto\": \"0\", \"mobilePhone\": \"13800000005\"",
                        "\"departmentId\": \"\", \"identity\": \"1\", \"groups\": \"student\", \"hasPhoto\": \"0\", \"mobilePhone\": \"13800000005\""));
        System.setProperty("portalstub.seed", seed.toString());
        PortalServer.reset();
        try {
            AppDriver app = loggedIn().click("联系人").click("通讯录");
            assertFalse(app.find("示例大学").isEmpty());
            assertFalse(app.click("示例大学").click("计算机学院").find("陈强").isEmpty());
        } finally {
            System.clearProperty("portalstub.seed");
            PortalServer.reset();
        }
    }

    /** A paged directory run that an earlier process left half done resumes and ends: the stored permissions stay. */
    @Test
    public void resumedDirectoryRunKeepsPermissions() throws Exception {
        AppDriver app = loggedIn().click("联系人");
        PreferenceUtil prefs = PreferenceUtil.getInstance(app.app); // as the earlier process left them: page 2 of 2 next
        prefs.savePersistUser(SettingManager.Contact_Permissions, "dept:11");
        prefs.savePersistUser(SettingManager.Contact_Version, "0");
        prefs.savePersistUser(SettingManager.Contact_NewVersion, "1");
        prefs.savePersistUser(SettingManager.Contact_HadReadPage, 2L);
        prefs.savePersistUser(SettingManager.Contact_OpCount, 2005L);
        prefs.savePersistUser(SettingManager.Contact_UpdateTime, 0L);
        app.click("通讯录");
        ChatJobsTest.until(app, () -> "1".equals(prefs.queryPersistUserString(SettingManager.Contact_Version))); // the run ended
        assertEquals("dept:11", prefs.queryPersistUserString(SettingManager.Contact_Permissions));
    }

    /** Org tree to a card; its phone row opens the call/SMS menu, a mail row the mail app (none here: the app says so). */
    @Test
    public void orgCardPhoneAndMailRows() throws Exception {
        AppDriver app = loggedIn().click("联系人").click("通讯录").click("示例大学").click("计算机学院").click("陈强");
        assertTrue(app.activity() instanceof ContactUserDetailActivity);
        app.click("默认手机");
        assertTrue(app.activity() instanceof CallMsgPopupWindow);
        assertTrue(app.view("发送短信").isShown());
        app.back().click("默认邮箱");
        assertEquals("请先安装邮件客户端", app.newToast()); // no mail app on this phone
    }

    /** The organisation's search lists the people whose name, or whose phone number, holds what is typed. */
    @Test
    public void orgSearchByNameAndNumber() throws Exception {
        AppDriver app = loggedIn().click("联系人").click("通讯录").click("search_contact").type("searchtext_sc", "陈");
        assertEquals(Arrays.asList("陈强"), ChatJobsTest.texts(app, "name_searchresult"));
        app.type("searchtext_sc", "13800000003");
        assertEquals(Arrays.asList("张华"), ChatJobsTest.texts(app, "name_searchresult"));
    }

    /** A sent message of the outbox whose text holds a percent sign: drawn again, it still reads the same. */
    @Test
    public void groupSendRowDrawnAgain() throws Exception {
        seedOutbox("%E6%BB%A1%E5%88%86100%25"); // the server keeps the text URL-encoded: "满分100%"
        try {
            AppDriver app = loggedIn().click("联系人").click("group_msg_top");
            assertEquals("满分100%", text(app, "content"));
            ((ListView) app.view("groupmessage_listView")).invalidateViews(); // the rows are drawn again, as after a scroll
            assertEquals("满分100%", text(app.settle(), "content"));
        } finally {
            System.clearProperty("portalstub.seed");
            PortalServer.reset();
        }
    }

    /** The server's seed with one message in alice's outbox, its text as the server keeps it (URL-encoded). */
    static void seedOutbox(String content) throws Exception {
        Path seed = Files.createTempFile("seed", ".json");
        Files.writeString(seed, Files.readString(Paths.get("stubs/server/seed.json")).replaceFirst("\\{",
                "{\"groupSends\": [{\"messageId\": \"9001\", \"opUserId\": 1001, \"channels\": [], \"recipients\": [],"
                        + " \"content\": \"" + content + "\", \"sendAuthor\": \"uc_u:(1001)王小丽\", \"timeStamp\": 1717000000000}],"));
        System.setProperty("portalstub.seed", seed.toString());
        PortalServer.reset();
    }

    /** A finger drawn down the list from its top and lifted: a pull to refresh. */
    static AppDriver pullDown(AppDriver app, String name) {
        View v = app.view(name);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(down, down + i * 16, action, at[0] + v.getWidth() / 2f, at[1] + 10 + 40 * Math.min(i, 9), 0);
            v.getRootView().dispatchTouchEvent(e);
            e.recycle();
        }
        return app.settle();
    }

    /** The outbox pulled down after the server dropped the session: it refuses the list, and the refresh ends. */
    @Test
    public void groupSendRefreshRefused() throws Exception {
        seedOutbox("%E7%8F%AD%E4%BC%9A"); // "班会"
        try {
            AppDriver app = loggedIn().click("联系人").click("group_msg_top");
            PortalServer.reset(); // sessions dropped: the server answers "not logged in"
            assertTrue(pullDown(app, "groupmessage_listView").find("正在刷新...").isEmpty());
            assertEquals("班会", text(app, "content")); // the list as it was
        } finally {
            System.clearProperty("portalstub.seed");
            PortalServer.reset();
        }
    }

    /** The outbox pulled down while the server can't be reached: the refresh ends. */
    @Test
    public void groupSendRefreshUnreachable() throws Exception {
        seedOutbox("%E7%8F%AD%E4%BC%9A"); // "班会"
        AppDriver app = loggedIn().click("联系人").click("group_msg_top");
        int port = URI.create(PortalServer.baseUrl()).getPort(), chat = PortalServer.xmppPort();
        System.clearProperty("portalstub.seed");
        PortalServer.stop();
        try {
            assertTrue(pullDown(app, "groupmessage_listView").find("正在刷新...").isEmpty());
        } finally {
            PortalServer.start(port, chat);
        }
    }
}
