/*
 * Binds a list of AttributesItem rows to a ListView-style view, showing each item's name and a
 * tick when it is selected. The dataSort value given at construction decides the permission icon:
 * 1 and 3 hide it, and 2 shows one of three icons chosen by the item's id. Row views are recycled,
 * with their child views cached in a ViewHolder stored in the view's tag.
 */
package com.minonix.iportal.mine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minonix.iportal.R;
import com.minonix.iportal.mine.contact.AttributesItem;

import java.util.List;

public class SelectAttributesAdapter extends BaseAdapter {
    private Context ctx;
    private List<AttributesItem> list;
    private LayoutInflater inflater;
    /**
     * Display mode: 1 and 3 hide the permission icon and 2 shows it. Any other value leaves the
     * icon as the recycled row last had it.
     */
    private int dataSort;

    public SelectAttributesAdapter(Context context, List<AttributesItem> list, int dataSort) {
        this.ctx = context;
        this.list = list;
        this.inflater = LayoutInflater.from(ctx);
        this.dataSort = dataSort;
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
        // The position is the id, so ids follow list order rather than the items.
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AttributesItem mAttr = (AttributesItem) getItem(position);
        ViewHolder viewHolder;
        // Inflates and looks up children only when no recycled view is given; otherwise the cached
        // holder is reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_my_attributes, null);
            viewHolder = new ViewHolder();
            viewHolder.nameView = (TextView) convertView
                    .findViewById(R.id.attribute_name_view);
            viewHolder.selectView = (ImageView) convertView
                    .findViewById(R.id.attribute_select_view);
            viewHolder.powerView = (ImageView) convertView.findViewById(R.id.attribute_power_view);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (dataSort == 1) {
            viewHolder.powerView.setVisibility(View.GONE);
        } else if (dataSort == 2) {
            viewHolder.powerView.setVisibility(View.VISIBLE);
            // An id of "a" shows the fully open icon, "p" the fully closed icon, and any other id
            // the partly open icon.
            if ("a".equals(mAttr.getId()))
                viewHolder.powerView.setImageResource(R.drawable.limit_totally_open);
            else if ("p".equals(mAttr.getId()))
                viewHolder.powerView.setImageResource(R.drawable.limit_totally_close);
            else
                viewHolder.powerView.setImageResource(R.drawable.limit_some_open);
        } else if (dataSort == 3) {
            viewHolder.powerView.setVisibility(View.GONE);
        }
        // Visibility is set on every bind so a recycled row doesn't keep the previous item's tick.
        if (mAttr.isSelect()) {
            viewHolder.selectView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.selectView.setVisibility(View.GONE);
        }
        viewHolder.nameView.setText(mAttr.getName());
        return convertView;
    }

    // 创建一个ViewHolder类
    private class ViewHolder {
        TextView nameView;
        ImageView powerView;
        ImageView selectView;
    }
}
