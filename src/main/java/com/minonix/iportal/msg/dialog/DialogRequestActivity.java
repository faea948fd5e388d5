/*
 * Shows the friend-verification messages between the signed-in user and one target conversation,
 * taking the local database as the list's source after a server sync. On resume the paging state
 * is reset and MyReadChatTask starts: on its first pass, if the network is available, it hands off
 * to getMsgDataFromNet, whose parsed page goes through MyInsertChatDBTask and then back into
 * MyReadChatTask. With useNetMethod now true, the second read fills friendChats, loads head-image
 * results and advances the messageId and lastMsgTime cursors. Loading more repeats the same cycle,
 * and chats arriving over EventBus while resumed are added to the top.
 */
package com.minonix.iportal.msg.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.loopj.android.http.RequestParams;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.msg.Chat;
import com.minonix.iportal.db.user.User;
import com.minonix.iportal.event.ReceiveChatMsgEvent;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.msg.friend.AcceptFriendRequestActivity;
import com.minonix.iportal.msg.friend.DealFriendRequestActivity;
import com.minonix.iportal.msg.friend.FriendRequestStateActivity;
import com.minonix.iportal.service.xmpp.Address;
import com.minonix.iportal.util.ImageUtil;
import com.minonix.iportal.util.MessageSaveUtil;
import com.minonix.iportal.util.NetWorkHelper;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.ShowHeadResult;
import com.minonix.iportal.util.ShowHeadUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.view.CircleImageView;
import com.minonix.iportal.view.xlistview.XListView;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class DialogRequestActivity extends SudyActivity implements XListView.IXListViewListener{
	public NBSTraceUnit _nbs_trace;
	/**
	 * Shared by the activity and its adapter, which keeps the same list reference, so every change
	 * here must be followed by notifyDataSetChanged.
	 */
	private List<Chat> friendChats = new ArrayList<Chat>();
	private FriendRequestAdapter adapter;
	private XListView listView;
	/**
	 * Conversation id from the launching intent; it filters both the server request and the local
	 * query.
	 */
	private String targetId = "";
	/**
	 * Built in onCreate from the current user as an Address string; it stays empty only if
	 * onCreate finished early.
	 */
	private String userId = "";
	private DBHelper dbHelper;
	/**
	 * Exclusive upper bound for the local query, so each page holds only rows strictly older than
	 * the oldest row already shown.
	 */
	private long lastMsgTime = System.currentTimeMillis();//上次的获取时间
	private Dao<Chat, String> chatDao;//聊天会话的数据操作类
	/**
	 * False means the next read result should trigger a server fetch instead of being shown;
	 * getMsgDataFromNet sets it true so the read after the sync displays its rows.
	 */
	private boolean useNetMethod = false;
	/**
	 * Server-side paging cursor; empty means first page, which also makes MyReadChatTask clear the
	 * list before adding rows.
	 */
	private String messageId = "";
	/**
	 * Head-image lookup results keyed by the numeric path of each sender address, filled after
	 * each read and used by the adapter.
	 */
	private Map<Long,ShowHeadResult> map = new HashMap<>();

	/**
	 * Lazily fetches the shared DBHelper on first use; both background tasks call it off the main
	 * thread.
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
		setContentView(R.layout.activity_dialog_request);
	}

	@Override
	protected void initWidght() {
		super.initWidght();
		// 设置标题名称
		setTitleName("新朋友");

		// 设置标题字体颜色
		setTitleNameColor(ContextCompat.getColor(this, R.color.white));

		// 设置返回箭头
		setTitleBack(true, R.drawable.nav_back_white);

		setToolBarColor(R.color.primaryColor);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(getClass().getName());
		super.onCreate(savedInstanceState);
		// Analytics event payload; this local map shadows the head-result field of the same name.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("className", "DialogRequestActivity");
		map.put("eventId", "dialogRequest");
		map.put("value", "好友申请");
		MobclickAgent.onEventObject(activity, "dialogRequest", map);
		// 始终隐藏软键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		targetId = getIntent().getStringExtra("targetId");

		User user = SeuMobileUtil.getCurrentUser();
		// Without a signed-in user there is no owner id to query, so the activity closes before
		// any view is set up.
		if (user == null) {
			finish();
			NBSAppInstrumentation.activityCreateEndIns();
			return;
		} else {
			userId = new Address("u", user.getId() + "").toString();
		}
		// 初始化其他控件
		listView = (XListView) findViewById(R.id.dialog_request_listview);
		// 列表适配器
		adapter = new FriendRequestAdapter(friendChats, getApplicationContext());
		listView.setAdapter(adapter);
		// 列表监听事件
		listView.setOnItemClickListener(listener);
		listView.setXListViewListener(this);
		// Only loading older pages is offered; onRefresh does nothing.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(true);
		NBSAppInstrumentation.activityCreateEndIns();
	}

	public void exitActivity() {
		this.finish();
	}

	private void initData() {
		// 初始化聊天记录
		new MyReadChatTask().execute();

	}

	/**
	 * 注册事件并重新加载数据
	 */
	@Override
	protected void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
		super.onResume();
		// Registered here and unregistered in onPause so the subscription stays paired, since
		// EventBus rejects registering the same subscriber twice.
		EventBus.getDefault().register(this);
		// Resetting the cursors makes every resume reload from the newest message, with the
		// network tried first again.
		messageId = "";
		lastMsgTime = System.currentTimeMillis();
		useNetMethod = false;
		initData();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	/**
	 * 取消事件注册
	 */
	@Override
	protected void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * 当接收到新消息时动作
	 * @param event
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onReciveChat(ReceiveChatMsgEvent event) {
		// Only chats owned by this user and belonging to this conversation are shown; others are
		// ignored.
		Chat chatBean = event.chat;
		if (chatBean.getMyId().equals(userId) && chatBean.getChatterId().equals(targetId)) {
			// Inserted at index 0 because the list is ordered newest first.
			friendChats.add(0, chatBean);
			adapter.notifyDataSetChanged();
			// Marks this conversation as current again now that the new message is on screen.
			MessageSaveUtil.updateCurrentConversation(userId, targetId, getApplicationContext());
		}

	}
	
	/**
	 * 监听消息列表的点击事件
	 */
	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
			// Subtracts one because the list's header row occupies position 0 ahead of the data
			// rows.
			Chat chatBean = friendChats.get(position - 1);
			if(chatBean.getImSysSubtype().equals("im_friendVerify")) {
				Intent intent;
				// A pending "apply" opens the screen that handles the request; any other command
				// opens a read-only state screen.
				if(chatBean.getImFriendVerifyCommand().equals("apply")) {
					intent = new Intent(DialogRequestActivity.this, DealFriendRequestActivity.class);
				} else {
					intent = new Intent(DialogRequestActivity.this, FriendRequestStateActivity.class);
				}
				intent.putExtra("fromUserId", chatBean.getImFromUserId());
				intent.putExtra("fromUserName", chatBean.getImFromUserName());
				intent.putExtra("myReason", chatBean.getImMyReason());
				intent.putExtra("chatId", chatBean.getId());
				intent.putExtra("categoryId", chatBean.getImCategoryId());
				intent.putExtra("noteName", chatBean.getImNoteName());
				startActivity(intent);
			}
		}
	};

	/**
	 * Binds each chat to a row showing sender name, head image, request text and either an accept
	 * button or an agreed/refused label.
	 */
	class FriendRequestAdapter extends BaseAdapter {
		private List<Chat> friendChats;
		private LayoutInflater inflater;
		private Context ctx;

		public FriendRequestAdapter(List<Chat> friendChats, Context ctx) {
			this.friendChats = friendChats;
			this.ctx = ctx;
			inflater = LayoutInflater.from(ctx);
		}

		@Override
		public int getCount() {
			return friendChats.size();
		}

		@Override
		public Object getItem(int position) {
			return friendChats.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Chat chatBean = friendChats.get(position);
			ViewHolder holder;
			// New rows inflate the item layout and cache its views in a holder; recycled rows
			// reuse the holder set as tag below.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_dialog_request, null);
				holder.headView = (CircleImageView) convertView.findViewById(R.id.item_dialog_request_head);
				holder.nameView = (TextView) convertView.findViewById(R.id.item_dialog_request_name);
				holder.reasonView = (TextView) convertView.findViewById(R.id.item_dialog_request_reason);
				holder.acceptView = (TextView) convertView.findViewById(R.id.item_dialog_request_accept);
				holder.stateyView = (TextView) convertView.findViewById(R.id.item_dialog_request_state_yes);
				holder.statenView = (TextView) convertView.findViewById(R.id.item_dialog_request_state_no);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final String fullName = chatBean.getImFromUserName();
			final String userId = chatBean.getImFromUserId();
			if(chatBean.getImSysSubtype().equals("im_friendVerify")) {
				// Appends the sender's reason in parentheses when not empty, e.g. content "Hi"
				// with reason "classmate" shows "Hi(classmate)".
				holder.reasonView.setText(chatBean.getContent()+(chatBean.getImMyReason().equals("")?"":"("+chatBean.getImMyReason()+")"));
				// A disagree message shows no button or state label.
				if(chatBean.getImFriendVerifyCommand().equals("disagree")) {
					holder.statenView.setVisibility(View.GONE);
					holder.stateyView.setVisibility(View.GONE);
					holder.acceptView.setVisibility(View.GONE);
					// Replaces any listener left on a recycled row so a hidden button keeps no
					// earlier accept action.
					holder.acceptView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							
						}
					});
				} else {
					// State "0" is an undecided request, so only the accept button is shown,
					// opening the accept screen with the sender and category details.
					if(chatBean.getImFriendVerifyState().equals("0")) {
						holder.stateyView.setVisibility(View.GONE);
						holder.statenView.setVisibility(View.GONE);
						holder.acceptView.setVisibility(View.VISIBLE);
						holder.acceptView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// 同意好友请求
								Intent intent = new Intent(DialogRequestActivity.this, AcceptFriendRequestActivity.class);
								intent.putExtra("fromUserId", chatBean.getImFromUserId());
								intent.putExtra("fromUserName", chatBean.getImFromUserName());
								intent.putExtra("chatId", chatBean.getId());
								intent.putExtra("targetCategoryId", chatBean.getImCategoryId());
								intent.putExtra("targetNoteName", chatBean.getImNoteName());
								startActivity(intent);
							}
						});
					} else if(chatBean.getImFriendVerifyState().equals("1")) {
						holder.statenView.setVisibility(View.GONE);
						holder.stateyView.setVisibility(View.VISIBLE);
						holder.acceptView.setVisibility(View.GONE);
						holder.acceptView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								
							}
						});
					} else if(chatBean.getImFriendVerifyState().equals("2")){
						holder.statenView.setVisibility(View.VISIBLE);
						holder.stateyView.setVisibility(View.GONE);
						holder.acceptView.setVisibility(View.GONE);
						holder.acceptView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								
							}
						});
					}
				}
			}
			
			holder.nameView.setText(fullName);
			// An id containing ":" is treated as a real user: its address path is parsed to a long
			// and used to look up the head result cached by MyReadChatTask.
			if (userId.indexOf(":") != -1) { // 真实用户
				Address address = new Address(userId);
				long path = Long.parseLong(address.getPath());
				ShowHeadResult showHeadResult = map.get(path);
				ShowHeadUtil.getInstance(ctx).showListHead(showHeadResult,
						holder.headView, path);
			} else { // 机器人
				// Senders without ":" are shown with a fixed drawable head.
				ImageUtil.showNetWorkRoundImage("drawable://2131231220",
						holder.headView);
			}
			// Tag is set on every bind so a row inflated above is available for reuse.
			convertView.setTag(holder);
			return convertView;
		}

		class ViewHolder {
			CircleImageView headView;
			TextView nameView;
			TextView reasonView;
			TextView acceptView;
			TextView statenView;
			TextView stateyView;
		}
	}

	/**
	 * 从网络获取聊天记录列表的任务
	 */
	private void getMsgDataFromNet() {
		// Set before the empty-user check, so the next read displays local rows instead of
		// triggering another fetch.
		useNetMethod = true;
		if (userId.equals(""))
			return;
		RequestParams params = new RequestParams();
		params.put("ownerId", userId);
		params.put("targetId", targetId);
		// Asks for one page of PageSize messages older than the messageId cursor; an empty cursor
		// asks for the newest page.
		params.put("count", SettingManager.PageSize);
		params.put("messageId", messageId);
		SeuHttpClient.getClient().post(Urls.QUERY_MSG_LIST_URL, params, new SudyJsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// On failure the read runs again with useNetMethod already true, so the list falls
				// back to what the local database holds.
				new MyReadChatTask().execute();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					if(response != null) {
						// Only a result of "1" carries data; otherwise the server's reason is
						// logged and the list is not reloaded.
						if(response.getString("result").equals("1")){
							JSONArray array = response.getJSONArray("data");
							List<Chat> lists = new ArrayList<Chat>();
							for (int i = 0; i < array.length(); i++) {
								Chat chat = new Chat();
								JSONObject object = array.getJSONObject(i);
								chat.setContent(object.getString("content"));
								chat.setContentType(Integer.parseInt(object.getString("contentType")));
								chat.setDeliverStatus(Chat.SENT);
									
								chat.setId(object.getString("messageId"));
								// A missing value arrives as the text "null" and maps to business
								// type 0; any other value must parse as an integer.
								chat.setBusinessType(object.getString("businessType") != null && !object.getString("businessType").equals("null")?Integer.parseInt(object.getString("businessType")):0);
								if(object.has("businessTypeName")) {
									chat.setBusinessTypeName(object.getString("businessTypeName"));
								}
								if(object.has("messageType")) {
									chat.setMessageType(object.getInt("messageType"));
								} else {
									chat.setMessageType(Chat.MESSAGETYPE_SYSTEM);
								}
								// isRecent "0" marks the message as already dealt with; any other
								// value leaves it undealt.
								if(object.getString("isRecent") != null && object.getString("isRecent").equals("0")) {
									chat.setDeal(true);
								} else {
									chat.setDeal(false);
								}
								int inout = Integer.parseInt(object
										.getString("inout"));
								chat.setInOut(inout);
								// For incoming messages the receiver is this user and the sender
								// the chatter; for outgoing ones the roles swap, so myId and
								// chatterId always match the local query's filters.
								if (inout == Chat.IN) {
									chat.setMyId(object.getString("toUserId"));
									chat.setChatterId(object.getString("fromUserId"));
									chat.setChatterName(object.getString("fromName"));
								} else {
									chat.setMyId(object.getString("fromUserId"));
									chat.setChatterId(object.getString("toUserId"));
									chat.setChatterName(object.getString("toUserName"));
								}
								chat.setTimeStamp(Long.parseLong(object
										.getString("timeStamp")));
								if(object.has("attributes")) {
									chat.setAttributes(object.getString("attributes"));
								}
								lists.add(chat);
							}
							// 存于数据库
							new MyInsertChatDBTask().execute(lists);
						}else{
							SeuLogUtil.error(TAG, response.getString("reason"));
						}
					}
				} catch (JSONException e) {
					SeuLogUtil.error(e);
				}
				super.onSuccess(statusCode, headers, response);
			}
		});
	}

	/**
	 * 异步获取聊天记录的具体实现
	 */
	class MyReadChatTask extends AsyncTask<Object, Integer, List<Chat>> {

		@Override
		protected List<Chat> doInBackground(Object... params) {
			List<Chat> lists = new ArrayList<Chat>();
			try {
				chatDao = getHelper().getChatDao();
				// 时间，消息内容以及用户
				QueryBuilder<Chat, String> queryBuilder = chatDao.queryBuilder();
				// Up to PageSize rows for this owner and chatter, newest first, each strictly
				// older than lastMsgTime.
				queryBuilder.limit(SettingManager.PageSize);
				queryBuilder.orderBy("timeStamp", false);
				queryBuilder
						.where()
						.lt("timeStamp", lastMsgTime)
						.and()
						.eq("myId", userId)
						.and()
						.eq("chatterId", targetId);
				lists = queryBuilder.query();
			} catch (Exception e) {
				// On a query failure the empty list is returned, which then disables loading more.
				e.printStackTrace();
				SeuLogUtil.error(e);
			}
			return lists;
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(List<Chat> result) {
			// 尚未从网络获取且网络可用时，先去网络获取
			if(!useNetMethod && NetWorkHelper.isNetworkAvailable(getApplicationContext())) {
				getMsgDataFromNet();
			} else {
				if(messageId.equals("")) {
					// 初始化聊天记录
					friendChats.clear();
				}
				friendChats.addAll(result);
				// Paths are collected for every row in the list, not only the new ones, and
				// resolved in one lookup before the redraw.
				String[] paths = new String[friendChats.size()];
				for (int i = 0; i < friendChats.size(); i++) {
					Address add = new Address(friendChats.get(i).getImFromUserId());
					paths[i] = add.getPath();
				}
				Map<Long, ShowHeadResult> queryShowHeadResult = ShowHeadUtil.getInstance(getApplicationContext()).queryShowHeadResult(paths);
				map.putAll(queryShowHeadResult);
				adapter.notifyDataSetChanged();
				// 更新当前会话
				MessageSaveUtil.updateCurrentConversation(DialogRequestActivity.this.userId, DialogRequestActivity.this.targetId, getApplicationContext());
				if(result.size() > 0) {
					// The last row is the oldest because of the descending order, so it becomes
					// the cursor for the next page.
					messageId = result.get(result.size()-1).getId();
					lastMsgTime = result.get(result.size()-1).getTimeStamp();
				}
				// A short page ends paging: with PageSize 20, a page of 12 rows turns loading more
				// off, and a full page of 20 keeps it on.
				if(result.size() < SettingManager.PageSize) {
					listView.setPullLoadEnable(false);
				} else {
					listView.setPullLoadEnable(true);
				}
			}
			
			super.onPostExecute(result);
		}

	}

	/**
	 * 异步将从网络获取的聊天信息插入到数据库
	 */
	class MyInsertChatDBTask extends AsyncTask<Object, Integer, List<Chat>> {
		
		@Override
		protected List<Chat> doInBackground(Object... params) {
			// Expects the parsed list as the single argument.
			List<Chat> lists = (List<Chat>) params[0];
			try {
				chatDao = getHelper().getChatDao();
				insertChatDB(lists);
			} catch (Exception e) {
				e.printStackTrace();
				SeuLogUtil.error(e);
			}
			return lists;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(List<Chat> result) {
			// Reads again after the write even if the insert failed, so the screen always updates.
			new MyReadChatTask().execute();
			super.onPostExecute(result);
		}
	}
	
	/**
	 * 删除该会话的本地记录后，向数据库插入聊天信息
	 * @param lists
	 * @throws Exception 
	 */
	private void insertChatDB(final List<Chat> lists) throws Exception {
		// Runs the delete and the inserts as one batch through the DAO.
		chatDao.callBatchTasks(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				// Removes every local row of this owner and chatter before storing the fetched
				// page, so the table holds only the page just received.
				chatDao.executeRaw("delete from t_m_chat where myId=? and chatterId=?", "" + userId, "" + targetId);
				for (Chat chat : lists) {
					// createOrUpdate matches by message id, so a repeated id in the page replaces
					// the earlier row instead of failing.
					chatDao.createOrUpdate(chat);
				}
				return null;
			}
		});
	}

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		// Clearing the flag sends the next page through the server fetch first, using the
		// messageId cursor from the last read.
		useNetMethod = false;
		initData();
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
