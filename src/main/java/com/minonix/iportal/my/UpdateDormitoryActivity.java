/*
 * Lets the user edit a dormitory text and who it is shared with, then saves both to the server.
 * The starting values and the edit permissions arrive in the launching Intent; a separate screen
 * picks the sharing choice and returns it through onActivityResult. The header's save button posts
 * the text and the selected share ids and, on success, hands the new values back to the caller.
 * Leaving with unsaved changes asks whether to save first. A background request also fetches the
 * available share options and caches them in preferences.
 */
package com.minonix.iportal.my;

import com.minonix.iportal.mine.SelectTypeSharePopupWindow;
import com.minonix.iportal.mine.contact.AttributesItem;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.minonix.iportal.util.AlertDialogConfirmListener;
import com.minonix.iportal.util.AlertDialogUtil;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.view.GifMovieView;

import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateDormitoryActivity extends SudyActivity{
	/**
	 * Tapping this row opens the share picker, but only when sharing may be changed.
	 */
	private LinearLayout shareLayout;//分享区域
	
	private EditText contactTypeContentTextView;//宿舍Text
	private TextView sharecontentTextView;//分享内容TextView
	private ImageView shareIconView;//分享Icon
	private ImageView shareArrowView;//分享箭头
	
	/**
	 * Both permission flags default to false when the Intent omits them, so the screen is
	 * read-only unless the caller allows editing.
	 */
	private boolean dormitoryCanUpdateContent;//宿舍可修改
	private boolean dormitoryCanUpdateShare;//宿舍分享可修改
	private String cannotUpdateDormitoryContentTip;//不可修改的Tips
	private String dormitoryContent;//宿舍内容
	/**
	 * Holds the current sharing choice; it is replaced by the picker's result and sent back to the
	 * caller after a successful save.
	 */
	private ArrayList<AttributesItem> dormitoryPriviList;//分享权限
	
	/**
	 * Cleared when the save button starts a request and set back to true in that request's success
	 * and failure callbacks.
	 */
	private boolean clickable=true;//可点击
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_dormitory);
		// initIntent must run before initView, because initView reads the permission flags, text
		// and sharing list that initIntent loads.
		initActionBar();
		initIntent();
		getSharesFromNet();
		initView();
	}
	
	//初始化视图
	private void initView(){
		shareLayout=(LinearLayout) findViewById(R.id.updateselfino_share_layout);//跳转分享页面
		shareLayout.setOnClickListener(selectShareListener);
		sharecontentTextView=(TextView) findViewById(R.id.share_content_textview);//分享内容
		shareArrowView=(ImageView) findViewById(R.id.share_arrow_view);
		
		contactTypeContentTextView=(EditText) findViewById(R.id.phone_type_content_textview);//宿舍
		shareIconView=(ImageView) findViewById(R.id.sex_share_icon_view);//分享Icon
		
		contactTypeContentTextView.setOnClickListener(selectTypeListener);//不可修改时点击提示原因
		
			//设置宿舍是否可编辑
			if (!dormitoryCanUpdateContent){
				contactTypeContentTextView.setFocusable(false);
				contactTypeContentTextView.setFocusableInTouchMode(false);
			}else{
				contactTypeContentTextView.setEnabled(true);
			}
			
			//设置分享是否可编辑
			if(dormitoryCanUpdateShare){
				shareArrowView.setVisibility(View.VISIBLE);
			}else{
				shareArrowView.setVisibility(View.INVISIBLE);
			}
			
		if(dormitoryContent!=null){
			contactTypeContentTextView.setText(dormitoryContent);
		}
		
		// Only a single "p" item counts as not public and only a single "a" item as fully public;
		// any other non-empty list, such as two items, counts as half public, and a null or empty
		// list shows as not public.
		if(dormitoryPriviList!=null&&dormitoryPriviList.size()!=0){
			if(dormitoryPriviList.size()==1&&"p".equals(dormitoryPriviList.get(0).getId())){
				sharecontentTextView.setText("不公开");
				shareIconView.setImageResource(R.drawable.limit_totally_close);
			}else if(dormitoryPriviList.size()==1&&"a".equals(dormitoryPriviList.get(0).getId())){
				sharecontentTextView.setText("完全公开");
				shareIconView.setImageResource(R.drawable.limit_totally_open);
			}else{
				sharecontentTextView.setText("半公开");
				shareIconView.setImageResource(R.drawable.limit_some_open);
			}
		}else{
			sharecontentTextView.setText("不公开");
			shareIconView.setImageResource(R.drawable.limit_totally_close);
		}
	}
	
	//初始化Intent
	@SuppressWarnings("unchecked")
	private void initIntent(){
		dormitoryCanUpdateContent=getIntent().getBooleanExtra("dormitoryCanUpdateContent", false);
		dormitoryCanUpdateShare=getIntent().getBooleanExtra("dormitoryCanUpdateShare", false);
		cannotUpdateDormitoryContentTip=getIntent().getStringExtra("cannotUpdateDormitoryContentTip");
		dormitoryContent=getIntent().getStringExtra("dormitoryContent");
		dormitoryPriviList=(ArrayList<AttributesItem>) getIntent().getSerializableExtra("dormitoryPriviList");
	}
	
	//初始化ActionBar
	private void initActionBar(){
		ActionBar actionBar = activity.getSupportActionBar();
		actionBar.setCustomView(R.layout.actionbar_common_one);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		
		View view = actionBar.getCustomView();
		RelativeLayout action_common_one=(RelativeLayout) view.findViewById(R.id.action_common_one);
		dynamicAddSkinEnableView(action_common_one, "background", R.color.actionbar_bg_normal);
		
		//返回
		LinearLayout leftActionBar = (LinearLayout) view.findViewById(R.id.left_actionbar_base);
		leftActionBar.setOnClickListener(backListener);
		dynamicAddSkinEnableView(leftActionBar, "background", R.drawable.app_bg);
		
		TextView centerText = (TextView) view.findViewById(R.id.title_actionbar_base);
		centerText.setText("修改宿舍");
		
		//保存
		TextView rightTtext  = (TextView) view.findViewById(R.id.right_actionbar_text_base);
		rightTtext.setText("保存");
		
		GifMovieView gifMovieView = (GifMovieView) view.findViewById(R.id.right_actionbar_icon_base);
		gifMovieView.setImageDrawable(getResources().getDrawable(R.drawable.app_bg));
		
		LinearLayout rightActionBar = (LinearLayout) view
				.findViewById(R.id.right_actionbar_base);
		rightActionBar.setOnClickListener(sendListener);
		dynamicAddSkinEnableView(rightActionBar, "background", R.drawable.app_bg);
		// When the bar setting is 0, a second colour scheme and back icon replace the skinned
		// defaults set above.
		if (SettingManager.getInitBarNum(activity) == 0) {
			leftActionBar.setBackgroundColor(getResources().getColor(
					R.color.suda_bg));
			rightActionBar.setBackgroundColor(getResources().getColor(
					R.color.suda_bg));
			centerText.setTextColor(getResources().getColor(
					R.color.actionbar_bg_normal));
			rightTtext.setTextColor(getResources().getColor(
					R.color.actionbar_bg_normal));
			// This looks up the back icon through the activity rather than through the custom bar
			// view.
			ImageView leftImage = (ImageView) findViewById(R.id.leftFun_actionbar_base);
			leftImage.setImageDrawable(getResources().getDrawable(R.drawable.red_back));
			gifMovieView.setImageDrawable(getResources().getDrawable(
					R.color.suda_bg));
			action_common_one.setBackgroundColor(getResources().getColor(R.color.suda_bg));
		}
	}
	private OnClickListener backListener=new OnClickListener() {
		@Override
		public void onClick(View v) {
			exitMethod();
		}
	};
	
	private boolean isDataChange=false;
	//退出方法
	@SuppressWarnings("unchecked")
	private void exitMethod(){
		//判断是否有数据变化
		String oldContent=getIntent().getStringExtra("dormitoryContent");
		String newContent=contactTypeContentTextView.getText().toString();
		// A missing starting text counts as empty, so clearing a field that arrived as null does
		// not count as a change.
		if(!(oldContent==null?"":oldContent).equals(newContent)){
			isDataChange=true;
		}
		ArrayList<AttributesItem> oldPriviList=(ArrayList<AttributesItem>) getIntent().getSerializableExtra("dormitoryPriviList");
		// If either list is null, a change is recorded only when exactly one of them is null.
		if(oldPriviList==null||dormitoryPriviList==null){
			if(oldPriviList!=dormitoryPriviList){
				isDataChange=true;
			}
		}else if(oldPriviList.size()==dormitoryPriviList.size()){
			for(AttributesItem items:oldPriviList){
				if(!dormitoryPriviList.contains(items)){
					isDataChange=true;
					break;
				}
			}
		}else{
			isDataChange=true;
		}
		if(isDataChange){
			// Confirming saves and leaves the screen only if the save succeeds, while cancelling
			// closes without saving.
			AlertDialogUtil.confirm(activity, new AlertDialogConfirmListener() {
				@Override
				public void onConfirm() {
					updataDataToNet();
				}
				@Override
				public void onCancel() {
					super.onCancel();
					finish();
				}
			}, false, "您有数据修改，是否保存？");
		}else{
			finish();
		}
	}
	
	//保存监听事件
	private OnClickListener sendListener=new OnClickListener() {
		@Override
		public void onClick(View v) {
			// This flag blocks repeated taps while a save request is in flight; it is set back when
			// the request completes.
			if(clickable){
				clickable=false;
				updataDataToNet();
			}
		}
	};
	
	//如果分享可修改，点击跳转至分享选择页面
	private OnClickListener selectShareListener=new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(dormitoryCanUpdateShare){
				// The current list goes to the picker under "shares"; its choice returns to
				// onActivityResult under the same request code.
				Intent intent = new Intent(getApplicationContext(),SelectTypeSharePopupWindow.class);
				intent.putExtra("fromType", "phone");
				intent.putExtra("option", 2);
				intent.putExtra("shares", dormitoryPriviList);
				startActivityForResult(intent, SettingManager.SelectTypePopupWindow_Share_ForResult);
			}
		}
	};
	//监听是否可修改宿舍，如果不可修改，提示不可修改信息原因
	private OnClickListener selectTypeListener=new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tip is shown only when editing is blocked and the tip text is present and
			// non-empty.
			if(!dormitoryCanUpdateContent&&cannotUpdateDormitoryContentTip!=null&&!"".equalsIgnoreCase(cannotUpdateDormitoryContentTip)){
				AlertDialogUtil.alert(activity, null, cannotUpdateDormitoryContentTip);
			}
		}
	};
	
	@Override
	public void onBackPressed() {
		// Back goes through the same unsaved-changes check as the header's back button instead of
		// closing straight away.
		exitMethod();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result from the share picker that carries a "sharesSelect" list is
		// used; anything else leaves the current choice unchanged.
		if(resultCode==Activity.RESULT_OK&&requestCode==SettingManager.SelectTypePopupWindow_Share_ForResult&&data!=null&&data.getSerializableExtra("sharesSelect")!=null){
			@SuppressWarnings("unchecked")
			List<AttributesItem> dataList=(List<AttributesItem>) data.getSerializableExtra("sharesSelect");
			if(dataList!=null&&dataList.size()!=0){
				// Uses the same label and icon rules as initView, so the row looks the same
				// whether the list came from the Intent or from the picker.
				if(dataList.size()==1&&"p".equals(dataList.get(0).getId())){
					sharecontentTextView.setText("不公开");
					dormitoryPriviList=(ArrayList<AttributesItem>) dataList;
					shareIconView.setImageResource(R.drawable.limit_totally_close);
				}else if(dataList.size()==1&&"a".equals(dataList.get(0).getId())){
					sharecontentTextView.setText("完全公开");
					dormitoryPriviList=(ArrayList<AttributesItem>) dataList;
					shareIconView.setImageResource(R.drawable.limit_totally_open);
				}else{
					sharecontentTextView.setText("半公开");
					shareIconView.setImageResource(R.drawable.limit_some_open);
					dormitoryPriviList=(ArrayList<AttributesItem>) dataList;
				}
			}else{
				sharecontentTextView.setText("不公开");
				// An empty selection is stored as it is, so the sharing list becomes empty rather
				// than null.
				dormitoryPriviList=(ArrayList<AttributesItem>) dataList;
				shareIconView.setImageResource(R.drawable.limit_totally_close);
			}
		}
	}
	
	//从网路获取分享内容
	private void getSharesFromNet(){
		RequestParams params = new RequestParams();
		params.put("type", "phone");
		params.setNeedLogin(true);
		// The result of this request is not shown on this screen; it only refreshes the cached
		// list of share options.
		SeuHttpClient.getClient().post(Urls.FindUserAttributeAuth_URL, params,
				new SudyJsonHttpResponseHandler() {
					
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
					
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						if (response != null) {
							try {
								String result = response.getString("result");
								if (result.equals("1")) {
									JSONArray sharesJArray = response.getJSONObject("data")
											.getJSONArray("shares");
									// The stored array always starts with a "p" / not-public
									// entry, followed by the server's entries in order; for
									// example, server keys a and x are saved as p, a, x.
									JSONArray sharesPreferenceJArray = new JSONArray();
									JSONObject sharesPreferenceJObj1 =  new JSONObject();
									sharesPreferenceJObj1.put("key", "p");
									sharesPreferenceJObj1.put("name", "不公开");
									sharesPreferenceJArray.put(sharesPreferenceJObj1);
									for(int i=0;i<sharesJArray.length();i++){
										JSONObject sharesJObj=sharesJArray.getJSONObject(i);
										JSONObject sharesPreferenceJObj =  new JSONObject();
										sharesPreferenceJObj.put("key", sharesJObj.get("key"));
										sharesPreferenceJObj.put("name", sharesJObj.get("name"));
										sharesPreferenceJArray.put(sharesPreferenceJObj);
									}
									// Saved as a JSON string, overwriting any earlier value under
									// this key.
									PreferenceUtil
											.getInstance(getApplicationContext())
											.savePersistUser(
													"shares_other_attributes",
													sharesPreferenceJArray.toString());
								} else {
									SeuLogUtil.error(TAG, response.getString("reason"));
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
	}
	
	//提交修改数据
	private void updataDataToNet(){
		RequestParams params = new RequestParams();
		String dormitory=contactTypeContentTextView.getText().toString();
		// getText().toString() does not return null, so in practice this only stops when there is
		// no sharing list, and then no request is sent.
		if(dormitory!=null&&dormitoryPriviList!=null){
			params.put("dormitory",dormitory);
		}else{
			return ;
		}
		String shares = "";
		List<AttributesItem> selfDesPriviList=new ArrayList<AttributesItem>();
		// Only selected items are sent; "p" adds an empty slot instead of its id.
		for (AttributesItem attributesItem : dormitoryPriviList) {
			if (attributesItem.isSelect()) {
				if(attributesItem.getId().equals("p")){
					shares += ",";
				}else{
					shares += attributesItem.getId() + ",";
				}
				selfDesPriviList.add(attributesItem);
			}
		}
		// Drops the trailing comma; for example, selected a and b give "a,b," and then "a,b",
		// selected p and b give ",b", and p alone gives "".
		if (shares.length() > 0)
			shares = shares.substring(0, shares.length() - 1);
		params.put("shares", shares);
		params.setNeedLogin(true);		
		SeuHttpClient.getClient().post(Urls.Update_User_Phone_URL, params,
				new SudyJsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						clickable=true;
					}
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						// Re-enabled before the response is parsed, so the save button works again
						// even if the server rejects the change.
						clickable=true;
						if (response != null) {
							try {
								String result = response.getString("result");
								// On success the caller receives the saved text as
								// "dormitoryContent" and the sharing list as "listPreviliege", and
								// this screen closes.
								if (result.equals("1")) {
									toast("修改成功");
									Intent intent=new Intent();
									intent.putExtra("dormitoryContent", contactTypeContentTextView.getText().toString());
									intent.putExtra("listPreviliege",dormitoryPriviList);
									setResult(Activity.RESULT_OK,intent);
									finish();
								} else {
									// A rejected save is only logged, and the screen stays open
									// with the user's edits.
									SeuLogUtil.error(TAG, response.getString("reason"));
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
	}

}
