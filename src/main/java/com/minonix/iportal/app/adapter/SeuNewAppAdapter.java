/*
 * Fills a vertical list of cards, one per top-level app category. A card shows either a grid of
 * the category's apps or, when second-level categories exist, a row of title tabs above a
 * ViewPager holding one app grid per second-level category. Tabs and pager are wired both ways: a
 * tab tap turns the page, and a page change moves the highlight. Every app tap goes through the
 * same routing: a fast-click check, a login requirement for apps that are not anonymous,
 * WebAppActivity for URL and local-HTML apps, and openCollectApp for the rest, which may query app
 * details over HTTP and read the cached record through ORMLite.
 */
package com.minonix.iportal.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.j256.ormlite.dao.Dao;
import com.loopj.android.http.RequestParams;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.WebAppActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.app.AppCategory;
import com.minonix.iportal.db.app.CacheApp;
import com.minonix.iportal.db.app.IportalApp;
import com.minonix.iportal.db.app.MicroApp;
import com.minonix.iportal.db.app.SecondCategory;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.ui.common.UICommonUtil;
import com.minonix.iportal.util.AppCollectUtil;
import com.minonix.iportal.util.JSONObjectUtil;
import com.minonix.iportal.util.NoFastClickUtil;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.Urls;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SeuNewAppAdapter extends RecyclerView.Adapter<SeuNewAppAdapter.AppHolder> {

    protected SudyActivity context;
    private LayoutInflater inflater;
    private List<AppCategory> appCategoryData;
    /**
     * Taken from toString() when the adapter is created; used as the log tag when a detail query
     * is rejected.
     */
    public String TAG = toString();
    private Dao<CacheApp, Long> cappDao = null;
    /**
     * Created lazily by getHelper; cappDao and testapp are filled only inside the detail-query
     * success callback.
     */
    private DBHelper dbHelper = null;
    private int height;
    private CacheApp testapp;
    /**
     * Set by openCollectApp just before getDataFromNet, which sends it as the request id; the
     * success callback reads this field again when the response arrives to look up the cached app.
     */
    private long appId;


    private SeuSecondAppPageAdatpter seuSecondAppPageAdatpter;
    private SeuAppNewChildernAdapter seuSecondChildrenAdapter;

    /**
     * Replaced with new lists on every setSecondApp call, so the title and pager adapters of each
     * card keep references to their own lists.
     */
    private List<View> seuSecondList = new ArrayList<>();
    private List<String> categoryTitleList = new ArrayList<>();
    public SeuNewAppAdapter(SudyActivity context, List<AppCategory> appCategoryData){
        this.context = context;
        this.appCategoryData = appCategoryData;
        this.inflater = LayoutInflater.from(context);

    }

    private DBHelper getHelper() {
        if (dbHelper == null) {
            dbHelper = DBHelper.getInstance(context);
        }
        return dbHelper;
    }
    @NonNull
    @Override
    public AppHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;

        view = LayoutInflater.from(context).inflate(R.layout.fragment_new_seu_recycle_item, parent, false);

        AppHolder appHolder = new AppHolder(view);

        return appHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull AppHolder holder, int position) {

        AppCategory appCategory = appCategoryData.get(position);

        // Side margins are 10dp. The first card gets 10dp above and 5dp below, the last gets 5dp
        // above and 10dp below, and inner cards get 5dp on both, so neighbours sit 5 + 5 = 10dp
        // apart, matching the outer edges. With a single card the position-0 branch applies,
        // giving it a 5dp bottom margin.
        if(position == 0){
            LinearLayout.LayoutParams paras = new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            paras.setMargins(UICommonUtil.dp2px(context, 10),UICommonUtil.dp2px(context, 10),UICommonUtil.dp2px(context, 10),UICommonUtil.dp2px(context, 5));
            holder.item_cate.setLayoutParams(paras);
            Log.e("jyang onBindViewHolder:", "position" + position + "name" + appCategoryData.get(position).getName());

        }else if(position == appCategoryData.size()-1){
            LinearLayout.LayoutParams paras = new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            paras.setMargins(UICommonUtil.dp2px(context, 10),UICommonUtil.dp2px(context, 5),UICommonUtil.dp2px(context, 10),UICommonUtil.dp2px(context, 10));
            holder.item_cate.setLayoutParams(paras);
            Log.e("jyang onBindViewHolder:", "position" + position + "name" + appCategoryData.get(position).getName());

        }else{
            LinearLayout.LayoutParams paras = new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            paras.setMargins(UICommonUtil.dp2px(context, 10),UICommonUtil.dp2px(context, 5),UICommonUtil.dp2px(context, 10),UICommonUtil.dp2px(context, 5));
            holder.item_cate.setLayoutParams(paras);
            Log.e("jyang onBindViewHolder:", "position" + position + "name" + appCategoryData.get(position).getName());

        }

        List<SecondCategory> sublist = appCategory.getSecondApps();

        holder.firstTitleTv.setText(appCategory.getName());

        // 有二级分类时显示二级分类，否则直接显示子应用
        if(sublist != null && sublist.size()>0){
            holder.recyclerView.setVisibility(View.GONE);
            holder.second_layout.setVisibility(View.VISIBLE);
            setSecondApp(holder, sublist);
        }else{

            holder.recyclerView.setVisibility(View.VISIBLE);
            holder.second_layout.setVisibility(View.GONE);

            List<CacheApp> childrenApps = appCategory.getChildrenApps();
            // A new adapter is created on every bind, so a recycled holder does not show the
            // previous category's apps; the click callback below captures the same list object.
            SeuAppNewChildernAdapter seuAppChildernAdapter = new SeuAppNewChildernAdapter(childrenApps, context);
            holder.recyclerView.setAdapter(seuAppChildernAdapter);
            // A null or empty app list shows the no-data image in place of the grid.
            if(childrenApps != null && childrenApps.size() > 0){
                holder.recyclerView.setVisibility(View.VISIBLE);
                holder.noDataIv.setVisibility(View.GONE);
            }else{
                holder.noDataIv.setVisibility(View.VISIBLE);
                holder.recyclerView.setVisibility(View.GONE);
            }
            seuAppChildernAdapter.setOnItemClickCallBack(new SeuAppNewChildernAdapter.OnItemClickCallBack() {
                @Override
                public void onItemClickCallBsck(int pos) {
                    // Ignores the tap when NoFastClickUtil reports a fast repeat, before any
                    // lookup or navigation happens.
                    if(NoFastClickUtil.isFastDoubleClick()){
                        return;
                    }

                    CacheApp childrenApp = childrenApps.get(pos);

                    // Anonymous and trusted-anonymous apps open without a login. Every other auth
                    // type first needs SeuMobileUtil.getCurrentUser to be non-null, and otherwise
                    // starts the login screen and stops. After that, both paths route the app the
                    // same way.
                    if(childrenApp.getAuthType() == IportalApp.AUTHTYPE_ANONYMOUS || childrenApp.getAuthType() == IportalApp.AUTHTYPE_TRUSTEDANONYMOUS){
                        // URL and local-HTML apps open in WebAppActivity with the app passed as
                        // the "app" extra; every other type goes to openCollectApp.
                        if(childrenApp.getType() == MicroApp.AppType_URL || childrenApp.getType() == MicroApp.AppType_LocalHtml){
                            Intent intent = new Intent(context, WebAppActivity.class);
                            intent.putExtra("app", childrenApp);
                            context.startActivity(intent);
                            return;
                        }

                        openCollectApp(childrenApp);

                    }else{
                        if(SeuMobileUtil.getCurrentUser() == null){
                            SeuMobileUtil.startLoginActivity(context);
                            return;
                        }

                        if(childrenApp.getType() == MicroApp.AppType_URL || childrenApp.getType() == MicroApp.AppType_LocalHtml){
                            Intent intent = new Intent(context, WebAppActivity.class);
                            intent.putExtra("app", childrenApp);
                            context.startActivity(intent);
                            return;
                        }

                        openCollectApp(childrenApp);
                    }
                }
            });
        }
    }

    /**
     * Rebuilds the tab row and the pager for one card from its second-level categories. sublist is
     * non-empty here because the caller checks its size first, so the loop below runs at least
     * once.
     */
    private void setSecondApp(AppHolder holder, List<SecondCategory> sublist) {

        // Fresh lists matter because adapters of previously bound cards still hold the old ones.
        // Reusing them would change those cards' titles and pages.
        categoryTitleList = new ArrayList<>();
        seuSecondList = new ArrayList<>();

        for(SecondCategory secondCategory : sublist){
            categoryTitleList.add(secondCategory.getName());

        }

        // A fresh title adapter starts with tab 0 highlighted.
        SecondCategoryAdapter secondCateTitleAdapter = new SecondCategoryAdapter(categoryTitleList, context);
        secondCateTitleAdapter.setOnItemClickCallBack(new SecondCategoryAdapter.OnItemClickCallBack() {
            @Override
            public void onItemClickCallBsck(int pos) {
                // A tap turns the pager and moves the highlight; onPageSelected below moves it
                // too, so the highlight follows both taps and swipes.
                holder.second_page.setCurrentItem(pos);

                secondCateTitleAdapter.setSelectedTabPos(pos);
            }
        });
        holder.second_recycle.setAdapter(secondCateTitleAdapter);
        secondCateTitleAdapter.notifyDataSetChanged();

        // The pager adapter keeps a reference to seuSecondList, so it sees the pages the loop
        // adds; setAdapter runs only after the loop, once every page is in the list.
        seuSecondAppPageAdatpter = new SeuSecondAppPageAdatpter(seuSecondList);

        for (int i = 0 ; i < sublist.size(); i++) {
            // Inflated with the pager as parent but not attached, so the page gets layout params
            // for a ViewPager; the pager adapter adds it when the page is instantiated.
            View view = inflater.inflate(R.layout.item_seu_second_children_recycle, holder.second_page, false);

            RecyclerView secondApp = view.findViewById(R.id.second_children_app);
            secondApp.setLayoutManager(new GridLayoutManager(context, 4));
            secondApp.addItemDecoration(new RecyGridSpacingItem(4, 10, false));

            seuSecondChildrenAdapter = new SeuAppNewChildernAdapter(sublist.get(i).getChildrenApps(), context);
            secondApp.setAdapter(seuSecondChildrenAdapter);

            // Captured per page, so a tap indexes the children of that page's own second-level
            // category, the same list given to that page's adapter.
            final List<CacheApp> secondChildrenApps = sublist.get(i).getChildrenApps();
            seuSecondChildrenAdapter.setOnItemClickCallBack(new SeuAppNewChildernAdapter.OnItemClickCallBack() {
                @Override
                public void onItemClickCallBsck(int pos) {
                    // Same routing as the direct-children callback in onBindViewHolder.
                    if(NoFastClickUtil.isFastDoubleClick()){
                        return;
                    }

                    CacheApp childrenApp = secondChildrenApps.get(pos);

                    if(childrenApp.getAuthType() == IportalApp.AUTHTYPE_ANONYMOUS || childrenApp.getAuthType() == IportalApp.AUTHTYPE_TRUSTEDANONYMOUS){
                        if(childrenApp.getType() == MicroApp.AppType_URL || childrenApp.getType() == MicroApp.AppType_LocalHtml){
                            Intent intent = new Intent(context, WebAppActivity.class);
                            intent.putExtra("app", childrenApp);
                            context.startActivity(intent);
                            return;
                        }

                        openCollectApp(childrenApp);

                    }else{
                        if(SeuMobileUtil.getCurrentUser() == null){
                            SeuMobileUtil.startLoginActivity(context);
                            return;
                        }

                        if(childrenApp.getType() == MicroApp.AppType_URL || childrenApp.getType() == MicroApp.AppType_LocalHtml){
                            Intent intent = new Intent(context, WebAppActivity.class);
                            intent.putExtra("app", childrenApp);
                            context.startActivity(intent);
                            return;
                        }

                        openCollectApp(childrenApp);

                    }
                }
            });
            seuSecondList.add(view);

        }
        holder.second_page.setAdapter(seuSecondAppPageAdatpter);
        // seuSecondChildrenAdapter holds the adapter from the last loop pass, so this refresh
        // applies to the last page's grid.
        seuSecondChildrenAdapter.notifyDataSetChanged();

        holder.second_page.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                holder.recyclerView.smoothScrollToPosition(i);

            }

            @Override
            public void onPageSelected(int i) {
                // Keeps the title row in step with swipes by highlighting the tab for the newly
                // selected page.
                secondCateTitleAdapter.setSelectedTabPos(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }

    @Override
    public int getItemCount() {
        return appCategoryData != null? appCategoryData.size() : 0;
    }

    /**
     * Holds one card's views. Both grids get their layout managers and spacing decorations here,
     * once per holder, so rebinding a recycled holder does not add them again.
     */
    class AppHolder extends RecyclerView.ViewHolder{

        private final RecyclerView recyclerView;
        private final TextView firstTitleTv;
        private final ImageView noDataIv;
        private final View whiteView;
        private LinearLayout second_layout;
        private RecyclerView second_recycle;
        private ViewPager second_page;
        private LinearLayout item_cate;

        AppHolder(@NonNull View itemView) {
            super(itemView);

            firstTitleTv = itemView.findViewById(R.id.title_first);
            whiteView = itemView.findViewById(R.id.whiteView);
            noDataIv = itemView.findViewById(R.id.no_data);
            second_layout = itemView.findViewById(R.id.second_linearLayout);

            item_cate = itemView.findViewById(R.id.item_cate);

            recyclerView = (RecyclerView) itemView.findViewById(R.id.app_first_category);

            second_recycle = itemView.findViewById(R.id.second_category_recyclerview);
            second_recycle.setLayoutManager(new GridLayoutManager(context, 3));
            second_recycle.addItemDecoration(new RecyGridSpacingItem(3, 10, false));
            second_page = itemView.findViewById(R.id.seu_second_viewpage);

            recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
            recyclerView.addItemDecoration(new RecyGridSpacingItem(4, 10, false));

        }
    }

    /**
     * Decides how a non-web app opens by parsing its test-version string as JSON. When the object
     * has an "id", that id is stored in appId and details are fetched from the server; otherwise
     * the app opens at once through AppCollectUtil and the list refreshes. For example, a test
     * version of {"id":"42"} sets appId to 42 and starts the query. If the string is not a JSON
     * object or the id is not a number, an exception is thrown and only logged, so nothing opens.
     */
    private void openCollectApp(CacheApp app) {
        if(app == null) return;
        try {
            JSONObject helpobjc = new JSONObject(app.getTestVersion());
            if (helpobjc.has("id")) {
                appId = Long.parseLong(helpobjc.getString("id"));
                getDataFromNet();
            } else {
                AppCollectUtil.getInstance(context).open(app);
                this.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
    }

    /**
     * Posts appId as "id" to the app-details URL. When the result is "1", JSONObjectUtil.setApp
     * copies the data object onto the cached CacheApp with that id, or onto a new one when the
     * query returns null; the app is then opened and the list refreshed. Any other result logs the
     * response's reason, and failures are left to the base handler.
     */
    private void getDataFromNet() {
        RequestParams params = new RequestParams();
        params.put("id", appId);
        SeuHttpClient.getClient()
                .post(Urls.Query_AppDetails_URL, params, new SudyJsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        if (response != null) {
                            try {
                                if (response.getString("result").equals("1")) {
                                    JSONObject resultObject = response.getJSONObject("data");
                                    try {
                                        dbHelper = getHelper();
                                        cappDao = dbHelper.getCacheAppDao();
                                        testapp = cappDao.queryForId(appId);

                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                        SeuLogUtil.error(e);
                                    }
                                    if (testapp == null) {
                                        testapp = new CacheApp();
                                    }
                                    JSONObjectUtil.setApp(resultObject, testapp);
                                    AppCollectUtil.getInstance(context).open(testapp);
                                    SeuNewAppAdapter.this.notifyDataSetChanged();
                                } else {
                                    SeuLogUtil.error(TAG, response.getString("reason"));
                                }
                            } catch (JSONException e) {
                                SeuLogUtil.error(e);
                            }
                        }
                        // The base handler's onSuccess runs after the app is opened, whether or
                        // not the response was usable.
                        super.onSuccess(statusCode, headers, response);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });

    }
    /**
     * Starts from the platform's config_showNavigationBar bool resource, then lets the
     * qemu.hw.mainkeys system property override it, read through reflection on SystemProperties.
     * "1" means no navigation bar and "0" means one is present; any other value, or a reflection
     * failure, keeps the resource result. If the resource is missing, getIdentifier returns 0 and
     * the result stays false.
     */
    public static boolean checkDeviceHasNavigationBar(Context activity) {
        boolean hasNavigationBar = false;
        Resources rs = activity.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {
            SeuLogUtil.error(e);
        }
        return hasNavigationBar;

    }

    /**
     * Reads the platform's navigation_bar_height dimension in pixels; if the identifier is not
     * found, getIdentifier returns 0 and getDimensionPixelSize throws Resources.NotFoundException.
     */
    private int getVirtualNavigationBarHeight() {
        Resources rs = context.getResources();
        int id = rs.getIdentifier("navigation_bar_height", "dimen", "android");
        return rs.getDimensionPixelSize(id);
    }

}
