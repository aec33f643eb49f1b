/*
 * Spaces RecyclerView items by the layout's direction. getItemOffsets reads each item's adapter
 * position and hands it to setSpacingForDirection, which picks a display mode and then sets
 * offsets. The mode is either given to the constructor or, when it is -1, resolved from the first
 * layout manager seen and then kept. Horizontal layouts get spacing on each item's right plus the
 * first item's left. Vertical ones get it on each bottom plus the first item's top, and grids get
 * no offsets here.
 */
package com.privodex.support.picker.model;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class BaseSpacing extends RecyclerView.ItemDecoration {

    public static final int VERTICAL = 1;
    public static final int HORIZONTAL = 0;
    public static final int GRID = 2;

    /**
     * -1 means not yet resolved. Once the first offset pass sets it, the value is cached, so a
     * later change of layout manager does not change the mode.
     */
    private int displayMode = -1;
    private int mSpacing;

    public BaseSpacing(int spacing) {
        this(spacing, -1);
    }

    public BaseSpacing(int spacing, int displayMode) {
        this.mSpacing = spacing;
        this.displayMode = displayMode;
    }

    private int resolveDisplayMode(RecyclerView.LayoutManager layoutManager) {
        // 1.LayoutManager is GridLayoutManager
        if (layoutManager instanceof GridLayoutManager) {
            return GRID;
        }
        // 2. Horizontal
        if (layoutManager.canScrollHorizontally()) {
            return HORIZONTAL;
        }
        // 3. Default vertical
        return VERTICAL;
    }

    private void setSpacingForDirection(Rect outRect, RecyclerView.LayoutManager layoutManager, int itemPosition, int itemCount) {
        // Resolve display mode automatically
        if (displayMode == -1) {
            displayMode = resolveDisplayMode(layoutManager);
        }

        // GRID, and any value other than HORIZONTAL or VERTICAL, matches no case and leaves
        // outRect untouched.
        switch (displayMode) {
            case HORIZONTAL:
                outRect.right = mSpacing;
                // Add left margin only for the first item to avoid double space between items
                if (itemPosition == 0) {
                    outRect.left = mSpacing;
                }
                break;

            case VERTICAL:
                outRect.bottom = mSpacing;

                // Add top margin only for the first item to avoid double space between items
                if (itemPosition == 0) {
                    outRect.top = mSpacing;
                }
                break;
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int itemPosition = parent.getChildAdapterPosition(view);
        int itemCount = state.getItemCount();

        setSpacingForDirection(outRect,parent.getLayoutManager(), itemPosition, itemCount);
    }
}
