/*
 * Starts activities for JS bridge calls by posting the start to the main thread, whatever thread
 * the caller is on. The second overload also reports the outcome to the JS callback.
 */
package com.minonix.iportal.service.js;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.minonix.iportal.service.async.AsyncUtil;
import com.minonix.iportal.util.SeuLogUtil;

public class JSUtil {

	public static void startActivity(final Context context, final Intent intent) {
		AsyncUtil.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				context.startActivity(intent);
			}
		});
	}

	public static void startActivity(final Context context, final Intent intent, final JsCall.Callback callback) {
		AsyncUtil.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// Success is reported only after startActivity returns. Any exception, for example
				// no activity matching the intent, gives an ERROR result. Either way the callback
				// fires after this method has returned.
				try {
					context.startActivity(intent);
					JSONObject res = new JSONObject();
					JsCall.Result result = new JsCall.Result(JsCall.Result.SUCCESS, "应用打开成功",res);
					callback.sendResult(result);
				} catch (Exception e) {
					SeuLogUtil.error(e);
					JSONObject res = new JSONObject();
					JsCall.Result result = new JsCall.Result(JsCall.Result.ERROR, "应用未安装",res);
					callback.sendResult(result);
				}
			}
		});
	}

}
