/*
 * Sets up the application process: the crash handler, Mi push registration, skins, and a
 * foreground/background tracker that starts or stops the XMPP connection. The heavier global setup
 * in init runs only in the main process, detected by a process name without ":". The lifecycle
 * callbacks count started activities in mFinalCount. The first start reconnects XMPP, and the last
 * stop disconnects it and can refresh the launcher badge. The static helpers start JPush, report
 * old platform versions, and store a per-role profile-field configuration string in persisted
 * preferences.
 */
package com.minonix.iportal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import cn.seldato.skin.manager.loader.SkinManager;
import cn.jpush.android.api.JPushInterface;
import com.baidu.tts.client.SpeechSynthesizer;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.minonix.iportal.service.LoginService;
import com.minonix.iportal.service.httpserver.HttpService;
import com.minonix.iportal.service.httpserver.SimpleServer;
import com.minonix.iportal.service.pushcmd.RegisterPushCmd;
import com.minonix.iportal.service.xmpp.XMPPManager;
import com.minonix.iportal.util.ChatOperationUtil;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import skin.support.utils.SkinPreference;

public class SeuMobileAppliaction extends MultiDexApplication {

    /**
     * res is edit
     */
    public static boolean indexAppEdit = false;
    public static boolean genAppEdit = false;
    public static boolean cleanMircroApp = false;
    public static boolean newsColumnEdit = false;
    /** Spoken prompts of the voice search. */
    public static SpeechSynthesizer mSpeechSynthesizer;

    // number of started activities, used to detect foreground/background switches
    public static int mFinalCount;

    @Override
    public void onCreate() {
        super.onCreate();
        // The reflection hack runs only on Android P and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            closeAndroidPDialog();
        }
        // The context is stored before anything else so that the crash handler and later
        // SeuMobileUtil calls can use it.
        SeuMobileUtil.setContext(getApplicationContext());
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());

        // global init, main process only
        String processName = SeuMobileUtil.getProcessName();
        // Secondary processes have names such as "package:name" and skip init. A null name also
        // skips it, so image loading, services and JPush are set up once.
        if(processName != null && processName.indexOf(":") == -1 ) {
            init(this);
        }
        // 初始化小米推送
        if (SeuMobileUtil.shouldInit()) {
            try {
                ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo != null) {
                    // The app id and key come from the manifest meta-data. If either is missing,
                    // get returns null and toString throws. The catch below logs it and only push
                    // registration is skipped.
                    String APP_ID = appInfo.metaData.get("MIPUSH_APPID").toString();
                    String APP_KEY = appInfo.metaData.get("MIPUSH_APPKEY").toString();
                    MiPushClient.registerPush(this, APP_ID, APP_KEY);

                    String serial = SeuMobileUtil.getUserSerialNoMd5(this);
                    // The alias is the MD5 user serial, the same value that startJPush uses as the
                    // JPush alias.
                    MiPushClient.setAlias(this, serial, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        initSkinLoader();


        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                // mFinalCount++
                mFinalCount++;
                Log.e("onActivityStarted", mFinalCount+"");
                // mFinalCount等于1，说明从后台到前台
                if (mFinalCount == 1) {
                    if (SeuMobileUtil.getCurrentUser() != null) {
                        XMPPManager.getInstance().start();
                    }
                    //说明从后台回到了前台
                    Log.d("onActivityStopped", "说明从后台回到了前台" + "test" + mFinalCount);
                }

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                // mFinalCount--
                mFinalCount--;
                Log.i("onActivityStopped", mFinalCount+"");
                // mFinalCount是0，说明程序从前台回到后台
                if (mFinalCount == 0) {
                    if (SeuMobileUtil.getCurrentUser() != null) {
                        XMPPManager.getInstance().disconnect();
                        if (Urls.AppBadge == ConfigConstant.AppBadge_Need){
                            int count = (int) ChatOperationUtil
                                    .localQueryConvCount(getApplicationContext());
                            SeuMobileUtil.setBadge(activity, count, "查看详情");
                            Log.e("tester","执行顺序2");
                        }
                    }
                    //说明从前台回到了后台
                    Log.d("onActivityStopped", "说明从前台回到了后台" + "test" + mFinalCount);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    //用于关闭android p以上弹窗
    private void closeAndroidPDialog(){
        try {
            // Each reflective step has its own try block, so a failure in the first does not
            // prevent the second.
            Class aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            // currentActivityThread is static, so it is invoked with a null receiver. Setting
            // mHiddenApiWarningShown on the returned object marks the hidden-API warning as
            // already shown.
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //加载皮肤
    private void initSkinLoader() {
        SkinPreference.init(this); // skin-support: the chosen skin and its colours, kept from the last run
        // SkinPreference is initialised before SkinManager loads the skin, so the loaded skin
        // follows the stored choice.
        SkinManager.getInstance().init(this);
        SkinManager.getInstance().load();
    }

    public static void startJPush(Context context) {
        // Debug logging is switched on unconditionally. The alias set next depends on the current
        // user's serial, so it must be set again if the user changes.
        JPushInterface.setDebugMode(true);
        JPushInterface.init(context);
        //set alias
        String serial = SeuMobileUtil.getUserSerialNoMd5(context);
        JPushInterface.setAlias(context, serial, null);

    }

    public static void init(Context context) {
        // the application global init, if it need a context
        Log.e("SeuMobileAppliaction", "--init-");
        // Flags PreferenceUtil as running in the main process before any other component here
        // reads preferences.
        PreferenceUtil.setMainProccess(true);
        //init imageloader
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder( context)
                .threadPoolSize(3)
                .memoryCache(new LRULimitedMemoryCache(SettingManager.MEMORY_CACHE_SIZE))
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .build();
        ImageLoader.getInstance().init(configuration);


        //init service resource
        RegisterPushCmd.init();
        XMPPManager.getInstance().init(context);

        //init cookie
        SeuMobileUtil.getCookieManager().removeExpiredCookie();
        SeuMobileUtil.getCookieManager().removeSessionCookie();

        // From Android O, a service started from the background must be started with
        // startForegroundService, and the platform then requires it to call startForeground
        // promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(new Intent(context, HttpService.class));
        } else {
            context.startService(new Intent(context, HttpService.class));
        }

        // initLoginAuth
        LoginService.getInstance().clearAuth();

        //init jpush
        startJPush(context);

        mSpeechSynthesizer = SpeechSynthesizer.getInstance();
        mSpeechSynthesizer.setContext(context);

        // Urls init
        Urls.init();

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        SeuMobileUtil.getCookieManager().removeExpiredCookie();
        SeuMobileUtil.getCookieManager().removeSessionCookie();

        XMPPManager.getInstance().disconnect();

        SimpleServer.stopServer();

    }

    /**
     * True for API levels up to and including Honeycomb (11).
     */
    public static boolean smallVersionHoneycomb() {
        return Build.VERSION.SDK_INT<=Build.VERSION_CODES.HONEYCOMB;
    }


    /**
     * Builds a JSON-like string with single quotes, keyed by role (teacher, student, graduate,
     * parents, other). Each entry gives a profile property, whether it can be edited, a tip, and
     * whether its sharing can be changed. The string is saved under "systemConfig".
     */
    public static void loadUserConfig(Context ctx) {
        String tip0 = "";
        String tip1 = "";

        // Both tip texts are filled only for IndexCardType_NotNeed, and otherwise stay empty.
        if(Urls.IndexCardType == ConfigConstant.IndexCardType_NotNeed){
            tip0 = "请进入my.campus.example->个人详细信息维护->工号->非常用信息页面中修改。联系方式默认设为了部门内公开，希望您修改为正确值并设置为全部公开（对校内教职工），有利于校内工作联系，学校也可通过短信、微信、邮件、校园移动APP等通道向您发待办提醒消息及各部门通知。";
            tip1 = "请进入my.campus.example->基本信息维护中修改。";
        }
        // ClickFlag becomes "0" (not editable) when either IndexCardType_NotNeed or
        // NanWaiTeacher_Yes holds. It applies to phone and email entries. Example: NotNeed with
        // any teacher setting gives "0"; IndexCardType_Need and no NanWai teacher keeps "1".
        String ClickFlag = "1";
        if(Urls.IndexCardType == ConfigConstant.IndexCardType_NotNeed){
            ClickFlag = "0";
        }
        if(Urls.NanWaiTeacher == ConfigConstant.NanWaiTeacher_Yes){
            ClickFlag = "0";
        }
        // Teacher ContactTel is editable ('1') for NanWai teachers even though ClickFlag is "0"
        // for them. Students and graduates get dormitoryTel unless NotNeed, and dormitory unless
        // Need, so a third card type includes both. Some property names are preceded by a tab.
        String configStr = "{'teacher': [{'propertyName': 'loginName','canEdit': '0','tip':'" + "','canUpdateShare': '0'},"
                + "{'propertyName': 'userName','canEdit': '0','tip':'" + "','canUpdateShare': '0'},"
                + "{'propertyName': 'Gender','canEdit': '0','tip':'" + tip0 + "','canUpdateShare': '1'},"
                + "{'propertyName': 'mobilePhone','canEdit': '" + ClickFlag + "','tip':'" + tip0 + "','canUpdateShare': '1'},"
                + (Urls.NanWaiTeacher == ConfigConstant.NanWaiTeacher_Yes ? "{'propertyName': 'ContactTel','canEdit': '" + 1 + "','tip':'" + tip0 + "','canUpdateShare': '1'},":"{'propertyName': 'ContactTel','canEdit': '" + ClickFlag + "','tip':'" + tip0 + "','canUpdateShare': '1'},")

                + "{'propertyName': 'Field4','canEdit': '" + 1 + "','tip':'" + "','canUpdateShare': '1'},"


                + "{'propertyName':\t'selfIntro','canEdit': '" + 1 + "','tip':'" + "','canUpdateShare': '1'},"
                + "{'propertyName':\t'Email','canEdit': '" + ClickFlag + "','tip':'" + tip0 + "','canUpdateShare': '1'}],"

                + "'student': [{'propertyName': 'loginName','canEdit': '0','tip':'" + "','canUpdateShare': '0'},"
                + "{'propertyName': 'userName','canEdit': '0','tip':'" + "','canUpdateShare': '0'},"
                + "{'propertyName': 'Gender','canEdit': '0','tip':'" + tip1 + "','canUpdateShare': '1'},"
                + "{'propertyName': 'mobilePhone','canEdit': '" + ClickFlag + "','tip':'" + tip1 + "','canUpdateShare': '1'},"
                + (Urls.IndexCardType == ConfigConstant.IndexCardType_NotNeed?"":"{'propertyName': 'dormitoryTel','canEdit': '" + 1 + "','tip':'" + "','canUpdateShare': '1'},")
                + (Urls.IndexCardType == ConfigConstant.IndexCardType_Need?"":"{'propertyName': 'dormitory','canEdit': '0','tip':'" + tip1 + "','canUpdateShare': '1'},")
                + "{'propertyName': 'selfIntro','canEdit': '" + 1 + "','tip':'" + "','canUpdateShare': '1'},"
                + "{'propertyName':\t'Email','canEdit': '" + ClickFlag + "','tip':'" + tip1 + "','canUpdateShare': '1'}], "

                + "'graduate': [{'propertyName': 'loginName','canEdit': '0','tip':'" + "','canUpdateShare': '0'},"
                + "{'propertyName': 'userName','canEdit': '0','tip':'" + "','canUpdateShare': '0'},"
                + "{'propertyName': 'Gender','canEdit': '0','tip':'" + tip1 + "','canUpdateShare': '1'},"
                + "{'propertyName': 'mobilePhone','canEdit': '" + ClickFlag + "','tip':'" + tip1 + "','canUpdateShare': '1'},"
                + (Urls.IndexCardType == ConfigConstant.IndexCardType_NotNeed?"":"{'propertyName': 'dormitoryTel','canEdit': '" + 1 + "','tip':'" + "','canUpdateShare': '1'},")
                + (Urls.IndexCardType == ConfigConstant.IndexCardType_Need?"":"{'propertyName': 'dormitory','canEdit': '0','tip':'" + tip1 + "','canUpdateShare': '1'},")
                + "{'propertyName': 'selfIntro','canEdit': '" + 1 + "','tip':'" + "','canUpdateShare': '1'},"
                + "{'propertyName':\t'Email','canEdit': '" + ClickFlag + "','tip':'" + tip1 + "','canUpdateShare': '1'}], "

                + "'parents': [{'propertyName': 'loginName','canEdit': '0','tip':'" + "','canUpdateShare': '0'},"
                + "{'propertyName': 'userName','canEdit': '0','tip':'" + "','canUpdateShare': '0'},"
                + "{'propertyName': 'mobilePhone','canEdit': '" + ClickFlag + "','tip':'" + tip1 + "','canUpdateShare': '0'},"
                + "{'propertyName': 'ContactTel','canEdit': '" + ClickFlag + "','tip':'" + tip0 + "','canUpdateShare': '0'},"
                + "{'propertyName': 'Email','canEdit': '" + ClickFlag + "','tip':'" + tip1 + "','canUpdateShare': '0'}], "

                + "'other': [{'propertyName': 'loginName','canEdit': '0','tip':'" + "','canUpdateShare': '0'},"
                + "{'propertyName': 'userName','canEdit': '0','tip':'" + "','canUpdateShare': '0'},"
                + "{'propertyName': 'Gender','canEdit': '0','tip':'" + tip1 + "','canUpdateShare': '1'},"
                + "{'propertyName': 'mobilePhone','canEdit': '" + ClickFlag + "','tip':'" + tip1 + "','canUpdateShare': '1'},"
                + "{'propertyName':\t'selfIntro','canEdit': '" + 1 + "','tip':'" + "','canUpdateShare': '1'},"
                + "{'propertyName':\t'Email','canEdit': '" + ClickFlag + "','tip':'" + tip1 + "','canUpdateShare': '1'}]}";
        PreferenceUtil.getInstance(ctx).savePersistSys("systemConfig", configStr);
    }

}
