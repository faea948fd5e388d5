// Stand-in for the Xiaomi push SDK's MiPushClient. The push service is not rebuilt: registerPush() gives this
// install a registration id (derived from the app id and the device id, kept in preferences) and reports it to the
// app's PushMessageReceiver; deliver() is how a test (or the launcher) pushes a message to that receiver.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

public class MiPushClient {
    /** The broadcast the app's PushMessageReceiver listens for. */
    public static final String ACTION_RECEIVE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String COMMAND_REGISTER = "register";
    public static final String COMMAND_SET_ALIAS = "set-alias";
    private static final String PREFS = "mipush_standin";

    public static void registerPush(Context context, String appId, String appKey) {
        MiPushCommandMessage result = new MiPushCommandMessage(COMMAND_REGISTER);
        if (appId == null || appId.isEmpty() || appKey == null || appKey.isEmpty()) {
            result.setResultCode(70000001L);
            result.setReason("missing app id or key");
        } else {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            String seed = "mipush:" + appId + ":" + context.getPackageName() + ":" + androidId;
            String regId = UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
            prefs(context).edit().putString("regId", regId).apply();
            result.setCommandArguments(Arrays.asList(regId));
        }
        send(context, PushMessageReceiver.KIND_REGISTER_RESULT, result);
    }

    public static void setAlias(Context context, String alias, String category) {
        prefs(context).edit().putString("alias", alias).apply();
        MiPushCommandMessage result = new MiPushCommandMessage(COMMAND_SET_ALIAS);
        result.setCommandArguments(Arrays.asList(alias));
        send(context, PushMessageReceiver.KIND_COMMAND_RESULT, result);
    }

    /** The id registerPush() gave this install; null before that. */
    public static String getRegId(Context context) {
        return prefs(context).getString("regId", null);
    }

    /**
     * Pushes a message to this app's PushMessageReceiver: kind is one of PushMessageReceiver.KIND_PASS_THROUGH,
     * KIND_ARRIVED or KIND_CLICKED.
     */
    public static void deliver(Context context, String kind, MiPushMessage message) {
        send(context, kind, message);
    }

    private static void send(Context context, String kind, java.io.Serializable payload) {
        Intent intent = new Intent(ACTION_RECEIVE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_KIND, kind);
        intent.putExtra(PushMessageReceiver.EXTRA_PAYLOAD, payload);
        context.sendBroadcast(intent);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
