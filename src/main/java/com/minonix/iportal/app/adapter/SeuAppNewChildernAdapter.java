/*
 * Binds one grid cell per cached app, showing its icon, name and a test badge, and forwards a tap
 * on the cell to a position callback set by the owning adapter. Icons are loaded with Glide and
 * fall back to a bundled background drawable. The holder changes the cell height and title line
 * count for two client target types read from the global Urls.TargetType setting.
 */
package com.minonix.iportal.app.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.minonix.iportal.R;
import com.minonix.iportal.db.app.CacheApp;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;

import java.util.List;

public class SeuAppNewChildernAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private Context context;
    private List<CacheApp> childrenApps;

    public OnItemClickCallBack onItemClickCallBack;

    public void setOnItemClickCallBack(OnItemClickCallBack onItemClickCallBack){
        this.onItemClickCallBack = onItemClickCallBack;
    }
    public interface OnItemClickCallBack{
        public void onItemClickCallBsck(int pos);

    }

    public SeuAppNewChildernAdapter(List<CacheApp> childrenApps, Context context) {
        this.childrenApps = childrenApps;
        this.context = context;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.app_seu_children_item, parent,false);
        AppInnerHolder appInnerHolder = new AppInnerHolder(view);

        return appInnerHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof AppInnerHolder){
            CacheApp cacheApp = childrenApps.get(position);
            String iconUrl = cacheApp.getIconUrl();
            // An absent or empty icon URL loads the default drawable directly; only http and https
            // URLs are fetched, using the same drawable as placeholder, and any other value is not
            // loaded here.
            if(iconUrl == null || iconUrl.length() == 0){
                Glide.with(context).load(R.drawable.app_icon_bg).into(((AppInnerHolder) holder).appIv);
            } else if (iconUrl.startsWith("http://") || iconUrl.startsWith("https://")) {
                Glide.with(context).load(iconUrl)
                        .placeholder(R.drawable.app_icon_bg)
                        .into(((AppInnerHolder) holder).appIv);
            }

            // The badge appears when isTest is true or when the test-version string is longer than
            // three characters; for example, isTest false with a three-character string keeps it
            // hidden. getTestVersion is dereferenced directly, so it must not be null.
            if (cacheApp.isTest() || cacheApp.getTestVersion().length() > 3) {
                ((AppInnerHolder) holder).testIv.setVisibility(View.VISIBLE);
            } else {
                ((AppInnerHolder) holder).testIv.setVisibility(View.GONE);
            }

            ((AppInnerHolder) holder).titleTv.setText(cacheApp.getAppName());
            Log.e("jyang_sec", "titleTv name: "+cacheApp.getAppName());
            ((AppInnerHolder) holder).appLayout.setOnClickListener(v -> {
                // Passes the bind-time position; the owning adapter indexes the same list it
                // handed to this adapter, so both must hold the same items in the same order.
                onItemClickCallBack.onItemClickCallBsck(position);
            });
        }
    }

    @Override
    public int getItemCount() {
        return childrenApps != null? childrenApps.size() : 0;
    }



    /**
     * Looks up the cell's views once per inflated layout; appLayout receives the tap, and itemApp
     * is used only to change the cell height.
     */
    class AppInnerHolder extends RecyclerView.ViewHolder{
        public FrameLayout appLayout;

        public ImageView appIv;
        public TextView titleTv;
        public ImageView testIv;

        public LinearLayout itemApp;

        public AppInnerHolder(@NonNull View itemView) {
            super(itemView);
            appIv = itemView.findViewById(R.id.item_icon_app_index);
            titleTv = itemView.findViewById(R.id.item_title_app_index);
            testIv = itemView.findViewById(R.id.test_signal_index);
            appLayout = itemView.findViewById(R.id.fragme_bk);
            itemApp = itemView.findViewById(R.id.item_app);
            // 特定目标版本下条目高度自适应，标题显示两行
            if (Urls.TargetType == ConfigConstant.ClientType_njutcm || Urls.TargetType == ConfigConstant.ClientType_xyvtc) {
                ViewGroup.LayoutParams params = itemApp.getLayoutParams();
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                // The params object is changed in place, and setting it back makes the view lay
                // itself out again with the wrap-content height.
                itemApp.setLayoutParams(params);
                titleTv.setLines(2);
            }
        }
    }
}
