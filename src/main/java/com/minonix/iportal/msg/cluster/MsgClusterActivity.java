/*
 * Lists the current user's message boxes as groups. onCreate first fills the list from the local
 * Cluster table. It then asks the server for the full box list, rewrites that table and its member
 * rows through saveBox, deletes local boxes missing from the answer, and re-reads the table. The
 * field clusters is shared by readLocal, the click listener and ClusterListAdapter, so every
 * change to it is followed by notifyDataSetChanged. saveBox is public and static so the group chat
 * screen can store a single box by the same rules.
 */
package com.minonix.iportal.msg.cluster;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.loopj.android.http.RequestParams;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.app.cluster.Cluster;
import com.minonix.iportal.db.msg.Chat;
import com.minonix.iportal.db.msg.ClusterMember;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.msg.dialog.DialogClusterActivity;
import com.minonix.iportal.service.xmpp.Address;
import com.minonix.iportal.util.AlertDialogConfirmListener;
import com.minonix.iportal.util.AlertDialogUtil;
import com.minonix.iportal.util.ImageUtil;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.Urls;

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
 * My groups: the message boxes of the current user (GET_MESSAGE_BOX_URL without boxId), kept in
 * t_m_cluster with their members in t_m_cluster_member; offline the stored ones are shown. A tap
 * opens the group chat. With the extra refChat (forwarding a chat) the user first confirms sending
 * it to the group.
 */
public class MsgClusterActivity extends SudyActivity {

    /**
     * Backing list of the adapter; its indexes are the list view's positions, so the click
     * listener indexes it directly.
     */
    private final List<Cluster> clusters = new ArrayList<Cluster>();
    private ClusterListAdapter adapter;
    private TextView emptyView;
    /**
     * Chat being forwarded, or null when the user is only browsing; when set, every tap asks for
     * confirmation and the chat is passed on to the group screen.
     */
    private Chat refChat;
    /**
     * The current user's "u" Address string. It filters Cluster rows by userId, so it must equal
     * the value saveBox writes, which is built the same way.
     */
    private String myAddress;

    @Override
    protected void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_msg_cluster);
    }

    @Override
    protected void initWidght() {
        super.initWidght();
        setTitleBack(true, 0);
        setTitleName("我的群组");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        refChat = (Chat) getIntent().getSerializableExtra("refChat");
        myAddress = new Address("u", "" + SeuMobileUtil.getCurrentUserId()).toString();
        ListView listView = (ListView) findViewById(R.id.msg_cluster_listview);
        emptyView = (TextView) findViewById(R.id.msg_cluster_empty);
        adapter = new ClusterListAdapter(this);
        listView.setAdapter(adapter);
        // position indexes clusters directly, which is valid because getCount and getItem read the
        // same list.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            final Cluster cluster = clusters.get(position);
            if (refChat == null) {
                openCluster(cluster);
            } else {
                AlertDialogUtil.confirm(this, new AlertDialogConfirmListener() {
                    @Override
                    public void onConfirm() {
                        openCluster(cluster);
                    }
                }, "发送到  " + cluster.getGroupName(), "", "发送");
            }
        });
        // The stored groups show at once and the server answer replaces them when it arrives; if
        // the request fails, the stored list stays.
        readLocal();
        httpQueryClusters();
    }

    private void openCluster(Cluster cluster) {
        Intent intent = new Intent(this, DialogClusterActivity.class);
        intent.putExtra("userId", myAddress);
        // The box id is wrapped as a "b" Address, the form DialogClusterActivity reads from
        // targetId.
        intent.putExtra("targetId", new Address("b", cluster.getBoxId()).toString());
        intent.putExtra("targetName", cluster.getGroupName());
        if (refChat != null) {
            intent.putExtra("refChat", refChat);
        }
        startActivity(intent);
    }

    /** The groups stored for the current user, by name. */
    private void readLocal() {
        clusters.clear();
        // A database error is logged and leaves the list empty, so the empty text is shown.
        try {
            clusters.addAll(DBHelper.getInstance(this).getClusterDao().queryBuilder()
                    .orderBy("groupName", true).where().eq("userId", myAddress).query());
        } catch (SQLException e) {
            SeuLogUtil.error(e);
        }
        // The empty text is shown only when nothing is stored, and hidden (GONE) otherwise so it
        // takes no space.
        emptyView.setText(clusters.isEmpty() ? "暂无群组" : "");
        emptyView.setVisibility(clusters.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    /** Stores the user's boxes (dropping those he left), then shows them. */
    private void httpQueryClusters() {
        RequestParams params = new RequestParams();
        params.setNeedLogin(true);
        SeuHttpClient.getClient().post(Urls.GET_MESSAGE_BOX_URL, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response != null) {
                    try {
                        // Any result other than "1" is logged with its reason, and the local table
                        // and list are left untouched.
                        if (response.getString("result").equals("1")) {
                            JSONArray data = response.getJSONArray("data");
                            // Ids returned by saveBox have any prefix already stripped, so they
                            // compare directly with the stored boxId values.
                            Set<String> boxIds = new HashSet<String>();
                            for (int i = 0; i < data.length(); i++) {
                                boxIds.add(saveBox(MsgClusterActivity.this, data.getJSONObject(i)));
                            }
                            Dao<Cluster, String> clusterDao = DBHelper.getInstance(MsgClusterActivity.this).getClusterDao();
                            // Only the current user's rows are checked. Example: stored 12 and 15,
                            // server returns 12 and 20; 15 is deleted, 20 was just added by
                            // saveBox, and readLocal then shows 12 and 20.
                            for (Cluster old : clusterDao.queryBuilder().where().eq("userId", myAddress).query()) {
                                if (!boxIds.contains(old.getBoxId())) {
                                    clusterDao.delete(old);
                                }
                            }
                            // Re-reading the table, rather than building the list from the JSON,
                            // keeps the groupName order and the same userId filter as the offline
                            // view.
                            readLocal();
                        } else {
                            SeuLogUtil.error(TAG, response.getString("reason"));
                        }
                    } catch (JSONException | SQLException e) {
                        // A failure part-way keeps the boxes saved so far and skips both the
                        // deletion and the refresh.
                        SeuLogUtil.error(e);
                    }
                }
                super.onSuccess(statusCode, headers, response);
            }
        });
    }

    /**
     * Stores one box of GET_MESSAGE_BOX_URL ({boxId, name, members:[{userId, userName, pinyin,
     * userLevel, uxId}]}) as the current user's Cluster (its message switch kept) and replaces its
     * members. Returns the box id.
     */
    public static String saveBox(Context context, JSONObject box) throws JSONException, SQLException {
        String boxId = path(box.getString("boxId"));
        Dao<Cluster, String> clusterDao = DBHelper.getInstance(context).getClusterDao();
        // An existing row is reused so its msgToggle survives; only a new box starts with
        // msgToggle 1.
        Cluster cluster = clusterDao.queryForId(boxId);
        if (cluster == null) {
            cluster = new Cluster();
            cluster.setBoxId(boxId);
            cluster.setMsgToggle(1);
        }
        // optString gives an empty name rather than throwing when name is missing.
        cluster.setGroupName(box.optString("name"));
        // The owner is set to the current user on every save, which keeps the row visible to
        // readLocal's myAddress filter.
        cluster.setUserId(new Address("u", "" + SeuMobileUtil.getCurrentUserId()).toString());
        clusterDao.createOrUpdate(cluster);

        // Without a members array the stored members are left as they are; with one, even an empty
        // one, they are all replaced.
        JSONArray members = box.optJSONArray("members");
        if (members != null) {
            Dao<ClusterMember, String> memberDao = DBHelper.getInstance(context).getClusterMemberDao();
            // Deleting first removes members who left the box, which createOrUpdate alone would
            // keep.
            memberDao.executeRaw("delete from t_m_cluster_member where boxId=?", boxId);
            for (int i = 0; i < members.length(); i++) {
                JSONObject m = members.getJSONObject(i);
                // Member ids are stripped like the box id, so "u:7" and "7" both store 7.
                String userId = path(m.getString("userId"));
                ClusterMember member = new ClusterMember();
                // The id boxId_userId keys a member per box: box 12 and user 7 give 12_7, and a
                // user listed twice in one answer overwrites the same row.
                member.setId(boxId + "_" + userId);
                member.setBoxId(boxId);
                member.setUserId(userId);
                member.setUserName(m.optString("userName"));
                member.setPinyin(m.optString("pinyin"));
                // A missing userLevel becomes 0.
                member.setUserLevel(m.optInt("userLevel"));
                member.setUxId(m.optString("uxId"));
                memberDao.createOrUpdate(member);
            }
        }
        return boxId;
    }

    /** "b:12" or "12" -> "12". */
    private static String path(String id) {
        // The text after the first colon is kept, e.g. "b:12:3" gives "12:3"; without a colon,
        // indexOf returns -1 and substring(0) returns the whole id.
        return id.substring(id.indexOf(':') + 1);
    }

    private class ClusterListAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        ClusterListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return clusters.size();
        }

        @Override
        public Object getItem(int position) {
            return clusters.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the row id because Cluster keys are strings.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused. Name and icon are set on every call, so a reused row never
            // keeps the previous group's data.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_msg_cluster, parent, false);
            }
            Cluster cluster = clusters.get(position);
            ((TextView) convertView.findViewById(R.id.cluster_name)).setText(cluster.getGroupName());
            // The icon comes from the box URL with type=icon and the box id, and is drawn round.
            ImageUtil.showNetWorkRoundImage(Urls.GET_MESSAGE_BOX_URL + "?type=icon&boxId=" + cluster.getBoxId(),
                    (ImageView) convertView.findViewById(R.id.cluster_img));
            return convertView;
        }
    }
}
