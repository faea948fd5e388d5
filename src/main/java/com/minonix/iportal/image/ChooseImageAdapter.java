/*
 * Grid adapter for the picture picker. Each cell loads a local file's thumbnail through Universal
 * Image Loader and marks it when the picture is in ChooseImageActivity's static selection.
 */
package com.minonix.iportal.image;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.minonix.iportal.R;

import java.util.List;

/**
 * Grid of the picker: every picture with a mark when it is among ChooseImageActivity.selectImages.
 */
public class ChooseImageAdapter extends BaseAdapter {

    private final List<ImageFile> images;
    private final LayoutInflater inflater;
    private final DisplayImageOptions options;

    public ChooseImageAdapter(Context context, List<ImageFile> images) {
        // shared with the activity, which changes it and then refreshes
        this.images = images;
        inflater = LayoutInflater.from(context);
        // One placeholder serves both loading and failure. RGB_565 uses two bytes per pixel
        // instead of four, and IN_SAMPLE_INT decodes at a size reduced by an integer factor, which
        // saves memory across a grid of many cells.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_album_bg)
                .showImageOnFail(R.drawable.icon_album_bg)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are recycled. The holder avoids repeated findViewById, and every field below is
        // reset per position so a reused cell never keeps another picture's state.
        if (convertView == null) {
            // Inflating with a null parent drops the root's own layout params, so the grid
            // supplies default ones.
            convertView = inflater.inflate(R.layout.item_choose_image, null);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.item_choose_image_view);
            holder.select = (ImageView) convertView.findViewById(R.id.item_choose_image_select_view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ImageFile file = images.get(position);
        ImageLoader.getInstance().displayImage("file:///" + file.getPath(), holder.image, options);
        // contains relies on ImageFile.equals, which compares paths, so a separate instance for
        // the same file still shows as selected. GONE must be set explicitly because cells are
        // recycled.
        holder.select.setVisibility(ChooseImageActivity.selectImages.contains(file) ? View.VISIBLE : View.GONE);
        return convertView;
    }

    static class ViewHolder {
        ImageView image;
        ImageView select;
    }
}
