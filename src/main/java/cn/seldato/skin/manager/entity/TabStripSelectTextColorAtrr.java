package cn.seldato.skin.manager.entity;

import android.view.View;

import com.astuetz.ListViewTabStrip;

import cn.seldato.skin.manager.loader.SkinManager;

/**
 * "pstsSelectedTextColorList": the selected tab's text colour of a ListViewTabStrip.
 */
public class TabStripSelectTextColorAtrr extends SkinAttr {

	@Override
	public void apply(View view) {
		if (view instanceof ListViewTabStrip && RES_TYPE_NAME_COLOR.equals(attrValueTypeName)) {
			((ListViewTabStrip) view).setSelectedTextColor(SkinManager.getInstance().getColor(attrValueRefId));
		}
	}
}
