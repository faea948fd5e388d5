/*
 * Shows one group album's photos grouped by day, and lets album managers upload new photos or
 * delete several at once. Each resume fetches the photo list from the server when the network is
 * up, replaces the locally stored server rows on a background task, and then rebuilds the list
 * from the local table; with no network, a failed request, a non-"1" result or bad JSON, it reads
 * the local table directly. localQueryAlbums is the one place that refills `data`, updates the
 * pending-upload icon, writes the photo count back to the album row and ends the pull-to-refresh.
 * The `isEdit` flag and `dataPicsSelect` list are shared by the toolbar menu, the bottom button
 * and the grid adapter, and toggling edit mode re-renders every grid so each cell's click either
 * toggles selection or opens the viewer.
 */
package com.minonix.iportal.msg.album;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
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
import com.minonix.iportal.db.msg.ClusterAlbum;
import com.minonix.iportal.db.msg.group.AlbumPicture;
import com.minonix.iportal.db.msg.group.GroupAlbum;
import com.minonix.iportal.event.NetWorkEvent;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.ui.common.UICommonUtil;
import com.minonix.iportal.util.AlertDialogConfirmListener;
import com.minonix.iportal.util.AlertDialogUtil;
import com.minonix.iportal.util.ClusterUtil;
import com.minonix.iportal.util.DateUtil;
import com.minonix.iportal.util.NetWorkHelper;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.ReflectUtil;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.SeuUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.view.GifMovieView;
import com.minonix.iportal.xlistview.SimpleScrollGridView;
import com.minonix.iportal.view.xlistview.XListView;

import cz.msebera.android.httpclient.Header;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class DialogClusterAlbumActivity extends SudyActivity implements XListView.IXListViewListener {

    public NBSTraceUnit _nbs_trace;

    private XListView mListView;
    /**
     * Holds the same `data` list instance, so localQueryAlbums refills that list in place and then
     * only needs notifyDataSetChanged.
     */
    private MsgClusterAlbumDetailAdapter adapter;
    /**
     * Starts with the loading animation and is switched to the no-data drawable by
     * localQueryAlbums when no day groups are found.
     */
    private GifMovieView emptyView;
    /**
     * One entry per distinct upload day, newest first, each holding that day's pictures.
     */
    private List<ClusterAlbum> data = new ArrayList<ClusterAlbum>();

    private LinearLayout uploadPicLayout;
    private ImageView uploadPicImageView;
    private TextView uploadPicTextView;

    private ImageView backImg;
    private TextView title;
    private TextView rightActionBarTextView;
    private ImageView rightActionBarImageView;
    private String boxId;
    private String albumId;
    private String groupAlbumName;

    private long ownerId;

    /**
     * Batch-manage mode: when true the bottom button deletes and tapping a grid cell toggles its
     * selection instead of opening the viewer.
     */
    private boolean isEdit = false;
    /**
     * Pictures picked for deletion; contains and remove rely on AlbumPicture equality. Cleared
     * when edit mode is left and just before the delete request is sent.
     */
    private List<AlbumPicture> dataPicsSelect = new ArrayList<>();

    /**
     * Stops a second confirm dialog or delete request while one is pending; reset on cancel and at
     * the end of both network callbacks.
     */
    private boolean deleting = false;
    /**
     * Reassigned from DBHelper by each method that uses it, including the background task;
     * insertDB depends on it having just been set by the caller.
     */
    private Dao<AlbumPicture, String> picDao;

    /**
     * The bottom button does two jobs, chosen by isEdit at click time.
     */
    private View.OnClickListener uploadPicListener = v -> {
        if (!isEdit) {//上传图片
            uploadPic();
        } else {//删除图片
            deletePic();
        }
    };

    /**
     * Opens the pending-upload list for this album; the icon is shown only when initUpload finds
     * waiting rows.
     */
    private View.OnClickListener rightImageListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            DialogClusterAlbumUploadListActivity.startActivity(DialogClusterAlbumActivity.this, boxId, albumId);
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * Outside edit mode shows an action menu; inside edit mode the same text button acts as
     * "cancel" and restores normal mode.
     */
    private View.OnClickListener rightTextListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            if (!isEdit) {
                AlertDialog.Builder builder = new AlertDialog.Builder(DialogClusterAlbumActivity.this);
                builder.setTitle("操作");
                // Item 0 opens the album edit screen, item 1 enters batch mode; the choice acts at
                // once and the dialog closes either way.
                builder.setSingleChoiceItems(new String[]{"编辑相册", "批量管理照片"}, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            Intent intent = new Intent(DialogClusterAlbumActivity.this, DialogClusterAlbumAddActivity.class);
                            intent.putExtra("boxId", boxId);
                            intent.putExtra("albumId", albumId);
                            startActivity(intent);
                        } else if (which == 1) {
                            // Relabels the toolbar and bottom button for delete mode;
                            // notifyDataSetChanged makes getView build new grid adapters so cell
                            // click handlers switch to selection.
                            rightActionBarTextView.setText("取消");
                            uploadPicImageView.setVisibility(View.GONE);
                            uploadPicTextView.setText("删除");
                            uploadPicTextView.setTextColor(getResources().getColor(R.color.red_tip));
                            isEdit = true;
                            adapter.notifyDataSetChanged();
                        }
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
                builder.show();
            } else {
                // Clearing the selection here means picks never carry over into the next batch
                // session.
                isEdit = false;
                rightActionBarTextView.setText("管理");
                uploadPicImageView.setVisibility(View.VISIBLE);
                uploadPicTextView.setText("上传照片");
                uploadPicTextView.setTextColor(Color.parseColor("#42BFEF"));
                dataPicsSelect.clear();
                adapter.notifyDataSetChanged();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * Looks up the album subject in the local group album table by albumId; only SQLException is
     * caught here.
     */
    private void initAlbumName() {
        try {
            groupAlbumName = DBHelper.getInstance(DialogClusterAlbumActivity.this).getGroupAlbumDao().queryBuilder().where().eq("albumId", albumId).queryForFirst().getSubject();
        } catch (SQLException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        // The order matters: the ids from the Intent are needed to look up the album name, and the
        // name must be known before initView sets the toolbar title.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_cluster_album);
        initIntent();
        initAlbumName();
        initView();
        initEvent();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * getStringExtra returns null when an extra is missing, and that null is then passed on to
     * every query and request.
     */
    private void initIntent() {
        Intent intent = getIntent();
        boxId = intent.getStringExtra("boxId");
        albumId = intent.getStringExtra("albumId");
        ownerId = SeuMobileUtil.getCurrentUserId();
    }

    private void initView() {
        initToolBar();
        mListView = (XListView) findViewById(R.id.cluster_album_listview);

        // Attaches the loading animation as the list's empty view until the first local rebuild.
        emptyView = SeuUtil.setListEmptyView(this, mListView, R.drawable.iportal_loading);
        adapter = new MsgClusterAlbumDetailAdapter(this, data);
        mListView.setAdapter(adapter);

        // Paging is off (onLoadMore is empty); pulling down calls onRefresh.
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(true);
        mListView.setXListViewListener(this);

        uploadPicLayout = findViewById(R.id.upload_pic_layout);
        uploadPicImageView = findViewById(R.id.upload_pic_imageview);
        uploadPicTextView = findViewById(R.id.upload_pic_textview);

        // Non-managers lose the manage button, upload icon and upload button, though initUpload,
        // run on each resume, can show the upload icon again when waiting rows exist.
        if (!ClusterUtil.checkClusterManagerOrMaster(this, boxId)) {
            rightActionBarTextView.setVisibility(View.GONE);
            rightActionBarImageView.setVisibility(View.GONE);
            uploadPicLayout.setVisibility(View.GONE);
        }
    }

    private void initEvent() {
        uploadPicLayout.setOnClickListener(uploadPicListener);
    }

    /**
     * Request code 5016 is matched in onActivityResult, which reloads from the local table when
     * the upload screen returns RESULT_OK.
     */
    private void uploadPic() {
        Intent intent = new Intent(DialogClusterAlbumActivity.this, DialogClusterAlbumUploadActivity.class);
        intent.putExtra("boxId", boxId);
        intent.putExtra("albumId", albumId);
        startActivityForResult(intent, 5016);
    }

    /**
     * Asks for confirmation, then sends the selected photo ids to the server; an empty selection
     * only shows a toast.
     */
    private void deletePic() {
        if (dataPicsSelect.size() == 0) {
            toast("还未选择相片！");
            return;
        }
        if (!deleting) {
            deleting = true;
            AlertDialogUtil.confirm(activity, new AlertDialogConfirmListener() {
                @Override
                public void onConfirm() {
                    // Builds a comma-joined id list: for ids "a" and "b" the loop gives "a,b,",
                    // and the next step strips the trailing comma to leave "a,b".
                    String photoIds = "";
                    for (AlbumPicture albumPicture : dataPicsSelect) {
                        photoIds += albumPicture.getPhotoId() + ",";
                    }
                    photoIds = (String) photoIds.subSequence(0, photoIds.length() - 1);
                    // The selection is cleared before the request goes out, so after a failed
                    // delete the user has to pick the photos again.
                    dataPicsSelect.clear();
                    deleteAlbumPicNet(photoIds);
                }

                @Override
                public void onCancel() {
                    super.onCancel();
                    deleting = false;
                }
            }, new String[]{"您正在删除这些相片，确认继续？"});
        }
    }

    /**
     * On result "1" each id is removed from the local picture table and the list is rebuilt;
     * otherwise the server's reason is only logged. Edit mode stays on afterwards.
     */
    private void deleteAlbumPicNet(final String photoIds) {
        RequestParams params = new RequestParams();
        params.put("photoIds", photoIds);
        params.put("albumId", albumId);
        params.put("boxId", boxId);
        SeuHttpClient.getClient().post(Urls.GROUP_DELETE_ALBUM_PHOTO_URL, params, new SudyJsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                toast(getString(R.string.networkerror));
                super.onFailure(statusCode, headers, throwable, errorResponse);
                deleting = false;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response != null) {
                    try {
                        if (response.getString("result").equals("1")) {
                            try {
                                picDao = DBHelper.getInstance(getApplicationContext()).getAlbumPictureDao();
                                // Splits the joined string back into ids, and each is deleted with
                                // a parameterised raw delete.
                                String[] ids = photoIds.split(",");
                                for (int i = 0; i < ids.length; i++) {
                                    picDao.executeRaw("delete from t_m_albumpicture where photoId=?", ids[i]);
                                }
                                toast("刪除成功");
                                localQueryAlbums();//重新加载本地相册数据
                            } catch (SQLException e) {
                                e.printStackTrace();
                                SeuLogUtil.error(e);
                            }
                        } else {
                            String reason = response.getString("reason");
                            SeuLogUtil.error(getApplicationContext().getClass().getName(), reason);
                        }
                    } catch (JSONException e) {
                        SeuLogUtil.error(e);
                    }
                }
                super.onSuccess(statusCode, headers, response);
                // Reset after super on every success path, including a null response or a non-"1"
                // result.
                deleting = false;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 5016 && resultCode == RESULT_OK) {
            localQueryAlbums();
        }
    }

    /**
     * Picks the data source; both paths end in localQueryAlbums, directly or after the server rows
     * are saved.
     */
    private void initData() {
        if (NetWorkHelper.isNetworkAvailable(activity)) {
            httpQueryAlbums();
        } else {
            localQueryAlbums();
        }
    }

    /**
     * Any row of this album whose state isn't 0 counts as waiting, and the toolbar upload icon
     * shows only while such rows exist.
     */
    private void initUpload() {//右上角有无待上传的图片
        try {
            List<AlbumPicture> watingPa = DBHelper.getInstance(this).getAlbumPictureDao()
                    .queryBuilder().where().ne("state", 0).and().eq("albumId", albumId).query();
            if (watingPa.size() > 0) {
                rightActionBarImageView.setVisibility(View.VISIBLE);
            } else {
                rightActionBarImageView.setVisibility(View.GONE);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
    }

    private void initToolBar() {
        backImg = (ImageView) findViewById(R.id.title_back);
        title = (TextView) findViewById(R.id.title_name);
        backImg.setOnClickListener(backListener);
        title.setText(groupAlbumName);

        rightActionBarTextView = (TextView) findViewById(R.id.right_text);
        rightActionBarImageView = (ImageView) findViewById(R.id.title_rightTv);
        rightActionBarImageView.setImageResource(R.drawable.upload);
        rightActionBarImageView.setOnClickListener(rightImageListener);

        rightActionBarTextView.setText("管理");
        rightActionBarTextView.setOnClickListener(rightTextListener);
    }

    /**
     * Set by onRefresh and cleared only at the end of a successful localQueryAlbums, so pulls made
     * while a load is running are ignored.
     */
    private boolean isRefreshing = false;

    private void httpQueryAlbums() {
        RequestParams params = new RequestParams();
        params.put("boxId", boxId);
        params.put("albumId", albumId);
        params.put("beginIndex", 0);
        params.put("count", 0);
        SeuHttpClient.getClient().post(Urls.GROUP_QUERY_ALBUM_PHOTO_URL, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                localQueryAlbums();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Stores the fetch time under a per-album key; onRefresh writes 0 to the same key
                // before reloading.
                PreferenceUtil.getInstance(DialogClusterAlbumActivity.this.getApplicationContext()).saveCacheUser("DIALOG_GROUP_ALBUM_LIST_" + albumId, System.currentTimeMillis());
                if (response != null) {
                    try {
                        String result = response.getString("result");
                        if (result.equals("1")) {
                            JSONArray ca = response.getJSONArray("data");
                            final List<AlbumPicture> insertList = new ArrayList<AlbumPicture>();
                            for (int i = 0; i < ca.length(); i++) {
                                // Each element is mapped to an AlbumPicture; its picture object is
                                // stored as JSON text in picContent, or "{}" when absent, and tied
                                // to this box and album.
                                JSONObject jobo = ca.getJSONObject(i);
                                AlbumPicture pa = ReflectUtil.fromJsonString(NBSJSONObjectInstrumentation.toString(jobo), AlbumPicture.class);
                                pa.setPicContent(pa.getPicture() != null ? ReflectUtil.toJsonString(pa.getPicture()) : "{}");
                                pa.setBoxId(boxId);
                                pa.setAlbumId(albumId);
                                // subCreateTime is derived from createTime through
                                // DateUtil.getSubTime; localQueryAlbums groups by this value and
                                // parses it as a long for the day header.
                                pa.setSubCreateTime(DateUtil.getSubTime(jobo.get("createTime").toString()));
                                insertList.add(pa);
                            }
                            // The table writes run off the main thread, and the list is rebuilt in
                            // onPostExecute on the main thread.
                            new InsertDBTask().execute(insertList);
                        } else {
                            SeuLogUtil.error(TAG, response.getString("reason"));
                            localQueryAlbums();
                        }
                    } catch (JSONException e) {
                        SeuLogUtil.error(e);
                        localQueryAlbums();
                    }
                } else {
                    localQueryAlbums();
                }
                super.onSuccess(statusCode, headers, response);
            }
        });
    }

    /**
     * Replaces this album's stored server rows with the freshly fetched list, passed in as
     * params[0].
     */
    class InsertDBTask extends AsyncTask<Object, Integer, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @SuppressWarnings("unchecked")
        @Override
        protected Object doInBackground(Object... params) {
            List<AlbumPicture> insertList = (List<AlbumPicture>) params[0];
            try {
                picDao = DBHelper.getInstance(getApplicationContext()).getAlbumPictureDao();
                // Only state-0 rows are cleared, so waiting uploads with other states survive
                // while photos no longer on the server disappear locally.
                picDao.executeRaw("delete from t_m_albumpicture where state=0 and albumId=?", albumId);
                insertDB(insertList);
            } catch (Exception e) {
                e.printStackTrace();
                SeuLogUtil.error(e);
            }
            return null;
        }


        @Override
        protected void onPostExecute(Object result) {
            // Runs even when doInBackground caught an exception, so the list always reloads from
            // whatever the table holds.
            localQueryAlbums();
            super.onPostExecute(result);
        }


    }

    /**
     * callBatchTasks runs all writes as one batch; createOrUpdate matches on the id, so a picture
     * already present is overwritten instead of duplicated.
     */
    private void insertDB(final List<AlbumPicture> insertList) throws Exception {
        picDao.callBatchTasks(() -> {
            for (AlbumPicture pa : insertList) {
                picDao.createOrUpdate(pa);
            }
            return null;
        });
    }


    @SuppressWarnings("unchecked")
    private void localQueryAlbums() {
        initUpload();
        data.clear();
        int albumPicSize = 0;
        try {
            picDao = DBHelper.getInstance(getApplicationContext()).getAlbumPictureDao();
            GenericRawResults<String[]> rawResults = picDao.queryRaw("select subCreateTime from t_m_albumpicture where " +
                    "albumId=? group by subCreateTime order by subCreateTime desc", albumId);
            for (String[] time : rawResults) {
                ClusterAlbum ca = new ClusterAlbum();
                // Only SQLException is caught here, so a subCreateTime that isn't numeric makes
                // parseLong throw out of this method.
                ca.setDate(DateUtil.convertLongToDateStringDd(Long.parseLong(time[0])));
                List<AlbumPicture> l = picDao.queryBuilder().orderBy("createTime", false).where().eq("subCreateTime", time[0]).and().eq("albumId", albumId).query();
                ca.setList(l);
                if (l.size() > 0) {
                    albumPicSize += l.size();
                }
                data.add(ca);
            }

            // Swaps the loading animation for the no-data image; the empty view is shown only
            // while the list has no rows.
            if (data.size() == 0) {
                emptyView.setMovieResource(R.drawable.no_data);
            }

            // Keeps the album's stored photo count in step with the rows just read, including
            // waiting uploads, and writes it as a string parameter.
            DBHelper.getInstance(getApplicationContext()).getGroupAlbumDao().executeRaw("update t_m_groupalbum set count=? where albumId=? and boxId=?", albumPicSize + "", albumId, boxId);

            // Reached only when no SQLException occurred; otherwise isRefreshing stays true and
            // the refresh spinner keeps running.
            adapter.notifyDataSetChanged();
            isRefreshing = false;
            mListView.stopRefresh();
        } catch (SQLException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
    }

    @Override
    public void onLoadMore() {
    }

    /**
     * Unregistering here, with registration in onResume, limits event delivery to when the screen
     * is in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs after creation and on each return from the viewer, edit, upload-list or upload screens,
     * so the list is reloaded every time.
     */
    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        EventBus.getDefault().register(this);
        initUpload();
        initData();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    /**
     * Delivered on the main thread, so the UI updates here are allowed; only the "upload_success"
     * event causes a reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void acceptNetWorkEvent(NetWorkEvent event) {
        Log.e("acceptNetWorkEvent", "上传成功了一个");
        if (event.obj.toString().equals("upload_success")) {
            initUpload();
            localQueryAlbums();
        }
    }

    /**
     * Empties the list at once, resets the per-album cached fetch time to 0 and reloads through
     * initData.
     */
    @Override
    public void onRefresh() {
        if (!isRefreshing) {
            isRefreshing = true;
            data.clear();
            adapter.notifyDataSetChanged();
            PreferenceUtil.getInstance(this).saveCacheUser("DIALOG_GROUP_ALBUM_LIST_" + albumId, 0L);
            initData();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    /**
     * Reports the start to the NBS state monitor before the normal lifecycle call, matching the
     * stop report in onStop.
     */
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

    /**
     * One row per day: a date header plus a grid of that day's pictures.
     */
    class MsgClusterAlbumDetailAdapter extends BaseAdapter {

        private Context ctx;
        private LayoutInflater inflater;
        private List<ClusterAlbum> data;

        public MsgClusterAlbumDetailAdapter(Context ctx, List<ClusterAlbum> data) {
            this.ctx = ctx;
            this.data = data;
            this.inflater = LayoutInflater.from(ctx);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ClusterAlbum albumTime = (ClusterAlbum) getItem(position);
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_cluster_album_detail, null);
                holder = new ViewHolder();
                holder.dateView = (TextView) convertView.findViewById(R.id.album_date_view);
                holder.albumGridview = (SimpleScrollGridView) convertView.findViewById(R.id.album_gridview);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.dateView.setText(albumTime.getDate());
            // A new grid adapter is made on every bind, so each grid picks up the current isEdit
            // and selection state.
            holder.albumGridview.setAdapter(new MyGridViewAdapter(ctx, albumTime.getList()));
            return convertView;
        }

        private class ViewHolder {
            TextView dateView;
            SimpleScrollGridView albumGridview;
        }

    }


    /**
     * Renders the pictures for one day and routes taps to selection or the viewer depending on
     * isEdit.
     */
    class MyGridViewAdapter extends BaseAdapter {
        private Context ctx;
        private LayoutInflater inflater;
        private List<AlbumPicture> data;

        public MyGridViewAdapter(Context ctx, List<AlbumPicture> data) {
            this.ctx = ctx;
            this.data = data;
            this.inflater = LayoutInflater.from(ctx);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AlbumPicture albumPa = (AlbumPicture) getItem(position);
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_msg_picfile, null);
                holder = new ViewHolder();
                holder.picFileView = (ImageView) convertView.findViewById(R.id.pic_file_icon);
                holder.picSelectView = (ImageView) convertView.findViewById(R.id.pic_select_icon);
                DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
                ViewGroup.LayoutParams lp = holder.picFileView.getLayoutParams();
                // Four equal columns after five 5dp gaps: for a 1080px screen where 5dp is 15px,
                // 1080 - 75 = 1005, so each cell is 1005 / 4 = 251px square.
                int dmw = dm.widthPixels - UICommonUtil.dp2px(ctx, 5) * 5;
                lp.width = dmw / 4;
                lp.height = dmw / 4;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final AlbumPicture tmpAlbumPaRec = albumPa;
            tmpAlbumPaRec.showImage(holder.picFileView, ctx);
            // Selection is recomputed from dataPicsSelect on each bind, which overrides the stored
            // flag, so leaving edit mode clears every highlight.
            boolean selected = isEdit && dataPicsSelect.contains(tmpAlbumPaRec);
            tmpAlbumPaRec.setFileSelect(selected);
            // The int overload of setAlpha takes 0 to 255, so 100 dims a selected picture and 255
            // shows it fully opaque.
            holder.picFileView.setAlpha(selected ? 100 : 255);
            holder.picSelectView.setVisibility(selected ? View.VISIBLE : View.GONE);
            final ImageView picFileView = holder.picFileView;
            final ImageView picSelectView = holder.picSelectView;
            if (isEdit) {
                // Toggles the stored flag and keeps dataPicsSelect and the cell's look in step
                // without a full re-render.
                holder.picFileView.setOnClickListener(v -> {
                    tmpAlbumPaRec.setFileSelect(!tmpAlbumPaRec.isFileSelect());
                    if (tmpAlbumPaRec.isFileSelect()) {
                        dataPicsSelect.add(tmpAlbumPaRec);
                        picFileView.setAlpha(100);
                        picSelectView.setVisibility(View.VISIBLE);
                    } else {
                        picFileView.setAlpha(255);
                        picSelectView.setVisibility(View.GONE);
                        dataPicsSelect.remove(tmpAlbumPaRec);
                    }
                });
            } else {
                // Opens the picture viewer at this photo, passing the album and box so it can load
                // the rest of the album.
                holder.picFileView.setOnClickListener(v -> {
                    Intent intent = new Intent(DialogClusterAlbumActivity.this, DialogClusterAlbumPictureActivity.class);
                    intent.putExtra("albumId", albumId);
                    intent.putExtra("boxId", boxId);
                    intent.putExtra("currentPhotoId", tmpAlbumPaRec.getPhotoId());
                    startActivity(intent);
                });
            }
            return convertView;
        }

        private class ViewHolder {
            ImageView picFileView;
            ImageView picSelectView;
        }
    }


}
