/*
 * Provides the pending-item count shown for a micro app to the logged-in user. getNoticeCount
 * first returns a count cached through PreferenceCache. Otherwise it requests the app's count URL
 * with signed parameters appended, caches the reply's "transactionCount" through saveNoticeCount,
 * and reports it. It reports 0 when the app has no URL, the field is unreadable or the request
 * fails. With no logged-in user both methods return at once, and the callback is not invoked.
 */
package com.minonix.iportal.service.ui;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.minonix.iportal.db.app.MicroApp;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.service.common.CallBack;
import com.minonix.iportal.util.ParameterMap;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class TransactionCount {

    private static final String KEY_PREFER = "TransactionCount";

    private Context context;


    private TransactionCount(Context context) {
        this.context = context;
    }

    public static TransactionCount getInstance(Context context) {
        return new TransactionCount(context);
    }


    /**
     * The cache lifetime depends on the build's client type: 3000 ms for ClientType_sudy and 0
     * otherwise. A 0 lifetime expires once the clock moves past the save time, so those targets
     * nearly always query the server.
     */
    public void saveNoticeCount(MicroApp app, int count) {
        if (SeuMobileUtil.getCurrentUser() == null)
            return;
        PreferenceCache preferenceCache = PreferenceCache.getInstance(context);
        if(Urls.TargetType == ConfigConstant.ClientType_njppcc){
            preferenceCache.saveUserCache(KEY_PREFER + app.getAppId(), "" + count, 0);
        }else if(Urls.TargetType == ConfigConstant.ClientType_sudy){
            preferenceCache.saveUserCache(KEY_PREFER + app.getAppId(), "" + count, 3000);
        }else{
            preferenceCache.saveUserCache(KEY_PREFER + app.getAppId(), "" + count, 0);
        }
    }

    public void getNoticeCount(final MicroApp app, final CallBack.ValueResultCallBack<Integer> result) {
        if (SeuMobileUtil.getCurrentUser() == null)
            return;

        //优先读取缓存的待办数量
        String count = PreferenceCache.getInstance(context).getUserCache(KEY_PREFER + app.getAppId());
        // The cached string was written from an int, so Integer.valueOf parses it back; on a cache
        // hit the callback runs synchronously on the calling thread.
        if (count != null) {
            result.onResult(Integer.valueOf(count));
            return;
        }
        String countUrl = app.getTransactionCountUrl();
        if (countUrl == null) {
            result.onResult(0);
            return;
        }
        // Signed parameters are appended with '?' when the URL has no query yet, otherwise with
        // '&'. For example, "/count" becomes "/count?<params>" and "/count?x=1" becomes
        // "/count?x=1&<params>".
        ParameterMap param = SeuMobileUtil.buildSignUrlParam(context, app);
        //拼接url
        if (countUrl.indexOf("?") == -1)
            countUrl = String.format("%s?%s", countUrl, param);
        else
            countUrl = String.format("%s&%s", countUrl, param);
        //发送请求
        SeuHttpClient.getClient().get(countUrl, new RequestParams(),
                new SudyJsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        try {
                            int count = 0;
                            // A null response reports 0 without caching. A non-null one is cached
                            // first, so a later call within the lifetime skips the request.
                            if (response != null) {
                                count = response.getInt("transactionCount");
                                saveNoticeCount(app, count);
                            }
                            result.onResult(count);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            SeuLogUtil.error(e);
                            result.onResult(0);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        // After the superclass handling, any failed request reports 0, so the
                        // caller always gets a value.
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        result.onResult(0);
                    }
                });
    }

}
