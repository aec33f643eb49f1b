/*
 * Applies a one-direction edge-preserving blur. The vertex shader places nine taps along a line,
 * and the fragment shader weights each tap by a fixed Gaussian factor reduced by its colour
 * distance from the centre pixel. The uniform locations are looked up once, when the program is
 * built. Then on every render the per-tap step is recomputed from the current spacing and input
 * size, and it is uploaded together with the distance factor. Setting the spacing to zero on one
 * axis makes the pass vertical or horizontal, so two passes with swapped spacing give a full 2D
 * smoothing.
 */
package com.privodex.gl.filter.smoothing;

import android.opengl.GLES20;

import com.privodex.ag.geometry.AGSizeF;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.filter.GLFilter;
import com.privodex.gl.process.GLProcess;

/**
 * A single pass blurs along one axis only; a caller picks the axis by giving one spacing component
 * as zero before each processBuffer call.
 */
public class GLFilterBilateralSingleSide extends GLFilter {

    /**
     * Location handles returned by glGetUniformLocation in initProgramBack; they are -1 if the
     * program has no active uniform of that name.
     */
    protected int mTexelUniformId;
    protected int mDistanceFactorUniformId;

    /**
     * Multiplier applied to the RGBA colour distance in the shader; larger values make smaller
     * colour differences count as edges.
     */
    protected float mDistanceFactor;
    /**
     * Distance between neighbouring taps in input pixels, per axis; it is turned into
     * texture-coordinate units in updateData.
     */
    protected AGSizeF mSpacing;

    /**
     * Per-tap offset in texture coordinates, rebuilt from mSpacing and the input size on every
     * render before being uploaded.
     */
    protected AGSizeF mTexel;

    public float getDistanceFactor() {
        return mDistanceFactor;
    }

    public void setDistanceFactor(float distanceFactor) {
        this.mDistanceFactor = distanceFactor;
    }

    @Override
    public void setSpacing(AGSizeF spacing) {
        this.mSpacing = spacing;
    }

    @Override
    public AGSizeF getSpacing() {
        return mSpacing;
    }

    private GLFilterBilateralSingleSide() {
        super();
    }

    public GLFilterBilateralSingleSide(float distanceFactor) {
        this(distanceFactor, GLContext.defaultContext());
    }

    /**
     * The context is initialised before initDetails runs, so mSpacing and mTexel are only
     * allocated once this constructor returns.
     */
    public GLFilterBilateralSingleSide(float distanceFactor, GLContext manager) {
        this();
        initContext(manager);
        initDetails(distanceFactor);
    }

    /**
     * Spacing starts as an empty AGSizeF, so a caller has to set it before rendering to get a
     * non-trivial blur.
     */
    protected void initDetails(float distanceFactor) {
        mDistanceFactor = distanceFactor;

        mSpacing = new AGSizeF();

        mTexel = new AGSizeF();
    }

    /**
     * Runs after the base class has compiled and linked mProgramId, so the uniform names can be
     * resolved against that program.
     */
    @Override
    protected void initProgramBack() {
        super.initProgramBack();

        // Uniform
        mTexelUniformId = GLES20.glGetUniformLocation(mProgramId, "texel");
        mDistanceFactorUniformId = GLES20.glGetUniformLocation(mProgramId, "distanceFactor");

    }

    @Override
    public void renderAdditional(GLBuffer primaryBuffer, GLBuffer targetBuffer, GLProcess.Option option) {
        super.renderAdditional(primaryBuffer, targetBuffer, option);

        AGSizeF inputSize = primaryBuffer.getSizeFloat();
        updateData(inputSize);

        GLES20.glUniform2f(mTexelUniformId, mTexel.width, mTexel.height);
        GLES20.glUniform1f(mDistanceFactorUniformId, mDistanceFactor);

    }

    /**
     * Divides the spacing by size minus one to get texture units, e.g. spacing (0, 4) on a
     * 700-pixel-high input gives texel (0, 4/699 ≈ 0.0057), so the outer taps sit 16 pixels above
     * and below the centre.
     */
    protected void updateData(final AGSizeF inputSize) {
        // TEXEL
        mTexel = new AGSizeF(mSpacing.width / (inputSize.width - 1),
                mSpacing.height / (inputSize.height - 1));
    }

    @Override
    protected String vertexText() {
        return VERTEX;
    }

    @Override
    protected String fragmentText() {
        return FRAGMENT;
    }

    /**
     * Emits nine coordinates at texel multiples -4 to +4 around the fragment's own coordinate;
     * index 4 is the centre sample, so all offsets are computed per vertex and interpolated
     * instead of per fragment.
     */
    public static final String VERTEX =

            "attribute vec4 positionVertex;\n" +
            "attribute vec4 textureCoordinate;\n" +
            "\n" +
            "varying vec2 varTextureCoordinate;\n" +
            "\n" +
            "varying vec2 varOffsetCoordinate0;\n" +
            "varying vec2 varOffsetCoordinate1;\n" +
            "varying vec2 varOffsetCoordinate2;\n" +
            "varying vec2 varOffsetCoordinate3;\n" +
            "varying vec2 varOffsetCoordinate4;\n" +
            "varying vec2 varOffsetCoordinate5;\n" +
            "varying vec2 varOffsetCoordinate6;\n" +
            "varying vec2 varOffsetCoordinate7;\n" +
            "varying vec2 varOffsetCoordinate8;\n" +
            "\n" +
            "uniform highp vec2 texel;\n" +

            "\n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = positionVertex;\n" +
            "\n" +
            "    varTextureCoordinate = textureCoordinate.xy;\n" +
            "\n" +
            "    varOffsetCoordinate0 =  varTextureCoordinate + texel * -4.0;\n" +
            "    varOffsetCoordinate1 =  varTextureCoordinate + texel * -3.0;\n" +
            "    varOffsetCoordinate2 =  varTextureCoordinate + texel * -2.0;\n" +
            "    varOffsetCoordinate3 =  varTextureCoordinate + texel * -1.0;\n" +
            "    varOffsetCoordinate4 =  varTextureCoordinate;\n" +
            "    varOffsetCoordinate5 =  varTextureCoordinate + texel *  1.0;\n" +
            "    varOffsetCoordinate6 =  varTextureCoordinate + texel *  2.0;\n" +
            "    varOffsetCoordinate7 =  varTextureCoordinate + texel *  3.0;\n" +
            "    varOffsetCoordinate8 =  varTextureCoordinate + texel *  4.0;\n" +
            "}\n";


    /**
     * The centre tap has weight 0.18, and each pair of neighbours has 0.15, 0.12, 0.09 or 0.05, so
     * the weights sum to 1.0 when no neighbour is rejected. A neighbour's weight is scaled by 1 -
     * min(distance*distanceFactor, 1). With factor 7, a colour distance of 0.1 leaves 0.3 of the
     * base weight, and any distance from about 0.143 up removes the neighbour entirely. When the
     * summed weight is under 0.4 the input pixel is kept. From 0.5 up, the sum is normalised by
     * the total. The result is finally blended with the input by opacity.
     */
    public static final String FRAGMENT =

        "varying highp vec2 varTextureCoordinate;\n" +
                "\n" +
                "varying mediump vec2 varOffsetCoordinate0;\n" +
                "varying mediump vec2 varOffsetCoordinate1;\n" +
                "varying mediump vec2 varOffsetCoordinate2;\n" +
                "varying mediump vec2 varOffsetCoordinate3;\n" +
                "varying mediump vec2 varOffsetCoordinate4;\n" +
                "varying mediump vec2 varOffsetCoordinate5;\n" +
                "varying mediump vec2 varOffsetCoordinate6;\n" +
                "varying mediump vec2 varOffsetCoordinate7;\n" +
                "varying mediump vec2 varOffsetCoordinate8;\n" +
                "\n" +
                "uniform sampler2D inputTexture;\n" +
                "uniform highp float opacity;\n" +
                "uniform highp float distanceFactor;\n" +
                "\n" +
                "void main()\n" +
                "{\n" +
                "    lowp vec4 inputColor = texture2D(inputTexture, varOffsetCoordinate4);\n" +
                "    mediump vec4 outputColor = vec4(0.0);\n" +
                "    mediump vec4 offsetColor;\n" +
                "    highp float gaussianTotalWeight;\n" +
                "    highp float gaussianWeight;\n" +
                "    highp float distanceFromInputColor;\n" +
                "    \n" +
                "    gaussianTotalWeight = 0.18;\n" +
                "    outputColor = inputColor * 0.18;\n" +
                "    \n" +
                "    // FRONT\n" +
                "    offsetColor = texture2D(inputTexture, varOffsetCoordinate0);\n" +
                "    distanceFromInputColor = min(distance(inputColor, offsetColor) * distanceFactor, 1.0);\n" +
                "    gaussianWeight = 0.05 * (1.0 - distanceFromInputColor);\n" +
                "    gaussianTotalWeight += gaussianWeight;\n" +
                "    outputColor += offsetColor * gaussianWeight;\n" +
                "    \n" +
                "    offsetColor = texture2D(inputTexture, varOffsetCoordinate1);\n" +
                "    distanceFromInputColor = min(distance(inputColor, offsetColor) * distanceFactor, 1.0);\n" +
                "    gaussianWeight = 0.09 * (1.0 - distanceFromInputColor);\n" +
                "    gaussianTotalWeight += gaussianWeight;\n" +
                "    outputColor += offsetColor * gaussianWeight;\n" +
                "    \n" +
                "    offsetColor = texture2D(inputTexture, varOffsetCoordinate2);\n" +
                "    distanceFromInputColor = min(distance(inputColor, offsetColor) * distanceFactor, 1.0);\n" +
                "    gaussianWeight = 0.12 * (1.0 - distanceFromInputColor);\n" +
                "    gaussianTotalWeight += gaussianWeight;\n" +
                "    outputColor += offsetColor * gaussianWeight;\n" +
                "    \n" +
                "    offsetColor = texture2D(inputTexture, varOffsetCoordinate3);\n" +
                "    distanceFromInputColor = min(distance(inputColor, offsetColor) * distanceFactor, 1.0);\n" +
                "    gaussianWeight = 0.15 * (1.0 - distanceFromInputColor);\n" +
                "    gaussianTotalWeight += gaussianWeight;\n" +
                "    outputColor += offsetColor * gaussianWeight;\n" +
                "    \n" +
                "    // BACK\n" +
                "    offsetColor = texture2D(inputTexture, varOffsetCoordinate5);\n" +
                "    distanceFromInputColor = min(distance(inputColor, offsetColor) * distanceFactor, 1.0);\n" +
                "    gaussianWeight = 0.15 * (1.0 - distanceFromInputColor);\n" +
                "    gaussianTotalWeight += gaussianWeight;\n" +
                "    outputColor += offsetColor * gaussianWeight;\n" +
                "    \n" +
                "    offsetColor = texture2D(inputTexture, varOffsetCoordinate6);\n" +
                "    distanceFromInputColor = min(distance(inputColor, offsetColor) * distanceFactor, 1.0);\n" +
                "    gaussianWeight = 0.12 * (1.0 - distanceFromInputColor);\n" +
                "    gaussianTotalWeight += gaussianWeight;\n" +
                "    outputColor += offsetColor * gaussianWeight;\n" +
                "    \n" +
                "    offsetColor = texture2D(inputTexture, varOffsetCoordinate7);\n" +
                "    distanceFromInputColor = min(distance(inputColor, offsetColor) * distanceFactor, 1.0);\n" +
                "    gaussianWeight = 0.09 * (1.0 - distanceFromInputColor);\n" +
                "    gaussianTotalWeight += gaussianWeight;\n" +
                "    outputColor += offsetColor * gaussianWeight;\n" +
                "    \n" +
                "    offsetColor = texture2D(inputTexture, varOffsetCoordinate8);\n" +
                "    distanceFromInputColor = min(distance(inputColor, offsetColor) * distanceFactor, 1.0);\n" +
                "    gaussianWeight = 0.05 * (1.0 - distanceFromInputColor);\n" +
                "    gaussianTotalWeight += gaussianWeight;\n" +
                "    outputColor += offsetColor * gaussianWeight;\n" +
                "\n" +
                "    if(gaussianTotalWeight < 0.5) {\n" +
                "        if(gaussianTotalWeight < 0.4)\n" +
                "            outputColor = inputColor;\n" +
                "        else\n" +
                "            outputColor = mix(outputColor / gaussianTotalWeight, inputColor, (gaussianTotalWeight - 0.4) / 0.1);\n" +
                "    }\n" +
                "    else {\n" +
                "        outputColor = outputColor / gaussianTotalWeight;\n" +
                "    }\n" +
                "\n" +
                "    gl_FragColor = mix(inputColor, outputColor, opacity);\n" +
                "}";

}
