/*
 * Shows the user's point balance and a paged list of exchangeable wares, and lets the user
 * exchange a ware for points. onCreate wires the views, then fires two independent POST requests:
 * one fills the balance text, the other fetches the first page of wares into mIntegralWareInfos,
 * the same list object the adapter reads. Pull-to-refresh resets the page to 1 and clears that
 * list before refetching, while load-more advances the page and appends to it. An exchange started
 * from an adapter row posts to the exchange endpoint and, on success, re-queries the balance so
 * the shown total reflects the deduction.
 */
package com.minonix.iportal.customized;

import android.content.Intent;
import android.graphics.Color;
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
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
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
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.ui.common.UICommonUtil;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.view.IntegralToast;
import com.minonix.iportal.view.RecyclerViewDivider;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
* 功能描述：东豆中心
* */
@NBSInstrumented
public class IntegralActivity extends SudyActivity implements OnLoadMoreListener, OnRefreshListener, IntegralAdapter.OnExchangeWareListener {

    public NBSTraceUnit _nbs_trace;
    /**
     * Text shown in the balance view whenever the balance request fails, returns a non-zero
     * resultCode, or lacks a score field.
     */
    private final String DEFAULT_INTEGRAL = "0";
    private TextView mIntegralTv;
    private ImageView mEmptyIv;
    private SmartRefreshLayout mWaresRefreshLayout;
    private RecyclerView mIntegralRv;
    private IntegralAdapter adapter;
    /**
     * Prefix joined in front of each ware's relative img path while parsing the ware list.
     */
    private String mDomain = "http://points.example";
    /**
     * Page number sent with each ware request, starting at 1, and the page size sent as rowCount;
     * onLoadMore and onRefresh are the only places that change the page.
     */
    private int mCurrentWaresPage = 1, mWaresRowCount = 20;
    /**
     * Shared with the adapter by reference, so wares added here appear once notifyDataSetChanged
     * runs, without handing the adapter a new list.
     */
    private List<IntegralWareInfo> mIntegralWareInfos = new ArrayList<>();

    @Override
    protected void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_integral);
    }

    @Override
    protected void initWidght() {
        super.initWidght();
        setTitleBack(true, R.drawable.nav_back_white);
        setTitleName("东豆中心");
        setTitleNameColor(ContextCompat.getColor(this, R.color.white));
        setToolBarColor(R.color.transparent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());

        super.onCreate(savedInstanceState);
        // Both text links route to this activity's onClick, which picks the screen to open by view
        // id.
        findViewById(R.id.points_details_tv).setOnClickListener(this);
        findViewById(R.id.obtain_points_tv).setOnClickListener(this);
        mIntegralTv = findViewById(R.id.integral_tv);
        mEmptyIv = findViewById(R.id.no_data_iv);
        mWaresRefreshLayout = findViewById(R.id.refresh_wares);
        // Refresh and load-more both call queryAllWares, whose onFinish closes whichever indicator
        // started it.
        mWaresRefreshLayout.setEnableRefresh(true);
        mWaresRefreshLayout.setEnableLoadMore(true);
        mWaresRefreshLayout.setOnLoadMoreListener(this);
        mWaresRefreshLayout.setOnRefreshListener(this);
        mIntegralRv = findViewById(R.id.rv);
        mIntegralRv.setLayoutManager(new LinearLayoutManager(this));
        // A transparent divider 10 dp thick, converted to pixels, serves only as spacing between
        // ware cards.
        mIntegralRv.addItemDecoration(new RecyclerViewDivider()
                .setDividerColor(Color.TRANSPARENT)
                .setDividerWith(UICommonUtil.dp2px(activity, 10)));
        // The adapter gets the same list object, so the activity fills it and the adapter only
        // reads it.
        adapter = new IntegralAdapter(this, mIntegralWareInfos);
        mIntegralRv.setAdapter(adapter);
        adapter.setOnExchangeWareListener(this);
        // The two requests run independently and neither waits for the other, so the balance and
        // the wares may appear in either order.
        queryUserIntegral();
        queryAllWares();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /*
     * ware: IntegralWareInfo 商品信息
     * */
    private void exchangeWare(final IntegralWareInfo ware) {
        // Posts one exchange of the given ware for the current user, sending the ware id as
        // pointGoodsId; the request is marked as needing login.
        RequestParams params = new RequestParams();
        params.put("loginName", SeuMobileUtil.getCurrentUser().getLoginName());
        params.put("_p", "YXM9MiZwPTEmbT1OJg__");
        params.put("act", 1);
        params.put("pointGoodsId", ware.getId());
        params.setNeedLogin(true);

        // ware is final so the callback can still read its score for the toast after the response
        // arrives.
        SeuHttpClient.getClient().post(Urls.ExchangeWareUrl, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.e("Wren", "onFailure: 兑换积分商品请求失败");
                toast("商品兑换失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null) {
                    Log.e("Wren", "onSuccess: 兑换积分商品接口数据：" + response.toString());
                    try {
                        // resultCode "0" marks success; any other code shows the server's
                        // errorMsg, while a missing key throws JSONException, which is only
                        // printed, so the user then sees no message.
                        if (response.getString("resultCode").equals("0")) {
                            String result = response.getJSONObject("result").getString("data");
                            // The toast shows the spent amount with a minus sign next to the
                            // server's data text; for example, a score of 50 gives "-50".
                            IntegralToast.showToast(IntegralActivity.this, "-" + ware.getScore(), result);
                            queryUserIntegral();    // 更改我的积分
                        } else {
                            String errorMsg = response.getString("errorMsg");
                            toast(errorMsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    toast("商品兑换失败");
                }
            }
        });
    }


    // 是否显示商品布局提示
    private void isShowWaresOrEmptyLayout(boolean isEmpty) {
        // Empty hides the list and shows the placeholder image; non-empty does the reverse and is
        // the only branch that tells the adapter to redraw.
        if (isEmpty) {
            mIntegralRv.setVisibility(View.GONE);
            mEmptyIv.setVisibility(View.VISIBLE);
        } else {
            mIntegralRv.setVisibility(View.VISIBLE);
            mEmptyIv.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }
    }

    // 请求所有的商品信息
    private void queryAllWares() {
        // Requests page mCurrentWaresPage of mWaresRowCount rows and appends the parsed wares to
        // the shared list without clearing it; clearing is left to onRefresh.
        RequestParams params = new RequestParams();
        params.put("_p", "YXM9MiZwPTEmbT1OJg__");
        params.put("act", 1);
        params.put("page", mCurrentWaresPage);
        params.put("rowCount", mWaresRowCount);
        params.setNeedLogin(true);

        SeuHttpClient.getClient().post(Urls.QueryAllWaresInfoUrl, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.e("Wren", "onFailure: 请求商品失败");
                // On transport failure the list is left as it was, so earlier pages stay visible
                // and the placeholder shows only if nothing has been loaded.
                isShowWaresOrEmptyLayout(mIntegralWareInfos.isEmpty());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null) {
                    Log.e("Wren", "onSuccess: 请求商品数据：" + response.toString());
                    try {
                        if (response.getString("resultCode").equals("0")) {
                            JSONArray array = response.getJSONObject("result").getJSONArray("data");
                            // Each field is copied only when its key is present, so absent keys
                            // leave IntegralWareInfo's defaults in place; a present key with the
                            // wrong type throws and jumps to the catch.
                            for (int index = 0; index < array.length(); index++) {
                                IntegralWareInfo ware = new IntegralWareInfo();
                                JSONObject wareObj = array.getJSONObject(index);
                                if (wareObj.has("enable"))
                                    ware.setEnable(wareObj.getInt("enable"));
                                if (wareObj.has("id"))
                                    ware.setId(wareObj.getInt("id"));
                                if (wareObj.has("img"))
                                    ware.setImg(mDomain + wareObj.getString("img"));
                                if (wareObj.has("name"))
                                    ware.setName(wareObj.getString("name"));
                                if (wareObj.has("score"))
                                    ware.setScore(wareObj.getInt("score"));
                                if (wareObj.has("sort"))
                                    ware.setSort(wareObj.getInt("sort"));
                                if (wareObj.has("typeId"))
                                    ware.setTypeId(wareObj.getInt("typeId"));
                                mIntegralWareInfos.add(ware);
                            }
                            // Visibility follows the whole accumulated list, so an empty later
                            // page still shows the wares loaded earlier.
                            isShowWaresOrEmptyLayout(mIntegralWareInfos.isEmpty());
                        } else {
                            // A non-zero resultCode, like a parse error or a null body, shows the
                            // placeholder even when earlier pages are already in the list.
                            isShowWaresOrEmptyLayout(true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Wares parsed before the bad entry stay in the list even though the
                        // placeholder is shown.
                        isShowWaresOrEmptyLayout(true);
                    }
                } else {
                    isShowWaresOrEmptyLayout(true);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after success or failure and ends both indicators, because either a refresh
                // or a load-more may have started this request, so neither spinner stays running.
                mWaresRefreshLayout.finishLoadMore();
                mWaresRefreshLayout.finishRefresh();
            }
        });
    }

    // 请求用户的积分
    private void queryUserIntegral() {
        // Fetches the current user's balance and writes it as text; every path through both
        // callbacks sets the view, falling back to DEFAULT_INTEGRAL on any failure.
        RequestParams params = new RequestParams();
        params.put("loginName", SeuMobileUtil.getCurrentUser().getLoginName());
        params.put("_p", "YXM9MiZwPTEmbT1OJg__");
        params.put("act", 1);
        params.setNeedLogin(true);

        SeuHttpClient.getClient().post(Urls.QueryUserIntegralUrl, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.e("Wren", "onFailure: 用户积分请求失败");
                mIntegralTv.setText(DEFAULT_INTEGRAL);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null) {
                    Log.e("Wren", "onSuccess: 用户积分请求数据：" + response.toString());
                    try {
                        if (response.getString("resultCode").equals("0")) {
                            JSONObject data = response.getJSONObject("result").getJSONObject("data");
                            // score is read with getString, so a numeric value is shown as its
                            // digits; for example, 120 becomes "120".
                            String score = data.has("score") ? data.getString("score") : DEFAULT_INTEGRAL;
                            mIntegralTv.setText(score);
                        } else {
                            mIntegralTv.setText(DEFAULT_INTEGRAL);
                            String errorMsg = response.getString("errorMsg");
                            toast(errorMsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mIntegralTv.setText(DEFAULT_INTEGRAL);
                    }
                } else {
                    mIntegralTv.setText(DEFAULT_INTEGRAL);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        super.onClick(v);
        // The base onClick has already run; ids other than the two links do nothing more here.
        switch (v.getId()) {
            case R.id.points_details_tv:    // 积分明细
                startActivity(new Intent(this, IntegralDetailActivity.class));
                break;
            case R.id.obtain_points_tv:     // 积分获取
                startActivity(new Intent(this, IntegralObtainActivity.class));
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Advances the page before requesting, so after the first load this asks for page 2 and
        // appends its rows.
        mCurrentWaresPage += 1;
        queryAllWares();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Resets to page 1 and empties the list before fetching, notifying at once so the
        // RecyclerView drops the rows the list no longer holds while the request is pending.
        mCurrentWaresPage = 1;
        mIntegralWareInfos.clear();
        adapter.notifyDataSetChanged();
        queryAllWares();
    }

    @Override
    public void onExchangeWare(IntegralWareInfo ware) {
        // Rows call back here, which keeps the request logic in the activity and out of the
        // adapter.
        exchangeWare(ware);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // These lifecycle overrides only bracket the base call with tracing hooks and add no
        // behaviour of their own.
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
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
