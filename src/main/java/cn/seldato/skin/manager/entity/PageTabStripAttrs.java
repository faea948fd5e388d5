package cn.seldato.skin.manager.entity;

import android.view.View;

import com.astuetz.PagerSlidingTabStrip;

import cn.seldato.skin.manager.loader.SkinManager;

/**
 * "pstsIndicatorColor": the indicator colour of a PagerSlidingTabStrip.
 */
public class PageTabStripAttrs extends SkinAttr {

	@Override
	public void apply(View view) {
		if (view instanceof PagerSlidingTabStrip && RES_TYPE_NAME_COLOR.equals(attrValueTypeName)) {
			((PagerSlidingTabStrip) view).setIndicatorColor(SkinManager.getInstance().getColor(attrValueRefId));
		}
	}
}
