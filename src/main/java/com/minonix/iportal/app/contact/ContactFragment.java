/*
 * Shows a browsable organisation directory: a breadcrumb strip of departments above a list of the
 * current department's sub-departments and members, read from the local ORMLite database on a
 * background AsyncTask. For the shtvu client type it instead shows a web view on a fixed
 * address-list URL. Each navigation action changes currentDept and the departments stack, then
 * calls initData, which works out topOrgs and orgId and starts MyReadTask; its onPostExecute
 * refills data and calls render. Network sync runs through ContactUtilNew, and its result arrives
 * as a ContactInitCompleteEvent on the Otto bus, which the fragment receives only between onResume
 * and onPause.
 */
package com.minonix.iportal.app.contact;

import com.minonix.iportal.msg.ContactUserDetailActivity;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Subscribe;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyFragment;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.contact.ContactItem;
import com.minonix.iportal.db.contact.Department;
import com.minonix.iportal.db.user.DepartmentUser;
import com.minonix.iportal.db.user.User;
import com.minonix.iportal.events.BusProvider;
import com.minonix.iportal.event.ContactInitCompleteEvent;
import com.minonix.iportal.util.AlertDialogConfirmListener;
import com.minonix.iportal.util.AlertDialogUtil;
import com.minonix.iportal.util.ContactUtilNew;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.minonix.iportal.view.SeuWebView;
import com.minonix.iportal.util.SystemConfigUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.view.GifMovieView;
import com.minonix.iportal.view.HorizontalListView;
import com.minonix.iportal.app.contact.HorizontalListViewDeptAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ContactFragment extends SudyFragment {

	private SherlockFragmentActivity mCtx;
	private FrameLayout isShtvu;
	private LinearLayout isNotshtvu;
	private SeuWebView webView;
	private ListView listView;
	private HorizontalListView horizontallistview;
	private HorizontalListViewDeptAdapter deptAdapter;
	private ContactAdapter contactAdapter;
	/**
	 * Null means the root level, where the topOrgs id list picks the departments shown; it also
	 * gives the positionMap key, with 0 standing for the root.
	 */
	private Department currentDept;
	/**
	 * Breadcrumb stack shared with deptAdapter; the last element is the department being shown,
	 * and taps push onto it or truncate it.
	 */
	private List<Department> departments = new ArrayList<>();
	/**
	 * Shared with contactAdapter by reference, so onPostExecute clears and refills this same list
	 * instead of replacing it.
	 */
	private List<ContactItem> data = new ArrayList<>();

	private DBHelper dbHelper = null;
	private Dao<Department, Long> deptDao = null;
	private Dao<User, Long> userDao = null;
	/**
	 * Set when a sub-department is entered so that the next render scrolls the list to the top
	 * once.
	 */
	private boolean isIn = false;
	private long myId; // 用户id
	private long orgId; // 用户的组织ID
	private String idsNames;// 首页通讯录设置信息
	private String identity;// 判断是老师还是学生的标识
	private String topOrgs;// 顶层组织ID
	/**
	 * 0 lets the zyful client open the user's own department automatically at the root; MyReadTask
	 * sets it to 1 after doing so and refresh sets it back to 0.
	 */
	private int isrefresh = 0;// 判断是否已经刷新过
	/**
	 * Makes the retry dialog appear at most once per fragment instance, whichever path triggers
	 * it.
	 */
	private boolean hasShow = false;
	private static ContactFragment contactFragment;
	@SuppressLint("UseSparseArrays")
	private Map<Long, Integer> positionMap = new HashMap<>();
	/**
	 * Cleared when a department row is tapped and set again at the end of render, so further
	 * department taps are ignored while a load is running.
	 */
	private boolean isInitDone = true;
	private GifMovieView centerImageView, emptyView;
	private LinearLayout emptyLayout;

	public static ContactFragment newInstance() {
		contactFragment = new ContactFragment();
		return contactFragment;
	}

	/**
	 * Opens the helper lazily; onDestroy closes it and nulls the field, so a later call opens a
	 * new one.
	 */
	private DBHelper getHelper() {
		if (dbHelper == null) {
			dbHelper = DBHelper.getInstance(mCtx);
		}
		return dbHelper;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mCtx = (SherlockFragmentActivity) activity;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Non-shtvu clients start a network sync with the false flag before the view exists; its
		// outcome reaches onReciveChat later through the bus.
		if (Urls.TargetType != ConfigConstant.ClientType_shtvu) {
			ContactUtilNew.initContactFomeNet(mCtx, false);
		} else {
			// shtvu的actionbar设置
			initShtvuActionBar();
		}
		View _view = inflater.inflate(R.layout.activity_app_shtvu_contact, null);
		isNotshtvu = (LinearLayout) _view.findViewById(R.id.not_shtvu);
		isShtvu = (FrameLayout) _view.findViewById(R.id.isshtvu);

		User user = SeuMobileUtil.getCurrentUser();
		// Without a logged-in user the login screen is started and no view is returned.
		if (user == null) {
			SeuMobileUtil.startLoginActivityForResult(mCtx);
			return null;
		} else {
			myId = user.getId();
		}

		// shtvu
		webView = (SeuWebView) _view.findViewById(R.id.contact_fragment);
		if (Urls.TargetType == ConfigConstant.ClientType_shtvu) {
			isShtvu.setVisibility(View.VISIBLE);
			isNotshtvu.setVisibility(View.GONE);
			webView.loadUrl(Urls.Shtvu_AdressList_URL);
			return _view;
		} else {
			isShtvu.setVisibility(View.GONE);
			isNotshtvu.setVisibility(View.VISIBLE);
			myId = SeuMobileUtil.getCurrentUserId();
			idsNames = PreferenceUtil.getInstance(mCtx).queryPersistUserString(
					"general_contact");
			identity = SystemConfigUtil.getInstance(mCtx).getType();
			ContactActivity.fromType = 0;
			TextView _rootName = (TextView) _view
					.findViewById(R.id.rootorg_contact);
			_rootName.setOnClickListener(rootListener);
			listView = (ListView) _view.findViewById(R.id.listview_contact);
			horizontallistview = (HorizontalListView) _view
					.findViewById(R.id.horizontallistview_contact);
			// Must run before the isIniting check below, because it is what assigns
			// centerImageView.
			initActionBar(); // Actionbar
			if (!ContactUtilNew.isIniting) {
				centerImageView.setVisibility(View.GONE);
			}
			// contacts整体通讯录的初始化操作
			try {
				// MyReadTask is started before the adapters exist, but its onPostExecute runs on
				// the main thread only after onCreateView returns, so contactAdapter and
				// deptAdapter are set by then.
				initData();
			} catch (Exception e) {
				e.printStackTrace();
				SeuLogUtil.error(e);
			}
			initHorizontallistview();
			contactAdapter = new ContactAdapter(mCtx, data, idsNames, myId);
			listView.setAdapter(contactAdapter);
			listView.setOnItemClickListener(itemListerner);
			emptyView = (GifMovieView) _view
					.findViewById(R.id.contact_empty_view);
			emptyView.setMovieResource(R.drawable.iportal_loading);
			emptyLayout = (LinearLayout) _view
					.findViewById(R.id.contact_empty_layout);
			// The empty layout starts visible, showing the loading animation; render hides it once
			// data has rows.
			emptyLayout.setVisibility(View.VISIBLE);
			// A sync that failed before this view was built is reported here, because its error
			// event may have been sent while nothing was listening.
			if (ContactUtilNew.isErrorResult) {
				showDialog();
			}
			return _view;
		}

	}

	/**
	 * shtvu的ActionBar的初始化设置
	 */
	private void initShtvuActionBar() {
		ActionBar actionBar = activity.getSupportActionBar();
		actionBar.setCustomView(R.layout.actionbar_contact_fragment);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		TextView textView = (TextView) actionBar.getCustomView().findViewById(
				R.id.title_actionbar_base);
		textView.setText("通讯录");
	}

	@Subscribe
	public void onReciveChat(ContactInitCompleteEvent event) {
		if (event.msg.equals("ok")) {
			centerImageView.setVisibility(View.GONE);
			initData();
		} else if (event.msg.equals("error")) {
			showDialog();
		}
	}

	private void showDialog() {
		if (!hasShow) {
			// Confirm clears the error flag and restarts the sync with the true flag; cancel
			// clears the flag and shows whatever the database already holds.
			AlertDialogUtil.confirm(activity, new AlertDialogConfirmListener() {

				@Override
				public void onConfirm() {
					ContactUtilNew.isErrorResult = false;
					if (Urls.TargetType == ConfigConstant.ClientType_shtvu) {
						centerImageView.setVisibility(View.GONE);
					} else {
						centerImageView.setVisibility(View.VISIBLE);
					}
					ContactUtilNew.initContactFomeNet(mCtx, true);
				}

				@Override
				public void onCancel() {
					super.onCancel();
					ContactUtilNew.isErrorResult = false;
					initData();
				}

			}, new String[] { "网络原因更新通讯录失败，是否重试？" });
			hasShow = true;
		}
	}

	/**
	 * 水平的列表
	 */
	@SuppressLint("NewApi")
	private void initHorizontallistview() {
		// Adapter and fragment share the departments list, so changes to it appear after
		// notifyDataSetChanged.
		deptAdapter = new HorizontalListViewDeptAdapter(mCtx, departments);
		horizontallistview.setAdapter(deptAdapter);
		horizontallistview.setSelection(departments.size() - 1);
		horizontallistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long id) {
				// Truncates the stack to position + 1 entries, for example [A, B, C] tapped at 0
				// removes indexes 2 and 1, leaving [A] with A as currentDept.
				for (int i = departments.size() - 1; i > position; i--) {
					departments.remove(i);
				}
				horizontallistview.setSelection(departments.size() - 1);
				currentDept = departments.get(position);
				deptAdapter.notifyDataSetChanged();
				initData();
			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// topOrgs可以设置参与显示的部门
		topOrgs = PreferenceUtil.getInstance(mCtx)
				.queryPersistUserString("contact_toporgs");
		// For teachers the user's own department ids are appended with leading commas, for example
		// topOrgs "5" with rows for 7 and 9 gives "5,7,9"; they are appended only if the
		// preference was non-empty.
		if (Urls.ContactShowType == ConfigConstant.ContactShowType_Need && identity.equals("teacher")) {
			try {
				List<DepartmentUser> deptUsers = getHelper()
						.getDepartmentUserDao().queryBuilder().where()
						.eq("userId", myId).query();
				String _topOrgs = "";
				for (DepartmentUser deptUser : deptUsers) {
					_topOrgs = _topOrgs + "," + deptUser.getDeptId();
				}
				if (topOrgs.length() > 0) {
					topOrgs = topOrgs + _topOrgs;
				}
			} catch (Exception e) {
				SeuLogUtil.error(e);
			}
		}
		// On zyful, orgId is the department of the user's first DepartmentUser row; with no rows
		// it keeps its previous value.
		if (Urls.TargetType == ConfigConstant.ClientType_zyful) {
			try {
				List<DepartmentUser> deptUsers = getHelper()
						.getDepartmentUserDao().queryBuilder().where()
						.eq("userId", myId).query();
				if (deptUsers.size() > 0) {
					orgId = deptUsers.get(0).getDeptId();
				}
			} catch (Exception e) {
				SeuLogUtil.error(e);
			}
		}
		new MyReadTask().execute();
	}

	/**
	 * 
	 * @param departId
	 *            待比较的部门路径
	 * @param allDepartmentId
	 *            用户所在部门的全路径
	 * @return departId的每一级是否都与allDepartmentId对应的一级相同
	 */
	private boolean comparePath(final String departId,
			final String allDepartmentId) {
		// Splits both paths on '/' and compares segment by segment over the length of departId;
		// "1/2" against "1/2/5" gives true and "1/3" against "1/2/5" gives false.
		boolean isMatch = false;
		String strDummy = departId.trim();
		String strDept = allDepartmentId.trim();
		String splitor = "\\/";
		String[] spDummy = strDummy.split(splitor);
		String[] spString = strDept.split(splitor);
		for (int i = 0; i < spDummy.length; i++) {
			if (!spDummy[i].equals(spString[i])) {
				isMatch = false;
				break;
			} else {
				isMatch = true;
			}
		}
		return isMatch;

	}

	/**
	 * Runs after every read: it picks the empty-state animation, refreshes both adapters, restores
	 * or resets the scroll position and reopens navigation.
	 */
	private void render() {
		if (data == null || data.size() == 0) {
			if (!ContactUtilNew.isIniting) {
				emptyView.setMovieResource(R.drawable.no_person);
			} else {
				emptyView.setMovieResource(R.drawable.iportal_loading);
			}
		} else {
			emptyLayout.setVisibility(View.GONE);
		}
		contactAdapter.notifyDataSetChanged();
		deptAdapter.notifyDataSetChanged();
		// Restores the offset saved when the user left this department, for example on returning
		// via the breadcrumb; the entry is removed so it applies only once.
		if (positionMap.containsKey(currentDept == null ? 0 : currentDept
				.getId())) {
			listView.setSelectionFromTop(
					0,
					-positionMap.get(currentDept == null ? 0 : currentDept
							.getId()));
			positionMap.remove(currentDept == null ? 0 : currentDept.getId());
		}
		// A newly entered department always starts at the top, overriding the restore above.
		if (isIn) {
			listView.setSelection(0);
			isIn = false;
		}
		isInitDone = true;
	}

	private AdapterView.OnItemClickListener itemListerner = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ContactItem item = data.get(position);
			// Department rows drill down; any other row opens the person's detail screen.
			if (item.isDept()) {
				if (isInitDone) {
					isIn = true;
					isInitDone = false;
					if (data.size() > 0) {
						View v = listView.getChildAt(0);
						int position2 = listView.getFirstVisiblePosition();
						int top = v.getTop();
						// Assumes rows of equal height: with the first visible row at position 3,
						// height 100 and top -40, the offset is 40 + 300 = 340.
						int offsetY = -top + v.getHeight()
								* position2;
						// Saved under the department being left, not the one being entered.
						positionMap.put(currentDept == null ? 0 : currentDept
								.getId(), offsetY);
					}
					// Pushes the tapped department onto the breadcrumb and makes it current before
					// reloading.
					currentDept = item.convert2Department();
					departments.add(currentDept);
					horizontallistview.setSelection(departments.size() - 1);
					deptAdapter.notifyDataSetChanged();
					initData();
				}
			} else {
				Intent intent = new Intent(mCtx,
						ContactUserDetailActivity.class);
				intent.putExtra("fromType", "user");
				intent.putExtra("fromActivity", "ContactFragment");
				intent.putExtra("userName", data.get(position).getName());
				// The detail screen receives the contact's id under "user" and its display name
				// under "userName".
				intent.putExtra("user", data.get(position).getId());
				startActivityForResult(intent, SettingManager.ContactSomeOneDetailActivity_ForResult_1);
			}
		}

	};

	private View.OnClickListener rootListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Emptying the stack and nulling currentDept sends the next read back to the topOrgs
			// list.
			departments.clear();
			deptAdapter.notifyDataSetChanged();
			currentDept = null;
			initData();
		}
	};

	/**
	 * Wired to the left action-bar button, which shows a refresh icon rather than acting as back.
	 */
	private View.OnClickListener backListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			refresh();
		}
	};

	private View.OnClickListener rightListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mCtx, SearchContactActivity.class);
			// Search is scoped to the current department, or 0 at the root.
			intent.putExtra("deptId", currentDept != null ? currentDept.getId()
					: 0);
			startActivityForResult(intent, SettingManager.SearchContactActivity_ForResult);
		}
	};

	/**
	 * Builds the common custom action bar: left button refreshes, right button opens search, and
	 * the centre spinner shows sync progress.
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

		LinearLayout leftActionBar;
		RelativeLayout action_common_one;
		action_common_one = (RelativeLayout) view
				.findViewById(R.id.action_common_one);
		dynamicAddSkinView(action_common_one, "background",
				R.color.actionbar_bg_normal);
		leftActionBar = (LinearLayout) view
				.findViewById(R.id.left_actionbar_base);
		leftActionBar.setOnClickListener(backListener);
		ImageView leftImage = (ImageView) view
				.findViewById(R.id.leftFun_actionbar_base);
		leftImage.setImageDrawable(getResources().getDrawable(R.drawable.refresh));
		dynamicAddSkinView(leftActionBar, "background", R.drawable.app_bg);
		TextView textView = (TextView) view
				.findViewById(R.id.title_actionbar_base);
		textView.setText("通讯录");

		// The spinner is looked up in the activity's view tree rather than in the custom view.
		centerImageView = (GifMovieView) mCtx
				.findViewById(R.id.title_actionbar_icon_base);
		centerImageView.setMovieResource(R.drawable.loading);
		if (Urls.TargetType == ConfigConstant.ClientType_shtvu) {
			centerImageView.setVisibility(View.GONE);
		} else {
			centerImageView.setVisibility(View.VISIBLE);
		}
		GifMovieView right_image = (GifMovieView) view
				.findViewById(R.id.right_actionbar_icon_base);
		right_image.setImageDrawable(getResources().getDrawable(
				R.drawable.search));
		LinearLayout rightActionBar = (LinearLayout) view
				.findViewById(R.id.right_actionbar_base);
		rightActionBar.setOnClickListener(rightListener);
		dynamicAddSkinView(rightActionBar, "background", R.drawable.app_bg);
		// A bar setting of 0 switches to the alternate colour scheme and red icons.
		if (SettingManager.getInitBarNum(activity) == 0) {
			action_common_one.setBackgroundColor(getResources().getColor(
					R.color.suda_bg));
			leftActionBar.setBackgroundColor(getResources().getColor(
					R.color.suda_bg));
			leftImage.setImageResource(R.drawable.red_refresh);
			right_image.setImageResource(R.drawable.red_search);
			textView.setTextColor(getResources().getColor(
					R.color.actionbar_bg_normal));
			rightActionBar.setBackgroundColor(getResources().getColor(
					R.color.suda_bg));
		}

	}

	/**
	 * 刷新
	 */
	private void refresh() {
		// Also reachable before initActionBar has run, hence the null check.
		if (centerImageView != null) {
			if (Urls.TargetType == ConfigConstant.ClientType_shtvu) {
				centerImageView.setVisibility(View.GONE);
			} else {
				centerImageView.setVisibility(View.VISIBLE);
			}
		}
		// Returns to the root and re-arms the zyful auto-open; the data is reloaded when the
		// completion event for this sync arrives.
		currentDept = null;
		isrefresh = 0;
		ContactUtilNew.initContactFomeNet(mCtx, true);
	}

	public void onDestroy() {
		super.onDestroy();
		if (dbHelper != null) {
			dbHelper.close();
			dbHelper = null;
		}
	};

	/**
	 * Registering on resume means events sent while paused are missed; the isIniting check hides a
	 * spinner left over from a sync that ended meanwhile.
	 */
	public void onResume() {
		ImageLoader.getInstance().resume();
		BusProvider.getInstance().register(this);
		if (centerImageView != null && !ContactUtilNew.isIniting) {
			centerImageView.setVisibility(View.GONE);
		}
		super.onResume();
	}

	public void onPause() {
		// Unregistering here pairs with the register in onResume.
		ImageLoader.getInstance().pause();
		BusProvider.getInstance().unregister(this);
		super.onPause();
	}

	/**
	 * 后台读取当前部门下的子部门和人员
	 */
	class MyReadTask extends AsyncTask<Object, Integer, List<ContactItem>> {

		/**
		 * Written in doInBackground and read in onPostExecute; non-null only when the zyful
		 * auto-open matched a department.
		 */
		private Department autoDept;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(List<ContactItem> result) {
			if (result == null || result.size() == 0) {
				if (!ContactUtilNew.isIniting) {
					emptyView.setMovieResource(R.drawable.no_person);
				} else {
					emptyView.setMovieResource(R.drawable.iportal_loading);
				}
			}
			data.clear();
			data.addAll(result);
			render();
			// Replaces the breadcrumb with the matched department and starts a second read for its
			// contents, after the root list has already been rendered.
			if (autoDept != null) {
				departments.clear();// 清空部门列表
				departments.add(autoDept);// 把当前用户需要显示的组织部门加入列表
				currentDept = autoDept;// 更新下父部门id，方便加载二级菜单
				deptAdapter.notifyDataSetChanged();
				initData();// 使用父部门id加载二级菜单
			}
			super.onPostExecute(result);
		}

		@Override
		protected List<ContactItem> doInBackground(Object... params) {
			List<ContactItem> items = new ArrayList<ContactItem>();

			try {
				deptDao = getHelper().getDeptDao();
				QueryBuilder<Department, Long> builder = deptDao
						.queryBuilder();
				builder.orderBy("sort", true);
				Where<Department, Long> where = builder.where();
				// At the root the comma-separated topOrgs ids pick the departments; an empty
				// topOrgs returns no items, which render shows as empty.
				if (currentDept == null) {
					if (topOrgs.length() > 0) {
						where.in("id", (Object[]) topOrgs.split(","));
					} else {
						return items;
					}
				} else {
					where.eq("parentDeptId", currentDept.getId());
				}
				List<Department> depts = where.query(); // 部门信息
				// 拿到默认显示部门的id
				if (Urls.TargetType == ConfigConstant.ClientType_zyful && currentDept == null
						&& isrefresh == 0) {
					// 先给当前用户定个位
					Where<Department, Long> whereNow = builder.where();
					// orgId comes from the user's first DepartmentUser row in initData. If no
					// department has that id, usedepts is empty and no department is opened.
					whereNow.in("id", orgId);
					List<Department> usedepts = whereNow.query();
					String selefdept = usedepts.size() > 0 ? usedepts.get(0).getPath() : null;
					mathc: {
						for (Department dept : depts) {
							if (selefdept == null || !comparePath(dept.getPath(), selefdept)) {
								continue;
							} else {
								// The chosen department is opened in onPostExecute on the main
								// thread, which also starts a second read task for it.
								autoDept = dept;
								isrefresh = 1;
								break mathc;
							}
						}
					}

				}
				System.out.println(builder.toString());
				for (Department dept : depts) {
					items.add(new ContactItem(dept));
				}
				// Members are listed only inside a department; the root shows departments alone.
				if (currentDept != null) {
					userDao = getHelper().getUserDao();
					GenericRawResults<String[]> users;
					// Members keep the server order of du.sort when server sorting is on or the
					// client is shtvu or zyful; otherwise they are ordered by user id.
					if (Urls.SortByServer == ConfigConstant.SortByServer_Yes || Urls.TargetType == ConfigConstant.ClientType_shtvu
							|| Urls.TargetType == ConfigConstant.ClientType_zyful) {
						users = userDao
								.queryRaw(
										"select u.id,u.userName,u.iconUrl,u.hasPhoto,u.sex, u.mobilePhone, u.isActivated from t_m_user u join t_m_dept_user du on u.id=du.userId where deptId=? order by du.sort",
										currentDept.getId() + "");
					} else
						users = userDao
								.queryRaw(
										"select u.id,u.userName,u.iconUrl,u.hasPhoto,u.sex, u.mobilePhone, u.isActivated from t_m_user u join t_m_dept_user du on u.id=du.userId where deptId=? order by u.id",
										currentDept.getId() + "");
					for (Iterator<String[]> iter = users.iterator(); iter
							.hasNext();) {
						// Columns arrive as strings in the SELECT order; hasPhoto and isActivated
						// are true only for the value 1.
						String[] result = iter.next();
						User user = new User();
						user.setId(Long.parseLong(result[0]));
						user.setUserName(result[1]);
						user.setIconUrl(result[2]);
						user.setHasPhoto(Integer.parseInt(result[3]) == 1);
						user.setSex(result[4]);
						user.setMobilePhone(result[5]);
						user.setActivated(Integer.parseInt(result[6]) == 1);
						items.add(new ContactItem(user));
					}
					// Closes the raw results once all rows have been turned into items.
					users.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				SeuLogUtil.error(e);
			}
			return items;
		}
	}

}
