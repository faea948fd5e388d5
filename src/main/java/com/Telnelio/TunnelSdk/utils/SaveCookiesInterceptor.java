/*
 * Passes the request on unchanged, then records state from the response headers through the Utils
 * singleton. For server type 1 it sets a Current-Version flag. For type 2 it stores the Version,
 * finger and requestId values. For any type it stores set-cookie values. The body is never read,
 * so the original response is returned as-is.
 */
package com.Telnelio.TunnelSdk.utils;

import android.content.Context;
import android.util.Log;

import com.Telnelio.TunnelSdk.utils.tool.MyLog;
import com.Telnelio.TunnelSdk.utils.tool.Utils;

import java.io.IOException;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Response;

public class SaveCookiesInterceptor implements Interceptor {

    private Context context;

    public SaveCookiesInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        // Headers exist only after the rest of the chain has run, so the call proceeds first.
        Response originalResponse = chain.proceed(chain.request());

        Utils mutil = Utils.getInstance();
        int SERVERTYPE = mutil.getSERVERTYPE(context);
        if (SERVERTYPE == 1) {
            if (!mutil.isEmpty(originalResponse.headers("Current-Version"))) {
                MyLog.v("current_versionResponse", "successTunnel: 1.2.0以上");
                mutil.setCurrent_Version(context, true);
            }
        } else if (SERVERTYPE == 2) {
            if (!originalResponse.headers("Version").isEmpty()) {
                String current_version = mutil.encodeRequestId(originalResponse.headers("Version"));
                Log.i("current_versionResponse", "intercept1: " + current_version);
                mutil.setTokenVersion(context, current_version);
                mutil.setVersion(context, true);
            }
            if (!originalResponse.headers("finger").isEmpty()) {
                // The finger value is only stored here through setFinger; it is not compared with
                // anything.
                List<String> arrStr = originalResponse.headers("finger");
                String current_version = mutil.encodeRequestId(arrStr);
                Log.i("asdasdasdas", "intercept1: " + arrStr);
                mutil.setFinger(context, current_version);
            }
            if (!originalResponse.headers("requestId").isEmpty()) {
                String current_version = mutil.encodeRequestId(originalResponse.headers("requestId"));
                mutil.setRequestId(context, current_version);
            }
        }

        // Cookies are encoded with encodeCookie and saved for every server type.
        if (!originalResponse.headers("set-cookie").isEmpty()) {
            String cookie = mutil.encodeCookie(originalResponse.headers("set-cookie"));
            mutil.setCookie(context, cookie);
        }

        return originalResponse;
    }
}
