/*
 * Shows the news column subscription editor, with a list of subscribed columns and, for a
 * logged-in user, a list of sites whose columns are not yet subscribed. onCreate sets up both
 * lists. It reads the user's NavigationRss rows in the background into the adapter's static
 * navigationRssData list, and it requests every site and column from the server. The server reply
 * fills the site list in place and rewrites the RssOption and SiteCategory tables, each by
 * clearing the table and then batch inserting. Adapter edits arrive as NewsFreshEvent on the main
 * thread while the screen is started. Each way out returns a "selectId" extra with RESULT_OK.
 */
package com.minonix.iportal.news;

import android.app.Activity;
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
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.TableUtils;
import com.loopj.android.http.RequestParams;
import com.minonix.iportal.MainActivity;
import com.minonix.iportal.R;
import com.minonix.iportal.SeuMobileAppliaction;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.news.NavigationRss;
import com.minonix.iportal.db.news.RssOption;
import com.minonix.iportal.db.news.SiteCategory;
import com.minonix.iportal.event.NewsFreshEvent;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.news.adapter.AllColumnAdapter;
import com.minonix.iportal.news.adapter.SiteAdapter;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.ToastUtil;
import com.minonix.iportal.util.Urls;
import com.luck.picture.lib.decoration.WrapContentLinearLayoutManager;
import com.minonix.iportal.view.GifMovieView;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 栏目编辑
 */
@SuppressWarnings("deprecation")
public class NewsColumnEditActivity extends SudyActivity {
    /**
     * Layout manager for the subscribed-columns list; it is created in onCreate and kept only for
     * that list.
     */
    private RecyclerView.LayoutManager layoutManager;
    /*
     * 数据
     */
    private List<String> listData = new ArrayList<>();
    /**
     * Backing list of the site adapter. It is always refilled with clear and addAll so the adapter
     * keeps the same list instance.
     */
    private List<SiteCategory> siteCategoryData = new ArrayList<>();
    /*
     * 数据库与适配器
     */
    private DBHelper dbHelper;
    private AllColumnAdapter allColumnAdapter;
    private SiteAdapter siteAdapter;
    /**
     * The three DAO fields are reassigned from the singleton helper inside the background tasks
     * right before each use, not once at startup.
     */
    private Dao<NavigationRss, Long> navRssDao;
    private Dao<SiteCategory, Long> siteCategoryDao;
    private Dao<RssOption, Long> rssOptionDao;
    /*
     * UI
     */
    private RecyclerView allColumnRecyclerView;
    private RecyclerView siteRecyclerView;
    private LinearLayout emptyLayout;
    private LinearLayout addSiteLinearLayout;
    private GifMovieView emptyView;
    /*
     * 其他变量
     */
    private String selectId;

    /**
     * Creates the DBHelper singleton lazily and caches it. Background tasks call this too, so the
     * first call may happen off the main thread.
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
        setContentView(R.layout.activity_edit_site);
    }

    @Override
    protected void initWidght() {
        super.initWidght();
        setTitleName(getResources().getString(R.string.all_column));
        showTitleRes(R.id.news_close);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.news_close) {
            Intent intent = new Intent();
            intent.putExtra("selectId", selectId);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
        return super.onMenuItemClick(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resets the global edit-mode flag so the screen opens out of edit mode; onKeyDown reads
        // this flag to decide whether Back leaves edit mode or leaves the screen.
        SeuMobileAppliaction.newsColumnEdit = false;
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("className", "NewsColumnEditActivity");
        eventValue.put("eventId", "rssColumnEdit");
        eventValue.put("value", "资讯订阅管理");
        // Logs an analytics event each time the editor is opened.
        MobclickAgent.onEventObject(activity, "rssColumnEdit", eventValue);
        // Column id chosen on the caller's screen. It goes to the adapter for highlighting and is
        // returned on close unless a type 5 event picks another one.
        selectId = getIntent().getStringExtra("selectId");
        allColumnRecyclerView = (RecyclerView) findViewById(R.id.all_column);
        siteRecyclerView = (RecyclerView) findViewById(R.id.site_columns);
        emptyLayout = (LinearLayout) findViewById(R.id.gench_empty_layout);
        addSiteLinearLayout = (LinearLayout) findViewById(R.id.add_site);
        emptyView = (GifMovieView) findViewById(R.id.gench_empty_view);
        siteAdapter = new SiteAdapter(activity, siteCategoryData);
        siteRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(activity));
        siteRecyclerView.setAdapter(siteAdapter);
        // The loading animation stays visible until the server reply arrives, or is hidden at once
        // when no user is logged in.
        emptyView.setMovieResource(R.drawable.iportal_loading);
        emptyLayout.setVisibility(View.VISIBLE);
        layoutManager = new WrapContentLinearLayoutManager(activity);
        allColumnRecyclerView.setLayoutManager(layoutManager);
        // The subscribed list holds a single placeholder entry. The real rows come from
        // AllColumnAdapter.navigationRssData and are redrawn through the item at canPosition.
        if (listData != null) {
            listData.clear();
        }
        listData.add("canDrag");
        allColumnAdapter = new AllColumnAdapter(activity, listData, selectId);
        allColumnRecyclerView.setAdapter(allColumnAdapter);
        // Only a logged-in user gets the add-site area; getNewTypeDataFromNet likewise sends no
        // request without a user.
        if (SeuMobileUtil.getCurrentUser() != null) {
            addSiteLinearLayout.setVisibility(View.VISIBLE);
        } else {
            addSiteLinearLayout.setVisibility(View.GONE);
        }
        // The local read and the network request run at the same time and don't depend on each
        // other; each refreshes its own list when it finishes.
        initData();
        getNewTypeDataFromNet();
    }

    private void initData() {
        // On API 16 and later the read runs on a new cached thread pool instead of the default
        // AsyncTask executor; older versions use plain execute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ExecutorService executorService = Executors.newCachedThreadPool();
            MyReadTask myReadTask = new MyReadTask();
            myReadTask.executeOnExecutor(executorService);
        } else {
            MyReadTask myReadTask = new MyReadTask();
            myReadTask.execute();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events are received only between onStart and onStop; anything posted while the screen is
        // stopped does not reach it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NewsFreshEvent event) throws SQLException, JSONException {
        if (event.type == 1) {
            NewsFragment.RssColumnEdited = true;
            AllColumnAdapter.navigationRssData.add(event.navigationRss);
            // All subscribed rows live inside the single canPosition item, so only that item is
            // redrawn.
            allColumnAdapter.notifyItemChanged(AllColumnAdapter.canPosition);
        } else if (event.type == 2) {
            NewsFragment.RssColumnEdited = true;
            MyReadSiteTask myReadSiteTask = new MyReadSiteTask();
            // Runs on the default AsyncTask executor; the refreshed sites replace siteCategoryData
            // when it finishes.
            myReadSiteTask.execute();
        } else if (event.type == 4) {
            siteAdapter.notifyDataSetChanged();
        } else if (event.type == 5) {
            NewsFragment.RssColumnEdited = true;
            NavigationRss rss = event.navigationRss;
            Intent intent = new Intent();
            // Returns the picked column's id as the result extra, unlike the close and back paths,
            // which return the incoming selectId.
            intent.putExtra("selectId", event.navigationRss.getId());
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else if (event.type == 3) {
            NewsFragment.RssColumnEdited = true;
            List<NavigationRss> listNa = event.listNa;
            // Runs on the main thread and removes every NavigationRss row, including rows of other
            // userIds, before listNa is written back.
            TableUtils.clearTable(getHelper().getConnectionSource(), NavigationRss.class);
            for (NavigationRss rss : listNa) {
                try {
                    NavigationRss nav = rss;
                    // A row that fails to save is logged and skipped, and the loop goes on with
                    // the rest.
                    navRssDao = DBHelper.getInstance(SeuMobileUtil.getContext()).getNavRssDao();
                    navRssDao.createOrUpdate(nav);
                } catch (SQLException e) {
                    e.printStackTrace();
                    SeuLogUtil.error(e);
                }
            }
            siteAdapter.notifyDataSetChanged();
            // The server sync starts only after the local table has been rewritten.
            saveColumns(listNa);
        }
    }

    /* 同步栏目 */
    private void saveColumns(final List<NavigationRss> listNa) throws JSONException {
        if (SeuMobileUtil.getCurrentUser() == null) {
            return;
        }
        String url = "";
        if (SeuMobileUtil.getCurrentUser() != null) {
            url = Urls.SaveUserSubUrl;
        }
        JSONArray jsonArray = new JSONArray();
        for (NavigationRss nav : listNa) {
            JSONObject jsonObject = new JSONObject();
            // Rows with queryType 0 or 1 are left out of the upload. For example, a list with
            // types 0, 2 and 2 sends an array of two objects, each with siteId, columnId, name and
            // id.
            if (nav.getQueryType() == 0 || nav.getQueryType() == 1) {
            } else {
                jsonObject.put("siteId", nav.getSiteId());
                jsonObject.put("columnId", nav.getColumnId());
                jsonObject.put("name", nav.getName());
                jsonObject.put("id", nav.getId());
                jsonArray.put(jsonObject);
            }
        }
        RequestParams params = new RequestParams();
        // The whole array is sent as one JSON string in the "subscription" form field, and the
        // request is marked as needing login.
        params.add("subscription", jsonArray.toString());
        params.setNeedLogin(true);
        SeuHttpClient.getClient().post(url, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                //訂閱信息更新時間
                PreferenceUtil.getInstance(activity).saveCacheUser(SeuMobileUtil.Rss_Main_Column_Time + MainActivity.isLogin, System.currentTimeMillis());
                // The update time was already saved above, before the result check, so it changes
                // even when the server reports failure. A result of "1" shows a success toast; any
                // other value shows a failure toast and logs "reason".
                try {
                    if (response != null) {
                        if (response.getString("result").equals("1")) {
                            ToastUtil.show("订阅同步成功");
                        } else {
                            ToastUtil.show("订阅同步失败");
                            SeuLogUtil.error("TAG", response.getString("reason"));
                        }
                    }
                } catch (JSONException e) {
                    SeuLogUtil.error(e);
                }
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // Network or HTTP failures only show the failure toast; nothing is retried and the
                // local table keeps its new contents.
                ToastUtil.show("订阅同步失败");
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && SeuMobileAppliaction.newsColumnEdit) {
                SeuMobileAppliaction.newsColumnEdit = false;
                allColumnAdapter.notifyDataSetChanged();
                siteAdapter.notifyDataSetChanged();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("selectId", selectId);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /*
     * 从网络获取信息
     */
    private void getNewTypeDataFromNet() {
        RequestParams params = new RequestParams();
        String url = "";
        if (SeuMobileUtil.getCurrentUser() != null) {
            url = Urls.QueryAllSiteAndColumnUrl;
            params.setNeedLogin(true);
        } else {
            emptyLayout.setVisibility(View.GONE);
            return;
        }
        SeuHttpClient.getClient().get(url, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                //訂閱信息更新時間
                PreferenceUtil.getInstance(getApplicationContext()).saveCacheUser(SeuMobileUtil.Rss_Main_Column_Time + MainActivity.isLogin, System.currentTimeMillis());
                Log.e("devlog", "待订阅接口请求");
                try {
                    if (response != null) {
                        if (response.getString("result").equals("1")) {
                            List<RssOption> column_list = new ArrayList<>();
                            List<SiteCategory> site_list = new ArrayList<>();
                            List<SiteCategory> sitecColumn_list = new ArrayList<>();
                            JSONArray data = response.getJSONArray("data");
                            for (int i = 0; i < data.length(); i++) {
                                List<RssOption> rssOptions = new ArrayList<>();
                                JSONObject siteBean = data.getJSONObject(i);
                                // Empty site objects are skipped. Columns with isChecked true are
                                // already subscribed and are dropped. The rest become RssOption
                                // rows whose id equals columnId and whose columnType is 2 when
                                // isChange is true, else 1.
                                if (siteBean != null && siteBean.length() != 0) {
                                    JSONArray columns = siteBean.getJSONArray("columns");
                                    for (int j = 0; j < columns.length(); j++) {
                                        JSONObject object = columns.getJSONObject(j);
                                        RssOption rssOption = new RssOption();
                                        // Worked case: site 7 has column A checked and column B
                                        // unchecked with isChange true. This yields one RssOption
                                        // with id and columnId of B, type 2 and siteId 7, and site
                                        // 7 goes into both site lists with that one child.
                                        if (!object.getBoolean("isChecked")) {
                                            rssOption.setId(object.getLong("columnId"));
                                            rssOption.setColumnType(object.getBoolean("isChange") ? 2 : 1);
                                            rssOption.setColumnName(object.getString("columnName"));
                                            rssOption.setColumnId(object.getLong("columnId"));
                                            rssOption.setSiteId(siteBean.getLong("siteId"));
                                            rssOption.setUserId(SeuMobileUtil.getCurrentUserId());
                                            rssOptions.add(rssOption);
                                            column_list.add(rssOption);
                                        }
                                    }
                                    SiteCategory siteCategory = new SiteCategory();
                                    SiteCategory siteCategoryAll = new SiteCategory();
                                    // sitecColumn_list, shown on screen, gets only sites with at
                                    // least one open column. site_list, stored in the database,
                                    // gets every site, including those whose children list is
                                    // empty.
                                    if (rssOptions.size() > 0) {
                                        siteCategory.setCategoryId(siteBean.getLong("siteId"));
                                        siteCategory.setName(siteBean.getString("siteName"));
                                        siteCategory.setChildrenColumns(rssOptions);
                                        sitecColumn_list.add(siteCategory);
                                    }
                                    siteCategoryAll.setCategoryId(siteBean.getLong("siteId"));
                                    siteCategoryAll.setName(siteBean.getString("siteName"));
                                    siteCategoryAll.setChildrenColumns(rssOptions);
                                    site_list.add(siteCategoryAll);
                                }
                            }
                            /* 加载栏目 */
                            siteCategoryData.clear();
                            siteCategoryData.addAll(sitecColumn_list);
                            siteAdapter.notifyDataSetChanged();
                            emptyLayout.setVisibility(View.GONE);
                            // After a successful load the empty view switches from the loading
                            // animation to the tip image.
                            emptyView.setMovieResource(R.drawable.newstip);
                            // Both inserts run on the default AsyncTask executor. MyInsertDBTask
                            // starts MyReadColumnToRssTask itself once its insert is done.
                            MyInsertDBTask myInsertDBTask = new MyInsertDBTask();
                            myInsertDBTask.execute(column_list);
                            /* 存储栏目 */
                            InsertSiteCategoryDBTask insertSiteCategoryDBTask = new InsertSiteCategoryDBTask();
                            insertSiteCategoryDBTask.execute(site_list);
                        } else {
                            // On a non-"1" result the loading layout stays visible and shows the
                            // no-data image, and the server's reason is logged.
                            emptyView.setMovieResource(R.drawable.no_data);
                            SeuLogUtil.error(TAG, response.getString("reason"));
                        }
                    }

                } catch (JSONException e) {
                    SeuLogUtil.error(e);
                }
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Loads the current user's visible navigation columns on a worker thread and copies them into
     * the adapter's static list. The redraw happens afterwards on the main thread.
     */
    class MyReadTask extends AsyncTask<Object, Integer, List<NavigationRss>> {
        @Override
        protected List<NavigationRss> doInBackground(Object... params) {
            List<NavigationRss> listNa = new ArrayList<>();
            try {
                navRssDao = getHelper().getNavRssDao();
                QueryBuilder<NavigationRss, Long> queryBuilder = navRssDao.queryBuilder();
                Where<NavigationRss, Long> where = queryBuilder.where();
                // Keeps rows with a non-zero id, isShowNav equal to 1 and a userId matching the
                // current user id converted to a string.
                listNa = where.ne("id", 0).and().eq("isShowNav", 1).and().eq("userId", SeuMobileUtil.getCurrentUserId() + "").query();

                // The static list is cleared before refilling, so a failed query leaves it empty
                // or partly filled; the exception is only logged.
                if (AllColumnAdapter.navigationRssData != null) {
                    AllColumnAdapter.navigationRssData.clear();
                }
                AllColumnAdapter.navigationRssData.addAll(listNa);
            } catch (Exception e) {
                e.printStackTrace();
                SeuLogUtil.error(e);
            }
            return listNa;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<NavigationRss> listNa) {
            // Runs on the main thread after the static list was filled; only the placeholder item
            // is redrawn.
            allColumnAdapter.notifyItemChanged(AllColumnAdapter.canPosition);
        }
    }

    /**
     * Expects params[0] to be the List of RssOption built from the server reply. It clears the
     * RssOption table and inserts the list in one batch, so the table ends up holding only the
     * latest reply.
     */
    class MyInsertDBTask extends AsyncTask<Object, Integer, List<RssOption>> {
        @Override
        protected List<RssOption> doInBackground(Object... params) {
            List<RssOption> listDio = (List<RssOption>) params[0];
            try {
                // Clearing comes first, so re-inserting the same column ids does not clash with
                // rows from an earlier load.
                TableUtils.clearTable(getHelper().getConnectionSource(), RssOption.class);
                rssOptionDao = getHelper().getRssOptionDao();
                insertColumnToRssDB(listDio);
            } catch (Exception e) {
                e.printStackTrace();
                SeuLogUtil.error(e);
            }
            return listDio;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<RssOption> listDio) {
            // The read-back starts only after the insert task has finished, so it sees the new
            // rows.
            MyReadColumnToRssTask myReadColumnToRssTask = new MyReadColumnToRssTask();
            myReadColumnToRssTask.execute();
            super.onPostExecute(listDio);
        }
    }

    class MyReadColumnToRssTask extends AsyncTask<Object, Integer, List<RssOption>> {
        @Override
        protected List<RssOption> doInBackground(Object... params) {
            List<RssOption> listDio = new ArrayList<>();
            try {
                rssOptionDao = getHelper().getRssOptionDao();
                QueryBuilder<RssOption, Long> builder = rssOptionDao.queryBuilder();
                Where<RssOption, Long> where = builder.where();
                listDio = where.eq("userId", SeuMobileUtil.getCurrentUserId() + "").query();
            } catch (Exception e) {
                e.printStackTrace();
                SeuLogUtil.error(e);
            }
            return listDio;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<RssOption> listDio) {
            super.onPostExecute(listDio);
        }

        /**
         * Reads max(sort) over the current user's NavigationRss rows with a raw query and narrows
         * the long to int; an SQLException is logged and gives 0.
         */
        public int queryMaxSort() {
            long count = 0;
            try {
                navRssDao = DBHelper.getInstance(SeuMobileUtil.getContext()).getNavRssDao();
                count = navRssDao.queryRawValue("select max(sort) from t_m_navigationrss where userId=?", SeuMobileUtil.getCurrentUserId() + "");
            } catch (SQLException e) {
                e.printStackTrace();
                SeuLogUtil.error(e);
                return 0;
            }
            return (int) count;
        }
    }

    /**
     * Reloads the site list after an edit. All SiteCategory rows are read on a worker thread, and
     * the per-site column lookup follows in onPostExecute on the main thread.
     */
    class MyReadSiteTask extends AsyncTask<Object, Integer, List<SiteCategory>> {
        @Override
        protected List<SiteCategory> doInBackground(Object... params) {
            List<SiteCategory> sitecColumn_list = new ArrayList<>();
            try {
                siteCategoryDao = getHelper().getSiteCategoryDao();
                sitecColumn_list = siteCategoryDao.queryForAll();
            } catch (Exception e) {
                e.printStackTrace();
                SeuLogUtil.error(e);
            }

            return sitecColumn_list;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<SiteCategory> listSide) {
            List<SiteCategory> site_list = new ArrayList<>();

            try {
                for (SiteCategory siteCategory : listSide) {
                    rssOptionDao = getHelper().getRssOptionDao();
                    QueryBuilder<RssOption, Long> builder = rssOptionDao.queryBuilder();
                    Where<RssOption, Long> where = builder.where();
                    List<RssOption> columns = where.eq("siteId", siteCategory.getCategoryId()).and().eq("userId", SeuMobileUtil.getCurrentUserId() + "").query();
                    SiteCategory siteCategoryAll = new SiteCategory();
                    if (columns.size() > 0) {
                        siteCategoryAll.setCategoryId(siteCategory.getCategoryId());
                        siteCategoryAll.setName(siteCategory.getName());
                        siteCategoryAll.setChildrenColumns(columns);
                        site_list.add(siteCategoryAll);
                    }
                }

            /* 加载栏目 */
                siteCategoryData.clear();
                siteCategoryData.addAll(site_list);
                siteAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
                SeuLogUtil.error(e);
            }
            super.onPostExecute(listSide);
        }

        /**
         * Same max(sort) query as in MyReadColumnToRssTask: current user's rows, result narrowed
         * to int, 0 on SQLException.
         */
        public int queryMaxSort() {
            long count = 0;
            try {
                navRssDao = DBHelper.getInstance(SeuMobileUtil.getContext()).getNavRssDao();
                count = navRssDao.queryRawValue("select max(sort) from t_m_navigationrss where userId=?", SeuMobileUtil.getCurrentUserId() + "");
            } catch (SQLException e) {
                e.printStackTrace();
                SeuLogUtil.error(e);
                return 0;
            }
            return (int) count;
        }
    }

    /**
     * Creates each RssOption inside one callBatchTasks call. rssOptionDao must be assigned before
     * this runs; MyInsertDBTask does that just before calling. An exception from create stops the
     * loop and propagates to the calling task.
     */
    private void insertColumnToRssDB(final List<RssOption> rssOptions) throws Exception {
        rssOptionDao.callBatchTasks(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                for (RssOption rssOption : rssOptions) {
                    rssOptionDao.create(rssOption);
                }
                return null;
            }
        });
    }

    /**
     * Batch-creates SiteCategory rows the same way. It needs siteCategoryDao assigned first, which
     * InsertSiteCategoryDBTask does right before the call.
     */
    private void insertSiteToRssDB(final List<SiteCategory> siteCategories) throws Exception {
        siteCategoryDao.callBatchTasks(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                for (SiteCategory siteCategory : siteCategories) {
                    siteCategoryDao.create(siteCategory);
                }
                return null;
            }
        });
    }

    /* 存储栏目 */
    class InsertSiteCategoryDBTask extends AsyncTask<Object, Integer, List<SiteCategory>> {
        /**
         * Expects params[0] to be the full site list from the server reply, including sites with
         * no open columns. It clears the SiteCategory table, then batch-inserts, and
         * MyReadSiteTask later reads these rows back.
         */
        @Override
        protected List<SiteCategory> doInBackground(Object... params) {
            List<SiteCategory> listSide = (List<SiteCategory>) params[0];
            try {
                TableUtils.clearTable(getHelper().getConnectionSource(), SiteCategory.class);
                siteCategoryDao = getHelper().getSiteCategoryDao();
                insertSiteToRssDB(listSide);
            } catch (Exception e) {
                e.printStackTrace();
                SeuLogUtil.error(e);
            }
            return listSide;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<SiteCategory> listSide) {
            super.onPostExecute(listSide);
        }
    }


}
