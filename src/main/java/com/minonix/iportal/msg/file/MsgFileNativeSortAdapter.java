/*
 * Adapts the fragment's list of FileSortItem groups to an ExpandableListView. Each group header
 * shows its sort name and an arrow, and each group has exactly one child row holding a nested list
 * or grid of all that group's files. The list is kept by reference, so the fragment refills it and
 * calls notifyDataSetChanged. isPicFile, fixed at construction, decides whether that child row
 * shows the grid or the list.
 */
package com.minonix.iportal.msg.file;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minonix.iportal.R;
import com.minonix.iportal.db.msg.FileSortItem;
import com.minonix.iportal.xlistview.SimpleScrollGridView;
import com.minonix.iportal.xlistview.SimpleScrollListView;

import java.util.ArrayList;

public class MsgFileNativeSortAdapter extends BaseExpandableListAdapter {
	private Context mContext;
	/**
	 * Same list instance the fragment fills; this class never copies or changes it.
	 */
	private ArrayList<FileSortItem> fileSortList;
	private LayoutInflater inflater;
	private boolean isPicFile;

	public MsgFileNativeSortAdapter(Context context,
			ArrayList<FileSortItem> fileSortList,boolean isPicFile) {
		mContext = context;
		this.fileSortList=fileSortList;
		inflater = LayoutInflater.from(context);
		this.isPicFile=isPicFile;
	}

	@Override
	public int getGroupCount() {
		return fileSortList.size();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns the group's whole file list whatever childPosition is, since each group has a
		// single child row.
		return fileSortList.get(groupPosition).getFileList();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHode childViewHode;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_msgfile_view, null);
			childViewHode=new ChildViewHode();
			childViewHode.wordFileListView=(SimpleScrollListView)convertView.findViewById(R.id.wordfile_listview);
			childViewHode.picFileGridview=(SimpleScrollGridView)convertView.findViewById(R.id.picfile_gridview);
			convertView.setTag(childViewHode);
		}else {
			childViewHode=(ChildViewHode) convertView.getTag();
		}
		if (isPicFile) {
			childViewHode.picFileGridview.setVisibility(View.VISIBLE);
			childViewHode.wordFileListView.setVisibility(View.GONE);
			if (groupPosition<fileSortList.size()) {
				childViewHode.picFileGridview.setAdapter(new MsgFileNativeAdapter(mContext, fileSortList.get(groupPosition).getFileList()));	
			}
		}else {
			childViewHode.picFileGridview.setVisibility(View.GONE);
			childViewHode.wordFileListView.setVisibility(View.VISIBLE);
			if (groupPosition<fileSortList.size()) {
				childViewHode.wordFileListView.setAdapter(new MsgFileNativeAdapter(mContext, fileSortList.get(groupPosition).getFileList()));
			}
			
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Always one child: the nested list or grid carries every file of the group.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return fileSortList.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolde groupViewHolde;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_msgfile_sort, null);
			groupViewHolde=new GroupViewHolde();
			groupViewHolde.sortNameView=(TextView) convertView.findViewById(R.id.sortname_view);
			groupViewHolde.groupArrowView=(ImageView) convertView.findViewById(R.id.group_arrow);
			convertView.setTag(groupViewHolde);
		}else {
			groupViewHolde=(GroupViewHolde) convertView.getTag();
		}

		if (!isExpanded) {
			groupViewHolde.groupArrowView.setBackgroundResource(R.drawable.group_right);
		}else {
			groupViewHolde.groupArrowView.setBackgroundResource(R.drawable.group_down);
		}
		if (fileSortList.size()>0) {
			groupViewHolde.sortNameView.setText(fileSortList.get(groupPosition).getSortName());
		}
		
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows are never selectable as a whole.
		return false;
	}
	
	class GroupViewHolde{
		TextView sortNameView;
		ImageView groupArrowView;
		
	}
	class ChildViewHode{
		SimpleScrollListView wordFileListView;
		SimpleScrollGridView picFileGridview;
	}

}
