/*
 * Shows the RSS options a user can still add as a grid. Each tile has an add button that is
 * visible only while the shared SeuMobileAppliaction.newsColumnEdit flag is on. Tapping that
 * button removes the option from the backing list and stores it as a visible NavigationRss row
 * through addNviaRss. It then redraws the grid and posts a NewsFreshEvent with code 1 on the
 * default EventBus. addNviaRss places the new row after the user's current highest sort value,
 * which queryMaxSort reads from the navigation table; database errors are logged and swallowed.
 */
package com.minonix.iportal.news.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.minonix.iportal.R;
import com.minonix.iportal.SeuMobileAppliaction;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.news.NavigationRss;
import com.minonix.iportal.db.news.RssOption;
import com.minonix.iportal.event.NewsFreshEvent;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;

import java.sql.SQLException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AddColumnAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Holds the caller's list object itself, so the add click removes items from the caller's list
	 * too.
	 */
	private List<RssOption> list;
	private SudyActivity mCtx;
	private int type;

	/**
	 * Fetched again from DBHelper on each add and each sort query, so it only holds the last DAO
	 * obtained.
	 */
	private Dao<NavigationRss, Long> navRssDao;


	public AddColumnAdapter(SudyActivity context,
                            List<RssOption> data) {
		this.mCtx = context;
		this.list = data;
		inflater = LayoutInflater.from(mCtx);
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
		return position;
	}

	@SuppressLint({"InflateParams", "NewApi"})
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh holder is built on each call, but the tagged one replaces it when a recycled
		// view is passed in.
		ViewHolder holder = new ViewHolder();
		RssOption item = (RssOption) getItem(position);
		String columnName = list.get(position).getColumnName();

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.grid_news_add, null);
			holder.textView = (TextView) convertView
					.findViewById(R.id.item_title_news);
			holder.addView = (ImageView) convertView.findViewById(R.id.remove_column);
			convertView.setTag(holder);// 关联
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Visibility is reset on every bind because a recycled tile may still show the previous
		// mode.
		if (SeuMobileAppliaction.newsColumnEdit) {
			holder.addView.setVisibility(View.VISIBLE);

		} else {
			holder.addView.setVisibility(View.GONE);
		}

		// The listener is reinstalled on each bind so it captures this position's item. The item
		// is removed before notifyDataSetChanged so the grid redraws without it.
		holder.addView.setOnClickListener(v -> {
            list.remove(item);
            addNviaRss(item);
            notifyDataSetChanged();
            NewsFreshEvent event = new NewsFreshEvent(1);
            EventBus.getDefault().post(event);
        });

		holder.textView.setText(columnName);

		return convertView;
	}

	class ViewHolder {
		TextView textView;
		ImageView addView;
	}

	public void addNviaRss(RssOption rss) {
		try {
			navRssDao = DBHelper.getInstance(SeuMobileUtil.getContext()).getNavRssDao();
			NavigationRss nrss = new NavigationRss();
			// For example, an option id of 12_3 yields navigation id 12. An id with no underscore
			// makes substring throw an index exception, which the SQLException handler does not
			// catch.
			String id = rss.getId();
			// the navigation id is the part of the option id before the first "_"
			nrss.setId(Long.parseLong(id.substring(0, id.indexOf("_"))));
			nrss.setName(rss.getColumnName());
			nrss.setQueryType(rss.getColumnType());
			nrss.setColumnId(rss.getColumnId());
			nrss.setSiteId(rss.getSiteId());
			nrss.setUserId(SeuMobileUtil.getCurrentUserId());
			nrss.setIsShowNav(1);
			// Appends after the user's last column: if queryMaxSort returns 4, this row gets sort
			// 5. On a query error it returns 0, so the row gets 1.
			nrss.setSort(queryMaxSort() + 1);
			navRssDao.createOrUpdate(nrss);
		} catch (SQLException e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
	}

	public int queryMaxSort() {
		try {
			navRssDao = DBHelper.getInstance(SeuMobileUtil.getContext()).getNavRssDao();
			// The maximum is read as a long and narrowed to int, and the user id is bound as text.
			return (int)navRssDao.queryRawValue("select max(sort) from t_m_navigationrss where userId=?",
                    SeuMobileUtil.getCurrentUserId()+"");
		} catch (SQLException e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
		return 0;
	}

}
