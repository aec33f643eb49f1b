/*
 * Moves a texture's luminance toward mid-gray and partly desaturates it on the GPU, then blends
 * the result with the input by opacity. initValuesFront sets the default weight, alpha and range,
 * and initProgramBack caches the three uniform locations. renderAdditional converts the stored
 * doubles to floats and uploads them. The setters only store values, so a change takes effect the
 * next time renderAdditional runs.
 */
package com.privodex.gl.filter.color;

import android.opengl.GLES20;

import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.filter.GLFilter;
import com.privodex.gl.process.GLProcess;

public class GLFilterGlassColor extends GLFilter {

    /**
     * Luminance is the dot product of the color with weight. Every channel is shifted by (0.5 -
     * luminance) * range, then mixed toward its new luminance by alpha. With the default weights,
     * which sum to 1.0, white has luminance 1 and gets a shift of (0.5 - 1) * 0.6 = -0.3, so each
     * channel becomes 0.7, and the alpha mix leaves that gray unchanged.
     */
    public static final String FRAGMENT =
            "varying highp vec2 varTextureCoordinate;\n" +
                "\n" +
                "uniform sampler2D inputTexture;\n" +
                "\n" +
                "uniform highp float opacity;\n" +
                "\n" +
                "uniform mediump vec3 weight;\n" +
                "uniform highp float alpha;\n" +
                "uniform highp float range;\n" +
                "\n" +   
                "void main()\n" +
                "{\n" +
                "   lowp vec4 inputColor = texture2D(inputTexture, varTextureCoordinate);\n" +
                "   lowp vec3 outputColor;\n" +
                "   \n" +
                "   mediump float l0;\n" +
                "   mediump float l1;\n" +
                "   mediump float l0Ratio;\n" +
                "   \n" +
                "   l0 = dot(inputColor.rgb, weight);\n" +
                "   l0Ratio = ((0.5 - l0) * range);\n" +
                "   outputColor = inputColor.rgb + l0Ratio;\n" +
                "   \n" +
                "   l1 = dot(outputColor, weight);\n" +
                "   outputColor = mix(outputColor, vec3(l1), alpha);\n" +
                "   \n" +
                "   gl_FragColor = vec4(mix(inputColor.rgb, outputColor, opacity), inputColor.a);\n" +
                "}";
    
    protected int mWeightUniformID;
    protected int mAlphaUniformID;
    protected int mRangeUniformID;
    
    /**
     * renderAdditional reads indices 0 to 2, so any array given to setWeight needs at least three
     * entries.
     */
    protected double[] mWeight;
    protected double mAlpha;
    protected double mRange;
    
    @SuppressWarnings("unused")
    protected GLFilterGlassColor() {
        
    }
    
    public GLFilterGlassColor(final GLContext glContext) {
        initContext(glContext);
    }
    
    @Override
    protected String fragmentText() {
        return FRAGMENT;
    }

    public double getAlpha() {
        return mAlpha;
    }

    public double getRange() {
        return mRange;
    }

    public double[] getWeight() {
        return mWeight;
    }
    
    @Override
    protected void initProgramBack() {
        mWeightUniformID = GLES20.glGetUniformLocation(mProgramId, "weight");
        mAlphaUniformID = GLES20.glGetUniformLocation(mProgramId, "alpha");
        mRangeUniformID = GLES20.glGetUniformLocation(mProgramId, "range");
    }
    
    @Override
    protected void initValuesFront() {
        super.initValuesFront();
        
        mWeight = new double[] {
            0.2125, 0.7154, 0.0721
        };
        
        mAlpha = 0.2;
        mRange = 0.6;
    }
    
    @Override
    public void renderAdditional(GLBuffer inputBuffer, GLBuffer outputBuffer, GLProcess.Option option) {
        GLES20.glUniform3f(mWeightUniformID, (float)(mWeight[0]), (float)(mWeight[1]), (float)(mWeight[2]));
        GLES20.glUniform1f(mAlphaUniformID, (float)(mAlpha));
        GLES20.glUniform1f(mRangeUniformID, (float)(mRange));
    }

    public void setAlpha(double alpha) {
        this.mAlpha = alpha;
    }

    public void setRange(double range) {
        this.mRange = range;
    }

    /**
     * Only the reference is stored, so later edits to the caller's array, or to the array
     * getWeight returns, appear at the next render.
     */
    public void setWeight(double[] weight) {
        this.mWeight = weight;
    }

}
