/*
 * Gets a Wi-Fi signature string for the logged-in user and delivers it through a Result callback
 * as a CommonResult. A signature saved less than 30 seconds ago in PreferenceUtil is returned at
 * once. Otherwise the server is asked at Urls.WIFI_SIGNATURE, the fields it returns are joined
 * with local user data into the signature, and that value is saved for reuse. The callback runs at
 * once for the no-user and cached cases, and later from the HTTP handler in all other cases.
 */
package com.minonix.iportal.util;

import com.loopj.android.http.RequestParams;
import com.minonix.iportal.db.user.User;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class SignuatureUtil {

    /**
     * code is SUCCESS (0), ERROR (1) or CANCEL (-1); msg holds error text or is empty.
     */
    public static class CommonResult {
        public static final int ERROR = 1;
        public static final int SUCCESS = 0;
        public static final int CANCEL = -1;

        public CommonResult(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        public int code;
        public String msg;
        /**
         * Holds the signature string on SUCCESS and stays null otherwise.
         */
        public Object value;
    }

    public interface Result<T> {
        void onResult(T o);
    }

    /**
     * One entry per user: the user id is appended to this prefix.
     */
    private static final String PREFER_KEY = "wifi.signature_";

    private static void saveSignature(long userId, String signature){

        String key  = PREFER_KEY + userId;
        // Stored as "<signature>_<millis>" so getSignature can check how old it is.
        String value = signature + "_" + System.currentTimeMillis();

        PreferenceUtil.getInstance(SeuMobileUtil.getContext()).savePersistSys(key, value);
    }

    //若存在且有效则返回，否则返回null
    private static String getSignature(long userId){
        String key  = PREFER_KEY + userId;
        long current = System.currentTimeMillis();

        String valueTemp = PreferenceUtil.getInstance(SeuMobileUtil.getContext()).queryPersistSysString(key);
        if(valueTemp == null || valueTemp.length() == 0){
            return null;
        }

        // The last underscore is used so underscores inside the signature survive, e.g. "a_b_5000"
        // splits into "a_b" and 5000.
        int index = valueTemp.lastIndexOf("_");
        String signature = valueTemp.substring(0, index);

        long duration = current - (Long.valueOf(valueTemp.substring(index + 1)));
        // Valid for 30 s: saved at 5000 and read at 34000 gives 29000, which is returned; read at
        // 36000 it gives null.
        long valid = 1000 * 30; //ms
        if(duration > valid){
            return null;
        }
        else{
            return signature;
        }
    }

    public static void checkSignature(final Result<CommonResult> result) {
        final User user = SeuMobileUtil.getCurrentUser();
        if (user == null) {
            // With no logged-in user the callback runs at once and no request is sent.
            result.onResult(new CommonResult(CommonResult.ERROR, "no user"));
        } else {
            String signature = getSignature(user.getId());
            // A fresh cached signature is delivered at once without a network call.
            if (signature != null) {
                CommonResult cResult = new CommonResult(CommonResult.SUCCESS, "");
                cResult.value = signature;
                result.onResult(cResult);
                return;
            }

            RequestParams requestParams = new RequestParams();
            requestParams.put("userId", user.getId());
            requestParams.put("uxid", user.getUxid());

            final String group = SystemConfigUtil.getInstance(SeuMobileUtil.getContext()).getAppOpenType();
            requestParams.put("group", group);

            requestParams.put("device", user.getDevice());

            final String ip = NetWorkHelper.getWifiIp(SeuMobileUtil.getContext());
            requestParams.put("ip", ip);
            // Asynchronous; exactly one of the three overrides below reports the outcome.
            SeuHttpClient.getClient().post(Urls.WIFI_SIGNATURE, requestParams, new SudyJsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject arg2) {
                    super.onSuccess(statusCode, headers, arg2);
                    // Starts as ERROR with an empty msg and becomes SUCCESS only when result is
                    // "1" and every data field parses.
                    CommonResult cResult = new CommonResult(CommonResult.ERROR, "");
                    if (arg2 != null) {
                        try {
                            String res = arg2.getString("result");
                            if (res.equals("1")) {
                                JSONObject dataObj = arg2.getJSONObject("data");
                                String uxid = user.getUxid();
                                String uid = dataObj.getString("iportal.uid");
                                String group2 = group;
                                String device = user.getDevice();
                                String timestamp = dataObj.getString("iportal.timestamp");
                                String nonce = dataObj.getString("iportal.nonce");
                                String ip2 = ip;
                                String signature3 = dataObj.getString("iportal.signature3");

                                // uxid, group, device and ip come from this side of the request;
                                // uid, timestamp, nonce and signature3 come from the server's data
                                // object.
                                ParameterMap parameterMap = new ParameterMap("&");
                                parameterMap.putParameter("iportal.uxid", uxid);
                                parameterMap.putParameter("iportal.uid", uid);
                                parameterMap.putParameter("iportal.group", group2);
                                parameterMap.putParameter("iportal.device", device);
                                parameterMap.putParameter("iportal.timestamp", timestamp);
                                parameterMap.putParameter("iportal.nonce", nonce);
                                parameterMap.putParameter("iportal.ip", ip2);
                                parameterMap.putParameter("iportal.signature3", signature3);

                                String signature = parameterMap.toString();

                                // Saved so that calls within the next 30 seconds skip the network.
                                saveSignature(user.getId(), signature);

                                cResult.code = CommonResult.SUCCESS;
                                cResult.value = signature;

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            SeuLogUtil.error(e);
                        }
                    }
                    // Runs for every success response, including a null body or a JSON error,
                    // which report ERROR.
                    result.onResult(cResult);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    // The throwable's text, or an empty string, becomes msg.
                    CommonResult cResult = new CommonResult(CommonResult.ERROR, throwable == null ? "": throwable.toString());
                    result.onResult(cResult);
                }

                @Override
                public void onCancel() {
                    super.onCancel();
                    // A cancelled request reports CANCEL, not ERROR.
                    CommonResult cResult = new CommonResult(CommonResult.CANCEL, "");
                    result.onResult(cResult);
                }
            });
        }
    }

}
