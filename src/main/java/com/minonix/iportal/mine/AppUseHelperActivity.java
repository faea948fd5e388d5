/*
 * Shows the help page from Urls.APP_HELP_URL in a SeuWebView, with a ProgressBar attached so the
 * web view can report loading progress to it. Each creation also sends a "userHelp" analytics
 * event. The back key steps back through pages visited inside the web view before closing the
 * activity. The lifecycle overrides only wrap the superclass calls in the monitoring agent's begin
 * and end hooks.
 */
package com.minonix.iportal.mine;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ProgressBar;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.view.SeuWebView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 使用帮助
 */
@NBSInstrumented
public class AppUseHelperActivity extends SudyActivity {
	public NBSTraceUnit _nbs_trace;
	
	private SeuWebView webView;
	ProgressBar progressbar;
	
	@Override
	protected void setRootView() {
		super.setRootView();
		setContentView(R.layout.activity_app_helper);
	}
	@Override
	protected void initWidght() {
		super.initWidght();
		setTitleName(getResources().getString(R.string.help));
		setTitleBack(true,0);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(getClass().getName());
		super.onCreate(savedInstanceState);
		Map<String, Object> mapClick = new HashMap<>();
		mapClick.put("className", "AppUseHelperActivity");
		mapClick.put("eventId", "userHelp");
		mapClick.put("value", "使用帮助");
		// Sent on every onCreate, so recreating the activity after a configuration change reports
		// the event again.
		MobclickAgent.onEventObject(this, "userHelp", mapClick);
		webView = (SeuWebView) this.findViewById(R.id.app_helper_webview);
		progressbar = (ProgressBar)this.findViewById(R.id.app_helper_progressbar);
		// The bar starts at zero and is attached before loadUrl, so progress from the very first
		// load reaches it.
		progressbar.setProgress(0);
		webView.setProgressBar(progressbar);
		webView.loadUrl(Urls.APP_HELP_URL);
		NBSAppInstrumentation.activityCreateEndIns();
	}
	
	@Override
	public void onBackPressed() {
		// Back walks the web history first and finishes only when none remains.
		if(webView.canGoBack()){
			webView.goBack();
		}else{
			finish();
		}
	}
	
	/**
	 * Passes every key straight to the superclass without handling any itself.
	 */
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

	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
		super.onStop();
	}
}
