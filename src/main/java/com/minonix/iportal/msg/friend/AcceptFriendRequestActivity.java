/*
 * Screen for accepting one incoming friend request. onCreate reads the sender from the intent
 * extras, shows their avatar and name, and starts an HTTP friend-list sync. That sync caches
 * groups and friends in the local database and then calls querySystemGroup, which picks the group
 * with id -1 as the default and makes the group label open a picker. Pressing the title-bar text
 * sends an acceptAddFriend command over XMPP. On a "1" reply the screen marks the verify chat,
 * stores the new friend, bumps the stored friend_list_version and returns to
 * DialogRequestActivity. The groupId and clickable fields gate when that command may be sent.
 */
package com.minonix.iportal.msg.friend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.j256.ormlite.dao.Dao;
import com.loopj.android.http.RequestParams;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.broadcast.Command;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.msg.Chat;
import com.minonix.iportal.db.user.Friend;
import com.minonix.iportal.db.user.Group;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.msg.dialog.DialogRequestActivity;
import com.minonix.iportal.service.xmpp.Address;
import com.minonix.iportal.service.xmpp.IQResponseHandler;
import com.minonix.iportal.service.xmpp.XMPPManager;
import com.minonix.iportal.util.FriendUtil;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.ShowHeadUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.view.CircleImageView;

import cz.msebera.android.httpclient.Header;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are filled once in onCreate from the extras; groupId and groupName are rewritten by
 * querySystemGroup and by the picker result, with whichever runs last winning.
 */
@NBSInstrumented
public class AcceptFriendRequestActivity extends SudyActivity {

    public NBSTraceUnit _nbs_trace;

    /**
     * Sender and request details as received; they are forwarded unchanged in the acceptAddFriend
     * params and are not validated here.
     */
    private String fromUserId;
    private String fromUserName;
    private String targetNoteName;
    private String targetCategoryId;

    /**
     * Key of the local Chat row for this request; it is sent as messageId and used to look that
     * row up again after a successful accept.
     */
    private String chatId;

    private String groupName;

    private TextView userNameTextView;
    private TextView goupNameTextView;
    private EditText remarkTextView;

    private CircleImageView iconImage;

    /**
     * 0 means no group has been chosen yet, and handleFriendRequest refuses to send while it is 0;
     * querySystemGroup sets -1 and the picker can set any id it returns.
     */
    private long groupId = 0;
    /**
     * Current user's id, stamped as ownerId on every Group and Friend written by this screen.
     */
    private long userId = 0;

    //Database
    private DBHelper dbHelper;
    private Dao<Friend, Long> friendDao;
    private Dao<Group, Long> groupDao;
    private Dao<Chat, String> chatDao;

    /**
     * Cleared just before the command is sent and set back in both XMPP callbacks, so taps made
     * while a request is in flight are ignored.
     */
    private boolean clickable = true;

    /**
     * Creates the helper on first use and reuses it after that; insertDataToDb also assigns the
     * field through this method.
     */
    private DBHelper getHelper() {
        if (dbHelper == null) {
            dbHelper = DBHelper.getInstance(this);
        }
        return dbHelper;
    }

    /**
     * Runs from onCreate after super.onCreate, so the views are looked up after the layout has
     * been set.
     */
    private void loadLaoutViews() {
        iconImage = (CircleImageView) findViewById(R.id.user_icon);
        userNameTextView = (TextView) findViewById(R.id.user_name);
        remarkTextView = (EditText) findViewById(R.id.user_remark);
        goupNameTextView = (TextView) findViewById(R.id.user_group);
    }

    protected void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_msg_friendadd_done);
    }

    /**
     * The right-hand title text set here is the button whose id onClick reacts to.
     */
    @Override
    protected void initWidght() {
        super.initWidght();
        this.setTitleBack(true, R.drawable.nav_back_white);
        this.setTitleName("选择位置");
        this.setTitleNameColor(ContextCompat.getColor(this, R.color.white));
        this.setTitleRightText("完成");
        this.setTitleRightTextColor(ContextCompat.getColor(this, R.color.white));
        this.setToolBarColor(R.color.primaryColor);
    }

    /**
     * Only title_rightTv does anything; its case has no break and falls into default, which just
     * breaks. The enter and exit calls bracket the handler for click tracing.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.title_rightTv: {
                handleFriendRequest();
            }
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        loadLaoutViews();
        userId = SeuMobileUtil.getCurrentUserId();

        // A missing fromUserId, fromUserName or targetNoteName, or missing extras, throws on
        // toString; that is logged, and every field after the failing one stays null.
        Bundle extras = getIntent().getExtras();
        try {
            fromUserId = extras.get("fromUserId").toString().trim();
            fromUserName = extras.get("fromUserName").toString().trim();
            targetNoteName = extras.get("targetNoteName").toString().trim();
            targetCategoryId = extras.getString("targetCategoryId");
            chatId = extras.getString("chatId");
        } catch (Exception e) {
            SeuLogUtil.error(e);
        }

        ShowHeadUtil.getInstance(
                        this.getApplicationContext())
                .showNormalDetailHead(new Address(fromUserId).getPath(), iconImage);
        // The sync is asynchronous. Until querySystemGroup runs at its end, groupId stays 0 and
        // the group label has no click listener.
        getFriendListFromNet();
        userNameTextView.setText(fromUserName);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Runs its checks in order: no logged-in user, remark longer than 8 characters after trimming
     * (for example "abcdefghi" is rejected, "abcdefgh" passes), groupId still 0, and finally a
     * request already in flight.
     */
    private void handleFriendRequest() {
        if (SeuMobileUtil.getCurrentUser() == null) {
            return;
        }
        String remark = remarkTextView.getText().toString().trim();
        if (remark.length() > 8) {
            toast("输入的长度超过最大长度");
            return;
        }
        if (groupId == 0) {
            toast("好友分组未加载完成,请稍候");
            return;
        }
        // The in-flight guard comes after the input checks, so a rejected tap never leaves the
        // button locked.
        if(!clickable){
            return;
        }else{
            clickable  = false;
        }
        //处理好友请求
        Command fromClient = new Command();
        fromClient.setMethod("acceptAddFriend");
        Map<String, Object> params = new HashMap<>();
        params.put("targetUserId", fromUserId);
        params.put("targetUserName", fromUserName);
        params.put("targetCategoryId", targetCategoryId);
        params.put("targetNoteName", targetNoteName);
        params.put("categoryId", groupId);
        params.put("messageId", chatId);
        // The note name is sent untrimmed, while the length check above measures the trimmed text.
        params.put("noteName", remarkTextView.getText().toString());
        // The current user is sent as "u:" followed by the numeric id, for example "u:42".
        params.put("fromUserId", "u:" + SeuMobileUtil.getCurrentUser().getId());
        params.put("fromName", SeuMobileUtil.getCurrentUser().getUserName());
        fromClient.setParams(params);

        XMPPManager.getInstance().sendCommand(fromClient, new IQResponseHandler() {

            @Override
            protected void success(String result) {
                // Re-enables the button before looking at the reply, so the user can retry
                // whatever the outcome.
                clickable = true;
                // Non-"1" replies go straight to insertFriendToDb, which shows the server's
                // reason. A reply that is not JSON fails parsing there too and is only logged.
                if (!isAcceptResultOk(result)) {
                    insertFriendToDb(result);
                    return;
                }
                try {
                    chatDao = getHelper().getChatDao();
                    Chat chat = chatDao.queryForId(chatId);
                    // The verify state is set only for chats whose subtype is im_friendVerify, but
                    // any chat that is found is written back.
                    if (chat != null) {
                        if (chat.getImSysSubtype().equals("im_friendVerify")) {
                            chat.setImFriendVerifyState("1");
                        }
                        chatDao.update(chat);
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                    SeuLogUtil.error(e);
                }
                toast("你们已经成为好友");
                // The success toast is shown only for a "1" result; other results show the
                // server's reason above and keep this screen open.
                insertFriendToDb(result);
                // CLEAR_TOP with SINGLE_TOP finishes the activities above an existing
                // DialogRequestActivity, this one included, and hands the intent to that instance
                // instead of creating a new one.
                Intent it = new Intent(AcceptFriendRequestActivity.this, DialogRequestActivity.class);
                it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(it);
            }

            @Override
            protected void failure(int errorCode, String result) {
                toast("好友请求同意失败");
                clickable = true;
            }
        });
    }

    /**
     * optString yields "" for a missing key, so {} gives false. A numeric value is converted, so
     * {"result":1} gives true, and text that is not JSON gives false after logging.
     */
    private boolean isAcceptResultOk(String result) {
        try {
            return "1".equals(new JSONObject(result).optString("result"));
        } catch (JSONException e) {
            SeuLogUtil.error(e);
            return false;
        }
    }

    /**
     * Raises the locally stored list version by one, for example an empty string becomes "0" and
     * then "1", and "7" becomes "8". It then stores the single friend found in the reply's params
     * object.
     */
    private void insertFriendToDb(String params) {
        String versionTemp = PreferenceUtil.getInstance(this.getApplicationContext()).queryPersistUserString("friend_list_version");
        if (versionTemp.equals("")) {
            versionTemp = "0";
        }
        int version = Integer.parseInt(versionTemp) + 1;
        String formatVersion = "" + version;

        JSONObject object;
        try {
            object = new JSONObject(params);
            if (object.getString("result").equals("1")) {
                String data = object.get("params").toString();
                if (data != null && !data.equals("")) {
                    // The new version is saved before any friend fields are read. If a required
                    // key such as loginName is missing, getString throws, the error is logged and
                    // no friend is written, but the version has already changed.
                    PreferenceUtil.getInstance(getApplicationContext()).savePersistUser("friend_list_version", formatVersion);
                    JSONObject friendJson = object.getJSONObject("params");
                    Friend m = new Friend();
                    m.setId(Long.parseLong(friendJson.get("id").toString()));
                    m.setUserId(Long.parseLong(friendJson.get("userId").toString()));
                    m.setLoginName(friendJson.getString("loginName"));
                    m.setIconUrl(friendJson.getString("iconUrl"));
                    // Only the string "1" counts as true, here and for isActivated below.
                    m.setHasPhoto(friendJson.getString("hasPhoto") != null && friendJson.getString("hasPhoto").equals("1"));
                    m.setSex(friendJson.getString("sex"));
                    m.setMobilePhone(friendJson.getString("mobilePhone"));
                    m.setTelephone(friendJson.getString("telePhone"));
                    m.setEmail(friendJson.getString("email"));
                    m.setPinyin(friendJson.getString("pinyin"));
                    String noteName = friendJson.getString("noteName");
                    if (null != noteName && !noteName.equals("")) {
                        m.setRemark(noteName);
                    } else {
                        m.setRemark("");
                    }
                    m.setUserName(friendJson.getString("userName"));
                    m.setGroupId(Long.parseLong(friendJson.getString("groupId")));
                    m.setOwnerId(userId);
                    // field4 and isActivated are optional and default to "" and false when absent;
                    // every other key read with getString must be present.
                    m.setField4(friendJson.has("field4") ? friendJson.getString("field4") : "");
                    m.setActivated(friendJson.has("isActivated") && friendJson.getString("isActivated").equals("1"));
                    List<Friend> fList = new ArrayList<Friend>();
                    fList.add(m);
                    // Passing null for groups writes only this friend. insertDataToDb then calls
                    // querySystemGroup, which may reset the chosen group to -1.
                    insertDataToDb(fList, null);
                }
            } else {
                // A missing reason key throws here and is caught below, so the user then sees no
                // message.
                toast(object.getString("reason"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
    }

    /**
     * Handles the MsgGroupManageActivity result. Each extra is applied only if present, so a
     * result carrying just groupId changes the id but keeps the old label.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == SettingManager.MsgGroupManageActivity_ForResult) {
            if (null != data) {
                if (!(data.getExtras().get("groupId") == null)) {
                    groupId = Long.parseLong(data.getExtras().get("groupId").toString());
                }

                if (!(data.getExtras().get("groupName") == null)) {
                    groupName = data.getExtras().get("groupName").toString();
                    goupNameTextView.setText(groupName);
                }
            }

        }
    }

    /**
     * Clears FriendUtil.initDone, which is set back only in querySystemGroup. With no logged-in
     * user it returns early, so initDone stays false, groupId stays 0 and the group picker is
     * never enabled.
     */
    private void getFriendListFromNet() {
        FriendUtil.initDone = false;
        String version = PreferenceUtil.getInstance(getApplicationContext()).queryPersistUserString("friend_list_version");
        if (SeuMobileUtil.getCurrentUser() == null) {
            return;
        }
        RequestParams params = new RequestParams();
        // The version is sent only when one is stored; with none, the request has no version
        // parameter.
        if (null != version && !version.equals("")) {
            params.put("version", version);
        }
        params.setNeedLogin(true);
        Log.e("devuser accent获取好友数据接口：", Urls.Query_Friend_List_URL + params.toString());
        // Every outcome except a null success response ends in querySystemGroup, either directly
        // or through insertDataToDb, so the default group and the picker are set up even when the
        // sync fails.
        SeuHttpClient.getClient().post(Urls.Query_Friend_List_URL, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                querySystemGroup();
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response != null) {
                    try {
                        String result = response.getString("result");
                        if (result.equals("1")) {
                            String version = response.getString("version");
                            List<Group> grList = new ArrayList<Group>();
                            List<Friend> frList = new ArrayList<Friend>();
                            // Each data element is a group with its friends nested inside it; each
                            // friend's groupId is taken from the enclosing group's id, not from
                            // the friend object.
                            JSONArray dataarr = response.getJSONArray("data");
                            for (int i = 0; i < dataarr.length(); i++) {
                                JSONObject o = dataarr.getJSONObject(i);
                                Group g = new Group();
                                g.setId(Long.parseLong(o.get("id").toString()));
                                g.setName(o.getString("name"));
                                // Sort is always written as 0 and isSystem and isBlackList count
                                // only when they equal "1", so a synced group's local sort value
                                // is replaced with 0.
                                g.setSort(0);
                                g.setSystem(o.getString("isSystem") != null && o.getString("isSystem").equals("1"));
                                g.setBlackList(o.getString("isBlackList") != null && o.getString("isBlackList").equals("1"));
                                g.setOwnerId(userId);
                                grList.add(g);
                                JSONArray friendArr = o.getJSONArray("friends");
                                for (int j = 0; j < friendArr.length(); j++) {
                                    JSONObject fri = friendArr.getJSONObject(j);
                                    Friend m = new Friend();
                                    m.setId(Long.parseLong(fri.get("id").toString()));
                                    m.setUserId(Long.parseLong(fri.get("userId").toString()));
                                    m.setLoginName(fri.getString("loginName"));
                                    m.setHasPhoto(fri.getString("hasPhoto") != null && fri.getString("hasPhoto").equals("1"));
                                    m.setMobilePhone(fri.getString("mobilePhone"));
                                    m.setTelephone(fri.getString("telePhone"));
                                    m.setEmail(fri.getString("email"));
                                    m.setPinyin(fri.getString("pinyin"));
                                    String noteName = fri.getString("noteName");
                                    if (null != noteName && !noteName.equals("")) {
                                        m.setRemark(noteName);
                                    } else {
                                        m.setRemark("");
                                    }
                                    m.setActivated(fri.has("isActivated") && fri.getString("isActivated").equals("1"));
                                    m.setUserName(fri.getString("userName"));
                                    m.setGroupId(Long.parseLong(o.get("id").toString()));
                                    m.setOwnerId(userId);
                                    frList.add(m);
                                }
                            }
                            insertDataToDb(frList, grList);
                            // The server's version is stored after the writes. insertDataToDb
                            // catches its own SQLException, so the version is saved even if a
                            // write fails.
                            PreferenceUtil.getInstance(getApplicationContext()).savePersistUser("friend_list_version", version);
                        } else if (result.equals("-1")) {
                            querySystemGroup();
                        } else {
                            querySystemGroup();
                            SeuLogUtil.error(TAG, response.getString("reason"));
                        }
                    } catch (JSONException e) {
                        SeuLogUtil.error(e);
                        querySystemGroup();
                    }
                }
                super.onSuccess(statusCode, headers, response);
            }
        });
    }

    /**
     * Either list may be null. Groups are written before friends. createOrUpdate matches rows by
     * id, so repeating a sync updates rows instead of adding duplicates. querySystemGroup runs
     * only when no SQLException occurs.
     */
    void insertDataToDb(List<Friend> frList, List<Group> grList) {
        dbHelper = getHelper();
        try {
            friendDao = dbHelper.getFriendDao();
            groupDao = dbHelper.getGroupDao();
            if (grList != null) {
                for (Group g : grList) {
                    groupDao.createOrUpdate(g);
                }
            }
            if (frList != null) {
                for (Friend f : frList) {
                    friendDao.createOrUpdate(f);
                }
            }
            querySystemGroup();
        } catch (SQLException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
    }

    /**
     * Uses the cached group with id -1 as the default. If no such row exists, groupId and
     * groupName keep whatever value they had (0, or the picker's choice) and the label shows that
     * name.
     */
    void querySystemGroup() {
        try {
            groupDao = getHelper().getGroupDao();
            Group group = groupDao.queryForId((long) -1);
            if (group != null) {
                groupName = group.getName();
                groupId = -1;
            }
            goupNameTextView.setText(groupName);
        } catch (SQLException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
        // Set even after a database error, so other code waiting on FriendUtil.initDone is
        // released on every path through this method.
        FriendUtil.initDone = true;
        // Each call replaces the previous listener. Before the first call the label does not open
        // the picker.
        goupNameTextView.setOnClickListener((listener) -> {
            Intent it = new Intent(AcceptFriendRequestActivity.this, MsgGroupManageActivity.class);
            // Passes needBlack as "0" to the picker, whose result comes back through
            // onActivityResult under the same request code.
            it.putExtra("needBlack", "0");
            AcceptFriendRequestActivity.this.startActivityForResult(it, SettingManager.MsgGroupManageActivity_ForResult);
        });
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    /**
     * The state monitor is told about the start before the base call, and the end mark comes after
     * it, so the timing covers the base work.
     */
    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    /**
     * Reports the stop to the same monitor before the base call; there is no end mark for stop.
     */
    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }


}
