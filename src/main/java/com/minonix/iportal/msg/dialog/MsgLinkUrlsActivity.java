/*
 * Opens the web page named by the linkUrls extra in a SeuWebView, inside a screen with an empty
 * title, a back arrow and a toolbar in the primary color. setRootView supplies the layout that
 * onCreate then searches for the web view, and the lifecycle overrides put each super call between
 * tracing hooks.
 */
package com.minonix.iportal.msg.dialog;

import android.os.Bundle;
import android.view.KeyEvent;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.view.SeuWebView;

@NBSInstrumented
public class MsgLinkUrlsActivity extends SudyActivity {
	public NBSTraceUnit _nbs_trace;
	private SeuWebView seuWebView;
	@Override
	protected void setRootView() {
		super.setRootView();
		this.setContentView(R.layout.activity_msg_link);
	}
	@Override
	protected void initWidght() {
		super.initWidght();
		this.setTitleName("");
		this.setTitleBack(true, 0);
		this.setToolBarColor(R.color.primaryColor);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(getClass().getName());
		super.onCreate(savedInstanceState);

		String link = this.getIntent().getStringExtra("linkUrls");
		
		seuWebView = (SeuWebView) this.findViewById(R.id.msg_link);
		// A null or empty link leaves the web view blank; any other value is loaded as given,
		// without further checks.
		if(link!=null && link.length() >0){
			seuWebView.loadUrl(link);
		}
		NBSAppInstrumentation.activityCreateEndIns();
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
