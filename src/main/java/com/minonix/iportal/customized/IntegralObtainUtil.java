/*
 * Static helpers that ask the server to award points to the current user for an action given as a
 * type code. Both obtainIntegral overloads return at once when no user is logged in. Otherwise
 * they build login name, _p, act and typeId parameters, the first overload also adding appId, and
 * pass them to obtainIntegralImpl. obtainIntegralImpl posts them and only logs and parses the
 * reply, so nothing is returned to the caller.
 */
package com.minonix.iportal.customized;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.Urls;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class IntegralObtainUtil {
    private static final String INTEGRAL_OBTAIN_FAIL = "积分获取失败";

    /**
     * Action codes for the typeId parameter.
     */
    public static final int TYPE_OBTAIN_LOGIN = 1;
    public static final int TYPE_OBTAIN_ARTICLE=2;
    public static final int TYPE_OBTAIN_APP =3;
    public static final int TYPE_OBTAIN_OPEN = 5;
    public static void obtainIntegral(final Context context, int type, long appId){
        // With no logged-in user no request is sent, so callers don't have to check first.
        if (SeuMobileUtil.getCurrentUser() == null) {
            return;
        }
        RequestParams params = new RequestParams();
        params.put("loginName", SeuMobileUtil.getCurrentUser().getLoginName());
        params.put("_p", "YXM9MiZwPTEmbT1OJg__");
        params.put("act", 1);
        params.put("typeId", type);
        // Only this overload sends appId. The other overload leaves it out.
        params.put("appId",appId);
        params.setNeedLogin(true);
        obtainIntegralImpl(context,params);
    }
    public static void obtainIntegral(final Context context, int type){
        if (SeuMobileUtil.getCurrentUser() == null) {
            return;
        }
        RequestParams params = new RequestParams();
        params.put("loginName", SeuMobileUtil.getCurrentUser().getLoginName());
        params.put("typeId", type);
        params.put("_p", "YXM9MiZwPTEmbT1OJg__");
        params.put("act", 1);
        params.setNeedLogin(true);
        obtainIntegralImpl(context,params);
    }

    /**
     * 提交积分获取请求
     */
    public static void obtainIntegralImpl(final Context context, RequestParams params){
        // The call returns at once, and the outcome only reaches the log. Callers can't learn
        // whether points were granted.
        SeuHttpClient.getClient().post(Urls.IntegralObtainUrl, params, new SudyJsonHttpResponseHandler(){
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.e("Rowan", "onFailure: 获取积分失败");
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if(response != null) {
                    Log.e("Rowan", "onSuccess: 获取积分成功,"+NBSJSONObjectInstrumentation.toString(response));
                    try {
                        String resultCode = response.getString("resultCode");
                        // A non-zero resultCode is ignored. Missing result, data, str or score
                        // keys only print a stack trace.
                        if (resultCode.equals("0")) {
                            JSONObject result = response.getJSONObject("result");
                            JSONObject dataObj = result.getJSONObject("data");
                            String str= dataObj.getString("str");
                            String score = dataObj.getString("score");
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
