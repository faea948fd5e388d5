// Stand-in for the vivo push SDK's PushClient. The push service runs only on vivo phones (Build.MANUFACTURER); there
// turnOnPush() gives this install a registration id (derived from the package and the device id) and reports it to
// the app's OpenClientPushMessageReceiver.
package com.vivo.push;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.vivo.push.sdk.OpenClientPushMessageReceiver;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class PushClient {
    private static PushClient instance;
    private final Context context;
    private boolean initialized;
    private String regId;

    private PushClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) {
            instance = new PushClient(context);
        }
        return instance;
    }

    public boolean isSupport() {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public void initialize() {
        initialized = true;
    }

    /** State 0 when push is on; 101 when the device has no vivo push, 1002 when initialize() was not called. */
    public void turnOnPush(IPushActionListener listener) {
        int state;
        if (!isSupport()) {
            state = 101;
        } else if (!initialized) {
            state = 1002;
        } else {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            String seed = "vivo:" + context.getPackageName() + ":" + androidId;
            regId = UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
            Intent intent = new Intent(OpenClientPushMessageReceiver.ACTION_RECEIVE);
            intent.setPackage(context.getPackageName());
            intent.putExtra(OpenClientPushMessageReceiver.EXTRA_REG_ID, regId);
            context.sendBroadcast(intent);
            state = 0;
        }
        if (listener != null) {
            listener.onStateChanged(state);
        }
    }

    public String getRegId() {
        return regId;
    }
}
