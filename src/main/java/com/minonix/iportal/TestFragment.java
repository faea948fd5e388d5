/*
 * Loads the catalogue of apps for the app screen and shows the user's collected apps in a grid.
 * When the network is available, it posts to one of two index URLs, chosen by whether the user is
 * logged in. The returned apps are written to the t_m_cacheapp table by a background task. After
 * that task, it asks AppCategoryUtil for categories and, if any come back, rebuilds per-category
 * app lists from the cache and refreshes the grid. Static flags in SeuMobileAppliaction record
 * edit mode and are reset as the fragment is torn down.
 */
package com.minonix.iportal;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.astuetz.ListViewTabStrip;
import com.j256.ormlite.dao.Dao;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.minonix.iportal.app.AppShtvuListAdapter;
import com.minonix.iportal.app.AppGenchSearchActivity;
import com.minonix.iportal.app.ShtvuGridViewAdapter;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.DBQueryUtil;
import com.minonix.iportal.db.app.AppCategory;
import com.minonix.iportal.db.app.CacheApp;
import com.minonix.iportal.events.BusProvider;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.util.AppCategoryUtil;
import com.minonix.iportal.util.AppCollectUtil;
import com.minonix.iportal.util.JSONObjectUtil;
import com.minonix.iportal.util.NetWorkHelper;
import com.minonix.iportal.util.QueryNetListener;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.view.GifMovieView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class TestFragment extends SudyFragment {
	/**
	 * Overwritten by every newInstance call, so it holds only the most recently created fragment.
	 */
	private static TestFragment testFragment;
	private TextView appCompleteView,appEditView;
	private ImageView searchView;
	private TextView textView;
	private LinearLayout emptyLayout;
	private GifMovieView emptyView;
	private ListViewTabStrip indicator;
	private ListView listView;
	private AppShtvuListAdapter appGenListAdapter;
	/**
	 * Walked by getCollectApp, which gives each entry its child apps; nothing in this class adds
	 * entries to it.
	 */
	private List<AppCategory> appCategoryData = new ArrayList<AppCategory>();
	/**
	 * Rebuilt from scratch on each getCollectApp, holding the category names in the same order as
	 * appCategoryData.
	 */
	private List<String> indicData = new ArrayList<String>();
	private ShtvuGridViewAdapter shtvuGridViewAdapter ;
	List<AppCategory> categoryList = new ArrayList<AppCategory>();

	private DBHelper dbHelper = null;
	private Dao<CacheApp, Long> cappDao;

	/**
	 * Sent as the request's beginIndex; no code in this class changes it from 0.
	 */
	private long beginIndex = 0;

	/**
	 * This same list object is handed to shtvuGridViewAdapter, and getCollectApp clears and
	 * refills it in place before notifying that adapter.
	 */
	private List<CacheApp> collectApps = new ArrayList<CacheApp>();

	private GridView dragSortShtvuGridView ;

	public static TestFragment newInstance() {
		testFragment = new TestFragment();
		return testFragment;
	}

	/**
	 * Creates the helper lazily on first use from the hosting activity and then reuses it.
	 */
	private DBHelper getHelper() {
		if (dbHelper == null) {
			dbHelper = DBHelper.getInstance(activity);
		}
		return dbHelper;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_shtvu_app, null);
		
		// Sets up the custom action bar before any views are looked up on the activity.
		initActionBar();
		try {
			// On failure the error is only printed and cappDao stays unset; insertAppToDb fetches
			// the DAO again for itself.
			cappDao = getHelper().getCacheAppDao();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		// Starts the network load before the grid and its adapter below are assigned;
		// getCollectApp, which runs after the load, depends on both.
		initApp();
		
		// The edit, complete and search controls are found on the activity, not on the fragment's
		// inflated view.
		appEditView = (TextView)activity.findViewById(R.id.app_edit);
		appEditView.setOnClickListener(appEditViewListener);
		
		appCompleteView = (TextView)activity.findViewById(R.id.app_complete);
		appCompleteView.setOnClickListener(appCompleteViewListener);
		
		searchView = (ImageView)activity.findViewById(R.id.search);
		searchView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(activity, AppGenchSearchActivity.class);
				startActivity(intent);
			}
		});

        textView = (TextView) view.findViewById(R.id.remind);
		dragSortShtvuGridView = (GridView) view.findViewById(R.id.app_shtvu_fav);
		shtvuGridViewAdapter = new ShtvuGridViewAdapter(activity, collectApps , 0 );
		dragSortShtvuGridView.setAdapter(shtvuGridViewAdapter);
		
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		ImageLoader.getInstance().resume();
		// 注册
		BusProvider.getInstance().register(this);
	}

	@Override
	public void onDestroyView() {
		// Clears the shared index edit flag whenever this fragment's view is torn down.
		SeuMobileAppliaction.indexAppEdit = false;
		super.onDestroyView();
	}

	private void initApp() {
		// When offline, no request is made, so the grid keeps the empty collectApps list it was
		// created with.
		if (NetWorkHelper.isNetworkAvailable(activity)) {
			getAppFromNet();
		}
	}

	private View.OnClickListener appEditViewListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			// Sets a static flag in SeuMobileAppliaction, so the edit state is visible beyond this
			// fragment; the complete button and recoverAppEdit clear it.
			SeuMobileAppliaction.genAppEdit = true ;
		}
	};
	
	private View.OnClickListener appCompleteViewListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			SeuMobileAppliaction.genAppEdit = false ;
		}
	};
	
	/**
	 * Runs after the cache insert; the category query reports back through the listener rather
	 * than by returning a value.
	 */
	private void initData() {
		AppCategoryUtil util = new AppCategoryUtil(activity,0);
		util.setQueryNetListener(new QueryNetListener<AppCategory>() {
			
			@Override
			public void queryDone(List<AppCategory> result) {
				// A null or empty category result leaves the per-category lists and the grid
				// untouched.
				if (result != null && result.size() > 0) {
					getCollectApp();
				}
			}
		});
		util.queryCategorys();
	}
	
	private void getCollectApp() {
		indicData.clear();
		for (int i = 0; i < appCategoryData.size(); i++) {
			String name = appCategoryData.get(i).getName();
			indicData.add(name);
			int typeId = (int) appCategoryData.get(i).getId();
			// An id of -1 marks a category filled from the collected apps instead of from a query
			// on the cache table.
			if (typeId != -1) {
				// Commas around the id make the LIKE match whole ids only. For example, typeId 5
				// matches categoryIds ",3,5,8," but not ",15,".
				String sql = "select a.* from t_m_cacheapp a  where a.categoryIds like '%," + typeId + ",%' ;";
				List<CacheApp> typeApps = DBQueryUtil.list(sql, CacheApp.class);
				appCategoryData.get(i).setChildrenApps(typeApps);
			} else {
				List<CacheApp> typeApps = AppCollectUtil.listCollect();
				appCategoryData.get(i).setChildrenApps(typeApps);
			}
		}
		// Refilled from AppCollectUtil even when no category was processed, then the adapter is
		// notified so the grid redraws.
		collectApps.clear();
		collectApps.addAll(AppCollectUtil.listCollect());
		shtvuGridViewAdapter.notifyDataSetChanged();
		// The remind text is shown in place of the grid whenever the adapter holds no items.
		dragSortShtvuGridView.setEmptyView(textView);
	}

	private void initActionBar() {
		ActionBar actionBar = activity.getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.actionbar_bg_app));
		actionBar.setDisplayHomeAsUpEnabled(false);

		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setCustomView(R.layout.actionbar_app_gen);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.show();
		
		LinearLayout action_app_gen = (LinearLayout)activity.findViewById(R.id.action_app_gen);
		// Registers both action bar containers for skinning, so their backgrounds follow the
		// current skin and start from the given resources.
		dynamicAddSkinView(action_app_gen, "background", R.color.actionbar_bg_normal);
		
		LinearLayout right_actionbar_app = (LinearLayout)activity.findViewById(R.id.right_actionbar_app);
		dynamicAddSkinView(right_actionbar_app, "background", R.drawable.app_bg);
	}

	/**
	 * Chooses the logged-in or anonymous index URL from MainActivity.isLogin and tells the request
	 * the same thing through setNeedLogin.
	 */
	private void getAppFromNet() {
		RequestParams params = new RequestParams();
		String url = "";
		if (MainActivity.isLogin) {
			url = Urls.Query_Index_App_URL;
		} else {
			url = Urls.Query_Index_App_Anony_URL;
		}
		params.put("beginIndex", beginIndex);
		// The request always asks for a page size of 0 starting at beginIndex.
		params.put("pageSize", 0);
		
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
						// Only a result of "1" counts as success; any other value logs the
						// server's reason and writes nothing.
						if (response.getString("result").equals("1")) {
							JSONArray ranks = response.getJSONObject("data").getJSONArray("ranks");
							List<CacheApp> apps = new ArrayList<CacheApp>();
							for (int i = 0; i < ranks.length(); i++) {
								JSONObject object = ranks.getJSONObject(i);
								CacheApp app = JSONObjectUtil.analysisCacheApp(object);
								apps.add(app);
							}
							// The parsed list is stored on a background thread, and its completion
							// starts the category refresh.
							new MyInsertDBTask().execute(apps);
						} else {
							SeuLogUtil.error(TestFragment.this.TAG, response.getString("reason"));
						}
						// Reached only for a non-null response; a parsing exception skips it and
						// is logged instead.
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
	 * Moves the table rewrite off the main thread; onPostExecute then calls initData back on the
	 * main thread.
	 */
	class MyInsertDBTask extends AsyncTask<Object, Integer, List<CacheApp>> {

		@Override
		protected List<CacheApp> doInBackground(Object... params) {
			List<CacheApp> apps = (List<CacheApp>) params[0];
			try {
				insertAppToDb(apps);
			} catch (Exception e) {
				SeuLogUtil.error(e);
			}
			// The list is returned even when the insert failed, so initData still runs afterwards.
			return apps;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(List<CacheApp> result) {
			initData();
			super.onPostExecute(result);
		}

	}

	/**
	 * Deletes every cached row first, so the table then holds exactly the latest server list. An
	 * empty list leaves the table empty, and a failed delete skips all inserts.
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
	
	@Override
	public void onDestroy() {
		SeuMobileAppliaction.genAppEdit = false ;
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Pairs with onResume, so the fragment listens on the event bus and lets images load only
		// while it is in the foreground.
		ImageLoader.getInstance().pause();
		// 反注册
		BusProvider.getInstance().unregister(this);
	}
	
	/**
	 * Lets other code leave edit mode by clearing the same static flag that the complete button
	 * clears.
	 */
	public void recoverAppEdit(){
		SeuMobileAppliaction.genAppEdit = false ;
	}

}
