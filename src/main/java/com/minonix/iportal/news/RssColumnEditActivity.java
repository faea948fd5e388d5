/*
 * Lets the user view and edit which news columns appear in the navigation. On create it shows a
 * two-section list, loads the visible navigation entries from the local database, and fetches the
 * full column catalogue from the server. The catalogue replaces the stored RssOption rows, and the
 * list is rebuilt from them. Its background tasks chain in a fixed order (insert, then read and
 * match), and all of them fill static lists on AllColumnAdapter. EventBus messages received while
 * the activity is started trigger a reload, or return the chosen entry's id to the caller.
 */
package com.minonix.iportal.news;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import androidx.recyclerview.widget.RecyclerView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.TableUtils;
import com.loopj.android.http.RequestParams;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.MainActivity;
import com.minonix.iportal.R;
import com.minonix.iportal.SeuMobileAppliaction;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.news.NavigationRss;
import com.minonix.iportal.db.news.RssOption;
import com.minonix.iportal.event.NewsFreshEvent;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.news.adapter.AllColumnAdapter;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.luck.picture.lib.decoration.WrapContentLinearLayoutManager;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资讯订阅编辑页面
 */
@NBSInstrumented
public class RssColumnEditActivity extends SudyActivity {

	public NBSTraceUnit _nbs_trace;
	/** Raised when a subscription is removed from the manage list; reset by NewsActivity after a reload. */
	public static boolean needRefresh = false;
	/**
	 * Column id passed in by the caller under "selectId". Close and back return it unchanged; only
	 * a type 5 event returns a different id.
	 */
	private String selectId;
	private RecyclerView allColumnRecyclerView;
	private RecyclerView.LayoutManager layoutManager;
	/**
	 * Holds exactly two markers, "canDrag" and "2", which the adapter receives as its rows. The
	 * column data itself sits in AllColumnAdapter's static lists.
	 */
	private List<String> listData = new ArrayList<String>();
	private AllColumnAdapter allColumnAdapter;

	/**
	 * Created on first use by getHelper, so any task may call getHelper without checking for null
	 * first.
	 */
	private DBHelper dbHelper;
	/**
	 * Reassigned by each background task before use; insertColumnToRssDB reads this field, so it
	 * must be set before that call.
	 */
	private Dao<RssOption, Long> rssOptionDao;
	private Dao<NavigationRss, Long> navRssDao;

	/**
	 * Lazily fetches the shared DBHelper for this activity and caches it in dbHelper.
	 */
	private DBHelper getHelper() {
		if (dbHelper == null) {
			dbHelper = DBHelper.getInstance(activity);
		}
		return dbHelper;
	}

	@Override
	protected void setRootView() {
		super.setRootView();
		setContentView(R.layout.activity_edit_column);
	}

	@Override
	protected void initWidght() {
		super.initWidght();
		setTitleName(getResources().getString(R.string.all_column));
		showTitleRes(R.id.news_close);
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		NBSActionInstrumentation.onMenuItemClickEnter(item, this);
		// Only the close item is handled here. It hands back the original selectId, and the item
		// is still passed on to super afterwards.
		int resId = item.getItemId();
		if (resId == R.id.news_close) {
			// 关闭编辑
			Intent intent = new Intent();
			intent.putExtra("selectId", selectId);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
		boolean onMenuItemClick = super.onMenuItemClick(item);
		NBSActionInstrumentation.onMenuItemClickExit();
		return onMenuItemClick;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(getClass().getName());
		super.onCreate(savedInstanceState);
		// Reports a "columnEdit" analytics event each time the page is created.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("className", "RssColumnEditActivity");
		map.put("eventId", "columnEdit");
		map.put("value", "资讯订阅编辑页");
		MobclickAgent.onEventObject(activity, "columnEdit", map);
		Intent intent = getIntent();
		selectId = intent.getStringExtra("selectId");
		allColumnRecyclerView = (RecyclerView) findViewById(R.id.all_column);
		layoutManager = new WrapContentLinearLayoutManager(activity);
		allColumnRecyclerView.setLayoutManager(layoutManager);
		if (listData != null) {
			listData.clear();
		}
		// These two rows are the adapter's sections; the adapter later refreshes them by
		// AllColumnAdapter.canPosition and draPosition.
		listData.add("canDrag");
		listData.add("2");
		allColumnAdapter = new AllColumnAdapter(activity, listData, selectId);
		allColumnRecyclerView.setAdapter(allColumnAdapter);
		// Local rows are shown first, so the visible entries appear before the network reply
		// arrives. Which endpoint and parser are used depends on the configured Urls.NewsType.
		initData();
		// 从服务器获取数据
		if (Urls.NewsType == ConfigConstant.NewsType_New) {
			getNewTypeDataFromNet();
		} else {
			getDataFromNet();
		}
		NBSAppInstrumentation.activityCreateEndIns();
	}

	private void initData() {
		// On Jelly Bean and later, the read runs on its own cached thread pool, so it does not
		// wait behind other AsyncTasks queued on the default serial executor.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			MyReadTask task = new MyReadTask();
			// 让AsyncTask并行化
			task.executeOnExecutor(Executors.newCachedThreadPool());
		} else {
			MyReadTask task = new MyReadTask();
			task.execute();
		}
	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
		super.onStart();
		// Registering here and unregistering in onStop means NewsFreshEvent messages are delivered
		// only while the activity is started.
		EventBus.getDefault().register(this);
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * 订阅改变广播
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(NewsFreshEvent e) {
		// Type 1 means the subscriptions changed. Both lists are reloaded from the database, and
		// NewsFragment is flagged to rebuild its columns.
		if (e.type == 1) {
			NewsFragment.RssColumnEdited = true;
			initData();
			MyReadColumnToRssTask task=new MyReadColumnToRssTask();
			task.execute();
		} else if (e.type == 5) {
			NewsFragment.RssColumnEdited = true;
			NavigationRss navigationRss = e.navigationRss;
			// 关闭编辑
			Intent intent = new Intent();
			intent.putExtra("selectId", navigationRss.getId());
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the app-wide edit flag is set, back leaves edit mode and redraws the list instead
		// of closing the page.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && SeuMobileAppliaction.newsColumnEdit) {
			SeuMobileAppliaction.newsColumnEdit = false;
			allColumnAdapter.notifyDataSetChanged();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// Closing by back always returns the selectId that was received at start.
		Intent intent = new Intent();
		intent.putExtra("selectId", selectId);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	// 网络请求
	private void getDataFromNet() {
		String url = "";
		RequestParams params = new RequestParams();
		// A logged-in user gets the authenticated column URL; otherwise the anonymous URL is used
		// without login.
		if (SeuMobileUtil.getCurrentUser() != null) {
			url = Urls.Query_Column_Rss_URL;
			params.setNeedLogin(true);
		} else {
			url = Urls.Query_Column_Rss_Anony_URL;
			params.setNeedLogin(false);
		}

		SeuHttpClient.getClient().get(url, params, new SudyJsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// Stores the fetch time under a key built from the constant plus
				// MainActivity.isLogin, so logged-in and anonymous fetches keep separate
				// timestamps. It is written on every success callback, before the result field is
				// checked.
				PreferenceUtil.getInstance(getApplicationContext()).saveCacheUser(SeuMobileUtil.Rss_Main_Column_Time + MainActivity.isLogin, System.currentTimeMillis());
				if (null != response) {
					try {
						String result = response.getString("result");
						// Only result "1" is parsed; any other value just logs the server's
						// "reason".
						if (result.equals("1")) {
							JSONObject object = response.getJSONObject("data");
							List<RssOption> rssOptions = new ArrayList<RssOption>();
							JSONArray array = object.getJSONArray("subs");
							for (int index = 0; index < array.length(); index++) {
								RssOption rssOption = new RssOption();

								JSONObject obj = array.getJSONObject(index);
								// Null or empty objects in "subs" are skipped, so the list can be
								// shorter than the array.
								if (null != obj && obj.length() != 0) {
									long id = obj.getLong("id");
									rssOption.setId(id);
									int type = Integer.parseInt(obj.getString("type").toString());
									rssOption.setColumnType(type);
									String columnName = obj.getString("columnName");
									rssOption.setColumnName(columnName);
									long columnId = obj.getLong("columnId");
									rssOption.setColumnId(columnId);
									long siteId = obj.getLong("siteId");
									rssOption.setSiteId(siteId);
									rssOption.setUserId(SeuMobileUtil.getCurrentUserId());
									rssOptions.add(rssOption);
								}

							}
							// Parsing stays on the callback thread; the table clear and the
							// inserts run in the background task.
							MyInsertDBTask task = new MyInsertDBTask();
							task.execute(rssOptions);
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
			public void onFinish() {
				super.onFinish();
			}
		});
	}
	
	/**
	 * 网络请求
	 */
	private void getNewTypeDataFromNet() {
		String url = "";
		RequestParams params = new RequestParams();
		// The URL and login flag are set only for a logged-in user.
		if (SeuMobileUtil.getCurrentUser() != null) {
			url = Urls.QueryAllSiteAndColumnUrl;
			params.setNeedLogin(true);
		}

		SeuHttpClient.getClient().get(url, params, new SudyJsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				PreferenceUtil.getInstance(getApplicationContext()).saveCacheUser(SeuMobileUtil.Rss_Main_Column_Time + MainActivity.isLogin, System.currentTimeMillis());
				if (null != response) {
					try {
						String result = response.getString("result");
						if (result.equals("1")) {
							List<RssOption> rssOptions = new ArrayList<RssOption>();//列表
							JSONArray array = response.getJSONArray("data");//站点、栏目json组合信息
							// Ids are numbered sequentially across all sites, not per site. For
							// example, sites with 2 and 3 columns give ids 0 to 4.
							int id=0;
							// 遍历站点
							for (int index = 0; index < array.length(); index++) {
								JSONObject siteObj = array.getJSONObject(index);// json数组取出来的是json对象
								if (null != siteObj && siteObj.length() != 0) {//不能为空
									JSONArray columnArray = siteObj.getJSONArray("columns");//得到栏目信息
									// 遍历栏目
									for (int j=0;j<columnArray.length(); j++) {
										JSONObject columnObj = columnArray.getJSONObject(j);// json数组取出来的是json对象
										RssOption rssOption = new RssOption();
										rssOption.setId(id);
										// isChange true maps to column type 1 and false to type 2.
										int boolType=columnObj.getBoolean("isChange") ? 1 : 2;
										rssOption.setColumnType(boolType);
										String columnName=columnObj.getString("columnName");
										rssOption.setColumnName(columnName);//栏目名称
										long columnId=columnObj.getLong("columnId");
										rssOption.setColumnId(columnId);//栏目id
										// Each column gets the siteId of the site object that
										// contains it.
										long siteId=siteObj.getLong("siteId");
										rssOption.setSiteId(siteId);//站点id
										rssOption.setUserId(SeuMobileUtil.getCurrentUserId());
										rssOptions.add(rssOption);
										id=id+1;//栏目的id累加
									}
								}
							}
							MyInsertDBTask task = new MyInsertDBTask();
							task.execute(rssOptions);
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
			public void onFinish() {
				super.onFinish();
			}
		});
	}
	
	private void insertColumnToRssDB(final List<RssOption> rssOptions) throws Exception {
		// callBatchTasks runs all the creates as a single batch instead of committing one row at a
		// time.
		rssOptionDao.callBatchTasks(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				for (RssOption rssOption : rssOptions) {
					rssOptionDao.create(rssOption);
				}
				return null;
			}
		});
	}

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

	// 从网络获取数据后，存入本地数据库
	@SuppressWarnings("unchecked")
    class MyInsertDBTask extends AsyncTask<Object, Integer, List<RssOption>> {
		@Override
		protected List<RssOption> doInBackground(Object... objs) {
			List<RssOption> rssOptions = (List<RssOption>) objs[0];
			try {
				// Clears the whole RssOption table before inserting, so it holds only the latest
				// server list, including rows stored for other users.
				TableUtils.clearTable(getHelper().getConnectionSource(), RssOption.class);
				rssOptionDao = getHelper().getRssOptionDao();
				insertColumnToRssDB(rssOptions);
			} catch (Exception e) {
				e.printStackTrace();
				SeuLogUtil.error(e);
			}
			// The list is returned even if the clear or insert failed, so onPostExecute still
			// triggers the read.
			return rssOptions;
		}

		// 运行在UI线程中，在调用doInBackground()之前执行
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		// 运行在UI线程中，doInBackground()执行完毕后，List<RssOption>的值会传递到该方法中
		@Override
		protected void onPostExecute(List<RssOption> rssOptions) {
			//网络请求回来后，更新列表更新所有栏目
			MyReadColumnToRssTask task = new MyReadColumnToRssTask();
			// Starts only after the insert finishes, so the read sees the newly written rows.
			task.execute();
			super.onPostExecute(rssOptions);
		}
	}

	// 在子线程中读取本地订阅栏目，在UI线程中整理未显示的栏目
	class MyReadColumnToRssTask extends AsyncTask<Object, Integer, List<RssOption>> {
		@Override
		protected List<RssOption> doInBackground(Object... objs) {
			List<RssOption> rssOptions = new ArrayList<RssOption>();
			try {
				rssOptionDao = getHelper().getRssOptionDao();
				// userId is compared as a string; an empty result leaves the list empty rather
				// than null.
				rssOptions = rssOptionDao.queryBuilder().where().eq("userId", SeuMobileUtil.getCurrentUserId() + "").query();
			} catch (Exception e) {
				e.printStackTrace();
				SeuLogUtil.error(e);
			}
			return rssOptions;
		}

		// 运行在UI线程中，在调用doInBackground()之前执行
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		// 运行在UI线程中，doInBackground()执行完毕后，List<RssOption>的值会传递到该方法中
		@Override
		protected void onPostExecute(List<RssOption> rssOptionData) {
			// This matching runs on the UI thread, after doInBackground has returned the RssOption
			// rows.
			List<NavigationRss> navRssList = new ArrayList<NavigationRss>();
			try {
				navRssDao = getHelper().getNavRssDao();
				QueryBuilder<NavigationRss, Long> queryBuilder = navRssDao.queryBuilder();
				queryBuilder.orderBy("sort", true);
				// Collects navigation entries with queryType "1" first, then all others, each
				// group ordered by sort. Rows with id 0 are excluded. The combined list is used
				// only to test membership.
				navRssList = queryBuilder.where().eq("queryType", "1").and().ne("id", 0).and().eq("userId", SeuMobileUtil.getCurrentUserId() + "").query();
				QueryBuilder<NavigationRss, Long> queryBuilder2 = navRssDao.queryBuilder();
				queryBuilder2.orderBy("sort", true);
				List<NavigationRss> rssList = queryBuilder2.where().ne("queryType", "1").and().ne("id", 0).and().eq("userId", SeuMobileUtil.getCurrentUserId() + "").query();
				navRssList.addAll(rssList);
			} catch (Exception e) {
				e.printStackTrace();
				SeuLogUtil.error(e);
			}
			if (AllColumnAdapter.rssOptionsDta != null) {
				AllColumnAdapter.rssOptionsDta.clear();
			}
			// An option counts as present when both siteId and columnId match a navigation entry.
			// Only options with no match go into the adapter's list of columns to add.
			for (RssOption rssOption : rssOptionData) {
				boolean isExist = false;
				for (NavigationRss nav : navRssList) {
					if (rssOption.getSiteId() == nav.getSiteId() && rssOption.getColumnId() == nav.getColumnId()) {
						isExist = true;
						break;
					}
				}
				if (!isExist) {
					AllColumnAdapter.rssOptionsDta.add(rssOption);
				}
			}
			
			List<NavigationRss>dataList=new ArrayList<NavigationRss>();
			try {
				navRssDao = getHelper().getNavRssDao();
				QueryBuilder<NavigationRss, Long> queryBuilder = navRssDao.queryBuilder();
				queryBuilder.orderBy("sort", true);
				// Entries with isShowNav 0 are saved but hidden. They are also offered as columns
				// to add, after the unmatched options.
				dataList= queryBuilder.where().ne("id", 0).and().eq("isShowNav", 0).and().eq("userId", SeuMobileUtil.getCurrentUserId() + "").query();
				for (NavigationRss navigationRss : dataList) {
					RssOption rssOption=new RssOption();
					String id=navigationRss.getId();
					// Keeps only the part before the first underscore, so "12_3" becomes id 12. An
					// id with no underscore throws here, and the catch below skips the remaining
					// entries.
					id= id.substring(0, id.indexOf("_"));
					rssOption.setId(Integer.parseInt(id));
					rssOption.setColumnName(navigationRss.getName());
					rssOption.setColumnType(navigationRss.getQueryType());
					rssOption.setColumnId(navigationRss.getColumnId());
					rssOption.setSiteId(navigationRss.getSiteId());
					rssOption.setUserId(SeuMobileUtil.getCurrentUserId());
					// Nothing is written between calls, so every hidden entry in one pass gets the
					// same sort value, max(sort) + 1. If the query fails, queryMaxSort returns 0
					// and the sort is 1.
					int maxSort=queryMaxSort();
					rssOption.setSort(maxSort+1);
					AllColumnAdapter.rssOptionsDta.add(rssOption);
				}
			} catch (Exception e) {
				e.printStackTrace();
				SeuLogUtil.error(e);
			}
			
			// Only the row at draPosition is refreshed, because that row displays rssOptionsDta.
			allColumnAdapter.notifyItemChanged(AllColumnAdapter.draPosition);
			super.onPostExecute(rssOptionData);
		}

		/**
		 * Reads the current user's highest navigation sort value with a raw SQL query. The long
		 * result is cast to int, and 0 is returned on SQLException.
		 */
		public int queryMaxSort() {
			int maxSort = 0;
			try {
				navRssDao = DBHelper.getInstance(SeuMobileUtil.getContext()).getNavRssDao();
				maxSort = (int) navRssDao.queryRawValue("select max(sort) from t_m_navigationrss where userId=?", SeuMobileUtil.getCurrentUserId() + "");
			} catch (SQLException e) {
				e.printStackTrace();
				SeuLogUtil.error(e);
			}
			return maxSort;
		}
	}

	// 在子线程中处理本地数据库的读取工作
	class MyReadTask extends AsyncTask<Object, Integer, List<NavigationRss>> {
		@Override
		protected List<NavigationRss> doInBackground(Object... objs) {
			List<NavigationRss> navigationRssData = new ArrayList<NavigationRss>();
			try {
				navRssDao = getHelper().getNavRssDao();
				QueryBuilder<NavigationRss, Long> queryBuilder = navRssDao.queryBuilder();
				queryBuilder.orderBy("sort", true);
				// The rows are only read here; the static navigation list is cleared and refilled on
				// the UI thread in onPostExecute, where the adapter is told about it.
				navigationRssData = queryBuilder.where().ne("id", 0).and().eq("isShowNav", 1).and().eq("userId", SeuMobileUtil.getCurrentUserId() + "").query();
			} catch (Exception e) {
				e.printStackTrace();
				SeuLogUtil.error(e);
			}
			return navigationRssData;
		}

		// 运行在UI线程中，在调用doInBackground()之前执行
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		// 运行在UI线程中，doInBackground()执行完毕后，List<NavigationRss>的值会传递到该方法中
		@Override
		protected void onPostExecute(List<NavigationRss> navigationRssData) {
			if (AllColumnAdapter.navigationRssData != null) {
				AllColumnAdapter.navigationRssData.clear();
			}
			// Replaces the static navigation list's contents and refreshes only the row at
			// canPosition, which displays it.
			AllColumnAdapter.navigationRssData.addAll(navigationRssData);
			allColumnAdapter.notifyItemChanged(AllColumnAdapter.canPosition);
		}
	}
}
