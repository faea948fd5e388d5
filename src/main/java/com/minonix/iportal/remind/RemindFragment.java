package com.minonix.iportal.remind;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.loopj.android.http.RequestParams;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.R;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.msg.MessageFragment;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.comTabView.OnTabSelectListener;
import com.minonix.iportal.util.comTabView.SkinSlidingTabLayout;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//代办事项 消息提醒
@NBSInstrumented
public class RemindFragment extends Fragment implements ViewPager.OnPageChangeListener, OnTabSelectListener {
    public NBSTraceUnit _nbs_trace;
    private SkinSlidingTabLayout mRemindTab;
    private ViewPager mRemindViewPager;
    private RemindViewPagerAdapter mVpAdapter;
    private List<String> mTitles = new ArrayList<>();
    /**
     * Keyed by tab position. Keys 0 to 3 must follow the same order as mTitles, because the
     * adapter reads fragments by position but counts pages from the titles.
     */
    private SparseArray<Fragment> mFragments = new SparseArray<>();

    public static RemindFragment newInstance() {
        return new RemindFragment();
    }

    public RemindFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.minonix.iportal.remind.RemindFragment", container);
        View view = inflater.inflate(R.layout.fragment_remind, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.minonix.iportal.remind.RemindFragment");
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initRemindNavigation(view);
    }

    private void initRemindNavigation(View view) {
        // Titles and fragments are added in matching order. Reordering one list without the other
        // shows a title over the wrong page.
        mTitles.add("事务 0");
        mTitles.add("禅道");
        mTitles.add("Bug");
        mTitles.add("消息");

        mFragments.put(0, new AffairFragment());
        mFragments.put(1, new ZentaoFragment());
        mFragments.put(2, new BUGFragment());
        mFragments.put(3, new MessageFragment());

        mRemindTab = view.findViewById(R.id.remind_tab);
        mRemindTab.setTextsize(16);
        mRemindViewPager = view.findViewById(R.id.remind_vp);
        // The child fragment manager ties the pages to this fragment's lifecycle rather than the
        // activity's.
        mVpAdapter = new RemindViewPagerAdapter(getChildFragmentManager());
        mRemindViewPager.setAdapter(mVpAdapter);
        mRemindViewPager.addOnPageChangeListener(this);
        // setViewPager comes after setAdapter, so the pager already holds its pages when the tab
        // layout is attached.
        mRemindTab.setViewPager(mRemindViewPager);
        mRemindTab.setOnTabSelectListener(this);

        fetchWorkCount();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.minonix.iportal.remind.RemindFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.minonix.iportal.remind.RemindFragment");
    }

    //获取未办数量
    private void fetchWorkCount() {
        // Asks from offset 0 for at most 30 entries, with isCount set to 1. Every value is sent as
        // a string.
        WorkCountRequest request = new WorkCountRequest("0", "30", "1");
        RequestParams params = new RequestParams();
        params.put("pagecond", request);
        SeuHttpClient.getClient().post(Urls.UnDealtUrl,
                params,
                new SudyJsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        // A null body is skipped. A missing "result" key makes getString throw a
                        // JSONException, which is caught here. The flag is true only for the exact
                        // string "1".
                        if (response != null) {
                            try {
                                boolean result = response.getString("result").equals("1");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        NBSActionInstrumentation.onPageSelectedEnter(position, this);
        // Swipes and tab taps each update the other side. Setting the pager to the page it already
        // shows does not fire onPageSelected again, so the two calls do not loop.
        mRemindTab.setCurrentTab(position);
        mRemindViewPager.setCurrentItem(position);
        mRemindTab.notifyDataSetChanged();
        NBSActionInstrumentation.onPageSelectedExit();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private class RemindViewPagerAdapter extends FragmentStatePagerAdapter {

        public RemindViewPagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Positions must stay within the keys put in mFragments. SparseArray.get returns null
            // for any other key.
            return mFragments.get(position);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // indexOfValue compares by reference, so only the stored instances keep their page.
            // The index equals the tab position only because the keys run 0 to 3 without gaps.
            int index = mFragments.indexOfValue((Fragment) object);
            if (index != -1) {
                return index;
            }
            return POSITION_NONE;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles.get(position);
        }

        @Override
        public int getCount() {
            // The page count comes from the titles, so mTitles and mFragments must grow together.
            return mTitles == null ? 0 : mTitles.size();
        }
    }

    @Override
    public void onTabSelect(int position) {
        mRemindTab.setCurrentTab(position);
        mRemindViewPager.setCurrentItem(position);
        mRemindTab.notifyDataSetChanged();
    }

    @Override
    public void onTabReselect(int position) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(this.getClass().getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this.isVisible());
        super.onPause();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.minonix.iportal.remind.RemindFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.minonix.iportal.remind.RemindFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
