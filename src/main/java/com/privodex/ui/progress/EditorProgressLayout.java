/*
 * Wraps a save-progress screen. After inflation it finds its CircularProgressBar, two text views
 * and a cancel image button among its children, styles the bar, and then forwards progress calls
 * to it. It intercepts every touch itself, emulating the cancel button's pressed state, and turns
 * a release on that button into a CANCEL event while progress is below 100 percent. When the bar's
 * finishing animation completes, a FINISH event is passed on. It can also fade itself in or out,
 * detaching from its parent after an animated hide.
 */
package com.privodex.ui.progress;

import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.privodex.GR;
import com.privodex.GlobalAnimator;
import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.ref.RefImageView;
import com.privodex.ui.ref.RefTextView;
import com.privodex.util.UIUtil;

import java.util.List;

public class EditorProgressLayout extends RefConstraintLayout {

    /**
     * Tag passed to each listener callback: CANCEL comes from the cancel button and FINISH from
     * the bar's completion.
     */
    public enum Event {
        CANCEL,
        FINISH,
    }

    public interface OnEventListener {
        void onProgressLayoutCanceled(EditorProgressLayout progressLayout, Event event);
        void onProgressLayoutFinished(EditorProgressLayout progressLayout, Event event);
    }

    private OnEventListener mEventListener;

    /**
     * Assigned in onFinishInflate from the child whose id is ui_progress_cancel_button.
     */
    private RefImageView mCancelButton;

    private RefTextView mWarningTextView;
    private RefTextView mSaveTextView;

    private CircularProgressBar mCircularProgressBar;

    public EditorProgressLayout(Context context) {
        super(context);
    }

    public EditorProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditorProgressLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Falls back to 0 when there is no bar, which leaves the cancel button usable.
     */
    private float getProgressPercent() {
        if (mCircularProgressBar != null) {
            return mCircularProgressBar.getCurrentPercent();
        }
        return 0;
    }

    public void clearProgressingValue() {
        if (mCircularProgressBar != null) {
            mCircularProgressBar.clearProgress();
        }
    }

    /**
     * Tests against the view's on-screen rectangle, so the caller must pass coordinates in that
     * same screen space.
     */
    protected boolean containView(View view, int x, int y) {
        Rect r = new Rect();
        view.getGlobalVisibleRect(r);
        return r.contains(x, y);
    }

    /**
     * Never calls super, so child views receive no touches and the cancel button's press is
     * tracked entirely here; returning true consumes every event, including those outside the
     * button.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Touch
        int touchX = (int) event.getX();
        int touchY = (int) event.getY();
        // Event coordinates are local to this layout while containView uses screen coordinates, so
        // y is shifted by the top inset when the window has one.
        if (GlobalFeature.hasWindowInset()) {
            touchY += GlobalFeature.getWindowInsetTop();
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A press starts only on the visible button and only while progress is under 100, and
            // it dims the button to half opacity as feedback.
            if (containView(mCancelButton, touchX, touchY)) {
                if (mCancelButton.getVisibility() == VISIBLE) {
                    if (getProgressPercent() < 100) {
                        mCancelButton.setAlpha(.5f);
                        mCancelButton.setPressed(true);
                    }
                }
            }

        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Dragging off the button clears the press, so a later release away from it does not
            // cancel.
            if (mCancelButton.isPressed()) {
                if (mCancelButton.getVisibility() == VISIBLE) {
                    if (!containView(mCancelButton, touchX, touchY)) {
                        mCancelButton.setAlpha(1f);
                        mCancelButton.setPressed(false);
                    }
                }
            }

        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Only ACTION_UP fires the cancel event; ACTION_CANCEL just clears the press.
            if (mCancelButton.isPressed()) {
                if (mCancelButton.getVisibility() == VISIBLE) {
                    // A release still needs progress below 100, so a press held past completion
                    // does not send CANCEL.
                    if (getProgressPercent() < 100) {
                        mCancelButton.setAlpha(1f);
                        mCancelButton.setPressed(false);

                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            onCancelProcessButton();
                        }
                    }
                }
            }
        }

        return true;
    }

    /**
     * Delegates to the bar, which animates to full over the given duration and then fires FINISH
     * through mProgressEventListener.
     */
    public void finalizeProgressingValue(long duration) {
        if (mCircularProgressBar != null) {
            mCircularProgressBar.finalizeProgressingValue(duration);
        }
    }

    public boolean isProgressing() {
        if (mCircularProgressBar != null) {
            return mCircularProgressBar.isProgressing();
        }
        return false;
    }

    /**
     * Can also be called directly to raise CANCEL without a touch.
     */
    public void onCancelProcessButton() {
        if (mEventListener != null) {
            mEventListener.onProgressLayoutCanceled(this, Event.CANCEL);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Text views and the button are matched by type and id, but the bar by type alone, so a
        // later matching child overwrites an earlier one.
        UIUtil.enumerateChild(this, new UIUtil.UIUtilViewEnumerable() {
            @Override
            public void enumerateView(View view, int id) {
                // Circular progress bar
                if (view instanceof CircularProgressBar) {
                    mCircularProgressBar = (CircularProgressBar) view;
                    // Overrides the bar's defaults: thinner strokes, a white arc and label, square
                    // stroke ends, the track shown and a label size of 38.
                    mCircularProgressBar.setProgressStrokeWidth(GR.pxInt(21.5f));
                    mCircularProgressBar.setProgressColor(Color.WHITE);
                    mCircularProgressBar.setBackgroundStrokeWidth(GR.pxInt(21.5f));
                    mCircularProgressBar.setBackgroundStrokeColor(GlobalResource.getColor("ui_save_progress_circular_progress_bar_background_color"));
                    mCircularProgressBar.useRoundedCorners(false);
                    mCircularProgressBar.showText(true);
                    mCircularProgressBar.drawBackground(true);
                    mCircularProgressBar.setTextColor(Color.WHITE);
                    mCircularProgressBar.setTextSize(38);
                    // Completion of the bar's finishing animation is relayed to this layout's
                    // listener as FINISH.
                    mCircularProgressBar.setOnEventListener(mProgressEventListener);
                }

                // Warning and processing text views
                if (view instanceof RefTextView) {
                    if (id == R.id.ui_progress_warning_text_view) {
                        mWarningTextView = (RefTextView) view;
                    }

                    if (id == R.id.ui_progress_processing_text_view) {
                        mSaveTextView = (RefTextView) view;
                    }
                }

                // Cancel button
                if (view instanceof RefImageView) {
                    if (id == R.id.ui_progress_cancel_button) {
                        mCancelButton = (RefImageView) view;
                    }
                }
            }
        });
    }

    @Override
    public void onViewAdded(View view) {
        super.onViewAdded(view);
    }

    public void setOnEventListener(OnEventListener onEventListener) {
        mEventListener = onEventListener;
    }

    /**
     * Takes a fraction: 0.456 becomes 45 percent because the product is truncated. The value is
     * applied at once, not animated.
     */
    public void setProgressingValue(double progressingValue) {
        if (mCircularProgressBar != null) {
            mCircularProgressBar.setProgress((int) (progressingValue * 100));
        }
    }

    /**
     * Same conversion for float: 0.999f gives 99.9, truncated to 99, so only 1.0 reaches 100.
     */
    public void setProgressingValue(float progress) {
        if (mCircularProgressBar != null) {
            mCircularProgressBar.setProgress((int) (progress * 100));
        }
    }

    /**
     * Jumps straight to the given percent.
     */
    public void setProgressingValue(int percent) {
        if (mCircularProgressBar != null) {
            mCircularProgressBar.setProgress(percent);
        }
    }

    /**
     * The duration is passed with animation turned off, so the change is still immediate.
     */
    public void setProgressingValue(int percent, int duration) {
        if (mCircularProgressBar != null) {
            mCircularProgressBar.setProgress(percent, duration, false);
        }
    }

    public void setProgressingValue(int percent, int duration, boolean doProgressAnimation) {
        if (mCircularProgressBar != null) {
            mCircularProgressBar.setProgress(percent, duration, doProgressAnimation);
        }
    }

    public void setProgressingValue(int percent, int duration, boolean doProgressAnimation, Runnable endRunnable) {
        if (mCircularProgressBar != null) {
            mCircularProgressBar.setProgress(percent, duration, doProgressAnimation, endRunnable);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space in the layout. Nothing happens when no
     * cancel button was found.
     */
    public void showHideCancelButton(boolean show) {
        if (mCancelButton == null) {
            return;
        }

        if (show) {
            mCancelButton.setVisibility(VISIBLE);
        } else {
            mCancelButton.setVisibility(INVISIBLE);
        }
    }

    /**
     * Hiding targets alpha 0 and GONE, showing targets alpha 1 and VISIBLE; nothing happens when
     * the view already matches both.
     */
    public void showHideProgressLayout(boolean show, boolean showHideAnimation) {

        float alpha;
        int visibility;

        if (show) {
            alpha = 1;
            visibility = VISIBLE;
        } else {
            alpha = 0;
            visibility = GONE;
        }

        if (getAlpha() == alpha && getVisibility() == visibility) {
            return;
        }

        if (showHideAnimation) {

            // Made visible before fading in so the alpha animation can be seen; a hide keeps the
            // view visible until the fade ends.
            if (show) {
                setVisibility(visibility);
            }

            float toAlpha = alpha;
            GlobalAnimator.animateView(this, 0.28f, new GlobalAnimator.AnimatorCallback() {
                @Override
                public void animatorAnimateView(View view, List<PropertyValuesHolder> holders) {
                    // Adds only an alpha holder, so the view fades without moving or scaling.
                    holders.add(GlobalAnimator.getAlphaHolder(toAlpha));
                }

            }, () -> {

                // After an animated hide the layout is removed from its parent, so showing it
                // again needs it re-added; the non-animated path below only changes alpha and
                // visibility.
                if (!show) {
                    setVisibility(visibility);

                    if (getParent() != null) {
                        ((ViewGroup) getParent()).removeView(this);
                    }
                }

            });

        } else {
            setAlpha(alpha);
            setVisibility(visibility);
        }
    }


    /**
     * Initialised with the instance, before onFinishInflate hands it to the bar, so the bar always
     * receives a non-null listener.
     */
    protected CircularProgressBar.OnEventListener mProgressEventListener = new CircularProgressBar.OnEventListener() {
        @Override
        public void onCircularProgressFinished(CircularProgressBar view) {
            if (mEventListener != null) {
                mEventListener.onProgressLayoutFinished(EditorProgressLayout.this, Event.FINISH);
            }
        }
    };
}
