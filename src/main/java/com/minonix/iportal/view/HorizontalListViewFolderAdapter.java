/*
 * Adapts a list of Folder objects to rows of one inflated layout, each row showing the folder name
 * in its title_text view. It works like the column adapter, except that each row's id comes from
 * its folder rather than from its position.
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
import com.minonix.iportal.db.news.Folder;

import java.util.List;

/**
 * Folder path for a horizontal list: earlier folders are links, the last one is the open folder.
 */
public class HorizontalListViewFolderAdapter extends BaseAdapter {

	private List<Folder> list;
	private LayoutInflater mInflater;

	public HorizontalListViewFolderAdapter(Context context, List<Folder> folders) {
		this.list = folders;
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
		// Because the id is taken from the folder itself, it stays with that folder when the list
		// is reordered.
		return list.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_app_publish_article_title, null);
		}
		TextView title = (TextView) convertView.findViewById(R.id.title_text);
		title.setText(list.get(position).getName());
		// The colour is set on every bind because a recycled row keeps its old one. Every folder
		// before the last gets the first colour, and the last folder gets the second.
		title.setTextColor(Color.parseColor(position < list.size() - 1 ? "#5BB4F8" : "#909092"));
		return convertView;
	}
}
