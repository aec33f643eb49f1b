/*
 * Sharpens an image with a 3x3 convolution in a fragment shader, then blends the result back
 * toward the source. initProgramBack looks up the uniform locations once the program exists. Each
 * renderAdditional call rebuilds the kernel from the input buffer's size through
 * updateDataWithInputSize before uploading it, so the offsets track the current input dimensions.
 * The shader sums the nine weighted samples, keeps the source alpha, mixes by the derived strength
 * and finally by the base opacity.
 */
package com.privodex.gl.filter.color;

import android.opengl.GLES20;

import com.privodex.ag.geometry.AGSize;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.filter.GLFilter;
import com.privodex.gl.process.GLProcess;

import java.nio.FloatBuffer;

public class GLFilterSharpen extends GLFilter {

    //--------------------------------------------------
    // Variable
    //--------------------------------------------------

    protected float mStrength;

    /**
     * Nine taps for a 3x3 grid; it sizes the Java arrays and is also spliced into the shader text
     * as the uniform array lengths and loop bound, so both sides agree in length.
     */
    protected static final int KERNEL_SIZE = 9;

    /**
     * Per-render values uploaded as uniforms; only the GLContext constructor creates it.
     */
    protected GLSharpenData mSharpenData;

    protected int mStrengthUniformId;
    protected int mWeightUniformId;
    protected int mOffsetXUniformId;
    protected int mOffsetYUniformId;

    protected int mKernelSizeUniformId;

    /**
     * Index i of weight, offsetX and offsetY together describe one tap, laid out row by row as in
     * the grid below.
     */
    protected class GLSharpenData {

        float strength = 0f;

        float weight[] = new float[KERNEL_SIZE];
        /*
            +---+---+---+
            | 0 | 1 | 2 |
            +---+---+---+
            | 3 | 4 | 5 |
            +---+---+---+
            | 6 | 7 | 8 |
            +---+---+---+
         */

        float offsetX[] = new float[KERNEL_SIZE];
        float offsetY[] = new float[KERNEL_SIZE];

        public GLSharpenData() {

        }
    }

    //--------------------------------------------------
    // Shader
    //--------------------------------------------------

    public static final String FRAGMENT = "" +
            "varying highp vec2 varTextureCoordinate;" +
            '\n' +
            '\n' + "uniform sampler2D inputTexture;" +
            '\n' +
            '\n' + "uniform highp float opacity;" +
            '\n' +
            '\n' + "uniform highp float strength;" +
            '\n' + "uniform highp float weight[" + Integer.toString(KERNEL_SIZE) + "];" +
            '\n' + "uniform highp float offsetX[" + Integer.toString(KERNEL_SIZE) + "];" +
            '\n' + "uniform highp float offsetY[" + Integer.toString(KERNEL_SIZE) + "];" +
            '\n' +
            '\n' + "uniform highp int size;" +
            '\n' +
            '\n' + "void main()" +
            '\n' + "{" +
            '\n' + "   lowp vec4 inputColor = texture2D(inputTexture, varTextureCoordinate);" +
            '\n' + "   mediump vec4 kernelColor  = vec4(0.0, 0.0, 0.0, 1.0);" +
            '\n' + "   mediump vec4 outputColor = vec4(0.0, 0.0, 0.0, 1.0);" +
            '\n' + "   highp vec2 outputCoordinate = vec2(0.0, 0.0);" +
            '\n' + "   " +
            '\n' + "   for(int i = 0; i < " + Integer.toString(KERNEL_SIZE) + "; i++)" +
            '\n' + "   {" +
            '\n' + "       outputCoordinate = vec2(varTextureCoordinate.x + offsetX[i], varTextureCoordinate.y + offsetY[i]);" +
            '\n' + "       " +
            '\n' + "       if(outputCoordinate[0] < 0.0 || outputCoordinate[0] > 1.0 ||" +
            '\n' + "           outputCoordinate[1] < 0.0 || outputCoordinate[1] > 1.0)" +
            '\n' + "       {" +
            '\n' + "           kernelColor = inputColor * weight[i];" +
            '\n' + "       }" +
            '\n' + "       else {" +
            '\n' + "           kernelColor = texture2D(inputTexture, outputCoordinate) * weight[i];" +
            '\n' + "       }" +
            '\n' + "       " +
            '\n' + "       outputColor += kernelColor;" +
            '\n' + "   }" +
            '\n' + "   " +
            '\n' + "   outputColor = mix(inputColor, vec4(outputColor.rgb, inputColor.a), strength);" +
            '\n' + "   " +
            '\n' + "   gl_FragColor = mix(inputColor, outputColor, opacity);}" +
            '\n';

    @Override
    protected String fragmentText() {
        return FRAGMENT;
    }

    /**
     * Locations are resolved by the names declared in FRAGMENT; a name with no active uniform
     * yields -1, and GL ignores uploads to location -1.
     */
    @Override
    protected void initProgramBack() {
        mStrengthUniformId = GLES20.glGetUniformLocation(mProgramId, "strength");
        mWeightUniformId = GLES20.glGetUniformLocation(mProgramId, "weight");

        mOffsetXUniformId = GLES20.glGetUniformLocation(mProgramId, "offsetX");
        mOffsetYUniformId = GLES20.glGetUniformLocation(mProgramId, "offsetY");

        mKernelSizeUniformId = GLES20.glGetUniformLocation(mProgramId, "size");
    }

    //--------------------------------------------------
    // Constructor
    //--------------------------------------------------

    public GLFilterSharpen() {

    }

    /**
     * The data holder is created before initContext so it exists by the time rendering begins.
     */
    public GLFilterSharpen(GLContext compositor) {
        mSharpenData = new GLSharpenData();

        initContext(compositor);
    }

    //--------------------------------------------------
    // Setter & Getter
    //--------------------------------------------------

    @Override
    public float getStrength() {
        return mStrength;
    }

    @Override
    public void setStrength(float strength) {
        mStrength = strength;
    }

    /**
     * The kernel is recomputed first so the uploaded offsets match this input's size.
     */
    @Override
    public void renderAdditional(GLBuffer inputBuffer, GLBuffer outputBuffer, GLProcess.Option option) {
        updateDataWithInputSize(inputBuffer.getSize());

        GLES20.glUniform1f(mStrengthUniformId, mSharpenData.strength);

        GLES20.glUniform1fv(mWeightUniformId, KERNEL_SIZE, FloatBuffer.wrap(mSharpenData.weight));

        // The shader adds these offsets to the fragment's texture coordinate; a tap landing
        // outside 0..1 reuses the center color, so on the image border missing neighbors count as
        // copies of the pixel itself.
        GLES20.glUniform1fv(mOffsetXUniformId, KERNEL_SIZE, FloatBuffer.wrap(mSharpenData.offsetX));
        GLES20.glUniform1fv(mOffsetYUniformId, KERNEL_SIZE, FloatBuffer.wrap(mSharpenData.offsetY));

        GLES20.glUniform1i(mKernelSizeUniformId, KERNEL_SIZE);
    }

    protected void updateDataWithInputSize(AGSize inputSize) {
        // The user strength is scaled down before the shader blends with it: 1.5 gives a blend
        // factor of 1.0 (fully sharpened), 0.75 gives 0.5 (halfway between source and sharpened).
        mSharpenData.strength = mStrength / 1.5f;

    /*
        +---+---+---+
        | 0 | 1 | 2 |
        +---+---+---+
        | 3 | 4 | 5 |
        +---+---+---+
        | 6 | 7 | 8 |
        +---+---+---+
     */

        // weight
        mSharpenData.weight[0] = -1f;
        // The weights sum to 1 (eight times -1 plus 9), so a flat region keeps its color while
        // differences from neighbors are amplified: a center of 0.6 among neighbors of 0.5 gives 9
        // × 0.6 − 8 × 0.5 = 1.4.
        mSharpenData.weight[1] = -1f;
        mSharpenData.weight[2] = -1f;

        mSharpenData.weight[3] = -1f;
        mSharpenData.weight[4] = 9f;
        mSharpenData.weight[5] = -1f;

        mSharpenData.weight[6] = -1f;
        mSharpenData.weight[7] = -1f;
        mSharpenData.weight[8] = -1f;

        // texelWidthOffset, texelHeightOffset
        float texelWidthOffset = 1.0f / inputSize.width;
        // One texel in normalized texture coordinates: a 1080-wide input gives about 0.000926. A
        // zero size gives infinity in Java float division, not an exception.
        float texelHeightOffset = 1.0f / inputSize.height;

        // Each tap's x offset follows its grid column: left negative, middle zero, right positive.
        mSharpenData.offsetX[0] = -texelWidthOffset;
        mSharpenData.offsetX[1] = 0f;
        mSharpenData.offsetX[2] = texelWidthOffset;
        mSharpenData.offsetX[3] = -texelWidthOffset;
        mSharpenData.offsetX[4] = 0f;
        mSharpenData.offsetX[5] = texelWidthOffset;
        mSharpenData.offsetX[6] = -texelWidthOffset;
        mSharpenData.offsetX[7] = 0f;
        mSharpenData.offsetX[8] = texelWidthOffset;

        // The y offset follows the grid row, top negative and bottom positive; together with
        // offsetX, tap 4 is the center pixel itself.
        mSharpenData.offsetY[0] = -texelHeightOffset;
        mSharpenData.offsetY[1] = -texelHeightOffset;
        mSharpenData.offsetY[2] = -texelHeightOffset;
        mSharpenData.offsetY[3] = 0f;
        mSharpenData.offsetY[4] = 0f;
        mSharpenData.offsetY[5] = 0f;
        mSharpenData.offsetY[6] = texelHeightOffset;
        mSharpenData.offsetY[7] = texelHeightOffset;
        mSharpenData.offsetY[8] = texelHeightOffset;
    }
}
