/*
 * Activity for the flow-tracking screen: it sets its layout and a toolbar with a white title, a
 * back icon and the primary color. Its lifecycle methods wrap the base calls in instrumentation
 * begin and end calls, and onCreate calls fetchFlowPathData right after super.onCreate.
 */
package com.minonix.iportal.remind;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.core.content.ContextCompat;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;

@NBSInstrumented
public class FlowPathActivity extends SudyActivity {
    public NBSTraceUnit _nbs_trace;

    @Override
    protected void setRootView() {
        // The base root view is set up first, and then this screen's own layout is applied.
        super.setRootView();
        setContentView(R.layout.activity_flow_path);
    }

    @Override
    protected void initWidght() {
        super.initWidght();
        // The back arrow is enabled with a white icon to match the white title set below.
        setTitleBack(true, R.drawable.nav_back_white);
        setToolBarColor(R.color.primaryColor);
        setTitleName("流程跟踪");
        setTitleNameColor(ContextCompat.getColor(this, R.color.white));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and is closed by activityCreateEndIns once
        // fetchFlowPathData returns.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        fetchFlowPathData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void fetchFlowPathData() {

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // The lifecycle overrides from here on wrap each super call between the instrumentation
        // calls; keep super in that position.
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
