/*
 * Sets up the ActionBarSherlock bar of a SherlockFragmentActivity in a shared style. Every
 * overload turns off the home, logo and title displays and installs a custom view, either inflated
 * from a layout resource or supplied by the caller. Most overloads also set the background and
 * attach click listeners to child views found by id inside that custom view. The class keeps no
 * state besides its lazily created shared instance, so calls do not depend on each other and may
 * come in any order.
 */
package com.minonix.iportal.ui.common;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.minonix.iportal.R;
import com.minonix.iportal.util.Urls;
import com.minonix.iportal.util.constant.ConfigConstant;
import com.minonix.iportal.view.SeuActionBarView;
import com.minonix.iportal.view.SeuActionBarView1;

/**
 * actionBar操作统一调用
 * 
 * 
 */
public class CommonActionBar {

	/**
	 * Created on the first getInstance call. It carries no fields, so any instance behaves the
	 * same.
	 */
	private static CommonActionBar actionBar;

	public static CommonActionBar getInstance() {
		if (actionBar == null) {
			actionBar = new CommonActionBar();
		}
		return actionBar;
	}

	/**
	 * 更改actionBar 样式和事件
	 * 
	 * @param activity
	 *            父activity
	 * @param customViewResId
	 *            自定义视图文件
	 * @param backgroundDrawable
	 *            背景颜色
	 * @param commentCount
	 *            标题
	 * @param commentViewId
	 *            设置中间文本（显示评论评论数量）view的id
	 * @param backViewResId
	 *            返回键view的id
	 * @param listener
	 *            返回事件
	 * @param funResId
	 *            区分按钮view的id
	 * @param funListener
	 *            区分按钮事件
	 * @param moreResId
	 *            按钮view的id
	 * @param moreListener
	 *            按钮事件
	 */
	public void setActionBar(SherlockFragmentActivity activity, int customViewResId, Drawable backgroundDrawable, String commentCount,
			int commentViewId, int backViewResId, View.OnClickListener listener, int funResId, View.OnClickListener funListener, int moreResId,
			View.OnClickListener moreListener) {
		ActionBar actionBar = activity.getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(customViewResId);
		actionBar.setBackgroundDrawable(backgroundDrawable);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		// setCustomView with a layout id inflates that layout, and getCustomView then returns its
		// root. Every id passed in must exist in that layout with the matching widget type, or the
		// lookup returns null and the cast or setter fails.
		View view = actionBar.getCustomView();
		ImageView backView = (ImageView) view.findViewById(backViewResId);
		backView.setOnClickListener(listener);
		TextView titleView = (TextView) view.findViewById(commentViewId);
		titleView.setText(commentCount);
		// The function area must be a LinearLayout in the layout, and the click listener goes on
		// the whole area rather than on a single icon.
		LinearLayout funLayout = (LinearLayout) view.findViewById(funResId);
		funLayout.setOnClickListener(funListener);
		// This overload alone also requires a "more" ImageView in the layout.
		ImageView moreView = (ImageView) view.findViewById(moreResId);
		moreView.setOnClickListener(moreListener);
	}

	/**
	 * 更改actionBar 样式和事件
	 * 
	 * @param activity
	 *            父activity
	 * @param customViewResId
	 *            自定义视图文件
	 * @param backgroundDrawable
	 *            背景颜色
	 * @param commentCount
	 *            标题
	 * @param commentViewId
	 *            设置中间文本（显示评论评论数量）view的id
	 * @param backViewResId
	 *            返回键view的id
	 * @param listener
	 *            返回事件
	 * @param funResId
	 *            区分按钮view的id
	 * @param funListener
	 *            区分按钮事件
	 */
	public void setActionBar(SherlockFragmentActivity activity, int customViewResId, Drawable backgroundDrawable, String commentCount,
			int commentViewId, int backViewResId, View.OnClickListener listener, int funResId, View.OnClickListener funListener) {
		// Matches the first overload's steps without the "more" button, so it suits layouts that
		// have no such view.
		ActionBar actionBar = activity.getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(customViewResId);
		actionBar.setBackgroundDrawable(backgroundDrawable);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		View view = actionBar.getCustomView();
		ImageView backView = (ImageView) view.findViewById(backViewResId);
		backView.setOnClickListener(listener);
		TextView titleView = (TextView) view.findViewById(commentViewId);
		titleView.setText(commentCount);
		LinearLayout funLayout = (LinearLayout) view.findViewById(funResId);
		funLayout.setOnClickListener(funListener);
	}

	/**
	 * 更改actionBar 样式和事件
	 * 
	 * @param activity
	 *            父activity
	 * @param customViewResId
	 *            自定义视图文件
	 * @param backgroundDrawable
	 *            背景颜色
	 * @param centerImageId
	 *            标题view的id
	 * @param centerImageResId
	 *            标题本地图片的id
	 * @param rightTopId
	 *            未读消息指示的view的id
	 * @param show
	 *            是否显示未读消息指示
	 * @param leftLayoutId
	 *            左侧按钮id
	 * @param funListener
	 *            左侧按钮事件
	 * @param rightLayoutId
	 *            右侧建议按钮id
	 * @param rightListener
	 *            右侧按钮事件
	 */

	public void setActionBar(SherlockFragmentActivity activity, int customViewResId, Drawable backgroundDrawable, int centerImageId, int centerImageResId, int rightTopId, boolean show, int leftLayoutId,
			View.OnClickListener funListener, int rightLayoutId, View.OnClickListener rightListener) {
		ActionBar actionBar = activity.getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(customViewResId);
		actionBar.setBackgroundDrawable(backgroundDrawable);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		// Unlike the first two overloads, it calls show(), so a bar that an activity had hidden
		// appears again.
		actionBar.show();
		View view = actionBar.getCustomView();

		// centerImageId is a view id inside the layout, while centerImageResId is the drawable
		// shown in it; mixing the two up finds no view or loads no image.
		ImageView centerView = (ImageView) view.findViewById(centerImageId);
		centerView.setImageResource(centerImageResId);

		// The left control here must be a FrameLayout, while the right one must be a LinearLayout.
		FrameLayout leftLayout = (FrameLayout) view.findViewById(leftLayoutId);
		leftLayout.setOnClickListener(funListener);
		LinearLayout rightLayout = (LinearLayout) view.findViewById(rightLayoutId);
		rightLayout.setOnClickListener(rightListener);
		ImageView RightTopView = (ImageView) view.findViewById(rightTopId);
		// GONE takes the unread marker out of the layout entirely rather than only hiding it.
		if (show) {
			RightTopView.setVisibility(View.VISIBLE);
		} else {
			RightTopView.setVisibility(View.GONE);
		}
		// The suggestion button's visibility follows the global config value rather than any
		// argument. Its listener is attached either way, and INVISIBLE keeps its space so the
		// other items do not shift.
		if (Urls.Need_Suggest == ConfigConstant.Need_Suggest_Need) {
			rightLayout.setVisibility(View.VISIBLE);
		} else {
			rightLayout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 在调用活动中，将actionBar和底部tabHost统一
	 * 
	 * @param activity
	 *            父activity
	 * @param barView
	 *            SeuActionBarView 继承linearLayout 中含有主页面底部tabhost和actionBar
	 * @param backgroundDrawable
	 *            背景色
	 * @return ActionBar actionBar 供活动内部操作actionBar使用
	 */
	public ActionBar setActionBar(SherlockFragmentActivity activity, SeuActionBarView barView, Drawable backgroundDrawable) {
		// The caller passes a ready-built view, so its contents are not touched here. The bar is
		// returned so the activity can adjust it further.
		ActionBar actionBar = activity.getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setBackgroundDrawable(backgroundDrawable);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setCustomView(barView);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.show();
		return actionBar;
	}

	/**
	 * 在调用活动中，将actionBar和底部tabHost统一
	 */

	public ActionBar setActionBar(SherlockFragmentActivity activity, SeuActionBarView1 barView1, Drawable backgroundDrawable) {
		// Performs the same steps for the other bar view type; Java picks the overload from the
		// argument's declared type.
		ActionBar actionBar = activity.getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setBackgroundDrawable(backgroundDrawable);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setCustomView(barView1);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.show();
		return actionBar;
	}

	/**
	 * 设置带标题、返回键、右侧图片按钮和右侧文字按钮的actionBar，返回键结束当前活动
	 * 
	 * @param activity
	 *            父activity
	 * @param text
	 *            标题文字
	 * @param rightImageListener
	 *            右侧图片按钮事件
	 * @param rightTextListener
	 *            右侧文字按钮事件
	 * @return ActionBar actionBar 供活动内部操作actionBar使用
	 */
	public ActionBar setActionBar(final SherlockFragmentActivity activity, String text, View.OnClickListener rightImageListener, View.OnClickListener rightTextListener) {
		// Always uses the fixed actionbar_base_3 layout and sets no background, so the bar keeps
		// whatever background it already had.
		ActionBar actionBar = activity.getSupportActionBar();
		actionBar.setCustomView(R.layout.actionbar_base_3);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		View view = actionBar.getCustomView();

		TextView center = (TextView) view.findViewById(R.id.dialog_group_album_title_center_text);
		center.setText(text);

		LinearLayout leftLayout = (LinearLayout) view.findViewById(R.id.dialog_group_album_title_left_image);
		// The back area always finishes the passed activity, which is why the parameter is final
		// and can be captured here.
		leftLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				activity.finish();
			}
		});

		// The right image and the right text take the caller's listeners as given.
		ImageView image = (ImageView) view.findViewById(R.id.dialog_group_album_title_right_image);
		image.setOnClickListener(rightImageListener);

		TextView rightText = (TextView) view.findViewById(R.id.dialog_group_album_title_right_text);
		rightText.setOnClickListener(rightTextListener);
		return actionBar;

	}
}
