/*
 * A focus indicator that loads two named drawables sized to a square of focusLength. Its start
 * animation is a shrink from 1.5 to 1.0 scale, and stopping hands off to the parent's
 * removeAllAnimations.
 */
package com.privodex.lib.gl.capture.ui.camera;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.view.View;

import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBResource;

public class JBGLCaptureFocusView extends JBGLCaptureAutoFocusView {

    public JBGLCaptureFocusView(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        super.initView();

        focusDrawable = JBResource.getDrawable("camera_focus");
        focusAreaDrawable = JBResource.getDrawable("camera_focus_1");

        // Both drawables get the same square bounds, focusLength on a side, anchored at the
        // origin. These bounds are set after super.initView() has run.
        focusDrawable.setBounds(0, 0, focusLength, focusLength);
        focusAreaDrawable.setBounds(0, 0, focusLength, focusLength);
    }

    @Override
    public void startAnimating() {
        startTransformAnimating();
    }

    public void startTransformAnimating() {

        // Shrinks from 1.5 to 1.0 over 200 ms and makes the view visible before starting. The set
        // is stored in the inherited animatorSet field, replacing any earlier one.
        Animator animator = JBAnimator.getObjectAnimator(JBGLCaptureFocusView.this,
                new PropertyValuesHolder[]{PropertyValuesHolder.ofFloat("scaleX", 1.5f, 1.0f),
                PropertyValuesHolder.ofFloat("scaleY", 1.5f, 1.0f)});
        animator.setDuration(200L);
        setVisibility(View.VISIBLE);

        animatorSet = new AnimatorSet();
        animatorSet.play(animator);

        animatorSet.start();
    }

    @Override
    public void stopAnimating() {
        removeAllAnimations();
    }
}
