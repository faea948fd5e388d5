/*
 * Copies one asset stream into a file on disk through an 8192-byte buffer, creating missing parent
 * folders first.
 */
package com.minonix.iportal.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * Copies the asset rawName (a skin package shipped with the app) to destPath, creating the
     * parent folders. A copy that fails is logged and leaves no file behind.
     */
    public static void moveRawToDir(Context context, String rawName, String destPath) {
        File dest = new File(destPath);
        File parent = dest.getParentFile();
        // The result of mkdirs is not checked; if the folders cannot be made, the FileOutputStream
        // constructor throws and the catch below handles it.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(rawName);
            out = new FileOutputStream(dest);
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (Exception e) {
            SeuLogUtil.error(e);
            dest.delete();
        } finally {
            // Both streams are closed here whether or not the copy succeeded; a failure while
            // closing is only logged.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                SeuLogUtil.error(e);
            }
        }
    }
}
