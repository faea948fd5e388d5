/*
 * Builds a DexClassLoader for a dex or jar at dexPath, putting its optimised output in the app's
 * private "dex" directory and delegating unresolved classes to parent.
 */
package com.minonix.iportal.util;

import android.content.Context;

import java.io.File;

import dalvik.system.DexClassLoader;

/**
 * Loader for the video-joining code MuxTask ships as a dex in the assets.
 */
public class VideoUtils {

    public static ClassLoader getClassLoader(String dexPath, Context context, ClassLoader parent) {
        // getDir creates the directory if needed, so the mkdirs branch only runs if it was removed
        // in between.
        File optimized = context.getDir("dex", 0);
        if (!optimized.exists()) {
            optimized.mkdirs();
        }
        return new DexClassLoader(dexPath, optimized.getAbsolutePath(), null, parent);
    }
}
