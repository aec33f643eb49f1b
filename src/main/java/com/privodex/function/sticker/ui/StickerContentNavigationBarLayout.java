/*
 * A navigation bar for the sticker screen that replaces the base bar's background with the
 * "sticker_bg_01" drawable, spread across the full bar.
 */
package com.privodex.function.sticker.ui;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.privodex.GlobalResource;
import com.privodex.ui.content.ContentNavigationBarLayout;

public class StickerContentNavigationBarLayout extends ContentNavigationBarLayout {

    protected ImageView mBackgroundImageView;

    public StickerContentNavigationBarLayout(Context context) {
        super(context);
    }

    @Override
    protected void initBackgroundImageView(Context context) {
        mBackgroundImageView = new ImageView(context);
        mBackgroundImageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Applied as the view background rather than image content, so it is stretched to the full
        // bar bounds instead of being placed by a scale type.
        mBackgroundImageView.setBackground(GlobalResource.getDrawable("sticker_bg_01"));
        addView(mBackgroundImageView);
    }

}
