/*
 * Lets the user pick where a referenced chat message (refChat, passed in the start Intent) should
 * be sent: a recent conversation, a friend, a cluster or a search result. onCreate reads the
 * extras, wires the views and starts MyReadConversationTask. That task queries conversations on a
 * worker thread, then on the main thread refills the conversations list, loads avatar results into
 * the static map and refreshes DialogRefSelectConvAdapter, which reads both by reference.
 * Confirming a conversation opens the group or person dialog screen with refChat, and backing out
 * deletes refChat from the chat table.
 */
package com.minonix.iportal.msg.dialog;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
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
import com.minonix.iportal.db.msg.Conversation;
import com.minonix.iportal.msg.cluster.MsgClusterActivity;
import com.minonix.iportal.msg.friend.SelectFriendFromGroupActivity;
import com.minonix.iportal.service.xmpp.Address;
import com.minonix.iportal.util.AlertDialogConfirmListener;
import com.minonix.iportal.util.AlertDialogUtil;
import com.minonix.iportal.util.FriendUtil;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.ShowHeadResult;
import com.minonix.iportal.util.ShowHeadUtil;
import com.minonix.iportal.xlistview.SimpleScrollListView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

@SuppressLint("UseSparseArrays")
@NBSInstrumented
public class DialogRefSelectConvActivity extends SudyActivity {
    public NBSTraceUnit _nbs_trace;
    private SimpleScrollListView convListView;
    private DialogRefSelectConvAdapter msgMainAdapter;
    private LinearLayout searchLayout;
    /**
     * The adapter holds this same list, so it must be changed in place (clear/add), not
     * reassigned, or the adapter would keep showing the old rows.
     */
    private List<Conversation> conversations = new ArrayList();
    private String userId;
    private DBHelper dbHelper;
    private Dao<Conversation, Long> conDao;
    private LinearLayout friendsLayout;
    private LinearLayout clustersLayout;
    /**
     * Passed on to every destination screen, and deleted from the chat table when this screen is
     * left through back or the title back button.
     */
    Chat refChat;//通过Intent传入
    /**
     * Read with getInt, so a missing "isNative" extra gives 0; it is handed unchanged to the
     * dialog screens.
     */
    int isNative;

    /**
     * Fetches the DBHelper singleton on first use and reuses it afterwards; called from the
     * background task.
     */
    private DBHelper getHelper() {
        if (dbHelper == null)
            dbHelper = DBHelper.getInstance(this);
        return dbHelper;
    }

    /**
     * Static, so avatar results from earlier loads stay and are overwritten per key by putAll.
     * Keys are target user ids as Long, matching the adapter's lookup.
     */
    public static Map<Long, ShowHeadResult> map = new HashMap<Long, ShowHeadResult>();

    @Override
    protected void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_select_conv_ref_msg);

    }

    @Override
    protected void initWidght() {
        super.initWidght();

        setTitleName("发送到");
        setTitleBack(false, R.drawable.nav_back_white);
        setTitleNameColor(ContextCompat.getColor(this, R.color.white));
        setToolBarColor(R.color.primaryColor);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);

        switch (v.getId()) {
            case R.id.title_back:
                this.exitActivity();
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);

        Intent startIntent = getIntent();
        // getExtras() must be non-null: a start Intent without extras throws here, before any view
        // is set up.
        refChat = (Chat) startIntent.getExtras().get("refChat");
        isNative = startIntent.getExtras().getInt("isNative");


        searchLayout = (LinearLayout) findViewById(R.id.search_layout);
        searchLayout.setOnClickListener(searchFriendListener);
        convListView = (SimpleScrollListView) findViewById(R.id.ref_msg_select_conv_listview);
        friendsLayout = (LinearLayout) findViewById(R.id.ref_msg_select_my_friends_layout);
        clustersLayout = (LinearLayout) findViewById(R.id.ref_msg_select_my_clusters_layout);

        // The cluster entry is shown only when the stored value is exactly "1"; null or any other
        // value hides it.
        String isColOpened = PreferenceUtil.getInstance(this).queryPersistSysString("clusterIsOpen");
        if (isColOpened != null && isColOpened.equals("1")) {
            clustersLayout.setVisibility(View.VISIBLE);
        } else {
            clustersLayout.setVisibility(View.GONE);
        }
        msgMainAdapter = new DialogRefSelectConvAdapter(this, conversations, map);
        convListView.setAdapter(msgMainAdapter);

        // position indexes conversations directly, which holds because the adapter serves this
        // same list in the same order.
        convListView.setOnItemClickListener((parent, view, position, id) -> {
            final Conversation conversation = conversations.get(position);
            //设置弹窗选项，确认后进入对应会话页面
            AlertDialogUtil.confirm(DialogRefSelectConvActivity.this, new AlertDialogConfirmListener() {
                @Override
                public void onConfirm() {
                    // isGroupBox 1 routes to the cluster dialog; any other value is treated as a
                    // one-to-one conversation. Both intents carry the same five extras.
                    if (conversation.getIsGroupBox() == 1) {//群会话
                        Intent intent = new Intent(DialogRefSelectConvActivity.this, DialogClusterActivity.class);
                        intent.putExtra("userId", conversation.getUserId());
                        intent.putExtra("targetId", conversation.getTargetId());
                        intent.putExtra("targetName", conversation.getTargetName());
                        intent.putExtra("refChat", refChat);
                        intent.putExtra("isNative", isNative);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(DialogRefSelectConvActivity.this, DialogPersonActivity.class);
                        intent.putExtra("userId", conversation.getUserId());
                        intent.putExtra("targetId", conversation.getTargetId());
                        intent.putExtra("targetName", conversation.getTargetName());
                        intent.putExtra("refChat", refChat);
                        intent.putExtra("isNative", isNative);
                        startActivity(intent);
                    }
                }
            }, new String[]{"发送到  " + conversation.getTargetName(), "", "发送"});
        });

        // String concatenation turns the id into text that the query prefixes with "u:". It is set
        // before initData() because the background query reads it.
        userId = SeuMobileUtil.getCurrentUserId() + "";

        initData();

        friendsLayout.setOnClickListener((view) -> {
            FriendUtil.initFriendFomeNet(DialogRefSelectConvActivity.this);
            Intent intent = new Intent(DialogRefSelectConvActivity.this, SelectFriendFromGroupActivity.class);
            intent.putExtra("refChat", refChat);
            startActivity(intent);
        });

        clustersLayout.setOnClickListener((view) -> {
            Intent intent = new Intent(DialogRefSelectConvActivity.this, MsgClusterActivity.class);
            intent.putExtra("refChat", refChat);
            startActivity(intent);
        });
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onBackPressed() {
        // Backing out also removes refChat from the chat table, through exitActivity().
        super.onBackPressed();
        //删除chat
        exitActivity();
    }

    /**
     * 退出页面
     */
    private void exitActivity() {
        // A failed delete is only logged; finish() still runs, so the screen always closes.
        try {
            DBHelper helper = DBHelper.getInstance(this);
            Dao<Chat, String> chatDao = helper.getChatDao();
            chatDao.delete(refChat);
        } catch (SQLException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
        finish();
    }

    /**
     * 搜索入口点击监听listener
     */
    private View.OnClickListener searchFriendListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            NBSActionInstrumentation.onClickEventEnter(view, this);
            // Hidden while the search screen is in front; onResume makes it visible again when the
            // user returns.
            searchLayout.setVisibility(View.GONE);
            Intent intent = new Intent(DialogRefSelectConvActivity.this, DialogRefSearchActivity.class);
            intent.putExtra("refChat", refChat);
            startActivity(intent);
            // The search screen slides in from the bottom while this one holds still.
            overridePendingTransition(R.anim.push_bottom_in, R.anim.hold);
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * 开启线程读取会话数据
     */
    private void initData() {
        // On API 16 and above the task runs on its own cached thread pool, so it does not wait
        // behind other AsyncTasks on the default serial executor. Each call builds a new pool.
        // Older versions use plain execute().
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            MyReadConversationTask task = new MyReadConversationTask();
            Executor executor = Executors.newCachedThreadPool();
            task.executeOnExecutor(executor);
        } else {
            MyReadConversationTask task = new MyReadConversationTask();
            task.execute();
        }

    }

    /**
     * 异步任务，读取会话list
     */
    class MyReadConversationTask extends
            AsyncTask<Object, Integer, List<Conversation>> {

        @Override
        protected List<Conversation> doInBackground(Object... params) {
            List<Conversation> cons = new ArrayList<Conversation>();
            try {
                // Runs on the worker thread and also stores the DAO in the conDao field.
                conDao = getHelper().getConversationDao();
                QueryBuilder<Conversation, Long> orderBy = conDao.queryBuilder()
                        .orderBy("timeStamp", false);
                // ORMLite joins chained and()/or() from left to right, giving ((userId = me AND
                // targetId LIKE 'u:%') OR isGroupBox = '1') AND userId = me. That selects the
                // current user's conversations that target a "u:" address or are group boxes,
                // newest timeStamp first.
                Where<Conversation, Long> where = orderBy.where();
                where.eq("userId", "u:" + userId).and().like("targetId", "u:%").or()
                        .eq("isGroupBox", "1").and().eq("userId", "u:" + userId);
                cons = orderBy.query();
            } catch (Exception e) {
                e.printStackTrace();
                SeuLogUtil.error(e);
            }

            return cons;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<Conversation> result) {

            // Refilled in place so the adapter, which holds this list, sees the new rows.
            conversations.clear();
            for (Conversation conversation : result) {
                conversations.add(conversation);
            }

            // Paths for all rows are collected first, so avatar results are fetched in one
            // queryShowHeadResult call.
            String[] paths = new String[conversations.size()];
            for (int i = 0; i < conversations.size(); i++) {
                // There is one path per conversation, in list order, so paths[i] belongs to
                // conversations.get(i).
                Address adr = new Address(conversations.get(i).getTargetId());
                paths[i] = adr.getPath();
            }
            // Results are merged into the static map rather than replacing it, so entries from
            // earlier loads remain. notifyDataSetChanged must follow, so rows redraw with both the
            // new list and the avatars.
            map.putAll(ShowHeadUtil.getInstance(DialogRefSelectConvActivity.this).queryShowHeadResult(paths));
            msgMainAdapter.notifyDataSetChanged();
            super.onPostExecute(result);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();

        // Restores the search entry that was hidden when the search screen was opened.
        searchLayout.setVisibility(View.VISIBLE);
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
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
