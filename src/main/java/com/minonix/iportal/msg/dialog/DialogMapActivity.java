/*
 * Lets the user pick a place on an AMap map and returns it to the calling screen as a ChatPosition
 * plus a JPEG snapshot of the map. onCreate starts device location. The first fix, and every later
 * finished camera move, start a 2000 m POI search around the map center and a reverse-geocode of
 * that center. Both callbacks rebuild the shared pois list, whose first entry can be a header for
 * the center point itself. Tapping a list entry moves the camera there and copies the entry into
 * currentPoi; isClicking stops that move from starting a new search. Tapping "发送" draws one marker
 * at currentPoi and requests a screenshot, and onMapScreenShot saves it and finishes with
 * RESULT_OK.
 */
package com.minonix.iportal.msg.dialog;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.ServiceSettings;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.msg.content.ChatPosition;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.math.RandomUtils;

@NBSInstrumented
public class DialogMapActivity extends SudyActivity implements AMapLocationListener, Runnable, LocationSource, GeocodeSearch.OnGeocodeSearchListener, PoiSearch.OnPoiSearchListener, AMap.OnMapScreenShotListener {
    public NBSTraceUnit _nbs_trace;
    /**
     * checkPermissions checks both coarse and fine location and requests only the ones not yet
     * granted.
     */
    private String[] LOCATION_PERMISSIONS = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    private MapView mapView;
    private AMap aMap;
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    private AMapLocation aMapLocation = null;
    private Handler handler = new Handler();
    /**
     * The first successful fix in onLocationChanged clears this flag. Only that fix moves the
     * camera, drops the location marker and starts a search; later fixes just refresh aMapLocation
     * and currentCode.
     */
    private boolean isFirstLocation = true;
    private ListView listView;
    private PoiAdapter adapter;
    /**
     * True while the camera animation from a list tap runs. onCameraChangeFinish and further list
     * taps return early while it is set, and the reset runnable clears it.
     */
    private boolean isClicking = false;
    /**
     * Passed as the type argument of every POI query. It is never changed here, so searches are
     * not limited by type.
     */
    private String deepType = "";
    private int currentPage = 0;  // 当前页面，从0开始计数
    /**
     * Kept so onPoiSearched can compare a result's query with the newest one and ignore answers to
     * older searches.
     */
    private PoiSearch.Query query;// Poi查询条件类
    private PoiSearch poiSearch;// POI搜索
    /**
     * Center used by searches and reverse-geocoding. The first fix and each finished camera move
     * replace it, and currentPoi and the list header copy their coordinates from it.
     */
    private LatLonPoint lp = new LatLonPoint(39.908127, 116.375257);// 默认搜索中心点
    /**
     * Zoom level for every camera move here. It is also stored in currentPoi, so it travels with
     * the returned position.
     */
    private float scale = 16.5f;
    private ImageView upView;
    private GeocodeSearch geocoderSearch;
    /**
     * The position that "发送" returns. x holds longitude and y holds latitude, so every LatLng here
     * is built as (y, x).
     */
    private ChatPosition currentPoi = new ChatPosition();
    /**
     * Backing list of the PoiAdapter. Entry 0 may be a header for the map center, with type 1
     * ("位置分享") or type 2 (a name picked in the search screen). A type-0 entry at the head is
     * treated as an ordinary search result, not a header.
     */
    private List<ChatPosition> pois = new ArrayList<ChatPosition>();
    private ImageView centerView;
    private LinearLayout searchLayout;
    private Handler resetHandler = new Handler();
    /**
     * Posted 1100 ms after a list tap, 100 ms past the 1000 ms camera animation, so the
     * onCameraChangeFinish caused by that animation still sees isClicking set.
     */
    Runnable reset = () -> isClicking = false;
    /**
     * City code from the latest fix's extras, sent to DialogMapSearchActivity as "currentCode".
     */
    private String currentCode;
    /**
     * Random name for one send. It is used both as the snapshot file name and as the "chatId"
     * extra.
     */
    private String chatId;
    /**
     * Set when DialogMapSearchActivity returns a place, so the next reverse-geocode keeps that
     * place's name instead of "位置分享". onRegeocodeSearched clears it after use.
     */
    private boolean fromSearch = false;

    @Override
    protected void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_dialog_map);
    }

    @Override
    protected void initWidght() {
        super.initWidght();
        setTitleBack(true, R.drawable.nav_back_white);
        setTitleName("选择位置");
        setTitleNameColor(ContextCompat.getColor(this, R.color.white));
        setToolBarColor(R.color.primaryColor);
        setTitleRightText("发送");
        setTitleRightTextColor(ContextCompat.getColor(this, R.color.white));
    }

    /**
     * Handles the title-bar "发送" text; any other click only reaches the superclass handler.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        super.onClick(v);
        if (v.getId() == R.id.title_rightTv) {
            // RandomUtils.nextLong can be negative, so a value such as -42 gives the file name
            // "-42.jpg".
            chatId = String.valueOf(RandomUtils.nextLong());
            // The thumb is cleared before currentPoi is logged and later returned in the result.
            currentPoi.setThumb(null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                System.out.println(SeuMobileUtil.getContext().getExternalFilesDir("") + JSON.toJSONString(currentPoi));
            } else {
                System.out.println(Environment.getExternalStorageDirectory() + JSON.toJSONString(currentPoi));
            }
            // Clearing removes every marker, including the location marker from the first fix.
            // Hiding centerView leaves the map_center marker at currentPoi as the only pin in the
            // snapshot.
            aMap.clear();
            centerView.setVisibility(View.GONE);
            LatLng lng = new LatLng(currentPoi.getY(), currentPoi.getX());
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(lng, scale));
            aMap.addMarker(new MarkerOptions().position(lng).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_center)));
            // The result is handed back and the screen closed in onMapScreenShot, once the
            // snapshot file is written.
            aMap.getMapScreenShot(this);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Order matters here. mapView.onCreate must receive the saved state before init() asks it for
     * the AMap, and aMap must exist before its UI settings, listeners and location source are set.
     * Location starts right away, and again after a permission grant, and a 12 s timer later calls
     * run().
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        // Analytics event "mapA" records that the picker was opened.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("className", "DialogMapActivity");
        params.put("eventId", "mapA");
        params.put("value", "位置选择");
        MobclickAgent.onEventObject(activity, "mapA", params);

        checkPermissions();
        mapView = (MapView) findViewById(R.id.map);
        listView = (ListView) findViewById(R.id.list);
        upView = (ImageView) findViewById(R.id.up);
        centerView = (ImageView) findViewById(R.id.map_center);
        searchLayout = (LinearLayout) findViewById(R.id.search_layout);
        // The search screen gets the current city code and replies through onActivityResult with
        // request code DialogMapSearchActivity_FORRESULT.
        searchLayout.setOnClickListener(v -> {
            Intent intent = new Intent(DialogMapActivity.this, DialogMapSearchActivity.class);
            intent.putExtra("currentCode", currentCode);
            startActivityForResult(intent, SettingManager.DialogMapSearchActivity_FORRESULT);
        });
        mapView.onCreate(savedInstanceState);
        // currentPoi starts at (0, 0) with the shared zoom. A fix, a reverse-geocode, a list tap
        // or a search result later fills it in.
        currentPoi.setScale(scale);
        currentPoi.setX(0);
        currentPoi.setY(0);
        init();
        startLocation();
        // After 12 s, run() stops locating if no fix has arrived yet.
        handler.postDelayed(this, 12 * 1000);
        aMap.getUiSettings().setMyLocationButtonEnabled(true);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.setMyLocationEnabled(true);
        // The activity is its own LocationSource, so the my-location button goes through activate
        // and deactivate below.
        aMap.setLocationSource(this);
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
            }

            // Fires after every camera move, whether made by the user, by moveCamera or by
            // animateCamera. Unless a list tap is in progress, it moves lp to the new target and
            // starts both a POI search and a reverse-geocode, whose callbacks rebuild the list.
            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                if (isClicking) return;
                lp = new LatLonPoint(cameraPosition.target.latitude, cameraPosition.target.longitude);
                try {
                    doSearchQuery();
                } catch (AMapException e) {
                    e.printStackTrace();
                }
                getAddress(lp);
            }
        });
        adapter = new PoiAdapter(this, pois);
        listView.setAdapter(adapter);
        // A tap on the entry that is already selected, or during a running tap, is ignored.
        // Otherwise the selection moves, the camera animates for 1000 ms, and currentPoi takes the
        // entry's coordinates, name and address.
        listView.setOnItemClickListener((parent, view, position, viewid) -> {
            if (isClicking) return;
            ChatPosition poi = pois.get(position);
            if (poi.isSelect()) {
                return;
            }
            isClicking = true;
            for (ChatPosition p : pois) {
                p.setSelect(false);
            }
            poi.setSelect(true);
            LatLng pointer = new LatLng(poi.getY(), poi.getX());
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(pointer, scale), 1000, null);

            resetHandler.removeCallbacks(reset);
            resetHandler.postDelayed(reset, 1100);
            currentPoi.setX(poi.getX());
            currentPoi.setY(poi.getY());
            currentPoi.setName(poi.getName());
            currentPoi.setAddress(poi.getAddress());

            // Choosing any entry below the head drops a type-1 header. Example: with [header, A,
            // B], tapping B at position 2 leaves [A, B] with B selected. A type-2 header from the
            // search screen stays in place.
            if (position > 0) {
                if (pois.get(0).getType() == 1) {
                    pois.remove(0);
                }
            }

            adapter.notifyDataSetChanged();
        });
        try {
            ServiceSettings.updatePrivacyShow(this, true, true); // the search SDK, as WebAppActivity does for the map
            ServiceSettings.updatePrivacyAgree(this, true);
            // The privacy calls are made before GeocodeSearch is constructed. Its constructor can
            // throw AMapException, which is only printed here.
            geocoderSearch = new GeocodeSearch(DialogMapActivity.this);
        } catch (AMapException e) {
            e.printStackTrace();
        }
        geocoderSearch.setOnGeocodeSearchListener(this);

        // A touch counts as a tap when ACTION_UP follows ACTION_DOWN within 200 ms. For example,
        // down at 1000 ms and up at 1150 ms collapses the list and shows upView, while a 500 ms
        // drag leaves the list visible.
        aMap.setOnMapTouchListener(new AMap.OnMapTouchListener() {
            private long downTime = 0;
            private long upTime = 0;

            @Override
            public void onTouch(MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downTime = System.currentTimeMillis();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    upTime = System.currentTimeMillis();
                    if (upTime - downTime < 200) {
                        listView.setVisibility(View.GONE);
                        upView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        upView.setVisibility(View.GONE);
        // upView starts hidden. Tapping it brings the list back and hides upView again.
        upView.setOnClickListener(v -> {
            upView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        });
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Only permissions not yet granted are requested, with request code 1000. When both are
     * already granted nothing is asked, and the location started in onCreate goes ahead.
     */
    private void checkPermissions() {
        List<String> permissions = new ArrayList<String>();
        for (int i = 0; i < LOCATION_PERMISSIONS.length; i++) {
            if (ContextCompat.checkSelfPermission(this, LOCATION_PERMISSIONS[i]) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(LOCATION_PERMISSIONS[i]);
            }
        }
        if (permissions.size() > 0) {
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), 1000);
        }
    }

    /**
     * Looks only at the first grant result and ignores the request code. A grant restarts location
     * through startLocation; a denial shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            ToastUtil.show("请求权限失败，您可能无法正常使用发送位置功能，如有需要请手动设置该权限。");
        } else {
            startLocation();
        }
    }

    /**
     * Fetches the AMap once; later calls keep the existing instance.
     */
    private void init() {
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

    /**
     * Location updates stop while the screen is paused; the map view is paused too.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        stopLocation();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * The location client is destroyed and its reference cleared before the map view itself is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
        }
        mapView.onDestroy();
    }

    /**
     * Only fixes with error code 0 are used. Each one records aMapLocation and the city code. Only
     * the first also centers the map, drops the location marker, searches around the fix, and
     * fills the header and currentPoi using the "desc" extra as the address.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
            this.aMapLocation = aMapLocation;
            Double geoLat = aMapLocation.getLatitude();
            Double geoLng = aMapLocation.getLongitude();
            String cityCode = "";
            String desc = "";
            Bundle bundle = aMapLocation.getExtras();
            // Without extras, cityCode and desc stay "", so the header is still built, with an
            // empty address. Only a bundle that lacks "desc" gives null and skips the header.
            if (bundle != null) {
                cityCode = bundle.getString("citycode");
                desc = bundle.getString("desc");
            }
            String _Location = "定位成功:(" + geoLng + "," + geoLat + ")"
                    + "\n精    度    :" + aMapLocation.getAccuracy() + "米"
                    + "\n定位方式:" + aMapLocation.getProvider() + "\n城市编码:" + cityCode + "\n位置描述:" + desc;
            currentCode = cityCode;
            Log.e("onLocationChanged", _Location);
            if (isFirstLocation) {
                isFirstLocation = false;
                LatLng pointer = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pointer, scale));
                aMap.addMarker(new MarkerOptions().position(pointer).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker)));
                lp = new LatLonPoint(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                try {
                    doSearchQuery();
                } catch (AMapException e) {
                    e.printStackTrace();
                }
                if (desc != null) {
                    String name;
                    int type;
                    // If a search result arrived before the first fix, its name is kept but the
                    // header is typed 0. The next onPoiSearched then treats it as an ordinary
                    // entry and drops it.
                    if (fromSearch) {
                        name = currentPoi.getName();
                        type = 0;
                    } else {
                        name = "位置分享";
                        type = 1;
                    }
                    currentPoi.setX(lp.getLongitude());
                    currentPoi.setY(lp.getLatitude());
                    currentPoi.setName(name);
                    currentPoi.setAddress(desc);
                    currentPoi.setType(type);

                    // A type-0 head is a search result, so a new header is inserted before it.
                    // Otherwise the existing header is updated in place, and an empty list just
                    // gets the new header.
                    if (pois.size() > 0) {
                        if (pois.get(0).getType() == 0) {
                            ChatPosition poi = new ChatPosition();
                            poi.setX(lp.getLongitude());
                            poi.setY(lp.getLatitude());
                            poi.setName(name);
                            poi.setAddress(desc);
                            poi.setType(type);
                            poi.setSelect(true);
                            pois.add(0, poi);
                        } else {
                            ChatPosition poi = pois.get(0);
                            poi.setX(lp.getLongitude());
                            poi.setY(lp.getLatitude());
                            poi.setName(name);
                            poi.setAddress(desc);
                            poi.setType(type);
                            poi.setSelect(true);
                        }
                    } else {
                        ChatPosition poi = new ChatPosition();
                        poi.setX(lp.getLongitude());
                        poi.setY(lp.getLatitude());
                        poi.setName(name);
                        poi.setAddress(desc);
                        poi.setType(type);
                        poi.setSelect(true);
                        pois.add(0, poi);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * When the map asks for its location source, this moves the camera back to the last fix, if
     * there is one. The listener passed in is neither stored nor called here.
     */
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        if (aMapLocation != null) {
            LatLng pointer = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pointer, scale));
        }
    }

    /**
     * Called by the map when its location layer is turned off; it ends location updates.
     */
    @Override
    public void deactivate() {
        stopLocation();
    }

    /**
     * Runs once, 12 s after onCreate. With no fix by then, updates stop; once a fix exists, the
     * client keeps running.
     */
    @Override
    public void run() {
        if (aMapLocation == null) {
            stopLocation();
        }
    }

    /**
     * If locationClient is null, for example because construction failed in startLocation, the
     * call throws inside the try and the exception is only printed.
     */
    private void stopLocation() {
        try {
            locationClient.stopLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any previous client is stopped and destroyed before a new one is made. A restart after a
     * permission grant therefore leaves a single client reporting to onLocationChanged.
     */
    private void startLocation() {
        try {
            if (locationClient != null) {
                locationClient.stopLocation();
                locationClient.onDestroy();
            }
            locationClient = new AMapLocationClient(activity);
            locationOption = getDefaultOption();
            locationClient.setLocationOption(locationOption);
            locationClient.setLocationListener(this);
            locationClient.startLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for continuous high-accuracy location with GPS preferred, every 2000 ms, with a 30 s
     * network timeout, addresses included and cached fixes allowed.
     */
    private AMapLocationClientOption getDefaultOption() {
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mOption.setGpsFirst(true);
        mOption.setHttpTimeOut(30000);
        mOption.setInterval(2000);
        mOption.setNeedAddress(true);
        mOption.setOnceLocation(false);
        mOption.setOnceLocationLatest(false);
        // setLocationProtocol is static, so HTTP applies to every location client in the process,
        // not only to this option.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
        mOption.setSensorEnable(false);
        mOption.setWifiScan(true);
        mOption.setLocationCacheEnable(true);
        mOption.setGeoLanguage(AMapLocationClientOption.GeoLanguage.DEFAULT);
        return mOption;
    }

    /**
     * Every call starts a fresh first-page search and replaces query. A late answer to an earlier
     * search then fails the equality test in onPoiSearched and is ignored.
     */
    protected void doSearchQuery() throws AMapException {
        aMap.setOnMapClickListener(null);// 清除点击地图事件监听器
        currentPage = 0;
        query = new PoiSearch.Query("", deepType, "");// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
        // One response therefore adds at most five rows after any header.
        query.setPageSize(5);// 设置每页最多返回多少条poiitem
        query.setPageNum(currentPage);// 设置查第一页
        if (lp != null) {
            poiSearch = new PoiSearch(this, query);
            poiSearch.setOnPoiSearchListener(this);
            // The last argument asks for results sorted by distance from lp.
            poiSearch.setBound(new PoiSearch.SearchBound(lp, 2000, true));
            // lp-地理坐标点
            // 2000表示半径2000米
            poiSearch.searchPOIAsyn();// 异步搜索
        }
    }

    /**
     * POI搜索回调
     */
    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // Acts only on the newest query. The head is kept when its type is not 0, and every other
        // row is replaced by the returned places, none of them selected. Example: [header, A, B]
        // with results C and D becomes [header, C, D]. An empty or null result shows "无结果" and
        // leaves the list unchanged.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                if (result.getQuery().equals(query)) {// 是否是同一条
                    if (result.getPois() != null && result.getPois().size() > 0) {
                        ChatPosition poi = null;
                        if (pois.size() > 0) {
                            poi = pois.get(0);
                            if (poi.getType() == 0) {
                                poi = null;
                            }
                        }
                        pois.clear();
                        if (poi != null) {
                            pois.add(poi);
                        }
                        if (result.getPois() != null) {
                            for (PoiItem item : result.getPois()) {
                                poi = new ChatPosition();
                                poi.setName(item.getTitle());
                                poi.setAddress(item.getSnippet());
                                poi.setX(item.getLatLonPoint().getLongitude());
                                poi.setY(item.getLatLonPoint().getLatitude());
                                pois.add(poi);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        toast("无结果");
                    }
                }
            } else {
                toast("无结果");
            }
        } else if (rCode == 27) {
            toast("网络问题");
        } else if (rCode == 32) {
            toast("key问题");
        } else {
            toast("其他" + rCode);
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    // 发起逆地理编码
    private void getAddress(LatLonPoint latLonPoint) {
        // Looks up the address within 200 m of the point, in the same AMAP coordinates the map
        // uses.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getRegeocodeAddress() != null && result.getRegeocodeAddress().getFormatAddress() != null) {
                String address = result.getRegeocodeAddress().getFormatAddress() + "附近";
                String name;
                int type;
                // After a pick in the search screen, the picked name is kept with type 2, which a
                // later list tap does not remove. Otherwise the header reads "位置分享" with type 1.
                if (fromSearch) {
                    name = currentPoi.getName();
                    type = 2;
                } else {
                    name = "位置分享";
                    type = 1;
                }
                currentPoi.setX(lp.getLongitude());
                currentPoi.setY(lp.getLatitude());
                currentPoi.setName(name);
                currentPoi.setAddress(address);
                currentPoi.setType(type);

                if (pois.size() > 0) {
                    if (pois.get(0).getType() == 0) {
                        ChatPosition poi = new ChatPosition();
                        poi.setX(lp.getLongitude());
                        poi.setY(lp.getLatitude());
                        poi.setName(name);
                        poi.setAddress(address);
                        poi.setType(type);
                        poi.setSelect(true);
                        pois.add(0, poi);
                    } else {
                        ChatPosition poi = pois.get(0);
                        poi.setX(lp.getLongitude());
                        poi.setY(lp.getLatitude());
                        poi.setName(name);
                        poi.setAddress(address);
                        poi.setType(type);
                        poi.setSelect(true);
                    }
                } else {
                    ChatPosition poi = new ChatPosition();
                    poi.setX(lp.getLongitude());
                    poi.setY(lp.getLatitude());
                    poi.setName(name);
                    poi.setAddress(address);
                    poi.setType(type);
                    poi.setSelect(true);
                    pois.add(0, poi);
                }

                // The adapter refresh is posted to the UI thread.
                runOnUiThread(() -> {
                    adapter.notifyDataSetChanged();
                });
                // Clearing the flag means only the first reverse-geocode after a search keeps the
                // picked name. The next camera move labels the center "位置分享" again.
                fromSearch = false;
            } else {
                toast("无结果");
            }
        } else if (rCode == 27) {
            toast("网络问题");
        } else if (rCode == 32) {
            toast("key问题");
        } else {
            toast("其他" + rCode);
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    /**
     * Called after getMapScreenShot in onClick. It writes the bitmap to
     * DIALOG_IMAGE_PATH/<chatId>.jpg, creating missing folders, then returns chatId, that path and
     * currentPoi with RESULT_OK and closes. If the file cannot be opened, the error is logged and
     * the same result is still returned.
     */
    @Override
    public void onMapScreenShot(Bitmap bitmap) {
        // With no bitmap, no file is written and the screen stays open, so "发送" can be tapped
        // again.
        if (bitmap == null) return;
        // Must match the realUrl extra put below. The JPEG is written at quality 50.
        String path = SettingManager.DIALOG_IMAGE_PATH + "/" + chatId + ".jpg";
        File file = new File(path);
        // Creates every missing parent folder, so the first send can write into a fresh directory.
        if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
        try {
            FileOutputStream fos = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
            try {
                fos.flush();
            } catch (IOException e) {
                e.printStackTrace();
                SeuLogUtil.error(e);
            }
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
                SeuLogUtil.error(e);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
        Intent result = new Intent();
        result.putExtra("chatId", chatId);
        result.putExtra("realUrl", SettingManager.DIALOG_IMAGE_PATH + "/" + chatId + ".jpg");
        result.putExtra("chatPosition", currentPoi);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * The overload with a status argument is left empty; the result path runs through the
     * one-argument callback above.
     */
    @Override
    public void onMapScreenShot(Bitmap bitmap, int i) {

    }

    /**
     * A place returned from the search screen replaces currentPoi and gets the shared zoom. Moving
     * the camera there triggers onCameraChangeFinish, whose reverse-geocode keeps the place's name
     * because fromSearch is set. Other results only reach the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == SettingManager.DialogMapSearchActivity_FORRESULT) {
            fromSearch = true;
            // A RESULT_OK reply must carry a ChatPosition under "currentPoi"; the cast and
            // setScale both rely on it.
            currentPoi = (ChatPosition) data.getExtras().get("currentPoi");
            currentPoi.setScale(scale);
            LatLng pointer = new LatLng(currentPoi.getY(), currentPoi.getX());
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pointer, scale));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Key handling is left entirely to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * These lifecycle overrides only report to the monitoring agent around the superclass calls.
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
