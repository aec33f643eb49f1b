/*
 * Builds and runs Android property animations for views from lists of PropertyValuesHolder values.
 * Callers either fill holders through a callback, which animateView and animateViews turn into
 * ObjectAnimators with duration, delay, interpolator and start and complete notifications, or use
 * the factory helpers that compute scale, rotation and translation holders from points, rectangles
 * and view positions. Every interpolator comes from one table indexed by a curve type and an ease
 * type. The one-argument setAnimatorInterpolator applies the class-wide current pair and then
 * resets it to the default pair, so an override of the current pair lasts for a single animator.
 * An optional listener moves animated views onto hardware layers for the run and puts them back
 * when it finishes.
 */
package com.privodex;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.core.view.animation.PathInterpolatorCompat;

import com.privodex.util.PositionUtil;

import java.util.ArrayList;
import java.util.List;

public class GlobalAnimator {

    /**
     * Log tag, used only when getViewToViewHolder is given views with different parents.
     */
    private static final String TAG = "GlobalAnimator";

    //
    // Property
    //
    public static enum Property {
        /**
         * Animatable properties; the framework finds the setter on the target by the name asString
         * returns, so the target must have that setter.
         */
        TRANSLATION_X, TRANSLATION_Y, ALPHA, ROTATION, ROTATION_X, ROTATION_Y, SCALE_X, SCALE_Y, SCROLL_X, SCROLL_Y, PROGRESS;

        /**
         * Returns the camel-case name that ObjectAnimator turns into a setter by reflection, e.g.
         * SCALE_X gives "scaleX" and so calls setScaleX on the target.
         */
        public String asString() {
            switch (this) {
                case TRANSLATION_X:
                    return "translationX";
                case TRANSLATION_Y:
                    return "translationY";
                case ALPHA:
                    return "alpha";
                case ROTATION:
                    return "rotation";
                case ROTATION_X:
                    return "rotationX";
                case ROTATION_Y:
                    return "rotationY";
                case SCALE_X:
                    return "scaleX";
                case SCALE_Y:
                    return "scaleY";
                case SCROLL_X:
                    return "scrollX";
                case SCROLL_Y:
                    return "scrollY";
                case PROGRESS:
                    return "progress";
                default:
                    return "";
            }
        }

        /**
         * Inverse of asString with exact, case-sensitive matching: "scaleX" gives SCALE_X, while
         * "ScaleX" or any unknown name gives null. A null argument throws NullPointerException
         * because equals is called on it.
         */
        public static Property fromString(String property) {
            if (property.equals("translationX")) {
                return TRANSLATION_X;
            } else if (property.equals("translationY")) {
                return TRANSLATION_Y;
            } else if (property.equals("alpha")) {
                return ALPHA;
            } else if (property.equals("rotation")) {
                return ROTATION;
            } else if (property.equals("rotationX")) {
                return ROTATION_X;
            } else if (property.equals("rotationY")) {
                return ROTATION_Y;
            } else if (property.equals("scaleX")) {
                return SCALE_X;
            } else if (property.equals("scaleY")) {
                return SCALE_Y;
            } else if (property.equals("scrollX")) {
                return SCROLL_X;
            } else if (property.equals("scrollY")) {
                return SCROLL_Y;
            } else if (property.equals("progress")) {
                return PROGRESS;
            }
            return null;
        }
    }

    //
    // ScaleType
    //
    public enum ScaleType {
        /**
         * Tells changeRectToRect how to reshape the target rectangle before holders are computed.
         * FILL leaves the target as it is, so width and height scale independently. FIT_HEIGHT
         * keeps the target height and FIT_WIDTH keeps the target width, with the other side set
         * from the source aspect ratio. FIT_ALL_SMALL and FIT_ALL_LARGE pick one of those two by
         * comparing aspect ratios.
         */
        FILL, FIT_HEIGHT, FIT_WIDTH, FIT_ALL_SMALL, FIT_ALL_LARGE,
    }

    //
    // Interpolator
    //
    public static class Interpolator {

        /**
         * Families of easing curves. Each family except Linear owns three entries in the
         * interpolator table, in the order in, out, in-out.
         */
        public static enum CurveType {
            Sine, Quad, Cubic, Quart, Quint, Expo, Circle, Back, Linear;

            /**
             * Row number used by Interpolator.get. Linear reaches the final return and gives 8,
             * whose indexes 24 to 26 lie past the 24 table entries, so get selects LINEAR for it.
             */
            public int asInt() {
                if (this == Sine)
                    return 0;
                else if (this == Quad)
                    return 1;
                else if (this == Cubic)
                    return 2;
                else if (this == Quart)
                    return 3;
                else if (this == Quint)
                    return 4;
                else if (this == Expo)
                    return 5;
                else if (this == Circle)
                    return 6;
                else if (this == Back)
                    return 7;
                return 8;
            }
        }

        /**
         * Column within a curve's group of three in the interpolator table.
         */
        public static enum EaseType {
            EaseIn, EaseOut, EaseInOut, None;

            /**
             * None shares 0 with EaseIn, so None with Quad selects EASE_IN_QUAD rather than a
             * linear curve; only CurveType.Linear leads to LINEAR.
             */
            public int asInt() {
                if (this == EaseIn)
                    return 0;
                else if (this == EaseOut)
                    return 1;
                else if (this == EaseInOut)
                    return 2;
                return 0;
            }
        }

        // cubic-bezier(x1, y1, x2, y2)
        private static final android.view.animation.Interpolator EASE_IN_SINE = PathInterpolatorCompat.create(0.47f, 0, 0.745f, 0.715f);
        private static final android.view.animation.Interpolator EASE_OUT_SINE = PathInterpolatorCompat.create(0.39f, 0.575f, 0.565f, 1);
        private static final android.view.animation.Interpolator EASE_IN_OUT_SINE = PathInterpolatorCompat.create(0.445f, 0.05f, 0.55f, 0.95f);

        /**
         * Each family adds its in, out and in-out curves in that order, which matches the column
         * numbers from EaseType.asInt.
         */
        private static final android.view.animation.Interpolator EASE_IN_QUAD = PathInterpolatorCompat.create(0.55f, 0.085f, 0.68f, 0.53f);
        private static final android.view.animation.Interpolator EASE_OUT_QUAD = PathInterpolatorCompat.create(0.25f, 0.46f, 0.45f, 0.94f);
        private static final android.view.animation.Interpolator EASE_IN_OUT_QUAD = PathInterpolatorCompat.create(0.455f, 0.03f, 0.515f, 0.955f);

        private static final android.view.animation.Interpolator EASE_IN_CUBIC = PathInterpolatorCompat.create(0.55f, 0.055f, 0.675f, 0.19f);
        private static final android.view.animation.Interpolator EASE_OUT_CUBIC = PathInterpolatorCompat.create(0.215f, 0.61f, 0.355f, 1);
        private static final android.view.animation.Interpolator EASE_IN_OUT_CUBIC = PathInterpolatorCompat.create(0.645f, 0.045f, 0.355f, 1);

        private static final android.view.animation.Interpolator EASE_IN_QUART = PathInterpolatorCompat.create(0.895f, 0.03f, 0.685f, 0.22f);
        private static final android.view.animation.Interpolator EASE_OUT_QUART = PathInterpolatorCompat.create(0.165f, 0.84f, 0.44f, 1);
        private static final android.view.animation.Interpolator EASE_IN_OUT_QUART = PathInterpolatorCompat.create(0.77f, 0, 0.175f, 1);

        private static final android.view.animation.Interpolator EASE_IN_QUINT = PathInterpolatorCompat.create(0.755f, 0.05f, 0.855f, 0.06f);
        private static final android.view.animation.Interpolator EASE_OUT_QUINT = PathInterpolatorCompat.create(0.23f, 1, 0.32f, 1);
        private static final android.view.animation.Interpolator EASE_IN_OUT_QUINT = PathInterpolatorCompat.create(0.86f, 0, 0.07f, 1);

        private static final android.view.animation.Interpolator EASE_IN_EXPO = PathInterpolatorCompat.create(0.95f, 0.05f, 0.795f, 0.035f);
        private static final android.view.animation.Interpolator EASE_OUT_EXPO = PathInterpolatorCompat.create(0.19f, 1, 0.22f, 1);
        private static final android.view.animation.Interpolator EASE_IN_OUT_EXPO = PathInterpolatorCompat.create(1, 0, 0, 1);

        private static final android.view.animation.Interpolator EASE_IN_CIRC = PathInterpolatorCompat.create(0.6f, 0.04f, 0.98f, 0.335f);
        private static final android.view.animation.Interpolator EASE_OUT_CIRC = PathInterpolatorCompat.create(0.075f, 0.82f, 0.165f, 1);
        private static final android.view.animation.Interpolator EASE_IN_OUT_CIRC = PathInterpolatorCompat.create(0.785f, 0.135f, 0.15f, 0.86f);

        /**
         * The Back curves have control-point y values below 0 or above 1, so the interpolated
         * fraction dips under 0 or passes 1 and the animated property goes past its start or end
         * value.
         */
        private static final android.view.animation.Interpolator EASE_IN_BACK = PathInterpolatorCompat.create(0.6f, -0.28f, 0.735f, 0.045f);
        private static final android.view.animation.Interpolator EASE_OUT_BACK = PathInterpolatorCompat.create(0.175f, 0.885f, 0.32f, 1.275f);
        private static final android.view.animation.Interpolator EASE_IN_OUT_BACK = PathInterpolatorCompat.create(0.68f, -0.55f, 0.265f, 1.55f);

        /**
         * Fallback for any index past the table, which is how CurveType.Linear is served; it is
         * never added to staticInterpolators.
         */
        private static final android.view.animation.Interpolator LINEAR = new LinearInterpolator();

        /**
         * Flag that makes get fill staticInterpolators only once; the list is never cleared, so
         * later calls just index into it.
         */
        private static Boolean staticInterpolatorsInitialized = false;

        /**
         * Holds the 24 eased curves in curve-major order, so index = 3 * curve row + ease column.
         */
        private static final ArrayList<android.view.animation.Interpolator> staticInterpolators = new ArrayList<android.view.animation.Interpolator>();

        // 3         6            9           12            15            18          21              24  25
        // sine, quad, cubic, quart, quint, expo, circ, back, linear
        public static android.view.animation.Interpolator get(EaseType easeType, CurveType curveType) {
            // Fills the table on first use. The order of these adds must match CurveType.asInt and
            // EaseType.asInt, or get hands back a different curve from the one asked for.
            synchronized (staticInterpolatorsInitialized) {
                if (!staticInterpolatorsInitialized) {
                    staticInterpolators.add(EASE_IN_SINE);
                    staticInterpolators.add(EASE_OUT_SINE);
                    staticInterpolators.add(EASE_IN_OUT_SINE);

                    staticInterpolators.add(EASE_IN_QUAD);
                    staticInterpolators.add(EASE_OUT_QUAD);
                    staticInterpolators.add(EASE_IN_OUT_QUAD);

                    staticInterpolators.add(EASE_IN_CUBIC);
                    staticInterpolators.add(EASE_OUT_CUBIC);
                    staticInterpolators.add(EASE_IN_OUT_CUBIC);

                    staticInterpolators.add(EASE_IN_QUART);
                    staticInterpolators.add(EASE_OUT_QUART);
                    staticInterpolators.add(EASE_IN_OUT_QUART);

                    staticInterpolators.add(EASE_IN_QUINT);
                    staticInterpolators.add(EASE_OUT_QUINT);
                    staticInterpolators.add(EASE_IN_OUT_QUINT);

                    staticInterpolators.add(EASE_IN_EXPO);
                    staticInterpolators.add(EASE_OUT_EXPO);
                    staticInterpolators.add(EASE_IN_OUT_EXPO);

                    staticInterpolators.add(EASE_IN_CIRC);
                    staticInterpolators.add(EASE_OUT_CIRC);
                    staticInterpolators.add(EASE_IN_OUT_CIRC);

                    staticInterpolators.add(EASE_IN_BACK);
                    staticInterpolators.add(EASE_OUT_BACK);
                    staticInterpolators.add(EASE_IN_OUT_BACK);

                    staticInterpolatorsInitialized = true;
                }
            }

            // Cubic with EaseOut gives 3 * 2 + 1 = 7, which is EASE_OUT_CUBIC. The defaults Quad
            // and EaseInOut give 3 * 1 + 2 = 5, which is EASE_IN_OUT_QUAD. A null type throws
            // NullPointerException here.
            int valuesIndex = 3 * curveType.asInt() + easeType.asInt();

            // Linear gives 24, 25 or 26, none below the size of 24, so the shared
            // LinearInterpolator is returned.
            if (valuesIndex < staticInterpolators.size())
                return staticInterpolators.get(valuesIndex);
            else
                return LINEAR;
        }
    }

    //
    // ViewValuesHolder
    //
    public static class ViewValuesHolder {

        /**
         * Target of the ObjectAnimator that animateViews and animateViewsSequentially build from
         * this holder.
         */
        private View view;
        /**
         * Holders for every property of view; all go into one ObjectAnimator and so share its
         * timing.
         */
        private List<PropertyValuesHolder> valuesHolderList;

        /**
         * Private so that instances come only from get, which refuses a null view and empty input.
         */
        private ViewValuesHolder() {
            valuesHolderList = new ArrayList<PropertyValuesHolder>();
        }

        /**
         * Returns null when view is null, or when both valuesList and inputHolders are null or
         * empty. Otherwise it copies the list entries first and then the varargs into a fresh
         * list, so later changes to valuesList do not reach the holder, though the
         * PropertyValuesHolder objects themselves are shared. Callers that add the result to the
         * AnimatorsCallback list must check for null, because animateViews calls
         * getValuesHolderList on every entry.
         */
        public static ViewValuesHolder get(View view, List<PropertyValuesHolder> valuesList, PropertyValuesHolder... inputHolders) {

            boolean hasValuesList = valuesList != null && valuesList.size() != 0;
            boolean hasInputHolders = inputHolders != null && inputHolders.length != 0;

            if (view == null || (!hasValuesList && !hasInputHolders)) {
                return null;
            }

            ViewValuesHolder holder = new ViewValuesHolder();
            holder.view = view;

            if (valuesList != null) {
                for (PropertyValuesHolder v : valuesList) {
                    holder.valuesHolderList.add(v);
                }
            }

            if (inputHolders != null) {
                for (PropertyValuesHolder v : inputHolders) {
                    holder.valuesHolderList.add(v);
                }
            }

            return holder;
        }

        /**
         * Varargs-only form that passes a null list, so at least one holder is needed for a
         * non-null result.
         */
        public static ViewValuesHolder get(View view, PropertyValuesHolder... inputHolders) {
            return get(view, null, inputHolders);
        }

        /**
         * Returns the internal list itself, so entries added to it before animateViews runs also
         * reach the animator.
         */
        public List<PropertyValuesHolder> getValuesHolderList() {
            return valuesHolderList;
        }

        public View getView() {
            return view;
        }
    }

    //
    // AnimatorCallbackBase
    //
    public static abstract class AnimatorCallbackBase {
        /**
         * Called from onAnimationStart of the animator or set built by animateView, animateViews
         * or animateViewsSequentially; it does nothing unless overridden.
         */
        public void animatorStart() {
        }

        ;

        /**
         * Called from onAnimationEnd. isCancel is true when onAnimationCancel ran earlier in the
         * same run. It runs before the completion Runnable.
         */
        public void animatorCompleted(boolean isCancel) {
        }

        ;
    }

    //
    // AnimatorCallback
    //
    public static abstract class AnimatorCallback extends AnimatorCallbackBase {
        /**
         * Receives an empty list to fill with the holders for view. animateView reads the list as
         * soon as this returns, so holders added later are ignored.
         */
        public abstract void animatorAnimateView(View view, List<PropertyValuesHolder> values);
    }

    //
    // AnimatorsCallback
    //
    public static abstract class AnimatorsCallback extends AnimatorCallbackBase {
        /**
         * Fill valuesHolders with one ViewValuesHolder per view, each of which becomes an
         * ObjectAnimator. Fill animators with animators you built yourself; they join the same set
         * after the view animators, and the per-child interpolator loop does not touch them.
         */
        public abstract void animatorsAnimateView(List<ViewValuesHolder> valuesHolders, List<Animator> animators);
    }

    //
    // AnimationListener
    //
    public static abstract class AnimationListener implements Animator.AnimatorListener {
        @Override
        public abstract void onAnimationStart(Animator animation);

        /**
         * Single hook for both endings, because onAnimationCancel and onAnimationEnd both forward
         * here. The framework reports an end after a cancel, so a cancelled run reaches this
         * method twice.
         */
        public abstract void onAnimationCompleted(Animator animation);

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            onAnimationCompleted(animation);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            onAnimationCompleted(animation);
        }
    };


    //
    // GlobalAnimator
    //
    private static Interpolator.CurveType defaultCurveType = Interpolator.CurveType.Quad;
    /**
     * Default pair, Quad with EaseInOut. Every overload without ease or curve arguments uses it,
     * and the one-argument setAnimatorInterpolator copies it back into the current pair after each
     * use.
     */
    private static Interpolator.EaseType defaultEaseType = Interpolator.EaseType.EaseInOut;

    /**
     * Current pair, a one-shot override read only by the one-argument setAnimatorInterpolator.
     * That method then restores the defaults, so setCurrentEaseType affects only the next animator
     * built that way.
     */
    private static Interpolator.CurveType currentCurveType = defaultCurveType;
    private static Interpolator.EaseType currentEaseType = defaultEaseType;

    /**
     * Switches the views now, at call time rather than when the animator starts. For a set it must
     * therefore run after the children are added. With an unstarted animator the views stay on
     * hardware layers until the animator later finishes.
     */
    public static void addAnimatorLayerTypeListener(final Animator animator) {

        // Shared by the switch and the restore, so that only views whose layer type this call
        // changed from NONE are put back. Views that already had a layer keep it.
        final List<View> views = new ArrayList<View>();

        changeAnimatorLayerType(animator, View.LAYER_TYPE_HARDWARE, views);

        // Restores the views on both a normal end and a cancel, since AnimationListener sends both
        // to onAnimationCompleted. Running the restore twice after a cancel only sets NONE again.
        animator.addListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationCompleted(Animator animation) {
                changeAnimatorLayerType(animator, views);
            }
        });
    }

    /**
     * Starts at once with the default ease and curve, no layer switching and no completion.
     * Duration and delay are in seconds.
     */
    public static Animator animateView(final View view, float durationSec, float starttimeSec, final AnimatorCallback callback) {
        return GlobalAnimator.animateView(view, durationSec, starttimeSec, true, false, defaultEaseType, defaultCurveType, callback, null);
    }

    /**
     * Same as above, with a completion Runnable that runs after callback.animatorCompleted.
     */
    public static Animator animateView(final View view, float durationSec, final float starttimeSec, final AnimatorCallback callback, Runnable completion) {
        return GlobalAnimator.animateView(view, durationSec, starttimeSec, true, false, defaultEaseType, defaultCurveType, callback, completion);
    }

    /**
     * Builds one ObjectAnimator for view from the holders the callback adds. It then sets the
     * explicit interpolator, the duration and the start delay, and wires callback and completion
     * to a listener. The animator is returned whether or not start is true, so callers can cancel
     * it or chain it.
     */
    public static Animator animateView(final View view, float durationSec, final float starttimeSec, boolean start, boolean useLayerType, Interpolator.EaseType easeType, Interpolator.CurveType curveType, final AnimatorCallback callback, final Runnable completion) {

        List<PropertyValuesHolder> inputValuesList = new ArrayList<PropertyValuesHolder>();

        // With a null callback the list stays empty and the animator gets no property values.
        if (callback != null) {
            callback.animatorAnimateView(view, inputValuesList);
        }

        PropertyValuesHolder[] inputValuesArray = new PropertyValuesHolder[inputValuesList.size()];

        inputValuesList.toArray(inputValuesArray);

        // false skips the one-argument interpolator call, so the pending current pair is left
        // alone and the explicit easeType and curveType set next take effect.
        Animator animator = GlobalAnimator.getObjectAnimator(view, false, inputValuesArray);

        setAnimatorInterpolator(animator, easeType, curveType);
        // Seconds become whole milliseconds by truncation: 0.25 gives 250, and 0.0004 gives 0.
        animator.setDuration((long) (durationSec * 1000f));
        animator.setStartDelay((long) (starttimeSec * 1000f));

        animator.addListener(new AnimatorListenerAdapter() {
            // Per-animator flag that is cleared on each start, so a restarted animator reports a
            // fresh cancel state.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Relies on the framework calling onAnimationEnd after onAnimationCancel, so a
                // cancelled run reports true here. The callback runs before completion.
                if (callback != null) {
                    callback.animatorCompleted(cancelled);
                }
                if (completion != null) {
                    completion.run();
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                cancelled = false;
                if (callback != null) {
                    callback.animatorStart();
                }
            }
        });

        // Layer switching happens here, before start, for the target view if its layer type is
        // NONE.
        if (useLayerType){
            GlobalAnimator.addAnimatorLayerTypeListener(animator);
        }

        // With start false the caller must start the animator; the animatorView overloads rely on
        // this.
        if (start) {
            animator.start();
        }
        return animator;
    }

    /**
     * Zero start delay, started at once.
     */
    public static Animator animateView(final View view, float durationSec, final AnimatorCallback callback) {
        return GlobalAnimator.animateView(view, durationSec, 0f, true, false, defaultEaseType, defaultCurveType, callback, null);
    }

    public static Animator animateView(final View view, float durationSec, final AnimatorCallback callback, final Runnable completion) {
        return GlobalAnimator.animateView(view, durationSec, 0f, true, false, defaultEaseType, defaultCurveType, callback, completion);
    }

    /**
     * animateViews overloads in seconds that start at once with the default ease and curve and no
     * layer switching.
     */
    public static Animator animateViews(float durationSec, float starttimeSec, final AnimatorsCallback callback) {
        return GlobalAnimator.animateViews(durationSec, starttimeSec, true, false, defaultEaseType, defaultCurveType, callback, null);
    }

    public static Animator animateViews(float durationSec, float starttimeSec, final AnimatorsCallback callback, Runnable completion) {
        return GlobalAnimator.animateViews(durationSec, starttimeSec, true, false, defaultEaseType, defaultCurveType, callback, completion);
    }

    /**
     * Builds one ObjectAnimator per ViewValuesHolder, adds the callback's own animators, and plays
     * them all together in an AnimatorSet that carries the duration, start delay and interpolator.
     * Callback and completion hang off the set, so they fire once for the group rather than once
     * per child.
     */
    public static Animator animateViews(float durationSec, float starttimeSec, boolean start, boolean useLayerType, Interpolator.EaseType easeType, Interpolator.CurveType curveType, final AnimatorsCallback callback, final Runnable completion) {

        List<ViewValuesHolder> viewValuesHolders = new ArrayList<ViewValuesHolder>();
        List<Animator> noViewAnimators = new ArrayList<Animator>();

        if (callback != null) {
            // Both lists start empty and the callback is the only source of children, so a null
            // callback produces an empty set.
            callback.animatorsAnimateView(viewValuesHolders, noViewAnimators);
        }

        AnimatorSet animatorSet = new AnimatorSet();

        animatorSet.setDuration((long) (durationSec * 1000f));
        animatorSet.setStartDelay((long) (starttimeSec * 1000f));
        setAnimatorInterpolator(animatorSet, easeType, curveType);

        List<Animator> animators = new ArrayList<Animator>();

        for (ViewValuesHolder viewValuesHolder : viewValuesHolders) {
            PropertyValuesHolder[] propertyValuesHolders = new PropertyValuesHolder[viewValuesHolder.getValuesHolderList().size()];

            viewValuesHolder.getValuesHolderList().toArray(propertyValuesHolders);

            // false followed by the explicit call below leaves the current pair unchanged and
            // gives each view animator the same curve as the set.
            ObjectAnimator animator = GlobalAnimator.getObjectAnimator(viewValuesHolder.getView(), false, propertyValuesHolders);

            setAnimatorInterpolator(animator, easeType, curveType);

            animators.add(animator);
        }

        // Animators supplied by the callback keep their own targets; changeAnimatorLayerType
        // changes layer types only for ObjectAnimators whose target is a View.
        for (Animator animator : noViewAnimators) {
            animators.add(animator);
        }

        // play
        animatorSet.playTogether(animators);

        // Same cancel bookkeeping as animateView, reported once for the whole set.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (callback != null) {
                    callback.animatorCompleted(cancelled);
                }
                if (completion != null) {
                    completion.run();
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                cancelled = false;
                if (callback != null) {
                    callback.animatorStart();
                }
            }
        });

        // Must come after playTogether, because changeAnimatorLayerType walks getChildAnimations
        // and would find no children before they are added.
        if (useLayerType){
            GlobalAnimator.addAnimatorLayerTypeListener(animatorSet);
        }

        if (start) {
            animatorSet.start();
        }

        return animatorSet;
    }

    /**
     * Seconds overloads with zero start delay, started at once.
     */
    public static Animator animateViews(float durationSec, final AnimatorsCallback callback) {
        return GlobalAnimator.animateViews(durationSec, 0f, true, false, defaultEaseType, defaultCurveType, callback, null);
    }

    public static Animator animateViews(float durationSec, final AnimatorsCallback callback, Runnable completion) {
        return GlobalAnimator.animateViews(durationSec, 0f, true, false, defaultEaseType, defaultCurveType, callback, completion);
    }

    /**
     * Millisecond overloads divide by 1000 and the main method multiplies back: 1500 ms becomes
     * 1.5 s and then 1500 ms again.
     */
    public static Animator animateViews(long durationMsec, long startTimeMsec, final AnimatorsCallback callback) {

        float durationSec = ((float) durationMsec) / 1000f;
        float startTimeSec = ((float) startTimeMsec) / 1000f;

        return GlobalAnimator.animateViews(durationSec, startTimeSec, true, false, defaultEaseType, defaultCurveType, callback, null);
    }

    public static Animator animateViews(long durationMsec, long startTimeMsec, final AnimatorsCallback callback, Runnable completion) {

        float durationSec = ((float) durationMsec) / 1000f;
        float startTimeSec = ((float) startTimeMsec) / 1000f;

        return GlobalAnimator.animateViews(durationSec, startTimeSec, true, false, defaultEaseType, defaultCurveType, callback, completion);
    }

    public static Animator animateViews(long durationMsec, final AnimatorsCallback callback) {
        float durationSec = ((float) durationMsec) / 1000f;
        return GlobalAnimator.animateViews(durationSec, 0f, true, false, defaultEaseType, defaultCurveType, callback, null);
    }

    public static Animator animateViews(long durationMsec, final AnimatorsCallback callback, Runnable completion) {
        float durationSec = ((float) durationMsec) / 1000f;
        return GlobalAnimator.animateViews(durationSec, 0f, true, false, defaultEaseType, defaultCurveType, callback, completion);
    }

    /**
     * The only started animateViews overload that takes an ease type; the curve stays the default.
     */
    public static Animator animateViews(long durationMsec, Interpolator.EaseType easeType, final AnimatorsCallback callback, Runnable completion) {
        float durationSec = ((float) durationMsec) / 1000f;
        return GlobalAnimator.animateViews(durationSec, 0f, true, false, easeType, defaultCurveType, callback, completion);
    }

    /**
     * Sequential run with the default ease and curve, started at once, without layer switching.
     */
    public static Animator animateViewsSequentially(final AnimatorsCallback callback, Runnable completion) {
        return GlobalAnimator.animateViewsSequentially(defaultEaseType, defaultCurveType, true, false, callback, completion);
    }

    /**
     * Assembled like animateViews, but the children run one after another in list order, view
     * animators first and then the callback's own animators. No duration or delay is set here, so
     * each child keeps its own timing; the ObjectAnimators built from ViewValuesHolders therefore
     * run for the framework default of 300 ms each.
     */
    public static Animator animateViewsSequentially(Interpolator.EaseType easeType, Interpolator.CurveType curveType, boolean start, boolean useLayerType, final AnimatorsCallback callback, final Runnable completion) {
        List<ViewValuesHolder> viewValuesHolders = new ArrayList<ViewValuesHolder>();
        List<Animator> noViewAnimators = new ArrayList<Animator>();

        if (callback != null) {
            callback.animatorsAnimateView(viewValuesHolders, noViewAnimators);
        }

        AnimatorSet animatorSet = new AnimatorSet();

        // The set's interpolator and each view animator's interpolator both come from the same
        // ease and curve.
        setAnimatorInterpolator(animatorSet, easeType, curveType);

        List<Animator> animators = new ArrayList<Animator>();

        for (ViewValuesHolder viewValuesHolder : viewValuesHolders) {
            PropertyValuesHolder[] propertyValuesHolders = new PropertyValuesHolder[viewValuesHolder.getValuesHolderList().size()];

            viewValuesHolder.getValuesHolderList().toArray(propertyValuesHolders);

            ObjectAnimator animator = GlobalAnimator.getObjectAnimator(viewValuesHolder.getView(), false, propertyValuesHolders);

            setAnimatorInterpolator(animator, easeType, curveType);

            animators.add(animator);
        }

        for (Animator animator : noViewAnimators) {
            animators.add(animator);
        }

        // play
        animatorSet.playSequentially(animators);

        // Completion fires once, after the last child in the sequence ends or after a cancel.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (callback != null) {
                    callback.animatorCompleted(cancelled);
                }
                if (completion != null) {
                    completion.run();
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                cancelled = false;
                if (callback != null) {
                    callback.animatorStart();
                }
            }
        });

        // After playSequentially, so the child animators exist when their targets are switched.
        if (useLayerType){
            GlobalAnimator.addAnimatorLayerTypeListener(animatorSet);
        }

        if (start) {
            animatorSet.start();
        }

        return animatorSet;
    }

    /**
     * The animator* overloads mirror the animate* ones with start false: they build and wire the
     * animator but leave starting to the caller.
     */
    public static Animator animatorView(final View view, float durationSec, float starttimeSec, final AnimatorCallback callback) {
        return GlobalAnimator.animateView(view, durationSec, starttimeSec, false, false, defaultEaseType, defaultCurveType, callback, null);
    }

    public static Animator animatorView(final View view, float durationSec, float starttimeSec, final AnimatorCallback callback, Runnable completion) {
        return GlobalAnimator.animateView(view, durationSec, starttimeSec, false, false, defaultEaseType, defaultCurveType, callback, completion);
    }

    public static Animator animatorView(final View view, float durationSec, final AnimatorCallback callback) {
        return GlobalAnimator.animateView(view, durationSec, 0f, false, false, defaultEaseType, defaultCurveType, callback, null);
    }

    public static Animator animatorView(final View view, float durationSec, final AnimatorCallback callback, Runnable completion) {
        return GlobalAnimator.animateView(view, durationSec, 0f, false, false, defaultEaseType, defaultCurveType, callback, completion);
    }

    /**
     * Unstarted versions of the seconds-based animateViews overloads.
     */
    public static Animator animatorViews(float durationSec, float starttimeSec, final AnimatorsCallback callback) {
        return GlobalAnimator.animateViews(durationSec, starttimeSec, false, false, defaultEaseType, defaultCurveType, callback, null);
    }

    public static Animator animatorViews(float durationSec, float starttimeSec, final AnimatorsCallback callback, Runnable completion) {
        return GlobalAnimator.animateViews(durationSec, starttimeSec, false, false, defaultEaseType, defaultCurveType, callback, completion);
    }

    public static Animator animatorViews(float durationSec, final AnimatorsCallback callback) {
        return GlobalAnimator.animateViews(durationSec, 0f, false, false, defaultEaseType, defaultCurveType, callback, null);
    }

    public static Animator animatorViews(float durationSec, final AnimatorsCallback callback, Runnable completion) {
        return GlobalAnimator.animateViews(durationSec, 0f, false, false, defaultEaseType, defaultCurveType, callback, completion);
    }

    /**
     * Unstarted millisecond versions; the values are converted to seconds and back exactly as in
     * the started ones.
     */
    public static Animator animatorViews(long durationMsec, long startTimeMsec, final AnimatorsCallback callback) {
        float durationSec = ((float) durationMsec) / 1000f;
        float startTimeSec = ((float) startTimeMsec) / 1000f;

        return GlobalAnimator.animateViews(durationSec, startTimeSec, false, false, defaultEaseType, defaultCurveType, callback, null);
    }

    public static Animator animatorViews(long durationMsec, long startTimeMsec, final AnimatorsCallback callback, Runnable completion) {
        float durationSec = ((float) durationMsec) / 1000f;
        float startTimeSec = ((float) startTimeMsec) / 1000f;

        return GlobalAnimator.animateViews(durationSec, startTimeSec, false, false, defaultEaseType, defaultCurveType, callback, completion);
    }

    public static Animator animatorViews(long durationMsec, final AnimatorsCallback callback) {
        float durationSec = ((float) durationMsec) / 1000f;
        return GlobalAnimator.animateViews(durationSec, 0f, false, false, defaultEaseType, defaultCurveType, callback, null);
    }

    public static Animator animatorViews(long durationMsec, final AnimatorsCallback callback, Runnable completion) {
        float durationSec = ((float) durationMsec) / 1000f;
        return GlobalAnimator.animateViews(durationSec, 0f, false, false, defaultEaseType, defaultCurveType, callback, completion);
    }

    /**
     * Unstarted counterpart of the overload that takes an ease type with the default curve.
     */
    public static Animator animatorViews(long durationMsec, Interpolator.EaseType easeType, final AnimatorsCallback callback, Runnable completion) {
        float durationSec = ((float) durationMsec) / 1000f;
        return GlobalAnimator.animateViews(durationSec, 0f, false, false, easeType, defaultCurveType, callback, completion);
    }

    /**
     * Unstarted sequential run with the default ease and curve.
     */
    public static Animator animatorViewsSequentially(final AnimatorsCallback callback, Runnable completion) {
        return GlobalAnimator.animateViewsSequentially(defaultEaseType, defaultCurveType, false, false, callback, completion);
    }

    /**
     * Walks sets recursively. For each ObjectAnimator whose target is a View with layer type NONE,
     * it applies layerType and records the view. A view targeted by several children is switched
     * and recorded once, since after the first switch its type is no longer NONE.
     */
    private static void changeAnimatorLayerType(final Animator animator, int layerType, List<View> targetViews) {
        if (animator instanceof AnimatorSet) {
            for (Animator childAnimator : ((AnimatorSet) animator).getChildAnimations()) {
                changeAnimatorLayerType(childAnimator, layerType, targetViews);
            }
        } else if (animator instanceof ObjectAnimator) {
            ObjectAnimator objectAnimator = (ObjectAnimator) animator;
            if (objectAnimator.getTarget() != null && objectAnimator.getTarget() instanceof View) {
                View view = (View) objectAnimator.getTarget();
                if (view.getLayerType() == View.LAYER_TYPE_NONE) {
                    view.setLayerType(layerType, null);
                    targetViews.add(view);
                }
            }
        }
    }

    /**
     * Second walk over the same tree. It resets to NONE only the views recorded by the first walk,
     * so views that had a layer beforehand keep it.
     */
    private static void changeAnimatorLayerType(final Animator animator, List<View> targetViews) {
        if (animator instanceof AnimatorSet) {
            for (Animator childAnimator : ((AnimatorSet) animator).getChildAnimations()) {
                changeAnimatorLayerType(childAnimator, targetViews);
            }
        } else if (animator instanceof ObjectAnimator) {
            ObjectAnimator objectAnimator = (ObjectAnimator) animator;
            if (objectAnimator.getTarget() != null && objectAnimator.getTarget() instanceof View) {
                View view = (View) objectAnimator.getTarget();
                if (targetViews.contains(view)) {
                    view.setLayerType(View.LAYER_TYPE_NONE, null);
                }
            }
        }
    }

    /**
     * Reshapes toRectF in place so that it takes fromRectF's aspect ratio, centred on toRectF's
     * centre; fromRectF is only read. A zero width or height in either rectangle makes the ratios
     * infinite or NaN.
     */
    private static void changeRectToRect(RectF fromRectF, RectF toRectF, ScaleType scaleType) {

        if (scaleType == ScaleType.FILL) {
            return;
        }

        if (scaleType == ScaleType.FIT_ALL_SMALL || scaleType == ScaleType.FIT_ALL_LARGE) {

            // The aspect ratio is width over height. Equal ratios make both flags false, so both
            // FIT_ALL modes fall to FIT_WIDTH, which then leaves the height unchanged apart from
            // truncation.
            boolean isStandardSmall = (fromRectF.width() / fromRectF.height() < toRectF.width() / toRectF.height());
            boolean isStandardLarge = (fromRectF.width() / fromRectF.height() > toRectF.width() / toRectF.height());

            // Example: from 100x200 (ratio 0.5) into a target of 200x200 at (0, 0) (ratio 1.0).
            // isStandardSmall is true, so FIT_ALL_SMALL picks FIT_HEIGHT and the result fits
            // inside the target, while FIT_ALL_LARGE picks FIT_WIDTH and the result covers it.
            if ((isStandardSmall && scaleType == ScaleType.FIT_ALL_SMALL) || (isStandardLarge && scaleType == ScaleType.FIT_ALL_LARGE)) {
                scaleType = ScaleType.FIT_HEIGHT;
            } else {
                scaleType = ScaleType.FIT_WIDTH;
            }
        }

        if (scaleType == ScaleType.FIT_HEIGHT) {
            // Keeps the target height and derives the width. In the example, 200 * 100 / 200 =
            // 100, and with a centre x of 100 the edges become left 50 and right 150.
            float newWidth = toRectF.height() * fromRectF.width() / fromRectF.height();

            // Edges are cast to int, truncating toward zero, and right is computed from the
            // already truncated left, so the width can shift by less than a pixel.
            toRectF.left = (int) (toRectF.centerX() - (newWidth / 2));
            toRectF.right = (int) (toRectF.left + newWidth);
        } else if (scaleType == ScaleType.FIT_WIDTH) {
            // Keeps the target width. For FIT_ALL_LARGE in the example, 200 * 200 / 100 = 400,
            // which gives top -100 and bottom 300 around a centre y of 100.
            float newHeight = toRectF.width() * fromRectF.height() / fromRectF.width();

            toRectF.top = (int) (toRectF.centerY() - (newHeight / 2));
            toRectF.bottom = (int) (toRectF.top + newHeight);
        }
    }

    /**
     * Alpha from fromAlpha to toAlpha, built by createAnimator.
     */
    public static Animator createAlphaAnimator(View view, float fromAlpha, float toAlpha, Animator.AnimatorListener listener) {
        return createAnimator(view, "alpha", fromAlpha, toAlpha, listener);
    }

    /**
     * Animates property on view from fromValue to toValue, with an optional listener. No duration
     * is set here. The interpolator comes from the current pair, which setAnimatorInterpolator
     * then resets to the defaults.
     */
    public static Animator createAnimator(View view, String property, float fromValue, float toValue, Animator.AnimatorListener listener) {

        Animator animator = ObjectAnimator.ofFloat(view, property, fromValue, toValue);
        if (listener != null) {
            animator.addListener(listener);
        }

        return setAnimatorInterpolator(animator);
    }

    /**
     * Rotation in degrees about the view's pivot, built by createAnimator.
     */
    public static Animator createRotateAnimator(View view, float fromRotation, float toRotation, Animator.AnimatorListener listener) {
        return createAnimator(view, "rotation", fromRotation, toRotation, listener);
    }

    public static Animator createScaleXAnimator(View view, float fromX, float toX, Animator.AnimatorListener listener) {
        return createAnimator(view, "scaleX", fromX, toX, listener);
    }

    /**
     * One value per holder, so both scales animate from their values at start time to to. No
     * interpolator is set here, so the framework default applies and the current pair stays
     * pending.
     */
    public static Animator createScaleXYAnimator(View view, float to) {
        return ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("scaleX", to),
                PropertyValuesHolder.ofFloat("scaleY", to)
        );
    }

    /**
     * Both axes run from from to to together; no interpolator is set here, so the current pair is
     * not used.
     */
    public static Animator createScaleXYAnimator(View view, float from, float to) {
        return ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("scaleX", from, to),
                PropertyValuesHolder.ofFloat("scaleY", from, to)
        );
    }

    public static Animator createScaleYAnimator(View view, float fromY, float toY, Animator.AnimatorListener listener) {
        return createAnimator(view, "scaleY", fromY, toY, listener);
    }

    public static Animator createTranslateXAnimator(View view, float fromX, float toX, Animator.AnimatorListener listener) {
        return createAnimator(view, "translationX", fromX, toX, listener);
    }

    /**
     * Arguments come per axis (fromX, toX, fromY, toY), unlike getTranslationXYHolder, which takes
     * fromX, fromY, toX, toY.
     */
    public static Animator createTranslateXYAnimator(View view, float fromX, float toX, float fromY, float toY) {
        return ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("translationX", fromX, toX),
                PropertyValuesHolder.ofFloat("translationY", fromY, toY)
        );
    }

    public static Animator createTranslateYAnimator(View view, float fromY, float toY, Animator.AnimatorListener listener) {
        return createAnimator(view, "translationY", fromY, toY, listener);
    }

    /**
     * Single-value alpha holder; the animation starts from the view's alpha at start time.
     */
    public static PropertyValuesHolder getAlphaHolder(float value) {
        return PropertyValuesHolder.ofFloat(Property.ALPHA.asString(), value);
    }

    public static Interpolator.CurveType getCurrentCurveType() {
        return currentCurveType;
    }

    public static Interpolator.EaseType getCurrentEaseType() {
        return currentEaseType;
    }

    /**
     * Looks up the current pair without resetting it, unlike the one-argument
     * setAnimatorInterpolator.
     */
    public static android.view.animation.Interpolator getCurrentInterpolator() {
        return Interpolator.get(currentEaseType, currentCurveType);
    }

    public static Interpolator.CurveType getDefaultCurveType() {
        return defaultCurveType;
    }

    public static Interpolator.EaseType getDefaultEaseType() {
        return defaultEaseType;
    }

    /**
     * With a single target value the animator starts from the property's value at start time; it
     * uses the current pair.
     */
    public static ObjectAnimator getObjectAnimator(Object object, Property property, float toValue) {
        return getObjectAnimator(object, property, toValue, true);
    }

    public static ObjectAnimator getObjectAnimator(Object object, Property property, float fromValue, float toValue) {
        return getObjectAnimator(object, property, fromValue, toValue, true);
    }

    /**
     * Uses the explicit ease and curve and neither reads nor resets the current pair.
     */
    public static ObjectAnimator getObjectAnimator(Object object, Property property, float fromValue, float toValue, Interpolator.EaseType easeType, Interpolator.CurveType curveType) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(object, property.asString(), fromValue, toValue);
        setAnimatorInterpolator(animator, easeType, curveType);
        return animator;
    }

    /**
     * With false the animator keeps the framework default interpolator and the current pair stays
     * pending for the next animator.
     */
    public static ObjectAnimator getObjectAnimator(Object object, Property property, float fromValue, float toValue, boolean setInterpolator) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(object, property.asString(), fromValue, toValue);

        if (setInterpolator) {
            setAnimatorInterpolator(animator);
        }
        return animator;
    }

    /**
     * Single target value with an explicit ease and curve; the current pair is untouched.
     */
    public static ObjectAnimator getObjectAnimator(Object object, Property property, float toValue, Interpolator.EaseType easeType, Interpolator.CurveType curveType) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(object, property.asString(), toValue);
        setAnimatorInterpolator(animator, easeType, curveType);
        return animator;
    }

    public static ObjectAnimator getObjectAnimator(Object object, Property property, float toValue, boolean setInterpolator) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(object, property.asString(), toValue);

        if (setInterpolator) {
            setAnimatorInterpolator(animator);
        }
        return animator;
    }

    /**
     * String-named property, set through the one-argument interpolator call.
     */
    public static ObjectAnimator getObjectAnimator(Object object, String property, float toValue) {
        return getObjectAnimator(object, property, toValue, true);
    }

    /**
     * Always uses the current pair and resets it.
     */
    public static ObjectAnimator getObjectAnimator(Object object, String property, float fromValue, float toValue) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(object, property, fromValue, toValue);
        setAnimatorInterpolator(animator);
        return animator;
    }

    public static ObjectAnimator getObjectAnimator(Object object, String property, float toValue, boolean setInterpolator) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(object, property, toValue);

        if (setInterpolator) {
            setAnimatorInterpolator(animator);
        }
        return animator;
    }

    /**
     * Copies the list into an array and always sets the interpolator from the current pair.
     */
    public static ObjectAnimator getObjectAnimator(Object object, List<PropertyValuesHolder> holders) {
        PropertyValuesHolder[] array = new PropertyValuesHolder[holders.size()];
        holders.toArray(array);
        return getObjectAnimator(object, true, array);
    }

    /**
     * ofPropertyValuesHolder returns an ObjectAnimator, so the cast holds; every holder must name
     * a property the object can set.
     */
    public static ObjectAnimator getObjectAnimator(Object object, boolean setInterpolator, PropertyValuesHolder... holders) {
        Animator animator = ObjectAnimator.ofPropertyValuesHolder(object, holders);

        if (setInterpolator) {
            setAnimatorInterpolator(animator);
        }
        return (ObjectAnimator) animator;
    }

    public static ObjectAnimator getObjectAnimator(Object object, PropertyValuesHolder... holders) {
        return getObjectAnimator(object, true, holders);
    }

    /**
     * Builds one ObjectAnimator per object, all from the same holder instances, and plays them
     * together. With setInterpolator true each one uses the current pair and resets it, so only
     * the first gets an override and the rest get the default. An empty objects list gives an
     * empty set.
     */
    public static AnimatorSet getObjectAnimatorSet(List<Object> objects, boolean setInterpolator, PropertyValuesHolder... holders) {
        AnimatorSet set = new AnimatorSet();

        List<Animator> animators = new ArrayList<Animator>();

        for (Object object : objects) {
            Animator animator = ObjectAnimator.ofPropertyValuesHolder(object, holders);

            if (setInterpolator) {
                setAnimatorInterpolator(animator);
            }

            animators.add(animator);
        }

        set.playTogether(animators);

        return set;
    }

    /**
     * Single-value holders, so translationX and translationY animate to the offset itself, not to
     * the current translation plus the offset: from (10, 20) to (40, 60) ends at translation (30,
     * 40).
     */
    public static List<PropertyValuesHolder> getPointFToPointFHolder(PointF fromPoint, PointF toPoint) {

        List<PropertyValuesHolder> holders = new ArrayList<PropertyValuesHolder>();

        holders.add(PropertyValuesHolder.ofFloat(Property.TRANSLATION_X.asString(),
                toPoint.x - fromPoint.x));
        holders.add(PropertyValuesHolder.ofFloat(Property.TRANSLATION_Y.asString(),
                toPoint.y - fromPoint.y));

        return holders;
    }

    /**
     * The target needs an int progress setter, found by name.
     */
    public static PropertyValuesHolder getProgressHolder(int value) {
        return PropertyValuesHolder.ofInt(Property.PROGRESS.asString(), value);
    }

    /**
     * Int progress from start to end.
     */
    public static PropertyValuesHolder getProgressHolder(int start, int end) {
        return PropertyValuesHolder.ofInt(Property.PROGRESS.asString(), start, end);
    }

    public static PropertyValuesHolder getPropertyHolder(Property property, float value) {
        return PropertyValuesHolder.ofFloat(property.asString(), value);
    }

    public static PropertyValuesHolder getPropertyHolder(Property property, float start, float end) {
        return PropertyValuesHolder.ofFloat(property.asString(), start, end);
    }

    /**
     * Bases of scale 1 and translation 0, so the result is the plain rectangle mapping.
     */
    public static List<PropertyValuesHolder> getRectFToRectFHolder(RectF fromRectF, RectF toRectF) {
        return getRectFToRectFHolder(fromRectF, toRectF, 1f, 1f, 0f, 0f);
    }

    /**
     * Scale is the size ratio times the base, and translation is the centre shift plus the base.
     * From (0, 0, 100, 100) to (50, 50, 250, 150): scale 2 and 1, centres (50, 50) and (150, 100),
     * so translation (100, 50) with zero bases. The centre shift lines up with the scaling only
     * when the view scales about its centre.
     */
    public static List<PropertyValuesHolder> getRectFToRectFHolder(RectF fromRectF, RectF toRectF, float baseScaleX, float baseScaleY, float baseTranslationX, float baseTranslationY) {
        List<PropertyValuesHolder> holders = new ArrayList<PropertyValuesHolder>();

        // Scale
        float scaleX = toRectF.width() / fromRectF.width();
        float scaleY = toRectF.height() / fromRectF.height();
        holders.add(PropertyValuesHolder.ofFloat(Property.SCALE_X.asString(), scaleX * baseScaleX));
        holders.add(PropertyValuesHolder.ofFloat(Property.SCALE_Y.asString(), scaleY * baseScaleY));

        // Translate
        float newTranslateX = toRectF.centerX() - fromRectF.centerX();
        float newTranslateY = toRectF.centerY() - fromRectF.centerY();
        holders.add(PropertyValuesHolder.ofFloat(Property.TRANSLATION_X.asString(), newTranslateX + baseTranslationX));
        holders.add(PropertyValuesHolder.ofFloat(Property.TRANSLATION_Y.asString(), newTranslateY + baseTranslationY));

        return holders;
    }

    /**
     * Uses baseView's current scale and translation as bases, so the result builds on the view's
     * present transform: a view at scale 2 given a size ratio of 2 gets scale 4.
     */
    public static List<PropertyValuesHolder> getRectFToRectFHolder(RectF fromRectF, RectF toRectF, View baseView) {

        List<PropertyValuesHolder> holders = new ArrayList<PropertyValuesHolder>();

        // Scale
        float scaleX = toRectF.width() / fromRectF.width();
        float scaleY = toRectF.height() / fromRectF.height();
        holders.add(PropertyValuesHolder.ofFloat(Property.SCALE_X.asString(), scaleX * baseView.getScaleX()));
        holders.add(PropertyValuesHolder.ofFloat(Property.SCALE_Y.asString(), scaleY * baseView.getScaleY()));

        // Translate
        float newTranslateX = toRectF.centerX() - fromRectF.centerX();
        float newTranslateY = toRectF.centerY() - fromRectF.centerY();
        holders.add(PropertyValuesHolder.ofFloat(Property.TRANSLATION_X.asString(), newTranslateX + baseView.getTranslationX()));
        holders.add(PropertyValuesHolder.ofFloat(Property.TRANSLATION_Y.asString(), newTranslateY + baseView.getTranslationY()));

        return holders;
    }

    public static PropertyValuesHolder getRotationHolder(float to) {
        return PropertyValuesHolder.ofFloat(Property.ROTATION.asString(), to);
    }

    /**
     * Normalises both angles to one turn and shifts to by 360 so the sweep is at most 180 degrees.
     * From 350 to 10 the difference is 340, so to becomes 370 and the view turns 20 degrees
     * forward. From 10 to 350 the difference is -340, so to becomes -10.
     */
    public static PropertyValuesHolder getRotationHolderShortWay(float from, float to) {
        // A negative angle gets a single 360 added, so -90 becomes 270 but -400 becomes -40;
        // non-negative angles are reduced modulo 360.
        from = (from < 0) ? from += 360 : (from %= 360);
        to = (to < 0) ? to += 360 : (to %= 360);

        // The difference is truncated to an int, and an exact difference of 180 either way is left
        // unshifted.
        final int diff = (int) (from - to);
        if (diff > 180) {
            to += 360;
        } else if (diff < -180) {
            to -= 360;
        }

        return PropertyValuesHolder.ofFloat(Property.ROTATION.asString(), from, to);
    }

    public static PropertyValuesHolder getRotationXHolder(float to) {
        return PropertyValuesHolder.ofFloat(Property.ROTATION_X.asString(), to);
    }

    public static PropertyValuesHolder getRotationXHolder(float from, float to) {
        return PropertyValuesHolder.ofFloat(Property.ROTATION_X.asString(), from, to);
    }

    public static PropertyValuesHolder getRotationYHolder(float to) {
        return PropertyValuesHolder.ofFloat(Property.ROTATION_Y.asString(), to);
    }

    public static PropertyValuesHolder getRotationYHolder(float from, float to) {
        return PropertyValuesHolder.ofFloat(Property.ROTATION_Y.asString(), from, to);
    }

    public static PropertyValuesHolder getScaleXHolder(float value) {
        return PropertyValuesHolder.ofFloat(Property.SCALE_X.asString(), value);
    }

    /**
     * Single-value scale pair; both axes animate from their values at start time.
     */
    public static List<PropertyValuesHolder> getScaleXYHolder(float scaleX, float scaleY) {
        List<PropertyValuesHolder> holders = new ArrayList<PropertyValuesHolder>();

        holders.add(PropertyValuesHolder.ofFloat(Property.SCALE_X.asString(), scaleX));
        holders.add(PropertyValuesHolder.ofFloat(Property.SCALE_Y.asString(), scaleY));

        return holders;
    }

    /**
     * Arguments are fromX, fromY, toX, toY, grouped by endpoint rather than by axis.
     */
    public static List<PropertyValuesHolder> getScaleXYHolder(float fromX, float fromY, float toX, float toY) {
        List<PropertyValuesHolder> holders = new ArrayList<PropertyValuesHolder>();

        holders.add(PropertyValuesHolder.ofFloat(Property.SCALE_X.asString(), fromX, toX));
        holders.add(PropertyValuesHolder.ofFloat(Property.SCALE_Y.asString(), fromY, toY));

        return holders;
    }

    public static PropertyValuesHolder getScaleYHolder(float value) {
        return PropertyValuesHolder.ofFloat(Property.SCALE_Y.asString(), value);
    }

    /**
     * Int holder, so scrolling moves in whole pixels.
     */
    public static PropertyValuesHolder getScrollXHolder(int to) {
        return PropertyValuesHolder.ofInt(Property.SCROLL_X.asString(), to);
    }

    public static PropertyValuesHolder getScrollXHolder(int from, int to) {
        return PropertyValuesHolder.ofInt(Property.SCROLL_X.asString(), from, to);
    }

    public static PropertyValuesHolder getScrollYHolder(int to) {
        return PropertyValuesHolder.ofInt(Property.SCROLL_Y.asString(), to);
    }

    public static PropertyValuesHolder getScrollYHolder(int from, int to) {
        return PropertyValuesHolder.ofInt(Property.SCROLL_Y.asString(), from, to);
    }

    public static PropertyValuesHolder getTranslationXHolder(float to) {
        return PropertyValuesHolder.ofFloat(Property.TRANSLATION_X.asString(), to);
    }

    public static PropertyValuesHolder getTranslationXHolder(float from, float to) {
        return PropertyValuesHolder.ofFloat(Property.TRANSLATION_X.asString(), from, to);
    }

    /**
     * Single-value translation pair; both axes animate from their values at start time.
     */
    public static List<PropertyValuesHolder> getTranslationXYHolder(float x, float y) {
        List<PropertyValuesHolder> holders = new ArrayList<PropertyValuesHolder>();

        holders.add(PropertyValuesHolder.ofFloat(Property.TRANSLATION_X.asString(), x));
        holders.add(PropertyValuesHolder.ofFloat(Property.TRANSLATION_Y.asString(), y));

        return holders;
    }

    /**
     * Grouped by endpoint: fromX and fromY come first, then toX and toY.
     */
    public static List<PropertyValuesHolder> getTranslationXYHolder(float fromX, float fromY, float toX, float toY) {
        List<PropertyValuesHolder> holders = new ArrayList<PropertyValuesHolder>();

        holders.add(PropertyValuesHolder.ofFloat(Property.TRANSLATION_X.asString(), fromX, toX));
        holders.add(PropertyValuesHolder.ofFloat(Property.TRANSLATION_Y.asString(), fromY, toY));

        return holders;
    }

    public static PropertyValuesHolder getTranslationYHolder(float to) {
        return PropertyValuesHolder.ofFloat(Property.TRANSLATION_Y.asString(), to);
    }

    public static PropertyValuesHolder getTranslationYHolder(float from, float to) {
        return PropertyValuesHolder.ofFloat(Property.TRANSLATION_Y.asString(), from, to);
    }

    /**
     * Shorthand for ViewValuesHolder.get; returns null for a null view or when there are no
     * holders.
     */
    public static ViewValuesHolder getVVH(View view, List<PropertyValuesHolder> valuesList, PropertyValuesHolder... inputHolders) {
        return ViewValuesHolder.get(view, valuesList, inputHolders);
    }

    public static ViewValuesHolder getVVH(View view, PropertyValuesHolder... inputHolders) {
        return ViewValuesHolder.get(view, inputHolders);
    }

    /**
     * The scales go to the given values from wherever they are at start, while rotation runs from
     * rotateFrom to rotateTo.
     */
    public static List<PropertyValuesHolder> getViewRotateHolder(float scaleX, float scaleY, float rotateFrom, float rotateTo) {
        List<PropertyValuesHolder> holders = new ArrayList<>();

        holders.add(PropertyValuesHolder.ofFloat(Property.SCALE_X.asString(), scaleX));
        holders.add(PropertyValuesHolder.ofFloat(Property.SCALE_Y.asString(), scaleY));
        holders.add(PropertyValuesHolder.ofFloat(Property.ROTATION.asString(), rotateFrom, rotateTo));

        return holders;
    }

    /**
     * Translation that puts the centre of the rectangle PositionUtil reports for fromView at
     * toPoint, so toPoint must be in the same parent coordinates. Both holders have a single value
     * and so set the translation rather than add to it.
     */
    public static List<PropertyValuesHolder> getViewToPointFOnParentHolder(View fromView, PointF toPoint) {
        List<PropertyValuesHolder> holders = new ArrayList<PropertyValuesHolder>();

        RectF fromRect = PositionUtil.getRectFOnParent(fromView);

        holders.add(PropertyValuesHolder.ofFloat(Property.TRANSLATION_X.asString(), toPoint.x - fromRect.centerX()));
        holders.add(PropertyValuesHolder.ofFloat(Property.TRANSLATION_Y.asString(), toPoint.y - fromRect.centerY()));

        return holders;
    }

    /**
     * sameWindow picks window coordinates, otherwise parent coordinates, and toRectF must be in
     * the same space. changeRectToRect reshapes toRectF in place, so a caller that keeps toRectF
     * sees the changed rectangle. The view's current scale and translation are the bases.
     */
    public static List<PropertyValuesHolder> getViewToRectFHolder(View fromView, RectF toRectF, boolean sameWindow, ScaleType scaleType) {

        RectF fromRect;

        if (sameWindow)
            fromRect = PositionUtil.getRectFInWindow(fromView);
        else
            fromRect = PositionUtil.getRectFOnParent(fromView);

        changeRectToRect(fromRect, toRectF, scaleType);

        return getRectFToRectFHolder(fromRect, toRectF, fromView.getScaleX(), fromView.getScaleY(), fromView.getTranslationX(), fromView.getTranslationY());
    }

    /**
     * Holders that move and scale fromView onto toView's rectangle. The bases are the ratio of the
     * two views' scales and the difference of their translations. A zero scale on toView makes a
     * base scale infinite.
     */
    public static List<PropertyValuesHolder> getViewToViewHolder(View fromView, View toView, boolean sameWindow, ScaleType scaleType) {

        RectF fromRect;
        RectF toRect;

        if (sameWindow) {
            fromRect = PositionUtil.getRectFInWindow(fromView);
            toRect = PositionUtil.getRectFInWindow(toView);
        }
        else {
            // Different parents only log an error; both rectangles are still taken in their own
            // parent coordinates.
            if (fromView.getParent() != toView.getParent())
                Log.e(TAG, "getViewToViewHolder ERROR : PARENT MUST BE SAME");

            fromRect = PositionUtil.getRectFOnParent(fromView);
            toRect = PositionUtil.getRectFOnParent(toView);
        }

        changeRectToRect(fromRect, toRect, scaleType);

        // fromView at scale 1 and toView at scale 2 give a base of 0.5, so a size ratio of 2
        // yields a final scale of 1.
        return getRectFToRectFHolder(fromRect, toRect, fromView.getScaleX() / toView.getScaleX(), fromView.getScaleY() / toView.getScaleY(), fromView.getTranslationX() - toView.getTranslationX(), fromView.getTranslationY() - toView.getTranslationY());
    }

    /**
     * Duration in seconds, truncated to milliseconds; the listener is optional.
     */
    public static void setAnimatorFloat(Animator animator, float duration, Animator.AnimatorListener listener) {
        animator.setDuration((long) (duration * 1000f));

        if (listener != null) {
            animator.addListener(listener);
        }
    }

    /**
     * Applies the current pair, then resets both values to the defaults, so any setCurrent call
     * acts once, for the next animator set up through this method.
     */
    public static Animator setAnimatorInterpolator(Animator animator) {
        setAnimatorInterpolator(animator, currentEaseType, currentCurveType);

        currentEaseType = defaultEaseType;
        currentCurveType = defaultCurveType;

        return animator;
    }

    /**
     * Leaves the current pair untouched.
     */
    public static Animator setAnimatorInterpolator(Animator animator, Interpolator.EaseType easeType, Interpolator.CurveType curveType) {
        animator.setInterpolator(Interpolator.get(easeType, curveType));
        return animator;
    }

    /**
     * Duration already in milliseconds; the listener is optional.
     */
    public static void setAnimatorLong(Animator animator, long duration, Animator.AnimatorListener listener) {
        animator.setDuration(duration);

        if (listener != null) {
            animator.addListener(listener);
        }
    }

    /**
     * Lasts until the next one-argument setAnimatorInterpolator call, which resets it.
     */
    public static void setCurrentCurveType(Interpolator.CurveType curve) {
        currentCurveType = curve;
    }

    /**
     * One-shot override for the next one-argument setAnimatorInterpolator call.
     */
    public static void setCurrentEaseType(Interpolator.EaseType ease) {
        currentEaseType = ease;
    }

    /**
     * Changes the curve used by every later default overload and also overwrites any pending
     * current curve.
     */
    public static void setDefaultCurveType(Interpolator.CurveType curve) {
        defaultCurveType = curve;
        currentCurveType = curve;
    }

    /**
     * Changes the default ease and also overwrites any pending current ease.
     */
    public static void setDefaultEaseType(Interpolator.EaseType ease) {
        defaultEaseType = ease;
        currentEaseType = ease;
    }

    /**
     * Always moves targets that have no layer type onto hardware layers for the run before
     * starting. A set must already have its children.
     */
    public static void startAnimator(Animator animator) {
        GlobalAnimator.addAnimatorLayerTypeListener(animator);
        animator.start();
    }

    /**
     * Seconds version: sets the duration and listener, then starts with layer switching.
     */
    public static void startAnimatorFloat(Animator animator, float duration, Animator.AnimatorListener listener) {

        GlobalAnimator.setAnimatorFloat(animator, duration, listener);

        GlobalAnimator.startAnimator(animator);
    }

    /**
     * Millisecond version of startAnimatorFloat.
     */
    public static void startAnimatorLong(Animator animator, long duration, Animator.AnimatorListener listener) {

        GlobalAnimator.setAnimatorLong(animator, duration, listener);

        GlobalAnimator.startAnimator(animator);
    }
}
