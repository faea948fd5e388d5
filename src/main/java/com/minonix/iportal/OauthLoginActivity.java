/*
 * Runs the sign-in screen: it loads a login web page and turns a successful web login into an app
 * session. When the persisted "loginType" is "OAuth", the page calls the myLoginJsCall.closeWindow
 * bridge with a result flag and cookies. Those cookies go into the HTTP client's cookie store and
 * LoginService, and the logged-in user is then fetched from the server. In the other mode,
 * SeuWebView's close listener receives one JSON message that already holds cookies, user data and
 * password. Both paths end in afterLogin, which stores state, starts background requests and
 * decides where to navigate; finish always broadcasts a login notification.
 */
package com.minonix.iportal;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.loopj.android.http.RequestParams;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.networkbench.agent.impl.instrumentation.NBSWebViewClient;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.app.cluster.Cluster;
import com.minonix.iportal.db.user.User;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.lock.LockRegisterActivity;
import com.minonix.iportal.service.LoginService;
import com.minonix.iportal.service.xmpp.XMPPManager;
import com.minonix.iportal.util.AlertDialogConfirmListener;
import com.minonix.iportal.util.AlertDialogUtil;
import com.minonix.iportal.util.ParameterMap;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.SeuUtil;
import com.minonix.iportal.util.ToastUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.minonix.iportal.view.SeuWebView;
import com.xiaomi.mipush.sdk.MiPushClient;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.client.CookieStore;
import cz.msebera.android.httpclient.cookie.Cookie;
import cz.msebera.android.httpclient.impl.cookie.BasicClientCookie;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class OauthLoginActivity extends SudyActivity {

    public NBSTraceUnit _nbs_trace;
    /**
     * Set from the "fromOffline" extra; both exitActivity and afterLogin then return to
     * MainActivity with showType 2 instead of simply closing.
     */
    private boolean fromOffline;
    /**
     * Id of the user who was signed in before this screen opened, default 0; afterLogin compares
     * it with the new user id to decide on the gesture-lock prompt.
     */
    private long logBeforeUserId;
    /**
     * Stays null unless the "toClass" extra names a class that can be loaded; a null value sends
     * afterLogin into its non-redirect branch.
     */
    private Class<?> toClazz = null;
    private boolean isGestureLock;
    /**
     * Filled by afterLogin from SeuMobileUtil.getCurrentUserId, so it is only meaningful after
     * updateUser has stored the new user.
     */
    private long userId = 0;
    // 动态请求的权限
    private String[] DANGROUS_PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    };
    /**
     * Base page for the non-OAuth branch of onCreate; the OAuth branch uses Urls.MI_Login_URL
     * instead.
     */
    private String OuthLoginUrl = "https://cas.portal.example/_ids_mobile/webLogin20_2";
    protected SeuWebView webView;
    private ProgressBar progressBar;
    private String pushId = "";
    private String miApnsKey = "";
    /**
     * Routes the title-bar back action through exitActivity, so it behaves the same as the
     * hardware back key.
     */
    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            NBSActionInstrumentation.onClickEventEnter(view, this);
            exitActivity();
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /****** UI part ******/
    @Override
    protected void setRootView() {
        super.setRootView();
        // The layout must be set here because onCreate looks up R.id.webview and
        // R.id.webview_progressbar from it.
        setContentView(R.layout.activity_login_oauth);
    }

    @Override
    protected void initWidght() {
        super.initWidght();
        setTitleName(getResources().getString(R.string.login));
        setTitleBack(true, 0);
    }

    @Override
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing is started before super.onCreate so that the whole creation, including
        // setRootView and initWidght, falls inside the trace that activityCreateEndIns closes.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);

        SeuUtil.clearWebviewCache(activity);
        // Permissions are requested without waiting for an answer; the login page loads at once,
        // and a later denial finishes the activity in onRequestPermissionsResult.
        checkPermissions();
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null && bundle.getString("toClass") != null) {
            String toclassStr = bundle.getString("toClass");
            try {
                // If the class cannot be found, the error is only logged and toClazz stays null,
                // so a successful login then just finishes or returns to MainActivity.
                toClazz = Class.forName(toclassStr);
            } catch (ClassNotFoundException e) {
                SeuLogUtil.error(e);
                e.printStackTrace();
            }
        }
        progressBar = (ProgressBar) findViewById(R.id.webview_progressbar);
        isGestureLock = intent.getBooleanExtra("isGestureLock", false);
        fromOffline = intent.getBooleanExtra("fromOffline", false);
        logBeforeUserId = intent.getLongExtra("logBeforeUserId", 0);
        // Session cookies from LoginService are dropped before a new login is started, so both
        // branches below begin with no login cookies.
        LoginService.getInstance().clearCookie();
        String loginTpye = PreferenceUtil.getInstance(getApplicationContext()).queryPersistSysString("loginType");

        pushId = SeuMobileUtil.getJpushId();
        miApnsKey = MiPushClient.getRegId(this);
        webView = (SeuWebView) findViewById(R.id.webview);
        progressBar.setProgress(0);
        webView.setProgressBar(progressBar);
        // Only the exact string "OAuth" selects the bridge flow; any other stored value, including
        // none, takes the close-listener flow.
        if ("OAuth".equals(loginTpye)) {
            initWebView();
            // Query values are filled in order {0} to {7}; the phone model is sent as both
            // deviceName and name, and appName is always "teacher".
            String logUrl = MessageFormat.format("{0}?serialNo={1}&os=android&deviceName={2}&name={3}&apnsKey={4}&type={5}&code={6}&appName={7}", Urls.MI_Login_URL, SeuMobileUtil.getUserSerialNo(this),
                    SeuMobileUtil.getPhoneModel(), SeuMobileUtil.getPhoneModel(), pushId, SeuMobileUtil.getPushType(), SeuMobileUtil.loginCode, ("teacher"));
            Log.d("logurl", logUrl);
            webView.loadUrl(logUrl);
        } else {
            // Same query as the OAuth branch but against OuthLoginUrl; initWebView is not called
            // here, so the myLoginJsCall bridge and this class's web clients are not installed.
            String logUrl = MessageFormat.format("{0}?serialNo={1}&os=android&deviceName={2}&name={3}&apnsKey={4}&type={5}&code={6}&appName={7}", OuthLoginUrl, SeuMobileUtil.getUserSerialNo(this),
                    SeuMobileUtil.getPhoneModel(), SeuMobileUtil.getPhoneModel(), pushId, SeuMobileUtil.getPushType(), SeuMobileUtil.loginCode, ("teacher"));
            webView.addCloseListener(new SeuWebView.CloseListener() {
                @Override
                public boolean onClose(String messgage) {
                    try {
                        Log.e("loginTrace", "web登录1");
                        // The message must be a JSON object; if it is not, or if any key read
                        // below is missing, the exception is logged and the screen stays open.
                        JSONObject object = new JSONObject(messgage);
                        // Only result 1 counts as success; any other number shows a failure toast
                        // and closes the screen.
                        if (object.getInt("result") == 1) {
                            // These flags tell other screens to reload owner, news, contact and
                            // app data for the newly signed-in user; isNeedGetNet is reset to
                            // false.
                            PreferenceUtil.getInstance(activity).savePersistSys(SeuMobileUtil.isRefreshOwner, true);
                            PreferenceUtil.getInstance(activity).savePersistSys(SeuMobileUtil.isRefreshNews, true);
                            PreferenceUtil.getInstance(activity).savePersistSys(SeuMobileUtil.isRefreshNWTContact, true);
                            PreferenceUtil.getInstance(activity).saveCacheSys(SeuMobileUtil.isChangeUser, true);
                            PreferenceUtil.getInstance(activity).savePersistSys(SeuMobileUtil.isRefreshApp, true);
                            PreferenceUtil.getInstance(activity).saveCacheSys(SeuMobileUtil.isNeedGetNet, false);
                            Log.e("loginTrace", "web登录2");
                            // The ssoCookie array is turned back into a JSON string so that
                            // LoginService.parseCookie can read it; the null second argument
                            // passes no domain.
                            Object object1 = object.getJSONArray("ssoCookie");
                            Log.e("loginTrace", "web登录3_1 ssoCookie");
                            List<Cookie> cookieList = LoginService.getInstance().parseCookie(((object1 instanceof JSONArray) ? NBSJSONArrayInstrumentation.toString((JSONArray) object1) : object1.toString()), null);
                            LoginService.getInstance().setCookies(cookieList);
                            Object jsonObject1 = object.getJSONObject("user").getJSONObject("data");
                            String userPassword = object.getString("userPwd");
                            // The current user is cleared before updateUser stores the user.data
                            // object, so afterLogin and getCurrentUserId see only the new account.
                            SeuMobileUtil.clearCurrentUser();
                            SeuMobileUtil.updateUser((jsonObject1 instanceof JSONObject) ? NBSJSONObjectInstrumentation.toString((JSONObject) jsonObject1) : jsonObject1.toString());//需要更新用户信息
                            // The password string from userPwd is stored persistently under
                            // USER_PASSWORD.
                            PreferenceUtil.getInstance(getApplicationContext()).savePersistSys(SeuMobileUtil.USER_PASSWORD, userPassword);
                            // Authentication is enabled after the cookies are installed and before
                            // afterLogin fires its requests that need a login.
                            LoginService.getInstance().enableAuth();
                            afterLogin();
                        } else {
                            toast("登录失败。");
                            finish();
                        }
                    } catch (Exception e) {
                        SeuLogUtil.error(e);
                        e.printStackTrace();
                    }
                    // Returning true in every case, including failure and exceptions, reports the
                    // close message as handled.
                    return true;
                }
            });
            Log.d("logurl", logUrl);
            webView.loadUrl(logUrl);
        }
        // Closes the creation trace started at the top of onCreate.
        NBSAppInstrumentation.activityCreateEndIns();
    }

    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed after super.onDestroy, so it is no longer used once the
        // activity is gone.
        webView.destroy();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // Only used by the OAuth branch; it sets up JavaScript, the login bridge and URL routing
        // before the first loadUrl.
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Keeps the WebView from saving form passwords on the device.
        settings.setSavePassword(false);
        if (Urls.TargetType == ConfigConstant.ClientType_seu) {
            settings.setAllowFileAccess(false);
        } else {
            settings.setAllowFileAccess(false);
        }
        // Registered before the first load because a page opened by webView.loadUrl does not go
        // through shouldOverrideUrlLoading, so the first login page needs the bridge already in
        // place.
        webView.addJavascriptInterface(new JsInterface(), "myLoginJsCall");
        // The alert handler only calls the default behaviour, so page alerts are shown the
        // standard way.
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
        webView.setWebViewClient(new NBSWebViewClient() {

            // Every link is loaded again by hand after checking its host, so the bridge is added
            // or removed before each navigation; for example, a link to a different host has
            // myLoginJsCall removed before it loads.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only pages of the login host get the login bridge.
                String loginHost = Uri.parse(Urls.MI_Login_URL).getHost();
                if (loginHost != null && loginHost.equalsIgnoreCase(Uri.parse(url).getHost())) {
                    view.addJavascriptInterface(new JsInterface(), "myLoginJsCall");
                } else {
                    view.removeJavascriptInterface("myLoginJsCall");
                }
                view.loadUrl(url);
                // Returning true stops the WebView from also loading the URL itself, since
                // view.loadUrl above has already started it.
                return true; // then it is not handled by default action
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            }
        });
    }

    class JsInterface {
        @JavascriptInterface
        public void closeWindow(String result, String cookies) {
            // The page calls closeWindow(result, cookies) when its login finishes; cookies arrives
            // URL-encoded.
            Log.e("loginTrace", "web登录3_1 result:" + result);
            // Only the string "1" continues; any other result is ignored and the login page stays
            // on screen.
            if ("1".equals(result)) {
                String loginUrl = Urls.MI_Login_URL;
                // Reads the cookies the WebView holds for the login URL, returned as one
                // "name=value; name=value" string.
                String oldCookie = SeuMobileUtil.getCookieManager().getCookie(loginUrl);
                // The ParameterMap is created with ";" as its separator before it parses that
                // cookie header.
                ParameterMap params = new ParameterMap(";");
                params.parseParameters(oldCookie);
                Set<String> names = params.getAllNames();
                List<Cookie> cookieList = new ArrayList<>();
                CookieStore store = SeuHttpClient.getClient().cookieStore();
                URL url = null;
                try {
                    url = new URL(loginUrl);
                } catch (MalformedURLException e) {
                    SeuLogUtil.error(e);
                }
                // Each WebView cookie is copied into the shared HTTP client's store with path "/"
                // and the login host as domain, so later SeuHttpClient requests to that host send
                // the web session.
                for (String name : names) {
                    BasicClientCookie cookieName = new BasicClientCookie(name, params.getParameterValue(name));
                    cookieName.setPath("/");
                    cookieName.setDomain(url.getHost());
                    store.addCookie(cookieName);
                }
                try {
                    // The cookies argument is URL-decoded as UTF-8 and then parsed with the login
                    // host as domain; on failure cookieList stays the empty list created above.
                    cookieList = LoginService.getInstance().parseCookie(URLDecoder.decode(cookies, "UTF-8"), url.getHost());
                } catch (UnsupportedEncodingException e) {
                    SeuLogUtil.error(e);
                }
                // LoginService receives the parsed cookies, then authentication is enabled before
                // the user request that relies on them.
                LoginService.getInstance().setCookies(cookieList);
                LoginService.getInstance().enableAuth();
                getLoginedUserFromNet();
            }
        }

    }

    private void exitActivity() {
        // Gesture-lock and offline entries reopen MainActivity, offline ones first setting
        // showType 2; every other case just closes, and finish always sends the login broadcast.
        if (isGestureLock || fromOffline) {
            if (fromOffline) {
                MainActivity.showType = 2;
            }
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(intent);
        }
        finish();
    }

    private void checkPermissions() {
        // Collects only the camera and audio permissions that are not yet granted, so
        // already-granted ones are not asked for again.
        List<String> perList = new ArrayList<String>();
        for (int i = 0; i < DANGROUS_PERMISSIONS.length; i++) {
            //检测是否已经获取权限
            if (ContextCompat.checkSelfPermission(this, DANGROUS_PERMISSIONS[i]) != PackageManager.PERMISSION_GRANTED) {
                perList.add(DANGROUS_PERMISSIONS[i]);
            }
        }
        // With nothing missing no dialog appears; otherwise the missing ones are requested
        // together under request code 1000.
        if (perList.size() > 0) {
            //请求这个集合中没有被授予的权限,1000是请求码,自定义
            ActivityCompat.requestPermissions(this, perList.toArray(new String[perList.size()]), 1000);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // requestCode is not checked; one denied permission shows a toast and closes the screen,
        // while an empty grantResults array leaves the screen open.
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {//权限未被授权
                ToastUtil.show("请求权限失败，请手动允许后重试。");
                this.finish();
                return;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through exitActivity instead of the default behaviour, so it takes the same
        // gesture-lock and offline routing as the title back button.
        exitActivity();
    }

    private void getLoginedUserFromNet() {
        Log.e("loginTrace", "web登录4");
        // The request has no parameters; the server identifies the user only from the cookies that
        // closeWindow installed.
        RequestParams params = new RequestParams();
        SeuHttpClient.getClient().post(Urls.Get_Logined_User_URL, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response != null) {
                    try {
                        String result = response.getString("result");
                        // The result field is compared as the string "1"; anything else logs the
                        // server's reason field and the user stays on the login page.
                        if (result.equals("1")) {
                            Object jsonObject = response.getJSONObject("data");
                            User user = SeuMobileUtil.parseUser((jsonObject instanceof JSONObject) ? NBSJSONObjectInstrumentation.toString((JSONObject) jsonObject) : jsonObject.toString());
                            // 没有设备号的用户信息不保存
                            if (user.getDevice() == null || user.getDevice().isEmpty()) {
                                SeuLogUtil.error("loginuserError", MessageFormat.format("login header[{0}] \n get user [{1}], userjson[{2}]", Arrays.toString(headers), Arrays.toString(headers), (jsonObject instanceof JSONObject) ? NBSJSONObjectInstrumentation.toString((JSONObject) jsonObject) : jsonObject.toString()));
                                toast("获取不到用户的设备号");
                                return;
                            }
                            // Clearing first makes updateUser the only source of the current user,
                            // which afterLogin reads right after.
                            SeuMobileUtil.clearCurrentUser();
                            SeuMobileUtil.updateUser((jsonObject instanceof JSONObject) ? NBSJSONObjectInstrumentation.toString((JSONObject) jsonObject) : jsonObject.toString());//需要更新用户信息
                            // Flags the index screen to reload once the new user is stored.
                            PreferenceUtil.getInstance(getApplicationContext()).savePersistSys("NEED_REFRESH_INDEX", true);
                            afterLogin();
                        } else {
                            String errorReason = response.getString("reason");
                            SeuLogUtil.error(TAG, errorReason);
                        }
                    } catch (JSONException e) {
                        SeuLogUtil.error(e);
                    }
                }
                // Reached for a null response, a non-"1" result and JSON errors alike, so the base
                // handler always sees the response except in the missing-device return.
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    public void afterLogin() {
        // Both login paths call this only after the new user has been stored, which
        // getCurrentUserId below relies on.
        Log.e("loginTrace", "web登录3");
        // Column timestamps are reset to 0 for the user, apparently so these columns count as
        // never loaded for the new session.
        PreferenceUtil.getInstance(getApplicationContext()).saveCacheUser(SeuMobileUtil.Navigation_Rss_Column_Time, 0L);
        PreferenceUtil.getInstance(getApplicationContext()).saveCacheUser(SeuMobileUtil.Science_Navigation_Rss_Column_Time, 0L);
        // Messaging is started after the session cookies and user are in place.
        XMPPManager.getInstance().start();
        userId = SeuMobileUtil.getCurrentUserId();
        // These three requests are not waited for; most branches below finish the activity at
        // once, so their callbacks can run after this screen has closed.
        getMsgVoiceConfig();
        getGmsgConfig();
        saveUserMobile();
        PreferenceUtil.getInstance(getApplicationContext()).saveCacheUser(SeuMobileUtil.Rss_Main_Column_Time, 0L);
        PreferenceUtil.getInstance(getApplicationContext()).saveCacheUser(SeuMobileUtil.Rss_Main_Science_Column_Time, 0L);
        // 与上次登录的用户不同时，清空新应用提示
        if (PreferenceUtil.getInstance(getApplicationContext()).queryPersistSysLong("Last_Login_User_Id") != userId) {
            PreferenceUtil.getInstance(getApplicationContext()).savePersistSys("NEW_APPS_NAMES", "");
            PreferenceUtil.getInstance(getApplicationContext()).savePersistSys("NEW_APPS_TIME", 0L);
            PreferenceUtil.getInstance(getApplicationContext()).savePersistSys("NEW_APPS_IDS", "");
        }
        // Static flag read by MainActivity to see that a login has taken place.
        MainActivity.isLogin = true;
        if (toClazz != null) {
            // 手势锁登录且为同一用户时，提示重新设置手势密码
            if (isGestureLock && logBeforeUserId == userId) {
                AlertDialogUtil.confirm(activity, new AlertDialogConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // Confirming opens LockRegisterActivity, passing isGestureLock, and closes
                        // this screen.
                        Intent intent = new Intent(activity, LockRegisterActivity.class);
                        intent.putExtra("isGestureLock", isGestureLock);
                        startActivityForResult(intent, SettingManager.LockRegisterActivity_ForResult);
                        OauthLoginActivity.this.finish();
                    }

                    @Override
                    public void onCancel() {
                        // Declining opens the requested class, reports RESULT_OK to the caller and
                        // closes this screen.
                        super.onCancel();
                        Intent intent = new Intent(activity, toClazz);
                        startActivity(intent);
                        setResult(RESULT_OK);
                        finish();
                    }
                }, false, new String[]{"旧的手势密码已被清除，是否重新设置？"});
            } else {
                // Normal redirect: open the class named by the toClass extra and report success to
                // whoever started this screen.
                startActivity(new Intent(OauthLoginActivity.this, toClazz));
                setResult(RESULT_OK);
                finish();
            }
        } else {
            // With no target class, an offline entry returns to MainActivity with showType 2;
            // otherwise the caller only receives RESULT_OK.
            if (fromOffline) {
                Intent intent = new Intent(this.activity, MainActivity.class);
                MainActivity.showType = 2;
                startActivity(intent);
                finish();
            } else {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    /**
     * 获取邮件提醒的语音配置
     */
    private void getMsgVoiceConfig() {
        RequestParams params = new RequestParams();
        // Marked as needing login, so it depends on the cookies and enableAuth set up before
        // afterLogin.
        params.setNeedLogin(true);
        SeuHttpClient.getClient().post(Urls.GET_EMAIL_WARN_URL, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response != null) {
                        String result = response.getString("result");
                        if (result.equals("1")) {
                            JSONObject data = response.getJSONObject("data");
                            // The voiceWarn string is stored per user under "msgVoiceConfig"; a
                            // non-"1" result or a failure leaves the previous value in place.
                            String voiceWarn = data.getString("voiceWarn");
                            PreferenceUtil.getInstance(getApplicationContext()).savePersistUser("msgVoiceConfig", voiceWarn);
                        }
                    }
                } catch (JSONException e) {
                    SeuLogUtil.error(e);
                }
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    /*
    * 保存用户的设备标识
    * */
    private void saveUserMobile() {
        RequestParams params = new RequestParams();
        // Sends the new user id together with the MD5 of the device serial number; the server's
        // reply is only passed to the base handler.
        params.setNeedLogin(true);
        params.put("userId", SeuMobileUtil.getCurrentUserId());
        params.put("mobileId", SeuMobileUtil.getUserSerialNoMd5(getApplicationContext()));
        SeuHttpClient.getClient().post(Urls.Save_User_Mobile_URL, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });

    }

    /*
    * 获取群组消息免打扰设置
    * */
    private void getGmsgConfig() {
        RequestParams params = new RequestParams();
        params.setNeedLogin(true);
        // Fetches the do-not-disturb setting of each of the user's groups and mirrors it into the
        // local Cluster table.
        SeuHttpClient.getClient().post(Urls.GROUP_GET_MSG_CONFIG, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response != null) {
                    try {
                        String result = response.getString("result");
                        if (result.equals("1")) {
                            JSONArray jsonArray = response.getJSONArray("data");
                            if (jsonArray == null) return;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Each element must be an object with groupId and
                                // config.isEnableGroupNotice; a missing key throws JSONException
                                // and stops the loop for the remaining groups.
                                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                                String groupid = jsonObject.getString("groupId");
                                String isNotice = jsonObject.getJSONObject("config").getString("isEnableGroupNotice");
                                Cluster cluster = new Cluster();
                                cluster.setBoxId(groupid);
                                // Only the string "1" turns group notices on; for example "1"
                                // stores 1, while "0" or "true" store 0.
                                cluster.setMsgToggle(isNotice.equals("1") ? 1 : 0);
                                try {
                                    // createOrUpdate inserts the group or updates the stored row;
                                    // a database error for one group is logged and the loop
                                    // continues with the next.
                                    DBHelper.getInstance(getApplicationContext()).getClusterDao().createOrUpdate(cluster);
                                } catch (SQLException e) {
                                    SeuLogUtil.error(e);
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            String errorReason = response.getString("reason");
                            SeuLogUtil.error(TAG, errorReason);
                        }
                    } catch (JSONException e) {
                        SeuLogUtil.error(e);
                    }
                }
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Unlike the other background requests, a failure here shows a network-error
                // toast, even if the screen has already closed.
                toast(getString(R.string.networkerror));
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    @Override
    public void finish() {
        // Every exit sends the "com.minonix.iportal.LoginCast" broadcast first, whether the login
        // succeeded, failed, was cancelled with back, or ended by a permission denial.
        sendBroadcast(new Intent("com.minonix.iportal.LoginCast"));
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key events go straight to the base class; back-key handling is in onBackPressed.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // The restart, resume, start and stop overrides only wrap the base lifecycle calls with
        // tracing hooks and add no login behaviour.
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
