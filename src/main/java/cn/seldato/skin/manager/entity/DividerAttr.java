package cn.seldato.skin.manager.entity;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import cn.seldato.skin.manager.loader.SkinManager;

/**
 * Sets a ListView's divider from the current skin, keeping the divider height.
 */
public class DividerAttr extends SkinAttr {

	@Override
	public void apply(View view) {
		if (view instanceof ListView) {
			ListView listView = (ListView) view;
			int height = listView.getDividerHeight();
			if (RES_TYPE_NAME_COLOR.equals(attrValueTypeName)) {
				listView.setDivider(new ColorDrawable(SkinManager.getInstance().getColor(attrValueRefId)));
			} else if (RES_TYPE_NAME_DRAWABLE.equals(attrValueTypeName)) {
				listView.setDivider(SkinManager.getInstance().getDrawable(attrValueRefId));
			}
			listView.setDividerHeight(height);
		}
	}
}
