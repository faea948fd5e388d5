/*
 * Static helper for the portal client. It holds the application Context, a cached current User
 * parsed from the stored "login_user" JSON, and push tokens in static fields, and most methods
 * read these fields instead of taking arguments, so setContext must run first. Push setup picks a
 * vendor library from Build.MANUFACTURER and saves the ID under "PUSH_ID", which regApns later
 * sends to the server. Album uploads run as chains of asynchronous HTTP posts whose handlers
 * update AlbumPicture rows, post EventBus events and call listener interfaces. analyzeClientConfig
 * turns server config JSON into persisted preference keys and then calls Urls.init.
 */
package com.minonix.iportal.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import cn.jpush.android.api.JPushInterface;

import com.heytap.mcssdk.PushManager;
import com.hihonor.push.sdk.HonorPushCallback;
import com.hihonor.push.sdk.HonorPushClient;
import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.push.HmsMessaging;
import com.j256.ormlite.dao.Dao;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.minonix.iportal.CloudLoginActivity;
import com.minonix.iportal.LoginActivity;
import com.minonix.iportal.MainActivity;
import com.minonix.iportal.OauthLoginActivity;
import com.minonix.iportal.R;
import com.minonix.iportal.RelativelyLoginActivity;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.SudyFragment;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.app.IportalApp;
import com.minonix.iportal.db.app.MicroApp;
import com.minonix.iportal.db.msg.group.AlbumPicture;
import com.minonix.iportal.db.msg.group.GroupAlbum;
import com.minonix.iportal.db.msg.group.GroupPicture;
import com.minonix.iportal.db.news.NavigationRss;
import com.minonix.iportal.db.news.ScienceNavigationRss;
import com.minonix.iportal.db.user.User;
import com.minonix.iportal.event.NetWorkEvent;
import com.minonix.iportal.event.ProgressEvent;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.index.IndexRecyclerAdapter;
import com.minonix.iportal.mine.contact.AttributesItem;
import com.minonix.iportal.service.download.FileDownMngr;
import com.minonix.iportal.service.xmpp.OPPOPushCallback;
import com.minonix.iportal.ui.common.UICommonUtil;
import com.minonix.iportal.util.calendar.CalendarReminderUtils;
import com.minonix.iportal.util.calendar.TimeUtil;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.vivo.push.PushClient;
import com.xiaomi.mipush.sdk.MiPushClient;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method except escapeCharacter is static, and all callers share the static fields below
 * without synchronization.
 */
@NBSInstrumented
public class SeuMobileUtil {

    /**
     * Action of the broadcast handled by the receiver that setContext registers; its "jpushId"
     * extra is copied into jpushId, which getJpushId returns only while the JPush library has no
     * registration ID of its own.
     */
    public static final String ACTION_JPUSHID = "com.minonix.iportal.util.SeuMobileUtil_jpushId";
    public static final String ACTION_LOGIN = "com.minonix.iportal.util.SeuMobileUtil_login";
    public static final String CHAT_ID = "CHAT";
    /**
     * Codes returned by getPushType, one per manufacturer branch; JPUSH_TYPE is the result for any
     * manufacturer that is not matched.
     */
    public static final int JPUSH_TYPE = 0;
    public static final int MIPUSH_TYPE = 2;
    public static final int OPUSH_TYPE = 3;
    public static final int HMSPUSH_TYPE = 4;
    public static final int VPUSH_TYPE = 5;
    public static final int HRPUSH_TYPE = 6;
    /**
     * Set asynchronously by toRegisterHMS once its token fetch succeeds; it stays null until then,
     * and getPushRegistrationID reports that as "".
     */
    private static String HMSToken;
    /**
     * Set by the success callback of toRegisterhornarPush, and only when the token is non-empty;
     * null until then.
     */
    private static String HRSToken;
    /**
     * Assigned only by setContext; the many methods that read it directly fail with a
     * NullPointerException when called before that.
     */
    private static Context context;
    private static String jpushId;
    /**
     * Cache of the parsed current user: parseUser writes it, clearCurrentUser resets it, and
     * getCurrentUser parses "login_user" again whenever it is null.
     */
    private static User user;
    /**
     * Cache flags whose true value makes regApns and regMiApns return at once; regApns uses the
     * JPUSH key no matter which vendor produced "PUSH_ID".
     */
    public static String REG_STATE_JPUSH = "REG_STATE_JPUSH_";
    public static String REG_STATE_MIPUSH = "REG_STATE_MIPUSH";
    /**
     * Created on first use by getHelper from the static context.
     */
    private static DBHelper dbHelper;
    private static Dao<NavigationRss, Long> navRssDao;
    private static Dao<ScienceNavigationRss, Long> scienceNavRssDao;
    /**
     * Reset to null by setContext, so getCookieManager builds a new instance afterwards.
     */
    private static CookieManager cookieManager;
    public static boolean isDefault = true;
    public static int loginCode = 2;
    public static String phoneBindState = "phoneBindState";
    /**
     * Values compared with the stored SP_CollectLines in analyzeClientConfig to pick
     * SP_IndexCanAddCollectCount.
     */
    public static String CollectLine_Single = "1";
    public static String CollectLine_Two = "2";
    public static String CollectLine_Three = "3";
    public static boolean isBlackBack= true;
    /**
     * Target box id of the current album upload, prefixed "b:"; checkFileExist(AlbumPicture, …)
     * sets it, and checkLimitAndSpace and uploadToServer send it as toUserId, so it holds the
     * value from the most recent call and must be set before those requests are built.
     */
    public static String boxId = "";

    /**
     * Preference keys that analyzeClientConfig fills from defaultAppLineNumber, isPagination and
     * the count derived from them.
     */
    public static String SP_CollectLines = "CollectLines";
    public static String SP_CollectIsBanner = "CollectIsBanner";
    public static String SP_IndexCanAddCollectCount = "IndexCanAddCollectCount";

    public static String USER_PASSWORD = "USER_PASSWORD";

    public static String isRefreshApp = "isRefreshApp";
    public static String isRefreshScience = "isRefreshScience";
    public static String isRefreshNews = "isRefreshNews";
    public static String isRefreshNWTContact = "isRefreshNWTContact";
    public static String isRefreshOwner = "isRefreshOwner";

    //选刊时间戳
    public static String Site_Select_Time = "siteSelectTime";
    public static String Article_Site_Select_Time = "articleSiteSelectTime";
    //组织选择时间戳
    public static String Dept_Select_Time = "deptSelectTime";
    // 门户风格配置时间戳
    public static String HomePage_Time = "homePageTime";
    // 栏目时间戳
    public static String Column_Time = "columnTime";
    // Rss主栏目时间戳
    public static String Rss_Main_Column_Time = "rssMainColumnTime";
    public static String Rss_Main_Science_Column_Time = "rssMainScienceColumnTime";
    // Rss栏目时间戳
    public static String Rss_Column_Time = "rssColumnTime";

    public static String Navigation_Rss_Column_Time = "navigationRssTime";
    public static String ScienceRssColumnIsEdited = "ScienceRssColumnIsEdited";
    public static String Science_Navigation_Rss_Column_Time = "scienceNavigationRssTime";

    public static String isNeedGetNet = "isNeedGetNet";
    public static String isComNeedGetNet = "isComNeedGetNet";
    public static String isHfuNeedGetNet = "isHfuNeedGetNet";
    public static String isImgaeToolbar = "isImageToolbar";
    public static String isChangeUser = "isChangeUser";
    public static final String BOTTOMTYPE_MID_BULGE = "style4";
    public static String BottomBarType = "BottomBarType";
    public static String isSpecificStyle = "specificStyle";
    public static String specificStyleBeginTime = "beginTime";
    public static String specificStyleendTime = "endTime";
    public static String NEED_PRIVACY_TAG="NEED_PRIVACY_TAG";
    public static String IS_FIRST_LOGIN = "is_first_login";
    public static  String CHILD_APP_STORE_VERSION = "CHILD_APP_STORE_VERSION";
    public static  String CHILD_APP_CURRENT_VERSION = "CHILD_APP_CURRENT_VERSION";

    public static String isOncommDay = "isOncommDay";
    public static String fingerPwUserID = "fingerPwUserID";
    public static String isFingerPassWord = "isFingerPassWord";
    /**
     * Callback for album file uploads: uploadDone carries the server resource and thumbnail ids,
     * and the failure paths of uploadToServer and uploadAlbumPicture pass two empty strings.
     */
    public interface UploadFileListener {
        void uploadDone(String resId, String thumbId);
    }
    /**
     * Result of checkLimitAndSpace: checkDone for server result "1" and checkFail for any other
     * result; an HTTP failure or an unreadable response calls neither.
     */
    public interface CheckLimitSpaceListener {
        void checkDone();
        void checkFail();
    }
    /**
     * Result of checkFileExist(File, …): doSecondUpload receives the server's existing resource id
     * when the file's hashes are already known, and doUpload covers every other outcome, HTTP
     * failure included.
     */
    public interface CheckFileExistListener {
        void doSecondUpload(String resId);
        void doUpload();
    }
    /**
     * Result of checkNet: checkDone on Wi-Fi or after the user confirms, checkFail when the dialog
     * is cancelled.
     */
    public interface CheckNetListener {
        void checkDone();
        void checkFail();
    }
    /**
     * Fetches the DBHelper lazily with the static context and keeps it for later calls.
     */
    private static DBHelper getHelper() {
        if (dbHelper == null) {
            dbHelper = DBHelper.getInstance(context);
        }
        return dbHelper;
    }

    /**
     * 获取进程号对应的进程名
     * @return 进程名
     */
    public static String getProcessName() {
        // Finds this process's name by matching its pid in the running process list; returns null
        // when no entry matches.
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
                .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    public static String getPackageName(){
        return context.getPackageName();
    }

    /**
     * 判断当前是否为主进程
     */
    public static boolean shouldInit() {
        // True only when the entry for this pid has exactly the package name, which is the main
        // process; a secondary process such as "<package>:push" gives false, so toRegisterMiPush
        // skips registration there.
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = context.getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the context for the static helpers and registers a new jpushId receiver on every
     * call, so calling it twice leaves two receivers registered.
     */
    public static void setContext(Context context_) {
        context = context_;
        // Dropping the cached CookieManager makes getCookieManager create it again from the new
        // context.
        cookieManager = null;

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_JPUSHID);
        BroadcastReceiver jpushIdReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context_, Intent intent) {
                if (ACTION_JPUSHID.equals(intent.getAction())) {
                    jpushId = intent.getStringExtra("jpushId");
                }
            }
        };
        // RECEIVER_NOT_EXPORTED exists from API 33 (TIRAMISU) and keeps broadcasts from other apps
        // away from this receiver; older releases use the two-argument overload without the flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(jpushIdReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(jpushIdReceiver, filter);
        }
    }

    public static Context getContext(){
        return context;
    }

    public static String getJpushId(){
        // The library's own registration ID takes priority; the copy received by broadcast is used
        // only when the library returns null or "".
        String pushRegId = JPushInterface.getRegistrationID(context);
        if(pushRegId != null && pushRegId.length()>0){
            return pushRegId;
        }
        return jpushId;
    }

    public static void setJpushId(String jpushId_){
        jpushId = jpushId_;
    }

    /**
     * Maps Build.MANUFACTURER, ignoring case, to a push type code: "HUAWEI" gives HMSPUSH_TYPE
     * (4), "Xiaomi" gives MIPUSH_TYPE (2), and any other maker gives JPUSH_TYPE (0). The branches
     * follow the same manufacturer checks as getPushRegistrationID and toRegisterPush.
     */
    public static int getPushType(){
        Log.v("June", "PushType:" + Build.MANUFACTURER);
        if(Build.MANUFACTURER.equalsIgnoreCase("huawei")){
            return HMSPUSH_TYPE;
        }
        else if(Build.MANUFACTURER.equalsIgnoreCase("vivo")){
            return VPUSH_TYPE;
        }
        else if(Build.MANUFACTURER.equalsIgnoreCase("oppo")){
            return OPUSH_TYPE;
        }
        else if(Build.MANUFACTURER.equalsIgnoreCase("xiaomi")){
            return MIPUSH_TYPE;
        }
        else if(Build.MANUFACTURER.equalsIgnoreCase("honor")){
            return HRPUSH_TYPE;
        }
        else{
            return JPUSH_TYPE;
        }
    }
    /**
     * Initializes UMeng analytics with the "UMeng_Key" manifest meta-data and the channel string
     * resource, then signs in the current user id, which is "0" when no user is stored; only
     * NameNotFoundException is caught here.
     */
    public static void initUMengSDK(Context mContext) {

        ApplicationInfo appInfo = null;
        try {
            appInfo = mContext.getPackageManager().getApplicationInfo(
                    getPackageName(),
                    PackageManager.GET_META_DATA);
            if (appInfo != null) {
                // The "UMeng_Key" entry must be present in the application meta-data for toString
                // to succeed; trim strips whitespace around the manifest value.
                String appkey = appInfo.metaData
                        .get("UMeng_Key").toString()
                        .trim();
                String channel = mContext.getResources().getString(R.string.um_channel_name);
                UMConfigure.init(mContext, appkey, channel, UMConfigure.DEVICE_TYPE_PHONE, "");
                UMConfigure.setProcessEvent(true);
                MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
                MobclickAgent.onProfileSignIn(String.valueOf(SeuMobileUtil.getCurrentUserId()));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static String getPushRegistrationID(Context mContext){
        // Chooses the same vendor as getPushType and returns its registration ID, with null turned
        // into "". For huawei and honor the value comes from the static tokens, so it stays ""
        // until the asynchronous registration callback has run.
        if(Build.MANUFACTURER.equalsIgnoreCase("huawei")){
            String regId = SeuMobileUtil.getHMSToken();
            if(regId == null || regId.equals("")) {
                return "";
            }
            return regId;
        }else if(Build.MANUFACTURER.equalsIgnoreCase("honor")){
            String regId = SeuMobileUtil.getHRSToken();
            if(regId == null || regId.equals("")) {
                return "";
            }
            return regId;
        }
        else if(Build.MANUFACTURER.equalsIgnoreCase("vivo")) {
            String regId = PushClient.getInstance(mContext).getRegId();
            if(regId == null || regId.equals("")) {
                return "";
            }
            return regId;
        }
        else if(Build.MANUFACTURER.equalsIgnoreCase("oppo")){
            String regId = PushManager.getInstance().getRegisterID();
            if(regId == null || regId.equals("")) {
                return "";
            }
            return regId;
        }else if(Build.MANUFACTURER.equalsIgnoreCase("xiaomi")) {
            String regId = MiPushClient.getRegId(mContext);
            if(regId == null || regId.equals("")) {
                return "";
            }
            return regId;
        }else{
            String regId = JPushInterface.getRegistrationID(mContext);
            if(regId == null || regId.equals("")) {
                return "";
            }
            return regId;
        }
    }

    /**
     * Starts registration with the vendor library that matches the manufacturer; toRegisterJPush
     * handles every other device and is also the fallback inside toRegisterOPush, toRegisterVPush
     * and toRegisterHMS.
     */
    public static void toRegisterPush(Context mContext) {
        if(Build.MANUFACTURER.equalsIgnoreCase("huawei")){
            SeuMobileUtil.toRegisterHMS(mContext);
        }
        else if(Build.MANUFACTURER.equalsIgnoreCase("vivo")){
            SeuMobileUtil.toRegisterVPush(mContext);
        }
        else if(Build.MANUFACTURER.equalsIgnoreCase("oppo")){
            SeuMobileUtil.toRegisterOPush(mContext);
        }
        else if(Build.MANUFACTURER.equalsIgnoreCase("xiaomi")){
            SeuMobileUtil.toRegisterMiPush(mContext);
        } else if(Build.MANUFACTURER.equalsIgnoreCase("honor")) {
            // HonorPushClient is initialized with the static context before toRegisterhornarPush
            // requests the token.
            HonorPushClient.getInstance().init(SeuMobileUtil.context,true);
            SeuMobileUtil.toRegisterhornarPush(mContext);
        }
        else{
            SeuMobileUtil.toRegisterJPush(mContext);
        }
    }

    public static void toRegisterJPush(Context mContext) {
        // 极光推送
        JPushInterface.setDebugMode(true);
        JPushInterface.init(SeuMobileUtil.context);
        String userIdMD5 = SeuMobileUtil.getUserSerialNoMd5(mContext);
        JPushInterface.setAlias(SeuMobileUtil.context, userIdMD5, null);
        PreferenceUtil.getInstance(mContext).savePersistSys("PUSH_ID",JPushInterface.getRegistrationID(mContext));
        Log.e("JPush", "toRegisterJPush: 极光推送ID-->"+JPushInterface.getRegistrationID(mContext));
    }

    public static void toRegisterMiPush(Context mContext) {
        // Registration runs only in the main process; app id and key come from the "MIPUSH_APPID"
        // and "MIPUSH_APPKEY" meta-data, and any exception, a missing key included, is printed and
        // leaves the device unregistered.
        if(shouldInit()) {
            try {
                ApplicationInfo appInfo = mContext.getPackageManager()
                        .getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo != null) {
                    String appId = appInfo.metaData
                            .get("MIPUSH_APPID").toString().trim();
                    String appKey = appInfo.metaData
                            .get("MIPUSH_APPKEY").toString().trim();
                    MiPushClient.registerPush(mContext, appId, appKey);
                    String userIdMD5 = SeuMobileUtil.getUserSerialNoMd5(mContext);
                    MiPushClient.setAlias(mContext, userIdMD5, null);
                    // The ID saved here is whatever MiPushClient reports right after registerPush;
                    // regMiApns reads the ID from the client again rather than from this
                    // preference.
                    PreferenceUtil.getInstance(mContext).savePersistSys("PUSH_ID",MiPushClient.getRegId(mContext));
                    Log.e("MiPush", "toRegisterMiPush: 小米推送ID-->"+MiPushClient.getRegId(mContext));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void toRegisterhornarPush(Context mContext) {

        // The token arrives asynchronously; only a non-empty token is kept in HRSToken and
        // "PUSH_ID". A failure is only logged, with no JPush fallback as in the HMS path.
        HonorPushClient.getInstance().getPushToken(new HonorPushCallback<String>() {
            @Override
            public void onSuccess(String token) {
                if(token!=null && token.length()>0){
                    HRSToken = token;
                    Log.e("HMS00", "toRegisterHMS: 荣耀HR注册成功,Token-->"+SeuMobileUtil.getHMSToken());
                    PreferenceUtil.getInstance(mContext).savePersistSys("PUSH_ID",SeuMobileUtil.getHRSToken());
                }
            }

            @Override
            public void onFailure(int errorCode, String errorString) {
                Log.e("HMS00", "toRegisterHMS: 荣耀HR注册失败,Token-->"+"errorString："+errorString);
            }
        });

    }

    public static void toRegisterOPush(Context mContext) {
        // Devices without OPush support fall back to JPush; supported ones register with the
        // "OPUSH_APPKEY" and "OPUSH_APPSECRET" meta-data, and OPPOPushCallback receives the
        // outcome.
        if (PushManager.isSupportPush(mContext)) {
            try {
                ApplicationInfo appInfo = mContext.getPackageManager()
                        .getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo != null) {
                    String appId = appInfo.metaData
                            .get("OPUSH_APPID").toString().trim();
                    String appKey = appInfo.metaData
                            .get("OPUSH_APPKEY").toString().trim();
                    String masterSecret = appInfo.metaData
                            .get("OPUSH_APPSECRET").toString().trim();
                    PushManager.getInstance().register(mContext,appKey,masterSecret,new OPPOPushCallback());
                    // Notification permission is requested right after registration is started.
                    PushManager.getInstance().requestNotificationPermission();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            SeuLogUtil.error("OPush", "该平台暂不支持OPush");
            toRegisterJPush(mContext);
        }
    }

    /**
     * Reports background only when the top activity of the first running task belongs to another
     * package; an empty task list or a missing top activity gives false.
     */
    public static boolean isApplicationInBackground(final Context context){
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
        if (taskList != null && !taskList.isEmpty()){
            ComponentName topActivity = taskList.get(0).topActivity;
            if (topActivity != null && !topActivity.getPackageName().equals(context.getPackageName())){
                return true;
            }
        }
        return false;
    }

    public static void toRegisterVPush(Context mContext) {
        // Without VPush support the device falls back to JPush; the turnOnPush callback only logs
        // the returned state.
        if(PushClient.getInstance(mContext).isSupport()) {
            PushClient.getInstance(mContext).initialize();
            PushClient.getInstance(mContext).turnOnPush(state -> {
                Log.e("VPush", "toRegisterVPush: VPush注册状态"+state);
            });
        }
        else {
            SeuLogUtil.error("VPush", "该平台暂不支持VPush");
            toRegisterJPush(mContext);
        }
    }

    public static void toRegisterHMS(Context mContext) {
        // Turning on push completes asynchronously; on success the token is fetched on a new
        // single-thread executor rather than inside the completion callback. Failure at either
        // stage falls back to JPush, so such a device ends up with a JPush ID under "PUSH_ID".
        HmsMessaging.getInstance(mContext).turnOnPush().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                Executors.newSingleThreadExecutor().execute(() -> {
                    try {
                        // The app id is read from the AGConnect configuration under
                        // "client/app_id" and passed to getToken with the "HCM" scope.
                        String appId = AGConnectServicesConfig.fromContext(mContext).getString("client/app_id");
                        HMSToken = HmsInstanceId.getInstance(mContext).getToken(appId, "HCM");
                        Log.e("HMS", "toRegisterHMS: HMS注册成功,Token-->"+getHMSToken());
                        PreferenceUtil.getInstance(mContext).savePersistSys("PUSH_ID",getHMSToken());
                    } catch (ApiException e) {
                        e.printStackTrace();
                        Log.e("HMS", "toRegisterHMS: HMS获取Token失败");
                        SeuMobileUtil.toRegisterJPush(mContext);
                    }
                });
            } else {
                Log.e("HMS", "onComplete: 注册HMS失败");
                SeuMobileUtil.toRegisterJPush(mContext);
            }
        });
    }

    public static String getHMSToken() {
        return HMSToken;
    }

    public static String getHRSToken() {
        return HRSToken;
    }

    /**
     * Scales only the alpha channel and keeps red, green and blue: 0xFF336699 with fraction 0.5
     * gives alpha (int)(255 × 0.5) = 127, that is 0x7F336699.
     */
    public static int changeAlpha(int color, float fraction) {
        int[] rgb = {Color.red(color), Color.green(color), Color.blue(color)};
        int alpha = (int) (Color.alpha(color) * fraction);
        return Color.argb(alpha, rgb[0], rgb[1], rgb[2]);
    }

    /**
     * Returns 1 when the stored "loginType" is "OAuth" or "WebView", and 0 for any other value,
     * including nothing stored.
     */
    public static int getLoginType(Context mContext) {
        String loginType = PreferenceUtil.getInstance(mContext).queryPersistSysString("loginType");
        if ("OAuth".equals(loginType) || "WebView".equals(loginType)) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * 截断过长的标题，超出部分以省略号代替
     */
    public static String handleTitle(int maxLength, String title) {
        if (title != null && title.length() > maxLength) {
            return title.substring(0, maxLength) + "...";
        }
        return title;
    }

    /**
     * 手机型号
     *
     * @return 手机型号
     */
    public static String getPhoneModel() {
        return Build.MODEL;
    }

    /**
     * 系统版本号
     *
     * @return 系统版本号
     */
    public static String getPhoneRelease() {
        // Prefixes the release string, so release "13" becomes "android13".
        return "android" + Build.VERSION.RELEASE;
    }

    /**
     * CPU类型
     *
     * @return CPU类型
     */
    public static String getPhoneCpu() {
        return Build.CPU_ABI;
    }

    /**
     * 获取SD卡路径
     *
     * @return 路径
     */
    public static String getSDPath() {
        File sdDir = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            sdDir = getContext().getExternalFilesDir("");
        }else {
            sdDir = Environment.getExternalStorageDirectory();    // 获取根目录
        }
        if (sdDir == null)
            return null;
        return sdDir.toString();

    }

    /**
     * 查看本地是否设置过用户号
     *
     * @param context 上下文
     * @return 用户号
     */
    public static String getUserSerialNoMd5(Context context) {
        // Turns a missing stored MD5 serial into "", so callers can test for emptiness without a
        // null check.
        String md5SerialNo = PreferenceUtil.getInstance(context).queryPersistSysString("USER_SERIAL_NUMBER_MD5");
        if (md5SerialNo != null && !"".equals(md5SerialNo)) {
            return md5SerialNo;
        } else {
            return "";
        }
    }

    /**
     * 获取本机用户号
     *
     * @param context 上下文
     * @return 用户号
     */
    public static String getUserSerialNo(Context context) {
        String sn = PreferenceUtil.getInstance(context).queryPersistSysString("USER_SERIAL_NUMBER");
        boolean notAllowPhonestatte = PreferenceUtil.getInstance(context).queryPersistSysBoolean(SettingManager.NOTALLOWPHONESTATTE);

        // && binds tighter than ||, so this reads: no user, and either
        // (RelativelyLoginActivity.startActivity differs from loginActivityStart on a luas target)
        // or (a seu target with phone state not allowed). In those cases each call returns a new
        // "0"+UUID and nothing is saved.
        if (SeuMobileUtil.getCurrentUser() == null && (RelativelyLoginActivity.startActivity != RelativelyLoginActivity.loginActivityStart && Urls.TargetType == ConfigConstant.ClientType_luas || Urls.TargetType == ConfigConstant.ClientType_seu && notAllowPhonestatte)){
            sn = "0" + UUID.randomUUID().toString();
            return sn;
        }

        // A stored "0null" counts as no serial and is rebuilt below.
        if (sn.equals("0null"))
            sn = "";

        if (sn != null && sn.length() != 0)
            return sn;

        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // "android_id" is the literal value of Settings.Secure.ANDROID_ID, so the second lookup
        // repeats the same key through the application context when the first gives null or
        // "null".
        String deviceId = Settings.Secure.getString(SeuMobileUtil.context.getContentResolver(), "android_id");
        if(deviceId == null || deviceId.equals("null")){
            deviceId = Settings.Secure.getString(context.getApplicationContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
        // The serial is built only when a TelephonyManager is available and ANDROID_ID is usable,
        // e.g. id "abc123" gives "0abc123".
        if(tm != null && deviceId != null && !deviceId.equals("null")){
            sn = "0" + deviceId;
        }

        // An empty ANDROID_ID yields "0", which has length 1, and no usable id leaves "", so both
        // get a random UUID instead; the result is saved, so later calls return the same value.
        if (sn.length() == 0 || sn.length() == 1)
            sn = "0" + UUID.randomUUID().toString();

        PreferenceUtil.getInstance(context).savePersistSys("USER_SERIAL_NUMBER", sn);
        return sn;

    }


    /**
     * 设置本机用户号
     *
     * @param context 上下文
     * @param md5SerialNo 用户号
     */
    public static void setUserSerialNoMd5(Context context, String md5SerialNo){
        PreferenceUtil.getInstance(context).savePersistSys("USER_SERIAL_NUMBER_MD5", md5SerialNo);
    }

    public static CookieManager getCookieManager() {
        // CookieSyncManager is created before the first CookieManager lookup, and again only after
        // setContext has cleared the cache.
        if (cookieManager == null) {
            CookieSyncManager.createInstance(context);
            cookieManager = CookieManager.getInstance();
        }
        return cookieManager;
    }

    /**
     * Clears only the in-memory user and the login flag; the "login_user" preference stays, so the
     * next getCurrentUser parses it again unless updateUser has emptied it.
     */
    public static void clearCurrentUser() {
        MainActivity.isLogin = false;
        user = null;
    }

    private static User getCurrentUser(Context context) {

        // On a cache miss the stored JSON is parsed, and parseUser also writes the result into the
        // cache, so later calls skip the parsing.
        if (user == null) {
            String userString = PreferenceUtil.getInstance(context).queryPersistSysString("login_user");
            return parseUser(userString);
        }
        return user;
    }

    public static User getCurrentUser() {
        return getCurrentUser(context);
    }

    /**
     * Returns 0 when no user is stored or the stored JSON cannot be parsed.
     */
    public static long getCurrentUserId() {
        User user = getCurrentUser();
        if (user != null) {
            return user.getId();
        }
        return 0;
    }

    public static String getCurrentLoginName() {
        User user = getCurrentUser();
        if (user != null) {
            return user.getLoginName();
        }
        return "";
    }

    /**
     * Parses login JSON and, as a side effect, replaces the cached current user with the result,
     * or with null on failure. userId, username, loginName, uxid, hasPhoto, sex and device must be
     * present; a missing one throws JSONException, which the catch turns into null.
     */
    public static User parseUser(String userString) {
        if (userString == null || userString.length() == 0) {
            return null;
        }
        try {
            JSONObject userObj = new JSONObject(userString);

            user = new User();
            user.setId(userObj.getLong("userId"));
            user.setUserName(userObj.getString("username"));
            user.setLoginName(userObj.getString("loginName"));
            user.setUxid(userObj.getString("uxid"));
            // An empty uxid falls back to the numeric id as text, so id 1001 gives uxid "1001".
            if (user.getUxid() == null||user.getUxid().equals("")) {
                user.setUxid(user.getId() + "");
            }

            // Only the string "1" marks the user as having a photo.
            user.setHasPhoto(userObj.getString("hasPhoto").equals("1"));
            user.setActivated(true);

            if (userObj.has("departmentId")) {
                // Only the first of several comma-separated department ids is kept: "12,34" gives
                // orgId 12.
                String depStr = userObj.getString("departmentId").trim();
                String[] depItems = depStr.split("\\,");
                long oId = Long.parseLong(depItems[0]);
                user.setOrgId(oId);
            }

            user.setSex(userObj.getString("sex"));
            String device_ = userObj.getString("device");
            user.setDevice(device_);
            // A user without a device falls back to the stored MD5 serial; when that is also
            // empty, the stored login JSON is cleared and null returned, which leaves no logged-in
            // user.
            if (StringUtil.isEmpty(device_)) {
                String userSerialNo = getUserSerialNoMd5(context);
                if (StringUtil.isEmpty(userSerialNo)) {
                    updateUser("");
                    user = null;
                    return null;
                }
                user.setDevice(userSerialNo);
            }

            if (userObj.has("identity")) {
                // An empty identity string is read as 0.
                user.setIdentity(Integer.parseInt(userObj.getString("identity").length() > 0 ? userObj.getString("identity") : "0"));
            }
            if (userObj.has("groups")) {
                user.setGroups(userObj.getString("groups"));
            }
        } catch (Exception e) {
            SeuLogUtil.error(e);
            user = null;
            return null;
        }
        return user;
    }


    /**
     * Writes one field into the stored login JSON, then clears the cache so the next
     * getCurrentUser parses the updated text; when no login JSON is stored, nothing changes.
     */
    public static void updateUser(String key, Object object) {
        String userString = PreferenceUtil.getInstance(context).queryPersistSysString("login_user");
        if (userString != null && userString.length() > 0) {
            try {
                JSONObject userObj = new JSONObject(userString);
                userObj.put(key, object);
                clearCurrentUser();
                // The JSON is serialized through NBSJSONObjectInstrumentation.toString before it
                // is stored under "login_user".
                PreferenceUtil.getInstance(context).savePersistSys("login_user", !(userObj instanceof JSONObject) ? userObj.toString() : NBSJSONObjectInstrumentation.toString(userObj));
                updateUser(!(userObj instanceof JSONObject) ? userObj.toString() : NBSJSONObjectInstrumentation.toString(userObj));

            } catch (JSONException e) {
                e.printStackTrace();
                SeuLogUtil.error(e);
            }
        }
    }

    /**
     * Overwrites the stored login JSON without touching the cached user, so a cached User keeps
     * its old values until clearCurrentUser runs.
     */
    public static void updateUser(String userJson) {
        PreferenceUtil.getInstance(context).savePersistSys("login_user", userJson);
    }

    /**
     * 启动登录页
     *
     * @param context
     */
    public static void startLoginActivity(Context context) {
        context.startActivity(preIntent());
    }

    /**
     * SettingManager.LoginActivity_ForResult is the request code that comes back in
     * onActivityResult.
     */
    public static void startLoginActivityForResult(Activity activity) {
        SeuMobileUtil.startLoginActivityForResult(activity, SettingManager.LoginActivity_ForResult);
    }

    public static void startLoginActivityForResult(Fragment fragment) {
        SeuMobileUtil.startLoginActivityForResult(fragment, SettingManager.LoginActivity_ForResult);
    }

    /**
     * 弹窗式登陆
     */
    public static void startLoginActivityForResultToDialog(Activity activity) {
        // Same login intent, but with the LoginActivity_ForResult_ToDialog request code, so the
        // caller can tell the dialog-style flow apart.
        SeuMobileUtil.startLoginActivityForResult(activity, SettingManager.LoginActivity_ForResult_ToDialog);

    }

    public static void startLoginActivityForResult(Activity activity, int reqCode) {
        activity.startActivityForResult(preIntent(), reqCode);
    }

    private static void startLoginActivityForResult(Fragment fragment, int reqCode) {
        fragment.startActivityForResult(preIntent(), reqCode);
    }

    public static void startLoginActivityForResult(SudyActivity activity) {
        SeuMobileUtil.startLoginActivityForResult(activity, SettingManager.LoginActivity_ForResult);
    }

    /**
     * Uses IndexActivity_ForResult as the request code for logins started from the index.
     */
    public static void startLoginActivityForIndexResult(SudyActivity activity) {
        SeuMobileUtil.startLoginActivityForResult(activity, SettingManager.IndexActivity_ForResult);
    }

    public static void startLoginActivityForResult(SudyFragment fragment) {
        SeuMobileUtil.startLoginActivityForResult(fragment, SettingManager.LoginActivity_ForResult);
    }

    public static void startLoginActivityForResult(SudyActivity activity, int reqCode) {
        activity.startActivityForResult(preIntent(), reqCode);
    }

    private static void startLoginActivityForResult(SudyFragment fragment, int reqCode) {
        fragment.startActivityForResult(preIntent(), reqCode);
    }

    /**
     * Chooses the login screen. With dialog-style login enabled, a "WebView" login type gives
     * OauthLoginActivity, a webplus target gives CloudLoginActivity, a required login gives
     * LoginActivity, and anything else RelativelyLoginActivity; with it disabled LoginActivity is
     * used. The first matching test wins, so "WebView" beats the target type.
     */
    private static Intent preIntent(){
        String loginType = PreferenceUtil.getInstance(context).queryPersistSysString("loginType");
        Intent loginIntent;
        if(Urls.IsUseDialogStyleLogin == ConfigConstant.IsUseDialogStyleLogin){//兼容弹窗登录
            if("WebView".equals(loginType)){
                loginIntent = new Intent(context,OauthLoginActivity.class);
            }else if(Urls.TargetType == ConfigConstant.ClientType_webplus){
                loginIntent = new Intent(context,CloudLoginActivity.class);
            }else if(Urls.MustLogin == ConfigConstant.MustLogin_Need){
                loginIntent = new Intent(context,LoginActivity.class);
            } else {
                loginIntent = new Intent(context, RelativelyLoginActivity.class);
            }
        }else{
            loginIntent = new Intent(context, LoginActivity.class);
        }
        return loginIntent;
    }

    /**
     * 判断Intent是否可用
     *
     * @param context
     * @param intent
     * @return
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        // True when at least one activity resolves the intent; checking first avoids
        // ActivityNotFoundException from startActivity.
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                PackageManager.GET_ACTIVITIES);
        if (list != null && list.size() > 0) {
            return true;
        }
        return false;
    }

    // 获得屏幕大小(分辨率)
    public static String getScreenSize(Context context) {
        // Width and height in pixels joined by "*", e.g. "1080*2340".
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    // 获得每页内应用图标自适应列数
    public static int getIndexAppCols(Context context) {
        // Converts the width to dp, reserves 20 dp and fits 75 dp per icon with integer division:
        // if px2dp yields 360, (360 - 20) / 75 = 4 columns. Widths below 95 dp give 0.
        int screenWidth = getScreenWidth(context);
        int dpWidth = UICommonUtil.px2dp(context, screenWidth);
        return (dpWidth - 20) / 75;

    }

    // 获得每页内应用图标行数
    public static int getIndexAppRows(Context context) {
        // Defaults to 2 rows when nothing is stored; a non-numeric stored value makes parseInt
        // throw NumberFormatException.
        String rows = PreferenceUtil.getInstance(context).queryPersistSysString("indexAppRows");
        if (rows == null || rows.equals("")) {
            return 2;
        } else {
            return Integer.parseInt(rows);
        }
    }

    // 获得每页内应用图标数
    public static int getIndexAppTotal(Context context) {
        // Icons per page, e.g. 2 rows × 4 columns = 8.
        return getIndexAppRows(context) * getIndexAppCols(context);
    }

    // 获得屏幕dpi
    public static String getScreenDpi() {
        // Multiplies the density factor by the 160 dpi baseline, e.g. density 2.75 gives "440".
        DisplayMetrics displayMetrics = context.getResources()
                .getDisplayMetrics();
        return String.valueOf((int) (displayMetrics.density * 160.0F));
    }

    /**
     * 转义字符
     */
    public String escapeCharacter(String inputStr) {
        String resultStr = inputStr.replaceAll("&#8194;", " ").
                replaceAll("&#8195;", " ").
                replaceAll("&#160;", " ").
                replaceAll("&#60;", "<").
                replaceAll("&#62;", ">").
                replaceAll("&#38;", "&").
                replaceAll("&#34;", "\"").
                replaceAll("&#169;", "©").
                replaceAll("&#174;", "®").
                replaceAll("&#8482;", "™").
                replaceAll("&#215;", "×").
                replaceAll("&#247;", "÷").
                replaceAll("&#8226;", "•").

                trim();
        return resultStr;
    }

    public static String getCurrentActivityClassPath() {
        // Returns the class name of the top activity of the first running task, or null when there
        // is no task or no top activity.
        ActivityManager am = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
        ActivityManager.RunningTaskInfo cinfo = null;
        if (runningTasks != null && runningTasks.size() > 0)
            cinfo = runningTasks.get(0);
        ComponentName topActivity = null;
        if (cinfo != null)
            topActivity = cinfo.topActivity;
        return topActivity != null ? topActivity.getClassName() : null;
    }

    /**
     * Builds launch extras for a micro app: signature fields from SettingManager.getValidCode,
     * user identity by auth type, and chat parameters when present. A null app gives an empty
     * Intent.
     */
    public static Intent buildSignIntent(Context context, MicroApp app) {
        Intent intent = new Intent();
        if (app == null)
            return intent;
        User user = getCurrentUser();

        JSONObject validCode = SettingManager.getValidCode(context, app);
        // Extras are put in order, so a key missing from validCode throws JSONException after the
        // earlier extras are already set; the catch only logs it.
        if (validCode != null) {
            try {
                intent.putExtra("iportal.timestamp", validCode.getString("iportal.timestamp"));
                intent.putExtra("iportal.nonce", validCode.getString("iportal.nonce"));
                intent.putExtra("iportal.signature", validCode.getString("iportal.signature"));
                intent.putExtra("iportal.signature2", validCode.getString("iportal.signature2"));
                intent.putExtra("iportal.ip", validCode.getString("iportal.ip"));
                intent.putExtra("iportal.signature3", validCode.getString("iportal.signature3"));
                intent.putExtra("iportal.device", validCode.getString("iportal.device"));
                intent.putExtra("iportal.group", validCode.getString("iportal.group"));
            } catch (JSONException e) {
                Log.e("buildSigIntent", "buildSigIntent" + e.getMessage());
                SeuLogUtil.error(e);
            }
        }

        // Unified and not-verified apps get uid, uxid and uname; proxy apps also get the proxy
        // user name and credential; anonymous apps get no user fields. Without a current user each
        // user field is "".
        if (app.getAuthType() == IportalApp.AUTHTYPE_UNIFIED || app.getAuthType() == IportalApp.AUTHTYPE_NOTVERIFY) {
            intent.putExtra("iportal.uid", user == null ? "" : user.getId() + "");
            intent.putExtra("iportal.uxid", user == null ? "" : user.getUxid());
            intent.putExtra("iportal.uname", user == null ? "" : user.getUserName());
        } else if (app.getAuthType() == IportalApp.AUTHTYPE_PROXY) {
            intent.putExtra("iportal.uid", user == null ? "" : user.getId() + "");
            intent.putExtra("iportal.uxid", user == null ? "" : user.getUxid());
            intent.putExtra("iportal.uname", user == null ? "" : user.getUserName());
            intent.putExtra("iportal.proxyUid", app.getProxyUserName());
            intent.putExtra("iportal.proxyCredit", app.getProxyPassword());
        } else if (app.getAuthType() == IportalApp.AUTHTYPE_ANONYMOUS) {
        }
        // Each chat key must be present in getChatParams, because every value is read and
        // converted with toString.
        if (app.getChatParams() != null) {
            Map<String, String> chatParms = app.getChatParams();
            intent.putExtra("iportal.im.imid", chatParms.get("iportal.im.imid").toString());
            intent.putExtra("iportal.im.recvUid", chatParms.get("iportal.im.recvUid").toString());
            intent.putExtra("iportal.im.recvUxid", chatParms.get("iportal.im.recvUxid").toString());
            intent.putExtra("iportal.im.recvBoxId", chatParms.get("iportal.im.recvBoxId").toString());
            intent.putExtra("ucp_sendMsgId", chatParms.get("ucp_sendMsgId").toString());
        }
        return intent;
    }

    /**
     * Same fields as buildSignIntent, but as "&"-joined URL parameters; a null app gives an empty
     * map.
     */
    public static ParameterMap buildSignUrlParam(Context context, MicroApp app) {
        ParameterMap paraMap = new ParameterMap("&");
        if (app == null)
            return paraMap;
        User user = getCurrentUser();

        JSONObject validCode = SettingManager.getValidCode(context, app);
        if (validCode != null) {
            try {
                paraMap.putParameter("iportal.timestamp", validCode.getString("iportal.timestamp"));
                paraMap.putParameter("iportal.nonce", validCode.getString("iportal.nonce"));
                paraMap.putParameter("iportal.signature", validCode.getString("iportal.signature"));
                paraMap.putParameter("iportal.signature2", validCode.getString("iportal.signature2"));
                paraMap.putParameter("iportal.ip", validCode.getString("iportal.ip"));
                paraMap.putParameter("iportal.signature3", validCode.getString("iportal.signature3"));
                paraMap.putParameter("iportal.device", validCode.getString("iportal.device"));
                paraMap.putParameter("iportal.group", validCode.getString("iportal.group"));
            } catch (JSONException e) {
                Log.e("buildSignUrlParam", "buildSignUrlParam" + e.getMessage());
                SeuLogUtil.error(e);
            }
        }

        if (app.getAuthType() == IportalApp.AUTHTYPE_UNIFIED || app.getAuthType() == IportalApp.AUTHTYPE_NOTVERIFY) {
            paraMap.putParameter("iportal.uid", user == null ? "" : user.getId() + "");
            paraMap.putParameter("iportal.uname", user == null ? "" : user.getUserName());
            paraMap.putParameter("iportal.uxid", user == null ? "" : user.getUxid());
        } else if (app.getAuthType() == IportalApp.AUTHTYPE_PROXY) {
            paraMap.putParameter("iportal.uid", user == null ? "" : user.getId() + "");
            paraMap.putParameter("iportal.uname", user == null ? "" : user.getUserName());
            paraMap.putParameter("iportal.uxid", user == null ? "" : user.getUxid());
            paraMap.putParameter("iportal.proxyUid", app.getProxyUserName());
            paraMap.putParameter("iportal.proxyCredit", app.getProxyPassword());
        } else if (app.getAuthType() == IportalApp.AUTHTYPE_ANONYMOUS) {
        }
        if (app.getChatParams() != null) {
            Map<String, String> chatParms = app.getChatParams();
            paraMap.putParameter("iportal.im.imid", chatParms.get("iportal.im.imid").toString());
            paraMap.putParameter("iportal.im.recvUid", chatParms.get("iportal.im.recvUid").toString());
            paraMap.putParameter("iportal.im.recvUxid", chatParms.get("iportal.im.recvUxid").toString());
            paraMap.putParameter("iportal.im.recvBoxId", chatParms.get("iportal.im.recvBoxId").toString());
            paraMap.putParameter("ucp_sendMsgId", chatParms.get("ucp_sendMsgId").toString());
        }
        return paraMap;
    }

    public static void checkFileExist(File file, final CheckFileExistListener listener) {
        RequestParams params = new RequestParams();
        // The full, head and tail MD5 values let the server recognise content it already stores.
        String fullMD5 = FileMetaUtil.getFileMeta(file).getMd5();
        String headMD5 = FileMetaUtil.getFileMeta(file).getHeader();
        String tailMD5 = FileMetaUtil.getFileMeta(file).getTail();
        params.put("fullMD5", fullMD5);
        params.put("headMD5", headMD5);
        params.put("tailMD5", tailMD5);

        SeuHttpClient.getClient().post(Urls.MSG_CHECK_FILE_URL, params, new SudyJsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                // An HTTP failure goes straight to a normal upload.
                listener.doUpload();
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                // Result "1" with non-empty data means the server has the file and data is its
                // resource id; every other response, a JSON error included, reaches doUpload
                // below.
                try {
                    if (response != null && response.getString("result").equals("1")) {
                        String resId = response.getString("data");
                        if (resId != null && resId.length() > 0) {
                            listener.doSecondUpload(resId);
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    SeuLogUtil.error(e);
                }
                // if fail to get resId, then post to server to request upload
                listener.doUpload();
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });

    }

    /**
     * Maps visibility attributes to a label: none, or only "p", gives "(不公开)" (not public); only
     * "a" gives "(公开)" (public); any other mix, such as "a" with "p", gives "(半公开)" (semi-public).
     */
    public static String getAttributePriviledge(ArrayList<AttributesItem> attrs) {
        String priviledge = "";
        if (attrs == null || attrs.size() == 0 || (attrs.size() == 1 && "p".equals(attrs.get(0).getId())))
            priviledge = "(不公开)";
        else if (attrs.size() == 1 && "a".equals(attrs.get(0).getId()))
            priviledge = "(公开)";
        else
            priviledge = "(半公开)";
        return priviledge;
    }

    public static void checkFileExist(AlbumPicture pic, final UploadFileListener listener) {
        // The shared boxId is set first because checkLimitAndSpace and uploadToServer read it for
        // toUserId.
        boxId = "b:" + pic.getBoxId();
        GroupPicture groupPicture = ReflectUtil.fromJsonString(pic.getPicContent(), GroupPicture.class);
        // Only a picture whose parsed content has a non-empty local path is uploaded; otherwise
        // nothing happens and no listener is called.
        if (groupPicture != null && groupPicture.getPic() != null && groupPicture.getPic().getPath() != null && groupPicture.getPic().getPath().length() > 0) {
            final File file = new File(groupPicture.getPic().getPath());

            // The server checks permission and space for the file size before any upload request;
            // an HTTP failure of this check ends the chain without a callback.
            checkLimitAndSpace(file.length(), new CheckLimitSpaceListener(){
                @Override
                public void checkDone() {
                    checkFileExist(pic.getPhotoId(), file, listener);
                }

                @Override
                public void checkFail() {
                    try {
                        // A refused check marks every pending picture of the same album and box,
                        // state 1 or 2, as state 3 in one statement.
                        DBHelper.getInstance(context).getAlbumPictureDao().executeRaw("update t_m_albumpicture set state=3 where albumId=? and boxId=? and (state=1 or state=2)", pic.getAlbumId(), pic.getBoxId());
                    } catch (SQLException e) {
                        e.printStackTrace();
                        SeuLogUtil.error(e);
                    }
                }
            });

        }

    }

    /**
     * Like checkFileExist(File, …), but drives the upload itself: a known file goes to
     * secondUploadToServer and anything else to uploadToServer, and the check request is
     * registered with FileDownMngr under id.
     */
    public static void checkFileExist(final String id, final File file, final UploadFileListener listener) {
        RequestParams params = new RequestParams();
        String fullMD5 = FileMetaUtil.getFileMeta(file).getMd5();
        String headMD5 = FileMetaUtil.getFileMeta(file).getHeader();
        String tailMD5 = FileMetaUtil.getFileMeta(file).getTail();
        params.put("fullMD5", fullMD5);
        params.put("headMD5", headMD5);
        params.put("tailMD5", tailMD5);
        RequestHandle requestHandle = SeuHttpClient.getClient().post(Urls.MSG_CHECK_FILE_URL, params, new SudyJsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                uploadToServer(id, file, listener);
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                try {
                    if (response != null && response.getString("result").equals("1")) {
                        String resId = response.getString("data");
                        if (resId != null && resId.length() > 0) {
                            // resId only signals a match here; secondUploadToServer sends the
                            // file's hashes again instead of this id.
                            secondUploadToServer(id, file, listener);
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    SeuLogUtil.error(e);
                }
                // if fail to get resId, then post to server to request upload
                uploadToServer(id, file, listener);
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
        FileDownMngr.getInstance().uploadTask(id, requestHandle);
    }

    /**
     * Posts the file with a base64 thumbnail and its size to the file service and records failures
     * on the AlbumPicture row whose primary key is id; the request handle is registered with
     * FileDownMngr under the same id.
     */
    private static void uploadToServer(final String id, File file, final UploadFileListener listener) {
        RequestParams params = new RequestParams();
        try {
            Bitmap bmp = ImageUtil.readBitmapAutoSize(file.getAbsolutePath());
            params.put("thumb", ImageUtil.imgToBase64(bmp));
            params.put("thumbFormat", "jpg");
            params.put("thumbWidth", bmp.getWidth());
            params.put("thumbHeight", bmp.getHeight());
            params.put("upload", file, "application/octet-stream");
            // The format is the text after the last dot, without the dot: "photo.jpg" gives "jpg",
            // and a name without a dot gives "".
            int idx = file.getName().lastIndexOf(".");
            if (idx != -1) {
                params.put("format", file.getName().substring(idx + 1));
            } else {
                params.put("format", "");
            }
            params.put("fileName", file.getName());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
        // toUserId comes from the shared boxId set by checkFileExist(AlbumPicture, …); fromUserId
        // is "u:" plus the current user id, e.g. "u:1001".
        params.put("toUserId", boxId);
        params.put("fromUserId", "u:" + SeuMobileUtil.getCurrentUserId());

        RequestHandle requestHandle = SeuHttpClient.getClient().post(Urls.MSG_FILE_UPLOAD_URL, params, new SudyJsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                // Failure and cancel both mark the row STATE_FAILURE, report empty ids to the
                // listener and post "upload_failure"; when the row no longer exists they return
                // early and post nothing.
                super.onFailure(statusCode, headers, throwable, errorResponse);
                try {
                    Dao<AlbumPicture, String> dao = DBHelper.getInstance(SeuMobileUtil.getContext()).getAlbumPictureDao();
                    AlbumPicture picture = dao.queryForId(id);
                    if (picture == null)
                        return;
                    picture.setState(AlbumPicture.STATE_FAILURE);
                    dao.createOrUpdate(picture);
                    listener.uploadDone("", "");
                } catch (SQLException e) {
                    e.printStackTrace();
                    SeuLogUtil.error(e);
                }
                EventBus.getDefault().post(new NetWorkEvent(id, "upload_failure"));
            }

            @Override
            public void onCancel() {
                super.onCancel();
                try {
                    Dao<AlbumPicture, String> dao = DBHelper.getInstance(SeuMobileUtil.getContext()).getAlbumPictureDao();
                    AlbumPicture picture = dao.queryForId(id);
                    if (picture == null)
                        return;
                    picture.setState(AlbumPicture.STATE_FAILURE);
                    dao.createOrUpdate(picture);
                    listener.uploadDone("", "");
                } catch (SQLException e) {
                    e.printStackTrace();
                    SeuLogUtil.error(e);
                }
                EventBus.getDefault().post(new NetWorkEvent(id, "upload_failure"));
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
                // Progress as a whole percentage: 512 of 2048 bytes gives (512 × 100) / 2048 = 25,
                // stored in FILE_PROCESS under id and announced by a ProgressEvent.
                int process = (int) ((bytesWritten * 100) / totalSize);
                if (id.length() > 0) {
                    SettingManager.FILE_PROCESS.put(id, process);
                    EventBus.getDefault().post(new ProgressEvent(id, 0));
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                // The progress entry is removed first; the listener is then called on every
                // success response, with empty ids when result is not "1" or the response cannot
                // be read.
                if (id.length() > 0 && SettingManager.FILE_PROCESS.containsKey(id))
                    SettingManager.FILE_PROCESS.remove(id);
                String fileAccessId = "", thumbId = "";
                if (response != null) {
                    try {
                        if (response.getString("result").equals("1")) {
                            JSONObject data = response.getJSONObject("data");
                            fileAccessId = data.getString("resId");
                            thumbId = data.getString("thumbId");
                            android.util.Log.e("onSuccess", fileAccessId + "\n" + thumbId);
                        } else {
                            // toString() here is the anonymous handler's own and serves as the log
                            // tag.
                            SeuLogUtil.error(toString(), response.getString("reason"));
                        }
                    } catch (JSONException e) {
                        SeuLogUtil.error(e);
                    }
                }

                listener.uploadDone(fileAccessId, thumbId);

                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
        FileDownMngr.getInstance().uploadTask(id, requestHandle);
    }

    /**
     * Asks the server to reuse stored content by sending the file's hashes, format and name as a
     * fileSign JSON, with an empty thumbnail.
     */
    private static void secondUploadToServer(final String id, File file, final UploadFileListener listener) {
        RequestParams params = new RequestParams();
        String fullMD5 = FileMetaUtil.getFileMeta(file).getMd5();
        String headMD5 = FileMetaUtil.getFileMeta(file).getHeader();
        String tailMD5 = FileMetaUtil.getFileMeta(file).getTail();
        JSONObject fileSign = new JSONObject();
        try {
            fileSign.put("fullMD5", fullMD5);
            fileSign.put("headMD5", headMD5);
            fileSign.put("tailMD5", tailMD5);
            int idx = file.getName().lastIndexOf(".");
            if (idx != -1) {
                // Unlike uploadToServer, substring(idx) keeps the dot, so "photo.jpg" gives
                // ".jpg".
                fileSign.put("format", file.getName().substring(idx));
            } else {
                fileSign.put("format", "");
            }
            fileSign.put("name", file.getName());
        } catch (JSONException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
        params.put("fileSign", !(fileSign instanceof JSONObject) ? fileSign.toString() : NBSJSONObjectInstrumentation.toString(fileSign));
        params.put("thumb", "{}");

        RequestHandle requestHandle = SeuHttpClient.getClient().post(Urls.MSG_FILE_SECOND_UPLOAD_URL, params, new SudyJsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                // Marks the row failed and posts "upload_failure" without calling the listener.
                super.onFailure(statusCode, headers, throwable, errorResponse);
                try {
                    Dao<AlbumPicture, String> dao = DBHelper.getInstance(SeuMobileUtil.getContext()).getAlbumPictureDao();
                    AlbumPicture picture = dao.queryForId(id);
                    if (picture == null)
                        return;
                    picture.setState(AlbumPicture.STATE_FAILURE);
                    dao.createOrUpdate(picture);
                } catch (SQLException e) {
                    e.printStackTrace();
                    SeuLogUtil.error(e);
                }
                EventBus.getDefault().post(new NetWorkEvent(id, "upload_failure"));
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
                int process = (int) ((bytesWritten * 100) / totalSize);
                if (id.length() > 0) {
                    SettingManager.FILE_PROCESS.put(id, process);
                    EventBus.getDefault().post(new ProgressEvent(id, 0));
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                if (id.length() > 0 && SettingManager.FILE_PROCESS.containsKey(id))
                    SettingManager.FILE_PROCESS.remove(id);
                // The listener hears only of a result "1" response, with the returned resource and
                // thumbnail ids.
                if (response != null) {
                    try {
                        if (response.getString("result").equals("1")) {
                            JSONObject data = response.getJSONObject("data");
                            String fileAccessId = data.getString("resId");
                            String thumbId = data.getString("thumbId");
                            android.util.Log.e("onSuccess", "-------" + fileAccessId + "\n" + thumbId);
                            listener.uploadDone(fileAccessId, thumbId);
                        } else {
                            SeuLogUtil.error(toString(), response.getString("reason"));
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
        FileDownMngr.getInstance().uploadTask(id, requestHandle);
    }

    /**
     * Creates an album, or edits it when albumId is set, sending the cover picture JSON or "{}".
     * On success the album takes its new ids and picture content, a NetWorkEvent carries it, and a
     * cover that had no photo id before is stored as a local AlbumPicture row.
     */
    public static void createAlbum(final GroupAlbum album) {
        RequestParams params = new RequestParams();
        params.put("subject", album.getSubject());
        params.put("remark", album.getRemark() == null ? "" : album.getRemark());
        params.put("boxId", album.getBoxId());
        if (album.getCoverPicture() != null && album.getCoverPicture().getPicture() != null) {
            params.put("picture", ReflectUtil.toJsonString(album.getCoverPicture().getPicture()));
        } else {
            params.put("picture", "{}");
        }
        String url = Urls.GROUP_CREATE_ALBUM_URL;
        // A non-empty albumId switches the request to the edit URL and adds albumId to the
        // parameters.
        if (album.getAlbumId() != null && album.getAlbumId().length() != 0) {
            url = Urls.GROUP_EDIT_ALBUM_URL;
            params.put("albumId", album.getAlbumId());
        }

        SeuHttpClient.getClient().post(url, params, new SudyJsonHttpResponseHandler() {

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
                            // photoId keeps the cover id from before the request
                            String photoId = album.getCoverPicture().getPhotoId(), albumId = "";
                            String newPhotoId;
                            String picContent = "";
                            // A create response returns an object with albumId and photoId; an
                            // edit response returns only the new photo id as data.
                            if (album.getAlbumId() == null || album.getAlbumId().length() == 0) {
                                JSONObject data = response.getJSONObject("data");
                                albumId = data.getString("albumId");
                                newPhotoId = data.getString("photoId");
                                album.getCoverPicture().setPhotoId(newPhotoId);
                                album.setAlbumId(albumId);
                                picContent = album.getCoverPicture() != null ? ReflectUtil.toJsonString(album.getCoverPicture()) : "{}";
                                album.setPicContent(picContent);
                            } else {
                                newPhotoId = response.getString("data");
                                album.getCoverPicture().setPhotoId(newPhotoId);
                                picContent = album.getCoverPicture() != null ? ReflectUtil.toJsonString(album.getCoverPicture()) : "{}";
                                album.setPicContent(picContent);
                            }
                            EventBus.getDefault().post(new NetWorkEvent(album));
                            AlbumPicture picture = album.getCoverPicture();
                            // Only a cover with an uploaded resource id and no photo id before the
                            // request is written as a new row, created now with STATE_NORMAL.
                            if (picture.getPicture() != null && picture.getPicture().getPic().getResId().length() > 0 && (photoId == null || photoId.length() == 0)) {
                                picture.setAlbumId(album.getAlbumId());
                                picture.setBoxId(album.getBoxId());
                                picture.setCreaterId("" + getCurrentUserId());
                                picture.setPhotoId(newPhotoId);
                                picture.setCreaterName(getCurrentUser().getUserName());
                                picture.setCreateTime(System.currentTimeMillis() + "");
                                picture.setIsCover(0);
                                picture.setRemark("");
                                picture.setState(AlbumPicture.STATE_NORMAL);
                                picture.setSubCreateTime(DateUtil.getSubTime(System.currentTimeMillis()));
                                picture.setPicContent(ReflectUtil.toJsonString(picture.getPicture()));
                                try {
                                    Dao<AlbumPicture, String> dao = DBHelper.getInstance(SeuMobileUtil.getContext()).getAlbumPictureDao();
                                    dao.createOrUpdate(picture);
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                    SeuLogUtil.error(e);
                                }
                            }
                        } else {
                            SeuLogUtil.error(toString(), response.getString("reason"));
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
     * Deletes an album on the server and posts NetWorkEvent("success") for result "1"; local rows
     * are not changed here.
     */
    public static void deleteAlbum(GroupAlbum item) {
        RequestParams params = new RequestParams();
        params.put("albumId", item.getAlbumId());
        params.put("boxId", item.getBoxId());
        SeuHttpClient.getClient().post(Urls.GROUP_DELETE_ALBUM_URL, params, new SudyJsonHttpResponseHandler() {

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
                            EventBus.getDefault().post(new NetWorkEvent("success"));
                        } else {
                            SeuLogUtil.error(toString(), response.getString("reason"));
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

    /** The card home (IndexAdapter) and the SSO screen pass IndexAdapter's listener, whose method is onSucess. */
    public static void getAppValidCode(final MicroApp app, final com.minonix.iportal.IndexAdapter.OnGetAppValidateCodeSuccess success) {
        // The cast selects the IndexRecyclerAdapter overload, so the call does not resolve back to
        // this method, and onSucess serves as its onSuccess.
        getAppValidCode(app, (IndexRecyclerAdapter.OnGetAppValidateCodeSuccess) success::onSucess);
    }

    /**
     * Fetches a signature code for the app and caches it per app and user. With no current user
     * false is reported at once; an HTTP failure or a result other than "1" never calls success.
     */
    public static void getAppValidCode(final MicroApp app, final IndexRecyclerAdapter.OnGetAppValidateCodeSuccess success) {

        final Context mCtx = context;
        RequestParams params = new RequestParams();
        User user = getCurrentUser();
        if (user == null) {
            success.onSuccess(false);
            return;
        }
        params.put("id", app.getAppId());
        params.put("userId", user.getId());
        params.put("uxid", user.getUxid());
        params.put("group", SystemConfigUtil.getInstance(mCtx).getAppOpenType());
        params.put("device", SeuMobileUtil.getUserSerialNoMd5(mCtx));
        params.put("ip", SeuUtil.getIp(mCtx));
        params.setNeedLogin(true);

        SeuHttpClient.getClient().post(Urls.Get_App_Valid_Code, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
                if (response != null) {
                    try {
                        if (response.getString("result").equals("1")) {
                            final String code = response.getString("data");
                            // getString turns the data value into text, so a plain "0" means the
                            // app is no longer allowed: it is uninstalled locally and false is
                            // reported.
                            if (code != null && code.equals("0")) {
                                AppOperationUtil.uninstallApp(app, mCtx);
                                success.onSuccess(false);
                            } else {
                                JSONObject data = response.getJSONObject("data");
                                User user = SeuMobileUtil.getCurrentUser();
                                if (user == null) {
                                    user = new User();
                                }
                                // The cache key joins app id, "_code_" and user id, e.g. app 42
                                // and user 1001 give "42_code_1001".
                                PreferenceUtil.getInstance(mCtx).saveCacheSys(app.getAppId() + "_code_" + user.getId(), !(data instanceof JSONObject) ? data.toString() : NBSJSONObjectInstrumentation.toString(data));
                                success.onSuccess(true);
                            }
                        } else {
                            SeuLogUtil.error(LoginActivity.class.getName(), response.getString("reason"));
                        }
                    } catch (JSONException e) {
                        SeuLogUtil.error(e);
                    }
                }
                super.onSuccess(statusCode, headers, response);
            }
        });
    }

    /**
     * Registers an already uploaded picture in its album. On failure the row is marked failed, the
     * listener gets empty ids and "upload_failure" is posted with the local photo id; on success
     * the local row takes the server's photo id.
     */
    public static void uploadAlbumPicture(final AlbumPicture picture, final UploadFileListener listener) {
        RequestParams params = new RequestParams();
        params.put("albumId", picture.getAlbumId());
        params.put("boxId", picture.getBoxId());
        params.put("isCover", 0);
        params.put("remark", picture.getRemark());
        params.put("picture", picture.getPicture() == null ? "{}" : ReflectUtil.toJsonString(picture.getPicture()));

        RequestHandle requestHandle = SeuHttpClient.getClient().post(Urls.GROUP_CREATE_ALBUM_PHOTO_URL, params, new SudyJsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                try {
                    picture.setState(AlbumPicture.STATE_FAILURE);
                    DBHelper.getInstance(SeuMobileUtil.getContext()).getAlbumPictureDao().createOrUpdate(picture);
                } catch (SQLException e) {
                    e.printStackTrace();
                    SeuLogUtil.error(e);
                }
                listener.uploadDone("", "");
                EventBus.getDefault().post(new NetWorkEvent(picture.getPhotoId(), "upload_failure"));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                if (response != null) {
                    try {
                        if (response.getString("result").equals("1")) {
                            String photoId = response.getString("data");
                            try {
                                // An album reload may have stored the server's row already; the local row takes its place.
                                DBHelper.getInstance(SeuMobileUtil.getContext()).getAlbumPictureDao().executeRaw("delete from t_m_albumpicture where photoId=?", photoId);
                                // Renames the local placeholder row to the server id and sets
                                // state 0; the delete above runs first so the rename cannot clash
                                // with an existing row of that id.
                                DBHelper.getInstance(SeuMobileUtil.getContext()).getAlbumPictureDao().executeRaw("update t_m_albumpicture set photoId=?, state=0 where photoId=?", photoId, picture.getPhotoId());
                            } catch (SQLException e) {
                                e.printStackTrace();
                                SeuLogUtil.error(e);
                            }
                            // The event carries the local photo id, so subscribers can match their
                            // placeholder; only afterwards does the object take the server id.
                            EventBus.getDefault().post(new NetWorkEvent(picture.getPhotoId(), "upload_success"));
                            picture.setPhotoId(photoId);
                            listener.uploadDone("", "");
                        } else {
                            SeuLogUtil.error(toString(), response.getString("reason"));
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
        // The handle is registered under the photo id the picture has when post returns.
        FileDownMngr.getInstance().uploadTask(picture.getPhotoId(), requestHandle);
    }

    /**
     * Stores mi_host and redirectUrl (as loginUrlPrefix), plus optional mi_sll and menuinitUrl,
     * then calls Urls.init. mi_host and redirectUrl are required: if either is missing, the
     * JSONException skips the remaining saves and Urls.init.
     */
    public static void analyzeConfigForWebplus(Context context, JSONObject configData) {
        try {
            JSONObject config = configData.getJSONObject("config");
            PreferenceUtil.getInstance(context).savePersistSys("mi_host", config.getString("mi_host"));
            PreferenceUtil.getInstance(context).savePersistSys("loginUrlPrefix", config.getString("redirectUrl"));

            PreferenceUtil.getInstance(context).savePersistSys("mi_sll", config.has("mi_sll") ? config.getString("mi_sll") : "");

            PreferenceUtil.getInstance(context).savePersistSys("bottom_config_server_url", config.has("menuinitUrl") ? config.getString("menuinitUrl"): "");

            Urls.init();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Copies the server's "config" object into persisted preferences with defaults for missing
     * keys, derives the index collection count and calls Urls.init last. A JSONException anywhere
     * skips the remaining steps, Urls.init included.
     */
    public static void analyzeClientConfig(Context context, JSONObject configData) {
        try {
            JSONObject config = configData.getJSONObject("config");
            PreferenceUtil.getInstance(context).savePersistSys("host", config.has("host") ? config.getString("host") : "");
            PreferenceUtil.getInstance(context).savePersistSys("im_host", config.has("im_host") ? config.getString("im_host") : "");
            PreferenceUtil.getInstance(context).savePersistSys("im_server", config.has("im_server") ? config.getString("im_server") : "");
            PreferenceUtil.getInstance(context).savePersistSys("mi_host", config.has("mi_host") ? config.getString("mi_host") : "");
            PreferenceUtil.getInstance(context).savePersistSys("loginUrlPrefix", config.has("redirectUrl") ? config.getString("redirectUrl") : "");

            PreferenceUtil.getInstance(context).savePersistSys("mi_sll", config.has("mi_sll") ? config.getString("mi_sll") : "");
            PreferenceUtil.getInstance(context).savePersistSys("app_url", config.has("appUrl") ? config.getString("appUrl") : "");
            PreferenceUtil.getInstance(context).savePersistSys("ucp_url", config.has("ucp_host") ? config.getString("ucp_host") : "");
            PreferenceUtil.getInstance(context).savePersistSys("publishServerUrl", config.has("publishServerUrl") ? config.getString("publishServerUrl") : "");
            PreferenceUtil.getInstance(context).savePersistSys("loginType", config.has("loginType") ? config.getString("loginType") : "");
            PreferenceUtil.getInstance(context).savePersistSys("maxAttrNumber", config.has("maxAttrNumber") ? config.getString("maxAttrNumber") : "0");

            PreferenceUtil.getInstance(context).savePersistSys("bottom_config_server_url", config.has("menuinitUrl") ? config.getString("menuinitUrl"): "");

            JSONArray snsConfig = config.has("snsConfig") ? config.getJSONArray("snsConfig") : null;
            // "snsConfig" is cleared first, so a config without snsConfig leaves no old list
            // behind.
            PreferenceUtil.getInstance(context).savePersistSys("snsConfig", "");
            if (snsConfig != null) {
                // Collects the recognised ids 1 to 4 between commas: entries 1 and 3 give ",1,3,",
                // so a reader can search for ",3,". Other ids are left out, but their style, time
                // and integral fields are still read.
                String snsIds = ",";
                for (int i = 0; i < snsConfig.length(); i++) {
                    JSONObject conf = snsConfig.getJSONObject(i);
                    if (conf.get("id").toString().equals("1")) {
                        snsIds += ((conf.get("id").toString()) + ",");
                        // receScope is read only from the entry with id 1 and defaults to "1".
                        PreferenceUtil.getInstance(context).savePersistSys("receScope", conf.has("receScope") ? conf.getString("receScope") : "1");
                    } else if (conf.get("id").toString().equals("2")) {
                        snsIds += ((conf.get("id").toString()) + ",");
                    } else if (conf.get("id").toString().equals("3")) {
                        snsIds += ((conf.get("id").toString()) + ",");
                    } else if (conf.get("id").toString().equals("4")) {
                        snsIds += ((conf.get("id").toString()) + ",");
                    }
                    // 是否为特定风格
                    if (conf.has("style")) {
                        // Only a style equal to the string "0" sets specificStyle true; a numeric
                        // 0 from the JSON does not equal "0" and gives false. Each entry with a
                        // style overwrites the flag, so the last one wins.
                        if (conf.get("style").equals("0")) {
                            PreferenceUtil.getInstance(context).savePersistSys(isSpecificStyle, true);
                        } else {
                            PreferenceUtil.getInstance(context).savePersistSys(isSpecificStyle, false);
                        }
                    }
                    // 开始时间
                    if (conf.has("beginTime")) {
                        JSONObject beginTime = conf.getJSONObject("beginTime");
                        if (beginTime.has("time")) {
                            String time = beginTime.getString("time");
                            PreferenceUtil.getInstance(context).savePersistSys(specificStyleBeginTime, time);
                        }
                    }
                    // 结束时间
                    if (conf.has("endTime")) {
                        JSONObject endTime = conf.getJSONObject("endTime");
                        if (endTime.has("time")) {
                            String time = endTime.getString("time");
                            PreferenceUtil.getInstance(context).savePersistSys(specificStyleendTime, time);
                        }
                    }
                    if (conf.has("hasIntegral")) {
                        int IntegralNum = conf.getInt("hasIntegral");
                        PreferenceUtil.getInstance(context).savePersistSys("HasIntegral", String.valueOf(IntegralNum));
                    }
                }

                PreferenceUtil.getInstance(context).savePersistSys("snsConfig", snsIds);
            }

            // indexAppRows is written only when nothing is stored yet, so a later config does not
            // replace an existing value.
            String rowsNum = PreferenceUtil.getInstance(context).queryPersistSysString("indexAppRows");
            if (rowsNum == null || rowsNum.length() == 0) {
                Log.e("rowsNum", "保存rowsNum到本地");
                PreferenceUtil.getInstance(context).savePersistSys("indexAppRows", config.has("indexAppRows") ? config.getString("indexAppRows") : "2");
            } else {
                Log.e("rowsNum", "这里不需要保存了rowsNum:" + rowsNum);
            }
            if (config.has("appListType")) {
                String appListType = config.getString("appListType");
                PreferenceUtil.getInstance(context).savePersistSys("appListType", appListType);
            } else {
                PreferenceUtil.getInstance(context).savePersistSys("appListType", "1");
            }

            if (config.has("appDisplayType")) {
                String appDisplayType = config.getString("appDisplayType");
                PreferenceUtil.getInstance(context).savePersistSys("appDisplayType", appDisplayType);
            } else {
                PreferenceUtil.getInstance(context).savePersistSys("appDisplayType", "1");
            }
            if (config.has("appTopDisplayType")) {
                String appTopDisplayType = config.getString("appTopDisplayType");
                PreferenceUtil.getInstance(context).savePersistSys("appTopDisplayType", appTopDisplayType);
            } else {
                PreferenceUtil.getInstance(context).savePersistSys("appTopDisplayType", "scroll");
            }

            // An empty or missing ucpsrv_host keeps the previously stored ucp_server_url;
            // scrollTime, clusterIsOpen and videoIsOpen below follow the same rule.
            if (config.has("ucpsrv_host")) {
                String ucp_server_url = config.getString("ucpsrv_host");
                if (ucp_server_url != null && ucp_server_url.length() > 0)
                    PreferenceUtil.getInstance(context).savePersistSys("ucp_server_url", ucp_server_url);
            }

            if (config.has("scrollTime")) {
                String scrollTime = config.getString("scrollTime");
                if (scrollTime != null && scrollTime.length() > 0){
                    PreferenceUtil.getInstance(context).savePersistSys("scrollTime", scrollTime);
                }
            }
            if (config.has("clusterIsOpen")) {
                String clusterIsOpen = config.getString("clusterIsOpen");
                if (clusterIsOpen != null && clusterIsOpen.length() > 0){
                    PreferenceUtil.getInstance(context).savePersistSys("clusterIsOpen", clusterIsOpen);
                }
            }
            //视频是否开启
            if (config.has("videoIsOpen")) {
                String videoIsOpen = config.getString("videoIsOpen");
                if (videoIsOpen != null && videoIsOpen.length() > 0){
                    PreferenceUtil.getInstance(context).savePersistSys("videoIsOpen", videoIsOpen);
                }
            }
            // version, defaultAppLineNumber, isPagination and popupBox are read from the top-level
            // configData, not from config.
            if (configData.has("version")) {
                JSONObject version = configData.getJSONObject("version");
                PreferenceUtil.getInstance(context).savePersistSys("upgrade_json45", !(version instanceof JSONObject) ? version.toString() : NBSJSONObjectInstrumentation.toString(version));
            }

            if (configData.has("defaultAppLineNumber")) {
                String defaultAppLineNumber = configData.getString("defaultAppLineNumber");
                PreferenceUtil.getInstance(context).savePersistSys(SP_CollectLines, defaultAppLineNumber);
            } else {
                PreferenceUtil.getInstance(context).savePersistSys(SP_CollectLines, "3");
            }
            //是否轮播
            if (configData.has("isPagination")) {
                Boolean isPagination = configData.getBoolean("isPagination");
                PreferenceUtil.getInstance(context).savePersistSys(SP_CollectIsBanner, isPagination.booleanValue());
            } else {
                PreferenceUtil.getInstance(context).savePersistSys(SP_CollectIsBanner, false);
            }

            // Derived count: lines "2" with banner on a non-suda target gives "16"; lines "1"
            // without banner gives "4" for both target types. A line value other than "1", "2" or
            // "3" leaves the previous count in place.
            String spCollectLines = PreferenceUtil.getInstance(context).queryPersistSysString(SP_CollectLines);
            boolean spCollectIsBanner = PreferenceUtil.getInstance(context).queryPersistSysBoolean(SP_CollectIsBanner);
            if (spCollectLines.equals(CollectLine_Single)) {
                if (spCollectIsBanner) {
                    if (Urls.TargetType == ConfigConstant.ClientType_suda) {
                        PreferenceUtil.getInstance(context).savePersistSys(SP_IndexCanAddCollectCount, "9");
                    } else {
                        PreferenceUtil.getInstance(context).savePersistSys(SP_IndexCanAddCollectCount, "8");
                    }
                } else {
                    if (Urls.TargetType == ConfigConstant.ClientType_suda) {
                        PreferenceUtil.getInstance(context).savePersistSys(SP_IndexCanAddCollectCount, "4");
                    } else {
                        PreferenceUtil.getInstance(context).savePersistSys(SP_IndexCanAddCollectCount, "4");
                    }
                }
            } else if (spCollectLines.equals(CollectLine_Two)) {
                if (spCollectIsBanner) {
                    if (Urls.TargetType == ConfigConstant.ClientType_suda) {
                        PreferenceUtil.getInstance(context).savePersistSys(SP_IndexCanAddCollectCount, "19");
                    } else {
                        PreferenceUtil.getInstance(context).savePersistSys(SP_IndexCanAddCollectCount, "16");
                    }
                } else {
                    if (Urls.TargetType == ConfigConstant.ClientType_suda) {
                        PreferenceUtil.getInstance(context).savePersistSys(SP_IndexCanAddCollectCount, "9");
                    } else {
                        PreferenceUtil.getInstance(context).savePersistSys(SP_IndexCanAddCollectCount, "8");
                    }
                }
            } else if (spCollectLines.equals(CollectLine_Three)) {
                if (spCollectIsBanner) {
                    if (Urls.TargetType == ConfigConstant.ClientType_suda) {
                        PreferenceUtil.getInstance(context).savePersistSys(SP_IndexCanAddCollectCount, "29");
                    } else {
                        PreferenceUtil.getInstance(context).savePersistSys(SP_IndexCanAddCollectCount, "24");
                    }
                } else {
                    if (Urls.TargetType == ConfigConstant.ClientType_suda) {
                        PreferenceUtil.getInstance(context).savePersistSys(SP_IndexCanAddCollectCount, "14");
                    } else {
                        PreferenceUtil.getInstance(context).savePersistSys(SP_IndexCanAddCollectCount, "12");
                    }
                }
            }

            if (configData.has("popupBox")) {
                JSONObject adJson = configData.getJSONObject("popupBox");
                PreferenceUtil.getInstance(context).savePersistSys("ad_json", !(adJson instanceof JSONObject) ? adJson.toString() : NBSJSONObjectInstrumentation.toString(adJson));
            }
            Urls.init();
        } catch (JSONException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
    }

    /**
     * True only when the NanWaiTeacher flag is on and bit 128 of identity is set: 130 & 128 = 128
     * gives true, 127 & 128 = 0 gives false.
     */
    public static boolean isNanwaiParent(int identity) {

        return Urls.NanWaiTeacher == ConfigConstant.NanWaiTeacher_Yes && (identity & 128) == 128;
    }

    /**
     * Drafts are kept per user and conversation under "EDIT_CONTENT_u:<userId>_<to>", e.g.
     * "EDIT_CONTENT_u:1001_" followed by to.
     */
    public static String queryLastContent(Context context, String to) {
        String userKey = "u:" + SeuMobileUtil.getCurrentUserId();
        return PreferenceUtil.getInstance(context).queryPersistSysString("EDIT_CONTENT_" + userKey + "_" + to);
    }

    public static long queryLastTime(Context context, String to) {
        String userKey = "u:" + SeuMobileUtil.getCurrentUserId();
        // Time of the last draft save, stored under "BACK_TIME_u:<userId>_<to>".
        return PreferenceUtil.getInstance(context).queryPersistSysLong("BACK_TIME_" + userKey + "_" + to);
    }

    /**
     * Saves only when the stored draft is non-null and differs from content; the time is written
     * before the text.
     */
    public static void saveLastMsg(Context context, String to, String content) {
        String lastContent = queryLastContent(context, to);
        if (lastContent == null || lastContent.equals(content)) {
            return;
        }
        String userKey = "u:" + SeuMobileUtil.getCurrentUserId();
        long time = System.currentTimeMillis();
        PreferenceUtil.getInstance(context).savePersistSys("BACK_TIME_" + userKey + "_" + to, time);
        PreferenceUtil.getInstance(context).savePersistSys("EDIT_CONTENT_" + userKey + "_" + to, content);
    }

    /**
     * Asks the server whether the current user may send size bytes to the shared boxId; result "1"
     * calls checkDone and any other result checkFail, while HTTP failures are only logged.
     */
    public static void checkLimitAndSpace(long size, final CheckLimitSpaceListener listener) {
        RequestParams params = new RequestParams();
        params.put("fromUserId", "u:" + getCurrentUserId());
        params.put("toUserId", SeuMobileUtil.boxId);
        params.put("size", size);
        SeuHttpClient.getClient().post(Urls.MSG_CHECK_FILE_LIMIT_URL, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                SeuLogUtil.error(SeuUtil.SUDY_TAG, "检查文件是否有权限和空间 fail:" + statusCode + ";" + errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                if (response != null) {
                    try {
                        if (response.getString("result").equals("1")) {
                            listener.checkDone();
                        } else {
                            listener.checkFail();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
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
     * 将荣耀/华为推送标识注册到服务端
     *
     * @param HMSToken
     */
    public static void regHMSApns(String HMSToken) {
        Log.e("regApns", "regHMSApns: onNewToken开始注册荣耀/华为推送");
        RequestParams params = new RequestParams();
        String userSerialNoMd5 = getUserSerialNoMd5(context);
        params.put("serialNo", userSerialNoMd5);
        Log.e("regApns", "pushId:" + HMSToken);
        params.put("apnsKey", HMSToken);
        params.put("appName", "");
        SeuHttpClient.getClient().post(Urls.REG_APNSKEY_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                Log.e("regApns", "荣耀/华为推送注册成功");
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                Log.e("regApns", "荣耀/华为推送注册失败");
            }
        });
    }

    /**
     * 将推送注册标识注册到服务端
     */
    public static void regApns() {
        Log.e("regApns", "查询推送注册状态");
        // Once a registration has succeeded, the cached flag makes later calls return before any
        // request.
        if (PreferenceUtil.getInstance(context).queryCacheSysBoolean(REG_STATE_JPUSH)) {
            return;
        }
        Log.e("regApns", "开始注册推送");
        RequestParams params = new RequestParams();
        String userSerialNoMd5 = getUserSerialNoMd5(context);
        params.put("serialNo", userSerialNoMd5);
        String pushId = PreferenceUtil.getInstance(context).queryPersistSysString("PUSH_ID");

        Log.e("regApns", "pushId:" + pushId);
        // No request is sent while "PUSH_ID" is empty, e.g. before the HMS or Honor token callback
        // has saved it.
        if (TextUtils.isEmpty(pushId)) {
            return;
        }
        params.put("apnsKey", pushId);
        params.put("appName", "");
        SeuHttpClient.getClient().post(Urls.REG_APNSKEY_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // The flag is set only on success, so a failed registration is tried again on the
                // next call.
                PreferenceUtil.getInstance(SeuMobileUtil.context).saveCacheSys(REG_STATE_JPUSH, true);
                Log.e("regApns", "推送注册成功");
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                Log.e("regApns", "推送注册失败");
            }
        });
    }

    /**
     * 将小米推送注册标识注册到服务端
     */
    public static void regMiApns() {
        Log.e("regMiApns", "regMiApns");
        if (PreferenceUtil.getInstance(context).queryCacheSysBoolean(REG_STATE_MIPUSH)) {

            return;
        }
        Log.e("regMiApns", "regMiApns1");
        RequestParams params = new RequestParams();
        String userSerialNoMd5 = getUserSerialNoMd5(context);
        params.put("serialNo", userSerialNoMd5);
        // Unlike regApns, the ID comes straight from MiPushClient and appName is "teacher"; with
        // no ID nothing is sent.
        String pushId = MiPushClient.getRegId(context);
        if(pushId != null && pushId.length()!=0) {
            params.put("apnsKey", pushId);
            params.put("appName", "teacher");
            SeuHttpClient.getClient().post(Urls.REG_APNSKEY_URL, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    PreferenceUtil.getInstance(SeuMobileUtil.context).saveCacheSys(REG_STATE_MIPUSH, true);
                    Log.e("regMiApns", "regMiApns2");
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

                }
            });
        }
    }

    /**
     * 弹出软键盘，焦点在输入框上
     */
    public static void showSoftInputFromWindow(SudyActivity activity, EditText editText) {
        // STATE_ALWAYS_VISIBLE asks the window to show the keyboard when it gains focus, and the
        // focus request places input in editText.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }



    /**
     * 设置导航订阅栏目的排序
     *
     * @param navRss
     * @param rss
     */
    public static void setRavissSort(String navRss, int rss) {
        try {
            // Every NavigationRss row whose id equals navRss gets sort rss and is saved; no match
            // changes nothing. The DAO is also kept in the static field.
            navRssDao = getHelper().getNavRssDao();
            List<NavigationRss> rsses = navRssDao.queryBuilder().where().eq("id", navRss).query();
            for (NavigationRss navigationRss : rsses) {
                navigationRss.setSort(rss);
                navRssDao.createOrUpdate(navigationRss);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
    }

    public static void setSudaScienceNavissSort(String naSci, int rss) {
        try {
            // Same as setRavissSort, for ScienceNavigationRss rows.
            scienceNavRssDao = getHelper().getScienceNavRssDao();
            List<ScienceNavigationRss> query = scienceNavRssDao.queryBuilder().where().eq("id", naSci).query();
            for (ScienceNavigationRss scienceNavigationRss : query) {
                scienceNavigationRss.setSort(rss);
                scienceNavRssDao.createOrUpdate(scienceNavigationRss);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
    }

    public static void checkNet(final SudyActivity activity, final CheckNetListener listener,String fileSize){

        ConnectivityManager cm = (ConnectivityManager) activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A Wi-Fi connection passes at once; any other active network asks for confirmation and
        // shows fileSize; with no active network only a toast appears and the listener is not
        // called.
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null) {
            String netType = info.getTypeName();
            // getTypeName reports "WIFI" for Wi-Fi, hence the case-insensitive comparison.
            if(netType.equalsIgnoreCase("wifi")){
                listener.checkDone();
            }else{
                AlertDialogUtil.confirm(activity,new AlertDialogConfirmListener(){

                    @Override
                    public void onConfirm() {
                        listener.checkDone();
                    }

                    @Override
                    public void onCancel() {
                        super.onCancel();
                        listener.checkFail();
                    }
                } , new String[]{"您当前没有连接WIFI,此操作会消耗流量,是否继续(文件大小:" + fileSize + ")","","继续"});
            }
        }else{
            ToastUtil.show("获取网络失败，请检查网络");
        }
    }

    public static boolean isDestroy(Activity activity) {

        // Check if passed in parameter is null or Activity is going to be destroyed.
        if (activity == null || activity.isFinishing()) {
            return true;
        }
        // Check if Activity.onDestroy() has been called (API 17+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (activity.isDestroyed()) {
                return true;
            }
        }

        return false;
    }

    /**
     * 检测是否是第一次登录
     *
     * @param context
     * @param userName
     * @return
     */
    public static boolean compareName(Context context, String userName) {
        // IS_FIRST_LOGIN holds names joined by "#": "#u1#u2" splits into "", "u1" and "u2"; empty
        // parts are skipped and the match is exact and case-sensitive.
        String str = PreferenceUtil.getInstance(context).queryPersistSysString(IS_FIRST_LOGIN).trim();
        String[] split = str.split("#");
        if (split != null && split.length > 0) {
            for (String s : split) {
                if (s.equals("")) {

                } else {
                    if (s.equals(userName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 统计访客用户点击
     *
     * @param context
     */
    public static void saveUserMobileVisit(Context context) {
        // Sends one visit record with user id (0 without a user), MD5 serial, network type (""
        // when offline), screen size, appId 0 and a fixed client version string; the handler adds
        // nothing to the base behaviour.
        RequestParams para = new RequestParams();
        String url = Urls.Save_Vistit_Statistic_URL;
        long userId = SeuMobileUtil.getCurrentUserId();
        String mobileId = SeuMobileUtil.getUserSerialNoMd5(context);
        String mobileType = "android";
        String screenSize = SeuMobileUtil.getScreenSize(context);
        String clientVersion = "1.5.3";

        ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
        String netType = "";
        if (networkInfo != null) {
            netType = networkInfo.getTypeName();
        }
        int appId = 0;
        para.put("userId", userId);
        para.put("mobileId", mobileId);
        para.put("netType", netType);
        para.put("appId", appId);
        para.put("mobileType", mobileType);
        para.put("screenSize", screenSize);
        para.put("clientVersion", clientVersion);

        SeuHttpClient.getClient().post(url, para, new SudyJsonHttpResponseHandler() {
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

    public static void getCalendarCode(Context mCtx) {
        RequestParams params = new RequestParams();
        User user = SeuMobileUtil.getCurrentUser();
        if (user == null) {
            return;
        }
        params.setNeedLogin(true);
        // The server base comes from the "iportal.calendar.server" system property, with a
        // built-in default when it is unset.
        SeuHttpClient.getClient().post(System.getProperty("iportal.calendar.server", "http://my.university.example") + "/calendar/mgr/api/all/list.rst", params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // resultCode "0" means success here; items with state 0 become calendar
                    // events, state 1 removes the event with that calendarId, and other states are
                    // ignored.
                    if (response != null && "0".equals(response.getString("resultCode"))) {
                        JSONObject result = response.getJSONObject("result");
                        if (result != null) {
                            JSONArray array = result.getJSONArray("data");
                            // A missing field throws JSONException, which ends the loop, so items
                            // after the bad one are not processed.
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject item = array.getJSONObject(i);
                                int state = item.getInt("state");
                                if (state == 0) {
                                    // reminderTime and endTime are parsed with the "yyyy-MM-dd
                                    // HH:mm" pattern; the parsed endTime is passed as the argument
                                    // after the reminder time.
                                    long advancedTime = TimeUtil.stringToLong(item.getString("reminderTime"), "yyyy-MM-dd HH:mm");
                                    long startTime = TimeUtil.stringToLong(item.getString("endTime"), "yyyy-MM-dd HH:mm");
                                    int id = Integer.parseInt(item.getString("calendarId"));
                                    String remindTitle = item.getString("description");
                                    String remindContent = item.getString("remark");
                                    // previousDate defaults to 0 and eventLocation to "".
                                    int advance = item.has("previousDate") ? Integer.parseInt(item.getString("previousDate")) : 0;
                                    String eventLocation = item.has("eventLocation") ? item.getString("eventLocation") : "";
                                    CalendarReminderUtils.addCalendarEvent(mCtx, id, remindTitle, remindContent, advancedTime, startTime, advance, eventLocation);
                                } else if (state == 1) {
                                    int id = Integer.parseInt(item.getString("calendarId"));
                                    CalendarReminderUtils.deleteCalendarEvent(mCtx, id);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    SeuLogUtil.error(e);
                }
                super.onSuccess(statusCode, headers, response);
            }
        });
    }

    /**
     * Reads the DATA column for the content Uri; a null cursor, an empty result (getString then
     * throws and the catch returns null) or any other error gives null, and finally closes the
     * cursor on every path.
     */
    public static String getRealPathFromURI(Context context, Uri contentUri) {

        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            if (cursor != null) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                Log.e("zjj", "media::"+cursor.getString(column_index));
                return cursor.getString(column_index);
            } else {
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
     /**
      * Returns the first non-loopback IPv4 address in interface enumeration order, or null when
      * none is found or the interface list cannot be read.
      */
     public static String getIP(Context context) {
            try {
                for (Enumeration<NetworkInterface> en = NetworkInterface
                        .getNetworkInterfaces(); en.hasMoreElements(); ) {
                    NetworkInterface intf = en.nextElement();
                    for (Enumeration<InetAddress> enumIpAddr = intf
                            .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        // for getting IPV4 format
                        if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                            String ipAddress = inetAddress.getHostAddress().toString();
                            Log.e("Tag", "GET iP" + ipAddress);
                            return ipAddress;
                        }
                    }
                }

            } catch (SocketException ex) {
                ex.printStackTrace();
            }
            return null;
    }

    /** Launcher badge of unread messages; Xiaomi shows it with a notification saying content. */
    public static void setBadge(Activity activity, int count, String content) {
        // The manufacturer test ignores case; any other maker gets only the count through
        // BadgeUtil.setBadge.
        if (Build.MANUFACTURER.equalsIgnoreCase("xiaomi")) {
            BadgeUtil.setXIAOMIIconBadgeNum(activity, count, content);
        } else {
            BadgeUtil.setBadge(activity, count);
        }
    }

    /** After login: connects the chat and fetches the conversation list. */
    public static void initChatAndConv(Context context) {
        // The chat connection starts before the conversation list request, which uses the current
        // user id ("0" without a user).
        com.minonix.iportal.service.xmpp.XMPPManager.getInstance().start();
        ChatOperationUtil.httpQueryCons(context, String.valueOf(getCurrentUserId()));
    }

    /**
     * Copies the skin package skinFile from the assets and loads it; on success its name skinColor
     * is kept under ActionBarActivity.SKIN_COLOR. The result goes out as SkinChangeEvent (0 done).
     */
    public static void setSkinPackage(final SudyActivity activity, String skinFile, final String skinColor) {
        // The skin file is copied by FileUtils.moveRawToDir to <filesDir>/skin/<skinFile> on every
        // call, e.g. "blue.skin" goes to files/skin/blue.skin, and is then loaded from that path;
        // onStart does nothing.
        File skin = new File(activity.getFilesDir(), "skin" + File.separator + skinFile);
        FileUtils.moveRawToDir(activity, skinFile, skin.getAbsolutePath());
        cn.seldato.skin.manager.loader.SkinManager.getInstance().load(skin.getAbsolutePath(),
                new cn.seldato.skin.manager.listener.ILoaderListener() {
                    public void onStart() {
                    }

                    public void onSuccess() {
                        PreferenceUtil.getInstance(activity).savePersistSys(com.minonix.iportal.my.ActionBarActivity.SKIN_COLOR, skinColor);
                        com.minonix.iportal.events.BusProvider.getInstance().post(new com.minonix.iportal.events.SkinChangeEvent(0));
                    }

                    public void onFailed() {
                        // Failure shows a toast and posts SkinChangeEvent(1); the stored skin
                        // color stays as it was.
                        ToastUtil.show("切换失败");
                        com.minonix.iportal.events.BusProvider.getInstance().post(new com.minonix.iportal.events.SkinChangeEvent(1));
                    }
                });
    }
}
