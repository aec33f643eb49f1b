/*
 * Draws a camera focus marker whose boundary and cross drawables switch between a normal set and a
 * locked set, and runs its scale and opacity animations. setLocked acts only on a real change of
 * state and rebuilds both drawables through setImageWithLocked, which redraws the view.
 * startAnimating reads the same flag: when locked it runs a repeated scale pulse and stops;
 * otherwise it runs one scale-in that hands over to an endless opacity pulse. focusDrawable,
 * focusAreaDrawable, focusLength, locked and animatorSet are inherited from
 * GLIOCaptureAutoFocusView.
 */
package com.pelratec.glio.capture.ui.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalResource;

public class GLIOCaptureLockableFocusView extends GLIOCaptureAutoFocusView {

    //////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////
    // Initialize
    //////////////////////////////////////////////////////////////////////////////////////////////

    public GLIOCaptureLockableFocusView(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        // The parent setup runs first. Both drawables take their bounds from focusLength when they
        // are built, so its value here fixes their size until setImageWithLocked rebuilds them.
        super.initView();

        focusDrawable = boundaryImageWithLocked(false);
        focusAreaDrawable = crossImageWithLocked(false);
    }


    //////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////
    // Set UI
    //////////////////////////////////////////////////////////////////////////////////////////////

    public Drawable boundaryImageWithLocked(boolean isLocked) {

        // Locked selects the "_lock" resource; either way the drawable gets square bounds from (0,
        // 0) to (focusLength, focusLength).
        if (isLocked) {
            Drawable drawable = GlobalResource.getDrawable("camera_focus_lock_1");
            drawable.setBounds(0, 0, focusLength, focusLength);
            return drawable;
        }

        Drawable drawable = GlobalResource.getDrawable("camera_focus_1");
        drawable.setBounds(0, 0, focusLength, focusLength);
        return drawable;
    }


    /**
     * Built from getX() and getY(), which include translation, with focusLength as both sides;
     * scale is not applied. Example: X 100, Y 40 and focusLength 80 give (100, 40, 180, 120).
     */
    public RectF crossImageViewFrame() {
        return new RectF(getX(), getY(), getX() + focusLength, getY() + focusLength);
    }


    public Drawable crossImageWithLocked(boolean isLocked) {

        if (isLocked) {
            Drawable drawable = GlobalResource.getDrawable("camera_focus_lock");
            drawable.setBounds(0, 0, focusLength, focusLength);
            return drawable;
        }

        Drawable drawable = GlobalResource.getDrawable("camera_focus");
        drawable.setBounds(0, 0, focusLength, focusLength);
        return drawable;
    }


    /**
     * Only the top-left corner of frame is used; its width and height are ignored.
     */
    public void setFrame(RectF frame) {
        setX(frame.left);
        setY(frame.top);
    }

    public void setImageWithLocked(boolean isLocked) {

        focusDrawable = boundaryImageWithLocked(isLocked);
        focusAreaDrawable = crossImageWithLocked(isLocked);

        invalidate();
    }

    public void setLocked(boolean locked) {

        // The guard skips rebuilding and redrawing when the state is unchanged, so repeated calls
        // with the same value do nothing.
        if (this.locked != locked) {
            this.locked = locked;
            setImageWithLocked(locked);
        }
    }

    @Override
    public void startAnimating() {

        // startTransformAnimating also checks locked, but this dispatch reaches it only when
        // unlocked, so its repeat branch matters only to direct callers.
        if (locked) {
            startLockedTransformAnimating();
        }
        else {
            startTransformAnimating();
        }
    }

    public void startLockedTransformAnimating() {

        stopAnimating();
        setVisibility(View.VISIBLE);

        // Start and end values are read once, from the scale at call time; at scale 1.0 each axis
        // goes from 1.5 to 1.0.
        PropertyValuesHolder scaleHolderX = PropertyValuesHolder.ofFloat("scaleX", getScaleX() * 1.5f, getScaleY());
        PropertyValuesHolder scaleHolderY = PropertyValuesHolder.ofFloat("scaleY", getScaleY() * 1.5f, getScaleX());
        ObjectAnimator objectAnimator = GlobalAnimator.getObjectAnimator(this, new PropertyValuesHolder[]{scaleHolderX, scaleHolderY});

        objectAnimator.setDuration(300);
        // A repeat count of 2 gives three 300 ms runs, 900 ms in all. No listener is attached, so
        // unlike the unlocked path no opacity pulse follows.
        objectAnimator.setRepeatCount(2);
        objectAnimator.setRepeatMode(ObjectAnimator.RESTART);
        animatorSet = new AnimatorSet();
        animatorSet.play(objectAnimator);
        animatorSet.start();
    }


    public void startOpacityAnimating() {

        stopAnimating();

        // Alpha swings from 1.0 to 0.7 and back, 300 ms each way, and has no end of its own.
        ObjectAnimator objectAnimator = GlobalAnimator.getObjectAnimator(this, GlobalAnimator.Property.ALPHA, 1.0f, 0.7f);
        objectAnimator.setDuration(300);
        objectAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);

        animatorSet = new AnimatorSet();
        animatorSet.play(objectAnimator);
        animatorSet.start();
    }

    public void startTransformAnimating() {

        stopAnimating();
        setVisibility(View.VISIBLE);

        // These values are fixed, unlike the locked pulse: the marker always shrinks from 1.5 to
        // 1.0, whatever its current scale.
        PropertyValuesHolder scaleHolderX = PropertyValuesHolder.ofFloat("scaleX", 1.5f, 1.0f);
        PropertyValuesHolder scaleHolderY = PropertyValuesHolder.ofFloat("scaleY", 1.5f, 1.0f);
        ObjectAnimator objectAnimator = GlobalAnimator.getObjectAnimator(this, new PropertyValuesHolder[]{scaleHolderX, scaleHolderY});

        objectAnimator.setDuration(300);
        // Android calls onAnimationEnd both when an animator finishes and when it is cancelled, so
        // the opacity pulse follows in either case.
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                startOpacityAnimating();
            }
        });
        // When locked, the scale-in runs three times before onAnimationEnd fires, about 900 ms in
        // all.
        if (locked) {
            objectAnimator.setRepeatCount(2);
            objectAnimator.setRepeatMode(ObjectAnimator.RESTART);
        }

        animatorSet = new AnimatorSet();
        animatorSet.play(objectAnimator);
        animatorSet.start();
    }

    /**
     * Every start method calls this before it creates its animator.
     */
    @Override
    public void stopAnimating() {

        removeAllAnimations();
    }
}
