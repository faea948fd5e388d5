/*
 * Shows a list of cached apps, each row with an icon, a test badge and a shortened name, and turns
 * a tap on a row into opening that app. A tap goes through preOpenApp, which requires a signed-in
 * user unless the app is anonymous, sends URL and local-HTML apps to WebAppActivity, and passes
 * the rest to openApp. openApp reads the app's test-version string as JSON. An "id" in it triggers
 * a server detail request whose data fills the cached record before it opens; otherwise the app
 * opens directly through AppCollectUtil. Both opening paths cast the context to SudyActivity.
 */
package com.minonix.iportal.customized;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

import cz.msebera.android.httpclient.Header;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter over the caller's own list (it is stored, not copied), so whoever changes that list must
 * call notifyDataSetChanged.
 */
public class SudaAppInnerAdapter extends BaseAdapter {
    private Context mCtx;
    private List<CacheApp> mChildrenApps;

    /**
     * Assigned only inside the detail-request callback, so it stays null until the first test-app
     * lookup.
     */
    private Dao<CacheApp, Long> cappDao;

    public SudaAppInnerAdapter(Context ctx, List<CacheApp> apps) {
        this.mCtx = ctx;
        this.mChildrenApps = apps;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no rows instead of failing.
        return mChildrenApps == null ? 0 : mChildrenApps.size();
    }

    @Override
    public Object getItem(int position) {
        return mChildrenApps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as IDs, so an ID follows the slot, not the app, when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ChildrenAppHolder holder;
        CacheApp app = mChildrenApps.get(position);
        // A new row is inflated only when no recycled view is offered; otherwise the holder kept
        // in its tag saves repeating the findViewById lookups.
        if (convertView == null) {
            holder = new ChildrenAppHolder();
            view = LayoutInflater.from(mCtx).inflate(R.layout.item_suda_app_inner_layout, parent, false);
            holder.mAppIconIv = view.findViewById(R.id.app_iv);
            holder.mIsTestIv = view.findViewById(R.id.test_app_iv);
            holder.mAppNameTv = view.findViewById(R.id.seu_app_name_tv);
            holder.mAppItemView = view.findViewById(R.id.item_view);
            view.setTag(holder);
        } else {
            holder = (ChildrenAppHolder) convertView.getTag();
            view = convertView;
        }
        // A null or empty icon URL shows the default background. Only absolute http or https URLs
        // are loaded remotely, with that background as placeholder; any other string loads
        // nothing.
        if (app.getIconUrl() == null || app.getIconUrl().length() == 0) {
            Glide.with(mCtx).load(R.drawable.app_icon_bg).into(holder.mAppIconIv);
        } else {
            if (app.getIconUrl().startsWith("http://") || app.getIconUrl().startsWith("https://")) {
                Glide.with(mCtx).load(app.getIconUrl()).placeholder(R.drawable.app_icon_bg).into(holder.mAppIconIv);
            }
        }
        // The badge shows when the app is flagged as test or its test-version string is longer
        // than 3 characters. For example, {"id":"7"} has 10 characters and shows it. The else-if
        // covers the opposite case, so every bind sets the visibility of recycled rows.
        if (app.isTest() || app.getTestVersion().length() > 3) {
            holder.mIsTestIv.setVisibility(View.VISIBLE);
        } else if (!app.isTest() && app.getTestVersion().length() <= 3) {
            holder.mIsTestIv.setVisibility(View.GONE);
        }
        holder.mAppNameTv.setText(handleAppName(app.getAppName()));
        // The listener is replaced on every bind, so a recycled row opens the app now bound to it.
        holder.mAppItemView.setOnClickListener(v -> preOpenApp(app));
        return view;
    }

    /**
     * Anonymous and trusted-anonymous apps skip the login check. For other apps with no signed-in
     * user, only the login screen opens. Past that check, URL and local-HTML types launch
     * WebAppActivity with the app as an extra, and all other types go to openApp.
     */
    private void preOpenApp(CacheApp app) {
        // 授权类型为2或5的应用无需登录即可打开
        if (app.getAuthType() == IportalApp.AUTHTYPE_ANONYMOUS || app.getAuthType() == IportalApp.AUTHTYPE_TRUSTEDANONYMOUS) {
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
        if (app == null) {
            return;
        }
        try {
            // The test-version string must be a JSON object; a parse or number error lands in the
            // catch and is only logged, and nothing opens. For example, {"id":"42"} requests
            // details for app 42.
            JSONObject jsonObject = new JSONObject(app.getTestVersion());
            if (jsonObject.has("id")) {
                getDataFromNet(Long.parseLong(jsonObject.getString("id")));
            } else {
                // Needs mCtx to be a SudyActivity; the list is redrawn after opening.
                AppCollectUtil.getInstance((SudyActivity) mCtx).open(app);
                notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
    }

    /**
     * 从服务器端获取应用详情后打开应用
     */
    private void getDataFromNet(final long id) {
        // The id is posted to the detail endpoint; the callback runs later, after this method has
        // returned.
        RequestParams params = new RequestParams();
        params.put("id", id);
        SeuHttpClient.getClient().post(Urls.Query_AppDetails_URL, params,
                new SudyJsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        if (response != null) {
                            try {
                                // Only result "1" counts as success; any other value logs the
                                // server's reason.
                                if (response.getString("result").equals("1")) {
                                    JSONObject data = response.getJSONObject("data");
                                    try {
                                        cappDao = DBHelper.getInstance(mCtx).getCacheAppDao();
                                        // The cached record with the same id is reused; if none
                                        // exists, a fresh CacheApp is filled from the response and
                                        // opened without being saved here.
                                        CacheApp app = cappDao.queryForId(id);
                                        if (app == null) {
                                            app = new CacheApp();
                                        }
                                        JSONObjectUtil.setApp(data, app);
                                        AppCollectUtil.getInstance((SudyActivity) mCtx).open(app);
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
                        // The parent handler is called on every success path, including a null
                        // response.
                        super.onSuccess(statusCode, headers, response);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                          JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                    }
                });
    }

    private String handleAppName(String appName) {
        // Names longer than 5 characters keep their first 4 plus "...", so a 7-character name
        // becomes 4 characters and an ellipsis; names of 5 or fewer are shown unchanged.
        return appName.length() > 5 ? appName.substring(0, 4) + "..." : appName;
    }

    /**
     * Holds a row's child views and is stored as that row's view tag.
     */
    static class ChildrenAppHolder {
        private ImageView mAppIconIv;
        private ImageView mIsTestIv;
        private TextView mAppNameTv;
        private LinearLayout mAppItemView;

    }
}
