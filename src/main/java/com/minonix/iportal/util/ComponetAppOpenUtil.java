/*
 * Opens portal apps the user picks. It checks login and permission rules, makes sure the app is
 * installed or updated locally, then reports the open to the server or reuses a server verdict
 * cached for twenty minutes. Control runs open(CacheApp) → openAppMethod → checkApp →
 * normalOpenApp → openAppOnNet, with install, login and HTTP callbacks continuing the chain
 * asynchronously. One shared instance uses whichever Activity was last passed to getInstance. The
 * static isOpening flag turns away a second open while one is in progress. Failures and admin
 * deletions are reported through openListener when it is set.
 */
package com.minonix.iportal.util;

import android.app.Activity;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.app.CacheApp;
import com.minonix.iportal.db.app.CollectApp;
import com.minonix.iportal.db.app.IportalApp;
import com.minonix.iportal.db.app.MicroApp;
import com.minonix.iportal.db.app.UpdateApp;
import com.minonix.iportal.db.index.Component;
import com.minonix.iportal.db.user.User;
import com.minonix.iportal.db.user.UserComponent;
import com.minonix.iportal.event.RefreshAddCardEvent;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.service.LoginService;
import com.minonix.iportal.service.ui.TransactionCount;

import cz.msebera.android.httpclient.Header;

import java.sql.SQLException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lazily created shared helper; its state lives mostly in static fields, so every caller works on
 * the same flag, DAOs and Activity.
 */
public class ComponetAppOpenUtil {

    /**
     * Handle of the most recent open-app POST, kept so that request can be referenced after it
     * starts.
     */
    private static RequestHandle appOpenHandler;
    private static DBHelper dbHelper;
    private static Dao<MicroApp, Long> appDao;
    private static Dao<CollectApp, Long> collectAppDao;
    private static ComponetAppOpenUtil collUtil;
    /**
     * Replaced on every getInstance call; dialogs, login screens and preference lookups all use
     * the Activity passed most recently.
     */
    private static Activity activity;
    private AppOpenListener openListener;
    private Dao<UpdateApp, Long> updateAppDao;
    /**
     * Set by openAppMethod before work begins and cleared by the end branches of the chain, so a
     * repeated tap during an install or request is ignored.
     */
    public static boolean isOpening = false;
    private String TAG = "ComponetAppOpenUtil";

    /**
     * The instance is created once, but the Activity is overwritten on each call, so callers
     * should obtain the instance from their current Activity right before opening.
     */
    public static ComponetAppOpenUtil getInstance(Activity activity) {
        if (collUtil == null) {
            collUtil = new ComponetAppOpenUtil();
        }

        ComponetAppOpenUtil.activity = activity;
        return collUtil;
    }

    /**
     * //open cacheApp
     */
    public void open(final CacheApp cacheApp) {

        // Anonymous and trusted-anonymous apps skip both login and permission checks; any other
        // auth type needs a logged-in user, otherwise the login screen is shown and nothing opens.
        if (cacheApp.getAuthType() != IportalApp.AUTHTYPE_ANONYMOUS && cacheApp.getAuthType() != IportalApp.AUTHTYPE_TRUSTEDANONYMOUS) {
            if (SeuMobileUtil.getCurrentUser() == null) {
                SeuMobileUtil.startLoginActivity(activity);
                return;
            } else {
                // The permission gate applies only when the persisted "appListType" setting is
                // "3", and only to apps with non-empty permissions whose permission names do not
                // contain "anonymous" in any case; e.g. "Teacher,Anonymous" skips the check.
                if (PreferenceUtil.getInstance(activity).
                        queryPersistSysString("appListType").equals("3")) {
                    // 判断应用是否匹配用户权限
                    if ((cacheApp.getPermissions() != null) && !(cacheApp.getPermissions().equals(""))
                            && !(cacheApp.getPermNames().toLowerCase().contains("anonymous".toLowerCase()))) {
                        if (SystemConfigUtil.getInstance(activity).hasAppInstallPerm(cacheApp.getPermNames())) {
                            // 拥有应用授权范围
                        } else {
                            ToastUtil.show("此应用只有" + cacheApp.getPermDisplayNames() + "可以安装！");
                            isOpening = false;
                            return;
                        }
                    }
                }
            }
        }
        try {
            appDao = DBHelper.getInstance(SeuMobileUtil.getContext()).getMicroAppDao();
            // Looks up the local MicroApp with the same appId. If found, it is opened, recorded as
            // a user app, its components are created for the user, and a RefreshAddCardEvent(1) is
            // posted. If not found, a record is first built from the cache app, re-queried and
            // opened, without the user-app and component steps.
            MicroApp microApp = appDao.queryBuilder().where().eq("appId", cacheApp.getAppId()).queryForFirst();
            if (microApp != null) {
                openAppMethod(microApp);
                AppOperationUtil.createUserApp(microApp);
                createCurrentUserCom(microApp.getOrginAppId());
                RefreshAddCardEvent event = new RefreshAddCardEvent(1);
                EventBus.getDefault().post(event);
            } else {
                AppOperationUtil.addMirApp(cacheApp);
                microApp = appDao.queryBuilder().where().eq("appId", cacheApp.getAppId()).queryForFirst();
                openAppMethod(microApp);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }


    }

    /**
     * //open microApp
     */
    public void openAppMethod(final MicroApp app) {
        // A null app or an open already in progress returns without touching the flag; every later
        // exit is expected to clear the flag set below.
        if (app == null || isOpening) {
            return;
        }
        isOpening = true;

        // 该类型应用不在此处打开
        if (app.getType() == 5) {
            isOpening = false;
            return;
        }

        // Unlike open(), proxy-auth apps also bypass login here. For other apps a transaction
        // count URL causes the saved notice count to be reset to 0 before the asynchronous auth
        // check, whose success continues to checkApp.
        if (app.getAuthType() != IportalApp.AUTHTYPE_ANONYMOUS && app.getAuthType() != IportalApp.AUTHTYPE_TRUSTEDANONYMOUS
                && app.getAuthType() != IportalApp.AUTHTYPE_PROXY) {
            if (SeuMobileUtil.getCurrentUser() == null) {
                SeuMobileUtil.startLoginActivity(activity);
                isOpening = false;
                return;
            } else {
                if (app.getTransactionCountUrl() != null && app.getTransactionCountUrl().length() > 0) {
                    TransactionCount.getInstance(activity).saveNoticeCount(app, 0);
                }
                LoginService.getInstance().checkAuth(new LoginService.LoginHandler() {
                    @Override
                    public void loginBack(boolean isSuccess) {
                        if (isSuccess) {
                            checkApp(app);
                        } else {
                            isOpening = false;
                        }
                    }
                });
                // The flag is cleared as soon as checkAuth is issued, without waiting for
                // loginBack, so the guard is already released while the auth check is still
                // running.
                isOpening = false;
            }
        } else
            checkApp(app);

    }

    /**
     * Picks a path from two facts: whether the app is marked downloaded and whether UpdateApp rows
     * name it as oldAppId. Downloaded with no update opens directly; not downloaded with no update
     * installs first; any pending update runs doUpdateApp before opening, whether or not the app
     * is downloaded.
     */
    private void checkApp(final MicroApp app) {
        try {
            updateAppDao = DBHelper.getInstance(activity).getUpdateAppDao();
            appDao = DBHelper.getInstance(activity).getMicroAppDao();

            // Only the first matching UpdateApp is ever applied.
            List<UpdateApp> updateApps = updateAppDao.queryForEq("oldAppId", app.getAppId());
            if (app.isDownload() && (updateApps == null || updateApps.size() == 0)) {
                normalOpenApp(app);
                return;
            }

            if (!app.isDownload() && (updateApps == null || updateApps.size() == 0)) {
                AppOperationUtil.getInstance(activity, AppOperationUtil.MODE_GENCH_OPEN).setInstallListener(new AppInstallListener() {
                    @Override
                    public void onInstallSuccess() {
                        try {
                            // Reloads the row by id and marks it downloaded and usable (state 1).
                            // Its install count becomes the passed app's count plus one, e.g. 4
                            // becomes 5, and its update time becomes the current epoch
                            // milliseconds as a string. The in-memory app is marked downloaded
                            // too.
                            MicroApp installedApp = appDao.queryForId(app.getAppId());
                            installedApp.setDownload(true);
                            installedApp.setState(1);//保证open的app为可用应用
                            installedApp.setInstallCount(app.getInstallCount() + 1);
                            installedApp.setUpdateTime("" + System.currentTimeMillis());
                            app.setDownload(true);
                            appDao.update(installedApp);
                            // Native APK apps are launched by the install itself, so the chain
                            // ends here and only releases the flag.
                            if (installedApp.getType() != MicroApp.AppType_NativeApk)
                                normalOpenApp(installedApp);
                            else
                                isOpening = false;
                        } catch (Exception e) {
                            e.printStackTrace();
                            SeuLogUtil.error(e);
                            isOpening = false;
                        }
                    }

                    @Override
                    public void onInstallFailure() {
                        isOpening = false;
                        if (openListener != null)
                            openListener.onOpenFailure();
                    }
                }).installDefaultApp(app);
            } else if (!app.isDownload() && updateApps != null && updateApps.size() > 0) {
                // After an update the app row may carry a new appId, so the replacement is looked
                // up by the shared orginAppId and the first match is opened unless it is a native
                // APK.
                final UpdateApp updateApp = updateApps.get(0);

                AppOperationUtil.getInstance(activity, AppOperationUtil.MODE_GENCH_UPDATE).setInstallListener(new AppInstallListener() {
                    @Override
                    public void onInstallSuccess() {
                        try {
                            List<MicroApp> appList = appDao.queryForEq("orginAppId", app.getOrginAppId());
                            if (appList != null && appList.size() > 0) {
                                MicroApp app = appList.get(0);
                                if (app.getType() != MicroApp.AppType_NativeApk)
                                    normalOpenApp(app);
                                else
                                    isOpening = false;
                            }
                        } catch (SQLException e) {
                            e.printStackTrace();
                            SeuLogUtil.error(e);
                            isOpening = false;
                        }
                    }

                    @Override
                    public void onInstallFailure() {
                        isOpening = false;
                        if (openListener != null)
                            openListener.onOpenFailure();
                    }
                }).doUpdateApp(updateApp);
            } else {
                // Remaining case: the app is downloaded but an update is pending. It follows the
                // same update-then-open path as the branch above.
                final UpdateApp updateApp = updateApps.get(0);
                AppOperationUtil.getInstance(activity, AppOperationUtil.MODE_GENCH_UPDATE).setInstallListener(new AppInstallListener() {
                    @Override
                    public void onInstallSuccess() {
                        try {
                            List<MicroApp> appList = appDao.queryForEq("orginAppId", app.getOrginAppId());
                            if (appList != null && appList.size() > 0) {
                                MicroApp app = appList.get(0);
                                if (app.getType() != MicroApp.AppType_NativeApk)
                                    normalOpenApp(app);
                                else
                                    isOpening = false;
                            }
                        } catch (SQLException e) {
                            e.printStackTrace();
                            SeuLogUtil.error(e);
                            isOpening = false;
                        }
                    }

                    @Override
                    public void onInstallFailure() {
                        isOpening = false;
                        if (openListener != null)
                            openListener.onOpenFailure();
                    }
                }).doUpdateApp(updateApp);
            }
        } catch (SQLException e) {
            // A failed DAO lookup releases the guard but does not notify openListener.
            SeuLogUtil.error(e);
            isOpening = false;
        }
    }

    /**
     * Pre-installed APK types are not opened here. isAuth is true when a valid cached code with a
     * valid timestamp exists, otherwise only for anonymous apps. openAppOnNet gets !isAuth, so,
     * e.g., a trusted-anonymous app without a cached code sends a signed (isSign "1") request that
     * needs login.
     */
    private void normalOpenApp(MicroApp app) {
        if (app.getType() == MicroApp.AppType_PreApk) {
            isOpening = false;
            return;
        }
        boolean isAuth;
        if (SettingManager.containsValidCode(activity, app) && DateUtil.isValidTimeStamp(activity, app)) {
            isAuth = true;
        } else {
            isAuth = (app.getAuthType() == IportalApp.AUTHTYPE_ANONYMOUS);
        }
        openAppOnNet(app, !isAuth);
    }

    //打开应用时访问应用后台，二十分钟内使用缓存的结果
    private void openAppOnNet(final MicroApp app, final boolean auth) {
        // auth drives both setNeedLogin and the isSign parameter; a missing user is replaced by an
        // empty User so the userId and uxid parameters can still be read.
        RequestParams params = new RequestParams();

        User user = SeuMobileUtil.getCurrentUser();

        if (auth)
            params.setNeedLogin(true);
        else
            params.setNeedLogin(false);

        if (user == null)
            user = new User();
        // The last-open time is stored per app in user preferences. If it is older than twenty
        // minutes, an open request is posted with a 15000 ms timeout; otherwise the cached
        // "AppLastOpenTimeResult_" value decides what happens without any network call.
        if (!DateUtil.isInTwentyMinutes(PreferenceUtil.getInstance(activity).queryCacheUserLong("AppLastOpenTime_" + app.getAppId()))) {
            params.put("id", app.getAppId());
            params.put("userId", user.getId());
            params.put("uxid", user.getUxid());
            params.put("group", SystemConfigUtil.getInstance(SeuMobileUtil.getContext()).getAppOpenType());
            params.put("device", SeuMobileUtil.getUserSerialNoMd5(SeuMobileUtil.getContext()));
            params.put("isSign", (auth ? "1" : "0"));
            params.put("ip", SeuUtil.getIp(SeuMobileUtil.getContext()));
            params.setOvertime(15000);
            appOpenHandler = SeuHttpClient.getClient().post(Urls.Open_App_Method_Url, params, new SudyJsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    isOpening = false;
                    if (openListener != null)
                        openListener.onOpenFailure();
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    User user = SeuMobileUtil.getCurrentUser();
                    if (user == null)
                        user = new User();
                    if (response != null) {
                        try {
                            isOpening = false;
                            // The timestamp is saved for any non-null response before "result" is
                            // checked, so a non-"1" result also suppresses requests for the next
                            // twenty minutes.
                            PreferenceUtil.getInstance(activity).saveCacheUser("AppLastOpenTime_" + app.getAppId(), System.currentTimeMillis());
                            // With result "1", a data value longer than one character is read as a
                            // JSON object: result "1" is cached and the object is stored under the
                            // system key appId_code_userId. Data "0" means the admin deleted the
                            // app: result "0" is cached and an uninstall prompt is shown. Any
                            // other value caches "2".
                            if (response.getString("result").equals("1")) {
                                String flag = response.getString("data");
                                if (flag.length() > 1) {
                                    PreferenceUtil.getInstance(activity).saveCacheUser("AppLastOpenTimeResult_" + app.getAppId(), "1");
                                    final JSONObject object = response.getJSONObject("data");
                                    String key = app.getAppId() + "_code_" + user.getId();
                                    PreferenceUtil.getInstance(activity).saveCacheSys(key, object.toString());
                                } else if (flag.equals("0")) {// 被删除
                                    PreferenceUtil.getInstance(activity).saveCacheUser("AppLastOpenTimeResult_" + app.getAppId(), "0");
                                    AlertDialogUtil.confirm(activity, new AlertDialogConfirmListener() {

                                        @Override
                                        public void onConfirm() {
                                            AppOperationUtil.uninstallApp(app, activity);
                                            if (openListener != null)
                                                openListener.onDelete();
                                        }
                                    }, "该应用已被管理员删除，是否卸载？");
                                } else {
                                    PreferenceUtil.getInstance(activity).saveCacheUser("AppLastOpenTimeResult_" + app.getAppId(), "2");
                                }
                            } else {
                                // A result other than "1" only logs the server's reason; no cached
                                // result is written for it.
                                SeuLogUtil.error(this.toString(), Urls.Open_App_Method_Url
                                        + response.getString("reason"));
                            }
                        } catch (JSONException e) {
                            // Raised when expected keys such as "result" or "data" are missing or
                            // have the wrong type; listeners see it as an open failure.
                            isOpening = false;
                            if (openListener != null)
                                openListener.onOpenFailure();
                            SeuLogUtil.error(e);
                        }
                    }
                    // Cleared again here to cover a null response and every branch above.
                    isOpening = false;
                    super.onSuccess(statusCode, headers, response);
                }

                @Override
                public void onCancel() {
                    // Runs when the request is cancelled, e.g. through appOpenHandler; it is
                    // treated as a failed open.
                    isOpening = false;
                    if (openListener != null)
                        openListener.onOpenFailure();
                    super.onCancel();
                }
            });

        } else {
            // Within the cache window, a stored "0" repeats the uninstall prompt without asking
            // the server, while "1" or "2" or no stored value simply release the guard.
            String flag = PreferenceUtil.getInstance(activity).queryCacheUserString("AppLastOpenTimeResult_" + app.getAppId());
            if (flag != null) {
                if (flag.equals("0")) {
                    isOpening = false;
                    AlertDialogUtil.confirm(activity, new AlertDialogConfirmListener() {
                        @Override
                        public void onConfirm() {
                            AppOperationUtil.uninstallApp(app, activity);
                            if (openListener != null)
                                openListener.onDelete();
                        }
                    }, "该应用已被管理员删除，是否卸载？");
                } else if (flag.equals("1") || flag.equals("2")) {
                    isOpening = false;
                }
            } else {
                isOpening = false;
            }

        }


    }

    /**
     * 为当前用户创建该应用的全部组件
     */
    private static void createCurrentUserCom(long orginAppId) {
        // Each component of the origin app becomes a non-fixed (fixed 0) user component for the
        // current user.
        List<Component> components = queryAllComponent(orginAppId);
        for (Component component : components) {
            UserComponent userComponent = new UserComponent(component);
            userComponent.setFixed(0);
            AppOperationUtil.createUserCom(userComponent);
        }
    }

    /**
     * Matches components whose appId column equals the given id; on SQLException the error is
     * logged and null is returned.
     */
    private static List<Component> queryAllComponent(long appId) {
        List<Component> list = null;
        try {
            Dao<Component, Long> componentDao = getHelper().getComponentDao();
            QueryBuilder<Component, Long> queryBuilder = componentDao.queryBuilder();
            Where<Component, Long> where = queryBuilder.where();
            where.eq("appId", appId);
            list = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
        return list;
    }


    /**
     * Lazily caches the DBHelper built from the application context; only the component query uses
     * it, while other methods call DBHelper.getInstance directly.
     */
    private static DBHelper getHelper() {
        if (dbHelper == null) {
            dbHelper = DBHelper.getInstance(SeuMobileUtil.getContext());
        }
        return dbHelper;
    }
}
