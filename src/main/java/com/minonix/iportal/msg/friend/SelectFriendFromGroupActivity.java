/*
 * Shows the user's groups as an animated expandable list with each group's friends beneath it.
 * When the user picks a friend and confirms, it opens DialogPersonActivity to send that friend the
 * chat passed in as refChat. onCreate binds ExampleAdapter to groupsData, which initData rebuilds
 * from the database on each onResume and on a FriendInitCompleteEvent with msg "1". For each
 * group, initData loads the friends and their head-image results into map, and getRealChildView
 * reads from that map. Tapping a group header expands or collapses it with animation.
 */
package com.minonix.iportal.msg.friend;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.MainActivity;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.msg.Chat;
import com.minonix.iportal.db.user.Friend;
import com.minonix.iportal.db.user.Group;
import com.minonix.iportal.event.FriendInitCompleteEvent;
import com.minonix.iportal.msg.dialog.DialogPersonActivity;
import com.minonix.iportal.util.AlertDialogConfirmListener;
import com.minonix.iportal.util.AlertDialogUtil;
import com.minonix.iportal.util.FriendUtil;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.ShowHeadResult;
import com.minonix.iportal.util.ShowHeadUtil;
import com.minonix.iportal.view.AnimatedExpandableListView;
import com.minonix.iportal.view.GifMovieView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 从我的分组中选择一个好友
 */
@NBSInstrumented
public class SelectFriendFromGroupActivity extends SudyActivity {
	
	public NBSTraceUnit _nbs_trace;
	private LinearLayout searchLayout;
	private AnimatedExpandableListView listView;
	private GifMovieView centerImageView;
	private ExampleAdapter adapter;
	/**
	 * Head-image results keyed by user id; initData merges new results in and never clears the
	 * map, so entries from earlier loads stay.
	 */
	private Map<Long, ShowHeadResult> map = new HashMap<Long, ShowHeadResult>();
	/**
	 * The same list object the adapter holds, so it is refilled in place.
	 */
	private List<Group> groupsData = new ArrayList<Group>();
	private Dao<Group, Long> groupDao;
	private Dao<Friend, Long> friendDao;
	long ownerId;
	private DBHelper dbHelper;
	/**
	 * Taken from the refChat extra in onCreate and passed unchanged to DialogPersonActivity for
	 * each confirmed send.
	 */
	Chat refChat;
	
	//获取数据库帮助类
	private DBHelper getHelper() {
		if (dbHelper == null) {
			dbHelper = DBHelper.getInstance(this);
		}
		
		return dbHelper;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(getClass().getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_friend_from_group);
		searchLayout = (LinearLayout) findViewById(R.id.search_layout);
        searchLayout.setOnClickListener(searchFriendListener);

		adapter = new ExampleAdapter(this);
		adapter.setData(groupsData);
		
		listView = (AnimatedExpandableListView) findViewById(R.id.listView);

		listView.setAdapter(adapter);
		// Returning true consumes the click, so only the animated expand or collapse runs and not
		// the list's default toggle.
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				if (listView.isGroupExpanded(groupPosition)) {
					listView.collapseGroupWithAnimation(groupPosition);
				} else {
					listView.expandGroupWithAnimation(groupPosition);
				}
				return true;
			}
		});
		ownerId = SeuMobileUtil.getCurrentUserId();
		// The launch intent must carry extras, since getExtras() is used directly here, and its
		// refChat value must be a Chat.
		refChat = (Chat) getIntent().getExtras().get("refChat");
		NBSAppInstrumentation.activityCreateEndIns();
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onReciveChat(FriendInitCompleteEvent event) {
		// Only msg "1" reloads the data; the center image view is hidden afterwards when it is
		// set.
		if (event.msg.equals("1")) {
			initData();
			if (centerImageView != null) {
				centerImageView.setVisibility(View.GONE);
			}
		}	
	}

	@Override
	protected void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
		super.onResume();

		// Loads first, then registers for reload events until onPause unregisters.
		initData();
		EventBus.getDefault().register(this);
		// Shows again the search bar that searchFriendListener hides.
		searchLayout.setVisibility(View.VISIBLE);
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	protected void onPause() {
		EventBus.getDefault().unregister(this);
		super.onPause();
	}
	
	private void initData() {
		try {
			groupsData.clear();
			groupDao =  getHelper().getGroupDao();
			friendDao = getHelper().getFriendDao();
			QueryBuilder<Group, Long> queryBuilder = groupDao.queryBuilder();
			List<Group> groups = new ArrayList<Group>();
			// Group -1 is looked up by id alone, without the owner filter, and is put first when
			// it exists.
			Group recentGroup = groupDao.queryForId(-1L);
			if(recentGroup != null)
				groups.add(recentGroup);

			// The owner's other groups follow in descending "sort" order; ids -10 and -1 are
			// excluded, the latter so group -1 is not listed twice.
			List<Group> list = queryBuilder.orderBy("sort", false).where().eq("ownerId", ownerId).and().ne("id",-10)
					.and().ne("id", -1).query();

			if(list != null && list.size() > 0)
				groups.addAll(list);
			if(groups.size() > 0)
			{
				for (Group g : groups) {
					long gid = g.getId();
					// Friends are matched on both groupId and ownerId, so even group -1 only shows
					// the current user's friends.
					List<Friend> items = friendDao.queryBuilder().where().eq("groupId", gid).and().eq("ownerId", ownerId).query();
					if(items!= null && items.size() > 0){
						// The query result is copied into a fresh ArrayList before it is attached
						// to the group and counted.
						List<Friend> temps = new ArrayList<Friend>();
						temps.addAll(items);
						g.setFriendItems(temps);
						g.setFriendCount(temps.size());
						// User ids become strings for the head-image lookup; friends 101, 102 and
						// 103 give {"101","102","103"} and a count of 3.
						String[] ids = new String[temps.size()];
						for (int i = 0; i < temps.size(); i++) {
							ids[i] = temps.get(i).getUserId() + "";
						}

						Map<Long, ShowHeadResult> results = ShowHeadUtil.getInstance(
								getApplicationContext()).queryShowHeadResult(ids);
						map.putAll(results);
					}else{
						// An empty group shows a count of 0 in its header.
						g.setFriendCount(0);
					}
				}
				// Groups are added only after every friend query succeeds, so a SQLException
				// midway leaves groupsData empty and the error is logged.
				groupsData.addAll(groups);
			}
			adapter.notifyDataSetChanged();
		} catch (SQLException e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}

	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("initDone", FriendUtil.initDone);
		// Both static flags are saved so they can be written back when the activity is recreated.
		outState.putBoolean("isLogin", MainActivity.isLogin);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		FriendUtil.initDone = savedInstanceState.getBoolean("initDone");
		MainActivity.isLogin = savedInstanceState.getBoolean("isLogin");
		// If friend data was already loaded before recreation, the center image view is hidden.
		if (FriendUtil.initDone && centerImageView != null) {
			centerImageView.setVisibility(View.GONE);
		}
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

	/**
	 * Cached views of a group header row, kept in the row's tag.
	 */
	private static class GroupHolder {
		TextView groupName;
		TextView friendsCount;
		ImageView groupArrow;
	}

	/**
	 * Cached views of a friend row, kept in the row's tag.
	 */
	private static class ChildHolder {
		LinearLayout childLayout;
		ImageView friendImg;
		TextView friendName;
		ImageView selectButton;//选择按钮
	}

	@SuppressLint("InflateParams")
	class ExampleAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

		private LayoutInflater inflater;

		private List<Group> items;

		public ExampleAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public void setData(List<Group> items) {
			this.items = items;
		}

		@Override
		public  Friend getChild(int groupPosition, int childPosition) {
			return items.get(groupPosition).friendItems.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getRealChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			final Friend child = getChild(groupPosition, childPosition);
			final ChildHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_msg_friendmanage,
						null);
				holder = new ChildHolder();
				holder.friendImg = (ImageView) convertView
						.findViewById(R.id.friend_img);
				holder.friendName = (TextView) convertView
						.findViewById(R.id.friend_name);
				holder.selectButton = (ImageView) convertView
						.findViewById(R.id.selectButton);
				holder.childLayout = (LinearLayout) convertView.findViewById(R.id.child_layout);
				convertView.setTag(holder);
			} else {
				holder = (ChildHolder) convertView.getTag();
			}
			// The listener is set again on every bind, so a reused row always acts on the friend
			// it now shows.
			holder.childLayout.setOnClickListener(v -> {
				//选择确认框
				AlertDialogUtil.confirm(activity, new AlertDialogConfirmListener() {
					@Override
					public void onConfirm() {
						Intent personIntent = new Intent(activity, DialogPersonActivity.class);
						// Both ids carry the "u:" prefix; for example, ownerId 42 and friend 7
						// give "u:42" and "u:7".
						personIntent.putExtra("userId", "u:"+ownerId);
						personIntent.putExtra("targetId", "u:"+child.getUserId());
						personIntent.putExtra("targetName", child.getUserName());
						personIntent.putExtra("refChat", refChat);
						startActivity(personIntent);
					}
				},"发送到  " + child.getUserName(),"","发送");
			});
			// The remark is shown when it is non-empty, and a null or empty remark falls back to
			// the user name.
			String friendName = child.getRemark() == null ? "" : child
					.getRemark();
			if ("".equals(friendName)) {
				friendName = child.getUserName();
			}
			holder.friendName.setText(friendName);
			// Rows here only open the send dialog, so the select button is hidden.
			holder.selectButton.setVisibility(View.GONE);
			// The head result comes from the map filled by initData; a friend missing from it
			// passes null to showListHead.
			ShowHeadUtil.getInstance(getApplicationContext())
					.showListHead(map.get(child.getUserId()), holder.friendImg,
							child.getUserId());
			return convertView;
		}

		@Override
		public int getRealChildrenCount(int groupPosition) {//获取指定分组中的子项的总数
			return items.get(groupPosition).friendItems.size();
		}

		@Override
		public Group getGroup(int groupPosition) {

			return items.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return items.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
								 View convertView, ViewGroup parent) {
			final Group group = items.get(groupPosition);
			GroupHolder groupHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_msg_groupmanage,
						null);
				groupHolder = new GroupHolder();
				groupHolder.groupName = (TextView) convertView
						.findViewById(R.id.groupName);
				groupHolder.groupArrow = (ImageView) convertView
						.findViewById(R.id.group_arrow);
				groupHolder.friendsCount = (TextView) convertView
						.findViewById(R.id.group_count);
				convertView.setTag(groupHolder);
			} else {
				groupHolder = (GroupHolder) convertView.getTag();
            }
			// The arrow points right for a collapsed group and down for an expanded one.
			if(!isExpanded){
                groupHolder.groupArrow.setBackgroundResource(R.drawable.group_right);
            } else {
                groupHolder.groupArrow.setBackgroundResource(R.drawable.group_down);
            }
			groupHolder.groupName.setText(group.getName());
			// The header count is the friendCount set in initData, which is 0 for an empty group.
			groupHolder.friendsCount.setText(String.valueOf(group.getFriendCount()));
			return convertView;
        }

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int arg0, int arg1) {
			return true;
		}

	}

	private View.OnClickListener searchFriendListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			NBSActionInstrumentation.onClickEventEnter(v, this);
			// Hides the search bar and applies the push-bottom transition; onResume shows the bar
			// again.
			searchLayout.setVisibility(View.GONE);
			overridePendingTransition(R.anim.push_bottom_in, R.anim.hold);
			NBSActionInstrumentation.onClickEventExit();
		}
    };
}
