/*
 * Adds album-list item offsets on top of the base spacing: the base pass runs first, then each
 * item gets mSpacing below it and the first item's top becomes mTopSpacing.
 */
package com.privodex.support.picker.model;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class AlbumSpacing extends BaseSpacing {

    private final int mSpacing;
    private final int mTopSpacing;

    public AlbumSpacing(int spacing, int topSpacing) {
        super(spacing);
        this.mSpacing = spacing;
        this.mTopSpacing = topSpacing;
    }

    private void setSpacingForDirection(Rect outRect, RecyclerView.LayoutManager layoutManager, int itemPosition, int itemCount) {
        outRect.bottom = mSpacing;
        if (itemPosition == 0) {
            outRect.top = mTopSpacing;
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int itemPosition = parent.getChildAdapterPosition(view);
        int itemCount = state.getItemCount();

        // This runs after the base pass, so its values win. With spacing 8 and topSpacing 16 in a
        // vertical list, item 0 gets top 16 rather than 8, and bottom 8.
        setSpacingForDirection(outRect, parent.getLayoutManager(), itemPosition, itemCount);
    }
}
