/*
 * Exposes two user actions to pages. showUserDetail opens the contact detail screen for a given
 * user id. getUserIcon answers the callback with the current user's avatar as a base64 data URL.
 * The avatar is fetched from a URL when the user has a photo, and otherwise comes from a bundled
 * drawable chosen by the user's sex field. Both paths return null, so exec returns an empty string
 * and any answer travels through the callback.
 */
package com.minonix.iportal.service.js;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.minonix.iportal.R;
import com.minonix.iportal.db.user.User;
import com.minonix.iportal.msg.ContactUserDetailActivity;
import com.minonix.iportal.util.ImageUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.Urls;

import java.util.Map;

@NBSInstrumented
public class OpenUserInfoCall implements JsCall {
    @Override
    public Result call(WebView webView, String method,
                       Map<String, String> params, Callback callback) {
        if (METHOD_OPENUSERINFO.equals(method)) {
            Intent intent = new Intent(webView.getContext(),
                    ContactUserDetailActivity.class);
            String userId = params.get("userId");
            String userName = params.get("userName");
            // Long.parseLong throws on a missing or non-numeric userId. The exception reaches
            // JsInterface.exec, which returns it as an ERROR result before any activity starts.
            intent.putExtra("user", Long.parseLong(userId));
            intent.putExtra("userName", userName);
            intent.putExtra("fromType", "");
            intent.putExtra("fromActivity", "");
            JSUtil.startActivity(webView.getContext(), intent);
        } else if (METHOD_GETUSERICON.equals(method)) {
            // Without a callback there is nowhere to deliver the icon, so nothing is loaded.
            if (null != callback) {
                JSONObject json = new JSONObject();
                String code;

                User user = SeuMobileUtil.getCurrentUser();
                // With no current user the default drawable is decoded, but code stays the empty
                // string, so the page receives a code of "".
                if (null == user) {
                    Resources res = webView.getContext().getResources();
                    Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeResource(res,
                            R.drawable.user);
                    bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    code = "";

                } else {
                    if (user.isHasPhoto()) {
                        // The photo URL is the header endpoint with the user's id as a query
                        // parameter, e.g. ...?userId=42. This result is labelled JPEG, while the
                        // drawable fallbacks below are labelled PNG.
                        String url = Urls.ShowNormalHeader_Url + "?userId="
                                + user.getId();
                        Bitmap bitmap = ImageUtil.UrlToBitmap(url);
                        code = "data:image/jpeg;base64" + ","
                                + ImageUtil.imgToBase64(bitmap);
                    } else if (user.getSex() != null
                            && user.getSex().equals("2")) {
                        // Reached only when sex equals "2"; a null sex or any other value uses
                        // is_activated_photo in the next branch.
                        Resources res = webView.getContext().getResources();
                        Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeResource(res,
                                R.drawable.is_activated_photo_f);
                        bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                        code = "data:image/png;base64" + ","
                                + ImageUtil.imgToBase64(bitmap);
                    } else {
                        Resources res = webView.getContext().getResources();
                        Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeResource(res,
                                R.drawable.is_activated_photo);
                        bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                        code = "data:image/png;base64" + ","
                                + ImageUtil.imgToBase64(bitmap);

                    }

                }
                // The prefix and the encoded bytes are joined by a comma, giving for example
                // data:image/png;base64, followed by the encoded image.
                json.put("code", code);

                callback.sendResult(new Result(Result.SUCCESS, "", json));
            }
        }

        return null;
    }

    private static final String METHOD_OPENUSERINFO = "showUserDetail";
    private static final String METHOD_GETUSERICON = "getUserIcon";
}
