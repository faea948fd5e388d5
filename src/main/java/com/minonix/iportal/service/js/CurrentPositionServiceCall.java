/*
 * Answers a JavaScript currentPosition request with the device location as a JSON object sent
 * through the callback. It first checks the calling window's location permission and reports an
 * ERROR result if it is missing. For the dfxy and luas client types it requires GPS to be on and
 * uses PositionUtil, reading the location synchronously except for luas. For all other types it
 * registers a LocationUtil listener and delivers the first non-empty fix. The return value is
 * always null.
 */
package com.minonix.iportal.service.js;

import android.content.Context;
import android.location.LocationManager;
import android.util.Log;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.minonix.iportal.R;
import com.minonix.iportal.util.LocationUtil;
import com.minonix.iportal.util.PositionUtil;
import com.minonix.iportal.util.ToastUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.minonix.iportal.view.SeuWebView;

import java.text.MessageFormat;
import java.util.Map;

/**
 * function name : currentPosition
 *function des :获取手机在当前应用所在的位置信息
 *
 * 参数	名称	                类型	说明
 * Input	currentPosition	function	回调函数
 *
 * Output	字符串 JSONObject
 * */

public class CurrentPositionServiceCall implements JsCall {
    @Override
    public Result call(WebView webView, String packageName, Map<String, String> actionParams, Callback callback) {
        Log.e("posdebug", "CurrentPositionServiceCall:坐标调用");
        // The permission is looked up per window id, which is why the WebView is cast to
        // SeuWebView; any other WebView type would throw ClassCastException here.
        boolean hasLocationPermission = JSCheckPermission.getInstance().hasPermission(webView.getContext(), JSCheckPermission.PermAccess_Location, ((SeuWebView) webView).getCurWindowId());
        if (!hasLocationPermission) {
            String msg = MessageFormat.format(webView.getContext().getResources().getString(R.string.permJsCheck), "获取地理位置", JSCheckPermission.PermAccess_Location);
            callback.sendResult(new JsCall.Result(JsCall.Result.ERROR, msg, null));
            Log.e("posdebug", "CurrentPositionServiceCall:坐标调用");
            return null;
        }
        if ("currentPosition".equals(packageName)) {
            if (Urls.TargetType == ConfigConstant.ClientType_dfxy || Urls.TargetType == ConfigConstant.ClientType_luas) {
                LocationManager locationManager = (LocationManager) webView.getContext().getSystemService(Context.LOCATION_SERVICE);
                // With GPS off only a toast is shown and no result is sent, so the page's callback
                // is never invoked.
                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    ToastUtil.show("请打开GPS定位");
                    return null;
                }
                PositionUtil postion = new PositionUtil(webView.getContext(), callback);
                // For luas no location is read here; PositionUtil has only been given the callback
                // at construction.
                if (Urls.TargetType != ConfigConstant.ClientType_luas) {
                    String location = postion.getLocationStr();
                    // A null or empty string means there is no fix yet; the user is told to move
                    // outdoors and nothing is sent back.
                    if (location == null || location.length() == 0) {
                        ToastUtil.show("当前GPS信号不好，建议到户外重新定位");
                    } else {
                        JSONObject json = JSON.parseObject(location);
                        //回调
                        callback.sendResult(new JsCall.Result(JsCall.Result.SUCCESS, null, json));
                    }

                }
            } else {
                Log.e("posdebug", "CurrentPositionServiceCall:坐标调用");
                LocationUtil locationUtil = new LocationUtil(webView.getContext());
                // The listener can fire more than once: empty reports only show the toast and keep
                // listening, while the first non-empty one is parsed and sent.
                locationUtil.setOnLocationInfo(locationInfo -> {
                    if (null == locationInfo || locationInfo.length() == 0) {
                        ToastUtil.show("当前GPS信号不好，建议到户外重新定位");
                    } else {
                        JSONObject json = JSON.parseObject(locationInfo);
                        //回调
                        callback.sendResult(new JsCall.Result(JsCall.Result.SUCCESS, null, json));
                        // Stops updates after the first delivered fix so the callback is not sent
                        // again for later ones.
                        locationUtil.stopLocation();
                    }
                });

            }

        }
        return null;
    }
}
