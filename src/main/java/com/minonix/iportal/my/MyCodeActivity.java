/*
 * Shows the current user's personal QR code page, with their name, avatar and a QR bitmap.
 * onCreate builds the QR content from Urls.PERSON_QRCODE_CONTENT with userId and a URL-encoded
 * userName as query parameters. It passes that content and the id string to CodeTask, which makes
 * the bitmap off the UI thread and sets it into codeView. With no current user the activity just
 * finishes. Image loading is paused and resumed along with the activity.
 */
package com.minonix.iportal.my;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.user.User;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.ShowHeadUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.zxing.encoding.QRCodeEvents;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MyCodeActivity extends SudyActivity {
	private ImageView codeView,headView;
	private TextView nameView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_my_code);
		
		initActionBar();
		
		nameView = (TextView) findViewById(R.id.my_code_name);
		headView = (ImageView) findViewById(R.id.my_code_head);
		codeView = (ImageView) findViewById(R.id.my_code_qr);
		
		User user = SeuMobileUtil.getCurrentUser();
		if(user == null){
			// finish() does not end onCreate at once; the else branch is what keeps the null user
			// from being used.
			finish();
		}else{
			String content = "";
			try {
				// URLEncoder form-encodes the name, so "Li Ming" becomes "Li+Ming". If encoding
				// throws, content stays the empty string and the task still runs with it.
				content = Urls.PERSON_QRCODE_CONTENT + "?userId=" + user.getId() + "&userName="+ URLEncoder.encode(user.getUserName(), "UTF-8");//用户即使是中文，也要编码
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				SeuLogUtil.error(e);
			}
			ShowHeadUtil.getInstance(getApplicationContext()).showContactListHead(user, headView);
			nameView.setText(user.getUserName());
		
			// The id is turned into a String here because doInBackground casts both parameters to
			// String; any other type there would throw ClassCastException.
			new CodeTask().execute(content,user.getId()+"");
		}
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

		RelativeLayout action_common_two = (RelativeLayout) view.findViewById(R.id.action_common_two);
		dynamicAddSkinEnableView(action_common_two, "background", R.color.actionbar_bg_normal);

		LinearLayout leftActionBar = (LinearLayout) view.findViewById(R.id.left_actionbar_base);
		leftActionBar.setOnClickListener(backListener);
		dynamicAddSkinEnableView(leftActionBar, "background", R.drawable.app_bg);

		TextView centerText = (TextView) view.findViewById(R.id.title_actionbar_base); 
		centerText.setText("我的二维码");
		// 自定义skin
		if(SettingManager.getInitBarNum(activity)==0){
			action_common_two.setBackgroundColor(getResources().getColor(R.color.suda_bg));
			leftActionBar.setBackgroundColor(getResources().getColor(R.color.suda_bg));
			ImageView leftImage = (ImageView)findViewById(R.id.leftFun_actionbar_base);
			leftImage.setImageResource(R.drawable.red_back);
			centerText.setTextColor(getResources().getColor(R.color.actionbar_bg_normal));
			LinearLayout rightActionBar = (LinearLayout) view.findViewById(R.id.right_actionbar_base); 
			rightActionBar.setBackgroundColor(getResources().getColor(R.color.suda_bg));
		}
	}
	
	private View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Resumes the shared ImageLoader that onPause paused, so image loads such as the avatar
		// continue only while this screen is in front.
		ImageLoader.getInstance().resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		ImageLoader.getInstance().pause(); 
	}
	
	/**
	 * Makes the QR bitmap from the content and user id on a background thread, then sets it into
	 * codeView on the UI thread in onPostExecute.
	 */
	class CodeTask extends AsyncTask<Object,Object,Bitmap>{
		@Override
		protected Bitmap doInBackground(Object... params) {
			String content = (String) params[0];
			String userId = (String) params[1];
			
			return QRCodeEvents.loadQRcode(content,userId);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			codeView.setImageBitmap(result);
			super.onPostExecute(result);
		}
	}
}
