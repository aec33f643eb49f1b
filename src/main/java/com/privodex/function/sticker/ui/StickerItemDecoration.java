/*
 * Sets the sticker grid spacing: every item gets a top inset, and the last adapter item also gets
 * a bottom inset, giving the end of the list room below it.
 */
package com.privodex.function.sticker.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.privodex.GlobalResource;

public class StickerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Both sizes are converted once, when the decoration is created, through
     * GlobalResource.getPxInt.
     */
    private int space = GlobalResource.getPxInt(11);
    private int bottomSpace = GlobalResource.getPxInt(63);

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {

        super.getItemOffsets(outRect, view, parent, state);

        // Cleared after super, so only the offsets below apply. E.g. with 10 items every item gets
        // top getPxInt(11), and only position 9 also gets bottom getPxInt(63).
        outRect.setEmpty();

        if (parent.getChildAdapterPosition(view) == state.getItemCount()- 1) {
            outRect.bottom = bottomSpace;
        }

        outRect.top = space;
    }

}
