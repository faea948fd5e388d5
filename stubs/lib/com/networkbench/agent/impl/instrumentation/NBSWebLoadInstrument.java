// Stand-in for the Tingyun (networkbench) monitoring agent, whose hooks were woven into the app's bytecode:
// the woven-in WebView.setWebViewClient() call. It sets the client on the view itself.
package com.networkbench.agent.impl.instrumentation;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class NBSWebLoadInstrument {
    public static void setWebViewClient(WebView view, WebViewClient client) {
        view.setWebViewClient(client);
    }
}
