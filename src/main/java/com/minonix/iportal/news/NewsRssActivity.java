/*
 * Shows the child columns of one news site column as a pickable list. Rows come from a local
 * ORMLite cache, which is refetched from the server when the saved timestamp is more than twenty
 * minutes old and the site-and-column key is not marked fresh. For a logged-in user, the
 * subscription options are synced first, and they decide each row's subscribed flag and type.
 * Tapping a row returns the chosen column and the breadcrumb through setResult. Row buttons drill
 * into sub-columns or subscribe and unsubscribe. Background tasks hand off to one another in
 * onPostExecute, so loading is a chain that always ends in MyReadTask.
 */
package com.minonix.iportal.news;

import com.minonix.iportal.app.publisharticle.ArticleSiteSelectActivity;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.TableUtils;
import com.loopj.android.http.RequestParams;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.news.Column;
import com.minonix.iportal.db.news.RssOption;
import com.minonix.iportal.db.news.Site;
import com.minonix.iportal.db.news.NavigationRss;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.util.AlertDialogConfirmListener;
import com.minonix.iportal.util.AlertDialogUtil;
import com.minonix.iportal.util.DateUtil;
import com.minonix.iportal.util.NetWorkHelper;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.SeuUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.minonix.iportal.view.GifMovieView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import cz.msebera.android.httpclient.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsRssActivity extends SudyActivity {
    private ListView childColumnListView;
    private ColumnInnerAdapter childAdapter;
    private GifMovieView emptyView;
    /**
     * The adapter holds this same list instance, so the list is only cleared and refilled in
     * place, followed by notifyDataSetChanged; assigning a new list here would detach it from the
     * adapter.
     */
    private List<Column> childColumns = new ArrayList<Column>();
    /**
     * Breadcrumb of the columns entered so far, with the current column last; it is replaced by
     * the caller's "horArray" extra in onCreate and sent back with the result.
     */
    private ArrayList<Column> horColumns = new ArrayList<Column>();
    /**
     * Subscription options most recently loaded, either from the database in MyRssColumnReadTask
     * or from updateDataFromNet; each load clears it before adding.
     */
    private List<RssOption> rssColumns = new ArrayList<RssOption>();
    /**
     * Zero stands for the site's top level; the server request only sends a columnId when this is
     * non-zero, and it is part of every "siteId_columnId" cache key.
     */
    private long currentColumnId = 0;
    private Site site = new Site();
    /**
     * Time of the last successful column fetch for the current key, read from system preferences
     * just before deciding whether to go to the network.
     */
    private long columnRefreshTime = 0;
    /**
     * Time of the last subscription sync, read once from the per-user cache in onCreate; it is not
     * updated in memory after a sync.
     */
    private long rssColumnRefreshTime = 0;
    private Map<String, Boolean> needNetForColumns = new HashMap<String, Boolean>();//各栏目是否需要联网更新
    private boolean isLogin = false;
    /**
     * Cleared as soon as a subscription request starts, so later MyRssColumnReadTask runs take the
     * local branch; this breaks the otherwise endless network, insert, reread, network cycle,
     * because rssColumnRefreshTime is not refreshed in memory.
     */
    private boolean needQueryOnNet = true;
    private boolean repeatClickCheck = false;//是否有请求重复执行
    /**
     * Obtained lazily through getHelper, which the background tasks use to reach the DAOs.
     */
    private DBHelper dbHelper;

    private Dao<Column, Long> columnDao;
    private Dao<RssOption, Long> rssOptionDao;
    private Dao<NavigationRss, Long> navRssDao;

    /**
     * Returns the shared DBHelper instance, fetching it on first use and then reusing the cached
     * reference.
     */
    private DBHelper getHelper() {
        if (dbHelper == null) {
            dbHelper = DBHelper.getInstance(this);
        }
        return dbHelper;
    }

    /**
     * The launching intent must carry extras, because getExtras() is dereferenced directly for the
     * column id, site id and site name. The breadcrumb extra may be absent, which leaves
     * horColumns null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_rss);
        isLogin = SeuMobileUtil.getCurrentUser() != null;
        if (isLogin) {
        }

        Intent intent = getIntent();
        currentColumnId = intent.getExtras().getLong("currentParentColumnId");
        site.setId(intent.getExtras().getLong("siteId"));
        site.setSiteName(intent.getExtras().getString("siteName"));
        // A missing or empty site name falls back to a fixed default title.
        if (site.getSiteName() == null || site.getSiteName().isEmpty())
            site.setSiteName("新闻");
        rssColumnRefreshTime = PreferenceUtil.getInstance(this).queryCacheUserLong(SeuMobileUtil.Rss_Main_Column_Time);

        // The caller's breadcrumb loses its trailing entry here. A two-item list [A, B] becomes
        // [A], and a null or empty list is left unchanged.
        horColumns = (ArrayList<Column>) intent.getSerializableExtra("horArray");
        if (horColumns != null && horColumns.size() > 0)
            horColumns.remove(horColumns.size() - 1);
        // initData only starts AsyncTasks, and their onPostExecute runs on the main thread after
        // onCreate returns, so childAdapter and emptyView are assigned before any result reaches
        // them.
        initData();
        childColumnListView = (ListView) findViewById(R.id.nav_colomn_popwindow);
        childAdapter = new ColumnInnerAdapter(this, childColumns);
        childColumnListView.setAdapter(childAdapter);
        childColumnListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a row appends it to the breadcrumb and returns RESULT_OK with the site,
                // the chosen column id, the breadcrumb and the row position, then closes this
                // screen.
                Column c = childColumns.get(position);
                currentColumnId = c.getId();
                horColumns.add(c);
                Intent intent = new Intent();
                intent.putExtra("siteId", site.getId());
                intent.putExtra("siteName", site.getSiteName());
                intent.putExtra("currentColumnId", currentColumnId);
                intent.putExtra("horArray", horColumns);
                intent.putExtra("index", position);
                setResult(RESULT_OK, intent);
                NewsRssActivity.this.finish();
            }

        });
        // The empty view starts as the loading animation; MyReadTask switches it to the no-data
        // image when the final list is empty.
        emptyView = SeuUtil.setListEmptyView(getApplicationContext(), childColumnListView, R.drawable.iportal_loading);
        initActionBar();
    }

    /**
     * Back moves up one breadcrumb level instead of closing. For [A, B], B is removed and A's
     * children load; for [A], the list empties, the id resets to 0 and the top level loads; with
     * an empty or null list the screen exits.
     */
    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (horColumns != null && horColumns.size() > 0) {
                horColumns.remove(horColumns.size() - 1);
                if (horColumns.size() == 0) {
                    currentColumnId = 0;
                } else if (horColumns.size() > 0)
                    currentColumnId = horColumns.get(horColumns.size() - 1).getId();
                initData();
            } else {
                exitActivity();
            }
        }
    };
    /**
     * Close exits at once, without setting a result.
     */
    private View.OnClickListener rightListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            exitActivity();
        }
    };

    /**
     * Replaces the default action bar with a custom layout that has a left back button, a fixed
     * title and a right close button. The bar background and both buttons are passed to
     * dynamicAddSkinEnableView together with their default resources.
     */
    private void initActionBar() {
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setCustomView(R.layout.actionbar_common_one);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);

        View view = actionBar.getCustomView();

        RelativeLayout action_common_one = (RelativeLayout) view.findViewById(R.id.action_common_one);
        dynamicAddSkinEnableView(action_common_one, "background", R.color.actionbar_bg_normal);

        LinearLayout leftActionBar = (LinearLayout) view.findViewById(R.id.left_actionbar_base);
        leftActionBar.setOnClickListener(backListener);
        dynamicAddSkinEnableView(leftActionBar, "background", R.drawable.app_bg);

        TextView titleActionBar = (TextView) view.findViewById(R.id.title_actionbar_base);
        titleActionBar.setText("选择栏目");

        TextView rightActionBarText = (TextView) view.findViewById(R.id.right_actionbar_text_base);
        rightActionBarText.setText("关闭");

        GifMovieView rightActionBarIcon = (GifMovieView) view.findViewById(R.id.right_actionbar_icon_base);
        rightActionBarIcon.setImageDrawable(getResources().getDrawable(R.drawable.app_bg));

        LinearLayout rightActionBar = (LinearLayout) view.findViewById(R.id.right_actionbar_base);
        rightActionBar.setOnClickListener(rightListener);
        dynamicAddSkinEnableView(rightActionBar, "background", R.drawable.app_bg);

    }

    /**
     * overridePendingTransition is called right after finish so that the exit uses the
     * push-bottom-out animation and not the default one.
     */
    private void exitActivity() {
        NewsRssActivity.this.finish();
        this.overridePendingTransition(R.anim.hold, R.anim.push_bottom_out);
    }

    /**
     * Opens site selection with from=1; onActivityResult ignores results that carry this request
     * code.
     */
    public void startActivityForResult() {
        Intent intent = new Intent(this, ArticleSiteSelectActivity.class);
        intent.putExtra("from", "1");
        startActivityForResult(intent, SettingManager.SelectSite_ForResult);
    }

    /**
     * Only a successful login result has an effect here: the login state is read again, the
     * current key is forced to need a network load, and the data is reloaded.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode != SettingManager.SelectSite_ForResult) {
            if (requestCode == SettingManager.LoginActivity_ForResult) {
                isLogin = SeuMobileUtil.getCurrentUser() != null;
                needNetForColumns.put(site.getId() + "_" + currentColumnId, true);
                initData();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Clears the visible list first, so the old children disappear while loading. A logged-in user
     * goes through the subscription sync before columns are read; otherwise columns are read
     * straight from the cache.
     */
    private void initData() {
        childColumns.clear();
        if (isLogin)
            new MyRssColumnReadTask().execute();
        else
            new MyReadTask().execute();
    }

    /**
     * The hardware back key always closes the screen and does not walk the breadcrumb as the bar's
     * back button does.
     */
    @Override
    public void onBackPressed() {
        exitActivity();
    }

    /**
     * Posts the site id under two parameter names and adds the column id only below the top level.
     * Success saves the rows through MyInsertDBTask, and that task's follow-up read shows them.
     */
    private void getColumnByParentIdFromNet() {
        RequestParams params = new RequestParams();
        params.put("sId", "" + site.getId());
        params.put("siteParamId", "" + site.getId());
        if (currentColumnId != 0) {
            params.put("columnId", "" + currentColumnId);
        }
        SeuHttpClient.getClient().post(Urls.ColumnByParentId_URL, params, new SudyJsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The timestamp and the freshness flag are written before the response is
                // examined. A reply whose result is not "1" therefore still counts as a fetch for
                // the twenty-minute window.
                PreferenceUtil.getInstance(getApplicationContext()).saveCacheSys(SeuMobileUtil.Rss_Column_Time + site.getId() + "_" + currentColumnId, System.currentTimeMillis());
                needNetForColumns.put(site.getId() + "_" + currentColumnId, false);
                if (response != null) {
                    try {
                        if (response.getString("result").equals("1")) {
                            JSONArray data = response.getJSONArray("data");
                            List<Column> columns = new ArrayList<Column>();
                            for (int i = 0; i < data.length(); i++) {
                                Column column = new Column();
                                JSONObject object = data.getJSONObject(i);
                                column.setId(Long.parseLong(object.getString("id")));
                                column.setIconUrl(object.getString("iconUrl"));
                                column.setColumnName(object.getString("name"));
                                // hasChild is true only for the exact string "1"; any other value,
                                // including "0" or an empty string, counts as a leaf.
                                column.setHasChild(object.getString("hasChild") != null && object.getString("hasChild").equals("1") ? true : false);
                                column.setSiteId(site.getId());
                                // Rows are tagged with the site and the parent currently shown,
                                // which are the two fields MyReadTask filters on.
                                column.setParentColumnId(currentColumnId);
                                columns.add(column);
                            }
                            new MyInsertDBTask().execute(columns);
                        } else {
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
     * Replaces the cached children of the current parent: rows matching the parent and site are
     * deleted, then the new list is batch-inserted. onPostExecute starts MyReadTask, which now
     * finds the key marked fresh and shows the stored rows rather than fetching again.
     */
    class MyInsertDBTask extends AsyncTask<Object, Integer, List<Column>> {
        @Override
        protected List<Column> doInBackground(Object... params) {
            List<Column> columns = (List<Column>) params[0];
            try {
                columnDao = getHelper().getColumnDao();
                // Deleting before inserting keeps a column that the server dropped from lingering
                // in the cache, and keeps repeat fetches from adding duplicate rows.
                columnDao.executeRaw("delete from t_m_column where parentColumnId=? and siteId=?", "" + currentColumnId, "" + site.getId());
                insertDB(columns);

            } catch (Exception e) {
                e.printStackTrace();
                SeuLogUtil.error(e);
            }
            return columns;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<Column> result) {
            new MyReadTask().execute();
            super.onPostExecute(result);
        }
    }

    /**
     * Lets ORMLite run all the creates as one batch instead of committing row by row. columnDao
     * must already be assigned, as MyInsertDBTask does just before calling this.
     */
    private void insertDB(final List<Column> columns) throws Exception {
        columnDao.callBatchTasks(new Callable<Void>() {
            public Void call() throws Exception {
                for (Column column : columns) {
                    columnDao.create(column);
                }
                return null;
            }
        });

    }

    /**
     * Reads the children of the current parent for this site, then marks each one subscribed when
     * any stored option has the same site and column id. A matching column takes the option's
     * type; one without a match gets type 3. An option with site 5, column 12 and type 1 makes
     * column 12 subscribed with type 1.
     */
    class MyReadTask extends AsyncTask<Object, Integer, List<Column>> {
        @Override
        protected List<Column> doInBackground(Object... params) {
            List<Column> columnInners = new ArrayList<Column>();
            try {
                columnDao = getHelper().getColumnDao();
                QueryBuilder<Column, Long> builder = columnDao.queryBuilder();
                // Both conditions are needed, because column ids are only matched together with
                // their site; a parent id of 0 selects the site's top level.
                builder.where().eq("siteId", site.getId()).and().eq("parentColumnId", currentColumnId);
                columnInners = builder.query();

            } catch (Exception e) {
                e.printStackTrace();
                SeuLogUtil.error(e);
            }
            List<RssOption> rsss = new ArrayList<RssOption>();
            try {
                rssOptionDao = getHelper().getRssOptionDao();
                rsss = rssOptionDao.queryForAll();

            } catch (Exception e) {
                e.printStackTrace();
                SeuLogUtil.error(e);
            }
            boolean isRss = false;
            for (Column column : columnInners) {
                isRss = false;
                // The loop does not stop at the first match, so if several options match one
                // column, the last one's type is kept.
                for (RssOption rss : rsss) {
                    if (rss.getSiteId() == site.getId() && rss.getColumnId() == column.getId()) {
                        isRss = true;
                        column.setColumnType(rss.getColumnType());
                    }
                }
                column.setRss(isRss);
                if (!isRss)
                    column.setColumnType(3);
            }
            return columnInners;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * Chooses between the network and the cache. A missing key counts as needing a load, so a
         * key visited for the first time fetches once when the saved time is outside the
         * twenty-minute window and a network is available. While that fetch runs, the list stays
         * empty until the insert-then-read chain returns with the key set to false.
         */
        @Override
        protected void onPostExecute(List<Column> result) {
            childColumns.clear();
            boolean bool;
            if (!needNetForColumns.containsKey(site.getId() + "_" + currentColumnId))
                bool = true;
            else
                bool = needNetForColumns.get(site.getId() + "_" + currentColumnId);
            columnRefreshTime = PreferenceUtil.getInstance(getApplicationContext()).queryCacheSysLong(SeuMobileUtil.Rss_Column_Time + site.getId() + "_" + currentColumnId);
            if (!DateUtil.isInTwentyMinutes(columnRefreshTime) && bool && NetWorkHelper.isNetworkAvailable(getApplicationContext())) {
                getColumnByParentIdFromNet();
            } else {
                // Only the empty view's image changes; the list itself stays empty, so the no-data
                // image shows.
                if (result == null || result.size() == 0)
                    emptyView.setMovieResource(R.drawable.no_data);
                for (Column c : result) {
                    childColumns.add(c);
                }
            }
            childAdapter.notifyDataSetChanged();
            super.onPostExecute(result);
        }
    }

    /**
     * Fetches the recommended and user subscriptions with a login-required GET. Every failure path
     * except a JSON parse error falls back to MyReadTask, so the column list still loads from the
     * cache.
     */
    private void getDataFromNet() {
        String url = Urls.QueryRecAndUserSub_URL;
        // Set before the request so that the MyRssColumnReadTask started after the options are
        // stored reads locally instead of calling this method again.
        needQueryOnNet = false;
        RequestParams params = new RequestParams();
        params.setNeedLogin(true);
        SeuHttpClient.getClient().get(url, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                new MyReadTask().execute();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                PreferenceUtil.getInstance(getApplicationContext()).saveCacheUser(SeuMobileUtil.Rss_Main_Column_Time, System.currentTimeMillis());
                if (response != null) {
                    try {
                        if (response.getString("result").equals("1")) {
                            JSONObject jsonData = response.getJSONObject("data");
                            String ifSysUpdate = jsonData.getString("update");

                            //订阅广场清空
                            rsss.clear();
                            JSONArray data = jsonData.getJSONArray("subs");
                            for (int i = 0; i < data.length(); i++) {
                                RssOption c = new RssOption();
                                JSONObject object = data.getJSONObject(i);
                                if (object != null && object.length() != 0) {
                                    // Option ids join the server id and the type with a comma; id
                                    // 7 with type 2 becomes "7,2", so the same id under two types
                                    // gives two separate rows.
                                    c.setId(object.getLong("id") + "," + object.getString("type"));
                                    c.setColumnName(object.getString("columnName"));
                                    c.setColumnType(Integer.parseInt(object.getString("type").toString()));
                                    c.setColumnId(object.getLong("columnId"));
                                    c.setSiteId(object.getLong("siteId"));
                                    rsss.add(c);
                                }
                            }
                            // When the server reports a system update, the parsed list is not
                            // stored. A confirm dialog is shown, and only confirming calls
                            // updateDataFromNet; meanwhile the columns load at once from the
                            // existing cache.
                            if (ifSysUpdate.equals("1")) {
                                AlertDialogUtil.confirm(activity, new AlertDialogConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        updateDataFromNet(); //系统同步数据后直接入库
                                    }
                                }, new String[]{"系统订阅有更新，是否立即同步？"});
                                new MyReadTask().execute();
                            } else {
                                // Without a system update, the parsed options replace the stored
                                // ones, and the task's follow-up rereads options and then columns.
                                new MyInsertRssColumnDBTask().execute(rsss);
                            }
                        } else {
                            SeuLogUtil.error(TAG, response.getString("reason"));
                            new MyReadTask().execute();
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
     * Fetches the navigation entries and the subscription options together, then replaces both
     * tables through MyUpdateDBTask, whose follow-up reloads the columns so that subscribed flags
     * reflect the new options. Unlike getDataFromNet, a failure here starts no further load.
     */
    private void updateDataFromNet() {
        String url = Urls.UpdateSysRssColumns_URL;
        needQueryOnNet = false;
        RequestParams params = new RequestParams();
        params.setNeedLogin(true);
        SeuHttpClient.getClient().get(url, params, new SudyJsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response != null) {
                    try {
                        if (response.getString("result").equals("1")) {
                            JSONObject jsonData = response.getJSONObject("data");

                            JSONArray dataNav = jsonData.getJSONArray("navigate");
                            List<NavigationRss> navv = new ArrayList<NavigationRss>();
                            for (int i = 0; i < dataNav.length(); i++) {
                                NavigationRss nav = new NavigationRss();
                                JSONObject object = dataNav.getJSONObject(i);
                                if (object != null && object.length() != 0) {
                                    nav.setId(object.getLong("id"));
                                    nav.setName(object.getString("name"));
                                    nav.setIconUrl(object.getString("iconUrl"));
                                    nav.setQueryType(Integer.parseInt(object.getString("type").toString()));
                                    nav.setColumnId(object.getLong("columnId"));
                                    nav.setSiteId(object.getLong("siteId"));
                                    nav.setSort(Integer.parseInt(object.getString("sort").toString()));
                                    navv.add(nav);
                                }
                            }

                            // Option names come from "name" in this response, where getDataFromNet
                            // reads "columnName".
                            JSONArray dataopp = jsonData.getJSONArray("subs");
                            List<RssOption> opp = new ArrayList<RssOption>();
                            for (int i = 0; i < dataopp.length(); i++) {
                                RssOption op = new RssOption();
                                JSONObject object = dataopp.getJSONObject(i);
                                if (object != null && object.length() != 0) {
                                    op.setId(object.getLong("id") + "," + object.getString("type"));
                                    op.setColumnName(object.getString("name"));
                                    op.setColumnType(Integer.parseInt(object.getString("type").toString()));
                                    op.setColumnId(object.getLong("columnId"));
                                    op.setSiteId(object.getLong("siteId"));
                                    opp.add(op);
                                }
                            }

                            // The in-memory options are replaced at once, before the database
                            // write finishes in the background.
                            rssColumns.clear();
                            rssColumns.addAll(opp);
                            // The argument order matters: MyUpdateDBTask reads the navigation list
                            // from params[0] and the options from params[1].
                            new MyUpdateDBTask().execute(navv, opp);
                        } else {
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
     * Batch-inserts options; rssOptionDao must already be assigned, as MyInsertRssColumnDBTask
     * does just before calling this.
     */
    private void insertRssColumnDB(final List<RssOption> rsss) throws Exception {
        rssOptionDao.callBatchTasks(new Callable<Void>() {
            public Void call() throws Exception {
                for (RssOption c : rsss) {
                    rssOptionDao.create(c);
                }
                return null;
            }
        });
    }

    /**
     * Loads every stored subscription option, then decides whether a network sync is needed before
     * the columns are read.
     */
    class MyRssColumnReadTask extends AsyncTask<Object, Integer, List<RssOption>> {
        @Override
        protected List<RssOption> doInBackground(Object... params) {
            List<RssOption> rsss = new ArrayList<RssOption>();
            try {
                rssOptionDao = getHelper().getRssOptionDao();
                rsss = rssOptionDao.queryForAll();
            } catch (Exception e) {
                e.printStackTrace();
                SeuLogUtil.error(e);
            }
            return rsss;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<RssOption> result) {
            rssColumns.clear();
            // Local data is used when the last sync was within twenty minutes, when a sync has
            // already run on this screen, or when no network is available; only otherwise is
            // getDataFromNet called. Either way the chain ends in MyReadTask.
            if (DateUtil.isInTwentyMinutes(rssColumnRefreshTime) || !needQueryOnNet || !NetWorkHelper.isNetworkAvailable(getApplicationContext())) {
                rssColumns.addAll(result);
                new MyReadTask().execute();
            } else {
                getDataFromNet();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Holds the options parsed by getDataFromNet. The local variables named rsss in the tasks and
     * in userSubscription shadow this field.
     */
    List<RssOption> rsss = new ArrayList<RssOption>();


    /**
     * Empties the whole option table, for every site, and then inserts the given list.
     * onPostExecute reruns MyRssColumnReadTask, which takes the local branch because
     * needQueryOnNet is already false.
     */
    class MyInsertRssColumnDBTask extends AsyncTask<Object, Integer, List<RssOption>> {
        @Override
        protected List<RssOption> doInBackground(Object... params) {
            List<RssOption> rsss = (List<RssOption>) params[0];
            try {
                TableUtils.clearTable(getHelper().getConnectionSource(), RssOption.class);
                rssOptionDao = getHelper().getRssOptionDao();
                insertRssColumnDB(rsss);

            } catch (Exception e) {
                e.printStackTrace();
                SeuLogUtil.error(e);
            }
            return rsss;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<RssOption> result) {
            new MyRssColumnReadTask().execute();
            super.onPostExecute(result);
        }
    }


    //论更新只更新2个表，rssOption和navRss表
    class MyUpdateDBTask extends AsyncTask<Object, Integer, String> {
        /**
         * Clears the navigation and option tables, fetches their DAOs, and then refills both
         * through updateDB. The DAOs have to be assigned before updateDB, which uses the fields
         * directly.
         */
        @Override
        protected String doInBackground(Object... params) {
            List<NavigationRss> navv = (List<NavigationRss>) params[0];
            List<RssOption> opp = (List<RssOption>) params[1];
            try {
                //清空表
                TableUtils.clearTable(getHelper().getConnectionSource(), NavigationRss.class);
                navRssDao = getHelper().getNavRssDao();
                TableUtils.clearTable(getHelper().getConnectionSource(), RssOption.class);
                rssOptionDao = getHelper().getRssOptionDao();
                updateDB(navv, opp);
            } catch (Exception e) {
                e.printStackTrace();
                SeuLogUtil.error(e);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Rereads the columns so that their subscribed flags and types follow the replaced
         * options.
         */
        @Override
        protected void onPostExecute(String result) {
            new MyReadTask().execute();
            super.onPostExecute(result);
        }
    }

    /**
     * Runs two separate batches, navigation first. If the first one throws, the exception reaches
     * the task's catch and the options batch never runs, which leaves the option table empty after
     * the clear.
     */
    private void updateDB(final List<NavigationRss> navv, final List<RssOption> opp) throws Exception {
        navRssDao.callBatchTasks(new Callable<Void>() {
            public Void call() throws Exception {
                for (NavigationRss n : navv) {
                    navRssDao.create(n);
                }
                return null;
            }
        });
        rssOptionDao.callBatchTasks(new Callable<Void>() {
            public Void call() throws Exception {
                for (RssOption o : opp) {
                    rssOptionDao.create(o);
                }
                return null;
            }
        });

    }


    /**
     * Wraps the activity's childColumns by reference, so changes the activity makes appear after
     * notifyDataSetChanged. Row callbacks read and change the activity's breadcrumb, current
     * column and click guard.
     */
    class ColumnInnerAdapter extends BaseAdapter {
        private List<Column> columns = new ArrayList<Column>();
        private Activity mCtx;
        private LayoutInflater inflater;

        public ColumnInnerAdapter(Activity mCtx, List<Column> columns) {
            this.mCtx = mCtx;
            this.inflater = LayoutInflater.from(mCtx);
            this.columns = columns;
        }

        @Override
        public int getCount() {
            return columns.size();
        }

        @Override
        public Object getItem(int position) {
            return columns.get(position);
        }

        @Override
        public long getItemId(int position) {
            return columns.get(position).getId();
        }

        /**
         * Must cover every value returned by getItemViewType, which returns 0 to 3.
         */
        @Override
        public int getViewTypeCount() {
            return 4;
        }

        /**
         * The branch depends on hasChild and on whether the type is 0 or 1. With children, type 0
         * or 1 gives 0 and other types give 1; without children, type 0 or 1 gives 2 and other
         * types give 3. An unsubscribed leaf has type 3 from MyReadTask, so it maps to 3.
         */
        @Override
        public int getItemViewType(int position) {
            int type = -1;
            Column column = (Column) getItem(position);
            if (column.isHasChild()) {
                //分级
                if (column.getColumnType() == 0 || column.getColumnType() == 1)
                    type = 0;
                else
                    type = 1;
            } else {
                //没分级
                if (column.getColumnType() != 0 && column.getColumnType() != 1)
                    type = 3;
                else
                    type = 2;
            }

            return type;
        }

        /**
         * Builds or reuses a row. Visibility and listeners are set again on every call, because a
         * recycled row can carry state from another column. The subscribe button is hidden
         * entirely when the configured show type is RssShowType_NotNeed.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Column column = columns.get(position);
            ColumnHolder holder = null;
            if (convertView == null) {
                holder = new ColumnHolder();
                convertView = inflater.inflate(R.layout.item_nav_column_popwindow, null);
                holder.titleView = (TextView) convertView.findViewById(R.id.name_column_nav_popwindow);
                holder.childView = (TextView) convertView.findViewById(R.id.into_child_column_nav);
                holder.rssView = (TextView) convertView.findViewById(R.id.rss_column_nav);

            } else {
                holder = (ColumnHolder) convertView.getTag();
            }
            holder.titleView.setText(column.getColumnName());
            // The drill-down button makes this column the current parent, appends it to the
            // breadcrumb and reads its children. MyReadTask clears the shared list itself before
            // showing the result.
            if (column.isHasChild()) {
                holder.childView.setVisibility(View.VISIBLE);
                holder.childView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        currentColumnId = column.getId();
                        horColumns.add(column);
                        new MyReadTask().execute();
                    }
                });
            } else {
                holder.childView.setVisibility(View.GONE);
            }
            if (Urls.RssShowType == ConfigConstant.RssShowType_NotNeed)
                holder.rssView.setVisibility(View.GONE);
            else {
                // Made visible again before the branches, because a recycled row may have been
                // hidden by the branch for system-type columns.
                holder.rssView.setVisibility(View.VISIBLE);
                if (column.isRss()) {
                    if (isLogin) {
                        // A subscribed column of type 0 or 1 counts as a system subscription and
                        // cannot be unsubscribed; any other type gets a red unsubscribe button
                        // that asks for confirmation first.
                        if (column.getColumnType() != 0 && column.getColumnType() != 1) {

                            holder.rssView.setText(getString(R.string.unrss_column));
                            holder.rssView.setTextColor(getResources().getColor(R.color.red_tip));
                            holder.rssView.setBackgroundResource(R.drawable.corner_view_column_rss_delete);
                            holder.rssView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AlertDialogUtil.confirm(activity, new AlertDialogConfirmListener() {
                                        @Override
                                        public void onConfirm() {
                                            // The guard is checked after the dialog is confirmed,
                                            // so a second request cannot start while one is still
                                            // in flight; userSubscription's callbacks reset it.
                                            if (!repeatClickCheck) {
                                                repeatClickCheck = true;
                                                userSubscription(false, position);
                                            }
                                        }
                                    }, new String[]{"您正在退订这个栏目，确认继续？"});
                                }
                            });
                        } else {
                            holder.rssView.setText(getString(R.string.unrss_column));
                            holder.rssView.setTextColor(getResources().getColor(R.color.dialog_text_bg));
                            holder.rssView.setBackgroundResource(R.drawable.corner_view_column_rss_canot);
                            holder.rssView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    toast("对不起，这是系统订阅，无法退订哦！");
                                }
                            });
                        }
                    } else {
                        holder.rssView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AlertDialogUtil.confirm(activity, new AlertDialogConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        SeuMobileUtil.startLoginActivityForResult(mCtx);
                                    }
                                }, new String[]{"退订需要登录", "", "登录"});

                            }
                        });

                    }
                } else {
                    // For an unsubscribed column and a logged-in user, only types 2 and 3 offer a
                    // subscribe button; other types hide the button.
                    if (isLogin) {
                        if (column.getColumnType() == 3 || column.getColumnType() == 2) {
                            holder.rssView.setText(mCtx.getString(R.string.rss_column));
                            holder.rssView.setTextColor(getResources().getColor(R.color.concat_name_bg));
                            holder.rssView.setBackgroundResource(R.drawable.corner_view_column_child);
                            holder.rssView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!repeatClickCheck) {
                                        repeatClickCheck = true;
                                        userSubscription(true, position);
                                    }
                                }
                            });
                        } else {
                            holder.rssView.setVisibility(View.GONE);
                        }
                    } else {
                        // Logged-out users get a login prompt in place of the subscribe action.
                        holder.rssView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AlertDialogUtil.confirm(activity, new AlertDialogConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        SeuMobileUtil.startLoginActivityForResult(mCtx);
                                    }
                                }, new String[]{"订阅需要登录", "", "登录"});
                            }
                        });

                    }

                }
            }
            // The holder is stored on every call; a recycled view already has it, and a newly
            // inflated one gets it here.
            convertView.setTag(holder);
            return convertView;
        }


        /**
         * 订阅与退订功能
         */
        private void userSubscription(final boolean isAdd, final int position) {
            // Subscribes or unsubscribes the column at the given position. The single entry is
            // sent as a single-quoted string; site 5, column 12, name News gives
            // [{'siteId':5,'columnId':12,'columnName':'News'}]. The row's flag and the database
            // change only when the result is "1".
            String url;
            if (isAdd)
                url = Urls.AddUserSub_URL;
            else
                url = Urls.CancelUserSub_URL;


            RequestParams params = new RequestParams();
            String columnIds = "[{'siteId':" + site.getId() + ",'columnId':" + columns.get(position).getId() + ",'columnName':" + "'" + columns.get(position).getColumnName() + "'" + "}]";
            params.put("columnIds", columnIds);
            params.setNeedLogin(true);
            SeuHttpClient.getClient().post(url, params, new SudyJsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    // Releasing the guard on failure lets the user try again.
                    repeatClickCheck = false;
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    if (response != null) {
                        try {
                            if (response.getString("result").equals("1")) {
                                // Unsubscribing clears the in-memory flag and removes the column's
                                // option and navigation rows in the background.
                                if (!isAdd) {
                                    columns.get(position).setRss(false);
                                    //数据库处理
                                    new MyDeleteDBTask().execute(columns.get(position));
                                } else {
                                    // The type is left unchanged, so an ordinary column of type 3
                                    // redraws with the red unsubscribe button once this flag is
                                    // set.
                                    columns.get(position).setRss(true);
                                    //数据库处理，需要更新noitce导航与rssoption

                                    List<RssOption> rsss = new ArrayList<RssOption>();
                                    List<NavigationRss> navv = new ArrayList<NavigationRss>();

                                    JSONObject data = response.getJSONObject("data");
                                    JSONArray rsssArray = data.getJSONArray("userSub");
                                    JSONArray navvArray = data.getJSONArray("navigate");
                                    for (int i = 0; i < rsssArray.length(); i++) {
                                        RssOption c = new RssOption();
                                        JSONObject object = rsssArray.getJSONObject(i);
                                        if (object != null && object.length() != 0) {
                                            c.setId(object.getLong("id") + "," + object.getString("type"));
                                            c.setColumnName(object.getString("name"));
                                            c.setColumnType(Integer.parseInt(object.getString("type").toString()));
                                            c.setColumnId(object.getLong("columnId"));
                                            c.setSiteId(object.getLong("siteId"));
                                            c.setRss(true);
                                            rsss.add(c);
                                        }
                                    }

                                    for (int i = 0; i < navvArray.length(); i++) {
                                        NavigationRss c = new NavigationRss();
                                        JSONObject object = navvArray.getJSONObject(i);
                                        if (object != null && object.length() != 0) {
                                            c.setId(object.getLong("id"));
                                            c.setName(object.getString("name"));
                                            c.setQueryType(Integer.parseInt(object.getString("type").toString()));
                                            c.setColumnId(object.getLong("columnId"));
                                            c.setSiteId(object.getLong("siteId"));
                                            navv.add(c);
                                        }
                                    }

                                    // The new options and navigation entries from the response are
                                    // written in the background; rows with the same id are
                                    // updated, not duplicated.
                                    new MyAddDBTask().execute(rsss, navv);
                                }
                                // Redraws the rows so the button reflects the flag that was just
                                // changed, without waiting for the database task.
                                ColumnInnerAdapter.this.notifyDataSetChanged();
                            } else {
                                SeuLogUtil.error(TAG, response.getString("reason"));
                            }
                        } catch (JSONException e) {
                            SeuLogUtil.error(e);
                        }
                    }
                    super.onSuccess(statusCode, headers, response);
                    // Released only after the response is handled, so a click that arrives while
                    // the callback is still running is ignored.
                    repeatClickCheck = false;
                }


                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
        }


        /**
         * Caches the three row views so that reused rows skip findViewById.
         */
        class ColumnHolder {
            TextView titleView;
            TextView childView;
            TextView rssView;
        }


        /**
         * Marks each returned column as subscribed in the column table, creates or updates its
         * option, then creates or updates the navigation entries. Nothing follows in
         * onPostExecute, because the adapter has already redrawn from the in-memory flag.
         */
        class MyAddDBTask extends AsyncTask<Object, Integer, String> {
            @Override
            protected String doInBackground(Object... params) {
                List<RssOption> rsss = (List<RssOption>) params[0];
                List<NavigationRss> navv = (List<NavigationRss>) params[1];
                try {
                    columnDao = getHelper().getColumnDao();
                    rssOptionDao = getHelper().getRssOptionDao();
                    navRssDao = getHelper().getNavRssDao();
                    for (RssOption rss : rsss) {
                        // The column row is matched on both column id and site id, taken from the
                        // option itself rather than from the current site.
                        columnDao.executeRaw("update t_m_column set isRss = 1 where id=? and siteId=? ", "" + rss.getColumnId(), "" + rss.getSiteId());
                        rssOptionDao.createOrUpdate(rss);
                    }
                    for (NavigationRss nav : navv) {
                        navRssDao.createOrUpdate(nav);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SeuLogUtil.error(e);
                }
                return "";
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
            }
        }

        /**
         * Undoes a subscription in the database: the column's options and navigation entries for
         * the current site are deleted, and its subscribed flag is reset, so the next MyReadTask
         * also sees it as not subscribed.
         */
        class MyDeleteDBTask extends AsyncTask<Object, Integer, Column> {
            @Override
            protected Column doInBackground(Object... params) {
                Column column = (Column) params[0];
                try {
                    columnDao = getHelper().getColumnDao();
                    rssOptionDao = getHelper().getRssOptionDao();
                    navRssDao = getHelper().getNavRssDao();
                    rssOptionDao.executeRaw("delete from t_m_rssoption where columnId=? and siteId=? ", "" + column.getId(), "" + site.getId());
                    columnDao.executeRaw("update t_m_column set isRss = 0 where id=? and siteId=? ", "" + column.getId(), "" + site.getId());
                    navRssDao.executeRaw("delete from t_m_navigationrss  where columnId=? and siteId=? ", "" + column.getId(), "" + site.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                    SeuLogUtil.error(e);
                }
                return column;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(Column result) {
                super.onPostExecute(result);
            }
        }
    }


}
