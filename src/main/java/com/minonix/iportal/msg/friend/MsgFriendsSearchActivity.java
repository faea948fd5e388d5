/*
 * Searches the local friend table as the user types, lists the matching friends, and opens a
 * contact detail screen when a row is tapped. Each text change reaches afterTextChanged, which
 * calls initData to refill friendList from an ORMLite query and add head-image data to map, then
 * notifies the adapter so getView redraws rows from that same list and map. The list and the empty
 * view swap visibility depending on whether the text is empty and whether the query found rows. An
 * optional "searchContent" extra pre-fills the box, and that fires the first search.
 */
package com.minonix.iportal.msg.friend;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.msg.ContactUserDetailActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.user.Friend;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuUtil;
import com.minonix.iportal.util.ShowHeadResult;
import com.minonix.iportal.util.ShowHeadUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MsgFriendsSearchActivity extends SudyActivity {

    private ImageView cancelSearchImageView; // 取消按钮
    private EditText searchEditText; // 搜索框
    private ListView friendSearchListView; // 结果listView
    /**
     * Passed by reference to the adapter, so the clear and addAll calls in initData change what
     * the list shows, and click positions index straight into it.
     */
    private List<Friend> friendList = new ArrayList<Friend>(); // 查询结果
    private DBHelper dbHelper;
    private Dao<com.minonix.iportal.db.user.Friend, Long> friendDao; // 好友表
    private MsgFriendsSearchAdapter msgFriendsSearchAdapter; // 适配器
    private TextView emptyView; // 空view
    private LinearLayout clearButton;
    // 查询结果显示头像
    @SuppressLint("UseSparseArrays")
    private Map<Long, ShowHeadResult> map = new HashMap<Long, ShowHeadResult>();

    /**
     * Setting empty text fires the watcher's empty branch, which hides the list and this button.
     */
    private View.OnClickListener clearListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            searchEditText.setText("");
        }
    };

    /**
     * 如果dbHelper为空，则通过getInstance方法，赋初值给dbHelper
     */
    private DBHelper getHelper() {
        // Creates the helper on first use only; every later search in initData reuses the same
        // instance.
        if (dbHelper == null) {
            dbHelper = DBHelper.getInstance(this);
        }
        return dbHelper;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_friends_search);
        SeuUtil.hideActionBar(this);
        searchEditText = (EditText) findViewById(R.id.search_editText);
        clearButton = (LinearLayout) findViewById(R.id.clear_sc);
        clearButton.setOnClickListener(clearListener);
        // Stays hidden until the watcher sees non-empty text.
        clearButton.setVisibility(View.GONE);
        friendSearchListView = (ListView) findViewById(R.id.friend_search_listview);
        msgFriendsSearchAdapter = new MsgFriendsSearchAdapter(this, friendList);
        friendSearchListView.setAdapter(msgFriendsSearchAdapter);
        cancelSearchImageView = (ImageView) findViewById(R.id.cancel_search_img);
        emptyView = (TextView) findViewById(R.id.empty_friend_search);
        LinearLayout linear_search = (LinearLayout) findViewById(R.id.linear_search);
        // This is the default bar colour; it is replaced further down when getInitBarNum returns
        // 0.
        dynamicAddSkinEnableView(linear_search, "background",
                R.color.actionbar_bg_normal);
        // 监听取消按钮
        cancelSearchImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        // 监听搜索框
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            // 查询数据库
            @Override
            public void afterTextChanged(Editable arg0) {
                // Tests the untrimmed length, so whitespace-only text such as "  " (length 2)
                // still takes this branch; trim() then passes "" to initData, which skips the
                // query and shows "无结果".
                if (arg0.toString().length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                    initData(searchEditText.getText().toString().trim());
                    // Needed because initData changes the list in place; without this call the
                    // ListView keeps drawing the old rows.
                    msgFriendsSearchAdapter.notifyDataSetChanged();
                } else {
                    // friendList still holds the last results here; they are only hidden, and the
                    // next non-empty search clears them first.
                    friendSearchListView.setVisibility(View.GONE);
                    clearButton.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText("");
                }
            }
        });

        // 监听每项点击事件
        friendSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // arg2 indexes friendList directly, which works because the adapter's data is that
                // same list and no header rows are added.
                Intent intent = new Intent(MsgFriendsSearchActivity.this,
                        ContactUserDetailActivity.class);
                intent.putExtra("fromType", "friend");
                intent.putExtra("fromActivity", "friendManage");
                intent.putExtra("userName",
                        friendList.get(arg2).getUserName());
                // "user" carries the database id from getId, while "userName" carries the display
                // name.
                intent.putExtra("user", friendList.get(arg2).getId());
                startActivity(intent);
            }
        });

        // The watcher is registered above, so this setText runs a search right away; clearButton
        // is already assigned, and the watcher needs it.
        if (getIntent().getStringExtra("searchContent") != null) {
            searchEditText.setText(getIntent().getStringExtra("searchContent"));
            CharSequence text = searchEditText.getText();
            if (text instanceof Spannable) {
                Spannable spanText = (Spannable) text;
                // Puts the cursor after the pre-filled text so that typing appends to it.
                Selection.setSelection(spanText, text.length());
            }
        }
        // When getInitBarNum returns 0, the suda_bg colour and red_back icon replace the default
        // bar colour and back image.
        if (SettingManager.getInitBarNum(activity) == 0L) {
            linear_search.setBackgroundColor(getResources().getColor(
                    R.color.suda_bg));
            cancelSearchImageView.setImageResource(R.drawable.red_back);
        }
    }

    private void initData(String accountOrName) {
        // Clears first so each search replaces the previous results instead of appending to them.
        friendList.clear();
        try {
            dbHelper = getHelper();
            friendDao = dbHelper.getFriendDao();
            QueryBuilder<Friend, Long> fbuilder = friendDao
                    .queryBuilder();
            List<Friend> fs = new ArrayList<Friend>();

            // An empty term skips the query, leaving fs as the empty list, so the "无结果" branch
            // runs.
            if (!accountOrName.equals("")) {
                // Matches the term anywhere in any of the four columns joined by OR; e.g. "zh"
                // finds a friend whose pinyin contains "zh" even if the name, login name and
                // remark do not.
                fs = fbuilder.where().like("userName", "%" + accountOrName + "%")
                        .or().like("pinyin", "%" + accountOrName + "%").or()
                        .like("loginName", "%" + accountOrName + "%").or()
                        .like("remark", "%" + accountOrName + "%").query();
            }

            if (fs != null && fs.size() > 0) {
                friendList.addAll(fs);
                // One string per result, built from getUserId (userId 42 becomes "42"), so
                // head-image data is fetched only for these friends.
                String[] ids = new String[friendList.size()];
                for (int i = 0; i < friendList.size(); i++) {
                    ids[i] = "" + friendList.get(i).getUserId();
                }
                // putAll adds to map without clearing it, so entries from earlier searches stay;
                // getView looks rows up by userId.
                map.putAll(ShowHeadUtil.getInstance(getApplicationContext())
                        .queryShowHeadResult(ids));
                friendSearchListView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            } else {
                friendSearchListView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText("无结果");
            }
        } catch (SQLException e) {
            // On a database error the list stays cleared and the views keep whatever visibility
            // they had before.
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the ImageLoader singleton paused in onPause, so head images load only while this
        // screen is in the foreground.
        ImageLoader.getInstance().resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ImageLoader.getInstance().pause();
    }

    /**
     * 搜索结果适配器
     */

    @SuppressLint("InflateParams")
    public class MsgFriendsSearchAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context ctx;
        private List<Friend> data;

        public MsgFriendsSearchAdapter(Context ctx, List<Friend> data) {
            this.ctx = ctx;
            // Keeps the caller's list itself, so notifyDataSetChanged is enough to show new
            // results.
            this.data = data;
            inflater = LayoutInflater.from(ctx);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int arg0) {
            // The friend's database id, the same value the click handler sends as "user".
            return data.get(arg0).getId();
        }

        // 绑定holder
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            Friend item = (Friend) getItem(position);
            View view = null;
            // Inflates and looks up child views only for new rows; recycled rows get their holder
            // back from the tag set at the end of this method.
            if (convertView == null) {
                view = inflater.inflate(R.layout.item_msg_friendmanage, null);
                holder = new ViewHolder();
                holder.selectButton = (ImageView) view
                        .findViewById(R.id.selectButton);
                holder.friendImg = (ImageView) view
                        .findViewById(R.id.friend_img);
                holder.friendName = (TextView) view
                        .findViewById(R.id.friend_name);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            // The row layout has a select button, and this list always hides it.
            holder.selectButton.setVisibility(View.GONE);
            // The remark takes priority; userName is shown only when the remark is null or empty.
            if (item.getRemark() != null && !item.getRemark().equals("")) {
                holder.friendName.setText(item.getRemark());
            } else if (item.getUserName() != null
                    && !item.getUserName().equals("")) {
                holder.friendName.setText(item.getUserName());
            }
            // 处理头像
            ShowHeadUtil.getInstance(ctx).showListHead(map.get(item.getUserId()),
                    holder.friendImg, item.getUserId());
            // The head image is drawn from map's entry for this userId, which may be absent. The
            // tag is set on every call so a newly inflated row carries its holder for later reuse.
            view.setTag(holder);
            return view;
        }

        private class ViewHolder {
            ImageView selectButton;
            ImageView friendImg;
            TextView friendName;
        }

    }
}
