/*
 * Shows the campus password change page from Urls.Jluzh_Change_Password in a web view, under a
 * titled bar with a black back icon. The visit is reported as an analytics event first. The
 * remaining lifecycle overrides only wrap the superclass calls in NBS timing hooks.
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
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.view.SeuWebView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改登录密码页面
 */
@NBSInstrumented
public class JluzhChangePwdActivity extends SudyActivity {
    public NBSTraceUnit _nbs_trace;

    private SeuWebView changePwdWebView;

    @Override
    protected void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_jluzh_change_pwd);
    }

    @Override
    protected void initWidght() {
        super.initWidght();
        setTitleName("修改密码");
        setTitleBack(true, R.drawable.nav_back_black);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing begins before super.onCreate, and activityCreateEndIns closes the span once the
        // page has been requested.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        Map<String,Object> map = new HashMap<>();
        map.put("className","JluzhChangePwdActivity");
        map.put("eventId","jluCpwd");
        map.put("value","校园修改密码");
        // Reports jluCpwd with the map's className, eventId and value as attributes.
        MobclickAgent.onEventObject(this,"jluCpwd",map);
        // The web_view id must be in the layout set by setRootView, or this lookup returns null
        // and loadUrl below throws.
        changePwdWebView = findViewById(R.id.web_view);
        changePwdWebView.loadUrl(Urls.Jluzh_Change_Password);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // Key presses, including back, go straight to SudyActivity; the web view's history is not
        // consulted here.
        return super.onKeyDown(i, keyEvent);
    }

    @Override
    public void onRestart() {
        // Begin and end hooks bracket super.onRestart so the restart is timed; onResume and
        // onStart follow the same pattern.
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
