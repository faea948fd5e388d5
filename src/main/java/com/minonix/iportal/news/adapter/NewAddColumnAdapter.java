/*
 * Shows one site category's columns as grid tiles and, in edit mode, turns a tapped column into a
 * navigation subscription for the current user. Binding reads the application-wide newsColumnEdit
 * flag to show or hide each tile's icon. A tap removes the RssOption from the shared backing list
 * and from its table. It then builds a NavigationRss placed after the user's highest sort value
 * and posts it in a NewsFreshEvent through EventBus. Both DAOs are fetched from DBHelper on every
 * call and kept in fields.
 */
package com.minonix.iportal.news.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.loopj.android.http.RequestParams;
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
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.ToastUtil;
import com.minonix.iportal.util.Urls;

import cz.msebera.android.httpclient.Header;

import java.sql.SQLException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class NewAddColumnAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    /**
     * Held by reference, so removals made here change the caller's list, such as a SiteCategory's
     * children.
     */
    private List<RssOption> list;
    private Dao<RssOption, Long> rssDao;
    private Dao<NavigationRss, Long> navRssDao;
    private int type;
    private SudyActivity mCtx;

    public NewAddColumnAdapter(SudyActivity mCtx, List<RssOption> list) {
        this.mCtx = mCtx;
        this.list = list;
        inflater = LayoutInflater.from(mCtx);
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mCtx)
                .inflate(R.layout.new_rece_item_add, parent, false);
        ColumnsHolder holder = new ColumnsHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The flag is read on every bind, so toggling edit mode takes effect once the adapter
        // rebinds.
        if (SeuMobileAppliaction.newsColumnEdit) {
            ((ColumnsHolder) holder).addView.setVisibility(View.VISIBLE);
        } else {
            ((ColumnsHolder) holder).addView.setVisibility(View.GONE);
        }
        final RssOption model = list.get(position);
        String name = list.get(position).getColumnName();
        ColumnsHolder columnsHolder = (ColumnsHolder) holder;
        columnsHolder.addView.setOnClickListener(view -> {
            // The cap counts the static navigationRssData of AllColumnAdapter: with 15
            // subscriptions the add proceeds to make 16, and with 16 it is refused.
            if (AllColumnAdapter.navigationRssData.size() > 15) {
                ToastUtil.show("订阅栏目超过最大数量");
                return;
            }
            // The tile is removed from the list before the rebind, so every position after it
            // shifts down by one; notifyDataSetChanged redraws them all.
            list.remove(model);
            notifyDataSetChanged();
            deleteRss(model);
            // Event type 1 carries the new NavigationRss; the payload is null if building it hit a
            // database error.
            NewsFreshEvent e = new NewsFreshEvent(1, addNviaRss(model));
            EventBus.getDefault().post(e);
        });
        if(name != null){
            // Length is counted in chars after trimming, so a six-character Chinese name such as
            // 学院新闻动态 is drawn at 10sp.
            if (name.trim().length() > 5) {
                Log.e("jyang", "汉字长度：" + name.length() + ":" + name);
                columnsHolder.textView.setTextSize(10);
            }
        }

        columnsHolder.textView.setText(name != null ? name.trim() : null);
    }

    /**
     * SQL failures are logged and swallowed, so the tile can leave the screen while its row stays
     * in the database.
     */
    public void deleteRss(RssOption model) {
        try {
            rssDao = DBHelper.getInstance(SeuMobileUtil.getContext()).getRssOptionDao();
            rssDao.delete(model);
        } catch (SQLException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
    }

    @Override
    public int getItemCount() {

        return list.size();
    }

    class ColumnsHolder extends RecyclerView.ViewHolder {

        ImageView addView;
        TextView textView;

        public ColumnsHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.item_title_news);
            addView = itemView.findViewById(R.id.remove_column);

        }
    }

    /**
     * 生成要订阅的导航栏目
     */
    public NavigationRss addNviaRss(RssOption model) {
        NavigationRss rss;
        try {
            navRssDao = DBHelper.getInstance(SeuMobileUtil.getContext()).getNavRssDao();
            QueryBuilder<NavigationRss, Long> builder = navRssDao.queryBuilder();
            builder.orderBy("sort", true);
            List<NavigationRss> list = builder.where().ne("id", 0).
                    and().eq("isShowNav", 1).and().eq("userId", SeuMobileUtil.getCurrentUserId() + "").query();
            rss = new NavigationRss();
            String id = model.getId();
            // The option id must have the form number_suffix; for "42_7" the navigation id becomes
            // 42. Without an underscore, substring throws an unchecked exception that this catch
            // does not handle.
            rss.setId(Long.parseLong(id.substring(0, id.indexOf("_"))));
            rss.setName(model.getColumnName());
            // Query type 2, visible in the navigation bar, owned by the current user.
            rss.setQueryType(2);
            rss.setColumnId(model.getColumnId());
            rss.setSiteId(model.getSiteId());
            rss.setUserId(SeuMobileUtil.getCurrentUserId());
            rss.setIsShowNav(1);
            // New entries go last: if the user's highest sort is 7 the new one gets 8, and if the
            // max query failed it gets 1.
            rss.setSort(queryMaxSort() + 1);

        } catch (SQLException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
            return null;
        }
        return rss;
    }

    /**
     * Returns the largest sort among the current user's navigation rows, or 0 when the query
     * throws.
     */
    public int queryMaxSort() {
        int sort = 0;
        try {
            navRssDao = DBHelper.getInstance(SeuMobileUtil.getContext()).getNavRssDao();
            // queryRawValue yields a long, which is narrowed to int; the user id is bound as a
            // string parameter.
            sort = (int) navRssDao.queryRawValue("select max(sort) from t_m_navigationrss where userId=?", SeuMobileUtil.getCurrentUserId() + "");
        } catch (SQLException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
        return sort;
    }

    /**
     * 把现有订阅栏目提交到服务器
     *
     * @throws SQLException
     * @throws JSONException
     */
    private void saveColumns() throws SQLException, JSONException {
        // With no logged-in user the request URL stays empty.
        String url = "";
        if (SeuMobileUtil.getCurrentUser() != null) {
            url = Urls.SaveUserSubUrl;
        }
        navRssDao = DBHelper.getInstance(SeuMobileUtil.getContext()).getNavRssDao();
        QueryBuilder<NavigationRss, Long> builder = navRssDao.queryBuilder();
        builder.orderBy("sort", true);
        // Same filter as in addNviaRss: non-zero id, shown in the navigation bar, current user,
        // ascending sort.
        List<NavigationRss> list = builder.where().ne("id", 0).
                and().eq("isShowNav", 1).and().eq("userId", SeuMobileUtil.getCurrentUserId() + "").query();

        JSONArray array = new JSONArray();
        // Each subscription becomes an object with siteId, columnId, name and id, kept in sort
        // order.
        for (NavigationRss k : list) {
            JSONObject obj = new JSONObject();
            obj.put("siteId", k.getSiteId());
            obj.put("columnId", k.getColumnId());
            obj.put("name", k.getName());
            obj.put("id", k.getId());
            array.put(obj);
        }
        RequestParams params = new RequestParams();

        // The array is sent as the single "subscription" parameter of a GET request.
        String subString = array instanceof JSONArray ? NBSJSONArrayInstrumentation.toString(array) : array.toString();
        params.add("subscription", subString);
        SeuHttpClient.getClient().get(url, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                //更新数据请求刷新时间
                PreferenceUtil.getInstance(mCtx).saveCacheUser(SeuMobileUtil.Rss_Main_Column_Time + MainActivity.isLogin, System.currentTimeMillis());
                // The refresh timestamp, keyed by the column-time constant plus the login state,
                // is stored before the result is checked, so it is updated even when the server
                // reports failure.
                if (response != null) {
                    try {
                        // Only a result of "1" triggers a rebind; any other value logs the
                        // server's reason.
                        if (response.getString("result").equals("1")) {
                            notifyDataSetChanged();
                        } else {
                            SeuLogUtil.error("TAG", response.getString("reason"));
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
