/*
 * Shows the devices bound to the user's account in a list. onCreate wires a RecyclerView to a
 * DevicesManageAdapter that holds a reference to deviceList, then calls getDataFromNet once. The
 * response handler adds parsed entries to that same list and notifies the adapter, so rows appear
 * as the data is read. Unbinding is handled by the adapter, which removes rows from the same list.
 */
package com.minonix.iportal.mine;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.RequestParams;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.view.RecyclerViewDivider;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class DeviceBindManageActivity extends SudyActivity {
    /**
     * Trace handle for the NBS agent; not used within this class.
     */
    public NBSTraceUnit _nbs_trace;

    private RecyclerView mDeviceRecycler;

    /**
     * Shared with the adapter by reference: the activity adds to it, and the adapter removes
     * unbound rows from it.
     */
    private List<UserDevice> deviceList = new ArrayList<>();
    private DevicesManageAdapter adapter;

    @Override
    protected void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_device_bind);
    }

    @Override
    protected void initWidght() {
        super.initWidght();
        this.setTitleName("设备绑定管理");
        this.setTitleBack(true, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);

        // 友盟统计相关代码
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("className", "DeviceBindManageActivity");
        map.put("eventId", "devices");
        map.put("value", "设备绑定管理");
        MobclickAgent.onEventObject(this, "devices", map);

        mDeviceRecycler = (RecyclerView) findViewById(R.id.device_recycler);

        mDeviceRecycler.setLayoutManager(new LinearLayoutManager(this));
        // Separates rows with a divider of width 1 in the spec background colour.
        mDeviceRecycler.addItemDecoration(new RecyclerViewDivider()
                .setDividerColor(ContextCompat.getColor(this, R.color.spec_background_color)).setDividerWith(1));

        // The adapter must exist before getDataFromNet runs, since the response handler notifies
        // it.
        adapter = new DevicesManageAdapter(deviceList, this);
        mDeviceRecycler.setAdapter(adapter);

        // Fetched once per creation; the list is not cleared first, so this relies on it starting
        // empty.
        getDataFromNet();

        NBSAppInstrumentation.activityCreateEndIns();
    }


    private void getDataFromNet() {

        RequestParams params = new RequestParams();

        // Identifies this device to the server by the MD5 form of the user serial number, as
        // returned by SeuMobileUtil.
        params.put("serialNo", SeuMobileUtil.getUserSerialNoMd5(getApplicationContext()));

        SeuHttpClient.getClient().post(Urls.QueryUserDevice_URL, params, new SudyJsonHttpResponseHandler() {


            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable,
                                  JSONObject errorResponse) {

                super.onFailure(statusCode, headers, throwable, errorResponse);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                // A null body, or a result other than "1", leaves the list unchanged; in the
                // second case only the server's reason is logged.
                if (response != null) {

                    try {

                        String result = response.getString("result");

                        if (result.equals("1")) {

                            JSONArray jsonArray = response.getJSONArray("data");

                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                // Entries whose valid field is not "1" are skipped. An empty name
                                // or deviceName is shown as "未知".
                                if (jsonObject.getString("valid").equals("1")) {
                                    UserDevice userDevice = new UserDevice();

                                    userDevice.setId(Long.parseLong(jsonObject.getString("id")));
                                    userDevice.setName(jsonObject.getString("name").equals("") ? "未知" :
                                            jsonObject.getString("name"));

                                    userDevice.setDeviceName(jsonObject.getString("deviceName").equals("") ? "未知" :
                                            jsonObject.getString("deviceName"));

                                    userDevice.setLastLoginTime(jsonObject.getLong("lastLoginTime"));

                                    userDevice.setCurrent(jsonObject.getString("current").equals("1"));

                                    // The current device is inserted at index 0 and others are
                                    // appended, so it heads the list whatever the server order.
                                    // For example, entries A (current "0"), B ("1") and C ("0")
                                    // give [A], then [B, A], then [B, A, C].
                                    if (jsonObject.getString("current").equals("1")) {
                                        deviceList.add(0, userDevice);
                                    } else {
                                        deviceList.add(userDevice);
                                    }

                                    // Notified after each added entry rather than once after the
                                    // loop.
                                    adapter.notifyDataSetChanged();
                                }
                            }

                        } else {

                            String reason = response.getString("reason");

                            SeuLogUtil.error(DeviceBindManageActivity.this.TAG, reason);

                        }

                    } catch (JSONException e) {

                        // A JSONException ends the loop, but entries added before it stay in the
                        // list.
                        SeuLogUtil.error(e);

                    }

                }
                // The base handler runs after parsing, whatever the outcome.
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // The NBS calls wrap each superclass lifecycle step to report it to the agent.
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
