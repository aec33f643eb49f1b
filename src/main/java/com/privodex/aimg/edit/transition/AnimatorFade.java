/*
 * Extends the platform fade so that extra animators play together with it in one AnimatorSet.
 * "Start" animators run when a view ends up VISIBLE. "End" animators run when it ends up not
 * visible or has no end values at all. Adding animators, or changing the transition's duration or
 * interpolator, copies the current setting onto every extra animator, so they stay timed with the
 * fade.
 */
package com.privodex.aimg.edit.transition;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;
import android.transition.Fade;
import android.transition.Transition;
import android.transition.TransitionValues;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class AnimatorFade extends Fade {

    private static final String TAG = "ExitTransition";

    /**
     * Key for the view's visibility in TransitionValues, the same key the platform Visibility
     * transition records.
     */
    static final String PROPNAME_VISIBILITY = "android:visibility:visibility";

    /**
     * Filled by addStartAnimators and created empty by init(), which the constructor calls.
     */
    private List<Animator> startAnimators;
    private List<Animator> endAnimators;

    public AnimatorFade() {
        super();
        init();
    }

    public void addEndAnimators(List<Animator> animators) {
        endAnimators.addAll(animators);
        refreshAnimatorsAll();
    }

    public void addStartAnimators(List<Animator> animators) {
        startAnimators.addAll(animators);
        refreshAnimatorsAll();
    }

    @Override
    public Animator createAnimator (ViewGroup sceneRoot, TransitionValues startValues, TransitionValues endValues) {

        AnimatorSet animatorSet = new AnimatorSet();
        List<Animator> animators = new ArrayList<>();

        // Without end values the view is leaving the scene. Without a visibility value, only the
        // fade itself runs.
        if (endValues == null) {
            animators.addAll(endAnimators);
        } else if(endValues.values.get(PROPNAME_VISIBILITY) != null) {
            // The stored value is a boxed Integer, so it is cast before being compared with
            // View.VISIBLE.
            if ((int) endValues.values.get(PROPNAME_VISIBILITY) == View.VISIBLE) {
                animators.addAll(startAnimators);
            } else {
                animators.addAll(endAnimators);
            }
        }

        // The fade's own animator always joins the set, whichever extra animators were chosen
        // above.
        animators.add(super.createAnimator(sceneRoot, startValues, endValues));

        animatorSet.playTogether(animators);

        return animatorSet;
    }

    /**
     * Must run before any add or refresh call, because both lists are dereferenced there.
     */
    public void init() {
        startAnimators = new ArrayList<>();
        endAnimators = new ArrayList<>();
    }

    public void refreshAnimatorsAll() {
        refreshAnimatorsDuration();
        refreshAnimatorsInterpolator();
    }

    public void refreshAnimatorsDuration() {
        // getDuration() returns -1 while no duration is set, and then the animators keep their own
        // durations.
        long duration = getDuration();
        if (duration != -1) {
            for (Animator animator : startAnimators) animator.setDuration(duration);
            for (Animator animator : endAnimators) animator.setDuration(duration);
        }
    }

    public void refreshAnimatorsInterpolator() {
        // While no interpolator is set, the animators keep their own interpolators.
        TimeInterpolator interpolator = getInterpolator();
        if (interpolator != null) {
            for (Animator animator : startAnimators) animator.setInterpolator(interpolator);
            for (Animator animator : endAnimators) animator.setInterpolator(interpolator);
        }
    }

    @Override
    public Transition setDuration(long duration) {
        // The super call goes first so that getDuration() already reports the new value when the
        // animators are refreshed.
        Transition transition = super.setDuration(duration);
        refreshAnimatorsDuration();

        return transition;
    }

    @Override
    public Transition setInterpolator(TimeInterpolator interpolator) {
        Transition transition = super.setInterpolator(interpolator);
        refreshAnimatorsInterpolator();
        return transition;
    }

}
