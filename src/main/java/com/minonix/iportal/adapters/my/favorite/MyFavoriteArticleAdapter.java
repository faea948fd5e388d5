/*
 * Shows the user's saved articles as list rows, each with a title, an optional source line, the
 * time it was saved, and a delete icon. The delete icon appears only while isShow is true, which
 * is set through setShow. Tapping it passes the article and its position to the listener given to
 * setmDeleteItemClickListener.
 */
package com.minonix.iportal.adapters.my.favorite;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minonix.iportal.R;
import com.minonix.iportal.db.news.MyFavorite;
import com.minonix.iportal.listeners.OnItemClickListener;
import com.minonix.iportal.util.DateUtil;

import java.util.List;

public class MyFavoriteArticleAdapter extends BaseAdapter {
	private Context mCtx;
	private List<MyFavorite> favorites;

	private LayoutInflater inflater;
	
	 /**
	  * When true, rows show their delete icon; the change takes effect only when getView runs
	  * again, for example after notifyDataSetChanged.
	  */
	 boolean isShow = false;
	 OnItemClickListener<MyFavorite> mDeleteItemClickListener;

	public MyFavoriteArticleAdapter(Context context, List<MyFavorite> favorites) {
		mCtx = context;
		inflater = LayoutInflater.from(mCtx);
		this.favorites = favorites;
	}
	
	public void setShow(boolean isShow){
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
		// The row id is the stored favorite's database id.
		return favorites.get(position).getId();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MyFavoriteHolder holder=null;
		View view=null;

		final MyFavorite fav = favorites.get(position);
		
		if(convertView==null){
			holder=new MyFavoriteHolder();
			view = inflater.inflate(R.layout.item_myfavorite, null);
			holder.titleView=(TextView)view.findViewById(R.id.content_title_mf);
			holder.fromView=(TextView)view.findViewById(R.id.from_mf);
			holder.timeView=(TextView)view.findViewById(R.id.time_mf);
			holder.deleteView = (ImageView) view.findViewById(R.id.item_delete_myfavor);
		}else{
			view=convertView;
			holder=(MyFavoriteHolder)view.getTag();
		}
		
		holder.titleView.setText(fav.getArticleTitle());
		
		// The source line is hidden when the source is null or empty; otherwise it is shown with a
		// "from" label in front of it.
		if(fav.getFrom() == null || fav.getFrom().length() == 0){
			holder.fromView.setVisibility(View.GONE);
		}else{
			holder.fromView.setText("来自  " + fav.getFrom());
			holder.fromView.setVisibility(View.VISIBLE);
		}
		
		// The saved time is stored as a long and turned into a date string by DateUtil.
		holder.timeView.setText("收藏于 " + DateUtil.convertLongToDateStringDd(fav.getFavTime()));
		
		// A new click listener is made on each bind, holding the current fav and position, so a
		// recycled row always reports the item it is showing now. When delete mode is off the icon
		// is only hidden and its old listener stays attached.
		if(isShow){
			holder.deleteView.setVisibility(View.VISIBLE);
			holder.deleteView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					mDeleteItemClickListener.onClick(fav, position);
				}
			});
		}else{
			holder.deleteView.setVisibility(View.GONE);
		}
				
		view.setTag(holder);
		return view;
	}
	
	class MyFavoriteHolder {
		TextView titleView;
		TextView fromView;
		TextView timeView;
		LinearLayout deleteLayout;
		ImageView deleteView;
	}
	
	/**
	 * Must be set before delete mode is turned on, because the delete click calls this listener
	 * directly.
	 */
	public void setmDeleteItemClickListener(OnItemClickListener<MyFavorite> listener){
		mDeleteItemClickListener=listener;
	}

}
