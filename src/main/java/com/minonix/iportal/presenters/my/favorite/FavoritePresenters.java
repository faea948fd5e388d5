/*
 * Loads the current user's favorites page by page, combining a local ORMLite table with a paged
 * server endpoint, and deletes favorites on the server and then locally. A refresh clears the
 * in-memory list and asks the server for the newest page. The server reply is saved by the insert
 * task, which then starts the read task. The read task either hands a page to the view or, when
 * the local page is short and the server may have more, asks the server for the next page keyed by
 * the oldest favTime seen. Load-more starts with the read task. The cursor lastPubTime and the
 * flags are shared across these callbacks and tasks, and mFavorites collects every page shown.
 */
package com.minonix.iportal.presenters.my.favorite;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.loopj.android.http.RequestParams;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.news.MyFavorite;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.presenters.NetBasePresenter;
import com.minonix.iportal.news.FavoriteViewInterface;
import com.minonix.iportal.util.DateUtil;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.Urls;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import cz.msebera.android.httpclient.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoritePresenters extends NetBasePresenter<FavoriteViewInterface> {
    /**
     * Obtained lazily through getHelper and closed and nulled in detachView, so a task running
     * afterwards reopens it through getHelper.
     */
    private DBHelper dbHelper = null;
    private Dao<MyFavorite, Long> myFavDao = null;

    /**
     * Paging cursor: local reads return only rows whose favTime is strictly below it. It starts at
     * creation time, is reset to now on refresh, and moves only when a local read fills a whole
     * page.
     */
    private Long lastPubTime = System.currentTimeMillis();
    private String lastRefershTime = DateUtil.convertDateToString(Calendar
            .getInstance().getTime()); // 上次刷新时间

    /**
     * Cleared when the server returns fewer than PageSize rows. After that, local reads stop going
     * to the network, and load-more reads only the rows still stored below the cursor.
     */
    private boolean hasMoreOnNet = true; // 网上还有更多的数据
    /**
     * Stops a second refresh from starting while a server refresh is in flight; both server
     * callbacks clear it.
     */
    private boolean isRefreshing = false;// 正在刷新
    /**
     * True on the refresh path and false on load-more; the insert task uses it to wipe the user's
     * stored rows first, and the read task uses it to record the refresh time.
     */
    private boolean isRefresh = false;

    List<MyFavorite> mFavorites = new ArrayList<>(); // 收藏数据列表
    private long userId;

    @Override
    public void detachView() {
        super.detachView();
        if (dbHelper != null) {
            dbHelper.close();
            dbHelper = null;
        }

        Log.d("222", "presenters");
    }

    /**
     * 得到DBHelper 对象
     *
     * @return
     */
    private DBHelper getHelper() {
        if (dbHelper == null) {
            dbHelper = DBHelper.getInstance(mContext.get());
        }
        return dbHelper;
    }

    public FavoritePresenters() {
        // Captured once; every local query and delete by user is scoped to this id, and parsed
        // server rows are stamped with it.
        userId = SeuMobileUtil.getCurrentUserId();
    }

    /**
     * @param first true为刷新 false滑动加载更多
     * @param init  true为加载本地数据
     * @throws Exception
     */
    public void fetchFavorites(boolean first, boolean init) throws Exception {

        // 初始化加载本地数据
        if (init) {
            initData();
        } else {
            // hideLoading runs later in fetchDataFinished; if a refresh is already running, the
            // return below leaves the loading state to that refresh's completion.
            getView().showLoading();

            if (!first) {
                isRefresh = false;
                try {
                    // Reads the next local page below lastPubTime; the read task falls back to the
                    // server if that page is short.
                    new MyReadMyFavorTask().execute();
                } catch (Exception e) {
                    e.printStackTrace();
                    SeuLogUtil.error(e);
                }

            } else {
                if (isRefreshing) {
                    return;
                }
                isRefresh = true;
                isRefreshing = true;
                // 清除数据后，再加载网上数据
                mFavorites.clear();
                hasMoreOnNet = true;

                try {
                    // Resetting the cursor to now makes the server call and the follow-up local
                    // read start from the newest favorites.
                    lastPubTime = System.currentTimeMillis();
                    getFavorDataFromNet(lastPubTime);
                } catch (Exception e) {
                    e.printStackTrace();
                    SeuLogUtil.error(e);
                }
            }
        }

    }

    /**
     * 首次加载
     *
     * @throws Exception
     */
    private void initData() throws Exception {
        // Starts from an empty list and reads the first local page; the server is contacted only
        // if that page is short and hasMoreOnNet is still set.
        mFavorites.clear();
        // The DAO is set here before the first read.
        myFavDao = getHelper().getMyFavoriteDao();
        new MyReadMyFavorTask().execute();
    }

    /**
     * 加载结束，返回处理数据
     *
     * @param result    加载完成的收藏数据
     * @param pullEnd   上拉结束
     */
    private void fetchDataFinished(List<MyFavorite> result,
                                   boolean pullEnd) {
        // Entries equal to ones in result, by MyFavorite's equals, are dropped first, so a page
        // that the read task delivers again after a server fetch is not listed twice; the incoming
        // page always ends up at the tail.
        mFavorites.removeAll(result);
        mFavorites.addAll(result);

        // The view gets the live list, not a copy. Later clears and removals on mFavorites affect
        // what it holds. A screen closed while the page loaded is no longer attached.
        if (getView() != null) {
            getView().fetchedData(mFavorites, pullEnd);

            getView().hideLoading();
        }
    }

    /**
     * 从网络上获取收藏数据
     *
     * @param _lastPubTime
     */
    private void getFavorDataFromNet(final long _lastPubTime) {
        String url = Urls.Get_MyFavorite_URL;

        RequestParams param = new RequestParams();
        // The cursor goes to the server as a decimal string of milliseconds, along with the page
        // size.
        param.put("lastFavTime", _lastPubTime + "");
        param.put("pageSize", SettingManager.PageSize + "");
        param.setNeedLogin(true);
        SeuHttpClient.getClient().post(url, param, new SudyJsonHttpResponseHandler() {

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                if (response != null) {
                    try {
                        if (response.getString("result").equals("1")) {
                            JSONArray data = response.getJSONArray("data");
                            // The parsed page goes to the insert task; the view only sees it after
                            // that task's follow-up local read.
                            List<MyFavorite> myFavs = new ArrayList<MyFavorite>();
                            // For example, if PageSize were 10 and 7 rows came back, hasMoreOnNet
                            // turns false, and later short local pages finish without a network
                            // call.
                            if (data.length() < SettingManager.PageSize) {
                                // 网上已加载完全部数据
                                hasMoreOnNet = false;
                            }
                            for (int i = 0; i < data.length(); i++) {
                                MyFavorite myFav = new MyFavorite();
                                JSONObject object = data.getJSONObject(i);
                                // Numeric fields arrive as strings and are parsed; a missing key
                                // throws JSONException, which ends the whole page with an empty
                                // result.
                                myFav.setId(Long.parseLong(object.getString("id")));
                                myFav.setFavTime(Long.parseLong(object
                                        .getString("favTime")));
                                myFav.setArticleTitle(object
                                        .getString("articleTitle").toString().trim());
                                myFav.setArticleId(Long.parseLong(object
                                        .getString("articleId")));
                                myFav.setArticleUrl(
                                        object.getString("articleUrl").toString());
                                myFav.setSiteId(Long.parseLong(object
                                        .getString("siteId")));

                                myFav.setUserId(userId);
                                // The from field is optional; when it is absent, the field is left
                                // unset.
                                if(object.has("from"))
                                myFav.setFrom(object.getString("from"));

                                myFavs.add(myFav);

                            }

                            // 插入本地数据库
                            new MyInsertMyFavorDBTask().execute(myFavs);

                        } else {
                            // A result other than "1" ends loading with an empty page marked as
                            // the end, and the server's reason is logged.
                            fetchDataFinished(new ArrayList<MyFavorite>(), true);
                            SeuLogUtil.error(mContext.get().getPackageName(), response.getString("reason"));
                        }
                    } catch (JSONException e) {
                        SeuLogUtil.error(e);
                        fetchDataFinished(new ArrayList<MyFavorite>(), true);
                    }
                } else {
                    fetchDataFinished(new ArrayList<MyFavorite>(), true);
                }
                // Cleared as soon as the reply is parsed, before the insert and read tasks finish.
                isRefreshing = false;
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                isRefreshing = false;
                fetchDataFinished(new ArrayList<MyFavorite>(), true);
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

        });

    }

    /**
     * 把数据插入本地
     *
     * @param myFavs 所有收藏
     * @throws Exception
     */
    private void insertMyFavorDB(final List<MyFavorite> myFavs) throws Exception {

        // All createOrUpdate calls run as one DAO batch; createOrUpdate keys on the server id, so
        // a favorite already stored is updated instead of added twice.
        myFavDao.callBatchTasks(new Callable<Void>() {

            @Override
            public Void call() throws Exception {
                for (MyFavorite myFav : myFavs) {
                    myFavDao.createOrUpdate(myFav);
                }

                return null;
            }
        });
    }

    /**
     * 本地读数据
     */
    class MyReadMyFavorTask extends AsyncTask<Object, Integer, List<MyFavorite>> {

        @Override
        protected List<MyFavorite> doInBackground(Object... params) {

            List<MyFavorite> myFavs = new ArrayList<MyFavorite>();
            try {
                myFavDao = getHelper().getMyFavoriteDao();

                // Up to PageSize rows for this user with favTime below the cursor, newest first; a
                // row whose favTime equals the cursor is excluded.
                QueryBuilder<MyFavorite, Long> builder = myFavDao.queryBuilder();

                builder.limit(SettingManager.PageSize);
                builder.orderBy("favTime", false);
                builder.where().lt("favTime", lastPubTime).and()
                        .eq("userId", userId);
                myFavs = builder.query();

            } catch (Exception e) {
                e.printStackTrace();
                SeuLogUtil.error(e);
                // Null marks a failed read; onPostExecute turns it into an empty page marked as
                // the end.
                return null;
            }

            return myFavs;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        // 处理本地读取的数据
        @Override
        protected void onPostExecute(List<MyFavorite> myFavs) {
            if (myFavs == null) {
                fetchDataFinished(new ArrayList<MyFavorite>(), true);
                return;
            }
            long currentTime = System.currentTimeMillis();
            long _lastPubTime;
            if (myFavs.size() > 0) {
                // Rows are sorted newest first, so the last one is the oldest, and its favTime
                // becomes the next server cursor.
                _lastPubTime = myFavs.get(myFavs.size() - 1).getFavTime();
            } else {
                // With no local rows, the oldest shown item is used, or now if nothing is shown.
                if (mFavorites.size() > 0) {
                    _lastPubTime = mFavorites.get(mFavorites.size() - 1)
                            .getFavTime();
                } else {
                    _lastPubTime = System.currentTimeMillis();
                }
            }
            // Example with PageSize 10: 4 local rows and hasMoreOnNet set send a server request
            // keyed by the 4th row's favTime. lastPubTime is left unchanged, so after the insert
            // the rerun read returns those 4 rows plus the new ones, and fetchDataFinished merges
            // them.
            if (myFavs.size() < SettingManager.PageSize) {
                // 当前时间之前的数据不足一页
                if (hasMoreOnNet) {
                    // 网上还有更多的数据

                    getFavorDataFromNet(_lastPubTime);
                } else {
                    // 如果网上没有更多数据
                    fetchDataFinished(myFavs, false);
                }
            } else {
                // The cursor moves only on a full page, so the next load-more continues below the
                // oldest row shown.
                lastPubTime = _lastPubTime;
                fetchDataFinished(myFavs, true);
            }
            // isRefresh stays true until the next load-more, so every read in a refresh chain
            // saves the time under FavoriteArticleKey.
            if (isRefresh) {
                lastRefershTime = DateUtil.convertDateToString(Calendar.getInstance().getTime());
                PreferenceUtil.getInstance(getContext()
                        .getApplicationContext()).saveCacheUser(
                        SettingManager.FavoriteArticleKey,
                        lastRefershTime);
            }
            super.onPostExecute(myFavs);
        }

    }

    /**
     * 将网上数据保存到本地数据库
     */
    class MyInsertMyFavorDBTask extends AsyncTask<Object, Integer, List<MyFavorite>> {

        @Override
        protected List<MyFavorite> doInBackground(Object... params) {

            List<MyFavorite> myFavs = (List<MyFavorite>) params[0];

            try {
                myFavDao = getHelper().getMyFavoriteDao();
                if (isRefresh) {
                    // On refresh, all of the user's stored rows are deleted before the newest page
                    // is inserted, so favorites no longer on the server don't stay in the local
                    // table.
                    myFavDao.executeRaw(
                            "delete from t_m_favorite where userId=?",
                            userId + "");
                }
                insertMyFavorDB(myFavs);
            } catch (Exception e) {
                e.printStackTrace();
                SeuLogUtil.error(e);
            }

            return myFavs;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<MyFavorite> result) {
            // The saved rows are read back through the local query, so the view gets them through
            // the same paging and merge logic.
            new MyReadMyFavorTask().execute();
            super.onPostExecute(result);
        }
    }

    /**
     * 删除收藏
     *
     * @param favId
     */
    public void deleteFavor(final long favId, final int pos) {

        // The server is asked first; mFavorites and the local table change only when the reply's
        // result is "1", and on failure nothing changes and the view is not told.
        String url = Urls.Delete_MyFavorite_URL;
        RequestParams param = new RequestParams();
        param.put("id", favId + "");
        param.setNeedLogin(true);

        SeuHttpClient.getClient().post(url, param, new SudyJsonHttpResponseHandler() {

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                if (response != null) {
                    try {
                        if (response.getString("result").equals("1")) {
                            // The row is found again by id, since a refresh between the request
                            // and this reply can move it.
                            for (int i = 0; i < mFavorites.size(); i++) {
                                if (mFavorites.get(i).getId() == favId) {
                                    mFavorites.remove(i);
                                    break;
                                }
                            }
                            if (getView() != null) {
                                getView().deletedData(mFavorites);
                            }

                            // Only the id is needed, because the local delete matches on id alone.
                            MyFavorite myfav = new MyFavorite();
                            myfav.setId(favId);

                            new MyDeleteMyFavorDBTask().execute(myfav);

                        } else {
                            SeuLogUtil.error(mContext.get()
                                    .getApplicationContext().getPackageName(), response.getString("reason"));
                        }
                    } catch (JSONException e) {
                        SeuLogUtil.error(e);
                    }
                }

                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {

                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

        });
    }

    /**
     * 本地删除收藏数据
     */
    class MyDeleteMyFavorDBTask extends AsyncTask<Object, Integer, MyFavorite> {

        @Override
        protected MyFavorite doInBackground(Object... params) {
            MyFavorite myFav = (MyFavorite) params[0];
            try {
                myFavDao = getHelper().getMyFavoriteDao();

                // The raw delete matches on id only, not on userId.
                myFavDao.executeRaw("delete from t_m_favorite where id=?",
                        myFav.getId() + "");

            } catch (Exception e) {
                e.printStackTrace();
                SeuLogUtil.error(e);
            }
            return myFav;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(MyFavorite result) {
            super.onPostExecute(result);
        }

    }
}
