/*
 * Dispatches system requests from a page by method name. startActivity builds an explicit or
 * implicit Intent from string parameters, openSchema opens a URI with the VIEW action, and
 * openFeedback opens the feedback screen, or the login screen when no user is signed in. Every
 * launch goes through JSUtil with the WebView's context. Unknown method names do nothing and
 * return null.
 */
package com.minonix.iportal.service.js;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.minonix.iportal.mine.UserFeedBackActivity;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统功能调用。
 */
public class SystemCall implements JsCall {
	@Override
	public Result call(WebView wv, String method, Map<String, String> params,
			Callback callback) {
		if ("startActivity".equals(method)) {
			String packageName = params.get("packageName");
			String classname = params.get("className");
			// When className is missing or blank, the class name is read from the calssName key
			// instead.
			if (classname == null || classname.trim().length() == 0) {
				classname = params.get("calssName");
			}
			String action = params.get("action");
			String data = params.get("data");
			String type = params.get("type");
			String extras = params.get("extras");
			Intent intent = new Intent();
			// A non-empty packageName makes the intent explicit, and the action is then ignored;
			// otherwise the action alone picks the target.
			if (packageName != null && packageName.length() > 0) {
				ComponentName component = new ComponentName(packageName,
						classname);
				intent.setComponent(component);
			} else {
				intent.setAction(action);
			}
			// Data and type are set in one call when both are present, because setting either one
			// alone on an Intent clears the other.
			if (data != null && data.length() > 0 && type != null
					&& type.length() > 0) {
				intent.setDataAndType(Uri.parse(data), type);
			} else if (data != null && data.length() > 0) {
				intent.setData(Uri.parse(data));
			} else if (type != null && type.length() > 0) {
				intent.setType(type);
			}
			try {
				// extras must be a JSON object, and each value is added as a String, so {"n":5}
				// arrives as extra n = "5". If parsing fails, the error is logged and the activity
				// still starts, with whatever extras were added before the failure.
				JSONObject json = new JSONObject(extras != null ? extras : "{}");
				Iterator<String> i = json.keys();
				while (i.hasNext()) {
					String key = i.next();
					String value = json.getString(key);
					intent.putExtra(key, value);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				SeuLogUtil.error(e);
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			JSUtil.startActivity(wv.getContext(), intent, callback);
			return null;
		} else if ("openSchema".equals(method)) {

			String schema = params.get("schema");
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.setData(Uri.parse(schema));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			JSUtil.startActivity(wv.getContext(), intent, callback);

		} else if ("openFeedback".equals(method)) {// 打开意见反馈
			// With no signed-in user, only the login screen opens, and nothing is sent to the
			// callback.
			if (SeuMobileUtil.getCurrentUser() == null) {
				SeuMobileUtil.startLoginActivity(wv.getContext());
				return null;
			} else {
				Intent it = new Intent(wv.getContext(), UserFeedBackActivity.class);
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				JSUtil.startActivity(wv.getContext(), it);
			}

		}
		return null;
	}
}
