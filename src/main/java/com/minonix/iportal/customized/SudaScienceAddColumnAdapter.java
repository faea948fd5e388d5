/*
 * Lists science RSS column options that the user has not yet subscribed to, and turns a tapped
 * option into a navigation subscription. Each row shows the trimmed column name. Its add button
 * appears only while the global SeuMobileAppliaction.newsColumnEdit flag is on. Tapping add checks
 * the size of the subscribed list held statically by SudaScienceAllColumnAdapter, removes the
 * option from this list and from the option table, builds a ScienceNavigationRss placed after the
 * user's highest sort value, and posts it on the EventBus in a type-1 SudaScienceNewsFreshEvent. A
 * private routine can also upload the user's shown subscriptions to the server as JSON.
 */
package com.minonix.iportal.customized;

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
import com.minonix.iportal.R;
import com.minonix.iportal.SeuMobileAppliaction;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.news.ScienceNavigationRss;
import com.minonix.iportal.db.news.ScienceRssOption;
import com.minonix.iportal.event.SudaScienceNewsFreshEvent;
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

/**
 * 可添加到订阅的栏目列表
 */
@NBSInstrumented
public class SudaScienceAddColumnAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Activity used to inflate rows and to reach the preference store in the upload callback.
     */
    private SudyActivity mCtx;
    /**
     * The constructor stores the caller's list object itself, so the add click's remove also
     * shrinks the caller's list.
     */
    private List<ScienceRssOption> list;
    /**
     * Both DAOs are fetched again from DBHelper on each use rather than once in the constructor.
     */
    private Dao<ScienceNavigationRss, Long> navRssDao;
    private Dao<ScienceRssOption, Long> rssDao;

    private int type;
    public SudaScienceAddColumnAdapter(SudyActivity mCtx, List<ScienceRssOption> list){
        this.mCtx = mCtx;
        this.list = list;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mCtx).inflate(R.layout.science_rece_item_add,parent,false);
        RecyclerView.ViewHolder holder = new ColumnsHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Visibility is set in both branches because holders are recycled: a row bound while the
        // flag is off must hide a button that an earlier bind left visible.
        if(SeuMobileAppliaction.newsColumnEdit) {
            ((ColumnsHolder) holder).addView.setVisibility(View.VISIBLE);
        }else{
            ((ColumnsHolder) holder).addView.setVisibility(View.GONE);
        }
        // The item is captured at bind time so the click later removes this exact object, whatever
        // position it then holds.
        ScienceRssOption data = list.get(position);
        String columnName = list.get(position).getColumnName();

        ((ColumnsHolder) holder).addView.setOnClickListener(view -> {
            // Adding is refused once the subscribed science columns number 16 or more. This
            // adapter's own list does not count toward the limit.
            if(SudaScienceAllColumnAdapter.navigationRssData.size()>15){
                ToastUtil.show("订阅栏目超过最大数量");
                return;
            }
            // The option is removed by object, and the whole list is redrawn so the rows after it
            // shift up.
            list.remove(data);
            notifyDataSetChanged();
            //在Rss选项数据库中删除数据
            deleteRss(data);
            // The event can carry null: addNviaRss returns null when fetching the navigation DAO
            // throws SQLException.
            SudaScienceNewsFreshEvent freshEvent = new SudaScienceNewsFreshEvent(1,addNviaRss(data));
            EventBus.getDefault().post(freshEvent);
        });

        // Every trimmed name of 6 or more characters gets text size 10. The first branch covers
        // lengths 6 and 7, so a 7-character name lands there, and the second covers 8 and up, so a
        // 9-character name lands there. Names of 5 or fewer characters are given no size here.
        if(columnName!=null&&5<columnName.trim().length()&&columnName.trim().length()<8){
            Log.e("jyang","汉字长度："+columnName.length()+":"+columnName);
            ((ColumnsHolder) holder).textView.setTextSize(10);
        }else if(columnName!=null&&8<=columnName.trim().length()){
            Log.e("jyang","汉字长度："+columnName.length()+":"+columnName);
            ((ColumnsHolder) holder).textView.setTextSize(10);
        }
        ((ColumnsHolder) holder).textView.setText(columnName != null ? columnName.trim() : "");
    }

    /**
     * 物理删除Rss栏目选项
     */
    public void deleteRss(ScienceRssOption data) {
        // A failed delete is only logged, so a row already removed from the list stays gone even
        // though the option remains in the table.
        try {
            rssDao = DBHelper.getInstance(SeuMobileUtil.getContext()).getScienceRssOptionDao();
            rssDao.delete(data);
        } catch (SQLException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
    }

    @Override
    public int getItemCount() { return list.size(); }
    /**
     * 由栏目选项生成导航订阅，排序号排在当前最大值之后
     */
    public ScienceNavigationRss addNviaRss(ScienceRssOption data) {
        // The new subscription's id is the part of the option id before the first underscore, so
        // an option id of 37_5 gives id 37. The option id must contain an underscore, or substring
        // throws, and the prefix must be numeric, or parseLong throws. Neither exception is caught
        // here.
        try {
            navRssDao = DBHelper.getInstance(SeuMobileUtil.getContext())
                    .getScienceNavRssDao();
            QueryBuilder<ScienceNavigationRss, Long> queryBuilder = navRssDao.queryBuilder();
            queryBuilder.orderBy("sort", true);
            ScienceNavigationRss nrss = new ScienceNavigationRss();

            String idString = data.getId();
            int indexl = idString.indexOf("_");
            String subId = idString.substring(0, indexl);

            long id = Long.parseLong(subId);
            nrss.setId(id);
            nrss.setName(data.getColumnName());
            nrss.setQueryType(2);
            nrss.setColumnId(data.getColumnId());
            nrss.setSiteId(data.getSiteId());
            nrss.setUserId(SeuMobileUtil.getCurrentUserId());
            nrss.setIsShowNav(1);
            // The new entry goes after the current maximum: if the user's highest sort is 7, it
            // gets 8. If the max query fails, queryMaxSort returns 0 and the entry gets 1.
            nrss.setSort(queryMaxSort() + 1);
            return nrss;
        } catch (SQLException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
        return null;
    }

    /**
     * Reads the highest sort among the current user's navigation rows with raw SQL, binding the
     * user id as a string. The long result is narrowed to int, and 0 is returned on SQLException.
     */
    public int queryMaxSort(){
        long sort;
        try {
            navRssDao = DBHelper.getInstance(SeuMobileUtil.getContext())
                    .getScienceNavRssDao();
            String where = "select max(sort) from t_m_science_navigationrss where userId=?";
            sort = navRssDao.queryRawValue(where,SeuMobileUtil.getCurrentUserId()+"");
        } catch (SQLException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
            return 0;
        }
        return (int) sort;
    }

    /**
     * Uploads the current user's shown subscriptions. When no user is logged in, the request path
     * stays empty.
     */
    private void saveColumns() throws SQLException, JSONException {
        String path = "";
        if(SeuMobileUtil.getCurrentUser() != null){
            path = Urls.SaveUserSubUrl;
        }else{
            path = "";
        }
        navRssDao = DBHelper.getInstance(SeuMobileUtil.getContext()).getScienceNavRssDao();
        QueryBuilder<ScienceNavigationRss, Long> queryBuilder = navRssDao.queryBuilder();
        queryBuilder.orderBy("sort", true);
        // Only rows with a non-zero id, isShowNav equal to 1 and the current user id are sent,
        // ordered by sort so the server gets them in display order.
        List<ScienceNavigationRss> navAllNoRecommend = queryBuilder.where().ne("id", 0)
                .and().eq("isShowNav", 1).
                        and().eq("userId", SeuMobileUtil.getCurrentUserId() + "").
                        query();
        JSONArray array = new JSONArray();
        for (int i = 0; i < navAllNoRecommend.size(); i++) {
            ScienceNavigationRss rss = navAllNoRecommend.get(i);
            JSONObject object = new JSONObject();
            object.put("siteId", rss.getSiteId());
            object.put("columnId", rss.getColumnId());
            object.put("name", rss.getName());
            object.put("id", rss.getId());
            array.put(object);
        }
        RequestParams requestParams = new RequestParams();

        JSONArray jsonSubscriptionArray = array;
        // The whole array goes as one string parameter named subscription. The value is always a
        // JSONArray, so it is serialized through the instrumentation helper.
        requestParams.add("subscription", !(jsonSubscriptionArray instanceof JSONArray) ? jsonSubscriptionArray.toString() : NBSJSONArrayInstrumentation.toString((jsonSubscriptionArray)));
        SeuHttpClient.getClient().get(path, requestParams, new SudyJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject object) {
                // The timestamp key ends in true or false depending on whether a user is logged
                // in, which keeps separate cache times for the two states.
                PreferenceUtil.getInstance(mCtx).saveCacheUser(SeuMobileUtil.Rss_Main_Science_Column_Time + (SeuMobileUtil.getCurrentUser() != null), System.currentTimeMillis());
                if (object != null) {
                    try {
                        // A result of 1 redraws the list, and any other value logs the server's
                        // reason field. A missing field throws JSONException, which is only
                        // logged.
                        if (object.getString("result").equals("1")) {
                            notifyDataSetChanged();
                        } else {
                            SeuLogUtil.error("TAG", object.getString("reason"));
                        }
                    } catch (JSONException e) {
                        SeuLogUtil.error(e);
                    }
                }
                super.onSuccess(statusCode, headers, object);
            }

            @Override
            public void onFinish() {
                super.onFinish();

            }
        });
    }

    /**
     * Holds one row's title text and its add button.
     */
    class ColumnsHolder extends RecyclerView.ViewHolder {
        TextView textView;
        ImageView addView;

        public ColumnsHolder(@NonNull View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.item_title_news);
            addView = itemView.findViewById(R.id.remove_column);
        }
    }

}
