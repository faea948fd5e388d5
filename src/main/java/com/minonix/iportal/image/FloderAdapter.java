/*
 * Supplies the rows of the folder popup: each row shows a folder's cover image, name, image count
 * and a check mark on the chosen row. The adapter keeps the caller's list rather than a copy of
 * its own, so entries the caller adds show up on the next refresh. Covers load through the
 * universal image loader with shrinking options built once in the constructor.
 */
package com.minonix.iportal.image;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.minonix.iportal.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class FloderAdapter extends BaseAdapter {
    private List<ImageFloder> floders = new ArrayList<ImageFloder>();
    private LayoutInflater inflater;
    private DisplayImageOptions options;
    /**
     * Index of the row that shows the check mark. It starts at 0, which is where
     * ChooseImageActivity puts the all-images entry.
     */
    private int currentPosition = 0;

    public FloderAdapter(Context context, List<ImageFloder> list) {
        this.floders = list;
        inflater = LayoutInflater.from(context);
        options = new DisplayImageOptions.Builder() //
            .showImageOnLoading(R.drawable.icon_album_bg) // 在ImageView加载过程中显示图片
            .showImageOnFail(R.drawable.icon_album_bg) // 图片加载失败时显示
            .cacheOnDisk(true) // 加载图片时是否接受磁盘缓存 默认false
            .cacheInMemory(true) // 加载图片时是否接受内存缓存 默认false
            .preProcessor(new BitmapProcessor() {
                @Override
                public Bitmap process(Bitmap bitmap) {
                    // Re-encodes the bitmap as JPEG at quality 30, then decodes it again with a
                    // sample size chosen from its longer side. Under 400 px the size is kept,
                    // under 1000 px it is halved, otherwise it is quartered, so 3000x2000 gives
                    // 750x500 and 800x600 gives 400x300.
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 30, baos);
                    ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
                    int w = bitmap.getWidth();
                    int h = bitmap.getHeight();
                    int what = w > h ? w : h;
                    BitmapFactory.Options o = new BitmapFactory.Options();
                    if (what < 400) {
                        o.inSampleSize = 1;
                    } else if (what < 1000) {
                        o.inSampleSize = 2;
                    } else {
                        o.inSampleSize = 4;
                    }
                    return BitmapFactory.decodeStream(isBm, null, o);
                }
            }) // 加载前对图片进行的处理,越小越好
            .bitmapConfig(Bitmap.Config.RGB_565) // 设置位图的色彩模式，默认是ARGB_8888
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT) // 设置图片的缩放类型，该方法可以有效减少内存的占用
            .displayer(new SimpleBitmapDisplayer())
            // 显示图片的过程，这里不需要展示图片过程
            .build();
    }

    /**
     * Only stores the index. Rows show the change the next time getView runs for them.
     */
    public void setCheck(int position) {
        currentPosition = position;
    }

    @Override
    public int getCount() {
        return floders.size();
    }

    @Override
    public Object getItem(int position) {
        return floders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageFloder floder = floders.get(position);
        ColumnHolder holder = null;
        // A new row looks up its views once into a holder, and a recycled row reuses the holder
        // stored as its tag.
        if (convertView == null) {
            holder = new ColumnHolder();
            convertView = inflater.inflate(R.layout.item_choose_image_floder, null);
            holder.image = (ImageView) convertView.findViewById(R.id.item_choose_image_floder_view);
            holder.select = (ImageView) convertView.findViewById(R.id.item_choose_floder_select_view);
            holder.name = (TextView) convertView.findViewById(R.id.item_choose_image_floder_name);
            holder.count = (TextView) convertView.findViewById(R.id.item_choose_image_floder_count);
        } else {
            holder = (ColumnHolder) convertView.getTag();
        }
        // Each bind asks the loader for the cover, using the memory and disk caches enabled in
        // options.
        ImageLoader.getInstance().displayImage("file:///" + floder.getFirstImagePath(), holder.image, options);
        // Exactly one row, the one at currentPosition, shows the check mark, and every other row
        // hides it.
        if (currentPosition == position) {
            holder.select.setVisibility(View.VISIBLE);
        } else {
            holder.select.setVisibility(View.GONE);
        }
        holder.name.setText(floder.getName());
        holder.count.setText(floder.getCount() + "张");
        convertView.setTag(holder);
        return convertView;
    }

    class ColumnHolder {
        TextView name;
        TextView count;
        ImageView image;
        ImageView select;
    }
}
