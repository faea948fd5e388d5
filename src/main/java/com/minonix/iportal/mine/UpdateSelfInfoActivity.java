/*
 * Edits or creates one contact entry (phone, mail or other contact) in the user's profile,
 * including its type label, its value and who may see it. onCreate reads the entry and its kind
 * from the launching Intent before the views are configured. When the kind is known, it also
 * fetches the allowed type names and visibility options from the server and caches them in
 * preferences. Picking a type or visibility opens SelectTypeSharePopupWindow, and the chosen
 * values come back through onActivityResult into the shared item. Save or a confirmed back press
 * validates the input, then posts it, and a successful reply finishes with RESULT_OK.
 */
package com.minonix.iportal.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.mine.contact.AttributesItem;
import com.minonix.iportal.mine.contact.ContactSomeOneItem;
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
import com.minonix.iportal.util.constant.ConfigConstant;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateSelfInfoActivity extends SudyActivity {

	/**
	 * Text views for the type caption, the chosen type name, the visibility label and the delete
	 * action.
	 */
	private TextView contactTypeTextView, contactTypeContentTextView,
			sharecontentTextView, deleteContactTextView;
	private EditText contactContentEditText;
	private ImageView typeArrowView, shareArrowView, shareIconView;
	private LinearLayout typeLayout, shareLayout;
	/**
	 * The entry being edited, shared by every listener, the validator and the request builders; it
	 * stays null when adding until the type list arrives.
	 */
	private ContactSomeOneItem item;
	/**
	 * Contact kind from the Intent extra "type"; "phone", "mail" and "im" are the values the code
	 * branches on.
	 */
	private String fromType;
	/**
	 * Blocks a second save while an update request is in flight; it is reset when that request
	 * fails or returns a non-null response.
	 */
	private boolean clickable = true;
	/**
	 * oldContent, oldName and oldShare are snapshots taken in initData, which exitActivity
	 * compares against to detect unsaved edits.
	 */
	private String oldContent = "";
	private String oldName = "";
	/**
	 * Serialized type list read back after it is written to preferences; the type picker and the
	 * type arrow are blocked when it equals the empty string.
	 */
	String typesSharedPreferences;// 文本分享的类型存本地
	private List<AttributesItem> oldShare = new ArrayList<AttributesItem>();
	/**
	 * Never reset once set, so a later check that finds no difference still triggers the save
	 * prompt.
	 */
	private boolean isDataChange = false;
	private TextView titleNameTv;

	@Override
	protected void setRootView() {
		super.setRootView();
		this.setContentView(R.layout.activity_update_selfinfo);
	}

	@Override
	protected void initWidght() {
		super.initWidght();
		setTitleBack(true, 0);
		setTitleRightText("保存");

		titleNameTv = (TextView) this.findViewById(R.id.title_name);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Hides the keyboard before submit so the shake animation and toasts from validation are
		// visible.
		if (v.getId() == R.id.title_rightTv) {//点击了保存
			SoftInputUtil.hideSoftInput(v);
			submit();
			return;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initData must run first because initView and initActionBar read fromType and item.
		initData();
		initView();
		// Without a kind the type and visibility lists cannot be requested.
		if (fromType != null) {
			getTypesSharesFromNet();
		}
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		contactTypeTextView = (TextView) findViewById(R.id.contact_type_textview);
		deleteContactTextView = (TextView) findViewById(R.id.delete_textview);
		deleteContactTextView.setOnClickListener(deleteContactListener);
		typeLayout = (LinearLayout) findViewById(R.id.updateselfino_type_layout);// 类型的布局（对象）
		typeLayout.setOnClickListener(selectTypeListener);
		shareLayout = (LinearLayout) findViewById(R.id.updateselfino_share_layout);// 信息分享的布局
		shareLayout.setOnClickListener(selectShareListener);
		contactTypeContentTextView = (TextView) findViewById(R.id.phone_type_content_textview);// 类型
		sharecontentTextView = (TextView) findViewById(R.id.share_content_textview);// 分享
		contactContentEditText = (EditText) findViewById(R.id.contact_content_edittext);
		contactContentEditText.setOnClickListener(tipListener);
		typeArrowView = (ImageView) findViewById(R.id.updatecotact_arrow_view);
		shareArrowView = (ImageView) findViewById(R.id.share_arrow_view);
		shareIconView = (ImageView) findViewById(R.id.share_icon_view);
		// Runs after findViewById because it changes deleteContactTextView's visibility.
		initActionBar();// 初始化actionbar

		if (fromType != null) {
			if ("phone".equals(fromType)) {
				contactTypeTextView.setText("电话");
				deleteContactTextView.setText("删除电话");
				contactContentEditText.setHint("请输入您的电话");
			} else if ("mail".equals(fromType)) {
				contactTypeTextView.setText("邮箱");
				deleteContactTextView.setText("删除邮箱");
				contactContentEditText.setHint("请输入您的邮箱");
			} else if ("im".equals(fromType)) {
				contactTypeTextView.setText("号码");
				deleteContactTextView.setText("删除其他联系方式");
				contactContentEditText.setHint("请输入其他联系方式");
			}
		}

		/**
		 * 判断是标准还是自定义
		 */
		if (item != null) {
			// Extra entries let both type and visibility be changed; for other entries only
			// visibility may change, and only when isCanUpdateShare allows it.
			if (item.isExtra()) {
				typeArrowView.setVisibility(View.VISIBLE);
				shareArrowView.setVisibility(View.VISIBLE);
			} else {
				if (!this.item.isCanUpdateShare()) {
					shareArrowView.setVisibility(View.INVISIBLE);
				} else {
					shareArrowView.setVisibility(View.VISIBLE);
				}
				// Outside the seu client type, content that cannot be updated is made
				// non-focusable rather than disabled, so clicks still reach tipListener and show
				// the explanation.
				if(Urls.TargetType != ConfigConstant.ClientType_seu){
					if(!this.item.isCanUpdateContent()){
						contactContentEditText.setFocusable(false);
						contactContentEditText.setFocusableInTouchMode(false);
					}else{
						contactContentEditText.setEnabled(true);
					}
				}else{
					contactContentEditText.setEnabled(true);
				}
				typeArrowView.setVisibility(View.INVISIBLE);
			}
			if (item.getContent() != null) {
				contactContentEditText.setText(item.getContent());
				if (item.getContent() != null) {
					contactContentEditText.setSelection(item.getContent().length());
				}
			}
			if (item.getName() != null) {
				contactTypeContentTextView.setText(item.getName());
				// In the seu client type the two default entries are locked by their display name
				// and get a hint that explains why.
				if(Urls.TargetType == ConfigConstant.ClientType_seu){
					if(item.getName().equals("默认手机")){
						contactContentEditText.setEnabled(false);
						contactContentEditText.setHint("默认手机无法修改");
					}else if(item.getName().equals("默认邮箱")){
						contactContentEditText.setEnabled(false);
						contactContentEditText.setHint("默认邮箱无法修改");
					}
				}
			}
			// Visibility label from the permission ids: a single "p" means not public, a single
			// "a" means fully public, and anything else (for example ids "a" and "b", or an empty
			// list) is shown as partly public.
			String share = "不公开";
			if (item.getPermission().size() == 1
					&& "p".equals(item.getPermission().get(0).getId())) {
				shareIconView.setImageResource(R.drawable.limit_totally_close);
			} else if (item.getPermission().size() == 1
					&& "a".equals(item.getPermission().get(0).getId())) {
				shareIconView.setImageResource(R.drawable.limit_totally_open);
				share = "完全公开";
			} else {
				shareIconView.setImageResource(R.drawable.limit_some_open);
				share = "半公开";
			}
			sharecontentTextView.setText(share);
		} else {
			// When adding, the entry starts as not public, and both arrows stay visible until the
			// type request finishes.
			shareIconView.setImageResource(R.drawable.limit_totally_close);
			sharecontentTextView.setText("不公开");
			typeArrowView.setVisibility(View.VISIBLE);//箭头先显示，网络请求后没有类型时隐藏
			shareArrowView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		Intent intent = getIntent();
		fromType = intent.getStringExtra("type");
		// The snapshot is copied element by element into oldShare, so a later setPermission on
		// item does not change the baseline.
		if (intent.getSerializableExtra("contactsome") != null) {
			item = (ContactSomeOneItem) intent.getSerializableExtra("contactsome");
			oldContent = item.getContent() == null ? "" : item.getContent();
			oldName = item.getName() == null ? "" : item.getName();
			oldShare.addAll(item.getPermission());
		}

	}

	/**
	 * 设置标题栏
	 */
	private void initActionBar() {
		if (fromType != null) {
			if ("phone".equals(fromType)) {
				if (item == null) {
					titleNameTv.setText("添加联系电话");
				} else {
					titleNameTv.setText("修改联系电话");
				}
			} else if ("mail".equals(fromType)) {
				if (item == null) {
					titleNameTv.setText("添加邮箱");
				} else {
					titleNameTv.setText("修改邮箱");
				}
			} else if ("im".equals(fromType)) {
				if (item == null) {
					titleNameTv.setText("添加其他联系方式");
				} else {
					titleNameTv.setText("修改其他联系方式");
				}
			}
		}
		// Deletion is only offered for existing extra entries; standard entries get a greyed,
		// disabled and hidden control.
		if (item == null) {
			deleteContactTextView.setVisibility(View.GONE);
		} else {
			if (!item.isExtra()) {
				deleteContactTextView.setVisibility(View.GONE);
				deleteContactTextView.setTextColor(this.getResources().getColor(R.color.fun_window_pressed));
				deleteContactTextView.setEnabled(false);
			} else {
				deleteContactTextView.setVisibility(View.VISIBLE);
				deleteContactTextView.setEnabled(true);
			}
		}
	}

	/**
	 * 标题栏右边的保存事件
	 */
	private void submit() {
		// Validation comes first and also copies the edited text into item, even when it then
		// rejects it.
		if (checkChangeShake()) {
			return;
		}
		if (item == null || fromType == null) {
			toast("请检查您的网络");
			return;
		}
		if (!clickable) {
			return;
		}
		// Cleared here and set back by the update callbacks, which turns repeated taps into no-ops
		// until the server answers.
		clickable = false;
		updataDataToNet();//跟新网络
	}

	@Override
	public void onBackPressed() {
		exitActivity();
	}

	/**
	 * 退出页面
	 */
	private void exitActivity() {
		// With no entry there is nothing to compare, so the screen closes without asking.
		if (item == null) {
			finish();
			return;
		}
		String content = contactContentEditText.getText().toString();
		if (!oldContent.equals(content)) {
			isDataChange = true;
		}
		String name = contactTypeContentTextView.getText().toString();
		// The name is only compared when an original name existed, so a name filled in from the
		// type list for a new entry does not count as an edit.
		if (oldName.length() > 0 && !oldName.equals(name)) {
			isDataChange = true;
		}
		// 分享属性有改变
		List<AttributesItem> shareAttr = item.getPermission() == null ? new ArrayList<AttributesItem>()
				: item.getPermission();
		// Visibility counts as changed when the sizes differ or an old element is missing from the
		// current list; membership uses AttributesItem's equals.
		if (oldShare.size() == shareAttr.size()) {
			for (AttributesItem i : oldShare) {
				if (!shareAttr.contains(i)) {
					isDataChange = true;
					break;
				}
			}
		} else {
			isDataChange = true;
		}
		if (isDataChange) {
			AlertDialogUtil.confirm(activity, new AlertDialogConfirmListener() {
				@Override
				public void onConfirm() {
					// Saving from the dialog runs the full validation; if it fails, the user stays
					// on the screen with the shake and toast shown.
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
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker leaves the current type and visibility untouched.
		if(resultCode != RESULT_OK){
			return;
		}
		if (requestCode == SettingManager.SelectTypePopupWindow_Type_ForResult) {
			if (data != null) {
				if (data.getStringExtra("typeSelect") != null
						&& !"".equals(data.getStringExtra("typeSelect"))) {
					contactTypeContentTextView.setText(data.getStringExtra("typeSelect"));
					// Updates both the label and item, because updataDataToNet reads the name from
					// the label while exitActivity compares the label text.
					item.setName(data.getStringExtra("typeSelect"));
				}
			}
		} else if (requestCode == SettingManager.SelectTypePopupWindow_Share_ForResult) {//选择信息分享返回的值
			if (data != null) {
				if (data.getSerializableExtra("sharesSelect") != null) {
					List<AttributesItem> shareSelect = (List<AttributesItem>) data
							.getSerializableExtra("sharesSelect");
					String share = "";
					// Uses the same mapping as initView, and stores the new list in item so the
					// next save and the exit check see it.
					if (shareSelect.size() == 1
							&& "p".equals(shareSelect.get(0).getId())) {
						shareIconView
								.setImageResource(R.drawable.limit_totally_close);
						share = "不公开";
						item.setPermission(shareSelect);
					} else if (shareSelect.size() == 1
							&& "a".equals(shareSelect.get(0).getId())) {
						shareIconView
								.setImageResource(R.drawable.limit_totally_open);
						share = "完全公开";
						item.setPermission(shareSelect);
					} else {
						shareIconView
								.setImageResource(R.drawable.limit_some_open);
						share = "半公开";
						item.setPermission(shareSelect);
					}
					sharecontentTextView.setText(share);
				}
			}
		}
	}

	/**
	 * 通过网络请求加载电子档案的文本分享归类与（类型）信息分享属性
	 */
	private void getTypesSharesFromNet() {
		// Writes null under the type key before the request and reads the key back, so the arrow
		// and picker checks see this value until the reply arrives.
		PreferenceUtil.getInstance(getApplicationContext()).savePersistUser(
				"types_other_attributes", null);//存放文本分享的类型
		typesSharedPreferences = PreferenceUtil.getInstance(getApplicationContext()).queryPersistUserString("types_other_attributes");
		RequestParams params = new RequestParams();
		params.put("type", fromType);
		params.setNeedLogin(true);
		SeuHttpClient.getClient().post(Urls.FindUserAttributeAuth_URL, params,
				new SudyJsonHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						// On failure the type arrow is only hidden if the stored value equals the
						// empty string.
						if ("".equals(typesSharedPreferences)) {
							typeArrowView.setVisibility(View.INVISIBLE);
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						if (response != null) {
							try {
								if (response.getString("result")
										.equals("1")) {
									JSONObject rtn = response
											.getJSONObject("data");
									JSONArray types = rtn.getJSONArray("types");
									JSONArray savetypes = new JSONArray();
									for (int i = 0; i < types.length(); i++) {
										JSONObject json = types.getJSONObject(i);
										// Each cached type keeps only its name and allowDel flag.
										JSONObject emptyArray = new JSONObject();
										emptyArray.put("name", json.get("name"));
										emptyArray.put("allowDel", json.get("allowDel"));
										savetypes.put(emptyArray);
										// When adding, the first type returned seeds a new item
										// with a fresh UUID id and empty content, and its name is
										// shown as the type.
										if (i == 0 && item == null) {//新建时用第一个类型生成item
											item = new ContactSomeOneItem();
											item.setId(SeuUtil.getUUID());
											item.setName(json.get("name").toString());
											item.setContent("");
											item.setDataChangeFlag(true);//对电子档案进行了数据的修改和添加
											contactTypeContentTextView.setText(item.getName());
										}
									}//for循环结束
									// checkLimit returns true only for a length of
									// Integer.MAX_VALUE, so for any real list the "自定义" custom
									// type is appended with allowDel "0".
									if(!checkLimit(types.length())){
										// 在底部添加一个“自定义”
										JSONObject emptyArray = new JSONObject();
										emptyArray.put("name", "自定义");
										emptyArray.put("allowDel", "0");
										savetypes.put(emptyArray);
									}
									PreferenceUtil.getInstance(getApplicationContext())
											.savePersistUser("types_other_attributes", savetypes.toString());
									//取出来再看一遍
									typesSharedPreferences = PreferenceUtil.getInstance(getApplicationContext()).queryPersistUserString("types_other_attributes");
									if ("".equals(typesSharedPreferences)) {
										typeArrowView.setVisibility(View.INVISIBLE);
									}
									//接下来就是对于信息属性的操作
									JSONArray shares = rtn.getJSONArray("shares");
									JSONArray saveshares = new JSONArray();
									//先加一个不公开放到最前面
									JSONObject emptyArray = new JSONObject();
									emptyArray.put("key", "p");
									emptyArray.put("name", "不公开");
									saveshares.put(emptyArray);
									for (int i = 0; i < shares.length(); i++) {
										JSONObject sha = shares.getJSONObject(i);
										JSONObject em = new JSONObject();
										em.put("key", sha.get("key"));
										em.put("name",sha.get("name"));
										saveshares.put(em);
									}
									PreferenceUtil.getInstance(getApplicationContext()).savePersistUser("shares_other_attributes", saveshares.toString());
								} else {
									SeuLogUtil.error(TAG, response.getString("reason"));
								}
							} catch (JSONException e) {
								SeuLogUtil.error(e);
							}
						}
						// The base handler is called after this handler's own processing,
						// including the error branch.
						super.onSuccess(statusCode, headers, response);
					}
				});
	}

	/**
	 * 除移联系方式请求
	 */
	private void deleteContactNet() {
		RequestParams params = new RequestParams();
		params.put("type", fromType);
		// The server identifies the entry by its kind and item id.
		params.put("attriId", item.getId());
		params.setNeedLogin(true);
		SeuHttpClient.getClient().post(Urls.DeleteUserSelfDefinAttribute_URL, params,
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
								if (response.getString("result")
										.equals("1")) {
									// RESULT_OK lets the opening screen know the list changed; a
									// result other than "1" only logs the reason and keeps the
									// screen open.
									setResult(RESULT_OK);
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

	private View.OnClickListener selectTypeListener = new View.OnClickListener() {
		// 选择类型
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getApplicationContext(),
					SelectTypeSharePopupWindow.class);
			// The Intent is built first, but nothing starts unless item is extra, the type list is
			// not the empty string and the kind is known.
			if (item == null) {
				return;
			}
			if (!item.isExtra()) {
			return;
			}
			if ("".equals(typesSharedPreferences)) {
				return;
			}
			if (fromType == null) {
				return;
			}
			intent.putExtra("typeSelect", item.getName());
			intent.putExtra("fromType", fromType);
			// option 1 asks the popup for type selection; the answer comes back as "typeSelect".
			intent.putExtra("option", 1);
			startActivityForResult(intent, SettingManager.SelectTypePopupWindow_Type_ForResult);
		}
	};

	private View.OnClickListener selectShareListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getApplicationContext(),
					SelectTypeSharePopupWindow.class);
			if (item == null || fromType == null) {
				return;
			}
			// Standard entries can still open the visibility picker when isCanUpdateShare allows
			// it.
			if (!item.isExtra() && !item.isCanUpdateShare()) {
				return;
			}
			// The current permission list is passed so the popup can preselect it; option 2 means
			// visibility selection.
			intent.putExtra("shares", (Serializable) item.getPermission());
			intent.putExtra("fromType", fromType);
			intent.putExtra("option", 2);
			startActivityForResult(intent, SettingManager.SelectTypePopupWindow_Share_ForResult);
		}
	};

	private View.OnClickListener deleteContactListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The control is only visible for extra entries, so this is a second guard before the
			// confirmation dialog.
			if (!item.isExtra()) {
				return;
			}
			if (fromType == null) {
				return;
			}
			AlertDialogUtil.confirm(activity, new AlertDialogConfirmListener() {

				@Override
				public void onConfirm() {
					deleteContactNet();
				}
			},false,  "确认删除？");
		}
	};

	/**
	 * 检查更改的数据是否合法
	 */
	private boolean checkChangeShake() {
		// Returns true when the input is rejected, and false when it may be sent; a missing item
		// is left for submit to handle.
		if (item == null) {
			return false;
		}
		item.setContent(contactContentEditText.getText().toString());
		// The 255-character limit applies to every kind before any format rule.
		if(contactContentEditText.getText().toString().length() > 255){
			toast("长度超出最大限制");
			AnimationUtil.shakeForLeftRight(contactContentEditText);
			return true;
		}
		// Extra phone entries must not be empty; standard ones may be empty but must still match a
		// format when filled.
		if ("phone".equals(fromType)) {//电话
			if (item.isExtra()) {//自定义项不能为空
				if (item.getContent() == null
						|| item.getContent().trim().equals("")) {
					AnimationUtil.shakeForLeftRight(contactContentEditText);
					toast("内容不能为空");
					return true;
				} else if (contactTypeContentTextView.getText()
						.equals("手机")) {
					if (item.getContent().trim()
							.startsWith("+")) {
						// With a leading plus, 12 to 14 digits must follow, for example
						// "+8613800000000" (13 digits); without it, exactly 11 digits are
						// required.
						if (!item.getContent().trim()
								.matches("^\\+\\d{12,14}$")) {
							AnimationUtil.shakeForLeftRight(contactContentEditText);
							toast("内容格式不合法");
							return true;
						}
					} else {
						if (!item.getContent().trim()
								.matches("^\\d{11}$")) {
							AnimationUtil.shakeForLeftRight(contactContentEditText);
							toast("内容格式不合法");
							return true;
						}
					}
				} else if (!item.getContent().trim()
						.matches("^(\\d|\\+)\\d(\\d|(-)?)+\\d$")) {
					AnimationUtil.shakeForLeftRight(contactContentEditText);
					toast("内容格式不合法");
					return true;
				}
			} else {
				if (item.getContent() == null
						|| item.getContent().trim().equals("")) {
					// 非自定义项允许为空
				} else {
					// The standard entry with id "mobilePhone" (any case) gets the mobile rules
					// and other standard numbers get the general rule.
					if ("mobilePhone".equalsIgnoreCase(item.getId())) {//默认手机
						if (item.getContent().trim()
								.startsWith("+")) {
							if (!item.getContent().trim()
									.matches("^\\+\\d{12,14}$")) {
								AnimationUtil.shakeForLeftRight(contactContentEditText);
								toast("内容格式不合法");
								return true;
							}
						} else {
							if (!item.getContent().trim()
									.matches("^\\d{11}$")) {
								AnimationUtil.shakeForLeftRight(contactContentEditText);
								toast("内容格式不合法");
								return true;
							}
						}
					} else {
						if (!item.getContent().trim()
								.matches("^(\\d|\\+)\\d(\\d|(-)?)+\\d$")) {
							AnimationUtil.shakeForLeftRight(contactContentEditText);
							toast("内容格式不合法");
							return true;
						}
					}
				}
			}
		} else if ("mail".equals(fromType)) {//电邮箱
			// Mail uses the same empty-value policy as phone, and the address check is done by
			// SeuUtil.isEmailAddress.
			if (item.isExtra()) {
				if (item.getContent() == null
						|| item.getContent().trim().equals(
						"")) {
					toast("内容不能为空");
					AnimationUtil.shakeForLeftRight(contactContentEditText);
					return true;
				} else if (!SeuUtil.isEmailAddress(item
						.getContent().trim())) {
					AnimationUtil.shakeForLeftRight(contactContentEditText);
					toast("内容格式不合法");
					return true;
				}
			} else {
				if (item.getContent() == null
						|| item.getContent().trim().equals("")) {
					// 非自定义项允许为空
				} else if (!SeuUtil.isEmailAddress(item
						.getContent().trim())) {
					AnimationUtil.shakeForLeftRight(contactContentEditText);
					toast("内容格式不合法");
					return true;
				}
			}
		} else if ("im".equals(fromType)) {//其他方式
			// Other contacts must never be empty, whether extra or standard.
			if (item.getContent() == null
					|| item.getContent().trim().equals("")) {
				AnimationUtil.shakeForLeftRight(contactContentEditText);
				toast("内容不能为空");
				return true;
			}
			// Only a type named "qq" (any case) also requires the value to pass SeuUtil.isDigtal.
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

	/**
	 * 提交修改的数据
	 */
	private void updataDataToNet() {
		//默认邮箱或默认手机同时更新本地用户信息
		if(item.getId().equalsIgnoreCase("email")){
			// The local user record is updated before the request is sent, so it changes even if
			// the server later rejects the save.
			SeuMobileUtil.updateUser("email", item.getContent());
		}
		if(item.getId().equalsIgnoreCase("mobilePhone")){
			SeuMobileUtil.updateUser("mobilePhone", item.getContent());
		}

		RequestParams params = new RequestParams();
		params.put("type", fromType);
		JSONObject json = new JSONObject();
		try {
			json.put("id", item.getId());
			// Name and value are taken from the views; the name matches item after
			// onActivityResult, and the value was copied into item by checkChangeShake.
			json.put("name", contactTypeContentTextView.getText()
					.toString());
			json.put("value", contactContentEditText.getText()
					.toString());
			JSONArray shareAttrs = new JSONArray();
			if (item.getPermission() != null) {
				for (AttributesItem attr : item.getPermission()) {
					if (attr != null) {
						// The not-public id "p" is sent as an empty string and other ids are sent
						// as they are, so permissions ["p"] become shares [""] and ["a"] become
						// ["a"].
						if (attr.getId().equals("p")) {
							shareAttrs.put("");
						} else {
							shareAttrs.put(attr.getId());
						}
					}
				}
			}
			json.put("shares", shareAttrs);
		} catch (JSONException e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
		// The entry is sent as one JSON string in the "content" parameter.
		params.put("content", json.toString());
		params.setNeedLogin(true);
		SeuHttpClient.getClient().post(Urls.UpdateUserAttribute_URL, params,
				new SudyJsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						clickable = true;
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						if (null != response) {
							// Re-enabled before the result is parsed, so a rejected save can be
							// retried; a null response leaves the guard closed.
							clickable = true;
							try {
								if (response.getString("result").equals("1")) {
									toast("保存成功");
									UpdateSelfInfoActivity.this.setResult(RESULT_OK);
									finish();
								} else {
									// The server's reason is both shown and logged, and the screen
									// stays open for correction.
									toast(response.getString("reason"));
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

	private View.OnClickListener tipListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (item == null) {
				return;
			}
			// Shows the server-provided explanation only when the field was made non-focusable in
			// initView and the tip is not empty.
			if(Urls.TargetType != ConfigConstant.ClientType_seu && !item.isCanUpdateContent()){
				if(item.getCannotUpdateContentTip() != null && !"".equalsIgnoreCase(item.getCannotUpdateContentTip())){
					AlertDialogUtil.alert(activity, null, item.getCannotUpdateContentTip());
				}
			}
		}
	};

	/**
	 * Reports whether the type list has no limit; only a length of exactly Integer.MAX_VALUE
	 * yields true, which suppresses the custom type entry.
	 */
	private boolean checkLimit(int saveLength) {
		boolean ability = true;
		if (saveLength == Integer.MAX_VALUE) {//无限制
			ability = true;
		} else {
			ability = false;
		}
		return ability;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
