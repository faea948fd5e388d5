/*
 * Shows voice-search results handed over by intent (contacts, apps and articles) in one
 * RecyclerView and opens the matching screen when a row is tapped. onCreate reads the three
 * serializable lists and the keyword, merges them into allDataList, optionally speaks a prompt,
 * then initView binds the adapter and the click handler. A tapped web or local-HTML app opens in
 * WebAppActivity. Any other app has its test version parsed as JSON: with an id, the details are
 * posted for, merged into a cached or new CacheApp and opened; without one it opens directly.
 * appId, testapp, dbHelper and cappDao are shared between openOtherTypeApp and the asynchronous
 * network callback.
 */
package com.minonix.iportal.pronunciation;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.j256.ormlite.dao.Dao;
import com.loopj.android.http.RequestParams;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.R;
import com.minonix.iportal.SeuMobileAppliaction;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.WebAppActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.app.CacheApp;
import com.minonix.iportal.db.app.MicroApp;
import com.minonix.iportal.db.news.Article;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.msg.ContactUserDetailActivity;
import com.minonix.iportal.news.ArticleDetailActivity;
import com.minonix.iportal.search.SearchSimpleUser;
import com.minonix.iportal.util.AppCollectUtil;
import com.minonix.iportal.util.JSONObjectUtil;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.Urls;

import cz.msebera.android.httpclient.Header;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class BaiduVoiceSearchResultActivity extends SudyActivity {
    public NBSTraceUnit _nbs_trace;
    /**
     * Set by openOtherTypeApp just before getDataFromNet, then read both for the request and for
     * the database lookup in its callback, so a second tap before the reply arrives replaces the
     * id the callback uses.
     */
    private long appId;
    /**
     * Holds mixed element types; the adapter and the click handler index the same list object,
     * which keeps positions in step.
     */
    private List<Object> allDataList = new ArrayList<Object>();
    private VoiceSearchResultAdapter resultAdapter;
    private RecyclerView resultRecyclerview;
    private String key;

    private CacheApp testapp; //测试中的应用
    private DBHelper dbHelper = null;
    private Dao<CacheApp, Long> cappDao = null;

    /**
     * Fetches the DBHelper singleton on first use and keeps it in the field for later calls.
     */
    private DBHelper getHelper() {
        if (dbHelper == null) {
            dbHelper = DBHelper.getInstance(this);
        }
        return dbHelper;
    }

    @Override
    protected void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_baidu_voice_search_result);
    }

    @Override
    protected void initWidght() {
        super.initWidght();
        setTitleBack(true, R.drawable.nav_back_black);
        setTitleName("搜索结果");
        setTitleNameColor(R.color.black_light);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Each extra may be absent, in which case getSerializableExtra returns null and that group
        // is skipped below.
        List<SearchSimpleUser> contactData = (List<SearchSimpleUser>) intent.getSerializableExtra("contact_data");
        List<Article> articleData = (List<Article>) intent.getSerializableExtra("article_data");
        List<CacheApp> appData = (List<CacheApp>) intent.getSerializableExtra("app_data");
        key = intent.getStringExtra("key");
        // Appending order fixes display order: 2 contacts, 1 app and 3 articles give contacts at
        // positions 0–1, the app at 2 and articles at 3–5.
        if (contactData!=null)allDataList.addAll(contactData);
        if (appData!=null)allDataList.addAll(appData);
        if (articleData!=null)allDataList.addAll(articleData);

        // Speaks only when the application-wide synthesizer has been created; otherwise the
        // results appear silently.
        if (SeuMobileAppliaction.mSpeechSynthesizer != null)
            SeuMobileAppliaction.mSpeechSynthesizer.speak("为你找到以下结果");
        //初始化view
        initView();
        // Closes the create trace opened by startTracing at the top of onCreate, after the view is
        // built.
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initView() {
        resultRecyclerview = (RecyclerView) findViewById(R.id.result_recyclerview);
        resultRecyclerview.setLayoutManager(new LinearLayoutManager(this));
        // The adapter receives allDataList itself rather than a copy, so the click handler's
        // positions refer to the same elements the adapter shows.
        resultAdapter = new VoiceSearchResultAdapter(this,allDataList);

        resultRecyclerview.setAdapter(resultAdapter);
        // The keyword is set after the adapter is attached, so notifyDataSetChanged is needed to
        // redraw rows with it.
        resultAdapter.setKeyWord(key);
        resultAdapter.notifyDataSetChanged();
        // Dispatches on the element's runtime class; an element that is none of the three types
        // does nothing on click.
        resultAdapter.setOnItemClickLisntener(
                position -> {
                    if(allDataList.get(position) instanceof SearchSimpleUser){
                        SearchSimpleUser user = (SearchSimpleUser) allDataList.get(position);
                        Intent i = new Intent(this, ContactUserDetailActivity.class);
                        i.putExtra("fromType", "user");
                        i.putExtra("haveSearchIcon", false);
                        i.putExtra("fromActivity", "ContactActivity");
                        i.putExtra("userName", user.userName);
                        // The user id is passed as a Long extra under the key "user", next to the
                        // display name.
                        i.putExtra("user", Long.valueOf(user.userId));
                        startActivity(i);
                    }else if (allDataList.get(position) instanceof CacheApp){
                        openApp((CacheApp) allDataList.get(position));
                    }else if(allDataList.get(position) instanceof Article){
                        Article article = (Article) allDataList.get(position);
                        Intent intent = new Intent(activity,ArticleDetailActivity.class );
                        intent.putExtra("articleId", article.getId());
                        intent.putExtra("siteId", article.getSiteId());
                        intent.putExtra("articleUrl", article.getArticleUrl());
                        intent.putExtra("articleTitle", article.getTitle());
                        intent.putExtra("commentNeedConfirm", article.getCommentNeedConfirm()); //评论是否需要被确认可见
                        intent.putExtra("commentState", article.getCommentState());
                        startActivity(intent);
                    }
                }
        );
    }

    /**
     * 打开app
     * @param item
     */
    private void openApp(CacheApp item) {
        // URL and local-HTML apps open at once with the whole CacheApp as an extra; every other
        // type goes through openOtherTypeApp, which may first ask the server.
        int itemType = item.getType();
        if (itemType == MicroApp.AppType_URL || itemType == MicroApp.AppType_LocalHtml) {
            Intent intent = new Intent(this, WebAppActivity.class);
            intent.putExtra("app", item);
            startActivity(intent);
        } else {
            openOtherTypeApp(item);
        }
    }
    /**
     * 不是webViewApp，有id时到服务器拿最新应用信息后打开
     */
    private void openOtherTypeApp(CacheApp item) {
        // A null item returns with nothing opened.
        if (item == null) return;
        String Testversiion = item.getTestVersion();
        JSONObject app;
        try {
            // The test version string is parsed as JSON; one that is absent or not JSON counts as
            // no test version. If Long.parseLong throws, the error is only logged and no app is
            // opened.
            try {
                app = new JSONObject(Testversiion);
            } catch (Exception e) {
                app = new JSONObject();
            }
            // For example, a test version of {"id":"42"} sets appId to 42 and starts the
            // asynchronous request; a non-numeric id throws in parseLong and is only logged by the
            // outer catch.
            if (app.has("id")) {
                appId = Long.parseLong(app.getString("id"));
                getDataFromNet();
            } else {
                AppCollectUtil.getInstance(this).open(item);
                // Rows are refreshed after a direct open, the same as after a network open.
                resultAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
    }

    private void getDataFromNet() {
        //使用JsonHttpResponseHandler对象，回调的是JSONObject类型
        RequestParams requestParams = new RequestParams();
        // The request carries only the app id; the reply is handled on the callback below.
        requestParams.put("id", appId);
        SeuHttpClient.getClient().post(Urls.Query_AppDetails_URL, requestParams, new SudyJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                // A null response skips all handling, but super.onSuccess still runs.
                if (response != null) {
                    try {
                        // Only a result of "1" opens the app; any other value logs the server's
                        // reason. A missing key throws JSONException, which is caught and logged.
                        if (response.getString("result").equals("1")) {
                            JSONObject appObject = response.getJSONObject("data");
                            try {
                                // Loads any cached row for appId so the server data is merged into
                                // it; if no row exists, a fresh CacheApp is used below.
                                dbHelper = getHelper();
                                cappDao = dbHelper.getCacheAppDao();
                                testapp = cappDao.queryForId(appId);
                            } catch (SQLException e) {
                                e.printStackTrace();
                                SeuLogUtil.error(e);
                            }
                            if (null == testapp) {
                                testapp = new CacheApp();
                            }
                            // Copies the reply's data object onto testapp before opening it, so
                            // the opened app reflects the server's details.
                            JSONObjectUtil.setApp(appObject, testapp);
                            AppCollectUtil.getInstance(BaiduVoiceSearchResultActivity.this).open(testapp);
                            resultAdapter.notifyDataSetChanged();
                        } else {
                            SeuLogUtil.error(TAG, response.getString("reason"));
                        }
                    } catch (JSONException e) {
                        SeuLogUtil.error(e);
                    }
                }
                // The parent handler runs after the local handling, whether or not the response
                // was usable.
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                // Failures are only passed to the parent handler; nothing is opened or shown here.
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Delegates unchanged to the parent's key handling.
        return super.onKeyDown(keyCode, event);
    }

    /** activity onRestart(重新启动)时调用 */
    @Override
    public void onRestart() {
        // Begin and end restart markers surround super.onRestart so the measured time covers the
        // parent's work.
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    /** activity onResume 时调用 */
    @Override
    public void onResume() {
        // Begin and end resume markers surround super.onResume so the measured time covers the
        // parent's work.
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    /** activity onStart时调用 */
    @Override
    public void onStart() {
        // The state monitor is told of the start before super.onStart, and the end marker follows
        // it.
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    /** activity onStop时调用 */
    @Override
    public void onStop() {
        // The state monitor is told of the stop before the parent's onStop runs.
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
