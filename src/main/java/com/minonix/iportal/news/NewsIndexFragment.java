/*
 * Shows one news column as a paged list backed by a local article table, fetching from the server
 * only when the cache looks stale or short. MyReadArticleTask reads each page from rows past the
 * rowId cursor. Its onPostExecute either renders them or calls getArticleDataFromNet, whose parsed
 * articles MyInsertArticleDBTask stores before starting another read. The hasQueryOnNet flag ends
 * that loop, because the read after a fetch renders instead of fetching again. Pull-to-refresh
 * goes straight to the network; load-more starts from the cache.
 */
package com.minonix.iportal.news;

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
import androidx.core.content.ContextCompat;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.loopj.android.http.RequestParams;
import com.luck.picture.lib.decoration.WrapContentLinearLayoutManager;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import android.app.Activity;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyFragment;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.news.Article;
import com.minonix.iportal.db.news.NavigationRss;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.news.adapter.IndexNewsAdapter;
import com.minonix.iportal.ui.common.UICommonUtil;
import com.minonix.iportal.util.DateUtil;
import com.minonix.iportal.util.NetWorkHelper;
import com.minonix.iportal.util.NoFastClickUtil;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.minonix.iportal.view.GifMovieView;
import com.minonix.iportal.view.RecyclerViewDivider;
import com.minonix.iportal.view.SeuWebView;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import cz.msebera.android.httpclient.Header;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class NewsIndexFragment extends SudyFragment {

    public NBSTraceUnit _nbs_trace;

    /**
     * Holds Article objects, optionally preceded at index 0 by the raw JSON string of the column's
     * top articles; the adapter is given this same list, so it must be changed in place and
     * followed by render().
     */
    private List<Object> data;
    private IndexNewsAdapter adapter;

    private SwipeRecyclerView newsRecyclerView;
    private LinearLayout emptyLayout;
    private GifMovieView emptyView;
    private SmartRefreshLayout smartRefreshLayout;
    private Dao<Article, Long> articleDao;
    private DBHelper dbHelper;

    /**
     * True means the next database insert first deletes every cached row of this column; load-more
     * sets it false so a fetched page is merged instead.
     */
    private boolean isRefresh = true;
    /**
     * Set when a network request is issued, so the read that follows the insert (or a failure)
     * renders instead of requesting again; refresh, load-more and initView reset it.
     */
    private boolean hasQueryOnNet=false;
    private long siteId;
    private long columnId;
    /**
     * Paging cursor: the rowId of the last rendered article, sent to the server and used as the
     * lower bound of the next cache query; 0 marks the first page, which also rebuilds the
     * top-articles entry.
     */
    private long rowId = 0;
    private String linkUrl;
    private SeuWebView webView;
    private LinearLayout mNewsIndexLl;
    /**
     * Both flags stop a second gesture from starting work while one is pending; render() clears
     * whichever is set.
     */
    private boolean isLoadingMore = false;
    private boolean isRefreshing = false;
    /**
     * Captured in onAttach and used as the Context for the database, preferences, views and
     * intents.
     */
    private Activity activity;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    /**
     * Gets the helper lazily; onDestroy nulls it after closing, so a later call fetches a new
     * instance.
     */
    private DBHelper getHelper() {
        if (dbHelper == null) {
            dbHelper = DBHelper.getInstance(activity);
        }
        return dbHelper;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter is created in initView, so this relies on the view having been set up.
        adapter.onDestroy();
    }


    /**
     * Sets the column identity and optional link straight on the instance; data is replaced again
     * by initView.
     */
    public static NewsIndexFragment newInstance(long siteId, long columnId, String linkUrl) {
        NewsIndexFragment fragment = new NewsIndexFragment();
        fragment.siteId = siteId;
        fragment.columnId = columnId;
        fragment.data = new ArrayList<>();
        fragment.linkUrl = linkUrl;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), NewsIndexFragment.class.getName(), container);
        View view = inflater.inflate(R.layout.fragment_news_index, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), NewsIndexFragment.class.getName());
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView(view);
    }

    private void initView(View view) {

        // A new list is made before the adapter is built, so adapter and fragment share it.
        data = new ArrayList<>();
        emptyLayout = (LinearLayout) view.findViewById(R.id.empty_layout);
        emptyView = (GifMovieView) view.findViewById(R.id.empty_view);
        mNewsIndexLl = (LinearLayout) view.findViewById(R.id.news_index_ll);
        smartRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refresh_layout);
        newsRecyclerView = (SwipeRecyclerView) view.findViewById(R.id.index_recyclerview);

        newsRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(activity));
        // In this index type the list gets 50dp bottom padding and the load-more footer starts
        // hidden until a load-more begins.
        if (Urls.IndexType == ConfigConstant.Index_Suda) {
            mNewsIndexLl.setPadding(0, 0, 0, UICommonUtil.dp2px(activity, 50));
            updateFooterState(true,false,false);
        }
        newsRecyclerView.addItemDecoration(new RecyclerViewDivider().setDividerColor(ContextCompat.getColor(activity, R.color.spec_background_color)));

        webView = (SeuWebView) view.findViewById(R.id.news_index_webview);
        // With a link, the web view replaces the list, but the cache read below still runs.
        if (linkUrl != null && linkUrl.length() > 0) {
            webView.loadUrl(linkUrl);
            webView.setVisibility(View.VISIBLE);
            smartRefreshLayout.setVisibility(View.GONE);
        }

        adapter = new IndexNewsAdapter(activity, data, siteId, columnId);
        newsRecyclerView.setAdapter(adapter);
        // Resetting the cursor and flag makes a recreated view start again from the first page and
        // allows one network fetch.
        hasQueryOnNet=false;
        rowId = 0;

        try {
            initData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The loading animation stays until a read returns rows or shows the empty tip.
        emptyLayout.setVisibility(View.VISIBLE);
        emptyView.setMovieResource(R.drawable.iportal_loading);

        // Non-Article entries such as the top-articles string are ignored, and quick repeat taps
        // are dropped by NoFastClickUtil.
        adapter.setOnItemClickListener((position) -> {
            if (!(data.get(position) instanceof Article)) {
                return;
            }
            if (NoFastClickUtil.isFastDoubleClick()) {
                return;
            }
            Article item = (Article) data.get(position);
            // The suffix test is case-sensitive, so a URL ending in ".pdf" opens the download
            // screen with only the URL, while one ending in ".PDF" opens the detail screen.
            if (item.getArticleUrl().endsWith(".docx") || item.getArticleUrl().endsWith(".doc") || item.getArticleUrl().endsWith(".xlsx") || item.getArticleUrl().endsWith(".xls") || item.getArticleUrl().endsWith(".pptx") || item.getArticleUrl().endsWith(".ppt") || item.getArticleUrl().endsWith(".pdf")) {
                Intent intent = new Intent(activity, ArticleFileDownLoadActivity.class);
                intent.putExtra("articleUrl", item.getArticleUrl());
                startActivity(intent);
            } else {
                Intent intent = new Intent(activity, ArticleDetailActivity.class);
                intent.putExtra("articleId", item.getId());
                intent.putExtra("siteId", siteId);
                intent.putExtra("articleUrl", item.getArticleUrl());
                intent.putExtra("articleTitle", item.getTitle());
                intent.putExtra("commentNeedConfirm", item.getCommentNeedConfirm());
                intent.putExtra("commentState", item.getCommentState());
                startActivity(intent);
            }
        });

        // Refresh skips the cache and fetches page one from the server; since isRefresh is true,
        // the insert then clears the column's old rows.
        smartRefreshLayout.setOnRefreshListener(refreshLayout -> {
            if (!isRefreshing) {
                isRefreshing = true;
                isRefresh = true;
                rowId = 0;
                hasQueryOnNet=false;
                getArticleDataFromNet();
            }
        });

        // Load-more reads the next cached page after rowId; the read task then fetches from the
        // server if that page is short or the cache is old.
        smartRefreshLayout.setOnLoadMoreListener(refreshLayout -> {
            if (!isLoadingMore) {
                isLoadingMore = true;
                isRefresh = false;
                hasQueryOnNet=false;
                if (Urls.IndexType == ConfigConstant.Index_Suda) {
                    updateFooterState(false,true,false);
                }
                new MyReadArticleTask().execute();
            }
        });
    }

    /**
     * The flags are independent: hide is posted to run after pending layout work, show applies at
     * once, and delayed hides after 500 ms, matching the delayed finishLoadMore in render().
     */
    private void updateFooterState(boolean hide,boolean show,boolean delayed) {
        if (hide){
            smartRefreshLayout.post(() -> smartRefreshLayout.getRefreshFooter().getView().setVisibility(View.INVISIBLE));
        }
        if (show) {
            smartRefreshLayout.getRefreshFooter().getView().setVisibility(View.VISIBLE);
        }
        if (delayed) {
            smartRefreshLayout.postDelayed(() -> smartRefreshLayout.getRefreshFooter().getView().setVisibility(View.INVISIBLE), 500);
        }
    }

    private void initData() {
        new MyReadArticleTask().execute();
    }

    /**
     * Marks the fetch at once so any read started after this request renders instead of fetching
     * again.
     */
    private void getArticleDataFromNet() {
        hasQueryOnNet=true;
        RequestParams params = new RequestParams();
        params.put("siteId", siteId + "");
        params.put("columnId", columnId + "");
        params.put("rowId", rowId);
        params.put("pageSize", SettingManager.PageSize + "");
        Log.e("jyang", "article 请求开始：" + "siteId:" + siteId + "columnId" + columnId);
        SeuHttpClient.getClient().post(Urls.ArticlesByColumnId_URL, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The fetch time is saved before the result code is checked, so even a rejected
                // response makes the cache count as recent.
                PreferenceUtil.getInstance(activity).saveCacheUser("NewsIndexFragment_" + siteId + "_" + columnId, System.currentTimeMillis());
                if (null != response) {
                    try {
                        Log.e("jyang", "article 请求onSuccess：" + response.toString());
                        String result = response.getString("result");
                        // Only result "1" is parsed; any other value shows the empty tip, hides
                        // the list and ends pending gestures.
                        if (result.equals("1")) {
                            JSONObject jsonObject = response.getJSONObject("data");
                            JSONArray pics = jsonObject.getJSONArray("pics");
                            //更新导航栏信息
                            try {
                                // The pics array is stored as a raw JSON string on the column's
                                // NavigationRss row, creating the row if missing; the first-page
                                // read puts it at the top of the list.
                                Dao<NavigationRss, Long> navrssDao = getHelper().getNavRssDao();
                                NavigationRss nvRss = navrssDao.queryBuilder().where().eq("siteId", siteId).and().eq("columnId", columnId).queryForFirst();
                                if (nvRss != null) {
                                    nvRss.setTopArticles(pics.toString());
                                    navrssDao.update(nvRss);
                                } else {
                                    NavigationRss nrss = new NavigationRss();
                                    nrss.setId(0);
                                    nrss.setColumnId(columnId);
                                    nrss.setSiteId(siteId);
                                    nrss.setTopArticles(pics.toString());
                                    nrss.setName("");
                                    navrssDao.createOrUpdate(nrss);
                                }
                            } catch (SQLException e) {
                                e.printStackTrace();
                                SeuLogUtil.error(e);
                            }
                            JSONArray articles = jsonObject.getJSONArray("articles");
                            JSONObject obj;
                            Article article;
                            List<Article> articleList = new ArrayList<>();
                            // org.json getString and getInt throw when a key is absent, so any
                            // missing required field aborts the whole page and falls to the catch
                            // below, which reloads from the cache.
                            for (int i = 0, n = articles.length(); i < n; i++) {
                                article = new Article();
                                obj = articles.getJSONObject(i);
                                // The server id is offset by the column id, e.g. article 100 in
                                // column 5 is stored with id 105.
                                article.setId(Long.parseLong(obj.getString("id")) + columnId);
                                article.setArticleUrl(obj.getString("articleUrl"));

                                // When present, commentCount is set here as an int and set again
                                // below from its string form; the second assignment is the one
                                // kept.
                                if (obj.has("commentCount")) {
                                    article.setCommentCount(obj.has("commentCount") ? obj.getInt("commentCount") : 0);
                                }
                                article.setFrom(obj.getString("from"));
                                article.setIconUrls(obj.getString("iconUrls"));
                                String title = obj.getString("title");
                                SeuMobileUtil smu = new SeuMobileUtil();
                                article.setTitle(smu.escapeCharacter(title));
                                article.setSpecialTopic((obj.getString("isSpecialTopic") != null) && (obj.getString("isSpecialTopic").equals("1")));
                                article.setPublishTimestamp(Long.parseLong(obj.getString("publishTimestamp")));
                                article.setColumnId(columnId);
                                article.setSiteId(siteId);
                                article.setRowId(Long.parseLong(obj.getString("rowId")));
                                if (obj.has("commentCount")) {
                                    article.setCommentCount(Integer.parseInt(obj.getString("commentCount")));
                                }
                                article.setCommentState(obj.has("commentState") ? obj.getInt("commentState") : 0);
                                article.setCommentNeedConfirm(obj.has("isNeedConfirm") ? obj.getInt("isNeedConfirm") : 0);
                                // Articles without a dateFormat get "yyyy-MM-dd HH:mm".
                                if (obj.has("dateFormat")) {
                                    article.setDateFormat(obj.getString("dateFormat"));
                                } else {
                                    article.setDateFormat("yyyy-MM-dd HH:mm");
                                }
                                article.setType(obj.getString("type"));
                                article.setVideoPath(obj.getString("videoPath"));
                                if (obj.has("videoThumb")) {
                                    article.setVideoThumb(obj.getString("videoThumb"));
                                }
                                article.setContent(obj.getString("content"));
                                article.setVisitCount(obj.getString("visitCount"));
                                String iconUrls = article.getIconUrls();
                                JSONArray names;
                                // A bad icon list is logged and the article is still kept, with no
                                // icons added.
                                try {
                                    names = new JSONArray(iconUrls);
                                    for (int j = 0; j < names.length(); j++) {
                                        article.getIconUrlList().add(names.get(j).toString());
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    SeuLogUtil.error(e);
                                }
                                articleList.add(article);
                            }
                            // Writing happens on a background task; when it ends it starts a cache
                            // read, which renders because hasQueryOnNet is already true.
                            new MyInsertArticleDBTask().execute(articleList);
                            // 插入到数据库
                        } else {
                            emptyLayout.setVisibility(View.VISIBLE);
                            emptyView.setMovieResource(R.drawable.newstip);
                            smartRefreshLayout.setVisibility(View.GONE);
                            render();
                            SeuLogUtil.error("TAG", response.getString("reason"));
                        }
                    } catch (JSONException e) {
                        SeuLogUtil.error(e);
                        // A malformed response falls back to whatever the cache holds.
                        new MyReadArticleTask().execute();
                    }
                }
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.e("jyang", "article 请求onFailure：" + String.valueOf(errorResponse));
                // On failure the cache read renders what is stored; hasQueryOnNet stays true, so
                // no retry loop starts.
                new MyReadArticleTask().execute();
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Runs all writes as one ORMLite batch; createOrUpdate keys on id, so a fetched article
     * replaces its cached row. It uses the articleDao assigned by the calling task.
     */
    private void insertArticleDB(final List<Article> articleList) throws Exception {
        articleDao.callBatchTasks(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                for (Article article : articleList) {
                    articleDao.createOrUpdate(article);
                }
                return null;
            }
        });
    }

    /**
     * Refreshes the list and ends whichever gesture is pending, load-more taking precedence if
     * both flags are set; in this index type the footer hides and loading finishes after 500 ms.
     */
    private void render() {

        adapter.notifyDataSetChanged();
        if (isLoadingMore) {
            isLoadingMore = false;
            if (Urls.IndexType==ConfigConstant.Index_Suda){
                updateFooterState(false,false,true);
                smartRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        smartRefreshLayout.finishLoadMore();
                    }
                },500);
            }else {
                smartRefreshLayout.finishLoadMore();
            }

        } else if (isRefreshing) {
            isRefreshing = false;
            smartRefreshLayout.finishRefresh();
        }
    }

    /**
     * Queries up to PageSize rows of this column whose rowId is above the cursor, ordered by top
     * descending, then rowId ascending.
     */
    class MyReadArticleTask extends AsyncTask<Object, Integer, List<Article>> {

        @Override
        protected List<Article> doInBackground(Object... voids) {
            List<Article> articleList = new ArrayList<Article>();
            try {
                // Also sets the shared articleDao that insertArticleDB later uses.
                articleDao = getHelper().getArticleDao();

                QueryBuilder<Article, Long> qb = articleDao.queryBuilder();

                qb.limit(SettingManager.PageSize);
                qb.orderBy("top", false);
                qb.orderBy("rowId", true);
                qb.where().gt("rowId", rowId).and().eq("columnId", columnId);
                articleList = qb.query();
                Log.e("jyang", "columnId:" + columnId + "数量阅读：" + articleList.size());
                for (Article article : articleList) {
                    String iconUrls = article.getIconUrls();
                    if (iconUrls != null) {
                        JSONArray names;

                        names = new JSONArray(iconUrls);
                        for (int j = 0; j < names.length(); j++) {
                            // Icon entries containing "empty.gif" are left out of the icon list.
                            if (names.get(j).toString().contains("empty.gif")) {
                                continue;
                            }
                            article.getIconUrlList().add(names.get(j).toString());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                SeuLogUtil.error(e);
            }
            return articleList;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected void onPostExecute(List<Article> result) {

            //添加置顶新闻
            if ((rowId == 0)) {
                // On the first page the list is rebuilt; a stored "[]" passes the length check but
                // parses to zero entries, so no top-articles entry is added.
                data.clear();
                try {
                    NavigationRss nv = getHelper().getNavRssDao().queryBuilder().where().eq("siteId", siteId).and().eq("columnId", columnId).queryForFirst();
                    if ((nv != null) && (nv.getTopArticles() != null) && (nv.getTopArticles().length() > 0)) {
                        JSONArray tops = new JSONArray(nv.getTopArticles());
                        if (tops.length() > 0) {
                            data.add(nv.getTopArticles());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SeuLogUtil.error(e);
                }
            }


            //刷新逻辑
            long cacheTime= PreferenceUtil.getInstance(activity).queryCacheUserLong("NewsIndexFragment_" + siteId + "_" + columnId);

            // Fetch only once per cycle and only when online, and only if the saved fetch time is
            // not recent or the cache returned less than a page. For example, with PageSize 10 and
            // 3 cached rows, it fetches even if the cache is fresh. When fetching, this read's
            // rows are not shown.
            if(!hasQueryOnNet && NetWorkHelper.isNetworkAvailable(activity)&&(!DateUtil.isInThreetyMinutes(cacheTime)||result.size()<SettingManager.PageSize)){
                //缓存过期或本地数据少于一页时从网络拉取
                getArticleDataFromNet();
            }else {
                // The empty tip appears only if nothing is shown at all; a top-articles entry
                // alone keeps it away.
                if (result.size() == 0) {
                    if (data.size() == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        emptyView.setMovieResource(R.drawable.newstip);
                        smartRefreshLayout.setVisibility(View.GONE);
                    }
                } else {
                    emptyLayout.setVisibility(View.GONE);
                    smartRefreshLayout.setVisibility(View.VISIBLE);
                    // The cursor moves to the last row returned, so the next load-more continues
                    // after it.
                    rowId = result.get(result.size() - 1).getRowId();
                }
                // On the first page data was cleared above, so this replaces the list; later pages
                // append.
                data.addAll(result);
                render();
            }


            super.onPostExecute(result);
        }
    }

    /**
     * Takes the parsed article list as its first parameter, writes it in the background and then
     * triggers a fresh cache read.
     */
    class MyInsertArticleDBTask extends AsyncTask<Object, Integer, List<Article>> {

        @Override
        protected List<Article> doInBackground(Object... voids) {
            List<Article> articleList = (List<Article>) voids[0];
            try {
                articleDao = getHelper().getArticleDao();
                // Only a refresh-driven fetch deletes the column's rows, so articles the server no
                // longer returns disappear.
                if (isRefresh) {
                    articleDao.executeRaw("delete from t_m_article where columnId=?", columnId + "");
                }
                insertArticleDB(articleList);

            } catch (Exception e) {
                e.printStackTrace();
                SeuLogUtil.error(e);
            }
            return articleList;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected void onPostExecute(List<Article> result) {
            // After a refresh rowId is 0, so this read rebuilds the list from the first page.
            new MyReadArticleTask().execute();
            super.onPostExecute(result);
        }
    }

    @Override
    public void onDestroy() {
        // Closes the helper and drops the reference so getHelper() will not return the closed
        // instance.
        if (dbHelper != null) {
            dbHelper.close();
            dbHelper = null;
        }

        super.onDestroy();
    }

    /**
     * These lifecycle overrides only wrap the superclass calls in NBS session hooks, with begin
     * hooks before and end hooks after.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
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
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), NewsIndexFragment.class.getName());
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), NewsIndexFragment.class.getName());
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), NewsIndexFragment.class.getName());
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), NewsIndexFragment.class.getName());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
