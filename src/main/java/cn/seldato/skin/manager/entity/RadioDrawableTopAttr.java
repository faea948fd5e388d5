/*
 * Skin attribute that replaces the top compound drawable of a RadioButton with the skin's
 * drawable. Other views and non-drawable value types are left unchanged.
 */
package cn.seldato.skin.manager.entity;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RadioButton;

import cn.seldato.skin.manager.loader.SkinManager;

public class RadioDrawableTopAttr extends SkinAttr {

	@Override
	public void apply(View view) {
		if (view instanceof RadioButton) {
			RadioButton tv = (RadioButton) view;

			if ("drawable".equals(attrValueTypeName)) {
				Drawable bg = SkinManager.getInstance().getDrawable(attrValueRefId);
				tv.setCompoundDrawablesWithIntrinsicBounds(null, bg, null, null);
			}
		}
	}

}
