/*
 * Supplies image cells for a list of screenshot URLs. getView reuses one layout per row, turns a
 * relative path into a full address by prefixing Urls.URL_APP_STORE, and hands it to the Universal
 * Image Loader singleton with the caller's display options.
 */
package com.minonix.iportal.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.minonix.iportal.R;
import com.minonix.iportal.util.Urls;

import java.util.List;

/**
 * 应用详情中的截图横向列表: 每项一张截图 (相对地址加上应用商店地址)
 */
public class AppMainUrlAdapter extends BaseAdapter {

    private List<String> urls;
    private DisplayImageOptions options;
    private LayoutInflater inflater;

    public AppMainUrlAdapter(Context ctx, List<String> urls, DisplayImageOptions options) {
        this.urls = urls;
        // The same options object serves every cell.
        this.options = options;
        this.inflater = LayoutInflater.from(ctx);
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public Object getItem(int position) {
        return urls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_app_main_url, parent, false);
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.item_app_main_url_img);
        String url = urls.get(position);
        // Any value not starting with "http" (which covers "https") counts as relative.
        // "shots/1.png" becomes URL_APP_STORE followed directly by "shots/1.png", with no slash
        // added.
        if (!url.startsWith("http")) {
            url = Urls.URL_APP_STORE + url;
        }
        // The loader fills the recycled ImageView asynchronously.
        ImageLoader.getInstance().displayImage(url, imageView, options);
        return convertView;
    }
}
