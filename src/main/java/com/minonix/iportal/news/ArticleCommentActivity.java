/*
 * Shows the comment thread of one article and lets the user post a comment. Comments are paged
 * from a local SQLite table through ORMLite, newest first, using lastPubTime as an exclusive upper
 * bound on publishTime. When a local page comes back short and the server may still have more, the
 * page is fetched over HTTP, written to the table by MyInsertDBTask, and then MyReadTask reads the
 * table again before render() updates the list. The fields data, lastPubTime, isRefresh and
 * hasMoreOnNet carry this state between the two tasks and the HTTP callbacks, which all run their
 * result steps on the main thread.
 */
package com.minonix.iportal.news;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.TableUtils;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.news.Comment;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.util.DateUtil;
import com.minonix.iportal.util.NetWorkHelper;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.SeuUtil;
import com.minonix.iportal.util.ShowHeadResult;
import com.minonix.iportal.util.ShowHeadUtil;
import com.minonix.iportal.util.SoftInputUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.view.GifMovieView;
import com.minonix.iportal.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import cz.msebera.android.httpclient.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName ArticleCommentActivity.java
 * @Description 跟帖列表页
 */
@SuppressLint("UseSparseArrays")
public class ArticleCommentActivity extends SudyActivity implements
		XListView.IXListViewListener {

	/**
	 * Holds the same data list and map as this activity, so rows appended by MyReadTask appear
	 * only after render() calls notifyDataSetChanged.
	 */
	private ArticleCommentAdapter adapter;
	/** ListView */
	private XListView listView;
	/** 由于数据源为空而显示的内容 */
	private GifMovieView emptyView;

	/**
	 * Prefixing with "" makes the value a string even when the extra is absent; in that case it
	 * holds the text "null".
	 */
	private String articleId = "";

	/** 站点ID */
	private String siteId = "";

	/**
	 * Rows on screen, oldest last, because every page is read newest first and appended; onRefresh
	 * empties it.
	 */
	private List<Comment> data = new ArrayList<Comment>();

	/**
	 * Reassigned by initData and by both tasks from the same helper before use.
	 */
	private Dao<Comment, Long> commentDao;

	/** SQLite数据库的帮助类 */
	private DBHelper dbHelper;

	/**
	 * Upper bound for the next local read. It starts at creation time, is reset to now by
	 * onRefresh, and only moves back when MyReadTask gets a full page.
	 */
	private Long lastPubTime = System.currentTimeMillis();

	/** 是否刷新，如果为false则是加载更多 */
	private boolean isRefresh = false;

	/** 数据最后更新时间 */
	private String lastRefershTime = "";

	/** 网络过来的数据是否还有下一页 */
	private boolean hasMoreOnNet = true;

	/**
	 * Only selects the success toast: 1 gives the review message, 0 the plain one, and any other
	 * value shows no toast.
	 */
	private int commentNeedConfirm = 0;

	/**
	 * Read once in onCreate; it drives both the visibility of the input bar and the checks in the
	 * send button handler.
	 */
	private int commentState = 0;

	/**
	 * Set only in onCreate, so it also picks the posting endpoint in createArticleComment.
	 */
	private boolean isLogin = false;

	/**
	 * Input bar holding sendBt and contentView; hidden when commenting is closed or requires a
	 * login the user lacks.
	 */
	private LinearLayout articleCommentLayout;

	private ImageView sendBt;

	private EditText contentView;

	/**
	 * Blocks a second post while one is in flight; cleared in both the success and failure
	 * callbacks of createArticleComment.
	 */
	private boolean clickable = true;

	/** 用户头像信息 变量 */
	private Map<Long, ShowHeadResult> map = new HashMap<Long, ShowHeadResult>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();

		articleId = "" + intent.getExtras().getString("articleId");
		siteId = "" + intent.getExtras().getString("siteId");
		commentNeedConfirm = intent.getExtras().getInt("commentNeedConfirm");
		commentState = intent.getExtras().getInt("commentState");

		setContentView(R.layout.activity_articlecomment);

		isLogin = SeuMobileUtil.getCurrentUser() != null;

		// With commentState 1, the bar is shown only to a logged-in user; a value outside 0 to 2
		// leaves the layout's own visibility.
		articleCommentLayout = (LinearLayout) findViewById(R.id.article_comment_list_layout);
		// 评论状态 =0：不可评论 =1：需要登录 =2：不需要登录可匿名评论
		if (commentState == 0) {
			articleCommentLayout.setVisibility(View.GONE);
		} else if (commentState == 1) {
			if (isLogin) {
				articleCommentLayout.setVisibility(View.VISIBLE);
			} else {
				articleCommentLayout.setVisibility(View.GONE);
			}
		} else if (commentState == 2) {
			articleCommentLayout.setVisibility(View.VISIBLE);
		}

		listView = (XListView) findViewById(R.id.listview_articlecomment);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		// The key is built the same way as in render(), so the time saved on a refresh is what
		// this reads back for the next open.
		lastRefershTime = PreferenceUtil.getInstance(
				getApplicationContext()).queryCacheSysString(
				SettingManager.RefershArticleKey + siteId + "_" + articleId);
		// A stored "0" is shown as the "just now" text; any other value goes through DateUtil for
		// display.
		if (lastRefershTime.equals("0")) {
			lastRefershTime = "刚刚";
		} else {
			lastRefershTime = DateUtil.getDateStr(lastRefershTime);
		}
		sendBt = (ImageView) findViewById(R.id.send_comment_ac);
		contentView = (EditText) findViewById(R.id.comment_detail_ac);

		// 初始化数据
		try {
			// initData only starts MyReadTask, whose onPostExecute runs after onCreate returns, so
			// the adapter created below already exists when render() is called.
			initData();
		} catch (Exception e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
		// 初始化Adapter
		adapter = new ArticleCommentAdapter(this, data, map);
		listView.setAdapter(adapter);

		// Checks run in order: comments closed, login required but missing, empty text, then
		// length over 200, and only then a post is sent.
		sendBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//评论状态 =0：不可评论 =1：需要登录 =2：不需要登录可匿名评论
				if (commentState == 0) {
					toast("该文章不能评论！");
				} else if (commentState == 1 && !isLogin) {
					SeuMobileUtil.startLoginActivityForResult(ArticleCommentActivity.this);
				} else if (contentView.getText() == null
						|| contentView.getText().toString().equals("")) {
					toast("请填写评论内容");
				} else if(contentView.getText().toString().trim().length() > 200){
					toast("输入的长度超过最大长度");
				}else {
					if (clickable) {
						clickable = false;
						// The length check counts trimmed text, but the untrimmed text is what
						// gets posted.
						createArticleComment(contentView.getText().toString());						
					}
				}
			}
		});

		// 设置actionbar
		initActionBar();

		// 设置空数据时显示的内容
		emptyView = SeuUtil.setListEmptyView(getApplicationContext(),
				listView, R.drawable.iportal_loading);
	}
	
	/**
	 * Puts a custom view in the action bar, registers its parts for skin changes, and when
	 * getInitBarNum returns 0 overrides their colors.
	 */
	private void initActionBar() {
		ActionBar actionBar = activity.getSupportActionBar();
		actionBar.setCustomView(R.layout.actionbar_common_two);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		View view = actionBar.getCustomView();
		RelativeLayout action_common_two = (RelativeLayout) view
				.findViewById(R.id.action_common_two);
		dynamicAddSkinEnableView(action_common_two, "background",
				R.color.actionbar_bg_normal);
		LinearLayout leftActionBar = (LinearLayout) view
				.findViewById(R.id.left_actionbar_base);
		leftActionBar.setOnClickListener(this.backListener);
		dynamicAddSkinEnableView(leftActionBar, "background", R.drawable.app_bg);
		TextView centerText = (TextView) view
				.findViewById(R.id.title_actionbar_base);
		centerText.setText("");
		
		if (SettingManager.getInitBarNum(activity) == 0) {
			action_common_two.setBackgroundColor(getResources().getColor(R.color.suda_bg));
			leftActionBar.setBackgroundColor(getResources().getColor(R.color.suda_bg));
			ImageView leftFun = (ImageView) findViewById(R.id.leftFun_actionbar_base);
			leftFun.setImageResource(R.drawable.red_back);
			centerText.setTextColor(getResources().getColor(R.color.actionbar_bg_normal));
			LinearLayout rightActionBar = (LinearLayout) view.findViewById(R.id.right_actionbar_base);
			rightActionBar.setBackgroundColor(getResources().getColor(R.color.suda_bg));
		}
	}
	

	/**
	 * The first back tap with the soft input mode still unspecified only hides the keyboard and
	 * clears this flag; every tap after that finishes the activity. Example: tap one hides the
	 * keyboard, tap two closes the screen.
	 */
	boolean isOpen = true;
	/**
	 * ActionBar的返回按钮的监听
	 */
	private View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (isOpen) {
				isOpen = (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
			}
			if (isOpen) {
				isOpen = false;
				SoftInputUtil.hideSoftInput(v);
			} else {
				exitActivity();
			}
		}
	};

	/*
	 * 退出当前Activity
	 */
	private void exitActivity() {
		finish();
	}

	/**
	 * 获取SQLite数据库和DAO的帮助类
	 * 
	 * @return DBHelper
	 */
	private DBHelper getHelper() {
		// Created on first use; onDestroy closes it and sets it back to null, so a later call
		// would fetch a new instance.
		if (dbHelper == null) {
			dbHelper = DBHelper.getInstance(this);
		}
		return dbHelper;
	}

	@Override
	public void onResume() {
		// 开启图片加载功能
		ImageLoader.getInstance().resume();
		super.onResume();
	}

	@Override
	public void onPause() {
		// 暂停图片加载
		ImageLoader.getInstance().pause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// 释放资源
		if (dbHelper != null) {
			dbHelper.close();
			dbHelper = null;
		}
		super.onDestroy();
	}

	/**
	 * 初始化数据
	 * 
	 * @throws Exception
	 */
	private void initData() throws Exception {
		// 取得评论的数据库操作对象
		commentDao = getHelper().getCommentDao();
		// 查询本地SQLite数据库数据
		new MyReadTask().execute();
	}

	/**
	 * 获取网络评论列表数据
	 */
	private void getDataFromNet(long _lastPubTime) {
		// The server pages by time: it receives lastPubTime in milliseconds as text and the page
		// size from SettingManager.
		RequestParams params = new RequestParams();
		params.put("articleId", articleId);
		params.put("siteId", siteId);
		params.put("pageSize", SettingManager.PageSize + "");
		params.put("lastPubTime", _lastPubTime + "");
		// 异步通讯
		SeuHttpClient
				.getClient()
				.post(Urls.CommentsByArticleId_URL, params,
						new SudyJsonHttpResponseHandler() {
							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									JSONObject errorResponse) {
								super.onFailure(statusCode, headers, throwable,
										errorResponse);
								// Called so the refresh and load-more spinners stop even when the
								// request fails.
								render();
							}

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject response) {
								if (response != null) {
									try {
										if (response.getString("result").equals(
												"1")) {
											JSONArray rlist = response
													.getJSONArray("data");
											// A short reply marks the last server page. A reply of
											// exactly PageSize rows keeps hasMoreOnNet true, so
											// one more request may come back empty.
											if(rlist.length() < SettingManager.PageSize){
												hasMoreOnNet = false;
											}
											// Parsed rows are not added to data here; they are
											// saved by MyInsertDBTask, which then runs MyReadTask
											// to show them from the table.
											List<Comment> comments = new ArrayList<Comment>();
											for (int i = 0; i < rlist.length(); i++) {
												Comment comment = new Comment();
												JSONObject object = rlist.getJSONObject(i);
												comment.setId(Long.parseLong(object.getString("id")));
												comment.setArticleId(Long.parseLong(articleId));
												comment.setContent(object.getString("content"));
												comment.setPublishTime(object.getString("pubTime"));
												comment.setUserHeadUrl(object.getString("userHeadUrl"));
												comment.setUserId(Long.parseLong(object.getString("userId")));
												comment.setUserName(object.getString("userName"));
												comments.add(comment);
											}
											// 保存数据到本地
													new MyInsertDBTask().execute(comments);
										} else {
											// On a result other than "1", only the empty view's
											// image changes and the reason is logged.
											emptyView
													.setMovieResource(R.drawable.no_comment);
											// 获取数据失败
											SeuLogUtil.error(TAG, response.getString("reason"));
										}
									} catch (JSONException e) {
										SeuLogUtil.error(e);
									}
								}
								super.onSuccess(statusCode, headers, response);
							}

							@Override
							public void onFinish() {
								super.onFinish();
							}
						});

	}

	/**
	 * 保存评论信息到本地数据库
	 * 
	 * @return void
	 */
	private void insertOrUpdateDB(final List<Comment> comments)
			throws Exception {
		// All createOrUpdate calls run inside one ORMLite batch; createOrUpdate matches on id, so
		// a comment fetched twice replaces its row rather than duplicating it.
		commentDao.callBatchTasks(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				for (Comment comment : comments) {
					commentDao.createOrUpdate(comment);
				}
				return null;
			}
		});
	}

	/**
	 * 渲染列表结果
	 */
	private void render() {
		// Only a pull-to-refresh stores and shows a new refresh time; load-more keeps the old one.
		if (isRefresh) {
			lastRefershTime = DateUtil.convertDateToString(Calendar
					.getInstance().getTime());
			PreferenceUtil.getInstance(
					getApplicationContext())
					.saveCacheSys(SettingManager.RefershArticleKey + siteId + "_" + articleId,
							lastRefershTime);
			listView.setRefreshTime(DateUtil.getDateStr(lastRefershTime));
		}
		adapter.notifyDataSetChanged();
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	/**
	 * 发表文章评论
	 */
	private void createArticleComment(String content) {
		// Guards direct callers too, although the click handler has already rejected empty text.
		if (content == null || content.equals("")) {
			toast("请填写评论内容！");
		} else {
			RequestParams params = new RequestParams();
			params.put("articleId", articleId);
			params.put("siteId", siteId);
			params.put("content", content);
			// The login flag is sent as 1 or 0 and also selects which endpoint is used.
			params.put("isLogin", isLogin?1:0);
			String url = "";
			if (isLogin) {
				url = Urls.CreateCommentByArticleId_URL;
			} else {
				url = Urls.CreateCommentNoUserByArticleId_URL;
			}
			SeuHttpClient.getClient().post(
					url, params,
					new SudyJsonHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode,
								Header[] headers, Throwable throwable,
								JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							clickable = true;
						}
						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							if (response != null) {
								try {
									// A successful post triggers onRefresh, which empties the list
									// and reloads from the server, so the new comment shows only
									// if the server returns it.
									if (response.getString("result").equals("1")) {
										// 刷新数据
										onRefresh();
										if (commentNeedConfirm == 1) {
											toast("评论已成功，管理员会尽快审核！");
										} else if (commentNeedConfirm == 0) {
											toast("评论成功");
										}
										contentView.setText("");
									} else {
										// 保存数据失败
										SeuLogUtil.error(TAG, response.getString("reason"));
									}
								} catch (JSONException e) {
									SeuLogUtil.error(e);
								}
							}
							super.onSuccess(statusCode, headers, response);
							// Reset after every success reply, including replies whose result is
							// not "1".
							clickable = true;
						}
						@Override
						public void onFinish() {
							super.onFinish();
						}
					});
		}
	}

	/**
	 * 下拉刷新调用的方法
	 */
	@Override
	public void onRefresh() {
		isRefresh = true;
		// data is cleared now and the adapter is told at once; the new rows are drawn when
		// render() runs after the network/database round trip.
		data.clear();
		adapter.notifyDataSetChanged();
		// A refresh starts from the newest comments, so the flag and the time bound are both reset
		// before the request.
		hasMoreOnNet = true;
		try {
			lastPubTime = System.currentTimeMillis();
			getDataFromNet(lastPubTime);
		} catch (Exception e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
	}

	/**
	 * 上拉加载更多数据
	 */
	@Override
	public void onLoadMore() {
		// With isRefresh false, MyInsertDBTask keeps existing rows instead of clearing the table.
		isRefresh = false;
		try {
			if (hasMoreOnNet) {
				// When hasMoreOnNet is false nothing is queried and render() is not called from
				// here.
				initData();
			}
		} catch (Exception e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}

	}

	/**
	 * 访问本地数据库，获取需要显示的List类数据
	 */
	class MyReadTask extends AsyncTask<Object, Integer, List<Comment>> {

		@Override
		protected List<Comment> doInBackground(Object... params) {
			// Query: rows of this article with publishTime below lastPubTime, newest first, at
			// most PageSize rows; stays null if the query throws.
			List<Comment> comments = null;
			try {
				commentDao = getHelper().getCommentDao();
				QueryBuilder<Comment, Long> builder = commentDao
						.queryBuilder();
				builder.limit(Long.valueOf(SettingManager.PageSize));
				builder.orderBy("publishTime", false);
				builder.where().lt("publishTime", lastPubTime)
						.and().eq("articleId", articleId);
				comments = builder.query();
			} catch (Exception e) {
				e.printStackTrace();
				SeuLogUtil.error(e);
			}
			return comments;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(List<Comment> result) {
			// The query failed: show what is already listed.
			if (result == null) {
				render();
				return;
			}
			// 最后更新时间
			long _lastPubTime = System.currentTimeMillis();
			// lastPubTime becomes the publishTime of the oldest row read, since the query sorts
			// newest first; if nothing was read, the oldest already-shown comment is used; if the
			// list is empty too, the current time is used. A null result, from a query that
			// threw, is handled above.
			if (result.size() > 0) {
				// publishTime is stored as text and parsed as a long here, so it must hold
				// milliseconds.
				_lastPubTime = Long.parseLong(result
						.get(result.size() - 1).getPublishTime());
			} else {
				if (data.size() > 0) {
					_lastPubTime = Long.parseLong(data.get(
							data.size() - 1).getPublishTime());
				}
			}
			// 如果数据库中的数据不足一页，且网络数据还有更多等待加载，则访问网络，否则直接显示数据库中有的数据
			if (result.size() < SettingManager.PageSize) {
				// Example with a PageSize of 10: 4 local rows, more on the server and a network
				// connection lead to a fetch before the oldest local row. The 4 rows are not added
				// yet; they come back in the next read.
				if (hasMoreOnNet
						&& NetWorkHelper
								.isNetworkAvailable(getApplicationContext())) {
					getDataFromNet(_lastPubTime);
				} else {
					if (result.size() == 0) {
						emptyView.setMovieResource(R.drawable.no_comment);
					}
					// Head info is looked up for the user of every row in data, not just the new
					// rows, and merged into map.
					data.addAll(result);
					String[] ids = new String[data.size()];
					for (int i = 0; i < data.size(); i++) {
						ids[i] = data.get(i).getUserId() + "";
					}
					map.putAll(ShowHeadUtil.getInstance(getApplicationContext()).queryShowHeadResult(ids));
					// A short page with no more to fetch ends paging; pull-to-refresh is also
					// turned off when nothing is shown at all.
					listView.setPullLoadEnable(false);
					if (data == null || data.size() == 0) {
						listView.setPullRefreshEnable(false);
					}
					render();
				}
			} else {
				// Only a full page moves the bound, so the next load-more reads strictly older
				// rows.
				lastPubTime = _lastPubTime;
				data.addAll(result);
				listView.setPullLoadEnable(true);
				if (data == null || data.size() == 0) {
					listView.setPullRefreshEnable(false);
				}
				String[] ids = new String[data.size()];
				for (int i = 0; i < data.size(); i++) {
					ids[i] = data.get(i).getUserId() + "";
				}
				map.putAll(ShowHeadUtil.getInstance(getApplicationContext()).queryShowHeadResult(ids));
				render();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * 将网络获取的数据存入本地数据库，存贮完成后重新读取本地数据
	 */
	class MyInsertDBTask extends AsyncTask<Object, Integer, List<Comment>> {
		
		@Override
		protected List<Comment> doInBackground(Object... params) {
			// params[0] must be the List<Comment> passed by getDataFromNet.
			@SuppressWarnings("unchecked")
			List<Comment> comments = (List<Comment>) params[0];
			try {
				if (isRefresh) {
					// clearTable removes every row of the Comment table, not only this article's,
					// before the fresh first page is saved.
					TableUtils.clearTable(getHelper().getConnectionSource(), Comment.class);
				}
				commentDao = getHelper().getCommentDao();
				insertOrUpdateDB(comments);
			} catch (Exception e) {
				e.printStackTrace();
				SeuLogUtil.error(e);
			}
			// The input list is returned even when saving fails, and onPostExecute re-reads the
			// table either way.
			return comments;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(List<Comment> result) {

			// 访问本地数据
			new MyReadTask().execute();

			// The re-read starts at lastPubTime, which a short page left unchanged, so it includes
			// both the earlier local rows and the newly saved ones.
			super.onPostExecute(result);
		}
	}
}
