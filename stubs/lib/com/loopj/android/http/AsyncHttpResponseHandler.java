// Stands in for the app's patched loopj AsyncHttpResponseHandler (android-async-http 1.4.9 plus the time of the
// last activity, which the app's time-out watchdog reads); written from the app's calls and from what the served
// handler subclasses (Text/Json/File...HttpResponseHandler) and AsyncHttpRequest use.
package com.loopj.android.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.StatusLine;
import cz.msebera.android.httpclient.client.HttpResponseException;

public abstract class AsyncHttpResponseHandler implements ResponseHandlerInterface {
    public static final String DEFAULT_CHARSET = "UTF-8";
    public static final String UTF8_BOM = "\uFEFF";
    protected static final int SUCCESS_MESSAGE = 0;
    protected static final int FAILURE_MESSAGE = 1;
    protected static final int START_MESSAGE = 2;
    protected static final int FINISH_MESSAGE = 3;
    protected static final int PROGRESS_MESSAGE = 4;
    protected static final int RETRY_MESSAGE = 5;
    protected static final int CANCEL_MESSAGE = 6;
    protected static final int BUFFER_SIZE = 4096;
    private static final String LOG_TAG = "AsyncHttpRH";

    private String responseCharset = DEFAULT_CHARSET;
    private Handler handler;
    private Looper looper;
    private boolean useSynchronousMode;
    private boolean usePoolThread;
    private URI requestURI;
    private Header[] requestHeaders;
    private Object tag;
    /** When this handler last heard of its request (created, started, progress, retry, result). */
    private volatile long lastActiveTime = System.currentTimeMillis();

    /** Callbacks run on the looper of the creating thread, or on the request's thread when it has none. */
    public AsyncHttpResponseHandler() {
        this(null);
    }

    public AsyncHttpResponseHandler(Looper looper) {
        this.looper = looper == null ? Looper.myLooper() : looper;
        setUseSynchronousMode(false);
        setUsePoolThread(false);
    }

    /** With usePoolThread the callbacks run on the request's own thread. */
    public AsyncHttpResponseHandler(boolean usePoolThread) {
        setUsePoolThread(usePoolThread);
        if (!usePoolThread) {
            looper = Looper.myLooper();
            setUseSynchronousMode(false);
        }
    }

    public long getLastActiveTime() {
        return lastActiveTime;
    }

    private void touch() {
        lastActiveTime = System.currentTimeMillis();
    }

    @Override public Object getTag() { return tag; }
    @Override public void setTag(Object tag) { this.tag = tag; }
    @Override public URI getRequestURI() { return requestURI; }
    @Override public void setRequestURI(URI requestURI) { this.requestURI = requestURI; }
    @Override public Header[] getRequestHeaders() { return requestHeaders; }
    @Override public void setRequestHeaders(Header[] requestHeaders) { this.requestHeaders = requestHeaders; }
    @Override public boolean getUseSynchronousMode() { return useSynchronousMode; }
    @Override public boolean getUsePoolThread() { return usePoolThread; }

    @Override
    public void setUseSynchronousMode(boolean sync) {
        // loopj logs a warning when it forces synchronous mode because there is no looper. This
        // stub switches silently.
        if (!sync && looper == null) {
            // No looper to post to: deliver on the calling thread.
            sync = true;
        }
        if (!sync && handler == null) {
            final AsyncHttpResponseHandler self = this;
            handler = new Handler(looper) {
                @Override
                public void handleMessage(Message msg) {
                    self.handleMessage(msg);
                }
            };
        } else if (sync && handler != null) {
            handler = null;
        }
        useSynchronousMode = sync;
    }

    @Override
    public void setUsePoolThread(boolean pool) {
        if (pool) {
            looper = null;
            handler = null;
        }
        usePoolThread = pool;
    }

    public String getCharset() {
        return responseCharset == null ? DEFAULT_CHARSET : responseCharset;
    }

    public void setCharset(String charset) {
        responseCharset = charset;
    }

    public void onProgress(long bytesWritten, long totalSize) {
    }

    public void onStart() {
    }

    public void onFinish() {
    }

    @Override
    public void onPreProcessResponse(ResponseHandlerInterface instance, HttpResponse response) {
    }

    @Override
    public void onPostProcessResponse(ResponseHandlerInterface instance, HttpResponse response) {
    }

    public abstract void onSuccess(int statusCode, Header[] headers, byte[] responseBody);

    public abstract void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error);

    public void onRetry(int retryNo) {
    }

    public void onCancel() {
    }

    /** A callback threw: the fault is the app's, so it is not swallowed. */
    public void onUserException(Throwable error) {
        Log.e(LOG_TAG, "callback threw", error);
        throw new RuntimeException(error);
    }

    @Override
    public final void sendProgressMessage(long bytesWritten, long bytesTotal) {
        touch();
        sendMessage(obtainMessage(PROGRESS_MESSAGE, new Object[]{bytesWritten, bytesTotal}));
    }

    @Override
    public final void sendSuccessMessage(int statusCode, Header[] headers, byte[] responseBytes) {
        touch();
        sendMessage(obtainMessage(SUCCESS_MESSAGE, new Object[]{statusCode, headers, responseBytes}));
    }

    @Override
    public final void sendFailureMessage(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
        touch();
        sendMessage(obtainMessage(FAILURE_MESSAGE, new Object[]{statusCode, headers, responseBody, throwable}));
    }

    @Override
    public final void sendStartMessage() {
        touch();
        sendMessage(obtainMessage(START_MESSAGE, null));
    }

    @Override
    public final void sendFinishMessage() {
        touch();
        sendMessage(obtainMessage(FINISH_MESSAGE, null));
    }

    @Override
    public final void sendRetryMessage(int retryNo) {
        touch();
        sendMessage(obtainMessage(RETRY_MESSAGE, new Object[]{retryNo}));
    }

    @Override
    public final void sendCancelMessage() {
        sendMessage(obtainMessage(CANCEL_MESSAGE, null));
    }

    /** Dispatches one message to its callback, on the thread that delivers it. */
    protected void handleMessage(Message message) {
        try {
            Object[] data = message.obj instanceof Object[] ? (Object[]) message.obj : null;
            // loopj first checks that a message carries enough values and logs and skips one that
            // does not. This stub indexes the array straight away, so a null or short payload
            // throws inside the try, and onUserException rethrows it.
            switch (message.what) {
                case SUCCESS_MESSAGE:
                    onSuccess((Integer) data[0], (Header[]) data[1], (byte[]) data[2]);
                    break;
                case FAILURE_MESSAGE:
                    onFailure((Integer) data[0], (Header[]) data[1], (byte[]) data[2], (Throwable) data[3]);
                    break;
                case START_MESSAGE:
                    onStart();
                    break;
                case FINISH_MESSAGE:
                    onFinish();
                    break;
                case PROGRESS_MESSAGE:
                    // In loopj an exception thrown by onProgress is only logged. Here it reaches
                    // onUserException and is rethrown like that of any other callback.
                    onProgress((Long) data[0], (Long) data[1]);
                    break;
                case RETRY_MESSAGE:
                    onRetry((Integer) data[0]);
                    break;
                case CANCEL_MESSAGE:
                    onCancel();
                    break;
                default:
                    break;
            }
        } catch (Throwable error) {
            onUserException(error);
        }
    }

    protected void sendMessage(Message msg) {
        if (getUseSynchronousMode() || handler == null) {
            handleMessage(msg);
        } else if (!Thread.currentThread().isInterrupted()) {
            handler.sendMessage(msg);
        }
    }

    protected void postRunnable(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        if (getUseSynchronousMode() || handler == null) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    protected Message obtainMessage(int responseMessageId, Object responseMessageData) {
        Message msg = handler != null ? handler.obtainMessage() : new Message();
        msg.what = responseMessageId;
        msg.obj = responseMessageData;
        return msg;
    }

    /** Reads the response and reports it: a status of 300 or more is a failure. */
    @Override
    public void sendResponseMessage(HttpResponse response) throws IOException {
        if (Thread.currentThread().isInterrupted()) {
            return;
        }
        StatusLine status = response.getStatusLine();
        byte[] body = getResponseData(response.getEntity());
        if (Thread.currentThread().isInterrupted()) {
            return;
        }
        if (status.getStatusCode() >= 300) {
            sendFailureMessage(status.getStatusCode(), response.getAllHeaders(), body,
                    new HttpResponseException(status.getStatusCode(), status.getReasonPhrase()));
        } else {
            sendSuccessMessage(status.getStatusCode(), response.getAllHeaders(), body);
        }
    }

    /** The whole body, with progress reported as it arrives; null when there is none. */
    byte[] getResponseData(HttpEntity entity) throws IOException {
        if (entity == null) {
            return null;
        }
        InputStream in = entity.getContent();
        if (in == null) {
            return null;
        }
        long length = entity.getContentLength();
        if (length > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("HTTP entity too large to be buffered in memory");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(length > 0 ? (int) length : BUFFER_SIZE);
        // loopj catches an OutOfMemoryError while buffering the body and throws an IOException in
        // its place. This stub lets the error propagate.
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            long count = 0;
            int n;
            while ((n = in.read(buffer)) != -1 && !Thread.currentThread().isInterrupted()) {
                out.write(buffer, 0, n);
                count += n;
                sendProgressMessage(count, length <= 0 ? 1 : length);
            }
        } finally {
            AsyncHttpClient.silentCloseInputStream(in);
        }
        return out.toByteArray();
    }
}
