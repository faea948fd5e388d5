/*
 * Adapts a list of ChatPosition entries to rows that show each entry's name and address, marking
 * selected entries with a check image and a highlight color. The adapter holds the caller's list
 * itself, not a copy, so edits to that list appear once notifyDataSetChanged is called.
 */
package com.minonix.iportal.msg.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minonix.iportal.R;
import com.minonix.iportal.db.msg.content.ChatPosition;

import java.util.ArrayList;
import java.util.List;

/**
 * poi列表的Adapter
 */
public class PoiAdapter extends BaseAdapter {

	/**
	 * The empty initial list is replaced by the constructor argument, which must not be null
	 * because every lookup reads it directly.
	 */
	private List<ChatPosition> pois = new ArrayList<ChatPosition>();
	private LayoutInflater inflater;

	public PoiAdapter(Activity activity, List<ChatPosition> pois) {
		this.pois = pois;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return pois.size();
	}

	@Override
	public Object getItem(int position) {
		return pois.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so they do not stay with an entry when the list changes.
		return position;
	}

	class ColumnHolder {
		TextView titleView;
		TextView snippetView;
		ImageView selectView;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ColumnHolder holder;
		ChatPosition poi = pois.get(position);
	
		// Each row view is inflated once and then recycled; the holder stored as its tag saves
		// repeated findViewById calls.
		if (convertView == null) {
			holder = new ColumnHolder();
			convertView = inflater.inflate(R.layout.item_poi, null);

			holder.titleView = (TextView) convertView.findViewById(R.id.item_poi_title);
			holder.snippetView = (TextView) convertView.findViewById(R.id.item_poi_snippet);
			holder.selectView = (ImageView) convertView.findViewById(R.id.item_poi_select);
			
			convertView.setTag(holder);
		} else {
			holder = (ColumnHolder) convertView.getTag();
		}

		holder.titleView.setText(poi.getName());
		holder.snippetView.setText(poi.getAddress());

		// Both branches set the visibility and both text colors, so a recycled row never keeps the
		// previous entry's selected look; INVISIBLE keeps the check's space so the text does not
		// shift.
		if (poi.isSelect()) {
			holder.selectView.setVisibility(View.VISIBLE);
			holder.titleView.setTextColor(Color.parseColor("#ff1B91C9"));
			holder.snippetView.setTextColor(Color.parseColor("#ff1B91C9"));
		} else {
			holder.selectView.setVisibility(View.INVISIBLE);
			holder.titleView.setTextColor(Color.parseColor("#ff000000"));
			holder.snippetView.setTextColor(Color.parseColor("#ff787878"));
		}
		return convertView;
	}
}
