/*
 * OkHttp interceptor that repeats a request when it throws or returns a non-2xx response, sleeping
 * retryInterval milliseconds on each loop pass. doRequest turns an exception from the first
 * attempt into a null response and keeps it in failure. intercept rethrows that exception only if
 * no response exists at the end. The settings come from the nested Builder.
 */
package com.Telnelio.TunnelSdk.utils.tool;

import android.util.Log;

import java.io.IOException;
import java.io.InterruptedIOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class MyOkHttpRetryInterceptor implements Interceptor {

    public int executionCount;
    private long retryInterval;
    /**
     * Shared by every call through this instance; holds the latest exception caught in doRequest.
     */
    private IOException failure;

    MyOkHttpRetryInterceptor(Builder builder) {
        this.executionCount = builder.executionCount;
        this.retryInterval = builder.retryInterval;
    }

    /**
     * Only the first attempt goes through here; later attempts call chain.proceed directly, so
     * their exceptions reach the caller.
     */
    private Response doRequest(Chain chain, Request request) {
        Response response = null;
        try {
            response = chain.proceed(request);
        } catch (Exception e) {
            Log.i("doRequest", "doRequest: "+e.toString());
            // Non-IO exceptions are wrapped so that intercept can rethrow them under its
            // IOException signature.
            failure = e instanceof IOException ? (IOException) e : new IOException(e);
            //一但发生异常这里必须返回null否则无法重试
        }
        return response;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        Response response = doRequest(chain, request);
        int retryNum = 0;
        // The counter advances on every pass, but a new request is sent only once retryNum reaches
        // executionCount. With the defaults of 3 and 1000 ms, a call that keeps failing sleeps 4
        // times (4000 ms) and sends 3 requests in total: the first, then at retryNum 3 and 4.
        while ((response == null || !response.isSuccessful()) && retryNum <= executionCount) {
            MyLog.v(
                    "EnSDK-number of request retries：",
                    retryNum
            );

            final long nextInterval = getRetryInterval();
            if (nextInterval != 0L) {
                try {
                    MyLog.v(
                            "EnSDK-number Wait for {}",
                            nextInterval
                    );
                    Thread.sleep(nextInterval);
                } catch (final InterruptedException e) {
                    // Restores the interrupt flag before reporting the interruption as an I/O
                    // error.
                    Thread.currentThread().interrupt();
                    throw new InterruptedIOException();
                }
            }
            retryNum++;
            if (retryNum>=executionCount){
                if (response != null) {
                    // Closes the failed response before replacing it.
                    response.close();
                }
                response = chain.proceed(request);
            }
        }

        // Reached with null only when doRequest failed and no later request was sent; e.g. a
        // negative executionCount skips the loop.
        if (response == null) {
            throw failure;
        }
        return response;
    }

    public long getRetryInterval() {
        return retryInterval;
    }

    public static final class Builder {

        //重试次数默认3次
        private int executionCount = 3;
        //重试时间 默认1000毫秒
        private long retryInterval = 1000L;

        public Builder() {
        }

        public Builder executionCount(int executionCount) {
            this.executionCount = executionCount;
            return this;
        }

        public Builder retryInterval(long retryInterval) {
            this.retryInterval = retryInterval;
            return this;
        }

        public MyOkHttpRetryInterceptor build() {
            return new MyOkHttpRetryInterceptor(this);
        }
    }
}
