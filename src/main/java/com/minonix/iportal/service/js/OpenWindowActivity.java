/*
 * Hosts a page that WindowServiceCall opens in a new screen, and reports the outcome back to the
 * opener. The intent carries a url and a handlerId. The handler registered under that id supplies
 * the opener's WebView, whose window id and extras are copied so the new page shares them. On
 * finishWithResult, finish or destruction, the handler is removed from the shared map and called
 * once, with the result string or null.
 */
package com.minonix.iportal.service.js;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.WebAppActivity;
import com.minonix.iportal.view.SeuWebView;

@NBSInstrumented
public class OpenWindowActivity extends WebAppActivity {
    public  NBSTraceUnit _nbs_trace;
    private String url = "";
    private String handlerId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        handlerId = intent.getStringExtra("handlerId");
        // 获取主页面传来进入原生页面的ID值
        WindowServiceCall.CallbackHandler handler = WindowServiceCall.getHandlers()
                .get(handlerId);
        // 如果HashMap里数据被清空
        if (handler == null) {
            // Without a handler there is no one to report to, so the screen closes before loading
            // anything.
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        SeuWebView mSwv = (SeuWebView) handler.getWebView();
        // Copying the window id means permission checks made by services such as PayCall on this
        // page use the opener's window id.
        webView.setCurWindowId(mSwv.getCurWindowId());
        webView.setExtras(mSwv.getExtras());
        webView.loadUrl(url);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void finish() {
        // super.finish runs first, then null is reported. onDestroy reports again later, but the
        // handler has been removed by then, so only the first report reaches it.
        super.finish();
        Log.e("jyang openWindow", "finish()");
        callback(null);
    }

    public void finishWithResult(String result) {
        // Calls super.finish directly rather than this.finish, so the result is delivered before
        // any null report from finish or onDestroy can be.
        super.finish();
        Log.e("jyang openWindow", "finishWithResult()");
        callback(result);
    }

    private void callback(String result) {
        // Getting and then removing makes delivery one-shot: whichever of finishWithResult, finish
        // or onDestroy runs first wins.
        WindowServiceCall.CallbackHandler handler = WindowServiceCall.getHandlers().get(handlerId);
        WindowServiceCall.getHandlers().remove(handlerId);
        if (handler != null) {
            handler.doCallback(result);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        callback(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * This and the remaining lifecycle overrides only wrap the superclass calls in tracing hooks.
     */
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
