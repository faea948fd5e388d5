/*
 * Shows the signed-in user's list of chat conversations and keeps it in step with the server and
 * the local database. Several triggers ask the server for conversations through getMsgFromNet:
 * view creation, resume, un-hiding, pull-to-refresh and the push receiver. When a
 * HttpQueryConvsEvent arrives, MyReadConversationTask reads the local conversation table, filtered
 * by MainActivity.From_Type, and refills the shared conversations list. reRendering then switches
 * between the list and the empty view and refreshes the adapter. Incoming chat events move the
 * matching conversation to the top. A swipe-delete removes the row at once, and the local rows are
 * deleted only after the server confirms.
 */
package com.minonix.iportal.msg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.j256.ormlite.stmt.QueryBuilder;
import com.loopj.android.http.RequestParams;
import com.luck.picture.lib.decoration.WrapContentLinearLayoutManager;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.minonix.iportal.MainActivity;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyFragment;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.msg.Conversation;
import com.minonix.iportal.event.ConversationDeleEvent;
import com.minonix.iportal.event.HttpQueryConvsEvent;
import com.minonix.iportal.event.ReceiveChatMsgEvent;
import com.minonix.iportal.event.RefreshMainActivityEvent;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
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
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import cz.msebera.android.httpclient.Header;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class MessageFragment extends SudyFragment implements OnItemMenuClickListener {

    public NBSTraceUnit _nbs_trace;
    private SwipeRecyclerView msgRecyclerView;
    private LinearLayout emptyLinearLayout;
    /**
     * The same list instance is handed to MessageAdapter in initViews, so it is only ever cleared
     * and added to, never reassigned; all mutations happen on the main thread (MAIN-mode
     * subscribers, onPostExecute, onItemClick).
     */
    private List<Conversation> conversations = new ArrayList<>();
    private MessageAdapter messageAdapter;
    /**
     * Read and set only by mPushReceiver: a broadcast starts a fetch only while this is false.
     */
    private boolean isRequesting = false;
    private SmartRefreshLayout smartRefreshLayout;
    /**
     * Bound only in the suda branch of initViews; getRolesDeptFromNet, which writes to it, is
     * called only from that same branch.
     */
    private TextView rightText;

    /**
     * Passed to MobclickAgent.onPageStart/onPageEnd so both calls use the same page name; assigned
     * in onViewCreated.
     */
    private String mPageName;//页面名字

    public static MessageFragment newInstance() {
        MessageFragment fragment = new MessageFragment();
        return fragment;
    }

    /**
     * The broadcast can arrive off the UI thread; the fetch is posted through
     * activity.runOnUiThread, which requires the fragment to be attached.
     */
    private BroadcastReceiver mPushReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (!isRequesting) {
                isRequesting = true;
                activity.runOnUiThread(() -> {
                    getMsgFromNet();
                });
            }
        }
    };

    /**
     * Builds one delete item on the right side of every row, 65dp wide converted to pixels and as
     * tall as the row; onItemClick treats direction -1 as this right menu.
     */
    private SwipeMenuCreator swipeMenuCreator = (leftMenu, rightMenu, viewType) -> {
        // 1. MATCH_PARENT 自适应高度，保持和Item一样高;
        // 2. 指定具体的高，比如80;
        // 3. WRAP_CONTENT，自身高度，不推荐;
        int width = UICommonUtil.dp2px(activity, 65);
        // 添加右侧的，如果不添加，则右侧不会出现菜单。
        SwipeMenuItem deleteItem = new SwipeMenuItem(activity)
                .setBackground(R.color.frominfo_bg)
                .setImage(R.drawable.index_delete)
                .setText("删除")
                .setTextColor(getResources().getColor(R.color.forget_pws))
                .setWidth(width)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        rightMenu.addMenuItem(deleteItem);// 在Item右侧添加一个菜单。

    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
        // Registered for the whole fragment lifetime (until onDestroy), so subscribers can run
        // while the view is gone; they rely on the view fields set in initViews.
        EventBus.getDefault().register(this);
        NBSFragmentSession.fragmentOnCreateEnd(this.getClass().getName());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.minonix.iportal.msg.MessageFragment", container);
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.minonix.iportal.msg.MessageFragment");
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Map<String, Object> value = new HashMap<>();
        //统计数据填充
        value.put("className", "MessageFragment");
        value.put("eventId", "msg");
        value.put("value", "消息模块");
        MobclickAgent.onEventObject(activity, "msg", value);
        // Evaluates to "fragment 1"; onResume uses it, and onResume runs after onViewCreated.
        mPageName = String.format(Locale.getDefault(), "fragment %d", 1);
        // Views must be bound before any fetch, because the resulting events end in reRendering,
        // which touches msgRecyclerView, emptyLinearLayout and smartRefreshLayout.
        initViews(view);
        getMsgFromNet();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Covers show/hide fragment transactions, which do not call onResume, so the list is
        // refreshed each time the tab becomes visible again.
        if (!hidden) {
            getMsgFromNet();
        }
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.minonix.iportal.msg.MessageFragment");
        super.onResume();
        MobclickAgent.onPageStart(mPageName);//友盟，开始纪录
        // The fetch uses the current user id, so nothing runs here while no user is signed in;
        // this also leaves notifications in place.
        if (SeuMobileUtil.getCurrentUser() != null) {
            getMsgFromNet();
            MNotification.clearNotification(activity);
            MessageSaveUtil.setCurrentConversation("", "");

        }

        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.minonix.iportal.msg.MessageFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), isVisible());
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);//友盟，结束纪录
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void ConversationDeleEvent(ConversationDeleEvent dele) {
        // Only type 1 redraws the list; other types are ignored by this fragment.
        if (dele.type == 1)
            this.reRendering();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void HttpQueryConvsEvent(HttpQueryConvsEvent httpQueryConvsEvent) {
        // Runs the database read off the main thread; the result replaces the list in
        // onPostExecute on the main thread.
        new MyReadConversationTask().executeOnExecutor(Executors.newCachedThreadPool(), new Object[0]);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void ReceiveChatMsgEvent(ReceiveChatMsgEvent chatMsgEvent) {
        Conversation conversation = chatMsgEvent.conv;
        //From_Type 为 2 时，忽略个人会话、b:0 以及不属于当前用户的会话
        if (MainActivity.From_Type == 2) {
            // For From_Type 2, targets starting with "u:" are dropped, as are the exact target
            // "b:0" and conversations owned by anyone other than the Address built from "u" and
            // the current user id.
            if (conversation.getTargetId().startsWith("u:"))
                return;
            if (conversation.getTargetId().equals("b:0"))
                return;
            if (!conversation.getUserId().equals(new Address("u", String.valueOf(SeuMobileUtil.getCurrentUserId())).toString()))
                return;
        }

        //From_Type 为 3 时，只处理当前用户的个人会话
        else if (MainActivity.From_Type == 3) {
            // For From_Type 3, targets starting with "b:" and conversations owned by other users
            // are dropped.
            if (conversation.getTargetId().startsWith("b:"))
                return;
            if (!conversation.getUserId().equals(new Address("u", String.valueOf(SeuMobileUtil.getCurrentUserId())).toString()))
                return;
        }

        //是否存在同一个conversation，有则先删除之前那个conversation
        boolean isExistSame = false;
        // Counts the entries before the match; when there is no match it ends equal to the list
        // size and is not used.
        int indexSame = 0;
        for (Conversation conv : conversations) {
            // A conversation is identified by the pair of targetId and userId, so the same target
            // under another owner stays a separate row.
            if (conv.getTargetId().equals(conversation.getTargetId()) && conv.getUserId().equals(conversation.getUserId())) {
                isExistSame = true;
                break;
            }
            indexSame++;
        }
        if (isExistSame) {
            // Removing by index and re-inserting below moves the conversation to the top with the
            // event's fresh data instead of duplicating it.
            conversations.remove(indexSame);
        }
        // On the luas client the "流程消息" row stays pinned at index 0. Example: [流程消息, A, B] plus an
        // event for B gives [流程消息, B, A]; if the event is for 流程消息 itself, it is removed first, so
        // list[0] is A and it goes back to index 0.
        if (Urls.TargetType == ConfigConstant.ClientType_luas && conversations.size() > 0 && conversations.get(0).getTargetName().equals("流程消息")) {
            conversations.add(1, conversation);
        } else {
            conversations.add(0, conversation);
        }
        this.reRendering();
    }

    private void initViews(View view) {
        Toolbar toolbar = view.findViewById(R.id.toolbar_img);
        // The toolbar is shown only for seu and jssnu here; the suda branch below turns it on as
        // well.
        if (Urls.TargetType == ConfigConstant.ClientType_seu || Urls.TargetType == ConfigConstant.ClientType_jssnu) {
            toolbar.setVisibility(View.VISIBLE);
        }else {
            toolbar.setVisibility(View.GONE);
        }
        msgRecyclerView = view.findViewById(R.id.msg_recy);
        emptyLinearLayout = view.findViewById(R.id.msg_empty_layout);
        LinearLayout search_layout = view.findViewById(R.id.search_layout);
        TextView search_msg = view.findViewById(R.id.search_msg);
        //部分版本关闭消息搜索
        if (Urls.TargetType == ConfigConstant.ClientType_suda || Urls.TargetType == ConfigConstant.ClientType_seu || Urls.TargetType == ConfigConstant.ClientType_jssnu) {
            search_layout.setVisibility(View.GONE);
        }
        if (Urls.TargetType == ConfigConstant.ClientType_luas) {
            search_msg.setText("好友搜索");
        }
        smartRefreshLayout = view.findViewById(R.id.pull_to_refresh);
        // Only pull-down refresh is used; the refresh animation is stopped in reRendering once
        // data is applied.
        smartRefreshLayout.setEnableLoadMore(false);

        msgRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(activity));

        messageAdapter = new MessageAdapter(activity, conversations);
        msgRecyclerView.setSwipeMenuCreator(swipeMenuCreator);
        msgRecyclerView.setOnItemMenuClickListener(this);
        msgRecyclerView.setAdapter(messageAdapter);

        // Suda only: the right action text is shown from the cached role check while
        // group_message_time is within DateUtil.isInTwentyMinutes; otherwise the server is asked
        // again.
        if (Urls.TargetType == ConfigConstant.ClientType_suda) {
            toolbar.setVisibility(View.VISIBLE);
            TextView title_actionbar_nsg_all = view.findViewById(R.id.title_actionbar_nsg_all);
            rightText = view.findViewById(R.id.right_actionbar_text_base_2);
            title_actionbar_nsg_all.setOnClickListener(allMsgListener);
            rightText.setOnClickListener(rightListener);
            // group_message_time is written only when the server answers "1", so a non-"1" answer
            // does not open a new cache window; the next view creation asks again unless an
            // earlier "1" timestamp is still fresh.
            if (DateUtil.isInTwentyMinutes(PreferenceUtil.getInstance(activity).queryCacheUserLong("group_message_time"))) {
                String value = PreferenceUtil.getInstance(activity).queryCacheUserString("group_message_value");
                if (value != null && value.equals("1")) {
                    rightText.setVisibility(View.VISIBLE);
                } else {
                    rightText.setVisibility(View.INVISIBLE);
                }
            } else {
                getRolesDeptFromNet();
            }

        }
        smartRefreshLayout.setOnRefreshListener(refreshLayout -> getMsgFromNet());
        search_layout.setOnClickListener(v -> {
            startActivity(new Intent(activity, MsgConversationSearchActivity.class));
        });
    }

    private View.OnClickListener allMsgListener = v -> {

    };

    private View.OnClickListener rightListener = v -> {

    };

    /**
     * Only sends the request for the current user id; the visible list is rebuilt only when a
     * HttpQueryConvsEvent is received.
     */
    private void getMsgFromNet() {
        ChatOperationUtil.httpQueryCons(activity,String.valueOf(SeuMobileUtil.getCurrentUserId()));
    }

    /**
     * Posts type 0 with login required; whether it succeeds or fails, the friend list is loaded
     * through FriendUtil.initFriendFomeNet before the result is handled.
     */
    private void getRolesDeptFromNet() {

        RequestParams params = new RequestParams();
        params.put("type", "0");
        params.setNeedLogin(true);
        SeuHttpClient.getClient().post(activity, Urls.RoleDepartment_URL, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                //请求结束后加载通讯录
                FriendUtil.initFriendFomeNet(activity);
                super.onFailure(statusCode, headers, e, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                //请求结束后加载通讯录
                FriendUtil.initFriendFomeNet(activity);
                // A "1" result shows the right text and stamps the cache time; any other value
                // hides it and stores only the value. A missing "result" key throws JSONException,
                // which is logged and leaves the visibility unchanged.
                if (res != null) {
                    try {
                        String value = res.getString("result");
                        if (!value.equals("1")) {
                            rightText.setVisibility(View.INVISIBLE);
                            PreferenceUtil.getInstance(activity).saveCacheUser("group_message_value", value);
                            return;
                        } else {
                            rightText.setVisibility(View.VISIBLE);
                            PreferenceUtil.getInstance(activity).saveCacheUser("group_message_time", System.currentTimeMillis());
                            PreferenceUtil.getInstance(activity).saveCacheUser("group_message_value", value);
                        }
                    } catch (JSONException je) {
                        je.printStackTrace();
                        SeuLogUtil.error(je);
                    }

                }
                super.onSuccess(statusCode, headers, res);
            }
        });

    }

    /**
     * Local conversation and chat rows are deleted only when the server answers "1"; on HTTP
     * failure or any other result they stay in the database, although onItemClick has already
     * removed the row from the screen.
     */
    private void deleteMsgFromNet(final String _userId, final String _targetId) {
        RequestParams params = new RequestParams();
        params.put("ownerId", _userId);
        params.put("targetId", _targetId);
        SeuHttpClient.getClient().post(Urls.DELETE_SESSION_URL, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, e, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
                if (res != null) {
                    try {
                        String value = res.getString("result");
                        if (value.equals("1")) {
                            deleteConFromLocal(_userId, _targetId);
                        } else {
                            // Logs the server's reason; a missing "reason" key lands in the
                            // JSONException handler instead.
                            SeuLogUtil.error("TAG", Urls.DELETE_SESSION_URL + res.getString("reason"));
                        }
                    } catch (JSONException je) {
                        SeuLogUtil.error(je);
                    }
                }
                super.onSuccess(statusCode, headers, res);
            }
        });
    }

    private void deleteConFromLocal(String _userId, String _targetId) {
        try {
            // The conversation table is keyed by userId/targetId, while the chat table below uses
            // myId/chatterId, so the same two ids are passed in swapped order there.
            DBHelper.getInstance(activity).getConversationDao().executeRaw("delete from t_m_conversation where userId=? and targetId=? ", _userId, _targetId);
            // Chat rows are deleted only if the conversation delete did not throw.
            deleteMsgFromLocal(_userId, _targetId);
        } catch (SQLException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
    }

    private void deleteMsgFromLocal(String _userId, String _targetId) {
        try {
            DBHelper.getInstance(activity).getChatDao().executeRaw("delete from t_m_chat where chatterId=? and myId=?", _targetId, _userId);
            // Safe to call from the HTTP callback because reRendering posts its work to the UI
            // thread itself.
            reRendering();
            //通知主界面刷新
            EventBus.getDefault().post(new RefreshMainActivityEvent());
        } catch (SQLException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
    }

    /**
     * Posts to the UI thread so any caller thread can use it; an empty or null list shows the
     * empty layout instead of the recycler view, and any pull-to-refresh animation is ended.
     */
    public void reRendering() {
        activity.runOnUiThread(() -> {
            if (conversations == null || conversations.size() == 0) {
                msgRecyclerView.setVisibility(View.GONE);
                emptyLinearLayout.setVisibility(View.VISIBLE);
            } else {
                emptyLinearLayout.setVisibility(View.GONE);
                msgRecyclerView.setVisibility(View.VISIBLE);
            }
            smartRefreshLayout.finishRefresh();
            messageAdapter.notifyDataSetChanged();
        });

    }


    @Override
    public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
        menuBridge.closeMenu();
        // The row is removed from the list before the server answers; if the server delete fails,
        // the row stays gone until the next reload brings it back from the database.
        if (menuBridge.getDirection() == -1) {// 右侧菜单
            // The conversation is read before remove, because removing it shifts the later
            // positions down.
            Conversation conversation = conversations.get(adapterPosition);
            deleteMsgFromNet(conversation.getUserId(), conversation.getTargetId());
            conversations.remove(adapterPosition);
            messageAdapter.notifyItemRemoved(adapterPosition);
        }
    }

    class MyReadConversationTask extends AsyncTask<Object, Integer, List<Conversation>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<Conversation> doInBackground(Object... params) {
            List<Conversation> listcs = new ArrayList<>();
            try {
                QueryBuilder builder = DBHelper.getInstance(activity).getConversationDao().queryBuilder();
                // Newest conversations come first, ordered by timeStamp descending.
                builder.orderBy("timeStamp", false);

                //按 From_Type 筛选对话
                if (MainActivity.From_Type == 2) {
                    // From_Type 2 keeps targets matching "b:%" except the Address built from "b"
                    // and "0", owned by the current user.
                    builder.where().like("targetId", "b:%")
                            .and().ne("targetId", new Address("b", "0").toString())
                            .and().eq("userId", new Address("u", "" + SeuMobileUtil.getCurrentUserId()).toString());

                } else if (MainActivity.From_Type == 1) {
                    // From_Type 1 and any unhandled value load all of the current user's
                    // conversations, without filtering by target.
                    builder.where().eq("userId", new Address("u", "" + SeuMobileUtil.getCurrentUserId()).toString());
                }
                //From_Type 为 3 时仅查询个人会话
                else if (MainActivity.From_Type == 3) {
                    // From_Type 3 keeps only targets matching "u:%" owned by the current user.
                    builder.where().like("targetId", "u:%")    //用户id
                            .and().eq("userId", new Address("u", "" + SeuMobileUtil.getCurrentUserId()).toString());
                } else
                    builder.where().eq("userId", new Address("u", "" + SeuMobileUtil.getCurrentUserId()).toString());
                listcs = builder.query();
            } catch (Exception e) {
                e.printStackTrace();
                SeuLogUtil.error(e);
            }
            return listcs;
        }

        @Override
        protected void onPostExecute(List<Conversation> listcs) {
            super.onPostExecute(listcs);
            // Cleared in place, because the adapter holds this same list instance.
            conversations.clear();
            for (Conversation conv : listcs) {
                // Each luas "流程消息" row is inserted at index 0 and the others are appended in
                // timestamp order. Example: [A, 流程消息, B] becomes [流程消息, A, B]; several such rows
                // would end up in reverse order among themselves.
                if (Urls.TargetType == ConfigConstant.ClientType_luas && conv.getTargetName().equals("流程消息")) {
                    conversations.add(0, conv);
                } else {
                    conversations.add(conv);
                }
            }
            reRendering();
        }
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.minonix.iportal.msg.MessageFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.minonix.iportal.msg.MessageFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
