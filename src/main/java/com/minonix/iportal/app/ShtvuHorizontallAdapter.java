/*
 * Feeds a horizontal row of app icons from a list of CacheApp items. It shows up to four real
 * icons, then a fixed "more" image in the fifth slot, and leaves every later slot blank. Each row
 * view is inflated once and its ImageView is cached in a ViewHolder stored in the view's tag. An
 * icon is decoded from the app's local directory when the file exists; otherwise Glide loads it
 * from the item's icon URL.
 */
package com.minonix.iportal.app;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.app.CacheApp;
import com.minonix.iportal.util.SettingManager;

import java.io.File;
import java.util.List;

public class ShtvuHorizontallAdapter extends BaseAdapter {
    private SudyActivity mCtx;
    private List<CacheApp> list;
    private LayoutInflater inflater;
    private DisplayImageOptions options;

    public ShtvuHorizontallAdapter(SudyActivity ctx, List<CacheApp> list) {
        this.mCtx = ctx;
        this.list = list;
        inflater = LayoutInflater.from(mCtx);

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.app_icon_bg).showImageOnFail(R.drawable.app_icon_bg)
                .cacheOnDisk(true).cacheInMemory(true)
                .displayer(new SimpleBitmapDisplayer()).build();
    }

    @Override
    public int getCount() {
        // The count is the full list size, so items past the fifth still get slots; they are only
        // made invisible below.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable across list changes.
        return position;
    }

    @SuppressLint({"InflateParams", "NewApi"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = new ViewHolder();

        CacheApp item = (CacheApp) getItem(position);

        // The row is inflated without a parent, and its holder is kept in the tag so recycled
        // views skip findViewById.
        if (convertView == null) { // 第一次进这个view的时候
            convertView = inflater.inflate(R.layout.horizontal_listview_shtvu_app, null);
            holder.imageView = (ImageView) convertView.findViewById(R.id.item_icon_shtvu_app);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Position 4 always shows more_detail whatever its item is; for a list of 7 items, 7 slots
        // exist but only the first 5 are visible.
        if (position == 4) {
            holder.imageView.setVisibility(View.VISIBLE);
            holder.imageView.setImageResource(R.drawable.more_detail);
        } else if (position > 4) {
            holder.imageView.setVisibility(View.INVISIBLE);
        } else {
            // Visibility is set on every branch because a recycled view keeps whatever visibility
            // its previous position left. An item flagged last within the first four leaves a
            // blank slot that still takes up space.
            if (position < 4 && item.isLast()) {
                holder.imageView.setVisibility(View.INVISIBLE);
            } else {
                holder.imageView.setVisibility(View.VISIBLE);

                // The local icon path is the directory for the item's origin app id plus
                // /res/icon/icon.png.
                String iconUrl = SettingManager.getSettingsManager(mCtx).getAppDirectory(item.getOrginAppId())
                        + "/res/icon/icon.png";
                File f = new File(iconUrl);
                if (f.exists()) { // 从本地
                    BitmapFactory.Options factoryOptions = new BitmapFactory.Options();
                    // The file is decoded at full size, since the options are left at their
                    // defaults.
                    Bitmap bm = BitmapFactory.decodeFile(iconUrl, factoryOptions);
                    holder.imageView.setImageBitmap(bm);
                } else { // 从远程
                    String url = item.getIconUrl();
                    // With a null or empty URL, Glide shows the background drawable so the slot
                    // does not keep a recycled image.
                    if (url == null || url.length() == 0) {
                        Glide.with(mCtx).load(R.drawable.app_icon_bg).into(holder.imageView);
                    } else {
                        // Only http and https URLs reach Glide, which shows the background
                        // drawable while the image loads.
                        if (url.startsWith("http://") || url.startsWith("https://")) {
                            Glide.with(mCtx).load(url).placeholder(R.drawable.app_icon_bg).into(holder.imageView);
                        }
                    }
                }
            }
        }
        return convertView;
    }

    class ViewHolder {
        ImageView imageView;
    }

}
