/*
 * Mixes the input texture with a second target texture, sampled at the same coordinates and
 * weighted by the opacity uniform. Each draw binds targetTextureId to unit 3 and points the
 * targetTexture sampler there.
 */
package com.pelratec.glio.process;

import android.opengl.GLES20;

import com.pelratec.glio.GLIOImageFrameBuffer;

import java.nio.FloatBuffer;

/**
 * 
 * Simple GLiO opacity filter applied opacity.
 *
 */
public class GLIOFilterOpacity extends GLIOFilter {
    

    public static final String OPACITY_FRAGMENT_SHADER = " varying highp vec2 inputTextureCoordinate;\n" +
            " \n" +
            " uniform sampler2D inputTexture;\n" +
            " uniform sampler2D targetTexture;\n" +
            " \n" +
            " uniform highp float opacity;\n" +
            " \n" +
            " void main()\n" +
            " {\n" +
            "     lowp vec4 inputColor = texture2D(inputTexture, inputTextureCoordinate);\n" +
            "     lowp vec4 targetColor = texture2D(targetTexture, inputTextureCoordinate);\n" +
            "     \n" +
            "     gl_FragColor = mix(inputColor, targetColor, opacity);\n" +
            " }\n";


    protected int targetTextureUniform = -1;
    /**
     * Set by callers; it stays 0 until assigned and is bound as is on every draw.
     */
    protected int targetTextureId;


    public GLIOFilterOpacity(boolean withAlpha) {
        super(withAlpha);
    }


    @Override
    protected String fragmentShaderString() {
        return OPACITY_FRAGMENT_SHADER;
    }

    @Override
    protected void initAttributes() {
        // Looked up once; a -1 result from GL is tried again on the next call.
        if (targetTextureUniform == -1) {
            targetTextureUniform = GLES20.glGetUniformLocation(programId, "targetTexture");
        }
    }

    @Override
    public void processAdditionalRenderOptionsBuffer(final GLIOImageFrameBuffer inputBuffer, final GLIOImageFrameBuffer outputBuffer, final FloatBuffer coordinateBuffer) {

        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, targetTextureId);
        GLES20.glUniform1i(targetTextureUniform, 3);
    }
}
