/*
 * Fills one category's grid with app cells whose icon and click action depend on whether the app
 * is already in the favorites list passed in. Tapping a favorite removes it through
 * AppCollectUtil. Tapping any other app adds it if the stored favorites are under a per-target
 * limit. Both paths post CollectAppEvent(1) on the default EventBus, and this adapter never edits
 * its own collectApps or notifies itself, so the posted event is the only signal of a change.
 */
package com.minonix.iportal.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.minonix.iportal.R;
import com.minonix.iportal.db.app.CacheApp;
import com.minonix.iportal.event.CollectAppEvent;
import com.minonix.iportal.util.AppCollectUtil;
import com.minonix.iportal.util.PreferenceUtil;
import com.minonix.iportal.util.SeuMobileUtil;
import com.minonix.iportal.util.ToastUtil;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ShtvuAddAppInnerAdapter extends RecyclerView.Adapter<ShtvuAddAppInnerAdapter.AppInnerHolder> {

    private Context context;
    private List<CacheApp> childrenApps;
    private List<CacheApp> collectApps;

    /**
     * Stores the caller's lists by reference, and collectApps must be non-null because every bind
     * calls contains on it.
     */
    public ShtvuAddAppInnerAdapter(List<CacheApp> childrenApps, Context context, List<CacheApp> collectApps) {
        this.childrenApps = childrenApps;
        this.context = context;
        this.collectApps = collectApps;
    }

    @Override
    public AppInnerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.add_app_item_layout, parent, false);
        AppInnerHolder holder = new AppInnerHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(AppInnerHolder holder, int position) {

        CacheApp cacheApp = childrenApps.get(position);

        // Membership is decided by List.contains, so it relies on CacheApp's equals.
        if (collectApps.contains(cacheApp)) {
            holder.deleView.setImageDrawable(context.getResources().getDrawable(R.drawable.delete_red));
            holder.itemView.setOnClickListener(v -> {
                AppCollectUtil.delete(cacheApp);
                CollectAppEvent event = new CollectAppEvent(1);
                EventBus.getDefault().post(event);
            });
        } else {
            holder.deleView.setImageDrawable(context.getResources().getDrawable(R.drawable.add_blue));
            holder.itemView.setOnClickListener(v -> {
                // The limit is checked against the stored favorites from listCollect, not against
                // the collectApps list held here.
                List<CacheApp> maxCacheApps = AppCollectUtil.listCollect();
                String maxAddCount;
                // Two target types use a fixed limit, and all others read it as a string from
                // persisted preferences.
                if (Urls.TargetType == ConfigConstant.ClientType_luas) {
                    maxAddCount = "16";
                } else if (Urls.TargetType == ConfigConstant.ClientType_seu) {
                    maxAddCount = "20";
                } else {
                    maxAddCount = PreferenceUtil.getInstance(context).queryPersistSysString(SeuMobileUtil.SP_IndexCanAddCollectCount);
                }
                // With a limit of 16 and 16 stored favorites, 16 < 16 fails and only the toast
                // appears; Integer.parseInt throws NumberFormatException if the stored string is
                // null or not a number.
                if (maxCacheApps.size() < Integer.parseInt(maxAddCount)) {
                    AppCollectUtil.save(cacheApp);
                    CollectAppEvent event = new CollectAppEvent(1);
                    EventBus.getDefault().post(event);
                } else {
                    ToastUtil.show("文章收藏最多添加" + maxAddCount + "个应用");
                }
            });
        }
        if (cacheApp.getIconUrl() == null || cacheApp.getIconUrl().length() == 0) {
            Glide.with(context).load(R.drawable.app_icon_bg).into(holder.appIv);
        } else {
            if (cacheApp.getIconUrl().startsWith("http://") || cacheApp.getIconUrl().startsWith("https://")) {
                Glide.with(context).load(cacheApp.getIconUrl()).placeholder(R.drawable.app_icon_bg).into(holder.appIv);
            }
        }
        // The test badge shows for apps flagged as test or with a testVersion longer than three
        // characters: "1.0" gives no badge, "1.0.1" does.
        if (cacheApp.isTest() || (cacheApp.getTestVersion() != null && cacheApp.getTestVersion().length() > 3)) {
            holder.testIv.setVisibility(View.VISIBLE);
        } else {
            holder.testIv.setVisibility(View.GONE);
        }
        holder.titleTv.setText(cacheApp.getAppName());
    }

    @Override
    public int getItemCount() {
        return childrenApps == null ? 0 : childrenApps.size();
    }

    class AppInnerHolder extends RecyclerView.ViewHolder {

        public ImageView appIv;
        public TextView titleTv;
        public ImageView testIv;
        public ImageView deleView;
        public FrameLayout appLayout;
        public LinearLayout itemApp;


        public AppInnerHolder(View view) {
            super(view);
            appIv = (ImageView) view.findViewById(R.id.item_icon_app_index);
            titleTv = (TextView) view.findViewById(R.id.item_title_app_index);
            testIv = (ImageView) view.findViewById(R.id.test_signal_index);
            deleView = (ImageView) view.findViewById(R.id.add_signal_app);
            appLayout = (FrameLayout) view.findViewById(R.id.fragme_bk);
            itemApp = view.findViewById(R.id.item_app);
            // For these three target types the cell drops its fixed height and lets the title wrap
            // to two lines.
            if (Urls.TargetType == ConfigConstant.ClientType_njutcm
                    || Urls.TargetType == ConfigConstant.ClientType_jssnu
                    || Urls.TargetType == ConfigConstant.ClientType_xyvtc) {
                ViewGroup.LayoutParams layoutParams = itemApp.getLayoutParams();
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                itemApp.setLayoutParams(layoutParams);
                titleTv.setLines(2);
            }
        }
    }

}
