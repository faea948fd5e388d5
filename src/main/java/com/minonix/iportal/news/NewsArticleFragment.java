/*
 * Shows one news column as a paged list, reading pages from the local article table and going to
 * the network only when the cache runs short. MyReadArticleTask queries rows older than
 * lastPubTime. When it gets less than a full page and hasMoreOnNet is still set, it asks the
 * server for older articles instead of showing them. MyInsertArticleDBTask then stores the reply
 * and starts a new read, so displayed rows come from the database. Pull-to-refresh resets
 * lastPubTime to now and marks the pass as a refresh, which clears the column's cached rows before
 * storing and records the refresh time.
 */
package com.minonix.iportal.news;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyFragment;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.news.Article;
import com.minonix.iportal.events.BusProvider;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.util.DateUtil;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import cz.msebera.android.httpclient.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsArticleFragment extends SudyFragment implements XListView.IXListViewListener {

	private XListView articleListView;
	/**
	 * Per instance, read from the fragment arguments set by newInstance.
	 */
	private long currentColumnId;
	private long siteId;

	/**
	 * Rows currently in the list; the adapter is given this same list, so it is filled and cleared
	 * in place and never reassigned.
	 */
	private List<Article> articleData = new ArrayList<Article>();

	private IndexNewsAdapter articleAdapter;

	private SherlockFragmentActivity mCtx;

	private DBHelper dbHelper;

	private DisplayImageOptions options;

	/**
	 * Obtained from the helper in the read task's background step and reused by the insert task.
	 */
	private Dao<Article, Long> articleDao;

	/**
	 * Exclusive upper bound on publishTimestamp for the next cached page; it moves back only when
	 * a full page is read, and a refresh resets it to now.
	 */
	private Long lastPubTime = System.currentTimeMillis();

	/**
	 * Cleared when the server returns less than a page, or after a failed load with nothing shown,
	 * so later short reads render what the cache has instead of asking the network.
	 */
	private boolean hasMoreOnNet = true;

	/**
	 * True only for a pull-to-refresh pass; it makes the insert task delete the column's cached
	 * rows first and makes renderContent save and show the refresh time.
	 */
	private boolean isRefresh = false;

	private String lastRefershTime = "";

	/**
	 * Stores the ids in the fragment arguments, so callers must call this rather than the
	 * constructor to pick the column.
	 */
	public static NewsArticleFragment newInstance(long _siteId,
			long _currentColumnId) {
		NewsArticleFragment instance = new NewsArticleFragment();
		Bundle args = new Bundle();
		args.putLong("siteId", _siteId);
		args.putLong("columnId", _currentColumnId);
		instance.setArguments(args);
		return instance;
	}

	/**
	 * Fetches the shared helper lazily from mCtx, so it needs onAttach to have run.
	 */
	private DBHelper getHelper() {
		if (dbHelper == null) {
			dbHelper = DBHelper.getInstance(mCtx);
		}
		return dbHelper;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mCtx = (SherlockFragmentActivity) activity;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			siteId = args.getLong("siteId");
			currentColumnId = args.getLong("columnId");
		}
		// The first read starts before the views are created; its results reach articleListView
		// and articleAdapter only in onPostExecute.
		try {
			initData();
		} catch (Exception e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
	}

	private void initData() throws Exception {
		articleData.clear();
		new MyReadArticleTask().execute();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_index_news, null);

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.imgload_news)
				.showImageOnFail(R.drawable.imgload_news).cacheInMemory(true)
				.cacheOnDisk(true).displayer(new SimpleBitmapDisplayer())
				.build();

		articleListView = (XListView) view
				.findViewById(R.id.listview_index_news1);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter shows articleData, which the read task fills page by page.
		articleAdapter = new IndexNewsAdapter(mCtx, articleData, options);
		articleListView.setAdapter(articleAdapter);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Subscribed to the event bus only while the fragment is resumed.
		BusProvider.getInstance().register(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		BusProvider.getInstance().unregister(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Asks for the page of this column published before _lastPubTime, using the same page size as
	 * the cache query so both sides page alike.
	 */
	private void getArticleDataFromNet(long _lastPubTime) {
		RequestParams params = new RequestParams();
		params.put("siteId", "" + siteId);
		params.put("columnId", "" + currentColumnId);
		params.put("lastPubTime", "" + _lastPubTime);
		params.put("pageSize", "" + SettingManager.PageSize);

		// 读网络数据
		SeuHttpClient.getClient().post(Urls.ArticlesByColumnId_URL, params,
				new SudyJsonHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						onArticleLoadFailed();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						// A result other than "1" logs the reason and stops the spinners,
						// showing cached rows again when the list is empty.
						if (response != null) {
							try {
								if (response.getString("result").equals("1")) {
									JSONArray data = response
											.getJSONArray("data");
									List<Article> articles = new ArrayList<Article>();
									// A short page means the server has no older articles. For
									// example, with a page size of 10 and 7 items returned, the
									// next short local read renders instead of calling the
									// network.
									if (data.length() < SettingManager.PageSize)
										hasMoreOnNet = false;
									for (int i = 0; i < data.length(); i++) {
										Article article = new Article();
										// The first item of every fetched page, load-more pages
										// included, is flagged top.
										if (i == 0)
											article.setTop(true);
										else
											article.setTop(false);
										JSONObject object = data.getJSONObject(i);
										article.setId(Long.parseLong(object
												.getString("id")));
										article.setArticleUrl(object
												.getString("articleUrl"));
										article.setCommentCount(Integer
												.parseInt(object
														.getString("commentCount")));
										// Every fetched article gets this fixed source label
										// rather than a value from the response.
										article.setFrom("示例校园资讯");
										article.setIconUrls(object
												.getString("iconUrls"));
										article.setTitle(object
												.getString("title"));
										article.setSpecialTopic(object
												.getString("isSpecialTopic") != null
												&& object
														.getString(
																"isSpecialTopic")
														.equals("1"));
										article.setPublishTimestamp(Long
												.parseLong(object
														.getString("publishTimestamp")));
										article.setColumnId(currentColumnId);

										// jsonarray 转为arraylist
										String iconUrlArray = article
												.getIconUrls();
										// iconUrls is kept as a JSON string for storage and also
										// expanded into iconUrlList for display; a malformed value
										// throws and fails the whole page through the catch below.
										JSONArray array = new JSONArray(iconUrlArray);
										for (int j = 0; j < array.length(); j++) {
											article.getIconUrlList().add(
													array.get(j)
															.toString());
										}
										articles.add(article);

									}
									// 新增数据入库
									MyInsertArticleDBTask myInsertArticleDBTask = new MyInsertArticleDBTask();
									myInsertArticleDBTask.execute(articles);
								} else {
									SeuLogUtil.error(TAG,
											response.getString("reason"));
									onArticleLoadFailed();
								}
							} catch (JSONException e) {
								SeuLogUtil.error(e);
								onArticleLoadFailed();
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

	private void onArticleLoadFailed() {
		articleListView.stopRefresh();
		articleListView.stopLoadMore();
		if (articleData.isEmpty()) {
			// Show the cached rows again without another request.
			isRefresh = false;
			hasMoreOnNet = false;
			new MyReadArticleTask().execute();
		}
	}

	/**
	 * Writes the page in one batch; createOrUpdate matches by id, so a refetched article replaces
	 * its cached row instead of duplicating it.
	 */
	private void insertArticleDB(final List<Article> articles)
			throws Exception {
		articleDao.callBatchTasks(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				for (Article article : articles) {
					articleDao.createOrUpdate(article);
				}
				return null;
			}
		});
	}

	private void renderContent() {
		// The refresh time is saved under a key per site and column, so each column keeps its own
		// last-refresh label.
		if (isRefresh) {

			lastRefershTime = DateUtil
					.convertDateToString(Calendar.getInstance().getTime());

			PreferenceUtil.getInstance(mCtx)
					.saveCacheSys(
							SettingManager.RefershArticleKey + siteId + "_"
									+ currentColumnId, lastRefershTime);

			articleListView
					.setRefreshTime(DateUtil.getDateStr(lastRefershTime));
		}
		articleAdapter.notifyDataSetChanged();

		articleListView.stopRefresh();
		articleListView.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		// 下拉刷新
		isRefresh = true;
		// Clearing the list and setting hasMoreOnNet before the request lets the read after the
		// insert start from an empty list with network paging enabled again.
		articleData.clear();
		hasMoreOnNet = true;
		try {
			lastPubTime = System.currentTimeMillis();
			getArticleDataFromNet(lastPubTime);

		} catch (Exception e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}

	}

	@Override
	public void onLoadMore() {
		// 加载更多
		isRefresh = false;
		try {
			// Load-more reads the cache first from the current lastPubTime; the network is reached
			// only if that page comes up short.
			new MyReadArticleTask().execute();
		} catch (Exception e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
	}

	class MyReadArticleTask extends AsyncTask<Object, Integer, List<Article>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<Article> doInBackground(Object... params) {
			List<Article> articles = new ArrayList<Article>();
			try {
				articleDao = getHelper().getArticleDao();
				QueryBuilder<Article, Long> builder = articleDao
						.queryBuilder();
				// Newest first, strictly older than lastPubTime and capped at one page, so
				// successive reads walk backwards through the column.
				builder.limit(Long.valueOf(SettingManager.PageSize));
				builder.orderBy("publishTimestamp", false);
				builder.where()
						.lt("publishTimestamp", lastPubTime)
						.and()
						.eq("columnId", currentColumnId);
				articles = builder.query();
				for (Article article : articles) {
					String iconUrlArray = article.getIconUrls();
					JSONArray array;
					if (null != iconUrlArray) {
						array = new JSONArray(iconUrlArray);
						for (int j = 0; j < array.length(); j++) {
							// Placeholder icons whose URL contains empty.gif are left out of the
							// display list.
							if(!array.get(j).toString().contains("empty.gif"))
								article.getIconUrlList().add(
									array.get(j).toString());
						}
					}
				}
			} catch (Exception e) {
				// On an error the list returned may be empty or partly processed; onPostExecute
				// treats an empty one as a short page.
				e.printStackTrace();
				SeuLogUtil.error(e);
			}
			return articles;
		}

		@Override
		protected void onPostExecute(List<Article> articles) {

			// The cursor for a network fetch is the oldest row just read, else the oldest row
			// shown, else now. For example, reading 4 rows whose last timestamp is T asks the
			// server for articles before T, while reading none into an empty list asks for the
			// newest.
			long _lastPubTime = System.currentTimeMillis();
			if (articles.size() > 0)
				_lastPubTime = articles.get(articles.size() - 1)
						.getPublishTimestamp();
			else if (articleData.size() > 0) {
				_lastPubTime = articleData.get(articleData.size() - 1)
						.getPublishTimestamp();
			}
			// A short page with hasMoreOnNet still set is not added here; the same rows come back
			// in the read that follows the network insert, so they are not listed twice.
			if (articles.size() < SettingManager.PageSize) {
				if (hasMoreOnNet) {
					// 如果从本地读取少数，再从调用接口去读
					getArticleDataFromNet(_lastPubTime);
				} else {

					articleData.addAll(articles);
					articleListView.setPullLoadEnable(false);
					renderContent();
				}
			} else {
				// lastPubTime advances only on a full page, so after a network fetch the next read
				// repeats the same query and now finds the stored rows.
				lastPubTime = _lastPubTime;
				articleData.addAll(articles);
				articleListView.setPullLoadEnable(true);
				renderContent();
			}

			super.onPostExecute(articles);
		}

	}

	class MyInsertArticleDBTask extends AsyncTask<Object, Integer, List<Article>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@SuppressWarnings("unchecked")
		@Override
		protected List<Article> doInBackground(Object... params) {
			List<Article> articles = (List<Article>) params[0];
			try {
				// On refresh the column's old rows are deleted before the new page goes in, so
				// rows no longer returned by the server disappear from the cache.
				if (isRefresh) {
					articleDao
							.executeRaw("delete from t_m_article where columnId=?",
									"" + currentColumnId);
				}
				articleDao = getHelper().getArticleDao();

				insertArticleDB(articles);

			} catch (Exception e) {
				e.printStackTrace();
				SeuLogUtil.error(e);
			}
			return articles;
		}

		@Override
		protected void onPostExecute(List<Article> result) {

			// Reading back after storing closes the loop; once a short reply has cleared
			// hasMoreOnNet, this read renders rather than fetching again.
			new MyReadArticleTask().execute();
			super.onPostExecute(result);
		}

	}

}
