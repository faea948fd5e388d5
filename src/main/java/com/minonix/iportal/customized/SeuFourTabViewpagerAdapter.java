/*
 * Pages a fixed list of pre-built views, with titles taken from a parallel list. instantiateItem
 * adds view i to the container and returns that view as the page key, so isViewFromObject only
 * needs an identity check.
 */
package com.minonix.iportal.customized;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class SeuFourTabViewpagerAdapter extends PagerAdapter {
    private List<View> viewLists;
    private List<String> listData;

    public SeuFourTabViewpagerAdapter(List<View> viewLists, List<String> listData) {
        this.viewLists = viewLists;
        this.listData = listData;
    }

    @Override
    public int getCount() {//获得size
        return viewLists == null ? 0 : viewLists.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The bounds check skips removal when the list has shrunk below the destroyed position.
        if (position < viewLists.size()) {
            container.removeView(viewLists.get(position));// 删除页卡
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) { //这个方法用来实例化页卡
        container.addView(viewLists.get(position));//添加页卡
        return viewLists.get(position);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // listData needs at least as many entries as viewLists.
        return listData.get(position);//页卡标题
    }
}
