/*
 * Cuts from the input to the primary texture at the curve's midpoint and hides the cut with a
 * Gaussian blur that rises and falls around it. processBufferOnContext renders the cut through the
 * superclass, then updateData turns mTimeRatioCurved into a blur opacity and a spacing ratio. The
 * rendered result is then passed through mBlurFilter with those values.
 */
package com.privodex.gl.filter.transition;

import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.filter.blur.GLFilterBlurGaussianOpacity;
import com.privodex.gl.process.GLProcess;

public class GLFilterTransitionBlur extends GLFilterTransitionBasic {

    /**
     * Hard switch: the input shows up to curved ratio 0.5 and the primary above it, so the blur
     * peak falls on the cut.
     */
    public static final String FRAGMENT = "varying highp vec2 varTextureCoordinate;\n" +
            "varying highp vec2 varPrimaryCoordinate;\n" +
            "\n" +
            "uniform sampler2D inputTexture;\n" +
            "uniform sampler2D primaryTexture;\n" +
            "\n" +
            "uniform mediump float timeRatio;\n" +
            "uniform mediump float timeRatioCurved;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 inputColor = texture2D(inputTexture, varTextureCoordinate);\n" +
            "    lowp vec4 primaryColor = texture2D(primaryTexture, varPrimaryCoordinate);\n" +
            "     \n" +
            "    if(timeRatioCurved <= 0.5)\n" +
            "        gl_FragColor = inputColor;\n" +
            "    else\n" +
            "        gl_FragColor = primaryColor;\n" +
            "}";

    @Override
    protected String fragmentText(){
        return FRAGMENT;
    }

    /**
     * Blur values that updateData recomputes from mTimeRatioCurved on each processBufferOnContext
     * call.
     */
    protected double mBlurOpacity;
    protected double mBlurRatio;
    protected GLFilterBlurGaussianOpacity mBlurFilter;

    public GLFilterTransitionBlur(GLContext context){
        super(context);
    }

    @Override
    protected void initContext(GLContext context){
        // This runs from the superclass constructor before this class's field initializers, so
        // mBlurFilter must stay without an initializer or it would be overwritten after being set
        // here.
        super.initContext(context);

        mBlurFilter = new GLFilterBlurGaussianOpacity(context, 375.0, 10, 10.0);
        mBlurFilter.setProcessTimes(2);
    }

    @Override
    public GLBuffer processBufferOnContext(GLBuffer inputBuffer, GLProcess.Option option){
        GLBuffer buffer = super.processBufferOnContext(inputBuffer, option);
        // updateData reads the curved ratio left by the last refreshTime; its buffer arguments are
        // not read.
        updateData(buffer, getPrimaryBuffer(), option);
        mBlurFilter.setOpacity((float) mBlurOpacity);
        mBlurFilter.setSpacingRatio(mBlurRatio);
        return mBlurFilter.processBuffer(buffer, option);
    }

    @Override
    public void updateData(GLBuffer inputBuffer, GLBuffer primaryBuffer, GLProcess.Option option){
        // Opacity ramps from 0 to 1 over the first tenth of the curve, stays 1 in between and
        // falls back to 0 over the last tenth; 0.05 and 0.95 both give 0.5.
        if(mTimeRatioCurved < 0.1){
            mBlurOpacity = mTimeRatioCurved / 0.1;
        }

        else if(mTimeRatioCurved > 0.9){
            mBlurOpacity = (1.0 - mTimeRatioCurved) / 0.1;
        }

        else {
            mBlurOpacity = 1.0f;
        }

        // Spacing ratio forms a triangle peaking at 1 at the midpoint: 0.25 and 0.75 both give
        // 0.5. The equality branch gives the same 1 that either formula would.
        if(mTimeRatioCurved == 0.5){
            mBlurRatio = 1.0f;
        }

        else if(mTimeRatioCurved < 0.5){
            mBlurRatio = mTimeRatioCurved * 2.0f;
        }

        else if(mTimeRatioCurved > 0.5){
            mBlurRatio = (1.0 - mTimeRatioCurved) * 2.0f;
        }
    }
}
