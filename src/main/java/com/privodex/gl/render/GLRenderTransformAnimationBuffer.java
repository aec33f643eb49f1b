package com.privodex.gl.render;

import com.privodex.ag.geometry.AGSizeF;
import com.privodex.gl.GLContext;
import com.privodex.lang.time.Time;
import com.privodex.lang.transform.Transform3DAnimation;

/**
 * Transform buffer renderer that takes its transform from a
 * {@link Transform3DAnimation} at the given time when one is set.
 */
public class GLRenderTransformAnimationBuffer extends GLRenderTransformBuffer {

    protected Transform3DAnimation mTransform3DAnimation;

    public GLRenderTransformAnimationBuffer(GLContext glContext, boolean blendEnabled) {
        super(glContext , blendEnabled);
    }

    /**
     * The animation's transform at time wins. With no animation, or one that yields null at that
     * time, the superclass matrix is used. mTransform3D is overwritten with the animation's
     * result, null included, before that fallback.
     */
    protected float[] getTransformMatrix (Time time, AGSizeF viewportSize) {

        if (mTransform3DAnimation != null) {
            mTransform3D = mTransform3DAnimation.getTransform3D(time);
            if (mTransform3D != null) {
                return mTransform3D.getMatrix();
            }
        }

        return super.getTransformMatrix(time, viewportSize);
    }

    /**
     * The animation is evaluated on every draw, before the superclass checks mTransform3D, so it
     * applies even when no static transform was set or it gave null at an earlier time.
     */
    @Override
    protected void updateTransformMatrix(Time time, final AGSizeF sizeFloat) {
        if (mTransform3DAnimation != null) {
            mTransform3D = mTransform3DAnimation.getTransform3D(time);
        }

        super.updateTransformMatrix(time, sizeFloat);
    }

    /**
     * Passing null makes getTransformMatrix go straight to the superclass.
     */
    public void setTransform3DAnimation (Transform3DAnimation transform3DAnimation) {
        mTransform3DAnimation = transform3DAnimation;
    }

}
