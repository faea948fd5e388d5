/*
 * Shows one incoming friend request, stored as a Chat row, and lets the user accept or refuse it.
 * onCreate reads the sender and message ids from the launching Intent and loads the Chat by chatId
 * through the ORMLite DAO. It then fills the views and uses the row's verify state to pick which
 * buttons show. Accepting passes the same ids on to AcceptFriendRequestActivity. Refusing opens a
 * dialog and sends a "rejectAddFriend" command over XMPP. When the result is "1", the Chat is
 * marked refused, saved, and the user is sent back to DialogRequestActivity. onCreate and the
 * asynchronous response handler share the chat, chatDao and clickable fields.
 */
package com.minonix.iportal.msg.friend;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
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
import com.minonix.iportal.broadcast.Command;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.msg.Chat;
import com.minonix.iportal.msg.ContactUserDetailActivity;
import com.minonix.iportal.msg.dialog.DialogRequestActivity;
import com.minonix.iportal.service.xmpp.Address;
import com.minonix.iportal.service.xmpp.IQResponseHandler;
import com.minonix.iportal.service.xmpp.XMPPManager;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.ShowHeadUtil;
import com.minonix.iportal.view.CircleImageView;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@NBSInstrumented
public class DealFriendRequestActivity extends SudyActivity {

    public NBSTraceUnit _nbs_trace;
    /**
     * Filled on first use by getHelper(); read it only through that method.
     */
    private DBHelper dbHelper;
    private TextView userNameView, userRemark, acceptView, refuseView, requestResultView;
    private CircleImageView headImg;
    private LinearLayout userDetailLayout;

    /**
     * Copied from Intent extras in onCreate, so any of them is null when its extra is missing.
     * targetCategoryId comes from the "categoryId" extra and noteName is forwarded as
     * "targetNoteName".
     */
    private String fromUserName, fromUserId, myReason, chatId, targetCategoryId, noteName;

    /**
     * Stays null when chatId has no row or the query throws. Both the state check in onCreate and
     * the reject success handler test for that.
     */
    Chat chat;
    Dao<Chat, String> chatDao;


    /**
     * Cleared just before a reject command is sent and set again in both success and failure. A
     * second confirm tap while the first is pending therefore sends nothing.
     */
    boolean clickable = true;


    /**
     * Fetches the DBHelper once and caches it, so repeated calls reuse the same instance.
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
        this.setContentView(R.layout.activity_deal_friend_request);
    }

    @Override
    protected void initWidght() {
        super.initWidght();
        this.setTitleName("好友申请");
        this.setTitleNameColor(ContextCompat.getColor(this, R.color.white));
        this.setTitleBack(true, R.drawable.nav_back_white);
        this.setToolBarColor(R.color.primaryColor);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // getStringExtra returns null for an absent key; nothing here checks these values before
        // use.
        fromUserId = intent.getStringExtra("fromUserId");
        fromUserName = intent.getStringExtra("fromUserName");
        myReason = intent.getStringExtra("myReason");
        chatId = intent.getStringExtra("chatId");
        targetCategoryId = intent.getStringExtra("categoryId");
        noteName = intent.getStringExtra("noteName");


        try {
            // A SQLException is only logged, leaving chat null and falling into the finish()
            // branch below.
            chatDao = getHelper().getChatDao();
            chat = chatDao.queryForId(chatId);
        } catch (SQLException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);

        }
        // finish() only schedules the activity to close; the rest of onCreate still runs, so the
        // code below must cope with a null chat.
        if (chat == null) {
            finish();
        }


        userDetailLayout = (LinearLayout) findViewById(R.id.user_detail_layout);
        userDetailLayout.setOnClickListener(toDetailListener);

        headImg = (CircleImageView) findViewById(R.id.friend_request_img);
        userNameView = (TextView) findViewById(R.id.friend_request_name);

        userNameView.setText(fromUserName);
        userRemark = (TextView) findViewById(R.id.friend_request_remark);
        userRemark.setText(myReason);
        acceptView = (TextView) findViewById(R.id.accept_friend_request);
        //点击同意好友申请
        acceptView.setOnClickListener(acceptListener);
        requestResultView = (TextView) findViewById(R.id.friend_request_deal_result);

        //点击拒绝好友申请
        refuseView = (TextView) findViewById(R.id.refuse_friend_request);
        // Each tap inflates and shows a new dialog, so the EditText and buttons captured below
        // belong to that dialog alone.
        refuseView.setOnClickListener(v -> {

            View view = LayoutInflater.from(DealFriendRequestActivity.this).inflate(
                    R.layout.item_msg_group_dialog, null);
            final EditText et = (EditText) view
                    .findViewById(R.id.edittext_edit);
            TextView tv = (TextView) view
                    .findViewById(R.id.edittext_view);
            et.setHint("拒绝理由");
            tv.setText("拒绝好友请求");
            TextView btnConfirm = (TextView) view
                    .findViewById(R.id.plsBtnConfirm);
            TextView btnCancel = (TextView) view.findViewById(R.id.plsBtnCancel);
            final AlertDialog dialog = new AlertDialog.Builder(DealFriendRequestActivity.this).create();
            dialog.setView(view);
            dialog.show();
            View.OnClickListener refuseFriendListener = currentView -> {

                // With no logged-in user the tap is ignored and the dialog stays open.
                if (SeuMobileUtil.getCurrentUser() == null) {
                    return;
                }
                long currentId = currentView.getId();
                if (currentId == R.id.plsBtnConfirm) {
                    // The trimmed reason may be at most 20 characters. With 21 the toast shows and
                    // nothing is sent. An empty reason is allowed and sent as "".
                    if (et.getText().toString().trim().length() > 20) {
                        toast("输入的长度超过最大长度");
                    } else {
                        String myReason = et.getText().toString().trim();
                        Command pushCommand = new Command();
                        pushCommand.setMethod("rejectAddFriend");
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("targetUserId", fromUserId);
                        params.put("targetUserName", fromUserName);
                        params.put("myReason", myReason);
                        params.put("messageId", chatId);
                        // The current user's id is sent with a "u:" prefix, e.g. id 42 becomes
                        // "u:42".
                        params.put("fromUserId", "u:" + SeuMobileUtil.getCurrentUser().getId());
                        params.put("fromName", SeuMobileUtil.getCurrentUser().getUserName());
                        pushCommand.setParams(params);

                        // The guard runs after the params are built. A confirm tap during a
                        // pending request just returns, with the dialog still open.
                        if (!clickable) {
                            return;
                        }
                        clickable = false;
                        XMPPManager.getInstance().sendCommand(pushCommand,
                                new IQResponseHandler() {

                                    @Override
                                    protected void success(String response) {
                                        // Re-enabled before parsing, so a malformed or failed
                                        // response still allows another try.
                                        clickable = true;
                                        try {
                                            JSONObject resultObj = new JSONObject(response);
                                            // A result of "1" means the server accepted the
                                            // rejection. Any other value shows the server's
                                            // "reason" text. A missing key throws a JSONException,
                                            // which the outer catch logs.
                                            if (resultObj.getString("result").equals("1")) {
                                                //更新该消息的verifyState状态
                                                try {
                                                    if (chat != null) {
                                                        // The state changes to "2" (refused) only for
                                                        // im_friendVerify rows, but the row is written back
                                                        // either way. A failed write is logged and the
                                                        // success toast still shows.
                                                        if (chat.getImSysSubtype().equals("im_friendVerify")) {
                                                            chat.setImFriendVerifyState("2");
                                                        }
                                                        chatDao.update(chat);
                                                    }
                                                } catch (SQLException e) {
                                                    e.printStackTrace();
                                                    SeuLogUtil.error(e);

                                                }
                                                toast("好友请求拒绝成功");
                                                dialog.dismiss();

                                                // With CLEAR_TOP plus SINGLE_TOP, if
                                                // DialogRequestActivity is already on the back
                                                // stack, the activities above it, this one included,
                                                // are closed. The existing instance then gets the
                                                // intent instead of a new one being created.
                                                Intent intent = new Intent(DealFriendRequestActivity.this, DialogRequestActivity.class);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                startActivity(intent);
                                            } else {
                                                String reason = resultObj.getString("reason");
                                                toast(reason);
                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            SeuLogUtil.error(e);

                                        }
                                    }


                                    @Override
                                    protected void failure(int code, String message) {
                                        // The dialog stays open on failure so the user can confirm
                                        // again.
                                        toast("好友请求拒绝失败");
                                        clickable = true;
                                    }
                                });
                    }
                } else if (currentId == R.id.plsBtnCancel) {
                    // Closes the dialog without sending anything; the request keeps its state.
                    dialog.cancel();
                }
            };
            btnConfirm.setOnClickListener(refuseFriendListener);
            btnCancel.setOnClickListener(refuseFriendListener);
        });

        // Verify state "1" means accepted and "2" means refused, and both replace the buttons with
        // a result label. "0" means pending and shows both buttons. Any other value leaves the
        // layout's default visibility.
        if (chat != null && chat.getImSysSubtype().equals("im_friendVerify")) {
            if (chat.getImFriendVerifyState().equals("1")) {
                acceptView.setVisibility(View.GONE);
                refuseView.setVisibility(View.GONE);
                requestResultView.setVisibility(View.VISIBLE);
                requestResultView.setText("已同意");
            } else if (chat.getImFriendVerifyState().equals("2")) {
                acceptView.setVisibility(View.GONE);
                refuseView.setVisibility(View.GONE);
                requestResultView.setVisibility(View.VISIBLE);
                requestResultView.setText("已拒绝");

            } else if (chat.getImFriendVerifyState().equals("0")) {
                acceptView.setVisibility(View.VISIBLE);
                refuseView.setVisibility(View.VISIBLE);
                requestResultView.setVisibility(View.GONE);

            }
        }
        // The avatar is looked up by the path part of the sender's Address, the same value the
        // detail screen parses as a numeric user id.
        ShowHeadUtil.getInstance(getApplicationContext()).showNormalDetailHead(new Address(fromUserId).getPath(), headImg);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Accepting needs no server call here; this screen stays on the back stack and the target
     * activity handles the rest.
     */
    View.OnClickListener acceptListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            NBSActionInstrumentation.onClickEventEnter(arg0, this);

            Intent intent = new Intent(DealFriendRequestActivity.this, AcceptFriendRequestActivity.class);
            intent.putExtra("fromUserId", fromUserId);
            intent.putExtra("fromUserName", fromUserName);
            intent.putExtra("chatId", chatId);
            intent.putExtra("targetCategoryId", targetCategoryId);
            intent.putExtra("targetNoteName", noteName);
            startActivity(intent);
            NBSActionInstrumentation.onClickEventExit();
        }
    };


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Opens the sender's contact detail for a result, identified by the Address path of fromUserId
     * parsed as a long. A non-numeric path throws NumberFormatException.
     */
    View.OnClickListener toDetailListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            Intent intent = new Intent(DealFriendRequestActivity.this, ContactUserDetailActivity.class);

            intent.putExtra("fromType", "user");
            intent.putExtra("userName", fromUserName);
            intent.putExtra("fromActivity", "DealFriendRequestActivity");
            intent.putExtra("user", Long.parseLong(new Address(fromUserId).getPath()));
            startActivityForResult(intent, SettingManager.ContactSomeOneDetailActivity_ForResult_1);
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * Each lifecycle override wraps its super call between instrumentation begin and end calls and
     * adds no behaviour of its own.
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
