/*
 * Lists a user's saved articles with title, source and save time. While setShow(true) is in
 * effect, each row shows a delete icon. Pressing the icon passes the row's position to the
 * listener set through setOnDeleteItemClickListener, which must be set before delete mode is
 * shown. Item ids come from each favorite's own id, not its position.
 */
package com.minonix.iportal.news.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minonix.iportal.R;
import com.minonix.iportal.db.news.MyFavorite;
import com.minonix.iportal.util.DateUtil;

import java.util.List;

public class FavoriteNewsAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<MyFavorite> favorites;
	private Context mCtx;

	public FavoriteNewsAdapter(Context context, List<MyFavorite> data) {
		this.mCtx = context;
		inflater =LayoutInflater.from(mCtx);
		this.favorites = data;
	}

	/**
	 * Read on each getView, so callers need notifyDataSetChanged after setShow before visible rows
	 * change.
	 */
	boolean isShow=false;
	public void  setShow(boolean isShow){
		this.isShow=isShow;
	}

	@Override
	public int getCount() {
		return favorites.size();
	}

	@Override
	public Object getItem(int position) {
		return favorites.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the favorite's stored id, so a row's id does not shift when rows above it are
		// removed.
		return favorites.get(position).getId();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MyFavorite myFavorite = favorites.get(position);
		final MyFavoriteHolder holder;
		if (convertView == null) {
			holder = new MyFavoriteHolder();
			convertView = inflater.inflate(R.layout.item_myfavorite, null);
			holder.titleView = (TextView) convertView.findViewById(R.id.content_title_mf);
			holder.fromView = (TextView) convertView.findViewById(R.id.from_mf);
			holder.timeView = (TextView) convertView.findViewById(R.id.time_mf);
			holder.deleteView=(ImageView)convertView.findViewById(R.id.item_delete_myfavor);
		} else {
			holder = (MyFavoriteHolder) convertView.getTag();
		}

		holder.titleView.setText(myFavorite.getArticleTitle());
		// A null or empty source hides the line. The else branch makes it visible again on a
		// recycled row.
		if(myFavorite.getFrom() == null || myFavorite.getFrom().length() == 0) {
			holder.fromView.setVisibility(View.GONE);
		} else {
			holder.fromView.setText("来自  "+myFavorite.getFrom());
			holder.fromView.setVisibility(View.VISIBLE);
		}
		holder.timeView.setText("收藏于 "+ DateUtil.convertLongToDateStringDd(myFavorite.getFavTime()));

		if(isShow)
		{
			holder.deleteView.setVisibility(View.VISIBLE);
			// The position is captured at bind time, and rebinding after a deletion replaces the
			// listener with the new position.
			holder.deleteView.setOnClickListener(v -> mOnDeleteItemClickListener.onClick(position));
		}else
		{
		holder.deleteView.setVisibility(View.GONE);}


		// The tag is set after binding on both paths, storing the new holder for freshly inflated
		// views.
		convertView.setTag(holder);
		return convertView;
	}
	
	class MyFavoriteHolder {

		ImageView deleteView;
		TextView titleView;
		TextView fromView;
		TextView timeView;
	}

	OnItemClickListener mOnDeleteItemClickListener;

	public void setOnDeleteItemClickListener(OnItemClickListener mOnDeleteItemClickListener) {
		this.mOnDeleteItemClickListener = mOnDeleteItemClickListener;
	}

	public interface OnItemClickListener{
		void onClick(int position);
	}
}
