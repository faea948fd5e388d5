/*
 * Backs a list of group notices. Each row shows a notice's subject, its creator, its creation time
 * formatted by DateUtil and its count of unread members. Tapping the unread area opens
 * DialogClusterNoticeReadDetailActivity for that notice within the given box. The adapter reads
 * straight from the list it was given, so changes to that list appear only after the owner
 * notifies the adapter.
 */
package com.minonix.iportal.msg.cluster.notice;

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
import com.minonix.iportal.util.DateUtil;
import com.minonix.iportal.msg.notice.DialogClusterNoticeReadDetailActivity;

import java.util.Date;
import java.util.List;

public class DialogClusterNoticeAdapter extends BaseAdapter {

	private Context mCtx;
	private LayoutInflater inflater;
	private String boxId;
	/**
	 * Held by reference, not copied; getCount, getItem and getView read it on every call.
	 */
	private List<GroupNotice> notices;
	public DialogClusterNoticeAdapter( Context ctx ,List<GroupNotice> notices ,String boxId) {
		super();
		this.mCtx = ctx;
		this.boxId = boxId;
		inflater = LayoutInflater.from(ctx);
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
		
		// The row position doubles as the id, so an id stays tied to a notice only while the list
		// order is unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final GroupNotice notice = notices.get(position) ;
		ViewHolder holder ;
		// Rows are recycled. A new row is inflated and its child views are looked up once. A
		// recycled row brings its holder back through the tag that is set at the end of this
		// method.
		if( convertView == null ){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_fragment_msg_notice, null);
			holder.iconView = (ImageView)convertView.findViewById(R.id.msg_group_notice_icon);
			holder.nameView = (TextView)convertView.findViewById(R.id.msg_group_notice_name);
			holder.remarkView = (TextView)convertView.findViewById(R.id.msg_group_notice_remark);
			holder.timeView = (TextView)convertView.findViewById(R.id.msg_group_notice_time);
			holder.unreadView = (TextView)convertView.findViewById(R.id.msg_group_notice_unread);
			holder.unreadLayout = (LinearLayout) convertView.findViewById(R.id.msg_group_notice_unread_layout);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.nameView.setText(notice.getSubject());
		holder.remarkView.setText("来自   "+notice.getCreaterName());
		Date date = new Date();
		// createTime holds epoch milliseconds as a decimal string, which is how
		// DialogClusterNoticeAddActivity stores it; Long.parseLong throws NumberFormatException on
		// any other text.
		date.setTime(Long.parseLong(notice.getCreateTime()));
		holder.timeView.setText(DateUtil.getDateStr2(date));
		holder.unreadView.setText(notice.getUnReadersCount()+"人未读");
		
		// A fresh listener is set on every bind, so a recycled row opens the notice it shows now
		// and not one it showed before.
		holder.unreadLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mCtx,DialogClusterNoticeReadDetailActivity.class);
				intent.putExtra("boxId", boxId);
				intent.putExtra("noticeId", notice.getNoticeId());
				mCtx.startActivity(intent);
			}
		});
		
		convertView.setTag(holder);
		return convertView;
	}
	
	class ViewHolder{
		
		ImageView iconView;
		TextView nameView,remarkView,timeView;
		TextView unreadView;
		LinearLayout unreadLayout;
		
	}

}
