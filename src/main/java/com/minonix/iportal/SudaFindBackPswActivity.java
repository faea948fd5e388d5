/*
 * Runs a password-recovery screen: the user enters an account name and a phone number, asks for a
 * verification code, then submits that code with a new password typed twice. Tapping the code
 * label starts a 60-step countdown on the Handler and sends a code request at the same moment. The
 * shared count field drives the label text and blocks further requests until it is back at zero.
 * Tapping next checks that both new-password fields match and then posts account, phone, code and
 * password. A server result of "1" closes the screen, and any other result shows the server's
 * reason.
 */
package com.minonix.iportal;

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
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.util.ActivityUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.ToastUtil;
import com.minonix.iportal.util.Urls;

import cz.msebera.android.httpclient.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SudaFindBackPswActivity extends SudyActivity {

    /**
     * Seconds left before another code may be requested; 0 means a request is allowed.
     * securityListener sets it to 60 and only the getCode Runnable decrements it.
     */
    private int count = 0;
    /**
     * Created while the activity is constructed on the main thread, so it is bound to that
     * thread's Looper and the countdown Runnable may update the label directly.
     */
    Handler handler = new Handler();

    private TextView next;

    private TextView security_number;

    private EditText account_number;
    private EditText iphone_number;
    private EditText password_login;
    private EditText new_psw;
    private EditText new_psw_again;

    /**
     * Last values read from the form. Each request method reads the inputs again before sending,
     * so these only mirror the fields as of the latest tap.
     */
    private String name;
    private String phone;
    private String code;
    private String newpsw;
    private String newpsw_again;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds this instance to the static list ActivityUtil.pswactivitys, so code holding that
        // list can reach it.
        ActivityUtil.pswactivitys.add(this);
        setContentView(R.layout.activity_suda_forget_password);

        initActionBar();

        next = (TextView) findViewById(R.id.next);
        next.setOnClickListener(nextListener);
        dynamicAddSkinEnableView(next, "background", R.drawable.login_bg);

        account_number = (EditText) findViewById(R.id.account_number);
        iphone_number = (EditText) findViewById(R.id.iphone_number);

        security_number = (TextView) findViewById(R.id.security_number);
        security_number.setOnClickListener(securityListener);

        password_login = (EditText) findViewById(R.id.password_login);
        new_psw = (EditText) findViewById(R.id.new_psw);
        new_psw_again = (EditText) findViewById(R.id.new_psw_again);

        // Opens the keyboard on the account field so typing can start at once.
        SeuMobileUtil.showSoftInputFromWindow(activity, account_number);
    }

    /**
     * Replaces the action bar with the actionbar_common_two layout, hides the stock home, logo and
     * title parts, wires the left area to backListener and sets the title text.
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
        textView.setText("忘记密码");

        // Only when SettingManager.getInitBarNum returns 0 are the bar and its left and right
        // areas repainted suda_bg, the back icon swapped for red_back and the title recoloured;
        // any other value keeps the layout's own look.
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
            // Both entries are trimmed before comparing, so values that differ only in surrounding
            // spaces match, and two empty fields also match and go on to getNext.
            newpsw = new_psw.getText().toString().trim();
            newpsw_again = new_psw_again.getText().toString().trim();
            if (newpsw.equals(newpsw_again)) {
                getNext();
            } else {
                ToastUtil.show("新密码前后输入不一致");
            }
        }
    };

    private View.OnClickListener securityListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            name = account_number.getText().toString().trim();
            phone = iphone_number.getText().toString().trim();

            // The toast appears only when both fields are empty; one filled field is enough to
            // continue to the code request.
            if ((name == null || name.length() == 0)
                    && (phone == null || phone.length() == 0)) {
                toast("手机号与账号不能为空");
            } else {
                // count doubles as a lock: while a countdown is running it is non-zero, so a tap
                // only logs and sends nothing.
                if (count == 0) {
                    Log.e("getCodeListener", "验证码正在发出");
                    // count is set before the Runnable is posted so its first decrement starts
                    // from 60. The first run comes after 200 ms and shows 59, later runs come
                    // every 1000 ms, and the label reads 重新获取 about 59.2 seconds after the tap.
                    count = 60;
                    handler.postDelayed(getCode, 200);
                    // The Runnable field getCode and the method getCode() share a name; this call
                    // is the method, which sends the request right away, independent of the
                    // countdown.
                    getCode();
                } else {
                    Log.e("getCodeListener", "不能频繁发送验证码");
                }
            }
        }
    };

    // Counts down the resend delay once per second and updates the button text
    Runnable getCode = new Runnable() {
        @Override
        public void run() {
            Log.e("getCode", "getCode" + count);
            // Decrements before testing, so a run that finds count at 1 sets it to 0, shows 重新获取
            // and stops re-posting, which lets securityListener send again.
            count--;
            if (count == 0) {
                security_number.setText("重新获取");
            } else {
                security_number.setText("获取验证码(" + count + ")");
                if (handler != null) {
                    handler.postDelayed(this, 1000);
                }
            }
        }
    };

    /**
     * Posts the account name, phone and status "1" to the send-code URL. Only failure is reported:
     * a result other than "1" shows the server's reason, while success shows nothing. The
     * countdown keeps running either way. A missing result or reason key makes getString throw
     * JSONException, which is logged, not shown.
     */
    private void getCode() {
        phone = iphone_number.getText().toString().trim();
        name = account_number.getText().toString().trim();

        RequestParams params = new RequestParams();
        params.put("username", name);
        params.put("mobilePhone", phone);
        params.put("status", "1");
        SeuHttpClient.getClient().post(Urls.Suda_Send_ValidateCode_User_URL, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response != null) {
                        if (!response.getString("result").equals("1")) {
                            ToastUtil.show(response.getString("reason"));
                        }
                    }
                } catch (JSONException e) {
                    SeuLogUtil.error(SudaFindBackPswActivity.this.TAG, "解析json数据失败" + e);
                }
                // Sits outside the try, so the base handler's onSuccess runs after every response,
                // including a null one or one that failed to parse.
                super.onSuccess(statusCode, headers, response);
            }
        });
    }

    /**
     * Reads all four inputs again rather than relying on fields set by earlier taps. Only the
     * first new-password field is sent; the second served just for the match check in
     * nextListener.
     */
    private void getNext() {
        name = account_number.getText().toString().trim();
        phone = iphone_number.getText().toString().trim();
        code = password_login.getText().toString().trim();
        newpsw = new_psw.getText().toString().trim();

        RequestParams params = new RequestParams();
        params.put("username", name);
        params.put("mobilePhone", phone);
        params.put("code", code);
        params.put("password", newpsw);
        SeuHttpClient.getClient().post(Urls.Suda_Forget_Psw_URL, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response != null) {
                    try {
                        // A result of "1" shows a success message and finishes this activity,
                        // returning to the screen beneath it; other results keep the form open
                        // with the server's reason.
                        if (response.getString("result").equals("1")) {
                            ToastUtil.show("密码设置成功");
                            finish();
                        } else {
                            ToastUtil.show(response.getString("reason"));
                        }
                    } catch (JSONException e) {
                        SeuLogUtil.error(SudaFindBackPswActivity.this.TAG, "解析json数据失败" + e);
                    }
                }
                // Runs whether or not the response was null or parsed, after the result has been
                // handled.
                super.onSuccess(statusCode, headers, response);
            }
        });
    }
}
