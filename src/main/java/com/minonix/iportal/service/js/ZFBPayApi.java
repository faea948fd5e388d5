/*
 * An activity with an empty layout that runs an Alipay payment and passes the outcome back to the
 * page. onCreate takes the callback from ParameterPipe using jsKey, reads the payReq JSON and
 * lower-cases its keys. It then runs PayTask.payV2 with the orderinfo value on a new thread. The
 * map that payV2 returns is posted to mHandler, which builds a Result with code 1 for status 9000
 * and code 0 otherwise, sends it to the callback and finishes.
 */
package com.minonix.iportal.service.js;

import com.minonix.iportal.service.js.JsCall.Callback;
import com.minonix.iportal.service.js.JsCall.Result;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.util.SeuUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付宝支付
 * 
 */
public class ZFBPayApi extends SudyActivity {
	
	private Callback callback;
	/**
	 * Message codes for mHandler; only SDK_PAY_FLAG is ever sent within this class.
	 */
	private static final int SDK_PAY_FLAG = 1;

	private static final int SDK_AUTH_FLAG = 2;
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case SDK_PAY_FLAG: {
					@SuppressWarnings("unchecked")
					PayResult payResult = new PayResult((Map<String, String>) msg.obj);
					/**
					 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
					 */
					String resultInfo = payResult.getResult();// 同步返回需要验证的信息

					String resultStatus = payResult.getResultStatus();
					Log.e(TAG, "handleMessage: 返回的结果--"+resultInfo);
					Log.e(TAG, "handleMessage: map--"+(Map<String, String>) msg.obj);
					// 判断resultStatus 为9000则代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						
	
						// Success and failure both pass the full result map, once as JSON data and
						// once as its text message; only the code differs.
						Result result=new Result(1, new JSONObject((Map) msg.obj).toString() , new JSONObject((Map) msg.obj));
						callback.sendResult(result);
						finish();
					} else {
						// 判断resultStatus 为非“9000”则代表可能支付失败
						// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
						Result result=new Result(0, new JSONObject((Map) msg.obj).toString() , new JSONObject((Map) msg.obj));
						callback.sendResult(result);
						finish();
					}
					break;
				}
				// On auth failure the activity stays open, unlike every other branch.
				case SDK_AUTH_FLAG: {
					@SuppressWarnings("unchecked")
					AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
					String resultStatus = authResult.getResultStatus();

					// 判断resultStatus 为“9000”且result_code
					// 为“200”则代表授权成功，具体状态码代表含义可参考授权接口文档
					if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
						Result result=new Result(1, "授权成功", null);
						callback.sendResult(result);
						finish();
					} else {
						// 其他状态值则为授权失败
						Result result=new Result(0, "授权失败", null);
						callback.sendResult(result);
					}
					break;
				}
				default:
					break;
			}
		};
	};

 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		String pareString="";

		if(getIntent()!=null&&getIntent().getExtras()!=null){
			String jsKey = (String) getIntent().getExtras().get("jsKey");
			if(jsKey!=null){
				this.callback = (Callback) ParameterPipe.takeParam(jsKey );
			}
			pareString = getIntent().getExtras().getString("payReq");

		}

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_empty);
		SeuUtil.hideActionBar(this);


		// Lower-casing the keys lets OrderInfo or orderInfo reach the orderinfo lookup in the
		// payment thread.
		JSONObject pareJSon = JSON.parseObject(pareString);
		final Map<String,Object> newPayMap=new HashMap<String, Object>();
		for(String key:pareJSon.keySet()){
			newPayMap.put(key.toLowerCase(),pareJSon.getString(key));
		}

		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				JSONObject json = new JSONObject(newPayMap);
				Map<String, String> result = null;
				PayTask alipay = new PayTask(activity);
				// payV2 blocks this worker thread until the SDK returns its result map.
				result = alipay.payV2(json.getString("orderinfo"), true);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				// The result goes through mHandler so that the callback and finish run on the main
				// thread.
				mHandler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();

	}
}
