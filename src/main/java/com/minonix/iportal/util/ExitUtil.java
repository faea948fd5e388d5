/*
 * Logs the current user out and wipes their local data. exitClear posts the device serial hash to
 * the server and, only after a successful reply, runs ExitTask in the background. ExitTask
 * disconnects XMPP, drops cached avatars, clears the user's preferences and empties the local
 * contact, user, news and cluster tables. An anonymous response handler tracks whether cleanup has
 * started so the outcome is not reported early, and taskDone dismisses the progress dialog and
 * notifies the ExitDoneListener. offlineRelogExitClear runs the same cleanup without contacting
 * the server.
 */
package com.minonix.iportal.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.bumptech.glide.Glide;
import com.j256.ormlite.table.TableUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.app.cluster.Cluster;
import com.minonix.iportal.db.contact.Department;
import com.minonix.iportal.db.msg.ClusterMember;
import com.minonix.iportal.db.news.NavigationRss;
import com.minonix.iportal.db.news.RssOption;
import com.minonix.iportal.db.user.DepartmentUser;
import com.minonix.iportal.db.user.Friend;
import com.minonix.iportal.db.user.Group;
import com.minonix.iportal.db.user.User;
import com.minonix.iportal.service.LoginService;
import com.minonix.iportal.service.async.AsyncUtil;
import com.minonix.iportal.service.xmpp.XMPPManager;
import com.minonix.iportal.ui.common.CommonProgressDialog;
import com.minonix.iportal.util.constant.ConfigConstant;

import cz.msebera.android.httpclient.Header;

import java.sql.SQLException;
import java.util.concurrent.Executors;

public class ExitUtil {
    private Context context;
    private String exitStr = "";
    /**
     * Shared with the response handler in exitClear; taskDone dismisses it and sets it back to
     * null.
     */
    private ProgressDialog progressDialog;
    private DBHelper dbHelper;

    public ExitUtil(Context c) {
        context = c;
        exitStr = "正在退出,请稍等";
    }

    public ExitUtil(Context c, String exitStr) {
        context = c;
        this.exitStr = exitStr;
    }

    /**
     * Fetches the DBHelper singleton on the first call and returns the cached reference
     * afterwards.
     */
    DBHelper getDBHelper() {
        if (dbHelper == null) {
            dbHelper = DBHelper.getInstance(context);
        }
        return dbHelper;
    }

    /**
     * May stay null, in which case the outcome of exitClear is dropped without notice.
     */
    private ExitDoneListener mListener;

    public void setExitDoneListener(ExitDoneListener listener) {
        this.mListener = listener;
    }

    public interface ExitDoneListener {
        public void onDone();

        public void onFail();
    }

    public void exitClear(long userId) {
        // For the jssnu client type no dialog is created, so progressDialog stays null and the
        // dismiss checks in taskDone skip it.
        if (Urls.TargetType != ConfigConstant.ClientType_jssnu) {
            progressDialog = CommonProgressDialog.createCommonProgressDialog(context, progressDialog, exitStr);
        }
        RequestParams params = new RequestParams();
        params.setNeedLogin(true);
        // The MD5 of the device serial number tells the server which device to invalidate.
        params.put("serialNo", SeuMobileUtil.getUserSerialNoMd5(context));
        SeuHttpClient.getClient().post(Urls.SERIAL_VITIATEDEVICE, params, new AsyncHttpResponseHandler() {
            // Starts false and becomes true only once the cleanup task finishes, so a failed
            // request or a cancel reports onFail.
            private boolean result;
            private boolean cleaning;

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                BadgeUtil.setBadge(context, 0);
                // The cleanup runs on a background thread; result is set and the outcome reported
                // only after it has finished.
                cleaning = true;
                // The id is passed as a string because ExitTask takes Object parameters and parses
                // it back with Long.valueOf.
                new ExitTask() {
                    @Override
                    protected void onPostExecute(Object o) {
                        super.onPostExecute(o);
                        result = true;
                        taskDone();
                    }
                }.execute(userId + "");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }

            @Override
            public void onCancel() {
                super.onCancel();
                taskDone();
            }

            @Override
            public void onFinish() {
                // onFinish also follows a success; cleaning is true then, so reporting waits for
                // onPostExecute. After a failure cleaning is false and taskDone reports onFail
                // here.
                if (!cleaning) {
                    taskDone();
                }
            }

            // For an Activity context the dialog is dismissed only while the activity is not
            // destroyed. The listener is then told whether the cleanup ran.
            private void taskDone() {
                if (context instanceof Activity) {
                    if (!((Activity) context).isDestroyed() && progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } else {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                if (progressDialog != null) {
                    progressDialog = null;
                }

                if (mListener != null) {
                    if (result)
                        mListener.onDone();
                    else mListener.onFail();
                }
            }
        });
    }

    public void offlineRelogExitClear(long userId) {
        // The cleanup is only queued here; onDone fires straight away, before the background work
        // has finished.
        new ExitTask().execute(userId + "");
        if (mListener != null) {
            mListener.onDone();
        }
    }

    class ExitTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected Object doInBackground(Object... params) {
            // params[0] must be a decimal long in text form, or Long.valueOf below throws
            // NumberFormatException.
            String userId = (String) params[0];
            PreferenceUtil.getInstance(context).savePersistSys("NEED_REFRESH_INDEX", true);
            // The id is saved before the user preferences are cleared further down, so the last
            // login id is recorded first.
            PreferenceUtil.getInstance(context).savePersistSys("Last_Login_User_Id", Long.valueOf(userId).longValue());
            ContactUtilNew.cancelLoad();
            XMPPManager.getInstance().disconnect();

            // Rebuilds the URL the avatar was loaded from so the Picasso cache key matches. For
            // example, userId 42 gives ShowNormalHeader_Url + "?userId=42".
            String previousUrl = Urls.ShowNormalHeader_Url + "?userId=" + userId + "";
            Picasso.get().invalidate(previousUrl);

            String myHeadUrl = ShowHeadUtil.getMyHeadUrl();
            Picasso.get().invalidate(myHeadUrl);

            //Glide清除缓存逻辑
            Executors.newSingleThreadExecutor().execute(() -> Glide.get(context).clearDiskCache());
            AsyncUtil.runOnMainThread(() -> Glide.get(context).clearMemory());   // Glide clears memory on the main thread only

            PreferenceUtil.getInstance(context).clearPersistUser();
            PreferenceUtil.getInstance(context).clearCacheUser();
            PreferenceUtil.getInstance(context).clearCacheSys();

            SeuMobileUtil.updateUser("");
            SeuMobileUtil.clearCurrentUser();

            // These flags are written after clearCacheSys, so they survive the clears above.
            // Written earlier, isChangeUser would be wiped.
            PreferenceUtil.getInstance(context).saveCacheSys(SeuMobileUtil.isChangeUser, true);
            PreferenceUtil.getInstance(context).savePersistSys(SeuMobileUtil.isRefreshNews, true);
            PreferenceUtil.getInstance(context).savePersistSys(SeuMobileUtil.isRefreshScience, true);
            PreferenceUtil.getInstance(context).savePersistSys(SeuMobileUtil.isRefreshNWTContact, true);
            PreferenceUtil.getInstance(context).savePersistSys(SeuMobileUtil.isRefreshOwner, true);
            PreferenceUtil.getInstance(context).savePersistSys(SeuMobileUtil.isRefreshApp, true);
            PreferenceUtil.getInstance(context).savePersistSys(SeuMobileUtil.isFingerPassWord, false);

            // If one clearTable throws, the tables after it are left untouched, but the error is
            // only logged and the cookie is still cleared.
            try {
                TableUtils.clearTable(DBHelper.getInstance(context).getConnectionSource(), Department.class);
                TableUtils.clearTable(DBHelper.getInstance(context).getConnectionSource(), DepartmentUser.class);
                TableUtils.clearTable(DBHelper.getInstance(context).getConnectionSource(), User.class);
                TableUtils.clearTable(DBHelper.getInstance(context).getConnectionSource(), NavigationRss.class);
                TableUtils.clearTable(DBHelper.getInstance(context).getConnectionSource(), RssOption.class);

                TableUtils.clearTable(DBHelper.getInstance(context).getConnectionSource(), Friend.class);
                TableUtils.clearTable(DBHelper.getInstance(context).getConnectionSource(), Group.class);
                TableUtils.clearTable(DBHelper.getInstance(context).getConnectionSource(), Cluster.class);
                TableUtils.clearTable(DBHelper.getInstance(context).getConnectionSource(), ClusterMember.class);
            } catch (SQLException e) {
                e.printStackTrace();
                SeuLogUtil.error(e);
            }
            LoginService.getInstance().clearCookie();
            return null;
        }

        /**
         * Adds nothing to the base behaviour; exitClear overrides it in an anonymous subclass to
         * set result and report.
         */
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
        }
    }
}
