/*
 * Reports the app's primary color to the page for "getThemeColor". It sends the loaded skin name
 * if one is set, otherwise the default primaryColor resource as a hex string, in the "color" field
 * of a SUCCESS result.
 */
package com.minonix.iportal.service.js;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.minonix.iportal.R;

import java.util.Map;

import skin.support.utils.SkinPreference;

/**
 * 获取主色调
 */
public class ColorCall implements JsCall {
    private String color;
    private Context context;

    @Override
    public Result call(WebView webView, String action, final Map<String, String> params, final Callback callback) {
        context = webView.getContext();
        if ("getThemeColor".equals(action)) {
            Log.e("'test", "colorcall");
            // A non-empty skin name is passed on as the color value unchanged.
            if (SkinPreference.getInstance().getSkinName().length() != 0)//已加载主题
                color = SkinPreference.getInstance().getSkinName();
            else {//默认主题
                color = Integer.toHexString(context.getResources().getColor(R.color.primaryColor));
                // getColor returns an ARGB int. toHexString of an opaque color such as 0xFF1E88E5
                // gives "ff1e88e5", and dropping the first two characters removes the alpha,
                // giving "#1e88e5".
                color = "#" + color.substring(2);
            }
            Log.e("'test", "colorcall:" + color);
            JSONObject object = new JSONObject();
            object.put("color", color);
            callback.sendResult(new Result(Result.SUCCESS, null, object));

        }
        return null;
    }
}
