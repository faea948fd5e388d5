/*
 * Builds and searches Android view trees. It fills a category RadioGroup with equal-width tab
 * buttons, collects tagged views of a given type from nested groups, and schedules a delayed read
 * of the footer's measured height into DeviceInfo.footerHeight.
 */
package com.minonix.iportal.util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.minonix.iportal.R;
import com.minonix.iportal.db.app.AppCategory;
import com.minonix.iportal.ui.common.UICommonUtil;
import com.minonix.iportal.view.FooterView;

import java.util.ArrayList;
import java.util.List;

public class ViewUtil {

	public static void addRadioButton(RadioGroup headGroup,
			List<AppCategory> result) {
		// Clearing first means a repeat call replaces the old tabs instead of adding to them.
		headGroup.removeAllViews();
		Context context = headGroup.getContext();
		for (int i = 0; i < result.size(); i++) {
			AppCategory category = result.get(i);
			// A 1-pixel, full-height divider goes before every button except the first, so n
			// categories give n-1 dividers.
			if (i != 0) {
				View view = new View(context);
				view.setBackgroundColor(context.getResources().getColor(
						R.color.msg_header_spec));
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(1,
						ViewGroup.LayoutParams.MATCH_PARENT);
				view.setLayoutParams(params);
				headGroup.addView(view);
			}

			RadioButton tempButton = new RadioButton(context);

			// The background is chosen by position: the first button gets left, the last gets
			// right and the others get middle. With a single category, that button gets only the
			// left one and starts checked.
			if (i == 0) {
				tempButton.setChecked(true);
				tempButton
						.setBackgroundResource(R.drawable.app_header_bg_left);
			} else if (i == result.size() - 1) {
				tempButton
						.setBackgroundResource(R.drawable.app_header_bg_right);
			} else {
				tempButton
						.setBackgroundResource(R.drawable.app_header_bg_middle);
			}
			int paddingTop = UICommonUtil.dp2px(context, 6);
			tempButton.setPadding(0, paddingTop, 0, paddingTop);
			tempButton.setText(category.getName());
			tempButton
					.setTextColor(context.getResources().getColor(
							R.color.white_bg));
			tempButton.setTextSize(15);
			tempButton.setGravity(Gravity.CENTER);
			tempButton.setButtonDrawable(new ColorDrawable(
					android.R.color.transparent));
			// 设置weight
			RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(
					0, RadioGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.weight = 1;
			tempButton.setLayoutParams(layoutParams);
			// Ids are the category indexes 0 to n-1, so a checked id maps back to result.get(id).
			tempButton.setId(i);
			headGroup.addView(tempButton);
		}
	}
	
	public static <T> List<T> findViewWithTag(ViewGroup group ,Class<T> clazz, String tag){
		List<T> result = new ArrayList<T>();
		looperView(group,clazz,result,tag);
		return result;
	}
	
	@SuppressWarnings("unchecked")
	private static <T> void looperView(ViewGroup group ,Class<T> clazz, List<T> result,String tag){
		int childCount = group.getChildCount();
		for (int i=0;i< childCount;i++) {
			View child = group.getChildAt(i);
			//如果子View为T所属View
			if(clazz.isInstance(child)){
				Object childTag = child.getTag();
				if(childTag != null && (childTag.toString()).equals(tag)){
					result.add((T)child);
				}
			}else if(child instanceof ViewGroup){
				looperView((ViewGroup)child,clazz, result,tag);
			}
		}
	}

	public static void setFooterViewHeight(FooterView footerView) {
		// This runs only while the height is still 0, and the 3-second delay lets layout measure
		// the footer first.
		if (DeviceInfo.footerHeight == 0) {
			Handler handler = new Handler();
			handler.postDelayed(new FooterViewRunnable(footerView), 3000);
		}
	}
}
