/*
 * Shows the app catalogue as a list of categories, each filled with cached apps read from the
 * local database. The static isNeedGetNet flag picks one of two routes. When it is false, the full
 * app list is downloaded, written to the database by MyInsertDBTask, and the categories are
 * fetched afterwards. When it is true, categories are fetched first, the list is filled from the
 * cached apps, and a fresh download follows. queryChildrenApps saves the flag as true, so later
 * unhides take the category-first route, and a failed download falls back to locally stored
 * categories through querySqLApps.
 */
package com.minonix.iportal.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.j256.ormlite.dao.Dao;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.luck.picture.lib.decoration.WrapContentLinearLayoutManager;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.MainActivity;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyFragment;
import com.minonix.iportal.WebAppActivity;
import com.minonix.iportal.app.adapter.SeuNewAppAdapter;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.DBQueryUtil;
import com.minonix.iportal.db.app.AppCategory;
import com.minonix.iportal.db.app.CacheApp;
import com.minonix.iportal.db.app.IportalApp;
import com.minonix.iportal.db.app.MicroApp;
import com.minonix.iportal.db.app.SecondCategory;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.search.SingleSearchActivity;
import com.minonix.iportal.util.AppCategoryUtil;
import com.minonix.iportal.util.AppCollectUtil;
import com.minonix.iportal.util.JSONObjectUtil;
import com.minonix.iportal.util.NetWorkHelper;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.minonix.iportal.view.GifMovieView;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 应用
 *
 */
@NBSInstrumented
public class SeuNewAppFragment extends SudyFragment {

    /**
     * Tracing handle for the instrumentation agent; nothing in this class reads or writes it.
     */
    public NBSTraceUnit _nbs_trace;

    private RecyclerView mSeuAppRecyclerView;

    private SeuNewAppAdapter adapter;

    /**
     * Animated view that plays either the loading animation or the no-data image, chosen in
     * showLoadingOrEmptyView.
     */
    private GifMovieView mEmptyView;

    private LinearLayout emptyLayout;

    /**
     * Assigned on each database access in insertAppToDb and getDataFromNet rather than once at
     * creation.
     */
    private Dao<CacheApp, Long> cappDao;

    /**
     * Static, so every instance shares it. It is reloaded from the cached preference each time the
     * fragment is unhidden, and it selects the route in initApp and whether the insert task or the
     * category query starts the other fetch.
     */
    public static boolean isNeedGetNet;

    private MainActivity mCtx;
    /**
     * Kept so that a new app download cancels one still in flight, leaving only the latest
     * response to rewrite the database.
     */
    private RequestHandle requestHandle;

    private Toolbar mToolBar;

    private String mPageName;

    private ImageView searchIv;

    /**
     * The same list instance is handed to the adapter, so it is always cleared and refilled in
     * place rather than replaced.
     */
    private List<AppCategory> appCategoryData = new ArrayList<>();

    /**
     * Sent as beginIndex on every app download together with pageSize 0; nothing in this class
     * changes it from 0.
     */
    private long beginIndex = 0;

    /**
     * True only while querySqLApps runs queryChildrenApps, which stops that call from starting
     * another download after a network failure.
     */
    private boolean fromLocalDb;

    public static SeuNewAppFragment newInstance() {
        SeuNewAppFragment fragment = new SeuNewAppFragment();
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be MainActivity; any other activity makes this cast throw
        // ClassCastException.
        mCtx = (MainActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        // Reports an analytics event for opening the app module; the page name built below is
        // later passed to onPageStart and onPageEnd.
        Map<String, Object> m = new HashMap<>();
        m.put("className", "SeuAppFragment");
        m.put("eventId", "app");
        m.put("value", "应用模块");
        MobclickAgent.onEventObject(activity, "app", m);
        mPageName = String.format(Locale.getDefault(), "fragment %d", 1);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }


    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.minonix.iportal.app.SeuNewAppFragment");
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.minonix.iportal.app.SeuNewAppFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.minonix.iportal.app.SeuNewAppFragment", container);
        View v = inflater.inflate(R.layout.fragment_new_seu_app, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.minonix.iportal.app.SeuNewAppFragment");
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mToolBar = view.findViewById(R.id.toolbar_img);
        // The toolbar gets the primary colour only when the image-toolbar preference is off;
        // otherwise the layout's own background is kept.
        if (!PreferenceUtil.getInstance(mCtx).queryPersistSysBoolean(SeuMobileUtil.isImgaeToolbar)){
            mToolBar.setBackgroundResource(R.color.primaryColor);
        }

        searchIv = view.findViewById(R.id.search_iv);
        mEmptyView = view.findViewById(R.id.empty_iv);
        emptyLayout = view.findViewById(R.id.empty_layout);
        mSeuAppRecyclerView = (RecyclerView) view.findViewById(R.id.seu_app_rv);
        adapter = new SeuNewAppAdapter(mCtx, appCategoryData);
        mSeuAppRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(activity));
        mSeuAppRecyclerView.setAdapter(adapter);
        // Starts in the loading state. The list becomes visible only once the insert task finishes
        // or the local fallback finds categories.
        showLoadingOrEmptyView(true, false);
        searchIv.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), SingleSearchActivity.class);
            // Category "3" tells the search screen which kind of result to search for.
            intent.putExtra("category", "3");
            startActivity(intent);
        });
        initApp();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment becomes visible again, the toolbar background and the route flag
        // are refreshed before the data reloads.
        if (!hidden) {
            if (!PreferenceUtil.getInstance(mCtx).queryPersistSysBoolean(SeuMobileUtil.isImgaeToolbar)){
                mToolBar.setBackgroundResource(R.color.primaryColor);
            } else {
                mToolBar.setBackgroundResource(R.color.transparent);
            }
            isNeedGetNet = PreferenceUtil.getInstance(activity).queryCacheSysBoolean(SeuMobileUtil.isNeedGetNet);
            initApp();
        }
    }


    /**
     * 初始化应用
     */

    private void initApp() {
        // With no network neither branch runs, so the view keeps whatever state it already shows,
        // including the loading animation on first display.
        if (!isNeedGetNet && NetWorkHelper.isNetworkAvailable(activity)) {
            fetchAppFromNet();
        } else if (isNeedGetNet && NetWorkHelper.isNetworkAvailable(activity)) {
            fetchAppCategoryData();
        }
    }

    /**
     * 请求应用分类数据
     */
    private void fetchAppCategoryData() {
        AppCategoryUtil appCategoryUtil;
        appCategoryUtil = new AppCategoryUtil(mCtx, 0);
        appCategoryUtil.setQueryNetListener(datas -> {
            // A null result and an empty list are handled separately.
            if (datas == null || datas.size() == 0) {
                if (datas != null && datas.isEmpty()) {
                    showLoadingOrEmptyView(false, true);
                } else {
                    // A null result clears the flag. On the category-first route it then starts the
                    // full network fetch, which is skipped when Urls.TargetType is 319. An empty
                    // list only shows the no-data view.
                    boolean fromCategoryRoute = isNeedGetNet;
                    isNeedGetNet = false;
                    if (fromCategoryRoute && Urls.TargetType != ConfigConstant.ClientType_byau) {
                        fetchAppFromNet();
                    }
                    showLoadingOrEmptyView(false, true);
                }
            } else {
                // Successful categories replace the shared list in place. The cached apps are then
                // attached to each category, but the loading view is not hidden here.
                appCategoryData.clear();
                appCategoryData.addAll(datas);
                adapter.notifyDataSetChanged();
                queryChildrenApps();
            }
        });
        appCategoryUtil.queryCategorys();
    }

    /**
     * 获取所有应用
     */
    private void fetchAppFromNet() {
        // A pending download is cancelled so that two responses never clear and refill the app
        // table one after the other.
        if (requestHandle != null && !requestHandle.isFinished()) {
            requestHandle.cancel(true);
        }
        RequestParams params = new RequestParams();
        String path;
        // Logged-in users query the authenticated endpoint and mark the request as needing login;
        // anonymous users get the anonymous endpoint.
        if (SeuMobileUtil.getCurrentUser() != null) {
            path = Urls.Query_Index_App_URL;
            params.setNeedLogin(true);
        } else {
            path = Urls.Query_Index_App_Anony_URL;
            params.setNeedLogin(false);
        }
        params.put("beginIndex", beginIndex);
        params.put("pageSize", 0);
        requestHandle = SeuHttpClient.getClient().post(path, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // On transport failure, categories and apps are taken from the local database
                // instead.
                querySqLApps();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                if (response != null) {
                    try {
                        // Only result "1" counts as success. The "ranks" array of data holds one
                        // entry per app, each turned into a CacheApp.
                        if (response.getString("result").equals("1")) {
                            JSONObject data = response.getJSONObject("data");
                            JSONArray array = data.getJSONArray("ranks");
                            List<CacheApp> cacheApps = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                CacheApp cacheApp = JSONObjectUtil.analysisCacheApp(array.getJSONObject(i));
                                cacheApps.add(cacheApp);
                            }
                            // The database write runs off the main thread, and its onPostExecute
                            // continues the loading sequence.
                            new MyInsertDBTask().execute(cacheApps);
                        } else {
                            // A server-side refusal also falls back to local data, and the reason
                            // text is logged.
                            querySqLApps();
                            SeuLogUtil.error("TAG", response.getString("reason"));
                        }
                        super.onSuccess(statusCode, headers, response);
                    } catch (Exception e) {
                        e.printStackTrace();
                        SeuLogUtil.error(e);
                    }
                }
            }

        });
    }

    /**
     * isLoading takes priority over isEmpty. With both false the list is shown and refreshed, for
     * example (true, x) gives the loading animation whatever x is.
     */
    private void showLoadingOrEmptyView(boolean isLoading, boolean isEmpty) {
        if (isLoading) {
            mSeuAppRecyclerView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.VISIBLE);
            mEmptyView.setMovieResource(R.drawable.iportal_loading);
        } else if (isEmpty) {
            mSeuAppRecyclerView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.VISIBLE);
            mEmptyView.setMovieResource(R.drawable.no_data);
        } else {
            mSeuAppRecyclerView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 获取app的category，并且获取其子元素
     */
    private void queryChildrenApps() {
        // Each category is filled from the local app table. Category id -1 holds the user's
        // collected apps instead of a database query.
        for (int i = 0; i < appCategoryData.size(); i ++) {
            int categoryId = (int) appCategoryData.get(i).getCategoryId();
            if (categoryId == -1) {
                List<CacheApp> appEntity = AppCollectUtil.listCollect();
                appCategoryData.get(i).setChildrenApps(appEntity);
            } else {
                // Matches ids wrapped in commas. For category 12, the pattern '%,12,%' matches a
                // categoryIds value of ",3,12," but not ",112,". Only apps with canEnter = 1 are
                // taken, in sort order.
                String sql = "select a.* from t_m_cacheapp a  where a.categoryIds like '%," + categoryId + ",%' and a.canEnter = 1  order by a.sort ;";
                List<CacheApp> cacheApps = DBQueryUtil.list(sql, CacheApp.class);
                List<SecondCategory> secondApps = DBQueryUtil.list("select a.* from tbl_SecondCategory a  where a.parentId = " + categoryId, SecondCategory.class);
                List<SecondCategory> secondApps1 = new ArrayList<>();
                // Without second-level categories, the apps go directly onto the category.
                if (secondApps.size() == 0) {
                    appCategoryData.get(i).setChildrenApps(cacheApps);
                } else  {
                    // With second-level categories, each one is filled by the same comma-wrapped
                    // match on its own id. Those with no apps are dropped, and the category gets
                    // only the remaining second-level groups.
                    for (int j = 0; j < secondApps.size(); j ++) {
                        List<CacheApp> apps1 = DBQueryUtil.list("select a.* from t_m_cacheapp a  where a.categoryIds like '%," + (int) secondApps.get(j).getSecondCategoryId() + ",%' and a.canEnter = 1  order by a.sort ;", CacheApp.class);
                        if (apps1.size() > 0) {
                            secondApps.get(j).setChildrenApps(apps1);
                            secondApps1.add(secondApps.get(j));
                        }
                    }
                    appCategoryData.get(i).setSecondApps(secondApps1);
                }
            }
        }
        adapter.notifyDataSetChanged();
        // When the flag is set and the tree was not loaded as a local fallback, the cached tree
        // shown above is followed by a fresh fetch, whose insert task redraws the list.
        if (isNeedGetNet && !fromLocalDb && NetWorkHelper.isNetworkAvailable(activity)) {
            fetchAppFromNet();
        }
        // Saves the flag as true so that the next unhide goes to the category-first route.
        PreferenceUtil.getInstance(activity).saveCacheSys(SeuMobileUtil.isNeedGetNet, true);
    }

    /**
     * 将获取到的app保存到数据库，先clear数据库
     */
    private void insertAppToDb(List<CacheApp> cacheApps) {
        try {
            cappDao = DBHelper.getInstance(mCtx).getCacheAppDao();
            // The whole table is cleared before the new rows are written, so apps missing from the
            // latest download disappear from every category.
            cappDao.executeRaw("delete from t_m_cacheapp");
            for (CacheApp app : cacheApps) {
                cappDao.createOrUpdate(app);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
    }

    /**
     * 点击应用之前，对应用做一次判断
     */
    private void preOpenApp(CacheApp cacheApp) {
        // 判断点击的app的authType是不是等于2或则5，等于2或5则无需登录即可打开
        if (cacheApp.getAuthType() == IportalApp.AUTHTYPE_ANONYMOUS || cacheApp.getAuthType() == IportalApp.AUTHTYPE_TRUSTEDANONYMOUS) {
            // 判断点击的app的type是不是URL类型，URL类型则跳转到打开webview界面
            if (cacheApp.getType() == MicroApp.AppType_URL || cacheApp.getType() == MicroApp.AppType_LocalHtml) {
                Intent intent = new Intent(mCtx, WebAppActivity.class);
                intent.putExtra("app", cacheApp);
                startActivity(intent);
            } else {
                openCollectApp(cacheApp);
            }
        } else {
            if (SeuMobileUtil.getCurrentUser() == null) {
                SeuMobileUtil.startLoginActivity(mCtx);
            } else {
                // 判断点击的app的type是不是URL类型，URL类型则跳转到打开webview界面
                if (cacheApp.getType() == MicroApp.AppType_URL || cacheApp.getType() == MicroApp.AppType_LocalHtml) {
                    Intent intent = new Intent(mCtx, WebAppActivity.class);
                    intent.putExtra("app", cacheApp);
                    startActivity(intent);
                } else {
                    openCollectApp(cacheApp);
                }
            }
        }
    }

    /**
     * 点击应用之后，进入该应用
     */
    private void openCollectApp(CacheApp app) {
        if (app == null)
            return;
        try {
            // testVersion must hold a JSON object. When it carries an "id", fresh details are
            // fetched for that id; otherwise the cached app opens directly. Text that is not JSON
            // throws, is logged, and nothing opens.
            JSONObject json = new JSONObject(app.getTestVersion());
            if (json.has("id")) {
                getDataFromNet(Long.parseLong(json.getString("id")));
            } else {
                AppCollectUtil.getInstance(mCtx).open(app);
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
    }

    /**
     * 获取应用的详情
     */
    private void getDataFromNet(long appId) {
        RequestParams params = new RequestParams();
        // The id comes from the app's testVersion JSON, not from the app's own record.
        params.put("id", appId);
        SeuHttpClient.getClient().post(Urls.Query_AppDetails_URL, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                if (response != null) {
                    try {
                        if (response.getString("result").equals("1")) {
                            JSONObject data = response.getJSONObject("data");
                            try {
                                cappDao = DBHelper.getInstance(mCtx).getCacheAppDao();
                                // The cached row with this id is updated with the fetched fields,
                                // or a new CacheApp is built when none exists, before it opens.
                                CacheApp app = cappDao.queryForId(appId);
                                if (app == null) {
                                    app = new CacheApp();
                                }
                                JSONObjectUtil.setApp(data, app);
                                AppCollectUtil.getInstance(mCtx).open(app);
                                adapter.notifyDataSetChanged();
                            } catch (SQLException e) {
                                e.printStackTrace();
                                SeuLogUtil.error(e);
                            }
                        } else {
                            // Any result other than "1" only logs the server's reason, and nothing
                            // opens.
                            SeuLogUtil.error(TAG, response.getString("reason"));
                        }
                    } catch (JSONException e) {
                        SeuLogUtil.error(e);
                    }
                }
                super.onSuccess(statusCode, headers, response);
            }
        });
    }

    /**
     * 从数据库中获取app的分类，并且根据分类得到相应分类下的app
     */
    private void querySqLApps() {
        // Same listener pattern as fetchAppCategoryData, but the categories are read locally.
        AppCategoryUtil appCategoryUtil;
        appCategoryUtil = new AppCategoryUtil(mCtx, 0);
        appCategoryUtil.setQueryNetListener(datas -> {
            if (datas != null && datas.size() != 0) {
                appCategoryData.clear();
                appCategoryData.addAll(datas);
                adapter.notifyDataSetChanged();
                // Without this flag, queryChildrenApps could start a new download while
                // isNeedGetNet is set. If that download failed, it would return here, and the
                // cycle could repeat with no network.
                fromLocalDb = true;
                queryChildrenApps();
                fromLocalDb = false;
                showLoadingOrEmptyView(false, false);
            } else if (datas != null && datas.isEmpty()) {
                showLoadingOrEmptyView(false, true);
            }
        });
        appCategoryUtil.failNetQueryCategorys();
    }


    @SuppressLint("StaticFieldLeak")
    class MyInsertDBTask extends AsyncTask<Object, Integer, List<CacheApp>> {

        @SuppressWarnings("unchecked")
        @Override
        protected List<CacheApp> doInBackground(Object... params) {
            List<CacheApp> appEntities;
            // params[0] must be a List of CacheApp; the cast is unchecked.
            appEntities = (List<CacheApp>) params[0];
            try {
                // 将获取到的app保存到数据库
                insertAppToDb(appEntities);
            } catch (Exception e) {
                SeuLogUtil.error(e);
            }
            // The downloaded list is returned even if the database write failed. The view
            // therefore reflects what was downloaded, not what was stored.
            return appEntities;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<CacheApp> result) {

            // An empty download shows the no-data view; otherwise the list becomes visible.
            showLoadingOrEmptyView(false, result.isEmpty());
            // On the download-first route, categories are fetched only after the database holds
            // the new apps, so their child queries see fresh rows. On the category-first route,
            // the categories were already loaded before this download.
            if (!isNeedGetNet) {
                fetchAppCategoryData();
            }
            super.onPostExecute(result);
        }

    }


    @Override
    public void onStart() {
        // Start and visibility callbacks only report to the instrumentation agent around the
        // standard behaviour.
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.minonix.iportal.app.SeuNewAppFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.minonix.iportal.app.SeuNewAppFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
