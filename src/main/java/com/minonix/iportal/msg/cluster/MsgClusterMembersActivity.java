/*
 * Lists the members of one group from the local ClusterMember table and lets the user open a
 * member search. The static startActivity chooses a plain start or a start-for-result by fromType
 * (0, 1 or 2) and puts fromType and clusterId in the Intent. initIntent reads them back, and it
 * runs only from initWidght, which must come before initView and the adapter use them. onResume
 * reloads datas and the head-image map each time the screen returns. In mode 1 a confirm action
 * returns the static dataSelect list, then exitActivity finishes and empties that list; an OK
 * result from the search screen also closes this screen.
 */
package com.minonix.iportal.msg.cluster;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import com.j256.ormlite.stmt.QueryBuilder;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.SudyFragment;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.msg.ClusterMember;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.ShowHeadResult;
import com.minonix.iportal.util.ShowHeadUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@NBSInstrumented
public class MsgClusterMembersActivity extends SudyActivity {

    private List<ClusterMember> datas = new ArrayList<ClusterMember>();
    private ListView listView;
    /**
     * Filled lazily by getDBHelper.
     */
    private DBHelper dbHelper;

    private String clusterId;

    /**
     * Head lookups by user id, shared with the adapter. initData clears it together with datas
     * before each non-empty refill.
     */
    private Map<Long, ShowHeadResult> map = new HashMap<Long, ShowHeadResult>();
    private MsgClusterAdapter adapter;
    private LinearLayout searchLayout;
    private int fromType = 0;
    /**
     * Static, so one selection list is shared by every instance. In this class it is only returned
     * as a result and emptied by exitActivity.
     */
    public static ArrayList<ClusterMember> dataSelect = new ArrayList<ClusterMember>();

    @Override
    protected void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_msg_cluster_member);
    }

    @Override
    protected void initWidght() {
        super.initWidght();
        setTitleName("群成员");
        setTitleBack(true,R.drawable.nav_back_white);
        setTitleNameColor(ContextCompat.getColor(this,R.color.white));
        setToolBarColor(R.color.primaryColor);
        initIntent();
        // Mode 1 is the picking mode, and only that mode shows the confirm text in the title bar.
        if (fromType == 1) {
            setTitleRightText("确定");
            setTitleRightTextColor(ContextCompat.getColor(this,R.color.white));
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        NBSActionInstrumentation.onMenuItemClickEnter(item, this);
        // Confirm: the selection is sent back as RESULT_OK.
        if (item.getItemId() == R.id.title_rightTv) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("dataSelect", dataSelect);
            setResult(Activity.RESULT_OK, resultIntent);
            exitActivity();
        }
        // The base handler still runs for every item, the confirm item included.
        boolean handled = super.onMenuItemClick(item);
        NBSActionInstrumentation.onMenuItemClickExit();
        return handled;
    }

    /** The title's right text ("确定") is a view of the title bar: its click arrives here and confirms the same way. */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.title_rightTv) {
            setResult(Activity.RESULT_OK, new Intent().putExtra("dataSelect", new ArrayList<>(dataSelect))); // exitActivity empties dataSelect
            exitActivity();
        }
    }

    public NBSTraceUnit _nbs_trace;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());

        super.onCreate(savedInstanceState);
        // initView reads fromType, so initIntent must already have run through initWidght.
        initView();
        initEvent();
        // The adapter starts over empty lists; onResume's initData fills them afterwards.
        adapter = new MsgClusterAdapter(this, datas, fromType, clusterId, map);
        listView.setAdapter(adapter);
        NBSAppInstrumentation.activityCreateEndIns();

    }

    private View.OnClickListener searchClusterMemberListener = new View.OnClickListener() {

        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            Intent intent = new Intent(MsgClusterMembersActivity.this, MsgClusterMemberSearchActivity.class);
            intent.putExtra("fromType", fromType);
            intent.putExtra("clusterId", clusterId);
            // The search screen's result comes back through onActivityResult under this request
            // code.
            startActivityForResult(intent, SettingManager.MsgClusterMemberSearchActivity_FORRESULT);
            overridePendingTransition(R.anim.push_bottom_in, R.anim.hold);
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    private void initEvent() {
        searchLayout.setOnClickListener(searchClusterMemberListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result from the search closes this screen as well. Cancels and other request
        // codes are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == SettingManager.MsgClusterMemberSearchActivity_FORRESULT) {
            exitActivity();
        }
    }

    /**
     * Mode 0 starts without a result; modes 1 and 2 start for a result under their own request
     * codes. Any other fromType, for example 3, matches no branch and starts nothing. If a
     * fragment is given, it starts the screen and receives the result. modelAvtivity is the
     * Intent's context in both cases.
     */
    public static void startActivity(SudyActivity modelAvtivity, SudyFragment modelFragment, int fromType, String clusterId) {
        Intent intent = new Intent(modelAvtivity, MsgClusterMembersActivity.class);
        intent.putExtra("fromType", fromType);
        intent.putExtra("clusterId", clusterId);
        if (modelFragment != null) {
            if (fromType == 0) {
                modelFragment.startActivity(intent);
            } else if (fromType == 1) {
                modelFragment.startActivityForResult(intent, SettingManager.MsgClusterMembersActivity_FORRESULT);
            } else if (fromType == 2) {
                modelFragment.startActivityForResult(intent, SettingManager.MsgClusterManagerSetActivity_FORRESULT);
            }
        } else {
            if (fromType == 0) {
                modelAvtivity.startActivity(intent);
            } else if (fromType == 1) {
                modelAvtivity.startActivityForResult(intent, SettingManager.MsgClusterMembersActivity_FORRESULT);
            } else if (fromType == 2) {
                modelAvtivity.startActivityForResult(intent, SettingManager.MsgClusterManagerSetActivity_FORRESULT);
            }
        }
    }

    private void initIntent() {
        Intent intent = getIntent();
        // Defaults to 0, the plain listing mode, when the extra is missing.
        fromType = intent.getIntExtra("fromType", 0);

        clusterId = intent.getStringExtra("clusterId");
    }

    private void initData() {
        try {
            QueryBuilder<ClusterMember, String> builder = (getDBHelper().getClusterMemberDao()).queryBuilder();
            // Mode 2 lists only members whose userLevel is 0; the other modes list the whole
            // group.
            if (fromType == 2) {
                builder.where().eq("boxId", clusterId).and().eq("userLevel", 0);
            } else {
                builder.where().eq("boxId", clusterId);
            }
            // Highest userLevel first, then alphabetical by pinyin.
            builder.orderBy("userLevel", false).orderBy("pinyin",true);

            List<ClusterMember> list = builder.query();
            // An empty result leaves datas, map and the list untouched, so rows loaded by an
            // earlier resume stay on screen.
            if (list.size() > 0) {
                datas.clear();
                map.clear();
                datas.addAll(list);
                String[] ids = new String[datas.size()];

                for (int i = 0; i < datas.size(); i++) {
                    ids[i] = "" + datas.get(i).getUserId();

                }
                // The list is redrawn only after the head lookups are in the map.
                map.putAll(ShowHeadUtil.getInstance(getApplicationContext()).queryShowHeadResult(ids));
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            // Any failure is only logged, and the list keeps its previous rows.
            e.printStackTrace();
            SeuLogUtil.error(e);
        }

    }

    private void initView() {
        listView = (ListView) findViewById(R.id.cluster_listview);
        searchLayout = (LinearLayout) findViewById(R.id.search_layout);
        // The search entry is hidden in picking mode 1.
        if (fromType == 1) {
            searchLayout.setVisibility(View.GONE);
        } else {
            searchLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        // Reloaded on every resume, so the list matches the table each time the screen comes back
        // to the foreground.
        initData();

        NBSAppInstrumentation.activityResumeEndIns();
    }

    /**
     * finish only requests the close, so the clear below still runs. Emptying the static list
     * means the next picking session starts with no selection.
     */
    public void exitActivity() {
        finish();
        if (dataSelect != null && dataSelect.size() > 0) {
            dataSelect.clear();
        }
    }

    /**
     * Cached on first use and built from the application context.
     */
    private DBHelper getDBHelper() {
        if (dbHelper == null) {
            dbHelper = DBHelper.getInstance(getApplicationContext());
        }

        return dbHelper;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
