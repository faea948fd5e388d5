/*
 * Tells a GridLayoutManager how many columns each adapter position covers, asking the sectioned
 * adapter whether the position is a section header or footer.
 */
package com.minonix.iportal.view.sectionedrv;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Gives section headers and footers the whole row of a grid; items take one span.
 */
public class SectionedSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

	private final SectionedRecyclerViewAdapter<?, ?, ?> adapter;
	private final GridLayoutManager layoutManager;

	public SectionedSpanSizeLookup(SectionedRecyclerViewAdapter<?, ?, ?> adapter, GridLayoutManager layoutManager) {
		this.adapter = adapter;
		this.layoutManager = layoutManager;
	}

	@Override
	public int getSpanSize(int position) {
		// The span count is read on every call, so headers and footers still fill the row after
		// the grid's column count changes.
		return adapter.isSectionHeaderPosition(position) || adapter.isSectionFooterPosition(position)
				? layoutManager.getSpanCount() : 1;
	}
}
