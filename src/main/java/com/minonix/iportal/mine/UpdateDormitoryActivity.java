/*
 * Lets the user edit a dormitory value and choose who it is shared with, then posts both to the
 * server. initIntent reads the starting values and the permission flags from intent extras, and
 * initView uses them to set up the screen. The sharing set is picked in a separate activity, whose
 * result replaces dormitoryPriviList and the summary label. Saving runs updataDataToNet either
 * from the title's right text or after the user confirms on back press, where exitMethod compares
 * the current values with the intent's originals. On success the new content and list are returned
 * with RESULT_OK. On creation the screen also fetches the available share options and stores them,
 * after a leading "p" entry, in persistent user preferences.
 */
package com.minonix.iportal.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class UpdateDormitoryActivity extends SudyActivity {
	private ImageView shareArrowView;
	private ImageView shareIconView;
	private TextView sharecontentTextView;
	private EditText contactTypeContentTextView;
	private boolean dormitoryCanUpdateContent;
	private boolean dormitoryCanUpdateShare;
	private String cannotUpdateDormitoryContentTip;
	private LinearLayout shareLayout;
	private String dormitoryContent;
	/**
	 * The current sharing selection, replaced by picker results and sent by updataDataToNet; it
	 * may be null when the intent carries no list.
	 */
	private ArrayList<AttributesItem> dormitoryPriviList;
	private boolean clickable = true;
	// 标记数据是否有修改
	private boolean isDataChange = false;

	/**
	 * Opens the share picker only when sharing may be changed, passing the current list so the
	 * picker can start from it.
	 */
	private View.OnClickListener selectShareListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {// 隐私設置
			if (!dormitoryCanUpdateShare) {
				return;
			}
			Intent intent = new Intent(UpdateDormitoryActivity.this.getApplicationContext(), SelectTypeSharePopupWindow.class);
			intent.putExtra("fromType", "phone");
			intent.putExtra("option", 2);
			intent.putExtra("shares", dormitoryPriviList);
			startActivityForResult(intent, SettingManager.SelectTypePopupWindow_Share_ForResult);
		}
	};
	/**
	 * Does nothing when the content is editable; otherwise it shows the tip, but only if the tip
	 * is non-empty.
	 */
	private View.OnClickListener selectTypeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!dormitoryCanUpdateContent) {
				if (cannotUpdateDormitoryContentTip != null && !"".equalsIgnoreCase(cannotUpdateDormitoryContentTip)) {
					AlertDialogUtil.alert(activity, null, cannotUpdateDormitoryContentTip);
				}
			}
		}
	};

	/**
	 * Decides whether leaving needs a save prompt by comparing the text and the share list with
	 * the values that arrived in the intent.
	 */
	private void exitMethod() {
		String originalContent = getIntent().getStringExtra("dormitoryContent");
		// A missing original counts as empty, so an untouched empty field reads as unchanged.
		if (!(originalContent == null ? "" : originalContent).equals(contactTypeContentTextView.getText().toString())) {
			isDataChange = true;
		}
		ArrayList<AttributesItem> listPriviliege = (ArrayList<AttributesItem>) getIntent().getSerializableExtra("dormitoryPriviList");
		// If either list is null, a change is recorded only when exactly one of them is null.
		if (listPriviliege == null || dormitoryPriviList == null) {
			if (listPriviliege != dormitoryPriviList) {
				isDataChange = true;
			}
		} else if (listPriviliege.size() == dormitoryPriviList.size()) {
			// Lists of equal size are compared by membership through contains, so order is
			// ignored; for example, [a, b] against [b, a] counts as unchanged.
			for (AttributesItem item : listPriviliege) {
				if (!dormitoryPriviList.contains(item)) {
					isDataChange = true;
					break;
				}
			}
		} else {
			isDataChange = true;
		}
		if (isDataChange) {
			// Confirming starts a save, which finishes the activity only on a successful response;
			// cancelling discards the edits and finishes at once.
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

		} else {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.title_rightTv:
			// This blocks repeated saves while a request is pending. It is set back to true when
			// the request completes.
			if (!clickable) {
				return;
			}
			clickable = false;

			updataDataToNet();
			break;
		}

	}

	/**
	 * Back goes through the change check instead of closing directly.
	 */
	@Override
	public void onBackPressed() {
		exitMethod();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The intent must be read before initView, because initView depends on the flags, the
		// content and the list.
		initIntent();
		getSharesFromNet();
		initView();
	}

	private void initView() {
		shareLayout = (LinearLayout) findViewById(R.id.updateselfino_share_layout);
		shareLayout.setOnClickListener(selectShareListener);
		sharecontentTextView = (TextView) findViewById(R.id.share_content_textview);
		shareArrowView = (ImageView) findViewById(R.id.share_arrow_view);
		contactTypeContentTextView = (EditText) findViewById(R.id.phone_type_content_textview);
		shareIconView = (ImageView) findViewById(R.id.sex_share_icon_view);
		contactTypeContentTextView.setOnClickListener(selectTypeListener);
		// With focus removed, a tap reaches selectTypeListener and shows the tip instead of
		// opening the keyboard.
		if (!dormitoryCanUpdateContent) {
			contactTypeContentTextView.setFocusable(false);
			contactTypeContentTextView.setFocusableInTouchMode(false);
		} else {
			contactTypeContentTextView.setEnabled(true);
		}
		if (dormitoryCanUpdateShare) {
			shareArrowView.setVisibility(View.VISIBLE);
		} else {
			shareArrowView.setVisibility(View.INVISIBLE);
		}
		if (dormitoryContent != null) {
			contactTypeContentTextView.setText(dormitoryContent);
		}
		// This default label stays for a null or empty list and for a single "p" item; only a
		// single "a" item or any other non-empty list changes it.
		String shareString = "不公开";
		if (dormitoryPriviList != null && dormitoryPriviList.size() != 0) {
			if (dormitoryPriviList.size() == 1 && "p".equals(dormitoryPriviList.get(0).getId())) {
				// 不公开
				shareIconView.setImageResource(R.drawable.limit_totally_close);
			} else if (dormitoryPriviList.size() == 1 && "a".equals(dormitoryPriviList.get(0).getId())) {
				// 完全公开
				shareIconView.setImageResource(R.drawable.limit_totally_open);
				shareString = "完全公开";
			} else {
				// 设置部分公开
				shareIconView.setImageResource(R.drawable.limit_some_open);
				shareString = "半公开";
			}
		} else {
			// 不公开
			shareIconView.setImageResource(R.drawable.limit_totally_close);
		}
		sharecontentTextView.setText(shareString);
	}

	private void initIntent() {
		dormitoryCanUpdateContent = getIntent().getBooleanExtra("dormitoryCanUpdateContent", false);
		dormitoryCanUpdateShare = getIntent().getBooleanExtra("dormitoryCanUpdateShare", false);
		cannotUpdateDormitoryContentTip = getIntent().getStringExtra("cannotUpdateDormitoryContentTip");
		dormitoryContent = getIntent().getStringExtra("dormitoryContent");
		dormitoryPriviList = (ArrayList<AttributesItem>) getIntent().getSerializableExtra("dormitoryPriviList");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		// Any other request code, a missing intent or a missing "sharesSelect" extra leaves the
		// list and the display unchanged.
		if (requestCode == SettingManager.SelectTypePopupWindow_Share_ForResult && data != null && data.getSerializableExtra("sharesSelect") != null) {
			// 共享验证
			List<AttributesItem> tmpShares = (List<AttributesItem>) data.getSerializableExtra("sharesSelect");
			String shareString = "不公开";
			if (tmpShares != null && tmpShares.size() != 0) {
				if (tmpShares.size() == 1 && "p".equals(tmpShares.get(0).getId())) {
					// 不公开
					dormitoryPriviList = (ArrayList<AttributesItem>) tmpShares;
					shareIconView.setImageResource(R.drawable.limit_totally_close);
				} else if (tmpShares.size() == 1 && "a".equals(tmpShares.get(0).getId())) {
					// 完全公开
					dormitoryPriviList = (ArrayList<AttributesItem>) tmpShares;
					shareIconView.setImageResource(R.drawable.limit_totally_open);
					shareString = "完全公开";
				} else {
					// 设置部分公开
					shareIconView.setImageResource(R.drawable.limit_some_open);
					dormitoryPriviList = (ArrayList<AttributesItem>) tmpShares;
					shareString = "半公开";
				}
			} else {
				// Reached only with an empty list, since null was excluded above, so saving then
				// sends an empty shares string.
				dormitoryPriviList = (ArrayList<AttributesItem>) tmpShares;
				// 不公开
				shareIconView.setImageResource(R.drawable.limit_totally_close);
			}
			sharecontentTextView.setText(shareString);
		}
	}

	@Override
	protected void setRootView() {
		super.setRootView();
		setContentView(R.layout.activity_update_dormitory);
	}

	@Override
	protected void initWidght() {
		super.initWidght();
		setTitleBack(true, 0);
		setTitleName("修改宿舍");
		setTitleRightText("保存");
	}

	private void getSharesFromNet() {
		RequestParams params = new RequestParams();
		// Requests the share options for the "phone" type; the result only updates preferences and
		// does not touch this screen's views.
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
							JSONArray shares = response.getJSONObject("data").getJSONArray("shares");
							// The stored array always begins with a "p" entry, followed by each
							// server share reduced to its key and name.
							JSONArray mySharesArray = new JSONArray();
							JSONObject p = new JSONObject();
							p.put("key", "p");
							p.put("name", "不公开");
							mySharesArray.put(p);
							for (int i = 0; i < shares.length(); i++) {
								JSONObject jsonObject = shares.getJSONObject(i);
								JSONObject tempObj = new JSONObject();
								tempObj.put("key", jsonObject.get("key"));
								tempObj.put("name", jsonObject.get("name"));
								mySharesArray.put(tempObj);
							}
							PreferenceUtil.getInstance(getApplicationContext()).savePersistUser("shares_other_attributes", mySharesArray.toString());
						} else {
							// When the server result is not "1", its reason is only logged and the
							// stored options are left as they were.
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

	private void updataDataToNet() {
		RequestParams params = new RequestParams();
		String content = contactTypeContentTextView.getText().toString();
		// Without a list, no request is sent.
		if (content == null || dormitoryPriviList == null) {
			return;
		}
		params.put("dormitory", content);

		params.setNeedLogin(true);
		List<AttributesItem> selecteShares = new ArrayList<AttributesItem>();
		String shareStr = "";
		// Only items whose isSelect is true are sent; a selected "p" adds just a separator, so it
		// adds no id.
		for (AttributesItem item : dormitoryPriviList) {
			if (item.isSelect()) {
				if (item.getId().equals("p")) {
					shareStr += ",";
				} else {
					shareStr += item.getId() + ",";
				}
				selecteShares.add(item);
			}
		}
		// 去掉末尾的逗号
		if (shareStr.length() > 0) {
			// Worked example: selected "p" then "b" builds ",b,", which is trimmed to ",b"; a lone
			// "p" gives "," and then an empty string.
			shareStr = shareStr.substring(0, shareStr.length() - 1);
		}
		params.put("shares", shareStr);
		params.setNeedLogin(true);
		// The content and the joined shares go to the update URL in one request, and that request
		// needs login.
		SeuHttpClient.getClient().post(Urls.Update_User_Phone_URL, params, new SudyJsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				// Clearing the guard on failure lets the user press save again.
				clickable = true;
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// The guard is cleared before parsing, so a rejected result or a JSON error still
				// allows a retry.
				clickable = true;
				if (response != null) {
					try {
						if (response.getString("result").equals("1")) {
							toast("修改成功");
							Intent data = new Intent();
							// The caller receives the content under "dormitoryContent" and the
							// list under "listPreviliege", a key that differs from the incoming
							// extra's name.
							data.putExtra("dormitoryContent", contactTypeContentTextView.getText().toString());
							data.putExtra("listPreviliege", dormitoryPriviList);
							setResult(Activity.RESULT_OK, data);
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
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key presses are left to the superclass; back handling happens in onBackPressed.
		return super.onKeyDown(keyCode, event);
	}
}
