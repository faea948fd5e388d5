/*
 * Fragment that shows one web page with the action bar hidden. The fragment keeps its host in
 * onAttach, and the host must be a SherlockFragmentActivity or the cast throws. When its view is
 * built it hides the bar and loads the main activity URL.
 */
package com.minonix.iportal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.minonix.iportal.view.SeuWebView;
import com.minonix.iportal.util.Urls;

/**
 * fragment of activity
 */
public class ActivityFragment extends SudyFragment {

    private SeuWebView webView;
    public SherlockFragmentActivity mCtx;
    private static ActivityFragment activityFragment;

    /**
     * Each call also stores the new fragment in the static field, replacing any earlier instance.
     */
    public static ActivityFragment newInstance() {
        activityFragment = new ActivityFragment();
        return activityFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mCtx = (SherlockFragmentActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses mCtx, which onAttach has already set by the time onCreateView runs.
        initActionBar();
        View view = inflater.inflate(R.layout.activity_activity, null);
        webView = (SeuWebView) view.findViewById(R.id.activity_fragment);
        webView.loadUrl(Urls.MAIN_ACTIVITY_URL);
        return view;
    }

    private void initActionBar() {
        ActionBar actionBar = mCtx.getSupportActionBar();
        actionBar.setCustomView(R.layout.actionbar_1px);
        actionBar.hide();
    }

}
