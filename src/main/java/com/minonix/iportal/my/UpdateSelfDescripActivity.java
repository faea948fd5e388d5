/*
 * An Android screen for editing the user's self-introduction text and choosing who may see it.
 * onCreate fills the editor from intent extras and asks the server for the available visibility
 * options; on success the selection list is seeded from the "selfDesPriviList" extra. Tapping the
 * share row opens a picker activity, and its result replaces that list. Saving posts the text and
 * the selected ids and returns both to the caller with RESULT_OK. Back navigation compares the
 * current state with the extras and offers to save before finishing.
 */
package com.minonix.iportal.my;

import com.minonix.iportal.mine.SelectTypeSharePopupWindow;
import com.minonix.iportal.mine.contact.AttributesItem;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.core.widget.NestedScrollView;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateSelfDescripActivity extends SudyActivity implements OnTouchListener {
	private EditText selfDesContent;
	//允许更新自我简介
	private boolean selfDescripCanUpdateContent;
	//不允许更新自我简介时，弹窗显示提示
	private String cannotUpdateSelfDesTip;
	/**
	 * Send guard: set false when a save request goes out and back to true in onSuccess or
	 * onFailure, so repeated taps on save send only one request at a time.
	 */
	private boolean clickable = true;
	/**
	 * Current visibility selection. It is replaced as a whole from the intent extra after the
	 * options request succeeds, and from the picker result; exitMethod compares it with the
	 * original extra.
	 */
	private ArrayList<AttributesItem> listPreviliege = new ArrayList<AttributesItem>();
	private TextView sharecontentTextView;
	private LinearLayout shareLayout;
	/**
	 * Only ever set to true, never reset, so once a change is detected every later exitMethod call
	 * shows the save prompt.
	 */
	private boolean isDataChange = false;
	 boolean isOpen = true;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_selfdesc);
		selfDesContent = (EditText) findViewById(R.id.update_self_view);
		selfDesContent.setOnClickListener(tipListener);
		initActionBar();
		getTypesSharesFromNet();
		NestedScrollView sv = (NestedScrollView) findViewById(R.id.scroll_view_self_des);
		sv.smoothScrollTo(0, 0);
		loadIntentData();
		// Lets the text field scroll its own content inside the NestedScrollView (see onTouch).
		selfDesContent.setOnTouchListener(this);
		sharecontentTextView = (TextView) findViewById(R.id.share_content_textview);
		shareLayout = (LinearLayout) findViewById(R.id.updateselfino_share_layout);
		shareLayout.setOnClickListener(selectShareListener);
	}
	
	
	
	private OnClickListener backListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			exitMethod();
		}
	};
	/**
	 * Sends the current selection under "shares", a "fromType" label and "option" 2 to the picker;
	 * the chosen list comes back in onActivityResult under the same request code.
	 */
	private OnClickListener selectShareListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getApplicationContext(),SelectTypeSharePopupWindow.class);
			intent.putExtra("shares", listPreviliege);
			intent.putExtra("fromType", "个人签名");
			intent.putExtra("option",2);
			UpdateSelfDescripActivity.this.startActivityForResult(intent, SettingManager.SelectTypePopupWindow_Share_ForResult);
		}
	};
	private OnClickListener sendListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			saveContentToNet();
		}
	};

	/**
	 * The tip appears only when editing is disabled and the tip is non-empty. loadIntentData keeps
	 * the field clickable while unfocusable, so taps still reach this listener.
	 */
	private OnClickListener tipListener = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			if(!selfDescripCanUpdateContent && cannotUpdateSelfDesTip != null 
					&& !"".equalsIgnoreCase(cannotUpdateSelfDesTip)) {
				AlertDialogUtil.alert(activity, null, cannotUpdateSelfDesTip);
			}
		}
	};

	/**
	 * 初始化actionbar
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
		RelativeLayout action_common_one = (RelativeLayout)view.findViewById(R.id.action_common_one);
		dynamicAddSkinEnableView(action_common_one, "background", R.color.actionbar_bg_normal);
		LinearLayout leftActionBar = (LinearLayout) view.findViewById(R.id.left_actionbar_base);
		leftActionBar.setOnClickListener(backListener);
		dynamicAddSkinEnableView(leftActionBar, "background", R.drawable.app_bg);
		TextView centerText = (TextView) view.findViewById(R.id.title_actionbar_base);
		centerText.setText("个性签名");
		TextView rightTtext = (TextView) view.findViewById(R.id.right_actionbar_text_base);
		rightTtext.setText("保存");
		GifMovieView gifMovieView = (GifMovieView) view.findViewById(R.id.right_actionbar_icon_base);
		gifMovieView.setImageDrawable(getResources().getDrawable(R.drawable.app_bg));
		LinearLayout rightActionBar = (LinearLayout) view.findViewById(R.id.right_actionbar_base);
		rightActionBar.setOnClickListener(sendListener);
		dynamicAddSkinEnableView(rightActionBar, "background", R.drawable.app_bg);
		//自定义的动态换肤
		if(SettingManager.getInitBarNum(activity)==0){
			leftActionBar.setBackgroundColor(getResources().getColor(R.color.suda_bg));
			rightActionBar.setBackgroundColor(getResources().getColor(R.color.suda_bg));
			centerText.setTextColor(getResources().getColor(R.color.actionbar_bg_normal));
			rightTtext.setTextColor(getResources().getColor(R.color.actionbar_bg_normal));
			ImageView leftImage = (ImageView) findViewById(R.id.leftFun_actionbar_base);
			leftImage.setImageDrawable(getResources().getDrawable(R.drawable.red_back));
			gifMovieView.setImageDrawable(getResources().getDrawable(R.color.suda_bg));
			action_common_one.setBackgroundColor(getResources().getColor(R.color.suda_bg));
		}
	}
	/**
	 * Missing text in the extra counts as "", so an empty editor opened without the extra counts
	 * as unchanged. The "selfDesPriviList" extra must be present, because its size() is read
	 * unconditionally.
	 */
	private void exitMethod() {
		String oldSelfDesContent = null;
		if (getIntent().getStringExtra("selfDesContent") == null) {
			oldSelfDesContent = "";
		}
		else {
			oldSelfDesContent = getIntent().getStringExtra("selfDesContent");
		}
		String newSelfDesContent = selfDesContent.getText().toString();
		if(!oldSelfDesContent.equals(newSelfDesContent)) {
			isDataChange = true;
		}
		ArrayList<AttributesItem> oldShares = (ArrayList<AttributesItem>) getIntent().getSerializableExtra("selfDesPriviList");
		// Lists count as equal when they are the same size and every old item is contained in the
		// current list, using AttributesItem.equals; order is ignored. Example: old [p] and
		// current [a] are the same size, but p is missing, so the screen counts as changed.
		if(oldShares.size() == listPreviliege.size()) {
			for (AttributesItem attributesItem : oldShares) {
				if(!listPreviliege.contains(attributesItem)) {
					isDataChange = true;
					break;
				}
			}		
		}else {
			isDataChange = true;
		}
		if(isDataChange){
			// Confirm calls saveContentToNet, which finishes only after a successful save. Cancel
			// finishes at once and discards the edits.
			AlertDialogUtil.confirm(activity,new AlertDialogConfirmListener(){
				/* (non-Javadoc)
				 * @see com.minonix.iportal.util.AlertDialogConfirmListener#onConfirm()
				 */
				@Override
				public void onConfirm() {
					saveContentToNet();
				}
				/* (non-Javadoc)
				 * @see com.minonix.iportal.util.AlertDialogConfirmListener#onCancel()
				 */
				@Override
				public void onCancel() {
					super.onCancel();
					finish();
				}
			}, false, new String[]{"您有数据修改，是否保存？"});
		}else{
			finish();
		}
	}
	
	/**
	 * Text over 200 characters is rejected with a toast before any request. Otherwise the keyboard
	 * is hidden, and the request is sent only if no other save is in flight.
	 */
	private void saveContentToNet() {
		String content = selfDesContent.getText().toString();
		if (content.length() > 200) {
			toast("输入的长度超过最大长度");
		} else {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(selfDesContent.getWindowToken(), 0);
			if(clickable) {
				clickable = false;
				RequestParams params = new RequestParams();
				params.put("selfIntro", content);
				String shares = "";
				// Only selected items are collected here; this subset is what the caller receives
				// back as "listPreviliege".
				final List<AttributesItem> selfDesPriviList = new ArrayList<AttributesItem>();
				for (AttributesItem attributesItem : listPreviliege) {
			      	if(attributesItem.isSelect()) {
			      		// The "p" item adds only a separator, with no id. Example: selected ids p,
			      		// b, c build ",b,c,", which the trim below turns into ",b,c". A lone "a"
			      		// gives "a", and no selection leaves "".
			      		if(attributesItem.getId().equals("p")){
			      			shares += ",";
			      		}
			      		else {
			      			shares += attributesItem.getId() + ",";
						}
			      		selfDesPriviList.add(attributesItem);
			      	}
				}
				if(shares.length() > 0) {
					shares = shares.substring(0,shares.length() - 1);
				}
				
				params.put("shares", shares);
				params.setNeedLogin(true);
				SeuHttpClient.getClient().post(Urls.Update_User_Phone_URL,params,
						new SudyJsonHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
								// Re-enabled before the response is parsed, so the user can retry
								// whatever the result.
								clickable = true;
								if (response != null) {
									try {
										String result = response.getString("result");
										// Only result "1" closes the screen. Any other result only
										// logs the server's reason and leaves the screen open with
										// no message shown.
										if (result.equals("1")) {
											toast("修改成功");
											Intent intent = new Intent();
											intent.putExtra("selfDesContent", selfDesContent.getText().toString());
											intent.putExtra("listPreviliege", (Serializable) selfDesPriviList);
											UpdateSelfDescripActivity.this.setResult(RESULT_OK, intent);
											finish();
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
							public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
								super.onFailure(statusCode, headers, throwable, errorResponse);
								// Re-enables saving after a transport or HTTP failure.
								clickable = true;
							}

							@Override
							public void onFinish() {
								super.onFinish();
							}
						});
			}
		}
	}
	/**
	 * Requests the options with type "phone". On result "1", it stores a JSON array of key/name
	 * pairs, the local "p" entry followed by each server share, as a string under
	 * "shares_other_attributes" in persisted user preferences. The selection itself comes from the
	 * intent extra, not from the response.
	 */
	private void getTypesSharesFromNet() {
		RequestParams params = new RequestParams();
		params.put("type", "phone");
		params.setNeedLogin(true);
		SeuHttpClient.getClient().post(Urls.FindUserAttributeAuth_URL,params,
				new SudyJsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (response != null) {
					try {
						String result = response.getString("result");
						if (result.equals("1")) {
							JSONObject contentJObj = response.getJSONObject("data");
							JSONArray sharesJArray = contentJObj.getJSONArray("shares");
							JSONArray sharesPreferenceJArray = new JSONArray();
							JSONObject sharesPreferenceJObj1 = new JSONObject();
							sharesPreferenceJObj1.put("key", "p");
							sharesPreferenceJObj1.put("name", "不公开");
							sharesPreferenceJArray.put(sharesPreferenceJObj1);
							for (int i = 0; i < sharesJArray.length(); i++) {
								JSONObject sharesJObj = sharesJArray.getJSONObject(i);
								JSONObject sharesPreferenceJObj = new JSONObject();
								sharesPreferenceJObj.put("key", sharesJObj.get("key"));
								sharesPreferenceJObj.put("name", sharesJObj.get("name"));
								sharesPreferenceJArray.put(sharesPreferenceJObj);
							}
							@SuppressWarnings("unchecked")
							ArrayList<AttributesItem> shares = (ArrayList<AttributesItem>) getIntent().getSerializableExtra("selfDesPriviList");
							PreferenceUtil.getInstance(getApplicationContext()).savePersistUser("shares_other_attributes",sharesPreferenceJArray.toString());
							listPreviliege.clear();
							listPreviliege.addAll(shares);
							String selectDesc = "";
							// Label rule: a single "p" gives the not-public label and a single "a"
							// gives the fully public label. Any other list, including an empty one
							// or [b, c], gives "半公开".
							if (listPreviliege.size() == 1 && "p".equals(listPreviliege.get(0).getId())) {
								selectDesc = "不公开";
							}
							else if (listPreviliege.size() == 1 && "a".equals(listPreviliege.get(0).getId())) {
								selectDesc = "完全公开";
							}
							else {
								selectDesc = "半公开";
							}
							
							sharecontentTextView.setText(selectDesc);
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

	/**
	 * Editing defaults to allowed when the extra is absent. When allowed, the cursor goes to the
	 * end of the existing text. When not allowed, the field only loses focusability, so it cannot
	 * be typed into but still receives clicks for tipListener.
	 */
	private void loadIntentData() {
		Intent intent = getIntent();
		String str = intent.getStringExtra("selfDesContent");
		selfDescripCanUpdateContent = intent.getBooleanExtra("selfDescripCanUpdateContent", true);
		cannotUpdateSelfDesTip = intent.getStringExtra("cannotUpdateSelfDesTip");
		if (str == null) {
			str = "";
		}
		selfDesContent.setText(str);
		if(selfDescripCanUpdateContent) {
			selfDesContent.setEnabled(true);
			selfDesContent.setSelection(str.length());
		}
		else {
			selfDesContent.setFocusable(false);
			selfDesContent.setFocusableInTouchMode(false);
		}
	}

	/**
	 * While a finger is down on the text field, ancestors are told not to intercept touches, so
	 * the field scrolls instead of the page; ACTION_UP releases that hold. Returning false lets
	 * the EditText handle the event normally.
	 */
	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.update_self_view:
			// Disallow ScrollView to intercept touch events.
			v.getParent().requestDisallowInterceptTouchEvent(true);
			switch (event.getAction() & MotionEvent.ACTION_MASK){
				case MotionEvent.ACTION_UP:
					// Allow ScrollView to intercept touch events.
					v.getParent().requestDisallowInterceptTouchEvent(false);
					break;
			}
			break;
		}
		return false;
	}

	/**
	 * Only an OK result for the share request code with a non-null "sharesSelect" list changes
	 * state. It replaces the selection and recomputes the label with the same rule as
	 * getTypesSharesFromNet.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK) {
		if (requestCode == SettingManager.SelectTypePopupWindow_Share_ForResult) {
			if (data != null ) {
				if (data.getSerializableExtra("sharesSelect") != null) {
					@SuppressWarnings("unchecked")
					List<AttributesItem> list = (List<AttributesItem>) data.getSerializableExtra("sharesSelect");
					listPreviliege.clear();
					listPreviliege.addAll(list);
					String selectDesc = "";
					if (list.size() == 1 && "p".equals(list.get(0).getId())) {
						selectDesc = "不公开";
					}
					else if (list.size() == 1 && "a".equals(list.get(0).getId())) {
						selectDesc = "完全公开";
					}
					else {
						selectDesc = "半公开";
					}
					sharecontentTextView.setText(selectDesc);
				}
			}
		}
	}
	}
	
	/**
	 * Back goes through exitMethod instead of finishing directly, so unsaved changes trigger the
	 * save prompt.
	 */
	public void onBackPressed(){
		exitMethod();
	}
}
