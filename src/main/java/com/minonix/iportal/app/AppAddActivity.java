/*
 * Shows the add-app screen: a grid of app categories on top and a paged list of apps below, each
 * opening a category or detail screen. Categories come from AppCategoryUtil. App pages come from
 * the server when the network is up, are written into the local recommend and cache tables by
 * insertAppToDb, and reach the screen only by being read back in readAppFromDb. The shared list
 * objs feeds whichever list adapter the AppItemHasDelete setting picks, and beginIndex marks the
 * next page; both only grow, as each load appends. With display type "4" the whole cache table is
 * read once, installed apps are moved to the end, and pages are cut from that in memory.
 */
package com.minonix.iportal.app;

import com.minonix.iportal.search.SingleSearchActivity;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.minonix.iportal.MainActivity;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.app.AppCategory;
import com.minonix.iportal.db.app.CacheApp;
import com.minonix.iportal.db.app.MicroApp;
import com.minonix.iportal.db.app.RecommendApp;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.util.AppCategoryUtil;
import com.minonix.iportal.util.AppCollectUtil;
import com.minonix.iportal.util.AppOperationUtil;
import com.minonix.iportal.util.JSONObjectUtil;
import com.minonix.iportal.util.NetWorkHelper;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.QueryNetListener;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.minonix.iportal.view.GifMovieView;
import com.minonix.iportal.view.NewsListView;
import com.minonix.iportal.view.xlistview.XListView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 添加应用
 */
public class AppAddActivity extends SudyActivity implements XListView.IXListViewListener {

	/**
	 * Read from persisted preferences in onCreate; "scroll" adds recommended apps as a carousel
	 * row and "list" sorts pinned apps first.
	 */
	public static String appTopDisplayType = "";

	private NewsListView listView;

	private GridView gridView;// 应用种类

	/**
	 * Empty-state view attached to the list; it starts with the loading animation and is switched
	 * to the no-data image when a read leaves objs empty.
	 */
	private GifMovieView emptyView;
	private AppCategoryAdapter appCategoryAdapter;

	private AppListViewAdapter appListViewAdapter;
	private AppListViewHasDeleteAdapter appListViewDelAdapter;

	/**
	 * Shared by reference with appCategoryAdapter, so it is cleared and refilled in place rather
	 * than replaced.
	 */
	private List<AppCategory> appCategoryData = new ArrayList<AppCategory>();

	/**
	 * Offset of the next page to load; zero means nothing is loaded yet, which also gates the
	 * one-time carousel row and the one-time full read in dhQueryTotal.
	 */
	private long beginIndex = 0;
	/**
	 * True until the first server page has been saved, so stale cached rows are deleted only once
	 * for each opening of this screen.
	 */
	private boolean isFirst = true;

	/**
	 * Rows of the app list: CacheApp entries, plus at most one List of RecommendApp at index 0 as
	 * the carousel. The adapter gets this same list, so appending and then notifying is enough to
	 * redraw.
	 */
	private List<Object> objs = new ArrayList<Object>();

	/*** 添加应用列表风格 ***/
	private String appDisplayType = "";

	private DBHelper dbHelper;// 数据库

	/**
	 * Gets the shared DBHelper on first use and keeps it for later calls.
	 */
	private DBHelper getHelper() {
		if (dbHelper == null) {
			dbHelper = DBHelper.getInstance(this);
		}
		return dbHelper;
	}

	private Dao<RecommendApp, Long> rappDao;// 全局推荐
	private Dao<CacheApp, Long> cappDao;// 缓存

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_add);
		initActionBar();

		// Only a warning is shown; the screen still loads when external storage is not mounted.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			toast("内存卡不可用,应用无法安装！");
		}
		/*** 类别 ***/
		gridView = (GridView) findViewById(R.id.app_categorys_gridview);
		appCategoryAdapter = new AppCategoryAdapter(activity, appCategoryData);
		gridView.setAdapter(appCategoryAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {// 应用分类gridview,点击事件
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						// Grid positions map straight to appCategoryData, with no header offset.
						AppCategory appCategory = appCategoryData.get(arg2);
						Intent intent = new Intent(activity, AppCategoryActivity.class);
						intent.putExtra(AppCategoryActivity.CategoryId, appCategory.getId());
						intent.putExtra(AppCategoryActivity.CategoryName, appCategory.getName());
						startActivity(intent);
					}
				});

		/** 列表风格 **/
		listView = (NewsListView) findViewById(R.id.listview_app_add);
		// Exactly one of the two adapters is created, chosen by this setting, and every later
		// notify call tests the same setting so it reaches the adapter that exists.
		if (Urls.AppItemHasDelete == ConfigConstant.AppItemHasDelete_Need) {

			appListViewDelAdapter = new AppListViewHasDeleteAdapter(activity, objs);
			listView.setAdapter(appListViewDelAdapter);
		} else {

			appListViewAdapter = new AppListViewAdapter(activity, objs);
			listView.setAdapter(appListViewAdapter);
		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Positions are shifted by one against objs, as position 0 is treated as a header
				// row; tapping position 1 opens objs.get(0). A carousel entry fails the instanceof
				// test and is ignored.
				if (objs != null && objs.size() > 0 && (objs.get(arg2 - 1) instanceof CacheApp)) {
					CacheApp app = (CacheApp) objs.get(arg2 - 1);
					Intent intent = new Intent(activity, AppDetailActivity.class);
					intent.putExtra(AppDetailActivity.AppId, app.getId());
					intent.putExtra(AppDetailActivity.AppName, app.getName());
					// Started for a result so onActivityResult redraws the rows when the detail
					// screen returns.
					startActivityForResult(intent, SettingManager.AppDetailActivity_ForResult);
				}
			}
		});

		listView.setXListViewListener(this);
		// Only loading more at the bottom is offered; pull-to-refresh stays off and onRefresh does
		// nothing.
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);
		emptyView = SeuUtil.setListEmptyView(activity, listView, R.drawable.iportal_loading);

		// Both display settings must be read before initData, since readAppFromDb branches on
		// them.
		appTopDisplayType = PreferenceUtil.getInstance(activity).queryPersistSysString("appTopDisplayType");
		appDisplayType = PreferenceUtil.getInstance(this).queryPersistSysString("appDisplayType");
		PreferenceUtil.getInstance(activity).savePersistSys("NEW_APPS_NAMES", "");

		initData();
	}

	private void initData() {

		AppCategoryUtil util = new AppCategoryUtil(activity, 0);

		util.setQueryNetListener(new QueryNetListener<AppCategory>() {

			@Override
			public void queryDone(List<AppCategory> result) {
				// A null or empty result leaves the categories already shown in place.
				if (result != null && result.size() > 0) {
					appCategoryData.clear();

					// Columns are capped at five; with three categories the grid uses three
					// columns, so they span the row.
					if (result.size() > 5) {
						gridView.setNumColumns(5);

					} else {
						gridView.setNumColumns(result.size());
					}

					appCategoryData.addAll(result);
					appCategoryAdapter.notifyDataSetChanged();

				}
			}
		});
		util.queryCategorys();

		// 从服务器查应用信息
		if (NetWorkHelper.isNetworkAvailable(activity)) {

			// Even online, rows reach the list through the database: the response is saved and
			// then read back.
			getAppFromNet();
		} else {// 从本地查应用信息
			readAppFromDb();

		}

	}

	/* 获取应用 */
	private void getAppFromNet() {

		RequestParams params = new RequestParams();
		String url;
		// Logged-in users and guests use different endpoints, and setNeedLogin is set to match.
		if (MainActivity.isLogin) {
			url = Urls.Query_Index_App_URL;
		} else {
			url = Urls.Query_Index_App_Anony_URL;// 访客进入
		}

		params.put("beginIndex", beginIndex);
		// Display type "4" is paged locally in dhQuery, so its request sends pageSize 0 instead of
		// the configured page size.
		if (appDisplayType.equals("4")) {
			params.put("pageSize", 0);
		} else {
			params.put("pageSize", SettingManager.PageSize);
		}
		params.setNeedLogin(MainActivity.isLogin);

		SeuHttpClient.getClient().post(url, params, new SudyJsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					if (response != null) {
						// Any result other than "1" only logs the reason, and no rows are added.
						if (response.getString("result").equals("1")) {
							JSONObject data = response.getJSONObject("data");
							JSONArray tops = data.getJSONArray("tops");
							JSONArray ranks = data.getJSONArray("ranks");
							List<RecommendApp> rapps = new ArrayList<RecommendApp>();
							for (int i = 0; i < tops.length(); i++) {
								RecommendApp rapp = new RecommendApp();
								JSONObject object = tops.getJSONObject(i);
								// The id and categoryId fields arrive as strings and are parsed to
								// long; a non-numeric value throws, and the catch below drops the
								// whole page.
								rapp.setId(Long.parseLong(object.getString("id")));
								rapp.setName(object.getString("name"));
								rapp.setPushShowUrl(object.getString("pushShowUrl"));
								// Marked as global top so the later read, which filters on
								// isGlobalTop, finds these rows.
								rapp.setGlobalTop(true);
								rapp.setAppCategoryId(Long.parseLong(object.getString("categoryId")));
								rapps.add(rapp);
							}

							List<CacheApp> apps = new ArrayList<CacheApp>();

							for (int i = 0; i < ranks.length(); i++) {
								JSONObject object = ranks.getJSONObject(i);
								CacheApp app = JSONObjectUtil.analysisCacheApp(object);
								apps.add(app);
							}
							// Saving happens inside the success callback, and insertAppToDb then
							// reads the page back into objs.
							insertAppToDb(rapps, apps);

						} else {
							SeuLogUtil.error(AppAddActivity.this.TAG, response.getString("reason"));

						}
						// Passed on to the base handler only when the response is non-null.
						super.onSuccess(statusCode, headers, response);
					}
				} catch (Exception e) {
					e.printStackTrace();
					SeuLogUtil.error(e);
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});

	}

	/**
	 * 从本地查询应用列表
	 */
	private void readAppFromDb() {

		try {

			List<RecommendApp> rapps = new ArrayList<RecommendApp>();
			// Only the "scroll" style adds recommended apps, and it adds them as one List object
			// in objs rather than as separate rows.
			if (appTopDisplayType.equals("scroll")) { // 顶部推荐横向滚动显示
				QueryBuilder<RecommendApp, Long> rbuilder;
				rappDao = getHelper().getRappDao();
				rbuilder = rappDao.queryBuilder();
				rbuilder.where().eq("isGlobalTop", true);
				rapps = rbuilder.query();

				if (beginIndex == 0)// 去掉此判断，每次加载更多，都会重复显示top轮播图
				{
					if (rapps != null && rapps.size() > 0) {
						objs.add(rapps);

					}
				}

			}

			// Type "4" pages over the whole cached set in memory; other types page with a database
			// offset and limit.
			if (appDisplayType.equals("4")) {
				dhQuery();

			} else {// 完整列表
				normalQuery();
			}

		} catch (SQLException e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}

		// Checked after every read, so the no-data image appears only when nothing at all, not
		// even the carousel, has been loaded.
		if (objs == null || objs.size() == 0) {
			emptyView.setMovieResource(R.drawable.no_data);

		}

		// Notified after all rows are appended, since the adapter reads objs directly.
		if (Urls.AppItemHasDelete == ConfigConstant.AppItemHasDelete_Need) {

			appListViewDelAdapter.notifyDataSetChanged();
		} else {

			appListViewAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Filled only on the first dhQuery call; cacheApps ends up holding apps with no loaded version
	 * followed by those with one, and every later page is cut from it.
	 */
	List<CacheApp> installApps = new ArrayList<CacheApp>();
	List<CacheApp> cacheApps = new ArrayList<CacheApp>();

	// 从全部应用中分页取出当前页
	private void dhQuery() throws SQLException {

		dhQueryTotal();// 最后显示的所有应用

		List<CacheApp> apps = new ArrayList<CacheApp>();// 当前需要添加的应用

		long count;
		// The end of the slice is capped at the list size. With a page size of 10 and 23 apps,
		// pages cover 0–9, 10–19 and 20–22; the last has 3 rows, beginIndex becomes 23 and loading
		// more is switched off.
		if ((beginIndex + SettingManager.PageSize) > cacheApps.size()) {
			count = cacheApps.size();
		} else {
			count = beginIndex + SettingManager.PageSize;
		}

		// Starts at beginIndex, not objs.size(), so a carousel row at index 0 does not shift the
		// slice.
		for (int i = (int) beginIndex; i < count; i++) {
			apps.add(cacheApps.get(i));

		}

		objs.addAll(apps);

		listView.setPullRefreshEnable(false);

		// A short or empty page means the end was reached, so load-more is disabled. A full page
		// keeps it on even when no rows remain, and the next load then comes back empty and
		// disables it.
		if (apps == null || apps.isEmpty()) {
			listView.setPullLoadEnable(false);
		} else if ((apps != null && apps.size() > 0) && apps.size() < SettingManager.PageSize) {
			beginIndex += apps.size();// 加上当前查询的条数，作为下次查询的起始点
			listView.setPullLoadEnable(false);
		} else {

			beginIndex += apps.size();// 加上当前查询的条数，作为下次查询的起始点
			listView.setPullLoadEnable(true);
		}

	}

	// 已安装的放到最后
	private void dhQueryTotal() throws SQLException {

		// Guarded by beginIndex so the full table is read and split only once; later pages reuse
		// cacheApps.
		if (beginIndex == 0) {// 只第一次查询

			cappDao = getHelper().getCacheAppDao();
			QueryBuilder<CacheApp, Long> abuilder = cappDao.queryBuilder();
			// In "list" style pinned apps come first (isTop descending), then the rest by sort
			// ascending.
			if (appTopDisplayType.equals("list")) {
				abuilder.orderBy("isTop", false);
			}
			abuilder.orderBy("sort", true);
			List<CacheApp> apps = abuilder.query();

			for (CacheApp app : apps) {

				// Apps for which loadVersion returns a value go to installApps and are appended
				// after the rest, and each group keeps its query order.
				MicroApp insApp = AppOperationUtil.loadVersion(app.getId());
				if (insApp != null) {
					installApps.add(app);
				} else {
					cacheApps.add(app);
				}
			}
			cacheApps.addAll(installApps);
		}
	}

	/**
	 * Reads one page from the cache table at offset beginIndex, ordered as in dhQueryTotal,
	 * appends it to objs, and advances beginIndex by the number of rows read, with the same
	 * end-of-data rule as dhQuery.
	 */
	private void normalQuery() throws SQLException {

		cappDao = getHelper().getCacheAppDao();
		QueryBuilder<CacheApp, Long> abuilder = cappDao.queryBuilder();
		abuilder.offset(beginIndex);
		abuilder.limit(Long.valueOf(SettingManager.PageSize));
		if (appTopDisplayType.equals("list")) {// 列表显示
			abuilder.orderBy("isTop", false);
		}
		abuilder.orderBy("sort", true);
		List<CacheApp> apps = abuilder.query();
		for (CacheApp app : apps) {
			objs.add(app);
		}

		listView.setPullRefreshEnable(false);
		if (apps == null || apps.isEmpty()) {
			listView.setPullLoadEnable(false);
		} else if ((apps != null && apps.size() > 0) && apps.size() < SettingManager.PageSize) {
			beginIndex += apps.size();// 加上当前查询的条数，作为下次查询的起始点

			listView.setPullLoadEnable(false);

		} else {
			beginIndex += apps.size();// 加上当前查询的条数，作为下次查询的起始点
			listView.setPullLoadEnable(true);

		}
	}

	/**
	 * Type "4" always pages from the list already read locally. Other types fetch the next page
	 * from the server when online, and fall back to the database offline.
	 */
	@Override
	public void onLoadMore() {
		if (NetWorkHelper.isNetworkAvailable(activity)) {
			if (appDisplayType.equals("4")) {
				readAppFromDb();
			} else {
				getAppFromNet();
			}
		} else {// 从本地查应用信息
			readAppFromDb();
		}
	}

	/**
	 * Left empty because pull-to-refresh is disabled in onCreate.
	 */
	@Override
	public void onRefresh() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// Returning from a detail screen redraws the rows whatever the result code; a login result
		// redraws them only on RESULT_OK. In both cases the rows are redrawn from objs as they
		// are, not reloaded.
		if (requestCode == SettingManager.AppDetailActivity_ForResult) {
			if (Urls.AppItemHasDelete == ConfigConstant.AppItemHasDelete_Need) {

				appListViewDelAdapter.notifyDataSetChanged();
			} else {

				appListViewAdapter.notifyDataSetChanged();
			}
		} else if (resultCode == Activity.RESULT_OK) {
			if (requestCode == SettingManager.LoginActivity_ForResult) {
				if (Urls.AppItemHasDelete == ConfigConstant.AppItemHasDelete_Need) {

					appListViewDelAdapter.notifyDataSetChanged();
				} else {

					appListViewAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	protected void onResume() {
		// Resumes image loading that onPause paused, and clears the AppCollectUtil opening flag.
		ImageLoader.getInstance().resume();
		AppCollectUtil.isOpening = false;
		super.onResume();
	}

	@Override
	protected void onPause() {
		ImageLoader.getInstance().pause();
		// Cancels a pending app-open request held by AppOperationUtil when the screen is left.
		if (AppOperationUtil.appOpenHandler != null) {
			SeuHttpClient.getClient().cancel(AppOperationUtil.appOpenHandler);
		}
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// Cancels every request started with this activity as context before closing, as the back
		// area in the action bar also does.
		SeuHttpClient.getClient().cancelByContext(activity);
		super.onBackPressed();
	}

	private View.OnClickListener rightListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(activity, SingleSearchActivity.class);// 搜索
			intent.putExtra("category", "3");
			startActivity(intent);
		}
	};

	private View.OnClickListener backListener = new View.OnClickListener() {
		public void onClick(View v) {
			SeuHttpClient.getClient().cancelByContext(activity);
			finish();

		}
	};

	/**
	 * 保存应用列表到数据库
	 * 
	 * @param rapps
	 * @param apps
	 */
	private void insertAppToDb(List<RecommendApp> rapps, List<CacheApp> apps) {

		try {
			rappDao = getHelper().getRappDao();
			cappDao = getHelper().getCacheAppDao();

			// Only before the first saved page are rows with state "0" deleted from both tables,
			// and for recommend rows only those with isGlobalTop=1; later pages add to what
			// remains.
			if (isFirst) {// 保证App信息每次都是最新的
				rappDao.executeRaw("delete from t_m_recommendapp where state=? and isGlobalTop=1", "0");// 删除缓存的数据

				cappDao.executeRaw("delete from t_m_cacheapp where state=? ", "0");// 删除缓存的数据

			}

			for (RecommendApp app : rapps) {
				// createOrUpdate matches on the id, so an app sent again replaces its row instead
				// of adding a duplicate.
				rappDao.createOrUpdate(app);
			}

			for (CacheApp app : apps) {
				cappDao.createOrUpdate(app);
			}

			// The read-back uses beginIndex, which only readAppFromDb advances. isFirst is cleared
			// only after this succeeds, so a SQL error leaves the delete to run again with the
			// next page.
			readAppFromDb();
			isFirst = false;

		} catch (SQLException e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
	}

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
		LinearLayout leftActionBar = (LinearLayout) view.findViewById(R.id.left_actionbar_base);
		leftActionBar.setOnClickListener(backListener);
		dynamicAddSkinEnableView(leftActionBar, "background", R.drawable.app_bg);// 皮肤更换

		TextView textView = (TextView) view.findViewById(R.id.title_actionbar_base);
		textView.setText("添加应用");

		// When getInitBarNum returns 0, the bar, back area and right area get the suda_bg color,
		// the back icon becomes red_back and the title takes the actionbar_bg_normal color.
		if (SettingManager.getInitBarNum(activity) == 0) {
			RelativeLayout action_common_two = (RelativeLayout) view.findViewById(R.id.action_common_two);
			action_common_two.setBackgroundColor(getResources().getColor(R.color.suda_bg));

			leftActionBar.setBackgroundColor(getResources().getColor(R.color.suda_bg));
			ImageView imageView = (ImageView) findViewById(R.id.leftFun_actionbar_base);
			imageView.setImageResource(R.drawable.red_back);

			textView.setTextColor(getResources().getColor(R.color.actionbar_bg_normal));

			LinearLayout rightActionBar = (LinearLayout) view.findViewById(R.id.right_actionbar_base);
			rightActionBar.setBackgroundColor(getResources().getColor(R.color.suda_bg));

		}

	}

}
