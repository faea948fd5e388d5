/*
 * An activity with an empty layout that starts a WeChat payment and passes the outcome back to the
 * page. onCreate takes the page callback from ParameterPipe using the jsKey extra, reads the
 * payReq JSON extra and lower-cases its keys. It then either sends a PayReq or reports at once
 * that WeChat is missing. WeChat's reply comes back as a new intent; onNewIntent hands it to the
 * same IWXAPI, which calls onResp, and onResp sends the result to the callback and closes the
 * activity. The remaining lifecycle overrides only wrap the superclass calls with tracing hooks.
 */
package com.minonix.iportal.service.js;

import com.minonix.iportal.service.js.JsCall.Callback;
import com.minonix.iportal.service.js.JsCall.Result;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.util.SeuUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * 微信支付
 * 
 */
@NBSInstrumented
public class WXPayApi extends SudyActivity implements IWXAPIEventHandler {

	private IWXAPI api;
	/**
	 * Taken from ParameterPipe in onCreate; this is the only path by which payment results reach
	 * the page.
	 */
	private Callback callback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(getClass().getName());
		super.onCreate(savedInstanceState);
		String pareString = "";

		if (getIntent() != null && getIntent().getExtras() != null) {
			String jsKey = (String) getIntent().getExtras().get("jsKey");
			if (jsKey != null) {
				this.callback = (Callback) ParameterPipe.takeParam(jsKey);
			}
			pareString = getIntent().getExtras().getString("payReq");

		}
		this.setContentView(R.layout.activity_empty);
		SeuUtil.hideActionBar(this);

		// Keys are lower-cased so that partnerId, PartnerId and partnerid all become partnerid and
		// match the lookups below; every value is stored as its string form.
		JSONObject pareJSon = JSON.parseObject(pareString);
		Map<String, Object> maps = new HashMap<String, Object>();
		for (String key : pareJSon.keySet()) {
			maps.put(key.toLowerCase(), pareJSon.getString(key));
		}

		JSONObject json = new JSONObject(maps);

		String appId = json.getString("appid");
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		// Passing the launching intent lets the API dispatch any WeChat reply that the intent
		// already carries.
		api.handleIntent(this.getIntent(), this);
		if (api.isWXAppInstalled()) {
			PayReq req = new PayReq();
			req.appId = appId;
			req.partnerId = json.getString("partnerid");
			req.prepayId = json.getString("prepayid");
			req.nonceStr = json.getString("noncestr");
			req.timeStamp = json.getString("timestamp");

			// The packagevalue key is preferred; the package key is used only when packagevalue is
			// absent.
			String keyPackage = "packagevalue";
			if (json.getString(keyPackage) == null) {
				keyPackage = "package";
			}
			req.packageValue = json.getString(keyPackage);
			req.sign = json.getString("sign");
			req.extData = "app data"; // optional
			// 在支付之前，如果应用没有注册到微信，应该先调用IWXMsg.registerApp将应用注册到微信
			api.registerApp(appId);
			api.sendReq(req);
		} else {
			// Code 0 with this message tells the page that payment never started; the activity
			// finishes without waiting for any reply.
			Result result = new Result(0, "微信应用未安装", null);
			callback.sendResult(result);
			this.finish();
		}

		NBSAppInstrumentation.activityCreateEndIns();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// setIntent keeps getIntent() in step with the latest reply, so later reads see the
		// current intent rather than the launch one.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		// 开发者可以在该类中覆写onReq方法，以接收从微信终端发送给应用的请求。
		Log.e("jyang wx", "onReq extInfo: " + req.toString());
		// A request sent from WeChat is only logged, and the activity closes without sending
		// anything to the callback.
		if (req.getType() == ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX && req instanceof ShowMessageFromWX.Req) {
			ShowMessageFromWX.Req showReq = (ShowMessageFromWX.Req) req;
			WXMediaMessage mediaMsg = showReq.message;
			Log.e("jyang wx", "onReq extInfo: " + mediaMsg.messageExt);
		}

		this.finish();

	}

	@Override
	public void onResp(BaseResp resp) {
		// The whole response is turned into JSON, so the page gets every field. errCode 0 gives
		// code 1 with an empty message; any other errCode gives code 0 with the JSON text as the
		// message. Responses of any other type leave the activity open.
		JSONObject json = JSON.parseObject(JSON.toJSONString(resp));
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {

			if (resp.errCode == 0) {
				Result result = new Result(1, "", json);
				callback.sendResult(result);
			} else {
				Result result = new Result(0, json.toString(), json);
				callback.sendResult(result);
			}
			this.finish();
		}
 
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);

	}

	public NBSTraceUnit _nbs_trace;

	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();

	}

	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
		super.onResume();

		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
		super.onStop();

	}

}
