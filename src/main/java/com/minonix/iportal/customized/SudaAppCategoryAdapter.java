/*
 * Binds a row of category buttons and tracks one selected position in curPosition, which starts at
 * 0. setCurPosition stores a new position and rebinds every item. Each bind paints the button as
 * selected (primary color, white text) or unselected (background color, black text) and resizes it
 * through startZoomAnimNew, which drives startValAnim. A click passes the item's position to the
 * registered OnCategoryItemClickListener; the adapter does not change the selection itself.
 */
package com.minonix.iportal.customized;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.minonix.iportal.R;
import com.minonix.iportal.db.app.AppCategory;
import com.minonix.iportal.ui.common.UICommonUtil;

import java.util.List;

import skin.support.content.res.SkinCompatResources;

public class SudaAppCategoryAdapter extends RecyclerView.Adapter<SudaAppCategoryAdapter.SudaAppCategoryHolder> {

    private int curPosition = 0;
    private Context mCtx;
    private List<AppCategory> appCategoryData;
    private OnCategoryItemClickListener onCategoryItemClickListener;

    public SudaAppCategoryAdapter(Context ctx, List<AppCategory> appCategoryData){
        this.mCtx = ctx;
        this.appCategoryData = appCategoryData;
    }

    public void setOnCategoryItemClickListener(OnCategoryItemClickListener listener){
        this.onCategoryItemClickListener = listener;
    }

    @NonNull
    @Override
    public SudaAppCategoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SudaAppCategoryHolder(LayoutInflater.from(mCtx).inflate(R.layout.suda_app_category_item_layout,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull SudaAppCategoryHolder holder, int position) {
        AppCategory appCategory = appCategoryData.get(position);
        holder.mAppCategoryTv.setText(appCategory.getName());
        notifyCategoryState(holder, position);
        // The position is captured at bind time. A listener must be registered through
        // setOnCategoryItemClickListener before any item is clicked.
        holder.itemView.setOnClickListener(v -> {
            onCategoryItemClickListener.onCategoryItemClickListener(position);
        });
    }


    /**
     * 设置业务分类状态
     */
    private void notifyCategoryState(SudaAppCategoryHolder holder, int position){
        if(position == curPosition){
            // 已选中 background：primaryColor
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(SkinCompatResources.getColor(mCtx, R.color.primaryColor));
            drawable.setCornerRadius(UICommonUtil.dp2px(mCtx, 5));
            holder.mAppCategoryTv.setBackground(drawable);
            holder.mAppCategoryTv.setTextColor(ContextCompat.getColor(mCtx, R.color.white));
            // Selected buttons are a third of the screen width less 40 dp, and unselected ones
            // less 50 dp, so the selected one is 10 dp larger. For example, on a 1080 px wide
            // screen where 40 dp is 120 px, that gives 360 - 120 = 240 px versus 360 - 150 = 210
            // px.
            int sizePx = mCtx.getResources().getDisplayMetrics().widthPixels/3 - UICommonUtil.dp2px(mCtx, 40);
            startZoomAnimNew(holder.mAppCategoryTv, sizePx);
        }else{
            // 未选中 background：spec_background_color
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(SkinCompatResources.getColor(mCtx, R.color.spec_background_color));
            drawable.setCornerRadius(UICommonUtil.dp2px(mCtx, 5));
            holder.mAppCategoryTv.setBackground(drawable);
            holder.mAppCategoryTv.setTextColor(ContextCompat.getColor(mCtx, R.color.black));
            int sizePx = mCtx.getResources().getDisplayMetrics().widthPixels/3 - UICommonUtil.dp2px(mCtx, 50);
            startZoomAnimNew(holder.mAppCategoryTv, sizePx);
        }
    }

    public void setCurPosition(int position){
        curPosition = position;
        // notifyDataSetChanged rebinds all items, so both the old and the new selection are
        // restyled and animated.
        notifyDataSetChanged();
    }

    public int getCurPosition(){
        return curPosition;
    }

    /**
     * 缩放动画方法，将视图宽高设为目标尺寸
     */
    private <V extends View> void startZoomAnimNew(@NonNull final V view, int tarSize) {
        // Each update sets both width and height to tarSize itself, so the view is a tarSize
        // square from the first frame of the 300 ms run.
        startValAnim(view.getWidth(), tarSize, animation -> {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            Log.e("jyang", "onBindViewHolder: sudaapp size：" + tarSize);
            params.width = tarSize;
            params.height = tarSize;
            view.setLayoutParams(params);
        }, 300);
    }


    /**
     * 缩放动画方法，将视图宽高设为固定的 200
     */
    private <V extends View> void startZoomAnim(@NonNull final V view, int tarSize) {
        startValAnim(view.getWidth(), tarSize, animation -> {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            Log.e("jyang", "onBindViewHolder: sudaapp size：" + 200);
            params.width = 200;
            params.height = 200;
            view.setLayoutParams(params);
        }, 300);
    }


    /**
     * 启动数值动画
     */
    private void startValAnim(int fromProgress, int toProgress, ValueAnimator.AnimatorUpdateListener listener, long duration){
        // Animates an int from fromProgress to toProgress with decelerating pacing and hands each
        // frame to the caller's listener. Each call starts a separate animator.
        ValueAnimator anim = ValueAnimator.ofInt(fromProgress, toProgress);
        anim.setDuration(duration);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.addUpdateListener(listener);
        anim.start();
    }

    @Override
    public int getItemCount() {
        return appCategoryData == null ? 0 : appCategoryData.size();
    }

    /**
     * A non-static inner holder that keeps the button TextView restyled on every bind.
     */
    class SudaAppCategoryHolder extends RecyclerView.ViewHolder{

        private TextView mAppCategoryTv;

        private SudaAppCategoryHolder(@NonNull View itemView) {
            super(itemView);
            mAppCategoryTv = itemView.findViewById(R.id.category_item_btn);
        }
    }

    /**
     * Receives the adapter position of the tapped category; the caller decides whether to call
     * setCurPosition.
     */
    public interface OnCategoryItemClickListener{
        void onCategoryItemClickListener(int position);
    }


}
