/*
 * Cell holding one item of type T alongside its category, with empty destroy and add/remove hooks
 * for subclasses and a jump animation. getJumpAnimateWithCompletion builds a two-step up-and-down
 * translation but does not start it, and runs the given callback when the whole sequence ends.
 */
package com.privodex.ui.quick;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalResource;

public class QuickItemLayout<C, T>
        extends QuickBaseLayout<C> {

    protected T mItem;

    // Initial methods

    public QuickItemLayout(Context context) {
        super(context);
    }

    public QuickItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuickItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Override

    public void destroy() {
    }

    public void onQuickItemLayoutAdded() {
    }

    public void onQuickItemLayoutRemoved() {
    }

    // Getter & Setter

    public T getItem() {
        return mItem;
    }

    public void setItem(T item) {
        mItem = item;
    }

    // Public methods

    public Animator getJumpAnimateWithCompletion(Runnable runnable) {

        // Rises on the Y axis from 0 to -GlobalResource.getPx(12.0f), which is upwards, in 150 ms;
        // the return step takes 210 ms, so the jump lasts 360 ms in total.
        Animator upAnimator = GlobalAnimator.getObjectAnimator(this,
                new PropertyValuesHolder[]{GlobalAnimator.getTranslationYHolder(
                        0.0f, -GlobalResource.getPx(12.0f))});
        upAnimator.setDuration(150);

        Animator downAnimator = GlobalAnimator.getObjectAnimator(this,
                new PropertyValuesHolder[]{GlobalAnimator.getTranslationYHolder(0.0f)});
        downAnimator.setDuration(210);

        AnimatorSet animatorSet = new AnimatorSet();
        // playSequentially makes the return step begin only after the rise ends.
        animatorSet.playSequentially(upAnimator, downAnimator);

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Android also calls onAnimationEnd after a cancel, so the callback runs then too;
                // a null runnable means no callback.
                if (runnable != null) {
                    runnable.run();
                }
            }
        });

        return animatorSet;
    }

}
