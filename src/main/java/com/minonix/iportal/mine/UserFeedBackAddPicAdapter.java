/*
 * Shows the picked images as a grid of square cells, followed by one add tile. It holds the
 * activity's list by reference, so the count is always list size plus one and the add tile sits at
 * index equal to the size. Add-tile taps and image long presses go to listeners the activity sets;
 * both are called without null checks, so they must be set before the grid is used.
 */
package com.minonix.iportal.mine;

import android.app.Activity;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.SdkVersionUtils;
import com.minonix.iportal.R;
import com.minonix.iportal.ui.common.UICommonUtil;

import java.util.List;

/**
 * 意见反馈选择图片
 */
public class UserFeedBackAddPicAdapter extends RecyclerView.Adapter<UserFeedBackAddPicAdapter.ItemHolder> {

    /**
     * View types that getItemViewType returns for the add tile and for image cells.
     */
    public static final int TYPE_ADD_ITEM = 1;
    public static final int TYPE_OTHER_ITEM = 2;
    private LayoutInflater inflater;
    private Activity mCtx;
    private List<LocalMedia> dataList;
    /**
     * Square cell side in pixels, computed once in the constructor and applied to every holder.
     */
    private int cellWidth;
    private onPicLongClickListener monPicLongClickListener;
    private onAddPicClickListener mOnAddPicClickListener;

    /**
     * Only swaps the list reference; the caller must call notifyDataSetChanged for the grid to
     * show it.
     */
    public void setList(List<LocalMedia> list){
        dataList = list;
    }
    public void setOnPicLongClickListener(onPicLongClickListener listener){
        monPicLongClickListener = listener;
    }
    public void setOnAddPicClickListener(onAddPicClickListener listener){
        mOnAddPicClickListener = listener;
    }


    public UserFeedBackAddPicAdapter(Activity context, List<LocalMedia> pictures) {
        inflater = LayoutInflater.from(context);
        mCtx = context;
        dataList = pictures;

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int marginPx = UICommonUtil.dp2px(context,64);
        // For example, on a 1080px-wide screen where dp2px turns 64dp into 192px, each cell is
        // (1080 - 192) / 4 = 222px.
        cellWidth = (displayMetrics.widthPixels - marginPx) / 4;
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemHolder(inflater.inflate(R.layout.item_app_feedback_add_pic,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        if(getItemViewType(position) == TYPE_ADD_ITEM){
            holder.imageView.setImageResource(R.drawable.feedback_photo_add);
            holder.imageView.setOnClickListener((v)->{
                // The position passed here is always the list size, because that is where the add
                // tile sits.
                mOnAddPicClickListener.onAddPicClick(position);
            });
        } else {
            if (dataList.size() > 0) {
                LocalMedia media = dataList.get(position);
                // Cut or compressed images load from their path string. Originals are parsed into
                // a Uri first when SdkVersionUtils.isQ() holds, and otherwise load from the path
                // string.
                if (media.isCut() && !media.isCompressed()) {
                    // 裁剪过
                    Glide.with(mCtx).load(media.getPath()).into(holder.imageView);
                } else if (media.isCompressed() || media.isCut() && media.isCompressed()) {
                    // 压缩过,或者裁剪同时压缩过
                    Glide.with(mCtx).load(media.getPath()).into(holder.imageView);
                } else {
                    // 原图
                    if (SdkVersionUtils.isQ()) {
                        Glide.with(mCtx).load(
                                Uri.parse(media.getPath())).into(holder.imageView);
                    } else {
                        Glide.with(mCtx).load(media.getPath()).into(holder.imageView);
                    }
                }
                // The position is captured at bind time; the activity calls notifyDataSetChanged
                // after each removal, so cells rebind with fresh positions. Returning false leaves
                // the long click unconsumed.
                holder.itemView.setOnLongClickListener((v1)->{
                    monPicLongClickListener.onPicLongClick(position);
                    return false;
                });
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        if(isShowAddItem(position)){
            return TYPE_ADD_ITEM;
        }else{
            return TYPE_OTHER_ITEM;
        }
    }

    @Override
    public int getItemCount() {
        // The extra item is the add tile, so an empty list still shows one cell.
        return dataList.size() + 1;
    }

    private boolean isShowAddItem(int position) {
        // Both branches give the list size; for example, with 3 images, positions 0 to 2 are
        // images and position 3 is the add tile.
        int size = dataList.size() == 0 ? 0 : dataList.size();
        return position == size;
    }

    public class ItemHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.item_icon_app_feedback_add_pic);

            // Each holder is made square at cellWidth when it is created, so rebinding never
            // resizes it.
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            params.height = cellWidth;
            params.width = cellWidth;
            imageView.setLayoutParams(params);
        }
    }

    /**
     * Callbacks the activity sets for long presses on images and for taps on the add tile.
     */
    public interface onPicLongClickListener{
        public void onPicLongClick(int position);
    }
    public interface onAddPicClickListener{
        public void onAddPicClick(int position);
    }
}
