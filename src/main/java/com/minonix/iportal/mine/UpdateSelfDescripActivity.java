/*
 * Edits the user's personal signature and its sharing setting, then posts both to the server. On
 * create, the text field is filled from intent extras, and a server request fetches the sharing
 * options. When that request succeeds, the options are cached, the caller's earlier selection is
 * restored into listPreviliege, and a summary label is shown. Tapping the share row opens a picker
 * activity, and its result replaces listPreviliege. Saving, from the title's right text or after
 * the exit prompt, checks the length and posts the text and selected ids; on result "1" it returns
 * both to the caller and finishes. Back compares the current state with the intent extras and asks
 * whether to save when anything differs.
 */
package com.minonix.iportal.mine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.loopj.android.http.RequestParams;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.mine.contact.AttributesItem;
import com.minonix.iportal.util.AlertDialogConfirmListener;
import com.minonix.iportal.util.AlertDialogUtil;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.Urls;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateSelfDescripActivity extends SudyActivity implements android.view.View.OnTouchListener{

	/**
	 * Holds the signature text; its content is posted as "selfIntro" and returned to the caller as
	 * "selfDesContent".
	 */
	private EditText selfDesContent;
	private TextView sharecontentTextView;
	private LinearLayout shareLayout;
	//是否可以点击按钮
	private boolean clickable = true;
	//记录选择的隐私项
	private ArrayList<AttributesItem> listPreviliege = new ArrayList<>();
	/**
	 * Only exitMethod sets this, and only to true; nothing in this class sets it back to false.
	 */
	private boolean isDataChange = false;
	/**是否可以编辑自我描述信息*/
	private boolean selfDescripCanUpdateContent;
	//不能编辑时候的提示
	private String cannotUpdateSelfDesTip;

	@Override
	protected void setRootView() {
		super.setRootView();
		setContentView(R.layout.activity_update_selfdesc);
	}

	/**
	 * The right title text "保存" acts as the save button; onClick recognises it by the id
	 * title_rightTv.
	 */
	@Override
	protected void initWidght() {
		super.initWidght();
		setTitleBack(true, 0);
		setTitleName("个性签名");
		setTitleRightText("保存");
	}

	private View.OnClickListener backListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			exitMethod();
		}
	};

	private View.OnClickListener selectShareListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The picker receives the current selection list, and its answer comes back in
			// onActivityResult under the same request code.
			Intent intent = new Intent(getApplicationContext(),SelectTypeSharePopupWindow.class);
			intent.putExtra("shares", listPreviliege);
			intent.putExtra("fromType", "个人签名");
			intent.putExtra("option", 2);
			startActivityForResult(intent, SettingManager.SelectTypePopupWindow_Share_ForResult);
		}
	};
		
	private View.OnClickListener sendListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
                 saveContentToNet();
  
        }
	};

	private View.OnClickListener tipListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tip appears only when editing is disabled and the tip text is non-null and
			// non-empty.
			if ((!selfDescripCanUpdateContent)
					&& (cannotUpdateSelfDesTip != null)
					&& (!"".equalsIgnoreCase(cannotUpdateSelfDesTip))) {
				AlertDialogUtil.alert(activity, null, cannotUpdateSelfDesTip);
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.title_rightTv) {
			saveContentToNet();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		selfDesContent = (EditText) findViewById(R.id.update_self_view);
		selfDesContent.setOnClickListener(tipListener);
		getTypesSharesFromNet();//获取隐私类型
		NestedScrollView scrollView = (NestedScrollView) findViewById(R.id.scroll_view_self_des);
		scrollView.smoothScrollTo(0, 0);
		// Must run after selfDesContent is looked up, because it writes the text and focus
		// settings into that field.
		loadIntentData();
		selfDesContent.setOnTouchListener(this);
		sharecontentTextView = (TextView) findViewById(R.id.share_content_textview);
		shareLayout = (LinearLayout) findViewById(R.id.updateselfino_share_layout);
		shareLayout.setOnClickListener(selectShareListener);
	}
	
	/**
	 * 返回上一级，提示是否保存
	 */
	private void exitMethod(){
		//没有修改就直接返回
		String oldDesTemp = (getIntent().getStringExtra("selfDesContent") == null) ? "" 
				: getIntent().getStringExtra("selfDesContent");
		// A missing original extra counts as "", so an empty field with no original is not a
		// change.
		if(!oldDesTemp.equals(selfDesContent.getText().toString()))
			isDataChange = true;
		ArrayList<AttributesItem> oldAttrs = (ArrayList<AttributesItem>) getIntent()
				.getSerializableExtra("selfDesPriviList");
		// Counts as unchanged only when the sizes match and every old item is contained in the
		// current list, using AttributesItem equality. For example, old [p] and new [a] have the
		// same size, but p is missing, so the data counts as changed.
		if (oldAttrs.size() == listPreviliege.size()) {
			for (AttributesItem item : oldAttrs) {
				if(!listPreviliege.contains(item)) {
					isDataChange = true;
					break;
				}
			}
		} else{
			isDataChange = true;
		}
				
		if(isDataChange){
			// Confirm calls the save path, which finishes the screen only on a successful result;
			// cancel discards the edits and finishes at once.
			AlertDialogUtil.confirm(activity, new AlertDialogConfirmListener(){
				@Override
				public void onConfirm() {
					saveContentToNet();
				}
				
				@Override
				public void onCancel() {
					super.onCancel();
					UpdateSelfDescripActivity.this.finish();
				}
			}, false, "您有数据修改，是否保存？");
		}else{
			this.finish();
		}
	}
	
	/**
	 * 保存到网络
	 */
	private void saveContentToNet() {
		String selfDesText = selfDesContent.getText().toString();
		// The 200-character check comes before the keyboard is hidden and before the click guard,
		// so over-long input leaves the keyboard open and saving still allowed.
		if(selfDesText.length() > 200){
			toast("输入的长度超过最大长度");
			return;
		}
		//关闭软键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(selfDesContent.getWindowToken(), 0);
		// Blocks a second post while one is pending; both onSuccess and onFailure re-enable it.
		if(!clickable)return;
		clickable = false;
		RequestParams params = new RequestParams();
		params.put("selfIntro", selfDesText);
		final List<AttributesItem> selfDesPriviList = new ArrayList<AttributesItem>() ;
		String shareStr = "";
		for(AttributesItem attri : listPreviliege){
			if(attri.isSelect()){
				// The "p" item adds only a comma, giving an empty segment. For example, selected
				// [p, x, y] builds ",x,y," and is sent as ",x,y"; [p] alone builds "," and is sent
				// as "".
				if(attri.getId().equals("p")){
					shareStr += ",";
				}else{
					shareStr += attri.getId()+",";
				}
				selfDesPriviList.add(attri);
			}
		}

		 
		// Strips the single trailing comma, and an empty string is sent unchanged.
		params.put("shares", shareStr.length()>0?shareStr.substring(0, shareStr.length()-1):shareStr);
		params.setNeedLogin(true);
		SeuHttpClient.getClient().post(Urls.Update_User_Phone_URL, params, new SudyJsonHttpResponseHandler(){

			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				// Re-enabled before parsing, so a non-"1" result or a JSON error still lets the
				// user try again.
				clickable = true;
				if(response != null){
					try {
						// Only result "1" returns data and closes the screen; any other result
						// logs "reason" and keeps the user here.
						if(response.getString("result").equals("1")){
							toast("修改成功");
							 //返回修改后的签名和隐私设置
			                   Intent intent = new Intent();
			                   intent.putExtra("selfDesContent",selfDesContent.getText().toString());
			                   // Contains only the selected items gathered above, not the full
			                   // listPreviliege.
			                   intent.putExtra("listPreviliege" ,(Serializable) selfDesPriviList);
			                   setResult(RESULT_OK, intent);
			                   UpdateSelfDescripActivity.this.finish();
						}else{
							SeuLogUtil.error(TAG, response.getString("reason"));
						}
					} catch (JSONException e) {
						SeuLogUtil.error(e);
					}
				}
				super.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				clickable = true;
			}
			
		});
	}
	
	/**
	 * 获取隐私列表选项
	 */
	private void getTypesSharesFromNet() {
		RequestParams params = new RequestParams();
		params.put("type", "phone");
		params.setNeedLogin(true);
		SeuHttpClient.getClient().post(Urls.FindUserAttributeAuth_URL, params,
				new SudyJsonHttpResponseHandler() {

					@Override
					public void onFinish() {
						super.onFinish();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject object) {
						if (object != null) {
							try {
								if (object.getString("result").equals("1")) {
									JSONObject dataObj = object
											.getJSONObject("data");
									JSONArray resultArr = dataObj
											.getJSONArray("shares");
									// Builds the option list with a fixed "p"/"不公开" entry first,
									// followed by each server share's key and name; it is stored
									// as a JSON string under "shares_other_attributes".
									JSONArray tmpArr = new JSONArray();
									JSONObject tmpObj0 = new JSONObject();
									tmpObj0.put("key", "p");
									tmpObj0.put("name", "不公开");
									tmpArr.put(tmpObj0);
									for (int i = 0; i < resultArr.length(); i++) {
										JSONObject tmpObj = resultArr
												.getJSONObject(i);
										JSONObject temObj = new JSONObject();
										temObj.put("key", tmpObj.get("key"));
										temObj.put("name", tmpObj.get("name"));
										tmpArr.put(temObj);
									}
									//获取选择的
									ArrayList<AttributesItem> oldAttrs = (ArrayList<AttributesItem>) getIntent()
											.getSerializableExtra("selfDesPriviList");
									// 缓存隐私选项列表
									PreferenceUtil.getInstance(
											getApplicationContext())
											.savePersistUser(
													"shares_other_attributes",
													tmpArr.toString());
									// The list is refilled from the caller's earlier selection in
									// the intent, not from the server options, which go only to
									// the cache.
									listPreviliege.clear();
									listPreviliege.addAll(oldAttrs);
									//显示设置的隐私内容
									String shareString = "";
									// Label rule: exactly one item with id "p" shows 不公开, exactly
									// one with id "a" shows 完全公开, and any other case, including an
									// empty list or several items, shows 半公开.
									if(listPreviliege.size() == 1 &&
											"p".equals(listPreviliege.get(0).getId())){
										shareString = "不公开";
									}else if(listPreviliege.size() == 1 &&
											"a".equals(listPreviliege.get(0).getId())){
										shareString = "完全公开";
									}else{
										shareString = "半公开";
									}
									sharecontentTextView.setText(shareString);
									
								} else {
									SeuLogUtil.error(TAG, object.getString("reason"));
								}
							} catch (JSONException e) {
								SeuLogUtil.error(e);
							}
						}
						super.onSuccess(statusCode, headers, object);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				});
	}
			
	/**
	 * 加载自我描述的内容并且是否可编辑自我描述
	 */
	private void loadIntentData() {
		Intent intent = getIntent();
		String desContent = intent.getStringExtra("selfDesContent");
		// Editing defaults to allowed when the caller sends no flag.
		selfDescripCanUpdateContent = intent.getBooleanExtra("selfDescripCanUpdateContent", true);
		cannotUpdateSelfDesTip = intent.getStringExtra("cannotUpdateSelfDesTip");
		if (desContent == null) {
			desContent = "";
		}
		selfDesContent.setText(desContent);
		// The cursor is placed after the existing text so that typing appends to it.
		if (selfDescripCanUpdateContent) {
			selfDesContent.setEnabled(true);
			selfDesContent.setSelection(desContent.length());
		} else {
			// When editing is disabled the field takes no focus, so no keyboard opens, but taps
			// still reach tipListener to show the reason.
			selfDesContent.setFocusable(false);
			selfDesContent.setFocusableInTouchMode(false);
		}
	}
	
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == R.id.update_self_view) {
			// While a finger is on the text field, the enclosing scroll view is told not to
			// intercept, so the field scrolls its own text; ACTION_UP gives control back to the
			// parent.
			v.getParent().requestDisallowInterceptTouchEvent(true);
			switch (event.getAction() & MotionEvent.ACTION_MASK) {       
			 case MotionEvent.ACTION_UP:    
			 v.getParent().requestDisallowInterceptTouchEvent(false);     
			 break; 
			}
		}
		// Returning false lets the EditText handle the touch normally after the parent flag is
		// set.
		return false;
	}
	
	/**
	 * 接受另外一个activity传递的参数
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker leaves the current selection and label untouched.
		if (resultCode != RESULT_OK)
			return;
		// 选择各种个人信息隐私
		if (requestCode == SettingManager.SelectTypePopupWindow_Share_ForResult) {
			// The selection is replaced only when the picker actually returns a "sharesSelect"
			// extra.
			if (data != null && data.getSerializableExtra("sharesSelect") != null) {
				List<AttributesItem> attrList = (List<AttributesItem>) 
						data.getSerializableExtra("sharesSelect");
				listPreviliege.clear();
				listPreviliege.addAll(attrList);
				//显示设置的隐私内容
				String shareString = "";
				// Uses the same label rule as the initial load, applied to the picker's list.
				if(attrList.size() == 1 &&
						"p".equals(attrList.get(0).getId())){
					shareString = "不公开";
				}else if(attrList.size() == 1 &&
						"a".equals(attrList.get(0).getId())){
					shareString = "完全公开";
				}else{
					shareString = "半公开";
				}
				sharecontentTextView.setText(shareString);
			}

		}
	}
	
	@Override
	public void onBackPressed() {
		// The system back key goes through the same change check and save prompt as the back
		// button.
		exitMethod();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only delegates to the superclass; key handling is unchanged.
		return super.onKeyDown(keyCode, event);
	}
}
