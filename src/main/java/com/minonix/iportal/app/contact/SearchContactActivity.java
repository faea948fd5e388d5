/*
 * Runs a contact search screen over the users stored in the local database, with an optional
 * server-side search. loadAllData reads the users on a worker thread into tmpUsers and searchUsers
 * and registers each one with SearchHelper. Text typed in the box goes through handleSearch to
 * SearchHelper, whose listener stores hit index arrays that SearchResultAdapter maps back onto
 * searchUsers. A remote search replaces searchUsers with server rows until the text changes again,
 * which restores the local list. Row buttons either check or add a friend, or add a general
 * contact, depending on ContactActivity.fromType and the Urls flags.
 */
package com.minonix.iportal.app.contact;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.contact.ContactItem;
import com.minonix.iportal.db.user.Friend;
import com.minonix.iportal.db.user.User;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.mine.CallMsgPopupWindow;
import com.minonix.iportal.msg.ContactUserDetailActivity;
import com.minonix.iportal.msg.friend.MsgFriendsAddConfirmActivity;
import com.minonix.iportal.util.AlertDialogConfirmListener;
import com.minonix.iportal.util.AlertDialogUtil;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.SeuUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.minonix.iportal.view.MyAzView;
import com.minonix.iportal.view.SkinCornerTextView;
import com.umeng.analytics.MobclickAgent;
import com.zbiti.ec4.util.SearchHelper;

import cz.msebera.android.httpclient.Header;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class SearchContactActivity  extends SudyActivity{
	
	/**
	 * Search box; every edit goes through textWatcher, and the Handler may also fill it from the
	 * "searchContent" extra.
	 */
	private EditText textView;
	private ListView listView;
	/**
	 * Reads searchUsers and the hit arrays below on each refresh, so those fields must be replaced
	 * before notifyDataSetChanged is called.
	 */
	private SearchResultAdapter srAdapter;
	/**
	 * Rows shown when not filtering; the hit arrays hold indexes into this list, so its order must
	 * match the indexes given to SearchHelper.addContact.
	 */
	private ArrayList<SearchSimpleUser> searchUsers;
	//交叉表的情况：姓名，电话
	private int[] nameHitsArr = new int[0];
	/**
	 * Both hit arrays start empty, so getCount returns 0 if search mode is entered before any
	 * result arrives.
	 */
	private int[] phoneHitsArr = new int[0];
	/**
	 * Keyed by the same searchUsers index as the hit arrays; getItem copies the entry onto the
	 * row's substr.
	 */
	private Hashtable<Integer, String> subStringHash = new Hashtable<Integer, String>();
	/**
	 * Also keyed by searchUsers index; each int is a character offset in substr that getView
	 * colours red.
	 */
	private Hashtable<Integer, int[]> matchPosHash = new Hashtable<Integer, int[]>();
	/**
	 * True while a non-blank filter is active; switches getCount, getItem and getFirstLetter from
	 * plain positions to hit indexes.
	 */
	private boolean isSearching = false;
	private SearchHelper searchHelper;
	/**
	 * 0 loads every user; any other value limits loadAllData to that department and those whose
	 * path contains it.
	 */
	private long deptId;
	private OverlayThread overlayThread = new OverlayThread();
	private LinearLayout clearButton;
	private DBHelper dbhelper;
	private TextView totalView;
	private Dao<Friend, Long> friendDao;
	private long myId;
	private TextView azLabel;
	private RequestHandle reqHanlder;
	private TextView remoteSearchLayout;
	/**
	 * JSON array of general contacts from the "general_contact" preference, refreshed after adds
	 * and after the detail screen returns RESULT_OK.
	 */
	private String idsNames;
	/**
	 * True while remote results are shown; getView shows the add-friend button only in that state.
	 */
	private boolean remoteSearchTag = false;
	private DBHelper dbHelper = null;
	private ImageView searchBack;
	private MyAzView azView;

	public NBSTraceUnit _nbs_trace;

	/**
	 * Creates the DBHelper once on first use and reuses it afterwards.
	 */
	private DBHelper getHelper() {
		if (dbHelper == null) {
			dbHelper = DBHelper.getInstance(this);
		}
		return dbHelper;
	}

	/**
	 * Sets up views and listeners, returns early without an adapter when no user is logged in, and
	 * finally starts the background load.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(this.getClass().getName());
		super.onCreate(savedInstanceState);

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("className", "SearchContactActivity");
		map.put("eventId", "searchA");
		map.put("value", "通讯录搜索页面");
		MobclickAgent.onEventObject(SearchContactActivity.this, "searchA", map);
		
		setContentView(R.layout.search_contact_activity);
		// Keeps the keyboard hidden when the screen opens and resizes the layout when it does
		// show.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE|WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		
		deptId=getIntent().getLongExtra("deptId", 0);
		idsNames = PreferenceUtil.getInstance(getApplicationContext()).queryPersistUserString("general_contact");
		
		
		remoteSearchLayout = (TextView)findViewById(R.id.remote_search_layout);
		// The remote search entry is hidden when Urls.NeedMsg is 0 or the NanWaiTeacher flag is
		// set.
		if (Urls.NeedMsg == 0 || Urls.NanWaiTeacher == ConfigConstant.NanWaiTeacher_Yes) {
			remoteSearchLayout.setVisibility(View.GONE);
		}else{
			remoteSearchLayout.setVisibility(View.VISIBLE);
		}
		
		searchBack = (ImageView)findViewById(R.id.search_back);
		searchBack.setOnClickListener(arg0->finish());
		
		remoteSearchLayout.setOnClickListener(this.remoteSearchListener);
		
		clearButton=(LinearLayout) findViewById(R.id.clear_sc);
		clearButton.setOnClickListener(this.clearListener);
		clearButton.setVisibility(View.GONE);

		textView= (EditText) findViewById(R.id.searchtext_sc);
		textView.addTextChangedListener(this.textWatcher);

		listView= (ListView) findViewById(R.id.listView_sc);
		totalView = (TextView) findViewById(R.id.total_searchcontact);
		
		dbhelper = DBHelper.getInstance(this);
		searchUsers = new ArrayList<SearchContactActivity.SearchSimpleUser>();

		// A null current user finishes the screen before srAdapter exists, which is why
		// handleSearch checks for a null adapter.
		User user = SeuMobileUtil.getCurrentUser();
		if (user == null) {
			finish();
			NBSAppInstrumentation.activityCreateEndIns();
			return;
		}
		myId = user.getId();
		
		srAdapter = new SearchResultAdapter(this);
		searchHelper = SearchHelper.getInstance();
		searchHelper.setOnSearchResultListener(searchResultListener);
		// In local mode a filtered position is mapped back to a searchUsers index: with
		// nameHitsArr [4,7] and phoneHitsArr [2], position 0 gives 4 and position 2 gives 2.
		listView.setOnItemClickListener((parent, view, position, id) -> {
            if(isLocal) {
                int user1;
                // Name hits fill the first rows and phone hits follow them, matching the order in
                // getCount and getItem.
                if (position < nameHitsArr.length) {
                    user1 = nameHitsArr[position];
                } else if (position - nameHitsArr.length < phoneHitsArr.length) {
                    // Offset by the number of name hits; with two name hits, row 2 reads
                    // phoneHitsArr[0].
                    user1 = phoneHitsArr[position - nameHitsArr.length];
                } else {
                    // Reached when neither array covers the position, which includes the
                    // unfiltered case where both arrays are empty.
                    user1 = position;
                }

                Intent intent = new Intent(SearchContactActivity.this,
                        ContactUserDetailActivity.class);
                intent.putExtra("fromType", "user");
                intent.putExtra("fromActivity", "SearchContactActivity");
                intent.putExtra("userName", searchUsers.get(user1).userName);
                // id is the value the adapter's getItemId returned for the clicked row.
                intent.putExtra("user", id);
                startActivityForResult(intent, SettingManager.ContactSomeOneDetailActivity_ForResult);

            }else {
                Intent intent = new Intent(SearchContactActivity.this,
                        ContactUserDetailActivity.class);
                intent.putExtra("fromType", "user");
                intent.putExtra("fromActivity", "SearchContactActivity");
                intent.putExtra("userName", searchUsers.get(position).userName);
                intent.putExtra("user", id);
                startActivityForResult(intent, SettingManager.ContactSomeOneDetailActivity_ForResult);
            }


        });
		
		azLabel = (TextView) findViewById(R.id.az_letter);

		
		azView = (MyAzView) findViewById(R.id.myaz_view);
		azLabel.setVisibility(View.INVISIBLE);
		// Shows the touched letter, hides it 500 ms after the last touch, and jumps to the first
		// row whose pinyin starts with that letter.
		azView.setOnTouchingLetterChangedListener(letter -> {
            azLabel.setText(letter);
            azLabel.setVisibility(View.VISIBLE);
            // Removing the pending hide first restarts the 500 ms delay on every touch.
            handler.removeCallbacks(overlayThread);
            handler.postDelayed(overlayThread, 500);


            int position = findItemPositionStartWithLetter(letter);

            // A result of 0 leaves the list where it is, whether no row matched or the match was
            // row 0.
            if(position > 0) {
                listView.setSelection(position);
            }
        });
		
		
		SeuUtil.setListEmptyView(getApplicationContext(), listView, R.drawable.no_person);

		// Must run after searchHelper and searchUsers are set, since the worker thread resets the
		// tree and fills the list.
		loadAllData();
		NBSAppInstrumentation.activityCreateEndIns();
	}
	
	/**
	 * A blank or whitespace-only filter leaves search mode and shows the full list again.
	 * Otherwise this sets the flag and starts the search, and the rows change when
	 * searchResultListener delivers hits.
	 */
	public void handleSearch(String filter) {
		if (srAdapter == null)
			return;
		if (filter.trim().length() == 0) {
			isSearching = false;
			srAdapter.notifyDataSetChanged();
			totalView.setText("" + srAdapter.getCount());
		} else {
			isSearching = true;
			searchHelper.searchContact(filter);
		}
	}
	
	/**
	 * Stores the arrays SearchHelper delivers, refreshes the rows and count, and scrolls to the
	 * top when there is at least one row.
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
			totalView.setText("" + srAdapter.getCount());
			if ((isSearching ? nameHitsArr.length + phoneHitsArr.length
					: searchUsers.size()) > 0)
				listView.setSelection(0);
		}
	};

	private TextWatcher textWatcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		// Cancels any pending remote request, restores the local list if remote rows are shown,
		// resets remote state and filters locally.
		public void afterTextChanged(Editable s) {
			Log.e("devtag", "afterTextChanged: " + s.toString());

			if (s.toString().length() > 0) {
				clearButton.setVisibility(View.VISIBLE);
			} else {
				clearButton.setVisibility(View.GONE);
			}
			if (reqHanlder != null) {
				SeuHttpClient.getClient().cancel(reqHanlder);
				isSearchingOnNet = false;
			}
			// tmpUsers still holds the full local list, so copying it back undoes a remote result
			// before filtering again.
			if(!isLocal){
				searchUsers.clear();
				searchUsers.addAll(tmpUsers);
				srAdapter.notifyDataSetChanged();
			}
			isLocal = true;
			remoteSearchTag = false;
			azView.setVisibility(View.VISIBLE);
			handleSearch(s.toString());
		}
	};

	/**
	 * On each message, first puts any "searchContent" extra into the box, which fires textWatcher
	 * and starts a search; MSG_LOADDATA_OK then attaches the adapter to the list.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			if (getIntent().getStringExtra("searchContent")!=null) {
				textView.setText(getIntent().getStringExtra("searchContent"));
				//移动跟踪到该内容的后面
				Spannable text = textView.getText();
				if (text instanceof Spannable) {
					// Places the cursor after the inserted text.
					Selection.setSelection(text,text.length());
				}
				
				
			}
			// Attaching the adapter only here means the list stays without rows until the
			// background load has filled searchUsers.
			if(msg.what == MSG_LOADDATA_OK){
				listView.setAdapter(srAdapter);
				srAdapter.notifyDataSetChanged();

				Log.e("devtag", "MSG_LOADDATA_OK: " );
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * Caches the row's child views in the row's tag so recycled rows skip findViewById.
	 */
	public class ViewHolderUser {
		public TextView txtUsername;
		public TextView txtUserPhone;
		public SkinCornerTextView txtAddFriendView;
		public TextView txtAddedFriendView;
		public SkinCornerTextView txtAddView;
		public TextView txtAddedView;
		public TextView deptNameView;
	}

	/**
	 * Set while a remote request is running; cleared on failure, on error results, after a
	 * successful load, on a JSON error and when the text changes.
	 */
	private boolean isSearchingOnNet = false;
	private View.OnClickListener remoteSearchListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			NBSActionInstrumentation.onClickEventEnter(view, this);
			// A second tap during a running request only shows a tip.
			if (isSearchingOnNet) {
				toast(getResources().getString(R.string.tip_contact_http_searching));
				NBSActionInstrumentation.onClickEventExit();
				return;
			}
			isSearchingOnNet = true;
			 String keyword = textView.getText().toString().trim();
			 // A blank keyword shows a tip and clears the busy flag, since no request will come
			 // back to clear it.
			 if (keyword.equals("")) {
				toast(getResources().getString(R.string.tip_contact_search_tip));
				isSearchingOnNet = false;
			}else {
				remoteSearchTag = true;
				azView.setVisibility(View.INVISIBLE);
				 remoteSearch(keyword);
			}
			NBSActionInstrumentation.onClickEventExit();
		}
	};

	private View.OnClickListener clearListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			NBSActionInstrumentation.onClickEventEnter(v, this);
			textView.setText("");
			NBSActionInstrumentation.onClickEventExit();
		}
	};

	/**
	 * Posts the keyword and, on result "1", replaces searchUsers with the server rows except the
	 * current user, shown unfiltered.
	 */
	private void remoteSearch(String keyword) {
		// Set before the request so that a text change, even one that cancels the request,
		// restores the local list.
		isLocal = false;
		RequestParams params = new RequestParams();
		params.put("keyword", keyword);
		params.setNeedLogin(true);
		reqHanlder = SeuHttpClient.getClient().post(Urls.RemoteContactSearch, params, new SudyJsonHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				isSearchingOnNet = false;
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				if (response != null) {
					JSONObject dataObject;
					try {
						String result = response.getString("result");
						if (result.equals("1")) {
							// Cleared before the array is read, so the old rows are dropped even
							// if "data" is missing.
							searchUsers.clear();
							JSONArray array = response.getJSONArray("data");
							if (array != null) {
								ArrayList<SearchSimpleUser> searchUserTmp = new ArrayList<SearchSimpleUser>();
								for (int i = 0; i < array.length(); i++) {
									dataObject = array.getJSONObject(i);
									String uid = dataObject.getString("uid");
									String uname = dataObject.getString("uname");
									String oname = dataObject.getString("oname");
									SearchSimpleUser s = new SearchContactActivity.SearchSimpleUser();
									s.userId = Long.parseLong(uid);
									// Rows whose uid equals myId are skipped.
									if (myId != s.userId.longValue()) {
										s.userName = uname;
										s.deptName = oname;
										searchUserTmp.add(s);
									}

								}
								// The list is replaced rather than refilled, so tmpUsers, the
								// local list, is left untouched.
								searchUsers = searchUserTmp;
								// Turning off filtered mode makes the adapter show every remote
								// row by its plain position.
								isSearching = false;
								listView.setAdapter(srAdapter);
								srAdapter.notifyDataSetChanged();
								totalView.setText("" + srAdapter.getCount());
								isSearchingOnNet = false;
							}

						}else {
							SeuLogUtil.error(TAG, response.getString("reason"));
							isSearchingOnNet = false;
						}
						
					} catch (JSONException e) {
						isSearchingOnNet = false;
						SeuLogUtil.error(e);
					}
				}
				super.onSuccess(statusCode, headers, response);
			}
		});
	}

	/**
	 * One row's data; substr and matchPos are written by getItem only in filtered mode.
	 */
	public class SearchSimpleUser {
		public Long userId;
		public String userName;
		public String phoneStr;
		public String deptName;
		public String loginName;
		public String telephone;
		public String pinyin;
		public String substr;
		public int[] matchPos;

	}

	/**
	 * Maps list positions to SearchSimpleUser rows, using hit indexes in filtered mode and plain
	 * positions otherwise.
	 */
	public class SearchResultAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		Activity ctx;
		public SearchResultAdapter(Activity context) {
			mInflater = context.getLayoutInflater();
			ctx = context;
		}
		/**
		 * In filtered mode the count is the sum of name and phone hits, e.g. 2 name hits and 1
		 * phone hit give 3 rows.
		 */
		@Override
		public int getCount() {
			if (isSearching) {
				return nameHitsArr.length + phoneHitsArr.length;
			} else {
				return searchUsers.size();
			}
		}
		/**
		 * Returns the pinyin of the row at a list position, mapped through the hit arrays the same
		 * way as getItem.
		 */
		public String getFirstLetter(int position){
			int index = position;
			if (isSearching) {
				int resultIndex = position < nameHitsArr.length ? nameHitsArr[position]
						: phoneHitsArr[position - nameHitsArr.length];
				return searchUsers.get(resultIndex).pinyin;
			} else {

				return searchUsers.get(index).pinyin;
			}
		}
		/**
		 * In filtered mode this also copies the matched substring and highlight offsets onto the
		 * shared user object, so getView must read them after this call.
		 */
		@Override
		public Object getItem(int position) {
			int index = position;
			if (isSearching) {
				int resultIndex = position < nameHitsArr.length ? nameHitsArr[position]
						: phoneHitsArr[position - nameHitsArr.length];
				SearchSimpleUser user = searchUsers.get(resultIndex);
				user.substr = subStringHash.get(resultIndex);
				user.matchPos= matchPosHash.get(resultIndex);

				return user;
			} else {

				return searchUsers.get(index);
			}
		}
		
		/**
		 * The row's userId, which the item click passes on as the "user" extra.
		 */
		@Override
		public long getItemId(int position) {
			return ((SearchSimpleUser) getItem(position)).userId;
		}
		/**
		 * Blocks repeated add-friend taps until checkFriendById gets a failure or success
		 * response.
		 */
		boolean isClicking =false;
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh holder is only filled when a new row is inflated; a recycled row replaces it
			// with the holder stored in its tag.
			holder = new ViewHolderUser();
			final SearchSimpleUser su = (SearchSimpleUser) getItem(position);
				// The byau client type uses its own row layout; both layouts must provide all the
				// view ids read below.
				if (convertView == null) {
					if(Urls.TargetType==ConfigConstant.ClientType_byau){
						convertView = mInflater.inflate(R.layout.item_byau_search_contact,
								parent, false);
					}else{
						convertView = mInflater.inflate(R.layout.item_searchresult_contact,
								parent, false);
					}
					holder.txtUsername = (TextView) convertView.findViewById(R.id.name_searchresult);
					holder.txtUserPhone = (TextView) convertView
							.findViewById(R.id.mobile_searchresult);
					holder.txtAddFriendView=(SkinCornerTextView) convertView.findViewById(R.id.user_conncat_add_friend_view);
					holder.txtAddedFriendView=(TextView) convertView.findViewById(R.id.user_conncat_added_friend_view);
					holder.txtAddView=(SkinCornerTextView) convertView.findViewById(R.id.txt_user_conncat_search_add);
					holder.txtAddedView=(TextView) convertView.findViewById(R.id.txt_user_conncat_search_added);
					holder.deptNameView = (TextView) convertView
							.findViewById(R.id.deptname_searchresult);
				} else {
					holder = (ViewHolderUser) convertView.getTag();
				}
				holder.txtUsername.setText(su.userName);
				holder.deptNameView.setText(su.deptName);
				// Filtered rows, except for the byau client type, show the matched substring with
				// each matched character in red; for example "138/00" becomes "138 00" and offsets
				// [0,1] colour "1" and "3".
				if (isSearching&&Urls.TargetType!=ConfigConstant.ClientType_byau) {
					String phStr = su.substr;
					phStr=phStr.replaceAll("/"," ");
					SpannableStringBuilder ssb = new SpannableStringBuilder(phStr);
					// Each span covers one character at its offset, so the offsets must lie inside
					// substr after the slashes are replaced.
					for (int i = 0; i < su.matchPos.length; i++) {
						int pos = su.matchPos[i];
						ForegroundColorSpan fcs = new ForegroundColorSpan(
								Color.RED);
						ssb.setSpan(fcs, pos, pos + 1,
								Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					}

					holder.txtUserPhone.setText(ssb);

				} else {
					// Without a filter the mobile number is shown with slashes turned into spaces,
					// and the view is hidden when it is empty.
					String userPhone = su.phoneStr != null ? su.phoneStr : "";
					userPhone=userPhone.replaceAll("/"," ");
					if (userPhone.trim().equals("")) {
						holder.txtUserPhone.setVisibility(View.GONE);
					}else {
						holder.txtUserPhone.setVisibility(View.VISIBLE);
						holder.txtUserPhone.setText(userPhone);
					}
					
				}
				// Tapping the number opens CallMsgPopupWindow for a call, and does nothing when
				// the row has no number.
				holder.txtUserPhone.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSActionInstrumentation.onClickEventEnter(v, this);
						String userPhone = su.phoneStr != null ? su.phoneStr : "";
						userPhone=userPhone.replaceAll("/"," ");
						if (userPhone.trim().equals("")) {
							NBSActionInstrumentation.onClickEventExit();
							return;
						}
						Intent intent = new Intent(ctx,CallMsgPopupWindow.class);
						intent.putExtra("isManyNumber",false);
						intent.putExtra("type","call");
						intent.putExtra("phoneNum",userPhone.trim());
						ctx.startActivity(intent);
						NBSActionInstrumentation.onClickEventExit();
					}
				});
			holder.txtAddFriendView.setOnClickListener(v -> {

                if (isClicking) {
                    return;
                }
                isClicking = true;
                checkFriendById(su.userId,su.userName);
            });

			// With fromType 0 only the add-friend button can appear, and only on remote rows for
			// other users; otherwise only the general-contact add or added label can appear.
			if (ContactActivity.fromType == 0) {
				holder.txtAddView.setVisibility(View.GONE);
				holder.txtAddedView.setVisibility(View.GONE);
				if (remoteSearchTag) {
					if(su.userId==myId){
						holder.txtAddFriendView.setVisibility(View.GONE);
						holder.txtAddedFriendView.setVisibility(View.GONE);
					}else{
						holder.txtAddFriendView.setVisibility(View.VISIBLE);
						holder.txtAddedFriendView.setVisibility(View.GONE);
					}
				}else {
					holder.txtAddFriendView.setVisibility(View.GONE);
					holder.txtAddedFriendView.setVisibility(View.GONE);
				}
			}else {
				holder.txtAddFriendView.setVisibility(View.GONE);
				holder.txtAddedFriendView.setVisibility(View.GONE);
				if (su.userId==myId) {
					holder.txtAddedView.setVisibility(View.GONE);

					holder.txtAddView.setVisibility(View.GONE);
				}else {
					// With no stored general contacts every other user gets the add button.
					if (idsNames==null||idsNames.length()==0) {
						holder.txtAddView.setVisibility(View.VISIBLE);
						holder.txtAddView.setOnClickListener(v -> {

                            ContactItem item = new ContactItem();
                            item.setId(su.userId);
                            item.setName(su.userName);
                            addGeneralContactToNet(item);

                        });
						holder.txtAddedView.setVisibility(View.GONE);

					} else {
					// Looks for an entry whose "id" equals this userId; a malformed JSON string is
					// logged and treated as not found.
					boolean isHasUser =false;
					try {
						JSONArray array = new JSONArray(idsNames);
						for (int i=0;i<array.length();i++) {
							JSONObject obj = array.getJSONObject(i);
							if (Long.parseLong(obj.get("id").toString().trim())==su.userId) {
								isHasUser = true;
								break;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						SeuLogUtil.error(e);
					}
					if (isHasUser) {
						holder.txtAddView.setVisibility(View.GONE);
						holder.txtAddedView.setVisibility(View.VISIBLE);
					}else {
						holder.txtAddView.setVisibility(View.VISIBLE);
						holder.txtAddView.setOnClickListener(v -> {

                            ContactItem item = new ContactItem();
                            item.setId(su.userId);
                            item.setName(su.userName);
                            addGeneralContactToNet(item);

                        });
						holder.txtAddedView.setVisibility(View.GONE);
					}
					}
				}
				
			}





			// These two flags hide all four buttons whatever was chosen above.
			if(Urls.IndexBarType==ConfigConstant.IndexBarType_NotNeed||Urls.RemoveAddFriend == ConfigConstant.RemoveAddFriend_Yes){
				holder.txtAddView.setVisibility(View.GONE);
				holder.txtAddedView.setVisibility(View.GONE);
				holder.txtAddFriendView.setVisibility(View.GONE);
				holder.txtAddedFriendView.setVisibility(View.GONE);

			}



			// The holder is stored on every pass so the next reuse of this row finds it.
			convertView.setTag(holder);
			return convertView;
		}
		
		/**
		 * Asks the server about userId: result "1" stores the returned friend record locally and
		 * tells the user, "0" is logged, and any other result opens MsgFriendsAddConfirmActivity.
		 */
		private void checkFriendById(final long userId,final String userName){
			RequestParams params = new RequestParams();
			params.put("userId", userId);
			params.setNeedLogin(true);
			SeuHttpClient.getClient().post(Urls.Check_Friend_By_Id_URL, params,
					new SudyJsonHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							isClicking = false;
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							// Cleared before parsing so a JSON error cannot leave the button
							// blocked.
							isClicking = false;
							if (response != null) {
								try {
									String result = response.getString("result");
									if (result.equals("1")) {
										JSONObject data = response.getJSONObject("data");
										Friend friend=new Friend();
										friend.setId(Long.parseLong(data.get("id").toString()));
										friend.setUserId(Long.parseLong(data.get("userId").toString()));
										friend.setLoginName(data.getString("loginName"));
										friend.setIconUrl(data.getString("iconUrl"));
										// hasPhoto and isActivated count as true only when the
										// value is the string "1".
										friend.setHasPhoto(data.getString("hasPhoto")!=null&&data.getString("hasPhoto").equals("1")?true:false);
										friend.setSex(data.getString("sex"));
										friend.setMobilePhone(data.getString("mobilePhone"));
										friend.setTelephone(data.getString("telePhone"));
										friend.setEmail(data.getString("email"));
										friend.setPinyin(data.getString("pinyin"));
										String noteName=data.getString("noteName");
										if (noteName==null||noteName.equals("")) {
											friend.setRemark("");
										}else {
											friend.setRemark(noteName);
										}
										friend.setUserName(data.getString("userName"));
										friend.setGroupId(Long.parseLong(data.get("groupId").toString()));
										friend.setField4(data.has("Field4") ? data.getString("Field4") : "" );
										boolean ac = data.has("isActivated") && data.getString("isActivated").equals("1") ? true : false ;
										friend.setActivated(ac);
										friend.setOwnerId(SeuMobileUtil.getCurrentUserId());
										
										// The database write runs on an AsyncTask, so the dialog
										// or toast below can appear before the row is saved.
										new MyInsertArticleDBTask().execute(friend);
										// A groupId of -10 asks for confirmation before opening
										// MsgFriendsAddConfirmActivity; any other groupId only
										// shows a toast.
										if (friend.getGroupId() == -10) {
											ctx.runOnUiThread(() -> AlertDialogUtil.confirm(activity, new AlertDialogConfirmListener() {

                                                @Override
                                                public void onConfirm() {
                                                    Intent intent = new Intent(
                                                            activity,
                                                            MsgFriendsAddConfirmActivity.class);
                                                    intent.putExtra("userId",
                                                            userId);
                                                    intent.putExtra("userName",
                                                            userName);
                                                    intent.putExtra("from",
                                                            "SearchContactActivity");
                                                    startActivity(intent);
                                                }
                                            }, "该人员已经在你的黑名单中，是否继续添加好友？"));
                                        } else {
                                            toast("你们已经是好友");
                                        }

									}else if (result.equals("0")) {
										SeuLogUtil.error(TAG, "请求失败");
									}else {
										Intent intent = new Intent(ctx, MsgFriendsAddConfirmActivity.class);
										intent.putExtra("userId", userId);
										intent.putExtra("userName", userName);
										intent.putExtra("from", "SearchContactActivity");
										// The context is an Activity, and the flag starts the
										// screen in a new task.
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        ctx.startActivity(intent);
									}
								}catch (JSONException e){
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
		 * Replaces the stored friend row for this userId and ownerId pair on a background thread;
		 * errors are logged and the friend is returned either way.
		 */
		class MyInsertArticleDBTask extends
		AsyncTask<Object, Integer, Friend> {
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			
			@Override
			protected Friend doInBackground(Object... params) {
				Friend friend =(Friend) params[0];
				try {
					friendDao=getHelper().getFriendDao();
					// Deleting every row for the pair first leaves at most the one row written
					// next.
					friendDao.executeRaw(" delete from t_m_friend where userId=? and ownerId=? ", ""+friend.getUserId(),""+friend.getOwnerId());
					insertFriendDB(friend);
				} catch (Exception e) {
					e.printStackTrace();
					SeuLogUtil.error(e);
				}
				return  friend;
			}
			
			
			

			@Override
			protected void onPostExecute(Friend friend){
				super.onPostExecute(friend);
				
			}
			

		}
		/**
		 * Writes the friend inside an ORMLite batch; friendDao must already be set, which
		 * doInBackground does just before.
		 */
		private void insertFriendDB( final Friend friend)
				throws Exception {
			friendDao.callBatchTasks(new Callable<Friend>() {

				@Override
				public Friend call() throws Exception {
					friendDao.createOrUpdate(friend);
					return null;
				}
			});
		}
	/**
	 * Creates the DBHelper from the adapter's activity once and reuses it.
	 */
	private DBHelper getHelper() {
		if (dbHelper == null) {
			dbHelper = DBHelper.getInstance(ctx);
		}
		return dbHelper;
	}
	}

		/**
		 * False while the list shows remote rows; textWatcher uses it to decide whether to restore
		 * tmpUsers.
		 */
		private boolean isLocal = true;
		ViewHolderUser holder = null;
		/**
		 * Full local result of loadAllData, kept so a remote search can be undone.
		 */
		ArrayList<SearchSimpleUser> tmpUsers = null;
		/**
		 * What codes the background load sends to handler once it ends.
		 */
		private static final int MSG_LOADDATA_OK = 0;
		private static final int MSG_LOADDATA_FAIL = 1;
		/**
		 * Reads users with department names on a new thread, fills tmpUsers and SearchHelper,
		 * copies tmpUsers into searchUsers and signals handler.
		 */
		@SuppressLint("DefaultLocale")
		private void loadAllData(){
			searchUsers.clear();
			// Looper.prepare gives the worker thread a looper of its own.
			new Thread(() -> {
                Looper.prepare();
                try {
                    tmpUsers = new ArrayList<SearchContactActivity.SearchSimpleUser>();
                    // The tree is reset before any addContact so hit indexes start again from 0.
                    searchHelper.resetTree();
                    Dao<User, Long> dao = dbhelper.getUserDao();
                    String sql;
                    // Users in several departments are grouped to one row each and sorted by
                    // pinyin.
                    if(deptId==0) {
                        sql="select u.id,u.userName,u.mobilePhone,u.pinyin,d.name,u.telephone,u.loginName from t_m_user u join t_m_dept_user du on du.userId=u.id join t_m_department d on d.id=du.deptId group by u.id order by u.pinyin";
                    } else {
                        sql="select u.id,u.userName,u.mobilePhone,u.pinyin,d.name,u.telephone,u.loginName from t_m_user u join t_m_dept_user du on du.userId=u.id join t_m_department d on d.id=du.deptId where d.id=? or d.path like ? group by u.id order by u.pinyin";
                    }
                    GenericRawResults<String[]> genericRawResults = null;
                    if(deptId==0) {
                        genericRawResults = dao.queryRaw(sql);
                    } else {
                        // For deptId 12 the arguments are "12" and "%/12/%", matching department
                        // 12 and any department whose path contains /12/.
                        genericRawResults = dao.queryRaw(sql, ""+deptId, "%/"+deptId+"/%");
                    }
                    for(String[] results : genericRawResults) {
                        SearchSimpleUser su = new SearchSimpleUser();
                        su.userId = Long.parseLong(results[0]);
                        // Outside fromType 0 the current user is left out of the list.
                        if(ContactActivity.fromType!=0 && su.userId==myId) {
                            continue;
                        }
                        su.userName = results[1];
                        // With the NanWaiTeacher flag set, mobile, telephone and login name all
                        // pass through SeuUtil.getMobileHideStyle.
                        if (Urls.NanWaiTeacher == ConfigConstant.NanWaiTeacher_Yes) {
                            su.phoneStr = SeuUtil.getMobileHideStyle(results[2]);
                        } else {
                            su.phoneStr = results[2];
                        }
                        su.pinyin = results[3];
                        su.deptName = results[4];
                        if (Urls.NanWaiTeacher == ConfigConstant.NanWaiTeacher_Yes) {
                            su.telephone = SeuUtil.getMobileHideStyle(results[5]);
                        } else {
                            su.telephone = results[5];
                        }
                        if (Urls.NanWaiTeacher == ConfigConstant.NanWaiTeacher_Yes) {
                            su.loginName = SeuUtil.getMobileHideStyle(results[6]);
                        } else {
                            su.loginName = results[6];
                        }

                        String[] numArray;
                        String loginLower = su.loginName != null ? su.loginName.toLowerCase() : "";
                        if(su.phoneStr!=null && su.telephone==null) {
                            numArray = new String[]{su.phoneStr, loginLower};
                        } else if(su.phoneStr==null && su.telephone!=null) {
                            numArray = new String[]{su.telephone, loginLower};
                        } else if(su.phoneStr!=null && su.telephone!=null) {
                            numArray = new String[]{su.phoneStr, su.telephone, loginLower};
                        } else if(su.loginName!=null) {
                            numArray = new String[]{su.loginName.toLowerCase()};
                        }

                        // The index passed is tmpUsers.size() before the add, so it equals the
                        // row's index in tmpUsers and later in searchUsers.
                        searchHelper.addContact(su.userName, tmpUsers.size(), su.phoneStr);
                        tmpUsers.add(su);
                    }
                    genericRawResults.close();

                    // searchUsers was cleared on the calling thread before this thread started, so
                    // after this it matches tmpUsers row for row.
                    searchUsers.addAll(tmpUsers);
                    runOnUiThread(() -> totalView.setText("" + searchUsers.size()));
                    Log.e("devtag", "loadAllData: searchUsers.size() :  " + searchUsers.size() );

                    // Sent after searchUsers is filled so the handler attaches the adapter to
                    // complete data.
                    handler.sendEmptyMessage(MSG_LOADDATA_OK);
                }catch (SQLException e) {
                    handler.sendEmptyMessage(MSG_LOADDATA_FAIL);
                    SeuLogUtil.error(e);
                }
            }).start();
		}


		/**
		 * Walks the rows in list order and returns the first whose pinyin starts with the
		 * lower-cased letter.
		 */
		private int findItemPositionStartWithLetter(String letter){
		    int position = 0;
			String lowerLetter = letter.toLowerCase();

			for (int i = 0; i < listView.getCount(); i++) {
				String pinyin = srAdapter.getFirstLetter(i);

				// Compares with the lower-cased letter, so the stored pinyin must be lower case to
				// match.
				if(pinyin.startsWith(lowerLetter)){
					position = i;
					break;
				}
			}

			// 0 when nothing matched.
			return position;
		}

	/**
	 * Hides the floating letter label; posted with a delay from the index bar listener.
	 */
	private class OverlayThread implements Runnable {

		public void run() {
			azLabel.setVisibility(View.GONE);
		}

	}
	
	/**
	 * Detaching the watcher stops text changes during teardown from starting searches.
	 */
	@Override
	public void onDestroy() {
		textView.removeTextChangedListener(textWatcher);
		super.onDestroy();
	}
	
	@Override
	protected void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
		super.onStop();
	}
			
	
	/**
	 * Saves whether a user was logged in when the state was stored.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("isLogin",SeuMobileUtil.getCurrentUser()!=null);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * When the detail screen returns RESULT_OK, reloads the general contacts so rows show Add or
	 * Added correctly.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode != Activity.RESULT_OK) {
			return;
		}

		if(requestCode == SettingManager.ContactSomeOneDetailActivity_ForResult) {
			idsNames = PreferenceUtil.getInstance(getApplicationContext()).queryPersistUserString("general_contact");
			srAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Sets RESULT_OK before closing so the calling screen receives a result.
	 */
	@Override
	public void onBackPressed() {
		exitActivity();
		super.onBackPressed();
	}

	private void exitActivity() {
		this.setResult(Activity.RESULT_OK);
		this.finish();
	}
	

	/**
	 * Adds the contact on the server; on result "1" the returned array replaces the stored general
	 * contacts and the rows refresh, otherwise the reason is logged and shown.
	 */
	private void addGeneralContactToNet(final ContactItem item) {
		RequestParams params = new RequestParams();
		params.put("act", "add");
		params.put("userId", item.getId());
		params.setNeedLogin(true);
		SeuHttpClient.getClient().post(Urls.FavoriteContacts_URL, params,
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
						String msgString = "";
						if (response != null) {
							try {
								String result = response.getString("result");
								// Saving the returned array keeps the preference and idsNames
								// equal to the server's current list.
								if (result.equals("1")) {
									JSONArray data = response.getJSONArray("data");
									PreferenceUtil.getInstance(SearchContactActivity.this)
											.savePersistUser("general_contact",
													data.toString());
									msgString = "添加成功";
									idsNames = data.toString();
									srAdapter.notifyDataSetChanged();
								}else {
									msgString = response.getString("reason");
									SeuLogUtil.error(TAG, msgString);
								}
							} catch (JSONException e) {
								SeuLogUtil.error(e);
							}
							toast(msgString);
						}
						super.onSuccess(statusCode, headers, response);
					}

				});
	}

	/**
	 * Returns true only when a local friend row exists for addId owned by myId and its groupId is
	 * not -10; a query error counts as no row.
	 */
	private boolean checkFriend(long addId) {
		Friend friend = null;
		try {
			friendDao = getHelper().getFriendDao();
			friend = friendDao.queryBuilder().where().eq("userId", addId)
					.and().eq("ownerId", myId).queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
		if (friend == null || friend.getGroupId() == -10) {
			return false;
		}else {
			return true;
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
			
	
	
	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	
	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	

	
	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}


}
