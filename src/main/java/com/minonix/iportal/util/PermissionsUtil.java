/*
 * Checks runtime permissions against the activity and then either runs a callback at once or
 * starts a system request. check and checkPermissionsIsAllGranted share denied, which filters a
 * permission list down to the ones not yet granted. check requests only those, under
 * REQUEST_FEATURE_PERMISSIONS, so the activity's result handler must tell that code apart from
 * REQUEST_DANGEROUS_PERMISSIONS. When a request starts, the granted Runnable is not kept, so it
 * does not run after the user grants.
 */
package com.minonix.iportal.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions. Each check runs the action at once when everything is granted; otherwise it
 * asks for the missing permissions and the activity's onRequestPermissionsResult takes over.
 */
public class PermissionsUtil {

    /** Request code of the start-up permissions (phone state and location). */
    public static final int REQUEST_DANGEROUS_PERMISSIONS = 0x1001;
    /** Request code of the feature permissions below. */
    private static final int REQUEST_FEATURE_PERMISSIONS = 0x1002;

    /**
     * This is the start-up set read by checkPermissionsIsAllGranted, which only reports on it and
     * never requests it.
     */
    private static final String[] DANGEROUS_PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION};

    public interface OnPermissionsCheckListener {
        void onChecked(List<String> deniedPermissions);
    }

    /**
     * Hands the start-up permissions that are still denied (empty when all are granted).
     */
    public static void checkPermissionsIsAllGranted(Activity activity, OnPermissionsCheckListener listener) {
        // The listener is called synchronously, before this method returns.
        listener.onChecked(denied(activity, DANGEROUS_PERMISSIONS));
    }

    public static void checkCarmPermissions(Activity activity, Runnable granted) {
        check(activity, granted, Manifest.permission.CAMERA);
    }

    public static void checkLocationPermissions(Activity activity, Runnable granted) {
        check(activity, granted, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static void checkCalendarPermissions(Activity activity, Runnable granted) {
        check(activity, granted, Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
    }

    public static void checkFilePermissions(Activity activity, Runnable granted) {
        // Both storage permissions must be granted before the callback runs.
        check(activity, granted, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static void check(Activity activity, Runnable granted, String... permissions) {
        List<String> missing = denied(activity, permissions);
        if (missing.isEmpty()) {
            granted.run();
        } else {
            // Only the missing permissions are requested. For the location check with fine granted
            // and coarse denied, the request asks for coarse alone.
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]),
                    REQUEST_FEATURE_PERMISSIONS);
        }
    }

    private static List<String> denied(Activity activity, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            // The result keeps the order of the input, so callers see the denied permissions in
            // the order they were asked for.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }
}
