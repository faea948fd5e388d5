/*
 * Shows the same two-tab message and contacts screen as a fragment inside a host activity, keeping
 * its pages in its own child fragment manager. onAttach keeps the host as a SudyActivity for
 * starting activities. onCreateView inflates the shared layout. onViewCreated then runs
 * initToolbar, loadFragments and loadFragment to show the message page. Unlike the activity
 * version, it wires no back button and shows the scan icon only when TargetType equals
 * ClientType_zyful. Because loadFragments drops old child pages and resets currentFragment, each
 * newly created view starts again on the message page.
 */
package com.minonix.iportal.msg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.SudyFragment;
import com.minonix.iportal.app.contact.SearchContactActivity;
import com.minonix.iportal.msg.friend.MsgFriendsAddActivity;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.comTabView.OnTabSelectListener;
import com.minonix.iportal.util.comTabView.SkinSegmentTabLayout;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.minonix.zxing.client.MipcaActivityCapture;

@NBSInstrumented
public class MsgMainFragment extends SudyFragment {
    public NBSTraceUnit _nbs_trace;
    private SudyActivity mCtx;
    private SudyFragment msgFragment;
    private ContactsFragment contactFragment;

    private SudyFragment currentFragment = new SudyFragment();
    private ImageView rightIv;
    public static MsgMainFragment newInstance() {
        return new MsgMainFragment();
    }

    /**
     * The cast requires the host to be a SudyActivity; any other host throws ClassCastException
     * here. mCtx then serves as the context for both button intents.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mCtx = (SudyActivity) activity;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.minonix.iportal.msg.MsgMainFragment",
                container);
        // attachToRoot is false because the fragment system attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_msg_main, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.minonix.iportal.msg.MsgMainFragment");
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters: initToolbar sets rightIv, which loadFragment may hide, and
        // loadFragments must create msgFragment before it is shown.
        initToolbar(view);
        loadFragments();
        loadFragment(currentFragment, msgFragment);
    }

    private View.OnClickListener scanListener = v -> {
        Intent intent = new Intent(mCtx, MipcaActivityCapture.class);
        mCtx.startActivity(intent);
    };

    /**
     * Calling the fragment's own startActivityForResult routes the result back to this fragment
     * under the SettingManager request code rather than only to the host.
     */
    private View.OnClickListener rightListener = v -> {
        if (Urls.NanWaiTeacher == ConfigConstant.NanWaiTeacher_Yes) {
            Intent intent = new Intent(mCtx, SearchContactActivity.class);
            intent.putExtra("deptId", 0l);
            startActivityForResult(intent, SettingManager.SearchContactActivity_ForResult);
        } else {
            startActivityForResult(new Intent(mCtx, MsgFriendsAddActivity.class),
                    SettingManager.MsgFriendsAddActivity_FORRESULT);
        }
    };

    private void initToolbar(View view) {

        ImageView scanImage = view.findViewById(R.id.scan_add_friend);
        rightIv = view.findViewById(R.id.add_friend);
        SkinSegmentTabLayout tabLayout;
        String[] arrString = null;
        if (Urls.NanWaiTeacher == ConfigConstant.NanWaiTeacher_Yes) {
            arrString = new String[]{"消息", "通讯录"};
        } else {
            arrString = new String[]{"消息", "联系人"};
        }
        tabLayout = (SkinSegmentTabLayout)view.findViewById(R.id.tl_1);
        tabLayout.setTabData(arrString);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                if (position == 0) {
                    chooseMsg();
                } else if (position == 1) {
                    chooseContact();
                }
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        if (Urls.NanWaiTeacher == ConfigConstant.NanWaiTeacher_Yes) {
            rightIv.setImageResource(R.drawable.search);
        }
        // The layout leaves the scan icon in its default state; only this client type makes it
        // visible, though its click listener is attached in every case.
        if (Urls.TargetType == ConfigConstant.ClientType_zyful) {
            scanImage.setVisibility(View.VISIBLE);
        }
        scanImage.setOnClickListener(scanListener);
        rightIv.setOnClickListener(rightListener);

    }

    private void chooseContact() {
        loadFragment(currentFragment, contactFragment);
    }

    private void chooseMsg() {
        loadFragment(currentFragment, msgFragment);
    }

    /**
     * Works like the activity's page switcher but uses the child fragment manager. The pages
     * therefore belong to this fragment and go away with it. The early return skips a tap on the
     * page already shown; otherwise the old page is hidden and the new one added once, then only
     * shown.
     */
    public void loadFragment(SudyFragment curFragment, SudyFragment fragment) {
        if (currentFragment == fragment) {
            return;
        }
        currentFragment = fragment;
        if (currentFragment instanceof MessageFragment){
            if (Urls.TargetType == ConfigConstant.ClientType_NanWaiTeacher){
                rightIv.setVisibility(View.GONE);
            }
        }
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        if (!fragment.isAdded()) {
            fragmentTransaction.hide(curFragment).add(R.id.layout_for_replace, fragment).commit();
        } else {
            fragmentTransaction.hide(curFragment).show(fragment).commit();
        }
    }

    private void loadFragments() {
        // Pages left in the child manager by an earlier view or a restored state are dropped first.
        FragmentTransaction clearTransaction = getChildFragmentManager().beginTransaction();
        for (Fragment stale : getChildFragmentManager().getFragments()) {
            if (stale.getId() == R.id.layout_for_replace) {
                clearTransaction.remove(stale);
            }
        }
        clearTransaction.commit();
        // Without this reset, currentFragment would still point at a page just removed above. The
        // next loadFragment call would then hide that removed page rather than a fresh
        // placeholder.
        currentFragment = new SudyFragment();
        loadMsgFragment();
        loadContactFragment();
    }

    private void loadMsgFragment() {
        msgFragment = MessageFragment.newInstance();
    }

    private void loadContactFragment() {
        contactFragment = ContactsFragment.newInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    /**
     * These overrides report fragment lifecycle steps to the tracing hooks around the super calls.
     * onPause also reports whether the fragment is visible at that moment.
     */
    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.minonix.iportal.msg.MsgMainFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.minonix.iportal.msg.MsgMainFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "com.minonix.iportal.msg.MsgMainFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.minonix.iportal.msg.MsgMainFragment");
    }

    /**
     * Visibility is reported to the tracer before the normal hint handling runs.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

}
