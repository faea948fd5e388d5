package com.minonix.iportal.msg.cluster;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.dao.GenericRawResults;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.msg.ClusterMember;
import com.minonix.iportal.msg.dialog.DialogClusterActivity;
import com.minonix.iportal.util.ImageUtil;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.SeuUtil;
import com.minonix.iportal.util.Urls;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The current user's groups with a member whose name or pinyin contains the text (the "more" of
 * the group section in MsgContactsSearchActivity, which passes searchContent), each with its size
 * and one matching member. A tap opens the group chat.
 */
public class MsgCluster2MemberSearchActivity extends SudyActivity {

    private EditText searchEditText;
    private LinearLayout clearButton;
    private ListView listView;
    private TextView emptyView;
    private final List<ClusterMember> groups = new ArrayList<ClusterMember>();
    private GroupAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_cluster2_member_search);
        SeuUtil.hideActionBar(this);
        searchEditText = (EditText) findViewById(R.id.search_editText);
        clearButton = (LinearLayout) findViewById(R.id.clear_sc);
        listView = (ListView) findViewById(R.id.cluster_search_listview);
        emptyView = (TextView) findViewById(R.id.empty_friend_search);
        ImageView cancelSearchImageView = (ImageView) findViewById(R.id.cancel_search_img);
        adapter = new GroupAdapter();
        listView.setAdapter(adapter);
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(v -> searchEditText.setText(""));
        cancelSearchImageView.setOnClickListener(v -> finish());
        listView.setOnItemClickListener((parent, view, position, id) -> {
            ClusterMember group = groups.get(position);
            Intent intent = new Intent(this, DialogClusterActivity.class);
            intent.putExtra("userId", "u:" + SeuMobileUtil.getCurrentUserId());
            intent.putExtra("targetId", "b:" + group.getBoxId());
            intent.putExtra("targetName", group.getBoxName());
            startActivity(intent);
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                search(s.toString().trim());
            }
        });
        String searchContent = getIntent().getStringExtra("searchContent");
        if (searchContent != null) {
            searchEditText.setText(searchContent);
            searchEditText.setSelection(searchEditText.getText().length());
        }
    }

    /** One row per group of the current user (box id, name, a matching member, member count). */
    private void search(String text) {
        groups.clear();
        if (text.length() > 0) {
            try {
                GenericRawResults<String[]> rows = DBHelper.getInstance(this).getClusterMemberDao().queryRaw(
                        "SELECT c.boxId, c.groupName, cm.userName, "
                                + "(SELECT COUNT(*) FROM t_m_cluster_member m WHERE m.boxId = c.boxId) "
                                + "FROM t_m_cluster c, t_m_cluster_member cm WHERE c.boxId = cm.boxId AND c.userId = ? "
                                + "AND (cm.userName LIKE ? OR cm.pinyin LIKE ?) GROUP BY c.boxId",
                        "u:" + SeuMobileUtil.getCurrentUserId(), "%" + text + "%", "%" + text + "%");
                for (String[] row : rows) {
                    ClusterMember group = new ClusterMember();
                    group.setBoxId(row[0]);
                    group.setBoxName(row[1]);
                    group.setUserName(row[2]);
                    group.setCount(Integer.parseInt(row[3]));
                    groups.add(group);
                }
            } catch (SQLException e) {
                SeuLogUtil.error(e);
            }
        }
        emptyView.setText(text.length() > 0 && groups.isEmpty() ? "无结果" : "");
        emptyView.setVisibility(groups.isEmpty() ? View.VISIBLE : View.GONE);
        listView.setVisibility(groups.isEmpty() ? View.GONE : View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    private class GroupAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return groups.size();
        }

        @Override
        public Object getItem(int position) {
            return groups.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(MsgCluster2MemberSearchActivity.this)
                        .inflate(R.layout.item_msg_cluster_search, parent, false);
            }
            ClusterMember group = groups.get(position);
            ((TextView) convertView.findViewById(R.id.group_name)).setText(group.getBoxName() + "(" + group.getCount() + ")");
            ((TextView) convertView.findViewById(R.id.member_name)).setText("包含：" + group.getUserName());
            ImageUtil.showNetWorkRoundImage(Urls.GET_MESSAGE_BOX_URL + "?type=icon&boxId=" + group.getBoxId(),
                    (ImageView) convertView.findViewById(R.id.cluster_img));
            return convertView;
        }
    }
}
