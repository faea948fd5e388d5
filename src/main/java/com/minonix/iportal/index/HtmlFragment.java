/*
 * Shows a web page on the main screen. The view inflates a toolbar with a title and a SeuWebView,
 * then loads the url argument and displays the title argument. The host context is cast to
 * MainActivity on attach. Lifecycle callbacks are wrapped in NBSFragmentSession and NBSTraceEngine
 * calls placed before and after each super call, so the timing spans cover the framework's own
 * work.
 */
package com.minonix.iportal.index;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.MainActivity;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.SudyFragment;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.view.SeuWebView;

@NBSInstrumented
public class HtmlFragment extends SudyFragment {

    public NBSTraceUnit _nbs_trace;
    public SudyActivity activity;
    private Toolbar toolbar;
    private SeuWebView webView;
    private TextView titleText;
    private String title, url;

    /**
     * Sets no arguments, so the caller must attach a Bundle with url and title before the view is
     * created, since onCreateView reads both without checks.
     */
    public static HtmlFragment newInstance() {
        HtmlFragment fragment = new HtmlFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to any context that is not a MainActivity throws ClassCastException here. The
        // stored activity is later used to read preferences.
        activity = (MainActivity) context;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.minonix.iportal.index.HtmlFragment", container);
        // attachToRoot is false; the fragment manager adds the returned view to container itself.
        View rootView = inflater.inflate(R.layout.fragment_html, container, false);

        //查找控件
        toolbar = rootView.findViewById(R.id.toolbar_img);
        titleText = rootView.findViewById(R.id.title_name);

        // The toolbar gets the plain primary color unless the persisted isImgaeToolbar flag is
        // true, in which case the layout's own background stays.
        if (!PreferenceUtil.getInstance(activity).queryPersistSysBoolean(SeuMobileUtil.isImgaeToolbar)) {
            toolbar.setBackgroundResource(R.color.primaryColor);
        }

        //获取参数
        url = (String) getArguments().get("url");
        title = (String) getArguments().get("title");
        titleText.setText(title);
        // Loading starts while the view is still being built, before it is returned and attached
        // to the window.
        webView = rootView.findViewById(R.id.shop_fragment);

        //webview设置
        webView.loadUrl(url);

        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.minonix.iportal.index.HtmlFragment");
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the framework's creation work falls inside the
        // span that fragmentOnCreateEnd closes.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(this.getClass().getName());
    }

    @Override
    public void onPause() {
        // The pause is recorded with the visibility read before super.onPause runs.
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this.isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        // Begin and end calls bracket super.onResume so its duration is measured; the same pattern
        // wraps super.onStart below.
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.minonix.iportal.index.HtmlFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.minonix.iportal.index.HtmlFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.minonix.iportal.index.HtmlFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.minonix.iportal.index.HtmlFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The visibility change is reported to the session before the framework applies it.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

}
