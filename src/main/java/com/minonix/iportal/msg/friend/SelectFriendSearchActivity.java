/*
 * Lets the user search the local friend table for a target and, after confirming, starts a
 * person-dialog screen that carries the Chat passed in as "refChat". Typing runs afterTextChanged,
 * which calls initData to refill friendList and the head-image map, then notifies the adapter that
 * draws rows from them. Tapping a row only opens a confirm dialog; the intent is built and started
 * inside onConfirm. Tapping the cancel image or the empty view closes the activity.
 */
package com.minonix.iportal.msg.friend;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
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
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.msg.Chat;
import com.minonix.iportal.db.user.Friend;
import com.minonix.iportal.msg.dialog.DialogPersonActivity;
import com.minonix.iportal.util.AlertDialogConfirmListener;
import com.minonix.iportal.util.AlertDialogUtil;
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

/**
 * selectfriend页面的search
 */
@SuppressLint("UseSparseArrays")
public class SelectFriendSearchActivity extends SudyActivity {
    private ImageView cancelSearchImageView; // 取消按钮
    private EditText searchEditText; // 搜索框
    private ListView friendSearchListView; // 结果listView
    /**
     * Shared by reference with the adapter, so initData's changes show up after
     * notifyDataSetChanged, and click positions index into it.
     */
    private List<Friend> friendList = new ArrayList<Friend>(); // 查询结果
    private DBHelper dbHelper;
    private Dao<com.minonix.iportal.db.user.Friend, Long> friendDao; // 好友表
    private MsgFriendsSearchAdapter msgFriendsSearchAdapter; // 适配器
    private TextView emptyView; // 空view
    /**
     * Read from the launching intent at the end of onCreate and only passed on, as "refChat", when
     * a send is confirmed.
     */
    private Chat refChat;
    private LinearLayout clearButton;
    // 查询结果显示头像
    private Map<Long, ShowHeadResult> map = new HashMap<Long, ShowHeadResult>();

    /**
     * Setting empty text fires the watcher, which hides the clear button and calls initData with
     * "", so the list is hidden.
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
        // Creates the helper on first use; each later search reuses it.
        if (dbHelper == null) {
            dbHelper = DBHelper.getInstance(this);
        }
        return dbHelper;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_friend_search);
        SeuUtil.hideActionBar(this);
        searchEditText = (EditText) findViewById(R.id.search_editText);
        friendSearchListView = (ListView) findViewById(R.id.friend_search_listview);
        LinearLayout activity_msg_friend_search = (LinearLayout) findViewById(R.id.activity_msg_friend_search);
        // Default background; replaced below when getInitBarNum returns 0.
        dynamicAddSkinEnableView(activity_msg_friend_search, "background",
                R.color.actionbar_bg_normal);
        // Passes friendList itself, so the adapter sees every change initData makes.
        msgFriendsSearchAdapter = new MsgFriendsSearchAdapter(this, friendList);
        friendSearchListView.setAdapter(msgFriendsSearchAdapter);
        cancelSearchImageView = (ImageView) findViewById(R.id.cancel_search_img);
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
                // Only the clear button depends on this length check; the search below runs on
                // every change, including empty text.
                if (arg0.toString().length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
                // Trimmed, so whitespace-only text such as "  " reaches initData as "" and takes
                // its no-query branch.
                initData(searchEditText.getText().toString().trim());
                msgFriendsSearchAdapter.notifyDataSetChanged();
            }
        });

        // 监听每项点击事件
        friendSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // Declared final so the dialog listener can still use it after this method
                // returns; arg2 indexes friendList because it is the adapter's data.
                final Friend item = friendList.get(arg2);

                // The array supplies the dialog texts: "发送到  " plus the user name, an empty
                // string, and "发送". Nothing is started unless onConfirm runs.
                AlertDialogUtil.confirm(activity, new AlertDialogConfirmListener() {

                    @Override
                    public void onConfirm() {
                        Intent intent = new Intent(activity, DialogPersonActivity.class);
                        // Both ids get the "u:" prefix; e.g. ownerId 7 and userId 42 become "u:7"
                        // and "u:42".
                        intent.putExtra("userId", "u:" + item.getOwnerId());
                        intent.putExtra("targetId", "u:" + item.getUserId());
                        intent.putExtra("targetName", item.getUserName());
                        // refChat has been read by the time a row can be tapped, because onCreate
                        // finishes before any input arrives.
                        intent.putExtra("refChat", refChat);
                        SelectFriendSearchActivity.this.startActivity(intent);
                    }
                }, new String[]{"发送到  " + item.getUserName(), "", "发送"});
            }
        });
        emptyView = (TextView) findViewById(R.id.empty_friend_search);
        // The empty view shows when there is no text or no result, and tapping it closes the
        // search.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        // This runs after the text watcher is registered but before any text is set. The watcher
        // uses clearButton, so no edit may happen before this assignment.
        clearButton = (LinearLayout) findViewById(R.id.clear_sc);
        clearButton.setOnClickListener(clearListener);
        clearButton.setVisibility(View.GONE);
        // 设置列表空view
        SeuUtil.setListEmptyView(getApplicationContext(), friendSearchListView,
                R.drawable.no_person);

        // 接受上一部传过的refChat
        Intent intent = getIntent();
        // getExtras() is used directly, so the launching intent must carry extras for this line to
        // work.
        refChat = (Chat) intent.getExtras().get("refChat");
        // When getInitBarNum returns 0, the suda_bg colour and red_back icon replace the defaults.
        if (SettingManager.getInitBarNum(activity) == 0L) {
            activity_msg_friend_search.setBackgroundColor(getResources().getColor(
                    R.color.suda_bg));
            cancelSearchImageView.setImageResource(R.drawable.red_back);
        }
    }

    /**
     * 初始化数据，查询数据库信息
     */
    private void initData(String accountOrName) {
        // Clears first so each search replaces the previous results rather than appending to them.
        friendList.clear();
        // Empty term: no database access; the list is hidden, the empty view is shown, and
        // friendList stays cleared.
        if (accountOrName.equals("")) {
            friendSearchListView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            try {
                dbHelper = getHelper();
                friendDao = dbHelper.getFriendDao();
                QueryBuilder<Friend, Long> fbuilder = friendDao
                        .queryBuilder();
                List<Friend> fs = new ArrayList<Friend>();

                // The outer else already rules out "", so this check always passes here.
                if (!accountOrName.equals("")) {
                    // Matches the term anywhere in userName, pinyin, loginName or remark; one
                    // matching column is enough to include the friend.
                    fs = fbuilder.where().like("userName", "%" + accountOrName + "%")
                            .or().like("pinyin", "%" + accountOrName + "%").or()
                            .like("loginName", "%" + accountOrName + "%").or()
                            .like("remark", "%" + accountOrName + "%").query();
                }

                if (fs != null && fs.size() > 0) {
                    friendList.addAll(fs);
                    // One string per result from getUserId (userId 42 becomes "42"), used to fetch
                    // head-image data for just these friends.
                    String[] ids = new String[friendList.size()];
                    for (int i = 0; i < friendList.size(); i++) {
                        ids[i] = "" + friendList.get(i).getUserId();
                    }
                    // putAll adds to map without clearing it, so entries from earlier searches
                    // remain; getView looks them up by userId.
                    map.putAll(ShowHeadUtil.getInstance(getApplicationContext())
                            .queryShowHeadResult(ids));
                    friendSearchListView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    // The list was cleared above, so it draws no rows even though its visibility
                    // is not changed here.
                    emptyView.setVisibility(View.VISIBLE);
                }
            } catch (SQLException e) {
                // On a database error the list stays cleared and the views keep their previous
                // visibility.
                e.printStackTrace();
                SeuLogUtil.error(e);
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the ImageLoader singleton paused in onPause, so images load only while this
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
            // Keeps the caller's list rather than a copy; the activity mutates it and then
            // notifies this adapter.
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
            // The friend's database id from getId, not the userId used for head images.
            return data.get(arg0).getId();
        }

        // 绑定holder
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            Friend item = (Friend) getItem(position);
            View view = null;
            // Only new rows are inflated and looked up; recycled rows recover their holder from
            // the tag set at the end of this method.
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
            // The shared row layout has a select button, and this list always hides it.
            holder.selectButton.setVisibility(View.GONE);
            // The remark wins; userName is used only when the remark is null or empty.
            if (item.getRemark() != null && !item.getRemark().equals("")) {
                holder.friendName.setText(item.getRemark());
            } else if (item.getUserName() != null
                    && !item.getUserName().equals("")) {
                holder.friendName.setText(item.getUserName());
            }
            // 处理头像
            ShowHeadUtil.getInstance(ctx).showListHead(map.get(item.getUserId()),
                    holder.friendImg, item.getUserId());
            // The head image is drawn from map's entry for this userId, which may be missing. The
            // tag is set on every call so freshly inflated rows keep their holder for reuse.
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
