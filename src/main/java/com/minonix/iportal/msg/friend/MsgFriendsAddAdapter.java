/*
 * List adapter that draws the User list shared with MsgFriendsAddActivity as rows with an avatar,
 * a name and an add button. Tapping add posts a friend check for that user; a flag lets only one
 * check run at a time and is cleared when the request fails or its success handler ends. A result
 * of "1" means the users are already friends: the returned record replaces any local row for the
 * same user and owner, then either a toast or, for group -10, a blacklist confirm dialog leads to
 * MsgFriendsAddConfirmActivity. Any result other than "1" or "0" opens that confirm screen
 * directly.
 */
package com.minonix.iportal.msg.friend;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.loopj.android.http.RequestParams;
import com.minonix.iportal.R;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.user.Friend;
import com.minonix.iportal.db.user.User;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.util.AlertDialogConfirmListener;
import com.minonix.iportal.util.AlertDialogUtil;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.ShowHeadUtil;
import com.minonix.iportal.util.ToastUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.view.CircleImageView;

import cz.msebera.android.httpclient.Header;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgFriendsAddAdapter extends BaseAdapter{

    private Context ctx;
    /**
     * The same list instance the activity refills, so getCount and getItem always read its current
     * contents.
     */
    private List<User> data;
    private LayoutInflater inflater;

    //dbhelper
    private DBHelper dbHelper;
    private Dao<Friend, Long> friendDao;
    /**
     * One flag for the whole adapter: while a check is pending, add taps on every row are ignored.
     */
    private boolean clickCheck = false;
    private String TAG = "MsgFriendsAddAdapter";

    public MsgFriendsAddAdapter(Context ctx, List<User> data) {
        super();
        this.ctx = ctx;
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
    public long getItemId(int position) {
        // The row id is the user's id.
        return data.get(position).getId();
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final User user = (User) getItem(position);
        ViewHolder holder = null;
        View view = null;
        // A new row stores its ViewHolder as the view tag further down, so a recycled convertView
        // can return it without new lookups.
        if (convertView == null) {
            view = inflater.inflate(R.layout.item_msg_friends_add, null);
            holder = new ViewHolder();
            holder.headImg = (CircleImageView) view.findViewById(R.id.item_msg_friends_add_image);
            holder.name = (TextView) view.findViewById(R.id.item_msg_friends_add_name);
            holder.addFriendView = (TextView) view.findViewById(R.id.friend_add_textview);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        holder.name.setText(user.getUserName());

        if(user != null){
            // The avatar is loaded by user id, with null passed as the first argument.
            ShowHeadUtil.getInstance(ctx).showListHead(null, holder.headImg, user.getId());

            // The listener is set again on every bind so a recycled row always acts on the user it
            // currently shows.
            holder.addFriendView.setOnClickListener(view1 -> {
                // Example: two quick taps on add send one request; the second tap does nothing
                // until the first response clears the flag.
                if(!clickCheck){
                    clickCheck = true;
                    checkFriendById(user.getId(),user.getUserName());
                }
            });
        }

        view.setTag(holder);
        return view;
    }

    private class ViewHolder {
        CircleImageView headImg;
        TextView name;
        TextView addFriendView;
    }

    /**
     * 查询好友是否为好友
     * @param userId
     * @param userName
     */
    void checkFriendById(final long userId, final String userName) {
        RequestParams params = new RequestParams();
        params.put("userId", userId);
        params.setNeedLogin(true);

        SeuHttpClient.getClient().post(Urls.Check_Friend_By_Id_URL, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // Cleared after a failure so the user can tap add again.
                clickCheck = false;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response != null) {
                    try {
                        String result = response.getString("result");
                        if (result.equals("1")) {
                            JSONObject j = response.getJSONObject("data");
                            final Friend friend = new Friend();
                            friend.setId(Long.parseLong(j.get("id").toString()));
                            friend.setUserId(Long.parseLong(j.get("userId").toString()));
                            friend.setLoginName(j.getString("loginName"));
                            friend.setIconUrl(j.getString("iconUrl"));
                            friend.setHasPhoto(j.getString("hasPhoto") != null && j.getString("hasPhoto").equals("1") ? true : false);
                            friend.setSex(j.getString("sex"));
                            friend.setMobilePhone(j.getString("mobilePhone"));
                            friend.setTelephone(j.getString("telePhone"));
                            friend.setEmail(j.getString("email"));
                            friend.setPinyin(j.getString("pinyin"));
                            String nn = j.getString("noteName");
                            friend.setRemark(nn == null || nn.equals("") ? "" : nn);
                            friend.setUserName(j.getString("userName"));
                            friend.setGroupId(Long.parseLong(j.get("groupId").toString()));
                            friend.setField4(j.has("Field4") ? j.getString("Field4") : "");
                            friend.setActivated(j.has("isActivated") && j.getString("isActivated").equals("1") ? true : false);
                            // Owner is the logged-in user, which together with userId keys the
                            // delete in the database task.
                            friend.setOwnerId(SeuMobileUtil.getCurrentUserId());

                            MyInsertArticleDBTask task = new MyInsertArticleDBTask();
                            task.execute(friend);

                            // Group -10 is the case the dialog text calls the blacklist;
                            // confirming opens the confirm screen with the userId, userName and
                            // from extras.
                            if(friend.getGroupId() == -10){
                                ((Activity)ctx).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AlertDialogUtil.confirm((Activity) ctx, new AlertDialogConfirmListener() {

                                            @Override
                                            public void onConfirm() {
                                                // resend request of friend
                                                Intent intent = new Intent(ctx, MsgFriendsAddConfirmActivity.class);
                                                intent.putExtra("userId", userId);
                                                intent.putExtra("userName", userName);
                                                intent.putExtra("from", "MsgFriendsAddActivity");
                                                ctx.startActivity(intent);
                                            }
                                        },new String[]{"该人员已经在你的黑名单中，是否继续添加好友？"});
                                    }
                                });

                            }else{
                                ToastUtil.show("你们已经是好友");
                            }
                        }else if (result.equals("0")){
                            SeuLogUtil.error(TAG, "请求失败");
                        }else{
                            Intent intent = new Intent(ctx, MsgFriendsAddConfirmActivity.class);
                            intent.putExtra("userId", userId);
                            intent.putExtra("userName", userName);
                            intent.putExtra("from", "MsgFriendsAddActivity");
                            ctx.startActivity(intent);
                        }
                    } catch (JSONException e) {
                        SeuLogUtil.error(e);
                    }

                }
                super.onSuccess(statusCode, headers, response);
                // Reached on every success path, including a caught JSONException, so the next tap
                // is accepted.
                clickCheck = false;
            }
        });
    }

    /**
     * 插入保存朋友信息
     *
     * @param friend
     */
    private void insertFriendDB(final Friend friend) throws Exception {

        friendDao.callBatchTasks(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                friendDao.createOrUpdate(friend);
                return null;
            }
        });
    }

    /**
     * @return DBHelper
     */
    private DBHelper getHelper() {

        if (dbHelper == null) {
            dbHelper = DBHelper.getInstance(ctx);
        }

        return dbHelper;
    }

    /**
     * Runs a raw delete and then the batch insert on a background thread; errors are printed and
     * logged but not rethrown, and the Friend is returned either way.
     */
    class MyInsertArticleDBTask extends AsyncTask<Object, Integer, Friend> {

        @Override
        protected Friend doInBackground(Object... params) {
            // 把用户信息保存到数据库
            Friend friend = (Friend)params[0];
            try {
                friendDao = getHelper().getFriendDao();
                // createOrUpdate matches rows only by id, so an old row for this user and owner
                // with another id would survive without this delete. Example: a row with id 5,
                // userId 42 and owner 7 is removed before the new row with id 9 is written.
                String deleteSQL = " delete from t_m_friend where userId=? and ownerId=? ";
                // Both bound values are passed as strings.
                friendDao.executeRaw(deleteSQL,""+friend.getUserId(),""+friend.getOwnerId());
                insertFriendDB(friend);
            } catch (Exception ex) {
                ex.printStackTrace();
                SeuLogUtil.error(ex);
            }
            return friend;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Friend friend) {
            super.onPostExecute(friend);
        }
    }
}
