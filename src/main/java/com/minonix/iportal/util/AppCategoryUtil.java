/*
 * Loads the app-center categories of one categoryType for a screen and keeps the local database in
 * step with the server. queryCategorys starts MyReadCategoryTask, which reads the stored rows in
 * the background and then, on the UI thread, hands them to the listener, starts a server request,
 * or does both. failNetQueryCategorys reads only the database. A successful reply is parsed into
 * top-level and second-level categories, both tables are emptied and refilled, and MyInsertDBTask
 * then reads again unless AppShtvuFragment.isNeedGetNet is set. The categoryFromNet flag, set when
 * a request is sent, keeps that second read from requesting the server again.
 */
package com.minonix.iportal.util;

import android.os.AsyncTask;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;
import com.loopj.android.http.RequestParams;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.app.AppShtvuFragment;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.DBQueryUtil;
import com.minonix.iportal.db.app.AppCategory;
import com.minonix.iportal.db.app.CacheApp;
import com.minonix.iportal.db.app.SecondCategory;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.util.constant.ConfigConstant;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用中心分类帮助类
 */
public class AppCategoryUtil {
	private String TAG = "AppCategoryUtil";
	
	// 应用分类dao
	private Dao<AppCategory, Long> appCategoryDao = null;
	// 二级分类dao
	private Dao<SecondCategory, Long> secondCategoryDao = null;
	
	// app分类的类型
	private int type;
	
	/**
	 * Context for the database helper, preferences and network checks; tasks and the HTTP callback
	 * that are still running keep using it after the calling code returns.
	 */
	private SudyActivity activity;
	// 查询分类的监听器
	private QueryNetListener<AppCategory> listener;
	// 是否已从网络获取
	private boolean categoryFromNet = false;
	
	/**
	 * If either DAO cannot be obtained, the error is only logged. Later reads that go through the
	 * DAO then fail inside their task and report the empty list they started with.
	 */
	public AppCategoryUtil(SudyActivity activity, int type) {
		super();
		this.activity = activity;
		this.type = type;
		try {
			appCategoryDao = DBHelper.getInstance(activity).getAppCategoryDao();
			secondCategoryDao = DBHelper.getInstance(activity).getSecondCategoryDao();
		} catch (Exception e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
			
		}
	}
	
	/**
	 * 查找学校分类
	 */
	public void queryCategorys() {
		// Results reach the listener, if one is set, on the UI thread, and a server request may
		// follow; see MyReadCategoryTask.onPostExecute.
		new MyReadCategoryTask().execute();
	}
	
	/**
	 * fail网络查找学校分类
	 */
	public void failNetQueryCategorys(){
		new MyFailReadCategoryTask().execute();
		
	}
	
	/**
	 * 存分类
	 */
	public void saveCategorys() {
		
		PreferenceUtil.getInstance(activity).queryCacheSysLong("App_Category_Time");
		// Without a connection nothing is requested and the listener is not called.
		if (NetWorkHelper.isNetworkAvailable(activity)) {
			getAppCategoryFromNet();
		}
	}
	/**
	 * 从网络获取分类数据
	 */
	private void getAppCategoryFromNet() {
		// Set before the request goes out, so a failed request also counts, and it is never
		// cleared. It only blocks the network branch of MyReadCategoryTask.onPostExecute; the
		// isNeedGetNet branch and saveCategorys request regardless of it.
		categoryFromNet = true;
		Log.e("jyang", "getAppCategoryFromNet："+"开始");
		RequestParams params = new RequestParams();
		if(Urls.TargetType == ConfigConstant.ClientType_hfu){
			params.put("parentId", PreferenceUtil.getInstance(activity).queryPersistSysString("Inside"));
		}		
		// Categories are requested for the parent id stored under the persisted "Inside" key.
		params.put("parentId", PreferenceUtil.getInstance(activity).queryPersistSysString("Inside"));
		SeuHttpClient.getClient().post(Urls.Query_App_Category_URL, params, new SudyJsonHttpResponseHandler() {

			@Override
			public void onFinish() {
				super.onFinish();
			}	

			@Override
			public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers,
					JSONObject response) {
				if (response != null) {
					Log.e("jyang", "getAppCategoryFromNet："+response);
					try {
						// Only a result of "1" counts as success; any other value logs the reason
						// and leaves the listener uncalled. A missing result or data key throws
						// JSONException, which is logged, and nothing is saved.
						if (response.getString("result").equals("1")) {
							// 获取网络成功保存时间
							PreferenceUtil.getInstance(activity).saveCacheSys("App_Category_Time", System.currentTimeMillis());
							
							JSONArray dataArray = response.getJSONArray("data");
							List<AppCategory> categorys = new ArrayList<>();
							List<SecondCategory> secondCategorys=new ArrayList<>();
							for (int i = 0; i < dataArray.length(); i++) {
								AppCategory category = new AppCategory();
								JSONObject object = dataArray.getJSONObject(i);
								// Ids arrive as strings. A non-numeric id throws
								// NumberFormatException, which falls to the generic catch below
								// and abandons the whole response before any row is written,
								// though the fetch time above is already saved.
								category.setCategoryId(Long.parseLong((object.getString("id"))));
								category.setName(object.getString("name"));
								category.setIconUrl(object.getString("icon"));
								// Under the hfu client type, fetched rows are tagged publicType 0,
								// the value that the read tasks of this class filter on for that
								// client type.
								if (Urls.TargetType == ConfigConstant.ClientType_hfu) {
									category.setPublicType(0);// 设置公共应用标志 0:校内应用分类
								}
								// Children are flattened into one list, each linked to its parent
								// through parentId. Unlike the optional top-level type, every
								// child must carry type, or getInt throws and the response is
								// dropped.
								if (object.has("children")) {
									// 二级分类
									JSONArray jsonArray = object.getJSONArray("children");
									for (int index = 0; index < jsonArray.length(); index++) {
										JSONObject jsonObject = jsonArray.getJSONObject(index);
										SecondCategory secondCategory=new SecondCategory();
										secondCategory.setSecondCategoryId(Long.parseLong((jsonObject.getString("id"))));
										secondCategory.setIconUrl(jsonObject.getString("icon"));
										secondCategory.setName(jsonObject.getString("name"));
										secondCategory.setParentId(Long.parseLong((object.getString("id"))));
										secondCategory.setCategoryType(jsonObject.getInt("type"));
										secondCategorys.add(secondCategory);
									}
								}
								// A category without a type keeps the categoryType that
								// AppCategory starts with, so it may not match the type filter
								// used on read.
								if (object.has("type")) {
									category.setCategoryType(object.getInt("type"));
								}
								// 分类下存在可进入的应用时，才显示此分类
								if (Urls.DeleteAppCategory==ConfigConstant.DeleteAppCategory_Need) {
									// The pattern needs commas on both sides, so id 5 matches a
									// categoryIds of ",3,5,9," but not ",15,". Only cached apps
									// with canEnter = 1 count toward keeping the category.
									String sql="select a.* from t_m_cacheapp a " +
									" where a.categoryIds like '%,"+Integer.parseInt((object.getString("id")))+",%' and a.canEnter = 1;";
									// A category with no matching app is left out, but its
									// children were already added to secondCategorys above and are
									// still stored.
									List<CacheApp> list = DBQueryUtil.list(sql, CacheApp.class);
									if (list!=null&&list.size()>0) {
										categorys.add(category);
									}
								}else{
									categorys.add(category);
								}
							}
							
							// 将分类数据插入数据库
							new MyInsertDBTask().execute(categorys);
							// 二级分类数据插入数据库
							insertSeconCategoryDB(secondCategorys);
						} else {
							SeuLogUtil.error(TAG, response.getString("reason"));
						}
					} catch (JSONException e) {
						SeuLogUtil.error(e);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				super.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Log.e("jyang", "getAppCategoryFromNet："+"fail"+errorResponse);
				// On HTTP failure the listener receives null rather than an empty list.
				if (listener != null) {
					listener.queryDone(null);
				}
			}
		});
	}

	/**
	 * 将分类信息插入数据库中
	 */
	private void insertDB(final List<AppCategory> categroys) throws Exception {
		// All createOrUpdate calls run as one DAO batch; an exception from any of them propagates
		// to MyInsertDBTask, where it is logged.
		appCategoryDao.callBatchTasks(new Callable<Void>() {

			@Override
			public Void call() throws Exception {
				for (AppCategory category : categroys) {
					appCategoryDao.createOrUpdate(category);
				}
				return null;
			}
		});
	}
	/**
	 * 将二级分类信息插入数据库中
	 */
	private void insertSeconCategoryDB(List<SecondCategory> list) throws Exception {
		if (list!=null) {
			try {
				// The table is emptied first, so an empty list leaves no second-level rows, while
				// null skips both steps. This runs directly in the response callback, not in a
				// task, and its own errors are logged here.
				TableUtils.clearTable(DBHelper.getInstance(activity)
						.getConnectionSource(), SecondCategory.class);
				for (SecondCategory category : list) {
					secondCategoryDao.createOrUpdate(category);
				}
			} catch (Exception e) {
				e.printStackTrace();
				SeuLogUtil.error(e);
				
			}
		}
		
	}
	/**
	 * 插入数据库异步任务
	 */
	class MyInsertDBTask extends AsyncTask<Object, Integer, List<AppCategory>> {

		@Override
		protected List<AppCategory> doInBackground(Object... params) {
			// The category list arrives as the single argument to execute.
			List<AppCategory> categroys = (List<AppCategory>) params[0];
			try {
				// Empties the whole AppCategory table, rows of every categoryType and publicType,
				// before inserting this response. If clearing throws, insertDB is skipped and only
				// the error is logged.
				TableUtils.clearTable(DBHelper.getInstance(activity)
						.getConnectionSource(), AppCategory.class);
				insertDB(categroys);
			} catch (Exception e) {
				SeuLogUtil.error(e);
			}
			return categroys;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(List<AppCategory> result) {
			// When isNeedGetNet is false the new rows are read back, and because categoryFromNet
			// is already true, that read delivers them to the listener instead of fetching again.
			// When it is true, nothing more is delivered from here.
			if (!AppShtvuFragment.isNeedGetNet) {
				new MyReadCategoryTask().execute();
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * 网络失败只从数据库获取
	 */
	class MyFailReadCategoryTask extends AsyncTask<Object, Integer, List<AppCategory>> {

		@Override
		protected List<AppCategory> doInBackground(Object... params) {
			List<AppCategory> categorys = new ArrayList<AppCategory>();
			
			try {
				if (Urls.TargetType == ConfigConstant.ClientType_hfu) {
					// The type is bound as a string argument, and only publicType 0 rows are
					// returned.
					String sql="select c.* from tbl_AppCategory c where c.categoryType=? and c.publicType= 0";
					categorys = DBQueryUtil.list(sql, AppCategory.class, ""+type);
				}else{
					categorys = appCategoryDao.queryForEq("categoryType", type);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				SeuLogUtil.error(e);
				
			}
			return categorys;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(List<AppCategory> result) {
			
			// Always reports what the database returned, with no network step.
			if (listener != null) {
				listener.queryDone(result);
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * 从数据库获取分类数据
	 */
	class MyReadCategoryTask extends AsyncTask<Object, Integer, List<AppCategory>> {

		@Override
		protected List<AppCategory> doInBackground(Object... params) {
			List<AppCategory> categorys = new ArrayList<AppCategory>();
			try {
				if (Urls.TargetType == ConfigConstant.ClientType_hfu) {
					String sql="select c.* from tbl_AppCategory c where c.categoryType=? and c.publicType= 0";
					categorys = DBQueryUtil.list(sql, AppCategory.class, ""+type);
				}else{
					categorys = appCategoryDao.queryForEq("categoryType", type);
				}
			} catch (Exception e) {
				e.printStackTrace();	
				SeuLogUtil.error(e);
				
			}
			return categorys;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(List<AppCategory> result) {
			
			PreferenceUtil.getInstance(activity).queryCacheSysLong("App_Category_Time");
			
			
			// Example flows: with isNeedGetNet true and a listener set, the cached rows are shown
			// at once and a fetch starts. With it false on a first read while online, the listener
			// waits for the fetch, insert and re-read. Otherwise the rows go straight to the
			// listener.
			if (AppShtvuFragment.isNeedGetNet) {// 第一次进来需要获取网络
				if (listener != null) {
					listener.queryDone(result);
					getAppCategoryFromNet();// 获取学校所有分类
				}
			} else if (!categoryFromNet && NetWorkHelper.isNetworkAvailable(activity)) {// 判断是否网络请求
				getAppCategoryFromNet();
			} else if (listener != null) {// 或者从本地查询分类
				listener.queryDone(result);
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Read when each task or request finishes, so a listener set before that point receives the
	 * pending result.
	 */
	public void setQueryNetListener(QueryNetListener<AppCategory> listener) {
		this.listener = listener;
	}
}
