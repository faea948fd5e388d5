/*
 * Shows the current user the component apps that are not yet on their index page, read from a
 * local SQLite table that a server response fills. onCreate builds the add list over cData and
 * picks the order of work from a stored flag. When the flag is false, the server is queried first
 * and getComApp runs from the success callback. Otherwise getComApp reads the cached table at once
 * and, for the suda client with a network, a refresh runs afterwards, whose rows reach the table
 * but not the list already shown. The refresh clears t_m_componet_app, rewrites it per widget and
 * hands ordinary apps to a background task for the cache-app table, while onDrop and sortComponent
 * turn a reordered manage list into sort values.
 */
package com.minonix.iportal.componment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.j256.ormlite.dao.Dao;
import com.loopj.android.http.RequestParams;
import com.mobeta.android.dslv.DragSortListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.minonix.iportal.MainActivity;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.DBQueryUtil;
import com.minonix.iportal.db.app.CacheApp;
import com.minonix.iportal.db.index.Component;
import com.minonix.iportal.db.index.ComponetApp;
import com.minonix.iportal.db.user.UserComponent;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.util.AppOperationUtil;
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

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 组件配置界面
 * 
 */
public class SudaComponentConfigActivity extends SudyActivity {	

	private Dao<Component, Long> componmentDao;
	private Dao<CacheApp, Long> cappDao;
	private Dao<Component, Long> comDao;
	/**
	 * Assigned when the old rows are deleted in the success callback and then reused by both
	 * widget loops, so those loops rely on that earlier lookup.
	 */
	private Dao<ComponetApp, String> componetAppDao;
	/**
	 * Fetched lazily by getHelper and released in onDestroy.
	 */
	private DBHelper dbHelper=null;
	
	private LinearLayout manageLayout;
	private LinearLayout addLayout;
	
	
	/**
	 * Backs the drag-sort manage list; its order is what sortComponent writes back as sort values.
	 */
	private List<Component> mData = new ArrayList<Component>();
	private ComponmentSelectAdapter mAdapter;
	
	private List<Component> aData = new ArrayList<Component>();
	/**
	 * Rows shown in the add list; getComApp only appends, so each call adds to what is already
	 * there.
	 */
	private List<ComponetApp> cData = new ArrayList<ComponetApp>();
	private SudaComponentSelectAdapter aAdapter;
	
	private DragSortListView manageListView;
	private ListView addListView;
	private TextView centerView;
	private TextView rightView;
	/**
	 * Set by onDrop only when an item actually moves.
	 */
	private boolean sortHasChange = false;
	
	private String fromActivity = null;
	
	/**
	 * Static, so shared by every instance; onCreate reloads it from preferences, and it decides
	 * whether the network or the local table is read first.
	 */
	public static boolean isComNeedGetNet = false;
	public static int mCompState = 1;

	/**
	 * Makes getComApp match user components with isIndex = 1 when checking which apps the user
	 * already has.
	 */
	boolean isIndex = true;
	
	/**
	 * 初始化数据库操作
	 */
	private DBHelper getHelper(){
		// The helper is fetched once per activity and again if onDestroy has cleared it.
		if(dbHelper == null){
			dbHelper = DBHelper.getInstance(this);
		}
		return dbHelper;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_componment_config);
		
		
		
		manageLayout = ((LinearLayout) findViewById(R.id.componment_manage_layout));
		addLayout = ((LinearLayout) findViewById(R.id.componment_add_layout));
		addListView = ((ListView) findViewById(R.id.componment_add_list));
		
		isComNeedGetNet = PreferenceUtil.getInstance(activity).queryCacheSysBoolean(SeuMobileUtil.isComNeedGetNet);
		
		initActionBar();
		
		
		// The adapter must exist before either loading path, since getComApp notifies it.
		aAdapter = new SudaComponentSelectAdapter( this, cData,getHelper());
		addListView.setAdapter(aAdapter);
		
		if(!isComNeedGetNet){
			getComponetAppFromNet();
		}else{
			getComApp();
		}
		
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Image loading is paused while the activity is not in front and resumed on return.
		ImageLoader.getInstance().resume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		ImageLoader.getInstance().pause();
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
		RelativeLayout action_common_two = (RelativeLayout) view
				.findViewById(R.id.action_common_two);
		dynamicAddSkinEnableView(action_common_two, "background", R.color.actionbar_bg_normal);
		LinearLayout leftActionBar = (LinearLayout) view
				.findViewById(R.id.left_actionbar_base);
		leftActionBar
				.setOnClickListener(backListener);

		dynamicAddSkinEnableView(leftActionBar, "background",
				R.drawable.app_bg);

		TextView textView = (TextView) view.findViewById(R.id.title_actionbar_base);
		TextView rightText = (TextView) view.findViewById(R.id.right_actionbar_text_base);

		long skin = SettingManager.getInitBarNum(activity);

		// A skin value of 0 replaces the skin colors with the suda background, a red back arrow
		// and the normal action bar color for both texts.
		if (skin == 0L) {
			action_common_two.setBackgroundColor(getResources().getColor(R.color.suda_bg));
			leftActionBar.setBackgroundColor(getResources().getColor(R.color.suda_bg));
			ImageView imageView = (ImageView) findViewById(R.id.leftFun_actionbar_base);
			imageView.setImageResource(R.drawable.red_back);
			textView.setTextColor(getResources().getColor(
					R.color.actionbar_bg_normal));
			rightText.setTextColor(getResources().getColor(R.color.actionbar_bg_normal));
			LinearLayout rightActionBar = (LinearLayout) view
					.findViewById(R.id.right_actionbar_base);
			rightActionBar.setBackgroundColor(getResources().getColor(R.color.suda_bg));
		}
	}

	private View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	public void exitActivity() {
		finish();
	}
	
	

	
	/**
	 * 获取app的json串，然后插入数据库，按照组件分类
	 */
	private void getComponetAppFromNet() {
		RequestParams params = new RequestParams();
		String url;
		// Logged-in users get their own app list; otherwise the anonymous list is requested.
		if(MainActivity.isLogin){
			url = Urls.Component_App_URL;
		}else{
			url = Urls.Component_App_AnonymousApp_URL;
		}
		SeuHttpClient.getClient().post(url,params, new SudyJsonHttpResponseHandler() {			

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@SuppressWarnings("deprecation")
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				if (response != null){
					try {
						String result = response.getString("result");
						// Any result other than "1" only logs the reason and leaves the local
						// table as it was.
						if(!result.equals("1")){
							SeuLogUtil.error(TAG, response.getString("reason"));
						}else{
							// 把原来的数据删除掉
							try {
								componetAppDao = getHelper().getComAppDao();
								// Rows for every user are removed before parsing starts, so a
								// failure later in the loop leaves the table partly rebuilt.
								componetAppDao.executeRaw("delete from t_m_componet_app");
							} catch (SQLException e) {
								e.printStackTrace();
								SeuLogUtil.error(e);
							}
							
							JSONArray data = response.getJSONArray("data");
							List<CacheApp> apps = new ArrayList<CacheApp>();
							for (int i = 0; i < data.length(); i++) {
								JSONObject object = data.getJSONObject(i);
								// Entries whose id is not "0" are cached as apps through
								// MyInsertDBTask; every entry, whatever its id, may still carry
								// widgets handled below.
								if (!object.getString("id").equals("0")) {
									CacheApp app = JSONObjectUtil.analysisCacheApp(object);
									apps.add(app);

								}
								
								
								JSONObject obj = data.getJSONObject(i);
								if (obj.getString("id").toString().equals("0")) {
									// 只保存本地已存在的组件
									Component com = null;
									JSONObject componment = null;
									JSONArray widgets = null;
									if (obj.has("component")) {
										componment = obj.getJSONObject("component");
										widgets = componment.getJSONArray("widget");
									}
									if (widgets != null) {
										try {
											comDao = getHelper().getComponentDao();
										} catch (SQLException e1) {
											e1.printStackTrace();
											SeuLogUtil.error(e1);
										}
										for (int j = 0; j < widgets.length(); j++) {
											JSONObject widget = widgets.getJSONObject(j);
											try {
												// Widgets of an id "0" entry are kept only if the
												// component already exists in t_m_component and take
												// their name from that local row; a parse error here
												// skips just that widget.
												com = comDao.queryForId(Long.parseLong(widget.getString("id")));
												if (com != null) {
													ComponetApp comApp = new ComponetApp();
													if (obj.has("orginAppId")) {
														comApp.setAppId(Integer.parseInt(obj.getString("orginAppId")));
													}
													// A missing index or sort becomes 0, and a missing
													// fixed becomes 1.
													comApp.setIndex(widget.has("index") ? Integer.parseInt(widget.getString("index")) : 0);
													comApp.setSort(widget.has("sort") ? Integer.parseInt(widget.getString("sort")) : 0);
													comApp.setFixed(widget.has("fixed") ? Integer.parseInt(widget.getString("fixed")) : 1);
													comApp.setComponentId(Integer.parseInt(widget.getString("id")));
													// The key joins user id and widget id, e.g. user 12
													// with widget "5" gives "12_5", so a widget repeated
													// in the response overwrites the earlier row.
													comApp.setId(SeuMobileUtil.getCurrentUserId() + "_" + Integer.parseInt(widget.getString("id")));
													comApp.setComponetName(com.getName());
													comApp.setUserId(SeuMobileUtil.getCurrentUserId());
													try {
														componetAppDao.createOrUpdate(comApp);
													} catch (SQLException e) {
														e.printStackTrace();
														SeuLogUtil.error(e);
													}
												}
											} catch (NumberFormatException e) {
												e.printStackTrace();
												SeuLogUtil.error(e);
											} catch (Exception e) {
												e.printStackTrace();
												SeuLogUtil.error(e);
											}
										}
									}
								} else {
									
									JSONObject componment = null;
									JSONArray widgets = null;
									if (obj.has("component")) {
										componment = obj.getJSONObject("component");
										widgets = componment.getJSONArray("widget");
									}
									if (widgets != null) {
										for (int j = 0; j < widgets.length(); j++) {
											JSONObject widget = widgets.getJSONObject(j);
											// Here every widget is stored with its name from the
											// JSON; a bad number is not caught per widget, so it
											// ends the whole loop in the outer catch, skipping the
											// app insert, getComApp and super.onSuccess.
											ComponetApp comApp = new ComponetApp();
											if (obj.has("orginAppId")) {
												comApp.setAppId(Integer.parseInt(obj.getString("orginAppId")));
											}
											comApp.setIndex(widget.has("index") ? Integer.parseInt(widget.getString("index")) : 0);
											comApp.setSort(widget.has("sort") ? Integer.parseInt(widget.getString("sort")) : 0);
											comApp.setFixed(widget.has("fixed") ? Integer.parseInt(widget.getString("fixed")) : 1);
											comApp.setComponentId(Integer.parseInt(widget.getString("id")));
											comApp.setId(SeuMobileUtil.getCurrentUserId() + "_" + Integer.parseInt(widget.getString("id")));
											comApp.setComponetName(widget.getString("name"));
											comApp.setUserId(SeuMobileUtil.getCurrentUserId());
											try {
												componetAppDao.createOrUpdate(comApp);
											} catch (SQLException e) {
												e.printStackTrace();
												SeuLogUtil.error(e);
											}
										}
									}
								}
							}
							
							// Cache-app rows are written off the main thread, and getComApp below
							// does not wait for them.
							new MyInsertDBTask().execute(apps);
						}
						
						// Runs only on the network-first path, and also after a result other than
						// "1"; when the flag was already true, getComApp ran before this request
						// and is not repeated.
						if(!isComNeedGetNet){
							getComApp();
						}
						
						super.onSuccess(statusCode, headers, response);
					} catch (Exception e) {
						e.printStackTrace();
						SeuLogUtil.error(e);
					}
					
				}
			}				
			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}
	
	/**
	 * 从数据库读取当前用户尚未添加的组件应用
	 */
	private void getComApp() {
		List<ComponetApp> result=new ArrayList<ComponetApp>();
		// Takes every stored component app of the current user in sort order, then keeps each one
		// that has no matching index-page user component.
		String sql="select a.* from t_m_componet_app a where a.userId=? order by a.sort;";
		result.addAll(DBQueryUtil.list(sql, ComponetApp.class, SeuMobileUtil.getCurrentUserId()+""));
		for(ComponetApp comApp:result){
			 sql="select c.* from t_m_component c, t_m_user_component uc where uc.componentId=c.id and uc.isIndex=? and uc.componentId=? and uc.userId=? order by uc.sort";
			List<Component> coms=DBQueryUtil.list(sql,Component.class,String.valueOf(isIndex ? 1 : 0),comApp.getComponentId()+"",SeuMobileUtil.getCurrentUserId()+"");
			// No matching row means the user has not added this component, so it is offered in the
			// add list.
			if(coms.size()<=0){
				cData.add(comApp);
			}
		}
		aAdapter.notifyDataSetChanged();
		if(cData.size()==0){
			// Shows the no-data image when nothing is left to add.
			SeuUtil.setListEmptyView(getApplicationContext(), addListView, R.drawable.no_data);
		}
		// The refresh runs only for the suda client, when the flag was already true and a network
		// is available.
		if(Urls.TargetType == ConfigConstant.ClientType_suda && isComNeedGetNet&&NetWorkHelper.isNetworkAvailable(activity)){
			getComponetAppFromNet();    
		}
		// Stored as true after every call, so later visits read the local table first.
		PreferenceUtil.getInstance(activity).saveCacheSys(SeuMobileUtil.isComNeedGetNet, true);
		
	}

	
	@Override
	public void onBackPressed() {
		exitActivity();
	}
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared so that a later getHelper call, such as from a network callback, asks DBHelper
		// again instead of reusing the closed helper.
		if(dbHelper!=null){
			dbHelper.close();
			dbHelper = null;
		}
		
	}
	
	/**
	 * 更新本地组件排序
	 */
	private void sortComponent() {
		try {
			componmentDao = getHelper().getComponentDao();
			// List positions become sort values 1..n in order, e.g. the third item gets 3, in both
			// the component table and the user component.
			for (int i = 0; i < mData.size(); i++) {
				Component compoment = mData.get(i);
				compoment.setSort(i + 1);
				componmentDao.update(compoment);
				UserComponent uCom = AppOperationUtil.queryUserCom(compoment.getId());
				if (uCom == null) {
					// A missing user component is built from the component, whose sort was set
					// just above, instead of having the sort set on it directly.
					uCom = new UserComponent(compoment);
				} else {
					uCom.setSort(i+1);
				}
				AppOperationUtil.createUserCom(uCom);
			}
		} catch (Exception e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
	}

	/**
	 * 把应用插入数据库
	 */
	private void insertAppToDb(List<CacheApp> apps) {
		try {
			cappDao = getHelper().getCacheAppDao();
			// A SQLException stops the loop, so later apps in the list are not written.
			for (CacheApp app : apps) {
				cappDao.createOrUpdate(app);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
	}

	class MyInsertDBTask extends AsyncTask<Object, Integer, List<CacheApp>> {

		@Override
		protected List<CacheApp> doInBackground(Object... params) {
			
			// Expects the app list as the single argument, as passed by the success callback.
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
			super.onPostExecute(result);
		}

	}
	
	
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {  
        @Override  
        public void drop(int from, int to) {  
            // Dropping an item where it started changes nothing and leaves sortHasChange unset.
            if (from != to) {  
                sortHasChange = true;
            	Component item = (Component) mAdapter.getItem(from);  
                mAdapter.remove(item);  
                mAdapter.insert(item, to);  
                // Moves the checked state along with the item, so checks stay with the same rows.
                manageListView.moveCheckState(from, to); 
            }  
        }  
    };

}
