/*
 * Shows one column of science articles as a paged list, or shows a web page instead when a link
 * URL is given. Articles are read a page at a time from a local ORMLite table. The server is asked
 * when the network is up and either the cached data is not recent or a page comes back short. A
 * server reply is written to the table and then read back again, so the list is always filled from
 * the database. The shared fields rowId, hasQueryOnNet, isRefresh, isLoadingMore and isRefreshing
 * carry paging and mode state between the refresh-layout callbacks, the HTTP handler and the two
 * AsyncTasks.
 */
package com.minonix.iportal.customized;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.loopj.android.http.RequestParams;
import com.luck.picture.lib.decoration.WrapContentLinearLayoutManager;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.SudyFragment;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.news.ScienceArticle;
import com.minonix.iportal.db.news.ScienceNavigationRss;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.news.ArticleFileDownLoadActivity;
import com.minonix.iportal.util.DateUtil;
import com.minonix.iportal.util.NetWorkHelper;
import com.minonix.iportal.util.NoFastClickUtil;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.view.GifMovieView;
import com.minonix.iportal.view.SeuWebView;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import cz.msebera.android.httpclient.Header;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the adapter's click callback and the refresh layout's pull-to-refresh and load-more
 * callbacks. It is registered as the listener for all three in onViewCreated, and only when no
 * link URL is set.
 */
@NBSInstrumented
public class SudaScienceIndexFragment extends SudyFragment implements SudaScienceIndexAdapter.OnItemClickListener, OnRefreshListener, OnLoadMoreListener {

    public NBSTraceUnit _nbs_trace;
    private SmartRefreshLayout mScienceRefresh;
    private SudaScienceIndexAdapter adapter;
    /**
     * Set to true just before a server request. The read task checks it so that the read after a
     * server reply goes straight to display instead of asking the server again.
     */
    private boolean hasQueryOnNet = false;
    private long mColumnId;
    private long mSiteId;
    private String mLinkUrl;
    /**
     * Holds mixed items: when the first page is loaded it may start with the raw top-articles JSON
     * string, followed by ScienceArticle rows.
     */
    private List<Object> mData;
    private SwipeRecyclerView mScienceIndexRv;

    /**
     * Assigned inside the background tasks, not at creation; insertArticleDB relies on the insert
     * task setting it first.
     */
    private Dao<ScienceArticle, Long> articleDao;

    // 存储已读取数据中最后一条的rowId，作为下次分页查询的起点
    private long rowId = 0;
    /**
     * True means the next server result replaces the column's cached rows (delete, then insert).
     * Load-more sets it to false so that new rows are added to the existing ones.
     */
    private boolean isRefresh = true;
    /**
     * This flag and the one below stop a second load-more or refresh from starting while one is
     * running. They also tell render which spinner to finish.
     */
    private boolean isLoadingMore = false;
    private boolean isRefreshing = false;
    private LinearLayout mEmptyLayout;
    private GifMovieView mEmptyView;
    private SudyActivity activity;
    private SeuWebView mScienceWebView;

    public SudaScienceIndexFragment() {
    }

    /**
     * Column, site and link are stored in plain fields, not in the argument Bundle. An empty link
     * selects the article list and a non-empty one selects the web view.
     */
    public static SudaScienceIndexFragment newInstance(long siteId, long columnId, String linkUrl) {
        SudaScienceIndexFragment fragment = new SudaScienceIndexFragment();
        fragment.mColumnId = columnId;
        fragment.mSiteId = siteId;
        fragment.mLinkUrl = linkUrl;
        fragment.mData = new ArrayList<>();
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // The host must be a SudyActivity, or this cast throws ClassCastException. The activity is
        // used as the Context for database, preference and network calls.
        this.activity = (SudyActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Tracing hooks wrap the inflate so that the time spent creating the view is recorded.
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.minonix.iportal.customized.SudaScienceIndexFragment", container);
        View view = inflater.inflate(R.layout.fragment_suda_science_index, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.minonix.iportal.customized.SudaScienceIndexFragment");
        return view;

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Replaces the list made in newInstance; the adapter below is bound to this new instance.
        mData = new ArrayList<>();
        mScienceRefresh = view.findViewById(R.id.refresh_layout);
        // Hides the load-more footer right away so it only appears once load-more starts.
        updateFooterState(true, false, false);
        mScienceIndexRv = view.findViewById(R.id.index_rv);
        mScienceIndexRv.setLayoutManager(new WrapContentLinearLayoutManager(activity));
        mScienceWebView = view.findViewById(R.id.science_index_wb);
        mEmptyLayout = view.findViewById(R.id.empty_layout);
        mEmptyView = (GifMovieView) view.findViewById(R.id.empty_view);

        // A non-empty link turns the fragment into a plain web view: no adapter, no listeners and
        // no database reads are set up.
        if (mLinkUrl != null && mLinkUrl.length() > 0) {
            mScienceWebView.loadUrl(mLinkUrl);
            mScienceWebView.setVisibility(View.VISIBLE);
            mScienceRefresh.setVisibility(View.GONE);
        } else {
            adapter = new SudaScienceIndexAdapter(activity, mData, mSiteId, mColumnId);
            mScienceIndexRv.setAdapter(adapter);
            hasQueryOnNet = false;
            // Starting from rowId 0 makes the first read return the first page and makes the read
            // task clear mData and add the top-articles entry.
            rowId = 0;

            queryData();

            // The loading animation stays visible until the read task either hides it or swaps it
            // for the empty tip.
            mEmptyLayout.setVisibility(View.VISIBLE);
            mEmptyView.setMovieResource(R.drawable.iportal_loading);
            adapter.setOnItemClickListener(this);
            mScienceRefresh.setOnRefreshListener(this);
            mScienceRefresh.setOnLoadMoreListener(this);
        }
    }

    private void queryData() {
        new MyReadArticleTask().execute();
    }

    @Override
    public void onItemClickListener(int position) {
        // Index 0 may hold the top-articles JSON string, so only ScienceArticle items react to a
        // click.
        if (mData.get(position) instanceof ScienceArticle) {
            if (!NoFastClickUtil.isFastDoubleClick()) {
                ScienceArticle article = (ScienceArticle) mData.get(position);
                // The suffix test is case-sensitive, so a URL ending in ".PDF" opens the detail
                // screen rather than the download screen.
                if (article.getArticleUrl().endsWith(".docx") || article.getArticleUrl().endsWith(".doc") || article.getArticleUrl().endsWith(".xlsx") || article.getArticleUrl().endsWith(".xls") || article.getArticleUrl().endsWith(".pptx") || article.getArticleUrl().endsWith(".ppt") || article.getArticleUrl().endsWith(".pdf")) {
                    Intent intent = new Intent(activity, ArticleFileDownLoadActivity.class);
                    intent.putExtra("articleUrl", article.getArticleUrl());
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(activity, SudaScienceDetailActivity.class);
                    // Passes the local id, which is the server id plus the column id (see the
                    // parsing in getArticleDataFromNet), not the raw server id.
                    intent.putExtra("articleId", ((ScienceArticle) mData.get(position)).getId());
                    intent.putExtra("siteId", mSiteId);
                    intent.putExtra("articleUrl", article.getArticleUrl());
                    intent.putExtra("articleTitle", article.getTitle());
                    intent.putExtra("commentNeedConfirm", article.getCommentNeedConfirm());
                    intent.putExtra("commentState", article.getCommentState());
                    startActivity(intent);
                }

            }
        }
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Reads the next local page from the current rowId. The read task goes to the server only
        // when that page is short or the cache is not recent, and isRefresh=false keeps the cached
        // rows during the insert.
        if (!isLoadingMore) {
            isLoadingMore = true;
            isRefresh = false;
            hasQueryOnNet = false;
            updateFooterState(false, true, false);
            new MyReadArticleTask().execute();
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // A refresh always goes to the server first, starting again at rowId 0. The insert that
        // follows deletes the column's cached rows, because isRefresh is true.
        if (!isRefreshing) {
            isRefreshing = true;
            isRefresh = true;
            rowId = 0;
            hasQueryOnNet = false;
            getArticleDataFromNet();
        }
    }

    /**
     * The three flags act on their own and can be combined: hide now, show now, and hide after 500
     * ms. For example, (false, true, false) shows the footer while load-more runs, and render
     * passes (false, false, true) to hide it after a short delay.
     */
    private void updateFooterState(boolean isHide1, boolean isShow, boolean isHide2) {
        if (isHide1) {
            mScienceRefresh.getRefreshFooter().getView().setVisibility(View.INVISIBLE);
        }

        if (isShow) {
            mScienceRefresh.getRefreshFooter().getView().setVisibility(View.VISIBLE);
        }
        if (isHide2) {
            mScienceRefresh.postDelayed(() -> mScienceRefresh.getRefreshFooter().getView().setVisibility(View.INVISIBLE), 500);
        }
    }


    private void getArticleDataFromNet() {

        // Set before the request is sent. Every path that follows ends in a read task, and that
        // read must not trigger another request.
        hasQueryOnNet = true;
        RequestParams params = new RequestParams();
        params.put("siteId", mSiteId);
        params.put("columnId", mColumnId);
        // The server pages from the same rowId as the local table. On refresh it is 0; after a
        // load-more it is the rowId of the last row shown.
        params.put("rowId", rowId);
        params.put("pageSize", "" + SettingManager.PageSize);

        Log.e("jyang", "article 请求开始：siteId:" + mSiteId + "--columnId:" + mColumnId);
        SeuHttpClient.getClient().post(Urls.ArticlesByColumnId_URL, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // On HTTP failure, falls back to whatever is cached locally. hasQueryOnNet is
                // still true, so that read displays the cache without retrying.
                MyReadArticleTask mMyReadArticleTask = new MyReadArticleTask();
                mMyReadArticleTask.execute();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                super.onSuccess(statusCode, headers, response);
                // The fetch time is saved under the key
                // "SudaScienceIndexFragment_<siteId>_<columnId>" before the result code is
                // checked. A reply with a result other than "1" still counts as a recent fetch in
                // the cache-age test.
                PreferenceUtil.getInstance(activity).saveCacheUser(SudaScienceIndexFragment.class.getSimpleName() + "_" + mSiteId + "_" + mColumnId, System.currentTimeMillis());

                if (null != response) {
                    try {
                        Log.e("jyang", "article 请求onSuccess：" + response.toString());
                        if (response.getString("result").equals("1")) {

                            JSONObject dataJson = response.getJSONObject("data");
                            JSONArray pics = dataJson.getJSONArray("pics");

                            com.j256.ormlite.dao.Dao<ScienceNavigationRss, Long> scienceNavRssDao = DBHelper.getInstance(activity).getScienceNavRssDao();

                            // Keeps one ScienceNavigationRss row per site and column to hold the
                            // "pics" array as a JSON string. An existing row is updated; otherwise
                            // a new one is written with id 0 and an empty name.
                            ScienceNavigationRss scienceNavigationRss = scienceNavRssDao.queryBuilder().where().eq("siteId", mSiteId).and().eq("columnId", mColumnId).queryForFirst();
                            if (scienceNavigationRss != null) {
                                scienceNavigationRss.setTopArticles(pics.toString());
                                scienceNavRssDao.update(scienceNavigationRss);
                            } else {
                                ScienceNavigationRss scienceNavigationRss1 = new ScienceNavigationRss();
                                scienceNavigationRss1.setId(0);
                                scienceNavigationRss1.setColumnId(mColumnId);
                                scienceNavigationRss1.setSiteId(mSiteId);
                                scienceNavigationRss1.setTopArticles(pics.toString());
                                scienceNavigationRss1.setName("");
                                scienceNavRssDao.createOrUpdate(scienceNavigationRss1);
                            }

                            JSONArray articleJsonArr = dataJson.getJSONArray("articles");
                            List<ScienceArticle> articles = new ArrayList<>();
                            for (int i = 0; i < articleJsonArr.length(); i++) {
                                ScienceArticle article = new ScienceArticle();
                                JSONObject articleJson = articleJsonArr.getJSONObject(i);
                                // Local ids add the column id to the server id. For example,
                                // server id 500 in column 12 is stored as 512.
                                article.setId(Long.parseLong(articleJson.getString("id")) + mColumnId);
                                article.setArticleUrl(articleJson.getString("articleUrl"));
                                if (articleJson.has("commentCount")) {
                                    article.setCommentCount(Integer.parseInt(articleJson.getString("commentCount")));
                                }

                                article.setFrom(articleJson.getString("from"));
                                article.setIconUrls(articleJson.getString("iconUrls"));
                                String title = articleJson.getString("title");
                                SeuMobileUtil seuMobileUtil = new SeuMobileUtil();
                                title = seuMobileUtil.escapeCharacter(title);
                                article.setTitle(title);
                                // getString throws JSONException when the key is missing. That
                                // abandons the whole page and drops to the local-read fallback
                                // below.
                                article.setSpecialTopic(articleJson.getString("isSpecialTopic") != null && articleJson.getString("isSpecialTopic").equals("1"));
                                article.setPublishTimestamp(Long.parseLong(articleJson.getString("publishTimestamp")));
                                article.setColumnId(mColumnId);
                                article.setSiteId(mSiteId);
                                article.setRowId(Long.parseLong(articleJson.getString("rowId")));
                                // Missing comment fields default to 0 instead of failing the page.
                                article.setCommentState(articleJson.has("commentState") ? articleJson.getInt("commentState") : 0);
                                article.setCommentNeedConfirm(articleJson.has("isNeedConfirm") ? articleJson.getInt("isNeedConfirm") : 0);
                                if (articleJson.has("dateFormat")) {
                                    article.setDateFormat(articleJson.getString("dateFormat"));
                                } else {
                                    article.setDateFormat("yyyy-MM-dd HH:mm");
                                }
                                article.setContent(articleJson.getString("content"));
                                article.setVisitCount(articleJson.getString("visitCount"));
                                String iconUrls = article.getIconUrls();
                                // iconUrls must parse as a JSON array, or the page fails as above.
                                // This list only goes to the insert: the displayed objects come
                                // from the re-read, which skips "empty.gif" entries.
                                JSONArray icons = new JSONArray(iconUrls);
                                for (int j = 0; j < icons.length(); j++) {
                                    article.getIconUrlList().add(icons.get(j).toString());
                                }
                                articles.add(article);
                            }
                            // Nothing is added to mData here. The insert task writes the page and
                            // then starts a read, which fills the list from the table.
                            MyInsertArticleDBTask mMyInsertArticleDBTask = new MyInsertArticleDBTask();
                            mMyInsertArticleDBTask.execute(articles);

                        } else {

                            // When the result is not "1", the empty tip is shown and the list is
                            // hidden. render is still called so that a running refresh or
                            // load-more spinner is closed.
                            mEmptyLayout.setVisibility(View.VISIBLE);
                            mEmptyView.setMovieResource(R.drawable.newstip);
                            mScienceRefresh.setVisibility(View.GONE);
                            render();
                            SeuLogUtil.error("TAG", response.getString("reason"));
                        }
                    } catch (JSONException e) {
                        SeuLogUtil.error(e);
                        // A malformed reply or a database error falls back to showing the local
                        // cache, the same way as an HTTP failure.
                        new MyReadArticleTask().execute();
                    } catch (SQLException e) {
                        e.printStackTrace();
                        SeuLogUtil.error(e);
                        new MyReadArticleTask().execute();
                    }
                }
            }
        });
    }

    private void insertArticleDB(final List<ScienceArticle> articles) throws Exception {
        // ORMLite's callBatchTasks runs the whole loop as one batch. createOrUpdate updates rows
        // whose id already exists and creates the rest.
        articleDao.callBatchTasks(() -> {
            for (ScienceArticle a : articles) {
                articleDao.createOrUpdate(a);
            }

            return null;
        });
    }

    /**
     * Must run after mData has changed. Load-more closes 500 ms later, together with the delayed
     * footer hide; refresh closes at once.
     */
    private void render() {
        adapter.notifyDataSetChanged();
        if (isLoadingMore) {
            isLoadingMore = false;
            updateFooterState(false, false, true);
            mScienceRefresh.postDelayed(() -> mScienceRefresh.finishLoadMore(), 500);
        } else if (isRefreshing) {
            isRefreshing = false;
            mScienceRefresh.finishRefresh();
        }
    }

    /**
     * Reads one page from the local table, then either asks the server or shows the page,
     * depending on network, cache age and page size.
     */
    class MyReadArticleTask extends AsyncTask<Object, Integer, List<ScienceArticle>> {
        @Override
        protected List<ScienceArticle> doInBackground(Object... arg0) {
            List<ScienceArticle> articles = new ArrayList<>();

            try {
                articleDao = DBHelper.getInstance(activity).getScienceArticleDao();

                QueryBuilder<ScienceArticle, Long> builder = articleDao.queryBuilder();
                // The page holds rows with rowId above the current rowId in this column, with rows
                // flagged "top" sorted first and then ascending rowId.
                builder.limit(SettingManager.PageSize);
                builder.orderBy("top", false);
                builder.orderBy("rowId", true);
                builder.where().gt("rowId", rowId).and().eq("columnId", mColumnId);
                articles = builder.query();
                Log.e("jyang", "columnId:" + mColumnId + "数量阅读：" + articles.size());
                for (ScienceArticle a : articles) {
                    String iconUrls = a.getIconUrls();
                    if (iconUrls != null) {
                        JSONArray icons = new JSONArray(iconUrls);
                        for (int j = 0; j < icons.length(); j++) {
                            // Icon entries containing "empty.gif" are left out of the display
                            // list.
                            if (!icons.get(j).toString().contains("empty.gif")) {
                                a.getIconUrlList().add(icons.get(j).toString());
                            }
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                SeuLogUtil.error(e);
            }

            return articles;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<ScienceArticle> articles) {
            // rowId 0 means a first page, from the first load or a refresh. The list is rebuilt:
            // cleared, then the top-articles JSON string is added as item 0 when its array is
            // non-empty.
            if (rowId == 0) {
                mData.clear();
                try {
                    com.j256.ormlite.dao.Dao<ScienceNavigationRss, Long> scienceNavRssDao = DBHelper.getInstance(activity).getScienceNavRssDao();
                    ScienceNavigationRss scienceNavigationRss = scienceNavRssDao.queryBuilder().where().eq("siteId", mSiteId).and().eq("columnId", mColumnId).queryForFirst();
                    if (scienceNavigationRss != null && scienceNavigationRss.getTopArticles() != null && scienceNavigationRss.getTopArticles().length() > 0) {
                        JSONArray jsonArray = new JSONArray(scienceNavigationRss.getTopArticles());
                        if (jsonArray.length() > 0) {
                            mData.add(scienceNavigationRss.getTopArticles());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SeuLogUtil.error(e);
                }
            }

            long lastCacheTime = PreferenceUtil.getInstance(activity).queryCacheUserLong(SudaScienceIndexFragment.class.getSimpleName() + "_" + mSiteId + "_" + mColumnId);

            // The server is asked only once per read chain, only when the network is up, and only
            // when the cache is not recent or the local page is short. For example, with a
            // PageSize of 20, a local page of 7 rows triggers a request even if the cache is
            // recent.
            if (!hasQueryOnNet && NetWorkHelper.isNetworkAvailable(activity)
                    && (!DateUtil.isInThreetyMinutes(lastCacheTime) || articles.size() < SettingManager.PageSize)) {
                getArticleDataFromNet();
            } else {
                // An empty page shows the empty tip only when mData is empty too. A first load
                // with only top articles, or a load-more that reached the end, keeps the list
                // visible.
                if (articles.size() == 0) {
                    if (mData.size() == 0) {
                        mEmptyLayout.setVisibility(View.VISIBLE);
                        mEmptyView.setMovieResource(R.drawable.newstip);
                        mScienceRefresh.setVisibility(View.GONE);
                    }
                } else {
                    mEmptyLayout.setVisibility(View.GONE);
                    mScienceRefresh.setVisibility(View.VISIBLE);
                    // Moving rowId to the last row shown makes the next read or request continue
                    // after this page.
                    rowId = articles.get(articles.size() - 1).getRowId();

                    mData.addAll(articles);
                }

                render();
            }
            super.onPostExecute(articles);
        }

    }

    /**
     * Writes a parsed server page to the local table and then re-reads from the current rowId, so
     * the display always reflects the database.
     */
    class MyInsertArticleDBTask extends AsyncTask<Object, Integer, List<ScienceArticle>> {
        @Override
        protected List<ScienceArticle> doInBackground(Object... arg0) {
            // The list is passed as the first execute argument by getArticleDataFromNet.
            List<ScienceArticle> articles = (List<ScienceArticle>) arg0[0];

            try {
                articleDao = DBHelper.getInstance(activity).getScienceArticleDao();
                // On refresh, every cached row of this column is deleted before the insert, so
                // articles the server no longer returns disappear.
                if (isRefresh) {
                    String deleteSql = "delete from t_m_science_article where columnId=?";
                    articleDao.executeRaw(deleteSql, mColumnId + "");
                }
                insertArticleDB(articles);
            } catch (Exception e) {
                e.printStackTrace();
                SeuLogUtil.error(e);
            }

            return articles;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<ScienceArticle> articles) {
            // hasQueryOnNet is still true at this point, so this read displays the freshly stored
            // rows without requesting again.
            MyReadArticleTask mMyReadArticleTask = new MyReadArticleTask();
            mMyReadArticleTask.execute();
            super.onPostExecute(articles);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The lifecycle overrides below only wrap the super calls in tracing hooks.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.minonix.iportal.customized.SudaScienceIndexFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.minonix.iportal.customized.SudaScienceIndexFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.minonix.iportal.customized.SudaScienceIndexFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.minonix.iportal.customized.SudaScienceIndexFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Reports visibility changes to the tracing session before the fragment handles them.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
