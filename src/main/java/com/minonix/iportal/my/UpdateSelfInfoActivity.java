/*
 * Edits or adds one contact attribute of the current user: a phone number, mail address or other
 * contact method, picked by the "type" intent extra and shown with its type label and sharing
 * level. onCreate reads the intent, builds the views from the passed item, then posts to the
 * attribute-auth URL, which caches the allowed types and shares in PreferenceUtil and, when
 * adding, creates a new item from the first type. The type and share rows open
 * SelectTypeSharePopupWindow, and onActivityResult writes the picks back into the shared item.
 * Saving validates through checkChangeShake before updataDataToNet posts the JSON; leaving
 * compares the item with the snapshot taken in initData and offers to save if anything differs.
 */
package com.minonix.iportal.my;

import com.minonix.iportal.mine.SelectTypeSharePopupWindow;
import com.minonix.iportal.mine.contact.AttributesItem;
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
import com.minonix.iportal.mine.contact.ContactSomeOneItem;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.util.AlertDialogConfirmListener;
import com.minonix.iportal.util.AlertDialogUtil;
import com.minonix.iportal.util.AnimationUtil;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.SeuUtil;
import com.minonix.iportal.util.SoftInputUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.view.GifMovieView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateSelfInfoActivity extends SudyActivity {

	private TextView contactTypeTextView;
	private TextView deleteContactTextView;
	private EditText contactContentEditText;
	private TextView contactTypeContentTextView;
	private TextView sharecontentTextView;
	private ImageView shareIconView;
	private LinearLayout typeLayout;
	private ImageView typeArrowView;
	private ImageView shareArrowView;
	private LinearLayout shareLayout;

	/**
	 * Holds the "type" extra, checked in this class against "phone", "mail" and "im"; when it is
	 * null no request is sent and the pickers, delete and save all return early.
	 */
	private String fromType;
	/**
	 * Cleared when an update request starts and set again in the request callbacks, so repeated
	 * taps on save cannot post the same update twice while one is in flight.
	 */
	private boolean clickable = true;
	/**
	 * Cached string of allowed types read back after getTypesSharesFromNet writes it; the type
	 * picker refuses to open while it equals the empty string.
	 */
	String typesSharedPreferences;
	private ContactSomeOneItem item;
	/**
	 * oldContent, oldName and oldShare are the state of the item when the screen opened;
	 * exitActivity compares the current fields with them to decide whether to ask about saving.
	 */
	private String oldContent = "";
	private String oldName = "";

	/**
	 * Holds the entries of the original permission list rather than the list itself, so replacing
	 * the item's list in onActivityResult leaves this snapshot as it was.
	 */
	private List<AttributesItem> oldShare = new ArrayList<AttributesItem>();

	private OnClickListener rightListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			SoftInputUtil.hideSoftInput(v);
			submit();
		}

	};

	private OnClickListener backListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			SoftInputUtil.hideSoftInput(v);
			exitActivity();
		}
	};

	/**
	 * Only ever set to true, so once exitActivity finds a change the prompt keeps appearing on
	 * later exits.
	 */
	private boolean isDataChange = false;

	private OnClickListener selectTypeListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Dispatch to popup
			Intent intent = new Intent(getApplicationContext(),
					SelectTypeSharePopupWindow.class);
			// Only custom (extra) items may change their type, and only once a type list is cached
			// and the contact kind is known; otherwise the tap does nothing.
			if (!(item != null && item.isExtra())
					|| "".equals(typesSharedPreferences) || fromType == null)
				return;

			intent.putExtra("typeSelect", item.getName());
			intent.putExtra("fromType", fromType);
			intent.putExtra("option", 1);
			startActivityForResult(intent, SettingManager.SelectTypePopupWindow_Type_ForResult);
		}

	};

	private OnClickListener selectShareListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Dispatch to popup
			Intent intent = new Intent(getApplicationContext(),
					SelectTypeSharePopupWindow.class);

			// A non-custom item may edit its sharing only when the server marked it as
			// share-editable; a new item created from the type list is not extra, so it follows
			// the same rule.
			if (item == null || fromType == null
					|| (!item.isExtra() && !item.isCanUpdateShare())) { // 非自定义项，不能编辑共享
				return;
			}

			// The current permission list is sent so the popup can preselect it; the cast requires
			// the list to be Serializable to fit in the intent.
			intent.putExtra("shares", (Serializable) item.getPermission());

			intent.putExtra("fromType", fromType);
			intent.putExtra("option", 2);
			startActivityForResult(intent, SettingManager.SelectTypePopupWindow_Share_ForResult);

		}

	};

	private OnClickListener deleteContactListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Delete is offered only for custom items, and the server call runs only after the
			// user confirms the dialog.
			if (!item.isExtra() || fromType == null)
				return;

			AlertDialogUtil.confirm(activity,
					new AlertDialogConfirmListener() {

						@Override
						public void onConfirm() {
							deleteContactNet();
						}

					}, false, "确认删除？");
		}

	};

	private OnClickListener tipListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Tapping the read-only content field explains why it cannot be edited, but only when
			// the item is locked for content and carries a non-empty tip.
			if (item != null
					&& !item.isCanUpdateContent()
					&& item.getCannotUpdateContentTip() != null
					&& !"".equalsIgnoreCase(item.getCannotUpdateContentTip())) {
				AlertDialogUtil.alert(activity, null,
						item.getCannotUpdateContentTip());
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initData runs first so that fromType and item are set before initView and initActionBar
		// choose labels, arrows and button states from them.
		initData();
		initView(savedInstanceState);
		if (fromType != null) {
			getTypesSharesFromNet();
		}
	}

	@SuppressWarnings("deprecation")
	private void initView(Bundle savedInstanceState) {

		// The superclass onCreate is called here rather than in onCreate, so it still runs before
		// setContentView and every findViewById below.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_selfinfo);
		contactTypeTextView = (TextView) findViewById(R.id.contact_type_textview);
		deleteContactTextView = (TextView) findViewById(R.id.delete_textview);
		deleteContactTextView.setOnClickListener(deleteContactListener);
		typeLayout = (LinearLayout) findViewById(R.id.updateselfino_type_layout);
		typeLayout.setOnClickListener(selectTypeListener);
		shareLayout = (LinearLayout) findViewById(R.id.updateselfino_share_layout);
		shareLayout.setOnClickListener(selectShareListener);
		contactTypeContentTextView = (TextView) findViewById(R.id.phone_type_content_textview);
		sharecontentTextView = (TextView) findViewById(R.id.share_content_textview);
		contactContentEditText = (EditText) findViewById(R.id.contact_content_edittext);
		contactContentEditText.setOnClickListener(tipListener);

		typeArrowView = (ImageView) findViewById(R.id.updatecotact_arrow_view);
		shareArrowView = (ImageView) findViewById(R.id.share_arrow_view);
		shareIconView = (ImageView) findViewById(R.id.share_icon_view);

		initActionBar();

		if (fromType != null) {
			if ("phone".equals(fromType))// phone
			{
				contactTypeTextView.setText("电话");
				deleteContactTextView.setText("删除电话");
				contactContentEditText.setHint("请输入您的电话");
			} else if ("mail".equals(fromType))// mail
			{
				contactTypeTextView.setText("邮箱");
				deleteContactTextView.setText("删除邮箱");
				contactContentEditText.setHint("请输入您的邮箱");
			} else if ("im".equals(fromType))// 其他联系方式
			{
				contactTypeTextView.setText("号码");
				deleteContactTextView.setText("删除其他联系方式");
				contactContentEditText.setHint("请输入其他联系方式");
			}
		}

		// Custom items show both arrows; for other items each arrow and the content field follow
		// the server's can-update flags, and the type arrow is hidden.
		if (item != null) {
			if (item.isExtra()) {
				typeArrowView.setVisibility(View.VISIBLE);
				shareArrowView.setVisibility(View.VISIBLE);
			} else {
				if (!item.isCanUpdateShare()) { // 官方不能编辑共享
					shareArrowView.setVisibility(View.INVISIBLE);
				} else { // 官方可编辑共享
					shareArrowView.setVisibility(View.VISIBLE);
				}

				if (!item.isCanUpdateContent()) { // 官方不能编辑内容
					// Turning off focus rather than disabling the field keeps click events
					// reaching tipListener, which explains why the value is locked.
					contactContentEditText.setFocusable(false);
					contactContentEditText.setFocusableInTouchMode(false);
				} else { // 官方可编辑内容
					contactContentEditText.setEnabled(true);
				}

				typeArrowView.setVisibility(View.INVISIBLE);
			}

			// The cursor is placed after the last character so typing continues at the end of the
			// existing value.
			if (item.getContent() != null) {
				contactContentEditText.setText(item.getContent());
				if (item.getContent() != null) {
					contactContentEditText.setSelection(item.getContent()
							.length());
				}
			}
			if (item.getName() != null) {
				contactTypeContentTextView.setText(item.getName());
			}
			// share
			String shareStr;
			// The share label follows the permission list: a single entry with id "p" reads as not
			// public, a single "a" as fully public, anything else as partly public; for example
			// the list [a, x] has two entries and so shows the partly-open icon.
			if (item.getPermission().size() == 1
					&& "p".equals(item.getPermission()
							.get(0).getId())) {
				shareIconView.setImageResource(R.drawable.limit_totally_close);
				shareStr = "不公开";
			} else if (item.getPermission().size() == 1
					&& "a".equals(item.getPermission()
							.get(0).getId())) {
				shareIconView.setImageResource(R.drawable.limit_totally_open);
				shareStr = "完全公开";
			} else {
				shareIconView.setImageResource(R.drawable.limit_some_open);
				shareStr = "半公开";
			}
			sharecontentTextView.setText(shareStr);

		} else {
			// With no item yet (adding a new contact) the sharing starts as not public and both
			// pickers look tappable, though their listeners still wait for the item built in
			// getTypesSharesFromNet.
			shareIconView.setImageResource(R.drawable.limit_totally_close);
			sharecontentTextView.setText("不公开");

			typeArrowView.setVisibility(View.VISIBLE);
			shareArrowView.setVisibility(View.VISIBLE);
		}

	}

	private void initData() {
		Intent intent = getIntent();
		fromType = intent.getStringExtra("type");
		// The item is taken from the "contactsome" extra only when present; a missing extra means
		// a new contact is being added.
		if (intent.getSerializableExtra("contactsome") != null) {
			item = (ContactSomeOneItem) intent
					.getSerializableExtra("contactsome");
			oldContent = item.getContent();
			oldName = item.getName() == null ? "" : item.getName();
			// A null name is stored as "" so exitActivity can call length() on it; an empty old
			// name also turns off the name-change test there.
			oldShare.addAll(item.getPermission());
		}
	}

	@SuppressWarnings("deprecation")
	private void initActionBar() {

		ActionBar actionBar = activity.getSupportActionBar();
		actionBar.setCustomView(R.layout.actionbar_common_one);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(false);// up键是否显示
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);// logo是否显示
		actionBar.setDisplayShowTitleEnabled(false);// 标题是否显示
		View actionBarView = actionBar.getCustomView();
		RelativeLayout action_common_one = (RelativeLayout) actionBarView
				.findViewById(R.id.action_common_one);
		dynamicAddSkinEnableView(action_common_one, "background",
				R.color.actionbar_bg_normal);

		LinearLayout leftActionBar = (LinearLayout) actionBarView
				.findViewById(R.id.left_actionbar_base);
		leftActionBar.setOnClickListener(backListener);
		dynamicAddSkinEnableView(leftActionBar, "background", R.drawable.app_bg);

		TextView centerText = (TextView) actionBarView
				.findViewById(R.id.title_actionbar_base);
		centerText.setText("我");
		// The title reads "add" or "modify" depending on whether an item was passed; it is set
		// before the network call, so a new contact keeps the add title after its item is created.
		if (fromType != null) {
			if ("phone".equals(fromType))// phone
			{

				if (item == null) {
					centerText.setText("添加联系电话");
				} else {
					centerText.setText("修改联系电话");
				}

			} else if ("mail".equals(fromType))// mail
			{

				if (item == null) {
					centerText.setText("添加邮箱");
				} else {
					centerText.setText("修改邮箱");
				}

			} else if ("im".equals(fromType))// 其他联系方式
			{

				if (item == null) {
					centerText.setText("添加其他联系方式");
				} else {
					centerText.setText("修改其他联系方式");
				}

			}
		}
		// The delete button is hidden when adding, shown greyed and disabled for non-custom items,
		// and enabled only for custom ones.
		if (item == null) {
			deleteContactTextView.setVisibility(View.GONE);
		} else if (!item.isExtra()) { // 非自定义项，删除按钮禁用
			deleteContactTextView.setVisibility(View.VISIBLE);
			deleteContactTextView
					.setTextColor(getResources().getColor(
							R.color.fun_window_pressed));
			deleteContactTextView.setEnabled(false);
		} else {
			deleteContactTextView.setVisibility(View.VISIBLE);
			deleteContactTextView.setEnabled(true);
		}

		TextView rightTtext = (TextView) actionBarView
				.findViewById(R.id.right_actionbar_text_base);
		rightTtext.setText("保存");
		GifMovieView gifMovieView = (GifMovieView) actionBarView
				.findViewById(R.id.right_actionbar_icon_base);
		gifMovieView.setImageDrawable(getResources()
				.getDrawable(R.drawable.app_bg));

		LinearLayout rightActionBar = (LinearLayout) actionBarView
				.findViewById(R.id.right_actionbar_base);
		rightActionBar.setOnClickListener(rightListener);
		dynamicAddSkinEnableView(rightActionBar, "background", R.drawable.app_bg);

		// When SettingManager.getInitBarNum returns 0 the action bar switches to the alternate
		// colour set and back icon instead of the default skin.
		if (SettingManager.getInitBarNum(activity) == 0) {
			leftActionBar.setBackgroundColor(getResources().getColor(
					R.color.suda_bg));
			rightActionBar.setBackgroundColor(getResources().getColor(
					R.color.suda_bg));

			centerText.setTextColor(getResources().getColor(
					R.color.actionbar_bg_normal));

			rightTtext.setTextColor(getResources()
					.getColor(R.color.actionbar_bg_normal));

			ImageView leftImage = (ImageView) findViewById(R.id.leftFun_actionbar_base);
			leftImage.setImageDrawable(getResources().getDrawable(
					R.drawable.red_back));

			gifMovieView.setImageDrawable(getResources().getDrawable(
					R.color.suda_bg));

			action_common_one.setBackgroundColor(getResources().getColor(
					R.color.suda_bg));
		}
	}

	private void submit() {
		// Validation comes first because checkChangeShake also copies the typed text into the
		// item; a failure shakes the field, shows a toast and stops the save.
		if (checkChangeShake())
			return;
		if (!(item != null && fromType != null)) {
			toast("请检查您的网络");
			return;
		}

		// A second tap while a request is pending is ignored until a callback sets clickable back
		// to true.
		if (clickable) {
			clickable = false;
			updataDataToNet();
		}

	}

	@Override
	public void onBackPressed() {
		exitActivity();
	}

	private void exitActivity() {

		// Without an item there is nothing to compare, so the screen closes at once without
		// prompting.
		if (item == null) {
			finish();
			return;
		}

		// A null original content counts as "", so an untouched empty field is not reported as a
		// change.
		String content = contactContentEditText.getText().toString();
		if (!content.equals(oldContent == null ? "" : oldContent))
			isDataChange = true;

		String type = contactTypeContentTextView.getText().toString();
		if (oldName.length() > 0 && !oldName.equals(type))
			isDataChange = true;

		List<AttributesItem> shares = item.getPermission();
		if (shares == null) {
			shares = new ArrayList<AttributesItem>();
		}

		// Permissions differ if the counts differ or any original entry is missing from the
		// current list, using AttributesItem equality for contains.
		if (oldShare.size() != shares.size()) {
			isDataChange = true;
		} else {
			for (AttributesItem item : oldShare) {
				if (!shares.contains(item)) {
					isDataChange = true;
					break;
				}
			}
		}

		// Confirming calls submit, which may stop on validation and keep the screen open;
		// cancelling closes without saving.
		if (isDataChange) {
			AlertDialogUtil.confirm(activity,
					new AlertDialogConfirmListener() {

						@Override
						public void onConfirm() {
							submit();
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled pickers leave the item unchanged.
		if (resultCode == RESULT_OK) {
			// Only a non-empty type name is applied; it updates both the label and the item name,
			// which updataDataToNet reads back from the label.
			if (requestCode == SettingManager.SelectTypePopupWindow_Type_ForResult)
			{
				if (data != null && data.getStringExtra("typeSelect") != null
						&& !"".equals(data.getStringExtra("typeSelect"))) {
					contactTypeContentTextView.setText(data
							.getStringExtra("typeSelect"));
					item.setName(data.getStringExtra("typeSelect"));
				}
			} else if (requestCode == SettingManager.SelectTypePopupWindow_Share_ForResult) {
				if (data == null || data.getSerializableExtra("sharesSelect") == null) {
					return;
				}
				List<AttributesItem> selectedShares = (List<AttributesItem>) data
						.getSerializableExtra("sharesSelect");

				String shareStr = null;
				// The same one-entry rules as in initView pick the icon and label, and in every
				// case the picked list replaces the item's permissions.
				if (selectedShares.size() == 1
						&& "p".equals(selectedShares.get(0)
								.getId())) {
					shareIconView
							.setImageResource(R.drawable.limit_totally_close);
					shareStr = "不公开";
					item.setPermission(selectedShares);
				} else if (selectedShares.size() == 1
						&& "a".equals(selectedShares.get(0)
								.getId())) {
					shareIconView
							.setImageResource(R.drawable.limit_totally_open);
					shareStr = "完全公开";
					item.setPermission(selectedShares);
				} else {
					shareIconView
							.setImageResource(R.drawable.limit_some_open);
					shareStr = "半公开";
					item.setPermission(selectedShares);
				}

				sharecontentTextView.setText(shareStr);
			}
		}

	}

	private void getTypesSharesFromNet() {

		// The cached type list is cleared before it is read and refetched, so until the response
		// arrives typesSharedPreferences holds whatever the cleared value reads back as.
		PreferenceUtil.getInstance(getApplicationContext())
				.savePersistUser("types_other_attributes", null);
		typesSharedPreferences = PreferenceUtil.getInstance(
				getApplicationContext()).queryPersistUserString(
				"types_other_attributes");

		RequestParams params = new RequestParams();
		params.put("type", fromType);
		params.setNeedLogin(true);
		SeuHttpClient.getClient().post(
				Urls.FindUserAttributeAuth_URL, params,
				new SudyJsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						if ("".equals(typesSharedPreferences)) {
							typeArrowView.setVisibility(View.INVISIBLE);
						}

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						if (response != null) {

							try {
								// Only a result of "1" is processed; any other result only logs
								// the server's "reason", and a malformed body is caught as a
								// JSONException and logged.
								if (response.getString("result").equals("1")) {
									JSONObject obj = null;
									obj = response.getJSONObject("data");

									JSONArray typesJArray = obj
											.getJSONArray("types");
									JSONArray typesPreferenceJArray = new JSONArray();
									for (int i = 0; i < typesJArray.length(); i++) {
										JSONObject typesJObj = typesJArray
												.getJSONObject(i);
										JSONObject typesPreferenceJObj = new JSONObject();
										typesPreferenceJObj.put("name",
												typesJObj.get("name"));
										typesPreferenceJObj.put("allowDel",
												typesJObj.get("allowDel"));
										typesPreferenceJArray
												.put(typesPreferenceJObj);
										// When adding, the first type returned becomes the
										// default: a new item with a fresh UUID, empty content and
										// its data-change flag set, shown at once in the type
										// label.
										if (i == 0 && item == null) { // 新增时默认选中第一项
											item = new ContactSomeOneItem();
											item.setId(SeuUtil.getUUID());
											item.setName(typesJObj.get("name")
													.toString());
											item.setContent("");
											item.setDataChangeFlag(true);
											contactTypeContentTextView
													.setText(item.getName());
										}
									}

									// checkLimit is true only when the count equals
									// Integer.MAX_VALUE, so for example with 3 server types a
									// custom entry with allowDel "0" is added as the fourth.
									if (!checkLimit(typesJArray.length())) {
										JSONObject typesPreferenceJObj = new JSONObject();
										typesPreferenceJObj.put("name", "自定义");
										typesPreferenceJObj
												.put("allowDel", "0");
										typesPreferenceJArray
												.put(typesPreferenceJObj);
									}
									PreferenceUtil
											.getInstance(
													getApplicationContext())
											.savePersistUser(
													"types_other_attributes",
													typesPreferenceJArray
															.toString());
									typesSharedPreferences = PreferenceUtil
											.getInstance(
													getApplicationContext())
											.queryPersistUserString(
													"types_other_attributes");

									// If the stored types read back as empty, the type arrow is
									// hidden to show the row cannot be picked.
									if ("".equals(typesSharedPreferences)) { // 如果没有数据，则类型选择不让点击
										typeArrowView
												.setVisibility(View.INVISIBLE);
									}

									// 过滤共享信息
									JSONArray sharesJArray = obj
											.getJSONArray("shares");
									JSONArray sharesPreferenceJArray = new JSONArray();
									// The cached share list always starts with the not-public
									// entry with key "p", followed by the server's shares in their
									// order.
									JSONObject sharesPreferenceJObj1 = new JSONObject();
									sharesPreferenceJObj1.put("key",
											"p");
									sharesPreferenceJObj1.put("name", "不公开");
									sharesPreferenceJArray
											.put(sharesPreferenceJObj1);
									for (int i = 0; i < sharesJArray.length(); i++) {

										JSONObject sharesJObj = sharesJArray
												.getJSONObject(i);
										JSONObject sharesPreferenceJObj = new JSONObject();
										sharesPreferenceJObj.put("key",
												sharesJObj.get("key"));
										sharesPreferenceJObj.put("name",
												sharesJObj.get("name"));
										sharesPreferenceJArray
												.put(sharesPreferenceJObj);
									}
									PreferenceUtil
											.getInstance(
													getApplicationContext())
											.savePersistUser(
													"shares_other_attributes",
													sharesPreferenceJArray
															.toString());

								} else {
									SeuLogUtil.error(TAG, response
											.getString("reason"));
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

	private void deleteContactNet() {
		RequestParams params = new RequestParams();
		params.put("type", fromType);
		params.put("attriId", item.getId());
		params.setNeedLogin(true);
		SeuHttpClient.getClient().post(
				Urls.DeleteUserSelfDefinAttribute_URL, params,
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
								// Only a result of "1" sets RESULT_OK and closes the screen; any
								// other answer is logged and the screen stays open.
								if (response.getString("result").equals("1")) {
									setResult(RESULT_OK);
									finish();
								} else {
									SeuLogUtil.error(TAG, response
											.getString("reason"));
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
	 * 检查输入内容是否合法
	 * 
	 * @return 内容不合法时返回 true
	 */
	private boolean checkChangeShake() {
		// Returns true when the input is rejected. With no item there is nothing to check and the
		// save is then stopped by submit instead.
		if (item == null)
			return false;
		// The typed text is copied into the item before any check, so the checks below and the
		// direct updates in updataDataToNet use the current input.
		item.setContent(contactContentEditText.getText().toString());
		// The 255-character limit applies to every contact kind before the kind-specific checks.
		if (contactContentEditText.getText().toString().length() > 255) {
			toast("长度超出最大限制");
			AnimationUtil.shakeForLeftRight(contactContentEditText);
			return true;
		}

		if ("phone".equals(fromType))// phone
		{
			if (item.isExtra()) { // 自定义项校验
				if (item.getContent() == null || item.getContent().trim().equals("")) {
					AnimationUtil.shakeForLeftRight(contactContentEditText);
					toast("内容不能为空");
					return true;
				} else {
					// For custom phone entries, the mobile rules apply only when the type label
					// reads "手机"; other labels use the general number pattern.
					if (contactTypeContentTextView.getText().equals("手机")) {
						// With a leading "+" the value must be "+" plus 12 to 14 digits, for
						// example "+123456789012"; without it exactly 11 digits are required.
						if (item.getContent().trim().startsWith("+")) {
							if (!item.getContent().trim()
									.matches("^\\+\\d{12,14}$")) {
								AnimationUtil
										.shakeForLeftRight(contactContentEditText);
								toast("内容格式不合法");
								return true;
							}
						} else {
							if (!item.getContent().trim()
									.matches("^\\d{11}$")) {
								AnimationUtil
										.shakeForLeftRight(contactContentEditText);
								toast("内容格式不合法");
								return true;
							}
						}
					} else {
						// The general pattern allows a leading digit or "+", then digits with
						// optional single hyphens, ending in a digit: "0512-6788" passes, while
						// "12a4" or "123-" fails.
						if (!item.getContent().trim()
								.matches("^(\\d|\\+)\\d(\\d|(-)?)+\\d$")) {
							AnimationUtil
									.shakeForLeftRight(contactContentEditText);
							toast("内容格式不合法");
							return true;
						}
					}
				}
			} else { // 非自定义项校验
				// A non-custom phone field may be left empty, which passes validation; only a
				// non-empty value is format-checked.
				if (item.getContent() == null || item.getContent().trim().equals("")) {
					return false;
				} else {
					// For non-custom items the mobile rules are chosen by the item id
					// "mobilePhone" instead of by the type label.
					if ("mobilePhone".equalsIgnoreCase(item
							.getId())) {
						if (item.getContent().trim().startsWith("+")) {
							if (!item.getContent().trim()
									.matches("^\\+\\d{12,14}$")) {
								AnimationUtil
										.shakeForLeftRight(contactContentEditText);
								toast("内容格式不合法");
								return true;
							}
						} else {
							if (!item.getContent().trim()
									.matches("^\\d{11}$")) {
								AnimationUtil
										.shakeForLeftRight(contactContentEditText);
								toast("内容格式不合法");
								return true;
							}
						}
					} else {
						if (!item.getContent().trim()
								.matches("^(\\d|\\+)\\d(\\d|(-)?)+\\d$")) {
							AnimationUtil
									.shakeForLeftRight(contactContentEditText);
							toast("内容格式不合法");
							return true;
						}
					}
				}
			}

		} else if ("mail".equals(fromType)) {// mail
			if (item.isExtra()) {// 自定义项校验
				if (item.getContent() == null || item.getContent().trim().equals("")) {
					toast("内容不能为空");
					AnimationUtil.shakeForLeftRight(contactContentEditText);
					return true;
				}
				if (!SeuUtil.isEmailAddress(item.getContent().trim())) {
					AnimationUtil.shakeForLeftRight(contactContentEditText);
					toast("内容格式不合法");
					return true;
				}
			} else { // 非自定义项校验
				// Non-custom mail fields may be empty, while custom ones must be non-empty; any
				// non-empty value must pass SeuUtil.isEmailAddress.
				if (item.getContent() != null
						&& !item.getContent().trim().equals("")) {
					if (!SeuUtil.isEmailAddress(item.getContent().trim())) {
						AnimationUtil.shakeForLeftRight(contactContentEditText);
						toast("内容格式不合法");
						return true;
					}
				}
			}
		} else if ("im".equals(fromType)) {// 其他联系方式
			if (item.getContent() == null || item.getContent().trim().equals("")) {
				AnimationUtil.shakeForLeftRight(contactContentEditText);
				toast("内容不能为空");
				return true;
			}
			// Other contact methods must never be empty, and one named "qq" in any letter case
			// must also pass SeuUtil.isDigtal.
			if (item.getName().equalsIgnoreCase("qq")) {
				if (!SeuUtil.isDigtal(item.getContent().trim())) {
					AnimationUtil.shakeForLeftRight(contactContentEditText);
					toast("内容格式不合法");
					return true;
				}
			}
		}
		return false;
	}

	private void updataDataToNet() {
		// For the ids "email" and "mobilePhone" the value is also passed to
		// SeuMobileUtil.updateUser before the request, using the content set in checkChangeShake.
		if (item.getId().equalsIgnoreCase("email")) {
			SeuMobileUtil.updateUser("email",
					item.getContent());
		}
		if (item.getId().equalsIgnoreCase("mobilePhone")) {
			SeuMobileUtil
					.updateUser("mobilePhone",
							item.getContent());
		}

		RequestParams params = new RequestParams();
		params.put("type", fromType);

		JSONObject obj = new JSONObject();
		try {
			obj.put("id", item.getId());
			obj.put("name", contactTypeContentTextView.getText().toString());
			obj.put("value", contactContentEditText.getText().toString());
			// Share ids are copied in order, skipping null entries, with "p" sent as an empty
			// string: [p] becomes [""] and [x, y] stays ["x", "y"].
			JSONArray sharesArray = new JSONArray();
			if (item.getPermission() != null) {
				for (AttributesItem item : item.getPermission()) {
					if (item != null) {
						if (item.getId().equals("p")) {
							sharesArray.put("");
						} else {
							sharesArray.put(item.getId());
						}
					}
				}
			}
			obj.put("shares", sharesArray);
		} catch (JSONException e1) {
			e1.printStackTrace();
			SeuLogUtil.error(e1);
		}
		params.put("content", obj.toString());

		params.setNeedLogin(true);
		SeuHttpClient.getClient().post(
				Urls.UpdateUserAttribute_URL, params,
				new SudyJsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);

						// On failure the flag is reset so the user can try saving again.
						clickable = true;
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						if (response != null) {
							// Only a result of "1" reports success, sets RESULT_OK and closes;
							// other results are logged and the screen stays open for another try.
							clickable = true;
							try {
								if (response.getString("result").equals("1")) {
									toast("保存成功");
									setResult(RESULT_OK);
									finish();
								} else {
									SeuLogUtil.error(TAG, response
											.getString("reason"));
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
	 * Returns true only when length equals Integer.MAX_VALUE; the caller adds the custom type
	 * entry whenever this is false.
	 */
	private boolean checkLimit(int length) {
		int MAX_NUM = Integer.MAX_VALUE;

		if (length == MAX_NUM) {
			return true;
		} else {
			return false;
		}

	}
}
