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

/**
 * Screen listing processed items; setRootView supplies the layout and initWidght sets a
 * white-on-primary title bar with a back arrow.
 */
@NBSInstrumented
//已办事项界面
public class ProcessedActivity extends SudyActivity {
    public NBSTraceUnit _nbs_trace;

    @Override
    protected void setRootView() {
        // The base setup runs first, then this layout replaces the activity's content view.
        super.setRootView();
        setContentView(R.layout.activity_processed);
    }

    @Override
    protected void initWidght() {
        super.initWidght();
        setTitleBack(true, R.drawable.nav_back_white);
        setToolBarColor(R.color.primaryColor);
        setTitleName("已办事项");
        setTitleNameColor(ContextCompat.getColor(this, R.color.white));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and ends after the data fetch, so the measured span
        // covers the whole creation.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        fetchProcessedData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    //获取已办事项数据
    private void fetchProcessedData() {
    }

    /**
     * Called when a key was pressed down and not handled by any of the views
     * inside of the activity.
     *
     * @return Return <code>true</code> to prevent this event from being propagated
     * further, or <code>false</code> to indicate that you have not handled
     * this event and it should continue to be propagated.
     * @see #onKeyUp
     * @see android.view.KeyEvent
     * @see android.view.KeyEvent#getAction
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Called after your activity has been stopped, prior to it being started again.
     * Always followed by onStart().
     */
    @Override
    public void onRestart() {
        // Begin and end markers wrap the super call, so the recorded restart time is exactly the
        // framework's work.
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
        // The start is reported before super.onStart and the end marker after it, so the pair
        // brackets the call.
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
