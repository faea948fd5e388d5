/*
 * Lists the articles of one fixed site and column, fetched page by page from the server into a
 * SwipeRecyclerView, and opens ArticleDetailActivity for a tapped item. Pull-to-refresh resets the
 * rowId cursor to 0 and reloads, while load-more sets the cursor to the last loaded article's
 * rowId so the next page is appended. Both gestures go through getArticleDataFromNet, whose
 * callback fills the shared articles list, toggles the empty view and calls render to end
 * whichever gesture started the request. The isRefreshing and isLoadingMore flags stop a second
 * request of the same kind from starting while one is pending.
 */
package com.minonix.iportal.mine;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.loopj.android.http.RequestParams;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.news.Article;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.news.ArticleDetailActivity;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.view.GifMovieView;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class LuasDownloadCenterActivity extends SudyActivity implements OnRefreshListener, OnLoadMoreListener {
    public NBSTraceUnit _nbs_trace;
    private LinearLayout emptyLayout;
    private GifMovieView emptyView;
    private SmartRefreshLayout mRefreshLayout;
    private SwipeRecyclerView mDownloadCenterRv;
    private LuasDownloadCenterAdapter luasDownloadCenterAdapter;
    /**
     * The same list object is given to the adapter, and this class clears it and appends to it in
     * place before calling notifyDataSetChanged.
     */
    private List<Article> articles = new ArrayList<>();
    /**
     * siteId and columnId are posted with every request and stamped onto each parsed Article, and
     * siteId is also passed to the detail screen.
     */
    private int siteId = 2;
    private int columnId = 9;   //下载中心
    /**
     * The cursor posted as rowId is 0 to ask for the newest page, which also makes the success
     * handler clear the list first, and otherwise holds the rowId of the last article shown.
     */
    private long rowId = 0;
    /**
     * Set by onLoadMore and onRefresh and cleared in render, and while one is set a repeated
     * gesture of the same kind is ignored.
     */
    private boolean isLoadingMore = false;
    private boolean isRefreshing = false;
    private boolean isRefresh = true;

    @Override
    protected void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_luas_download_center);
    }

    @Override
    protected void initWidght() {
        super.initWidght();
        setTitleName("下载中心");
        setTitleBack(true, R.drawable.nav_back_black);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        initView();
        // The first load runs with both flags false and rowId 0, so the list is filled from
        // scratch and render ends no gesture.
        getArticleDataFromNet();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initView() {
        // 找到控件
        emptyLayout = (LinearLayout) findViewById(R.id.empty_download_center);
        emptyView = (GifMovieView) findViewById(R.id.empty_view);
        emptyView.setMovieResource(R.drawable.iportal_loading);

        mRefreshLayout = (SmartRefreshLayout) findViewById(R.id.download_center_srl);
        mDownloadCenterRv = (SwipeRecyclerView) findViewById(R.id.download_center_rv);
        luasDownloadCenterAdapter = new LuasDownloadCenterAdapter(this, articles, siteId, columnId);
        mDownloadCenterRv.setLayoutManager(new LinearLayoutManager(this));
        mDownloadCenterRv.setAdapter(luasDownloadCenterAdapter);

        luasDownloadCenterAdapter.setOnItemClickListener(new LuasDownloadCenterAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(int position) {
                if (articles.get(position) instanceof Article) {
                    Article article = articles.get(position);
                    Intent intent = new Intent(activity, ArticleDetailActivity.class);
                    // The detail screen gets the article's id, URL, title and comment settings
                    // plus siteId, and fromActivity names this screen.
                    intent.putExtra("articleId", article.getId());
                    intent.putExtra("siteId", siteId);
                    intent.putExtra("articleUrl", article.getArticleUrl());
                    intent.putExtra("articleTitle", article.getTitle());
                    intent.putExtra("commentNeedConfirm", article.getCommentNeedConfirm());  //评论是否需要审核
                    intent.putExtra("commentState", article.getCommentState());
                    intent.putExtra("fromActivity", "LuasDownloadCenterActivity");
                    startActivity(intent);
                }
            }
        });
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setOnLoadMoreListener(this);
    }


    /**
     * 根据ColumnId获取文章/资源列表数据
     */
    private void getArticleDataFromNet() {
        RequestParams params = new RequestParams();
        params.put("siteId", siteId + "");
        params.put("columnId", columnId + "");
        // 翻页的起始行号，如果为0则从新数据开始
        params.put("rowId", rowId);
        params.put("pageSize", SettingManager.PageSize + "");
        SeuHttpClient.getClient().post(Urls.ArticlesByColumnId_URL, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // On a failed request the list is left as it was and the no-data image is shown,
                // while render still ends the pending gesture so its flag is cleared.
                emptyLayout.setVisibility(View.VISIBLE);
                emptyView.setMovieResource(R.drawable.no_data);
                render();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // Only a result of "1" counts as success, and any other value takes the
                    // no-data branch.
                    if (response.getString("result").equals("1")) {
                        emptyLayout.setVisibility(View.GONE);
                        mRefreshLayout.setVisibility(View.VISIBLE);
                        // With rowId 0, from the first load or a refresh, old items are dropped
                        // before the new page is added, while load-more keeps them and appends.
                        if (rowId == 0) {
                            articles.clear();
                        }
                        JSONObject data = response.getJSONObject("data");
                        JSONArray articleArray = data.getJSONArray("articles");

                        // Articles gather in a separate list and join articles only after the
                        // whole array parses, so a JSONException part-way through adds nothing
                        // from this page. If rowId was 0 the list is already cleared by then, so
                        // an empty list is shown.
                        List<Article> resultList = new ArrayList<>();
                        for (int i = 0; i < articleArray.length(); i++) {
                            Article article = new Article();
                            JSONObject articleJson = articleArray.getJSONObject(i);
                            // id, commentCount, publishTimestamp and rowId arrive as strings and
                            // are parsed to numbers here.
                            article.setId(Long.parseLong(articleJson.getString("id")));
                            article.setArticleUrl(articleJson.getString("articleUrl"));
                            article.setCommentCount(Integer.parseInt(articleJson.getString("commentCount")));
                            article.setFrom(articleJson.getString("from"));
                            article.setIconUrls(articleJson.getString("iconUrls"));
                            String title = articleJson.getString("title");
                            article.setTitle(new SeuMobileUtil().escapeCharacter(title));
                            article.setSpecialTopic(articleJson.getString("isSpecialTopic") != null && articleJson.getString("isSpecialTopic").equals("1"));
                            article.setPublishTimestamp(Long.parseLong(articleJson.getString("publishTimestamp")));
                            article.setColumnId(columnId);
                            article.setSiteId(siteId);
                            article.setRowId(Long.parseLong(articleJson.getString("rowId")));
                            // commentState and isNeedConfirm are optional and default to 0 when
                            // missing.
                            article.setCommentState(articleJson.has("commentState") ? articleJson.getInt("commentState") : 0);
                            article.setCommentNeedConfirm(articleJson.has("isNeedConfirm") ? articleJson.getInt("isNeedConfirm") : 0);//评论是否需要审核

                            //时间类型
                            if (articleJson.has("dateFormat")) {
                                article.setDateFormat(articleJson.getString("dateFormat"));
                            } else {
                                article.setDateFormat("yyyy-MM-dd HH:mm");//默认日期格式
                            }

                            String iconUrls = article.getIconUrls();
                            // iconUrls is kept as raw text and also parsed as a JSON array, and
                            // each element's string form goes into the icon list, so a two-element
                            // array gives two entries.
                            JSONArray jsonArrayIcon = new JSONArray(iconUrls);

                            for (int j = 0; j < jsonArrayIcon.length(); j++) {
                                article.getIconUrlList().add(jsonArrayIcon.get(j).toString());
                            }
                            resultList.add(article);
                        }
                        articles.addAll(resultList);
                        Log.e("tester", "onSuccess: 网络数据长度-->" + articles.size());
                        // render runs before notifyDataSetChanged, so the refresh or load-more
                        // indicator closes and then the list redraws with the new items.
                        render();
                        luasDownloadCenterAdapter.notifyDataSetChanged();
                    } else {
                        emptyLayout.setVisibility(View.VISIBLE);
                        emptyView.setMovieResource(R.drawable.no_data);
                        render();
                    }
                } catch (JSONException e) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyView.setMovieResource(R.drawable.no_data);
                    e.printStackTrace();
                    render();
                    luasDownloadCenterAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 下拉刷新时触发
     *
     * @param refreshlayout The RefreshLayout is responsible for this refresh.
     */
    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // A pull while a refresh is pending is ignored, and otherwise the cursor goes back to 0 so
        // the response replaces the list.
        if (!isRefreshing) {
            isRefreshing = true;
            isRefresh = true;
            rowId = 0;
            getArticleDataFromNet();
        }
    }

    /**
     * 上拉加载更多时触发
     *
     * @param refreshlayout The RefreshLayout is responsible for this loadMore.
     */
    @Override
    public void onLoadMore(RefreshLayout refreshlayout) {
        // A load-more while another is pending is ignored. For example, if the last shown article
        // has rowId 57, the request posts rowId 57 and the returned page is appended after it.
        if (!isLoadingMore) {
            isLoadingMore = true;
            isRefresh = false;
            // The cursor is the rowId of the last loaded article. With an empty list the cursor
            // is 0, which requests the first page.
            rowId = articles.isEmpty() ? 0 : articles.get(articles.size() - 1).getRowId();
            getArticleDataFromNet();
        }
    }

    /**
     * 下拉/上拉加载之后的渲染
     */
    private void render() {
        // Each call finishes one indicator, checking load-more first, and with neither flag set,
        // as on the first load, nothing is finished.
        if (isLoadingMore) {
            isLoadingMore = false;
            mRefreshLayout.finishLoadMore();
        } else if (isRefreshing) {
            isRefreshing = false;
            mRefreshLayout.finishRefresh();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        // The state monitor call comes before super.onStart and the start-end marker after it, and
        // the other lifecycle overrides likewise wrap the superclass call in NBS calls.
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
