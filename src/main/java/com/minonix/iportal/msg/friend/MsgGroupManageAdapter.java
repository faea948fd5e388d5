package com.minonix.iportal.msg.friend;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minonix.iportal.R;
import com.minonix.iportal.db.user.Group;

import java.util.List;

/**
 * Lists groups for MsgGroupManageActivity, one row per Group, showing its name and a check mark on
 * the row whose id matches the groupId given at construction. It reads the caller's list directly,
 * so the caller's notifyDataSetChanged after refilling that list is what refreshes the rows.
 */
public class MsgGroupManageAdapter extends BaseAdapter {

    private Context ctx;
    private List<Group> data;
    private LayoutInflater inflater;
    /**
     * A value of 0 means no row is marked, since getView tests groupId != 0 first.
     */
    private long groupId;

    public MsgGroupManageAdapter(Context ctx, List<Group> data,long gid) {
        this.ctx = ctx;
        this.data = data;
        this.groupId = gid;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the Group ids, so the group with id -10, for example, has row id -10.
        return data.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        inflater = LayoutInflater.from(ctx);
        ViewHolder holder = null;
        final Group item = (Group) getItem(position);
        // New rows are inflated once and their views cached in a ViewHolder tag; reused rows take
        // the holder back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_msg_group_option, null);
            holder = new ViewHolder();
            holder.groupName = (TextView) convertView.findViewById(R.id.groupName);
            holder.groupArrow = (ImageView) convertView.findViewById(R.id.group_arrow);
            holder.selectView = (ImageView) convertView.findViewById(R.id.group_select_view);
            convertView.setTag(holder);
        } else {
			holder = (ViewHolder) convertView.getTag();
        }
        if(groupId!=0 && item.getId()==groupId){
            holder.selectView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the mark's space, and resetting it here clears a
            // mark left over on a reused row.
            holder.selectView.setVisibility(View.INVISIBLE);
        }

        holder.groupArrow.setVisibility(View.GONE);
        holder.groupName.setText(item.getName());
        return convertView;
    }

    private class ViewHolder {
        TextView groupName;
        ImageView groupArrow;
        ImageView selectView;
    }

}
