/*
 * Cross-fades from the input texture to a second primary texture as time moves through a time
 * range. prepareBuffer hands option.time to refreshTime, which maps it linearly onto 0..1 within
 * mTimeRange, clamps it and passes it through the Bezier curve. renderAdditional then uploads both
 * the linear and the curved ratio, and the shader mixes by the curved one. Subclasses replace the
 * shader or override these steps while keeping the same time handling.
 */
package com.privodex.gl.filter.transition;

import android.opengl.GLES20;

import com.privodex.ag.geometry.AGBezier;
import com.privodex.ag.geometry.AGBezierInterface;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.filter.GLFilterDoubleInput;
import com.privodex.gl.process.GLProcess;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

public class GLFilterTransitionBasic extends GLFilterDoubleInput {

    /**
     * Output is inputColor at curved ratio 0, primaryColor at 1, and a linear blend in between.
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
            "     lowp vec4 inputColor = texture2D(inputTexture, varTextureCoordinate);\n" +
            "     lowp vec4 primaryColor = texture2D(primaryTexture, varPrimaryCoordinate);\n" +
            "     \n" +
            "     gl_FragColor = mix(inputColor, primaryColor, timeRatioCurved);\n" +
            "}\n";

    @Override
    protected String fragmentText(){
        return FRAGMENT;
    }

    protected TimeRange mTimeRange;
    protected double mTimeRatio;
    protected double mTimeRatioCurved;

    /**
     * Shapes a linear ratio with mBezier, which initContext sets, so this must not be called
     * before initContext.
     */
    public double calculateRatioValue(double timeRatio){
        return mBezier.getRatioValue(timeRatio);
    }

    protected int mTimeRatioUniformId;
    protected int mTimeRatioCurvedUniformId;

    protected AGBezierInterface mBezier;

    public AGBezierInterface defaultBezier(){
        // * Bezier
        return new AGBezier();
    }

    /**
     * Does not call initContext, so a subclass using this constructor must call it itself, as
     * GLFilterTransitionDirection does.
     */
    protected GLFilterTransitionBasic(){
    }

    public GLFilterTransitionBasic(GLContext context){
        initContext(context);
    }

    @Override
    public String getName(){
        // Returns the runtime class's simple name, so each subclass reports its own name.
        return getClass().getSimpleName();
    }

    @Override
    protected void initContext(GLContext context){
        super.initContext(context);

        // Created through the public defaultBezier, so a subclass can supply another curve by
        // overriding it.
        mBezier = defaultBezier();

        // Default range runs from Time 0 to Time 1000000; setTimeRange replaces it.
        mTimeRange = new TimeRange(new Time(0L), new Time(1000000L));

        context.bindingSync(() -> {
            mTimeRatioUniformId = GLES20.glGetUniformLocation(mProgramId, "timeRatio");
            mTimeRatioCurvedUniformId = GLES20.glGetUniformLocation(mProgramId, "timeRatioCurved");
        });
    }

    @Override
    public GLBuffer prepareBuffer(GLBuffer inputBuffer, GLProcess.Option option){
        GLBuffer buffer = super.prepareBuffer(inputBuffer, option);
        // Ratios are refreshed after the buffer is prepared, so the later renderAdditional uploads
        // values for this option's time.
        refreshTime(option.time);
        return buffer;
    }

    public void refreshTime(Time time){
        // With the default range, time 250000 gives 0.25. Times before the start give negatives
        // that are clamped to 0, and times after the end are clamped to 1.
        mTimeRatio = (double) (time.getValue() - mTimeRange.getStartValue()) / mTimeRange.getDurationValue();

        if(mTimeRatio < 0){
            mTimeRatio = 0.0f;
        }

        if(mTimeRatio > 1){
            mTimeRatio = 1.0f;
        }

        mTimeRatioCurved = calculateRatioValue(mTimeRatio);
    }

    @Override
    public void renderAdditional(GLBuffer inputBuffer, GLBuffer outputBuffer, GLProcess.Option option){
        // * Uniform
        GLES20.glUniform1f(mTimeRatioUniformId, (float) mTimeRatio);
        GLES20.glUniform1f(mTimeRatioCurvedUniformId, (float) mTimeRatioCurved);
    }

    @Override
    public TimeRange getTimeRange(){
        return mTimeRange;
    }

    @Override
    public void setTimeRange(TimeRange timeRange){
        mTimeRange = timeRange;
    }
}
