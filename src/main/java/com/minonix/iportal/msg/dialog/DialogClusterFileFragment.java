/*
 * Shows one group's file list and keeps download progress on its rows up to date. newInstance
 * stores the group path and name as arguments, and onCreate reads them back. onCreateView builds
 * the list, binds it to the shared files list through DialogClusterFileAdapter and starts a single
 * HTTP query. The reply replaces the contents of files in place, asks the adapter to redraw, and
 * switches the empty view to the no-data picture when nothing came back. Tapping a row opens
 * DialogFileDetailActivity for that file. While the fragment is resumed it listens to FileDownMngr
 * and updates the progress bar and label of any visible row tagged with the download path.
 */
package com.minonix.iportal.msg.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.loopj.android.http.RequestParams;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.SudyFragment;
import com.minonix.iportal.db.msg.GroupFile;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.service.download.FileDownMngr;
import com.minonix.iportal.service.xmpp.Address;
import com.minonix.iportal.util.ReflectUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.view.GifMovieView;
import com.minonix.iportal.view.xlistview.XListView;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群组文件列表界面fragment
 */

@NBSInstrumented
public class DialogClusterFileFragment extends SudyFragment {

    public NBSTraceUnit _nbs_trace;
    /**
     * Image the list shows while it has no rows. It starts as the loading animation and is swapped
     * for the no-data picture when a successful reply holds no files.
     */
    private GifMovieView emptyView;
    /**
     * Set in onAttach. It is the context for the adapter, the intents, the analytics calls and the
     * empty view.
     */
    private SudyActivity mCtx;
    private DialogClusterFileAdapter adapter;
    /**
     * The adapter reads this same list object, so the code changes it in place with clear and add
     * and never reassigns it. Pointing the field at a new list would leave the adapter showing the
     * old one.
     */
    private List<GroupFile> files = new ArrayList<GroupFile>();

    private XListView listView;
    /**
     * targetId and targetName belong to each instance. They are kept in the fragment's arguments
     * and read back in onCreate.
     */
    private String targetId;
    private String targetName;

    /**
     * Stores the path that Address derives from boxAddress, not boxAddress itself, as targetId.
     * That path is what the query sends as boxId.
     */
    public static DialogClusterFileFragment newInstance(String boxAddress, String targetName){
        DialogClusterFileFragment fragment = new DialogClusterFileFragment();
        Bundle args = new Bundle();
        args.putString("targetId", new Address(boxAddress).getPath());
        args.putString("targetName", targetName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must be a SudyActivity, otherwise this cast throws ClassCastException
        // when the fragment attaches.
        this.mCtx = (SudyActivity) activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        // A fragment created without newInstance has no arguments, so targetId and targetName stay
        // null and the query posts a null boxId.
        if (getArguments() != null) {
            targetId = getArguments().getString("targetId");
            targetName = getArguments().getString("targetName");
        }
        // Logs one analytics event each time the fragment is created, carrying the class name,
        // event id and a label.
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("className", "DialogClusterFileFragment");
        data.put("eventId", "clusterFileFt");
        data.put("value", "群组文件");
        MobclickAgent.onEventObject(mCtx, "clusterFileFt", data);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.minonix.iportal.msg.dialog.DialogClusterFileFragment", container);
        View rootView = inflater.inflate(R.layout.fragment_msg_file, container, false);
        listView = (XListView) rootView.findViewById(R.id.msg_group_notice_listview);
        // Pull-to-refresh and load-more are both off, so rows come only from the one query started
        // by initData.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);

        // The adapter is given the same files list the reply fills, so notifyDataSetChanged is
        // enough to show new data.
        adapter = new DialogClusterFileAdapter(mCtx, files);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long arg3) {
                // Subtracts one from the click position before indexing files. A click reported at
                // position 1 opens files[0], and position 3 opens files[2].
                GroupFile file = files.get(position-1);
                Intent intent = new Intent(mCtx, DialogFileDetailActivity.class);
                intent.putExtra("chatId", file.getFileId());
                // Passes the whole GroupFile as an extra, which requires GroupFile to be
                // Serializable or Parcelable. Its file id also goes under the key chatId.
                intent.putExtra("file", file);
                // The same request code is checked in onActivityResult to redraw the list when the
                // detail screen returns.
                startActivityForResult(intent, SettingManager.MsgTempFileDetailNormalActivity_FORRESULT);
            }
        });

        // Created before initData posts the request, so the reply can change this view's image.
        emptyView = SeuUtil.setListEmptyView(mCtx, listView, R.drawable.iportal_loading);

        initData();

        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.minonix.iportal.msg.dialog.DialogClusterFileFragment");
        return rootView;
    }

    private void initData() {
        httpQueryFiles();
    }

    /**
     * 获取小组文件列表
     */
     private void httpQueryFiles() {

        // Asks for the files of targetId with beginIndex 0 and count 0. These are fixed values,
        // since paging is switched off.
        RequestParams params = new RequestParams();
        params.put("boxId", targetId);
        params.put("beginIndex", 0);
        params.put("count", 0);
        // The post is asynchronous. This method returns at once, and files changes only later,
        // inside onSuccess.
        SeuHttpClient.getClient().post(Urls.GROUP_QUERY_FILE_LIST_URL, params,
                new SudyJsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        // The list is cleared only once a successful reply's data is read, so a
                        // null body or a result other than "1" keeps the current files.
                        if (response != null) {
                            try {
                                if (response.getString("result").equals("1")) {//1成功，0失败
                                   JSONArray array = response.getJSONArray("data");
                                    files.clear();
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject dataJson =  array.getJSONObject(i);
                                        // Writes each element of data back to JSON text and maps
                                        // it into a GroupFile through ReflectUtil. The files are
                                        // added in the server's order.
                                        GroupFile file = ReflectUtil.fromJsonString(!(dataJson instanceof JSONObject)
                                                ? dataJson.toString()
                                                : NBSJSONObjectInstrumentation.toString(dataJson),
                                                GroupFile.class);
                                        files.add(file);
                                    }

                                    // An empty but successful reply replaces the loading animation
                                    // with the no-data picture. A non-empty reply leaves the image
                                    // as it is.
                                    if (files.size() == 0 ) {
                                        emptyView.setMovieResource(R.drawable.no_data);
                                    }

                                    adapter.notifyDataSetChanged();
                                } else {
                                    // Any result other than "1" only logs the reason field. If
                                    // that field is missing, getString throws JSONException, which
                                    // the catch below handles.
                                    SeuLogUtil.error(DialogClusterFileFragment.this.TAG,response.getString("reason"));
                                }
                            } catch (JSONException e) {

                                // If parsing fails inside the loop, files has already been cleared
                                // and holds only the elements read before the failure. With three
                                // elements and a bad second one, the redraw shows one file.
                                SeuLogUtil.error(e);
                                adapter.notifyDataSetChanged();
                            }
                        }
                        // The base handler runs after the list has been updated, including for a
                        // null body.
                        super.onSuccess(statusCode, headers, response);

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        // A failed request only goes to the base handler. The list and the loading
                        // image stay as they were.
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                    }
                });
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.minonix.iportal.msg.dialog.DialogClusterFileFragment");
        super.onResume();
        MobclickAgent.onPageStart("DialogClusterFileFragment");
        // Registered in onResume and removed in onPause. Progress callbacks therefore reach this
        // fragment only while it is resumed, and each resume adds the listener once.
        FileDownMngr.getInstance().addListenner(progressChange);
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "com.minonix.iportal.msg.dialog.DialogClusterFileFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
        MobclickAgent.onPageEnd("DialogClusterFileFragment");
        FileDownMngr.getInstance().removeListenner(progressChange);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code for the detail request just redraws the current rows. Nothing is queried
        // again.
        if (requestCode == SettingManager.MsgTempFileDetailNormalActivity_FORRESULT) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(),
                "com.minonix.iportal.msg.dialog.DialogClusterFileFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(),
                "com.minonix.iportal.msg.dialog.DialogClusterFileFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Finds rows by view tag instead of by position. A download whose row is off screen, or not
     * shown at all, finds no view and is skipped.
     */
    FileDownMngr.ProgressChange progressChange = new FileDownMngr.ProgressChange() {
        @Override
        public void onSuccess(String path) {
            // The progress bar is tagged with the download path itself. On success it is hidden if
            // it is still on screen.
            ProgressBar progressBar = (ProgressBar) listView.findViewWithTag(path);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onProgressChange(String path, int progress) {
            ProgressBar progressBar = (ProgressBar) listView.findViewWithTag(path);
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
                // Progress is passed straight to setProgress, so it must fit the bar's range.
                progressBar.setProgress(progress);
            }
            // The label tagged path + "_file" is switched to the cancel text on every progress
            // update, not only the first.
            TextView textView = (TextView) listView.findViewWithTag(path + "_file");
            if (textView != null) {
                textView.setText("取消");
            }
        }

        @Override
        public void onFailure(String path) {
            // Shows the same connection-failure toast for every path. The row views are not reset.
            toast("无法连接到服务器，下载失败");
        }
    };
}
