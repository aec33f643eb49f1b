/*
 * Shows a lockable focus indicator at a given point and then walks it through a timed fade: full
 * alpha, a dim from 0.7 to 0.4, then a fade to 0 that hides it. Each delay runs on a
 * java.util.Timer whose task posts back to the view, so the animation work happens through the
 * view's queue rather than on the timer's thread. Delays run through
 * beginOpacityAnimationWithDelay and then opacityAnimating, which schedules hideAnimating. The
 * fields fadeAnimator and the two timers are shared across these steps. Each step first clears
 * pending timers, and each end listener acts only if its animator is still the current one.
 */
package com.privodex.lib.gl.capture.ui.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.geometry.JBPoint;

import java.util.Timer;
import java.util.TimerTask;

public class JBGLCaptureFocusExposureView extends RelativeLayout {

    /**
     * Last point given to showFocusExposureViewWithPoint; it is stored before the isEnabled check,
     * so it updates even when nothing is shown.
     */
    private JBPoint<Float> cacheInterestPoint;
    /**
     * Set true by an enabled show and set false again when hideAnimating ends or
     * hideFocusExposureView runs.
     */
    public boolean shown = false;

    public JBGLCaptureLockableFocusView focusView;

    private AnimatorSet animatorSet;

    /**
     * The alpha animator that currently owns the fade; end listeners compare against it so that a
     * replaced or cancelled fade does nothing when it ends.
     */
    private Animator fadeAnimator;

    /**
     * Timer tasks run on the timer's own thread, which is why every task here posts a Runnable
     * before touching views or animators.
     */
    private Timer opacityAnimationSchedulingTimer;
    private Timer hideAnimationSchedulingTimer;

    public JBGLCaptureFocusExposureView(Context context) {
        super(context);

        initContents(context);
    }

    private void initContents(Context context) {

        focusView = new JBGLCaptureLockableFocusView(context);

        addView(focusView);

        // No timers are created here. A cancelled Timer rejects new tasks, so every
        // schedule builds a fresh one.
        opacityAnimationSchedulingTimer = null;
        hideAnimationSchedulingTimer = null;
    }

    //region [Interface] Animation

    public void animationDidStop(boolean finished) {
        // Only a stop that ran to completion starts the focus view's opacity animation; a
        // cancelled stop leaves it alone.
        if (finished) {
            focusView.startOpacityAnimating();
        }
    }

    public boolean availableAnimation() {
        // Always true, so every availableAnimation check in this class passes.
        return true;
    }

    public void beginOpacityAnimationWithDelay(float delay) {

        // Dropping pending timers first keeps an earlier opacity or hide schedule from firing on
        // top of this one.
        releaseAnimationSchedulingTimers();

        if (availableAnimation()) {
            // The float delay is in milliseconds and is truncated to a long, so 3000.0f waits 3000
            // ms before the posted task stops the focus animation and starts the dim.
            opacityAnimationSchedulingTimer = new Timer();
            opacityAnimationSchedulingTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            focusView.stopAnimating();
                            opacityAnimating();
                        }
                    });
                }
            }, (long) delay);
        }

    }

    public void hideAnimating() {

        releaseAnimationSchedulingTimers();

        // Fades from 0.4, the alpha that opacityAnimating ends at, down to 0 over 300 ms.
        Animator hideAnimation = JBAnimator.getObjectAnimator(JBGLCaptureFocusExposureView.this, JBAnimator.Property.ALPHA, 0.4f, 0.0f);
        hideAnimation.setDuration(300L);
        hideAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // onAnimationEnd also fires after cancel; a fade cancelled by a new show leaves
                // the view as it is.
                if (animation != fadeAnimator) {
                    return;
                }
                setVisibility(View.INVISIBLE);
                shown = false;
            }
        });
        fadeAnimator = hideAnimation;
        hideAnimation.start();
    }

    public void hideFocusExposureView() {
        // Hides at once without cancelling the timers or the running fade.
        setVisibility(View.INVISIBLE);
        shown = false;
    }

    public void opacityAnimating() {

        releaseAnimationSchedulingTimers();

        // A disabled view skips the dim, so no hide is scheduled either.
        if (isEnabled()) {
            setVisibility(View.VISIBLE);

            // Dims from 0.7 to 0.4 over 300 ms, and when this animator ends as the current one, a
            // hide follows 1200 ms later. For a non-animated show, the whole run is 3000 + 300 +
            // 1200 + 300 ms, about 4800 ms until the view is invisible.
            Animator opacityAnimation = JBAnimator.getObjectAnimator(JBGLCaptureFocusExposureView.this, JBAnimator.Property.ALPHA, 0.7f, 0.4f);
            opacityAnimation.setDuration(300L);
            opacityAnimation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    if (animation != fadeAnimator) {
                        return;
                    }

                    // A locked focus stays on screen at alpha 0.4 with no hide scheduled.
                    if (!focusView.locked) {

                        releaseHideAnimationTimer();

                        if (availableAnimation()) {
                            hideAnimationSchedulingTimer = new Timer();
                            hideAnimationSchedulingTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    post(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideAnimating();
                                        }
                                    });
                                }
                            }, 1200L);
                        }
                    }
                }
            });
            fadeAnimator = opacityAnimation;
            opacityAnimation.start();
        }
    }

    private void cancelFadeAnimation() {
        if (fadeAnimator != null) {
            Animator animator = fadeAnimator;
            // The field is cleared before cancel because cancel triggers onAnimationEnd. With
            // fadeAnimator already null, the listener's identity check returns early instead of
            // hiding the view or scheduling a hide.
            fadeAnimator = null;
            animator.cancel();
        }
    }

    public void releaseAnimationSchedulingTimers() {
        releaseOpacityAnimationTimer();
        releaseHideAnimationTimer();
    }

    public void releaseHideAnimationTimer() {
        if (hideAnimationSchedulingTimer != null) {
            // Cancelling discards the queued task so it never fires; nulling the field lets the
            // null check skip this timer on the next release.
            hideAnimationSchedulingTimer.cancel();
            hideAnimationSchedulingTimer.purge();
            hideAnimationSchedulingTimer = null;
        }
    }

    public void releaseOpacityAnimationTimer() {
        if (opacityAnimationSchedulingTimer != null) {
            opacityAnimationSchedulingTimer.cancel();
            opacityAnimationSchedulingTimer.purge();
            opacityAnimationSchedulingTimer = null;
        }
    }

    public void restoreFocusViewTransformAndShowExposureViewWithAnimated(boolean animated) {

        // Both this view's scale set and the focus view's own animations are stopped so the
        // scale-back below does not compete with them.
        stopAnimating();
        focusView.stopAnimating();

        // Scales from the focus view's current scale back to 1.0, for example from the 1.5 left by
        // an animated show. A duration of 0 applies the end value at once.
        Animator animator = JBAnimator.getObjectAnimator(focusView,
                new PropertyValuesHolder[]{PropertyValuesHolder.ofFloat("scaleX", focusView.getScaleX(), 1.0f),
                PropertyValuesHolder.ofFloat("scaleY", focusView.getScaleY(), 1.0f)});

        if (animated) {
            animator.setDuration(300L);
        } else {
            animator.setDuration(0L);
        }

        animatorSet = new AnimatorSet();
        animatorSet.play(animator);
        animatorSet.start();
    }

    public void setFocusExposureViewImagesWithLocked(boolean locked) {
        focusView.setImageWithLocked(locked);
    }

    public void setFocusExposureViewLock(boolean locked) {
        focusView.setLocked(locked);
    }

    public void showFocusExposureViewWithPoint(JBPoint<Float> point, boolean animated) {

        focusView.setViewPosition(point.x, point.y);

        // Either branch passes false, so every show leaves the focus view unlocked.
        if (animated) {
            focusView.setLocked(false);
        } else {
            focusView.setLocked(animated);
        }

        cacheInterestPoint = point;

        if (isEnabled()) {

            // Stopping the running fade first keeps its end listener from hiding the view, or
            // scheduling a hide, right after this show.
            cancelFadeAnimation();

            focusView.setAlpha(1.0f);
            setAlpha(1.0f);

            focusView.setVisibility(View.VISIBLE);
            setVisibility(View.VISIBLE);

            if (animated) {
                // Animated mode only jumps the focus view to 1.5 within 10 ms and schedules no
                // fade. The scale-back to 1.0 shown in this class is in
                // restoreFocusViewTransformAndShowExposureViewWithAnimated.
                Animator animator = JBAnimator.getObjectAnimator(focusView,
                        new PropertyValuesHolder[]{PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.5f),
                        PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.5f)});
                animator.setDuration(10L);
                animator.start();
            }

            else {
                // Non-animated mode shrinks the focus view from 1.5 to 1.0 and starts the 3000 ms
                // countdown to the dim.
                focusView.startTransformAnimating();
                beginOpacityAnimationWithDelay(3000.0f);
            }

            shown = true;

        }
    }

    public void stopAnimating() {
        if (animatorSet != null) {
            // The set is cancelled and stripped of listeners but kept in the field, so a later
            // call cancels it again.
            animatorSet.cancel();
            animatorSet.removeAllListeners();
        }
    }

    //endregion
}
