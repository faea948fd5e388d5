/*
 * List adapter that shows one row per site, with the site's name and icon. getView reuses recycled
 * rows through a holder kept in the row's tag. Icons load through Universal Image Loader with the
 * display options the caller passes in. A shared listener fades an image in only the first time
 * its URI finishes loading in the process; it tracks this in a static list that every adapter
 * instance uses.
 */
package com.minonix.iportal.news;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.minonix.iportal.R;
import com.minonix.iportal.db.news.Site;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 站点适配器
 * 
 */
public class PublishSiteAdapter extends BaseAdapter {

	private List<Site> sites = new ArrayList<Site>();

	private Context mCtx;

	private LayoutInflater inflater;

	private DisplayImageOptions options;
	/**
	 * A single listener instance serves every row of this adapter.
	 */
	private ImageLoadingListener animateFirstListener;
	
	public PublishSiteAdapter(Context ctx, List<Site> sites,
			DisplayImageOptions options) {
		mCtx = ctx;
		inflater = LayoutInflater.from(mCtx);
		// The caller's list is kept, not copied, so changes made to it appear after
		// notifyDataSetChanged.
		this.sites = sites;
		animateFirstListener = new AnimateFirstDisplayListener();
		this.options = options;
	}

	@Override
	public int getCount() {
		return sites.size();
	}

	@Override
	public Object getItem(int position) {
		return sites.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids come from the site's own id, not from its position.
		return sites.get(position).getId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		Site rssColumn = sites.get(position);
		
		View view = null;
		SiteHolder holder = null;
		if (convertView == null) {
			holder = new SiteHolder();

			view = inflater.inflate(R.layout.item_news_site, null);

			holder.imageView = (ImageView) view.findViewById(R.id.content_icon_site);
			holder.textView = (TextView) view.findViewById(R.id.content_title_site);

		} else {
			view = convertView;
			holder = (SiteHolder) view.getTag();
		}

		holder.textView.setText(rssColumn.getSiteName());

		if (rssColumn.getIconUrl() != null	&& rssColumn.getIconUrl().length() != 0) {
			if (rssColumn.getIconUrl().startsWith("http://") ||
					rssColumn.getIconUrl().startsWith("https://")) {
				ImageLoader.getInstance().displayImage(rssColumn.getIconUrl(),
						holder.imageView, options, animateFirstListener);
			}
		}else{
			ImageLoader.getInstance().displayImage("",
					holder.imageView, options, animateFirstListener);
		}
		// Set on every bind; a new row needs it so that getTag finds the holder when the row is
		// reused.
		view.setTag(holder);
		return view;
	}

	/**
	 * 图片首次加载完成时渐显
	 * 
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so the record is shared across adapters; entries are added for each new URI and
		 * are never removed here.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// A URI's first successful load fades in over 500 ms and is then recorded; later
				// loads of the same URI, even in another row, appear with no animation.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	
	class SiteHolder {
		TextView textView;
		ImageView imageView;
	}
}
