/*
 * Lets the user create a new article, or edit an existing one, in a folder: a title, text content
 * and a grid of photos, which are then sent to the server. onCreate reads the site, folder and
 * optional article from the intent extras; in edit mode it loads the article's text and image URLs
 * from the server. The shared dataList backs the photo grid and normally ends with a "plus" tile
 * that opens the image picker. Tapping 完成 validates the fields, then opens SaveArticleMenuWindow;
 * its result triggers uploadArticleToServer, which zips local images, posts everything, and on
 * success finishes with RESULT_OK.
 */
package com.minonix.iportal.app.publisharticle;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.news.Folder;
import com.minonix.iportal.db.news.FolderArticle;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.image.ImageFile;
import com.minonix.iportal.ui.common.CommonProgressDialog;
import com.minonix.iportal.util.AlertDialogConfirmListener;
import com.minonix.iportal.util.AlertDialogUtil;
import com.minonix.iportal.util.DateUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SoftInputUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.ZipUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipOutputStream;

import cz.msebera.android.httpclient.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新建/编辑文章
 *
 */
public class PublishArticleCreateActivity extends SudyActivity {
    public static String COLUMNID = "columnId";

    private EditText articleTitle;//标题
    private EditText articleContent;
    private GridView articleCreatePhoto;
    private PublishArticleCreatePhotoAdapter adapter;
    private DisplayImageOptions options;

    /**
     * Stays 0 when the intent has no extras; sent as the siteId field in both the load and the
     * upload requests.
     */
    private long siteId = 0;
    /**
     * Passed on to SaveArticleMenuWindow, and its id is sent as folderId on upload.
     */
    private Folder currentFolder;
    /**
     * Set only in edit mode; its id selects the article to load and update, and its title is the
     * baseline for change detection.
     */
    private  FolderArticle article;

    /**
     * Model for the photo grid; entries are inserted before the last element so that the plus tile
     * stays at the end.
     */
    private List<PublishArticleCreatePhoto> dataList = new ArrayList<PublishArticleCreatePhoto>();
    private ProgressDialog progressDialog;
    /**
     * Set from the SaveArticleMenuWindow result and sent as the "type" field, so the server can
     * tell a save from a publish.
     */
    private int state = SettingManager.STATE_SAVE;//保存、发布
    private boolean isEdit = false;
    /**
     * Recomputed by the text watcher on every edit and read by startMainActivity to decide whether
     * to ask before closing.
     */
    private boolean tvHasChange = false;//内容未保存
    /**
     * Article text as loaded from the server, after newline conversion; null until that load
     * succeeds.
     */
    private String content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app_publish_article_create);


        // 加载默认图片
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.app_icon_bg)
                .showImageOnFail(R.drawable.app_icon_bg)
                .displayer(new SimpleBitmapDisplayer())
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
        // Edit mode is chosen only by the presence of the Article extra; without any extras the
        // activity starts in create mode with siteId 0.
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            siteId = bundle.getLong(PublishArticleActivity.SITEID);
            currentFolder = (Folder) bundle.getSerializable(PublishArticleActivity.FOLDER);
            if (bundle.getSerializable(PublishArticleActivity.Article) == null) {
               isEdit=false ;
            } else {
                 isEdit = true;
                article = (FolderArticle) bundle.getSerializable(PublishArticleActivity.Article);
            }
        }

        // Runs after isEdit is known because the bar title text depends on it.
        initActionBar();


        articleTitle = (EditText) findViewById(R.id.article_title);

        // The title is filled before the watcher is attached below, so this setText does not mark
        // the article as changed.
        if(isEdit){
            articleTitle.setText(article.getTitle());
        }
        articleContent = (EditText) findViewById(R.id.article_content);

        // One watcher serves both fields because its check reads both fields each time.
        articleTitle.addTextChangedListener(tw);//标题
        articleContent.addTextChangedListener(tw);//内容

        articleCreatePhoto = (GridView) findViewById(R.id.article_create_photo);
        // The plus tile must be in dataList before the adapter is built, so the grid opens with it
        // showing.
        initPlus();
        adapter = new PublishArticleCreatePhotoAdapter(this, dataList, options);
        articleCreatePhoto.setAdapter(adapter);


        articleCreatePhoto.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long l) {
                // The last position is taken to be the plus tile, so a long press there does
                // nothing; any other photo is removed only after the user confirms, using the
                // position captured when the press happened.
                if (position == dataList.size() - 1) {

                } else {
                    AlertDialogUtil.confirm(activity, new AlertDialogConfirmListener() {
                        @Override
                        public void onConfirm() {
                            dataList.remove(position);
                            adapter.notifyDataSetChanged();
                        }
                    }, "您确定要移除该图片吗？");
                }
                return true;
            }
        });
        articleCreatePhoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Tapping the last position opens the picker with the photos chosen so far; the
                // plus tile is filtered out by comparing its thumbUrl with the drawable id turned
                // into a string.
                if (position == dataList.size() - 1) {
                    ArrayList<ImageFile> selectImages = new ArrayList<ImageFile>();
                    for (PublishArticleCreatePhoto pc : dataList) {
                        if (!pc.getThumbUrl().equals("" + R.drawable.app_article_create_photo)) {
                            ImageFile file = new ImageFile(pc.getOriUrl());
                            file.setThumbPath(pc.getThumbUrl());
                            selectImages.add(file);
                        }
                    }

                    Intent intent = new Intent(PublishArticleCreateActivity.this, SelectArticlePicWindow.class);
                    // The picker limit of 8 matches the cap enforced on dataList in
                    // onActivityResult.
                    intent.putExtra("limitCount", 8);
                    intent.putExtra("selectImages", selectImages);
                    startActivityForResult(intent, SettingManager.PHOTO_SELECTED_WITH_DATA);

                }
            }
        });
        // Loaded after the adapter is set because the response handler notifies the adapter when
        // it adds images.
        if (isEdit){
            getArticleContentByArticleId();
        }

    }

    /**
     * Replaces the default bar with a custom layout whose left area goes back and whose right text
     * 完成 starts the save flow.
     */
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
        RelativeLayout action_common_two = (RelativeLayout) view.findViewById(R.id.action_common_two);
        dynamicAddSkinEnableView(action_common_two, "background", R.color.actionbar_bg_normal);
        LinearLayout leftActionBar = (LinearLayout) view.findViewById(R.id.left_actionbar_base);
        leftActionBar.setOnClickListener(backListener);
        dynamicAddSkinEnableView(leftActionBar, "background", R.drawable.app_bg);
        TextView textView = (TextView) view.findViewById(R.id.title_actionbar_base);
        textView.setText(isEdit ? "修改文章" : "新建文章");
        TextView rightText = (TextView) view.findViewById(R.id.right_actionbar_text_base);
        rightText.setText("完成");
        rightText.setOnClickListener(rightListener);
        // When the stored bar setting is 0, an alternate colour scheme and back icon are applied
        // on top of the skinned defaults.
        long initTag = SettingManager.getInitBarNum(activity);
        if (initTag == 0) {
            action_common_two.setBackgroundColor(getResources().getColor(R.color.suda_bg));
            leftActionBar.setBackgroundColor(getResources().getColor(R.color.suda_bg));

            ImageView imageView = (ImageView) findViewById(R.id.leftFun_actionbar_base);
            imageView.setImageResource(R.drawable.red_back);
            textView.setTextColor(getResources().getColor(R.color.actionbar_bg_normal));
            rightText.setTextColor(getResources().getColor(R.color.actionbar_bg_normal));
            LinearLayout rightActionBar = (LinearLayout) view.findViewById(R.id.right_actionbar_base);
            rightActionBar.setBackgroundColor(getResources().getColor(R.color.suda_bg));
        }

    }

    /**
     * Lets a back tap close the keyboard first. With softInputMode unspecified, the first tap
     * hides the keyboard and sets isOpen false, and the second tap leaves; with any other mode the
     * first tap sets isOpen false and leaves at once. Nothing sets it back to true.
     */
    private boolean isOpen = true;
    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (isOpen) {
                isOpen = getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED;
            }
            if (isOpen) {
                isOpen = false;
                SoftInputUtil.hideSoftInput(view);
            } else {
                startMainActivity();
            }
        }
    };

    /**
     * Asks for confirmation only when the watcher has flagged unsaved text; photo changes alone do
     * not set that flag.
     */
    private void startMainActivity() {
        if (tvHasChange) {
            AlertDialogUtil.confirm(activity, new AlertDialogConfirmListener() {
                @Override
                public void onConfirm() {
                   finish();
                }
            }, "文章尚未保存，是否退出？");
        } else {
            finish();
        }
    }


    /**
     * Only opens the save menu when checkIsNull passes; the chosen action comes back in
     * onActivityResult under SaveArticleActivity_ForResult.
     */
    private View.OnClickListener rightListener = new View.OnClickListener() {
        public void onClick(final View view) {
            SoftInputUtil.hideSoftInput(view);//隐藏软件盘
            if (checkIsNull()) {
                Intent intent = new Intent(PublishArticleCreateActivity.this, SaveArticleMenuWindow.class);
                intent.putExtra(PublishArticleActivity.FOLDER, currentFolder);
                PublishArticleCreateActivity.this.startActivityForResult(intent, SettingManager.SaveArticleActivity_ForResult);
            }
        }
    };
    /**
     * Keeps a second save result from starting another upload while one is running; it is reset on
     * cancel, success, failure, and when the zip file cannot be opened.
     */
    private boolean isClicking = false;

    /**
     * Returns true only if the title and content are non-empty and the trimmed title is at most 50
     * characters; on failure it shows a toast and focuses the offending field.
     */
    private boolean checkIsNull() {
        if (TextUtils.isEmpty(articleTitle.getText())) {
            toast("请输入标题");
            articleTitle.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(articleContent.getText())) {
            toast("请输入内容");
            articleContent.requestFocus();
            return false;
        }
        if ( articleTitle.getText().toString().trim().length() > 50) {
                toast("输入标题内容过长");
                articleTitle.requestFocus();
                return false;
        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as the user backing out of the picker or the save
        // menu, changes nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == SettingManager.PHOTO_SELECTED_WITH_DATA) {
                if (data != null) {
                    // When the picker returns a list, it replaces the whole grid, because the
                    // picker was given all current photos; the list is cleared and the plus tile
                    // is re-added before the returned images are inserted.
                    ArrayList<ImageFile> selectImages = (ArrayList<ImageFile>) data.getExtras().get("selectImages");
                    if (selectImages != null && selectImages.size() > 0) {
                        dataList.clear();
                        initPlus();
                        for (ImageFile file : selectImages) {
                            PublishArticleCreatePhoto pacp = new PublishArticleCreatePhoto();
                            pacp.setThumbUrl(file.getThumbPath());
                            pacp.setRealUrl(file.getThumbPath());
                            pacp.setOriUrl(file.getPath());
                            // Example of the cap: starting from [plus], inserting 8 photos one by
                            // one gives 9 entries after the eighth insert, so the last entry, the
                            // plus tile, is removed and the grid holds 8 photos.
                            dataList.add(dataList.size() - 1, pacp);
                            if (dataList.size() > 8) {
                                dataList.remove(dataList.size() - 1);
                            }
                        }
                    } else {
                        // Without a list, a single image comes back as separate extras and is
                        // appended. realUrl takes the thumbnail path, and the upload reads
                        // realUrl, so that path is the file that gets zipped.
                        String thumbUrl = data.getStringExtra("thumbUrl");
                        data.getStringExtra("realUrl");
                        String oriUrl = data.getStringExtra("oriUrl");
                        PublishArticleCreatePhoto pacp = new PublishArticleCreatePhoto();
                        pacp.setThumbUrl(thumbUrl);
                        pacp.setRealUrl(thumbUrl);
                        pacp.setOriUrl(oriUrl);
                        dataList.add(dataList.size() - 1, pacp);
                        if (dataList.size() > 8) {
                            dataList.remove(dataList.size() - 1);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }else if (requestCode ==  SettingManager.SaveArticleActivity_ForResult ){
                // The save menu's state defaults to STATE_SAVE when the extra is missing.
                if ( !isClicking ){
                    isClicking = true;
                    state = data.getIntExtra("state", SettingManager.STATE_SAVE);
                    uploadArticleToServer();
                }
            }
        }
    }

    /**
     * Appends the plus tile, whose thumbUrl is the drawable resource id as a string; the click
     * handlers and the picker filter rely on that value to recognise it.
     */
    private void initPlus() {
        if (dataList != null) {
            PublishArticleCreatePhoto btp = new PublishArticleCreatePhoto();
            btp.setThumbUrl(R.drawable.app_article_create_photo+"");
            dataList.add(btp);
        }
    }


    /**
     * Builds one multipart request: remote image URLs go into a JSON array, local images into one
     * zip file, plus the title, content, folder and state.
     */
    private void uploadArticleToServer() {
        RequestParams params = new RequestParams();
        params.setAutoCloseInputStreams(true);
        JSONArray imageUrls = new JSONArray();
        int picCount = 0;
        // The zip has a fixed name, so each upload overwrites the previous temporary file.
        String zipFilePath = SettingManager.DIALOG_OTHER_APK_PATH + "/tempZipFile.zip";
        File zipFile = new File(zipFilePath);
        File zipFileTemp = zipFile.getParentFile();
        if ( !zipFileTemp.exists() ){
            zipFileTemp.mkdirs();
        }
        ZipOutputStream out = null;
        boolean hasFile = false;
        // If the zip cannot be created, the guard is released and no request is sent.
        try {
            out = new ZipOutputStream(new FileOutputStream(zipFile));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
            isClicking = false;
            return;
        }
        for (PublishArticleCreatePhoto item : dataList) {
            if (!TextUtils.isEmpty(item.getRealUrl())) {
                if (item.getRealUrl().startsWith("http://") || item.getRealUrl().startsWith("https://")){//网络图片
                    imageUrls.put(item.getRealUrl());
                }else{
                    hasFile = true;
                    File file = new File(item.getRealUrl());//选择的图片
                    ZipUtil.zipFiles(file,out,"","article"+(picCount+1)+".jpg");
                }
                picCount++;
            }
        }

        // The zip stream must be closed before the file is reopened for reading below, or the
        // archive may be incomplete.
        try {
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
        // The zip part is only added when at least one local file was written; the stream is
        // closed by the request because auto-close was enabled above.
        if(hasFile){
            try {
                FileInputStream inputStream = new FileInputStream(zipFile);
                params.put(zipFile.getAbsolutePath(), inputStream, "article"+(picCount+1)+".jpg", "zipFile", "application/zip");

            }catch(Exception e){
                e.printStackTrace();
                SeuLogUtil.error(e);
            }
        }

        params.put("imageUrls", imageUrls.toString());
        params.put("siteId", siteId + "");
        params.put("folderId", currentFolder.getId() + "");
        params.put("title", articleTitle.getText().toString());
        params.put("content", articleContent.getText().toString());
        params.put("type", state + "");

        String url = Urls.CreateArticle_URL;//创建文章地址
        // Edit mode posts to the update URL and must include the article id; otherwise a new
        // article is created.
        if ( isEdit ){
            url = Urls.UpdateArticle_URL;
            params.put("articleId", article.getId()+"");
        }
        // The progress dialog is created after post returns, so it can be given the request
        // handle.
        RequestHandle handler = SeuHttpClient.getClient().post( url,params,new SudyJsonHttpResponseHandler() {

            @Override
            public void onCancel() {
                isClicking = false;
                super.onCancel();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // A result of "1" means success. In edit mode the returned fields are copied into
                // the local article and written through the folder article DAO; isClientCreate "1"
                // maps to true, and a missing folder gives folderId 0.
                isClicking = false;
                String info = "";
                if (null != response) {
                    try {
                        if (response.getString("result").equals("1")) {
                            if ( isEdit ){
                                info = "修改文章成功";
                                JSONObject data = response.getJSONObject("data");
                                article.setId(Long.parseLong(data.getString("id")));
                                article.setArticleUrl(data.getString("articleUrl"));
                                article.setTitle(data.getString("title").trim());
                                article.setCreateTimestamp(Long.parseLong(data.getString("createTimestamp")));
                                article.setFolderId(currentFolder == null ? 0L : currentFolder.getId());
                                article.setState(data.getInt("state"));
                                article.setStatus(data.getString("status"));
                                article.setCreateTime(DateUtil.convertLongToDateString(article.getCreateTimestamp()));
                                article.setClientArticle(data.getString("isClientCreate").equals("1")?true:false);
                                DBHelper.getInstance(PublishArticleCreateActivity.this).getFolderArticleDao().update(article);
                            } else {
                                if (state == SettingManager.STATE_SAVE) {
                                    info = "保存文章成功";
                                } else if (state == SettingManager.STATE_PUBLISH) {
                                    info = "发布文章成功";
                                }
                            }

                            toast(info);
                        } else {
                            info = response.getString("reason");
                            SeuLogUtil.error(TAG, info);
                        }
                    } catch (JSONException e) {
                        SeuLogUtil.error(e);
                    } catch (SQLException e) {
                        SeuLogUtil.error(e);
                    }
                }
                // After any successful HTTP response, whatever its result field, the dialog is
                // dismissed unless the activity is already finishing, and exitActivity ends the
                // screen with RESULT_OK.
                if ( !isFinishing() ){
                    progressDialog.dismiss();
                }
                super.onSuccess(statusCode, headers, response);
                exitActivity();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // On failure the screen stays open with its input intact, and the released guard
                // lets the user submit again.
                isClicking = false;
                progressDialog.dismiss();
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
        progressDialog = CommonProgressDialog.createCommonProgressDialog(this,null,"",handler);
    }

    /**
     * Reports RESULT_OK to the caller before closing.
     */
    private void exitActivity() {
        setResult(RESULT_OK);
        finish();
    }

    //根据文章id，获取文本
    private void getArticleContentByArticleId() {
        // A plain progress dialog is shown while the text and image URLs are fetched with the site
        // id and article id.
        RequestParams params = new RequestParams();
        progressDialog = ProgressDialog.show(this, "", "");
        params.put("siteId", siteId + "");
        params.put("articleId", article.getId());
        SeuHttpClient.getClient().post(Urls.GetArticleById_URL, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if ( progressDialog != null ){
                    progressDialog.dismiss();
                }
                super.onFailure(statusCode, headers, throwable, errorResponse);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                String info = "";
                if (null != response) {
                    try {
                        if (response.getString("result").equals("1")) {
                            JSONObject resultdata = response.getJSONObject("data");
                            articleTitle.setText(resultdata.getString("title"));
                            // content is assigned before articleContent.setText, so the watcher
                            // compares the new text with this same value and tvHasChange stays
                            // false after loading.
                            content = resultdata.getString("content");
                            // Each LF in the server text becomes CRLF before it is shown and
                            // stored as the baseline.
                            content = content.replaceAll("\n", "\r\n");
                            articleContent.setText(content);
                            JSONArray images = resultdata.getJSONArray("images");
                            for (int i = 0; i < images.length(); i++) {
                                PublishArticleCreatePhoto pacp = new PublishArticleCreatePhoto();
                                pacp.setThumbUrl((String) images.get(i));
                                pacp.setRealUrl((String) images.get(i));
                                // Each remote URL becomes a grid entry, with thumbUrl and realUrl
                                // both set to that URL, inserted before the plus tile; unlike the
                                // picker path, no cap of 8 applies here.
                                dataList.add(dataList.size() - 1, pacp);
                                adapter.notifyDataSetChanged();
                            }

                            if (info != null && !info.equals("")) {
                                toast(info);
                            }
                        } else {
                            info = response.getString("reason");
                            SeuLogUtil.error("", info);
                        }
                    } catch (JSONException e) {
                        SeuLogUtil.error(e);
                    }
                    // The dialog is dismissed here only when a response object arrived; onFailure
                    // dismisses it separately.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
                super.onSuccess(statusCode, headers, response);
            }


        });
    }

    private TextWatcher tw = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // When editing, text counts as changed if the title differs from the original title or
            // the content differs from the loaded content. When creating, any non-empty field
            // counts as changed.
            if (isEdit) {
                // Before the article text has loaded, content is null and is compared as an empty
                // string.
                if (!articleTitle.getText().toString().equals(article.getTitle()) ||
                        !articleContent.getText().toString().equals(content == null ? "" : content)) {
                    tvHasChange = true;
                } else {
                    tvHasChange = false;
                }
            } else {
                if (articleTitle.getText().length() > 0 || articleContent.getText().length() > 0) {
                    tvHasChange = true;
                } else {
                    tvHasChange = false;
                }
            }

        }
    };

    /**
     * Confirms removal of the photo at a fixed position: the positive button removes it from
     * dataList and refreshes the grid, and any other button only closes the dialog.
     */
    private class DialogInterfaceOnClickListener implements DialogInterface.OnClickListener {
        int position;

        public DialogInterfaceOnClickListener(int pos) {
            position = pos;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                dataList.remove(position);
                adapter.notifyDataSetChanged();
            } else {
                dialog.dismiss();
            }
        }
    }


    @Override
    protected void onPause() {
        // Pauses image loading while the screen is not in the foreground, so grid thumbnails are
        // not decoded in the background.
        ImageLoader.getInstance().pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Resumes the loading that onPause paused before the grid is shown again.
        ImageLoader.getInstance().resume();
        super.onResume();
    }

}
