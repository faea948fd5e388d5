/*
 * Binds the grid of collected apps. An entry flagged isLast is an add button: its iconUrl holds a
 * drawable resource id, and its click opens ShtvuAddAppActivity for a result. Every other entry
 * shows a remote icon, a test badge and a shortened name, and its tap goes through preOpenApp.
 * preOpenApp sends apps not marked anonymous or trusted anonymous to login when no user is signed
 * in. It then opens URL and local HTML apps in WebAppActivity and hands the rest to openApp.
 * openApp opens the app through AppCollectUtil, or first fetches details in getDataFromNet when
 * the test version JSON carries an id.
 */
package com.minonix.iportal.customized;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.WebAppActivity;
import com.minonix.iportal.app.ShtvuAddAppActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.app.CacheApp;
import com.minonix.iportal.db.app.IportalApp;
import com.minonix.iportal.db.app.MicroApp;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.util.AppCollectUtil;
import com.minonix.iportal.util.JSONObjectUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.Urls;

import cz.msebera.android.httpclient.Header;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SudaAppCollectAdapter extends RecyclerView.Adapter<SudaAppCollectAdapter.CollectAppHolder> {

    private SudyActivity mCtx;
    private List<CacheApp> mCollectApps;

    public SudaAppCollectAdapter(SudyActivity ctx, List<CacheApp> collectApps){
        this.mCtx = ctx;
        this.mCollectApps = collectApps;
    }

    @NonNull
    @Override
    public CollectAppHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CollectAppHolder(LayoutInflater.from(mCtx).inflate(R.layout.suda_app_collect_item_layout,parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CollectAppHolder holder, int position) {
        CacheApp app = mCollectApps.get(position);
        if(app.isLast()){
            // The add entry's iconUrl is parsed as an int resource id, so it must hold digits.
            Glide.with(mCtx).load(Integer.parseInt(app.getIconUrl())).into(holder.mAppIconIv);
            holder.mAppNameTv.setText(app.getAppName());
            holder.itemView.setOnClickListener(view -> {
                intentAddApp();
            });
        }else{
            // Empty icons fall back to app_icon_bg. Icon strings that are neither empty nor
            // http(s) URLs load no image here.
            if(app.getIconUrl() == null || app.getIconUrl().length() == 0){
                Glide.with(mCtx).load(R.drawable.app_icon_bg).into(holder.mAppIconIv);
            }else if(app.getIconUrl().startsWith("http://") || app.getIconUrl().startsWith("https://")){
                Glide.with(mCtx).load(app.getIconUrl()).placeholder(R.drawable.app_icon_bg).into(holder.mAppIconIv);
            }
            // The badge shows when isTest is set or the test version string is longer than three
            // characters. getTestVersion must be non-null at this point.
            if(app.isTest() || app.getTestVersion().length() > 3){
                holder.mAppIsTest.setVisibility(View.VISIBLE);
            }else {
                holder.mAppIsTest.setVisibility(View.GONE);
            }
            holder.mAppNameTv.setText(handleAppName(app.getAppName()));
            holder.itemView.setOnClickListener(view -> {
                // 跳转
                preOpenApp(app);
            });
        }
    }

    private void intentAddApp(){
        Intent intent = new Intent(mCtx, ShtvuAddAppActivity.class);
        // The result returns to the hosting SudyActivity's onActivityResult under
        // SettingManager.EditCollectApp_ForResult.
        mCtx.startActivityForResult(intent, SettingManager.EditCollectApp_ForResult);
    }

    @Override
    public int getItemCount() {
        // The list must be non-null, since its size is read without a check.
        return mCollectApps.size();
    }
    private void preOpenApp(final CacheApp app) {
        // Anonymous and trusted-anonymous apps skip the login check; both branches then route by
        // app type the same way.
        if (app.getAuthType() == IportalApp.AUTHTYPE_ANONYMOUS
                || app.getAuthType() == IportalApp.AUTHTYPE_TRUSTEDANONYMOUS) {
            //判断类型
            if (app.getType() == MicroApp.AppType_URL
                    || app.getType() == MicroApp.AppType_LocalHtml) {
                Intent intent = new Intent(mCtx, WebAppActivity.class);
                intent.putExtra("app", app);
                mCtx.startActivity(intent);
            } else {
                openApp(app);
            }
        } else {
            if (SeuMobileUtil.getCurrentUser() == null) {
                SeuMobileUtil.startLoginActivity(mCtx);
            } else {
                //判断类型
                if (app.getType() == MicroApp.AppType_URL
                        || app.getType() == MicroApp.AppType_LocalHtml) {
                    Intent intent = new Intent(mCtx, WebAppActivity.class);
                    intent.putExtra("app", app);
                    mCtx.startActivity(intent);
                } else {
                    openApp(app);
                }
            }
        }
    }
    private void openApp(CacheApp app) {
        if (app == null)
            return;
        try {
            // The test version string must be a JSON object; anything else throws, is caught and
            // logged, and the app is not opened. For example, {"id":"42"} leads to
            // getDataFromNet(42), while {} opens the app as it is.
            final JSONObject json = new JSONObject(app.getTestVersion());
            if (json.has("id")) {
                // A non-numeric id fails in Long.parseLong and lands in the same catch.
                getDataFromNet(Long.parseLong(json.getString("id")));
            } else {
                AppCollectUtil.getInstance(mCtx).open(app);
                notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
    }
    /**
     * Posts the id to the app details URL. On result "1", the app with that id is loaded from the
     * local database, or a new one is created; it is then filled from the response data and
     * opened.
     */
    private void getDataFromNet(final long appId) {
        RequestParams params = new RequestParams();
        params.put("id",appId);
        SeuHttpClient.getClient().post(Urls.Query_AppDetails_URL, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject response) {
                super.onFailure(statusCode, headers, throwable, response);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response != null) {
                    try {
                        // Any other result only logs the server's reason. A missing key throws
                        // JSONException, which is logged.
                        if (response.getString("result").equals("1")) {
                            JSONObject data = response.getJSONObject("data");
                            DBHelper dbHelper;
                            try {
                                dbHelper = DBHelper.getInstance(mCtx);
                                CacheApp app = dbHelper.getCacheAppDao().queryForId(appId);
                                if (app == null) {
                                    app = new CacheApp();
                                }
                                JSONObjectUtil.setApp(data, app);
                                AppCollectUtil.getInstance(mCtx).open(app);
                                notifyDataSetChanged();

                            } catch (SQLException e) {
                                e.printStackTrace();
                                SeuLogUtil.error(e);
                            }
                        } else {
                            SeuLogUtil.error("获取测试应用", response.getString("reason"));
                        }
                    } catch (JSONException e) {
                        SeuLogUtil.error(e);
                    }
                }
                // The base handler runs after the local handling, including when the response is
                // null.
                super.onSuccess(statusCode, headers, response);
            }
        });
    }
    /**
     * Names over five characters keep their first four plus "...", so "ABCDEF" becomes "ABCD...";
     * names of five or fewer stay unchanged. appName must be non-null.
     */
    private String handleAppName(String appName){
        String shortName = appName;
        if(appName.length() > 5) {
            shortName = appName.substring(0, 4);
            shortName += "...";
        }
        return shortName;
    }


    /**
     * Holds the icon, test badge and name views, looked up once per inflated item.
     */
    static class CollectAppHolder extends RecyclerView.ViewHolder{

        private ImageView mAppIconIv;
        private ImageView mAppIsTest;
        private TextView mAppNameTv;

        public CollectAppHolder(@NonNull View itemView) {
            super(itemView);
            mAppIconIv = itemView.findViewById(R.id.app_iv);
            mAppIsTest = itemView.findViewById(R.id.test_app_iv);
            mAppNameTv = itemView.findViewById(R.id.seu_app_name_tv);
        }
    }
}
