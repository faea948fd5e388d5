/*
 * Shows the signed-in user's conversation list, held in one list object that the adapter renders
 * directly. Each resume starts a network query through ChatOperationUtil and a background read of
 * the local conversation table. When an HttpQueryConvsEvent arrives, the local table is read
 * again, and the result refills the list, merges avatar results into the static map and calls
 * render. Bus events and a broadcast receiver, registered in onResume and released in onPause,
 * move incoming conversations to the top or start a new network query. Deleting asks the server
 * first and, only on result "1", removes the conversation, its chats and the list entry locally.
 */
package com.minonix.iportal.msg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Subscribe;
import com.minonix.iportal.MainActivity;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyFragment;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.msg.Chat;
import com.minonix.iportal.db.msg.Conversation;
import com.minonix.iportal.db.user.User;
import com.minonix.iportal.events.BusProvider;
import com.minonix.iportal.event.ConversationDeleEvent;
import com.minonix.iportal.event.HttpQueryConvsEvent;
import com.minonix.iportal.event.ReceiveChatMsgEvent;
import com.minonix.iportal.event.RefreshMainActivityEvent;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.msg.dialog.DialogClusterActivity;
import com.minonix.iportal.msg.dialog.DialogPersonActivity;
import com.minonix.iportal.msg.dialog.DialogRequestActivity;
import com.minonix.iportal.service.xmpp.Address;
import com.minonix.iportal.service.xmpp.MNotification;
import com.minonix.iportal.ui.common.CommonProgressDialog;
import com.minonix.iportal.util.ChatOperationUtil;
import com.minonix.iportal.util.MessageSaveUtil;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.ShowHeadResult;
import com.minonix.iportal.util.ShowHeadUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.view.GifMovieView;
import com.minonix.iportal.view.MsgListView;
import com.minonix.iportal.util.constant.ConfigConstant;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import cz.msebera.android.httpclient.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息模块：对话列表
 */
@SuppressLint({"UseSparseArrays", "InflateParams"})
public class ConversationFragment extends SudyFragment {

    // Avatar results shared with the adapter by reference. onPostExecute fills them with putAll
    // and onPause clears them, so each resume fetches them again.
    public static Map<Long, ShowHeadResult> map = new HashMap<Long, ShowHeadResult>();

    // Set by newInstance to the most recently created fragment.
    private static ConversationFragment msgFragment = null;
    private SherlockFragmentActivity mCtx;
    private Dao<Conversation, Long> conDao;
    // The adapter is built with this exact list, so it is only ever cleared, filled, removed from
    // or inserted into, never reassigned.
    private List<Conversation> conversations = new ArrayList<Conversation>();
    // Stays 0 until onCreateView finds a current user; every "u" address used to filter
    // conversations, and the network query, are built from it.
    private long userId = 0;
    private ConversationAdapter convAdapter;
    private MsgListView listview;
    private GifMovieView emptyView;
    // Static, so it is shared by all instances; the progress dialog's cancel listener cancels it
    // when it is non-null.
    public static RequestHandle getMsgnHandler;
    // Static dialog, dismissed by cancleDialogProgress on every render.
    private static ProgressDialog progressDialog = null;
    private LinearLayout emptyLayout;
    private LinearLayout searchLayout;
    private DBHelper dbHelper;

    public static ConversationFragment newInstance() {
        msgFragment = new ConversationFragment();
        return msgFragment;
    }

    // Lazily fetched from mCtx, so it can only be used after onAttach has run.
    private DBHelper getHelper() {
        if (dbHelper == null) {
            dbHelper = DBHelper.getInstance(mCtx);
        }
        return dbHelper;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a SherlockFragmentActivity, or this cast throws ClassCastException.
        mCtx = (SherlockFragmentActivity) activity;
        Log.e("test", "onAttach");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.e("test", "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout_* attributes are not resolved against
        // container.
        View view = inflater.inflate(R.layout.fragment_msg, null);
        // 0.转换用户名，id
        User user = SeuMobileUtil.getCurrentUser();
        // Without a user no view field is assigned and null is returned, so render's null check
        // makes later events do nothing.
        if (user != null) {
            userId = user.getId();
            // 1.查找控件
            listview = (MsgListView) view.findViewById(R.id.msgListView);
            // The adapter receives the live list and avatar map; later changes reach it through
            // notifyDataSetChanged in render.
            convAdapter = new ConversationAdapter(mCtx, conversations, map);
            listview.setAdapter(convAdapter);
            listview.setOnItemClickListener(onItemClickListener);
            listview.setOnItemLongClickListener(onLongItemClickListener);
            emptyView = (GifMovieView) view.findViewById(R.id.msg_empty_view);
            // 2.TargetType为901时显示progressdialog，否则显示加载动画
            if (Urls.TargetType == ConfigConstant.ClientType_suda) {
                progressDialog = CommonProgressDialog
                        .createCommonProgressDialog(activity,
                                progressDialog, "正在加载...", getMsgnHandler);
                // Cancelling the dialog also cancels the pending request, if there is one.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (getMsgnHandler != null) {
                            getMsgnHandler.cancel(true);
                        }
                    }
                });
            } else {
                // The loading animation stays until render finds an empty list and swaps it for
                // the no_conv image.
                emptyView.setMovieResource(R.drawable.iportal_loading);
            }
            emptyLayout = (LinearLayout) view.findViewById(R.id.msg_empty_layout);
            searchLayout = (LinearLayout) view.findViewById(R.id.search_layout);
            // Search is hidden for two client types or when SendMsg is SendMsg_NotNeed; its click
            // listener is attached regardless.
            if (Urls.TargetType == ConfigConstant.ClientType_shtvu || Urls.TargetType == ConfigConstant.ClientType_suda || Urls.SendMsg == ConfigConstant.SendMsg_NotNeed) {
                searchLayout.setVisibility(View.GONE);
            }
            searchLayout.setOnClickListener(seachFriendListener);

            // onResume calls this again, so the first display starts two network queries.
            getMsgFromNet();

            Log.e("test", "onCreateView");
        } else {
            toast("非正常登录，请先登录");
            MainActivity.isLogin = false;
            SeuMobileUtil.startLoginActivityForResult(mCtx);
            view = null;
        }
        return view;
    }

    // On API 16 and above each read runs on a new cached pool instead of the default AsyncTask
    // executor; older versions use execute().
    private void initData() {
        // 1.解析数据库
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            new MyReadConversationTask()
                    .executeOnExecutor(Executors.newCachedThreadPool());
        } else {
            new MyReadConversationTask().execute();
        }
    }

    @Override
    public void onResume() {
        // Order: query the network, read the local table at once so something shows, clear
        // notifications, then register for bus events and broadcasts.
        Log.e("test", "onResume");
        // 先从网上更新所有的对话框
        getMsgFromNet();
        // 尝试从本地数据库获取对话列表
        initData();

        MNotification.clearNotification(mCtx);

        // Resets the current conversation to empty strings while the list is shown.
        MessageSaveUtil.setCurrentConversation("", "");
        // 注册事件
        BusProvider.getInstance().register(this);
        /**
         * 接受推送消息
         */
        IntentFilter mFilter = new IntentFilter(
                "com.minonix.iportal.service.xmpp.MessageReceiver_receive_new_msg");
        // From API 33 the receiver is registered as not exported, so it only gets broadcasts from
        // this app; older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) getActivity().registerReceiver(pushReceiver, mFilter, Context.RECEIVER_NOT_EXPORTED); else getActivity().registerReceiver(pushReceiver, mFilter);

        ImageLoader.getInstance().resume();
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.e("test", "onPause");
        // Clearing here makes the next onPostExecute load avatar results again.
        map.clear();
        // Pairs with the registration in onResume; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        getActivity().unregisterReceiver(pushReceiver);
        // 取消注册事件
        BusProvider.getInstance().unregister(this);
        ImageLoader.getInstance().pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Cancels every request the HTTP client has tied to the host activity's context.
        SeuHttpClient.getClient().cancelByContext(mCtx);
        Log.e("test", "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        Log.e("test", "onDestroyView");
        // Resets the filter mode to 1, which makes the next local read and incoming events filter
        // only by owner.
        MainActivity.From_Type = 1;
        super.onDestroyView();
    }

    /**
     * 接收到推送的消息
     *
     * @param event
     */
    @Subscribe
    public void onReciveChat(ReceiveChatMsgEvent event) {
        // In mode 2, targets starting with "u:" and the target "b:0" are dropped; in mode 3,
        // targets starting with "b:" are dropped. Both modes also drop conversations owned by
        // another user. Any other mode accepts every conversation. An accepted conversation
        // replaces the entry with the same target and owner and moves to the top: with [A, B, C]
        // and a new B', B at index 1 is removed, giving [B', A, C].
        int index = 0;
        boolean isIn = false;
        Conversation conv = event.conv;
        // 1.判断conv是否是自己有权限查看的
        if (MainActivity.From_Type == 2) {
            if (conv.getTargetId().startsWith("u:")
                    || conv.getTargetId().equals("b:0")) {
                // 不是我能查看的
                return;
            }
            if (!conv.getUserId().equals(
                    new Address("u", userId + "").toString())) {
                // 不是我能查看到的
                return;
            }
        } else if (MainActivity.From_Type == 3) {
            if (conv.getTargetId().startsWith("b:")) {
                return;
            }
            if (!conv.getUserId().equals(
                    new Address("u", userId + "").toString())) {
                return;
            }
        }

        // index counts the entries before the match; without a match it ends at the list size but
        // is then not used.
        for (Conversation con : conversations) {
            if (con.getTargetId().equals(conv.getTargetId())
                    && con.getUserId().equals(conv.getUserId())) {
                isIn = true;
                break;
            }
            index++;
        }
        if (isIn) {
            conversations.remove(index);
        }
        conversations.add(0, conv);
        render();
    }

    /**
     * 网络对话列表查询完成后，从本地数据库重新读取对话列表
     *
     * @param event
     */
    @Subscribe
    public void onReciveChat(HttpQueryConvsEvent event) {
        // 线程更新界面
        new MyReadConversationTask().execute();
    }

    /**
     * 删除了某个对话消息
     *
     * @param event
     */
    @Subscribe
    public void onReciveChat(ConversationDeleEvent event) {
        // Only type 1 redraws, and it does so without changing the list; other types are ignored.
        if (event.type == 1) {
            // 消息页面删除
            Log.e("'sss", "event.type" + event.type);
            render();
        }
    }

    /**
     * 当自己的对话框列表发生更新的时候，呼叫这个方法进行更新ui
     */
    public void render() {
        // Both are null when onCreateView took the no-user path, and then nothing is drawn.
        if (emptyLayout == null || convAdapter == null) {
            return;
        }
        // Posted to the UI thread so callers on any thread can use it safely.
        mCtx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both branches dismiss the progress dialog; only an empty or null list shows the
                // empty layout and the no_conv image.
                if (conversations != null && conversations.size() != 0) {
                    emptyLayout.setVisibility(View.GONE);
                    cancleDialogProgress();
                } else {
                    // 没有的时候
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyView.setMovieResource(R.drawable.no_conv);
                    cancleDialogProgress();
                }
                convAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 通过网络删除某个对话(根据userId, targetId)，成功后再删除本地数据
     *
     * @param _userId
     * @param _targetId
     */
    private void deleteMsgFromNet(final String _userId, final String _targetId) {
        // The server identifies the conversation by owner and target, the same pair used for the
        // local delete.
        RequestParams params = new RequestParams();
        params.put("ownerId", _userId);
        params.put("targetId", _targetId);

        SeuHttpClient.getClient().post(Urls.DELETE_SESSION_URL, params,
                new SudyJsonHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        try {
                            // A null response does nothing, a result other than "1" only logs the
                            // reason, and a missing key throws JSONException, which is logged.
                            if (response != null) {
                                // 网络删除自己的对话正常
                                if (response.getString("result").equals("1")) {
                                    deleteConFromLocal(_userId, _targetId);
                                } else {// 不正常输出原因
                                    SeuLogUtil.error(ConversationFragment.this.TAG,
                                            response.getString("reason"));
                                }
                            }
                        } catch (JSONException e) {
                            SeuLogUtil.error(e);
                        }
                        // The base handler runs after this handling in every case.
                        super.onSuccess(statusCode, headers, response);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
    }

    /**
     * 从本地数据库中删除某个对话(根据userId, targetId)
     *
     * @param _userId
     * @param _targetId
     */
    private void deleteConFromLocal(String _userId, String _targetId) {
        try {
            // The conversation row goes first, then its chats, then the in-memory entry, so a
            // SQLException at any step stops the steps after it.
            conDao = getHelper().getConversationDao();
            conDao.executeRaw(
                    "delete from t_m_conversation where userId=? and targetId=? ",
                    new String[]{_userId, _targetId});

            // 加之：删除本地chat表中，myId=userId, chatterId=targetId的相关所有数据
            deleteMsgFromLocal(_userId, _targetId);

            // 修改listview
            int index = 0;
            // index is one-based so that 0 means no match: a match at i = 2 gives index 3, and
            // remove(2) below.
            for(int i = 0; i < conversations.size(); i++){
                Conversation conv = conversations.get(i);
                if(conv.getUserId().equals(_userId) && conv.getTargetId().equals(_targetId)){
                    index = i + 1;
                    break;
                }
            }
            // The list is changed only when a match was found; a conversation deleted elsewhere
            // that is no longer listed leaves conversations unchanged, but the view is still refreshed.
            if(conversations.size() > 0 && index > 0){
                conversations.remove(index - 1);
            }
            // Redrawn even when no entry matched.
            render();
        } catch (SQLException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
    }

    /**
     * 从本地数据库删除相关的消息
     *
     * @param _userId
     * @param _targetId
     */
    private void deleteMsgFromLocal(String _userId, String _targetId) {
        try {
            Dao<Chat, String> chatDao = getHelper()
                    .getChatDao();
            conDao = getHelper().getConversationDao();

            // The argument order (targetId, userId) matches the placeholders chatterId, then myId.
            chatDao.executeRaw(
                    "delete from t_m_chat where chatterId=? and myId=?",
                    new String[]{_targetId, _userId});

            // 再更新整个对话的状态显示
            BusProvider.getInstance().post(new RefreshMainActivityEvent());

        } catch (SQLException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
    }

    /**
     * 通过网络拉取所有对话
     */
    private void getMsgFromNet() {
        // Sends userId as a decimal string, or "0" if no user was found.
        ChatOperationUtil.httpQueryCons(mCtx, userId + "");
    }

    // 取消对话框
    private void cancleDialogProgress() {
        // The dialog is static and may never have been created, so it is checked for null and for
        // being shown.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 搜索好友
     */
    private View.OnClickListener seachFriendListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Opens search with a slide-in from the bottom while the list holds in place.
            Intent intent = new Intent(mCtx, MsgConversationSearchActivity.class);
            startActivity(intent);
            mCtx.overridePendingTransition(R.anim.push_bottom_in, R.anim.hold);
        }

    };

    /**
     * 列表点击事件
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Checked against the current size because the list can change between layout and tap.
            int count = conversations.size();
            if (count > position) {
                Conversation con = conversations.get(position);

                // 1.判断是否是好友请求
                if (con.getTargetId().equals("b:1")) {
                    Intent intent = new Intent(mCtx,
                            DialogRequestActivity.class);
                    intent.putExtra("userId", con.getUserId());
                    intent.putExtra("targetId", con.getTargetId());
                    intent.putExtra("targetName", con.getTargetName());
                    startActivity(intent);
                } else {
                    if (con.getIsGroupBox() == 1) {
                        // 2.判断是否是群聊
                        Intent intent = new Intent(mCtx,
                                DialogClusterActivity.class);
                        intent.putExtra("userId", con.getUserId());
                        intent.putExtra("targetId", con.getTargetId());
                        intent.putExtra("targetName", con.getTargetName());
                        startActivity(intent);
                    } else {
                        // 3.是私聊
                        Intent intent = new Intent(mCtx,
                                DialogPersonActivity.class);
                        intent.putExtra("userId", con.getUserId());
                        intent.putExtra("targetId", con.getTargetId());
                        intent.putExtra("targetName", con.getTargetName());
                        startActivity(intent);
                    }
                }
            }
        }
    };

    /**
     * 长按列表会跳出操作窗口
     */
    AdapterView.OnItemLongClickListener onLongItemClickListener = new AdapterView.OnItemLongClickListener() {

        // Holds the last tapped choice for this listener and starts at 0; it is read only in the
        // two-step confirm flow.
        private int chooseItem;

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                                       final int position, long id) {
            final String[] items = new String[]{"删除聊天"};
            AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
            builder.setTitle("操作");
            // Item 0 is preselected. For the shtvu client a tap only records the choice and the OK
            // button acts on it; for other clients a tap deletes at once and closes the dialog.
            // With a single item, which is always 0.
            builder.setSingleChoiceItems(items, 0,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (Urls.TargetType == ConfigConstant.ClientType_shtvu) {
                                chooseItem = which;
                            } else {
                                if (which == 0) {
                                    int count = conversations.size();
                                    // position is checked again because the list may have changed
                                    // while the dialog was open.
                                    if (count > 0 && count > position) {
                                        Conversation con = conversations.get(position);
                                        deleteMsgFromNet(con.getUserId(),
                                                con.getTargetId());
                                    }
                                }
                                dialog.dismiss();
                            }
                        }
                    });
            if (Urls.TargetType == ConfigConstant.ClientType_shtvu) {
                builder.setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // chooseItem starts at 0, so pressing OK without tapping an item
                                // still deletes.
                                if (chooseItem == 0) {
                                    int count = conversations.size();
                                    if (count > 0 && count > position) {
                                        Conversation con = conversations.get(position);
                                        deleteMsgFromNet(con.getUserId(),
                                                con.getTargetId());
                                    }
                                }
                                dialog.dismiss();
                            }
                        });
            }
            builder.setNegativeButton("取消",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.show();
            // Returning true consumes the long press, so the normal item click does not follow.
            return true;
        }
    };

    /**
     * 本地数据库中获取对话列表
     */
    class MyReadConversationTask extends
            AsyncTask<Object, Integer, List<Conversation>> {

        @Override
        protected List<Conversation> doInBackground(Object... params) {
            // Starts empty, so a failed query returns an empty list and render shows the empty
            // layout.
            List<Conversation> cons = new ArrayList<Conversation>();
            try {
                conDao = getHelper().getConversationDao();
                QueryBuilder<Conversation, Long> builder = conDao.queryBuilder();
                // Newest first, ordered by timeStamp descending.
                builder.orderBy("timeStamp", false);
                // Mode 2 keeps targets like "b:%" except "b:0", and mode 3 keeps targets like
                // "u:%"; every mode, including modes 1 and other values, also requires this user
                // as owner.
                if (MainActivity.From_Type == 2) {
                    builder.where()
                            .like("targetId", "b:%")
                            .and()
                            .ne("targetId",
                                    new Address("b", "0").toString())
                            .and()
                            .eq("userId",
                                    new Address("u", "" + userId).toString());
                } else if (MainActivity.From_Type == 1) {
                    builder.where().eq("userId",
                            new Address("u", "" + userId).toString());
                } else if (MainActivity.From_Type == 3) {
                    builder.where()
                            .like("targetId", "u:%")
                            .and()
                            .eq("userId",
                                    new Address("u", "" + userId).toString());
                } else {
                    builder.where().eq("userId",
                            new Address("u", "" + userId).toString());
                }
                cons = builder.query();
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
        protected void onPostExecute(List<Conversation> cons) {
            // conversations is the same list object the adapter holds, so it is cleared and refilled in
            // place instead of being replaced.
            conversations.clear();
            // Runs on the UI thread, where the adapter reads the list, so refilling it here keeps
            // the two in step.
            for (Conversation _con : cons) {
                conversations.add(_con);
            }

            // 收集所有需要获取头像的人
            int count = conversations.size();
            // One id per conversation, in list order, taken from the path of its target address;
            // the resulting avatar map is merged in before render so the rows can draw their
            // avatars.
            String[] ids = new String[count];
            for (int i = 0; i < count; i++) {
                ids[i] = new Address(conversations.get(i).getTargetId()).getPath();
            }
            // 获取所有头像
            map.putAll(ShowHeadUtil.getInstance(mCtx).queryShowHeadResult(ids));

            // 界面操作
            render();
            // render above already posted the redraw; this only calls the base method.
            super.onPostExecute(cons);
        }
    }

    /******************************************************************************
     * XMPP相关
     ******************************************************************************/

    // 用于接受推送下来的新消息
    private boolean isRequesting = false;// 标志位，防止重复请求
    // Each broadcast of new-message intents registered in onResume triggers a network query, not a
    // local read.
    private BroadcastReceiver pushReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            Log.d("ReceivePushMsgEvent", intent.toString());
            // A broadcast triggers a network refresh; broadcasts arriving while the flag is set
            // are ignored.
            if (!isRequesting) {
                // Set before posting and cleared after getMsgFromNet returns in the runnable.
                // Because that call only starts an asynchronous query, the flag covers only
                // broadcasts that arrive before the runnable runs.
                isRequesting = true;
                mCtx.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("pushmsg", "run: 11111");
                        getMsgFromNet();
                        isRequesting = false;
                    }
                });
            }

        }

    };
}
