/*
 * Lets the user write a title, body and star rating for one app and posts them to the server.
 * onCreate reads the app id from the starting intent, inflates the layout, looks up the input
 * fields and builds a custom action bar whose left area closes the screen and whose right area
 * submits. The submit listener checks the input and uses the clickable flag to block repeat posts
 * while a request is pending. On a success result code it returns RESULT_OK and finishes.
 */
package com.minonix.iportal.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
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
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.SoftInputUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.view.GifMovieView;

import cz.msebera.android.httpclient.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateAppCommentActivity extends SudyActivity {
	/**
	 * Stays 0 when the intent carries no id, and that 0 is still posted as the app id.
	 */
	private long appId = 0;
	private EditText titleText;
	private EditText contentText;
	private RatingBar ratingBar;
	/**
	 * Cleared just before a post and set back in both onFailure and onSuccess, so only one request
	 * is in flight at a time.
	 */
	private boolean clickable = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent  = getIntent();
		appId = intent.getLongExtra(AppDetailActivity.AppId, 0);
		setContentView(R.layout.activity_app_comment_create);
		initActionBar();
		titleText = (EditText) findViewById(R.id.app_comment_title);
		contentText = (EditText) findViewById(R.id.app_comment_content);
		ratingBar = (RatingBar) findViewById(R.id.ratingbar_coment);
		// The listener does nothing; the rating is read only when the comment is sent.
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
			}
		});
	}

	
	boolean isOpen = true;
	
	/**
	 * Hides the default home, logo and title so only the custom layout shows; the right area is
	 * labelled as send and wired to rightListener.
	 */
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
		LinearLayout left_actionbar_base = (LinearLayout) view.findViewById(R.id.left_actionbar_base);
		left_actionbar_base.setOnClickListener(backListener);
		dynamicAddSkinEnableView(left_actionbar_base,"background",R.drawable.app_bg);
		TextView title_actionbar_base = (TextView) view.findViewById(R.id.title_actionbar_base);
		title_actionbar_base.setText("撰写评论");
		
		GifMovieView right_actionbar_icon_base = (GifMovieView) view.findViewById(R.id.right_actionbar_icon_base);
		right_actionbar_icon_base.setVisibility(View.GONE);
	
		TextView right_actionbar_text_base = (TextView) view.findViewById(R.id.right_actionbar_text_base);
		right_actionbar_text_base.setText("发送");
		LinearLayout right_actionbar_base = (LinearLayout) view.findViewById(R.id.right_actionbar_base);
		right_actionbar_base.setOnClickListener(rightListener);
		dynamicAddSkinEnableView(right_actionbar_base, "background", R.drawable.app_bg);
		// When the stored bar setting is 0, fixed suda_bg and actionbar_bg_normal colours and the
		// red back icon replace the skinned backgrounds set just above.
		if(SettingManager.getInitBarNum(activity)==0){
			ImageView leftFun_actionbar_base=(ImageView) view.findViewById(R.id.leftFun_actionbar_base);
			RelativeLayout action_common_one=(RelativeLayout) view.findViewById(R.id.action_common_one);
			left_actionbar_base.setBackgroundColor(getResources().getColor(R.color.suda_bg));
			right_actionbar_base.setBackgroundColor(getResources().getColor(R.color.suda_bg));
			title_actionbar_base.setTextColor(getResources().getColor(R.color.actionbar_bg_normal));
			leftFun_actionbar_base.setImageDrawable(getResources().getDrawable(R.drawable.red_back));
			action_common_one.setBackgroundColor(getResources().getColor(R.color.suda_bg));
			right_actionbar_text_base.setTextColor(getResources().getColor(R.color.actionbar_bg_normal));
		}
	}
	
	
	/**
	 * Finishes without calling setResult, so the caller gets Android's default cancelled result.
	 */
	View.OnClickListener backListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			CreateAppCommentActivity.this.finish();
		}
	};

	
	View.OnClickListener rightListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			SoftInputUtil.hideSoftInput(v);
			final String title = titleText.getText().toString();
			final String content = contentText.getText().toString();
			// Checks run in order: empty title, title over 15 characters, then content over 200
			// characters. A 16-character title is rejected and a 15-character one passes. Empty
			// content is allowed.
			if(title == null || title.equals("")){
				toast("请填写评论的标题");
			}else if(title.length() > 15){
				toast("评论标题内容过长");
			}else if(content.length() > 200){
				toast("评论内容过长");
			}else if(clickable){
				clickable = false;
				RequestParams params = new RequestParams();
				params.put("id", appId);
				params.put("title",title);
				params.put("content",content);
				// The float rating is cut to an int, so 3.5 stars is sent as 3.
				params.put("rank",(int)ratingBar.getRating());
				params.put("userId",SeuMobileUtil.getCurrentUserId());
				// 发表评论需检测登录状态
				params.setNeedLogin(true);
				SeuHttpClient.getClient().post(Urls.CommentAndRank_App_URL,
					params,
					new SudyJsonHttpResponseHandler(){
						@Override
						public void onFinish() {
							super.onFinish();
						}
						
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable, errorResponse);
							clickable = true;
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							// Restored before parsing, so a malformed response still allows
							// another attempt.
							clickable = true;
							if(response != null){
								try {
									// Only a result of "1" counts as success. Any other value is
									// just logged, so the screen stays open with the input kept.
									if(response.getString("result").equals("1")){
										String data = response.getString("data");
										// Falls back to a default success message when the server
										// sends no data text.
										if(data == null || data.length() == 0){
											data = "评论成功";
										}
										toast(data);
										// Setting RESULT_OK before finish lets the launching
										// activity tell that a comment was posted.
										CreateAppCommentActivity.this.setResult(RESULT_OK);
										CreateAppCommentActivity.this.finish();
									}else{
										SeuLogUtil.error(TAG, response.getString("reason"));
									}
								} catch (JSONException e) {
									SeuLogUtil.error(e);
								}
							}
							super.onSuccess(statusCode, headers, response);
						}
					});
				
			}
			
			
		}
	};
}
