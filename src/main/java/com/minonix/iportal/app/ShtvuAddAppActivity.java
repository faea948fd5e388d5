/*
 * Lets the user pick which apps appear in a collected list: a draggable grid at the top shows the
 * collected apps, and a list below, kept in step with a tab strip, shows each category's apps.
 * Loading starts in initView and initApp, which either fetch the app list from the server, replace
 * the local t_m_cacheapp table on a background task and then call initData, or call initData
 * straight away. initData fetches the categories and hands them to getCollectApp, which fills each
 * category from the database, rebuilds the tabs and the collected list, and swaps the loading view
 * for the content. The collected list shtvuCollectApps is one object held by both adapters and the
 * reorder listener, so it is cleared and refilled in place, never replaced. Leaving through either
 * button or the back key records RESULT_OK and a refresh flag.
 */
package com.minonix.iportal.app;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.j256.ormlite.dao.Dao;
import com.loopj.android.http.RequestParams;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.app.adapter.ShtvuAddAppAdapter;
import com.minonix.iportal.app.adapter.ShtvuGridViewAdapter;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.DBQueryUtil;
import com.minonix.iportal.db.app.AppCategory;
import com.minonix.iportal.db.app.CacheApp;
import com.minonix.iportal.event.CollectAppEvent;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.util.AppCategoryUtil;
import com.minonix.iportal.util.AppCollectUtil;
import com.minonix.iportal.util.JSONObjectUtil;
import com.minonix.iportal.util.NetWorkHelper;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.ReorderUtil;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.comTabView.OnTabSelectListener;
import com.minonix.iportal.util.comTabView.SkinSlidingTabLayout;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.minonix.iportal.view.DragSortShtvuGridView;
import com.minonix.iportal.view.GifMovieView;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * [用户添加APP]
 *
 */
@NBSInstrumented
public class ShtvuAddAppActivity extends SudyActivity {

	public NBSTraceUnit _nbs_trace;

	/**
	 * Assigned in insertAppToDb, on the background thread, each time that method runs.
	 */
	private Dao<CacheApp, Long> cappDao;

	private TextView cancelBtn;
	private TextView confirmBtn;

	/**
	 * Sent as beginIndex in the app request; nothing in this class changes it from 0.
	 */
	private long beginIndex = 0; // 开始分页

	private DragSortShtvuGridView dragSortShtvuGridView;

	private ShtvuGridViewAdapter gridViewAdapter;

	/**
	 * Categories shown in the bottom list; the recycler adapter holds this same list, so initData
	 * replaces its contents rather than the reference.
	 */
	private List<AppCategory> appCategoryData = new ArrayList<AppCategory>();

	/**
	 * Tab titles, one per category in the same order as appCategoryData and mFragments;
	 * MyPagerAdapter reads page titles from here by position.
	 */
	private List<String> indicData = new ArrayList<String>();

	private DBHelper dbHelper;

	/**
	 * Collected apps for the top grid, possibly followed by one add placeholder (type 5, marked
	 * last); shared by gridViewAdapter, appShtvuRecyAdapter and the reorder listener.
	 */
	private List<CacheApp> shtvuCollectApps = new ArrayList<CacheApp>();


	/**
	 * One SimpleCardFragment per tab title, rebuilt by getCollectApp; its size is the pager's page
	 * count.
	 */
	private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

	private MyPagerAdapter pagerAdapter;

	private SkinSlidingTabLayout tabIndictor;
	private ViewPager tabViewpager;

	private RecyclerView recyclerView;

	/**
	 * Static, so its value outlives each instance; getCollectApp sets it true when the collected
	 * count is exactly one below the limit, false when it is further below, and leaves it
	 * unchanged once the limit is reached.
	 */
	public static boolean istwl = false;


	/**
	 * Fetches the DBHelper once, on first use, and reuses it afterwards.
	 */
	private DBHelper getHelper() {
		if(dbHelper == null)
			dbHelper = DBHelper.getInstance(this);

		return dbHelper;
	}

	private ShtvuAddAppAdapter appShtvuRecyAdapter;

	/**
	 * Copied from the cached preference in initView; getCollectApp stores true in that preference
	 * after a completed load, so for the suda and hhu client types a later opening skips the
	 * network fetch and goes straight to initData.
	 */
	private boolean isNeedGetNet = false;

	private Intent intent;

	private LinearLayout rootLayout;

	private LinearLayout emptyLayout;

	private GifMovieView emptyView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(this.getClass().getName());
		super.onCreate(savedInstanceState);

		// Reports this page to the analytics event addCollect before the layout is built.
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("className", "ShtvuAddAppActivity");
		m.put("eventId", "addCollect");

		m.put("value", "添加应用编辑页");

		MobclickAgent.onEventObject(activity,
				"addCollect", m);
		setContentView(R.layout.activity_shtvu_add_app);
		initView();
		NBSAppInstrumentation.activityCreateEndIns();
	}


	private void initView() {
		intent = getIntent();
		isNeedGetNet =  PreferenceUtil.getInstance(this).queryCacheSysBoolean(SeuMobileUtil.isNeedGetNet);
		cancelBtn = (TextView) this.findViewById(R.id.cancel_edit);
		confirmBtn = (TextView) this.findViewById(R.id.confirm_edit);

		cancelBtn.setOnClickListener(this);
		confirmBtn.setOnClickListener(this);

		rootLayout = (LinearLayout) findViewById(R.id.add_layout);
		emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
		emptyView = (GifMovieView) findViewById(R.id.empty_view);
        emptyView.setMovieResource(R.drawable.iportal_loading);

		// The content stays hidden behind the loading animation until getCollectApp has filled
		// both lists.
		rootLayout.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.VISIBLE);



		dragSortShtvuGridView = (DragSortShtvuGridView) this
				.findViewById(R.id.addapp_gridview);

		tabIndictor = (SkinSlidingTabLayout) this.findViewById(R.id.tl_2);
		// 顶部指示器
		tabViewpager = (ViewPager) this.findViewById(R.id.tab_viewpager);
		pagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
		tabViewpager.setAdapter(pagerAdapter);
		tabIndictor.setViewPager(tabViewpager);

		recyclerView = (RecyclerView) this.findViewById(R.id.app_Recy);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));

		// 顶部应用适配器
		gridViewAdapter = new ShtvuGridViewAdapter(this, shtvuCollectApps,
				0, shtvuCollectApps);
		dragSortShtvuGridView.setAdapter(gridViewAdapter);
		// Dragging a grid item reorders shtvuCollectApps through ShtvuSpecialOnReorderListener.
		dragSortShtvuGridView
				.setOnReorderingListener(new ShtvuSpecialOnReorderListener(gridViewAdapter,
						shtvuCollectApps));
		// 底部应用适配器
		appShtvuRecyAdapter = new ShtvuAddAppAdapter(this, appCategoryData,
				shtvuCollectApps);
		recyclerView.setAdapter(appShtvuRecyAdapter);

		// Picking a tab moves the pager and scrolls the bottom list so the category at the same
		// index is at the top; this relies on list positions matching tab positions one to one.
		tabIndictor.setOnTabSelectListener(new OnTabSelectListener() {
			@Override
			public void onTabSelect(int position) {
				tabViewpager.setCurrentItem(position);
				tabIndictor.setCurrentTab(position);
				moveToPosition(recyclerView,position);

			}

			@Override
			public void onTabReselect(int position) {

			}
		});
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener (){

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);

			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				// The reverse direction: the index of the first visible category becomes the
				// pager's current page, so the tabs follow the list while the user scrolls.
				LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
				int position = layoutManager.findFirstVisibleItemPosition();
				tabViewpager.setCurrentItem(position);

			}
		});

		initApp();
	}

	/**
	 * Chooses the load path by client type: for suda and hhu the network fetch runs only while
	 * isNeedGetNet is false, and otherwise initData reads the cached data; every other client type
	 * fetches whenever the network is available. With no network nothing is loaded and the loading
	 * view stays shown.
	 */
	private void initApp() {
		if (Urls.TargetType == ConfigConstant.ClientType_suda || Urls.TargetType == ConfigConstant.ClientType_hhu) {
			if (!isNeedGetNet) {
				if (NetWorkHelper.isNetworkAvailable(this)) {

					getAppFromNet();
				}
			} else {
				if (isNeedGetNet && NetWorkHelper.isNetworkAvailable(this)) {
					initData();
				}
			}
		} else {
			if (NetWorkHelper.isNetworkAvailable(this)) {
				getAppFromNet();
			}
		}
	}

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);
		// Cancel and confirm do exactly the same thing: both leave through back().
		switch (v.getId()) {
			case R.id.cancel_edit:
				back();
				break;
			case R.id.confirm_edit:
				back();
				break;
			default:
				break;

		}
		NBSActionInstrumentation.onClickEventExit();
	}

	@Override
	public void onBackPressed() {
		// back() records the result and the refresh flag before the superclass call finishes the
		// activity.
		back();
		super.onBackPressed();
	}

	/**
	 * The persistent isRefreshCollect flag is written on every exit path, cancel included, so it
	 * is set even when the user changed nothing.
	 */
	private void back() {
		this.setResult(RESULT_OK);
		PreferenceUtil.getInstance(this).savePersistSys("isRefreshCollect", true);
		this.finish();
	}

	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
		super.onResume();
		// The check is needed because onResume runs again after every pause and EventBus throws
		// when an already registered subscriber registers again; the matching unregister is in
		// onDestroy.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Replaces the cached app table off the main thread and then continues to initData on the main
	 * thread; a database error is only logged, and the list still reaches onPostExecute.
	 */
	class MyInsertDBTask extends
			AsyncTask<Object, Integer, List<CacheApp>> {

		@Override
		protected List<CacheApp> doInBackground(Object... params) {
			List<CacheApp> appList = (List<CacheApp>) params[0];

			try {
				insertAppToDb(appList);
			} catch (Exception e) {
				SeuLogUtil.error(e);
			}

			return appList;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();


		}

		@Override
		protected void onPostExecute(List<CacheApp> appList) {
			// Same client-type rule as initApp: for suda and hhu, initData runs here only when
			// isNeedGetNet is false.
			if (Urls.TargetType == ConfigConstant.ClientType_suda || Urls.TargetType == ConfigConstant.ClientType_hhu) {
				if (!isNeedGetNet) {
					initData();
				}
			} else {
				initData();
			}
			super.onPostExecute(appList);
		}
	}


	/**
	 * Posts for the full app list, using the logged-in URL when a current user exists and the
	 * anonymous one otherwise. On result "1" each entry of data.ranks is parsed into a CacheApp
	 * and the whole list goes to MyInsertDBTask, and an empty list still clears the table and
	 * switches the animation to the no-data image. Any other result shows the no-data image and
	 * logs the server's reason; a failure or a null response leaves the loading view up.
	 */
	private void getAppFromNet() {

		RequestParams params = new RequestParams();
		String url;
		if (SeuMobileUtil.getCurrentUser() != null) {
			url = Urls.Query_Index_App_URL;
			params.setNeedLogin(true);
		} else {
			url = Urls.Query_Index_App_Anony_URL;
			params.setNeedLogin(false);
		}
		params.put("beginIndex", beginIndex);
		params.put("pageSize", 0);

		SeuHttpClient.getClient().post(url, params,
				new SudyJsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
										  Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  JSONObject response) {
						if (response != null) {
							try {
								if (response.getString("result").equals("1")) {
									JSONObject jsonObject = response
											.getJSONObject("data");
									JSONArray ranks = jsonObject
											.getJSONArray("ranks");

									List<CacheApp> appList = new ArrayList<CacheApp>();

									for (int i = 0; i < ranks.length(); i++) {
										JSONObject app = ranks.getJSONObject(i);
										CacheApp cacheApp = JSONObjectUtil.analysisCacheApp(app);
										appList.add(cacheApp);
									}
									MyInsertDBTask insertDBTask = new MyInsertDBTask();
									insertDBTask.execute(appList);
									if (appList.size() == 0) {

										emptyLayout.setVisibility(View.VISIBLE);
										emptyView.setMovieResource(R.drawable.no_data);

									}
								} else {
									emptyView.setMovieResource(R.drawable.no_data);
									SeuLogUtil.error("TAG",
											response.getString("reason"));
								}
								super.onSuccess(statusCode, headers, response);
							} catch (Exception e) {
								e.printStackTrace();
								SeuLogUtil.error(e);
							}
						}
					}
				});
	}

	/**
	 * Rebuilds the screen from the database: for each category it loads the child apps and adds a
	 * tab title and a fragment, then refreshes the tabs, pager, collected list and both adapters
	 * and reveals the content. Called from initData's listener and from onReciveChat.
	 */
	private void getCollectApp() {

		indicData.clear();
		mFragments.clear();
		for (int i = 0; i < appCategoryData.size(); i++) {
			String pageTitle = appCategoryData.get(i).getName();
			indicData.add(pageTitle);

			int categoryId = (int) appCategoryData.get(i).getCategoryId();
			// Category id -1 gets the collected apps from AppCollectUtil; every other id is looked
			// up in the cached table.
			if (categoryId != -1) {
				// The pattern needs a comma on both sides of the id, so for id 3 it matches
				// ',1,3,7,' but not ',13,'; only rows with canEnter = 1 are kept, ordered by sort.
				String sql = "select a.* from t_m_cacheapp a  where a.categoryIds like '%,"
						+ categoryId
						+ ",%' and a.canEnter = 1 order by a.sort ;";
				final List<CacheApp> apps = DBQueryUtil.list(sql, CacheApp.class);
				appCategoryData.get(i).setChildrenApps(apps);
			} else {
				final List<CacheApp> apps = AppCollectUtil.listCollect();
				appCategoryData.get(i).setChildrenApps(apps);
			}

		}

		for (String title : indicData) {

			mFragments.add(SimpleCardFragment.getInstance(title));

		}


		tabIndictor.notifyDataSetChanged();
		pagerAdapter.notifyDataSetChanged();

		List<CacheApp> collectApps = AppCollectUtil.listCollect();

		shtvuCollectApps.clear();
		shtvuCollectApps.addAll(collectApps);
		String canAddCount;
		if(Urls.TargetType == ConfigConstant.ClientType_luas){
			canAddCount = "16";
		}else{
			canAddCount = PreferenceUtil.getInstance(activity).queryPersistSysString(SeuMobileUtil.SP_IndexCanAddCollectCount);
		}
		// The add placeholder is appended while the collected count is below limit - 1 or equal to
		// it: with the luas limit of 16, 14 apps give the placeholder with istwl false, 15 give it
		// with istwl true, and 16 or more give no placeholder.
		if (AppCollectUtil.listCollect()
				.size() < Integer.parseInt(canAddCount) - 1) {

			CacheApp lastItem = new CacheApp();
			lastItem.setType(5);
			lastItem.setLast(true);
			lastItem.setDownload(true);
			// The placeholder's icon URL is the drawable's resource id written as text.
			lastItem.setIconUrl(String.valueOf(R.drawable.ztj));
			shtvuCollectApps.add(lastItem);
			istwl = false;

		} else if (AppCollectUtil.listCollect()
				.size() == Integer.parseInt(canAddCount) - 1) {
			CacheApp lastItem = new CacheApp();
			lastItem.setType(5);
			lastItem.setLast(true);
			lastItem.setDownload(true);
			lastItem.setIconUrl(String.valueOf(R.drawable.ztj));
			shtvuCollectApps.add(lastItem);
			istwl = true;
		}
		appShtvuRecyAdapter.setCollectApps(shtvuCollectApps);
		gridViewAdapter.notifyDataSetChanged();
		appShtvuRecyAdapter.notifyDataSetChanged();
		emptyLayout.setVisibility(View.GONE);
		rootLayout.setVisibility(View.VISIBLE);

		PreferenceUtil.getInstance(this).saveCacheSys(SeuMobileUtil.isNeedGetNet, true);

	}

	/**
	 * Deletes every cached app before writing the new list, so apps the server no longer returns
	 * are removed; createOrUpdate means list entries with the same id end up as one row.
	 */
	private void insertAppToDb(List<CacheApp> apps) {
		try {
			cappDao = getHelper().getCacheAppDao();
			cappDao.executeRaw("delete from t_m_cacheapp");


			for (CacheApp app : apps) {
				cappDao.createOrUpdate(app);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
	}

	/**
	 * Asks AppCategoryUtil for the categories; the listener ignores a null or empty result, which
	 * leaves the loading view shown, and otherwise replaces appCategoryData in place and calls
	 * getCollectApp.
	 */
	private void initData() {

		AppCategoryUtil queryCategoryUtil = new AppCategoryUtil(this, 0);
		queryCategoryUtil
				.setQueryNetListener((cates) -> {
					if (cates != null && cates.size() > 0) {
						appCategoryData.clear();
						appCategoryData.addAll(cates);
						appShtvuRecyAdapter.notifyDataSetChanged();
						indicData.clear();
						getCollectApp();
					}
				});

		queryCategoryUtil.queryCategorys();

	}

	/**
	 * Serves pages and titles straight from mFragments and indicData, so those two lists must have
	 * the same length whenever notifyDataSetChanged is called.
	 */
	private class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {

			return indicData.get(position);
		}

		@Override
		public Fragment getItem(int position) {

			return mFragments.get(position);

		}

	}

	class ShtvuSpecialOnReorderListener implements DragSortShtvuGridView.OnReorderingListener {

		private ShtvuGridViewAdapter adapter;

		private List<CacheApp> collectData;



		public ShtvuSpecialOnReorderListener(ShtvuGridViewAdapter adapter,
											List<CacheApp> collectData) {
			this.adapter = adapter;
			this.collectData = collectData;
		}

		/**
		 * Moves the dragged item in the adapter, then passes the shared collected list to
		 * ReorderUtil before the grid is redrawn.
		 */
		@Override
		public void onReordering(int originalPosition, int newPosition) {
			adapter.reorder(originalPosition, newPosition);

			ReorderUtil.getInstance().reorder(collectData);


			adapter.notifyDataSetChanged();

		}
	}

	/**
	 * Scrolls so that item n sits at the top edge with zero offset, then turns on stack-from-end
	 * in the layout manager.
	 */
	public static void moveToPosition(RecyclerView recyclerView, int n) {
		LinearLayoutManager mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
		mLayoutManager.scrollToPositionWithOffset(n, 0);
		mLayoutManager.setStackFromEnd(true);
	}

	/**
	 * Delivered on the main thread; only events with type 1 trigger a full rebuild of the tabs and
	 * lists.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onReciveChat(CollectAppEvent event) {
		if (event.type == 1) {
			getCollectApp();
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
	public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
		super.onStop();
	}

}
