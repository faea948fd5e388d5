/*
 * Lists a group's administrators, meaning the members stored locally with userLevel 1 for the
 * group id passed in the intent. The list is reloaded from the database on every resume and after
 * a RESULT_OK from the member picker. The add button opens MsgClusterMembersActivity in mode 2,
 * where a member can be promoted. A long press asks for confirmation and then demotes that
 * administrator through the same server endpoint with isAdmin=0. On success the level is saved to
 * the database and the row is removed. The deleting flag allows only one confirm dialog or
 * demotion request at a time.
 */
package com.minonix.iportal.msg.cluster;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.j256.ormlite.stmt.QueryBuilder;
import com.loopj.android.http.RequestParams;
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
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.util.AlertDialogConfirmListener;
import com.minonix.iportal.util.AlertDialogUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.ShowHeadResult;
import com.minonix.iportal.util.ShowHeadUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.xlistview.SimpleScrollListView;

import cz.msebera.android.httpclient.Header;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class MsgClusterManagerSetActivity extends SudyActivity {
    public NBSTraceUnit _nbs_trace;
    private SimpleScrollListView listView;
    /**
     * Shared by reference with the adapter, so clearing or refilling it here followed by
     * notifyDataSetChanged updates the list.
     */
    private List<ClusterMember> datas = new ArrayList<>();
    private MsgClusterManagerSetAdapter adapter;
    private DBHelper dbHelper;
    private String clusterId;
    /**
     * Refilled together with datas so each shown administrator has a head-image entry keyed by
     * numeric user id.
     */
    private Map<Long, ShowHeadResult> map = new HashMap<>();
    /**
     * Set by a long press. It is cleared when the dialog is cancelled or when the request fails or
     * succeeds. While it is set, further long presses show no dialog.
     */
    private boolean deleting = false;
    @Override
    protected void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_msg_cluster_manager_set);
    }

    @Override
    protected void initWidght() {
        super.initWidght();
        setTitleName("设置管理员");
        setTitleBack(true,R.drawable.nav_back_white);
        setTitleNameColor(ContextCompat.getColor(this,R.color.white));
        setToolBarColor(R.color.primaryColor);
    }

    private LinearLayout addManagerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        // May be null if the extra is absent; the value is used both in the database query and in
        // the request parameters.
        clusterId = getIntent().getStringExtra("clusterId");
        // initView must run before initEvent and before the adapter is set, since both use the
        // views it looks up.
        initView();
        initEvent();
        adapter = new MsgClusterManagerSetAdapter(this, datas);
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(itemLongClickListener);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private View.OnClickListener addManagerListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            // 2: open the member list in manager-picking mode
            MsgClusterMembersActivity.startActivity(activity, null, 2, clusterId);
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * Returning true consumes the long press, so no normal click follows it.
     */
    private AdapterView.OnItemLongClickListener itemLongClickListener = (parent, view, position, id) -> {
        if(!deleting) {
            deleting = true;
            AlertDialogUtil.confirm(activity, new AlertDialogConfirmListener() {
                @Override
                public void onConfirm() {
                    ClusterMember clusterMember = datas.get(position);
                    // Level 0 is set in memory first so the database update after a successful
                    // response stores the demotion.
                    clusterMember.setUserLevel(0);
                    setManagerToNet(clusterMember);
                }

                @Override
                public void onCancel() {
                    super.onCancel();
                    deleting = false;
                }
            }, "您正在删除这个管理员，确认继续？");
        }
        return true;
    };

    /**
     * Runs the query on a background task; called from onResume and from onActivityResult.
     */
    private void initData() {
        new ReadClusterTask().execute();
    }

    private void initView() {
        listView = findViewById(R.id.cluster_listview);
        addManagerLayout = findViewById(R.id.add_manager_layout);
    }

    private void initEvent() {
        addManagerLayout.setOnClickListener(addManagerListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK){
            // Reloads only for an OK result carrying this screen's request code.
            if(requestCode == SettingManager.MsgClusterManagerSetActivity_FORRESULT){
                initData();
            }
        }
    }

    /**
     * A simpler row than the member adapter: name and head image only, with no badge or selection
     * icon.
     */
    @SuppressLint("InflateParams")
    class MsgClusterManagerSetAdapter extends BaseAdapter {

        private List<ClusterMember> data;
        private LayoutInflater inflater;

        public MsgClusterManagerSetAdapter(Context ctx, List<ClusterMember> data) {
            this.data = data;
            inflater = LayoutInflater.from(ctx);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ClusterMember item = (ClusterMember) getItem(position);
            ViewHolder holder;
            if(convertView == null) {
                convertView = inflater.inflate(R.layout.item_msg_cluster, null);
                holder = new ViewHolder();
                holder.headImg = convertView.findViewById(R.id.cluster_img);
                holder.name = convertView.findViewById(R.id.cluster_name);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.name.setText(item.getUserName());
            // The user id must parse as a long; a missing map entry is passed through unchanged.
            ShowHeadUtil.getInstance(MsgClusterManagerSetActivity.this).showListHead(map.get(Long.parseLong(item.getUserId())), holder.headImg, Long.parseLong(item.getUserId()));
            return convertView;
        }
        private class ViewHolder{
            TextView name;
            ImageView headImg;
        }
    }
    /**
     * Fetched lazily with the application context so the helper does not hold this activity.
     */
    private DBHelper getDBHelper(){
        if(dbHelper == null){
            dbHelper = DBHelper.getInstance(getApplicationContext());
        }
        return dbHelper;
    }
    /**
     * Reads administrators off the main thread and refreshes the list on the main thread in
     * onPostExecute.
     */
    class ReadClusterTask extends AsyncTask<Object,Integer,List<ClusterMember>>{

        @Override
        protected List<ClusterMember> doInBackground(Object... params) {
            List<ClusterMember> localData = new ArrayList<>();
            try {
                QueryBuilder<ClusterMember,String> queryBuilder = getDBHelper().getClusterMemberDao().queryBuilder();
                // Filters on the group id and level 1, so the level ordering below ties for every
                // row and names sort by pinyin ascending.
                queryBuilder.where().eq("boxId",clusterId).and().eq("userLevel", 1);
                queryBuilder.orderBy("userLevel", false).orderBy("pinyin", true);
                // If any exception occurs, the empty list created above is returned instead.
                localData = queryBuilder.query();
            } catch (Exception e) {
                e.printStackTrace();
                SeuLogUtil.error(e);
            }
            return localData;
        }

        @Override
        protected void onPostExecute(List<ClusterMember> result) {
            // Only a non-empty result replaces the list; an empty one, from no administrators or a
            // failed query, leaves the rows already shown.
            if (result.size() > 0){
                datas.clear();
                map.clear();
                datas.addAll(result);
                // Builds string ids for the head lookup; for example, administrators with ids 5
                // and 9 give {"5","9"}.
                String[] array = new String[datas.size()];
                for(int i=0;i<datas.size();i++){
                    array[i] = ""+ datas.get(i).getUserId();
                }
                // The map was cleared above, so it holds entries only for the current rows.
                map.putAll(ShowHeadUtil.getInstance(getApplicationContext()).queryShowHeadResult(array));
                adapter.notifyDataSetChanged();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Same endpoint as promotion but with isAdmin=0; the deleting flag is reset in both callbacks.
     */
    private void setManagerToNet(ClusterMember item) {
        RequestParams params = new RequestParams();
        params.put("groupId", clusterId);
        params.put("userId", item.getUserId());
        params.put("isAdmin", 0);
        SeuHttpClient.getClient().post(Urls.GROUP_SET_ADMINISTRATOR_URL, params, new SudyJsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // Reset on failure too, so the user can long-press again and retry.
                deleting = false;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                deleting = false;
                if(response != null){
                    try {
                        // A missing "result" key throws JSONException, which is logged; any value
                        // other than "1" only logs "reason".
                        if(response.getString("result").equals("1")){
                            try {
                                // On a database failure the row stays in the list and no toast is
                                // shown.
                                getDBHelper().getClusterMemberDao().update(item);
                                datas.remove(item);
                                adapter.notifyDataSetChanged();
                                toast("删除成功");
                            }catch (SQLException e) {
                                e.printStackTrace();
                                SeuLogUtil.error(e);
                            }
                        }else{
                            SeuLogUtil.error(TAG, response.getString("reason"));
                        }
                    } catch (JSONException e) {
                        SeuLogUtil.error(e);
                    }
                }
                super.onSuccess(statusCode, headers, response);
            }
        });
    }

    public void exitActivity(){
        finish();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        // Reloads on every resume, including the return from the member picker.
        initData();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart(){
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart(){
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
