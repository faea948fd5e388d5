/*
 * Searches the local friend and group tables as the user types and lets the user pick one as the
 * target for a referenced chat. Each text change runs initData, which clears the shared
 * friendClusterList, fills it with matching Friend rows followed by Cluster rows owned by the
 * current user, and then has FriendClusterSearchAdapter redraw. The adapter renders both kinds in
 * one row layout. Tapping a row opens the person or group dialog screen and forwards the refChat
 * taken from the launching intent.
 */
package com.minonix.iportal.msg.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.app.cluster.Cluster;
import com.minonix.iportal.db.msg.Chat;
import com.minonix.iportal.db.user.Friend;
import com.minonix.iportal.util.ImageUtil;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.SeuUtil;
import com.minonix.iportal.util.ShowHeadResult;
import com.minonix.iportal.util.ShowHeadUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.view.CircleImageView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * @Description: 搜索好友
 */
@SuppressLint("UseSparseArrays")
@NBSInstrumented
public class DialogRefSearchActivity extends SudyActivity {

	public NBSTraceUnit _nbs_trace;
	private ListView searchListView;
	private FriendClusterSearchAdapter msgFriendsSearchAdapter;
	private EditText searchEditText;

	private TextView emptyView;

	private DBHelper dbHelper;

	private Dao<Friend, Long> friendDao;
	private Dao<Cluster, String> clusterDao;
	/**
	 * Holds Friend and Cluster objects mixed, friends first; the adapter wraps this same instance,
	 * so the clear and refill in initData show up after notifyDataSetChanged.
	 */
	private List<Object> friendClusterList = new ArrayList<>();
	private LinearLayout clearButton;
	/**
	 * Avatar lookup results keyed by user id; initData adds to it and getView reads it, and
	 * entries from earlier searches stay in it.
	 */
	private Map<Long, ShowHeadResult> map = new HashMap<>();
	
	private Chat refChat;

	/**
	 * Fetches the shared DBHelper once and reuses it for later queries.
	 */
	private DBHelper getHelper() {
		if (dbHelper == null) {
			dbHelper = DBHelper.getInstance(this);
		}
		return dbHelper;
	}
	private ImageView backView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(getClass().getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_friend_search);
		SeuUtil.hideActionBar(DialogRefSearchActivity.this);
		searchEditText = (EditText) findViewById(R.id.search_editText);
		searchListView = (ListView) findViewById(R.id.friend_search_listview);
		msgFriendsSearchAdapter = new FriendClusterSearchAdapter(this,
				friendClusterList);
		searchListView.setAdapter(msgFriendsSearchAdapter);
		backView = (ImageView) findViewById(R.id.cancel_search_img);
		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {

				// The clear button follows the raw text length, while the search uses the trimmed
				// text; typing only spaces therefore shows the clear button and also the empty
				// view.
				if (s.toString().length() > 0) {
					clearButton.setVisibility(View.VISIBLE);
				} else {
					clearButton.setVisibility(View.GONE);
				}
				// The list must be refilled before notifying, because the adapter reads
				// friendClusterList directly.
				initData(searchEditText.getText().toString().trim());
				msgFriendsSearchAdapter.notifyDataSetChanged();
			}
		});

		searchListView
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = null;
						// The clicked position indexes straight into friendClusterList, which is
						// in the same order the adapter rendered.
						Object item = friendClusterList.get(position);
						// Addresses use prefixes: "u:" plus an id for users, and "b:" plus a box
						// id for groups.
						String fromId =SeuMobileUtil
								.getCurrentUserId() + "";
						if (item instanceof Friend) {
							Friend friend = (Friend) item;
							intent = new Intent(DialogRefSearchActivity.this,
									DialogPersonActivity.class);
							intent.putExtra("userId", "u:" + fromId);
							intent.putExtra("targetId", "u:"
									+ friend.getUserId());
							intent.putExtra("targetName", friend
									.getUserName());
							intent.putExtra("refChat", refChat);
							startActivity(intent);
						}
						else if (item instanceof Cluster) {
							Cluster cluster = (Cluster) item;
							intent = new Intent(DialogRefSearchActivity.this, DialogClusterActivity.class);
							intent.putExtra("userId", "u:" + fromId);
							intent.putExtra("targetId", "b:" + cluster.getBoxId());
							intent.putExtra("targetName", cluster.getGroupName());
							intent.putExtra("refChat", refChat);
							startActivity(intent);
						}
					}
				});
			
		emptyView = (TextView) findViewById(R.id.empty_friend_search);
		emptyView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// clearButton is assigned after the watcher is added. That works because the watcher only
		// fires on edits made after onCreate.
		clearButton = (LinearLayout) findViewById(R.id.clear_sc);
		clearButton.setOnClickListener(clearListener);
		clearButton.setVisibility(View.GONE);	
		SeuUtil.setListEmptyView(getApplicationContext(),
				searchListView, R.drawable.no_person);
		
		Bundle bundle = getIntent().getExtras();
		// refChat is forwarded unchanged to whichever dialog screen is opened from this list.
		refChat = (Chat) bundle.get("refChat");
		NBSAppInstrumentation.activityCreateEndIns();
	}
	
	private View.OnClickListener clearListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			NBSActionInstrumentation.onClickEventEnter(v, this);
			searchEditText.setText("");
			NBSActionInstrumentation.onClickEventExit();
		}
	};

	/**
	 * Rebuilds friendClusterList from scratch on every call. An empty key hides the list and shows
	 * the empty view without querying.
	 */
	private void initData(String searchKey) {
		friendClusterList.clear();
		if (searchKey.equals("")) {
			searchListView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		} else {
			try {
				dbHelper = getHelper();
				friendDao = dbHelper.getFriendDao();
				// Searching "li" matches any friend whose userName, pinyin, loginName or remark
				// contains "li", since the four LIKE tests are joined with OR. SelectArg passes
				// each pattern as a bound argument.
				List<Friend> friendList = friendDao
						.queryBuilder()
						.where()
						.like("userName", new SelectArg("%" + searchKey + "%"))
						.or()
						.like("pinyin", new SelectArg("%" + searchKey
								+ "%")).or()
						.like("loginName", new SelectArg("%" + searchKey + "%"))
						.or()
						.like("remark", new SelectArg("%" + searchKey + "%"))
						.query();
				if (friendList != null && friendList.size() > 0) {
					friendClusterList.addAll(friendList);
					// Gathers the matched user ids as strings so avatar results can be looked up
					// in one batch call.
					String[] newString = new String[friendList.size()];
					for (int i = 0; i < friendList.size(); i++) {
						String userId = friendList.get(i).getUserId() + "";
						newString[i] = userId;
					}
					this.map.putAll(ShowHeadUtil.getInstance(
							this.getApplicationContext()).queryShowHeadResult(newString));
				}				
				clusterDao = dbHelper.getClusterDao();
				// Group names must contain the key, and the row's userId must equal "u:" plus the
				// current user's id, so only that user's groups are listed.
				List<Cluster> clusterList = clusterDao.queryBuilder().where().like("groupName", new SelectArg("%" + searchKey + "%"))
						.and().eq("userId", new SelectArg("u:" + SeuMobileUtil.getCurrentUserId())).query();
				if (clusterList != null && clusterList.size() > 0) {
					friendClusterList.addAll(clusterList);
				}
				
				// The list is shown only when at least one friend or group matched.
				if (friendClusterList.size() > 0) {
					searchListView.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				} else {
					emptyView.setVisibility(View.VISIBLE);
				}
			} catch (SQLException e) {
				e.printStackTrace();
				SeuLogUtil.error(e);
			}
		}

	}

	public class FriendClusterSearchAdapter extends BaseAdapter {

		private Context ctx;
		private LayoutInflater inflater;
		private List<Object> data;

		public FriendClusterSearchAdapter(Context ctx, List<Object> data) {
			this.ctx = ctx;
			this.data = data;
			this.inflater = LayoutInflater.from(ctx);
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reads the outer friendClusterList, which is the same instance as data.
			Object item = friendClusterList.get(position);
			Friend friend = null;
			Cluster cluster = null;
			if (item instanceof Friend) {
				friend = (Friend) item;
			} else if (item instanceof Cluster) {
				cluster = (Cluster) item;
			}			
			ViewHolder holder;
			// A new row inflates the layout and builds a holder; recycled rows reuse the holder
			// that was stored as a tag at the end of this method.
			if (convertView == null) {
				convertView = inflater
						.inflate(R.layout.item_msg_friendmanage, null);
				holder = new ViewHolder();
				holder.selectButton = (ImageView) convertView
						.findViewById(R.id.selectButton);
				holder.friendClusterImg = (CircleImageView) convertView
						.findViewById(R.id.friend_img);
				holder.friendClusterName = (TextView) convertView
						.findViewById(R.id.friend_name);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The row layout has a selection button, which this search list always hides.
			holder.selectButton.setVisibility(View.GONE);
			if (friend != null) {
				// A friend's remark takes precedence over the user name as the displayed label.
				if (friend.getRemark() != null
						&& !friend.getRemark().equals("")) {
					holder.friendClusterName.setText(friend.getRemark());
				} else if (friend.getUserName() != null && !friend.getUserName().equals("")) {
					holder.friendClusterName.setText(friend.getUserName());
				}
				// 显示聊天头像
				ShowHeadUtil.getInstance(this.ctx).showListHead(
						map.get(Long.valueOf(friend.getUserId())), holder.friendClusterImg, friend.getUserId());						 
			} else if (cluster != null) {
				holder.friendClusterName.setText(cluster.getGroupName());
				// The group icon is fetched from the message box URL using the cluster's box id.
				ImageUtil.showNetWorkRoundImage(Urls.GET_MESSAGE_BOX_URL
						+ "?type=icon&boxId=" + cluster.getBoxId(),
						holder.friendClusterImg);
				 
			}
			convertView.setTag(holder);
			return convertView;
		}

		private class ViewHolder {
			CircleImageView friendClusterImg;
			TextView friendClusterName;
			ImageView selectButton;
		}
	}

	/**
	 * Adds nothing to default key handling.
	 */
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
