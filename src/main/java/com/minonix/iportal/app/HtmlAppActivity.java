/*
 * Hosts a web app in a SeuWebView and wires native chrome around it: intent extras set the URL,
 * title, toolbar buttons, bar colors, full-screen mode and orientation, and onCreate applies them
 * before the page loads. The back, close and right toolbar buttons run small scripts that dispatch
 * a DOM event to the page and wait for its string answer, so the page can cancel the native action
 * by setting cancelBehavior. A long press on an image decodes it on a worker thread, then a
 * Handler adds a QR option to the save dialog that is already showing. When a debug preference is
 * set, a draggable overlay button is added through the application WindowManager; it shows the
 * current URL, and it needs the system overlay permission, which is checked through AppOpsManager
 * by reflection and requested through a settings screen. Page titles arrive as bus events, which
 * are only received between onResume and onPause.
 */
package com.minonix.iportal.app;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.squareup.otto.Subscribe;
import com.minonix.iportal.R;
import com.minonix.iportal.SudySwipeActivity;
import com.minonix.iportal.events.BusProvider;
import com.minonix.iportal.event.HtmlTitleEvent;
import com.minonix.iportal.service.async.AsyncUtil;
import com.minonix.iportal.service.js.JSAddress;
import com.minonix.iportal.service.js.JsInterface;
import com.minonix.iportal.skin.StatusBarBackground;
import com.minonix.iportal.util.FileUtil;
import com.minonix.iportal.util.ImageUtil;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.view.SeuWebView;
import com.minonix.iportal.util.ToastUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.view.CustomDialog;
import com.minonix.iportal.view.GifMovieView;
import com.minonix.iportal.util.constant.ConfigConstant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

public class HtmlAppActivity extends SudySwipeActivity {

    /**
     * Broadcast action that closes every live instance: each one registers closeAll for it in
     * onCreate, so a single broadcast finishes all of them at once.
     */
    public final static String CLOSE_ACTIVITY = HtmlAppActivity.class.getName()
            + "_close";
    /**
     * Intent extra keys read in onCreate. The int extras default to 0 and are only compared with
     * 1, so any other value leaves the feature in its default state.
     */
    public static final String AppUrl = "appUrl";
    public static final String AppName = "appName";
    public static final String AppDisplayBar = "appDisplayBar";
    public static final String APP_ID = "APP_ID";
    public static final String HideStatusBar = "hideStatusBar";
    public static final String HideCloseButton = "hideCloseButton";
    public static final String HideBackButton = "hideBackButton";
    public static final String RightButtonType = "rightButtonType";
    public static final String Title = "title";
    public static final String Orientation = "orientation";
    public static final String NavBarColor = "navBarColor";
    public static String setTitle;
    /**
     * Registered in onCreate and unregistered in onDestroy; it ignores the intent contents and
     * just finishes on any matching broadcast.
     */
    private BroadcastReceiver closeAll = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };
    protected SeuWebView webView;
    private String appUrl;
    private String appName;
    /**
     * 1 means no action bar: initActionBar is skipped, so centerTextView, leftll and rightll stay
     * null in that mode.
     */
    private int appDisplayBar;
    private int hideStatusBar;
    private int hideCloseButton;
    private int hideBackButton;
    private TextView centerTextView;
    /**
     * Replaced with "portrait" in onCreate when missing or empty; onResume treats "sensor" and
     * "landscape" specially and locks everything else to portrait.
     */
    private String orientation = "";
    /**
     * Color string for Color.parseColor. It only counts as a custom color for the suda target when
     * it is non-empty and not "#ffffff" (ignoring case); white falls back to the default bar
     * styling.
     */
    private String navBarColor = "";
    /**
     * "addButton", "settingButton" and "moreButton" pick an icon; any other non-empty value is
     * shown as the button's text instead.
     */
    private String rightBtnType;
    private String title;
    private ProgressBar progressbar;
    /**
     * Both are set only by createFloatView, so mWindowManager is non-null whenever mFloatLayout
     * is, which is what the null check in onDestroy relies on.
     */
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams wmParams;
    /**
     * 存放悬浮布局的布局容器
     */
    private LinearLayout mFloatLayout;
    /**
     * 悬浮按钮
     */
    private Button mFloatView;
    /**
     * Captured once in createFloatView; the touch listener subtracts raw touch coordinates from
     * these to turn them into offsets from the right and bottom edges.
     */
    private int widthPixels; // 屏幕的宽度
    private int heightPixels;// 屏幕的高度

    private ImageView leftImageView;
    private TextView leftTextView;
    private LinearLayout leftll, rightll;
    /**
     * Written by the long-press worker thread and read later by SaveImage, which downloads
     * whatever URL was pressed last.
     */
    private String imgurl;

    /**
     * Kept so that a second tap on the overlay button does not open another dialog while one is
     * already showing.
     */
    private Dialog dialog;
    private TextView urlTv;

    /**
     * Makes the "关闭" label get scheduled only on the first back press of this activity.
     */
    private boolean hasShow;// 标示

    /**
     * Created during construction, which happens on the main thread, so it runs on the main thread
     * and can touch the adapter. Message 0 comes after ImageUtil.decodeImage finishes; when
     * ImageUtil.isQR is true, it appends the QR option as list position 1.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (ImageUtil.isQR) {
                        adapter.add("识别二维码");
                    }
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Every configuration value comes from the launching intent; missing string extras stay
        // null and are defaulted further down.
        Intent intent = getIntent();
        appUrl = intent.getStringExtra(AppUrl);
        appName = intent.getStringExtra(AppName);
        appDisplayBar = intent.getIntExtra(AppDisplayBar, 0);
        String appId = intent.getStringExtra(APP_ID);
        hideStatusBar = intent.getIntExtra(HideStatusBar, 0);
        hideCloseButton = intent.getIntExtra(HideCloseButton, 0);
        hideBackButton = intent.getIntExtra(HideBackButton, 0);
        rightBtnType = intent.getStringExtra(RightButtonType);
        title = intent.getStringExtra(Title);
        orientation = intent.getStringExtra(Orientation);
        navBarColor = intent.getStringExtra(NavBarColor);

        // The overlay URL button only exists when this persisted debug flag is set.
        if (PreferenceUtil.getInstance(HtmlAppActivity.this).queryPersistSysBoolean("CLIENT_IN_DEBUG_MODEL")) {
            // For these two manufacturer values, requestPermission may open a settings screen when
            // overlay permission is missing. For every other device the button is created only if
            // permission is already granted, and the user is never prompted.
            if ("Xiaomi".equals(Build.MANUFACTURER)) {
                requestPermission();
            } else if ("Meizu".equals(Build.MANUFACTURER)) {
                requestPermission();
            } else {
                if (isFloatWindowOpAllowed(this)) {
                    createFloatView();
                }
            }
        }


        if (orientation == null || orientation.equals("")) {
            orientation = "portrait";
        }
        // Registered before any UI work, so a close broadcast sent while the page loads still
        // finishes this activity.
        IntentFilter filter = new IntentFilter(CLOSE_ACTIVITY);
        registerReceiver(closeAll, filter);

        // A null title falls back to the app name; an empty title is kept as it is.
        if (title == null) {
            title = appName;
        }
        // The full-screen flag is set before setContentView so that the first layout pass already
        // runs without the status bar.
        if (hideStatusBar == 1) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

        }
        // requestWindowFeature must be called before super.onCreate and setContentView or the
        // framework rejects it. In this branch no action bar is built.
        if (appDisplayBar == 1) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            // 设置沉浸式状态栏
            if (Urls.TargetType == ConfigConstant.ClientType_suda) {
                // For the suda target, a custom nav color tints the status bar. Otherwise, on API
                // 19 and up, a fixed gray is used.
                if (navBarColor != null && navBarColor.length() > 0
                        && !navBarColor.equalsIgnoreCase("#ffffff")) {
                    setStatusColor();
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        StatusBarBackground statusBarBackground = new StatusBarBackground(
                                this, Color.parseColor("#ff676767"));
                        statusBarBackground.setStatusBarbackColor();
                    }
                }
            }


        } else {

            // initActionBar comes after super.onCreate because getSupportActionBar needs the
            // activity's bar setup in place. setStatusColor here only has an effect for the suda
            // target with a custom color.
            super.onCreate(savedInstanceState);
            initActionBar();
            setStatusColor();
        }

        setContentView(R.layout.activity_html_app);
        progressbar = (ProgressBar) findViewById(R.id.webview_progressbar);
        progressbar.setProgress(0);
        webView = (SeuWebView) findViewById(R.id.app_html_webview);

        // 长按回调
        webView.setmCallBack(new SeuWebView.LongClickCallBack() {
            @Override
            public void onLongClickCallBack(final String imgUrl) {
                new Thread() {
                    @Override
                    public void run() {
                        imgurl = imgUrl;
                        ImageUtil.decodeImage(imgurl);
                        handler.sendEmptyMessage(0);
                    }
                }.start();
                showDialog();
            }
        });
        webView.setProgressBar(progressbar);
        // In the no-bar mode centerTextView is still null at this point, because only
        // initActionBar assigns it.
        webView.setTitleView(centerTextView);
        webView.setDefaultTitle(title);

        // Nothing loads when no URL was passed. With an app id, the JSAddress built from "a" and
        // the id is passed to SeuWebView as a second argument.
        if (appUrl != null) {
            if (appId == null) {

                webView.loadUrl(appUrl);
            } else {
                // 添加JS存根
                JSAddress address = new JSAddress("a", appId);
                webView.loadUrl(appUrl, address.toString());
            }
        }
    }

    /**
     * Builds the custom action bar: a right button chosen by rightBtnType, a back button unless it
     * is hidden, the title, and colors picked by target type and skin setting. It must run before
     * onCreate hands centerTextView to the web view.
     */
    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(R.layout.actionbar_common_one);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);

        View view = actionBar.getCustomView();
        RelativeLayout action_common_one = (RelativeLayout) view.findViewById(R.id.action_common_one);
        dynamicAddSkinEnableView(action_common_one, "background", R.color.actionbar_bg_normal);
        TextView right_actionbar_text_base = (TextView) view.findViewById(R.id.right_actionbar_text_base);
        //应用右侧按钮。
        GifMovieView gifMovieView = (GifMovieView) view.findViewById(R.id.right_actionbar_icon_base);
        // First pass styles the right button for the default (white-icon) skin; the block further
        // down can restyle it for the red skin.
        if (rightBtnType != null && !rightBtnType.equals("")) {
            if (rightBtnType.equals("addButton")) {
                gifMovieView.setBackground(getResources().getDrawable(R.drawable.app_html_addbutton));
                gifMovieView.setOnClickListener(rightListener);
            } else if (rightBtnType.equals("settingButton")) {
                gifMovieView.setBackground(getResources().getDrawable(R.drawable.app_html_settingbutton));
                gifMovieView.setOnClickListener(rightListener);
            } else if (rightBtnType.equals("moreButton")) {
                gifMovieView.setBackground(getResources().getDrawable(R.drawable.app_html_morebutton));
                gifMovieView.setOnClickListener(rightListener);
            } else {
                gifMovieView.setBackground(getResources().getDrawable(R.drawable.app_bg));
                gifMovieView.setOnClickListener(rightListener);
                right_actionbar_text_base.setText(rightBtnType);
                right_actionbar_text_base.setTextColor(getResources()
                        .getColor(R.color.white_bg));
            }
        }

        //backButton
        leftll = (LinearLayout) view.findViewById(R.id.left_actionbar_base);
        leftTextView = (TextView) view.findViewById(R.id.left_actionbar_text_base);
        leftImageView = (ImageView) view.findViewById(R.id.leftFun_actionbar_base);
        // The back arrow only appears when hideBackButton is not 1; the left container's default
        // visibility comes from the layout.
        if (hideBackButton != 1) {
            leftll.setVisibility(View.VISIBLE);
            leftImageView.setImageResource(R.drawable.nav_back_white);
            leftImageView.setOnClickListener(backListener);
        }
        dynamicAddSkinEnableView(leftll, "background", R.drawable.app_bg);

        //设置标题。
        centerTextView = (TextView) view.findViewById(R.id.title_actionbar_base);
        centerTextView.setText(title);

        //右侧按钮区域
        rightll = (LinearLayout) view.findViewById(R.id.right_actionbar_base);
        rightll.setOnClickListener(rightListener);
        dynamicAddSkinEnableView(rightll, "background", R.drawable.app_bg);

        // 设置某些页面的导航栏颜色。
        if (Urls.TargetType == ConfigConstant.ClientType_suda && navBarColor != null && navBarColor.length() > 0
                && !navBarColor.equalsIgnoreCase("#ffffff")) {
            action_common_one.setBackgroundColor(Color.parseColor(""
                    + navBarColor));
            leftll.setBackgroundColor(Color.parseColor("" + navBarColor));
            rightll.setBackgroundColor(Color.parseColor(""
                    + navBarColor));
        } else {

            // 设置顶部导航栏颜色。
            if (SettingManager.getInitBarNum(activity) == 0) {
                leftll.setBackgroundColor(getResources().getColor(R.color.suda_bg));
                rightll.setBackgroundColor(getResources().getColor(R.color.suda_bg));
                centerTextView.setTextColor(getResources().getColor(R.color.actionbar_bg_normal));
                leftTextView.setTextColor(getResources().getColor(R.color.actionbar_bg_normal));
                leftImageView.setImageDrawable(getResources().getDrawable(R.drawable.red_back));
                action_common_one.setBackgroundColor(getResources().getColor(R.color.suda_bg));
                if (rightBtnType != null && !rightBtnType.equals("")) {
                    if (rightBtnType.equals("addButton")) {
                        gifMovieView.setBackground(getResources().getDrawable(R.drawable.red_app_html_addbutton));
                        gifMovieView.setOnClickListener(rightListener);
                    } else if (rightBtnType.equals("settingButton")) {
                        gifMovieView.setBackground(getResources().getDrawable(R.drawable.red_app_html_settingbutton));
                        gifMovieView.setOnClickListener(rightListener);
                    } else if (rightBtnType.equals("moreButton")) {
                        gifMovieView.setBackground(getResources().getDrawable(R.drawable.red_app_html_morebutton));
                        gifMovieView.setOnClickListener(rightListener);
                    } else {
                        gifMovieView.setBackground(getResources().getDrawable(R.drawable.app_bg));
                        gifMovieView.setOnClickListener(rightListener);
                        right_actionbar_text_base.setText(rightBtnType);
                        right_actionbar_text_base.setTextColor(getResources()
                                .getColor(R.color.actionbar_bg_normal));
                    }
                }
            }
        }
    }

    /**
     * Tints the status bar only for the suda target with a non-white custom color on API 19 and
     * up; in every other case it does nothing.
     */
    private void setStatusColor() {
        if (Urls.TargetType == ConfigConstant.ClientType_suda) {
            if (navBarColor != null && navBarColor.length() > 0
                    && !navBarColor.equalsIgnoreCase("#ffffff")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    StatusBarBackground statusBarBackground = new StatusBarBackground(
                            this, Color.parseColor("" + navBarColor));
                    statusBarBackground.setStatusBarbackColor();
                }
            }
        }
    }

    /**
     * Renders a view into a new RGB_565 bitmap, which has no alpha channel, so transparent areas
     * get the background or a red fill. The view must already be measured, because createBitmap
     * throws for a width or height of zero.
     */
    public static Bitmap getBitmapFromView(View view) {
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(),
                view.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(returnedBitmap);
        view.layout(view.getLeft(), view.getTop(), view.getRight(),
                view.getBottom());
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null) {
            bgDrawable.draw(canvas);
        } else {
            canvas.drawColor(Color.RED);
        }
        view.draw(canvas);
        return returnedBitmap;
    }

    @Override
    public void finish() {
        // Clears the decor view's children first, so the content disappears before the activity is
        // torn down.
        ViewGroup view = (ViewGroup) getWindow().getDecorView();
        view.removeAllViews();
        super.finish();
        // For every target except zyful, the web view is then pointed at a blank page, replacing
        // the loaded app page.
        if (Urls.TargetType != ConfigConstant.ClientType_zyful) {
            webView.loadUrl("about:blank");
        }
    }

    @Override
    public void onBackPressed() {
        // Hardware back goes through the same path as the toolbar arrow, so the page can veto it.
        // The null view argument is never read.
        backListener.onClick(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The bus subscription, and so the title updates, is active only while the activity is
        // resumed.
        BusProvider.getInstance().register(this);
        // "sensor" leaves the requested orientation untouched; the others re-apply the lock on
        // every resume, but only when it differs from the current one.
        if ("sensor".equals(orientation)) {

        } else if ("landscape".equals(orientation)) {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(closeAll);
        // The overlay was added to the application's WindowManager, not the activity window, so it
        // stays on screen after the activity unless it is removed here.
        if (mFloatLayout != null) {
            mWindowManager.removeView(mFloatLayout);
        }

    }

    /**
     * 后退事件。
     */
    private View.OnClickListener backListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Unless the close button is hidden, the first back press reveals a "关闭" label after
            // 500 ms. The label calls closeListener, giving the user a way to exit directly
            // instead of walking back through history.
            if (hideCloseButton != 1) {
                if (!hasShow) {
                    hasShow = true;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (null != leftll) {
                                leftTextView.setVisibility(View.VISIBLE);
                                leftTextView.setText("关闭");
                                // Dark text is used only for the 0 skin with an explicitly white
                                // nav color; every other combination gets white text.
                                if (SettingManager.getInitBarNum(activity) == 0 && navBarColor != null && navBarColor.length() > 0 && navBarColor.equalsIgnoreCase("#ffffff")) {
                                    leftTextView.setTextColor(getResources().getColor(R.color.actionbar_bg_normal));
                                } else {
                                    leftTextView.setTextColor(getResources().getColor(R.color.white_bg));
                                }

                                leftTextView.setOnClickListener(closeListener);
                            }
                        }
                    }, 500);
                }
            }

            // The page gets the iPortalBack event first. Only when the script does not answer the
            // exact string "true" does native navigation go back.
            webView.callJs(BACK_EVENT_JS, new JsInterface.JsReceiver() {
                @Override
                public void onResult(String result) {
                    if (!"true".equals(result)) {
                        goBack();
                    }

                }
            });
        }
    };

    /**
     * 触发右侧按钮
     */
    private View.OnClickListener rightListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // The page handles the right button entirely; the native side ignores the answer
            // whatever it is.
            webView.callJs(RIGHT_EVENT_JS, new JsInterface.JsReceiver() {
                @Override
                public void onResult(String result) {
                    if ("true".equals(result)) {

                    }

                }
            });
        }
    };

    /**
     * 关闭事件
     */
    private View.OnClickListener closeListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Finishes unless the page answers "true" to the iPortalClose event.
            webView.callJs(CLOSE_EVENT_JS, new JsInterface.JsReceiver() {
                @Override
                public void onResult(String result) {
                    if (!"true".equals(result)) {
                        finish();
                    }
                }
            });
        }
    };

    /**
     * 模拟返回上一个页面。
     */
    private void goBack() {

        // A null URL means nothing has been loaded, so back closes the activity.
        String currentUrl = webView.getUrl();
        if (currentUrl == null) {
            finish();
        } else if (currentUrl
                .startsWith("file:///android_asset/www/error_app.html")) {
            // From the bundled error page, back moves two history entries instead of one, so the
            // entry just before the error page is skipped too. If history is not that deep, the
            // activity closes.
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


    // 处理从JS传回的标题。
    @Subscribe
    public void onReciveChat(final HtmlTitleEvent event) {

        // Both branches post the same update. Posting to the main thread keeps the TextView write
        // on the UI thread whichever thread posted the event, and the null check covers the no-bar
        // mode.
        if (event.htmlTitle != null && event.htmlTitle.length() > 0
                && Urls.TargetType == ConfigConstant.ClientType_suda) {
            AsyncUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (centerTextView != null) {
                        centerTextView.setText(event.htmlTitle);
                    }
                }
            });

        } else {
            AsyncUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (centerTextView != null) {
                        centerTextView.setText(event.htmlTitle);
                    }
                }
            });
        }

    }

    private CustomDialog mCustomDialog;
    private ArrayAdapter<String> adapter;

    private void showDialog() {
        // A new adapter is built for each long press, and the field is replaced so that the
        // handler's later message adds to the list currently shown.
        adapter = new ArrayAdapter<String>(this, R.layout.item_dialog1);
        adapter.add("保存图片");

        mCustomDialog = new CustomDialog(this, R.layout.custom_dialog) {
            @Override
            public void initViews() {
                ListView mListView = (ListView) findViewById(R.id.lv_dialog);
                mListView.setAdapter(adapter);
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {

                        // Positions follow insertion order: 0 is always the save item, and 1
                        // exists only if the QR item was added.
                        switch (position) {
                            case 0:
                                // The download runs asynchronously, so the toast appears and the
                                // dialog closes before the file is actually written.
                                new SaveImage().execute();
                                ToastUtil.show("图片已保存到手机");
                                closeDialog();
                                break;
                            case 1:
                                Intent intent = new Intent("android.intent.action.VIEW");
                                // The decoded QR content is turned into a URI and handed to
                                // whatever activity handles VIEW for it. If none exists, the error
                                // is only logged.
                                intent.setData(Uri.parse(ImageUtil.result.toString()));
                                try {
                                    startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    SeuLogUtil.error(e);
                                }
                                closeDialog();
                                break;
                        }

                    }
                });
            }
        };
        mCustomDialog.show();
    }

    /**
     * Downloads imgurl with a GET request and writes the body into
     * FileUtil.WEBVIEW_PICTURE_SOURCE. Any exception is logged and swallowed, and the result is
     * always null, so onPostExecute has nothing to act on.
     */
    public class SaveImage extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                File dir = new File(FileUtil.WEBVIEW_PICTURE_SOURCE);
                // mkdirs creates missing parent directories too; its result is not checked.
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // Naming the file after the current time in milliseconds gives each save its own
                // name, in the form <millis>.jpg.
                File file = new File(FileUtil.WEBVIEW_PICTURE_SOURCE
                        + "/"
                        + new Date().getTime() + ".jpg");
                InputStream inputStream = null;
                URL url = new URL(imgurl);

                HttpURLConnection conn = (HttpURLConnection) url
                        .openConnection();
                conn.setRequestMethod("GET");
                // 20000 ms is a 20-second limit on connecting only; no read timeout is set, so a
                // stalled transfer can block this task.
                conn.setConnectTimeout(20000);
                // The body stream is opened only for HTTP 200.
                if (conn.getResponseCode() == 200) {
                    inputStream = conn.getInputStream();
                }

                // Copies in 4 KB chunks until read returns -1 at end of stream.
                byte[] buffer = new byte[1024 * 4];
                int len = 0;
                FileOutputStream outStream = new FileOutputStream(file);
                // 读取网络上的流存放到文件上。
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
        protected void onPostExecute(String result) {
        }
    }

    /**
     * 触发JS返回事件
     */
    private static final String BACK_EVENT_JS = "(function(){var event = document.createEvent('HTMLEvents');"
            + "event.initEvent(\"iPortalBack\", false, false); event.cancelBehavior = false;"

            + "try{window.dispatchEvent(event);}catch(e){}"

            + " return event.cancelBehavior? \"true\":\"false\";})()";

    /**
     * 触发关闭事件
     */
    private static final String CLOSE_EVENT_JS = "(function(){var event = document.createEvent('HTMLEvents');"
            + "event.initEvent(\"iPortalClose\", false, false); event.cancelBehavior = false;"

            + "try{window.dispatchEvent(event);}catch(e){}"

            + " return event.cancelBehavior? \"true\":\"false\";})()";
    /**
     * 触发右侧按钮事件
     */
    private static final String RIGHT_EVENT_JS = "(function(){var event = document.createEvent('HTMLEvents');"
            + "event.initEvent(\"iPortalRight\", false, false); event.cancelBehavior = false;"

            + "try{window.dispatchEvent(event);}catch(e){}"

            + " return event.cancelBehavior? \"true\":\"false\";})()";

    /**
     * 悬浮按钮点击事件，弹出当前页面地址
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            // A new dialog is created only when none exists or the last one was dismissed, so
            // repeated taps do not stack dialogs.
            if (dialog == null || !dialog.isShowing()) {
                dialog = new Dialog(HtmlAppActivity.this, R.style.dialog);
                dialog.setContentView(R.layout.htmlactivity_dialog_layout);
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
                final Window window = dialog.getWindow();
                final WindowManager.LayoutParams attributes = window
                        .getAttributes();
                final DisplayMetrics metrics = getResources()
                        .getDisplayMetrics();
                // Gravity BOTTOM with MATCH_PARENT width makes the dialog a full-width strip along
                // the bottom of the screen.
                attributes.gravity = Gravity.BOTTOM;
                attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
                dialog.onWindowAttributesChanged(attributes);

                urlTv = (TextView) dialog.findViewById(R.id.url_tv);
                urlTv.setText(webView.getUrl());
                // A long press copies the shown URL to the clipboard. Returning false lets other
                // long-click handling still run afterwards.
                urlTv.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View view) {
                        ClipboardManager cm = (ClipboardManager) SeuMobileUtil
                                .getContext().getSystemService(
                                        Context.CLIPBOARD_SERVICE);
                        cm.setText(urlTv.getText().toString());
                        ToastUtil.show("地址已复制到剪切板，快去粘贴吧!");
                        return false;
                    }
                });
            }
        }
    };

    /**
     * Adds the overlay button as a TYPE_PHONE window, which needs the overlay permission that
     * callers check first. FLAG_NOT_FOCUSABLE keeps key input, including back, going to the
     * activity.
     */
    private void createFloatView() {
        wmParams = new WindowManager.LayoutParams();
        mWindowManager = (WindowManager) getApplication().getSystemService(
                getApplication().WINDOW_SERVICE);
        Log.i(TAG, "mWindowManager--->" + mWindowManager);
        wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        wmParams.format = PixelFormat.RGBA_8888;
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        wmParams.gravity = Gravity.RIGHT | Gravity.BOTTOM; // 起始位置为右下角

        DisplayMetrics dm = getResources().getDisplayMetrics();

        widthPixels = dm.widthPixels;
        heightPixels = dm.heightPixels;

        // With RIGHT|BOTTOM gravity, x and y are offsets inward from the right and bottom edges;
        // the start values are the negative screen width and height.
        wmParams.x = -widthPixels;
        wmParams.y = -heightPixels;

        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        LayoutInflater inflater = LayoutInflater.from(getApplication());

        mFloatLayout = (LinearLayout) inflater.inflate(R.layout.float_layout,
                null);
        // Added through the application context's WindowManager, which is why onDestroy must
        // remove it explicitly.
        mWindowManager.addView(mFloatLayout, wmParams);
        mFloatView = (Button) mFloatLayout.findViewById(R.id.float_id);

        // Measuring with UNSPECIFIED fills in the button's measured size before any layout pass,
        // because the touch listener needs half its width and height to center it under the
        // finger.
        mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED));


        Log.i(TAG, "Width/2--->" + mFloatView.getMeasuredWidth() / 2);
        Log.i(TAG, "Height/2--->" + mFloatView.getMeasuredHeight() / 2);
        mFloatView.setOnTouchListener(mTouchListener);
        mFloatView.setOnClickListener(mOnClickListener);
    }

    /**
     * Moves the overlay with the finger and decides whether a gesture was a tap. The value
     * returned for every event is isTouch, which is only updated on ACTION_UP.
     */
    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        private float x;
        private float y;
        private float x1;
        private float y1;
        private boolean isTouch;
        private float downWmParamsX;
        private float downWmParamsY;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Remembers the overlay's offsets at touch-down, so the move step can measure
                    // how far it has been dragged.
                    downWmParamsX = wmParams.x;
                    downWmParamsY = wmParams.y;
                    y = event.getY();
                    x = event.getX();
                    Log.i(TAG, "test ACTION_DOWN X :" + wmParams.x);
                    Log.i(TAG, "test ACTION_DOWN Y:" + wmParams.y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Converts the raw screen position into an offset from the right edge with the
                    // finger at the button's center. For example, with a 1080 px wide screen, rawX
                    // 900 and a 100 px wide button: 1080 - 900 - 50 = 130 px from the right edge.
                    wmParams.x = widthPixels - (int) event.getRawX()
                            - mFloatView.getMeasuredWidth() / 2;

                    Log.i(TAG, "RawX" + event.getRawX());
                    Log.i(TAG, "X" + event.getX());
                    //25为状态栏的高度
                    wmParams.y = heightPixels - (int) event.getRawY()
                            - mFloatView.getMeasuredHeight() / 2 - 25;

                    Log.i(TAG, "test RawY:" + event.getRawY());
                    Log.i(TAG, "test Y:" + event.getY());
                    Log.i(TAG, "test ACTION_MOVE X :" + wmParams.x);
                    Log.i(TAG, "test ACTION_MOVE Y:" + wmParams.y);

                    // The window only moves once both offsets differ from their touch-down values
                    // by more than 20 px, which filters out small jitter during a tap.
                    if (Math.abs(downWmParamsX - wmParams.x) > 20
                            && Math.abs(downWmParamsY - wmParams.y) > 20) {
                        // 刷新
                        mWindowManager.updateViewLayout(mFloatLayout, wmParams);
                    }


                    break;
                case MotionEvent.ACTION_UP:
                    y1 = event.getY();
                    x1 = event.getX();
                    Log.i(TAG, "test ACTION_UP X :" + wmParams.x);
                    Log.i(TAG, "test ACTION_UP Y:" + wmParams.y);
                    /**
                     * 判断是否为点击事件，x、y差距在3个像素以内，就认为是点击事件 需要注意的是，点击的时候Down、Up的x、y会产生细微的偏差，
                     * 调试发现Down、Up的x、y相等的情况很少
                     */
                    if (Math.abs(x - x1) < 3 && Math.abs(y - y1) < 3) {
                        isTouch = false;
                    } else {
                        isTouch = true;
                    }
                    break;
            }
            return isTouch;
        }
    };

    public void requestPermission() {
        // Creates the overlay right away if permission exists; otherwise it opens a settings
        // screen, and onActivityResult checks again.
        if (isFloatWindowOpAllowed(this)) {
            createFloatView();
        } else {
            openSetting();
        }


    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean isFloatWindowOpAllowed(Context context) {
        final int version = Build.VERSION.SDK_INT;
        // On API 19 and up the result comes from checkOp. Below that, it is true only when bit 27
        // of ApplicationInfo.flags is set.
        if (version >= Build.VERSION_CODES.KITKAT) {
            return checkOp(context, 24); // 24 is code from
            // AppOpsManager.OP_SYSTEM_ALERT_WINDOW
        } else {
            if ((context.getApplicationInfo().flags & 1 << 27) == 1 << 27) {
                return true;
            } else {
                return false;
            }
        }
    }

    public void openSetting() {

        // First tries a vendor-specific permission editor by its explicit component name. If no
        // such activity exists, it falls back to the standard app-details settings screen for this
        // package.
        try {
            Intent intent = new Intent(
                    "miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter",
                    "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
            intent.putExtra("extra_pkgname", getPackageName());
            // Both paths use request code 11, which onActivityResult uses to recognize the return
            // from settings.
            startActivityForResult(intent, 11);
        } catch (ActivityNotFoundException e) {
            Intent settingsIntent = new Intent(
                    "android.settings.APPLICATION_DETAILS_SETTINGS");
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            settingsIntent.setData(uri);
            startActivityForResult(settingsIntent, 11);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Permission is checked again on return, because the settings screen reports nothing
        // useful through resultCode.
        if (requestCode == 11) {
            if (isFloatWindowOpAllowed(this)) {
                createFloatView();
            } else {
                Toast.makeText(this, "开启悬浮窗失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 判断某个操作是否允许
     *
     * @param context
     * @param op      对应AppOpsManager里的操作码，比如24为悬浮窗的操作码
     * @return 是否允许
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean checkOp(Context context, int op) {
        // On API 19 and up, the checkOp overload that takes an int code is looked up by reflection
        // and called with the calling uid and this package name. It returns true only for
        // MODE_ALLOWED, so every other mode and any reflection failure give false.
        final int version = Build.VERSION.SDK_INT;
        if (version >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager manager = (AppOpsManager) context
                    .getSystemService(Context.APP_OPS_SERVICE);
            try {
                Class<?> spClazz = Class.forName(manager.getClass().getName());
                java.lang.reflect.Method method = manager.getClass()
                        .getDeclaredMethod("checkOp", int.class, int.class,
                                String.class);
                // Outside an incoming binder call, Binder.getCallingUid returns this process's own
                // uid, so the check is made for this app.
                int property = (Integer) method.invoke(manager, op,
                        Binder.getCallingUid(), context.getPackageName());
                if (AppOpsManager.MODE_ALLOWED == property) {
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                // Errors are printed and execution falls through to the final return false, so
                // callers see permission as missing.
                e.printStackTrace();
            }
        } else {
            // Below API 19 this method always returns false; isFloatWindowOpAllowed does not call
            // it on those versions.
            Log.e("FloatCheck", "Below API 19 cannot invoke!");
        }
        return false;
    }

}
