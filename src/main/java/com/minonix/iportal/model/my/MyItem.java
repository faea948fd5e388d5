package com.minonix.iportal.model.my;

import android.view.View;

/**
 * Row model for a list. viewType picks the layout: Type_Head, Type_Sep, Type_Normal or Type_Suda.
 * The suda* fields apply to Type_Suda rows, and the other display fields to normal rows.
 */
public class MyItem {
	public static final int Type_Head = 0;
	public static final int Type_Sep = 1;
	public static final int Type_Normal = 2;
	public static final int Type_Suda = 3;
	/**
	 * Progress value for a Type_Suda row.
	 */
	private int sudaloading;
	private int sudaleftIcon;// 左边图标(建议放在xml里)
	private String sudatitle;// 提醒文字
	private String sudaintegral;// 提示消息，主标题右边小字(建议放在xml里)
	private String sudasubtitle;// 子标题（建议放在xml里）
	private String sudaCode;// 待办应用对应的code
	/**
	 * Both separators and the arrow default to shown, so callers turn them off rather than on.
	 */
	private boolean showBottomSep = true;// 是否显示下分割线
	private int viewType;
	private boolean showArrow = true;// 是否显示右边的箭头
	/**
	 * Icon fields hold resource ids. 0 is the default when none is set.
	 */
	private int leftIcon;// 左边图标(建议放在xml里)
	private int rightIcon;// 右边矢量图(建议放在卸载xml里)
	private String title;// 主标题(建议放在xml里)
	/**
	 * An int, unlike the String sudaintegral that plays the same role on Type_Suda rows.
	 */
	private int value;// 提示消息，主标题右边小字(建议放在xml里)
	private String subTitle;// 子标题（建议放在xml里）
	private View.OnClickListener mItemClickListener;
	/**
	 * Defaults to false, so the small red dot is hidden unless it is set.
	 */
	private boolean showTip;
	private boolean showTopSep = true;

	/**
	 * 得到suda分析图标上的app的编码
	 * 
	 * @return
	 */
	public String getSudaCode() {
		return sudaCode;
	}

	/**
	 * 设置suda分析图标上的app的编码
	 * 
	 * @param sudaCode
	 */
	public void setSudaCode(String sudaCode) {
		this.sudaCode = sudaCode;
	}

	/**
	 * 得到suda分析图标上的进度条
	 * 
	 * @return
	 */
	public int getSudaloading() {
		return sudaloading;
	}

	/**
	 * 设置suda分析图标上的进度条
	 * 
	 * @param sudaloading
	 */
	public void setSudaloading(int sudaloading) {
		this.sudaloading = sudaloading;
	}

	/**
	 * 得到suda分析图标上的左边图标
	 * 
	 * @return
	 */
	public int getSudaleftIcon() {
		return sudaleftIcon;
	}

	/**
	 * 设置suda分析图标上的左边图标
	 * 
	 * @param sudaleftIcon
	 */
	public void setSudaleftIcon(int sudaleftIcon) {
		this.sudaleftIcon = sudaleftIcon;
	}

	/**
	 * 得到suda分析图标的上的提醒文字
	 * 
	 * @return
	 */
	public String getSudatitle() {
		return sudatitle;
	}

	/**
	 * 设置suda分析图标的上的提醒文字
	 * 
	 * @param sudatitle
	 */
	public void setSudatitle(String sudatitle) {
		this.sudatitle = sudatitle;
	}

	/**
	 * 得到suda分析图标上的主标题
	 * 
	 * @return
	 */
	public String getSudaintegral() {
		return sudaintegral;
	}

	/**
	 * 设置suda分析图标上的主标题
	 * 
	 * @param sudaintegral
	 */
	public void setSudaintegral(String sudaintegral) {
		this.sudaintegral = sudaintegral;
	}

	/**
	 * 得到suda分析图标上的副标题
	 * 
	 * @return
	 */
	public String getSudasubtitle() {
		return sudasubtitle;
	}

	/**
	 * 设置suda分析图标上的副标题
	 * 
	 * @param sudasubtitle
	 */
	public void setSudasubtitle(String sudasubtitle) {
		this.sudasubtitle = sudasubtitle;
	}

	/**
	 * 是否显示下分割线
	 * 
	 * @return
	 */
	public boolean isShowBottomSep() {
		return showBottomSep;
	}

	/**
	 * 设置是否显示下分割线
	 * 
	 * @param showBottomSep
	 */
	public void setShowBottomSep(boolean showBottomSep) {
		this.showBottomSep = showBottomSep;
	}

	/**
	 * 得到item的类型（头标题、suda、分割线、普通）
	 * 
	 * @return
	 */
	public int getViewType() {
		return viewType;
	}

	/**
	 * 设置item的类型（头标题、suda、分割线、普通）
	 * 
	 * @param viewType
	 */
	public void setViewType(int viewType) {
		this.viewType = viewType;
	}

	/**
	 * 得到是否显示右边的箭头
	 * 
	 * @return
	 */
	public boolean isShowArrow() {
		return showArrow;
	}

	/**
	 * 设置是否显示右边的箭头
	 * 
	 * @param showArrow
	 */
	public void setShowArrow(boolean showArrow) {
		this.showArrow = showArrow;
	}

	/**
	 * 得到左边图标
	 * 
	 * @return
	 */
	public int getLeftIcon() {
		return leftIcon;
	}

	/**
	 * 设置左边图标
	 * 
	 * @param leftIcon
	 */
	public void setLeftIcon(int leftIcon) {
		this.leftIcon = leftIcon;
	}

	/**
	 * 得到右边矢量图
	 * 
	 * @return
	 */
	public int getRightIcon() {
		return rightIcon;
	}

	/**
	 * 设置右边矢量图
	 * 
	 * @param rightIcon
	 */
	public void setRightIcon(int rightIcon) {
		this.rightIcon = rightIcon;
	}

	/**
	 * 得到主标题
	 * 
	 * @return
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * 设置主标题
	 * 
	 * @param title
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * 获取item的显示的值（主标题右边）
	 * 
	 * @return
	 */
	public int getValue() {
		return value;
	}

	/**
	 * 设置提示消息，主标题右边小字
	 * 
	 * @param value
	 */
	public void setValue(int value) {
		this.value = value;
	}

	/**
	 * 获取子标题
	 * 
	 * @return
	 */
	public String getSubTitle() {
		return subTitle;
	}

	/**
	 * 设置子标题
	 * 
	 * @param subTitle
	 */
	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	/**
	 * 获取item的单击监听器
	 * 
	 * @return
	 */
	public View.OnClickListener getmItemClickListener() {
		return mItemClickListener;
	}

	/**
	 * 设置item的单击监听器
	 * 
	 * @param mItemClickListener
	 */
	public void setmItemClickListener(
			View.OnClickListener mItemClickListener) {
		this.mItemClickListener = mItemClickListener;
	}

	/**
	 * 得到是否显示小红点
	 * 
	 * @return
	 */
	public boolean isShowTip() {
		return showTip;
	}

	/**
	 * 设置是否显示小红点
	 */
	public void setShowTip(boolean showTip) {
		this.showTip = showTip;
	}

	/**
	 * 得到是否显示上分割线
	 * 
	 * @return
	 */
	public boolean isShowTopSep() {
		return showTopSep;
	}

	/**
	 * 设置是否显示上分割线
	 * 
	 * @param showTopSep
	 */
	public void setShowTopSep(boolean showTopSep) {
		this.showTopSep = showTopSep;
	}

}
