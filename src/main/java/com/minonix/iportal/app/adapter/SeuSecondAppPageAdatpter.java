/*
 * Pages a ViewPager through a ready-made list of views. instantiateItem adds the stored view to
 * the container and returns that view as the page key, which isViewFromObject compares by
 * identity. The adapter creates no views, so a removed page keeps its content when shown again.
 */
package com.minonix.iportal.app.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class SeuSecondAppPageAdatpter extends PagerAdapter {
    private List<View> viewLists;

    public SeuSecondAppPageAdatpter(List<View> viewLists) {
        this.viewLists = viewLists;
    }


    @Override
    public int getCount() {
        return viewLists != null ? viewLists.size() : 0;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes the view only while the position still indexes the list.
        if (position < viewLists.size()) {
            container.removeView(viewLists.get(position));
        }
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
            container.addView(viewLists.get(position));
            return viewLists.get(position);
    }


}
