/*
 * Binds GroupNotice items to rows of item_fragment_msg_notice, reading the caller's list directly
 * so that changes made to it appear after notifyDataSetChanged. Each row shows the subject, the
 * creator, the formatted creation time and the unread count. Tapping a row's unread area opens
 * DialogClusterNoticeReadDetailActivity for that notice in the box passed to the constructor.
 */
package com.minonix.iportal.msg.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minonix.iportal.R;
import com.minonix.iportal.db.msg.GroupNotice;
import com.minonix.iportal.msg.notice.DialogClusterNoticeReadDetailActivity;
import com.minonix.iportal.util.DateUtil;

import java.util.Date;
import java.util.List;

public class DialogClusterNoticeAdapter extends BaseAdapter {

	private Context mCtx;
	private LayoutInflater inflater;
	/**
	 * The list passed in by the caller, which the fragment later adds to and removes from.
	 * getCount and getView always read its current contents.
	 */
	private List<GroupNotice> notices;
	/**
	 * Box id sent with every read-detail intent. It is fixed when the adapter is built.
	 */
	private String boxId;
	
	public DialogClusterNoticeAdapter(Context context, List<GroupNotice> notices,String id) {
		super();
		this.mCtx = context;
		this.boxId = id;
		inflater = LayoutInflater.from(context);
		this.notices = notices;
	}

	@Override
	public int getCount() {
		return notices.size();
	}

	@Override
	public Object getItem(int position) {
		return notices.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids are not stable when notices are inserted or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		final GroupNotice notice = notices.get(position);
		// A new row inflates its views once and caches them in a ViewHolder. A recycled row gets
		// its holder back from the tag set at the end of this method.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_fragment_msg_notice, null);
			viewHolder.iconView = (ImageView) convertView.findViewById(R.id.msg_group_notice_icon);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.msg_group_notice_name);
			viewHolder.remarkView = (TextView) convertView.findViewById(R.id.msg_group_notice_remark);
			viewHolder.timeView = (TextView) convertView.findViewById(R.id.msg_group_notice_time);
			viewHolder.unreadView = (TextView) convertView.findViewById(R.id.msg_group_notice_unread);
			viewHolder.unreadLayout = (LinearLayout) convertView.findViewById(R.id.msg_group_notice_unread_layout);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.nameView.setText(notice.getSubject());

		viewHolder.remarkView.setText("来自   " + notice.getCreaterName());
		Date date = new Date();
        // createTime must be a decimal string of epoch milliseconds, because Date.setTime takes
        // milliseconds. Any other text makes parseLong throw NumberFormatException and stops the
        // row from binding.
        date.setTime(Long.parseLong(notice.getCreateTime()));
		viewHolder.timeView.setText(DateUtil.getDateStr2(date));
		viewHolder.unreadView.setText(notice.getUnReadersCount()+"人未读");
		// A new listener is set on every bind, so a recycled row opens the notice now at its
		// position, not the one it showed before.
		viewHolder.unreadLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mCtx, DialogClusterNoticeReadDetailActivity.class);
				intent.putExtra("boxId", boxId);
				intent.putExtra("noticeId", notice.getNoticeId());
				mCtx.startActivity(intent);
			}
		});
		convertView.setTag(viewHolder);
		return convertView;
	}

	class ViewHolder {
		ImageView iconView;
		TextView nameView;
		TextView remarkView;
		TextView timeView;
		TextView unreadView;
		LinearLayout unreadLayout;
	}
}
