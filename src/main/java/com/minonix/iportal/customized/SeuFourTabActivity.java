/*
 * Shows one of four app lists in a grid, chosen by the "name" intent extra: "hot" and "other" are
 * fetched from the server, "collect" comes from the local collection store, and "history" comes
 * from AppOperationUtil.listSeuIndex. initView binds a single grid adapter to the list field that
 * matches the extra and then calls initApp. Each loader refills that same list object in place and
 * calls notifyDataSetChanged, so the adapter never has to be rebuilt. onResume reloads the
 * collection and history lists whenever their persisted preference flags are set.
 */
package com.minonix.iportal.customized;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.app.CacheApp;
import com.minonix.iportal.db.app.MicroApp;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.util.AppCollectUtil;
import com.minonix.iportal.util.AppOperationUtil;
import com.minonix.iportal.util.JSONObjectUtil;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.minonix.iportal.view.GifMovieView;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@NBSInstrumented
public class SeuFourTabActivity extends SudyActivity {
	private GridView gridView;
	private GifMovieView emptyView;
	private LinearLayout emptyLayout;
	private seuFourTabGridAdapter seuFourTabGridAdapter;
	private TextView title;
	private String name;
	private DBHelper dbHelper;
	/**
	 * Backing lists for the adapter; loaders clear and refill these exact objects, so reassigning
	 * a field would detach it from the grid.
	 */
	private List<CacheApp> collectData = new ArrayList<>();
	private List<MicroApp> apps = new ArrayList<>();
	private List<CacheApp> recomendData = new ArrayList<>();
	private List<CacheApp> otherData = new ArrayList<>();
	public NBSTraceUnit _nbs_trace;

	/**
	 * Returns a DBHelper from DBHelper.getInstance on the first call and the cached one after
	 * that.
	 */
	private DBHelper getHelper(){
		if(dbHelper == null){
			dbHelper = DBHelper.getInstance(this);
		}
		return dbHelper;
	}

	@Override
	protected void setRootView() {
		super.setRootView();
		setContentView(R.layout.activity_seu_four_tab_layout);
	}


	@Override
	protected void initWidght() {
		super.initWidght();
		setTitleName(getResources().getString(R.string.about_us));
		setTitleBack(true,0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(getClass().getName());
		super.onCreate(savedInstanceState);


		//umeng统计应用编辑页面加载次数
		Map<String,Object> params = new HashMap<>();
		params.put("className","SeuFourTabActivity");
		params.put("eventId","seuFourTab");
		params.put("value","添加应用编辑页");
		MobclickAgent.onEventObject(activity,"seuFourTab",params);

		initView();
		NBSAppInstrumentation.activityCreateEndIns();
	}

	private void initView() {
		name = getIntent().getStringExtra("name");
		gridView = (GridView) findViewById(R.id.seu_tab);
		emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
		emptyView = (GifMovieView) findViewById(R.id.empty_view);
		emptyView.setMovieResource(R.drawable.iportal_loading);
		title = (TextView) findViewById(R.id.title_name);
		// The title depends on the tab and on the build's Urls.IndexType and TargetType; the
		// adapter wraps the list that initApp's matching loader fills. The adapter is only created
		// for these four names.
		if(name.equals("hot")){
			if(Urls.IndexType == ConfigConstant.Index_Dfxy || Urls.TargetType == ConfigConstant.ClientType_jssnu){
				title.setText("推荐应用");
			}else{
				title.setText("热门应用");
			}
			seuFourTabGridAdapter = new seuFourTabGridAdapter(activity,recomendData,"");
		}else if(name.equals("collect")){
			if(Urls.TargetType==ConfigConstant.ClientType_dfxy){
				title.setText("我的应用");
			}else {
				title.setText("我的收藏");
			}
			seuFourTabGridAdapter = new seuFourTabGridAdapter(activity,collectData,"");
		}else if(name.equals("history")){
			if(Urls.TargetType == ConfigConstant.ClientType_jssnu){
				title.setText("最近使用");
			}else{
				title.setText("历史应用");
			}
			seuFourTabGridAdapter = new seuFourTabGridAdapter(activity,apps,"");
		}else if(name.equals("other")){
			title.setText("其他应用");
			seuFourTabGridAdapter = new seuFourTabGridAdapter(activity,otherData,"");
		}
		gridView.setAdapter(seuFourTabGridAdapter);
		// Must run after setAdapter, because every loader calls notifyDataSetChanged on the
		// adapter.
		initApp();
	}

	private void initApp(){
		if(name.equals("hot")){
			getNewRecommendFromNet();
		}else if(name.equals("collect")){
			loadCollectData();
		}else if(name.equals("history")){
			loadAppData();
		}else if(name.equals("other")){
			getOtherAppFromNet();
		}
	}

	private void getOtherAppFromNet() {
		String URL;
		final RequestParams params = new RequestParams();
		// Logged-in and anonymous users hit different endpoints with identical parameters; page 1
		// with pageSize 1000 fetches up to 1000 apps in one request.
		if (SeuMobileUtil.getCurrentUser() != null) {
			URL=Urls.Other_User_App;
			params.put("clientType", "android");
			params.put("appCategoryId", "40");
			params.put("page","1");
			params.put("pageSize", "1000");
		}else{
			URL=Urls.Other_Anony_App;
			params.put("clientType", "android");
			params.put("appCategoryId", "40");
			params.put("page","1");
			params.put("pageSize", "1000");
		}
		SeuHttpClient.getClient().post(URL, params, new SudyJsonHttpResponseHandler() {

			// Only delegates, so the current list stays on screen after a network failure.
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (response != null) {
					try {
						String result = response.getString("result");
						// Only result "1" is parsed; any other result, or a null response, empties
						// the grid.
						if (result.equals("1")) {
							JSONArray datas = response.getJSONObject("data").getJSONArray("appVOslist");
							// Items are parsed into a temporary list first, so if any entry
							// throws, the catch leaves otherData exactly as it was.
							// super.onSuccess is also skipped in that case.
							List<CacheApp> list = new ArrayList<CacheApp>();
							for (int i = 0; i < datas.length(); i++) {
								JSONObject obj = datas.getJSONObject(i);
								CacheApp app = JSONObjectUtil.analysisCacheApp(obj);
								list.add(app);
							}
							if(otherData!=null){
								otherData.clear();
								otherData.addAll(list);
								seuFourTabGridAdapter.notifyDataSetChanged();
							}
						} else {
							if(otherData!=null){
								otherData.clear();
								seuFourTabGridAdapter.notifyDataSetChanged();
							}
						}
						super.onSuccess(statusCode, headers, response);
					} catch (Exception e) {
						e.printStackTrace();
						SeuLogUtil.error(e);
					}
				} else {
					if(otherData!=null){
						otherData.clear();
						seuFourTabGridAdapter.notifyDataSetChanged();
					}
				}
			}
		});
	}

	/*
	 * 加载历史应用数据
	 */
	private void loadAppData() {
		try {
			// Replaces the list with the current result rather than appending, so repeated calls
			// from onResume do not duplicate entries.
			List<MicroApp> indexs = AppOperationUtil.listSeuIndex();
			if(apps!=null){
				apps.clear();
				apps.addAll(indexs);
			}else{
				apps.addAll(indexs);
			}
			seuFourTabGridAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
			// The grid is still refreshed after a failure, showing whatever apps held before the
			// call.
			seuFourTabGridAdapter.notifyDataSetChanged();
			SeuLogUtil.error(e);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	// 加载收藏数据
	private void loadCollectData() {

		try {
			// The list is cleared before it is refilled, so the add tile appended below appears
			// once per load, not once per call.
			List<CacheApp> collectList = AppCollectUtil.listCollect();
			if(collectData!=null){
				collectData.clear();
				collectData.addAll(collectList);
				seuFourTabGridAdapter.notifyDataSetChanged();
			}else{
				collectData.addAll(collectList);
				seuFourTabGridAdapter.notifyDataSetChanged();
			}


			// For these client types, a placeholder CacheApp of type 5, marked last and
			// downloaded, is appended as an add tile. Its icon URL holds the drawable resource id
			// as a string.
			if(Urls.TargetType==ConfigConstant.ClientType_seu||Urls.TargetType==ConfigConstant.ClientType_dfxy||Urls.TargetType==ConfigConstant.ClientType_jssnu||Urls.TargetType==ConfigConstant.ClientType_njutcm){
				CacheApp cacheApp = new CacheApp();
				cacheApp.setType(5);
				cacheApp.setLast(true);
				cacheApp.setDownload(true);// 添加收藏的状态
				cacheApp.setIconUrl(String.valueOf(R.drawable.suda_app_collect_add_btn));
				collectData.add(cacheApp);
			}

			// Appends the same add-tile placeholder for this client type.
			if(Urls.TargetType==ConfigConstant.ClientType_suda){
				CacheApp cacheApp=new CacheApp();
				cacheApp.setType(5);
				cacheApp.setLast(true);
				cacheApp.setDownload(true);
				cacheApp.setIconUrl(String.valueOf(R.drawable.suda_app_collect_add_btn));
				collectData.add(cacheApp);
			}
			// A second notify is needed because the placeholder was added after the first one.
			seuFourTabGridAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
	}

	/*
	 * 获取新的推荐应用
	 */
	private void getNewRecommendFromNet() {
		// 推荐应用请求异步请求数据
		String URL;
		final RequestParams params = new RequestParams();
		// Requests 80 recommended apps from the user or anonymous endpoint, using the same parsing
		// and emptying rules as getOtherAppFromNet.
		if (SeuMobileUtil.getCurrentUser() != null) {
			URL = Urls.Recommond_User_App;
			params.put("clientType","android");
			params.put("count",80);
		} else {
			URL = Urls.Recommond_Anony_App;
			params.put("clientType","android");
			params.put("count",80);
		}
		SeuHttpClient.getClient().post(URL, params, new SudyJsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// 推荐应用刷新成功
				if (response != null) {
					try {
						String result = response.getString("result");
						if (result.equals("1")) {
							JSONArray datas = response.getJSONObject("data").getJSONArray("appVOslist");
							// Built before recomendData is touched, so a parse exception keeps the
							// previous grid contents.
							List<CacheApp> list = new ArrayList<CacheApp>();
							for (int i = 0; i < datas.length(); i++) {
								JSONObject obj = datas.getJSONObject(i);
								CacheApp app = JSONObjectUtil.analysisCacheApp(obj);
								list.add(app);
							}
							if(recomendData!=null){
								recomendData.clear();
								recomendData.addAll(list);
								seuFourTabGridAdapter.notifyDataSetChanged();
							}
						} else {
							if(recomendData!=null){
								recomendData.clear();
								seuFourTabGridAdapter.notifyDataSetChanged();
							}
						}
						super.onSuccess(statusCode, headers, response);
					} catch (Exception e) {
						e.printStackTrace();
						SeuLogUtil.error(e);
					}
				} else {
					if(recomendData!=null){
						recomendData.clear();
						seuFourTabGridAdapter.notifyDataSetChanged();
					}
				}

			}

		});

	}

	@Override
	public void onStart() {
		// The app-state monitor is told before super.onStart, and the start trace is closed after
		// it.
		NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
		super.onStop();
	}

	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
		super.onResume();

		// 收藏刷新
		if (PreferenceUtil.getInstance(activity).queryPersistSysBoolean("isRefreshCollect")) {
			loadCollectData();
		}

		if (PreferenceUtil.getInstance(activity).queryPersistSysBoolean("isOpenApp")) {
			loadAppData();
		}
		NBSAppInstrumentation.activityResumeEndIns();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

}
