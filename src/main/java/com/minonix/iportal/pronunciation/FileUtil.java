/*
 * Provides static helpers for files: creating a directory path, reading an asset as UTF-8 text,
 * and copying an asset to a file path. Text reading catches its errors and falls back to the
 * starting value. Copying passes IOException on to the caller.
 */
package com.minonix.iportal.pronunciation;

import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件相关操作工具
 *
 */
public class FileUtil {
    /**
     * 创建文件夹，不存在时创建
     */
    public static boolean makeDir(String dir) {
        // Returns true when the path already exists, even if it is a regular file, and otherwise
        // returns the result of mkdirs, which also creates missing parents.
        File file = new File(dir);
        if (!file.exists()) {
            return file.mkdirs();
        }
        return true;
    }

    /**
     * 读取 assets 下的文件为 utf-8 文本
     */
    public static String getContentFromAssetsFile(AssetManager mgr, String fileName) {
        String Result = "";
        try {
            InputStream in = mgr.open(fileName);
            // 获取文件的字节数
            int lenght = in.available();
            // 创建byte数组
            byte[] buffer = new byte[lenght];
            // 将文件中的数据读到byte数组中
            in.read(buffer);
            // If open or read throws, the exception is printed and the method returns the empty
            // starting value instead.
            Result = new String(buffer, "utf8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Result;
    }

    public static boolean copyFromAssets(AssetManager assetManager,
                                         String source, String dest, boolean isCover) throws IOException {
        boolean result = false;
        File file = new File(dest);
        // The copy runs when overwriting is requested or the destination is absent. An existing
        // file with isCover false is left untouched and the method returns false.
        if (isCover || (!isCover && !file.exists())) {

            InputStream is = null;
            FileOutputStream fos = null;
            try {
                is = assetManager.open(source);
                String path = dest;
                fos = new FileOutputStream(path);
                byte[] buffer = new byte[1024];
                int size = 0;
                // read returns -1 at end of stream, which ends the loop. A zero-byte read just
                // writes nothing and loops again.
                while ((size = is.read(buffer, 0, 1024)) >= 0) {
                    fos.write(buffer, 0, size);
                }
                result = true;
            } finally {
                if (fos != null) {
                    fos.close();
                }
                if (is != null) {
                    is.close();
                }
            }
        }
        return result;
    }
}
