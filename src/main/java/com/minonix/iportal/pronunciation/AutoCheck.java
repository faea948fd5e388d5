/*
 * Checks, before speech recognition, that the audio, phone-state and internet permissions are
 * granted, that a network is connected unless offline recognition is enabled, and that parameters
 * were supplied. checkAsr runs the checks on a new thread and then posts what=100 with this object
 * to the handler. The receiver reads the outcome through obtainErrorMessage. The check and
 * obtainErrorMessage both lock this object, so the text is never built from a half-filled list.
 */
package com.minonix.iportal.pronunciation;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 识别前的自检: 权限, 网络, 参数; 在后台线程中检查, 完成后向 handler 发送 what=100, obj=本对象
 */
public class AutoCheck {

    private static final int MSG_CHECK_DONE = 100;

    private final Context context;
    private final Handler handler;
    private final boolean enableOffline;
    /**
     * Shared by all calls. Each check clears it first, so it holds only the problems from the
     * latest run.
     */
    private final List<String> errors = new ArrayList<String>();

    public AutoCheck(Context context, Handler handler, boolean enableOffline) {
        this.context = context;
        this.handler = handler;
        this.enableOffline = enableOffline;
    }

    public void checkAsr(final Map<String, Object> params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (AutoCheck.this) {
                    errors.clear();
                    checkPermission(Manifest.permission.RECORD_AUDIO);
                    checkPermission(Manifest.permission.READ_PHONE_STATE);
                    checkPermission(Manifest.permission.INTERNET);
                    if (!enableOffline && !isNetworkAvailable()) {
                        errors.add("网络不可用, 在线识别无法进行");
                    }
                    if (params == null) {
                        errors.add("识别参数为空");
                    }
                }
                // Sent after the lock is released, so a receiver can call obtainErrorMessage
                // without waiting.
                Message msg = handler.obtainMessage(MSG_CHECK_DONE, AutoCheck.this);
                handler.sendMessage(msg);
            }
        }).start();
    }

    private void checkPermission(String permission) {
        if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            errors.add("缺少权限: " + permission);
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Returns the pass text when nothing was found. Otherwise it returns each problem followed by
     * a newline; for example, two missing permissions give two lines.
     */
    public synchronized String obtainErrorMessage() {
        if (errors.isEmpty()) {
            return "检测通过";
        }
        StringBuilder sb = new StringBuilder();
        for (String error : errors) {
            sb.append(error).append('\n');
        }
        return sb.toString();
    }
}
