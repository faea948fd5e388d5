/*
 * Opens a screen with a white back icon, a white title and a primary-colored toolbar. In onCreate
 * it loads a fixed message page into a SeuWebView; the other lifecycle overrides wrap the base
 * calls in tracing hooks.
 */
package com.minonix.iportal.customized;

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
import com.minonix.iportal.view.SeuWebView;

@NBSInstrumented
public class SudaAllMsgActivity extends SudyActivity {
    public NBSTraceUnit _nbs_trace;

    @Override
    protected void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_suda_all_msg);
    }

    @Override
    protected void initWidght() {
        super.initWidght();
        // Unlike the grid screen, which passes 0, this passes an explicit back icon so it stays
        // visible on the colored toolbar.
        setTitleBack(true, R.drawable.nav_back_white);
        setTitleName("全部消息");
        setTitleNameColor(ContextCompat.getColor(this, R.color.white));
        setToolBarColor(R.color.primaryColor);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so that base-class setup is timed;
        // activityCreateEndIns closes the trace after the page load has been started.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);

        // Depends on the layout from setRootView being in place once super.onCreate returns;
        // otherwise all_msg would be null.
        SeuWebView all_msg = (SeuWebView) findViewById(R.id.all_msg);
        all_msg.loadUrl("http://portal.school.example/_web/msg/app/message.html");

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
        // Mirrors onStop: the app-state monitor sees every start and stop of this screen.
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
