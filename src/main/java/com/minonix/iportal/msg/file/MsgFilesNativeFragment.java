/*
 * Shows a tabbed pager of file categories. onCreateView inflates the layout, attaches a pager
 * adapter to the ViewPager, links the tab strip to that pager, then fills the category list and
 * builds one child MsgFileNativeFragment per category. The adapter reads the shared data list and
 * fragments array, so both must be filled before notifyDataSetChanged is called. A loading GIF
 * layout is shown while the pages are built and is hidden once initData finishes. The remaining
 * lifecycle overrides wrap the superclass calls with NBSFragmentSession and NBSTraceEngine calls.
 */
package com.minonix.iportal.msg.file;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.SudyFragment;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.comTabView.OnTabSelectListener;
import com.minonix.iportal.util.comTabView.SkinSlidingTabLayout;
import com.minonix.iportal.view.GifMovieView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@NBSInstrumented
public class MsgFilesNativeFragment extends SudyFragment {
    public NBSTraceUnit _nbs_trace;
    private SudyActivity mCtx;

    public static MsgFilesNativeFragment newInstance() {
        return new MsgFilesNativeFragment();
    }

    private SkinSlidingTabLayout indicator;
    private ViewPager pager;
    private LinearLayout emptyLayout;
    private GifMovieView emptyView;
    /**
     * Child page per tab, keyed by tab position 0 to data.size()-1, so a page's key is also its
     * index inside the array.
     */
    private SparseArray<MsgFileNativeFragment> fragments = new SparseArray<>();
    /**
     * Tab titles; this list stays empty until initData replaces it, so getCount reports zero pages
     * when the adapter is first attached.
     */
    private List<String> data = new ArrayList<>();
    private ColumnFragmentAdapter adapter;

    /**
     * Fixed titles for the five tabs; their order sets each tab's position and its key in
     * fragments.
     */
    private final String sortNames[] = {"文档", "视频", "相册", "音乐", "其他"};

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host activity to be a SudyActivity; any other host throws
        // ClassCastException here.
        mCtx = (SudyActivity) activity;
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),"com.minonix.iportal.msg.file.MsgFilesNativeFragment", container);

        View view = inflater.inflate(R.layout.fragment_msgfile_native, null);
        // onCreateView can run again on the same instance when its view is recreated, so pages
        // from an earlier view are dropped before the rebuild.
        fragments.clear();
        pager = (ViewPager) view.findViewById(R.id.fragment_view_pager);
        indicator = (SkinSlidingTabLayout) view.findViewById(R.id.tl_3);
        adapter = new ColumnFragmentAdapter(getChildFragmentManager());
        pager.setAdapter(adapter);
        indicator.setViewPager(pager);
        indicator.setOnTabSelectListener(new OnTabSelectListener() {

            @Override
            public void onTabSelect(int position) {
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        emptyLayout = (LinearLayout) view.findViewById(R.id.empty_layout);
        emptyView = (GifMovieView) view.findViewById(R.id.empty_gif_view);
        emptyView.setMovieResource(R.drawable.iportal_loading);
        // The loading animation stays visible until initData completes.
        emptyLayout.setVisibility(View.VISIBLE);

        // If initData throws, the error is logged and the loading layout stays shown, because the
        // step that hides it is skipped.
        try {
            initData();
        } catch (Exception e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }

        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),"com.minonix.iportal.msg.file.MsgFilesNativeFragment");
        return view;
    }

    private void initData() {
        // Arrays.asList returns a fixed-size list backed by sortNames, so data.size() is always
        // five after this line.
        data = Arrays.asList(sortNames);
        renderIndicator();
        emptyLayout.setVisibility(View.GONE);
        pager.setVisibility(View.VISIBLE);
    }

    /**
     * 渲染主界面指示器
     */
    private void renderIndicator() {
        // Builds one child fragment per title; for example, i = 1 stores the page for the second
        // title under key 1.
        for (int i = 0; i < data.size(); i++) {
            MsgFileNativeFragment mFragment = MsgFileNativeFragment.newInstance(data.get(i));
            fragments.put(i, mFragment);
        }
        pager.setCurrentItem(0);
        indicator.notifyDataSetChanged();
        // This runs only after fragments and data are both filled, so the adapter never reports a
        // count larger than the number of stored pages.
        adapter.notifyDataSetChanged();
    }

    private class ColumnFragmentAdapter extends FragmentStatePagerAdapter {

        public ColumnFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {
            // Returns the prebuilt page instead of creating one. FragmentStatePagerAdapter calls
            // this when it needs the page for that position.
            return fragments.get(pos);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return data.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // The array index equals the tab position because keys run from 0 to n-1. A page that
            // is no longer held yields -1 and maps to POSITION_NONE, which makes the pager remove
            // it.
            int index = fragments.indexOfValue((MsgFileNativeFragment) object);
            return index != -1 ? index : POSITION_NONE;
        }
    }

    @Override
    public void onPause() {
        // The pause is recorded together with whether the fragment is currently visible.
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),"com.minonix.iportal.msg.file.MsgFilesNativeFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),"com.minonix.iportal.msg.file.MsgFilesNativeFragment");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, and the end of create is marked after it, so the
        // superclass work falls between the two calls.
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }
    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(),"com.minonix.iportal.msg.file.MsgFilesNativeFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(),"com.minonix.iportal.msg.file.MsgFilesNativeFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The visibility change is reported before it is passed to the superclass.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser,getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

}
