/*
 * Keeps the whole text invisible by setting its opacity to zero in the ready state, the end state
 * and every intermediate time.
 */
package com.privodex.gl.render.letter.animation.total;

import com.privodex.gl.GLContext;
import com.privodex.gl.render.letter.GLRenderLetterAnimation;
import com.privodex.lang.time.Time;

public class GLRenderLetterTotalNoneAnimation extends GLRenderLetterAnimation {

    public GLRenderLetterTotalNoneAnimation(GLContext context) {
        super(context);
    }

    // MARK: - Override

    @Override
    public void animateChangeEnd() {
        mTextValue.opacity = 0.0f;
    }

    @Override
    public void animateChangeReady() {
        mTextValue.opacity = 0.0f;
    }

    @Override
    public void animateChangeTo(Time time) {
        // Time is ignored, so every frame stays fully transparent.
        mTextValue.opacity = 0.0f;
    }
}
