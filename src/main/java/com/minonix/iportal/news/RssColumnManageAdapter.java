/*
 * Adapter for the user's navigation RSS entries in a management list; each row has a drag handle,
 * a name and a delete button. remove and insert change the held list by position or object and
 * refresh it, so a host can reorder entries. Delete asks for confirmation, marks the edit screen
 * for refresh and posts the entry's id to the delete URL with login required. When the server
 * returns "1", the adapter deletes the local rows on a background task, resets a cached value
 * keyed by site and column, drops the entry from the list and shows a toast.
 */
package com.minonix.iportal.news;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.loopj.android.http.RequestParams;
import com.minonix.iportal.R;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.news.Column;
import com.minonix.iportal.db.news.NavigationRss;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.util.AlertDialogConfirmListener;
import com.minonix.iportal.util.AlertDialogUtil;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.ToastUtil;
import com.minonix.iportal.util.Urls;

import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * rss栏目管理适配器
 */
public class RssColumnManageAdapter extends BaseAdapter {

	private Dao<Column, Long> columnDao;

	private Dao<NavigationRss, Long> navRssDao;

	private DBHelper dbHelper;
	/**
	 * Created on first use and reused after that; the delete task calls it on its background
	 * thread.
	 */
	private DBHelper getHelper() {
		if (dbHelper == null) {
			dbHelper = DBHelper.getInstance(mCtx);
		}
		return dbHelper;
	}

	private List<NavigationRss> rssColumns = new ArrayList<NavigationRss>();

	private Context mCtx;

	private LayoutInflater inflater;

	/**
	 * The context must be an Activity, because the delete dialog casts it to one.
	 */
	public RssColumnManageAdapter(Context ctx, List<NavigationRss> rssColumns) {
		this.rssColumns = rssColumns;
		mCtx = ctx;
		inflater = LayoutInflater.from(ctx);
	}

	@Override
	public int getCount() {
		return rssColumns.size();
	}

	@Override
	public Object getItem(int position) {
		return rssColumns.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is the entry's column id, not the entry's own id.
		return rssColumns.get(position).getColumnId();
	}

	/**
	 * Does nothing on an empty list but still refreshes; an index outside the list throws from
	 * List.remove.
	 */
	public void remove(int index) {
		if(rssColumns != null && rssColumns.size() > 0) {
			rssColumns.remove(index);
		}
		notifyDataSetChanged();
	}

	public void remove(NavigationRss obj) {
		if(rssColumns != null && rssColumns.size() > 0) {
			rssColumns.remove(obj);
		}
		notifyDataSetChanged();
	}

	/**
	 * index must lie from 0 to the current size; for example, size 3 accepts 0 through 3.
	 */
	public void insert(NavigationRss obj, int index) {
		if(rssColumns != null) {
			rssColumns.add(index, obj);
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View view = null;
		RssColumnHolder holder = null;
		if (convertView == null) {
			holder = new RssColumnHolder();

			view = inflater.inflate(R.layout.item_rss_column_manage, null);

			holder.dragView = (ImageView) view.findViewById(R.id.rss_column_drag_img);
			holder.nameView = (TextView) view.findViewById(R.id.rss_column_name_text);
			holder.deleteView = (ImageView) view.findViewById(R.id.rss_column_delete_img);
		} else {
			view = convertView;
			holder = (RssColumnHolder) view.getTag();
		}

		NavigationRss rssColumn = rssColumns.get(position);
		holder.nameView.setText(rssColumn.getName());
		holder.deleteView.setImageResource(R.drawable.rss_delete);
		// A new listener is attached on every bind and captures the row position at that moment.
		holder.deleteView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String txt = "您正在删除这个导航，确认继续？";
				// The warning text changes when the row being deleted is the only one left.
				if(rssColumns.size() == 1) {
					txt = "已是最后一个导航，确定删除？";
				}
				AlertDialogUtil.confirm((Activity) mCtx, new AlertDialogConfirmListener() {
					@Override
					public void onConfirm() {
						// The flag is set before the request is sent, so it stays set even if the
						// server refuses the delete.
						RssColumnEditActivity.needRefresh = true;
						userSubscription(position);
					}
				}, txt);

			}
		});
		view.setTag(holder);
		return view;
	}

	/**
	 * 取消订阅
	 */
	private void userSubscription(int position) {

		String uri = Urls.DeleteNavigationRss_URL;

		// Confirmation can come after the list has shrunk, so a position that is now past the end
		// sends no request.
		if (position < rssColumns.size()) {

			RequestParams params = new RequestParams();
			final NavigationRss rssColumn = rssColumns.get(position);
			// The server identifies the entry by its own id; the local delete later uses the same
			// value.
			params.put("id", rssColumn.getId());
			params.setNeedLogin(true);
			SeuHttpClient.getClient().post(uri, params, new SudyJsonHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					if (response != null) {
						try {
							// 1为删除成功
							if (response.getString("result").equals("1")) {
								// The list may have changed during the network call, so the
								// item is checked once more before it is used.
								if (rssColumns.contains(rssColumn)) {
									// The local database delete runs in the background. The cache
									// clear and the list removal below it act on the same item
									// captured when the request was sent.
									new MyDeleteDBTask().execute(rssColumn);
									
									//清空cache中对应的user
									PreferenceUtil.getInstance(mCtx).saveCacheUser("NewsIndexFragment_"+rssColumn.getSiteId()+"_"+rssColumn.getColumnId(), 0);
									
									rssColumns.remove(rssColumn);
								}
								// The toast and refresh happen for any result of "1", even when
								// the entry had already left the list.
								ToastUtil.show(mCtx.getResources().getString(R.string.tip_delete_success));
								notifyDataSetChanged();
							} else {
								// Any other result only logs the server's reason; the user sees no
								// message.
								SeuLogUtil.error(mCtx.toString(), response.getString("reason"));
							}
						} catch (JSONException e) {
							SeuLogUtil.error(e);
						}
					}
					super.onSuccess(statusCode, headers, response);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
				}

				@Override
				public void onFinish() {
					super.onFinish();
				}
			});
		}

	}

	class RssColumnHolder {
		public ImageView dragView;
		public TextView nameView;
		public ImageView deleteView;
	}

	/**
	 * 删除本地导航数据
	 */
	class MyDeleteDBTask extends AsyncTask<Object, Integer, NavigationRss> {

		@Override
		protected NavigationRss doInBackground(Object... params) {
			NavigationRss rssColumn = (NavigationRss) params[0];
			try {
				// The DAOs are fetched on the background thread and stored in the adapter's
				// fields.
				columnDao = getHelper().getColumnDao();
				navRssDao = getHelper().getNavRssDao();
				//删除导航
				navRssDao.executeRaw("delete from t_m_navigationrss where id=? ",""+rssColumn.getId());
				//更新栏目，表示该栏目已取消导航订阅
				columnDao.executeRaw("update t_m_column set isRss = 0 where id=? and siteId=? ", ""+rssColumn.getColumnId(),""+rssColumn.getSiteId());

			}catch(Exception e){
				e.printStackTrace();
				SeuLogUtil.error(e);
			}  
			// The entry is returned even when the database step failed; the error is only printed
			// and logged.
			return rssColumn;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected void onPostExecute(NavigationRss result) {
			super.onPostExecute(result);
		}
	}
}
