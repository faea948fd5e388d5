/*
 * Chooses the directory for cached files, preferring external storage.
 */
package com.minonix.iportal.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageUtils {

    /**
     * The app's cache folder on external storage when it is mounted, else the internal one.
     */
    public static File getCacheDirectory(Context context) {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalCacheDir();
        }
        // getExternalCacheDir can still return null while storage is mounted, so that case also
        // falls back to the internal cache.
        return dir != null ? dir : context.getCacheDir();
    }
}
