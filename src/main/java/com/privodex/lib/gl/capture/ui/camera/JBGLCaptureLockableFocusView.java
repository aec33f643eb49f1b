/*
 * Shows a square focus marker made of two stacked images whose look switches between unlocked and
 * locked, and plays scale and opacity animations on it. setLocked swaps both images only on a real
 * change and redraws. startAnimating then picks the locked zoom or the unlocked zoom, and the
 * unlocked zoom hands off to an endless opacity pulse when it ends. Every start method first calls
 * stopAnimating, and animatorSet holds the set most recently started.
 */
package com.privodex.lib.gl.capture.ui.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBResource;

public class JBGLCaptureLockableFocusView extends JBGLCaptureAutoFocusView {

    @Override
    protected void initView() {
        // Runs after the superclass setup and replaces its images with the unlocked pair, each
        // sized to a focusLength square.
        super.initView();

        focusDrawable = boundaryImageWithLocked(false);
        focusAreaDrawable = crossImageWithLocked(false);
    }

    /**
     * Lockable Focus View 생성자
     *
     * @param context context
     */
    public JBGLCaptureLockableFocusView(Context context) {
        super(context);
    }

    // 포커스 영역 이미지 반환
    public Drawable boundaryImageWithLocked(boolean locked) {
        // Chooses the boundary image by lock state and gives it bounds from (0, 0) to
        // (focusLength, focusLength).
        if (locked) {
            Drawable drawable = JBResource
                    .getDrawable("camera_focus_lock_1");
            drawable.setBounds(0, 0, focusLength, focusLength);
            return drawable;
        } else {
            Drawable drawable = JBResource
                    .getDrawable("camera_focus_1");
            drawable.setBounds(0, 0, focusLength, focusLength);
            return drawable;
        }
    }

    // 십자 영역 이미지 반환
    public Drawable crossImageWithLocked(boolean locked) {
        if (locked) {
            Drawable drawable = JBResource
                    .getDrawable("camera_focus_lock");
            drawable.setBounds(0, 0, focusLength, focusLength);
            return drawable;
        } else {
            Drawable drawable = JBResource
                    .getDrawable("camera_focus");
            drawable.setBounds(0, 0, focusLength, focusLength);
            return drawable;
        }
    }

    // crossImage 가 그려지는 frame 반환
    public RectF crossImageViewFrame() {
        // Frame in the parent's coordinates, from the view's current x and y (which include
        // translation) plus focusLength; e.g. x=100, y=200, focusLength=80 gives (100, 200, 180,
        // 280).
        RectF rectFValue = new RectF(getX(), getY(),
                getX() + focusLength, getY() + focusLength);
        return rectFValue;
    }

    public void setImageWithLocked(boolean locked) {
        focusDrawable = boundaryImageWithLocked(locked);
        focusAreaDrawable = crossImageWithLocked(locked);

        invalidate();
    }

    public void setLocked(boolean locked) {
        // Setting the same state again does nothing, so repeated calls neither reload the images
        // nor redraw.
        if (this.locked != locked) {
            this.locked = locked;
            setImageWithLocked(this.locked);
        }
    }

    @Override
    public void startAnimating() {
        if (this.locked)
            startLockedTransformAnimating();
        else
            startTransformAnimating();
    }

    /**
     * Zoom used while locked, with no opacity pulse after it.
     */
    public void startLockedTransformAnimating() {
        stopAnimating();

        setVisibility(View.VISIBLE);

        // Each axis starts at 1.5 times the current scale and ends at the current scale of the
        // other axis; with both scales at 1 this runs from 1.5 to 1.
        ObjectAnimator transformAnimator = JBAnimator.getObjectAnimator(this,
                PropertyValuesHolder.ofFloat("scaleX", (this.getScaleX() * 1.5f), this.getScaleY()),
                PropertyValuesHolder.ofFloat("scaleY", (this.getScaleY() * 1.5f), this.getScaleX()));

        transformAnimator.setDuration(300);
        // Two repeats in RESTART mode play the 300 ms zoom three times, about 900 ms in all.
        transformAnimator.setRepeatCount(2);
        transformAnimator.setRepeatMode(ValueAnimator.RESTART);

        animatorSet = new AnimatorSet();
        animatorSet.play(transformAnimator);
        animatorSet.start();
    }

    public void startOpacityAnimating() {
        stopAnimating();

        // Alpha swings between 1 and 0.7, reversing every 300 ms with no end, so it runs until the
        // next stopAnimating; visibility is left as it is.
        ObjectAnimator opacityAnimator = JBAnimator.getObjectAnimator(this,
                JBAnimator.Property.ALPHA, 1f, 0.7f);
        opacityAnimator.setDuration(300);
        opacityAnimator.setRepeatMode(ValueAnimator.REVERSE);
        opacityAnimator.setRepeatCount(ValueAnimator.INFINITE);

        animatorSet = new AnimatorSet();
        animatorSet.play(opacityAnimator);
        animatorSet.start();
    }

    public void startTransformAnimating() {
        stopAnimating();

        setVisibility(View.VISIBLE);

        ObjectAnimator transformAnimator = JBAnimator.getObjectAnimator(this,
                PropertyValuesHolder.ofFloat("scaleX", 1.5f, 1f),
                PropertyValuesHolder.ofFloat("scaleY", 1.5f, 1f));
        transformAnimator.setDuration(300);


        // When the zoom ends, the opacity pulse takes over, and its own stopAnimating call clears
        // this set first.
        AnimatorListenerAdapter animatorListenerAdapter
                = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                startOpacityAnimating();
            }
        };
        transformAnimator.addListener(animatorListenerAdapter);

        // In the locked state the zoom plays three times before onAnimationEnd fires and the pulse
        // starts.
        if (locked) {
            transformAnimator.setRepeatCount(2);
            transformAnimator.setRepeatMode(ValueAnimator.RESTART);
        }

        animatorSet = new AnimatorSet();
        animatorSet.play(transformAnimator);
        animatorSet.start();
    }

    @Override
    public void stopAnimating() {
        // Every start method goes through here first, so only one animation set runs at a time.
        removeAllAnimations();
    }

}
