/*
 * Adapts a shared list of mixed entries into list rows. An entry that is itself a List becomes a
 * swipeable ViewPager of recommended apps. Any other entry is cast to IportalApp and becomes a row
 * with an icon, text, a "new" badge, an action button and an optional test-version badge. getView
 * rebuilds each row from that entry and from install state read through AppOperationUtil. Install
 * and delete callbacks change the app objects or the list, then call notifyDataSetChanged so the
 * rows are redrawn. Activities opened from the adapter go through the fragment when one is set,
 * otherwise through the activity.
 */
package com.minonix.iportal.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.minonix.iportal.MainActivity;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyFragment;
import com.minonix.iportal.db.DBHelper;
import com.minonix.iportal.db.app.IportalApp;
import com.minonix.iportal.db.app.MicroApp;
import com.minonix.iportal.util.AppInstallListener;
import com.minonix.iportal.util.AppOpenListener;
import com.minonix.iportal.util.AppOperationUtil;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SettingManager;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Rows are inflated with a null parent, which triggers the InflateParams lint warning this
 * annotation silences.
 */
@SuppressLint("InflateParams")
public class AppListViewAdapter extends BaseAdapter {

    /**
     * Reassigned from the helper in every install or open callback before the MicroApp lookup by
     * id.
     */
    private Dao<MicroApp, Long> appDao;
    /**
     * Created lazily by getHelper so no database helper is fetched until a callback needs one.
     */
    private DBHelper dbHelper;
    private LayoutInflater inflater;
    /**
     * Holds the caller's list reference, so removals made in onDelete also change the caller's
     * list.
     */
    private List<Object> objs = new ArrayList<Object>();
    private Activity mCtx;
    /**
     * When non-null, installed apps show this text on their button and get no click action.
     */
    private String btnTitle;
    /**
     * When set, startActivityForResult goes through this fragment so the result reaches it.
     */
    private SudyFragment fragment;
    private DisplayImageOptions options;

    /**
     * The NEW_APPS_IDS preference wrapped in leading and trailing commas, recomputed on every
     * getView call.
     */
    private String appIds;

    public void setFragment(SudyFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Both icon placeholders use app_icon_bg, shown while loading and on failure, and icons are
     * cached in memory and on disk.
     */
    public AppListViewAdapter(Activity mCtx, List<Object> objs) {
        this.mCtx = mCtx;
        this.objs = objs;
        this.inflater = LayoutInflater.from(mCtx);
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.app_icon_bg)
                .showImageOnFail(R.drawable.app_icon_bg).cacheInMemory(true)
                .cacheOnDisk(true).displayer((new SimpleBitmapDisplayer()))
                .build();
    }

    /**
     * Use this constructor when installed apps should show a fixed label instead of an open
     * action.
     */
    public AppListViewAdapter(Activity mCtx, List<Object> objs, String btnTitle) {
        this(mCtx, objs);
        this.btnTitle = btnTitle;
    }

    /**
     * Lazily fetches the DBHelper instance for this activity and reuses it afterwards.
     */
    private DBHelper getHelper() {
        if (dbHelper == null) {
            dbHelper = DBHelper.getInstance(mCtx);
        }
        return dbHelper;
    }

    @Override
    public int getCount() {
        return this.objs.size();
    }

    @Override
    public Object getItem(int position) {
        return this.objs.get(position);
    }

    /**
     * Type 0 is a nested List shown as a pager, and type 1 is an IportalApp row, which keeps
     * recycled views of one layout from being bound to the other.
     */
    @Override
    public int getItemViewType(int position) {
        return objs.get(position) instanceof List ? 0 : 1;
    }

    @Override
    public long getItemId(int position) {
        // Pager rows have no app id, so they report -1.
        return objs.get(position) instanceof List ? -1 : ((IportalApp) objs.get(position)).getId();
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType can return, or the ListView may recycle rows
        // of the wrong layout.
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled views carry their holder as a tag, which is set at the end of this method for
        // both new and reused views.
        CacheAppHolder holder = null;
        View view = null;
        // The surrounding commas let whole ids be matched. For example, the stored "3,12" becomes
        // ",3,12,", so app 2 looks for ",2," and is not marked new, while app 12 finds ",12,".
        appIds = "," + PreferenceUtil.getInstance(mCtx).queryPersistSysString("NEW_APPS_IDS") + ",";
        if (getItemViewType(position) == 0) {//应用推荐信息
            if (convertView == null) {
                holder = new CacheAppHolder();
                view = inflater.inflate(R.layout.item_apps_listview_view_pager, null);
                holder.rappViewPager = (ViewPager) view.findViewById(R.id.app_recommend_view_pager);
            } else {
                view = convertView;
                holder = (CacheAppHolder) view.getTag();
            }
            // A new pager adapter is built on every bind, so the pager always shows the current
            // nested list even when the view is recycled.
            AppViewPagerAdapter appViewPagerAdapter = new AppViewPagerAdapter(mCtx, (List<Object>) objs.get(position));
            if (holder.rappViewPager != null) {
                holder.rappViewPager.setAdapter(appViewPagerAdapter);
            }
        } else if (getItemViewType(position) == 1) {

            // Any entry that is not a List is assumed to be an IportalApp; a ClassCastException
            // follows otherwise.
            final IportalApp app = (IportalApp) objs.get(position);
            if (convertView == null) {
                holder = new CacheAppHolder();
                view = inflater.inflate(R.layout.item_apps_listview_normal, null);
                holder.appIconView = (ImageView) view.findViewById(R.id.item_app_icon_img);
                holder.appNameView = (TextView) view.findViewById(R.id.item_app_name_text);
                holder.appInstallCountView = (TextView) view.findViewById(R.id.item_app_install_count_text);
                holder.appSizeView = (TextView) view.findViewById(R.id.item_app_size_text);
                holder.appOpenInstallView = (TextView) view.findViewById(R.id.item_app_open_install);
                holder.appDescriptionView = (TextView) view.findViewById(R.id.item_app_description_text);
                holder.appOpenInstallTestView = (TextView) view.findViewById(R.id.item_app_open_install_test);
                holder.newIconView = (ImageView) view.findViewById(R.id.item_app_new);
            } else {
                view = convertView;
                holder = (CacheAppHolder) view.getTag();
            }
            //判断是否是新的
            if(appIds.indexOf("," +app.getId()+ ",") != -1) {
                holder.newIconView.setVisibility(View.VISIBLE);
            } else {
                holder.newIconView.setVisibility(View.GONE);
            }
            //图片
            String iconUrl = app.getIconUrl();
            if (holder.appIconView != null) {
                ImageLoader.getInstance().displayImage(iconUrl, holder.appIconView, options, null);
            }
            //名称
            if (holder.appNameView != null) {
                holder.appNameView.setText(app.getName());
            }
            //安装次数
            if (holder.appInstallCountView != null) {
                holder.appInstallCountView.setText(app.getInstallCount() + "次安装");
            }
            //大小
            if (holder.appSizeView != null) {
                holder.appSizeView.setText(app.getAppSize());
            }
            //描述
            if (holder.appDescriptionView != null) {
                holder.appDescriptionView.setText(app.getDescription());
            }
            //版本,状态
            boolean flag = AppOperationUtil.checkState(app.getId());
            // Test-build apps never show the separate test-version badge, so that view is hidden
            // here.
            if(app.isTest()) {//测试版应用
                holder.appOpenInstallView.setVisibility(View.VISIBLE);
                holder.appOpenInstallTestView.setVisibility(View.GONE);
                if (!flag) {
                    holder.appOpenInstallView.setVisibility(View.VISIBLE);
                    holder.appOpenInstallView.setText("测试版");
                    holder.appOpenInstallView.setTextColor(mCtx.getResources().getColor(R.color.white_bg));
                    holder.appOpenInstallView.setBackgroundResource(R.drawable.corner_view_app_install_test);
                    holder.appOpenInstallView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Signed-out users (id 0) are sent to login first, unless the app type
                            // is 2, 3 or 5.
                            if(SeuMobileUtil.getCurrentUserId() == 0 && ( app.getType() != 2 && app.getType() != 3 && app.getType() != 5)) {
                                SeuMobileUtil.startLoginActivityForResult(mCtx);
                            }else {
                                AppOperationUtil.getInstance(mCtx, AppOperationUtil.MODE_NORMAL).setInstallListener(new AppInstallListener() {
                                    @Override
                                    public void onInstallSuccess() {
                                        try {
                                            appDao = getHelper().getMicroAppDao();
                                            MicroApp _app = appDao.queryForId(app.getId());
                                            app.setInstallCount(app.getInstallCount() + 1);
                                            app.setDownload(true);
                                                app.setHideActionbar(_app != null ? _app.getHideActionbar() : 0);
                                            notifyDataSetChanged();
                                        } catch (SQLException e) {
                                            e.printStackTrace();
                                            SeuLogUtil.error(e);
                                        }
                                    }
                                }).installApp(app);
                            }
                        }
                    });
                } else {
                    holder.appOpenInstallView.setVisibility(View.VISIBLE);
                    holder.appOpenInstallView.setText("打开");
                    // The listener is cleared because a recycled view may still hold an install or
                    // open listener from another row.
                    if (btnTitle != null) {
                        holder.appOpenInstallView.setText(btnTitle);
                        holder.appOpenInstallView.setOnClickListener(null);
                    }
                    holder.appOpenInstallView.setBackgroundResource(R.drawable.corner_view_app_open_test);
                    holder.appOpenInstallView.setTextColor(mCtx.getResources().getColor(R.color.app_test));
                    if (btnTitle == null) {
                        holder.appOpenInstallView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The open action uses the MicroApp stored for this id, not the
                                // list entry. It stays null if the query throws.
                                MicroApp _app = null;
                                try {
                                    appDao = getHelper().getMicroAppDao();
                                    _app = appDao.queryForId(app.getId());

                                } catch (SQLException e) {
                                    e.printStackTrace();
                                    SeuLogUtil.error(e);
                                }
                                AppOperationUtil util = AppOperationUtil.getInstance(mCtx);
                                util.setOpenListener(new AppOpenListener() {
                                    @Override
                                    public void onDelete() {
                                        // Removes the entry at the position captured when the row
                                        // was bound, then redraws the list.
                                        objs.remove(position);
                                        notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onOpenFailure() {

                                    }
                                });
                                util.openAppMethod(_app);
                            }
                        });
                    }

                }
            } else {
                if (!flag) {
                    // Uninstalled regular apps show "更新" when an older version is already present,
                    // and "安装" otherwise.
                    boolean hasInstallOldVersion = AppOperationUtil.hasInstallOldVersion(app);
                    if(hasInstallOldVersion) {
                        holder.appOpenInstallView.setText("更新");
                    }else {
                        holder.appOpenInstallView.setText("安装");
                    }
                    holder.appOpenInstallView.setVisibility(View.VISIBLE);
                    holder.appOpenInstallView.setTextColor(mCtx.getResources().getColor(R.color.white_bg));
                    holder.appOpenInstallView.setBackgroundResource(R.drawable.corner_view_app_install);
                    holder.appOpenInstallView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clears the app's "new" status as soon as the user starts an install.
                            MainActivity.deleteNewApp(mCtx, app.getId());
                            AppOperationUtil.getInstance(mCtx, AppOperationUtil.MODE_NORMAL).setInstallListener(new AppInstallListener() {
                                @Override
                                public void onInstallSuccess() {
                                    // Keeps the listed app in step with the install. It increments
                                    // the count, sets downloaded, and copies hideActionbar from
                                    // the database row (0 when absent) before redrawing.
                                    try {
                                        appDao = getHelper().getMicroAppDao();
                                        MicroApp _app = appDao.queryForId(app.getId());
                                        app.setInstallCount(app.getInstallCount() + 1);
                                        app.setDownload(true);
                                            app.setHideActionbar(_app != null ? _app.getHideActionbar() : 0);
                                        notifyDataSetChanged();
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                        SeuLogUtil.error(e);
                                    }
                                }
                            }).installApp(app);
                        }
                    });
                } else {
                    holder.appOpenInstallView.setVisibility(View.VISIBLE);
                    holder.appOpenInstallView.setText("打开");
                    // Same as the test-build branch: a fixed label replaces "打开" and any recycled
                    // listener is dropped.
                    if (btnTitle != null) {
                        holder.appOpenInstallView.setText(btnTitle);
                        holder.appOpenInstallView.setOnClickListener(null);
                    }
                    holder.appOpenInstallView.setBackgroundResource(R.drawable.corner_view_app_open);
                    holder.appOpenInstallView.setTextColor(mCtx.getResources().getColor(R.color.app_normal));
                    if (btnTitle == null) {
                        holder.appOpenInstallView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opening uses the database record for this id. If the lookup
                                // throws, it is logged and null is passed on.
                                MicroApp _app = null;
                                try {
                                    appDao = getHelper().getMicroAppDao();
                                    _app = appDao.queryForId(app.getId());

                                } catch (SQLException e) {
                                    e.printStackTrace();
                                    SeuLogUtil.error(e);
                                }
                                AppOperationUtil util = AppOperationUtil.getInstance(mCtx);
                                util.setOpenListener(new AppOpenListener() {
                                    @Override
                                    public void onDelete() {
                                        // position is final and captured at bind time, so it
                                        // refers to where the row was when it was drawn.
                                        objs.remove(position);
                                        notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onOpenFailure() {

                                    }
                                });
                                util.openAppMethod(_app);
                            }
                        });
                    }
                }
                //有测试版
                if(app.getTestVersion() != null && app.getTestVersion().length() >= 3) {
                    holder.appOpenInstallTestView.setVisibility(View.VISIBLE);
                    holder.appOpenInstallTestView.setText("测试版");
                    holder.appOpenInstallTestView.setTextColor(mCtx.getResources().getColor(R.color.white_bg));
                    holder.appOpenInstallTestView.setBackgroundResource(R.drawable.corner_view_app_install_test);
                    holder.appOpenInstallTestView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the detail screen for the test build. Its id is read from the
                            // "id" string in the testVersion JSON.
                            Intent intent = new Intent(mCtx, AppDetailActivity.class);
                            long appId = 0;
                            try {
                                JSONObject obj = new JSONObject(app.getTestVersion());
                                if (obj.has("id")) {
                                    // A missing "id" key, bad JSON or a non-numeric id leaves
                                    // appId at 0.
                                    appId = Long.parseLong(obj.getString("id"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                SeuLogUtil.error(e);
                            }
                            intent.putExtra(AppDetailActivity.AppId, appId);
                            intent.putExtra(AppDetailActivity.AppName, app.getName());
                            startActivityForResult(intent, SettingManager.AppDetailActivity_ForResult);
                        }
                    });
                }else {
                    // Hidden explicitly so a recycled row loses a badge shown for another app.
                    holder.appOpenInstallTestView.setVisibility(View.GONE);
                }
            }



        }
        // Tagging both new and reused views keeps the holder available on the next recycle.
        view.setTag(holder);
        return view;
    }

    /**
     * Routes the request through the fragment when one was set with setFragment, so its
     * onActivityResult receives the result. Otherwise the activity starts it.
     */
    private void startActivityForResult(Intent intent, int type) {

        if (fragment != null) {
            fragment.startActivityForResult(intent, type);
        } else {
            mCtx.startActivityForResult(intent, type);
        }
    }

    /**
     * Caches row subviews so findViewById runs only when a row is first inflated. Pager rows fill
     * only rappViewPager and app rows leave it null, which is why the null checks in getView
     * matter.
     */
    class CacheAppHolder {
        ViewPager rappViewPager;
        ImageView appIconView;
        TextView appNameView;
        TextView appInstallCountView;
        TextView appSizeView;
        TextView appDescriptionView;
        TextView appOpenInstallView;
        TextView appOpenInstallTestView;
        ImageView newIconView;
    }
}
