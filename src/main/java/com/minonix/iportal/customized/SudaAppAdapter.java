/*
 * Binds a vertical list of app categories, each row showing the category name and a grid fed by a
 * new SudaAppInnerAdapter over that category's child apps. Only the last row shows a spacer view.
 * Its height is the screen height, plus the navigation bar height when checkDeviceHasNavigationBar
 * reports a bar, minus three fixed bands, the rows taken by the collected apps and the height of
 * that last category's own block.
 */
package com.minonix.iportal.customized;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.minonix.iportal.R;
import com.minonix.iportal.db.app.AppCategory;
import com.minonix.iportal.db.app.CacheApp;
import com.minonix.iportal.ui.common.UICommonUtil;
import com.minonix.iportal.util.DeviceInfo;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.view.GridViewWithRecyclerView;

import java.lang.reflect.Method;
import java.util.List;

public class SudaAppAdapter extends RecyclerView.Adapter<SudaAppAdapter.AppCategoryHolder> {

    private Context mCtx;
    private List<AppCategory> appCategoryData;
    private List<CacheApp> mCollectApps;

    public SudaAppAdapter(Context ctx, List<AppCategory> appCategoryData, List<CacheApp> collectApps){
        this.mCtx = ctx;
        this.appCategoryData = appCategoryData;
        this.mCollectApps = collectApps;
    }

    @NonNull
    @Override
    public AppCategoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AppCategoryHolder(LayoutInflater.from(mCtx).inflate(R.layout.item_suda_app_layout,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull AppCategoryHolder holder, int position) {
        AppCategory appCategory = appCategoryData.get(position);
        List<CacheApp> childAppData = appCategory.getChildrenApps();
        holder.mAppCategoryTv.setText(appCategory.getName());
        SudaAppInnerAdapter innerAdapter = new SudaAppInnerAdapter(mCtx, childAppData);
        holder.mChildrenAppGv.setAdapter(innerAdapter);
        // Earlier rows hide the spacer. Holders are recycled, so a holder last bound as the final
        // row would otherwise keep showing it.
        if(position == appCategoryData.size() - 1){
            holder.mWhiteView.setVisibility(View.VISIBLE);
            int deviceHeight = DeviceInfo.screenHeight;
            if(checkDeviceHasNavigationBar(mCtx)){
                deviceHeight = DeviceInfo.screenHeight + getVirtualNavigationBarHeight();
            }
            // Collected apps are counted four to a row, rounding up. For example, 6 apps give
            // (6+3)/4 = 2 rows, so 140 dp is subtracted along with the 75, 50 and 20 dp bands.
            int rvHeight = deviceHeight - UICommonUtil.dp2px(mCtx, 75) - UICommonUtil.dp2px(mCtx, 50) - UICommonUtil.dp2px(mCtx, 20) - UICommonUtil.dp2px(mCtx, 70) * ((mCollectApps.size() + 3)/4);
            int childRowNum = (childAppData.size()+3)/4;
            // The last block is its app rows at 70 dp each, a 50 dp band and 20 dp between rows.
            // For example, 5 apps give 2 rows and 140 + 50 + 20 = 210 dp. With no child apps the
            // gap term becomes -20 dp, giving 30 dp.
            height = (UICommonUtil.dp2px(mCtx, 70) * childRowNum) + (UICommonUtil.dp2px(mCtx, 50)) + ((childRowNum-1) * UICommonUtil.dp2px(mCtx, 20));
            int actualHeight = rvHeight - height;
            ViewGroup.LayoutParams actualLp = holder.mWhiteView.getLayoutParams();
            actualLp.height = actualHeight;
            holder.mWhiteView.setLayoutParams(actualLp);
        }else{
            holder.mWhiteView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return appCategoryData == null ? 0 : appCategoryData.size();
    }

    /**
     * Starts from the framework flag config_showNavigationBar, which is false if that resource is
     * absent. The system property qemu.hw.mainkeys, read through reflection, then overrides it:
     * "1" means no bar, "0" means a bar, and any other value keeps the flag. A reflection failure
     * is logged and the flag is returned as it stands.
     */
    public boolean checkDeviceHasNavigationBar(Context context) {
        boolean hasNavigationBar = false;
        Resources rs = context.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {
            SeuLogUtil.error(e);
        }
        return hasNavigationBar;

    }
    private int getVirtualNavigationBarHeight() {
        Resources res = mCtx.getResources();
        int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return res.getDimensionPixelSize(resourceId);
    }


    static class AppCategoryHolder extends RecyclerView.ViewHolder{

        private TextView mAppCategoryTv;
        private GridViewWithRecyclerView mChildrenAppGv;
        private View mWhiteView;
        public AppCategoryHolder(@NonNull View itemView) {
            super(itemView);
            mAppCategoryTv = itemView.findViewById(R.id.category_tv);
            mChildrenAppGv = itemView.findViewById(R.id.children_app_gv);
            mWhiteView = itemView.findViewById(R.id.whiteView);
        }
    }

    /**
     * Holds the last block height computed in onBindViewHolder, the only method that writes or
     * reads it.
     */
    private int height;

}
