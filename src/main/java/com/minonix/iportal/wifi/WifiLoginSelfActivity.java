/*
 * Shows the signed-in user's account details and a switch for automatic Wi-Fi login, and either
 * sends a one-off login request or hands the job to a background monitor. onCreate binds to the
 * WifiProcess service and builds the action bar, then initViews reads the stored preferences and
 * wires the two click handlers. The login button branches on autoLogin. When it is set, the choice
 * is saved, the bound service is asked to start monitoring and WifiLoginErrorActivity opens.
 * Otherwise doWifiLogin sends a signed login request and, on an accepted reply, opens
 * WifiLoginSuccessActivity. The isWifiLogin flag stops repeated taps from stacking requests.
 */
package com.minonix.iportal.wifi;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.loopj.android.http.RequestParams;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.user.User;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.service.net.IWifi;
import com.minonix.iportal.service.net.WifiProcess;
import com.minonix.iportal.util.AlertDialogUtil;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.SignuatureUtil;
import com.minonix.iportal.util.Urls;

import java.util.Date;

import cz.msebera.android.httpclient.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class WifiLoginSelfActivity extends SudyActivity {

	private ImageView selflogSetView;
	private TextView selflogAccountView;
	private TextView selflogUsernameView;
	private TextView selflogWayView;
	private TextView selflogStateView;
	private TextView loginView;

	boolean autoLogin = false;
	private User user;
	private long userId;

	/**
	 * Binder handed over by WifiProcess. It is null until onServiceConnected runs and again after
	 * a disconnect, and the login button uses it to start monitoring.
	 */
	IWifi.Stub wifiService;

	ServiceConnection conn = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {
			wifiService = null;
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast succeeds only when the returned binder is an IWifi.Stub instance; any other
			// binder throws ClassCastException here.
			wifiService = (IWifi.Stub) service;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wifi_login_self);
		Intent serv = new Intent(this, WifiProcess.class);
		// Bound here and unbound in onDestroy(), which runs once on every way out of this screen.
		bindService(serv, conn, Service.BIND_AUTO_CREATE);
		initActionBar();
		initViews();
	}

	private void initViews() {
		// autologin
		selflogSetView = (ImageView) findViewById(R.id.selflog_set_view);
		selflogSetView.setOnClickListener(setListener);
		selflogAccountView = (TextView) this.findViewById(R.id.selflog_account_view);
		selflogUsernameView = (TextView) this.findViewById(R.id.selflog_username_view);
		selflogWayView = (TextView) this.findViewById(R.id.selflog_way_view);
		selflogStateView = (TextView) this.findViewById(R.id.selflog_state_view);

		// loginAgain
		loginView = (TextView) this.findViewById(R.id.login_again_view);
		loginView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Auto-login path. The preference is written only here, because the icon toggle
				// alone does not save it. The actual login is left to the service's monitor rather
				// than sent from this screen.
				if (autoLogin == true) {
					// modify autoLogin login-state
					PreferenceUtil.getInstance(getApplicationContext()).savePersistUser("wifi_self_login", autoLogin);
					try {
						wifiService.startMonitor();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					// intent errorlogin
					Intent intent = new Intent(WifiLoginSelfActivity.this, WifiLoginErrorActivity.class);
					// true tells the next screen that login is automatic.
					intent.putExtra("log_way_boolean", autoLogin);
					startActivity(intent);
					WifiLoginSelfActivity.this.finish();
				} else {
					// Saving false here means the next visit shows the unchecked icon.
					PreferenceUtil.getInstance(getApplicationContext()).savePersistUser("wifi_self_login", autoLogin);
					// isWifiLogin is reset only in the request's onFinish, so taps made while a
					// request is pending are ignored.
					if (!isWifiLogin) {
						isWifiLogin = true;
						doWifiLogin();
					}
				}
			}

		});

		userId = SeuMobileUtil.getCurrentUserId();
		// While this first-time flag reads false, auto-login is defaulted to on and the flag is
		// set. After that, each visit reads whatever value was last stored in wifi_self_login.
		boolean notFirstTag = PreferenceUtil.getInstance(getApplicationContext()).queryPersistUserBoolean(
				"wifi_self_login_firsttime");
		if (!notFirstTag) {
			// first login
			PreferenceUtil.getInstance(getApplicationContext()).savePersistUser("wifi_self_login", true);
			PreferenceUtil.getInstance(getApplicationContext()).savePersistUser("wifi_self_login_firsttime", true);
		}

		// Read after the first-time block so the default written just above is picked up.
		autoLogin = PreferenceUtil.getInstance(getApplicationContext()).queryPersistUserBoolean("wifi_self_login");
		if (autoLogin) {
			selflogSetView.setImageResource(R.drawable.wifi_selflog_select);
		} else {
			selflogSetView.setImageResource(R.drawable.wifi_selflog_unselect);
		}
		user = SeuMobileUtil.getCurrentUser();
		if (user != null) {
			if (user.getLoginName() != null)
				selflogAccountView.setText(user.getLoginName());
			if (user.getUserName() != null)
				selflogUsernameView.setText(user.getUserName());
		}
		selflogWayView.setText("手动登录");
		selflogStateView.setText("未上网");
		// show the auto-login tip only once
		String tip = PreferenceUtil.getInstance(this.getApplicationContext()).queryPersistSysString("WIFI_LOGIN_TIP_COUNT");
		// After the first showing the tip count holds "1", so the alert appears only while the
		// stored value is empty.
		if (tip.length() == 0) {
			PreferenceUtil.getInstance(this.getApplicationContext()).savePersistSys("WIFI_LOGIN_TIP_COUNT", "1");
			AlertDialogUtil.alert(this.activity, null, "您可在登录下方设置自动登录上网");

		}

	}

	private boolean isWifiLogin = false;

	/**
	 * Asks SignuatureUtil for a signed result. Only when its code is 0 does it post to
	 * Urls.Wifi_Login, using that result's string form as the whole query string; the
	 * RequestParams is empty, so the body carries nothing. A non-zero code is only logged.
	 */
	private void doWifiLogin() {

		SignuatureUtil.checkSignature(new SignuatureUtil.Result<SignuatureUtil.CommonResult>() {
			@Override
			public void onResult(SignuatureUtil.CommonResult result) {
				if (result.code == 0) {

					RequestParams params = new RequestParams();
					String url = String.format("%s?%s", Urls.Wifi_Login,result.value.toString());
					SeuHttpClient.getClient().post(url, params, new SudyJsonHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable,
								JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable, errorResponse);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							if (response != null) {

								try {
									String replyCode = response.getString("reply_code");
									// Reply codes 1 and 6 are both handled as a successful login.
									// Any other code shows reply_msg in a toast and the user stays
									// on this screen.
									if (replyCode.equals("1") || "6".equals(replyCode)) {
										// 登录成功
										// some record
										PreferenceUtil.getInstance(getApplicationContext()).savePersistUser("wifi_login_time",
												new Date().getTime());
										// After storing the login moment in epoch milliseconds,
										// the login state is reset to false. The success screen is
										// then opened with log_way_boolean false to mark a manual
										// login.
										PreferenceUtil.getInstance(getApplicationContext()).savePersistUser("wifi_login_state", false);
										Intent intent = new Intent(WifiLoginSelfActivity.this, WifiLoginSuccessActivity.class);
										intent.putExtra("log_way_boolean", false);
										startActivity(intent);
										WifiLoginSelfActivity.this.finish();
										// Returning skips super.onSuccess on this path, while
										// rejected or unparsable replies still reach it below.
										return;
									} else {
										// 登录失败
										toast("登录错误：" + response.getString("reply_msg"));
									}

								} catch (JSONException e) {
									SeuLogUtil.error(e);
								}
							}

							super.onSuccess(statusCode, headers, response);
						}

						@Override
						public void onFinish() {
							super.onFinish();
							// Clearing the guard here lets the next tap send a new request.
							isWifiLogin = false;
						}

					});

				} else {
					SeuLogUtil.error("check-signature", "check signature error" + result.msg);
				}
			}
		});

	}

	/**
	 * Flips only the in-memory autoLogin and its icon; the choice is persisted when the login
	 * button is pressed.
	 */
	private View.OnClickListener setListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			autoLogin = !autoLogin;
			if (autoLogin) {
				selflogSetView.setImageResource(R.drawable.wifi_selflog_select);
			} else {
				selflogSetView.setImageResource(R.drawable.wifi_selflog_unselect);
			}

		}
	};

	/*
	 * 
	 * ActionBar动作栏初始化
	 */
	private void initActionBar() {
		// Installs the shared two-part custom bar titled 账户状态 and hides the standard home, logo
		// and title. The bar and back area are passed to the inherited skin hook with the
		// "background" attribute. When SettingManager.getInitBarNum returns 0, fixed suda_bg
		// backgrounds, a red back icon and an actionbar_bg_normal title colour are applied
		// directly.
		ActionBar actionBar = activity.getSupportActionBar();
		actionBar.setCustomView(R.layout.actionbar_common_two);
		actionBar.setDisplayShowCustomEnabled(true);

		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		View view = actionBar.getCustomView();

		RelativeLayout action_common_two = (RelativeLayout) view.findViewById(R.id.action_common_two);
		dynamicAddSkinEnableView(action_common_two, "background", R.color.actionbar_bg_normal);
		LinearLayout leftActionBar = (LinearLayout) view.findViewById(R.id.left_actionbar_base);
		leftActionBar.setOnClickListener(backListener);
		dynamicAddSkinEnableView(leftActionBar, "background", R.drawable.app_bg);

		TextView centerText = (TextView) view.findViewById(R.id.title_actionbar_base);
		centerText.setText("账户状态");

		if (SettingManager.getInitBarNum(this.activity) == 0) {
			action_common_two.setBackgroundColor(getResources().getColor(R.color.suda_bg));
			leftActionBar.setBackgroundColor(getResources().getColor(R.color.suda_bg));
			((ImageView) findViewById(R.id.leftFun_actionbar_base)).setImageResource(R.drawable.red_back);
			centerText.setTextColor(getResources().getColor(R.color.actionbar_bg_normal));

			LinearLayout rightActionBar = (LinearLayout) view.findViewById(R.id.right_actionbar_base);
			rightActionBar.setBackgroundColor(getResources().getColor(R.color.suda_bg));
		}
	}

	/* actionbar back 左边返回 */
	private View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			WifiLoginSelfActivity.this.exitActivity();
		}
	};

	/* 退出 */
	public void exitActivity() {
		WifiLoginSelfActivity.this.finish();
	}

	/* 重写退出 */
	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Releases the WifiProcess binding made in onCreate before the base class tears the
		// activity down.
		unbindService(conn);
		super.onDestroy();
	}

}
