/*
 * Shows apps in a sectioned, four-column grid grouped by category, and opens the app the user
 * taps. The app list comes from the server and is written to the t_m_cacheapp table by a
 * background task. The categories are then loaded, and each one is filled from that table by SQL;
 * a category with id -1 is filled from the collected apps instead. The static isHfuNeedGetNet flag
 * sets the order: while it is false, apps load before categories, and while it is true, categories
 * load first and then refresh the apps. queryChildrenApps sets the cached preference that later
 * refreshes the flag. If the app request fails or returns a non-"1" result, categories stored
 * locally are shown instead.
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
import com.minonix.iportal.customized.SeuAppSectionedAdapter;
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
import com.minonix.iportal.util.AppHfuCategoryUtil;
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

/**
 * Receives grid taps from the adapter through OnItemClickCallBack. Several methods cast mCtx to
 * SudyActivity, so the host context must be one.
 */
@NBSInstrumented
public class HfuAppFragment extends SudyFragment implements SeuAppSectionedAdapter.OnItemClickCallBack {

    public NBSTraceUnit _nbs_trace;

    private Context mCtx;

    private RecyclerView mSeuAppRecyclerView;
    private GifMovieView mEmptyView;
    private LinearLayout emptyLayout;
    private SeuAppSectionedAdapter adapter;
    private Toolbar mToolBar;
    private ImageView searchIv;

    /**
     * Looked up from DBHelper again before each use in insertAppToDb and getDataFromNet.
     */
    private Dao<CacheApp, Long> cappDao;

    private String mPageName;
    /**
     * The adapter is built on this same list instance, so loaders clear and refill it in place and
     * then notify the adapter; assigning a new list here would leave the adapter showing the old
     * one.
     */
    private List<AppCategory> appCategoryData = new ArrayList<>();
    /**
     * Sent as beginIndex with each app-list request, and it stays 0 in this class.
     */
    private long beginIndex = 0;
    /**
     * Holds the latest app-list request so that fetchAppFromNet can cancel it if it is still
     * running before sending another.
     */
    private RequestHandle requestHandle;
    /**
     * Static, so all instances share it. False means the next load fetches the app list first;
     * true means categories first. It is reread from the cached preferences whenever the fragment
     * is shown again after being hidden.
     */
    public static boolean isHfuNeedGetNet = false;

    /**
     * True only while querySqLApps runs queryChildrenApps. This stops that call from sending
     * another app request after the network request has just failed.
     */
    private boolean fromLocalDb;

    public static HfuAppFragment newInstance() {
        return new HfuAppFragment();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.mCtx = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName()) ;
        super.onCreate(savedInstanceState);
        Map<String, Object> map = new HashMap<>();
        map.put("className", "HfuAppFragment");
        map.put("eventId", "app");
        map.put("value", "应用模块");
        MobclickAgent.onEventObject(activity, "app", map);
        // Gives the page name "fragment 1", which onResume and onPause pass to the analytics page
        // start and end calls.
        mPageName = String.format(Locale.getDefault(), "fragment %d", 1);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this.isVisible());
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.minonix.iportal.app.HfuAppFragment");
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.minonix.iportal.app.HfuAppFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.minonix.iportal.app.HfuAppFragment", container);
        View rootView = inflater.inflate(R.layout.fragment_seu_app, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.minonix.iportal.app.HfuAppFragment");
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mToolBar = view.findViewById(R.id.toolbar_img);
        // The toolbar gets a solid primary-color background unless the image-toolbar preference is
        // set; onHiddenChanged also handles the transparent case.
        if (!PreferenceUtil.getInstance(mCtx).queryPersistSysBoolean(SeuMobileUtil.isImgaeToolbar)) {
            mToolBar.setBackgroundResource(R.color.primaryColor);
        }

        searchIv = view.findViewById(R.id.search_iv);
        mEmptyView = view.findViewById(R.id.empty_iv);
        emptyLayout = view.findViewById(R.id.empty_layout);
        mSeuAppRecyclerView = view.findViewById(R.id.seu_app_rv);

        adapter = new SeuAppSectionedAdapter(mCtx, appCategoryData);
        GridLayoutManager layoutManager = new GridLayoutManager(mCtx, 4);
        layoutManager.setSpanSizeLookup(new SectionedSpanSizeLookup(adapter, layoutManager));
        mSeuAppRecyclerView.addItemDecoration(new RecyGridSpacingItem(4, 10, false));
        mSeuAppRecyclerView.setLayoutManager(layoutManager);
        mSeuAppRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickCallBack(this);
        // Starts in the loading state; the grid only becomes visible once a load calls
        // showLoadingOrEmptyView(false, false) or MyInsertDBTask finishes with a non-empty list.
        showLoadingOrEmptyView(true, false);

        searchIv.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), SingleSearchActivity.class);
            intent.putExtra("category", "3");
            startActivity(intent);
        });

        // On the first view the flag is still false (unless another instance changed it), so the
        // app list is normally fetched before the categories.
        initApp();

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Runs only when the fragment becomes visible. It reapplies the toolbar background,
        // because the preference may have changed while the fragment was hidden, and reloads using
        // the flag read from the cache.
        if (!hidden) {
            if (!PreferenceUtil.getInstance(mCtx).queryPersistSysBoolean(SeuMobileUtil.isImgaeToolbar)) {
                mToolBar.setBackgroundResource(R.color.primaryColor);
            } else {
                mToolBar.setBackgroundResource(R.color.transparent);
            }

            isHfuNeedGetNet = PreferenceUtil.getInstance(activity).queryCacheSysBoolean(SeuMobileUtil.isHfuNeedGetNet);
            initApp();
        }

    }

    /**
     * Example: flag false and online goes to fetchAppFromNet; flag true and online goes to
     * fetchAppCategoryData. With no network nothing is requested, and the current view stays as it
     * is, including the loading animation on first open.
     */
    private void initApp() {
        if (!isHfuNeedGetNet && NetWorkHelper.isNetworkAvailable(activity)) {
            fetchAppFromNet();
        } else {
            if (isHfuNeedGetNet && NetWorkHelper.isNetworkAvailable(activity)) {

                fetchAppCategoryData();//从网络查询应用分类
            }
        }
    }

    /**
     * Categories arrive through the listener. For a non-empty list, each category's apps are read
     * from the local table, which an earlier insert task filled.
     */
    private void fetchAppCategoryData() {

        AppHfuCategoryUtil appUtil = new AppHfuCategoryUtil((SudyActivity) mCtx, 0);
        appUtil.setQueryNetListener(data -> {
            if (data != null && data.size() != 0) {
                appCategoryData.clear();
                appCategoryData.addAll(data);
                adapter.notifyDataSetChanged();
                queryChildrenApps(); //根据分类去请求应用数据
            } else if (data != null && data.isEmpty()) {
                showLoadingOrEmptyView(false, true);
            } else {
                // A null result clears the flag, so the app list is fetched again from the server,
                // unless the flag was already clear or for one target type, and the empty view is
                // shown meanwhile.
                boolean refetchApps = isHfuNeedGetNet;
                isHfuNeedGetNet = false;
                //查询应用首页应用提示信息
                if (refetchApps && Urls.TargetType != ConfigConstant.ClientType_byau) {
                    fetchAppFromNet();
                }
                showLoadingOrEmptyView(false, true);
            }
        });
        appUtil.queryCategorys();
    }

    private void fetchAppFromNet() {
        // Cancels the running request so that two responses cannot both rewrite the table and each
        // start further loads.
        if (requestHandle != null && !requestHandle.isFinished()) {
            requestHandle.cancel(true);
        }
        RequestParams params = new RequestParams();
        String url;
        // A signed-in user gets the index URL with login required; otherwise the anonymous URL is
        // used without login.
        if (SeuMobileUtil.getCurrentUser() != null) {
            url = Urls.Query_Index_App_URL;
            //参数配置
            params.setNeedLogin(true);
        } else {
            url = Urls.Query_Index_App_Anony_URL;
            params.setNeedLogin(false);
        }
        params.put("beginIndex", beginIndex);
        params.put("pageSize", 0);
        requestHandle = SeuHttpClient.getClient().post(url, params, new SudyJsonHttpResponseHandler() {

            public void onSuccess(int statusCode, Header[] headers, JSONObject obj) {
                if (obj != null) {
                    try {
                        // A result of "1" means success. Any other value falls back to local
                        // categories and logs the reason. A missing key throws a JSONException,
                        // which the catch below logs, so neither branch finishes.
                        boolean result = obj.getString("result").equals("1");
                        if (result) {

                            // Each entry of data.ranks becomes a CacheApp. The whole list goes to
                            // MyInsertDBTask, so the table rewrite runs off the main thread.
                            JSONArray array = obj.getJSONObject("data").getJSONArray("ranks");
                            List<CacheApp> apps = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject app = array.getJSONObject(i);

                                CacheApp newapp = JSONObjectUtil.analysisCacheApp(app);
                                apps.add(newapp);
                            }
                            MyInsertDBTask task = new MyInsertDBTask();
                            task.execute(apps);
                        } else {
                            querySqLApps();
                            SeuLogUtil.error("TAG", obj
                                    .getString("reason"));
                        }
                        super.onSuccess(statusCode, headers, obj);
                    } catch (Exception e) {
                        e.printStackTrace();
                        SeuLogUtil.error(e);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // When the request fails, the locally stored categories are shown instead.
                querySqLApps();
            }
        });
    }

    /**
     * 切换加载中、空数据和列表的显示
     *
     * @param isLoading 是否显示加载中
     * @param isEmpty   非加载中时是否显示空数据，否则显示列表
     */
    private void showLoadingOrEmptyView(boolean isLoading, boolean isEmpty) {
        // Loading and empty both hide the grid and show the animated view, each with its own
        // drawable. Only the third case shows the grid and refreshes the adapter.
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
     * Replaces each category's children in place and then notifies the adapter once. It runs on
     * the calling thread, so the SQL queries block it until they finish.
     */
    private void queryChildrenApps() {
        for (int i = 0; i < appCategoryData.size(); i++) {
            // The id is narrowed to int before it is compared with -1 and put into the SQL text.
            int categoryId = (int) appCategoryData.get(i).getCategoryId();
            List<CacheApp> datas;
            if (categoryId != Integer.valueOf(-1)) {
                StringBuilder builder = new StringBuilder(
                        "select a.* from t_m_cacheapp a ");
                // The pattern only matches an id with a comma on each side. For example, id 5
                // matches a categoryIds value of ",3,5," but not ",15,". Only rows with canEnter =
                // 1 are returned, ordered by sort.
                builder.append(" where a.categoryIds like '%,");
                builder.append(categoryId);
                builder.append(",%' and a.canEnter = 1 ");
                builder.append(" order by a.sort ;");
                datas = DBQueryUtil.list(builder.toString(), CacheApp.class);
                appCategoryData.get(i).setChildrenApps(datas);
            } else {
                // The category with id -1 lists the collected apps instead of table rows.
                datas = AppCollectUtil.listCollect();
                appCategoryData.get(i).setChildrenApps(datas);
            }
        }

        adapter.notifyDataSetChanged();
        // When categories loaded first (flag true), this refreshes the app list from the server.
        // It is skipped for the local fallback and when offline.
        if (isHfuNeedGetNet && !fromLocalDb && NetWorkHelper.isNetworkAvailable(activity)) {
            fetchAppFromNet();
        }
        // Stores true in the cached preferences, so the next time the fragment is unhidden it
        // loads categories first.
        PreferenceUtil.getInstance(activity).saveCacheSys(SeuMobileUtil.isHfuNeedGetNet, true);
    }

    @Override
    public void onItemClickCallBack(CacheApp curApp) {
        preOpenApp(curApp);
    }

    /**
     * 插入应用至数据库
     *
     * @param apps
     */
    private void insertAppToDb(List<CacheApp> apps) {
        try {
            // Deletes every row and then writes each app, so the table holds only the latest list.
            // An SQLException ends the loop and is logged, leaving only the rows written before
            // it.
            cappDao = DBHelper.getInstance(mCtx)
                    .getCacheAppDao();
            cappDao.executeRaw("delete from t_m_cacheapp");
            for (CacheApp it : apps) {

                cappDao.createOrUpdate(it);
            }

        } catch (SQLException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }

    }

    /**
     * 跳转应用
     *
     * @param app 应用数据
     */
    private void preOpenApp(CacheApp app) {
        // Anonymous and trusted-anonymous apps open without login. Any other app needs a current
        // user; without one, the login screen starts and the app is not opened. URL and local-HTML
        // apps open in WebAppActivity with the app as an extra, and other types go to
        // openCollectApp.
        if (app.getAuthType() == IportalApp.AUTHTYPE_ANONYMOUS || app.getAuthType() == IportalApp.AUTHTYPE_TRUSTEDANONYMOUS) {
            if (app.getType() == MicroApp.AppType_URL
                    || app.getType() == MicroApp.AppType_LocalHtml) {
                Intent intent = new Intent(mCtx, WebAppActivity.class);
                intent.putExtra("app", app);
                startActivity(intent);
            } else {
                openCollectApp(app);// 默认应用
            }

        } else {
            if (SeuMobileUtil.getCurrentUser() == null) {
                SeuMobileUtil.startLoginActivity(mCtx);
            } else {
                if (app.getType() == MicroApp.AppType_URL
                        || app.getType() == MicroApp.AppType_LocalHtml) {
                    Intent intent = new Intent(mCtx, WebAppActivity.class);
                    intent.putExtra("app", app);
                    startActivity(intent);
                } else {
                    openCollectApp(app);// 默认应用
                }
            }
        }
    }

    private void openCollectApp(CacheApp app) {

        if (app == null) {
            return;
        }
        try {
            // testVersion is parsed as JSON. If it has an "id" key, details are fetched by that id
            // before opening; otherwise the app opens directly. Any exception, including a
            // testVersion that is not a JSON object, is logged and nothing opens.
            JSONObject test = new JSONObject(app.getTestVersion());
            if (test.has("id"))
                getDataFromNet(Long.parseLong(test.getString("id")));
            else {
                AppCollectUtil.getInstance((SudyActivity) mCtx).open(app);
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }

    }

    /**
     * On a result of "1", the cached app with this id (or a new one if none exists) is filled from
     * data, opened, and the adapter refreshed. On failure, nothing beyond the base handler runs.
     */
    private void getDataFromNet(final long appId) {
        RequestParams params = new RequestParams();
        params.put("id", appId);
        SeuHttpClient.getClient().post(Urls.Query_AppDetails_URL, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject obj) {
                if (obj != null) {
                    try {
                        if (obj.getString("result").equals("1")) {
                            JSONObject object = obj.getJSONObject("data");
                            try {
                                cappDao = DBHelper.getInstance(mCtx).getCacheAppDao();
                                // The lookup key is the id taken from testVersion, which came in
                                // as appId.
                                CacheApp app = cappDao.queryForId(appId);
                                if (app == null) {
                                    app = new CacheApp();
                                }
                                JSONObjectUtil.setApp(object, app);
                                AppCollectUtil.getInstance((SudyActivity) mCtx).open(app);
                                adapter.notifyDataSetChanged();

                            } catch (SQLException e) {
                                e.printStackTrace();
                                SeuLogUtil.error(e);
                            }
                        } else {
                            SeuLogUtil.error(HfuAppFragment.this.TAG, obj
                                    .getString("reason"));
                        }
                    } catch (JSONException e) {
                        SeuLogUtil.error(e);
                    }
                }
                super.onSuccess(statusCode, headers, obj);
            }

        });
    }

    @SuppressLint("StaticFieldLeak")
    class MyInsertDBTask extends AsyncTask<Object, Integer, List<CacheApp>> {

        @Override
        protected List<CacheApp> doInBackground(Object... params) {
            List<CacheApp> datas = (List<CacheApp>) params[0];
            try {
                insertAppToDb(datas);
            } catch (Exception e) {
                SeuLogUtil.error(e);
            }

            return datas;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<CacheApp> result) {
            // An empty list shows the empty view; any other list shows the grid.
            showLoadingOrEmptyView(false, result.isEmpty());

            // While the flag is false (apps first), categories are loaded next. When it is true,
            // the categories are already loaded and this request came from queryChildrenApps, so
            // loading them again would start the cycle over.
            if (!isHfuNeedGetNet) {
                fetchAppCategoryData();//从网络查询应用分类
            }

            super.onPostExecute(result);
        }

    }

    /**
     * 获取本地应用分类
     */
    private void querySqLApps() {
        // Reads the categories without the network. A null result leaves the view unchanged. A
        // non-empty result fills each category from the local table without sending a new request
        // and then shows the grid.
        AppCategoryUtil appUtil = new AppCategoryUtil((SudyActivity) mCtx, 0);
        appUtil.setQueryNetListener(data -> {

            if (data != null && data.size() != 0) {
                appCategoryData.clear();
                appCategoryData.addAll(data);
                adapter.notifyDataSetChanged();
                fromLocalDb = true;
                queryChildrenApps();
                fromLocalDb = false;
                showLoadingOrEmptyView(false, false);
            } else if (data != null && data.isEmpty()) {
                showLoadingOrEmptyView(false, true);
            }
        });
        appUtil.failNetQueryCategorys();
    }

    /**
     * Like the other lifecycle methods, it wraps the base call with tracing session calls.
     */
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.minonix.iportal.app.HfuAppFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd( getClass().getName(), "com.minonix.iportal.app.HfuAppFragment");
    }

    /**
     * Reports the visibility change to the tracing session before passing it to the base class.
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

}
