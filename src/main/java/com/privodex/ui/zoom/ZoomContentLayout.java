/*
 * A ConstraintLayout whose layout and measure overrides only call the parent, so it arranges its
 * children exactly as ConstraintLayout does.
 */
package com.privodex.ui.zoom;

import android.content.Context;

import androidx.constraintlayout.widget.ConstraintLayout;

public class ZoomContentLayout extends ConstraintLayout {

    // Debug
    // //////////////////////////////////////////////////////////////
    public static final String TAG = "ZoomContentLayout";

    /**
     * Constructor
     */
    public ZoomContentLayout(Context context) {
        // Only a Context constructor exists, so the view can be created in code but not inflated
        // from XML, which needs an AttributeSet constructor.
        super(context);
    }

    // Override
    // //////////////////////////////////////////////////////////////
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
