/*
 * Shows the signed-in user's sent group messages as a paged list, cached in the local database and
 * refreshed from the server. Each load is a chain of steps. ReadGroupMsgTask reads a page while
 * queryOnNet is false, discards it and calls getDataFromNet. On result "1", InsertGroupMsgTask
 * stores the returned messages and starts a second read, which now shows the page. The fields
 * page, isRefresh and queryOnNet steer the chain, so callers set them before initData.
 * Pull-to-refresh restarts at page 1 and replaces the list; load-more appends the next page.
 */
package com.minonix.iportal.msg.groupmsg;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.TableUtils;
import com.loopj.android.http.RequestParams;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.MainActivity;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.msg.GroupSendMessage;
import com.minonix.iportal.db.user.User;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.ui.common.UICommonUtil;
import com.minonix.iportal.util.DateUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.SeuUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.minonix.iportal.view.GifMovieView;
import com.minonix.iportal.view.SkinCornerButton;
import com.minonix.iportal.view.xlistview.XListView;
import com.minonix.iportal.xml.Dom;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群发消息列表
 */
@NBSInstrumented
public class GroupMsgActivity extends SudyActivity implements XListView.IXListViewListener {

    /**
     * 是否需要重新刷新数据
     */
    public static boolean needRefresh = false;

    public NBSTraceUnit _nbs_trace;

    private XListView groupMessageListView;
    private SkinCornerButton newConstructionBtn;
    private GroupMessageAdapter groupMessageAdapter;
    /**
     * Same list object the adapter holds, so it is cleared and appended in place and shown after
     * notifyDataSetChanged.
     */
    private List<GroupSendMessage> data = new ArrayList<>();

    /**
     * Signed-in user's id: database reads filter on it as fromUserId and the request sends it as
     * opUserId.
     */
    private long myId = 0L;
    private String myName = "";

    // 数据库相关
    private DBHelper dbHelper;
    /**
     * Set inside the background tasks before use; insertGroupSendMessageDB relies on
     * InsertGroupMsgTask assigning it first.
     */
    private Dao<GroupSendMessage, String> groupMsgDao;

    // 页码加载
    private long page = 1L;
    // 默认网络获取数据，再读取数据库
    private boolean queryOnNet = false; 
    /**
     * True when a chain replaces the list from page 1: the insert empties the table and the final
     * read clears data first. False appends the next page to both.
     */
    private boolean isRefresh = true;
    
    /**
     * Starts as a loading image, switches to the no-chat image when a final read finds no rows,
     * and is hidden once rows arrive.
     */
    private GifMovieView emptyView;
    
    /**
     * Keeps onRefresh from starting a second chain while one runs. It is reset when the final read
     * is shown or the request fails or is not answered with a page.
     */
    private boolean isRefreshing = false;

    /**
     * Fetches the DBHelper on first use and keeps it in dbHelper; both background tasks call this
     * from their worker threads.
     */
    private DBHelper getDBHelper() {
        if (dbHelper == null) {
            dbHelper = DBHelper.getInstance(getApplicationContext());
        }
        return dbHelper;
    }

    @Override
    protected void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_group_msg);
    }

    @Override
    protected void initWidght() {
        super.initWidght();

        setToolBarColor(R.color.primaryColor);
        setTitleBack(true, R.drawable.nav_back_white);
        setTitleNameColor(ContextCompat.getColor(GroupMsgActivity.this, R.color.white));
        // The title depends on the client type set in Urls.TargetType.
        if(Urls.TargetType == ConfigConstant.ClientType_suda){
            setTitleName("消息平台");
        }else{
            setTitleName("群发");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);

        newConstructionBtn = findViewById(R.id.btn_new_construction);
        ViewGroup.LayoutParams lp = newConstructionBtn.getLayoutParams();
        // Sizes the button to a third of the screen width, e.g. 360 px on a 1080 px screen, and 40
        // dp high.
        lp.width = (getResources().getDisplayMetrics().widthPixels / 3);
        lp.height = UICommonUtil.dp2px(this, 40);
        newConstructionBtn.setLayoutParams(lp);
        newConstructionBtn.setOnClickListener(newConstructionListener);

        // listView需要数据来源,使用列表来传递数据
        groupMessageListView = findViewById(R.id.groupmessage_listView);
        groupMessageAdapter = new GroupMessageAdapter(this, data);
        groupMessageListView.setAdapter(groupMessageAdapter);
        // 记得设置监听
        groupMessageListView.setXListViewListener(this);
        // Load-more starts enabled; a short final page turns it off and onRefresh turns it back
        // on.
        groupMessageListView.setPullLoadEnable(true);
        // 注册点击事件
        groupMessageListView.setOnItemClickListener(itemClickListener);

        User user = SeuMobileUtil.getCurrentUser();
        // With no signed-in user there is no id to filter by, so the screen closes, still ending
        // the create trace before returning.
        if (user == null) {
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        myId = user.getId();
        myName = user.getUserName();
        
        emptyView = SeuUtil.setListGrayEmptyView(getApplicationContext(), groupMessageListView, R.drawable.native_app_state_loading);
        // Page 1 with queryOnNet false and isRefresh true runs the full chain: discarded read,
        // request, table clear and insert, then the shown read.
        page = 1L;
        queryOnNet = false;
        isRefresh = true;
        initData();

        // Clears the static receiver selection held by GroupMsgSelectReceiverActivity; onResume
        // and an OK result clear it again.
        GroupMsgSelectReceiverActivity.dataOption.clear();
        
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * What the read does next depends on queryOnNet when it finishes, not when it starts.
     */
    private void initData() {
        ReadGroupMsgTask readTask = new ReadGroupMsgTask();
        readTask.execute();
    }

    /**
     * Writes every message in one ORMLite batch. createOrUpdate keys on the message id, so a
     * stored message is updated, not duplicated. Exceptions reach the caller, which logs them.
     */
    private void insertGroupSendMessageDB(final List<GroupSendMessage> messages) throws Exception {
        groupMsgDao.callBatchTasks(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                for (GroupSendMessage groupSendMessage : messages) {
                    groupMsgDao.createOrUpdate(groupSendMessage);
                }
                return null;
            }
        });
    }

    // 接收从GroupMsgEditContentActivity传来的信息
    // 填充到groupMessageListView
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so an OK result from either
        // the new message screen (3012) or the resend screen (3013) reloads page 1.
        if (resultCode == RESULT_OK) {
            page = 1L;
            queryOnNet = false;
            isRefresh = true;
            initData();

            // Same static receiver reset as in onCreate.
            GroupMsgSelectReceiverActivity.dataOption.clear();
        }
    }

    private void getDataFromNet() {
        // Set before the request so the read started after the insert shows its rows instead of
        // asking the server again.
        queryOnNet = true;

        RequestParams rp = new RequestParams();
        rp.put("act", "list");
        rp.put("pageSize", SettingManager.PageSize);
        // Sends the same page and page size that ReadGroupMsgTask turns into its limit and offset.
        rp.put("page", page);
        rp.put("opUserId", myId);
        rp.setNeedLogin(true);
        SeuHttpClient.getClient().post(Urls.GroupSend_URL, rp, new SudyJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // The list keeps its current rows; only the pull indicators stop.
                isRefreshing = false;
                groupMessageListView.stopRefresh();
                groupMessageListView.stopLoadMore();
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Only a result of "1" leads to the insert and the second read. A null response,
                // another result or a JSON error leaves the list as it was and ends the refresh or
                // load-more.
                boolean stored = false;
                if (response != null) {
                    try {
                        if (response.getString("result").equals("1")) {
                            JSONArray array = response.getJSONArray("data");
                            List<GroupSendMessage> msgList = new ArrayList<>();
                            // Builds one GroupSendMessage per entry. A missing key throws
                            // JSONException, and nothing from the page is inserted.
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject messageJson = array.getJSONObject(i);
                                GroupSendMessage groupMsg = new GroupSendMessage();
                                groupMsg.setId(messageJson.getString("messageId"));
                                // Channels and recipients are stored as JSON array text in the
                                // row.
                                groupMsg.setChannels(NBSJSONArrayInstrumentation.toString(messageJson.getJSONArray("channels")));
                                groupMsg.setContent(messageJson.getString("content"));
                                groupMsg.setRecipients(NBSJSONArrayInstrumentation.toString(messageJson.getJSONArray("recipients")));
                                // Sender id and name come from the signed-in user, not the
                                // response, so the fromUserId filter in ReadGroupMsgTask finds
                                // these rows; myId 42 is stored as "42".
                                groupMsg.setFromUserId("" + myId);
                                groupMsg.setFromUserName(myName);
                                groupMsg.setSendAuthor(messageJson.getString("sendAuthor"));
                                groupMsg.setTimeStamp(messageJson.getLong("timeStamp"));
                                msgList.add(groupMsg);
                            }
                            // Storing and re-reading run off the main thread; the final read ends
                            // the refresh, so it is not ended here.
                            InsertGroupMsgTask insertTask = new InsertGroupMsgTask();
                            insertTask.execute(msgList);
                            stored = true;
                        } else {
                            SeuLogUtil.error(TAG, response.getString("reason"));
                        }
                    } catch (JSONException e) {
                        SeuLogUtil.error(e);
                    }
                }
                if (!stored) {
                    isRefreshing = false;
                    groupMessageListView.stopRefresh();
                    groupMessageListView.stopLoadMore();
                }
                super.onSuccess(statusCode, headers, response);
            }
        });
    }

    /**
     * Reads one page of the user's messages from the database, newest first, and returns an empty
     * list if the query fails.
     */
    class ReadGroupMsgTask extends AsyncTask<Object, Integer, List<GroupSendMessage>> {

        @Override
        protected List<GroupSendMessage> doInBackground(Object... params) {
            List<GroupSendMessage> result = new ArrayList<>();
            try {
                groupMsgDao = getDBHelper().getGroupMsgDao();
                QueryBuilder<GroupSendMessage, String> qb = groupMsgDao.queryBuilder();
                qb.orderBy("timeStamp", false);
                qb.limit(Long.valueOf(SettingManager.PageSize));
                // Skips the earlier pages; page 3 with a page size of 20 gives limit 20 and offset
                // 40.
                qb.offset(Long.valueOf((page - 1) * SettingManager.PageSize));
                Where<GroupSendMessage, String> where = qb.where();
                where.eq("fromUserId", myId);
                result = qb.query();
            } catch (Exception e) {
                e.printStackTrace();
                SeuLogUtil.error(e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(List<GroupSendMessage> result) {
            // First pass of a chain: the rows are ignored and the server is asked for the page.
            // getDataFromNet sets queryOnNet, so the pass after the insert shows the rows.
            if (queryOnNet == false) {
                getDataFromNet();
            } else {
                if (isRefresh) {
                    // A refresh replaces the list, so old rows are dropped before the page is
                    // added.
                    data.clear();
                    groupMessageAdapter.notifyDataSetChanged();
                }

                if (result.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                    data.addAll(result);
                    // Page advances only when rows were shown, so a load-more after an empty page
                    // asks for the same page again.
                    page++;
                }else{
                    emptyView.setMovieResource(R.drawable.no_chat);
                }

                // A short page means nothing follows, so load-more is turned off; e.g. 7 rows with
                // a page size of 20.
                if (result.size() < SettingManager.PageSize) {
                    groupMessageListView.setPullLoadEnable(false);
                }

                groupMessageAdapter.notifyDataSetChanged();
                groupMessageListView.stopLoadMore();
                groupMessageListView.stopRefresh();
                isRefreshing = false;
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Stores the fetched page passed as params[0], then starts the read that shows it.
     */
    class InsertGroupMsgTask extends AsyncTask<Object, Integer, List<GroupSendMessage>> {

        @Override
        protected List<GroupSendMessage> doInBackground(Object... params) {
            @SuppressWarnings("unchecked")
            List<GroupSendMessage> result = (List<GroupSendMessage>) params[0];

            try {
                groupMsgDao = getDBHelper().getGroupMsgDao();
                // A refresh empties the whole table for every user first, so after a refresh it
                // holds only the server's first page; later pages are added to it.
                if (isRefresh) {
                    TableUtils.clearTable(getDBHelper().getConnectionSource(), GroupSendMessage.class);
                }
                insertGroupSendMessageDB(result);
            } catch (Exception e) {
                e.printStackTrace();
                SeuLogUtil.error(e);
            }

            return result;
        }

        @Override
        protected void onPostExecute(List<GroupSendMessage> result) {
            // 记得重新加载数据
            ReadGroupMsgTask task = new ReadGroupMsgTask();
            // This read sees queryOnNet already true, so it shows the stored page rather than
            // requesting it again.
            task.execute();
            super.onPostExecute(result);
        }
    }

    // 新建群发
    private View.OnClickListener newConstructionListener = v -> {
        // Opens role selection for a new message; an OK result coming back reloads page 1.
        Intent intent = new Intent(GroupMsgActivity.this, GroupMsgSelectRolesActivity.class);
        startActivityForResult(intent, SettingManager.GroupMessageActivity_ForResult1);
    };

    /*
     * 点击groupMessageListView中的每一项时响应
     */
    private AdapterView.OnItemClickListener itemClickListener = (parent, view, position, id) -> data.size();

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        // The receiver selection is cleared each time the list comes back to the front.
        GroupMsgSelectReceiverActivity.dataOption.clear();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onRefresh() {
        // A refresh already running is ignored, so two chains cannot clear and fill the list at
        // the same time.
        if (isRefreshing) {
            return;
        } else {
            isRefreshing = true;
            page = 1L;
            isRefresh = true;
            queryOnNet = false;
            // Re-enables load-more that a short page may have turned off.
            groupMessageListView.setPullLoadEnable(true);
            initData();
        }
    }

    @Override
    public void onLoadMore() {
        // Keeps page as the last shown read left it, one past the rows already listed, and appends
        // without emptying the table.
        isRefresh = false;
        queryOnNet = false;
        initData();
    }

    /**
     * Binds each message to a recycled row from the activity's data list, which it holds by
     * reference.
     */
    private class GroupMessageAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context ctx;
        private List<GroupSendMessage> data;

        public GroupMessageAdapter(Context context, List<GroupSendMessage> data) {
            ctx = context;
            this.data = data;
            inflater = LayoutInflater.from(ctx);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item id is the row position, not the message id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final GroupSendMessage data = (GroupSendMessage) getItem(position);
            ViewHolder viewHolder;
            // A new row looks up its views once and keeps them in the tag, so recycled rows skip
            // findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_msg_group_message, null);
                viewHolder = new ViewHolder();
                viewHolder.sendTime = convertView.findViewById(R.id.send_time);
                viewHolder.sender = convertView.findViewById(R.id.sender);
                viewHolder.receiver = convertView.findViewById(R.id.receiver);
                viewHolder.content = convertView.findViewById(R.id.content);
                viewHolder.stateView = convertView.findViewById(R.id.view_group_msg_state);
                viewHolder.sendAgain = convertView.findViewById(R.id.send_group_msg_again);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            
            viewHolder.sendTime.setText(DateUtil.getDateStr2(DateUtil.convertLongToDate(data.getTimeStamp())));    // 时间
            viewHolder.receiver.setText(data.getNamesFromAddress()); // 收件人
            
            // The shown text is worked out on each bind and the list item keeps the stored
            // content, so a rebind does not decode it twice. HTML is reduced to its text, and
            // anything else is URL-decoded as UTF-8, so '+' becomes a space.
            String content = data.getContent();
            if (data.getContent().startsWith("<html>")) {
                content = new Dom().domParser(data.getContent()).getTextContent();
            } else {
                try {
                    Log.e("msgdebug", "群发："+data.getContent());
                    content = URLDecoder.decode(data.getContent(),"utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    SeuLogUtil.error(e);
                }
            }
            // 内容
            viewHolder.content.setText(content);
            // Sender text joins getNameFromAddress and the user name with no separator.
            viewHolder.sender.setText(data.getNameFromAddress() + data.getFromUserName());       // 发送方
            
            viewHolder.stateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            viewHolder.stateView.setVisibility(View.GONE);
            
            // A new listener is set on each bind, so the click uses this row's message and not
            // that of an earlier row that reused the view. It resends with the original author and
            // recipients.
            viewHolder.sendAgain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ctx, GroupMsgEditContentActivity.class);
                    intent.putExtra("fromType", "sendAgain");
                    intent.putExtra("sender", data.getSendAuthor());
                    intent.putExtra("receivers", data.getRecipients());
                    intent.putExtra("receiversName", data.getNamesFromAddress());
                    startActivityForResult(intent, SettingManager.GroupMessageActivity_ForResult2);
                }
            });
            return convertView;
        }

        private class ViewHolder {
            TextView sendTime;
            TextView sender;
            TextView receiver;
            TextView content;
            TextView stateView;
            TextView sendAgain;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves MainActivity.isLogin so onRestoreInstanceState can put it back when the activity
        // is recreated.
        outState.putBoolean("isLogin", MainActivity.isLogin);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        MainActivity.isLogin = savedInstanceState.getBoolean("isLogin");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // These lifecycle hooks only report to the NBS agent around the superclass calls.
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

}
