/*
 * Shows the online account's status after a Wi-Fi login and lets the user log out, switch
 * automatic login, or open the online-detail and recharge screens. onCreate binds to WifiProcess,
 * builds the action bar and looks up the views. initDatas then fills the user fields, sets the
 * auto-login toggle from the log_way_boolean extra and sends a signed status request, whose reply
 * fills in login time, area, balance and usage. The toggle's listener and a successful logout both
 * go through wifiService to start or stop monitoring and keep the wifi_self_login preference in
 * step. A successful logout also clears the login preferences and returns to
 * WifiLoginSelfActivity.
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
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.ActionBar;
import com.loopj.android.http.RequestParams;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.user.User;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.service.net.IWifi;
import com.minonix.iportal.service.net.WifiProcess;
import com.minonix.iportal.util.DateUtil;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.SignuatureUtil;
import com.minonix.iportal.util.StringUtil;
import com.minonix.iportal.util.Urls;

import cz.msebera.android.httpclient.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class WifiLoginSuccessActivity extends SudyActivity {

	private TextView logsucessAccountView;
	private TextView logsucessUsernameView;
	private TextView logsucessBalanceView;
	private TextView logsucessTimeView;
	private ToggleButton logsucessWayView;
	private TextView logsucessStateView;
	private TextView logsucessWhenView;
	private TextView logsucessAddressView;

	private TextView exitView;
	private LinearLayout detailOnlineLayout;
	private LinearLayout rechargeSheetLayout;

	private User user;

	/**
	 * Binder handed over by WifiProcess. It is null until onServiceConnected runs and again after
	 * a disconnect; the toggle and logout use it to start or stop monitoring.
	 */
	IWifi.Stub wifiService;

	ServiceConnection conn = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {
			wifiService = null;
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast succeeds only when the returned binder is an IWifi.Stub instance; any other
			// binder throws ClassCastException.
			wifiService = (IWifi.Stub) service;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wifi_login_success);
		Intent serv = new Intent(this, WifiProcess.class);
		// Bound here and released in onDestroy().
		bindService(serv, conn, Service.BIND_AUTO_CREATE);
		initActionBar();

		initViews();

		initDatas();
	}

	/**
	 * Same bar setup as the login screen: a custom two-part bar titled 账户状态 with the standard
	 * elements hidden. The suda_bg colour set is applied when getInitBarNum returns 0.
	 */
	private void initActionBar() {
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

	private void initViews() {

		exitView = (TextView) this.findViewById(R.id.exit_wifi_view);
		detailOnlineLayout = (LinearLayout) this.findViewById(R.id.detail_online_layout);
		rechargeSheetLayout = (LinearLayout) this.findViewById(R.id.recharge_sheet_layout);

		// The detail and recharge rows just open their own screens, and the exit text starts the
		// logout request.
		detailOnlineLayout.setOnClickListener(detailOnlineListener);
		rechargeSheetLayout.setOnClickListener(rechargeSheetListener);

		logsucessAccountView = (TextView) this.findViewById(R.id.logsucess_account_view);
		logsucessUsernameView = (TextView) this.findViewById(R.id.logsucess_username_view);
		logsucessBalanceView = (TextView) this.findViewById(R.id.logsucess_balance_view);
		logsucessTimeView = (TextView) this.findViewById(R.id.logsucess_time_view);
		logsucessWayView = (ToggleButton) this.findViewById(R.id.logsucess_way_view);
		logsucessStateView = (TextView) this.findViewById(R.id.logsucess_state_view);
		logsucessWhenView = (TextView) this.findViewById(R.id.logsucess_when_view);
		logsucessAddressView = (TextView) this.findViewById(R.id.logsucess_address_view);

		exitView.setOnClickListener(exitListener);
	}

	private void initDatas() {

		user = SeuMobileUtil.getCurrentUser();
		if (user != null) {
			if (user.getLoginName() != null)
				logsucessAccountView.setText(user.getLoginName());
			if (user.getUserName() != null)
				logsucessUsernameView.setText(user.getUserName());
		}

		// Defaults to false when the extra is missing, so the toggle then shows manual login.
		boolean logway = this.getIntent().getBooleanExtra("log_way_boolean", false);
		if (logway) {
			logsucessWayView.setChecked(true);
		} else {
			logsucessWayView.setChecked(false);
		}
		logsucessStateView.setText("已上网");
		// request info from server
		this.checkUserInfo();
		// Attached only after setChecked above, so the initial state neither triggers
		// startMonitor/stopMonitor nor rewrites the preference.
		logsucessWayView.setOnCheckedChangeListener(changeListener);
	}

	/**
	 * Same signed-request pattern as doExit. A code of 0 from checkSignature lets it post to
	 * Urls.Wifi_State with the signed value as the query string and an empty body; any other code
	 * is only logged. reply_msg is toasted for every parsed reply.
	 */
	private void checkUserInfo() {
		SignuatureUtil.checkSignature(new SignuatureUtil.Result<SignuatureUtil.CommonResult>() {
			@Override
			public void onResult(SignuatureUtil.CommonResult result) {
				if (result.code == 0) {

					RequestParams params = new RequestParams();
					String url = String.format("%s?%s", Urls.Wifi_State,result.value.toString());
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
									String reply_code = response.getString("reply_code");
									String reply_msg = response.getString("reply_msg");

									// Only reply code 0 is read for the userinfo object; other
									// codes just show the message.
									if (reply_code.equals("0")) {
										// 登录成功
										JSONObject obj = response.getJSONObject("userinfo");
										logsucessWhenView.setText(DateUtil.convertLongToDateString(Long.parseLong(obj
												.getString("acctstarttime")) * 1000));
										logsucessAddressView.setText(obj.getString("area_name"));
										// balance is parsed as a float and divided by 100, so
										// "1250" displays 12.5元.
										logsucessBalanceView.setText(StringUtil.toFloat(obj.getString("balance"),0) / 100 + "元");
										// The hours line is written only when both unit fields
										// equal "S", ignoring case. The IPv4 and IPv6 totals are
										// added and divided by 3600, so 5400 + 1800 = 7200 shows
										// "2.0h". Otherwise the view keeps its layout text.
										if (obj.getString("ipv4_units").equalsIgnoreCase("S") && obj.getString("ipv6_units").equalsIgnoreCase("S")) {
											logsucessTimeView
													.setText(String.format(
															"%.1f",
															(Long.parseLong(obj
																	.getString("total_ipv4_volume")) + Long
																	.parseLong(obj
																			.getString("total_ipv6_volume")))
																	/ 3600f)
															+ "h");
										}

										toast(reply_msg);
									} else {
										toast(reply_msg);
									}

								} catch (JSONException e) {
									// A missing key stops the filling at that point and is logged;
									// fields already set keep their new values.
									SeuLogUtil.error(e);
								}
							}

							super.onSuccess(statusCode, headers, response);
						}

						@Override
						public void onFinish() {
							super.onFinish();
						}

					});

				} else {
					SeuLogUtil.error("check-signature", "check signature error" + result.msg);
				}
			}
		});
	}

	/**
	 * Guard for the logout button. exitListener sets it, and it is cleared when the logout request
	 * reports either success or failure.
	 */
	private boolean isExiting = false;

	/**
	 * Posts a signed logout request to Urls.Wifi_Logout with the signed value as the query string.
	 * Only reply code 101 is handled as logged out, and any other code just shows reply_msg.
	 */
	private void doExit() {
		SignuatureUtil.checkSignature(new SignuatureUtil.Result<SignuatureUtil.CommonResult>() {
			@Override
			public void onResult(SignuatureUtil.CommonResult result) {
				if (result.code == 0) {

					RequestParams params = new RequestParams();
					String url = String.format("%s?%s", Urls.Wifi_Logout,result.value.toString());
					SeuHttpClient.getClient().post(url, params, new SudyJsonHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable,
								JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable, errorResponse);
							isExiting = false;
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							// Cleared first so the button works again whatever the reply contains.
							isExiting = false;
							if (response != null) {

								try {
									String reply_code = response.getString("reply_code");
									String reply_msg = response.getString("reply_msg");

									if (reply_code.equals("101")) {
										// 下线成功，返回登录页
										PreferenceUtil.getInstance(getApplicationContext()).savePersistUser("wifi_login_state",
												false);
										PreferenceUtil.getInstance(getApplicationContext()).savePersistUser("wifi_self_login",
												false);
										toast(reply_msg);

										try {
											wifiService.stopMonitor();
										} catch (RemoteException e) {
											e.printStackTrace();
										}

										// finish() only schedules this screen to close, so the
										// startActivity call below still runs.
										WifiLoginSuccessActivity.this.finish();
										Intent intent = new Intent(getApplicationContext(), WifiLoginSelfActivity.class);
										startActivity(intent);
									} else {
										// 下线失败
										toast(reply_msg);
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
						}

					});

				} else {
					SeuLogUtil.error("check-signature", "check signature error" + result.msg);
				}
			}
		});

	}

	// 退出按钮
	private View.OnClickListener exitListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A second tap while a logout is pending does nothing.
			if (isExiting == false) {
				isExiting = true;
				doExit();
			}
		}
	};

	// 在线明细
	private View.OnClickListener detailOnlineListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(WifiLoginSuccessActivity.this, DetailOnlineActivity.class);
			startActivity(intent);
		}
	};

	// 充值单
	private View.OnClickListener rechargeSheetListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(WifiLoginSuccessActivity.this, RechargeSheetActivity.class);
			startActivity(intent);
		}
	};

	/* actionbar back 左边返回 */
	private View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			WifiLoginSuccessActivity.this.exitActivity();
		}
	};

	/* 退出 */
	public void exitActivity() {
		WifiLoginSuccessActivity.this.finish();
	}

	/**
	 * Starts or stops the service's monitor to match the toggle, then saves the new state in
	 * wifi_self_login. Because the save follows the remote call inside the same try, any exception
	 * there leaves the preference unchanged and only shows a failure toast.
	 */
	private CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			try {
				if (isChecked) {
					wifiService.startMonitor();
				} else {
					wifiService.stopMonitor();
				}
				PreferenceUtil.getInstance(getApplicationContext()).savePersistUser("wifi_self_login", isChecked);
			} catch (Exception e) {
				toast(isChecked ? "开启自动登录失败" : "关闭自动登录失败");
				SeuLogUtil.error(e);
			}
		}
	};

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
