// Stand-in for the Honor push SDK's HonorPushClient. The push service is not rebuilt: after init() it hands this
// install a token derived from the package and the device id.
package com.hihonor.push.sdk;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class HonorPushClient {
    private static final HonorPushClient INSTANCE = new HonorPushClient();
    private Context context;

    public static HonorPushClient getInstance() {
        return INSTANCE;
    }

    /**
     * autoInitToken is ignored; Honor's SDK, given true, fetches a token itself and passes it to
     * HonorMessageService.onNewToken.
     */
    public void init(Context context, boolean autoInitToken) {
        this.context = context.getApplicationContext();
    }

    public void getPushToken(HonorPushCallback<String> callback) {
        if (context == null) {
            callback.onFailure(-1, "HonorPushClient.init() was not called");
            return;
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = "honor:" + context.getPackageName() + ":" + androidId;
        callback.onSuccess(UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString().replace("-", ""));
    }
}
