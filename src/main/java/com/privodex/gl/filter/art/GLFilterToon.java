/*
 * Gives the sketch filter with toon mode switched on by default, so edges come out thresholded and
 * tinted with the original colors.
 */
package com.privodex.gl.filter.art;

import com.privodex.gl.GLContext;

public class GLFilterToon extends GLFilterSketch {

    protected GLFilterToon() {}

    public GLFilterToon(GLContext glContext) {
        this();
        initContext(glContext);
    }

    @Override
    protected void initValuesDefault() {
        super.initValuesDefault();
        // Runs after the base defaults, which set toon to false.
        setToon(true);
    }

}
