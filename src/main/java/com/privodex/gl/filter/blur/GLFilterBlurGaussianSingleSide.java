/*
 * Blurs a texture with a Gaussian kernel along one direction in a single pass. initValuesBack
 * builds a normalized one-sided kernel from mRadius and mSigma. It then merges neighbouring taps
 * in pairs, so one linearly filtered lookup stands for two texels. Up to 15 lookups go in the main
 * arrays, whose offsets the vertex shader applies, and up to 30 go in the extra arrays, which a
 * fragment loop applies. On each render, updateData turns mSpacing and the output size into a
 * texel step, and renderAdditional uploads lengths, step, offsets and weights as uniforms; the
 * result is mixed with the unblurred input by opacity.
 */
package com.privodex.gl.filter.blur;

import android.opengl.GLES20;

import com.privodex.ag.geometry.AGSizeF;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLInterface;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.filter.GLFilter;
import com.privodex.gl.process.GLProcess;

public class GLFilterBlurGaussianSingleSide extends GLFilter implements GLInterface.Spacing {

    // Blur
    protected int mRadius;
    /**
     * Standard deviation of the Gaussian, in sample units of the texel step.
     */
    protected double mSigma;

    // Uniforms
    protected int mDataLengthUniformId;
    /**
     * Locations filled in initProgramBack; this group serves the 15 lookups whose coordinates come
     * from the vertex shader.
     */
    protected int mTexelUniformId;
    protected int mOffsetsUniformId;
    protected int mWeightsUniformId;
    
    /**
     * Locations for the fragment-side loop of up to 30 lookups.
     */
    protected int mExtraLengthUniformId;
    protected int mExtraTexelUniformId;
    protected int mExtraOffsetsUniformId;
    protected int mExtraWeightsUniformId;

    // Kernel
    protected int mDataLength;
    /**
     * One sample unit in texture coordinates, recomputed by updateData on every render.
     */
    protected AGSizeF mTexelSize;
    /**
     * Index 0 is the centre, then each pair holds the negative and positive lookup of one merged
     * tap pair; capacity 15 matches offsets[15] and weights[15] in the shaders.
     */
    protected float[] mOffsets;
    protected float[] mWeights;

    /**
     * Entries of the extra arrays the fragment loop reads; always even, since lookups come in
     * mirrored pairs.
     */
    protected int mExtraLength;
    protected AGSizeF mExtraTexelSize;
    /**
     * Capacity 30 matches extraOffsets[30] and extraWeights[30] in the fragment shader.
     */
    protected float[] mExtraOffsets;
    protected float[] mExtraWeights;

    // Initialize



    protected GLFilterBlurGaussianSingleSide() {
        super();
    }

    public GLFilterBlurGaussianSingleSide(int radius, double sigma) {
        this(radius, sigma, GLContext.defaultContext());
    }

    public GLFilterBlurGaussianSingleSide(int radius, double sigma, GLContext glContext) {
        super();

        mRadius = radius;
        mSigma = sigma;

        mTexelSize = new AGSizeF();
        // Sizes must equal the shader array lengths, because renderAdditional always uploads
        // exactly 15 and 30 floats.
        mOffsets = new float[15];
        mWeights = new float[15];

        mExtraTexelSize = new AGSizeF();
        mExtraOffsets = new float[30];
        mExtraWeights = new float[30];

        initContext(glContext);
    }

    public GLFilterBlurGaussianSingleSide(GLContext glContext) {
        // Defaults give taps 0..4 at sigma 2, which initValuesBack turns into 5 lookups and no
        // extra ones.
        this(4, 2., glContext);
    }



    // Shaders

    @Override
    protected String fragmentText() {

        // Only the first dataLength interpolated coordinates are sampled. The extra loop keeps the
        // constant bound 30 and breaks at extraLength, since GLSL ES 2.0 loops need constant
        // limits. Its coordinates are computed per fragment rather than interpolated. An opacity
        // of 0 returns the input, and 1 returns the full blur.
        return """
                varying highp vec2 varTextureCoordinate;
                
                varying mediump vec2 varOffsetCoordinate0;
                varying mediump vec2 varOffsetCoordinate1;
                varying mediump vec2 varOffsetCoordinate2;
                varying mediump vec2 varOffsetCoordinate3;
                varying mediump vec2 varOffsetCoordinate4;
                varying mediump vec2 varOffsetCoordinate5;
                varying mediump vec2 varOffsetCoordinate6;
                varying mediump vec2 varOffsetCoordinate7;
                varying mediump vec2 varOffsetCoordinate8;
                varying mediump vec2 varOffsetCoordinate9;
                varying mediump vec2 varOffsetCoordinate10;
                varying mediump vec2 varOffsetCoordinate11;
                varying mediump vec2 varOffsetCoordinate12;
                varying mediump vec2 varOffsetCoordinate13;
                varying mediump vec2 varOffsetCoordinate14;
                
                uniform sampler2D inputTexture;
                uniform highp float opacity;
                
                uniform int dataLength;
                uniform highp float weights[15];
                
                uniform highp int extraLength;
                uniform highp vec2 extraTexel;
                uniform highp float extraOffsets[30];
                uniform highp float extraWeights[30];
                
                void main()
                {
                    lowp vec4 inputColor = texture2D(inputTexture, varTextureCoordinate);
                    lowp vec4 outputColor = vec4(0.0, 0.0, 0.0, 0.0);
                
                    if(dataLength > 0)
                        outputColor += texture2D(inputTexture, varOffsetCoordinate0)  * weights[0];
                
                    if(dataLength > 1)
                        outputColor += texture2D(inputTexture, varOffsetCoordinate1)  * weights[1];
                
                    if(dataLength > 2)
                        outputColor += texture2D(inputTexture, varOffsetCoordinate2)  * weights[2];
                
                    if(dataLength > 3)
                        outputColor += texture2D(inputTexture, varOffsetCoordinate3)  * weights[3];
                
                    if(dataLength > 4)
                        outputColor += texture2D(inputTexture, varOffsetCoordinate4)  * weights[4];
                
                    if(dataLength > 5)
                        outputColor += texture2D(inputTexture, varOffsetCoordinate5)  * weights[5];
                
                    if(dataLength > 6)
                        outputColor += texture2D(inputTexture, varOffsetCoordinate6)  * weights[6];
                
                    if(dataLength > 7)
                        outputColor += texture2D(inputTexture, varOffsetCoordinate7)  * weights[7];
                
                    if(dataLength > 8)
                        outputColor += texture2D(inputTexture, varOffsetCoordinate8)  * weights[8];
                
                    if(dataLength > 9)
                        outputColor += texture2D(inputTexture, varOffsetCoordinate9)  * weights[9];
                
                    if(dataLength > 10)
                        outputColor += texture2D(inputTexture, varOffsetCoordinate10) * weights[10];
                
                    if(dataLength > 11)
                        outputColor += texture2D(inputTexture, varOffsetCoordinate11) * weights[11];
                
                    if(dataLength > 12)
                        outputColor += texture2D(inputTexture, varOffsetCoordinate12) * weights[12];
                       \s
                    if(dataLength > 13)
                        outputColor += texture2D(inputTexture, varOffsetCoordinate13) * weights[13];
                
                    if(dataLength > 14)
                        outputColor += texture2D(inputTexture, varOffsetCoordinate14) * weights[14];
                
                    if(extraLength > 0){
                        for(int i = 0; i < 30; i++){
                            if(i >= extraLength) break;
                            outputColor += texture2D(inputTexture, varTextureCoordinate + extraTexel * extraOffsets[i]) * extraWeights[i];
                        }
                    }
                
                    gl_FragColor = mix(inputColor, outputColor, opacity);
                }
                """;



    }

    @Override
    protected String vertexText() {

        // Computes all 15 sample coordinates per vertex so the fragment shader receives them as
        // interpolated varyings; entries past dataLength are computed but never sampled.
        return """
                attribute vec4 positionVertex;
                attribute vec4 textureCoordinate;
                
                varying vec2 varTextureCoordinate;
                
                varying vec2 varOffsetCoordinate0;
                varying vec2 varOffsetCoordinate1;
                varying vec2 varOffsetCoordinate2;
                varying vec2 varOffsetCoordinate3;
                varying vec2 varOffsetCoordinate4;
                varying vec2 varOffsetCoordinate5;
                varying vec2 varOffsetCoordinate6;
                varying vec2 varOffsetCoordinate7;
                varying vec2 varOffsetCoordinate8;
                varying vec2 varOffsetCoordinate9;
                varying vec2 varOffsetCoordinate10;
                varying vec2 varOffsetCoordinate11;
                varying vec2 varOffsetCoordinate12;
                varying vec2 varOffsetCoordinate13;
                varying vec2 varOffsetCoordinate14;
                
                uniform highp float offsets[15];
                uniform highp vec2 texel;
                
                void main()
                {
                    gl_Position = positionVertex;
                
                    varTextureCoordinate = textureCoordinate.xy;
                
                    varOffsetCoordinate0 =  varTextureCoordinate + texel * offsets[0];
                    varOffsetCoordinate1 =  varTextureCoordinate + texel * offsets[1];
                    varOffsetCoordinate2 =  varTextureCoordinate + texel * offsets[2];
                    varOffsetCoordinate3 =  varTextureCoordinate + texel * offsets[3];
                    varOffsetCoordinate4 =  varTextureCoordinate + texel * offsets[4];
                    varOffsetCoordinate5 =  varTextureCoordinate + texel * offsets[5];
                    varOffsetCoordinate6 =  varTextureCoordinate + texel * offsets[6];
                    varOffsetCoordinate7 =  varTextureCoordinate + texel * offsets[7];
                    varOffsetCoordinate8 =  varTextureCoordinate + texel * offsets[8];
                    varOffsetCoordinate9 =  varTextureCoordinate + texel * offsets[9];
                    varOffsetCoordinate10 = varTextureCoordinate + texel * offsets[10];
                    varOffsetCoordinate11 = varTextureCoordinate + texel * offsets[11];
                    varOffsetCoordinate12 = varTextureCoordinate + texel * offsets[12];
                    varOffsetCoordinate13 = varTextureCoordinate + texel * offsets[13];
                    varOffsetCoordinate14 = varTextureCoordinate + texel * offsets[14];
                }
                """;

    }



    // Getter

    public int getRadius() {
        return mRadius;
    }

    public double getSigma() {
        return mSigma;
    }



    // Init program

    @Override
    protected void initProgramBack() {
        super.initProgramBack();

        // Names must match the shader uniforms; a uniform the shader compiler drops gets location
        // -1, and glUniform calls on -1 are ignored.
        mDataLengthUniformId = GLES20.glGetUniformLocation(mProgramId, "dataLength");
        mTexelUniformId = GLES20.glGetUniformLocation(mProgramId, "texel");
        mOffsetsUniformId = GLES20.glGetUniformLocation(mProgramId, "offsets");
        mWeightsUniformId = GLES20.glGetUniformLocation(mProgramId, "weights");

        mExtraLengthUniformId = GLES20.glGetUniformLocation(mProgramId, "extraLength");
        mExtraTexelUniformId = GLES20.glGetUniformLocation(mProgramId, "extraTexel");
        mExtraOffsetsUniformId = GLES20.glGetUniformLocation(mProgramId, "extraOffsets");
        mExtraWeightsUniformId = GLES20.glGetUniformLocation(mProgramId, "extraWeights");
    }

    /**
     * Runs the kernel maths on the CPU, filling mDataLength, mExtraLength and the four offset and
     * weight arrays that renderAdditional uploads.
     */
    @Override
    protected void initValuesBack() {

        // Generate the kernel for the current radius and sigma
        float[] kernel = new float[mRadius + 2];
        // The kernel has one slot beyond taps 0..mRadius, left at 0. For an odd mRadius the last
        // pair then reads a zero weight, and its offset lands exactly on tap mRadius.
        float sum = 0.f;
        for (int i = 0; i < mRadius + 1; i++)
        {
            // Gaussian density at distance i; the constant factor cancels in the normalization
            // below. For sigma 2, the values of exp(-i²/8) at i 0..4 are 1, 0.882, 0.607, 0.325,
            // 0.135.
            kernel[i] = (float)(1.0f / Math.sqrt(2.0f * Math.PI * Math.pow(mSigma, 2.0))
                    * Math.exp(-1.0f * Math.pow(i, 2.0) / (2.0f * Math.pow(mSigma, 2.0))));

            // Taps other than the centre count twice because the kernel is mirrored; in the
            // example the sum is 1 + 2 × 1.949 = 4.898.
            sum += (i == 0) ? kernel[i] : kernel[i] * 2.f;
        }
        for (int i = 0; i < mRadius + 1; i++)
        {
            // After this the centre plus twice the side taps sums to 1; the example becomes 0.204,
            // 0.180, 0.124, 0.066, 0.028.
            kernel[i] /= sum;
        }

        // Calculate the number of texture lookups required to generate the blur for the given radius
        int radius = mRadius / 2 + (mRadius % 2);
        // The first 7 pairs use the vertex-shader lookups and the next 15 at most use the extra
        // loop, so taps past index 44 are not sampled.
        int singleLookups = Math.min(7, radius);
        int groupLookups = Math.min(15, radius - singleLookups);


        // Number of kernel samples passed to the shader
        int l =  singleLookups * 2 + 1;
        mDataLength = l;

        int g =  groupLookups * 2;
        mExtraLength = g;



        // Set texel offsets
        mOffsets[0] = 0.0f;
        // The centre is sampled at offset 0 with its own weight, unpaired.
        mWeights[0] = kernel[0];

        for (int i = 0; i < singleLookups; i++)
        {
            float weightSingle = kernel[i * 2 + 1];
            int j = i * 2 + 2;
            float weightSingle2 = kernel[j];
            // Merges taps 2i+1 and 2i+2 into one lookup at their weight-averaged position, so
            // bilinear filtering between those texels reproduces both weights. For pair 0 in the
            // example, (1×0.180 + 2×0.124)/0.304 ≈ 1.41, with weight 0.304; the mirrored side uses
            // the negated offset.
            mOffsets[i * 2 + 1] = - (((float)i * 2 + 1) * weightSingle + ((float)i * 2 + 2) * weightSingle2) / (weightSingle + weightSingle2);
            mWeights[i * 2 + 1] = weightSingle + weightSingle2;
            mOffsets[i * 2 + 2] = (((float)i * 2 + 1) * weightSingle + ((float)i * 2 + 2) * weightSingle2) / (weightSingle + weightSingle2);
            mWeights[i * 2 + 2] = weightSingle + weightSingle2;
        }

        if(groupLookups > 0) {
            for (int i = 0; i < groupLookups; i++) {
                // The same pairing, continued from pair index singleLookups, so the extra taps
                // start right after the last vertex-shader tap.
                float weightGroup = kernel[(i + singleLookups)*2 + 1];
                int j = (i + singleLookups)*2 + 2;
                float weightGroup2 = kernel[j];
                mExtraOffsets[i * 2] = -(((float) (i + singleLookups) * 2 + 1) * weightGroup + ((float) (i + singleLookups) * 2 + 2) * weightGroup2) / (weightGroup + weightGroup2);
                mExtraWeights[i * 2] = weightGroup + weightGroup2;
                mExtraOffsets[i * 2 + 1] = (((float) (i + singleLookups) * 2 + 1) * weightGroup + ((float) (i + singleLookups) * 2 + 2) * weightGroup2) / (weightGroup + weightGroup2);
                mExtraWeights[i * 2 + 1] = weightGroup + weightGroup2;
            }
        }
    }



    // Update uniforms

    @Override
    public void renderAdditional(GLBuffer inputGLBuffer, GLBuffer outputGLBuffer, GLProcess.Option option) {
        // The parent step runs first; then the texel step is refreshed for this output size and
        // the uniforms are uploaded.
        super.renderAdditional(inputGLBuffer, outputGLBuffer, option);

        // Update
        updateData(outputGLBuffer.getSizeFloat());

        GLES20.glUniform1i(mDataLengthUniformId, mDataLength);
        GLES20.glUniform2f(mTexelUniformId, mTexelSize.width, mTexelSize.height);
        // Uploads all 15 entries; entries past mDataLength are skipped by the shader's guards.
        GLES20.glUniform1fv(mOffsetsUniformId, 15, mOffsets, 0);
        GLES20.glUniform1fv(mWeightsUniformId, 15, mWeights, 0);

        GLES20.glUniform1i(mExtraLengthUniformId, mExtraLength);
        GLES20.glUniform2f(mExtraTexelUniformId, mExtraTexelSize.width, mExtraTexelSize.height);
        GLES20.glUniform1fv(mExtraOffsetsUniformId, 30, mExtraOffsets, 0);
        GLES20.glUniform1fv(mExtraWeightsUniformId, 30, mExtraWeights, 0);
    }

    /**
     * The step is spacing divided by size minus one: width 1081 with spacing width 1 gives 1/1080.
     * A spacing of 0 on one axis keeps all samples on the other axis, and an output size of 1
     * divides by zero.
     */
    protected void updateData(AGSizeF outputSize) {

        // Update width and height
        mTexelSize.width = mSpacing.width / (outputSize.width - 1);
        mTexelSize.height = mSpacing.height / (outputSize.height - 1);

        // The extra lookups use the same step as the main ones.
        mExtraTexelSize.width = mTexelSize.width;
        mExtraTexelSize.height = mTexelSize.height;
    }
}
