/*
 * Builds a vertical list with one row per AppCategory, each row holding a four-column grid whose
 * cells come from a ShtvuAddAppInnerAdapter created fresh on every bind. The favorites list given
 * through setCollectApps goes to each inner adapter, which uses it to pick each cell's add or
 * delete state. The constructor's shtvuCollectApps list is used only to size a blank spacer under
 * the last row. The first row swaps in a separate title view, and an empty category shows the
 * no-data image instead of its grid.
 */
package com.minonix.iportal.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.decoration.GridSpacingItemDecoration;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.db.app.AppCategory;
import com.minonix.iportal.db.app.CacheApp;
import com.minonix.iportal.ui.common.UICommonUtil;
import com.minonix.iportal.util.DeviceInfo;

import java.util.List;

public class ShtvuAddAppAdapter extends RecyclerView.Adapter<ShtvuAddAppAdapter.AppHolder> {
    public String TAG = toString();

    private List<AppCategory> appCategoryData;
    private List<CacheApp> shtvuCollectApps;
    private List<CacheApp> collectApps;
    protected SudyActivity context;

    public ShtvuAddAppAdapter(SudyActivity context, List<AppCategory> appCategoryData, List<CacheApp> shtvuCollectApps) {
        this.context = context;
        this.appCategoryData = appCategoryData;
        this.shtvuCollectApps = shtvuCollectApps;
    }

    /**
     * Stays null until this is called and must be set before rows bind, because the inner adapter
     * calls contains on it for every cell.
     */
    public void setCollectApps(List<CacheApp> collectApps) {
        this.collectApps = collectApps;
    }

    @Override
    public AppHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.app_recycler_item, parent, false);
        AppHolder holder = new AppHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(AppHolder holder, int position) {

        AppCategory appCategory = appCategoryData.get(position);
        List<CacheApp> childrenApps = appCategory.getChildrenApps();

        // Row 0 shows the firstTitleTv header and hides the category title, and every later row
        // does the reverse; both branches set both views because holders are recycled between
        // positions.
        if (position == 0) {
            holder.titleTv.setVisibility(View.GONE);
            holder.firstTitleTv.setVisibility(View.VISIBLE);
        } else {
            holder.titleTv.setVisibility(View.VISIBLE);
            holder.firstTitleTv.setVisibility(View.GONE);
        }

        // A new inner adapter per bind means each grid reads the collectApps list current at bind
        // time rather than one captured when the holder was created.
        ShtvuAddAppInnerAdapter shtvuAppInnerAdapter = new ShtvuAddAppInnerAdapter(childrenApps, context, collectApps);
        holder.recyclerView.setAdapter(shtvuAppInnerAdapter);
        holder.titleTv.setText(appCategory.getName());

        if (childrenApps.size() == 0) {
            holder.noDataIv.setVisibility(View.VISIBLE);
            holder.recyclerView.setVisibility(View.GONE);
        } else {
            holder.noDataIv.setVisibility(View.GONE);
            holder.recyclerView.setVisibility(View.VISIBLE);
        }

        // Only the last row shows the spacer, whose height is the screen height left after the
        // fixed headers, the favorites block and this category's grid rows, each converted from dp
        // to pixels.
        if (position == appCategoryData.size() - 1) {
            holder.whiteView.setVisibility(View.VISIBLE);
            //我的收藏行数
            int collectRows = (shtvuCollectApps.size() + 3) / 4;
            //应用行数
            int appRows = (childrenApps.size() + 3) / 4;

            // Rows are ceiling division by the four columns: 5 favorites give (5+3)/4 = 2 rows and
            // 2×49 + 1×10 + 10 = 118dp, while 0 favorites give 0 rows, where the -10dp gap term
            // cancels the 10dp bottom and the block adds nothing.
            int collectSpaceHeight =
                    //应用高度
                    UICommonUtil.dp2px(context, 49) * collectRows +
                            //间距
                            (collectRows - 1) * UICommonUtil.dp2px(context, 10) +
                            //bottom
                            UICommonUtil.dp2px(context, 10);

            // Each app row subtracts both its height and a 10dp gap, so a category of 9 apps has
            // (9+3)/4 = 3 rows and removes 3×(53+10) = 189dp.
            int whiteViewHeight = DeviceInfo.screenHeight
                    //padding
                    - UICommonUtil.dp2px(context, 75)
                    //我的收藏title
                    - UICommonUtil.dp2px(context, 48)
                    //我的收藏空间
                    - collectSpaceHeight
                    //middle
                    - UICommonUtil.dp2px(context, 8)
                    //推荐应用的title
                    - UICommonUtil.dp2px(context, 45)
                    //更多应用的title
                    - UICommonUtil.dp2px(context, 45)
                    //应用的高度
                    - UICommonUtil.dp2px(context, 53) * appRows
                    //间距
                    - appRows * UICommonUtil.dp2px(context, 10);
            ViewGroup.LayoutParams layoutParams = holder.whiteView.getLayoutParams();
            layoutParams.height = whiteViewHeight;
            holder.whiteView.setLayoutParams(layoutParams);

        } else {
            // Other rows hide the spacer, because a holder recycled from the last position would
            // otherwise keep it visible.
            holder.whiteView.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return appCategoryData == null ? 0 : appCategoryData.size();
    }

    /**
     * The grid layout manager and spacing decoration are set once per holder, not per bind, so a
     * recycled holder never stacks extra decorations.
     */
    class AppHolder extends RecyclerView.ViewHolder {

        private final TextView titleTv;
        private final RecyclerView recyclerView;
        private final TextView firstTitleTv;
        private final ImageView noDataIv;
        private final View whiteView;


        public AppHolder(View view) {
            super(view);
            titleTv = (TextView) view.findViewById(R.id.title);
            firstTitleTv = view.findViewById(R.id.title_first);
            whiteView = view.findViewById(R.id.whiteView);
            noDataIv = view.findViewById(R.id.no_data);
            recyclerView = (RecyclerView) view.findViewById(R.id.app_inner_recyclerview);
            recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
            //设置item间距
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(4, 20, false));
        }
    }
}
