/*
 * Shows the app portal screen: a grid of app categories, a paged list of apps below it, and an
 * action-bar badge counting pending updates. Pages come from the server when the network is
 * available and from the local database otherwise. A server page is first written to the database
 * by insertAppToDb, and readAppFromDb then fills the list from the database, moves beginIndex
 * forward and turns further loading on or off. The database helper is obtained lazily, closed in
 * onPause and onDestroy, and fetched again by getHelper when next needed, while the event bus
 * subscription lasts from onResume to onPause.
 */
package com.minonix.iportal.app;

import com.minonix.iportal.search.SingleSearchActivity;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Subscribe;
import com.minonix.iportal.MainActivity;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyFragment;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.app.AppCategory;
import com.minonix.iportal.db.app.CacheApp;
import com.minonix.iportal.db.app.RecommendApp;
import com.minonix.iportal.db.app.UpdateApp;
import com.minonix.iportal.event.AppUpdateEvent;
import com.minonix.iportal.events.BusProvider;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.util.AppCategoryUtil;
import com.minonix.iportal.util.AppCollectUtil;
import com.minonix.iportal.util.AppOperationUtil;
import com.minonix.iportal.util.JSONObjectUtil;
import com.minonix.iportal.util.NetWorkHelper;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.QueryNetListener;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.minonix.iportal.view.BadgeView;
import com.minonix.iportal.view.GifMovieView;
import com.minonix.iportal.view.NewsListView;
import com.minonix.iportal.view.xlistview.XListView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.Header;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class AppListFragment extends SudyFragment implements XListView.IXListViewListener {
    /**
     * Set in onAttach and used for view lookups, preferences, the database helper and HTTP
     * cancellation.
     */
    public SherlockFragmentActivity mCtx;
    private BadgeView badgeView;
    private NewsListView listView;
    private GridView gridView;
    private TextView updateView;
    private ImageView appUpdateView;
    private ImageView searchView;
    private AppListViewAdapter appListViewAdapter;
    private AppListViewHasDeleteAdapter appListViewDelAdapter;
    private AppCategoryAdapter appCategoryAdapter;
    private GifMovieView emptyView;
    private DBHelper dbHelper = null;
    private Dao<UpdateApp, Long> updateAppDao = null;
    private Dao<CacheApp, Long> cappDao;
    private Dao<RecommendApp, Long> rappDao;
    private List<AppCategory> appCategoryData = new ArrayList<AppCategory>();
    private FrameLayout rightActionBar;
    /**
     * Holds the most recent instance created by newInstance.
     */
    private static AppListFragment appFragment;

    /**
     * Offset of the next page, which is the number of app rows already read from the database;
     * only readAppFromDb advances it.
     */
    private long beginIndex = 0;
    /**
     * True until the first server page has been stored, so that only the first store deletes old
     * rows.
     */
    private boolean isFirst = true;
    /**
     * Persisted display mode for recommended apps, read in onCreateView; the values "scroll" and
     * "list" change how readAppFromDb queries.
     */
    public static String appTopDisplayType="";
    /**
     * Shared with the list adapter. When recommended apps were read on the first page, index 0
     * holds them as one List of RecommendApp, and CacheApp entries follow.
     */
    private List<Object> objs = new ArrayList<Object>();
    /**
     * When true, the next readAppFromDb clears objs before it adds rows.
     */
    private boolean isActivityResult = false;

    /**
     * Recreates the helper after onPause or onDestroy has dropped it.
     */
    private DBHelper getHelper() {
        if (dbHelper == null) {
            dbHelper = DBHelper.getInstance(mCtx);
        }
        return dbHelper;
    }
    public static AppListFragment newInstance() {
        appFragment = new AppListFragment();
        return appFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mCtx = (SherlockFragmentActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_app_add, null);

        // initActionBar installs the custom action bar layout before the badge, update and search
        // views are looked up, and those lookups search the activity rather than this fragment's
        // layout.
        initActionBar();

        badgeView = (BadgeView) mCtx.findViewById(R.id.app_update_count);
        // The badge starts hidden with "0", and initUpdateApp shows it once the update count is
        // known.
        badgeView.setText("0");
        badgeView.setVisibility(View.INVISIBLE);
        appUpdateView = (ImageView) mCtx.findViewById(R.id.app_footer_update);
        updateView = (TextView) mCtx.findViewById(R.id.app_update_view);
        updateView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AppListFragment.this.mCtx,
                        AppUpdateActivity.class);
                // Started for a result so that onActivityResult can redraw the list when the user
                // returns.
                AppListFragment.this.startActivityForResult(intent, SettingManager.AppUpdateActivity_ForResult);
            }
        });

        searchView = (ImageView) mCtx.findViewById(R.id.search);
        searchView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AppListFragment.this.mCtx,
                        SingleSearchActivity.class);
                intent.putExtra("category", "3");
                AppListFragment.this.startActivity(intent);
            }
        });

        gridView = (GridView) view.findViewById(R.id.app_categorys_gridview);
        appCategoryAdapter = new AppCategoryAdapter(mCtx, appCategoryData);
        gridView.setAdapter(appCategoryAdapter);
        // Opens the category screen with the tapped category's id and name; position indexes
        // appCategoryData, the same list the grid adapter shows.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                AppCategory appCategory = appCategoryData.get(position);
                Intent intent = new Intent(AppListFragment.this.mCtx,
                        AppCategoryActivity.class);
                intent.putExtra(AppCategoryActivity.CategoryId,
                        appCategory.getId());
                intent.putExtra(AppCategoryActivity.CategoryName,
                        appCategory.getName());
                AppListFragment.this.startActivity(intent);
            }
        });

        listView = (NewsListView) view.findViewById(R.id.listview_app_add);
        // The configuration picks one of two adapters and only that one is created, so every later
        // refresh checks the same flag to reach the adapter that exists.
        if (Urls.AppItemHasDelete == ConfigConstant.AppItemHasDelete_Need) {
            appListViewDelAdapter = new AppListViewHasDeleteAdapter(mCtx, objs);
            listView.setAdapter(appListViewDelAdapter);
            appListViewDelAdapter.setFragment(this);
        } else{
            appListViewAdapter = new AppListViewAdapter(mCtx, objs);
            listView.setAdapter(appListViewAdapter);
            appListViewAdapter.setFragment(this);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                if (objs != null && objs.size() > 0) {
                    // List positions are one ahead of objs, so position 1 reads objs.get(0). The
                    // instanceof check skips the RecommendApp list that readAppFromDb may put at
                    // the front, so only CacheApp rows open the detail screen.
                    if (objs.get(position - 1) instanceof CacheApp) {
                        CacheApp surepApp = (CacheApp) objs.get(position - 1);
                        Intent intent = new Intent(AppListFragment.this.mCtx,
                                AppDetailActivity.class);
                        intent.putExtra(AppDetailActivity.AppId,
                                surepApp.getId());
                        intent.putExtra(AppDetailActivity.AppName,
                                surepApp.getName());
                        AppListFragment.this.startActivityForResult(intent,
                                SettingManager.AppDetailActivity_ForResult);
                    }
                }
            }
        });

        // 设置属性
        listView.setXListViewListener(this);
        // Paging works by pulling up to load more; pull to refresh is off, which is why onRefresh
        // is empty.
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(false);

        // The empty view shows a loading animation until readAppFromDb finds no rows and switches
        // it to the no-data image.
        emptyView = SeuUtil.setListEmptyView(mCtx, listView,
                R.drawable.iportal_loading);
        // Read before initData because readAppFromDb branches on this mode.
        appTopDisplayType=PreferenceUtil.getInstance(mCtx).queryPersistSysString("appTopDisplayType");
        // 清空app 模块小红点的存储数据
        PreferenceUtil.getInstance(mCtx).savePersistSys("NEW_APPS_NAMES", "");
        // Any failure while loading is logged, and the view is still returned with whatever data
        // has arrived.
        try {
            initData();
        } catch (Exception e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Stops HTTP requests tied to the activity so that their handlers do not run after the
        // fragment is destroyed.
        SeuHttpClient.getClient().cancelByContext(mCtx);
        super.onDestroy();
        if(dbHelper != null) {
            dbHelper.close();
            dbHelper = null;
        }
    }

    @Override
    public void onResume() {
        // Resumes the image loading paused in onPause and recounts updates, since the update table
        // may have changed while another screen was in front.
        ImageLoader.getInstance().resume();
        initUpdateApp();
        AppCollectUtil.isOpening = false;
        // Registering here and unregistering in onPause limits AppUpdateEvent delivery to the time
        // the fragment is resumed.
        BusProvider.getInstance().register(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        ImageLoader.getInstance().pause();
        // Cancels a pending open-app request started through AppOperationUtil.
        if (AppOperationUtil.appOpenHandler!=null) {
            SeuHttpClient.getClient().cancel(AppOperationUtil.appOpenHandler);
        }
        BusProvider.getInstance().unregister(this);
        // Closes the helper and drops the reference, so getHelper in onResume gets it again.
        dbHelper.close();
        dbHelper = null;
        super.onPause();
    }

    private void initData() throws Exception {
        // Category results arrive through the listener, and only a non-empty result replaces the
        // grid data. The grid gets one column per category, up to five: 3 categories give 3
        // columns and 8 give 5.
        AppCategoryUtil appCategoryUtil = new AppCategoryUtil(activity,0);

        appCategoryUtil.setQueryNetListener(new QueryNetListener<AppCategory>() {
            @Override
            public void queryDone(List<AppCategory> result) {
                if(result!=null && result.size()>0){
                    appCategoryData.clear();
                    if(result.size()>5){
                        gridView.setNumColumns(5);
                    }else{
                        gridView.setNumColumns(result.size());
                    }
                    appCategoryData.addAll(result);
                    appCategoryAdapter.notifyDataSetChanged();
                }
            }
        });
        appCategoryUtil.queryCategorys();
        // Both branches end with readAppFromDb filling the list, either directly or after the
        // server page has been stored.
        if (NetWorkHelper.isNetworkAvailable(mCtx)){
            getAppFromNet();
        }else{
            readAppFromDb();
        }
    }

    /**
     * Only a message equal to "y" triggers a recount of updates.
     */
    @Subscribe public void onAppUpdateComplete(AppUpdateEvent ev){
        if(ev.msg.equals("y")){
            initUpdateApp();
        }
    }
    
    /**
     * Counts the rows in the update table to set the badge, and decides whether the footer update
     * marker shows.
     */
    private void initUpdateApp() {
        try {
            updateAppDao = getHelper().getUpdateAppDao();
            List<UpdateApp> updateApps = updateAppDao.queryForAll();
            // app 模块小红点的
            String appsNames = PreferenceUtil.getInstance(mCtx).queryPersistSysString("NEW_APPS_NAMES");
            if (updateApps.size() > 0) {
                badgeView.setVisibility(View.VISIBLE);
                String num = "";
                // The badge text is capped, so 42 updates show "42" and 150 show "99+".
                if(updateApps.size()<100){
                    num = updateApps.size() + "";
                }else{
                    num = "99+";
                }
                badgeView.setText(num);
            } else {
                badgeView.setVisibility(View.GONE);
            }
            // app 模块小红点的
            if ((updateApps.size() > 0 || appsNames.length()>0)) {
                // The footer marker shows when there are updates or stored new app names, except
                // for the gench client type, where it always stays hidden.
                if(Urls.TargetType != ConfigConstant.ClientType_gench){
                    appUpdateView.setVisibility(View.VISIBLE);
                }else{
                    appUpdateView.setVisibility(View.GONE);
                }
            } else {
                appUpdateView.setVisibility(View.GONE);
            }

            
        } catch (Exception e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // All three results only redraw the active adapter; the login result counts only when it
        // returns RESULT_OK.
        if (requestCode == SettingManager.AppDetailActivity_ForResult) {
            if (Urls.AppItemHasDelete == ConfigConstant.AppItemHasDelete_Need) {
                appListViewDelAdapter.notifyDataSetChanged();
            } else {
                appListViewAdapter.notifyDataSetChanged();
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == SettingManager.LoginActivity_ForResult) {
            if (Urls.AppItemHasDelete == ConfigConstant.AppItemHasDelete_Need) {
                appListViewDelAdapter.notifyDataSetChanged();
            } else {
                appListViewAdapter.notifyDataSetChanged();
            }
        }else if(SettingManager.AppUpdateActivity_ForResult==requestCode){
            if (Urls.AppItemHasDelete == ConfigConstant.AppItemHasDelete_Need){
                appListViewDelAdapter.notifyDataSetChanged();
            }else{
                appListViewAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Installs the custom action bar layout and applies skin backgrounds to two of its views
     * through dynamicAddSkinView.
     */
    private void initActionBar() {

        ActionBar actionBar = mCtx.getSupportActionBar();

        actionBar.setDisplayShowCustomEnabled(true);

        actionBar.setBackgroundDrawable(mCtx.getResources().getDrawable(
                R.drawable.actionbar_bg_app));

        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setCustomView(R.layout.actionbar_app);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.show();

        RelativeLayout action_app_list = (RelativeLayout) activity.findViewById(R.id.action_app_list);
        dynamicAddSkinView(action_app_list, "background", R.color.actionbar_bg_normal);

        FrameLayout right_actionbar_app = (FrameLayout) activity.findViewById(R.id.right_actionbar_app);
        dynamicAddSkinView(right_actionbar_app, "background", R.drawable.app_bg);
    }

    @Override
    public void onRefresh() {
    }

    /**
     * Loads the next page from beginIndex, using the same choice between network and database as
     * initData.
     */
    @Override
    public void onLoadMore() {
        if (NetWorkHelper.isNetworkAvailable(mCtx))
            getAppFromNet();
        else
            readAppFromDb();
    }

    private void getAppFromNet(){
        RequestParams ps = new RequestParams();
        String url;
        // The login state chooses between the signed-in and anonymous endpoints and decides
        // whether the request needs login.
        if(MainActivity.isLogin){
            url = Urls.Query_Index_App_URL;
        }else{
            url = Urls.Query_Index_App_Anony_URL;
        }
        // Asks the server for the page that starts at beginIndex, the number of app rows already
        // in the list.
        ps.put("beginIndex",beginIndex);
        ps.put("pageSize",SettingManager.PageSize);
        ps.setNeedLogin(MainActivity.isLogin);
        SeuHttpClient.getClient().post(url, ps,
                new SudyJsonHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        try {
                            // A null response is ignored. Only result "1" carries data; any other
                            // result has its reason logged and stores nothing.
                            if (response != null) {
                                // 返回消息码

                                if (response.getString("result").equals("1")) {
                                    // 返回数据
                                    JSONObject data = response
                                            .getJSONObject("data");
                                    // 取出置顶推荐
                                    JSONArray tops = data.getJSONArray("tops");

                                    // 取出排行榜
                                    JSONArray ranks = data.getJSONArray("ranks");
                                    List<RecommendApp> rapps = new ArrayList<RecommendApp>();
                                    // Each top entry becomes a RecommendApp flagged as global top.
                                    // Ids and category ids arrive as strings and are parsed to
                                    // long, and a non-numeric value throws into the catch below,
                                    // which drops the whole page.
                                    for (int i = 0; i < tops.length(); i++) {
                                        RecommendApp rapp = new RecommendApp();
                                        JSONObject obj = tops.getJSONObject(i);

                                        rapp.setId(Long.parseLong(obj.getString("id")));
                                        rapp.setName(obj.getString("name"));
                                        rapp.setPushShowUrl(obj.getString("pushShowUrl"));
                                        rapp.setGlobalTop(true);
                                        rapp.setAppCategoryId(Long.parseLong(obj.getString("categoryId")));

                                        rapps.add(rapp);
                                    }
                                    List<CacheApp> apps = new ArrayList<CacheApp>();
                                    // Rank entries are turned into CacheApp objects by
                                    // JSONObjectUtil.
                                    for (int j = 0; j < ranks.length(); j++) {
                                        JSONObject obj = ranks.getJSONObject(j);
                                        apps.add(JSONObjectUtil.analysisCacheApp(obj));
                                    }
                                    // Stores both lists and then reads the page back from the
                                    // database, so the list always shows database rows.
                                    insertAppToDb(rapps, apps);
                                } else {
                                    SeuLogUtil.error(AppListFragment.this.TAG,response.getString("reason"));
                                }
                                super.onSuccess(statusCode, headers, response);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            SeuLogUtil.error(e);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
    }
    
    /**
     * Reads one page of CacheApp rows from beginIndex and appends them to objs. With mode "scroll"
     * the global-top RecommendApp rows are read as well, and with mode "list" the apps are ordered
     * by isTop descending before sort ascending; in any other mode only sort orders them.
     */
    private void readAppFromDb() {
        try {
            List<RecommendApp> rapps = new ArrayList<RecommendApp>();
            if(appTopDisplayType.equals("scroll")){
                rappDao = getHelper().getRappDao();
                QueryBuilder<RecommendApp,Long> rbuilder = rappDao.queryBuilder();
                rbuilder.where().eq("isGlobalTop",true);
                rapps=rbuilder.query();
            }else if(appTopDisplayType.equals("list")){
            }
            cappDao = getHelper().getCacheAppDao();
            QueryBuilder<CacheApp, Long> abuilder = cappDao.queryBuilder();
            abuilder.offset(beginIndex);
            abuilder.limit(SettingManager.PageSize);
            if(appTopDisplayType.equals("list")){
                abuilder.orderBy("isTop", false);
            }
            abuilder.orderBy("sort", true);
            List<CacheApp> apps=abuilder.query();
            if(isActivityResult){
                isActivityResult = false;
                objs.clear();
            }
            // The recommended apps go in as a single element and only on the first page, since
            // beginIndex is still 0 until the increment below.
            if (beginIndex==0&&rapps != null && rapps.size() > 0) {
                objs.add(rapps);
            }
            for (CacheApp papp : apps) {
                objs.add(papp);
            }
            listView.setPullRefreshEnable(false);
            // An empty or short page means the table is used up, so loading more is turned off.
            // With a page size of 20, a page of 7 rows moves beginIndex from 20 to 27 and stops
            // loading, while a full page of 20 moves it to 40 and keeps loading on.
            if(apps==null||apps.isEmpty()){
                listView.setPullLoadEnable(false);
            }else{
                if(apps!=null&&apps.size()>0&&apps.size()<SettingManager.PageSize){
                    beginIndex += apps.size();
                    listView.setPullLoadEnable(false);
                }else{
                    beginIndex += apps.size();
                    listView.setPullLoadEnable(true);
                }
            }
            
            // The empty view switches to the no-data image only when the list holds nothing at
            // all.
            if (objs == null || objs.size() == 0) {
                emptyView.setMovieResource(R.drawable.no_data);
            }
            if (Urls.AppItemHasDelete == ConfigConstant.AppItemHasDelete_Need) {
                appListViewDelAdapter.notifyDataSetChanged();
            } else {
                appListViewAdapter.notifyDataSetChanged();
            }
        } catch (SQLException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
    }

    /**
     * Before the first store, rows whose state is "0" are deleted (for recommended apps only the
     * global-top ones), and rows with other states are kept. createOrUpdate then inserts new ids
     * and overwrites existing ones.
     */
    private void insertAppToDb(List<RecommendApp> rapps, List<CacheApp> apps) {
        try {
            rappDao = getHelper().getRappDao();
            cappDao = getHelper().getCacheAppDao();
            if (isFirst) {
                rappDao.executeRaw(
                        "delete from t_m_recommendapp where state=? and isGlobalTop=1",
                        new String[] { "0" });
                cappDao.executeRaw(
                        "delete from t_m_cacheapp where state=? ",
                        new String[] { "0" });
            }
            for (RecommendApp rapp : rapps) {
                rappDao.createOrUpdate(rapp);
            }
            for (CacheApp papp : apps) {
                cappDao.createOrUpdate(papp);
            }
            readAppFromDb();
            // isFirst is cleared only when storing succeeds. An SQLException while deleting or
            // writing leaves it set, so the next server page deletes again.
            isFirst = false;
        } catch (SQLException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
    }

}
