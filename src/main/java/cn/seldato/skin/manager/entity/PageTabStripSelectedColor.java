package cn.seldato.skin.manager.entity;

import android.view.View;

import com.astuetz.PagerSlidingTabStrip;

import cn.seldato.skin.manager.loader.SkinManager;

/**
 * "pstsSelectedTextColor": the tab text colour of a PagerSlidingTabStrip (the strip has one
 * text colour for all its tabs).
 */
public class PageTabStripSelectedColor extends SkinAttr {

	@Override
	public void apply(View view) {
		if (view instanceof PagerSlidingTabStrip && RES_TYPE_NAME_COLOR.equals(attrValueTypeName)) {
			((PagerSlidingTabStrip) view).setTextColor(SkinManager.getInstance().getColor(attrValueRefId));
		}
	}
}
