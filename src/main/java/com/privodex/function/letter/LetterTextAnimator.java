/*
 * Holds default speed bounds for letter animators and makes animators by class name through
 * reflection. A failed lookup yields null instead of an exception.
 */
package com.privodex.function.letter;

import com.privodex.gl.GLContext;
import com.privodex.gl.render.letter.GLRenderLetterAnimator;

import java.lang.reflect.Constructor;

public class LetterTextAnimator {

    //////////////////////////////////////////////////////////////////////////////////////////////
    // region - Default
    //////////////////////////////////////////////////////////////////////////////////////////////

    public static float defaultAnimatorSpeedMinimum() {
        // Minimum and maximum are symmetric around the base value of 0 returned below.
        return -1f;
    }

    public static float defaultAnimatorSpeedMaximum() {
        return 1f;
    }

    public static float defaultAnimatorSpeedBase() {
        return 0f;
    }

    //endregion - Default
    //////////////////////////////////////////////////////////////////////////////////////////////


    //////////////////////////////////////////////////////////////////////////////////////////////
    // region - Animator
    //////////////////////////////////////////////////////////////////////////////////////////////

    public static GLRenderLetterAnimator getAnimator(String className, GLContext glContext) {

        GLRenderLetterAnimator animator = null;

        if (className != null) {
            try {

                // The cast is unchecked. A class that is not a GLRenderLetterAnimator fails only
                // when the new instance is assigned, and that failure is caught below.
                Class<? extends GLRenderLetterAnimator> cls = (Class<? extends GLRenderLetterAnimator>) Class.forName(className);
                // The class must have a public constructor that takes exactly one GLContext;
                // otherwise the lookup throws and the method returns null.
                Constructor<? extends GLRenderLetterAnimator> constructor = cls.getConstructor(GLContext.class);

                animator = constructor.newInstance(glContext);

            } catch (Exception e) { }
        }

        // Null when className is null, or when loading, constructor lookup, instantiation or the
        // type check fails.
        return animator;
    }

    //endregion - Animator
    //////////////////////////////////////////////////////////////////////////////////////////////

}
