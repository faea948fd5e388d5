/*
 * Shows the recent contacts, both people and departments, for the role picked in
 * GroupMsgSelectRolesActivity, and lets the user add them to the shared static receiver list
 * dataOption. Each onResume posts a recent-contacts request. The id sent is the chosen role's
 * department, the logged-in user for the personal role, or the intent extras when no role was
 * chosen. The response is rebuilt in place into the list the adapter draws. Each entry is flagged
 * as added when dataOption already holds it, or holds its parent department. Other rows open the
 * organisation-contact and search screens. Back and the confirm text both finish with RESULT_OK.
 */
package com.minonix.iportal.msg.groupmsg;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.loopj.android.http.RequestParams;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.contact.ContactItem;
import com.minonix.iportal.db.contact.Department;
import com.minonix.iportal.db.user.User;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.ShowHeadResult;
import com.minonix.iportal.util.ShowHeadUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.view.SkinCornerTextView;
import com.minonix.iportal.xlistview.SimpleScrollListView;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class GroupMsgSelectReceiverActivity extends SudyActivity {

    public NBSTraceUnit _nbs_trace;

    private NestedScrollView scrollView;
    private LinearLayout searchLayout;
    private LinearLayout orgContactLayout;
    private LinearLayout commonContactLayout;

    private SimpleScrollListView latestContactListView;

    private GroupMessageSelectReceiverAdapter adapter;
    /**
     * Backing list handed to the adapter by reference; the network callback clears and refills
     * this same object, so the adapter only sees changes after notifyDataSetChanged.
     */
    private List<ContactItem> data = new ArrayList<ContactItem>();

    /**
     * Head-display results keyed by user id, merged in with putAll after every load and read by
     * the adapter when drawing a person's icon; no entry is removed here.
     */
    private Map<Long, ShowHeadResult> map = new HashMap<Long, ShowHeadResult>();

    /**
     * Id of the current user, read in onCreate and sent as the query id when the chosen role is
     * the personal one.
     */
    private long loginID;
    /**
     * Receivers chosen so far, static so the screens opened from here share it; the adapter
     * appends to it and each load reads it to set the added flags, and nothing in this class
     * clears it.
     */
    public static List<ContactItem> dataOption = new ArrayList<ContactItem>();

    /**
     * Opens the search screen sliding in from the bottom while the current screen is held in place
     * by the hold animation.
     */
    private View.OnClickListener searchFriendListener = v -> {
        Intent intent = new Intent(GroupMsgSelectReceiverActivity.this,
                GroupMsgOrgUserSearchActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.push_bottom_in, R.anim.hold);
    };

    /**
     * Dispatches by view id; only the organisation contacts row starts an activity.
     */
    private View.OnClickListener selectReceiverListener = v -> {
        int id = v.getId();
        if (id == R.id.org_contacter_layout) {
            Intent intent = new Intent(GroupMsgSelectReceiverActivity.this,
                    GroupMsgOrgContactActivity.class);
            startActivity(intent);
        }
    };

    /**
     * Called from onCreate after super.onCreate, so the layout must already be in place for these
     * lookups; the adapter wraps the shared data list, which is still empty until the first load.
     */
    private void loadView() {
        orgContactLayout = (LinearLayout) findViewById(R.id.org_contacter_layout);
        orgContactLayout.setOnClickListener(selectReceiverListener);

        commonContactLayout = (LinearLayout) findViewById(R.id.common_contacter_layout);
        commonContactLayout.setOnClickListener(selectReceiverListener);

        latestContactListView = (SimpleScrollListView) findViewById(R.id.latest_contacter_lsitview);
        adapter = new GroupMessageSelectReceiverAdapter(this, data);
        latestContactListView.setAdapter(adapter);

        searchLayout = (LinearLayout) findViewById(R.id.gmsg_search_layout);
        searchLayout.setOnClickListener(searchFriendListener);

        scrollView = (NestedScrollView) findViewById(R.id.scrollview_select_receiver);
        // Starts the scroll view at the top, above the search and contact-source rows.
        scrollView.scrollTo(0, 0);
    }

    @Override
    protected void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_select_receiver);
    }

    /**
     * The right title text is the confirm action; its click lands in onClick by its view id.
     */
    @Override
    protected void initWidght() {
        super.initWidght();
        setTitleBack(false, R.drawable.nav_back_white);
        setTitleNameColor(ContextCompat.getColor(this, R.color.white));
        setTitleName("选择收信人");
        setToolBarColor(R.color.primaryColor);
        setTitleRightText("确定");
        setTitleRightTextColor(ContextCompat.getColor(this, R.color.white));
    }

    /**
     * Back and confirm take the same path because picks are already written to dataOption when
     * made, so there is nothing extra to commit on confirm.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int id = v.getId();
        if (id == R.id.title_back) {
            this.exitActivity();
        } else if (id == R.id.title_rightTv) {
            this.exitActivity();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        loadView();
        // Read after loadView but before any request, since the first request only runs from
        // onResume, which follows onCreate.
        loginID = SeuMobileUtil.getCurrentUserId();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Picks the query type and id. For example, a chosen department with id 42 sends type 1 and id
     * "42". The personal role (id -1) with loginID 1001 sends type 0 and id "1001". With no role
     * chosen, the intent's sendId and type_send are sent, each defaulting to 0.
     */
    private void getLatestContactFromNet() {
        RequestParams params = new RequestParams();
        long id = 0;
        int type = 0;
        // Ids are appended to an empty string so the id parameter is sent as text.
        String uids = "";
        if (GroupMsgSelectRolesActivity.currentDept != null) {
            id = GroupMsgSelectRolesActivity.currentDept.getId();
            // -1 marks the personal role: query by the logged-in user instead of a department
            if (id == -1) {
                type = 0;
                uids += loginID;
            } else {
                type = 1;
                uids += id;
            }
        } else {
            // Reached only when GroupMsgSelectRolesActivity.currentDept was never set, so the
            // caller must supply sendId and type_send.
            id = getIntent().getLongExtra("sendId", 0);
            type = getIntent().getIntExtra("type_send", 0);
            uids += id;
        }

        params.put("type", type);

        params.put("id", uids);
        params.setNeedLogin(true);
        SeuHttpClient.getClient().post(Urls.RecentContacts_URL, params,
                new SudyJsonHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject t) {
                        // A null body leaves the list and adapter untouched.
                        if (t != null) {
                            JSONArray jsonList;
                            try {
                                // Cleared before the result check, so a response whose result is
                                // not "1" ends with an empty list, shown by the notify in finally.
                                data.clear();
                                if (t.getString("result").equals("1")) {
                                    jsonList = t.getJSONArray("data");
                                    List<User> idList = new ArrayList<User>();
                                    for (int i = 0; i < jsonList.length(); i++) {
                                        JSONObject dataJson = jsonList.getJSONObject(i);
                                        // Read through String.valueOf so the id and type parse
                                        // whether the JSON holds them as numbers or strings.
                                        long id = Long.parseLong(String.valueOf(dataJson.get("id")));
                                        String name = dataJson.getString("name");
                                        int type = Integer.parseInt(String.valueOf(dataJson.get("type")));
                                        // Type 0 becomes a person with an icon path built from the
                                        // user id, type 1 becomes a department, and any other type
                                        // is dropped.
                                        if (type == 0) {
                                            String iconUrl = "/_ids/parsePicServlet?userId=" + id;
                                            User user = new User();
                                            user.setId(id);
                                            user.setUserName(name);
                                            user.setIconUrl(iconUrl);

                                            ContactItem contactItem = new ContactItem(user);

                                            data.add(contactItem);
                                            // Only people are collected here, because head results
                                            // are looked up by user id.
                                            idList.add(user);
                                        } else {
                                            if (type == 1) {
                                                Department department = new Department();
                                                department.setId(id);
                                                department.setName(name);
                                                ContactItem contactItem = new ContactItem(department);
                                                data.add(contactItem);
                                            }
                                        }
                                    }

                                    // Converts the person ids to strings for the head lookup, e.g.
                                    // users 7 and 9 give {"7", "9"}.
                                    String[] contactArray = new String[idList.size()];
                                    for (int i = 0; i < idList.size(); i++) {
                                        contactArray[i] = idList.get(i).getId() + "";
                                    }
                                    map.putAll(ShowHeadUtil
                                            .getInstance(getApplicationContext()).queryShowHeadResult(
                                            contactArray));

                                    // An entry counts as added only when an option has the same id
                                    // and the same kind. For example, if dataOption holds
                                    // department 5, a person whose id is also 5 stays unmarked.
                                    // The flag is written for every entry, so a missing match sets
                                    // it false.
                                    if (dataOption != null && data != null && data.size() > 0) {
                                        for (ContactItem contactItem : data) {
                                            boolean isAdd = false;
                                            for (ContactItem contactOption : dataOption) {
                                                if (contactOption.getId() == contactItem.getId()
                                                        && !contactOption.isDept() && !contactItem.isDept()) {
                                                    isAdd = true;
                                                }
                                                if (contactOption.getId() == contactItem.getId()
                                                        && contactOption.isDept() && contactItem.isDept()) {
                                                    isAdd = true;
                                                }
                                            }
                                            contactItem.setAdd(isAdd);
                                        }
                                    }

                                    // Second pass that can only set the flag: a person whose
                                    // parent department id matches a department in dataOption,
                                    // e.g. parent 12 with department 12 chosen, shows as added.
                                    if (data != null && data.size() > 0) {
                                        for (ContactItem item : data) {
                                            boolean flag = false;
                                            if (!item.isDept()) {
                                                flag = contain(item.getParentDeptId(), dataOption);
                                                if (flag) {
                                                    item.setAdd(flag);
                                                }
                                            }
                                        }
                                    }
                                    adapter.notifyDataSetChanged();
                                } else {
                                    SeuLogUtil.error(TAG, "获取json数据失败");
                                }
                            } catch (JSONException e) {
                                SeuLogUtil.error(e);
                            } finally {
                                // Runs even after a JSONException, so the adapter redraws whatever
                                // part of the list was filled before the error.
                                adapter.notifyDataSetChanged();
                            }
                        }
                        // Called for every response, including a null body.
                        super.onSuccess(statusCode, headers, t);
                    }
                });
    }

    private void initData() {
        getLatestContactFromNet();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        // Reloads on every resume so that picks made in the organisation-contact or search screens
        // show as added on return.
        initData();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    /**
     * Back also ends through exitActivity, so the caller gets RESULT_OK.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.exitActivity();
    }

    /**
     * Draws each recent contact with either an add button or an added label, and writes taps
     * straight into dataOption.
     */
    private class GroupMessageSelectReceiverAdapter extends BaseAdapter {

        private Context ctx;
        /**
         * Same list object as the activity's data field, so refills in the network callback show
         * here after notify.
         */
        private List<ContactItem> data;
        private LayoutInflater inflater;

        public GroupMessageSelectReceiverAdapter(Context context,
                                                 List<ContactItem> data) {
            this.ctx = context;
            this.data = data;

            inflater = LayoutInflater.from(context);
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
            // Row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Captured for the click lambda, which runs after getView returns.
            final int i = position;
            final ContactItem item = (ContactItem) getItem(position);
            ViewHolder holder;
            View view;

            // Reuses recycled rows through the ViewHolder kept in the view's tag, so the
            // findViewById calls run once per inflated row.
            if (convertView == null) {
                view = inflater.inflate(R.layout.item_group_message_receiver,
                        null);
                holder = new ViewHolder();
                holder.contacterName = (TextView) view.findViewById(R.id.contacter_name);
                holder.addView = (SkinCornerTextView) view.findViewById(R.id.group_msg_add_view);
                holder.addedView = (TextView) view.findViewById(R.id.group_msg_added_view);
                holder.headImg = (ImageView) view.findViewById(R.id.contacter_img);
                holder.arrowImg = (ImageView) view.findViewById(R.id.contacter_add_arrow);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            // The arrow is always hidden in this list.
            holder.arrowImg.setVisibility(View.GONE);
            if (!item.isAdd()) {
                holder.addView.setVisibility(View.VISIBLE);
                holder.addedView.setVisibility(View.GONE);
            } else {
                holder.addedView.setVisibility(View.VISIBLE);
                holder.addView.setVisibility(View.GONE);
            }

            // Marks the item and appends it to dataOption at most once per item, because the added
            // check skips repeat taps; the redraw then swaps the add button for the added label.
            holder.addView.setOnClickListener(v -> {
                if (!item.isAdd()) {
                    item.setAdd(true);
                    dataOption.add(data.get(i));
                    notifyDataSetChanged();
                }
            });

            holder.contacterName.setText(item.getName());

            // Departments get a fixed group icon; people are drawn from the head result cached in
            // map for their id.
            if (item.isDept()) {
                holder.headImg.setImageResource(R.drawable.group_round);
            } else {
                ShowHeadUtil.getInstance(ctx).showListHead(
                        map.get(item.getId()), holder.headImg, item.getId());
            }


            return view;
        }

        private class ViewHolder {
            public ImageView headImg;
            public ImageView arrowImg;
            public TextView contacterName;
            public SkinCornerTextView addView;
            public TextView addedView;
        }

    }

    /**
     * Returns true when dataOption holds a department with the given id; people are skipped. After
     * the first match the loop breaks on its next pass. For example, id 12 against [person 12,
     * department 12] gives true only through the department.
     */
    private boolean contain(long id, List<ContactItem> dataOption) {
        boolean flag = false;
        for (ContactItem o : dataOption) {
            if (flag) {
                break;
            }
            if (o.isDept()) {
                if (id == o.getId()) {
                    flag = true;
                }
            }
        }
        return flag;
    }

    /**
     * Sets RESULT_OK before finish so the caller receives it.
     */
    public void exitActivity() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Passes every key straight to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each lifecycle override wraps the super call with the instrumentation start and end hooks.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();

        NBSAppInstrumentation.activityRestartEndIns();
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
