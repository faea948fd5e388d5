/*
 * Adapts a list of CacheApp entries to a grid of app icons whose badge button depends on type.
 * Type 0 shows a remove button, and type 1 shows an add button or a chosen mark. Adding or
 * removing goes through AppCollectUtil and posts a CollectAppEvent on the bus. A static edit flag,
 * set through notifyEditable, decides whether the badge buttons show. reorder moves an entry for
 * drag-and-drop and refreshes the grid.
 */
package com.minonix.iportal.app;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.minonix.iportal.R;
import com.minonix.iportal.SeuMobileAppliaction;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.app.CacheApp;
import com.minonix.iportal.events.BusProvider;
import com.minonix.iportal.event.CollectAppEvent;
import com.minonix.iportal.ui.common.UICommonUtil;
import com.minonix.iportal.util.AppCollectUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShtvuGridViewAdapter extends BaseAdapter {

	private List<CacheApp> list;
	private LayoutInflater inflater;
	private SudyActivity mCtx;
	/**
	 * Scratch list used only inside reorder; it is empty between calls.
	 */
	private List<CacheApp> listCache = new ArrayList<CacheApp>();
	private DisplayImageOptions options;
	/**
	 * 0 selects remove mode and 1 selects add mode; any other value leaves the badge button
	 * without an image or listener.
	 */
	private int type;
	/**
	 * Set only by the four-argument constructor; type 1 calls contains on it, so it must be
	 * non-null in that mode.
	 */
	private List<CacheApp> collectApps;

	public ShtvuGridViewAdapter(SudyActivity mCtx, List<CacheApp> list, int type) {
		this.mCtx = mCtx;
		this.list = list;
		this.type = type;
		inflater = LayoutInflater.from(mCtx);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.app_icon_bg)
				.showImageOnFail(R.drawable.app_icon_bg).cacheOnDisk(true)
				.cacheInMemory(true).displayer(new SimpleBitmapDisplayer())
				.build();
	}

	public ShtvuGridViewAdapter(SudyActivity mCtx, List<CacheApp> list, int type, List<CacheApp> collectApps) {
		this.mCtx = mCtx;
		this.list = list;
		this.type = type;
		this.collectApps = collectApps;
		inflater = LayoutInflater.from(mCtx);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.app_icon_bg)
				.showImageOnFail(R.drawable.app_icon_bg).cacheOnDisk(true)
				.cacheInMemory(true).displayer(new SimpleBitmapDisplayer())
				.build();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is the position itself.
		return position;
	}

	@Override
	@SuppressLint({ "InflateParams", "NewApi" })
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder = new ViewHolder();
		final CacheApp item = (CacheApp) getItem(position);
		String content = list.get(position).getName();
		// A new row is inflated on every call and convertView is not reused, so each row gets a
		// fresh holder.
		View view = inflater.inflate(R.layout.grid_shtvu_can_drag, null);
		holder.textView = (TextView) view
				.findViewById(R.id.item_title_app_index);
		holder.des_text = (TextView) view
				.findViewById(R.id.des_text);
		holder.imageView = (ImageView) view
				.findViewById(R.id.item_icon_app_index);
		holder.deleView = (ImageView) view
				.findViewById(R.id.add_signal_app);
		holder.signView = (ImageView) view
				.findViewById(R.id.test_signal_index);
		holder.appLayout = (FrameLayout) view.findViewById(R.id.fragme_bk);
		view.setTag(holder);

		if (type == 0) {
			holder.deleView.setImageDrawable(mCtx.getResources().getDrawable(R.drawable.app_remove1));
			holder.deleView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Fixed apps keep their remove button but ignore the click.
					if (!AppCollectUtil.isFixed(item)) {
						AppCollectUtil.delete(item);
						CollectAppEvent event = new CollectAppEvent(1);
						BusProvider.getInstance().post(event);
					}
				}
			});
		} else if (type == 1) {
			// Membership uses CacheApp.equals. An app that is already collected shows the chosen
			// mark and gets no click listener.
			if (collectApps.contains(item)) {
				holder.deleView.setImageDrawable(mCtx.getResources().getDrawable(R.drawable.gench_app_choose));
			} else {
				holder.deleView.setImageDrawable(mCtx.getResources().getDrawable(R.drawable.app_add));
				holder.deleView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AppCollectUtil.save(item);
						CollectAppEvent event = new CollectAppEvent(1);
						BusProvider.getInstance().post(event);
					}
				});
			}
		}

		// genAppEdit is static and application-wide, so every adapter reading it switches modes
		// together.
		if (SeuMobileAppliaction.genAppEdit) {
			holder.deleView.setVisibility(View.VISIBLE);
			holder.appLayout.setBackgroundResource(R.drawable.item_shtvu_app_bg);
		} else {
			holder.deleView.setVisibility(View.GONE);
		}

		// Icons are 55dp square for the gench client type and 68dp square for all other types.
		if (Urls.TargetType != ConfigConstant.ClientType_gench) {
			ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();
			params.height = UICommonUtil.dp2px(mCtx, 68);
			params.width = UICommonUtil.dp2px(mCtx, 68);
			holder.imageView.setLayoutParams(params);
		} else if (Urls.TargetType == ConfigConstant.ClientType_gench) {
			ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();
			params.height = UICommonUtil.dp2px(mCtx, 55);
			params.width = UICommonUtil.dp2px(mCtx, 55);
			holder.imageView.setLayoutParams(params);
		}

		// The hint text shows only when collectApps holds exactly one entry.
		if (collectApps != null && collectApps.size() == 1) {
			holder.des_text.setText("选择下方\n应用添加");
			holder.des_text.setVisibility(View.VISIBLE);
		} else {
			holder.des_text.setVisibility(View.GONE);
		}

		// The last entry is a placeholder cell with no icon, title or badge. It is hidden entirely
		// when ShtvuAddAppActivity.istwl is set.
		if (item.isLast()) {
			holder.imageView.setVisibility(View.INVISIBLE);
			holder.textView.setText("");
			holder.deleView.setVisibility(View.GONE);
			if (ShtvuAddAppActivity.istwl) {
				holder.appLayout.setVisibility(View.GONE);
			} else {
				holder.appLayout.setBackgroundResource(R.drawable.item_shtvu_grid);
			}
		} else {
			holder.imageView.setVisibility(View.VISIBLE);
			// An icon file stored locally under the app's directory takes precedence over the
			// remote icon URL.
			String url = SettingManager.getSettingsManager(mCtx).getAppDirectory(item.getOrginAppId()) + "/res/icon/icon.png";
			File f = new File(url);
			if (f.exists()) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				Bitmap bitmap = BitmapFactory.decodeFile(url, options);
				holder.imageView.setImageBitmap(bitmap);
			} else {
				String iconUrl = item.getIconUrl();
				// An empty or missing URL shows the default background. Only http and https URLs
				// are loaded remotely; other schemes load nothing here.
				if (iconUrl == null || iconUrl.length() == 0) {
					Glide.with(mCtx).load(R.drawable.app_icon_bg)
							.into(holder.imageView);
				} else {
					if (iconUrl.startsWith("http://")
							|| iconUrl.startsWith("https://")) {
						Glide.with(mCtx).load(iconUrl)
								.placeholder(R.drawable.app_icon_bg)
								.into(holder.imageView);
					}
				}
			}
			holder.textView.setText(content);
		}
		// The test badge shows for apps flagged as test or whose test version string is longer
		// than three characters.
		if (item.isTest()
				|| (item.getTestVersion() != null && item.getTestVersion()
						.length() > 3)) {
			holder.signView.setVisibility(View.VISIBLE);
		} else {
			holder.signView.setVisibility(View.GONE);
		}
		return view;
	}

	public void notifyEditable(boolean flag) {
		SeuMobileAppliaction.genAppEdit = flag;
		this.notifyDataSetChanged();
	}

	// 实现应用拖动的方法
	public void reorder(int from, int to) {
		// Example: with [A, B, C, D], reorder(0, 2) removes A to give [B, C, D], then inserts it
		// at 2 to give [B, C, A, D].
		if (from == to)
			return;
		// 获得要拖动的应用
		CacheApp item = list.remove(from);
		// 将该应用插入到指定位置
		list.add(to, item);
		// 通过缓存列表重新填充应用列表
		listCache.addAll(list);
		// The round trip through listCache leaves list with the same order, and listCache empties
		// again afterwards.
		list.clear();
		list.addAll(listCache);
		listCache.clear();
		// 返回刷新
		this.notifyDataSetChanged();
	}

	class ViewHolder {
		ImageView imageView;
		TextView textView;
		ImageView deleView;
		TextView des_text;
		LinearLayout appLinearLayout;
		ImageView signView;
		FrameLayout appLayout;
	}

}
