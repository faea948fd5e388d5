/*
 * Turns text responses from the async HTTP client into JSONObject callbacks and shows toasts for
 * failures. The final String overloads parse the body with parseJson and forward to the JSON
 * overloads, which subclasses override; the failure path first replaces a missing body with an
 * empty object. Each JSON handler maps the request URI to a short code through Urls.URL_CODE,
 * falling back to "000", and most toasts appear only for a fixed list of codes and only while
 * SettingManager.showToast is set. hasCalled and ignoreError let onFailure detect a subclass
 * override that skips the base failure handling.
 */
package com.minonix.iportal.http;

import android.util.Log;

import com.loopj.android.http.TextHttpResponseHandler;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuUtil;
import com.minonix.iportal.util.ToastUtil;
import com.minonix.iportal.util.Urls;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SudyJsonHttpResponseHandler extends TextHttpResponseHandler {
    /**
     * When true, suppresses the warning that the String onFailure logs if a subclass override
     * never reaches the base JSON onFailure.
     */
    private boolean ignoreError;
    /**
     * The String onFailure clears this before each dispatch, and only the base JSON onFailure sets
     * it, so afterwards it shows whether that method ran.
     */
    private boolean hasCalled;
    public SudyJsonHttpResponseHandler() {
        // Defaults the response text encoding to UTF-8; ignoreError stays false.
        this("UTF-8");
    }

    /**
     * Chains to the UTF-8 constructor, then records whether the missing-super warning should be
     * suppressed.
     */
    public SudyJsonHttpResponseHandler(boolean ignoreError) {
        this("UTF-8");
        this.ignoreError = ignoreError;
    }

    public SudyJsonHttpResponseHandler(String encoding) {
        super(encoding);
    }

    /**
     * Base failure handling, reached from subclass overrides via super. It adds the request URL to
     * the body under RequestURI, shows a toast that depends on whether a connection was made, then
     * logs the body, throwable, headers and status.
     */
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        hasCalled = true;
        // Guards direct callers, since the String overload never passes null.
        if (errorResponse == null) {
            errorResponse = new JSONObject();
        }
        String url;
        // With no request URI, "NULL" becomes the lookup key; if it has no mapping the code falls
        // back to "000".
        if (this.getRequestURI() != null) {
            url = this.getRequestURI().toString();
        } else {
            url = "NULL";
        }
        String urlcode = Urls.URL_CODE.get(url);
        if (urlcode == null) {
            urlcode = "000";
        }
        try {
            errorResponse.put("RequestURI", url);
        } catch (JSONException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
        // Status 2001 ends handling here, with no toast and no log.
        if (statusCode == 2001) {
            return;
        }
        // Builds op as the toast suffix: 0001 for any IOException, refined to 0003 for
        // UnknownHostException or to 0002 when the message contains "time out". For example, an
        // IOException with the message "Read time out" gives op 0002. Any other throwable uses its
        // message text.
        if (statusCode == 0) {//没有连上
            String op;
            if (throwable instanceof IOException) {
                op = "0001";
                if (throwable instanceof UnknownHostException) {
                    op = "0003";
                } else {
                    String message = throwable.getMessage();
                    if (message != null) {
                        int time = message.indexOf("time out");
                        if (time != -1) {
                            op = "0002";
                        }
                    }
                }
            } else {
                op = throwable.getMessage();
            }
            // Connection toasts appear only for these listed codes; an unmapped URL ("000") fails
            // with only the log entry below.
            if (urlcode.equals("010")//首页信息
                    || urlcode.equals("011")//获取应用分类
                    || urlcode.equals("020")//我的已有应用
                    || urlcode.equals("027")// 保存首页应用
                    || urlcode.equals("028")//获取所有应用
                    || urlcode.equals("042")//获取hrss token
                    || urlcode.equals("046")//稍后再办接口
                    || urlcode.equals("047")//我的已办接口
                    || urlcode.equals("048")//我的办结接口
                    || urlcode.equals("110")//新闻列表获取
                    || urlcode.equals("111")//新闻详情
                ) {
                if (SettingManager.showToast)
                    ToastUtil.show("无法连接服务器" + urlcode + "_" + op);
            }
        }else{
            // A code field in the error body replaces the HTTP status in the toast. For example,
            // status 500 with body {"code":3} and URL code 010 gives a server-error toast ending
            // in 010_3. If code is not numeric, the exception is logged and the status is kept.
            int errcode = statusCode;
            if (errorResponse.has("code")){
                try {
                    errcode=errorResponse.getInt("code");
                } catch (JSONException e) {
                    e.printStackTrace();
                    SeuLogUtil.error(e);
                }
            }
            if (urlcode.equals("010")//首页信息
                 || urlcode.equals("011")//获取应用分类
                 || urlcode.equals("020")//我的已有应用
                 || urlcode.equals("027")// 保存首页应用
                 || urlcode.equals("028")//获取所有应用
                 || urlcode.equals("042")//获取hrss token
                 || urlcode.equals("046")//稍后再办接口
                 || urlcode.equals("047")//我的已办接口
                 || urlcode.equals("048")//我的办结接口
                 || urlcode.equals("110")//新闻列表获取
                 || urlcode.equals("111")//新闻详情
                    ) {
            }
            //当有报错时，不论接口编码都提示
            if (SettingManager.showToast)
                ToastUtil.show("服务器异常"+urlcode+"_"+errcode);
        }
        // Runs after both branches; errorResponse now carries RequestURI into the log.
        SeuLogUtil.error(SeuUtil.SUDY_TAG, errorResponse, throwable, headers, statusCode);
    }

    /**
     * Base success handling; response is null when the body was empty or not a valid JSON object.
     * Apart from the null case, it shows a toast only when the body's result is "0"; any other
     * result value, or a missing result field, produces no toast here.
     */
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        String url;
        if (this.getRequestURI() != null) {
            url = this.getRequestURI().toString();
        } else {
            url = "NULL";
        }
        String urlcode = Urls.URL_CODE.get(url);
        if (urlcode == null) {
            urlcode = "000";
        }
        // A null response with a listed URL code shows the parse-failure toast with suffix 0004.
        if (response == null) {
            if (urlcode.equals("010")//首页信息
                 || urlcode.equals("011")//获取应用分类
                 || urlcode.equals("020")//我的已有应用
                 || urlcode.equals("027")// 保存首页应用
                 || urlcode.equals("028")//获取所有应用
                 || urlcode.equals("042")//获取hrss token
                 || urlcode.equals("046")//稍后再办接口
                 || urlcode.equals("047")//我的已办接口
                 || urlcode.equals("048")//我的办结接口
                 || urlcode.equals("110")//新闻列表获取
                 || urlcode.equals("111")//新闻详情
                    ) {
                if (SettingManager.showToast)
                    ToastUtil.show("服务器异常，数据无法解析"+urlcode+"_0004");
            }
        }
        if (response != null && response.has("result")) {
            int code = -1;
            try {
                String resulttemp = response.getString("result");
                if (resulttemp.equals("0")) {//有响应，为0的判断
                    if (response.has("code")) {//有响应的code
                        // For the listed service codes (2003–2006, 30001, 30002), listed URL codes
                        // show the server's reason text, or a server-error toast with the code if
                        // reason is missing or empty. Every other code shows a toast for any URL
                        // code.
                        code = response.getInt("code");
                        //当code=2003：  缺少appKey  2004：appKey不存在  2005：appKey已到期  2006：appKey有误
                        //30001: "请求参数无效"
                        //30002: "servlet不存在"
                        if (code == 2003 || code == 2004 || code == 2005 || code == 2006 || code == 30001 || code == 30002) {
                            //有服务器返回信息
                            String reason = "";
                            // reason stays empty when the field is missing, which leads to the
                            // code-based toast.
                            if (response.has("reason")) {
                                reason = response.getString("reason");
                            }
                            if (reason != null && reason.length() > 0) {
                                if (urlcode.equals("010")//首页信息
                                     || urlcode.equals("011")//获取应用分类
                                     || urlcode.equals("020")//我的已有应用
                                     || urlcode.equals("027")// 保存首页应用
                                     || urlcode.equals("028")//获取所有应用
                                     || urlcode.equals("042")//获取hrss token
                                     || urlcode.equals("046")//稍后再办接口
                                     || urlcode.equals("047")//我的已办接口
                                     || urlcode.equals("048")//我的办结接口
                                     || urlcode.equals("110")//新闻列表获取
                                     || urlcode.equals("111")//新闻详情
                                        ) {
                                    //当有报错时
                                    if (SettingManager.showToast)
                                        ToastUtil.show(reason);
                                }
                            } else
                            {
                                if (urlcode.equals("010")//首页信息
                                        || urlcode.equals("011")//获取应用分类
                                        || urlcode.equals("020")//我的已有应用
                                        || urlcode.equals("027")// 保存首页应用
                                        || urlcode.equals("028")//获取所有应用
                                        || urlcode.equals("042")//获取hrss token
                                        || urlcode.equals("046")//稍后再办接口
                                        || urlcode.equals("047")//我的已办接口
                                        || urlcode.equals("048")//我的办结接口
                                        || urlcode.equals("110")//新闻列表获取
                                        || urlcode.equals("111")//新闻详情
                                        )  {
                                //当有报错时
                                    if (SettingManager.showToast)
                                        ToastUtil.show("服务器异常"+urlcode+"_"+code);
                                }
                            }
                        } else {
                            // Codes outside the listed set show a toast whatever the URL code. For
                            // example, result "0" with code 500 on an unmapped URL gives a
                            // server-error toast ending in 000_500.
                            if (SettingManager.showToast)
                                ToastUtil.show("服务器异常"+urlcode+"_"+code);
                        }
                    } else if (response.has("reason")) {
                        // With no code field, the reason text is shown when present and non-empty,
                        // otherwise a server-error toast with the HTTP status; both happen only
                        // for listed URL codes.
                        String temp = response.getString("reason");
                        if (temp != null && temp.length() > 0) {
                            if (urlcode.equals("010")//首页信息
                                 || urlcode.equals("011")//获取应用分类
                                 || urlcode.equals("020")//我的已有应用
                                 || urlcode.equals("027")// 保存首页应用
                                 || urlcode.equals("028")//获取所有应用
                                 || urlcode.equals("042")//获取hrss token
                                 || urlcode.equals("046")//稍后再办接口
                                 || urlcode.equals("047")//我的已办接口
                                 || urlcode.equals("048")//我的办结接口
                                 || urlcode.equals("110")//新闻列表获取
                                 || urlcode.equals("111")//新闻详情
                                    ) {
                                //当有报错时
                                if (SettingManager.showToast)
                                    ToastUtil.show(temp);
                            }
                        } else
                        {
                            if (urlcode.equals("010")//首页信息
                                    || urlcode.equals("011")//获取应用分类
                                    || urlcode.equals("020")//我的已有应用
                                    || urlcode.equals("027")// 保存首页应用
                                    || urlcode.equals("028")//获取所有应用
                                    || urlcode.equals("042")//获取hrss token
                                    || urlcode.equals("046")//稍后再办接口
                                    || urlcode.equals("047")//我的已办接口
                                    || urlcode.equals("048")//我的办结接口
                                    || urlcode.equals("110")//新闻列表获取
                                    || urlcode.equals("111")//新闻详情
                                    )  {
                                //当有报错时
                                if (SettingManager.showToast) {
                                    ToastUtil.show("服务器异常" + urlcode + "_" + statusCode);
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // A non-numeric code, for example, lands here: listed URL codes get the 0004
                // parse-failure toast, and the exception is logged for all.
                e.printStackTrace();
                if (urlcode.equals("010")//首页信息
                     || urlcode.equals("011")//获取应用分类
                     || urlcode.equals("020")//我的已有应用
                     || urlcode.equals("027")// 保存首页应用
                     || urlcode.equals("028")//获取所有应用
                     || urlcode.equals("042")//获取hrss token
                     || urlcode.equals("046")//稍后再办接口
                     || urlcode.equals("047")//我的已办接口
                     || urlcode.equals("048")//我的办结接口
                     || urlcode.equals("110")//新闻列表获取
                     || urlcode.equals("111")//新闻详情
                        ) {
                    if (SettingManager.showToast)
                        ToastUtil.show("服务器异常"+urlcode+"_0004");
                }
                SeuLogUtil.error(e);
            }
        }
    }

    /**
     * Returns null for null or empty text, and for text that is not a JSON object, logging the raw
     * string in the latter case; callers must handle null.
     */
    public JSONObject parseJson(String string) {
        if (string != null && string.length() != 0) {
            try {
                return new JSONObject(string);
            } catch (JSONException e) {
                Log.e("JSONExceptionString:", string);
                SeuLogUtil.error(e);
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Final, so subclasses override the JSON overload instead. A missing or unparsable body
     * becomes an empty JSONObject, so the JSON overload always receives a non-null object from
     * here.
     */
    @Override
    public final void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        JSONObject jsonObject = this.parseJson(responseString);
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }

        // Cleared just before dispatch: if the override never calls the base JSON onFailure, this
        // stays false and the warning below is logged unless ignoreError was set.
        hasCalled = false;
        this.onFailure(statusCode, headers, throwable, jsonObject);
        if (ignoreError) {
            return;
        }
        if (!hasCalled) {
            Log.w("SudyJsonHttpResponseHandler", this.getClass().getName() + " Please set ignoreError true. eg: new SudyJsonHttpResponseHandler(true)");
        }
    }

    /**
     * Final; the parsed body, possibly null, goes to the JSON overload.
     */
    @Override
    public final void onSuccess(int statusCode, Header[] headers, String responseString) {
        JSONObject jsonObject = this.parseJson(responseString);
        onSuccess(statusCode, headers, jsonObject);
    }

    /**
     * Final and only forwards to the superclass, so subclasses cannot replace the raw-byte success
     * path.
     */
    @Override
    public final void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
        super.onSuccess(statusCode, headers, binaryData);
    }
}
