/*
 * Adapts a list of ChannelItem choices into cells, each showing the item's name and a selected or
 * not-selected button background taken from isSelect(). The list is held by reference, so the
 * owner edits it and calls notifyDataSetChanged.
 */
package com.minonix.iportal.msg.groupmsg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minonix.iportal.R;
import com.minonix.iportal.db.msg.ChannelItem;

import java.util.List;

public class HorizontalListViewGroupMsgEditAdapter extends BaseAdapter {

    private List<ChannelItem> list;
    private LayoutInflater mInflater;

    public HorizontalListViewGroupMsgEditAdapter(Context context, List<ChannelItem> list) {
        this.list = list;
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
        // The channel's own id is used as the row id.
        return list.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupMsgEditViewHolder holder;
        ChannelItem item = list.get(position);

        // A new cell gets a fresh holder; a recycled one gets its holder back from the tag that is
        // set for both paths before returning.
        if (convertView == null) {
            holder = new GroupMsgEditViewHolder();
            convertView = mInflater.inflate(R.layout.item_msg_group_edit_choose_gallery, null);
            holder.btn = (ImageView) convertView.findViewById(R.id.select_btn);
            holder.name = (TextView) convertView.findViewById(R.id.select_name);
        } else {
            holder = (GroupMsgEditViewHolder) convertView.getTag();
        }

        if (!item.isSelect()) {
            holder.btn.setBackgroundResource(R.drawable.group_msg_not_selected);
        } else {
            holder.btn.setBackgroundResource(R.drawable.group_msg_selected);
        }
        holder.name.setText(item.getName());
        // An item with id 3 stays in the list but its cell hides both the button and the name;
        // other ids re-show them, since a recycled cell may have been hidden.
        if (item.getId() == 3) {
            holder.btn.setVisibility(View.GONE);
            holder.name.setVisibility(View.GONE);
        } else {
            holder.btn.setVisibility(View.VISIBLE);
            holder.name.setVisibility(View.VISIBLE);
        }
        convertView.setTag(holder);
        return convertView;
    }

    class GroupMsgEditViewHolder {
        public ImageView btn;
        public TextView name;
    }

}
