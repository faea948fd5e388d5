/*
 * Backs a ViewPager with a list of prebuilt views. Each page's key object is the view itself: it
 * is added to the container when the pager requests the page and removed when the page is
 * destroyed.
 */
package com.minonix.iportal.index;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class AppViewPagerAdapter extends PagerAdapter {

	private List<View> viewLists;//每一项数据
	public AppViewPagerAdapter(List<View> viewLists) {
		super();
		this.viewLists = viewLists;
	}

	/** 获取当前窗体界面数 */
	@Override
	public int getCount() {
		// A null list means zero pages rather than an exception.
		if (viewLists == null){
			return 0;
		}
		return viewLists.size();
	}

	/** 判断是否由对象生成界面 */
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity works because instantiateItem returns the view itself as the key.
		return view == object;
	}

	/** 销毁position位置的界面 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (position < viewLists.size()){
			container.removeView(viewLists.get(position));
		}
	}

	/** 初始化position位置的界面 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(viewLists.get(position));
		return viewLists.get(position);
	}
}
