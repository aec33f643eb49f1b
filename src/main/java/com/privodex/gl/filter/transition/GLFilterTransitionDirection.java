/*
 * Renders the same input-to-primary blend as its superclass, plus two vec2 uniforms,
 * ratioMultiplier and positionAdder, uploaded from protected arrays. The time ratio is recomputed
 * from option.time during rendering, before the superclass uploads it, so the uploaded ratio
 * follows the option passed to rendering even if prepareBuffer was not called with it.
 */
package com.privodex.gl.filter.transition;

import android.opengl.GLES20;

import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.process.GLProcess;
import com.privodex.lang.time.Time;

public class GLFilterTransitionDirection extends GLFilterTransitionBasic {

    public static final String FRAGMENT = "varying highp vec2 varTextureCoordinate;\n" +
            "varying highp vec2 varPrimaryCoordinate;\n" +
            "\n" +
            "uniform sampler2D inputTexture;\n" +
            "uniform sampler2D primaryTexture;\n" +
            "\n" +
            "uniform mediump float timeRatio;\n" +
            "uniform mediump float timeRatioCurved;\n" +
            "uniform mediump vec2 ratioMultiplier;\n" +
            "uniform mediump vec2 positionAdder;\n" +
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

    /**
     * Both arrays start as zeros; entries 0 and 1 become the x and y of the matching vec2
     * uniforms.
     */
    protected float[] mRatioMultiplier = new float[2];
    protected float[] mPositionAdder = new float[2];

    protected int mRatioMultiplierUniformId;
    protected int mPositionAdderUniformId;

    /**
     * Chains to the superclass's protected no-arg constructor, which skips initContext, then calls
     * initContext here, so the arrays above already exist when it runs.
     */
    public GLFilterTransitionDirection(GLContext context){
        initContext(context);
    }

    @Override
    protected void initContext(GLContext context){
        super.initContext(context);

        context.bindingSync(() -> {
            // A name the linker finds inactive returns -1, and GL ignores uploads to location -1.
            mPositionAdderUniformId = GLES20.glGetUniformLocation(mProgramId, "positionAdder");
            mRatioMultiplierUniformId = GLES20.glGetUniformLocation(mProgramId, "ratioMultiplier");
        });
    }

    @Override
    public void refreshTime(Time time){
        super.refreshTime(time);
    }

    @Override
    public void renderAdditional(GLBuffer inputBuffer, GLBuffer outputBuffer, GLProcess.Option option){
        // Time is refreshed before super.renderAdditional so the ratios it uploads match
        // option.time.
        refreshTime(option.time);

        // * Uniform
        GLES20.glUniform2f(mPositionAdderUniformId, mPositionAdder[0], mPositionAdder[1]);
        GLES20.glUniform2f(mRatioMultiplierUniformId, mRatioMultiplier[0], mRatioMultiplier[1]);

        super.renderAdditional(inputBuffer, outputBuffer, option);
    }
}
