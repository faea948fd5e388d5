/*
 * Shows at most eight cached apps as grid cells with an icon, a test marker and a title, and opens
 * the tapped app. Apps whose auth type is anonymous or trusted-anonymous open at once; any other
 * app needs a current user, and without one the login screen starts instead. URL and local-HTML
 * apps go to WebAppActivity, and every other type goes through openCollectApp. If the app's
 * test-version JSON carries an id, openCollectApp stores it in appId and getDataFromNet fetches
 * the app's details, then opens the app from the response. The appId and testapp fields carry
 * state from the click into that asynchronous callback.
 */
package com.minonix.iportal.app.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.j256.ormlite.dao.Dao;
import com.loopj.android.http.RequestParams;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.WebAppActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.app.CacheApp;
import com.minonix.iportal.db.app.IportalApp;
import com.minonix.iportal.db.app.MicroApp;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.util.AppCollectUtil;
import com.minonix.iportal.util.JSONObjectUtil;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;

import cz.msebera.android.httpclient.Header;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppRecommendAdapter extends RecyclerView.Adapter<AppRecommendAdapter.RecommendHolder> {

    /**
     * Uses the instance's toString as its log tag, so each adapter instance logs under its own tag
     * when the server returns a failure reason.
     */
    private String TAG = this.toString();
    private List<CacheApp> shtvuCollectApps;
    private Dao<CacheApp, Long> cappDao = null;
    private DBHelper dbHelper = null;
    /**
     * Set by openCollectApp just before getDataFromNet runs, and read again in the response
     * callback, both for the request and for the database lookup.
     */
    private long appId;
    /**
     * Holds the app built in the last successful details response; it is either loaded from the
     * cache table or newly created, and is then filled from the server data.
     */
    private CacheApp testapp;
    private SudyActivity context;

    public AppRecommendAdapter(SudyActivity context, List<CacheApp> mDatas) {
        this.context = context;
        // mDatas must not be null, since size() is called on it. A longer list is cut to a subList
        // view of its first eight items, so a list of 12 apps shows indices 0 to 7.
        if(mDatas.size() > 8){
            shtvuCollectApps = mDatas.subList(0,8);
        } else {
            shtvuCollectApps = mDatas;
        }
                 }

    /**
     * Fetches the shared DBHelper lazily on first use and reuses it after that.
     */
    private DBHelper getHelper() {
        if (dbHelper == null) {
            dbHelper = DBHelper.getInstance(context);
        }
        return dbHelper;
    }

    @Override

    public AppRecommendAdapter.RecommendHolder onCreateViewHolder(ViewGroup p0, int p1) {
        View view = LayoutInflater.from(context).inflate(R.layout.app_item_layout, p0, false);
        RecommendHolder holder = new AppRecommendAdapter.RecommendHolder(view);
        return holder;
    }


    @Override
    public void onBindViewHolder(AppRecommendAdapter.RecommendHolder h, int p) {

        CacheApp app = shtvuCollectApps.get(p);
        String url=app.getIconUrl();
        if ((url != null) && (url.length() !=0)) {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                Glide.with(context)
                        .load(url).placeholder(R.drawable.app_icon_bg)
                        .into(h.appIv);
            }
        } else {
            Glide.with(context)
                    .load(R.drawable.app_icon_bg)
                    .into(h.appIv);
        }


        // The test marker is reset on every bind, so a recycled cell does not keep the marker from
        // an earlier app.
        if(app.isTest()) {
            h.testIv.setVisibility(View.VISIBLE);
        } else {
            h.testIv.setVisibility(View.GONE);
        }
        h.titleTv.setText(app.getAppName());

        // The listener captures the bind position p and reads the app from the list again when the
        // cell is clicked.
        h.itemView.setOnClickListener(v-> {
            CacheApp cApp = shtvuCollectApps.get(p);
            if ((cApp.getAuthType() == IportalApp.AUTHTYPE_ANONYMOUS) || (cApp.getAuthType() == IportalApp.AUTHTYPE_TRUSTEDANONYMOUS)) {
                if ((cApp.getType() == MicroApp.AppType_URL) || (cApp.getType() == MicroApp.AppType_LocalHtml)) {
                    Intent intent = new Intent(context, WebAppActivity.class);
                    intent.putExtra("app", cApp);
                    context.startActivity(intent);
                } else openCollectApp(cApp);
            } else {
                // Apps that are not anonymous need a logged-in user, so without one the click only
                // starts the login screen and opens nothing.
                if (SeuMobileUtil.getCurrentUser() == null) {
                    SeuMobileUtil.startLoginActivity(context);
                } else {
                    if ((cApp.getType() == MicroApp.AppType_URL) || (cApp.getType() == MicroApp.AppType_LocalHtml)) {
                        Intent intent = new Intent(context, WebAppActivity.class);
                        intent.putExtra("app", cApp);
                        context.startActivity(intent);
                    } else openCollectApp(cApp);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        return shtvuCollectApps == null ? 0 : shtvuCollectApps.size();
    }

    /**
     * Looks up the cell's views once per holder. For the njutcm and xyvtc client types, the cell
     * height wraps its content and the title takes two lines.
     */
    class RecommendHolder extends RecyclerView.ViewHolder {
        private   ImageView appIv;
        private   TextView titleTv;
        private LinearLayout itemApp;
        private   ImageView testIv;
        private   FrameLayout appLayout;
        public RecommendHolder(View view) {
            super(view);
            //获取控件实例
            appIv = view.findViewById(R.id.item_icon_app_index);
            titleTv = view.findViewById(R.id.item_title_app_index);
            testIv = view.findViewById(R.id.test_signal_index);
            appLayout = view.findViewById(R.id.fragme_bk);
            itemApp = view.findViewById(R.id.item_app);
            if(Urls.TargetType == ConfigConstant.ClientType_njutcm || Urls.TargetType == ConfigConstant.ClientType_xyvtc ){
                ViewGroup.LayoutParams layoutParams = itemApp.getLayoutParams();
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                itemApp.setLayoutParams(layoutParams);
                titleTv.setLines(2);
            }
        }
    }

    /**
     * The test-version string must parse as a JSON object. Any exception, such as a parse failure
     * or a non-numeric id, is logged and swallowed, and then no app is opened.
     */
    private void openCollectApp(CacheApp app) {
        if (app == null) {
            return;
        }
        try {
            JSONObject object = new JSONObject(app.getTestVersion());
              if (object.has("id")) {
                // The id is read as a string and then parsed, so {"id":"42"} and {"id":42} both
                // give appId 42.
                appId = Long.parseLong(object.getString("id"));
                getDataFromNet();
            } else {
                // With no id, the cached app opens directly, and the list is redrawn afterward.
                AppCollectUtil.getInstance(context).open(app);
                notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
    }

    /**
     * Posts the stored appId to the app-details URL. Only onSuccess does any work of its own; the
     * failure and finish overrides only call super.
     */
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
                        // Only a result of "1" counts as success. Any other value logs the
                        // server's reason, and nothing opens.
                        if (response.getString("result").equals("1")) {
                            JSONObject obj = response.getJSONObject("data");
                            try {
                                dbHelper = getHelper();
                                cappDao = dbHelper.getCacheAppDao();
                                // Looks for a cached row with this id. If none is found, a new
                                // CacheApp is created below, and JSONObjectUtil.setApp fills it
                                // from the data object.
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
                // super.onSuccess runs after the handling, even when the response is null.
                super.onSuccess(statusCode, headers, response);
            }

        });
    }

    //外部读取数据调用刷新
    public void notifyDataSizeChanged( List<CacheApp> collectApps){
        // Applies the same eight-item cap as the constructor, then redraws all cells.
        if(collectApps.size() > 8){
            shtvuCollectApps = collectApps.subList(0,8);
        } else
            shtvuCollectApps = collectApps;
        notifyDataSetChanged();
    }
}
