package app.device;

import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.lanmenix.utility.Keys;
import com.lanmenix.utility.Utility;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One kind of water device behind the page: builds its command frames, sends them over the
 * Bluetooth link of {@link #helper} and answers the page through JavaScript callbacks.
 * A frame is 17 bytes: byte 0 the frame type, bytes 1-16 the body mixed with the link session.
 */
public abstract class DeviceCommand {

    /**
     * Time to wait for the device's answer to a command.
     */
    private static final long RESPONSE_TIMEOUT_MS = 5000;

    public final BluetoothHelper helper;
    protected final WebView webView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int pendingAction;

    private final Runnable responseTimeout = new Runnable() {
        @Override
        public void run() {
            fail(pendingAction, "设备无响应");
        }
    };

    public DeviceCommand(WebView webView) {
        this.webView = webView;
        this.helper = new BluetoothHelper(webView.getContext(), this);
    }

    /**
     * 获取流水
     */
    public abstract void requestFlow(HashMap<String, String> params);

    /**
     * 查询状态
     */
    public abstract void queryStatus(HashMap<String, String> params);

    /**
     * 开始用水
     */
    public abstract void startWater(HashMap<String, String> params);

    public abstract byte[] buildCommand(int action, byte[] session);

    public abstract void handleResponse(int action, boolean success, byte[] data, String errorMsg);

    public boolean openBluetooth() {
        return helper.enable();
    }

    public void disconnect(Activity activity) {
        mainHandler.removeCallbacks(responseTimeout);
        helper.disconnect(activity);
    }

    /**
     * Builds the frame of the action and writes it to the connected device; a failure is
     * reported through handleResponse at once.
     */
    public void sendCommand(int action) {
        pendingAction = action;
        if (helper.getState() != BluetoothGatt.STATE_CONNECTED) {
            fail(action, "蓝牙未连接");
            return;
        }
        byte[] frame;
        try {
            frame = buildCommand(action, helper.getSession());
        } catch (RuntimeException e) {
            Utility.printLog("buildCommand " + action + ": " + e);
            fail(action, "参数错误");
            return;
        }
        if (frame == null || !helper.write(frame)) {
            fail(action, "发送失败");
            return;
        }
        mainHandler.removeCallbacks(responseTimeout);
        mainHandler.postDelayed(responseTimeout, RESPONSE_TIMEOUT_MS);
    }

    /**
     * A frame body from the device, already unmixed; it answers the last command sent.
     */
    void onFrame(final byte[] body) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mainHandler.removeCallbacks(responseTimeout);
                handleResponse(pendingAction, true, body, null);
            }
        });
    }

    private void fail(int action, String errorMsg) {
        mainHandler.removeCallbacks(responseTimeout);
        handleResponse(action, false, new byte[16], errorMsg);
    }

    /**
     * Big-endian, the low len bytes of value.
     */
    public byte[] toBytes(long value, int len) {
        byte[] out = new byte[len];
        for (int i = len - 1; i >= 0; i--) {
            out[i] = (byte) (value & 0xFF);
            value >>= 8;
        }
        return out;
    }

    public byte[] toBytes(int value, int len) {
        return toBytes((long) value, len);
    }

    /**
     * Unsigned big-endian number of len bytes from offset.
     */
    public long readLong(byte[] data, int offset, int len) {
        long value = 0;
        for (int i = 0; i < len; i++) {
            value = (value << 8) | (data[offset + i] & 0xFF);
        }
        return value;
    }

    /**
     * Puts the body into out from byte 1 on, each byte mixed with the session bytes in turn.
     */
    public void pack(byte[] body, byte[] out, byte[] session) {
        for (int i = 0; i < body.length && i + 1 < out.length; i++) {
            byte key = session == null || session.length == 0 ? 0 : session[i % session.length];
            out[i + 1] = (byte) (body[i] ^ key);
        }
    }

    public void sendResult(String code, Object data, String msg, String jsCallback) {
        callJs(code, data, msg, jsCallback);
    }

    /**
     * Calls the page function jsCallback with {"Code":..,"Msg":..,"data":..} on the main thread.
     */
    public void callJs(String code, Object data, String msg, final String jsCallback) {
        JSONObject json = new JSONObject();
        try {
            json.put(Keys.CODE, code);
            json.put(Keys.MSG, msg == null ? "" : msg);
            json.put(Keys.DATA, data == null ? "" : data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String script = jsCallback + "(" + json + ")";
        Utility.printLog("callJs " + script);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(script, null);
            }
        });
    }

    /**
     * Result of a Bluetooth connect or disconnect.
     */
    public void notifyResult(boolean success, String msg) {
        callJs(success ? "1" : "2", "", msg, "connectBluetoothCB");
    }

    /**
     * Result of a QR scan; data is the scanned text.
     */
    public void notifyResult(boolean success, String msg, String data) {
        callJs(success ? "1" : "2", data, msg, "openScanCB");
    }
}
