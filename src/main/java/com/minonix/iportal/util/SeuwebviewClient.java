/*
 * WebView client that refuses any page whose TLS certificate check fails, logging the error and
 * cancelling the load.
 */
package com.minonix.iportal.util;

import android.net.http.SslError;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSWebViewClient;

@NBSInstrumented
public class SeuwebviewClient extends NBSWebViewClient
{
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
    {
        Log.e("devlog", "onReceivedSslError: " + error.toString());
        // Cancelling instead of proceeding stops the page from loading.
        handler.cancel();
    }
}
