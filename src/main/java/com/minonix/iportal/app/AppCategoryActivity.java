/*
 * Shows the apps of one category under two tabs, recommended and ranked, in a list that loads more
 * pages as the user scrolls. Rows always reach the screen through the local database. initData
 * either fetches a page from the server or reads the database, based on a refresh timestamp stored
 * per category, user and offset. The fetch methods store rows with insertAppToDb, which then calls
 * readAppFromDb to append them to objs and advance beginIndex. The isLoading flag, together with
 * cancelling the request handles, keeps load-more, tab switches and login returns from starting
 * overlapping loads.
 */
package com.minonix.iportal.app;

import com.minonix.iportal.search.SingleSearchActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.j256.ormlite.dao.Dao;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.minonix.iportal.MainActivity;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.DBQueryUtil;
import com.minonix.iportal.db.app.AppCategoryApp;
import com.minonix.iportal.db.app.CacheApp;
import com.minonix.iportal.db.app.MicroApp;
import com.minonix.iportal.db.app.RankApp;
import com.minonix.iportal.db.app.RecoApp;
import com.minonix.iportal.db.app.RecommendApp;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.util.AppCollectUtil;
import com.minonix.iportal.util.AppOperationUtil;
import com.minonix.iportal.util.DateUtil;
import com.minonix.iportal.util.JSONObjectUtil;
import com.minonix.iportal.util.NetWorkHelper;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用列表页面
 */
public class AppCategoryActivity extends SudyActivity implements
		XListView.IXListViewListener {
	/**
	 * Key of the long intent extra that holds the category id; onCreate falls back to 0 when the
	 * extra is missing.
	 */
	public static String CategoryId = "categoryId";
	/**
	 * Key of the string intent extra that initActionBar shows as the title.
	 */
	public static String CategoryName = "categoryName";
	private int state = 0;// 0:推荐 1：排行
	private long appCategoryId = 0;
	private String categoryName = "";
	/**
	 * The value "scroll" makes readAppFromDb put the category's top apps at the head of the first
	 * page; dhQueryTotal passes whether it equals "list" to the database query.
	 */
	private String appTopDisplayType;// 全局顶部显示样式
	private NewsListView listView;
	/**
	 * Offset of the next page for the current tab. A tab switch sets it to 0, each read adds the
	 * number of rows it appended, and it is part of the refresh-timestamp key, so every page has
	 * its own freshness.
	 */
	private long beginIndex = 0;
	/**
	 * Backing list that onCreate hands to the adapter, so all code clears and appends in place and
	 * then notifies. Entries are RecoApp or RankApp rows, plus, on the first page, possibly one
	 * List<RecommendApp> element holding the top apps.
	 */
	private List<Object> objs = new ArrayList<Object>();
	/**
	 * Set true before a load starts. Set back to false by readAppFromDb or by a failed request.
	 * onLoadMore ignores calls while it is true.
	 */
	private boolean isLoading = false;
	private RadioGroup radioGroup;
	private RadioButton recommendRadio;
	private RadioButton rankRadio;
	private AppListViewAdapter appListViewAdapter;
	private DBHelper dbHelper;
	private Dao<RecoApp, Long> recoAppDao;
	private Dao<RankApp, Long> rankAppDao;
	private Dao<RecommendApp, Long> rappDao;
	private Dao<AppCategoryApp, String> acDao;
	private AppListViewHasDeleteAdapter appListViewDelAdapter;
	/**
	 * Handle of the latest ranking request, kept so that a tab switch or a new ranking load can
	 * cancel it; reHandler below does the same for the recommend request.
	 */
	private RequestHandle raHandler;
	private RequestHandle reHandler;
	/**
	 * When this equals "4", requests ask for page size 0, and paging is done locally over
	 * cacheRecoApps and cacheRankApps.
	 */
	private String appDisplayType = "";// 应用排列方式
	/**
	 * Shows the loading animation until a read ends with objs empty; readAppFromDb then switches
	 * it to the no_app image.
	 */
	private GifMovieView emptyView;

	/**
	 * Gets the DBHelper instance on first use and reuses it for every DAO lookup after that.
	 */
	private DBHelper getHelper() {
		if (dbHelper == null) {
			dbHelper = DBHelper.getInstance(AppCategoryActivity.this);
		}
		return dbHelper;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		appCategoryId = intent.getLongExtra(CategoryId, 0);
		categoryName = intent.getStringExtra(CategoryName);

		setContentView(R.layout.activity_app_category);

		initActionBar();

		radioGroup = (RadioGroup) findViewById(R.id.radio_group);
		recommendRadio = (RadioButton) findViewById(R.id.app_recommend_radio);
		rankRadio = (RadioButton) findViewById(R.id.app_rank_radio);

		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {

						// The checked tab gets white text and the other tab gray text.
						if (checkedId == recommendRadio.getId()) {
							recommendRadio.setTextColor(getResources().getColor(
									R.color.white_bg));
							rankRadio.setTextColor(getResources().getColor(
									R.color.text_color_gray));
							state = 0;
							beginIndex = 0;
						} else if (checkedId == rankRadio.getId()) {
							rankRadio.setTextColor(getResources().getColor(
									R.color.white_bg));
							recommendRadio.setTextColor(getResources().getColor(
									R.color.text_color_gray));
							state = 1;
							beginIndex = 0;
						}
						// Switching tabs always resets state and beginIndex. Any running request is
						// cancelled first, so the list is always cleared and reloaded.
						if (raHandler != null) {
							SeuHttpClient.getClient().cancel(raHandler);
						}
						if (reHandler != null) {
							SeuHttpClient.getClient().cancel(reHandler);
						}
						isLoading = false;
						if (!isLoading) {
							objs.clear();
							// Only the adapter chosen in onCreate exists; the other field stays
							// null. Every notify must therefore go through this same check.
							if (Urls.AppItemHasDelete == ConfigConstant.AppItemHasDelete_Need) {
								appListViewDelAdapter.notifyDataSetChanged();
							} else {
								appListViewAdapter.notifyDataSetChanged();
							}
							isLoading = true;
							initData();
						}
					}
				});

		listView = (NewsListView) findViewById(R.id.listview_app_category);
		// Urls.AppItemHasDelete decides, once, which adapter wraps objs.
		if (Urls.AppItemHasDelete == ConfigConstant.AppItemHasDelete_Need) {
			appListViewDelAdapter = new AppListViewHasDeleteAdapter(AppCategoryActivity.this, objs);
			listView.setAdapter(appListViewDelAdapter);
		} else {
			appListViewAdapter = new AppListViewAdapter(
					AppCategoryActivity.this, objs);
			listView.setAdapter(appListViewAdapter);
		}
		listView.setPullRefreshEnable(false);// 设置不能下拉刷新
		// Makes this activity receive load-more callbacks. onRefresh is empty because
		// pull-to-refresh is turned off.
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The click position is shifted down by one before indexing objs. Only CacheApp
				// entries open the details screen, so the top-apps list element does not react
				// here.
				if (objs != null && objs.size() > 0 && objs.get(position - 1) instanceof CacheApp) {
					CacheApp app = (CacheApp) objs.get(position - 1);
					Intent intent = new Intent(getApplicationContext(),
							AppDetailActivity.class);
					intent.putExtra(AppDetailActivity.AppId, app.getId());
					intent.putExtra(AppDetailActivity.AppName, app.getName());
					// Started for a result so onActivityResult can redraw the rows when the user
					// returns.
					startActivityForResult(intent, SettingManager.AppDetailActivity_ForResult);
				}
			}
		});
		appTopDisplayType = PreferenceUtil.getInstance(
				getApplicationContext()).queryPersistSysString(
				"appTopDisplayType");
		appDisplayType = PreferenceUtil.getInstance(AppCategoryActivity.this)
				.queryPersistSysString("appDisplayType");

		emptyView = SeuUtil.setListEmptyView(getApplicationContext(), listView,
				R.drawable.iportal_loading);

		try {
			// On first creation isLoading still holds its initial false, so the first page load
			// always starts here.
			if (!isLoading) {
				objs.clear();
				if (Urls.AppItemHasDelete == ConfigConstant.AppItemHasDelete_Need) {
					appListViewDelAdapter.notifyDataSetChanged();
				} else {
					appListViewAdapter.notifyDataSetChanged();
				}
				isLoading = true;
				initData();
			}
		} catch (Exception e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
	}

	private void initActionBar() {
		// The custom layout replaces the default home, logo and title parts of the action bar.
		final ActionBar actionBar = activity.getSupportActionBar();
		actionBar.setCustomView(R.layout.actionbar_common_two);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		View view = actionBar.getCustomView();

		LinearLayout leftActionBar = (LinearLayout) view
				.findViewById(R.id.left_actionbar_base);
		// The back area cancels pending requests before closing; see backListener.
		leftActionBar.setOnClickListener(backListener);
		dynamicAddSkinEnableView(leftActionBar, "background",
				R.drawable.app_bg);
		
		TextView textView = (TextView) view
				.findViewById(R.id.title_actionbar_base);
		textView.setText(categoryName);

		// 默认栏样式时使用红色配色
		if (SettingManager.getInitBarNum(activity) == 0) {
			RelativeLayout action_common_two = (RelativeLayout) view
					.findViewById(R.id.action_common_two);
			action_common_two.setBackgroundColor(getResources().getColor(
					R.color.suda_bg));
			leftActionBar.setBackgroundColor(getResources().getColor(
					R.color.suda_bg));

			ImageView leftFun = (ImageView) findViewById(R.id.leftFun_actionbar_base);
			leftFun.setImageResource(R.drawable.red_back);

			textView.setTextColor(getResources().getColor(R.color.actionbar_bg_normal));

			LinearLayout rightActionBar = (LinearLayout) view
					.findViewById(R.id.right_actionbar_base);
			rightActionBar.setBackgroundColor(getResources().getColor(
					R.color.suda_bg));
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning from the details screen only redraws the existing rows; nothing is fetched or
		// re-read.
		if (requestCode == SettingManager.AppDetailActivity_ForResult) {
			if (Urls.AppItemHasDelete == ConfigConstant.AppItemHasDelete_Need) {
				appListViewDelAdapter.notifyDataSetChanged();
			} else {
				appListViewAdapter.notifyDataSetChanged();
			}
		} else {
			try {
				// After a successful login, with no load running, the list is cleared and initData
				// runs again. The fetch methods read MainActivity.isLogin again to choose between
				// the logged-in and anonymous URLs.
				if (requestCode == SettingManager.LoginActivity_ForResult
						&& resultCode == RESULT_OK && !isLoading) {
					objs.clear();
					if (Urls.AppItemHasDelete == ConfigConstant.AppItemHasDelete_Need) {
						appListViewDelAdapter.notifyDataSetChanged();
					} else {
						appListViewAdapter.notifyDataSetChanged();
					}
					isLoading = true;
					initData();
				}
			} catch (Exception e) {
				e.printStackTrace();
				SeuLogUtil.error(e);
			}
		}
	}

	/**
	 * Picks the data source for the next page. Example: category 5, user id 7, offset 0 on the
	 * recommend tab gives the key "5getReAppFromNet_20_1_7_0". If the time stored under that key
	 * is not recent by DateUtil.isInTwentyMinutes, the page is fetched; otherwise it is read from
	 * the database.
	 */
	private void initData() {
		if (NetWorkHelper.isNetworkAvailable(getApplicationContext())) {
			if (state == 0) {// 推荐
				if (raHandler != null) {
					SeuHttpClient.getClient().cancel(raHandler);
				}
				long refreshTime = PreferenceUtil
						.getInstance(getApplicationContext())
						.queryCacheSysLong(
								appCategoryId
										+ "getReAppFromNet_20_1_"
										+ SeuMobileUtil.getCurrentUserId()
										+ "_"
										+ beginIndex);

				if (!DateUtil.isInTwentyMinutes(refreshTime)) { 
					getReAppFromNet();
				} else {
					readAppFromDb();
				}
			} else {// 排行
				if (reHandler != null) {
					SeuHttpClient.getClient().cancel(reHandler);
				}
				long refreshTime = PreferenceUtil
						.getInstance(getApplicationContext())
						.queryCacheSysLong(
								appCategoryId
										+ "getRaAppFromNet_20_1_"
										+ SeuMobileUtil.getCurrentUserId()
										+ "_"
										+ beginIndex);

				if (!DateUtil.isInTwentyMinutes(refreshTime)) {
					getRaAppFromNet();
				} else {
					readAppFromDb();
				}
			}
		} else {
			// With no network, each tab and page is read from whatever rows earlier fetches
			// stored.
			readAppFromDb();
		}
	}

	/**
	 * Fetches one page of ranked apps for the category at beginIndex and hands the parsed rows to
	 * insertAppToDb.
	 */
	private void getRaAppFromNet() {

		final RequestParams params = new RequestParams();
		String url;
		if (MainActivity.isLogin) {// 当前为登录状态
			url = Urls.Query_Apps_URL;
		} else {// 当前处于匿名状态
			url = Urls.Query_Apps_Anony_URL;
		}

		params.put("beginIndex", beginIndex);
		// Display type "4" sends page size 0, while dhQuery pages the stored rows itself.
		if (appDisplayType.equals("4")) {
			params.put("pageSize", 0);
		} else {
			params.put("pageSize", SettingManager.PageSize);
		}
		params.put("appCategoryId", appCategoryId);

		params.setNeedLogin(MainActivity.isLogin);

		raHandler = SeuHttpClient.getClient().post(url, params, new SudyJsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// The timestamp is saved before the body is checked. Any success callback, even
				// one whose result is not "1", marks this page fresh, so loads inside the window
				// read the database instead.
				PreferenceUtil
						.getInstance(getApplicationContext())
						.saveCacheSys(
								appCategoryId + "getRaAppFromNet_20_1_"
										+ SeuMobileUtil.getCurrentUserId() + "_"
										+ beginIndex,
								System.currentTimeMillis());
				if (response != null) {
					try {
						// Only result "1" stores new rows. Any other result logs the reason and
						// falls back to the rows already in the database.
						if (response.getString("result").equals("1")) {
							JSONArray data = response.getJSONArray("data");
							List<RankApp> apps = new ArrayList<RankApp>();
							for (int i = 0; i < data.length(); i++) {
								JSONObject object = data.getJSONObject(i);
								RankApp app = JSONObjectUtil
										.analysisRankApp(object);
								apps.add(app);
							}

							// The display is filled by readAppFromDb, which insertAppToDb calls
							// after writing, not from this parsed list.
							insertAppToDb(apps);

						} else {
							SeuLogUtil.error(TAG,
									response.getString("reason"));
							readAppFromDb();
						}
					} catch (JSONException e) {
						SeuLogUtil.error(e);
						readAppFromDb();
					}
				}
				super.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				// A failed request releases the guard without re-reading, so the list keeps
				// whatever it showed before.
				isLoading = false;
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});

	}

	/**
	 * Fetches one page of recommended apps. The data object carries two arrays: "tops" for the top
	 * apps and "recommends" for the list rows.
	 */
	private void getReAppFromNet() {

		final RequestParams params = new RequestParams();
		String url;
		if (MainActivity.isLogin) {// 当前为登录状态
			url = Urls.Query_Category_ReApp_URL;

		} else {// 当前处于匿名状态
			url = Urls.Query_Category_ReApp_Anony_URL;
		}

		params.put("beginIndex", beginIndex);
		if (appDisplayType.equals("4")) {
			params.put("pageSize", 0);
		} else {
			params.put("pageSize", SettingManager.PageSize);
		}
		params.put("appCategoryId", appCategoryId);

		params.setNeedLogin(MainActivity.isLogin);

		reHandler = SeuHttpClient.getClient().post(url, params, new SudyJsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				PreferenceUtil
						.getInstance(getApplicationContext())
						.saveCacheSys(
								appCategoryId + "getReAppFromNet_20_1_"
										+ SeuMobileUtil.getCurrentUserId() + "_"
										+ beginIndex,
								System.currentTimeMillis());

				if (response != null) {
					try {
						if (response.getString("result").equals("1")) {
							JSONObject data = response.getJSONObject("data");
							JSONArray tops = data.getJSONArray("tops");
							JSONArray recommends = data
									.getJSONArray("recommends");

							List<RecommendApp> rapps = new ArrayList<RecommendApp>();
							// Each top entry becomes a RecommendApp marked as a recommend top,
							// with ids converted from strings to long.
							for (int i = 0; i < tops.length(); i++) {
								RecommendApp rapp = new RecommendApp();
								JSONObject object = tops.getJSONObject(i);
								rapp.setId(Long.parseLong(object
										.getString("id")));
								rapp.setName(object.getString("name"));
								rapp.setPushShowUrl(object
										.getString("pushShowUrl"));
								rapp.setRecommendTop(true);
								rapp.setAppCategoryId(Long.parseLong(object
										.getString("categoryId")));
								rapps.add(rapp);

							}

							List<RecoApp> apps = new ArrayList<RecoApp>();
							for (int i = 0; i < recommends.length(); i++) {
								JSONObject object = recommends.getJSONObject(i);
								RecoApp app = JSONObjectUtil
										.analysisRecoApp(object);
								apps.add(app);
							}

							// Both lists are written in one pass, and the page is then re-read
							// from the database.
							insertAppToDb(rapps, apps);

						} else {
							SeuLogUtil.error(TAG,
									response.getString("reason"));
							readAppFromDb();
						}
					} catch (JSONException e) {
						SeuLogUtil.error(e);
						readAppFromDb();
					}
				}
				super.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				isLoading = false;
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}

	/**
	 * Appends the next page for the current tab from the database to objs, notifies the adapter
	 * and releases isLoading. Any exception is logged, and the guard then stays set.
	 */
	private void readAppFromDb() {

		try {
			List<RecoApp> recoApps = new ArrayList<RecoApp>();

			// 单独查询首页頂部的
			if (appTopDisplayType.equals("scroll")) {
				// The top apps are added as one list element, only on the first page, and only
				// when the list is not empty.
				List<RecommendApp> rapps = DBQueryUtil.queryReApps(
						getApplicationContext(), appCategoryId);
				if (beginIndex == 0) {
					if (rapps != null && rapps.size() > 0) {
						objs.add(rapps);
					}
				}
			}
			if (appDisplayType.equals("4")) {
				dhQuery();
			} else {
				normalQuery();
			}

			// Nothing at all to show, so the empty view switches from the loading image to the
			// no-apps image.
			if (objs.size() == 0) {
				emptyView.setMovieResource(R.drawable.no_app);
			}

			if (Urls.AppItemHasDelete == ConfigConstant.AppItemHasDelete_Need) {
				appListViewDelAdapter.notifyDataSetChanged();
			} else {
				appListViewAdapter.notifyDataSetChanged();
			}
			// Releasing the guard here lets onLoadMore start the next page.
			isLoading = false;

		} catch (Exception e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}

	}

	// appDisplayType为4,进行特殊查询
	private void dhQuery() throws SQLException {
		// dhQueryTotal rebuilds the cache only when beginIndex is 0, so later pages are slices of
		// that same snapshot.
		dhQueryTotal();
		if (state == 0) {// 推荐
			List<RecoApp> apps = new ArrayList<RecoApp>();
			long count = 0;
			// Worked example with 25 cached apps and a page size of 10. At offset 0, count is 10,
			// rows 0 to 9 are added and load-more stays on. At offset 20, 20 + 10 exceeds 25, so
			// count is 25, five rows are added, beginIndex becomes 25 and load-more turns off.
			if (beginIndex + SettingManager.PageSize > cacheRecoApps.size()) {
				count = cacheRecoApps.size();
			} else {
				count = beginIndex + SettingManager.PageSize;
			}

			if (cacheRecoApps.size() > 0) {
				for (int i = (int) beginIndex; i < count; i++) {
					apps.add(cacheRecoApps.get(i));
				}
			}

			objs.addAll(apps);
			listView.setPullRefreshEnable(false);
			// An empty slice turns load-more off. A short slice advances the offset and turns it
			// off. A full slice advances the offset and keeps it on, so an exact multiple of the
			// page size needs one more empty load to stop.
			if (apps == null || apps.size() == 0) {
				listView.setPullLoadEnable(false);
			} else {
				if (apps != null && apps.size() > 0
						&& apps.size() < SettingManager.PageSize) {
					beginIndex += apps.size();
					listView.setPullLoadEnable(false);
				} else {
					beginIndex += apps.size();
					listView.setPullLoadEnable(true);
				}
			}

		} else {// 排行
			List<RankApp> apps = new ArrayList<RankApp>();
			long count = 0;
			if (beginIndex + SettingManager.PageSize > cacheRankApps.size()) {
				count = cacheRankApps.size();
			} else {
				count = beginIndex + SettingManager.PageSize;
			}

			if (cacheRankApps.size() > 0) {
				for (int i = (int) beginIndex; i < count; i++) {
					apps.add(cacheRankApps.get(i));
				}
			}

			objs.addAll(apps);
			listView.setPullRefreshEnable(false);
			if (apps == null || apps.size() == 0) {
				listView.setPullLoadEnable(false);
			} else {
				if (apps != null && apps.size() > 0
						&& apps.size() < SettingManager.PageSize) {
					beginIndex += apps.size();
					listView.setPullLoadEnable(false);
				} else {
					beginIndex += apps.size();
					listView.setPullLoadEnable(true);
				}
			}

		}

	}

	/**
	 * In-memory snapshots of every row for the category, used only by display type "4", with
	 * installed apps moved to the end.
	 */
	List<RecoApp> cacheRecoApps = new ArrayList<RecoApp>();
	List<RankApp> cacheRankApps = new ArrayList<RankApp>();

	/**
	 * On the first page, reloads the tab's rows and splits them by whether
	 * AppOperationUtil.loadVersion finds an installed version. For example, [A, B installed, C]
	 * becomes [A, C, B]; each group keeps its order.
	 */
	private void dhQueryTotal() throws SQLException {
		if (beginIndex == 0) {// 第一次加载缓存数据
			if (state == 0) {// 推荐
				List<RecoApp> apps = DBQueryUtil.queryRecoApps(activity,
						appCategoryId, appTopDisplayType.equals("list"));

				cacheRecoApps.clear();
				List<RecoApp> installApps = new ArrayList<RecoApp>();
				for (RecoApp app : apps) {
					MicroApp insApp = AppOperationUtil.loadVersion(app.getId());
					if (insApp != null) {// 已安装的排到最后
						installApps.add(app);
					} else {
						cacheRecoApps.add(app);
					}
				}

				cacheRecoApps.addAll(installApps);

			} else {// 排行
				List<RankApp> apps = DBQueryUtil.queryRankApps(activity,
						appCategoryId, appTopDisplayType.equals("list"));
				cacheRankApps.clear();
				List<RankApp> installApps = new ArrayList<RankApp>();
				for (RankApp app : apps) {
					MicroApp insApp = AppOperationUtil.loadVersion(app.getId());
					if (insApp != null) {// 已安装的排到最后
						installApps.add(app);
					} else {
						cacheRankApps.add(app);
					}
				}

				cacheRankApps.addAll(installApps);
			}
		}

	}

	/**
	 * Reads rows from the database starting at beginIndex and applies the same rule as dhQuery for
	 * advancing the offset and turning load-more on or off.
	 */
	private void normalQuery() throws SQLException {

		List<RecoApp> recoApps = new ArrayList<RecoApp>();
		List<RankApp> rankApps = new ArrayList<RankApp>();

		if (state == 0) {// 推荐
			recoApps = DBQueryUtil.queryRecoApps(getApplicationContext(),
					appCategoryId, beginIndex);
			objs.addAll(recoApps);

			if (recoApps == null || recoApps.size() == 0) {
				listView.setPullLoadEnable(false);
			} else {
				if (recoApps != null && recoApps.size() > 0
						&& recoApps.size() < SettingManager.PageSize) {
					beginIndex += recoApps.size();
					listView.setPullLoadEnable(false);
				} else {
					beginIndex += recoApps.size();
					listView.setPullLoadEnable(true);
				}
			}
		} else {// 排行
			rankApps = DBQueryUtil.queryRankApps(getApplicationContext(),
					appCategoryId, beginIndex);
			objs.addAll(rankApps);

			if (rankApps == null || rankApps.size() == 0) {
				listView.setPullLoadEnable(false);
			} else {
				if (rankApps != null && rankApps.size() > 0
						&& rankApps.size() < SettingManager.PageSize) {
					beginIndex += rankApps.size();
					listView.setPullLoadEnable(false);
				} else {
					beginIndex += rankApps.size();
					listView.setPullLoadEnable(true);
				}
			}
		}
		listView.setPullRefreshEnable(false);

	}

	/**
	 * Stores a fetched recommend page. Each app is written to its own table, and a link row ties
	 * it to this category, with type 2 for top apps and type 0 for list apps.
	 */
	private void insertAppToDb(List<RecommendApp> rapps, List<RecoApp> apps) {
		try {
			rappDao = getHelper().getRappDao();
			recoAppDao = getHelper().getRecoAppDao();
			rankAppDao = getHelper().getRankAppDao();
			acDao = getHelper().getCategoryAppDao();

			// The first page replaces the category's stored data. Recommend rows with state 0 and
			// link rows of types 0 and 2 are deleted; rows with other states stay. Later pages
			// only add or update rows.
			if (beginIndex == 0) {
				rappDao.executeRaw(
						"delete from t_m_recommendapp where state=? and isGlobalTop=1 and appCategoryId=?",
						"0", "" + appCategoryId);
				recoAppDao
						.executeRaw(
								"delete from t_m_recoapp where state=? and appCategoryId=?",
								"0", "" + appCategoryId);
				acDao.executeRaw(
						"delete from t_m_appcategory_app where type=2 and appCategoryId=?",
						"" + appCategoryId);
				acDao.executeRaw(
						"delete from t_m_appcategory_app where type=0 and appCategoryId=?",
						"" + appCategoryId);
			}

			for (RecommendApp app : rapps) {
				rappDao.createOrUpdate(app);

				AppCategoryApp categoryApp = new AppCategoryApp();
				categoryApp.setAppId(app.getId());
				categoryApp.setAppCategoryId(appCategoryId);
				categoryApp.setSort(0);
				categoryApp.setType(2);
				// The link id joins app id, category id and type, for example "42_5_2". Fetching
				// the same app again therefore updates its link row instead of adding a second
				// one.
				categoryApp.setId(app.getId() + "_" + appCategoryId + "_2");
				acDao.createOrUpdate(categoryApp);
			}

			for (RecoApp app : apps) {
				recoAppDao.createOrUpdate(app);

				AppCategoryApp categoryApp = new AppCategoryApp();
				categoryApp.setAppId(app.getId());
				categoryApp.setAppCategoryId(appCategoryId);
				categoryApp.setSort(app.getSort());
				categoryApp.setType(0);
				categoryApp.setId(app.getId() + "_" + appCategoryId + "_0");
				acDao.createOrUpdate(categoryApp);
			}
			// Reads back from the database so the display reflects what was stored, including rows
			// kept by the delete filters.
			readAppFromDb();

		} catch (SQLException e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
	}

	/**
	 * Stores a fetched ranking page, with link rows of type 1, after clearing the category's
	 * state-0 rank rows on the first page.
	 */
	private void insertAppToDb(List<RankApp> apps) {
		try {

			rankAppDao = getHelper().getRankAppDao();
			acDao = getHelper().getCategoryAppDao();

			if (beginIndex == 0) {
				rankAppDao
						.executeRaw(
								"delete from t_m_rankapp where state=? and appCategoryId=?",
								"0", "" + appCategoryId);
				acDao.executeRaw(
						"delete from t_m_appcategory_app where type=1 and appCategoryId=?",
						"" + appCategoryId);
			}
			RankApp cachedApp;
			// When a stored row has state 1, its mainUrl and state are copied onto the fetched
			// app. createOrUpdate writes the whole object, so without this copy the server values
			// would overwrite them.
			for (RankApp app : apps) {
				cachedApp = rankAppDao.queryForId(app.getId());
				if (cachedApp != null && cachedApp.getState() == 1) {
					// 保持已保存的版本状态
					app.setMainUrl(cachedApp.getMainUrl());
					app.setState(1);
				}
			}

			for (RankApp app : apps) {
				rankAppDao.createOrUpdate(app);

				AppCategoryApp categoryApp = new AppCategoryApp();
				categoryApp.setAppId(app.getId());
				categoryApp.setAppCategoryId(appCategoryId);
				categoryApp.setSort(app.getSort());
				categoryApp.setType(1);
				categoryApp.setId(app.getId() + "_" + appCategoryId + "_1");
				acDao.createOrUpdate(categoryApp);
			}
			readAppFromDb();
		} catch (SQLException e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
	}

	/********************************** 刷新、加载更多 ***************************************/
	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// Ignored while a load is running, so fast scrolling cannot append the same page twice.
		if (!isLoading) {
			isLoading = true;
			// Display type "4" serves the next slice from memory with no request. Otherwise
			// initData runs with the advanced beginIndex, so each page has its own freshness key.
			if (appDisplayType.equals("4")) {
				readAppFromDb();
			} else {
				initData();
			}

		}
	}

	private View.OnClickListener rightListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent(AppCategoryActivity.this,
					SingleSearchActivity.class);
			intent.putExtra("category", "3");
			startActivity(intent);
		}
	};

	private View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Cancels the requests registered under the application context before the screen
			// closes.
			SeuHttpClient.getClient().cancelByContext(getApplicationContext());
			finish();
		}
	};

	@Override
	protected void onResume() {
		// Restarts image loading paused in onPause and clears the AppCollectUtil.isOpening flag
		// each time the screen comes back.
		ImageLoader.getInstance().resume();
		AppCollectUtil.isOpening = false;
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Pauses image loading while the screen is not in the foreground.
		ImageLoader.getInstance().pause();
		super.onPause();
	}

}
