/*
 * Averages several source samples along one axis so an image can be shrunk horizontally or
 * vertically without skipping source pixels. updateData turns the input/output size ratio into a
 * sample count, equal weights and offsets centred on the current coordinate, and caches the sizes
 * and direction so unchanged frames skip the work. renderAdditional runs updateData on every
 * render and uploads the results as uniforms. The vertex shader turns up to 15 offsets into sample
 * coordinates; the fragment shader sums only the first dataLength of them, adds an optional loop
 * of up to 30 extra samples, and blends the sum with the unfiltered pixel by opacity.
 */
package com.privodex.gl.filter.transform;

import android.opengl.GLES20;

import com.privodex.ag.geometry.AGSizeF;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.filter.GLFilter;
import com.privodex.gl.process.GLProcess;

public class GLFilterMeanResizeSingleSide extends GLFilter {

    /**
     * Axis the mean runs along; updateData treats any value other than Horizontal, null included,
     * as vertical. asInt yields 1 or 2, and the final return 0 is there for the compiler, since
     * both constants return inside the switch.
     */
    public enum Direction {
        Horizontal, Vertical;
        public int asInt(){
            switch (this){
                case Horizontal:
                    return 1;
                case Vertical:
                    return 2;
            }
            return 0;
        }
    }

    // * Uniform - data
    protected int mDataLength;
    /**
     * Count of active samples, sent as the shader's dataLength. Samples at index dataLength and
     * above are skipped, so entries left in mOffsets and mWeights from a larger earlier count have
     * no effect.
     */
    protected int mDataLengthUniformId;

    /**
     * Texture-coordinate step of one offset unit: one component is the sample spacing divided by
     * (input size - 1), and the other is zero.
     */
    protected AGSizeF mTexelSize;
    /**
     * Offsets in step units and their weights, with 15 slots each to match the shader arrays;
     * updateData fills only the first mDataLength.
     */
    protected float[] mOffsets;
    protected float[] mWeights;

    protected int mTexelUniformId;
    protected int mOffsetsUniformId;
    protected int mWeightsUniformId;

    // * Uniform - extra data
    protected int mExtraLength;
    /**
     * Second sample set, read by the fragment shader's loop at varTextureCoordinate + extraTexel *
     * offset for up to 30 entries. updateData sets its length to 0 and its texel equal to
     * mTexelSize, and leaves the arrays untouched.
     */
    protected AGSizeF mExtraTexelSize;
    protected float[] mExtraOffsets;
    protected float[] mExtraWeights;

    protected int mExtraLengthUniformId;
    protected int mExtraTexelUniformId;
    protected int mExtraOffsetsUniformId;
    protected int mExtraWeightsUniformId;

    // * Changed
    private AGSizeF mChangedInputSize;
    /**
     * Input size, output size and direction used by the last updateData computation; when all
     * three match, the next call returns early.
     */
    private AGSizeF mChangedOutputSize;
    private Direction mChangedDirection;

    // * Direction
    protected Direction mDirection;
    public Direction getDirection() { return mDirection; }
    /**
     * The new direction is picked up by the next updateData, since the cached direction then
     * differs.
     */
    public void setDirection(Direction direction) { mDirection = direction; }

    @Override
    protected String fragmentText(){
        // The sum starts from transparent black and adds up to 15 samples at coordinates
        // precomputed per vertex, each gated by dataLength, then extraLength samples computed per
        // fragment. Weights that add to 1 give a mean, and mix returns the plain input at opacity
        // 0 and the full mean at 1.
        return "varying highp vec2 varTextureCoordinate;\n" +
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
                "varying mediump vec2 varOffsetCoordinate9;\n" +
                "varying mediump vec2 varOffsetCoordinate10;\n" +
                "varying mediump vec2 varOffsetCoordinate11;\n" +
                "varying mediump vec2 varOffsetCoordinate12;\n" +
                "varying mediump vec2 varOffsetCoordinate13;\n" +
                "varying mediump vec2 varOffsetCoordinate14;\n" +
                "\n" +
                "uniform sampler2D inputTexture;\n" +
                "uniform highp float opacity;\n" +
                "\n" +
                "uniform int dataLength;\n" +
                "uniform highp float weights[15];\n" +
                "\n" +
                "uniform highp int extraLength;\n" +
                "uniform highp vec2 extraTexel;\n" +
                "uniform highp float extraOffsets[30];\n" +
                "uniform highp float extraWeights[30];\n" +
                "\n" +
                "void main()\n" +
                "{\n" +
                "    lowp vec4 inputColor = texture2D(inputTexture, varTextureCoordinate);\n" +
                "    lowp vec4 outputColor = vec4(0.0, 0.0, 0.0, 0.0);\n" +
                "\n" +
                "    if(dataLength > 0)\n" +
                "        outputColor += texture2D(inputTexture, varOffsetCoordinate0)  * weights[0];\n" +
                "\n" +
                "    if(dataLength > 1)\n" +
                "        outputColor += texture2D(inputTexture, varOffsetCoordinate1)  * weights[1];\n" +
                "\n" +
                "    if(dataLength > 2)\n" +
                "        outputColor += texture2D(inputTexture, varOffsetCoordinate2)  * weights[2];\n" +
                "\n" +
                "    if(dataLength > 3)\n" +
                "        outputColor += texture2D(inputTexture, varOffsetCoordinate3)  * weights[3];\n" +
                "\n" +
                "    if(dataLength > 4)\n" +
                "        outputColor += texture2D(inputTexture, varOffsetCoordinate4)  * weights[4];\n" +
                "\n" +
                "    if(dataLength > 5)\n" +
                "        outputColor += texture2D(inputTexture, varOffsetCoordinate5)  * weights[5];\n" +
                "\n" +
                "    if(dataLength > 6)\n" +
                "        outputColor += texture2D(inputTexture, varOffsetCoordinate6)  * weights[6];\n" +
                "\n" +
                "    if(dataLength > 7)\n" +
                "        outputColor += texture2D(inputTexture, varOffsetCoordinate7)  * weights[7];\n" +
                "\n" +
                "    if(dataLength > 8)\n" +
                "        outputColor += texture2D(inputTexture, varOffsetCoordinate8)  * weights[8];\n" +
                "\n" +
                "    if(dataLength > 9)\n" +
                "        outputColor += texture2D(inputTexture, varOffsetCoordinate9)  * weights[9];\n" +
                "\n" +
                "    if(dataLength > 10)\n" +
                "        outputColor += texture2D(inputTexture, varOffsetCoordinate10) * weights[10];\n" +
                "\n" +
                "    if(dataLength > 11)\n" +
                "        outputColor += texture2D(inputTexture, varOffsetCoordinate11) * weights[11];\n" +
                "\n" +
                "    if(dataLength > 12)\n" +
                "        outputColor += texture2D(inputTexture, varOffsetCoordinate12) * weights[12];\n" +
                "        \n" +
                "    if(dataLength > 13)\n" +
                "        outputColor += texture2D(inputTexture, varOffsetCoordinate13) * weights[13];\n" +
                "\n" +
                "    if(dataLength > 14)\n" +
                "        outputColor += texture2D(inputTexture, varOffsetCoordinate14) * weights[14];\n" +
                "\n" +
                "    if(extraLength > 0){\n" +
                "        for(int i = 0; i < 30; i++){\n" +
                "            if(i >= extraLength) break;\n" +
                "            outputColor += texture2D(inputTexture, varTextureCoordinate + extraTexel * extraOffsets[i]) * extraWeights[i];\n" +
                "        }\n" +
                "    }\n" +
                "\n" +
                "    gl_FragColor = mix(inputColor, outputColor, opacity);\n" +
                "}\n";
    }

    @Override
    protected String vertexText(){
        // Passes the position through and computes all 15 offset coordinates from offsets and
        // texel at each vertex, so they are interpolated across the quad; the fragment shader
        // decides how many of them to read.
        return "attribute vec4 positionVertex;\n" +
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
                "varying vec2 varOffsetCoordinate9;\n" +
                "varying vec2 varOffsetCoordinate10;\n" +
                "varying vec2 varOffsetCoordinate11;\n" +
                "varying vec2 varOffsetCoordinate12;\n" +
                "varying vec2 varOffsetCoordinate13;\n" +
                "varying vec2 varOffsetCoordinate14;\n" +
                "\n" +
                "uniform highp float offsets[15];\n" +
                "uniform highp vec2 texel;\n" +
                "\n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = positionVertex;\n" +
                "\n" +
                "    varTextureCoordinate = textureCoordinate.xy;\n" +
                "\n" +
                "    varOffsetCoordinate0 =  varTextureCoordinate + texel * offsets[0];\n" +
                "    varOffsetCoordinate1 =  varTextureCoordinate + texel * offsets[1];\n" +
                "    varOffsetCoordinate2 =  varTextureCoordinate + texel * offsets[2];\n" +
                "    varOffsetCoordinate3 =  varTextureCoordinate + texel * offsets[3];\n" +
                "    varOffsetCoordinate4 =  varTextureCoordinate + texel * offsets[4];\n" +
                "    varOffsetCoordinate5 =  varTextureCoordinate + texel * offsets[5];\n" +
                "    varOffsetCoordinate6 =  varTextureCoordinate + texel * offsets[6];\n" +
                "    varOffsetCoordinate7 =  varTextureCoordinate + texel * offsets[7];\n" +
                "    varOffsetCoordinate8 =  varTextureCoordinate + texel * offsets[8];\n" +
                "    varOffsetCoordinate9 =  varTextureCoordinate + texel * offsets[9];\n" +
                "    varOffsetCoordinate10 = varTextureCoordinate + texel * offsets[10];\n" +
                "    varOffsetCoordinate11 = varTextureCoordinate + texel * offsets[11];\n" +
                "    varOffsetCoordinate12 = varTextureCoordinate + texel * offsets[12];\n" +
                "    varOffsetCoordinate13 = varTextureCoordinate + texel * offsets[13];\n" +
                "    varOffsetCoordinate14 = varTextureCoordinate + texel * offsets[14];\n" +
                "}\n";
    }

    private GLFilterMeanResizeSingleSide(){

    }

    public GLFilterMeanResizeSingleSide(GLContext context){
        this();

        // Arrays are sized 15 and 30 to match the shader's uniform arrays, because
        // renderAdditional uploads exactly those counts from them.
        mTexelSize = new AGSizeF();
        mOffsets = new float[15];
        mWeights = new float[15];

        mExtraTexelSize = new AGSizeF();
        mExtraOffsets = new float[30];
        mExtraWeights = new float[30];

        // The cached direction starts as null, so the first updateData with a direction set always
        // recomputes.
        mChangedOutputSize = new AGSizeF();
        mChangedInputSize = new AGSizeF();

        initContext(context);
    }

    @Override
    protected void initProgramBack() {
        super.initProgramBack();

        // Locations are read from mProgramId after super.initProgramBack. A name absent from the
        // linked program yields -1, and GL ignores uploads to location -1.
        mDataLengthUniformId = GLES20.glGetUniformLocation(mProgramId, "dataLength");
        mTexelUniformId = GLES20.glGetUniformLocation(mProgramId, "texel");
        mOffsetsUniformId = GLES20.glGetUniformLocation(mProgramId, "offsets");
        mWeightsUniformId = GLES20.glGetUniformLocation(mProgramId, "weights");

        mExtraLengthUniformId = GLES20.glGetUniformLocation(mProgramId, "extraLength");
        mExtraTexelUniformId = GLES20.glGetUniformLocation(mProgramId, "extraTexel");
        mExtraOffsetsUniformId = GLES20.glGetUniformLocation(mProgramId, "extraOffsets");
        mExtraWeightsUniformId = GLES20.glGetUniformLocation(mProgramId, "extraWeights");
    }

    @Override
    public void renderAdditional(GLBuffer inputBuffer, GLBuffer outputBuffer, GLProcess.Option option){
        super.renderAdditional(inputBuffer, outputBuffer, option);
        // updateData must run before the uploads below so they carry values for the current buffer
        // sizes; when sizes and direction are unchanged it returns at once.
        updateData(inputBuffer.getSizeFloat(), outputBuffer.getSizeFloat());

        // * Texel
        GLES20.glUniform1i(mDataLengthUniformId, mDataLength);
        GLES20.glUniform2f(mTexelUniformId, mTexelSize.width, mTexelSize.height);
        // Counts are fixed at 15 and 30 regardless of mDataLength, so the arrays must keep at
        // least those lengths.
        GLES20.glUniform1fv(mOffsetsUniformId, 15, mOffsets, 0);
        GLES20.glUniform1fv(mWeightsUniformId, 15, mWeights, 0);

        // * Extra
        GLES20.glUniform1i(mExtraLengthUniformId, mExtraLength);
        GLES20.glUniform2f(mExtraTexelUniformId, mExtraTexelSize.width, mExtraTexelSize.height);
        GLES20.glUniform1fv(mExtraOffsetsUniformId, 30, mExtraOffsets, 0);
        GLES20.glUniform1fv(mExtraWeightsUniformId, 30, mExtraWeights, 0);
    }

    /**
     * Derives the mean kernel. Horizontal example, 1000 to 300 wide: ratio 3.333, sampleCount 4,
     * step width 4 / 3.333 = 1.2, offsets -1.5, -0.5, 0.5, 1.5, each weight 0.25, texel width 1.2
     * / 999. For an upscale with ratio 0.5: count 1, offset 0, weight 1.
     */
    public void updateData(AGSizeF inputSize, AGSizeF outputSize){

        // Returns early when input size, output size and direction all match the values stored at
        // the end of the previous computation.
        if(mChangedInputSize.equals(inputSize) == true && mChangedOutputSize.equals(outputSize) == true &&
                mChangedDirection == mDirection){
            return;
        }

        AGSizeF stepSize = new AGSizeF();
        int sampleCount;

        if(mDirection == Direction.Horizontal){
            float horizontalRatio = inputSize.width / outputSize.width;
            // ceil rounds any fractional ratio up: exactly 2 gives 2 samples, 2.01 gives 3, and
            // any positive ratio up to 1 gives 1.
            sampleCount = (int) Math.ceil(horizontalRatio);
            // Spacing in source pixels is sampleCount / ratio. This is 1 for a whole-number ratio
            // and above 1 otherwise, e.g. 3 / 2.5 = 1.2 or 1 / 0.5 = 2.
            stepSize.set(sampleCount / horizontalRatio, 0.0f);
        }
        else {
            float verticalRatio = inputSize.height / outputSize.height;
            sampleCount = (int) Math.ceil(verticalRatio);
            stepSize.set(0, sampleCount / verticalRatio);
        }

        float size = (float) sampleCount;
        float weight = 1.0f / size;

        mDataLength = sampleCount;

        // No extra samples are requested, so the shader's extra loop adds nothing.
        mExtraLength = 0;

        // Sample offsets are centered around the current texel
        float position = - (size - 1.0f) / 2.0f;

        // Writes sampleCount offsets one unit apart, starting at -(n-1)/2, so they are symmetric
        // about zero: n = 3 gives -1, 0, 1, and n = 2 gives -0.5, 0.5. The arrays hold 15 slots,
        // so the ratio must not exceed 15.
        for(int i = 0; i < size; i++){

            mOffsets[i] = position;
            mWeights[i] = weight;

            position += 1.0f;
        }

        // Converts pixel spacing to texture coordinates by dividing by size - 1; the zero
        // component of stepSize keeps the other axis fixed. The extra set reuses the same texel.
        mTexelSize.set(stepSize.width / (inputSize.width - 1.0f), stepSize.height / (inputSize.height - 1.0f));
        mExtraTexelSize.set(mTexelSize);

        // Stored only after the arrays are filled, so the cache matches the values the next upload
        // sends.
        mChangedInputSize.set(inputSize);
        mChangedOutputSize.set(outputSize);
        mChangedDirection = mDirection;
    }

}
