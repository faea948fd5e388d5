/*
 * Fetches the current user's friend list from the server, turns its grouped JSON into Group and
 * Friend rows, and replaces the local tables with them on a background task. The last stored list
 * version goes with the request, and the server's result code decides whether to rebuild (1), keep
 * local data (-1) or log a reason. initDone and a FriendInitCompleteEvent tell listeners that
 * loading has ended. dbHelper and the two DAOs are static fields shared by the request callback
 * and the task, so initFriendFomeNet must set dbHelper before the task runs.
 */
package com.minonix.iportal.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;
import com.loopj.android.http.RequestParams;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.user.Friend;
import com.minonix.iportal.db.user.Group;
import com.minonix.iportal.event.FriendInitCompleteEvent;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendUtil {

    /**
     * Reset to false at each fetch start and set true on the -1 path, the error-result path and
     * when the database task finishes; the JSON-error and network-failure paths post the event but
     * leave it false.
     */
    public static boolean initDone = false;// 初始化数据库标识位

    /**
     * Set by initFriendFomeNet and read by the background task.
     */
    private static DBHelper dbHelper;

    public static void initFriendFomeNet(final Context context) {
        // Returns before touching initDone when no user is logged in, so no event is posted.
        if (SeuMobileUtil.getCurrentUser() == null) return;
        initDone = false;
        dbHelper = DBHelper.getInstance(context);
        final long userId = SeuMobileUtil.getCurrentUserId();
        String version = PreferenceUtil.getInstance(context).queryPersistUserString("friend_list_version");

        RequestParams params = new RequestParams();
        // An empty or missing stored version leaves the parameter out entirely.
        if (version != null && !version.equals("")) {
            params.put("version", version);
        }
        if (SeuMobileUtil.getCurrentUser() == null) return;
        Log.e("qlin friend获取好友数据接口：", Urls.Query_Friend_List_URL + params.toString());
        SeuHttpClient.getClient().post(Urls.Query_Friend_List_URL, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                // A null response posts no event and leaves initDone false.
                if (response != null) {
                    try {
                        String result = response.getString("result");
                        if (result.equals("1")) {// 获取成功
                            String serverVersion = response.getString("version");
                            // The new version is stored only after the database write succeeds.

                            List<Friend> friendList = new ArrayList<>();
                            List<Group> groupList = new ArrayList<>();
                            JSONArray data = response.getJSONArray("data");
                            // Each element of data is a group holding its own friends array; every
                            // Friend takes the enclosing group's id as groupId, and both groups
                            // and friends get the current user as owner.
                            for (int i = 0; i < data.length(); i++) {  //遍历group
                                JSONObject jsonObject = data.getJSONObject(i);  //每一个参数
                                Group group = new Group();
                                // id, name, isSystem, isBlackList and friends are required:
                                // getString and getJSONArray throw JSONException on a missing key,
                                // which aborts the whole parse. sort defaults to 0 when absent.
                                group.setId(Long.parseLong(jsonObject.get("id").toString()));
                                group.setName(jsonObject.getString("name"));
                                int sort = Integer.parseInt(jsonObject.has("sort") ? jsonObject.get("sort").toString() : "0");
                                group.setSort(sort);
                                int isSystem = 0;
                                // A flag counts as true only when its text is exactly "1".
                                if (jsonObject.getString("isSystem") != null && jsonObject.getString("isSystem").equals("1")) {
                                    isSystem = 1;
                                }
                                group.setSystem(isSystem == 1);
                                int isBlackList = 0;
                                if (jsonObject.getString("isBlackList") != null && jsonObject.getString("isBlackList").equals("1")) {
                                    isBlackList = 1;
                                }
                                group.setBlackList(isBlackList == 1);
                                group.setOwnerId(userId);
                                JSONArray friendArray = jsonObject.getJSONArray("friends");
                                for (int j = 0; j < friendArray.length(); j++) {  //遍历每一个group里的好友
                                    JSONObject friendJsonObject = friendArray.getJSONObject(j);  //每一个参数
                                    Friend friend = new Friend();
                                    friend.setId(Long.parseLong(friendJsonObject.get("id").toString()));
                                    friend.setUserId(Long.parseLong(friendJsonObject.get("userId").toString()));
                                    friend.setLoginName(friendJsonObject.getString("loginName"));
                                    int hasPhoto = 0;
                                    if (friendJsonObject.getString("hasPhoto") != null && friendJsonObject.getString("hasPhoto").equals("1")) {
                                        hasPhoto = 1;
                                    }
                                    friend.setHasPhoto(hasPhoto == 1);
                                    friend.setMobilePhone(friendJsonObject.getString("mobilePhone"));
                                    friend.setTelephone(friendJsonObject.getString("telePhone"));
                                    friend.setEmail(friendJsonObject.getString("email"));
                                    friend.setPinyin(friendJsonObject.getString("pinyin"));
                                    // noteName is required; an empty value is stored as empty.
                                    String remark = friendJsonObject.getString("noteName");
                                    if (remark != null && !remark.equals("")) {
                                        friend.setRemark(remark);
                                    } else {
                                        friend.setRemark("");
                                    }
                                    friend.setUserName(friendJsonObject.getString("userName"));
                                    friend.setGroupId(Long.parseLong(jsonObject.get("id").toString()));
                                    // Field4 and isActivated are optional; a missing Field4 gives
                                    // empty text and a missing isActivated gives false.
                                    String field4 = friendJsonObject.has("Field4") ? friendJsonObject.getString("Field4") : "";
                                    friend.setField4(field4);
                                    int isActivated = 0;
                                    if (friendJsonObject.has("isActivated") && friendJsonObject.getString("isActivated").equals("1")) {
                                        isActivated = 1;
                                    }
                                    friend.setActivated(isActivated == 1);
                                    friend.setOwnerId(userId);
                                    friendList.add(friend);
                                }
                                groupList.add(group);
                            }
                            // 初始化好友
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {// 在4.1及以上的版本使用线程池
                                // Each call creates a new cached thread pool, so the task does not
                                // wait on AsyncTask's shared serial executor; the argument order
                                // must match the casts in doInBackground.
                                new MyInsertFriendGroupDBTask().executeOnExecutor(Executors.newCachedThreadPool(),
                                        friendList, groupList, serverVersion, context);
                            } else {// 在4.1以下的版本修改为顺序化执行
                                new MyInsertFriendGroupDBTask().execute(friendList, groupList, serverVersion, context);
                            }
                        } else if (result.equals("-1")) {// 不需要刷新
                            // Local data stays as it is, and listeners are told loading is done
                            // without the database being touched.
                            initDone = true;
                            FriendInitCompleteEvent informDelFriendEvent = new FriendInitCompleteEvent("1");
                            EventBus.getDefault().post(informDelFriendEvent);
                        } else {
                            initDone = true;
                            FriendInitCompleteEvent informDelFriendEvent = new FriendInitCompleteEvent("1");
                            EventBus.getDefault().post(informDelFriendEvent);
                            // reason is read after the event has gone out; if the key is missing,
                            // the JSONException handler runs but skips a second event because
                            // initDone is already true.
                            String reason = response.getString("reason");
                            SeuLogUtil.error("", reason);
                        }
                    } catch (JSONException e) {
                        SeuLogUtil.error(e);
                        // Posts only when no event has gone out yet on this response.
                        if (!initDone) {
                            FriendInitCompleteEvent informDelFriendEvent = new FriendInitCompleteEvent("1");
                            EventBus.getDefault().post(informDelFriendEvent);
                        }
                    }
                }
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable,
                                  JSONObject errorResponse) {
                // Network or HTTP failures post the completion event, while initDone stays false
                // and the stored version is unchanged.
                FriendInitCompleteEvent informDelFriendEvent = new FriendInitCompleteEvent("1");
                EventBus.getDefault().post(informDelFriendEvent);
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

        });
    }


    /**
     * 插入关联实体类的操作（父类、子类同时插入）
     *
     * @param friendList
     * @param groupList
     * @throws Exception
     */
    private static void insertFriendDB(List<Friend> friendList, List<Group> groupList) throws Exception {
        // Needs friendDao and groupDao to be set first, which doInBackground does. createOrUpdate
        // matches on id, so a friend id listed in two groups ends with the last group's groupId.
        for (Friend uinfo : friendList) {
            friendDao.createOrUpdate(uinfo);
        }
        for (Group gp : groupList) {
            groupDao.createOrUpdate(gp);
        }
    }

    /**
     * Filled inside the background task on every run.
     */
    private static Dao<Friend, Long> friendDao = null;
    private static Dao<Group, Long> groupDao = null;

    /**
     * doInBackground replaces both tables off the main thread; onPostExecute then runs on the main
     * thread.
     */
    static class MyInsertFriendGroupDBTask extends
            AsyncTask<Object, Integer, Boolean> {

        // 可变长的输入参数，与AsyncTask.execute()对应
        @Override
        protected Boolean doInBackground(Object... params) {
            // Arguments must be the friend list, the group list, the server version and the
            // context, as passed in initFriendFomeNet.
            List<Friend> friendList = (List<Friend>) params[0];
            List<Group> groupList = (List<Group>) params[1];
            try {
                friendDao = dbHelper.getFriendDao();
                groupDao = dbHelper.getGroupDao();
                // 清空旧数据后重新写入
                TableUtils.clearTable(dbHelper.getConnectionSource(), Friend.class);
                // Every row of both tables is removed, whatever its ownerId, before the new rows
                // are written.
                TableUtils.clearTable(dbHelper.getConnectionSource(), Group.class);
                insertFriendDB(friendList, groupList);
                PreferenceUtil.getInstance((Context) params[3]).savePersistUser("friend_list_version", (String) params[2]);
            } catch (Exception e) {
                e.printStackTrace();
                // Errors are only logged; the stored version stays the old one, so the next fetch
                // sends it again.
                SeuLogUtil.error(e);
            }
            // Always true, so onPostExecute cannot tell success from failure.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // 更新initDone的标志位
            initDone = true;
            // Runs on the main thread after the writes, so listeners handling this event see the
            // new rows.
            FriendInitCompleteEvent informDelFriendEvent = new FriendInitCompleteEvent("1");
            EventBus.getDefault().post(informDelFriendEvent);
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }


}
