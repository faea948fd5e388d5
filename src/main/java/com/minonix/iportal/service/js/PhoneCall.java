/*
 * Opens the phone dialer prefilled with a number for the call action, after checking the window's
 * call-phone permission. ACTION_DIAL only shows the number and leaves placing the call to the
 * user.
 */
package com.minonix.iportal.service.js;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.minonix.iportal.R;
import com.minonix.iportal.view.SeuWebView;

import java.text.MessageFormat;
import java.util.Map;

public class PhoneCall implements JsCall {
	@Override
	public Result call(WebView webView, String method,
			Map<String, String> params, Callback callback) {

		if (!JSCheckPermission.getInstance().hasPermission(webView.getContext(), JSCheckPermission.PermCall_Phone, ((SeuWebView) webView).getCurWindowId())) {
			String msg = MessageFormat.format(webView.getContext().getResources()
					.getString(R.string.permJsCheck), "拨打电话", JSCheckPermission.PermCall_Phone);
			callback.sendResult(new Result(Result.ERROR, msg, null));
			return null;
		}
		if ("call".equals(method)) {
			String phoneNumber = params.get("phoneNumber");
			// For phoneNumber "12345" the URI is tel:12345.
			Intent it = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
					+ phoneNumber));
			JSUtil.startActivity(webView.getContext(), it);
		}

		return null;
	}

}
