/*
 * Loads the user's roles and shows them as a single-choice grid. The choice is published in the
 * static currentDept, which GroupMsgSelectReceiverActivity reads when it queries recent contacts.
 * The first role returned is preselected, and a tap clears every flag before selecting the tapped
 * role. Department roles keep their orgId, and any other role gets id -1. The next button turns to
 * the primary color and opens GroupMsgEditContentActivity only after at least one role has loaded.
 */
package com.minonix.iportal.msg.groupmsg;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.loopj.android.http.RequestParams;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.contact.Department;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.view.SkinCornerButton;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 群发消息角色选择界面
 */
@NBSInstrumented
public class GroupMsgSelectRolesActivity extends SudyActivity {

    public NBSTraceUnit _nbs_trace;

    private SkinCornerButton nextStepBtn;
    private GridView mGridViewRoles;

    private GridViewRolesAdapter gridveiwAdapter;
    /**
     * Shared by reference with the grid adapter; filled in place by the network callback.
     */
    private List<Department> roleList = new ArrayList<Department>();
    /**
     * Static so later screens can read the chosen role; set on load and on tap, and nothing in
     * this class resets it to null.
     */
    public static Department currentDept;

    /**
     * Attached only after roles load, so the button does nothing while the list is empty.
     */
    private View.OnClickListener nextStepListener = v -> {
        Intent intent = new Intent(GroupMsgSelectRolesActivity.this,
                GroupMsgEditContentActivity.class);
        startActivity(intent);
    };

    /**
     * Keeps exactly one role flagged: all flags are cleared before the tapped one is set.
     */
    private AdapterView.OnItemClickListener selectRolesListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            for (Department dept : roleList) {
                if (dept.isAdd()) {
                    dept.setAdd(false);
                }
            }

            Department department = roleList.get(position);
            department.setAdd(true);
            // Publishes the tapped role for the receiver screen's query.
            currentDept = department;

            gridveiwAdapter.notifyDataSetChanged();
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    @Override
    protected void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_select_roles);
    }

    @Override
    protected void initWidght() {
        super.initWidght();

        this.setTitleBack(true, R.drawable.nav_back_white);
        this.setTitleNameColor(ContextCompat.getColor(this, R.color.white));
        this.setToolBarColor(R.color.primaryColor);
        this.setTitleName("角色选择");
    }

    /**
     * Roles load only here and not in onResume, so the grid and selection stay as they are when
     * the user comes back from later screens.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);

        nextStepBtn = (SkinCornerButton) findViewById(R.id.btn_next_step);
        mGridViewRoles = (GridView) findViewById(R.id.gridview_roles);
        gridveiwAdapter = new GridViewRolesAdapter(this, roleList);
        mGridViewRoles.setAdapter(gridveiwAdapter);
        mGridViewRoles.setOnItemClickListener(selectRolesListener);

        initData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    /**
     * Clears the list before fetching so the response replaces rather than appends.
     */
    private void initData() {
        roleList.clear();
        getRolesDeptFromNet();
    }

    private void getRolesDeptFromNet() {
        RequestParams params = new RequestParams();
        // The role query type is sent as the string "1".
        params.put("type", "1");
        params.setNeedLogin(true);
        SeuHttpClient.getClient().post(Urls.RoleDepartment_URL, params,
                new SudyJsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject t) {
                        JSONArray jsonList;
                        // A null body leaves the grid empty and the next button inactive.
                        if (t != null) {
                            try {
                                if (t.getString("result").equals("1")) {
                                    jsonList = t.getJSONArray("data");

                                    for (int i = 0; i < jsonList.length(); i++) {
                                        JSONObject dataJson = jsonList.getJSONObject(i);
                                        // Read with toString so the type compares as text whether
                                        // the JSON holds a number or a string.
                                        String type = dataJson.get("type").toString();

                                        Department department = new Department();
                                        if (type.equals("1")) {
                                            department.setId(Long.parseLong(dataJson
                                                    .get("orgId").toString()));
                                            department.setName(dataJson.get("orgName").toString());
                                        } else {
                                            // non-department role is marked with id -1
                                            department.setId(-1);
                                            department.setName(dataJson.get("orgName").toString());
                                        }

                                        // The first entry is selected and published even without a
                                        // tap. For example, [type 1 with orgId 7, type 2] gives
                                        // department 7 selected and a second role with id -1.
                                        if (i == 0) {
                                            department.setAdd(true);
                                            currentDept = department;
                                        }

                                        roleList.add(department);
                                    }
                                    gridveiwAdapter.notifyDataSetChanged();

                                    // With no roles, the button keeps its default color and gets
                                    // no listener.
                                    if (roleList.size() > 0) {
                                        nextStepBtn.setNormalColor(R.color.primaryColor);
                                        nextStepBtn.setOnClickListener(nextStepListener);
                                    }
                                } else {
                                    // A result other than "1" is only logged; the grid stays
                                    // empty.
                                    SeuLogUtil.error(TAG, "获取json数据失败");
                                }
                            } catch (JSONException e) {
                                SeuLogUtil.error(e);
                            }
                        }
                        // Called for every response, including a null body.
                        super.onSuccess(statusCode, headers, t);
                    }
                });
    }

    /**
     * Passes every key straight to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each lifecycle override wraps the super call with the instrumentation start and end hooks.
     */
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

    /**
     * Draws each role's name plus a check mark when its add flag is set.
     */
    private class GridViewRolesAdapter extends BaseAdapter {

        private Context ctx;
        private List<Department> data;
        private LayoutInflater inflater;

        public GridViewRolesAdapter(Context context, List<Department> data) {
            this.ctx = context;
            this.data = data;

            inflater = LayoutInflater.from(context);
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
            // Uses the department id as the row id, so every non-department role shares -1.
            return data.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Department item = (Department) getItem(position);
            ViewHolder holder;
            View view;

            // Rows are recycled through the ViewHolder stored in the view's tag.
            if (convertView == null) {
                view = inflater.inflate(
                        R.layout.item_group_message_select_roles, null);
                holder = new ViewHolder();
                holder.departName = (TextView) view.findViewById(R.id.depart_name);
                holder.isSelectImg = (ImageView) view.findViewById(R.id.select_roles_is);

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            holder.departName.setText(item.getName());
            // The check mark reflects the flag set in the item-click listener or on first load.
            if (item.isAdd()) {
                holder.isSelectImg.setVisibility(View.VISIBLE);
            } else {
                holder.isSelectImg.setVisibility(View.GONE);
            }
            return view;
        }

        private class ViewHolder {
            public TextView departName;
            public ImageView isSelectImg;
        }

    }
}
