/*
 * Lets the user pick a limited number of local JPEG and PNG images from a grid, optionally
 * filtered by folder, and returns them with compressed copies as the activity result. onCreate
 * reads the limit and any earlier selection from the intent, wires up the grid and the buttons,
 * and calls loadAllImages. That background query fills the grid and then starts getImages, which
 * groups images by parent directory. When the folder scan ends, initFloderPop builds the folder
 * popup on the UI thread, and until then the folder button does nothing. The send button runs
 * processImages, which writes a compressed JPEG for each selected image and hands the list back to
 * the caller.
 */
package com.minonix.iportal.image;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.ui.common.CommonProgressDialog;
import com.minonix.iportal.util.ImageUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuLogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class ChooseImageActivity extends SudyActivity {
    /**
     * Every existing JPEG or PNG from the media query, newest first. It is kept apart from images
     * so that the all-images entry can restore the full grid after a folder filter.
     */
    private List<ImageFile> totalImages = new ArrayList<ImageFile>();
    /**
     * Backing list of the grid adapter, holding either every image or the current folder's files.
     * It is only changed on the UI thread, and each change is followed by notifyDataSetChanged.
     */
    private List<ImageFile> images = new ArrayList<ImageFile>();
    private ChooseImageAdapter adapter;
    private GridView gridview;
    private Handler handler;
    private TextView selectFloder;
    private TextView sendImage;
    /**
     * Selection shared through a static field. onCreate replaces it with the list passed in the
     * intent, or with an empty list, and processImages returns it as the result extra.
     */
    public static ArrayList<ImageFile> selectImages = new ArrayList<ImageFile>();
    private PopupWindow showPopwindow;
    /**
     * Folder entries found by getImages, one per parent directory. initFloderPop adds the
     * synthetic all-images entry at index 0.
     */
    private List<ImageFloder> mImageFloders = new ArrayList<ImageFloder>();

    private ProgressDialog progressDialog;
    /**
     * 临时的辅助类，用于防止同一个文件夹的多次扫描
     */
    private HashSet<String> mDirPaths = new HashSet<String>();
    /**
     * Maximum selection size, read from the limitCount extra, or 8 when the extra is absent.
     */
    private int limitCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_image);
        initActionBar();
        limitCount = getIntent().getIntExtra("limitCount", 8);
        gridview = (GridView) findViewById(R.id.gridview);
        adapter = new ChooseImageAdapter(this, images);
        gridview.setAdapter(adapter);
        // Images chosen in an earlier pass keep their state, so reopening with 3 already chosen
        // shows 发送(3/8) at once.
        selectImages = (ArrayList<ImageFile>) getIntent().getExtras().get("selectImages");
        if (selectImages == null) {
            selectImages = new ArrayList<ImageFile>();
        }

        // Message 1 refreshes the grid. The loading thread sends it after its runOnUiThread post,
        // and both run on the main looper in order, so the refresh already sees the added images.
        handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message arg) {
                if (arg.what == 1) {
                    adapter.notifyDataSetChanged();
                }
                return false;
            }
        });

        loadAllImages();

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView< ? > parent, View view, int position, long id) {

                ImageFile file = images.get(position);
                // A tap toggles the image: it is removed if already chosen, otherwise added unless
                // the limit is reached. With limitCount 8 and 8 chosen, a ninth tap only shows the
                // toast and leaves both the selection and the label unchanged.
                if (selectImages.contains(file)) {
                    selectImages.remove(file);
                } else {
                    if (selectImages.size() >= limitCount) {
                        toast("最多只能选择" + limitCount + "张图片");
                        return;
                    }
                    selectImages.add(file);
                }
                adapter.notifyDataSetChanged();
                sendImage.setText("发送(" + selectImages.size() + "/" + limitCount + ")");
            }
        });

        selectFloder = (TextView) findViewById(R.id.choose_image_folder_bt);
        sendImage = (TextView) findViewById(R.id.choose_image_send_bt);
        sendImage.setText("发送(" + selectImages.size() + "/" + limitCount + ")");
        selectFloder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup exists only after the folder scan has finished, so taps before then
                // are ignored.
                if (showPopwindow != null) {
                    showPopwindow.showAsDropDown(selectFloder);
                }
            }
        });
        sendImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                processImages();
            }
        });
    }

    private void initActionBar() {
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setCustomView(R.layout.actionbar_common_two);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);

        View view = actionBar.getCustomView();

        // 背景
        RelativeLayout action_common_two = (RelativeLayout) view.findViewById(R.id.action_common_two);
        dynamicAddSkinEnableView(action_common_two, "background", R.color.actionbar_bg_normal);
        // 左侧返回按钮背景色
        LinearLayout leftActionBar = (LinearLayout) view.findViewById(R.id.left_actionbar_base);
        leftActionBar.setOnClickListener(backListener);
        dynamicAddSkinEnableView(leftActionBar, "background", R.drawable.app_bg);

        // 中间内容
        TextView centerText = (TextView) view.findViewById(R.id.title_actionbar_base);
        centerText.setText("选择图片");

        // Bar style 0 switches the header to the alternate background, back icon and title colour.
        if (SettingManager.getInitBarNum(activity) == 0) {
            action_common_two.setBackgroundColor(getResources().getColor(R.color.suda_bg));
            leftActionBar.setBackgroundColor(getResources().getColor(R.color.suda_bg));
            ((ImageView) findViewById(R.id.leftFun_actionbar_base)).setImageResource(R.drawable.red_back);
            centerText.setTextColor(getResources().getColor(R.color.actionbar_bg_normal));

            LinearLayout rightActionBar = (LinearLayout) view.findViewById(R.id.right_actionbar_base);
            rightActionBar.setBackgroundColor(getResources().getColor(R.color.suda_bg));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Image loading is paused while the activity is in the background and resumed here.
        ImageLoader.getInstance().resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ImageLoader.getInstance().pause();
    }

    public void loadAllImages() {
        // Without mounted external storage nothing is queried and the grid stays empty.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            toast("内存加载失败");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String pathquery[] = { MediaStore.Images.ImageColumns.DATA,
                        MediaStore.Images.ImageColumns.MIME_TYPE, MediaStore.Images.ImageColumns._ID,
                        MediaStore.Images.ImageColumns.DATE_MODIFIED };
                String where = MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?";
                String[] whereArgs = { "image/jpeg", "image/png" };
                // The query runs off the UI thread, and its rows come back newest first by
                // modification time.
                Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pathquery,
                        where, whereArgs, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
                final int dataColumnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                final List<ImageFile> loaded = new ArrayList<ImageFile>();
                while (cursor.moveToNext()) {
                    final String photopath = cursor.getString(dataColumnIndex);
                    // 图片路径存在并且图片文件存在的情况下才将其加入到集合当中
                    if (photopath != null && new File(photopath).exists()) {
                        loaded.add(new ImageFile(photopath));
                        totalImages.add(new ImageFile(photopath));
                        Log.e("TAG", photopath);
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
                // Results are gathered in a local list and added to images on the UI thread,
                // because the adapter reads images there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        images.addAll(loaded);
                    }
                });
                handler.sendEmptyMessage(1);
                // The folder scan starts only after the grid data has been handed off, as a second
                // pass over the media store.
                getImages();
            }
        }).start();
    }

    @SuppressLint("InflateParams")
    private void initFloderPop() {
        // 添加伪造的一个包含所有图片的文件夹类
        ImageFloder allimgslist = new ImageFloder();
        allimgslist.setDir("/所有图片");
        allimgslist.setCount(images.size());
        if (images.size() > 2) {
            allimgslist.setFirstImagePath(images.get(1).getPath());
        }
        // Inserting at index 0 puts the all-images entry first, which is the row FloderAdapter
        // marks as checked at start.
        mImageFloders.add(0, allimgslist);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vPopWindow = inflater.inflate(R.layout.pop_window_choose_image_floder, null, false);
        ListView listview = (ListView) vPopWindow.findViewById(R.id.choose_image_floder_listview);
        floderAdapter = new FloderAdapter(this, mImageFloders);
        listview.setAdapter(floderAdapter);
        // The popup is as wide as the screen, and its height is the screen width plus 100 px, e.g.
        // 1180 px on a display 1080 px wide.
        showPopwindow = new PopupWindow(vPopWindow, ViewGroup.LayoutParams.MATCH_PARENT, dm.widthPixels + 100, true);
        showPopwindow.setOutsideTouchable(true);
        showPopwindow.setBackgroundDrawable(new ColorDrawable(0));
        showPopwindow.setFocusable(true);
        listview.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView< ? > parent, View arg1, int arg2, long arg3) {
                ImageFloder floder = mImageFloders.get(arg2);
                floderAdapter.setCheck(arg2);
                // Choosing the synthetic entry restores the full list from totalImages. Any other
                // entry lists its directory straight from disk instead of reusing the media query.
                if (floder.getName().equals("/所有图片")) {
                    images.clear();
                    images.addAll(totalImages);
                    adapter.notifyDataSetChanged();
                    showPopwindow.dismiss();
                    selectFloder.setText("所有图片");
                } else {
                    File mImgDir = new File(floder.getDir());
                    String[] names = mImgDir.list(new FilenameFilter() {

                        @Override
                        public boolean accept(File arg0, String arg1) {
                            // Only the lowercase suffixes .jpg, .png and .jpeg pass, so a file
                            // named IMG_1.JPG is not listed.
                            return arg1.endsWith(".jpg") || arg1.endsWith(".png") || arg1.endsWith(".jpeg");
                        }
                    });
                    // File.list returns null when the directory cannot be read, and that case
                    // gives an empty grid instead of an exception.
                    List<String> ims = names == null ? new ArrayList<String>() : Arrays.asList(names);
                    List<ImageFile> tempImages = new ArrayList<ImageFile>();
                    for (String im : ims) {
                        tempImages.add(new ImageFile(mImgDir + "/" + im));
                    }
                    images.clear();
                    images.addAll(tempImages);
                    adapter.notifyDataSetChanged();
                    selectFloder.setText(floder.getName());
                    showPopwindow.dismiss();
                }
            }
        });
    }

    private void getImages() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String firstImage = null;
                // 获取图片
                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                // 显示png jpeg类型的图片
                ContentResolver mContentResolver = getContentResolver();
                String where = MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?";
                String[] whereArgs = { "image/jpeg", "image/png" };
                // Rows come in ascending modification order, so the first row seen for a directory
                // is its oldest image, and that image becomes the folder's cover.
                Cursor mCursor = mContentResolver.query(mImageUri, null, where, whereArgs,
                        MediaStore.Images.Media.DATE_MODIFIED);
                Log.e("TAG", mCursor.getCount() + "");
                while (mCursor.moveToNext()) {
                    // 第一列(_data) 图片的路径
                    String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    // 遍历保存第一张图片
                    if (firstImage == null) {
                        firstImage = path;
                    }
                    // 根绝路径保存图片父目录
                    File parentFile = new File(path).getParentFile();
                    if (parentFile == null) {
                        continue;
                    }
                    String dirPath = parentFile.getAbsolutePath();
                    Log.e("TAG", dirPath + "");
                    ImageFloder imageFloder = null;
                    // Each directory is recorded once and its later rows are skipped. Its count
                    // therefore comes from the directory listing below, not from the query rows.
                    if (mDirPaths.contains(dirPath)) {
                        continue;
                    } else {
                        mDirPaths.add(dirPath);
                        imageFloder = new ImageFloder();
                        imageFloder.setDir(dirPath);
                        imageFloder.setFirstImagePath(path);
                    }
                    String[] files = parentFile.list(new FilenameFilter() {

                        @Override
                        public boolean accept(File dir, String filename) {
                            if (filename.endsWith(".jpg") || filename.endsWith(".png") || filename.endsWith(".jpeg")) {
                                return true;
                            }
                            return false;
                        }
                    });
                    // The count is the number of matching files on disk now, or 0 if the directory
                    // cannot be listed. It can differ from the number of media store rows for that
                    // directory.
                    int picSize = files == null ? 0 : files.length;
                    imageFloder.setCount(picSize);
                    mImageFloders.add(imageFloder);
                }
                mCursor.close();
                // 扫描完成，辅助的HashSet也就可以释放内存了
                mDirPaths = null;

                // initFloderPop builds views, so it runs on the UI thread, and only after
                // mImageFloders is complete.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initFloderPop();
                    }
                });
            }
        }).start();
    }

    private FloderAdapter floderAdapter;

    private void processImages() {
        // The dialog is dismissed on the UI thread once every selected image has been processed.
        progressDialog = CommonProgressDialog.createCommonProgressDialog(this, null, "正在处理中");
        new Thread(new Runnable() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                for (ImageFile file : selectImages) {
                    // Images that already have a thumbnail path, e.g. kept from an earlier pass,
                    // are not compressed again.
                    if (file.getThumbPath() != null && file.getThumbPath().length() > 0) {
                        continue;
                    }
                    Bitmap bm = ImageUtil.compress(file.getPath());
                    File f = new File(file.getPath());
                    String name = f.getName();
                    // Only the last extension is dropped, and the hash of the whole path is
                    // added, e.g. "a.b.png" becomes "a.b_<hash>.jpg", so images with the same
                    // base name in different folders write to targets of their own.
                    int index = name.lastIndexOf(".");
                    if (index != -1) {
                        name = name.substring(0, index);
                    }
                    String targetPath = SettingManager.DIALOG_IMAGE_PATH + "/" + name + "_" + Integer.toHexString(file.getPath().hashCode()) + ".jpg";
                    File targetFile = new File(targetPath);
                    if (!targetFile.getParentFile().exists()) {
                        targetFile.getParentFile().mkdir();
                    }
                    try {
                        FileOutputStream out = new FileOutputStream(targetFile);
                        // The copy is written as JPEG at quality 50 whatever the source format
                        // was, which is why the target name ends in .jpg.
                        bm.compress(Bitmap.CompressFormat.JPEG, 50, out);
                        out.flush();
                        out.close();
                        bm.recycle();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        SeuLogUtil.error(e);
                    } catch (IOException e) {
                        e.printStackTrace();
                        SeuLogUtil.error(e);
                    }
                    // The thumbnail path is stored on the shared ImageFile, so the returned list
                    // carries both the source path and the compressed path.
                    file.setThumbPath(targetPath);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        Intent intent = new Intent();
                        // The whole selection, thumbnail paths included, goes back as the
                        // selectImages extra with RESULT_OK before the activity closes.
                        intent.putExtra("selectImages", selectImages);
                        ChooseImageActivity.this.setResult(Activity.RESULT_OK, intent);
                        ChooseImageActivity.this.finish();
                    }
                });
                Log.e("processImages", (System.currentTimeMillis() - start) + "----");
            }
        }).start();
    }
}
