/*
 * Cross-fades between the filter's input texture and a second target texture sampled at the same
 * coordinates, writing mix(input, target, opacity) for each pixel. initAttributes caches the
 * targetTexture uniform location, and each render binds targetTextureId to texture unit 3 and
 * points that sampler at it.
 */
package com.privodex.lib.gl.process;

import android.opengl.GLES20;

import com.privodex.lib.gl.JBGLImageFrameBuffer;

import java.nio.FloatBuffer;

public class JBGLFilterOpacity extends JBGLFilter {

    /**
     * GL texture name bound to unit 3 on every render; its content should line up with the input,
     * since both are read at inputTextureCoordinate.
     */
    protected int targetTextureId;
    /**
     * -1 until looked up; it stays -1, and the lookup is retried, if the shader exposes no such
     * uniform.
     */
    protected int targetTextureUniform = -1;

    /**
     * ********************************************************************** Constructors.**
     */

    public JBGLFilterOpacity(boolean copyOnProcess) {
        super(copyOnProcess);
    }

    /**
     * ********************************************************************** Override methods.**
     */

    @Override
    protected String fragmentShaderString() {
        return OPACITY_FRAGMENT_SHADER;
    }

    @Override
    protected void initAttributes() {

        if (targetTextureUniform == -1) {
            targetTextureUniform = GLES20.glGetUniformLocation(programId, "targetTexture");
        }
    }

    @Override
    public void processAdditionalRenderOptionsBuffer(JBGLImageFrameBuffer sourceFrameBuffer, JBGLImageFrameBuffer targetFrameBuffer, FloatBuffer bufferCoordinates) {

        // The sampler value 3 set below must match this unit. With opacity 0 the output equals the
        // input, with 1 the target, and 0.25 gives 75% input and 25% target.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, targetTextureId);
        GLES20.glUniform1i(targetTextureUniform, 3);
    }

    /**
     * ********************************************************************** Shader Constants.**
     */

    public static final String OPACITY_FRAGMENT_SHADER =
            " varying highp vec2 inputTextureCoordinate;\n" +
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

}
