/*
 * Shows one web page inside a fragment: onCreateView inflates the layout, then onViewCreated looks
 * up the web view in it and loads the page address held in a field. Most lifecycle overrides wrap
 * the framework's super call with tracing calls that report, under the class name, when creation,
 * start and resume begin and end. The layout must contain the zentao_wv view, because
 * onViewCreated uses the lookup result with no null check.
 */
package com.minonix.iportal.remind;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.R;
import com.minonix.iportal.view.SeuWebView;

//禅道WebView
@NBSInstrumented
public class ZentaoFragment extends Fragment {
    public NBSTraceUnit _nbs_trace;
    private SeuWebView mZentaoWv;
    /**
     * The page is loaded each time a view is created, so a fragment whose view is rebuilt loads it
     * again.
     */
    private String zentaoUrl = "http://portal.example:1190/_web/chandao/www/app/page/index.html";

    /**
     * The framework recreates fragments through this public no-argument constructor.
     */
    public ZentaoFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.minonix.iportal.remind.ZentaoFragment", container);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_zentao, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.minonix.iportal.remind.ZentaoFragment");
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mZentaoWv = view.findViewById(R.id.zentao_wv);
        mZentaoWv.loadUrl(zentaoUrl);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the recorded span covers the framework's
        // creation work.
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(this.getClass().getName());
    }

    @Override
    public void onPause() {
        // The pause is reported together with whether the fragment is still visible at that
        // moment.
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this.isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.minonix.iportal.remind.ZentaoFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.minonix.iportal.remind.ZentaoFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.minonix.iportal.remind.ZentaoFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.minonix.iportal.remind.ZentaoFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The new visibility is reported before super stores it.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
