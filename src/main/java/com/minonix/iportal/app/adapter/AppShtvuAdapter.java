/*
 * Lists app categories, where each row holds a title, a four-column grid of that category's apps,
 * and an empty-state image when the category has none. The first row shows its own header view in
 * place of the normal title. The last row also gets a filler view, sized from the screen height
 * minus fixed bars and the grid height, so that row can still be scrolled up. Each row builds a
 * new AppShtvuInnerAdapter and registers a click callback on it. That callback applies the same
 * auth and type routing as the recommend grid, and non-web apps go through openCollectApp and
 * getDataFromNet, with appId and testapp shared between the click and the network response.
 */
package com.minonix.iportal.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.ui.common.UICommonUtil;
import com.minonix.iportal.util.AppCollectUtil;
import com.minonix.iportal.util.DeviceInfo;
import com.minonix.iportal.util.JSONObjectUtil;
import com.minonix.iportal.util.NoFastClickUtil;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.Urls;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppShtvuAdapter extends RecyclerView.Adapter<AppShtvuAdapter.AppHolder> {
    private List <AppCategory> appCategoryData;
    private List<CacheApp> collectApps;
    public String TAG = this.toString();
    private Dao<CacheApp, Long> cappDao = null;
    private DBHelper dbHelper = null;
    private long appId;
    private CacheApp testapp;
    protected SudyActivity context;
    /**
     * Keeps the grid height, in pixels, last computed for the final row's filler.
     */
    private int height;

    private DBHelper getHelper() {
        if (dbHelper == null) {
            dbHelper = DBHelper.getInstance(context);
        }
        return dbHelper;
    }

    public void setCollectApps(List<CacheApp> collectApps) {
        this.collectApps = collectApps;
    }

    public AppShtvuAdapter(SudyActivity context,  List <AppCategory> appCategoryData) {
        this.context = context;
        this.appCategoryData = appCategoryData;
    }

    @NonNull
    @Override
    public AppHolder onCreateViewHolder(@NonNull ViewGroup p0, int p1) {
        View view = LayoutInflater.from(context).inflate(R.layout.app_recycler_item, p0, false);
        return new AppHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AppHolder holder, int p) {
        //apps属性列表
        AppCategory appApp = appCategoryData.get(p);
        List<CacheApp> apps = appApp.getChildrenApps();
        //设置标签位置
        if ( p == 0){
            holder.titleTv.setVisibility(View.GONE);
            holder.firstTitleTv.setVisibility(View.VISIBLE);
        } else {
            holder.titleTv.setVisibility(View.VISIBLE);
            holder.firstTitleTv.setVisibility(View.GONE);
        }
        holder.titleTv.setText(appApp.getName());
        // A new inner adapter is made on every bind, so the click callback set below always
        // belongs to this row's current app list.
        AppShtvuInnerAdapter innerAdapter = new AppShtvuInnerAdapter(apps,context);
        holder.recyclerView.setAdapter(innerAdapter);
        // getChildrenApps must not return null, because its size decides whether the grid or the
        // no-data image is shown.
        if(apps.size() == 0){
            holder.noDataIv.setVisibility(View.VISIBLE);
            holder.recyclerView.setVisibility(View.GONE);
        } else {
            holder.recyclerView.setVisibility(View.VISIBLE);
            holder.noDataIv.setVisibility(View.GONE);
        }
        //最后一个需要填充空白建，设置最低可移动高度
        if (p == appCategoryData.size() - 1 ){
            //设置空白间距
            holder.whiteView.setVisibility(View.VISIBLE);
            int topHeight = 50;
            int dims = 20;
            int dimTitleHeight = 45;
            int bottomHeight = 75;
            int systemHeight = DeviceInfo.screenHeight;
            if (checkDeviceHasNavigationBar(context)){
                systemHeight = systemHeight + getVirtualNavigationBarHeight();
            }
            systemHeight += - UICommonUtil.dp2px(context,bottomHeight) - UICommonUtil.dp2px(context, topHeight)  - UICommonUtil.dp2px(context, dimTitleHeight);

            // Rounds up to whole grid rows of four: 0 apps give 0 rows, 1 to 4 give 1 row, and 5
            // give 2 rows.
            int rawH = (apps.size() + 3) / 4;
            // Each row counts as 50dp for the cell plus 20dp for spacing, converted with dp2px.
            height = UICommonUtil.dp2px(context, topHeight) * rawH + rawH * UICommonUtil.dp2px(context, dims);
            systemHeight += -height ;
            ViewGroup.LayoutParams lp = holder.whiteView.getLayoutParams();
            lp.height = systemHeight;
            holder.whiteView.setLayoutParams(lp);
        } else {
            holder.whiteView.setVisibility(View.GONE);
        }
        innerAdapter.setOnItemClickCallBack(p1 -> {
            // Taps that NoFastClickUtil reports as a fast double click are dropped. The callback
            // position p1 indexes this row's apps list, not the category list.
            if(!NoFastClickUtil.isFastDoubleClick()) {
                CacheApp app = apps.get(p1);
                if ((app.getAuthType() == IportalApp.AUTHTYPE_ANONYMOUS) || (app.getAuthType() == IportalApp.AUTHTYPE_TRUSTEDANONYMOUS)) {
                    if((app.getType() == MicroApp.AppType_URL) || (app.getType() == MicroApp.AppType_LocalHtml)) {
                        Intent intent = new Intent(context, WebAppActivity.class);
                        intent.putExtra("app", app);
                        context.startActivity(intent);
                    } else openCollectApp(app);
                } else {
                    // Non-anonymous apps need a current user, or the login screen starts instead.
                    if (SeuMobileUtil.getCurrentUser() == null) {
                        SeuMobileUtil.startLoginActivity(context);
                    } else {
                        if((app.getType() == MicroApp.AppType_URL) || (app.getType() == MicroApp.AppType_LocalHtml)) {
                            Intent intent = new Intent(context, WebAppActivity.class);
                            intent.putExtra("app", app);
                            context.startActivity(intent);
                        } else openCollectApp(app);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return appCategoryData == null ? 0: appCategoryData.size();
    }

    /**
     * Each holder sets up its inner grid once, with four columns and a 20-unit spacing decoration.
     * Because this happens in the constructor, rebinding a recycled holder does not add the
     * decoration again.
     */
    class AppHolder extends RecyclerView.ViewHolder {
        private final TextView titleTv;
        private final TextView firstTitleTv;
        private final ImageView noDataIv;
        private final RecyclerView recyclerView;
        private final View whiteView;

        AppHolder(View view) {
            // 必须传递一个视图给它的super
            super(view);

            titleTv = view.findViewById(R.id.title);
            firstTitleTv = view.findViewById(R.id.title_first);
            whiteView = view.findViewById(R.id.whiteView);
            noDataIv = view.findViewById(R.id.no_data);
            recyclerView = view.findViewById(R.id.app_inner_recyclerview);
            GridLayoutManager layoutManager = new GridLayoutManager(context, 4);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(new RecyGridSpacingItem(4, 20, false));
        }
    }

    /**
     * Behaves as in the recommend adapter: an id in the test-version JSON triggers a details
     * fetch, otherwise the app opens directly, and any exception is only logged.
     */
    private void openCollectApp(CacheApp app) {
        if (app == null) {
            return;
        }
        try {
            JSONObject object = new JSONObject(app.getTestVersion());
            if (object.has("id")) {
                // For example, a test version of {"id":"7"} sets appId to 7 before the request is
                // sent.
                appId = Long.parseLong(object.getString("id"));
                getDataFromNet();
            } else {
                AppCollectUtil.getInstance(context).open(app);
                notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
    }

    private void getDataFromNet() {
        RequestParams params = new RequestParams();
        params.put("id", appId);
        SeuHttpClient.getClient().post(Urls.Query_AppDetails_URL, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFinish() {

                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                if (response != null) {
                    try {
                        // A result of "1" fills a cached or new CacheApp from data and opens it.
                        // Any other result logs the reason under this adapter's TAG.
                        if (response.getString("result").equals("1")) {
                            JSONObject obj = response.getJSONObject("data");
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
                            JSONObjectUtil.setApp(obj, testapp);
                            AppCollectUtil.getInstance(context).open(testapp);
                            notifyDataSetChanged();
                        } else {
                            SeuLogUtil.error(TAG, response.getString("reason"));
                        }
                    } catch (JSONException e) {
                        SeuLogUtil.error(e);
                    }
                }
                super.onSuccess(statusCode, headers, response);
            }

        });
    }

    /**
     * 获取是否存在NavigationBar
     */
    public static boolean checkDeviceHasNavigationBar(Context context) {
        boolean hasNavigationBar = false;
        Resources rs = context.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if(id > 0){
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass,"qemu.hw.mainkeys");
            if("1".equals(navBarOverride)){
                hasNavigationBar = false;
            }else if("0".equals(navBarOverride)){
                hasNavigationBar = true;
            }
        } catch (Exception e) {
            SeuLogUtil.error(e);
        }
        return hasNavigationBar;

    }

    /**
     * 获取虚拟导航栏高度
     */
    private int getVirtualNavigationBarHeight(){
        Resources resources = context.getResources();
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(id);
    }
}
