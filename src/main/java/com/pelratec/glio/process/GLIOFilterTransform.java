/*
 * Filter whose texture coordinates are looked up from the public transform mode on each
 * textureCoordinates call; the mode defaults to NONE.
 */
package com.pelratec.glio.process;

import com.pelratec.glio.model.GLIOTransformMode;
import com.pelratec.glio.util.GLIOAssist;

import java.nio.FloatBuffer;

public class GLIOFilterTransform extends GLIOFilter {

    public GLIOTransformMode textureTransformMode = GLIOTransformMode.NONE;

    @Override
    protected FloatBuffer textureCoordinates() {
        return GLIOAssist.getTextureCoordinatesForTransformMode(textureTransformMode);
    }

}
