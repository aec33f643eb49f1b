/*
 * Draws a tap-to-focus marker and runs its show, dim and hide sequence.
 * showFocusExposureViewWithPoint moves the child focus view to the point, makes both views fully
 * opaque and visible, and for an unlocked tap starts the child's scale animation and schedules a
 * dimming step 3000 ms later. opacityAnimating fades this view from 0.7 to 0.4 alpha, and, if the
 * child is not locked, schedules hideAnimating 1200 ms later, which fades to 0 and makes the view
 * invisible. Each step first releases both pending timers and cancels the running fade, so a new
 * tap restarts the whole sequence.
 */
package com.pelratec.glio.capture.ui.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.widget.RelativeLayout;

import com.privodex.GlobalAnimator;
import com.privodex.ag.geometry.AGPointF;

import java.util.Timer;
import java.util.TimerTask;

public class GLIOCaptureFocusExposureView extends RelativeLayout {


    private AGPointF cacheInterestPoint;

    //  Animation
    private AnimatorSet animatorSet;
    /**
     * The one fade currently running on this view's alpha, kept so that the next step can cancel
     * it before starting its own.
     */
    private Animator alphaAnimator;
    private Timer opacityAnimationSchedulingTimer;
    private Timer hideAnimationSchedulingTimer;
    public GLIOCaptureLockableFocusView focusView;
    /**
     * Set to true only by a show while the view is enabled; set back to false by either hide path.
     */
    public boolean shown = false;

    public GLIOCaptureFocusExposureView(Context context) {
        super(context);
        initContents(context);
    }

    private void initContents(Context context) {

        this.focusView = new GLIOCaptureLockableFocusView(context);
        addView(this.focusView);

        // No timers are created here. A cancelled Timer cannot schedule again, so every
        // scheduling path makes a fresh one.
        this.opacityAnimationSchedulingTimer = null;
        this.hideAnimationSchedulingTimer = null;
    }

    /**
     * Restarts the child's opacity animation, but only when the finished flag is true.
     */
    public void animationDidStop(boolean isFinished) {
        if (isFinished) {
            this.focusView.startOpacityAnimating();
        }
    }

    /**
     * Gates every timer-scheduling path; it returns true here, so scheduling is never skipped.
     */
    public boolean availableAnimation() {
        return true;
    }

    /**
     * The delay is in milliseconds and is cast to long, so 3000.0f schedules the step 3 s ahead.
     * Releasing both timers first cancels a pending dim or hide from an earlier tap.
     */
    public void beginOpacityAnimationWithDelay(float delay) {
        releaseAnimationSchedulingTimers();

        if (availableAnimation()) {
            opacityAnimationSchedulingTimer = new Timer();
            opacityAnimationSchedulingTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the Timer's own background thread, but views and animators
                    // must be driven on the UI thread, so the work is posted to this view's queue.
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

    /**
     * The fade starts at 0.4, the alpha that opacityAnimating leaves behind, so there is no
     * visible jump.
     */
    public void hideAnimating() {
        releaseAnimationSchedulingTimers();
        cancelAlphaAnimator();

        // Alpha goes from 0.4 to 0, then the end listener marks the view invisible and not shown.
        Animator animator = GlobalAnimator.getObjectAnimator(this, GlobalAnimator.Property.ALPHA, 0.4f, 0);
        animator.setDuration(300);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                setVisibility(INVISIBLE);
                shown = false;
            }
        });
        alphaAnimator = animator;
        animator.start();
    }

    /**
     * Hides at once, with no fade.
     */
    public void hideFocusExposureView() {
        setVisibility(INVISIBLE);
        shown = false;
    }

    private void cancelAlphaAnimator() {
        if (alphaAnimator != null) {
            // Android's cancel() still calls onAnimationEnd, so the listeners are removed first;
            // otherwise a cancelled hide fade would make a freshly shown view invisible.
            alphaAnimator.removeAllListeners();
            alphaAnimator.cancel();
            alphaAnimator = null;
        }
    }

    /**
     * If the view is disabled, this only clears the timers and the fade and shows nothing.
     */
    public void opacityAnimating() {
        releaseAnimationSchedulingTimers();
        cancelAlphaAnimator();

        if (isEnabled()) {
            setVisibility(VISIBLE);
            Animator animator = GlobalAnimator.getObjectAnimator(this, GlobalAnimator.Property.ALPHA, 0.7f, 0.4f);
            animator.setDuration(300);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    // A locked marker is never scheduled to hide, so it stays visible at 0.4
                    // alpha.
                    if (!focusView.locked) {
                        // Clears any earlier hide timer, so only one hide is ever pending.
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
                            }, 1200);
                        }
                    }
                }
            });
            alphaAnimator = animator;
            animator.start();
        }
    }

    public void releaseAnimationSchedulingTimers() {
        releaseOpacityAnimationTimer();
        releaseHideAnimationTimer();
    }

    public void releaseHideAnimationTimer() {
        if (hideAnimationSchedulingTimer != null) {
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

    /**
     * Stops this view's transform set and the child's animations, then scales the child from its
     * current scale back to 1.0. A duration of 0 applies the result at once.
     */
    public void restoreFocusViewTransformAndShowExposureViewWithAnimated(boolean animated) {
        stopAnimating();
        this.focusView.stopAnimating();

        Animator transformAnimator = GlobalAnimator.getObjectAnimator(this.focusView,
                new PropertyValuesHolder[]{PropertyValuesHolder.ofFloat("scaleX", this.focusView.getScaleX(), 1.0f),
                PropertyValuesHolder.ofFloat("scaleY", this.focusView.getScaleY(), 1.0f)});

        if (animated) {
            transformAnimator.setDuration(300);
        } else {
            transformAnimator.setDuration(0);
        }

        // Kept in animatorSet so that stopAnimating can cancel it.
        animatorSet = new AnimatorSet();
        animatorSet.play(transformAnimator);
        animatorSet.start();
    }

    public void setFocusExposureViewImagesWithLocked(boolean isLocked) {
        this.focusView.setImageWithLocked(isLocked);
    }

    public void setFocusExposureViewLock(boolean isLocked) {
        this.focusView.setLocked(isLocked);
    }

    public void showFocusExposureViewWithPoint(AGPointF interestPoint, boolean isLocked) {
        this.focusView.setViewPosition(interestPoint.x, interestPoint.y);
        if (isLocked) {
            this.focusView.setLocked(!isLocked);
        } else {
            this.focusView.setLocked(isLocked);
        }

        this.cacheInterestPoint = interestPoint;
        // Cancels a running fade before the alpha is reset; otherwise that fade's end callback
        // could hide the view that is being shown.
        cancelAlphaAnimator();

        // A disabled view still gets its child moved, but nothing is made visible and shown keeps
        // its old value.
        if (isEnabled()) {
            // Earlier fades leave alpha at 0.4 or 0, so both views are reset to fully opaque.
            this.focusView.setAlpha(1.0f);
            setAlpha(1.0f);
            this.focusView.setVisibility(VISIBLE);
            setVisibility(VISIBLE);

            // The locked case snaps the child to 1.5x scale in 10 ms and schedules no dimming, so
            // it stays fully opaque.
            if (isLocked) {
                Animator transformAnimator = GlobalAnimator.getObjectAnimator(this.focusView,
                        new PropertyValuesHolder[]{PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.5f),
                        PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.5f)});
                transformAnimator.setDuration(10);
                transformAnimator.start();
            } else {
                this.focusView.startTransformAnimating();
                beginOpacityAnimationWithDelay(3000);
            }

            shown = true;
        }
    }

    /**
     * Cancels only the transform set from the restore path; the alpha fade and the timers keep
     * running.
     */
    public void stopAnimating() {
        if (this.animatorSet != null) {
            this.animatorSet.cancel();
            this.animatorSet.removeAllListeners();
        }
    }
}
