/*
 * Shows a page loaded from the public server in a web view, with agree and disagree buttons below
 * it; agreeing opens FaceCollectionActivity and closes this screen, and disagreeing just closes
 * it. The activity itself is the click listener for both buttons, and the lifecycle overrides only
 * wrap the superclass calls with NBS timing hooks.
 */
package com.minonix.iportal.mine;

import android.content.Intent;
import android.graphics.Color;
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
import com.minonix.iportal.skin.StatusBarUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.view.SeuWebView;

@NBSInstrumented
public class FaceAgreeActivity extends SudyActivity {
    public NBSTraceUnit _nbs_trace;
    private SeuWebView webView;
    @Override
    protected void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_face_agree);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the create span covers the superclass setup;
        // activityCreateEndIns at the end of the method closes that span.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, Color.WHITE, 0);
        StatusBarUtil.setLightMode(this);
        // Both buttons route to onClick below; their ids must exist in the layout set by
        // setRootView, or findViewById returns null and this line throws.
        findViewById(R.id.agree_btn).setOnClickListener(this);
        findViewById(R.id.disagree_btn).setOnClickListener(this);
        this.webView = findViewById(R.id.html_servce);
        // Loads a fixed page path under Urls.URL_PUB_SERVER into the web view.
        webView.loadUrl(Urls.URL_PUB_SERVER+ "/_s2/07/eb/c29a2027/pagem.psp ");
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // super.onClick runs first for every click, so any shared handling in SudyActivity happens
        // before the button cases.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.agree_btn:
                // Calling finish after startActivity drops this screen from the back stack, so
                // leaving the collection page skips the agreement page.
                startActivity(new Intent(activity, FaceCollectionActivity.class));
                finish();
                break;
            case R.id.disagree_btn:
                finish();
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // Passes every key straight to SudyActivity; back key handling is whatever the superclass
        // does.
        return super.onKeyDown(i, keyEvent);
    }

    @Override
    public void onRestart() {
        // Each lifecycle override brackets the superclass call with NBS begin and end hooks and
        // adds no behaviour of its own.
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
