/*
 * Searches the members of one group as the user types and lists the matches. onCreate reads
 * fromType and clusterId from the launching Intent, builds the adapter over the datas list and
 * head-image map, and attaches a TextWatcher to the search box. Each edit that leaves text runs
 * initData, which refills datas from the local ClusterMember table and adds head lookups to map,
 * and then the adapter is told to redraw. Emptying the box hides the list and the clear button.
 * The cancel image simply finishes the activity.
 */
package com.minonix.iportal.msg.cluster;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.msg.ClusterMember;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuUtil;
import com.minonix.iportal.util.ShowHeadResult;
import com.minonix.iportal.util.ShowHeadUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@NBSInstrumented
public class MsgClusterMemberSearchActivity extends SudyActivity {

    public NBSTraceUnit _nbs_trace;

    /**
     * 群搜索框
     */
    private EditText searchEditText;
    /**
     * 清空搜索框按钮
     */
    private LinearLayout clearButton;
    /**
     * 搜索到的数据
     */
    private List<ClusterMember> datas = new ArrayList<ClusterMember>();
    /**
     * 搜索到的数据显示的ListView
     */
    private ListView listView;
    /**
     * 设置ListView的Adapter
     */
    private MsgClusterAdapter adapter;
    /**
     * 取消搜索的按钮
     */
    private ImageView cancelSearchImageView;

    /**
     * 搜索结果的置空布局
     */
    private TextView emptyView;
    /**
     * Group id from the Intent. Every search is limited to rows whose boxId equals it, and it is
     * also handed to the adapter.
     */
    private String clusterId;

    /**
     * Head lookups keyed by user id and shared with the adapter. initData only adds to this map,
     * so entries from earlier searches stay in it.
     */
    private Map<Long, ShowHeadResult> map = new HashMap<Long, ShowHeadResult>();

    /**
     * Launch mode from the caller, 0 when the extra is absent. Here it is only forwarded to the
     * adapter.
     */
    private int fromType = 0;

    /**
     * Must run before the adapter is built in onCreate, because both values go into the adapter's
     * constructor.
     */
    private void initIntent() {
        Intent intent = getIntent();
        fromType = intent.getIntExtra("fromType", 0);

        clusterId = intent.getStringExtra("clusterId");
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_cluster_member_search);
        SeuUtil.hideActionBar(this);
        initIntent();
        searchEditText = (EditText) this.findViewById(R.id.search_editText);
        clearButton = (LinearLayout) this.findViewById(R.id.clear_sc);
        clearButton.setOnClickListener(clearListener);
        // Hidden until the box holds text; afterTextChanged toggles it.
        clearButton.setVisibility(View.GONE);
        listView = (ListView) this.findViewById(R.id.friend_search_listview);
        // datas and map are handed over here, so initData must change these same instances in
        // place rather than assign new ones; notifyDataSetChanged then redraws.
        adapter = new MsgClusterAdapter(this, datas, fromType, clusterId, map);
        listView.setAdapter(adapter);
        cancelSearchImageView = (ImageView) this.findViewById(R.id.cancel_search_img);
        emptyView = (TextView) this.findViewById(R.id.empty_friend_search);
        cancelSearchImageView.setOnClickListener(v -> {
            finish();
        });
        //设置搜索框输入内容时产生效果的监听器
        searchEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

                // Checks the untrimmed length, so a box holding only spaces still calls initData
                // with "". initData then runs no query and shows the no-result text.
                if (s.toString().length() > 0) {

                    clearButton.setVisibility(View.VISIBLE);

                    initData(searchEditText.getText().toString().trim());

                    adapter.notifyDataSetChanged();

                } else {
                    // Empty box: hide the list and the clear button, and blank the empty view
                    // instead of showing the no-result message.
                    listView.setVisibility(View.GONE);
                    clearButton.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText("");
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }


            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        NBSAppInstrumentation.activityCreateEndIns();

    }

    private View.OnClickListener clearListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            // Setting empty text fires afterTextChanged, whose else branch resets the views.
            searchEditText.setText("");
            NBSActionInstrumentation.onClickEventExit();
        }
    };


    /**
     * 搜索数据
     *
     * @param value
     */
    private void initData(String value) {
        // Cleared first, so an empty result or a database error leaves no stale rows for the
        // adapter.
        datas.clear();
        List<ClusterMember> list=null;
        try {
            QueryBuilder<ClusterMember, String> builder = (DBHelper.getInstance(this).getClusterMemberDao()).queryBuilder();
            list = new ArrayList<ClusterMember>();
            if(!value.equals("")) {
                // Sorts by userLevel descending, then pinyin ascending. Both userName and pinyin
                // are matched as substrings: for example, "li" becomes the pattern %li%. SelectArg
                // binds the pattern as a query parameter.
                list = builder.orderBy("userLevel", false).orderBy("pinyin",true).where()
                        .like("userName", new SelectArg("%" + value + "%")).or().like("pinyin", new SelectArg("%" + value +"%"))
                        .and().eq("boxId", clusterId).query();
            }


            if (list != null && list.size() > 0) {
                datas.addAll(list);
                // One id string per row, in the same order as datas, for the head lookup.
                String[] ids = new String[datas.size()];

                for (int i = 0; i < datas.size(); i++) {
                    ids[i] = "" + datas.get(i).getUserId();

                }
                // putAll adds new user ids and overwrites existing ones.
                map.putAll(ShowHeadUtil.getInstance(getApplicationContext()).queryShowHeadResult(ids));
                listView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            } else {
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText("无结果");
            }
        } catch (SQLException e) {
            // On a database error the exception is logged, datas is already empty, and the views
            // keep their previous visibility.
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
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
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();

        NBSAppInstrumentation.activityResumeEndIns();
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
