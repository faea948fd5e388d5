/*
 * Feeds the fragment's file groups to an ExpandableListView. Each group header shows the group
 * name with a right or down arrow, and each group has exactly one child row that embeds a list or
 * grid of all that group's files. The adapter keeps the fragment's list object itself, so the
 * fragment refreshes it by changing that list and calling notifyDataSetChanged.
 */
package com.minonix.iportal.msg.file;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.msg.FileSortItem;
import com.minonix.iportal.xlistview.SimpleScrollGridView;
import com.minonix.iportal.xlistview.SimpleScrollListView;

import java.util.ArrayList;

public class MsgFileNetSortAdapter extends BaseExpandableListAdapter {
    private SudyActivity mContext;
    private LayoutInflater inflater;
    private ArrayList<FileSortItem> fileSortList;
    private String sortName;
    private boolean isPicFile;

    /**
     * isPicFile stays fixed for the adapter's lifetime and decides grid versus list for every
     * child row.
     */
    public MsgFileNetSortAdapter(SudyActivity context,
                             ArrayList<FileSortItem> fileSortList ,boolean isPicFile) {
        mContext = context;
        this.fileSortList = fileSortList;
        inflater = LayoutInflater.from(mContext);
        this.isPicFile = isPicFile;
    }

    /**
     * Returns the group's entire file list whatever childPosition is, which matches the single
     * child per group.
     */
    public Object getChild(int groupPosition, int childPosition) {
        return fileSortList.get(groupPosition).getFileList();
    }

    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHode hode;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_msgfile_view, null);
            hode = new ChildViewHode();
            hode.wordFileListView = (SimpleScrollListView) convertView.findViewById(R.id.wordfile_listview);
            hode.picFileGridview = (SimpleScrollGridView) convertView.findViewById(R.id.picfile_gridview);
            convertView.setTag(hode);
        } else {
            hode = (ChildViewHode) convertView.getTag();
        }
        // A new MsgFileNetAdapter is built on every bind. The embedded view that is not used is
        // set to GONE, so only the list or the grid takes space in the row.
        if (isPicFile){
            hode.picFileGridview.setVisibility(View.VISIBLE);
            hode.wordFileListView.setVisibility(View.GONE);
            hode.picFileGridview.setAdapter(new MsgFileNetAdapter(mContext,fileSortList.get(groupPosition).getFileList(),isPicFile));
        } else {
            hode.picFileGridview.setVisibility(View.GONE);
            hode.wordFileListView.setVisibility(View.VISIBLE);
            hode.wordFileListView.setAdapter(new MsgFileNetAdapter(mContext,fileSortList.get(groupPosition).getFileList(),isPicFile));
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Always one child per group, because that child holds the whole embedded list or grid.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return fileSortList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return fileSortList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        GroupViewHolde hode;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_msgfile_sort, null);
            hode = new GroupViewHolde();
            hode.sortNameView = (TextView) convertView
                    .findViewById(R.id.sortname_view);
            hode.groupArrowView = (ImageView) convertView
                    .findViewById(R.id.group_arrow);
            convertView.setTag(hode);
        } else {
            hode = (GroupViewHolde) convertView.getTag();
        }
        // The arrow is set on every bind, because a recycled header still carries the previous
        // group's image.
        if (isExpanded == false) {
            hode.groupArrowView.setBackgroundResource(R.drawable.group_right);
        } else {
            hode.groupArrowView.setBackgroundResource(R.drawable.group_down);
        }
        hode.sortNameView.setText(fileSortList.get(groupPosition).getSortName());
        return convertView;
    }

    /**
     * Ids are plain positions, so they are not stable when groups are removed and the list
     * refreshes.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // The single child row is not selectable as a whole; the individual file rows live inside
        // its embedded list or grid.
        return false;
    }

    class GroupViewHolde {
        TextView sortNameView;
        ImageView groupArrowView;
    }

    class ChildViewHode {
        SimpleScrollListView wordFileListView;
        SimpleScrollGridView picFileGridview;
    }
}
