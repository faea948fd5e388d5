/*
 * Wraps every request so it skips the cache, reads the whole response body, posts any JSON result
 * code it finds over EventBus, and stores version and cookie headers through the Utils singleton.
 * For server type 2 it also checks the body against the "finger" header. It takes an MD5 of the
 * body text, the requestId header and a salted copy of that id, and rewrites the body with code
 * -1061 when the hashes differ and the body contains "200". OkHttp lets a response body be read
 * only once. So every path after the body is buffered returns a rebuilt response that wraps the
 * buffered string.
 */
package com.Telnelio.TunnelSdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.Telnelio.TunnelSdk.utils.Bean.ReceiveBean;
import com.Telnelio.TunnelSdk.utils.Bean.ResponseBean;
import com.Telnelio.TunnelSdk.utils.Bean.StringUtils;
import com.Telnelio.TunnelSdk.utils.Bean.bean_Two.HttpResult;
import com.Telnelio.TunnelSdk.utils.tool.MyLog;
import com.Telnelio.TunnelSdk.utils.tool.Utils;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

@NBSInstrumented
public class AddCookiesInterceptor implements Interceptor {
    /**
     * Used to open SharedPreferences and to pass to the Utils helpers on each call; it is held for
     * the interceptor's whole life.
     */
    private Context mContext;
    private static final String COOKIE_PREF = "cookies_prefs";
    private static final String COOKIE_KEY = "cookie_key";
    private SharedPreferences errorMessage;
    String fingerHeader;
    String requestid;

    public AddCookiesInterceptor(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Only logs the HTTP status and message; nothing else reacts to it.
     */
    private void RequestCode(int code, String message) {
        MyLog.v("RequestCode:" + code + "---", "massage:" + message);

    }

    /**
     * Wraps the code, message and request URL in a TunnelListen event and posts it on the default
     * EventBus. Subscribers elsewhere learn of server result codes this way, and the post happens
     * on whatever thread runs intercept.
     */
    public void ResponseCode(String code, String messages, String url) {
        ReceiveBean.TunnelListen myMessage = new ReceiveBean.TunnelListen();
        myMessage.setMycontent(code, messages, url);
        EventBus.getDefault().post(myMessage);
        MyLog.v("ResponseCode:" + code + "---", "massage:" + messages);

    }


    @Override
    public Response intercept(Chain chain) throws IOException {
        // noStore stops OkHttp's cache from storing the response and asks servers and proxies not
        // to cache it either.
        CacheControl cacheControl = new CacheControl.Builder()
                .noStore() //禁用缓存
                .build(); //not use cache
        Request request = chain.request();
        // The request is rebuilt with the no-store header before it proceeds, so the rest of the
        // chain sees the changed request, not the original.
        Response response = chain.proceed(request.newBuilder().cacheControl(cacheControl).build());
        if (response != null && response.code() == 0 && response.code() != 200) {
            int getCode = response.code();
            if (getCode != 401) {
                RequestCode(response.code(), response.message());
            }
            ResponseBean resobject = StringUtils.writeJsonToObject(response.body().string(), ResponseBean.class);
            if (resobject != null && !StringUtils.isEmpty(resobject.getCode())) {
                ResponseCode(resobject.getCode(), resobject.getMessages(), request.url().toString());
            }
            return response;
        }
        // The content type is taken before string() consumes the body, so every rebuilt body below
        // keeps the original media type (except the text/plain rewrite).
        MediaType type = response.body().contentType();
        // The whole body is buffered into memory here; after this the original body stream cannot
        // be read again.
        String content = response.body().string();
        errorMessage = mContext.getSharedPreferences("ErrorMessage", Context.MODE_PRIVATE);
        // Any JSON body with a non-empty code is reported, whatever the HTTP status was.
        ResponseBean resobject = StringUtils.writeJsonToObject(content, ResponseBean.class);
        if (resobject != null && !StringUtils.isEmpty(resobject.getCode())) {
            ResponseCode(resobject.getCode(), resobject.getMessages(), request.url().toString());
        }

        Utils mutil = Utils.getInstance();
        // The server type chooses which headers matter. Type 1 only checks whether Current-Version
        // is present; type 2 reads Version, finger and requestId; other values skip header
        // handling except cookies.
        int SERVERTYPE = mutil.getSERVERTYPE(mContext);
        String fingerHeader = null;
        String requestid = null;
        if (SERVERTYPE == 1) {
            if (!mutil.isEmpty(response.headers("Current-Version"))) {
                MyLog.v("current_versionResponse", "successTunnel: 1.2.0以上");
                mutil.setCurrent_Version(mContext, true);
            }
        } else if (SERVERTYPE == 2) {
            if (!response.headers("Version").isEmpty()) {
                // The Version header values go through encodeRequestId, are saved as the token
                // version, and the version flag is set.
                String current_version = mutil.encodeRequestId(response.headers("Version"));
                Log.i("current_versionResponse", "intercept1: " + current_version);
                mutil.setTokenVersion(mContext, current_version);
                mutil.setVersion(mContext, true);
            }
            if (!response.headers("finger").isEmpty()) {
                fingerHeader = mutil.encodeRequestId(response.headers("finger"));
            }
            if (!response.headers("requestId").isEmpty()) {
                requestid = mutil.encodeRequestId(response.headers("requestId"));
            }
        }

        // Cookies are saved for every server type whenever set-cookie is present.
        if (!response.headers("set-cookie").isEmpty()) {
            String cookie = mutil.encodeCookie(response.headers("set-cookie"));
            mutil.setCookie(mContext, cookie);
        }
        if (SERVERTYPE == 2) {
            // The check runs only when a finger header arrived. If requestId was absent, requestid
            // is null and Java string concatenation puts the text "null" into both the salt and
            // the hashed input.
            if (fingerHeader != null && !StringUtils.isEmpty(fingerHeader)) {
                // The hashed string is content + requestid + salt. For example, requestid "abc"
                // hashes content followed by "abc" and then "RESPONSE_SALTabc".
                String responsesalt = "RESPONSE_SALT" + requestid;
                String finger = MD5Utils.getMD5Str(content + requestid + responsesalt);
                Log.i("fingerHeader", "finger: " + finger);
                Log.i("fingerHeader", "fingerHeader: " + fingerHeader);
                Log.i("fingerHeader", "content: " + content);
                if (!finger.equals(fingerHeader)) {
                    Gson mGson = new Gson();
                    // Only a mismatched body whose text contains "200" anywhere is parsed as
                    // HttpResult and rewritten; a mismatched body without it passes through
                    // unchanged.
                    if (content.contains("200")) {
                        HttpResult httpResult = mGson.fromJson(content, HttpResult.class);
                        httpResult.setCode("-1061");
                        httpResult.setMessage("请求校验不合法，请重试！");
                        String jsonl = mGson.toJson(httpResult);
                        // The rewritten body is served as text/plain, not with the original
                        // content type.
                        MediaType mediaType = MediaType.get("text/plain");
                        ResponseBody body = ResponseBody.create(mediaType, jsonl);
                        Response response2 = response.newBuilder()
                                .body(body)
                                .build();
                        return response2;
                    } else {
                        return response.newBuilder()
                                .body(ResponseBody.create(type, content))
                                .build();
                    }

                } else {
                    return response.newBuilder()
                            .body(ResponseBody.create(type, content))
                            .build();
                }
            } else {
                // When no finger header was present, the buffered content is returned unchanged in
                // a fresh body.
                return response.newBuilder()
                        .body(ResponseBody.create(type, content))
                        .build();
            }

        } else {
            // Server types other than 2 always get the same bytes back in a fresh body.
            return response.newBuilder()
                    .body(ResponseBody.create(type, content))
                    .build();
        }

    }

}
