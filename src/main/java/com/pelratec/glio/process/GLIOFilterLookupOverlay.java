/*
 * Builds a lookup shader that overlay-blends the lookup result back onto the input, and hands the
 * overlay value to it on each draw. initAttributes fetches the uniform location once the program
 * exists, and processAdditionalRenderOptionsBuffer sets the value after the parent has set its own
 * uniforms.
 */
package com.pelratec.glio.process;

import android.opengl.GLES20;

import com.pelratec.glio.GLIOImageFrameBuffer;

import java.nio.FloatBuffer;

/**
 * Colour lookup whose result is also overlay-blended onto the input; overlay (0..1) sets how much
 * of the overlay blend replaces the plain lookup.
 */
public class GLIOFilterLookupOverlay extends GLIOFilterLookup {

    /**
     * Per channel, step picks the multiply form when the input is under 0.5 and the screen form
     * from 0.5 up. An input of 0.25 with a lookup of 0.6 gives 0.3, and 0.75 with 0.6 gives 0.8.
     * overlay 0 keeps the plain lookup, and alpha always comes from the input.
     */
    public static final String LOOKUP_OVERLAY_FRAGMENT_SHADER = LOOKUP_FUNCTION +
            " uniform highp float overlay;\n" +
            " void main()\n" +
            " {\n" +
            "     highp vec4 inputColor = texture2D(inputTexture, inputTextureCoordinate);\n" +
            "     highp vec3 lut = lookup(inputColor).rgb;\n" +
            "     highp vec3 blend = mix(2.0 * inputColor.rgb * lut, 1.0 - 2.0 * (1.0 - inputColor.rgb) * (1.0 - lut), step(0.5, inputColor.rgb));\n" +
            "     gl_FragColor = vec4(mix(inputColor.rgb, mix(lut, blend, overlay), opacity), inputColor.a);\n" +
            " }\n";

    public float overlay = 1.0f;

    protected int overlayUniform = -1;

    @Override
    protected String fragmentShaderString() {
        return LOOKUP_OVERLAY_FRAGMENT_SHADER;
    }

    @Override
    protected void initAttributes() {
        super.initAttributes();
        if (overlayUniform == -1) {
            overlayUniform = GLES20.glGetUniformLocation(programId, "overlay");
        }
    }

    @Override
    public void processAdditionalRenderOptionsBuffer(GLIOImageFrameBuffer inputBuffer, GLIOImageFrameBuffer outputBuffer, FloatBuffer coordinateBuffer) {
        super.processAdditionalRenderOptionsBuffer(inputBuffer, outputBuffer, coordinateBuffer);
        GLES20.glUniform1f(overlayUniform, overlay);
    }
}
