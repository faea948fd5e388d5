/*
 * Shows the user's browsing history as a paged list, fetched from the server 20 records at a time
 * and opened in the article screen on tap. onCreate wires the refresh layout and the adapter, then
 * starts the first query. Pull-to-refresh clears the shared bean list before querying, while
 * load-more keeps it, so the list's current size becomes the next page offset. Each response is
 * parsed into beans appended to that list. showLoadingOrEmptyView then switches between the
 * loading or no-data animation and the list.
 */
package com.minonix.iportal.customized;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.minonix.iportal.db.news.BrowseRecordBean;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.news.ArticleDetailActivity;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.view.GifMovieView;
import com.yanzhenjie.recyclerview.widget.DefaultItemDecoration;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own refresh, load-more and row-click listener, so every user action routes back into
 * queryBrowsingHistory or onItemClickListener here.
 */
@NBSInstrumented
public class BrowseRecordsActivity extends SudyActivity implements OnRefreshListener, OnLoadMoreListener,
    BrowseRecordsAdapter.OnItemClickListener {
  /**
   * Trace unit held for the NBS instrumentation annotations.
   */
  public NBSTraceUnit _nbs_trace;
  private SmartRefreshLayout mBrowsRefresh;
  private RecyclerView       mBrowsRv;
  private GifMovieView       mBrowsEmptyGv;
  /**
   * Page size sent as rowCount with every query.
   */
  private int                mRows = 20;
  /**
   * The same list instance is handed to the adapter, so it is both what the rows display and the
   * source of the next beginIndex.
   */
  private List<BrowseRecordBean> beans = new ArrayList<>();
  private BrowseRecordsAdapter   adapter;

  @Override protected void setRootView() {
    super.setRootView();
    setContentView(R.layout.activity_browse_records);
  }

  @Override protected void initWidght() {
    super.initWidght();
    setTitleBack(true, R.drawable.nav_back_black);
    setTitleName("浏览历史");
  }

  /**
   * The adapter is attached before the first query, because a successful response calls
   * notifyDataSetChanged on it; the loading animation stays visible until that response decides
   * between list and no-data.
   */
  @Override protected void onCreate(Bundle savedInstanceState) {
    NBSTraceEngine.startTracing(this.getClass().getName());
    super.onCreate(savedInstanceState);
    mBrowsRefresh = (SmartRefreshLayout) findViewById(R.id.brows_refresh);
    mBrowsRv = (RecyclerView) findViewById(R.id.brows_rv);
    mBrowsEmptyGv = (GifMovieView) findViewById(R.id.brows_empty_gv);
    mBrowsRefresh.setOnRefreshListener(this);
    mBrowsRefresh.setOnLoadMoreListener(this);
    showLoadingOrEmptyView(true, true);
    mBrowsRv.setLayoutManager((new LinearLayoutManager(BrowseRecordsActivity.this)));
    mBrowsRv.addItemDecoration((new DefaultItemDecoration(ContextCompat.getColor(BrowseRecordsActivity
        .this, R.color.spec_background_color))));
    adapter = new BrowseRecordsAdapter(BrowseRecordsActivity.this, beans);
    mBrowsRv.setAdapter(adapter);
    adapter.setmOnItemClickListener(this);
    queryBrowsingHistory();
    NBSAppInstrumentation.activityCreateEndIns();
  }

  /**
   * Ids are stored as strings, and an empty one is left out of the intent rather than parsed; a
   * non-empty one must be numeric for Long.parseLong.
   */
  @Override public void onItemClickListener(BrowseRecordBean bean) {
    final Intent intent = new Intent(BrowseRecordsActivity.this, ArticleDetailActivity.class);
    if(!bean.getArticleId().isEmpty()){
      intent.putExtra("articleId", Long.parseLong(bean.getArticleId()));
    }
    if(!bean.getSiteId().isEmpty()){
      intent.putExtra("siteId", Long.parseLong(bean.getSiteId()));
    }
    intent.putExtra("articleUrl", bean.getArticleUrl());
    intent.putExtra("articleTitle", bean.getTitle());
    startActivity(intent);
  }

  /**
   * Posts one page request; beginIndex is 0 after a refresh and the loaded count during load-more,
   * e.g. 40 after two full pages.
   */
  private void queryBrowsingHistory(){
    RequestParams rp = new RequestParams();
    rp.put("beginIndex", beans.size());
    rp.put("rowCount", mRows);
    SeuHttpClient.getClient().post(Urls.QueryBrowsingHistory, rp,
        new SudyJsonHttpResponseHandler() {
          @Override public void onFailure(int statusCode, Header[] headers, Throwable throwable,
              JSONObject response) {
            super.onFailure(statusCode, headers, throwable, response);
            showLoadingOrEmptyView(false, true);
          }

          @Override public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            if(null != response){
              try {
                // Only a result of "1" is read as success; any other value shows the no-data
                // image.
                if(response.getString("result").equals("1")){
                  JSONArray jsonArray = response.getJSONArray("data");
                  for(int i = 0; i < jsonArray.length(); i++){
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    BrowseRecordBean bean = new BrowseRecordBean();

                    // Every field falls back to an empty string when its key is absent, so the
                    // bean getters used below never hold a missing value.
                    bean.setArticleWapUrl(jsonObject.has("articleWapUrl") ? jsonObject
                        .getString("articleWapUrl") : "");
                    bean.setLastVisitTime(jsonObject.has("lastVisitTime") ? jsonObject
                        .getString("lastVisitTime") : "");
                    bean.setSiteId(jsonObject.has("siteId") ? jsonObject
                        .getString("siteId") : "");
                    bean.setId(jsonObject.has("id") ? jsonObject
                        .getString("id") : "");
                    bean.setColumnId(jsonObject.has("columnId") ? jsonObject
                        .getString("columnId") : "");
                    bean.setTitle(jsonObject.has("title") ? jsonObject
                        .getString("title") : "");
                    bean.setArticleUrl(jsonObject.has("articleUrl") ? jsonObject
                        .getString("articleUrl") : "");
                    //计算articleId
                    String articleId = jsonObject.has("articleId") ? jsonObject
                        .getString("articleId") : "";
                    //有些articleId为空
                    if(!bean.getColumnId().isEmpty() && !articleId.isEmpty()){
                      // Both ids present: they are added as integers, e.g. columnId "12" and
                      // articleId "300" give "312".
                      bean.setArticleId(String.valueOf(Integer
                          .parseInt(bean.getColumnId()) + Integer.parseInt(articleId)));
                    }else if(bean.getColumnId().isEmpty()){
                      // No columnId: the raw articleId is kept, which is empty when both are
                      // missing, and the click handler then omits it.
                      bean.setArticleId(articleId);
                    }else if(articleId.isEmpty()){
                      // Only the columnId is present, so it becomes the article id on its own.
                      bean.setArticleId(bean.getColumnId());
                    }
                    // Appending rather than replacing makes load-more extend the list; refresh
                    // relies on onRefresh having cleared it first.
                    beans.add(bean);
                  }

                  // Checks the whole accumulated list, not this page, so an empty later page still
                  // shows the earlier rows.
                  if(beans.isEmpty()){
                    showLoadingOrEmptyView(false, true);
                  }else{
                    showLoadingOrEmptyView(false, false);
                  }
                }else{
                  showLoadingOrEmptyView(false, true);
                }
              } catch (JSONException e) {
                // A malformed response falls back to the no-data image.
                e.printStackTrace();
                showLoadingOrEmptyView(false, true);
              }

            }else{
              showLoadingOrEmptyView(false, true);
            }
          }

          // Runs after success or failure, so both the refresh and load-more indicators are
          // stopped whichever gesture started the request.
          @Override public void onFinish() {
            super.onFinish();
            mBrowsRefresh.finishRefresh();
            mBrowsRefresh.finishLoadMore();
          }
        });
  }

  /**
   * isloading takes priority and ignores isEmpty; only the not-loading, not-empty case shows the
   * list and tells the adapter the shared list changed.
   */
  private void showLoadingOrEmptyView(boolean isloading, boolean isEmpty){
    if(isloading){
      mBrowsRefresh.setVisibility(View.GONE);
      mBrowsEmptyGv.setVisibility(View.VISIBLE);
      mBrowsEmptyGv.setMovieResource(R.drawable.iportal_loading);
    }else{
      if(isEmpty){
        mBrowsRefresh.setVisibility(View.GONE);
        mBrowsEmptyGv.setVisibility(View.VISIBLE);
        mBrowsEmptyGv.setMovieResource(R.drawable.no_data);
      }else{
        mBrowsEmptyGv.setVisibility(View.GONE);
        mBrowsRefresh.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
      }
    }
  }

  /**
   * Clearing first resets beginIndex to 0, so the server returns the first page again.
   */
  @Override public void onRefresh(@NonNull RefreshLayout refreshLayout) {
    beans.clear();
    queryBrowsingHistory();
  }

  /**
   * Keeps the existing beans so their count becomes the offset of the next page.
   */
  @Override public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
    queryBrowsingHistory();
  }

  /**
   * Delegates unchanged to the superclass.
   */
  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    return super.onKeyDown(keyCode, event);
  }

  /**
   * These lifecycle overrides report to the NBS instrumentation around the superclass call.
   */
  @Override public void onRestart() {
    NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
    super.onRestart();
    NBSAppInstrumentation.activityRestartEndIns();
  }
  @Override public void onResume() {
    NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
    super.onResume();
    NBSAppInstrumentation.activityResumeEndIns();
  }
  @Override public void onStart() {
    NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
    super.onStart();
    NBSAppInstrumentation.activityStartEndIns();
  }
  @Override public void onStop() {
    NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
    super.onStop();
  }
}
