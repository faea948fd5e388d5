/*
 * Shows the signed-in user's conversations, with pull-to-refresh, swipe-to-delete and links to two
 * other message screens. The list field `conversations` is shared with the adapter and changed
 * only on the main thread: by the database read task, by incoming-message events and by row
 * deletion. A server query starts the flow. When a query event arrives, the conversations are read
 * from the local database in the background and replace the list. Deleting removes the row at once
 * and clears the local database only after the server confirms. A cached group flag decides
 * whether the platform-message entry in the action bar is shown.
 */
package com.minonix.iportal.customized;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.loopj.android.http.RequestParams;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.minonix.iportal.MainActivity;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.msg.Chat;
import com.minonix.iportal.db.msg.Conversation;
import com.minonix.iportal.event.ConversationDeleEvent;
import com.minonix.iportal.event.HttpQueryConvsEvent;
import com.minonix.iportal.event.ReceiveChatMsgEvent;
import com.minonix.iportal.event.RefreshMainActivityEvent;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.msg.MessageAdapter;
import com.minonix.iportal.msg.groupmsg.GroupMsgActivity;
import com.minonix.iportal.service.xmpp.Address;
import com.minonix.iportal.service.xmpp.MNotification;
import com.minonix.iportal.ui.common.UICommonUtil;
import com.minonix.iportal.util.ChatOperationUtil;
import com.minonix.iportal.util.DateUtil;
import com.minonix.iportal.util.FriendUtil;
import com.minonix.iportal.util.MessageSaveUtil;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.luck.picture.lib.decoration.WrapContentLinearLayoutManager;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import cz.msebera.android.httpclient.Header;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *@Description 东大消息界面
 */
@NBSInstrumented
public class SudaMessageActivity extends SudyActivity implements OnRefreshListener,OnItemMenuClickListener {
    public NBSTraceUnit _nbs_trace;
    private SmartRefreshLayout mRefreshLayout;
    private SwipeRecyclerView mMessageRecyclerView;
    private TextView mMessagePlatformTv;
    private ImageView mMessageLoadingIv;
    private View mMessageEmptyTv;
    /**
     * The same list instance is handed to MessageAdapter in onCreate, so every add, remove or
     * clear here becomes visible once the adapter is notified.
     */
    private List<Conversation> conversations = new ArrayList<>();
    //会话数据库操作类
    private Dao<Conversation, Long> conDao;
    //消息框布局条目适配器
    private MessageAdapter messageAdapter;

    //侧滑菜单参数设置
    private SwipeMenuCreator swipeMenuCreator = (leftMenu, rightMenu, viewType) -> {
        // Every row gets one right-side delete item, whatever its view type; 65 dp is converted to
        // pixels for the screen density, and the height fills the row. A tap on it reaches
        // onItemClick with RIGHT_DIRECTION.
        SwipeMenuItem deleteItem = new SwipeMenuItem(activity)
                .setBackground(R.color.frominfo_bg)
                .setImage(R.drawable.index_delete) // 图标。
                .setText("删除") // 文字。
                .setTextColor(getResources().getColor(R.color.forget_pws)) // 文字颜色。
                .setWidth(UICommonUtil.dp2px(activity,65))//菜单宽度
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        rightMenu.addMenuItem(deleteItem);
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Starts the tracing that is closed by activityCreateEndIns at the end of onCreate.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suda_message);

        // Back, all-messages and platform-message clicks all go to onClick below.
        findViewById(R.id.back_iv).setOnClickListener(this);
        TextView mMessageInternetTv = findViewById(R.id.title_actionbar_nsg_all);
        mMessagePlatformTv = findViewById(R.id.right_actionbar_text_base_2);
        mMessageInternetTv.setVisibility(View.VISIBLE);
        mMessagePlatformTv.setVisibility(View.VISIBLE);
        mMessageInternetTv.setOnClickListener(this);
        mMessagePlatformTv.setOnClickListener(this);

        mRefreshLayout = findViewById(R.id.refresh_layout);
        mMessageRecyclerView = findViewById(R.id.message_recycler);
        //不开启上拉加载
        mRefreshLayout.setEnableLoadMore(false);
        mMessageLoadingIv = findViewById(R.id.message_loading_iv);
        mMessageEmptyTv = findViewById(R.id.msg_empty_view);
        // This call needs the three views found just above. The loading gif stays up until some
        // path calls isShowLoadingOrEmpty(false).
        isShowLoadingOrEmpty(true);
        //绑定下拉刷新事件
        mRefreshLayout.setOnRefreshListener(this);
        messageAdapter = new MessageAdapter(activity, conversations);
        //解决linearlayoutmanager中 wrap_content的问题
        mMessageRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(activity));
        //侧滑菜单
        mMessageRecyclerView.setSwipeMenuCreator(swipeMenuCreator);
        mMessageRecyclerView.setOnItemMenuClickListener(this);
        //设置adapter
        mMessageRecyclerView.setAdapter(messageAdapter);
        //本地获取班级群
        // A cached group flag is used for twenty minutes after the stored time. Past that, the
        // server is asked again.
        if (DateUtil.isInTwentyMinutes(PreferenceUtil.getInstance(activity).queryCacheUserLong("group_message_time"))){
            // Only a cached value of "1" shows the platform entry; null or any other value hides
            // it, with INVISIBLE so the action bar keeps its layout.
            String res = PreferenceUtil.getInstance(activity).queryCacheUserString("group_message_value");
            if (res!=null && res.equals("1")){
                mMessagePlatformTv.setVisibility(View.VISIBLE);
            }else {
                mMessagePlatformTv.setVisibility(View.INVISIBLE);
            }
        }else {
            //网络获取班级群
            getRolesDeptFromNet();
        }
        //网络获取消息列表信息
        ChatOperationUtil.httpQueryCons(activity, String.valueOf(SeuMobileUtil.getCurrentUserId()));
        // Closes the create tracing begun at the top of onCreate.
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * With true, only the loading gif is shown. With false, the pull-to-refresh spinner is stopped
     * and the list or the empty view is shown by list size; for example, after the last row is
     * deleted, size 0 brings up the empty view. The adapter is then told that all data changed.
     */
    private void isShowLoadingOrEmpty(boolean isLoading) {
        if (isLoading){
            mMessageLoadingIv.setVisibility(View.VISIBLE);
            mMessageRecyclerView.setVisibility(View.GONE);
            mMessageEmptyTv.setVisibility(View.GONE);
            Glide.with(this).asGif().load(R.drawable.iportal_loading).into(mMessageLoadingIv);
        }else {
            mRefreshLayout.finishRefresh();
            if (conversations.size() == 0) {
                mMessageRecyclerView.setVisibility(View.GONE);
                mMessageLoadingIv.setVisibility(View.GONE);
                mMessageEmptyTv.setVisibility(View.VISIBLE);
            }else {
                mMessageRecyclerView.setVisibility(View.VISIBLE);
                mMessageLoadingIv.setVisibility(View.GONE);
                mMessageEmptyTv.setVisibility(View.GONE);
            }
            messageAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onClick(View view) {
        // Entry and exit instrumentation bracket the whole switch, so every click path passes
        // through both.
        NBSActionInstrumentation.onClickEventEnter(view, this);
        super.onClick(view);
        switch (view.getId()) {
            case R.id.back_iv:
                finish();
                break;
            //互联网消息
            case R.id.title_actionbar_nsg_all:
                Intent intent = new Intent(this, SudaAllMsgActivity.class);
                startActivity(intent);
                break;
            //平台消息
            case R.id.right_actionbar_text_base_2:
                Intent intent1 = new Intent(activity, GroupMsgActivity.class);
                startActivity(intent1);
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        // Notifications are cleared and the current conversation is reset to empty strings only
        // when a user is signed in.
        if (SeuMobileUtil.getCurrentUser() != null) {
            MNotification.clearNotification(activity);
            MessageSaveUtil.setCurrentConversation("", "");
        }
        // Registering here and unregistering in onPause means the subscriber methods below run
        // only while this screen is in the foreground.
        EventBus.getDefault().register(this);
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void ConversationDeleEvent(ConversationDeleEvent event) {
        // Only type 1 is handled; it is posted by deleteConFromLocal. The row was already taken
        // out in onItemClick, so this only redraws and picks list or empty view.
        switch (event.type) {
            case 1:
                isShowLoadingOrEmpty(false);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void HttpQueryConvsEvent(HttpQueryConvsEvent event) {
        // Each query event starts a background database read whose result replaces the list in
        // onPostExecute.
        new MyReadConversationTask().executeOnExecutor(Executors.newCachedThreadPool());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void ReceiveChatMsgEvent(ReceiveChatMsgEvent event) {
        Conversation conv = event.conv;
        // For type 2, messages to "u:" targets or to "b:0" are dropped. For type 3, "b:" targets
        // are dropped. In both cases the message must also belong to the current user's "u"
        // address. Any other type accepts every message unfiltered.
        if (MainActivity.From_Type == 2) {
            if (conv.getTargetId().startsWith("u:") || conv.getTargetId().equals("b:0")) {
                return;
            } else if (!conv.getUserId().equals(new Address("u", String.valueOf(SeuMobileUtil.getCurrentUserId())).toString())) {
                return;
            }
        } else if (MainActivity.From_Type == 3) {
            if (conv.getTargetId().startsWith("b:")) {
                return;
            } else if (!conv.getUserId().equals(new Address("u", String.valueOf(SeuMobileUtil.getCurrentUserId())).toString())) {
                return;
            }
        }
        // pos is advanced in the loop's update clause, and break skips that step, so on a match it
        // holds the match's index; a match on the third row leaves pos at 2.
        boolean isExist = false;
        int pos = 0;
        for (Iterator<Conversation> iterator = conversations.iterator(); iterator.hasNext(); pos++) {
            Conversation con = iterator.next();
            if (con.getTargetId().equals(conv.getTargetId())
                    && con.getUserId().equals(conv.getUserId())) {
                isExist = true;
                break;
            }
        }
        // The old copy is removed, so each target and user pair appears once and the new version
        // moves to the top.
        if (isExist) {
            conversations.remove(pos);
        }
        //该用户如果是东大用户 会话列表要有流程消息的会话 将其定位到第二位
        if (Urls.TargetType == ConfigConstant.ClientType_luas && conversations.size()>0 && conversations.get(0).getTargetName().equals("流程消息")){
            conversations.add(1, conv);
        }else {
            conversations.add(0, conv);
        }
        isShowLoadingOrEmpty(false);
    }

    /**
     * 网络上删除会话
     */
    private void deleteMsgFromNet(String userId, String targetId) {
        // The server is told to drop the conversation for this owner and target. Local rows are
        // removed only when the response's result is "1"; any other result logs the reason, and a
        // failure only reaches the superclass handler. In those cases the database keeps the
        // conversation, and the next database read shows it again.
        RequestParams handParams = new RequestParams();
        handParams.put("ownerId", userId);
        handParams.put("targetId", targetId);
        SeuHttpClient.getClient().post(Urls.DELETE_SESSION_URL,
                handParams, new SudyJsonHttpResponseHandler() {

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
                                // A response without "result" or "reason" throws JSONException,
                                // which is logged, and nothing is deleted locally.
                                if (response.getString("result").equals("1")) {
                                    deleteConFromLocal(userId, targetId);
                                } else {
                                    SeuLogUtil.error("TAG", Urls.DELETE_SESSION_URL + response.getString("reason"));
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
     * 移除会话信息
     */
    private void deleteConFromLocal(String userId, String targetId) {
        try {
            conDao = DBHelper.getInstance(this).getConversationDao();
            // Parameters are bound, not concatenated. The conversation row goes first, then its
            // chats, and then the type 1 event is posted; if this delete throws, neither of the
            // later steps runs.
            conDao.executeRaw("delete from t_m_conversation where userId=? and targetId=? ", userId, targetId);
            deleteMsgFromLocal(userId, targetId);
            //通知消息列表刷新
            ConversationDeleEvent event = new ConversationDeleEvent(1);
            EventBus.getDefault().post(event);
        } catch (SQLException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
    }

    /**
     * 移除聊天信息
     */
    private void deleteMsgFromLocal(String userId, String targetId) {
        // Chats are matched with chatterId set to the target and myId set to the owner. Note that
        // the arguments are in the opposite order from this method's parameters. The main-screen
        // refresh event is posted only if the delete succeeds.
        Dao<Chat, String> chatDao;
        try {
            chatDao = DBHelper.getInstance(this).getChatDao();
            conDao = DBHelper.getInstance(this).getConversationDao();
            chatDao.executeRaw("delete from t_m_chat where chatterId=? and myId=?", targetId, userId);
            EventBus.getDefault().post(new RefreshMainActivityEvent());
        } catch (SQLException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
    }

    //获取班级群 本地记录和网络方法
    private void getRolesDeptFromNet() {
        // Type "0" is sent and login is required. Both success and failure call
        // FriendUtil.initFriendFomeNet before anything else.
        RequestParams params = new RequestParams();
        params.put("type", "0");
        params.setNeedLogin(true);
        SeuHttpClient.getClient().post(activity, Urls.RoleDepartment_URL, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                FriendUtil.initFriendFomeNet(activity);
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                FriendUtil.initFriendFomeNet(activity);
                if (null != response) {
                    try {
                        String res = response.getString("result");
                        // A result other than "1" hides the entry and saves only the value, not
                        // the time. The twenty-minute check in onCreate therefore still uses the
                        // last time a "1" was stored. This branch returns before super.onSuccess.
                        if (!res.equals("1")) {
                            mMessagePlatformTv.setVisibility(View.INVISIBLE);
                            //记录为未加入班级群
                            PreferenceUtil.getInstance(activity).saveCacheUser("group_message_value",res);
                            return;
                        } else {
                            mMessagePlatformTv.setVisibility(View.VISIBLE);
                            PreferenceUtil.getInstance(activity).saveCacheUser("group_message_time",System.currentTimeMillis());
                            PreferenceUtil.getInstance(activity).saveCacheUser("group_message_value",res);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        SeuLogUtil.error(e);
                    }
                }
                super.onSuccess(statusCode, headers, response);
            }
        });
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Pull-to-refresh sends the same server query as onCreate. The spinner stops only when
        // isShowLoadingOrEmpty(false) runs after new data arrives.
        ChatOperationUtil.httpQueryCons(activity, String.valueOf(SeuMobileUtil.getCurrentUserId()));
    }

    @Override
    public void onItemClick(SwipeMenuBridge menuBridge, int position) {
        // The menu is closed before the row goes away. position indexes the conversations list, so
        // only that row is removed and animated; the empty view is updated later, when the delete
        // event arrives.
        menuBridge.closeMenu();
        int direction = menuBridge.getDirection(); // 左侧还是右侧菜单。
        if (direction == SwipeRecyclerView.RIGHT_DIRECTION) {
            //删除会话
            Conversation conversation = conversations.get(position);
            deleteMsgFromNet(conversation.getUserId(),conversation.getTargetId());
            conversations.remove(position);
            messageAdapter.notifyItemRemoved(position);
        }

    }
    //返回键监听
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both paths hand the key to the superclass, so back behaves as the default.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK://返回键
                return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // The restart, start and stop hooks only report lifecycle changes to the tracing library
        // around the superclass calls.
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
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

    /**
     * This is an inner class, so it holds the activity and assigns the activity's conDao field
     * from the background thread.
     */
    class MyReadConversationTask extends AsyncTask<Object, Integer, List<Conversation>> {

        @Override
        protected List<Conversation> doInBackground(Object... params) {
            List<Conversation> list = new ArrayList<Conversation>();
            try {
                conDao = DBHelper.getInstance(SudaMessageActivity.this).getConversationDao();
                QueryBuilder<Conversation, Long> queryBuilder;
                queryBuilder = conDao.queryBuilder();
                // Passing false sorts by timeStamp in descending order, newest first.
                queryBuilder.orderBy("timeStamp",
                        false);

                // Type 2 reads "b:" targets except the "b:0" address. Type 3 reads "u:" targets.
                // Type 1 and any other type read all rows. Every branch limits rows to the current
                // user's "u" address.
                if (MainActivity.From_Type == 2
                        ) {
                    queryBuilder
                            .where()
                            .like("targetId", "b:%")
                            .and()
                            .ne("targetId",
                                    new Address("b", "0").toString())
                            .and().eq("userId",
                            new Address("u", String.valueOf(SeuMobileUtil.getCurrentUserId())).toString());

                } else if (MainActivity.From_Type == 1) {

                        queryBuilder.where().eq("userId",new Address("u",
                                String.valueOf(SeuMobileUtil.getCurrentUserId())).toString());

                } else if (MainActivity.From_Type == 3) {
                    queryBuilder.where().like("targetId", "u:%")
                            .and().eq("userId",
                            new Address("u", String.valueOf(SeuMobileUtil.getCurrentUserId())).toString());
                } else {
                    queryBuilder
                            .where()
                            .eq("userId",
                                    new Address("u", String.valueOf(SeuMobileUtil.getCurrentUserId())).toString());
                }
                list = queryBuilder.query();
            } catch (Exception e) {
                e.printStackTrace();
                SeuLogUtil.error(e);
            }
            return list;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<Conversation> result) {
            super.onPostExecute(result);
            // The list is cleared and the adapter notified before refilling, so the adapter never
            // sees stale positions during the rebuild.
            conversations.clear();
            messageAdapter.notifyDataSetChanged();
            for (Conversation conversation : result) {
                // Adding at index 0 pins the "流程消息" conversation first while the others keep their
                // newest-first order. If several rows share that name, the last one read ends up
                // first.
                if (Urls.TargetType == ConfigConstant.ClientType_luas && conversation.getTargetName().equals("流程消息")){
                    conversations.add(0,conversation);
                }else {
                    conversations.add(conversation);
                }
            }
            // Ends any pull-to-refresh and shows the list, or the empty view when the query
            // returned nothing.
            isShowLoadingOrEmpty(false);
        }
    }
}
