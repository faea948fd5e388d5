/*
 * Runs the app's startup screen: after an optional signature check it either shows a privacy
 * consent dialog or goes straight to setup. Accepting consent removes expired and session cookies,
 * clears auth and starts the WeChat, push and analytics SDKs before calling processingNextSetUp,
 * while declining closes the activity. processingNextSetUp is also reached from the permission
 * result and from onResume after the user comes back from the app's system settings page, which
 * isManualSetPermission records. It stores a WebView user agent, runs InitUtil, fetches an IP list
 * for one client type, uploads crash logs and checks auth. An EventBus subscriber, registered in
 * onResume and removed in onDestroy, requests advert updates when the client-config event arrives.
 */
package com.minonix.iportal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import cn.jpush.android.api.JPushInterface;

import com.loopj.android.http.RequestParams;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.event.InitClientConfigEvent;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.service.LoginService;
import com.minonix.iportal.service.async.AsyncUtil;
import com.minonix.iportal.util.AlertDialogConfirmListener;
import com.minonix.iportal.util.AlertDialogUtil;
import com.minonix.iportal.util.FileUtil;
import com.minonix.iportal.util.InitUtil;
import com.minonix.iportal.util.PermissionsUtil;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.SignUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.commonsdk.UMConfigure;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class WelcomeActivity extends SudyActivity {

    /**
     * Static flag set to true when the seu client type continues after dangerous permissions were
     * denied; nothing in this class sets it back to false.
     */
    public static boolean notAllow = false;
    public NBSTraceUnit _nbs_trace;
    /**
     * Set just before opening the system app-details page so that onResume knows the user is
     * returning from it and checks the permissions again.
     */
    private boolean isManualSetPermission = false;
    /**
     * Created by regToWx and shared with the broadcast receiver that registers the app again.
     */
    private IWXAPI api;
    private static final String APP_ID = "YOUR_WX_APP_ID"; // 微信开放平台的 APP_ID


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Instrumentation calls bracket each lifecycle method, with start calls before the super
        // call and end calls after it.
        NBSTraceEngine.startTracing(this.getClass().getName());
        Log.e("jyang","wel onCreate");
        // The short-edges cutout mode exists only from API 28, and it is set on the window
        // attributes before super.onCreate runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = this.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            this.getWindow().setAttributes(lp);
        }
        super.onCreate(savedInstanceState);

        // The signature check runs only for the seu and suda client types.
        if (Urls.TargetType == ConfigConstant.ClientType_seu | Urls.TargetType == ConfigConstant.ClientType_suda) {
            //验签
            SignUtil.CheckSign (activity);
        }
        // While the persisted privacy flag is false, the consent dialog is shown and all further
        // setup waits for its confirm or cancel callback.
        boolean noPrivacy = !PreferenceUtil.getInstance(activity).queryPersistSysBoolean(SeuMobileUtil.NEED_PRIVACY_TAG);
        if (noPrivacy) {

            //弹出隐私提醒对话框
            AlertDialogUtil.agreeDialog(activity, new AlertDialogConfirmListener() {
                @Override
                public void onConfirm() {

                    // The flag is read again inside the callback, so the cookie clearing and SDK
                    // setup below run only if it is still false when the user confirms;
                    // processingNextSetUp runs either way.
                    if (!PreferenceUtil.getInstance(activity).queryPersistSysBoolean(SeuMobileUtil.NEED_PRIVACY_TAG)) {
                        SeuMobileUtil.getCookieManager().removeExpiredCookie();
                        SeuMobileUtil.getCookieManager().removeSessionCookie();
                        LoginService.getInstance().clearAuth();

                        // WeChat registration applies only to the sudy client type, and the same
                        // check appears in the no-dialog branch.
                        if(Urls.TargetType == ConfigConstant.ClientType_sudy) {
                            regToWx();
                        }

                        // The manufacturer match ignores case, and for these four manufacturers
                        // push is not initialised at this point; every other device turns on push
                        // debug logging and initialises it here.
                        if (Build.MANUFACTURER.equalsIgnoreCase("huawei")
                                || Build.MANUFACTURER.equalsIgnoreCase("vivo")
                                || Build.MANUFACTURER.equalsIgnoreCase("oppo")
                                || Build.MANUFACTURER.equalsIgnoreCase("xiaomi")) {
                            // 对于小米华为vivo oppo，此处不初始化极光
                        } else {
                            // 设置开启日志
                            JPushInterface.setDebugMode(true);
                            JPushInterface.init(activity);
                        }

                        // 友盟日志
                        UMConfigure.setLogEnabled(true);
                        // 友盟 初始化
                        SeuMobileUtil.initUMengSDK(activity);
                        // 注册推送各种通道信息
                        SeuMobileUtil.toRegisterPush(activity);


                    }
                    // 处理后面设置的 逻辑
                    processingNextSetUp();
                }

                @Override
                public void onCancel() {
                    // Declining the privacy dialog closes the welcome screen without any setup.
                    super.onCancel();
                    finish();
                }
            });

        } else {

            // When no consent dialog is needed, setup continues at once, with the same WeChat
            // registration for the sudy client type.
            if(Urls.TargetType == ConfigConstant.ClientType_sudy) {
                regToWx();
            }
            // 处理后面设置的 逻辑
            processingNextSetUp();
        }


        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results for any other request code are ignored here.
        if (PermissionsUtil.REQUEST_DANGEROUS_PERMISSIONS == requestCode) {
            PermissionsUtil.checkPermissionsIsAllGranted(this, (deniedPermissions) -> {
                // On denial, seu continues anyway, sets notAllow and persists the denial, while
                // every other client type blocks on the settings prompt until all permissions are
                // granted.
                if (deniedPermissions.size() > 0) {
                    //权限被拒时放行并记录
                    if (Urls.TargetType == ConfigConstant.ClientType_seu) {
                        notAllow = true;
                        processingNextSetUp();
                        PreferenceUtil.getInstance(activity).savePersistSys(SettingManager.NOTALLOWPHONESTATTE, true);
                        Log.e("jyang", "onRequestPermissionsResult:  NOTALLOWPHONESTATTE :"
                                + PreferenceUtil.getInstance(activity).queryPersistSysBoolean(SettingManager.NOTALLOWPHONESTATTE));
                    }
                    else {
                        showManualSetAlert();
                    }
                } else {
                    if (Urls.TargetType == ConfigConstant.ClientType_seu) {
                        // A full grant clears the persisted denial for seu, so a later grant
                        // overrides an earlier refusal.
                        PreferenceUtil.getInstance(activity).savePersistSys(SettingManager.NOTALLOWPHONESTATTE, false);
                    }
                    processingNextSetUp();
                }
            });
        }
    }

    private void showManualSetAlert() {
        // The dialog cannot be cancelled, so its only way out is the button that opens system
        // settings.
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(getString(R.string.app_name) + "需要请求读取手机状态、内存读写权限,请允许。")
                .setPositiveButton("去允许", (dialog1, which) -> {
                    Intent intent = new Intent();
                    // API 9 and above open the app-details settings page for this package, and API
                    // 8 and below open the older installed-app screen with the package passed as
                    // an extra.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                    } else if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.FROYO) {
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setClassName("com.android.settings", "com.android.setting.InstalledAppDetails");
                        intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
                    }
                    // Set before the activity is left so that the following onResume runs the
                    // permission check again.
                    isManualSetPermission = true;
                    startActivity(intent);
                }).create();
        alertDialog.show();
    }

    /**
     * 处理设置完权限或同意条件后的数据设置
     */
    private void processingNextSetUp() {
        // 在主线程中获取并保存 WebView 的 UserAgent
        AsyncUtil.runOnMainThread(() -> {
            // A throwaway WebView is built only to read the platform's default user agent, and the
            // WebView work is posted to the main thread.
            WebView baseWebview = new WebView(SeuMobileUtil.getContext());
            // These three JavaScript interfaces are removed, and password saving is turned off, on
            // this WebView before its settings are read.
            baseWebview.removeJavascriptInterface("searchBoxJavaBridge_");
            baseWebview.removeJavascriptInterface("accessibility");
            baseWebview.removeJavascriptInterface("accessibilityTraversal");

            WebSettings baseWebSettings = baseWebview.getSettings();
            baseWebview.getSettings().setSavePassword(false);

            // The stored value is the default agent with " iPortal/45" appended, for example
            // "Mozilla/5.0 (...) iPortal/45", saved under the key "user-agent".
            String userAgent = baseWebSettings.getUserAgentString() + " iPortal/45";
            PreferenceUtil.getInstance(SeuMobileUtil.getContext()).savePersistSys("user-agent", userAgent);
        });

        // Each call repeats every step below, and this method can be reached from onCreate, the
        // permission callback and onResume.
        new InitUtil(this).init();

        // The task's background step returns an empty string and its other hooks only call the
        // base class.
        new MyInitTask().execute();


        // 预先获取并保存ip列表
        if (Urls.TargetType == ConfigConstant.ClientType_jssnu) {
            // Only the jssnu client type requests the IP list.
            initIp();
        }


        //上传错误日志
        saveErrorLogs();

        // Auth check and APNs registration run only when a current user exists.
        if (SeuMobileUtil.getCurrentUser() != null) {
            //检查授权是否过期
            LoginService.getInstance().checkAuth(null);
            //注册Apn
            SeuMobileUtil.regApns();
        }


        // Both cached need-network flags are reset to false at the end of every setup pass.
        PreferenceUtil.getInstance(activity).saveCacheSys(SeuMobileUtil.isNeedGetNet, false);
        PreferenceUtil.getInstance(activity).saveCacheSys(SeuMobileUtil.isHfuNeedGetNet, false);
    }


    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        Log.e("jyang","wel onResume");
        // The isRegistered guard keeps repeated resumes from registering twice, because EventBus
        // rejects a second registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        //处理从系统权限页返回
        if (this.isManualSetPermission) {
            // Cleared first, so the check below runs once for each return from settings; if
            // permissions are still missing, the prompt opens settings again and sets the flag
            // anew.
            this.isManualSetPermission = false;

            //判断所有的权限是否都已给予
            PermissionsUtil.checkPermissionsIsAllGranted(this, (deniedPermissions) -> {
                if (deniedPermissions.size() > 0) {
                    showManualSetAlert();
                } else {
                    processingNextSetUp();
                }
            });
        }
        NBSAppInstrumentation.activityResumeEndIns();
    }


    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        Log.e("jyang","wel onStart");
        NBSAppInstrumentation.activityStartEndIns();    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e("jyang","wel onPause");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("jyang","wel onDestroy");
        // Unregistered here to match the registration in onResume.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
        Log.e("jyang","wel onStop");
    }

    /**
     * 上传用户信息到服务器
     */
    private void saveUserMobileStatistic() {
        // Collects the user id, the MD5 of the device serial, the network type, the screen size
        // and fixed app id and version values, then posts them to the visit-statistics URL.
        String userSerialMd5 = "";
        RequestParams params = new RequestParams();
        String url = Urls.Save_Vistit_Statistic_URL;

        long currentUserId = SeuMobileUtil.getCurrentUserId();
        userSerialMd5 = SeuMobileUtil.getUserSerialNoMd5(getApplicationContext());
        String screenSize = SeuMobileUtil.getScreenSize(getApplicationContext());

        String netType = "";
        ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, netType stays an empty string rather than null.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            netType = networkInfo.getTypeName();
        }

        params.put("userId", currentUserId);
        params.put("mobileId", userSerialMd5);
        params.put("netType", netType);
        params.put("appId", 0);
        params.put("mobileType", "android");
        params.put("screenSize", screenSize);
        params.put("clientVersion", "1.5.3");


        // The handler overrides only call their base implementations, so the response is not acted
        // on here.
        SeuHttpClient.getClient().post(url, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * 上传错误日志
     */
    private void saveErrorLogs() {
        // Reads every file in the crash folder under FileUtil.PERSONAL_PATH and sends their
        // contents as one "remark" parameter.
        File home = new File(FileUtil.PERSONAL_PATH + "/crash/");

        File[] files = home.listFiles();

        // listFiles returns null when the folder is missing or not a directory, so a missing
        // folder and an empty folder both skip the upload.
        if (files == null || files.length == 0) return;

        int size = files.length;
        String totalString = "";
        // Contents are joined with no separator, in the order listFiles returns, which is not
        // guaranteed to be sorted.
        for (int i = 0; i < size; i++) {
            String fileContent = FileUtil.read(files[i]);
            totalString += fileContent;
        }

        Log.e("June", "saveErrorLogs: totalString-->" +totalString );

        RequestParams params = new RequestParams();
        String url = Urls.SaveErrorLog_URL;
        params.put("remark", totalString);


        SeuHttpClient.getClient().post(url, params, new SudyJsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                if (null != response) {
                    //成功则删除日志
                    try {
                        // A response without "result" throws JSONException, which is logged, and
                        // the files are kept.
                        String result = response.getString("result");
                        if (result.equals("1")) {
                            // The folder is listed again instead of reusing the uploaded array, so
                            // every file present now is deleted, not only those uploaded.
                            File home = new File(FileUtil.PERSONAL_PATH + "/crash/");
                            for (File file : home.listFiles()) {
                                if (file.exists()) {
                                    file.delete();
                                }
                            }
                        } else {
                            // Any result other than "1" keeps the logs and records the server's
                            // "reason".
                            SeuLogUtil.error("TAG", response.getString("reason"));
                        }
                    } catch (JSONException e) {
                        SeuLogUtil.error(e);
                    }
                }
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Delivered on the main thread, so InitUtil can show UI from here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(InitClientConfigEvent initclientEvent) {

        // Enter_App_Tag decides the call only when there is no init bar, and the bottom tag is
        // only logged.
        boolean enter_App_Boolean = PreferenceUtil.getInstance(activity).queryPersistSysBoolean("Enter_App_Tag");
        boolean enter_bottom_boolean = PreferenceUtil.getInstance(activity).queryPersistSysBoolean(InitUtil.enter_bottom_tag);
        // With an init bar configured, the advert update always runs; otherwise it runs only when
        // Enter_App_Tag is true.
        if (Urls.HasInitBar == ConfigConstant.IsHasInitBar) {
            //再去请求
            Log.e("jyang", "初始化的回调：" + "Enter_Bottom_Tag" + enter_bottom_boolean + "Enter_App_Tag:" + enter_App_Boolean);
            new InitUtil(activity).upgradeAdvert();
        }
        else {
            if (enter_App_Boolean) {
                new InitUtil(activity).upgradeAdvert();
            }


        }


    }

    private void regToWx() {
        // The last argument turns off signature checking when the API object is created.
        api = WXAPIFactory.createWXAPI(this, APP_ID, false);

        // 将应用的appId 注册到微信
        api.registerApp(APP_ID);

        //动态监听微信启动广播进行注册到微信
        registerReceiver(new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // 将该app注册到微信
                api.registerApp(APP_ID);
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));

    }


    /**
     * Run by processingNextSetUp on every setup pass.
     */
    private class MyInitTask extends AsyncTask<Object, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Object... params) {
            return "";
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
        }

    }

    private void initIp() {
        RequestParams params = new RequestParams();

        // Uses the short-timeout client and sends no parameters.
        SeuHttpClient.getShortClient().post(Urls.JSSUN_IP_URL, params, new SudyJsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (null != response) {

                    try {
                        String result = response.getString("result");
                        List<String> mNets = new ArrayList<String>();
                        String jssunIp = "";
                        // With result "1", the "net" values are joined with "#" between them, so
                        // nets [{"net":"a"},{"net":"b"},{"net":"c"}] give "a#b#c" and an empty
                        // array gives "".
                        if (result.equals("1")) {
                            JSONArray array = response.getJSONArray("nets");
                            for (int i = 0; i < array.length(); i++) {
                                String net = array.getJSONObject(i).getString("net");
                                jssunIp += net;
                                if (i < array.length() - 1) {
                                    jssunIp += "#";
                                }
                            }

                            // The joined string is saved under "Jssnu_getIp", replacing any
                            // earlier list.
                            PreferenceUtil.getInstance(activity).savePersistSys("Jssnu_getIp", jssunIp);

                        } else {
                            // A missing "nets" array, or an entry without "net", throws
                            // JSONException, which is logged, and nothing is saved.
                            SeuLogUtil.error(WelcomeActivity.this.TAG, response.getString("reason"));
                        }
                    } catch (JSONException e) {
                        SeuLogUtil.error(e);
                    }

                }
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key, Back included, is passed to the base activity unchanged.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // Restart is instrumented like the other lifecycle methods, with the begin call before
        // super.onRestart and the end call after it.
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }
}
