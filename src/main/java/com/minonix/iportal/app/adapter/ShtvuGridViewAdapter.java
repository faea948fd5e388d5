/*
 * Feeds a grid of app cells from a list of CacheApp in one of two modes. In edit mode each cell's
 * icon deletes the app from favorites, and in add mode apps not yet collected get an icon that
 * saves them. Both actions go through AppCollectUtil and then post CollectAppEvent(1) on the
 * default EventBus; the adapter does not change its own lists in response. An entry whose isLast
 * is true is drawn as a blank placeholder cell, and reorder moves one entry within the caller's
 * list and refreshes the grid.
 */
package com.minonix.iportal.app.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.app.ShtvuAddAppActivity;
import com.minonix.iportal.db.app.CacheApp;
import com.minonix.iportal.event.CollectAppEvent;
import com.minonix.iportal.util.AppCollectUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ShtvuGridViewAdapter extends BaseAdapter {
    private SudyActivity mCtx;
    /**
     * The constructor keeps the caller's list reference, so reorder rearranges the caller's list
     * as well.
     */
    private List<CacheApp> list;
    private LayoutInflater inflater;
    private List<CacheApp> collectApps;
    /**
     * Scratch buffer used only inside reorder and empty between calls.
     */
    private List<CacheApp> listCache = new ArrayList<CacheApp>();
    //0 编辑状态 1 添加状态
    private int type;

    public ShtvuGridViewAdapter(SudyActivity mCtx, List<CacheApp> list, int type, List<CacheApp> collectApps) {
        super();
        this.mCtx = mCtx;
        this.list = list;
        this.type = type;
        this.collectApps = collectApps;
        this.inflater = LayoutInflater.from(mCtx);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint({"InflateParams", "NewApi"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final CacheApp cacheApp = (CacheApp) getItem(position);

        final String titleString = list.get(position).getAppName();
        ViewHolder holder = new ViewHolder();
        // A new view is inflated on every call and convertView is ignored, so each holder field
        // starts from the layout's defaults and no state carries over from another position.
        convertView = inflater.inflate(R.layout.grid_drag_layout, null);
        holder.textView = (TextView) convertView
                .findViewById(R.id.item_title_app_index);
        holder.des_text = (TextView) convertView.findViewById(R.id.des_text);
        holder.imageView = (ImageView) convertView
                .findViewById(R.id.item_icon_app_index);
        holder.deleView = (ImageView) convertView.findViewById(R.id.add_signal_app);
        holder.signView = (ImageView) convertView.findViewById(R.id.test_signal_index);
        holder.appLayout = (FrameLayout) convertView.findViewById(R.id.fragme_bk);
        holder.itemApp = convertView.findViewById(R.id.item_app);
        // Only these two target types get wrap-content height and two-line titles here.
        if (Urls.TargetType == ConfigConstant.ClientType_njutcm
                || Urls.TargetType == ConfigConstant.ClientType_xyvtc) {
            ViewGroup.LayoutParams layoutParams = holder.itemApp.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.itemApp.setLayoutParams(layoutParams);
            holder.textView.setLines(2);
        }
        // A type other than 0 or 1 leaves the layout's default icon and attaches no listener.
        if (type == 0) {
            //编辑状态
            holder.deleView.setImageDrawable(mCtx.getResources().getDrawable(R.drawable.delete_red));

            holder.deleView.setOnClickListener(v -> {
                AppCollectUtil.delete(cacheApp);
                //发送收藏app事件
                CollectAppEvent event = new CollectAppEvent(1);
                EventBus.getDefault().post(event);
            });
        } else if (type == 1) {
            // Apps already collected get the chosen icon and no click listener, so tapping them
            // does nothing.
            if (collectApps.contains(cacheApp)) {
                holder.deleView.setImageDrawable(mCtx.getResources().getDrawable(R.drawable.gench_app_choose));
            } else {
                holder.deleView.setImageDrawable(mCtx.getResources().getDrawable(R.drawable.app_add));
                holder.deleView.setOnClickListener(v -> {
                    AppCollectUtil.save(cacheApp);
                    //发送收藏app事件
                    CollectAppEvent event = new CollectAppEvent(1);
                    EventBus.getDefault().post(event);
                });
            }
        }
        // The hint appears on every cell exactly when collectApps holds one entry, and is hidden
        // for zero entries or for two or more.
        if (collectApps.size() == 1) {
            holder.des_text.setText("选择下方应用添加");
            holder.des_text.setVisibility(View.VISIBLE);
        } else {
            holder.des_text.setVisibility(View.GONE);
        }
        //最后一个为新增按钮
        if (cacheApp.isLast()) {
            holder.imageView.setVisibility(View.INVISIBLE);
            holder.textView.setText("");
            // Hiding the delete icon also makes the listener set above unreachable for the
            // placeholder.
            holder.deleView.setVisibility(View.GONE);
            // When the activity's static istwl flag is set, the placeholder's frame is hidden
            // entirely; otherwise it only gets the grid background.
            if (ShtvuAddAppActivity.istwl) {
                holder.appLayout.setVisibility(View.GONE);
            } else {
                holder.appLayout.setBackgroundResource(R.drawable.item_shtvu_grid);
            }
        } else {
            holder.deleView.setVisibility(View.VISIBLE);
            holder.imageView.setVisibility(View.VISIBLE);
            if (cacheApp.getIconUrl() == null || cacheApp.getIconUrl().length() == 0) {
                Glide.with(mCtx).load(R.drawable.app_icon_bg).into(holder.imageView);
            } else {
                if (cacheApp.getIconUrl().startsWith("http://") || cacheApp.getIconUrl().startsWith("https://")) {
                    Glide.with(mCtx).load(cacheApp.getIconUrl()).placeholder(R.drawable.app_icon_bg).into(holder.imageView);
                }
            }
            holder.textView.setText(titleString);
        }

        // This badge check also runs for the placeholder, since it sits outside the isLast branch.
        if (cacheApp.isTest() || (cacheApp.getTestVersion() != null && cacheApp.getTestVersion().length() > 3)) {
            holder.signView.setVisibility(View.VISIBLE);
        } else {
            holder.signView.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHolder {
        TextView des_text;
        ImageView imageView;
        ImageView deleView;
        TextView textView;
        ImageView signView;
        FrameLayout appLayout;
        LinearLayout itemApp;

    }

    /**
     * toPosition indexes the list after removal: with [A, B, C], reorder(0, 2) removes A to give
     * [B, C] and inserts it at 2, giving [B, C, A]. Equal positions change nothing and skip the
     * refresh.
     */
    public void reorder(int fromPosition, int toPosition) {
        if (fromPosition != toPosition) {
            CacheApp data = list.remove(fromPosition);
            list.add(toPosition, data);
            // The copy through listCache leaves list with the same contents in the same order and
            // empties listCache again.
            listCache.addAll(list);
            list.clear();
            list.addAll(listCache);
            listCache.clear();
            notifyDataSetChanged();
        }
    }
}
