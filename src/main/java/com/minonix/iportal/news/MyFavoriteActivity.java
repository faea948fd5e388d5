/*
 * Shows the user's saved articles in a pull-to-refresh list with an edit mode for deleting them,
 * and opens an article's detail screen on tap. onResume, onRefresh and onLoadMore ask the
 * presenter for data, and the presenter answers through fetchedData or deletedData. Both callbacks
 * refill the one favorites list that was handed to the adapter, then refresh the adapter and the
 * title's right-hand button. The isShow flag decides whether the adapter shows its delete
 * controls, and it is reapplied after every data change so a reload keeps the current mode.
 */
package com.minonix.iportal.news;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.news.MyFavorite;
import com.minonix.iportal.news.adapter.FavoriteNewsAdapter;
import com.minonix.iportal.util.AlertDialogConfirmListener;
import com.minonix.iportal.util.AlertDialogUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuUtil;
import com.minonix.iportal.view.GifMovieView;
import com.minonix.iportal.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 已收藏新闻
 */

@NBSInstrumented
public class MyFavoriteActivity extends SudyActivity<FavoriteViewInterface,FavoritePresenters> implements XListView.IXListViewListener,FavoriteViewInterface {

    public NBSTraceUnit _nbs_trace;

    /**
     * Backing list for the adapter; it is never reassigned, only cleared and refilled, so the
     * adapter created in initAdapter keeps working on the same object.
     */
    List<MyFavorite> favorites = new ArrayList<MyFavorite>();
    private FavoriteNewsAdapter mAdapter;

    private XListView listView;

    private GifMovieView emptyView;

    /**
     * Edit-mode flag, toggled by the title's right-hand button and passed to the adapter with
     * setShow.
     */
    private boolean isShow = false;

    /**
     * 进度加载框
     */
    private ProgressDialog progressDialog;
    private SmartRefreshLayout mRefreshLayout;

    /**
     * Set to true by showLoading and back to false by hideLoading and render.
     */
    private boolean isRefreshing = false;

    @Override
    protected void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_myfavorite);
    }

    @Override
    protected void initWidght() {
        super.initWidght();
        setTitleBack(true, R.drawable.nav_back_black);

        setTitleName("文章收藏");
        setTitleRightText("编辑");
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);

        super.onClick(view);

        // Only the title's right-hand text acts as the edit toggle; its label flips between the
        // edit and done texts, and the adapter is redrawn with the new mode.
        if (view.getId() == R.id.title_rightTv)
        {
            isShow = !isShow;
            if (isShow) {
                setTitleRightText("完成");
            } else {
                setTitleRightText("编辑");
            }
            mAdapter.setShow(isShow);
            mAdapter.notifyDataSetChanged();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /** 网络耗时分析方法埋点 */
        NBSTraceEngine.startTracing(this.getClass().getName());
        // The presenter is assigned before super.onCreate, so mPresenter is already set while the
        // base class runs its creation steps.
        initPresenter();
        super.onCreate(savedInstanceState);
        initData();
        // Runs after super.onCreate because it looks up the list view by id in the layout set in
        // setRootView.
        initAdapter();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    protected void initAdapter() {
        mAdapter = new FavoriteNewsAdapter(this, favorites);
        mAdapter.setOnDeleteItemClickListener(position -> {
            AlertDialogUtil.confirm(activity, new AlertDialogConfirmListener() {
                @Override
                public void onConfirm() {
                    // The position is checked again when the user confirms, because the list may
                    // have been refilled while the dialog was open; with 3 items left, position 3
                    // is skipped.
                    if (favorites != null && favorites.size() > 0 && position < favorites.size()) {
                        // Both the id and the row position go to the presenter, and the remaining
                        // list comes back through deletedData.
                        mPresenter.deleteFavor(favorites.get(position).getId(),position);
                    }
                }
            },new String[]{"确认删除？"});
        });
        listView = (XListView) findViewById(R.id.listView_myfavorite);
        listView.setAdapter(mAdapter);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener((adapterView, view, position, id) -> {
            // Row 0 is the list header, so tapping the first favorite gives position 1, which
            // becomes index 0, and tapping the header gives -1, which the bounds check ignores.
            position = position - 1;// 前面多了一个头部，处理一下
            if(position >= 0 && position<favorites.size()){
                MyFavorite nArticle = favorites.get(position);
                Intent detailsWebActivity = new Intent(this,ArticleDetailActivity.class);
                detailsWebActivity.putExtra("articleId", nArticle.getArticleId());
                detailsWebActivity.putExtra("siteId", nArticle.getSiteId());
                detailsWebActivity.putExtra("articleUrl", nArticle.getArticleUrl());
                detailsWebActivity.putExtra("articleTitle", nArticle.getArticleTitle());
                detailsWebActivity.putExtra("commentNeedConfirm", -1);
                detailsWebActivity.putExtra("commentState", -1);
                this.startActivity(detailsWebActivity);
            }
        });
        // The empty view starts with the loading animation; fetchedData and deletedData swap it
        // for the no-data image when nothing is left.
        emptyView = SeuUtil.setListEmptyView(getApplicationContext(), listView, R.drawable.loading);
    }

    public void initPresenter() {
        mPresenter = new FavoritePresenters();
    }

    private void initData() {
        favorites.clear();
    }

    private void render(){
        mAdapter.setShow(isShow);
        mAdapter.notifyDataSetChanged();
        // A short page turns load-more off: with a PageSize of 10, 7 items disable it, so
        // load-more stays on only when fetchedData got havaMore true and the count reaches
        // PageSize.
        if (mAdapter.getCount() < SettingManager.PageSize) {
            listView.setPullLoadEnable(false);
        }
        // With no items the right-hand text is set to empty, so no edit toggle is shown.
        if (mAdapter.getCount() == 0) {
            setTitleRightText("");
        } else {
            if (isShow) {
                setTitleRightText("完成");
            } else {
                setTitleRightText("编辑");
            }
        }
        // Both indicators are stopped, whichever of refresh or load-more started the fetch.
        listView.stopLoadMore();
        listView.stopRefresh();
        isRefreshing = false;
    }

    @Override
    public void showLoading() {
        isRefreshing = true;
    }

    @Override
    public void hideLoading() {
        isRefreshing = false;
    }

    @Override
    public void fetchedData(List<MyFavorite> myFavoriteList, boolean havaMore) {
        if (myFavoriteList.size() == 0) {
            emptyView.setMovieResource(R.drawable.no_data);
        }
        // The contents are replaced, not appended, so each call shows exactly the list the
        // presenter returned.
        this.favorites.clear();
        this.favorites.addAll(myFavoriteList);
        listView.setPullLoadEnable(havaMore);
        render();
    }

    @Override
    public void deletedData(List<MyFavorite> favorites) {
        toast("删除收藏成功");
        this.favorites.clear();
        this.favorites.addAll(favorites);
        mAdapter.notifyDataSetChanged();
        if (mAdapter.getCount() == 0) {
            emptyView.setMovieResource(R.drawable.no_data);
            setTitleRightText("");
        } else {
            if (isShow) {
                setTitleRightText("完成");
            } else {
                setTitleRightText("编辑");
            }
        }
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        try {
            // Reloads from the start each time the screen returns to the foreground, such as after
            // closing an article; the first argument is true for a reload and false for the next
            // page, as onRefresh and onLoadMore use it.
            mPresenter.fetchFavorites(true,false);
        } catch (Exception e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
        NBSAppInstrumentation.activityResumeEndIns();
    }
    
    
    @Override
    public void onRefresh() {
        try {
            mPresenter.fetchFavorites(true,false);
        } catch (Exception e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
    }

    @Override
    public void onLoadMore() {
        try {
            // Asks for the next page; the result still arrives through fetchedData, which replaces
            // the whole list.
            mPresenter.fetchFavorites(false,false);
        } catch (Exception e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    public void onStart()
    {
        // The instrumentation calls sit around the super call so the monitor records the start of
        // this activity by its class name.
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    public void onStop()
    {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
