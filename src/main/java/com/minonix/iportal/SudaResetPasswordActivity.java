/*
 * Lets the user choose a new password by typing it twice and posting it to the server. Tapping
 * next compares the two trimmed entries, and only on a match does changePassword send the request.
 * A result of "1" opens SudaCompleteChangePasswordActivity, and any other result shows the
 * server's reason.
 */
package com.minonix.iportal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.loopj.android.http.RequestParams;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.util.ActivityUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.ToastUtil;
import com.minonix.iportal.util.Urls;

import cz.msebera.android.httpclient.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SudaResetPasswordActivity extends SudyActivity {

    private TextView next;

    private EditText password;
    private EditText password_again;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds this instance to the static list ActivityUtil.pswactivitys, the same list
        // SudaFindBackPswActivity joins on creation.
        ActivityUtil.pswactivitys.add(this);
        setContentView(R.layout.activity_reset_password);

        next = (TextView) findViewById(R.id.next);
        next.setOnClickListener(nextListener);

        password = (EditText) findViewById(R.id.password);
        password_again = (EditText) findViewById(R.id.password_again);

        // Runs after setContentView, so the activity's views exist when the custom bar's back icon
        // is looked up through findViewById.
        initActionBar();
    }

    /**
     * Sets up the custom action bar the same way as the recovery screen, with back handling on the
     * left area and the title 重置密码.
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

        LinearLayout leftActionBar = (LinearLayout) view.findViewById(R.id.left_actionbar_base);
        leftActionBar.setOnClickListener(backListener);
        dynamicAddSkinEnableView(leftActionBar, "background", R.drawable.app_bg);

        TextView textView = (TextView) view.findViewById(R.id.title_actionbar_base);
        textView.setText("重置密码");

        // Only a value of 0 from SettingManager.getInitBarNum triggers the suda_bg colours,
        // red_back icon and actionbar_bg_normal title colour.
        if (SettingManager.getInitBarNum(activity) == 0) {
            RelativeLayout action_common_two = (RelativeLayout) view.findViewById(R.id.action_common_two);
            action_common_two.setBackgroundColor(getResources().getColor(R.color.suda_bg));
            leftActionBar.setBackgroundColor(getResources().getColor(R.color.suda_bg));
            ImageView leftFun_actionbar_base = (ImageView) findViewById(R.id.leftFun_actionbar_base);
            leftFun_actionbar_base.setImageResource(R.drawable.red_back);
            textView.setTextColor(getResources().getColor(R.color.actionbar_bg_normal));

            LinearLayout rightActionBar = (LinearLayout) view.findViewById(R.id.right_actionbar_base);
            rightActionBar.setBackgroundColor(getResources().getColor(R.color.suda_bg));
        }
    }

    private View.OnClickListener nextListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String pass_one = password.getText().toString().trim();
            String pass_two = password_again.getText().toString().trim();
            // Trimmed copies are compared, so surrounding spaces are ignored and two empty fields
            // count as a match.
            if (pass_one.equals(pass_two)) {
                changePassword();
            } else {
                ToastUtil.show("前后密码输入不一致");
            }
        }
    };

    /**
     * Reads only the second field again; the match check has just passed, so it holds the same
     * trimmed text as the first. The request goes to Urls.MI_Login_URL with code fixed at "1".
     */
    private void changePassword() {
        String pass_two = password_again.getText().toString().trim();
        RequestParams params = new RequestParams();
        params.put("password", pass_two);
        params.put("code", "1");
        SeuHttpClient.getClient().post(Urls.MI_Login_URL, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response != null) {
                    try {
                        if (response.getString("result").equals("1")) {
                            // On success the completion screen is started on top of this one. This
                            // activity is not finished, so it stays in the back stack.
                            Intent intent = new Intent(SudaResetPasswordActivity.this, SudaCompleteChangePasswordActivity.class);
                            startActivity(intent);
                        } else {
                            ToastUtil.show(response.getString("reason"));
                        }
                    } catch (JSONException e) {
                        SeuLogUtil.error(SudaResetPasswordActivity.this.TAG, "解析json数据失败" + e);
                    }
                }
                // Called after the result check in every case, including a null response.
                super.onSuccess(statusCode, headers, response);
            }
        });
    }

}
