/*
 * Shows the app module screen: a grid of up to eight recommended apps, a row of category tabs, and
 * a list of apps grouped by category, fed by the server and by the local t_m_cacheapp table. The
 * static isNeedGetNet flag drives the display, and initAction and onHiddenChanged load it from
 * cached preferences. When it is false, getAppFromNet fetches the apps, MyInsertDBTask rewrites
 * the table, and initData then reads it back. When it is true, initData and queryCacheApp show the
 * table at once and then start a fetch that only rewrites the table for next time. Failed fetches
 * fall back to querySqLApps, which rebuilds the tabs without starting another fetch; tab clicks
 * scroll the list, and list scrolling moves the tabs.
 */
package com.minonix.iportal.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.j256.ormlite.dao.Dao;
import com.loopj.android.http.RequestParams;
import com.luck.picture.lib.decoration.WrapContentLinearLayoutManager;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.MainActivity;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyFragment;
import com.minonix.iportal.app.adapter.AppRecommendAdapter;
import com.minonix.iportal.app.adapter.AppShtvuAdapter;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.DBQueryUtil;
import com.minonix.iportal.db.app.AppCategory;
import com.minonix.iportal.db.app.CacheApp;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.search.SingleSearchActivity;
import com.minonix.iportal.ui.common.UICommonUtil;
import com.minonix.iportal.util.AppCategoryUtil;
import com.minonix.iportal.util.AppCollectUtil;
import com.minonix.iportal.util.JSONObjectUtil;
import com.minonix.iportal.util.NetWorkHelper;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.comTabView.OnTabSelectListener;
import com.minonix.iportal.util.comTabView.SkinSlidingTabLayout;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.minonix.iportal.view.GifMovieView;
import com.minonix.iportal.view.RecyclerViewDivider;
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
 * The NBS session calls in the lifecycle methods come in begin/end pairs placed around each super
 * call, and the Umeng page calls pair through mPageName.
 */
@NBSInstrumented
public class AppShtvuFragment extends SudyFragment {
    /**
     * Set by newInstance to the object it returns, so it always refers to the most recently
     * created fragment.
     */
    private static AppShtvuFragment appShtvuFragment = null;
    private Toolbar toolbar;
    private ImageView searchIv;


    private Dao<CacheApp, Long> cappDao;

    private ImageView noData;
    private LinearLayout noDataTv;

    /**
     * Static, so every instance shares one value and it survives view recreation. True means the
     * cached table is shown first and refreshed in the background; false means the table is
     * fetched and rewritten before anything is shown. initData and onHiddenChanged change it in
     * memory, while the stored preference is written only by queryCacheApp.
     */
    public static boolean isNeedGetNet;
    /**
     * True only while querySqLApps is running queryCacheApp, so that call does not start another
     * network fetch.
     */
    private boolean fromLocalDb;
    private String mPageName;
    private CoordinatorLayout coordinatorLayout;
    private LinearLayout emptyLayout;
    private GifMovieView emptyView;
    private TextView title;
    private MainActivity activity;

    private SkinSlidingTabLayout tabIndictor;
    private ViewPager tabViewpager;
    private MyPagerAdapter pagerAdapter;
    private RecyclerView recommendRecycler;
    private RecyclerView appRecyclerview;
    private AppShtvuAdapter appShtvuRecyAdapter;
    private AppBarLayout appBarLayout;

    private AppRecommendAdapter appRecommendAdapter;
    private DBHelper dbHelper;
    /**
     * Sent as the beginIndex request parameter; nothing in this class changes it from 0.
     */
    private long beginIndex = 0;
    /**
     * Tab titles, one per entry of appCategoryData and in the same order. The same list object is
     * handed to MyPagerAdapter, so it is cleared and refilled in place, never replaced.
     */
    private List<String> indicData = new ArrayList<>();
    /**
     * Backing list of the recommendation grid. The recommend callbacks replace its contents in
     * place, and they also hand it to the all-apps adapter through setCollectApps.
     */
    private List<CacheApp> recommentAppList = new ArrayList<>();

    /**
     * One SimpleCardFragment per tab, rebuilt by queryCacheApp; MyPagerAdapter holds this same
     * list object.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    /**
     * Shared with AppShtvuAdapter. queryCacheApp fills each category's children apps after the
     * list is replaced.
     */
    private List<AppCategory> appCategoryData = new ArrayList<>();
    public NBSTraceUnit _nbs_trace;

    public static AppShtvuFragment newInstance() {
        appShtvuFragment = new AppShtvuFragment();
        return appShtvuFragment;
    }

    /**
     * Fetches the shared DBHelper lazily through activity, so it must not run before onAttach has
     * set activity.
     */
    private DBHelper getHelper() {
        if (dbHelper == null) {
            dbHelper = DBHelper.getInstance(activity);
        }
        return dbHelper;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // This cast ties the fragment to MainActivity; any other host throws ClassCastException
        // here.
        activity = (MainActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);

        // Umeng event payload for opening the app module, sent under event id "app".
        Map<String, Object> map = new HashMap<>();
        map.put("className", "AppShtvuFragment");//统计分类名称
        map.put("eventId", "app");
        map.put("value", "应用模块");
        MobclickAgent.onEventObject(activity, "app", map);
        // onResume passes this name to onPageStart and onPause passes it to onPageEnd, so the two
        // calls pair up. It is formatted with the default locale, so in some locales the digit is
        // not ASCII.
        mPageName = String.format(Locale.getDefault(), "fragment %d", 1);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.minonix.iportal.app.AppShtvuFragment", container);
        View rootView = inflater.inflate(R.layout.fragment_app, container, false);

        // initAction binds every view field before the view is returned; onHiddenChanged and the
        // network callbacks rely on those fields being set.
        initAction(rootView);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.minonix.iportal.app.AppShtvuFragment");
        return rootView;
    }

    /**
     * Only the shown case does any work. It uses the views bound in initAction, so it assumes
     * onCreateView has already run.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {


            // Repeats the toolbar choice from initAction and also sets the other colour when the
            // preference is true, so a change made while the fragment was hidden takes effect.
            if (!PreferenceUtil.getInstance(activity).queryPersistSysBoolean(SeuMobileUtil.isImgaeToolbar)) {
                toolbar.setBackgroundResource(R.color.primaryColor);
            } else {
                toolbar.setBackgroundResource(R.color.toum_color);
            }


            // For this client type the screen goes back to the loading view and forces the
            // fetch-first path, so the table is rewritten and then shown again by the insert task.
            // Other types reread the cached flag and may show the cached table first.
            if (Urls.TargetType == ConfigConstant.ClientType_shiep) {//进入应用模块刷新
                isNeedGetNet = false;
                emptyView.setMovieResource(R.drawable.iportal_loading);
                emptyLayout.setVisibility(View.VISIBLE);
                coordinatorLayout.setVisibility(View.GONE);
                initApp();
            } else {
                // When no network is reported, initApp makes no call at all, and the views stay as
                // they were.
                isNeedGetNet = PreferenceUtil.getInstance(activity).queryCacheSysBoolean(SeuMobileUtil.isNeedGetNet);
                initApp();
            }


        }

    }

    private void initAction(View view) {
        try {
            // On failure cappDao keeps its old value; insertAppToDb fetches the DAO again before
            // using it.
            cappDao = getHelper().getCacheAppDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        toolbar = view.findViewById(R.id.toolbar_img);
        // Only the false case is handled here; when the preference is true the toolbar keeps the
        // background from the layout.
        if (!PreferenceUtil.getInstance(activity).queryPersistSysBoolean(SeuMobileUtil.isImgaeToolbar)) {
            toolbar.setBackgroundResource(R.color.primaryColor);
        }

        searchIv = view.findViewById(R.id.search_iv);
        noDataTv = view.findViewById(R.id.no_data);
        noData = view.findViewById(R.id.no_data_iv);
        appBarLayout = view.findViewById(R.id.appbarlayout);
        coordinatorLayout = view.findViewById(R.id.coor);
        emptyLayout = view.findViewById(R.id.empty_layout);
        emptyView = view.findViewById(R.id.empty_view);
        title = view.findViewById(R.id.title_name);
        if (Urls.TargetType == ConfigConstant.ClientType_shiep) {
            title.setText("服务中心");
        }
        recommendRecycler = view.findViewById(R.id.recommend_recycler);
        tabIndictor = view.findViewById(R.id.tl_2);
        tabViewpager = view.findViewById(R.id.tab_viewpager);
        // The adapter gets the same list objects that queryCacheApp later fills. It uses the
        // activity's fragment manager, not this fragment's child manager.
        pagerAdapter = new MyPagerAdapter(activity.getSupportFragmentManager(), mFragments, indicData);
        tabViewpager.setAdapter(pagerAdapter);
        // Binding the tabs to the pager means that changing the pager page also moves the selected
        // tab, which the scroll listener below relies on.
        tabIndictor.setViewPager(tabViewpager);

        appRecyclerview = view.findViewById(R.id.app_recycler);

        // 推荐应用
        recommendRecycler.setLayoutManager(new GridLayoutManager(activity, 4));
        // Four columns with a 10dp white divider between the recommended apps.
        recommendRecycler.addItemDecoration(new RecyclerViewDivider().setDividerColor(Color.WHITE).setDividerWith(UICommonUtil.dp2px(activity, 10)));
        appRecommendAdapter = new AppRecommendAdapter(activity, recommentAppList);
        recommendRecycler.setAdapter(appRecommendAdapter);


        // 全部应用
        appShtvuRecyAdapter = new AppShtvuAdapter(activity, appCategoryData);
        appRecyclerview.setLayoutManager(new WrapContentLinearLayoutManager(activity));
        appRecyclerview.setAdapter(appShtvuRecyAdapter);
        // Read before the initApp call at the end of this method, which chooses its path from this
        // value.
        isNeedGetNet = PreferenceUtil.getInstance(activity).queryCacheSysBoolean(SeuMobileUtil.isNeedGetNet);


        tabIndictor.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                tabViewpager.setCurrentItem(position);
                tabIndictor.setCurrentTab(position);
                final CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
                final CoordinatorLayout.Behavior behavior = params.getBehavior();
                if (behavior != null) {
                    // Asks the app bar's behavior to consume a vertical pre-scroll equal to the
                    // tab row's Y offset, which collapses the header by up to that many pixels
                    // before the list jumps. The consumed array passed in is thrown away.
                    behavior.onNestedPreScroll(coordinatorLayout, appBarLayout, tabIndictor, 0, (int) tabIndictor.getY(), new int[]{0, 0}, 0);
                    // The tab index is used directly as a list position. It lands on the matching
                    // category only if the list shows one row per category, in appCategoryData
                    // order.
                    MoveToPosition(appRecyclerview, position);
                }
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        appRecyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // The cast relies on the WrapContentLinearLayoutManager set above being a
                // LinearLayoutManager. Each scroll moves the pager to the index of the first
                // visible row, and through setViewPager the tab highlight follows. For example,
                // scrolling until row 2 is at the top selects the third tab.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                tabViewpager.setCurrentItem(firstVisibleItem);
            }
        });


        searchIv.setOnClickListener(v -> {
            // 跳转到查找页面
            Intent intent = new Intent(getContext(), SingleSearchActivity.class);
            intent.putExtra("category", "3");
            startActivity(intent);
        });

        // Starts in the loading state; whichever path initApp takes then swaps in the content or
        // the no-data image.
        coordinatorLayout.setVisibility(View.GONE);
        emptyView.setMovieResource(R.drawable.iportal_loading);
        emptyLayout.setVisibility(View.VISIBLE);
        initApp();
    }

    /**
     * With offset 0, scrollToPositionWithOffset puts the item's top edge at the top of the list. A
     * manager that has not been set yet makes this a no-op. setStackFromEnd(true) stays on the
     * manager for all later layouts of this list.
     */
    private static void MoveToPosition(RecyclerView recyclerView, int position) {
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (linearLayoutManager == null) {
            return;
        }
        linearLayoutManager.scrollToPositionWithOffset(position, 0);
        linearLayoutManager.setStackFromEnd(true);


    }


    /**
     * Chooses fetch-first when the flag is false and cache-first when it is true; both paths need
     * NetWorkHelper to report a network.
     */
    private void initApp() {
        if (!isNeedGetNet) {
            if (NetWorkHelper.isNetworkAvailable(activity)) {
                getAppFromNet();
            }
        } else if (isNeedGetNet) {
            if (NetWorkHelper.isNetworkAvailable(activity)) {
                initData();
            }

        }

    }

    /**
     * Asks AppCategoryUtil for categories and then starts the recommendation request without
     * waiting for them. A non-empty result replaces appCategoryData and builds the tabs through
     * queryCacheApp. An empty or null result falls through to the two branches below.
     */
    private void initData() {
        AppCategoryUtil appCategoryUtil = new AppCategoryUtil(activity, 0);
        appCategoryUtil.setQueryNetListener(appCategories -> {

            if (appCategories != null && appCategories.size() > 0) {
                appCategoryData.clear();
                appCategoryData.addAll(appCategories);
                appShtvuRecyAdapter.notifyDataSetChanged();
                indicData.clear();
                queryCacheApp();
            } else if (isNeedGetNet) {
                // With no categories, the flag is cleared so that once getAppFromNet has rewritten
                // the table, the insert task calls initData again, once.
                isNeedGetNet = false;
                getAppFromNet();
            } else {
                coordinatorLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                // Shown when there are no categories even after the table was fetched, which is
                // the second pass made after the branch above.
                emptyView.setMovieResource(R.drawable.no_data);
            }


        });
        appCategoryUtil.queryCategorys();
        getNewRecommendFromNet();
    }


    @Override
    public void onPause() {
        // The NBS pause is recorded before super, and the Umeng page end after it.
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this.isVisible());
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
    }

    @Override
    public void onResume() {

        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.minonix.iportal.app.AppShtvuFragment");
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.minonix.iportal.app.AppShtvuFragment");
    }

    /**
     * Rebuilds the tab titles, the pager fragments and each category's app list from
     * appCategoryData, then swaps the loading view for the content.
     */
    private void queryCacheApp() {
        indicData.clear();
        mFragments.clear();
        for (int i = 0; i < appCategoryData.size(); i++) {
            String name = appCategoryData.get(i).getName();
            indicData.add(name);
            int categoryId = (int) appCategoryData.get(i).getCategoryId();
            // Id -1 marks the category whose apps come from AppCollectUtil rather than from the
            // cache table.
            if (categoryId != -1) {
                // categoryIds is matched as a comma list with commas at both ends. For categoryId
                // 5 the pattern is '%,5,%', which matches ',3,5,9,' but not ',15,'. Only rows with
                // canEnter = 1 are kept, ordered by sort.
                String sql = "select a.* from t_m_cacheapp a  where a.categoryIds like '%," + categoryId + ",%' and a.canEnter = 1  order by a.sort ;";
                List<CacheApp> appCacheList = DBQueryUtil.list(sql, CacheApp.class);
                appCategoryData.get(i).setChildrenApps(appCacheList);
            } else {
                List<CacheApp> collectApps = AppCollectUtil.listCollect();
                appCategoryData.get(i).setChildrenApps(collectApps);
            }

        }
        // Fragments are created after all titles, one per title, so pager page i and tab i both
        // stand for category i.
        for (String str : indicData) {
            mFragments.add(SimpleCardFragment.getInstance(str));
        }

        tabIndictor.notifyDataSetChanged();
        pagerAdapter.notifyDataSetChanged();
        coordinatorLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);

        // Only the cache-first path refreshes here. With the flag true, the fetch rewrites the
        // table, and because the flag is still true when the insert task finishes, initData is not
        // called again. Skipping this when fromLocalDb is set stops a failed fetch from looping
        // through querySqLApps into another fetch.
        if (isNeedGetNet && !fromLocalDb) {
            if (NetWorkHelper.isNetworkAvailable(activity)) {
                getAppFromNet();
            }
        }
        // Stores true after every display, so the next new view or onHiddenChanged reads the cache
        // first; this class never stores false.
        PreferenceUtil.getInstance(activity).saveCacheSys(SeuMobileUtil.isNeedGetNet, true);
    }

    /**
     * Logged-in users get the user URL with login required; everyone else gets the anonymous URL
     * with no login.
     */
    private void getAppFromNet() {
        RequestParams params = new RequestParams();
        String url;
        if (SeuMobileUtil.getCurrentUser() != null) {
            url = Urls.Query_Index_App_URL;
            params.setNeedLogin(true);
        } else {
            url = Urls.Query_Index_App_Anony_URL;
            params.setNeedLogin(false);
        }


        params.put("beginIndex", beginIndex);
        params.put("pageSize", 0);
        SeuHttpClient.getClient().post(url, params, new SudyJsonHttpResponseHandler() {

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // Network or HTTP failure: show whatever categories and cached rows exist instead.
                querySqLApps();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response != null) {
                    try {
                        // A missing result or data key throws here. The catch below only logs it,
                        // so the views stay as they were and super.onSuccess is skipped.
                        if (response.getString("result").equals("1")) {
                            JSONObject json = response.getJSONObject("data");

                            JSONArray rankArray = json.getJSONArray("ranks");
                            List<CacheApp> getCacheApps = new ArrayList<>();
                            for (int j = 0; j < rankArray.length(); j++) {
                                JSONObject jsonObj = rankArray.getJSONObject(j);
                                // Each entry of data.ranks becomes one CacheApp, in server order.
                                CacheApp cappSearch = JSONObjectUtil.analysisCacheApp(jsonObj);
                                getCacheApps.add(cappSearch);
                            }

                            // The task runs even for an empty list, so the table is emptied in
                            // that case as well. The rewrite happens off the main thread, and the
                            // task's onPostExecute decides whether to show the new rows.
                            new MyInsertDBTask().execute(getCacheApps);

                            // If the flag is false, the insert task's later initData call can
                            // still find categories and show content over this no-data image.
                            if (getCacheApps.size() == 0) {
                                coordinatorLayout.setVisibility(View.GONE);
                                emptyLayout.setVisibility(View.VISIBLE);
                                emptyView.setMovieResource(R.drawable.no_data);
                            }

                        } else {
                            // Any result other than "1" falls back to the local data and logs the
                            // server's reason.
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
     * Replaces the whole t_m_cacheapp table with the given list: it deletes every row, then calls
     * createOrUpdate for each app. No transaction wraps these statements, so an SQLException
     * partway through leaves only the rows written before it; the exception is logged and not
     * rethrown.
     */
    private void insertAppToDb(List<CacheApp> appCacheList) {
        try {
            cappDao = getHelper().getCacheAppDao();
            String sql;
            sql = "delete from t_m_cacheapp";
            cappDao.executeRaw(sql);
            for (CacheApp app : appCacheList) {
                cappDao.createOrUpdate(app);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
    }

    @SuppressLint("StaticFieldLeak")
    class MyInsertDBTask extends AsyncTask<Object, Integer, List<CacheApp>> {

        @Override
        protected List<CacheApp> doInBackground(Object... params) {
            List<CacheApp> getCacheApps;
            // An unchecked cast: params[0] must be a List<CacheApp>, as getAppFromNet passes it.
            // The same list is returned unchanged to onPostExecute.
            getCacheApps = (List<CacheApp>) params[0];
            try {
                insertAppToDb(getCacheApps);
            } catch (Exception e) {
                SeuLogUtil.error(e);
            }
            return getCacheApps;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(List<CacheApp> cacheApps) {


            // The flag is read when the insert finishes, not when it started. If it is now true,
            // the cached table is already on screen, and the new rows wait for the next display.
            if (!isNeedGetNet) {// 如果需要从网络获取数据的话，先更新数据库，再显示数据。
                initData();
            }

            super.onPostExecute(cacheApps);
        }

    }

    /**
     * 最近使用未登录时推荐
     */
    private void installAppAnonyFromNet() {

        // Sends device details and a fixed client version with no login, and reads data as a flat
        // array of apps.
        RequestParams params = new RequestParams();
        params.put("mobileId", SeuMobileUtil.getUserSerialNoMd5(activity));
        params.put("mobileType", SeuMobileUtil.getPhoneModel());
        params.put("os", SeuMobileUtil.getPhoneRelease());
        params.put("clientType", "android");
        params.put("version", "1.5.3");

        params.setNeedLogin(false);
        SeuHttpClient.getClient().post(Urls.Anony_DefaultApp_Init_Bottom_Bar, params, new SudyJsonHttpResponseHandler() {

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                recommendRecycler.setVisibility(View.GONE);
                noDataTv.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response != null) {
                    try {
                        if (response.getString("result").equals("1")) {
                            JSONArray json = response.getJSONArray("data");
                            List<CacheApp> cacheApps = new ArrayList<>();
                            if (json.length() > 0) {
                                for (int i = 0; i < json.length(); i++) {
                                    JSONObject jsonObj = json.getJSONObject(i);
                                    String id = jsonObj.getString("id");
                                    // Entries with id "0" are skipped. The list is cleared and
                                    // refilled from cacheApps after each kept entry, so after the
                                    // loop recommentAppList holds every kept entry in order; for
                                    // example, ids 4, 0, 7 leave [4, 7]. The visibility and
                                    // adapter updates also run once per kept entry.
                                    if (!id.equals("0")) {
                                        CacheApp cappSearch = JSONObjectUtil.analysisCacheApp(jsonObj);
                                        cacheApps.add(cappSearch);
                                        recommentAppList.clear();
                                        recommentAppList.addAll(cacheApps);

                                        if (recommentAppList.size() == 0) {
                                            recommendRecycler.setVisibility(View.GONE);
                                            noDataTv.setVisibility(View.VISIBLE);
                                        } else {
                                            recommendRecycler.setVisibility(View.VISIBLE);
                                            noDataTv.setVisibility(View.GONE);
                                        }
                                        appRecommendAdapter.notifyDataSizeChanged(recommentAppList);
                                        appShtvuRecyAdapter.setCollectApps(recommentAppList);
                                        appShtvuRecyAdapter.notifyDataSetChanged();

                                    }
                                }
                            } else {
                                recommendRecycler.setVisibility(View.GONE);
                                noDataTv.setVisibility(View.VISIBLE);
                            }

                        }
                        // Runs for any parsed response, including a result other than "1". In that
                        // case the grid shows or hides according to whatever the list already
                        // held.
                        if (recommentAppList.size() == 0) {
                            recommendRecycler.setVisibility(View.GONE);
                            noDataTv.setVisibility(View.VISIBLE);
                        } else {
                            recommendRecycler.setVisibility(View.VISIBLE);
                            noDataTv.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        SeuLogUtil.error(e);
                    }
                } else {
                    recommendRecycler.setVisibility(View.GONE);
                    noDataTv.setVisibility(View.VISIBLE);

                }

                super.onSuccess(statusCode, headers, response);

            }

        });

    }

    /**
     * 初始化应用详情。（登陆人员）
     */
    private void installAppFromNet() {

        // Same request as the anonymous one, but with the phone model trimmed and login required.
        // There is no empty-array branch and no final check, so when no entry is kept the grid's
        // visibility stays as it was.
        RequestParams params = new RequestParams();
        params.put("mobileId", SeuMobileUtil.getUserSerialNoMd5(activity));
        params.put("mobileType", SeuMobileUtil.getPhoneModel().trim());
        params.put("os", SeuMobileUtil.getPhoneRelease());
        params.put("clientType", "android");
        params.put("version", "1.5.3");

        params.setNeedLogin(true);
        SeuHttpClient.getClient().post(Urls.User_DefaultApp_Init_Bottom_Bar, params, new SudyJsonHttpResponseHandler() {

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                recommendRecycler.setVisibility(View.GONE);
                noDataTv.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response != null) {
                    try {
                        if (response.getString("result").equals("1")) {
                            JSONArray json = response.getJSONArray("data");
                            List<CacheApp> cacheApps = new ArrayList<>();
                            for (int i = 0; i < json.length(); i++) {
                                JSONObject jsonObj = json.getJSONObject(i);
                                String id = jsonObj.getString("id");//id
                                if (!id.equals("0")) {
                                    CacheApp cappSearch = JSONObjectUtil.analysisCacheApp(jsonObj);
                                    cacheApps.add(cappSearch);
                                    recommentAppList.clear();
                                    recommentAppList.addAll(cacheApps);

                                    if (recommentAppList.size() == 0) {
                                        recommendRecycler.setVisibility(View.GONE);
                                        noDataTv.setVisibility(View.VISIBLE);
                                    } else {
                                        recommendRecycler.setVisibility(View.VISIBLE);
                                        noDataTv.setVisibility(View.GONE);
                                    }
                                    appRecommendAdapter.notifyDataSizeChanged(recommentAppList);
                                    appShtvuRecyAdapter.setCollectApps(recommentAppList);
                                    appShtvuRecyAdapter.notifyDataSetChanged();

                                }
                            }

                        }

                    } catch (JSONException e) {
                        SeuLogUtil.error(e);
                    }
                } else {
                    recommendRecycler.setVisibility(View.GONE);
                    noDataTv.setVisibility(View.VISIBLE);
                }

                // Called outside the try, so it runs even when parsing throws.
                super.onSuccess(statusCode, headers, response);

            }

        });

    }

    private void getNewRecommendFromNet() {

        RequestParams params = new RequestParams();
        String url;
        // Both branches send the same parameters and differ only in the URL; the server is asked
        // for 8 apps.
        if (SeuMobileUtil.getCurrentUser() != null) {
            url = Urls.Recommond_User_App;
            params.put("clientType", "android");
            params.put("count", 8);
        } else {
            url = Urls.Recommond_Anony_App;
            params.put("clientType", "android");
            params.put("count", 8);
        }
        SeuHttpClient.getClient().post(url, params, new SudyJsonHttpResponseHandler() {

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                recommendRecycler.setVisibility(View.GONE);
                noDataTv.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response != null) {
                    try {
                        if (response.getString("result").equals("1")) {
                            JSONObject json = response.getJSONObject("data");
                            JSONArray moduleArray = json.getJSONArray("appVOslist");
                            List<CacheApp> getCacheApps = new ArrayList<>();
                            for (int i = 0; i < moduleArray.length(); i++) {
                                CacheApp cappSearch = JSONObjectUtil.analysisCacheApp(moduleArray.getJSONObject(i));
                                // Every entry is still parsed, but only the first 8 are kept; 11
                                // entries, for example, yield 8 apps.
                                if (getCacheApps.size() < 8) {
                                    getCacheApps.add(cappSearch);
                                }
                            }

                            recommentAppList.clear();
                            recommentAppList.addAll(getCacheApps);

                            if (recommentAppList.size() == 0) {
                                recommendRecycler.setVisibility(View.GONE);
                                noDataTv.setVisibility(View.VISIBLE);
                            } else {
                                recommendRecycler.setVisibility(View.VISIBLE);
                                noDataTv.setVisibility(View.GONE);
                            }
                            appRecommendAdapter.notifyDataSizeChanged(recommentAppList);
                            // The same list object also goes to the all-apps adapter as its
                            // collect apps.
                            appShtvuRecyAdapter.setCollectApps(recommentAppList);
                            appShtvuRecyAdapter.notifyDataSetChanged();

                        } else {
                            recommendRecycler.setVisibility(View.GONE);
                            noDataTv.setVisibility(View.VISIBLE);
                        }

                        // Reached only when nothing above has thrown; an exception skips it along
                        // with the rest of this block.
                        super.onSuccess(statusCode, headers, response);

                    } catch (Exception e) {
                        e.printStackTrace();
                        SeuLogUtil.error(e);
                    }
                } else {
                    recommendRecycler.setVisibility(View.GONE);
                    noDataTv.setVisibility(View.VISIBLE);
                }

            }

        });
    }

    /**
     * Fallback after a failed fetch: it loads categories through failNetQueryCategorys and
     * rebuilds the tabs from the current cache table.
     */
    private void querySqLApps() {
        AppCategoryUtil appCategoryUtil = new AppCategoryUtil(activity, 0);
        appCategoryUtil.setQueryNetListener(appCategories -> {
            if (appCategories != null && appCategories.size() != 0) {
                appCategoryData.clear();
                appCategoryData.addAll(appCategories);
                appShtvuRecyAdapter.notifyDataSetChanged();
                indicData.clear();
                fromLocalDb = true;
                queryCacheApp();
                // Cleared right after the call returns, so only this one queryCacheApp call skips
                // the refresh.
                fromLocalDb = false;
            } else if (appCategories != null && appCategories.isEmpty()) {
                coordinatorLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                emptyView.setMovieResource(R.drawable.no_data);

            }
        });
        appCategoryUtil.failNetQueryCategorys();
    }

    @Override
    public void onStart() {
        // The NBS start is recorded before and after super, like the other lifecycle hooks.
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.minonix.iportal.app.AppShtvuFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.minonix.iportal.app.AppShtvuFragment");
    }

    /**
     * Its own fields hold the outer lists, so getCount follows mFragments and getPageTitle follows
     * titles, which queryCacheApp keeps the same length. FragmentPagerAdapter reattaches a
     * fragment already in the manager for a position, so getItem is called only for positions it
     * has not created before.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> mFragments;
        private List<String> titles;

        public MyPagerAdapter(FragmentManager fm, List<Fragment> mFragments, List<String> titles) {
            super(fm);
            this.mFragments = mFragments;
            this.titles = titles;
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The NBS session is told of the visibility change before super handles it.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
