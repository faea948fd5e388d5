/*
 * Screen for finding users to add as friends. The user types a keyword and taps the search text,
 * which hides the keyboard and posts the keyword to the remote contact search. The JSON reply is
 * parsed into User objects, the current user is dropped, and the shared users list is refilled in
 * place so that the MsgFriendsAddAdapter bound to it redraws. Tapping a row opens the detail
 * screen for that row's user, and the contact row starts a contact refresh and opens the contact
 * screen. A reset icon, visible only while the box holds text, clears both the box and the
 * results; a friend-check request can also parse a friend record and store it in the local
 * database on a background task.
 */
package com.minonix.iportal.msg.friend;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.app.contact.ContactActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.user.Friend;
import com.minonix.iportal.db.user.User;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.msg.ContactUserDetailActivity;
import com.minonix.iportal.ui.common.CommonProgressDialog;
import com.minonix.iportal.util.AlertDialogConfirmListener;
import com.minonix.iportal.util.AlertDialogUtil;
import com.minonix.iportal.util.ContactUtilNew;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.Urls;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The NBS agent's tracing hooks are called from onCreate, the click listener and the lifecycle
 * overrides at the end of the class, each wrapped around the matching superclass call.
 */
@NBSInstrumented
public class MsgFriendsAddActivity extends SudyActivity {

    public NBSTraceUnit _nbs_trace;
    private EditText edit;
    private TextView text;
    private ListView listView;
    private MsgFriendsAddAdapter msgFriendsAddAdapter;
    private LinearLayout addFromContactLayout;
    /**
     * Result list owned here and handed by reference to the adapter, so it must be changed in
     * place with clear and addAll and never reassigned, or the adapter would keep drawing the old
     * list.
     */
    private List<User> users = new ArrayList<>();
    private ProgressDialog progress;
    /**
     * Handle of the latest search request; it is passed to the progress dialog factory together
     * with the dialog.
     */
    private RequestHandle reqHanlder;
    /**
     * Current user's id, read in onCreate; search hits with this id are left out so the user is
     * never offered as their own friend, and it becomes the owner id of any friend record stored
     * here.
     */
    long myId = 0;
    String TAG = "MsgFriendsAddActivity";

    //dbhelper
    private DBHelper dbHelper;
    /**
     * Assigned inside the background task just before each insert, not at construction.
     */
    private Dao<Friend, Long> friendDao;
    private ImageView resetView;
    /**
     * Taken from the "groupId" extra: an extra of 12 gives "12", a missing extra gives "-1", and
     * an intent without any extras leaves it null.
     */
    private String groupId;
    @Override
    protected void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_msg_friends_add);
    }

    @Override
    protected void initWidght() {
        super.initWidght();

        setTitleName("添加好友");
        setTitleNameColor(getResources().getColor(R.color.white));
        setTitleBack(true, R.drawable.nav_back_white);
        setToolBarColor(R.color.primaryColor);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and ends with activityCreateEndIns as the last
        // step, so the whole creation is measured.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        myId = SeuMobileUtil.getCurrentUserId();
        // Views are looked up only after super.onCreate, which must already have set the content
        // layout, or findViewById would return null here.
        edit = (EditText) findViewById(R.id.activity_msg_friends_add_edit);
        text = (TextView) findViewById(R.id.activity_msg_friends_add_text);

        //从联系人中添加
        addFromContactLayout = (LinearLayout) findViewById(R.id.add_from_contact_layout);
        addFromContactLayout.setOnClickListener(addFromContactListener);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                groupId = (bundle.get("groupId") == null) ? "-1":bundle.get("groupId").toString();
            }
        }

        text.setOnClickListener(queryFriendsListener);

        listView = (ListView) findViewById(R.id.friends_add_listview);
        // The adapter receives the same users list that the search callback refills, so
        // notifyDataSetChanged is enough to show new results.
        msgFriendsAddAdapter = new MsgFriendsAddAdapter(MsgFriendsAddActivity.this, users);
        listView.setAdapter(msgFriendsAddAdapter);
        listView.setOnItemClickListener(toUserDetailListener);

        resetView = (ImageView) findViewById(R.id.search_reset);
        // Hidden at start because the box is empty; from then on the text watcher decides its
        // visibility.
        resetView.setVisibility(View.GONE);

        // Clearing the text also fires the watcher, which hides this icon again, and the result
        // list is emptied so old hits do not stay on screen.
        resetView.setOnClickListener(view -> {
            edit.setText("");
            users.clear();
            msgFriendsAddAdapter.notifyDataSetChanged();
        });

        edit.addTextChangedListener(textWatcher);
        NBSAppInstrumentation.activityCreateEndIns();
    }


    @Override
    protected void onDestroy() {
        // Detaches the watcher that refers to resetView before the activity is torn down.
        edit.removeTextChangedListener(textWatcher);
        super.onDestroy();
    }

    /**
     * @return DBHelper
     */
    private DBHelper getHelper() {

        // Created on first use and then reused for every later insert.
        if (dbHelper == null) {
            dbHelper = DBHelper.getInstance(this);
        }

        return dbHelper;
    }

    /**
     * Saves the Friend passed as its only parameter off the main thread; any DAO error is printed
     * and swallowed, and the same Friend is returned whether or not the write worked. Unlike the
     * adapter's task of the same name, it does not delete older rows for the user first.
     */
    class MyInsertArticleDBTask extends AsyncTask<Object, Integer, Friend> {

        @Override
        protected Friend doInBackground(Object... params) {
            // 把用户信息保存到数据库
            Friend friend = (Friend)params[0];
            try {
                // insertFriendDB reads friendDao, so it must be assigned before that call.
                friendDao = getHelper().getFriendDao();
                insertFriendDB(friend);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return friend;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Friend friend) {
            super.onPostExecute(friend);
        }
    }

    /**
     * 插入保存朋友信息
     *
     * @param friend
     */
    private void insertFriendDB(final Friend friend) throws Exception {

        // callBatchTasks runs the write as one batch; ORMLite's createOrUpdate inserts when no row
        // has this Friend's id and updates that row otherwise.
        friendDao.callBatchTasks(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                friendDao.createOrUpdate(friend);
                return null;
            }
        });
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String str = s.toString();

            // Example: typing "a" shows the reset icon; deleting that last character hides it
            // again.
            if (str.length() > 0) {
                resetView.setVisibility(View.VISIBLE);
            }else{
                resetView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * 从联系人中添加
     */
    private View.OnClickListener addFromContactListener = view -> {
        // Starts a contact load from the network before ContactActivity opens.
        ContactUtilNew.initContactFomeNet(MsgFriendsAddActivity.this, false);
        Intent intent = new Intent(MsgFriendsAddActivity.this, ContactActivity.class);
        startActivity(intent);
    };

    /**
     * 跳转到个人详情页面
     */
    private AdapterView.OnItemClickListener toUserDetailListener = (parent, view, position, id) -> {
        Intent intent = new Intent(MsgFriendsAddActivity.this,
                ContactUserDetailActivity.class);
        intent.putExtra("fromType", "user");
        intent.putExtra("fromActivity", "MsgFriendsAddActivity");
        // The position indexes users directly, which works because the adapter draws exactly this
        // list in the same order.
        intent.putExtra("userName", users.get(position).getUserName());
        intent.putExtra("user", users.get(position).getId());
        startActivity(intent);
    };

    private View.OnClickListener queryFriendsListener = new View.OnClickListener() {
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            // Trimmed, so input of only spaces counts as empty and shows the no-input toast
            // instead of sending a request.
            String keyword = edit.getText().toString().trim();
            InputMethodManager imm = (InputMethodManager) MsgFriendsAddActivity.this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden before searching so the result list is not covered.
            imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
            try {
                if (!keyword.equals("")) {
                    remoteSearch(keyword);
                } else {
                    toast(getResources().getString(R.string.tip_newfriend_noinput));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached even when the search throws, because the try block catches every Exception,
            // so each enter call is paired with an exit.
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    private void remoteSearch(String keyword) {
        RequestParams params = new RequestParams();
        params.put("keyword", keyword);
        params.setNeedLogin(true);
        // Every callback dismisses the progress dialog when one exists; the dialog is only
        // assigned after post returns, at the end of this method.
        reqHanlder = SeuHttpClient.getClient().post(Urls.RemoteContactSearch, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (progress != null) {
                    progress.dismiss();
                }
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onCancel() {
                if (progress != null) {
                    progress.dismiss();
                }
                super.onCancel();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (progress != null) {
                    progress.dismiss();
                }
                if (response != null) {
                    try {
                        // Only a result of "1" is treated as success; any other value logs the
                        // server's "reason" and leaves the list as it was.
                        String result = response.getString("result");
                        if (result.equals("1")) {
                            JSONArray jsonArray = response.getJSONArray("data");
                            if (jsonArray != null) {
                                List<User> data = new ArrayList<User>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject obj = jsonArray.getJSONObject(i);
                                    // Example: {"uid":"42","uname":"Li"} becomes a User with id 42
                                    // and name "Li", and is skipped when myId is also 42.
                                    String id = obj.getString("uid");
                                    String username = obj.getString("uname");
                                    User user = new User();
                                    user.setId(Long.parseLong(id));
                                    user.setUserName(username);
                                    if (myId != user.getId()) {
                                        data.add(user);
                                    }
                                }
                                // Cleared only after the whole array has been read, so a
                                // JSONException partway through leaves the previous results on
                                // screen.
                                users.clear();
                                if (data.size() > 0) {
                                    users.addAll(data);
                                } else {
                                    // A search whose hits were all filtered out still clears the
                                    // list, then shows the no-result toast.
                                    toast(getResources().getString(R.string.tip_contact_noresult));
                                }
                                msgFriendsAddAdapter.notifyDataSetChanged();
                            }
                        } else {
                            SeuLogUtil.error(TAG, response.getString("reason"));
                        }
                    } catch (JSONException e) {
                        SeuLogUtil.error(TAG, e.toString());
                    }
                }
                super.onSuccess(statusCode, headers, response);
            }
        });
        // The existing dialog and the new request handle are passed together, so one dialog field
        // serves repeated searches.
        progress = CommonProgressDialog.createCommonProgressDialog(this,
                progress, "正在搜索", reqHanlder);
    }

    /**
     * 查询好友是否为好友
     * @param userId
     * @param userName
     */
    private void checkFriendById(final long userId, final String userName) {
        // On result "1" the "data" object becomes a Friend that is stored in the background, then
        // either a confirm dialog (for group -10, whose text says the person is in the blacklist)
        // or an already-friends toast is shown; result "0" is only logged.
        RequestParams params = new RequestParams();
        params.put("userId", userId);
        params.setNeedLogin(true);
        SeuHttpClient.getClient().post(Urls.Check_Friend_By_Id_URL, params,
                new SudyJsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                        super.onFailure(statusCode, headers, throwable, errorResponse);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                        if (response != null) {
                            try {
                                String result = response.getString("result");
                                if (result.equals("1")) {
                                    JSONObject j = response.getJSONObject("data");
                                    final Friend friend = new Friend();
                                    friend.setId(Long.parseLong(j.get("id").toString()));
                                    friend.setUserId(Long.parseLong(j.get("userId").toString()));
                                    friend.setLoginName(j.getString("loginName"));
                                    friend.setIconUrl(j.getString("iconUrl"));
                                    // Only the string "1" sets hasPhoto true; any other value
                                    // gives false.
                                    friend.setHasPhoto(j.getString("hasPhoto") != null && j.getString("hasPhoto").equals("1") ? true : false);
                                    friend.setSex(j.getString("sex"));
                                    friend.setMobilePhone(j.getString("mobilePhone"));
                                    friend.setTelephone(j.getString("telePhone"));
                                    friend.setEmail(j.getString("email"));
                                    friend.setPinyin(j.getString("pinyin"));
                                    String nn = j.getString("noteName");
                                    // An empty note name is stored as "".
                                    friend.setRemark(nn == null || nn.equals("") ? "" : nn);
                                    friend.setUserName(j.getString("userName"));
                                    friend.setGroupId(Long.parseLong(j.get("groupId").toString()));
                                    // Field4 and isActivated are optional keys: a missing Field4
                                    // gives "", and a missing isActivated gives false.
                                    friend.setField4(j.has("Field4") ? j.getString("Field4") : "");
                                    friend.setActivated(j.has("isActivated") && j.getString("isActivated").equals("1") ? true : false);
                                    // The owner id ties the stored friend row to the logged-in
                                    // user.
                                    friend.setOwnerId(myId);

                                    MyInsertArticleDBTask task = new MyInsertArticleDBTask();
                                    // The database write runs in the background, so the dialog or
                                    // toast below does not wait for it.
                                    task.execute(friend);

                                    if(friend.getGroupId() == -10){
                                        // The dialog is built inside runOnUiThread so it is
                                        // created on the main thread.
                                        runOnUiThread(() -> {
                                            AlertDialogUtil.confirm(MsgFriendsAddActivity.this.activity, new AlertDialogConfirmListener() {

                                                @Override
                                                public void onConfirm() {
                                                }
                                            },new String[]{"该人员已经在你的黑名单中，是否继续添加好友？"});
                                        });

                                    }else{
                                        toast("你们已经是好友");
                                    }
                                }else if (result.equals("0")){
                                    SeuLogUtil.error(TAG, "请求失败");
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back key handling is left entirely to the superclass.
        return super.onKeyDown(keyCode, event);// 默认可以支持返回键
    }

    @Override
    public void onRestart() {
        // The restart, resume, start and stop overrides only wrap the superclass call with NBS
        // begin and end hooks or state notifications.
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
