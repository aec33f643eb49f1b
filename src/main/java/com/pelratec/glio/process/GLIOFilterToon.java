/*
 * Sets the inherited toon flag before the parent builds its program.
 */
package com.pelratec.glio.process;

public class GLIOFilterToon extends GLIOFilterSketch {

    public GLIOFilterToon() {
    }

    @Override
    protected void initProgram() {
        toon = true;
        super.initProgram();
    }
}
