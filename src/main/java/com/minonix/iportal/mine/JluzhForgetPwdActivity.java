/*
 * Shows the forgotten-password page in a web view and picks the page by build target. The byau
 * target clears the web view cache and loads a fixed retrieve-password address; every other target
 * loads forgetPwdUrl from the app store server. Before loading, the activity reports an analytics
 * event and attaches two layout helpers to its content. The lifecycle overrides only add NBS
 * timing hooks.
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
import com.minonix.iportal.util.AndroidBottomVirtualNav;
import com.minonix.iportal.util.AndroidBug5497Workaround;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.minonix.iportal.view.SeuWebView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 忘记密码验证页面
 */
@NBSInstrumented
public class JluzhForgetPwdActivity extends SudyActivity {
    public NBSTraceUnit _nbs_trace;

    private SeuWebView webView;
    /**
     * Built once per instance from Urls.URL_APP_STORE and used only when the target is not byau.
     */
    private String forgetPwdUrl = Urls.URL_APP_STORE+"/mobile/getForgetPassURLForApk.mo";

    @Override
    protected void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_forget_pwd);

    }

    @Override
    protected void initWidght() {
        super.initWidght();
        setTitleName("忘记密码");
        // 0 is passed as the back icon, as on the face collection page.
        setTitleBack(true,0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        Map<String,Object> map = new HashMap<>();
        map.put("className","JluzhForgetPwdActivity");
        map.put("eventId","jluFpwd");
        map.put("value","校园忘记密码");
        MobclickAgent.onEventObject(this,"jluFpwd",map);
        // Both helpers are attached before the web view is looked up and loaded; they are given
        // the content view and the activity, not the web view.
        AndroidBottomVirtualNav.assistActivity(findViewById(android.R.id.content),this);
        AndroidBug5497Workaround.assistActivity(this);
        webView = findViewById(R.id.pwd_view);
        // Only the byau target takes the first branch; any other TargetType loads forgetPwdUrl.
        if(Urls.TargetType == ConfigConstant.ClientType_byau){
            // The cache is cleared before loading so this target does not show a cached copy of
            // the page.
            webView.clearCache(true);
            webView.loadUrl("https://ids.campus.example/_ids_mobile/retrievePassword");
        }else {
            webView.loadUrl(forgetPwdUrl);
        }

        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        return super.onKeyDown(i, keyEvent);
    }

    @Override
    public void onRestart() {
        // The lifecycle hooks only time the superclass calls for NBS.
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
