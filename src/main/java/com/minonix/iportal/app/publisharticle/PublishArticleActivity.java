/*
 * Browses one site's folder tree and the articles in each folder, with a breadcrumb of opened
 * folders above a pull-to-refresh list, and lets an editor delete, publish, unpublish, add or edit
 * the selected articles. Initial loads, folder changes and load-more start with InfoReadTask,
 * which reads a page from the local ORMLite tables. When that page is short, InfoReadTask calls
 * getDataFromNet, and MyInsertDBTask stores the parsed reply and starts a fresh InfoReadTask to
 * show the stored rows. Pull-to-refresh and the return from the article editor call getDataFromNet
 * directly. Paging uses lastTimestamp as a cursor on article creation time, and isRefresh decides
 * whether the list is rebuilt or extended. A null currentFolder means the site root, where only
 * folders are listed.
 */
package com.minonix.iportal.app.publisharticle;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.TableUtils;
import com.loopj.android.http.RequestParams;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.news.Folder;
import com.minonix.iportal.db.news.FolderArticle;
import com.minonix.iportal.db.news.Site;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.ui.common.CommonActionBar;
import com.minonix.iportal.util.AlertDialogConfirmListener;
import com.minonix.iportal.util.AlertDialogUtil;
import com.minonix.iportal.util.DateUtil;
import com.minonix.iportal.util.NetWorkHelper;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.SeuUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.view.GifMovieView;
import com.minonix.iportal.view.HorizontalListView;
import com.minonix.iportal.view.HorizontalListViewFolderAdapter;
import com.minonix.iportal.view.SeuActionBarView;
import com.minonix.iportal.view.xlistview.XListView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import cz.msebera.android.httpclient.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishArticleActivity extends SudyActivity implements XListView.IXListViewListener {
    
    
    /**
     * Intent extra keys shared with the create and detail screens; the value of SITEID matches the
     * literal "siteId" that onCreate reads from its own intent.
     */
    public static String SITEID = "siteId";
    public static String FOLDER = "folder";
    public static String Article = "article";
    /**
     * Edit-mode flag. Because it is static, every instance of this activity in the process shares
     * it, and it keeps its value after the activity is destroyed, which is why initData forces it
     * off when no folder is open.
     */
    public static boolean isShow = false; //是否为编辑状态
    
    
    /**
     * Rows bound to publishArticleAdapter. A rebuild puts the current folder's subfolders first
     * and its articles after them, newest first; load-more pages append articles only.
     */
    private List<PublishArticleItem> data = new ArrayList<PublishArticleItem>();
    /**
     * Breadcrumb path from the site root down to the open folder; navigating back takes the new
     * open folder from its last element.
     */
    private List<Folder> folderList = new ArrayList<Folder>();
    
    /**
     * Folder being listed; null stands for the site root, and queries and requests then use 0 as
     * the folder id.
     */
    private Folder currentFolder;
    private Site currentSite;
    
    private TextView siteView;
    private TextView siteSelectView;
    private RadioButton article_add;
    private RadioButton article_edit;
    private RadioButton deleteBtn;
    private RadioButton publishBtn;
    private RadioButton cancelPubBtn;
    private RadioButton finalBtn;

    private HorizontalListViewFolderAdapter horizontalListViewAdapter;
    private PublishArticleAdapter publishArticleAdapter;
    
    private ProgressDialog progressDialog;
    private LinearLayout editView;
    private SeuActionBarView barView;
    private XListView listView;
    
    private DBHelper dbHelper = null;
    private Dao<Folder, Long> folderDao;
    private Dao<FolderArticle, Long> articleDao;
    private GifMovieView emptyView;
    private HorizontalListView horizontallistview;
    /**
     * Paging cursor: loadArticleFromDB returns only articles created strictly before this time. It
     * is reset to the current time whenever the list is rebuilt and moves to the oldest shown
     * article's timestamp as pages load.
     */
    private long lastTimestamp=0;
   
    
    /**
     * True when the list is rebuilt from scratch (first load, refresh, folder or site change),
     * false during load-more; it decides whether folders are read, whether data is cleared and
     * whether cached rows are purged before inserting.
     */
    private boolean isRefresh=true;
    /**
     * Last refresh time shown in the list header; render stores it per folder id in preferences.
     */
    private String lastRefershTime = "";
    /**
     * The single article picked by editListener, handed to the create screen as the article extra.
     */
    private FolderArticle editSelected;
    
    /**
     * Update type sent as the "type" parameter of the next state update; button handlers set it
     * just before calling updateArticleStateFromNet.
     */
    private int state = SettingManager.STATE_UpdateDraft;
    
    private DBHelper getHelper() {

        // Fetched lazily and cached until onDestroy closes it and clears the field, so a later
        // call fetches a new one.
        if (dbHelper == null) {
            dbHelper = DBHelper.getInstance(this);
        }
        return dbHelper;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_app_publish_article);
        
        Intent intent = this.getIntent();
        // The site comes from the launching intent; a missing id becomes 0.
        currentSite = new Site();
        currentSite.setId(intent.getLongExtra("siteId", 0));
        currentSite.setSiteName(intent.getStringExtra("siteName"));
        siteView = (TextView) findViewById(R.id.siteId_am);
        // Tapping the site name jumps back to the site root.
        siteView.setOnClickListener(indexListener);
        siteSelectView = (TextView) findViewById(R.id.site_select);
        siteSelectView.setText("站点选择");
        // This label closes the screen rather than opening a picker.
        siteSelectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                PublishArticleActivity.this.finish();
            }
        });
        
        article_add = (RadioButton) findViewById(R.id.article_add);
        article_add.setOnClickListener(addListener);
        article_edit  = (RadioButton) findViewById(R.id.article_edit);
        article_edit.setOnClickListener(editListener);
        deleteBtn = (RadioButton) findViewById(R.id.article_delete);
        deleteBtn.setOnClickListener(deleteListener);
        publishBtn = (RadioButton) findViewById(R.id.article_publish);
        publishBtn.setOnClickListener(publishListener);
        cancelPubBtn = (RadioButton) findViewById(R.id.article_cancel);
        cancelPubBtn.setOnClickListener(cancelPubListener);
        
        listView = (XListView) findViewById(R.id.app_publish_article_listView);
        editView = (LinearLayout) findViewById(R.id.editArticle_pa);
        publishArticleAdapter = new PublishArticleAdapter(this, data);
        // Starting the cursor at now makes the first page hold the newest cached articles.
        lastTimestamp = System.currentTimeMillis();
        // currentFolder is still null here, so the key ends in folderId_0, the same key render
        // writes for the root.
        lastRefershTime = PreferenceUtil.getInstance(getApplicationContext()).queryCacheSysString(
                SettingManager.RefershArticleKey + "folderId_" + (currentFolder != null ? currentFolder.getId() :0));
        // A stored "0" gets a fixed label instead of a formatted date.
        if(lastRefershTime.equals("0")){
            lastRefershTime = "刚刚";
        }else{
            lastRefershTime = DateUtil.getDateStr(lastRefershTime);
        }
        // initActionBar must run before initData, because initData writes texts into barView.
        initActionBar();
        initData();
        initHorizontallistview();
        listView.setAdapter(publishArticleAdapter);
        listView.setOnItemClickListener(itemClickListener);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        // Loading animation shown while the list is empty; render and the error paths switch it to
        // the no-data image.
        emptyView= SeuUtil.setListEmptyView(getApplicationContext(),listView,R.drawable.iportal_loading);
    
    }
    
    /**
     * Builds the ids of selected rows, each prefixed with a comma: selected ids 7 and 9 give
     * ",7,9". Callers treat length 0 as no selection and strip the first comma with substring(1)
     * to send "7,9".
     */
    private StringBuilder getSelectedArticleIds() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.size(); i++) {
            PublishArticleItem pa = data.get(i);
            if (pa.isSelected()) {
                sb.append(","+pa.getId());
            }
        }
        return sb;
    }
    
    private void initHorizontallistview() {
        horizontallistview = (HorizontalListView) findViewById(R.id.horizontallistview);
        horizontalListViewAdapter = new HorizontalListViewFolderAdapter(this, folderList);
        horizontallistview.setAdapter(horizontalListViewAdapter);
        // Highlights the last breadcrumb entry, the open folder.
        horizontallistview.setSelection(folderList.size()-1);
        horizontallistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Breadcrumb jumps are ignored in edit mode. Clicking entry 0 of [A, B, C] removes
                // indexes 2 and then 1, leaving [A] with A as the open folder, and changeItem
                // reloads it.
                if(!isShow){
                    for(int i=folderList.size()-1;i>arg2;i--){
                        folderList.remove(i);
                    }
                    horizontallistview.setSelection(folderList.size()-1);
                    currentFolder = folderList.get(arg2);
                    horizontalListViewAdapter.notifyDataSetChanged();
                    changeItem();
                }
                
            }
        });    
    }
    
    /**
     * Opens the create screen with the site id, the open folder and editSelected; its result comes
     * back to onActivityResult under PublishArticleCreateActivity_ForResult.
     */
    private void startEditArticleActivity(){
        Intent intent = new Intent(PublishArticleActivity.this, PublishArticleCreateActivity.class);
        intent.putExtra(PublishArticleActivity.SITEID, currentSite.getId());
        intent.putExtra(PublishArticleActivity.FOLDER, currentFolder);
        intent.putExtra(PublishArticleActivity.Article, editSelected);
        startActivityForResult(intent, SettingManager.PublishArticleCreateActivity_ForResult);
    }

    /**
     * Brings the site label, action bar and edit panel in line with the current state, then starts
     * InfoReadTask with netHasMore true so a short database page may fall back to the network.
     * onLoadMore reuses it with isRefresh false to read the next page.
     */
    private void initData() {
        if (currentFolder == null)
            isShow = false;
        
        siteView.setText(currentSite.getSiteName());
        if (isShow) {
            barView.updateRightTextView(currentFolder != null, "完成");
            editView.setVisibility(View.VISIBLE);
        } else {
            barView.updateRightTextView(currentFolder != null, "编辑");
            editView.setVisibility(View.GONE);
        }

        barView.updateCenterTextView(currentSite.getSiteName());
        new InfoReadTask().execute(true);

    }

    /**
     * Returns the subfolders of the open folder (parent id 0 at the root) within the current site,
     * wrapped as list rows; it also assigns folderDao.
     */
    private List<PublishArticleItem> loadFolderFromDB() throws Exception {
        folderDao = getHelper().getFolderDao();
        QueryBuilder<Folder, Long> builder = folderDao.queryBuilder();
        builder.where().eq("parentFolderId", currentFolder == null ? 0 : currentFolder.getId()).and()
                .eq("siteId", currentSite.getId());

        List<Folder> folders = builder.query();

        List<PublishArticleItem> items = new ArrayList<PublishArticleItem>();
        for (Folder folder : folders) {
            items.add(new PublishArticleItem(folder));
        }

        return items;
    }

    /**
     * Reads one page of at most PageSize articles in the open folder, newest first, created before
     * lastTimestamp. Example: with lastTimestamp 5000 and stored times 6000, 4000 and 3000, the
     * page holds 4000 then 3000.
     */
    private List<PublishArticleItem> loadArticleFromDB() throws Exception {

        QueryBuilder<FolderArticle, Long> builder = getHelper().getFolderArticleDao().queryBuilder();
        builder.limit(SettingManager.PageSize);
        builder.orderBy("createTimestamp", false);
        builder.where().lt("createTimestamp", lastTimestamp).and()
                .eq("folderId", currentFolder == null ? 0 : currentFolder.getId());

        List<FolderArticle> articles = builder.query();

        List<PublishArticleItem> items = new ArrayList<PublishArticleItem>();
        for (FolderArticle folderArticle : articles) {
            items.add(new PublishArticleItem(folderArticle));
        }

        return items;

    }
    
    //从网络获取数据。
    private void getDataFromNet(final long _lastPubTime) {
        // Fetches the open folder's subfolders and articles from the server. Folder id and page
        // size are sent only inside a folder; at the root just the site is sent. lastArticleTime
        // is added only during load-more, so a rebuild asks for the first page.
        RequestParams params = new RequestParams();
        params.put("sId", "" + currentSite.getId());
        params.put("siteParamId", "" + currentSite.getId());
        // Captured so onSuccess can drop a reply that arrives after another folder has been
        // opened.
        final long requestFolderId = currentFolder == null ? 0 : currentFolder.getId();
        if (currentFolder != null) {
            params.put("folderId", "" + currentFolder.getId());
            params.put("pageSize", "" + SettingManager.PageSize);
            if (!isRefresh) {
                params.put("lastArticleTime", "" + _lastPubTime);
            }
        }
        SeuHttpClient.getClient().post(Urls.GetSubFoldersAndArticlessByFolderId_URL, params,
                new SudyJsonHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers,Throwable throwable,JSONObject errorResponse) {
                        // On failure the cursor goes back to the oldest displayed article, so the
                        // next load-more reads from there; a folder as last row leaves it
                        // unchanged.
                        if (progressDialog != null)
                            progressDialog.dismiss();
                        isRefreshing = false;
                        
                        if (data.size() > 0) {
                            PublishArticleItem lastItem = data.get(data.size() - 1);
                            if (!lastItem.isColumn()) {
                                lastTimestamp = lastItem.getLastTimestamp();
                            }
                        }
                        render();
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        // Replies for a folder other than the one now open are ignored.
                        if (response != null && requestFolderId == (currentFolder == null ? 0 : currentFolder.getId())) {
                            try {
                                if (response.getString("result").equals("1")) {
                                    List<PublishArticleItem> mData = new ArrayList<PublishArticleItem>();
                                    JSONObject dataObject = response.getJSONArray("data").getJSONObject(0);
                                    JSONArray folderData = dataObject.getJSONArray("folders");
                                    JSONArray articleData = dataObject.getJSONArray("articles");
                                    // An empty reply ends paging: load-more is switched off and
                                    // the current rows are shown.
                                    if (folderData.length() == 0 && articleData.length() == 0) {
                                        listView.setPullLoadEnable(false);
                                        render();
                                        return;
                                    }
                                    // netHasMore starts false and is only ever set to false, so
                                    // the InfoReadTask started after the insert never calls the
                                    // network again, ending the read, fetch and read cycle after
                                    // one round.
                                    boolean netHasMore = false;
                                    if (articleData.length() < SettingManager.PageSize) {
                                        netHasMore = false;
                                    }
                                    
                                    if (currentFolder == null && folderData.length() > 0) {
                                        netHasMore = false;
                                    }
                                    // 文件夹
                                    for (int i = 0; i < folderData.length(); i++) {
                                        // Each folder is stamped with the current site and the
                                        // open folder as parent, which are the columns
                                        // loadFolderFromDB filters on.
                                        Folder folder = new Folder();
                                        JSONObject object = folderData.getJSONObject(i);
                                        folder.setId(Long.parseLong(object.getString("id")));
                                        folder.setName(object.getString("name"));
                                        folder.setSiteId(currentSite.getId());
                                        folder.setParentFolderId(currentFolder == null ? 0 : currentFolder.getId());
                                        folder.setHasChild(object.getBoolean("hasChild"));
                                        folder.setCanDelete(object.getBoolean("canDelete"));
                                        folder.setCanDraft(object.getBoolean("canFinalize"));
                                        folder.setCanPublish(object.getBoolean("canPublish"));
                                        folder.setCanEdit(object.getBoolean("canEdit"));
                                        mData.add(new PublishArticleItem(folder));
                                    }
                                    // 文章
                                    for (int i = 0; i < articleData.length(); i++) {
                                        FolderArticle article = new FolderArticle();
                                        JSONObject object = articleData.getJSONObject(i);
                                        article.setId(Long.parseLong(object.getString("id")));
                                        article.setArticleUrl(object.getString("articleUrl"));
                                        String title = new SeuMobileUtil().escapeCharacter(object
                                                .getString("title"));
                                        article.setTitle(title);
                                        article.setCreateTimestamp(Long
                                                .parseLong(object.getString("createTimestamp")));
                                        // Articles are tied to the open folder here, not to
                                        // anything in the reply.
                                        article.setFolderId(currentFolder == null ? 0 : currentFolder.getId());
                                        article.setState(object.getInt("state"));
                                        article.setStatus(object.getString("status"));
                                        article.setCreateTime(DateUtil
                                                .convertLongToDateString(article.getCreateTimestamp()));
                                        // isClientCreate "1" marks an article made in this app;
                                        // editListener asks for confirmation before editing any
                                        // other article.
                                        article.setClientArticle(object.getString("isClientCreate").equals("1"));
                                        mData.add(new PublishArticleItem(article));
                                    }
                                    
                                    // Rows are stored in the background, then MyInsertDBTask
                                    // re-reads the page from the database instead of showing the
                                    // parsed list directly.
                                    new MyInsertDBTask().execute(mData, _lastPubTime,netHasMore);
                                } else {
                                    // A result other than "1" shows the no-data image, logs the
                                    // server's reason and renders the current rows.
                                    emptyView.setMovieResource(R.drawable.no_data);
                                    SeuLogUtil.error(TAG, response.getString("reason"));
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                    render();
                                }

                            } catch (JSONException e) {
                                // A malformed reply only closes the dialog and logs the parse
                                // error.
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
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
    
    /**
     * Writes each row to its own table with createOrUpdate, so a row already stored under the same
     * id is replaced rather than duplicated. folderDao and articleDao must be set first, as
     * MyInsertDBTask does.
     */
    private void insertOrUpdateDB(List<PublishArticleItem> items) throws Exception{
        for(PublishArticleItem item: items){
            if(item.isColumn()){
                Folder folder = item.convert2Folder();
                folderDao.createOrUpdate(folder);
            }else{
                FolderArticle article = item.convert2FolderArticle();
                articleDao.createOrUpdate(article);
            }
        }
    }
    
    /**
     * Background step between the network and the list. Its parameters, in order, are the parsed
     * rows, the lastArticleTime used for the request, and netHasMore.
     */
    class MyInsertDBTask extends AsyncTask<Object, Integer, List<PublishArticleItem>> {
        private boolean netHasMore = true;
        @Override
        protected List<PublishArticleItem> doInBackground(Object... params) {
            List<PublishArticleItem> items = (List<PublishArticleItem>)params[0];
            long _lastPubTime = (Long)params[1];
            netHasMore = (Boolean)params[2];
            try {
                // Cached rows are purged before inserting. A root rebuild empties both tables
                // entirely. Inside a folder, that folder's articles older than the request time
                // and its subfolders in this site are deleted, so rows the server no longer
                // returns are not shown again. After pull-to-refresh the request time is the
                // current time, removing every cached article of the folder. A root load-more
                // purges nothing.
                if (isRefresh && currentFolder==null) {
                    TableUtils.clearTable(getHelper().getConnectionSource(), Folder.class);
                    TableUtils.clearTable(getHelper().getConnectionSource(), FolderArticle.class);
                }else if (currentFolder != null) {
                    getHelper().getFolderArticleDao().executeRaw(
                            "delete from t_m_folderarticle where folderId=? and createTimestamp <?",
                            "" + currentFolder.getId(), "" + _lastPubTime);
                    getHelper().getFolderDao().executeRaw("delete from t_m_folder where parentFolderId=? and siteId=?",
                            "" + currentFolder.getId(), "" + currentSite.getId());
                }
                folderDao = getHelper().getFolderDao();
                articleDao = getHelper().getFolderArticleDao();
                insertOrUpdateDB(items);

            } catch (Exception e) {
               e.printStackTrace();
               SeuLogUtil.error(e);
            }
            return items;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<PublishArticleItem> result) {
            
            // The list is rebuilt from the database query, the same path an offline load takes.
            new InfoReadTask().execute(netHasMore);
            super.onPostExecute(result);
        }
    }
    
    /**
     * Reads a page from the database and then decides whether to show it or go to the network.
     * Parameter 0 is netHasMore: true when the network may still be asked.
     */
    class InfoReadTask extends AsyncTask<Object, Integer, List<PublishArticleItem>> {

        private boolean netHasMore=true;
        @Override
        protected List<PublishArticleItem> doInBackground(Object... params) {
            List<PublishArticleItem> items = new ArrayList<PublishArticleItem>();
            netHasMore = (Boolean)params[0];
            try {
                // Folders are read only on a rebuild, so load-more pages don't repeat them;
                // articles are read only inside a folder.
                if(isRefresh){
                    items.addAll(loadFolderFromDB());
                }
                if (currentFolder != null){
                    items.addAll(loadArticleFromDB());
                }
            } catch (Exception e) {
                e.printStackTrace();
                SeuLogUtil.error(e);
            }
            return items;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<PublishArticleItem> items) {
            // A rebuild replaces the rows; load-more appends to them.
            if(isRefresh){
                data.clear();
            }
            // _lastPubTime becomes the timestamp of the oldest article just read, otherwise of the
            // last shown row if it is an article, otherwise now; it serves as the next cursor and
            // as lastArticleTime for a network call.
            long _lastPubTime = System.currentTimeMillis();
            if(items.size()>0) {
                PublishArticleItem lastItem = items.get(items.size()-1);
                if(!lastItem.isColumn()){
                    _lastPubTime = lastItem.getLastTimestamp();
                }
            }else if(data.size()>0){
                PublishArticleItem lastItem = data.get(data.size()- 1);
                if(!lastItem.isColumn()) {
                    _lastPubTime = lastItem.getLastTimestamp();
                }
            }
            
            // Only articles count toward a full page; folder rows do not.
            int articleSize = 0;
            for(PublishArticleItem item:items){
                if(!item.isColumn()){
                    articleSize++;
                }
            }
            // Inside a folder with fewer than PageSize articles read, the rows are shown and the
            // server is asked for more when allowed and online; otherwise load-more is switched
            // off. At the root, folders are shown and fetched from the server under the same
            // condition. A full page is enough: the cursor moves to its oldest article and
            // load-more stays on. Example: if PageSize were 20, reading 20 cached articles takes
            // the last branch, reading 12 asks the server.
            if (currentFolder != null && articleSize < SettingManager.PageSize) {
               
                try {
                    if(netHasMore && NetWorkHelper.isNetworkAvailable(PublishArticleActivity.this)){
                        data.addAll(items);
                        // On a rebuild the cursor keeps its reset value; only load-more advances
                        // it before the request.
                        if(!isRefresh){
                            lastTimestamp = _lastPubTime;
                        }
                        getDataFromNet(_lastPubTime);
                    }else{
                        data.addAll(items);
                        listView.setPullLoadEnable(false);
                        render();
                    }
                    
                } catch (Exception e) {
                    e.printStackTrace();
                    SeuLogUtil.error(e);
                }
              
            }else if (currentFolder == null){
                data.addAll(items);
                if(netHasMore && NetWorkHelper.isNetworkAvailable(PublishArticleActivity.this)){
                    getDataFromNet(_lastPubTime);
                }else{
                    listView.setPullLoadEnable(false);
                    render();
                }
            }else{
                lastTimestamp= _lastPubTime;
                data.addAll(items);
                listView.setPullLoadEnable(true);
                render();
            }
            super.onPostExecute(items);
            publishArticleAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Keeps onRefresh from starting a second request; render, getDataFromNet's failure handler and
     * the offline branch of onRefresh clear it.
     */
    private boolean isRefreshing = false;
    /**
     * Ends a load cycle. On a rebuild it saves the current time as the folder's refresh time under
     * the per-folder key onCreate reads (folder 42 gives a key ending folderId_42). It then
     * refreshes both adapters, stops the list indicators, closes the dialog and shows the no-data
     * image if there are no rows.
     */
    private void render() {
        isRefreshing = false;
        if (isRefresh) {
            lastRefershTime = DateUtil.convertDateToString(Calendar.getInstance().getTime());
            PreferenceUtil.getInstance(getApplicationContext())
                    .saveCacheSys(
                            SettingManager.RefershArticleKey + "folderId_"
                                    + (currentFolder == null ? 0 : currentFolder.getId()), lastRefershTime);
            listView.setRefreshTime(DateUtil.getDateStr(lastRefershTime));
        }
        publishArticleAdapter.notifyDataSetChanged();
        horizontalListViewAdapter.notifyDataSetChanged();
        listView.stopRefresh();// 停止刷新
        listView.stopLoadMore();// 停止加载
        if (progressDialog != null)
            progressDialog.dismiss();
        if (data.size() == 0) {
            emptyView.setMovieResource(R.drawable.no_data);
        }
    }

    /**
     * 初始化ActionBar
     */
    private void initActionBar() {
        // Back arrow on the left, a title that opens the site picker in the middle, and the edit
        // toggle on the right.
        SeuActionBarView.ActionBarBuilder builder = new SeuActionBarView.ActionBarBuilder(this);
        builder.leftViewOptions1(R.drawable.nav_back_white, backListener);// 左侧按钮动作
        builder.centerViewOptions1(titleListener);
        builder.centerTextViewOptions("信息发布", View.VISIBLE);
        builder.centerImageViewOptions(R.drawable.down);
        builder.rightViewOptions1(rightListener);// 右边的点击事件
        builder.rightTextViewOptions("编辑", View.VISIBLE);
        builder.actionBarBackgroundOptions(R.drawable.actionbar_bg_app);
        barView = new SeuActionBarView(this, null);
        barView.init(builder);
        CommonActionBar.getInstance().setActionBar(this, barView, getResources().getDrawable(R.drawable.actionbar_bg_app));
        
        LinearLayout left = (LinearLayout) barView.findViewById(R.id.left_actionbar_base);
        dynamicAddSkinEnableView(left, "background", R.drawable.app_bg);
        LinearLayout right = (LinearLayout) barView.findViewById(R.id.right_actionbar_base);
        dynamicAddSkinEnableView(right, "background", R.drawable.app_bg);
        // When getInitBarNum returns 0, fixed colors replace the skin backgrounds registered just
        // above.
        if (SettingManager.getInitBarNum(activity) == 0) {
            RelativeLayout test = (RelativeLayout) barView.findViewById(R.id.test);
            ImageView leftImage = (ImageView) barView.findViewById(R.id.leftFun_actionbar_base);
            TextView centerTextView = (TextView) barView.findViewById(R.id.title_actionbar_base);
            test.setBackgroundColor(getResources().getColor(R.color.suda_bg));
            left.setBackgroundColor(getResources().getColor(R.color.suda_bg));
            right.setBackgroundColor(getResources().getColor(R.color.suda_bg));
            leftImage.setImageResource(R.drawable.red_back);
            centerTextView.setTextColor(getResources().getColor(R.color.actionbar_bg_normal));
            TextView rightTextView = (TextView) barView.findViewById(R.id.right_actionbar_text_base);
            rightTextView.setTextColor(getResources().getColor(R.color.actionbar_bg_normal));
        }
    }

    /**
     * Clears the breadcrumb and reloads the site root.
     */
    private View.OnClickListener indexListener=new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            folderList.clear();
            horizontalListViewAdapter.notifyDataSetChanged();
            currentFolder =null;
            changeItem();
        }
    };
    
    /**
     * Deletes the selected articles after a confirmation dialog. If any selected article has state
     * 3, the open folder must allow publishing, or the delete is refused.
     */
    private View.OnClickListener deleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            StringBuilder sb = new StringBuilder();
            List<FolderArticle> articles = new ArrayList<FolderArticle>();
            boolean hasNoLimit =false;
            for (int i = 0; i < data.size(); i++) {
                PublishArticleItem pa = data.get(i);
                if (pa.isSelected()) {
                    articles.add(pa.convert2FolderArticle());
                    sb.append(","+pa.getId());
                    
                    if(pa.getState()==3)
                        hasNoLimit = true;
                }
            }
            
            if (articles.size() == 0) {
                toast("请选择要删除的文章");
            } else if(!currentFolder.isCanPublish() && hasNoLimit){
                toast("无权限删除");
            }else{
                AlertDialogUtil.confirm(activity,new AlertDialogConfirmListener() {
                    
                    @Override
                    public void onConfirm() {
                        // The selection is collected again when the dialog is confirmed, so it
                        // reflects the rows at that moment.
                        StringBuilder sb = new StringBuilder();
                        List<FolderArticle> articles = new ArrayList<FolderArticle>();
                        for (int i = 0; i < data.size(); i++) {
                            PublishArticleItem pa = data.get(i);
                            if (pa.isSelected()) {
                                articles.add(pa.convert2FolderArticle());
                                sb.append(","+pa.getId());
                            }
                        }
                        deleteDataFromNet(sb.substring(1).toString(), articles);
                    }
                }, "您确认要删除文章吗，确认继续？");
            }
        }
    };

    private View.OnClickListener publishListener= new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            StringBuilder sb = getSelectedArticleIds();
            if (sb.length() == 0) 
                toast("请选择要发布的文章");
            else {
                // state is set before the request because updateArticleStateFromNet reads it for
                // the type parameter and again to pick the success message.
                state = SettingManager.STATE_UpdatePublish;
                updateArticleStateFromNet(sb.substring(1).toString());
            }
                
        }
    };
    private View.OnClickListener finalListener=new View.OnClickListener() {  //暂时没用上
        @Override
        public void onClick(View v) {
            StringBuilder sb = getSelectedArticleIds();
            if (sb.length() == 0) {
                toast("请选择要送审的文章");
            }else{
                state = SettingManager.STATE_UpdateFinal;
                updateArticleStateFromNet(sb.substring(1).toString());
            }
        }
    };
    
    private View.OnClickListener cancelPubListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            StringBuilder sb = getSelectedArticleIds();
            if (sb.length() == 0) {
                toast("请选择要取消发布的文章");
            }else{
                // Sends the selected ids with the cancel-publish update type.
                state = SettingManager.STATE_UpdateCancelPublish;
                updateArticleStateFromNet(sb.substring(1).toString());
            }
        }
    };
    
    
    /**
     * Opens the create screen without an article extra, for a new article in the open folder.
     */
    private View.OnClickListener addListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(PublishArticleActivity.this, PublishArticleCreateActivity.class);
            intent.putExtra(PublishArticleActivity.SITEID, currentSite.getId());
            intent.putExtra(PublishArticleActivity.FOLDER, currentFolder);
            startActivityForResult(intent, SettingManager.PublishArticleCreateActivity_ForResult);
        }
    };

    /**
     * 修改按钮事件
     */
    private View.OnClickListener editListener  =  new View.OnClickListener(){

        @Override
        public void onClick(View arg0) {
            // Exactly one selected article is required; editSelected holds the last selected row,
            // which is the only one when count is 1. An article in state 3 needs publish
            // permission in the open folder, and an article not marked as created in the app asks
            // for confirmation before the create screen opens.
            int count =0;
            for (int i = 0; i < data.size(); i++) {
                PublishArticleItem pa = data.get(i);
                if (pa.isSelected()) {
                    editSelected = pa.convert2FolderArticle();
                    count ++;
                }
            }
            if(count ==0)
                toast("请选择您要编辑的文章");
            else if(count >1)
                toast("您只能选择一篇文章进行编辑");
            else if(!currentFolder.isCanPublish() && editSelected.getState() ==3){
                toast("无权限修改");
            }else{
                if(!editSelected.isClientArticle()){
                    AlertDialogUtil.confirm(activity, new AlertDialogConfirmListener(){
    
                        @Override
                        public void onConfirm() {
                            startEditArticleActivity();
                        }
                    }, "此文章经由网页编辑，如果修改将导致格式变化，是否继续？");
                }else{
                    startEditArticleActivity();
                }
            }
        }
    };
    
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

            // List positions are one ahead of data indexes: position 1 is data index 0.
            PublishArticleItem pa = data.get(arg2 -1);

            // In edit mode a tap toggles the selection of article rows; folder rows ignore it.
            if (isShow) {
                if (!pa.isColumn()) {
                    pa.setSelected(!pa.isSelected());
                    publishArticleAdapter.notifyDataSetChanged();
                }
            } else {

                // Outside edit mode a folder row becomes the open folder and is pushed onto the
                // breadcrumb. If a folder with the same id is already on the path, the method
                // returns without pushing or reloading. An article row opens its detail screen.
                if (pa.isColumn()) {
                    currentFolder = pa.convert2Folder();
                    for (Folder folder : folderList) {
                        if (folder.getId() == currentFolder.getId()) {
                            return;
                        }
                    }
                    folderList.add(currentFolder);
                    horizontallistview.setSelection(folderList.size() - 1);
                    horizontalListViewAdapter.notifyDataSetChanged();
                    changeItem();
                } else {
                    Intent intent = new Intent(PublishArticleActivity.this, ArticleDetailSimpleActivity.class);
                    intent.putExtra(PublishArticleActivity.SITEID, currentSite.getId());
                    intent.putExtra("articleId", pa.getId());
                    startActivity(intent);
                }
            }
        }
    };

    /**
     * Opens the site picker; the chosen site returns through onActivityResult under
     * SelectSite_ForResult.
     */
    private View.OnClickListener titleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(PublishArticleActivity.this, ArticleSiteSelectActivity.class);
            intent.putExtra("from", "1");
            startActivityForResult(intent, SettingManager.SelectSite_ForResult);
            overridePendingTransition(R.anim.push_bottom_in, R.anim.hold);
        }
    };

    /**
     * Toggles edit mode. On entering, the action buttons are shown or hidden by the open folder's
     * permissions, and the adapter is notified so rows redraw for the new mode.
     */
    private View.OnClickListener rightListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            isShow = !isShow;
            if (isShow) {
                barView.updateRightTextView(true, "完成");
                editView.setVisibility(View.VISIBLE);
                setEditButtonShowOrHide();
            } else {
                barView.updateRightTextView(true, "编辑");
                editView.setVisibility(View.GONE);
            }
            publishArticleAdapter.notifyDataSetChanged();
        }
    };


    
    
    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startMainActivity();
        }
    };

   
    //返回上一级文件夹，已在顶层时关闭页面。
    private void startMainActivity() {
        // Moves up one breadcrumb level. With an empty path it closes the screen; with one entry
        // it returns to the root; otherwise the new last entry becomes the open folder, so [A, B]
        // becomes [A] and A is reloaded.
        if (folderList.size() == 0) {
            finish();
        } else if (folderList.size() == 1) {
            folderList.remove(folderList.size() - 1);
            horizontalListViewAdapter.notifyDataSetChanged();
            currentFolder =null;
            changeItem();
        } else {
            folderList.remove(folderList.size() - 1);
            horizontallistview.setSelection(folderList.size() - 1);
            horizontalListViewAdapter.notifyDataSetChanged();
            currentFolder = folderList.get(folderList.size() - 1);
            changeItem();
        }
    }
    
    @Override
    public void onBackPressed() {
        // Back leaves edit mode first; only when not editing does it move up a folder.
        if (isShow) {
            isShow = false;
            barView.updateRightTextView(true, "编辑");
            editView.setVisibility(View.GONE);
            publishArticleAdapter.notifyDataSetChanged();
        } else {
            startMainActivity();
        }
    }
        
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any successful result restarts paging from now and marks the next load as a rebuild.
        if (resultCode == RESULT_OK) {
            
           lastTimestamp = System.currentTimeMillis();
           isRefresh  = true;
            if (requestCode == SettingManager.SelectSite_ForResult) {//根据siteId，siteName更新界面
                // A missing intent or site name ends here, after the cursor and refresh flag have
                // already been reset.
                if (null == intent || null == intent.getExtras().getString("siteName"))
                    return;
                currentSite.setId(intent.getExtras().getLong("siteId"));
                currentSite.setSiteName(intent.getExtras().getString("siteName"));
                barView.updateCenterTextView(currentSite.getSiteName());
                folderList.clear();
                currentFolder =null;
                isShow= false;
                editView.setVisibility(View.GONE);
                horizontalListViewAdapter.notifyDataSetChanged();
                // A dialog appears only if one was created earlier and is not showing; until a
                // delete or state update has run, progressDialog is null and none is shown.
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog = ProgressDialog.show(PublishArticleActivity.this, "", "");
                    progressDialog.setCancelable(true);
                }
                initData();
           
            }
            //新增或编辑文章后更新面板数据。
            else if(requestCode == SettingManager.PublishArticleCreateActivity_ForResult){
                // After creating or editing, edit mode stays on and the folder is fetched again
                // from the server; isRefresh is true, so no lastArticleTime is sent.
                isShow = true;
                getDataFromNet(lastTimestamp);
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
      
    }
     
    /**
     * Deletes the comma-joined ids on the server. On success each matching row is removed from
     * data and the article from the database.
     */
    private void deleteDataFromNet(String selectIds, final List<FolderArticle> articles) {
        RequestParams params = new RequestParams();
        progressDialog = ProgressDialog.show(PublishArticleActivity.this, "", "");
        progressDialog.setCancelable(true);
        params.put("siteId", "" + currentSite.getId());
        params.put("selectedIds", selectIds);

        SeuHttpClient.getClient().post(Urls.DeleteArticle_URL, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers,Throwable throwable,JSONObject errorResponse) {
                if (progressDialog != null)
                    progressDialog.dismiss();
                render();
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response != null) {
                    try {
                        String info ="";
                        if (response.getString("result").equals("1")) {
                            info="删除成功";
                            for (FolderArticle article : articles) {
                                for (PublishArticleItem item : data) {
                                    // Breaking right after remove leaves the for-each loop before
                                    // its iterator runs again, which would otherwise throw
                                    // ConcurrentModificationException.
                                    if (item.getId() == article.getId()) {
                                        data.remove(item);
                                        break;
                                    }
                                }
                                getHelper().getFolderArticleDao().delete(article);
                            }
                            publishArticleAdapter.notifyDataSetChanged();
                            toast(info);
                        } else {
                            info = response.getString("reason");
                            SeuLogUtil.error(TAG,info);
                        }
                    } catch (JSONException e) {
                        SeuLogUtil.error(e);
                    } catch (SQLException e) {
                        SeuLogUtil.error(e);
                    }
                    // The dialog is closed whatever the reply said.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
                super.onSuccess(statusCode, headers, response);
            }
        });
    }

    /**
     * 更新文章状态
     * @param selectIds
     */
    private void updateArticleStateFromNet(String selectIds) {
        // Sends the selected ids and the update type held in state. The reply's data array gives
        // each changed article's new state and status, which are written to the matching row and
        // saved to the database.
        RequestParams params = new RequestParams();
        progressDialog = ProgressDialog.show(PublishArticleActivity.this, "", "");
        progressDialog.setCancelable(true);
        params.put("siteId", "" + currentSite.getId());
        params.put("selectedIds", selectIds);
        params.put("type", "" + state);
        SeuHttpClient.getClient().post(Urls.UpdateArticleState_URL, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers,Throwable throwable,JSONObject errorResponse) {
                if (progressDialog != null)
                    progressDialog.dismiss();
                render();
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response != null) {
                    try {
                        String info ="";
                        if (response.getString("result").equals("1")) {
                            JSONArray resultdata = response.getJSONArray("data");
                            for (int i = 0; i < resultdata.length(); i++) {
                                JSONObject object = resultdata.getJSONObject(i);
                                for (PublishArticleItem item : data) {
                                    if (!item.isColumn() && item.getId() == Long.parseLong(object.getString("id"))) {
                                        item.setState(object.getInt("state"));
                                        item.setStatus(object.getString("status"));
                                        try {
                                            getHelper().getFolderArticleDao().update(item.convert2FolderArticle());
                                        } catch (SQLException e) {
                                            e.printStackTrace();
                                            SeuLogUtil.error(e);
                                        }
                                        break;
                                    }
                                }
                            }
                            // STATE_UpdatePublish gets the publish message; every other type gets
                            // the cancel-publish message.
                            if (state == SettingManager.STATE_UpdatePublish) {
                                info = "发布文章成功";
                            } else {
                                info = "取消发布文章成功";
                            }
                            publishArticleAdapter.notifyDataSetChanged();
                            toast(info);
                        } else {
                            info = response.getString("reason");
                            SeuLogUtil.error(TAG,info);
                        }
                    } catch (JSONException e) {
                    	String info = "解析json数据失败";
                        SeuLogUtil.error(TAG,info);
                        SeuLogUtil.error(e);
                    } 
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
                super.onSuccess(statusCode, headers, response);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh goes straight to the server with the cursor at now. isRefreshing blocks
        // overlapping refreshes until render or a failure clears it; offline it only shows a toast
        // and stops the indicator.
        if (!isRefreshing) {
            isRefreshing = true;
            isRefresh  = true;
            try {
                if(NetWorkHelper.isNetworkAvailable(PublishArticleActivity.this)){
                    lastTimestamp = System.currentTimeMillis();
                    getDataFromNet(lastTimestamp);
                }else{
                    toast(getString(R.string.networkerror));
                    listView.stopRefresh();
                    isRefreshing = false;
                }
            } catch (Exception e) {
               e.printStackTrace();
               SeuLogUtil.error(e);
            }
        }
    }

    @Override
    public void onLoadMore() {
       // Load-more reads the next database page below lastTimestamp through initData. With
       // isRefresh false the rows are appended and folders are not read again.
       isRefresh = false;
       try {
           initData();
        } catch (Exception e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
    }
    
    /**
     * Resets the list for a newly opened folder or the root: clears rows, shows the loading
     * animation, re-enables load-more, leaves edit mode at the root, restarts the cursor at now
     * and starts InfoReadTask.
     */
    private void changeItem() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(PublishArticleActivity.this, "", "");
            progressDialog.setCancelable(true);
        }
        isRefresh=true;
        data.clear();
        publishArticleAdapter.notifyDataSetChanged();
        emptyView.setMovieResource(R.drawable.iportal_loading);
        try {
            listView.setPullLoadEnable(true);
            if (currentFolder == null){
                isShow= false;
                editView.setVisibility(View.GONE);
            }
            barView.updateRightTextView(currentFolder != null ? true:false, "编辑");
            lastTimestamp = System.currentTimeMillis();
            new InfoReadTask().execute(true);
        } catch (Exception e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
    }
    
    
    private void setEditButtonShowOrHide(){
            // Applies only when a folder is open in edit mode. Delete follows canDelete, publish
            // and cancel-publish both follow canPublish, and edit follows canEdit; the add button
            // is left as it is.
            if(currentFolder!=null && isShow){
                deleteBtn.setVisibility(currentFolder.isCanDelete()?View.VISIBLE:View.GONE);
                publishBtn.setVisibility(currentFolder.isCanPublish()?View.VISIBLE:View.GONE);
                cancelPubBtn.setVisibility(currentFolder.isCanPublish()?View.VISIBLE:View.GONE);
                article_edit.setVisibility(currentFolder.isCanEdit()?View.VISIBLE:View.GONE);
            }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the database helper and clears the field; getHelper would fetch a new one if
        // called afterwards.
        if (dbHelper != null) {
            dbHelper.close();
            dbHelper = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
       
    }   
}
