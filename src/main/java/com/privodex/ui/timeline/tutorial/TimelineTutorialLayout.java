package com.privodex.ui.timeline.tutorial;

import android.animation.Animator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.GR;
import com.privodex.GlobalAnimator;
import com.privodex.GlobalFeature;
import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.ui.ref.RefTextView;
import com.privodex.ui.text.SingleLineTextView;
import com.privodex.ui.tutorial.TutorialRoundView;
import com.privodex.util.UIUtil;

import java.util.List;

/**
 * Shows the timeline tutorial overlay. After inflation it finds its two round views and its text
 * container among its children, starts the round views animating at mirrored horizontal offsets,
 * and fills in the pinch-zoom message. showHideLayout fades the whole layout in or out over 0.3;
 * an animated hide also sets it GONE and detaches it from its parent. destroy releases the round
 * views and ends any running fade, after which the views found in onFinishInflate are no longer
 * held.
 */
public class TimelineTutorialLayout extends FrameLayout {

    private TutorialRoundView mRoundLeftView;
    private TutorialRoundView mRoundRightView;

    private ConstraintLayout mTimelineTutorialDesign;

    private Animator mAnimator;

    private void initViews() {}

    /**
     * This requires mTimelineTutorialDesign to be set already, so it is only reached from
     * onFinishInflate once the text container has been found.
     */
    private void makeTimelineTutorial(String text) {
        SingleLineTextView singleLineTextView = mTimelineTutorialDesign.findViewById(R.id.av_rounded_tutorial_text);
        RefTextView refTextView = mTimelineTutorialDesign.findViewById(R.id.av_rounded_tutorial_multi_line_text);

        singleLineTextView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_500));
        refTextView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_500));

        // Text containing a line break goes to the multi-line view, for example "a\nb"; any other
        // text goes to the single-line view, and the unused view is set GONE.
        if (text.contains("\n")) {
            refTextView.setText(text);
            singleLineTextView.setVisibility(GONE);
            refTextView.setVisibility(VISIBLE);
        } else {
            singleLineTextView.setText(text);
            singleLineTextView.setVisibility(VISIBLE);
            refTextView.setVisibility(GONE);
        }

    }

    public void destroy() {
        if (mRoundLeftView != null) {
            mRoundLeftView.destroy();
            mRoundLeftView = null;
        }

        if (mRoundRightView != null) {
            mRoundRightView.destroy();
            mRoundRightView = null;
        }

        if (mAnimator != null) {
            mAnimator.end();
            mAnimator = null;
        }

        mTimelineTutorialDesign = null;
    }

    public TimelineTutorialLayout(@NonNull Context context) {
        this(context, null);
    }

    public TimelineTutorialLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimelineTutorialLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Children may draw outside this layout's bounds, so the offset round views are not cut
        // off.
        setClipChildren(false);

        initViews();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        UIUtil.enumerateChild(this, new UIUtil.UIUtilViewEnumerable() {
            @Override
            public void enumerateView(View v, int id) {

                // The tutorial width is the smaller of GlobalResource's pixel value for 288 and
                // 70% of the display's short side. offsetX is half that width minus 1.333 round
                // view sizes. For example, a width of 600 with a round size of 45 gives 300 − 60 =
                // 240.
                float containerSize = GlobalFeature.getDisplaySize().getShortLength() * 0.7f;
                float timelineTutorialSize = Math.min(GlobalResource.getPxInt(288.0f), containerSize);

                float offsetX = (timelineTutorialSize / 2) - GR.dimenInt("av_main_timeline_tutorial_background_round_view_size") * 1.333f;

                // The null checks make each round view be taken and started once. The left view
                // uses +offsetX and the right view uses −offsetX, so the two mirror each other.
                if (mRoundLeftView == null && id == R.id.ui_timeline_tutorial_round_left_view) {
                    mRoundLeftView = (TutorialRoundView) v;

                    mRoundLeftView.initDefaultPositionX(offsetX);
                    mRoundLeftView.startAnimation(offsetX);
                }

                if (mRoundRightView == null && id == R.id.ui_timeline_tutorial_round_right_view) {
                    mRoundRightView = (TutorialRoundView) v;
                    mRoundRightView.initDefaultPositionX(-offsetX);
                    mRoundRightView.startAnimation(-offsetX);
                }

                if (id == R.id.ui_timeline_tutorial_text_view) {
                    mTimelineTutorialDesign = (ConstraintLayout) v;

                    String message = GlobalResource.getString("tutorial_pinch_zoom");
                    makeTimelineTutorial(message);
                }
            }

        });
    }

    public void showHideLayout(final boolean show, boolean animated) {
        final float layoutAlpha;
        final int layoutVisibility;

        if (show) {
            layoutAlpha = 1;
            layoutVisibility = VISIBLE;
        } else {
            layoutAlpha = 0;
            layoutVisibility = GONE;
        }

        // Nothing is done when the layout already has the target alpha and visibility, for example
        // a hide while the alpha is 0 and the layout is GONE.
        if (getAlpha() == layoutAlpha && getVisibility() == layoutVisibility) {
            return;
        }

        // Listeners are removed before the cancel, because Animator.cancel notifies end listeners.
        // Otherwise an earlier hide's completion could still hide and detach the layout after a
        // show.
        if (mAnimator != null) {
            mAnimator.removeAllListeners();
            mAnimator.cancel();
            mAnimator = null;
        }

        if (animated) {

            // A fade-in needs the layout VISIBLE first. On a hide, it stays visible until the fade
            // ends.
            if (show) {
                setVisibility(layoutVisibility);
            }

            // The animator is kept so destroy can end it and a later call can cancel it.
            mAnimator = GlobalAnimator.animateView(TimelineTutorialLayout.this, 0.3f, new GlobalAnimator.AnimatorCallback() {
                @Override
                public void animatorAnimateView(View view, List<PropertyValuesHolder> holders) {
                    holders.add(GlobalAnimator.getAlphaHolder(layoutAlpha));
                }
            }, () -> {

                // Only an animated hide detaches the layout from its parent. A later show will not
                // bring it back unless it is added to a parent again.
                if (!show) {
                    setVisibility(layoutVisibility);

                    if (getParent() != null) {
                        ((ViewGroup) getParent()).removeView(this);
                    }
                }
            });

        } else {
            // Without animation, alpha and visibility change together, and the layout stays
            // attached.
            setAlpha(layoutAlpha);
            setVisibility(layoutVisibility);
        }
    }

}
