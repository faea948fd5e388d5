/*
 * Animates the rows of a group as it opens. expandGroupWithAnimation marks the group in the
 * adapter's animatingGroup. While the list then builds that group's child views, getChildView
 * wraps each one in a fade-and-slide animation and clears the mark when it builds the last child.
 * The view only marks groups through the adapter given to its typed setAdapter. Collapsing a
 * marked group clears the mark, so a later bind does not animate.
 */
package com.minonix.iportal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * ExpandableListView whose groups open with their rows sliding in.
 * Its adapter must be an AnimatedExpandableListAdapter.
 */
public class AnimatedExpandableListView extends ExpandableListView {

	/**
	 * Length in ms of each row's fade and slide; each row's start offset adds to it.
	 */
	private static final int ANIMATION_DURATION = 200;

	/**
	 * Adapter whose children are supplied through getRealChildView/getRealChildrenCount.
	 */
	public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

		/**
		 * Group whose child views are animated when next built, or -1 for none. Only this adapter
		 * and the enclosing view change it.
		 */
		private int animatingGroup = -1;

		public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent);

		public abstract int getRealChildrenCount(int groupPosition);

		@Override
		public final View getChildView(int groupPosition, int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			View view = getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
			if (groupPosition == animatingGroup) {
				// Passing true makes both animations in the set use one shared interpolator.
				AnimationSet set = new AnimationSet(true);
				set.addAnimation(new AlphaAnimation(0f, 1f));
				// Each row slides down from half its own height above into its resting place.
				set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, -0.5f, Animation.RELATIVE_TO_SELF, 0));
				set.setDuration(ANIMATION_DURATION);
				// Rows start one after another, 20 ms apart, capped at the tenth row. Child 3
				// starts after 60 ms, and child 15 after 200 ms, the same as child 10.
				set.setStartOffset(Math.min(childPosition, 10) * 20L);
				view.startAnimation(set);
				// The mark is cleared once the last row is built, so rows rebound later by
				// scrolling are not animated again.
				if (isLastChild) {
					animatingGroup = -1;
				}
			}
			return view;
		}

		@Override
		public final int getChildrenCount(int groupPosition) {
			return getRealChildrenCount(groupPosition);
		}
	}

	/**
	 * Stays null unless the typed setAdapter is used; then no group is marked.
	 */
	private AnimatedExpandableListAdapter adapter;

	public AnimatedExpandableListView(Context context) {
		super(context);
	}

	public AnimatedExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(AnimatedExpandableListAdapter adapter) {
		this.adapter = adapter;
		super.setAdapter(adapter);
	}

	public boolean expandGroupWithAnimation(int groupPos) {
		// A group with no children is never marked: no getChildView call with isLastChild would
		// ever clear the mark.
		if (adapter != null && adapter.getRealChildrenCount(groupPos) > 0) {
			adapter.animatingGroup = groupPos;
		}
		return expandGroup(groupPos);
	}

	public boolean collapseGroupWithAnimation(int groupPos) {
		// The mark is cleared only when the collapsing group is the marked one. Otherwise an
		// unfinished mark would animate that group's next bind.
		if (adapter != null && adapter.animatingGroup == groupPos) {
			adapter.animatingGroup = -1;
		}
		return collapseGroup(groupPos);
	}
}
