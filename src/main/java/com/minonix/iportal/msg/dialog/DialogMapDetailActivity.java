/*
 * Shows a location that was sent in a chat. onCreate looks up the Chat row named by the "chatId"
 * extra and takes its ChatPosition. It writes the name and address into two text views, then
 * centres an AMap view on the point and adds a marker. The MapView has to receive the activity's
 * lifecycle calls, so the create, resume, pause, save and destroy overrides forward them after the
 * superclass call. The other overrides only wrap the standard lifecycle steps with tracing hooks.
 */
package com.minonix.iportal.msg.dialog;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.msg.Chat;
import com.minonix.iportal.db.msg.content.ChatPosition;
import com.minonix.iportal.util.SeuLogUtil;
import com.umeng.analytics.MobclickAgent;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

@NBSInstrumented
public class DialogMapDetailActivity extends SudyActivity {
    public NBSTraceUnit _nbs_trace;
    private MapView mapView;
    private AMap aMap;
    /**
     * The constructor sets this to an empty ChatPosition, and it is replaced only when a chat row
     * is found, so it is not left unset when the lookup finds nothing or throws.
     */
    private ChatPosition currentPoi;
    private TextView nameView;
    private TextView addrView;
    /**
     * Zoom level passed to newLatLngZoom when the camera is first placed.
     */
    private float scale = 16.5f;
    private String chatId;

    @Override
    protected void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_dialog_map_detail);
    }

    @Override
    protected void initWidght() {
        super.initWidght();
        setTitleBack(true, R.drawable.nav_back_white);
        setTitleName("查看位置");
        // The title colour takes a resolved colour value, while setToolBarColor below is given the
        // resource id itself.
        setTitleNameColor(ContextCompat.getColor(this, R.color.white));
        setToolBarColor(R.color.primaryColor);
    }

    public DialogMapDetailActivity() {
        this.currentPoi = new ChatPosition();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);

        // Reports an analytics event for opening this screen before any view work is done.
        Map<String, Object> map = new HashMap<>();
        map.put("className", "DialogMapDetailActivity");
        map.put("eventId", "mapDetailA");
        map.put("value", "地图详情");
        MobclickAgent.onEventObject(activity, "mapDetailA", map);

        mapView = (MapView) findViewById(R.id.dialog_map_view);
        nameView = (TextView) findViewById(R.id.dialog_map_name);
        addrView = (TextView) findViewById(R.id.dialog_map_address);
        // MapView needs onCreate with the saved state before its map is used, so this call comes
        // before init() and the camera calls.
        mapView.onCreate(savedInstanceState);// 此方法必须重写

        init();
        chatId = getIntent().getExtras().getString("chatId");
        //加载数据
        try {
            // queryForId returns null when no row has this id, and in that case currentPoi keeps
            // its default value.
            Chat chat = DBHelper.getInstance(this).getChatDao().queryForId(chatId);
            if (chat != null) {
                currentPoi = chat.getChatPosition();
            }
        } catch (SQLException e) {
            // A database failure is only logged, and the screen still opens with the default
            // currentPoi.
            e.printStackTrace();
            SeuLogUtil.error(e);
        }

        nameView.setText(currentPoi.getName());
        addrView.setText(currentPoi.getAddress());
        // LatLng takes latitude first, so Y is latitude and X is longitude, the same mapping
        // DialogMapSearchActivity uses when it builds ChatPosition from search hits.
        LatLng latLng = new LatLng(currentPoi.getY(), currentPoi.getX());
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, scale));
        // Anchor (0.5, 0.5) puts the centre of the map_center icon exactly on the point.
        aMap.addMarker(new MarkerOptions().position(latLng).anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.map_center)));
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * 初始化AMap对象
     */
    private void init() {
        // Fetches the map only once; later calls keep the existing instance.
        if (aMap == null) {
            aMap = mapView.getMap();
        }
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        mapView.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the map view; no map call is valid after this.
        mapView.onDestroy();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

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
