package cn.seldato.skin.manager.entity;

import android.view.View;

/**
 * One re-skinnable attribute of a view: the attribute name and the app resource it refers to
 * (id, entry name, type name "color"/"drawable"). apply() sets the current skin's value.
 */
public abstract class SkinAttr {

	protected static final String RES_TYPE_NAME_COLOR = "color";
	protected static final String RES_TYPE_NAME_DRAWABLE = "drawable";

	public String attrName;
	public int attrValueRefId;
	public String attrValueRefName;
	public String attrValueTypeName;

	public abstract void apply(View view);

	@Override
	public String toString() {
		return "SkinAttr [attrName=" + attrName + ", attrValueRefId=" + attrValueRefId + ", attrValueRefName="
				+ attrValueRefName + ", attrValueTypeName=" + attrValueTypeName + "]";
	}
}
