/*
 * Lets the user write a group message, choose channels fetched from the server, manage receivers,
 * and post the message. The receivers live in the static list
 * GroupMsgSelectReceiverActivity.dataOption, which this screen shares with the receiver picker.
 * onCreate first reads the sender, receivers and fromType extras, then fills dataOption when
 * fromType is "sendAgain", draws the receivers and requests the channels. The send button gets its
 * listener only after a successful channel fetch. Sending posts a JSON payload of selected channel
 * ids, receiver tokens, author and content; on server result "1" it stores the message locally and
 * returns to GroupMsgActivity.
 */
package com.minonix.iportal.msg.groupmsg;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.loopj.android.http.RequestParams;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.contact.ContactItem;
import com.minonix.iportal.db.contact.Department;
import com.minonix.iportal.db.msg.ChannelItem;
import com.minonix.iportal.db.msg.GroupSendMessage;
import com.minonix.iportal.db.user.User;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.util.AndroidBug5497Workaround;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.view.FixGridLayout;
import com.minonix.iportal.view.GroupMessageReceiverEditLayout;
import com.minonix.iportal.view.GroupMessageReceiverTipLayout;
import com.minonix.iportal.view.HorizontalListView;

import cz.msebera.android.httpclient.Header;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群消息编写 页面
 */
@NBSInstrumented
public class GroupMsgEditContentActivity extends SudyActivity {
    /**
     * Tracing handle for the instrumentation; nothing in this class reads it.
     */
    public NBSTraceUnit _nbs_trace;
    private DBHelper dbHelper;

    /**
     * Creates the DBHelper on first use and keeps it; the only caller is the success path that
     * stores a sent message.
     */
    private DBHelper getHelper() {
        if (dbHelper == null) {
            dbHelper = DBHelper.getInstance(this);
        }
        return dbHelper;
    }

    private HorizontalListView mHorizontalListViewGroupView;
    /**
     * Backs the channel adapter; it is cleared and refilled in place so the adapter built in
     * initHorizontalListView keeps pointing at the same list.
     */
    private List<ChannelItem> channelList = new ArrayList<ChannelItem>();     //频道数据
    private ChannelItem currentChItem;//当前频道
    private String sendContent = "";
    private EditText messageContentTxt;
    private TextView sendMessageTxt;
    private HorizontalListViewGroupMsgEditAdapter gmeAdapter;
    /**
     * Blocks double sends: set to false just before the request starts and set back to true only
     * in the send request's onFailure.
     */
    private boolean clickable = true;
    //接受参数
    private String sendAuthor;
    /**
     * JSON array text of receiver tokens passed in for a resend; initReceiverDataSendAgain parses
     * it.
     */
    private String receivers;
    private String receiverItem;
    /**
     * "sendAgain" marks a resend; when it stays null (no extras at all) the author is taken from
     * GroupMsgSelectRolesActivity.currentDept.
     */
    private String fromType;
    private FixGridLayout receiverLayout;
    private LinearLayout cascadeLayout;
    private LinearLayout noDataReceiversLayout;
    private LinearLayout receiversLayout;
    private TextView receiverEndView;
    private ImageView addReceiverView;
    private ImageView addReceiverViewToo;
    /**
     * Domain id and type (0 for a personal sender, 1 otherwise) set by getPerChannelFromNet and
     * forwarded to the receiver picker.
     */
    private long sendId = 0;
    private int type_send = 0;

    private long loginID;
    private String loginName;

    /**
     * 加载页面控件
     */
    private void loadView() {
        // Binds the views and listeners; onCreate calls this before anything else touches these
        // fields.
        mHorizontalListViewGroupView = (HorizontalListView) findViewById(R.id.horizontallistview_group_msg);
        initHorizontalListView();
        sendMessageTxt = (TextView) findViewById(R.id.send_receiver_txtview);
        messageContentTxt = (EditText) findViewById(R.id.group_msg_content);
        cascadeLayout = (LinearLayout) findViewById(R.id.cascade_layout);
        noDataReceiversLayout = (LinearLayout) findViewById(R.id.nodata_receivers_layout);
        receiversLayout = (LinearLayout) findViewById(R.id.data_receiver_layout);
        addReceiverView = (ImageView) findViewById(R.id.add_receiver_view);
        addReceiverView.setOnClickListener(addReceiverListener);
        addReceiverViewToo = (ImageView) findViewById(R.id.add_receiver_view_too);
        addReceiverViewToo.setOnClickListener(addReceiverListener);
        receiverLayout = (FixGridLayout) findViewById(R.id.reciver_layout_view);
        receiverEndView = (TextView) findViewById(R.id.receiver_end_view);
        noDataReceiversLayout.setOnClickListener(changeStateListener);
        // Focusing the content editor collapses the receiver panel back to the one-line summary
        // and clears the expanded flag.
        messageContentTxt.setOnFocusChangeListener((view, b) -> {
            if(b){
                openCloseState = false;
                noDataReceiversLayout.setVisibility(View.VISIBLE);
                receiversLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 初始化频道列表
     */
    private void initHorizontalListView() {
        // The adapter wraps channelList directly; each tap flips that item's selection flag, so
        // several channels can be selected at once and sendGroupMessageNet later collects every
        // selected id.
        gmeAdapter = new HorizontalListViewGroupMsgEditAdapter(activity, channelList);
        mHorizontalListViewGroupView.setAdapter(gmeAdapter);
        mHorizontalListViewGroupView.setOnItemClickListener((parent, view, position, id) -> {
            //切换频道选中状态
            currentChItem = channelList.get(position);
            currentChItem.setSelect(!currentChItem.isSelect());
            gmeAdapter.notifyDataSetChanged();
        });
    }

    /**
     * 打开关闭状态
     */
    private boolean openCloseState = false;

    //点击打开
    private View.OnClickListener changeStateListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            NBSActionInstrumentation.onClickEventEnter(view, this);
            // Expands only when at least one receiver exists, then moves focus off the editor and
            // hides the soft keyboard using the focused view's window token.
            if(GroupMsgSelectReceiverActivity.dataOption!=null && GroupMsgSelectReceiverActivity.dataOption.size()>0) {
                openCloseState = true;
                noDataReceiversLayout.setVisibility(View.GONE);
                receiversLayout.setVisibility(View.VISIBLE);
                messageContentTxt.clearFocus();
                sendMessageTxt.requestFocus();
                if (getCurrentFocus() != null)
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    //添加接收人
    private View.OnClickListener addReceiverListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            NBSActionInstrumentation.onClickEventEnter(view, this);
            // Focus leaves the editor before the picker opens; the picker receives sendId and
            // type_send, and its result comes back to onActivityResult under this request code.
            messageContentTxt.clearFocus();
            sendMessageTxt.requestFocus();
            Intent intent = new Intent(GroupMsgEditContentActivity.this, GroupMsgSelectReceiverActivity.class);
            intent.putExtra("sendId",sendId);
            intent.putExtra("type_send",type_send);
            startActivityForResult(intent, SettingManager.GroupMessageEditContentActivity_ForResult);
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    //发送消息
    private View.OnClickListener sendMessageListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            NBSActionInstrumentation.onClickEventEnter(view, this);
            // Checks run in order: at least one receiver, non-empty text after trimming, then at
            // most 500 characters; text trimmed to 501 characters is rejected, while 500 passes.
            sendContent = messageContentTxt.getText().toString().trim();
            if (GroupMsgSelectReceiverActivity.dataOption.size() == 0) {
                toast("请选择收信人");
            } else {
                if ("".equals(sendContent)) {
                    toast(getResources().getString(R.string.tip_gmsg_nocontent));
                }
                //限制输入长度不能超过500字符
                else if (sendContent.length() > 500) {
                    toast("输入的长度超过最大长度");
                } else {
                    // With clickable false a request is already in flight, so further taps do
                    // nothing.
                    if (clickable) {
                        clickable = false;
                        //网络请求
                        sendGroupMessageNet();
                    }
                }
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * Rebuilds the receiver chips from dataOption: clears the grid, adds a tip header first, then
     * one deletable chip per entry, and writes a comma-joined summary line.
     */
    private void refreshLayout() {
        receiverLayout.removeAllViews();
        GroupMessageReceiverTipLayout groupMessageReceiverTipLayout = new GroupMessageReceiverTipLayout(this);
        receiverLayout.addView(groupMessageReceiverTipLayout);
        //将收信人数据以逗号的方式拼接到字符串
        StringBuilder nameStringBuilder = new StringBuilder();

        for (int i = 0; i < GroupMsgSelectReceiverActivity.dataOption.size(); i++) {
            final ContactItem contactItem = GroupMsgSelectReceiverActivity.dataOption.get(i);
            GroupMessageReceiverEditLayout groupMessageReceiverEditLayout = new GroupMessageReceiverEditLayout(this);
            String tip = "";

            // Receiver types are given a display prefix; any other type gets an empty prefix.
            if (contactItem.getType().equals("uc_g"))
                tip = "组:";
            else if (contactItem.getType().equals("uc_c"))
                tip = "联系人:";
            else if (contactItem.getType().equals("uc_b"))
                tip = "消息盒:";
            else if (contactItem.getType().equals("uc_a"))
                tip = "地址簿:";
            String name = null;
            // A name equal to the literal text "null" is replaced by the id in parentheses, e.g. a
            // "uc_c" item with id 42 shows the contact prefix followed by "(42)"; cascaded items
            // also get a cascade suffix.
            if(contactItem.getName().equals("null")){
                name = tip+"("+contactItem.getId()+")";
            }else{
                name = tip+contactItem.getName();
            }
            if(contactItem.isCascade()) name+="(级联)";
            groupMessageReceiverEditLayout.setNameText(name);
            // Each chip captures its list index; onDelete removes that entry from dataOption and
            // then refreshLayout rebuilds every chip, so the captured indexes are renumbered.
            final int position = i;
            groupMessageReceiverEditLayout.setGroupMessageReceiverDeleteListener(new GroupMessageReceiverEditLayout.GroupMessageReceiverDeleteListener() {
                @Override
                public void onDelete() {
                    if (position >= receiverLayout.getChildCount())
                        return;
                    receiverLayout.removeViewAt(position);
                    GroupMsgSelectReceiverActivity.dataOption.remove(position);
                    refreshLayout();
                }
            });
            receiverLayout.addView(groupMessageReceiverEditLayout);
            // Raw names are joined with a trailing comma that is trimmed below, so names A and B
            // give "A,B".
            nameStringBuilder.append(contactItem.getName() + ",");
        }
        if (nameStringBuilder.length() > 0) {
            receiverEndView.setText(nameStringBuilder.substring(0, nameStringBuilder.length() - 1));
        }
        else {
            receiverEndView.setText(getResources().getString(R.string.receiver_template));
            noDataReceiversLayout.setVisibility(View.VISIBLE);
            receiversLayout.setVisibility(View.GONE);
            openCloseState = false;
        }
    }

    /**
     * 页面初始化时收信人设置
     */
    private void loadViewReceiversInit() {
        // On first load the panel always starts collapsed, whether or not receivers exist.
        if (GroupMsgSelectReceiverActivity.dataOption != null && GroupMsgSelectReceiverActivity.dataOption.size() > 0) {
            refreshLayout();
        }
        else{
                receiverEndView.setText(getResources().getString(R.string.receiver_template));
        }
        noDataReceiversLayout.setVisibility(View.VISIBLE);
        receiversLayout.setVisibility(View.GONE);
        openCloseState = false;
    }

    private void loadViewReceivers() {
        // Used on resume, picker result and new intent; keeps the current expanded or collapsed
        // state while receivers exist and forces the collapsed state when there are none.
        if (GroupMsgSelectReceiverActivity.dataOption != null && GroupMsgSelectReceiverActivity.dataOption.size() > 0) {
            refreshLayout();
            if(openCloseState) {
                noDataReceiversLayout.setVisibility(View.GONE);
                receiversLayout.setVisibility(View.VISIBLE);
            }else{
                noDataReceiversLayout.setVisibility(View.VISIBLE);
                receiversLayout.setVisibility(View.GONE);
            }
        } else {
            receiverEndView.setText(getResources().getString(R.string.receiver_template));
            openCloseState = false;
            noDataReceiversLayout.setVisibility(View.VISIBLE);
            receiversLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on an OK result for the picker request; onResume runs afterwards and refreshes
        // the receivers as well.
        if (resultCode == RESULT_OK) {
            if (requestCode == SettingManager.GroupMessageEditContentActivity_ForResult) {
                loadViewReceivers();
            }
        }
    }

    // 发送群消息
    private void sendGroupMessageNet() {
        RequestParams params = new RequestParams();
        //信息JSON
        JSONObject jsonObject = new JSONObject();
        // 频道
        JSONArray channelJson = new JSONArray();
        // Only selected channels are sent; with none selected the array is empty.
        for (ChannelItem chI : channelList) {
            if (chI.isSelect()) {
                channelJson.put(chI.getId());
            }
        }
        try {
            jsonObject.put("channels", channelJson);
        } catch (JSONException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }

        //收件人
        List<ContactItem> selectList = GroupMsgSelectReceiverActivity.dataOption;
        JSONArray jsonArrayReceiver = new JSONArray();

        for (ContactItem receiverObj : selectList) {
            // Token formats: "type:(id)name" for most types, "type:name" for sms and email;
            // cascaded receivers get ":r" appended, e.g. type "uc_g", id 7, name "Team", cascaded
            // gives "uc_g:(7)Team:r".
            if (!receiverObj.getType().equals("email") && !receiverObj.getType().equals("sms")) {
                // 形如 类型:(id)名称，要有括号
                receiverItem = receiverObj.getType() + ":(" + receiverObj.getId() + ")" + receiverObj.getName();
            } else {
                // 形如 sms:号码 或 email:地址
                receiverItem = receiverObj.getType() + ":" + receiverObj.getName();
            }
            if (receiverObj.isCascade()) {
                // 级联后面需要加上r标识
                receiverItem += ":r";
            }
            jsonArrayReceiver.put(receiverItem);
        }
        try {
            jsonObject.put("recipients", jsonArrayReceiver);

        } catch (JSONException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
        //发布者

        Department currentDept = null;
        // With fromType null the author is built from the current department: id -1 gives
        // "uc_u:(loginID)loginName", e.g. "uc_u:(1001)li"; any other id gives "uc_o:(id)name".
        // Otherwise sendAuthor keeps the value from the extras.
        if(fromType==null) {
            currentDept = GroupMsgSelectRolesActivity.currentDept;
        }

        try {
         if(currentDept!=null) {
                if(currentDept.getId()==-1) {
                    sendAuthor= "uc_u:"+"("+loginID+")"+this.loginName;
                }else{
                    sendAuthor = "uc_o:(" + currentDept.getId() + ")" + currentDept.getName();
                }
            }

            jsonObject.put("sendAuthor", sendAuthor);
        } catch (Exception e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
        //内容
        try {
            if (sendAuthor.startsWith("uc_o:")) {
                jsonObject.put("content", (sendContent));
            } else {
                jsonObject.put("content", (sendContent));
            }
        } catch (Exception e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
        // The message JSON travels as the sendMessage form field, alongside the act and opUserId
        // fields.
        params.put("act", "send");
        params.put("opUserId", loginID);
        params.put("sendMessage", jsonObject);
        params.setNeedLogin(true);

        SeuHttpClient.getClient().post(Urls.GroupSend_URL, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // Re-enables the send button so the user can retry.
                clickable = true;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response != null) {
                    try {
                        String result = response.getString("result");
                        // On result "1" the echoed data is copied into a GroupSendMessage;
                        // messageId is stored as text, and the sender id and name come from the
                        // local login rather than the response.
                        if (result.equals("1")) {
                            JSONObject data = response.getJSONObject("data");
                            GroupSendMessage gMessage = new GroupSendMessage();
                            JSONArray channels;
                            gMessage.setId(data.get("messageId") + "");
                            channels = data.getJSONArray("channels");
                            // channels is declared as a JSONArray, so the second branch runs and
                            // the array is stored as its JSON text; recipients below is handled
                            // the same way.
                            gMessage.setChannels((!(channels instanceof JSONArray) ? channels.toString() : NBSJSONArrayInstrumentation.toString(channels)));
                            gMessage.setContent(data.getString("content"));
                            JSONArray recipients = data.getJSONArray("recipients");
                            gMessage.setRecipients((!(recipients instanceof JSONArray) ? recipients.toString() : NBSJSONArrayInstrumentation.toString(recipients)));
                            gMessage.setSendAuthor(data.getString("sendAuthor"));
                            gMessage.setTimeStamp(data.getLong("timeStamp"));
                            gMessage.setFromUserId(loginID + "");
                            gMessage.setFromUserName(loginName);
                            toast("发送成功");
                            try {
                                // After the local insert, the list screen is flagged for refresh;
                                // CLEAR_TOP with SINGLE_TOP reuses an existing GroupMsgActivity in
                                // the task instead of stacking a new one. If the insert throws
                                // SQLException, this screen stays open.
                                GroupMsgEditContentActivity.this.getHelper().getGroupMsgDao().create(gMessage);
                                GroupMsgActivity.needRefresh = true;
                                Intent intent = new Intent(GroupMsgEditContentActivity.this, GroupMsgActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                GroupMsgEditContentActivity.this.startActivity(intent);
                                GroupMsgEditContentActivity.this.setResult(RESULT_OK,intent);
                                GroupMsgEditContentActivity.this.finish();
                            } catch (SQLException e) {
                                e.printStackTrace();
                                SeuLogUtil.error(e);
                            }
                        } else {
                            SeuLogUtil.error(TAG, "获取json数据失败");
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
     * 重新发送时对收信人进行初始化
     */
    private void initReceiverDataSendAgain() {
        // Each array element is turned into a ContactItem through its string constructor and
        // appended to dataOption; on a JSON error, elements parsed before it stay in the list.
        String receiverItem = null;
        try {
            JSONArray jsonArray1 = new JSONArray(receivers);
            for (int k = 0; k < jsonArray1.length(); k++) {
                receiverItem = jsonArray1.getString(k);
                ContactItem contactItem = new ContactItem(receiverItem);
                GroupMsgSelectReceiverActivity.dataOption.add(contactItem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
    }

    @Override
    protected void setRootView() {
        super.setRootView();
        this.setContentView(R.layout.activity_group_msg_sending);
    }

    @Override
    protected void initWidght() {
        super.initWidght();
        // White back icon and title on the primary-colored toolbar.
        setTitleBack(false, R.drawable.nav_back_white);
        setTitleName("群发");
        setTitleNameColor(ContextCompat.getColor(this, R.color.white));
        setToolBarColor(R.color.primaryColor);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // The toolbar back button goes through exitActivity so the shared receiver list is
        // cleared.
        switch (v.getId()) {
            case R.id.title_back:
                exitActivity();
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard and then finishes through exitActivity instead of the default back
        // handling, so dataOption is cleared on this path too.
        messageContentTxt.clearFocus();
        sendMessageTxt.requestFocus();
        if (getCurrentFocus() != null)
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        exitActivity();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only reloads the receivers; the new intent's extras are not read.
        super.onNewIntent(intent);
        //重载返回数据
        this.loadViewReceivers();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        // Redraws the receivers every time the screen returns, e.g. after the picker edits
        // dataOption.
        loadViewReceivers();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        AndroidBug5497Workaround.assistActivity(this);

        // Views are bound first because the receiver and channel steps below write to them.
        loadView();
        //加载数据
        Intent intent = getIntent();
        Bundle bundle = null;
        if (intent != null) {
            bundle = intent.getExtras();
        }
        // Missing extras become empty strings only when a bundle exists; with no extras at all the
        // fields stay null.
        if (bundle != null) {
            // 提取传入的参数
            if (bundle.getString("sender") != null) {
                sendAuthor = bundle.getString("sender");
            } else {
                sendAuthor = "";
            }
            if (bundle.getString("receivers") != null) {
                receivers = bundle.getString("receivers");
            } else {
                receivers = "";
            }
            //标识来自哪个页面
            if (bundle.getString("fromType") != null) {
                fromType = bundle.getString("fromType");
            } else {
                fromType = "";
            }
        }

        User loginUser = SeuMobileUtil.getCurrentUser();
        // Without a logged-in user the screen closes before any receiver setup or network request.
        if (loginUser == null) {
            this.finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        loginID = loginUser.getId();
        loginName = loginUser.getUserName();
        //来自重新发送时，初始化发送选人到GroupMsgSelectReceiverActivity.dataOption;
        if (fromType != null && fromType.equals("sendAgain")) {
            this.initReceiverDataSendAgain();
        }
        loadViewReceiversInit();
        getPerChannelFromNet();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Returns the text between the first "(" and the first ")", e.g. "uc_o:(12)Dept" gives "12";
     * with no ")" the end index is -1 and substring throws.
     */
    public static String subStr(String str){
        return str.substring(str.indexOf("(")+1,str.indexOf(")"));
    }


    /**
     * 从网络获取频道
     */
    private void getPerChannelFromNet() {
        long domainId = 0;
        int domainType = 0;


        //通过是否为重新发送打开的方式得知SendId和SendType
        if (fromType != null && fromType.equals("sendAgain")) {
            domainId = Long.parseLong(subStr(sendAuthor));
            domainType = sendAuthor.split(":")[0].equals("uc_u") ? 0 : 1;
        } else {
            domainId = GroupMsgSelectRolesActivity.currentDept.getId();
            domainType = domainId==-1?0:1;
        }
        sendId = domainId;
        type_send = domainType;

        RequestParams params = new RequestParams();

        // Id -1 is sent as the login id, e.g. 1001 with type 0, while sendId keeps -1.
        String domainIdStr = domainId==-1?loginID+"":domainId+"";
        params.put("type", domainType);
        params.put("domainId","" + domainIdStr);
        params.setNeedLogin(true);

        SeuHttpClient.getClient().post(Urls.FetchPerChannel_URL, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response != null) {
                    try {
                        // The list is emptied before the result code is checked, so a non-"1"
                        // reply leaves no channels.
                        channelList.clear();
                        String result = response.getString("result");
                        if (result.equals("1")) {
                            JSONArray data = response.getJSONArray("data");
                            if (data != null && data.length() > 0) {
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject obj = data.getJSONObject(i);
                                    ChannelItem channelItem = new ChannelItem();
                                    // Going through String.valueOf accepts channelId whether the
                                    // JSON holds a number or a numeric string.
                                    channelItem.setId(Integer.parseInt(String.valueOf(obj.get("channelId"))));
                                    channelItem.setName(obj.get("channelName").toString());
                                    channelList.add(channelItem);
                                }
                            }
                            //根据长度，判断显示频道
                            if (channelList.size() > 1) {
                                cascadeLayout.setVisibility(View.VISIBLE);
                            } else if (channelList.size() == 1 && channelList.get(0).getId() != 3) {
                                cascadeLayout.setVisibility(View.VISIBLE);
                            }
                            gmeAdapter.notifyDataSetChanged();
                            // The send listener is attached only here, so the send button does
                            // nothing until channels have loaded successfully.
                            sendMessageTxt.setOnClickListener(sendMessageListener);
                        } else {
                            SeuLogUtil.error(TAG, "获取json数据失败");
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
     * 关闭页面
     */
    public void exitActivity() {
        // dataOption is static and outlives this screen, so it is cleared here to start the next
        // message with no receivers.
        GroupMsgSelectReceiverActivity.dataOption.clear();
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
            return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        // Instrumentation bookkeeping around the lifecycle super calls; no screen logic runs here.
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
