/*
 * Loads contacts from the local database on a background thread, feeds each one into a shared
 * SearchHelper index, and then a Handler installs the result adapter on the thread that created
 * the fragment. Queries go through handleSearch to SearchHelper. Its listener callback stores the
 * name hits, phone hits, matched substrings and match positions, then refreshes the adapter. The
 * adapter switches on isSearching between the full contact list and the hits. Each hit is an index
 * into searchUsers, which holds because every contact is added to the index with its own list
 * position. onDestroy tears the shared index down.
 */
package com.minonix.iportal.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyFragment;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.user.User;
import com.minonix.iportal.util.ImageUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.zbiti.ec4.util.SearchHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 
 * 联系人搜索
 */

@SuppressLint("ValidFragment")
public class SearchFragment extends SudyFragment {
	
	/**
	 * Key under which onSaveInstanceState stores the bundle field.
	 */
	private static final String KEY_CONTENT = "ContactsFragmentContainer:Content";
	
	/**
	 * Message codes sent from the loading thread to handler; only MSG_LOADDATA_OK has a branch
	 * there.
	 */
	private static final int MSG_LOADDATA_OK = 0;
	private static final int MSG_LOADDATA_FAIL = 1;

	private Bundle bundle;
	private ListView listView;
	
	private User myUser;
	
	protected ImageLoader imageLoader;
	private SherlockFragmentActivity mCtx;
	private SettingManager mgr;
	private DBHelper dbhelper;
	private TextView azLabel;
	/**
	 * Both start as empty arrays, so getCount in search mode returns 0 before the first search
	 * result arrives rather than reading a null array.
	 */
	private int[] nameHitsArr = new int[0];
	private int[] phoneHitsArr = new int[0];
	
	/**
	 * Keyed by a contact's index in searchUsers; each search result replaces both tables whole.
	 */
	private Hashtable<Integer, String> subStringHash = new Hashtable<Integer, String>();
	private Hashtable<Integer, int[]> matchPosHash = new Hashtable<Integer, int[]>();
	private ArrayList<SearchSimpleUser> searchUsers;
	private SearchResultAdapter srAdapter;
	private SearchHelper searchHelper;
	/**
	 * Chooses which data the adapter shows: search hits when true, the full searchUsers list when
	 * false.
	 */
	private boolean isSearching = false;
	private OverlayThread overlayThread = new OverlayThread();
	
	
	/**
	 * Created without an explicit Looper, so it runs on the thread that constructed the fragment.
	 * On MSG_LOADDATA_OK it attaches srAdapter and hides the activity's progress spinner; the
	 * failure code falls through to the superclass only.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_LOADDATA_OK) {
				listView.setAdapter(srAdapter);
				try {
					mCtx.setSupportProgressBarIndeterminateVisibility(false);
				} catch (Exception e) {
					SeuLogUtil.error(e);
				}
				
			}
			
			super.handleMessage(msg);
		}
	};
	@SuppressWarnings("unused")
	private long userId;
	private Hashtable<Long, String> hashCompany = new Hashtable<Long, String>();
	private boolean  allCompany = false;
	
	/**
	 * setRetainInstance keeps this instance across configuration changes, so the constructor
	 * arguments survive without going through a Bundle.
	 */
	public SearchFragment(long userId,boolean allCompany) {
		
		this.userId = userId;
		this.allCompany = allCompany;
		setRetainInstance(true);
	}
	
	public static SearchFragment newInstance(long userId,boolean allCompany){
		SearchFragment f = new SearchFragment(userId,allCompany);
		return f;
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must be a SherlockFragmentActivity, or this cast throws
		// ClassCastException.
		mCtx = (SherlockFragmentActivity) activity;
		mgr = SettingManager.getSettingsManager(mCtx);
		dbhelper = DBHelper.getInstance(mCtx);
		myUser = SeuMobileUtil.getCurrentUser();
		imageLoader = ImageLoader.getInstance();
		// Rebuilds the options menu, and onCreateOptionsMenu then empties it.
		mCtx.supportInvalidateOptionsMenu();
	}
	
    /**
     * Does nothing until onActivityCreated has created srAdapter, and query must not be null. A
     * blank or whitespace-only query leaves search mode and redraws the full list. Any other query
     * goes to the index, and its hits come back through searchResultListener.
     */
    public void handleSearch(String query) {
    	if (srAdapter!=null) {
    		if (query.trim().length()==0) {
            	isSearching = false;
            	srAdapter.notifyDataSetChanged();
    		} else {
    			isSearching = true;
    			searchHelper.searchContact(query);
    		}
    	}
	}
    
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing the menu leaves this fragment with no action bar items.
		menu.clear(); 
		super.onCreateOptionsMenu(menu, inflater);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Starts empty so the adapter's count is 0 until loadAllData swaps in the loaded list.
		searchUsers = new ArrayList<SearchSimpleUser>();
		
		searchHelper = SearchHelper.getInstance();
		// Routes the shared helper's results into this fragment's hit fields.
		searchHelper.setOnSearchResultListener(searchResultListener);
		srAdapter = new SearchResultAdapter(getSherlockActivity());
		// 点击联系人的监听器
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
				
			}
		});
		
		
		// Returns at once; the data arrives later through handler.
		loadAllData();
		//调用父类的方法
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * Worked example: nameHits {4, 9} and phoneHits {2} give a count of 3. Positions 0 and 1 map
	 * to users 4 and 9, and position 2 maps to phoneHits[0], which is user 2.
	 */
	private SearchHelper.OnSearchResultListener searchResultListener = new SearchHelper.OnSearchResultListener() {
		@Override
		public void onSearchResult(int[] nameHits, int[] phoneHits,
				Hashtable<Integer, String> subStrings,
				Hashtable<Integer, int[]> matchPositions) {
			nameHitsArr = nameHits;
			phoneHitsArr = phoneHits;
			subStringHash = subStrings;
			matchPosHash = matchPositions;
			srAdapter.notifyDataSetChanged();
		}
	};
	
	
	@Override
	public void onDestroy() {
		// The helper is a process-wide instance, so this drops the index for every user of it, not
		// just this fragment.
		SearchHelper searchHelper = SearchHelper.getInstance();
		searchHelper.destroyTree();
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBundle(KEY_CONTENT, bundle);
	}
	
	/**
	 * 载入所有指定的数据。
	 */
	private void loadAllData() {
		// Shows the spinner; handler hides it once loading succeeds.
		getSherlockActivity().setSupportProgressBarIndeterminateVisibility(true);
		// 建立新的线程加载数据并更新搜索索引
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Gives the worker thread a Looper, though loop() is never called.
				Looper.prepare();

				System.currentTimeMillis();
				
				try {
					ArrayList<SearchSimpleUser> tmpUsers = new ArrayList<SearchSimpleUser>();
					// Clearing the index first keeps it aligned with tmpUsers, whose indices start
					// at 0 again.
					searchHelper.resetTree();
					Dao<User, Long> userDao = dbhelper.getUserDao();
					// cnt equals the new user's index in tmpUsers and is passed to addContact, so
					// the hit ids the helper later returns are indices into searchUsers.
					int cnt = 0;
					// 首先加载本单位打通讯录和外单位统计通讯录，通过内部的拼音索引，进行排序。
					String sql = "select t1.userId,t1.userName,t1.phoneString,t2.departmentName," +
					"t1.avatar,t1.pinyin,t1.gender,t1.jobTitle,t1.companyId" +
					" from tbl_user as t1,tbl_department as t2 where t1.companyId="+myUser.getId()+" and t1.departmentId=t2.departmentId" +
							" order by t1.pinyin";
					
					// Drops the company filter so users of every company are loaded, still ordered
					// by pinyin.
					if(allCompany){
						sql = "select t1.userId,t1.userName,t1.phoneString,t2.departmentName," +
								"t1.avatar,t1.pinyin,t1.gender,t1.jobTitle,t1.companyId" +
								" from tbl_user as t1,tbl_department as t2 where t1.departmentId=t2.departmentId" +
										" order by t1.pinyin";
					}

					GenericRawResults<String[]> rawResults = userDao.queryRaw(sql);
					
					// Array indices follow the column order of the SELECT. Only SQLException is
					// caught, so a non-numeric id or gender column would escape this try.
					for (String[] resultArray : rawResults) {
						SearchSimpleUser su = new SearchSimpleUser();
						su.userId = Long.parseLong(resultArray[0]);
						su.userName = resultArray[1];
						su.phoneStr = resultArray[2];
						su.deptName = resultArray[3];
						su.userIco = resultArray[4];
						su.pinyin = resultArray[5];
						su.gender = Integer.valueOf(resultArray[6]);
						su.title = resultArray[7];
						su.companyId = Long.parseLong(resultArray[8]);
						tmpUsers.add(su);
						searchHelper.addContact(su.userName, cnt, su.phoneStr);
						cnt++;
					}
					rawResults.close();
					// The list is swapped in only after the loop ends, so the adapter never sees a
					// partly filled list.
					searchUsers = tmpUsers;
					handler.sendEmptyMessage(MSG_LOADDATA_OK);
				} catch (SQLException e) {
					// handler takes no action on this code, so the spinner stays visible.
					handler.sendEmptyMessage(MSG_LOADDATA_FAIL);
					SeuLogUtil.error(e);
				}
				System.currentTimeMillis();
			}
		}).start();
	}
	
	/**
	 * 返回列表中第一个拼音以指定字母开头的项目位置。
	 * @param letter 要匹配的开头字母。
	 * @return 匹配项目的位置，没有匹配时为0。
	 */
	@SuppressWarnings("unused")
	private int findItemPositionStartWithLetter(String letter) {
		// Returns 0 both for a match at position 0 and for no match at all; for example, prefix
		// "z" with no pinyin starting with z gives 0.
		int position = 0;
		String prefix = letter.toLowerCase();
		for (int i = 0; i < listView.getCount(); ++i) {
			if (srAdapter.getFirstLetter(i).startsWith(prefix)) {
				position = i;
				break;
			}
		}
		return position;
	}
	
	public class SearchResultAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		/**
		 * Caches avatars in memory and on disk.
		 */
		private DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.displayer(new SimpleBitmapDisplayer())
		.build();

		public SearchResultAdapter(Activity activity) {
			mInflater = activity.getLayoutInflater();
		}

		@Override
		public int getCount() {
			int count = 0;
			// In search mode name hits come first, then phone hits, so the count is the sum of
			// both arrays.
			if (isSearching) {
				count = nameHitsArr.length + phoneHitsArr.length;
			}
			else {
				count = searchUsers.size();
			}
			return count;
		}
		
		public String getFirstLetter(int position) {
			String pinyin = "";
			if (isSearching) {
				int localId;
				// Uses the same position mapping as getItem: positions below nameHitsArr.length
				// read name hits, and the rest are offset into phoneHitsArr.
				if (position < nameHitsArr.length) {
					localId = nameHitsArr[position];
				}
				else {
					localId = phoneHitsArr[position - nameHitsArr.length];
				}
				SearchSimpleUser su = searchUsers.get(localId);
				pinyin = su.pinyin;
			}
			else {
				pinyin = searchUsers.get(position).pinyin;
			}
			return pinyin;
		}

		@Override
		public Object getItem(int position) {
			Object o = null;
			if (isSearching) {
				int localId;
				if (position < nameHitsArr.length) {
					localId = nameHitsArr[position];
				}
				else {
					localId = phoneHitsArr[position - nameHitsArr.length];
				}
				SearchSimpleUser user = searchUsers.get(localId);
				
				// Writes the matched substring and positions onto the shared SearchSimpleUser, so
				// each call overwrites what an earlier search left on that object.
				user.substr = subStringHash.get(localId);
				user.matchPos = matchPosHash.get(localId);
				o = user;
			}
			else {
				o = searchUsers.get(position);
			}
			return o;
		}

		@Override
		public long getItemId(int position) {
			// The item id is the database userId, not the list position.
			SearchSimpleUser su = (SearchSimpleUser) getItem(position);
			return su.userId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolderUser holder = new ViewHolderUser();
			
			SearchSimpleUser su = (SearchSimpleUser) getItem(position);
			
			if (convertView != null) {
				View view = convertView;
				// A recycled row reuses the holder stored in its tag.
				holder = (ViewHolderUser) view.getTag();
			}
			
			holder.txtTitle.setText(su.title);
			holder.txtUsername.setText(su.userName);
			
			if (holder.txtDeptname.getVisibility()==View.GONE) {
				holder.txtDeptname.setVisibility(View.VISIBLE);
			}
			
			// In all-company mode the company name looked up from hashCompany by companyId is put
			// before the department name.
			if(allCompany){
				holder.txtDeptname.setText((hashCompany.get(su.companyId)+" "+su.deptName));
			}else{
				holder.txtDeptname.setText(su.deptName);
			}

			// 没有头像时使用默认头像
			if(su.userIco.equals("")){
				Resources res = getResources();
		        int imgId = R.drawable.nologon_my;

				BitmapDrawable bd = (BitmapDrawable) res
		                .getDrawable(imgId);
		        Bitmap dlt = bd.getBitmap();
		        holder.imgAvatar.setImageBitmap(ImageUtil.toRoundCorner(dlt));
			}else{
				try{
					imageLoader.displayImage(
							su.userIco, holder.imgAvatar,
							defaultOptions);
				}catch(Exception e){
					Resources res = getResources();
					int imgId = R.drawable.nologon_my;
					
					BitmapDrawable bd = (BitmapDrawable) res
				            .getDrawable(imgId);
					Bitmap dlt = bd.getBitmap();
					holder.imgAvatar.setImageBitmap(ImageUtil.toRoundCorner(dlt));
					SeuLogUtil.error(e);
				}
			}
			
			
			if (isSearching) {
				// 高亮匹配到的字符
				String s = su.substr.replaceAll("/", " ");
				SpannableStringBuilder style = new SpannableStringBuilder(s);	
				for (int i = 0; i < su.matchPos.length; ++i) {
					int pos = su.matchPos[i];
					// Each position gets a one-character red span.
					style.setSpan(new ForegroundColorSpan(0xFFff0000), pos, pos+1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				}
				holder.txtUserPhone.setText(style);
			} else {
				// Outside search, "/" separators are shown as spaces, and a phone string that is
				// blank after trimming hides the line.
				String s = su.phoneStr.replaceAll("/", " ");
				if (s.trim().equals("")) {
					holder.txtUserPhone.setVisibility(View.GONE);
				} else {
					holder.txtUserPhone.setVisibility(View.VISIBLE);
					holder.txtUserPhone.setText(s);
				}
				
			}
			
			return null;
		}
	}

	public class ViewHolderUser {
		public TextView txtUsername;// 用户名
		public TextView txtUserPhone;// 电话号码
		public TextView txtTitle;// 职位
		public TextView txtDeptname;// 部门
		public ImageView imgAvatar;// 头像

	}

	/* 要显示的用户信息(来自不同的表) */
	public class SearchSimpleUser {
		public Long userId;
		public String userName;
		public String pinyin;
		public String phoneStr;	// 手机号码，(办公号码)
		public String deptName;	// 部门名称
		public String userIco; 	// 用户头像
		public int gender;				// 用户性别
		public String title;
		public Long companyId;
		
		/**
		 * Filled in by getItem only in search mode.
		 */
		public String substr;
		public int[] matchPos;
	}
	
	private class OverlayThread implements Runnable {
		@Override
		public void run() {	
			// Hides the letter overlay label when posted.
			azLabel.setVisibility(View.GONE);
			
		}
	}

}
