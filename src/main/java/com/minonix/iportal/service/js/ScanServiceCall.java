/*
 * Opens MipcaActivityCapture for scan2DBarCode, passing a ParameterPipe key for the page's
 * callback so that screen can answer the page later.
 */
package com.minonix.iportal.service.js;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.minonix.iportal.R;
import com.minonix.iportal.view.SeuWebView;
import com.minonix.zxing.client.MipcaActivityCapture;

import java.text.MessageFormat;
import java.util.Map;

public class ScanServiceCall implements JsCall {

	Callback callback;
	Context mCtx;

	@Override
	public Result call(WebView webView, String method,
			Map<String, String> params, Callback callback) {

		// Scanning uses the take-photo permission and its message, so a window allowed to take
		// photos may also scan.
		if (!JSCheckPermission.getInstance().hasPermission(webView.getContext(), JSCheckPermission.PermTake_Photo, ((SeuWebView) webView).getCurWindowId())) {
			String msg = MessageFormat.format(webView.getContext().getResources()
					.getString(R.string.permJsCheck), "获取图片", JSCheckPermission.PermTake_Photo);
			callback.sendResult(new Result(Result.ERROR, msg, null));
			return null;
		}
		if (METHOD_SCAN2DBARCODE.equals(method)) {
			Intent ps = new Intent(webView.getContext(), MipcaActivityCapture.class);
			ps.putExtra("jsKey", ParameterPipe.putParam(callback));
			JSUtil.startActivity(webView.getContext(), ps);
		}

		return null;
	}
	
	private static final String METHOD_SCAN2DBARCODE = "scan2DBarCode";
}
