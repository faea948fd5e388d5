/*
 * Adapter for a grid of recommended apps. Each cell shows an app's icon and name, plus a test mark
 * for test builds. The adapter reads straight from the caller's list, so the caller changes that
 * list and then notifies the adapter. Item ids are plain positions, so they are not stable when
 * the list changes.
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
import com.minonix.iportal.db.app.IportalApp;

import java.util.List;

/**
 * 新首页"推荐应用"格子: 图标与名称 (测试版加标记); 点击由所在的 IndexRecyclerAdapter 处理
 */
public class IndexRecommAppAdapter<T extends IportalApp> extends BaseAdapter {

    private SudyActivity mCtx;
    private List<T> dataList;
    private LayoutInflater inflater;

    public IndexRecommAppAdapter(SudyActivity mCtx, List<T> dataList, IndexRecyclerAdapter indexAdapter) {
        this.mCtx = mCtx;
        this.dataList = dataList;
        this.inflater = LayoutInflater.from(mCtx);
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Cells are recycled, so a non-null convertView is reused as it is. Every view in it is
        // therefore set below rather than left over from an earlier app.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_index_app, parent, false);
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.item_icon_app_index);
        TextView textView = (TextView) convertView.findViewById(R.id.item_title_app_index);
        ImageView signView = (ImageView) convertView.findViewById(R.id.test_signal_index);
        // The delete mark in item_index_app is always hidden in this grid.
        convertView.findViewById(R.id.del_signal_app).setVisibility(View.GONE);
        T app = dataList.get(position);
        if (app.getIconUrl() != null && (app.getIconUrl().startsWith("http://") || app.getIconUrl().startsWith("https://"))) {
            Glide.with(mCtx).load(app.getIconUrl()).placeholder(R.drawable.app_icon_bg).into(imageView);
        } else {
            Glide.with(mCtx).load(R.drawable.app_icon_bg).into(imageView);
        }
        textView.setText(app.getAppName());
        // The test mark shows when isTest is set or testVersion has more than three characters.
        // For example, "1.0" leaves it hidden and "1.0.1" shows it.
        signView.setVisibility(app.isTest() || (app.getTestVersion() != null && app.getTestVersion().length() > 3)
                ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
