// Stand-in for the kbeanie image chooser's FileUtils: the chooser's folder on external storage.
package com.kbeanie.imagechooser.api;

import android.os.Environment;

import java.io.File;

public class FileUtils {
    /** The folder of that name under external storage, created when missing. */
    public static String getDirectory(String folderName) {
        File dir = new File(Environment.getExternalStorageDirectory(), folderName);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
