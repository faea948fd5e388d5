/*
 * Shows a two-tab screen that switches between a message page and a contacts page inside one
 * container, with scan, right-hand action and back buttons in the toolbar. onCreate sends an
 * analytics event and inflates the layout. It then wires the toolbar through initToolbar, drops
 * restored pages from the container, creates fresh page fragments and shows the message page. Tab
 * taps go through chooseMsg or chooseContact into loadFragment, which tracks the visible page in
 * currentFragment, so both pages stay alive once added. Whether Urls.NanWaiTeacher equals
 * NanWaiTeacher_Yes decides the second tab's label, the right icon and which activity the right
 * button opens.
 */
package com.minonix.iportal.msg;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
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
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@NBSInstrumented
public class MsgMainActivity extends SudyActivity {
    public NBSTraceUnit _nbs_trace;
    private String mPageName;

    private SudyActivity mCtx;
    private SudyFragment msgFragment;
    private ContactsFragment contactFragment;
    private ImageView back;

    /**
     * Starts as a bare placeholder that is never added, so the first loadFragment call in onCreate
     * always gets past its identity check and adds the message page.
     */
    private SudyFragment currentFragment = new SudyFragment();
    private ImageView rightIv;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        mCtx = this;

        // Sent on every onCreate, so a re-creation such as a rotation reports the event again.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("className", "MsgMainActivity");
        map.put("eventId","msgMain");
        map.put("value","消息主页面");
        MobclickAgent.onEventObject(mCtx, "msgMain", map);

        mPageName = String.format(Locale.getDefault(), "fragment %d", 1);
        setContentView(R.layout.fragment_msg_main);
        initToolbar();
        // On re-creation the fragment manager has already put back the pages it saved. Removing
        // those in layout_for_replace keeps them from sitting under the fresh instances that
        // loadFragments creates, which the fields would otherwise point to instead.
        if (savedInstanceState != null) {
            FragmentTransaction restoredTransaction = getSupportFragmentManager().beginTransaction();
            for (Fragment restored : getSupportFragmentManager().getFragments()) {
                if (restored.getId() == R.id.layout_for_replace) {
                    restoredTransaction.remove(restored);
                }
            }
            restoredTransaction.commit();
        }
        // initToolbar must run first: loadFragment may touch rightIv, and loadFragments must fill
        // msgFragment, or loadFragment would call isAdded on null.
        loadFragments();
        loadFragment(currentFragment, msgFragment);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    public void onPause() {
        super.onPause();
    }

    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
       NBSAppInstrumentation.activityResumeEndIns();
    }

    /**
     * Opens MipcaActivityCapture with no extras and expects no result back.
     */
    private View.OnClickListener scanListener = v -> {
        Intent intent = new Intent(mCtx, MipcaActivityCapture.class);
        mCtx.startActivity(intent);
    };

    /**
     * In the NanWaiTeacher_Yes mode this opens SearchContactActivity with deptId passed as a long
     * 0; otherwise it opens MsgFriendsAddActivity. Each result returns under its SettingManager
     * request code.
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
    private void initToolbar() {
        ImageView scanImage = findViewById(R.id.scan_add_friend);
        scanImage.setVisibility(View.VISIBLE);
        rightIv = findViewById(R.id.add_friend);
        back = findViewById(R.id.back);
        SkinSegmentTabLayout tabLayout;
        String[] arrString = null;
        // Both arrays hold two labels, so tab positions 0 and 1 always line up with the listener
        // below; only the second label differs between the modes.
        if (Urls.NanWaiTeacher == ConfigConstant.NanWaiTeacher_Yes) {
            arrString = new String[]{"消息", "通讯录"};
        } else {
            arrString = new String[]{"消息", "联系人"};
        }
        tabLayout = (SkinSegmentTabLayout)findViewById(R.id.tl_1);
        tabLayout.setTabData(arrString);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Any position other than 0 or 1 is ignored, and a reselect does nothing, so
                // tapping the current tab never reloads its page.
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
        // The search icon replaces the layout's default right icon only in this mode, matching the
        // search activity the right button opens.
        if (Urls.NanWaiTeacher == ConfigConstant.NanWaiTeacher_Yes) {
            rightIv.setImageResource(R.drawable.search);
        }
        scanImage.setOnClickListener(scanListener);
        rightIv.setOnClickListener(rightListener);
        back.setVisibility(View.VISIBLE);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    private void chooseContact() {
        loadFragment(currentFragment, contactFragment);
    }

    private void chooseMsg() {
        loadFragment(currentFragment, msgFragment);
    }

    /**
     * Switches the visible page without destroying either one. The identity check makes a repeat
     * call for the shown page a no-op. A page not yet added goes into layout_for_replace, while an
     * added one is only shown again, so its state survives. For example, the first tap on contacts
     * hides msgFragment and adds contactFragment; tapping messages next hides contactFragment and
     * shows msgFragment.
     */
    public void loadFragment(SudyFragment curFragment, SudyFragment fragment) {
        if (currentFragment == fragment) {
            return;
        }
        currentFragment = fragment;
        // The right button is hidden whenever the message page becomes current and TargetType
        // equals ClientType_NanWaiTeacher.
        if (currentFragment instanceof MessageFragment){
            if (Urls.TargetType == ConfigConstant.ClientType_NanWaiTeacher){
                rightIv.setVisibility(View.GONE);
            }
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (!fragment.isAdded()) {
            fragmentTransaction.hide(curFragment).add(R.id.layout_for_replace, fragment).commit();
        } else {
            fragmentTransaction.hide(curFragment).show(fragment).commit();
        }
    }

    /**
     * Each call makes new page instances, so it must run before loadFragment and only after any
     * old pages in the container are removed.
     */
    private void loadFragments() {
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
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * These lifecycle overrides bracket the super calls with tracing hooks and add no behaviour of
     * their own.
     */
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
