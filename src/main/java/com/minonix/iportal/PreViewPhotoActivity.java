/*
 * Shows one image loaded from the "url" intent extra, sending the cookie that the app's cookie
 * manager holds for that URL. onCreate only stores the URL and finds the image view. Loading
 * happens in onResume, so the request runs again each time the activity returns to the foreground.
 * Glide shows the placeholder drawable until the image arrives.
 */
package com.minonix.iportal;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.SeuUtil;

@NBSInstrumented
public class PreViewPhotoActivity extends SudyActivity {
    public NBSTraceUnit _nbs_trace;

    private String url = null;
    private ImageView preImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pre_view_photo);

        SeuUtil.hideActionBar(this);

        // Null when the extra is missing; onResume then skips loading and the image view keeps
        // whatever the layout gives it.
        url = getIntent().getStringExtra("url");
        Log.e("dlee", "pdf url:" + url);
        preImageView = (ImageView) this.findViewById(R.id.pre_imgview);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();

        // Kept in onResume rather than onCreate, so returning from another screen reloads the
        // image and picks up any cookie set meanwhile.
        if (url != null) {
            // The cookie is looked up per URL so the image request carries the same session the
            // app's web content uses.
            String cookie = SeuMobileUtil.getCookieManager().getCookie(url);

            // LazyHeaders attaches the Cookie header to this single request only; the GlideUrl is
            // the cache key too, built from the URL.
            GlideUrl glideUrl = new GlideUrl(url, new LazyHeaders.Builder()
                    .addHeader("Cookie", cookie).build());

            ((RequestBuilder) Glide.with(activity).load(glideUrl)
                    .placeholder(R.drawable.app_icon_bg))
                    .into(preImageView);

        }
        NBSAppInstrumentation.activityResumeEndIns();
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
