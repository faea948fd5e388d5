/*
 * Shows the "other" tab of a group conversation, where only the album entry stays visible and the
 * vote, activity and naire rows are hidden. newInstance stores the group's path and name as
 * arguments, and onCreate reads them back. Tapping the album row clears the static
 * DialogClusterActivity.hasNewAlbum flag, hides the dot and opens the album list for that box id.
 * Each onResume sets the dot from the same static flag, so a flag raised while the page was away
 * shows up on return.
 */
package com.minonix.iportal.msg.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.SudyFragment;
import com.minonix.iportal.service.xmpp.Address;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 其他
 */
@NBSInstrumented
public class DialogClusterOtherFragment extends SudyFragment {

    /**
     * Each instance keeps its own values, taken from the arguments set by newInstance.
     */
    private String targetId;

    private String targetName;

    public NBSTraceUnit _nbs_trace;

    /**
     * Row containers for the four entries; only albumLayout gets a click handler, and the other
     * three are hidden in onCreateView.
     */
    private LinearLayout albumLayout, voteLayout, activityLayout, naireLayout;
    /**
     * The "_dot" views act as new-item markers; only albumView is ever toggled.
     */
    private TextView albumView, voteView, activityView, naireView;

    /**
     * Host activity, cast in onAttach; the cast throws ClassCastException if the host is not a
     * SudyActivity.
     */
    private SudyActivity mCtx;

    /**
     * Keeps only the path part of the address as the box id the album screen gets, and stores both
     * values in the fragment arguments.
     */
    public static DialogClusterOtherFragment newInstance(String address, String targetName){
        DialogClusterOtherFragment Fragment = new DialogClusterOtherFragment();
        Bundle args = new Bundle();
        args.putString("targetId", new Address(address).getPath());
        args.putString("targetName", targetName);
        Fragment.setArguments(args);
        return Fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onCreate, so mCtx is already set when onCreate sends the analytics
        // event with it.
        mCtx = (SudyActivity) activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(
                getClass().getName());
        super.onCreate(savedInstanceState);
        // Without arguments, as when the fragment is built without newInstance, both fields stay
        // null and the album intent carries a null boxId.
        if (getArguments() != null) {
            targetId = getArguments().getString("targetId");
            targetName = getArguments().getString("targetName");
        }
        // Analytics event payload, sent once per fragment creation.
        Map<String, Object> map = new HashMap<>();
        map.put("className", "DialogClusterNoticeFragment");
        map.put("eventId", "clusterOtherFt");
        map.put("value", "群组公告");
        MobclickAgent.onEventObject(mCtx, "clusterOtherFt", map);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(
                getClass().getName(),
                "com.minonix.iportal.msg.dialog.DialogClusterOtherFragment",
                container);
        View view = inflater.inflate(R.layout.fragment_msg_other, container, false);

        albumLayout = (LinearLayout) view.findViewById(R.id.msg_group_other_album_layout);
        voteLayout = (LinearLayout) view.findViewById(R.id.msg_group_other_vote_layout);
        activityLayout = (LinearLayout) view.findViewById(R.id.msg_group_other_activity_layout);
        naireLayout = (LinearLayout) view.findViewById(R.id.msg_group_other_naire_layout);

        albumView = (TextView) view.findViewById(R.id.msg_group_other_album_dot);
        voteView = (TextView) view.findViewById(R.id.msg_group_other_vote_dot);
        activityView = (TextView) view.findViewById(R.id.msg_group_other_activity_dot);
        naireView = (TextView) view.findViewById(R.id.msg_group_other_naire_dot);

        // The static flag is cleared before the album screen opens, so the onResume that follows
        // on return keeps the dot hidden.
        albumLayout.setOnClickListener(v -> {
            DialogClusterActivity.hasNewAlbum = false;
            albumView.setVisibility(View.INVISIBLE);
            Intent intent = new Intent(mCtx, DialogClusterAlbumListActivity.class);
            intent.putExtra("boxId", targetId);
            intent.putExtra("type", "0");
            startActivity(intent);
        });

        // These rows are inflated and looked up but never shown.
        voteLayout.setVisibility(View.GONE);
        activityLayout.setVisibility(View.GONE);
        naireLayout.setVisibility(View.GONE);

        NBSFragmentSession.fragmentOnCreateViewEnd(
                getClass().getName(),
                "com.minonix.iportal.msg.dialog.DialogClusterOtherFragment");
        return view;
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(
                getClass().getName(),
                "com.minonix.iportal.msg.dialog.DialogClusterOtherFragment");
        super.onResume();
        MobclickAgent.onPageStart("DialogClusterOtherFragment");
        // The flag is static on DialogClusterActivity, so every instance of this fragment reads
        // the same value.
        if (DialogClusterActivity.hasNewAlbum){
            albumView.setVisibility(View.VISIBLE);
        } else {
            albumView.setVisibility(View.INVISIBLE);
        }
        NBSFragmentSession.fragmentSessionResumeEnd(
                getClass().getName(),
                "com.minonix.iportal.msg.dialog.DialogClusterOtherFragment");
    }

    @Override
    public void onPause() {
        // The tracing hooks run before the super lifecycle call, as in onResume and onStart.
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
        MobclickAgent.onPageEnd("DialogClusterOtherFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(
                getClass().getName(),
                "com.minonix.iportal.msg.dialog.DialogClusterOtherFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(
                getClass().getName(),
                "com.minonix.iportal.msg.dialog.DialogClusterOtherFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser){
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
