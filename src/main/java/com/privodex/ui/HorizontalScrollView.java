/*
 * Adds centring helpers to the platform horizontal scroll view. One computes a scroll offset that
 * puts an item of given x and width at the middle of the content width, clamped at the left and
 * right ends. The other scrolls so a target view's centre meets this view's centre, with or
 * without animation.
 */
package com.privodex.ui;

import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalFeature;
import com.privodex.util.PositionUtil;

import java.util.List;

public class HorizontalScrollView extends android.widget.HorizontalScrollView {

    private static final String TAG = "JBHorizontalScrollView";

    public HorizontalScrollView(Context context) {
        super(context);
        init(null);
    }

    public HorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public HorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {

    }

    /**
     * Picks one of three cases by the item's centre. With content width 720 (half 360): x=100,
     * width 80 gives centre 140, which is 360 or less, so the result is 0. With range 2000, x=500
     * gives 500-360+40 plus leftMargin, that is 180 plus leftMargin. x=1700 reaches 2000-360=1640
     * or beyond, giving 2000-720 plus both margins. The layout params must be MarginLayoutParams,
     * or the cast fails.
     */
    public int getScrollOffsetXToDisplayCenter(int x, int getWidth) {
        int scrollWidth = GlobalFeature.getContentSize().width;
        int halfOfScrollWidth = scrollWidth >> 1;

        int scrollRange = computeHorizontalScrollRange();
        int halfOfWidth = getWidth >> 1;
        int centerX = x + (halfOfWidth);

        // Left
        if (halfOfScrollWidth >= centerX) {
            return 0;
        }

        // Center
        else if (halfOfScrollWidth < centerX && scrollRange - halfOfScrollWidth > x) {
            return x - halfOfScrollWidth + halfOfWidth + ((ViewGroup.MarginLayoutParams)getLayoutParams()).leftMargin;
        }

        // Right
        else if (scrollRange - halfOfScrollWidth <= x) {
            return scrollRange - scrollWidth + ((ViewGroup.MarginLayoutParams)getLayoutParams()).leftMargin + ((ViewGroup.MarginLayoutParams)getLayoutParams()).rightMargin;
        }

        return 0;
    }

    public void scrollToCenter(View targetView, boolean isAnimation) {

        // Target centre from PositionUtil.getRectOnParent, minus half this view's measured width,
        // so the target sits mid-view.
        final int scrollX = PositionUtil.getRectOnParent(targetView).centerX() - (getMeasuredWidth() / 2);

        if (isAnimation) {
            GlobalAnimator.animateView(this, 0.3f, new GlobalAnimator.AnimatorCallback() {
                @Override
                public void animatorAnimateView(View v, List<PropertyValuesHolder> propertyValuesHolders) {
                    propertyValuesHolders.add(GlobalAnimator.getScrollXHolder(scrollX));
                }
            });
        } else {
            // Goes through the same animator path with 0 instead of 0.3f, so both cases apply the
            // same scrollX.
            GlobalAnimator.animateView(this, 0.f, new GlobalAnimator.AnimatorCallback() {
                @Override
                public void animatorAnimateView(View v, List<PropertyValuesHolder> propertyValuesHolders) {
                    propertyValuesHolders.add(GlobalAnimator.getScrollXHolder(scrollX));
                }
            });
        }
    }

    public void scrollToCenter(View targetView) {
        scrollToCenter(targetView, true);
    }

}
