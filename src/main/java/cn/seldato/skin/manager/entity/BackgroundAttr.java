package cn.seldato.skin.manager.entity;

import android.view.View;

import cn.seldato.skin.manager.loader.SkinManager;

/**
 * Sets a view's background from the current skin (a colour or a drawable).
 */
public class BackgroundAttr extends SkinAttr {

	@Override
	public void apply(View view) {
		if (RES_TYPE_NAME_COLOR.equals(attrValueTypeName)) {
			view.setBackgroundColor(SkinManager.getInstance().getColor(attrValueRefId));
		} else if (RES_TYPE_NAME_DRAWABLE.equals(attrValueTypeName)) {
			view.setBackground(SkinManager.getInstance().getDrawable(attrValueRefId));
		}
	}
}
