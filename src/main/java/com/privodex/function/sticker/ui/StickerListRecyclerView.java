/*
 * A RecyclerView for the sticker list whose constructors and onFinishInflate only forward to the
 * superclass, so it behaves exactly like RecyclerView and can be named in layouts.
 */
package com.privodex.function.sticker.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class StickerListRecyclerView extends RecyclerView {

    public StickerListRecyclerView(Context context) {
        super(context);
    }

    public StickerListRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickerListRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }
}
