/*
 * Shows the current user's points history as a paged list with pull-to-refresh and load-more, plus
 * the user's total points in a separate text view. onCreate wires the views and adapter around one
 * shared list, then fetches page 1. Each non-null history response appends its rows to that list
 * and also starts a separate request for the total. onRefresh resets to page 1 and clears the list
 * before fetching, while onLoadMore advances the page counter and fetches, so rows from successive
 * pages pile up in order. The refresh layout's spinners are stopped in onFinish whether the
 * request succeeded or failed.
 */
package com.minonix.iportal.customized;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.RequestParams;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.ui.common.UICommonUtil;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.view.RecyclerViewDivider;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class IntegralDetailActivity extends SudyActivity implements OnRefreshListener, OnLoadMoreListener{
    public NBSTraceUnit _nbs_trace;
    private ImageView mEmptyIv;
    /**
     * The same list object is shared with the adapter by reference. The callbacks append to it and
     * onRefresh clears it, so it must be changed in place and never replaced, or the adapter would
     * keep showing the old list.
     */
    private List<IntegralDetailInfo> mIntegralDetailInfos = new ArrayList<>();
    private String mDomain = "http://apoint.campus.example";
    private RecyclerView mIntegralDetailRv;
    private IntegralDetailAdapter adapter;
    /**
     * 1-based page number sent with each history request. onRefresh resets it to 1, and onLoadMore
     * increments it before fetching.
     */
    private int mCurrentPage = 1;
    /**
     * Page size, sent as rowCount with every history request.
     */
    private int mRowCount = 20;
    private SmartRefreshLayout mRefreshLayout;
    private TextView count_integral;
    /**
     * Text shown as the total whenever the total can't be read from a response.
     */
    private final String DEFAULT_INTEGRAL = "0"; //默认积分
    @Override
    protected void setRootView() {
        // The views looked up in onCreate right after super.onCreate come from the layout set
        // here.
        super.setRootView();
        setContentView(R.layout.activity_integral_detail);
    }

    @Override
    protected void initWidght() {
        super.initWidght();
        // Toolbar setup: a white back icon and a white title on the primary colour.
        setTitleBack(true, R.drawable.nav_back_white);
        setTitleName("东豆明细");
        setTitleNameColor(ContextCompat.getColor(this, R.color.white));
        setToolBarColor(R.color.primaryColor);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so all of creation is timed, and the matching end
        // call is the last line of this method.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        mEmptyIv = findViewById(R.id.no_data_iv);
        mRefreshLayout = findViewById(R.id.integral_detail_refresh);
        count_integral= findViewById(R.id.count_integral);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setOnLoadMoreListener(this);
        mIntegralDetailRv = findViewById(R.id.integral_rv);
        mIntegralDetailRv.setLayoutManager(new LinearLayoutManager(this));
        // The divider is one dp thick, converted to pixels for this screen's density.
        mIntegralDetailRv.addItemDecoration(new RecyclerViewDivider().setDividerColor(ContextCompat.getColor(this, R.color.spec_background_color))
                .setDividerWith(UICommonUtil.dp2px(activity,1)));
        // The adapter keeps this exact list, so rows appended later show up once
        // notifyDataSetChanged is called.
        adapter = new IntegralDetailAdapter(this, mIntegralDetailInfos);
        mIntegralDetailRv.setAdapter(adapter);
        // The first fetch uses mCurrentPage, which is still 1 here.
        queryIntegralHistory();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * 显示空布局
     */
    private void isShowEmptyLayout(boolean isShow){
        // true hides the list and shows the empty image. false does the reverse and also refreshes
        // the adapter, which is how rows parsed from a response reach the screen.
        if(isShow){
            mEmptyIv.setVisibility(View.VISIBLE);
            mIntegralDetailRv.setVisibility(View.GONE);
        }else {
            mEmptyIv.setVisibility(View.GONE);
            mIntegralDetailRv.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }
    }

    private void queryIntegralHistory(){
        // Sends the login name, fixed _p and act values, and the page and rowCount for paging, and
        // marks the request as needing login.
        RequestParams mParams = new RequestParams();
        mParams.put("loginName", SeuMobileUtil.getCurrentUser().getLoginName());
        mParams.put("_p", "YXM9MiZwPTEmbT1OJg__");
        mParams.put("act",1);
        mParams.put("page", mCurrentPage);
        mParams.put("rowCount", mRowCount);
        mParams.setNeedLogin(true);
        // The post is asynchronous. The callbacks below run later, and they are the only place
        // rows are added to the list.
        SeuHttpClient.getClient().post(Urls.QueryIntegralDetailUrl, mParams, new SudyJsonHttpResponseHandler(){
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.e("Rowan", "onFailure: 积分明细查询失败" );
                // On failure, rows already loaded stay visible. The empty image appears only when
                // nothing has been loaded yet, for example when the first page fails.
                isShowEmptyLayout(mIntegralDetailInfos.isEmpty());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if(response != null) {
                    //查询用户总积分
                   queryUserIntegral();
                    Log.e("Rowan", "onSuccess: 积分明细查询结果："+ NBSJSONObjectInstrumentation.toString(response));
                    try {
                        String resultCode = response.getString("resultCode");
                        // Only resultCode "0" counts as success. Any other code shows the empty
                        // image, even when earlier pages are already in the list.
                        if (resultCode.equals("0")) {
                            JSONArray dataRecords = response.getJSONObject("result").getJSONArray("data");
                            // Each record becomes one IntegralDetailInfo and is appended after the
                            // rows of earlier pages. Keys missing from a record are simply not set
                            // on it.
                            for (int i = 0; i < dataRecords.length(); i++) {
                                IntegralDetailInfo mIntegralDetailInfo = new IntegralDetailInfo();
                                JSONObject dataObj = dataRecords.getJSONObject(i);
                                if(dataObj.has("createTime")){
                                    mIntegralDetailInfo.setCreateTime(dataObj.getString("createTime"));
                                }
                                if(dataObj.has("loginName")){
                                    mIntegralDetailInfo.setLoginName(dataObj.getString("loginName"));
                                }
                                if(dataObj.has("name")){
                                    mIntegralDetailInfo.setName(dataObj.getString("name"));
                                }
                                if(dataObj.has("score")){
                                    // A non-numeric score throws JSONException, which goes to the
                                    // catch below. Rows parsed before it stay in the list.
                                    mIntegralDetailInfo.setScore(dataObj.getInt("score"));
                                }
                                if(dataObj.has("type")){
                                    mIntegralDetailInfo.setType(dataObj.getString("type"));
                                }
                                mIntegralDetailInfos.add(mIntegralDetailInfo);
                            }
                            // The check covers the whole list, not this page. An empty page 3
                            // after two full pages keeps the list shown.
                            isShowEmptyLayout(mIntegralDetailInfos.isEmpty());
                        } else {
                            isShowEmptyLayout(true);
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                        isShowEmptyLayout(true);
                    }
                }else {
                    isShowEmptyLayout(true);
                }

            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Both spinners are stopped, whichever gesture started the request.
                mRefreshLayout.finishRefresh();
                mRefreshLayout.finishLoadMore();
            }

        });
    }
    /**
     *  查询用户总积分
     */
    private void queryUserIntegral() {
        // Sends the same identity parameters as the history request, without page or rowCount.
        RequestParams mParams = new RequestParams();
        mParams.put("loginName", SeuMobileUtil.getCurrentUser().getLoginName());
        mParams.put("_p", "YXM9MiZwPTEmbT1OJg__");
        mParams.put("act",1);
        mParams.setNeedLogin(true);
        SeuHttpClient.getClient().post(Urls.QueryUserIntegralUrl, mParams, new SudyJsonHttpResponseHandler(){
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.e("Rowan", "onFailure: 用户积分请求失败");
                count_integral.setText(DEFAULT_INTEGRAL);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if(response != null) {
                    Log.e("Rowan", "onSuccess: 用户积分请求数据："+ NBSJSONObjectInstrumentation.toString(response));
                    try {
                        String resultCode = response.getString("resultCode");
                        if (resultCode.equals("0")) {
                            JSONObject result = response.getJSONObject("result");
                            JSONObject dataObj = result.getJSONObject("data");
                            // This default is used when data has no score key. A score that is
                            // present is shown in its string form.
                            String score = "0";
                            if(dataObj.has("score")){
                                score= dataObj.getString("score");
                            }
                            count_integral.setText(score);
                        } else {
                           // A non-zero code shows the default and toasts the server's errorMsg.
                           // If errorMsg is missing, the JSONException path sets the default
                           // again.
                           count_integral.setText(DEFAULT_INTEGRAL);
                           String errorMsg = response.getString("errorMsg");
                           toast(errorMsg);
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                        count_integral.setText(DEFAULT_INTEGRAL);
                    }
                }else {
                    count_integral.setText(DEFAULT_INTEGRAL);
                }

            }

        } );

    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // The list is cleared before the request, so refreshed rows are not appended after the old
        // ones. The adapter is told of the clear at once, and new rows are shown when the response arrives.
        mCurrentPage = 1;
        mIntegralDetailInfos.clear();
        adapter.notifyDataSetChanged();
        queryIntegralHistory();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // The page is advanced before the request. After pages 1 and 2 have loaded, this sends
        // page 3.
        mCurrentPage ++;
        queryIntegralHistory();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

      // Key handling is left to the base class unchanged.
      return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        // The app-state monitor hears of the start before super.onStart, and the end hook runs
        // after it.
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        // The stop is reported before the superclass stop runs.
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

}
