/*
 * Binds UpdateApp rows to list items showing the icon, name, version and size, a collapsible
 * new-features text and an update button. The update button sends users with id 0 to the login
 * screen unless the app type is 2, 3 or 5; otherwise it runs the update through AppOperationUtil.
 * The install listener removes the item from the list the adapter was given, which is the
 * activity's own list. On failure it also deletes the stored row so it does not come back on the
 * next query.
 */
package com.minonix.iportal.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.minonix.iportal.R;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.app.UpdateApp;
import com.minonix.iportal.util.AppInstallListener;
import com.minonix.iportal.util.AppOperationUtil;
import com.minonix.iportal.util.ImageUtil;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;

import java.util.List;

public class AppUpdateAdapter extends BaseAdapter {
	private List<UpdateApp> dataList;
	private LayoutInflater inflater;
	private Activity mCtx;
	private DisplayImageOptions options;

	public AppUpdateAdapter(Activity ctx, List<UpdateApp> data) {
		this.mCtx = ctx;
		this.dataList = data;
		inflater = LayoutInflater.from(ctx);
		// 设置显示图像的类型和配置
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.app_icon_bg)
				.showImageOnFail(R.drawable.app_icon_bg).cacheInMemory(true).cacheOnDisk(true)
				.displayer(new SimpleBitmapDisplayer()).build();
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are the UpdateApp ids, not list positions.
		return dataList.get(position).getId();
	}

	@SuppressLint({ "InflateParams" })
	@Override
	public View getView(int position, View covertView, ViewGroup parent) {
		final UpdateApp item = (UpdateApp) getItem(position);
		AppUpdateItemHolder holder;
		View view;
		// 复用converView
		if (covertView == null) {
			holder = new AppUpdateItemHolder();

			view = inflater.inflate(R.layout.item_app_update, null);
			holder.imageView = (ImageView) view.findViewById(R.id.app_update_img);
			holder.nameView = (TextView) view.findViewById(R.id.app_update_name);
			holder.attrView = (TextView) view.findViewById(R.id.app_update_attr);
			holder.updateView = (TextView) view.findViewById(R.id.app_update_update);
			holder.moreBtnView = (TextView) view.findViewById(R.id.app_update_more_btn);
			holder.moreView = (TextView) view.findViewById(R.id.app_update_more);
			holder.moreView = (TextView) view.findViewById(R.id.app_update_more);
			holder.moreBtnView = (TextView) view.findViewById(R.id.app_update_more_btn);
		} else {
			holder = (AppUpdateItemHolder) covertView.getTag();

			view = covertView;
		}

		// 设置imageView
		String url = item.getIconUrl();
		// A missing or empty icon URL still goes through the loader with "" so the placeholder
		// options apply; a URL without an http or https scheme leaves the image view as it is.
		if (url == null || url.length() == 0) {
			ImageUtil.showNetWorkRoundImage("", holder.imageView, options);
		} else {
			if (url.startsWith("http://") || url.startsWith("https://")) {
				ImageUtil.showNetWorkRoundImage(url, holder.imageView, options);
			}
		}

		holder.nameView.setText(item.getName());
		// The version and the size are joined with four spaces.
		holder.attrView.setText("版本" + item.getVersion() + "    " + item.getAppSize());

		holder.moreView.setText(item.getNewFunction());// 新功能描述
		holder.moreBtnView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag lives on the item, so the expanded state follows the item across view
				// recycling and is reapplied on the next bind.
				item.setShowNewFunction(!item.isShowNewFunction());
				AppUpdateAdapter.this.notifyDataSetChanged();
			}

		});

		if (item.isShowNewFunction()) {
			holder.moreBtnView.setText("隐藏新功能");
			holder.moreView.setVisibility(View.VISIBLE);
		} else {
			holder.moreBtnView.setText("查看新功能");
			holder.moreView.setVisibility(View.GONE);
		}

		holder.moreView.setVisibility(View.GONE);
		holder.moreBtnView.setVisibility(View.GONE);

		holder.updateView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Types 2, 3 and 5 may update without login; any other type needs a user id other
				// than 0.
				if (SeuMobileUtil.getCurrentUserId() == 0 && (item.getType() != 2
						&& item.getType() != 3 && item.getType() != 5)) {
					SeuMobileUtil.startLoginActivityForResult(mCtx);
				} else
					AppOperationUtil.getInstance(mCtx, AppOperationUtil.MODE_NORMAL).setInstallListener(new AppInstallListener() {
						@Override
						public void onInstallSuccess() {
							// Removing from dataList also removes the item from the activity's
							// list, since both are the same list.
							dataList.remove(item);
							AppUpdateAdapter.this.notifyDataSetChanged();
						}

						@Override
						public void onInstallFailure() {

							super.onInstallFailure();
							// On failure the item is dropped from the screen and its stored row
							// deleted; a delete error is only logged.
							dataList.remove(item);
							AppUpdateAdapter.this.notifyDataSetChanged();
							Dao<UpdateApp, Long> updateDao;
							try {
								updateDao = DBHelper.getInstance(mCtx).getUpdateAppDao();
								updateDao.delete(item);
							} catch (Exception e) {
								SeuLogUtil.error(e);
							}

						}
					}).doUpdateApp(item);

			}

		});

		// Set on every bind, including freshly inflated views, so getTag works when the view is
		// recycled.
		view.setTag(holder);
		return view;
	}

	/**
	 * Holds the child views of one row, looked up once when the row is inflated.
	 */
	class AppUpdateItemHolder {
		public ImageView imageView;
		public TextView nameView;
		public TextView attrView;
		public TextView updateView;
		public TextView moreView;
		public TextView moreBtnView;
	}

}
