/*
 * Lists the albums of one chat group, identified by the boxId extra, in a pull-to-refresh list
 * backed by a local album table. On create and on pull-to-refresh it fetches the albums from the
 * server when the network is up, rewrites the table in a background task, and then reloads the
 * list from the database. When offline, or on a failed or unparsable response, it reads the
 * database directly. The activity and the adapter share one data list, so each reload clears and
 * refills it in place and then notifies the adapter. The type extra selects what a tap does: "0"
 * opens the album and clears its new-photo flag, "1" returns the chosen albumId to the caller.
 */
package com.minonix.iportal.msg.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.j256.ormlite.dao.Dao;
import com.loopj.android.http.RequestParams;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.msg.group.GroupAlbum;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.msg.album.DialogClusterAlbumActivity;
import com.minonix.iportal.msg.album.DialogClusterAlbumAddActivity;
import com.minonix.iportal.util.ClusterUtil;
import com.minonix.iportal.util.NetWorkHelper;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.ReflectUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.SeuUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.view.GifMovieView;
import com.minonix.iportal.view.xlistview.XListView;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * description: 单聊-群相册列表
 *
 */
@NBSInstrumented
public class DialogClusterAlbumListActivity extends SudyActivity implements XListView.IXListViewListener {

    public NBSTraceUnit _nbs_trace;

    private String boxId;
    /**
     * Decides what a tap does: "0" opens the album, "1" returns its albumId. onCreate replaces
     * this default with the intent's "type" extra.
     */
    private String type = "0";
    private long ownerId;

    private XListView listView;
    private GroupAlbumAdapter adapter;
    private GifMovieView emptyView;

    /**
     * The adapter holds this same list by reference, so it must only be changed in place (clear,
     * addAll). If it were reassigned, the adapter would keep drawing the old list.
     */
    private List<GroupAlbum> data = new ArrayList<>();
    /**
     * Assigned again by every database access, both in localQueryAlbums and in InsertDBTask.
     * insertDB relies on doInBackground having set it just before.
     */
    private Dao<GroupAlbum, String> albumDao;
    /**
     * Blocks new pull-to-refresh requests while a load runs. Only localQueryAlbums clears it, and
     * every branch of initData and the response handler ends in that method.
     */
    private boolean isRefreshing = false;

    @Override
    protected void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_dialog_group_album_list);
    }

    @Override
    protected void initWidght() {
        super.initWidght();
        setTitleBack(true, R.drawable.nav_back_white);
        setTitleName("群相册");
        setTitleNameColor(ContextCompat.getColor(this, R.color.white));
        setToolBarColor(R.color.primaryColor);
        //群主和管理员可以创建相册
        if (ClusterUtil.checkClusterManagerOrMaster(this, getIntent().getStringExtra("boxId"))) {
            showTitleRes(R.id.add_big);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        NBSActionInstrumentation.onMenuItemClickEnter(item, this);
        // Opens the add screen with albumId "0" for a new album. The same request code lets
        // onActivityResult reload the list when the screen returns RESULT_OK.
        if (item.getItemId() == R.id.add_big) {
            Intent intent = new Intent(DialogClusterAlbumListActivity.this, DialogClusterAlbumAddActivity.class);
            intent.putExtra("boxId", boxId);
            intent.putExtra("albumId", "0");
            startActivityForResult(intent, SettingManager.DialogGroupAlbumAddActivity_FORRESULT);
        }
        // The base handler still runs for every item, including add_big, so other menu actions
        // keep working.
        boolean onMenuItemClick = super.onMenuItemClick(item);
        NBSActionInstrumentation.onMenuItemClickExit();
        return onMenuItemClick;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        //友盟统计
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("className", "DialogClusterAlbumListActivity");
        map.put("eventId", "clusterAlbum");
        map.put("value", "群相册列表界面");
        MobclickAgent.onEventObject(this, "clusterAlbum", map);
        Intent intent = getIntent();
        boxId = intent.getStringExtra("boxId");
        type = intent.getStringExtra("type");
        ownerId = SeuMobileUtil.getCurrentUserId();

        listView = (XListView) findViewById(R.id.group_album_listview);
        // The adapter gets the application context and the activity's own data list, so later
        // refills of data show up after notifyDataSetChanged.
        adapter = new GroupAlbumAdapter(getApplicationContext(), data);
        listView.setAdapter(adapter);
        // Load-more is off because one request returns every album of the group; only
        // pull-to-refresh reaches onRefresh.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (type.equals("0")) {
                Intent intent1 = new Intent(DialogClusterAlbumListActivity.this, DialogClusterAlbumActivity.class);
                intent1.putExtra("boxId", boxId);
                // Tap positions are one ahead of the data list, so position 1 maps to data.get(0).
                intent1.putExtra("albumId", data.get(position - 1).getAlbumId());
                startActivity(intent1);
                //将有无新文件置零
                GroupAlbum album = data.get(position - 1);
                // The cleared flag is written back with createOrUpdate so the badge stays hidden
                // when the list is rebuilt from the database. The next server fetch replaces the
                // row with the server's value.
                album.setHasNew(0);
                try {
                    DBHelper.getInstance(activity).getGroupAlbumDao().createOrUpdate(album);
                } catch (SQLException e) {
                    e.printStackTrace();
                    SeuLogUtil.error(e);
                }
            } else if (type.equals("1")) {
                // The albumId is handed back in the result intent to whichever screen started this
                // one for a result. The activity then closes.
                Intent intent12 = new Intent();
                intent12.putExtra("albumId", data.get(position - 1).getAlbumId());
                setResult(RESULT_OK, intent12);
                finish();
            }
        });
        // The empty view starts with the loading animation. localQueryAlbums switches it to the
        // no-data image when a query returns no rows.
        emptyView = SeuUtil.setListEmptyView(this, listView, R.drawable.iportal_loading);
        initData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * 加载相册列表
     */
    private void initData() {
        PreferenceUtil.getInstance(this).queryCacheUserLong("DIALOG_GROUP_ALBUM_LIST");
        // Online, the server result is cached first and then shown; offline, the cached rows are
        // shown directly.
        if (NetWorkHelper.isNetworkAvailable(activity)) {
            httpQueryAlbums();
        } else {
            localQueryAlbums();
        }
    }

    @Override
    public void onBackPressed() {
        exitActivity();
    }

    private void exitActivity() {
        this.finish();
    }

    /**
     * 从网络加载所有相册列表
     */
    private void httpQueryAlbums() {
        RequestParams params = new RequestParams();
        params.put("boxId", boxId);
        SeuHttpClient.getClient().post(Urls.GROUP_QUERY_ALBUM_URL, params,
                new SudyJsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int code, Header[] headers, Throwable err,
                            JSONObject obj) {
                        // On a failed request the cached rows are shown before the base handler
                        // runs.
                        localQueryAlbums();
                        super.onFailure(code, headers, err, obj);
                    }

                    @Override
                    public void onSuccess(int code, Header[] headers, JSONObject obj) {
                        // The fetch time is stored before the body is checked, so it is saved even
                        // when the result is not "1". onRefresh resets it to 0.
                        PreferenceUtil.getInstance(DialogClusterAlbumListActivity.this)
                                .saveCacheUser("DIALOG_GROUP_ALBUM_LIST",
                                        System.currentTimeMillis());
                        if (obj != null) {
                            try {
                                // "1" marks success. Any other value is logged with the response's
                                // "reason" and falls back to the cache.
                                if (obj.getString("result").equals("1")) {
                                    JSONArray array = obj.getJSONArray("data");
                                    List<GroupAlbum> returnAlbums = new ArrayList<GroupAlbum>();
                                    for (int i = 0, len = array.length(); i < len; i++) {
                                        JSONObject json = array.getJSONObject(i);
                                        GroupAlbum groupAlbum = ReflectUtil.fromJsonString(
                                                NBSJSONObjectInstrumentation.toString(json),
                                                GroupAlbum.class);
                                        // The cover picture is stored as JSON text, or "{}" when
                                        // the album has none, so picContent is never null in the
                                        // saved row.
                                        groupAlbum.setPicContent(
                                                groupAlbum.getCoverPicture() != null ?
                                                        ReflectUtil.toJsonString(
                                                                groupAlbum.getCoverPicture()) :
                                                        "{}");
                                        // Each album is stamped with this group's boxId because
                                        // localQueryAlbums filters on boxId; rows without it would
                                        // never be listed.
                                        groupAlbum.setBoxId(boxId);
                                        returnAlbums.add(groupAlbum);
                                    }
                                    // 插入数据库
                                    new InsertDBTask().execute(returnAlbums);
                                } else {
                                    SeuLogUtil
                                            .error(DialogClusterAlbumListActivity.this.TAG, obj.getString("reason"));
                                    localQueryAlbums();
                                }
                            } catch (JSONException e) {
                                SeuLogUtil.error(e);
                                localQueryAlbums();
                            }
                        } else {
                            localQueryAlbums();
                        }
                        super.onSuccess(code, headers, obj);
                    }
                });
    }

    /**
     * Rewrites the album table off the UI thread; the album list arrives as params[0].
     * onPostExecute runs on the UI thread and reloads from the database even if the write threw,
     * so the refresh spinner and flag are always reset.
     */
    class InsertDBTask extends AsyncTask<Object, Integer, Object> {

        @Override
        protected Object doInBackground(Object... params) {
            List<GroupAlbum> albums = (List<GroupAlbum>) params[0];
            try {
                albumDao = DBHelper.getInstance(getApplicationContext()).getGroupAlbumDao();
                // Deletes every row of the album table, for all groups and not only this boxId,
                // before the fresh rows are inserted.
                albumDao.executeRaw("delete from t_m_groupalbum ");
                insertDB(albums);
            } catch (Exception ex) {
                ex.printStackTrace();
                SeuLogUtil.error(ex);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object result) {
            localQueryAlbums();
            super.onPostExecute(result);
        }
    }

    /**
     * 插入数据库，启用事务
     */
    private void insertDB(final List<GroupAlbum> data) throws Exception {
        // All rows are written inside one ORMLite batch call. createOrUpdate matches rows by their
        // String id, so two response entries with the same id leave only the later one stored.
        albumDao.callBatchTasks(() -> {
            for (GroupAlbum album : data) {
                albumDao.createOrUpdate(album);
            }
            return null;
        });
    }

    private void localQueryAlbums() {
        // Clearing first means a failed query leaves an empty list and the no-data image rather
        // than stale rows.
        data.clear();
        try {
            albumDao = DBHelper.getInstance(getApplicationContext()).getGroupAlbumDao();
            // false means descending, so the newest album comes first. Only rows of the current
            // boxId are returned.
            data.addAll(albumDao.queryBuilder().orderBy("createTime", false).where().eq("boxId", boxId).query());
        } catch (SQLException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
        if (data.size() == 0) {
            emptyView.setMovieResource(R.drawable.no_data);
        }
        // The adapter is notified even when nothing was found, so the rows that onRefresh cleared
        // stay removed.
        adapter.notifyDataSetChanged();
        // Ends the refresh cycle: other pulls are accepted again and the list's pull header is
        // told to stop.
        isRefreshing = false;
        listView.stopRefresh();
    }

    class GroupAlbumAdapter extends BaseAdapter {

        private List<GroupAlbum> data;
        private Context context;
        private LayoutInflater mInflater;

        public GroupAlbumAdapter(Context context, List<GroupAlbum> data) {
            this.data = data;
            this.context = context;
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int i) {
            return data.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled row's holder comes from its tag. A freshly inflated row gets a new
            // holder, which is stored in the tag only after binding.
            GroupAlbum album = data.get(i);
            ViewHolder holder = null;
            if (view == null) {
                holder = new ViewHolder();
                view = mInflater.inflate(R.layout.item_dialog_group_album_list, null);
                holder.iconView = (ImageView) view.findViewById(R.id.item_group_album_icon);
                holder.nameView = (TextView) view.findViewById(R.id.item_group_album_name);
                holder.countView = (TextView) view.findViewById(R.id.item_group_album_count);
                holder.tipView = (TextView) view.findViewById(R.id.item_group_album_has);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.nameView.setText(album.getSubject());
            // The count is shown with the unit appended; for example, 12 becomes "12张".
            holder.countView.setText(album.getCount() + "张");
            // The new-photos tip is hidden only when hasNew is 0; any other value shows it.
            if (album.getHasNew() == 0) {
                holder.tipView.setVisibility(View.GONE);
            } else {
                holder.tipView.setVisibility(View.VISIBLE);
            }
            album.showImage(holder.iconView, this.context);
            view.setTag(holder);
            return view;
        }

        class ViewHolder {

            // 相册图标
            ImageView iconView;
            // 相册名称
            TextView nameView;
            // 相片数量
            TextView countView;
            // 有新相片提示
            TextView tipView;
        }
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        // Reloads from the database each time the screen returns, so flag or album changes made in
        // the opened screens appear. This also runs after onCreate, so cached rows show while the
        // network fetch is still pending.
        localQueryAlbums();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SettingManager.DialogGroupAlbumAddActivity_FORRESULT && resultCode == RESULT_OK) {
            // Only the local table is read again here; no server request is made.
            localQueryAlbums(); //重新查询所有相册
        }
    }

    @Override
    public void onRefresh() {
        // Pulls that arrive while a load is already running are ignored.
        if (!isRefreshing) {
            isRefreshing = true;
            data.clear();
            adapter.notifyDataSetChanged();
            // Resets the stored fetch time to 0 before loading again.
            PreferenceUtil.getInstance(this).saveCacheUser("DIALOG_GROUP_ALBUM_LIST", 0L);
            initData();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
