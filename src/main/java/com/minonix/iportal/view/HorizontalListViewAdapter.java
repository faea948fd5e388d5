/*
 * Adapts a list of Column objects to rows of one inflated layout, each row showing the column name
 * in its title_text view. The list is held by reference and not copied, so the owner must notify
 * the adapter after changing it.
 */
package com.minonix.iportal.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.minonix.iportal.R;
import com.minonix.iportal.db.news.Column;

import java.util.List;

/**
 * Column breadcrumb for a horizontal list: earlier columns are links, the last one is the
 * current column.
 */
public class HorizontalListViewAdapter extends BaseAdapter {

	private List<Column> list;
	private LayoutInflater mInflater;

	public HorizontalListViewAdapter(Context context, List<Column> columns) {
		this.list = columns;
		mInflater = LayoutInflater.from(context);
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
		// The id is just the position, so it does not follow a column when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_app_publish_article_title, null);
		}
		TextView title = (TextView) convertView.findViewById(R.id.title_text);
		title.setText(list.get(position).getColumnName());
		// The colour is set on every bind because a recycled row keeps its old one. With three
		// columns, positions 0 and 1 get the first colour and position 2 gets the second.
		title.setTextColor(Color.parseColor(position < list.size() - 1 ? "#5BB4F8" : "#909092"));
		return convertView;
	}
}
