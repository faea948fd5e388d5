/*
 * Callbacks that DragReorderGridView makes for drops, drag ends, long presses, taps and
 * action-view taps. Only onDragEnded has an empty default; the others must be implemented.
 */
package com.minonix.iportal.view;

/**
 * Callbacks of the drag-reorder grids.
 */
public abstract class DragReorderListener {

	/** An item was dropped at a new position. */
	public abstract void onReorder(int fromPosition, int toPosition);

	/** A drag has finished, dropped or not. */
	public void onDragEnded() {
	}

	/**
	 * Called before the drag starts, with the pressed position.
	 */
	public abstract void onItemLongClicked(int position);

	public abstract void onItemClicked(int position);

	/** The action view (e.g. the delete badge) of an item was tapped. */
	public abstract void onEditAction(int position);
}
