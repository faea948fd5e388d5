// Stand-in for the Sangfor SSL VPN SDK's logger: writes to the platform log.
package com.sangfor.ssl.service.utils.logger;

public class Log {
    public static void info(String tag, String message) {
        android.util.Log.i(tag, message);
    }

    public static void error(String tag, String message) {
        android.util.Log.e(tag, message);
    }
}
