/*
 * Lets the user change the gender shown on their profile and who may see it, then posts both to
 * the server. onCreate reads the earlier gender, share list and edit permissions from the
 * launching intent. It also starts a request that caches the available share options in
 * preferences, then fills the views. Tapping the gender or share row opens
 * SelectTypeSharePopupWindow, and onActivityResult uses its answer to replace the shown gender or
 * sexPriviList. Saving, or confirming the prompt exitMethod shows when values differ from the
 * intent's, calls updataDataToNet, which on a "1" result returns the new gender and selected share
 * items to the caller and closes.
 */
package com.minonix.iportal.my;

import com.minonix.iportal.mine.SelectTypeSharePopupWindow;
import com.minonix.iportal.mine.contact.AttributesItem;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.view.GifMovieView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改性别
 * 
 */
public class UpdateSexActivity extends SudyActivity {
	/**
	 * Filled with the current user's id in onCreate.
	 */
	private long myId;

	/** 之前设置的性别可修改状态 */
	private boolean sexCanUpdateContent;
	/** 之前设置的分享可修改状态 */
	private boolean sexCanUpdateShare;
	/** 之前设置的不可修改性别的提示 */
	private String cannotUpdateSexContentTip;

	/** 之前设置的性别内容 */
	private String sexContent;
	/** 之前设置的分享列表 */
	private ArrayList<AttributesItem> sexPriviList;

	/** 性别修改区域类别选择按钮 */
	private LinearLayout typeLayout;
	/** 性别内容 */
	private TextView contactTypeContentTextView;

	/** 显示性别修改区域箭头 */
	private ImageView typeArrowView;

	/** 分享区域 */
	private LinearLayout shareLayout;
	/** 显示所选分享内容的文本 */
	private TextView sharecontentTextView;
	/** 显示分享区域箭头 */
	private ImageView shareArrowView;
	/** 分享图标 */
	private ImageView shareIconView;
	
	/**
	 * Guards the Save button so a single tap sends one request. sendListener clears it, and both
	 * network callbacks in updataDataToNet set it back.
	 */
	private boolean clickable = true;

	/** 数据是否已更改 */
	private boolean isDataChange = false;
	
	/**
	 * initIntent must run before initView, because initView reads the permission flags, gender
	 * text and share list that initIntent copies from the intent. getSharesFromNet is
	 * asynchronous, so the views are built before its answer arrives.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_sexinfo);
		initActionBar();
		initIntent();
		myId = SeuMobileUtil.getCurrentUserId();
		getSharesFromNet();
		initView();
	}

	private void initView() {
		shareLayout = (LinearLayout) findViewById(R.id.updateselfino_share_layout);
		shareLayout.setOnClickListener(selectShareListener);
		sharecontentTextView = (TextView) findViewById(R.id.share_content_textview);
		shareArrowView = (ImageView) findViewById(R.id.share_arrow_view);

		typeLayout = (LinearLayout) findViewById(R.id.updateselfino_type_layout);
		contactTypeContentTextView = (TextView) findViewById(R.id.phone_type_content_textview);
		typeArrowView = (ImageView) findViewById(R.id.update_sex_arrow_view);
		shareIconView = (ImageView) findViewById(R.id.sex_share_icon_view);

		typeLayout.setOnClickListener(selectTypeListener);
		// INVISIBLE rather than GONE keeps the arrow's space, so the row layout is the same
		// whether or not editing is allowed.
		if (sexCanUpdateContent) {
			typeArrowView.setVisibility(View.VISIBLE);
		} else {
			typeArrowView.setVisibility(View.INVISIBLE);
		}
		if (sexCanUpdateShare) {
			shareArrowView.setVisibility(View.VISIBLE);
		} else {
			shareArrowView.setVisibility(View.INVISIBLE);
		}
		if (sexContent != null) {
			contactTypeContentTextView.setText(sexContent);
		}

		String content;
		// Share label rule, also used in onActivityResult: a single item with id "p" means not
		// public, a single item with id "a" means fully public, and any other non-empty list means
		// partly public. A null or empty list is also shown as not public. For example, ids [a, b]
		// give "半公开" with the some-open icon.
		if (sexPriviList != null && sexPriviList.size() != 0) {
			if (sexPriviList.size() == 1 && new String("p").equals(sexPriviList.get(0).getId())) {
				content = "不公开";
				shareIconView.setImageResource(R.drawable.limit_totally_close);
			} else if (sexPriviList.size() == 1 && new String("a").equals(sexPriviList.get(0).getId())) {
				content = "完全公开";
				shareIconView.setImageResource(R.drawable.limit_totally_open);
			} else {
				content = "半公开";
				shareIconView.setImageResource(R.drawable.limit_some_open);
			}
		} else {
			content = "不公开";
			shareIconView.setImageResource(R.drawable.limit_totally_close);
		}
		sharecontentTextView.setText(content);
	}

	/**
	 * 获取intent信息
	 */
	private void initIntent() {
		// Missing extras default to false, so both rows stay locked unless the caller explicitly
		// allows editing.
		sexCanUpdateContent = getIntent().getBooleanExtra("sexCanUpdateContent", false);
		sexCanUpdateShare = getIntent().getBooleanExtra("sexCanUpdateShare", false);
		cannotUpdateSexContentTip = getIntent().getStringExtra("cannotUpdateSexContentTip");

		sexContent = getIntent().getStringExtra("sexContent");
		// May be null when the caller sends no list. The display then treats it as not public, and
		// updataDataToNet returns without sending anything.
		sexPriviList = (ArrayList<AttributesItem>) getIntent().getSerializableExtra("sexPriviList");
	}

	/**
	 * 初始化标题栏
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

		RelativeLayout action_common_one = (RelativeLayout) view.findViewById(R.id.action_common_one);
		dynamicAddSkinEnableView(action_common_one, "background", R.color.actionbar_bg_normal);

		// 返回响应区域
		LinearLayout leftActionBar = (LinearLayout) view.findViewById(R.id.left_actionbar_base);
		leftActionBar.setOnClickListener(backListener);
		dynamicAddSkinEnableView(leftActionBar, "background", R.drawable.app_bg);

		TextView centerText = (TextView) view.findViewById(R.id.title_actionbar_base);
		centerText.setText("性别");

		TextView rightTtext = (TextView) view.findViewById(R.id.right_actionbar_text_base);
		rightTtext.setText("保存");

		final GifMovieView gifMovieView = (GifMovieView) view.findViewById(R.id.right_actionbar_icon_base);
		gifMovieView.setImageDrawable(getResources().getDrawable(R.drawable.app_bg));

		LinearLayout rightActionBar = (LinearLayout) view.findViewById(R.id.right_actionbar_base);
		rightActionBar.setOnClickListener(sendListener);
		dynamicAddSkinEnableView(rightActionBar, "background", R.drawable.app_bg);
		// When the bar setting is 0, the skinned backgrounds set above are overridden with the
		// suda_bg colour and a red back arrow. This has to run after the skin registration so
		// these colours are the ones left showing.
		if (SettingManager.getInitBarNum(activity) == 0) {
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

	/** 点击返回响应 */
	private View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			exitMethod();
		}
	};

	/** 点击发送响应 */
	private View.OnClickListener sendListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 点击确定按钮判断是否是第一次点击
			if (clickable) {
				// Cleared before the request starts, so further taps are ignored until a response
				// or failure arrives.
				clickable = false;
				updataDataToNet();
			}
		}
	};

	/**
	 * 判断数据是否修改，提示保存后退出
	 */
	private void exitMethod() {
		// 修改数据通知
		sexContent = getIntent().getStringExtra("sexContent");
		// Compares the shown gender with the value the activity was opened with, treating a
		// missing original as an empty string.
		String newSexContent = contactTypeContentTextView.getText().toString();
		if (!newSexContent.equals(sexContent == null ? "" : sexContent)) {
			isDataChange = true;
		}

		ArrayList<AttributesItem> oldShares = (ArrayList<AttributesItem>) getIntent().getSerializableExtra("sexPriviList");
		// Share-list change check. If exactly one of the two lists is null, that counts as a
		// change. Lists of equal size count as changed if any old item is not contained in the new
		// list, which relies on AttributesItem's equals. Lists of different size always count as
		// changed. For example, old [p] and new [a] have the same size, but p is not found, so the
		// data is marked changed.
		if (oldShares == null || sexPriviList == null) {
			if (oldShares != sexPriviList) {
				isDataChange = true;
			}
		} else if (oldShares.size() == sexPriviList.size()) {
			for (AttributesItem oldShare : oldShares) {
				if (!sexPriviList.contains(oldShare)) {
					isDataChange = true;
					break;
				}
			}
		} else {
			isDataChange = true;
		}

		// Once set, isDataChange is never cleared for the life of the activity. Confirming
		// uploads, and the activity closes only if the server reports success. Cancelling closes
		// without saving.
		if (isDataChange) {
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
			}, false, new String[] { "您有数据修改，是否保存？" });
		} else {
			finish();
		}

	}

	/**
	 * 选择分享范围响应
	 */
	private View.OnClickListener selectShareListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// When sharing may not be edited, a tap does nothing. Option 2 asks the popup for the
			// share picker and passes in the current list.
			if (sexCanUpdateShare) {
				Intent intent = new Intent(getApplicationContext(), SelectTypeSharePopupWindow.class);
				intent.putExtra("fromType", "phone");
				intent.putExtra("option", 2);
				intent.putExtra("shares", sexPriviList);
				startActivityForResult(intent, SettingManager.SelectTypePopupWindow_Share_ForResult);
			}
		}
	};

	/**
	 * 点击修改类型响应
	 */
	private View.OnClickListener selectTypeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// When gender is locked, the caller's tip is shown only if it is non-empty. Otherwise
			// option 3 opens the gender picker, preselected with the shown text.
			if (!sexCanUpdateContent) {
				if (cannotUpdateSexContentTip != null && !"".equalsIgnoreCase(cannotUpdateSexContentTip)) {
					AlertDialogUtil.alert(activity, null, cannotUpdateSexContentTip);
				}
			} else {
				Intent intent = new Intent(getApplicationContext(), SelectTypeSharePopupWindow.class);
				intent.putExtra("fromType", "phone");
				intent.putExtra("option", 3);
				intent.putExtra("sexSelect", contactTypeContentTextView.getText());
				startActivityForResult(intent, SettingManager.SelectTypePopupWindow_Type_ForResult);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 选择分享范围/性别返回
		if (resultCode == RESULT_OK) {
			if (requestCode == SettingManager.SelectTypePopupWindow_Share_ForResult) {
				// Every branch replaces sexPriviList with the returned list and relabels it by the
				// same rule initView uses.
				if (data != null && data.getSerializableExtra("sharesSelect") != null) {
					List<AttributesItem> list = (List<AttributesItem>) data.getSerializableExtra("sharesSelect");
					String content;
					if (list != null && list.size() != 0) {
						if (list.size() == 1 && new String("p").equals(list.get(0).getId())) {
							content = "不公开";
							this.sexPriviList = (ArrayList<AttributesItem>) list;
							shareIconView.setImageResource(R.drawable.limit_totally_close);
						} else if (list.size() == 1 && new String("a").equals(list.get(0).getId())) {
							content = "完全公开";
							this.sexPriviList = (ArrayList<AttributesItem>) list;
							shareIconView.setImageResource(R.drawable.limit_totally_open);
						} else {
							content = "半公开";
							this.sexPriviList = (ArrayList<AttributesItem>) list;
							shareIconView.setImageResource(R.drawable.limit_some_open);
						}
					} else {
						content = "不公开";
						this.sexPriviList = (ArrayList<AttributesItem>) list;
						shareIconView.setImageResource(R.drawable.limit_totally_close);
					}
					sharecontentTextView.setText(content);

				}
			} else if (requestCode == SettingManager.SelectTypePopupWindow_Type_ForResult) {
				if (data != null && data.getStringExtra("sexSelect") != null) {
					// Only the displayed text changes here. updataDataToNet later derives the
					// gender code from this text.
					contactTypeContentTextView.setText(data.getStringExtra("sexSelect"));
				}
			}
		}
	}

	/**
	 * 获取分享
	 */
	private void getSharesFromNet() {
		// Asks for the share options of type "phone". On result "1", it stores an array whose
		// first entry is a fixed {key "p", name 不公开}, followed by each server entry copied as key
		// and name. For example, server shares [{a, X}] are stored as [{p, 不公开}, {a, X}] under
		// "shares_other_attributes". Other results and JSON errors are only logged, and the user
		// is not told.
		RequestParams params = new RequestParams();
		params.put("type", "phone");
		params.setNeedLogin(true);
		SeuHttpClient.getClient().post(Urls.FindUserAttributeAuth_URL, params, new SudyJsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (response != null) {
					try {
						if (response.getString("result").equals("1")) {
							JSONArray sharesJArray = response.getJSONObject("data").getJSONArray("shares");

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

							PreferenceUtil.getInstance(getApplicationContext()).savePersistUser("shares_other_attributes", sharesPreferenceJArray.toString());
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
	 * 更新数据到远程服务器
	 */
	private void updataDataToNet() {
		
		RequestParams params = new RequestParams();
		String sex = contactTypeContentTextView.getText().toString();
		// toString never returns null here, so in practice only a null share list stops the save.
		if(sex == null || sexPriviList == null)
		{
			return;
		}
		// 1.类型
		if (!sex.equals(""))
		{
			// "男" is sent as 1 and "女" as 2. Any other text, including an empty one, sends no
			// gender parameter at all.
			if(sex.equals("男"))
			{
				params.put("gender", 1);
			}else if(sex.equals("女"))
			{
				params.put("gender", 2);
			}
		}

		// 2.分享的范围
		String shares = "";
		// Only selected items are sent and returned. The "p" item adds just a comma, so selected
		// [a, b] become "a,b", selected [p] become "", and selected [p, b] become ",b" once the
		// trailing comma is removed.
		final List<AttributesItem> selfDesPriviList = new ArrayList<AttributesItem>();
		for (AttributesItem sharesItem : sexPriviList ) {
			if (sharesItem.isSelect()) {
				if (sharesItem.getId().equals("p")) {
					shares += ",";
				} else {
					shares += sharesItem.getId() + ",";
				}
				selfDesPriviList.add(sharesItem);
			}
		}
		// Removes the trailing comma. If nothing was selected, an empty string is sent.
		if (shares.length() > 0) {
			shares = shares.substring(0, shares.length() - 1);
		}
		params.put("shares", shares);

		params.setNeedLogin(true);
		SeuHttpClient.getClient().post(Urls.Update_User_Phone_URL, params, new SudyJsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				clickable = true;
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// Reset before the response is parsed, so a rejected save can be retried from the
				// Save button.
				clickable = true;
				if (response != null) {
					try {
						if (response.getString("result").equals("1")) {
							toast("修改成功");
							Intent intent = new Intent();
							intent.putExtra("sexContent", contactTypeContentTextView.getText().toString());
							// The caller receives the shown gender text and only the selected
							// share items, not the full list.
							intent.putExtra("listPreviliege", (Serializable) selfDesPriviList);
							setResult(RESULT_OK, intent);
							// 删除activity
							finish();
						} else {
							// On a non-"1" result the activity stays open.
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
	 * 当用户点击后退按钮时
	 */
	@Override
	public void onBackPressed() {
		// The system back key goes through the same change check as the action-bar back area,
		// instead of closing straight away.
		exitMethod();
	}

}
