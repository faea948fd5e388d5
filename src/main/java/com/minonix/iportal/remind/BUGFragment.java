/*
 * Fragment that hosts a SeuWebView and loads a fixed bug-tracker page into it each time its view
 * is created. Every lifecycle method, and changes to the user-visible hint, are reported to the
 * instrumentation session.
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

@NBSInstrumented
public class BUGFragment extends Fragment {
    public NBSTraceUnit _nbs_trace;
    private SeuWebView mBUGWv;
    /**
     * The fixed page address; change it here to point the view at another page.
     */
    private String bugUrl = "http://bugtracker.example:1190/_web/bug/www/app/page/index.html";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The begin and end calls bracket the inflate so that view creation is timed.
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(),"com.minonix.iportal.remind.BUGFragment",container);
        View view = inflater.inflate(R.layout.fragment_bug, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(),"com.minonix.iportal.remind.BUGFragment");
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBUGWv = (SeuWebView) view.findViewById(R.id.bug_wv);
        // This runs in onViewCreated, so returning from the back stack rebuilds the view and loads
        // the page again.
        mBUGWv.loadUrl(bugUrl);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and is closed by fragmentOnCreateEnd.
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(this.getClass().getName());
    }

    @Override
    public void onPause() {
        // Reports whether the fragment was visible when it paused.
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(),"com.minonix.iportal.remind.BUGFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(),"com.minonix.iportal.remind.BUGFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(),"com.minonix.iportal.remind.BUGFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(),"com.minonix.iportal.remind.BUGFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The hint is reported before the base class records it.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser,this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
