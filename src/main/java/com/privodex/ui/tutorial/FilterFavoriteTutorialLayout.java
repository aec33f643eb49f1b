/*
 * Implements a tutorial overlay inflated from XML that points at the favourite-filter control.
 * onFinishInflate walks the children by id. It starts the pulsing round pointer, fills the text
 * block from the "tutorial_filter_favorite" string, and keeps the two guidelines so callers can
 * move the pointer with the guideline setters. showHideLayout fades the overlay in or out, and
 * after an animated fade-out it removes itself from its parent. destroy starts that fade-out, then
 * ends the animators and drops its child references.
 */
package com.privodex.ui.tutorial;

import android.animation.Animator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.ref.RefTextView;
import com.privodex.ui.text.SingleLineTextView;
import com.privodex.util.UIUtil;

import java.util.List;

public class FilterFavoriteTutorialLayout extends RefConstraintLayout {

    private FilterFavoriteTutorialRoundView mRoundView;
    private ConstraintLayout mFilterFavoriteTutorialDesign;
    private Guideline mVerticalGuideline;
    private Guideline mHorizontalGuideline;

    private Animator mAnimator;

    public FilterFavoriteTutorialLayout(Context context) {
        super(context);
    }

    public FilterFavoriteTutorialLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FilterFavoriteTutorialLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Needs mFilterFavoriteTutorialDesign to be set already. Text that contains a newline goes to
     * the multi-line view, and anything else goes to the single-line view. Exactly one of the two
     * stays visible.
     */
    private void makeTutorial(String tutorialText) {
        SingleLineTextView marqueeTextView  = mFilterFavoriteTutorialDesign.findViewById(R.id.av_rounded_tutorial_text);
        RefTextView multiLineTextView = mFilterFavoriteTutorialDesign.findViewById(R.id.av_rounded_tutorial_multi_line_text);
        marqueeTextView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_500));
        multiLineTextView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_500));

        if (tutorialText.contains("\n")) {
            String getStringData = tutorialText;
            multiLineTextView.setText(getStringData);

            marqueeTextView.setVisibility(GONE);
            multiLineTextView.setVisibility(VISIBLE);
        } else {
            String getStringData = tutorialText;
            marqueeTextView.setText(getStringData);

            marqueeTextView.setVisibility(VISIBLE);
            multiLineTextView.setVisibility(GONE);
        }
    }

    /**
     * The fade-out animator created here is then ended straight away, so the overlay jumps to its
     * final hidden alpha.
     */
    public void destroy() {
        showHideLayout(false, true);

        if (mRoundView != null) {
            mRoundView.destroy();
            mRoundView = null;
        }

        if (mAnimator != null) {
            mAnimator.end();
            mAnimator = null;
        }

        if (mFilterFavoriteTutorialDesign != null) {
            mFilterFavoriteTutorialDesign = null;
        }
    }

    @Override
    protected void initStyle(Context context, AttributeSet attrs) {
        super.initStyle(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The pointer animation starts and the text is filled as soon as each child is found, so
        // both happen during inflation.
        UIUtil.enumerateChild(this, ((view, index) -> {
            if (view.getId() == R.id.av_filter_favorite_tutorial_round_view) {
                mRoundView = (FilterFavoriteTutorialRoundView) view;
                mRoundView.readyAnimation();
                mRoundView.startAnimation();
            }

            if (view.getId() == R.id.av_filter_favorite_tutorial_text_view) {
                mFilterFavoriteTutorialDesign = (ConstraintLayout) view;
                makeTutorial(GlobalResource.getString("tutorial_filter_favorite"));
            }

            if (view.getId() == R.id.av_filter_favorite_tutorial_round_guideline_vertical) {
                mVerticalGuideline = (Guideline) view;
            }

            if (view.getId() == R.id.av_filter_favorite_tutorial_round_guideline_horizontal) {
                mHorizontalGuideline = (Guideline) view;
            }
        }));
    }

    /**
     * Sets the horizontal guideline's offset from the end edge. Before inflation finds the
     * guideline, the call does nothing.
     */
    public void setHorizontalGuidelineEnd(int vertical) {
        if (mHorizontalGuideline != null) {
            mHorizontalGuideline.setGuidelineEnd(vertical);
        }
    }

    /**
     * Sets the vertical guideline's offset from the start edge. Before inflation finds the
     * guideline, the call does nothing.
     */
    public void setVerticalGuidelineBegin(int horizontal) {
        if (mVerticalGuideline != null) {
            mVerticalGuideline.setGuidelineBegin(horizontal);
        }
    }

    public void showHideLayout(boolean show, boolean isAnimate) {
        final float toAlpha = (show ? 1f : 0f);
        final int visibility = (show ? VISIBLE : GONE);
        // Returns early when both alpha and visibility already match the requested state, so
        // repeated calls start no new animation.
        if (getAlpha() == toAlpha && getVisibility() == visibility) return;

        if (mAnimator != null) {
            // Listeners are removed before cancelling so a cancelled fade-out can't run its
            // completion callback. Otherwise it could hide or remove the view after a newer call
            // to show it.
            mAnimator.removeAllListeners();
            mAnimator.cancel();
            mAnimator = null;
        }

        if (isAnimate) {
            // When showing, the view is made visible before the fade starts so the fade-in can be
            // seen. When hiding, it stays visible until the fade finishes.
            if (show) setVisibility(visibility);

            mAnimator = GlobalAnimator.animateView(this, .3f, new GlobalAnimator.AnimatorCallback() {
                @Override
                public void animatorAnimateView(View view, List<PropertyValuesHolder> propertyValuesHolders) {
                    propertyValuesHolders.add(GlobalAnimator.getAlphaHolder(toAlpha));
                }
            }, () -> {
                // Only an animated hide removes the overlay from its parent. The non-animated
                // branch just sets alpha and visibility and leaves it attached.
                if (!show) {
                    setVisibility(visibility);

                    if (getParent() != null) {
                        ((ViewGroup) getParent()).removeView(this);
                    }
                }
            });

        } else {
            setAlpha(toAlpha);
            setVisibility(visibility);
        }
    }
}
