/*
 * Spaces the children of a ConstraintLayout evenly across its width, with extra side padding on
 * tablets. onMeasure computes the padding and the gap from the children's measured widths, and
 * onLayout then uses those stored values to set the X position of children pinned to the parent's
 * left or right edge. Layout depends on the fields written during the preceding measure pass.
 */
package com.privodex.Moldiv.collage.edit;

import android.content.Context;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.GlobalFeature;
import com.privodex.Moldiv.collage.ui.IconTitleButton;

public class BottomMenuSubFrameLayout extends ConstraintLayout {
    private static final String TAG = "BottomMenuSub";

    /**
     * Each child's width is reduced by this margin when the gap is computed, and the left child is
     * shifted back by it.
     */
    private float baseMargin = IconTitleButton.getBaseMargin();

    // Tablet Padding
    private float paddingLength;
    /**
     * The gap between the side padding and the children, computed in onMeasure as the free width
     * divided by 3.
     */
    private float insideLength;

    public BottomMenuSubFrameLayout(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        for (int i=0; i<getChildCount(); i++) {
            View childView = getChildAt(i);
            ConstraintLayout.LayoutParams constraintLayoutParams = (ConstraintLayout.LayoutParams) childView.getLayoutParams();

            if (constraintLayoutParams instanceof ConstraintLayout.LayoutParams) {
                // A constraint id of 0 is ConstraintLayout's parent id, so this matches children
                // pinned to the parent's left edge. Phone example: width 1000, baseMargin 20 and
                // two 300px children give inside 146, so the left X is 126.
                if (constraintLayoutParams.leftToLeft == 0) {
                    childView.setX((int) insideLength - baseMargin + paddingLength);
                } else if (constraintLayoutParams.rightToRight == 0) {
                    // A right-pinned child is placed one gap plus the padding in from the right
                    // edge. In the same example its X is 1000-146-300 = 554.
                    childView.setX(getMeasuredWidth() - (int) insideLength - childView.getWidth() - paddingLength);
                }
            }

        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int childWidth = 0;

        for (int i=0; i<getChildCount(); i++) {
            View childView = getChildAt(i);
            // Sum of the children's widths, each minus baseMargin. Two 300px children with a
            // margin of 20 give 560.
            childWidth = (int) (childWidth + childView.getMeasuredWidth() - baseMargin);
        }

        if (GlobalFeature.getScreenType().isTablet()) {
            // On tablets, 17.5% of the width is reserved on each side. With a width of 1000 that
            // is 175, giving inside (1000-350-560)/3 = 30.
            paddingLength = getMeasuredWidth() * 0.175f;
        } else {
            paddingLength = 0;
        }

        insideLength = (getMeasuredWidth() - (paddingLength *2) - childWidth) / 3;

    }

}
