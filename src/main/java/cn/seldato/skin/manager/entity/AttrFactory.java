/*
 * Maps a layout attribute name to the SkinAttr subclass that can re-apply that attribute when the
 * skin changes. isSupportedAttr accepts the same nine names that get handles, so both must be
 * extended together, or get returns null for a name isSupportedAttr accepts.
 */
package cn.seldato.skin.manager.entity;

public class AttrFactory {

	public static final String BACKGROUND = "background";
	public static final String TEXT_COLOR = "textColor";
	public static final String DIVIDER = "divider";
	public static final String LIST_SELECTOR = "listSelector";
	public static final String PSTSINDICATORCOLOR = "pstsIndicatorColorList";
	public static final String PSTSSELECTEDTEXTCOLOR = "pstsSelectedTextColorList";
	public static final String PAGE_PSTSINDICATORCOLOR = "pstsIndicatorColor";
	public static final String PAGE_PSTSSELECTEDTEXTCOLOR = "pstsSelectedTextColor";
	public static final String DRAWABLE_TOP = "drawableTop";
	
	/**
	 * Each check calls equals on a constant, so a null attrName matches nothing. A null or unknown
	 * name returns null before anything is created. Otherwise the remaining three arguments and
	 * the name are copied unchanged onto the new attribute, so "divider" with id 5 gives a
	 * DividerAttr whose attrValueRefId is 5.
	 */
	public static SkinAttr get(String attrName, int attrValueRefId, String attrValueRefName, String typeName) {
		SkinAttr mSkinAttr = null;

		if (BACKGROUND.equals(attrName)) {
			mSkinAttr = new BackgroundAttr();
		} else if (TEXT_COLOR.equals(attrName)) {
			mSkinAttr = new TextColorAttr();
		} else if (LIST_SELECTOR.equals(attrName)) {
			mSkinAttr = new ListSelectorAttr();
		} else if (DIVIDER.equals(attrName)) {
			mSkinAttr = new DividerAttr();
		}else if (PSTSINDICATORCOLOR.equals(attrName)) {
			mSkinAttr = new TabStripAttr();
		} else if (PSTSSELECTEDTEXTCOLOR.equals(attrName)) {
			mSkinAttr = new TabStripSelectTextColorAtrr();
		}else if (PAGE_PSTSINDICATORCOLOR.equals(attrName)) {
			mSkinAttr = new PageTabStripAttrs();
		} else if (PAGE_PSTSSELECTEDTEXTCOLOR.equals(attrName)) {
			mSkinAttr = new PageTabStripSelectedColor();
		}else if (DRAWABLE_TOP.equals(attrName)){
			mSkinAttr = new RadioDrawableTopAttr();
		}else {
			return null;
		}

		mSkinAttr.attrName = attrName;
		mSkinAttr.attrValueRefId = attrValueRefId;
		mSkinAttr.attrValueRefName = attrValueRefName;
		mSkinAttr.attrValueTypeName = typeName;

		return mSkinAttr;
	}
	
	public static boolean isSupportedAttr(String attrName) {
		return BACKGROUND.equals(attrName) || TEXT_COLOR.equals(attrName) || LIST_SELECTOR.equals(attrName)
				|| DIVIDER.equals(attrName) || PSTSINDICATORCOLOR.equals(attrName)
				|| PSTSSELECTEDTEXTCOLOR.equals(attrName)||PAGE_PSTSINDICATORCOLOR.equals(attrName)
				|| PAGE_PSTSSELECTEDTEXTCOLOR.equals(attrName)||DRAWABLE_TOP.equals(attrName);
	}
}
