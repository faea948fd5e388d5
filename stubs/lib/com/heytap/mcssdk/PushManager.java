// Stand-in for the OPPO (heytap mcssdk) push SDK's PushManager. The push service runs only on OPPO-family phones
// (Build.MANUFACTURER); there register() gives this install a registration id derived from the app key and the
// device id and reports it to the callback.
package com.heytap.mcssdk;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.heytap.mcssdk.callback.PushAdapter;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private String registerId;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public static boolean isSupportPush(Context context) {
        String maker = Build.MANUFACTURER;
        return "oppo".equalsIgnoreCase(maker) || "oneplus".equalsIgnoreCase(maker) || "realme".equalsIgnoreCase(maker);
    }

    /** Code 0 with the id on success; -1 with a reason when the app key/secret are missing or the phone has no service. */
    public void register(Context context, String appKey, String appSecret, PushAdapter callback) {
        if (!isSupportPush(context) || appKey == null || appKey.isEmpty() || appSecret == null || appSecret.isEmpty()) {
            callback.onRegister(-1, "push not available");
            return;
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = "opush:" + appKey + ":" + context.getPackageName() + ":" + androidId;
        registerId = UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        callback.onRegister(0, registerId);
    }

    /** The notification permission is the system's; nothing to ask of a push service that is not rebuilt. */
    public void requestNotificationPermission() {
    }

    public String getRegisterID() {
        return registerId;
    }
}
