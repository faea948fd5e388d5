/*
 * Static registry of MyHorizontalScrollView rows keyed by a long id. A row counts as swiped open
 * while its status is SwipState.BACK. recoverViews closes open rows other than the caller by
 * calling coverClick, and hasOpen reports whether any row is open.
 */
package com.minonix.iportal.util;

import com.minonix.iportal.view.MyHorizontalScrollView;

import java.util.HashMap;
import java.util.Map;

public class Util {

	private static Map<Long, MyHorizontalScrollView> views = new HashMap<Long, MyHorizontalScrollView>();

	public static void recoverViews(MyHorizontalScrollView self) {
		for (MyHorizontalScrollView s : views.values()) {
			if (s == null) {
				views.remove(s);
				continue;
			}
			// The caller is matched by hashCode and left alone, while every other BACK row is
			// closed.
			if (self != null && self.hashCode() == s.hashCode()) {
				continue;
			} else {
				if (s.getStatus() == MyHorizontalScrollView.SwipState.BACK) {
					s.coverClick();
				}
			}
		}
	}

	public static void addView(long id, MyHorizontalScrollView view) {
		if (view != null)
			Util.views.put(id, view);
	}

	public static boolean hasOpen(MyHorizontalScrollView self) {
		boolean open = false;
		for (MyHorizontalScrollView s : views.values()) {
			if (s == null) {
				views.remove(s);
				continue;
			}

			if (s.getStatus() == MyHorizontalScrollView.SwipState.BACK) {
				open = true;
				break;
			}
		}
		return open;
	}

	public static void removeView(MyHorizontalScrollView view) {
		if (view != null) {
			view.coverClick();
			// Removes the row by value through the values view, so no id is needed.
			Util.views.values().remove(view);
		}
	}

	public static void clear() {
		if (views != null) {
			views.clear();
		}
	}

	public static boolean containsKey(Long id) {
		return views.containsKey(id);
	}

	public static MyHorizontalScrollView get(Long id) {
		return views.get(id);
	}
}
