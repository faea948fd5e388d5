/*
 * Wraps the platform WebView into the app's page host: it sets up settings, filters and redirects
 * navigation, injects a bridge script after each page load, and handles downloads, file choosing,
 * geolocation prompts and image long-presses. The window id in curWindowId decides which database
 * record supplies the URL scope, the title and the per-app script, and which error page is shown.
 * Callers should open pages through loadUrl(url, windowId), which sets that id, rebuilds extras
 * from the query string and runs appInit before loading. onPageFinished then reads extras,
 * injectJs and the window id to build the page context, and callJs pairs each script with a
 * receiver through jsInterface.
 */
package com.minonix.iportal.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewDatabase;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.minonix.iportal.R;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.app.MicroApp;
import com.minonix.iportal.db.index.Component;
import com.minonix.iportal.db.user.User;
import com.minonix.iportal.events.BusProvider;
import com.minonix.iportal.service.LoginService;
import com.minonix.iportal.service.async.AsyncUtil;
import com.minonix.iportal.service.js.JsCompress;
import com.minonix.iportal.service.js.FileChooseActivity;
import com.minonix.iportal.service.js.JSAddress;
import com.minonix.iportal.service.js.JsInterface;
import com.minonix.iportal.service.js.ParameterPipe;
import com.minonix.iportal.service.login.LoginRedirectHandler;
import com.minonix.iportal.stream.CountOutputStream;
import com.minonix.iportal.service.xmpp.ParameterMap;
import com.minonix.iportal.ui.common.CommonProgressDialog;
import com.minonix.iportal.util.constant.ConfigConstant;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as its own long-click listener so that long-presses on images can be reported to a
 * LongClickCallBack.
 */
@SuppressLint("DefaultLocale")
public class SeuWebView extends WebView implements View.OnLongClickListener {
    /**
     * A complete user-agent string ending in the same version token that initSeu appends to the
     * platform's default agent.
     */
    public static final String USER_AGENT = "Mozilla/5.0 (Linux; U; Android 4.0.2; en-us; Galaxy Nexus Build/ICL53F) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30 iPortal/26";
    private ProgressBar progressBar;
    private TextView titleView;
    private String mTitle;
    private String defaultTitle;
    /**
     * Parsed by JSAddress into a protocol and a path; the code treats protocols "a" and "m" as a
     * MicroApp id and "w" as a Component id.
     */
    private String curWindowId = "w:0";
    /**
     * Sent to the page as the "extras" part of the injected context; loadUrl(url, windowId)
     * replaces it whenever the URL has a query string.
     */
    private JSONObject extras = new JSONObject();
    /**
     * Asked in insertion order by closeWebview, which stops at the first listener that returns
     * true.
     */
    private List<CloseListener> closeListeners = new ArrayList<CloseListener>();
    /**
     * Per-app script set by appInit, already wrapped in try/catch and compressed; it is run on
     * every finished non-about page before the bridge script.
     */
    private String injectJs;
    /**
     * Created at the end of initSeu and registered again after every page load; it also holds the
     * receivers that callJs registers.
     */
    private JsInterface jsInterface;
    /**
     * Set while a background login retry is running, so further login URLs are swallowed until its
     * finally block clears it.
     */
    private boolean isloading;

    private LongClickCallBack mCallBack;

    /**
     * Incremented by each callJs and never reset, so each pending evaluation gets its own receiver
     * key.
     */
    private int receiverId;

    /**
     * Each of the three constructors defers all configuration to initSeu, so behaviour is the same
     * whichever one layout inflation uses.
     */
    public SeuWebView(Context context) {
        super(context);
        initSeu(this);
    }

    public SeuWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSeu(this);
    }

    public SeuWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSeu(this);
    }

    public TextView getTitleView() {
        return titleView;
    }

    public void setTitleView(TextView titleView) {
        this.titleView = titleView;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public String getDefaultTitle() {
        return defaultTitle;
    }

    public void setDefaultTitle(String defaultTitle) {
        this.defaultTitle = defaultTitle;
    }

    /**
     * Adds a single item with the given id and label; its click handler returns false, so the
     * click is not consumed here.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo, final int copy,
                                    String menuString) {

        MenuItem menuitem = menu.add(Menu.FIRST, copy, 0, menuString);
        menuitem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == copy) {
                }
                return false;
            }
        });
    }

    // Registers http/https as local schemes through the legacy WebView core, via reflection.
    public void enablecrossdomain() {
        // If the private field or native method cannot be found, the exception is logged and the
        // view keeps its normal settings.
        try {
            Field field;
            field = WebView.class.getDeclaredField("mWebViewCore");
            field.setAccessible(true);
            Object webviewcore = field.get(this);
            Method method = webviewcore.getClass().getDeclaredMethod(
                    "nativeRegisterURLSchemeAsLocal", String.class);
            method.setAccessible(true);
            method.invoke(webviewcore, "http");
            method.invoke(webviewcore, "https");
        } catch (Exception e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
    }

    /**
     * Reflection path for Jelly Bean and later: it reads mProvider, then mWebViewCore and the
     * mNativeClass handle from it, and calls the two-argument registration with that handle; any
     * exception is ignored.
     */
    public void enablecrossdomain41() {
        try {
            Field webviewclassic_field;
            webviewclassic_field = WebView.class.getDeclaredField("mProvider");
            webviewclassic_field.setAccessible(true);
            Object webviewclassic = webviewclassic_field.get(this);

            Field webviewcore_field;
            webviewcore_field = webviewclassic.getClass().getDeclaredField("mWebViewCore");
            webviewcore_field.setAccessible(true);
            Object mWebViewCore = webviewcore_field.get(webviewclassic);

            Field nativeclass_field;
            nativeclass_field = webviewclassic.getClass().getDeclaredField("mNativeClass");
            nativeclass_field.setAccessible(true);
            Object mNativeClass = nativeclass_field.get(webviewclassic);

            Method method = mWebViewCore.getClass().getDeclaredMethod(
                    "nativeRegisterURLSchemeAsLocal", int.class, String.class);
            method.setAccessible(true);
            method.invoke(mWebViewCore, mNativeClass, "http");
            method.invoke(mWebViewCore, mNativeClass, "https");
        } catch (Exception e) {
        }
    }

    /**
     * Applies all settings, clients and the JavaScript interface; the setting order matters only
     * where a client or interface must exist before the first page loads.
     */
    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    private void initSeu(WebView webView) {

        // From Lollipop onward third-party cookies are off by default, so they are enabled for
        // this view through the shared cookie manager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SeuMobileUtil.getCookieManager().setAcceptThirdPartyCookies(webView, true);
        }

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Strictly greater than Lollipop, so API 21 itself keeps the default mixed-content
        // behaviour.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        setOnLongClickListener(this);
        // Appends the version token to whatever agent the platform provides, rather than replacing
        // it with USER_AGENT.
        String ua = settings.getUserAgentString();
        ua += " iPortal/26";
        settings.setUserAgentString(ua);
        // Private app directories for web databases and geolocation data, created when missing
        // before their paths are given to the settings.
        File appCachePath = webView.getContext().getDir("dom-storage", Context.MODE_PRIVATE);
        File geoPath = webView.getContext().getDir("geolocation", Context.MODE_PRIVATE);
        if (!appCachePath.exists()) {
            appCachePath.mkdirs();
        }
        if (!geoPath.exists()) {
            geoPath.mkdirs();
        }
        settings.setDatabasePath(appCachePath.getAbsolutePath());
        settings.setNeedInitialFocus(false);
        settings.setAllowFileAccess(true);
        settings.setGeolocationEnabled(true);
        settings.setGeolocationDatabasePath(geoPath.getAbsolutePath());
        // The API level picks the reflection path for registering http/https as local schemes, and
        // also gates the file and content access settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(true);
            settings.setAllowUniversalAccessFromFileURLs(true);
            settings.setAllowContentAccess(true);
            enablecrossdomain41();
        } else {
            enablecrossdomain();
        }


        WebViewDatabase.getInstance(webView.getContext());
        // One client instance exists per view, so its caches and its redirect counter last for the
        // life of this view.
        webView.setWebViewClient(new WebViewClient() {
            private static final int MAX_COUNT = 5;
            private static final int MAX_TIME = 60 * 1000;
            // Compressed bridge script source, loaded lazily by getJsFile and kept after the first
            // successful read.
            private String jsFile;
            // Null means the scopes have not been loaded yet; an empty array means no restriction;
            // otherwise a URL must start with one of the entries.
            private String[] urlScopes;
            private LoginService preLogin = LoginService.getInstance();
            // Login redirects counted in the current window, and the time in milliseconds at which
            // that window ends.
            private int redrectCount = 0;
            private long time = 0;

            // Returning true stops the WebView from loading the URL itself. Checks run in order:
            // URL scope, the file-scheme guard, then dispatch by scheme.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String schema = url.substring(0, url.indexOf(":"));
                schema = schema.toLowerCase();
                if (!checkPermisson(url)) {
                    SeuLogUtil.error("View", "the current url is not in permission, load failed.");
                    return true;
                }
                // A file: URL may be opened only from a page that is itself a file: page;
                // String.valueOf turns a null current URL into "null", which fails the test.
                if ("file".equals(schema) && !String.valueOf(view.getUrl()).toLowerCase().startsWith("file:")) {
                    SeuLogUtil.error("View", "the current url is not in permission, load failed.");
                    return true;
                }
                // These schemes stay inside the view; every other scheme falls to the final branch
                // and is handed to the system.
                if ("http".equals(schema) || "https".equals(schema) || "javascript".equals(schema)
                        || "data".equals(schema) || "file".equals(schema) || "iportal-app".equals(schema)) {

                    // For "iportal-app:pkg?x=1" the package is "pkg" and the params are "x=1";
                    // without "?" all text after the colon is the package and params are empty.
                    if (schema.equals("iportal-app")) {
                        int queryIndex = url.indexOf("?");
                        String packageName = queryIndex == -1 ? url.substring(url.indexOf(":") + 1) : url.substring(url.indexOf(":") + 1, queryIndex);
                        String params = queryIndex == -1 ? "" : url.substring(queryIndex + 1);
                        // The query is stored under a key built from the package name, so the
                        // launched app's parameters persist even though they are not passed on the
                        // intent.
                        PreferenceUtil.getInstance(getContext()).saveCacheSys("PARAMS_" + packageName, params);
                        MicroApp foundApp = null;
                        // Only the first app whose package matches is used.
                        List<MicroApp> rs = AppOperationUtil.listEqPackage(packageName);
                        if (rs != null && rs.size() > 0) {
                            foundApp = rs.get(0);
                        }
                        final MicroApp app = foundApp;
                        if (app == null) {
                            ToastUtil.show("应用未安装");
                        } else {
                            // The hosting context must be a SudyActivity, otherwise this cast
                            // throws.
                            AppOperationUtil util = AppOperationUtil.getInstance((com.minonix.iportal.SudyActivity) getContext());
                            util.setOpenListener(new AppOpenListener() {
                                @Override
                                public void onOpenFailure() {
                                    // If the app fails to open, its record is removed through
                                    // uninstallApp.
                                    AppOperationUtil.uninstallApp(app, getContext());
                                }

                                @Override
                                public void onDelete() {
                                }
                            });
                            util.openAppMethod(app);
                        }
                        // The custom scheme is never loaded by the WebView, whether or not the app
                        // was found.
                        return true;
                    } else if (preLogin.isLoginUrl(url)) {
                        // Limits login redirects to MAX_COUNT within a MAX_TIME window
                        long currentTime = System.currentTimeMillis();
                        // Example: the first login URL at time t opens a window ending at t+60000
                        // with count 1; a sixth hit inside that window makes the count 6, above 5,
                        // so it is dropped; the first hit after the window starts the count again.
                        if (currentTime > time) {
                            redrectCount = 0;
                            time = currentTime + MAX_TIME;
                        }
                        redrectCount++;
                        if (redrectCount > MAX_COUNT) {
                            return true;
                        }
                        // Only one login retry runs at a time; a login URL that arrives while one
                        // is in flight is dropped, not queued.
                        if (SeuWebView.this.isloading) {
                            return true;
                        }
                        SeuWebView.this.isloading = true;

                        // Runs off the main thread: a redirect from the cookie check wins;
                        // otherwise a serial login is tried, and a non-"200" code swaps in a local
                        // error page, with type=nologin when no user is signed in. When the code
                        // is "200", the original login URL is loaded again.
                        AsyncUtil.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String loadUrl = url;
                                    URI reUrl = LoginRedirectHandler.checkCookie(new URI(url));
                                    if (reUrl != null) {
                                        loadUrl = reUrl.toURL().toString();
                                    } else {
                                        String returnCode = preLogin.tryLoginWithSerial(false);
                                        if (!"200".equals(returnCode)) {
                                            if (SeuMobileUtil.getCurrentUser() == null) {
                                                loadUrl = "file:///android_asset/www/loginerror.html?type=nologin";
                                            } else {
                                                loadUrl = "file:///android_asset/www/loginerror.html";
                                            }
                                        }
                                    }
                                    // An exception skips this load entirely, but the finally block
                                    // still clears isloading so later login URLs are handled.
                                    loadUrl(loadUrl);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    SeuLogUtil.error(e);
                                    return;
                                } finally {
                                    SeuWebView.this.isloading = false;
                                }
                            }

                            // WebView calls must run on the main thread, so the chosen URL is
                            // posted there instead of loaded from the worker.
                            private void loadUrl(final String url) {
                                AsyncUtil.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        view.loadUrl(url);
                                    }
                                });
                            }
                        });
                        return true;
                    }
                    // Allowed schemes that need no special handling are loaded by the WebView as
                    // usual.
                    return false;
                } else {
                    // Any other scheme opens through an ACTION_VIEW intent; when no activity can
                    // handle it, the error is logged, and the URL is still consumed.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    try {
                        getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        SeuLogUtil.error(e);
                    }
                    return true;
                }
            }

            // data, javascript and about URLs are always allowed. The scope list is read from the
            // database on first use for the current window id and cached, so later window id
            // changes do not reload it.
            private boolean checkPermisson(String url) {
                String schema = url.substring(0, url.indexOf(":"));
                schema = schema.toLowerCase();
                if ("data".equals(schema) || "javascript".equals(schema) || "about".equals(schema)) {
                    return true;
                }
                if (urlScopes == null) {
                    MicroApp urlApp = null;
                    try {
                        Dao<MicroApp, Long> appDao = DBHelper.getInstance(getContext()).getMicroAppDao();
                        Dao<Component, Long> dao = DBHelper.getInstance(getContext()).getComponentDao();
                        JSAddress address = new JSAddress(curWindowId);
                        String protocol = address.getProtocol();
                        // For app windows the path is the MicroApp id; for widget windows the
                        // Component is looked up, then the first app whose orginAppId equals the
                        // component's app id.
                        if (protocol.equals("a") || protocol.equals("m")) {
                            urlApp = appDao.queryForId(Long.parseLong(address.getPath()));
                        } else if (protocol.equals("w")) {
                            Component com = dao.queryForId(Long.parseLong(address.getPath()));
                            if (com == null) {
                                // A missing component allows the URL without caching a result, so
                                // the lookup runs again on the next check.
                                return true;
                            }
                            List<MicroApp> apps = appDao.queryForEq("orginAppId", com.getAppId());
                            if (apps == null || apps.size() == 0) {
                                urlApp = null;
                            } else {
                                urlApp = apps.get(0);
                            }
                        }
                        // An app with no scope, or no matching app, yields an empty list, which
                        // allows every URL.
                        if (urlApp == null || urlApp.getUrlScope() == null || urlApp.getUrlScope().length() == 0) {
                            urlScopes = new String[0];
                        } else {
                            urlScopes = urlApp.getUrlScope().split(",");
                        }
                    } catch (Exception e) {
                        SeuLogUtil.error(e);
                    }
                    // If a database error left the scopes unset, they become empty, so every URL
                    // is allowed from then on.
                    if (urlScopes == null) {
                        urlScopes = new String[0];
                    }
                }
                if (urlScopes == null || urlScopes.length == 0) {
                    return true;
                } else {
                    for (String urlscope : urlScopes) {
                        if (url.startsWith(urlscope)) {
                            return true;
                        }
                    }
                    return false;
                }
            }

            // A URL that permission rejects makes this callback throw; otherwise the resource
            // passes to the default handling.
            @Override
            public void onLoadResource(WebView view, String url) {
                if (!permission(url)) {
                    throw new RuntimeException("not permition this url! " + url);
                }
                super.onLoadResource(view, url);
            }

            // Registers the interface again, skips about: pages, runs injectJs first, then injects
            // the page context and bridge script, and finally posts a finish event on the bus.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                webView.addJavascriptInterface(jsInterface, "_suAndroidCall");
                if (url.startsWith("about:")) {
                    return;
                }
                if (injectJs != null && injectJs.trim().length() > 0) {
                    view.loadUrl("javascript:" + injectJs);
                }
                JSONObject json = new JSONObject();
                try {
                    // The library path points at a local HTTP server on Urls.HTTPPORT; the window
                    // size is the view's size in pixels when the page finishes.
                    json.put("libPath", "http://localhost:" + Urls.HTTPPORT + "/www/cordova.js");
                    json.put("windowId", getCurWindowId());
                    json.put("windowWidth", view.getWidth());
                    json.put("windowHeight", view.getHeight());
                    json.put("extras", extras);
                    String js = buildJs(json);
                    view.loadUrl("javascript:" + js);
                } catch (Exception e) {
                    SeuLogUtil.error(e);
                }
                BusProvider.getInstance().post("webviewfinish");
            }

            // Produces "(function(){if(window.iPortal){if(window.iPortal.isReady){return
            // true}window.iPortal.context = {...};<bridge> return true;}})();", so nothing runs
            // without window.iPortal, and the context and bridge are skipped once isReady is set.
            private String buildJs(JSONObject json) {
                StringBuilder builder = new StringBuilder();
                builder.append("(function(){if(window.iPortal){");
                builder.append("if(window.iPortal.isReady){return true}");
                builder.append("window.iPortal.context = ").append(json.toString()).append(";");
                builder.append(getJsFile());
                builder.append(" return true;}})();");
                return builder.toString();
            }

            // Reads the bridge source from assets in 1 KB chunks, decodes it as UTF-8 and
            // compresses it. On IOException it returns "" and leaves the cache empty, so the next
            // page tries again.
            private String getJsFile() {
                if (jsFile != null) {
                    return jsFile;
                }
                InputStream fileInput = null;
                try {
                    fileInput = new BufferedInputStream(SeuMobileUtil.getContext()
                            .getAssets().open("www/cordova-src.js"));
                    ByteArrayOutputStream out = new ByteArrayOutputStream(10 * 1024);
                    byte[] bytes = new byte[1024];
                    int len;
                    while ((len = fileInput.read(bytes)) != -1) {
                        out.write(bytes, 0, len);
                    }
                    jsFile = new String(out.toByteArray(), "UTF-8");
                    JsCompress jsCompress = new JsCompress();
                    jsFile = jsCompress.compress(jsFile);
                    return jsFile;
                } catch (IOException e) {
                    e.printStackTrace();
                    SeuLogUtil.error(e);
                } finally {
                    if (fileInput != null) {
                        try {
                            fileInput.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                            SeuLogUtil.error(e);
                        }
                    }
                }
                return "";
            }

            // Returns true for every URL, so onLoadResource always passes the resource on.
            private boolean permission(String url) {
                return true;
            }

            // Picks an error page by window protocol: "a" and "w" reload through loadUrl(url,
            // windowId), which keeps the id and reruns appInit; every other protocol, "m"
            // included, loads the app error page with the window id unchanged and without appInit.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                JSAddress address = new JSAddress(curWindowId);
                String protocol = address.getProtocol();
                if (protocol.equals("a")) {
                    loadUrl("file:///android_asset/www/error_app.html", curWindowId);
                } else if (protocol.equals("w")) {
                    loadUrl("file:///android_asset/www/error_widget.html", curWindowId);
                } else {
                    loadUrl("file:///android_asset/www/error_app.html");
                }
            }
        });
        // The chrome client handles file choosing, progress, titles and geolocation prompts.
        webView.setWebChromeClient(new Chrome());
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
                String lowUrl = url.toLowerCase();
                // "http" as a prefix also matches "https". HLS playlists, whose mimetype contains
                // "mpegurl", skip the dialog and go to an external viewer like non-HTTP URLs.
                if ((lowUrl.startsWith("http") || lowUrl.startsWith("https")) && mimetype.indexOf("mpegurl") == -1) {
                    AlertDialog dialog = new AlertDialog.Builder(webView.getContext()).create();
                    dialog.setTitle("提示");
                    dialog.setMessage("是否下载此文件");
                    // One task is shared by both action buttons: "open" passes option 0, a cached
                    // temp file that is then opened, and "download" passes option 1, a kept copy
                    // in the Download folder.
                    final DownloadTask task = new DownloadTask(url, userAgent, contentDisposition, mimetype,
                            contentLength);
                    dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            arg0.dismiss();
                        }
                    });
                    dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "打开", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            task.startDownload(0);
                            arg0.dismiss();
                        }
                    });
                    dialog.setButton(AlertDialog.BUTTON_POSITIVE, "下载", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            task.startDownload(1);
                            arg0.dismiss();
                        }
                    });
                    dialog.show();
                } else {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        webView.getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        SeuLogUtil.error(e);
                    }
                }

            }
        });
        // The interface is created only after the clients are set; onPageFinished registers this
        // same instance again under the same name.
        jsInterface = new JsInterface(webView);
        webView.addJavascriptInterface(jsInterface, "_suAndroidCall");
    }

    // Evaluates the expression in the page and delivers its value (or error message) to the receiver.
    public void callJs(final String js, final JsInterface.JsReceiver receiver) {
        // The receiver is registered before the script runs, so the id the page reports back
        // always finds it.
        receiverId++;
        jsInterface.addReceiver(String.valueOf(receiverId), receiver);
        // Example: callJs("1+1", r) with receiverId 3 evaluates a = 1+1 and, after a 1 ms timeout,
        // calls sendReuslt("3", 2). The text is spliced in as an expression, so it must be a
        // single expression, and a thrown error sends its message instead.
        String script = "javascript:(function(id){" +
                "var a = null; " +
                "try{" +
                "a = " + js + ";" +
                "}catch(e){" +
                "a = e.message;" +
                "} " +
                "setTimeout(function(){_suAndroidCall.sendReuslt(id, a)},1);" +
                "})('" + receiverId + "');";
        loadUrl(script);
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
    }

    /**
     * Sets the window id first, because appInit and the later page callbacks read it. Only the
     * extras change; the URL itself is loaded unchanged, without the appended parameters.
     */
    public void loadUrl(String url, String curWindowId) {
        System.out.println(url);
        this.curWindowId = curWindowId;
        // Without a query string extras keeps its previous value. With "x?a=1&a=2" it becomes
        // {"a":["1","2"], ...} plus the four _iporal entries, each key mapped to a JSON array of
        // its values.
        if (url.indexOf("?") != -1) {
            String queryStr = url.substring(url.indexOf("?") + 1);
            ParameterMap parameterMap = new ParameterMap("&");
            parameterMap.parseParameters(queryStr);
            parameterMap.appendParameter("_iporal.platform", "Android " + Build.VERSION.SDK_INT);
            User user = SeuMobileUtil.getCurrentUser();
            parameterMap.appendParameter("_iporal.uuid", user == null ? "" : user.getDevice());
            parameterMap.appendParameter("_iporal.screenDpi", SeuMobileUtil.getScreenDpi());
            parameterMap.appendParameter("_iporal.iportalVersion", "26");
            JSONObject json = new JSONObject();
            // The new object is assigned before it is filled, so any entry that fails to convert
            // is simply absent from the extras.
            extras = json;
            Iterator<Map.Entry<String, List<String>>> iter = parameterMap.getParameterMap().entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, List<String>> entry = iter.next();
                try {
                    json.put(entry.getKey(), new JSONArray(entry.getValue()));
                } catch (JSONException e) {
                    SeuLogUtil.error(e);
                }
            }
        }
        appInit();
        this.loadUrl(url);
    }

    /**
     * Returns the app or component name set by appInit, not the page's HTML title; it is null
     * until appInit finds a record.
     */
    @Override
    public String getTitle() {
        return mTitle;
    }

    /**
     * For "a" or "m" windows it sets the title and per-app script from the MicroApp; a missing app
     * throws inside the try, is logged, and leaves both fields as they were. For "w" windows only
     * the title is set, so injectJs keeps its previous value.
     */
    private void appInit() {
        try {
            JSAddress address = new JSAddress(curWindowId);
            String protocol = address.getProtocol();
            if (protocol.equals("a") || protocol.equals("m")) {
                Dao<MicroApp, Long> appDao = DBHelper.getInstance(getContext()).getMicroAppDao();
                MicroApp app = appDao.queryForId(Long.parseLong(address.getPath()));
                mTitle = app.getName();
                this.injectJs = app.getInjectJs();
                if (this.injectJs != null && this.injectJs.trim().length() > 0) {
                    JsCompress jsCompress = new JsCompress();
                    // The wrapper sends errors in the app's script to the console instead of
                    // stopping the bridge injection that follows it in onPageFinished.
                    this.injectJs = "try{" + this.injectJs + "}catch(e){console.log(e);};";
                    this.injectJs = jsCompress.compress(this.injectJs);
                }
            } else if (protocol.equals("w")) {
                Dao<Component, Long> dao = DBHelper.getInstance(getContext()).getComponentDao();
                Component com = dao.queryForId(Long.parseLong(address.getPath()));
                if (com != null) {
                    mTitle = com.getAppName();
                }
            }
        } catch (Exception e) {
            SeuLogUtil.error(e);
        } finally {
            // The database helper is closed after every call, including when the lookup fails.
            DBHelper.getInstance(getContext()).close();
        }

    }

    public String getCurWindowId() {
        return curWindowId;
    }

    public void setCurWindowId(String curWindowId) {
        this.curWindowId = curWindowId;
    }

    public JSONObject getExtras() {
        return extras;
    }

    public void setExtras(JSONObject extras) {
        this.extras = extras;
    }

    public void addCloseListener(CloseListener closeListener) {
        closeListeners.add(closeListener);
    }

    public void removeCloseListener(CloseListener closeListener) {
        closeListeners.remove(closeListener);
    }

    /**
     * Returns false when no listener is registered or none of them claims the close.
     */
    public boolean closeWebview(String result) {
        for (CloseListener closeListener : closeListeners) {
            if (closeListener.onClose(result)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Holds one download's request details and runs it through an AsyncTask; the option constants
     * match the literal 0 and 1 used by startDownload and createFile.
     */
    class DownloadTask {
        static final int OPTION_DOWN = 1;
        static final int OPTION_OPEN = 0;
        String url;
        String userAgent;
        String contentDisposition;
        String mimetype;
        long contentLength;
        ProgressDialog progressDialog;

        public DownloadTask(String url, String userAgent, String contentDisposition, String mimetype,
                            long contentLength) {
            this.url = url;
            this.userAgent = userAgent;
            this.contentDisposition = contentDisposition;
            this.mimetype = mimetype;
            this.contentLength = contentLength;
        }

        /**
         * The task starts before progressDialog exists. This is safe because progress updates are
         * delivered on the main thread, which is still running this method until the dialog has
         * been assigned.
         */
        public void startDownload(final int option) {
            String path = SeuMobileUtil.getSDPath();
            if (path == null) {
                ToastUtil.show("找不到sd卡目录，下载失败");
            } else {
                final AsyncTask<Object, Long, Object[]> task = new AsyncTask<Object, Long, Object[]>() {
                    HttpGet get;
                    File file;

                    @Override
                    protected Object[] doInBackground(Object... arg0) {
                        HttpResponse response = null;
                        try {
                            String path = (String) arg0[0];
                            // For option 0 an existing temp file is reused with no request, and
                            // the result {null, null} marks that case for onPostExecute.
                            file = createFile(path, option);
                            if (option == 0 && file.exists()) {
                                return new Object[]{null, null};
                            }
                            HttpClient client = new DefaultHttpClient();
                            // Square brackets are percent-encoded because the request constructor
                            // parses the string as a java.net.URI, which rejects them in a path or
                            // query.
                            url = url.replace("[", "%5B").replace("]", "%5D");
                            get = new HttpGet(url);
                            // The WebView's cookies for this URL are copied onto the request, so
                            // downloads that need a session use the same login as the page.
                            String cookies = SeuMobileUtil.getCookieManager().getCookie(url);
                            get.setHeader(new BasicHeader("User-Agent", userAgent));
                            get.setHeader(new BasicHeader("Cookie", cookies));
                            response = client.execute(get);
                            if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
                                HttpEntity entity = response.getEntity();
                                writeToSDCard(file, entity);
                            }
                            // The response is returned even when its status is not 200;
                            // onPostExecute checks the status and deletes the file.
                            return new Object[]{response, null};
                        } catch (Exception t) {
                            SeuLogUtil.error(t);
                            return new Object[]{response, t};
                        }
                    }

                    // Progress is published on every 8192nd write callback and when the written
                    // count equals the content length, so the final update normally reports
                    // completion.
                    private void writeToSDCard(File file, HttpEntity entity) throws IOException {
                        long length = entity.getContentLength();
                        CountOutputStream out = null;
                        try {

                            CountOutputStream.OnDataWrite onDataWrite = new CountOutputStream.OnDataWrite() {
                                private int bufer = 8 * 1024;
                                private int sum = 0;

                                @Override
                                public void onWrite(CountOutputStream out) {
                                    sum++;
                                    long count = out.getWriteCount();
                                    if (sum >= bufer || count == length) {
                                        sum = 0;
                                        Long[] ls = new Long[]{length, count};
                                        publishProgress(ls);
                                    }
                                }
                            };

                            out = new CountOutputStream(new BufferedOutputStream(new FileOutputStream(file)),
                                    onDataWrite);
                            entity.writeTo(out);
                            out.flush();
                        } finally {
                            if (out != null) {
                                try {
                                    out.close();
                                } catch (IOException e1) {
                                    SeuLogUtil.error(e1);
                                }
                            }
                        }

                    }

                    // Aborts the HTTP request if it is still open and deletes the partial file.
                    @Override
                    protected void onCancelled() {
                        super.onCancelled();
                        if (get != null && !get.isAborted()) {
                            get.abort();
                        }
                        if (file != null && file.exists()) {
                            file.delete();
                        }

                    }

                    // Dismisses the dialog, then treats an exception or a non-200 status as
                    // failure and deletes the file. A null response with no exception can only
                    // come from the cached temp-file path.
                    @Override
                    protected void onPostExecute(Object[] result) {
                        super.onPostExecute(result);
                        HttpResponse response = (HttpResponse) result[0];
                        Throwable t = (Throwable) result[1];
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        if (t != null || (response != null
                                && response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)) {
                            SeuLogUtil.error("DOWNLOAD", "DOWNLOAD FAILED" + (t == null ? "" : t.getMessage()));
                            ToastUtil.show("下载失败");
                            if (file.exists()) {
                                file.delete();
                            }
                        } else {
                            if (option == 0 && response == null) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                Uri data = null;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    data = FileProvider.getUriForFile(SeuWebView.this.getContext(), SeuWebView.this.getContext().getPackageName() + ".fileprovider", file);
                                } else {
                                    data = Uri.parse(file.toURI().toString());
                                }
                                intent.setDataAndType(data, mimetype == null ? "*/*" : mimetype);
                                Log.e("mimetype", "mimetype:" + mimetype);
                                if (SeuMobileUtil.isIntentAvailable(SeuWebView.this.getContext(), intent)) {
                                    SeuWebView.this.getContext().startActivity(intent);
                                }
                                return;
                            }
                            // Fresh downloads, for either option, show the saved path and then try
                            // to open the file with a matching viewer.
                            StatusLine status = response.getStatusLine();
                            if (status.getStatusCode() == HttpStatus.SC_OK) {
                                ToastUtil.show("文件保存在:" + file.getAbsolutePath());
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                Uri data = null;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    data = FileProvider.getUriForFile(SeuWebView.this.getContext(), SeuWebView.this.getContext().getPackageName() + ".fileprovider", file);
                                } else {
                                    data = Uri.parse(file.toURI().toString());
                                }
                                intent.setDataAndType(data, mimetype == null ? "*/*" : mimetype);
                                if (SeuMobileUtil.isIntentAvailable(SeuWebView.this.getContext(), intent)) {
                                    SeuWebView.this.getContext().startActivity(intent);
                                }
                            }
                        }
                    }

                    // Maps progress onto the dialog's 0-1000 scale: 250,000 of 1,000,000 bytes
                    // gives 250; an unknown total of 0 shows 990; a count equal to the total shows
                    // 1000.
                    @Override
                    protected void onProgressUpdate(Long... values) {
                        super.onProgressUpdate(values);
                        long total = values[0];
                        long count = values[1];
                        if (total == 0) {
                            total = 1000;
                            count = 990;
                            progressDialog.setProgress((int) count);
                        } else if (total == count) {
                            progressDialog.setProgress(1000);
                        } else {
                            progressDialog.setProgress((int) (count * 1000.0 / total));
                        }
                    }
                };
                task.execute(path);
                // Cancelling the dialog cancels the task with interruption, which triggers
                // onCancelled's abort and cleanup.
                progressDialog = CommonProgressDialog.createDownloadProgressDialog(SeuWebView.this.getContext(), null, "");
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface arg0) {
                        task.cancel(true);

                    }
                });
                progressDialog.setMax(1000);
                progressDialog.show();
            }
        }

        /**
         * Returns the text after the last dot: "a.tar.gz" gives "gz", while a name that starts
         * with its only dot, such as ".cfg", gives "".
         */
        private String getExtension(File file) {
            String name = file.getName();
            int idx = name.lastIndexOf(".");
            String suffix = "";
            if (idx > 0) {
                suffix = name.substring(idx + 1);
            }
            return suffix;
        }

        /**
         * Strips any directory part, whichever slash is used: "../x/y.pdf" gives "y.pdf", and "."
         * or ".." give "" so the name cannot point at a parent directory.
         */
        private String baseName(String fileName) {
            int idx = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
            String base = fileName.substring(idx + 1);
            if (".".equals(base) || "..".equals(base)) {
                return "";
            }
            return base;
        }

        /**
         * Takes the name from Content-Disposition, then falls back to the last URL path segment
         * decoded as UTF-8, then to the current time in milliseconds; the extension is the text
         * after the last dot.
         */
        private File createFile(String path, int option) {
            String fileName = null;
            // Only a header containing ";" is parsed, such as attachment; filename="a.pdf", which
            // gives a.pdf once the quotes are stripped.
            if (contentDisposition != null && contentDisposition.indexOf(";") != -1) {
                ParameterMap map = new ParameterMap(";");
                map.setIgnoreNameCace(true);
                map.parseParameters(contentDisposition);
                fileName = map.getParameterValue("filename");
                if (fileName != null && fileName.startsWith("\"")) {
                    fileName = fileName.substring(1);
                }
                if (fileName != null && fileName.endsWith("\"")) {
                    fileName = fileName.substring(0, fileName.length() - 1);
                }
            }
            if (fileName == null || fileName.length() == 0) {
                URL url = null;
                try {
                    url = new URL(this.url);
                } catch (MalformedURLException e) {
                    SeuLogUtil.error(e);
                }
                int index = url.getPath().lastIndexOf("/");
                fileName = url.getPath().substring(index + 1);
                try {
                    fileName = URLDecoder.decode(fileName, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    SeuLogUtil.error(e);
                }
            }
            if (fileName != null) {
                fileName = baseName(fileName);
            }
            if (fileName == null || fileName.length() == 0) {
                fileName = "" + System.currentTimeMillis();
            }
            int index = fileName.lastIndexOf(".");
            String name;
            String ext;
            File file;
            if (index == -1) {
                name = fileName;
                ext = null;
            } else {
                name = fileName.substring(0, index);
                ext = fileName.substring(index + 1);
            }
            // Temp names come from the MD5 of the URL, so opening the same URL again finds the
            // same file and reuses it.
            if (option == 0) {
                file = new File(path + "/Download/temp/" + MdUtil.MD5(url)
                        + (ext == null ? "" : ("." + ext)));
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
            } else {
                file = new File(path + "/Download/" + name + (ext == null ? "" : ("." + ext)));
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                // Kept downloads are never overwritten: if report.pdf exists the next is
                // report_1.pdf, then report_2.pdf.
                int i = 1;
                while (file.exists()) {
                    file = new File(path + "/Download/" + name + "_" + i + (ext == null ? "" : ("." + ext)));
                    i++;
                }
            }
            return file;
        }
    }

    public interface CloseListener {
        boolean onClose(String result);
    }

    /**
     * The three openFileChooser overloads serve older platforms, which look them up by name;
     * onShowFileChooser serves Lollipop and later.
     */
    class Chrome extends WebChromeClient {


        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            startFileChooseActivity(uploadMsg);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            startFileChooseActivity(uploadMsg);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,
                                    String capture) {
            startFileChooseActivity(uploadMsg);
        }

        @SuppressLint("NewApi")
        @Override
        public boolean onShowFileChooser(WebView webView,
                                         ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            startFileChooseActivity5(filePathCallback);
            // Returning true tells the WebView the callback will be answered later, by the chooser
            // activity.
            return true;
        }

        /**
         * The callback cannot travel in an intent, so it is parked in ParameterPipe and only its
         * key is passed as an extra; the two starters differ in the extra name used.
         */
        private void startFileChooseActivity(ValueCallback<Uri> uploadMsg) {
            String key = ParameterPipe.putParam(uploadMsg);
            Intent i = new Intent(getContext(), FileChooseActivity.class);

            Log.e("test", "test:点击文件选择");

            i.putExtra("UploadCallbackKey", key);
            getContext().startActivity(i);
        }

        private void startFileChooseActivity5(ValueCallback<Uri[]> uploadMsg) {
            String key = ParameterPipe.putParam(uploadMsg);
            Intent i = new Intent(getContext(), FileChooseActivity.class);

            Log.e("test", "test:点击文件选择");

            i.putExtra("UploadMessageAboveLKey", key);
            getContext().startActivity(i);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message,
                                  String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        /**
         * With no bar attached only the default handling runs; otherwise the bar hides at 100 and
         * shows the current value below it.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (progressBar == null) {
                super.onProgressChanged(view, newProgress);
            } else {
                if (newProgress == 100) {
                    progressBar.setVisibility(GONE);
                } else {
                    progressBar.setVisibility(VISIBLE);
                    // For one client type the bar's drawable is replaced on every update with a
                    // left-anchored clip of the configured colour.
                    if (Urls.TargetType == ConfigConstant.ClientType_zyful) {
                        ClipDrawable drawable = new ClipDrawable(new ColorDrawable(getResources().getColor(R.color.progressBarColor)), Gravity.LEFT, ClipDrawable.HORIZONTAL);
                        progressBar.setProgressDrawable(drawable);
                    }
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String urlTitle) {
            super.onReceivedTitle(view, urlTitle);
            // A page title is shown only when a title view is attached and no default title was
            // set, and a null title leaves the text unchanged.
            if (titleView == null || defaultTitle != null) {
                return;
            }
            if (urlTitle != null) {
                titleView.setText(urlTitle);
            }
        }

        @Override
        public void onGeolocationPermissionsHidePrompt() {
            super.onGeolocationPermissionsHidePrompt();
        }

        /**
         * Asks the user before granting location. Allow and deny pass retain=false, so the choice
         * is not remembered, and cancelling the dialog counts as a denial.
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            super.onGeolocationPermissionsShowPrompt(origin, callback);
            new AlertDialog.Builder(getContext())
                    .setTitle("提示")
                    .setMessage(origin + " 请求获取您的位置")
                    .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, true, false);
                        }
                    })
                    .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, false, false);
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            callback.invoke(origin, false, false);
                        }
                    })
                    .show();
        }
    }

    /**
     * Reports the image URL for image hits only; returning false lets the default long-press
     * handling continue.
     */
    @Override
    public boolean onLongClick(View v) {
        WebView.HitTestResult htr = getHitTestResult();
        if (htr.getType() == HitTestResult.IMAGE_TYPE || htr.getType() == HitTestResult.IMAGE_ANCHOR_TYPE || htr.getType() == HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            if (mCallBack != null) {
                mCallBack.onLongClickCallBack(htr.getExtra());
            }
        }
        return false;
    }

    public interface LongClickCallBack {
        public void onLongClickCallBack(String imgUrl);
    }

    public void setmCallBack(LongClickCallBack callBack) {
        mCallBack = callBack;
    }

    /**
     * Logs down, move and up events, then leaves all handling to the WebView.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Log.d("ddd", "webview ACTION_DOWN");
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            Log.d("ddd", "webview ACTION_MOVE y:" + event.getRawY());
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            Log.d("ddd", "webview ACTION_UP");
        }
        return super.onTouchEvent(event);
    }
}
