/*
 * Password-change screen that loads a web page from Urls.Jluzh_Change_Password into a web view and
 * also has a native form with old, new and repeated new password fields. Tapping upload compares
 * the trimmed new entries, and only when they match does uploadPassword post the old and new
 * values to Urls.Suda_Change_Psw_URL with the shared SeuHttpClient. The result field of the JSON
 * reply decides between a success toast that closes the screen and a toast showing the server's
 * reason.
 */
package com.minonix.iportal.mine;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.ToastUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.view.SeuWebView;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码界面
 * 
 */
@NBSInstrumented
public class SudaChangePswActivity extends SudyActivity {
	public NBSTraceUnit _nbs_trace;
	// 原始密码
	private EditText password_old;
	// 新密码
	private EditText password_new;
	// 再次输入新密码
	private EditText password_new_again;
	// 上传按钮
	private TextView upload;
	private String changePassword = "https://auth.example/sso/user#/changepass";

	@Override
	protected void setRootView() {
		super.setRootView();
		setContentView(R.layout.activity_suda_change_psw);
	}

	@Override
	protected void initWidght() {
		super.initWidght();
		setTitleName("修改密码");
		setTitleBack(true, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(getClass().getName());
		super.onCreate(savedInstanceState);
		password_old = (EditText) findViewById(R.id.password_old);
		password_new = (EditText) findViewById(R.id.password_new);
		password_new_again = (EditText) findViewById(R.id.password_new_again);
		upload = (TextView) findViewById(R.id.upload);
		// The upload view's click listener is the only path to uploadPassword.
		upload.setOnClickListener(uploadListener);

		// 加载需要显示的网页
		((SeuWebView) findViewById(R.id.change_password_wb)).loadUrl(Urls.Jluzh_Change_Password);
		NBSAppInstrumentation.activityCreateEndIns();
	}

	// 上传按钮监听
	private View.OnClickListener uploadListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			NBSActionInstrumentation.onClickEventEnter(v, this);
			String old_password = password_old.getText().toString().trim();
			String new_password = password_new.getText().toString().trim();
			String new_password_again = password_new_again.getText().toString()
					.trim();
			// Compares after trimming, so " abc " and "abc" match; two empty fields also match and
			// still trigger the upload, and the old password is not checked here.
			if (new_password.equals(new_password_again)) {
				uploadPassword();
			} else {
				ToastUtil.show("新密码输入前后不一致");
			}
			NBSActionInstrumentation.onClickEventExit();
		}
	};

	// 上传信息
	private void uploadPassword() {
		// Reads the fields again instead of taking the values from the click handler, trimming
		// them the same way.
		String old_password = password_old.getText().toString().trim();
		String new_password = password_new.getText().toString().trim();

		RequestParams params = new RequestParams();
		// The server receives the old password under "password" and the new one under
		// "newpassword".
		params.put("password", old_password);
		params.put("newpassword", new_password);
		SeuHttpClient.getClient().post(Urls.Suda_Change_Psw_URL, params,
				new SudyJsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						if (response != null) {
							try {
								String response_result = response
										.getString("result");
								// Only the string "1" counts as success; anything else shows the
								// reason field as a toast and keeps the screen open.
								if (response_result.equals("1")) {
									ToastUtil.show("密码修改成功");
									finish();
								} else {
									String response_reason = response.getString("reason");
									ToastUtil.show(response_reason);
									
								}
							} catch (JSONException e) {
								SeuLogUtil
										.error(TAG, Urls.Suda_Change_Psw_URL
												+ "解析json数据失败" + e);
							}
						}
						// The superclass handler runs after either branch, and also when the
						// response is null.
						super.onSuccess(statusCode, headers, response);
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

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
