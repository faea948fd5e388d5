/*
 * Asks the user to accept or refuse the privacy terms and returns the choice to the activity that
 * started this screen. Both buttons finish with RESULT_OK and a boolean extra isAgree, true for
 * agree and false for disagree. The caller must therefore read the extra, not the result code, to
 * tell the answers apart. The lifecycle overrides only add tracing hooks around the superclass
 * calls.
 */
package com.minonix.iportal.customized;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;

@NBSInstrumented
public class JluzhPrivacyTipsActivity extends SudyActivity {
    public NBSTraceUnit _nbs_trace;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        // The layout is set here directly, and initView runs after it so both buttons can be
        // found.
        setContentView(R.layout.activity_jluzh_privacy_tips);
        initView();
        NBSAppInstrumentation.activityCreateEndIns();
    }
    private void initView(){
        // The activity itself is the click listener, so both buttons are handled in onClick below.
        findViewById(R.id.agree_privacy_btn).setOnClickListener(this);
        findViewById(R.id.disagree_privacy_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The enter and exit hooks wrap the whole handler. The exit call comes after the switch so
        // every branch reaches it.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        super.onClick(v);
        Intent intent;
        switch (v.getId()){
            case R.id.agree_privacy_btn:
                intent = new Intent();
                intent.putExtra("isAgree",true);
                // Agreement is returned with RESULT_OK, and the answer travels only in isAgree.
                setResult(RESULT_OK,intent);
                finish();
                break;
            case R.id.disagree_privacy_btn:
                intent = new Intent();
                intent.putExtra("isAgree",false);
                // Refusal also returns RESULT_OK, with isAgree set to false.
                setResult(RESULT_OK,intent);
                finish();
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
      // Key handling, including back, is left to the base class.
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
