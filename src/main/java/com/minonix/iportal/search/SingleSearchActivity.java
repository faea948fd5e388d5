/*
 * Runs a keyword search over one category that the launching intent picks: contacts ("1"),
 * articles ("2") or apps ("3"). Each category has its own list and adapter, shown in a single
 * shared RecyclerView. A TextWatcher copies the typed text into key; the keyboard's search action
 * or a tap on a history tag calls startSearch. startSearch empties the category's list, posts a
 * request and saves the term to search history. The request handler refills the list and, in
 * onFinish, switches between the result list and the empty-state view. Clearing the text brings
 * back the history tags and empties the results; the clear button also cancels the pending request
 * through the static serchHandler.
 */
package com.minonix.iportal.search;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.j256.ormlite.dao.Dao;
import com.loopj.android.http.RequestHandle;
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
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.WebAppActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.app.CacheApp;
import com.minonix.iportal.db.app.MicroApp;
import com.minonix.iportal.db.index.HistoryRecord;
import com.minonix.iportal.db.news.Article;
import com.minonix.iportal.db.user.User;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.msg.ContactUserDetailActivity;
import com.minonix.iportal.news.ArticleDetailActivity;
import com.minonix.iportal.pronunciation.BaiduVoiceCustomActivity;
import com.minonix.iportal.util.AlertDialogConfirmListener;
import com.minonix.iportal.util.AlertDialogUtil;
import com.minonix.iportal.util.AppCollectUtil;
import com.minonix.iportal.util.HistoryRecordUtil;
import com.minonix.iportal.util.JSONObjectUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.SoftInputUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.minonix.iportal.view.GifMovieView;
import com.minonix.iportal.view.historyView.FlowLayout;
import com.minonix.iportal.view.historyView.TagAdapter;
import com.minonix.iportal.view.historyView.TagFlowLayout;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class SingleSearchActivity extends SudyActivity {
    public NBSTraceUnit _nbs_trace;
    private RecyclerView singleCateRecyclerView;
    private EditText singleSearchEt;
    private ImageView backimage;
    private RelativeLayout searchRootLayout;
    private LinearLayout noDataIv;
    /**
     * Page number for article results, starting at 1. Load-more adds one; pull-to-refresh and a
     * new article search set it back to 1. searchArticle is the only request that sends it.
     */
    private int pageIndex = 1;
    /**
     * Trimmed search text. The TextWatcher sets it, or initView sets it for a prefilled keyword.
     * startSearch reads this field rather than the edit box.
     */
    private String key;
    private TagFlowLayout tagFlowLayout;
    private ImageView clear_record;
    /**
     * 语音搜索按钮
     */
    private ImageView voiceIv;
    /**
     * 全部删除按钮
     */
    private ImageView deleteAllIv;
    /**
     * 联系人adapter
     */
    private SingleSearchContactAdapter contactAdapter;
    private SingleSearchArtcileAdapter articleAdapter;
    private SingleSearchAppAdapter appAdapter;
    /**
     * Result lists, one per category. Only the launched category's list is created, and it is the
     * same list its adapter shows, so every update clears and refills it in place before
     * notifying.
     */
    private List<SearchSimpleUser> contactList;
    private List<Object> artLists;
    private List<Object> appList;

    /**
     * "1", "2" or "3", taken from the intent. Many branches call equals on it, so the extra has to
     * be present.
     */
    private String category;
    private String keyWord;

    /**
     * The logged-in user's id as a string, set only for contact searches. It is used to drop the
     * user's own entry from contact results.
     */
    private String myId;
    private GifMovieView gifMovieView;

    /**
     * Tag adapter for the history tags. It is built over recordList itself.
     */
    private TagAdapter mRecordsAdapter;
    private final int DEFAULT_RECORD_NUMBER = 10;
    /**
     * 历史记录
     */
    private List<HistoryRecord> recordList = new ArrayList<>();

    private Intent intent;
    /**
     * 调用接口的句柄，点击删除按钮时执行cancel
     */
    private static RequestHandle serchHandler;

    private DBHelper dbHelper = null;
    private Dao<CacheApp, Long> cAppDao = null;
    private CacheApp testApp;
    /**
     * Id of the app version to open. openOtherTypeApp sets it; getDataFromNet reads it when it
     * builds the request and again in the response handler.
     */
    private long appId;

    private SmartRefreshLayout refreshLayout;
    private LinearLayout historyLinearlayout;

    private String isSearched;

    /**
     * Gets the DBHelper singleton on first use and keeps the reference. After that it returns the
     * stored helper without calling getInstance again.
     */
    private DBHelper getHelper() {
        if (dbHelper == null) {
            dbHelper = DBHelper.getInstance(this);
        }
        return dbHelper;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the whole setup is timed, initView included.
        // activityCreateEndIns closes the trace once setup is done.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_search);
        intent = getIntent();
        // Both extras are read once here. initView and the TextWatcher call category.equals, so a
        // launch without a category extra throws there.
        keyWord = intent.getStringExtra("key");
        category = intent.getStringExtra("category");
        Map<String, Object> map = new HashMap<>();
        map.put("className", "SingleSearchActivity");
        map.put("eventId", "singleSearch");
        // Missing extras are recorded as empty strings, so the keyWord and category entries of the
        // analytics map are not null.
        map.put("keyWord", (keyWord == null ? "" : keyWord));
        map.put("category", (category == null ? "" : category));
        map.put("value", "文章，通讯录，app搜索");
        MobclickAgent.onEventObject(activity, "singleSearch", map);
        initView();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Finds the views, wires the listeners, then sets up the adapter and paging for the launched
     * category. The TextWatcher is added near the end. So the setText calls that prefill a keyword
     * don't reach it, and key has to be assigned directly afterwards.
     */
    private void initView() {
        backimage = (ImageView) findViewById(R.id.back);
        backimage.setOnClickListener(backListener);
        searchRootLayout = (RelativeLayout) findViewById(R.id.search_root_layout);
        // The jluzh target only gets a different background for the search bar.
        if (Urls.TargetType == ConfigConstant.ClientType_jluzh) {
            searchRootLayout.setBackgroundResource(R.drawable.index_search_toolbar_jluzh_shape);
        }

        //SmartRedreshLayout
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_layout);
        // Pull-to-refresh stays on only for the seu target; other targets keep load-more only.
        // This matches the two kinds of listener each category registers below.
        if (Urls.TargetType != ConfigConstant.ClientType_seu) {
            refreshLayout.setEnableRefresh(false);
        }
        //noDataIv
        noDataIv = (LinearLayout) findViewById(R.id.no_data_iv);
        singleSearchEt = (EditText) findViewById(R.id.sreach_edit);
        gifMovieView = (GifMovieView) findViewById(R.id.empty_gif_view);
        // Loading animation. It is shown by startSearch and hidden again in each request's
        // onFinish.
        gifMovieView.setMovieResource(R.drawable.iportal_loading);

        //voiceIv
        voiceIv = (ImageView) findViewById(R.id.voice_iv);
        //删除全部按钮
        deleteAllIv = (ImageView) findViewById(R.id.delete_all_iv);
        // The activity's own onClick handles the clear button: it empties the field and cancels
        // the pending search request.
        deleteAllIv.setOnClickListener(this);
        //搜索结果列表
        singleCateRecyclerView = (RecyclerView) findViewById(R.id.single_cotegory_recy);
        // All three categories share this RecyclerView; the branch below picks which adapter it
        // gets.
        singleCateRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        tagFlowLayout = (TagFlowLayout) findViewById(R.id.search_records);
        clear_record = (ImageView) findViewById(R.id.clear_record);
        historyLinearlayout = (LinearLayout) findViewById(R.id.history_linear_layout);
        clear_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                showAllDeleteDialog();//全部删除弹框
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // The tag adapter wraps recordList itself. That is why initHistoryDatas changes the list
        // in place and then notifies; assigning a new list would leave the adapter showing the old
        // tags.
        mRecordsAdapter = new TagAdapter<HistoryRecord>(recordList) {
            @Override
            public View getView(FlowLayout parent, int position, HistoryRecord s) {
                TextView tv = (TextView) LayoutInflater.from(activity).inflate(R.layout.tv_history,
                        tagFlowLayout, false);
                tv.setText(s.getRecord());
                return tv;
            }
        };
        // This has to come after mRecordsAdapter is built, because initHistoryDatas calls
        // notifyDataChanged on it.
        initHistoryDatas();

        //历史记录栏
        tagFlowLayout.setAdapter(mRecordsAdapter);
        tagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public void onTagClick(View view, int position, FlowLayout parent) {
                // Clearing first lets the TextWatcher see an empty field when it held text: that
                // reloads history and empties the current results. The second setText then stores
                // the tag's text in key before startSearch reads it. For a tag "exam", key becomes
                // "" and then "exam", and the request sends "exam".
                singleSearchEt.setText("");
                singleSearchEt.setText(recordList.get(position).getRecord());
                singleSearchEt.setSelection(singleSearchEt.length());
                //进行搜索
                startSearch();
            }
        });
        // A long press on a tag asks for confirmation, then deletes only that one record.
        tagFlowLayout.setOnLongClickListener(new TagFlowLayout.OnLongClickListener(){
            @Override
            public void onLongClick(View view, int position){
                showDeleteDialog(recordList.get(position));//删除单条弹框
            }
        });
        // Runs the flow layout's isOverFlow and isLimit checks after every global layout pass of
        // the tag view, once the tags have been measured.
        tagFlowLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        tagFlowLayout.isOverFlow();
                        tagFlowLayout.isLimit();
                    }
                });
        // Opens the voice input screen. Nothing is read back from it here.
        voiceIv.setOnClickListener(v -> {
            startActivity(new Intent(this, BaiduVoiceCustomActivity.class));
        });

        // Contacts need a logged-in user. Without one the activity finishes and initView returns
        // before any of the later listeners are attached.
        if (category.equals("1")) {
            User user = SeuMobileUtil.getCurrentUser();
            if (user == null) {
                finish();
                return;
            }
            myId = String.valueOf(user.getId());
            singleSearchEt.setHint("搜索联系人");
            // The data extra holds results the caller already fetched. A missing extra becomes an
            // empty list, so the later clear and addAll calls have a list to work on.
            contactList = (List<SearchSimpleUser>) intent.getSerializableExtra("data");
            if (contactList == null) {
                contactList = new ArrayList<>();
            }
            contactAdapter = new SingleSearchContactAdapter(this, contactList);
            singleCateRecyclerView.setAdapter(contactAdapter);
            // A non-empty keyword shows the results state: the voice icon gives way to the clear
            // button, history is hidden and the adapter gets the keyword. None of this goes
            // through the TextWatcher, which isn't attached yet.
            if (keyWord != null && !keyWord.equals("")) {
                singleSearchEt.setText(keyWord);
                voiceIv.setVisibility(View.GONE);
                deleteAllIv.setVisibility(View.VISIBLE);
                contactAdapter.setKeyWord(keyWord);
                historyLinearlayout.setVisibility(View.GONE);
            }

            // Under the seu target, both pull-down and load-more rerun the contact search. Refresh
            // sets pageIndex to 1 and load-more adds one, but searchContact sends only the
            // keyword, so both repeat the same query and replace the list.
            if (Urls.TargetType == ConfigConstant.ClientType_seu) {
                refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
                    @Override
                    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                        pageIndex++;
                        searchContact(singleSearchEt.getText().toString().trim());
                    }

                    @Override
                    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                        pageIndex = 1;
                        searchContact(singleSearchEt.getText().toString().trim());
                    }
                });
            } else {
                // Other targets only get load-more, which reruns the contact search with the
                // current field text.
                refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                    @Override
                    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                        pageIndex++;
                        searchContact(singleSearchEt.getText().toString().trim());
                    }
                });
            }
        } else if (category.equals("2")) {
            singleSearchEt.setHint("搜索相关文章");
            // Unlike the other two categories, a preloaded article list makes the refresh layout
            // visible right away.
            artLists = (List<Object>) intent.getSerializableExtra("data");
            if (artLists == null) {
                artLists = new ArrayList<>();
            } else {
                refreshLayout.setVisibility(View.VISIBLE);
            }
            articleAdapter = new SingleSearchArtcileAdapter(this, artLists);
            singleCateRecyclerView.setAdapter(articleAdapter);
            if (keyWord != null && !keyWord.equals("")) {
                singleSearchEt.setText(keyWord);
                voiceIv.setVisibility(View.GONE);
                deleteAllIv.setVisibility(View.VISIBLE);
                historyLinearlayout.setVisibility(View.GONE);
            }
            // Articles send pageIndex. So load-more asks the server for the next page and
            // searchArticle appends it, while refresh goes back to page 1 and searchArticle
            // replaces the list.
            if (Urls.TargetType == ConfigConstant.ClientType_seu) {
                refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
                    @Override
                    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                        pageIndex++;
                        searchArticle(singleSearchEt.getText().toString().trim());
                    }

                    @Override
                    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                        pageIndex = 1;
                        searchArticle(singleSearchEt.getText().toString().trim());
                    }
                });
            } else {
                refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                    @Override
                    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                        pageIndex++;
                        searchArticle(singleSearchEt.getText().toString().trim());
                    }
                });
            }
        } else if (category.equals("3")) {
            singleSearchEt.setHint("搜索应用");
            // The app list holds CacheApp objects; the click handler below casts each one back
            // before opening it.
            appList = (List<Object>) intent.getSerializableExtra("data");
            if (appList == null) {
                appList = new ArrayList<>();
            }
            appAdapter = new SingleSearchAppAdapter(this, appList);
            singleCateRecyclerView.setAdapter(appAdapter);
            if (keyWord != null && !keyWord.equals("")) {
                singleSearchEt.setText(keyWord);
                voiceIv.setVisibility(View.GONE);
                deleteAllIv.setVisibility(View.VISIBLE);
                appAdapter.setKeyWord(keyWord);
                historyLinearlayout.setVisibility(View.GONE);
            }
            // Same listener setup as the other categories. searchApp ignores pageIndex, so both
            // gestures rerun the whole app search and replace the list.
            if (Urls.TargetType == ConfigConstant.ClientType_seu) {// 下拉刷新
                refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
                    @Override
                    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                        pageIndex++;
                        searchApp(singleSearchEt.getText().toString().trim());
                    }

                    @Override
                    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                        pageIndex = 1;
                        searchApp(singleSearchEt.getText().toString().trim());
                    }
                });
            } else {
                refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                    @Override
                    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                        pageIndex++;
                        searchApp(singleSearchEt.getText().toString().trim());
                    }
                });
            }
        }
        // key is set by hand because the TextWatcher isn't attached yet. The cursor goes to the
        // end of the untrimmed keyword, which is the text setText put in the field.
        if (keyWord != null) {
            key = keyWord.trim();
            singleSearchEt.setSelection(keyWord.length());
        }
        // The keyboard's search action takes the same path as tapping a history tag. Other actions
        // return false so the editor handles them itself.
        singleSearchEt.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                startSearch();
                return true;
            }
            return false;
        });

        singleSearchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // key always holds the trimmed text. The length check below uses the raw text
                // instead: "  " shows the clear button while key becomes "".
                key = s.toString().trim();
                if (s.toString().length() != 0) {
                    voiceIv.setVisibility(View.GONE);
                    deleteAllIv.setVisibility(View.VISIBLE);
                } else {
                    // An emptied field returns to the starting state. History is reloaded and
                    // shown along with the voice button, the empty view and loading animation are
                    // hidden, and the active category's list is cleared so old results disappear.
                    initHistoryDatas();
                    historyLinearlayout.setVisibility(View.VISIBLE);
                    voiceIv.setVisibility(View.VISIBLE);
                    deleteAllIv.setVisibility(View.GONE);
                    noDataIv.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                    gifMovieView.setVisibility(View.GONE);
                    if (category.equals("1")) {
                        contactList.clear();
                        contactAdapter.notifyDataSetChanged();
                    } else if (category.equals("2")) {
                        artLists.clear();
                        articleAdapter.notifyDataSetChanged();
                    } else if (category.equals("3")) {
                        appList.clear();
                        appAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        // Only the adapter for the launched category exists, so each click hookup checks for null
        // first.
        if (appAdapter != null) {
            appAdapter.setOnItemClickListener(position -> {
                CacheApp app = (CacheApp) appList.get(position);
                openApp(app);
            });
        }
        if (articleAdapter != null) {
            articleAdapter.setOnItemClickListener(position -> {
                Article article = (Article) artLists.get(position);

                // Hands the article's id, site, URL, title and comment settings to the detail
                // screen, which opens straight from these extras.
                Intent fromArticleIntent = new Intent(activity, ArticleDetailActivity.class);
                fromArticleIntent.putExtra("articleId", article.getId());
                fromArticleIntent.putExtra("siteId", article.getSiteId());
                fromArticleIntent.putExtra("articleUrl", article.getArticleUrl());
                fromArticleIntent.putExtra("articleTitle", article.getTitle());
                fromArticleIntent.putExtra("commentNeedConfirm", article.getCommentNeedConfirm());
                fromArticleIntent.putExtra("commentState", article.getCommentState());
                startActivity(fromArticleIntent);
            });
        }
        if (contactAdapter != null) {
            contactAdapter.setOnItemClickListener(position -> {
                SearchSimpleUser simpleUser = contactList.get(position);

                Intent intent = new Intent(SingleSearchActivity.this, ContactUserDetailActivity.class);
                intent.putExtra("fromType", "user");
                intent.putExtra("haveSearchIcon", false);
                intent.putExtra("fromActivity", "ContactActivity");
                intent.putExtra("userName", simpleUser.userName);
                // The user id is stored as a string. Long.valueOf parses it here and throws
                // NumberFormatException if it isn't numeric.
                intent.putExtra("user", Long.valueOf(simpleUser.userId));

                SingleSearchActivity.this.startActivity(intent);
            });
        }


        /*
         * 让搜索框获得焦点
         */
        if(Urls.TargetType == ConfigConstant.ClientType_seu) {
            // Only the seu target puts focus in the search box automatically.
            singleSearchEt.setFocusable(true);
            singleSearchEt.setFocusableInTouchMode(true);
            singleSearchEt.requestFocus();
        }

    }


    /**
     * 初始化历史搜索记录,listView数据控制
     */
    private void initHistoryDatas() {
        // Reloads the saved search terms from HistoryRecordUtil into recordList in place, then
        // tells the tag adapter to redraw.
        List<HistoryRecord> mData = HistoryRecordUtil.listHistoryDatas();
        if (recordList != null) {
            recordList.clear();
            recordList.addAll(mData);
            mRecordsAdapter.notifyDataChanged();
        } else {
            recordList.clear();
            mRecordsAdapter.notifyDataChanged();
        }
    }

    @SuppressLint("InflateParams")
    private void showDeleteDialog(final HistoryRecord historyRecord) {

        // On confirm, the single record is deleted and the tags are reloaded from storage; cancel
        // only runs the base behaviour.
        AlertDialogUtil.dialog(activity, new AlertDialogConfirmListener() {

            @Override
            public void onConfirm() {
                HistoryRecordUtil.delete(historyRecord);
                initHistoryDatas();
            }

            @Override
            public void onCancel() {
                super.onCancel();
            }

        }, true, false, "是否删除当前搜索历史", "提示", "确定", "取消");
    }

    @SuppressLint("InflateParams")
    private void showAllDeleteDialog() {
        AlertDialogUtil.dialog(activity, new AlertDialogConfirmListener() {
            @Override
            public void onConfirm() {
                // Deletes records one by one from a fresh listing rather than from recordList,
                // then reloads the tags so the view shows what remains.
                List<HistoryRecord> records = HistoryRecordUtil.listHistoryDatas();
                for (HistoryRecord record : records) {
                    HistoryRecordUtil.delete(record);
                }
                initHistoryDatas();
            }

            @Override
            public void onCancel() {
                super.onCancel();
            }
        }, true, false, "是否删除全部搜索历史", "提示", "确定", "取消");
    }


    /**
     * 搜索按键动作
     */
    private void startSearch() {
        // Hides history and the keyboard and shows the loading animation; the request's onFinish
        // hides it again.
        historyLinearlayout.setVisibility(View.GONE);
        //隐藏软键盘
        SoftInputUtil.hideSoftInput(singleSearchEt);
        gifMovieView.setVisibility(View.VISIBLE);
        // Each branch empties its list and notifies before sending, so old results vanish while
        // loading. Only the article branch resets pageIndex, because only searchArticle sends it.
        if (category.equals("1")) {
            contactList.clear();
            contactAdapter.notifyDataSetChanged();
            searchContact(key);
        } else if (category.equals("2")) {
            artLists.clear();
            articleAdapter.notifyDataSetChanged();
            pageIndex = 1;
            searchArticle(key);
        } else if (category.equals("3")) {
            appList.clear();
            appAdapter.notifyDataSetChanged();
            searchApp(key);
        }

        // The term is saved once the request has been posted, tagged with the current user id
        // turned into a string. The request is asynchronous, so saving doesn't wait for its
        // result.
        HistoryRecord history = new HistoryRecord();
        history.setRecord(key);
        history.setUserId(SeuMobileUtil.getCurrentUserId() + "");
        HistoryRecordUtil.save(history);
    }

    /**
     * 返回键点击监听
     */
    View.OnClickListener backListener = v -> {
        // The back arrow only finishes this screen.
        SingleSearchActivity.this.finish();
    };

    /**
     * 打开app
     *
     * @param app
     */
    private void openApp(CacheApp app) {
        // URL and local HTML apps open in WebAppActivity with the CacheApp passed as an extra.
        // Every other type goes through openOtherTypeApp.
        if (app.getType() == MicroApp.AppType_URL || app.getType() == MicroApp.AppType_LocalHtml) {
            Intent it = new Intent(this, WebAppActivity.class);
            it.putExtra("app", app);
            startActivity(it);
        } else {
            openOtherTypeApp(app);
        }
    }

    /**
     * 打开非"URL","LocalHtml"类型APP，先判断本地内容，再判断服务器端内容，最后根据判断结果打开app
     *
     * @param app
     */
    private void openOtherTypeApp(CacheApp app) {
        // A null app just returns; nothing is opened and nothing is logged.
        if (app == null) return;
        try {
            // testVersion is JSON object text; one that is null or does not parse counts as no
            // test version.
            JSONObject testJson;
            try {
                testJson = new JSONObject(app.getTestVersion());
            } catch (Exception e) {
                testJson = new JSONObject();
            }
            // An "id" key in testVersion means a specific version has to be opened: the id goes
            // into appId and its details are fetched. Otherwise the app opens as it is. For a
            // testVersion of {"id":"42"}, appId becomes 42.
            if (testJson.has("id")) {//指定app版本
                appId = Long.parseLong(testJson.getString("id"));
                // getDataFromNet reads appId, so appId has to be set before this call.
                getDataFromNet();
            } else {//最新app版本
                // Opens the cached app through AppCollectUtil and redraws the list.
                AppCollectUtil.getInstance(this).open(app);
                appAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
            SeuLogUtil.error(e);

        }

    }

    /**
     * Posts appId to the app-details endpoint. On result "1" it loads the CacheApp with that id
     * from the local database, or makes a new one, copies the returned fields onto it and opens
     * it. Any other result logs the server's reason; failures only reach the base handler.
     */
    private void getDataFromNet() {//查询app详情(查询测试版本)
        RequestParams params = new RequestParams();
        params.put("id", appId);
        SeuHttpClient.getClient().post(Urls.Query_AppDetails_URL, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response != null) {
                        String result = response.getString("result");
                        if (result.equals("1")) {
                            JSONObject app = response.getJSONObject("data");
                            try {
                                // A database error is only logged; the code goes on to the null
                                // check below, and the open still proceeds.
                                dbHelper = getHelper();
                                cAppDao = dbHelper.getCacheAppDao();
                                testApp = cAppDao.queryForId(appId);
                            } catch (SQLException e) {
                                e.printStackTrace();
                                SeuLogUtil.error(e);
                            }
                            if (testApp == null) {
                                testApp = new CacheApp();
                            }
                            // The server's fields are copied onto testApp before it opens, so the
                            // version detail from the response is what opens.
                            JSONObjectUtil.setApp(app, testApp);
                            AppCollectUtil.getInstance(SingleSearchActivity.this).open(testApp);
                            appAdapter.notifyDataSetChanged();
                        } else {
                            String reason = response.getString("reason");
                            SeuLogUtil.error(TAG, reason);
                        }
                    }
                } catch (JSONException e) {
                    SeuLogUtil.error(e);
                }
                // The base onSuccess runs after parsing, including when parsing threw
                // JSONException.
                super.onSuccess(statusCode, headers, response);
            }
        });
    }

    /**
     * @param key 关键词
     */
    private void searchContact(String key) {
        // Sends only the keyword and requires login; pageIndex isn't part of this request.
        RequestParams params = new RequestParams();
        params.put("keyword", key);
        params.setNeedLogin(true);

        // The handle is stored in the static serchHandler so the clear button can cancel it. Each
        // new search overwrites it, so only the latest request can be cancelled that way.
        serchHandler = SeuHttpClient.getClient().post(Urls.RemoteContactSearch, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response != null) {
                        String result = response.getString("result");
                        if (result.equals("1")) {

                            // Results replace the list rather than add to it, so repeated calls
                            // show one page of matches.
                            contactList.clear();
                            JSONArray contactArray = response.getJSONArray("data");
                            if (contactArray != null) {
                                ArrayList<SearchSimpleUser> list = new ArrayList<>();
                                for (int i = 0; i < contactArray.length(); i++) {
                                    JSONObject object = contactArray.getJSONObject(i);
                                    String id = object.getString("uid");
                                    String name = object.getString("uname");
                                    String dept = object.getString("oname");
                                    SearchSimpleUser simpleUser = new SearchSimpleUser();
                                    simpleUser.userId = id;
                                    // An entry whose uid equals myId, the logged-in user, is
                                    // dropped, so your own record never shows among the matches.
                                    if (!simpleUser.userId.equals(myId)) {
                                        simpleUser.userName = name;
                                        simpleUser.deptName = dept;
                                        list.add(simpleUser);
                                    }
                                }
                                contactList.addAll(list);
                                // The adapter gets the keyword that was searched, not the current
                                // field text.
                                contactAdapter.setKeyWord(key);
                                contactAdapter.notifyDataSetChanged();
                            }
                        } else {
                            String reason = response.getString("reason");
                            SeuLogUtil.error(TAG, reason);
                        }
                    }
                } catch (JSONException e) {
                    SeuLogUtil.error(e);
                }
                super.onSuccess(statusCode, headers, response);
            }


            // Runs after success or failure. It hides the loading animation, ends any refresh or
            // load-more animation, and shows the empty view in place of the list when the list has
            // no entries.
            @Override
            public void onFinish() {
                gifMovieView.setVisibility(View.GONE);
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
                if (contactList.size() == 0) {
                    noDataIv.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                } else {
                    noDataIv.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                }
                super.onFinish();
            }
        });

    }

    /**
     * 关键字搜索文章
     *
     * @param keyword
     */
    private void searchArticle(String keyword) {
        // Posts the current page number, the SettingManager.rowCount page size and the keyword.
        String articleSearchUrl = Urls.SEARCH_ARTICLE_URL;
        RequestParams params = new RequestParams();
        params.put("pageIndex", pageIndex);
        params.put("rowCount", SettingManager.rowCount);
        params.put("keyword", keyword);
        serchHandler = SeuHttpClient.getClient().post(articleSearchUrl, params, new SudyJsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response != null) {
                        String result = response.getString("result");
                        if (result.equals("1")) {
                            JSONObject data = response.getJSONObject("data");
                            JSONArray array = data.getJSONArray("articles");

                            List<Article> articles = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                Article article = new Article();
                                JSONObject obj = array.getJSONObject(i);
                                // Numeric fields arrive as strings and are parsed with
                                // Long.parseLong before being stored on the Article.
                                article.setId(Long.parseLong(obj.getString("id")));
                                article.setArticleUrl(obj.getString("articleUrl"));
                                article.setFrom(obj.getString("from"));
                                article.setIconUrls(obj.getString("iconUrls"));
                                String title = obj.getString("title");
                                // This local keyword is the article's own field from the response;
                                // inside the loop it hides the method's keyword parameter.
                                String keyword = obj.getString("keyword");
                                article.setKeyword(keyword);
                                // The title goes through escapeCharacter before it is stored, so
                                // the list and the detail screen get the converted text.
                                title = new SeuMobileUtil().escapeCharacter(title);
                                article.setTitle(title);
                                article.setPublishTimestamp(Long.parseLong(obj.getString("publishTimestamp")));
                                article.setRowId(Long.parseLong(obj.getString("rowId")));
                                // Missing comment flags default to 0, and a missing dateFormat
                                // defaults to "yyyy-MM-dd HH:mm".
                                article.setCommentState(obj.has("commentState") ? obj.getInt("commentState") : 0);
                                article.setCommentNeedConfirm(obj.has("isNeedConfirm") ? obj.getInt("isNeedConfirm") : 0);
                                if (obj.has("dateFormat")) {
                                    article.setDateFormat(obj.getString("dateFormat"));
                                } else {
                                    article.setDateFormat("yyyy-MM-dd HH:mm");
                                }
                                String iconUrls = article.getIconUrls();
                                try {
                                    // iconUrls holds a JSON array of URLs, and each element is
                                    // added to the article's icon list. If it doesn't parse, the
                                    // error is logged and the article is still added, with no
                                    // icons from it.
                                    JSONArray iconArray = new JSONArray(iconUrls);
                                    for (int j = 0; j < iconArray.length(); j++) {
                                        article.getIconUrlList().add(iconArray.get(j).toString());
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    SeuLogUtil.error(e);
                                }
                                articles.add(article);
                            }
                            // Page 1 replaces the list and later pages add to it. If each page
                            // returns 10 rows, a search shows 10; load-more sets pageIndex to 2
                            // and appends the next 10, for 20.
                            if (pageIndex == 1 && artLists != null) {
                                artLists.clear();
                                artLists.addAll(articles);
                            } else {

                                artLists.addAll(articles);
                            }
                            // The list is shown as soon as data arrives; onFinish then decides
                            // between the list and the empty view from the final size.
                            refreshLayout.setVisibility(View.VISIBLE);
                            articleAdapter.notifyDataSetChanged();
                        } else {
                            String reason = response.getString("reason");
                            SeuLogUtil.error(TAG, reason);
                        }
                    }
                } catch (JSONException e) {
                    SeuLogUtil.error(e);
                }

                super.onSuccess(statusCode, headers, response);
            }


            // Same finish handling as the contact search, based on the article list's size.
            @Override
            public void onFinish() {
                gifMovieView.setVisibility(View.GONE);
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
                if (artLists.size() == 0) {
                    noDataIv.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                } else {
                    noDataIv.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                }
                super.onFinish();
            }
        });
    }

    /**
     * 关键字搜索app
     *
     * @param key
     */
    private void searchApp(String key) {
        // 搜索
        RequestParams params = new RequestParams();
        String url;
        // Logged-in users search through an endpoint that needs login; anonymous users get a
        // separate endpoint without it.
        if (SeuMobileUtil.getCurrentUser() != null) {
            url = Urls.Query_Apps_Like_URL;
            params.setNeedLogin(true);
        } else {
            url = Urls.Query_Apps_Like_Anony_URL;
            params.setNeedLogin(false);
        }
        params.put("name", key);
        serchHandler = SeuHttpClient.getClient().post(url, params, new SudyJsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response != null) {
                        String result = response.getString("result");
                        if (result.equals("1")) {
                            JSONArray array = response.getJSONArray("data");

                            List<CacheApp> list = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);
                                CacheApp app = JSONObjectUtil.analysisCacheApp(obj);
                                // Every entry is parsed, but only apps whose canEnter is true are
                                // kept. If canEnter is missing, getBoolean throws JSONException,
                                // which ends parsing before appList is touched.
                                if (obj.getBoolean("canEnter")) {
                                    list.add(app);
                                }
                            }
                            // The filtered results replace the list. An empty result leaves it
                            // empty, and onFinish then shows the empty view.
                            appList.clear();
                            if (list.size() > 0) {
                                appList.addAll(list);
                            }
                            appAdapter.setKeyWord(key);
                            appAdapter.notifyDataSetChanged();
                        } else {
                            String reason = response.getString("reason");
                            SeuLogUtil.error(TAG, reason);
                        }
                    }
                } catch (JSONException e) {
                    SeuLogUtil.error(e);
                }
                super.onSuccess(statusCode, headers, response);
            }


            // Same finish handling as the other searches, based on the app list's size.
            @Override
            public void onFinish() {
                gifMovieView.setVisibility(View.GONE);
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
                if (appList.size() == 0) {
                    noDataIv.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                } else {
                    noDataIv.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                }
                super.onFinish();
            }

        });
    }


    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Only the clear button is handled. Clearing the text first runs the TextWatcher's empty
        // branch, so the screen returns to history before the pending request is cancelled.
        switch (v.getId()) {
            case R.id.delete_all_iv://删除按钮
                singleSearchEt.getText().clear();
                //取消正在进行的搜索请求
                if (serchHandler != null) {
                    // cancel(false) cancels the request without interrupting a thread that is
                    // already running it.
                    serchHandler.cancel(false);
                }
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Only passes the key event to the base activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * These lifecycle overrides wrap their super calls with instrumentation begin and end markers;
     * they add no behaviour of their own.
     */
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
        // The start is reported to the application state monitor before super.onStart runs.
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        // The stop is reported to the application state monitor before super.onStop runs.
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

}
