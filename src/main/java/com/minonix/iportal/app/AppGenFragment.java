/*
 * Builds the app center: a list of app categories with a tab strip over it, led by a "收藏" group of
 * collected apps, plus edit, done and search buttons in a custom action bar. If the network is up
 * when the view is created, it posts for the app ranking list. The parsed apps replace the local
 * cache table on a background task, and then the categories are queried and each is filled with
 * the cached apps carrying its id. Edit mode lives in SeuMobileAppliaction.genAppEdit, and
 * initEditView shows the button that matches it. While resumed, the fragment listens on the event
 * bus: CollectAppEvent type 1 rebuilds the groups and type 2 enters edit mode.
 */
package com.minonix.iportal.app;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.astuetz.ListViewTabStrip;
import com.j256.ormlite.dao.Dao;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Subscribe;
import com.minonix.iportal.MainActivity;
import com.minonix.iportal.R;
import com.minonix.iportal.SeuMobileAppliaction;
import com.minonix.iportal.SudyFragment;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.DBQueryUtil;
import com.minonix.iportal.db.app.AppCategory;
import com.minonix.iportal.db.app.CacheApp;
import com.minonix.iportal.events.BusProvider;
import com.minonix.iportal.event.CollectAppEvent;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.ui.common.UICommonUtil;
import com.minonix.iportal.util.AppCategoryUtil;
import com.minonix.iportal.util.AppCollectUtil;
import com.minonix.iportal.util.JSONObjectUtil;
import com.minonix.iportal.util.NetWorkHelper;
import com.minonix.iportal.util.QueryNetListener;
import com.minonix.iportal.util.SettingManager;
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

public class AppGenFragment extends SudyFragment {

    private ListViewTabStrip indicator;
	private ListView listView;
    private GifMovieView emptyView;
    private LinearLayout emptyLayout;
    private List<AppCategory> appCategoryData = new ArrayList<AppCategory>();
    private List<String> indicData = new ArrayList<String>();
    private AppShtvuListAdapter appGenListAdapter;
    List<AppCategory> categoryList = new ArrayList<AppCategory>();
    private TextView appEditView;
    private TextView appCompleteView;
	private ImageView searchView;
    private static AppGenFragment appGenFragment;
    private  Dao<CacheApp, Long> cappDao;
    private DBHelper dbHelper = null;
    private long beginIndex = 0;
   private List<CacheApp> collectApps = new ArrayList<CacheApp>();
	
    public static AppGenFragment newInstance() {
    	appGenFragment = new AppGenFragment();
    	return appGenFragment;
    }
    
	/**
	 * Looks up the DBHelper once with the host activity and reuses it afterwards.
	 */
	private DBHelper getHelper() {
		if (dbHelper == null) {
			dbHelper = DBHelper.getInstance(activity);
		}
		return dbHelper;
	}

	/**
	 * Delivered only between the bus registration in onResume and unregistration in onPause. Type
	 * 1 returns early while no categories have loaded, because getCollectApp reads index 0.
	 */
	@Subscribe public void onReciveChat(CollectAppEvent event) { 
		if(event.type ==1) {
			if (appCategoryData.isEmpty()) {
				return;
			}
			getCollectApp();
			appGenListAdapter.notifyDataSetChanged();
		} else if(event.type == 2) {
			SeuMobileAppliaction.genAppEdit = true;
			initEditView();
		}
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		final View view = inflater.inflate(R.layout.fragment_gen_app, null);
		// Must run first: it assigns appEditView, appCompleteView and searchView, and listeners
		// are attached to them just below.
		initActionBar();
		
		try {
			// A failure here is only printed. insertAppToDb fetches the DAO again before writing.
			cappDao = getHelper().getCacheAppDao();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	
		emptyView = (GifMovieView) view.findViewById(R.id.gench_empty_view);
		emptyView.setMovieResource(R.drawable.iportal_loading);
		emptyLayout = (LinearLayout)view.findViewById(R.id.gench_empty_layout);
		// The loading animation stays up until getCollectApp hides it. If the network is
		// unavailable, no load starts and it remains visible.
		emptyLayout.setVisibility(View.VISIBLE);
		
		listView = (ListView) view.findViewById(R.id.app_list_sort);
		
		// The request completes asynchronously, after this method has created the adapter and tab
		// strip that the later steps use.
		initApp();
		appEditView.setOnClickListener(appEditViewListener);
		appCompleteView.setOnClickListener(appCompleteViewListener);
		searchView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, AppGenchSearchActivity.class);
				startActivity(intent);
			}
		});

		appGenListAdapter = new AppShtvuListAdapter(activity, appCategoryData);
		listView.setAdapter(appGenListAdapter);
		indicator = (ListViewTabStrip) view
				.findViewById(R.id.fragment_app_gen);
		dynamicAddSkinView(indicator, "pstsIndicatorColorList", R.color.actionbar_bg_normal);
		dynamicAddSkinView(indicator, "pstsSelectedTextColorList", R.color.actionbar_bg_normal);
		// The tab strip takes pixels, so 16dp is converted for the screen density.
		indicator.setTextSize(UICommonUtil.dp2px(activity, 16));
		initEditView();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		ImageLoader.getInstance().resume();// 恢复ImageLoader的加载
		BusProvider.getInstance().register(this);
	}

	@Override
	public void onDestroyView() {
		SeuMobileAppliaction.indexAppEdit = false;
		super.onDestroyView();
		
	}

	private void initApp() {
			if(NetWorkHelper.isNetworkAvailable(activity)) {
				getAppFromNet();
			}
	}
	
	private void initData() {
		AppCategoryUtil util = new AppCategoryUtil(activity, 0);
		util.setQueryNetListener(new QueryNetListener<AppCategory>(){
			@Override
			public void queryDone(List<AppCategory> result) {
				// An empty or null result leaves the current groups untouched. The collected group
				// gets id -1 and is added first, so it is always index 0.
				if(result != null && result.size() > 0) {
					appCategoryData.clear();

		        	AppCategory category = new AppCategory();
		        	category.setId(-1);
		        	category.setName("收藏");
		        	appCategoryData.add(category);
		        	appCategoryData.addAll(result);
		            indicData.clear();
		            getCollectApp();
		        }
		        
			}
		});
		util.queryCategorys();
	}
	
	private void getCollectApp() {
		
    	indicData.clear();
    	// Tab titles are added in the same order as the list rows, so tab i scrolls to group i. Id
    	// -1 receives AppCollectUtil.listCollect(). Any other id matches comma-wrapped categoryIds
    	// in the cache, so typeId 5 matches ",2,5," but not ",15,".
    	for(int i = 0; i < appCategoryData.size(); i++) {
    		String name = appCategoryData.get(i).getName();
    		indicData.add(name);
    		int typeId = (int) appCategoryData.get(i).getId();
	    	if(typeId != -1) {
	    		String sql = "select a.* from t_m_cacheapp a  where a.categoryIds like '%,"+typeId+",%' ;";
				@SuppressWarnings("unchecked")
				List<CacheApp> typeApps = DBQueryUtil.list(sql, CacheApp.class);
	    		appCategoryData.get(i).setChildrenApps(typeApps);
    		} else {
				List<CacheApp> typeApps = AppCollectUtil.listCollect();
				appCategoryData.get(i).setChildrenApps(typeApps);
    		}
    	}

    	emptyLayout.setVisibility(View.GONE);
    	// After a rebuild the list scrolls back to the first group.
    	listView.setSelection(0);
    	// Index 0 is always the collected group: initData adds it first, and onReciveChat skips
    	// this call while no categories have loaded.
    	collectApps = appCategoryData.get(0).getChildrenApps();
        appGenListAdapter.setCollectData(collectApps);
    	appGenListAdapter.notifyDataSetChanged();
    	// The titles are set before the strip is bound to the list.
    	indicator.setData(indicData);
    	indicator.setListView(listView);
	}
	
	/**
     * 初始化ActionBar的样式
     */
    private void initActionBar() {
    	// The custom action-bar layout is inflated into the activity's bar, so its views are
    	// looked up on the activity rather than on the fragment's layout.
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
        
        RelativeLayout action_app_gen = (RelativeLayout)activity.findViewById(R.id.action_app_gen);
        dynamicAddSkinView(action_app_gen, "background", R.color.actionbar_bg_normal);
        LinearLayout right_actionbar_app = (LinearLayout)activity.findViewById(R.id.right_actionbar_app);
        dynamicAddSkinView(right_actionbar_app, "background", R.drawable.app_bg);
        appEditView = (TextView)activity.findViewById(R.id.app_edit);
        appCompleteView = (TextView)activity.findViewById(R.id.app_complete);

    	searchView = (ImageView)activity.findViewById(R.id.search);
    	// When getInitBarNum returns 0, fixed colors and a red search icon override the skinned
    	// background and text colors set above.
    	if (SettingManager.getInitBarNum(activity) == 0) {
    		action_app_gen.setBackgroundColor(getResources().getColor(R.color.suda_bg));
    		right_actionbar_app.setBackgroundColor(getResources().getColor(R.color.suda_bg));
    		searchView.setImageResource(R.drawable.red_search);
    		TextView textView = (TextView)activity.findViewById(R.id.app_default_title);
    		textView.setTextColor(getResources().getColor(R.color.actionbar_bg_normal));
    		appEditView.setTextColor(getResources().getColor(R.color.actionbar_bg_normal));
    		appCompleteView.setTextColor(getResources().getColor(R.color.actionbar_bg_normal));
    	} 
        
    }
    
    /**
     * Both buttons only set the shared flag and then call initEditView to redraw.
     */
    private View.OnClickListener appEditViewListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SeuMobileAppliaction.genAppEdit = true;
			initEditView();
		}
	};
	
	private View.OnClickListener appCompleteViewListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SeuMobileAppliaction.genAppEdit = false;
			initEditView();
		}
	};
	
    /**
     * 根据编辑状态切换标题栏的编辑/完成按钮
     */
	private void initEditView() {
		// Both branches refresh the list so its rows redraw for the new state. Only the visibility
		// of edit and done is swapped, so exactly one of them shows.
		if (SeuMobileAppliaction.genAppEdit) {
			appGenListAdapter.notifyDataSetChanged();
			appEditView.setVisibility(View.GONE);
			appCompleteView.setVisibility(View.VISIBLE);
		} else {	
			appGenListAdapter.notifyDataSetChanged();
			appCompleteView.setVisibility(View.GONE);
			appEditView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 从网络获取应用并写入缓存
	 */
	private void getAppFromNet() {
		RequestParams params = new RequestParams();
        //construct request params
		String url;
		// A logged-in user gets the authenticated URL, and the request is flagged as needing
		// login. Otherwise the anonymous URL is used.
		if (MainActivity.isLogin) {
			url = Urls.Query_Index_App_URL;
		} else {
			url = Urls.Query_Index_App_Anony_URL;
		}
        params.put("beginIndex", beginIndex);
        params.put("pageSize", 0);
        params.setNeedLogin(MainActivity.isLogin);
        //request
        SeuHttpClient.getClient().post(url, params, new SudyJsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {

				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					if (response != null) {
						// A result of "1" means success: each element of data.ranks is parsed into
						// a CacheApp and written off the main thread. Any other result only logs
						// the reason, and the loading view stays up.
						if (response.getString("result").equals("1")) {
							JSONArray ranks = response.getJSONObject("data").getJSONArray("ranks");
							
							List<CacheApp> apps = new ArrayList<CacheApp>();
							for(int i=0;i<ranks.length();i++) {
								JSONObject obj = ranks.getJSONObject(i);
								CacheApp capp = JSONObjectUtil.analysisCacheApp(obj);
								apps.add(capp);
							}
							MyInsertDBTask insert = new MyInsertDBTask();
							insert.execute(apps);
						} else {
							SeuLogUtil.error(AppGenFragment.this.TAG, response.getString("reason"));
						}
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
	 * 首页应用apps
	 * @param apps
	 */
	private void insertAppToDb(List<CacheApp> apps) {
		try {
			cappDao = getHelper().getCacheAppDao();
			// The table is emptied first so the cache holds only the latest fetch. An SQLException
			// stops the loop and is logged, leaving only the rows written before it.
			cappDao.executeRaw("delete from t_m_cacheapp");
			for(CacheApp app : apps) {
				cappDao.createOrUpdate(app);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
	}
	
	class MyInsertDBTask extends AsyncTask<Object, Integer, List<CacheApp>> {
		@SuppressWarnings("unchecked")
		@Override
		protected List<CacheApp> doInBackground(Object... params) {
			// params[0] is the list passed to execute in the success handler.
			List<CacheApp> apps = (List<CacheApp>) params[0];
			
			try {
				insertAppToDb(apps);
			} catch (Exception e) {
				SeuLogUtil.error(e);
			}
			return apps;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(List<CacheApp> result) {
			// Runs on the main thread after the write, even if it failed, so the categories are
			// filled from whatever the cache holds.
			initData();
			super.onPostExecute(result);
		}
	}
	
	@Override
	public void onDestroy() {
		// Clearing the shared flag makes the next instance start outside edit mode.
		SeuMobileAppliaction.genAppEdit = false;
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		ImageLoader.getInstance().pause();// 暂停ImageLoader的加载
		// Pairs with the registration in onResume, so bus events reach this fragment only while it
		// is resumed.
		BusProvider.getInstance().unregister(this);
	}
	
	/**
	 * 恢复为非编辑状态
	 */
	public void recoverAppEdit() {
		SeuMobileAppliaction.genAppEdit = false;
		initEditView();
	}
}
