/*
 * Handles sendMsg by opening the device's messaging app with the recipient and body prefilled.
 * ACTION_SENDTO leaves the actual sending to the user, and nothing is reported back to the page on
 * success.
 */
package com.minonix.iportal.service.js;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.minonix.iportal.R;
import com.minonix.iportal.view.SeuWebView;

import java.text.MessageFormat;
import java.util.Map;

public class MessageSendCall implements JsCall {
    @Override
    public Result call(WebView webView, String method,
                       Map<String, String> params, Callback callback) {

        // Gated by the send-SMS permission of the calling window. On refusal the page gets an
        // ERROR through its callback, with a localized message naming the permission, and nothing
        // is launched.
        if (!JSCheckPermission.getInstance().hasPermission(webView.getContext(), JSCheckPermission.PermSend_SMS, ((SeuWebView) webView).getCurWindowId())) {
            String msg = MessageFormat.format(webView.getContext().getResources()
                    .getString(R.string.permJsCheck), "发送短信", JSCheckPermission.PermSend_SMS);
            callback.sendResult(new Result(Result.ERROR, msg, null));
            return null;
        }

        if ("sendMsg".equals(method)) {
            String phoneNumber = params.get("phoneNumber");
            String msg = params.get("msg");
            // For phoneNumber "12345" this builds smsto:12345; a missing number concatenates to
            // smsto:null.
            Intent it = new Intent(Intent.ACTION_SENDTO,
                    Uri.parse("smsto:" + phoneNumber));
            it.putExtra("sms_body", msg);
            JSUtil.startActivity(webView.getContext(), it);
        }

        return null;
    }

}
