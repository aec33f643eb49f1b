/*
 * Lays out one sticker cell: a RefConstraintLayout inflated from XML that finds its image view by
 * id once inflation finishes and measures itself square.
 */
package com.privodex.function.sticker.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.privodex.R;
import com.privodex.ui.ref.RefConstraintLayout;

public class StickerItemLayout extends RefConstraintLayout {

    protected ImageView mImageView;

    public StickerItemLayout(Context context) {
        super(context);
    }

    public StickerItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickerItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Null until onFinishInflate has run, for example when the view is created with new instead of
     * inflated.
     */
    public ImageView getImageView() {
        return mImageView;
    }

    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();

        mImageView = findViewById(R.id.av_sticker_item_image_view);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // keep the item square: height follows width.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);

    }

    public void setImageDrawable(Drawable drawable) {

        // Does nothing when the image view was not found, instead of failing.
        if (mImageView != null) {
            mImageView.setImageDrawable(drawable);
        }
    }


}
