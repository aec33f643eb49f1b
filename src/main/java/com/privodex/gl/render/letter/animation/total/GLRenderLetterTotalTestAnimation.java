/*
 * Subclass of GLRenderLetterTotalAnimation that calls initType after the superclass constructor,
 * with the given type or the copied animation's mType.
 */
package com.privodex.gl.render.letter.animation.total;

import com.privodex.gl.GLContext;
import com.privodex.gl.render.letter.GLRenderLetterAnimation;

public class GLRenderLetterTotalTestAnimation extends GLRenderLetterTotalAnimation {

    public GLRenderLetterTotalTestAnimation(GLContext context, GLRenderLetterTotalAnimation.Type type) {
        super(context, type);
        initType(type);
    }

    public GLRenderLetterTotalTestAnimation(GLRenderLetterAnimation copy) {
        super(copy);

        // Copies from other animation classes skip initType.
        if (copy instanceof  GLRenderLetterTotalAnimation) {
            GLRenderLetterTotalAnimation animation = (GLRenderLetterTotalAnimation) copy;
            initType(animation.mType);
        }

    }

}
