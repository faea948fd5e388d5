package cn.seldato.skin.manager.entity;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AbsListView;

import cn.seldato.skin.manager.loader.SkinManager;

/**
 * Sets a list's row selector from the current skin.
 */
public class ListSelectorAttr extends SkinAttr {

	@Override
	public void apply(View view) {
		if (view instanceof AbsListView) {
			AbsListView listView = (AbsListView) view;
			if (RES_TYPE_NAME_COLOR.equals(attrValueTypeName)) {
				listView.setSelector(new ColorDrawable(SkinManager.getInstance().getColor(attrValueRefId)));
			} else if (RES_TYPE_NAME_DRAWABLE.equals(attrValueTypeName)) {
				listView.setSelector(SkinManager.getInstance().getDrawable(attrValueRefId));
			}
		}
	}
}
