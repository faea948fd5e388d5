/*
 * Lets a logged-in user manage news column subscriptions on two lists: the navigation columns
 * already shown (a single "canDrag" row backed by the static
 * SudaScienceAllColumnAdapter.navigationRssData) and, per site, the columns not yet subscribed
 * (siteCategoryData). On creation it loads the shown columns from the local ORMLite database and,
 * in parallel, asks the server for a site id, then fetches every site with its columns and caches
 * the unsubscribed ones locally. Adapters report user actions back through
 * SudaScienceNewsFreshEvent on the main thread, which updates the lists, rewrites the local
 * navigation table or closes the screen. After a full rewrite, the new column list is pushed to
 * the server. Every exit path returns a "selectId" extra with RESULT_OK.
 */
package com.minonix.iportal.customized;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;
import com.loopj.android.http.RequestParams;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.R;
import com.minonix.iportal.SeuMobileAppliaction;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.news.ScienceNavigationRss;
import com.minonix.iportal.db.news.ScienceRssOption;
import com.minonix.iportal.db.news.ScienceSiteCategory;
import com.minonix.iportal.event.SudaScienceNewsFreshEvent;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.ToastUtil;
import com.minonix.iportal.util.Urls;
import com.luck.picture.lib.decoration.WrapContentLinearLayoutManager;
import com.minonix.iportal.view.GifMovieView;

import cz.msebera.android.httpclient.Header;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class SudaScienceNewsColumnEditActivity extends SudyActivity {
    public NBSTraceUnit _nbs_trace;
    private LinearLayout addSiteLinearLayout;

    private Dao<ScienceNavigationRss, Long> navRssDao;
    private Dao<ScienceSiteCategory, Long> siteCategoryDao;
    private Dao<ScienceRssOption, Long> rssOptionDao;

    /**
     * Rows of the column adapter; onCreate fills it with exactly one "canDrag" entry, so that
     * adapter has a single item whose contents come from the static navigationRssData.
     */
    private List<String> listData = new ArrayList<>();

    /**
     * Shared by reference with siteAdapter, so refreshes clear and refill this same list and then
     * notify the adapter rather than replacing the instance.
     */
    private List<ScienceSiteCategory> siteCategoryData = new ArrayList<>();
    private LinearLayout emptyLayout;
    private GifMovieView emptyView;

    private DBHelper dbHelper;
    private SudaScienceSiteAdapter siteAdapter;
    private RecyclerView.LayoutManager layoutManager;
    private SudaScienceAllColumnAdapter allColumnAdapter;
    private RecyclerView allColumnRecyclerView, siteRecyclerView;

    /**
     * Lazily fetches the DBHelper singleton once and reuses it for the activity's DAO lookups and
     * table clears.
     */
    private DBHelper getHelper() {
        if (dbHelper == null) {
            dbHelper = DBHelper.getInstance(activity);
        }
        return dbHelper;
    }

    @Override
    protected void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_edit_science_site);
    }

    @Override
    protected void initWidght() {
        super.initWidght();
        setTitleName(this.getResources().getString(R.string.all_column));
        showTitleRes(R.id.news_close);
    }

    /**
     * The close item returns the current selectId to the caller and finishes; the click is still
     * passed to the superclass afterwards, for every item.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        NBSActionInstrumentation.onMenuItemClickEnter(item, this);
        if (item.getItemId() == R.id.news_close) {
            Intent data = new Intent();
            data.putExtra("selectId", selectId);
            setResult(RESULT_OK, data);
            finish();
        }
        boolean onMenuItemClick = super.onMenuItemClick(item);
        NBSActionInstrumentation.onMenuItemClickExit();
        return onMenuItemClick;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        // Edit mode starts off each time the screen opens; onKeyDown relies on this global flag to
        // decide whether Back leaves edit mode or leaves the screen.
        SeuMobileAppliaction.newsColumnEdit = false;

        // Id of the column the caller had selected, echoed back on close or Back unless an event
        // of type 5 replaces it.
        selectId = getIntent().getStringExtra("selectId");
        allColumnRecyclerView = (RecyclerView) findViewById(R.id.all_column);
        siteRecyclerView = (RecyclerView) findViewById(R.id.site_columns);
        emptyLayout = (LinearLayout) findViewById(R.id.gench_empty_layout);
        addSiteLinearLayout = (LinearLayout) findViewById(R.id.add_site);
        emptyView = (GifMovieView) findViewById(R.id.gench_empty_view);
        siteAdapter = new SudaScienceSiteAdapter(activity, siteCategoryData);
        siteRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(activity));
        siteRecyclerView.setAdapter(siteAdapter);

        // The loading animation stays visible until the site request succeeds or no user is logged
        // in.
        emptyView.setMovieResource(R.drawable.iportal_loading);
        emptyLayout.setVisibility(View.VISIBLE);
        layoutManager = new WrapContentLinearLayoutManager(activity);
        allColumnRecyclerView.setLayoutManager(layoutManager);
        // Resets the single marker row so the column adapter always holds exactly one item, even
        // if listData already had entries.
        if (listData != null) {
            listData.clear();
        }
        listData.add("canDrag");
        allColumnAdapter = new SudaScienceAllColumnAdapter(activity, listData, selectId);
        allColumnRecyclerView.setAdapter(allColumnAdapter);

        // Adding sites is offered only to a logged-in user, which matches getNewTypeDataFromNet
        // and saveColumns doing nothing without one.
        if (SeuMobileUtil.getCurrentUser() != null) {
            addSiteLinearLayout.setVisibility(View.VISIBLE);
        } else {
            addSiteLinearLayout.setVisibility(View.GONE);
        }
        // Local read and network fetch start together; MyReadTask fills the subscribed list while
        // getSiteId chains into the unsubscribed-site fetch.
        initData();
        getSiteId();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initData() {
        // From API 16 on, a fresh cached thread pool runs the read task at once instead of
        // queueing it behind other AsyncTasks on the default serial executor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            new MyReadTask().executeOnExecutor(Executors.newCachedThreadPool());
        } else {
            new MyReadTask().execute();
        }
    }

    /**
     * The subscriber is registered only between onStart and onStop, so adapter events posted while
     * the activity is stopped are not delivered here.
     */
    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        EventBus.getDefault().register(this);
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    private String selectId;

    // Called when a SudaScienceNewsFreshEvent is posted
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SudaScienceNewsFreshEvent event) throws SQLException, JSONException {
        // Event types are checked as 1, 2, 4, 5, 3; any other value is ignored. Types 1, 2, 3 and
        // 5 first set the persistent "column edited" flag. Type 1 appends one column to the shown
        // list, and type 2 rebuilds the site list from the local database.
        if (event.type == 1) {
            PreferenceUtil.getInstance(activity).savePersistSys(SeuMobileUtil.ScienceRssColumnIsEdited, true);
            SudaScienceAllColumnAdapter.navigationRssData.add(event.navigationRss);
            allColumnAdapter.notifyItemChanged(SudaScienceAllColumnAdapter.canPosition);
        } else if (event.type == 2) {
            PreferenceUtil.getInstance(activity).savePersistSys(SeuMobileUtil.ScienceRssColumnIsEdited, true);

            new MyReadSiteTask().execute();
        } else if (event.type == 4) {
            // Type 4 only redraws the site list from the data it already holds.
            siteAdapter.notifyDataSetChanged();
        } else if (event.type == 5) {
            // Type 5 returns the chosen column's id instead of the stored selectId and closes the
            // screen at once.
            PreferenceUtil.getInstance(activity).savePersistSys(SeuMobileUtil.ScienceRssColumnIsEdited, true);
            Intent data = new Intent();
            data.putExtra("selectId", event.navigationRss.getId());
            setResult(RESULT_OK, data);
            finish();
        } else if (event.type == 3) {
            PreferenceUtil.getInstance(activity).savePersistSys(SeuMobileUtil.ScienceRssColumnIsEdited, true);
            // Type 3 replaces the whole local navigation table with the event's list; a
            // SQLException from clearing the table propagates out of the handler before any row is
            // written.
            List<ScienceNavigationRss> listNa = event.listNa;
            TableUtils.clearTable(getHelper().getConnectionSource(), ScienceNavigationRss.class);

            // A failed row is logged and skipped, so the table can end up holding only part of
            // listNa while the server sync below still sends all of it.
            for (ScienceNavigationRss rss : listNa) {
                try {
                    navRssDao = DBHelper.getInstance(SeuMobileUtil.getContext())
                            .getScienceNavRssDao();
                    navRssDao.createOrUpdate(rss);
                } catch (SQLException e) {
                    e.printStackTrace();
                    SeuLogUtil.error(e);
                }
            }
            // After the local rewrite, the server sync first fetches a site id and then uploads
            // listNa through saveColumns.
            siteAdapter.notifyDataSetChanged();
            saveRssHasSiteId(listNa);
        }
    }


    /**
     * Uploads the given columns as the user's subscription together with siteIds; nothing is sent
     * without a logged-in user, so the url stays empty only on a path that already returned.
     */
    private void saveColumns(List<ScienceNavigationRss> listNa, String siteIds) throws JSONException {
        if (SeuMobileUtil.getCurrentUser() == null)
            return;
        String url = "";
        if (SeuMobileUtil.getCurrentUser() != null) {
            url = Urls.SaveUserSubUrl;
        }
        // Each column becomes one object with siteId, columnId, name and id, in list order; an
        // empty list sends "[]".
        JSONArray jsonArrayLink = new JSONArray();
        for (ScienceNavigationRss navBean : listNa) {
            JSONObject jo = new JSONObject();
            jo.put("siteId", navBean.getSiteId());
            jo.put("columnId", navBean.getColumnId());
            jo.put("name", navBean.getName());
            jo.put("id", navBean.getId());
            jsonArrayLink.put(jo);
        }

        RequestParams params = new RequestParams();
        // jsonArrayLink is always a JSONArray here, so the NBSJSONArrayInstrumentation.toString
        // branch is the one taken.
        params.add("subscription", !(jsonArrayLink instanceof JSONArray) ? jsonArrayLink.toString() : NBSJSONArrayInstrumentation.toString(jsonArrayLink));
        params.add("siteId", siteIds);
        // Marks the request as needing a login session for the shared HTTP client.
        params.setNeedLogin(true);
        SeuHttpClient.getClient().get(url, params,
                new SudyJsonHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode,
                                          Header[] headers, Throwable throwable,
                                          JSONObject errResponse) {
                        super.onFailure(statusCode, headers, throwable, errResponse);
                        ToastUtil.show("订阅同步失败");
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        // Stores the sync time under the column-time key with "true" or "false"
                        // appended, depending on whether a user is logged in when the response
                        // arrives.
                        PreferenceUtil.getInstance(activity).saveCacheUser(SeuMobileUtil.Rss_Main_Science_Column_Time + (SeuMobileUtil.getCurrentUser() != null), System.currentTimeMillis());
                        if (response != null) {
                            try {
                                // Only a "result" of "1" counts as success; any other value shows
                                // the failure toast and logs "reason", and a missing field is
                                // caught and logged.
                                if (response.getString("result").equals("1")) {
                                    ToastUtil.show("订阅同步成功");
                                } else {
                                    ToastUtil.show("订阅同步失败");
                                    SeuLogUtil.error("TAG", response.getString("reason"));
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


    /**
     * While edit mode is on, a Back key-down only turns edit mode off and redraws both lists;
     * returning true consumes it, so onBackPressed is not reached and the screen stays open.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (SeuMobileAppliaction.newsColumnEdit) {
                SeuMobileAppliaction.newsColumnEdit = false;
                allColumnAdapter.notifyDataSetChanged();
                siteAdapter.notifyDataSetChanged();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Back outside edit mode, like the close item, hands the unchanged selectId back with
     * RESULT_OK.
     */
    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        data.putExtra("selectId", selectId);
        setResult(RESULT_OK, data);
        finish();
    }


    /**
     * First step of the initial load: asks the server for the non-global site id, whose "data"
     * string becomes the siteId parameter of getNewTypeDataFromNet.
     */
    private void getSiteId() {
        RequestParams params = new RequestParams();
        SeuHttpClient.getClient().post(Urls.SudaScienceQueryNonGlobalSiteId,
                params, new SudyJsonHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errResponse) {
                        super.onFailure(statusCode, headers, throwable, errResponse);
                        ToastUtil.show("获取站点失败！");
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        if (response != null) {
                            try {
                                if (response.getString("result").equals("1")) {
                                    String siteId = response.getString("data");
                                    // The follow-up request is started from the UI thread because
                                    // getNewTypeDataFromNet touches views when no user is logged
                                    // in.
                                    runOnUiThread(() -> getNewTypeDataFromNet(siteId));
                                } else {
                                    // On this error path, as on failure or a JSON error,
                                    // getNewTypeDataFromNet is never called, so the loading view
                                    // stays visible.
                                    ToastUtil.show("获取站点出错！");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    //查询站点id后将订阅栏目同步到服务器
    private void saveRssHasSiteId(final List<ScienceNavigationRss> listNa) {
        RequestParams params = new RequestParams();
        SeuHttpClient.getClient().post(Urls.SudaScienceQueryNonGlobalSiteId,
                params, new SudyJsonHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errResponse) {
                        super.onFailure(statusCode, headers, throwable, errResponse);
                        ToastUtil.show("获取站点失败！");
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        if (response != null) {
                            try {
                                if (response.getString("result").equals("1")) {
                                    // Same site-id lookup as getSiteId, but the id is then used to
                                    // upload listNa; a JSON error while building the upload is
                                    // only printed.
                                    String siteId = response.getString("data");
                                    runOnUiThread(() -> {
                                        try {
                                            saveColumns(listNa, siteId);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    });
                                } else {
                                    ToastUtil.show("获取站点出错！");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }


    /**
     * Fetches all sites with their columns for the given siteId, shows the sites that still have
     * unsubscribed columns, and replaces the local cache of options and sites.
     */
    private void getNewTypeDataFromNet(String siteId) {
        // Without a logged-in user no request is made, and the loading view shown in onCreate
        // is hidden.
        if (SeuMobileUtil.getCurrentUser() == null) {
            emptyLayout.setVisibility(View.GONE);
            return;
        }
        RequestParams params = new RequestParams();
        String url = "";
        if (SeuMobileUtil.getCurrentUser() != null) {
            // The url and login flag are set only for a logged-in user; the early return above
            // guarantees this branch is taken.
            url = Urls.QueryAllSiteAndColumnUrl;
            params.setNeedLogin(true);
        }
        params.put("siteId", siteId);
        SeuHttpClient.getClient().get(url, params,
                new SudyJsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errResponse) {
                        super.onFailure(statusCode, headers, throwable, errResponse);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        //记录栏目数据的刷新时间
                        PreferenceUtil.getInstance(getApplicationContext()).saveCacheUser(SeuMobileUtil.Rss_Main_Science_Column_Time + (SeuMobileUtil.getCurrentUser() != null), System.currentTimeMillis());
                        Log.e("jyang", "待订阅接口请求");
                        if (response != null) {
                            try {
                                if (response.getString("result").equals("1")) { //成功
                                    List<ScienceRssOption> list = new ArrayList<>();//存储到db中的订阅配置
                                    List<ScienceSiteCategory> tempList = new ArrayList<>();
                                    List<ScienceSiteCategory> siteList = new ArrayList<>();

                                    // Example: a site with three columns, two marked isChecked,
                                    // yields one option; the site goes into both tempList and
                                    // siteList. A site whose columns are all checked goes only
                                    // into siteList, with an empty child list.
                                    JSONArray array = response.getJSONArray("data");
                                    for (int i = 0; i < array.length(); i++) {
                                        List<ScienceRssOption> siteRssList = new ArrayList<>();
                                        JSONObject jsonObject = array.getJSONObject(i);
                                        // Null or empty site objects are skipped entirely and
                                        // appear in neither list.
                                        if (jsonObject != null && jsonObject.length() != 0) {
                                            JSONArray columns = jsonObject.getJSONArray("columns");
                                            for (int j = 0; j < columns.length(); j++) {
                                                JSONObject jsonObject1 = columns.getJSONObject(j);
                                                ScienceRssOption option = new ScienceRssOption();
                                                // Columns marked isChecked are already subscribed
                                                // and are left out; only unsubscribed columns become
                                                // options.
                                                if (jsonObject1.getBoolean("isChecked")) {
                                                    continue;
                                                } else {
                                                    // The option's id is the columnId, so a column id
                                                    // repeated across sites yields duplicate ids in the
                                                    // cached table.
                                                    option.setId(jsonObject1.getLong("columnId"));
                                                    // A column with isChange true gets columnType 2;
                                                    // otherwise it gets 1.
                                                    option.setColumnType(jsonObject1.getBoolean("isChange") ? 2 : 1);
                                                    option.setColumnName(jsonObject1.getString("columnName"));
                                                    option.setColumnId(jsonObject1.getLong("columnId"));
                                                    option.setSiteId(jsonObject.getLong("siteId"));
                                                    // Options are tagged with the current user id, which
                                                    // MyReadSiteTask and MyReadColumnToRssTask later
                                                    // match as a string.
                                                    option.setUserId(SeuMobileUtil.getCurrentUserId());
                                                    siteRssList.add(option);
                                                    list.add(option);
                                                }
                                            }
                                            ScienceSiteCategory siteCategory = new ScienceSiteCategory();
                                            ScienceSiteCategory siteCategory2 = new ScienceSiteCategory();
                                            // Only sites with at least one unsubscribed column are
                                            // displayed.
                                            if (siteRssList.size() > 0) {
                                                siteCategory.setCategoryId(jsonObject.getLong("siteId"));
                                                siteCategory.setName(jsonObject.getString("siteName"));
                                                siteCategory.setChildrenColumns(siteRssList);
                                                tempList.add(siteCategory);
                                            }
                                            // Every non-empty site is kept for the database, so
                                            // the site table lists all sites even when a site has
                                            // nothing left to subscribe.
                                            siteCategory2.setCategoryId(jsonObject.getLong("siteId"));
                                            siteCategory2.setName(jsonObject.getString("siteName"));
                                            siteCategory2.setChildrenColumns(siteRssList);
                                            siteList.add(siteCategory2);
                                        }
                                    }

                                    // Replaces the displayed sites in place so siteAdapter, which
                                    // holds this same list, sees the new rows.
                                    siteCategoryData.clear();
                                    siteCategoryData.addAll(tempList);
                                    siteAdapter.notifyDataSetChanged();

                                    // The loading view is hidden and its animation is switched to
                                    // the newstip resource for later display.
                                    emptyLayout.setVisibility(View.GONE);
                                    emptyView.setMovieResource(R.drawable.newstip);

                                    // Two separate tasks rewrite the option and site tables; each
                                    // clears its own table before inserting.
                                    new MyInsertDBTask().execute(list);//待订阅栏目
                                    new InsertSiteCategoryDBTask().execute(siteList);//各个站点及其待订阅栏目
                                } else {
                                    // On a non-"1" result the animation switches to no_data and
                                    // the layout stays visible, so that image replaces the loading
                                    // one.
                                    emptyView.setMovieResource(R.drawable.no_data);
                                    SeuLogUtil.error(TAG, response.getString("reason"));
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

    /**
     * Rebuilds the displayed site list from the local database: all cached sites, each paired with
     * the current user's cached options for that site.
     */
    class MyReadSiteTask extends AsyncTask<Object, Integer, List<ScienceSiteCategory>> {
        @Override
        protected List<ScienceSiteCategory> doInBackground(Object... params) {
            List<ScienceSiteCategory> list = new ArrayList<>();//所有的站点信息
            try {
                siteCategoryDao = getHelper().getScienceSiteCategoryDao();
                // On any error an empty list is returned, which clears the displayed sites in
                // onPostExecute.
                list = siteCategoryDao.queryForAll();
            } catch (Exception e) {
                e.printStackTrace();
                SeuLogUtil.error(e);
            }
            return list;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<ScienceSiteCategory> result) {
            List<ScienceSiteCategory> siteList = new ArrayList<>();//订阅的站点信息
            List<ScienceSiteCategory> listSite = result;
            try {
                // This loop runs in onPostExecute, so each per-site option query runs on the main
                // thread.
                for (ScienceSiteCategory s : listSite) {
                    rssOptionDao = getHelper()
                            .getScienceRssOptionDao();
                    // Filters options by siteId equal to the site's category id and userId equal
                    // to the current user id as a string.
                    List<ScienceRssOption> listColumn = rssOptionDao
                            .queryBuilder().where().eq("siteId", s.getCategoryId()).and().eq("userId", SeuMobileUtil.getCurrentUserId() + "").query();
                    ScienceSiteCategory sc = new ScienceSiteCategory();
                    // A site with no matching options is left out; for example, two cached sites
                    // with 3 and 0 options produce one displayed site with 3 children.
                    if (listColumn.size() > 0) {
                        sc.setCategoryId(s.getCategoryId());
                        sc.setName(s.getName());
                        sc.setChildrenColumns(listColumn);
                        siteList.add(sc);
                    }
                }

                // The shared list is replaced only after all queries succeed; an exception leaves
                // the previous contents shown.
                siteCategoryData.clear();
                siteCategoryData.addAll(siteList);
                siteAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
                SeuLogUtil.error(e);
            }

            super.onPostExecute(result);
        }

        /**
         * Reads the highest sort value among the current user's navigation rows and narrows it to
         * int; a SQLException logs and returns 0.
         */
        public int queryMaxSort() {
            long max;
            try {
                navRssDao = DBHelper.getInstance(SeuMobileUtil.getContext()).getScienceNavRssDao();
                max = navRssDao.queryRawValue("select max(sort) from t_m_science_navigationrss where userId=?", SeuMobileUtil.getCurrentUserId() + "");
            } catch (SQLException e) {
                e.printStackTrace();
                SeuLogUtil.error(e);
                return 0;
            }
            return (int) max;
        }
    }

    /**
     * Queries all cached options for the current user; onPostExecute only passes the result to the
     * superclass.
     */
    class MyReadColumnToRssTask extends
            AsyncTask<Object, Integer, List<ScienceRssOption>> {
        @Override
        protected List<ScienceRssOption> doInBackground(Object... params) {
            List<ScienceRssOption> list = new ArrayList<>();
            try {
                rssOptionDao = getHelper().getScienceRssOptionDao();
                list = rssOptionDao.queryBuilder().where().eq("userId", SeuMobileUtil.getCurrentUserId() + "").query();
            } catch (Exception e) {
                e.printStackTrace();
                SeuLogUtil.error(e);
            }
            return list;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<ScienceRssOption> result) {
            super.onPostExecute(result);
        }

        public int queryMaxSort() {
            long max;
            try {
                navRssDao = DBHelper.getInstance(SeuMobileUtil.getContext()).getScienceNavRssDao();
                max = navRssDao.queryRawValue("select max(sort) from t_m_science_navigationrss where userId=?", SeuMobileUtil.getCurrentUserId() + "");
            } catch (SQLException e) {
                e.printStackTrace();
                SeuLogUtil.error(e);
                return 0;
            }
            return (int) max;
        }
    }

    /**
     * 插入站点分类信息DB
     */
    class InsertSiteCategoryDBTask extends AsyncTask<Object, Integer, List<ScienceSiteCategory>> {
        @Override
        protected List<ScienceSiteCategory> doInBackground(Object... params) {
            // params[0] must be the List of ScienceSiteCategory; any other argument fails the
            // cast, is caught and logged, and nothing is written.
            List<ScienceSiteCategory> list = (List<ScienceSiteCategory>) params[0];
            try {
                // The table is emptied before inserting, so it holds only the latest server
                // snapshot; if the insert fails, the table stays empty.
                TableUtils.clearTable(getHelper().getConnectionSource(), ScienceSiteCategory.class);
                siteCategoryDao = getHelper().getScienceSiteCategoryDao();
                insertSiteToRssDB(list);
            } catch (Exception e) {
                e.printStackTrace();
                SeuLogUtil.error(e);
            }
            return list;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<ScienceSiteCategory> result) {
            super.onPostExecute(result);
        }
    }

    /**
     * 插入待订阅栏目到本地数据库
     */
    class MyInsertDBTask extends AsyncTask<Object, Integer, List<ScienceRssOption>> {
        @Override
        protected List<ScienceRssOption> doInBackground(Object... params) {
            // params[0] must be the List of ScienceRssOption built in getNewTypeDataFromNet.
            List<ScienceRssOption> list = (List<ScienceRssOption>) params[0];
            try {
                // Clears every option row, not just the current user's, before the batch insert.
                TableUtils.clearTable(getHelper().getConnectionSource(), ScienceRssOption.class);
                rssOptionDao = getHelper().getScienceRssOptionDao();
                insertColumnToRssDB(list);
            } catch (Exception e) {
                e.printStackTrace();
                SeuLogUtil.error(e);
            }
            return list;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<ScienceRssOption> result) {
            // Starts the option read only after the insert has finished, so that read sees the new
            // rows.
            new MyReadColumnToRssTask().execute();
            super.onPostExecute(result);
        }
    }


    /**
     * Inserts each option with create inside one ORMLite batch call, which lets the database do
     * all inserts as one unit; a duplicate id throws and leaves the loop.
     */
    private void insertColumnToRssDB(final List<ScienceRssOption> rsss)
            throws Exception {
        // Uses the rssOptionDao field, so the caller must assign it first, as MyInsertDBTask does.
        rssOptionDao.callBatchTasks(new Callable<Void>() {
            public Void call() throws Exception {
                for (ScienceRssOption rss : rsss) {
                    rssOptionDao.create(rss);
                }
                return null;
            }
        });
    }

    /**
     * Same batch insert for site categories, in list order; it needs siteCategoryDao assigned
     * first, as InsertSiteCategoryDBTask does.
     */
    private void insertSiteToRssDB(final List<ScienceSiteCategory> siteCates)
            throws Exception {
        siteCategoryDao.callBatchTasks(new Callable<Void>() {
            public Void call() throws Exception {
                for (ScienceSiteCategory siteCats : siteCates) {
                    siteCategoryDao.create(siteCats);
                }
                return null;
            }
        });
    }


    /**
     * 读取本地数据
     */
    class MyReadTask extends
            AsyncTask<Object, Integer, List<ScienceNavigationRss>> {
        /**
         * Loads the current user's navigation columns that are shown, excluding the row with id 0,
         * into the static list the column adapter draws from.
         */
        @Override
        protected List<ScienceNavigationRss> doInBackground(Object... params) {
            List<ScienceNavigationRss> list = new ArrayList<>();
            try {
                navRssDao = getHelper().getScienceNavRssDao();
                // Keeps only rows with isShowNav equal to 1 whose userId matches the current user
                // id as a string.
                list = navRssDao.queryBuilder().where().ne("id", 0).and()
                        .eq("isShowNav", 1).and().eq("userId", SeuMobileUtil.getCurrentUserId() + "").query();
                // The shared static list is cleared and refilled from the background thread,
                // before the adapter is told about the change.
                if (SudaScienceAllColumnAdapter.navigationRssData != null) {
                    SudaScienceAllColumnAdapter.navigationRssData.clear();
                }
                SudaScienceAllColumnAdapter.navigationRssData.addAll(list);
            } catch (Exception e) {
                e.printStackTrace();
                SeuLogUtil.error(e);
            }
            return list;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<ScienceNavigationRss> result) {
            // The column adapter has one item at canPosition; redrawing it shows the refreshed
            // navigationRssData.
            allColumnAdapter.notifyItemChanged(SudaScienceAllColumnAdapter.canPosition);
        }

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

}
