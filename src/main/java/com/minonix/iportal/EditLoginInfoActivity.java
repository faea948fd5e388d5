/*
 * Loads the "editUrl" page in a WebView with JavaScript and DOM storage turned on and exposes a
 * bridge object to it. When the page calls closeWindow, the string it passes is returned as
 * RESULT_OK and the activity finishes. Back steps through the page history before leaving.
 * onCreate uses webView right after super.onCreate, so initWidght must already have set it by
 * then.
 */
package com.minonix.iportal;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The server's page where a user must complete or change the account data before logging in
 * (login answer 401 with loginErrCode 20003 and an actionUrl). Extras: "editUrl" the page,
 * "title" the title. The page ends with the JS call {@code editLoginInfo.closeWindow(result)};
 * the result ("success": log in again with the same data, "reLogin": enter the password again) goes
 * back to the login screen as the extra "webViewResult".
 */
public class EditLoginInfoActivity extends SudyActivity {

    private WebView webView;

    @Override
    protected void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_edit_login_info);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void initWidght() {
        super.initWidght();
        String title = getIntent().getStringExtra("title");
        // A missing title shows as an empty title instead of failing.
        setTitleName(title == null ? "" : title);
        setTitleBack(true, 0);
        webView = (WebView) findViewById(R.id.edit_login_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain client makes links open inside this WebView rather than in an outside browser.
        webView.setWebViewClient(new WebViewClient());
        // The page reaches the bridge as window.editLoginInfo. Only methods marked
        // @JavascriptInterface are callable from it.
        webView.addJavascriptInterface(new EditLoginInfoJs(), "editLoginInfo");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("editUrl");
        // Without a URL the page stays blank, and only back leaves.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            // Leaving by back sets no result, so the caller gets a cancel with no data.
            super.onBackPressed();
        }
    }

    private void close(String result) {
        Intent data = new Intent();
        data.putExtra("webViewResult", result);
        setResult(RESULT_OK, data);
        finish();
    }

    private class EditLoginInfoJs {
        @JavascriptInterface
        public void closeWindow(final String result) {
            // Bridge calls come in on a WebView background thread, so setting the result and
            // finishing is moved to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    close(result);
                }
            });
        }
    }
}
