package com.minonix.iportal.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.minonix.iportal.AppDriver;
import com.minonix.iportal.AppTestRunner;
import com.minonix.iportal.MainActivity;
import com.minonix.iportal.R;
import com.minonix.iportal.msg.dialog.DialogClusterAlbumListActivity;
import com.minonix.iportal.msg.file.MsgFileSelectActivity;
import com.minonix.iportal.msg.friend.MsgFriendsAddConfirmActivity;
import com.minonix.iportal.msg.groupmsg.GroupMsgSelectReceiverActivity;
import com.squareup.picasso.PicassoProvider;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** J14-J18 (contacts, friends, groups, files, group send) from the app's start as alice, against the stub server. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class ContactsJobsTest {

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
        assertTrue(app.activity() instanceof MainActivity);
        return app.click("消息");
    }

    static String text(AppDriver app, String id) {
        return ((TextView) app.view(id)).getText().toString();
    }

    /** J14: friend groups from the server, local search, a friend's card, a remark saved on the server. */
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
    }

    /** J15: find a user, pick a friend group, send the request over XMPP. */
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

    /** J16: my groups from the server; a group opens its chat and its album list. */
    @Test
    public void myGroups() throws Exception {
        AppDriver app = loggedIn().click("联系人").click("group_top");
        app.click("软件工程项目组");
        assertEquals("软件工程项目组", text(app, "title_name"));
        app.click("其他").click("msg_group_other_album_layout");
        assertTrue(app.activity() instanceof DialogClusterAlbumListActivity);
        assertEquals("团建照片", text(app, "item_group_album_name"));
    }

    /** J17: pick a file from a group chat's "more" panel: the local files of the phone, by type. */
    @Test
    public void pickLocalFile() throws Exception {
        File doc = new File(Environment.getExternalStorageDirectory(), "Download/plan.docx");
        doc.getParentFile().mkdirs();
        Files.write(doc.toPath(), new byte[2048]);
        AppDriver app = loggedIn().click("联系人").click("group_top").click("软件工程项目组");
        shadowOf(app.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.click("dialog_more_icon");
        // the cell carries the click listener itself (a finger tap fires it, not the grid's item click)
        ((View) app.view("item_title_more#2").getParent()).performClick();
        app.settle().click("本机文件");
        assertTrue(app.activity() instanceof MsgFileSelectActivity);
        assertEquals("plan.docx", text(app, "file_name"));
        assertEquals("2.00KB", text(app, "file_size"));
    }

    /** J18: group send: outbox, roles from the server, compose, receivers (recent contacts). */
    @Test
    public void groupSend() throws Exception {
        AppDriver app = loggedIn().click("联系人").click("group_msg_top");
        assertEquals("群发", text(app, "title_name"));
        app.click("btn_new_construction");
        assertEquals("计算机学院", text(app, "depart_name#2"));
        app.click("计算机学院").click("btn_next_step").click("add_receiver_view");
        assertTrue(app.activity() instanceof GroupMsgSelectReceiverActivity);
        assertEquals("张华", text(app, "contacter_name"));
        assertEquals("李明", text(app, "contacter_name#2"));
    }
}
