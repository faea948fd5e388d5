/*
 * Backs a list of the user's micro apps, where each UserMicroApp row is matched by its app version
 * id to a MicroApp record that supplies the icon, name, a "new" badge and a test badge. getView
 * queries the database and the NEW_APPS_IDS preference on every call. A delete badge shows while
 * the static cleanMircroApp flag is set, and tapping it removes the app, refreshes the rows and
 * posts a CleanUserMicroAppEvent. The constructor keeps the caller's list itself, not a copy, so
 * removals here also change the caller's list.
 */
package com.minonix.iportal.my;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.minonix.iportal.R;
import com.minonix.iportal.SeuMobileAppliaction;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.app.MicroApp;
import com.minonix.iportal.db.app.UserMicroApp;
import com.minonix.iportal.events.BusProvider;
import com.minonix.iportal.event.CleanUserMicroAppEvent;
import com.minonix.iportal.util.AppOperationUtil;
import com.minonix.iportal.util.ImageUtil;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;

import java.util.ArrayList;
import java.util.List;

public class MicroAppListAdapter extends BaseAdapter {
	
	/**
	 * The empty ArrayList is replaced by the list passed to the constructor.
	 */
	private List<UserMicroApp> listData = new ArrayList<UserMicroApp>();
	private Context context;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	/**
	 * Static, so it is shared by all instances; getView and the delete click both reassign it
	 * before each query.
	 */
	private static Dao<MicroApp, Long> appDao;
	private DBHelper dbHelper;
	/**
	 * Scratch value for the row being bound, reset at the start of each getView call.
	 */
	private MicroApp microApp ;
	private String appIds;
	
	private DBHelper getHelper() {
		if (dbHelper == null)
			dbHelper = DBHelper.getInstance(context);
		return dbHelper;
	}
	
	public MicroAppListAdapter(Context context,	List<UserMicroApp> listData) {
		this.context    = context;
		this.listData   = listData;
		this.inflater   = LayoutInflater.from(context);
		// Shows the app_icon_bg drawable while an icon loads or when it fails, and caches loaded
		// icons in memory and on disk.
		options = new DisplayImageOptions.Builder()
							.showImageOnLoading(R.drawable.app_icon_bg)
							.showImageOnFail(R.drawable.app_icon_bg)
							.cacheInMemory(true)
							.cacheOnDisk(true)
							.displayer(new SimpleBitmapDisplayer())
							.build();
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so an item's id shifts after a removal.
		return position;
	}

	/**
	 * Only a null or empty list is guarded, so an out-of-range index still throws; the refresh
	 * runs either way.
	 */
	public void remove(int arg0) {
		if (listData != null && listData.size() > 0)
		listData.remove(arg0) ;
		this.notifyDataSetChanged() ;
	}
	
	/**
	 * Removes the first element equal to obj and does nothing if there is none.
	 */
	public void remove(Object obj) {
		if (listData != null && listData.size() > 0)
		listData.remove(obj) ;
		this.notifyDataSetChanged() ;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final UserMicroApp item = listData.get(position) ;
		// Without this reset, a failed lookup would bind the previous row's app to this row.
		microApp = null;
		try {
			appDao = DBHelper.getInstance(SeuMobileUtil.getContext()).getMicroAppDao();
			// On any exception the error is logged and microApp stays null, so the recycled view
			// keeps its old content.
			microApp = appDao.queryBuilder().where().eq("appId", item.getAppVersionId()).queryForFirst();
		} catch (Exception e) {
			SeuLogUtil.error(e);
		}
		// Wrapping in commas makes the indexOf check below match whole ids only: with "37,5"
		// stored, id 3 searches ",3," in ",37,5," and finds nothing.
		appIds = "," + PreferenceUtil.getInstance(context).queryPersistSysString("NEW_APPS_IDS") + ",";
		
		UserMicAppHolder holder;
		// Views are inflated only when no recycled view is supplied; otherwise the cached holder
		// is reused from the tag.
		if (convertView == null) {
			holder = new UserMicAppHolder();
			convertView = inflater.inflate(R.layout.item_user_micro, null);
			holder.appIconView     = (ImageView)convertView.findViewById(R.id.item_app_icon_img);
			holder.appNameView     = (TextView)convertView.findViewById(R.id.item_app_name_text);
			holder.newIconView     = (ImageView)convertView.findViewById(R.id.item_app_new);
			holder.testIconView    = (ImageView)convertView.findViewById(R.id.test_signal_index);
			holder.itemLayout      = (LinearLayout)convertView.findViewById(R.id.gench_app_item);
			holder.deleteIconView  = (ImageView)convertView.findViewById(R.id.item_app_delete_img);
			
			convertView.setTag(holder);
		} else {
			holder = (UserMicAppHolder) convertView.getTag();
		}
		if (microApp!=null) {
			if (appIds.indexOf( "," + microApp.getId() + ",") != -1) {
				holder.newIconView.setVisibility(View.VISIBLE);
			} else {
				holder.newIconView.setVisibility(View.GONE);
			}
			String iconUrl = microApp.getIconUrl();
			if (holder.appIconView != null) {
				// A non-empty URL without an http or https prefix leaves the image view untouched,
				// while a null or empty URL is passed on as an empty string.
				if	(iconUrl != null && iconUrl.length() != 0) {
					if (iconUrl.startsWith("http://") || iconUrl.startsWith("https://")) {
						ImageUtil.showNetWorkRoundImage(iconUrl, holder.appIconView, options);
					}
				} else {
					ImageUtil.showNetWorkRoundImage("", holder.appIconView, options);
				}
			}
			if (holder.appNameView != null) {
				holder.appNameView.setText(microApp.getName());
			}
			if (microApp.isTest()) {
				holder.testIconView.setVisibility(View.VISIBLE);
			} else {
				holder.testIconView.setVisibility(View.GONE);
			}
		}
		// The delete badge is shown or hidden on every bind, so recycled rows follow the current
		// flag.
		if (SeuMobileAppliaction.cleanMircroApp) {		//根据状态显示删除标志
			holder.deleteIconView.setVisibility(View.VISIBLE);
		} else {
			holder.deleteIconView.setVisibility(View.GONE);
		}
		//删除应用的标志的点击事件
		holder.deleteIconView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// If any step throws, the remaining steps are skipped and the list may already
				// have lost the item without a refresh.
				try {
					AppOperationUtil.deleteUserMicroApp(item.getAppVersionId()) ;
					listData.remove(item);
					appDao = DBHelper.getInstance(SeuMobileUtil.getContext()).getMicroAppDao();
					MicroApp microApp2 = appDao.queryBuilder().where().eq("appId", item.getAppVersionId()).queryForFirst();
					AppOperationUtil.uninstallApp(microApp2, context);
					notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
					SeuLogUtil.error(e);
				}
				
				//发送删除移动应用事件
				CleanUserMicroAppEvent event = new CleanUserMicroAppEvent(1);
				// The event is posted even when the deletion above failed.
				BusProvider.getInstance().post(event);
			}
		});
		return convertView;
	}

	/**
	 * Holds the row's views so they are looked up only once per inflated view.
	 */
	class UserMicAppHolder {
		ImageView appIconView;
		TextView appNameView;	
		LinearLayout itemLayout;
		ImageView deleteIconView;
		ImageView newIconView;
		ImageView testIconView;
	}
}
