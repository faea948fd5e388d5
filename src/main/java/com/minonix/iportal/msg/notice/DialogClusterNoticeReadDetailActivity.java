/*
 * Shows, in two tabs, which members of a box have read a notice. onCreate sets tabs with counts of
 * 0 and an empty list, then one request fetches the reader ids. splitMembers reads the box's
 * stored members ordered by pinyin and puts each into the read or unread list, then rebuilds the
 * tab titles with the counts and refreshes the adapter. The adapter always draws the list that
 * shown points to, so switching tabs only repoints shown.
 */
package com.minonix.iportal.msg.notice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.msg.ClusterMember;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.ShowHeadUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.comTabView.OnTabSelectListener;
import com.minonix.iportal.util.comTabView.SkinSegmentTabLayout;

import cz.msebera.android.httpclient.Header;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Who has read a group notice (extras boxId, noticeId): the members of the box (t_m_cluster_member,
 * stored when the group chat opens) split by the notice's readers (GROUP_QUERY_NOTICE_DETAIL_URL
 * with format=json, data.readers = user ids) into the tabs unread and read.
 */
public class DialogClusterNoticeReadDetailActivity extends SudyActivity {

    private String boxId;
    private String noticeId;
    /**
     * Both lists are cleared and refilled in place, so shown keeps pointing at a live list after
     * each split.
     */
    private final List<ClusterMember> unreadMembers = new ArrayList<ClusterMember>();
    private final List<ClusterMember> readMembers = new ArrayList<ClusterMember>();
    /**
     * Starts at the unread list, matching tab 0.
     */
    private List<ClusterMember> shown = unreadMembers;
    private SkinSegmentTabLayout tabLayout;
    private MemberAdapter adapter;

    @Override
    protected void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_msg_group_notice_read);
    }

    @Override
    protected void initWidght() {
        super.initWidght();
        setTitleBack(true, 0);
        setTitleName("阅读情况");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boxId = getIntent().getStringExtra("boxId");
        noticeId = getIntent().getStringExtra("noticeId");
        tabLayout = (SkinSegmentTabLayout) findViewById(R.id.notice_read_tab);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Position 0 is unread and 1 is read, the order showTabs uses.
                shown = position == 0 ? unreadMembers : readMembers;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
        // Runs before any data arrives, so the titles start with counts of 0.
        showTabs();
        ListView listView = (ListView) findViewById(R.id.notice_read_listview);
        // The tab listener uses adapter only on a tap, and by then it has been set here.
        adapter = new MemberAdapter();
        listView.setAdapter(adapter);
        httpQueryReaders();
    }

    private void showTabs() {
        tabLayout.setTabData(new String[]{"未读(" + unreadMembers.size() + ")", "已读(" + readMembers.size() + ")"});
    }

    private void httpQueryReaders() {
        RequestParams params = new RequestParams();
        params.put("boxId", boxId);
        params.put("noticeId", noticeId);
        params.put("format", "json");
        SeuHttpClient.getClient().post(Urls.GROUP_QUERY_NOTICE_DETAIL_URL, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response != null) {
                    try {
                        if (response.getString("result").equals("1")) {
                            JSONArray readers = response.getJSONObject("data").optJSONArray("readers");
                            Set<String> readerIds = new HashSet<String>();
                            // A missing readers array leaves the set empty, so every member counts
                            // as unread.
                            for (int i = 0; readers != null && i < readers.length(); i++) {
                                String id = readers.getString(i);
                                // Text after the first colon is kept, so "u:7" and plain "7" both
                                // give 7, matching member userIds, which are stored without a
                                // prefix.
                                readerIds.add(id.substring(id.indexOf(':') + 1));
                            }
                            // Only a successful answer splits; otherwise the lists stay empty and
                            // both counts stay 0.
                            splitMembers(readerIds);
                        } else {
                            SeuLogUtil.error(TAG, response.getString("reason"));
                        }
                    } catch (JSONException e) {
                        SeuLogUtil.error(e);
                    }
                }
                super.onSuccess(statusCode, headers, response);
            }
        });
    }

    private void splitMembers(Set<String> readerIds) {
        unreadMembers.clear();
        readMembers.clear();
        try {
            for (ClusterMember member : DBHelper.getInstance(this).getClusterMemberDao().queryBuilder()
                    .orderBy("pinyin", true).where().eq("boxId", boxId).query()) {
                (readerIds.contains(member.getUserId()) ? readMembers : unreadMembers).add(member);
            }
        } catch (SQLException e) {
            // A database error keeps the members added before it, and the counts below reflect
            // only those.
            SeuLogUtil.error(e);
        }
        // Tab data is set again for the new counts: 30 members with 12 of them among the reader
        // ids give unread 18 and read 12.
        showTabs();
        adapter.notifyDataSetChanged();
    }

    private class MemberAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return shown.size();
        }

        @Override
        public Object getItem(int position) {
            return shown.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(DialogClusterNoticeReadDetailActivity.this)
                        .inflate(R.layout.item_msg_friendmanage, parent, false);
            }
            ClusterMember member = shown.get(position);
            // The row layout has a select button, which is hidden here.
            convertView.findViewById(R.id.selectButton).setVisibility(View.GONE);
            ((TextView) convertView.findViewById(R.id.friend_name)).setText(member.getUserName());
            ShowHeadUtil.getInstance(DialogClusterNoticeReadDetailActivity.this).showListHead(null,
                    (ImageView) convertView.findViewById(R.id.friend_img), Long.parseLong(member.getUserId()));
            return convertView;
        }
    }
}
