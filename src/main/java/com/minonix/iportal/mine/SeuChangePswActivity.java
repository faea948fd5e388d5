/*
 * Opens the password-change web page in a SeuWebView, adding a loginName query parameter taken
 * from the launching intent or, failing that, from the current login. setRootView sets the layout,
 * initWidght sets the title and back button, and onCreate builds the URL and loads it. The
 * remaining lifecycle methods only add tracing calls around the base class behaviour.
 */
package com.minonix.iportal.mine;

import android.os.Bundle;
import android.view.KeyEvent;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.view.SeuWebView;

@NBSInstrumented
public class SeuChangePswActivity extends SudyActivity {
	public NBSTraceUnit _nbs_trace;
	private String changeUrl = "";
	private String loginName = "";

	@Override
	protected void setRootView() {
		super.setRootView();
		setContentView(R.layout.activity_seu_change_psw);// 设置主布局文件
	}

	@Override
	protected void initWidght() {
		super.initWidght();
		setTitleName("修改密码");// 设置标题文字
		setTitleBack(true, 0);// 设置标题栏左侧显示返回按钮
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(this.getClass().getName());
		super.onCreate(savedInstanceState);

		// getStringExtra returns null when the launching intent carries no loginName extra.
		loginName = getIntent().getStringExtra("loginName");
		// A name needs at least two characters to be used; null, empty or one-letter values fall
		// back to the current login name, so "a" ends up using
		// SeuMobileUtil.getCurrentLoginName().
		if (loginName != null && loginName.length() > 1){
			// The parameter begins with "&", so ChangePswUrl is joined as a URL that already
			// carries a query string.
			changeUrl = Urls.ChangePswUrl+"&loginName="+loginName;
		}else {
			changeUrl = Urls.ChangePswUrl+"&loginName="+SeuMobileUtil.getCurrentLoginName();
		}
		// The cast relies on the layout set in setRootView containing a SeuWebView with this id.
		SeuWebView webView = (SeuWebView) this.findViewById(R.id.change_password_wb);
		webView.loadUrl(changeUrl);
		NBSAppInstrumentation.activityCreateEndIns();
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
