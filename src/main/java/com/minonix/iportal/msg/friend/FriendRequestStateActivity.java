/*
 * Read-only screen for a friend request that the other side refused. It reuses the request layout
 * and loads the Chat by chatId the same way as DealFriendRequestActivity. Then it always hides the
 * accept and refuse buttons and shows a fixed refused message, without reading the Chat's verify
 * state. The only interaction is tapping the sender row, which opens the contact detail screen.
 */
package com.minonix.iportal.msg.friend;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.j256.ormlite.dao.Dao;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.msg.Chat;
import com.minonix.iportal.msg.ContactUserDetailActivity;
import com.minonix.iportal.service.xmpp.Address;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.ShowHeadUtil;

import java.sql.SQLException;

@NBSInstrumented
public class FriendRequestStateActivity extends SudyActivity {

    public NBSTraceUnit _nbs_trace;
    private DBHelper dbHelper;
    private TextView userNameView, userRemark, acceptView, refuseView, requestResultView;
    private ImageView headImg;
    private LinearLayout userDetailLayout;

    /**
     * Read from Intent extras in onCreate; fromUserId and fromUserName drive the views and the
     * detail link, and myReason is shown under the name.
     */
    private String fromUserName, fromUserId, myReason, chatId, targetCategoryId, noteName;

    /**
     * Looked up only to decide whether to close the screen; none of its fields are read.
     */
    private Chat chat;
    private Dao<Chat, String> chatDao;


    private boolean clickable = true;


    /**
     * Fetches the DBHelper once and caches it for later calls.
     */
    private DBHelper getHelper() {
        if (dbHelper == null) {
            dbHelper = DBHelper.getInstance(this);
        }
        return dbHelper;
    }

    @Override
    protected void setRootView() {
        super.setRootView();
        // Shares the layout of the request-handling screen, so the same view ids are found below.
        this.setContentView(R.layout.activity_deal_friend_request);
    }

    @Override
    protected void initWidght() {
        super.initWidght();
        this.setTitleName("验证通知");
        this.setTitleNameColor(ContextCompat.getColor(this, R.color.white));
        this.setTitleBack(true, R.drawable.nav_back_white);
        this.setToolBarColor(R.color.primaryColor);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        fromUserId = intent.getStringExtra("fromUserId");
        fromUserName = intent.getStringExtra("fromUserName");
        myReason = intent.getStringExtra("myReason");
        chatId = intent.getStringExtra("chatId");
        targetCategoryId = intent.getStringExtra("categoryId");
        noteName = intent.getStringExtra("noteName");

        // A SQLException is logged and swallowed, leaving chat null.
        try {
            chatDao = getHelper().getChatDao();
            chat = chatDao.queryForId(chatId);
        } catch (SQLException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);

        }
        // finish() does not stop onCreate, so the views below are still set up before the activity
        // closes.
        if (chat == null) {
            finish();
        }

        userDetailLayout = (LinearLayout) findViewById(R.id.user_detail_layout);
        userDetailLayout.setOnClickListener(toDetailListener);

        headImg = (ImageView) findViewById(R.id.friend_request_img);
        userNameView = (TextView) findViewById(R.id.friend_request_name);

        userNameView.setText(fromUserName);
        userRemark = (TextView) findViewById(R.id.friend_request_remark);
        userRemark.setText(myReason);
        acceptView = (TextView) findViewById(R.id.accept_friend_request);
        requestResultView = (TextView) findViewById(R.id.friend_request_deal_result);

        refuseView = (TextView) findViewById(R.id.refuse_friend_request);

        // Set on every open, whatever state the stored Chat holds.
        acceptView.setVisibility(View.GONE);
        refuseView.setVisibility(View.GONE);
        requestResultView.setVisibility(View.VISIBLE);
        requestResultView.setText("对方拒绝了你的好友申请");

        // The avatar is keyed by the path part of the sender's Address.
        ShowHeadUtil.getInstance(getApplicationContext()).showNormalDetailHead(new Address(fromUserId).getPath(), headImg);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The user id is parsed as a long from the Address path, so a non-numeric path throws
     * NumberFormatException.
     */
    View.OnClickListener toDetailListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            Intent intent = new Intent(FriendRequestStateActivity.this, ContactUserDetailActivity.class);

            intent.putExtra("fromType", "user");
            intent.putExtra("userName", fromUserName);
            // The same "fromActivity" value as the request-handling screen, so the detail screen
            // cannot tell the two callers apart by this extra.
            intent.putExtra("fromActivity", "DealFriendRequestActivity");
            intent.putExtra("user", Long.parseLong(new Address(fromUserId).getPath()));
            startActivityForResult(intent, SettingManager.ContactSomeOneDetailActivity_ForResult_1);
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * These lifecycle overrides only add instrumentation calls around the super call.
     */
    @Override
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

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
