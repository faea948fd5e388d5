/*
 * Opens the face collection web page. On create it asks for any missing camera and microphone
 * permissions, reports an analytics event, and loads a fixed page into the web view with its
 * progress bar attached. The permission request runs asynchronously, so the page loads while the
 * dialog is up; if any permission is then refused, onRequestPermissionsResult shows a toast and
 * closes the activity. Back steps through the web view's history before closing, and the web view
 * is destroyed with the activity.
 */
package com.minonix.iportal.mine;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.util.ToastUtil;
import com.minonix.iportal.view.SeuWebView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@NBSInstrumented
public class FaceCollectionActivity extends SudyActivity{
    public NBSTraceUnit _nbs_trace;
    private SeuWebView webView;
    private ProgressBar progressBar;
    private TextView titleNameTv;
    /**
     * Permissions the page needs; checkPermissions requests only the ones not yet granted.
     */
    private String [] DANGROUS_PERMISSIONS = new String[]{Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO};

    @Override
    protected void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_face_collect);
    }

    @Override
    protected void initWidght() {
        super.initWidght();
        // 0 is passed where FaceSettingActivity passes a back icon resource.
        setTitleName("人脸采集");
        setTitleBack(true,0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        // Called before the web view is set up; it only starts the request, so onCreate carries on
        // without waiting for the answer.
        checkPermissions();
        Map<String,Object> map = new HashMap<>();
        map.put("className","FaceCollectionActivity");
        map.put("eventId","faceCollect");
        map.put("value","人脸采集");
        // Reports the faceCollect event with the map's className, eventId and value as attributes.
        MobclickAgent.onEventObject(this,"faceCollect",map);
        titleNameTv = findViewById(R.id.title_name);
        progressBar = findViewById(R.id.webview_progressbar);
        // Title taps go to the onClick inherited from SudyActivity, since this class does not
        // override it.
        titleNameTv.setOnClickListener(this);
        webView = findViewById(R.id.face_collection_webview);
        // The bar starts at 0 and is handed to the web view before loadUrl, so progress of the
        // first page can be shown on it.
        progressBar.setProgress(0);
        webView.setProgressBar(progressBar);
        webView.loadUrl("https://face.campus.example/_ids_mobile/faceCollect");
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Collects only ungranted permissions. For example, with camera granted and audio not, only
     * RECORD_AUDIO is requested with request code 1000; with both granted no dialog appears and
     * onRequestPermissionsResult is not called at all.
     */
    private void checkPermissions() {
       List<String> strings = new ArrayList<>();
       for(int i = 0;i<DANGROUS_PERMISSIONS.length;i++){
           if(ContextCompat.checkSelfPermission(this,DANGROUS_PERMISSIONS[i])!= PackageManager.PERMISSION_GRANTED){
             strings.add(DANGROUS_PERMISSIONS[i]);
           }
       }
       if(strings.size()>0){
           ActivityCompat.requestPermissions(this,strings.toArray(new String[strings.size()]),1000);
       }
    }

    /**
     * requestCode is not compared with 1000, so any permission result delivered here is judged the
     * same way.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Every requested permission must be granted; denying any of them, or an interrupted
        // request with no results, closes the page.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (!granted) {
            ToastUtil.show("请求权限失败，请手动允许后重试。");
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first pops the web view's own history; after two in-page navigations, two presses
        // go back a page each and the third closes the activity.
        if(webView.canGoBack()){
            webView.goBack();
        }else{
          finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The web view is destroyed after super.onDestroy and must not be touched after this
        // point.
        super.onDestroy();
        webView.destroy();
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // Key events pass unchanged to SudyActivity; back is handled in onBackPressed.
        return super.onKeyDown(i, keyEvent);
    }

    @Override
    public void onRestart() {
        // Lifecycle overrides only wrap the superclass calls in NBS timing hooks.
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
