/*
 * An image view for the type button whose requestLayout is overridden with an empty body that does
 * not call super, so changes such as a new drawable never start a layout pass from this view; it
 * is only re-measured when some other view triggers layout.
 */
package com.privodex.function.letter.edit.content.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.privodex.ui.RoundedImageView;

public class LetterTextEditTypeButtonRoundedImageView extends RoundedImageView {
    
    public LetterTextEditTypeButtonRoundedImageView(Context context) {
        super(context);
    }

    public LetterTextEditTypeButtonRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LetterTextEditTypeButtonRoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // MARK: - Override: View

    @Override
    public void requestLayout() {
    }
}
