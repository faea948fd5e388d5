/*
 * Shows one contact's profile and lets the current user message them, befriend or unfriend them,
 * edit a remark and toggle them as a frequent contact. loadData reads the intent extras, looks the
 * person up through ORMLite DAOs as a Friend row or a User row, and fills the header. ReadDataTask
 * then collects the names of the local fields that are set, and either merges them with the
 * server's attribute lists (getDataFromNet) or shows them alone (showView). Network callbacks
 * change the shared flags isFriend, msgTag, moreOperateTag, idsNames and isCanClick, and checkView
 * turns those flags into visibility and clickability. userId and myId must be set before the
 * background task and checkView read them.
 */
package com.minonix.iportal.msg;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.j256.ormlite.dao.Dao;
import com.loopj.android.http.RequestParams;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.contact.ContactItem;
import com.minonix.iportal.db.contact.Department;
import com.minonix.iportal.db.user.DepartmentUser;
import com.minonix.iportal.db.user.Friend;
import com.minonix.iportal.db.user.User;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.PreViewPhotoActivity;
import com.minonix.iportal.mine.contact.ContactSomeOneItem;
import com.minonix.iportal.msg.dialog.DialogPersonActivity;
import com.minonix.iportal.msg.friend.MsgFriendsAddConfirmActivity;
import com.minonix.iportal.service.xmpp.Address;
import com.minonix.iportal.ui.common.UICommonUtil;
import com.minonix.iportal.util.AlertDialogConfirmListener;
import com.minonix.iportal.util.AlertDialogUtil;
import com.minonix.iportal.util.BitmapUtil;
import com.minonix.iportal.util.FriendUtil;
import com.minonix.iportal.util.NetWorkHelper;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.ShowHeadResult;
import com.minonix.iportal.util.ShowHeadUtil;
import com.minonix.iportal.util.SystemConfigUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.bulr.UtilBitmap;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.minonix.iportal.view.CircleImageView;
import com.minonix.iportal.view.HeadZoomScrollView;
import com.minonix.iportal.xlistview.SimpleScrollListView;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.SoftReference;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注意：此Activity中有根据Urls类中的变量进行显示或隐藏相应的View
 */
@NBSInstrumented
public class ContactUserDetailActivity extends SudyActivity implements HeadZoomScrollView.OnScrollListener, View.OnTouchListener {
    public NBSTraceUnit _nbs_trace;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Id read from the "user" extra. On the friend route it is the Friend row's primary key; on
     * every other route it is used directly as the user id.
     */
    private long contactId;
    /**
     * Cleared only when the local user row is the logged-in user. checkView then hides the remark
     * row.
     */
    private boolean hasRemarkTag = true;

    /**
     * Friend row from the local table or built from the server's check response. addFriend reads
     * its userId and groupId when deleting.
     */
    private Friend friend;
    /**
     * Chooses what addFriend does: confirm and delete when true, open the add-friend screen when
     * false.
     */
    private boolean isFriend = false; // 是否是好友
    /**
     * True once a local User row was found. It selects which avatar helper getDataFromNet uses and
     * which msgTag value is restored after a friend is deleted.
     */
    private boolean isInLocal = false;
    /**
     * Shared between loadData, the background read in ReadDataTask and the network callback, which
     * overwrites its fields with server values before rendering.
     */
    private User user;

    /**
     * The DAOs are fetched lazily from the shared DBHelper, and each method reassigns them before
     * use.
     */
    private Dao<Friend, Long> friendDao;
    private Dao<Department, Long> deptDao;
    private Dao<DepartmentUser, Long> deptUserDao;

    private ImageView backIv;
    private ImageView headerBg; // 头部的背景图
    private Button sendMsgBtn; // 发送消息按钮
    private Button addFriendBtn; // 添加好友按钮
    private CircleImageView headImage; // 用户头像
    private TextView userNameTv; // 用户昵称
    private TextView userJob; // 用户职务
    private TextView titleTv; // 标题
    private TextView signatureTv;
    /**
     * Last avatar location returned by ShowHeadUtil. It feeds the blurred header and the
     * full-screen preview, and stays null until an avatar is resolved.
     */
    private String headUrl;
    private ImageView moreOptionView;
    private TextView mFavState;
    private SimpleScrollListView phoneListView;
    private SimpleScrollListView emailListView;
    private SimpleScrollListView imListView;
    private Toolbar toolbar;
    /**
     * Remark text sent to the remark editor. It is replaced by the editor's result or by the
     * server value, and written into t_m_user after a network load.
     */
    private String remarkContent = "";
    private TextView markTv;
    private TextView markTypeTv;
    private LinearLayout signatureLayout;
    private LinearLayout setMarkLayout;

    private TextView dormitoryContentView;
    private LinearLayout dormitoryLayout;

    private LinearLayout addLayout;

    private TextView addTv;

    /**
     * True when the person is known locally or the server friend check succeeded. It enables the
     * send button and decides how the frequent-contact row behaves in checkView.
     */
    private boolean msgTag = true;
    private final String GENERAL_CONTACT_ADD = "添加常用";
    private final String GENERAL_CONTACT_DELETE = "移除常用";

    private ContactSomeOneAdapter phoneAdapter;
    private ContactSomeOneAdapter emailAdapter;
    private ContactSomeOneAdapter imAdapter;
    /**
     * The adapters keep these exact list instances, so the lists are cleared and refilled in place
     * and then announced with notifyDataSetChanged; they must never be reassigned.
     */
    private ArrayList<ContactSomeOneItem> listPhone = new ArrayList<ContactSomeOneItem>();
    private ArrayList<ContactSomeOneItem> listEmail = new ArrayList<ContactSomeOneItem>();
    private ArrayList<ContactSomeOneItem> listLiveMsg = new ArrayList<ContactSomeOneItem>();
    /**
     * Sampled once in initView. It decides whether ReadDataTask asks the server or renders local
     * data only.
     */
    private boolean hasNet = false;
    private Bundle bundle;
    boolean generalContactAddedTag = false;
    private String userName;
    /**
     * Id of the person shown. Every server request, the frequent-contact check and the
     * self-comparison against myId use it.
     */
    private long userId;
    private long myId;

    /**
     * Shows the more-options icon when SendMsg_Need is also configured. Friend lookups set it and
     * deleting a friend clears it.
     */
    private boolean moreOperateTag = false;
    /**
     * Property names from the system config. They are applied with retainAll only when the profile
     * shown is the user's own.
     */
    private Set<String> restrainSet;
    /**
     * Frequent contacts stored in preferences as the text of a JSON array of objects carrying an
     * "id". checkFav parses it on every call.
     */
    private String idsNames;
    private String fromActivity;
    private HeadZoomScrollView zoomScrollView;
    
    /*DBHelper*/
    private DBHelper dbHelper;
    private Dao<User, Long> userDao;
    
    /**
     * Lazily caches the app-wide DBHelper instance, so every DAO in this activity comes from the
     * same helper.
     */
    private DBHelper getHelper(){
    	if(dbHelper == null){
    		dbHelper = DBHelper.getInstance(this);
    	}
    	return dbHelper;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Tracing starts before super.onCreate, so the measurement covers the whole creation up to
    	// activityCreateEndIns.
    	NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);

        // 统计
        Map<String, Object> m = new HashMap<String, Object>();
        m.put("className", "ContactsFragment");
        m.put("eventId", "contactsF");
        m.put("value", "联系人页面");
        MobclickAgent.onEventObject(activity, "contactsF", m);

        // The layout must be inflated before initView, because every findViewById there depends on
        // it.
        setContentView(R.layout.activity_contact_user_detail);

        initView();
        NBSAppInstrumentation.activityCreateEndIns();
    }


    /**
     * @Title: initView
     * @Description: 初始化控件并加载数据
     */
    private void initView() {
        hasNet = NetWorkHelper.isNetworkAvailable(getApplicationContext());
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleTv = (TextView) findViewById(R.id.title_name);
        backIv = (ImageView) findViewById(R.id.title_back);
        headerBg = (ImageView) findViewById(R.id.header);
        addLayout = (LinearLayout) findViewById(R.id.add);
        addTv = (TextView) findViewById(R.id.add_tv);
        mFavState = (TextView) findViewById(R.id.state_fav);
        headImage = (CircleImageView) findViewById(R.id.user_head);
        userNameTv = (TextView) findViewById(R.id.user_name);
        userJob = (TextView) findViewById(R.id.user_job);
        sendMsgBtn = (Button) findViewById(R.id.send_msg);
        // Both action buttons start hidden when the configuration does not need messaging.
        // checkView can hide them again later, but it never turns the add-friend button back on.
        if(Urls.SendMsg == ConfigConstant.SendMsg_NotNeed){
            sendMsgBtn.setVisibility(View.GONE);
        }else{
            sendMsgBtn.setVisibility(View.VISIBLE);
        }
        addFriendBtn = (Button) findViewById(R.id.add_friend);
        if(Urls.SendMsg == ConfigConstant.SendMsg_NotNeed){
            addFriendBtn.setVisibility(View.GONE);
        }else{
            addFriendBtn.setVisibility(View.VISIBLE);
        }
        signatureTv = (TextView) findViewById(R.id.signature);
        phoneListView = (SimpleScrollListView) findViewById(R.id.contact_some_one_phone);
        emailListView = (SimpleScrollListView) findViewById(R.id.contact_some_one_email);
        imListView = (SimpleScrollListView) findViewById(R.id.contact_some_one_im);
        markTv = (TextView) findViewById(R.id.mark);
        markTypeTv = (TextView) findViewById(R.id.mark_type);
        moreOptionView = (ImageView) findViewById(R.id.contactsomeone_moreoption_view);
        signatureLayout = (LinearLayout) findViewById(R.id.mark_layout);
        setMarkLayout = (LinearLayout) findViewById(R.id.set_mark_layout);
        dormitoryLayout = (LinearLayout) findViewById(R.id.dormitory_layout);
        dormitoryContentView = (TextView) findViewById(R.id.dormitory_content_view);

        // The scroll view enlarges this header container on overscroll and reports scroll offsets
        // to onScroll.
        RelativeLayout zoomView = (RelativeLayout) findViewById(R.id.zoomview);
        zoomScrollView = (HeadZoomScrollView) findViewById(R.id.scrollview);
        zoomScrollView.setZoomView(zoomView);


        // Every clickable view routes to this activity's onClick switch.
        backIv.setOnClickListener(this);
        sendMsgBtn.setOnClickListener(this);
        addFriendBtn.setOnClickListener(this);
        setMarkLayout.setOnClickListener(this);
        moreOptionView.setOnClickListener(this);
        zoomScrollView.setOnScrollListener(this);
        // The header image receives touches so that onTouch can tell whether the touch point lies
        // inside the frequent-contact row drawn above it.
        headerBg.setOnTouchListener(this);
        // Each adapter wraps one of the three field lists.
        phoneAdapter = new ContactSomeOneAdapter(this, listPhone);
        phoneListView.setAdapter(phoneAdapter);
        emailAdapter = new ContactSomeOneAdapter(this, listEmail);
        emailListView.setAdapter(emailAdapter);
        imAdapter = new ContactSomeOneAdapter(this, listLiveMsg);
        imListView.setAdapter(imAdapter);
        headImage.setOnClickListener(this);

        // Runs last because loadData writes into the views bound above.
        loadData();
    }

    /**
     * Returns the view's bounds in screen coordinates. For example, a view whose top-left corner
     * is at (100, 200) and whose size is 50 by 40 gives RectF(100, 200, 150, 240), which onTouch
     * compares with raw touch coordinates.
     */
    public static RectF calcViewScreenLocation(View view) {
        int[] location = new int[2];
        // 获取控件在屏幕中的位置，返回的数组分别为控件左顶点的 x、y 的值
        view.getLocationOnScreen(location);
        return new RectF(location[0], location[1], location[0] + view.getWidth(),
                location[1] + view.getHeight());
    }

    /**
     * Resolves who is shown, fills the header from local data and sets the flags. It then starts
     * the attribute load and applies an initial checkView; later network callbacks may change that
     * state.
     */
    private void loadData() {
        // restrainSet must exist before ReadDataTask or the network callback call retainAll with
        // it.
        loadRetrainSet();
        myId = SeuMobileUtil.getCurrentUserId();
        // Reads the cached frequent-contact list so that checkView can show the correct "+" or "-"
        // state before any network call.
        idsNames = PreferenceUtil.getInstance(ContactUserDetailActivity.this).queryPersistUserString("general_contact");

        // With no extras none of the branches runs. userId stays at its current value and the task
        // and checkView still run with it.
        bundle = getIntent().getExtras();
        if (bundle != null) {
            // Bundle.getLong returns 0 when the key is missing.
            contactId = bundle.getLong("user");
            userName = bundle.getString("userName");
            userNameTv.setText(userName == null ? "" : userName);
            if (bundle.getString("fromActivity") != null) {
                fromActivity = bundle.getString("fromActivity");
            }
            // 从好友列表跳转过来之后的逻辑
            if (bundle.getString("fromType") != null && bundle.getString("fromType").equals("friend")) {
                moreOperateTag = true;

                try {
                   friendDao = this.getHelper().getFriendDao();
                    friend = friendDao.queryForId(contactId);
                } catch (SQLException e) {
                    e.printStackTrace();
                    SeuLogUtil.error(e);
                }
                if (friend != null) {

                    userId = friend.getUserId();
                    // The department names end with trailing spaces, so they are trimmed before
                    // display. An empty result leaves the job line unchanged.
                    String departNames = queryDepartmentNamesForUid(friend.getUserId());
                    if (departNames != null && !"".equals(departNames)) {
                        userJob.setText(departNames.trim());
                        userJob.setVisibility(View.VISIBLE);
                    }
                    userNameTv.setVisibility(View.VISIBLE);

                    userNameTv.setText(friend.getUserName());

                    // 根据groupId来判断是不是好友
                    if (friend.getGroupId() == -10) {
                        isFriend = false;
                        addFriendBtn.setText("加好友");
                    } else {
                        isFriend = true;
                        addFriendBtn.setText("删除好友");
                    }
                }
                // 下面是处理用户头像
                String headResult = ShowHeadUtil.getInstance(getApplicationContext()).showFriendListHead(friend, headImage);
                if (headResult != null) {
                    headUrl = headResult;
                    showImage(headUrl, headerBg);
                }
            }else{ // 其他页面的跳转，比如直接点击某个用户
                // On the other routes contactId is the user id itself.
                String departNames = queryDepartmentNamesForUid(contactId);
                userId = contactId;

                try {
                    userDao = this.getHelper().getUserDao();
                    user = userDao.queryForId(contactId);
                } catch (SQLException e) {
                    e.printStackTrace();
                    SeuLogUtil.error(e);
                }

                if (user != null) {
                    isInLocal = true;
                    // Viewing one's own profile: no more-options icon and no remark row.
                    if (myId == user.getId()) {
                        moreOperateTag = false;
                        hasRemarkTag = false;
                    } else {
                        // 下面先根据本地数据来初始化【备注】
                        if (user.getRemark() != null && !"".equals(user.getRemark())) {
                            markTv.setText(user.getRemark());
                            remarkContent = user.getRemark();
                            markTypeTv.setText("备注");
                        } else {
                            markTypeTv.setText("设置备注");
                        }
                        // With messaging enabled, the friend row is matched by both userId and
                        // ownerId, so only rows stored for the current account count.
                        if (Urls.NeedMsg == 1) {
                            try {
                                friendDao = this.getHelper().getFriendDao();
                                friend = friendDao.queryBuilder().where().eq("userId", contactId)
                                        .and().eq("ownerId", myId).queryForFirst();
                            } catch (SQLException e) {
                                e.printStackTrace();
                                SeuLogUtil.error(e);
                            }
                            if (friend != null) {
                                moreOperateTag = true;
                                if (friend.getGroupId() == -10) {
                                    isFriend = false;
                                    addFriendBtn.setText("加好友");
                                } else {
                                    isFriend = true;
                                    addFriendBtn.setText("删除好友");
                                }
                            } else if(Urls.IndexBarType==ConfigConstant.IndexBarType_Need && Urls.NeedMsg == 1 && Urls.NanWaiTeacher == ConfigConstant.NanWaiTeacher_Not){
                                checkFriendById(contactId);
                            }
                        }
                    }
                    // On this route departNames was computed before the user lookup, so it is
                    // shown even when the name is still empty.
                    userJob.setText(departNames.trim());
                    userJob.setVisibility(View.VISIBLE);
                    userNameTv.setVisibility(View.VISIBLE);
                    userNameTv.setText(user.getUserName());

                    // 下面是处理用户头像
                    String headResult = ShowHeadUtil.getInstance(getApplicationContext()).showContactListHead(user, headImage);
                    if (headResult != null) {
                        headUrl = headResult;
                        showImage(headUrl, headerBg);
                    }
                }else{// 本地没有该用户
                    // An unknown user disables messaging until checkFriendById, if it runs,
                    // reports success and sets msgTag back to true.
                    msgTag = false;
                    isInLocal = false;

                    if(Urls.IndexBarType==ConfigConstant.IndexBarType_Need && Urls.NeedMsg == 1 && Urls.NanWaiTeacher == ConfigConstant.NanWaiTeacher_Not){
                        checkFriendById(contactId);
                    }
                }
            }
        }

        // checkView runs right away with the local flags. The server callbacks call it again once
        // they finish.
        initListViewsData();
        checkView();
    }

    /**
     * Clears the lists before the reload, because showView only appends. Running this twice
     * without clearing would duplicate the rows.
     */
    private void initListViewsData() {
        listPhone.clear();
        listEmail.clear();
        listLiveMsg.clear();
        new ReadDataTask().execute();
    }

    @Override
    public void onClick(View v) {
    	NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.send_msg:
                // 发消息
                sendMessage();
                break;
            case R.id.add_friend:
                // 加好友或删除好友
                addFriend();
                break;
            case R.id.set_mark_layout:
                // 设置备注
                setMark();
                break;
            case R.id.contactsomeone_moreoption_view:
                moreListener();
                break;
            case R.id.user_head:
                toPreviewUserImage();
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Opens the preview with headUrl, which may still be null if no avatar was resolved.
     */
    private void toPreviewUserImage() {
        Intent intent = new Intent(activity, PreViewPhotoActivity.class);
        intent.putExtra("url", headUrl);
        startActivity(intent);
    }

    // 更多item处理
    private void moreListener() {
        // Refreshes the friend data from the server before opening the options screen, which
        // reports back through onActivityResult.
        FriendUtil.initFriendFomeNet(getApplicationContext());

        Intent intent = new Intent(this, MoreOperationAboutFriendActivity.class);
        intent.putExtra("fromActivity", fromActivity);
        intent.putExtra("userId", userId);
        startActivityForResult(intent, SettingManager.MoreOperationAboutFriendActivity_ForResult);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not RESULT_OK, including a cancelled editor, leave the screen
        // unchanged.
        if(resultCode != RESULT_OK){
           return;
        } 
        if (requestCode == SettingManager.ContactMarkEditActivity_ForResult) {
            if (data == null) {
                return;
            }
            if (data.getStringExtra("remark") == null) {
                return;
            }
            // A blank remark only switches the label back to "设置备注". The untrimmed text is still
            // stored and shown below.
            if (data.getStringExtra("remark").trim().equals("")) {
                markTypeTv.setText("设置备注");
            } else {
                markTv.setText(data.getStringExtra("remark"));
                markTypeTv.setText("备注");
            }
            remarkContent = data.getStringExtra("remark");
            markTv.setText(remarkContent);
        }
        if( requestCode == SettingManager.MoreOperationAboutFriendActivity_ForResult){
            if (data != null) {
            	// The "notFriend" extra, false when missing, becomes the new more-options flag. A
            	// null Intent keeps the old value.
            	moreOperateTag = data.getBooleanExtra("notFriend",false);
            }
              // Reruns the whole setup, which rebinds the views and reloads the data with the
              // flags above.
              initView();
        }
    }

    /**
     * The editor receives the user id and the current remark, and returns "remark" under the
     * ContactMarkEditActivity request code.
     */
    private void setMark() {
        Intent intent = new Intent(getApplicationContext(), ContactMarkEditActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("remark", remarkContent);
        intent.putExtra("fromType", "user");
        startActivityForResult(intent, SettingManager.ContactMarkEditActivity_ForResult);
    }

    private void addFriend() {
        if (isFriend) {
            // 删除好友
            AlertDialogUtil.confirm(activity, new AlertDialogConfirmListener() {
                @Override
                public void onConfirm() {
                    // Sends the friend's user id as a string, together with its group, to the
                    // delete endpoint.
                    deleteDataFromNet("" + friend.getUserId(), friend.getGroupId());
                }
            }, new String[]{getResources().getString(R.string.tip_delete_friend_before)});
        } else {
            // Non-friends go to the add-friend confirmation screen, which is told which screen
            // opened it.
            Intent intent = new Intent(getApplicationContext(), MsgFriendsAddConfirmActivity.class);
            intent.putExtra("userId", userId);
            intent.putExtra("userName", userName);
            intent.putExtra("from", "ContactUserDetailActivity");
            startActivity(intent);
        }
    }

    private void sendMessage() {
        Intent intent = new Intent(getApplicationContext(), DialogPersonActivity.class);
        // Both ends are passed as Address strings of type "u". The target is left out when the
        // profile shown is one's own.
        intent.putExtra("userId", new Address("u", "" + myId).toString());
        if (myId != userId) {
            intent.putExtra("targetId", new Address("u", "" + userId).toString());
            intent.putExtra("targetName", userName);
        }
        startActivity(intent);
    }

    /**
     * Toggles the entry: it removes the person when checkFav finds them in idsNames and adds them
     * otherwise.
     */
    private void addFav() {
        if (checkFav()){
            this.deleteGeneralContactFromNet(userId);
        }else{
            ContactItem contactItem = new ContactItem();
            contactItem.setId(userId);
            contactItem.setName(userName);
            this.addGeneralContactToNet(contactItem);
        }
    }

    /**
     * 删除接口
     *
     * @param JSONString
     * @param groupId
     */

    private void deleteDataFromNet(String JSONString, long groupId) {
        RequestParams params = new RequestParams();
        JSONObject jsonObject = new JSONObject();
        JSONArray userIdList = new JSONArray();
        // 下面是构造json参数
        try {
            jsonObject.put("groupId", groupId);
            userIdList.put(JSONString);
            jsonObject.put("userId", userIdList);
        } catch (JSONException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
        params.put("friendDelete", jsonObject);
        // The request is flagged as needing a logged-in session.
        params.setNeedLogin(true);

        SeuHttpClient.getClient().post(Urls.DeleteFriend_URL, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                if (response != null) {
                    try {
                        // Only a "result" of "1" counts as success. Any other value logs the
                        // server's "reason".
                        if (response.getString("result").equals("1")) {
                            addFriendBtn.setText(getResources().getString(R.string.friend_add_des));
                            isFriend = false;
                            moreOperateTag = false;
                            toast(getResources().getString(R.string.tip_delete_friend_ed));

                            try {
                                // Removes the cached friend row by its primary key, so a later
                                // reload falls back to the non-friend state.
                                getHelper().getFriendDao().executeRaw("delete from t_m_friend where id=?", String.valueOf(friend.getId()));
                            } catch (SQLException e) {
                                e.printStackTrace();
                                SeuLogUtil.error(e);
                            }
                            // After deletion, messaging stays enabled only for a person present in
                            // the local user table.
                            if(isInLocal){
                                msgTag = true;
                            }else{
                                msgTag = false;
                            }
                            checkView();
                        } else {
                            SeuLogUtil.error(TAG, response.getString("reason"));
                        }
                    } catch (JSONException e) {
                        SeuLogUtil.error(e);
                    }
                }
                super.onSuccess(statusCode, headers, response);
            }
        });

    }

    /**
     * 常用联系人的添加到后台
     *
     * @param group
     */
    private void addGeneralContactToNet(ContactItem group) {
        RequestParams params = new RequestParams();
        params.put("act", "add");
        params.put("userId", group.getId());
        params.setNeedLogin(true);

        SeuHttpClient.getClient().post(Urls.FavoriteContacts_URL, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response != null) {
                    try {
                        if (response.getString("result").equals("1")) {

                            JSONArray arrays = response.getJSONArray("data");
                            // 更新PersistUserString
                            PreferenceUtil.getInstance(getApplicationContext()).savePersistUser("general_contact", !(arrays instanceof JSONArray) ? arrays.toString() :  NBSJSONArrayInstrumentation.toString( arrays) );
                            // Switches the row to its remove state so that the next touch calls
                            // deleteGeneralContactFromNet.
                            mFavState.setText("-");
                            addTv.setText("移除常用");

                            idsNames = !(arrays instanceof JSONArray) ? arrays.toString() :  NBSJSONArrayInstrumentation.toString( arrays);
                            generalContactAddedTag = true;

                            toast("添加成功");
                        } else {
                            String msg = response.getString("reason");
                            SeuLogUtil.error(TAG, msg);
                        }
                    } catch (JSONException e) {
                        SeuLogUtil.error(e);
                    }
                }
                super.onSuccess(statusCode, headers, response);
            }
        });
    }

    /**
     * 常用联系人从网上删除
     *
     * @param id
     */
    private void deleteGeneralContactFromNet(long id) {
        RequestParams params = new RequestParams();
        params.put("act", "del");
        params.put("userId", id);
        params.setNeedLogin(true);

        SeuHttpClient.getClient().post(Urls.FavoriteContacts_URL, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response != null) {
                    try {
                        if (response.getString("result").equals("1")) {

                            JSONArray arrays = response.getJSONArray("data");
                            // 更新PersistUserString
                            PreferenceUtil.getInstance(getApplicationContext()).savePersistUser("general_contact", !(arrays instanceof JSONArray) ? arrays.toString() :  NBSJSONArrayInstrumentation.toString( arrays));
                            generalContactAddedTag = false;
                            mFavState.setText("+");
                            addTv.setText("添加常用");

                            idsNames = !(arrays instanceof JSONArray) ? arrays.toString() :  NBSJSONArrayInstrumentation.toString( arrays);

                            toast("删除成功");
                            // idsNames was updated just above, so checkFav reflects the server
                            // list here. For a person without messaging the row stays touchable
                            // only while they remain a frequent contact.
                            if (!msgTag){
                                if (checkFav()){
                                    isCanClick = true;
                                    addLayout.setClickable(true);
                                } else{
                                    isCanClick = false;
                                    addLayout.setClickable(false);
                                }
                            } else{
                                isCanClick = true;
                                addLayout.setClickable(true);
                            }

                        } else {
                            String msg = response.getString("reason");
                            SeuLogUtil.error(TAG, msg);
                        }
                    } catch (JSONException e) {
                        SeuLogUtil.error(e);
                    }
                }
                super.onSuccess(statusCode, headers, response);
            }
        });
    }

    /**
     * Reads the User row by userId on a worker thread and returns the names of its non-null fields
     * in a fixed order. onPostExecute on the UI thread then picks the network path or the
     * local-only path.
     */
    class ReadDataTask extends AsyncTask<Object, Integer, LinkedHashSet<String>> {

        @Override
        protected LinkedHashSet<String> doInBackground(Object... arg0) {
            LinkedHashSet<String> nativeList = new LinkedHashSet<String>();
            try {
                // Overwrites the shared user field with a fresh read, so the later rendering uses
                // this row.
                userDao = getHelper().getUserDao();
                user = userDao.queryForId(userId);
                if (user == null) {
                    // With no local row an empty set is returned. The network path can still build
                    // a user from the server data.
                    return nativeList;
                }
                if (user.getSex() != null) {
                    nativeList.add("Gender");
                }
                if (user.getUserName() != null) {
                    nativeList.add("userName");
                }
                if (user.getMobilePhone() != null) {
                    nativeList.add("mobilePhone");
                }
                if (user.getTelephone() != null) {
                    nativeList.add("ContactTel");
                }
                if (user.getSelefIntroduce() != null) {
                    nativeList.add("selfIntro");
                }
                if (user.getDormitoryTel() != null) {
                    nativeList.add("dormitoryTel");
                }
                // Field4 is never collected for the shtvu client type.
                if (Urls.TargetType != ConfigConstant.ClientType_shtvu && user.getField4() != null) {
                    nativeList.add("Field4");
                }
                if(user.getEmail() != null){
                    nativeList.add("Email");
                }
                if(user.getDormitoryAddr() != null){
                    nativeList.add("dormitory");
                }
            } catch (Exception e) {
                e.printStackTrace();
                SeuLogUtil.error(e);
            }
            return nativeList;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(LinkedHashSet<String> result) {
            super.onPostExecute(result);
            // hasNet was sampled in initView. When it is true the local names go to the server
            // request, which merges them with its own.
            if (hasNet) {
                getDataFromNet(result);
            } else {
                if (myId == userId) {
                    // The own-profile listing is limited to the configured properties.
                    result.retainAll(restrainSet);
                }
                showView(result);
            }
        }
    }

    /**
     * @return void    返回类型
     * @Title: loadRetrainSet
     * @Description: 加载全局配置
     */
    private void loadRetrainSet() {
        SystemConfigUtil systemConfigUtil = SystemConfigUtil.getInstance(getApplicationContext());
        // The property names come from the system config, grouped by type.
        restrainSet = systemConfigUtil.getPropertyNamesByType();
    }

    /**
     * Static and parsed from the server's "identity" attribute, so its value outlives this
     * activity instance.
     */
    public static int identity;

    /**
     * 请求属性
     *
     * @param nativeList
     */
    private void getDataFromNet(final LinkedHashSet<String> nativeList) {
        String url;
        RequestParams params = new RequestParams();
        params.put("userId", userId);
        if (myId == userId) {
            url = Urls.FindUserAttribute_URL;
        } else {
            url = Urls.ShowUserAttribute_URL;
        }
        params.setNeedLogin(true);

        SeuHttpClient.getClient().post(url, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, java.lang.Throwable throwable, JSONObject errorResponse) {
                // On failure the screen falls back to the local field names, filtered the same way
                // as offline.
                super.onFailure(statusCode, headers, throwable, errorResponse);
                if (myId == userId) {
                    nativeList.retainAll(restrainSet);
                }
                showView(nativeList);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response != null) {
                    // Cleared again so the server data fully replaces whatever showView or an
                    // earlier load added.
                    listPhone.clear();
                    listEmail.clear();
                    listLiveMsg.clear();
                    try {
                        if (response.getString("result").equals("1")) {
                            LinkedHashSet<String> netList = new LinkedHashSet<String>();
                            ContactSomeOneItem item;
                            JSONObject data = response.getJSONObject("data");
                            //1.处理normal
                            JSONArray normalArray = data.getJSONArray("normal");
                            // 动态的联系人的属性，比如为空的字段就不显示了
                            User newUser = new User();
                            for (int i = 0; i < normalArray.length(); i++) {
                                JSONObject object = normalArray.getJSONObject(i);
                                String id = object.getString("id");
                                String value = object.getString("value");
                                if (id.equalsIgnoreCase("identity") && value.length() > 0) {
                                    identity = Integer.parseInt(value);
                                }
                                // Any casing of "email" is normalised to "Email", so it matches
                                // the local name and the checks below.
                                if (id.equalsIgnoreCase("email")) {
                                    id = "Email";
                                }
                                netList.add(id);

                                if (id.equalsIgnoreCase("Gender")) {
                                    if (user != null && value != null) {
                                        user.setSex(value);
                                    }
                                    newUser.setSex(value);
                                }
                                if (id.equalsIgnoreCase("selfIntro")) {
                                    newUser.setSelefIntroduce(value);
                                    if (user != null) {
                                        user.setSelefIntroduce(value);
                                    }
                                }

                                if (id.equalsIgnoreCase("mobilePhone")) {
                                    newUser.setMobilePhone(value);
                                    if (user != null) {
                                        user.setMobilePhone(value);
                                    }
                                }

                                if (id.equalsIgnoreCase("ContactTel")) {
                                    newUser.setTelephone(value);
                                    if (user != null) {
                                        user.setTelephone(value);
                                    }
                                }
                                if (id.equalsIgnoreCase("dormitoryTel")) {
                                    newUser.setDormitoryTel(value);
                                    if (user != null) {
                                        user.setDormitoryTel(value);
                                    }
                                }
                                if (id.equalsIgnoreCase("Field4")) {
                                    newUser.setField4(value);
                                    if (user != null) {
                                        user.setField4(value);
                                    }
                                }
                                if (id.equalsIgnoreCase("Email")) {
                                    newUser.setEmail(value);
                                    if (user != null) {
                                        user.setEmail(value);
                                    }
                                }
                                if (id.equalsIgnoreCase("dormitory")) {
                                    newUser.setDormitoryAddr(value);
                                    if (user != null) {
                                        user.setDormitoryAddr(value);
                                    }
                                }

                                // Field11 is stored as the station and appended to the department
                                // names after two spaces. It is only used when the value is
                                // non-empty.
                                if (id.equalsIgnoreCase("Field11")) {
                                    if (user != null) {
                                        user.setStation(value);
                                    }
                                    if (user != null && user.getStation() != null && user.getStation().length() > 0) {
                                        String departNames = queryDepartmentNamesForUid(userId);
                                        userJob.setText(departNames + "  " + value );
                                    }
                                }

                            }
                            if (user == null) {
                                // With no local row the server-built user is used, so the
                                // rendering below sees a non-null user.
                                user = newUser;
                            }
                            if (nativeList != null) {
                                // Server ids come first and local names are appended.
                                // LinkedHashSet keeps first-insertion order and drops duplicates:
                                // server [mobilePhone, Email] plus local [Gender, mobilePhone]
                                // gives [mobilePhone, Email, Gender].
                                netList.addAll(nativeList);
                            }
                            if (myId == userId) {
                                netList.retainAll(restrainSet);
                            }
                            // The signature is hidden for both the shtvu and luas client types
                            // here; the offline path only hides it for shtvu.
                            if (netList.contains("selfIntro") && user.getSelefIntroduce() != null && Urls.TargetType != ConfigConstant.ClientType_shtvu && Urls.TargetType != ConfigConstant.ClientType_luas) {
                                signatureLayout.setVisibility(View.VISIBLE);
                                signatureTv.setText(user.getSelefIntroduce());
                            } else {
                                signatureLayout.setVisibility(View.GONE);
                            }
                            if (netList.contains("dormitory") && user.getDormitoryAddr() != null) {
                                dormitoryLayout.setVisibility(View.VISIBLE);
                                dormitoryContentView.setText(user.getDormitoryAddr());
                            } else {
                                dormitoryLayout.setVisibility(View.GONE);
                            }
                            // Phone rows follow the order of netList, unlike showView, which
                            // always uses a fixed order. Field4 is also excluded for the byau
                            // client type.
                            for(String s : netList){
                                if (s.equals("Field4") && user.getField4() != null && Urls.TargetType != ConfigConstant.ClientType_shtvu && Urls.TargetType != ConfigConstant.ClientType_byau) {
                                    item = new ContactSomeOneItem();
                                    item.setId("Field4");
                                    item.setContent(user.getField4());
                                    item.setName("手机短号");
                                    item.setExtra(false);
                                    item.setType("联系方式");
                                    listPhone.add(item);
                                }else if (s.equals("ContactTel") && user.getTelephone() != null) {
                                    item = new ContactSomeOneItem();
                                    item.setId("ContactTel");
                                    item.setContent(user.getTelephone());
                                    item.setName("办公电话");
                                    item.setType("联系方式");
                                    item.setExtra(false);
                                    listPhone.add(item);
                                } else if (s.equals("dormitoryTel") && user.getDormitoryTel() != null) {
                                    item = new ContactSomeOneItem();
                                    item.setId("dormitoryTel");
                                    item.setContent(user.getDormitoryTel());
                                    item.setName("宿舍电话");
                                    item.setExtra(false);
                                    item.setType("联系方式");
                                    listPhone.add(item);
                                } else if (s.equals("mobilePhone") && user.getMobilePhone() != null){
                                    item = new ContactSomeOneItem();
                                    item.setId("mobilePhone");
                                    item.setContent(user.getMobilePhone());
                                    item.setName("默认手机");
                                    item.setType("联系方式");
                                    item.setExtra(false);
                                    listPhone.add(item);
                                }
                            }
                            if (netList.contains("Email") && user.getEmail() != null) {
                                item = new ContactSomeOneItem();
                                item.setId("Email");
                                item.setContent(user.getEmail());
                                item.setName("默认邮箱");
                                item.setExtra(false);
                                item.setType("邮箱");
                                listEmail.add(item);
                            }
                            //2.处理phone
                            JSONArray phoneArray = data.getJSONArray("phone");
                            if (phoneArray != null && phoneArray.length() > 0) {
                                for (int i = 0; i < phoneArray.length(); i++) {
                                    JSONObject object = phoneArray.getJSONObject(i);
                                    // Extra phone entries are built from their own id, value and
                                    // name, and appended after the standard fields.
                                    solveArray(object, "联系方式", listPhone);
                                }
                            }
                            //3.处理email
                            JSONArray emailArray = data.getJSONArray("mail");
                            if (emailArray != null && emailArray.length() > 0) {
                                for (int i = 0; i < emailArray.length(); i++) {
                                    JSONObject object = emailArray.getJSONObject(i);
                                    solveArray(object, "邮箱", listEmail);
                                }
                            }
                            //4.处理im
                            JSONArray imArray = data.getJSONArray("im");
                            if (imArray != null && imArray.length() > 0) {
                                for (int i = 0; i < imArray.length(); i++) {
                                    JSONObject object = imArray.getJSONObject(i);
                                    solveArray(object, "即时通讯", listLiveMsg);
                                }
                            }
                            if (listPhone.size() > 0) {
                                phoneListView.setVisibility(View.VISIBLE);
                            } else {
                                phoneListView.setVisibility(View.GONE);
                            }
                            if (listEmail.size() > 0) {
                                emailListView.setVisibility(View.VISIBLE);
                            } else {
                                emailListView.setVisibility(View.GONE);
                            }
                            if (listLiveMsg.size() > 0) {
                                imListView.setVisibility(View.VISIBLE);
                            } else {
                                imListView.setVisibility(View.GONE);
                            }

                            //当前联系人下面的【新增备注】
                            if (listLiveMsg.size() > 0 || listPhone.size() > 0 || listEmail.size() > 0) {
                                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                        UICommonUtil.dp2px(ContactUserDetailActivity.this, 45));
                                param.setMargins(0, 0, 0, 0);
                                setMarkLayout.setLayoutParams(param);
                            }

                            phoneAdapter.notifyDataSetChanged();
                            emailAdapter.notifyDataSetChanged();
                            imAdapter.notifyDataSetChanged();
                            //5.处理remark
                            remarkContent = data.has("remark") ? data.getString("remark") : "";
                            if (remarkContent.equals("")) {
                                markTypeTv.setText("设置备注");
                            } else {
                                markTypeTv.setText("备注");
                                markTv.setText(remarkContent);
                            }
                            //将更新后的备注存入本地数据库
                            try {
                                Dao<User, Long> userDao = getHelper().getUserDao();
                                // Writes the server remark into the local user row by id, so a
                                // later offline view shows it.
                                userDao.executeRaw("update t_m_user set remark=? where id=?", remarkContent, "" + userId);
                            } catch (SQLException e) {
                                e.printStackTrace();
                                SeuLogUtil.error(e);
                            }
                            ShowHeadResult headResult = new ShowHeadResult();
                            // Both flags are true only for the string "1"; a missing key gives
                            // false.
                            headResult.setActivated(data.has("isActivated") ? data.getString("isActivated").equals("1") : false);
                            headResult.setHasPhoto(data.has("hasPhoto") ? data.getString("hasPhoto").equals("1") : false);
                            headResult.setSex(user.getSex());
                            headResult.setUserId(userId);

                            // A locally known person uses the detail helper with the server flags.
                            // Others use the plain helper with the id only.
                            if (isInLocal) {
                                String headPicResult = ShowHeadUtil.getInstance(getApplicationContext()).showContactDetailHead("" + userId, headImage, headResult);
                                if (headPicResult != null) {
                                    headUrl = headPicResult;
                                    showImage(headUrl,headerBg);
                                }
                            } else {
                                String headPicResult = ShowHeadUtil.getInstance(getApplicationContext()).showNormalDetailHead4Contact(String.valueOf(userId), headImage);
                                if (headPicResult != null) {
                                    headUrl = headPicResult;
                                    showImage(headUrl,headerBg);
                                }
                            }
                        } else {
                            SeuLogUtil.error(TAG, response.getString("reason"));
                        }
                    } catch (JSONException e) {
                        SeuLogUtil.error(e);
                    }
                }
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Builds one list row from an entry. id, value and name are read separately, so a missing key
     * is logged and leaves only that field unset, and the row is still added with the given type.
     */
    private void solveArray(JSONObject object, String type, ArrayList<ContactSomeOneItem> list) {
        ContactSomeOneItem item = new ContactSomeOneItem();
        try {
            item.setId(object.getString("id"));
        } catch (JSONException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
        try {
            item.setContent(object.getString("value"));
        } catch (JSONException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
        try {
            item.setName(object.getString("name"));
        } catch (JSONException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
        item.setType(type);
        list.add(item);
    }

    /**
     * @param nativeList
     * @return void    返回类型
     * @Title: showView
     * @Description:显示属性
     */
    private void showView(LinkedHashSet<String> nativeList) {

        if (nativeList != null && nativeList.size() > 0) {
            User user = this.user;
            if (user == null) {
                return;
            }

            // 下面处理签名
            if (nativeList.contains("selfIntro") && user.getSelefIntroduce() != null && Urls.TargetType != ConfigConstant.ClientType_shtvu) {
                signatureLayout.setVisibility(View.VISIBLE);
                signatureTv.setText(user.getSelefIntroduce());
            } else {
                signatureLayout.setVisibility(View.GONE);
            }
            //处理宿舍地址
            if(nativeList.contains("dormitory") && user.getDormitoryAddr() != null){
                dormitoryLayout.setVisibility(View.VISIBLE);
                dormitoryContentView.setText(user.getDormitoryAddr());
            }else{
                dormitoryLayout.setVisibility(View.GONE);
            }
            // 下面处理联系方式
            ContactSomeOneItem item;
            // Phone rows are always added in the order Field4, office phone, dormitory phone,
            // mobile phone, whatever order the set has.
            if (nativeList.contains("Field4") && user.getField4() != null && Urls.TargetType != ConfigConstant.ClientType_shtvu) {
                item = new ContactSomeOneItem();
                item.setId("Field4");
                item.setContent(user.getField4());
                item.setName("手机短号");
                item.setExtra(false);
                item.setType("联系方式");
                listPhone.add(item);
            }
            if (nativeList.contains("ContactTel") && user.getTelephone() != null) {
                item = new ContactSomeOneItem();
                item.setId("ContactTel");
                item.setContent(user.getTelephone());
                item.setName("办公电话");
                item.setType("联系方式");
                item.setExtra(false);
                listPhone.add(item);
            }
            if (nativeList.contains("dormitoryTel") && user.getDormitoryTel() != null) {
                item = new ContactSomeOneItem();
                item.setId("dormitoryTel");
                item.setContent(user.getDormitoryTel());
                item.setName("宿舍电话");
                item.setExtra(false);
                item.setType("联系方式");
                listPhone.add(item);
            }
            if (nativeList.contains("mobilePhone") && user.getMobilePhone() != null) {
                item = new ContactSomeOneItem();
                item.setId("mobilePhone");
                item.setContent(user.getMobilePhone());
                item.setName("默认手机");
                item.setType("联系方式");
                item.setExtra(false);
                listPhone.add(item);
            }
            if (nativeList.contains("Email") && user.getEmail() != null) {
                item = new ContactSomeOneItem();
                item.setId("Email");
                item.setContent(user.getEmail());
                item.setName("默认邮箱");
                item.setExtra(false);
                item.setType("邮箱");
                listEmail.add(item);
            }
            if (listPhone.size() > 0) {
                phoneListView.setVisibility(View.VISIBLE);
            } else {
                phoneListView.setVisibility(View.GONE);
            }
            if (listEmail.size() > 0) {
                emailListView.setVisibility(View.VISIBLE);
            } else {
                emailListView.setVisibility(View.GONE);
            }

            if (listLiveMsg.size() > 0) {
                imListView.setVisibility(View.VISIBLE);
            } else {
                imListView.setVisibility(View.GONE);
            }

            if (listLiveMsg.size() > 0 || listPhone.size() > 0 || listEmail.size() > 0) {
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        UICommonUtil.dp2px(this, 45));
                param.setMargins(0, 0, 0, 0);
                setMarkLayout.setLayoutParams(param);
            }

            phoneAdapter.notifyDataSetChanged();
            emailAdapter.notifyDataSetChanged();
            imAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Fills the header background. The luas client type gets a plain color, "drawable" locations
     * are decoded locally, and any other location is loaded by Picasso and blurred once the bitmap
     * arrives.
     */
    private void showImage(String url, final ImageView headerBgIv) {
        if (Urls.TargetType == ConfigConstant.ClientType_luas) {
            headerBgIv.setBackgroundResource(R.color.primaryColor);
        } else if (url.startsWith("drawable")) {
            //生成对应的Bitmap
            SoftReference<Bitmap> bitmap = BitmapUtil.returnBitmap(activity , url);
            //设置高斯模糊
            Bitmap bitmap1 = UtilBitmap.blurBitmap(activity, bitmap.get(), 1);
            headerBgIv.setImageBitmap(bitmap1);
        } else {

            // Loading is asynchronous. The target sets the blurred bitmap later on the UI thread
            // and only logs on failure.
            Picasso.get().load(url).into(new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    //设置高斯模糊
                    Bitmap bitmap1 = UtilBitmap.blurBitmap(activity, bitmap, 1);
                    headerBgIv.setImageBitmap(bitmap1);
                    Log.e("xdev", "bit:" + bitmap1);
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    Log.e("xdev", "errorDrawable:" + errorDrawable);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                    Log.e("xdev", "placeHolderDrawable:" + placeHolderDrawable);
                }
            });
        }
    }

    /**
     * 查询用户所有的部门名称
     *
     * @param userId
     * @return
     */
    private String queryDepartmentNamesForUid(long userId) {
        String names = "";
        try {
            deptUserDao = getHelper().getDepartmentUserDao();
            deptDao = getHelper().getDeptDao();
            List<DepartmentUser> departmentUsers = deptUserDao.queryBuilder().where().eq("userId", userId).query();
            for (int i = 0; i < departmentUsers.size(); i++) {
                DepartmentUser departmentUser = departmentUsers.get(i);
                long deptId = departmentUser.getDeptId();
                Department department = deptDao.queryForId(deptId);
                if (department != null) {
                    names += department.getName() + "   ";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
        return names;
    }


    // 服务器中检查当前用户是否是好友
    private void checkFriendById(long id) {
        RequestParams params = new RequestParams();
        params.put("userId", id);
        params.setNeedLogin(true);

        SeuHttpClient.getClient().post(Urls.Check_Friend_By_Id_URL, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                if (response != null) {
                    try {
                        String result = response.getString("result");
                        if (result.equals("1")) {
                            // 查询成功，下面是处理用户

                            msgTag = true;

                            JSONObject object = response.getJSONObject("data");
                            Friend friend = new Friend();
                            // Numeric fields are read through toString, so they parse whether the
                            // server sends them as numbers or as strings.
                            friend.setId(Long.parseLong(object.get("id").toString()));
                            friend.setUserId(Long.parseLong(object.get("userId").toString()));
                            friend.setLoginName(object.getString("loginName"));
                            friend.setIconUrl(object.getString("iconUrl"));
                            friend.setHasPhoto(object.getString("hasPhoto") != null && object.getString("hasPhoto").equals("1"));
                            friend.setSex(object.getString("sex"));
                            friend.setMobilePhone(object.getString("mobilePhone"));
                            friend.setTelephone(object.getString("telePhone"));
                            friend.setEmail(object.getString("email"));
                            friend.setPinyin(object.getString("pinyin"));

                            String remark = object.getString("noteName");
                            if (remark != null && !remark.equals("")) {
                                friend.setRemark(remark);
                            } else {
                                friend.setRemark("");
                            }

                            friend.setUserName(object.getString("userName"));
                            friend.setGroupId(Long.parseLong(object.get("groupId").toString()));
                            // Field4 and isActivated are optional and default to empty and false.
                            friend.setField4(object.has("Field4") ? object.getString("Field4") : "");
                            friend.setActivated(object.has("isActivated") ? (object.getString("isActivated").equals("1")) : false);
                            // Owned by the current account, so the userId and ownerId lookup in
                            // loadData finds this row next time.
                            friend.setOwnerId(myId);
                            ContactUserDetailActivity.this.friend = friend;

                            // 在异步线程中，将friend存入本地数据库
                            new MyInsertArticleDBTask().execute(friend);

                            // 根据groupId来判断是不是好友
                            if (friend.getGroupId() == -10) {
                                isFriend = false;
                                addFriendBtn.setText("加好友");
                            } else {
                                isFriend = true;
                                addFriendBtn.setText("删除好友");
                            }
                            moreOperateTag = true;

                        } else if (result.equals("0")) {
                            isFriend = false;
                            addFriendBtn.setText("加好友");
                            SeuLogUtil.error(TAG, "请求失败");
                        } else {
                            isFriend = false;
                            addFriendBtn.setText("加好友");
                        }
                        checkView();
                    } catch (JSONException e) {
                        SeuLogUtil.error(e);
                    }
                }

                super.onSuccess(statusCode, headers, response);
            }
        });

    }


    /**
     * Derives the visible state from the flags in a fixed order. The last configuration check can
     * hide the frequent-contact row and the add-friend button even after earlier steps showed
     * them.
     */
    private void checkView() {

        // Both branches hide the send button, both for one's own profile and for the
        // NanWaiTeacher_Yes configuration.
        if (myId == userId || Urls.NanWaiTeacher == ConfigConstant.NanWaiTeacher_Yes) {
            if (myId == userId) {
                sendMsgBtn.setVisibility(View.GONE);
            } else {
                sendMsgBtn.setVisibility(View.GONE);
            }
        }

        // Without messaging the row is touchable only for a current frequent contact; otherwise it
        // is hidden. With messaging it is always visible and touchable, and only its "+" or "-"
        // label changes.
        if (!msgTag) {
            if (checkFav()){
                isCanClick = true;
                addLayout.setClickable(true);
                mFavState.setText("-");
                addTv.setText("移除常用");
                addTv.setTextColor(getResources().getColor(R.color.white));
            } else{
                isCanClick = false;
                addLayout.setClickable(false);
                mFavState.setText("+");
                addTv.setText("添加常用");
                addLayout.setVisibility(View.GONE);
                addTv.setTextColor(getResources().getColor(R.color.white));
            }
        } else {
            isCanClick = true;
            addLayout.setClickable(true);
            addLayout.setVisibility(View.VISIBLE);
            addTv.setTextColor(getResources().getColor(R.color.white));
            if (checkFav()) {
                mFavState.setText("-");
                addTv.setText("移除常用");
            } else {
                mFavState.setText("+");
                addTv.setText("添加常用");
            }
        }

        // Messaging is shown as disabled through clickability, grey text and a different
        // background; the button itself stays visible.
        if (msgTag) {
            sendMsgBtn.setClickable(true);
            sendMsgBtn.setTextColor(getResources().getColor(R.color.white));
            sendMsgBtn.setBackgroundResource(R.drawable.user_detail_enable_add_friend_shape);
        } else {
            sendMsgBtn.setClickable(false);
            sendMsgBtn.setTextColor(getResources().getColor(R.color.gray_light));
            sendMsgBtn.setBackgroundResource(R.drawable.user_detail_unable_add_friend_shape);
        }
        // The remark row is hidden for one's own profile and for the byau and shtvu client types.
        if (!hasRemarkTag || Urls.TargetType == ConfigConstant.ClientType_byau) {
            setMarkLayout.setVisibility(View.GONE);
        } else {
            if (Urls.TargetType == ConfigConstant.ClientType_shtvu) {
                setMarkLayout.setVisibility(View.GONE);
            } else {
                setMarkLayout.setVisibility(View.VISIBLE);
            }
        }
        if (moreOperateTag && Urls.SendMsg == ConfigConstant.SendMsg_Need) {
            moreOptionView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space in the toolbar.
            moreOptionView.setVisibility(View.INVISIBLE);
        }
        // Unless the client type is zyful, switching off the index bar or messaging hides both the
        // frequent-contact row and the add-friend button.
        if (Urls.TargetType != ConfigConstant.ClientType_zyful && (Urls.IndexBarType == ConfigConstant.IndexBarType_NotNeed || Urls.NeedMsg == 0)) {
            addLayout.setVisibility(View.GONE);
            addFriendBtn.setVisibility(View.GONE);
        }
    }

    /**
     * 判断当前用户是否在常用联系人中
     *
     * @return
     */
    private boolean checkFav() {
        boolean isFav = false;
        if (idsNames != null && idsNames.length() != 0) {
            try {
                JSONArray array = new JSONArray(idsNames);
                for (int i = 0; i < array.length(); i++) {
                    if (Long.parseLong(array.getJSONObject(i).get("id").toString().trim()) == userId) {
                        return true;
                    }
                }
                return isFav;
            } catch (JSONException e) {
                e.printStackTrace();
                SeuLogUtil.error(e);
            }
        }
        return isFav;
    }

    /**
     * Stores the Friend given as the first argument on a worker thread. Errors are only logged,
     * and the post-execute step does nothing further.
     */
    class MyInsertArticleDBTask extends
            AsyncTask<Object, Integer, Friend> {
        @Override
        protected Friend doInBackground(Object... arg0) {
            final Friend friendToInsert = (Friend) arg0[0];
            try {
                friendDao = getHelper().getFriendDao();
                insertFriendDB(friendToInsert);
            } catch (Exception e) {
                e.printStackTrace();
                SeuLogUtil.error(e);
            }
            return friendToInsert;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Friend result) {
            super.onPostExecute(result);
        }
    }

    /**
     * createOrUpdate inserts or replaces the row by its id, so repeated checks for the same person
     * do not duplicate it. It is wrapped in a batch call on the shared friendDao.
     */
    private void insertFriendDB(final Friend friendToInsert) throws Exception {
        friendDao.callBatchTasks(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                friendDao.createOrUpdate(friendToInsert);
                return null;
            }
        });
    }

    /**
     * Gates onTouch. checkView and the delete callback keep it in step with addLayout's
     * clickability.
     */
    private boolean isCanClick = true;

    /**
     * Uses raw screen coordinates, so the row's rectangle is computed in screen space as well. It
     * returns false so the header's normal touch handling still runs.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float x = event.getRawX();
        float y = event.getRawY();
        if (calcViewScreenLocation(addLayout).contains(x, y)) {
            if (isCanClick) {
                addFav();
            }
        }
        return false;
    }

    /**
     * Past 100dp of scrolling (300px at density 3) the toolbar becomes white with a title and a
     * dark back icon. Below that it turns transparent again.
     */
    @Override
    public void onScroll(int x, int y, int oldX, int oldY) {
        if (y > UICommonUtil.dp2px(this,100)){
            titleTv.setText("个人资料");
            toolbar.setBackgroundColor(Color.WHITE);
            backIv.setImageResource(R.drawable.nav_back_black);
        }else {
            backIv.setImageResource(R.drawable.nav_back_white);
            titleTv.setText("");
            toolbar.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * The lifecycle overrides only add tracing calls around the superclass behavior.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
    	NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
    	NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
