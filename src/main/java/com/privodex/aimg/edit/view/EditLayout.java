/*
 * Lays out two stacked ConstraintLayouts: a stage on top and an assistant strip directly below it.
 * Every other child is centred in the view. The total height is always forced to GlobalFeature's
 * content height. The stage gets that height minus the assistant height, which is 0 unless a
 * subclass overrides useAssistantLayout and getAssistantLayoutHeight. Each measure pass re-asks
 * useAssistantLayout and flips the assistant's visibility only when the answer changes.
 * requestLayoutOnStageLayoutChange tells a caller, after the next stage layout, whether the stage
 * height changed.
 */
package com.privodex.aimg.edit.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.GlobalFeature;

public class EditLayout extends ViewGroup {

    private static final String TAG = EditLayout.class.getSimpleName();

    public ConstraintLayout stageLayout;
    public ConstraintLayout assistantLayout;

    /**
     * The useAssistantLayout() answer from the last measure pass, kept so the next pass can detect
     * a change. It is seeded in the constructor.
     */
    protected boolean assistantLayoutEnabled;

    public EditLayout(Context context) {
        super(context);

        stageLayout = new ConstraintLayout(context);
        assistantLayout = new ConstraintLayout(context);
        assistantLayoutEnabled = this.useAssistantLayout();

        addView(stageLayout);
        addView(assistantLayout);
    }

    public interface OnStageLayoutListener {
        /**
         * `changed` is true when the stage height after layout differs from its height when the
         * layout was requested.
         */
        void OnStageLayoutChanged(boolean changed);
    }

    /**
     * Returns 0 unless the assistant is enabled, so a height override alone reserves nothing.
     */
    public int getAssistantHeight() {
        if(this.useAssistantLayout()) {
            return getAssistantLayoutHeight();
        } else {
            return 0;
        }
    }

    /**
     * The base class reserves no assistant height; subclasses override this.
     */
    public int getAssistantLayoutHeight() {
        return 0;
    }

    /**
     * Example: with a content height of 1920 and an assistant of 300, the stage gets 1620.
     */
    public int getStageHeight() {
        return getViewHeight() - getAssistantHeight();
    }

    public int getViewHeight() {
        return GlobalFeature.getContentSize().height;
    }

    public boolean useAssistantLayout() {
        return false;
    }


    /*
     * Layout and measure
     */

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        // stageLayout layout
        stageLayout.layout(0, 0, stageLayout.getMeasuredWidth(), stageLayout.getMeasuredHeight());
        // The assistant starts at the stage's bottom edge. Both use the sizes measured in
        // onMeasure.
        assistantLayout.layout(0, stageLayout.getBottom(), assistantLayout.getMeasuredWidth(), stageLayout.getBottom() + assistantLayout.getMeasuredHeight());

        for (int j = 0; j < getChildCount(); j++) {

            View childView = getChildAt(j);

            if (childView == stageLayout || childView == assistantLayout) {
                continue;
            }

            // Centres each other child. With a width of 1080 and a child 400 wide, the child's
            // left edge is 340.
            int childLeft = (getMeasuredWidth() - childView.getMeasuredWidth())/2;
            int childTop = (getMeasuredHeight() - childView.getMeasuredHeight())/2;
            int childRight = (childView.getMeasuredWidth() + childLeft);
            int childBottom = (childView.getMeasuredHeight() + childTop);

            childView.layout(childLeft, childTop, childRight, childBottom);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The height is forced to the content height whatever the parent asks; the width follows
        // the parent's spec.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(getViewHeight(), MeasureSpec.EXACTLY));

        int stageLayoutWidth = getMeasuredWidth();
        int stageLayoutHeight = getStageHeight();

        // stageLayout measure
        if(stageLayout.getVisibility() != GONE) {
            stageLayout.measure(MeasureSpec.makeMeasureSpec(stageLayoutWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(stageLayoutHeight, MeasureSpec.EXACTLY));
        }

        int assistantLayoutWidth = 0;
        int assistantLayoutHeight = 0;

        // The visibility is only touched when the answer differs from the previous pass, so a
        // visibility set elsewhere on the assistant is otherwise left alone.
        boolean assistantLayoutEnabledOld = assistantLayoutEnabled;
        assistantLayoutEnabled = useAssistantLayout();

        if (assistantLayoutEnabled) {
            assistantLayoutWidth = getMeasuredWidth();
            assistantLayoutHeight = getAssistantHeight();
        }

        // assistantLayout visibility
        if(assistantLayoutEnabled != assistantLayoutEnabledOld) {
            if (assistantLayoutEnabled) {
                assistantLayout.setVisibility(VISIBLE);
            } else {
                assistantLayout.setVisibility(GONE);
            }
        }

        // assistantLayout measure
        if(assistantLayout.getVisibility() != GONE) {
            // If the assistant was disabled from the start, it was never set GONE and is measured
            // here at 0×0.
            assistantLayout.measure(MeasureSpec.makeMeasureSpec(assistantLayoutWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(assistantLayoutHeight, MeasureSpec.EXACTLY));
        }

        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);

            if (childView == stageLayout || childView == assistantLayout) {
                continue;
            }

            int actLayoutParamWidth = getMeasuredWidth();
            int actLayoutParamHeight = getMeasuredHeight();

            if(childView.getVisibility() != GONE) {

                ViewGroup.LayoutParams childLayoutParams = childView.getLayoutParams();

                // Only positive explicit sizes are honoured. MATCH_PARENT, WRAP_CONTENT or 0 make
                // the child fill the whole view.
                if (childLayoutParams.width > 0 && childLayoutParams.height > 0) {
                    childView.measure(MeasureSpec.makeMeasureSpec(childLayoutParams.width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(childLayoutParams.height, MeasureSpec.EXACTLY));
                } else {
                    childView.measure(MeasureSpec.makeMeasureSpec(actLayoutParamWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(actLayoutParamHeight, MeasureSpec.EXACTLY));
                }

            }
        }
    }

    public void requestLayoutOnStageLayoutChange(final OnStageLayoutListener listener) {

        // The height is captured before the request so it can be compared after the new layout.
        final int oldLayoutHeight = stageLayout.getHeight();

        requestLayout();

        if(listener != null) {

            // Layout change listener
            stageLayout.addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                    // The callback is posted, so the listener reads the stage height after the
                    // current layout pass has finished.
                    stageLayout.post(new Runnable() {
                        @Override
                        public void run() {

                            int layoutHeight = stageLayout.getHeight();
                            listener.OnStageLayoutChanged(oldLayoutHeight != layoutHeight);

                        }
                    });

                    // The listener removes itself, so each request reports at most once.
                    stageLayout.removeOnLayoutChangeListener(this);
                }
            });

        }

    }

}
