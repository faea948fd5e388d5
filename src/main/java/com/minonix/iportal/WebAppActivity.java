/*
 * Hosts a web app inside a SeuWebView, chosen from intent extras: a CacheApp, a MicroApp, or a
 * bare URL and title. onCreate reads the extras and, for a plain URL, loads it straight away. For
 * an app it first runs a location, calendar or camera permission step, then opens the app through
 * AppCollectUtil. An InitHtmlViewEvent on EventBus later runs initViews, which sets up the
 * toolbar, status colour, orientation and page load. The back and right toolbar actions first
 * dispatch a DOM event to the page, and back only navigates when the page does not cancel it. A
 * debug floating button, an image save dialog and a close broadcast complete the screen; static
 * fields such as AppUrl, Title and Orientation are shared by every instance.
 */
package com.minonix.iportal;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.amap.api.maps.MapsInitializer;
import com.j256.ormlite.dao.Dao;
import com.loopj.android.http.RequestParams;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.customized.IntegralObtainUtil;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.app.CacheApp;
import com.minonix.iportal.db.app.MicroApp;
import com.minonix.iportal.event.DeleteComponentEvent;
import com.minonix.iportal.event.HtmlTitleEvent;
import com.minonix.iportal.event.InitHtmlViewEvent;
import com.minonix.iportal.event.WebloadCompleteEvent;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.service.js.ErrorLogCall;
import com.minonix.iportal.service.js.JSAddress;
import com.minonix.iportal.skin.StatusBarUtil;
import com.minonix.iportal.util.AlertDialogConfirmListener;
import com.minonix.iportal.util.AlertDialogUtil;
import com.minonix.iportal.util.AndroidBottomVirtualNav;
import com.minonix.iportal.util.AndroidBug5497Workaround;
import com.minonix.iportal.util.AppCollectUtil;
import com.minonix.iportal.util.AppOpenListener;
import com.minonix.iportal.util.AppOperationUtil;
import com.minonix.iportal.util.FileUtil;
import com.minonix.iportal.util.ImageUtil;
import com.minonix.iportal.util.JSONObjectUtil;
import com.minonix.iportal.util.PermissionsUtil;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.ToastUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.view.CustomDialog;
import com.minonix.iportal.view.GifMovieView;
import com.minonix.iportal.view.SeuWebView;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class WebAppActivity extends SudyActivity {

    /**
     * Action of the close broadcast; while closeAll is registered, any broadcast with this action
     * finishes the activity.
     */
    public static String CLOSE_ACTIVITY = WebAppActivity.class.getName() + "_close";
    /**
     * Static, so shared across all instances and kept between launches. Several start out holding
     * their own key names, such as AppName = "appName". The view code compares HideStatusBar,
     * AppDisplayBar, HideCloseButton and HideBackButton with "1", so with these initial values
     * those checks are all false.
     */
    public static String APP_ID, OpenWindowTitle = "title", AppUrl = "url", AppName = "appName", AppDisplayBar = "appDisplayBar", RightButtonType,
            Orientation, HideStatusBar = "hideStatusBar", HideCloseButton = "hideCloseButton", HideBackButton = "hideBackButton", Title, NavBarColor;
    /**
     * Run by both back handlers. It dispatches an "iPortalBack" event on window with
     * cancelBehavior false. A page handler that sets event.cancelBehavior to true makes the script
     * return the string "true", which the caller takes as "the page handled it, do not navigate";
     * any other result falls through to goBack.
     */
    private final static String BACK_EVENT_JS = "(function(){var event = document.createEvent('HTMLEvents');event.initEvent(\"iPortalBack\", false, false); event.cancelBehavior = false;try{window.dispatchEvent(event);}catch(e){} return event.cancelBehavior? \"true\":\"false\";})()";
    /**
     * Same pattern with an "iPortalRight" event, dispatched when the right toolbar button or its
     * base layout is tapped.
     */
    private final static String RIGHT_EVENT_JS = "(function(){var event = document.createEvent('HTMLEvents');event.initEvent(\"iPortalRight\", false, false); event.cancelBehavior = false;try{window.dispatchEvent(event);}catch(e){} return event.cancelBehavior? \"true\":\"false\";})()";
    private final static String CLOSE_EVENT_JS = "(function(){var event = document.createEvent('HTMLEvents');event.initEvent(\"iPortalClose\", false, false); event.cancelBehavior = false;try{window.dispatchEvent(event);}catch(e){} return event.cancelBehavior? \"true\":\"false\";})()";
    public NBSTraceUnit _nbs_trace;
    protected SeuWebView webView;
    protected String title;
    private ImageView backIv, rightBtn;
    private LinearLayout backLinear;
    private TextView right_actionbar_text_base, closeTv, urlTv;
    private TextView centerTextView;
    private ProgressBar progressBar;
    private Toolbar mToolbar;
    /**
     * Filled from the "app" extra; onCreate checks microApp first, while the permission dialogs
     * and onRequestPermissionsResult check cacheApp first.
     */
    private CacheApp cacheApp;
    private MicroApp microApp;
    private LinearLayout rightBaseLayout;
    /**
     * A value of 1 selects mWebToolBar, with its back and close icons and mWebTitleTv; any other
     * value selects mToolbar with centerTextView. onCreate overwrites it with the "closeBar" extra
     * (default 0) when there is no CacheApp. initViews resets it to 1 for a micro app, or to the
     * CacheApp's own value.
     */
    private int CloseBar = 1;
    private Dao<CacheApp, Long> cAppDao = null;
    private DBHelper dbHelper = null;
    private LinearLayout emptyLayout;
    private GifMovieView emptyView;
    /**
     * Test-version id parsed in openCollectApp. It is both the "id" request parameter in
     * getDataFromNet and the DAO primary key for the cached row.
     */
    private long id;
    /**
     * CacheApp rebuilt from the detail response; it is kept in a field so the delete callback can
     * reach it after the request returns.
     */
    private CacheApp mTestApp;
    /**
     * Set when closeAll is registered and cleared on unregistering, so onDestroy unregisters at
     * most once.
     */
    private boolean mReceiverTag = false;


    private Dialog dialog;
    private ImageView mWebBackIv;
    private Toolbar mWebToolBar;
    private TextView mWebTitleTv;
    private ImageView mWebCloseIv;
    private CustomDialog mCustomDialog;
    private ArrayAdapter<String> adapter;
    /**
     * Written by the web view's image callback on a worker thread; SaveImage later downloads from
     * this URL.
     */
    String mImageUrl;


    private Button debugBtn;
    private WindowManager.LayoutParams wmParams;
    private WindowManager mWindowManager;
    /**
     * Request code for the overlay-permission settings screen, matched in onActivityResult.
     */
    private final int CREATE_FLOATING_WINDOW_CODE = 100;
    /**
     * Screen size captured in createFloatView; the drag code measures the button's offset from the
     * right and bottom edges against these values.
     */
    private int widthPixels;
    private int heightPixels;


    //相机、位置、日历权限的记录键
    private String notAllowCameraPemissons = "CAMERA";
    /**
     * The three notAllow* keys hold the outcome of the last permission result.
     * onRequestPermissionsResult writes all three together: true on grant, false on denial or an
     * empty result, whichever permission was actually asked.
     */
    private String notAllowLocationPemissons = "LOCATION";
    private String notAllowCalendarPemissons = "CALENDAR";
    /**
     * The Alert* keys are set to true when the user taps allow in the matching explanation dialog.
     * onCreate shows that dialog only while both the matching notAllow* key and this key are
     * false.
     */
    private String AlertCameraPermissions = "AlertCameraPermissions";
    private String AlertLocationPermissions = "AlertLocationPermissions";
    private String AlertCalenadrPermissions = "AlertCalendarPermissions";

    /**
     * Explains camera use before the system check. Cancelling finishes the activity. Confirming
     * records AlertCameraPermissions and runs the camera check, opening the CacheApp if present,
     * otherwise the MicroApp.
     */
    @SuppressLint("InflateParams")
    private void showCameraDialog() {
        AlertDialogUtil.dialog(activity, new AlertDialogConfirmListener() {

            @Override
            public void onCancel() {
                super.onCancel();
                finish();

            }

            @Override
            public void onConfirm() {
                // Stored before the check so that later launches skip this dialog and go straight
                // to the system check.
                PreferenceUtil.getInstance(activity).savePersistSys(AlertCameraPermissions, true);
                if (cacheApp != null) {
                    PermissionsUtil.checkCarmPermissions(activity, () -> {
                        openCollectApp();
                    });
                } else if (microApp != null) {
                    PermissionsUtil.checkCarmPermissions(activity, () -> {
                        openMicroApp();
                    });
                }
            }

        }, false, false, "申请相机权限用于扫一扫，头像上传，图片上传功能", "权限申请说明", "允许", "不允许");
    }


    /**
     * Location counterpart of showCameraDialog: cancel finishes, confirm stores
     * AlertLocationPermissions and runs the location check before opening the app.
     */
    @SuppressLint("InflateParams")
    private void showLocationDialog() {
        AlertDialogUtil.dialog(activity, new AlertDialogConfirmListener() {

            @Override
            public void onCancel() {
                super.onCancel();
                finish();

            }

            @Override
            public void onConfirm() {
                PreferenceUtil.getInstance(activity).savePersistSys(AlertLocationPermissions, true);
                if (cacheApp != null) {
                    PermissionsUtil.checkLocationPermissions(activity, () -> {
                        openCollectApp();
                    });
                } else if (microApp != null) {
                    PermissionsUtil.checkLocationPermissions(activity, () -> {
                        openMicroApp();
                    });
                }

            }

        }, false, false, "申请位置权限用于应用中上传位置功能", "权限申请说明", "允许", "不允许");
    }

    /**
     * Calendar counterpart of showCameraDialog: cancel finishes, confirm stores
     * AlertCalendarPermissions and runs the calendar check before opening the app.
     */
    @SuppressLint("InflateParams")
    private void showCalendarDialog() {
        AlertDialogUtil.dialog(activity, new AlertDialogConfirmListener() {

            @Override
            public void onCancel() {
                super.onCancel();
                finish();

            }

            @Override
            public void onConfirm() {
                PreferenceUtil.getInstance(activity).savePersistSys(AlertCalenadrPermissions, true);
                if (cacheApp != null) {
                    PermissionsUtil.checkCalendarPermissions(activity, () -> {
                        openCollectApp();
                    });
                } else if (microApp != null) {
                    PermissionsUtil.checkCalendarPermissions(activity, () -> {
                        openMicroApp();
                    });
                }
            }

        }, false, false, "申请日程权限用于应用内同步日程功能", "权限申请说明", "允许", "不允许");

    }

    /**
     * Builds the screen, registers the close receiver and EventBus, then takes one of three paths.
     * A plain URL loads directly. A MicroApp or CacheApp is opened only after its one permission
     * step, which may be an explanation dialog, a system check, or nothing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Paired with activityCreateEndIns at the end of the method, which closes the create
        // trace.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_app);
        // 高德地图，同意隐私条款，设置隐私
        com.amap.api.location.AMapLocationClient.updatePrivacyShow(activity, true, true);
        com.amap.api.location.AMapLocationClient.updatePrivacyAgree(activity, true);
        Intent intent = getIntent();
        // Both extras may be absent; that is the plain-URL case handled at the bottom of the
        // method.
        cacheApp = (CacheApp) intent.getSerializableExtra("app");
        microApp = (MicroApp) intent.getSerializableExtra("microapp");
        if (cacheApp == null) {
            // Without a CacheApp, a non-empty "url" extra is paired with the title stored under
            // the key held in AppName. Otherwise the "title" and "urls" extras are used. These
            // writes go to the static fields, so they replace whatever an earlier instance set.
            if (intent.getStringExtra("url") != null && intent.getStringExtra("url").length() > 0) {
                AppUrl = intent.getStringExtra("url");
                Title = intent.getStringExtra(AppName);

            } else {
                Title = intent.getStringExtra("title");
                AppUrl = intent.getStringExtra("urls");
            }
            // Defaults to 0, so a caller that omits "closeBar" gets the mToolbar layout.
            CloseBar = intent.getIntExtra("closeBar", 0);
        }
        Map<String, String> para = new HashMap<>();
        para.put("className", "WebAppActivity");
        para.put("eventId", "webActivity");
        para.put("value", "URL应用打开");
        para.put("title", Title != null ? intent.getStringExtra(AppName) : "");
        AndroidBottomVirtualNav.assistActivity(findViewById(android.R.id.content), this);
        AndroidBug5497Workaround.assistActivity(this);
        mWebBackIv = (ImageView) findViewById(R.id.back_iv);
        mWebToolBar = (Toolbar) findViewById(R.id.web_toolbar);
        mWebTitleTv = (TextView) findViewById(R.id.web_title_tv);
        mWebCloseIv = (ImageView) findViewById(R.id.close_iv);
        mToolbar = (Toolbar) findViewById(R.id.html_toolbar);


        emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
        emptyView = (GifMovieView) findViewById(R.id.empty_gif_view);
        // The loading animation stays visible until a WebloadCompleteEvent hides emptyLayout.
        emptyView.setMovieResource(R.drawable.loading);
        emptyLayout.setVisibility(View.VISIBLE);
        centerTextView = (TextView) findViewById(R.id.html_title);
        webView = (SeuWebView) findViewById(R.id.app_html_webview);
        progressBar = (ProgressBar) findViewById(R.id.webview_progressbar);
        backIv = (ImageView) findViewById(R.id.back);
        backLinear = (LinearLayout) findViewById(R.id.back_linear);
        closeTv = (TextView) findViewById(R.id.close_btn);
        rightBtn = (ImageView) findViewById(R.id.right_btn);
        rightBaseLayout = (LinearLayout) findViewById(R.id.right_actionbar_base);
        right_actionbar_text_base = (TextView) findViewById(R.id.right_actionbar_text_base);
        // Tapping the right area dispatches the iPortalRight event, the same as the right icon set
        // up in loadToolbar.
        rightBaseLayout.setOnClickListener(rightListener);

        // Registered here and unregistered in onDestroy, guarded by mReceiverTag.
        IntentFilter filter = new IntentFilter(CLOSE_ACTIVITY);
        mReceiverTag = true;
        registerReceiver(closeAll, filter);
        mWebBackIv.setOnClickListener(mWebBackClickListener);
        mWebCloseIv.setOnClickListener(closeListener);
        // When the web view reports an image URL, a worker thread stores it, runs
        // ImageUtil.decodeImage and then sends message 0 to handler. showDialog runs at once on
        // the calling thread. The dialog therefore opens with only the save entry, and may gain
        // the QR entry after decoding finishes.
        webView.setmCallBack((imgUrl) -> {
            new Thread() {
                public void run() {
                    mImageUrl = imgUrl;
                    ImageUtil.decodeImage(mImageUrl);
                    handler.sendEmptyMessage(0);
                }
            }.start();

            showDialog();
        });


        // Guarded because onStart registers too, and EventBus throws when the same subscriber is
        // registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // These six preference flags decide below whether an explanation dialog comes before the
        // system permission check.
        boolean hasCalendar = PreferenceUtil
                .getInstance(activity)
                .queryPersistSysBoolean(notAllowCalendarPemissons);
        boolean hasAlertCamera = PreferenceUtil
                .getInstance(activity)
                .queryPersistSysBoolean(AlertCameraPermissions);
        boolean hasLocation = PreferenceUtil
                .getInstance(activity)
                .queryPersistSysBoolean(notAllowLocationPemissons);
        boolean hasALertLocation = PreferenceUtil
                .getInstance(activity)
                .queryPersistSysBoolean(AlertLocationPermissions);
        boolean hasCamera = PreferenceUtil
                .getInstance(activity)
                .queryPersistSysBoolean(notAllowCameraPemissons);
        boolean hasAlertCalender = PreferenceUtil
                .getInstance(activity)
                .queryPersistSysBoolean(AlertCalenadrPermissions);


        // Plain-URL launch: no permission flow and no app open. Only loadToolbar runs here;
        // initViews runs only when an InitHtmlViewEvent arrives.
        if (cacheApp == null && microApp == null) {
            loadToolbar();
            webView.loadUrl(AppUrl);
        } else {
            if (microApp != null) {
                // Reset before any open call on this path.
                AppCollectUtil.isOpening = false;
                // Only one permission is handled, the first that matches in the order location,
                // calendar, camera. If none match, the app opens directly.
                if (microApp.getJsPermission().contains("iapp.perm.Access_Location")) {

                    // 如果没有申请过本次权限
                    if (!hasLocation && !hasALertLocation) {
                        // For a micro app, the location explanation is shown only when
                        // getPushType() returns HMSPUSH_TYPE. Otherwise the system check runs directly.
                        if (SeuMobileUtil.getPushType() == SeuMobileUtil.HMSPUSH_TYPE) {
                            // 做出位置权限提示
                            showLocationDialog();
                        } else {
                            PermissionsUtil.checkLocationPermissions(activity, () -> {
                                openMicroApp();
                            });
                        }

                    } else {
                        PermissionsUtil.checkLocationPermissions(activity, () -> {
                            openMicroApp();
                        });
                    }
                } // 如果需要申请日程权限
                else if (microApp.getJsPermission().contains("iapp.perm.Calendar")) {
                    // 如果没有申请过本次权限
                    if (hasCalendar == false && hasAlertCalender == false) {
                        // 做出日程权限提示
                        showCalendarDialog();
                    } else {
                        PermissionsUtil.checkCalendarPermissions(activity, () -> {
                            openMicroApp();
                        });
                    }
                } else if (microApp.getJsPermission().contains("iapp.perm.Take_Photo")) { //如果需要申请相机权限

                    // 如果没有申请过相机权限
                    if (hasCamera == false && hasAlertCamera == false) {
                        // 做出相机权限提示
                        showCameraDialog();
                    } else {
                        PermissionsUtil.checkCarmPermissions(activity, () -> {
                            openMicroApp();
                        });
                    }
                } else
                    openMicroApp();
            } else {
                // 将标识位初始化
                AppCollectUtil.isOpening = false;
                // Unlike the micro-app branch, the location dialog here does not depend on the
                // push type.
                if (cacheApp.getJsPermission().contains("iapp.perm.Access_Location")) {


                    if (hasLocation == false && hasALertLocation == false) {


                        // 做出位置权限提示
                        showLocationDialog();
                    } else {

                        PermissionsUtil.checkLocationPermissions(activity, () -> {

                            openCollectApp();
                        });
                    }
                } // 如果需要申请日程权限
                else if (cacheApp.getJsPermission().contains("iapp.perm.Calendar")) {
                    // 如果没有申请过本次权限
                    if (hasCalendar == false && hasAlertCalender == false) {
                        // 做出日程权限提示
                        showCalendarDialog();


                    } else {
                        PermissionsUtil.checkCalendarPermissions(activity, () -> {
                            openCollectApp();

                        });
                    }
                } else if (cacheApp.getJsPermission().contains("iapp.perm.Take_Photo")) { //如果需要申请相机权限

                    // 如果没有申请过相机权限
                    if (hasCamera == false && hasAlertCamera == false) {
                        // 做出相机权限提示
                        showCameraDialog();
                    } else {
                        PermissionsUtil.checkCarmPermissions(activity, () -> {
                            openCollectApp();
                        });
                    }
                } else {

                    openCollectApp();
                }

            }
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Creates the DBHelper on first use and reuses the cached instance afterwards.
     */
    private DBHelper getHelper() {
        if (dbHelper == null) {
            dbHelper = DBHelper.getInstance(this);
        }
        return dbHelper;
    }

    /**
     * Only grantResults[0] is read, and it sets all three notAllow* keys at once. For example, a
     * denied camera request also writes false for location and calendar. The app is opened
     * afterwards whether or not the permission was granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            PreferenceUtil.getInstance(activity).savePersistSys(notAllowCalendarPemissons, false);
            PreferenceUtil.getInstance(activity).savePersistSys(notAllowCameraPemissons, false);
            PreferenceUtil.getInstance(activity).savePersistSys(notAllowLocationPemissons, false);

        } else {
            PreferenceUtil.getInstance(activity).savePersistSys(notAllowCalendarPemissons, true);
            PreferenceUtil.getInstance(activity).savePersistSys(notAllowCameraPemissons, true);
            PreferenceUtil.getInstance(activity).savePersistSys(notAllowLocationPemissons, true);
        }

        if (cacheApp != null) {
            openCollectApp();
        } else if (microApp != null) {
            openMicroApp();
        }

    }

    /**
     * Registration pairs with the unregister in onStop; the isRegistered guard covers the first
     * start after onCreate has already registered.
     */
    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
        // Events posted while the activity is stopped are not delivered here; subscription resumes
        // on the next onStart.
        EventBus.getDefault().unregister(this);
    }

    /**
     * "sensor" leaves orientation unchanged, "landscape" locks landscape, and anything else,
     * including null, locks portrait. The current value is compared first, so
     * setRequestedOrientation is called only when it would change something.
     */
    @Override
    @SuppressLint("NewApi")
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        //如果屏幕跟随重力方向敏感变化，默认
        if (!"sensor".equals(Orientation)) {
            //手动设置屏幕方向
            if ("landscape".equals(Orientation)) {
                if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); //屏幕是水平固定
                }
            } else {
                if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //屏幕是垂直固定
                }
            }
        }
        NBSAppInstrumentation.activityResumeEndIns();
    }

    /**
     * Hides the loading overlay once the page reports that it has finished loading.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(WebloadCompleteEvent event) {
        emptyLayout.setVisibility(View.GONE);
    }

    /**
     * Only non-null titles are forwarded, to the private setTitle(String) below.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(HtmlTitleEvent event) {
        if (event.htmlTitle != null)
            setTitle(event.htmlTitle);
    }

    /**
     * event.initView is dereferenced, so it must be non-null; only the value "1" triggers
     * initViews.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReciveInitHtmlViewEvent(InitHtmlViewEvent event) {
        if (event.initView.equals("1")) {
            runOnUiThread(() -> initViews());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReciveWebloadCompleteEvent(WebloadCompleteEvent event) {
        emptyLayout.setVisibility(View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReciveHtmlTitleEvent(HtmlTitleEvent event) {
        if (event.htmlTitle != null)
            setTitle(event.htmlTitle);
    }

    /**
     * Overloads Activity.setTitle(CharSequence); a String argument resolves to this method. Titles
     * of length 0 or 1 leave centerTextView unchanged. Longer titles over 8 characters are cut to
     * the first 8 plus "...", so a 12-character title shows 8 characters and the ellipsis.
     * mWebTitleTv receives the full title, and only in CloseBar 1 mode.
     */
    private void setTitle(String title) {
        if (title != null && title.length() > 1) {
            String shortTitle = title.length() > 8 ? title.substring(0, 8) + "..." : title;
            centerTextView.setText(shortTitle);
        }
        if (CloseBar == 1) {
            mWebTitleTv.setText(title);
        }
    }

    /**
     * The overlay button is removed whenever the activity pauses. The attach check is needed
     * because WindowManager.removeView throws for a view that is not attached.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // 删除悬浮窗
        if (mWindowManager != null && debugBtn != null) {
            if (debugBtn.isAttachedToWindow()) {
                mWindowManager.removeView(debugBtn);
            }
        }
    }

    /**
     * Unregisters the close receiver at most once, removes any floating button still attached, and
     * destroys the web view.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mReceiverTag) {
            mReceiverTag = false;
            unregisterReceiver(closeAll);
        }
        // 删除悬浮窗
        if (mWindowManager != null && debugBtn != null) {
            if (debugBtn.isAttachedToWindow()) {
                mWindowManager.removeView(debugBtn);
            }
        }
        if (webView != null) {
            webView.destroy();
        }
    }

    /**
     * Runs on InitHtmlViewEvent. It recomputes CloseBar, may award points and show the debug
     * button, applies defaults to Orientation and Title, chooses full screen and toolbar, then
     * loads AppUrl.
     */
    private void initViews() {
        if (microApp != null) {
            CloseBar = 1;
        } else {
            // Reached when microApp is null, so cacheApp must be set at this point.
            CloseBar = cacheApp.getCloseBar();
        }
        // When the stored "HasIntegral" string is "1", obtainIntegral is called with
        // TYPE_OBTAIN_APP and the open app's id. The string is dereferenced, so the query must not
        // return null.
        if (PreferenceUtil.getInstance(this).queryPersistSysString("HasIntegral").equals("1")) {
            if (cacheApp != null) {
                IntegralObtainUtil.obtainIntegral(this, IntegralObtainUtil.TYPE_OBTAIN_APP, cacheApp.getAppId());
            } else {
                if (microApp != null) {
                    IntegralObtainUtil.obtainIntegral(this, IntegralObtainUtil.TYPE_OBTAIN_APP, microApp.getAppId());
                }
            }
        }

        //调试模式下显示悬浮按钮
        boolean isDebug = PreferenceUtil.getInstance(this).queryPersistSysBoolean("CLIENT_IN_DEBUG_MODEL");
        // The debug button appears only when the CLIENT_IN_DEBUG_MODEL flag is set. From API 23
        // onward, missing overlay permission opens the settings screen, and onActivityResult
        // creates the button if the user grants it.
        if (isDebug) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //6.0 才用动态权限
                if (!Settings.canDrawOverlays(getApplicationContext())) {
                    Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION");
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, CREATE_FLOATING_WINDOW_CODE);
                } else {
                    createFloatView();

                }
            } else {
                //6.0 以下直接显示即可
                createFloatView();
            }
        }
        //未设置屏幕方向时默认竖屏
        if (Orientation == null || Orientation.equals("")) {
            // Orientation is static, so this default also applies to later onResume calls and to
            // later instances.
            Orientation = "portrait";
        }

        if (Title == null) {
            // Falls back to AppName's current value, which starts out as the key string "appName".
            Title = AppName;
        }

        //判断是否显示header
        if (HideStatusBar.equals("1") && AppDisplayBar.equals("1")) {
            // On API 28 and later, the short-edges cutout mode lets full-screen content extend
            // into the display cutout area.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                //android 9.0及以上启用异形屏
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                getWindow().setAttributes(lp);
            }
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // With AppDisplayBar "1" both toolbars are hidden, but the status bar colour is still
        // applied.
        if (AppDisplayBar.equals("1")) {
            //隐藏标题栏
            mToolbar.setVisibility(View.GONE);
            mWebToolBar.setVisibility(View.GONE);
            setStatusColor();
        } else {
            loadToolbar();
            setStatusColor();
        }

        // The title view is chosen to match the toolbar that CloseBar makes visible.
        webView.setProgressBar(progressBar);
        if (CloseBar == 1) {
            webView.setTitleView(mWebTitleTv);
        } else {
            webView.setTitleView(centerTextView);
        }
        webView.setDefaultTitle(Title);
        // With APP_ID set, the page is loaded together with the string form of JSAddress("a",
        // APP_ID); with no AppUrl, nothing is loaded.
        if (AppUrl != null) {
            if (APP_ID == null) {
                webView.loadUrl(AppUrl);
            } else {
                JSAddress model = new JSAddress("a", APP_ID);
                webView.loadUrl(AppUrl, model.toString());
            }
        }
    }

    /**
     * CloseBar picks which toolbar is shown. For RightButtonType, "addButton", "settingButton" and
     * "moreButton" select icons. Any other non-empty value becomes a black text label over a plain
     * background. All of them are bound to rightListener.
     */
    private void loadToolbar() {
        if (CloseBar == 1) {
            mToolbar.setVisibility(View.GONE);
            mWebToolBar.setVisibility(View.VISIBLE);
        } else {
            mToolbar.setVisibility(View.VISIBLE);
            mWebToolBar.setVisibility(View.GONE);
        }
        if (RightButtonType != null && !RightButtonType.equals("")) {
            if (RightButtonType.equals("addButton")) {
                rightBtn.setBackground(getResources().getDrawable(R.drawable.app_html_addbutton));
                rightBtn.setOnClickListener(rightListener);
            } else if (RightButtonType.equals("settingButton")) {
                rightBtn.setBackground(getResources().getDrawable(R.drawable.app_html_settingbutton));
                rightBtn.setOnClickListener(rightListener);
            } else if (RightButtonType.equals("moreButton")) {
                rightBtn.setBackground(getResources().getDrawable(R.drawable.app_html_morebutton));
                rightBtn.setOnClickListener(rightListener);
            } else {
                rightBtn.setBackground(getResources().getDrawable(R.drawable.app_bg));
                rightBtn.setOnClickListener(rightListener);
                right_actionbar_text_base.setText(RightButtonType);
                right_actionbar_text_base.setTextColor(getResources().getColor(R.color.black_bg));
            }
        }
        // The back button is shown unless HideBackButton is "1"; SeuMobileUtil.isBlackBack picks
        // the black or white icon.
        if (!HideBackButton.equals("1")) {
            backIv.setVisibility(View.VISIBLE);
            backLinear.setVisibility(View.VISIBLE);
            if (SeuMobileUtil.isBlackBack) {
                backIv.setImageResource(R.drawable.nav_back_black);
            } else {
                backIv.setImageResource(R.drawable.nav_back_white);
            }
            backLinear.setOnClickListener(backListener);
        }
        // Ends by pushing Title through setTitle, so the 8-character truncation applies here too.
        setTitle(Title);
    }

    /**
     * Does nothing without a MicroApp. The listener is set on the instance returned by
     * AppCollectUtil.getInstance before opening. Its onDelete removes the user component, deletes
     * the app, posts DeleteComponentEvent and finishes. Exceptions are logged, not rethrown.
     */
    private void openMicroApp() {
        if (microApp == null)
            return;
        try {
            AppCollectUtil appCollect = AppCollectUtil.getInstance(this);
            appCollect.setOpenListener(new AppOpenListener() {
                @Override
                public void onOpenFailure() {
                }

                @Override
                public void onDelete() {
                    AppOperationUtil.onlyDeleteUserCom(microApp.getAppId());
                    AppCollectUtil.delete(microApp);
                    DeleteComponentEvent event = new DeleteComponentEvent();
                    EventBus.getDefault().post(event);
                    finish();
                }
            });
            appCollect.openAppMethod(microApp);
        } catch (Exception e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
    }

    /**
     * A CacheApp whose testVersion JSON has an "id" is fetched from the server first. Any other
     * CacheApp opens directly. Invalid JSON or a non-numeric id lands in the catch and is logged,
     * and nothing opens.
     */
    private void openCollectApp() {
        if (cacheApp == null)
            return;
        try {
            JSONObject testVersion = new JSONObject(cacheApp.getTestVersion());
            if (testVersion.has("id")) {
                // The id arrives as a JSON string and is parsed to a long; it must be in place
                // before getDataFromNet reads it.
                id = Long.parseLong(testVersion.getString("id"));
                getDataFromNet();
            } else {
                AppCollectUtil appCollect = AppCollectUtil.getInstance(this);
                appCollect.setOpenListener(new AppOpenListener() {

                    @Override
                    public void onOpenFailure() {
                    }

                    @Override
                    public void onDelete() {
                        AppOperationUtil.onlyDeleteUserCom(cacheApp.getAppId());
                        AppCollectUtil.delete(cacheApp);
                        DeleteComponentEvent event = new DeleteComponentEvent();
                        EventBus.getDefault().post(event);
                        finish();
                    }
                });
                appCollect.open(cacheApp);
            }
        } catch (Exception e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
    }


    /**
     * 获取详情数据
     */
    private void getDataFromNet() {
        // Posts the id to Urls.Query_AppDetails_URL. A result of "1" reuses the cached CacheApp
        // row with that id, or a new CacheApp if the lookup left mTestApp null. It fills that
        // object from "data" and opens it. Any other result logs "reason".
        RequestParams params = new RequestParams();
        params.put("id", id);
        SeuHttpClient.getClient().post(Urls.Query_AppDetails_URL, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                if (response != null) {
                    try {
                        if (response.getString("result").equals("1")) {
                            JSONObject jsonObject = response.getJSONObject("data");
                            try {
                                dbHelper = getHelper();
                                // A SQLException is logged and the flow continues, so the app
                                // still opens from response data alone.
                                cAppDao = dbHelper.getCacheAppDao();
                                mTestApp = cAppDao.queryForId(id);
                            } catch (SQLException e) {
                                e.printStackTrace();
                                SeuLogUtil.error(e);
                            }
                            if (mTestApp == null) {
                                mTestApp = new CacheApp();

                            }
                            JSONObjectUtil.setApp(jsonObject, mTestApp);

                            AppCollectUtil appCollect = AppCollectUtil.getInstance(WebAppActivity.this);
                            appCollect.setOpenListener(new AppOpenListener() {

                                @Override
                                public void onOpenFailure() {
                                }

                                @Override
                                public void onDelete() {
                                    AppOperationUtil.onlyDeleteUserCom(mTestApp.getAppId());
                                    AppCollectUtil.delete(mTestApp);
                                    DeleteComponentEvent event = new DeleteComponentEvent();
                                    EventBus.getDefault().post(event);
                                    finish();
                                }
                            });
                            appCollect.open(mTestApp);
                        } else {
                            SeuLogUtil.error(TAG, response.getString("reason"));
                        }
                    } catch (JSONException e) {
                        SeuLogUtil.error(e);
                    }
                }
                // Called after handling, including when the response is null.
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Only a non-empty NavBarColor other than "#ffffff" (case-insensitive) changes anything.
     * Color.parseColor throws IllegalArgumentException for text it cannot parse. The value -1 is
     * 0xFFFFFFFF, opaque white, used for all toolbar text. The web toolbar is recoloured only in
     * CloseBar 1 mode.
     */
    private void setStatusColor() {
        if (NavBarColor != null && NavBarColor.length() > 0) {
            if (!NavBarColor.equalsIgnoreCase("#ffffff")) {
                StatusBarUtil.setColor(this, Color.parseColor(NavBarColor), 0);
                backIv.setImageResource(R.drawable.nav_back_white);
                mToolbar.setBackgroundColor(Color.parseColor(NavBarColor));
                centerTextView.setTextColor(-1);
                closeTv.setTextColor(-1);
                right_actionbar_text_base.setTextColor(-1);
                if (CloseBar == 1) {
                    mWebBackIv.setImageResource(R.drawable.nav_back_white);
                    mWebToolBar.setBackgroundColor(Color.parseColor(NavBarColor));
                    mWebTitleTv.setTextColor(-1);
                    mWebCloseIv.setImageResource(R.drawable.nav_close_white);
                }
            }
        }
    }

    /**
     * Back handler for the CloseBar 1 toolbar, also reached from onBackPressed in that mode. If
     * the page cancels iPortalBack nothing happens; otherwise goBack runs. The call is
     * asynchronous, so navigation happens in the callback.
     */
    private View.OnClickListener mWebBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            webView.callJs(BACK_EVENT_JS, result -> {
                if ("true".equals(result)) {

                } else {
                    goBack();
                }
            });
            NBSActionInstrumentation.onClickEventExit();
        }
    };
    /**
     * Dispatches iPortalRight to the page so the page can react to the right toolbar action.
     */
    private View.OnClickListener rightListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            //触发js事件
            webView.callJs(RIGHT_EVENT_JS, result -> {
                if ("true".equals(result)) {

                } else {

                }
            });
            NBSActionInstrumentation.onClickEventExit();
        }
    };
    /**
     * Finishes directly, without dispatching any page event.
     */
    private View.OnClickListener closeListener = v -> finish();
    /**
     * Drags the debug button. ACTION_DOWN records the start offsets and touch point. ACTION_MOVE
     * centres the button under the finger, measured from the bottom-right corner. For example,
     * with widthPixels 1080, rawX 800 and a 200 px button, x = 1080 - 800 - 100 = 180. The layout
     * updates only when both x and y differ from the down position by more than 20 px.
     */
    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        private boolean isTouch;
        private float downWmParamsX;
        private float downWmParamsY;
        private float y1;
        private float x1;
        private float y;
        private float x;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    y1 = event.getY();
                    x1 = event.getX();
                    // A release within 3 px of the press on both axes counts as a tap: isTouch
                    // false. Returning false passes the event to the view's own onTouchEvent,
                    // where clicks are detected. isTouch is returned for every event and keeps its
                    // value until the next ACTION_UP.
                    if (Math.abs(x - x1) < 3 && Math.abs(y - y1) < 3) {
                        isTouch = false;
                    } else {
                        isTouch = true;
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                    downWmParamsX = wmParams.x;
                    downWmParamsY = wmParams.y;
                    y = event.getY();
                    x = event.getX();
                    break;
                case MotionEvent.ACTION_MOVE:
                    wmParams.x = (widthPixels - (int) event.getRawX() - debugBtn.getMeasuredWidth() / 2);
                    // The extra 25 px lifts the button a little above the finger.
                    wmParams.y = (heightPixels - (int) event.getRawY() - debugBtn.getMeasuredHeight() / 2 - 25);
                    if ((Math.abs(downWmParamsX - wmParams.x) > 20)
                            && Math.abs(downWmParamsY - wmParams.y) > 20) {
                        mWindowManager.updateViewLayout(debugBtn, wmParams);
                    }
                    break;
            }
            return isTouch;
        }
    };

    /**
     * Opens a full-width debug dialog at the bottom of the screen. It shows the current URL and
     * the cached console log, and a long press copies that text to the clipboard. No new dialog is
     * built while one is already showing.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            if (dialog == null || !dialog.isShowing()) {
                dialog = new Dialog(WebAppActivity.this, R.style.dialog);
                dialog.setContentView(R.layout.htmlactivity_dialog_layout);
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
                WindowManager.LayoutParams dialogWindowAttributes = (dialog.getWindow()).getAttributes();
                dialogWindowAttributes.gravity = Gravity.BOTTOM;
                // 设置Dialog占满屏幕宽度
                dialogWindowAttributes.width = WindowManager.LayoutParams.MATCH_PARENT;
                // Applied after show() so the bottom gravity and full width take effect on the
                // dialog window.
                dialog.onWindowAttributesChanged(dialogWindowAttributes);
                urlTv = (TextView) dialog.findViewById(R.id.url_tv);

                // 获取调试数据
                String consoleLog = PreferenceUtil.getInstance(activity).queryCacheSysString(ErrorLogCall.ConsoleLog);
                urlTv.setText(webView.getUrl() + "-----ConsoleLog:" + consoleLog);
                urlTv.setOnLongClickListener(view -> {
                    ClipboardManager clipboard = (ClipboardManager) SeuMobileUtil.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(urlTv.getText().toString());
                    ToastUtil.show("地址已复制到剪切板，快去粘贴吧!");
                    return false;
                });

            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * Builds a fresh adapter with only the save entry on each call; handler may append the QR
     * entry at position 1. Position 0 starts SaveImage and shows the toast straight away. Position
     * 1 opens ImageUtil.result as a URI with ACTION_VIEW, and an ActivityNotFoundException is
     * logged.
     */
    private void showDialog() {
        adapter = new ArrayAdapter<String>(this, R.layout.item_dialog1);
        adapter.add("保存图片");
        mCustomDialog = new CustomDialog(this, R.layout.custom_dialog) {

            @Override
            public void initViews() {
                ListView lv_dialog = (ListView) findViewById(R.id.lv_dialog);
                lv_dialog.setAdapter(adapter);
                lv_dialog.setOnItemClickListener((parent, view, position, id) -> {
                    switch (position) {
                        case 0:
                            new SaveImage().execute();
                            ToastUtil.show("图片已保存到手机");
                            closeDialog();
                            break;
                        case 1:
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(ImageUtil.result.toString()));
                            try {
                                WebAppActivity.this.startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                SeuLogUtil.error(e);
                            }
                            closeDialog();
                            break;
                    }
                });
            }
        };
        mCustomDialog.show();
    }

    /**
     * Downloads mImageUrl into FileUtil.WEBVIEW_PICTURE_SOURCE, creating the folder if needed. The
     * file is named after the current epoch milliseconds with a .jpg suffix. It copies the stream
     * in 4096-byte chunks with a 20-second connect timeout. Any exception is logged and the task
     * returns null; the params are not read.
     */
    @NBSInstrumented
    public class SaveImage extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                File sysDir = new File(FileUtil.WEBVIEW_PICTURE_SOURCE);
                if (!sysDir.exists()) {
                    sysDir.mkdirs();
                }
                File file = new File(FileUtil.WEBVIEW_PICTURE_SOURCE + "/" + new Date().getTime() + ".jpg");

                URL url = new URL(mImageUrl);
                HttpURLConnection conn = (HttpURLConnection) NBSInstrumentation.openConnection(url.openConnection());
                conn.setRequestMethod("GET");
                //连接超时时间为20秒
                conn.setConnectTimeout(20 * 1000);
                InputStream inputStream = null;
                //通过输入流获取图片数据
                if (conn.getResponseCode() == 200) {
                    inputStream = conn.getInputStream();
                }
                byte[] buffer = new byte[4096];
                int len = 0;
                FileOutputStream outStream = new FileOutputStream(file);
                while ((len = inputStream.read(buffer)) != -1) {
                    outStream.write(buffer, 0, len);
                }
                outStream.close();
            } catch (Exception e) {
                SeuLogUtil.error(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {

        }
    }

    /**
     * Created by the no-argument constructor, so it uses the Looper of the thread that built the
     * activity and runs on the main thread. Message 0 comes from the image callback's worker
     * thread after decoding.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (ImageUtil.isQR) {
                        adapter.add("识别二维码");
                    }
                    //在listview里刷新adapter
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };


    /**
     * Finishes this activity when a CLOSE_ACTIVITY broadcast arrives.
     */
    private BroadcastReceiver closeAll = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            WebAppActivity.this.finish();
        }
    };

    /**
     * The settings screen's result code is not used; overlay permission is checked again with
     * canDrawOverlays to decide whether to create the button.
     */
    @Override
    @SuppressLint("NewApi")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CREATE_FLOATING_WINDOW_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(this)) {
                    createFloatView();
                } else {
                    //悬浮窗口权限拒绝
                    Toast.makeText(this,
                            "ACTION_MANAGE_OVERLAY_PERMISSION权限已被拒绝",
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Adds a "调试模式" button as an overlay window. It uses TYPE_APPLICATION_OVERLAY from API 26 and
     * TYPE_PHONE below that. FLAG_NOT_FOCUSABLE keeps key input with the activity. With
     * RIGHT|BOTTOM gravity, x and y are distances from the right and bottom edges, which is why
     * the drag code subtracts raw coordinates from the screen size.
     */
    private void createFloatView() {
/*********************************悬浮窗调试模式begin********************************/
        wmParams = new WindowManager.LayoutParams();
        // Uses the WindowManager from SeuMobileUtil's context, which is the same one onPause and
        // onDestroy use to remove the button.
        mWindowManager = (WindowManager) SeuMobileUtil.getContext().getSystemService(Context.WINDOW_SERVICE);
        //8.0适配
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }


        wmParams.format = PixelFormat.RGBA_8888;  // 设置悬浮窗口像素格式
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;  //悬浮窗属性
        wmParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;   //悬浮窗位置：右下角
        //获取屏幕长宽
        widthPixels = this.getResources().getDisplayMetrics().widthPixels;
        heightPixels = this.getResources().getDisplayMetrics().heightPixels;
        //设置悬浮窗位置：作为占位，因为上面设置了悬浮窗位置为右下角
        wmParams.x = -widthPixels;
        wmParams.y = -heightPixels;
        // 设置悬浮窗口长宽数据
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        debugBtn = new Button(this);
        debugBtn.setText("调试模式");
        mWindowManager.addView(debugBtn, wmParams);
        debugBtn.setOnTouchListener(mTouchListener);
        debugBtn.setOnClickListener(mOnClickListener);
        /*********************************悬浮窗调试模式end********************************/
    }


    /**
     * super is not called, so the system never finishes the activity directly here. Finishing
     * happens only through goBack, or when the page does not cancel the back event. The handler is
     * chosen by CloseBar to match the visible toolbar.
     */
    @Override
    public void onBackPressed() {
        //按标题栏样式分发返回事件
        if (CloseBar != 1) {
            //触发js事件
            backListener.onClick(null);
        } else {
            mWebBackClickListener.onClick(null);
        }
    }

    /**
     * Back handler for the mToolbar layout. Unless HideCloseButton is "1", the first press
     * schedules the "关闭" text to appear 500 ms later, wired to closeListener. hasShow limits this
     * to once per activity. It then dispatches iPortalBack the same way as mWebBackClickListener.
     */
    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            //右上角显示关闭按钮
            if (!HideCloseButton.equals("1")) {
                if (!hasShow) {
                    hasShow = true;
                    new Handler().postDelayed(() -> {
                        if (closeTv != null) {
                            closeTv.setVisibility(View.VISIBLE);
                            closeTv.setText("关闭");
                            closeTv.setOnClickListener(closeListener);
                        }
                    }, 500);
                }
            }
            //触发js事件
            webView.callJs(BACK_EVENT_JS, result -> {
                if ("true".equals(result)) {

                } else {
                    goBack();
                }
            });
            NBSActionInstrumentation.onClickEventExit();
        }
    };
    /**
     * Becomes true on the first back press so the close text is scheduled only once.
     */
    private boolean hasShow;

    /**
     * Finishes when there is no URL or no current history item. On the bundled error page it goes
     * back two entries, or finishes if that is not possible. Otherwise it goes back one entry, or
     * finishes when no history remains.
     */
    private void goBack() {

        String url = webView.getUrl();
        if (url == null) {
            finish();
            return;
        }

        if (webView.copyBackForwardList().getCurrentItem() == null) {
            finish();
            return;
        }
        //当前是错误页面时后退两步，不能后退则关闭本窗口
        if (url.startsWith("file:///android_asset/www/error_app.html")) {
            if (webView.canGoBackOrForward(-2)) {
                webView.goBackOrForward(-2);
            } else {
                finish();
            }
        } else if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Wraps the restart in NBS begin and end instrumentation calls.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }


}
