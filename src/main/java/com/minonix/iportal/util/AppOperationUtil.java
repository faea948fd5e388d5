/*
 * Installs, updates, opens and uninstalls portal apps for the current user, and keeps the local
 * tables of apps, cached apps, user-app relations and components in step. An install runs
 * installApp or installDefaultApp, then doInstallApp, then downloadZip, which unpacks the archive
 * and adjusts mainUrl, then setAppComponent, getAppComponent, installToNetOrNot and
 * insertMicroApp, and ends in installListener callbacks. Updates run doUpdateApp, the UpdateApp
 * downloadZip and updateFromApp, with pending requests kept in handles. The Activity, mode,
 * progress dialog and DAOs are static and shared, so getInstance with an Activity must run before
 * any install, update or open.
 */
package com.minonix.iportal.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import androidx.collection.LongSparseArray;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.WebAppActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.DBQueryUtil;
import com.minonix.iportal.db.app.CacheApp;
import com.minonix.iportal.db.app.IportalApp;
import com.minonix.iportal.db.app.MicroApp;
import com.minonix.iportal.db.app.UpdateApp;
import com.minonix.iportal.db.app.UserMicroApp;
import com.minonix.iportal.db.index.Component;
import com.minonix.iportal.db.user.UserComponent;
import com.minonix.iportal.http.SudyFileHttpResponseHandler;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.index.IndexDefaultFragment;
import com.minonix.iportal.service.LoginService;
import com.minonix.iportal.service.download.FileDownMngr;
import com.minonix.iportal.service.ui.TransactionCount;
import com.minonix.iportal.ui.common.CommonProgressDialog;
import com.minonix.iportal.util.constant.ConfigConstant;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用操作工具类
 *
 */
@SuppressLint("DefaultLocale")
public class AppOperationUtil {

    /**
     * Single shared instance, created on the first getInstance call of any overload. Every
     * overload returns this same object, so listeners set through it stay in place for every later
     * caller.
     */
    private static AppOperationUtil util;
    /**
     * Receives success or failure for installs and updates. installApp tests it for null, but
     * doUpdateApp, the download callbacks, setAppComponent, updateFromApp and installToNet call it
     * directly, so it has to be set before those paths run.
     */
    private AppInstallListener installListener;
    private AppOpenListener openListener;
    /**
     * Activity from the most recent getInstance(Activity...) call. It serves dialogs, login and
     * install intents, the package manager and preferences. Because it is static, each such call
     * replaces it for every user of the singleton.
     */
    private static Activity activity;
    /**
     * Fetched lazily by getHelper from the context held by SeuMobileUtil, then reused for all DAO
     * lookups in this class.
     */
    private static DBHelper dbHelper;

    /**
     * Changes neither activity nor mode, so both keep the values from the last call that passed an
     * Activity.
     */
    public static AppOperationUtil getInstance() {
        if (util == null) {
            util = new AppOperationUtil();
        }
        return util;
    }

    /**
     * Cached DAOs. Most methods reassign them from getHelper before use. deleteUserMicroApp and
     * deleteUserApp(long) use userAppDao as it stands, so some earlier call must already have set
     * it.
     */
    private static Dao<MicroApp, Long> appDao;
    private static Dao<UserMicroApp, String> userAppDao;
    private Dao<CacheApp, Long> cappDao;
    private Dao<UpdateApp, Long> updateAppDao;
    private String TAG = "AppOperationUtil";
    // 应用下载对话框
    private static ProgressDialog progressDialog;
    /**
     * Holds one of the MODE_ constants. It decides whether a progress dialog is shown, how an
     * existing user relation is handled in doInstallApp, and whether setAppComponent and
     * installToNetOrNot go to the server.
     */
    public static int mode;

    /**
     * Resets mode to MODE_NORMAL on every call. A caller that needs another mode must use the
     * three-argument overload, and must call it after any other caller's getInstance(Activity).
     */
    public static AppOperationUtil getInstance(Activity mainActivity) {
        if (util == null) {
            util = new AppOperationUtil();
        }
        AppOperationUtil.activity = mainActivity;
        mode = AppOperationUtil.MODE_NORMAL;
        return util;
    }

    /**
     * Progress observers. Only the UpdateApp downloadZip notifies them, keyed by the app's
     * orginAppId as a string, with progress as a whole percentage.
     */
    private List<FileDownMngr.ProgressChange> listeners = new ArrayList<>();

    public void addListener(FileDownMngr.ProgressChange listener) {
        listeners.add(listener);
    }

    public void removeListener(FileDownMngr.ProgressChange listener) {
        listeners.remove(listener);
    }

    /**
     * Same as getInstance(Activity) but stores the given mode, which stays in force until the next
     * getInstance with an Activity or until installVirtualApp changes it.
     */
    public static AppOperationUtil getInstance(Activity mainActivity, int mode) {
        if (util == null) {
            util = new AppOperationUtil();
        }
        AppOperationUtil.activity = mainActivity;
        AppOperationUtil.mode = mode;
        return util;
    }

    private static DBHelper getHelper() {
        if (dbHelper == null) {
            dbHelper = DBHelper.getInstance(SeuMobileUtil.getContext());
        }
        return dbHelper;
    }

    /**
     * How the modes are handled in this class. NORMAL and OPEN show a download dialog. DEFAULT,
     * GENCH_OPEN and GENCH_UPDATE download silently. NORMAL, GENCH_UPDATE and GENCH_OPEN register
     * the install with the server through installToNet. DEFAULT and OPEN only insert it locally.
     * DEFAULT also parses components locally instead of requesting them, and may add the app to
     * the collection bar.
     */
    public static final int MODE_NORMAL = 0;
    public static final int MODE_DEFAULT = 1;
    public static final int MODE_OPEN = 2;
    public static final int MODE_GENCH_OPEN = 3;
    public static final int MODE_GENCH_UPDATE = 4;

    /**
     * 打开应用操作
     *
     * @param openListener
     */
    public AppOperationUtil setOpenListener(AppOpenListener openListener) {
        // Returns the shared singleton rather than this, which is the same object, so calls can be
        // chained.
        this.openListener = openListener;
        return util;
    }


    /**
     * 安装应用操作
     *
     * @param app
     */
    public void installApp(final IportalApp app) {

        // A null app is ignored without any listener callback. An app that is still being built
        // shows its forenotice and stops, also without a callback.
        if (app == null) return;
        //如果在打包中，不能安装并提示
        if (app.isBuilding()) {
            ToastUtil.show(app.getForenotice());
            return;
        }
        boolean isWifi = true;
        // 检测当前网络状态
        ConnectivityManager connMgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the install fails at once and the listener is told. Otherwise the
        // network type name is compared with "wifi" ignoring case, and any other type, such as a
        // mobile connection, asks the user first.
        NetworkInfo info = connMgr.getActiveNetworkInfo();
        if (info != null) {
            String name = info.getTypeName();
            isWifi = name.equalsIgnoreCase("wifi");
        } else {
            if (installListener != null) installListener.onInstallFailure();
            ToastUtil.show("获取网络失败，请检查网络");
            return;
        }
        // 3g网络询问
        if (isWifi) {
            doInstallApp(app);
        } else {
            // Confirming continues with the same doInstallApp call as on wifi. Cancelling reports
            // failure through installListener if one is set.
            AlertDialogUtil.confirm(activity, new AlertDialogConfirmListener() {

                @Override
                public void onConfirm() {
                    doInstallApp(app);
                }

                @Override
                public void onCancel() {
                    super.onCancel();
                    if (installListener != null) {
                        installListener.onInstallFailure();
                    }
                }
            }, false, new String[]{"您当前没有连接wifi，是否继续下载？"});
        }


    }

    /**
     * 安装应用接口
     */
    public void installToNet() {
        // Registers a device install with appId 0 and a fixed version string. The response is only
        // logged. The overload that takes an app is the one that updates local state.
        RequestParams params = new RequestParams();
        String url = Urls.Install_App_URL;
        params.put("mobileId", SeuMobileUtil.getUserSerialNoMd5(SeuMobileUtil.getContext()));
        params.put("mobileType", SeuMobileUtil.getPhoneModel());
        params.put("os", SeuMobileUtil.getPhoneRelease());
        params.put("clientType", "android");
        params.put("version", "1.5.3");
        params.put("appId", 0);
        SeuHttpClient.getClient().post(url, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // A result of "1" returns before super.onSuccess. Any other result logs the
                // server's reason and falls through to the superclass handler.
                if (response != null) {
                    try {
                        String result = response.getString("result");
                        if (result.equals("1")) {
                            return;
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
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Returns the singleton so it can be chained with setOpenListener or an install call.
     */
    public AppOperationUtil setInstallListener(AppInstallListener installListener) {
        this.installListener = installListener;
        return util;
    }


    /**
     * 打开应用操作
     *
     * @param app
     */
    public void openAppMethod(final MicroApp app) {
        // URL and local HTML apps open in WebAppActivity, which runs the open flow for its "microapp";
        // other types go through AppCollectUtil's whole open flow (login and auth check, install state, launch)
        if (app != null && (app.getType() == MicroApp.AppType_URL || app.getType() == MicroApp.AppType_LocalHtml)) {
            activity.startActivity(new Intent(activity, WebAppActivity.class).putExtra("microapp", app));
            return;
        }
        AppCollectUtil collect = AppCollectUtil.getInstance(activity);
        // Passing the open listener across means this class's callers receive the callbacks from
        // AppCollectUtil's open flow.
        collect.setOpenListener(openListener);
        collect.openAppMethod(app);
    }

    /**
     * 保存访问统计信息
     *
     * @param app
     * @param context
     */
    public static void saveVisitStatistic(MicroApp app, Context context) {
        // Sends a fire-and-forget visit record for the current user. Nothing is done with the
        // response beyond the superclass handlers.
        RequestParams params = new RequestParams();
        String url = Urls.Save_Vistit_Statistic_URL;
        long userId = SeuMobileUtil.getCurrentUserId();
        String mobileId = SeuMobileUtil.getUserSerialNoMd5(context);
        String resolution = SeuMobileUtil.getScreenSize(context);
        String netType = "";
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network type is reported by its type name, except "mobile" (any case), which is sent
        // as "GPRS". For example, WIFI is sent as "WIFI". With no active network an empty string
        // is sent.
        NetworkInfo info = connMgr.getActiveNetworkInfo();
        if (info != null) {
            netType = info.getTypeName();
            netType = netType.equalsIgnoreCase("mobile") ? "GPRS" : netType;
        }
        params.put("userId", userId);
        params.put("mobileId", mobileId);
        params.put("netType", netType);
        params.put("mobileType", "android");
        params.put("screenSize", resolution);
        params.put("appId", app.getAppId());
        params.put("clientVersion", app.getVersion());
        SeuHttpClient.getClient().post(url, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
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

    /**
     * Splits a route into a name and a query map. For example, "a/b?x=1&y=2" gives name "a/b" and
     * params {x=1, y=2}, and "a/b?x=1" gives {x=1}. A route without "?" keeps the whole string as
     * its name with null params.
     */
    public static IntentPath getIntentPath(String mainUrl) {
        IntentPath intentPath = new IntentPath();
        // 需要解析参数
        if (mainUrl.lastIndexOf("?") != -1) {
            // String.split drops trailing empty strings. So "a/b?" yields a single element and
            // takes the branch at 335, keeping the name "a/b?" with its question mark. With
            // several "?", only the text between the first and second one is parsed.
            String data[] = mainUrl.split("[?]");
            // 存在参数
            if (data.length > 1) {
                // 设置name
                intentPath.setName(data[0]);
                String params[] = null;
                String value[] = null;
                //  有两个参数
                if (data[1].lastIndexOf("&") != -1) {
                    params = data[1].split("&");
                    Map<String, String> paramMap = new HashMap<String, String>();
                    for (String string : params) {
                        // Pairs without "=" are skipped. A pair such as "k=v=w" stores only "v".
                        // If no pair survives, params are null rather than an empty map, so
                        // "a?p&q" gives null params.
                        value = string.split("=");
                        if (value.length > 1) {
                            paramMap.put(value[0], value[1]);
                        }
                    }
                    intentPath.setParams(paramMap.isEmpty() ? null : paramMap);
                }
                // 只有一个参数
                else {
                    value = data[1].split("=");
                    if (value.length > 1) {
                        Map<String, String> paramMap = new HashMap<String, String>();
                        paramMap.put(value[0], value[1]);
                        intentPath.setParams(paramMap);
                    } else {
                        intentPath.setParams(null);
                    }
                }
            }
            // 不存在参数，只有路径
            else {
                intentPath.setName(mainUrl);
                intentPath.setParams(null);
            }
        }
        // 不存在参数，只有路径
        else {
            intentPath.setName(mainUrl);
            intentPath.setParams(null);
        }


        return intentPath;
    }


    /**
     * Sets the static mode to MODE_DEFAULT for every later caller too, then adds the cached app to
     * the collection bar where allowed, then records it as installed without downloading anything.
     */
    public static void installVirtualApp(CacheApp app) {
        mode = AppOperationUtil.MODE_DEFAULT;
        int sort = app.getSort();
        List<CacheApp> cacheApps = AppCollectUtil.listCollect();
        //如果Urls.TargetType为271，那么只有不带卡片的应用才添加到收藏栏
        if (Urls.TargetType == ConfigConstant.ClientType_fvti) {
            String json = app.getJson();
            if (json != null) {
                try {
                    JSONObject object = new JSONObject(json);
                    JSONArray jsonArray = object.getJSONArray("widget");
                    if (jsonArray.length() == 0) {
                        if (mode == AppOperationUtil.MODE_DEFAULT)
                            if (app.getCanEnter() == 1) //canEnter等于1表示可以添加到收藏栏
                                AppCollectUtil.save(app);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SeuLogUtil.error(e);
                }
            }
        } else if (mode == MODE_DEFAULT && cacheApps.size() < 15 || Urls.AppStyle != ConfigConstant.AppStyle_shtvu)
            if (app.getCanEnter() == 1) //canEnter等于1表示可以添加到收藏栏
                AppCollectUtil.save(app);

        // queryUserApp matches any user's relation to this app version. If one exists, the
        // MicroApp row is assumed to be present and only the current user's relation is written.
        List<UserMicroApp> userApps = queryUserApp(app.getAppId());
        if (userApps.size() > 0) {
            createUserApp(app);
            return;
        }
        try {
            // The app row is stored with download false and state 1. A later real install through
            // insertMicroApp sets download to true on the same appId.
            MicroApp microApp = copyCacheApp2MicroApp(app);
            microApp.setDownload(false);
            microApp.setState(1);
            if (appDao == null) {
                appDao = getHelper().getMicroAppDao();
            }
            appDao.createOrUpdate(microApp);
            createUserApp(app);
        } catch (Exception e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
    }

    /**
     * Goes straight to doInstallApp, so the building check, the network check and the non-wifi
     * prompt in installApp are skipped.
     */
    public void installDefaultApp(IportalApp app) {
        Log.e("yang", "yang 默然安装应用真安装" + app.getAppName());
        doInstallApp(app);
    }

    /**
     * 查询一个原生应用对应的用户信息
     *
     * @param appId
     * @return
     */
    public static LongSparseArray<Long> queryUser(long appId) {
        // Used as a set of user ids: every value is 0L and only the keys carry data. Rows are
        // matched on the "appId" column. On a SQL error the empty or partly filled array is
        // returned.
        LongSparseArray<Long> users = new LongSparseArray<Long>();
        try {
            Dao<UserMicroApp, String> userAppDao = getHelper().getUserMicroAppDao();
            QueryBuilder<UserMicroApp, String> builder = userAppDao.queryBuilder();
            Where<UserMicroApp, String> where = builder.where();
            where.eq("appId", appId);
            List<UserMicroApp> userApps = builder.query();
            for (UserMicroApp userMicroApp : userApps) {
                users.put(userMicroApp.getUserId(), 0L);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
        return users;
    }

    /**
     * 更新应用方法
     *
     * @param app
     */

    public void doUpdateApp(final UpdateApp app) {
        // 登录应用检测登录状态
        if (app.getAuthType() != IportalApp.AUTHTYPE_ANONYMOUS
                && app.getAuthType() != IportalApp.AUTHTYPE_TRUSTEDANONYMOUS
                && SeuMobileUtil.getCurrentUser() == null) {
            SeuMobileUtil.startLoginActivity(activity);
            installListener.onInstallFailure();
            return;
        }
        String downloadUrl = app.getDownloadUrl();
        String dirPath = SettingManager.DIALOG_OTHER_APK_PATH;
        String fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/"));
        String filePath = dirPath + fileName;

        if (filePath.endsWith(".zip")) {
            File downLoadFile = new File(filePath);
            File parentDirectory = downLoadFile.getParentFile();
            if (!parentDirectory.exists()) {
                parentDirectory.mkdirs();
            }
            downloadZip(downloadUrl, downLoadFile, app);
        }
        return;
    }


    /**
     * Apps that need login and have no current user open the login screen and return without
     * notifying installListener. The permission check below runs only when the persisted
     * "appListType" preference is "3".
     */
    private void doInstallApp(final IportalApp app) {
        // 登录应用检测登录状态
        if (app.getAuthType() != IportalApp.AUTHTYPE_ANONYMOUS
                && app.getAuthType() != IportalApp.AUTHTYPE_TRUSTEDANONYMOUS) {
            if (SeuMobileUtil.getCurrentUser() == null) {
                SeuMobileUtil.startLoginActivity(activity);
                return;
            }

            if (PreferenceUtil.getInstance(activity).queryPersistSysString("appListType").equals("3")) {
                // 检查权限
                if (app.getPermissions() == null || app.getPermissions().equals("")) {
                    // 空权限直接安装
                } else if (app.getPermNames().toLowerCase().contains("anonymous".toLowerCase())) {
                    // anonymous 直接安装
                } else if (!SystemConfigUtil.getInstance(activity).hasAppInstallPerm(app.getPermNames())) {
                    // 其他权限不能安装
                    ToastUtil.show("此应用只有" + app.getPermDisplayNames() + "可以安装！");
                    return;
                }
            }
        }

        // Downloads are written under external storage, so anything but MEDIA_MOUNTED stops the
        // install without a listener callback.
        String status = Environment.getExternalStorageState();
        // 检查sd是否可用
        if (!status.equals(Environment.MEDIA_MOUNTED)) {
            ToastUtil.show("内存卡不可用,应用安装失败！");
            return;
        }
        int sort = app.getSort();

        List<CacheApp> cacheApps = AppCollectUtil.listCollect();

        //如果Urls.TargetType为271，那么只有不带卡片的应用才添加到收藏栏
        if (Urls.TargetType == ConfigConstant.ClientType_fvti) {
            String json = app.getJson();
            if (json != null) {
                try {
                    JSONObject object = new JSONObject(json);
                    JSONArray jsonArray = object.getJSONArray("widget");
                    if (jsonArray.length() == 0) {
                        if (mode == AppOperationUtil.MODE_DEFAULT) AppCollectUtil.save(app);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SeuLogUtil.error(e);
                }
            }
        }

        else if (Urls.InCollect == ConfigConstant.InCollect_NotNeed) {
            String json = app.getJson();
            if (json != null) {
                try {
                    JSONObject object = new JSONObject(json);
                    JSONArray jsonArray = object.getJSONArray("widget");
                    if (jsonArray.length() == 0) {
                        if (mode == AppOperationUtil.MODE_DEFAULT) AppCollectUtil.save(app);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SeuLogUtil.error(e);
                }
            }
        } else if (mode == MODE_DEFAULT && cacheApps.size() < 12&&app.getCanEnter() == 1&&!IndexDefaultFragment.isNotFirst ){
                Log.e("jyang","默认安装阶段getCanEnter："+app.getCanEnter());
                AppCollectUtil.save(app);

        }

        // Uses any user's relation to this version. NORMAL writes the current user's relation,
        // reports success and skips the download. GENCH_UPDATE does the same. DEFAULT writes the
        // relation, parses components on first run, then still downloads. OPEN and GENCH_OPEN skip
        // the relation and download.
        List<UserMicroApp> userApps = queryUserApp(app.getAppId());

        if (userApps.size() > 0) {
            if (mode != MODE_OPEN && mode != MODE_GENCH_OPEN) {
                //先保存用户关系
                createUserApp(app);
                if (mode == MODE_NORMAL) {
                    installListener.onInstallSuccess();
                    return;
                } else if (mode == MODE_DEFAULT) {
                    Log.i("jyang", "默认安装卡片：" + app.getAppName());
                    if (!IndexDefaultFragment.isNotFirst){
                        JSONObjectUtil.analysisAppCom(activity, app, null);
                    }
                } else {
                    installListener.onInstallSuccess();
                    return;
                }
            }
        }
        // Same path derivation as doUpdateApp. Only a URL ending in .zip is fetched, so other URLs
        // end the install without a callback.
        String downloadUrl = app.getDownloadUrl();
        String dirPath = SettingManager.DIALOG_OTHER_APK_PATH;
        String fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/"));
        String filePath = dirPath + fileName;

        if (filePath.endsWith(".zip")) {

            File downLoadFile = new File(filePath);
            File parentDirectory = downLoadFile.getParentFile();
            if (!parentDirectory.exists()) {
                parentDirectory.mkdirs();
            }
            downloadZip(downloadUrl, downLoadFile, app);
        }
        return;
    }

    /**
     * 根据Application创建组件关系
     *
     * @param appId
     */
    private static void createCurrentUserCom(long appId) {
        List<Component> coms = queryAllComponent(appId);
        for (Component com : coms) {
            UserComponent userCom = new UserComponent(com);
            userCom.setFixed(0);
            AppOperationUtil.createUserCom(userCom);
        }
    }

    /**
     * 将组件分配给当前用户
     *
     * @param userCom
     */
    public static void createUserCom(UserComponent userCom) {
        // createOrUpdate writes by the relation's id, so calling it again for an existing
        // component replaces the row instead of adding a duplicate.
        try {
            Dao<UserComponent, String> userComDao = getHelper().getUserComDao();
            userComDao.createOrUpdate(userCom);
        } catch (SQLException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
    }

    /**
     * 根据应用id查询其所有组件
     *
     * @param appId
     * @return
     */
    private static List<Component> queryAllComponent(long appId) {
        // Returns the components whose appId matches, an empty list when there are none, and null
        // after a SQL error.
        List<Component> coms = null;
        try {
            Dao<Component, Long> comDao = getHelper().getComponentDao();
            QueryBuilder<Component, Long> builder = comDao.queryBuilder();
            Where<Component, Long> where = builder.where();
            where.eq("appId", appId);
            coms = builder.query();
            return coms;
        } catch (SQLException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }

        return coms;
    }

    /**
     * Handle of the most recent zip download, install or update. Each download overwrites it, so
     * removeHandle can cancel only the latest one. Per-app update handles are kept in handles
     * instead.
     */
    private static RequestHandle appInstallHandler;
    public static RequestHandle appOpenHandler;  //打开应用的句柄，用于取消请求


    /**
     * 下载应用zip包并安装
     */
    private void downloadZip(String routeUrl, File downLoadFile, final IportalApp app) {
        RequestParams params = new RequestParams();
        final String url = routeUrl;

        // The file handler writes the response straight into downLoadFile. The handle returned by
        // get is kept so the progress dialog and removeHandle can cancel the request.
        appInstallHandler = SeuHttpClient.getClient().get(url, params, new SudyFileHttpResponseHandler(downLoadFile) {
            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
                if (progressDialog != null) {
                    progressDialog.setProgressNumberFormat("%1d kb/%2d kb");
                    // The casts bind before the division, so the long is cut to int and then
                    // divided by 1024. For example, 3145728 bytes gives a maximum of 3072 and the
                    // dialog shows "x kb/3072 kb".
                    progressDialog.setMax((int) totalSize / 1024);
                    progressDialog.setProgress((int) bytesWritten / 1024);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {

                // The dialog is closed before the file check, so a missing file only logs and
                // returns, with no listener callback.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!file.exists()) {
                    Log.e("app install download", "下载app未成功");
                    return;
                }
                String loaclUrl;
                //点击安装之后清除该应用老文件
                SettingManager sm = SettingManager.getSettingsManager(activity);
                String path = sm.getAppDirectory(app.getOrginAppId());
                File f = new File(path);
                SeuUtil.clearFiles(f);
                try {
                    ZipUtil.UnZipFolder(file, path);
                    appDao = getHelper().getMicroAppDao();

                    // NativeApk: Download starts an installer for every .apk or .APK in the top
                    // level of the unpacked folder. Register checks that the package named by
                    // installUrl is present. External fetches a separate APK from externalUrl.
                    // Each path reaches setAppComponent, for External only after the APK arrives.
                    if (app.getType() == MicroApp.AppType_NativeApk) {
                        if (app.getInstallMode() != null && app.getInstallMode().equals(MicroApp.Install_Mode_Download)) {   //直接安装
                            File f1 = new File(path);
                            if (f1.exists() && f1.isDirectory()) {
                                File[] files = f1.listFiles();
                                for (File file2 : files) {
                                    if (file2.getName().endsWith(".apk") || file2.getName().endsWith(".APK")) {
                                        openApk(file2, app);
                                    }
                                }
                            }
                        } else if (app.getInstallMode() != null && app.getInstallMode().equals(MicroApp.Install_Mode_Register)) {    //判断有无安装
                            String packageName = app.getInstallUrl();
                            PackageInfo packageInfo = null;
                            try {
                                packageInfo = activity.getPackageManager().getPackageInfo(packageName, 0);
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                                SeuLogUtil.error(e);
                            }
                            // A package that is not installed shows a toast and ends the flow
                            // without notifying installListener.
                            if (packageInfo == null) {
                                ToastUtil.show("应用未找到！");
                                return;
                            }
                            setAppComponent(app);
                            return;
                        } else if (app.getInstallMode() != null && app.getInstallMode().equals(MicroApp.Install_Mode_External)) {    //请求安装包
                            String externalUrl = app.getExternalUrl();
                            String dirPath = SettingManager.DIALOG_OTHER_APK_PATH;
                            String fileName = externalUrl.substring(externalUrl.lastIndexOf("/"));
                            String filePath = dirPath + fileName;
                            File downLoadFile = new File(filePath);

                            File parentDirectory = downLoadFile.getParentFile();
                            if (!parentDirectory.exists()) {
                                parentDirectory.mkdirs();
                            }
                            downloadApk(externalUrl, downLoadFile, app);
                        }
                    }    //判断是不是本地H5
                    else if (app.getType() == MicroApp.AppType_LocalHtml) {
                        if (app.getMainUrl().length() > 0 && !app.getMainUrl().startsWith("file:")) {
                            if (app.getMainUrl().startsWith("/")) {
                                loaclUrl = path + "/www" + app.getMainUrl();
                                app.setMainUrl("file:///" + loaclUrl);
                                Log.e("text", "loaclUrl:" + app.getMainUrl());
                            } else {
                                loaclUrl = path + "/www/" + app.getMainUrl();
                                app.setMainUrl("file:///" + loaclUrl);
                                Log.e("text", "loaclUrl:" + app.getMainUrl());
                            }
                        }
                        setAppComponent(app);
                    }    //判断是不是原生内部原生Activity
                    else if (app.getType() == MicroApp.AppType_PreApk) {
                        if (app.getMainUrl().equals("iportal://app?id=1")) {
                            app.setMainUrl("com.minonix.iportal.app.publisharticle.ArticleSiteSelectActivity");
                        }
                        else if (app.getMainUrl().equals("iportal://app?id=2")) {
                            if (Urls.NanWaiTeacher == ConfigConstant.NanWaiTeacher_Not)
                                app.setMainUrl("com.minonix.iportal.app.contact.ContactActivity");
                        }
                        else if (app.getMainUrl().equals("iportal://app?id=3")) {
                            app.setMainUrl("com.minonix.iportal.news.NewsSiteSelectActivity");
                        }
                        setAppComponent(app);
                    }    //reactNative
                    else if (app.getType() == MicroApp.AppType_ReactNative) {
                        // The main URL is prefixed with the unpack directory. For example,
                        // "/index.bundle" under D becomes D + "/index.bundle". This branch does
                        // not call setAppComponent, so no listener callback follows from it.
                        if (app.getMainUrl().length() > 0) {
                            loaclUrl = path + app.getMainUrl();
                            app.setMainUrl(loaclUrl);
                        }
                    }
                    else {
                        setAppComponent(app);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SeuLogUtil.error(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, File file) {
                super.onFailure(statusCode, headers, error, file);

                // Failure and cancellation both close the dialog and report failure, so
                // installListener must be non-null by this point.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                installListener.onInstallFailure();
            }

            @Override
            public void onCancel() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                installListener.onInstallFailure();
                super.onCancel();
            }
        });
        // The dialog is created after the request has started, so it can be given the handle.
        // Silent modes null the field so the callbacks above skip all dialog work.
        if (mode != MODE_DEFAULT && mode != MODE_GENCH_OPEN &&
                mode != MODE_GENCH_UPDATE // 更新应用不用显示下载对话框
                ) {
            progressDialog = CommonProgressDialog.createDownloadProgressDialog(activity, progressDialog, app.getAppName(), appInstallHandler);
        } else {
            progressDialog = null;
        }
    }


    /**
     * 下载更新应用的zip包并更新
     */
    private void downloadZip(String routeUrl, File downLoadFile, final UpdateApp app) {
        // Only one update download per orginAppId can be in flight. A second call for the same app
        // returns at once, with no callback, until the entry is removed on success, failure or
        // cancel.
        if (handles.containsKey(app.getOrginAppId() + "")) {
            return;
        }
        RequestParams params = new RequestParams();
        // 15 * 1000, that is 15000, is passed to setOvertime on this update request. The install
        // download sets no such value.
        params.setOvertime(15*1000);
        final String url = routeUrl;

        appInstallHandler = SeuHttpClient.getClient().get(url, params, new SudyFileHttpResponseHandler(downLoadFile) {
            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
                if (progressDialog != null) {
                    progressDialog.setProgressNumberFormat("%1d kb/%2d kb");
                    progressDialog.setMax((int) totalSize / 1024);
                    progressDialog.setProgress((int) bytesWritten / 1024);
                }
                // Whole percentage sent to every progress listener. For example, 512 of 2048 bytes
                // gives 0.25 * 100 = 25.
                int progress = (int) (bytesWritten / (double) totalSize * 100);
                Iterator<FileDownMngr.ProgressChange> iterator = listeners.iterator();
                while (iterator.hasNext()) {
                    FileDownMngr.ProgressChange listener = iterator.next();
                    listener.onProgressChange(app.getOrginAppId() + "", progress);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                // Listeners hear success as soon as the HTTP transfer ends, before the file check,
                // the unpack and the database update below.
                Iterator<FileDownMngr.ProgressChange> iterator = listeners.iterator();
                while (iterator.hasNext()) {
                    FileDownMngr.ProgressChange listener = iterator.next();
                    listener.onSuccess(app.getOrginAppId() + "");
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!file.exists()) {
                    Log.e("更新安装app", "下载app未成功");
                    ToastUtil.show("更新文件未下载成功");
                    return;
                }
                String loaclUrl;
                SettingManager sm = SettingManager.getSettingsManager(activity);
                //以orginAppId作为文件夹的命名，先清除老文件
                String path = sm.getAppDirectory(app.getOrginAppId());
                File f = new File(path);
                SeuUtil.clearFiles(f);
                try {
                    ZipUtil.UnZipFolder(file, path);
                    appDao = getHelper().getMicroAppDao();

                    // Mirrors the install unpacking but never calls setAppComponent, and PreApk
                    // id=2 is always swapped here. The adjusted UpdateApp is then written through
                    // updateFromApp, which requests components and so leads to the success
                    // callback.
                    if (app.getType() == MicroApp.AppType_NativeApk) {
                        if (app.getInstallMode() != null && app.getInstallMode().equals(MicroApp.Install_Mode_Download)) {    //直接安装
                            File f1 = new File(path);
                            if (f1.exists() && f1.isDirectory()) {
                                File[] files = f1.listFiles();
                                for (File file2 : files) {
                                    if (file2.getName().endsWith(".apk") || file2.getName().endsWith(".APK")) {
                                        openApk(file2, app);
                                    }
                                }
                            }
                        } else if (app.getInstallMode() != null && app.getInstallMode().equals(MicroApp.Install_Mode_Register)) {    //判断有无安装
                            String packageName = app.getInstallUrl();
                            PackageInfo packageInfo = null;
                            try {
                                packageInfo = activity.getPackageManager().getPackageInfo(packageName, 0);
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                                SeuLogUtil.error(e);
                            }
                            if (packageInfo == null) {
                                ToastUtil.show("应用未找到！");
                                return;
                            }
                        } else if (app.getInstallMode() != null && app.getInstallMode().equals(MicroApp.Install_Mode_External)) {    //请求安装包
                            String externalUrl = app.getExternalUrl();
                            String dirPath = SettingManager.DIALOG_OTHER_APK_PATH;
                            String fileName = externalUrl.substring(externalUrl.lastIndexOf("/"));
                            String filePath = dirPath + fileName;
                            File downLoadFile = new File(filePath);
                            File parentDirectory = downLoadFile.getParentFile();
                            if (!parentDirectory.exists()) {
                                parentDirectory.mkdirs();
                            }
                            downloadApk(externalUrl, downLoadFile, app);
                        }
                    } else if (app.getType() == MicroApp.AppType_LocalHtml) {
                        if (app.getMainUrl().length() > 0 && !app.getMainUrl().startsWith("file:")) {
                            if (app.getMainUrl().startsWith("/")) {
                                loaclUrl = path + "/www" + app.getMainUrl();
                                app.setMainUrl("file:///" + loaclUrl);
                            } else {
                                loaclUrl = path + "/www/" + app.getMainUrl();
                                app.setMainUrl("file:///" + loaclUrl);
                            }
                        }
                    } else if (app.getType() == MicroApp.AppType_PreApk) {
                        if (app.getMainUrl().equals("iportal://app?id=1")) {
                            app.setMainUrl("com.minonix.iportal.app.publisharticle.ArticleSiteSelectActivity");
                        }
                        else if (app.getMainUrl().equals("iportal://app?id=2")) {
                            app.setMainUrl("com.minonix.iportal.app.contact.ContactActivity");
                        }
                        else if (app.getMainUrl().equals("iportal://app?id=3")) {
                            app.setMainUrl("com.minonix.iportal.news.NewsSiteSelectActivity");
                        }
                    } else if (app.getType() == MicroApp.AppType_ReactNative) {
                        if (app.getMainUrl().length() > 0) {
                            loaclUrl = path + app.getMainUrl();
                            app.setMainUrl(loaclUrl);
                        }
                    }

                    updateFromApp(app);

                } catch (Exception e) {
                    e.printStackTrace();
                    SeuLogUtil.error(e);
                }
                //下载成功后删除句柄列表
                if (handles.containsKey(app.getOrginAppId() + "")) {
                    handles.remove(app.getOrginAppId() + "");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, File file) {
                super.onFailure(statusCode, headers, error, file);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Listeners are told the orginAppId of the failed download, and the handle is
                // dropped so that a retry is accepted.
                installListener.onInstallFailure();
                Iterator<FileDownMngr.ProgressChange> iterator = listeners.iterator();
                while (iterator.hasNext()) {
                    FileDownMngr.ProgressChange listener = iterator.next();
                    listener.onFailure(app.getOrginAppId() + "");
                }
                if (handles.containsKey(app.getOrginAppId() + "")) {
                    handles.remove(app.getOrginAppId() + "");
                }
            }

            @Override
            public void onCancel() {
                super.onCancel();
                handles.remove(app.getOrginAppId() + "");
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                installListener.onInstallFailure();
            }
        });
        if (mode != MODE_DEFAULT && mode != MODE_GENCH_OPEN &&
                mode != MODE_GENCH_UPDATE // 更新应用不用显示下载对话框
                ) {
            progressDialog = CommonProgressDialog.createDownloadProgressDialog(activity, progressDialog, app.getName(), appInstallHandler);
        } else {
            progressDialog = null;
        }
        // Recorded under the same orginAppId string that the guard at 772 checks and that the
        // callbacks and uninstallApp remove.
        handles.put(app.getOrginAppId() + "", appInstallHandler);

    }

    /**
     * Pending update downloads, keyed by orginAppId as a decimal string. uninstallApp uses it to
     * cancel a download for an app being removed.
     */
    private static Map<String, RequestHandle> handles = new HashMap<String, RequestHandle>();

    /**
     * Cancels only the latest download in appInstallHandler. For an update download, its onCancel
     * then removes the handles entry and reports failure.
     */
    public static void removeHandle() {
        if (appInstallHandler != null)
            appInstallHandler.cancel(true);
    }

    /**
     * UserMicroApp ids have the form userId_appId. For user 7 and app 12 the row is "7_12". A
     * missing row is left alone, and a SQL error is only logged.
     */
    public static void setUserAppIndex(long appId, boolean isIndex) {
        try {
            userAppDao = getHelper().getUserMicroAppDao();
            UserMicroApp userMicroApp = userAppDao.queryForId(SeuMobileUtil.getCurrentUserId() + "_" + appId);
            if (userMicroApp != null) {
                userMicroApp.setIndex(isIndex);
                userAppDao.update(userMicroApp);
            }
        } catch (SQLException e) {
            SeuLogUtil.error(e);
        }
    }

    /**
     * Same id lookup as setUserAppIndex. Only indexSort is changed, and nothing happens when the
     * current user has no relation.
     */
    public static void setUserAppIndexSort(long appId, int indexSort) {
        try {
            userAppDao = getHelper().getUserMicroAppDao();
            UserMicroApp userMicroApp = userAppDao.queryForId(SeuMobileUtil.getCurrentUserId() + "_" + appId);
            if (userMicroApp != null) {
                userMicroApp.setIndexSort(indexSort);
                userAppDao.update(userMicroApp);
            }
        } catch (SQLException e) {
            SeuLogUtil.error(e);
        }
    }

    /** Whether the current user has installed this app version. */
    public static boolean checkState(long appVersionId) {
        List<UserMicroApp> userApps = queryCurrentUserApp(appVersionId);
        // queryCurrentUserApp returns null after a SQL error, so that case counts as not
        // installed.
        return userApps != null && userApps.size() > 0;
    }

    /** Whether the current user has another version of the app installed. */
    public static boolean hasInstallOldVersion(IportalApp app) {
        // load looks up the current user's relation by the app's orginAppId and returns the
        // version it points to. Any other appId than this app's means a different version is
        // installed.
        MicroApp installed = load(app.getOrginAppId());
        return installed != null && installed.getAppId() != app.getAppId();
    }

    /** The installed app of this version, null when the current user has not installed it. */
    public static MicroApp loadVersion(long appVersionId) {
        try {
            // The app table is read only when the current user has a relation to that version. A
            // SQL error is logged and gives null.
            return checkState(appVersionId) ? getHelper().getMicroAppDao().queryForId(appVersionId) : null;
        } catch (SQLException e) {
            SeuLogUtil.error(e);
            return null;
        }
    }

    /** The current user's apps that are not fixed (default) ones, in the user's order. */
    public static List<MicroApp> listButDefault() {
        return listFixed(0);
    }

    /** The current user's fixed (default) apps, in the user's order. */
    public static List<MicroApp> listDefault() {
        return listFixed(1);
    }

    /**
     * Joins the user's relations to app rows, keeps rows with a non-empty mainUrl and the given
     * fixed flag, and orders them by the relation's sort, ascending. The user id and the flag are
     * bound as strings.
     */
    private static List<MicroApp> listFixed(int fixed) {
        String sql = "select a.* from t_m_microapp a, t_m_user_microapp ua where ua.appVersionId=a.appId and ua.userId=? and ua.fixed=? and a.mainUrl <>'' order by ua.sort ";
        return new ArrayList<MicroApp>(DBQueryUtil.list(sql, MicroApp.class, SeuMobileUtil.getCurrentUserId() + "", fixed + ""));
    }

    /**
     * createOrUpdate writes the changed sort back under the same id. The lookup assumes the
     * current user already has a relation to this app.
     */
    public static void setUserAppSort(long appId, long sort) {
        try {
            userAppDao = getHelper().getUserMicroAppDao();
            UserMicroApp userMicroApp = userAppDao.queryForId(SeuMobileUtil.getCurrentUserId() + "_" + appId);
            userMicroApp.setSort(sort);
            userAppDao.createOrUpdate(userMicroApp);
        } catch (SQLException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
    }

    /**
     * 根据app构造参数
     *
     * @param app
     * @param mainUrl
     * @param context
     * @return
     */
    public static ParameterMap constructUrlParams(MicroApp app, String mainUrl, Context context) {
        // Returns whatever buildSignUrlParam builds for the app and context, or null when it
        // builds nothing.
        ParameterMap urlParams = SeuMobileUtil.buildSignUrlParam(context, app);
        if (null == urlParams)
            return null;
        return urlParams;
    }


    /**
     * Reads the current user's index components by descending sort and returns the first one's
     * sort. The default of 10 is returned when there is none or when the query fails.
     */
    public static int queryMaxSort() {
        try {
            Dao<UserComponent, String> userComDao = getHelper().getUserComDao();
            QueryBuilder<UserComponent, String> builder = userComDao.queryBuilder();
            builder.orderBy("sort", false);
            Where<UserComponent, String> where = builder.where();
            where.eq("userId", SeuMobileUtil.getCurrentUserId() + "").and().eq("isIndex", true);
            UserComponent com = builder.queryForFirst();

            if (com != null) {
                return com.getSort();
            }
        } catch (SQLException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
        return 10;
    }

    /**
     * 打开安装sd卡里面的apk
     *
     * @param file
     * @param app
     */
    private void openApk(File file, UpdateApp app) {
        // Copies the unpacked APK into the shared APK folder under its own name and starts the
        // installer on the copy. A failed copy is logged, and the installer is still asked to open
        // the target path.
        String targetFilePath = SettingManager.DIALOG_OTHER_APK_PATH + "/" + file.getName();
        File tempFile = new File(targetFilePath);
        File parentDirectory = tempFile.getParentFile();
        if (!parentDirectory.exists()) {
            parentDirectory.mkdirs();
        }
        try {
            FileUtil.copyFile(file, tempFile);
        } catch (IOException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
        FileUtil.openApk(activity, tempFile);
    }

    /**
     * 打开安装sd卡里面的apk
     *
     * @param file
     * @param app
     */
    private void openApk(File file, IportalApp app) {
        // Same copy-and-install as the UpdateApp overload, then setAppComponent runs at once,
        // without waiting for the system installer to finish.
        String targetFilePath = SettingManager.DIALOG_OTHER_APK_PATH + "/" + file.getName();
        File tempFile = new File(targetFilePath);
        File parentDirectory = tempFile.getParentFile();
        if (!parentDirectory.exists()) {
            parentDirectory.mkdirs();
        }
        try {
            FileUtil.copyFile(file, tempFile);
        } catch (IOException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
        FileUtil.openApk(activity, tempFile);
        setAppComponent(app);
    }

    /**
     * DEFAULT mode builds components locally from the app alone, stores the app and reports
     * success without contacting the server. Every other mode requests components, which continues
     * to installToNetOrNot.
     */
    private void setAppComponent(IportalApp app) {
        if (mode == MODE_DEFAULT) {
            JSONObjectUtil.analysisAppCom(activity, app, null);
            insertMicroApp(app);
            installListener.onInstallSuccess();
        }
        else {
            // 向服务器请求应用组件
            getAppComponent(app);
        }
    }

    /**
     * Shows a dialog without a cancel handle. On success it only opens the installer for NativeApk
     * apps in External mode. It updates no tables and never calls installListener, not even on
     * failure.
     */
    private void downloadApk(String routeUrl, File downLoadFile, final UpdateApp app) {
        if (mode != MODE_DEFAULT && mode != MODE_GENCH_OPEN &&
                mode != MODE_GENCH_UPDATE // 更新应用不用显示下载对话框
                ) {
            progressDialog = CommonProgressDialog.createDownloadProgressDialog(activity, progressDialog, app.getName());
        } else {
            progressDialog = null;
        }

        RequestParams params = new RequestParams();
        SeuHttpClient.getClient().get(routeUrl, params, new SudyFileHttpResponseHandler(downLoadFile) {

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);

                if (progressDialog != null) {
                    progressDialog.setProgressNumberFormat("%1d kb/%2d kb");
                    progressDialog.setMax((int) totalSize / 1024);
                    progressDialog.setProgress((int) bytesWritten / 1024);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (file.exists()) {
                    try {
                        if (app.getType() == MicroApp.AppType_NativeApk) {
                            if (app.getInstallMode() != null && app.getInstallMode().equals(MicroApp.Install_Mode_External)) {
                                FileUtil.openApk(activity, file);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        SeuLogUtil.error(e);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, File file) {
                super.onFailure(statusCode, headers, error, file);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

        });

    }


    /**
     * Like the UpdateApp overload, except that a successful External APK download also runs
     * setAppComponent, which carries on the install registration.
     */
    private void downloadApk(String routeUrl, File downLoadFile, final IportalApp app) {
        if (mode != MODE_DEFAULT && mode != MODE_GENCH_OPEN &&
                mode != MODE_GENCH_UPDATE // 更新应用不用显示下载对话框
                ) {
            progressDialog = CommonProgressDialog.createDownloadProgressDialog(activity, progressDialog, app.getAppName());
        } else {
            progressDialog = null;
        }

        RequestParams params = new RequestParams();
        SeuHttpClient.getClient().get(routeUrl, params, new SudyFileHttpResponseHandler(downLoadFile) {

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);

                if (progressDialog != null) {
                    progressDialog.setProgressNumberFormat("%1d kb/%2d kb");
                    progressDialog.setMax((int) totalSize / 1024);
                    progressDialog.setProgress((int) bytesWritten / 1024);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (file.exists()) {
                    try {
                        if (app.getType() == MicroApp.AppType_NativeApk) {
                            if (app.getInstallMode() != null && app.getInstallMode().equals(MicroApp.Install_Mode_External)) {
                                FileUtil.openApk(activity, file);
                                setAppComponent(app);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        SeuLogUtil.error(e);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, File file) {
                super.onFailure(statusCode, headers, error, file);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

        });

    }

    /**
     * 删除当前用户与指定应用版本的关系
     *
     * @param appId
     */
    public static void deleteUserMicroApp(long appId) {
        // Deletes the current user's relations to this app version, matched on appVersionId. It
        // uses the cached userAppDao, which an earlier call in this class must have set.
        try {
            List<UserMicroApp> userApps = userAppDao.queryBuilder().where()
                    .eq("appVersionId", appId).and()
                    .eq("userId", SeuMobileUtil.getCurrentUserId())
                    .query();
            for (UserMicroApp userApp : userApps) {
                deleteUserApp(userApp);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
    }

    /**
     * Moves an installed app to its new version in two phases, the cached-app row and then the
     * MicroApp row with its relations. The success callback comes later, from the component
     * request started at the end.
     */
    private void updateFromApp(UpdateApp up) {
        //获取旧应用
        long oldId = up.getOldAppId();
        Log.e("gengxi", "gengxin卡片的appid" + oldId);
        try {
            cappDao = getHelper().getCacheAppDao();
            List<CacheApp> oldApp = new ArrayList<CacheApp>();
            // Takes the cached row with this orginAppId that has the lowest sort. If there is
            // none, the method reports failure and returns, and the MicroApp phase below is
            // skipped.
            oldApp.addAll(DBQueryUtil.list("select a.* from t_m_cacheapp a where a.orginAppId=? order by a.sort ", CacheApp.class, up.getOrginAppId() + ""));
            if (oldApp.size() <= 0) {
                installListener.onInstallFailure();
                return;
            }
            //获取缓存的第一条数据
            CacheApp cacheApp = oldApp.get(0);
            cacheApp.setUpdateTime(System.currentTimeMillis() + "");
            cacheApp.setAppName(up.getName());
            cacheApp.setOrginAppId(up.getOrginAppId());
            cacheApp.setInstallMode(up.getInstallMode());
            cacheApp.setIconUrl(up.getIconUrl());
            cacheApp.setMainUrl(up.getMainUrl());
            cacheApp.setPushShowUrl(up.getPushShowUrl());
            cacheApp.setPublishTime(up.getPublishTime());
            cacheApp.setDescription(up.getDescription());
            cacheApp.setScreenshots(up.getScreenshots());
            cacheApp.setDownloadUrl(up.getDownloadUrl());
            cacheApp.setInstallCount(up.getInstallCount());
            cacheApp.setClickCount(up.getClickCount());
            cacheApp.setAppCategoryId(up.getAppCategoryId());
            cacheApp.setAuthor(up.getAuthor());
            cacheApp.setAppSize(up.getAppSize());
            cacheApp.setDeveloper(up.getDeveloper());
            cacheApp.setCompatibility(up.getCompatibility());
            cacheApp.setRankAmount(up.getRankAmount());
            cacheApp.setRankCount(up.getRankCount());
            cacheApp.setVersion(up.getVersion());
            cacheApp.setNewFunction(up.getNewFunction());
            cacheApp.setDownload(true);
            cacheApp.setHideActionbar(up.getHideActionbar());
            cacheApp.setAuthType(up.getAuthType());
            cacheApp.setUrlExtra(up.getUrlExtra());
            cacheApp.setPermissions(up.getPermissions());
            cacheApp.setPackageName(up.getPackageName());
            cacheApp.setCertSHA1(up.getCertSHA1());
            cacheApp.setTransactionCountUrl(up.getTransactionCountUrl());
            cacheApp.setCategoryIds(up.getCategoryIds());
            cacheApp.setFixed(up.getFixed());
            cacheApp.setCanEnter(up.getCanEnter()); // 更新可进入收藏栏的数据

            // ORMLite deletes by the object's id, so the delete runs while the row still has the
            // old appId. After setAppId, the same object is written as a new row under the new
            // version id.
            cappDao.delete(cacheApp);

            cacheApp.setAppId(up.getId());

            cappDao.createOrUpdate(cacheApp);
            PreferenceUtil pu = PreferenceUtil.getInstance(activity);
            // Sets the "isRefreshCollect" flag to true, so a reader of that persisted flag can
            // reload the collection bar from the changed cache.
            pu.savePersistSys("isRefreshCollect", true);
            Log.e("yang", "cache表更新");


        } catch (SQLException e1) {
            // A SQL error in the cache phase reports failure, but execution still goes on to the
            // MicroApp phase.
            e1.printStackTrace();
            ToastUtil.show("更新失败" + e1.getMessage());
            installListener.onInstallFailure();
            SeuLogUtil.error(e1);

        }

        try {
            appDao = getHelper().getMicroAppDao();
            updateAppDao = getHelper().getUpdateAppDao();
            MicroApp oldApp = appDao.queryForId(oldId);
            if (oldApp != null) {
                oldApp.setUpdateTime(System.currentTimeMillis() + "");
                oldApp.setAppName(up.getName());
                oldApp.setOrginAppId(up.getOrginAppId());
                oldApp.setInstallMode(up.getInstallMode());
                oldApp.setIconUrl(up.getIconUrl());
                oldApp.setMainUrl(up.getMainUrl());
                oldApp.setPushShowUrl(up.getPushShowUrl());
                oldApp.setPublishTime(up.getPublishTime());
                oldApp.setDescription(up.getDescription());
                oldApp.setScreenshots(up.getScreenshots());
                oldApp.setDownloadUrl(up.getDownloadUrl());
                oldApp.setInstallCount(up.getInstallCount());
                oldApp.setClickCount(up.getClickCount());
                oldApp.setAppCategoryId(up.getAppCategoryId());
                oldApp.setAuthor(up.getAuthor());
                oldApp.setAppSize(up.getAppSize());
                oldApp.setDeveloper(up.getDeveloper());
                oldApp.setCompatibility(up.getCompatibility());
                oldApp.setRankAmount(up.getRankAmount());
                oldApp.setRankCount(up.getRankCount());
                oldApp.setVersion(up.getVersion());
                oldApp.setNewFunction(up.getNewFunction());
                oldApp.setDownload(true);
                oldApp.setHideActionbar(up.getHideActionbar());
                oldApp.setAuthType(up.getAuthType());
                oldApp.setUrlExtra(up.getUrlExtra());
                oldApp.setPermissions(up.getPermissions());
                oldApp.setPackageName(up.getPackageName());
                oldApp.setCertSHA1(up.getCertSHA1());
                oldApp.setTransactionCountUrl(up.getTransactionCountUrl());
                oldApp.setCategoryIds(up.getCategoryIds());
                oldApp.setFixed(up.getFixed());
                // 更新canEnter 字段数据
                oldApp.setCanEnter(up.getCanEnter());
                // Deleted under its old id before the id changes. Every user's relation to the old
                // version is then deleted and rewritten with the new appVersionId, so no relation
                // points at the removed row.
                appDao.delete(oldApp);
                List<UserMicroApp> userApps = queryUserApp(oldApp.getAppId());
                for (UserMicroApp userApp : userApps) {
                    deleteUserApp(userApp);
                    userApp.setAppVersionId(up.getId());
                    createUserApp(userApp);
                }
                oldApp.setAppId(up.getId());
                appDao.createOrUpdate(oldApp);
                // Requesting components continues to installToNetOrNot, which registers or stores
                // the app and calls onInstallSuccess. The pending UpdateApp row is removed right
                // after the request is sent.
                getAppComponent(oldApp);
                updateAppDao.delete(up);
                Log.e("gengxi", "gengxin卡片的app信息更新");
            } else {
                ToastUtil.show("更新失败");
                installListener.onInstallFailure();
            }


        } catch (SQLException e1) {
            e1.printStackTrace();
            SeuLogUtil.error(e1);
            ToastUtil.show("更新失败" + e1.getMessage());
            installListener.onInstallFailure();
            return;
        }

    }

    /**
     * 将应用插入本地数据库
     *
     * @param app
     */
    private void insertMicroApp(IportalApp app) {
        // Stores a downloaded app as installed. A CacheApp is first copied into a new MicroApp.
        // Any other IportalApp is cast to MicroApp, so it must already be one. In both branches,
        // other versions with the same orginAppId are replaced.
        try {
            appDao = getHelper().getMicroAppDao();
            updateAppDao = getHelper().getUpdateAppDao();
            if (app instanceof CacheApp) {
                CacheApp cApp = (CacheApp) app;
                MicroApp microApp = copyCacheApp2MicroApp(cApp);
                microApp.setDownload(true);

                // Other versions have the same orginAppId and a different appId. Every user's
                // relation to them is moved to this version, then those rows and any pending
                // UpdateApp for this appId are deleted.
                List<MicroApp> oldApps = appDao.queryBuilder().where()
                        .eq("orginAppId", app.getOrginAppId()).and()
                        .ne("appId", app.getAppId())
                        .query();
                for (MicroApp oldApp : oldApps) {
                    List<UserMicroApp> userApps = queryUserApp(oldApp.getAppId());
                    if (userApps == null || userApps.size() == 0) {
                        continue;
                    }
                    for (UserMicroApp userApp : userApps) {
                        deleteUserApp(userApp);
                        userApp.setAppVersionId(app.getAppId());
                        createUserApp(userApp);
                    }
                }
                appDao.delete(oldApps);
                UpdateApp updateApp = updateAppDao.queryForId(app.getAppId());

                if (updateApp != null) {
                    updateAppDao.delete(updateApp);
                }

                // When an older version was replaced, the cached "Update_App_List" value is reset
                // to 0 and the WebView cache is cleared, so content from the old version is not
                // reused.
                if (oldApps != null && oldApps.size() > 0) {
                    PreferenceUtil.getInstance(activity).saveCacheUser("Update_App_List", 0L);
                    //清空缓存
                    SeuUtil.clearWebviewCache(activity);
                }
                microApp.setState(1);
                // For the dhu client, the new app gets a sort one below the current minimum, so it
                // comes first in ascending lists. For example, a minimum of 3 gives 2.
                if (Urls.TargetType == ConfigConstant.ClientType_dhu) {
                    int minSort = (int) queryMinSort() - 1;
                    app.setSort(minSort);
                    microApp.setSort(minSort);
                }
                appDao.createOrUpdate(microApp);
            } else {
                List<MicroApp> oldApps = appDao.queryBuilder().where()
                        .eq("orginAppId", app.getOrginAppId()).and()
                        .ne("appId", app.getAppId())
                        .query();
                for (MicroApp oldApp : oldApps) {
                    List<UserMicroApp> userApps = queryUserApp(oldApp.getAppId());
                    if (userApps == null || userApps.size() == 0) {
                        continue;
                    }
                    for (UserMicroApp userApp : userApps) {
                        deleteUserApp(userApp);
                        userApp.setAppVersionId(app.getAppId());
                        createUserApp(userApp);
                    }

                }

                appDao.delete(oldApps);
                UpdateApp updateApp = updateAppDao.queryForId(app.getAppId());

                if (updateApp != null) {
                    updateAppDao.delete(updateApp);
                }
                if (oldApps != null && oldApps.size() > 0) {
                    PreferenceUtil.getInstance(activity).saveCacheUser("Update_App_List", 0L);
                    //清空缓存
                    SeuUtil.clearWebviewCache(activity);
                }
                app.setDownload(true);
                appDao.createOrUpdate((MicroApp) app);
            }
            // The current user's relation is created only if it is missing, so a reinstall keeps
            // the existing sort and index settings.
            List<UserMicroApp> userApps = queryCurrentUserApp(app.getAppId());
            if (userApps == null || userApps.size() == 0) {
                AppOperationUtil.createUserApp(app);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }

    }

    /**
     * 求出microapp表中的最小sort值
     *
     * @return
     */
    private long queryMinSort() {
        // Returns the smallest sort in the MicroApp table, or 0 when the query fails.
        long minSort = 0;
        try {
            appDao = getHelper().getMicroAppDao();
            minSort = appDao.queryRawValue("select min(sort) from t_m_microapp");
        } catch (SQLException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
        return minSort;
    }

    /**
     * Returns the current user's relations to one app version. An empty list means none, and null
     * means a SQL error.
     */
    public static List<UserMicroApp> queryCurrentUserApp(long appId) {
        List<UserMicroApp> userApps = null;
        try {
            userAppDao = getHelper().getUserMicroAppDao();
            userApps = userAppDao.queryBuilder().where()
                    .eq("appVersionId", appId).and()
                    .eq("userId", SeuMobileUtil.getCurrentUserId())
                    .query();
            if (userApps == null) {
                userApps = new ArrayList<UserMicroApp>();
            }
        } catch (SQLException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
        return userApps;
    }

    /**
     * 创建当前用户与应用的关系
     *
     * @param app
     */
    public static void createUserApp(IportalApp app) {
        // The new relation goes after the user's others: sort is the current maximum plus one, so
        // a maximum of 4 gives 5. isIndex is true only when isIndexApp is 1.
        UserMicroApp userApp = new UserMicroApp(app.getAppId(), app.getOrginAppId());
        int sort = AppOperationUtil.queryMicMaxSort();
        userApp.setSort(sort + 1);
        userApp.setIndex(app.getIsIndexApp() == 1);
        userApp.setIndexSort(app.getIndexSort());
        userApp.setPackageName(app.getPackageName());
        userApp.setFixed(app.getFixed());
        userApp.setCanEnter(app.getCanEnter());
        createUserApp(userApp);
    }

    /**
     * 查询用户最大的sort
     *
     * @return
     */
    public static int queryMicMaxSort() {
        // Returns the largest sort among the current user's relations, or 0 when the query fails.
        int sort = 0;
        try {
            userAppDao = getHelper().getUserMicroAppDao();
            sort = (int) userAppDao.queryRawValue("select max(sort) from t_m_user_microapp where userId=?", SeuMobileUtil.getCurrentUserId() + "");
        } catch (SQLException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
        return sort;
    }


    /**
     * 卸载应用
     *
     * @param appVersionId
     */
    public static void deleteUserApp(long appVersionId) {
        // Matches the "appId" column rather than appVersionId. Callers such as uninstallApp pass
        // the orginAppId. It uses the cached userAppDao, which must already be set.
        try {
            List<UserMicroApp> userApps = userAppDao.queryBuilder().where()
                    .eq("appId", appVersionId).and()
                    .eq("userId", SeuMobileUtil.getCurrentUserId())
                    .query();
            for (UserMicroApp userApp : userApps) {
                deleteUserApp(userApp);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
    }

    /**
     * 卸载应用
     *
     * @param userApp
     */
    public static void deleteUserApp(UserMicroApp userApp) throws SQLException {
        // A null relation is ignored. SQL errors propagate to the caller, unlike in the other
        // helpers here.
        userAppDao = getHelper().getUserMicroAppDao();
        if (userApp != null) {
            userAppDao.delete(userApp);
        }
    }

    /**
     * 保存为用户关系
     *
     * @param userApp
     */
    public static void createUserApp(UserMicroApp userApp) {

        // createOrUpdate writes by the relation's id. That is why code that moves a relation to a
        // new version deletes the old row first and then writes the changed object.
        try {
            userAppDao = getHelper().getUserMicroAppDao();
            userAppDao.createOrUpdate(userApp);
        } catch (SQLException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
    }


    /**
     * 获取指定id的MicroApp对象
     *
     * @param appId
     * @return
     */
    public static MicroApp load(long appId) {
        // Looks up the current user's first relation by the "appId" column, then the app row its
        // appVersionId points to. Returns null when there is no relation, no row, or a SQL error.
        MicroApp app = null;
        try {
            List<UserMicroApp> userApps = getHelper().getUserMicroAppDao().queryBuilder().where()
                    .eq("appId", appId).and()
                    .eq("userId", SeuMobileUtil.getCurrentUserId())
                    .query();
            if (userApps != null && userApps.size() > 0) {
                UserMicroApp userApp = userApps.get(0);
                app = getHelper().getMicroAppDao().queryForId(userApp.getAppVersionId());
            }

        } catch (SQLException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
        return app;
    }


    /**
     * A result of "1" parses the "data" object into components and goes on to installToNetOrNot.
     * Any other result is only logged, and network failures fall to the superclass, so the install
     * then gets no listener callback.
     */
    private void getAppComponent(final IportalApp app) {
        RequestParams params = new RequestParams();
        String url = Urls.Get_App_Component_URL;
        params.put("appId", app.getAppId());
        SeuHttpClient.getClient().post(url, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response != null) {
                    try {
                        String result = response.getString("result");
                        if (result.equals("1")) {
                            JSONObject obj = response.getJSONObject("data");
                            JSONObjectUtil.analysisAppCom(activity, app, obj);
                            installToNetOrNot(app);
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
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * 根据模式判断是否向服务端注册安装信息
     *
     * @param app
     */
    private void installToNetOrNot(final IportalApp app) {
        // Server registration comes before local storage in NORMAL, GENCH_UPDATE and GENCH_OPEN.
        // The other modes store the app at once and report success.
        if (mode == MODE_NORMAL || mode == MODE_GENCH_UPDATE || mode == MODE_GENCH_OPEN) {
            installToNet(app);
        } else {
            // 向本地数据库插入安装信息
            insertMicroApp(app);
            installListener.onInstallSuccess();
        }

    }

    /**
     * 安装应用接口
     *
     * @param app
     */
    public void installToNet(final IportalApp app) {
        // A null app sends the fixed version string and appId 0. For a real app, local storage and
        // onInstallSuccess happen only after the server answers "1".
        RequestParams params = new RequestParams();
        String url = Urls.Install_App_URL;
        params.put("mobileId", SeuMobileUtil.getUserSerialNoMd5(SeuMobileUtil.getContext()));
        params.put("mobileType", SeuMobileUtil.getPhoneModel());
        params.put("os", SeuMobileUtil.getPhoneRelease());
        params.put("clientType", "android");
        params.put("version", app == null ? "1.5.3" : app.getVersion());
        params.put("appId", app == null ? 0 : app.getAppId());
        SeuHttpClient.getClient().post(url, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response != null) {
                    try {
                        String result = response.getString("result");
                        if (result.equals("1")) {
                            // A null app returns here before super.onSuccess, because there is
                            // nothing to store.
                            if (app == null) return;
                            // 确认注册安装成功后，向本地数据库插入安装信息
                            insertMicroApp(app);
                            installListener.onInstallSuccess();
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
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Records a cached app as installed without downloading it: download is false, state is 1, and
     * the current user's relation is added. appDao is fetched only if it is still null.
     */
    public static void addMirApp(CacheApp cApp) {
        try {
            MicroApp microApp = copyCacheApp2MicroApp(cApp);
            microApp.setDownload(false);
            microApp.setState(1);
            if (appDao == null) {
                appDao = getHelper().getMicroAppDao();
            }
            appDao.createOrUpdate(microApp);
            createUserApp(cApp);
        } catch (Exception e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
    }

    /**
     * Matches appVersionId across all users, not only the current one. It returns an empty list
     * when there is none and null after a SQL error.
     */
    public static List<UserMicroApp> queryUserApp(long appId) {
        List<UserMicroApp> userApps = null;
        try {
            userAppDao = getHelper().getUserMicroAppDao();
            userApps = userAppDao.queryForEq("appVersionId", appId);
            if (userApps == null) {
                userApps = new ArrayList<UserMicroApp>();
            }
        } catch (SQLException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
        return userApps;
    }


    /**
     * 根据MicroApp卸载应用
     *
     * @param context
     * @param app
     */
    public static void uninstallApp(MicroApp app, Context context) {
        if (null == app) return;

        List<UserMicroApp> userApps = queryUserApp(app.getAppId());
        // More than one relation to this version means other users still have it. Only the current
        // user's relations and component links are removed, and the files and app row stay.
        if (userApps.size() > 1) {
            deleteUserApp(app.getOrginAppId());
            deleteUserCom(app.getOrginAppId());
            return;
        }

        // For a native APK whose package, named by installUrl, is on the device, the system
        // uninstall screen is opened. A missing package is just reported as uninstalled.
        if (app.getType() == MicroApp.AppType_NativeApk) {
            PackageInfo packageInfo = null;
            try {
                packageInfo = context.getPackageManager().getPackageInfo(app.getInstallUrl(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                SeuLogUtil.error(e);
            }
            if (packageInfo == null) {
                ToastUtil.show("卸载成功");
            } else {
                Uri uri = Uri.parse("package:" + app.getInstallUrl());
                Intent intent = new Intent(Intent.ACTION_DELETE, uri);
                context.startActivity(intent);
            }
        }
        try {
            // Deletes the app row, then the current user's relations and components, message
            // components and pending updates, all by orginAppId except the app row. The unpacked
            // folder is cleared afterwards.
            DBHelper.getInstance(context).getMicroAppDao().delete(app);
            deleteUserApp(app.getOrginAppId());
            deleteUserCom(app.getOrginAppId());
            DBHelper.getInstance(context).getMsgComponentDao().executeRaw("delete from t_m_msgcomponent where appId=?", app.getOrginAppId() + "");
            DBHelper.getInstance(context).getUpdateAppDao().executeRaw("delete from t_m_updateapp where orginAppId=?", app.getOrginAppId() + "");

        } catch (SQLException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }

        //删除文件夹
        SettingManager sm = SettingManager.getSettingsManager(context);
        String path = sm.getAppDirectory(app.getOrginAppId());
        SeuUtil.clearFiles(new File(path));

        RequestHandle handle = handles.get(app.getOrginAppId() + "");
        if (handle == null) {
            return;
        }
        // A pending update download for this app is cancelled. Its entry is dropped only if cancel
        // succeeds. Otherwise it stays for the download callbacks to remove.
        boolean canceled = handle.cancel(true);   //如果正在下载，能够取消
        if (canceled) {
            handles.remove(app.getOrginAppId() + "");
        }
    }


    /**
     * For each of the current user's links to this app's components, component rows may be
     * deleted, but the link rows are left in place.
     */
    public static void onlyDeleteUserCom(long appId) {
        try {
            Dao<UserComponent, String> userComDao = getHelper().getUserComDao();
            List<UserComponent> userComs = userComDao.queryBuilder().where()
                    .eq("appId", appId).and()
                    .eq("userId", SeuMobileUtil.getCurrentUserId())
                    .query();
            for (UserComponent userCom : userComs) {
                onlyDeleteUserCom(userCom);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
    }

    /**
     * Counts every user's links to the component. No links deletes all components of the app.
     * Exactly one, the given link itself, deletes that component. More than one keeps it. The link
     * row is not deleted.
     */
    private static void onlyDeleteUserCom(UserComponent userCom) {
        try {
            Dao<UserComponent, String> userComDao = getHelper().getUserComDao();
            List<UserComponent> userComs = userComDao.queryBuilder().where()
                    .eq("componentId", userCom.getComponentId())
                    .query();
            if (userComs == null || userComs.size() <= 0) {
                String sql = "delete from tbl_Component where appId=?";
                getHelper().getComponentDao().executeRaw(sql, userCom.getAppId() + "");
            } else {
                if (userComs.size() == 1) {
                    String sql = "delete from tbl_Component where comId=?";
                    getHelper().getComponentDao().executeRaw(sql, userCom.getComponentId() + "");
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
    }

    /**
     * 删除用户与组件关系
     *
     * @param appId
     */
    public static void deleteUserCom(long appId) {
        // Removes the current user's links to the app's components, and with them any component
        // that no other user still links to.
        try {
            Dao<UserComponent, String> userComDao = getHelper().getUserComDao();
            List<UserComponent> userComs = userComDao.queryBuilder().where()
                    .eq("appId", appId).and()
                    .eq("userId", SeuMobileUtil.getCurrentUserId())
                    .query();
            for (UserComponent userCom : userComs) {
                deleteUserCom(userCom);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
    }

    /**
     * Same counting as onlyDeleteUserCom, but when links exist this user's link is also deleted.
     * So a component goes with its last link, and shared components keep their other links.
     */
    private static void deleteUserCom(UserComponent userCom) {
        try {
            Dao<UserComponent, String> userComDao = getHelper().getUserComDao();
            List<UserComponent> userComs = userComDao.queryBuilder().where()
                    .eq("componentId", userCom.getComponentId())
                    .query();
            if (userComs == null || userComs.size() <= 0) {
                String sql = "delete from tbl_Component where appId=?";
                getHelper().getComponentDao().executeRaw(sql, userCom.getAppId() + "");
            } else {
                if (userComs.size() == 1) {
                    String sql = "delete from tbl_Component where comId=?";
                    getHelper().getComponentDao().executeRaw(sql, userCom.getComponentId() + "");
                }
                userComDao.delete(userCom);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }

    }

    /**
     * Finds the current user's link by the id userId_comId. If the component has links, it deletes
     * the component when that link is the only one, then deletes the link. With no links at all,
     * every component of the app is deleted.
     */
    public static void deleteUserCom(Component com) {
        try {
            Dao<UserComponent, String> userComDao = getHelper().getUserComDao();
            UserComponent userCom = userComDao.queryForId(SeuMobileUtil.getCurrentUserId() + "_" + com.getComId());
            List<UserComponent> userComs = userComDao.queryBuilder().where()
                    .eq("componentId", com.getComId()).query();
            if (userComs != null && userComs.size() > 0) {
                if (userComs.size() == 1) {
                    String sql = "delete from tbl_Component where comId=?";
                    getHelper().getComponentDao().executeRaw(sql, com.getComId() + "");
                }
                getHelper().getUserComDao().delete(userCom);
            } else {
                String sql = "delete from tbl_Component where appId=?";
                getHelper().getComponentDao().executeRaw(sql, com.getAppId() + "");
            }
        } catch (SQLException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
    }

    /**
     * 获取index组件
     *
     * @return
     */
    public static List<Component> queryIndex() {
        // Returns the current user's components marked as index, in the order of their sort,
        // ascending.
        String sql = "select c.* from tbl_Component c, tbl_ComponentUser uc where uc.componentId=c.comId and uc.isIndex=? and uc.userId=? order by uc.sort";
        return DBQueryUtil.list(sql, Component.class, "1", SeuMobileUtil.getCurrentUserId() + "");
    }

    /**
     * 获取和当前带包名相同的应用
     *
     * @param packageName
     * @return
     */
    public static List<MicroApp> listEqPackage(String packageName) {
        // An empty orderBy adds no ORDER BY, and a null isIndex means both index and non-index
        // apps are returned.
        return listOrderBy("", packageName, null);
    }

    /**
     * 按照一定顺序获取
     *
     * @param orderBy
     * @return
     */
    public static List<MicroApp> listOrderBy(String orderBy, String packName, Boolean isIndex) {
        // Builds the WHERE clause from the parts that were given. For example, ("sort", "p", true)
        // gives "... and ua.packageName = ? and ua.isIndex = 1 order by ua.sort" with arguments
        // userId and "p". orderBy is inserted as written after "ua.", so it must be a column of
        // the relation table.
        List<MicroApp> apps = new ArrayList<MicroApp>();
        String sql = "select a.* from t_m_microapp a, t_m_user_microapp ua where ua.appVersionId=a.appId  and ua.userId=? ";
        String packageCondition = packName != null ? " and ua.packageName = ?" : "";
        String indexCondition = isIndex != null ? " and ua.isIndex = " + (isIndex ? 1 : 0) : "";
        String condition = packageCondition + indexCondition;
        if (orderBy != null && orderBy.length() > 0) {
            condition += " order by ua." + orderBy;
        }
        String conditionSql = sql + condition;
        String userId = SeuMobileUtil.getCurrentUserId() + "";
        // 包名作为绑定参数传入
        String[] args = packName != null ? new String[]{userId, packName} : new String[]{userId};
        apps.addAll(DBQueryUtil.list(conditionSql, MicroApp.class, args));
        return apps;
    }

    /**
     * 获取非index组件
     *
     * @param isIndex
     * @return
     */
    public static List<Component> queryComponent(boolean isIndex) {
        // Leaves out the user's fixed components (fixed = 1). The isIndex flag is bound as "1" or
        // "0".
        String sql = "select c.* from tbl_Component c, tbl_ComponentUser uc where uc.componentId=c.comId and uc.isIndex=? and uc.userId=? "
                + "and uc.fixed != 1"
                + " order by uc.sort";
        return DBQueryUtil.list(sql, Component.class, isIndex ? "1" : "0", SeuMobileUtil.getCurrentUserId() + "");
    }

    /**
     * 将缓存应用复制给正式应用
     *
     * @param cApp
     * @return
     */
    public static MicroApp copyCacheApp2MicroApp(CacheApp cApp) {
        // Copies the listed fields into a new MicroApp, including appId, orginAppId, sort and
        // state. Any field not listed keeps MicroApp's default. Callers then set download and
        // state themselves.
        MicroApp microApp = new MicroApp();
        microApp.setAppCategoryId(cApp.getAppCategoryId());
        microApp.setAppSize(cApp.getAppSize());
        microApp.setAuthor(cApp.getAuthor());
        microApp.setAuthType(cApp.getAuthType());
        microApp.setClickCount(cApp.getClickCount());
        microApp.setCompatibility(cApp.getCompatibility());
        microApp.setDescription(cApp.getDescription());
        microApp.setDeveloper(cApp.getDeveloper());
        microApp.setDownload(cApp.isDownload());
        microApp.setDownloadUrl(cApp.getDownloadUrl());
        microApp.setExternalUrl(cApp.getExternalUrl());
        microApp.setFiveRank(cApp.getFiveRank());
        microApp.setFourRank(cApp.getFourRank());
        microApp.setHideActionbar(cApp.getHideActionbar());
        microApp.setIconUrl(cApp.getIconUrl());
        microApp.setAppId(cApp.getAppId());
        microApp.setInstallCount(cApp.getInstallCount());
        microApp.setInstallMode(cApp.getInstallMode());
        microApp.setInstallUrl(cApp.getInstallUrl());
        microApp.setIsIndexApp(cApp.getIsIndexApp());
        microApp.setJson(cApp.getJson());
        microApp.setJsPermission(cApp.getJsPermission());
        microApp.setKeywords(cApp.getKeywords());
        microApp.setLast(cApp.isLast());
        microApp.setMainUrl(cApp.getMainUrl());
        microApp.setAppName(cApp.getAppName());
        microApp.setNeedUpdate(cApp.isNeedUpdate());
        microApp.setNewFunction(cApp.getNewFunction());
        microApp.setNull(cApp.isNull());
        microApp.setOneRank(cApp.getOneRank());
        microApp.setOrginAppId(cApp.getOrginAppId());
        microApp.setPreLoginUrl(cApp.getPreLoginUrl());
        microApp.setProxyEncoding(cApp.getProxyEncoding());
        microApp.setProxyMothod(cApp.getProxyMothod());
        microApp.setProxyPassword(cApp.getProxyPassword());
        microApp.setProxyUrl(cApp.getProxyUrl());
        microApp.setProxyUserName(cApp.getProxyUserName());
        microApp.setPublishTime(cApp.getPublishTime());
        microApp.setPushShowUrl(cApp.getPushShowUrl());
        microApp.setRankAmount(cApp.getRankAmount());
        microApp.setRankCount(cApp.getRankCount());
        microApp.setRecommend(cApp.isRecommend());
        microApp.setScreenshots(cApp.getScreenshots());
        microApp.setShowBottomSpec(cApp.isShowBottomSpec());
        microApp.setShowLeftSpec(cApp.isShowLeftSpec());
        microApp.setShowNewFunction(cApp.isShowNewFunction());
        microApp.setShowRightSpec(cApp.isShowRightSpec());
        microApp.setShowTopSpec(cApp.isShowTopSpec());
        microApp.setState(cApp.getState());
        microApp.setThreeRank(cApp.getThreeRank());
        microApp.setTwoRank(cApp.getTwoRank());
        microApp.setType(cApp.getType());
        microApp.setUpdateTime(cApp.getUpdateTime());
        microApp.setUrlScope(cApp.getUrlScope());
        microApp.setVersion(cApp.getVersion());
        microApp.setUrlExtra(cApp.getUrlExtra());
        microApp.setPackageName(cApp.getPackageName());
        microApp.setPermissions(cApp.getPermissions());
        microApp.setTest(cApp.isTest());

        microApp.setCertSHA1(cApp.getCertSHA1());
        microApp.setTransactionCountUrl(cApp.getTransactionCountUrl());

        microApp.setIndexSort(cApp.getIndexSort());
        microApp.setSort(cApp.getSort());
        microApp.setCategoryIds(cApp.getCategoryIds());

        microApp.setFixed(cApp.getFixed());
        microApp.setCanEnter(cApp.getCanEnter());
        return microApp;
    }

    /**
     * 是否保存了用户的关系
     *
     * @return
     */
    public static boolean hasUserApp() {
        // True when the current user has at least one app relation. A SQL error is logged and
        // gives false.
        try {
            userAppDao = getHelper().getUserMicroAppDao();
            List<UserMicroApp> userApps = userAppDao.queryForEq("userId", SeuMobileUtil.getCurrentUserId());
            if (userApps == null || userApps.size() == 0) {
                return false;
            } else {
                return true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
        return false;
    }

    /**
     * 获取当前用户的所有应用
     *
     * @return
     */
    public static List<MicroApp> listIndex() {

        List<MicroApp> apps = new ArrayList<MicroApp>();
        // Returns every app of the current user that has a non-empty mainUrl, ordered by the
        // relation's sort, ascending.
        String sql = "select a.* from t_m_microapp a, t_m_user_microapp ua where ua.appVersionId=a.appId and ua.userId=? and a.mainUrl <>'' order by ua.sort ";
        apps.addAll(DBQueryUtil.list(sql, MicroApp.class, SeuMobileUtil
                .getCurrentUserId() + ""));
        return apps;
    }

    /**
     * 获取当前用户的所有应用
     * 同时删除与用户相关但app不在cacheApp的数据
     * @return
     */
    public static List<MicroApp> listSeuIndex() {

        List<MicroApp> apps = new ArrayList<MicroApp>();
        // The select keeps apps whose relation appId appears among the cached orginAppIds, with
        // canEnter = 1 and a non-empty mainUrl, in descending sort order. The same string also
        // holds a delete of relations whose appId is not cached.
        String sql = "select a.* from t_m_microapp a, t_m_user_microapp ua where ua.appId in (SELECT a.orginAppId from t_m_cacheapp a ) and  ua.appVersionId=a.appId and a.canEnter = 1 and ua.userId=? and a.mainUrl <>'' order by ua.sort desc; delete from t_m_user_microapp where appId NOT in (SELECT a.orginAppId from t_m_cacheapp a ); ";
        apps.addAll(DBQueryUtil.list(sql, MicroApp.class, SeuMobileUtil
                .getCurrentUserId() + ""));
        return apps;
    }

    /**
     * 获取当前用户的前7个应用
     *
     * @return
     */
    public static List<MicroApp> listIndex(int count) {

        List<MicroApp> apps = new ArrayList<MicroApp>();
        // The SQL limit is "0,7", so at most seven apps are returned, in ascending relation sort.
        String sql = "select a.* from t_m_microapp a, t_m_user_microapp ua where ua.appVersionId=a.appId and ua.userId=? and a.mainUrl <>'' order by ua.sort limit 0,7 ";
        apps.addAll(DBQueryUtil.list(sql, MicroApp.class, SeuMobileUtil
                .getCurrentUserId() + ""));
        return apps;
    }

    /**
     * 获取当前用户的前count个应用
     * 同时删除与用户相关但app不在cacheApp中的数据
     * @return
     */

    public static List<MicroApp> listSeuIndex(int count) {
        List<MicroApp> apps = new ArrayList<MicroApp>();
        // Same filter as listSeuIndex() in descending sort. count is bound as the row limit, so a
        // count of 5 returns at most five apps.
        String sql = "select a.* from t_m_microapp a, t_m_user_microapp ua where  ua.appId in (SELECT a.orginAppId from t_m_cacheapp a ) and ua.appVersionId=a.appId and a.canEnter = 1 and ua.userId=? and a.mainUrl <>'' order by ua.sort desc limit 0,? ;delete from t_m_user_microapp where appId NOT in (SELECT a.orginAppId from t_m_cacheapp a ); ";
        apps.addAll(DBQueryUtil.list(sql, MicroApp.class, SeuMobileUtil
                .getCurrentUserId() + "", count + ""));
        return apps;
    }

    public static List<Component> queryIndexNews() {
        // Returns the current user's link rows for component id 1, joined with that component.
        String sql = "select c.* from tbl_Component c, tbl_ComponentUser uc where uc.componentId=c.comId and uc.componentId=? and uc.userId=? order by uc.sort";
        return DBQueryUtil.list(sql, Component.class, "1", SeuMobileUtil
                .getCurrentUserId() + "");
    }

    /**
     * 查询该组件是否固定在了首页
     * @param comId
     * @return
     */
    public static boolean isComFixed(long comId) {

        // A missing link counts as not fixed. Only a fixed value of 1 counts as fixed.
        UserComponent com = queryUserCom(comId);
        if (null == com) return false;
        return com.getFixed() == 1 ? true : false;
    }

    /**
     * 根据组件id查询用户组件关系
     *
     * @param comId
     * @return
     */
    public static UserComponent queryUserCom(long comId) {
        // Looks up the link by the id userId_comId. Returns null when there is none or when the
        // query fails.
        UserComponent userCom = null;
        try {
            Dao<UserComponent, String> userComDao = getHelper().getUserComDao();
            userCom = userComDao.queryForId(SeuMobileUtil.getCurrentUserId() + "_" + comId);
        } catch (SQLException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
        return userCom;
    }

    /**
     * 查询用户的所有app
     *
     * @return
     */
    public static List<UserMicroApp> queryUserMicroApp() {
        // Returns every relation of the current user, or null after a SQL error.
        List<UserMicroApp> userApps = null;
        try {
            userAppDao = getHelper().getUserMicroAppDao();
            userApps = userAppDao.queryForEq("userId", SeuMobileUtil.getCurrentUserId());
        } catch (SQLException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
        return userApps;
    }

}
