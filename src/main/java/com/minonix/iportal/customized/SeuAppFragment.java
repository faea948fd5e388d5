/*
 * Shows the app portal as a grid of app categories, each section filled from a local cache table,
 * and opens an app when its tile is tapped. Loading runs in two stages chained through callbacks.
 * fetchAppFromNet requests the app list, and MyInsertDBTask rewrites the cache table off the main
 * thread. fetchAppCategoryData then loads the categories, and queryChildrenApps fills each one
 * from the table. The static isNeedGetNet flag, mirrored into cached preferences, decides which
 * stage starts and whether the other follows; network or server failure falls back to
 * querySqLApps, which builds the grid from local data only.
 */
package com.minonix.iportal.customized;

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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.j256.ormlite.dao.Dao;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.SudyFragment;
import com.minonix.iportal.WebAppActivity;
import com.minonix.iportal.app.adapter.RecyGridSpacingItem;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.DBQueryUtil;
import com.minonix.iportal.db.app.AppCategory;
import com.minonix.iportal.db.app.CacheApp;
import com.minonix.iportal.db.app.IportalApp;
import com.minonix.iportal.db.app.MicroApp;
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
import com.minonix.iportal.view.sectionedrv.SectionedSpanSizeLookup;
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

@NBSInstrumented
public class SeuAppFragment extends SudyFragment implements SeuAppSectionedAdapter.OnItemClickCallBack {

    /**
     * 加载报错是否能重新加载所有数据
     */
    public static boolean isNeedGetNet = false;
    public NBSTraceUnit _nbs_trace;
    /**
     * 页面名称
     */
    private String mPageName;
    private Toolbar mToolBar;
    private ImageView searchIv;
    /**
     * 加载网络数据的view
     */
    private GifMovieView mEmptyView;
    private LinearLayout emptyLayout;
    /**
     * 个人应用和推荐应用
     */
    private RecyclerView mSeuAppRecyclerView;
    private SeuAppSectionedAdapter adapter;
    /**
     * 请求服务器标识
     */
    private RequestHandle requestHandle;
    /**
     * 缓存应用数据表
     */
    private Dao<CacheApp, Long> cappDao;
    /**
     * The adapter is given this same list object in onViewCreated, so it is only ever cleared and
     * refilled in place; assigning a new list here would leave the adapter showing the old one.
     */
    private List<AppCategory> appCategoryData = new ArrayList<>();
    /**
     * Sent as beginIndex with every app-list request and never changed in this class, so each
     * request starts from 0.
     */
    private long beginIndex = 0;

    /**
     * Kept from onAttach and cast to SudyActivity in several methods, so the host must be a
     * SudyActivity or those casts throw ClassCastException.
     */
    private Context mCtx;

    public static SeuAppFragment newInstance() {
        SeuAppFragment fragment = new SeuAppFragment();
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mCtx = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        Map<String, Object> param = new HashMap<>();
        param.put("className", "SeuAppFragment");
        param.put("eventId", "app");
        param.put("value", "应用模块");
        MobclickAgent.onEventObject(activity, "app", param);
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
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.minonix.iportal.customized.SeuAppFragment");
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.minonix.iportal.customized.SeuAppFragment");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.minonix.iportal.customized.SeuAppFragment", container);
        View v = inflater.inflate(R.layout.fragment_seu_app, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.minonix.iportal.customized.SeuAppFragment");
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mToolBar = view.findViewById(R.id.toolbar_img);
        // Only the non-image case sets a colour here; when the preference is true the toolbar
        // keeps the layout's background until onHiddenChanged sets it transparent.
        if (!PreferenceUtil.getInstance(mCtx).queryPersistSysBoolean(SeuMobileUtil.isImgaeToolbar)) {
            mToolBar.setBackgroundResource(R.color.primaryColor);
        }

        searchIv = view.findViewById(R.id.search_iv);

        mEmptyView = view.findViewById(R.id.empty_iv);
        emptyLayout = view.findViewById(R.id.empty_layout);
        mSeuAppRecyclerView = view.findViewById(R.id.seu_app_rv);
        adapter = new SeuAppSectionedAdapter(mCtx, appCategoryData);
        final int spanCount = 4;
        final GridLayoutManager layoutManager = new GridLayoutManager(mCtx, spanCount);
        layoutManager.setSpanSizeLookup(new SectionedSpanSizeLookup(adapter, layoutManager));
        mSeuAppRecyclerView.addItemDecoration(new RecyGridSpacingItem(spanCount, 10, false));
        mSeuAppRecyclerView.setLayoutManager(layoutManager);
        mSeuAppRecyclerView.setAdapter(adapter);
        // Must be set before any tile is tapped, since the adapter's click listener calls this
        // callback without a null check.
        adapter.setOnItemClickCallBack(this);

        // Shows the loading animation and hides the grid until a load path calls this method
        // again; with no network initApp starts nothing, so the animation stays.
        showLoadingOrEmptyView(true, false);
        searchIv.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), SingleSearchActivity.class);
            intent.putExtra("category", "3");
            startActivity(intent);
        });

        initApp();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs each time the fragment is shown again and re-reads the persisted flag, so once a
        // full load has saved it as true, the next show starts from cached categories instead of
        // the network app list.
        if (!hidden) {
            if (!PreferenceUtil.getInstance(mCtx).queryPersistSysBoolean(SeuMobileUtil.isImgaeToolbar)) {
                mToolBar.setBackgroundResource(R.color.primaryColor);
            } else {
                mToolBar.setBackgroundResource(R.color.transparent);
            }
            isNeedGetNet = PreferenceUtil.getInstance(activity).queryCacheSysBoolean(SeuMobileUtil.isNeedGetNet);
            initApp();
        }
    }

    private void initApp() {
        // Picks the starting stage from isNeedGetNet: false starts with the network app list, true
        // with the categories. When the network is unavailable neither branch runs and the views
        // stay as they are.
        if (!isNeedGetNet && NetWorkHelper.isNetworkAvailable(activity)) {
            // 网络请求应用
            fetchAppFromNet();
        } else if (isNeedGetNet && NetWorkHelper.isNetworkAvailable(activity)) {
            // 请求分类的应用信息
            fetchAppCategoryData();
        }
    }

    /**
     * 拉取应用分类
     */
    private void fetchAppCategoryData() {
        AppCategoryUtil appOperationUtil = new AppCategoryUtil((SudyActivity) mCtx, 0);
        appOperationUtil.setQueryNetListener(categories -> {
            if (categories != null && categories.size() != 0) {
                // 全部应用展示
                appCategoryData.clear();
                appCategoryData.addAll(categories);
                // The grid is made visible by MyInsertDBTask or querySqLApps, not here; this
                // branch only refreshes its contents.
                adapter.notifyDataSetChanged();

                // 从数据库查询各分类下的应用
                queryChildrenApps();
            } else if (categories != null && categories.isEmpty()) {
                showLoadingOrEmptyView(false, true);
            } else {
                // Null means the category query failed. The flag is reset so the app list is
                // fetched again, and its task then retries the categories. The app list is
                // fetched again only when the categories were loaded first.
                boolean retryApps = isNeedGetNet;
                // Worked case: with the flag true, the app list is requested again, and its insert
                // task sees the flag now false and asks for categories again. If that also returns
                // null, retryApps is false and the chain stops, so there is at most one retry.
                isNeedGetNet = false;
                if (retryApps && Urls.TargetType != ConfigConstant.ClientType_byau) {
                    fetchAppFromNet();
                }
                showLoadingOrEmptyView(false, true);
            }
        });
        appOperationUtil.queryCategorys();
    }

    /**
     * 从网络拉取应用列表，成功后写入数据库，失败时读取本地数据。
     */
    private void fetchAppFromNet() {
        // Cancels an unfinished earlier app-list request before starting a new one, so calls from
        // onViewCreated, onHiddenChanged and queryChildrenApps normally leave only the newest
        // response to rewrite the cache table.
        if (requestHandle != null && !requestHandle.isFinished()) {
            requestHandle.cancel(true);
        }
        // 提交到服务
        RequestParams params = new RequestParams();
        String url;
        // Logged-in users get the authenticated endpoint; without a current user the anonymous
        // endpoint is used and no login is required.
        if (SeuMobileUtil.getCurrentUser() != null) {
            url = Urls.Query_Index_App_URL;
            params.setNeedLogin(true);
        } else {
            url = Urls.Query_Index_App_Anony_URL;
            params.setNeedLogin(false);
        }
        params.put("beginIndex", beginIndex);
        params.put("pageSize", 0);
        requestHandle = SeuHttpClient.getClient().post(url, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                querySqLApps();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response != null) {
                    try {
                        String result = response.getString("result");
                        // Any result other than "1" is handled like a network failure: local data
                        // is shown and the server's reason is logged.
                        if (result.equals("1")) {
                            JSONObject data = response.getJSONObject("data");
                            // Each element of data.ranks becomes one CacheApp; a JSON error on any
                            // element drops into the catch below, so nothing is inserted, the base
                            // onSuccess is skipped and the loading view stays.
                            JSONArray jason_apps = data.getJSONArray("ranks");
                            List<CacheApp> apps = new ArrayList<>();
                            for (int i = 0; i < jason_apps.length(); i++) {
                                JSONObject jason_app = jason_apps.getJSONObject(i);
                                CacheApp app = JSONObjectUtil.analysisCacheApp(jason_app);
                                apps.add(app);
                            }
                            // The table rewrite runs on a background thread; the category stage
                            // starts from onPostExecute only after it finishes.
                            new MyInsertDBTask().execute(apps);
                        } else {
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
     * isInitLoading wins over isEmpty: (true, any) shows the loading animation, (false, true)
     * shows the no-data image, and (false, false) shows the grid and refreshes it. Both non-grid
     * cases hide the grid and reuse the same image view with a different animation.
     */
    private void showLoadingOrEmptyView(boolean isInitLoading, boolean isEmpty) {
        if (isInitLoading) {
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
     * Fills every category with its apps, read synchronously from the cache table on the calling
     * thread; category id -1 takes the collected-apps list instead of a table query.
     */
    private void queryChildrenApps() {
        for (int i = 0; i < appCategoryData.size(); i++) {
            int categoryId = (int) appCategoryData.get(i).getCategoryId();
            if (categoryId != -1) {
                // The like pattern matches only when the id sits between commas in categoryIds: id
                // 3 matches ",2,3,5," but not "3,5" or ",13,". Only rows with canEnter = 1 are
                // listed, ordered by sort.
                String altVsnSql = "select a.* from t_m_cacheapp a  where a.categoryIds like '%," + categoryId + ",%' and a.canEnter = 1  order by a.sort ;";
                List<CacheApp> res = DBQueryUtil.list(altVsnSql, CacheApp.class);
                appCategoryData.get(i).setChildrenApps(res);
            } else {
                List<CacheApp> res = AppCollectUtil.listCollect();
                appCategoryData.get(i).setChildrenApps(res);
            }
        }

        adapter.notifyDataSetChanged();
        // When this run began with the persisted flag set, the app list is refreshed from the
        // network after the cached view has been filled.
        if (isNeedGetNet && NetWorkHelper.isNetworkAvailable(activity)) {
            fetchAppFromNet();
        }
        // Persisting true makes the next onHiddenChanged start from cached categories. The static
        // field changes only when onHiddenChanged reads it back or the retry and offline paths
        // clear it.
        PreferenceUtil.getInstance(activity).saveCacheSys(SeuMobileUtil.isNeedGetNet, true);
    }

    @Override
    public void onItemClickCallBack(CacheApp cacheApp) {
        preOpenApp(cacheApp);
    }

    /**
     * 推荐应用入库操作，清空表数据后重新插入。
     */
    private void insertAppToDb(List<CacheApp> apps) {
        try {
            cappDao = DBHelper.getInstance(mCtx).getCacheAppDao();
            // 删除表数据
            cappDao.executeRaw("delete from t_m_cacheapp");
            // 插入数据表
            for (CacheApp app : apps) {
                cappDao.createOrUpdate(app);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
    }

    /**
     * 打开应用，网页类应用直接用WebAppActivity打开，其他应用走收藏应用的打开流程。
     */
    private void preOpenApp(CacheApp cacheApp) {
        // 这两类授权的应用不需要登录
        if (cacheApp.getAuthType() == IportalApp.AUTHTYPE_ANONYMOUS || cacheApp.getAuthType() == IportalApp.AUTHTYPE_TRUSTEDANONYMOUS) {
            // URL and local-HTML apps open directly in WebAppActivity with the CacheApp passed as
            // the "app" extra; every other type goes through openCollectApp.
            if (cacheApp.getType() == MicroApp.AppType_URL || cacheApp.getType() == MicroApp.AppType_LocalHtml) {
                Intent webapp = new Intent(mCtx, WebAppActivity.class);
                webapp.putExtra("app", cacheApp);
                startActivity(webapp);
            } else {
                openCollectApp(cacheApp);
            }
        } else {
            // Apps with any other auth type need a current user; without one, only the login
            // screen is opened and this tap does nothing more.
            if (SeuMobileUtil.getCurrentUser() == null) {
                SeuMobileUtil.startLoginActivity(mCtx);
            } else {
                if (cacheApp.getType() == MicroApp.AppType_URL || cacheApp.getType() == MicroApp.AppType_LocalHtml) {
                    Intent webapp = new Intent(mCtx, WebAppActivity.class);
                    webapp.putExtra("app", cacheApp);
                    startActivity(webapp);
                } else {
                    openCollectApp(cacheApp);
                }
            }
        }
    }

    private void openCollectApp(CacheApp app) {
        if (app == null) {
            return;
        }
        try {
            // testVersion must hold JSON text. An "id" field there means the app's details are
            // fetched from the server by that id before opening; otherwise the cached app is
            // opened as it is. Any parse failure, including a non-numeric id, is logged and
            // nothing opens.
            JSONObject appJsonObject = new JSONObject(app.getTestVersion());
            if (appJsonObject.has("id")) {
                long appId = Long.parseLong(appJsonObject.getString("id"));
                getDataFromNet(appId);
            } else {
                AppCollectUtil.getInstance(((SudyActivity) mCtx)).open(app);
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
    }

    /**
     * Fetches one app's details by id and opens it. The cached row with that id is reused when
     * present; otherwise a new CacheApp is filled from the response data.
     */
    private void getDataFromNet(final long id) {
        RequestParams params = new RequestParams();
        params.put("id", id);
        SeuHttpClient.getClient().post(Urls.Query_AppDetails_URL, params, new SudyJsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response != null) {
                    try {
                        String result = response.getString("result");
                        if (result.equals("1")) {
                            JSONObject data = response.getJSONObject("data");
                            try {
                                cappDao = DBHelper.getInstance(mCtx).getCacheAppDao();
                                CacheApp app = cappDao.queryForId(id);
                                if (app == null) {
                                    app = new CacheApp();
                                }
                                JSONObjectUtil.setApp(data, app);
                                AppCollectUtil.getInstance(((SudyActivity) mCtx)).open(app);
                                adapter.notifyDataSetChanged();
                            } catch (SQLException e) {
                                e.printStackTrace();
                                SeuLogUtil.error(e);
                            }
                        } else {
                            SeuLogUtil.error(TAG, response.getString("reason"));
                        }
                    } catch (JSONException e) {
                        SeuLogUtil.error(e);
                    }
                }
                // Unlike fetchAppFromNet, the base handler's onSuccess runs here even for a null
                // response or a JSON error, because this call sits outside the try.
                super.onSuccess(statusCode, headers, response);
            }
        });
    }

    @SuppressLint("StaticFieldLeak")
    class MyInsertDBTask extends AsyncTask<Object, Integer, List<CacheApp>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<CacheApp> doInBackground(Object... param) {
            List<CacheApp> apps = (List<CacheApp>) param[0];
            try {
                insertAppToDb(apps);
            } catch (Exception e) {
                SeuLogUtil.error(e);
            }
            // The fetched list is returned even if the insert failed, so onPostExecute chooses
            // between empty and grid from the server's count, not from what reached the table.
            return apps;
        }

        @Override
        protected void onPostExecute(List<CacheApp> result) {
            // Runs on the main thread. An empty server list shows the no-data image; otherwise the
            // grid is shown, though its sections stay empty until the category callback fills
            // them.
            showLoadingOrEmptyView(false, result.isEmpty());
            // 已经加载第一步数据，设置第二部的加载
            if (!isNeedGetNet) {
                // With the flag false this is the first stage of a full load, so categories
                // follow. With it true the categories were already loaded before this refresh and
                // are not reloaded.
                fetchAppCategoryData();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Offline path. Null categories leave the loading view as it is. The flag is reset first so
     * that queryChildrenApps does not start another network refresh.
     */
    private void querySqLApps() {
        isNeedGetNet = false;
        AppCategoryUtil appOperationUtil = new AppCategoryUtil((SudyActivity) mCtx, 0);
        appOperationUtil.setQueryNetListener(categories -> {
            if (categories != null && categories.size() != 0) {
                appCategoryData.clear();
                appCategoryData.addAll(categories);
                adapter.notifyDataSetChanged();

                // 从数据库查询各分类下的应用
                queryChildrenApps();
                // In this path the grid is shown only after queryChildrenApps has filled every
                // category.
                showLoadingOrEmptyView(false, false);
            } else if (categories != null && categories.isEmpty()) {
                showLoadingOrEmptyView(false, true);
            }
        });
        appOperationUtil.failNetQueryCategorys();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.minonix.iportal.customized.SeuAppFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.minonix.iportal.customized.SeuAppFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
