/*
 * Lets the user walk a department tree and mark departments or people as recipients of a group
 * message. getDeptsFromNet loads the top level and fills orgsMap with each department's child
 * departments. Tapping a department records the level being left, then fills the list from the
 * cache map, from the local database or from getUserFromNet. Back walks up again through
 * exitActivity and the cache. Selections live in the static list
 * GroupMsgSelectReceiverActivity.dataOption: each load marks rows already in it, and the adapter's
 * add button appends to it.
 */
package com.minonix.iportal.msg.groupmsg;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.j256.ormlite.dao.GenericRawResults;
import com.loopj.android.http.RequestParams;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.contact.ContactItem;
import com.minonix.iportal.db.contact.Department;
import com.minonix.iportal.db.user.User;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.ShowHeadResult;
import com.minonix.iportal.util.ShowHeadUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.view.SkinCornerTextView;
import com.minonix.iportal.view.xlistview.XListView;

import cz.msebera.android.httpclient.Header;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the pull-to-refresh and load-more callbacks of XListView. The lint suppression covers
 * the HashMaps keyed by Long below.
 */
@SuppressLint("UseSparseArrays")
@NBSInstrumented
public class GroupMsgOrgContactActivity extends SudyActivity implements XListView.IXListViewListener {
    public NBSTraceUnit _nbs_trace;
    /**
     * The very list instance handed to the adapter, so every change here followed by
     * notifyDataSetChanged redraws the list. It is cleared and refilled, never reassigned.
     */
    private List<ContactItem> data = new ArrayList<ContactItem>();
    /**
     * Department whose contents are shown. 0 is the top level built by getDeptsFromNet, and
     * onRestoreInstanceState resets to it.
     */
    private long currentParentId = 0; // 当前父Id
    /**
     * Parent of the shown department, i.e. the level exitActivity returns to; 0 when that is the
     * top level.
     */
    private long currentParentParentId = 0;
    /**
     * 1-based number of the next server page of people for the current department. It rises by one
     * for each non-empty page received.
     */
    private long page = 1;
    /**
     * Sent to the server and compared with the number of users returned to detect the last page.
     * The page arithmetic in exitActivity and the click handler uses SettingManager.PageSize
     * instead.
     */
    private long pageSize = 10;
    private XListView orgContactListView;
    private GroupMessageOrgContactAdapter adapter;
    /**
     * Navigation depth: onCreate makes it 1 for the top level, each department entered adds one
     * and exitActivity removes one. onRefresh treats 1 as the top level, and reaching 0 closes the
     * screen.
     */
    private int count = 0;
    /**
     * Cache of each visited level's rows, keyed by department id. The lists are copies, so
     * clearing data leaves them intact, but they hold the same ContactItem objects, so add flags
     * set on screen also show in the cache.
     */
    private Map<Long, List<ContactItem>> map = new HashMap<Long, List<ContactItem>>();
    /**
     * Stack of parent ids, pushed when a department is entered and popped by exitActivity; its top
     * is the level above the current parent.
     */
    private List<Long> currentParentParentIds = new ArrayList<Long>();

    /**
     * Head-image lookup results keyed by user id. They are filled after each batch of users is
     * loaded and read by the adapter when a person row is drawn.
     */
    private Map<Long, ShowHeadResult> resultMap = new HashMap<Long, ShowHeadResult>();
    private DBHelper dbHelper;

    /**
     * Creates the database helper on first use and reuses it afterwards.
     */
    private DBHelper getHelper() {
        if (dbHelper == null) {
            dbHelper = DBHelper.getInstance(this);
        }

        return dbHelper;
    }

    /**
     * initData sets this to true and tests it straight away, so initData always goes to the
     * top-level request.
     */
    public boolean initRootDept = false;
    /**
     * Child departments grouped by parent department id, built from the organisation response. Top
     * departments are stored under 0. Used to put sub-departments ahead of people when a level is
     * shown.
     */
    public Map<Long, List<ContactItem>> orgsMap = new HashMap<Long, List<ContactItem>>();

    @Override
    protected void onResume() {
        // Tracing begin and end calls wrap the whole resume.
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        // Selections may have changed on another screen, so every row's flag is recomputed. A row
        // counts as added only when dataOption has an entry with the same id and the same kind,
        // person with person or department with department; otherwise the flag is reset to false.
        if (GroupMsgSelectReceiverActivity.dataOption != null && data != null && data.size() > 0) {
            for (ContactItem item : data) {
                boolean flag = false;

                for (ContactItem item1 : GroupMsgSelectReceiverActivity.dataOption) {
                    if ((item1.getId() == item.getId()) && !item1.isDept() && !item.isDept()) {
                        flag = true;
                    }
                    if (((item1.getId() == item.getId())) && item1.isDept() && item.isDept()) {
                        flag = true;
                    }
                }
                item.setAdd(flag);

            }
        }

        // A second pass marks a person as added when their parent department is itself selected,
        // even if the person is not listed in dataOption.
        if (data != null && data.size() > 0) {
            for (ContactItem contactitem : data) {
                if (!contactitem.isDept()) {
                    long parentId = contactitem.getParentDeptId();
                    if (contain(parentId, GroupMsgSelectReceiverActivity.dataOption)) {
                        contactitem.setAdd(true);
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_receiver_org);
    }

    @Override
    protected void initWidght() {
        super.initWidght();
        setTitleBack(false, R.drawable.nav_back_white);
        setTitleName("选择收信人");
        setTitleNameColor(ContextCompat.getColor(this, R.color.white));
        setToolBarColor(R.color.primaryColor);
        setTitleRightText("确定");
        setTitleRightTextColor(ContextCompat.getColor(this, R.color.white));

    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.title_back:
                exitActivity();
                break;
            case R.id.title_rightTv:
                Intent intent = new Intent(this, GroupMsgEditContentActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        // Records the top level as lacking permission, so the Boolean lookup in getUserFromNet has
        // a value there. At the top level that method then shows cached departments only and sends
        // no request.
        permMap.put(0l, false);
        orgContactListView = (XListView) findViewById(R.id.org_contacter_lsitview);
        adapter = new GroupMessageOrgContactAdapter(this, data);
        orgContactListView.setAdapter(adapter);
        orgContactListView.setXListViewListener(this);
        orgContactListView.setPullRefreshEnable(true);
        orgContactListView.setOnItemClickListener(itemClicklistener);
        // The first level shown counts as depth 1.
        count++;
        // Without a logged-in user nothing can be requested, so the screen closes at once.
        if (SeuMobileUtil.getCurrentUser() == null) {
            finish();
        } else {
            initData();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onBackPressed() {
        exitActivity();
    }

    /**
     * Goes up one level, or closes the screen when the depth falls to 0. The parent's rows come
     * from the cache map only, with no new request.
     */
    public void exitActivity() {
        count--;
        if (count != 0) {
            data.clear();
            adapter.notifyDataSetChanged();
            int i = 0;
            // Only people are counted, because departments are not paged.
            for (ContactItem locoalItem : map.get(currentParentParentId)) {
                data.add(locoalItem);
                if (!locoalItem.isDept()) {
                    i++;// 显示人数

                }
            }
            // Example with a page size of 10: 20 people gives page 3 and load more stays on; 13
            // gives 13/10+2 = 3 with load more off; 0 gives page 1 with load more off.
            if ((i % SettingManager.PageSize) == 0) {

                page = (i / SettingManager.PageSize) + 1;

            } else {

                page = (i / SettingManager.PageSize) + 2;

            }
            if (i == 0) {
                orgContactListView.setPullLoadEnable(false);// 取消加载更多
            } else if ((i % SettingManager.PageSize) < SettingManager.PageSize && (i % SettingManager.PageSize) > 0) {
                orgContactListView.setPullLoadEnable(false);// 取消加载更多
            } else if ((i % SettingManager.PageSize) == 0) {
                orgContactListView.setPullLoadEnable(true);// 加载更多
            }
            // Pops the stack. The restored level becomes the current parent, and its own parent is
            // the new stack top, or 0 when the stack is empty.
            currentParentParentIds.remove(currentParentParentIds.size() - 1);
            currentParentId = currentParentParentId;
            if (this.currentParentParentIds.size() > 0) {
                currentParentParentId = this.currentParentParentIds.get(this.currentParentParentIds.size() - 1);
            } else {
                currentParentParentId = 0;
            }
            adapter.notifyDataSetChanged();
            // Scrolls back to the first row of the restored level.
            orgContactListView.setSelection(1);
        } else {
            finish();
        }
    }

    /**
     * These flags stop overlapping refresh or load-more requests. Every completion path of the
     * network callbacks clears them.
     */
    private boolean isRefreshing = false;
    private boolean isLoadingMore = false;

    private AdapterView.OnItemClickListener itemClicklistener = new AdapterView.OnItemClickListener() {
        // Time of the last accepted tap; taps less than 200 ms later are ignored.
        private long last = 0;

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            if (System.currentTimeMillis() - last < 200) {
                NBSActionInstrumentation.onItemClickExit();
                return;
            }
            last = System.currentTimeMillis();
            // Row positions run one ahead of data indexes, because the list shows a header row
            // first. Tapping a person does nothing here; only departments are entered.
            if (data.get(position - 1).isDept()) {
                // Enters the department: depth rises, paging restarts, the level being left is
                // pushed, and the department's permission flag is stored for getUserFromNet.
                count++;
                page = 1;
                currentParentParentId = data.get(position - 1).getParentDeptId();
                currentParentParentIds.add(currentParentParentId);
                currentParentId = data.get(position - 1).getId();
                permMap.put(currentParentId, data.get(position - 1).isHasPerm());
                adapter.notifyDataSetChanged();
                // A level visited before is rebuilt from the cache, with the same page and
                // load-more rules as exitActivity. People under a selected department are then
                // marked.
                if (map.get(currentParentId) != null) {

                    data.clear();
                    int i = 0;
                    for (ContactItem locoalItem : map.get(currentParentId)) {
                        data.add(locoalItem);
                        if (!locoalItem.isDept()) {
                            i++;// 显示人数
                        }
                    }
                    if ((i % SettingManager.PageSize) == 0) {
                        page = (i / SettingManager.PageSize) + 1;
                    } else {
                        page = (i / SettingManager.PageSize) + 2;
                    }
                    if (i == 0) {
                        orgContactListView.setPullLoadEnable(false);// 取消加载更多
                    } else if ((i % SettingManager.PageSize) < SettingManager.PageSize && (i % SettingManager.PageSize) > 0) {
                        orgContactListView.setPullLoadEnable(false);// 取消加载更多
                    } else if ((i % SettingManager.PageSize) == 0) {
                        orgContactListView.setPullLoadEnable(true);// 加载更多
                    }
                    if (data != null && data.size() > 0) {
                        for (ContactItem contactitem : data) {
                            if (!contactitem.isDept()) {
                                long parentId = contactitem.getParentDeptId();
                                if (contain(parentId, GroupMsgSelectReceiverActivity.dataOption)) {
                                    contactitem.setAdd(true);
                                }
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                    orgContactListView.setSelection(0);
                } else {
                    // The department must exist in the local database. If it does, the clicked
                    // row's own copy replaces it, so its permission flag comes from the list
                    // rather than from the stored row.
                    Department dept = null;
                    try {
                        dept = getHelper().getDeptDao().queryForId(currentParentId);
                    } catch (SQLException e) {
                        e.printStackTrace();
                        SeuLogUtil.error(e);
                    }
                    if (dept != null && data != null) {
                        for (ContactItem item11 : data) {
                            if (item11.isDept() && dept.getId() == item11.getId()) {
                                dept = item11.convert2Department();
                            }
                        }
                    }
                    // Both branches below start from an empty list.
                    data.clear();

                    // With permission, the whole level is built locally: child departments from
                    // orgsMap first, then every member from the user-department join ordered by
                    // user id. The query runs on the calling thread.
                    if (dept != null && dept.isHasPerm()) {

                        try {
                            List<ContactItem> childDepts = orgsMap.get(currentParentId);
                            List<ContactItem> items = new ArrayList<ContactItem>();
                            if (childDepts != null) {
                                items.addAll(childDepts);
                            }
                            GenericRawResults<String[]> rawResults = getHelper().getUserDao()
                                    .queryRaw("select u.id,u.userName,u.iconUrl,u.hasPhoto,u.sex, u.isActivated from t_m_user u join t_m_dept_user du on u.id=du.userId where deptId=? order by u.id", "" + currentParentId);
                            Iterator<String[]> it = rawResults.iterator();
                            List<User> users = new ArrayList<User>();
                            while (it.hasNext()) {
                                // Columns are read by position: id, name, icon URL, photo flag and
                                // activated flag as 1 or 0, and sex. Each user gets this
                                // department as its organisation.
                                String[] objs = it.next();
                                User user = new User();
                                user.setId(Long.parseLong(objs[0]));
                                user.setUserName(objs[1]);
                                user.setIconUrl(objs[2]);
                                user.setHasPhoto((Integer.parseInt(objs[3]) == 1) ? true : false);
                                user.setSex(objs[4]);
                                user.setActivated(Integer.parseInt(objs[5]) == 1 ? true : false);
                                user.setOrgId(currentParentId);
                                users.add(user);
                                items.add(new ContactItem(user));
                            }
                            String[] ids = new String[users.size()];
                            for (int i = 0; i < users.size(); i++) {
                                ids[i] = users.get(i).getId() + "";
                            }
                            // Head-image results for all loaded members are fetched in one call
                            // before the rows are drawn.
                            resultMap.putAll(ShowHeadUtil.getInstance(getApplicationContext()).queryShowHeadResult(ids));
                            // Releases the database cursor behind the raw results.
                            rawResults.close();
                            data.clear();
                            adapter.notifyDataSetChanged();
                            data.addAll(items);
                            // Marks rows whose id and kind match a selection, then people whose
                            // department is selected.
                            if (GroupMsgSelectReceiverActivity.dataOption != null && data != null && GroupMsgSelectReceiverActivity.dataOption.size() > 0 && data.size() > 0) {
                                for (ContactItem item : data) {
                                    for (ContactItem item1 : GroupMsgSelectReceiverActivity.dataOption) {

                                        if ((item1.getId() == item.getId()) && !item1.isDept() && !item.isDept()) {
                                            item.setAdd(true);
                                        }
                                        if (((item1.getId() == item.getId())) && item1.isDept() && item.isDept()) {
                                            item.setAdd(true);
                                        }
                                    }
                                }
                            }
                            if ((data != null && data.size() > 0)) {
                                for (ContactItem contactitem : data) {
                                    if (!contactitem.isDept()) {
                                        long parentId = contactitem.getParentDeptId();
                                        if (contain(parentId, GroupMsgSelectReceiverActivity.dataOption)) {
                                            contactitem.setAdd(true);
                                        }
                                    }
                                }
                            }
                            // Caches a copy, so later clears of data keep the cached level.
                            List<ContactItem> dataCopy = new ArrayList<ContactItem>();
                            dataCopy.addAll(data);
                            map.put(currentParentId, dataCopy);
                            adapter.notifyDataSetChanged();
                            orgContactListView.setSelection(0);
                        } catch (Exception e) {
                            e.printStackTrace();
                            SeuLogUtil.error(e);
                        }
                        // The local path loads every member at once, so there is nothing more to
                        // page.
                        orgContactListView.setPullLoadEnable(false);
                    } else {
                        // A department missing from the database, or one without permission, is
                        // loaded through getUserFromNet instead.
                        getUserFromNet();
                    }

                }

            }
            NBSActionInstrumentation.onItemClickExit();
        }

    };

    /**
     * Loads the current department's next page of people from the server. Without a current role
     * department or permission, it shows only the cached sub-departments and sends no request.
     * onRefresh, onLoadMore and the click handler all call it.
     */
    private void getUserFromNet() {
        // Load more is offered by default; the branches below turn it off when no more pages can
        // follow.
        orgContactListView.setPullLoadEnable(true);
        // Flag stored when this department was entered, or seeded for the top level in onCreate.
        boolean hasPerm = permMap.get(currentParentId);
        if ((GroupMsgSelectRolesActivity.currentDept == null) || !hasPerm) {
            // Sub-departments are added only on page 1, so a load-more call does not repeat them.
            if (page == 1 && orgsMap.get(currentParentId) != null && orgsMap.get(currentParentId).size() > 0) {// 只在第一次加载所有能查看的组织和部门
                data.addAll(orgsMap.get(currentParentId));
            }
            if (GroupMsgSelectReceiverActivity.dataOption != null && data != null && GroupMsgSelectReceiverActivity.dataOption.size() > 0 && data.size() > 0) {
                for (ContactItem item : data) {
                    for (ContactItem item1 : GroupMsgSelectReceiverActivity.dataOption) {
                        if ((item1.getId() == item.getId()) && !item1.isDept() && !item.isDept()) {
                            item.setAdd(true);
                        }
                        if (((item1.getId() == item.getId())) && item1.isDept() && item.isDept()) {
                            item.setAdd(true);
                        }
                    }
                }

            }
            if ((data != null && data.size() > 0)) {
                for (ContactItem contactitem : data) {
                    if (!contactitem.isDept()) {
                        long parentId = contactitem.getParentDeptId();
                        if (contain(parentId, GroupMsgSelectReceiverActivity.dataOption)) {
                            contactitem.setAdd(true);
                        }
                    }
                }
            }
            // Caches the level and ends any refresh or load-more in progress with load more off,
            // since nothing is paged here.
            List<ContactItem> dataCopy = new ArrayList<ContactItem>();
            dataCopy.addAll(data);
            map.put(currentParentId, dataCopy);

            isRefreshing = false;
            isLoadingMore = false;
            adapter.notifyDataSetChanged();
            orgContactListView.setPullLoadEnable(false);
            orgContactListView.stopLoadMore();
            orgContactListView.stopRefresh();
            return;
        }
        RequestParams params = new RequestParams();
        params.put("parentId", String.valueOf(currentParentId));
        params.put("pageSize", String.valueOf(pageSize));
        params.put("page", String.valueOf(page));
        params.setNeedLogin(true);
        // The department this request is for. A response for another department, because the user
        // moved on, is dropped without touching data.
        final long requestParentId = currentParentId;


        SeuHttpClient.getClient().post(Urls.FetchUser17_5_Url, params, new SudyJsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                isRefreshing = false;
                isLoadingMore = false;
                orgContactListView.stopLoadMore();
                orgContactListView.stopRefresh();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (requestParentId != currentParentId) {
                    isRefreshing = false;
                    isLoadingMore = false;
                    orgContactListView.stopLoadMore();
                    orgContactListView.stopRefresh();
                    super.onSuccess(statusCode, headers, response);
                    return;
                }
                if (response != null) {
                    try {
                        // A result of "1" marks success. On page 1 the cached sub-departments go
                        // ahead of the people.
                        if (response.getString("result").equals("1")) {
                            // 加载更多所有组织和部门
                            if ((page == 1) && orgsMap.get(currentParentId) != null && orgsMap.get(currentParentId).size() > 0) {
                                data.addAll(orgsMap.get(currentParentId));
                            }
                            JSONArray userArray = response.getJSONArray("data");
                            if (userArray.length() > 0) {
                                // Only a non-empty page advances the page number, so an empty
                                // reply leaves the next request asking for the same page.
                                page++;
                                List<User> users = new ArrayList<User>();
                                for (int i = 0; i < userArray.length(); i++) {
                                    JSONObject userJson = userArray.getJSONObject(i);
                                    User user = new User();
                                    user.setId(Long.parseLong(String.valueOf(userJson.get("userId"))));
                                    user.setUserName(userJson.getString("userName"));
                                    user.setIconUrl("/_ids/parsePicServlet?userId=" + userJson.get("userId").toString());
                                    // The && binds before ?:, so hasPhoto is false only when the
                                    // field is present and equals "0"; a missing field counts as
                                    // having a photo.
                                    user.setHasPhoto(userJson.has("hasPhoto") && (userJson.getString("hasPhoto") != null && userJson.getString("hasPhoto").equals("0")) ? false : true);
                                    user.setOrgId(Long.parseLong(userJson.get("orgId").toString()));
                                    ContactItem userItem = new ContactItem(user);
                                    // Each person is tagged with the department shown, so
                                    // contain() can mark them when that department is selected.
                                    userItem.setParentDeptId(currentParentId);
                                    data.add(userItem);
                                    users.add(user);
                                }

                                String[] ids = new String[users.size()];
                                for (int i = 0; i < users.size(); i++) {
                                    ids[i] = users.get(i).getId() + "";
                                }
                                resultMap.putAll(ShowHeadUtil.getInstance(getApplicationContext()).queryShowHeadResult(ids));
                            }
                            // A short page is the last one. Example with pageSize 10: 7 users turn
                            // load more off; 10 users leave it on, and the next call asks for
                            // page+1.
                            if (userArray.length() < pageSize) {
                                orgContactListView.setPullLoadEnable(false);
                            }
                            if (GroupMsgSelectReceiverActivity.dataOption != null && data != null && GroupMsgSelectReceiverActivity.dataOption.size() > 0 && data.size() > 0) {
                                for (ContactItem item : data) {
                                    for (ContactItem item1 : GroupMsgSelectReceiverActivity.dataOption) {
                                        if ((item1.getId() == item.getId()) && !item1.isDept() && !item.isDept()) {
                                            item.setAdd(true);
                                        }
                                        if (((item1.getId() == item.getId())) && item1.isDept() && item.isDept()) {
                                            item.setAdd(true);
                                        }
                                    }
                                }
                            }
                            if ((data != null && data.size() > 0)) {
                                for (ContactItem contactitem : data) {
                                    if (!contactitem.isDept()) {
                                        long parentId = contactitem.getParentDeptId();
                                        if (contain(parentId, GroupMsgSelectReceiverActivity.dataOption)) {
                                            contactitem.setAdd(true);
                                        }
                                    }
                                }
                            }
                            // The cached copy holds every page loaded so far, so going back
                            // restores all of them.
                            List<ContactItem> dataCopy = new ArrayList<ContactItem>();
                            dataCopy.addAll(data);
                            map.put(currentParentId, dataCopy);

                            isRefreshing = false;
                            isLoadingMore = false;
                            adapter.notifyDataSetChanged();
                            orgContactListView.stopLoadMore();
                            orgContactListView.stopRefresh();
                        } else {
                            SeuLogUtil.error(TAG, "获取json数据失败");
                        }
                    } catch (JSONException e) {

                        SeuLogUtil.error(e);

                        orgContactListView.stopLoadMore();
                        orgContactListView.setPullLoadEnable(false);
                    }
                }
                // Runs on every success path, including a result other than "1", so the indicators
                // always stop.
                isRefreshing = false;
                isLoadingMore = false;
                orgContactListView.stopLoadMore();
                orgContactListView.stopRefresh();
                super.onSuccess(statusCode, headers, response);

            }

        });
    }

    /**
     * Loads the top level for the department chosen on the role screen. A department id of -1
     * sends type 0 with the current user's id; any other id sends type 1 with that id.
     */
    private void getDeptsFromNet() {
        orgContactListView.setPullLoadEnable(true);
        // Without a role department there is nothing to request; only the refresh indicator is
        // stopped.
        if (GroupMsgSelectRolesActivity.currentDept == null) {
            isRefreshing = false;
            orgContactListView.stopRefresh();
            return;
        }
        long deptId = GroupMsgSelectRolesActivity.currentDept.getId();

        String ouStrId = "";
        if (deptId == -1) {
            ouStrId += SeuMobileUtil.getCurrentUserId();
        } else {
            ouStrId += deptId;
        }
        RequestParams params = new RequestParams();
        params.put("type", deptId == -1 ? 0 : 1);
        params.put("ouId", ouStrId + "");
        params.setNeedLogin(true);

        SeuHttpClient.getClient().post(Urls.FetchOrg17_5_Url, params, new SudyJsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                super.onFailure(statusCode, headers, throwable, response);
                isRefreshing = false;
                orgContactListView.stopRefresh();

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response != null) {
                    try {
                        if (response.getString("result").equals("1")) {
                            JSONObject object = response.getJSONObject("data");
                            // The response holds "orgs", every department visible to the user, and
                            // "tops", the ids of those shown at the top level.
                            JSONArray orgArray = object.getJSONArray("orgs");
                            if (orgArray.length() > 0) {
                                for (int i = 0; i < orgArray.length(); i++) {
                                    JSONArray topArray = object.getJSONArray("tops");
                                    JSONObject orgJson = orgArray.getJSONObject(i);
                                    Department dept = new Department();
                                    dept.setId(Long.parseLong(orgJson.get("deptId").toString()));
                                    dept.setName(orgJson.get("deptName").toString());
                                    dept.setParentDeptId(Long.parseLong(orgJson.get("parentDeptId").toString()));
                                    // hasPerm is false only when the field is present and not "1";
                                    // a missing field counts as permitted.
                                    dept.setHasPerm(orgJson.has("hasPerm") && !orgJson.getString("hasPerm").equals("1") ? false : true);
                                    ContactItem deptItem = new ContactItem(dept);
                                    if (topArray.length() > 0) {
                                        for (int j = 0; j < topArray.length(); j++) {
                                            // A department listed in tops is reset to parent 0 and
                                            // shown on the top level. Every department is also
                                            // filed in orgsMap under its parent.
                                            if (topArray.get(j).toString().equals("" + deptItem.getId())) {
                                                deptItem.setParentDeptId(0);
                                                data.add(deptItem);
                                            }
                                        }
                                    }
                                    List<ContactItem> siblings = orgsMap.get(deptItem.getParentDeptId());
                                    if (siblings == null) {
                                        siblings = new ArrayList<ContactItem>();
                                    }
                                    // contains() compares by ContactItem equality, so an item
                                    // equal to one already filed is not added twice.
                                    if (!siblings.contains(deptItem)) {
                                        siblings.add(deptItem);
                                    }
                                    orgsMap.put(deptItem.getParentDeptId(), siblings);
                                }
                            }
                            if (GroupMsgSelectReceiverActivity.dataOption != null && data != null && GroupMsgSelectReceiverActivity.dataOption.size() > 0 && data.size() > 0) {
                                for (ContactItem item : data) {
                                    for (ContactItem item1 : GroupMsgSelectReceiverActivity.dataOption) {
                                        if ((item1.getId() == item.getId()) && !item1.isDept() && !item.isDept()) {
                                            item.setAdd(true);
                                        }
                                        if (((item1.getId() == item.getId())) && item1.isDept() && item.isDept()) {
                                            item.setAdd(true);
                                        }
                                    }
                                }
                            }

                            if ((data != null && data.size() > 0)) {
                                for (ContactItem contactitem : data) {
                                    if (!contactitem.isDept()) {
                                        long parentId = contactitem.getParentDeptId();
                                        if (contain(parentId, GroupMsgSelectReceiverActivity.dataOption)) {
                                            contactitem.setAdd(true);
                                        }
                                    }
                                }
                            }
                            List<ContactItem> dataCopy = new ArrayList<ContactItem>();
                            dataCopy.addAll(data);
                            // Cached under currentParentId, which is 0 at the top level, so
                            // exitActivity can return there.
                            map.put(currentParentId, dataCopy);
                            // The root list is shown in one response, so load more is not offered.
                            orgContactListView.setPullLoadEnable(false);
                            isRefreshing = false;
                            adapter.notifyDataSetChanged();
                            orgContactListView.stopLoadMore();
                            orgContactListView.stopRefresh();
                        } else {
                            SeuLogUtil.error(TAG, "获取json数据失败");
                        }
                    } catch (JSONException e) {

                        SeuLogUtil.error(e);
                        orgContactListView.stopLoadMore();
                        orgContactListView.setPullLoadEnable(false);
                    }
                }
                // Common cleanup that also runs after a result other than "1" or a JSON error.
                isRefreshing = false;
                orgContactListView.stopRefresh();
                super.onSuccess(statusCode, headers, response);

            }

        });
    }

    /**
     * True when dataOption2 holds a department whose id equals parentId. dataOption2 must not
     * be null. The loop stops once a match is found.
     */
    private boolean contain(long parentId, List<ContactItem> dataOption2) {
        boolean flag = false;
        for (ContactItem contactitem : dataOption2) {
            if (flag) {
                break;
            }
            if (contactitem.isDept()) {
                if (parentId == contactitem.getId()) {
                    flag = true;
                }
            }

        }
        return flag;
    }

    /**
     * Permission flag per department id, stored when the department is entered and read by
     * getUserFromNet.
     */
    private Map<Long, Boolean> permMap = new HashMap<Long, Boolean>();

    private void initData() {
        // Starts empty and marks a refresh as running, so a pull-to-refresh during the first load
        // is ignored.
        data.clear();
        adapter.notifyDataSetChanged();
        initRootDept = true;
        if (initRootDept) {
            initRootDept = false;
            isRefreshing = true;
            getDeptsFromNet();
        } else {
            getUserFromNet();
        }

    }

    /**
     * Loading more always means the next server page of people for the current department.
     */
    private void loadMore() {
        getUserFromNet();
    }

    @Override
    public void onRefresh() {
        if (isRefreshing) {
            return;
        }
        isRefreshing = true;
        data.clear();
        adapter.notifyDataSetChanged();

        page = 1;
        if (count == 1) {
            getDeptsFromNet();
        } else {
            getUserFromNet();
        }
    }

    @Override
    public void onLoadMore() {
        // Ignored while a load is running; getUserFromNet's callbacks clear the flag.
        if (isLoadingMore) {
            return;
        }
        isLoadingMore = true;
        loadMore();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putSerializable("currentDept", GroupMsgSelectRolesActivity.currentDept);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        GroupMsgSelectRolesActivity.currentDept = (Department) savedInstanceState.get("currentDept");
        currentParentId = 0;
        count = 1;
        onRefresh();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Draws the rows of the activity's own data list and holds the same instance, so the
     * activity's changes reach it through notifyDataSetChanged.
     */
    private class GroupMessageOrgContactAdapter extends BaseAdapter {
        private Context ctx;
        private LayoutInflater inflater;
        private List<ContactItem> data;

        public GroupMessageOrgContactAdapter(Context ctx, List<ContactItem> data) {
            super();
            this.ctx = ctx;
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

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Reuses row views: a new view gets its holder built here, and the holder is stored as
            // the view's tag before returning.
            final ViewHolder holder;
            final ContactItem cItem = (ContactItem) getItem(position);
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_group_message_receiver, null);
                holder = new ViewHolder();
                holder.contactName = (TextView) convertView.findViewById(R.id.contacter_name);

                holder.contactImg = (ImageView) convertView.findViewById(R.id.contacter_img);

                holder.addView = (SkinCornerTextView) convertView.findViewById(R.id.group_msg_add_view);
                holder.addedView = (TextView) convertView.findViewById(R.id.group_msg_added_view);
                holder.contactAddArrow = (ImageView) convertView.findViewById(R.id.contacter_add_arrow);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // INVISIBLE keeps the arrow's space, so names line up for people and departments.
            if (cItem.isDept()) {
                holder.contactAddArrow.setVisibility(View.VISIBLE);
            } else {
                holder.contactAddArrow.setVisibility(View.INVISIBLE);
            }
            // A department without permission cannot be selected, so both add and added views are
            // hidden.
            if(cItem.isDept()&&cItem.isHasPerm()==false)
            {
                holder.addedView.setVisibility(View.GONE);
                holder.addView.setVisibility(View.GONE);
            }
            else{
                if (!cItem.isAdd()) {
                    holder.addView.setVisibility(View.VISIBLE);
                    holder.addedView.setVisibility(View.GONE);
                } else {
                    holder.addedView.setVisibility(View.VISIBLE);
                    holder.addView.setVisibility(View.GONE);
                }
                // Each bind sets a new listener for this row's item. One tap marks it added and
                // appends it to the shared selection list; later taps do nothing.
                holder.addView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!cItem.isAdd()) {
                            cItem.setAdd(true);
                            if (GroupMsgSelectReceiverActivity.dataOption != null) {
                                GroupMsgSelectReceiverActivity.dataOption.add(data.get(position));
                            }

                            notifyDataSetChanged();
                        }
                    }

                });
            }

            holder.contactName.setText(cItem.getName());

            // People get their head image from the lookup result, which may not be present yet;
            // departments get a fixed group icon.
            if (!cItem.isDept()) {
                ShowHeadUtil.getInstance(ctx).showListHead(resultMap.get(cItem.getId()), holder.contactImg, cItem.getId());

            } else {
                holder.contactImg.setImageResource(R.drawable.group_round);
            }
            convertView.setTag(holder);

            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return data.get(position).getId();
        }

        private class ViewHolder {
            ImageView contactImg;
            TextView contactName;
            SkinCornerTextView addView;
            TextView addedView;
            ImageView contactAddArrow;
        }

    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();

    }
}
