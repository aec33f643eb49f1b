/*
 * Item decoration that sets each cell's offsets from its column in a grid filled row by row.
 * spanCount must be positive, since position % spanCount divides by it.
 */
package com.privodex.support.picker.model;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Equal gaps between the cells of a grid of spanCount columns; with includeEdge the outer edges get
 * the gap too.
 */
public class GridSpacing extends BaseSpacing {

    private final int mSpanCount;
    private final int mSpacing;
    private final boolean mIncludeEdge;

    public GridSpacing(int spanCount, int spacing, boolean includeEdge) {
        super(spacing, GRID);
        mSpanCount = spanCount;
        mSpacing = spacing;
        mIncludeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int column = position % mSpanCount;

        if (mIncludeEdge) {
            // Each column gets spacing + spacing / spanCount across its two sides, so all columns
            // keep equal width. spanCount 3 and spacing 30 give left/right 30/10, 20/20 and 10/30,
            // so each inner gap is 30; integer division can round uneven values.
            outRect.left = mSpacing - column * mSpacing / mSpanCount;
            outRect.right = (column + 1) * mSpacing / mSpanCount;
            if (position < mSpanCount) {
                outRect.top = mSpacing;
            }
            outRect.bottom = mSpacing;
        } else {
            // The same split without the outer edges: spanCount 3 and spacing 30 give 0/20, 10/10
            // and 20/0.
            outRect.left = column * mSpacing / mSpanCount;
            outRect.right = mSpacing - (column + 1) * mSpacing / mSpanCount;
            if (position >= mSpanCount) {
                outRect.top = mSpacing;
            }
        }
    }
}
