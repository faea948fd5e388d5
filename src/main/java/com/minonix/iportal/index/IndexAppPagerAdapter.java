/*
 * Grid adapter that shows one page of a shared app list on the home screen, taking the slice that
 * starts at index * pageSize. Each cell draws an icon, a test marker, an unread badge and, in edit
 * mode, a delete mark. Taps either open or remove the app. Removals change the shared list and
 * then refresh the outer IndexRecyclerAdapter rather than this adapter. Edit mode is read from a
 * static flag on the application class.
 */
package com.minonix.iportal.index;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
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
import com.minonix.iportal.service.common.CallBack;
import com.minonix.iportal.service.ui.TransactionCount;
import com.minonix.iportal.util.AlertDialogConfirmListener;
import com.minonix.iportal.util.AlertDialogUtil;
import com.minonix.iportal.util.AppCollectUtil;
import com.minonix.iportal.util.AppOpenListener;
import com.minonix.iportal.util.AppOperationUtil;
import com.minonix.iportal.util.JSONObjectUtil;
import com.minonix.iportal.util.MessageSaveUtil;
import com.minonix.iportal.util.SeuHttpClient;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.view.BadgeView;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新首页中分页显示的应用格子 (我的应用, 收藏应用): 每页一个 GridView, 本适配器显示列表中第 index 页的
 * pageSize 个应用 (pageSize 为 0 时显示全部). 点击打开应用, "添加"格子 (type 5) 打开应用添加页;
 * 编辑状态 (SeuMobileAppliaction.indexAppEdit) 下显示删除标记.
 */
public class IndexAppPagerAdapter<T extends IportalApp> extends BaseAdapter {

    private SudyActivity mCtx;
    /**
     * Held by reference, not copied; removals below change the caller's list.
     */
    private List<T> dataList;
    private IndexRecyclerAdapter mIndexAdapter;
    /**
     * Zero-based page number; together with mPagerSize it gives the list offset of position 0.
     */
    private int mIndex;
    private int mPagerSize;
    private LayoutInflater inflater;

    public IndexAppPagerAdapter(SudyActivity mCtx, List<T> dataList, IndexRecyclerAdapter indexAdapter, int index, int pageSize) {
        this.mCtx = mCtx;
        this.dataList = dataList;
        this.mIndexAdapter = indexAdapter;
        this.mIndex = index;
        this.mPagerSize = pageSize;
        this.inflater = LayoutInflater.from(mCtx);
    }

    @Override
    public int getCount() {
        // With pageSize 0 the offset index * 0 is always 0, so positions map straight to list
        // indexes.
        if (mPagerSize == 0) {
            return dataList.size();
        }
        // Gives the items left on this page, clamped to 0..pageSize. With 10 apps and pageSize 8,
        // page 1 gives min(8, 2) = 2 and page 2 gives max(0, -6) = 0.
        return Math.max(0, Math.min(mPagerSize, dataList.size() - mIndex * mPagerSize));
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(mIndex * mPagerSize + position);
    }

    @Override
    public long getItemId(int position) {
        return mIndex * mPagerSize + position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_index_app, parent, false);
            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.item_icon_app_index);
            holder.textView = (TextView) convertView.findViewById(R.id.item_title_app_index);
            holder.signView = (ImageView) convertView.findViewById(R.id.test_signal_index);
            holder.delSignalApp = (ImageView) convertView.findViewById(R.id.del_signal_app);
            holder.unreadView = (BadgeView) convertView.findViewById(R.id.app_unread);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final T item = dataList.get(mIndex * mPagerSize + position);
        // Type 5 is the add tile. Its icon field holds a drawable resource id as a decimal string,
        // and parseInt throws if the string is not numeric.
        if (item.getType() == 5) {
            holder.imageView.setImageResource(Integer.parseInt(item.getIconUrl()));
            holder.textView.setText("添加");
        } else {
            // Only http and https URLs are fetched; anything else, including null, shows the
            // default app icon.
            if (item.getIconUrl() != null && (item.getIconUrl().startsWith("http://") || item.getIconUrl().startsWith("https://"))) {
                Glide.with(mCtx).load(item.getIconUrl()).placeholder(R.drawable.app_icon_bg).into(holder.imageView);
            } else {
                Glide.with(mCtx).load(R.drawable.app_icon_bg).into(holder.imageView);
            }
            holder.textView.setText(item.getAppName());
        }
        // The marker appears when the app is flagged as a test or its test version string is
        // longer than three characters.
        if (item.isTest() || (item.getTestVersion() != null && item.getTestVersion().length() > 3)) {
            holder.signView.setVisibility(View.VISIBLE);
        } else {
            holder.signView.setVisibility(View.GONE);
        }
        // In edit mode, the add tile and an item flagged last get no delete mark.
        if (SeuMobileAppliaction.indexAppEdit && !item.isLast() && item.getType() != 5) {
            holder.delSignalApp.setVisibility(View.VISIBLE);
            // Fixed collected apps get the grey mark. Clicking it still calls delete, which
            // ignores fixed CacheApps.
            holder.delSignalApp.setImageResource(item instanceof CacheApp && AppCollectUtil.isFixed(item)
                    ? R.drawable.rss_delete_gray : R.drawable.rss_delete);
            // Listeners are set on every bind, so a recycled cell always acts on the item it
            // currently shows.
            holder.delSignalApp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    delete(item);
                }
            });
        } else {
            holder.delSignalApp.setVisibility(View.GONE);
        }
        showUnread(item, holder.unreadView);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(item);
            }
        });
        return convertView;
    }

    /** 待办数: "msgBox:" 信箱取会话未读数, 其他取应用的待办地址 */
    private void showUnread(T item, final BadgeView unreadView) {
        // The badge is hidden first so a recycled cell never keeps one from its previous item. It
        // stays hidden in edit mode or when there is no count URL.
        unreadView.setVisibility(View.GONE);
        String countUrl = item.getTransactionCountUrl();
        if (SeuMobileAppliaction.indexAppEdit || countUrl == null || countUrl.length() == 0) {
            return;
        }
        if (countUrl.startsWith("msgBox")) {
            // Since countUrl starts with "msgBox", indexOf returns 0 and the name starts at index
            // 7, skipping one separator: "msgBox:notice" gives "notice".
            String boxName = countUrl.substring(countUrl.indexOf("msgBox") + 7);
            // The box named "b:im" always counts as zero here.
            long count = boxName.equals("b:im") ? 0 : MessageSaveUtil.getNoticeFromConversation(mCtx, boxName);
            showCount(unreadView, count);
        } else {
            MicroApp app = null;
            try {
                // A non-MicroApp item is looked up by its app id. A lookup error is logged and,
                // like a missing row, leaves no badge.
                app = item instanceof MicroApp ? (MicroApp) item
                        : DBHelper.getInstance(mCtx).getMicroAppDao().queryForId(item.getAppId());
            } catch (Exception e) {
                SeuLogUtil.error(e);
            }
            if (app != null) {
                TransactionCount.getInstance(mCtx).getNoticeCount(app, new CallBack.ValueResultCallBack<Integer>() {
                    @Override
                    public void onResult(Integer count) {
                        showCount(unreadView, count);
                    }
                });
            }
        }
    }

    private void showCount(BadgeView unreadView, long count) {
        if (count == 0) {
            unreadView.setVisibility(View.GONE);
        } else {
            unreadView.setVisibility(View.VISIBLE);
            // Counts of 100 or more show "99+": 150 gives "99+" and 42 gives "42".
            unreadView.setText(count < 100 ? count + "" : "99+");
        }
    }

    private void delete(final T item) {
        // MicroApp removal is delegated to the outer adapter. A fixed CacheApp, or any other type,
        // does nothing.
        if (item instanceof MicroApp) {
            mIndexAdapter.delAppClickListener((MicroApp) item);
        } else if (item instanceof CacheApp && !AppCollectUtil.isFixed(item)) {
            AlertDialogUtil.confirm(mCtx, new AlertDialogConfirmListener() {
                @Override
                public void onConfirm() {
                    // Runs only after the user confirms. It removes the stored collection entry,
                    // drops the item from the shared list, refreshes the outer adapter and posts
                    // IndexCollectEvent(3) on EventBus.
                    AppCollectUtil.delete(item);
                    dataList.remove(item);
                    mIndexAdapter.notifyDataSetChanged();
                    EventBus.getDefault().post(new IndexCollectEvent(3));
                }
            }, "您确定取消收藏？");
        }
    }

    private void open(T item) {
        // The add tile is checked before the login check, so it opens even when no user is logged
        // in.
        if (item.getType() == 5) {
            mCtx.startActivity(new Intent(mCtx, ShtvuAddAppActivity.class));
            return;
        }
        // Any auth type other than anonymous or trusted anonymous needs a logged-in user.
        // Otherwise the login screen opens and nothing else happens.
        if (item.getAuthType() != IportalApp.AUTHTYPE_ANONYMOUS && item.getAuthType() != IportalApp.AUTHTYPE_TRUSTEDANONYMOUS && SeuMobileUtil.getCurrentUser() == null) {
            SeuMobileUtil.startLoginActivity(mCtx);
            return;
        }
        if (item.getType() == MicroApp.AppType_URL || item.getType() == MicroApp.AppType_LocalHtml) {
            Intent intent = new Intent(mCtx, WebAppActivity.class);
            // The extra key depends on the item's class: "app" for a CacheApp, "microapp" for
            // everything else.
            intent.putExtra(item instanceof CacheApp ? "app" : "microapp", item);
            mCtx.startActivity(intent);
        } else if (item instanceof CacheApp) {
            openCollectApp((CacheApp) item);
        } else if (item instanceof MicroApp) {
            openMicroApp((MicroApp) item);
        }
    }

    /** 测试版本带 id 的收藏应用先取应用详情再打开 */
    private void openCollectApp(final CacheApp app) {
        try {
            // A test version holding JSON with an "id" is opened from fresh server details. A JSON
            // parse error is logged, and the app then opens normally below.
            if (app.getTestVersion() != null && app.getTestVersion().length() > 0) {
                JSONObject testVerJson = new JSONObject(app.getTestVersion());
                if (testVerJson.has("id")) {
                    openFromNet(Long.parseLong(testVerJson.getString("id")));
                    return;
                }
            }
        } catch (JSONException e) {
            SeuLogUtil.error(e);
        }
        AppCollectUtil collectUtil = AppCollectUtil.getInstance(mCtx);
        // The helper comes from getInstance, so its listener is set right before open. On delete,
        // the app is dropped from the list, its id is passed to
        // AppOperationUtil.onlyDeleteUserCom, and it is deleted from the collection store.
        collectUtil.setOpenListener(new AppOpenListener() {
            @Override
            public void onOpenFailure() {
            }

            @Override
            public void onDelete() {
                dataList.remove(app);
                AppOperationUtil.onlyDeleteUserCom(app.getAppId());
                AppCollectUtil.delete(app);
                mIndexAdapter.notifyDataSetChanged();
            }
        });
        collectUtil.open(app);
    }

    private void openMicroApp(final MicroApp app) {
        AppOperationUtil util = AppOperationUtil.getInstance(mCtx);
        // The same listener-then-open order applies. A failure to open uninstalls the app and
        // drops it from the list, while a delete only drops it; both refresh the outer adapter.
        util.setOpenListener(new AppOpenListener() {
            @Override
            public void onOpenFailure() {
                AppOperationUtil.uninstallApp(app, mCtx);
                dataList.remove(app);
                mIndexAdapter.notifyDataSetChanged();
            }

            @Override
            public void onDelete() {
                dataList.remove(app);
                mIndexAdapter.notifyDataSetChanged();
            }
        });
        util.openAppMethod(app);
    }

    private void openFromNet(final long appId) {
        RequestParams params = new RequestParams();
        params.put("id", appId);
        SeuHttpClient.getClient().post(Urls.Query_AppDetails_URL, params, new SudyJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject bodyJson) {
                if (bodyJson != null) {
                    try {
                        // Only result "1" opens the app. An existing cached row for the id is
                        // reused, or else a new CacheApp is made, and it is filled from "data"
                        // before opening. Any other result logs the server's reason.
                        if (bodyJson.getString("result").equals("1")) {
                            CacheApp app = DBHelper.getInstance(mCtx).getCacheAppDao().queryForId(appId);
                            if (app == null) {
                                app = new CacheApp();
                            }
                            JSONObjectUtil.setApp(bodyJson.getJSONObject("data"), app);
                            AppCollectUtil.getInstance(mCtx).open(app);
                        } else {
                            SeuLogUtil.error("TAG", Urls.Query_AppDetails_URL + "接口错误:" + bodyJson.getString("reason"));
                        }
                    } catch (Exception e) {
                        SeuLogUtil.error(e);
                    }
                }
                super.onSuccess(statusCode, headers, bodyJson);
            }
        });
    }

    /** 进入或退出编辑状态 */
    public void notifyEditable(boolean editable) {
        // The flag is static and global, so every adapter that reads it changes on its next bind;
        // only this adapter is refreshed here.
        SeuMobileAppliaction.indexAppEdit = editable;
        notifyDataSetChanged();
    }

    static class ViewHolder {
        ImageView imageView;
        TextView textView;
        ImageView signView;
        ImageView delSignalApp;
        BadgeView unreadView;
    }
}
