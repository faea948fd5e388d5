/*
 * Takes log messages from web pages, stores them in the client's error-log database tagged with
 * the sending app, gathers console output in a cached preference and starts uploading stored logs.
 * For log and error, logComment turns the calling window id into an app id, version id and app
 * name held in instance fields. The log branch then repeats that lookup into locals and saves
 * those, while error saves the fields. console appends text only in log-debug mode, and commitLog
 * starts an upload when a user is signed in, with submiting preventing overlapping uploads.
 */
package com.minonix.iportal.service.js;

import android.content.Context;
import android.webkit.WebView;

import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.app.AppComment;
import com.minonix.iportal.db.app.MicroApp;
import com.minonix.iportal.util.MyUtil;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.view.SeuWebView;

import java.sql.SQLException;
import java.util.Map;

/**
 * log调试信息
 *
 */
public class ErrorLogCall implements JsCall {

    /**
     * Fallback ids used when no app is found; logComment overwrites only what its lookup yields,
     * so values from an earlier call can remain.
     */
    private String appId = "0";
    private String appVersionId = "0";
    public static String ConsoleLog = "WebViewConsoleLog";

    private String msg;//保存要提交的信息

    /**
     * True while an upload started by commitErrLogListener is outstanding; it is reset in that
     * upload's completion callback.
     */
    private boolean submiting = false;
    private boolean isHasErrorLog = false;
    private Context context;
    private String tag = "";
    /**
     * Set to true before a JS-requested upload is started.
     */
    public static boolean isJscommit = false;

    /**
     * log
     * 参数	名称	类型	说明
     * Input	 content	String	JSON 字符串
     *
     * error  Input content	String	JSON 字符串
     */
    //消息日志
    @Override
    public Result call(WebView webView, String packageName,
                       Map<String, String> actionParams, Callback callback) {
        context = SeuMobileUtil.getContext();
        if ("log".equals(packageName)) {//保存日志
            logComment(webView, packageName, actionParams, callback);
            Context context = SeuMobileUtil.getContext();
            String content = actionParams.get("content");
            String windowId = ((SeuWebView) webView).getCurWindowId();
            JSAddress address = new JSAddress(windowId);
            MicroApp app = null;
            String protocol = address.getProtocol();
            String appId = "0";
            String appVersionId = "0";
            String tagName = "";
            // For a or m windows the path is a local microapp id: it becomes the version id, and
            // the app's origin id becomes appId. For w windows the path is an app-comment id used
            // as appId, and the version id comes from the microapp whose orginAppId matches the
            // comment.
            if (protocol.equals("a") || protocol.equals("m")) {//原生
                appVersionId = address.getPath();
                try {
                    if (address.getPath() != null) {
                        // A non-numeric path throws NumberFormatException, which is logged,
                        // leaving app null and appId at "0".
                        app = DBHelper.getInstance(context).getMicroAppDao().queryForId(Long.parseLong(address.getPath()));
                    }

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    SeuLogUtil.error(e);
                } catch (SQLException e) {
                    e.printStackTrace();

                    SeuLogUtil.error(e);
                }
                if (app != null) {
                    appId = app.getOrginAppId() + "";
                }
            } else if (protocol.equals("w")) {
                appId = address.getPath();
                try {
                    if (address.getPath() != null) {
                        AppComment comment = DBHelper.getInstance(context).getAppCommentDao().queryForId(Long.parseLong(address.getPath()));

                        if (comment != null) {
                            app = DBHelper.getInstance(context).getMicroAppDao().queryBuilder().where().eq("orginAppId", comment.getAppId()).queryForFirst();
                        }

                    }

                } catch (NumberFormatException e) {
                    e.printStackTrace();

                    SeuLogUtil.error(e);
                } catch (SQLException e) {
                    e.printStackTrace();
                    SeuLogUtil.error(e);
                }
                if (app != null) {
                    appVersionId = app.getAppId() + "";
                }
            }
            if (app != null) {
                tagName = app.getAppName();
            }
            PreferenceUtil.getInstance(context).queryPersistSysBoolean("CLIENT_IN_DEBUG_MODEL");

            // Saved with the locals just resolved, so this branch does not depend on the fields
            // logComment also set.
            SeuLogUtil.saveErrorLog2DB(tagName, content, appId, appVersionId);
        } else if ("error".equals(packageName)) {//保存错误日志
            logComment(webView, packageName, actionParams, callback);
            // Uses the fields logComment just filled, including msg from content; tag keeps a
            // previous app name if this window's app is not found.
            SeuLogUtil.saveErrorLog2DB(tag, msg, appId, appVersionId);

        } else if ("console".equals(packageName)) {
            // Only in log-debug mode; each call appends content with no separator, so "a" then "b"
            // is stored as "ab".
            if (SeuLogUtil.isLogDebug(SeuMobileUtil.getContext())) {//打印日志才统计日志
                msg = actionParams.get("content");
                String problemOld = PreferenceUtil.getInstance(context).queryCacheSysString(ConsoleLog);
                msg = problemOld + msg;
                PreferenceUtil.getInstance(context).saveCacheSys(ConsoleLog, msg);
            }
        } else if ("commitLog".equals(packageName)) {
            // Without a signed-in user nothing is uploaded.
            if (SeuMobileUtil.getCurrentUser() != null) {
                isJscommit = true;
                commitErrLogListener(webView.getContext());
            }
        }
        return null;
    }


    private void commitErrLogListener(Context context) {
        // Returns early when there is nothing stored, and again if an upload is already running.
        isHasErrorLog = SeuLogUtil.checkHasErrorLog();
        if (!isHasErrorLog) {
            return;
        }
        if (submiting) {
            return;
        }
        submiting = true;
        // The completion callback clears the guard and, when present, takes the third argument as
        // the new has-log flag.
        MyUtil.getInstance().submitErrorLog(context, (isSuccess, msg, isHasErrorLog1) -> {
            submiting = false;
            if (isHasErrorLog1 != null) {
                isHasErrorLog = (boolean) isHasErrorLog1;
            }
        });
    }

    /**
     * Same resolution as the log branch, but the results go to the msg, appId, appVersionId and
     * tag fields for the error branch to save.
     */
    private void logComment(WebView webView, String action, Map<String, String> actionParams, Callback callback) {

        msg = actionParams.get("content");
        String windowId = ((SeuWebView) webView).getCurWindowId();
        JSAddress address = new JSAddress(windowId);
        MicroApp app = null;
        String protocol = address.getProtocol();
        if (protocol.equals("a") || protocol.equals("m")) {//原生
            appVersionId = address.getPath();
            try {
                if (address.getPath() != null) {
                    app = DBHelper.getInstance(context).getMicroAppDao().queryForId(Long.parseLong(address.getPath()));
                }

            } catch (NumberFormatException e) {
                e.printStackTrace();
                SeuLogUtil.error(e);
            } catch (SQLException e) {
                e.printStackTrace();

                SeuLogUtil.error(e);
            }
            if (app != null) {
                appId = app.getOrginAppId() + "";
            }
        } else if (protocol.equals("w")) {
            appId = address.getPath();
            try {
                if (address.getPath() != null) {
                    AppComment comment = DBHelper.getInstance(context).getAppCommentDao().queryForId(Long.parseLong(address.getPath()));

                    if (comment != null) {
                        app = DBHelper.getInstance(context).getMicroAppDao().queryBuilder().where().eq("orginAppId", comment.getAppId()).queryForFirst();
                    }

                }

            } catch (NumberFormatException e) {
                e.printStackTrace();

                SeuLogUtil.error(e);
            } catch (SQLException e) {
                e.printStackTrace();
                SeuLogUtil.error(e);
            }
            if (app != null) {
                appVersionId = app.getAppId() + "";
            }
        }
        if (app != null) {
            tag = app.getAppName();
        }
    }

}
