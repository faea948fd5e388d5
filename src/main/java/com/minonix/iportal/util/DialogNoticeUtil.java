/*
 * Posts to one of two recommendation pop-up endpoints, depending on whether a user is signed in,
 * and on a success result rewrites the local pop-up table from the returned array. getInstance
 * must be called first, because it stores the context that save later uses for the database and
 * preferences. The reply arrives through SudyJsonHttpResponseHandler, whose onSuccess hands the
 * data array to save. Failures only reach the log.
 */
package com.minonix.iportal.util;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.loopj.android.http.RequestParams;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.index.DialogNoticeApp;
import com.minonix.iportal.db.user.User;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.sql.SQLException;

/**
 * Fetches the recommendation pop-ups (anonymous or per user) and keeps them in
 * t_m_dialog_notice_app, replacing what was stored before.
 */
public class DialogNoticeUtil {

    private static final String TAG = "DialogNoticeUtil";
    private static DialogNoticeUtil instance;
    private Context context;

    /**
     * Keeps one shared instance but replaces its context on every call, preferring the application
     * context so the static instance holds no activity.
     */
    public static synchronized DialogNoticeUtil getInstance(Context context) {
        if (instance == null) {
            instance = new DialogNoticeUtil();
        }
        instance.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return instance;
    }

    /**
     * Without a signed-in user the anonymous URL is used and no login is required; otherwise the
     * request is flagged as needing login. Only clientType is sent.
     */
    public void getRecommendPop() {
        User user = SeuMobileUtil.getCurrentUser();
        RequestParams params = new RequestParams();
        params.put("clientType", "Android");
        String url;
        if (user == null) {
            url = Urls.AnonyRecommendPop;
        } else {
            params.setNeedLogin(true);
            url = Urls.UserRecommendPop;
        }
        SeuHttpClient.getClient().post(url, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response != null) {
                    try {
                        // Success is the string "1" in result; anything else is logged with its
                        // reason, and a missing key throws a JSONException that is logged too.
                        if (response.getString("result").equals("1")) {
                            save(response.getJSONArray("data"));
                        } else {
                            SeuLogUtil.error(TAG, response.getString("reason"));
                        }
                    } catch (JSONException e) {
                        SeuLogUtil.error(e);
                    }
                }
                // Runs for every reply, including a null body, so the base handler's own
                // processing always follows.
                super.onSuccess(statusCode, headers, response);
            }
        });
    }

    private void save(JSONArray data) throws JSONException {
        try {
            Dao<DialogNoticeApp, Long> dao = DBHelper.getInstance(context).getDialogNoticeAppDao();
            // Clears every stored pop-up before inserting, so the table holds only the latest
            // reply, and an empty array leaves it empty. A JSONException on one entry stops the
            // loop with the earlier entries already stored.
            dao.executeRaw("delete from t_m_dialog_notice_app");
            for (int i = 0; i < data.length(); i++) {
                JSONObject obj = data.getJSONObject(i);
                DialogNoticeApp app = new DialogNoticeApp();
                app.setId("" + obj.getInt("id"));
                // Each id, as text, is passed to PreferenceUtil as both key and value.
                PreferenceUtil.getInstance(context).savePersistSysHasDef("" + obj.getInt("id"), "" + obj.getInt("id"));
                app.setTitle(obj.getString("title"));
                app.setUrl(obj.getString("url"));
                app.setShowContent(obj.getString("showContent"));
                app.setUrlType(obj.getString("urlType"));
                app.setShowCount(obj.getString("showCount"));
                app.setStartShowTime(obj.getString("startShowTime"));
                app.setEndShowTime(obj.getString("endShowTime"));
                // Rows are tagged with the user current at save time, not with the user who made
                // the request.
                app.setUserId("" + SeuMobileUtil.getCurrentUserId());
                dao.createOrUpdate(app);
            }
        } catch (SQLException e) {
            SeuLogUtil.error(e);
        }
    }
}
