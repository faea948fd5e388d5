/*
 * Shows a PDF fetched from the "pdfUrl" intent extra inside a paging viewer. onCreate records an
 * analytics event, shows a looping loading GIF and builds a RemotePDFViewPager with this activity
 * as its DownloadFile.Listener, but does not put the pager on screen. The pager reports back
 * through onSuccess, onFailure and onProgressUpdate. Only onSuccess builds the adapter and adds
 * the pager to the root layout, and onDestroy closes that adapter if it exists. The remaining
 * lifecycle overrides wrap the superclass calls with NBS tracing hooks.
 */
package com.minonix.iportal;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.util.SeuUtil;
import com.minonix.iportal.view.GifMovieView;
import com.umeng.analytics.MobclickAgent;

import es.voghdev.pdfviewpager.library.RemotePDFViewPager;
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;
import es.voghdev.pdfviewpager.library.remote.DownloadFile;
import es.voghdev.pdfviewpager.library.util.FileUtil;

import java.util.HashMap;
import java.util.Map;

@NBSInstrumented
public class PreViewPdfActivity extends SudyActivity implements DownloadFile.Listener {
    public NBSTraceUnit _nbs_trace;

    private String url = null;

    private RemotePDFViewPager pdfViewPager;

    private PDFPagerAdapter pdfadapter;

    private LinearLayout emptyLayout;
    private GifMovieView emptyView;

    private LinearLayout rootLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        Map<String, Object> map = new HashMap<>();
        map.put("className", "PreViewPdfActivity");
        map.put("eventId", "pdf");
        map.put("value", "打开pdf的页面");
        MobclickAgent.onEventObject(this, "pdf", map);

        setContentView(R.layout.activity_pdf);

        SeuUtil.hideActionBar(this);

        // Null when the launching intent has no "pdfUrl" extra; the value is handed to the pager
        // unchecked.
        url = getIntent().getStringExtra("pdfUrl");
        Log.e("dlee", "pdf url:" + url);
        emptyLayout = (LinearLayout) this.findViewById(R.id.empty_layout);
        emptyView = (GifMovieView) findViewById(R.id.empty_view);
        emptyView.setMovieResource(R.drawable.iportal_loading);
        rootLayout = (LinearLayout) findViewById(R.id.root);
        // The pager exists from here on but stays detached from the layout, so during the download
        // only the loading view and back button are visible.
        pdfViewPager = new RemotePDFViewPager(this, url, this);

        findViewById(R.id.back_black).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        NBSAppInstrumentation.activityCreateEndIns();
    }


    @Override
    public void onSuccess(String url, String destinationPath) {
        emptyLayout.setVisibility(View.GONE);
        // The adapter opens the file by the name extracted from the URL; destinationPath from the
        // callback is not used.
        pdfadapter = new PDFPagerAdapter(this, FileUtil.extractFileNameFromURL(url));
        pdfViewPager.setAdapter(pdfadapter);
        // The pager is attached only on success and fills the root layout in both directions.
        rootLayout.addView(pdfViewPager, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onFailure(Exception e) {
        Log.e("xqm","onFailure: 失败");
        // On failure pdfadapter stays null and the pager is never attached, so the screen is left
        // with only the toast and the back button.
        emptyLayout.setVisibility(View.GONE);
        Toast.makeText(this, "pdf加载失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onProgressUpdate(int progress, int total) {
        // Progress is logged only; no progress is shown in the UI.
        Log.e("xqm", "onProgressUpdate: 当前进度-->"+progress + "<--总大小-->" + total);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // pdfadapter is set only in onSuccess, so it is still null if the activity is destroyed
        // before the download succeeds or after it fails.
        if (pdfadapter != null) pdfadapter.close();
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
        // Begin and end hooks bracket super.onResume so the tracer measures just that call.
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
