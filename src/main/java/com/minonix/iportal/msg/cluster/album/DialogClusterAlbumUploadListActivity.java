/*
 * Lists the album photo uploads still waiting or failed for one album, using the local database,
 * and lets the user retry a failed upload or cancel one. onCreate reads the boxId and albumId
 * extras, builds the list and action bar, then initData fills the data list. The adapter holds
 * that same list, so each change to it is followed by notifyDataSetChanged. A retry runs
 * uploadToServer, a network check, uploadPics, checkFileExist and then uploadAlbumPicture. While
 * resumed, the activity listens on the event bus: progress events update rows found by tag, and
 * network events remove finished rows or mark failed ones.
 */
package com.minonix.iportal.msg.cluster.album;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.j256.ormlite.dao.Dao;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.squareup.otto.Subscribe;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.msg.group.AlbumPicture;
import com.minonix.iportal.db.msg.group.GroupAlbum;
import com.minonix.iportal.db.msg.group.GroupPicture;
import com.minonix.iportal.events.BusProvider;
import com.minonix.iportal.event.NetWorkEvent;
import com.minonix.iportal.event.ProgressEvent;
import com.minonix.iportal.service.download.FileDownMngr;
import com.minonix.iportal.util.AlertDialogConfirmListener;
import com.minonix.iportal.util.AlertDialogUtil;
import com.minonix.iportal.util.ReflectUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.SeuUtil;
import com.minonix.iportal.view.xlistview.XListView;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DialogClusterAlbumUploadListActivity extends SudyActivity {
    private GroupAlbumUploadListAdapter adapter;
    private Dao<AlbumPicture, String> picDao;

    /**
     * The adapter is given this very list instance in onCreate and reads it directly. Clearing or
     * mutating it in place keeps the two in step, but assigning a new list here would leave the
     * adapter showing the old one.
     */
    private List<AlbumPicture> data = new ArrayList<AlbumPicture>();
    /**
     * Set by initData and read by every row in getView to build the title text, so it must be
     * loaded before rows are drawn.
     */
    private GroupAlbum album;
    private String boxId;
    private String albumId;
    private long ownerId;
    private XListView listView;

    private View.OnClickListener backListener = new View.OnClickListener() {
        public void onClick(View v) {
            DialogClusterAlbumUploadListActivity.this.finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_group_album_list);
        Intent intent = getIntent();

        boxId = intent.getStringExtra("boxId");
        albumId = intent.getStringExtra("albumId");

        ownerId = SeuMobileUtil.getCurrentUserId();

        listView = (XListView) findViewById(R.id.group_album_listview);
        adapter = new GroupAlbumUploadListAdapter(getApplicationContext(), data);
        listView.setAdapter(adapter);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // The code treats list position 0 as outside data, so position 1 maps to index 0.
                final AlbumPicture pic = data.get(position - 1);
                AlertDialogUtil.confirm(activity, new AlertDialogConfirmListener() {

                    @Override
                    public void onConfirm() {
                        try {
                            // If the database delete fails, the error is only logged; the row is
                            // still removed from the list and its task is still stopped.
                            picDao.delete(pic);
                        } catch (SQLException e) {
                            e.printStackTrace();
                            SeuLogUtil.error(e);
                        }
                        data.remove(pic);
                        adapter.notifyDataSetChanged();
                        // The running transfer is stopped using the same photo id that tags the
                        // row's views.
                        FileDownMngr.getInstance().stopTask(pic.getPhotoId());

                    }
                }, "确定取消本次上传？");

                return true;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The same one-position offset as the long-click handler; items that are not in
                // the failure state ignore a tap.
                AlbumPicture pic = data.get(position - 1);
                // state 3: upload failed, tap to retry
                if (pic.getState() == AlbumPicture.STATE_FAILURE)
                    uploadToServer(pic);
            }
        });

        initActionBar();
        initData();
    }

    /**
     * Rebuilds the GroupPicture from the stored JSON to find the local file path. When the JSON,
     * its pic or its path is missing or empty, the method does nothing and the item stays failed.
     */
    private void uploadToServer(final AlbumPicture pic) {
        GroupPicture groupPicture = ReflectUtil.fromJsonString(pic.getPicContent(), GroupPicture.class);
        File file = null;
        if (groupPicture != null && groupPicture.getPic() != null && groupPicture.getPic().getPath() != null
                && groupPicture.getPic().getPath().length() > 0) {
            file = new File(groupPicture.getPic().getPath());
        }

        if (file != null) {
            long length = file.length();
            // The byte length is turned into a size string for the network check. The upload
            // starts only from checkDone.
            String size = SeuUtil.changeBtoKb(length);
            SeuMobileUtil.CheckNetListener listener = new SeuMobileUtil.CheckNetListener() {
                @Override
                public void checkDone() {
                    uploadPics(pic);
                }

                // A failed check does nothing, so the row keeps its failure state and can be
                // tapped again.
                @Override
                public void checkFail() {

                }
            };
            SeuMobileUtil.checkNet(DialogClusterAlbumUploadListActivity.this, listener, size);
        }
    }

    private void uploadPics(final AlbumPicture pic) {
        SeuMobileUtil.UploadFileListener listener = new SeuMobileUtil.UploadFileListener() {
            // An empty resId makes the whole list reload from the database. Otherwise the server
            // ids are stored on the picture and thumbnail before the album entry is sent.
            public void uploadDone(String resId, String thumbId) {
                if (resId.equals(""))
                    initData();
                else {
                    pic.getPicture().getPic().setResId(resId);
                    pic.getPicture().getThumb().setResId(thumbId);
                    // picContent is rewritten from the updated picture so the stored JSON, which
                    // uploadToServer parses on a later retry, carries the new resource ids.
                    pic.setPicContent(ReflectUtil.toJsonString(pic.getPicture()));
                    try {
                        picDao.createOrUpdate(pic);
                    } catch (SQLException e) {
                        e.printStackTrace();
                        SeuLogUtil.error(e);
                    }

                    // The listener here is empty; rows change only when a NetWorkEvent arrives.
                    SeuMobileUtil.uploadAlbumPicture(pic, new SeuMobileUtil.UploadFileListener() {
                        public void uploadDone(String resId, String thumbId) {

                        }
                    });

                }

            }
        };
        SeuMobileUtil.checkFileExist(pic, listener);
    }

    /**
     * Builds the launch intent with the two extras that onCreate reads back.
     */
    public static void startActivity(Context ctx, String boxId, String albumId) {
        Intent intent = new Intent(ctx, DialogClusterAlbumUploadListActivity.class);
        intent.putExtra("boxId", boxId);
        intent.putExtra("albumId", albumId);
        ctx.startActivity(intent);
    }

    /**
     * Reloads data from scratch and also assigns picDao, which the cancel and upload handlers use,
     * so it runs in onCreate before any of them can fire. Rows are kept only when their state is
     * not 0 and their albumId matches this album.
     */
    private void initData() {
        data.clear();
        try {
            picDao = DBHelper.getInstance(this).getAlbumPictureDao();
            album = DBHelper.getInstance(this).getGroupAlbumDao().queryForId(albumId);
            // The query builder uses the column names "state" and "albumId" as strings, so
            // renaming those columns must also change these strings.
            List<AlbumPicture> pictures = DBHelper.getInstance(this).getAlbumPictureDao().queryBuilder().where()
                    .ne("state", 0).and().eq("albumId", albumId).query();
            data.addAll(pictures);
            adapter.notifyDataSetChanged();

        } catch (SQLException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
    }

    private void initActionBar() {
        /** 初始化自定义的Actionbar控件变量 */
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setCustomView(R.layout.actionbar_common_two);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        View view = actionBar.getCustomView();

        RelativeLayout action_common_two = (RelativeLayout) view.findViewById(R.id.action_common_two);
        dynamicAddSkinEnableView(action_common_two, "background", R.color.actionbar_bg_normal);

        /**
         * 开始设置需要修改的几个控件
         */

        LinearLayout leftActionBar = (LinearLayout) view.findViewById(R.id.left_actionbar_base);
        leftActionBar.setOnClickListener(backListener);
        dynamicAddSkinEnableView(leftActionBar, "background", R.drawable.app_bg);

        TextView centerText = (TextView) view.findViewById(R.id.title_actionbar_base);
        centerText.setText("正在上传");

        // When the saved bar setting is 0, the skin colours set above are overridden with fixed
        // colours, the title text colour changes and the back icon is swapped.
        if (SettingManager.getInitBarNum(activity) == 0)
        {
            action_common_two.setBackgroundColor(getResources().getColor(R.color.suda_bg));
            leftActionBar.setBackgroundColor(getResources().getColor(R.color.suda_bg));

            ImageView leftFunImageView = (ImageView) findViewById(R.id.leftFun_actionbar_base);
            leftFunImageView.setImageResource(R.drawable.red_back);

            centerText.setTextColor(getResources().getColor(R.color.actionbar_bg_normal));

            LinearLayout rightActionBar = (LinearLayout) view.findViewById(R.id.right_actionbar_base);
            rightActionBar.setBackgroundColor(getResources().getColor(R.color.suda_bg));

        }
    }

    class GroupAlbumUploadListAdapter extends BaseAdapter {

        private List<AlbumPicture> data = new ArrayList<AlbumPicture>();
        private Context context;
        private LayoutInflater mInflater;
        private DisplayImageOptions options;

        public GroupAlbumUploadListAdapter(Context context, List<AlbumPicture> data) {
            super();

            // Keeps the caller's list rather than a copy, which is how the activity's changes to
            // data reach the adapter.
            this.data = data;
            this.context = context;
            mInflater = LayoutInflater.from(context);
            options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_album_bg)
                    .showImageOnFail(R.drawable.icon_album_bg).cacheInMemory(true).cacheOnDisk(true)
                    .displayer(new SimpleBitmapDisplayer()).build();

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
            // Row ids are simply positions, so they shift whenever an item is removed.
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            AlbumPicture pic = data.get(position);
            // Rows are recycled through a ViewHolder kept in the view tag. Every field is
            // rewritten below, so a recycled row never keeps another photo's text.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_dialog_group_album_upload_list, null);
                holder.iconView = (ImageView) convertView.findViewById(R.id.item_group_album_upload_icon);
                holder.nameView = (TextView) convertView.findViewById(R.id.item_group_album_upload_name);
                holder.tipView = (TextView) convertView.findViewById(R.id.item_group_album_upload_tip);
                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.item_group_album_upload_progress);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            pic.showImage(holder.iconView, context);
            holder.nameView.setText("上传照片到《" + album.getSubject() + "》");
            // Failed items show the red retry tip; any other state shows the queued tip until a
            // progress event replaces it.
            if (pic.getState() == AlbumPicture.STATE_FAILURE) {
                holder.tipView.setText("重试");
                holder.tipView.setTextColor(context.getResources().getColor(R.color.red_tip));
            } else {
                holder.tipView.setText("排队中");
                holder.tipView.setTextColor(context.getResources().getColor(R.color.dialog_text_bg));
            }

            // The tip is tagged "TIP_" plus the photo id and the bar is tagged with the bare photo
            // id. acceptProgressEvent finds each one by these exact tags, and the prefix keeps the
            // two tags distinct.
            holder.tipView.setTag("TIP_" + pic.getPhotoId());
            holder.progressBar.setTag(pic.getPhotoId());
            return convertView;

        }

        class ViewHolder {
            ImageView iconView;
            TextView nameView;
            TextView tipView;
            ProgressBar progressBar;
        }

    }

    @Override
    public void onResume() {
        // Registering on resume and unregistering on pause means progress and network events that
        // arrive while the screen is paused are not delivered here.
        ImageLoader.getInstance().resume();
        BusProvider.getInstance().register(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        ImageLoader.getInstance().pause();
        BusProvider.getInstance().unregister(this);
        super.onPause();
    }

    @Subscribe
    public void acceptProgressEvent(ProgressEvent event) {
        // Only events with state 0 are handled. The percent comes from SettingManager.FILE_PROCESS
        // and is 100 when there is no entry; for example, an entry of 42 sets the bar to 42 and
        // the tip to "42%". Rows that are not currently on screen are not found, so nothing
        // happens for them.
        if (event.state == 0) {
            int process = 100;
            String id = event.id;
            if (SettingManager.FILE_PROCESS.containsKey(id)) {
                process = SettingManager.FILE_PROCESS.get(id);
            }
            ProgressBar progressBar = (ProgressBar) listView.findViewWithTag(id);
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(process);
            }

            TextView progress = (TextView) listView.findViewWithTag("TIP_" + id);
            if (progress != null) {
                progress.setText(process + "%");
            }
        }
    }

    @Subscribe
    public void acceptNetWorkEvent(NetWorkEvent event) {
        // On success, a probe object that carries only the photo id is removed, so the match
        // depends on AlbumPicture's equality.
        if (event.obj.toString().equals("upload_success")) {
            Log.e("acceptNetWorkEvent", "上传成功了一个");
            AlbumPicture pic = new AlbumPicture();
            pic.setPhotoId(event.id);
            data.remove(pic);
            adapter.notifyDataSetChanged();
        } else if (event.obj.toString().equals("upload_failure")) {
            Log.e("acceptNetWorkEvent", "上传失败了一个");
            // Every entry with the event's id is marked failed, which makes its row show the retry
            // tip and makes it respond to a tap again.
            for (AlbumPicture pic : data) {
                if (pic.getPhotoId().equals(event.id)) {
                    pic.setState(AlbumPicture.STATE_FAILURE);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }
}
