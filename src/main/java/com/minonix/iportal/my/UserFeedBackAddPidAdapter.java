/*
 * Renders the shared photo list as square grid cells, each a quarter of the screen width after
 * subtracting 64dp. Each thumb is loaded through the image loader, with a URI scheme chosen by the
 * kind of entry.
 */
package com.minonix.iportal.my;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.minonix.iportal.R;
import com.minonix.iportal.app.publisharticle.PublishArticleCreatePhoto;
import com.minonix.iportal.ui.common.UICommonUtil;

import java.util.List;

public class UserFeedBackAddPidAdapter extends BaseAdapter {

	private List<PublishArticleCreatePhoto> dataList;

	private LayoutInflater inflater;
	/**
	 * 图片缓存处理工具
	 */
	private DisplayImageOptions options;

	private int cellWidth;

	/**
	 * 构造函数
	 */
	public UserFeedBackAddPidAdapter(Context mCtx, List<PublishArticleCreatePhoto> dataList, DisplayImageOptions op) {
		this.options = op;
		inflater = LayoutInflater.from(mCtx);
		this.dataList = dataList;
		DisplayMetrics dm = mCtx.getResources().getDisplayMetrics();
		int i = UICommonUtil.dp2px(mCtx, 16 * 4);
		// For example, on a screen 1080 px wide where 64dp converts to 192 px, each cell is (1080
		// - 192) / 4 = 222 px.
		this.cellWidth = (dm.widthPixels - i) / 4;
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
		return dataList.get(position).getId();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppItemHolder holder;
		PublishArticleCreatePhoto pacp = (PublishArticleCreatePhoto) getItem(position);
		View view;

		if (convertView == null) {
			holder = new AppItemHolder();
			view = inflater.inflate(R.layout.item_app_feedback_add_pic, null);
			holder.imageView = (ImageView) view.findViewById(R.id.item_icon_app_feedback_add_pic);
		} else {
			view = convertView;
			holder = (AppItemHolder) view.getTag();
		}

		if (position == getCount() - 1 && dataList.get(position).getThumbUrl().equals(R.drawable.app_article_create_photo + "")) {
			ImageLoader.getInstance().displayImage("drawable://" + pacp.getThumbUrl(), holder.imageView, options);
		} else if (pacp.getThumbUrl().startsWith("http://") || pacp.getThumbUrl().startsWith("https://")) {
			ImageLoader.getInstance().displayImage(pacp.getThumbUrl(), holder.imageView, options);
		} else {
			ImageLoader.getInstance().displayImage("file://" + pacp.getThumbUrl(), holder.imageView, options);
		}
		// The size is set on every bind, so recycled views also get the square cell size.
		ViewGroup.LayoutParams lps = holder.imageView.getLayoutParams();
		lps.height = cellWidth;
		lps.width = cellWidth;
		holder.imageView.setLayoutParams(lps);

		view.setTag(holder);
		return view;
	}

	class AppItemHolder {
		public ImageView imageView;

	}

	/**
	 * Only the reference is replaced; the adapter does not refresh by itself.
	 */
	public void setDataList(List<PublishArticleCreatePhoto> dataList) {
		this.dataList = dataList;
	}
}
