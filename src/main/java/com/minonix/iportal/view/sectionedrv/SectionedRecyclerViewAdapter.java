/*
 * Flattens sections into one run of positions: for each section, a header, then its items, then a
 * footer if hasFooterInSection says so. setupIndices fills parallel arrays that map each flat
 * position to its section, its index within the section and its row kind. The arrays are built
 * lazily on first use and rebuilt on every data change the adapter is told about. Subclasses only
 * supply counts and create and bind the three holder kinds.
 */
package com.minonix.iportal.view.sectionedrv;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView adapter of sections, each a header, its items and an optional footer.
 * Subclasses give the counts and the holders; positions are mapped to (section, item) here.
 */
public abstract class SectionedRecyclerViewAdapter<H extends RecyclerView.ViewHolder, VH extends RecyclerView.ViewHolder, F extends RecyclerView.ViewHolder>
		extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Only these three view types are produced, and they route onCreateViewHolder to the matching
	 * factory.
	 */
	protected static final int TYPE_SECTION_HEADER = -1;
	protected static final int TYPE_SECTION_FOOTER = -2;
	protected static final int TYPE_ITEM = -3;

	private int[] sectionForPosition;
	/**
	 * For header and footer rows this is 0 and is not used.
	 */
	private int[] positionWithinSection;
	private boolean[] isHeader;
	private boolean[] isFooter;
	private int count;

	public SectionedRecyclerViewAdapter() {
		// Registering itself means any notify call on this adapter rebuilds the tables, so the
		// counts that subclasses report are read again.
		registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			@Override
			public void onChanged() {
				setupIndices();
			}

			@Override
			public void onItemRangeChanged(int positionStart, int itemCount) {
				setupIndices();
			}

			@Override
			public void onItemRangeInserted(int positionStart, int itemCount) {
				setupIndices();
			}

			@Override
			public void onItemRangeRemoved(int positionStart, int itemCount) {
				setupIndices();
			}

			@Override
			public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
				setupIndices();
			}
		});
	}

	private void setupIndices() {
		int total = 0;
		int sections = getSectionCount();
		for (int s = 0; s < sections; s++) {
			// Two sections, the first with 2 items and a footer and the second with 1 item and
			// none, give 4 + 2 = 6 positions: header 0, items (0,0) and (0,1), footer 0, header 1,
			// item (1,0).
			total += 1 + getItemCountForSection(s) + (hasFooterInSection(s) ? 1 : 0);
		}
		count = total;
		sectionForPosition = new int[total];
		positionWithinSection = new int[total];
		isHeader = new boolean[total];
		isFooter = new boolean[total];
		int index = 0;
		// The second pass fills the arrays in the same order the first pass counted, so index ends
		// exactly at total.
		for (int s = 0; s < sections; s++) {
			set(index++, s, 0, true, false);
			for (int i = 0; i < getItemCountForSection(s); i++) {
				set(index++, s, i, false, false);
			}
			if (hasFooterInSection(s)) {
				set(index++, s, 0, false, true);
			}
		}
	}

	private void set(int index, int section, int position, boolean header, boolean footer) {
		sectionForPosition[index] = section;
		positionWithinSection[index] = position;
		isHeader[index] = header;
		isFooter[index] = footer;
	}

	@Override
	public int getItemCount() {
		// The first call builds the tables, since the observer fires only after a notify.
		if (sectionForPosition == null) {
			setupIndices();
		}
		return count;
	}

	public boolean isSectionHeaderPosition(int position) {
		if (isHeader == null) {
			setupIndices();
		}
		return isHeader[position];
	}

	public boolean isSectionFooterPosition(int position) {
		if (isFooter == null) {
			setupIndices();
		}
		return isFooter[position];
	}

	@Override
	public int getItemViewType(int position) {
		if (isSectionHeaderPosition(position)) {
			return TYPE_SECTION_HEADER;
		}
		// Headers are tested first; a footer can never be a header, so the order only saves a
		// lookup.
		return isSectionFooterPosition(position) ? TYPE_SECTION_FOOTER : TYPE_ITEM;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == TYPE_SECTION_HEADER) {
			return onCreateSectionHeaderViewHolder(parent, viewType);
		} else if (viewType == TYPE_SECTION_FOOTER) {
			return onCreateSectionFooterViewHolder(parent, viewType);
		}
		return onCreateItemViewHolder(parent, viewType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// This reads the tables directly, relying on getItemCount having built them before any
		// bind.
		int section = sectionForPosition[position];
		if (isHeader[position]) {
			onBindSectionHeaderViewHolder((H) holder, section);
		} else if (isFooter[position]) {
			onBindSectionFooterViewHolder((F) holder, section);
		} else {
			onBindItemViewHolder((VH) holder, section, positionWithinSection[position]);
		}
	}

	protected abstract int getSectionCount();

	protected abstract int getItemCountForSection(int section);

	protected abstract boolean hasFooterInSection(int section);

	protected abstract H onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType);

	protected abstract F onCreateSectionFooterViewHolder(ViewGroup parent, int viewType);

	protected abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

	protected abstract void onBindSectionHeaderViewHolder(H holder, int section);

	protected abstract void onBindSectionFooterViewHolder(F holder, int section);

	protected abstract void onBindItemViewHolder(VH holder, int section, int position);
}
