/*
 * Lets the user search for a place by name and returns the chosen place to the caller. Each edit
 * that leaves non-blank trimmed text starts a new asynchronous AMap POI query, restricted by the
 * "currentCode" extra. onPoiSearched turns the first page of hits into ChatPosition objects in
 * pois, the list shared with the adapter, and then refreshes the ListView. Tapping a row sends
 * that ChatPosition back under "currentPoi" with RESULT_OK and finishes the activity. The clear
 * button empties both the text and the list.
 */
package com.minonix.iportal.msg.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.msg.content.ChatPosition;
import com.minonix.iportal.util.SeuUtil;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class DialogMapSearchActivity extends SudyActivity implements
        PoiSearch.OnPoiSearchListener{
    public NBSTraceUnit _nbs_trace;

    /**
     * The most recent query; onPoiSearched ignores results whose query does not equal it.
     */
    private PoiSearch.Query query;
    private PoiSearch poiSearch;

    /**
     * Backs the adapter directly, so every change here must be followed by
     * adapter.notifyDataSetChanged() for the ListView to redraw.
     */
    private List<ChatPosition> pois = new ArrayList<>();
    private PoiAdapter adapter;
    private String currentCode;
    /**
     * doSearchQuery always resets this to 0 and nothing else changes it, so only the first page is
     * ever requested.
     */
    private int currentPage = 0;
    private EditText searchEditText;
    private ImageView backView;
    private ListView listView;
    private LinearLayout clearButton;
    private TextView emptyView;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_map_search);
        // City value passed as the third argument of each query; getStringExtra gives null when
        // the caller did not set it.
        currentCode = getIntent().getStringExtra("currentCode");
        searchEditText = (EditText) findViewById(R.id.search_editText);
        listView = (ListView) findViewById(R.id.list);
        LinearLayout searchView = (LinearLayout) findViewById(R.id.activity_dialog_map_search);
        adapter = new PoiAdapter(this, pois);
        listView.setAdapter(adapter);
        backView = (ImageView) findViewById(R.id.cancel_search_img);
        backView.setOnClickListener(backListener);
        // This listener is registered before clearButton is assigned below. That works because
        // afterTextChanged only runs on later edits, after onCreate has finished.
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Visibility follows the raw text, so a box holding only spaces shows the clear
                // button, but after the trim below it runs no search.
                if (s.toString().length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
                String newText = searchEditText.getText().toString().trim();
                // Clearing the box to empty only hides the button; the old results stay until the
                // clear button is pressed.
                if (newText != null && newText.length() > 0) {
                    try {
                        // 开始搜索
                        doSearchQuery(newText);
                    } catch (AMapException e) {
                        // A query that cannot be built is only printed, and the list keeps its old
                        // contents.
                        e.printStackTrace();
                    }
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                // position indexes straight into pois, the same list the adapter displays.
                ChatPosition chatPosition = pois.get(position);
                Intent intent = new Intent();
                // ChatPosition can go into the intent as an extra only because it is Serializable
                // or Parcelable.
                intent.putExtra("currentPoi", chatPosition);
                setResult(RESULT_OK, intent);
                finish();
                NBSActionInstrumentation.onItemClickExit();
            }
        });
        //设置搜索空的显示
        emptyView = (TextView) findViewById(R.id.empty_friend_search);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Finishing without setResult leaves the result as RESULT_CANCELED, so the caller
                // gets no position.
                finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        //清除图标
        clearButton = (LinearLayout) findViewById(R.id.clear_sc);
        clearButton.setOnClickListener(clearListener);
        clearButton.setVisibility(View.GONE);
        SeuUtil.setListEmptyView(getApplicationContext(), listView, R.drawable.no_person);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * 清空输入文字
     */
    private View.OnClickListener clearListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            // Setting empty text fires afterTextChanged, which hides the button and starts no
            // search because the trimmed text is empty.
            searchEditText.setText("");
            pois.clear();
            adapter.notifyDataSetChanged();
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * 开始进行poi搜索
     */
    protected void doSearchQuery(String newText) throws AMapException {
        // Every new query restarts at page 0 with 10 results per page, an empty category string,
        // and currentCode as the city.
        currentPage = 0;
        query = new PoiSearch.Query(newText, "", currentCode);
        query.setPageSize(10);
        query.setPageNum(currentPage);// 设置查第一页

        // A fresh PoiSearch runs for each edit, and replacing query above is what lets stale
        // answers be dropped: after typing "a" then "ab", two requests are in flight, and if the
        // "a" reply comes last its query no longer equals query, so it is ignored.
        poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    @Override
    public void onPoiItemSearched(PoiItem item, int rCode) {

    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // Only code 0 counts as success here; any other code shows a toast and leaves the list
        // unchanged.
        if (rCode == 0) {
            //错误码为0，代表搜索结果有效，但不代表结果非空
            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                // A reply for an older query falls through silently, with no toast and no list
                // change.
                if (result.getQuery().equals(query)) {// 是否是同一条
                    // A matching reply with no hits shows a toast but keeps the previous results
                    // on screen.
                    if (result.getPois() != null && result.getPois().size() > 0) {
                        pois.clear();
                        if (result.getPois() != null) {// 如果poiitems不为空
                            for (PoiItem poiItem : result.getPois()) {
                                ChatPosition chatPosition = new ChatPosition();
                                chatPosition.setName(poiItem.getTitle());
                                chatPosition.setAddress(poiItem.getSnippet());
                                // Longitude goes into X and latitude into Y;
                                // DialogMapDetailActivity reads them back in that order.
                                chatPosition.setX(poiItem.getLatLonPoint().getLongitude());
                                chatPosition.setY(poiItem.getLatLonPoint().getLatitude());
                                pois.add(chatPosition);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        toast("无结果");
                    }
                }
            } else {// 无结果
                toast("无结果");
            }
        } else {// 搜索服务调用出现问题
            // Codes 27 and 32 get their own messages; any other code is shown with its number
            // appended.
            if (rCode == 27) {
                toast("网络问题");
            } else if (rCode == 32) {
                toast("key问题");

            } else {
                toast("其他" + rCode);
            }
        }
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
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
