/*
 * Shows the current user's friends in an animated expandable list, grouped, under a row of
 * shortcut buttons that open the contact, cluster, group-message and search screens. onCreateView
 * seeds groupsData with two system groups, id -1 and the blacklist id -10, so the list has headers
 * before any data arrives, and it starts a friend sync. When a FriendInitCompleteEvent with msg
 * "1" arrives, initData reloads groups and friends from the local database into that same list,
 * which the adapter also holds, and fills the avatar map. The event subscription exists only
 * between onResume and onPause, so these reloads happen only while the fragment is resumed.
 */
package com.minonix.iportal.msg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.loopj.android.http.RequestParams;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.SudyFragment;
import com.minonix.iportal.app.contact.ContactActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.user.Friend;
import com.minonix.iportal.db.user.Group;
import com.minonix.iportal.event.FriendInitCompleteEvent;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.msg.cluster.MsgClusterActivity;
import com.minonix.iportal.msg.groupmsg.GroupMsgActivity;
import com.minonix.iportal.util.ContactUtilNew;
import com.minonix.iportal.util.DateUtil;
import com.minonix.iportal.util.FriendUtil;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.ShowHeadResult;
import com.minonix.iportal.util.ShowHeadUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.minonix.iportal.view.AnimatedExpandableListView;
import com.minonix.iportal.view.CircleImageView;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("UseSparseArrays")
@NBSInstrumented
public class ContactsFragment extends SudyFragment {
    /**
     * Tracing handle declared for the instrumentation that the lifecycle overrides below report
     * to.
     */
    public NBSTraceUnit _nbs_trace;
    private LinearLayout searchLayout;
    private TextView searchText;
    private RadioButton conncatButton;
    private RadioButton groupButton;
    private RadioButton favorButton;
    private RadioButton groupMsgButton;

    private DBHelper dbHelper;
    private Dao<Group, Long> groupDao;
    private Dao<Friend, Long> friendDao;
    private SudyActivity mCtx;
    private AnimatedExpandableListView listView;
    private ExampleAdapter adapter;
    /**
     * Avatar lookup results keyed by friend user id, filled by initData through putAll. Nothing
     * here clears it, so entries from earlier loads stay, and a repeated key is overwritten.
     */
    private Map<Long, ShowHeadResult> map = new HashMap<>();
    private NestedScrollView sv;

    /**
     * The adapter receives this exact list instance through setData, so initData clears and
     * refills it in place rather than handing the adapter a new list.
     */
    private List<Group> groupsData = new ArrayList<Group>();


    private String mPageName;

    /**
     * Lazily fetches the helper singleton and caches it; it needs mCtx, so it can only work after
     * onAttach has run.
     */
    private DBHelper getHelper() {
        if (dbHelper == null) {
            dbHelper = DBHelper.getInstance(mCtx);
        }
        return dbHelper;
    }

    public static ContactsFragment newInstance() {
        return new ContactsFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
        // This local map hides the avatar field of the same name and only carries the analytics
        // event attributes.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("className", "ContactsFragment");
        map.put("eventId", "liaison");
        map.put("value", "\u8054\u7cfb\u4eba");
        MobclickAgent.onEventObject(activity,
                "liaison", map);

        // Always evaluates to "fragment 1"; the same name must be passed to onPageStart in
        // onResume and onPageEnd in onPause so the page session pairs up.
        mPageName = String.format(Locale.getDefault(), "fragment %d", 1);
        NBSFragmentSession.fragmentOnCreateEnd(this.getClass().getName());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails with ClassCastException if the host is not a SudyActivity; every screen launch,
        // preference and database call below goes through mCtx.
        mCtx = (SudyActivity) activity;
    }

    @SuppressLint("InflateParams")
    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.minonix.iportal.msg.ContactsFragment", container);
        View view = inflater.inflate(R.layout.fragment_contacts, container, false);
        searchLayout = (LinearLayout) view.findViewById(R.id.search_layout);
        searchText = (TextView) view.findViewById(R.id.search_text);
        // The search hint text is replaced only for that one client type; other types keep the
        // layout's text.
        if (Urls.TargetType == ConfigConstant.ClientType_luas) {
            searchText.setText("\u597d\u53cb\u641c\u7d22");
        }
        // Placeholder for system group -1, not a blacklist, with zero friends and an empty friend
        // list, so the adapter can size its children before the database load.
        Group r = new Group();
        r.setFriendItems(new ArrayList<Friend>());
        r.setBlackList(false);
        r.setFriendCount(0L);
        r.setId(-1L);
        r.setOwnerId(SeuMobileUtil.getCurrentUserId());
        r.setName("\u6211\u7684\u597d\u53cb");
        r.setSelected(false);
        r.setSystem(true);
        r.setSort(0);
        // Second placeholder, id -10, with the blacklist flag set; like the first, it is
        // system-owned and has no friends.
        Group r1 = new Group();
        r1.setFriendItems(new ArrayList<Friend>());
        r1.setBlackList(true);
        r1.setFriendCount(0L);
        r1.setId(-10L);
        r1.setOwnerId(SeuMobileUtil.getCurrentUserId());
        r1.setName("\u9ed1\u540d\u5355");
        r1.setSelected(false);
        r1.setSystem(true);
        r1.setSort(0);
        // The order -1 first and -10 last matches the order that initData rebuilds, so the headers
        // do not jump when real data replaces the placeholders.
        groupsData.add(r);
        groupsData.add(r1);
        searchLayout.setOnClickListener(searchFriendListener);

        adapter = new ExampleAdapter(mCtx);
        adapter.setData(groupsData);
        listView = (AnimatedExpandableListView) view.findViewById(R.id.listView);
        listView.setAdapter(adapter);
// In order to show animations, we need to use a custom click handler
// for our ExpandableListView.
        listView.setOnGroupClickListener((parent, v, groupPosition, id) -> {
            // We call collapseGroupWithAnimation(int) and
            // expandGroupWithAnimation(int) to animate group
            // expansion/collapse.
            if (listView.isGroupExpanded(groupPosition)) {
                listView.collapseGroupWithAnimation(groupPosition);
            } else {
                listView.expandGroupWithAnimation(groupPosition);
            }
            // Returning true consumes the click, so the list's own non-animated expand or collapse
            // does not run as well as the animated one.
            return true;
        });

        listView.setOnItemLongClickListener((parent, view2, position, id) -> {
            // Long press on any row opens a dialog with one preselected option;
            // setCancelable(false) means it closes only through the negative button.
            AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
            builder.setTitle("\u64cd\u4f5c");
            String[] options = new String[]{
                    "\u5206\u7ec4\u7ba1\u7406"// 0
            };

            builder.setSingleChoiceItems(options, 0, (dialog, which) -> {
            });
            builder.setNegativeButton("\u53d6\u6d88", (dialog, which) -> dialog.dismiss());
            builder.setCancelable(false);
            builder.show();

            return true;
        });

        conncatButton = (RadioButton) view.findViewById(R.id.conncat_top);
        if (Urls.TargetType == ConfigConstant.ClientType_njutcm) {
            conncatButton.setVisibility(View.GONE);
        }
        conncatButton.setOnClickListener((v) -> {
            // Starts a contact sync with the flag false and then opens the contact screen at once,
            // without waiting for the sync to finish.
            ContactUtilNew.initContactFomeNet(mCtx, false);
            Intent intent1 = new Intent(mCtx, ContactActivity.class);
            startActivity(intent1);
        });

        groupButton = (RadioButton) view.findViewById(R.id.group_top);
        groupButton.setOnClickListener((v) -> {
            Intent intent = new Intent(mCtx, MsgClusterActivity.class);
            startActivity(intent);
        });
        // The persisted flag must be exactly "1"; null or any other value hides the cluster
        // button.
        String isClusterCanUse = PreferenceUtil.getInstance(mCtx).queryPersistSysString("clusterIsOpen");
        if (isClusterCanUse != null && isClusterCanUse.equals("1")) {
            groupButton.setVisibility(View.VISIBLE);
        } else {
            groupButton.setVisibility(View.GONE);
        }

        favorButton = (RadioButton) view.findViewById(R.id.favor_top);
        favorButton.setOnClickListener((v) -> {
        });
        groupMsgButton = (RadioButton) view.findViewById(R.id.group_msg_top);
        groupMsgButton.setOnClickListener((v) -> {
            Intent intent = new Intent(mCtx, GroupMsgActivity.class);
            startActivity(intent);
        });
        // Group-message visibility is cached: if the saved time falls within the window DateUtil
        // checks, the cached value decides. Otherwise the server is asked. Only a "1" reply stores
        // a new time, so after a "0" reply the stored time is not refreshed, and once that old
        // time falls outside the window each new view asks the server again.
        if (DateUtil.isInTwentyMinutes(PreferenceUtil.getInstance(mCtx).queryCacheUserLong("group_message_time"))) {
            String isCluster = PreferenceUtil.getInstance(mCtx).queryCacheUserString("group_message_value");
            if (isCluster != null && isCluster.equals("1")) {
                groupMsgButton.setVisibility(View.VISIBLE);
            } else {
                groupMsgButton.setVisibility(View.GONE);
            }
        } else {
            getRolesDeptFromNet();
        }

        sv = (NestedScrollView) view.findViewById(R.id.srcollview_id);
        // Resets the scroll container to the top for a freshly created view.
        sv.scrollTo(0, 0);
        // Starts a friend sync; the list is filled later by initData when the completion event
        // arrives, not by this call.
        FriendUtil.initFriendFomeNet(mCtx);
        // Must run after all four buttons have their visibility set. When getRolesDeptFromNet
        // later changes the group-message button, this check does not run again.
        isShowBetweenOptionsAndContacts(view);
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.minonix.iportal.msg.ContactsFragment");
        return view;
    }

    /**
     * Hides the divider line when none of the option buttons is visible.
     */
    private void isShowBetweenOptionsAndContacts(View view) {
        // All four buttons must be GONE; a button that is INVISIBLE still keeps the divider shown.
        if (conncatButton.getVisibility() == View.GONE
                && groupButton.getVisibility() == View.GONE
                && favorButton.getVisibility() == View.GONE
                && groupMsgButton.getVisibility() == View.GONE) {
            View divider_line = view.findViewById(R.id.line);
            divider_line.setVisibility(View.GONE);
        }
    }

    /**
     * Asks the server whether the group message button should be shown.
     */
    private void getRolesDeptFromNet() {
        // Request type "0" with login required; the reply's "result" field decides the
        // group-message button.
        RequestParams params = new RequestParams();
        params.put("type", "0");
        params.setNeedLogin(true);
        SeuHttpClient.getClient().post(mCtx, Urls.RoleDepartment_URL, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                // On failure the button keeps the visibility it had, and the friend sync is still
                // started so the list still loads.
                FriendUtil.initFriendFomeNet(mCtx);
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                FriendUtil.initFriendFomeNet(mCtx);
                if (response != null) {
                    try {
                        // getString throws JSONException when "result" is missing, which the catch
                        // below handles, leaving the button unchanged.
                        String result = response.getString("result");
                        // "1" shows the button and stores both the time and the value. Any other
                        // value hides it and stores only the value, so the cache window is not
                        // renewed for a negative reply.
                        if (result.toString().equals("1")) {
                            groupMsgButton.setVisibility(View.VISIBLE);
                            PreferenceUtil.getInstance(mCtx).saveCacheUser("group_message_time", System.currentTimeMillis());
                            PreferenceUtil.getInstance(mCtx).saveCacheUser("group_message_value", result);
                        } else {
                            groupMsgButton.setVisibility(View.GONE);
                            PreferenceUtil.getInstance(mCtx).saveCacheUser("group_message_value", result);
                            // A negative reply returns here and skips super.onSuccess.
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        SeuLogUtil.error(e);
                    }
                }
                // Reached for a "1" reply, a null response, or after a JSONException.
                super.onSuccess(statusCode, headers, response);
            }
        });
    }


    /**
     * Delivery on the main thread lets initData touch the adapter directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReciveChat(FriendInitCompleteEvent event) {
        // Reload the groups once the friend list has been initialised
        if (event.msg.equals("1")) {
            initData();
        }
    }


    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.minonix.iportal.msg.ContactsFragment");
        super.onResume();
        // Each resume starts another friend sync, whose completion event reloads the list through
        // initData.
        FriendUtil.initFriendFomeNet(mCtx);
        MobclickAgent.onPageStart(mPageName);
        // Registering here and unregistering in onPause keeps the pair balanced; EventBus throws
        // if an already registered subscriber is registered again.
        EventBus.getDefault().register(this);
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.minonix.iportal.msg.ContactsFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), isVisible());
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        EventBus.getDefault().unregister(this);
    }


    /**
     * Loads the groups and their friends from the local database.
     */
    private void initData() {
        try {
            // Clearing comes first and refilling only happens at the end, so a SQLException part
            // way through leaves the list empty and the adapter is not notified.
            groupsData.clear();
            groupDao = getHelper().getGroupDao();
            friendDao = getHelper().getFriendDao();
            QueryBuilder<Group, Long> groupqb = groupDao.queryBuilder();
            List<Group> middleGroups;
            // "My friends" first, custom groups in between, blacklist last
            List<Group> tempGroups = new ArrayList<>();
            // The two system groups are fetched by their fixed ids; if either is not stored, it is
            // simply left out.
            Group groupMy = groupDao.queryForId(-1L);
            Group blackList = groupDao.queryForId(-10L);
            if (groupMy != null) {
                tempGroups.add(groupMy);
            }

            // Custom groups of the current user sorted by ascending "sort". Both system ids are
            // excluded so they are not listed twice.
            middleGroups = groupqb.orderBy("sort", true)
                    .where()
                    .eq("ownerId",
                            SeuMobileUtil.getCurrentUserId()).and()
                    .ne("id", -10).and()
                    .ne("id", -1).query();
            if (middleGroups != null && middleGroups.size() > 0) {
                tempGroups.addAll(middleGroups);
            }
            if (blackList != null) {
                tempGroups.add(blackList);
            }
            // Each kept group gets its own friend query, filtered by group id and by the current
            // user as owner.
            if (tempGroups.size() > 0) {
                for (Group gr : tempGroups) {
                    long groupId = gr.getId();
                    List<Friend> friendsTemp;
                    QueryBuilder<Friend, Long> friendqb = friendDao.queryBuilder();
                    friendsTemp = friendqb.where()
                            .eq("groupId", groupId)
                            .and()
                            .eq("ownerId",
                                    SeuMobileUtil.getCurrentUserId())
                            .query();
                    if (friendsTemp != null && friendsTemp.size() > 0) {
                        // Copies the query result into a new list, which becomes the group's child
                        // list and sets its count.
                        List<Friend> showFriends = new ArrayList<>();
                        showFriends.addAll(friendsTemp);
                        gr.setFriendItems(showFriends);
                        gr.setFriendCount(showFriends.size());
                        // Friend user ids are passed as strings, while the returned map is keyed
                        // by Long user id, which is the key the child view reads.
                        String[] fids = new String[showFriends.size()];
                        for (int j = 0; j < showFriends.size(); j++) {
                            fids[j] = showFriends.get(j).getUserId() + "";
                        }
                        Map<Long, ShowHeadResult> hashMap = ShowHeadUtil.getInstance(mCtx).queryShowHeadResult(fids);
                        map.putAll(hashMap);
                    } else {
                        // A group with no friends stays in the list with count 0; continue only
                        // skips the avatar lookup.
                        gr.setFriendCount(0);
                        continue;
                    }
                }
                // Final order is -1, then custom groups by sort, then -10. For example, groups
                // with sort 2 and sort 1 give -1, sort 1, sort 2, -10.
                groupsData.addAll(tempGroups);
            }
            // Notifies even when nothing was found, so the list can end up showing no headers at
            // all.
            adapter.notifyDataSetChanged();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
    }

    @SuppressLint("InflateParams")
    private class ExampleAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
        private LayoutInflater inflater;

        private List<Group> items;

        public ExampleAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void setData(List<Group> items) {
            this.items = items;
        }

        @Override
        public Friend getChild(int groupPosition, int childPosition) {
            // Reads the group's friendItems field directly, which initData replaces for groups
            // that have friends.
            return items.get(groupPosition).friendItems.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getRealChildView(int groupPosition, int childPosition,
                                     boolean isLastChild, View convertView, ViewGroup parent) {
            final View view;
            ChildHolder holder;
            Friend child = getChild(groupPosition, childPosition);
            // Recycled rows reuse the holder kept in the view tag, so the child views are looked
            // up only once per inflated row.
            if (convertView == null) {

                view = inflater.inflate(R.layout.item_msg_friendmanage, null);
                holder = new ChildHolder();
                holder.friendImg = (CircleImageView) view
                        .findViewById(R.id.friend_img);
                holder.friendName = (TextView) view
                        .findViewById(R.id.friend_name);
                holder.selectButton = (ImageView) view
                        .findViewById(R.id.selectButton);

                holder.childLayout = (LinearLayout) view
                        .findViewById(R.id.child_layout);

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ChildHolder) view.getTag();
            }
            // The listener is set again on every bind, so a recycled row opens the friend now
            // shown in it, passing that friend's id and name.
            holder.childLayout.setOnClickListener(
                    (v) -> {
                        Intent intent = new Intent(mCtx,
                                ContactUserDetailActivity.class);
                        intent.putExtra("fromType", "friend");
                        intent.putExtra("fromActivity", "friendManage");
                        intent.putExtra("userName", child.getUserName());
                        intent.putExtra("user", child.getId());
                        startActivity(intent);
                    });
            // The remark is shown when it is non-null and non-empty, otherwise the user name; a
            // remark of "" falls back to the name.
            holder.friendName
                    .setText((child.getRemark() != null && !child.getRemark()
                            .equals("")) ? child.getRemark() : child
                            .getUserName());

            // The selection icon from the shared row layout is always hidden in this list.
            holder.selectButton.setVisibility(View.GONE);

            // map.get returns null when no avatar result was loaded for this user id; the user id
            // is passed as well.
            ShowHeadUtil.getInstance(mCtx).showListHead(map.get(child.getUserId()), holder.friendImg, child.getUserId());
            return view;
        }

        @Override
        public int getRealChildrenCount(int groupPosition) {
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
            final View view;
            GroupHolder holder;
            Group item = items.get(groupPosition);
            if (convertView == null) {
                view = inflater.inflate(R.layout.item_msg_groupmanage, null);
                holder = new GroupHolder();
                holder.groupName = (TextView) view.findViewById(R.id.groupName);
                holder.groupArrow = (ImageView) view.findViewById(R.id.group_arrow);
                holder.friendsCount = (TextView) view.findViewById(R.id.group_count);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (GroupHolder) view.getTag();
            }
            // The arrow image follows the expanded state each time the header is bound.
            if (!isExpanded) {
                holder.groupArrow.setBackgroundResource(R.drawable.group_right);
            } else {
                holder.groupArrow.setBackgroundResource(R.drawable.group_down);
            }
            holder.groupName.setText(item.getName());
            // Shows the group's stored count, which is 0 for the placeholders and for empty
            // groups.
            holder.friendsCount.setText(String.valueOf(item.getFriendCount()));
            return view;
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

    /**
     * Caches the child row's views in the row's tag so rebinding avoids repeated findViewById
     * calls.
     */
    private static class ChildHolder {
        CircleImageView friendImg;
        TextView friendName;
        ImageView selectButton;
        LinearLayout childLayout;

    }

    /**
     * Caches the header row's views in the same way for group rows.
     */
    private static class GroupHolder {
        TextView groupName, friendsCount;
        ImageView groupArrow;
    }

    /**
     * Runs at click time, so it uses whatever mCtx holds by then.
     */
    private View.OnClickListener searchFriendListener = (v) -> {
        Intent intent = new Intent(mCtx, MsgContactsSearchActivity.class);
        startActivity(intent);
    };

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment is shown again, it scrolls to the top after 50 ms and starts
        // another friend sync.
        if (!hidden) {
            // A Handler made without a looper argument uses the current thread's looper, which is
            // the main thread for this callback.
            Handler handler = new Handler();
            handler.postDelayed(scroll, 50);

            FriendUtil.initFriendFomeNet(mCtx);
        }
    }

    /**
     * Posted with a delay by onHiddenChanged. The null check covers the case where the view has
     * not been created yet, since sv is set only in onCreateView.
     */
    Runnable scroll = new Runnable() {
        @Override
        public void run() {
            mCtx.runOnUiThread(() -> {
                if (sv != null)
                    sv.scrollTo(0, 0);
            });

        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onStart() {
        // Tracing calls wrap super.onStart so the instrumentation can time the start.
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.minonix.iportal.msg.ContactsFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.minonix.iportal.msg.ContactsFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The visibility hint is reported to the instrumentation before the normal handling runs.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
