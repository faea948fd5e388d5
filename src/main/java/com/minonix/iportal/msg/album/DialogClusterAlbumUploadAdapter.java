/*
 * Supplies the upload grid's cells from the photo list it shares with the activity, drawing each
 * as a square a quarter of the screen width less 64dp. The last entry, when it carries the marker
 * thumb url, is drawn from that value through Glide. Thumbs starting with http or https load as
 * urls, and any other thumb loads as a local file.
 */
package com.minonix.iportal.msg.album;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.minonix.iportal.R;
import com.minonix.iportal.app.publisharticle.PublishArticleCreatePhoto;
import com.minonix.iportal.ui.common.UICommonUtil;

import java.util.List;

@SuppressLint("InflateParams")
public class DialogClusterAlbumUploadAdapter extends BaseAdapter {

    /**
     * Side of each square cell in pixels, fixed at construction. For example, on a 1080px-wide
     * screen where 64dp is 192px, the side is (1080 - 192) / 4 = 222.
     */
    private int cellWidth;

    /**
     * Same list object the activity edits, so notifyDataSetChanged shows its changes.
     */
    private List<PublishArticleCreatePhoto> dataList;
    private LayoutInflater inflater;
    private Context mCtx;

    public DialogClusterAlbumUploadAdapter(Context context, List<PublishArticleCreatePhoto> dataList) {
        this.inflater = LayoutInflater.from(context);
        this.dataList = dataList;
        mCtx = context;
        int padding = UICommonUtil.dp2px(mCtx, 64);
        DisplayMetrics metric = mCtx.getResources().getDisplayMetrics();
        int screenWidth = metric.widthPixels;
        cellWidth = (screenWidth - padding) / 4;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return dataList.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PublishArticleCreatePhoto photo = (PublishArticleCreatePhoto) getItem(position);
        final AppItemHolder holder;
        // A recycled view keeps its holder in the tag, so findViewById runs only for newly
        // inflated views.
        if (convertView == null) {
            holder = new AppItemHolder();
            convertView = this.inflater.inflate(R.layout.item_dialog_group_album_upload,
                    null);
            holder.imageView = convertView
                    .findViewById(R.id.item_dialog_group_album_upload_img);
            convertView.setTag(holder);
        } else {
            holder = (AppItemHolder) convertView.getTag();
        }

        if (position == getCount() - 1 && dataList.get(position).getThumbUrl().equals("2131231242")) {
            String imgUrl = "drawable://" + photo.getThumbUrl();
            Glide.with(mCtx).load(Integer.valueOf(imgUrl.substring(11))).placeholder(R.drawable.icon_album_bg)
                    .error(R.drawable.icon_album_bg).into(holder.imageView);
        } else if (photo.getThumbUrl().startsWith("http://") || photo.getThumbUrl().startsWith("https://")) {
            Glide.with(mCtx).load(photo.getThumbUrl()).placeholder(R.drawable.icon_album_bg)
                    .error(R.drawable.icon_album_bg).into(holder.imageView);
        } else {
            String imgUrl = "file://" + photo.getThumbUrl();
            Glide.with(mCtx).load(imgUrl).placeholder(R.drawable.icon_album_bg)
                    .error(R.drawable.icon_album_bg).into(holder.imageView);
        }

        // The size is applied on every bind, so every cell, new or recycled, is cellWidth square.
        ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();
        params.width = cellWidth;
        params.height = cellWidth;
        holder.imageView.setLayoutParams(params);

        return convertView;
    }

    class AppItemHolder {
        public ImageView imageView;
    }

    /**
     * Replaces the list reference only; the grid is not refreshed here.
     */
    public void setDataList(List<PublishArticleCreatePhoto> dataList) {
        this.dataList = dataList;
    }
}
