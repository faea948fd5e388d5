/*
 * Lists column options as a grid of titles. When SeuMobileAppliaction.newsColumnEdit is true, each
 * tile shows an icon; tapping it removes the option from the list, saves it as a
 * ScienceNavigationRss row ordered after the user's current highest sort, redraws the grid and
 * posts SudaScienceNewsFreshEvent(1) on EventBus.
 */
package com.minonix.iportal.customized;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.minonix.iportal.R;
import com.minonix.iportal.SeuMobileAppliaction;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.news.ScienceNavigationRss;
import com.minonix.iportal.db.news.ScienceRssOption;
import com.minonix.iportal.event.SudaScienceNewsFreshEvent;
import com.minonix.iportal.ui.common.UICommonUtil;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;

import java.sql.SQLException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SudaAddColumnAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<ScienceRssOption> list;
	private SudyActivity mCtx;
	private Dao<ScienceNavigationRss, Long> navRssDao;
	private int type;

	public SudaAddColumnAdapter(SudyActivity mCtx, List<ScienceRssOption> list) {
		this.mCtx = mCtx;
		this.list = list;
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

	@SuppressLint({ "InflateParams", "NewApi" })
	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// This holder is discarded when a recycled view supplies its tagged one.
		ViewHolder holder = new ViewHolder();

		final ScienceRssOption o = (ScienceRssOption) getItem(position);
		String title = list.get(position).getColumnName();
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.grid_suda_science_add, null);

			holder.textView = (TextView) convertView.findViewById(R.id.item_title_news);
			holder.addView = (ImageView) convertView.findViewById(R.id.remove_column);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.addView.setVisibility(SeuMobileAppliaction.newsColumnEdit ? View.VISIBLE : View.GONE);
		// 设置column的宽度
		WindowManager wm = (WindowManager) mCtx.getSystemService(Context.WINDOW_SERVICE);
		// Four tiles fit per row after 32dp and 27dp are subtracted from the screen width. For
		// example, at 1080px wide where those come to 96px and 81px, each tile is (1080-96-81)/4 =
		// 225px.
		int width = (wm.getDefaultDisplay().getWidth() - UICommonUtil.dp2px(mCtx, 32) - UICommonUtil.dp2px(mCtx, 27)) / 4;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
		holder.textView.setLayoutParams(params);
		// The listener is reattached on every bind, so a recycled view acts on the option now
		// shown in it. The list is modified before notifyDataSetChanged so the grid drops the
		// tile.
		holder.addView.setOnClickListener(v -> {
			list.remove(o);
			addNviaRss(o);
			notifyDataSetChanged();
			SudaScienceNewsFreshEvent sudaScienceNewsFreshEvent = new SudaScienceNewsFreshEvent(1);
			EventBus.getDefault().post(sudaScienceNewsFreshEvent);
		});
		holder.textView.setText(title);

		return convertView;
	}

	class ViewHolder {
		TextView textView;
		ImageView addView;
	}

	public void addNviaRss(ScienceRssOption options){
		try {
			navRssDao = DBHelper.getInstance(SeuMobileUtil.getContext()).getScienceNavRssDao();
			ScienceNavigationRss navRss = new ScienceNavigationRss();
			String columnId = options.getId();
			// The option id must contain an underscore preceded by digits; that prefix becomes the
			// row id, so "12_x" gives 12.
			String substring = columnId.substring(0, columnId.indexOf("_"));
			long nvrid =Long.parseLong(substring);
			navRss.setId(nvrid);
			navRss.setName(options.getColumnName());
			navRss.setQueryType(options.getColumnType());
			navRss.setColumnId(options.getColumnId());
			navRss.setSiteId(options.getSiteId());
			navRss.setUserId(SeuMobileUtil.getCurrentUserId());
			navRss.setIsShowNav(1);
			// New columns sort last: if the current maximum is 4, this row gets 5.
			navRss.setSort(queryMaxSort()+1);
			// createOrUpdate overwrites an existing row with the same id instead of adding a
			// second one.
			navRssDao.createOrUpdate(navRss);
		} catch (SQLException e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
	}

	public int queryMaxSort(){
		long num = 0;
		try {
			navRssDao = DBHelper.getInstance(SeuMobileUtil.getContext()).getScienceNavRssDao();
			// Only the current user's rows count; on an SQLException, num stays 0 and the caller
			// assigns sort 1.
			num = navRssDao.queryRawValue("select max(sort) from t_m_science_navigationrss where userId=?","" + SeuMobileUtil.getCurrentUserId());
		} catch (SQLException e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
		return (int)num;
	}

}
