/*
 * Adapts a one-axis bilateral blur shader to the parent filter's attribute and uniform names, and
 * feeds it a distance factor on every draw. The vertex source is rewritten once, at class load.
 * The uniform location is fetched after the parent's initAttributes, and the stored factor is
 * pushed after the parent's render options.
 */
package com.pelratec.glio.process;

import android.opengl.GLES20;

import com.pelratec.glio.GLIOImageFrameBuffer;
import com.privodex.gl.filter.smoothing.GLFilterBilateralSingleSide;

import java.nio.FloatBuffer;

/**
 * One edge-preserving (bilateral) blur pass along the axis whose spacing is non-zero: the
 * GLFilterBilateralSingleSide shader with this engine's names.
 */
public class GLIOFilterSmoothingOneSide extends GLIOFilterGaussianBlurOneSide {

    /**
     * Each replace changes every occurrence, inside longer names too. The last one adds the texel
     * line after every brace that ends a line, so only main's brace may end a line. texel is
     * rebuilt from the two float uniforms.
     */
    private static final String VERTEX_SHADER = GLFilterBilateralSingleSide.VERTEX
            .replace("positionVertex", "position")
            .replace("textureCoordinate", "inputTextureCoordinateIn")
            .replace("uniform highp vec2 texel;", "uniform highp float texelWidth;\nuniform highp float texelHeight;")
            .replace("{\n", "{\n    highp vec2 texel = vec2(texelWidth, texelHeight);\n");

    protected int distanceNormalizationFactorUniform = -1;

    /**
     * Zero until setDistanceNormalizationFactor is called; a new value reaches the shader on the
     * next draw.
     */
    private float distanceNormalizationFactor;

    @Override
    protected String vertexShaderString() {
        return VERTEX_SHADER;
    }

    @Override
    protected String fragmentShaderString() {
        return GLFilterBilateralSingleSide.FRAGMENT;
    }

    @Override
    protected void initAttributes() {
        super.initAttributes();
        if (distanceNormalizationFactorUniform == -1) {
            distanceNormalizationFactorUniform = GLES20.glGetUniformLocation(programId, "distanceFactor");
        }
    }

    @Override
    public void processAdditionalRenderOptionsBuffer(GLIOImageFrameBuffer inputFramebuffer, GLIOImageFrameBuffer outputFramebuffer, FloatBuffer textureCoordinates) {
        super.processAdditionalRenderOptionsBuffer(inputFramebuffer, outputFramebuffer, textureCoordinates);
        GLES20.glUniform1f(distanceNormalizationFactorUniform, distanceNormalizationFactor);
    }

    public void setDistanceNormalizationFactor(float distanceNormalizationFactor) {
        this.distanceNormalizationFactor = distanceNormalizationFactor;
    }
}
