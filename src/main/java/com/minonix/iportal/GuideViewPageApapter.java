/*
 * Builds one ImageView per page when the pager asks for it and removes it when the pager drops it.
 * The page view is itself the key object, which isViewFromObject compares by identity. Each list
 * entry is the decimal text of a drawable resource id.
 */
package com.minonix.iportal;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * Pages of the first-run guide: one full-screen image per drawable resource id (given as text).
 */
public class GuideViewPageApapter extends PagerAdapter {

    private final Context context;
    private final List<String> drawableIds;

    public GuideViewPageApapter(Context context, List<String> drawableIds) {
        this.context = context;
        this.drawableIds = drawableIds;
    }

    @Override
    public int getCount() {
        return drawableIds.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The text is parsed each time a page is built. A non-numeric entry throws
        // NumberFormatException at that moment.
        image.setImageResource(Integer.parseInt(drawableIds.get(position)));
        container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view added in instantiateItem, so only pages the pager keeps stay attached
        // to the container.
        container.removeView((View) object);
    }
}
