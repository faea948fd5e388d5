// Stand-in for the Tingyun (networkbench) monitoring agent, whose hooks were woven into the app's bytecode:
// the page-progress hook woven into WebChromeClient.onProgressChanged. It records nothing.
package com.networkbench.agent.impl.instrumentation;

import android.webkit.WebView;

public class NBSWebChromeClient {
    public static void initJSMonitor(WebView view, int progress) {
    }
}
