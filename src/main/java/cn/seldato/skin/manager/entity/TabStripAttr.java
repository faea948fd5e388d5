package cn.seldato.skin.manager.entity;

import android.view.View;

import com.astuetz.ListViewTabStrip;

import cn.seldato.skin.manager.loader.SkinManager;

/**
 * "pstsIndicatorColorList": the indicator colour of a ListViewTabStrip.
 */
public class TabStripAttr extends SkinAttr {

	@Override
	public void apply(View view) {
		if (view instanceof ListViewTabStrip && RES_TYPE_NAME_COLOR.equals(attrValueTypeName)) {
			((ListViewTabStrip) view).setIndicatorColor(SkinManager.getInstance().getColor(attrValueRefId));
		}
	}
}
