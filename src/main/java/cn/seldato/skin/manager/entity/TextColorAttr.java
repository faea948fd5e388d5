/*
 * Skin attribute that recolors text only on RadioButtons and only for color values, using a
 * ColorStateList that SkinManager builds from the resource id.
 */
package cn.seldato.skin.manager.entity;

import android.view.View;
import android.widget.RadioButton;

import cn.seldato.skin.manager.loader.SkinManager;
import cn.seldato.skin.manager.util.L;

public class TextColorAttr extends SkinAttr {

	@Override
	public void apply(View view) {
		if (view instanceof RadioButton) {
			RadioButton rv = (RadioButton) view;
			if ("color".equals(attrValueTypeName)) {
				L.e("attr1", "TextColorAttr");
				rv.setTextColor(SkinManager.getInstance().convertToColorStateList(attrValueRefId));
			}
		}
	}

}
