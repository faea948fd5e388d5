/*
 * Downloads a file over HTTP with OkHttp into a directory under external storage and reports
 * progress through OnDownloadListener. download() builds a new client with the socket factory and
 * hostname verifier from SSLSocketClient, stores it in the shared instance and enqueues the
 * request. The callback resolves the target directory, deletes EnSDK/EnSDK.apk there, then streams
 * the body to a file named after the last URL segment.
 */
package com.Telnelio.TunnelSdk.utils.tool;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.Telnelio.TunnelSdk.utils.SSLSocketClient;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSOkHttp3Instrumentation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@NBSInstrumented
public class DownloadUtil {
    private static DownloadUtil downloadUtil;
    private OkHttpClient okHttpClient;

    private DownloadUtil() {
        this.okHttpClient = NBSOkHttp3Instrumentation.init();
    }

    /**
     * Creates the single instance on first call; later calls return the same object, whose client
     * each download() call replaces.
     */
    public static DownloadUtil get() {
        if (downloadUtil == null) {
            downloadUtil = new DownloadUtil();
        }
        return downloadUtil;
    }

    /**
     * Takes everything after the last '/', so a/b/c.apk gives c.apk; a string without '/' is
     * returned whole, since lastIndexOf gives -1.
     */
    @NonNull
    public static String getNameFromUrl(String url) {
        return url.substring(url.lastIndexOf("/") + 1);
    }

    private String isExistDir(String dirName) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), dirName);
        if (!file.mkdirs()) {
            file.createNewFile();
        }
        return file.getAbsolutePath();
    }

    /**
     * Deletes children first, recursing with true so every nested file goes; the top path itself
     * goes only when deleteThisPath is set and it is a file or a now-empty directory. Returns true
     * for any non-empty path whatever was deleted, false for null or empty.
     */
    public boolean deleteFolderFile(String path, boolean deleteThisPath) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.isDirectory()) {
                File[] listFiles = file.listFiles();
                for (int i = 0; i < listFiles.length; i++) {
                    deleteFolderFile(listFiles[i].getAbsolutePath(), true);
                }
            }
            if (!deleteThisPath || (file.isDirectory() && file.listFiles().length != 0)) {
            } else {
                file.delete();
            }
            return true;
        }
        return false;
    }

    /**
     * Returns as soon as the call is queued; all listener methods run later on an OkHttp worker
     * thread, so listeners that touch UI must switch threads themselves.
     */
    public void download(final String url, final String saveDir, final OnDownloadListener onDownloadListener) throws Throwable {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                .sslSocketFactory(SSLSocketClient.getSSLSocketFactory())
                .hostnameVerifier(SSLSocketClient.getHostnameVerifier());
        // The instanceof test holds for any non-null builder, so the client is built through the
        // instrumented builderInit.
        OkHttpClient.Builder builder = clientBuilder instanceof OkHttpClient.Builder ? clientBuilder : null;
        this.okHttpClient = builder == null ? clientBuilder.build() : NBSOkHttp3Instrumentation.builderInit(builder);
        this.okHttpClient.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException iOException) {
                onDownloadListener.onDownloadFailed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                byte[] buffer = new byte[2048];
                String dirPath = DownloadUtil.this.isExistDir(saveDir);
                Log.i("deleteFile", "onResponse: " + DownloadUtil.this.deleteFolderFile(dirPath + "/EnSDK/EnSDK.apk", true));
                InputStream inputStream = null;
                FileOutputStream fileOutputStream = null;
                try {
                    inputStream = response.body().byteStream();
                    // A non-2xx status is thrown into the catch so the listener gets
                    // onDownloadFailed, and finally still closes the stream opened above.
                    if (!response.isSuccessful()) {
                        throw new IOException("Unexpected code " + response.code());
                    }
                    long contentLength = response.body().contentLength();
                    File file = new File(dirPath, DownloadUtil.getNameFromUrl(url));
                    fileOutputStream = new FileOutputStream(file);
                    long downloaded = 0;
                    while (true) {
                        int read = inputStream.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        fileOutputStream.write(buffer, 0, read);
                        downloaded += read;
                        // Percentage of contentLength written so far, truncated to int: 512 of
                        // 2048 bytes gives 25.
                        onDownloadListener.onDownloading((int) ((((float) downloaded) * 1.0f) / ((float) contentLength) * 100.0f));
                    }
                    fileOutputStream.flush();
                    onDownloadListener.onDownloadSuccess();
                } catch (Exception e) {
                    onDownloadListener.onDownloadFailed();
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException ignored) {
                        }
                    }
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
        });
    }

    public interface OnDownloadListener {
        void onDownloadFailed();

        void onDownloadSuccess();

        void onDownloading(int progress);
    }
}
