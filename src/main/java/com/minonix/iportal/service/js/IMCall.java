/*
 * Handles IM-related JS bridge calls. openChat looks up a user or message box on the server and
 * then opens DialogPersonActivity. openSessionList opens the contact screen or the message list,
 * depending on the client type. getUnreadCount reports a locally counted value through the
 * callback. The HTTP lookups are asynchronous, so the chat screen opens later from the response
 * handler, and JSUtil.startActivity posts the start to the main thread. call always returns null;
 * any result reaches the page only through the callback.
 */
package com.minonix.iportal.service.js;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.minonix.iportal.app.contact.ContactActivity;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.msg.MsgMainActivity;
import com.minonix.iportal.msg.dialog.DialogPersonActivity;
import com.minonix.iportal.service.xmpp.Address;
import com.minonix.iportal.util.ChatOperationUtil;
import com.minonix.iportal.util.ContactUtilNew;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;

import cz.msebera.android.httpclient.Header;

import java.util.Map;

import org.json.JSONException;

public class IMCall implements JsCall {
	
	/**
	 * Overwritten on every call and read later by the response handlers. A handler therefore uses
	 * the context of the most recent call.
	 */
	private Context context;

	@Override
	public Result call(WebView webView, String func, Map<String, String> param, Callback callback) {
		context = webView.getContext();
		if ("openChat".equals(func)) { //根据地址打开一个会话
			String address = param.get("address");
			// The prefix selects the lookup: "u:" for a user, "b:" for a message box. An address
			// with any other prefix does nothing.
			if (address.startsWith("u:")) { // 用户账号
				httpQueryUser(address);
			} else if (address.startsWith("b:")) { //消息盒子
				httpQueryBox(address);
			}
		} else if ("openSessionList".equals(func)) { //打开会话列表
			// For the zyful client type, contacts are refreshed from the network before
			// ContactActivity opens. Every other type opens MsgMainActivity.
			if(Urls.TargetType == ConfigConstant.ClientType_zyful){
                ContactUtilNew.initContactFomeNet(context,false);
                Intent intent = new Intent(context, ContactActivity.class);
                JSUtil.startActivity(context, intent);
            }else{
			Intent intent = new Intent(context, MsgMainActivity.class);
			JSUtil.startActivity(context, intent);
            }
		} else if ("getUnreadCount".equals(func)) { //获取未读消息的条数
			// The count is queried before the login check. A user id of 0 gets an ERROR result and
			// the count is discarded.
			long count = ChatOperationUtil.localQueryConvCount(context);
			long userId = SeuMobileUtil.getCurrentUserId();
			JSONObject json = new JSONObject();
			if (userId == 0) {
				callback.sendResult(new Result(Result.ERROR, "你还没登录，请先登录", null));
			} else {
				// The unread count is returned under the "code" key.
				json.put("code", count);
				callback.sendResult(new Result(Result.SUCCESS, "", json));
			}
		}
		return null;
	}
	
	private void httpQueryUser(final String targetId) {
		Address address = new Address(targetId);
		RequestParams params = new RequestParams();
		// The server gets only the path part of the Address. The dialog receives the full address
		// string as targetId.
		params.put("userId",address.getPath());
		params.setNeedLogin(true);
		SeuHttpClient.getClient().post(Urls.LOAD_USER_URL, params, new SudyJsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, org.json.JSONObject response) {
				String targetName = null;
				if (response != null) {
					try {
						String result = response.getString("result");
						// A result of "1" means found: the returned name becomes targetName and
						// the chat opens. Any other result logs the reason and opens nothing. A
						// missing key throws JSONException, which is logged.
						if (result.equals("1")) {
		    				org.json.JSONObject data = response.getJSONObject("data");
		    				targetName = data.getString("name");
		    				Intent intent = new Intent(context, DialogPersonActivity.class);
		    				// userId is passed as an empty string; the conversation is identified
		    				// by targetId alone.
		    				intent.putExtra("userId", "");
		    				intent.putExtra("targetId", targetId);
		    				intent.putExtra("targetName", targetName);
		    				JSUtil.startActivity(context, intent);
		    			} else {
		    				Log.e("onSuccess", "JSON_FAILREASON:" + response.getString("reason"));
		    			}
					} catch (JSONException e) {
						SeuLogUtil.error(e);
					}
				}
				super.onSuccess(statusCode, headers, response);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, org.json.JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
			};
			
			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}
	
	private void httpQueryBox(final String targetId) {
		Address address = new Address(targetId);
		RequestParams params = new RequestParams();
		params.put("boxId", address.getPath());
		params.setNeedLogin(true);
		SeuHttpClient.getClient().post(Urls.GET_MESSAGE_BOX_URL, params, new SudyJsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, org.json.JSONObject response) {
				if (response != null) {
					try {
						if (response.getString("result").equals("1")) {
							org.json.JSONObject data = response.getJSONObject("data");
							String boxType = data.getString("boxType");
							String targetName = data.getString("name");
		    				// A box of type "2" never opens a chat. A null or any other type does.
		    				if (boxType != null && boxType.equals("2")) {
		    					//类型为2的盒子不打开会话
		    				} else {
		    					Intent intent = new Intent(context, DialogPersonActivity.class);
				    			intent.putExtra("userId", "");
				    			intent.putExtra("targetId", targetId);
				    			intent.putExtra("targetName", targetName);
				    			JSUtil.startActivity(context, intent);
		    				}
		    			} else {
		    				Log.e("onSuccess", "JSON_FAILREASON:" + response.getString("reason"));
		    			}
					} catch (JSONException e) {
						SeuLogUtil.error(e);
					}
				}
				super.onSuccess(statusCode, headers, response);
			};

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, org.json.JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}

}
