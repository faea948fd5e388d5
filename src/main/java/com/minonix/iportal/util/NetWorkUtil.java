/*
 * Builds the network labels for the home Wi-Fi card: a type label from the active connection, and
 * a Wi-Fi name stripped of the quotes and the placeholder that NetWorkHelper.getCurrentWifiName
 * passes through. Each call queries the system again; nothing is cached.
 */
package com.minonix.iportal.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Network texts for the home Wi-Fi card.
 */
public class NetWorkUtil {

    /**
     * "WIFI", "2G", "3G", "4G", "5G", "移动网络" or "无网络".
     */
    @SuppressWarnings("deprecation")
    public static String getCurrentNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both end in the "无网络" case below.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "无网络";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            // For mobile connections the subtype picks the generation, and each group of cases
            // falls through to its single return.
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return "2G";
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "4G";
                case TelephonyManager.NETWORK_TYPE_NR:
                    return "5G";
                // Any subtype not listed here, including unknown ones, gets the generic mobile
                // label instead of a generation.
                default:
                    return "移动网络";
            }
        }
        // Connected types other than Wi-Fi and mobile, such as Ethernet or Bluetooth, share the
        // generic mobile label.
        return "移动网络";
    }

    /**
     * Name of the connected Wi-Fi without the quotes, "" when not on Wi-Fi.
     */
    public static String getWifiName(Context context) {
        String ssid = NetWorkHelper.getCurrentWifiName(context);
        // The length check matters for a lone quote, which both starts and ends with a quote and
        // would make substring(1, 0) throw. "\"Lab\"" becomes "Lab", and an unquoted name is kept
        // as it is.
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        // The system reports "<unknown ssid>" when the name is not available, so that value is
        // shown as no name at all.
        return "<unknown ssid>".equals(ssid) ? "" : ssid;
    }
}
