/*
 * List adapter that turns AppComment entries into rows with a numbered title, the author and
 * publish time, and the content text. It reads directly from the caller's list and caches each
 * row's text views in an AppCommentHolder kept in the view's tag.
 */
package com.minonix.iportal.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.minonix.iportal.R;
import com.minonix.iportal.db.app.AppComment;
import com.minonix.iportal.util.DateUtil;
import com.minonix.iportal.view.EvaluateView;

import java.util.ArrayList;
import java.util.List;

public class AppCommentAdapter extends BaseAdapter {
	private Context mCtx;
	private LayoutInflater inflater;
	private List<AppComment> comments = new ArrayList<AppComment>();
	private DisplayImageOptions options;

	/**
	 * The list passed in replaces the empty default list, so callers share it by reference and can
	 * change it and then notify.
	 */
	public AppCommentAdapter(Context mCtx, List<AppComment> comments) {
		this.mCtx = mCtx;
		this.inflater = LayoutInflater.from(mCtx);
		this.comments = comments;
		this.options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.nologon_my).showImageOnFail(R.drawable.nologon_my)
				.cacheOnDisk(true).cacheInMemory(true).displayer(new SimpleBitmapDisplayer()).build();
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The comment's own id serves as the row id.
		return comments.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppComment comment = comments.get(position);
		AppCommentHolder holder;
		if (convertView == null) {
			holder = new AppCommentHolder();
			convertView = this.inflater.inflate(R.layout.item_appcomment, null);
			holder.titleView = (TextView) convertView.findViewById(R.id.app_comment_title);
			holder.contentView = (TextView) convertView.findViewById(R.id.app_comment_content);
			holder.fromTimeView = (TextView) convertView.findViewById(R.id.app_comment_from_time);
		} else {
			holder = (AppCommentHolder) convertView.getTag();
		}

		// Numbering is one-based: the row at position 0 is shown as "1." followed by the title.
		holder.titleView.setText((position + 1) + "." + comment.getTitle());
		// publishTime is a string holding a long value, and it is parsed before DateUtil formats
		// it. A null or non-numeric value throws NumberFormatException, and the row is not built.
		holder.fromTimeView.setText("来自\"" + comment.getUserName() + "\"  " + DateUtil.convertLongToDateString(Long.parseLong(comment.getPublishTime())));
		holder.contentView.setText(comment.getContent());
		// Set on every call so a newly inflated view keeps its holder for reuse.
		convertView.setTag(holder);
		return convertView;
	}

	class AppCommentHolder {
		TextView titleView;
		TextView contentView;
		TextView fromTimeView;
		EvaluateView rankView;
	}
}
