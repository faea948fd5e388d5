/*
 * Shows news columns as tabs over a ViewPager, one SudaScienceIndexFragment per column, and keeps
 * that column list in a local ORMLite table. The UI is always built from a database read done in
 * ReadScienceArticleTask. When the cached list is empty, stale or flagged for refresh, the code
 * fetches columns from the server: directly, or, when Urls.NewsType is NewsType_New, by first
 * fetching a site id. It writes the rows to the table and then reads the table again. rssColumns
 * and fragments share tab positions as indices, and curPositions tracks the selected tab. A column
 * passed in the activity intent extra "tempRss" is selected if present, or otherwise put in front
 * as tab 0.
 */
package com.minonix.iportal.customized;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.TableUtils;
import com.loopj.android.http.RequestParams;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.SudyFragment;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.news.ScienceNavigationRss;
import com.minonix.iportal.db.news.ScienceRssOption;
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
import com.minonix.iportal.util.ToastUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.comTabView.OnTabSelectListener;
import com.minonix.iportal.util.comTabView.SkinSlidingTabLayout;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.minonix.iportal.view.GifMovieView;

import cz.msebera.android.httpclient.Header;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own pager-change, click and tab-select listener, so the pager, the tab strip and
 * curPositions are kept in step from one place.
 */
@NBSInstrumented
public class SudaScienceFragment extends SudyFragment implements ViewPager.OnPageChangeListener,View.OnClickListener,OnTabSelectListener {

    public NBSTraceUnit _nbs_trace;

    private LinearLayout mEmptyLayout;
    private GifMovieView mEmptyGifMv;
    /**
     * Starts true so the first local read may go to the network; each fetch sets it false before
     * its request, so the read that follows the fetch renders the stored rows instead of fetching
     * again.
     */
    public boolean needQueryOnNet = true;
    /**
     * Keyed by tab position 0..n-1 and rebuilt by renderIndicator; cleared whenever rssColumns is
     * rebuilt so the adapter drops the old pages.
     */
    private SparseArray<Fragment> fragments = new SparseArray<>();
    private ScienceColumnAdapter adapter;
    //mainActivity
    private SudyActivity mCtx;
    //完整顾客栏目集合
    private List<ScienceNavigationRss> rssColumns = new ArrayList<>();
    //当前页
    private int curPositions = 0;
    //栏目dao
    private Dao<ScienceNavigationRss, Long> mScienceNavRssDao;//Dao.callBatchTasks 执行批量数据存储
    //图标查询Dao
    private Dao<ScienceRssOption, Long> mRssOptionDao;

    /**
     * Column handed over in the intent extra "tempRss"; it is matched against rssColumns by
     * columnId and siteId, never by id.
     */
    private ScienceNavigationRss tempRss;
    /**
     * Column id returned by the edit screen; renderIndicator compares each column id with it to
     * pick the tab to show, and it stays set across later renders.
     */
    private String selectId;

    public static SudaScienceFragment newInstance(){
        return new SudaScienceFragment();
    }

    /**
     * 选择按钮
     */
    private ImageView mColumnEditIv;

    private ViewPager mScienceViewPager;
    private SkinSlidingTabLayout mScienceSlidingTab;
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be a SudyActivity, otherwise this cast throws ClassCastException; the
        // reference is used for the intent, preferences and the database.
        mCtx = (SudyActivity) context;
    }

    private ImageView mSearchScienceIv;
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Intent intent = mCtx.getIntent();
        // Reads the extra before the first load so ReadScienceArticleTask can place this column
        // when it renders.
        tempRss = (ScienceNavigationRss) intent.getSerializableExtra("tempRss");
        mScienceSlidingTab = view.findViewById(R.id.science_st);
        mScienceViewPager = view.findViewById(R.id.science_view_pager);
        mColumnEditIv = view.findViewById(R.id.science_select_column);
        mEmptyLayout = view.findViewById(R.id.science_empty_layout);
        mEmptyGifMv = view.findViewById(R.id.science_empty_gv);
        mSearchScienceIv = view.findViewById(R.id.news_search_iv);
        mSearchScienceIv.setOnClickListener(this);
        // Uses the child fragment manager because the pages are nested inside this fragment.
        adapter = new ScienceColumnAdapter(getChildFragmentManager());
        mScienceViewPager.setAdapter(adapter);
        mScienceViewPager.addOnPageChangeListener(this);
        // Binds the tab strip after the adapter is set, so it takes its titles from getPageTitle.
        mScienceSlidingTab.setViewPager(mScienceViewPager);
        mScienceSlidingTab.setDifferentTextSize(true);
        // Selected tab text is 17 and unselected tab text is 15, in the units the tab view uses.
        mScienceSlidingTab.setTextSelectedAndUnSelectSize(17, 15);
        mEmptyGifMv.setMovieResource(R.drawable.iportal_loading);
        // The loading animation stays visible until ReadScienceArticleTask shows the pager or
        // swaps in the empty tip.
        mEmptyLayout.setVisibility(View.VISIBLE);
        mColumnEditIv.setOnClickListener(this);
        mScienceSlidingTab.setOnTabSelectListener(this);

        // First load reads the database; with needQueryOnNet still true, that read may go on to
        // fetch from the server.
        queryScienceArticle();
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs the refresh logic only when the fragment becomes visible again.
        if (hidden == false) {
            Intent intent = mCtx.getIntent();
            tempRss = (ScienceNavigationRss) intent.getSerializableExtra("tempRss");
            long lastTime = PreferenceUtil.getInstance(mCtx).queryCacheUserLong(SeuMobileUtil.Science_Navigation_Rss_Column_Time);
            boolean isRefresh = PreferenceUtil.getInstance(mCtx).queryPersistSysBoolean(SeuMobileUtil.isRefreshScience);
            // Refetches when the refresh flag is set or the last column fetch is outside the
            // window DateUtil.isInThreetyMinutes checks; the flag is reset first so the next show
            // does not fetch again.
            if (isRefresh || !DateUtil.isInThreetyMinutes(lastTime)) {
                PreferenceUtil.getInstance(mCtx).savePersistSys(SeuMobileUtil.isRefreshScience, false);
                if(Urls.NewsType == ConfigConstant.NewsType_New){//定制站点
                    getSiteId();
                }else{
                    getDataFromNet();//刷新页面
                }
            } else {
                // Uses the columns already shown; curPositions counts up to the matching column,
                // e.g. columns [A, B, C] with tempRss matching C leave curPositions at 2.
                if (tempRss != null) {//检测到右侧推荐卡片新闻数据
                    boolean contain = false;
                    curPositions = 0;
                    for (ScienceNavigationRss navRss : rssColumns) {
                        if (navRss.getColumnId() == tempRss.getColumnId() && navRss.getSiteId() == tempRss.getSiteId()) {
                            contain = true;
                            break;
                        } else
                            curPositions++;
                    }
                    // No match: the column goes in front as tab 0, and fragments are cleared so
                    // renderIndicator builds a fresh page for each position.
                    if (contain == false) {
                        curPositions = 0;
                        rssColumns.add(0, tempRss);
                        fragments.clear();
                        renderIndicator();
                    } else {
                        // Found: clearing tempRss here keeps the block after this branch from
                        // reloading the table.
                        tempRss = null;
                        mScienceSlidingTab.setCurrentTab(curPositions);
                    }
                    // Removes the extra so the same column is not applied again on the next show.
                    mCtx.getIntent().removeExtra("tempRss");
                } else {
                    // Without a handed-over column, refreshes the views and restores the last tab
                    // the user had.
                    adapter.notifyDataSetChanged();
                    mScienceSlidingTab.notifyDataSetChanged();
                    Log.e("jyang","news index postion:" + curPositions);
                    mScienceSlidingTab.setCurrentTab(curPositions);
                }
            }
        } // end -show
        // Runs whether or not the fragment is hidden; when tempRss is still set (not found, or the
        // refresh branch ran), it resets to tab 0, clears the column and re-reads the table.
        if (tempRss != null) {
            curPositions = 0;//置0 是新闻可以正常显示右侧发过来的新闻数据
            tempRss = null;
            Log.e("jyang","news index tempRss postion 1=null");
            queryScienceArticle();
        }
    }

    //从本地数据库查询科技新闻
    private void queryScienceArticle() {
        // Runs the read on a new cached thread pool instead of the default serial executor, so it
        // does not queue behind other AsyncTasks.
        new ReadScienceArticleTask().executeOnExecutor(Executors.newCachedThreadPool());//多线程并行处理异步任务
    }

    private void getDataFromNet() {
        // Anonymous users get the system navigation URL; a logged-in user gets the personal one.
        String url = Urls.GetSysNavigationRss_URL;
        if (SeuMobileUtil.getCurrentUser() != null) {
            url = Urls.GetNavigationRss_URL;
        }
        // Set before the request so that the read triggered after success or failure renders local
        // rows and does not loop back to the network.
        needQueryOnNet = false;
        RequestParams params = new RequestParams();
        params.setNeedLogin(true);
        SeuHttpClient.getClient().get(url, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // On failure, reads the table again; needQueryOnNet is false now, so it shows the
                // cached columns or the empty tip.
                new ReadScienceArticleTask().executeOnExecutor(Executors.newCachedThreadPool());//查询本地，没有结果则用pager显示无数据
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // The fetch time is stored before the response is checked, so a null or error
                // reply also counts as a fresh fetch for the ten- and thirty-minute checks.
                PreferenceUtil.getInstance(mCtx).saveCacheUser(SeuMobileUtil.Science_Navigation_Rss_Column_Time, System.currentTimeMillis());
                if (response == null) {
                    return;
                }
                try {
                    Log.e("jyang","资讯接口返回:" + NBSJSONObjectInstrumentation.toString(response));
                    String responseStatus = response.getString("result");
                    // The server signals success with result "1"; other values show the empty tip
                    // and log the reason.
                    if (responseStatus.equals("1")) {


                        JSONObject reponseData = response.getJSONObject("data");

                        String updateStatus = reponseData.getString("update");
                        List<ScienceNavigationRss> navigationRssColumns = new ArrayList<>();
                        JSONArray jsonSubs = reponseData.getJSONArray("subs");

                        for (int j = 0; j < jsonSubs.length(); j++) {
                            ScienceNavigationRss rss = new ScienceNavigationRss();
                            JSONObject jsonSub = jsonSubs.getJSONObject(j);
                            // Empty entries are skipped, so the list may hold fewer rows than the
                            // array has entries.
                            if (jsonSub == null || jsonSub.length() == 0) {
                                continue;
                            }
                            rss.setId(jsonSub.getLong("id"));
                            rss.setName(jsonSub.getString("columnName"));
                            rss.setQueryType(Integer.parseInt(jsonSub.getString("type")));
                            rss.setColumnId(jsonSub.getLong("columnId"));
                            rss.setSiteId(jsonSub.getLong("siteId"));
                            rss.setIsShowNav(1);
                            rss.setUserId(SeuMobileUtil.getCurrentUserId());

                            mScienceNavRssDao = DBHelper.getInstance(mCtx).getScienceNavRssDao();
                            QueryBuilder<ScienceNavigationRss, Long> query = mScienceNavRssDao.queryBuilder();
                            query.orderBy("sort", true);
                            // Looks for a stored row whose id is the current user id, "_", then
                            // the server id; the server sort value is applied only when no such
                            // row is found.
                            List<ScienceNavigationRss> rss1 = query.where().ne("id", 0)
                                    .and()
                                    .eq("id", SeuMobileUtil.getCurrentUserId() + "_" + jsonSub.getLong("id"))
                                    .query();
                            int size = rss1.size();

                            if (size == 0)
                                rss.setSort(Integer.parseInt(jsonSub.getString("sort")));
                            if (jsonSub.has("linkUrl"))
                                rss.setLinkUrl(jsonSub.getString("linkUrl"));
                            navigationRssColumns.add(rss);
                        }
                        // The insert task replaces the rows, then starts a read that rebuilds the
                        // tabs.
                        new MyScienceNavigationRssInsertTask().execute(navigationRssColumns);

                        // An "update" value of "1" asks the user to confirm, then calls
                        // updateDataFromNet to fetch the full system column set.
                        if (updateStatus.equals("1")) {
                            AlertDialogUtil.confirm(mCtx, new AlertDialogConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    updateDataFromNet();
                                }
                            }, "系统订阅有更新，是否立即同步？");
                        }
                    } else {
                        // Shows the tip image in place of the loading animation and hides the
                        // pager but keeps its space.
                        mEmptyLayout.setVisibility(View.VISIBLE);
                        mEmptyGifMv.setMovieResource(R.drawable.newstip);
                        mScienceViewPager.setVisibility(View.INVISIBLE);
                        SeuLogUtil.error("TAG", response.getString("reason"));
                    }
                } catch (JSONException | SQLException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches both the navigation columns ("navigate") and the column options ("subs") and hands
     * both to MyUpdateDBTask; a failed request changes nothing.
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
                super.onSuccess(statusCode, headers, response);

                if (response == null) {
                    return;
                }
                try {
                    String responseStatus = response.getString("result");
                    if (responseStatus.equals("1")) {

                        List<ScienceNavigationRss> navigationRssColumns = new ArrayList<>();
                        List<ScienceRssOption> rssColumnOptions = new ArrayList<>();

                        JSONObject reponseData = response.getJSONObject("data");
                        JSONArray jsonNavigate = reponseData.getJSONArray("navigate");
                        for (int i = 0; i < jsonNavigate.length(); i++) {
                            ScienceNavigationRss rss = new ScienceNavigationRss();
                            JSONObject jsonNav = jsonNavigate.getJSONObject(i);
                            if (jsonNav == null || jsonNav.length() == 0) {
                                continue;
                            }
                            rss.setId(jsonNav.getLong("id"));
                            // The name comes from "name" here, while getDataFromNet reads
                            // "columnName".
                            rss.setName(jsonNav.getString("name"));
                            rss.setQueryType(Integer.parseInt(jsonNav.getString("type")));
                            rss.setColumnId(jsonNav.getLong("columnId"));
                            rss.setSiteId(jsonNav.getLong("siteId"));
                            rss.setUserId(SeuMobileUtil.getCurrentUserId());

                            mScienceNavRssDao = DBHelper.getInstance(mCtx).getScienceNavRssDao();
                            QueryBuilder<ScienceNavigationRss, Long> query = mScienceNavRssDao.queryBuilder();
                            query.orderBy("sort", true);
                            // Same stored-row lookup as in getDataFromNet; the server sort value
                            // is used only when the user has no such row.
                            List<ScienceNavigationRss> rss2 = query.where().ne("id", 0)
                                    .and()
                                    .eq("id", SeuMobileUtil.getCurrentUserId() + "_" + jsonNav.getLong("id"))
                                    .query();

                            int size = rss2.size();
                            if (size == 0)
                                rss.setSort(Integer.parseInt(jsonNav.getString("sort")));

                            if (jsonNav.has("linkUrl"))
                                rss.setLinkUrl(jsonNav.getString("linkUrl"));
                            navigationRssColumns.add(rss);
                        }

                        JSONArray jsonSubs = reponseData.getJSONArray("subs");
                        for (int j = 0; j < jsonSubs.length(); j++) {
                            ScienceRssOption option = new ScienceRssOption();
                            JSONObject jsonSub = jsonSubs.getJSONObject(j);
                            if (jsonSub == null || jsonSub.length() == 0) {
                                continue;
                            }
                            option.setId(jsonSub.getLong("id"));
                            // Options carry no sort or link; only id, name, type, column, site and
                            // user are stored.
                            option.setColumnName(jsonSub.getString("name"));
                            option.setColumnType(Integer.parseInt(jsonSub.getString("type")));
                            option.setColumnId(jsonSub.getLong("columnId"));
                            option.setSiteId(jsonSub.getLong("siteId"));
                            option.setUserId(SeuMobileUtil.getCurrentUserId());
                            rssColumnOptions.add(option);
                        }
                        // Argument order matters: MyUpdateDBTask reads the column list from
                        // params[0] and the options from params[1].
                        new MyUpdateDBTask().execute(navigationRssColumns, rssColumnOptions);
                    } else {
                        SeuLogUtil.error(getActivity().getClass().getName(), response.getString("reason"));
                    }
                } catch (JSONException | SQLException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Custom-site mode needs a site id first; a success value of "1" passes the "data" string on
     * to getNewTypeDataFromNet.
     */
    private void getSiteId() {
        RequestParams rp = new RequestParams();
        SeuHttpClient.getClient().post(Urls.SudaScienceQueryNonGlobalSiteId, rp, new SudyJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ToastUtil.show("获取站点失败！");
                mEmptyGifMv.setMovieResource(R.drawable.newstip);
                // Unlike other failure paths, this one removes the pager from the layout with
                // GONE.
                mScienceViewPager.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null) {
                    try {
                        String result = response.getString("result");
                        if (result.equals("1")) {
                            String siteId = response.getString("data");
                            // Starts the column request from the UI thread.
                            mCtx.runOnUiThread(() -> getNewTypeDataFromNet(siteId));
                        } else {
                            ToastUtil.show("获取站点出错！");
                            mEmptyGifMv.setMovieResource(R.drawable.newstip);
                            mScienceViewPager.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Column fetch for custom-site mode; the server data uses other keys and type codes, which
     * this method maps to the stored fields.
     */
    private void getNewTypeDataFromNet(String siteId) {
        String url = Urls.QueryAnonymousSubsUrl;
        if (SeuMobileUtil.getCurrentUser() != null) {
            url = Urls.QuerySubsUrl;
        }
        needQueryOnNet = false;
        RequestParams params = new RequestParams();
        params.setNeedLogin(true);
        // siteId is sent only when the client type is the suda target.
        if (Urls.TargetType == ConfigConstant.ClientType_suda) {//定制站点
            params.put("siteId", siteId);
        }
        SeuHttpClient.getClient().get(url, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                new ReadScienceArticleTask().executeOnExecutor(Executors.newCachedThreadPool());//查询本地，没有结果则用pager显示无数据
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                PreferenceUtil.getInstance(mCtx).saveCacheUser(SeuMobileUtil.Science_Navigation_Rss_Column_Time, System.currentTimeMillis());
                if (response == null) {
                    return;
                }
                try {
                    String responseStatus = response.getString("result");
                    if (responseStatus.equals("1")) {


                        JSONObject reponseData = response.getJSONObject("data");
                        List<ScienceNavigationRss> navigationRssColumns = new ArrayList<>();
                        JSONArray jsonSubs = reponseData.getJSONArray("subs");

                        for (int j = 0; j < jsonSubs.length(); j++) {
                            ScienceNavigationRss rss = new ScienceNavigationRss();
                            JSONObject jsonSub = jsonSubs.getJSONObject(j);
                            if (jsonSub == null || jsonSub.length() == 0) {
                                continue;
                            }
                            // The row id is the column id here, where getDataFromNet uses the
                            // entry's "id".
                            rss.setId(jsonSub.getLong("columnId"));
                            rss.setName(jsonSub.getString("columnName"));
                            if (SeuMobileUtil.getCurrentUser() != null) {
                                int type = Integer.parseInt(jsonSub.getString("type"));

                                // Logged-in users: server type 1 becomes query type 2 and any
                                // other type becomes 0; anonymous users always get 1. E.g. type
                                // "1" gives 2 and type "3" gives 0.
                                rss.setQueryType(type == 1 ? 2 : 0);
                            } else {
                                rss.setQueryType(1);
                            }

                            rss.setColumnId(jsonSub.getLong("columnId"));
                            rss.setSiteId(jsonSub.getLong("siteId"));
                            rss.setIsShowNav(1);
                            rss.setUserId(SeuMobileUtil.getCurrentUserId());

                            mScienceNavRssDao = DBHelper.getInstance(mCtx).getScienceNavRssDao();
                            QueryBuilder<ScienceNavigationRss, Long> query = mScienceNavRssDao.queryBuilder();
                            query.orderBy("sort", true);
                            List<ScienceNavigationRss> rss1 = query.where().ne("id", 0)
                                    .and()
                                    .eq("id", SeuMobileUtil.getCurrentUserId() + "_" + jsonSub.getLong("id"))
                                    .query();
                            int size = rss1.size();
                            // Takes the server sort when no stored row matches and the key exists;
                            // otherwise the array index, so the third entry without "sort" gets 2.
                            if (size == 0 && jsonSub.has("sort")) {
                                rss.setSort(Integer.parseInt(jsonSub.getString("sort")));
                            } else {
                                rss.setSort(j);
                            }
                            if (jsonSub.has("linkUrl"))
                                rss.setLinkUrl(jsonSub.getString("linkUrl"));
                            navigationRssColumns.add(rss);
                        }
                        // In this mode the insert task clears the whole column table before
                        // inserting, so only the rows just fetched remain.
                        new MyScienceNavigationRssInsertTask().execute(navigationRssColumns);

                    } else {
                        mEmptyLayout.setVisibility(View.VISIBLE);
                        mEmptyGifMv.setMovieResource(R.drawable.newstip);
                        mScienceViewPager.setVisibility(View.INVISIBLE);
                        SeuLogUtil.error("TAG", response.getString("reason"));
                    }
                } catch (JSONException | SQLException e) {
                    e.printStackTrace();
                    SeuLogUtil.error(e);
                }
            }
        });
    }

    /**
     * Needs both DAOs set and the old rows removed beforehand, because it uses create and not
     * createOrUpdate; each list is written in its own batch.
     */
    private void updateDB(List<ScienceNavigationRss> rssColumns, List<ScienceRssOption> rssColumnOptions) throws Exception {
        mScienceNavRssDao.callBatchTasks(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                for (ScienceNavigationRss rssColumn : rssColumns) {
                    mScienceNavRssDao.create(rssColumn);
                }
                return null;
            }
        });
        mRssOptionDao.callBatchTasks(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                for (ScienceRssOption rssColumnOption : rssColumnOptions) {
                    mRssOptionDao.create(rssColumnOption);
                }
                return null;
            }
        });
    }

    /**
     * Replaces the stored system columns and options with the lists from updateDataFromNet, then
     * re-reads the table to rebuild the tabs.
     */
    class MyUpdateDBTask extends AsyncTask<Object, Integer, String> {
        @Override
        protected String doInBackground(Object... params) {
            List<ScienceNavigationRss> rssColumns = (List<ScienceNavigationRss>) params[0];
            List<ScienceRssOption> rssColumnOptions = (List<ScienceRssOption>) params[1];
            try {
                //加载可以更新的数据
                mScienceNavRssDao = DBHelper.getInstance(mCtx).getScienceNavRssDao();
                QueryBuilder<ScienceNavigationRss, Long> query = mScienceNavRssDao.queryBuilder();
                query.orderBy("sort", true);
                // Deletes only rows whose queryType is neither 2 nor 3, so rows of those two types
                // keep their place.
                List<ScienceNavigationRss> allUpdateRss = query.where().ne("queryType", 2)
                        .and().ne("queryType", 3)
                        .query();
                for (ScienceNavigationRss rss : allUpdateRss) {
                    mScienceNavRssDao.delete(rss);
                }

                mScienceNavRssDao = DBHelper.getInstance(mCtx).getScienceNavRssDao();
                // The option table is cleared entirely before the new options go in.
                TableUtils.clearTable(DBHelper.getInstance(mCtx).getConnectionSource(), ScienceRssOption.class);
                mRssOptionDao = DBHelper.getInstance(mCtx).getScienceRssOptionDao();
                updateDB(rssColumns, rssColumnOptions);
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

        @Override
        protected void onPostExecute(String result) {
            new ReadScienceArticleTask().executeOnExecutor(Executors.newCachedThreadPool());
            super.onPostExecute(result);
        }
    }

    /**
     * Loads the current user's visible columns (id not 0, isShowNav 1) off the main thread, then
     * decides in onPostExecute whether to fetch from the network or render.
     */
    class ReadScienceArticleTask extends AsyncTask<Object, Integer, List<ScienceNavigationRss>> {

        @Override
        protected List<ScienceNavigationRss> doInBackground(Object... params) {
            List<ScienceNavigationRss> scienceNavigationRsses = new ArrayList<>();
            try {
                mScienceNavRssDao = DBHelper.getInstance(mCtx).getScienceNavRssDao();
                QueryBuilder<ScienceNavigationRss, Long> query = mScienceNavRssDao.queryBuilder();
                // In custom-site mode no ORDER BY is added, so rows come back in whatever order
                // the database returns them.
                if(Urls.NewsType != ConfigConstant.NewsType_New){//定制站点本地查询无需排序
                    query.orderBy("sort", true);
                }
                scienceNavigationRsses = query
                        .where().ne("id", 0).and().eq("isShowNav", 1).and().eq("userId", SeuMobileUtil.getCurrentUserId())
                        .query();
            } catch (SQLException e) {
                e.printStackTrace();
                SeuLogUtil.error(e);
            }
            // On SQLException the empty list is returned, which leads to a network fetch or the
            // empty tip.
            return scienceNavigationRsses;
        }

        @Override
        protected void onPostExecute(List<ScienceNavigationRss> scienceNavigationRsses) {
            super.onPostExecute(scienceNavigationRsses);
            // Clears the lists and notifies both views first, so the pager holds no pages before
            // they are rebuilt.
            rssColumns.clear();
            fragments.clear();
            adapter.notifyDataSetChanged();
            mScienceSlidingTab.notifyDataSetChanged();
            long lastTime = PreferenceUtil.getInstance(mCtx).queryCacheUserLong(SeuMobileUtil.Science_Navigation_Rss_Column_Time);
            // Fetches only if no fetch has happened yet (needQueryOnNet), the network is up, and
            // the list is empty or the last fetch is older than ten minutes. E.g. first launch on
            // an empty table with network fetches, and the read after that fetch renders.
            if (needQueryOnNet && NetWorkHelper.isNetworkAvailable(mCtx)
                    && (!DateUtil.isInTenMinutes(lastTime) || scienceNavigationRsses.size() == 0)) {
                if(Urls.NewsType == ConfigConstant.NewsType_New){//定制站点
                    getSiteId();
                }else{
                    getDataFromNet();
                }

            } else {
                // In the fetch branch the tabs stay empty and the loading view stays shown until
                // the fetch triggers another read.
                rssColumns.addAll(scienceNavigationRsses);
                // Same matching as onHiddenChanged; the column is moved in front when missing, but
                // tempRss itself is not cleared here.
                if (tempRss != null) {//检测到右侧推荐卡片新闻数据
                    boolean contain = false;
                    curPositions = 0;
                    for (ScienceNavigationRss navRss : rssColumns) {
                        if (navRss.getColumnId() == tempRss.getColumnId() && navRss.getSiteId() == tempRss.getSiteId()) {
                            contain = true;
                            break;
                        } else
                            curPositions++;
                    }
                    if (contain == false) {
                        curPositions = 0;
                        rssColumns.add(0, tempRss);
                    }
                    mCtx.getIntent().removeExtra("tempRss");
                }
                if (rssColumns != null && rssColumns.size() > 0) {//查询结果表列数大于0
                    // Builds one page per column and selects curPositions, or the selectId match.
                    renderIndicator();
                    mEmptyLayout.setVisibility(View.GONE);
                    mScienceViewPager.setVisibility(View.VISIBLE);
                } else {
                    // Even with no columns, the render refreshes the views so the pager and tab
                    // strip show zero pages.
                    renderIndicator();
                    fragments.clear();
                    mEmptyLayout.setVisibility(View.VISIBLE);
                    mEmptyGifMv.setMovieResource(R.drawable.newstip);
                    mScienceViewPager.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Replaces the stored navigation columns with a fetched list, then re-reads the table; the
     * list it returns is not used by onPostExecute.
     */
    class MyScienceNavigationRssInsertTask extends AsyncTask<Object, Integer, List<ScienceNavigationRss>> {

        @Override
        protected List<ScienceNavigationRss> doInBackground(Object... params) {
            List<ScienceNavigationRss> navigationRssColumns = (List<ScienceNavigationRss>) params[0];
            try {
                // Custom-site mode clears every column row; otherwise only rows whose queryType is
                // not 2 or 3 are removed.
                if(Urls.NewsType == ConfigConstant.NewsType_New){//定制站点
                    TableUtils.clearTable(DBHelper.getInstance(mCtx).getConnectionSource(),  ScienceNavigationRss.class);
                }else{
                    mScienceNavRssDao = DBHelper.getInstance(mCtx).getScienceNavRssDao();
                    QueryBuilder<ScienceNavigationRss, Long>  query = mScienceNavRssDao.queryBuilder();
                    query.orderBy("sort", true);
                    List<ScienceNavigationRss> rssColumns = query.where().ne("queryType", 2).and().ne("queryType", 3).query();
                    for (ScienceNavigationRss rss : rssColumns) {
                        mScienceNavRssDao.delete(rss);
                    }
                }
                insertDB(navigationRssColumns);
            } catch (Exception e) {
                // Errors are only printed; the read in onPostExecute still runs and shows what the
                // table holds.
                e.printStackTrace();
            }
            return navigationRssColumns;
        }

        @Override
        protected void onPostExecute(List<ScienceNavigationRss> broadcastNavRssColumns) {
            super.onPostExecute(broadcastNavRssColumns);
            new ReadScienceArticleTask().executeOnExecutor(Executors.newCachedThreadPool());//查询所有数据
        }
    }

    /**
     * Gets the DAO lazily because this task may run before any read has set it.
     */
    private void insertDB(List<ScienceNavigationRss> rssColumns) throws Exception {
        if (mScienceNavRssDao == null) {
            mScienceNavRssDao = DBHelper.getInstance(mCtx).getScienceNavRssDao();
        }
        mScienceNavRssDao.callBatchTasks(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                for (ScienceNavigationRss rssColumn : rssColumns) {
                    // createOrUpdate matches rows by id, so an existing row is overwritten; if the
                    // list repeats an id, the later entry wins.
                    mScienceNavRssDao.createOrUpdate(rssColumn);
                }
                return null;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Reloads only when the request code matches and the edit screen set the edited flag; the
        // flag is reset so a later result does not reload again.
        if(requestCode == SettingManager.EditScienceRssColumn_ForResult && PreferenceUtil.getInstance(mCtx).queryPersistSysBoolean(SeuMobileUtil.ScienceRssColumnIsEdited)){
            PreferenceUtil.getInstance(mCtx).savePersistSys(SeuMobileUtil.ScienceRssColumnIsEdited, false);
            // The returned id is used by renderIndicator, through the reload, to choose the tab.
            selectId = data.getStringExtra("selectId");
            queryScienceArticle();
        }
        // The super call runs for every result, handled or not.
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * 渲染栏目标签指示器
     */
    private void renderIndicator() {
        // Builds a new page for each column, passing site id, column id and link URL; if several
        // columns match selectId, the last one decides curPositions.
        for (int t = 0; t < rssColumns.size(); t++) {

            int col = t ;
            SudaScienceIndexFragment fragment = SudaScienceIndexFragment.newInstance(rssColumns.get(col).getSiteId(),
                    rssColumns.get(col).getColumnId(),rssColumns.get(col).getLinkUrl());
            fragments.put(t, fragment);

            if (selectId != null && !selectId.equals("") && rssColumns.get(t).getId().equals(selectId)) {
                curPositions = t;
            }
        }
        // Notify after the whole sparse array is filled, so getItem finds a fragment for every
        // position.
        adapter.notifyDataSetChanged();
        mScienceSlidingTab.notifyDataSetChanged();
        mScienceSlidingTab.setCurrentTab(curPositions);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        NBSActionInstrumentation.onPageSelectedEnter(i, this);
        // Keeps curPositions in step with swipes, so onHiddenChanged and the edit screen use the
        // tab now shown.
        this.curPositions = i;
        mScienceSlidingTab.setCurrentTab(i);
        NBSActionInstrumentation.onPageSelectedExit();
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Only the column edit button does something here; clicks on other views pass through with
        // no action.
        if (v.getId() == R.id.science_select_column) {
            intentEditScienceColumn();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void intentEditScienceColumn(){
        Intent intent = new Intent(mCtx, SudaScienceNewsColumnEditActivity.class);
        // Passes the id of the current column so the edit screen knows it; curPositions must be a
        // valid index into rssColumns here.
        if(rssColumns != null && rssColumns.size() != 0)
            intent.putExtra("selectId", rssColumns.get(curPositions).getId());
        startActivityForResult(intent,SettingManager.EditScienceRssColumn_ForResult);
    }

    @Override
    public void onTabSelect(int position) {
        // Tapping a tab moves the pager to match and records the position.
        this.curPositions = position;
        mScienceSlidingTab.setCurrentTab(position);
        mScienceViewPager.setCurrentItem(position);
    }

    @Override
    public void onTabReselect(int position) {
    }
    // -------------  Fragment生命周期

    private class ScienceColumnAdapter extends FragmentStatePagerAdapter {
        ScienceColumnAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int i) {
            // Returns the page renderIndicator stored at this position.
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            // The count follows rssColumns, so fragments must be filled for the same positions
            // before the adapter is notified.
            return rssColumns.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return rssColumns.get(position).getName();
        }

        @Override
        public int getItemPosition(Object object) {
            // Fragments still in the array keep their position (keys are 0..n-1, so index equals
            // key); cleared ones return POSITION_NONE, so the pager destroys and rebuilds them
            // after each reload.
            int position = fragments.indexOfValue((Fragment) object);
            if (position != -1) {
                return position;
            } else {
                return POSITION_NONE;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Instrumentation calls wrap the lifecycle steps but do not change them.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),"com.minonix.iportal.customized.SudaScienceFragment",container);
        // Inflates without attaching to the container, as a fragment view must.
        View inflatedView = inflater.inflate(R.layout.fragment_suda_science, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),"com.minonix.iportal.customized.SudaScienceFragment");
        return inflatedView;
    }
    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }
    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),"com.minonix.iportal.customized.SudaScienceFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),"com.minonix.iportal.customized.SudaScienceFragment");
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(),"com.minonix.iportal.customized.SudaScienceFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(),"com.minonix.iportal.customized.SudaScienceFragment");
    }
}
