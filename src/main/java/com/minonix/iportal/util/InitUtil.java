/*
 * Runs the startup flow behind the welcome screen. It shows the welcome layout, fetches the client
 * configuration and, in builds with an initial bottom bar, the anonymous default apps and
 * bottom-bar settings, then writes status tags to preferences: 0 while a request is pending, 1 on
 * success, 2 on failure. After each attempt it posts an InitClientConfigEvent. upgradeAdvert reads
 * those tags and decides whether to retry, wait, show a failure dialog or continue. Continuing
 * goes through upgradeAdvertAgent, which picks the upgrade dialog, the advert window or the
 * routing in passToMainActivity. Default apps are stored with ORMLite DAOs and installed one after
 * another in a chain driven by installCount, and init must run before anything else.
 */
package com.minonix.iportal.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.j256.ormlite.dao.Dao;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.minonix.iportal.PopWindowActivity;
import com.minonix.iportal.CloudLoginActivity;
import com.minonix.iportal.FingerprintIdentificationActivity;
import com.minonix.iportal.LoginActivity;
import com.minonix.iportal.MainActivity;
import com.minonix.iportal.PrivacyAgreementActivity;
import com.minonix.iportal.R;
import com.minonix.iportal.SeuMobileAppliaction;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.app.CacheApp;
import com.minonix.iportal.db.app.MicroApp;
import com.minonix.iportal.db.index.BottomBar;
import com.minonix.iportal.db.index.Component;
import com.minonix.iportal.db.index.DialogNoticeApp;
import com.minonix.iportal.db.user.User;
import com.minonix.iportal.db.user.UserComponent;
import com.minonix.iportal.event.InitClientConfigEvent;
import com.minonix.iportal.http.SudyFileHttpResponseHandler;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.lock.LockLoginActivity;
import com.minonix.iportal.ui.common.CommonProgressDialog;
import com.minonix.iportal.ui.common.UICommonUtil;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.minonix.mobile.init.upgrader.Upgrader;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InitUtil {

    /**
     * Shared key names; of these, only DATA_HEADER is read in this class, as the preference key
     * for the comma-joined shortcut list taken from component 9.
     */
    public static String BAR_TYPE = "bar_type";
    public static String BAR_TITLE = "bar_title";
    public static String BAR_LEFT = "bar_left";
    public static String BAR_RIGHT = "bar_right";
    public static String BAR_LEFT_ICON = "bar_left_icon";
    public static String DATA_HEADER = "data_header";
    public static String Use_Agent = "";
    /**
     * Preference keys for bottom-bar state: init_net_bottom_tag holds the 0/1/2 request status and
     * enter_bottom_tag a boolean stored once anonymous bottom-bar data has been parsed.
     */
    public static String init_net_bottom_tag = "init_net_bottom_tag";
    public static String enter_bottom_tag = "enter_bottom_tag";

    /**
     * In-memory copies of persisted flags. They are reloaded from preferences in init and
     * upgradeAdvert, so assigning these fields alone changes nothing across launches.
     * Enter_App_Tag becomes true in preferences only after a fully successful config response.
     */
    public boolean Enter_App_Tag = false;
    public boolean Enter_Bottom_Tag = false;
    public final long SLEEP_TIME = 3000;
    /**
     * Copies of the persisted request status: 0 means the request was started and has no answer
     * yet, 1 success, 2 failure; refreshed at the start of upgradeAdvert because the network
     * callbacks write only to preferences.
     */
    public long Init_Net_Config_Tag = 0;
    public long Init_Net_Bottom_Tag = 0;
    /**
     * Set by upgradeAdvertAgent and saveForAd; together they choose whether the upgrade dialog,
     * the advert window or plain routing follows.
     */
    public boolean Has_Upgrade_Tag = false;
    public boolean Has_Advert_Tag = false;
    public SudyActivity context;
    public String TAG = this.toString();
    /**
     * Static, so the guard is shared by every InitUtil instance and by both failure dialogs; it
     * keeps a second failure dialog from opening while one is showing and is cleared by either
     * dialog button.
     */
    public static boolean isHasDialog = false;
    private DBHelper dbHelper;
    /**
     * DAOs are filled lazily inside network callbacks; appDao and cacheAppDao stay null if the
     * helper lookup throws SQLException.
     */
    private Dao<CacheApp, Long> cacheAppDao;
    private Dao<BottomBar, Long> bottomBarDao;
    private Dao<MicroApp, Long> appDao;
    private Dao<Component, Long> comDao;
    private Dao<DialogNoticeApp, Long> dailogNoticeAppDao;
    /**
     * Index of the next app that installAppList will handle; it is reset to 0 before each install
     * run and advanced by every success, failure and virtual install.
     */
    private int installCount = 0;
    /**
     * Runnable that re-runs the routing decision in upgradeAdvert.
     */
    private Runnable r = () -> upgradeAdvert();
    /**
     * Upgrade details parsed from cached JSON in upgradeAdvertAgent and read later by showDialog
     * and downloadApk; forceUpdate stays false when the cached JSON lacks the key.
     */
    private String downloadUrl = "";
    private String newVersion = "";
    private boolean forceUpdate = false;
    /**
     * One dialog field serves both the loading spinner created in upgradeAdvert and the download
     * progress bar from downloadApk; config callbacks and passToMainActivity dismiss whichever is
     * present.
     */
    private ProgressDialog progressDialog = null;

    //=================================================================================================================
    // 获取数据库帮助类
    //=================================================================================================================
    private DBHelper getHelper() {
        // Created on first use and reused for every later DAO lookup.
        if (dbHelper == null) {
            dbHelper = DBHelper.getInstance(this.context);
        }
        return dbHelper;
    }

    /**
     * Value returned by Upgrader.init; when the config request is skipped by the throttle,
     * upgradeAdvert runs only if this is true.
     */
    private boolean result;

    /**
     * The activity is used for preferences, view lookups, starting the next screen and finishing
     * the welcome screen.
     */
    public InitUtil(SudyActivity context) {
        this.context = context;
    }

    /**
     * Entry point. It must be called before the routing methods, because it loads the Enter tags,
     * sets result and installs the welcome layout that later dialogs appear over.
     */
    public void init() {

        // Flags persisted by earlier launches tell the config logic whether this is a first
        // launch.
        Enter_App_Tag = PreferenceUtil.getInstance(context).queryPersistSysBoolean("Enter_App_Tag");
        Enter_Bottom_Tag = PreferenceUtil.getInstance(context).queryPersistSysBoolean(enter_bottom_tag);

        result = Upgrader.init(context);
        // The device serial is hashed with MD5 and stored; the hash is later sent as deviceKey and
        // mobileId.
        String serialNo = SeuMobileUtil.getUserSerialNo(this.context);
        Log.e("devlog init", "mobileId: " + serialNo);
        SeuMobileUtil.setUserSerialNoMd5(this.context, MdUtil.MD5_key(serialNo));
        SeuMobileAppliaction.loadUserConfig(this.context);

        // Because init stores true for the privacy tag, the privacy branch in passToPopWindow and
        // passToMainActivity is taken only if that flag is set to false after this point.
        PreferenceUtil.getInstance(context).savePersistSys("supportMutiDevice", "1");
        PreferenceUtil.getInstance(context).savePersistSys("NEED_REFRESH_INDEX", true);
        PreferenceUtil.getInstance(context).savePersistSys(SeuMobileUtil.NEED_PRIVACY_TAG, true);
        //==============================================================================================================
        // 从用户首选项中获取登录方式
        //==============================================================================================================
        String loginType = PreferenceUtil.getInstance(context).queryPersistSysString("loginType");
        if (loginType == null || loginType.length() == 0) {
            if (Urls.LoginType == ConfigConstant.LoginType_normal)
                loginType = "normal";
            else if (Urls.LoginType == ConfigConstant.LoginType_OAuth) loginType = "OAuth";
            else if (Urls.LoginType == ConfigConstant.LoginType_WebView) loginType = "WebView";
            PreferenceUtil.getInstance(context).savePersistSys("loginType", loginType);
        }

        // The welcome layout is set before the config request so any loading or failure dialog
        // shown later has this screen behind it.
        initLogoView(this.context);
        //获取init数据
        //防止频繁访问接口
        PreferenceUtil.getInstance(context).saveCacheSys(SettingManager.getFirstConfig, System.currentTimeMillis());
        initClientConfig();

        //==============================================================================================================
        // 如果用户未登录，获取推荐弹框
        //==============================================================================================================
            if (SeuMobileUtil.getCurrentUser() == null&&(Urls.TargetType==ConfigConstant.ClientType_Inner46||Urls.TargetType==ConfigConstant.ClientType_seu)) {
                DialogNoticeUtil.getInstance(context).getRecommendPop();
            }
        //防止频繁访问接口
        long lastGetBottomBar = PreferenceUtil.getInstance(context).queryCacheSysLong("getInitBottomBar");
        if (Urls.HasInitBar == ConfigConstant.IsHasInitBar && !DateUtil.isInMinutes(lastGetBottomBar, System.currentTimeMillis(), 4 * 60)) {
            initBottomBar();
        }
    }

    /**
     * Reads the cached upgrade and advert JSON and moves on. An upgrade takes priority over an
     * advert, and an advert over direct routing; both non-dialog paths wait 500 ms on a Handler
     * bound to the calling thread's Looper.
     */
    public void upgradeAdvertAgent() {
        /*--------------检查升级-------------------------------*/
        String str = PreferenceUtil.getInstance(context).queryPersistSysString("upgrade_json45");
        String resUpdate = "";
        Log.e("devlog"," 执行跳转逻辑：");
        // The length check treats null, "" and "{}" (length 2) as no upgrade; anything longer must
        // parse or the catch below resets the upgrade state.
        if (str != null && str.length() > 2) {//有缓存升级信息
            Log.e("devlog","upgradeJson.length() > 2");
            try {
                JSONObject json = new JSONObject(str);
                // The CheckForUpdateTime45 stamp is 0 while an upgrade is pending and now
                // otherwise; the 45 suffix matches the upgrade_json45 key read above.
                PreferenceUtil.getInstance(context).saveCacheSys("CheckForUpdateTime" + 45, 0L);
                downloadUrl = json.getString("downloadUrl");
                newVersion = json.getString("newVersion");
                resUpdate = json.getString("versionContent");
                // Only the value 1 forces the update; 0 clears it, and a missing key leaves the
                // previous value.
                if (json.has("forceUpdate")) {
                    int forceUpdateFlag = json.getInt("forceUpdate");
                    forceUpdate = forceUpdateFlag == 1;
                }
                // sudy_version is "1" while an upgrade is pending and "0" when there is none or
                // after the APK download succeeds.
                PreferenceUtil.getInstance(context).savePersistSys("sudy_version", "1");
                Has_Upgrade_Tag = true;
            } catch (JSONException e) {
                // Malformed JSON counts as no upgrade; fields parsed before the bad key keep their
                // new values.
                Has_Upgrade_Tag = false;
                PreferenceUtil.getInstance(context).saveCacheSys("CheckForUpdateTime" + 45, System.currentTimeMillis());
                PreferenceUtil.getInstance(context).savePersistSys("sudy_version", "0");
                SeuLogUtil.error(e);
            }
        } else {//无缓存升级信息
            Has_Upgrade_Tag = false;
            PreferenceUtil.getInstance(context).saveCacheSys("CheckForUpdateTime" + 45, System.currentTimeMillis());
            PreferenceUtil.getInstance(context).savePersistSys("sudy_version", "0");
        }
        /*--------------检查广告-------------------------------*/
        str = PreferenceUtil.getInstance(context).queryPersistSysString("ad_json");
        // saveForAd sets Has_Advert_Tag only when the advert JSON contains an id.
        if (str != null && str.length() > 2) {//有缓存广告信息
            try {
                JSONObject json = new JSONObject(str);
                saveForAd(json);
            } catch (JSONException e) {
                e.printStackTrace();
                SeuLogUtil.error(e);
            }
        }
        /*----------------------跳转-------------------------*/
        if (Has_Upgrade_Tag) {//有升级信息
            showDialog(resUpdate);
        } else if (Has_Advert_Tag) {//有广告信息
            Handler adHandler = new Handler();
            adHandler.postDelayed(() -> passToPopWindow(), 500);
        } else {
            Handler hadler = new Handler();
            hadler.postDelayed(() -> passToMainActivity(), 500);
        }
    }

    /**
     * Fetches the recommendation pop list from the anonymous or user endpoint, depending on
     * whether someone is logged in, and replaces the stored notices with it.
     */
    private void getRecommendPop() {
        User user = SeuMobileUtil.getCurrentUser();
        String url = "";
        RequestParams params = new RequestParams();
        if(user!=null)
            params.isNeedLogin();
        params.put("clientType","Android");
        if (user == null) {
            url=Urls.AnonyRecommendPop;
        }else{
            url=Urls.UserRecommendPop;
        }
        SeuHttpClient.getClient().post(url, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response != null) {
                    Log.e("devlog", "弹框请求：" + response.toString());
                    try {
                        // The server marks success with result "1"; any other value logs its
                        // reason and leaves the table untouched.
                        if (response.getString("result").equals("1")) {
                            JSONArray data = response.getJSONArray("data");
                            try {
                                dailogNoticeAppDao = getHelper().getDialogNoticeAppDao();
                                // 删除数据库中数据
                                dailogNoticeAppDao.executeRaw("delete from t_m_dialog_notice_app");
                                DialogNoticeApp app;
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject obj= data.getJSONObject(i);
                                    app=new DialogNoticeApp();
                                    app.setId(""+obj.getInt("id"));
                                    // Each notice id is stored in preferences as both key and
                                    // value.
                                    PreferenceUtil.getInstance(context).savePersistSysHasDef(""+obj.getInt("id"),""+obj.getInt("id"));
                                    app.setTitle(obj.getString("title"));
                                    app.setUrl(obj.getString("url"));
                                    app.setShowContent(obj.getString("showContent"));
                                    app.setUrlType(obj.getString("urlType"));
                                    app.setShowCount(obj.getString("showCount"));
                                    app.setStartShowTime(obj.getString("startShowTime"));
                                    app.setEndShowTime(obj.getString("endShowTime"));
                                    app.setUserId(""+SeuMobileUtil.getCurrentUserId());
                                    dailogNoticeAppDao.createOrUpdate(app);
                                }
                            } catch (SQLException e) {
                                e.printStackTrace();
                                SeuLogUtil.error(e);
                            }
                        } else {
                            SeuLogUtil.error(TAG, response.getString("reason"));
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

    @SuppressLint("InflateParams")
    private void showDialog(String content) {
        // The dialog text is the version line followed by the cached versionContent.
        String dialogMsg = "最新版本：" + newVersion + "\r\n";
        dialogMsg += content;
        // forceUpdate is passed to the dialog helper along with the title and the update and skip
        // button texts.
        AlertDialogUtil.dialog(context, new AlertDialogConfirmListener() {
            @Override
            public void onConfirm() {
                // The parent directory is created first so the file response handler has somewhere
                // to write the APK.
                String fileName = SettingManager.DIALOG_APK_PATH + "seu_mobile.apk";
                File apkFile = new File(fileName);
                File dir = apkFile.getParentFile();
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                downloadApk(downloadUrl, apkFile);
            }

            @Override
            public void onCancel() {
                super.onCancel();
                // Skipping the upgrade continues to the advert window if one is cached, otherwise
                // to normal routing.
                if (Has_Advert_Tag) {
                    passToPopWindow();
                } else {
                    passToMainActivity();
                }
            }
        }, false, forceUpdate, dialogMsg, "新版本发布啦", "更新", "跳过");
    }

    /**
     * The privacy check comes first. The advert screen opens only when the current advert id has a
     * non-empty remaining count, which saveForAd writes; an exhausted count is stored as "" and
     * falls through to passToMainActivity.
     */
    private void passToPopWindow() {
        String popWindowId = PreferenceUtil.getInstance(context).queryPersistSysString("POPUP_WINDOW_ID");
        if (!PreferenceUtil.getInstance(context).queryPersistSysBoolean(SeuMobileUtil.NEED_PRIVACY_TAG)) {
            Intent intent = new Intent(context, PrivacyAgreementActivity.class);
            context.startActivity(intent);
            context.finish();
        } else if (popWindowId.length() > 0) {
            String str = PreferenceUtil.getInstance(context).queryPersistSysString("POPUP_WINDOW_COUNT_" + popWindowId);
            //开屏页，首先查看弹框是否需要显示
            if (str.length() > 0) {
                Intent intent = new Intent(context, PopWindowActivity.class);
                context.startActivity(intent);
                context.finish();
            } else {
                passToMainActivity();
            }
        } else {
            passToMainActivity();
        }
    }

    /**
     * Routing decision after a config attempt. The tags are reloaded from preferences because the
     * network callbacks only write there; every path either proceeds, waits, retries or shows a
     * dialog.
     */
    public void upgradeAdvert() {
        Init_Net_Config_Tag = PreferenceUtil.getInstance(context).queryPersistSysLong("Init_Net_Config_Tag");
        Init_Net_Bottom_Tag = PreferenceUtil.getInstance(context).queryPersistSysLong(init_net_bottom_tag);
        Enter_App_Tag = PreferenceUtil.getInstance(context).queryPersistSysBoolean("Enter_App_Tag");
        Enter_Bottom_Tag = PreferenceUtil.getInstance(context).queryPersistSysBoolean(enter_bottom_tag);
        Log.e("Init_Net_Config_Tag","Init_Net_Config_Tag:"+Init_Net_Config_Tag);
        // Builds without an initial bar look only at the config tag: 1 continues, 0 (pending)
        // shows the spinner on a first launch, and 2 shows the retry dialog on a first launch. A
        // returning user goes straight to routing in both non-success cases, using cached data.
        if (Urls.HasInitBar != ConfigConstant.IsHasInitBar) {
            if (Init_Net_Config_Tag == 1) {
                upgradeAdvertAgent();
            } else if (Init_Net_Config_Tag == 0) {
                if (!Enter_App_Tag) {
                    progressDialog = CommonProgressDialog.createLoginProgressDialog(context, progressDialog);
                } else {
                    passToMainActivity();
                }
            } else {
                if (!Enter_App_Tag) {
                    alertDialogLoadFaliedTip();
                } else {
                    passToMainActivity();
                }
            }
        } else {
            Log.e("devlog", "请求参数：Init_Net_Config_Tag" + Init_Net_Config_Tag+"Init_Net_Bottom_Tag:"+Init_Net_Bottom_Tag);
            // With an initial bar both tags must be 1. Otherwise, for example config 1 and bottom
            // 2 takes the next branch and config 1 and bottom 0 the last; the two fallback
            // branches behave the same apart from their logging.
            if (Init_Net_Bottom_Tag == 1 && Init_Net_Config_Tag == 1) {
                upgradeAdvertAgent();
            } else if (Init_Net_Bottom_Tag != 0 && Init_Net_Config_Tag != 0) {
                // A returning user who already has both config and bottom data continues on cached
                // data whatever the network result.
                if (Enter_App_Tag && Enter_Bottom_Tag) {
                    passToMainActivity();
                } else {
                    long lastDateTime = 0;
                    Log.e("devlog", "初始化失败");
                    lastDateTime = PreferenceUtil.getInstance(context).queryCacheSysLong(SettingManager.getFirstConfig);
                    // Inside the 5-second window stamped by init or the net-failure dialog, the
                    // missing pieces are requested again without asking; outside it the
                    // net-failure dialog is shown.
                    boolean isV = DateUtil.isInSeconds(lastDateTime, System.currentTimeMillis(), 5);
                    if (isV) {
                        // Only the parts never completed are refetched; the bottom bar is retried
                        // only for anonymous users, matching how the config callback handles
                        // logged-in users.
                        if (!Enter_App_Tag) {
                            initClientConfig();
                        }
                        if (!Enter_Bottom_Tag) {
                            if (Urls.HasInitBar == ConfigConstant.IsHasInitBar && SeuMobileUtil.getCurrentUser() == null) {
                                installAppAnonyFromNetAndInitBottom();
                            }
                        }
                    } else {
                        Log.e("devlog", "网络失败");
                        alertDialogLoadNetFaliedTip();
                    }
                }
            } else {
                Log.e("devlog", "请求失败：Enter_App_Tag："+Enter_App_Tag+"Enter_Bottom_Tag:"+Enter_Bottom_Tag);
                if (Enter_App_Tag && Enter_Bottom_Tag) {
                    passToMainActivity();
                } else {
                    long lastDateTime = 0;
                    lastDateTime = PreferenceUtil.getInstance(context).queryCacheSysLong(SettingManager.getFirstConfig);
                    boolean isV = DateUtil.isInSeconds(lastDateTime, System.currentTimeMillis(), 5);
                    if (isV) {
                        if (!Enter_App_Tag) {
                            initClientConfig();
                        }
                        if (!Enter_Bottom_Tag) {
                            if (Urls.HasInitBar == ConfigConstant.IsHasInitBar && SeuMobileUtil.getCurrentUser() == null) {
                                installAppAnonyFromNetAndInitBottom();
                            }
                        }
                    } else {
                        Log.e("devlog", "网络失败");
                        alertDialogLoadNetFaliedTip();
                    }
                }
            }
        }
    }

    /**
     * Sets the welcome layout and picks which of the top, centre and bottom images is visible for
     * the build's client type. The parameter is cast to SudyActivity, but the view lookups use the
     * stored activity, so callers pass the same object.
     */
    public void initLogoView(Context context) {
        ((SudyActivity) context).setContentView(R.layout.activity_welcome);
        ImageView top = (ImageView) this.context.findViewById(R.id.top);
        ImageView img = (ImageView) this.context.findViewById(R.id.bottom_image);
        ImageView img_center = (ImageView) this.context.findViewById(R.id.center_image);

        if (Urls.TargetType == ConfigConstant.ClientType_njutcm){
            // The centre image's bottom margin is the bottom image's height plus 30 dp, so it sits
            // above that image; for example a height of 100 px and 30 dp equal to 60 px gives a
            // margin of 160 px.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img_center.getLayoutParams();
            params.bottomMargin = img.getLayoutParams().height + UICommonUtil.dp2px(this.context, 30);
            img_center.setLayoutParams(params);
            top.setVisibility(View.GONE);
            img_center.setVisibility(View.VISIBLE);
            img.setVisibility(View.VISIBLE);
        }else if(Urls.TargetType == ConfigConstant.ClientType_jluzh
                ||Urls.TargetType == ConfigConstant.ClientType_seu
                ||Urls.TargetType == ConfigConstant.ClientType_szitu
                ||Urls.TargetType == ConfigConstant.ClientType_njppcc
                ||Urls.TargetType == ConfigConstant.ClientType_byau
                ||Urls.TargetType == ConfigConstant.ClientType_shiep
                ||Urls.TargetType == ConfigConstant.ClientType_gsli
                ||Urls.TargetType == ConfigConstant.ClientType_webplus
                ||Urls.TargetType == ConfigConstant.ClientType_dfxy
                ||Urls.TargetType == ConfigConstant.ClientType_zjzj
                ||Urls.TargetType == ConfigConstant.ClientType_lzre
                ||Urls.TargetType == ConfigConstant.ClientType_zzu
                ||Urls.TargetType == ConfigConstant.ClientType_sjtu
                ||Urls.TargetType == ConfigConstant.ClientType_jssnu
                ||Urls.TargetType == ConfigConstant.ClientType_hfu
                ||Urls.TargetType == ConfigConstant.ClientType_zyful
                ||Urls.TargetType == ConfigConstant.ClientType_xyvtc
                ) {// 居中大图
            top.setVisibility(View.GONE);
            img.setVisibility(View.GONE);
            img_center.setVisibility(View.VISIBLE);
        } else if (Urls.TargetType == ConfigConstant.ClientType_suda){
            // For this client type the bottom image's height is switched to WRAP_CONTENT before it
            // is shown.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img.getLayoutParams();
            params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            img.setLayoutParams(params);
            top.setVisibility(View.GONE);
            img_center.setVisibility(View.GONE);
            img.setVisibility(View.VISIBLE);
        }else {// 居下大图
            top.setVisibility(View.GONE);
            img_center.setVisibility(View.GONE);
            img.setVisibility(View.VISIBLE);
        }
    }

    //===================================================================
    // 加载联网失败用户选择
    //===================================================================
    @SuppressLint("InflateParams")
    public void alertDialogLoadFaliedTip() {
        // The static guard is checked and set before the dialog opens, so repeated failures
        // produce one dialog at a time.
        if (isHasDialog) {
            return;
        } else {
            isHasDialog = true;
        }
        // Retry re-requests the config and, for anonymous users in builds with an initial bar, the
        // bottom data; cancel finishes the welcome activity.
        AlertDialogUtil.confirm(context, new AlertDialogConfirmListener() {
            @Override
            public void onConfirm() {
                isHasDialog = false;
                initClientConfig();
                if (Urls.HasInitBar == ConfigConstant.IsHasInitBar&& SeuMobileUtil.getCurrentUser() == null) {
                    installAppAnonyFromNetAndInitBottom();
                }
            }
            @Override
            public void onCancel() {
                super.onCancel();
                isHasDialog = false;
                InitUtil.this.context.finish();
            }
        }, false, "初始化失败,是否重试？", "", "重试");
    }

    //===================================================================
    // 加载联网失败用户选择
    //===================================================================
    @SuppressLint("InflateParams")
    public void alertDialogLoadNetFaliedTip() {
        // Shown when a request fails outside the 5-second window, or fails while still pending, on
        // a launch that lacks cached data.
        Log.e("devlog", "isHasDialog1:" + isHasDialog);
        if (isHasDialog) {
            return;
        } else {
            isHasDialog = true;
        }
        Log.e("devlog", "isHasDialog2:" + isHasDialog);

        AlertDialogUtil.confirm(context, new AlertDialogConfirmListener() {
            @Override
            public void onConfirm() {
                isHasDialog = false;
                // Stamping getFirstConfig again gives the retry a new 5-second window, so an
                // immediate second failure retries silently instead of reopening this dialog.
                PreferenceUtil.getInstance(InitUtil.this.context).saveCacheSys(SettingManager.getFirstConfig, System.currentTimeMillis());
                // A first launch refetches the config, and the config's success path requests the
                // bottom data for anonymous users. A returning user retries only the bottom
                // request.
                if (!Enter_App_Tag) {
                    initClientConfig();
                } else {
                    if (Urls.HasInitBar == ConfigConstant.IsHasInitBar && SeuMobileUtil.getCurrentUser() == null) {
                        installAppAnonyFromNetAndInitBottom();
                    }
                }
            }
            @Override
            public void onCancel() {
                super.onCancel();
                isHasDialog = false;
                InitUtil.this.context.finish();
            }
        }, false, "网络连接失败，是否重新连接", "提示", "重试", "关闭");
    }

    /**
     * Requests the client configuration unless the throttle allows a skip. The stamp is written
     * only after a full success. Non-webplus builds skip for 240 minutes after it; webplus builds
     * skip whenever Enter_App_Tag is true and always fetch on a first launch. On a skip,
     * upgradeAdvert runs only if Upgrader.init returned true.
     */
    private void initClientConfig() {
        boolean isV = DateUtil.isInMinutes(PreferenceUtil.getInstance(context).queryCacheSysLong("getDefaultDiteFromNet1.5.3"), System.currentTimeMillis(), 4 * 60);
        if (isV && Urls.TargetType != ConfigConstant.ClientType_webplus) {//防止频繁调用接口
            if (result) {
                upgradeAdvert();
            }
        } else if (Enter_App_Tag && Urls.TargetType == ConfigConstant.ClientType_webplus) {
            if (result) {
                upgradeAdvert();
            }
        } else {
            // Both tags are reset to 0 before the request so upgradeAdvert treats the result as
            // pending until a callback writes 1 or 2.
            PreferenceUtil.getInstance(context).savePersistSys("Init_Net_Config_Tag", (long) 0);
            PreferenceUtil.getInstance(context).savePersistSys(init_net_bottom_tag, (long) 0);
            RequestParams params = new RequestParams();
            params.put("deviceKey", SeuMobileUtil.getUserSerialNoMd5(context));
            params.put("version", "1.5.3");
            params.put("clientType", "android");
            // isFirst is 1 on a first launch and 0 once a config response has succeeded before.
            params.put("isFirst", Enter_App_Tag ? 0 : 1);
            params.put("os", SeuMobileUtil.getPhoneRelease());
            Log.e("devlog init", "getPhoneRelease: " + SeuMobileUtil.getPhoneRelease());
            params.put("mobileType", SeuMobileUtil.getPhoneModel());
	        // The debug flag is sent only when the stored value is exactly "1"; any successful
	        // callback resets it to "0", so it applies to one request.
	        String StringSeDu = PreferenceUtil.getInstance(context).queryPersistSysString("DEBUG_SECRET_UPDATE");
	        if(StringSeDu.length()==1&&StringSeDu.equals("1")){
	        	params.put("isDebug", StringSeDu);
	        }
            SeuHttpClient.getShortClient().post(Urls.URL_APP_INITCONFIG, params, new SudyJsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      Throwable throwable,
                                      JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable,
                            errorResponse);
                    // On failure the tag becomes 2, the event is posted so listeners can re-run
                    // the routing, and the spinner is dismissed.
                    PreferenceUtil.getInstance(context).savePersistSys("Init_Net_Config_Tag", (long) 2);
                    InitClientConfigEvent event = new InitClientConfigEvent("ok");
                    EventBus.getDefault().post(event);
                    if(progressDialog!=null){
	                    progressDialog.dismiss();
                    }
                }
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                	PreferenceUtil.getInstance(context).savePersistSys("DEBUG_SECRET_UPDATE","0");
                	 //初始化应用分类
                	AppCategoryUtil appCategoryUtil=new AppCategoryUtil(context,1);
                	appCategoryUtil.saveCategorys();
                	if(progressDialog!=null){
		                progressDialog.dismiss();
                	}
                    if (response != null) {
                        Log.e("devlog", "init返回值：" + response.toString());
                        try {
                            // The already-shown count of the current advert is cleared on every
                            // non-null response, so the next saveForAd call starts from the full
                            // showCount again.
                            String popWindows = PreferenceUtil.getInstance(context).queryPersistSysString("POPUP_WINDOW_ID");
                            if (popWindows != null && !popWindows.equals("")) {
                                PreferenceUtil.getInstance(context).savePersistSys("POPUP_WINDOW_ALREADY_COUNT_" + popWindows, "");
                            }
                            if (response.getString("result").equals("1")) {
                                // The tag is set to 1 before parsing; a JSONException while
                                // reading data lands in the catch below and overwrites it with 2.
                                PreferenceUtil.getInstance(context).savePersistSys("Init_Net_Config_Tag", (long) 1);
                                JSONObject data = response.getJSONObject("data");
                                SeuMobileUtil.analyzeClientConfig(context, data);
                                //底部导航
                                if (Urls.HasInitBar == ConfigConstant.IsHasInitBar) {
                                    if (SeuMobileUtil.getCurrentUser() == null) {
                                        installAppAnonyFromNetAndInitBottom();
                                    } else {
                                        PreferenceUtil.getInstance(context).savePersistSys(init_net_bottom_tag, (long) 1);
                                        InitClientConfigEvent event = new InitClientConfigEvent("ok");
                                        EventBus.getDefault().post(event);
                                    }
                                }
                                //都成功了,才保存Enter_App_Tag
                                PreferenceUtil.getInstance(context).savePersistSys("Enter_App_Tag", true);
                                PreferenceUtil.getInstance(context).saveCacheSys("getDefaultDiteFromNet1.5.3", System.currentTimeMillis());
                                // Without an initial bar nothing else posts the event, so it is
                                // posted here after the success flags are stored.
                                if (Urls.HasInitBar != ConfigConstant.IsHasInitBar) {
                                    InitClientConfigEvent event = new InitClientConfigEvent("ok");
                                    EventBus.getDefault().post(event);
                                }
                            } else {
                                SeuLogUtil.error(TAG, response.getString("reason"));
                                PreferenceUtil.getInstance(context).savePersistSys("Init_Net_Config_Tag", (long) 2);
                                InitClientConfigEvent event = new InitClientConfigEvent("ok");
                                EventBus.getDefault().post(event);
                            }
                        } catch (JSONException e) {
                            PreferenceUtil.getInstance(context).savePersistSys("Init_Net_Config_Tag", (long) 2);
                            InitClientConfigEvent event = new InitClientConfigEvent("ok");
                            EventBus.getDefault().post(event);
                            SeuLogUtil.error(e);
                        }
                    } else {
                        PreferenceUtil.getInstance(context).savePersistSys("Init_Net_Config_Tag", (long) 2);
                        InitClientConfigEvent event = new InitClientConfigEvent("ok");
                        EventBus.getDefault().post(event);
                    }
                    super.onSuccess(statusCode, headers, response);
                }
            });
        }
    }

    /**
     * Fetches the anonymous default apps and bottom-bar settings. The request is skipped when
     * Get_Default_App_Anony_URL is "1"; that value is stored on a prior success and cleared by an
     * install failure, which forces a refetch on a later call.
     */
    private void installAppAnonyFromNetAndInitBottom() {
        if (PreferenceUtil.getInstance(context).queryPersistSysString("Get_Default_App_Anony_URL") != null && PreferenceUtil.getInstance(context).queryPersistSysString("Get_Default_App_Anony_URL").equals("1")) {
            PreferenceUtil.getInstance(context).savePersistSys(init_net_bottom_tag, (long) 1);
            InitClientConfigEvent event = new InitClientConfigEvent("ok");
            EventBus.getDefault().post(event);
            return;
        }
        RequestParams params = new RequestParams();
        String mobileId = SeuMobileUtil.getUserSerialNoMd5(context);
        // Same fixed parameter set as initBottomBar, sent to the same endpoint.
        params.put("_p", "YXM9MSZwPTEmbT1OJg__");
        params.put("mobileId", mobileId);
        params.put("mobileType", SeuMobileUtil.getPhoneModel());
        params.put("os", SeuMobileUtil.getPhoneRelease());
        params.put("clientType", "android");
        params.put("version", "1.5.3");
        SeuHttpClient.getClient().post(Urls.Anony_DefaultApp_Init_Bottom_Bar, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable,
                                  JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable,
                        errorResponse);
                PreferenceUtil.getInstance(context).savePersistSys(init_net_bottom_tag, (long) 2);
                InitClientConfigEvent event = new InitClientConfigEvent("ok");
                EventBus.getDefault().post(event);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response != null) {
                    try {
                        if (response.getString("result").equals("1")) {
                            JSONObject data = response.getJSONObject("data");
                            // The bottom bar is parsed first; it clears and rewrites its table and
                            // starts icon caching independently of the app list.
                            analyzeBottomBar(context, data);
                            JSONArray array = data.getJSONArray("defaultAppList");
                            // Both flags are stored before the app list is processed, so a later
                            // parse error leaves them set.
                            PreferenceUtil.getInstance(context).savePersistSys(enter_bottom_tag, true);
                            PreferenceUtil.getInstance(context).savePersistSys("Get_Default_App_Anony_URL", "1");
                            List<CacheApp> cacheApps = new ArrayList<>();
                            try {
                                appDao = getHelper().getMicroAppDao();
                                cacheAppDao = getHelper().getCacheAppDao();
                            } catch (SQLException e) {
                                e.printStackTrace();
                                SeuLogUtil.error(e);
                            }
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject app = array.getJSONObject(i);
                                // An entry with id "0" is not an app but carries settings for
                                // components already in the database. Only rows that queryForId
                                // finds are touched.
                                if (app.getString("id").equals("0")) {
                                    //设置组件列表
                                    try {
                                        comDao = getHelper().getComponentDao();
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                        SeuLogUtil.error(e);
                                    }
                                    JSONArray components = null;
                                    if (app.has("component")) {
                                        components = app.getJSONObject("component").getJSONArray("widget");
                                    }
                                    if (components != null) {
                                        for (int j = 0; j < components.length(); j++) {
                                            JSONObject component = components.getJSONObject(j);
                                            try {
                                                Component com = comDao.queryForId(Long.parseLong(component.getString("id")));
                                                if (com != null) {
                                                    // Component 8 passes its navigationBar JSON to
                                                    // BottomBarUtil.setActionBar, and a missing key
                                                    // skips to the next component. Component 9 joins
                                                    // functionShortCut with commas, so ["a","b"] becomes
                                                    // "a,b," with the trailing comma kept. Component 10
                                                    // is ignored.
                                                    if (Long.parseLong(component.getString("id")) == 8) {
                                                        try {
                                                            JSONObject json = component.getJSONObject("navigationBar");
                                                            Log.e("navbar", "onSuccess: 右上角功能：" + json.toString());
                                                            BottomBarUtil.setActionBar(context, json);
                                                        } catch (JSONException e) {
                                                            continue;
                                                        }
                                                    } else if (Long.parseLong(component.getString("id")) == 9) {
                                                        String dataHeader = "";
                                                        JSONArray shortCuts = component.getJSONArray("functionShortCut");
                                                        for (int k = 0; k < shortCuts.length(); k++) {
                                                            dataHeader += shortCuts.get(k) + ",";
                                                        }
                                                        // The joined shortcut string is stored only if at
                                                        // least one shortcut was added; an empty list leaves
                                                        // the old value.
                                                        if (dataHeader != null && dataHeader.length() > 1) {
                                                            PreferenceUtil.getInstance(context).savePersistSysHasDef(DATA_HEADER, dataHeader);
                                                        }
                                                    } else if (Long.parseLong(component.getString("id")) == 10) {
                                                        //底部自定义
                                                    } else {
                                                        // Other components take index, sort and fixed from
                                                        // the JSON, defaulting to 0. Component 1 is forced
                                                        // to sort -20 so it stays first, and each updated
                                                        // row is also copied to a user component.
                                                        com.setState(component.has("index") ? Integer.parseInt(component.getString("index")) : 0);
                                                        com.setSort(component.has("sort") ? Integer.parseInt(component.getString("sort")) : 0);
                                                        com.setFixed(component.has("fixed") ? Integer.parseInt(component.getString("fixed")) : 0);
                                                        if (com.getComId() == 1) {
                                                            com.setSort(-20);
                                                        }
                                                        comDao.update(com);
                                                        UserComponent userCom = new UserComponent(com);
                                                        AppOperationUtil.createUserCom(userCom);
                                                    }
                                                }
                                            } catch (NumberFormatException e) {
                                                e.printStackTrace();
                                                SeuLogUtil.error(e);
                                            } catch (SQLException e) {
                                                e.printStackTrace();
                                                SeuLogUtil.error(e);
                                            }
                                        }
                                    }
                                } else {
                                    // Every other entry becomes a CacheApp, and its component JSON
                                    // is kept on the app so installAppList can inspect the widgets
                                    // later.
                                    CacheApp cacheApp = JSONObjectUtil.analysisCacheApp(app);
                                    //===============
                                    // 解析组件
                                    //===============
                                    boolean isMovedToUser = false;
                                    JSONArray components = null;
                                    if (app.has("component")) {
                                        cacheApp.setJson(app.getJSONObject("component").toString());
                                        // Directory of this app's downloaded files, used to build
                                        // file URLs for local HTML components.
                                        String mTempNowAppDirectory = SettingManager.getSettingsManager(context).getAppDirectory(cacheApp.getOrginAppId());
                                        components = app.getJSONObject("component").getJSONArray("widget");
                                        for (int j = 0; j < components.length(); j++) {
                                            JSONObject component = components.getJSONObject(j);
                                            Component com = new Component();
                                            com.setComId(Long.parseLong(component.getString("id")));
                                            com.setName(component.getString("name"));
                                            com.setType(Integer.parseInt(component.getString("type")));
                                            if (component.has("fixed")) {
                                                com.setFixed(Integer.parseInt(component.getString("fixed")));
                                            }
                                            com.setIconUrl(component.getString("iconUrl"));
                                            // An empty height string is read as 0.
                                            com.setHeight(Integer.parseInt((component.getString("height") == null || component.getString("height").equals("")) ? "0" : component.getString("height")));
                                            if (com.getType() == Component.Component_LocalHtmlType) {
                                                if (component.getString("entrance").startsWith("/")) {
                                                    com.setMainUrl("file:///" + mTempNowAppDirectory + "/www" + component.getString("entrance"));
                                                    Log.e("component", "component.getMainUrl" + com.getMainUrl());
                                                } else {
                                                    com.setMainUrl("file:///" + mTempNowAppDirectory + "/www/" + component.getString("entrance"));
                                                    Log.e("component", "component.getMainUrl2" + com.getMainUrl());
                                                }
                                            } else {
                                                com.setMainUrl(component.getString("entrance"));
                                            }
                                            com.setVerticalToutchEvent(Boolean.parseBoolean(component.getString("verticalTouchEvent")));
                                            com.setAppId(cacheApp.getOrginAppId());
                                            com.setAppName(cacheApp.getAppName());
                                            // The component's own iconUrl is replaced by the app's
                                            // icon.
                                            com.setIconUrl(cacheApp.getIconUrl());
                                            // A missing index defaults to 1 here, unlike the
                                            // default of 0 in the id "0" path. A missing sort
                                            // becomes queryMaxSort() + i + 1 with i the app's
                                            // position, so max 5 and the third app (i = 2) gives 8
                                            // for all its unsorted components.
                                            if (component.has("index"))
                                                com.setState(Integer.parseInt(component.getString("index")));
                                            else
                                                com.setState(1);
                                            if (component.has("sort"))
                                                com.setSort(Integer.parseInt(component.getString("sort")));
                                            else
                                                com.setSort((AppOperationUtil.queryMaxSort() + i + 1));
                                            //控制组件位置不能进行改变
                                            if (com.getComId() == 1) {
                                                com.setSort(-20);
                                            }

                                            // 推荐应用作为用户组件保存
                                            if (com.getAppName().equals("推荐应用") && Urls.TargetType == ConfigConstant.ClientType_luas) {
                                                com.setSort(-10);
                                                com.setComId(5);
                                                UserComponent userCom = new UserComponent(com);
                                                AppOperationUtil.createUserCom(userCom);
                                                isMovedToUser = true;
                                            }
                                        }
                                    } else {
                                        cacheApp.setJson(null);
                                    }
                                    if (!isMovedToUser) {
                                        cacheApps.add(cacheApp);
                                    }
                                }
                            }
                            // All apps are saved before installation starts; an SQLException stops
                            // saving the remaining apps but the install run still gets the full
                            // list.
                            try {
                                for (CacheApp app : cacheApps) {
                                    cacheAppDao.createOrUpdate(app);
                                }
                            } catch (SQLException e) {
                                e.printStackTrace();
                                SeuLogUtil.error(e);
                            }
                            // The AsyncTask does no work in the background; it only hands the list
                            // back to the UI thread, where onPostExecute starts the install chain
                            // at index 0.
                            installCount = 0;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                                new AnonyAppInstallTask().executeOnExecutor(Executors.newCachedThreadPool(), cacheApps);
                            else
                                new AnonyAppInstallTask().execute(cacheApps);
                            // The bottom step is reported done immediately, without waiting for
                            // the installs to finish.
                            PreferenceUtil.getInstance(context).savePersistSys(init_net_bottom_tag, (long) 1);
                            InitClientConfigEvent event = new InitClientConfigEvent("ok");
                            EventBus.getDefault().post(event);
                        } else {
                            PreferenceUtil.getInstance(context).savePersistSys(init_net_bottom_tag, (long) 2);
                            InitClientConfigEvent event = new InitClientConfigEvent("ok");
                            EventBus.getDefault().post(event);
                        }
                    } catch (JSONException e) {
                        SeuLogUtil.error(e);
                    }
                } else {
                    // A null response is also recorded as status 1, so routing continues.
                    PreferenceUtil.getInstance(context).savePersistSys(init_net_bottom_tag, (long) 1);
                    InitClientConfigEvent event = new InitClientConfigEvent("ok");
                    EventBus.getDefault().post(event);
                }
                super.onSuccess(statusCode, headers, response);
            }
        });
    }

    /**
     * Routes to the next screen. It first marks the guide as not needed, then checks in priority
     * order: privacy agreement, gesture lock, fingerprint, required login, and finally the main
     * screen. Each branch finishes the welcome activity.
     */
    public void passToMainActivity() {
        PreferenceUtil.getInstance(context).savePersistSys("noNeedGuide1.5.3", "1");

        long userId = SeuMobileUtil.getCurrentUserId();
        int gestureState = 0;
        // User id 0 is treated as no user. Otherwise the gesture state comes from the JSON under
        // gestureLock plus the user id, so {"openClose":"1"} gives 1 and opens the lock screen.
        if (userId != 0) {
            String gestureLockStr = PreferenceUtil.getInstance(context).queryPersistSysString("gestureLock" + userId);
            if (gestureLockStr != null && gestureLockStr.length() > 1) {
                JSONObject json;
                try {
                    json = new JSONObject(gestureLockStr);
                    gestureState = Integer.parseInt(json.get("openClose").toString().trim());
                } catch (JSONException e) {
                    e.printStackTrace();
                    SeuLogUtil.error(e);
                }
            }
        }
        // The spinner is dismissed before leaving so it does not outlive the welcome activity.
        if (progressDialog != null)
            progressDialog.dismiss();
        User user = SeuMobileUtil.getCurrentUser();
        // 指纹登录
        boolean isFingerPassWord = PreferenceUtil.getInstance(context).queryPersistSysBoolean(SeuMobileUtil.isFingerPassWord);
        long fingerPwUserID = PreferenceUtil.getInstance(context).queryPersistSysLong(SeuMobileUtil.fingerPwUserID);

        //隐私条款用户同意
        if (!PreferenceUtil.getInstance(context).queryPersistSysBoolean(SeuMobileUtil.NEED_PRIVACY_TAG)) {
            Intent intent = new Intent(context, PrivacyAgreementActivity.class);
            context.startActivity(intent);
            context.finish();

        } else if (gestureState == 1) {
            Intent intent = new Intent(context, LockLoginActivity.class);
            context.startActivity(intent);
            context.finish();
        } else if (user != null && isFingerPassWord && fingerPwUserID == user.getId()) {
            Intent intent = new Intent(context, FingerprintIdentificationActivity.class);
            context.startActivity(intent);
            context.finish();
        } else if (Urls.MustLogin == ConfigConstant.MustLogin_Need && user == null) {
            if (Urls.TargetType == ConfigConstant.ClientType_webplus) {
                Intent intent = new Intent(context, CloudLoginActivity.class);
                context.startActivity(intent);
                context.finish();

            }else {
                Intent intent = new Intent(context, LoginActivity.class);
                context.startActivity(intent);
                context.finish();

            }

        } else {
            // Logged-in users on these two client types fetch the recommendation pop here, since
            // init fetches it only for anonymous users.
            if (SeuMobileUtil.getCurrentUser() != null&&(Urls.TargetType==ConfigConstant.ClientType_Inner46||Urls.TargetType==ConfigConstant.ClientType_seu)) {
                DialogNoticeUtil.getInstance(context).getRecommendPop();
            }
                Intent intent = new Intent(context, MainActivity.class);
                context.startActivity(intent);
                context.finish();
        }
    }

    /**
     * Stores the advert under keys suffixed with its id and records how many showings remain; an
     * advert JSON without an id clears the previous advert, so passToPopWindow goes straight to
     * routing.
     */
    private void saveForAd(JSONObject json) {
        try {
            String oldAdvertID = PreferenceUtil.getInstance(context).queryPersistSysString("POPUP_WINDOW_ID");
            if (json.has("id")) {
                Has_Advert_Tag = true;
                String advertID = json.get("id").toString();
                String adUrl = json.getString("url");
                if (json.has("imgs")) {
                    // Only the first image URL is kept.
                    String ImgUrl = String.valueOf(json.getJSONArray("imgs").get(0));
                    PreferenceUtil.getInstance(context).savePersistSys("POPUP_WINDOW_ICON_URL" + advertID, ImgUrl);
                }
                String type = json.getString("disappearType");
                int time = json.getInt("showTime");
                int count = json.getInt("showCount");
                String title = "";
                if (json.has("title"))
                    title = json.getString("title");
                // For the same advert the remaining count is showCount minus the times already
                // shown: 5 and 2 give "3", and 5 and 5 give "". showCount 0 is stored as "0". A
                // new id stores the full count.
                if (oldAdvertID.equals(advertID)) {
                    String alearyCountStr = PreferenceUtil.getInstance(context).queryPersistSysString("POPUP_WINDOW_ALREADY_COUNT_" + advertID);
                    int alreadyCount = 0;
                    if (alearyCountStr != null && alearyCountStr.trim().length() > 0)
                        alreadyCount = Integer.parseInt(alearyCountStr);
                    if (count == 0) {
                        PreferenceUtil.getInstance(context).savePersistSys("POPUP_WINDOW_COUNT_" + advertID, "" + count);
                    } else if (alreadyCount < count) {
                        PreferenceUtil.getInstance(context).savePersistSys("POPUP_WINDOW_COUNT_" + advertID, "" + (count - alreadyCount));
                    } else {
                        PreferenceUtil.getInstance(context).savePersistSys("POPUP_WINDOW_COUNT_" + advertID, "");
                    }
                } else {
                    PreferenceUtil.getInstance(context).savePersistSys("POPUP_WINDOW_COUNT_" + advertID, "" + count);
                }
                PreferenceUtil.getInstance(context).savePersistSys("POPUP_WINDOW_ID", advertID);
                PreferenceUtil.getInstance(context).savePersistSys("POPUP_WINDOW_URL_" + advertID, adUrl);
                PreferenceUtil.getInstance(context).savePersistSys("POPUP_WINDOW_TYPE_" + advertID, type);
                PreferenceUtil.getInstance(context).savePersistSys("POPUP_WINDOW_TIME_" + advertID, "" + time);
                PreferenceUtil.getInstance(context).savePersistSys("POPUP_WINDOW_TITLE_" + advertID, "" + title);
            } else {
                // Every key of the old advert is blanked, including POPUP_WINDOW_ID;
                // Has_Advert_Tag stays false, so no advert window follows.
                if (oldAdvertID.length() > 0) {
                    PreferenceUtil.getInstance(context).savePersistSys("POPUP_WINDOW_ID", "");
                    PreferenceUtil.getInstance(context).savePersistSys("POPUP_WINDOW_URL_" + oldAdvertID, "");
                    PreferenceUtil.getInstance(context).savePersistSys("POPUP_WINDOW_TYPE_" + oldAdvertID, "");
                    PreferenceUtil.getInstance(context).savePersistSys("POPUP_WINDOW_TIME_" + oldAdvertID, "");
                    PreferenceUtil.getInstance(context).savePersistSys("POPUP_WINDOW_COUNT_" + oldAdvertID, "");
                    PreferenceUtil.getInstance(context).savePersistSys("POPUP_WINDOW_TITLE_" + oldAdvertID, "");
                    PreferenceUtil.getInstance(context).savePersistSys("POPUP_WINDOW_ALREADY_COUNT_" + oldAdvertID, "");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
    }

    //===============================================================
    // 从远程网络下载文件
    //===============================================================
    private void downloadApk(String url, final File outputFile) {
        // The GET request starts before the progress dialog is built; the dialog's cancel listener
        // uses the returned handle to abort the request.
        RequestParams params = new RequestParams();
        RequestHandle handle = SeuHttpClient.getClient().get(url, params,
                new SudyFileHttpResponseHandler(outputFile) {
	                @Override
                    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                    public void onProgress(long bytesWritten,
                                           long totalSize) {
                        // Sizes are shown in kilobytes: a total of 5,242,880 bytes gives a maximum
                        // of 5120, and 1,048,576 bytes written gives progress 1024.
                        progressDialog.setProgressNumberFormat("%1d kb/%2d kb");
                        progressDialog.setMax((int) totalSize / 1024);
                        Log.e("test", "安装包大小totalSize：" + totalSize / 1024 + "kb");
                        progressDialog.setProgress((int) bytesWritten / 1024);
                        Log.e("test", "安装包大小bytesWritten：" + bytesWritten / 1024 + "kb");
                        super.onProgress(bytesWritten, totalSize);
                    }
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          File response) {
                        Log.e("devlog", "statusCode：" + statusCode);
                        progressDialog.dismiss();
                        // After a successful download the pending-upgrade mark is reset to "0" and
                        // the APK is handed to the installer.
                        if (response.exists()) {
                            PreferenceUtil.getInstance(context).savePersistSys("sudy_version", "0");
                            FileUtil.openApk(InitUtil.this.context, response);
                        }
                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, File errorResponse) {
                        // A failed download closes the dialog and continues to the advert or main
                        // routing.
                        progressDialog.dismiss();
                        passToPopWindow();
                    }
                });
        progressDialog = new ProgressDialog(context);
        progressDialog.setMax(100);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage(context.getResources().getString(
                R.string.download_tips));
        progressDialog.setIndeterminate(false);
        // The dialog can be cancelled only when the update is not forced; cancelling aborts the
        // request and continues routing.
        progressDialog.setCancelable(!forceUpdate);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(dialog -> {
            SeuHttpClient.getClient().cancel(handle);
            passToPopWindow();
        });
        progressDialog.show();
    }

    /**
     * Passes the app list from the caller to onPostExecute so the install chain starts on the UI
     * thread. The unchecked cast requires the first argument to be an ArrayList, which the
     * cacheApps list is.
     */
    class AnonyAppInstallTask extends AsyncTask<Object, String, List<CacheApp>> {
        @Override
        protected List<CacheApp> doInBackground(Object... arg0) {
            return (ArrayList<CacheApp>) arg0[0];
        }

        @Override
        protected void onPostExecute(List<CacheApp> result) {
            installAppList(result);
            super.onPostExecute(result);
        }
    }

    /**
     * Downloads the selected and unselected icon of each bar in the background. Any exception
     * stops the remaining downloads, but onPostExecute still marks the bottom data as loaded.
     */
    class CacheIconTask extends AsyncTask<Object, String, List<BottomBar>> {
        @Override
        protected List<BottomBar> doInBackground(Object... arg0) {
            List<BottomBar> result = (List<BottomBar>) arg0[0];
            try {
                for (BottomBar bar : result) {
                    ImageUtil.downImage(bar.getSelectIcon());
                    ImageUtil.downImage(bar.getUnSelectIcon());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(List<BottomBar> result) {
            super.onPostExecute(result);
            PreferenceUtil.getInstance(context).savePersistSys(enter_bottom_tag, true);
            PreferenceUtil.getInstance(context).savePersistSys("Get_Default_App_Anony_URL", "1");
        }
    }

    //bottomMenu信息解析
    public void analyzeBottomBar(Context context, JSONObject json) {
        try {
            JSONObject bottomMenu = json.getJSONObject("bottomMenu");
            if (bottomMenu.has("type")) {
                String type = bottomMenu.getString("type");
                PreferenceUtil.getInstance(context).savePersistSys(SeuMobileUtil.BottomBarType, type);
            }
            //===============
            // 解析底部栏配置
            //===============
            JSONArray array = null;
            if (bottomMenu.has("config")) {
                array = bottomMenu.getJSONArray("config");
            }
            if (array != null) {
                try {
                    bottomBarDao = DBHelper.getInstance(SeuMobileUtil.getContext()).getBottomBarDao();
                    // Rows are deleted before saving so bars missing from the response disappear.
                    // Without a config array the old rows stay.
                    bottomBarDao.executeRaw("delete from t_m_bottom_bar");
                } catch (SQLException e) {
                    e.printStackTrace();
                    SeuLogUtil.error(e);
                }
                List<BottomBar> bottomBars = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    BottomBar bar = new BottomBar();
                    bar.setId(obj.getString("name"));
                    bar.setName(obj.getString("name"));
                    if (obj.has("selectIcon"))
                        bar.setSelectIcon(Urls.URL_APP_STORE + obj.getString("selectIcon"));
                    bar.setUnSelectIcon(Urls.URL_APP_STORE + obj.getString("icon"));
                    bar.setType(obj.getString("type"));
                    bar.setSort(Integer.parseInt(obj.getString("sort")));
                    String[] Arry;
                    // A link like "inside-home" is stored as "inside" with "home" saved under the
                    // Inside key; "external-x" works the same way. Any other link is kept as
                    // given.
                    if (obj.getString("link").contains("inside")) {
                        bar.setLink("inside");
                        Arry = obj.getString("link").split("-");
                        PreferenceUtil.getInstance(context).savePersistSys("Inside", Arry[1]);
                        Log.e("devlog", "analyzeBottomBar: inside  " + Arry[1]);
                    } else if (obj.getString("link").contains("external")) {
                        bar.setLink("external");
                        Arry = obj.getString("link").split("-");
                        PreferenceUtil.getInstance(context).savePersistSys("External", Arry[1]);
                    } else {
                        bar.setLink(obj.getString("link"));
                    }
                    // Each bar is saved and collected so CacheIconTask can prefetch its icons.
                    BottomBarUtil.save(bar);
                    bottomBars.add(bar);
                }
                //缓存图标
                new CacheIconTask().execute(bottomBars);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
    }

    /**
     * Installs the apps one at a time by recursion. Each install callback advances installCount
     * and calls this method again, and "anonyHasDefaultApp" is set only after the last app. An
     * exception before an install starts ends the chain and that flag stays unset.
     */
    private void installAppList(final List<CacheApp> apps) {
        if (installCount < apps.size()) {
            final CacheApp app = apps.get(installCount);
            String json = app.getJson();
            try {
                // An app without component JSON gets an empty widget list and is installed as a
                // virtual app unless its type is PreApk.
                JSONArray components = json == null ? new JSONArray() : new JSONObject(json).getJSONArray("widget");
                int num = 0;
                for (int j = 0; j < components.length(); j++) {
                    JSONObject com = components.getJSONObject(j);
                    if (com.has("index")) {
                        if (com.getString("index").equals("1"))
                            num++;
                    }
                }
                // A real install happens when at least one widget has index "1" or the app is a
                // PreApk. For example, widgets with indexes "1" and "0" give num 1, so the app is
                // installed.
                if ((components.length() > 0 && num > 0) || app.getType() == MicroApp.AppType_PreApk) {
                    // 安装应用
                    AppOperationUtil.getInstance(
                            context, 1)
                            .setInstallListener(new AppInstallListener() {
                                @Override
                                public void onInstallSuccess() {
                                    installCount++;
                                    try {
                                        // On success the matching MicroApp row is marked
                                        // downloaded; a failure here is logged and the chain still
                                        // continues.
                                        MicroApp microApp = appDao
                                                .queryForId(app.getAppId());
                                        microApp.setDownload(true);
                                        appDao.update(microApp);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        SeuLogUtil.error(e);
                                    }
                                    installAppList(apps);
                                }

                                @Override
                                public void onInstallFailure() {
                                    super.onInstallFailure();
                                    // Clearing this flag makes the next call to
                                    // installAppAnonyFromNetAndInitBottom refetch the default apps
                                    // instead of skipping.
                                    PreferenceUtil.getInstance(context).savePersistSys("Get_Default_App_Anony_URL", "");
                                    installCount++;
                                    installAppList(apps);
                                }
                            }).installDefaultApp(app);
                } else {
                    // 创建虚拟应用
                    installCount++;
                    AppOperationUtil.installVirtualApp(app);
                    installAppList(apps);
                }
            } catch (Exception e) {
                e.printStackTrace();
                SeuLogUtil.error(e);
            }
        } else {
            PreferenceUtil.getInstance(context).savePersistSys("anonyHasDefaultApp", "1");
        }
    }

    /**
     * Refreshes only the bottom bar from the anonymous default-app endpoint. It writes no status
     * tag and posts no event, and stamps the 240-minute throttle only on a successful result.
     */
    private void initBottomBar() {
        RequestParams params = new RequestParams();
        String url = Urls.Anony_DefaultApp_Init_Bottom_Bar;
        String mobileId = SeuMobileUtil.getUserSerialNoMd5(context);
        params.put("_p", "YXM9MSZwPTEmbT1OJg__");
        params.put("mobileId", mobileId);
        params.put("mobileType", SeuMobileUtil.getPhoneModel());
        params.put("os", SeuMobileUtil.getPhoneRelease());
        params.put("clientType", "android");
        params.put("version", "1.5.3");
        SeuHttpClient.getClient().post(url, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable,
                                  JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable,
                        errorResponse);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response != null && response.getString("result").equals("1")) {
                        PreferenceUtil.getInstance(context).saveCacheSys("getInitBottomBar", System.currentTimeMillis());
                        JSONObject data = response.getJSONObject("data");
                        analyzeBottomBar(context, data);
                    }
                } catch (JSONException e) {
                    SeuLogUtil.error(e);
                }
                super.onSuccess(statusCode, headers, response);
            }
            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }
}
