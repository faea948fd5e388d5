/*
 * Shows a password-change web page in a SeuWebView and picks its address from the build's client
 * type. The back key steps back through the page history before the screen closes. Each lifecycle
 * override wraps its superclass call in NBS instrumentation calls, and onCreate also reports one
 * analytics event when the screen opens.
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

@NBSInstrumented
public class JustChangePswActivity extends SudyActivity {
    public NBSTraceUnit _nbs_trace;
    private SeuWebView webView;

    @Override
    protected void setRootView() {
        super.setRootView();
        // findViewById in onCreate needs this layout to contain R.id.service_webview.
        setContentView(R.layout.activity_change_pwd);
    }

    @Override
    protected void initWidght() {
        super.initWidght();
        setTitleName("修改密码");
        setTitleBack(true, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the superclass setup falls inside the traced
        // span, which activityCreateEndIns closes at the end of the method.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);

        //埋点
        Map<String, Object> map = new HashMap<String, Object>();
        // The map carries the class name, event id and label sent with the event, and the same id
        // is passed as the event name.
        map.put("className", "JustChangePswActivity");
        map.put("eventId", "luasFPwd");
        map.put("value", "示例学院找回密码");
        //实时统计
        MobclickAgent.onEventObject(this, "luasFPwd", map);

        webView = (SeuWebView) findViewById(R.id.service_webview);
        // Only ClientType_dfxy and ClientType_lzre load Jluzh_Change_Password, and every other
        // TargetType gets Change_Psw_URL.
        if (Urls.TargetType == ConfigConstant.ClientType_dfxy || Urls.TargetType == ConfigConstant.ClientType_lzre) {
            webView.loadUrl(Urls.Jluzh_Change_Password);
        } else {
            webView.loadUrl(Urls.Change_Psw_URL);
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onBackPressed() {
        // Links followed inside the page are walked back first, and finish runs only when the web
        // view has no earlier page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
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
        // The state monitor is told before super.onStart and the start-end marker follows it,
        // bracketing the superclass call.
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
