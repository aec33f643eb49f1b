/*
 * Measures each child at its own positive layout size, or else as MATCH_PARENT, and claims exactly
 * the size it was offered. Layout centres each visible child, except sized children with margin
 * parameters, which sit at their left and top margins. The constructors skip initStyle, so
 * getStyle returns null until initStyle is called.
 */
package com.privodex.ui.ref;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class RefFillLayout extends ViewGroup {

    protected RefStyle refStyle;

    public RefFillLayout(Context context) {
        super(context, null);
    }

    public RefFillLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RefFillLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RefStyle getStyle() {
        return refStyle;
    }

    protected void initStyle(Context context, AttributeSet attrs) {
        this.refStyle = new RefStyle(this, context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);

            LayoutParams params = child.getLayoutParams();
            if (child.getVisibility() == GONE) continue;

            // A width or height of zero or below, including MATCH_PARENT and WRAP_CONTENT, falls
            // through to centring by measured size.
            if(params != null && params.width > 0 && params.height > 0) {
                if (params instanceof MarginLayoutParams) {
                    final MarginLayoutParams marginParams =
                        (MarginLayoutParams)params;

                    int rl = marginParams.leftMargin;
                    int rt = marginParams.topMargin;

                    // Margins are offsets from this layout's origin; its padding is not added.
                    child.layout(rl, rt,
                        rl + marginParams.width,
                        rt + marginParams.height);
                } else {
                    child.layout(
                        (getWidth() - params.width) / 2, (getHeight() - params.height) / 2,
                        (getWidth() + params.width) / 2, (getHeight() + params.height) / 2);
                }
            } else {
                int w = child.getMeasuredWidth();
                int h = child.getMeasuredHeight();

                // Example: a 400x300 parent and a 100x50 child give left 150, top 125, right 250,
                // bottom 175.
                child.layout((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            final LayoutParams params = child.getLayoutParams();

            int childWidthMeasureSpec;
            int childHeightMeasureSpec;
            if (params != null && params.width > 0 && params.height > 0) {
                // A positive dimension yields an EXACTLY spec of that size, whatever the parent's
                // mode.
                childWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec, 0, params.width);
                childHeightMeasureSpec = getChildMeasureSpec(heightMeasureSpec, 0, params.height);
            } else {
                // -1 is MATCH_PARENT, so the child gets the parent's full size, exact or at most,
                // depending on the parent's mode.
                childWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec, 0, -1);
                childHeightMeasureSpec = getChildMeasureSpec(heightMeasureSpec, 0, -1);
            }

            // A child that throws IllegalStateException while measuring is logged and keeps
            // whatever measured size it had.
            try {
                child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
            }catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        // The spec mode is ignored, so under WRAP_CONTENT the layout takes the whole available
        // size.
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }
}
