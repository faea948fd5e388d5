package com.minonix.iportal.ui.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.loopj.android.http.RequestHandle;

/**
 * Builds and shows the app's waiting dialogs. A dialog passed in is reused; a request handle passed
 * in is cancelled when the user cancels the dialog.
 */
public class CommonProgressDialog {

    public static ProgressDialog createLoginProgressDialog(Context context, ProgressDialog dialog) {
        return show(spinner(context, dialog, "正在登录，请稍候..."), null);
    }

    public static ProgressDialog createVpnLoginProgressDialog(Context context, ProgressDialog dialog) {
        return show(spinner(context, dialog, "正在连接VPN，请稍候..."), null);
    }

    public static ProgressDialog createCommonProgressDialog(Context context, ProgressDialog dialog) {
        return createCommonProgressDialog(context, dialog, "请稍候...");
    }

    public static ProgressDialog createCommonProgressDialog(Context context, ProgressDialog dialog, String message) {
        return createCommonProgressDialog(context, dialog, message, null);
    }

    public static ProgressDialog createCommonProgressDialog(Context context, ProgressDialog dialog, String message,
                                                            RequestHandle handle) {
        if (message == null || message.length() == 0) {
            message = "请稍候...";
        }
        return show(spinner(context, dialog, message), handle);
    }

    public static ProgressDialog createDownloadProgressDialog(Context context, ProgressDialog dialog, RequestHandle handle) {
        return createDownloadProgressDialog(context, dialog, "", handle);
    }

    public static ProgressDialog createDownloadProgressDialog(Context context, ProgressDialog dialog, String name) {
        return createDownloadProgressDialog(context, dialog, name, null);
    }

    /** A horizontal bar; the download callback sets its max and progress in kb. */
    public static ProgressDialog createDownloadProgressDialog(Context context, ProgressDialog dialog, String name,
                                                              RequestHandle handle) {
        if (dialog == null) {
            dialog = new ProgressDialog(context);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        }
        dialog.setTitle("正在下载");
        dialog.setMessage(name == null || name.length() == 0 ? "请稍候..." : name);
        dialog.setIndeterminate(false);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        return show(dialog, handle);
    }

    private static ProgressDialog spinner(Context context, ProgressDialog dialog, String message) {
        if (dialog == null) {
            dialog = new ProgressDialog(context);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    private static ProgressDialog show(ProgressDialog dialog, final RequestHandle handle) {
        dialog.setOnCancelListener(handle == null ? null : new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                handle.cancel(true);
            }
        });
        if (!dialog.isShowing()) {
            dialog.show();
        }
        return dialog;
    }
}
