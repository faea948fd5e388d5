/*
 * Shows the upload grid as square cells, four per row. Each cell picks an image loader URI by
 * entry type: the marker at the end, remote http(s) images, or local files. It reads the same list
 * the activity edits, so notifyDataSetChanged is enough to refresh it.
 */
package com.minonix.iportal.msg.cluster.album;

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

@SuppressLint("InflateParams")
public class DialogClusterAlbumUploadAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	private List<PublishArticleCreatePhoto> dataList;
	private DisplayImageOptions options;// 显示图片的配置
	private int cellWidth;

	public DialogClusterAlbumUploadAdapter(Context mCtx, List<PublishArticleCreatePhoto> dataList,
			DisplayImageOptions options) {
		this.options = options;

		inflater = LayoutInflater.from(mCtx);

		this.dataList = dataList;

		// Subtracts the pixel value dp2px gives for 64 from the screen width and splits the rest
		// four ways. For example, if that value is 192 on a 1080-pixel screen, each cell is
		// (1080-192)/4 = 222 px.
		DisplayMetrics dm = mCtx.getResources().getDisplayMetrics();
		int margin = UICommonUtil.dp2px(mCtx, 8 * 3 + 8 * 5);
		cellWidth = (dm.widthPixels - margin) / 4;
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

	@Override
	public View getView(int position, View covertView, ViewGroup parent) {
		PublishArticleCreatePhoto item = (PublishArticleCreatePhoto) getItem(position);
		AppItemHolder holder;

		if (covertView == null) {
			holder = new AppItemHolder();
			covertView = inflater.inflate(R.layout.item_dialog_group_album_upload, null);
			holder.imageView = (ImageView) covertView.findViewById(R.id.item_dialog_group_album_upload_img);
		} else {
			holder = (AppItemHolder) covertView.getTag();
		}
		
		// 末尾的添加图片按钮显示本地资源图
		if (position == getCount() - 1
				&& dataList.get(position).getThumbUrl().equals("2130838162")) {
			
			ImageLoader.getInstance().displayImage("drawable://" + item.getThumbUrl(), holder.imageView, options);
		} else {
			if ((item.getThumbUrl().startsWith("http://") || item.getThumbUrl().startsWith("https://"))) {
				ImageLoader.getInstance().displayImage(item.getThumbUrl(), holder.imageView, options);
			} else {
				ImageLoader.getInstance().displayImage("file://" + item.getThumbUrl(), holder.imageView, options);
			}
		}
		
		// Resizes every cell, recycled or not, so cells stay square at cellWidth.
		ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();
		params.height = cellWidth;
		params.width = cellWidth;
		holder.imageView.setLayoutParams(params);
		// The tag is set on each call, so a recycled view always returns its holder.
		covertView.setTag(holder);
		
		return covertView;
	}

	class AppItemHolder {
		public ImageView imageView;
	}

	/**
	 * Replaces only the reference, so the caller must call notifyDataSetChanged.
	 */
	public void setDataList(List<PublishArticleCreatePhoto> dataList) {
		this.dataList = dataList;
	}

}
