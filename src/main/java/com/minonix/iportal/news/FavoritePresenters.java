/*
 * Pages the current user's favorites for a view, reading the local database first and asking the
 * server only when a local page comes up short. A read task queries up to one page of rows older
 * than the lastPubTime cursor, newest first; a short page triggers a server request from the
 * oldest time seen, and the returned rows are stored by an insert task that then reruns the read.
 * mFavorites collects every delivered page, and the flags isRefresh, isRefreshing and
 * hasMoreOnNet, shared by the tasks and HTTP callbacks, steer each step. Deletion goes to the
 * server first, then to the list and the database.
 */
package com.minonix.iportal.news;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.loopj.android.http.RequestParams;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.news.MyFavorite;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.presenters.NetBasePresenter;
import com.minonix.iportal.util.DateUtil;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.Urls;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoritePresenters extends NetBasePresenter<FavoriteViewInterface> {

    /**
     * Reassigned from the helper in initData and at the start of each task's background work.
     */
    private Dao<MyFavorite, Long> myFavDao = null;
    private DBHelper dbHelper = null;
    /**
     * Paging cursor: local reads take rows with favTime strictly below it. It starts at creation
     * time, is reset to now on refresh, and moves to the oldest favTime of each full local page.
     */
    private Long lastPubTime= System.currentTimeMillis();
    private String lastRefreshTime = DateUtil.convertDateToString(Calendar.getInstance().getTime());
    /**
     * Cleared when the server returns fewer rows than a page; after that a short local page is
     * delivered with hasMore false. A refresh sets it again.
     */
    private boolean hasMoreOnNet = true;
    /**
     * Keeps a second refresh from starting while one server request is pending; both server
     * callbacks clear it.
     */
    private boolean isRefreshing = false;

    /**
     * Whether the latest fetchFavorites call was a refresh; the insert task then deletes the
     * user's rows first, and the read task saves the refresh time.
     */
    private boolean isRefresh = false;

    /**
     * Every item delivered so far, in delivery order; passed whole to the view on each fetch and
     * edited in place by deleteFavor.
     */
    List<MyFavorite> mFavorites = new ArrayList<MyFavorite>();
    /**
     * Read once when the presenter is built, so every query and stored row uses that user.
     */
    private long userId = SeuMobileUtil.getCurrentUserId();

    @Override
    public void detachView() {
        super.detachView();
        // The helper is closed and dropped, so a later getHelper call asks DBHelper.getInstance
        // again.
        if(dbHelper != null) {
            dbHelper.close();
            dbHelper =null;
        }
        Log.d("222", "presenters");
    }

    /**
     * 取得数据库类的实例
     */
    private DBHelper getHelper() {
        if (dbHelper == null) {
            dbHelper = DBHelper.getInstance(mContext.get());
        }
        return dbHelper;
    }

    /**
     * firstIn reads locally from the newest item. A refresh goes straight to the server from the
     * current time. Otherwise the next local page is read; the read asks the server only while it
     * may still have more.
     */
    public void fetchFavorites(boolean isRefresh, boolean firstIn) throws Exception {
        if (firstIn) {
            // A first entry clears the list and reads from the cursor as it stands, without
            // showing loading.
            initData();
        } else {
            getView().showLoading();
            if (!isRefresh) {
                this.isRefresh = false;
                try {
                    new MyReadMyFavorTask().execute();
                } catch (Exception e) {
                    e.printStackTrace();
                    SeuLogUtil.error(e);
                }
            } else {
                // A refresh while another is pending only shows loading; the pending request's
                // result hides it again.
                if(!isRefreshing){
                    this.isRefresh = true;
                    isRefreshing = true;
                    // The list is emptied and the cursor moved to now so the server answer
                    // replaces everything; the insert task deletes the user's local rows before
                    // storing it.
                    mFavorites.clear();
                    hasMoreOnNet = true;
                    try {
                        lastPubTime = System.currentTimeMillis();
                        getFavorDataFromNet(lastPubTime);
                    } catch (Exception e) {
                        e.printStackTrace();
                        SeuLogUtil.error(e);
                    }
                }
            }
        }
    }

    private void initData() throws Exception {
        mFavorites.clear();
        myFavDao = getHelper().getMyFavoriteDao();
        new MyReadMyFavorTask().execute();
    }

    private void fetchDataFinished(List<MyFavorite> favorites, boolean hasMore) {
        // removeAll relies on MyFavorite.equals: when a page is read again from the same cursor,
        // held items equal to incoming ones are removed and the page is appended, rather than
        // copies being added.
        mFavorites.removeAll(favorites);
        mFavorites.addAll(favorites);
        // The view may be detached when an async result arrives, so delivery is skipped then.
        if(getView() != null) {
            getView().fetchedData(mFavorites, hasMore);
            getView().hideLoading();
        }
    }


    private void getFavorDataFromNet(long lastPublishTime) {
        //连接服务器
        RequestParams params = new RequestParams();
        // The server is asked for one page of favorites before this time, sent as decimal text.
        params.put("lastFavTime", "" + lastPublishTime);
        params.put("pageSize",SettingManager.PageSize + "");
        params.setNeedLogin(true);
        SeuHttpClient client = SeuHttpClient.getClient();

        client.post(Urls.Get_MyFavorite_URL, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] arg1, JSONObject response) {
                if (response != null) {
                    try {
                        // Only a result of "1" is parsed; any other result, a JSON error or a null
                        // body ends loading with an empty page and hasMore true.
                        if (response.getString("result").equals("1")) {
                            JSONArray jsonArray = response.getJSONArray("data");
                            List<MyFavorite> z_dataFromNet = new ArrayList<MyFavorite>();
                            // Fewer rows than a page means the server has no older items: with a
                            // page size of 10, 7 rows clear hasMoreOnNet, while exactly 10 leave
                            // it set so the next short local page asks again.
                            if(jsonArray.length() < SettingManager.PageSize) {
                                hasMoreOnNet = false;
                            }
                            for (int i = 0; i < jsonArray.length(); i++) {
                                MyFavorite info = new MyFavorite();
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                info.setId(Long.parseLong(jsonObject.getString("id")));

                                info.setFavTime(Long.parseLong(jsonObject.getString("favTime")));
                                info.setArticleTitle(jsonObject.getString("articleTitle").trim());
                                info.setArticleId(Long.parseLong(jsonObject.getString("articleId")));
                                info.setArticleUrl(jsonObject.getString("articleUrl"));
                                info.setSiteId(Long.parseLong(jsonObject.getString("siteId")));
                                // Each row is tagged with the presenter's userId, because local
                                // reads filter on it.
                                info.setUserId(userId);
                                if(jsonObject.has("from")) {
                                    info.setFrom(jsonObject.getString("from"));
                                }
                                z_dataFromNet.add(info);
                            }
                            // Parsed rows are stored off the main thread; the insert task then
                            // reruns the local read, which is what delivers them.
                            new MyInsertMyFavorDBTask().execute(z_dataFromNet);
                        } else {
                            fetchDataFinished(new ArrayList<MyFavorite>(),  true);
                            SeuLogUtil.error(mContext.get().getPackageName(),
                                    response.getString("reason"));
                        }

                    } catch (JSONException e) {
                        SeuLogUtil.error(e);
                        fetchDataFinished(new ArrayList<MyFavorite>(),  true);
                    }
                } else {
                    fetchDataFinished(new ArrayList<MyFavorite>(),  true);
                }
                // Cleared after every outcome of onSuccess, letting the next refresh through.
                isRefreshing = false;
                super.onSuccess(statusCode, arg1, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                isRefreshing = false;
                // A network failure ends loading with nothing new and keeps hasMore true, so the
                // view may ask again.
                fetchDataFinished(new ArrayList<MyFavorite>(),   true);
                super.onFailure(statusCode, headers, e, errorResponse);
            }


        });

    }

    /**
     * 插入收藏数据
     *
     * @param myFavor
     * @throws Exception
     */
    private void insertMyFavorDB(final List<MyFavorite> myFavor)
            throws Exception {
        // callBatchTasks runs all the createOrUpdate calls as one batch; createOrUpdate updates a
        // row whose id already exists instead of adding a second one.
        myFavDao.callBatchTasks(new Callable<Object>() {

            @Override
            public Object call() throws Exception {
                for (MyFavorite m : myFavor) {
                    myFavDao.createOrUpdate(m);
                }
                return null;
            }

        });
    }

    class MyInsertMyFavorDBTask extends AsyncTask<Object, Integer, List<MyFavorite>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<MyFavorite> doInBackground(Object... params) {
            // params[0] is the list parsed in getFavorDataFromNet.
            List<MyFavorite> favors = (List<MyFavorite>) params[0];
            try {
                myFavDao = getHelper().getMyFavoriteDao();
                //如果是刷新，把本地所有记录都删除，然后在插入从后台传过来的数据
                if (isRefresh) {
                    // On refresh every local row of this user is deleted before the fresh page is
                    // stored, so items gone from the server also disappear locally.
                    String sql = "delete from t_m_favorite where userId=?";
                    myFavDao.executeRaw(sql, userId + "");

                }
                insertMyFavorDB(favors);
            } catch (Exception e) {
                e.printStackTrace();
                SeuLogUtil.error(e);
                return null;
            }
            return favors;
        }

        @Override
        protected void onPostExecute(List<MyFavorite> result) {
            // After storing, the local page is read again from the same cursor. A failed store
            // ends loading instead.
            if (result == null) {
                fetchDataFinished(new ArrayList<MyFavorite>(), true);
            } else {
                new MyReadMyFavorTask().execute();
            }
            super.onPostExecute(result);
        }
    }

    class MyReadMyFavorTask extends AsyncTask<Object, Integer, List<MyFavorite>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<MyFavorite> doInBackground(Object... params) {
            List<MyFavorite> myFavorites = new ArrayList<MyFavorite>();
            try {
                myFavDao = getHelper().getMyFavoriteDao();
                QueryBuilder<MyFavorite, Long> queryBuilder = myFavDao
                        .queryBuilder();
                // With a page size of 10 and lastPubTime at T, this returns this user's 10 newest
                // rows whose favTime is below T.
                queryBuilder.limit(Long.valueOf(SettingManager.PageSize));
                queryBuilder.orderBy("favTime", false);
                Where<MyFavorite, Long> where = queryBuilder.where();
                where.lt("favTime", lastPubTime).and().eq("userId", userId);
                PreparedQuery<MyFavorite> preQuery = queryBuilder.prepare();
                myFavorites = myFavDao.query(preQuery);
            } catch (Exception e) {
                e.printStackTrace();
                SeuLogUtil.error(e);
                return null;
            }
            return myFavorites;
        }

        @Override
        protected void onPostExecute(List<MyFavorite> result) {
            if (result == null) {
                fetchDataFinished(new ArrayList<MyFavorite>(), true);
                super.onPostExecute(result);
                return;
            }
            // 判断本地数据数不够一页，去网上读取数据
            long readTime;
            if(result.size() > 0) {
                // readTime is the oldest time known: the last row of this page, else the last item
                // already delivered, else now; the server continues from it.
                readTime = result.get(result.size() -1 ).getFavTime();
            } else if(mFavorites.size() > 0){
                readTime = mFavorites.get(mFavorites.size() - 1).getFavTime();
            } else {
                readTime = System.currentTimeMillis();
            }
            // With a page size of 10: 4 local rows and hasMoreOnNet set ask the server for items
            // before the 4th row's time, and the insert task's rerun reads again from the
            // unchanged lastPubTime; with hasMoreOnNet clear, the 4 rows are delivered as the last
            // page.
            if (result.size() < SettingManager.PageSize) {
                if (hasMoreOnNet) {
                    getFavorDataFromNet(readTime);
                } else {
                    if (result != null)
                        fetchDataFinished(result,  false);
                }
            } else {
                // Only a full page moves the cursor, so the next read starts below its oldest row.
                lastPubTime = readTime;
                fetchDataFinished(result, true);
            }

            if (isRefresh) {
                // While isRefresh is set, each read saves the current time under
                // SettingManager.FavoriteArticleKey.
                lastRefreshTime = DateUtil.convertDateToString(Calendar.getInstance().getTime());
                PreferenceUtil.getInstance(getContext().getApplicationContext())
                        .saveCacheUser(SettingManager.FavoriteArticleKey, lastRefreshTime);
            }
            super.onPostExecute(result);
        }

    }

    /**
     * The item is found again by id in the current list. The list and the local row change only
     * after the server reports success.
     */
    public void deleteFavor(final long id, final int pos) {
        RequestParams params = new RequestParams();
        params.put("id", id + "");
        params.setNeedLogin(true);
        // A MyFavorite carrying only the id is enough for the delete task, which reads just getId.
        final MyFavorite myFavorite = new MyFavorite();
        myFavorite.setId(id);
        SeuHttpClient client = SeuHttpClient.getClient();

        client.post(Urls.Delete_MyFavorite_URL, params, new SudyJsonHttpResponseHandler() {

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response != null) {
                    try {
                        if (response.getString("result").equals("1")) {
                            // Only the first item with the id is removed; if none matches, the
                            // list stays as it is, but the view is still told and the local row is
                            // still deleted.
                            for (int i = 0; i < mFavorites.size(); i++) {
                                if (mFavorites.get(i).getId() == id) {
                                    mFavorites.remove(i);
                                    break;
                                }
                            }
                            if (getView() != null) {
                                getView().deletedData(mFavorites);
                            }
                            new MyDeleteMyFavorDBTask().execute(myFavorite);
                        } else {
                            // A refusal is only logged; the list and the database are left
                            // unchanged.
                            SeuLogUtil.error(mContext.get().getApplicationContext()
                                            .getPackageName(),
                                    response.getString("reason"));
                        }
                    } catch (JSONException e) {
                        SeuLogUtil.error(e);
                    }
                }
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, Throwable arg2, JSONObject arg3) {
                // A network failure changes nothing and tells the view nothing.
                super.onFailure(arg0, arg1, arg2, arg3);
            }

        });
    }

    class MyDeleteMyFavorDBTask extends AsyncTask<Object,Integer,MyFavorite> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected MyFavorite doInBackground(Object... params) {
            MyFavorite myFavor = (MyFavorite) params[0];
            try {

                myFavDao = getHelper().getMyFavoriteDao();
                // The row is deleted by id alone, without the userId filter used by the refresh
                // delete.
                String sql = "delete from t_m_favorite where id=?";
                myFavDao.executeRaw(sql, myFavor.getId() + "");

            } catch (Exception e) {
                e.printStackTrace();
                // Errors are logged and the item is returned anyway; onPostExecute does nothing
                // with it.
                SeuLogUtil.error(e);
            }
            return (MyFavorite) params[0];
        }

        @Override
        protected void onPostExecute(MyFavorite result) {
            super.onPostExecute(result);
        }
    }


}
