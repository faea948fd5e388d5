// Stand-in for Huawei HMS push's HmsMessaging. The push service is not rebuilt: turning push on succeeds, and the
// token comes from HmsInstanceId.
package com.huawei.hms.push;

import android.content.Context;

import com.huawei.hmf.tasks.Task;

public class HmsMessaging {
    private static HmsMessaging instance;

    public static synchronized HmsMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new HmsMessaging();
        }
        return instance;
    }

    /**
     * Always succeeds here; HMS's turnOnPush can fail.
     */
    public Task<Void> turnOnPush() {

        return new Task<Void>(true);
    }
}
