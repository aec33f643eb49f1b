/*
 * A focus marker that loads two drawables and sets each one's bounds to a square of side
 * focusLength. Starting the animation shrinks the view from 1.5x to 1.0x scale over 200 ms, and
 * stopping it calls the inherited removeAllAnimations.
 */
package com.pelratec.glio.capture.ui.camera;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.content.Context;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalResource;

public class GLIOCaptureFocusView extends GLIOCaptureAutoFocusView {

    public GLIOCaptureFocusView(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        // The base class sets up first, then the drawables are replaced, sized focusLength by
        // focusLength.
        super.initView();

        focusDrawable = GlobalResource.getDrawable("camera_focus");
        focusAreaDrawable = GlobalResource.getDrawable("camera_focus_1");

        focusDrawable.setBounds(0, 0, focusLength, focusLength);
        focusAreaDrawable.setBounds(0, 0, focusLength, focusLength);
    }

    @Override
    public void startAnimating() {
        startTransformAnimating();
    }

    /**
     * Shrinks the marker from 1.5x to normal size. The view is made visible first, so the shrink
     * is seen from its first frame.
     */
    public void startTransformAnimating() {
        Animator animator = GlobalAnimator.getObjectAnimator(this,
                new PropertyValuesHolder[]{PropertyValuesHolder.ofFloat("scaleX", 1.5f, 1.0f),
                PropertyValuesHolder.ofFloat("scaleY", 1.5f, 1.0f)});
        animator.setDuration(200);
        setVisibility(VISIBLE);

        animatorSet = new AnimatorSet();
        animatorSet.play(animator);
        animatorSet.start();
    }

    @Override
    public void stopAnimating() {
        removeAllAnimations();
    }

}
