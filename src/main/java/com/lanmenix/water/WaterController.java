/*
 * Hosts a web page for the water service and lets that page drive native Bluetooth device control
 * and QR scanning. The page calls native code by navigating to URLs that start with JS_CALL_URL.
 * MyWebViewClient intercepts those, parseJsUrl takes the "paramjson" query value, parseParams
 * flattens it into a map, and invokeWebMethod dispatches on its "action" entry. Replies go back to
 * the page through the connector's callJs and notifyResult. The connector is chosen by
 * setDeviceType from the launch "Type" extra and is created in onCreate only when a URL was
 * supplied. Scanner and Bluetooth-enable outcomes arrive through onActivityResult and
 * onRequestPermissionsResult.
 */
package com.lanmenix.water;

import app.device.BluetoothHelper;
import app.device.DeviceCommand;
import app.device.StringCodec;
import app.device.ValveControl;
import app.device.WalletPayment;
import app.dialog.CommonAlertDialog;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.lanmenix.utility.StatusBarUtil;
import com.lanmenix.utility.Utility;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;
import com.networkbench.agent.impl.instrumentation.NBSWebViewClient;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class WaterController extends Activity implements View.OnClickListener {

    /**
     * Intercepts page navigations; returning true cancels the load so the current page stays,
     * while other URLs load normally inside the WebView.
     */
    @NBSInstrumented
    public class MyWebViewClient extends NBSWebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String loadingUrl = request.getUrl().toString();
            Utility.printLog("loading = " + loadingUrl);

            if (loadingUrl.startsWith(JS_CALL_URL)) {
                parseJsUrl(loadingUrl);
                return true;
            }
            return false;
        }
    }

    private WebView webView;

    /**
     * Both come from the launch intent; getUmcParams parses them as integers, and accNum is also
     * added to device-status queries.
     */
    private String accNum;
    private String epId;
    /**
     * Created in setDeviceType; several actions reach through it to its helper for connection
     * state and device search.
     */
    private DeviceCommand connector;

    /**
     * Defaults to WATER_TYPE_UWC when the extra is absent; any other value, including
     * WATER_TYPE_YT, selects ValveControl in setDeviceType.
     */
    private int waterType = WATER_TYPE_UWC;
    public static final int WATER_TYPE_UWC = 100002;
    public static final int WATER_TYPE_YT = 100001;



    /**
     * Action names are compared with the page's "action" value by an exact, case-sensitive switch,
     * so they must match the page's strings character for character.
     */
    public static final String ACTION_CONNECT_BLUETOOTH = "connectBluetooth";

    /**
     * 跳转到扫一扫页面的行为名称
     */
    public static final String ACTION_OPEN_SCAN = "openScan";

    /**
     * 获取蓝牙连接状态的行为名称
     */
    private static final String ACTION_FETCH_CONNECT_STATE = "fetchConnectState";

    /**
     * 调用开启蓝牙对话框的行为名称
     */
    private static final String ACTION_HINT_BLUETOOTH = "hintBluetooth";

    /**
     * 调用开启蓝牙行为名称
     */
    private static final String ACTION_CHECK_BLUETOOTH = "checkBluetooth";

    /**
     * 获取所有蓝牙ID行为名称
     */
    private static final String ACTION_GET_BLE_ID = "getAllBleId";

    /**
     * 通过蓝牙交易的行为名称
     */
    private static final String ACTION_WATER_WITH_BLUETOOTH = "waterWithBluetooth";

    /**
     * 蓝牙交易流水行为名称
     */
    private static final String ACTION_FETCH_TRANSACTION_FLOW = "fetchTranscationFlow";

    /**
     * 获取设备状态行为名称
     */
    private static final String ACTION_GET_DEVICE_STATUS = "getDeviceStatus";

    /**
     * 关闭网页行为名称
     */
    private static final String ACTION_CLOSE_WIN = "closeWin";

    /**
     * Prefix that marks a navigation as a bridge call rather than a real page load.
     */
    private static final String JS_CALL_URL = "com.lanmenix.h5call://?";
    private static final String ACTION_TOGGLE_NAV_TOOL = "toggleNavTool";
    private ImageButton btnScan;

    /**
     * Request code that onActivityResult uses to tell scanner results apart from every other
     * result.
     */
    public static final int CAMERA_SCAN = 1;


    public	NBSTraceUnit _nbs_trace;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.water_controller);
        StatusBarUtil.transparencyBar(this);
        StatusBarUtil.StatusBarLightMode(this);

        new Utility(this).setTitleParams("生活用水");
        webView = (WebView) findViewById(R.id.water_controller_web);
        btnScan = (ImageButton)findViewById(R.id.title_scan);

        Intent intent = getIntent();
        accNum = intent.getStringExtra("AccNum");
        epId = intent.getStringExtra("EPID");
        String url = intent.getStringExtra("Url");
        waterType = intent.getIntExtra("Type", WATER_TYPE_UWC);

        // Without a URL no page loads, no connector is created and no GPS prompt appears.
        if (url != null) {
            // Appends the encoded parameters as a query value: "page?a=1" becomes
            // "page?a=1&zy_data=X", while "page" becomes "page?zy_data=X".
            if(url.contains("?")) {
                url = url + "&zy_data=" + getUmcParams();
            } else {
                url = url + "?zy_data=" + getUmcParams();
            }

            // JavaScript must be on because the page drives the bridge by script-triggered
            // navigations.
            WebSettings settings = webView.getSettings();
            settings.setAppCacheEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setDatabaseEnabled(true);
            settings.setJavaScriptEnabled(true);
            settings.setAllowFileAccess(true);

            NBSWebLoadInstrument.setWebViewClient(webView, new MyWebViewClient());
            webView.setWebChromeClient(new WebChromeClient());
            webView.loadUrl(url);

            // loadUrl returns before the page runs, so the connector is set by the time the first
            // bridge URL is intercepted.
            setDeviceType();

            //检查GPS状态并提醒用户定位服务
            checkGPS();

        }

        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * sp must be assigned here before the prompt helpers use it; the flag is saved after the first
     * dialog, so the warning appears at most once even if location stays off.
     */
    private void checkGPS() {
        sp = getPreferences(MODE_PRIVATE);
        if (!isGpsStatusPrompted() && !checkGPSStatus()) {
            CommonAlertDialog alertDialog = new CommonAlertDialog(this, "定位服务未开启", "如果发现无法正常使用生活用水功能，请开启定位服务后再试");
            alertDialog.show();
            saveGpsPrompt();
        }
    }

    /**
     * 判断GPS状态
     * @return 定位服务是否开启
     */
    public boolean checkGPSStatus() {
            // Location counts as on when either the GPS or the network provider is enabled; a
            // missing service counts as off.
            LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            // 判断GPS是否正常启动
            if (locationManager == null) {
                return false;
            }

            boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            return gps || network;
    }

    /**
     * 解析JS请求
     */
    private void parseJsUrl(String loadingUrl) {
        Uri paramUri = Uri.parse(loadingUrl);
        String paramsJson = paramUri.getQueryParameter("paramjson");

        try {
            HashMap<String, String> paramsMap = parseParams(paramsJson);
            invokeWebMethod(paramsMap);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 将JavaScript参数转换成Map以后，根据行为名称并执行对用函数调用。
     */
    private void invokeWebMethod(HashMap<String, String> paramsMap) {
        // A call without an action is silently ignored.
        String actionName = paramsMap.get("action");
        if(actionName == null) {
            return;
        }
        switch (actionName) {

            case ACTION_CLOSE_WIN:
                // Calls the base finish directly, skipping this class's override that would step
                // back through web history.
                super.finish();
                break;

            case ACTION_CHECK_BLUETOOTH:
                // The page's checkBluetoothCB receives code "1" on success and "2" on failure.
                if (connector.openBluetooth()) {
                    //提示正常开启蓝牙对话框.
                    connector.callJs("1", "", "开启蓝牙成功", "checkBluetoothCB");
                } else {
                    //提示无法开启蓝牙..
                    connector.callJs("2", "", "开启蓝牙失败", "checkBluetoothCB");
                }
                break;

            case ACTION_CONNECT_BLUETOOTH:
                String type = paramsMap.get("Type");
                String bleId = paramsMap.get("BleID");

                // Type "1" means connect; any other value, or none, disconnects.
                if ("1".equals(type)) {
                    Utility.printLog("连接蓝牙。。。");
                    // The id must be exactly 12 characters: "A1B2C3D4E5F6" passes, while an
                    // 11-character id is rejected before any search.
                    if (bleId == null || bleId.length() != 12) {
                        connector.notifyResult(false, "蓝牙ID错误");
                        break;
                    }
                    //检查当前是否处于连接状态
                    boolean connected = connector.helper.getState() == BluetoothGatt.STATE_CONNECTED;
                    if (connected) {
                        if (bleId.equals(connector.helper.connectedBleId)) {
                            connector.notifyResult(false, "蓝牙已连接");
                            break;
                        } else {
                            connector.disconnect(this);
                        }
                    }
                    // The same search serves connecting, with (id, 1), and listing ids for
                    // ACTION_GET_BLE_ID, with (null, 2).
                    connector.helper.setSearchTarget(bleId, 1);
                    connector.helper.startSearch(this);
                } else {
                    Utility.printLog("断开蓝牙。。。");
                    connector.disconnect(this);
                }
                break;

            // Only STATE_CONNECTED reports code "1"; every other state, including connecting,
            // reports "2".
            case ACTION_FETCH_CONNECT_STATE:
                //默认无法连接
                String message = "蓝牙未连接";
                String code = "2";

                if (connector.helper.getState() == BluetoothGatt.STATE_CONNECTED) {
                    message = "蓝牙已连接";
                    code = "1";
                }

                connector.callJs(code, "", message, "connectStateCallback");
                break;


            case ACTION_FETCH_TRANSACTION_FLOW:
                connector.requestFlow(paramsMap);
                break;

            case ACTION_GET_BLE_ID:
                connector.helper.setSearchTarget(null, 2);
                connector.helper.startSearch(this);
                break;

            case ACTION_GET_DEVICE_STATUS:
                // The intent's AccNum overwrites any AccNum the page sent.
                paramsMap.put("AccNum", accNum);
                connector.queryStatus(paramsMap);
                break;

            case ACTION_HINT_BLUETOOTH:
                // The state receiver is registered before the system enable request is launched,
                // so the adapter's change is caught; stateHandled is reset so the helper reacts to
                // the next change.
                BluetoothHelper helper = connector.helper;
                helper.stateReceiver = helper.new BluetoothStateReceiver();
                IntentFilter filter = new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED");
                registerReceiver(helper.stateReceiver, filter);
                helper.stateHandled = false;
                startActivity(new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE"));
                break;

            case ACTION_OPEN_SCAN:
                scan();
                break;

            case ACTION_WATER_WITH_BLUETOOTH:
                connector.startWater(paramsMap);
                break;

            case ACTION_TOGGLE_NAV_TOOL:
                // Type "1" shows the scan button; anything else hides it, and INVISIBLE keeps its
                // layout space.
                String visibility = paramsMap.get("Type");
                if ("1".equals(visibility)) {
                    btnScan.setVisibility(View.VISIBLE);
                } else {
                    btnScan.setVisibility(View.INVISIBLE);
                }
                break;

            default:

                break;
        }
    }

    /**
     * getString turns every value into text: numbers and booleans become their string form, and
     * nested objects become JSON text.
     */
    private HashMap<String, String> parseParams(String paramsJson) throws JSONException {
        JSONObject jsonObject = new JSONObject(paramsJson);
        Iterator<String> iterator = jsonObject.keys();
        HashMap<String, String> paramsMap = new HashMap<>();

        while (iterator.hasNext()) {
            String key = iterator.next();
            paramsMap.put(key, jsonObject.getString(key));
        }

        return paramsMap;
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Utility.printLog("onDestroy");
        // connector is null when no URL was given; otherwise the page is told the link dropped
        // before the device is disconnected.
        if (connector != null) {
            connector.notifyResult(false, "蓝牙连接断开");
            connector.disconnect(this);
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        scan();
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Either starts the scanner now or leaves it to onRequestPermissionsResult once the user
     * answers.
     */
    private void scan() {
        if (checkPermission()) {
            startScan();
        }
    }

    /**
     * 开启扫码页面前检查相机权限，没有权限时申请权限。
     */
    private boolean checkPermission() {
        // Below API 23 permissions are granted at install time, so no runtime check is needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if(checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Uses request code 1; the result handler treats every code except 1006 as this camera
            // request.
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 1006 routes the answer to the Bluetooth helper's location search instead of the
        // scanner.
        if (requestCode == 1006) {
            //进行搜索操作
            BluetoothHelper bluetoothHelper = connector.helper;
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                bluetoothHelper.startLocationSearch();
            } else {
                bluetoothHelper.reportResult(false, null, "无定位权限");
            }
            return;
        }

        // An empty grantResults, as on a cancelled dialog, counts as denied.
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startScan();
        } else {
            //notice user the permission cannot open.
            connector.notifyResult(false, "相机权限被禁用，请先开启相机权限", null);
        }
    }

    private void startScan() {
        Intent scanIntent = new Intent(this, Scan.class);
        scanIntent.putExtra("data", 1);
        startActivityForResult(scanIntent, CAMERA_SCAN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CAMERA_SCAN) {

            // Only RESULT_OK is reported, so backing out of the scanner sends nothing to the page;
            // a missing "data" extra is reported as a failed scan.
            if (resultCode == RESULT_OK) {
                String result = data.getStringExtra("data");
                if (result == null) {
                    connector.notifyResult(false, "扫码失败", null);
                } else {
                    connector.notifyResult(true, "扫码成功", result);
                }
            }
        } else {
            // Any request code other than CAMERA_SCAN is treated as the answer to a Bluetooth
            // enable request.
            if (resultCode == Activity.RESULT_OK) {
                connector.callJs("1", "", "蓝牙已开启", "hintBluetoothCB");
            } else {
                connector.callJs("2", "", "用户拒绝开启蓝牙", "hintBluetoothCB");
            }
        }
    }

    /**
     * 根据用水类型创建设备连接器。
     */
    private void setDeviceType() {
        // For example, Type 100002 or no Type gives WalletPayment, while 100001 gives
        // ValveControl.
        if (waterType == WATER_TYPE_UWC) {
            connector = new WalletPayment(this.webView);
        } else {
            connector = new ValveControl(this.webView);
        }
    }

    /**
     * Builds {"accNum":n,"epid":m}, encodes it with StringCodec and URL-encodes it so it can sit
     * in a query string; a null or non-numeric id makes parseInt throw, and the method then
     * returns "".
     */
    public String getUmcParams() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("accNum", Integer.parseInt(accNum));
            jsonObject.put("epid", Integer.parseInt(epId));

            String data = StringCodec.encode(NBSJSONObjectInstrumentation.toString(jsonObject));
            return URLEncoder.encode(data, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The default back handling calls finish(), so the back key first walks back through the page
     * history and closes the activity only when none is left.
     */
    @Override
    public void finish() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    /**
     * Activity-private preferences, assigned in checkGPS before use.
     */
    private SharedPreferences sp;

    /**
     * Defaults to false, so the first launch shows the prompt.
     */
    private boolean isGpsStatusPrompted() {
        return sp.getBoolean("gpsStatusPrompt", false);
    }
    public void saveGpsPrompt() {
        sp.edit().putBoolean("gpsStatusPrompt", true).apply();
    }

}
