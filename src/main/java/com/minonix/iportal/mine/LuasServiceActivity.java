/*
 * Shows a usage agreement page in a web view, choosing its address from the build's target client
 * type. onCreate records an analytics event, looks up the web view and loads one of four
 * addresses. onBackPressed then steps back through the web view's history before closing the
 * screen. The remaining lifecycle overrides wrap their base calls in tracing begin and end hooks.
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
import com.minonix.iportal.util.constant.ConfigConstant;
import com.minonix.iportal.view.SeuWebView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/***
 * 进行webview的显示
 */
@NBSInstrumented
public class LuasServiceActivity extends SudyActivity {

    public NBSTraceUnit _nbs_trace;
    /**
     * Assigned in onCreate and read by onBackPressed, so it must be set before the user can press
     * back.
     */
    private SeuWebView webView;

    @Override
    protected void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_luas_service);
    }

    @Override
    protected void initWidght() {
        super.initWidght();
        setTitleName("使用协议");
        setTitleBack(true,0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);

        // The event map carries the class name, the event id also passed as the second argument,
        // and a label; it is sent on every creation, so a recreated activity logs it again.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("className", "LuasServiceActivity");
        map.put("eventId", "luasSer");
        map.put("value", "示例院校服务协议");
        MobclickAgent.onEventObject(this, "luasSer", map);

        webView = (SeuWebView) findViewById(R.id.service_webview);

        //设置不同平台显示不同的服务协议
        if (Urls.TargetType == ConfigConstant.ClientType_qqu) {
            // The qqu client loads a fixed page address; every other branch takes its address from
            // Urls.
            webView.loadUrl("http://mnews.campus.example/_s2/30/b3/c77a12467/page.psp");
        } else if (Urls.TargetType == ConfigConstant.ClientType_luas) {
            webView.loadUrl(Urls.APP_LUSA_SERIVICE_URL);
        } else if (Urls.TargetType == ConfigConstant.ClientType_webplus) {
            webView.loadUrl(Urls.Webplus_Campus_Service);
        } else {
            // Any target type not matched above falls through to the general service agreement
            // address.
            webView.loadUrl(Urls.APP_SERIVICE_URL);
        }

        NBSAppInstrumentation.activityCreateEndIns();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Passes every key to the base class unchanged.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Back walks the web view's history first: with page A then page B loaded, one press
        // returns to A and the next closes the screen.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            // finish is called directly instead of super.onBackPressed, so the base class back
            // handling never runs here.
            finish();
        }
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
        // Start and stop are reported to the application state monitor before their base calls.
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
