/*
 * Fills the draggable grid of a user's shown news columns. The tile whose id matches curSelectId
 * is highlighted, and in edit mode every tile shows a delete badge. Deleting a column whose query
 * type is 0 or 1 only shows a toast. Any other column is removed from the list and then, depending
 * on Urls.NewsType, either turned into an RssOption row (event code 2) or hidden by setting
 * isShowNav to 0 (event code 1). reorder moves an item within the backing list, and saveColumns
 * sends the user's visible columns, in sort order, as a JSON array to the server.
 */
package com.minonix.iportal.news.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.loopj.android.http.RequestParams;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.minonix.iportal.MainActivity;
import com.minonix.iportal.R;
import com.minonix.iportal.SeuMobileAppliaction;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.news.NavigationRss;
import com.minonix.iportal.db.news.RssOption;
import com.minonix.iportal.event.NewsFreshEvent;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.ui.common.UICommonUtil;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.ToastUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.minonix.iportal.view.SkinCornerTextView;

import cz.msebera.android.httpclient.Header;

import java.sql.SQLException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class CanDragColumnAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Edited in place by delete and reorder, so the caller's list object changes too.
	 */
	private List<NavigationRss> list;

	private int type;
	private SudyActivity mCtx;
	private String curSelectId;

	private Dao<NavigationRss, Long> navRssDao;
	private Dao<RssOption, Long> rssDao;
	public CanDragColumnAdapter(SudyActivity context,
			List<NavigationRss> data, String curSelectId) {
		this.mCtx = context;
		this.list = data;
		this.curSelectId = curSelectId;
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
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not reused: every call inflates a new tile and holder, so no state
		// carries over between positions.
		ViewHolder holder = new ViewHolder();

		final NavigationRss item = (NavigationRss) getItem(position);
		String columnName = list.get(position).getName();


			convertView = inflater.inflate(R.layout.grid_news_drag, null);
			holder.textView = (SkinCornerTextView) convertView
					.findViewById(R.id.item_title_news);
			holder.deleView = (ImageView)convertView.findViewById(R.id.remove_column);
			convertView.setTag(holder);// 关联


		// The selected tile gets a primary-colored 1dp stroke and text. The edit-mode block below
		// overrides this with gray while editing.
		if (item.getId().equals(curSelectId)) {
			holder.textView.setStrokeColor(R.color.primaryColor);
			holder.textView.setStrokeWidth(UICommonUtil.dp2px(mCtx, 1));
			holder.textView.setTxtColor(R.color.primaryColor);
		} else {
			holder.textView.setStrokeColor(R.color.news_gray);
			holder.textView.setStrokeWidth(UICommonUtil.dp2px(mCtx, 1));
			holder.textView.setTxtColor(R.color.new_edit_text);
		}

		// The visibility set here is always overwritten by the edit-mode block below. What
		// persists is the red delete image, set only for types other than 0 and 1.
		if (item.getQueryType() !=1&& item.getQueryType() !=0) {
			holder.deleView.setVisibility(View.VISIBLE);
			holder.deleView.setImageResource(R.drawable.delete_red);
		} else{
			holder.deleView.setVisibility(View.GONE);
		}


			// In edit mode every tile shows the badge, so this check is where types 0 and 1 are
			// refused with a toast instead of being removed.
			holder.deleView.setOnClickListener(v -> {
                if (item.getQueryType() == 1 || item.getQueryType() == 0) {
                    ToastUtil.show("该栏目不可删除");
                } else {
                    // Under the new news type, the column goes back to the addable list as an
                    // RssOption and is also dropped from the static shared list. Otherwise its
                    // navigation row is kept but hidden.
                    if (Urls.NewsType == ConfigConstant.NewsType_New) {
                        list.remove(item);
                        AllColumnAdapter.navigationRssData.remove(item);
                        AddRss(item);
                        notifyDataSetChanged();
                        NewsFreshEvent event = new NewsFreshEvent(2);
                        EventBus.getDefault().post(event);
                    } else {
                        list.remove(item);
                        deleteNviaRss(item);
                        notifyDataSetChanged();
                        NewsFreshEvent event = new NewsFreshEvent(1);
                        EventBus.getDefault().post(event);
                    }
                }

            });

		// The open-column listener, which posts event code 5 with the item, is set only outside
		// edit mode. Because each view is freshly inflated, no listener from an earlier bind
		// remains, so taps in edit mode do nothing.
		if (!SeuMobileAppliaction.newsColumnEdit) {
			holder.textView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					NBSActionInstrumentation.onClickEventEnter(v, this);
					NewsFreshEvent event = new NewsFreshEvent(5, item);
					EventBus.getDefault().post(event);
					NBSActionInstrumentation.onClickEventExit();
				}
			});
		}

			// Editing resets every tile to a gray stroke. Types 0 and 1 get the new_text color and
			// all others new_edit_text.
			if (SeuMobileAppliaction.newsColumnEdit) {
				holder.textView.setStrokeColor(R.color.news_gray);
				holder.textView.setStrokeWidth(UICommonUtil.dp2px(mCtx, 1));
				holder.textView.setTxtColor(R.color.new_edit_text);
				if (item.getQueryType() != 1 && item.getQueryType() != 0) {
					holder.textView.setTxtColor(R.color.new_edit_text);
				} else {
					holder.textView.setTxtColor(R.color.new_text);
				}
				holder.deleView.setVisibility(View.VISIBLE);
				if (item.getQueryType() == 1 || item.getQueryType() == 0) {
					holder.textView.setTxtColor(R.color.new_text);
				}
			}else {
				holder.deleView.setVisibility(View.GONE);
			}



		// Names longer than five characters drop to size 10: a six-character name shrinks, while a
		// five-character one keeps the layout size.
		if (columnName != null && columnName.length() > 5) {
			holder.textView.setTextSize(10);
		}

		holder.textView.setText(columnName);

		return convertView;
	}

	/**
	 * Changes the global flag, which AllColumnAdapter and AddColumnAdapter also read, then redraws
	 * this grid.
	 */
	public void notifyEditable(boolean edit) {
		SeuMobileAppliaction.newsColumnEdit = edit;
		notifyDataSetChanged();
	}

	/**
	 * Remove-then-insert keeps indices valid: moving from 0 to 2 in [A, B, C] gives [B, C, A].
	 * Equal positions change nothing.
	 */
	public void reorder(int oldPosition, int newPosition) {
		if (oldPosition != newPosition) {
			NavigationRss item = list.remove(oldPosition);
			list.add(newPosition, item);
			notifyDataSetChanged();
		}
	}

	class ViewHolder {
		SkinCornerTextView textView;
		ImageView deleView;
	}


	/**
	 * The row stays in the table with isShowNav 0, so queries that filter on isShowNav = 1, such
	 * as the one in saveColumns, skip it.
	 */
	public void deleteNviaRss(NavigationRss rss) {
		try {
			navRssDao = DBHelper.getInstance(SeuMobileUtil.getContext()).getNavRssDao();
			rss.setIsShowNav(0);
			navRssDao.createOrUpdate(rss);
		} catch (SQLException e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
	}

	/**
	 * The option's id is set to the column id, so createOrUpdate replaces an option already stored
	 * under that id.
	 */
	public void AddRss(NavigationRss navigationRss) {
		try {
			RssOption rssOption = new RssOption();
				rssOption.setId(navigationRss.getColumnId());
			rssOption.setColumnType(navigationRss.getQueryType());
			rssOption.setColumnName(navigationRss.getName());
			rssOption.setColumnId(navigationRss.getColumnId());
			rssOption.setSiteId(navigationRss.getSiteId());
			rssOption.setUserId(SeuMobileUtil.getCurrentUserId());
			rssDao = DBHelper.getInstance(SeuMobileUtil.getContext()).getRssOptionDao();
			rssDao.createOrUpdate(rssOption);
		} catch (SQLException e) {
			e.printStackTrace();
			SeuLogUtil.error(e);
		}
	}

	/**
	 * 保存编辑后的栏目
	 * 
	 * @throws JSONException
	 */
	private void saveColumns() throws SQLException, JSONException {
		// With no current user, the request is made with an empty URL.
		String url = "";
		if(SeuMobileUtil.getCurrentUser() != null) {
			url = Urls.SaveUserSubUrl;
		}

			navRssDao = DBHelper.getInstance(SeuMobileUtil.getContext()).getNavRssDao();
			QueryBuilder<NavigationRss, Long> qb = navRssDao.queryBuilder();
			qb.orderBy("sort", true);
			// Selects only the current user's shown columns, excluding id 0, in ascending sort
			// order, so the server receives the dragged order.
			List<NavigationRss> list_nrss = qb.where().ne("id", 0).and()
					.eq("isShowNav", 1).and()
					.eq("userId", "" + SeuMobileUtil.getCurrentUserId()).query();

			JSONArray jsonArr = new JSONArray();

			for (NavigationRss rss : list_nrss) {
				JSONObject json = new JSONObject();

				json.put("siteId", rss.getSiteId());
				json.put("columnId", rss.getColumnId());
				json.put("name", rss.getName());
				json.put("id", rss.getId());
				jsonArr.put(json);
			}

			RequestParams params = new RequestParams();
			// The whole array is sent as one string parameter named subscription.
			params.add("subscription", jsonArr instanceof JSONArray ? NBSJSONArrayInstrumentation.toString(jsonArr) : jsonArr.toString());

			SeuHttpClient.getClient().get(url, params, new SudyJsonHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers,
									  Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable,
							errorResponse);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
									  JSONObject response) {
					// The column timestamp, keyed by the login state, is saved on any HTTP success
					// before the result code is checked.
					PreferenceUtil.getInstance(mCtx).saveCacheUser(SeuMobileUtil.Rss_Main_Column_Time + MainActivity.isLogin, System.currentTimeMillis());
					if(response != null) {
						try {
							// A result of "1" posts event code 2, and any other value logs the
							// server's reason. A response missing either key is logged as a
							// JSONException.
							if(response.getString("result").equals("1")) {
								NewsFreshEvent event = new NewsFreshEvent(2);
								EventBus.getDefault().post(event);
							} else {
								SeuLogUtil.error("TAG",response.getString("reason"));
							}
						} catch (JSONException e) {
							SeuLogUtil.error(e);
						}
					}
					super.onSuccess(statusCode, headers, response);
				}

				@Override
				public void onFinish() {
					super.onFinish();
				}
			});
	}
}
