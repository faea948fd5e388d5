/*
 * Shows a privacy policy page in a web view whose address depends on the build's target client
 * type. onCreate picks one of three addresses after super.onCreate. The rest of the class only
 * sets the layout and title bar and adds tracing hooks around the lifecycle calls.
 */
package com.minonix.iportal.customized;

import android.os.Bundle;
import android.view.KeyEvent;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.minonix.iportal.view.SeuWebView;

@NBSInstrumented
public class JluzhTermsActivity extends SudyActivity {
	public NBSTraceUnit _nbs_trace;
	private SeuWebView webView;
	/**
	 * Holds the chosen address only in the first two branches of onCreate. It stays empty
	 * otherwise.
	 */
	private String termsUrl = "";

	@Override
	protected void setRootView() {
		super.setRootView();
		setContentView(R.layout.activity_jluzh_terms);
	}

	@Override
	protected void initWidght() {
		super.initWidght();
		setTitleBack(true, 0);
		// The title is the only text set on the toolbar.
		setTitleName("隐私政策");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(this.getClass().getName());
		super.onCreate(savedInstanceState);
		// The view must exist by this point, which depends on the layout set in setRootView being
		// in place once super.onCreate returns.
		webView = (SeuWebView) findViewById(R.id.terms_view);

		// Urls.TargetType is compared with the config constants. Any type matching neither loads
		// Urls.SecretUrl, and termsUrl stays empty in that case.
		if (Urls.TargetType == ConfigConstant.ClientType_byau) {
			termsUrl = "http://news.college.example/_s2/05/b1/c27a1457/pagem.psp";
			webView.loadUrl(termsUrl);
		} else if (Urls.TargetType == ConfigConstant.ClientType_webplus) {
			termsUrl = Urls.Webplus_Campus_Privacy;
			webView.loadUrl(termsUrl);
		} else {
			webView.loadUrl(Urls.SecretUrl);
		}
		NBSAppInstrumentation.activityCreateEndIns();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key handling is left to the base class unchanged.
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
