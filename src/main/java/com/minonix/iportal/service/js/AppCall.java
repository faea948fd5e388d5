/*
 * Handles page requests to install or open micro apps, and to launch the water-control screen.
 * "install" checks the current user's apps and, when none match, fetches the app details from the
 * server. "open" looks up the cached app by package name and opens it, fetching from the server
 * when nothing is cached or the lookup fails. The shared type field records which action started a
 * fetch, and queryApp's reply handler reads it to choose between install and open after caching
 * the returned app. Outcomes reach the page through the callback; call itself always returns null.
 */
package com.minonix.iportal.service.js;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.lanmenix.water.WaterController;
import com.j256.ormlite.dao.Dao;
import com.loopj.android.http.RequestParams;
import com.minonix.iportal.WebAppActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.app.CacheApp;
import com.minonix.iportal.db.app.UserMicroApp;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.util.AppCollectUtil;
import com.minonix.iportal.util.AppInstallListener;
import com.minonix.iportal.util.AppOpenListener;
import com.minonix.iportal.util.AppOperationUtil;
import com.minonix.iportal.util.JSONObjectUtil;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.Urls;

import cz.msebera.android.httpclient.Header;

import java.util.List;
import java.util.Map;

/**
 * 微应用操作
 */
public class AppCall implements JsCall {
    private Dao<CacheApp, Long> cappDao = null;
    /**
     * Set by call before queryApp runs and read again when the server reply arrives; the value in
     * force at reply time decides the branch taken.
     */
    private int type = 0;//0安装,1打开

    /**
     * Holds the last AccNum passed to openWaterController.
     */
    private String AccNum = "";

    @Override
    public Result call(WebView webView, String action, final Map<String, String> params, final Callback callback) {
        //type为0表示安装，1表示打开
        if ("install".equals(action)) {
            type = 0;
            // appVersionId must be numeric; otherwise parseLong throws NumberFormatException,
            // which nothing here catches.
            String appVersionId = params.get("appVersionId");
            List<UserMicroApp> list = AppOperationUtil.queryCurrentUserApp(Long.parseLong(appVersionId));
            // When the app is already present for the current user, success is reported at once
            // without contacting the server.
            if (list == null || list.size() == 0) {
                queryApp(webView.getContext(), appVersionId, callback, "");
            } else {
                JSONObject obj = new JSONObject();
                Result result = new Result(Result.SUCCESS, "应用安装成功", obj);
                callback.sendResult(result);
            }
        } else if ("open".equals(action)) {
            type = 1;
            String packageName = params.get("packageName");
            String curParams = params.get("urlParam");
            try {
                cappDao = DBHelper.getInstance(webView.getContext()).getCacheAppDao();
                // Only the first cached entry with this package name is used.
                List<CacheApp> caps = cappDao.queryForEq("packageName", packageName);
                if (caps != null && caps.size() > 0) {
                    CacheApp cap = caps.get(0);
                    // The URL parameters are saved under "PARAMS_" plus the package name before
                    // the app opens. An empty or missing urlParam leaves any earlier stored value
                    // untouched.
                    if (curParams != null && curParams.length() > 0)
                        PreferenceUtil.getInstance(webView.getContext()).saveCacheSys("PARAMS_" + cap.getPackageName(), curParams);// 放置参数
                    open(webView.getContext(), cap, callback);
                } else {
                    queryApp(webView.getContext(), packageName, callback, curParams);
                }
            } catch (Exception e) {
                SeuLogUtil.error(e);
                // Any database failure falls back to fetching the app from the server by package
                // name.
                queryApp(webView.getContext(), packageName, callback, curParams);
            }
        } else if ("openWaterController".equals(action)) {
            type = 1;
            Log.e("jyang", "call: " + params.get("AccNum") + "---" + params.get("Url") + "====" + params.get("Epid"));
            this.AccNum = params.get("AccNum");
            String Url = params.get("Url");
            String epid = params.get("Epid");
            // Starts WaterController with the page-supplied Url, Epid and AccNum; this action
            // sends nothing to the callback.
            Intent i = new Intent(webView.getContext(), WaterController.class);
            i.putExtra("Url", Url);
            i.putExtra("EPID", epid);
            i.putExtra("Type", 100002);
            i.putExtra("AccNum", AccNum);
            webView.getContext().startActivity(i);
        }
        return null;
    }

    /**
     * 根据Id或包名查询应用详情，再安装或打开
     */
    private void queryApp(final Context context, String id, final Callback callback, final String urlParam) {
        // The value is sent as "id" for install and as "packageName" for open, matching what the
        // caller passed.
        RequestParams params = new RequestParams();
        if (type == 0) {
            params.put("id", id);
        } else if (type == 1) {// type==1直接给packageName
            params.put("packageName", id);
        }
        SeuHttpClient.getClient().post(Urls.Query_AppDetails_URL, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, org.json.JSONObject response) {
                if (response != null) {
                    try {
                        // Only a result of "1" proceeds. The returned data is mapped into a
                        // CacheApp and saved with createOrUpdate, so later opens by package name
                        // find it in the cache.
                        if (response.getString("result").equals("1")) {
                            org.json.JSONObject data = response.getJSONObject("data");
                            cappDao = DBHelper.getInstance(context).getCacheAppDao();
                            CacheApp capp = new CacheApp();
                            JSONObjectUtil.setApp(data, capp);
                            cappDao.createOrUpdate(capp);
                            if (type == 0) {
                                install(context, capp, callback);
                            } else if (type == 1) {
                                if (urlParam != null && urlParam.length() > 0)
                                    PreferenceUtil.getInstance(context).saveCacheSys("PARAMS_" + capp.getPackageName(), urlParam);// 放置参数
                                open(context, capp, callback);
                            }
                        } else {
                            // For any other result, or a null or malformed response, only a log
                            // entry is written and the callback never receives a Result.
                            SeuLogUtil.error("AppCall", response.getString("reason"));
                        }
                    } catch (Exception e) {
                        SeuLogUtil.error(e);
                    }
                }
                super.onSuccess(statusCode, headers, response);
            }


            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, org.json.JSONObject errorResponse) {
                JSONObject obj = new JSONObject();
                // A transport failure is reported with the install-failure message even when the
                // fetch came from "open".
                Result result = new Result(Result.ERROR, "应用安装失败", obj);
                callback.sendResult(result);
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Casts context to Activity, so this needs an Activity context; the install outcome arrives
     * through the listener.
     */
    private void install(final Context context, CacheApp capp, final Callback callback) {
        AppInstallListener listener = new AppInstallListener() {
            @Override
            public void onInstallSuccess() {
                JSONObject obj = new JSONObject();
                Result result = new Result(Result.SUCCESS, "应用安装成功", obj);
                callback.sendResult(result);
            }

            @Override
            public void onInstallFailure() {
                super.onInstallFailure();
                JSONObject obj = new JSONObject();
                Result result = new Result(Result.ERROR, "应用安装失败", obj);
                callback.sendResult(result);
            }
        };
        AppOperationUtil.getInstance((Activity) context, AppOperationUtil.MODE_NORMAL)
                .setInstallListener(listener)
                .installApp(capp);
    }

    /**
     * WebAppActivity is started with the app before AppCollectUtil.open runs. The listener reports
     * only failure or deletion, so a successful open sends no result to the callback.
     */
    private void open(Context context, CacheApp capp, final Callback callback) {
        Intent i = new Intent(context, WebAppActivity.class);
        i.putExtra("app", capp);
        context.startActivity(i);
        AppCollectUtil ms = AppCollectUtil.getInstance((Activity) context);
        AppOpenListener appOpenListener = new AppOpenListener() {
            @Override
            public void onOpenFailure() {
                JSONObject obj = new JSONObject();
                Result result = new Result(Result.ERROR, "应用打开失败", obj);
                callback.sendResult(result);
            }

            @Override
            public void onDelete() {
                JSONObject obj = new JSONObject();
                Result result = new Result(Result.ERROR, "应用已经被删除，打开失败", obj);
                callback.sendResult(result);
            }
        };
        ms.setOpenListener(appOpenListener);
        ms.open(capp);

    }
}
