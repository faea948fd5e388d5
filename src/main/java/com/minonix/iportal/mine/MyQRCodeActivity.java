/*
 * Shows the user's QR code page as web content. It loads a client-config address, keyed "myqrcode"
 * and built from the app-store base URL, into the layout's web view during onCreate. The title bar
 * is white on the primary colour with a white back icon. The other lifecycle overrides only
 * bracket the base calls with performance-tracing hooks, so this screen has no state of its own
 * beyond the web view.
 */
package com.minonix.iportal.mine;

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
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.view.SeuWebView;

@NBSInstrumented
public class MyQRCodeActivity extends SudyActivity {
    public NBSTraceUnit _nbs_trace;

    /**
     * Built once per instance from the app-store base plus the fixed query key.
     */
    private String mMyCQRCodeUrlStr = Urls.URL_APP_STORE + "/mobile/getAppClientConfig.mo?key=myqrcode";

    @Override
    protected void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_my_qrcode);
    }

    @Override
    protected void initWidght() {
        super.initWidght();
        setTitleBack(true, R.drawable.nav_back_white);
        setTitleName("我的二维码");
        setTitleNameColor(ContextCompat.getColor(this, R.color.white));
        setToolBarColor(R.color.primaryColor);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and ends after loadUrl has been called.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        SeuWebView webView = (SeuWebView) this.findViewById(R.id.my_qrcode_wb);
        webView.loadUrl(mMyCQRCodeUrlStr);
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
        // The state monitor hears of the start before the base class runs, and the start trace
        // ends after it.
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
