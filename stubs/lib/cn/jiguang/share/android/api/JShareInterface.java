// Stand-in for the JShare SDK. Sharing is handed to the target app (WeChat or QQ) with a plain ACTION_SEND when that
// app is installed; those apps are not rebuilt here, so without them the listener hears an error.
package cn.jiguang.share.android.api;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class JShareInterface {
    /** The action code the SDK reports for a share. */
    public static final int ACTION_SHARE = 9;
    /** Error code reported when the target app is not installed. */
    public static final int ERROR_CLIENT_NOT_INSTALLED = 40009;

    /** The platforms this SDK shares to (a new list on every call). */
    public static List<String> getPlatformList() {
        return new ArrayList<String>(Arrays.asList("Wechat", "WechatMoments", "WechatFavorite", "QQ", "QZone"));
    }

    public static void share(String platformName, ShareParams params, PlatActionListener listener) {
        Platform platform = new Platform(platformName);
        String target = platformName.startsWith("Wechat") ? "com.tencent.mm" : "com.tencent.mobileqq";
        Context context = currentApplication();
        if (context == null || !installed(context, target)) {
            if (listener != null) {
                listener.onError(platform, ACTION_SHARE, ERROR_CLIENT_NOT_INSTALLED,
                        new IllegalStateException(target + " is not installed"));
            }
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.setPackage(target);
        send.putExtra(Intent.EXTRA_SUBJECT, params.getTitle());
        // The share type set on params is ignored, and everything goes out as plain text made of
        // the text and the url. JShare instead sends by the chosen type, such as text, web page or
        // image.
        send.putExtra(Intent.EXTRA_TEXT, params.getText() + (params.getUrl() != null ? " " + params.getUrl() : ""));
        send.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(send);
        // onComplete fires as soon as the send activity starts, before the user shares or backs
        // out, and onCancel is never called here. JShare reports completion or cancellation after
        // the target app returns.
        if (listener != null) {
            listener.onComplete(platform, ACTION_SHARE, new HashMap<String, Object>());
        }
    }

    private static boolean installed(Context context, String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static Context currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
