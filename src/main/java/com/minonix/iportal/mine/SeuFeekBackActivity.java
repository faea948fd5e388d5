/*
 * Feedback screen with two buttons: one starts UserFeedBackActivity, the other opens a web app
 * identified by a fixed package name. For the second button, it first looks for a cached CacheApp
 * row with that package name and opens it. If no row is cached or the lookup throws, queryApp
 * posts the package name to the app-details service, stores the returned app, then opens it. open
 * requires login when the app's auth type needs a signed-in user; otherwise it starts
 * WebAppActivity and hands the app to AppCollectUtil, with toast messages for failure and
 * deletion.
 */
package com.minonix.iportal.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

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
import com.minonix.iportal.WebAppActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.app.CacheApp;
import com.minonix.iportal.db.app.IportalApp;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.util.AppCollectUtil;
import com.minonix.iportal.util.AppOpenListener;
import com.minonix.iportal.util.JSONObjectUtil;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.ToastUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.view.SkinCornerButton;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONObject;

@NBSInstrumented
public class SeuFeekBackActivity extends SudyActivity {
	public NBSTraceUnit _nbs_trace;
	private String androidPackageName = "";
	/**
	 * Reassigned on each lookup, and shared by the click handler and the network callback.
	 */
	private Dao<CacheApp, Long> cappDao = null;
	private SkinCornerButton adviceFeekBack;
	private SkinCornerButton errorFeekBack;

	@Override
	protected void setRootView() {
		super.setRootView();
		setContentView(R.layout.activity_seu_feekback);// 设置主布局文件
	}

	@Override
	protected void initWidght() {
		super.initWidght();
		setTitleName("意见反馈");// 设置标题文字
		setTitleBack(true, 0);// 设置标题栏左侧显示返回按钮
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(this.getClass().getName());
		super.onCreate(savedInstanceState);
		adviceFeekBack = (SkinCornerButton) findViewById(R.id.submit_feed_back);
		errorFeekBack = (SkinCornerButton) findViewById(R.id.error_feed_back);
		adviceFeekBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				NBSActionInstrumentation.onClickEventEnter(arg0, this);
				Intent feekbackIntent = new Intent(activity,UserFeedBackActivity.class);
				startActivity(feekbackIntent);
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		errorFeekBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				NBSActionInstrumentation.onClickEventEnter(arg0, this);
				try {
					// The same package name serves as the local cache key and as the server query
					// parameter.
					androidPackageName = "cn.edu.wlbx-android";
					cappDao = DBHelper.getInstance(activity).getCacheAppDao();
					List<CacheApp> cacheApps = cappDao.queryForEq("packageName", androidPackageName);
					// If several rows share the package name, only the first is used.
					if (cacheApps != null && cacheApps.size() > 0) {
						CacheApp capp = cacheApps.get(0);
						open(activity, capp);
					}else {
						queryApp(activity, androidPackageName);
					}
				} catch (Exception e) {
					SeuLogUtil.error(e);
					// Any database error falls back to the network lookup, so a failed cache read
					// still asks the server.
					queryApp(activity, androidPackageName);
				}
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		NBSAppInstrumentation.activityCreateEndIns();
	}

	/**
	 * Apps whose auth type is neither anonymous nor trusted-anonymous need a signed-in user; with
	 * no current user the login screen starts and nothing is opened.
	 */
	private void open(Context context,CacheApp app) {
		if (app.getAuthType() != IportalApp.AUTHTYPE_ANONYMOUS && app.getAuthType() != IportalApp.AUTHTYPE_TRUSTEDANONYMOUS) {

	            if (SeuMobileUtil.getCurrentUser() == null) {
	             SeuMobileUtil.startLoginActivity(activity);
	             return;
	            }
	    }
		// The app goes to WebAppActivity as an extra and is also passed to AppCollectUtil below;
		// the cast to Activity there means context must be an Activity.
		Intent intent = new Intent(context, WebAppActivity.class);
		intent.putExtra("app", app);
		context.startActivity(intent);
		AppCollectUtil appCollectUtil = AppCollectUtil.getInstance((Activity) context);
		// The listener shows "应用打开失败" (app failed to open) on failure and a message that the app
		// was deleted and could not be opened when it has been removed.
		appCollectUtil.setOpenListener(new AppOpenListener(){
			@Override
			public void onOpenFailure() {
				ToastUtil.show("应用打开失败");
			}

			@Override
			public void onDelete() {
				ToastUtil.show("应用已经被删除，打开失败");
			}});
		appCollectUtil.open(app);
	}

	/**
	 * The request is asynchronous, so open runs later from the callback and not before this method
	 * returns.
	 */
	private void queryApp(final Context context, String pageName) {
		RequestParams params = new RequestParams();	
		params.put("packageName", pageName);
		SeuHttpClient.getClient().post(Urls.Query_AppDetails_URL, params,

		new SudyJsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (response != null) {
					try {
						// A result of "1" means success, and anything else logs the reason field;
						// a missing key makes getString or getJSONObject throw a JSONException,
						// which the catch below logs.
						if (response.getString("result").equals("1")) {
							JSONObject app = response.getJSONObject("data");
							cappDao = DBHelper.getInstance(context).getCacheAppDao();
							CacheApp capp = new CacheApp();
							JSONObjectUtil.setApp(app, capp);
							// Storing the app lets a later click find it in the local lookup and
							// skip this request, provided the stored packageName matches.
							cappDao.createOrUpdate(capp);
							open(context,capp);
						} else {
							SeuLogUtil.error("AppCall", response.getString("reason"));
						}
					} catch (Exception e) {
						SeuLogUtil.error(e);
					}
				}
				// A null response skips parsing but still reaches the base handler.
				super.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// On a transport or HTTP failure only a toast is shown, and nothing is opened.
				ToastUtil.show("应用打开失败");
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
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
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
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
