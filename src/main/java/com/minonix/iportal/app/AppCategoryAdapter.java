/*
 * Grid adapter that shows each AppCategory as an icon and a name. It reads straight from the list
 * it is given, so the caller can refill that list and notify. Each cell view keeps an
 * AppCategoryHolder in its tag, so recycled views skip the view lookups.
 */
package com.minonix.iportal.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.minonix.iportal.R;
import com.minonix.iportal.db.app.AppCategory;

import java.util.List;

@SuppressLint("InflateParams")
public class AppCategoryAdapter extends BaseAdapter {
	private Context mCtx;
	private LayoutInflater inflater;
	private List<AppCategory> dataList;
	private DisplayImageOptions options;

	/**
	 * Keeps the caller's list by reference rather than copying it.
	 */
	public AppCategoryAdapter(Context mCtx, List<AppCategory> dataList) {
		this.mCtx = mCtx;
		this.inflater = LayoutInflater.from(mCtx);
		this.dataList = dataList;
		this.options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).displayer(new SimpleBitmapDisplayer()).build();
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
		// The category's own id serves as the row id.
		return dataList.get(position).getId();
	}

	@Override
	public View getView(int position, View covertView, ViewGroup arg2) {
		AppCategory item = (AppCategory) this.getItem(position);

		AppCategoryHolder holder;
		if (covertView == null) {
			holder = new AppCategoryHolder();
			covertView = this.inflater.inflate(R.layout.item_appcategory, null);
			holder.imageView = (ImageView) covertView.findViewById(R.id.item_icon_appcategory);
			holder.textView = (TextView) covertView.findViewById(R.id.item_title_appcategory);
		} else {
			holder = (AppCategoryHolder) covertView.getTag();
		}

		String iconUrl = item.getIconUrl();
		// A null or empty URL shows the default background, and an http or https URL loads through
		// Glide with that background as placeholder. Any other value leaves whatever image the
		// view already has.
		if (iconUrl == null || iconUrl.length() == 0) {
			Glide.with(mCtx).load(R.drawable.app_icon_bg).into(holder.imageView);
		} else if (iconUrl.startsWith("http://") || iconUrl.startsWith("https://")) {
			Glide.with(mCtx).load(iconUrl).placeholder(R.drawable.app_icon_bg).into(holder.imageView);
		}

		holder.textView.setText(item.getName());
		// The tag is set on every call, so a new view carries its holder before it is recycled.
		covertView.setTag(holder);
		return covertView;
	}

	class AppCategoryHolder {
		public ImageView imageView;
		public TextView textView;
	}
}
