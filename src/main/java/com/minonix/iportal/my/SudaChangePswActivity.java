/*
 * A change-password screen: the user enters the old password and the new one twice, and the upload
 * control sends them to the server. uploadListener checks that the two new entries match before
 * calling uploadPassword, which rereads the fields and posts them. Depending on the server's JSON
 * reply, the screen either closes or shows the reason given.
 */
package com.minonix.iportal.my;

import android.os.Bundle;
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

public class SudaChangePswActivity extends SudyActivity{

	private EditText password_old;
	private EditText password_new;
	private EditText password_new_again;
	private TextView upload;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suda_change_psw);
		initActionBar();
		password_old = (EditText)findViewById(R.id.password_old);
		password_new = (EditText)findViewById(R.id.password_new);
		password_new_again = (EditText)findViewById(R.id.password_new_again);
		upload = (TextView)findViewById(R.id.upload);
		upload.setOnClickListener(uploadListener);
		dynamicAddSkinEnableView(upload, "background", R.drawable.login_bg);
		
	}
	
	private void initActionBar(){
		ActionBar actionBar = activity.getSupportActionBar();
		actionBar.setCustomView(R.layout.actionbar_common_two);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		View view = actionBar.getCustomView();
		LinearLayout leftActionBar = (LinearLayout) view.findViewById(R.id.left_actionbar_base);
		leftActionBar.setOnClickListener(backListener);
		dynamicAddSkinEnableView(leftActionBar, "background", R.drawable.app_bg);
		TextView textView = (TextView) view.findViewById(R.id.title_actionbar_base);
		textView.setText("修改密码");
		// Init bar number 0 switches the bar to suda_bg backgrounds, actionbar_bg_normal title
		// text and the red back arrow.
		if (SettingManager.getInitBarNum(activity) == 0) {
			RelativeLayout action_common_two = (RelativeLayout)view.findViewById(R.id.action_common_two);
			action_common_two.setBackgroundColor(getResources().getColor(R.color.suda_bg));
			leftActionBar.setBackgroundColor(getResources().getColor(R.color.suda_bg));
			ImageView leftImage = (ImageView)findViewById(R.id.leftFun_actionbar_base);
			leftImage.setImageResource(R.drawable.red_back);
			textView.setTextColor(getResources().getColor(R.color.actionbar_bg_normal));
			LinearLayout rightActionBar = (LinearLayout) view.findViewById(R.id.right_actionbar_base);
			rightActionBar.setBackgroundColor(getResources().getColor(R.color.suda_bg));
		}
	}
	private View.OnClickListener uploadListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			String old = password_old.getText().toString().trim();
			String newPassword = password_new.getText().toString().trim();
			String newPasswordAgain = password_new_again.getText().toString().trim();
			// Entries are compared after trimming, so ones that differ only in surrounding spaces
			// count as equal, and two empty entries also pass. The old password is not checked
			// here.
			if (newPassword.equals(newPasswordAgain)) {
				uploadPassword();
			}else{
				ToastUtil.show("新密码输入前后不一致");
			}
		}
	};

	private void uploadPassword() {
		// The fields are read again at send time and trimmed the same way as in uploadListener.
		String old = password_old.getText().toString().trim();
		String newPassword = password_new.getText().toString().trim();	
		
		RequestParams params = new RequestParams();
		// Form field names sent to the server: "password" carries the current password and
		// "newpassword" the replacement.
		params.put("password", old);
		params.put("newpassword", newPassword);
		
		SeuHttpClient.getClient().post(Urls.Suda_Change_Psw_URL, params, new SudyJsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (response!=null) {
					try {
						String result = response.getString("result");
						// A result of "1" means success: a toast is shown and the activity closes.
						// Any other value shows the server's reason text.
						if (result.equals("1")) {
							ToastUtil.show("密码修改成功");
							SudaChangePswActivity.this.finish();
						}else{
							ToastUtil.show(response.getString("reason"));
						}
					} catch (JSONException e) {
						SeuLogUtil.error(SudaChangePswActivity.this.TAG, "解析json数据失败"+e);
					}	
				}
				// The parent handler runs in every case, including a null response and after
				// finish().
				super.onSuccess(statusCode, headers, response);	
			}
		});
	}
	
}
