/*
 * Adapter for a list of components that are not yet on the home screen, where tapping an item's
 * add text adds it. For items with app id 0, the click first builds a user-component record from
 * the item. If a user-component record then exists for the component, the click marks the stored
 * component as shown, puts it last in the sort order and drops the item from the list. Otherwise
 * it finds the cached app by origin app id and opens it, either directly or after fetching its
 * details through getDataFromNet. The appId field carries the id from the click handler to that
 * request.
 */
package com.minonix.iportal.componment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.loopj.android.http.RequestParams;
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
import com.minonix.iportal.util.ComponetAppOpenUtil;
import com.minonix.iportal.util.JSONObjectUtil;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SudaComponentSelectAdapter extends BaseAdapter
{
	
	/**
	 * Owning activity; used for inflation, the helper fallback and the app opener.
	 */
	private SudyActivity mCtx;
	private LayoutInflater inflater; // 对象，在构造中被初始化
	private DBHelper dbHelper;
	/**
	 * Holds the caller's list itself, so removing an added item here also removes it from the
	 * caller's list.
	 */
	private List<ComponetApp> objs = new ArrayList<ComponetApp>();
	private Dao<CacheApp, Long> cappDao;
	/**
	 * First cached app matched by the last click, or null when no row matched.
	 */
	private CacheApp app;
	/**
	 * App built from the server's detail response; reused across requests.
	 */
	private CacheApp testapp;
	/**
	 * Must be set before getDataFromNet runs, because the request reads it.
	 */
	long appId=0;
	
	public SudaComponentSelectAdapter(SudyActivity ctx, List<ComponetApp> obs, DBHelper helper)
	{
		objs = obs;
		mCtx = ctx;
		inflater = LayoutInflater.from(ctx);

		dbHelper = helper;
	}

	/**
	 * Returns the helper given to the constructor, or fetches the shared instance once if none was
	 * given.
	 */
	private DBHelper getHelper()
	{
		if (dbHelper == null)
		{
			dbHelper = DBHelper.getInstance(mCtx);
		}
		return dbHelper;
	}

	@Override
	public int getCount()
	{
		return objs.size();
	}

	@Override
	public Object getItem(int position)
	{
		return objs.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Uses the component id as the row id.
		return objs.get(position).getComponentId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ComponetAppHolder holder;
		View tempView;
		// The new holder is attached with setTag at the end of the method, so recycled views in
		// the else branch always carry one.
		if (convertView == null) // 如果为空，初始化holder对象
		{
			holder = new ComponetAppHolder();

			tempView = inflater.inflate(R.layout.item_rss_column_select, null);

			holder.deleteView = (ImageView) tempView
					.findViewById(R.id.comp_delete_img);
			holder.nameView = (TextView) tempView
					.findViewById(R.id.comp_name_text);
			holder.addView = (TextView) tempView
					.findViewById(R.id.comp_add_text);
			holder.dragView = (ImageView) tempView
					.findViewById(R.id.comp_drag_img);
			holder.appNameView = (TextView) tempView
					.findViewById(R.id.app_name_text);
		}
		else
		{
			tempView = convertView;
			holder = (ComponetAppHolder) tempView.getTag();
		}
		final ComponetApp item = objs.get(position);

		holder.nameView.setText(item.getComponetName());

		// In this list only the name and the add text are shown; the delete, drag and app-name
		// views stay hidden.
		holder.deleteView.setVisibility(View.GONE);
		holder.appNameView.setVisibility(View.GONE);
		holder.dragView.setVisibility(View.GONE);

		// The listener is set again on every bind so that the captured item matches the row, even
		// when the view is recycled.
		holder.addView.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				try
				{
					// Read once before branching; an added component goes after the current
					// maximum, e.g. a max of 5 gives sort 6.
					int maxSort = AppOperationUtil.queryMaxSort();
					// Items with app id 0 have no app behind them, so a user record is created
					// first and the lookup below finds it.
					if (item.getAppId() == 0)
					{
						Component tempCom = new Component();
						tempCom.setId(item.getComponentId());
						tempCom.setName(item.getComponetName());
						tempCom.setType(1);
						tempCom.setState(item.getIndex());
						tempCom.setMainUrl("");
						// Component id 1 is pinned at sort -2, ahead of all positive sorts.
						if (item.getComponentId() == 1) {
							tempCom.setSort(-2);
						}else {
							tempCom.setSort(maxSort + 1);
						}
						tempCom.setSort(item.getSort());
						tempCom.setFixed(item.getFixed());
						UserComponent uCom = new UserComponent(tempCom);
						AppOperationUtil.createUserCom(uCom);
					}
					
					UserComponent uCom = AppOperationUtil.queryUserCom(item
							.getComponentId());
					
					// A record means the component path; no record means the item is treated as an
					// app and opened.
					if (uCom != null)
					{
						Dao<Component, Long> ComDao = getHelper().getComponentDao();
						Component component=ComDao.queryForId(uCom.getComponentId());
						// State 1 marks the component as shown on the home page, and the user
						// record copied from it gets isIndex true.
						if (item.getComponentId() == 1) {
							component.setState(1);
							component.setSort(-2);
						}else {
							component.setState(1);
							component.setSort(maxSort + 1);
							component.setFixed(item.getFixed());
						}
						dbHelper.getComponentDao().update(component);
						if (uCom == null)
						{
							uCom = new UserComponent(component);
						}
						else
						{
							uCom.setIndex(true);
						}
						AppOperationUtil.createUserCom(uCom);
						// Removing the item and refreshing hides the added entry from this
						// selection list.
						objs.remove(item);
						notifyDataSetChanged();
					} else {
						// When several cached rows share the origin id, sorting ascending makes
						// the lowest-sort one the match.
						String sql = "select c.* from t_m_cacheapp c where  c.orginAppId=? order by c.sort";
						List<CacheApp> apps = DBQueryUtil.list(sql,
								CacheApp.class, item.getAppId() + "");
						if(apps.size()>0){
							app = apps.get(0);
						}else{
							app = null;
						}
						// app is cleared when no row matches, so nothing opens in that case.
						if(app!=null){
							try {
								// The test version text is parsed as JSON; if it carries an "id",
								// the app's details are fetched from the server instead of using
								// the cached row.
								JSONObject json=new JSONObject(app.getTestVersion());
								if(json.has("id")){
									appId = Long.parseLong(json.getString("id"));
									getDataFromNet();
								}else{
									ComponetAppOpenUtil util;
									util = ComponetAppOpenUtil.getInstance(mCtx);
									// The flag is set before open() so that the opener sees it.
									Urls.SetCommponet=ConfigConstant.SetCommponet_Need;
									util.open(app);
									SudaComponentSelectAdapter.this.notifyDataSetChanged(); 
								}
								// Reached after either branch, so the item is removed even while
								// the detail request is still pending; a parse failure skips the
								// removal.
								objs.remove(item);
								notifyDataSetChanged();
								
							} catch (Exception e) {
								e.printStackTrace();
								SeuLogUtil.error(e);
							}


						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					SeuLogUtil.error(e);
				}
			}
		});
		tempView.setTag(holder);
		return tempView;
	}
	
	/**
	 * @descriptions 从网络获取数据
	 */

	private void getDataFromNet() {
		RequestParams params = new RequestParams();
		// Sends the id that the click handler stored just before this call.
		params.put("id", appId);
		SeuHttpClient.getClient().post(Urls.Query_AppDetails_URL, params, new SudyJsonHttpResponseHandler(){
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				if (response != null) {
					try {
						// Only a result of "1" is handled as success; any other value logs the
						// server's reason.
						if (response.getString("result").equals("1")) {
							JSONObject object = response.getJSONObject("data");
							try {
								// Starts from the cached row for this id when one exists, else a
								// new app, then overwrites it with the response data before
								// opening it.
								dbHelper = getHelper();
								cappDao = dbHelper.getCacheAppDao();
								testapp = cappDao.queryForId(appId);
							} catch (SQLException e) {
								e.printStackTrace();
								SeuLogUtil.error(e);
							}
							if(testapp==null){
								testapp = new CacheApp();
							}
							JSONObjectUtil.setApp(object, testapp);
							ComponetAppOpenUtil util;
							util = ComponetAppOpenUtil.getInstance(mCtx);
							Urls.SetCommponet=ConfigConstant.SetCommponet_Need;
							util.open(testapp);
							SudaComponentSelectAdapter.this.notifyDataSetChanged(); 
							
						} else {
							SeuLogUtil.error("ContentValues", response
									.getString("reason"));
						}
					} catch (JSONException e) {
						SeuLogUtil.error(e);
					}
				}
				// The base handler runs after this handling, whether the response was null or not.
				super.onSuccess(statusCode, headers, response);
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}
	
	/**
	 * Caches the row's child views so that recycled rows skip findViewById.
	 */
	class ComponetAppHolder
	{
		public ImageView dragView;
		public ImageView deleteView;
		public TextView nameView;
		public TextView addView;
		public TextView appNameView;
	}
}
