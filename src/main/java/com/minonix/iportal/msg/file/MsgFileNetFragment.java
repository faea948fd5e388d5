/*
 * Shows the current user's chat files for one category tab in an expandable list. The 文档 tab
 * groups files by office format (WORD, EXCEL, PPT, PDF), and every other tab groups them by age
 * (今天 through 两个月前). initData maps the tab name to a file type, rebuilds the fixed group list,
 * queries the local FileItem table newest first, distributes the rows into groups and drops the
 * empty ones. On the 全部 tab, the first view creation also posts to the server, upserts every
 * returned record into the same table and runs initData again. Delete events rebuild the list,
 * while edit events and download progress only redraw it.
 */
package com.minonix.iportal.msg.file;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.loopj.android.http.RequestParams;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.SudyFragment;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.msg.FileItem;
import com.minonix.iportal.db.msg.FileSortItem;
import com.minonix.iportal.event.MsgFilesDeleteEvent;
import com.minonix.iportal.event.MsgFilesEditEvent;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.service.download.FileDownMngr;
import com.minonix.iportal.util.DateUtil;
import com.minonix.iportal.util.FileUtil;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.SeuUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.view.GifMovieView;

import cz.msebera.android.httpclient.Header;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
@NBSInstrumented
public class MsgFileNetFragment extends SudyFragment {
    public NBSTraceUnit _nbs_trace;
    private DBHelper dbHelper;
    private String sortName = "全部";// 文件类型
    /**
     * Set by initData from sortName. An empty string means no type filter and is used for the 全部
     * tab; the field stays null until initData runs.
     */
    private String fileType = null;
    /**
     * Set to true only for the 图片 tab and passed to each new adapter, which then shows that tab's
     * files in a grid instead of a list.
     */
    private boolean isPicFile = false;
    private SudyActivity mCtx;
    private ExpandableListView mLvFile;
    private GifMovieView emptyView;
    public MsgFileNetSortAdapter fileSortAdapter;
    /**
     * Shared by reference with the adapter, so initData clears and refills this same list object
     * before notifying it.
     */
    public ArrayList<FileSortItem> fileSortList = new ArrayList<FileSortItem>();
    /**
     * Replaced by each query result. When the query throws, it keeps the cleared empty list, which
     * leaves every group empty and shows no_content.
     */
    private List<FileItem> fileItemList = new ArrayList<FileItem>();
    private Dao<FileItem, String> msgFilesDao;
    /**
     * Maps an office group name to its comma-separated extensions. initFileSortList fills it only
     * for the 文档 tab, and initData's office grouping reads it.
     */
    Map<String, String> map = new HashMap<String, String>();
    /**
     * Lives on the fragment rather than on the view, so a recreated view of the same fragment
     * instance does not fetch from the server again.
     */
    private boolean remoteRequest = false;

    /**
     * Lazily caches the helper instance. It needs mCtx, so it can only be called after onAttach.
     */
    private DBHelper getHelper() {
        if (dbHelper == null) {
            dbHelper = DBHelper.getInstance(mCtx);
        }
        return dbHelper;
    }


    /**
     * Stores the tab name both in the field and in the arguments bundle, so onCreate can restore
     * it when the fragment is recreated without going through this factory.
     */
    public static MsgFileNetFragment newInstance(String sortName) {
        final MsgFileNetFragment f = new MsgFileNetFragment();
        f.sortName = sortName;
        Bundle args = new Bundle();
        args.putString("sortName", sortName);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be a SudyActivity. mCtx feeds the database helper, the
        // adapters and the runOnUiThread calls.
        mCtx = (SudyActivity) activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey("sortName")) {
            sortName = getArguments().getString("sortName");
        }
        // This registration pairs with the unregister in onDestroy, so the edit and delete
        // subscribers below receive events for the whole fragment lifetime.
        EventBus.getDefault().register(this);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.minonix.iportal.msg.file.MsgFileNetFragment", container);
        View view = inflater.inflate(R.layout.activity_msg_wordfile, null);
        initViews(view);
        // Every view creation reads the local database. Only the "全部" tab also fetches from the
        // server, and only on its first view creation.
        nativeRequest();
        if (!remoteRequest && sortName.equals("全部")){
            remoteRequest = true;
            remoteRequest();
        }
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.minonix.iportal.msg.file.MsgFileNetFragment");
        return view;
    }

    private void remoteRequest(){
        getMsgDataFromNet();
    }

    private void nativeRequest(){
        initData();
    }

    private void initViews(View view) {
        mLvFile = (ExpandableListView) view.findViewById(R.id.elv_file_view);
        // The empty view starts with a loading animation, and initData swaps it to no_content when
        // no group survives filtering.
        emptyView = SeuUtil.setListEmptyView(mCtx, mLvFile, R.drawable.file_loading);
        mLvFile.setGroupIndicator(null);
    }

    private void initData() {
        fileSortList.clear();
        fileItemList.clear();

        // A null tab name falls back to the document tab.
        if (sortName == null){
            sortName = "文档";
        }
        if (sortName.equals("文档")) {
            fileType = FileUtil.OFFICE_FILE_TYPE;
        } else if (sortName.equals("视频")) {
            fileType = FileUtil.VEDIO_FILE_TYPE;
        } else if (sortName.equals("图片")) {
            isPicFile = true;
            fileType = FileUtil.PICTURE_FILE_TYPE;
        } else if (sortName.equals("音乐")) {
            fileType = FileUtil.AUDIO_FILE_TYPE;
        } else if (sortName.equals("全部")){
            fileType = "";
        }
        // A fresh adapter is built on every call so it picks up the current isPicFile.
        // initFileSortList must run after fileType is set, because it branches on it.
        fileSortAdapter = new MsgFileNetSortAdapter(mCtx, fileSortList, isPicFile);
        mLvFile.setAdapter(fileSortAdapter);
        initFileSortList();

        try {
            // The DAO is cached in msgFilesDao. The server callback fetches it again before
            // writing.
            msgFilesDao = getHelper().getFileItemDao();
            QueryBuilder<FileItem, String> queryBuilder = msgFilesDao.queryBuilder();
            String myId = "u:"+SeuMobileUtil.getCurrentUserId();
            // For 全部, only the owner filter applies. Both queries sort by timeStamp descending, so
            // files inside each group stay newest first.
            if (!fileType.equals("")){
                fileItemList = queryBuilder.orderBy("timeStamp", false).where().eq("fileType", fileType).and().eq("myId",myId).query();
            } else {
                fileItemList = queryBuilder.orderBy("timeStamp", false).where().eq("myId",myId).query();
            }
        } catch (SQLException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
        // Office grouping checks whether the lowercased format appears in the group's extension
        // string using String.contains. For example, format DOCX becomes docx, which is found in
        // doc,docx, so the file joins WORD; pdf is found only in the PDF entry.
        if (fileType.equals(FileUtil.OFFICE_FILE_TYPE)) {
            for (FileSortItem item : fileSortList) {
                for (FileItem fileItem : fileItemList) {
                    if (map.get(item.getSortName()).contains(
                            fileItem.getChatDocument().getFile().getFormat().toLowerCase())) {
                        item.getFileList().add(fileItem);
                    }
                }
            }
            // Groups that received no file are removed, so the list shows only categories that
            // have files.
            Iterator<FileSortItem> it = fileSortList.iterator();
            while (it.hasNext()) {
                FileSortItem item = it.next();
                if (item.getFileList().size() == 0) {
                    it.remove();
                }
            }
        } else {
            // Other tabs bucket each file by the label DateUtil.dataUtil returns for its timestamp
            // relative to the current time. A file is added only when that label equals one of the
            // six group names, so a file with any other label appears in no group.
            for (FileSortItem item : fileSortList) {
                item.getSortName();
                for (FileItem fileItem : fileItemList) {
                    String sortTime = DateUtil.dataUtil(fileItem.getTimeStamp(),
                            new Date().getTime());
                    if (item.getSortName().equals(sortTime)) {
                        item.getFileList().add(fileItem);
                    }
                }
            }
            Iterator<FileSortItem> it = fileSortList.iterator();
            while (it.hasNext()) {
                FileSortItem item = it.next();
                if (item.getFileList().size() == 0) {
                    it.remove();
                }
            }
        }
        // The empty view changes only when every group was removed.
        if (fileSortList.size() == 0){
            emptyView.setMovieResource(R.drawable.no_content);
        }
        fileSortAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the empty groups in display order. Office group names double as keys into map, and
     * date group names are the labels compared with DateUtil.dataUtil's result. Repeat calls
     * overwrite the same map entries with the same values, so nothing accumulates there.
     */
    private void initFileSortList() {
        if (fileType.equals(FileUtil.OFFICE_FILE_TYPE)) {
            FileSortItem item1 = new FileSortItem();
            item1.setSortName("WORD");
            item1.setFileList(new ArrayList<FileItem>());
            fileSortList.add(item1);
            FileSortItem item2 = new FileSortItem();
            item2.setSortName("EXCEL");
            item2.setFileList(new ArrayList<FileItem>());
            fileSortList.add(item2);
            FileSortItem item3 = new FileSortItem();
            item3.setSortName("PPT");
            item3.setFileList(new ArrayList<FileItem>());
            fileSortList.add(item3);
            FileSortItem item4 = new FileSortItem();
            item4.setSortName("PDF");
            item4.setFileList(new ArrayList<FileItem>());
            fileSortList.add(item4);
            map.put("WORD", "doc,docx");
            map.put("EXCEL", "xls,xlsx");
            map.put("PPT", "ppt,pptx");
            map.put("PDF", "pdf");
        } else {
            FileSortItem item1 = new FileSortItem();
            item1.setSortName("今天");
            item1.setFileList(new ArrayList<FileItem>());
            fileSortList.add(item1);
            FileSortItem item2 = new FileSortItem();
            item2.setSortName("昨天");
            item2.setFileList(new ArrayList<FileItem>());
            fileSortList.add(item2);
            FileSortItem item3 = new FileSortItem();
            item3.setSortName("一周内");
            item3.setFileList(new ArrayList<FileItem>());
            fileSortList.add(item3);
            FileSortItem item4 = new FileSortItem();
            item4.setSortName("一周前");
            item4.setFileList(new ArrayList<FileItem>());
            fileSortList.add(item4);
            FileSortItem item5 = new FileSortItem();
            item5.setSortName("一个月前");
            item5.setFileList(new ArrayList<FileItem>());
            fileSortList.add(item5);
            FileSortItem item6 = new FileSortItem();
            item6.setSortName("两个月前");
            item6.setFileList(new ArrayList<FileItem>());
            fileSortList.add(item6);
        }
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.minonix.iportal.msg.file.MsgFileNetFragment");
        super.onResume();
        // The download listener is attached only while the fragment is resumed and is removed in
        // onPause. The refresh redraws rows whose download state may have changed in the meantime.
        FileDownMngr.getInstance().addListenner(pcListener);
        if (fileSortAdapter != null) {
            fileSortAdapter.notifyDataSetChanged();
        }
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "com.minonix.iportal.msg.file.MsgFileNetFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
        FileDownMngr.getInstance().removeListenner(pcListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Redraws the list without querying again, and only when MsgFileSelectActivity.fromType is 2;
     * the refresh is posted through runOnUiThread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final MsgFilesEditEvent event) {
        mCtx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (MsgFileSelectActivity.fromType == 2){
                    if (fileSortAdapter!=null){
                        fileSortAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    // 从服务器获取数据
    private void getMsgDataFromNet() {
        // Requests the owner's document list from index 0 with count 0. The owner id uses the same
        // "u:" plus user id form as the local query.
        RequestParams params = new RequestParams();
        params.put("ownerId", "u:" + SeuMobileUtil.getCurrentUserId());
        params.put("beginIndex", 0);
        params.put("count", 0);
        // The handler reads the database and rebuilds the groups only when the response's result
        // is the string 1.
        SeuHttpClient.getClient().post(Urls.QUERY_DOCUMENT_LIST_URL, params,
                new SudyJsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable,
                                          JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);
                    }

                    @SuppressLint("SimpleDateFormat")
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        if (response != null) {
                            try {
                                // Any other result is only logged with the server's reason, and
                                // the list keeps showing its local data.
                                if (response.getString("result").equals("1")) {
                                    JSONArray array = response
                                            .getJSONArray("data");
                                    // Records are collected first and written afterwards, so a
                                    // JSONException on any element aborts the whole batch before
                                    // anything is saved.
                                    List<FileItem> list = new ArrayList<FileItem>();
                                    for (int i = 0; i < array.length(); i++) {
                                        FileItem fileItem = new FileItem();
                                        JSONObject itemJson = array
                                                .getJSONObject(i);
                                        fileItem.setContent(itemJson
                                                .getString("content"));
                                        if (itemJson.has("attributes")) {
                                            fileItem.setAttributes(itemJson
                                                    .getString("attributes"));
                                        }
                                        // timeStamp arrives as a string and is parsed into the
                                        // long that initData sorts and buckets on.
                                        fileItem.setTimeStamp(Long
                                                .parseLong(itemJson
                                                        .getString("timeStamp")));
                                        // messageId becomes the key of the Dao, so the
                                        // createOrUpdate below replaces a row already stored for
                                        // the same message instead of adding a second one.
                                        fileItem.setId(itemJson
                                                .getString("messageId"));
                                        // Type and size are computed from the chat document's file
                                        // format and size. The stored type is what each tab's
                                        // local query filters on.
                                        fileItem.setFileType(FileUtil
                                                .fileTypeByPostFix(fileItem
                                                        .getChatDocument()
                                                        .getFile().getFormat()));
                                        fileItem.setFileSize(FileUtil
                                                .changeBtoKb(fileItem
                                                        .getChatDocument()
                                                        .getFile().getSize()));
                                        // An inout of 0 takes myId from toUserId and the chatter
                                        // from fromUserId, with the name from fromName. Any other
                                        // value swaps the two ids and reads the name from
                                        // toUserName instead.
                                        int inOut = Integer.parseInt(itemJson
                                                .getString("inout"));
                                        fileItem.setInOut(inOut);
                                        if (inOut == 0) {
                                            fileItem.setMyId(itemJson
                                                    .getString("toUserId"));
                                            fileItem.setChatterId(itemJson
                                                    .getString("fromUserId"));
                                            if (itemJson.has("fromName")) {
                                                fileItem.setChatterName(itemJson
                                                        .getString("fromName"));
                                            }
                                        } else {
                                            fileItem.setMyId(itemJson
                                                    .getString("fromUserId"));
                                            fileItem.setChatterId(itemJson
                                                    .getString("toUserId"));
                                            if (itemJson.has("toUserName")) {
                                                fileItem.setChatterName(itemJson
                                                        .getString("toUserName"));
                                            }
                                        }
                                        fileItem.setNet(true);
                                        list.add(fileItem);
                                    }
                                    try {
                                        msgFilesDao = getHelper()
                                                .getFileItemDao();
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                        SeuLogUtil.error(e);
                                    }
                                    // Each row is upserted separately, so a failed write is logged
                                    // and the remaining rows are still saved.
                                    for (FileItem fileItem : list) {
                                        try {
                                            msgFilesDao
                                                    .createOrUpdate(fileItem);
                                        } catch (SQLException e) {
                                            e.printStackTrace();
                                            SeuLogUtil.error(e);
                                        }
                                    }
                                    // Runs initData again so the groups are rebuilt from the
                                    // table, now including the server rows.
                                    nativeRequest();
                                } else {
                                    SeuLogUtil.error(TAG,
                                            response.getString("reason"));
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MsgFilesDeleteEvent event) {
        mCtx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A deletion changes the stored rows, so the grouping is queried and rebuilt
                // rather than just redrawn.
                initData();
            }
        });
    }

    /**
     * Views are found by tag inside the expandable list: the progress bar by the download URL, and
     * the open button by the URL plus _fileOpen. When no row for that URL is on screen, both
     * lookups return null and that part of the update is skipped.
     */
    FileDownMngr.ProgressChange pcListener = new FileDownMngr.ProgressChange() {

        @Override
        public void onSuccess(String downloadUrl) {
            ProgressBar download_progress = (ProgressBar) mLvFile
                    .findViewWithTag(downloadUrl);
            if (download_progress != null) {
                download_progress.setVisibility(View.GONE);
            }

            // After the bar is hidden, the redraw rebinds the visible rows.
            if (fileSortAdapter != null) {
                fileSortAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onProgressChange(String downloadUrl, int percent) {
            ProgressBar download_progress = (ProgressBar) mLvFile
                    .findViewWithTag(downloadUrl);
            TextView tv_fileOpen = (TextView) mLvFile
                    .findViewWithTag(downloadUrl + "_fileOpen");

            if (download_progress != null) {
                download_progress.setVisibility(View.VISIBLE);
                download_progress.setProgress(percent);
            }
            if (tv_fileOpen != null) {
                tv_fileOpen.setText("取消");
            }
        }

        @Override
        public void onFailure(String downloadUrl) {
            // Only a toast is shown; the progress bar and the button text are left as they were.
            toast("无法连接到服务器，下载失败");
        }
    };

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(),
                "com.minonix.iportal.msg.file.MsgFileNetFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(),
                "com.minonix.iportal.msg.file.MsgFileNetFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
