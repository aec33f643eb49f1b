/*
 * Frame layout that is measured as a square sized by its width constraint.
 */
package com.privodex.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.privodex.ui.ref.RefFrameLayout;

public class RectangleFrameLayout extends RefFrameLayout {

    public RectangleFrameLayout(Context context) {
        super(context);
    }

    public RectangleFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RectangleFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passes the width spec for both dimensions, so the height follows the width and the
        // parent's height constraint is ignored.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
