/*
 * Binds one category's apps into grid cells showing an icon, a test marker and a title. A click
 * does not open anything here: it passes the cell's position to the registered callback, and the
 * owning adapter decides how to open the app.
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
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;

import java.util.List;

public class AppShtvuInnerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<CacheApp> childrenApps;
    private Context context;

    public interface OnItemClickCallBack{
        void onItemClickCallBsck(int position);
    }

    /**
     * Must be set before any cell is clicked, since the click handler calls it directly without a
     * null check.
     */
    public OnItemClickCallBack onItemClickCallBack;

    public void setOnItemClickCallBack(OnItemClickCallBack onItemClickCallBack) {
        this.onItemClickCallBack = onItemClickCallBack;
    }

    public AppShtvuInnerAdapter (List<CacheApp> childrenApps, Context context){
        super();
        this.childrenApps = childrenApps;
        this.context=context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.app_item_layout, parent, false);
        return new AppInnerHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // AppInnerHolder is the only holder type onCreateViewHolder creates, so this check always
        // passes for holders made here.
        if(holder instanceof  AppInnerHolder){
            CacheApp app = childrenApps.get(position);
            String url=app.getIconUrl();
            // Loads only http or https icon URLs, using the default background as a placeholder. A
            // null or empty URL shows the default background itself.
            if ((url != null) && (url.length() != 0)) {
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    Glide.with(context)
                            .load(url).placeholder(R.drawable.app_icon_bg)
                            .into(((AppInnerHolder) holder).appIv);
                }
            } else {
                Glide.with(context).load(R.drawable.app_icon_bg)
                        .into(((AppInnerHolder)holder).appIv);
            }
            //判断是否为开发版
            if (app.isTest() || app.getTestVersion().length() > 3) {
                ((AppInnerHolder) holder).testIv.setVisibility(View.VISIBLE);
            } else {
                ((AppInnerHolder) holder).testIv.setVisibility(View.GONE);
            }
            ((AppInnerHolder) holder).titleTv.setText(app.getAppName());
            ((AppInnerHolder) holder).appLayout.setOnClickListener(v ->{
                // Passes the position captured at bind time, which indexes this adapter's
                // childrenApps list.
                onItemClickCallBack.onItemClickCallBsck(position);
            });
        }
    }

    @Override
    public int getItemCount() {
        return childrenApps == null ? 0 : childrenApps.size();
    }

    /**
     * Uses the same cell layout as the recommend grid. Here the two-line, wrap-height title also
     * applies to the jssnu client type.
     */
    class AppInnerHolder extends RecyclerView.ViewHolder {
        public ImageView appIv;
        public TextView titleTv;
        public ImageView testIv;
        public FrameLayout appLayout;
        public LinearLayout itemApp;

        public AppInnerHolder(View itemView) {
            super(itemView);

            //获取控件实例
            appIv = itemView.findViewById(R.id.item_icon_app_index);
            titleTv = itemView.findViewById(R.id.item_title_app_index);
            testIv = itemView.findViewById(R.id.test_signal_index);
            appLayout = itemView.findViewById(R.id.fragme_bk);
            itemApp = itemView.findViewById(R.id.item_app);
            if(Urls.TargetType == ConfigConstant.ClientType_njutcm || Urls.TargetType == ConfigConstant.ClientType_jssnu || Urls.TargetType == ConfigConstant.ClientType_xyvtc){
                ViewGroup.LayoutParams layoutParams = itemApp.getLayoutParams();
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                itemApp.setLayoutParams(layoutParams);
                titleTv.setLines(2);
            }


        }
    }


}
