/*
 * Defines the contract each bridge service behind JsInterface.exec implements, and the result
 * shape sent back to the page. A service may return a Result at once, which exec serializes as its
 * return string. It may instead return null and later hand a Result to the Callback, which exec
 * turns into a JavaScript call in the page.
 */
package com.minonix.iportal.service.js;

import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.minonix.iportal.util.SeuLogUtil;

import java.io.Serializable;
import java.util.Map;

public interface JsCall {

    /**
     * The action selects the operation inside the service, and params carries the page's values as
     * strings. The callback may be kept and used after this method returns.
     */
    public Result call(WebView webView, String action,
                       Map<String, String> params, Callback callback);

    static interface Callback extends Serializable {
        void sendResult(Result result);
    }

    static class Result {
        public static final int SUCCESS = 1;
        public static final int ERROR = 0;// 错误返回码：如需要的权限未开启

        private int result;
        private String desc;
        private JSONObject data;

        public Result(int res, String desc, JSONObject data) {
            this.result = res;
            this.desc = desc;
            this.data = data;
        }

        @Override
        public String toString() {
            // Builds the JSON text the page receives, with keys result (1 or 0), desc and data;
            // for example, SUCCESS with desc "ok" carries result 1 and desc "ok".
            JSONObject ret = new JSONObject();
            try {
                ret.put("result", result);
                ret.put("desc", desc);
                ret.put("data", data);
                return ret.toString();
            } catch (Exception e) {
                SeuLogUtil.error(e);
            }

            // Reached only if building the JSON throws; the error is logged and the default Object
            // text is returned instead of failing the bridge.
            return super.toString();
        }
    }

}
