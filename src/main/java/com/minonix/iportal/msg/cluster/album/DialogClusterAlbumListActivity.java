/*
 * Lists the albums of one group box, read from the local group album table and refreshed from the
 * server. On start and on pull-to-refresh, initData posts the box id to the album query URL when
 * the network is up. A successful reply replaces the table's rows in a background task, and each
 * outcome handled in the response handler ends in localQueryAlbums, which reloads the shared data
 * list from the database and ends the refresh. With type "0" a tap opens the album and clears its
 * new flag; with type "1" a tap returns the album id to the caller.
 */
package com.minonix.iportal.msg.cluster.album;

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
import com.j256.ormlite.dao.Dao;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.msg.group.GroupAlbum;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.util.ClusterUtil;
import com.minonix.iportal.util.NetWorkHelper;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.ReflectUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.SeuUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.view.GifMovieView;
import com.minonix.iportal.view.xlistview.XListView;
import com.minonix.iportal.msg.album.DialogClusterAlbumActivity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import cz.msebera.android.httpclient.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogClusterAlbumListActivity extends SudyActivity implements XListView.IXListViewListener {
	/**
	 * Assigned in localQueryAlbums and in InsertDBTask just before insertDB uses it, so insertDB
	 * depends on one of those having run first.
	 */
	private Dao<GroupAlbum, String> albumDao;
	private XListView listView;
	private GroupAlbumAdapter adapter;
	/**
	 * The adapter holds this same list object, so clearing or refilling it here and then calling
	 * notifyDataSetChanged is what changes the rows on screen.
	 */
	private List<GroupAlbum> data = new ArrayList<GroupAlbum>();
	private String boxId;
	private long ownerId;
	/**
	 * Overwritten from the "type" extra in onCreate: "0" makes a tap open the album, "1" makes it
	 * return the album id as a result, and any other value makes a tap do nothing.
	 */
	private String type = "0";
	private GifMovieView emptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_dialog_group_album_list);

		Intent intent = getIntent();
		boxId = intent.getStringExtra("boxId");
		type = intent.getStringExtra("type");
		ownerId = SeuMobileUtil.getCurrentUserId();

		initActionBar();

		listView = (XListView) findViewById(R.id.group_album_listview);
		adapter = new GroupAlbumAdapter(this.getApplicationContext(), data);
		listView.setAdapter(adapter);
		// Only pull-to-refresh is on; onLoadMore is empty, so enabling paging here would do
		// nothing.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (type.equals("0")) {
					Intent intent = new Intent(DialogClusterAlbumListActivity.this, DialogClusterAlbumActivity.class);
					intent.putExtra("boxId", boxId);
					// The click position is one ahead of the index in data, so position 3 opens
					// the album at data.get(2).
					intent.putExtra("albumId", data.get(position - 1).getAlbumId());
					startActivity(intent);
					// The new flag is cleared and saved at once, so when onResume rereads the
					// table after returning, this row's tip is hidden.
					GroupAlbum album = data.get(position - 1);
					album.setHasNew(0);
					try {
						DBHelper.getInstance(activity).getGroupAlbumDao().createOrUpdate(album);
					} catch (SQLException e) {
						e.printStackTrace();
						SeuLogUtil.error(e);
					}
				} else if (type.equals("1")) {
					Intent intent = new Intent();
					intent.putExtra("albumId", data.get(position - 1).getAlbumId());
					// The caller picks up "albumId" from the returned intent.
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		// The empty view starts as the loading animation; localQueryAlbums switches it to the
		// no-data image when a load comes back empty.
		emptyView = SeuUtil.setListEmptyView(this, listView, R.drawable.iportal_loading);
		initData();
	}

	private void initData() {
		PreferenceUtil.getInstance(this).queryCacheUserLong("DIALOG_GROUP_ALBUM_LIST");
		// With a connection the server list is fetched, which itself ends in a local reload;
		// offline the cached rows are shown directly.
		if (NetWorkHelper.isNetworkAvailable(activity)) {
			httpQueryAlbums();
		} else {
			localQueryAlbums();
		}
	}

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

		LinearLayout leftActionBar_group = (LinearLayout) view.findViewById(R.id.left_actionbar_base);
		leftActionBar_group.setOnClickListener(backListener);
		dynamicAddSkinEnableView(leftActionBar_group, "background", R.drawable.app_bg);

		TextView titleView = (TextView) view.findViewById(R.id.title_actionbar_base);
		titleView.setText("相册");

		GifMovieView gifMovieView2 = (GifMovieView) view.findViewById(R.id.right_actionbar_icon_base);
		// The add icon is drawn only when checkClusterManagerOrMaster passes for this box.
		if (ClusterUtil.checkClusterManagerOrMaster(this, boxId)) {
			gifMovieView2.setBackground(getResources().getDrawable(R.drawable.add));
		}

		LinearLayout rightActionBar_group = (LinearLayout) view.findViewById(R.id.right_actionbar_base);
		rightActionBar_group.setOnClickListener(rightListener);
		dynamicAddSkinEnableView(rightActionBar_group, "background", R.drawable.app_bg);

		// When getInitBarNum returns 0, the skinned colours are replaced with suda_bg backgrounds,
		// a coloured title, and the red back and add icons.
		if (SettingManager.getInitBarNum(activity) == 0L) {
			action_common_one.setBackgroundColor(getResources().getColor(R.color.suda_bg));
			leftActionBar_group.setBackgroundColor(getResources().getColor(R.color.suda_bg));
			rightActionBar_group.setBackgroundColor(getResources().getColor(R.color.suda_bg));
			titleView.setTextColor(getResources().getColor(R.color.actionbar_bg_normal));
			ImageView imageView = (ImageView) findViewById(R.id.leftFun_actionbar_base);
			imageView.setImageDrawable(getResources().getDrawable(R.drawable.red_back));
			gifMovieView2.setImageDrawable(getResources().getDrawable(R.drawable.red_add));
		}
	}

	@Override
	public void onBackPressed() {
		exitActivity();
	}

	private View.OnClickListener backListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			exitActivity();
		}
	};

	private View.OnClickListener rightListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(DialogClusterAlbumListActivity.this, DialogClusterAlbumAddActivity.class);
			intent.putExtra("boxId", boxId);
			// A new album is requested with album id "0"; a RESULT_OK return is handled in
			// onActivityResult by rereading the local table.
			intent.putExtra("albumId", "0");
			startActivityForResult(intent, SettingManager.DialogGroupAlbumAddActivity_FORRESULT);
		}
	};

	private void exitActivity() {
		finish();
	}

	private void httpQueryAlbums() {
		RequestParams params = new RequestParams();
		params.put("boxId", boxId);
		// The request body carries only boxId; failure, a non-"1" result, a JSON error, a null
		// reply and success all end in localQueryAlbums, so the refresh indicator is stopped
		// whatever comes back.
		SeuHttpClient.getClient().post(Urls.GROUP_QUERY_ALBUM_URL, params, new SudyJsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				localQueryAlbums();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// The cache time is stamped as soon as any reply arrives, before the result field
				// is checked.
				PreferenceUtil.getInstance(DialogClusterAlbumListActivity.this).saveCacheUser("DIALOG_GROUP_ALBUM_LIST", System.currentTimeMillis());
				if (response != null) {
					JSONObject obj;
					try {
						// Only result "1" counts as success; any other value logs the reason field
						// and shows the cached rows instead.
						if (response.getString("result").equals("1")) {
							JSONArray array = response.getJSONArray("data");
							List<GroupAlbum> albums = new ArrayList<GroupAlbum>();
							for (int i = 0; i < array.length(); i++) {
								obj = array.getJSONObject(i);
								GroupAlbum album = ReflectUtil.fromJsonString(obj.toString(), GroupAlbum.class);
								String content = null;
								// picContent stores the cover picture as JSON, or "{}" when the
								// album has no cover, and boxId is set because albums are queried
								// locally by box.
								if (album.getCoverPicture() != null) {
									content = ReflectUtil.toJsonString(album.getCoverPicture());
								} else {
									content = "{}";
								}
								album.setPicContent(content);
								album.setBoxId(boxId);
								albums.add(album);
							}
							// Database writes go to a background task whose onPostExecute reloads
							// the list on the main thread.
							new InsertDBTask().execute(albums);
						} else {
							SeuLogUtil.error(TAG, response.getString("reason"));
							localQueryAlbums();
						}
					} catch (JSONException e) {
						SeuLogUtil.error(e);
						localQueryAlbums();
					}
				} else {
					localQueryAlbums();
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
	 * Runs on InsertDBTask's worker thread; callBatchTasks groups all the createOrUpdate calls
	 * into one batch, and createOrUpdate updates an album whose id is already stored instead of
	 * adding a second row.
	 */
	private void insertDB(final List<GroupAlbum> albums) throws Exception {
		albumDao.callBatchTasks(new Callable<Void>() {
			public Void call() throws Exception {
				for (GroupAlbum feed : albums) {
					albumDao.createOrUpdate(feed);
				}
				return null;
			}
		});
	}

	private void localQueryAlbums() {
		// The list is rebuilt completely each time: cleared, then filled from the current box's
		// albums in the group album table, sorted newest first.
		data.clear();
		try {
			// The DAO is fetched on every call, which also sets the field that insertDB uses.
			albumDao = DBHelper.getInstance(getApplicationContext()).getGroupAlbumDao();
			data.addAll(albumDao.queryBuilder().orderBy("createTime", false).where().eq("boxId", boxId).query());
		} catch (SQLException e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
		if (data.size() == 0) {
			emptyView.setMovieResource(R.drawable.no_data);
		}
		adapter.notifyDataSetChanged();
		// Clearing isRefreshing here is what lets the next pull in onRefresh start a new load;
		// stopRefresh closes the pull header.
		isRefreshing = false;
		listView.stopRefresh();
	}

	@Override
	public void onResume() {
		// Each return to this screen, including after an album was opened or added, rereads the
		// table; on first start this shows the cached rows while the request from onCreate is
		// still pending.
		ImageLoader.getInstance().resume();
		super.onResume();
		localQueryAlbums();
	}

	@Override
	public void onPause() {
		// Image loading is paused while the screen is hidden and resumed in onResume.
		ImageLoader.getInstance().pause();
		super.onPause();
	}

	/**
	 * Draws one row per album from the list passed in, which is the activity's data list;
	 * getItemId is just the position.
	 */
	class GroupAlbumAdapter extends BaseAdapter {
		private List<GroupAlbum> data = new ArrayList<GroupAlbum>();
		private Context context;
		private LayoutInflater mInflater;
		private DisplayImageOptions options;

		public GroupAlbumAdapter(Context context, List<GroupAlbum> data) {
			this.data = data;
			this.context = context;
			mInflater = LayoutInflater.from(context);
			options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_album_bg)
					.showImageOnFail(R.drawable.icon_album_bg).cacheInMemory(true).cacheOnDisk(true)
					.displayer(new SimpleBitmapDisplayer()).build();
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
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			ImageView iconView;
			TextView nameView;
			TextView countView;
			TextView tipView;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GroupAlbum album = data.get(position);
			ViewHolder holder;
			// A fresh row is inflated and its views looked up once; a recycled row reuses the
			// holder kept in its tag, which is stored at the end of this method.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_dialog_group_album_list, null);
				holder.iconView = (ImageView) convertView.findViewById(R.id.item_group_album_icon);
				holder.nameView = (TextView) convertView.findViewById(R.id.item_group_album_name);
				holder.countView = (TextView) convertView.findViewById(R.id.item_group_album_count);
				holder.tipView = (TextView) convertView.findViewById(R.id.item_group_album_has);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.nameView.setText(album.getSubject());
			// The count is shown with a unit character after it, so a count of 12 gives "12张".
			holder.countView.setText(album.getCount() + "张");
			// A hasNew of 0 hides the marker; any other value shows it.
			if (album.getHasNew() == 0) {
				holder.tipView.setVisibility(View.GONE);
			} else {
				holder.tipView.setVisibility(View.VISIBLE);
			}
			album.showImage(holder.iconView, context);
			convertView.setTag(holder);
			return convertView;
		}
	}

	/**
	 * Replaces the stored albums with one server reply; params[0] must be the List<GroupAlbum>
	 * passed to execute.
	 */
	class InsertDBTask extends AsyncTask<Object, Integer, Object> {
		@Override
		protected Object doInBackground(Object... params) {
			List<GroupAlbum> albums = (List<GroupAlbum>) params[0];
			try {
				albumDao = DBHelper.getInstance(getApplicationContext()).getGroupAlbumDao();
				// The raw delete has no where clause, so it empties the whole table, not only this
				// box's rows, before the batch insert; if either step throws, the error is logged
				// and onPostExecute still reloads the list.
				albumDao.executeRaw("delete from t_m_groupalbum ");
				insertDB(albums);
			} catch (Exception e) {
				e.printStackTrace();
				SeuLogUtil.error(e);
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Object result) {
			localQueryAlbums();
			super.onPostExecute(result);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only an OK return from the add screen triggers a reload, and it reads the local table
		// without a server request.
		if (requestCode == SettingManager.DialogGroupAlbumAddActivity_FORRESULT && resultCode == RESULT_OK) {
			localQueryAlbums();
		}
	}

	private boolean isRefreshing = false;

	@Override
	public void onRefresh() {
		// The flag drops repeated pulls until localQueryAlbums clears it; the list is emptied on
		// screen first and the cache time reset to 0 before initData reloads.
		if (!isRefreshing) {
			isRefreshing = true;
			data.clear();
			adapter.notifyDataSetChanged();
			PreferenceUtil.getInstance(DialogClusterAlbumListActivity.this).saveCacheUser("DIALOG_GROUP_ALBUM_LIST", 0L);
			initData();
		}
	}

	/**
	 * Empty, as pull-to-load is disabled in onCreate.
	 */
	@Override
	public void onLoadMore() {
	}
}
