/*
 * Adds grid gaps around RecyclerView items by splitting spacing between neighbouring columns, so
 * the two offsets that meet between columns add up to spacing. With includeEdge, the outer edges,
 * the first row's top and every item's bottom also get spacing, and isRemoveBoth then zeroes the
 * left of the first column and the right of the last. Without includeEdge, only rows after the
 * first get a top gap.
 */
package com.minonix.iportal.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemNotBothDecoration extends RecyclerView.ItemDecoration {
    private int spanCount;
    private int spacing;
    private boolean includeEdge;
    private boolean isRemoveBoth;

    public GridSpacingItemNotBothDecoration(int spanCount, int spacing,
                                            boolean includeEdge, boolean isRemoveBoth) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
        this.isRemoveBoth=isRemoveBoth;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position
        int column = position % spanCount; // item column

        if (includeEdge) {
            if(isRemoveBoth){
                //去除左右两端
                outRect.left = column==0?0:spacing - column * spacing / spanCount;
                outRect.right = column==spanCount-1?0:(column + 1) * spacing / spanCount;
            }else{
                // With spanCount 3 and spacing 30, the columns get left/right offsets of 30/10,
                // 20/20 and 10/30. Integer division truncates when spacing is not a multiple of
                // spanCount.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)
            }
            if (position < spanCount) { // top edge
                outRect.top = spacing;
            }
            outRect.bottom = spacing; // item bottom
        } else {
            // The same numbers give 0/20, 10/10 and 20/0, so the outer edges stay flush.
            outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
            outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
            if (position >= spanCount) {
                outRect.top = spacing; // item top
            }
        }
    }
}
