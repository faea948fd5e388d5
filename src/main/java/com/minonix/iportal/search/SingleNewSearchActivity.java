/*
 * Searches one category, chosen by the "category" intent extra, and shows pages of mixed results
 * (articles, contacts and apps) in one list. A keyboard search, a pull to refresh or a load-more
 * each sets mPage and calls newSearchAllData. That method sends the keyword, category and page to
 * the anonymous or the signed-in query URL, depending on whether a user is signed in. The success
 * handler appends the parsed items to mNewSearchInfos, the list given to NewIndexSearchAdapter,
 * and showEmptyOrLoadingLayout then switches between the result list, the loading animation and
 * the empty animation. onFinish ends both the refresh and the load-more indicators, whether the
 * request succeeded or failed.
 */
package com.minonix.iportal.search;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.loopj.android.http.RequestParams;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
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
import com.minonix.iportal.util.SoftInputUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.view.GifMovieView;
import com.minonix.iportal.view.RecyclerViewDivider;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class SingleNewSearchActivity extends SudyActivity implements OnRefreshListener, OnLoadMoreListener, TextView.OnEditorActionListener, TextWatcher {

    public NBSTraceUnit _nbs_trace;
    /**
     * Sent as searchType with every request and used to pick the hint text; read from the intent
     * in onCreate.
     */
    private String category;
    private ImageView mVoiceIv;
    private ImageView mDeleteAllIv;
    private EditText mSingleSearchEt;
    private SwipeRecyclerView mSingleSearchRv;
    private SmartRefreshLayout mSingleSearchRefresh;
    private NewIndexSearchAdapter adapter;
    private GifMovieView mEmptyMv;

    /**
     * Results of all pages loaded so far, handed to the adapter at creation; it is cleared for a
     * new search or a refresh and appended to once per page, with notifyDataSetChanged called when
     * the list is shown.
     */
    private List<NewSearchInfo> mNewSearchInfos = new ArrayList<>();

    /**
     * Page number sent as "page", starting at 1; it is reset to 1 for a new search or a refresh
     * and incremented before each load-more.
     */
    private int mPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, and activityCreateEndIns closes it as the last
        // step of this method.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_new_search);
        category = getIntent().getStringExtra("category");
        mVoiceIv = findViewById(R.id.voice_iv);
        mVoiceIv.setVisibility(View.GONE);
        mDeleteAllIv = findViewById(R.id.delete_all_iv);
        mSingleSearchEt = findViewById(R.id.sreach_edit);
        mSingleSearchRefresh = findViewById(R.id.single_new_search_refresh_layout);
        mSingleSearchRv = findViewById(R.id.single_new_index_search_rv);
        mEmptyMv = findViewById(R.id.empty_view);

        // Only sets the hint: a category not listed keeps the layout's own hint but is still sent
        // to the server unchanged.
        switch (category){
            case "all":
                mSingleSearchEt.setHint("搜索全部");
                break;
            case "gonggao":
                mSingleSearchEt.setHint("搜索公告网");
                break;
            case "xuexi":
                mSingleSearchEt.setHint("搜索学习网");
                break;
            case "guanwang":
                mSingleSearchEt.setHint("搜索官网");
                break;
            case "app":
                mSingleSearchEt.setHint("搜索办公网");
                break;
            case "address":
                mSingleSearchEt.setHint("搜索通讯录");
                break;
        }


        // Divider color 0 is fully transparent, so rows are separated by blank 15dp gaps.
        mSingleSearchRv.addItemDecoration(new RecyclerViewDivider().setDividerColor(0).setDividerWith(UICommonUtil.dp2px(activity,15)));
        // The header layout is inflated without a parent and added as a list header before the
        // adapter is attached.
        mSingleSearchRv.addHeaderView(LayoutInflater.from(this).inflate(R.layout.header_index_new_search_layout,null));
        mSingleSearchRv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new NewIndexSearchAdapter(this, mNewSearchInfos);
        mSingleSearchRv.setAdapter(adapter);

        // The activity itself handles refresh, load-more, the keyboard search action, the clear
        // and back buttons, and text changes.
        mSingleSearchRefresh.setOnRefreshListener(this);
        mSingleSearchRefresh.setOnLoadMoreListener(this);
        mSingleSearchEt.setOnEditorActionListener(this);
        mDeleteAllIv.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        mSingleSearchEt.addTextChangedListener(this);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onClick(View v) {
        // Each click is bracketed by the tracing enter and exit calls around the switch.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.delete_all_iv:
                // Clearing the text fires afterTextChanged, which hides this clear button again;
                // the shown results stay until the next search.
                mSingleSearchEt.getText().clear();
                break;

        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void newSearchAllData() {

        RequestParams params = new RequestParams();
        // The keyword is trimmed before sending; an empty keyword is still sent as is.
        params.put("keyword", mSingleSearchEt.getText().toString().trim());
        params.put("searchType", category);
        // Each request asks for 10 items per page, with platform always 0.
        params.put("platform", 0);
        params.put("page", mPage);
        params.put("size", 10);
        String url;
        // Whether a user is signed in picks the endpoint and the login flag, and only signed-in
        // requests carry the extra _p parameter.
        if (SeuMobileUtil.getCurrentUser() == null) {
            // 匿名访问
            url = Urls.IndexAnonyQueryUrl;
            params.setNeedLogin(false);
        } else {
            // 认证用户
            url = Urls.IndexQueryUrl;
            params.setNeedLogin(true);
            params.put("_p", "YXM9MiZ0PTEmZD0xMjAmcD0xJmY9MzEzJm09TiY_");
        }

        // The callbacks below update mNewSearchInfos and the views; onFinish runs after either
        // onSuccess or onFailure.
        SeuHttpClient.getClient().get(url, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Logs the whole response body at error level on every success.
                Log.e("June", "onSuccess: 单类别搜索：" +   (response instanceof JSONObject ? NBSJSONObjectInstrumentation.toString( response ) : String.valueOf(response)));
                if (response != null) {
                    // List size before this page is parsed; it marks where this page's items
                    // start, so a parse error removes only them and keeps the earlier pages.
                    int before = mNewSearchInfos.size();
                    try {
                        // Only resultCode "0" is parsed. Any other code keeps the list as it was
                        // and shows it, or the empty view.
                        if (response.getString("resultCode").equals("0")) {
                            // A missing articleInfo, contractInfo or appInfo object throws
                            // JSONException, and the items already parsed from this response are
                            // removed again.
                            JSONObject resultObj = response.getJSONObject("result");
                            // 文章
                            JSONArray jsonArray = resultObj.getJSONObject("articleInfo").getJSONArray("articleList");
                            // Articles are appended first, then contacts, then apps, so each page
                            // keeps that order in the list; every item is tagged with setType as
                            // article, contact or app.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                NewSearchInfo newSearchInfo = new NewSearchInfo();
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // Every field is optional: when a key is missing its setter is not
                                // called, and the item keeps whatever default NewSearchInfo gives
                                // it.
                                if (jsonObject.has("articleUrl")) {
                                    newSearchInfo.setArticleUrl(jsonObject.getString("articleUrl"));
                                }
                                if (jsonObject.has("attachmentContent")) {
                                    newSearchInfo.setArticleAttachmentContent(jsonObject.getString("attachmentContent"));
                                }
                                if (jsonObject.has("audioCount")) {
                                    // audioCount, fileCount, id, imageCount and videoCount are
                                    // read as ints and score as a double; a value that cannot
                                    // convert throws JSONException and rolls this page back.
                                    newSearchInfo.setArticlAudioCount(jsonObject.getInt("audioCount"));
                                }
                                if (jsonObject.has("columnId")) {
                                    newSearchInfo.setArticleColumnId(jsonObject.getString("columnId"));
                                }
                                if (jsonObject.has("columnName")) {
                                    newSearchInfo.setArticleColumnName(jsonObject.getString("columnName"));
                                }
                                if (jsonObject.has("content")) {
                                    newSearchInfo.setArticleContent(jsonObject.getString("content"));
                                }
                                if (jsonObject.has("createSiteId")) {
                                    newSearchInfo.setArticleCreateSiteId(jsonObject.getString("createSiteId"));
                                }
                                if (jsonObject.has("fileCount")) {
                                    newSearchInfo.setArticleFileCount(jsonObject.getInt("fileCount"));
                                }
                                if (jsonObject.has("firstImgPath")) {
                                    newSearchInfo.setArticleFirstImgPath(jsonObject.getString("firstImgPath"));
                                }
                                if (jsonObject.has("id")) {
                                    newSearchInfo.setArticleId(jsonObject.getInt("id"));
                                }
                                if (jsonObject.has("iftop")) {
                                    newSearchInfo.setArticleIftop(jsonObject.getString("iftop"));
                                }
                                if (jsonObject.has("imageCount")) {
                                    newSearchInfo.setArticleImageCount(jsonObject.getInt("imageCount"));
                                }
                                if (jsonObject.has("publishDate")) {
                                    newSearchInfo.setArticlePublishDate(jsonObject.getString("publishDate"));
                                }
                                if (jsonObject.has("publisherName")) {
                                    newSearchInfo.setArticlePublisherName(jsonObject.getString("publisherName"));
                                }
                                if (jsonObject.has("score")) {
                                    newSearchInfo.setArticleScore(jsonObject.getDouble("score"));
                                }
                                if (jsonObject.has("siteArticleId")) {
                                    newSearchInfo.setArticleSiteArticleId(jsonObject.getString("siteArticleId"));
                                }
                                if (jsonObject.has("source")) {
                                    newSearchInfo.setArticleSource(jsonObject.getString("source"));
                                }
                                if (jsonObject.has("status")) {
                                    newSearchInfo.setArticleStatus(jsonObject.getString("status"));
                                }
                                if (jsonObject.has("summary")) {
                                    newSearchInfo.setArticleSummary(jsonObject.getString("summary"));
                                }
                                if (jsonObject.has("title")) {
                                    newSearchInfo.setArticleTitle(jsonObject.getString("title"));
                                }
                                if (jsonObject.has("videoCount")) {
                                    newSearchInfo.setArticleVideoCount(jsonObject.getInt("videoCount"));
                                }
                                if (jsonObject.has("visitCount")) {
                                    newSearchInfo.setArticleVisitCount(jsonObject.getString("visitCount"));
                                }
                                newSearchInfo.setType("article");
                                mNewSearchInfos.add(newSearchInfo);
                            }

                            // 人物
                            JSONArray jsonArray1 = resultObj.getJSONObject("contractInfo").getJSONArray("personList");

                            for (int i = 0; i < jsonArray1.length(); i++) {
                                NewSearchInfo newSearchInfo = new NewSearchInfo();
                                JSONObject jsonObject1 = jsonArray1.getJSONObject(i);
                                if (jsonObject1.has("createTime")) {
                                    newSearchInfo.setContactCreateTime(jsonObject1.getString("createTime"));
                                }
                                if (jsonObject1.has("email")) {
                                    newSearchInfo.setContactEmail(jsonObject1.getString("email"));
                                }
                                if (jsonObject1.has("gh")) {
                                    newSearchInfo.setContactGh(jsonObject1.getString("gh"));
                                }
                                if (jsonObject1.has("headImgUrl")) {
                                    newSearchInfo.setContactHeadImgUrl(jsonObject1.getString("headImgUrl"));
                                }
                                if (jsonObject1.has("id")) {
                                    // Contact ids are read as strings, while article and app ids
                                    // are read as ints.
                                    newSearchInfo.setContactId(jsonObject1.getString("id"));
                                }
                                if (jsonObject1.has("name")) {
                                    newSearchInfo.setContactName(jsonObject1.getString("name"));
                                }
                                if (jsonObject1.has("orgName")) {
                                    newSearchInfo.setContactOrgName(jsonObject1.getString("orgName"));
                                }
                                if (jsonObject1.has("phone")) {
                                    newSearchInfo.setContactPhone(jsonObject1.getString("phone"));
                                }
                                if (jsonObject1.has("sex")) {
                                    newSearchInfo.setContactSex(jsonObject1.getString("sex"));
                                }
                                if (jsonObject1.has("status")) {
                                    newSearchInfo.setContactStatus(jsonObject1.getString("status"));
                                }
                                newSearchInfo.setType("contact");
                                mNewSearchInfos.add(newSearchInfo);
                            }

                            // 应用
                            JSONArray jsonArray2 = resultObj.getJSONObject("appInfo").getJSONArray("appList");

                            for (int i = 0; i < jsonArray2.length(); i++) {
                                NewSearchInfo newSearchInfo = new NewSearchInfo();
                                JSONObject jsonObject2 = jsonArray2.getJSONObject(i);
                                if (jsonObject2.has("content")) {
                                    newSearchInfo.setAppContent(jsonObject2.getString("content"));
                                }
                                if (jsonObject2.has("iconUrl")) {
                                    newSearchInfo.setAppIconUrl(jsonObject2.getString("iconUrl"));
                                }
                                if (jsonObject2.has("link")) {
                                    newSearchInfo.setAppLink(jsonObject2.getString("link"));
                                }
                                if (jsonObject2.has("publishTime")) {
                                    newSearchInfo.setAppPublishTime(jsonObject2.getString("publishTime"));
                                }
                                if (jsonObject2.has("targetOs")) {
                                    newSearchInfo.setAppTargetOs(jsonObject2.getString("targetOs"));
                                }
                                if (jsonObject2.has("title")) {
                                    newSearchInfo.setAppTitle(jsonObject2.getString("title"));
                                }
                                if (jsonObject2.has("id")) {
                                    newSearchInfo.setAppId(jsonObject2.getInt("id"));
                                }

                                if (jsonObject2.has("clickNum")) {
                                    newSearchInfo.setAppClickNum(jsonObject2.getString("clickNum"));
                                }

                                newSearchInfo.setType("app");
                                mNewSearchInfos.add(newSearchInfo);
                            }
                            // A load-more page that adds nothing still shows the earlier pages,
                            // because only the whole list is tested for emptiness, not this page's
                            // count.
                            showEmptyOrLoadingLayout(mNewSearchInfos.isEmpty(), false, !mNewSearchInfos.isEmpty());
                        } else {
                            showEmptyOrLoadingLayout(mNewSearchInfos.isEmpty(), false, !mNewSearchInfos.isEmpty());
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // subList is a view of the live list, so clearing it removes the range
                        // from before to the end in place.
                        mNewSearchInfos.subList(before, mNewSearchInfos.size()).clear();
                        showEmptyOrLoadingLayout(mNewSearchInfos.isEmpty(), false, !mNewSearchInfos.isEmpty());
                    }

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                toast("信息搜索失败!");
                // Any failure shows the empty animation and hides the list, even when earlier
                // pages were already loaded.
                showEmptyOrLoadingLayout(true, false, false);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                mSingleSearchRefresh.finishRefresh();
                mSingleSearchRefresh.finishLoadMore();
            }
        });
    }

    /**
     * The three flags are applied in order, so if several were true the last one would win.
     * Callers pass either loading alone, or empty and hasData as opposites. Only the hasData
     * branch notifies the adapter, so the list is refreshed exactly when it becomes visible.
     */
    private void showEmptyOrLoadingLayout(boolean empty, boolean loading, boolean hasData) {
        if (empty) {
            mSingleSearchRefresh.setVisibility(View.VISIBLE);
            mEmptyMv.setVisibility(View.VISIBLE);
            mSingleSearchRv.setVisibility(View.GONE);
            // The empty and loading states share mEmptyMv and differ only in the animation
            // resource.
            mEmptyMv.setMovieResource(R.drawable.no_data);
        }
        if (loading) {
            mSingleSearchRefresh.setVisibility(View.VISIBLE);
            mEmptyMv.setVisibility(View.VISIBLE);
            mSingleSearchRv.setVisibility(View.GONE);
            mEmptyMv.setMovieResource(R.drawable.iportal_loading);
        }
        if (hasData) {
            mSingleSearchRefresh.setVisibility(View.VISIBLE);
            mEmptyMv.setVisibility(View.GONE);
            mSingleSearchRv.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Starts over from page 1 and tells the adapter at once, so stale rows disappear while the
        // request runs.
        mPage = 1;
        mNewSearchInfos.clear();
        adapter.notifyDataSetChanged();
        newSearchAllData();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // The next page is appended to the current results by the success handler.
        mPage++;
        newSearchAllData();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the keyboard's search action starts a search; other actions return false so their
        // default handling still runs.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            mPage = 1;
            // The adapter is not notified here; the loading view set below hides the list until a
            // successful response calls notifyDataSetChanged.
            mNewSearchInfos.clear();
            // 隐藏软键盘
            SoftInputUtil.hideSoftInput(mSingleSearchEt);
            showEmptyOrLoadingLayout(false, true, false);
            newSearchAllData();
            return true;
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The clear button is visible only while the field holds text.
        if (s.toString().length() != 0) {
            mDeleteAllIv.setVisibility(View.VISIBLE);
        } else {
            mDeleteAllIv.setVisibility(View.GONE);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each lifecycle override below brackets its super call with tracing calls, except onStop,
     * which reports the stop before super and has no end call.
     */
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
