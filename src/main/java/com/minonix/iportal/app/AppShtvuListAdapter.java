/*
 * Shows app categories as a vertical list in which each row holds a title and a grid of that
 * category's apps. getView builds a new ShtvuGridViewAdapter for every bound row and passes it the
 * favourites set through setCollectData. For the last row it also sizes a spacer from the screen
 * height, fixed margins and the grid's computed height. A grid click, unless edit mode is on, goes
 * to openCollectApp. Apps whose test-version JSON carries an id are fetched from the server by
 * that id, merged into the cached CacheApp row and opened, while the rest open at once.
 */
package com.minonix.iportal.app;

import com.minonix.iportal.app.adapter.ShtvuGridViewAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.loopj.android.http.RequestParams;
import com.minonix.iportal.R;
import com.minonix.iportal.SeuMobileAppliaction;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.app.AppCategory;
import com.minonix.iportal.db.app.CacheApp;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.ui.common.UICommonUtil;
import com.minonix.iportal.util.AppCollectUtil;
import com.minonix.iportal.util.DeviceInfo;
import com.minonix.iportal.util.JSONObjectUtil;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.minonix.iportal.view.GenGridView;

import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.List;

import cz.msebera.android.httpclient.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AppShtvuListAdapter extends BaseAdapter {
	private SudyActivity mCtx;
	/**
	 * Favourites handed to every grid adapter; stays null until setCollectData is called, and a
	 * later call only reaches rows bound after it.
	 */
	private List<CacheApp> collectApps;
	private List<AppCategory> appCategoryList;// 全部应用
	private LayoutInflater inflater;

	/**
	 * View-type values returned by getItemViewType; both must stay below getViewTypeCount(), which
	 * is 2.
	 */
	private int COLLECT = 0;
	private int NOTCOLLECT = 1;
	public String TAG = this.toString();
	/**
	 * Set in openCollectApp and read by getDataFromNet when it builds the request, so the two must
	 * run in that order.
	 */
	long appId = 0;
	private List<CacheApp> collectData;
	private Dao<CacheApp, Long> cappDao = null;
	private DBHelper dbHelper = null;
	/**
	 * Holds the app filled from the details response and is reused across requests.
	 */
	private CacheApp testapp;
	private int gridHeight;

	/**
	 * The category list is kept by reference, so changes to it show after notifyDataSetChanged.
	 */
	public AppShtvuListAdapter(SudyActivity ctx, List<AppCategory> appCategoryList) {
		this.mCtx = ctx;
		this.appCategoryList = appCategoryList;
		inflater = LayoutInflater.from(ctx);
	}

	/**
	 * Fetches the shared DBHelper on first use and keeps it for later calls.
	 */
	private DBHelper getHelper() {
		if (dbHelper == null) {
			dbHelper = DBHelper.getInstance(mCtx);
		}
		return dbHelper;
	}

	public void setCollectData(List<CacheApp> collectData) {
		this.collectApps = collectData;
	}


	class ViewHolder {
		public GenGridView gridView;
		public TextView typedis;
		public TextView remind;
		public View whiteView;
	}

	@Override
	public int getCount() {
		return appCategoryList.size();
	}

	@Override
	public Object getItem(int position) {
		return appCategoryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// A category id of -1 marks the favourites row; every other id is an ordinary category.
		if ((int) appCategoryList.get(position).getId() == -1) {
			return COLLECT;
		}
		return NOTCOLLECT;
	}

	@SuppressLint({ "InflateParams" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final AppCategory category = appCategoryList.get(position);
		String content = category.getName();
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.fragment_app_not_drag, null);
			holder.gridView = (GenGridView) convertView.findViewById(R.id.app_gengrid);
			holder.typedis = (TextView) convertView.findViewById(R.id.app_type);
			holder.remind = (TextView) convertView.findViewById(R.id.remind);
			holder.whiteView = convertView.findViewById(R.id.whiteView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.typedis.setText(content);

		final List<CacheApp> app = category.getChildrenApps();
		// A new grid adapter in mode 1 is made on every bind, so a recycled row always shows the
		// current category's apps and favourites.
		ShtvuGridViewAdapter appShtvuGridAdapter = new ShtvuGridViewAdapter(mCtx, app, 1, collectApps);
		holder.gridView.setAdapter(appShtvuGridAdapter);

		// Only the last row gets the spacer; other rows hide it, which also resets a recycled view
		// that was last before.
		if (position == appCategoryList.size() - 1) {
			holder.whiteView.setVisibility(View.VISIBLE);

			int totalScreenHeight;
			/**
			 * 是否有导航条
			 */
			if (checkDeviceHasNavigationBar(mCtx)) {
				// When a navigation bar is reported, its height is added to
				// DeviceInfo.displayHeight to get the full screen height.
				int navigationHeight = getVirtualNavigationBarHeight();
				totalScreenHeight = DeviceInfo.displayHeight + navigationHeight;
			} else {
				totalScreenHeight = DeviceInfo.displayHeight;
			}
			// Usable list height is the screen height less fixed 96dp and 50dp,
			// DeviceInfo.footerHeight, and 10 raw pixels.
			int listViewHeight = totalScreenHeight - UICommonUtil.dp2px(mCtx, 96) - DeviceInfo.footerHeight - UICommonUtil.dp2px(mCtx, 50) - 10;
			// Ceiling division by four columns: 5 apps give (5+3)/4 = 2 rows, 8 give 2, 9 give 3,
			// and 0 give 0.
			int rows = (app.size() + 3) / 4;
			// Grid height is 13dp plus a per-row height plus 10dp between rows; the row height is
			// 97dp outside the gench branch and 83dp or 73dp inside it, so two rows at 97dp give
			// 13 + 194 + 10 = 217dp.
			if(Urls.TargetType != ConfigConstant.ClientType_gench){
				gridHeight = UICommonUtil.dp2px(mCtx, 13) + UICommonUtil.dp2px(mCtx, 97) * rows + (rows - 1) * UICommonUtil.dp2px(mCtx, 10);
			}else{
				if(Urls.TargetType == ConfigConstant.ClientType_shtvu){
					gridHeight = UICommonUtil.dp2px(mCtx, 13) + UICommonUtil.dp2px(mCtx, 83) * rows + (rows - 1) * UICommonUtil.dp2px(mCtx, 10);
				}else{
					gridHeight = UICommonUtil.dp2px(mCtx, 13) + UICommonUtil.dp2px(mCtx, 73) * rows + (rows - 1) * UICommonUtil.dp2px(mCtx, 10);
				}
			}
			// The spacer takes whatever height remains after a further 30dp and the grid.
			int whiteHeight = listViewHeight - UICommonUtil.dp2px(mCtx, 30) - gridHeight;

			ViewGroup.LayoutParams layoutParams = holder.whiteView.getLayoutParams();
			layoutParams.height = whiteHeight;
			holder.whiteView.setLayoutParams(layoutParams);
		} else {
			holder.whiteView.setVisibility(View.GONE);
		}

		holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clicks do nothing while the global edit flag is set; position here is the grid
				// cell, an index into this category's app list, not the outer row position.
				if (!SeuMobileAppliaction.genAppEdit) {
					// For the suda target with AppSetCom_NotNeed, the global Urls.SetCommponet is
					// changed before opening and stays changed for later code.
					if (Urls.TargetType == ConfigConstant.ClientType_suda && Urls.AppSetCom == ConfigConstant.AppSetCom_NotNeed) {
						Urls.SetCommponet = ConfigConstant.SetCommponet_NotNeed;
					}
					CacheApp chooseApp = app.get(position);
					openCollectApp(chooseApp);
				}
			}

		});

		// remind is shown in place of the grid when the category has no apps.
		holder.gridView.setEmptyView(holder.remind);
		return convertView;

	}

	/** 判断是否有虚拟导航条 */
	public static boolean checkDeviceHasNavigationBar(Context context) {

		// Starts from the framework resource config_showNavigationBar and stays false if the
		// resource id lookup returns 0.
		boolean hasNavigationBar = false;
		Resources rs = context.getResources();
		int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
		if (id > 0) {
			hasNavigationBar = rs.getBoolean(id);
		}
		// The system property qemu.hw.mainkeys, read through reflection on
		// android.os.SystemProperties, overrides the resource: "1" means no navigation bar and "0"
		// means one; any other value keeps the resource result, and any reflection failure is
		// ignored.
		try {
			@SuppressWarnings("rawtypes")
			Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
			@SuppressWarnings("unchecked")
			Method m = systemPropertiesClass.getMethod("get", String.class);
			String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
			if ("1".equals(navBarOverride)) {
				hasNavigationBar = false;
			} else if ("0".equals(navBarOverride)) {
				hasNavigationBar = true;
			}
		} catch (Exception e) {

		}
		return hasNavigationBar;

	}

	/**
	 * 获取虚拟导航条高度
	 */
	private int getVirtualNavigationBarHeight() {
		// The framework dimen navigation_bar_height is read in pixels; if it is not defined the id
		// is 0 and getDimensionPixelSize throws Resources.NotFoundException, which getView does
		// not catch.
		Resources resources = this.mCtx.getResources();
		int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
		int height = resources.getDimensionPixelSize(resourceId);

		return height;
	}

	private void openCollectApp(final CacheApp cApp) {
		// A null app is ignored.
		if (cApp != null) {

			try {
				// The test-version string must parse as a JSON object; if it does not, or any
				// later step throws, the error is logged and nothing opens.
				JSONObject object = new JSONObject(cApp.getTestVersion());
				// An id means full details must come from the server first, so a progress dialog
				// is started and the open happens in the response handler.
				if (object.has("id")) {
					appId = Long.parseLong(object.getString("id"));
					AppCollectUtil util = AppCollectUtil.getInstance(mCtx);
					util.startDialogProgress();
					getDataFromNet();
				} else {
					AppCollectUtil util = AppCollectUtil.getInstance(mCtx);
					util.open(cApp);
					AppShtvuListAdapter.this.notifyDataSetChanged();
				}

			} catch (Exception e) {
				e.printStackTrace();
				SeuLogUtil.error(e);
			}

		}
	}

	private void getDataFromNet() {
		// Posts the app id to the details URL; the response is handled asynchronously after this
		// method returns.
		RequestParams ps = new RequestParams();
		ps.put("id", appId);
		SeuHttpClient.getClient().post(Urls.Query_AppDetails_URL, ps, new SudyJsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode,Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onSuccess(int statusCode,Header[] headers, JSONObject response) {
				if (response != null) {
					try {
						// Only result "1" counts as success; any other value logs the server's
						// reason field.
						if (response.getString("result").equals("1")) {
							JSONObject object = response.getJSONObject("data");

							try {
								// The cached row with the same id is loaded so the server data
								// updates it; if none exists, a new CacheApp is filled instead.
								dbHelper = getHelper();
								cappDao = dbHelper.getCacheAppDao();
								testapp = cappDao.queryForId(appId);
							} catch (SQLException e) {
								e.printStackTrace();
								SeuLogUtil.error(e);
							}
							if (testapp == null) {
								testapp = new CacheApp();
							}
							JSONObjectUtil.setApp(object, testapp);

							AppCollectUtil util = AppCollectUtil.getInstance(mCtx);
							util.open(testapp);
							// notifyDataSetChanged rebinds every row, recreating their grid
							// adapters.
							AppShtvuListAdapter.this.notifyDataSetChanged();

						} else {
							SeuLogUtil.error(TAG, response.getString("reason"));
						}

					} catch (JSONException e) {
						SeuLogUtil.error(e);
					}

				}

				// super.onSuccess runs whether or not the response was used.
				super.onSuccess(statusCode,headers, response);
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

		});
	}

}
