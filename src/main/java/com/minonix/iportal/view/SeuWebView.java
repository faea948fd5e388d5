/*
 * Hosts portal pages and micro-apps in a configured WebView. Each constructor runs initSeu, which
 * sets WebView options and installs three handlers: a page client that filters and redirects
 * navigation and injects the script bridge after each load, a chrome client for progress, titles,
 * file choosing and permission prompts, and a download listener that hands files to DownloadTask.
 * Callers pick the current window through loadUrl(url, windowId). That id, in "protocol:path" form
 * and parsed by JSAddress, chooses the database record behind the title, injected script, URL
 * scope and error page. callJs runs a script expression and sends its result back through the
 * jsInterface bridge, keyed by a numeric receiver id.
 */
package com.minonix.iportal.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.j256.ormlite.dao.Dao;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSWebChromeClient;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;
import com.networkbench.agent.impl.instrumentation.NBSWebViewClient;
import com.minonix.iportal.PreViewPdfActivity;
import com.minonix.iportal.PreViewPhotoActivity;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.app.MicroApp;
import com.minonix.iportal.db.index.Component;
import com.minonix.iportal.db.user.User;
import com.minonix.iportal.event.WebloadCompleteEvent;
import com.minonix.iportal.service.LoginService;
import com.minonix.iportal.service.async.AsyncUtil;
import com.minonix.iportal.service.js.FileChooseActivity;
import com.minonix.iportal.service.js.JSAddress;
import com.minonix.iportal.service.js.JsCompress;
import com.minonix.iportal.service.js.JsInterface;
import com.minonix.iportal.service.js.ParameterPipe;
import com.minonix.iportal.service.login.LoginRedirectHandler;
import com.minonix.iportal.stream.CountOutputStream;
import com.minonix.iportal.ui.common.CommonProgressDialog;
import com.minonix.iportal.util.AppOpenListener;
import com.minonix.iportal.util.AppOperationUtil;
import com.minonix.iportal.util.MdUtil;
import com.minonix.iportal.util.ParameterMap;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.ToastUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicHeader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * webview
 *
 */

@SuppressLint("DefaultLocale")
@NBSInstrumented
public class SeuWebView extends WebView implements View.OnLongClickListener {
    /**
     * A fixed user-agent string. It ends in the same "iPortal/45" token that initSeu appends to
     * the WebView's default agent.
     */
    public final static String USER_AGENT = "Mozilla/5.0 (Linux; U; Android 4.0.2; en-us; Galaxy Nexus Build/ICL53F) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30 iPortal/45";
    /**
     * Optional. When it is null, onProgressChanged only passes the call to super and shows
     * nothing.
     */
    private ProgressBar progressBar;

    public TextView getTitleView() {
        return titleView;
    }

    public void setTitleView(TextView titleView) {
        this.titleView = titleView;
    }

    /**
     * Updated by the chrome client from page titles, unless defaultTitle is set.
     */
    private TextView titleView;
    /**
     * Created once in initSeu and registered as "_suAndroidCall". callJs stores its receivers
     * here, and onPageFinished registers it again after every load.
     */
    private JsInterface jsInterface;
    /**
     * Package-private. The download dialog's cancel button finishes this activity, and so does
     * each successful hand-off of a downloaded file to another app.
     */
    SudyActivity activity;
    private LongClickCallBack mCallBack;
    private OnScrollChangedCallback mOnScrollChangedCallback;

    public void setActivity(SudyActivity activity) {
        this.activity = activity;
    }

    /**
     * Any non-null value blocks page titles from reaching titleView.
     */
    private String defaultTitle;
    /**
     * Allows only one background login attempt at a time. shouldOverrideUrlLoading sets it, and
     * the attempt's finally block clears it on a worker thread.
     */
    private boolean isloading;
    /**
     * Incremented before each callJs call, so every call gets a new string key for its receiver.
     */
    private int receiverId;
    /**
     * Script taken from the current micro-app record by appInit, already wrapped and compressed.
     * onPageFinished runs it after each page that does not start with "about:".
     */
    private String injectJs;
    /**
     * Has the form "protocol:path". Protocol "a" or "m" means the path is a MicroApp id, and "w"
     * means it is a Component id. The default "w:0" points at component 0.
     */
    private String curWindowId = "w:0";
    /**
     * Holds the query parameters of the last loadUrl(url, windowId) call that had a query string.
     * onPageFinished sends it to the page as iPortal.context.extras.
     */
    private JSONObject extras = new JSONObject();
    /**
     * Touch Y positions at ACTION_DOWN and ACTION_UP. onTouchEvent compares them to report the
     * swipe direction.
     */
    float oldY = 0;
    float newY = 0;

    /**
     * Checked in insertion order by closeWebview. The first listener that claims an id stops the
     * search.
     */
    private List<CloseListener> closeListeners = new ArrayList<CloseListener>();

    public SeuWebView(Context context) {
        // Every constructor wraps the context with getFixedContext before passing it to super,
        // then runs initSeu on this view.
        super(getFixedContext(context));
        initSeu(this);
    }

    public SeuWebView(Context context, AttributeSet attrs, int defStyle) {
        super(getFixedContext(context), attrs, defStyle);
        initSeu(this);
    }

    public SeuWebView(Context context, AttributeSet attrs) {
        super(getFixedContext(context), attrs);
        initSeu(this);
    }

    /**
     * On API 17 through 22 this returns a context built by createConfigurationContext from an
     * empty Configuration. On every other level the caller's context is returned unchanged.
     */
    public static Context getFixedContext(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                ? context.createConfigurationContext(new Configuration()) : context;
    }

    public String getDefaultTitle() {
        return defaultTitle;
    }

    public void setDefaultTitle(String defaultTitle) {
        this.defaultTitle = defaultTitle;
    }

    /**
     * Adds one item in group 1 at order 0. Its click listener only reads the id and returns false,
     * so the click is not consumed and normal menu dispatch continues.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo, int itemId, String title) {
        menu.add(1, itemId, 0, title).setOnMenuItemClickListener((MenuItem item) -> {
            item.getItemId();
            return false;
        });
    }

    /**
     * Chrome client for file chooser requests, load progress, page titles, and camera, microphone
     * and location permission dialogs.
     */
    class Chrome extends WebChromeClient {
        // For Android 5.0
        @SuppressLint("NewApi")
        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback,
                WebChromeClient.FileChooserParams fileChooserParams) {
            // Returning true keeps ownership of filePathCallback. FileChooseActivity must later
            // deliver a result to it, or the page's chooser gets no answer.
            startFileChooseActivity5(filePathCallback);
            return true;
        }

        public boolean onJsPrompt(WebView view, String url, String message,
                                  String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        /**
         * Drives the external progress bar. At 100 it hides the bar and posts a
         * WebloadCompleteEvent. onPageFinished posts another one, so subscribers can get two per
         * load.
         */
        public void onProgressChanged(WebView view, int progress) {
            if (progressBar == null) {
                super.onProgressChanged(view, progress);
                return;
            }
            // The NBS JavaScript monitor is attached only when the build's target type is the seu
            // client.
            if (Urls.TargetType == ConfigConstant.ClientType_seu) {
                NBSWebChromeClient.initJSMonitor(view, progress);
            }

            if (progress == 100) {
                progressBar.setVisibility(View.GONE);
                WebloadCompleteEvent webloadCompleteEvent = new WebloadCompleteEvent();
                EventBus.getDefault().post(webloadCompleteEvent);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                // For the zyful target a new ClipDrawable is set on every update. It is a solid
                // progressBarColor fill clipped horizontally from the left, so its level follows
                // setProgress.
                if (Urls.TargetType == ConfigConstant.ClientType_zyful) {
                    ProgressBar mProgress = progressBar;
                    ClipDrawable progressDrawable = new ClipDrawable(new ColorDrawable(getResources().getColor(R.color.progressBarColor)), Gravity.LEFT,
                            ClipDrawable.HORIZONTAL);
                    mProgress.setProgressDrawable(progressDrawable);
                }
                progressBar.setProgress(progress);
            }
            super.onProgressChanged(view, progress);
        }

        /**
         * Shows a dialog naming the requesting origin. "Allow" grants both video and audio
         * capture, whatever resources were asked for. "Deny" or cancelling the dialog calls
         * deny(), so every path answers the request.
         */
        @Override
        public void onPermissionRequest(PermissionRequest request) {
            new AlertDialog.Builder(getContext())
                    .setMessage(request.getOrigin() + " 请求使用摄像头或麦克风")
                    .setPositiveButton("允许", (dialog, which) -> request.grant(new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE}))
                    .setNegativeButton("拒绝", (dialog, which) -> request.deny())
                    .setOnCancelListener(dialog -> request.deny())
                    .show();
        }

        /**
         * The title reaches titleView only when a view is attached, no defaultTitle is set and the
         * title is not null.
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (titleView != null && defaultTitle == null) {
                if (title != null)
                    titleView.setText(title);
            }
        }

        public void onGeolocationPermissionsHidePrompt() {
            super.onGeolocationPermissionsHidePrompt();
        }

        /**
         * Calls super first, then asks the user. Each answer calls invoke with retain set to
         * false, so the choice is not remembered and the next request prompts again.
         */
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            super.onGeolocationPermissionsShowPrompt(origin, callback);
            new AlertDialog.Builder(getContext())
                    .setMessage(origin + " 请求获取您的位置")
                    .setPositiveButton("允许", (dialog, which) -> callback.invoke(origin, true, false))
                    .setNegativeButton("拒绝", (dialog, which) -> callback.invoke(origin, false, false))
                    .setOnCancelListener(dialog -> callback.invoke(origin, false, false))
                    .show();
        }


        //For Android 5.0
        private void startFileChooseActivity5(
                ValueCallback<Uri[]> uploadMessage) {
            // The callback cannot travel inside an Intent, so ParameterPipe stores it under a key.
            // The key goes in the "UploadMessageAboveLKey" extra, and FileChooseActivity uses it
            // to find the callback.
            String key = ParameterPipe.putParam(uploadMessage);
            Intent intent = new Intent(getContext(), FileChooseActivity.class);
            intent.putExtra("UploadMessageAboveLKey", key);

            getContext().startActivity(intent);
        }

    }

    /**
     * Reads the private mWebViewCore field by reflection and calls its
     * nativeRegisterURLSchemeAsLocal for "http" and "https". Any failure, such as a missing field
     * or method, is printed and logged and the view keeps working.
     */
    public void enablecrossdomain() {
        Field mWebViewCoreField = null;
        Object mWebViewCoreInstance = null;
        Method method = null;
        try {
            mWebViewCoreField = WebView.class
                    .getDeclaredField("mWebViewCore");
            mWebViewCoreField.setAccessible(true);
            mWebViewCoreInstance = mWebViewCoreField.get(this);
            method = mWebViewCoreInstance.getClass().getDeclaredMethod(
                    "nativeRegisterURLSchemeAsLocal",
                    new Class[]{String.class});
            method.setAccessible(true);
            method.invoke(mWebViewCoreInstance, "http");
            method.invoke(mWebViewCoreInstance, "https");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        } catch (Exception e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
    }

    /**
     * The variant for API 16 and later. It goes through the mProvider field to reach mWebViewCore
     * and mNativeClass, then registers "http" and "https" with the two-argument native method. Any
     * exception is caught and dropped, so where these fields are absent the call simply has no
     * effect.
     */
    public void enablecrossdomain41() {
        try {
            Field mProviderField = WebView.class.getDeclaredField("mProvider");
            mProviderField.setAccessible(true);
            Object mProviderInstance = mProviderField.get(this);
            Field mWebViewCoreField = mProviderInstance.getClass().getDeclaredField("mWebViewCore");
            mWebViewCoreField.setAccessible(true);
            Object mWebViewCoreInstance = mWebViewCoreField.get(mProviderInstance);
            Field mNativeClassField = mProviderInstance.getClass().getDeclaredField("mNativeClass");
            mNativeClassField.setAccessible(true);
            Object mNativeClass = mNativeClassField.get(mProviderInstance);
            Method nativeRegisterURLSchemeAsLocal = mWebViewCoreInstance.getClass().getDeclaredMethod(
                    "nativeRegisterURLSchemeAsLocal",
                    new Class[]{int.class, String.class});
            nativeRegisterURLSchemeAsLocal.setAccessible(true);
            nativeRegisterURLSchemeAsLocal.invoke(mWebViewCoreInstance, mNativeClass, "http");
            nativeRegisterURLSchemeAsLocal.invoke(mWebViewCoreInstance, mNativeClass, "https");
        } catch (Exception e) {
        }
    }

    /**
     * Configures the view it is given, which the constructors pass as this. The order matters:
     * settings first, then the page client, chrome client and download listener, and the JS bridge
     * last.
     */
    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    private void initSeu(final WebView media) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later, cookies set by third-party frames are accepted through the
            // app's shared cookie manager.
            SeuMobileUtil.getCookieManager().setAcceptThirdPartyCookies(this, true);
        }
        // Removes three named interfaces before this class adds its own "_suAndroidCall" bridge.
        media.removeJavascriptInterface("searchBoxJavaBridge_");
        media.removeJavascriptInterface("accessibility");
        media.removeJavascriptInterface("accessibilityTraversal");

        WebSettings wSet = media.getSettings();
        wSet.setJavaScriptEnabled(true);
        wSet.setJavaScriptCanOpenWindowsAutomatically(true);
        wSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // The value -1 is WebSettings.LOAD_DEFAULT, the normal cache rules.
        wSet.setCacheMode(-1);
        wSet.setDomStorageEnabled(true);
        wSet.setDatabaseEnabled(true);
        wSet.setSupportZoom(true);
        wSet.setBuiltInZoomControls(true);
        wSet.setUseWideViewPort(true);
        wSet.setLoadWithOverviewMode(true);
        wSet.setDisplayZoomControls(false);
        wSet.setSavePassword(false);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an HTTPS page load some HTTP subresources, as the platform
            // decides.
            wSet.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        this.setOnLongClickListener(this);
        // Keeps the device's default agent and adds " iPortal/45", so servers can still see the
        // real browser string.
        wSet.setUserAgentString(wSet.getUserAgentString() + " iPortal/45");
        File dom_storage = null;
        File geoFileDir = null;

        // getDir creates these app-private directories if needed. The mkdirs calls below only run
        // when a directory is still missing.
        dom_storage = media.getContext().getDir("dom-storage",
                media.getContext().MODE_PRIVATE);
        geoFileDir = media.getContext().getDir("geolocation",
                media.getContext().MODE_PRIVATE);

        if (!dom_storage.exists()) {
            dom_storage.mkdirs();
        }
        if (!geoFileDir.exists()) {
            geoFileDir.mkdirs();
        }

        wSet.setDatabasePath(dom_storage.getAbsolutePath());
        wSet.setNeedInitialFocus(false);
        wSet.setAllowFileAccess(false);

        wSet.setGeolocationEnabled(true);
        wSet.setGeolocationDatabasePath(geoFileDir.getAbsolutePath());
        // On API 16 and later, file URLs cannot read other file URLs or other origins, and content
        // URLs are allowed. Then the matching reflective scheme registration runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            wSet.setAllowFileAccessFromFileURLs(false);
            wSet.setAllowUniversalAccessFromFileURLs(false);
            wSet.setAllowContentAccess(true);
            enablecrossdomain41();
        } else {
            enablecrossdomain();
        }

        // Called only to create the shared WebViewDatabase instance; the return value is not kept.
        WebViewDatabase.getInstance(media.getContext());

        // Page client for this view. Its fields keep state across loads: the cached bridge script,
        // the URL scopes and the login-redirect counters.
        NBSWebViewClient webViewClient = new NBSWebViewClient() {
            // Bundled cordova source, read and compressed on first use by getJsFile.
            private String jsFile;
            // Allowed URL prefixes, loaded lazily by checkPermisson. Once set, they are kept for
            // the life of this client even if curWindowId changes.
            private String[] urlScopes;

            private LoginService preLogin = LoginService.getInstance();

            // 监控重定向
            private static final int MAX_COUNT = 5;
            // Together with MAX_COUNT, this allows at most 5 intercepted login URLs in each 60,000
            // ms window. Later ones in that window are dropped.
            private static final int MAX_TIME = 60 * 1000;
            private int redrectCount = 0;
            // Time in milliseconds when the current redirect window ends. It starts at 0, so the
            // first login URL always opens a new window.
            private long time = 0;

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                Log.e("jyang", "webview shouldOverrideUrlLoading:" + url);
                // The scheme is the text before the first colon, lowercased. Every URL reaching
                // this point must contain a colon.
                String potocol = url.substring(0, url.indexOf(":")).toLowerCase();
                // The scope check comes before any scheme handling. Returning true cancels the
                // navigation, and the WebView stays on the current page.
                if (!checkPermisson(url)) {
                    SeuLogUtil.error("View", "the current url is not in permission, load failed.");
                    return true;
                }
                // These six schemes are kept inside the view. Any other scheme falls through to an
                // ACTION_VIEW intent below.
                if ("http".equals(potocol) || "https".equals(potocol) || "javascript".equals(potocol)
                        || "data".equals(potocol) || "file".equals(potocol) || "iportal-app".equals(potocol)) {
                    // For a URL shaped "iportal-app:notes?x=1", title becomes "notes" and param
                    // becomes "x=1", stored under "PARAMS_notes". With no "?", param is empty and
                    // the title runs to the end of the URL.
                    if (potocol.equals("iportal-app")) {
                        int query = url.indexOf("?");
                        String title = url.substring(url.indexOf(":") + 1, query == -1 ? url.length() : query);
                        String param = query == -1 ? "" : url.substring(query + 1);
                        PreferenceUtil.getInstance(getContext()).saveCacheSys("PARAMS_" + title, param);
                        // Only the first matching MicroApp is opened. If there is no match, a
                        // toast is shown and the navigation is consumed.
                        List<MicroApp> appTitle = AppOperationUtil.listEqPackage(title);
                        final MicroApp openApp;
                        if (appTitle != null && appTitle.size() > 0) {
                            openApp = appTitle.get(0);
                        } else {
                            openApp = null;
                        }
                        if (openApp == null) {
                            ToastUtil.show("应用未安装");
                            return true;
                        }

                        AppOperationUtil operation = AppOperationUtil.getInstance((SudyActivity) getContext());
                        // If opening fails, the listener passes the app record to
                        // AppOperationUtil.uninstallApp.
                        operation.setOpenListener(new AppOpenListener() {
                            @Override
                            public void onOpenFailure() {
                                AppOperationUtil.uninstallApp(openApp, getContext());
                            }

                            @Override
                            public void onDelete() {

                            }
                        });
                        operation.openAppMethod(openApp);
                        return true;
                    }
                    if (preLogin.isLoginUrl(url)) {
                        // Example: at the first login URL, time is 0, so the counter resets and
                        // the window ends 60 s from now with a count of 1. A sixth login URL
                        // inside that window makes the count 6, which is above 5, so it is
                        // swallowed.
                        long now = System.currentTimeMillis();
                        if (now > time) {
                            redrectCount = 0;
                            time = now + MAX_TIME;
                        }
                        redrectCount++;
                        if (redrectCount > MAX_COUNT) {
                            return true;
                        }

                        // This check comes after counting, so URLs dropped while a login is
                        // running still use up the window's allowance.
                        if (isloading) {
                            return true;
                        }
                        isloading = true;

                        // Runs on a worker thread. If checkCookie returns a URI, it is loaded
                        // directly. Otherwise a serial login is tried, and any code other than
                        // "200" sends the view to the bundled loginerror page. The type=nologin
                        // variant is used when there is no current user.
                        AsyncUtil.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String u = url;
                                    URI cookie = LoginRedirectHandler.checkCookie(new URI(url));
                                    if (cookie != null) {
                                        u = cookie.toURL().toString();
                                    } else {
                                        String code = preLogin
                                                .tryLoginWithSerial(false);
                                        if (!"200".equals(code)) {
                                            if (SeuMobileUtil.getCurrentUser() == null) {
                                                u = "file:///android_asset/www/loginerror.html?type=nologin";
                                            } else {
                                                u = "file:///android_asset/www/loginerror.html";
                                            }
                                        }
                                    }
                                    loadUrl(u);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    SeuLogUtil.error(e);
                                } finally {
                                    // Cleared even when the URI is malformed or the login throws,
                                    // so later login URLs are not blocked forever.
                                    isloading = false;
                                }
                            }

                            private void loadUrl(final String u) {
                                // WebView methods must be called on the main thread, so the final
                                // load is posted there from the worker.
                                AsyncUtil.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        view.loadUrl(u);
                                    }
                                });
                            }
                        });
                        return true;
                    }
                    // Returning false lets the WebView load the URL itself.
                    return false;
                }
                // Schemes such as tel or mailto go to an external app. If no app can handle them,
                // the error is logged and the navigation is still consumed.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                try {
                    getContext().startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    SeuLogUtil.error(ex);
                }
                return true;
            }

            // data, javascript and about URLs always pass. Other URLs are matched against scopes
            // taken from the current window's app record.
            private boolean checkPermisson(String url) {
                String potocol = url.substring(0, url.indexOf(":")).toLowerCase();
                if ("data".equals(potocol) || "javascript".equals(potocol) || "about".equals(potocol)) {
                    return true;
                }
                if (urlScopes == null) {
                    // load from db
                    try {
                        Dao<MicroApp, Long> microAppDao = DBHelper
                                .getInstance(getContext()).getMicroAppDao();
                        Dao<Component, Long> componentDao = DBHelper
                                .getInstance(getContext()).getComponentDao();

                        // For "a" or "m", the app is looked up by its id. For "w", the component
                        // is looked up first, then the first app whose orginAppId equals the
                        // component's app id.
                        JSAddress jsAddress = new JSAddress(curWindowId);

                        MicroApp app = null;
                        String potocol1 = jsAddress.getProtocol();
                        if (potocol1.equals("a") || potocol1.equals("m")) {
                            app = microAppDao.queryForId(Long
                                    .parseLong(jsAddress.getPath()));
                        } else if (potocol1.equals("w")) {
                            Component comp = componentDao.queryForId(Long
                                    .parseLong(jsAddress.getPath()));
                            if (comp == null) {
                                // Returns true without setting urlScopes, so the next check
                                // queries the database again.
                                return true;
                            }
                            List<MicroApp> apps = microAppDao.queryForEq(
                                    "orginAppId", comp.getAppId());
                            if (apps != null && apps.size() != 0) {
                                app = apps.get(0);
                            }
                        }
                        if (app != null && app.getUrlScope() != null
                                && app.getUrlScope().length() != 0) {
                            // The scope field is a comma-separated list of prefixes. An empty or
                            // missing field gives an empty array, which allows every URL.
                            urlScopes = app.getUrlScope().split(",");
                        } else {
                            urlScopes = new String[0];
                        }

                    } catch (Exception e) {
                        SeuLogUtil.error(e);
                    }
                    // If the lookup throws, for example because the path is not a number, scopes
                    // become empty and every URL is allowed from then on.
                    if (urlScopes == null)
                        urlScopes = new String[0];
                }
                // This is a plain prefix test. With scopes "p1,p2", a URL passes only if it starts
                // with "p1" or "p2", even when it just shares the text of a longer host or path.
                if (urlScopes != null && urlScopes.length != 0) {
                    for (String s : urlScopes) {
                        if (url.startsWith(s)) {
                            return true;
                        }
                    }
                    return false;
                }
                return true;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                // permission returns true for every URL, so this exception is never thrown.
                if (!permission(url)) {
                    throw new RuntimeException("not permition this url! " + url);
                }
                super.onLoadResource(view, url);
            }

            private boolean permission(String url){
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.e("jyang", "webview onPageFinished: " + url);
                // Registers the bridge again after every page finishes, before the about: early
                // return, so about pages also get the interface.
                media.addJavascriptInterface(jsInterface, "_suAndroidCall");
                if (url.startsWith("about:")) {
                    return;
                }

                // Runs the app's injected script first, before the bridge context is set up below.
                if (injectJs != null && injectJs.trim().length() > 0) {
                    String js = injectJs;

                    view.loadUrl("javascript:" + js);
                }

                JSONObject obj = new JSONObject();
                try {
                    // Tells the page where to load cordova.js from: the local HTTP server on
                    // Urls.HTTPPORT.
                    obj.put("libPath", "http://localhost:"
                            + Urls.HTTPPORT
                            + "/www/cordova.js");
                    obj.put("windowId", SeuWebView.this.getCurWindowId());
                    obj.put("windowWidth", view.getWidth());
                    obj.put("windowHeight", view.getHeight());
                    // Window id, view size and the extras from the last loadUrl call with a query
                    // string, all read at the moment the page finishes.
                    obj.put("extras", extras);
                    view.loadUrl("javascript:" + buildJs(obj));
                } catch (Exception e) {
                    SeuLogUtil.error(e);
                }
                WebloadCompleteEvent webloadCompleteEvent = new WebloadCompleteEvent();
                EventBus.getDefault().post(webloadCompleteEvent);
            }

            // The wrapper acts only when the page already defines window.iPortal and has not set
            // isReady. It assigns the context object, then runs the bundled source inline. On
            // other pages it does nothing.
            private String buildJs(JSONObject obj) {
                StringBuilder code = new StringBuilder();
                code.append("(function(){if(window.iPortal){");
                code.append("if(window.iPortal.isReady){return true}");
                code.append("window.iPortal.context = ");
                code.append(obj instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(obj) : obj.toString());
                code.append(";");
                code.append(getJsFile());
                code.append(" return true;");
                code.append("}})();");
                return code.toString();
            }

            // Reads the cordova-src.js asset as UTF-8 and compresses it once, then keeps it in
            // jsFile. On an IOException it returns "" and leaves jsFile null, so the next page
            // tries again.
            private String getJsFile() {
                if (jsFile != null) {
                    return jsFile;
                }
                final String filename = "www/cordova-src.js";
                InputStream istr = null;
                try {
                    istr = new BufferedInputStream(SeuMobileUtil
                            .getContext().getAssets().open(filename));
                    ByteArrayOutputStream os = new ByteArrayOutputStream(10240);
                    byte[] b = new byte[1024];
                    int len = 0;
                    while ((len = istr.read(b)) != -1) {
                        os.write(b, 0, len);
                    }
                    jsFile = new String(os.toByteArray(), "UTF-8");
                    jsFile = new JsCompress().compress(jsFile);
                    return jsFile;
                } catch (final IOException e) {
                    e.printStackTrace();
                    SeuLogUtil.error(e);
                } finally {
                    if (istr != null) {
                        try {
                            istr.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                            SeuLogUtil.error(e);
                        }
                    }
                }
                return "";
            }

            //在android 5.0之前使用
            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // A download on one of the manufacturers listed in isHuawei sets huaweiDownload.
                // The next error is then skipped once and the flag is cleared.
                if (isHuawei() && huaweiDownload) {
                    huaweiDownload = false;
                    return;
                }
                JSAddress jsAddress = new JSAddress(curWindowId);
                String potocol1 = jsAddress.getProtocol();
                // An "a" window reloads the app error page through loadUrl(url, windowId), which
                // runs appInit again. A "w" window gets the widget error page. Other windows get
                // the app page through the plain loadUrl, which leaves curWindowId and extras as
                // they are.
                if (potocol1.equals("a")) {
                    loadUrl("file:///android_asset/www/error_app.html", curWindowId);
                } else if (potocol1.equals("w")) {
                    loadUrl("file:///android_asset/www/error_widget.html", curWindowId);
                } else {
                    loadUrl("file:///android_asset/www/error_app.html");
                }
                WebloadCompleteEvent webloadCompleteEvent = new WebloadCompleteEvent();
                EventBus.getDefault().post(webloadCompleteEvent);
            }

            //android 5.0以后使用
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Newer error callback. It does not call super and does not post a
                // WebloadCompleteEvent.
                JSAddress jsAddress = new JSAddress(curWindowId);
                if (isHuawei() && huaweiDownload) {
                    huaweiDownload = false;
                    return;
                }
                // -11 is WebViewClient.ERROR_FAILED_SSL_HANDSHAKE. Such errors leave the page as
                // it is.
                if (error.getErrorCode() == -11) {
                    return;
                }

                // Failures of subresources such as images or scripts are ignored. Only a
                // main-frame failure replaces the page.
                if (!request.isForMainFrame()) {
                    return;
                }
                // Skips failures of the error page itself, so a missing error page does not load
                // itself in a loop.
                if (request.getUrl().toString().contains("error_app.html")) {
                    return;
                }
                // Despite its name, failingUrl holds the error description. The request URL is
                // logged separately.
                String failingUrl = ((Object)error.getDescription()).toString();
                Log.e("jyang", "failingUrl:"+failingUrl +"ErrorCode:"+error.getErrorCode()+
                        "url:"+request.getUrl());
                SeuLogUtil.error("VPN", "failingUrl:"+failingUrl +"ErrorCode:"+error.getErrorCode()+
                        "url:"+request.getUrl());
                String potocol1 = jsAddress.getProtocol();
                // Only "a" windows pass curWindowId. Every other branch, including webplus
                // host-lookup failures (-2), loads the same app error page with the plain loadUrl.
                if (potocol1.equals("a")) {
                    loadUrl("file:///android_asset/www/error_app.html", curWindowId);
                } else if (potocol1.equals("w")) {
                    loadUrl("file:///android_asset/www/error_app.html");
                } else if (Urls.TargetType == ConfigConstant.ClientType_webplus && error.getErrorCode() == -2) {
                    loadUrl("file:///android_asset/www/error_app.html");
                } else {
                    loadUrl("file:///android_asset/www/error_app.html");
                }
            }

        };

        // media is declared as a WebView, so for any non-null view the NBS instrumented setter is
        // used instead of setWebViewClient.
        if (!(media instanceof WebView))
            media.setWebViewClient(webViewClient);
        else {
            NBSWebLoadInstrument.setWebViewClient(media, webViewClient);

        }
        media.setWebChromeClient(new Chrome());
        // Handles every download the WebView offers. Non-HTTP links and HLS playlists go to an
        // external viewer. All others get a dialog to cancel, preview or open, or save.
        media.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            if (isHuawei()) {
                // Sets the flag read by both onReceivedError overloads, so the error a download
                // may cause is not shown as an error page.
                huaweiDownload = true;
            }
            String lowerUrl = url.toLowerCase();

            // Example: a "blob:" URL, or an HTTP URL whose mimetype contains "mpegurl", is sent to
            // ACTION_VIEW. Since "https" also starts with "http", the first test only passes URLs
            // that do not start with "http".
            if (!(lowerUrl.startsWith("http") || lowerUrl.startsWith("https")) ||
                    (mimetype.indexOf("mpegurl") != -1)) {
                //非http调用系统下载
                Uri uri = Uri.parse(url);

                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    media.getContext().startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    SeuLogUtil.error(ex);
                }
            } else {
                AlertDialog alert = new AlertDialog.Builder(media.getContext()).create();
                alert.setTitle("提示");
                alert.setMessage("是否下载此文件");
                final DownloadTask downTask = new DownloadTask(url, userAgent, contentDisposition, mimetype, contentLength);
                alert.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling also finishes the host activity, when one was set.
                        dialog.dismiss();
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                });
                // These checks read the raw Content-Disposition text. A header ending in a closing
                // quote, such as a quoted filename, does not match and falls to the "open" button.
                // Mixed-case extensions like ".Jpg" also fall through.
                if (contentDisposition.endsWith(".pdf")) {
                    alert.setButton(AlertDialog.BUTTON_NEUTRAL, "浏览", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(media.getContext(), PreViewPdfActivity.class);
                            intent.putExtra("pdfUrl", url);
                            media.getContext().startActivity(intent);
                        }
                    });
                } else if (contentDisposition.endsWith(".png")
                        || contentDisposition.endsWith(".jpg")
                        || contentDisposition.endsWith(".jpeg")
                        || contentDisposition.endsWith(".PNG")
                        || contentDisposition.endsWith(".JPG")
                        || contentDisposition.endsWith(".JPEG")) {
                    alert.setButton(AlertDialog.BUTTON_NEUTRAL, "浏览", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(media.getContext(), PreViewPhotoActivity.class);
                            intent.putExtra("url", url);
                            media.getContext().startActivity(intent);
                        }
                    });
                } else {
                    alert.setButton(AlertDialog.BUTTON_NEUTRAL, "打开", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // OPTION_OPEN saves to a temp file named from the URL hash and opens
                            // it when done. It reuses that file if it already exists.
                            downTask.startDownload(DownloadTask.OPTION_OPEN);
                            dialog.dismiss();
                        }
                    });
                }

                alert.setButton(AlertDialog.BUTTON_POSITIVE, "下载", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downTask.startDownload(DownloadTask.OPTION_DOWN);
                        dialog.dismiss();
                    }
                });
                // Showing a dialog on a finishing activity would fail, so it is skipped in that
                // case. A non-activity context always tries to show it.
                if (media.getContext() instanceof Activity) {
                    if (!((Activity) media.getContext()).isFinishing()) alert.show();
                } else {
                    alert.show();
                }

            }
        });
        // The bridge is created and registered only after all handlers are set. onPageFinished
        // registers the same instance again after each load.
        jsInterface = new JsInterface(media);
        media.addJavascriptInterface(jsInterface, "_suAndroidCall");
    }

    /**
     * Returns true when the lowercased manufacturer is one of seven names. Returns false when the
     * field is null or empty or names another maker.
     */
    private boolean isHuawei() {
        String manu = android.os.Build.MANUFACTURER;
        if (manu != null && manu.length() > 0) {
            manu = manu.toLowerCase();
            Log.i("manufacturer", "initView: " + manu);
            if (manu.equals("huawei") || manu.equals("samsung") || manu.equals("oppo") || manu.equals("vivo")
                    || manu.equals("sony") || manu.equals("meizu") || manu.equals("xiaomi"))
                return true;
            return false;
        }
        return false;
    }

    /**
     * Set by the download listener and cleared by the first error callback that reads it.
     */
    private boolean huaweiDownload;

    /**
     * One download offered by the WebView. It keeps the request data and the progress dialog, and
     * startDownload can be called once per button press.
     */
    class DownloadTask {
        String url;
        String userAgent;
        String contentDisposition;
        String mimetype;
        long contentLength;
        static final int OPTION_OPEN = 0;
        static final int OPTION_DOWN = 1;
        ProgressDialog progressDialog;

        public DownloadTask(String url, String userAgent,
                            String contentDisposition, String mimetype,
                            long contentLength) {
            super();
            this.url = url;
            this.userAgent = userAgent;
            this.contentDisposition = contentDisposition;
            this.mimetype = mimetype;
            this.contentLength = contentLength;
        }

        /**
         * Stops with a toast when there is no SD path. Otherwise it starts the background fetch
         * and then shows a progress dialog scaled to 0..1000. Cancelling the dialog cancels the
         * task, which aborts the request and deletes the partial file.
         */
        public void startDownload(final int option) {
            final SeuWebView webView = SeuWebView.this;
            String sd = SeuMobileUtil.getSDPath();
            if (sd == null) {
                ToastUtil.show("找不到sd卡目录，下载失败");
                return;
            }
            AsyncTask<Object, Long, Object[]> async = new AsyncTask<Object, Long, Object[]>() {
                File file;
                private HttpGet get;

                @Override
                protected Object[] doInBackground(Object... params) {
                    // The single execute argument is the SD root path passed from startDownload.
                    String sd = (String) params[0];
                    HttpResponse resp = null;
                    try {
                        file = createFile(sd, option);
                        // A temp file already on disk counts as cached. The result {null, null}
                        // makes onPostExecute open it without a network request.
                        if (option == OPTION_OPEN && file.exists()) {
                            return new Object[]{null, null};
                        }
                        HttpClient client = new DefaultHttpClient();
                        // Square brackets are percent-encoded first, because HttpGet builds a
                        // java.net.URI and raw brackets in the path would make it throw.
                        url = url.replace("[", "%5B").replace("]", "%5D");
                        get = new HttpGet(url);
                        // Uses the WebView's cookies and the page's user agent, so the server sees
                        // the same session as the browser page.
                        String cookie = SeuMobileUtil.getCookieManager().getCookie(url);

                        BasicHeader header1 = new BasicHeader("User-Agent", userAgent);
                        get.setHeader(header1);
                        BasicHeader header2 = new BasicHeader("Cookie", cookie);
                        get.setHeader(header2);
                        resp = client.execute(get);
                        // For any status other than 200, nothing is written. onPostExecute then
                        // sees the status and takes the failure branch.
                        if (HttpStatus.SC_OK == resp.getStatusLine()
                                .getStatusCode()) {
                            HttpEntity entity = resp.getEntity();
                            writeToSDCard(file, entity);
                        }
                    } catch (Exception e) {
                        SeuLogUtil.error(e);
                        // Any failure, including a null URL from createFile, returns the
                        // exception. onPostExecute then reports failure and deletes the file.
                        return new Object[]{resp, e};
                    }
                    return new Object[]{resp, null};
                }

                // Streams the entity to the file through a counting stream. Progress is published
                // from the background thread through publishProgress.
                private void writeToSDCard(File file, HttpEntity entity)
                        throws IOException {
                    final long length = entity.getContentLength();
                    CountOutputStream os = null;
                    try {
                        CountOutputStream.OnDataWrite callBack = new CountOutputStream.OnDataWrite() {
                            private int bufer = 8 * 1024;
                            private int sum = 0;

                            @Override
                            public void onWrite(CountOutputStream os) {
                                sum++;
                                long i = os.getWriteCount();
                                // sum counts onWrite calls, not bytes. Progress is sent every 8192
                                // calls, and again when the written count equals the declared
                                // length. That gives a final 100% update when the length is known.
                                if (sum >= bufer || i == length) {
                                    sum = 0;
                                    Long[] args = {length, i};
                                    publishProgress(args);
                                }
                            }
                        };

                        os = new CountOutputStream(
                                new BufferedOutputStream(new FileOutputStream(
                                        file)), callBack);
                        entity.writeTo(os);
                        os.flush();
                    } finally {
                        if (os != null) {
                            try {
                                os.close();
                            } catch (IOException e) {
                                SeuLogUtil.error(e);
                            }
                        }
                    }
                }

                @Override
                protected void onCancelled() {
                    super.onCancelled();
                    // Aborting the request stops a blocking read. The partial file is then removed
                    // so it cannot be mistaken for a cached OPTION_OPEN copy.
                    if (null != get && !get.isAborted()) {
                        get.abort();
                    }
                    if (file != null && file.exists()) {
                        file.delete();
                    }

                }

                @Override
                protected void onPostExecute(Object[] result) {
                    // result[0] is the response or null, and result[1] is the exception or null.
                    // {null, null} together with OPTION_OPEN means a cached temp file.
                    super.onPostExecute(result);
                    HttpResponse resp = (HttpResponse) result[0];
                    Throwable t = (Throwable) result[1];
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    if (t == null && option == OPTION_OPEN
                            && resp == null) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        Uri uri = null;
                        // From Android N on, file URIs cannot be shared across apps, so a
                        // FileProvider URI with the "<package>.fileprovider" authority is used
                        // with read permission granted.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            uri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", file);
                        } else {
                            uri = Uri.parse(file.toURI().toString());
                        }
                        String type = "*/*";
                        if (mimetype != null) {
                            type = mimetype;
                        }
                        intent.setDataAndType(uri, type);
                        Log.e("mimetype", "mimetype:" + mimetype);
                        // The host activity is finished only when some app can handle the intent.
                        // If none can, the file stays on disk and nothing opens.
                        if (SeuMobileUtil.isIntentAvailable(webView.getContext(),
                                intent)) {
                            if (activity != null) {
                                activity.finish();
                            }
                            webView.getContext().startActivity(intent);
                        }
                    } else if (t == null
                            && resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        // Shows the saved path, then tries to open the file the same way as the
                        // cached case.
                        ToastUtil.show("文件保存在:" + file.getAbsolutePath());
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        Uri uri = null;
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            uri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", file);
                        } else {
                            uri = Uri.parse(file.toURI().toString());
                        }
                        String type = "*/*";
                        if (mimetype != null) {
                            type = mimetype;
                        }

                        intent.setDataAndType(uri, type);
                        if (SeuMobileUtil.isIntentAvailable(webView.getContext(),
                                intent)) {
                            if (activity != null) {
                                activity.finish();
                            }
                            webView.getContext().startActivity(intent);
                        }

                    } else {
                        SeuLogUtil.error("DOWNLOAD", "DOWNLOAD FAILED"
                                + (t != null ? t.getMessage() : ""));
                        ToastUtil.show("下载失败");
                        // Removes any file created before the failure, so no empty or partial file
                        // is left behind.
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }

                @Override
                protected void onProgressUpdate(Long... values) {
                    super.onProgressUpdate(values);
                    // Maps bytes to a 0..1000 scale. With a length of 2000 and 500 bytes written,
                    // the bar shows 250. A length of 0 shows 990, and a finished download shows
                    // 1000.
                    long def = 1000;
                    long a = values[0];
                    long complete = values[1];
                    if (a == 0) {
                        progressDialog.setProgress((int) (def * 0.99));
                    } else if (a == complete) {
                        progressDialog.setProgress((int) def);
                    } else {
                        progressDialog
                                .setProgress((int) (def * complete / a));
                    }

                }

            };
            // The dialog is assigned after execute, but progress updates are delivered on the main
            // thread, which is still running this method. So progressDialog is set before
            // onProgressUpdate can use it.
            async.execute(sd);
            progressDialog = CommonProgressDialog.createDownloadProgressDialog(webView.getContext(), null, "");
            progressDialog
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            async.cancel(true);

                        }
                    });
            progressDialog.setMax(1000);
            progressDialog.show();

        }

        /**
         * Returns the text after the last dot. It is empty when there is no dot or the only dot is
         * first: "a.tar.gz" gives "gz", ".env" gives "".
         */
        private String getExtension(File file) {
            String name = file.getName();
            int index = name.lastIndexOf(".");
            String extension = "";
            if (index > 0) {
                extension = name.substring(index + 1);
            }
            return extension;
        }

        /**
         * Keeps what follows the last '/' or '\', so "dir\\sub/x.pdf" gives "x.pdf". Returns ""
         * for "." or "..", and null stays null.
         */
        private String baseName(String name) {
            if (name == null) {
                return null;
            }
            int s = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
            String base = name.substring(s + 1);
            if (".".equals(base) || "..".equals(base)) {
                return "";
            }
            return base;
        }

        private File createFile(String sd, int option) {
            String name = null;
            String extension = null;

            // The filename parameter is read only when the header contains a ';'. Names are
            // matched case-insensitively, and one leading and one trailing double quote are
            // stripped.
            if (contentDisposition != null
                    && contentDisposition.indexOf(";") != -1) {
                ParameterMap map = new ParameterMap(";");
                map.setIgnoreNameCace(true);
                map.parseParameters(contentDisposition);
                name = map.getParameterValue("filename");
                if (name != null && name.startsWith("\"")) {
                    name = name.substring(1);
                }
                if (name != null && name.endsWith("\"")) {
                    name = name.substring(0, name.length() - 1);
                }
            }
            if (name == null || name.length() == 0) {
                URL u = null;
                try {
                    u = new URL(url);
                } catch (MalformedURLException e) {
                    SeuLogUtil.error(e);
                }
                // If the URL is malformed, u is null and this line throws. doInBackground catches
                // that and reports the download as failed.
                int p = u.getPath().lastIndexOf("/");
                name = u.getPath().substring(p + 1);
                try {
                    name = URLDecoder.decode(name, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    SeuLogUtil.error(e);
                }
            }

            // baseName removes any path parts from the header or URL name. An empty result is
            // replaced by the current time in milliseconds.
            name = baseName(name);
            if (name == null || name.length() == 0) {
                name = "" + System.currentTimeMillis();
            }
            // Splits at the last dot: "report.v2.pdf" gives name "report.v2" and extension "pdf".
            // A name with no dot has no extension.
            int p = name.lastIndexOf(".");
            if (p != -1) {
                extension = name.substring(p + 1);
                name = name.substring(0, p);
            }

            File file = null;
            if (option == OPTION_OPEN) {
                // The temp name is the MD5 of the URL, so the same URL always maps to the same
                // file. That is what lets OPTION_OPEN reuse an earlier download.
                file = new File(sd + "/Download/temp/" + MdUtil.MD5(url) + (extension != null ? "." + extension : ""));
                File par = file.getParentFile();
                if (!par.exists()) {
                    par.mkdirs();
                }
                return file;
            } else {
                file = new File(sd + "/Download/" + name
                        + (extension == null ? "" : "." + extension));
                File par = file.getParentFile();
                if (!par.exists()) {
                    par.mkdirs();
                }
                // Avoids overwriting: if "report.pdf" exists, "report_1.pdf" is tried, then
                // "report_2.pdf", until an unused name is found.
                int i = 1;
                while (file.exists()) {
                    file = new File(sd + "/Download/" + name + "_" + i
                            + (extension == null ? "" : "." + (extension)));
                    i++;
                }
            }

            return file;
        }

    }

    /**
     * Evaluates js as one expression inside a try block. Its value, or the exception message, is
     * passed to _suAndroidCall.sendReuslt with the id after a 1 ms timeout. For example, the third
     * call runs "(function(id){...})('3')", and JsInterface hands the result to the receiver
     * stored under "3".
     */
    public void callJs(String js, JsInterface.JsReceiver receiver) {
        ++receiverId;
        jsInterface.addReceiver(String.valueOf(receiverId), receiver);
        StringBuilder sb = new StringBuilder();
        sb.append("(function(id){");
        sb.append("var a = null; ");
        sb.append("try{");
        sb.append("a = ");
        sb.append(js);
        sb.append(";}catch(e){a = e.message;}");
        sb.append(" setTimeout(function(){_suAndroidCall.sendReuslt(id, a)},1);");
        sb.append("})('");
        sb.append(receiverId);
        sb.append("');");
        loadUrl("javascript:" + sb.toString());
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
    }

    /**
     * Sets the window id first, so appInit and the later page callbacks read the new one. For
     * "page?x=1&x=2", extras becomes x:["1","2"] plus the four _iporal entries. Without a "?",
     * extras keeps its previous value.
     */
    public void loadUrl(String url, final String windowId) {
        System.out.println(url);
        curWindowId = windowId;
        if (url.indexOf("?") != -1) {
            String param = url.substring(url.indexOf("?") + 1);
            ParameterMap map = new ParameterMap("&");
            map.parseParameters(param);
            map.appendParameter("_iporal.platform", "Android "
                    + Build.VERSION.SDK_INT);
            User current = SeuMobileUtil.getCurrentUser();
            map.appendParameter("_iporal.uuid",
                    current == null ? "" : current.getDevice());
            map.appendParameter("_iporal.screenDpi",
                    SeuMobileUtil.getScreenDpi());
            map.appendParameter("_iporal.iportalVersion", "45");
            // extras is replaced rather than merged, so parameters from an earlier page do not
            // carry over.
            extras = new JSONObject();
            for (Map.Entry<String, List<String>> e : map.getParameterMap().entrySet()) {
                try {
                    extras.put(e.getKey(), new JSONArray(e.getValue()));
                } catch (JSONException e1) {
                    SeuLogUtil.error(e1);
                }
            }
        }
        // Loads the title and injected script before the load starts, so onPageFinished for this
        // page already sees them.
        appInit();
        this.loadUrl(url);
    }

    private String mTitle;

    /**
     * Returns the app or component name set by appInit, not the page's own title. It is null until
     * appInit finds a record.
     */
    @Override
    public String getTitle() {
        return mTitle;
    }

    /**
     * For "a" or "m" windows, it sets the micro-app's name and its injected script, wrapped so
     * script errors are only logged to the console. For "w" windows, it sets the component's name.
     * Other protocols keep the previous values. A missing app record makes this throw, which is
     * logged, and the old injectJs remains.
     */
    private void appInit() {
        try {
            JSAddress jsAddress = new JSAddress(curWindowId);
            String potocol = jsAddress.getProtocol();
            if (potocol.equals("a") || potocol.equals("m")) {
                MicroApp app = DBHelper.getInstance(getContext()).getMicroAppDao().queryForId(Long.parseLong(jsAddress.getPath()));
                mTitle = app.getAppName();

                injectJs = app.getInjectJs();
                if (injectJs != null && injectJs.trim().length() > 0) {
                    JsCompress comp = new JsCompress();
                    injectJs = "try{" + injectJs + "}catch(e){console.log(e);};";
                    injectJs = comp.compress(injectJs);
                }

                return;
            }
            if (!potocol.equals("w")) {
                return;
            }

            Component component = DBHelper.getInstance(getContext())
                    .getComponentDao()
                    .queryForId(Long.parseLong(jsAddress.getPath()));
            if (component == null)
                return;
            mTitle = component.getAppName();

        } catch (Exception e) {
            SeuLogUtil.error(e);
        } finally {
            // The helper is closed after every call, whether the lookup succeeded, returned early
            // or threw.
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
     * Returns true as soon as one listener handles the id. Returns false when there are no
     * listeners or none accepts it.
     */
    public boolean closeWebview(String webviewId) {
        for (CloseListener close : closeListeners) {
            if (close.onClose(webviewId)) {
                return true;
            }
        }
        return false;
    }

    public interface CloseListener {
        boolean onClose(String key);
    }

    @Override

    public boolean onLongClick(View v) {
        // Only image hit types reach the callback, with the image's URL from getExtra. Returning
        // false lets the WebView's normal long-press handling continue.
        HitTestResult result = ((WebView) v).getHitTestResult();
        if (result.getType() == HitTestResult.IMAGE_TYPE || result.getType() == HitTestResult.IMAGE_ANCHOR_TYPE || result.getType() == HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            if (mCallBack != null) {
                mCallBack.onLongClickCallBack(result.getExtra());
            }
        }
        return false;
    }

    public interface LongClickCallBack {
        void onLongClickCallBack(String extra);
    }

    public void setmCallBack(LongClickCallBack mCallBack) {
        this.mCallBack = mCallBack;
    }

    public interface OnScrollChangedCallback {
        void onScrollChangeDown();

        void onScrollChangeUp();
    }

    public void setOnScrollChangedCallback(OnScrollChangedCallback onScrollChangedCallback) {
        this.mOnScrollChangedCallback = onScrollChangedCallback;
    }


    /**
     * Only the start and end of a gesture are compared. Down at 100 and up at 120 gives 20, which
     * is above 5, so onScrollChangeDown runs. Moves of 5 pixels or less report nothing. The event
     * always goes on to super.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            oldY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            newY = event.getY();
            if (mOnScrollChangedCallback != null) {
                if (newY - oldY > 5) {
                    mOnScrollChangedCallback.onScrollChangeDown();
                } else if (oldY - newY > 5) {
                    mOnScrollChangedCallback.onScrollChangeUp();
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Set by the host layout. With no bar set, progress updates go only to the default chrome
     * handling.
     */
    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }


}
