/*
 * Shows a web page whose address and title come from the public static fields contentUrls and
 * contentTitle, which callers set before starting it. onCreate records an analytics event, gives
 * the web view a progress bar reset to 0, and applies two layout helpers for the virtual
 * navigation bar and window resizing. It then loads contentUrls. Back moves through the page
 * history first and closes the screen only when none is left. The remaining overrides add tracing
 * hooks around the base calls.
 */
package com.minonix.iportal.mine;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ProgressBar;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.util.AndroidBottomVirtualNav;
import com.minonix.iportal.util.AndroidBug5497Workaround;
import com.minonix.iportal.view.SeuWebView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

@NBSInstrumented
public class PersonalCenterActivity extends SudyActivity {

    private SeuWebView webView;
    /**
     * Static and shared by every instance, so the last value set stays until overwritten; both
     * default to an empty string.
     */
    public static String contentUrls = "";
    public static String contentTitle = "";
    public NBSTraceUnit _nbs_trace;
    ProgressBar progressbar;

    @Override
    protected void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_personal_center);
    }

    @Override
    protected void initWidght() {
        super.initWidght();
        // Reads contentTitle, so the caller must set it before the activity is created.
        setTitleName(contentTitle);
        setTitleBack(true, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);

        Map<String, Object> map = new HashMap<>();
        map.put("className", "PersonalCenterActivity");
        map.put("eventId", "personalcenter");
        map.put("value", "个人中心");
        MobclickAgent.onEventObject(PersonalCenterActivity.this, "userHelp", map);

        webView = (SeuWebView) findViewById(R.id.person_center_webview);
        progressbar = (ProgressBar) this.findViewById(R.id.app_helper_progressbar);
        // The web view gets the bar so it can report page-load progress on it.
        progressbar.setProgress(0);
        webView.setProgressBar(progressbar);
        //去除底部虚拟导航栏
        AndroidBottomVirtualNav.assistActivity(findViewById(android.R.id.content), this);
        AndroidBug5497Workaround.assistActivity(this);
        webView.loadUrl(contentUrls);
        NBSAppInstrumentation.activityCreateEndIns();
    }


    @Override
    public void onBackPressed() {
        // Steps back through the web view's history; the activity finishes only when there is no
        // page to return to.
        if (webView.canGoBack())
            webView.goBack();
        else
            finish();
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
