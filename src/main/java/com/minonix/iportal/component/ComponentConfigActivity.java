/*
 * Runs the card-management screen, where the user edits which home-page cards are shown and in
 * what order. The added list (mData) is filled from local database rows and can be reordered by
 * dragging. The not-added list (cData) is rebuilt from a server response stored in
 * t_m_componet_app and then filtered against the user's card rows. Deleting or adding a card
 * writes Component and UserComponent rows at once and refreshes the lists. Leaving the screen can
 * renumber the added cards' sort values and posts an index refresh event. The loading overlay
 * closes only after both lists have reported loaded.
 */
package com.minonix.iportal.component;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.j256.ormlite.dao.Dao;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.luck.picture.lib.decoration.WrapContentLinearLayoutManager;
import com.mobeta.android.dslv.DragSortListView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.DBQueryUtil;
import com.minonix.iportal.db.app.CacheApp;
import com.minonix.iportal.db.app.IportalApp;
import com.minonix.iportal.db.app.MicroApp;
import com.minonix.iportal.db.index.Component;
import com.minonix.iportal.db.index.ComponetApp;
import com.minonix.iportal.db.user.UserComponent;
import com.minonix.iportal.event.RefreshAddCardEvent;
import com.minonix.iportal.event.RefreshIndexComponentEvent;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.ui.common.UICommonUtil;
import com.minonix.iportal.util.AppOperationUtil;
import com.minonix.iportal.util.ComponetAppOpenUtil;
import com.minonix.iportal.util.JSONObjectUtil;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.minonix.iportal.view.DragSortListViewWithScrollView;
import com.minonix.iportal.view.GifMovieView;
import com.minonix.iportal.view.RecyclerViewDivider;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in instance fields, plus several public static fields that keep their values
 * across instances of this activity.
 */
@NBSInstrumented
public class ComponentConfigActivity extends SudyActivity{
    /**
     * Set by getHelper(); initView calls getHelper() while building the adapters, so the listeners
     * can use this field directly afterwards.
     */
    private DBHelper dbHelper = null;
    /**
     * Added cards. This list is handed to the drag-sort adapter's constructor. Code here changes
     * it and then calls notifyDataSetChanged, and sortComponent reads its order when renumbering.
     */
    private List<Component> mData = new ArrayList<Component>();
    /**
     * Not-added cards. getComApp clears and refills it, and the add listener removes an entry once
     * that card is handled.
     */
    private List<ComponetApp> cData = new ArrayList<ComponetApp>();
    private DragSortListViewWithScrollView mAddedRecyclerview;
    private RecyclerView mUnAddedRecyclerView;
    /**
     * 卡片是否有添加或删除
     */
    private boolean comHasChange = false;
    /**
     * 添加框状态
     */
    public static int mCompState = 1;
    private TextView cancelTv;
    private TextView saveTv;
    private ComponentConfigAddedAdapter addedAdapter;
    private ComponentConfigUnAddAdapter unAddAdapter;
    private Dao<Component, Long> componentDao;
    private Dao<Component, Long> comDao ;
    private Dao<CacheApp, Long> cappDao ;
    private Dao<ComponetApp, String> componetAppDao;
    private GifMovieView emptyView;
    private LinearLayout emptyLayout;
    private LinearLayout addedHeaderLayout;
    /**
     * Set to true, together with ComponetName, each time the user taps add on a not-added card.
     */
    public static boolean isStartCompont = false;
    public static String ComponetName = "";
    /**
     * Set to true just before an app is opened from this screen, and cleared in onDestroy.
     */
    public static boolean isComConfigActivity = false;
    private long appId;
    private CacheApp testApp;
    private CacheApp app;
    /**
     * Static handle to the latest card-list request, so cancel, confirm and back can cancel it if
     * it is still running.
     */
    private static RequestHandle getAppComHandler;
    /**
     * The two loaded flags gate isShowNullDataLayout; the overlay changes only once both are true.
     */
    private boolean isAddedLoaded;
    private boolean isUnAddLoaded;
    /**
     * Creates the helper on first use and returns the same instance after that.
     */
    private DBHelper getHelper(){
        if (dbHelper == null){
            dbHelper = DBHelper.getInstance(this);;
        }
        return  dbHelper;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing instrumentation wraps the body of onCreate: it starts before super.onCreate and
        // ends after initView.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        // Records an analytics event for opening the card editor, with class name, event id and a
        // label, before the layout is inflated.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("className", "ComponentConfigActivity");
        map.put("eventId", "componetAdd");
        map.put("value", "卡片管理编辑页");
        MobclickAgent.onEventObject(this, "componetAdd", map);

        setContentView(R.layout.activity_component_config);
        initView();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Wires both lists, then loads the added cards from the database synchronously and requests
     * the not-added cards from the network. Delete and add callbacks are attached after the first
     * load has been started.
     */
    private void initView() {
        cancelTv = (TextView) findViewById(R.id.cancel_edit);
        saveTv = (TextView) findViewById(R.id.confirm_edit);
        saveTv.setOnClickListener(this);
        cancelTv.setOnClickListener(this);
        addedHeaderLayout = (LinearLayout) findViewById(R.id.added_header_layout);
        mAddedRecyclerview = (DragSortListViewWithScrollView) findViewById(R.id.added_componment_recy);
        // Single choice mode lets the drop listener move the checked position along with a dragged
        // item through moveCheckState.
        mAddedRecyclerview.setChoiceMode(DragSortListView.CHOICE_MODE_SINGLE);
        addedAdapter = new ComponentConfigAddedAdapter(this, getHelper(),mData);
        mAddedRecyclerview.setAdapter(addedAdapter);
        // 拖拽排序监听
        mAddedRecyclerview.setDropListener(onDrop);
        mUnAddedRecyclerView = (RecyclerView) findViewById(R.id.unadd_componment_recy);
        // A wrap-content layout manager is used because this list sits in a layout whose height
        // depends on its content.
        mUnAddedRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        // Divider colour is fixed at #e3e3e3, and its width is one pixel converted by px2dp.
        mUnAddedRecyclerView.addItemDecoration(new RecyclerViewDivider().setDividerColor(
                Color.parseColor("#e3e3e3")).setDividerWith(UICommonUtil.px2dp(this,1.0F)));
        unAddAdapter = new ComponentConfigUnAddAdapter(cData, this, getHelper());
        mUnAddedRecyclerView.setAdapter(unAddAdapter);
        emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
        emptyView = (GifMovieView) findViewById(R.id.empty_view);
        emptyView.setMovieResource(R.drawable.iportal_loading);
        // The loading overlay stays visible until both lists report loaded; isShowNullDataLayout
        // then hides it or swaps in the empty-state image.
        emptyLayout.setVisibility(View.VISIBLE);
        // The local added list is loaded first, so mData is filled before getComApp compares
        // not-added cards against mData.get(0).
        getAddedDataFromLocal();
        getComponetAppFromNet();
        // A delete marks a change first. Fixed cards then return with no database write, but the
        // flag stays set.
        addedAdapter.setOnDeleteListener(new ComponentConfigAddedAdapter.OnDeleteComListener() {
            @Override
            public void onDeleListener(int position) {
               comHasChange = true;
                Component component = mData.get(position);
                // Cards flagged fixed cannot be removed from the index.
                if (AppOperationUtil.isComFixed(component.getComId())){
                    return;
                }
                try {
                    // State 0 takes the component out of the index query used by
                    // getAddedDataFromLocal.
                    component.setState(0);
                    dbHelper.getComponentDao().update(component);
                    // 更新用户卡片别信息
                    UserComponent userCom = AppOperationUtil.queryUserCom(component.getComId());
                    // A card with no user record gets one built from the component, which now has
                    // state 0. An existing record keeps its data and only has its index flag
                    // cleared.
                    if (userCom == null) {
                        userCom = new UserComponent(component);
                    }else{
                        userCom.setIndex(false);
                    }
  
                    AppOperationUtil.createUserCom(userCom);
                    // The card is removed by object, and the header is hidden once no added cards
                    // remain.
                    mData.remove(component);
                    addedAdapter.notifyDataSetChanged();
                    if (mData.size() ==0){
                        addedHeaderLayout.setVisibility(View.GONE);
                    }
                    // The card list is fetched again so the removed card can reappear among the
                    // not-added cards: getComApp lists rows whose component has no index user
                    // record.
                    getComponetAppFromNet();
                }catch (Exception e){
                    e.printStackTrace();
                    SeuLogUtil.error(e);
                }
            }
        });
        // Adding a card takes one of two paths. If the card already has a user record, its
        // component is promoted onto the index. If it has none, the app it belongs to is opened
        // instead.
        unAddAdapter.setOnAddComListener(new ComponentConfigUnAddAdapter.OnAddComListener() {
            @Override
            public void onAddComListener(int position) {
                try {
                    comHasChange = true;
                    ComponetApp app = cData.get(position);
                    ComponetName = app.getComponetName();
                    isStartCompont = true;
                    // The current highest sort value; promoted cards get max + 1 so they land
                    // after the existing ones. For example, max 105 gives 106.
                    int max = AppOperationUtil.queryMaxSort();
                    
                    // A card with appId 0 is a standalone component. A Component and a
                    // UserComponent are created for it on the spot, so the lookup below finds a
                    // record. The sort value finally stored on this component is the server's
                    // app.getSort().
                    if (app.getAppId() ==0){
                        // 组件，直接添加User_Com 表
                        Component component=new Component();
                        component.setComId(app.getComponentId());
                        component.setName(app.getComponetName());
                        component.setType(1);
                        component.setState(app.getIndex());
               
                        component.setMainUrl("");
                        if (app.getComponentId() == 1){
                            component.setSort(-20);
                        }else{
                            component.setSort(max + 1);
                        }
                        component.setSort(app.getSort());
                        component.setFixed(app.getFixed());
                        UserComponent userCom =new UserComponent(component);
                        AppOperationUtil.createUserCom(userCom);
                    }

                    //通过componentId查询user_componet
                    UserComponent userCom = AppOperationUtil.queryUserCom(app.getComponentId());
                    if (userCom != null){
                        // 是组件，添加到最后
                        Component defComponent = getHelper().getComponentDao().queryForId(userCom.getComponentId());
                        if (app.getComponentId() == 1){
                            defComponent.setState(1);
                            defComponent.setSort(-20);
                        }else{
                            defComponent.setState(1);
                            defComponent.setSort(max + 1);
                            defComponent.setFixed(app.getFixed());
                            defComponent.setIconUrl(app.getIconUrl());
                        }
                        // The promoted component is written back before the user record, so both
                        // rows agree that the card is on the index.
                        dbHelper.getComponentDao().update(defComponent);
                        // 更新用户卡片别信息
                        UserComponent userCom1 = userCom;
                        if (userCom1 == null) {
                            userCom1 = new UserComponent(defComponent);
                        }else{
                            // The user record is marked as shown on the index and given sort max +
                            // 1, even for component 1, whose component row has -20.
                            userCom1.setIndex(true);
                            userCom1.setSort(max+1);
                        }
                        AppOperationUtil.createUserCom(userCom1);
                        cData.remove(app);
                        // Type 1 is the value handled by onReciveRefreshAddCardEvent below. While
                        // this activity is resumed, that handler reloads mData from the database.
                        RefreshAddCardEvent refreshAddCardEvent = new RefreshAddCardEvent(1);
                        EventBus.getDefault().post(refreshAddCardEvent);
                    }else {
                        // With no user record, the card's originating app is looked up in the app
                        // cache by orginAppId, and the entry with the lowest sort is taken.
                        List<CacheApp> appList =  DBQueryUtil.list("select c.* from t_m_cacheapp c " +
                                        "where  c.orginAppId=? order by c.sort",
                                CacheApp.class,String.valueOf(app.getAppId()));
                        if (appList.size()>0){
                            // When no row matches, the field is cleared and no app is opened.
                            ComponentConfigActivity.this.app = appList.get(0);
                        }else {
                            ComponentConfigActivity.this.app = null;
                        }
                    if (ComponentConfigActivity.this.app != null){
                        try {
                            // The cached app's test-version string is parsed as JSON. If parsing
                            // fails, control goes to the catch block and the card is not removed
                            // from cData.
                            JSONObject json = new JSONObject(ComponentConfigActivity.this.app.getTestVersion());
                            // 测试版本信息中有id时先从网络获取应用详情
                            if (json.has("id")) {
                                appId = Long.parseLong(json.getString("id"));
                                getDataFromNet();
                            }else {
                                ComponetAppOpenUtil componetAppOpenUtil = ComponetAppOpenUtil
                                        .getInstance(ComponentConfigActivity.this);
                                // The global flag and isComConfigActivity are set before open, so
                                // they are already in place while the app is opened.
                                Urls.SetCommponet = ConfigConstant.SetCommponet_Need;
                                ComponentConfigActivity.isComConfigActivity=true;
                                componetAppOpenUtil.open(ComponentConfigActivity.this.app);

                                unAddAdapter.notifyDataSetChanged();

                            }
                            // The card leaves the not-added list on both branches, whether the
                            // detail request is still pending or the app is already open.
                            cData.remove(app);
                        }catch (Exception e){
                            e.printStackTrace();
                            SeuLogUtil.error(e);
                        }
                         }
                    }    
                    unAddAdapter.notifyDataSetChanged();
                }catch (Exception e){
                    e.printStackTrace();
                    SeuLogUtil.error(e);
                }
            }
        });
        
    }
    /**
     * Posts an event with no payload. Other subscribers use it to rebuild the index cards.
     */
    private void sendRefreshIndexComponent() {
        RefreshIndexComponentEvent event = new RefreshIndexComponentEvent();
        EventBus.getDefault().post(event);
    }
    @Override
    public void onClick(View v) {
        // The click handler is wrapped by instrumentation enter and exit calls, and the exit runs
        // after the switch for every view id.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.cancel_edit:
                // 取消编辑
                {


                    // Cancel stops any running card request. It renumbers only when cards were
                    // added or removed, so a drag-only reorder is not written on cancel.
                    if (getAppComHandler!=null){
                        getAppComHandler.cancel(true);
                    }
                    if (comHasChange) {
                        sortComponent();
                    }
                    sendRefreshIndexComponent();
                    this.finish();
                }
                break;
            case R.id.confirm_edit:
                // 完成编辑
                if (sortHasChange) {
                    sortComponent();
                }
                if (getAppComHandler!=null){
                    getAppComHandler.cancel(true);
                }
                sendRefreshIndexComponent();
                finish();
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }
    /**
     * Writes a batch of cached apps off the main thread. params[0] must be a List<CacheApp>, and
     * the same list is passed on to onPostExecute.
     */
    class MyInsertDBTask extends AsyncTask<Object, Integer, List<CacheApp>> {
        protected List<CacheApp> doInBackground(Object... params) {
            List<CacheApp> c = (List<CacheApp>) params[0];
            try {
                // insertAppToDb handles SQLException itself; this catch logs any other exception
                // from the batch.
                insertAppToDb(c);
            } catch (Exception e) {
                SeuLogUtil.error(e);
            }
            return c;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<CacheApp> result) {
            super.onPostExecute(result);
        }

    }

    /**
     * Posts appId to the app-details endpoint. On result "1" it fills a CacheApp from the response
     * data and opens it the same way as the direct branch in the add listener.
     */
    private void getDataFromNet() {
        RequestParams params = new RequestParams();
        params.put("id", appId);
        SeuHttpClient.getClient().post(Urls.Query_AppDetails_URL, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // A failed request only runs the base handler; no app is opened and the lists are
                // left unchanged.
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response != null) {
                    try {
                        if (response.getString("result").equals("1")) {
                            JSONObject data = response.getJSONObject("data");
                            try {
                                dbHelper = getHelper();
                                cappDao = dbHelper.getCacheAppDao();
                                // If the query throws, testApp keeps whatever value it held
                                // before. If it is null, a new CacheApp is made, so open always
                                // gets an object.
                                testApp = cappDao.queryForId(appId);
                            } catch (java.sql.SQLException e) {
                                e.printStackTrace();
                                SeuLogUtil.error(e);
                            }
                            if (null == testApp) {
                                testApp = new CacheApp();
                            }
                            // Fields from the response data are copied into the cached or new app
                            // object; this object is not saved to the database here.
                            JSONObjectUtil.setApp(data, testApp);
                            ComponetAppOpenUtil componetAppOpenUtil = ComponetAppOpenUtil
                                    .getInstance(ComponentConfigActivity.this);
                            Urls.SetCommponet = ConfigConstant.SetCommponet_Need;
                            ComponentConfigActivity.isComConfigActivity=true;
                            componetAppOpenUtil.open(testApp);

                            unAddAdapter.notifyDataSetChanged();
                        } else {
                            // A result other than "1" is logged with the endpoint and the server's
                            // reason, and nothing is opened.
                            SeuLogUtil.error(TAG, Urls.Query_AppDetails_URL + response.getString("reason"));
                        }
                    } catch (JSONException e) {
                        SeuLogUtil.error(e);
                    }
                }
                // The base handler runs after the handling above, and also when the response is
                // null.
                super.onSuccess(statusCode, headers, response);
            }
        });
    }
    /**
     * Makes getComApp match user records with isIndex "1", which treats a card as added when it
     * has such a record.
     */
    boolean isIndex = true;
    /**
     * Signed-in users get the card list that requires login; without a current user, the anonymous
     * endpoint is used and no login is sent.
     */
    private void getComponetAppFromNet() {
        RequestParams params = new RequestParams();
        String url = Urls.Component_App_AnonymousApp_URL;
        if (SeuMobileUtil.getCurrentUser() != null) {
            url = Urls.Component_App_URL;
            params.setNeedLogin(true);//需要登录
        }
        // The handle is kept in the static field so the exit paths can cancel this request.
        getAppComHandler=SeuHttpClient.getClient().post(url, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // A failed request still counts as loaded, so the overlay can close and show
                // whatever mData holds.
                isUnAddLoaded = true;
                isShowNullDataLayout();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response != null) {
                    // Logs the whole response at error level.
                    Log.e("jyang", "管理卡片：" + response.toString());
                    try {
                        if (response.getString("result").equals("1")) {
                            try {
                                componetAppDao = getHelper().getComAppDao();
                                // 先删除之前的数据
                                componetAppDao.executeRaw("delete from t_m_componet_app");
                            } catch (java.sql.SQLException e) {
                                e.printStackTrace();
                                SeuLogUtil.error(e);
                            }
                            List<CacheApp> list = new ArrayList<>();
                            JSONArray ja = response.getJSONArray("data");
                            // Each entry is either a container with id "0", holding standalone
                            // components, or an app; the app's widgets become cards that belong to
                            // it.
                            for (int i = 0; i < ja.length(); i++) {
                                // 解析组件下的应用
                                JSONObject appObject = ja.getJSONObject(i);
                                // Only real apps are collected for the background cache write.
                                if (!ja.getJSONObject(i).getString("id").equals("0")) { // id为0的项不作为应用缓存
                                    CacheApp capp = JSONObjectUtil.analysisCacheApp(ja.getJSONObject(i));
                                    list.add(capp);
                                }
                                JSONArray widget = null;
                                String iconUrlStr="";
                                if (ja.getJSONObject(i).getString("id").equals("0")) {
                                    if (ja.getJSONObject(i).has("component")){
                                        widget = ja.getJSONObject(i).getJSONObject("component").getJSONArray("widget");
                                    }
                                    if (ja.getJSONObject(i).has("iconUrl")){
                                        iconUrlStr= ja.getJSONObject(i).getString("iconUrl");
                                    }
                                    if (widget != null) {
                                        try {
                                            comDao = getHelper().getComponentDao();
                                        } catch (java.sql.SQLException e) {
                                            e.printStackTrace();
                                            SeuLogUtil.error(e);
                                        }
                                        // 只保存本地已存在的组件
                                        for (int j = 0; j < widget.length(); j++) {
                                            JSONObject component = widget.getJSONObject(j);
                                            try {
                                                // A widget with a bad id or number is logged and
                                                // skipped; the other widgets in the same entry are
                                                // still processed.
                                                long compId = Long.parseLong(component.getString("id"));
                                                Component comp = comDao.queryForId(compId);
                                                if (comp != null) {
                                                    ComponetApp component_app = new ComponetApp();
                                                    if (appObject.has("orginAppId")) {
                                                        component_app.setAppId(Integer.parseInt(appObject.getString("orginAppId")));
                                                    }
                                                    //默认
                                                    component_app.setIndex(component.has("index") ? Integer.parseInt(component.getString("index")) : 0);
                                                    component_app.setSort(component.has("sort") ? Integer.parseInt(component.getString("sort")) : 0);
                                                    component_app.setFixed(component.has("fixed") ? Integer.parseInt(component.getString("fixed")) : 1);
                                                    //默认
                                                    component_app.setComponentId(Integer.parseInt(component.getString("id")));
                                                    // Row key is userId + "_" + componentId; user 7 and
                                                    // component 12 give "7_12". createOrUpdate means a
                                                    // card listed twice keeps the values written last.
                                                    component_app.setId(SeuMobileUtil.getCurrentUserId() + "_" + Integer.parseInt(component.getString("id")));
                                                    component_app.setComponetName(comp.getName());
                                                    // component中没有iconUrl时使用外层的iconUrl
                                                    component_app.setIconUrl(component.has("iconUrl") ? component.getString("iconUrl") : iconUrlStr);
                                                    component_app.setUserId(SeuMobileUtil.getCurrentUserId());
                                                    try {
                                                        componetAppDao.createOrUpdate(component_app);
                                                    } catch (java.sql.SQLException e) {
                                                        e.printStackTrace();
                                                        SeuLogUtil.error(e);
                                                    }
                                                }

                                            } catch (NumberFormatException e) {
                                                e.printStackTrace();
                                                SeuLogUtil.error(e);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                SeuLogUtil.error(e);
                                            }
                                        }
                                    }

                                }else {
                                    if (appObject.has("component")){
                                        widget = appObject.getJSONObject("component").getJSONArray("widget");
                                    }

                                    if (appObject.has("iconUrl")){
                                        iconUrlStr= appObject.getString("iconUrl");
                                    }
                                    // App widgets keep the name sent by the server, with no local
                                    // lookup.
                                    if (widget != null){
                                        // 应用下的卡片直接使用widget中的名称
                                        for(int index = 0; index<widget.length(); index++) {
                                            JSONObject component = widget.getJSONObject(index);
                                            ComponetApp component_app = new ComponetApp();
                                            if (appObject.has("orginAppId")) {
                                                component_app.setAppId(Integer.parseInt(appObject.getString("orginAppId")));
                                            }
                                            //默认
                                            component_app.setIndex(component.has("index") ? Integer.parseInt(component.getString("index")) : 0);
                                            component_app.setSort(component.has("sort") ? Integer.parseInt(component.getString("sort")) : 0);
                                            component_app.setFixed(component.has("fixed") ? Integer.parseInt(component.getString("fixed")) : 1);
                                            //默认
                                            component_app.setComponentId(Integer.parseInt(component.getString("id")));
                                            component_app.setId(SeuMobileUtil.getCurrentUserId() + "_" + Integer.parseInt(component.getString("id")));
                                            component_app.setComponetName(component.getString("name"));

                                            // An icon that is present but empty also falls back to
                                            // the outer iconUrl. For example, iconUrl "" with
                                            // outer "a.png" gives "a.png".
                                            String base = (component.has("iconUrl")
                                                    && component.getString("iconUrl").length() != 0) ?
                                                    component.getString("iconUrl")
                                                    : iconUrlStr;
                                            component_app.setIconUrl(base);
                                            component_app.setUserId(SeuMobileUtil.getCurrentUserId());
                                            try {
                                                // The recommended-apps card is not stored when the
                                                // client type is luas.
                                                if (!(component.getString("name").equals("推荐应用") && Urls.TargetType == ConfigConstant.ClientType_luas)) {
                                                    componetAppDao.createOrUpdate(component_app);
                                                }
                                            } catch (java.sql.SQLException e) {
                                                e.printStackTrace();
                                                SeuLogUtil.error(e);
                                            }
                                        }
                                    }
                                }
                            }
                            // App cache rows are written in the background, while the card rows
                            // above were written synchronously on this thread.
                            new MyInsertDBTask().execute(list);
                        } else {
                            // On a non-"1" result the reason is shown as a toast and logged, and
                            // the existing table rows are kept.
                            toast(response.getString("reason"));
                            SeuLogUtil.error(ComponentConfigActivity.this.TAG,Urls.Component_App_URL + response.getString("reason"));
                        }
                        // Rebuilds the not-added list from the table on both result branches. If
                        // an exception is thrown earlier in the try, this is skipped and the
                        // unadded flag stays false.
                        getComApp();
                        super.onSuccess(statusCode, headers, response);

                    } catch (Exception e) {
                        e.printStackTrace();
                        SeuLogUtil.error(e);
                    }
                }
            }
        });
    }

    /**
     * Builds cData in two passes. The first keeps the current user's card rows in sort order whose
     * appId is non-zero and whose component has no index user record. The second drops cards that
     * match the first added card.
     */
    private void getComApp() {
        cData.clear();
        List<ComponetApp> componetApps = new ArrayList<>();
        componetApps.addAll(DBQueryUtil.list("select a.* from t_m_componet_app a " +
                        "where a.userId=? order by a.sort;",
                ComponetApp.class, String.valueOf(SeuMobileUtil.getCurrentUserId())));
        for (ComponetApp componetApp : componetApps) {
            if (componetApp.getAppId() != 0) {
                List<Component> componentUsers = DBQueryUtil.list("select c.* from tbl_Component c, tbl_ComponentUser uc " +
                        "where uc.componentId=c.comId and uc.isIndex=? and uc.componentId=? and uc.userId=? " +
                                "order by uc.sort",
                        Component.class, isIndex?"1":"0", componetApp.getComponentId()+"", SeuMobileUtil.getCurrentUserId() + "");
                // An empty join result means the card is not on the index, so it is offered for
                // adding.
                if (componentUsers.size() <= 0) {
                    cData.add(componetApp);
                }
            }
        }
        List<ComponetApp> componetApps1 = new ArrayList<>();
        componetApps1.clear();
        // A card is kept only if both its component id and its name differ from mData.get(0).
        // Equal id with a different name, or equal name with a different id, drops it.
        for (ComponetApp unApp:cData){
            // 只与第一个已添加的组件比较
            if (!mData.isEmpty()){
                Component comApp = mData.get(0);
                if (unApp.getComponentId() != comApp.getComId() && ! unApp.getComponetName().equals(comApp.getName())){
                    componetApps1.add(unApp);
                }
                // Cards are checked only against the first added card; with no added cards, every
                // card is kept.
                continue;
            }
            componetApps1.add(unApp);
        }
        cData.clear();
        for (ComponetApp ca:componetApps1){
            cData.add(ca);
        }
        unAddAdapter.notifyDataSetChanged();
        isUnAddLoaded = true;
        isShowNullDataLayout();
        unAddAdapter.notifyDataSetChanged();
    }

    /**
     * Once both loads are done, the loader is hidden. If both lists are empty, the header is
     * hidden and the same layout shows the card tip image in place of the loading animation.
     */
    private void isShowNullDataLayout() {
        Log.e("June", "isShowNullDataLayout: " + isUnAddLoaded);
        Log.e("June", "isShowNullDataLayout: " + isAddedLoaded);
        if (isUnAddLoaded && isAddedLoaded){
            emptyLayout.setVisibility(View.GONE);
            if (cData.size() == 0 && mData.size() == 0) {
                addedHeaderLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                emptyView.setMovieResource(R.drawable.cardtip);
            }
        }
    }

    /**
     * Saves each app with createOrUpdate. The first SQLException stops the loop and is logged, so
     * later apps in the batch are not written.
     */
    private void insertAppToDb(List<CacheApp> t) {
        try {
            // 获取dao
            cappDao = getHelper().getCacheAppDao();
            // 执行数据库操作——更新应用信息
            for (CacheApp obj : t) {
                cappDao.createOrUpdate(obj);
            }
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
    }

    /**
     * 从本地获取添加组件信息
     */
    private void getAddedDataFromLocal() {
        // Forcing state 1 means the query returns index components and the filter below always
        // runs.
        mCompState = 1;
        try {
            List<Component> components = AppOperationUtil.queryComponent(mCompState == 1);
            if (mCompState == 1) {
                //过滤后加入已添加列表
                mData.clear();
                for (Component component:components){
                    // Only components tied to an app (appId non-zero) reach the added list.
                    if (component.getAppId() != 0) {
                        // When NeedMsg is 0, component 2 is left out.
                        if (Urls.NeedMsg == 0 && component.getComId() == 2) {
                            continue;
                        }
                        // A signed-in user sees every remaining card. Otherwise only apps whose
                        // auth type is anonymous or trusted anonymous are shown.
                        if (SeuMobileUtil.getCurrentUser() != null) {
                            //已登录直接加入
                            mData.add(component);
                        }else{
                            if (component.getAppId()==0){
                                mData.add(component);
                            }else {
                                //未登录时只加入authType为2或5的应用
                                MicroApp microApp = AppOperationUtil.load(component.getAppId());
                                if (microApp.getAuthType() == IportalApp.AUTHTYPE_ANONYMOUS || microApp.getAuthType() == IportalApp.AUTHTYPE_TRUSTEDANONYMOUS){
                                    mData.add(component);
                                }
                            }
                        }
                    }
                }
                // The added side is marked loaded before the overlay check, so a completed network
                // load can now close the overlay.
                isAddedLoaded = true;
                if (mData.size() == 0){
                    addedHeaderLayout.setVisibility(View.GONE);
                }else{
                    addedHeaderLayout.setVisibility(View.VISIBLE);
                }
                isShowNullDataLayout();
                addedAdapter.notifyDataSetChanged();
            }
        }catch (Exception e){
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
    }

    /**
     * Runs on the main thread. Only type 1 triggers a reload of the added list from the database.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReciveRefreshAddCardEvent(RefreshAddCardEvent event) {
        if (event.type == 1){
            getAddedDataFromLocal();
        }
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        // Registered in onResume and unregistered in onPause, so events posted while another
        // screen covers this one are not received here.
        EventBus.getDefault().register(this);
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the flag set when an app was opened from this screen.
        isComConfigActivity=false;
    }

    @Override
    public void onBackPressed() {
        // super runs first and finishes the activity. Renumbering and the index refresh happen
        // only after an add or delete, so a drag-only change is not saved on back.
        super.onBackPressed();
        if (comHasChange) {
            sortComponent();
            sendRefreshIndexComponent();
        }
        if (getAppComHandler!=null){
            getAppComHandler.cancel(true);
        }
    }

    /**
     * 对已添加的组件排序，更新数据库
     */
    private void sortComponent() {
        try {
            componentDao = getHelper().getComponentDao();
            for (int i = 0; i < mData.size(); i++) {
                Component component = mData.get(i);
                component.setSort(i + 100 + 1);
                componentDao.update(component);
                // 更新用户卡片别信息
                UserComponent userCom = AppOperationUtil
                        .queryUserCom(component.getComId());
                if (userCom == null) {
                    userCom = new UserComponent(component);
                }else{
                    userCom.setSort(i + 100 + 1);
                }

                AppOperationUtil.createUserCom(userCom);
            }
        } catch (Exception e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }

    }

    /**
     *  已添加卡片的排序是否改变
     */
    private boolean sortHasChange = false;

    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            //当移动的item未保持在原位置的时候才会执行
            if (from != to) {
                sortHasChange = true;
                //先得到要移动的item的位置以及删除其原位置下的数据。
                Component item = (Component) addedAdapter.getItem(from);
                // The item is removed first, so to is an index in the shortened list. Moving from
                // 0 to 2 in A,B,C,D gives B,C,A,D.
                addedAdapter.remove(item);
                //将移动的item插入到所期望的位置
                addedAdapter.insert(item, to);
                // Moves the single-choice checked state along with the dragged item.
                mAddedRecyclerview.moveCheckState(from, to);
            }
        }
    };
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Passes every key to the base activity without changes.
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onRestart() {
        // Restart, start and stop only add instrumentation calls around the base lifecycle
        // methods.
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }
    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }
    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
    public NBSTraceUnit _nbs_trace;
}
