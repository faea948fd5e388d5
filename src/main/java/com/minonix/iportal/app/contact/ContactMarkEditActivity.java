/*
 * Lets the user edit a remark for a contact or an alias for a friend, saves it to the server, and
 * copies it into the local database. onCreate reads the starting text, the target id and the mode
 * from the intent extras. Mode "user" selects a 20-character limit and the remark endpoint; any
 * other value, or no value, selects an 8-character limit and the friend endpoint. A text watcher
 * keeps the clear button and the counter in step with the field. The action bar's save button
 * posts the text through updateFriendNoteName, which on a "1" result updates the local row,
 * returns the trimmed text with RESULT_OK and closes the screen.
 */
package com.minonix.iportal.app.contact;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.ui.common.CommonProgressDialog;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.SoftInputUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.view.GifMovieView;

import java.sql.SQLException;

import cz.msebera.android.httpclient.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactMarkEditActivity extends SudyActivity{
	/**
	 * Starting text from the "remark" extra; it may be null, in which case onCreate leaves the
	 * field empty and puts the cursor at 0.
	 */
	private String remark = "";
	/**
	 * Id of the contact or friend being edited; it is sent as userId or friendId and used as the
	 * row id in the local update.
	 */
	private long userId = 0;
	/**
	 * Stays null when the extra is absent, and every check treats null the same as any value other
	 * than "user".
	 */
	private String fromType;
	private long myId;
	private DBHelper dbHelper = null;
	private EditText remarkView;
	private LinearLayout clearLayout;
	private TextView countView;
	/**
	 * Set once in onCreate (20 for "user", 8 otherwise); the counter shows it and the save button
	 * checks against it.
	 */
	private int maxLength;
	private ProgressDialog progressDialog;
	/**
	 * Blocks double submits: it is cleared when a request starts and set back on each failure
	 * path; on success the activity finishes instead.
	 */
	private boolean clickable = true;
	/**
	 * Fetches the shared DBHelper on first use and caches it for later local updates.
	 */
	private DBHelper getHelper(){
		if(dbHelper == null){
			dbHelper = DBHelper.getInstance(this);
		}
		return dbHelper;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_edit);
		
		Intent intent = getIntent();
		// getExtras() is dereferenced directly, so callers must always start this activity with
		// extras.
		remark = intent.getExtras().getString("remark");
		userId = intent.getExtras().getLong("userId");
		if(intent.getExtras().getString("fromType") != null){
			fromType = intent.getExtras().getString("fromType");
			
		}
		if(fromType != null && fromType.equals("user")){
			maxLength = 20;
		}else{
			maxLength = 8;
		}
		remarkView = (EditText) this.findViewById(R.id.remark_cd_edit);
		if(fromType != null && fromType.equals("user")){
			remarkView.setHint(this.getResources().getString(R.string.tip_contacter_hint));
		}else{
			remarkView.setHint(this.getResources().getString(R.string.tip_friend_hint));
		}
		if(remark != null){
			remarkView.setText(remark);
		}
		// Puts the cursor after the prefilled text, so a 5-character remark gives selection 5.
		remarkView.setSelection(remark == null ? 0 : remark.length());
		remarkView.setHorizontallyScrolling(true);
		clearLayout = (LinearLayout) this.findViewById(R.id.remark_cd_clear);
		clearLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				remarkView.setText("");
				
			}
		});
		countView = (TextView) this.findViewById(R.id.remark_cd_count);
		// Initial counter text, for example "Alice" in user mode shows "5/20".
		countView.setText((remark == null ? 0 : remark.length())+"/"+maxLength);
		remarkView.addTextChangedListener(watcher);
		
		initActionBar();
	}
	@Override  
    protected void onDestroy() {  
        super.onDestroy();  
        // Detaches the watcher so the field holds no reference to it after the activity is
        // destroyed.
        remarkView.removeTextChangedListener(watcher);
    }
	private TextWatcher watcher = new TextWatcher() {  

		@Override  
		public void onTextChanged(CharSequence s, int start, int before,  
				int count) {  
		}  

		@Override  
		public void beforeTextChanged(CharSequence s, int start, int count,  
				int after) {  
		}  

		@Override  
		public void afterTextChanged(Editable s) {  
			// Counts every character, spaces included. For example, 9 characters in friend mode
			// exceed the limit of 8, so the label turns red and shows the overflow text with
			// "9/8".
			int count = s.toString().length();
			if(count > 0){
				clearLayout.setVisibility(View.VISIBLE);
			} else {
				clearLayout.setVisibility(View.GONE);
			}
			if(count >  maxLength){
				countView.setText("内容超过!"+count+"/"+maxLength);
				countView.setTextColor(getResources().getColor(R.color.red_tip));
			}else{
				countView.setText(count+"/"+maxLength);
				countView.setTextColor(getResources().getColor(R.color.fun_window_pressed));
			}

		} 

	};
	/**
	 * Hides the keyboard and closes the screen without setting a result, so the caller sees a
	 * cancel.
	 */
	private android.view.View.OnClickListener backListener = new android.view.View.OnClickListener() {

        @Override
        public void onClick(View v) {
        	SoftInputUtil.hideSoftInput(v);
            exitActivity();
        }
    };

	private android.view.View.OnClickListener rightListener = new android.view.View.OnClickListener() {

        @Override
        public void onClick(View v) {
        	SoftInputUtil.hideSoftInput(v);
        	// Leading and trailing spaces are trimmed before the limit check, so "  ab  " counts
        	// as 2, while the untrimmed field text is what gets sent.
        	int length = remarkView.getText().toString().trim().length();
        	if(length > maxLength){
        		toast("字数过长");
        	}else{
        		// Only one request can be in flight at a time; further taps are ignored until a
        		// failure sets clickable back to true.
        		if(clickable){
        			clickable = false;
        			updateFriendNoteName(remarkView.getText().toString());
        		}
        	}
        }
    };
	private void initActionBar() {
		ActionBar actionBar = activity.getSupportActionBar();
		actionBar.setCustomView(R.layout.actionbar_common_one);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(false);

		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setHomeButtonEnabled(false);

		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

	    View view = actionBar.getCustomView();
	    RelativeLayout action_common_one = (RelativeLayout)view.findViewById(R.id.action_common_one);
	    dynamicAddSkinEnableView(action_common_one, "background",R.color.actionbar_bg_normal);
				
	    LinearLayout leftActionBar = (LinearLayout) view.findViewById(R.id.left_actionbar_base);
	    leftActionBar.setOnClickListener(backListener);
	    dynamicAddSkinEnableView(leftActionBar, "background",R.drawable.app_bg);
	    
	    TextView centerText = (TextView)view.findViewById(R.id.title_actionbar_base);
	    // The title text follows the same mode rule as the limit and the endpoint.
	    if(fromType != null && fromType.equals("user")){
	    	centerText.setText("修改备注");
	    }else{
	    	centerText.setText("修改别名");
	    }
	    TextView rightTtext = (TextView) view.findViewById(R.id.right_actionbar_text_base);
	    rightTtext.setText("保存");
	    GifMovieView gifMovieView =(GifMovieView)view.findViewById(R.id.right_actionbar_icon_base);
        gifMovieView.setImageDrawable(getResources().getDrawable(R.drawable.app_bg));
	    LinearLayout rightActionBar = (LinearLayout) view.findViewById(R.id.right_actionbar_base);
        rightActionBar.setOnClickListener(rightListener);
        dynamicAddSkinEnableView(rightActionBar, "background",R.drawable.app_bg);
        
        // When the stored bar setting is 0, the bar is recoloured: the back icon is replaced and
        // the side buttons and background share one colour.
        if(SettingManager.getInitBarNum(activity) == 0L){
            ImageView titleImage = (ImageView)view.findViewById(R.id.leftFun_actionbar_base);
            titleImage.setImageResource(R.drawable.red_back);
            leftActionBar.setBackgroundColor(getResources().getColor(R.color.suda_bg));
            rightActionBar.setBackgroundColor(getResources().getColor(R.color.suda_bg));
            centerText.setTextColor(getResources().getColor(R.color.actionbar_bg_normal));
            rightTtext.setTextColor(getResources().getColor(R.color.actionbar_bg_normal));
            action_common_one.setBackgroundColor(getResources().getColor(R.color.suda_bg));
        }

	}
	
	
	private void exitActivity(){
		finish();
	}
	/**
	 * 设置别名
	 * @param content
	 */
	private void updateFriendNoteName(final String content){
		// The mode picks both the endpoint and the parameter names: remark/userId for "user",
		// noteName/friendId otherwise.
		RequestParams params = new RequestParams();
		String url;
		if(fromType != null && fromType.equals("user")){
			url = Urls.AddUserRemark_URL;
			params.put("remark", content);
			params.put("userId", userId);
		}else{
			url = Urls.Update_Friend_By_Id_URL;
			params.put("noteName", content);
			params.put("friendId", userId);
		}
		
		params.setNeedLogin(true);
		// The dialog is only shown if the activity is not finishing. Its reference is kept so both
		// callbacks can dismiss it.
		if(!isFinishing()) {
			progressDialog = CommonProgressDialog.createCommonProgressDialog(this, progressDialog, this.getResources().getString(R.string.tip_update_remark_ing)); //启动会转的圈
		}
		SeuHttpClient.getClient().post(url, params, new SudyJsonHttpResponseHandler(){

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// On a transport or HTTP failure, closes the dialog and re-enables saving so the
				// user can retry.
				super.onFailure(statusCode, headers, throwable, errorResponse);
				if (progressDialog != null) progressDialog.dismiss();
				clickable = true;
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				if (progressDialog != null) progressDialog.dismiss();
				if(response != null) {
					try {
						// The server signals success with "result" equal to "1". A missing key
						// throws JSONException, which is handled below as a failure.
						if(response.getString("result").equals("1")) {
							toast("修改成功");
							if(fromType != null && fromType.equals("user")){
								try {
									// In user mode the new text is written into the t_m_user row
									// whose id is userId, passed as a string argument.
									getHelper().getUserDao().executeRaw("update t_m_user set remark=? where id=?", content, ""+userId);
								} catch (SQLException e) {
									e.printStackTrace();
									SeuLogUtil.error(e);
								}
							}else{
								
								//get myId
								myId = SeuMobileUtil.getCurrentUserId();
								//设置by id的版本，应该在好友备注为空时一样要设
								String version = PreferenceUtil.getInstance(getApplicationContext()).queryPersistUserString("friend_list_version");
								if(version != null && !version.equals("")) {
									// Increments the stored friend list version by one, for
									// example "7" becomes "8". This only happens when a non-empty
									// version is stored.
									String newVersion = (Integer.parseInt(version) + 1) + "";
									PreferenceUtil.getInstance(getApplicationContext()).savePersistUser("friend_list_version", newVersion);
								}
								//update note_name
								try {
								    // Returning here would skip setting the result and finishing,
								    // leaving the screen open.
								    if(content == null){
								        return;
								    }
									getHelper().getFriendDao().executeRaw("update t_m_friend set remark=? where id=?", content, ""+userId);
								} catch (SQLException e) {
									e.printStackTrace();
									SeuLogUtil.error(e);
								}
							}
							Intent intent = new Intent();   
							// The caller receives the field's trimmed text, not the exact string
							// that was sent.
							intent.putExtra("remark", remarkView.getText().toString().trim());  
							setResult(Activity.RESULT_OK, intent);
							finish();
						} else {
							// The server rejected the change, so saving is re-enabled and the
							// server's "reason" is logged.
							clickable = true;
							toast("修改失败");
							SeuLogUtil.error(TAG, response.getString("reason"));
						}
					} catch (JSONException e) {
						clickable = true;
						toast("修改失败");
						SeuLogUtil.error(e);
					}
				}
				// The base handler runs after the local handling, including after finish() has
				// been called.
				super.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

		});
	}
}
