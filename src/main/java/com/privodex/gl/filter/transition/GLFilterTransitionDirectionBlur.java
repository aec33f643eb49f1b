/*
 * Drives a diagonal slide transition in which the outgoing input frame and the incoming primary
 * frame scroll together with mirrored wrapping, then cross-fade inside a window of curved time.
 * The base class pass produces that frame. processBufferOnContext then shrinks it, applies a
 * Gaussian blur and a directional blur, and scales it back to the input size. The inherited
 * mTimeRatioCurved drives both the shader and the blur strength, so the blur rises to a peak at
 * the middle of the curve and falls back to zero. initContext must run first, because it creates
 * the sub-filters and looks up the dissolve uniform locations.
 */
package com.privodex.gl.filter.transition;

import android.opengl.GLES20;

import com.privodex.ag.geometry.AGBezierInterface;
import com.privodex.ag.geometry.AGBezierMulti;
import com.privodex.ag.geometry.AGBezierRatio;
import com.privodex.ag.geometry.AGPointD;
import com.privodex.ag.geometry.AGSize;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.buffer.GLBufferPool;
import com.privodex.gl.filter.GLFilter;
import com.privodex.gl.filter.blur.GLFilterBlurDirectional;
import com.privodex.gl.filter.blur.GLFilterBlurGaussian;
import com.privodex.gl.filter.transform.GLFilterMeanResize;
import com.privodex.gl.process.GLProcess;
import com.privodex.lang.time.Time;

public class GLFilterTransitionDirectionBlur extends GLFilterTransitionDirection {

    /**
     * These static fields are read only through defaultDissolveMax and defaultDissolveMin during
     * initContext, so changing them affects only filters initialized afterwards.
     */
    public static float DIRECTION_BLUR_DISSOLVE_MAX = 0.6f;

    public static float DIRECTION_BLUR_DISSOLVE_MIN = 0.4f;

    /**
     * This is the curved-time window for the shader. Below mDissolveMin only the input shows, and
     * above mDissolveMax only the primary shows. If the two are equal, the shader skips the mix
     * and cuts straight to the primary at that time.
     */
    protected float mDissolveMin;

    protected float mDissolveMax;

    /**
     * This and the next location are looked up once on the GL context in initContext, then reused
     * on every render.
     */
    protected int mDissolveMinUniformId;

    protected int mDissolveMaxUniformId;

    /**
     * Holds a triangle of curved time between 0 and 1, set by updateData, which scales both blur
     * stages.
     */
    protected double mBlurRatio;

    protected double mBlurOpacity;

    /**
     * The four sub-filters run in this order: resize down, Gaussian, directional, output rescale.
     */
    protected GLFilterBlurDirectional mDirectionalBlurFilter;

    protected GLFilterBlurGaussian mGaussianBlurFilter;

    protected GLFilterMeanResize mResizeFilter;

    protected GLFilter mOutputFilter;

    public GLFilterTransitionDirectionBlur(GLContext glContext) {
        super(glContext);
    }

    @Override
    protected void initContext(GLContext glContext) {
        // The base setup runs first, because the uniform lookups below read mProgramId.
        super.initContext(glContext);

        mResizeFilter = new GLFilterMeanResize(glContext);
        mDirectionalBlurFilter = new GLFilterBlurDirectional(glContext);

        mGaussianBlurFilter = new GLFilterBlurGaussian(10, 10.0f, glContext);
        // Asks the Gaussian stage to process twice on each call.
        mGaussianBlurFilter.setProcessTimes(2);

        // This plain pass-through filter serves only to force the final buffer back to the input
        // size.
        mOutputFilter = new GLFilter(mGLContext);

        mRatioMultiplier = defaultRatioMultiplier();
        mPositionAdder = defaultPositionAdder();

        // The directional blur runs along 45 degrees, matching the diagonal slide that
        // ratioMultiplier gives in the shader.
        mDirectionalBlurFilter.setAngle(defaultDirectionAngle());

        mDissolveMin = defaultDissolveMin();
        mDissolveMax = defaultDissolveMax();

        // The uniform lookups are GL calls, so they are run synchronously on the bound context.
        glContext.bindingSync(new Runnable() {
            @Override
            public void run() {
                mDissolveMinUniformId = GLES20.glGetUniformLocation(mProgramId, "dissolveMin");
                mDissolveMaxUniformId = GLES20.glGetUniformLocation(mProgramId, "dissolveMax");
            }
        });
    }

    @Override
    public AGBezierInterface defaultBezier() {
        AGBezierRatio agBezierRatio0 = new AGBezierRatio();
        agBezierRatio0.setStartForce(new AGPointD(0.7, 0.0));
        agBezierRatio0.setEndForce(new AGPointD(1.0, 1.0));
        agBezierRatio0.calculate();


        AGBezierRatio agBezierRatio1 = new AGBezierRatio();
        agBezierRatio1.setStartForce(new AGPointD(0.0, 0.0));
        agBezierRatio1.setEndForce(new AGPointD(0.3, 1.0));
        agBezierRatio1.calculate();

        // Builds a two-segment curve from an ease starting with force (0.7, 0) and one ending with
        // force (0.3, 1). The durations 0.2 and 0.8 and the ratios 0.5 and 0.5 are given as one
        // value per segment.
        AGBezierMulti bezierMulti = new AGBezierMulti(agBezierRatio0, agBezierRatio1);
        bezierMulti.setDurations(0.2, 0.8);
        bezierMulti.setRatios(0.5, 0.5);

        return bezierMulti;


    }

    /**
     * The shader adds timeRatioCurved times these values to the texture coordinate. With (1, 1),
     * curved time 1 shifts the view by one full texture in both axes, which gives a diagonal move.
     */
    protected float[] defaultRatioMultiplier() {
        return new float[]{
                1.0f, 1.0f
        };
    }

    /**
     * This is the delta the shader passes to mirroredRepeatCoordinate for the primary texture.
     * With (1, 1) and curved time 1, x = u+1 folds back to u, so the incoming frame ends exactly
     * in place.
     */
    protected float[] defaultPositionAdder() {
        return new float[]{
                1.0f, 1.0f
        };
    }

    protected float defaultDirectionAngle() {
        return 0.7853981633974483F; // M_PI_4 = 45도
    }

    protected float defaultDissolveMin() {
        return DIRECTION_BLUR_DISSOLVE_MIN;
    }

    protected float defaultDissolveMax() {
        return DIRECTION_BLUR_DISSOLVE_MAX;
    }

    /**
     * At peak mBlurRatio = 1, the directional intensity becomes 1 × 0.2 = 0.2.
     */
    protected float defaultBlurLength() {
        return 0.2f;
    }

    protected float defaultGaussianBlurStrength() {
        return 1.0f;
    }

    /**
     * This sets the long side of the downscaled blur buffer. A 1920×1080 input becomes
     * 499×(int)(499·1080/1920) = 499×280.
     */
    protected float defaultStandardLength() {
        return 499.0F;
    }


    @Override
    public GLBuffer processBufferOnContext(GLBuffer inputBuffer, GLProcess.Option option) {
        // Takes the base class result, which this method then blurs.
        GLBuffer previewFilterBuffer = super.processBufferOnContext(inputBuffer, option);

        // updateData must run before the intensities below, because it recomputes mBlurRatio from
        // the current curved time.
        updateData(inputBuffer.getSize());

        mDirectionalBlurFilter.setOpacity((float)mBlurOpacity);
        mDirectionalBlurFilter.setIntensity((float) (mBlurRatio * defaultBlurLength()));

        // Each intermediate buffer is held in the shared pool while the next stage reads it, then
        // released as soon as that stage returns.
        GLBufferPool.defaultPool().holdObject(previewFilterBuffer);
        GLBuffer resizeFilterBuffer = mResizeFilter.processBuffer(previewFilterBuffer, option);
        GLBufferPool.defaultPool().unholdObject(previewFilterBuffer);

        GLBufferPool.defaultPool().holdObject(resizeFilterBuffer);
        // Gaussian opacity follows mBlurRatio, so at curved time 0 or 1 the blur contributes
        // nothing.
        mGaussianBlurFilter.setOpacity((float)(mBlurRatio * defaultGaussianBlurStrength()));
        GLBuffer gausianBlurFilterBuffer = mGaussianBlurFilter.processBuffer(resizeFilterBuffer, option);
        GLBufferPool.defaultPool().unholdObject(resizeFilterBuffer);

        GLBufferPool.defaultPool().holdObject(gausianBlurFilterBuffer);
        GLBuffer gausianBlurFilter2Buffer = mDirectionalBlurFilter.processBuffer(gausianBlurFilterBuffer, option);
        GLBufferPool.defaultPool().unholdObject(gausianBlurFilterBuffer);

        GLBufferPool.defaultPool().holdObject(gausianBlurFilter2Buffer);
        // Scales the blurred result back up to the exact input dimensions.
        mOutputFilter.setOutputSizeForced(inputBuffer.getSize());
        GLBuffer outputBuffer = mOutputFilter.processBuffer(gausianBlurFilter2Buffer, option);
        GLBufferPool.defaultPool().unholdObject(gausianBlurFilter2Buffer);

        return outputBuffer;

    }

    /**
     * Turns curved time into a triangle. For example, 0.25 gives 0.5, 0.5 gives 1, and 0.75 gives
     * (1 − 0.75)·2 = 0.5. It also picks a downscale size that keeps the aspect ratio.
     */
    public void updateData(AGSize insideSize) {
        if(mTimeRatioCurved == 0.5) {
            mBlurRatio = 1.0f;
        } else if(mTimeRatioCurved < 0.5) {
            mBlurRatio = mTimeRatioCurved * 2.0f;
        } else if(mTimeRatioCurved > 0.5) {
            mBlurRatio = (1.0f - mTimeRatioCurved) * 2.0f;
        }

        float standardLength = defaultStandardLength();

        // The longer side becomes standardLength. A square input goes to the else branch and
        // becomes 499×499.
        if(insideSize.width > insideSize.height) {
            mResizeFilter.setOutputSizeForced(new AGSize(
                    (int)(standardLength),
                    (int)(standardLength * insideSize.height / insideSize.width)));
        } else {
            mResizeFilter.setOutputSizeForced(new AGSize(
                    (int)(insideSize.width * standardLength / insideSize.height),
                    (int)(standardLength)));
        }

        mOutputFilter.setOutputSizeForced(insideSize);
    }

    @Override
    public void refreshTime(Time time) {
        super.refreshTime(time);
    }

    @Override
    public void renderAdditional(GLBuffer inputBuffer, GLBuffer outputBuffer, GLProcess.Option option) {
        // Refreshes the time first, so that the inherited time values are current for this render.
        refreshTime(option.time);

        // The dissolve bounds are pushed on every render, so changes to mDissolveMin or
        // mDissolveMax take effect on the next frame.
        GLES20.glUniform1f(mDissolveMinUniformId, mDissolveMin);
        GLES20.glUniform1f(mDissolveMaxUniformId, mDissolveMax);

        super.renderAdditional(inputBuffer, outputBuffer, option);
    }

    @Override
    public double calculateRatioValue(double ratio) {
        return super.calculateRatioValue(ratio);
    }


    /**
     * mirroredRepeatCoordinate folds a coordinate back into 0..1 by mirroring. For u = 1.2 with
     * delta 0, it gives min(1.2,1) + min(0.8,1) − 1 = 0.8. Each fragment shows input, primary, or
     * a linear mix at (t − min)/(max − min). With min 0.4 and max 0.6, t = 0.5 gives a
     * half-and-half blend.
     */
    public static final String FRAGMENT = "" +
            "highp vec2 mirroredRepeatCoordinate(highp vec2 uv, highp vec2 delta) {\n" +
            "    return vec2(min(mod(uv.x - delta.x, 2.0), 1.0) + min(mod(-uv.x - delta.x, 2.0), 1.0) - 1.0, min(mod(uv.y - delta.y, 2.0), 1.0) + min(mod(-uv.y - delta.y, 2.0), 1.0) - 1.0);\n" +
            "}\n" +
            "\n" +
            "varying highp vec2 varTextureCoordinate;\n" +
            "varying highp vec2 varPrimaryCoordinate;\n" +
            "\n" +
            "uniform sampler2D inputTexture;\n" +
            "uniform sampler2D primaryTexture;\n" +
            "\n" +
            "uniform mediump float timeRatio;\n" +
            "uniform mediump float timeRatioCurved;\n" +
            "\n" +
            "uniform mediump vec2 ratioMultiplier;\n" +
            "uniform mediump vec2 positionAdder;\n" +
            "\n" +
            "uniform mediump float dissolveMin;\n" +
            "uniform mediump float dissolveMax;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "    highp vec2 moveInputCoordinate = mirroredRepeatCoordinate(vec2(varTextureCoordinate.x + timeRatioCurved * ratioMultiplier.x, varTextureCoordinate.y + timeRatioCurved * ratioMultiplier.y), vec2(0.0, 0.0));\n" +
            "    highp vec2 movePrimaryCoordinate = mirroredRepeatCoordinate(vec2(varTextureCoordinate.x + timeRatioCurved * ratioMultiplier.x, varTextureCoordinate.y + timeRatioCurved * ratioMultiplier.y), positionAdder);\n" +
            "    \n" +
            "    lowp vec4 inputColor = texture2D(inputTexture, moveInputCoordinate);\n" +
            "    lowp vec4 primaryColor = texture2D(primaryTexture, movePrimaryCoordinate);\n" +
            "    \n" +
            "    mediump float crossDissolveMin = dissolveMin;\n" +
            "    mediump float crossDissolveMax = dissolveMax;\n" +
            "    mediump float crossDissolveRange = crossDissolveMax - crossDissolveMin;\n" +
            "    bool isCrossDissolve = (crossDissolveMax - crossDissolveMin > 0.0);\n" +
            "\n" +
            "    if(timeRatioCurved < crossDissolveMin) {\n" +
            "        gl_FragColor = inputColor;\n" +
            "    }\n" +
            "    else if(isCrossDissolve && timeRatioCurved >= crossDissolveMin && timeRatioCurved <= crossDissolveMax) {\n" +
            "        gl_FragColor =  mix(inputColor, primaryColor, (timeRatioCurved - crossDissolveMin) / crossDissolveRange);\n" +
            "    }\n" +
            "    else {\n" +
            "        gl_FragColor =  primaryColor;\n" +
            "    }\n" +
            "}";

    @Override protected String fragmentText() {
        return FRAGMENT;
    }

}
