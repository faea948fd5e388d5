/*
 * Reads the host app's version name and package name through the PackageManager of the given
 * context.
 */
package com.Telnelio.TunnelSdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class VersionCodeUtil {

    /**
     * versionName of the host app, "" when it cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            // Flags 0 ask for the basic package info only, and the name looked up is the running
            // app's own package.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // A package with no versionName yields the empty string rather than null.
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getPackName(Context context) {
        return context.getPackageName();
    }
}
