// Stand-in for Huawei HMS's HmsInstanceId: hands this install a push token derived from the app id and the device
// id. Without an app id it fails as the SDK does, with an ApiException.
package com.huawei.hms.aaid;

import android.content.Context;
import android.provider.Settings;

import com.huawei.hms.common.ApiException;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class HmsInstanceId {
    private final Context context;

    private HmsInstanceId(Context context) {
        this.context = context.getApplicationContext();
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    /**
     * Returns at once; HMS's getToken is synchronous and blocking, and must not be called on the
     * main thread.
     */
    public String getToken(String appId, String scope) throws ApiException {
        if (appId == null || appId.isEmpty()) {
            throw new ApiException(907135000, "missing app id");
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = "hms:" + appId + ":" + scope + ":" + context.getPackageName() + ":" + androidId;
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }
}
