/*
 * Grid adapter with one cell per DummyApp placeholder, where cell i shows the i-th app of the
 * static IndexRecyclerAdapter.apps list or stays empty. getCount and getItem come from the
 * placeholder list, but the icon and name come from the static app list.
 */
package com.minonix.iportal.index;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.app.DummyApp;
import com.minonix.iportal.db.app.MicroApp;

import java.util.List;

/**
 * 新首页"首页"模块的格子: 每个占位项 (DummyApp) 一格, 显示同一位置上的已安装应用
 * (IndexRecyclerAdapter.apps; 点击时所在适配器也按此位置打开应用), 没有应用的格子留空.
 */
public class IndexDummyAdapter extends BaseAdapter {

    private SudyActivity mCtx;
    private List<DummyApp> dummyApps;
    private LayoutInflater inflater;

    public IndexDummyAdapter(SudyActivity mCtx, List<DummyApp> dummyApps, IndexRecyclerAdapter indexAdapter) {
        this.mCtx = mCtx;
        this.dummyApps = dummyApps;
        this.inflater = LayoutInflater.from(mCtx);
    }

    @Override
    public int getCount() {
        return dummyApps.size();
    }

    @Override
    public Object getItem(int position) {
        return dummyApps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // There is no view holder: views are looked up on each bind, and the delete and test marks
        // are always hidden.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_index_app, parent, false);
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.item_icon_app_index);
        TextView textView = (TextView) convertView.findViewById(R.id.item_title_app_index);
        convertView.findViewById(R.id.del_signal_app).setVisibility(View.GONE);
        convertView.findViewById(R.id.test_signal_index).setVisibility(View.GONE);
        // Placeholders beyond the app list get blank cells; for example, 6 placeholders and 4 apps
        // leave positions 4 and 5 empty.
        MicroApp app = position < IndexRecyclerAdapter.apps.size() ? IndexRecyclerAdapter.apps.get(position) : null;
        if (app == null) {
            // Icon and text are cleared explicitly so a recycled cell does not keep a previous
            // app.
            imageView.setImageDrawable(null);
            textView.setText("");
        } else {
            // As in the paged grid, only http and https URLs are fetched, and anything else shows
            // the default icon.
            if (app.getIconUrl() != null && (app.getIconUrl().startsWith("http://") || app.getIconUrl().startsWith("https://"))) {
                Glide.with(mCtx).load(app.getIconUrl()).placeholder(R.drawable.app_icon_bg).into(imageView);
            } else {
                Glide.with(mCtx).load(R.drawable.app_icon_bg).into(imageView);
            }
            textView.setText(app.getAppName());
        }
        return convertView;
    }
}
