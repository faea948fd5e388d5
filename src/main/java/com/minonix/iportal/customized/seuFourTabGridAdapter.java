/*
 * Backs a grid of app tiles, drawn from either locally collected apps or micro apps, and opens the
 * tapped app. getView builds each tile with an icon, title, test mark, delete button and unread
 * badge, styled according to the static client and index types in Urls. Tapping a tile goes
 * through preOpenCollectApp, which routes to a list activity, the add-app screen, a web view,
 * login, or openCollectApp/openMicroApp. Those open through the shared AppCollectUtil instance and
 * remove the tile when its listener reports a delete. Edit mode is the global
 * SeuMobileAppliaction.indexAppEdit flag, so every adapter that reads it changes together.
 */
package com.minonix.iportal.customized;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.j256.ormlite.dao.Dao;
import com.loopj.android.http.RequestParams;
import com.minonix.iportal.R;
import com.minonix.iportal.SeuMobileAppliaction;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.WebAppActivity;
import com.minonix.iportal.app.ShtvuAddAppActivity;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.app.CacheApp;
import com.minonix.iportal.db.app.IportalApp;
import com.minonix.iportal.db.app.MicroApp;
import com.minonix.iportal.event.IndexCollectEvent;
import com.minonix.iportal.http.SudyJsonHttpResponseHandler;
import com.minonix.iportal.index.IndexRecyclerAdapter;
import com.minonix.iportal.service.common.CallBack;
import com.minonix.iportal.service.ui.TransactionCount;
import com.minonix.iportal.ui.common.UICommonUtil;
import com.minonix.iportal.util.AlertDialogConfirmListener;
import com.minonix.iportal.util.AlertDialogUtil;
import com.minonix.iportal.util.AppCollectUtil;
import com.minonix.iportal.util.AppOpenListener;
import com.minonix.iportal.util.AppOperationUtil;
import com.minonix.iportal.util.JSONObjectUtil;
import com.minonix.iportal.util.MessageSaveUtil;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.minonix.iportal.view.BadgeView;

import cz.msebera.android.httpclient.Header;

import java.sql.SQLException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class seuFourTabGridAdapter<T extends IportalApp> extends BaseAdapter {

    /**
     * Static and reassigned on every getView that looks up a collected app's badge count, so all
     * adapter instances share the latest DAO reference.
     */
    private static Dao<MicroApp, Long> appDao;
    /**
     * Only openMicroApp's open listeners read this list, removing the opened app from it; this
     * adapter's rows come from dataList instead.
     */
    public List<MicroApp> apps;
    private SudyActivity mCtx;
    /**
     * Page index and page size are added to the row position in the tap handler; nothing in this
     * class assigns them, so both stay at their default 0.
     */
    private int mIndex;
    private int mPagerSize;
    private LayoutInflater inflater;
    public List<T> dataList;
    /**
     * Only read and written through isEditable/setEditable; getView takes edit mode from the
     * global flag instead.
     */
    private boolean editable = true;
    private IndexRecyclerAdapter mIndexAdapter;
    /**
     * Holds the app built by the latest detail request in getDataFromNet, and that request's
     * delete listener refers back to it.
     */
    private CacheApp testapp;
    /**
     * Set by openCollectApp from the test-version JSON just before getDataFromNet reads it, so it
     * must be assigned before each request.
     */
    long appId = 0;
    private Dao<CacheApp, Long> cappDao = null;
    private DBHelper dbHelper;
    private String name;

    /**
     * Fetches the DBHelper on first use and caches it in dbHelper, so later calls skip the
     * getInstance lookup.
     */
    private DBHelper getHelper() {
        if (dbHelper == null) {
            dbHelper = DBHelper.getInstance(mCtx);
        }

        return dbHelper;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so removals made on tap or delete change
     * the caller's list too; name is forwarded to the "all apps" screen.
     */
    public seuFourTabGridAdapter(SudyActivity mCtx, List<T> dataList, String name) {
        this.mCtx = mCtx;
        inflater = LayoutInflater.from(mCtx);
        this.dataList = dataList;
        this.name = name;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    /**
     * Returns the app's own id rather than the row position, so ids stay with apps when rows
     * shift.
     */
    @Override
    public long getItemId(int position) {
        return (dataList.get(position)).getAppId();
    }

    @SuppressLint( { "InflateParams", "ViewHolder" } )
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final IportalApp item = (IportalApp) getItem(position);
        final IndexAppItemHolder holder;
        final View view;
        if (convertView == null) {
            holder = new IndexAppItemHolder();
            // The layout is picked only when a row is first inflated: the jssnu client always uses
            // its own layout, the Seu and Dfxy index types share one layout, and otherwise
            // collected apps and micro apps get separate layouts.
            if (Urls.TargetType == ConfigConstant.ClientType_jssnu) {
                view = inflater.inflate(R.layout.item_index_jssnu_collect_app, parent, false);
            } else if ((item instanceof CacheApp)) {
                if (Urls.IndexType == ConfigConstant.Index_Seu || Urls.IndexType == ConfigConstant.Index_Dfxy) {
                    view = inflater.inflate(R.layout.item_index_seu_collect_app, parent, false);
                } else {
                    view = inflater.inflate(R.layout.item_index_collect_app, parent, false);
                }
            } else {
                if (Urls.IndexType == ConfigConstant.Index_Seu || Urls.IndexType == ConfigConstant.Index_Dfxy) {
                    view = inflater.inflate(R.layout.item_index_seu_collect_app, parent, false);
                } else {
                    view = inflater.inflate(R.layout.item_index_app, parent, false);
                }
            }
            // init ui
            holder.imageView = (ImageView) view.findViewById(R.id.item_icon_app_index);
            holder.textView = (TextView) view.findViewById(R.id.item_title_app_index);
            holder.signView = (ImageView) view.findViewById(R.id.test_signal_index);
            holder.delSignalApp = (ImageView) view.findViewById(R.id.del_signal_app);
            holder.unreadView = (BadgeView) view
                    .findViewById(R.id.app_unread);
            holder.appLayout = (FrameLayout) view
                    .findViewById(R.id.index_collect_bg);
            holder.itemApp = (LinearLayout) view
                    .findViewById(R.id.item_app);
            // For these three clients the row grows to fit and the title is allowed two lines
            // instead of the layout's fixed height.
            if (Urls.TargetType == ConfigConstant.ClientType_njutcm || Urls.TargetType == ConfigConstant.ClientType_jssnu || Urls.TargetType == ConfigConstant.ClientType_xyvtc) {
                ViewGroup.LayoutParams params = holder.itemApp.getLayoutParams();
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                holder.itemApp.setLayoutParams(params);
                holder.textView.setLines(2);
            }
            view.setTag(holder);
        } else {
            holder = (IndexAppItemHolder) convertView.getTag();
            view = convertView;
        }
        // Sizes are set on every bind, not only on inflate: any client except gench gets 35dp
        // icons, and seu or dfxy then drop to 30dp, so a seu row ends at 30dp.
        if (Urls.TargetType != ConfigConstant.ClientType_gench) {
            ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();
            params.height = UICommonUtil.dp2px(mCtx, 35);
            params.width = UICommonUtil.dp2px(mCtx, 35);
            holder.imageView.setLayoutParams(params);
        }
        if (Urls.TargetType == ConfigConstant.ClientType_seu || Urls.TargetType == ConfigConstant.ClientType_dfxy) {
            ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();
            params.height = UICommonUtil.dp2px(mCtx, 30);
            params.width = UICommonUtil.dp2px(mCtx, 30);
            holder.imageView.setLayoutParams(params);
        }
        // Type 10 is the "all" tile and type 5 the "add" tile; for both the icon URL field holds a
        // drawable resource id as text, so a value that is not numeric makes parseInt throw.
        if (item.getType() == 10) {
            holder.imageView.setImageResource(Integer.parseInt(item.getIconUrl()));
            holder.textView.setText("全部");
        } else if (item.getType() == 5) {
            holder.imageView.setImageResource(Integer.parseInt(item.getIconUrl()));
            holder.textView.setText("添加");
        } else {
            // Only http and https addresses are loaded through Glide, with a placeholder; an empty
            // or null URL loads the default background drawable instead.
            if (item.getIconUrl() != null && item.getIconUrl().length() != 0) {
                if (item.getIconUrl().startsWith("http://") || item.getIconUrl().startsWith("https://")) {
                    Glide.with(mCtx).load(item.getIconUrl()).placeholder(R.drawable.app_icon_bg).into(holder.imageView);
                }
            } else {
                Glide.with(mCtx).load(R.drawable.app_icon_bg).into(holder.imageView);
            }
            holder.textView.setVisibility(View.VISIBLE);
            holder.textView.setText(handleAppName(item.getAppName()));
        }
        // The && binds tighter than ||, so the test mark shows when the app is flagged test, or
        // when it has a test-version string longer than three characters.
        if (item.isTest() || item.getTestVersion() != null && item.getTestVersion().length() > 3) {
            holder.signView.setVisibility(View.VISIBLE);
        } else {
            holder.signView.setVisibility(View.GONE);
        }

        // Fixed collected apps get the gray delete icon, and a tap on it does nothing because the
        // click handler below skips fixed apps.
        final boolean isCache = (item instanceof CacheApp);
        if (isCache) {
            if (AppCollectUtil.isFixed(item)) {
                holder.delSignalApp.setImageResource(R.drawable.rss_delete_gray);
            } else {
                holder.delSignalApp.setImageResource(R.drawable.rss_delete);
            }
        } else {
            holder.delSignalApp.setImageResource(R.drawable.rss_delete);
        }
        // Micro app deletes are passed to the index adapter, if one was set; collected apps ask
        // for confirmation first, then remove the stored record and the row, refresh, and post
        // IndexCollectEvent(3) on the default EventBus.
        holder.delSignalApp.setOnClickListener(v -> {
            if (item instanceof MicroApp) {
                if (mIndexAdapter != null) {
                    mIndexAdapter.delAppClickListener((MicroApp) item);
                }
            } else if (item instanceof CacheApp) {
                if (!AppCollectUtil.isFixed(item)) {
                    AlertDialogUtil.confirm(mCtx, new AlertDialogConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    AppCollectUtil.delete(item);
                                    // Uses the position this row was bound with, which matches the
                                    // list only while it has not changed since the last bind.
                                    dataList.remove(position);
                                    notifyDataSetChanged();
                                    IndexCollectEvent indexCollectEvent = new IndexCollectEvent(3);
                                    EventBus.getDefault().post(indexCollectEvent);
                                }
                            },
                            "您确定取消收藏？");
                }

            }
        });
        // In edit mode the delete button shows on every tile except the one marked last, and the
        // tile background switches to the edit color.
        if (SeuMobileAppliaction.indexAppEdit && !item.isLast()) {
            holder.delSignalApp.setVisibility(View.VISIBLE);
            holder.appLayout
                    .setBackgroundColor(ContextCompat.getColor(mCtx, R.color.shtvu_app_bg));
        } else {
            holder.delSignalApp.setVisibility(View.GONE);
        }
        final String countUrl = item.getTransactionCountUrl();
        if (countUrl != null && countUrl.length() > 0) {
            // The box name starts seven characters after "msgBox", skipping one separator, so
            // "msgBox:notice" gives "notice"; the name is also stored as the badge's tag.
            if (countUrl.startsWith("msgBox")) {
                String boxName = countUrl.substring(countUrl.indexOf("msgBox") + 7);
                holder.unreadView.setTag(boxName);
                // "b:im" 信箱不统计未读数
                long count = boxName.equals("b:im") ? 0 : MessageSaveUtil.getNoticeFromConversation(mCtx, boxName);
                if (count == 0) {
                    holder.unreadView.setVisibility(View.GONE);
                } else {
                    holder.unreadView.setVisibility(View.VISIBLE);
                    // Counts of 100 or more are capped, so 150 shows as "99+" and 42 as "42".
                    holder.unreadView.setText(count < 100 ? count + "" : "99+");
                }
            } else {
                // The badge is hidden right away and only shown again by the count callback; the
                // final local lets the callback reach the same badge view.
                final BadgeView unreadView = holder.unreadView;
                unreadView.setVisibility(View.GONE);
                if (item instanceof MicroApp) {
                    TransactionCount.getInstance(mCtx).getNoticeCount((MicroApp) item, new CallBack.ValueResultCallBack<Integer>() {
                        @Override
                        public void onResult(Integer count) {
                            if (count == 0) {
                                unreadView.setVisibility(View.GONE);
                            } else {
                                unreadView.setVisibility(View.VISIBLE);
                                unreadView.setText(count < 100 ? count + "" : "99+");
                            }
                        }
                    });
                } else if (isCache) {
                    // Collected apps have no count logic of their own, so the matching micro app
                    // is looked up by appId and its count is requested; if none matches, the badge
                    // stays hidden.
                    try {
                        appDao = DBHelper.getInstance(SeuMobileUtil.getContext())
                                .getMicroAppDao();
                        MicroApp app = appDao.queryBuilder().where().eq("appId", item.getAppId()).queryForFirst();
                        if (app != null) {
                            TransactionCount.getInstance(mCtx).getNoticeCount(app, new CallBack.ValueResultCallBack<Integer>() {
                                @Override
                                public void onResult(Integer count) {
                                    if (count == 0) {
                                        unreadView.setVisibility(View.GONE);
                                    } else {
                                        unreadView.setVisibility(View.VISIBLE);
                                        unreadView.setText(count < 100 ? count + "" : "99+");
                                    }
                                }
                            });
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Runs after the count lookups are started: it hides the badge when the app has no name or
        // count URL, and during edit mode.
        if (item.getAppName() != null && item.getTransactionCountUrl() != null
                && item.getTransactionCountUrl().length() != 0) {
            if (SeuMobileAppliaction.indexAppEdit) {// 编辑状态下隐藏应用提醒
                holder.unreadView.setVisibility(View.GONE);
            }
        } else {
            holder.unreadView.setVisibility(View.GONE);
        }

        // Tapping the tile opens the app at the page offset plus this position, going through
        // preOpenCollectApp.
        holder.appLayout.setOnClickListener(v -> {
            // 执行打開应用操作
            preOpenCollectApp(mIndex * mPagerSize + position);
        });

        return view;
    }

    /**
     * Names longer than five characters keep their first four plus "...", so a six-character name
     * becomes four characters and an ellipsis; the jssnu client always shows the full name.
     */
    private String handleAppName(String appName) {
        if (Urls.TargetType != ConfigConstant.ClientType_jssnu && appName.length() > 5)
            return appName.substring(0, 4) + "...";
        return appName;
    }

    /**
     * Returns at once for -1 or an index past the list size; otherwise the item's class decides
     * whether the collected app or micro app branch runs.
     */
    private void preOpenCollectApp(int position) {
        if (position == -1)
            return;
        if (position > dataList.size()) {
            return;
        }
        if (dataList.get(position) instanceof CacheApp) {
            CacheApp app = (CacheApp) dataList.get(position);
            /** 如果是添加应用的按钮 */
            if (app.getType() == 5 || app.getType() == 10) {
                if (app.getType() == 10) {
                    Intent intent = new Intent(mCtx, SeuFourTabActivity.class);
                    intent.putExtra("name", name);
                    mCtx.startActivity(intent);
                } else {
                    Intent intent = new Intent(mCtx, ShtvuAddAppActivity.class);
                    mCtx.startActivity(intent);
                }
            } else if (app.getAuthType() == IportalApp.AUTHTYPE_ANONYMOUS || app.getAuthType() == IportalApp.AUTHTYPE_TRUSTEDANONYMOUS) {
                /** 无需登录即可打开 */
                if (app.getType() == MicroApp.AppType_URL
                        || app.getType() == MicroApp.AppType_LocalHtml) {
                    // URL and local HTML apps open in WebAppActivity with the collected app under
                    // the "app" extra, except an app named "学生课表" on the jluzh client, which does
                    // nothing.
                    if (!app.getAppName().equals("学生课表") || Urls.TargetType != ConfigConstant.ClientType_jluzh) {
                        Intent intent = new Intent(mCtx, WebAppActivity.class);
                        intent.putExtra("app", app);
                        mCtx.startActivity(intent);
                    }
                } else {
                    openCollectApp(app);
                }
            } else {
                if (SeuMobileUtil.getCurrentUser() == null) {
                    SeuMobileUtil.startLoginActivity(mCtx);
                } else {
                    if (app.getType() == MicroApp.AppType_URL
                            || app.getType() == MicroApp.AppType_LocalHtml) {
                        if (!app.getAppName().equals("学生课表") || Urls.TargetType != ConfigConstant.ClientType_jluzh) {
                            Intent intent = new Intent(mCtx, WebAppActivity.class);
                            intent.putExtra("app", app);
                            mCtx.startActivity(intent);
                        }
                    } else {
                        // Other app types go through openCollectApp, which may first fetch the
                        // app's details.
                        openCollectApp(app);
                    }
                }
            }
        } else if (dataList.get(position) instanceof MicroApp) {
            MicroApp app = (MicroApp) dataList.get(position);
            // Before any routing, even for the "all" and "add" tiles, the micro app is recorded
            // through createUserApp and the persistent "isOpenApp" flag is set to true.
            AppOperationUtil.createUserApp (app);
            PreferenceUtil.getInstance(mCtx).savePersistSys("isOpenApp", true);
            /** 如果是添加应用的按钮 */
            if (app.getType() == 5 || app.getType() == 10) {
                if (app.getType() == 10) {
                    Intent intent = new Intent(mCtx, SeuFourTabActivity.class);
                    intent.putExtra("name", name);
                    mCtx.startActivity(intent);
                } else {
                    Intent intent = new Intent(mCtx, ShtvuAddAppActivity.class);
                    mCtx.startActivity(intent);
                }
            } else if (app.getAuthType() == IportalApp.AUTHTYPE_ANONYMOUS || app.getAuthType() == IportalApp.AUTHTYPE_TRUSTEDANONYMOUS) {
                /** 无需登录即可打开 */
                if (app.getType() == MicroApp.AppType_URL
                        || app.getType() == MicroApp.AppType_LocalHtml) {
                    if (!app.getAppName().equals("学生课表") || Urls.TargetType != ConfigConstant.ClientType_jluzh) {
                        Intent intent = new Intent(mCtx, WebAppActivity.class);
                        // The micro app branch passes its app under the "microapp" extra instead
                        // of "app".
                        intent.putExtra("microapp", app);
                        mCtx.startActivity(intent);
                    }
                } else {
                    openMicroApp(app);
                }
            } else {
                if (SeuMobileUtil.getCurrentUser() == null) {
                    SeuMobileUtil.startLoginActivity(mCtx);
                } else {
                    if (app.getType() == MicroApp.AppType_URL
                            || app.getType() == MicroApp.AppType_LocalHtml) {
                        if (!app.getAppName().equals("学生课表") || Urls.TargetType != ConfigConstant.ClientType_jluzh) {
                            Intent intent = new Intent(mCtx, WebAppActivity.class);
                            intent.putExtra("microapp", app);
                            mCtx.startActivity(intent);
                        }
                    } else {
                        // Other micro app types open through openMicroApp and the shared
                        // AppCollectUtil.
                        openMicroApp(app);
                    }
                }
            }
        }

    }

    /**
     * The test-version text must be a JSON object: if it holds an "id", the app's details are
     * fetched by that id; otherwise it opens directly. A value that does not parse throws, and the
     * catch logs it so nothing opens.
     */
    private void openCollectApp(final CacheApp app) {
        if (app == null) {
            return;
        }
        try {
            JSONObject testVerJson = new JSONObject(
                    app.getTestVersion());
            if (testVerJson.has("id")) {
                appId = Long.parseLong(testVerJson.getString("id"));
                getDataFromNet();
            } else {
                AppCollectUtil collectUtil = AppCollectUtil
                        .getInstance(mCtx);
                // The listener is set on the shared AppCollectUtil instance just before open, so
                // it replaces any listener set by an earlier open.
                collectUtil.setOpenListener(new AppOpenListener() {

                    @Override
                    public void onOpenFailure() {
                    }

                    @Override
                    public void onDelete() {
                        // Removal goes by object, not position, so it still works after the list
                        // has shifted.
                        dataList.remove(app);
                        AppOperationUtil.onlyDeleteUserCom (app.getAppId ());
                        AppCollectUtil.delete(app);
                        notifyDataSetChanged();
                    }
                });
                collectUtil.open(app);
                notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
            SeuLogUtil.error(e);
        }
    }

    /**
     * On open failure the app is uninstalled as well as removed from apps; a delete only removes
     * it. Type 5 apps get the listener but are never opened.
     */
    private void openMicroApp(final MicroApp app) {
        AppCollectUtil collectUtil = AppCollectUtil
                .getInstance(mCtx);
        collectUtil.setOpenListener(new AppOpenListener() {

            @Override
            public void onOpenFailure() {
                AppOperationUtil.uninstallApp(app, mCtx);
                apps.remove(app);
                notifyDataSetChanged();
            }

            @Override
            public void onDelete() {
                apps.remove(app);
                notifyDataSetChanged();
            }
        });
        if (app.getType() != 5) {
            collectUtil.openAppMethod(app);
        }
    }

    /**
     * Caches each row's child views in the row's tag so rebinding skips the findViewById lookups.
     */
    class IndexAppItemHolder {
        public ImageView imageView;
        public TextView textView;
        public ImageView signView;
        public BadgeView unreadView;
        public ImageView delSignalApp;
        public FrameLayout appLayout;
        public LinearLayout itemApp;
    }

    /**
     * Posts the current appId to the app-details endpoint and opens the result; the response is
     * handled in the callback, so the app opens only after the request returns.
     */
    private void getDataFromNet() {
        RequestParams params = new RequestParams();
        params.put("id", appId);
        SeuHttpClient.getClient().post(Urls.Query_AppDetails_URL, params, new SudyJsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable responseString, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, responseString, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject bodyJson) {
                if (bodyJson != null) {
                    try {
                        // Only a "result" of "1" counts as success; any other value logs the
                        // endpoint with the server's "reason".
                        if (bodyJson.getString("result").equals("1")) {

                            JSONObject data = bodyJson.getJSONObject("data");

                            try {
                                // Starts from the stored collected app with this id if one exists,
                                // else a new CacheApp, then copies the response's data fields onto
                                // it with setApp.
                                cappDao = getHelper().getCacheAppDao();
                                testapp = cappDao.queryForId(appId);

                            } catch (SQLException e1) {
                                e1.printStackTrace();
                                SeuLogUtil.error(e1);
                            }
                            // A failed query is logged and leaves testapp unchanged, so it may
                            // still hold the app from an earlier request; only a null testapp is
                            // replaced with a new CacheApp.
                            if (testapp == null) {
                                testapp = new CacheApp();
                            }
                            JSONObjectUtil.setApp(data, testapp);

                            AppCollectUtil collectUtil = AppCollectUtil
                                    .getInstance(mCtx);
                            collectUtil.setOpenListener(new AppOpenListener() {

                                @Override
                                public void onOpenFailure() {
                                }

                                @Override
                                public void onDelete() {
                                    dataList.remove(testapp);
                                    AppOperationUtil.onlyDeleteUserCom (testapp.getAppId ());
                                    AppCollectUtil.delete(testapp);
                                    notifyDataSetChanged();

                                }
                            });
                            collectUtil.open(testapp);
                        } else {
                            SeuLogUtil.error("TAG", Urls.Query_AppDetails_URL
                                    + "接口错误:" + bodyJson.getString("reason"));
                        }
                    } catch (JSONException e) {
                        SeuLogUtil.error(e);
                    }
                }
                // The parent handler runs after the body is processed, including when the body is
                // null or the result is an error.
                super.onSuccess(statusCode, headers, bodyJson);
            }
        });
    }

    /**
     * Writes the application-wide edit flag rather than the editable field and rebinds every row,
     * so delete buttons and badges update to match.
     */
    public void notifyEditable(boolean editable) {
        SeuMobileAppliaction.indexAppEdit = editable;
        notifyDataSetChanged();
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setIndexAdapter(IndexRecyclerAdapter indexAdapter) {
        this.mIndexAdapter = indexAdapter;
    }



}
