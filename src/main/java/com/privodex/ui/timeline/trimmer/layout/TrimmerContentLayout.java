/*
 * Acts as a frame for trimmer child layouts: content or overlay views are added as children, the
 * whole frame fades in or out by alpha, and refreshScroll shifts it by changing its margins inside
 * a ConstraintLayout parent. Auto-scrolling is fixed at construction from defaultAutoScrolling,
 * and refreshScroll only acts while it is on.
 */
package com.privodex.ui.timeline.trimmer.layout;

import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.GlobalAnimator;
import com.privodex.ui.ref.RefFrameLayout;
import com.privodex.ui.timeline.item.TimelineItem;

import java.util.List;

public class TrimmerContentLayout extends RefFrameLayout {

    protected boolean mAutoScrolling;

    /* INIT ================================================================================ */

    public TrimmerContentLayout(Context context) {
        super(context);

        init(null);
    }

    public TrimmerContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public TrimmerContentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    protected void init(AttributeSet attrs) {
        // Ensures an id, since a ConstraintLayout parent positions children through constraints
        // that refer to ids.
        if (getId() == View.NO_ID)
            setId(View.generateViewId());

        mAutoScrolling = defaultAutoScrolling();
    }

    /**
     * Read once by init during construction; a subclass returning false turns refreshScroll into a
     * no-op.
     */
    public boolean defaultAutoScrolling() {
        return true;
    }

    /* REFRESH ================================================================================ */

    public void refresh(TimelineItem item) {

    }

    public void refreshScroll(int positive, int negative, int offset) {
        if (isAutoScrolling()) {
            // The cast requires a ConstraintLayout parent and throws ClassCastException otherwise;
            // positive becomes the left margin, negative the right, and setLayoutParams requests a
            // new layout with them.
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)getLayoutParams();
            params.leftMargin = positive;
            params.rightMargin = negative;

            setLayoutParams(params);
        }
    }

    // ADD/REMOVE CHILD

    public void removeContentLayout() {
        // Removes every child, overlays included; removeOverlayLayout does the same.
        removeAllViews();
    }

    public void addContentLayout(ViewGroup layout) {
        addView(layout);
    }

    public void removeOverlayLayout() {
        removeAllViews();
    }

    public void addOverlayLayout(ViewGroup layout) {
        addView(layout);
    }

    /* HIDE/SHOW CHILD */

    public void showHideContentLayout(boolean show) {
        if (show) {
            // Only alpha is animated, so a faded-out view keeps its layout space and still
            // receives touches. The fade in uses 0.3 and the fade out 0.1 in GlobalAnimator's
            // duration units.
            GlobalAnimator.animateView(this, 0.3f, new GlobalAnimator.AnimatorCallback() {
                @Override
                public void animatorAnimateView(View view, List<PropertyValuesHolder> holderList) {
                    holderList.add(GlobalAnimator.getAlphaHolder(1.0f));
                }
            });
        } else {
            GlobalAnimator.animateView(this, 0.1f, new GlobalAnimator.AnimatorCallback() {
                @Override
                public void animatorAnimateView(View view, List<PropertyValuesHolder> holderList) {
                    holderList.add(GlobalAnimator.getAlphaHolder(0.0f));
                }
            });
        }
    }

    /* GET ================================================================================ */

    public boolean isAutoScrolling() {
        return mAutoScrolling;
    }

    /* DRAW ================================================================================ */

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
