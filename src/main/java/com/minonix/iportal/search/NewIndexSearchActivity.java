/*
 * Full-text search screen. It opens on a grid of categories fetched from the server. A search from
 * the keyboard sends the typed keyword to a combined endpoint that returns 10 results per page.
 * Articles, contacts and apps from each page are flattened into one list of NewSearchInfo rows,
 * each tagged with its kind, and shown in a SwipeRecyclerView inside a SmartRefreshLayout.
 * Pull-to-refresh restarts at page 1 and load-more asks for the next page. Both use the shared
 * mPage and mNewSearchInfos. Clearing the text returns to the category view, and tapping a
 * category or one of the fixed labels opens SingleNewSearchActivity with a "category" extra.
 */
package com.minonix.iportal.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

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
import com.minonix.iportal.util.SoftInputUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.minonix.iportal.view.GifMovieView;
import com.minonix.iportal.view.RecyclerViewDivider;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for refresh, load-more, the keyboard's action key, text
 * changes, grid item taps and view clicks. Every callback runs on the same instance and shares the
 * fields below.
 */
@NBSInstrumented
public class NewIndexSearchActivity extends SudyActivity implements OnRefreshListener, OnLoadMoreListener, TextView.OnEditorActionListener, TextWatcher, AdapterView.OnItemClickListener {

    public NBSTraceUnit _nbs_trace;

    private ImageView mVoiceSearchIv;
    private ImageView mDeleteAllStrIv;
    private SmartRefreshLayout mNewSearchRefresh;
    private SwipeRecyclerView mSearchRv;
    private GifMovieView mEmptyIv;
    /**
     * One-based page number sent as "page". It is reset to 1 on refresh and on a new search, and
     * increased by one before each load-more request.
     */
    private int mPage = 1;
    /**
     * Backing list of the results adapter, which receives this same instance, so every change here
     * must be followed by notifyDataSetChanged. Each response appends its articles first, then
     * contacts, then apps, after the rows of earlier pages.
     */
    private List<NewSearchInfo> mNewSearchInfos = new ArrayList<>();
    private NewIndexSearchAdapter adapter;
    private EditText mSearchEt;

    private LinearLayout mSearchCategoryLl;
    private GridView mCategoryGv;
    /**
     * Filled only by querySearchCategory. Positions in this list match grid positions, so
     * onItemClick indexes it directly.
     */
    private List<NewSearchCategoryInfo> mNewSearchCategoryInfos = new ArrayList<>();
    private NewIndexSearchCategoryAdapter mCategoryAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Starts tracing for this activity. activityCreateEndIns at the end of onCreate closes the
        // same span.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_index_search);
        mVoiceSearchIv = findViewById(R.id.voice_iv);
        // The voice icon is hidden here, yet it still gets a click listener below. onClick has no
        // case for its id.
        mVoiceSearchIv.setVisibility(View.GONE);
        mCategoryGv = findViewById(R.id.category_gv);
        // The category adapter is bound to the still-empty list, so querySearchCategory only has
        // to append and notify.
        mCategoryAdapter = new NewIndexSearchCategoryAdapter(this,mNewSearchCategoryInfos);
        mCategoryGv.setAdapter(mCategoryAdapter);
        mDeleteAllStrIv = findViewById(R.id.delete_all_iv);
        mNewSearchRefresh = findViewById(R.id.new_search_refresh_layout);
        mSearchCategoryLl = findViewById(R.id.category_ll);
        mEmptyIv = findViewById(R.id.empty_view);
        mSearchEt = findViewById(R.id.sreach_edit);
        // Only when the build targets ClientType_seu does the search box take focus on open, which
        // puts the cursor in it.
        if (Urls.TargetType==ConfigConstant.ClientType_seu){
            mSearchEt.setFocusable(true);
            mSearchEt.setFocusableInTouchMode(true);
            mSearchEt.requestFocus();// 获取焦点 光标出现

        }

        mSearchRv = findViewById(R.id.new_index_search_rv);
        // Divider of color 0 and 15dp width, converted to pixels through UICommonUtil.dp2px.
        mSearchRv.addItemDecoration(new RecyclerViewDivider().setDividerColor(0).setDividerWith(UICommonUtil.dp2px(activity, 15)));
        // A header view is inflated without a parent and placed above the result rows.
        mSearchRv.addHeaderView(LayoutInflater.from(this).inflate(R.layout.header_index_new_search_layout,null));
        mSearchRv.setLayoutManager(new LinearLayoutManager((this)));
        // The results adapter shares mNewSearchInfos, as described for that field.
        adapter = new NewIndexSearchAdapter(this, mNewSearchInfos);
        mSearchRv.setAdapter(adapter);
        mNewSearchRefresh.setOnRefreshListener(this);
        mNewSearchRefresh.setOnLoadMoreListener(this);
        // The keyboard action key goes to onEditorAction, and every text edit goes to
        // afterTextChanged below.
        mSearchEt.setOnEditorActionListener(this);
        mSearchEt.addTextChangedListener(this);

        // Every click listener set here points at this activity, so all these ids are handled in
        // onClick.
        mVoiceSearchIv.setOnClickListener(this);
        mDeleteAllStrIv.setOnClickListener(this);
        findViewById(R.id.cancel_tv).setOnClickListener(this);
        findViewById(R.id.notice_tv).setOnClickListener(this);
        findViewById(R.id.learning_tv).setOnClickListener(this);
        findViewById(R.id.official_tv).setOnClickListener(this);
        findViewById(R.id.office_tv).setOnClickListener(this);
        findViewById(R.id.contact_tv).setOnClickListener(this);
        findViewById(R.id.all_tv).setOnClickListener(this);
        mCategoryGv.setOnItemClickListener(this);

        // Starts in category mode, which hides the refresh layout and shows the category block.
        // The category request then fills the grid.
        showCategoryOrEmptyOrLoadingLayout(true,false,false,false);
        querySearchCategory();

        NBSAppInstrumentation.activityCreateEndIns();
    }

    //查询全文检索分类
    private void querySearchCategory(){
        RequestParams params = new RequestParams();
        SeuHttpClient.getClient().get(Urls.IndexQueryCategoryUrl, params, new SudyJsonHttpResponseHandler(){
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.e("June", "onFailure: 全文检索类别请求失败");
                mSearchCategoryLl.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response!=null){

                    Log.e("June", "onSuccess: 全文检索查询类别："+response.toString());
                    try {
                        // resultCode is compared as the string "0". getString throws JSONException
                        // when the key is absent, and the catch below then hides the block.
                        if (response.getString("resultCode").equals("0")){

                            JSONArray resultArr = response.getJSONArray("result");
                            for (int i = 0; i < resultArr.length(); i++) {
                                NewSearchCategoryInfo categoryInfo = new NewSearchCategoryInfo();
                                JSONObject object = resultArr.getJSONObject(i);
                                // A missing name or value becomes an empty string rather than
                                // staying unset. A category without "value" therefore still opens
                                // SingleNewSearchActivity, with an empty category extra.
                                if (object.has("name")){
                                    categoryInfo.setName(object.getString("name"));
                                }else {
                                    categoryInfo.setName("");
                                }
                                if (object.has("value")){
                                    categoryInfo.setValue(object.getString("value"));
                                }else {
                                    categoryInfo.setValue("");
                                }
                                mNewSearchCategoryInfos.add(categoryInfo);
                            }
                            // Notified once after the whole array is parsed. If parsing throws
                            // partway, rows already appended stay in the list, but the block
                            // holding the grid is hidden.
                            mCategoryAdapter.notifyDataSetChanged();

                        }else {
                            mSearchCategoryLl.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mSearchCategoryLl.setVisibility(View.GONE);
                    }

                }else {
                    mSearchCategoryLl.setVisibility(View.GONE);
                }
            }

        });
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()){
            case R.id.delete_all_iv:
                // Clearing the text fires afterTextChanged with an empty string, which switches
                // back to category mode and hides this icon.
                mSearchEt.getText().clear();
                break;
            case R.id.cancel_tv:
                finish();
                break;
            case R.id.notice_tv:
                Intent intent1 = new Intent(this, SingleNewSearchActivity.class);
                intent1.putExtra("category", "gonggao");
                startActivity(intent1);
                break;
            case R.id.learning_tv:
                Intent intent2 = new Intent(this, SingleNewSearchActivity.class);
                intent2.putExtra("category", "xuexi");
                startActivity(intent2);
                break;
            case R.id.official_tv:
                Intent intent3 = new Intent(this, SingleNewSearchActivity.class);
                intent3.putExtra("category", "guanwang");
                startActivity(intent3);
                break;
            case R.id.office_tv:
                Intent intent4 = new Intent(this, SingleNewSearchActivity.class);
                intent4.putExtra("category", "app");
                startActivity(intent4);
                break;
            case R.id.contact_tv:
                Intent intent5 = new Intent(this, SingleNewSearchActivity.class);
                intent5.putExtra("category", "address");
                startActivity(intent5);
                break;
            case R.id.all_tv:
                Intent intent6 = new Intent(this, SingleNewSearchActivity.class);
                intent6.putExtra("category", "all");
                startActivity(intent6);
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Switches between four display modes. The flags are checked in order, so if several were true
     * the later blocks would overwrite the earlier ones. Every caller in this class passes exactly
     * one true flag. Category mode only hides the refresh layout and shows the category block. It
     * leaves the empty view and list visibility as they were.
     */
    private void showCategoryOrEmptyOrLoadingLayout(boolean isShowCategory,boolean isShowEmpty,boolean isShowLoading,boolean isShowList){
        if (isShowCategory){
            mNewSearchRefresh.setVisibility(View.GONE);
            mSearchCategoryLl.setVisibility(View.VISIBLE);
        }
        if (isShowEmpty){
            mNewSearchRefresh.setVisibility(View.VISIBLE);
            mEmptyIv.setVisibility(View.VISIBLE);
            mSearchRv.setVisibility(View.GONE);
            mSearchCategoryLl.setVisibility(View.GONE);
            // Empty and loading modes share mEmptyIv and differ only in the animation they load
            // into it and in whether refresh and load-more are enabled.
            mEmptyIv.setMovieResource(R.drawable.no_data);
            mNewSearchRefresh.setEnableRefresh(true);
            mNewSearchRefresh.setEnableLoadMore(true);
        }
        if (isShowLoading){
            mNewSearchRefresh.setVisibility(View.VISIBLE);
            mEmptyIv.setVisibility(View.VISIBLE);
            mSearchRv.setVisibility(View.GONE);
            mSearchCategoryLl.setVisibility(View.GONE);
            mEmptyIv.setMovieResource(R.drawable.iportal_loading);
            // While the first page of a new search is loading, pull gestures are disabled so no
            // second request starts on top of it.
            mNewSearchRefresh.setEnableRefresh(false);
            mNewSearchRefresh.setEnableLoadMore(false);
        }
        if (isShowList){
            mNewSearchRefresh.setVisibility(View.VISIBLE);
            mNewSearchRefresh.setEnableRefresh(true);
            mNewSearchRefresh.setEnableLoadMore(true);
            mSearchCategoryLl.setVisibility(View.GONE);
            mEmptyIv.setVisibility(View.GONE);
            mSearchRv.setVisibility(View.VISIBLE);
            // Notifies the adapter here because callers change mNewSearchInfos before switching to
            // list mode.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Requests page mPage of a search across all kinds for the trimmed keyword, with platform 0
     * and size 10. It appends the parsed rows to mNewSearchInfos and picks empty or list mode from
     * the resulting size. For example, with 10 rows held and page 2 returning 3 articles, 1
     * contact and 0 apps, the list grows to 14 in that order.
     */
    private void newSearchAllData(){
        RequestParams params = new RequestParams();
        params.put("keyword",mSearchEt.getText().toString().trim());
        params.put("searchType","all");
        params.put("platform",0);
        params.put("page",mPage);
        params.put("size",10);
        String url = "";
        // With no current user the anonymous endpoint is used without login. Otherwise the
        // logged-in endpoint is used with login required and an extra "_p" parameter.
        if (SeuMobileUtil.getCurrentUser() == null) {
            url = Urls.IndexAnonyQueryUrl;
            params.setNeedLogin(false);
        } else {
            url = Urls.IndexQueryUrl;
            params.setNeedLogin(true);
            params.put("_p","YXM9MiZ0PTEmZD0xMjAmcD0xJmY9MzEzJm09TiY_");
        }

        SeuHttpClient.getClient().get(url, params, new SudyJsonHttpResponseHandler(){
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                toast("信息搜索失败!");
                // On failure mPage keeps its value, and the empty view is shown even if earlier
                // pages are held.
                showCategoryOrEmptyOrLoadingLayout(false,true,false,false);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response!=null){

                    Log.e("June", "onSuccess: 全类别搜索："+response.toString());
                    // Marks where this response's rows begin. With 10 rows held and a parse error
                    // after 3 new ones, subList(10, 13) is cleared in the catch and the list is
                    // back to its 10 earlier rows.
                    int before = mNewSearchInfos.size();
                    try {
                        if (response.getString("resultCode").equals("0")){
                            // Each of articleInfo, contractInfo and appInfo must be present. If
                            // one is missing, getJSONObject throws and the rows already parsed
                            // from this response are removed again.
                            JSONObject jo = response.getJSONObject("result");
                            JSONObject articleJo = jo.getJSONObject("articleInfo");
                            JSONArray articleJArr = articleJo.getJSONArray("articleList");
                            // Each field is copied only when its key is present, so absent fields
                            // keep the row's defaults. getInt and getDouble throw JSONException
                            // when a value is not numeric, and that aborts the whole response
                            // through the catch.
                            for (int i = 0; i < articleJArr.length(); i++) {
                                NewSearchInfo newSearchInfo = new NewSearchInfo();
                                JSONObject object = articleJArr.getJSONObject(i);
                                if (object.has("articleUrl")){
                                    newSearchInfo.setArticleUrl(object.getString("articleUrl"));
                                }
                                if(object.has("attachmentContent")){
                                    newSearchInfo.setArticleAttachmentContent(object.getString("attachmentContent"));
                                }
                                if (object.has("audioCount")){
                                    newSearchInfo.setArticlAudioCount(object.getInt("audioCount"));
                                }
                                if (object.has("columnId")){
                                    newSearchInfo.setArticleColumnId(object.getString("columnId"));
                                }
                                if (object.has("columnName")){
                                    newSearchInfo.setArticleColumnName(object.getString("columnName"));
                                }
                                if (object.has("content")){
                                    newSearchInfo.setArticleContent(object.getString("content"));
                                }
                                if (object.has("createSiteId")){
                                    newSearchInfo.setArticleCreateSiteId(object.getString("createSiteId"));
                                }
                                if (object.has("fileCount")){
                                    newSearchInfo.setArticleFileCount(object.getInt("fileCount"));
                                }
                                if (object.has("firstImgPath")){
                                    newSearchInfo.setArticleFirstImgPath("");
                                }
                                if (object.has("id")){
                                    newSearchInfo.setArticleId(object.getInt("id"));
                                }
                                if (object.has("iftop")){
                                    newSearchInfo.setArticleIftop(object.getString("iftop"));
                                }
                                if (object.has("imageCount")){
                                    newSearchInfo.setArticleImageCount(object.getInt("imageCount"));
                                }
                                if (object.has("publishDate")){
                                    newSearchInfo.setArticlePublishDate(object.getString("publishDate"));
                                }
                                if (object.has("publisherName")){
                                    newSearchInfo.setArticlePublisherName(object.getString("publisherName"));
                                }
                                if (object.has("score")){
                                    newSearchInfo.setArticleScore(object.getDouble("score"));
                                }
                                if (object.has("siteArticleId")){
                                    newSearchInfo.setArticleSiteArticleId(object.getString("siteArticleId"));
                                }
                                if (object.has("source")){
                                    newSearchInfo.setArticleSource(object.getString("source"));
                                }
                                if (object.has("status")){
                                    newSearchInfo.setArticleStatus(object.getString("status"));
                                }
                                if (object.has("summary")){
                                    newSearchInfo.setArticleSummary(object.getString("summary"));
                                }
                                if (object.has("title")){
                                    newSearchInfo.setArticleTitle(object.getString("title"));
                                }
                                if (object.has("videoCount")){
                                    newSearchInfo.setArticleVideoCount(object.getInt("videoCount"));
                                }
                                if (object.has("visitCount")){
                                    newSearchInfo.setArticleVisitCount(object.getString("visitCount"));
                                }
                                // Tags the row as an article. Contact and app rows in the same
                                // list get "contact" and "app" tags below.
                                newSearchInfo.setType("article");
                                mNewSearchInfos.add(newSearchInfo);
                            }
                            // The contact section is read from the key "contractInfo", spelled as
                            // the server returns it, and its rows come from "personList".
                            JSONObject personJo = jo.getJSONObject("contractInfo");
                            JSONArray personJArr = personJo.getJSONArray("personList");
                            for (int i = 0; i < personJArr.length(); i++) {
                                NewSearchInfo newSearchInfo = new NewSearchInfo();
                                JSONObject object = personJArr.getJSONObject(i);
                                if (object.has("createTime")){
                                    newSearchInfo.setContactCreateTime(object.getString("createTime"));
                                }
                                if (object.has("email")){
                                    newSearchInfo.setContactEmail(object.getString("email"));
                                }
                                if (object.has("gh")){
                                    newSearchInfo.setContactGh(object.getString("gh"));
                                }
                                if (object.has("headImgUrl")){
                                    newSearchInfo.setContactHeadImgUrl(object.getString("headImgUrl"));
                                }
                                if (object.has("id")){
                                    newSearchInfo.setContactId(object.getString("id"));
                                }
                                if (object.has("name")){
                                    newSearchInfo.setContactName(object.getString("name"));
                                }
                                if (object.has("orgName")){
                                    newSearchInfo.setContactOrgName(object.getString("orgName"));
                                }
                                if (object.has("phone")){
                                    newSearchInfo.setContactPhone(object.getString("phone"));
                                }
                                if (object.has("sex")){
                                    newSearchInfo.setContactSex(object.getString("sex"));
                                }
                                if (object.has("status")){
                                    newSearchInfo.setContactStatus(object.getString("status"));
                                }
                                newSearchInfo.setType("contact");
                                mNewSearchInfos.add(newSearchInfo);
                            }
                            // App rows are appended last. An "id" that is not an int throws here
                            // and removes this response's article and contact rows as well.
                            JSONObject appJo = jo.getJSONObject("appInfo");
                            JSONArray appJArr = appJo.getJSONArray("appList");
                            for (int i = 0; i < appJArr.length(); i++) {
                                NewSearchInfo newSearchInfo = new NewSearchInfo();
                                JSONObject object = appJArr.getJSONObject(i);
                                if (object.has("content")){
                                    newSearchInfo.setAppContent(object.getString("content"));
                                }
                                if (object.has("iconUrl")){
                                    newSearchInfo.setAppIconUrl(object.getString("iconUrl"));
                                }
                                if (object.has("link")){
                                    newSearchInfo.setAppLink(object.getString("link"));
                                }
                                if (object.has("publishTime")){
                                    newSearchInfo.setAppPublishTime(object.getString("publishTime"));
                                }
                                if (object.has("targetOs")){
                                    newSearchInfo.setAppTargetOs(object.getString("targetOs"));
                                }
                                if (object.has("title")){
                                    newSearchInfo.setAppTitle(object.getString("title"));
                                }
                                if (object.has("clickNum")){
                                    newSearchInfo.setAppClickNum(object.getString("clickNum"));
                                }
                                if (object.has("id")){
                                    newSearchInfo.setAppId(object.getInt("id"));
                                }
                                newSearchInfo.setType("app");
                                mNewSearchInfos.add(newSearchInfo);
                            }

                            // Exactly one of the two flags is true. If earlier pages exist and
                            // this page adds nothing, the list stays visible rather than showing
                            // the empty view.
                            showCategoryOrEmptyOrLoadingLayout(false,mNewSearchInfos.isEmpty(),false,!mNewSearchInfos.isEmpty());


                        }else {
                            // A resultCode other than "0" leaves the list unchanged and shows
                            // whatever earlier pages already hold.
                            showCategoryOrEmptyOrLoadingLayout(false,mNewSearchInfos.isEmpty(),false,!mNewSearchInfos.isEmpty());
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        mNewSearchInfos.subList(before, mNewSearchInfos.size()).clear();
                        showCategoryOrEmptyOrLoadingLayout(false,mNewSearchInfos.isEmpty(),false,!mNewSearchInfos.isEmpty());
                    }

                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                mNewSearchRefresh.finishRefresh();
                mNewSearchRefresh.finishLoadMore();
            }
        });
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        mPage = 1;
        mNewSearchInfos.clear();
        adapter.notifyDataSetChanged();
        newSearchAllData();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // The page is increased before the request, so the request asks for the next page. The new
        // rows are appended after the current ones.
        mPage++;
        newSearchAllData();

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        // Only the keyboard's search action starts a search, and returning true consumes it. Other
        // actions return false and keep their default handling. The list is cleared without
        // notifying, which is safe here because loading mode hides the list until list mode
        // notifies.
        if (actionId == EditorInfo.IME_ACTION_SEARCH){
            mPage = 1;
            mNewSearchInfos.clear();
            SoftInputUtil.hideSoftInput(mSearchEt);
            showCategoryOrEmptyOrLoadingLayout(false,false,true,false);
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
        // An empty box returns to category mode and hides the clear icon. Any other text only
        // shows the icon and does not start a search.
        if (s.toString().length()==0){
            showCategoryOrEmptyOrLoadingLayout(true,false,false,false);
            mDeleteAllStrIv.setVisibility(View.GONE);
        }else {
            mDeleteAllStrIv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        // The tapped category's value becomes the "category" extra of SingleNewSearchActivity, the
        // same extra the fixed labels set in onClick.
        NewSearchCategoryInfo categoryInfo = mNewSearchCategoryInfos.get(position);
        Intent intent = new Intent(this, SingleNewSearchActivity.class);
        intent.putExtra("category", categoryInfo.getValue());
        startActivity(intent);
        NBSActionInstrumentation.onItemClickExit();
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        // Passes every key event to the superclass unchanged.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // Each lifecycle override wraps the superclass call in the instrumentation's begin and end
        // calls for this activity's class name.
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
        // Reports the stop to the application state monitor before the superclass handles it.
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
