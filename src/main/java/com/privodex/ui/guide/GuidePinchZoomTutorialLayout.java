/*
 * A full-screen overlay that shows an inflated timeline tutorial panel anchored to its bottom edge
 * and dismisses itself on the first qualifying touch in the panel area. setType chooses which of
 * the three tutorials this is and derives the key passed to GuideTutorialLayout.completeTutorial
 * on dismissal, so it should be called before touches arrive. showHideLayout either fades or snaps
 * the overlay between visible and gone, and can detach it from its parent once it is hidden.
 * destroy tears down the panel and drops the listener.
 */
package com.privodex.ui.guide;

import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Constraints;

import com.privodex.GR;
import com.privodex.GlobalAnimator;
import com.privodex.GlobalResource;
import com.privodex.ui.timeline.tutorial.TimelineTutorialLayout;

import java.util.List;

public class GuidePinchZoomTutorialLayout extends GuideTutorialLayout {

    /**
     * The inflated tutorial panel added as a child; destroy sets it to null.
     */
    private TimelineTutorialLayout mTimeLineTutorialLayout;

    private Type mType;

    public interface OnEventListener {
        void onPinchZoomTutorialLayoutDismissed(Type type);
    }

    public enum Type {

        MAIN, TRIM, ADD_ON;

        /**
         * Maps by ordinal: 0 gives MAIN, 1 gives TRIM, and any other value, including negative
         * ones, gives ADD_ON.
         */
        public static Type fromInt(int value) {
            if (value == MAIN.ordinal()) return MAIN;
            if (value == TRIM.ordinal()) return TRIM;
            return ADD_ON;
        }

        public static String toStringKey(Type type) {
            // Completion keys; any type other than MAIN or TRIM, including null, maps to the
            // ADD_ON key.
            if (type == MAIN) return "TIMELINE_TUTORIAL_MAIN";
            if (type == TRIM) return "TIMELINE_TUTORIAL_TRIM";
            return "TIMELINE_TUTORIAL_ADD_ON";

        }
    }

    private String mTutorialKey;

    private OnEventListener mOnEventListener;

    public GuidePinchZoomTutorialLayout(Context context) {
        this(context, null, 0);
    }

    public GuidePinchZoomTutorialLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GuidePinchZoomTutorialLayout(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);

        mTimeLineTutorialLayout = getMainTimeLineTutorialLayout();

        if (mTimeLineTutorialLayout != null) {

            // Full width and constrained to the parent's bottom edge.
            Constraints.LayoutParams layoutParams = new Constraints.LayoutParams(Constraints.LayoutParams.MATCH_PARENT, 0);

            layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;

            mTimeLineTutorialLayout.setLayoutParams(layoutParams);

            // The panel starts transparent. addView then triggers onViewAdded, which asks the
            // panel to show itself with animation.
            mTimeLineTutorialLayout.setAlpha(0f);

            addView(mTimeLineTutorialLayout);
        }

        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int x = (int) event.getX();
                int y = (int) event.getY();

                // Only touches in the lower band count. Example: with a layout height dimen of 300
                // px and a round view size of 40 px, events with y ≥ 260 qualify and all others
                // pass through untouched.
                if (y >= GR.dimen("av_main_timeline_tutorial_layout_height")
                        - GR.dimen("av_main_timeline_tutorial_background_round_view_size")) {

                    if (mType == Type.MAIN || mType == Type.ADD_ON) {

                        // For MAIN and ADD_ON, touches left of the time view width are ignored, so
                        // only the part to the right dismisses. TRIM accepts the full width.
                        if (x >= GR.dimen("av_timeline_time_view_width")) {

                            // Down, up and move all dismiss: the overlay hides without animation,
                            // the tutorial key is marked complete and the listener is told the
                            // type.
                            switch (event.getActionMasked()) {
                                case MotionEvent.ACTION_DOWN:
                                case MotionEvent.ACTION_UP:
                                case MotionEvent.ACTION_MOVE:
                                    showHideLayout(false, false);
                                    GuideTutorialLayout.completeTutorial(mTutorialKey);
                                    if (mOnEventListener != null) mOnEventListener.onPinchZoomTutorialLayoutDismissed(mType);
                            }
                        }
                    } else {

                        switch (event.getActionMasked()) {
                            case MotionEvent.ACTION_DOWN:
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_MOVE:
                                showHideLayout(false, false);
                                GuideTutorialLayout.completeTutorial(mTutorialKey);
                                if (mOnEventListener != null) mOnEventListener.onPinchZoomTutorialLayoutDismissed(mType);
                        }
                    }
                }

                // The event is never consumed here, so it continues to this view's own touch
                // handling.
                return false;
            }
        });
    }

    @Override
    public void destroy() {
        // The parent's teardown runs first, then the panel is destroyed and the listener reference
        // is cleared.
        super.destroy();
        if (mTimeLineTutorialLayout != null) {
            mTimeLineTutorialLayout.destroy();
            mTimeLineTutorialLayout = null;
        }

        mOnEventListener = null;
    }

    @Override
    public int getTutorialLayoutId() {
        return GlobalResource.getId("layout", "av_timeline_tutorial_layout");
    }

    /**
     * With animation, the starting alpha is forced to the opposite end (0 for show, 1 for hide).
     * Because of this, the early return below only applies to non-animated calls that find the
     * view already at its end state.
     */
    @Override
    public void showHideLayout(boolean show, boolean animated, boolean removeViewWhenHidden) {

        float showingAlpha = 1.0f;
        float hidingAlpha = 0.0f;

        int showingVisibility = View.VISIBLE;
        int hidingVisibility = View.GONE;

        float layoutEndAlpha;
        int layoutEndVisibility;

        if (show) {

            if (animated) setAlpha(hidingAlpha);

            layoutEndAlpha = showingAlpha;
            layoutEndVisibility = showingVisibility;

        } else {

            if (animated) setAlpha(showingAlpha);

            layoutEndAlpha = hidingAlpha;
            layoutEndVisibility = hidingVisibility;
        }

        // In case of that, current state is already satisfies set state.
        if (getAlpha() == layoutEndAlpha && getVisibility() == layoutEndVisibility) {

            // Only remove the view if requested
            if (removeViewWhenHidden && getParent() != null) {

                ((ViewGroup) getParent()).removeView(this);
            }

            return;
        }

        if (animated) {

            // When showing, VISIBLE is set before the fade so the fade can be seen. When hiding,
            // GONE is applied only in the end callback, after the fade completes.
            if (show) setVisibility(layoutEndVisibility);

            // Keeps the animator in the inherited field, and fades alpha to the end value.
            mAnimator = GlobalAnimator.animateView(this, 1.0f, new GlobalAnimator.AnimatorCallback() {
                @Override
                public void animatorAnimateView(View view, List<PropertyValuesHolder> holders) {
                    holders.add(GlobalAnimator.getAlphaHolder(layoutEndAlpha));
                }
            }, new Runnable() {
                @Override
                public void run() {

                    if (!show) {

                        setVisibility(layoutEndVisibility);

                        if (removeViewWhenHidden && getParent() != null)
                            ((ViewGroup) getParent()).removeView(GuidePinchZoomTutorialLayout.this);
                    }
                }
            });

        } else {

            // Without animation, alpha and visibility snap to their end values at once.
            setAlpha(layoutEndAlpha);
            setVisibility(layoutEndVisibility);

            // Remove View 조건이 될 경우 remove 한다.
            if (removeViewWhenHidden && getParent() != null)
                ((ViewGroup) getParent()).removeView(this);
        }
    }

    public void setOnEventListener(OnEventListener listener) {
        mOnEventListener = listener;
    }

    public Type getType() {
        return mType;
    }

    public void setType(Type type) {
        mType = type;
        // The tutorial key is derived from the type, so the two always change together.
        mTutorialKey = Type.toStringKey(type);
    }

    public TimelineTutorialLayout getMainTimeLineTutorialLayout() {
        // Inflated without a parent, so the layout params set in the constructor are the ones
        // used.
        return (TimelineTutorialLayout) LayoutInflater.from(getContext()).inflate(getTutorialLayoutId(), null);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Any TimelineTutorialLayout child is told to show itself with animation as soon as it is
        // added.
        if (child instanceof TimelineTutorialLayout) {
            ((TimelineTutorialLayout) child).showHideLayout(true, true);
        }
    }
}
