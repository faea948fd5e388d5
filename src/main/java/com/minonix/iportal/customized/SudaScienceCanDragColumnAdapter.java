/*
 * Backs a grid of news columns shown as draggable tiles, where getView styles each tile and wires
 * its delete and tap actions. Both actions report to the rest of the app by posting a
 * SudaScienceNewsFreshEvent on EventBus. Edit mode is not kept in the adapter but in the static
 * SeuMobileAppliaction.newsColumnEdit flag; notifyEditable sets it and redraws. Deleting a column
 * changes the shared list and also the database, through AddRss or deleteNviaRss depending on
 * Urls.NewsType. saveColumns reads the visible columns back from the database and sends them to
 * the server as JSON.
 */
package com.minonix.iportal.customized;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.loopj.android.http.RequestParams;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.minonix.iportal.R;
import com.minonix.iportal.SeuMobileAppliaction;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.news.ScienceNavigationRss;
import com.minonix.iportal.db.news.ScienceRssOption;
import com.minonix.iportal.event.SudaScienceNewsFreshEvent;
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

/**
 * 可拖动列适配器
 *
 */
@NBSInstrumented
public class SudaScienceCanDragColumnAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied, so remove and reorder change the caller's list as well.
     */
    private List<ScienceNavigationRss> list;
    private LayoutInflater inflater;
    private SudyActivity mCtx;
    /**
     * Both DAOs are fetched from DBHelper inside the methods that use them, not in the
     * constructor.
     */
    private Dao<ScienceRssOption, Long> rssDao;
    private Dao<ScienceNavigationRss, Long> navRssDao;

    /**
     * Compared with each item's id in getView to pick the highlighted tile.
     */
    private String curSelectId;
    private int type;

    public SudaScienceCanDragColumnAdapter(SudyActivity mCtx,
                                           List<ScienceNavigationRss> list, String curSelectId) {
        super();
        this.mCtx = mCtx;
        this.list = list;
        this.curSelectId = curSelectId;
        inflater = LayoutInflater.from(this.mCtx);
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
        // The id is the current position, so an item's id changes after reorder or delete.
        return position;
    }

    @SuppressLint({"InflateParams", "NewApi"})
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new tile and holder are built on every call, so each row's listeners and styling are
        // set up fresh.
        ViewHolder holder = new ViewHolder();

        final ScienceNavigationRss item = (ScienceNavigationRss) getItem(position);
        String columnName = list.get(position).getName();
        convertView = inflater.inflate(R.layout.grid_suda_science_drag, null);

        holder.textView = (SkinCornerTextView) convertView
                .findViewById(R.id.item_title_news);
        holder.deleView = (ImageView) convertView
                .findViewById(R.id.remove_column);

        convertView.setTag(holder);

        // The selected column gets a primary-colour border and text; all others get gray.
        if (item.getId().equals(curSelectId)) {
            holder.textView.setStrokeColor(R.color.primaryColor);
            holder.textView.setStrokeWidth(UICommonUtil.dp2px(mCtx, 1));
            holder.textView.setTxtColor(R.color.primaryColor);
        } else {
            holder.textView.setStrokeColor(R.color.news_gray);
            holder.textView.setStrokeWidth(UICommonUtil.dp2px(mCtx, 1));
            holder.textView.setTxtColor(R.color.new_edit_text);
        }

        // 不可删除的栏目
        if (item.getQueryType() == 1 || item.getQueryType() == 0) {
            // Query types 0 and 1 hide the delete icon here, but the edit-mode block further down
            // shows it again for every tile.
            holder.deleView.setVisibility(View.GONE);
        } else {
            holder.deleView.setVisibility(View.VISIBLE);
            holder.deleView.setImageResource(R.drawable.delete_red);
        }

        holder.deleView.setOnClickListener(v -> {
            // Edit mode shows the delete icon on undeletable tiles too, so this check has to be
            // repeated at click time to stop those columns being removed.
            if (item.getQueryType() == 1 || item.getQueryType() == 0) {

                ToastUtil.show("该栏目不可删除");
            } else {

                if (Urls.NewsType == ConfigConstant.NewsType_New) {

                    //订阅号的取消订阅
                    list.remove(item);
                    // The static list in SudaScienceAllColumnAdapter is updated too, so that
                    // adapter no longer shows the column as subscribed.
                    SudaScienceAllColumnAdapter.navigationRssData.remove(item);
                    AddRss(item);

                    notifyDataSetChanged();// 更新数据

                    // The subscription path posts event code 2; the news-column path below posts
                    // code 1.
                    SudaScienceNewsFreshEvent event = new SudaScienceNewsFreshEvent(2);
                    EventBus.getDefault().post(event);
                } else {

                    list.remove(item);
                    //新闻栏目的删除
                    deleteNviaRss(item);

                    notifyDataSetChanged();// 更新数据

                    SudaScienceNewsFreshEvent event = new SudaScienceNewsFreshEvent(1);
                    EventBus.getDefault().post(event);

                }
            }
        });

        // The tap listener is only attached outside edit mode and only changes on a redraw, which
        // is why notifyEditable calls notifyDataSetChanged.
        if (!SeuMobileAppliaction.newsColumnEdit) {
            holder.textView.setOnClickListener(view -> {
                SudaScienceNewsFreshEvent event = new SudaScienceNewsFreshEvent(5, item);
                EventBus.getDefault().post(event);
            });
        }

        // This block runs after the selection styling, so in edit mode it overrides it and no tile
        // looks selected.
        if (SeuMobileAppliaction.newsColumnEdit) {
            holder.textView.setStrokeColor(R.color.news_gray);
            holder.textView.setStrokeWidth(UICommonUtil.dp2px(mCtx, 1));
            holder.textView.setTxtColor(R.color.new_edit_text);

            if (item.getQueryType() == 1 || item.getQueryType() == 0) {
                holder.textView.setTxtColor(R.color.new_text);
            } else {
                holder.textView.setTxtColor(R.color.new_edit_text);
            }
            holder.deleView.setVisibility(View.VISIBLE);
            // 不可删除的栏目
            if (item.getQueryType() == 1 || item.getQueryType() == 0) {
                holder.textView.setTxtColor(R.color.new_text);
            }
        } else {
            holder.deleView.setVisibility(View.GONE);
        }

        // Names longer than five characters get a smaller size; for example, a six-character name
        // is drawn at 10f.
        if (columnName != null && columnName.length() > 5) {
            holder.textView.setTextSize(10f);
        }
        holder.textView.setText(columnName);
        return convertView;
    }

    public void notifyEditable(boolean isEditable) {
        // The flag is static, so it affects every place in the app that reads it, not just this
        // adapter.
        SeuMobileAppliaction.newsColumnEdit = isEditable;
        notifyDataSetChanged();
    }

    /**
     * 排序
     *
     * @param dragPos
     * @param dropPos
     */
    public void reorder(int dragPos, int dropPos) {
        // Positions must be valid list indexes. For [A,B,C,D], reorder(0,2) removes A to give
        // [B,C,D], then inserts it at index 2 to give [B,C,A,D].
        if (dragPos == dropPos)
            return;

        ScienceNavigationRss item = list.remove(dragPos);
        list.add(dropPos, item);

        notifyDataSetChanged();
    }

    /**
     * 修改删除的状态
     */
    public void deleteNviaRss(ScienceNavigationRss thisNavigationRss) {
        try {
            // The column is hidden rather than deleted: isShowNav is set to 0 on the in-memory
            // item, and createOrUpdate saves that row. SQL errors are only logged, and the list
            // removal in getView has already happened by then.
            navRssDao = DBHelper.getInstance(SeuMobileUtil.getContext()).getScienceNavRssDao();
            thisNavigationRss.setIsShowNav(0);
            navRssDao.createOrUpdate(thisNavigationRss);
        } catch (SQLException e) {

            e.printStackTrace();
            SeuLogUtil.error(e);
        }
    }

    /**
     * 添加
     */
    public void AddRss(ScienceNavigationRss thisNavigationRss) {
        ScienceRssOption thisRssOption = new ScienceRssOption();
        try {
            // The option row uses the column id as its own id, so removing the same column again
            // updates that row through createOrUpdate instead of adding a second one.
            thisRssOption.setId(thisNavigationRss.getColumnId());
            thisRssOption.setColumnType(thisNavigationRss.getQueryType());
            thisRssOption.setColumnName(thisNavigationRss.getName());
            thisRssOption.setColumnId(thisNavigationRss.getColumnId());
            thisRssOption.setSiteId(thisNavigationRss.getSiteId());
            thisRssOption.setUserId(SeuMobileUtil.getCurrentUserId());
            rssDao = DBHelper.getInstance(SeuMobileUtil.getContext()).getScienceRssOptionDao();
            rssDao.createOrUpdate(thisRssOption);

        } catch (SQLException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
    }

    /**
     * 保存已订阅栏目
     *
     * @throws SQLException
     * @throws JSONException
     */
    private void saveColumns() throws SQLException, JSONException {
        String url = "";
        // The save URL is only assigned when a user is logged in.
        if (SeuMobileUtil.getCurrentUser() != null) {
            url = Urls.SaveUserSubUrl;
        }

        navRssDao = DBHelper.getInstance(SeuMobileUtil.getContext()).getScienceNavRssDao();
        QueryBuilder<ScienceNavigationRss, Long> columnBuilder = navRssDao.queryBuilder();
        // Selects the current user's visible columns (isShowNav 1, id not 0), sorted by ascending
        // sort. The userId is compared as a string.
        columnBuilder.orderBy("sort", true);
        Where<ScienceNavigationRss, Long> where = columnBuilder.where().ne(
                "id", 0);
        where.and().eq("isShowNav", 1);
        where.and().eq("userId", SeuMobileUtil.getCurrentUserId() + "");
        List<ScienceNavigationRss> column = where.query();
        JSONArray array = new JSONArray();
        // Each column is sent with siteId, columnId, name and id, and the array goes in the
        // subscription parameter of a GET request.
        for (ScienceNavigationRss item : column) {
            JSONObject obj = new JSONObject();
            obj.put("siteId", item.getSiteId());
            obj.put("columnId", item.getColumnId());
            obj.put("name", item.getName());
            obj.put("id", item.getId());
            array.put(obj);
        }
        RequestParams params = new RequestParams();
        params.add("subscription", NBSJSONArrayInstrumentation.toString(array));

        SeuHttpClient.getClient().get(url, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                // The save time is stored under a key made from the prefix plus "true" or "false",
                // depending on whether a user is logged in.
                PreferenceUtil.getInstance(mCtx).saveCacheUser(SeuMobileUtil.Rss_Main_Science_Column_Time + (SeuMobileUtil.getCurrentUser() != null), System.currentTimeMillis());
                if (response != null) {
                    try {
                        // A result of "1" posts event code 2. Any other result logs the server's
                        // reason. A missing field throws JSONException, which is only logged.
                        if (response.getString("result").equals("1")) {
                            SudaScienceNewsFreshEvent event = new SudaScienceNewsFreshEvent(2);
                            EventBus.getDefault().post(event);
                        } else {
                            SeuLogUtil.error("TAG",
                                    response.getString("reason"));
                        }
                    } catch (JSONException e) {
                        SeuLogUtil.error(e);
                    }
                }
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {

                // Failures are only passed to the base handler, so no event is posted and the save
                // time is not updated.
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    /**
     * Attached to the tile as its tag, and holds the title view and the delete icon.
     */
    class ViewHolder {
        SkinCornerTextView textView;
        ImageView deleView;

    }
}
