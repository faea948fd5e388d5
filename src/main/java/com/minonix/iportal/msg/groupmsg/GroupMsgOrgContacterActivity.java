/*
 * Lets the user browse an organization tree of departments and people, and add group-message
 * recipients to the shared selection list GroupMsgSelectReceiverActivity.dataOption. Root
 * departments come from a network call, which also indexes every returned department by its parent
 * in orgsMap. Opening a department shows its child departments from orgsMap plus its users. Users
 * come from the local database when the department is stored there with permission, otherwise
 * through the paged getUserFromNet. Navigation happens in place: count tracks depth,
 * currentParentParentIds keeps the chain of parents, and map caches each visited department's rows
 * so going back restores them without refetching. After every load, rows are marked added when
 * they or their parent department are already selected, and head pictures are fetched in the
 * background into resultMap.
 */
package com.minonix.iportal.msg.groupmsg;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.j256.ormlite.dao.GenericRawResults;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.contact.ContactItem;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.contact.Department;
import com.minonix.iportal.db.user.User;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.ShowHeadResult;
import com.minonix.iportal.util.ShowHeadUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.view.xlistview.XListView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import cz.msebera.android.httpclient.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 群消息组织机构选择收信人Activity
 */
@SuppressLint("UseSparseArrays")
public class GroupMsgOrgContacterActivity extends SudyActivity implements XListView.IXListViewListener {

	private XListView orgContacterLsitview;
	private GroupMessageOrgContacterAdapter adapter;
	/**
	 * Rows currently shown; the adapter holds this same list object, so it must only be cleared
	 * and refilled, never reassigned.
	 */
	private List<ContactItem> data = new ArrayList<ContactItem>();

	/**
	 * Id of the department whose contents are shown; 0 is the virtual root that holds the top
	 * departments.
	 */
	private long currentParentId = 0;
	/**
	 * Parent of currentParentId; together with currentParentParentIds it lets exitActivity step
	 * back up one level.
	 */
	private long currentParentParentId = 0;
	/**
	 * Next page to request from the server; while it is 1, a load also prepends the cached child
	 * departments before the users.
	 */
	private long page = 1;
	private long pageSize = 10;
	/**
	 * Navigation depth: 1 at the root, plus one per opened department, and onRefresh uses it to
	 * tell the root from a department.
	 */
	private int count = 0;
	private DBHelper dbHelper;
	/**
	 * Snapshot of the rows last shown for each department id, read back when a department is
	 * reopened or when going back.
	 */
	private Map<Long, List<ContactItem>> map = new HashMap<Long, List<ContactItem>>();
	/**
	 * Stack of parent ids, one pushed per opened department and one popped per step back.
	 */
	private List<Long> currentParentParentIds = new ArrayList<Long>();
	/**
	 * Head-picture lookups by user id, filled by queryHeadResultTask and read in getView.
	 */
	private Map<Long, ShowHeadResult> resultMap = new HashMap<Long, ShowHeadResult>();
	/**
	 * Kept so exitActivity can cancel a running lookup; task1 serves the local-database path and
	 * task2 the network path.
	 */
	private queryHeadResultTask queryHeadResultTask1;
	private queryHeadResultTask queryHeadResultTask2;
	public boolean initRootDept = false;
	/**
	 * Child departments keyed by parent id, built only from the organization response; top
	 * departments are stored under 0.
	 */
	public Map<Long, List<ContactItem>> orgsMap = new HashMap<Long, List<ContactItem>>();
	/**
	 * Permission of each opened department, recorded on click and checked by getUserFromNet before
	 * it calls the server.
	 */
	private Map<Long,Boolean> permMap = new HashMap<Long, Boolean>();

	/**
	 * Lazily fetches the shared DBHelper on first use.
	 */
	private DBHelper getHelper() {
		if (dbHelper == null)
			dbHelper = DBHelper.getInstance(this);

		return dbHelper;
	}

	@Override
	protected void onResume() {
		super.onResume();
		ImageLoader.getInstance().resume();
		// Recomputes each row's added flag from the selection, so rows removed from the selection
		// elsewhere are unmarked. Ids match only between two users or between two departments,
		// because a user and a department may share an id.
		if (GroupMsgSelectReceiverActivity.dataOption != null && data != null
				&& data.size() > 0) {
			for (ContactItem item : data) {
				boolean flag = false;
				for (ContactItem item1 : GroupMsgSelectReceiverActivity.dataOption) {
					if (item1.getId() == item.getId() && !item1.isDept()
							&& !item.isDept())
						flag = true;
					if (item1.getId() == item.getId() && item1.isDept()
							&& item.isDept())
						flag = true;
				}
				item.setAdd(flag);
			}
		}
		// Users whose parent department is itself selected count as added.
		if (data != null && data.size() > 0) {
			for (ContactItem item : data) {
				if (!item.isDept()) {
					long id = item.getParentDeptId();
					boolean flag = contain(id,
							GroupMsgSelectReceiverActivity.dataOption);
					if (flag) {
						item.setAdd(true);
					}
				}
			}
		}

		adapter.notifyDataSetChanged();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receiver_org);
		initActionBar();
		// The root has no permission, so getUserFromNet at the root only shows cached departments.
		permMap.put(0l, false);

		orgContacterLsitview = (XListView) findViewById(R.id.org_contacter_lsitview);
		adapter = new GroupMessageOrgContacterAdapter(this, data);
		orgContacterLsitview.setAdapter(adapter);
		orgContacterLsitview.setXListViewListener(this);
		orgContacterLsitview.setPullRefreshEnable(true);
		orgContacterLsitview.setOnItemClickListener(itemClicklistener);

		// Starts the depth at 1 for the root level.
		count = count + 1;
		
		// Without a logged-in user the screen closes. After a state restore, loading is left to
		// onRestoreInstanceState.
		User user = SeuMobileUtil.getCurrentUser();
		if(null==user)
			finish();
		else if (savedInstanceState == null)
			initData();
	}
	
	@Override
	public void onBackPressed() {
		exitActivity();
	}

	/**
	 * Goes up one level, or closes the screen when already at the root. Example: returning from a
	 * first-level department drops count from 2 to 1, rows come from map under 0 (the root
	 * snapshot), the stack loses its only entry, and both ids end at 0.
	 */
	public void exitActivity() {
		if (queryHeadResultTask1 != null) {
			if (queryHeadResultTask1.getStatus() == AsyncTask.Status.RUNNING)
				queryHeadResultTask1.cancel(true);// async cannel
		}
		if (queryHeadResultTask2 != null) {
			if (queryHeadResultTask2.getStatus() == AsyncTask.Status.RUNNING)
				queryHeadResultTask2.cancel(true);// async cannel
		}
		// Any running head lookup is cancelled first so it doesn't repaint rows of the level being
		// left.
		count = count - 1;
		if (count != 0) {
			data.clear();
			adapter.notifyDataSetChanged();
			int userCount = 0;
			// Restores the parent's cached rows, counting users to rebuild the paging state.
			for (ContactItem item : map.get(currentParentParentId)) {
				data.add(item);
				if (!item.isDept())
					userCount++;
			}
			// The next page follows the cached user count. With a PageSize of 10, 20 users give
			// page 3 and load-more on; 15 give page 3 and load-more off; 0 gives page 1 and
			// load-more off.
			if (userCount % SettingManager.PageSize == 0l)
				page = userCount / SettingManager.PageSize + 1;
			else
				page = userCount / SettingManager.PageSize + 2;
			// 判断是否显示加载更多，有加载更多时才能显示加载更多
			if (userCount == 0) {
				orgContacterLsitview.setPullLoadEnable(false);
			} else if (userCount % SettingManager.PageSize < SettingManager.PageSize
					&& userCount % SettingManager.PageSize > 0)
				orgContacterLsitview.setPullLoadEnable(false);
			else if ((userCount % SettingManager.PageSize == 0l))
				orgContacterLsitview.setPullLoadEnable(true);
			// Pops the parent of the level being left; the new top, if any, is the parent of the
			// level now shown.
			currentParentParentIds
					.remove(currentParentParentIds.size() - 1);
			currentParentId = currentParentParentId;
			if (currentParentParentIds.size() > 0)
				currentParentParentId = currentParentParentIds
						.get(currentParentParentIds.size() - 1);
			else
				currentParentParentId = 0;
			adapter.notifyDataSetChanged();
			orgContacterLsitview.setSelection(1);
		} else {
			finish();
		}
	}

	private AdapterView.OnItemClickListener itemClicklistener = new AdapterView.OnItemClickListener() {
		private long lastClickTime = 0;

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// Ignores a second tap within 200 ms so one department isn't opened twice.
			if (System.currentTimeMillis() - lastClickTime < 200)
				return;

			lastClickTime = System.currentTimeMillis();
			// 跳转
			if (data.get(arg2 - 1).isDept()) {
				// Rows are indexed by position minus one because the list puts its header row
				// before the adapter rows. Opening a department goes one level deeper and pushes
				// its parent.
				count = count + 1;

				page = 1;
				currentParentParentId = data.get(arg2 - 1).getParentDeptId();
				currentParentParentIds.add(currentParentParentId);
				currentParentId = data.get(arg2 - 1).getId();
				// The permission comes from the clicked row, which for network departments holds
				// the hasPerm value from the server.
				permMap.put(currentParentId, data.get(arg2 - 1).isHasPerm());
				adapter.notifyDataSetChanged();

				// A department opened before is restored from its snapshot, with paging rebuilt by
				// the same rule as in exitActivity.
				if (map.get(currentParentId) != null) {
					data.clear();
					int userCount = 0;
					for (ContactItem item : map.get(currentParentId)) {
						data.add(item);
						if (!item.isDept())
							userCount++;
					}
					if (userCount % SettingManager.PageSize == 0l)
						page = userCount / SettingManager.PageSize + 1;
					else
						page = userCount / SettingManager.PageSize + 2;

					// 判断是否显示加载更多，有加载更多时才能显示加载更多
					if (userCount == 0) {
						orgContacterLsitview.setPullLoadEnable(false);
					} else if (userCount % SettingManager.PageSize < SettingManager.PageSize
							&& userCount % SettingManager.PageSize > 0)
						orgContacterLsitview.setPullLoadEnable(false);
					else if ((userCount % SettingManager.PageSize == 0l))
						orgContacterLsitview.setPullLoadEnable(true);

					if (data != null && data.size() > 0) {
						for (ContactItem item : data) {
							if (!item.isDept()) {
								boolean b = contain(item.getParentDeptId(),
										GroupMsgSelectReceiverActivity.dataOption);
								if (b) {
									item.setAdd(true);
								}
							}
						}
					}
					adapter.notifyDataSetChanged();

					orgContacterLsitview.setSelection(0);
				} else {
					// A database failure leaves dept null, which sends the load to getUserFromNet.
					Department dept = null;
					try {
						dept = getHelper().getDeptDao().queryForId(
								currentParentId);
					} catch (SQLException e) {
						e.printStackTrace();
						SeuLogUtil.error(e);
					}

					// Replaces the stored department with the clicked row's copy, so the
					// permission from the server response is the one checked.
					if (dept != null && data != null) {
						for (ContactItem item : data) {
							if (item.isDept() && dept.getId() == item.getId()) {
								dept = item.convert2Department();
							}
						}
					}

					data.clear();
					// With permission, all users are read at once from the local database, after
					// the cached child departments.
					if (dept != null && dept.isHasPerm()) {
						try {
							List<ContactItem> childDepts = orgsMap
									.get(currentParentId);
							List<ContactItem> items = new ArrayList<ContactItem>();

							if (childDepts != null) {
								items.addAll(childDepts);
							}

							// Columns come back as strings in the selected order, so indexes 0 to
							// 5 below follow this column list; hasPhoto and isActivated are 1 for
							// true.
							GenericRawResults<String[]> users = getHelper()
									.getUserDao()
									.queryRaw(
											"select u.id,u.userName,u.iconUrl,u.hasPhoto,u.sex, u.isActivated from t_m_user u join t_m_dept_user du on u.id=du.userId where deptId=? order by u.id",
											currentParentId + "");
							Iterator<String[]> iter = users.iterator();
							List<User> userList = new ArrayList<User>();
							while (iter.hasNext()) {
								String[] result = iter.next();
								User user = new User();
								user.setId(Long.parseLong(result[0]));
								user.setUserName(result[1]);
								user.setIconUrl(result[2]);
								user.setHasPhoto(Integer.parseInt(result[3]) == 1);
								user.setSex(result[4]);
								user.setActivated(Integer.parseInt(result[5]) == 1);
								user.setOrgId(currentParentId);
								userList.add(user);
								items.add(new ContactItem(user));
							}
							// Starts the head-picture lookup for every user of this department;
							// rows repaint when it finishes.
							String[] ids = new String[userList.size()];
							for (int i = 0; i < userList.size(); i++) {
								ids[i] = userList.get(i).getId() + "";
							}
							queryHeadResultTask1 = new queryHeadResultTask();
							queryHeadResultTask1.execute(ids);

							// Closes the raw result cursor once all rows have been read.
							users.close();

							data.clear();
							adapter.notifyDataSetChanged();
							data.addAll(items);
							// Marks rows already in the selection, with a user only matching a
							// user and a department only matching a department.
							if (GroupMsgSelectReceiverActivity.dataOption != null
									&& data != null
									&& GroupMsgSelectReceiverActivity.dataOption
											.size() > 0 && data.size() > 0) {
								for (ContactItem item : data) {
									for (ContactItem item1 : GroupMsgSelectReceiverActivity.dataOption) {
										if (item1.getId() == item.getId()
												&& !item1.isDept()
												&& !item.isDept()) {
											item.setAdd(true);
										}
										if (item1.getId() == item.getId()
												&& item1.isDept()
												&& item.isDept()) {
											item.setAdd(true);
										}
									}
								}
							}
							// Users under a selected department count as added.
							if (data != null && data.size() > 0) {
								for (ContactItem item : data) {
									if (!item.isDept()) {
										boolean b = contain(
												item.getParentDeptId(),
												GroupMsgSelectReceiverActivity.dataOption);
										if (b) {
											item.setAdd(true);
										}
									}
								}
							}
							// A copy is cached because data is cleared on the next navigation,
							// which would otherwise empty the snapshot too.
							List<ContactItem> tempData = new ArrayList<ContactItem>();
							tempData.addAll(data);
							map.put(currentParentId, tempData);
							adapter.notifyDataSetChanged();
							orgContacterLsitview.setSelection(0);

						} catch (Exception e) {
							e.printStackTrace();
							SeuLogUtil.error(e);
						}
						// Everything was read in one pass, so there is no next page.
						orgContacterLsitview.setPullLoadEnable(false);
					} else
						getUserFromNet();

				}

			}
		}

	};

	// actionBar 左按钮返回处理
	private View.OnClickListener backListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			exitActivity();
		}
	};
	// actionBar 右按钮返回处理
	private View.OnClickListener rightListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Goes to the message-edit screen; CLEAR_TOP with SINGLE_TOP reuses an existing
			// instance below this one, then this screen closes with RESULT_OK.
			Intent intent = new Intent(GroupMsgOrgContacterActivity.this,
					GroupMsgEditContentActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			setResult(RESULT_OK, intent);
			finish();
		}
	};

	/**
	 * 
	 *从网络上获取当前部门下的用户数据
	 *
	 *
	 */
	private void getUserFromNet() {

		orgContacterLsitview.setPullLoadEnable(true);
		// Looks up the permission recorded for the current department; the root is stored as false
		// in onCreate.
		boolean currentParentPerm = permMap.get(currentParentId);
		// 没有权限时只显示已缓存的子部门
		if (GroupMsgSelectRolesActivity.currentDept == null || !currentParentPerm) {
			// Without a role department or permission, only the cached child departments are shown
			// (once, on page 1), and paging stops.
			if (page == 1 && orgsMap.get(currentParentId) != null
					&& orgsMap.get(currentParentId).size() > 0) {
				data.addAll(orgsMap.get(currentParentId));
			}
			if (GroupMsgSelectReceiverActivity.dataOption != null
					&& data != null
					&& GroupMsgSelectReceiverActivity.dataOption.size() > 0
					&& data.size() > 0) {
				for (ContactItem item : data) {
					for (ContactItem item1 : GroupMsgSelectReceiverActivity.dataOption) {
						if (item1.getId() == item.getId() && !item1.isDept()
								&& !item.isDept()) {
							item.setAdd(true);
						}
						if (item1.getId() == item.getId() && item1.isDept()
								&& item.isDept()) {
							item.setAdd(true);
						}
					}
				}
			}
			if (data != null && data.size() > 0) {
				for (ContactItem item : data) {
					if (!item.isDept()) {
						long id = item.getParentDeptId();
						boolean flag = contain(id,
								GroupMsgSelectReceiverActivity.dataOption);
						if (flag) {
							item.setAdd(true);
						}
					}
				}
			}
			// Caches the rows and clears both busy flags so the next refresh or load-more is
			// accepted.
			List<ContactItem> tempData = new ArrayList<ContactItem>();
			tempData.addAll(data);
			map.put(currentParentId, tempData);
			isRefreshing = false;
			isLoadingMore = false;
			adapter.notifyDataSetChanged();
		
			orgContacterLsitview.setPullLoadEnable(false);
			orgContacterLsitview.stopLoadMore();
			orgContacterLsitview.stopRefresh();

			return;
		}
		
		// Requests one page of users of the current department; page advances only when a page
		// returns rows.
		RequestParams params = new RequestParams();
		params.put("parentId", String.valueOf(currentParentId));
		params.put("pageSize", String.valueOf(pageSize));
		params.put("page", String.valueOf(page));
		params.setNeedLogin(true);
		SeuHttpClient.getClient().post(Urls.FetchUser17_5_Url, params,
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
								// A result other than "1" is only logged, leaving the list and the
								// busy flags as they are.
								if (result.equals("1")) {
									// On the first page the child departments go first, so
									// departments appear above users.
									if (page == 1
											&& orgsMap.get(currentParentId) != null
											&& orgsMap.get(currentParentId)
													.size() > 0) {
										data.addAll(orgsMap
												.get(currentParentId));
									}

									JSONArray jArray = response
											.getJSONArray("data");
									if (jArray.length() > 0) {
										// Advances the page only when rows came back, so an empty
										// reply asks for the same page again.
										page = page + 1;
										int i;
										List<User> users = new ArrayList<User>();
										for (i = 0; i < jArray.length(); i++) {
											JSONObject jObj1 = jArray
													.getJSONObject(i);
											User user = new User();
											user.setId(Long.parseLong(jObj1.get(
													"userId").toString()));
											user.setUserName(jObj1
													.getString("userName"));
											// Builds a relative picture path that ends with the
											// user's id.
											user.setIconUrl("/_ids/parsePicServlet?userId="
													+ jObj1.get("userId").toString());
											// hasPhoto is true unless the field is present and
											// equals "0": a missing field or "1" gives true.
											user.setHasPhoto(!jObj1.has("hasPhoto")
													|| jObj1.getString("hasPhoto") == null
													|| !jObj1.getString("hasPhoto").equals("0"));
											user.setOrgId(Long.parseLong(jObj1
													.get("orgId").toString()));

											ContactItem item = new ContactItem(
													user);
											// Users from the server are placed under the current
											// department so that selecting it marks them added.
											item.setParentDeptId(currentParentId);
											data.add(item);
											users.add(user);
										}
										String[] ids = new String[users.size()];
										for (i = 0; i < users.size(); i++) {
											ids[i] = users.get(i).getId() + "";
										}
										queryHeadResultTask2 = new queryHeadResultTask();
										queryHeadResultTask2.execute(ids);
									}
									// A short page means the last one: with pageSize 10, 7 rows
									// turn load-more off.
									if(jArray.length()<pageSize){
										orgContacterLsitview.setPullLoadEnable(false);//不足一页时不显示页脚
									}
									if (GroupMsgSelectReceiverActivity.dataOption != null
											&& data != null
											&& GroupMsgSelectReceiverActivity.dataOption
													.size() > 0
											&& data.size() > 0) {
										for (ContactItem item : data) {
											for (ContactItem item1 : GroupMsgSelectReceiverActivity.dataOption) {
												if (item1.getId() == item
														.getId()
														&& !item1.isDept()
														&& !item.isDept()) {
													item.setAdd(true);
												}
												if (item1.getId() == item
														.getId()
														&& item1.isDept()
														&& item.isDept()) {
													item.setAdd(true);
												}
											}
										}
									}
									if (data != null && data.size() > 0) {
										for (ContactItem item : data) {
											if (!item.isDept()) {
												long id = item
														.getParentDeptId();
												boolean b = contain(
														id,
														GroupMsgSelectReceiverActivity.dataOption);
												if (b)
													item.setAdd(true);
											}
										}
									}
									List<ContactItem> tempData = new ArrayList<ContactItem>();
									tempData.addAll(data);
									map.put(currentParentId, tempData);

									isRefreshing = false;
									isLoadingMore = false;
									adapter.notifyDataSetChanged();

									orgContacterLsitview.stopLoadMore();
									orgContacterLsitview.stopRefresh();
								} else {
									SeuLogUtil.error(TAG, "获取json数据失败");
								}
							} catch (JSONException e) {
								SeuLogUtil.error(e);
								orgContacterLsitview.stopLoadMore();
								orgContacterLsitview.setPullLoadEnable(false);
							}
						}
						super.onSuccess(statusCode, headers, response);
					}
				});
	}

	/**
	 * 从网络上获取部门数据
	 */
	private void getDeptsFromNet() {
		orgContacterLsitview.setPullLoadEnable(true);
		// Runs only with a role department chosen; otherwise no request is made and the list stays
		// empty.
		if (GroupMsgSelectRolesActivity.currentDept != null) {
			long deptId = GroupMsgSelectRolesActivity.currentDept.getId();
			String paramId;
			// An id of -1 asks by the current user's id with type 0; any other id asks by that
			// department with type 1.
			if (deptId == -1) {
				paramId = SeuMobileUtil.getCurrentUserId() + "";
			} else {
				paramId = deptId + "";
			}

			RequestParams params = new RequestParams();
			params.put("type", (deptId == -1 ? 0 : 1));
			params.put("ouId", paramId);
			params.setNeedLogin(true);
			SeuHttpClient.getClient().post(Urls.FetchOrg17_5_Url, params,
					new SudyJsonHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable, errorResponse);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {

							if (response != null) {
								try {
									String result = response.getString("result");
									if (result.equals("1")) {
										JSONObject jObj = response
												.getJSONObject("data");
										JSONArray jArray1 = jObj
												.getJSONArray("orgs");

										// Each returned department is checked against the tops
										// array and indexed in orgsMap.
										if (jArray1.length() > 0) {
											int i;
											for (i = 0; i < jArray1.length(); i++) {

												JSONArray jArray = jObj
														.getJSONArray("tops");
												JSONObject jObj1 = jArray1
														.getJSONObject(i);
												Department department = new Department();
												department.setId(Long
														.parseLong(jObj1.get(
																"deptId")
																.toString()));
												department.setName((jObj1
														.get("deptName")
														.toString()));
												department.setParentDeptId(Long
														.parseLong(jObj1.get(
																"parentDeptId")
																.toString()));
												// hasPerm defaults to true when absent; otherwise
												// only "1" grants it.
												boolean hasPerm = jObj1.has("hasPerm")?jObj1.getString("hasPerm").equals("1")?true:false : true;
												department.setHasPerm(hasPerm);
												
												ContactItem item = new ContactItem(
														department);
												// A department listed in tops is shown at the root:
												// its parent becomes 0 before indexing, so orgsMap
												// files it under 0.
												if (jArray.length() > 0) {
													for (int j = 0; j < jArray
															.length(); j++) {
														String topOrgs = jArray
																.get(j)
																.toString();
														if (topOrgs
																.equals(item
																		.getId()
																		+ "")) {
															item.setParentDeptId(0l);
															data.add(item);
														}
													}
												}

												// Files the department under its parent, skipping
												// one the list already contains by ContactItem's
												// equals.
												List<ContactItem> list = orgsMap
														.get(item
																.getParentDeptId());
												if (list == null)
													list = new ArrayList<ContactItem>();
												if (!list.contains(item))
													list.add(item);
												orgsMap.put(
														item.getParentDeptId(),
														list);

											}

										}

										// Marks root rows already in the selection, as the other
										// loaders do.
										if (GroupMsgSelectReceiverActivity.dataOption != null
												&& data != null
												&& GroupMsgSelectReceiverActivity.dataOption
														.size() > 0
												&& data.size() > 0) {
											for (ContactItem item : data) {
												for (ContactItem item1 : GroupMsgSelectReceiverActivity.dataOption) {
													if (item1.getId() == item
															.getId()
															&& !item1.isDept()
															&& !item.isDept()) {
														item.setAdd(true);
													}
													if (item1.getId() == item
															.getId()
															&& item1.isDept()
															&& item.isDept()) {
														item.setAdd(true);
													}
												}
											}
										}
										if (data != null && data.size() > 0) {
											for (ContactItem item : data) {
												if (!item.isDept()) {
													long id = item
															.getParentDeptId();
													boolean b = contain(
															id,
															GroupMsgSelectReceiverActivity.dataOption);
													if (b)
														item.setAdd(true);
												}
											}
										}
										
										// Caches the root rows under currentParentId, which is 0
										// here, so going back to the root restores them.
										List<ContactItem> tempData = new ArrayList<ContactItem>();
										tempData.addAll(data);
										map.put(currentParentId, tempData);
										// The root departments are already shown, so a later load
										// must not prepend them again.
										page = page + 1;
										// Root rows are not paged. Load-more is left on when there
										// are at least pageSize of them, but it then fetches users
										// for the root, which has no permission and so adds
										// nothing.
										if (data.size() < pageSize)
											orgContacterLsitview
													.setPullLoadEnable(false);//不足一页时不显示页脚
										else
											orgContacterLsitview
													.setPullLoadEnable(true);
										isRefreshing = false;
										adapter.notifyDataSetChanged();

										orgContacterLsitview.stopLoadMore();
										orgContacterLsitview.stopRefresh();
									} else {
										SeuLogUtil.error(TAG, "获取json数据失败");
									}
								} catch (JSONException e) {
									SeuLogUtil.error(e);
									orgContacterLsitview.stopLoadMore();
									orgContacterLsitview.setPullLoadEnable(false);
								}
							}
							super.onSuccess(statusCode, headers, response);
						}
					});

		}

	}

	private boolean contain(long id, List<ContactItem> list) {
		// Returns true when the list holds a department with this id; user entries never match,
		// since user and department ids are separate.
		boolean flag = false;
		for (ContactItem item : list) {
			if (flag)
				break;
			if (item.isDept() && id == item.getId()) // 同一个人的Id一样,部门和人的Id不一样
				flag = true;
		}
		return flag;
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Clears the rows and starts loading the root departments from the server.
		data.clear();
		adapter.notifyDataSetChanged();

		initRootDept = true;
		if (initRootDept) {
			initRootDept = false;
			// 从网络上获取数据
			getDeptsFromNet();

		} else {
			getUserFromNet();
		}

	}

	/**
	 * Binds rows of the shared data list, showing a department arrow, add or added state, and a
	 * head picture.
	 */
	private class GroupMessageOrgContacterAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List<ContactItem> data;
		private Context ctx;

		public GroupMessageOrgContacterAdapter(Context ctx,
				List<ContactItem> data) {
			this.ctx = ctx;
			// Keeps the same list object as the activity, so activity edits show after
			// notifyDataSetChanged.
			this.data = data;
			this.inflater = LayoutInflater.from(ctx);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int arg0) {

			// Uses the contact's own id as the row id.
			return data.get(arg0).getId();

		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view;
			ViewHolder holder;
			final ContactItem item = (ContactItem) getItem(position);
			// Inflates a row once and reuses it with its ViewHolder; the holder is stored as the
			// tag at the end of binding.
			if (convertView == null) {
				view = inflater.inflate(R.layout.item_group_message_receiver,
						null);
				holder = new ViewHolder();
				holder.contacterName = (TextView) view
						.findViewById(R.id.contacter_name);
				holder.contacterImg = (ImageView) view
						.findViewById(R.id.contacter_img);
				holder.addView = (TextView) view
						.findViewById(R.id.group_msg_add_view);
				holder.addedView = (TextView) view
						.findViewById(R.id.group_msg_added_view);
				holder.contacterAddArrow = (ImageView) view
						.findViewById(R.id.contacter_add_arrow);

			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}
			// Only departments show the arrow that leads into them.
			if (item.isDept()) {
				holder.contacterAddArrow.setVisibility(View.VISIBLE);
			} else
				holder.contacterAddArrow.setVisibility(View.INVISIBLE);

			// 部门没权限 ,不显示添加按钮
			if (item.isDept() && !item.isHasPerm()) {
				holder.addedView.setVisibility(View.GONE);
				holder.addView.setVisibility(View.GONE);
			} else {
				// Shows either the add button or the added label, never both.
				if (!item.isAdd()) {

					holder.addView.setVisibility(View.VISIBLE);
					holder.addedView.setVisibility(View.GONE);
				} else {
					holder.addedView.setVisibility(View.VISIBLE);
					holder.addView.setVisibility(View.GONE);
				}
				// Set on every bind because recycled views change item; adding marks the row and
				// appends it to the shared selection once, since an added row ignores further
				// taps.
				holder.addView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (!item.isAdd()) {
							item.setAdd(true);
							if (GroupMsgSelectReceiverActivity.dataOption != null)
								GroupMsgSelectReceiverActivity.dataOption
										.add(data.get(position));
							GroupMessageOrgContacterAdapter.this
									.notifyDataSetChanged();

						}
					}
				});
			}
			holder.contacterName.setText(item.getName());
			// The lookup may still be running, in which case null is passed and ShowHeadUtil shows
			// the picture without a result.
			if (!item.isDept()) {
				// show head pic
				ShowHeadUtil
						.getInstance(ctx)
						.showListHead(
								resultMap.get(Long.valueOf(item.getId())),
								holder.contacterImg, item.getId());
			} else
				holder.contacterImg.setImageResource(R.drawable.group_round);

			// Stores the holder so a recycled view can reuse its looked-up children.
			view.setTag(holder);

			return view;
		}

		private class ViewHolder {

			TextView contacterName;

			ImageView contacterImg;

			TextView addView;

			TextView addedView;

			ImageView contacterAddArrow;

		}

	}

	/**
	 * actionbar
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

		RelativeLayout action_common_one = (RelativeLayout) view
				.findViewById(R.id.action_common_one);
		dynamicAddSkinEnableView(action_common_one, "background",
				R.color.actionbar_bg_normal);

		LinearLayout leftActionBar = (LinearLayout) view
				.findViewById(R.id.left_actionbar_base);
		leftActionBar.setOnClickListener(backListener);
		dynamicAddSkinEnableView(leftActionBar, "background", R.drawable.app_bg);

		TextView centerText = (TextView) view
				.findViewById(R.id.title_actionbar_base);
		centerText.setText("选择收信人");

		TextView rightTtext = (TextView) view
				.findViewById(R.id.right_actionbar_text_base);
		rightTtext.setText("确定");

		LinearLayout rightActionBar = (LinearLayout) view
				.findViewById(R.id.right_actionbar_base);
		rightActionBar.setOnClickListener(rightListener);
		dynamicAddSkinEnableView(rightActionBar, "background", R.drawable.app_bg);

		// InitBarNum 为 0 时使用默认的 actionbar 配色
		if (SettingManager.getInitBarNum(activity) == 0) {
			leftActionBar.setBackgroundColor(getResources().getColor(
					R.color.suda_bg));
			rightActionBar.setBackgroundColor(getResources().getColor(
					R.color.suda_bg));
			centerText.setTextColor(getResources().getColor(
					R.color.actionbar_bg_normal));
			rightTtext.setTextColor(getResources().getColor(
					R.color.actionbar_bg_normal));
			ImageView leftImage = (ImageView) findViewById(R.id.leftFun_actionbar_base);
			leftImage.setImageDrawable(getResources().getDrawable(
					R.drawable.red_back));
			action_common_one.setBackgroundColor(getResources().getColor(
					R.color.suda_bg));

		}
	}

	/**
	 * Looks up head-picture data for the given user ids off the main thread, then merges it into
	 * resultMap and repaints the list.
	 */
	class queryHeadResultTask extends
			AsyncTask<String[], Integer, Map<Long, ShowHeadResult>> {
		@Override
		protected Map<Long, ShowHeadResult> doInBackground(String[]... strings) {
			Map<Long, ShowHeadResult> _resultMap;
			String[] ids = strings[0];
			// The first argument holds the whole id array; the other varargs are not used.
			_resultMap = ShowHeadUtil.getInstance(getApplicationContext())
					.queryShowHeadResult(ids);
			return _resultMap;
		}

		// 该方法会自动在主线程中运行，已经执行完doInBackground()方法获得返回值之后
		@Override
		protected void onPostExecute(Map<Long, ShowHeadResult> longShowHeadResultMap) {
			// Merges rather than replaces, so results from earlier lookups stay available.
			resultMap.putAll(longShowHeadResultMap);
			if (adapter != null)
				adapter.notifyDataSetChanged();
			super.onPostExecute(longShowHeadResultMap);
		}
	}

	@Override
	protected void onPause() {
		// Image loading is paused while the screen is hidden and resumed in onResume.
		ImageLoader.getInstance().pause();
		super.onPause();
	}

	/**
	 * Guards against overlapping refresh or load-more requests; the success paths clear them.
	 */
	private boolean isRefreshing = false;
	private boolean isLoadingMore = false;

	private void loadMore() {
		getUserFromNet();
	}

	@Override
	public void onRefresh() {
		// Refresh starts again at page 1 with an empty list.
		if (!isRefreshing) {
			isRefreshing = true;
			data.clear();
			adapter.notifyDataSetChanged();
			page = 1;
			// At depth 1 the root departments are fetched; deeper, the current department's users.
			if (count == 1)
				getDeptsFromNet();
			else
				getUserFromNet();
		}
	}

	@Override
	public void onLoadMore() {
		// Load-more always asks for users of the current department at the current page.
		if (!isLoadingMore) {

			isLoadingMore = true;
			loadMore();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The role department is static, so it is saved here to survive the process being
		// recreated.
		outState.putSerializable("currentDept", GroupMsgSelectRolesActivity.currentDept);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Puts back the role department, then reloads from the root, since the navigation stack
		// and caches are not saved.
		GroupMsgSelectRolesActivity.currentDept = (Department)savedInstanceState.get("currentDept");
		currentParentId = 0;
		count = 1;
		onRefresh();
	}
}
