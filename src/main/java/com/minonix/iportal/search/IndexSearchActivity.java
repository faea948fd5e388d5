/*
 * Runs a global search screen where one text field drives up to three server queries, for
 * contacts, articles and apps, and keeps a history of past keywords shown as tags. Typing only
 * swaps the voice and clear icons. A search starts from the keyboard's search action or a history
 * tag: it hides the keyboard, shows a loading animation and calls searchAllData, which sends the
 * requests allowed by the client type and login state and saves the keyword to history. Each
 * request's onFinish sets its loaded flag and calls isAllloaded, which waits for the same set of
 * flags, then shows either the results or the no-data view and resets the flags. Clearing the
 * field brings back the history view and empties the result lists.
 */
package com.minonix.iportal.search;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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

import androidx.core.widget.NestedScrollView;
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
import com.minonix.iportal.pronunciation.IStatus;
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

/**
 * 首页全局搜索界面
 */
@NBSInstrumented
public class IndexSearchActivity extends SudyActivity implements IStatus{
	public NBSTraceUnit _nbs_trace;
	private EditText searchEdit;
	private RelativeLayout searchRootLayout;
	private ImageView searchIv;
	private ImageView voiceIv;
	private ImageView deleteAllIv;
	private LinearLayout noDataIv;
	private NestedScrollView dataLayout;
	private TextView contactTv;
	private TextView artilceAtv;
	private GifMovieView searchingView;
	private RecyclerView contactRecyclerView;
	private SearchContactAdapter contactAdapter;
	/**
	 * Contact hits for the current keyword, filled by searchContact with the user's own id left
	 * out; the item click listener reads it by position.
	 */
	private List<SearchSimpleUser> searchUsers = new ArrayList<>();
	private long pageIndex = 1;
	/**
	 * Article results; the item click listener casts each entry to Article, so only Article
	 * objects are put in here.
	 */
	private List<Object> dataList = new ArrayList<>();
	private SearchArticleAdapter articleAdapter;
	private RecyclerView articleRecyclerView;
	private LinearLayout defaultLayout;
	private ImageView clear_record;
	private LinearLayout history_linear_layout;
	private RecyclerView appRecyclerView;
	/**
	 * App results; the item click listener casts each entry to CacheApp, and searchApp keeps only
	 * entries whose JSON has canEnter true.
	 */
	private List<Object> appRecyclerViewData = new ArrayList<>();
	private SearchAppAdapter appAdapter;
	/**
	 * The current user's id as text. searchAllData sets it before calling searchContact, which
	 * compares every hit against it.
	 */
	private String myId ;
    /**
     * Id parsed from an app's testVersion JSON; getDataFromNet sends it as the request id and also
     * uses it as the key for the local cache lookup.
     */
    private long appId;
	/**
	 * App filled from the detail response. Because it is a field, it keeps its value from one call
	 * to the next.
	 */
	private CacheApp testApp;
    protected boolean running = false;
    private TagFlowLayout tagFlowLayout;
    private DBHelper dbHelper = null;
	private Dao<CacheApp, Long> cAppDao = null;
	/**
	 * Handles of the pending searches, kept so the cancel and clear buttons can stop them; each
	 * search of a kind replaces its handle.
	 */
	private RequestHandle searchConHandler;
	private RequestHandle searchAppHandler;
	private RequestHandle searchArtHandler;
	private final int DEFAULT_RECORD_NUMBER = 10;
	private TagAdapter mRecordsAdapter;
	/**
	 * Backs the history tag layout. initHistoryDatas refills it in place, and tag clicks and long
	 * presses read it by position.
	 */
	private List<HistoryRecord> recordList = new ArrayList<HistoryRecord>();
	/**
	 * Each request's onFinish sets its flag, and isAllloaded resets the flags once every flag it
	 * waits for is true; a request that was not started never sets its flag.
	 */
	private boolean loaded_con = false;
	private boolean loaded_art = false;
	private boolean loaded_app = false;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The analytics event is sent before setContentView, and initView has to come after
		// setContentView because it looks up views in the inflated layout.
		NBSTraceEngine.startTracing(this.getClass().getName());
		super.onCreate(savedInstanceState);
		Map<String, Object> eventMap = new HashMap<>();
		eventMap.put("className", "IndexSearchActivity");
		eventMap.put("eventId", "indexSearch");
		eventMap.put("value", "首页搜索列表页");
		MobclickAgent.onEventObject(this, "indexSearch", eventMap);
		setContentView(R.layout.activity_index_search);
		initView();
		NBSAppInstrumentation.activityCreateEndIns();
	}


	/**
	 * Takes the shared DBHelper instance on first use and reuses it after that.
	 */
	private DBHelper getHelper() {
		if (dbHelper == null) {
			dbHelper = DBHelper.getInstance(this);
		}
		return dbHelper;
	}


	/**
	 * Binds the views, hides or relabels category buttons per client type, connects the three
	 * adapters to their lists and sets the listeners; the activity itself handles clicks for
	 * voice, cancel, the three category buttons and the clear icon.
	 */
	private void initView() {
		defaultLayout = findViewById(R.id.default_layout);
		history_linear_layout = findViewById(R.id.history_linear_layout);
		dataLayout = findViewById(R.id.data_layout);
		noDataIv = findViewById(R.id.no_data_iv);
		searchEdit = findViewById(R.id.sreach_edit);
		// Focus is requested at once so the cursor is in the search field when the screen opens.
		searchEdit.setFocusable(true);
		searchEdit.setFocusableInTouchMode(true);
		searchEdit.requestFocus();
		searchIv = findViewById(R.id.search_iv);
		searchingView = findViewById(R.id.empty_gif_view);
		searchingView.setMovieResource(R.drawable.iportal_loading);
		voiceIv = findViewById(R.id.voice_iv);
		deleteAllIv = findViewById(R.id.delete_all_iv);
		searchRootLayout = findViewById(R.id.search_root_layout);
		// Per-client changes: jluzh gets its own toolbar background, zjzj hides the article
		// button, suda and seu hide the contact button, and byau relabels it.
		if (Urls.TargetType == ConfigConstant.ClientType_jluzh) {
			searchRootLayout.setBackgroundResource(R.drawable.index_search_toolbar_jluzh_shape);
		}
		findViewById(R.id.voice_iv).setOnClickListener(this);
		findViewById(R.id.cancel_tv).setOnClickListener(this);
		findViewById(R.id.app_tv).setOnClickListener(this);
		artilceAtv = findViewById(R.id.art_tv);
		if (Urls.TargetType == ConfigConstant.ClientType_zjzj) {
			artilceAtv.setVisibility(View.GONE);
		}
		artilceAtv.setOnClickListener(this);
		contactTv = findViewById(R.id.contact_tv);
		if (Urls.TargetType == ConfigConstant.ClientType_suda || Urls.TargetType == ConfigConstant.ClientType_seu) {
			contactTv.setVisibility(View.GONE);
		}
		if (Urls.TargetType == ConfigConstant.ClientType_byau) {
			contactTv.setText("通讯录");
		}
		contactTv.setOnClickListener(this);
		// The search callbacks clear and refill these same list objects and never reassign them;
		// the click listeners below read them by position.
		contactAdapter = new SearchContactAdapter(this, searchUsers);
		articleAdapter = new SearchArticleAdapter(this, dataList);
		appAdapter = new SearchAppAdapter(this, appRecyclerViewData);
		contactRecyclerView = findViewById(R.id.search_contact_recy);
		contactRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		contactRecyclerView.setAdapter(contactAdapter);
		articleRecyclerView = findViewById(R.id.search_article_recy);
		articleRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		articleRecyclerView.setAdapter(articleAdapter);
		appRecyclerView = findViewById(R.id.search_app_recy);
		appRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		appRecyclerView.setAdapter(appAdapter);
		tagFlowLayout = findViewById(R.id.search_records);
		clear_record = findViewById(R.id.clear_record);
		clear_record.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				// The clear-all dialog opens only when at least one history record is stored, so
				// an empty history shows no dialog.
				if (HistoryRecordUtil.listHistoryDatas().size() > 0) {
					showAllDeleteDialog();
				}
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		mRecordsAdapter = new com.minonix.iportal.view.historyView.TagAdapter<HistoryRecord>(recordList) {
			@Override
			public View getView(FlowLayout parent, int position, HistoryRecord record) {
				// Each record becomes one TextView inflated from tv_history without being attached
				// to the parent.
				TextView tv = (TextView) LayoutInflater.from(activity).inflate(R.layout.tv_history,
						tagFlowLayout, false);
				tv.setText(record.getRecord());
				return tv;
			}
		};
		tagFlowLayout.setAdapter(mRecordsAdapter);
		tagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
			@Override
			public void onTagClick(View view, int position, FlowLayout parent) {
				// Setting empty text first runs the empty branch of afterTextChanged, which
				// reloads history and clears the result lists before the tag's text goes in. The
				// cursor is then moved to the end and the search starts.
				searchEdit.setText(""); //清空原有的内容
				searchEdit.setText(recordList.get(position).getRecord()); //填入点击的标签内容
				searchEdit.setSelection(searchEdit.length());
				startSearch();
			}
		});
		tagFlowLayout.setOnLongClickListener(new TagFlowLayout.OnLongClickListener() {
			@Override
			public void onLongClick(View view, final int position) {
				// A long press offers to delete only the record that was pressed.
				showDeleteDialog(recordList.get(position));
			}
		});
		tagFlowLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The listener is never removed, so these checks run on every global layout pass,
				// not just the first one.
				tagFlowLayout.isOverFlow();
				tagFlowLayout.isLimit();
			}
		});
		deleteAllIv.setOnClickListener(this);
		searchEdit.setOnEditorActionListener((v, actionId, event) -> {
            // The search action starts a search and consumes the event; any other action is left
            // to default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                startSearch();
                return true;
            }
            return false;
        });
		//输入框清空时恢复默认布局，否则显示清除按钮
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(final Editable s) {
				// The check uses the raw length, so a field holding only spaces counts as text and
				// keeps the results shown. An empty field hides results, the loading animation and
				// the no-data view, and empties all three lists.
				if (s.toString().length() == 0) {
					defaultLayout.setVisibility(View.VISIBLE);
					initHistoryDatas();
					history_linear_layout.setVisibility(View.VISIBLE);
					dataLayout.setVisibility(View.GONE);
					searchingView.setVisibility(View.GONE);
					voiceIv.setVisibility(View.VISIBLE);
					deleteAllIv.setVisibility(View.GONE);
					noDataIv.setVisibility(View.GONE);
					searchUsers.clear();
					dataList.clear();
					appRecyclerViewData.clear();
				} else {
					voiceIv.setVisibility(View.GONE);
					deleteAllIv.setVisibility(View.VISIBLE);
				}
			}
		});
		contactAdapter.setOnItemClickListener(position -> {
            SearchSimpleUser user = searchUsers.get(position);
            Intent intent = new Intent(IndexSearchActivity.this, ContactUserDetailActivity.class);
            intent.putExtra("fromType", "user");
            intent.putExtra("haveSearchIcon", false);
            intent.putExtra("fromActivity", "ContactActivity");
            intent.putExtra("userName", user.userName);
            // userId arrives from the server as a string; Long.valueOf throws
            // NumberFormatException if it is not numeric.
            intent.putExtra("user", Long.valueOf(user.userId));
            startActivity(intent);
        });
		// Apps open through openApp, which sends web types to WebAppActivity and every other type
		// to openOtherTypeApp.
		appAdapter.setOnItemClickListener(position -> openApp((CacheApp) appRecyclerViewData.get(position)));
		articleAdapter.setOnItemClickListener(position -> {
            Article article = (Article) dataList.get(position);
            // Passes the article's id, site, url, title and comment settings on to the detail
            // screen.
            Intent gotoDetailIntent = new Intent(activity, ArticleDetailActivity.class);
            gotoDetailIntent.putExtra("articleId", article.getId());
            gotoDetailIntent.putExtra("siteId", article.getSiteId());
            gotoDetailIntent.putExtra("articleUrl", article.getArticleUrl());
            gotoDetailIntent.putExtra("articleTitle", article.getTitle());
            gotoDetailIntent.putExtra("commentNeedConfirm", article.getCommentNeedConfirm());
            gotoDetailIntent.putExtra("commentState", article.getCommentState());
            startActivity(gotoDetailIntent);
        });
	}

	@SuppressLint("InflateParams")
	private void showDeleteDialog(final HistoryRecord historyRecord) {
		// On confirm the single record is deleted and the tags are reloaded; cancel leaves the
		// history as it is.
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
				// On confirm each stored record is deleted one at a time, then the tags are
				// reloaded once.
				for (HistoryRecord historyRecord : HistoryRecordUtil
						.listHistoryDatas()) {
					HistoryRecordUtil.delete(historyRecord);
				}
				initHistoryDatas();
			}

			@Override
			public void onCancel() {
				super.onCancel();
			}
		}, true, false, "是否删除全部搜索历史", "提示", "确定", "取消");
	}

	@Override
	protected void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
		super.onResume();
		// History is reloaded on every resume, so the tags match storage whenever the screen comes
		// back to the front.
		initHistoryDatas();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	private void startSearch(){

		// The keyboard is hidden and the loading animation is shown before the requests go out;
		// isAllloaded hides the animation again once the awaited requests finish.
		SoftInputUtil.hideSoftInput(searchEdit);
		defaultLayout.setVisibility(View.GONE);
		history_linear_layout.setVisibility(View.GONE);
		dataLayout.setVisibility(View.GONE);
		searchingView.setVisibility(View.VISIBLE);
		searchAllData();

	}

	//更新记录
	private void initHistoryDatas() {
		// Copies the stored records into recordList in place, then tells the adapter the data
		// changed so the tags are redrawn.
		List<HistoryRecord> recordsFromDbTemp = HistoryRecordUtil.listHistoryDatas();
		if(recordList!=null) {
			recordList.clear();
			recordList.addAll(recordsFromDbTemp);
			mRecordsAdapter.notifyDataChanged();
		}else{
			recordList.clear();
			mRecordsAdapter.notifyDataChanged();
		}
	}

	private void openApp(CacheApp app) {
        // URL and local HTML apps open in WebAppActivity with the whole app object in the intent.
        if (app.getType() == MicroApp.AppType_URL || app.getType() == MicroApp.AppType_LocalHtml) {
            Intent intent = new Intent(this, WebAppActivity.class);

            intent.putExtra("app", app);
            startActivity(intent);
        } else {
            openOtherTypeApp(app);
        }
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);
		switch (v.getId()) {
			case R.id.voice_iv:
				startActivity(new Intent(this,
						BaiduVoiceCustomActivity.class));
				break;
			case R.id.cancel_tv:
				// Any request still pending is cancelled with cancel(false), so a request thread
				// that is already running is not interrupted; then the screen closes.
				if (searchConHandler != null)
					searchConHandler.cancel(false);
				if (searchAppHandler != null)
					searchAppHandler.cancel(false);
				if (searchArtHandler != null)
					searchArtHandler.cancel(false);
				finish();
				break;
			case R.id.contact_tv:
				// Contact search needs a logged-in user, so without one the login screen opens
				// instead. Each category button passes its own code to SingleSearchActivity: 1 for
				// contacts, 2 for articles, 3 for apps.
				if (SeuMobileUtil.getCurrentUser() == null) {
					SeuMobileUtil.startLoginActivityForResult(this);
				} else {
					Intent intent = new Intent(this, SingleSearchActivity.class);
					intent.putExtra("category", "1");
					startActivity(intent);
				}

				break;
			case R.id.app_tv:
				Intent intent1 = new Intent(this, SingleSearchActivity.class);
				intent1.putExtra("category", "3");
				startActivity(intent1);
				break;
			case R.id.art_tv:
				Intent intent = new Intent(this, SingleSearchActivity.class);
				intent.putExtra("category", "2");
				startActivity(intent);
				break;
			case R.id.delete_all_iv:
				// Clearing the text runs the empty branch of afterTextChanged, which restores the
				// history view; any pending request is cancelled after that.
				searchEdit.getText().clear();
				if (searchConHandler != null)
					searchConHandler.cancel(false);
				if (searchAppHandler != null)
					searchAppHandler.cancel(false);
				if (searchArtHandler != null)
					searchArtHandler.cancel(false);
				break;
			default:
				break;
		}
		NBSActionInstrumentation.onClickEventExit();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		running = false;
		Log.i(TAG, "requestCode" + requestCode);
		// For request code 2 with RESULT_OK, the first entry of the "results" list goes into the
		// field. Otherwise the text is set to null, which empties the field and brings back the
		// history view. Setting the text here does not start a search.
		if (requestCode == 2) {
			String result = null;
			if (resultCode == RESULT_OK) {
				List<String> results = data.getStringArrayListExtra("results");
				if (null != results && results.size() > 0) {
					result = String.valueOf(results.get(0));
				}
			}
			searchEdit.setText(result);
		}
	}

	private void searchAllData() {
		// The keyword is trimmed, so "  math " is sent and saved as "math". An empty keyword is
		// not rejected: it is sent and saved like any other.
		String keyWord = searchEdit.getText().toString().trim();
		// Contacts are searched only for a logged-in user on a client other than seu and suda.
		// myId is set first so searchContact can leave that user out of the hits.
		if (Urls.TargetType != ConfigConstant.ClientType_seu) {
			if (SeuMobileUtil.getCurrentUser() != null) {
				User resultUser = SeuMobileUtil.getCurrentUser();
				if (resultUser == null) {
					finish();
					return;
				}
				myId = String.valueOf(resultUser.getId());
				//搜索联系人
				if (Urls.TargetType != ConfigConstant.ClientType_suda && Urls.TargetType != ConfigConstant.ClientType_seu) {
					// Shown again, as a search made while logged out hid it.
					contactRecyclerView.setVisibility(View.VISIBLE);
					searchContact(keyWord);
				}
			}
		}
		// Articles are searched on every client except zjzj, and apps on all clients. These
		// conditions have to match the flags isAllloaded waits for; if a flag is awaited for a
		// request that never runs, the loading animation stays up.
		if (Urls.TargetType != ConfigConstant.ClientType_zjzj) {
			searchArticle(keyWord);
		}
		searchApp(keyWord);
		// The keyword is saved as soon as the requests are sent, before any result arrives, with
		// the current user id turned into a string.
		HistoryRecord historyRecord = new HistoryRecord();
		historyRecord.setRecord(keyWord);
		historyRecord.setUserId(SeuMobileUtil.getCurrentUserId() + "");
		HistoryRecordUtil.save(historyRecord);

	}

	/**
	 * 打开非网页类型的应用
	 */
	private void openOtherTypeApp(CacheApp app) {
        if (app == null) {
            return;
        }
        try {
            // testVersion holds a JSON object; one that is absent or not JSON counts as empty. An
            // "id" in it means the app details are fetched from the server before opening;
            // otherwise the cached app opens directly. A bad id is logged and nothing opens.
            JSONObject js;
            try {
                js = new JSONObject(app.getTestVersion());
            } catch (Exception e) {
                js = new JSONObject();
            }
            if (js.has("id")) {
                appId = Long.parseLong(js.getString("id"));
                getDataFromNet();
            } else {
                AppCollectUtil.getInstance(this).open(app);
                appAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
    }

	/**
	 * 从网络获取应用数据
	 */
	private void getDataFromNet() {
        // Posts the id to the app-details endpoint. On result "1" the app is looked up in the
        // local cache by the same id, a new CacheApp is used when none is found, it is filled from
        // "data" and then opened. Any other result logs the server's reason, and a JSON error is
        // logged with nothing opened.
        RequestParams params = new RequestParams();
        params.put("id", appId);
        SeuHttpClient.getClient().post(Urls.Query_AppDetails_URL, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response != null) {
                    try {
                        String result = response.getString("result");
                        if(result.equals("1")){
                            JSONObject data = response.getJSONObject("data");
							try {
								// If the cache lookup throws SQLException, testApp keeps its value
								// from an earlier call; a null value is replaced by a new CacheApp
								// below.
								dbHelper = getHelper();
								cAppDao = dbHelper.getCacheAppDao();
								testApp = cAppDao.queryForId(appId);
							} catch (SQLException e) {
								e.printStackTrace();
								SeuLogUtil.error(e);
							}
                            if(testApp == null)
								testApp = new CacheApp();

                            JSONObjectUtil.setApp(data, testApp);
                            AppCollectUtil.getInstance(IndexSearchActivity.this).open(testApp);
                            appAdapter.notifyDataSetChanged();
                        } else {
                            SeuLogUtil.error(TAG, response.getString("reason"));
                        }
                    } catch (JSONException e) {
                        SeuLogUtil.error(e);
                    }
                }
                super.onSuccess(statusCode, headers, response);
            }

        });
    }

	private void searchApp(String keyWord) {

		RequestParams params = new RequestParams();

		String url;
		// A logged-in user queries the endpoint that needs login; otherwise the anonymous endpoint
		// is used, so app search also works without an account.
		if (SeuMobileUtil.getCurrentUser() != null) {
			url = Urls.Query_Apps_Like_URL;
			params.setNeedLogin(true);
		} else {
			url = Urls.Query_Apps_Like_Anony_URL;
			params.setNeedLogin(false);
		}
		params.put("name", keyWord);
		searchAppHandler = SeuHttpClient.getClient().post(url, params, new SudyJsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (response != null) {
					try {
						String result = response.getString("result");
						if (result.equals("1")) {
							JSONArray dataArray = response.getJSONArray("data");
							List<CacheApp> tempList = new ArrayList<>();
							// Every entry is parsed before appRecyclerViewData is cleared, so a
							// JSON error on any entry, including a missing canEnter, leaves the
							// previous results in place. Example: three entries with canEnter
							// true, false, true give two apps.
							for (int i = 0; i < dataArray.length(); i++) {
								JSONObject jsonObject = dataArray.getJSONObject(i);
								CacheApp app = JSONObjectUtil.analysisCacheApp(jsonObject);
								if (jsonObject.getBoolean("canEnter"))
									tempList.add(app);
							}
							appRecyclerViewData.clear();
							if (tempList.size() > 0)
								appRecyclerViewData.addAll(tempList);
							appAdapter.setKeyWord(keyWord);
							appAdapter.notifyDataSetChanged();
						} else {
							SeuLogUtil.error(TAG, response.getString("reason"));
						}
					} catch (JSONException e) {
						SeuLogUtil.error(e);
					}
				}
				super.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onFinish() {
				// onFinish runs after both success and failure, so the flag is set even when the
				// request fails and the loading view can still end.
				loaded_app = true;
				isAllloaded();
				super.onFinish();
			}
		});

	}

	/**
	 * 搜索资讯
	 *
	 */
	private void searchArticle(String keyWord) {
		String url = Urls.SEARCH_ARTICLE_URL;
		RequestParams params = new RequestParams();
		// pageIndex is never changed in this class, so every search asks only for the first page
		// of SettingManager.rowCount rows.
		params.put("pageIndex", pageIndex);
		params.put("rowCount", SettingManager.rowCount);
		params.put("keyword", keyWord);
		searchArtHandler = SeuHttpClient.getClient().post(url, params, new SudyJsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (response != null) {
					try {
						String result = response.getString("result");
						if (result.equals("1")) {
							JSONObject data = response.getJSONObject("data");
							JSONArray articles = data.getJSONArray("articles");
							List<Article> tempList = new ArrayList<Article>();
							for (int i = 0; i < articles.length(); i++) {
								// id, publishTimestamp and rowId arrive as strings and are parsed
								// to long. commentState and isNeedConfirm default to 0, and
								// dateFormat to yyyy-MM-dd HH:mm, when missing.
								Article tempArticle = new Article();
								JSONObject object = articles.getJSONObject(i);
								tempArticle.setId(Long.parseLong(object.getString("id")));
								tempArticle.setArticleUrl(object.getString("articleUrl"));
								tempArticle.setFrom(object.getString("from"));
								tempArticle.setIconUrls(object.getString("iconUrls"));
								String title = object.getString("title");
								tempArticle.setKeyword(object.getString("keyword"));

								tempArticle.setTitle(new SeuMobileUtil().escapeCharacter(title));
								tempArticle.setPublishTimestamp(Long.parseLong(object.getString("publishTimestamp")));
								tempArticle.setRowId(Long.parseLong(object.getString("rowId")));
								tempArticle.setCommentState(object.has("commentState") ? object.getInt("commentState") : 0);
								tempArticle.setCommentNeedConfirm(object.has("isNeedConfirm") ? object.getInt("isNeedConfirm") : 0);
								if (object.has("dateFormat")) {
									tempArticle.setDateFormat(object.getString("dateFormat"));
								} else {
									tempArticle.setDateFormat("yyyy-MM-dd HH:mm");
								}
								String iconUrls = tempArticle.getIconUrls();
								// iconUrls is a JSON array held in a string. If it does not parse,
								// the error is logged and the article is kept without any icon
								// urls.
								try {
									JSONArray array = new JSONArray(iconUrls);
									for (int j = 0; j < array.length(); j++) {
										tempArticle.getIconUrlList().add(
												array.get(j).toString());
									}
								} catch (JSONException e) {
									e.printStackTrace();
									SeuLogUtil.error(e);
								}
								tempList.add(tempArticle);
							}
							// The list is replaced only after every article has parsed; a JSON
							// error on any one of them leaves the old list in place.
							dataList.clear();
							dataList.addAll(tempList);
							articleAdapter.notifyDataSetChanged();
						} else {
							SeuLogUtil.error(TAG, response.getString("reason"));

						}
					} catch (JSONException e) {
						SeuLogUtil.error(e);
					}

				}
				super.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onFinish() {
				loaded_art = true;
				isAllloaded();
				super.onFinish();
			}
		});

	}

	private void searchContact(String keyWord) {

		RequestParams params = new RequestParams();
		params.put("keyword", keyWord);
		params.setNeedLogin(true);
		searchConHandler = SeuHttpClient.getClient().post(Urls.RemoteContactSearch, params, new SudyJsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  JSONObject response) {
				if (response != null) {
					try {
						String result = response.getString("result");
						if (result.equals("1")) {
							// The contact list is cleared before parsing, so a JSON error partway
							// through leaves it empty instead of holding the old results.
							searchUsers.clear();
							JSONArray array = response.getJSONArray("data");
							if (array != null) {
								List<SearchSimpleUser> tempList = new ArrayList<SearchSimpleUser>();
								for (int i = 0; i < array.length(); i++) {
									JSONObject jsonObject = array.getJSONObject(i);
									String userId = jsonObject.getString("uid");
									String userName = jsonObject.getString("uname");
									String deptName = jsonObject.getString("oname");
									SearchSimpleUser searchSimpleUser = new SearchSimpleUser();
									searchSimpleUser.userId = userId;
									// Entries whose uid equals myId are skipped. With myId 1001, a
									// hit with uid 1001 is dropped and one with uid 1002 is kept.
									if (!searchSimpleUser.userId.equals(myId)) {
										searchSimpleUser.userName = userName;
										searchSimpleUser.deptName = deptName;
										tempList.add(searchSimpleUser);
									}
								}
								searchUsers.addAll(tempList);
								contactAdapter.setKeyWord(keyWord);
								contactAdapter.notifyDataSetChanged();
							}
						} else {
							SeuLogUtil.error(TAG, response.getString("reason"));
						}
					} catch (JSONException e) {
						SeuLogUtil.error(e);
					}
				}
				super.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onFinish() {
				// As with the other searches, the flag is set on success and on failure alike.
				loaded_con = true;
				isAllloaded();
				super.onFinish();
			}
		});
	}

	private void isAllloaded() {
		// Picks which flags to wait for from the login state and client type, matching
		// searchAllData. A logged-in user on seu waits for apps and articles, on zjzj for apps and
		// contacts, and elsewhere for all three. When every awaited flag is true, it shows the
		// no-data view if the awaited lists are all empty and the results otherwise, hides the
		// loading animation and resets the flags for the next search.
		if (SeuMobileUtil.getCurrentUser() != null && Urls.TargetType != ConfigConstant.ClientType_suda) {
			if (Urls.TargetType == ConfigConstant.ClientType_seu) {
				// Example: if articles finish first, only loaded_art is true and nothing changes;
				// the app request's onFinish then completes the pair and the screen switches over.
				if (loaded_app && loaded_art) {
					if (dataList.size() == 0 && appRecyclerViewData.size() == 0) {
						noDataIv.setVisibility(View.VISIBLE);
						dataLayout.setVisibility(View.GONE);
					} else {
						noDataIv.setVisibility(View.GONE);
						dataLayout.setVisibility(View.VISIBLE);
					}
					searchingView.setVisibility(View.GONE);
					loaded_art = false;
					loaded_app = false;
				}
			} else if (Urls.TargetType == ConfigConstant.ClientType_zjzj) {
				//不等待资讯搜索结果
				if (loaded_app && loaded_con) {
					// Article results still count toward the empty check, although no article
					// search is started on this client.
					if (searchUsers.size() == 0 && dataList.size() == 0
							&& appRecyclerViewData.size() == 0) {
						noDataIv.setVisibility(View.VISIBLE);
						dataLayout.setVisibility(View.GONE);
					} else {
						noDataIv.setVisibility(View.GONE);
						dataLayout.setVisibility(View.VISIBLE);
					}
					searchingView.setVisibility(View.GONE);
					loaded_con = false;
					loaded_art = false;
					loaded_app = false;
				}
			} else {
				if (loaded_app && loaded_art && loaded_con) {
					if (searchUsers.size() == 0 && dataList.size() == 0
							&& appRecyclerViewData.size() == 0) {
						noDataIv.setVisibility(View.VISIBLE);
						dataLayout.setVisibility(View.GONE);
					} else {
						noDataIv.setVisibility(View.GONE);
						dataLayout.setVisibility(View.VISIBLE);
					}
					searchingView.setVisibility(View.GONE);
					loaded_con = false;
					loaded_art = false;
					loaded_app = false;
				}
			}
		} else {
			// Not logged in, or TargetType 901: no contact search was started, so only apps and
			// articles are awaited (apps alone with TargetType 338) and the contact list is hidden.
			if (loaded_app && (loaded_art || Urls.TargetType == ConfigConstant.ClientType_zjzj)) {
				if (dataList.size() == 0 && appRecyclerViewData.size() == 0) {
					noDataIv.setVisibility(View.VISIBLE);
					dataLayout.setVisibility(View.GONE);
				} else {
					noDataIv.setVisibility(View.GONE);
					dataLayout.setVisibility(View.VISIBLE);
				}
				searchingView.setVisibility(View.GONE);
				contactRecyclerView.setVisibility(View.GONE);
				loaded_art = false;
				loaded_app = false;
			}
		}
	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}


    @Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}
	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop(){
		NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
		super.onStop();
	}



}
