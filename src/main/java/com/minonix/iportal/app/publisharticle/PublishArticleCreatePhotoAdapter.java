/*
 * Feeds a list or grid with square thumbnails, one per PublishArticleCreatePhoto in the caller's
 * list, each cell one fifth of the screen width. getView picks the image source for each item. The
 * last entry, when its thumb URL equals the add-photo drawable's id as text, loads that drawable.
 * http(s) URLs load as given, and anything else loads as a local file path, all through the
 * ImageLoader singleton with the caller's display options. The list is kept by reference, so
 * changes to it show once the adapter is notified.
 */
package com.minonix.iportal.app.publisharticle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.minonix.iportal.R;

import java.util.List;

public class PublishArticleCreatePhotoAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<PublishArticleCreatePhoto> dataList;
    private DisplayImageOptions options;
    /**
     * Side length in pixels of every cell; a 1080-pixel-wide screen gives 1080 / 5 = 216, and
     * integer division drops any remainder.
     */
    private int cellWidth;

    public PublishArticleCreatePhotoAdapter(Context mCtx, List<PublishArticleCreatePhoto> dataList, DisplayImageOptions options) {
        this.options = options;
        this.inflater = LayoutInflater.from(mCtx);
        this.dataList = dataList;
        DisplayMetrics dm = mCtx.getResources().getDisplayMetrics();
        this.cellWidth = dm.widthPixels / 5;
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
        // Returns the photo's own id rather than its position.
        return dataList.get(position).getId();
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View covertView, ViewGroup parent) {
        PublishArticleCreatePhoto pd = (PublishArticleCreatePhoto) getItem(position);
        AppItemHolder mHolder;
        View view = covertView;
        // A new cell is inflated only when no recycled view is supplied; a recycled view already
        // carries its holder in the tag set at the end of this method.
        if (covertView == null) {
            mHolder = new AppItemHolder();
            view = inflater.inflate(R.layout.item_app_publish_article_photo, null);
            mHolder.imageView = (ImageView) view.findViewById(R.id.item_icon_app_publish_article_photo);
        } else {
            mHolder = (AppItemHolder) view.getTag();
        }

        // The last cell holds the "add photo" drawable, referenced by its resource id
        if (position == getCount() - 1 && dataList.get(position).getThumbUrl().equals(R.drawable.app_article_create_photo + "")) {
            String img_add_url = "drawable://" + pd.getThumbUrl();
            ImageLoader.getInstance().displayImage(img_add_url, mHolder.imageView, options);
        } else if (pd.getThumbUrl().startsWith("http://") || pd.getThumbUrl().startsWith("https://")) {
            ImageLoader.getInstance().displayImage(pd.getThumbUrl(), mHolder.imageView, options);
        } else {
            String path = "file://" + pd.getThumbUrl();
            ImageLoader.getInstance().displayImage(path, mHolder.imageView, options);
        }

        // Params are set on every call, recycled or not, so each cell stays cellWidth square
        // whatever size the item layout declares.
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(cellWidth, cellWidth);
        view.setLayoutParams(lp);
        view.setTag(mHolder);
        return view;
    }

    class AppItemHolder {
        public ImageView imageView;
    }
}
