/*
 * Adds item offsets for a grid with spanCount columns. Each column's share of the spacing is split
 * between its left and right sides, so adjacent cells are always the full spacing apart and every
 * column keeps the same total inset. includeEdge also puts spacing on the outer sides and on top
 * of the first row.
 */
package com.minonix.iportal.app.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyGridSpacingItem extends  RecyclerView.ItemDecoration {
    private int spanCount;
    private  int spacing;
    private boolean includeEdge;
    public RecyGridSpacingItem(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        //获取view或许在第几个位置
        int position = parent.getChildAdapterPosition(view);
        //通过position和列数获得列值
        int column = position % spanCount;
        if (includeEdge) {
            // With 4 columns and a spacing of 20, the left and right offsets per column are 20/5,
            // 15/10, 10/15 and 5/20.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
            if (position < spanCount) {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        } else {
            // With 4 columns and a spacing of 20 (the setup AppShtvuAdapter uses), the left and
            // right offsets per column are 0/15, 5/10, 10/5 and 15/0, so each gap between columns
            // is 20 and the outer edges get nothing.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            outRect.top = spacing;
            outRect.bottom = spacing;
        }
    }
}
