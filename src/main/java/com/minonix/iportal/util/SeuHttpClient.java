/*
 * Builds two shared asynchronous HTTP clients on first use, one with long timeouts and one with
 * short ones, and sends GET and POST requests through them. When a user is signed in and the
 * request needs it, sending waits until LoginService.checkAuth calls back. Until then the caller
 * holds a RequestHandleWraper, whose proxy becomes the real handle once the request starts. A
 * failed check reaches the response handler as status 2001 and nothing is sent. The Delay variants
 * also post a CancelTask on the main handler, which cancels a request that has been idle past the
 * configured overtime.
 */
package com.minonix.iportal.util;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.minonix.iportal.db.user.User;
import com.minonix.iportal.service.LoginService;
import com.minonix.iportal.service.async.AsyncUtil;
import com.minonix.iportal.service.login.LoginRedirectHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.client.CookieStore;
import cz.msebera.android.httpclient.client.HttpClient;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

public class SeuHttpClient {
    /**
     * Library client that every request method of this instance delegates to; the factory method
     * that builds the instance sets it once.
     */
    private AsyncHttpClient client;

    /**
     * Private so that instances come only from getClient and getShortClient, which fill in the
     * client field.
     */
    private SeuHttpClient() {

    }

    public final static String CHECH_LOGIN_FIRST = "CHECH_LOGIN_FIRST__";
    public final static String USER_AGENT = "Mozilla/5.0 (Linux; U; Android 4.0.2; en-us; Galaxy Nexus Build/ICL53F) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30 iPortal/45";
    /**
     * Both clients share this one redirect handler instance.
     */
    private static LoginRedirectHandler redirectHandler = new LoginRedirectHandler(true);
    /**
     * Built on the first getClient call and returned unchanged after that.
     */
    private static SeuHttpClient seuHttpClient;
    private static SeuHttpClient shortSeuHttpClient;// 使用更短超时机制的client

    /**
     * Last value read from the user-agent preference; it falls back to USER_AGENT when blank and
     * is rewritten on every getClient call.
     */
    private static String userAgent;

    public static SeuHttpClient getClient() {
        // The preference is read again on every call, but only the value from the first call
        // reaches the client, because the client is configured just once.
        userAgent = PreferenceUtil.getInstance(SeuMobileUtil.getContext()).queryPersistSysString("user-agent");
        if (seuHttpClient == null) {
            AsyncHttpClient client = new AsyncHttpClient();
            client.setRedirectHandler(redirectHandler);
            // Long profile: 3 retries with a 3000 ms retry setting, a 60 s response timeout and up
            // to 50 connections.
            client.setMaxRetriesAndTimeout(3, 3000);
            client.setResponseTimeout(60000);
            client.setMaxConnections(50);
            // A null, empty or whitespace-only preference such as "  " falls back to the built-in
            // USER_AGENT string.
            if (userAgent == null || userAgent.trim().isEmpty()) {
                userAgent = USER_AGENT;
            }
            client.setUserAgent(userAgent);
            client.init();
            seuHttpClient = new SeuHttpClient();
            seuHttpClient.client = client;
        }
        return seuHttpClient;
    }

    public static SeuHttpClient getShortClient() {
        //新建WebView,不传入具体的activity
        if (shortSeuHttpClient == null) {
            // The WebView is used only to read its default user-agent string, so requests from
            // this client carry that agent with " iPortal/45" appended.
            WebView webView = new WebView(SeuMobileUtil.getContext());
            webView.removeJavascriptInterface(("searchBoxJavaBridge_"));
            webView.removeJavascriptInterface(("accessibility"));
            webView.removeJavascriptInterface(("accessibilityTraversal"));
            String useragent = webView.getSettings().getUserAgentString() + " iPortal/45";
            AsyncHttpClient client = new AsyncHttpClient();
            client.setRedirectHandler(redirectHandler);
            // Short profile: 2 retries with a 1500 ms retry setting and 10 s connect and response
            // timeouts, against the long client's 3 retries and 60 s response timeout.
            client.setMaxRetriesAndTimeout(2, 1500);
            client.setConnectTimeout(10000);
            client.setResponseTimeout(10000);
            client.setMaxConnections(50);
            client.setUserAgent(useragent);
            client.init();

            shortSeuHttpClient = new SeuHttpClient();
            shortSeuHttpClient.client = client;
        }
        return shortSeuHttpClient;
    }

    /**
     * Returns the underlying HttpClient that every request of this instance goes through.
     */
    public HttpClient getHttpClient() {
        return client.getHttpClient();
    }

    /**
     * Logs the URL, then delegates with a null context.
     */
    public RequestHandle get(String urlString, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        Log.d("AsyncHttpClient", "Get: " + urlString);
        return get(null, urlString, params, responseHandler);
    }

    /**
     * Sends the GET at once when the params do not need login or nobody is signed in. Otherwise it
     * returns a placeholder handle right away and sends the real request only after checkAuth
     * calls back with the outcome.
     */
    public RequestHandle get(final Context context, final String urlString, final RequestParams params, final AsyncHttpResponseHandler handler) {
        RequestHandle requestHandle;
        User currentUser = SeuMobileUtil.getCurrentUser();
        // params must be non-null, because its isNeedLogin flag decides which path is taken.
        if (params.isNeedLogin() && currentUser != null) {
            // The wrapper starts with an empty proxy, so a caller can cancel it before the
            // callback fires; the callback then reads the flag that cancel set.
            final RequestHandleWraper requestHandleWraper = new RequestHandleWraper(null);
            requestHandle = requestHandleWraper;
            LoginService.getInstance().checkAuth(authSuccess -> {
                if (requestHandleWraper.hasCanceled) {// 请求已被主动取消时，发起后立即取消
                    client.post(context, urlString, params, handler).cancel(true);
                    return;
                }
                if (authSuccess) {
                    // Once the real handle is set, later cancel, isFinished and isCancelled calls
                    // on the returned wrapper act on the live request.
                    RequestHandle realHandle = client.get(context, urlString, params, handler);
                    requestHandleWraper.setProxy(realHandle);
                } else {
                    // Records the URL on the handler so its failure callback knows which request
                    // failed; a malformed URL is only logged, and the failure is still delivered.
                    try {
                        handler.setRequestURI((new URL(urlString)).toURI());
                    } catch (MalformedURLException e) {
                        SeuLogUtil.error(e);
                    } catch (URISyntaxException e) {
                        SeuLogUtil.error(e);
                    }
                    // A failed auth check is reported as status 2001 with no headers or body,
                    // followed by the finish message, so handlers see the usual fail-then-finish
                    // sequence without any network call.
                    handler.sendFailureMessage(2001, new Header[0], null, null);
                    handler.sendFinishMessage();
                }
            });
        } else {
            requestHandle = client.get(context, urlString, params, handler);
        }
        return requestHandle;
    }

    /**
     * Same as get, except that the auth check runs whenever a user is signed in, whatever
     * isNeedLogin says, and a positive overtime in params arms a timeout watchdog.
     */
    public RequestHandle getDelay(final Context context, final String urlString, final RequestParams params, final AsyncHttpResponseHandler handler) {
        User currentUser = SeuMobileUtil.getCurrentUser();
        RequestHandle requestHandle;
        if (currentUser != null) {
            final RequestHandleWraper requestHandleWraper = new RequestHandleWraper(null);
            requestHandle = requestHandleWraper;
            LoginService.getInstance().checkAuth(authSuccess -> {
                if (requestHandleWraper.hasCanceled) {// 请求已被主动取消时，发起后立即取消
                    client.post(context, urlString, params, handler).cancel(true);
                    return;
                }
                if (authSuccess) {
                    RequestHandle realHandle = client.get(context, urlString, params, handler);
                    requestHandleWraper.setProxy(realHandle);
                } else {
                    try {
                        handler.setRequestURI((new URL(urlString)).toURI());
                    } catch (MalformedURLException e) {
                        SeuLogUtil.error(e);
                    } catch (URISyntaxException e) {
                        SeuLogUtil.error(e);
                    }
                    handler.sendFailureMessage(2001, new Header[0], null, null);
                    handler.sendFinishMessage();
                }
            });
        } else {
            requestHandle = client.get(context, urlString, params, handler);
        }
        // Example: an overtime of 10000 ms schedules the check 12000 ms later. In the deferred
        // case CancelTask receives the wrapper, so cancelling it reaches whatever proxy is set by
        // then.
        if (params.getOvertime() > 0) {
            CancelTask cancelTask = new CancelTask(requestHandle, handler);
            cancelTask.delay = params.getOvertime();
            AsyncUtil.getMainHandler().postDelayed(cancelTask, params.getOvertime() + 2000);
        }
        return requestHandle;
    }

    /**
     * Delegates with a null context.
     */
    public RequestHandle post(String urlString, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        return post(null, urlString, params, responseHandler);
    }

    /**
     * POST version of get: same login gating, cancel flag and 2001 failure path, but the real
     * request goes out through client.post.
     */
    public RequestHandle post(final Context context, final String urlString, final RequestParams params, final AsyncHttpResponseHandler handler) {
        Log.d("AsyncHttpClient", "Post: " + urlString);
        RequestHandle requestHandle;
        User currentUser = SeuMobileUtil.getCurrentUser();
        if (params.isNeedLogin() && currentUser != null) {
            final RequestHandleWraper requestHandleWraper = new RequestHandleWraper(null);
            requestHandle = requestHandleWraper;
            LoginService.getInstance().checkAuth(authSuccess -> {
                if (requestHandleWraper.hasCanceled) {// 请求已被主动取消时，发起后立即取消
                    client.post(context, urlString, params, handler).cancel(true);
                    return;
                }
                if (authSuccess) {
                    RequestHandle realHandle = client.post(context, urlString, params, handler);
                    requestHandleWraper.setProxy(realHandle);
                } else {
                    try {
                        handler.setRequestURI((new URL(urlString)).toURI());
                    } catch (MalformedURLException e) {
                        SeuLogUtil.error(e);
                    } catch (URISyntaxException e) {
                        SeuLogUtil.error(e);
                    }
                    handler.sendFailureMessage(2001, new Header[0], null, null);
                    handler.sendFinishMessage();
                }
            });
        } else {
            requestHandle = client.post(context, urlString, params, handler);
        }
        return requestHandle;
    }

    /**
     * POST version of getDelay: auth is checked for any signed-in user, and a positive overtime
     * arms the same CancelTask watchdog.
     */
    public RequestHandle postDelay(final Context context, final String urlString, final RequestParams params, final AsyncHttpResponseHandler handler) {
        RequestHandle requestHandle;
        User currentUser = SeuMobileUtil.getCurrentUser();
        if (currentUser != null) {
            final RequestHandleWraper requestHandleWraper = new RequestHandleWraper(null);
            requestHandle = requestHandleWraper;
            LoginService.getInstance().checkAuth(authSuccess -> {
                if (requestHandleWraper.hasCanceled) {// 请求已被主动取消时，发起后立即取消
                    client.post(context, urlString, params, handler).cancel(true);
                    return;
                }
                if (authSuccess) {
                    RequestHandle realHandle = client.post(context, urlString, params, handler);
                    requestHandleWraper.setProxy(realHandle);
                } else {
                    try {
                        handler.setRequestURI((new URL(urlString)).toURI());
                    } catch (MalformedURLException e) {
                        SeuLogUtil.error(e);
                    } catch (URISyntaxException e) {
                        SeuLogUtil.error(e);
                    }
                    handler.sendFailureMessage(2001, new Header[0], null, null);
                    handler.sendFinishMessage();
                }
            });
        } else {
            requestHandle = client.post(context, urlString, params, handler);
        }
        if (params.getOvertime() > 0) {
            CancelTask cancelTask = new CancelTask(requestHandle, handler);
            cancelTask.delay = params.getOvertime();
            // The extra 2000 ms added to the post delay is taken off again inside CancelTask.run,
            // so the idle threshold there is overtime minus 2000 ms.
            AsyncUtil.getMainHandler().postDelayed(cancelTask, params.getOvertime() + 2000);
        }
        return requestHandle;
    }

    /**
     * Cancels, with interruption, every request the library client has registered under this
     * context.
     */
    public void cancelByContext(Context context) {
        client.cancelRequests(context, true);
    }

    /**
     * Accepts both real handles and the wrapper; cancelling the wrapper also flags an auth
     * callback that has not yet run.
     */
    public void cancel(RequestHandle requestHandle) {
        requestHandle.cancel(true);
    }

    /**
     * Returns the cookie store the wrapped client uses for its requests.
     */
    public CookieStore cookieStore() {
        return client.getCookieStore();
    }


    /**
     * Handle returned before the real request exists. It records cancellation and forwards every
     * cancel and status query to the current proxy, which is a RequestHandle built on null until
     * setProxy supplies the live one.
     */
    static class RequestHandleWraper extends RequestHandle {
        /**
         * Set by cancel and read by the auth callback; once it is true, the callback sends the
         * request only to cancel it at once.
         */
        private boolean hasCanceled;
        private RequestHandle proxy;


        public RequestHandleWraper(AsyncHttpRequest request) {
            super(request);
            proxy = new RequestHandle(null);
        }

        public RequestHandle getProxy() {
            return proxy;
        }

        public void setProxy(RequestHandle proxy) {
            this.proxy = proxy;
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            // The flag is set before forwarding, so a cancel issued while auth is pending still
            // stops the request when the callback runs.
            hasCanceled = true;
            return proxy.cancel(mayInterruptIfRunning);
        }

        @Override
        public boolean isFinished() {
            return proxy.isFinished();
        }

        @Override
        public boolean isCancelled() {
            return proxy.isCancelled();
        }

        @Override
        public boolean shouldBeGarbageCollected() {
            return proxy.shouldBeGarbageCollected();
        }
    }

    /**
     * Watchdog posted on the main handler by getDelay and postDelay. It runs once and cancels the
     * request only if the request is still active and the response handler has been idle long
     * enough.
     */
    static class CancelTask implements Runnable {
        private RequestHandle requestHandle;
        private AsyncHttpResponseHandler responseHandler;
        /**
         * Overtime from the request params, in milliseconds; the caller sets it directly after
         * construction.
         */
        private long delay;

        public CancelTask(RequestHandle requestHandle, AsyncHttpResponseHandler responseHandler) {
            this.requestHandle = requestHandle;
            this.responseHandler = responseHandler;
        }

        @Override
        public void run() {
            if (!requestHandle.isCancelled() && !requestHandle.isFinished()) {
                // Idle time counts from the handler's last activity, not from when the request was
                // sent. With delay 10000, a run at 12000 ms cancels only if nothing happened for
                // at least 8000 ms, so a request that is still receiving data is left alone.
                if (System.currentTimeMillis() - responseHandler.getLastActiveTime() >= delay - 2000) {
                    requestHandle.cancel(true);
                    // The toast appears only when this task is what cancelled the request.
                    ToastUtil.show("请求超时，请重试");
                }
            }
        }
    }
}
