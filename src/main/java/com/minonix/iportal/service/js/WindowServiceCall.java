/*
 * Runs window commands from pages on the main thread. openWindow starts OpenWindowActivity with
 * display options, closeWindow closes the current WebView or its screen, and setWidgetHeight
 * resizes the WebView and saves the height on the matching Component row. The static handlers map
 * links an opened window back to its opener: the random id travels as the handlerId extra and can
 * be looked up through getHandlers. The handler later calls the named JavaScript function in the
 * opener with a result string. call always returns null at once, so results arrive only through
 * callbacks.
 */
package com.minonix.iportal.service.js;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.j256.ormlite.dao.Dao;
import com.minonix.iportal.EditLoginInfoActivity;
import com.minonix.iportal.MainActivity;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.WebAppActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.index.Component;
import com.minonix.iportal.service.async.AsyncUtil;
import com.minonix.iportal.ui.common.UICommonUtil;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.view.SeuWebView;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class WindowServiceCall implements JsCall {
	/**
	 * Keyed by the UUID given to each opened window. Within this class it is only touched from the
	 * main thread.
	 */
	private static final Map<String, CallbackHandler> handlers = new HashMap<String, CallbackHandler>();

	@Override
	public Result call(final WebView wv, final String method, final Map<String, String> params,
			final Callback callback) {
		// WebView methods such as getTitle and setLayoutParams must run on the main thread, so all
		// the work is posted there.
		AsyncUtil.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				call0(wv, method, params, callback);
			}
		});

		return null;
	}

	public Result call0(final WebView wv, final String method, Map<String, String> params, final Callback callback) {
		// 打开窗口
		if ("openWindow".equals(method)) {
			String url = params.get("url");
			String callbackFuction = params.get("callback");
			String optionsStr = params.get("options");
			// Missing options count as an empty object, so the only default applied is the
			// opener's page title.
			if (optionsStr == null) {
				optionsStr = "{}";
			}
			Intent intent = new Intent(wv.getContext(), OpenWindowActivity.class);
			try {
				JSONObject json = new JSONObject(optionsStr);
				// Boolean options are passed as the ints 1 or 0, and options that are not given
				// are left off the intent.
				if (json.has("hideNavigationBar"))
					intent.putExtra(WebAppActivity.AppDisplayBar, json.getBoolean("hideNavigationBar") ? 1 : 0);
				if (json.has("hideStatusBar"))
					intent.putExtra(WebAppActivity.HideStatusBar, json.getBoolean("hideStatusBar") ? 1 : 0);
				if (json.has("hideCloseButton"))
					intent.putExtra(WebAppActivity.HideCloseButton, json.getBoolean("hideCloseButton") ? 1 : 0);
				if (json.has("hideBackButton"))
					intent.putExtra(WebAppActivity.HideBackButton, json.getBoolean("hideBackButton") ? 1 : 0);
				if (json.has("orientation"))
					intent.putExtra(WebAppActivity.Orientation, json.getString("orientation"));

				if (json.has("title")) {
					String title = json.getString("title");
					// An empty title also falls back to the opener's current title.
					intent.putExtra(WebAppActivity.OpenWindowTitle,
							title != null && title.length() > 0 ? title : wv.getTitle());
					Log.e("jyangtitle", "json.getString title:" + title);
				} else {

					intent.putExtra(WebAppActivity.OpenWindowTitle, wv.getTitle());
				}
				if (json.has("rightButton"))
					intent.putExtra(WebAppActivity.RightButtonType, json.getString("rightButton"));

				if (json.has("navBarColor"))
					intent.putExtra(WebAppActivity.NavBarColor, json.getString("navBarColor"));

			} catch (JSONException e) {
				// A malformed options string skips the options after the failing one, but the
				// window still opens with the url.
				SeuLogUtil.error(e);
			}
			intent.putExtra("url", url);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// A fresh id for each window gives every opener its own handler, even when several
			// windows are open.
			String id = UUID.randomUUID().toString();
			intent.putExtra("handlerId", id);
			handlers.put(id, new CallbackHandler(wv, callbackFuction));
			wv.getContext().startActivity(intent);
			PreferenceUtil.getInstance(wv.getContext()).savePersistSys("NEED_REFRESH_INDEX", false);
			return null;
		} else if ("closeWindow".equals(method)) {// 关闭窗口
			Log.e("jyang", "closeWindow: ");
			String data = params.get("result");
			boolean closeResult = false;
			// SeuWebView.closeWebview gets the first chance. A true result means it handled the
			// close, and the branches below then leave the activity open.
			if (wv instanceof SeuWebView) {
				closeResult = ((SeuWebView) wv).closeWebview(data);
			}

			// Inside an opened window, the result data goes to finishWithResult, and the checks
			// further down are skipped.
			if (wv.getContext() instanceof OpenWindowActivity) {
				/*
				 * 仅仅关闭当前窗口
				 */
				OpenWindowActivity activity = ((OpenWindowActivity) wv.getContext());
				if (!closeResult) {
					activity.finishWithResult(data);
				}

				return null;
			}
			// 如果是主页就什么都不做
			if (wv.getContext() instanceof MainActivity) {

			}
			// 如果是自定义Activity就关闭当前activity
			else if (wv.getContext() instanceof SudyActivity) {
				if (!closeResult) {
					((SudyActivity) wv.getContext()).finish();
				}
			}
			// This check runs after the SudyActivity branch and independently of it.
			if (wv.getContext() instanceof EditLoginInfoActivity) {
				final EditLoginInfoActivity activity = ((EditLoginInfoActivity) wv.getContext());
				if (!closeResult) {
					activity.finish();
				}
			}
		} else if ("setWidgetHeight".equals(method)) {
			Log.e("jyang", "setWidgetHeight: ");
			// 设置当前窗口(小部件)高度
			String height = params.get("height");
			String hasSave = params.get("isPersistent");
			String address = params.get("windowId");
			// Both height and windowId are required; if either is missing or empty, an error is
			// sent to the callback.
			if (height == null || height.length() == 0 || address == null || address.length() == 0) {
				callback.sendResult(new Result(Result.ERROR, "setWidgetHeight请传人正确的参数！", null));
				return null;
			}
			if (height == null)
				return null;
			float fl;
			try {
				fl = Float.parseFloat(height);
			} catch (NumberFormatException e) {
				callback.sendResult(new Result(Result.ERROR, "setWidgetHeight请传人正确的参数！", null));
				return null;
			}
			// Height is rounded to whole dp and converted to pixels, so "120.6" becomes 121 dp;
			// the WebView stays full width.
			int hi = (int) ((float) Math.round(fl));
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					UICommonUtil.dp2px(SeuMobileUtil.getContext(), hi));
			wv.setLayoutParams(lp);
			// 持久化到数据库
			if ("true".equals("true")) {
				// 对windowAddress解析得到address，根据名称取数据id
				final JSAddress address2 = new JSAddress(address);
				Dao<com.minonix.iportal.db.index.Component, Long> componentDao = null;
				DBHelper helper = null;
				Component queryForId = null;
				try {
					helper = DBHelper.getInstance(wv.getContext());
					componentDao = helper.getComponentDao();
					// Any failure here, including a non-numeric path, is only logged; the new
					// layout height stays in effect either way.
					queryForId = componentDao.queryForId(Long.parseLong(address2.getPath()));
					Log.d("jyang", "setWidgetHeight com name:" + queryForId.getAppName() + "setWidgetHeight:" + height
							+ "----windowId:" + address);
					if (queryForId != null) {
						queryForId.setHeight(hi);
						componentDao.update(queryForId);
					} else {
						return null;
					}
				} catch (Exception e) {
					e.printStackTrace();
					SeuLogUtil.error(e);
				} finally {
					// The helper is closed after every attempt, whether it succeeded or not.
					DBHelper.getInstance(wv.getContext()).close();
				}
			}
		}
		return null;
	}

	public static Map<String, CallbackHandler> getHandlers() {
		return handlers;
	}

	/**
	 * Created on the main thread by openWindow, so it is bound to that thread's looper. It turns a
	 * result string into a call of the opener page's JavaScript function.
	 */
	static class CallbackHandler extends Handler {
		private static final int doCallback = 1;

		private WebView webView;
		private String callback;

		public CallbackHandler(WebView webView, String callback) {
			super();
			this.webView = webView;
			this.callback = callback;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// String.valueOf turns a null obj into the text "null".
			final String result = String.valueOf(msg.obj);
			if (msg.what == doCallback) {
				((Activity) webView.getContext()).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// 结果作为转义后的字符串字面量传入
						webView.loadUrl("javascript:" + callback + "(" + JSONObject.quote(result) + ");");
					}
				});
			}

		}

		/**
		 * May be called from any thread, because the message moves the work onto the handler's
		 * thread. runOnUiThread then requires the WebView's context to be an Activity.
		 */
		public void doCallback(final String result) {
			Message obtainMessage = obtainMessage(doCallback);
			obtainMessage.obj = result;
			sendMessage(obtainMessage);
		}

		public WebView getWebView() {
			return webView;
		}

	}
}
