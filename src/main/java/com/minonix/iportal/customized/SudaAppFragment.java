/*
 * Shows the app portal screen, with a row of the user's collected apps, a category list down the
 * left and a list of each category's apps on the right. On view creation it reads a cached flag
 * and loads the collected apps at once. If the flag is false, it downloads the full app list,
 * rewrites the local app cache, and then loads categories. If the flag is true, it loads
 * categories from the cache first and refreshes the cache from the network afterwards. Category
 * and collect data live in two lists that the adapters read directly, so every change is followed
 * by notifyDataSetChanged.
 */
package com.minonix.iportal.customized;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.j256.ormlite.dao.Dao;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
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
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.Urls;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.recyclerview.widget.DefaultItemDecoration;

import cz.msebera.android.httpclient.Header;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@NBSInstrumented
public class SudaAppFragment extends Fragment implements SudaAppCategoryAdapter.OnCategoryItemClickListener, View.OnClickListener {

    /**
     * Trace handle used by the instrumentation calls in the lifecycle methods; it is not read
     * anywhere in this class.
     */
    public NBSTraceUnit _nbs_trace;
    private Context mCtx;
    /**
     * Copied from the cached preference in onViewCreated and onHiddenChanged, and set to true
     * there after the first category load. It decides whether categories are shown before or after
     * the network fetch in initApp.
     */
    public boolean isNeedGetNet;
    private static final String TAG = "TAG";
    /**
     * Assigned only inside insertAppToDb, on the background thread, just before the cache table is
     * rewritten.
     */
    private Dao<CacheApp, Long> mCappDao;

    private LinearLayout mCollectLabelLl;       // 左侧应用分类collect label
    private FrameLayout mLoadingFl, mEmptyFl;     // 显示转圈加载动画 或者 空图标
    private TextView mTitleTv, mCollectTv, mCollectBackgroundTv;   // 标题和背景栏

    private RecyclerView mCollectRv;            // 收藏app 数据集
    private RecyclerView mAppCategoryRv;        // app分类集合
    private RecyclerView mChildrenAppRv;        // app分类 子app作用域

    private SudaAppCollectAdapter mCollectAdapter;
    private SudaAppCategoryAdapter mCategoryAdapter;
    private SudaAppAdapter mChildrenAppAdapter;

    /**
     * Shared with both the collect adapter and the children adapter, so it must be refilled in
     * place (clear then addAll) rather than replaced, or the adapters keep the old list.
     */
    private List<CacheApp> mCollectApps = new ArrayList<>();
    // 维护分类和子分类数据，保持解析与更新一致
    private List<AppCategory> appCategoryData = new ArrayList<>();

    //获取 首页app 的响应 实例
    private RequestHandle requestHandle;

    /**
     * Built once in onCreate and passed to both onPageStart and onPageEnd, so page-time tracking
     * always pairs the same name.
     */
    private String mPageName;


    public static SudaAppFragment newInstance() {
        return new SudaAppFragment();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mCtx = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        //增加Fragment 自定义调用
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        // Reports one analytics event per fragment creation, with a fixed class name and label
        // rather than this class's real name.
        Map<String, Object> map = new HashMap<>();
        map.put("className", "SeuAppFragment");
        map.put("eventId", "app");
        map.put("value", "应用模块");
        MobclickAgent.onEventObject(mCtx, "app", map);
        // Formats to "fragment 1" using the default locale's digits.
        mPageName = String.format(Locale.getDefault(),"fragment %d", 1);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(),isVisible());
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),"com.minonix.iportal.customized.SudaAppFragment");
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),"com.minonix.iportal.customized.SudaAppFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //增加Fragment 自定义调用
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),"com.minonix.iportal.customized.SudaAppFragment",container);
        View view = inflater.inflate(R.layout.fragment_suda_app, container, false);
        //增加Fragment 自定义调用
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),"com.minonix.iportal.customized.SudaAppFragment");
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PreferenceUtil pu = PreferenceUtil.getInstance(mCtx);
        // Reads the flag before any data call, because initApp and queryChildrenApps branch on it.
        isNeedGetNet = pu.queryCacheSysBoolean(SeuMobileUtil.isNeedGetNet);

        view.findViewById(R.id.suda_app_search).setOnClickListener(this);

        // collect label -> 左侧label  title -> 轮播栏中的label
        mCollectLabelLl = view.findViewById(R.id.collect_ll_label);
        mLoadingFl = view.findViewById(R.id.loading_fl);
        mEmptyFl = view.findViewById(R.id.empty_fl);
        mTitleTv = view.findViewById(R.id.title_tv);
        mCollectTv = view.findViewById(R.id.collect_tv);
        mCollectBackgroundTv = view.findViewById(R.id.collect_background_tv);

        mAppCategoryRv = view.findViewById(R.id.category_rv);
        mAppCategoryRv.setLayoutManager(new LinearLayoutManager(mCtx));
        mAppCategoryRv.addItemDecoration(new DefaultItemDecoration(ContextCompat.getColor(mCtx, R.color.transparent), 10, UICommonUtil.dp2px(mCtx, 20)));
        // The adapter gets appCategoryData itself, not a copy, so fetchAppCategoryData only has to
        // refill that list and notify.
        mCategoryAdapter = new SudaAppCategoryAdapter(mCtx, appCategoryData);
        mAppCategoryRv.setAdapter(mCategoryAdapter);
        mCategoryAdapter.setOnCategoryItemClickListener(this);

        // 动态改变collect title 和collect rv宽度
        dynamicLeftViewsWidth();

        mCollectRv = view.findViewById(R.id.suda_collect_rv);
        // 收藏约定表格4*1 未收藏则只有一个默认App添加可收藏
        mCollectRv.setLayoutManager(new GridLayoutManager(getContext(), 4));
        // 正常进入 一定需要填充一个数据 在queryCollectApps() -> 此处调用方法后面
        mCollectAdapter = new SudaAppCollectAdapter((SudyActivity) mCtx, mCollectApps);
        mCollectRv.setAdapter(mCollectAdapter);

        mChildrenAppRv = view.findViewById(R.id.suda_app_rv);
        // 子app布局 约定表格3*n  正常数量应根据实际返回数据而定
        mChildrenAppRv.setLayoutManager(new GridLayoutManager(mCtx, 3));
        // 正常进入 一定需要填充一个数据  应根据实际返回数据而定
        mChildrenAppAdapter = new SudaAppAdapter(mCtx, appCategoryData, mCollectApps);

        // 使用recycleview layoutmanager代替gridlayoutmanager
        LinearLayoutManager layoutManager = new LinearLayoutManager(mCtx);
        // Replaces the grid manager set just above. onScrolled and onCategoryItemClickListener
        // cast the manager to LinearLayoutManager, so it must stay a LinearLayoutManager or those
        // casts fail.
        mChildrenAppRv.setLayoutManager(layoutManager);
        mChildrenAppRv.setAdapter(mChildrenAppAdapter);

        // 滑动 app分类rv 位置 监听改变item滑动
        mChildrenAppRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // 拿到当前可见的item 偏移量
                int firstVisibleItem = ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                mCategoryAdapter.setCurPosition(firstVisibleItem);
                mAppCategoryRv.smoothScrollToPosition(firstVisibleItem);
            }
        });

        // Shows the spinner and keeps both lists visible, but they are empty until
        // queryChildrenApps fills them.
        showLoadingOrEmpty(true, false);
        queryCollectApps();
        initApp();
    }

    private void initApp() {
        // With no network neither branch runs, so the spinner set in onViewCreated stays visible.
        // Without the cached flag (false) the cache is rebuilt from the network before categories
        // load. With the flag (true) cached data is shown first and refreshed afterwards.
        if (!isNeedGetNet && NetWorkHelper.isNetworkAvailable(mCtx)) {
            fetchAppFromNet();
        } else if(isNeedGetNet && NetWorkHelper.isNetworkAvailable(mCtx)){
            fetchAppCategoryData();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the collect editor rebuilds the collect row. Other results
        // leave it as it is.
        if (requestCode == SettingManager.EditCollectApp_ForResult && resultCode == Activity.RESULT_OK) {
            // 主要是更新 更多收藏的时候 回退刷新操作 即需要刷新app 排序
            queryCollectApps();
        }
    }

    private void fetchAppCategoryData() {
        // The listener below fires with the loaded categories; an empty or null result switches
        // the screen to the empty state instead of filling the lists.
        AppCategoryUtil util = new AppCategoryUtil((SudyActivity)mCtx, 0);
        util.setQueryNetListener(appCategories -> {
            if (appCategories != null && appCategories.size() != 0) {
                // Cleared and refilled in place because both adapters hold this same list
                // instance.
                appCategoryData.clear();
                appCategoryData.addAll(appCategories);
                queryChildrenApps();
            } else {
                showLoadingOrEmpty(false, true);
            }
        });
        util.queryCategorys();
    }

    private void showLoadingOrEmpty(boolean showLoading, boolean showEmpty) {
        if (showLoading) {
            mLoadingFl.setVisibility(View.VISIBLE);
        } else {
            mLoadingFl.setVisibility(View.GONE);
        }

        // The empty state hides both lists. In the non-empty branch both adapters are notified, so
        // callers that refill appCategoryData rely on this method to refresh the views.
        if (showEmpty) {
            mAppCategoryRv.setVisibility(View.GONE);
            mChildrenAppRv.setVisibility(View.GONE);
            mEmptyFl.setVisibility(View.VISIBLE);
        } else {
            mAppCategoryRv.setVisibility(View.VISIBLE);
            mChildrenAppRv.setVisibility(View.VISIBLE);
            mEmptyFl.setVisibility(View.GONE);
            mCategoryAdapter.notifyDataSetChanged();
            mChildrenAppAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Fills every category with its apps from the local cache, then shows the lists. It runs after
     * categories are replaced, and before or after the cache refresh depending on isNeedGetNet.
     */
    private void queryChildrenApps() {
        for (int i = 0; i< appCategoryData.size() ; i ++) {
            int categoryId = (int)appCategoryData.get(i).getCategoryId();
            if (categoryId != -1) {
                // The id is matched between commas, so categoryIds ",3,5," matches category 5 but
                // ",15," does not. Only enterable apps are kept, ordered by their sort value.
                String sql = "select a.* from t_m_cacheapp a  where a.categoryIds like '%," + categoryId +",%' and a.canEnter = 1  order by a.sort ;";
                List<CacheApp> childrenApps = DBQueryUtil.list(sql, CacheApp.class);
                appCategoryData.get(i).setChildrenApps(childrenApps);
            } else{// 处理我的收藏 categoryId为 -1
                // Category id -1 is the collect category, filled from the collected apps instead
                // of the cache table.
                List<CacheApp> childrenApps = AppCollectUtil.listCollect();
                appCategoryData.get(i).setChildrenApps(childrenApps);
            }
        }
        showLoadingOrEmpty(false, false);
        // Only on the cached-first path does the network refresh start here. On the other path the
        // cache was rebuilt just before this call, so it is not fetched again.
        if (isNeedGetNet && NetWorkHelper.isNetworkAvailable(mCtx)) {
            fetchAppFromNet();
        }
        // From now on the preference is true, so later visits take the cached-first path in
        // initApp.
        PreferenceUtil.getInstance(mCtx).saveCacheSys(SeuMobileUtil.isNeedGetNet, true);
    }

    /**
     * 从网络获取App并存入缓存
     */
    private void fetchAppFromNet() {
        // An unfinished earlier request is cancelled so that two responses cannot both rewrite the
        // cache table.
        if (requestHandle != null && !requestHandle.isFinished()) {
            requestHandle.cancel(true);
        }
        RequestParams params = new RequestParams();
        String url;
        // Anonymous users get the anonymous endpoint without login; signed-in users get the normal
        // one with login required.
        if (SeuMobileUtil.getCurrentUser() == null) {
            url = Urls.Query_Index_App_Anony_URL;
            params.setNeedLogin(false);
        } else {
            url = Urls.Query_Index_App_URL;
            params.setNeedLogin(true);
        }
        params.put("beginIndex", 0);
        params.put("pageSize", 0);
        requestHandle = SeuHttpClient.getClient().post(url, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable e, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, e, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                // A null response is ignored, and the base handler's onSuccess is not called.
                if (response != null) {
                    try {
                        // Only result "1" is parsed. Any other value is logged with the server's
                        // reason, and the cache is left untouched.
                        if (response.getString("result").equals("1")) {
                            JSONObject data = response.getJSONObject("data");
                            JSONArray array = data.getJSONArray("ranks");
                            List<CacheApp> mAllApps = new ArrayList<CacheApp>();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);
                                CacheApp ta = JSONObjectUtil
                                        .analysisCacheApp(obj);
                                mAllApps.add(ta);
                            }
                            // The cache rewrite runs off the main thread. Once it finishes,
                            // onPostExecute may go on to load categories.
                            MyInsertDBTask myInsertDBTask = new MyInsertDBTask();
                            myInsertDBTask.execute(mAllApps);
                        } else {
                            SeuLogUtil.error(TAG, response.getString("reason"));
                        }
                        // Reached only if parsing succeeded. Any exception from a missing key or a
                        // bad entry skips this call and is logged instead.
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
     * A non-static inner task, so it keeps a reference to this fragment until it finishes and
     * reads isNeedGetNet from it.
     */
    @SuppressLint("StaticFieldLeak")
    class MyInsertDBTask extends AsyncTask<Object, Integer, List<CacheApp>> {

        @Override
        protected List<CacheApp> doInBackground(Object... params) {
            // Expects a single argument, the parsed app list passed by fetchAppFromNet.
            List<CacheApp> allApps = (List<CacheApp>) params[0];
            try {
                insertAppToDb(allApps);
            } catch (Exception e) {
                SeuLogUtil.error(e);
            }
            // The list is returned even if the insert failed, so onPostExecute still runs with it.
            return allApps;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<CacheApp> result) {
            // The field is read when the task ends. On the network-first path it is still false,
            // so categories are now loaded from the fresh cache. On the cached-first path
            // categories are already shown and nothing more happens.
            if (!isNeedGetNet) {
                fetchAppCategoryData();
            }
            super.onPostExecute(result);
        }
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view,this);
        if (view.getId() == R.id.suda_app_search) {
            searchApp();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void searchApp() {
        Intent intent = new Intent(getContext(), SingleSearchActivity.class);
        // The extra category "3" is passed to the search screen as is.
        intent.putExtra("category", "3");
        startActivity(intent);
    }

    /**
     * 清空原数据并插入缓存
     *
     * @param allApps
     */
    private void insertAppToDb(List<CacheApp> allApps) {
        try {
            // Runs on the task's background thread.
            mCappDao = DBHelper.getInstance(mCtx).getCacheAppDao();
            // 先清空原来的列表
            mCappDao.executeRaw("delete from t_m_cacheapp");
            for (CacheApp ca : allApps) {
                mCappDao.createOrUpdate(ca);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment is shown again, it re-reads the flag, repeats the load path and
        // rebuilds the collect row.
        if (!hidden) {
            PreferenceUtil pu = PreferenceUtil.getInstance(mCtx);
            isNeedGetNet = pu.queryCacheSysBoolean(SeuMobileUtil.isNeedGetNet);
            initApp();
            queryCollectApps();
        }
    }

    /**
     * Keeps at most seven collected apps and always adds the "add" entry last. Ten collected apps
     * give the first seven plus the entry (8 items), and none gives just the entry.
     */
    private void queryCollectApps() {
        mCollectApps.clear();
        List<CacheApp> apps = AppCollectUtil.listCollect();
        if (apps.size() > 7) {
            apps = apps.subList(0, 7);
        }
        mCollectApps.addAll(apps);
        CacheApp defaultApp = buildDefaultApp();
        mCollectApps.add(defaultApp);
        // Needed because mCollectApps is refilled in place.
        mCollectAdapter.notifyDataSetChanged();
    }

    /**
     * @des 添加收藏app 作为收藏最后一项
     * @return cacheapp
     */
    private CacheApp buildDefaultApp() {
        CacheApp defaultApp = new CacheApp();
        // This entry is marked as the last item, and its icon URL holds the drawable resource id
        // written as a decimal string rather than a real URL.
        defaultApp.setType(5);
        defaultApp.setLast(true);
        defaultApp.setDownload(true);
        defaultApp.setAppName("添加应用");

        defaultApp.setIconUrl(String.valueOf(R.drawable.suda_app_collect_add_btn));

        return defaultApp;
    }

    private void dynamicLeftViewsWidth() {
        // title和collect都属于同一模块layout  固定设置以下组件 collect rv / title / background
        int width = getResources().getDisplayMetrics().widthPixels;
        ViewGroup.LayoutParams params = mTitleTv.getLayoutParams();
        // Integer division by three: a 1080-pixel-wide screen gives 360 pixels, and 1081 also
        // gives 360. The same width is applied to all four left-hand views so that they line up in
        // one column.
        params.width = width / 3;
        mTitleTv.setLayoutParams(params);

        ViewGroup.LayoutParams params2 = mCollectLabelLl.getLayoutParams();
        params2.width = width / 3;
        mCollectLabelLl.setLayoutParams(params2);

        ViewGroup.LayoutParams params3 = mCollectBackgroundTv.getLayoutParams();
        params3.width = width / 3;
        mCollectBackgroundTv.setLayoutParams(params3);

        // 改变分类 app width 为屏幕宽度的1/3
        ViewGroup.LayoutParams params4 = mAppCategoryRv.getLayoutParams();
        params4.width = width / 3;
        mAppCategoryRv.setLayoutParams(params4);
    }

    @Override
    public void onCategoryItemClickListener(int pos) {
        // Highlights the tapped category before scrolling the app list to the row with the same
        // index. That row is placed at the top with no offset, and the manager is then switched to
        // stack from the end.
        mCategoryAdapter.setCurPosition(pos);
        LinearLayoutManager manager = (LinearLayoutManager) mChildrenAppRv.getLayoutManager();
        if (manager != null) {
            manager.scrollToPositionWithOffset(pos, 0);
            manager.setStackFromEnd(true);
        }
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(),"com.minonix.iportal.customized.SudaAppFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(),"com.minonix.iportal.customized.SudaAppFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        //监听Fragment 切换
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser,getClass().getName());
        // Delegates after the instrumentation call records the visibility change.
        super.setUserVisibleHint(isVisibleToUser);
    }

}
