// Stands in for the app's patched loopj AsyncHttpClient (android-async-http 1.4.9 plus init() and getCookieStore());
// written from the app's calls. Requests run through the served loopj AsyncHttpRequest/RetryHandler on a
// cz.msebera DefaultHttpClient.
package com.loopj.android.http;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cz.msebera.android.httpclient.HttpVersion;
import cz.msebera.android.httpclient.client.CookieStore;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.RedirectHandler;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.client.protocol.ClientContext;
import cz.msebera.android.httpclient.conn.params.ConnManagerParams;
import cz.msebera.android.httpclient.conn.scheme.PlainSocketFactory;
import cz.msebera.android.httpclient.conn.scheme.Scheme;
import cz.msebera.android.httpclient.conn.scheme.SchemeRegistry;
import cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.impl.conn.tsccm.ThreadSafeClientConnManager;
import cz.msebera.android.httpclient.params.BasicHttpParams;
import cz.msebera.android.httpclient.params.HttpConnectionParams;
import cz.msebera.android.httpclient.params.HttpParams;
import cz.msebera.android.httpclient.params.HttpProtocolParams;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;
import cz.msebera.android.httpclient.protocol.SyncBasicHttpContext;

public class AsyncHttpClient {
    public static final String LOG_TAG = "AsyncHttpClient";
    private static final int DEFAULT_TIMEOUT = 10 * 1000;
    private static final int DEFAULT_MAX_CONNECTIONS = 10;

    /** The log the served loopj classes write to. */
    public static LogInterface log = new LogHandler();

    private final ThreadSafeClientConnManager connectionManager;
    private final DefaultHttpClient httpClient;
    private final HttpContext httpContext = new SyncBasicHttpContext(new BasicHttpContext());
    private final ExecutorService threadPool = Executors.newCachedThreadPool();
    /** The requests started for each Context, so a screen can cancel its own. */
    private final Map<Context, List<RequestHandle>> requestMap =
            Collections.synchronizedMap(new WeakHashMap<Context, List<RequestHandle>>());

    public AsyncHttpClient() {
        HttpParams params = new BasicHttpParams();
        ConnManagerParams.setTimeout(params, DEFAULT_TIMEOUT);
        HttpConnectionParams.setConnectionTimeout(params, DEFAULT_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, DEFAULT_TIMEOUT);
        HttpConnectionParams.setTcpNoDelay(params, true);
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        connectionManager = new ThreadSafeClientConnManager(params, registry);
        connectionManager.setMaxTotal(DEFAULT_MAX_CONNECTIONS);
        connectionManager.setDefaultMaxPerRoute(DEFAULT_MAX_CONNECTIONS);
        // Unlike loopj's constructor, no interceptors are added to ask for gzip or to inflate gzip
        // replies.
        httpClient = new DefaultHttpClient(connectionManager, params);
        httpClient.setHttpRequestRetryHandler(new RetryHandler(5, 1500));
    }

    /** Ends the set-up: from here on the client keeps its cookies in one store, shared by every request. */
    public void init() {
        httpContext.setAttribute(ClientContext.COOKIE_STORE, httpClient.getCookieStore());
    }

    /** The cookies this client has received (and sends back). */
    public CookieStore getCookieStore() {
        return httpClient.getCookieStore();
    }

    public HttpClient getHttpClient() {
        return httpClient;
    }

    public void setRedirectHandler(RedirectHandler redirectHandler) {
        httpClient.setRedirectHandler(redirectHandler);
    }

    public void setUserAgent(String userAgent) {
        HttpProtocolParams.setUserAgent(httpClient.getParams(), userAgent);
    }

    public void setMaxConnections(int maxConnections) {
        connectionManager.setMaxTotal(maxConnections);
        connectionManager.setDefaultMaxPerRoute(maxConnections);
    }

    public void setConnectTimeout(int value) {
        ConnManagerParams.setTimeout(httpClient.getParams(), value);
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), value);
    }

    public void setResponseTimeout(int value) {
        HttpConnectionParams.setSoTimeout(httpClient.getParams(), value);
    }

    public void setMaxRetriesAndTimeout(int retries, int timeout) {
        httpClient.setHttpRequestRetryHandler(new RetryHandler(retries, timeout));
    }

    public RequestHandle get(Context context, String url, RequestParams params, ResponseHandlerInterface responseHandler) {
        String full = toURI(url).toASCIIString();
        String query = params == null ? "" : params.getParamString();
        if (query.length() > 0) {
            full += (full.contains("?") ? "&" : "?") + query;
        }
        return sendRequest(new cz.msebera.android.httpclient.client.methods.HttpGet(full), responseHandler, context);
    }

    public RequestHandle post(Context context, String url, RequestParams params, ResponseHandlerInterface responseHandler) {
        HttpPost post = new HttpPost(toURI(url));
        if (params != null) {
            try {
                post.setEntity(params.getEntity(responseHandler));
            } catch (IOException e) {
                // Loopj reports such a failure but still sends the request without a body; here
                // failure and finish are sent and no request runs, the handle wrapping null.
                responseHandler.sendFailureMessage(0, null, null, e);
                responseHandler.sendFinishMessage();
                return new RequestHandle(null);
            }
        }
        return sendRequest(post, responseHandler, context);
    }

    /** Cancels the requests started with this Context that are still running. */
    public void cancelRequests(Context context, boolean mayInterruptIfRunning) {
        // A null Context returns silently, where loopj logs an error.
        if (context == null) {
            return;
        }
        // Handles are cancelled on the calling thread, main thread too; loopj hands this to its
        // thread pool when called on the main looper.
        List<RequestHandle> handles = requestMap.remove(context);
        if (handles != null) {
            synchronized (handles) {
                for (RequestHandle handle : handles) {
                    handle.cancel(mayInterruptIfRunning);
                }
            }
        }
    }

    /**
     * The handler's synchronous mode is not checked: loopj throws IllegalArgumentException for a
     * synchronous handler that does not use the pool thread, while here every handler runs on the
     * pool.
     */
    protected RequestHandle sendRequest(HttpUriRequest uriRequest, ResponseHandlerInterface responseHandler, Context context) {
        responseHandler.setRequestHeaders(uriRequest.getAllHeaders());
        responseHandler.setRequestURI(uriRequest.getURI());
        // a context of the request's own (the connection and route of one request are not another's), over the
        // client's, which holds the shared cookie store
        AsyncHttpRequest request = new AsyncHttpRequest(httpClient, new BasicHttpContext(httpContext), uriRequest, responseHandler);
        threadPool.submit(request);
        RequestHandle handle = new RequestHandle(request);
        if (context != null) {
            List<RequestHandle> handles;
            synchronized (requestMap) {
                handles = requestMap.get(context);
                if (handles == null) {
                    handles = Collections.synchronizedList(new ArrayList<RequestHandle>());
                    requestMap.put(context, handles);
                }
            }
            synchronized (handles) {
                for (Iterator<RequestHandle> it = handles.iterator(); it.hasNext(); ) {
                    if (it.next().shouldBeGarbageCollected()) {
                        it.remove();
                    }
                }
                handles.add(handle);
            }
        }
        return handle;
    }

    /** A URL as given when it is a valid URI, else with its illegal characters (spaces, CJK...) quoted. */
    private static URI toURI(String url) {
        try {
            return URI.create(url);
        } catch (IllegalArgumentException notEncoded) {
            try {
                URL u = new URL(url);
                return new URI(u.getProtocol(), u.getUserInfo(), u.getHost(), u.getPort(), u.getPath(), u.getQuery(), u.getRef());
            } catch (Exception e) {
                throw notEncoded;
            }
        }
    }

    public static void silentCloseInputStream(InputStream is) {
        try {
            if (is != null) {
                is.close();
            }
        } catch (IOException e) {
            log.w(LOG_TAG, "Cannot close input stream", e);
        }
    }

    public static void silentCloseOutputStream(OutputStream os) {
        try {
            if (os != null) {
                os.close();
            }
        } catch (IOException e) {
            log.w(LOG_TAG, "Cannot close output stream", e);
        }
    }
}
