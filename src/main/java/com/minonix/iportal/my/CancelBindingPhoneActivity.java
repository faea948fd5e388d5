/*
 * Runs the unbinding flow for a mobile number on the same layout as binding. The number may arrive
 * prefilled from the launching intent. A code request starts a one-second countdown on the button,
 * and submitting posts the number and code with type cancelBindPhone. The shared count field gates
 * code requests: the click listener sends one only when count is 0, and the getCode runnable
 * lowers it back to 0. Replies count as successful only when result is "1"; refusals show the
 * server's reason, and a successful unbind closes the screen.
 */
package com.minonix.iportal.my;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.loopj.android.http.RequestParams;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.ToastUtil;
import com.minonix.iportal.util.Urls;

import cz.msebera.android.httpclient.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CancelBindingPhoneActivity extends SudyActivity
{
	private TextView complete;
	private EditText phoneNum;
	private String phone;// 手机号
	private EditText valiCode;
	private String code;// 验证码
	private TextView getValiCode;// 获取验证码
	/**
	 * Remaining countdown seconds, 0 when a code may be requested again; set to 60 on request and
	 * lowered once per getCode run.
	 */
	private int count = 0;// 获取验证码60秒
	/**
	 * Bound to the main thread's looper because the activity is created there, which lets getCode
	 * change the button text directly.
	 */
	Handler handler = new Handler();
	/**
	 * Self-rescheduling tick: it lowers count, then either shows the countdown and posts itself
	 * again after 1000 ms or, on reaching 0, shows the retry label and stops.
	 */
	Runnable getCode = new Runnable()
	{
		public void run()
		{
			Log.e("getCode", "getCode" + count);
			count -= 1;;
			if (count == 0)
			{
				getValiCode.setText("重新获取");
			}
			else
			{
				getValiCode.setText("获取验证码(" + count + ")");
				if (handler != null)
				{
					handler.postDelayed(this, 1000L);
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Uses the binding screen's layout; only the title, the prefilled number and the request
		// parameters differ.
		setContentView(R.layout.activity_binding_phone);
		initActionBar();
		Intent intent = getIntent();
		// The number to unbind comes from the launching intent under the mobilePhone key, and it
		// may be absent.
		String mobilePhone = intent.getStringExtra("mobilePhone");
		phoneNum = (EditText) findViewById(R.id.iphone_number);
		valiCode = (EditText) findViewById(R.id.password_login);
		getValiCode = (TextView) findViewById(R.id.security_number);
		
		// A supplied number makes the field unfocusable so the user can't edit it; without one the
		// field stays focusable for typing.
		if (mobilePhone != null && mobilePhone.length() > 0)
		{
			phoneNum.setFocusable(false);
		}
		else
		{
			phoneNum.setFocusable(true);
		}
		// Runs in both cases, and a null extra leaves the field empty.
		phoneNum.setText(mobilePhone);
		getValiCode.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				phone = phoneNum.getText().toString().trim();
				if (phone != null && phone.length() != 0)
				{
					// A second tap during the countdown is only logged, and no second code request
					// is sent.
					if (count == 0)
					{
						Log.e("getCodeListener", "验证码正在发出");
						count = 60;
						// After 200 ms the label shows 59, then one less each second, reaching the
						// retry label about 59.2 s after the tap.
						handler.postDelayed(getCode, 200L);
						GetValiCode();
					}
					else
					{
						Log.e("getCodeListener", "不能频繁发送验证码");
					}
				}
				else
				{
					toast("手机号不能为空");
				}
			}
		});
		complete = (TextView) findViewById(R.id.next);
		complete.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				Submit();
			}
		});
	}
	
	private void initActionBar()
	{
		ActionBar actionbar = activity.getSupportActionBar();
		actionbar.setCustomView(R.layout.actionbar_common_two);// 自定义布局
		actionbar.setDisplayShowCustomEnabled(true);// 自定义布局生效
		// 去掉返回键
		actionbar.setDisplayHomeAsUpEnabled(false);
		actionbar.setDisplayUseLogoEnabled(false);
		actionbar.setHomeButtonEnabled(false);
		actionbar.setDisplayShowHomeEnabled(false);
		actionbar.setDisplayShowTitleEnabled(false);
		
		View customView = actionbar.getCustomView();
		LinearLayout backLayout = (LinearLayout) customView.findViewById(R.id.left_actionbar_base);
		
		backLayout.setOnClickListener(backListener);
		dynamicAddSkinEnableView(backLayout, "background", R.drawable.app_bg);
		
		TextView titleTextView = (TextView) customView.findViewById(R.id.title_actionbar_base);
		titleTextView.setText("手机解绑");
		
		// 默认导航栏配色
		if (SettingManager.getInitBarNum(activity) == 0)
		{
			// Setting 0 applies the default navigation colours; any other value keeps the skin's
			// appearance.
			RelativeLayout common_bar = (RelativeLayout) customView.findViewById(R.id.action_common_two);
			common_bar.setBackgroundColor(getResources().getColor(R.color.suda_bg));
			backLayout.setBackgroundColor(getResources().getColor(R.color.suda_bg));
			ImageView backImage = (ImageView) findViewById(R.id.leftFun_actionbar_base);
			backImage.setImageResource(R.drawable.red_back);
			titleTextView.setTextColor(getResources().getColor(R.color.actionbar_bg_normal));
			LinearLayout llFun = (LinearLayout) customView.findViewById(R.id.right_actionbar_base);
			llFun.setBackgroundColor(getResources().getColor(R.color.suda_bg));
		}
	}
	
	// 点击完成，提交解绑
	private void Submit()
	{
		// The phone is reread from the field, so it is the prefilled number when one came with the
		// intent.
		phone = phoneNum.getText().toString().trim();
		code = valiCode.getText().toString().trim();
		RequestParams params = new RequestParams();
		// Requires a login session and uses the same endpoint as binding, where type
		// cancelBindPhone selects the unbind action.
		params.setNeedLogin(true);
		params.put("type", "cancelBindPhone");
		params.put("mobilePhone", phone);
		params.put("code", code);
		SeuHttpClient.getClient().post(Urls.Suda_BindOrCancel_User_Phone_URL, params, new SudyJsonHttpResponseHandler()
		{
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
			{
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response)
			{
				if (response != null)
				{
					
					try
					{
						if (response.getString("result").equals("1"))
						{
							// A missing or non-object data value raises JSONException, which skips
							// the success toast and finish and logs the error instead.
							response.getJSONObject("data");
							ToastUtil.show("手机解绑成功");
							finish();
						}
						else
						{
							// Shows the server's reason; if that key is absent, the exception is
							// logged and nothing is shown.
							ToastUtil.show(response.getString("reason"));
						}
					}
					catch (JSONException e)
					{
						SeuLogUtil.error(TAG, "解析json数据失败" + e);
					}
				}
				// Forwarded to the base handler in every case, after the local handling.
				super.onSuccess(statusCode, headers, response);
			}
			
		});
		
	}
	
	// 点击获取验证码，获取验证码
	private void GetValiCode()
	{
		phone = phoneNum.getText().toString().trim();
		RequestParams params = new RequestParams();
		params.put("mobilePhone", phone);
		// Status 1 is the only difference from the binding screen's code request, which sends 0;
		// no login flag is set.
		params.put("status", 1);
		SeuHttpClient.getClient().post(Urls.Suda_Send_ValidateCode_URL, params, new SudyJsonHttpResponseHandler()
		{
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
			{
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response)
			{
				if (response != null)
				{
					
					try
					{
						if (response.getString("result").equals("1"))
						{
							// Missing data or code keys throw JSONException and end in the logging
							// catch.
							response.getJSONObject("data");
							response.getString("code");
						}
						else
						{
							ToastUtil.show(response.getString("reason"));
						}
					}
					catch (JSONException e)
					{
						SeuLogUtil.error(TAG, "解析json数据失败" + e);
					}
				}
				super.onSuccess(statusCode, headers, response);
			}
		});
	}
}
