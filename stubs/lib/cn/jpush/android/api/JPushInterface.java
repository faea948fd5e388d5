// Stand-in for the JPush client SDK. The push service is not rebuilt: init() gives this install a registration id
// (derived from the package and the device id, kept in preferences) and announces it with the SDK's REGISTRATION
// broadcast; deliverCustomMessage() is how a test (or the launcher) pushes a custom message, sent to the app as
// the SDK's MESSAGE_RECEIVED broadcast.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class JPushInterface {
    private static final String PREFS = "jpush_standin";
    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        SharedPreferences prefs = prefs(context);
        if (prefs.getString("rid", null) == null) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            String seed = "jpush:" + context.getPackageName() + ":" + androidId;
            String rid = UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "").substring(0, 19);
            prefs.edit().putString("rid", rid).apply();
        }
        Intent intent = new Intent("cn.jpush.android.intent.REGISTRATION");
        intent.setPackage(context.getPackageName());
        intent.putExtra("cn.jpush.android.REGISTRATION_ID", prefs.getString("rid", ""));
        context.sendBroadcast(intent);
    }

    /** The id init() gave this install; empty before that. */
    public static String getRegistrationID(Context context) {
        return prefs(context).getString("rid", "");
    }

    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        // The alias is only stored locally, and the callback gets code 0 at once on the calling
        // thread. JPush sets the alias on its server and calls back later, with a nonzero code on
        // failure.
        prefs(context).edit().putString("alias", alias).apply();
        if (callback != null) {
            callback.gotResult(0, alias, null);
        }
    }

    /** Pushes a custom message to this app, as the SDK's MESSAGE_RECEIVED broadcast with the message and its extras. */
    public static void deliverCustomMessage(Context context, String message, String extrasJson) {
        Intent intent = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED");
        intent.setPackage(context.getPackageName());
        intent.putExtra("cn.jpush.android.MESSAGE", message);
        intent.putExtra("cn.jpush.android.EXTRA", extrasJson);
        context.sendBroadcast(intent);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
