/*
 * Dispatches the content string of an OPPO push message, which is first read as an intent URI. If
 * an installed activity can handle that intent, dispatch returns at once. Otherwise JSON text goes
 * to handleSptMsg, text starting with "command" goes to handleCustomerMsg, and anything else is
 * logged. Every exception is printed and swallowed.
 */
package com.minonix.iportal.service.xmpp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;

import java.net.URISyntaxException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OPushMessageDispatcher {

    public static void dispatch(Context context, String content) {
        Log.e("OPush", "dispatch: OPush接收到消息-->" + content);
        //判断是否支持跳转，不支持跳转直接根据指令分发
        Intent intent = null;
        try {
            // If parsing fails, intent stays null, which isSupportByIntent treats as unsupported.
            intent = Intent.parseUri(content, Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        try {
            // MATCH_DEFAULT_ONLY limits the match to activities that accept implicit intents, and
            // one match is enough to stop without dispatching the text.
            if (isSupportByIntent(context, intent)) {       //支持跳转
                return;
            } else {
                //处理消息
                if (isJson(content)) {
                    handleSptMsg(context, content);
                } else if (content.startsWith("command")) {
                    handleCustomerMsg(context, content);
                } else {
                    SeuLogUtil.error("OPush", "unknow command:" + content);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //通用消息处理
    private static void handleSptMsg(Context context, String content) throws JSONException {
        // Only the constructor can throw here. For missing keys optString returns "" and
        // optJSONObject returns null, so absent fields do not abort the call.
        JSONObject jsonObject = new JSONObject(content);
        String actionUrl = jsonObject.optString("actionUrl");
        String actionActivity = jsonObject.optString("actionActivity");
        String logoUrl = jsonObject.optString("logoUrl");
        String title = jsonObject.optString("title");
        String contentx = jsonObject.optString("content");
        JSONObject paramsObj = jsonObject.optJSONObject("actionParams");


        boolean inBg = SeuMobileUtil.isApplicationInBackground(context);
    }

    //根据intent判断是否可以支持跳转
    private static boolean isSupportByIntent(Context context, Intent intent) {
        if (intent == null)
            return false;

        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(
                intent,
                PackageManager.MATCH_DEFAULT_ONLY
        );

        return (resolveInfos != null && resolveInfos.size() > 0);
    }

    /**
     * Returns true only for text that parses as a JSON object. Arrays and plain text return false
     * after the stack trace is printed.
     */
    private static boolean isJson(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    private static void handleCustomerMsg(Context context, String msg) {
    }
}
