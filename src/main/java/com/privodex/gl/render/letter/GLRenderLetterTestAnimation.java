/*
 * Keeps the letter at full opacity at every stage: ready, each time step and end all set
 * mTextValue.opacity to 1. Option-map handling is left to the base class.
 * GLRenderLetterTestAnimator uses it for both its front and back animations.
 */
package com.privodex.gl.render.letter;

import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;

public class GLRenderLetterTestAnimation extends GLRenderLetterAnimation {

    protected GLRenderLetterTestAnimation() {
    }

    public GLRenderLetterTestAnimation(GLContext context) {
        super(context);
    }

    public GLRenderLetterTestAnimation(GLRenderLetterTestAnimation animation) {
        super(animation);
    }

    @Override
    public void animateChangeEnd() {

        mTextValue.opacity = 1.0f;

    }

    @Override
    public void animateChangeReady() {
        mTextValue.opacity = 1.0f;
    }

    @Override
    public void animateChangeTo(Time time) {

        // The time argument is not read, so opacity stays at 1 for the whole duration.
        mTextValue.opacity = 1.0f;

    }

    @Override
    public void processInputOptionMap(OptionMap map, GLBuffer inputBuffer) {

        super.processInputOptionMap(map, inputBuffer);

    }


}
