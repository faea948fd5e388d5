/*
 * Turns the fragment's category list into a sectioned grid: one header per category with its name,
 * one tile per app in its childrenApps, and a footer after the last section only. The list is held
 * by reference, so the fragment's in-place changes appear after notifyDataSetChanged. Tile layout
 * and name line count depend on the client type in Urls.TargetType, and tile taps go out through
 * OnItemClickCallBack.
 */
package com.minonix.iportal.customized;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.minonix.iportal.R;
import com.minonix.iportal.db.app.AppCategory;
import com.minonix.iportal.db.app.CacheApp;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.minonix.iportal.view.sectionedrv.SectionedRecyclerViewAdapter;

import java.util.List;

public class SeuAppSectionedAdapter extends SectionedRecyclerViewAdapter<SeuAppSectionedAdapter.CountHeaderViewHolder, SeuAppSectionedAdapter.CountItemViewHolder, SeuAppSectionedAdapter.CountFooterViewHolder> {

    protected Context context;
    private List<AppCategory> appCategoryData;
    public OnItemClickCallBack onItemClickCallBack;

    public SeuAppSectionedAdapter(Context context, List<AppCategory> appCategoryData) {
        this.context = context;
        this.appCategoryData = appCategoryData;
    }

    @Override
    protected int getItemCountForSection(int section) {
        // A category whose childrenApps is still null counts as zero items, so categories shown
        // before their apps are queried appear as bare headers.
        return appCategoryData.get(section).getChildrenApps() == null ? 0 : appCategoryData.get(section).getChildrenApps().size();
    }

    @Override
    protected int getSectionCount() {
        return appCategoryData == null ? 0 : appCategoryData.size();
    }

    @Override
    protected boolean hasFooterInSection(int section) {
        // Only the last section gets a footer; with an empty list this compares against -1, so no
        // section matches.
        return section == (appCategoryData.size() - 1);
    }

    protected LayoutInflater getLayoutInflater() {
        return LayoutInflater.from(context);
    }

    @Override
    protected CountHeaderViewHolder onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType) {
        View view = getLayoutInflater().inflate(R.layout.layout_seu_app_sectioned_title, parent, false);
        return new CountHeaderViewHolder(view);
    }

    @Override
    protected CountFooterViewHolder onCreateSectionFooterViewHolder(ViewGroup parent, int viewType) {
        // The footer reuses the title layout, but onBindSectionFooterViewHolder sets no title on
        // it.
        View view = getLayoutInflater().inflate(R.layout.layout_seu_app_sectioned_title, parent, false);
        return new CountFooterViewHolder(view);
    }

    @Override
    protected CountItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view;
        // The jssnu client type gets its own tile layout; every other type uses the seu layout.
        if (Urls.TargetType == ConfigConstant.ClientType_jssnu) {
            view = getLayoutInflater().inflate(R.layout.layout_jssnu_app_sectioned_item, parent, false);
        } else {
            view = getLayoutInflater().inflate(R.layout.layout_seu_app_sectioned_item, parent, false);
        }
        return new CountItemViewHolder(view);
    }

    @Override
    protected void onBindSectionHeaderViewHolder(CountHeaderViewHolder holder, int section) {
        holder.render(appCategoryData.get(section).getName());
    }

    @Override
    protected void onBindSectionFooterViewHolder(CountFooterViewHolder holder, int section) {
    }

    @Override
    protected void onBindItemViewHolder(CountItemViewHolder holder, int section, int position) {
        holder.render(appCategoryData.get(section).getChildrenApps().get(position));
    }

    class CountHeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView mAppCategoryTitleTv;

        public CountHeaderViewHolder(View itemView) {
            super(itemView);
            mAppCategoryTitleTv = itemView.findViewById(R.id.app_category_title_tv);
        }

        public void render(String title) {
            mAppCategoryTitleTv.setText(title);
        }
    }

    class CountFooterViewHolder extends RecyclerView.ViewHolder {

        public CountFooterViewHolder(View itemView) {
            super(itemView);
        }

        public void render(String title) {
        }
    }

    class CountItemViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout itemApp;
        private ImageView mAppIconIv;
        private ImageView mAppIsTest;
        private TextView mAppNameTv;


        public CountItemViewHolder(View itemView) {
            super(itemView);

            mAppIconIv = itemView.findViewById(R.id.app_iv);
            mAppIsTest = itemView.findViewById(R.id.test_app_iv);
            mAppNameTv = itemView.findViewById(R.id.seu_app_name_tv);
            itemApp = itemView.findViewById(R.id.item_app);

            // 这两个版本的应用名最多显示两行，条目高度自适应
            if (Urls.TargetType == ConfigConstant.ClientType_jssnu || Urls.TargetType == ConfigConstant.ClientType_xyvtc) {
                ViewGroup.LayoutParams layoutParams = itemApp.getLayoutParams();
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                itemApp.setLayoutParams(layoutParams);
                mAppNameTv.setLines(2);
            }

        }

        public void render(CacheApp app) {
            if (app.getIconUrl() != null && app.getIconUrl().length() != 0) {
                if (app.getIconUrl().startsWith("http://") || app.getIconUrl().startsWith("https://")) {
                    Glide.with(context).load(app.getIconUrl()).placeholder(R.drawable.app_icon_bg).into(mAppIconIv);
                }
            } else {
                Glide.with(context).load(R.drawable.app_icon_bg).into(mAppIconIv);
            }

            // The test badge shows when isTest is set or testVersion is longer than 3 characters:
            // "{}" (2 characters) hides it, while {"id":"5"} shows it. The fragment parses this
            // same field as JSON when opening the app.
            if (app.isTest() || app.getTestVersion().length() > 3) {
                mAppIsTest.setVisibility(View.VISIBLE);
            } else {
                mAppIsTest.setVisibility(View.GONE);
            }
            mAppNameTv.setText(app.getAppName());
            // A new listener is set on every bind, so a recycled tile reports the app it currently
            // shows.
            itemView.setOnClickListener(view -> onItemClickCallBack.onItemClickCallBack(app));
        }
    }


    public void setOnItemClickCallBack(OnItemClickCallBack onItemClickCallBack) {
        this.onItemClickCallBack = onItemClickCallBack;
    }


    /**
     * Implemented by SeuAppFragment, which passes each tapped app to its opening logic.
     */
    public interface OnItemClickCallBack {
        void onItemClickCallBack(CacheApp app);
    }

}
