/*
 * Builds and sends the SDK's HTTP calls on top of OkHttp and reports each result through
 * HttpCallback. There are two client factories. DetectOkhttp serves probe calls, with a
 * caller-given millisecond timeout, a retry interceptor and cookie saving. Okhttp serves
 * controller calls and also collects timing log lines for one endpoint. Request attaches device
 * headers and, unless the saved server type is 1, a cookie and bearer pair plus an MD5 "finger"
 * signature, while DetectRequest builds a bare JSON request. One shared instance is used, so the
 * last built request, body, gson and signing fields are shared between calls, and Okhttp must run
 * before a response callback reads gson.
 */
package com.Telnelio.TunnelSdk.utils.tool;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.Telnelio.TunnelSdk.callback.HttpCallback;
import com.Telnelio.TunnelSdk.utils.AddCookiesInterceptor;
import com.Telnelio.TunnelSdk.utils.Bean.LogBean;
import com.Telnelio.TunnelSdk.utils.Bean.ReceiveBean;
import com.Telnelio.TunnelSdk.utils.MD5Utils;
import com.Telnelio.TunnelSdk.utils.SSLSocketClient;
import com.Telnelio.TunnelSdk.utils.SaveCookiesInterceptor;
import com.Telnelio.TunnelSdk.utils.VersionCodeUtil;
import com.Telnelio.TunnelSdk.utils.proxy.EasyX509TrustManager;
import com.google.gson.Gson;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.greenrobot.eventbus.EventBus;

public class Resquest {
    private static final int DEFAULT_TIMEOUT = 5;
    /**
     * Collects every matching timing line from the Okhttp logger, across all clients this instance
     * builds; it is never cleared in this class and is handed to GlobalVars after each addition.
     */
    List<String> list_ms = new ArrayList<>();
    /**
     * Last request built by Request or DetectRequest; it is returned unchanged when a method other
     * than GET, POST or PUT is asked for, and it is null until the first build.
     */
    private Request request;
    private RequestBody requestBody;
    /**
     * Created eagerly when the class loads; getInstance always hands out this same object.
     */
    private static Resquest instance = new Resquest();
    /**
     * Assigned only inside Okhttp; the HttpReq1/2 response callbacks read it, which works because
     * each controller builds its client through Okhttp before enqueuing.
     */
    Gson gson;
    /**
     * Signing state is written by each signed Request call and read within that call; being fields
     * on the shared instance, the values are overwritten by every later call.
     */
    private String stringSignContent;
    private String finger;
    private String requestid;
    private Long strTimeStamp;
    private String key;


    public static Resquest getInstance() {
        return instance;
    }


    /**
     * 探测网络请求
     */

    public void DetectOkHttpRequest(final Context ac, String url, String MethodType, Object params, int timeout, final HttpCallback callBack) {


        // The client and request are built fresh for each probe; enqueue runs the callback on an
        // OkHttp worker thread, not on the caller's thread.
        DetectOkhttp(ac, timeout).newCall(DetectRequest(url, MethodType, params)).enqueue(new Callback() {


            @Override
            public void onFailure(final Call call, final IOException e) {
                callBack.onFailure(call, e);

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A response body can be read only once, so the text is captured here and handed
                // to the callback next to the response, whose body is by then consumed.
                String responseTAG = response.body().string();
                Log.e("responseTAG:", "onResponse: " + responseTAG);
                callBack.onResponse(call, response, responseTAG);
            }
        });
    }

    /**
     * 配置请求
     */
    public OkHttpClient DetectOkhttp(final Context ac, int timeout) {
        HttpLoggingInterceptor mLoggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                MyLog.v("------REQUEST-Interceptor------", message);
            }
        });
        // BODY level logs the request and response lines, headers and bodies, each passed to
        // MyLog.v.
        mLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        // Interceptors run in the order they are added: logging first, then this retry interceptor
        // built with a count of 3 and an interval of 1000, then cookie saving innermost.
        MyOkHttpRetryInterceptor myOkHttpRetryInterceptor = new MyOkHttpRetryInterceptor
                .Builder()
                .executionCount(3)
                .retryInterval(1000)
                .build();
        // The timeout argument is in milliseconds for all three phases, unlike the second-based
        // controller clients; e.g. 1500 gives 1.5 s each for connect, read and write. OkHttp's own
        // connection retry is off, leaving retries to the interceptor, and NO_PROXY makes the
        // probe bypass any system proxy.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                .addInterceptor(mLoggingInterceptor)
                .retryOnConnectionFailure(false)
                .addInterceptor(myOkHttpRetryInterceptor)
                .proxy(Proxy.NO_PROXY)
                .addInterceptor(new SaveCookiesInterceptor(ac))
                .sslSocketFactory(SSLSocketClient.getSSLSocketFactory(), SSLSocketClient.defaultTrustManager())
                .hostnameVerifier(SSLSocketClient.getHostnameVerifier());
        OkHttpClient okClient = builder.build();

        return okClient;
    }

    /**
     * 配置请求
     */
    public Request DetectRequest(String url, String MethodType, Object params) {
        Request.Builder builder = new Request.Builder();

        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        // An unparsable URL makes url() throw IllegalArgumentException; the builder then gets a
        // fixed fallback URL so that the build further down still succeeds.
        try {
            builder.url(url);
        } catch (Exception e) {
            builder.url("https://mzx").build();
            e.printStackTrace();
        }
        if (MethodType.equals(GlobalVars.getInstance().GET_REQ_METHOD)) {
            builder.get();
        } else if (MethodType.equals(GlobalVars.getInstance().POST_REQ_METHOD) || MethodType.equals(GlobalVars.getInstance().PUT_REQ_METHOD)) {
            // POST or PUT with params that are null or the empty string literal becomes a HEAD
            // request; otherwise Gson serializes params to a JSON body sent with the given method,
            // and that body is also kept in requestBody.
            if (params == null || params == "")
                builder.head();
            else {
                Gson mGson = new Gson();
                builder.method(MethodType, requestBody = RequestBody.create(JSON, mGson.toJson(params)));
            }
        } else {
            // 其他请求方式：沿用上一次的请求
            return request;
        }


        // Stored so that a later call with an unsupported method returns it.
        request = builder.build();


        return request;
    }

    /**
     * Controller call against the saved base URL, with 5-second timeouts. SendSpa runs first. The
     * client comes from Okhttp(context) via newBuilder, which keeps its interceptors, TLS setup
     * and redirect setting while the timeouts are set again.
     */
    public void HttpReq1Controller(Context context, final String url, String MethodType, Object params, final HttpCallback callBack) {

        SendSpa.getInstance().doSpaInController(context);
        OkHttpClient.Builder builder = Okhttp(context).newBuilder();
        //配置请求的超时时间
        builder.readTimeout(5, TimeUnit.SECONDS);
        builder.connectTimeout(5, TimeUnit.SECONDS);
        builder.writeTimeout(5, TimeUnit.SECONDS);
        OkHttpClient httpClient = builder.build();
        httpClient.newCall(Request(context, Utils.getInstance().getSaveBaseUrl(context) + url, MethodType, params)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                MyLog.v("------REQUEST-Interceptor------", "-------------------------");
                MyLog.v("------REQUEST-Interceptor------", url + "---" + e.toString());
                callBack.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                String temp;
                MyLog.v("------REQUEST-Interceptor------", "-------------------------");

                if (str != null) {
                    // A body that mentions a token in any of these spellings is parsed to LogBean
                    // and logged through its toString; if Gson fails with a RuntimeException, e.g.
                    // on non-JSON text, the raw body is logged instead.
                    if ((str.contains("token") || str.contains("Token") || str.contains("TOKEN") || str.contains("ToKen") ||
                            str.contains("Token"))) {

                        try {
                            LogBean logbean = gson.fromJson(str, LogBean.class);
                            MyLog.v("------REQUEST-Interceptor------", url + "---" + response.code() + "---" + logbean.toString());
                        } catch (RuntimeException e) {
                            MyLog.v("------REQUEST-Interceptor------", url + "---" + response.code() + "---" + str);
                        }

                    } else {
                        MyLog.v("------REQUEST-Interceptor------", url + "---" + response.code() + "---" + str);
                    }
                } else {
                    MyLog.v("------REQUEST-Interceptor------", url + "---" + response.code() + "---" + response.message());
                }


                // An HTML page in place of JSON is swapped for a fixed JSON reply with code "1000"
                // and a session-expired message, so callers that parse JSON receive that error
                // object instead.
                if (str.contains("<!DOCTYPE html>")) {
                    temp = "{\"code\":\"1000\",\"messages\":\"会话已过期，请重新登录\",\"data\":null}";
                } else {
                    temp = str;
                }

                callBack.onResponse(call, response, temp);
            }
        });
    }

    /**
     * Same flow as HttpReq1Controller, but with 3-second timeouts and without the separator log
     * line on failure.
     */
    public void HttpReq2Controller(Context context, final String url, String MethodType, Object params, final HttpCallback callBack) {

        SendSpa.getInstance().doSpaInController(context);
        OkHttpClient.Builder builder = Okhttp(context).newBuilder();
        //配置请求的超时时间
        builder.readTimeout(3, TimeUnit.SECONDS);
        builder.connectTimeout(3, TimeUnit.SECONDS);
        builder.writeTimeout(3, TimeUnit.SECONDS);
        OkHttpClient httpClient = builder.build();
        httpClient.newCall(Request(context, Utils.getInstance().getSaveBaseUrl(context) + url, MethodType, params)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MyLog.v("------REQUEST-Interceptor------", url + "---" + e.toString());
                callBack.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                String temp;
                MyLog.v("------REQUEST-Interceptor------", "-------------------------");

                if (str != null) {
                    if ((str.contains("token") || str.contains("Token") || str.contains("TOKEN") || str.contains("ToKen") ||
                            str.contains("Token"))) {
                        try {
                            LogBean logbean = gson.fromJson(str, LogBean.class);
                            MyLog.v("------REQUEST-Interceptor------", url + "---" + response.code() + "---" + logbean.toString());
                        } catch (RuntimeException e) {
                            MyLog.v("------REQUEST-Interceptor------", url + "---" + response.code() + "---" + str);
                        }
                    } else {
                        MyLog.v("------REQUEST-Interceptor------", url + "---" + response.code() + "---" + str);
                    }
                } else {
                    MyLog.v("------REQUEST-Interceptor------", url + "---" + response.code() + "---" + response.message());
                }


                if (str.contains("<!DOCTYPE html>")) {
                    temp = "{\"code\":\"1000\",\"messages\":\"会话已过期，请重新登录\",\"data\":null}";
                } else {
                    temp = str;
                }

                callBack.onResponse(call, response, temp);
            }
        });
    }

    /**
     * okhttp 请求
     */
    public void HttpReq3Controller(Context context, final String url, String MethodType, Object params, final HttpCallback callBack) {
        // Unlike the other two controllers, this one uses url exactly as given, with no saved base
        // URL, and it logs the raw body before the HTML substitution.
        SendSpa.getInstance().doSpaInController(context);
        OkHttpClient.Builder builder = Okhttp(context).newBuilder();
        //配置请求的超时时间
        builder.readTimeout(3, TimeUnit.SECONDS);
        builder.connectTimeout(3, TimeUnit.SECONDS);
        builder.writeTimeout(3, TimeUnit.SECONDS);
        OkHttpClient httpClient = builder.build();
        Log.i("onResponse", "onResponse:------" + url);
        httpClient.newCall(Request(context, url, MethodType, params)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callBack.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
            /*
            返回的的json数据
             */

                String str = response.body().string();
                Log.e("responseTAG:", "onResponse: " + str);
                if (str.contains("<!DOCTYPE html>")) {
                    str = "{\"code\":\"1000\",\"messages\":\"会话已过期，请重新登录\",\"data\":null}";
                }

                callBack.onResponse(call, response, str);
            }

        });
    }


    /**
     * Okhttp 配置请求
     */
    public OkHttpClient Okhttp(final Context ac) {

        // gson is created anew on every client build, which is what makes it non-null in the
        // HttpReq1/2 callbacks.
        gson = new Gson();
        HttpLoggingInterceptor mLoggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                if (message.contains("users/client/auth/generateKey")) {
                    if (message.contains("ms")) {
                        list_ms.add(message);
                        GlobalVars.getInstance().setDiagnose_ms(list_ms);
                        Log.i("list_mslist_ms", "Okhttp: "+list_ms.toString());
                    }
                }
            }
        });
        mLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        // Redirects are not followed, so a 3xx reaches the callback as it is; this client attaches
        // AddCookiesInterceptor, where the probe client uses SaveCookiesInterceptor.
        OkHttpClient.Builder builder = new OkHttpClient.Builder().
                readTimeout(5, TimeUnit.SECONDS)
                .connectTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(5, TimeUnit.SECONDS)
                .followRedirects(false)
                .addInterceptor(mLoggingInterceptor)
                .addInterceptor(new AddCookiesInterceptor(ac))
                .sslSocketFactory(SSLSocketClient.getSSLSocketFactory(), SSLSocketClient.defaultTrustManager())
                .hostnameVerifier(SSLSocketClient.getHostnameVerifier());


        OkHttpClient okClient = builder.build();

        return okClient;


    }

    /**
     * 配置请求
     */
    public Request Request(Context context, String urls, String methodstr, Object params) {
        Utils mUtils = Utils.getInstance();

        Request.Builder mBuilder = new Request.Builder();

        // Read once up front and used by both server-type branches below.
        String cookie = mUtils.getCookie(context);


        try {
            // Device and client headers common to both branches; the model value is the
            // upper-cased brand joined to the model by an underscore, e.g. "SAMSUNG_SM-G991B".
            mBuilder.url(urls).addHeader("featureCode", mUtils.getUniqueID(context))
                    .addHeader("model", Build.BRAND.toUpperCase() + "_" + Build.MODEL)
                    .addHeader("systemInfo", "Android " + Build.VERSION.RELEASE)
                    .addHeader("userDeviceName", Build.BRAND.toUpperCase() + "_" + Build.MODEL)
                    .addHeader("endevid", "examplecorp")
                    .addHeader("terminalInfo", "ExampleApp-Android-v" + VersionCodeUtil.getVersionName(context))
                    .addHeader("Accept-Language", "zh-CN");

            // Server type 1 sends only the saved cookie and an unsigned body; any other value
            // takes the signed branch below.
            if (mUtils.getSERVERTYPE(context) == 1) {
                mBuilder.addHeader("Cookie", cookie);

                if (methodstr.equals(GlobalVars.getInstance().GET_REQ_METHOD)) {
                    mBuilder.get();
                } else if (methodstr.equals(GlobalVars.getInstance().POST_REQ_METHOD) ||
                        methodstr.equals(GlobalVars.getInstance().PUT_REQ_METHOD)) {
                    if (params == null || params == "") {
                        // Unlike DetectRequest, missing params here give an empty JSON body sent
                        // with the requested method, not a HEAD request.
                        mBuilder.method(methodstr, RequestBody.create(MediaType.parse("application/json; charset=utf-8"), ""));
                    } else {
                        Gson gson = new Gson();
                        String json = gson.toJson(params);
                        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                        requestBody = RequestBody.create(JSON, json);

                        mBuilder.method(methodstr, requestBody);
                    }
                } else {
                    // 其他请求方式：沿用上一次的请求
                    return request;
                }
            } else {
                // 获取 IP 地址
                String ip_adress = Utils.getIpAddressString();
                String macaddress = mUtils.getMacAddress();
                // 时间
                Date d = new Date();
                // Epoch milliseconds, sent as the "now" header and included in the signed text.
                strTimeStamp = d.getTime();

                //随机数字符串
                requestid = "";
                // Builds 32 random decimal digits, each Math.random()*10 truncated to 0..9; the
                // result is the requestId header and part of the key.
                for (int i = 0; i < 32; i++) {
                    requestid += String.valueOf((int) (Math.random() * 10));
                }

                String token = mUtils.getToken(context);
                // With a saved token, the cookie and a Bearer header are sent and the token joins
                // the key; without one, both headers are sent empty and the key is just the fixed
                // prefix plus requestId.
                if (token.length() > 0) {
                    mBuilder.addHeader("Cookie", cookie).addHeader("Authorization", "Bearer " + token);
                    key = "examplecorp" + requestid + "Bearer " + token;
                } else {
                    mBuilder.addHeader("Cookie", "").addHeader("Authorization", "");
                    key = "examplecorp" + requestid;
                }

                // Device-Info is added only when an IP address string was found.
                if (ip_adress != null) {
                    mBuilder.addHeader("Device-Info", ip_adress);
                }

                mBuilder.addHeader("MacAddress", macaddress)
                        .addHeader("now", String.valueOf(strTimeStamp))
                        .addHeader("requestId", requestid);

                if (methodstr.equals(GlobalVars.getInstance().GET_REQ_METHOD)) {
                    String url = String.valueOf(mBuilder.get().build().url());
                    String[] split = url.split("\\?");
                    String input = "";
                    if(split.length > 1){
                        input = split[1];
                    }
                    if (input.equals("")){
                        stringSignContent = strTimeStamp + requestid + key;
                    } else {
                        stringSignContent = input + strTimeStamp + requestid + key;
                    }
                    // finger is the MD5 digest of the signed text, as computed by MD5Utils, and it
                    // goes out as a header.
                    finger = MD5Utils.getMD5Str(stringSignContent);
                    mBuilder.addHeader("finger", finger);
                    mBuilder.get();

                } else if (methodstr.equals(GlobalVars.getInstance().POST_REQ_METHOD) ||
                        methodstr.equals(GlobalVars.getInstance().PUT_REQ_METHOD)) {
                    // Empty params send an empty JSON body and no finger header at all.
                    if (params == null || params == "") {
                        mBuilder.method(methodstr, RequestBody.create(MediaType.parse("application/json; charset=utf-8"), ""));
                    } else {
                        Gson gson = new Gson();
                        String json = gson.toJson(params);
                        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                        requestBody = RequestBody.create(JSON, json);
                        // For a JSON body the signed text is the JSON string followed by time,
                        // requestId and key, e.g. {"a":1} with time 1000 and requestId R gives
                        // {"a":1}1000R plus the key.
                        if (json.length() == 0){
                            stringSignContent = strTimeStamp + requestid + key;
                        } else {
                            stringSignContent = json + strTimeStamp + requestid + key;
                        }
                        finger = MD5Utils.getMD5Str(stringSignContent);
                        mBuilder.addHeader("finger", finger);
                        mBuilder.method(methodstr, requestBody);
                    }
                } else {
                    // 其他请求方式：沿用上一次的请求
                    return request;
                }


            }
            // Built and remembered so that an unsupported method in a later call returns it.
            request = mBuilder.build();


        } catch (Exception e) {
            // Any exception while building, such as an invalid URL, yields a bare GET to a fixed
            // fallback URL with none of the headers, and that request is stored as well.
            request = new Request.Builder().url("https://mzx").build();
            e.printStackTrace();
        }
        return request;
    }


    /**
     * 判断URl是否连接上
     */
    public int RequestUrl_Result(String urlStr, String MethodType) throws IOException {

        // Probes a URL with HttpsURLConnection outside OkHttp and returns the status code; urlStr
        // must use https, since the HttpsURLConnection cast below throws ClassCastException for
        // other schemes.
        SSLContext ctx = null;

        try {
            ctx = SSLContext.getInstance("TLS");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        try {
            ctx.init(null, new TrustManager[]{new EasyX509TrustManager(null)}, null);
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }
        URL url = new URL(urlStr);
        HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
        conn.setRequestMethod(MethodType);
        conn.setSSLSocketFactory(ctx.getSocketFactory());
        conn.setHostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                // Host names are checked by delegating to the platform's default verifier.
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
        });
        // Redirects are not followed, so a 3xx status is returned as the code rather than the
        // redirect target's code.
        conn.setInstanceFollowRedirects(false);
        conn.setRequestProperty("Accept","application/json");
        conn.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/avif,image/webp,image/apng,*/*;q=0.8,application/signed-exchange;v=b3;q=0.9");
        conn.setRequestProperty("Content-Type","application/json");
        // Connect and read each give up after 3000 ms with a SocketTimeoutException, which
        // propagates to the caller.
        conn.setConnectTimeout(3000);
        //conn该条请求链接的超时时间
        conn.setReadTimeout(3 * 1000);
        //获取头信息
        //conn 获取该条请求链接的头信息
        Map<String, List<String>> map = conn.getHeaderFields();
        for (int i = 0; i < map.size(); i++) {
            Log.e("TAG", "RequestUrl_Result: "+map.get(i));
        }
        conn.connect();
        // HttpURLConnection throws an IOException here for status 400 and above, so only codes
        // below 400 are returned and callers must handle the exception for the rest.
        conn.getInputStream();
        int code = conn.getResponseCode();
        Log.d("responseCode", "result=============" + code);
        if (code == HttpURLConnection.HTTP_OK) {
            Log.d("responseCode", "result=============");
        } else {
            Log.d("responseCode", "result=============" + conn.getResponseMessage());
        }
        return code;
    }


    /**
     * 通讯日志输出
     */
    public void ResponseCode(String title, String massage, String content) {

        // Wraps the three strings in a TunnelListen event and posts it on the default EventBus,
        // which delivers it to each subscriber registered for that type; only title and message
        // are logged, not content.
        ReceiveBean.TunnelListen myListen = new ReceiveBean.TunnelListen();
        myListen.setMycontent(title, massage, content);
        EventBus.getDefault().post(myListen);
        MyLog.v("ResponseCode:" + title + "---", "massage:" + massage);
    }

}
