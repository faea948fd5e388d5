/*
 * Holds only the TouchCallbacks interface; the class itself has no state and no behaviour.
 */
package com.minonix.iportal.view;

/**
 * Swipe gesture on list rows.
 */
public class ListViewSwipeGesture {

	public interface TouchCallbacks {
		/** The action text revealed on the row at position was tapped. */
		void textViewClick(int position);
	}
}
