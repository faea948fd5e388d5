/*
 * Runs a live contact search that, on every edit of the search box, queries the local database for
 * matching friends, for clusters that contain a matching member, and for users, and shows a few
 * hits of each in its own list. The TextWatcher set up in onCreate drives everything. It clears
 * the three shared lists, refills them from initFriendData, initMemberData and initUserData,
 * toggles the section, "more" and empty views, and notifies the three inner adapters, which read
 * those same lists by reference. Tapping a row opens a detail or cluster dialog screen, and a
 * section's "more" bar hands the trimmed text to a fuller search screen. The lifecycle methods
 * wrap their super calls with NBS instrumentation hooks.
 */
package com.minonix.iportal.msg;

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
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.app.contact.ContactActivity;
import com.minonix.iportal.app.contact.SearchContactActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.msg.ClusterMember;
import com.minonix.iportal.db.user.Friend;
import com.minonix.iportal.db.user.User;
import com.minonix.iportal.msg.cluster.MsgCluster2MemberSearchActivity;
import com.minonix.iportal.msg.dialog.DialogClusterActivity;
import com.minonix.iportal.msg.friend.MsgFriendsSearchActivity;
import com.minonix.iportal.util.ImageUtil;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.ShowHeadResult;
import com.minonix.iportal.util.ShowHeadUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.minonix.iportal.view.CircleImageView;
import com.minonix.iportal.xlistview.SimpleScrollListView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressLint({"UseSparseArrays", "InflateParams"})
@NBSInstrumented
public class MsgContactsSearchActivity extends SudyActivity {

	public NBSTraceUnit _nbs_trace;
	private EditText searchEditText;
	// Backing list for msgFriendsSearchAdapter. The adapter holds this same instance, so each
	// search clears and refills it in place instead of replacing it.
	private List<Friend> friendList = new ArrayList<>();
	private SimpleScrollListView friendSearchListView;
	private SimpleScrollListView memberSearchListView;
	private SimpleScrollListView userSearchListView;
	private MsgFriendsSearchAdapter msgFriendsSearchAdapter;
	private MsgMembersSearchAdapter msgMembersSearchAdapter;
	private MsgUsersSearchAdapter msgUsersSearchAdapter;
	private TextView emptyView;
	private DBHelper dbHelper;
	private Dao<Friend, Long> friendDao;
	private LinearLayout friendBodyLayout;
	private LinearLayout userBodyLayout;
	private LinearLayout memberBodyLayout;
	private ImageView cancelSearchImageView;
	private LinearLayout friendMoreLayout;
	private LinearLayout memberMoreLayout;
	private LinearLayout userMoreLayout;
	private LinearLayout haveDataLayout;
	// Head-image results keyed by friend user id and read by MsgFriendsSearchAdapter. Each search
	// adds to it with putAll and nothing clears it, so entries from earlier searches stay.
	private Map<Long, ShowHeadResult> map = new HashMap<>();
	private List<ClusterMember> memberList = new ArrayList<>();
	// Head-image results keyed by User id, read by MsgUsersSearchAdapter.
	private Map<Long, ShowHeadResult> map1 = new HashMap<>();
	private List<User> userList = new ArrayList<>();
	private LinearLayout clearButton;
	private Dao<User, Long> userDao;
	// Empties the search box. The afterTextChanged call that follows then hides this button and
	// shows the no-result text.
	private View.OnClickListener clearListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			NBSActionInstrumentation.onClickEventEnter(arg0, this);
			searchEditText.setText("");
			NBSActionInstrumentation.onClickEventExit();
		}
	};
	// Fetches the helper from DBHelper.getInstance on first use and caches it in dbHelper for
	// later calls.
	private DBHelper getHelper() {
		if (dbHelper == null) {
			dbHelper = DBHelper.getInstance(this);
		}
		return dbHelper;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Tracing starts before super.onCreate and is closed by activityCreateEndIns at the end of
		// this method.
		NBSTraceEngine.startTracing(getClass().getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_contacts_search);
		searchEditText = (EditText) findViewById(R.id.search_editText);
		friendSearchListView = (SimpleScrollListView) findViewById(R.id.friend_search_listview);
		userSearchListView = (SimpleScrollListView) findViewById(R.id.user_search_listview);
		memberSearchListView = (SimpleScrollListView) findViewById(R.id.member_search_listview);
		// Adapters are bound to the field lists once here. Later searches only change those lists
		// and call notifyDataSetChanged.
		msgFriendsSearchAdapter = new MsgFriendsSearchAdapter(this, friendList);
		msgMembersSearchAdapter = new MsgMembersSearchAdapter(this, memberList);
		msgUsersSearchAdapter = new MsgUsersSearchAdapter(this, userList);
		friendSearchListView.setAdapter(msgFriendsSearchAdapter);
		memberSearchListView.setAdapter(msgMembersSearchAdapter);
		userSearchListView.setAdapter(msgUsersSearchAdapter);
		emptyView = (TextView) findViewById(R.id.empty_friend_search);
		friendBodyLayout = (LinearLayout) findViewById(R.id.friend_body_layout);
		userBodyLayout = (LinearLayout) findViewById(R.id.user_body_layout);
		memberBodyLayout = (LinearLayout) findViewById(R.id.member_body_layout);
		cancelSearchImageView = (ImageView) findViewById(R.id.cancel_search_img);
		friendMoreLayout = (LinearLayout) findViewById(R.id.friend_more_layout);
		userMoreLayout = (LinearLayout) findViewById(R.id.user_more_layout);
		memberMoreLayout = (LinearLayout) findViewById(R.id.member_more_layout);
		haveDataLayout = (LinearLayout) findViewById(R.id.have_data_layout);
		// Before any input, only the empty view is visible and the clear button is hidden.
		emptyView.setVisibility(View.VISIBLE);
		haveDataLayout.setVisibility(View.GONE);
		clearButton = (LinearLayout) this.findViewById(R.id.clear_sc);
		clearButton.setOnClickListener(clearListener);
		clearButton.setVisibility(View.GONE);
		// For the luas client type, the box shows a friend-search hint.
		if (Urls.TargetType == ConfigConstant.ClientType_luas) {
			searchEditText.setHint("好友搜索");
		}

		cancelSearchImageView.setOnClickListener(v -> MsgContactsSearchActivity.this.finish());

		searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Length is tested before trimming, so whitespace-only input also lands here. It
				// searches with an empty string, gets three empty lists, and shows the no-result
				// text.
				if (s.toString().length() > 0) {
					clearButton.setVisibility(View.VISIBLE);
					friendList.clear();
					memberList.clear();
					userList.clear();
					String searchContent = searchEditText.getText().toString().trim();
					List<Friend> data = initFriendData(searchContent);
					List<ClusterMember> clusterData = initMemberData(searchContent);
					// This local shadows the userList field, which is why the field is reached
					// below through MsgContactsSearchActivity.this.
					List<User> userList = initUserData(searchContent);
					// No match in any of the three sources: show the no-result text and hide the
					// whole data container.
					if (data.size() == 0 && clusterData.size() == 0 && userList.size() == 0) {
						emptyView.setVisibility(View.VISIBLE);
						emptyView.setText("无结果");
						haveDataLayout.setVisibility(View.GONE);
					} else {
						emptyView.setVisibility(View.GONE);
						haveDataLayout.setVisibility(View.VISIBLE);
						if (data.size() > 0) {
							friendBodyLayout.setVisibility(View.VISIBLE);
							// The friend and user queries fetch at most four rows, so a fourth row
							// means more than three matches exist. For example, 5 matching friends
							// yield 4 rows, the more bar appears, and three are displayed.
							if (data.size() > 3) {
								friendMoreLayout.setVisibility(View.VISIBLE);
							} else {
								friendMoreLayout.setVisibility(View.GONE);
							}
							// Friend user ids are turned into strings for queryShowHeadResult.
							String[] ids = new String[data.size()];
							for (int i = 0; i < data.size(); i++) {
								ids[i] = data.get(i).getUserId() + "";
							}
							ShowHeadUtil showHeadUtil = ShowHeadUtil.getInstance(getApplicationContext());
							// Head results are loaded before notifyDataSetChanged so that getView
							// in MsgFriendsSearchAdapter finds them in map.
							map.putAll(showHeadUtil.queryShowHeadResult(ids));
						} else {
							friendBodyLayout.setVisibility(View.GONE);
						}
						if (clusterData.size() > 0) {
							memberBodyLayout.setVisibility(View.VISIBLE);
							// The cluster query has no row limit, so this size is the full number
							// of matching clusters.
							if (clusterData.size() > 3) {
								memberMoreLayout.setVisibility(View.VISIBLE);
							} else {
								memberMoreLayout.setVisibility(View.GONE);
							}
						} else {
							memberBodyLayout.setVisibility(View.GONE);
						}

						if (userList.size() > 0) {
							userBodyLayout.setVisibility(View.VISIBLE);
							if (userList.size() > 3) {
								userMoreLayout.setVisibility(View.VISIBLE);
							} else {
								userMoreLayout.setVisibility(View.GONE);
							}
							String[] ids = new String[userList.size()];
							for (int i = 0; i < userList.size(); i++) {
								ids[i] = userList.get(i).getId() + "";
							}
						} else {
							userBodyLayout.setVisibility(View.GONE);
						}
					}
					// Caps the friend display at three: four fetched rows lose the last one, and
					// three or fewer are kept as they are.
					if (data.size() < 4) {
						MsgContactsSearchActivity.this.friendList.addAll(data);
					} else {
						MsgContactsSearchActivity.this.friendList.addAll(data);
						MsgContactsSearchActivity.this.friendList.remove(MsgContactsSearchActivity.this.friendList.size() - 1);
					}
					// Same rule for clusters, but since their query is unlimited only the last row
					// is dropped; with 6 matching clusters, 5 stay in memberList.
					if (clusterData.size() < 4) {
						MsgContactsSearchActivity.this.memberList.addAll(clusterData);
					} else {
						MsgContactsSearchActivity.this.memberList.addAll(clusterData);
						MsgContactsSearchActivity.this.memberList.remove(MsgContactsSearchActivity.this.memberList.size() - 1);
					}
					// Same cap as friends, applied to the field list, not the shadowing local.
					if (userList.size() < 4) {
						MsgContactsSearchActivity.this.userList.addAll(userList);
					} else {
						MsgContactsSearchActivity.this.userList.addAll(userList);
						MsgContactsSearchActivity.this.userList.remove(MsgContactsSearchActivity.this.userList.size() - 1);
					}
					// All three lists are refilled before the adapters are told to redraw.
					msgFriendsSearchAdapter.notifyDataSetChanged();
					msgMembersSearchAdapter.notifyDataSetChanged();
					msgUsersSearchAdapter.notifyDataSetChanged();
				} else {
					// Empty box: no query runs; hide the clear button and show the no-result text.
					clearButton.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
					emptyView.setText("无结果");
					haveDataLayout.setVisibility(View.GONE);
				}
			}
		});
		// Each more bar passes the current trimmed text as the searchContent extra to a fuller
		// search screen.
		friendMoreLayout.setOnClickListener(v -> {
            Intent intent = new Intent(this, MsgFriendsSearchActivity.class);
            intent.putExtra("searchContent", searchEditText.getText().toString().trim());
            startActivity(intent);
        });
		memberMoreLayout.setOnClickListener(v -> {
            Intent intent = new Intent(this, MsgCluster2MemberSearchActivity.class);
            intent.putExtra("searchContent", searchEditText.getText().toString().trim());
            startActivity(intent);
        });
		userMoreLayout.setOnClickListener(v -> {
			// Sets the static fromType on ContactActivity before launching the contact search.
			ContactActivity.fromType = 0;
			Intent intent = new Intent(this, SearchContactActivity.class);
			intent.putExtra("searchContent", searchEditText.getText().toString().trim());
			startActivity(intent);
        });
		// position indexes friendList directly. The detail screen gets the friend's userName and,
		// under "user", its id, with fromType marking it as a friend.
		friendSearchListView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(MsgContactsSearchActivity.this,
                    ContactUserDetailActivity.class);
            intent.putExtra("fromType", "friend");
            intent.putExtra("fromActivity", "friendManage");
            intent.putExtra("userName", friendList.get(position).getUserName());
            intent.putExtra("user", friendList.get(position)
                    .getId());
            startActivity(intent);
        });
		// Opens the cluster dialog with the current user id prefixed by "u:" and the row's boxId
		// prefixed by "b:". The "u:" form is the same one the cluster query matches against
		// c.userId.
		memberSearchListView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this,
                    DialogClusterActivity.class);
            intent.putExtra("userId", "u:" + SeuMobileUtil.getCurrentUserId());
            intent.putExtra("targetId", "b:"
                    + memberList.get(position).getBoxId());
            intent.putExtra("targetName", memberList.get(position)
                    .getBoxName());
            startActivity(intent);
        });
		// Same detail screen as a friend row, but without a fromType extra, using the User's name
		// and id.
		userSearchListView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(MsgContactsSearchActivity.this,
                    ContactUserDetailActivity.class);
            intent.putExtra("fromActivity", "friendManage");
            intent.putExtra("userName", userList.get(position).getUserName());
            intent.putExtra("user", userList.get(position).getId());
            startActivity(intent);

        });

		NBSAppInstrumentation.activityCreateEndIns();
	}

	// Returns up to four friends whose userName, pinyin, loginName or remark contains the text,
	// with the conditions joined by OR. An empty string skips the query, and a SQLException is
	// logged; both cases return an empty list. Any % or _ in the text acts as a LIKE wildcard.
	private List<Friend> initFriendData(String searchEditText) {
		List<Friend> serchFriendData = new ArrayList<>();
		try {
			dbHelper = getHelper();
			friendDao = dbHelper.getFriendDao();
			QueryBuilder<Friend, Long> queryBuilder = friendDao.queryBuilder();
			List<Friend> likeList = null;
			if (!searchEditText.equals("")) {
				likeList = queryBuilder.limit(4)
						.where().like("userName", "%" + searchEditText + "%")
						.or().like("pinyin", "%" + searchEditText + "%")
						.or().like("loginName", "%" + searchEditText + "%")
						.or().like("remark", "%" + searchEditText + "%").query();
			}
			if (likeList != null && likeList.size() > 0) {
				serchFriendData.addAll(likeList);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
		return serchFriendData;
	}

	// Builds one entry per cluster of the current user that has a member whose userName or pinyin contains the text.
	// Searching runs only when the persisted "clusterIsOpen" value equals "1". Otherwise, or on
	// SQLException, the list is empty.
	private List<ClusterMember> initMemberData(String searchEditText) {
		List<ClusterMember> serchMemberData = new ArrayList<>();
		try {
			dbHelper = getHelper();
			friendDao = dbHelper.getFriendDao();
			PreferenceUtil mPreferenceUtil = PreferenceUtil
					.getInstance(MsgContactsSearchActivity.this);
			String clusterIsOpen = mPreferenceUtil
					.queryPersistSysString("clusterIsOpen");
			if (!searchEditText.equals("") && clusterIsOpen != null
					&& clusterIsOpen.equals("1")) {
				// The first query groups by boxId, so each cluster row carries one of its matching
				// members' names, which the adapter shows after "包含：". The friend DAO is used only
				// as a way to run raw SQL over the cluster tables.
				GenericRawResults<String[]> rawResults = friendDao
						.queryRaw("SELECT c.boxId,c.groupName,cm.userName "
								+ "FROM t_m_cluster c , t_m_cluster_member cm "
								+ "WHERE c.boxId=cm.boxId AND c.userId = ? "
								+ " AND (cm.userName LIKE ? "
								+ "OR cm.pinyin LIKE ?)  GROUP BY c.boxId  ",
								"u:" + SeuMobileUtil.getCurrentUserId(),
								"%" + searchEditText + "%",
								"%" + searchEditText + "%");
				for (String[] s : rawResults) {
					ClusterMember like = new ClusterMember();
					like.setBoxId(s[0]);
					like.setBoxName(s[1]);
					like.setUserName(s[2]);
					serchMemberData.add(like);
				}

				// The second query counts every joined member row per boxId, not just the matching
				// ones, for the current user's clusters that contain a match. A cluster with 8
				// member rows, one of them matching, gets count 8.
				GenericRawResults<String[]> rawResults1 = friendDao
						.queryRaw("SELECT c.boxId,COUNT(c.boxId) "
								+ "FROM t_m_cluster c , t_m_cluster_member cm "
								+ "WHERE c.boxId=cm.boxId AND c.userId = ? "
								+ " AND c.boxId "
								+ "IN(SELECT c.boxId "
								+ " FROM t_m_cluster c , t_m_cluster_member cm "
								+ "WHERE c.boxId=cm.boxId "
								+ " AND (cm.userName LIKE ? "
								+ "OR cm.pinyin LIKE ?) ) GROUP BY c.boxId",
								"u:" + SeuMobileUtil.getCurrentUserId(),
								"%" + searchEditText + "%",
								"%" + searchEditText + "%");
				// count rows are read in the same boxId order as the member rows
				Iterator<String[]> countIterator = rawResults1.iterator();
				// The inner loop takes one count row per member entry and sets count only when the
				// boxIds agree. An entry whose count row carries a different boxId keeps its
				// default count.
				while (countIterator.hasNext()) {
					for (ClusterMember like : serchMemberData) {
						String[] s = countIterator.next();
						if (like.getBoxId().equals(s[0])) {
							like.setCount(Integer.parseInt(s[1]));
						}
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
		return serchMemberData;
	}
	// Mirrors initFriendData against the user table through getUserDao: the same four LIKE
	// columns, the same limit of four, and an empty result on blank text or SQLException.
	private List<User> initUserData(String searchEditText) {
		List<User> serchUserData = new ArrayList<>();
		try {
			dbHelper = getHelper();
			userDao = dbHelper.getUserDao();
			QueryBuilder<User, Long> queryBuilder = userDao.queryBuilder();
			List<User> likeList = null;
			if (!searchEditText.equals("")) {
				likeList = queryBuilder.limit(4)
						.where().like("userName", "%" + searchEditText + "%")
						.or().like("pinyin", "%" + searchEditText + "%")
						.or().like("loginName", "%" + searchEditText + "%")
						.or().like("remark", "%" + searchEditText + "%").query();
			}
			if (likeList != null && likeList.size() > 0) {
				serchUserData.addAll(likeList);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
		return serchUserData;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	// Renders friendList rows with the select button hidden, the remark as the name when set and
	// userName otherwise, and the head image looked up in map.
	public class MsgFriendsSearchAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<Friend> data;
		private Context ctx;

		public MsgFriendsSearchAdapter(Context ctx, List<Friend> data) {
			super();
			this.ctx = ctx;
			this.data = data;
			inflater = LayoutInflater.from(ctx);
		}

		public int getCount() {
			return this.data.size();
		}

		public Object getItem(int position) {
			return data.get(position);
		}

		public long getItemId(int position) {
			return data.get(position).getId();
		}

		/**
		 * A given convertView is reused. The holder is stored as its tag at the end of every call,
		 * so the else branch can read it back on the next reuse.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			Friend item = (Friend) getItem(position);
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.item_msg_friendmanage, null);
				viewHolder = new ViewHolder();
				viewHolder.selectButton = (ImageView) convertView
						.findViewById(R.id.selectButton);
				viewHolder.friendImg = (CircleImageView) convertView
						.findViewById(R.id.friend_img);
				viewHolder.friendName = (TextView) convertView
						.findViewById(R.id.friend_name);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.selectButton.setVisibility(View.GONE);
			if (item.getRemark() != null && !item.getRemark().equals("")) {
				viewHolder.friendName.setText(item.getRemark());
			} else if (item.getUserName() != null
					&& !item.getUserName().equals("")) {
				viewHolder.friendName.setText(item.getUserName());
			}
			// Looks up by userId, the same ids collected in afterTextChanged, and passes the
			// result along with the id to showListHead.
			ShowHeadResult img = map.get(item.getUserId());
			ShowHeadUtil.getInstance(ctx).showListHead(img,
					viewHolder.friendImg, item.getUserId());
			convertView.setTag(viewHolder);
			return convertView;
		}

		private class ViewHolder {
			ImageView selectButton;
			CircleImageView friendImg;
			TextView friendName;
		}
	}
	// Shows each cluster as "groupName(count)" with one matching member's name, and an icon loaded
	// from GET_MESSAGE_BOX_URL with type=icon and the boxId.
	public class MsgMembersSearchAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<ClusterMember> data;

		public MsgMembersSearchAdapter(Context context, List<ClusterMember> data) {
			super();
			this.data = data;
			inflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return this.data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// ClusterMember rows built here carry no numeric id, so the row position serves as the
			// item id.
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			ClusterMember item = (ClusterMember) getItem(position);
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.item_msg_cluster_search, null);
				holder = new ViewHolder();
				holder.clusterImg = (ImageView) convertView.findViewById(R.id.cluster_img);
				holder.groupName = (TextView) convertView.findViewById(R.id.group_name);
				holder.memberName = (TextView) convertView.findViewById(R.id.member_name);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// count comes from the second query in initMemberData; if no count row matched this
			// boxId, the default count is shown.
			holder.groupName.setText(item.getBoxName() + "(" + item.getCount()
					+ ")");
			holder.memberName.setText("包含：" + item.getUserName());
			ImageUtil.showNetWorkRoundImage(Urls.GET_MESSAGE_BOX_URL
					+ "?type=icon&boxId="
					+ item.getBoxId(), holder.clusterImg);
			convertView.setTag(holder);
			return convertView;
		}

		private class ViewHolder {
			ImageView clusterImg;
			TextView groupName;
			TextView memberName;
		}
	}
	// Uses the same row layout and naming rule as the friend adapter, but keyed by User id and
	// with head results from map1.
	public class MsgUsersSearchAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<User> data;
		private Context ctx;

		public MsgUsersSearchAdapter(Context ctx, List<User> data) {
			super();
			this.ctx = ctx;
			this.data = data;
			inflater = LayoutInflater.from(ctx);
		}

		public int getCount() {
			return this.data.size();
		}
		public Object getItem(int position) {
			return data.get(position);
		}
		/**
		 * Uses the User id, which is also what the row click sends as "user".
		 */
		public long getItemId(int position) {
			return data.get(position).getId();
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			User item = (User) getItem(position);
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.item_msg_friendmanage, null);
				viewHolder = new ViewHolder();
				viewHolder.selectButton = (ImageView) convertView
						.findViewById(R.id.selectButton);
				viewHolder.friendImg = (CircleImageView) convertView
						.findViewById(R.id.friend_img);
				viewHolder.friendName = (TextView) convertView
						.findViewById(R.id.friend_name);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.selectButton.setVisibility(View.GONE);
			if (item.getRemark() != null && !item.getRemark().equals("")) {
				viewHolder.friendName.setText(item.getRemark());
			} else if (item.getUserName() != null
					&& !item.getUserName().equals("")) {
				viewHolder.friendName.setText(item.getUserName());
			}
			// Looks up by User id rather than by a separate user-id field as the friend adapter
			// does.
			ShowHeadResult img = map1.get(item.getId());
			ShowHeadUtil.getInstance(ctx).showListHead(img,
					viewHolder.friendImg, item.getId());
			convertView.setTag(viewHolder);
			return convertView;
		}

		private class ViewHolder {
			ImageView selectButton;
			CircleImageView friendImg;
			TextView friendName;
		}
	}
	// Each lifecycle override brackets its super call with NBS begin/end or state hooks, keyed by
	// the class name.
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
