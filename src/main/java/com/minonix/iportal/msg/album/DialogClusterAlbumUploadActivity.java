/*
 * Lets the user pick up to 20 photos, add a remark of at most 60 characters and choose a target
 * album. It then stores each photo as a waiting album picture in the local database and uploads
 * the photos one by one. The grid's backing list dataList is shared with
 * DialogClusterAlbumUploadAdapter, and its last entry is an add cell identified by a fixed marker
 * thumb url; the click handlers rely on that placement. Tapping the title's right text runs
 * handleUpload, which builds the rows; uploadToServer then waits for a network check, writes the
 * rows and the album count, and starts the sequential uploadPics chain before finishing. Results
 * from the photo picker and the album list come back through onActivityResult, which rebuilds the
 * grid or reloads the chosen album.
 */
package com.minonix.iportal.msg.album;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.j256.ormlite.dao.Dao;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.app.publisharticle.PublishArticleCreatePhoto;
import com.minonix.iportal.db.msg.content.obj.ChatPic;
import com.minonix.iportal.db.msg.content.obj.ChatThumb;
import com.minonix.iportal.db.msg.group.AlbumPicture;
import com.minonix.iportal.db.msg.group.GroupAlbum;
import com.minonix.iportal.db.msg.group.GroupPicture;
import com.minonix.iportal.image.ImageFile;
import com.minonix.iportal.msg.dialog.DialogClusterAlbumListActivity;
import com.minonix.iportal.publication.SelectArticlePicWindow;
import com.minonix.iportal.util.AlertDialogConfirmListener;
import com.minonix.iportal.util.AlertDialogUtil;
import com.minonix.iportal.util.DateUtil;
import com.minonix.iportal.util.ReflectUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.SeuUtil;
import com.minonix.iportal.xlistview.SimpleScrollGridView;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.math.RandomUtils;

@NBSInstrumented
public class DialogClusterAlbumUploadActivity extends SudyActivity {

    public NBSTraceUnit _nbs_trace;

    /**
     * Box id from the launching intent; it is stored on each picture and published with a "b:"
     * prefix as SeuMobileUtil.boxId before uploading.
     */
    private String boxId;
    private long ownerId;

    private EditText remarkView;
    private TextView nameView;
    /**
     * Album loaded by albumId in initView; its subject fills nameView and its count is raised by
     * insertDB. It is replaced when another album is picked.
     */
    private GroupAlbum album;
    private String albumId;
    private Dao<AlbumPicture, String> picDao;
    /**
     * Rows built from the selected photos on each upload attempt; handleUpload clears and rebuilds
     * them, and uploadPics walks them through index.
     */
    private List<AlbumPicture> data = new ArrayList<AlbumPicture>();
    private SimpleScrollGridView gridView;
    /**
     * Held by reference by the adapter: the selected photos, followed by the add cell while it has
     * not been dropped by the 20-entry cap.
     */
    List<PublishArticleCreatePhoto> dataList = new ArrayList<PublishArticleCreatePhoto>();

    DialogClusterAlbumUploadAdapter adapter;

    protected void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_dialog_group_album_upload);
    }

    protected void initWidght() {
        super.initWidght();
        setTitleBack(true, R.drawable.nav_back_white);
        setTitleName("上传照片");
        setTitleNameColor(ContextCompat.getColor(this, R.color.white));
        setToolBarColor(R.color.primaryColor);
        setTitleRightText("上传");
        setTitleRightTextColor(ContextCompat.getColor(this, R.color.white));
    }

    /**
     * Only the title's right text starts an upload; every click is passed to the superclass first.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        super.onClick(v);
        switch (v.getId()) {
            case R.id.title_rightTv:
                handleUpload();
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        boxId = intent.getStringExtra("boxId");
        albumId = intent.getStringExtra("albumId");

        ownerId = SeuMobileUtil.getCurrentUserId();
        gridView = findViewById(R.id.dialog_group_album_upload_photos);
        remarkView = findViewById(R.id.dialog_group_album_upload_remark);
        nameView = findViewById(R.id.dialog_group_album_upload_name);
        LinearLayout nameLayout = findViewById(R.id.dialog_group_album_upload_name_layout);
        // initView must run after nameView is found, because it writes the album subject into it;
        // initPlus seeds the add cell before the adapter is built over dataList.
        initView();
        initPlus();

        adapter = new DialogClusterAlbumUploadAdapter(this, dataList);
        gridView.setAdapter(adapter);
        // Long press offers to remove a photo and is ignored on the add cell. Returning true
        // consumes the event, so no click follows.
        gridView.setOnItemLongClickListener((parent, arg1, position, id) -> {
            if (!dataList.get(position).getThumbUrl().equals("2131231242")) {
                AlertDialogUtil.confirm(activity, new AlertDialogConfirmListener() {
                    @Override
                    public void onConfirm() {
                        dataList.remove(position);
                        // After a removal the add cell is re-appended if it is not last. For
                        // example, 20 photos with no add cell become 19 photos plus the add cell.
                        if (!dataList.get(dataList.size() - 1).getThumbUrl().equals("2131231242")) {
                            PublishArticleCreatePhoto photo = new PublishArticleCreatePhoto();
                            photo.setThumbUrl("2131231242");
                            dataList.add(photo);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }, "您确定要移除该图片吗？");
            }
            return true;
        });
        // Only a tap on the last cell, and only when that cell is the add cell, opens the picker.
        // The current photos minus the add cell are passed in so the picker starts with them
        // selected, with a limit of 20.
        gridView.setOnItemClickListener((parent, arg1, position, id) -> {
            if (position == dataList.size() - 1) {
                if (dataList.get(dataList.size() - 1).getThumbUrl().equals("2131231242")) {
                    ArrayList<ImageFile> selectFiles = new ArrayList<ImageFile>();
                    for (PublishArticleCreatePhoto val : dataList) {
                        if (val.getThumbUrl().equals("2131231242")) {
                            continue;
                        }
                        ImageFile file = new ImageFile(val.getOriUrl());
                        file.setThumbPath(val.getThumbUrl());
                        selectFiles.add(file);
                    }
                    Intent intent2 = new Intent(DialogClusterAlbumUploadActivity.this, SelectArticlePicWindow.class);
                    intent2.putExtra("limitCount", 20);
                    intent2.putExtra("selectImages", selectFiles);
                    startActivityForResult(intent2, SettingManager.PHOTO_SELECTED_WITH_DATA);
                }
            }
        });
        // Opens the album list with type "1" for this box; the chosen album id returns through
        // onActivityResult.
        nameLayout.setOnClickListener(v -> {
            Intent intent1 = new Intent(DialogClusterAlbumUploadActivity.this, DialogClusterAlbumListActivity.class);
            intent1.putExtra("type", "1");
            intent1.putExtra("boxId", boxId);
            startActivityForResult(intent1, SettingManager.DialogGroupAlbumListActivity_FORRESULT);
        });
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Loads the picture DAO and the album for the current albumId. It runs again whenever a new
     * album is chosen, so album and nameView follow albumId. A SQLException is only logged.
     */
    private void initView() {
        try {
            Context context = DialogClusterAlbumUploadActivity.this;
            picDao = DBHelper.getInstance(context).getAlbumPictureDao();
            album = DBHelper.getInstance(context).getGroupAlbumDao().queryForId(albumId);
            nameView.setText(album.getSubject());
        } catch (SQLException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
    }

    // Appends the "add photo" cell, marked by its thumb url
    private void initPlus() {
        if (dataList == null) {
            return;
        }
        PublishArticleCreatePhoto photo = new PublishArticleCreatePhoto();
        photo.setThumbUrl("2131231242");
        dataList.add(photo);
    }

    /**
     * Without a signed-in user the screen just closes. Entries with an empty real url, which
     * include the add cell, are skipped, so data gets one row per chosen photo. data is cleared
     * first so a repeated tap does not add rows twice.
     */
    private void handleUpload() {
        if (SeuMobileUtil.getCurrentUser() == null) {
            finish();
            return;
        }
        // The limit counts the remark's chars: 61 is rejected and 60 passes.
        if (remarkView.getText().toString().length() > 60) {
            toast("相册图片描述不能超过60个字");
            return;
        }
        data.clear();
        for (int i = 0; i < dataList.size(); i++) {
            PublishArticleCreatePhoto photo = dataList.get(i);
            if (TextUtils.isEmpty(photo.getRealUrl())) {
                continue;
            }
            AlbumPicture picture = createPicture(new File(photo.getRealUrl()));
            data.add(picture);
        }
        uploadToServer();
    }

    /**
     * Sums the byte sizes of the files whose paths are stored in each picture's JSON content and
     * passes the total, converted by SeuUtil.changeBtoKb, to checkNet. Rows are written, uploads
     * started, RESULT_OK set and the activity finished only after checkDone; on checkFail nothing
     * happens and the user stays on the screen.
     */
    private void uploadToServer() {
        // Global state read by the upload helpers, so it is set before any upload starts.
        SeuMobileUtil.boxId = "b:" + boxId;
        long totalSize = 0;
        for (int i = 0; i < data.size(); i++) {
            AlbumPicture picture = data.get(i);
            GroupPicture gPicture = ReflectUtil.fromJsonString(picture.getPicContent(), GroupPicture.class);
            if (gPicture != null && gPicture.getPic() != null && gPicture.getPic().getPath() != null && gPicture.getPic().getPath().length() > 0) {
                File file = new File(gPicture.getPic().getPath());
                totalSize += file.length();
            }
        }
        String size = SeuUtil.changeBtoKb(totalSize);
        SeuMobileUtil.checkNet(DialogClusterAlbumUploadActivity.this, new SeuMobileUtil.CheckNetListener() {
            @Override
            public void checkDone() {
                try {
                    // A failed insert is logged but uploads still start; uploadPics then skips
                    // rows it cannot find in the database.
                    insertDB(data);
                } catch (Exception e) {
                    e.printStackTrace();
                    SeuLogUtil.error(e);
                }
                uploadPics();
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void checkFail() {
            }
        }, size);
    }

    /**
     * Position in data of the next picture for uploadPics; it only ever increases.
     */
    private int index = 0;

    /**
     * Uploads data one picture at a time, advancing index only inside callbacks, so each picture
     * waits for the previous one. A picture missing from the database, or one for which
     * checkFileExist returns an empty resId, is skipped. Otherwise it is marked STATE_UPLOAD, its
     * pic and thumb resIds are written into its JSON content and saved, and uploadAlbumPicture's
     * callback moves on to the next picture. The chain stops when index reaches data.size().
     */
    private void uploadPics() {
        if (index < data.size()) {
            AlbumPicture picture = data.get(index);
            try {
                AlbumPicture tmp = picDao.queryForId(picture.getPhotoId());
                if (tmp == null) {
                    index++;
                    uploadPics();
                    return;
                } else {
                    picture.setState(AlbumPicture.STATE_UPLOAD);
                    picDao.createOrUpdate(picture);
                }
            } catch (SQLException e) {
                e.printStackTrace();
                SeuLogUtil.error(e);
            }
            SeuMobileUtil.checkFileExist(picture, (resId, thumbResId) -> {
                if (resId.equals("")) {
                    index++;
                    uploadPics();
                    return;
                }
                picture.getPicture().getPic().setResId(resId);
                picture.getPicture().getThumb().setResId(thumbResId);
                // picContent is the stored JSON form of the picture, so it is rewritten to carry
                // the new resIds into the row.
                picture.setPicContent(ReflectUtil.toJsonString(picture.getPicture()));
                try {
                    picDao.createOrUpdate(picture);
                } catch (SQLException e1) {
                    e1.printStackTrace();
                    SeuLogUtil.error(e1);
                }
                SeuMobileUtil.uploadAlbumPicture(picture, (resultA, resultB) -> {
                    index++;
                    uploadPics();
                });
            });
        }
    }

    /**
     * Builds a STATE_WAITING row for one file. photoId is a random long as text, and the creator
     * id and times are also strings. The pic holds the absolute file path with an empty resId, and
     * the thumb has no path and an empty resId until checkFileExist supplies both ids. Every
     * picture gets the current remarkView text as its remark.
     */
    private AlbumPicture createPicture(File file) {
        AlbumPicture picture = new AlbumPicture();
        picture.setAlbumId(albumId);
        picture.setBoxId(boxId);
        picture.setCreaterId(ownerId + "");
        picture.setPhotoId(RandomUtils.nextLong() + "");
        picture.setCreaterName(SeuMobileUtil.getCurrentUser().getUserName());
        picture.setCreateTime(System.currentTimeMillis() + "");

        GroupPicture gPicture = new GroupPicture();
        ChatPic pic = new ChatPic();
        pic.setFormat("jpg");
        pic.setResId("");
        pic.setPath(file.getAbsolutePath());
        gPicture.setPic(pic);
        ChatThumb thumb = new ChatThumb();
        thumb.setFormat("jpg");
        thumb.setResId("");
        gPicture.setThumb(thumb);

        picture.setPicture(gPicture);
        picture.setIsCover(0);
        picture.setRemark(remarkView.getText().toString());
        picture.setState(AlbumPicture.STATE_WAITING);
        picture.setSubCreateTime(DateUtil.getSubTime(System.currentTimeMillis()));
        // Must be set here, because uploadToServer reads the file paths back from this JSON.
        picture.setPicContent(ReflectUtil.toJsonString(gPicture));
        return picture;
    }

    /**
     * Saves each picture, then raises the album count by the number of pictures; for example, 12
     * plus 3 new pictures gives 15. An exception in the loop is thrown before the count is
     * updated.
     */
    private void insertDB(List<AlbumPicture> data) throws Exception {
        for (AlbumPicture picture : data) {
            picDao.createOrUpdate(picture);
        }
        album.setCount(album.getCount() + data.size());
        Context context = DialogClusterAlbumUploadActivity.this;
        DBHelper.getInstance(context).getGroupAlbumDao().update(album);
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results other than RESULT_OK are ignored for both requests.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == SettingManager.PHOTO_SELECTED_WITH_DATA) {
            if (intent != null) {
                Bundle resultBundle = intent.getExtras();
                @SuppressWarnings("unchecked")
                ArrayList<ImageFile> selectPaths = (ArrayList<ImageFile>) resultBundle.get("selectImages");
                if (selectPaths != null && selectPaths.size() > 0) {
                    dataList.clear();
                    initPlus();
                    for (ImageFile imageFile : selectPaths) {
                        PublishArticleCreatePhoto publishArticleCreatePhoto = new PublishArticleCreatePhoto();
                        publishArticleCreatePhoto.setThumbUrl(imageFile.getThumbPath());
                        publishArticleCreatePhoto.setRealUrl(imageFile.getThumbPath());
                        publishArticleCreatePhoto.setOriUrl(imageFile.getPath());
                        dataList.add(dataList.size() - 1, publishArticleCreatePhoto);
                        if (dataList.size() > 20) {
                            dataList.remove(dataList.size() - 1);
                        }
                    }
                } else {
                    // With no list, a single photo is read from thumbUrl and oriUrl and added
                    // before the last entry, under the same cap of 20.
                    String thumbUrl = intent.getStringExtra("thumbUrl");
                    String oriUrl = intent.getStringExtra("oriUrl");
                    PublishArticleCreatePhoto publishArticleCreatePhoto = new PublishArticleCreatePhoto();
                    publishArticleCreatePhoto.setThumbUrl(thumbUrl);
                    publishArticleCreatePhoto.setRealUrl(thumbUrl);
                    publishArticleCreatePhoto.setOriUrl(oriUrl);
                    dataList.add(dataList.size() - 1, publishArticleCreatePhoto);
                    if (dataList.size() > 20) {
                        dataList.remove(dataList.size() - 1);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        } else if (requestCode == SettingManager.DialogGroupAlbumListActivity_FORRESULT) {
            // The album is reloaded only when an id came back; otherwise the previous album stays.
            String albumId = intent.getStringExtra("albumId");
            if (albumId != null) {
                this.albumId = intent.getStringExtra("albumId");
                initView();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

}
