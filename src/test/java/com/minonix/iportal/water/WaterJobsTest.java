/*
 * Runs the water feature end to end under Robolectric. openWater launches the app, signs in,
 * searches for the water app and fetches its launcher page. It then cuts the openWaterController
 * command out of that page's HTML and runs it through the web view's _suAndroidCall interface,
 * which leaves the app in WaterController. The page's own native calls are imitated by load and
 * h5, which hand com.lanmenix.h5call URLs to the page's WebViewClient; told reads the JavaScript
 * callback evaluated last. onAir attaches a WaterValveDevice to the Bluetooth shadows, so that a
 * scan finds it and GATT traffic reaches it.
 */
package com.minonix.iportal.water;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothStatusCodes;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.SurfaceView;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lanmenix.water.Scan;
import com.lanmenix.water.WaterController;
import com.minonix.iportal.AppDriver;
import com.minonix.iportal.AppTestRunner;
import com.minonix.iportal.MainActivity;
import com.minonix.iportal.R;
import com.minonix.iportal.WebAppActivity;
import com.minonix.iportal.service.js.JsInterface;

import device.water.WaterValveDevice;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.util.ReflectionHelpers;

/** The water app's JS call openWaterController opens WaterController; its page pays through the Bluetooth valve. */
@RunWith(AppTestRunner.class)
public class WaterJobsTest {

    /**
     * Set by openWater; every helper and assertion after it drives the app through this driver.
     */
    private AppDriver app;
    /**
     * The WaterController web view; it stays null until openWater completes, and load and told
     * both depend on it.
     */
    private WebView page;

    /** Start, sign in as alice, open the app "生活用水" from the apps tab and press its button (openWaterController). */
    private void openWater(String... leftOut) throws Exception {
        AppDriver.onWifi(); // a phone with an SD card, on Wi-Fi
        app = new AppDriver().launch();
        // The agreement button is clicked only when it is present, so a launch that shows no such
        // dialog does not fail on a missing view.
        if (!app.find("同意").isEmpty()) {
            app.click("同意");
        }
        app.click("我的");
        if (!MainActivity.isLogin) { // the methods of the class share one install: the first one signs in
            app.click("login_ll").type("username_login", "alice").type("password_login", "alice123").click("btn_login");
        }
        app.click("应用").click("search").type("sreach_edit", "生活用水");
        ((EditText) app.view("sreach_edit")).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // settle runs the pending work so that the search results exist before the app's entry is
        // clicked.
        app.settle().click("生活用水");
        assertTrue(app.activity() instanceof WebAppActivity);
        WebView web = (WebView) app.activity().findViewById(R.id.app_html_webview);
        // true sends the web view's session cookie, so the launcher page is built for the
        // signed-in user.
        String button = fetch(shadowOf(web).getLastLoadedUrl(), true);
        // 20 is the length of "_suAndroidCall.exec(", so the cut starts at the call's argument and
        // ends before the button's ")'>" closing. That argument is an HTML-escaped JSON string
        // literal whose content is the command's JSON, so it is unescaped, parsed once to a String
        // and then parsed again to an object.
        JSONObject cmd = JSON.parseObject(JSON.parseObject(unescape(button.substring(button.indexOf("_suAndroidCall.exec(") + 20,
                button.indexOf(")'>进入生活用水"))), String.class));
        // Each named key is dropped from params before the call; for example, "Url" gives a
        // command that names no water page.
        for (String key : leftOut) {
            cmd.getJSONObject("params").remove(key);
        }
        ((JsInterface) shadowOf(web).getJavascriptInterface("_suAndroidCall")).exec(cmd.toJSONString());
        app.settle();
        assertTrue(app.activity() instanceof WaterController);
        page = (WebView) app.activity().findViewById(R.id.water_controller_web);
    }

    /** The page's native call and what the page is then told. */
    private String h5(String... kv) {
        // The answer is whatever callback was evaluated last after settling, so a call that
        // triggers no callback returns the previous one.
        load(kv);
        app.settle();
        return told();
    }

    /** The page's native call: it loads com.lanmenix.h5call://?paramjson=.. */
    private void load(String... kv) {
        // The true argument keeps keys in insertion order, so paramjson lists them in the order kv
        // gives.
        JSONObject p = new JSONObject(true);
        // kv alternates key and value; an odd count throws ArrayIndexOutOfBoundsException at kv[i
        // + 1].
        for (int i = 0; i < kv.length; i += 2) {
            p.put(kv[i], kv[i + 1]);
        }
        // Uri.encode escapes the JSON, so it arrives intact as the single paramjson query value.
        final Uri uri = Uri.parse("com.lanmenix.h5call://?paramjson=" + Uri.encode(p.toJSONString()));
        // Calling shouldOverrideUrlLoading directly takes the path a page navigation to this URL
        // would take; the request supplies only the URL, the main frame and a GET method.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, new WebResourceRequest() {
            public Uri getUrl() { return uri; }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        });
    }

    /** The page's last callback as "name Code Msg data". */
    private String told() {
        String js = shadowOf(page).getLastEvaluatedJavascript();
        if (js == null) {
            return null;
        }
        int at = js.indexOf('(');
        // The script has the form name({...}): at is the index of '(', so the JSON runs from at +
        // 1 to one before the closing ')'. OrderedField keeps data's keys in sent order, which the
        // expected strings rely on.
        JSONObject r = JSON.parseObject(js.substring(at + 1, js.length() - 1), Feature.OrderedField);
        // getString on an absent key gives null, and concatenation prints that as "null".
        return js.substring(0, at) + " " + r.getString("Code") + " " + r.getString("Msg") + " " + r.getString("data");
    }

    /**
     * Puts the valve on the air: a scan finds it, and the GATT link the phone opens to it carries the phone's writes
     * to the device and the device's frames back as notifications. Turning the notifications on takes the device 30 ms;
     * till then it takes no other write.
     */
    private static void onAir(final WaterValveDevice valve) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(valve.address());
        final Handler main = new Handler(Looper.getMainLooper());
        // The interceptor runs each time the phone opens a GATT link to this device, so every link
        // gets fresh characteristics with random UUIDs.
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            final ShadowBluetoothGatt link = shadowOf(gatt);
            BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            // in only accepts writes from the phone; out only notifies, so the device's frames
            // travel back on it.
            BluetoothGattCharacteristic in = new BluetoothGattCharacteristic(UUID.randomUUID(),
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
            final BluetoothGattCharacteristic out = new BluetoothGattCharacteristic(UUID.randomUUID(),
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
            // The 0x2902 client configuration descriptor is the one the Bluetooth standard uses to
            // switch notifications on.
            out.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                    BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(in);
            service.addCharacteristic(out);
            // discoverServices on this link will report the service built above.
            link.addDiscoverableService(service);
            // The app's own callback is kept and wrapped, so the test sees descriptor and
            // characteristic writes before the app does.
            final BluetoothGattCallback phone = link.getGattCallback();
            link.setGattCallback(new BluetoothGattCallback() {
                @Override
                public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
                    phone.onConnectionStateChange(g, status, state);
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt g, int status) {
                    phone.onServicesDiscovered(g, status);
                }

                @Override
                public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                    // Until the 30 ms delay runs on the main looper, every characteristic write
                    // reports ERROR_GATT_WRITE_REQUEST_BUSY. The app learns that the descriptor
                    // write finished only after writes succeed again.
                    link.setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_GATT_WRITE_REQUEST_BUSY);
                    main.postDelayed(() -> {
                        link.setWriteCharacteristicResult(BluetoothStatusCodes.SUCCESS);
                        phone.onDescriptorWrite(g, d, status);
                    }, 30);
                }

                @Override
                public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                    // Each accepted write hands its bytes to the valve.
                    valve.receive(c.getValue());
                }
            });
            // Frames are posted, not delivered inline, so each one reaches the app as
            // onCharacteristicChanged on out in a later main-looper turn.
            valve.connect(frame -> main.post(() -> phone.onCharacteristicChanged(gatt, out, frame)));
            // The connection is reported only when the main looper runs this posted task.
            main.post(() -> {
                if (!link.isClosed()) { // a link the phone has given up gets no connection
                    link.notifyConnection(valve.address());
                }
            });
        });
        // Each onAir call adds its own scan result at RSSI -50, so several valves can be on the
        // air together.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -50, 0));
    }

    @Test
    public void waterPagePaysThroughTheValve() throws Exception {
        openWater();
        String url = shadowOf(page).getLastLoadedUrl();
        // zy_data is URL-decoded and then Base64-decoded into the account JSON of accNum and epid.
        String zy = URLDecoder.decode(Uri.parse(url).getQueryParameter("zy_data"), "UTF-8");
        assertEquals("{\"accNum\":50001,\"epid\":7}", new String(Base64.decode(zy, Base64.DEFAULT), StandardCharsets.UTF_8));
        // Fetched without the session cookie, so the page is built from zy_data alone.
        assertTrue(fetch(url, false).contains("余额 20.5 元")); // the page shows alice's water account

        WaterValveDevice valve = connect();
        // Status "0" is the idle valve; 303 shows "1" while water runs, and IsHistory turns "1"
        // once a finished use leaves a record (273).
        assertEquals("sendDeviceStatus 1  {\"Status\":\"0\",\"IsHistory\":\"0\"}", h5("action", "getDeviceStatus"));
        assertEquals("sendWaterResult 1  {\"Status\":1,\"Money\":\"20.5\"}", pay("20.5"));
        assertTrue(valve.isOpen());
    }

    /** The page asks for the valve's status as soon as it is told that the link is up. */
    @Test
    public void firstCommandRightAfterTheConnectReachesTheValve() throws Exception {
        openWater();
        // A first callback here means told() is not null when the loop below first checks it.
        h5("action", "checkBluetooth");
        onAir(new WaterValveDevice("A1:B2:C3:D4:E5:F6", 5));
        shadowOf(app.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // load does not settle, so the looper is advanced by hand below in 10 ms steps.
        load("action", "connectBluetooth", "Type", "1", "BleID", "A1B2C3D4E5F6");
        // At most 100 steps of 10 ms, stopping at the first connectBluetoothCB; the 30 ms busy
        // window of onAir falls inside these steps.
        for (int i = 0; i < 100 && !told().startsWith("connectBluetoothCB"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertEquals("connectBluetoothCB 1 蓝牙连接成功 ", told());
        // Sent straight after the connect callback, so the status request is the first write after
        // notifications come on.
        assertEquals("sendDeviceStatus 1  {\"Status\":\"0\",\"IsHistory\":\"0\"}", h5("action", "getDeviceStatus"));
    }

    /** The user picks one valve, then another before the first link is up; the first valve then goes off the air. */
    @Test
    public void valvePickedAgainWhileConnectingStaysTheLink() throws Exception {
        openWater();
        h5("action", "checkBluetooth");
        onAir(new WaterValveDevice("A1:B2:C3:D4:E5:F6", 5));
        onAir(new WaterValveDevice("0A:0B:0C:0D:0E:0F", 5));
        shadowOf(app.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // No settle here, so the second pick below arrives while the first link is still
        // connecting.
        load("action", "connectBluetooth", "Type", "1", "BleID", "A1B2C3D4E5F6");
        assertEquals("connectBluetoothCB 1 蓝牙连接成功 ", h5("action", "connectBluetooth", "Type", "1", "BleID", "0A0B0C0D0E0F"));
        BluetoothDevice first = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("A1:B2:C3:D4:E5:F6");
        // Every link ever opened to the first valve is disconnected; the status at 237 still needs
        // a live link, which only the second valve can provide.
        for (BluetoothGatt link : shadowOf(first).getBluetoothGatts()) {
            shadowOf(link).notifyDisconnection(first.getAddress()); // out of its reach
        }
        assertEquals("sendDeviceStatus 1  {\"Status\":\"0\",\"IsHistory\":\"0\"}", h5("action", "getDeviceStatus"));
    }

    @Test
    public void waterOpenedWithoutPageAddressCloses() throws Exception {
        // openWater's own assertion shows that WaterController still opens when the command has no
        // Url.
        openWater("Url");   // a web app's call that names no water page
        app.back();
        assertTrue(app.activity() instanceof WebAppActivity);
    }

    /** Bluetooth on, the valve of alice's page on the air, location allowed: the page connects to the valve. */
    private WaterValveDevice connect() {
        assertEquals("checkBluetoothCB 1 开启蓝牙成功 ", h5("action", "checkBluetooth"));
        WaterValveDevice valve = new WaterValveDevice("A1:B2:C3:D4:E5:F6", 5);
        onAir(valve);
        // With the permission already granted, connecting does not stop to ask for it, unlike 290.
        shadowOf(app.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // BleID is the valve's address without colons.
        assertEquals("connectBluetoothCB 1 蓝牙连接成功 ", h5("action", "connectBluetooth", "Type", "1", "BleID", "A1B2C3D4E5F6"));
        return valve;
    }

    /** The page's "开始用水" for alice's account with the balance given. */
    private String pay(String balance) {
        // Only the balance varies; the other fields are alice's fixed account values.
        return h5("action", "waterWithBluetooth", "CardCode", "123456", "AccNum", "50001", "WalletNum", "1",
                "availableBalance", balance, "IDNo", "1", "Type", "1", "sumCountDb", "0");
    }

    @Test
    public void waterUseEndsAtTheValveAndItsRecordIsFetched() throws Exception {
        openWater();
        WaterValveDevice valve = connect();
        pay("20.5");
        valve.run(36);             // 36 s at 0.05 a second
        // Ends the use at the valve itself, which then reports the close to the page.
        valve.pressButton();
        app.settle();
        assertEquals("sendValveClose 1 关阀成功 {\"CardCode\":123456,\"AccNum\":50001,\"WalletNum\":1,\"Money\":1.8,\"IDNo\":1}",
                told());
        assertEquals("sendDeviceStatus 1  {\"Status\":\"0\",\"IsHistory\":\"1\"}", h5("action", "getDeviceStatus"));
        String flow = h5("action", "fetchTranscationFlow");
        assertTrue(flow, flow.startsWith("TranscationFlowCallback 1  "));
        // 27 is the length of "TranscationFlowCallback 1  ", so the cut leaves just the data JSON,
        // whose transcationFlowStr holds the records in Base64.
        byte[] records = Base64.decode(JSON.parseObject(flow.substring(27)).getString("transcationFlowStr"), Base64.DEFAULT);
        assertEquals(49, records.length);
        assertEquals(1, records[0]);                                             // one use
        // ByteBuffer reads big-endian, so bytes 4 to 7 form the account number.
        assertEquals(50001, ByteBuffer.wrap(records, 4, 4).getInt());            // alice's account
        // The amount is in hundredths: 36 s at 0.05 a second is 1.80, stored as 180.
        assertEquals(180, ByteBuffer.wrap(records, 16, 4).getInt());             // 1.80 used
        assertEquals("sendDeviceStatus 1  {\"Status\":\"0\",\"IsHistory\":\"0\"}", h5("action", "getDeviceStatus"));
    }

    @Test
    public void refusedAndFailedCommandsAnswerThePage() throws Exception {
        openWater();
        // An ID of four characters is refused before any Bluetooth work starts.
        assertEquals("connectBluetoothCB 2 蓝牙ID错误 ", h5("action", "connectBluetooth", "Type", "1", "BleID", "A1B2"));
        assertEquals("sendDeviceStatus 2 蓝牙未连接 ", h5("action", "getDeviceStatus"));
        h5("action", "checkBluetooth");
        h5("action", "connectBluetooth", "Type", "1", "BleID", "A1B2C3D4E5F6");   // asks for location first
        // Delivers the permission answer as the system would after the prompt: request code 1006
        // with a denial.
        app.activity().onRequestPermissionsResult(1006, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        app.settle();
        assertEquals("connectBluetoothCB 2 无定位权限 ", told());
        shadowOf(app.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        h5("action", "connectBluetooth", "Type", "1", "BleID", "0011223344FF");  // no such valve near
        // Ten seconds of looper time lets the search for the absent valve give up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("connectBluetoothCB 2 未找到蓝牙设备 ", told());

        WaterValveDevice valve = connect();
        assertEquals("sendWaterResult 1  {\"Status\":1,\"Money\":\"25.5\"}", pay("30"));   // at most 25.5 a use
        // A second payment while water runs is refused with Status 0 and Money "0.0".
        assertEquals("sendWaterResult 1  {\"Status\":0,\"Money\":\"0.0\"}", pay("8")); // refused: in use
        assertEquals("sendDeviceStatus 1  {\"Status\":\"1\",\"IsHistory\":\"0\"}", h5("action", "getDeviceStatus"));
        // Type "0" drops the link; the answer carries Code 2 and the disconnect message.
        assertEquals("connectBluetoothCB 2 蓝牙连接断开 ", h5("action", "connectBluetooth", "Type", "0"));
        assertEquals("connectStateCallback 2 蓝牙未连接 ", h5("action", "fetchConnectState"));
        assertTrue(valve.isOpen());
    }

    @Test
    public void bluetoothTurnedOnValvesListedAndPageClosed() throws Exception {
        openWater();
        h5("action", "hintBluetooth"); // asks the user to turn Bluetooth on; it comes on
        // Turning the adapter on alone does not notify the app; the broadcast below carries the
        // state change to it.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        app.app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE,
                BluetoothAdapter.STATE_ON));
        app.settle();
        assertEquals("hintBluetoothCB 1 蓝牙已开启 ", told());
        onAir(new WaterValveDevice("A1:B2:C3:D4:E5:F6", 5));
        shadowOf(app.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        h5("action", "getAllBleId");
        // Ten seconds of looper time lets the scan finish before the list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("getAllBleIdCB 1 获取蓝牙ID成功 [\"A1B2C3D4E5F6\"]", told());
        // Type "0" hides the title bar's scan button; the page's "1" shows it.
        h5("action", "toggleNavTool", "Type", "0");
        assertEquals(View.INVISIBLE, app.view("title_scan").getVisibility());
        h5("action", "closeWin");
        assertTrue(app.activity() instanceof WebAppActivity);
    }

    @Test
    public void scanOfTheValvesCodeAnswersThePage() throws Exception {
        openWater();
        shadowOf(app.app).grantPermissions(Manifest.permission.CAMERA);
        app.click("title_scan");   // the scan button of the title bar (the page's openScan does the same)
        assertTrue(app.activity() instanceof Scan);
        SurfaceView preview = (SurfaceView) app.activity().findViewById(com.lanmenix.water.R.id.preview_view);
        // The callbacks are copied first, because a callback may register or remove callbacks
        // while the list is being walked.
        for (SurfaceHolder.Callback cb : new ArrayList<>(shadowOf(preview).getFakeSurfaceHolder().getCallbacks())) {
            cb.surfaceCreated(preview.getHolder()); // the preview surface comes up
        }
        // Reads Scan's private cameraManager and then its camera, so the frame matches the
        // camera's preview size.
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(app.activity(), "cameraManager"), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix m = new QRCodeWriter().encode("A1B2C3D4E5F6", BarcodeFormat.QR_CODE, size.width, size.height);
        // The default preview format, NV21, holds a width × height luminance plane followed by
        // half as many chroma bytes; only the luminance is filled.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Dark modules become 0 and light ones 255, so the decoder sees black-on-white.
                frame[y * size.width + x] = (byte) (m.get(x, y) ? 0 : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        // Decoding happens off the main thread, so the loop sleeps in real time, up to 100 × 100
        // ms, and settles until the scan screen closes.
        for (int i = 0; i < 100 && app.activity() instanceof Scan; i++) { // decoded off the main thread
            Thread.sleep(100);
            app.settle();
        }
        assertEquals("openScanCB 1 扫码成功 A1B2C3D4E5F6", told());
    }

    /** The page's HTML as the web view gets it (with the app's session cookie when asked). */
    private String fetch(String url, boolean session) throws Exception {
        // A plain URLConnection fetches the same URL the web view loaded, outside the web view.
        URLConnection c = new URL(url).openConnection();
        if (session) {
            c.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(url));
        }
        // readAllBytes reads the whole body before it is decoded as UTF-8.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String unescape(String html) {
        // &amp; is replaced last, so "&amp;quot;" becomes "&quot;" and not a quote.
        return html.replace("&quot;", "\"").replace("&apos;", "'").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }
}
