/*
 * Starts a payment flow for a page after checking the window's pay permission. wxpay opens
 * WXPayEntryActivity and alipay opens ZFBPayApi. Each screen gets the raw payReq string and a
 * ParameterPipe key under which the page's callback is stored, so the payment screen can answer
 * the page later. Other method names do nothing.
 */
package com.minonix.iportal.service.js;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.minonix.iportal.R;
import com.minonix.iportal.view.SeuWebView;
import com.minonix.iportal.wxapi.WXPayEntryActivity;

import java.text.MessageFormat;
import java.util.Map;

public class PayCall implements JsCall {
    private Context context;

    @Override
    public Result call(WebView webView, String method,
                       Map<String, String> params, Callback callback) {
        // Reassigned on every call, so it always holds the context of the most recent caller.
        context = webView.getContext();
        if (!JSCheckPermission.getInstance().hasPermission(context, JSCheckPermission.PermPay, ((SeuWebView) webView).getCurWindowId())) {
            String msg = MessageFormat.format(context.getResources()
                    .getString(R.string.permJsCheck), "支付", JSCheckPermission.PermPay);
            callback.sendResult(new Result(Result.ERROR, msg, null));
            return null;
        }
        //微信支付服务
        if ("wxpay".equals(method)) {
            Intent wxIntent = new Intent(webView.getContext(), WXPayEntryActivity.class);
            wxIntent.putExtra("jsKey", ParameterPipe.putParam(callback));
            wxIntent.putExtra("payReq", params.get("payReq"));
            JSUtil.startActivity(webView.getContext(), wxIntent);
        } else if ("alipay".equals(method)) {
            Intent zfbIntent = new Intent(webView.getContext(), ZFBPayApi.class);
            zfbIntent.putExtra("jsKey", ParameterPipe.putParam(callback));
            zfbIntent.putExtra("payReq", params.get("payReq"));
            JSUtil.startActivity(webView.getContext(), zfbIntent);
        }

        return null;
    }
}
