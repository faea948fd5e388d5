package com.minonix.iportal.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class NetWorkHelper {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated as being offline.
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A network that exists but is not yet connected counts as unavailable.
        return info != null && info.isConnected();
    }

    /**
     * SSID of the connected Wi-Fi as the system reports it (usually in double quotes), "" when
     * there is none.
     */
    public static String getCurrentWifiName(Context context) {
        WifiInfo info = wifiInfo(context);
        return info == null || info.getSSID() == null ? "" : info.getSSID();
    }

    /**
     * Dotted IPv4 address on the Wi-Fi, "0.0.0.0" when not connected.
     */
    public static String getWifiIp(Context context) {
        WifiInfo info = wifiInfo(context);
        int ip = info == null ? 0 : info.getIpAddress();
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }

    @SuppressWarnings("deprecation")
    private static WifiInfo wifiInfo(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifi == null ? null : wifi.getConnectionInfo();
    }
}
