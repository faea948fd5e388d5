/*
 * Shows a two-tab contact list whose tabs are labelled with the first two top-level departments
 * read from the "contact_toporgs" preference. dataSource holds the name of the selected
 * department; MyReadTask looks that department up in the local database, lists its child
 * departments and then its member users, and refills the shared data list behind the adapter.
 * ContactInitCompleteEvent messages from the bus either reload the list or offer a retry dialog,
 * and the fragment is subscribed only between onResume and onPause. Tapping a department opens
 * ContactActivity, while tapping a user opens the detail screen for a result that refreshes the
 * adapter's "general_contact" ids.
 */
package com.minonix.iportal.msg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Subscribe;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyFragment;
import com.minonix.iportal.app.contact.ContactActivity;
import com.minonix.iportal.app.contact.ContactAdapter;
import com.minonix.iportal.db.contact.ContactItem;
import com.minonix.iportal.msg.ContactUserDetailActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.contact.Department;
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
import com.minonix.iportal.util.SeuUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.view.GifMovieView;
import com.minonix.iportal.util.constant.ConfigConstant;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 教师/家长联系人Fragment
 * 
 */
@SuppressLint("UseSparseArrays")
public class ContactsFragmentTeacher extends SudyFragment {
	
	/**
	 * Tab labels; initData overwrites their text with department names, and that text later
	 * becomes dataSource.
	 */
	private TextView teacherTextview,parentsTextview;
	
	/**
	 * Underline strips under the two tabs, recolored to mark the selected tab.
	 */
	private View teacherView,parentsView;
	
	private SherlockFragmentActivity mCtx;
	
	private ListView listView;
	
	/**
	 * Animated loading view inside emptyLayout, which stays visible until contacts are ready.
	 */
	private GifMovieView emptyView;

	private LinearLayout emptyLayout;
	/**
	 * Placeholder attached to the list and shown when a load returns no items.
	 */
	private GifMovieView noPersonView;

	private Dao<Department, Long> deptDao = null;

    /**
     * Department matched by name in the latest read; it is written from the background task.
     */
    private Department currentDept;
    
    private ContactAdapter contactAdapter;
	
	/**
	 * The single list instance passed to the adapter; loads clear and refill it in place instead
	 * of replacing it.
	 */
	private List<ContactItem> data = new ArrayList<ContactItem>();

	/**
	 * dataSource starts empty and is set to the selected department's name; idsNames holds the
	 * stored "general_contact" value passed on to the adapter.
	 */
	private String idsNames,dataSource="";
	private long myId;
	
	/**
	 * Top-level departments resolved by initData; index 0 labels the teacher tab and index 1
	 * labels the parents tab.
	 */
	private List<Department> topOrgs = new ArrayList<Department>();	//在get多个部门时，储存Department
	
	/**
	 * 构造一个新的Fragment
	 * 
	 * @return
	 */
	public static ContactsFragmentTeacher newInstance() {
		ContactsFragmentTeacher fragment = new ContactsFragmentTeacher();
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mCtx = (SherlockFragmentActivity) activity;
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// initView must run before initData, because initData writes into the tab TextViews that
		// initView looks up.
		View view = inflater.inflate(R.layout.fragment_contact_teacher, null);
		initView(view);
		// Starts ContactUtilNew's contact initialization with a false flag; the retry in
		// showDialog passes true instead.
		ContactUtilNew.initContactFomeNet(mCtx,false);
		initData();
		// With at least two top departments, the first one is taken as the selected source.
		if (topOrgs.size()>1) {
			dataSource = topOrgs.get(0).getName();
		}
		return view;
	}

	/**
	 * Makes sure the retry dialog appears at most once for each fragment instance.
	 */
	private boolean hasShow = false;
	
	private void initView(View view) {
		idsNames = PreferenceUtil.getInstance(mCtx).queryPersistUserString("general_contact");
		myId = SeuMobileUtil.getCurrentUserId();
		
		teacherTextview = (TextView) view.findViewById(R.id.teacher_textview);
		parentsTextview = (TextView) view.findViewById(R.id.parents_textview);
		
		teacherTextview.setOnClickListener(detailOnlineListener);
		parentsTextview.setOnClickListener(historyConsumptionListener);
		
		teacherView = view.findViewById(R.id.teacher_view);
		parentsView = view.findViewById(R.id.parents_view);
		
		listView = (ListView) view.findViewById(R.id.listview_contact_teacher);
		contactAdapter = new ContactAdapter(mCtx,data,idsNames,myId);
		listView.setAdapter(contactAdapter);
		listView.setOnItemClickListener(itemListerner);
		
		emptyView = (GifMovieView) view.findViewById(R.id.msg_empty_view);
		emptyView.setMovieResource(R.drawable.iportal_loading);
		emptyLayout = (LinearLayout) view.findViewById(R.id.msg_empty_layout);

		noPersonView = SeuUtil.setListEmptyView(mCtx, listView, R.drawable.no_person);


		// A failure flag already set by an earlier network load shows the retry dialog right away.
		if (ContactUtilNew.isErrorResult) {
			showDialog();
		}

	}

	private void showDialog() {
		if (!hasShow){
			// Both buttons clear the failure flag: confirm retries the network load with true,
			// while cancel reloads from the local database only.
			AlertDialogUtil.confirm(mCtx, new AlertDialogConfirmListener() {
				
				@Override
				public void onConfirm() {
					ContactUtilNew.isErrorResult = false;
					ContactUtilNew.initContactFomeNet(mCtx,true);
				}

				@Override
				public void onCancel() {
					super.onCancel();
					ContactUtilNew.isErrorResult = false;
					initData();
				}
			}, new String[]{"网络原因更新通讯录失败，是否重试？"});
			hasShow = true;
		}
	}

	/**
	 * 教师功能
	 */
	private void teacherFunction(){
		// The tab text equals a department name once initData has relabelled the tabs, so the read
		// task can match it against the name column.
		dataSource = teacherTextview.getText().toString();
		
		teacherView.setBackgroundColor(Color.parseColor("#34A7F9"));
		parentsView.setBackgroundColor(getResources().getColor(R.color.white_bg));
		
		teacherTextview.setTextColor(Color.parseColor("#5BB4F8"));
		parentsTextview.setTextColor(Color.parseColor("#909092"));
		
		// Both tab handlers reload after switching, and parentsFunction mirrors this one with the
		// colors swapped.
		initData();
	}
	
	/**
	 * 家长功能
	 */
	private void parentsFunction(){
		dataSource = parentsTextview.getText().toString();
		
		teacherView.setBackgroundColor(getResources().getColor(R.color.white_bg));
		parentsView.setBackgroundColor(Color.parseColor("#34A7F9"));
		
		teacherTextview.setTextColor(Color.parseColor("#909092"));
		parentsTextview.setTextColor(Color.parseColor("#5BB4F8"));
		
		initData();
	}
	
	/**
	 * 教师监听
	 */
	private View.OnClickListener detailOnlineListener = new View.OnClickListener() {
		public void onClick(View view) {
			teacherFunction();
		}
	};
	
	/**
	 * 家长监听
	 */
	private View.OnClickListener historyConsumptionListener = new View.OnClickListener() {
		public void onClick(View view) {
			parentsFunction();
		}
	};
	
	private void initData() {

        // The preference is a comma-separated id list; for example "3,7" resolves departments 3
        // and 7. A null value or a non-numeric id throws inside the try and is only logged, so
        // only ids read before the failure are kept.
        String topOrgIds = PreferenceUtil.getInstance(mCtx).queryPersistUserString("contact_toporgs");

        try {
            deptDao = DBHelper.getInstance(mCtx).getDeptDao();
            for (String id : topOrgIds.split(",")) {
                // queryForId can return null for an id not in the DB, and that null is skipped.
                Department dept = deptDao.queryForId(Long.parseLong(id));
                if (dept != null) {
                    topOrgs.add(dept);
                }
            }
        } catch (Exception e) {
            SeuLogUtil.error(e);
        }

		// Tabs keep their layout text unless at least two departments are known.
		if (topOrgs.size()>1) {
			teacherTextview.setText(topOrgs.get(0).getName());
			parentsTextview.setText(topOrgs.get(1).getName());
		}
		
		// The database read runs off the main thread; its result is applied in onPostExecute.
		new MyReadTask().execute();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Both request codes re-read "general_contact" and push it into the adapter, so changes
		// made on the opened screen show without running a new query.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == SettingManager.ContactSomeOneDetailActivity_ForResult_1) {
				
				idsNames = PreferenceUtil.getInstance(mCtx).queryPersistUserString("general_contact");
				contactAdapter.setIds(idsNames);
				contactAdapter.notifyDataSetChanged();
			}
			
			if (requestCode == SettingManager.SearchContactActivity_ForResult) {
				
				idsNames = PreferenceUtil.getInstance(mCtx).queryPersistUserString("general_contact");
				contactAdapter.setIds(idsNames);
				contactAdapter.notifyDataSetChanged();
			}
		}

	}

	@Subscribe
	public void onReciveChat(ContactInitCompleteEvent event) {
		// "ok" hides the loading layout and reloads with the first top department selected;
		// "error" offers the retry dialog, and any other message is ignored.
		if (event.msg.equals("ok")) {
			emptyLayout.setVisibility(View.GONE);
			initData();
			if (topOrgs.size()>1) {
				dataSource = topOrgs.get(0).getName();
			}
		}else if (event.msg.equals("error")) {
			showDialog();
		}
	}

	@Override
	public void onResume() {
		ImageLoader.getInstance().resume();
		// Bus registration is paired with unregistering in onPause, so events arrive only while
		// the fragment is visible; image loading is paused over the same span.
		BusProvider.getInstance().register(this);
		super.onResume();
	}

	@Override
	public void onPause() {
		ImageLoader.getInstance().pause();
		BusProvider.getInstance().unregister(this);
		super.onPause();
	}

	/**
	 * Builds the item list for dataSource, with child departments first and then users; any
	 * exception is logged and the items gathered so far are still returned.
	 */
	class MyReadTask extends AsyncTask<Object, Integer, List<ContactItem>> {
		@Override
		protected List<ContactItem> doInBackground(Object... params) {
			List<ContactItem> items = new ArrayList<ContactItem>();
			try {
				deptDao = DBHelper.getInstance(mCtx).getDeptDao();
                try{
                    // Takes the first department with this name, ordered by sort; with no match
                    // the result is an empty list.
                    currentDept = deptDao.queryBuilder().orderBy("sort", true).where().eq("name",dataSource).queryForFirst();

                    if (currentDept != null) {
                        List<Department> depts = deptDao.queryBuilder().orderBy("sort", true).where().eq("parentDeptId", currentDept.getId()).query();
                        for (Department dept : depts) {
                            items.add(new ContactItem(dept));
                        }
                    }

                    if(currentDept != null){
                        Dao<User, Long> userDao = DBHelper.getInstance(mCtx).getUserDao();
                        GenericRawResults<String[]> users = null;
                        // For the listed client types, or when NanWaiTeacher is set to yes,
                        // members follow the department-user sort order; otherwise they are
                        // ordered by pinyin.
                        if (Urls.TargetType==ConfigConstant.ClientType_shupl || Urls.TargetType== ConfigConstant.ClientType_yuhua || Urls.NanWaiTeacher==ConfigConstant.NanWaiTeacher_Yes || Urls.TargetType==ConfigConstant.ClientType_shtvu) {
                            users = userDao.queryRaw("select u.id,u.userName,u.iconUrl,u.hasPhoto,u.sex, u.mobilePhone, u.isActivated from t_m_user u join t_m_dept_user du on u.id=du.userId where deptId=? order by du.sort",currentDept.getId()+"");
                        }
                        else {
                            users = userDao.queryRaw("select u.id,u.userName,u.iconUrl,u.hasPhoto,u.sex, u.mobilePhone, u.isActivated from t_m_user u join t_m_dept_user du on u.id=du.userId where deptId=? order by u.pinyin",currentDept.getId()+"");
                        }
                        Iterator<String[]> iter = users.iterator();
                        while(iter.hasNext()){
                            // Columns arrive as strings in the order of the select: id, userName,
                            // iconUrl, hasPhoto, sex, mobilePhone, isActivated; a stored "1"
                            // becomes true, for example.
                            String[] result = iter.next();
                            User user = new User();
                            user.setId(Long.parseLong(result[0]));
                            user.setUserName(result[1]);
                            user.setIconUrl(result[2]);
                            user.setHasPhoto(Integer.parseInt(result[3])==1?true:false);
                            user.setSex(result[4]);
                            user.setMobilePhone(result[5]);
                            user.setActivated(Integer.parseInt(result[6])==1?true:false);
                            items.add(new ContactItem(user));
                        }
                        // Closes the raw result set once every row has been read.
                        users.close();
                    }

                }catch (SQLException e){
                    e.printStackTrace();
                    SeuLogUtil.error(e);
                }

			} catch (Exception e) {
				e.printStackTrace();
				SeuLogUtil.error(e);
			}
			return items;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(List<ContactItem> result) {
			// An empty result shows the no-person placeholder.
			if (result == null || result.size() == 0) {
				noPersonView.setVisibility(View.VISIBLE);
			}else{
				noPersonView.setVisibility(View.GONE);
			}
			// The loading layout stays up while ContactUtilNew reports it is still initializing,
			// so an early empty read from the local database doesn't hide it.
			if (ContactUtilNew.isIniting == false) {
				emptyLayout.setVisibility(View.GONE);
			}
			data.clear();
			data.addAll(result);
			contactAdapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}
	}

	private AdapterView.OnItemClickListener itemListerner = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Position indexes data directly, which matches the adapter's rows because both use
			// the same list.
			ContactItem item = data.get(position);
			if (item.isDept()) {
				Intent intent = new Intent(mCtx, ContactActivity.class);
				intent.putExtra("parentDept", item.getId());
                // Passing dataSource along keeps the opened department screen tied to the selected
                // tab.
                intent.putExtra("dataSource", dataSource);
				startActivity(intent);
			}else {
				Intent intent = new Intent(mCtx,ContactUserDetailActivity.class);
				intent.putExtra("fromType", "user");
				intent.putExtra("fromActivity","ContactActivity");
				intent.putExtra("userName", data.get(position).getName());
				intent.putExtra("user",data.get(position).getId());
				// Uses the request code that onActivityResult checks, so the adapter's ids refresh
				// on return.
				startActivityForResult(intent, SettingManager.ContactSomeOneDetailActivity_ForResult_1);
			}
		}
	};

}
