/*
 * Renders a spin transition between two textures. Each texture is rotated around an anchor point
 * by an angle that advances with progress, blurred along its own rotational motion, and
 * cross-faded with the other across a middle window of progress. Parameters live in fields:
 * initContext fills them from overridable default methods, initProgramBack looks up their uniform
 * locations, and renderAdditional uploads them all on every render. The aspect ratio is refreshed
 * from the input buffer's size whenever that size is positive. Setters only change fields, so a
 * new value reaches the shader at the next render.
 */
package com.privodex.gl.filter.blur;

import android.opengl.GLES20;

import com.privodex.ag.geometry.AGSize;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.filter.GLFilterDoubleInput;
import com.privodex.gl.process.GLProcess;

public class GLFilterBlurDoubleInputSpin extends GLFilterDoubleInput {

    /**
     * Below 0.3375 only the input texture shows, above 0.6125 only the primary one, and across the
     * 0.275 between them the two are mixed. These constants are spliced into the GLSL text with
     * String.valueOf, so they must print as plain decimals such as 0.3375.
     */
    public static final float SPIN_MOTION_BLUR_DISSOLVE_MIN = 0.3375f;
    public static final float SPIN_MOTION_BLUR_DISSOLVE_MAX = 0.6125f;
    public static final float SPIN_MOTION_BLUR_DISSOLVE_DURATION = (SPIN_MOTION_BLUR_DISSOLVE_MAX - SPIN_MOTION_BLUR_DISSOLVE_MIN);

    /**
     * hash12 gives a pseudo-random value in [0, 1) per coordinate. mirroredRepeatCoordinate folds
     * coordinates back into [0, 1] by reflection: x = 1.2 gives 1 + 0.8 - 1 = 0.8, and x = -0.3
     * gives 1 + 0.3 - 1 = 0.3. processSpinMotionBlur averages 17 equally weighted samples (i from
     * -8 to 8) along speed·percent, where percent spans about ±1. Colors are premultiplied by
     * alpha before averaging and unpremultiplied afterwards.
     */
    public static final String SPIN_MOTION_BLUR =
            "highp float hash12(highp vec2 p)\n" +
                    "{\n" +
                    "    highp vec3 p3 = fract(vec3(p.xyx) * 0.1031);\n" +
                    "    p3 += dot(p3, p3.yzx + 33.33);\n" +
                    "    return fract((p3.x + p3.y) * p3.z);\n" +
                    "}\n" +
                    "\n\n" +
                    "highp vec2 mirroredRepeatCoordinate(highp vec2 uv, highp vec2 delta) {\n" +
                    "    return vec2(min(mod(uv.x - delta.x, 2.0), 1.0) + min(mod(-uv.x - delta.x, 2.0), 1.0) - 1.0, min(mod(uv.y - delta.y, 2.0), 1.0) + min(mod(-uv.y - delta.y, 2.0), 1.0) - 1.0);\n" +
                    "}\n" +
                    "\n\n" +
                    "highp vec4 processSpinMotionBlur(sampler2D textureParam, highp vec2 st, highp vec2 speed)\n" +
                    "{\n" +
                    "    highp vec2 texCoord = st.xy / vec2(1.0);\n" +
                    "    highp vec4 color = vec4(0.0);\n" +
                    "    highp float totalWeight = 0.0;\n" +
                    "\n" +
                    "    highp float offset = hash12(st);\n" +
                    "    highp float samples = 8.0;\n" +
                    "\n" +
                    "    for(highp float i = -samples; i <= samples; i += 1.0)\n" +
                    "    {\n" +
                    "        highp float percent = (i - 0.5 + offset) / float(samples);\n" +
                    "        highp float weight = 1.0;\n" +
                    "        highp vec2 motionBluredUv = texCoord + speed * percent;\n" +
                    "        highp vec2 mirroredUv = mirroredRepeatCoordinate(motionBluredUv, vec2(0.0));\n" +
                    "        lowp vec4 layer = texture2D(textureParam, mirroredUv);\n" +
                    "        layer.rgb *= layer.a;\n" +
                    "        color += layer * weight;\n" +
                    "        totalWeight += weight;\n" +
                    "    }\n" +
                    "    color = color / totalWeight;\n" +
                    "    color.rgb /= color.a + 0.00001;\n" +
                    "    \n" +
                    "    return vec4(color.rgb, color.a);\n" +
                    "}\n\n";

    public GLFilterBlurDoubleInputSpin(GLContext context) {
        super(context);
    }

    /**
     * Width divided by height. The shader uses it to scale y so that rotation stays circular in
     * pixel space on non-square images.
     */
    protected float mAspectRatio;
    protected int mAspectRatioUniformId;

    protected float[] mRotationAnchorPoint;
    protected int mRotationAnchorPointUniformId;

    protected float[] mSpeed;
    protected int mSpeedUniformId;

    /**
     * Step in progress used to estimate motion by finite difference: the shader compares
     * coordinates at progress and progress + timeInterval and divides by this value, so it must
     * not be zero.
     */
    protected float mTimeInterval;
    protected int mTimeIntervalUniformId;

    /**
     * Total rotation added as progress goes from 0 to 1. Each texture's angle is its standard
     * rotation plus rotationRange·progress.
     */
    protected float mRotationRange;
    protected int mRotationRangeUniformId;

    protected float mProgress;
    protected int mProgressUniformId;

    /**
     * Starting angles of the two textures. With the defaults 0 and π and a range of -π, the input
     * is unrotated at progress 0, and the primary reaches π - π = 0 at progress 1, so each is
     * upright at its own end.
     */
    protected float mStandardRotationInput;
    protected int mStandardRotationInputUniformId;

    protected float mStandardRotationPrimary;
    protected int mStandardRotationPrimaryUniformId;

    protected float mBlurLength;
    protected int mBlurLengthUniformId;

    /**
     * Multiplies the per-unit velocity together with blurLength. The default of 0 makes the speed
     * zero, so all 17 samples land on one point and there is no visible blur.
     */
    protected float mBlurRatio;
    protected int mBlurRatioUniformId;

    /**
     * rotateUv moves the coordinate to the anchor, divides y by the aspect ratio, rotates, then
     * undoes both steps. Velocity is (next - current) / timeInterval. For example, a point 0.5
     * from the anchor with range -π moves about 1.57 per unit of progress, and blurLength 0.1 with
     * blurRatio 1 gives a speed of about 0.157. At progress 0.475 the mix factor is (0.475 -
     * 0.3375) / 0.275 = 0.5.
     */
    public static String FRAGMENT =
            "highp vec2 rotateUv(highp vec2 uv, highp float angle, highp float ratio, highp vec2 center) {\n" +
                    "    uv.x = uv.x - center.x;\n" +
                    "    uv.y = uv.y - center.y;\n" +
                    "    uv.y = uv.y / ratio;\n" +
                    "    highp float rotX = cos(angle) * uv.x - sin(angle) * uv.y;\n" +
                    "    highp float rotY = sin(angle) * uv.x + cos(angle) * uv.y;\n" +
                    "    uv = vec2(rotX, rotY);\n" +
                    "    uv.y = uv.y * ratio;\n" +
                    "    uv.y = uv.y + center.y;\n" +
                    "    uv.x = uv.x + center.x;\n" +
                    "    return uv;\n" +
                    "}\n" +
                    "\n" + SPIN_MOTION_BLUR +
                    "varying highp vec2 varTextureCoordinate;\n" +
                    "\n" +
                    "uniform sampler2D inputTexture;\n" +
                    "uniform sampler2D primaryTexture;\n" +
                    "\n" +
                    "uniform highp vec2 rotationAnchorPoint;\n" +
                    "uniform highp vec2 speed;\n" +
                    "uniform highp float aspectRatio;\n" +
                    "uniform highp float timeInterval;\n" +
                    "uniform highp float rotationRange;\n" +
                    "uniform highp float progress;\n" +
                    "\n" +
                    "uniform highp float standardRotationInput;\n" +
                    "uniform highp float standardRotationPrimary;\n" +
                    "\n" +
                    "uniform highp float blurLength;\n" +
                    "uniform highp float blurRatio;\n" +
                    "\n" +
                    "highp float inputAngle = 0.0;\n" +
                    "highp float inputNextAngle = 0.0;\n" +
                    "highp float primaryAngle = 0.0;\n" +
                    "highp float primaryNextAngle = 0.0;\n" +
                    "void main()\n" +
                    "{\n" +
                    "    lowp vec4 color = vec4(0.0);\n" +
                    "    lowp vec4 inputColor = vec4(0.0);\n" +
                    "    lowp vec4 primaryColor = vec4(0.0);\n" +
                    "\n" +
                    "    highp float ratio = aspectRatio;\n" +
                    "\n" +
                    "    inputAngle = standardRotationInput + rotationRange * progress;\n" +
                    "    inputNextAngle = standardRotationInput + rotationRange * (progress + timeInterval);\n" +
                    "\n" +
                    "    primaryAngle = standardRotationPrimary + rotationRange * progress;\n" +
                    "    primaryNextAngle = standardRotationPrimary + rotationRange * (progress + timeInterval);\n" +
                    "\n" +
                    "    highp vec2 inputCurrentCoordinate = rotateUv(varTextureCoordinate, inputAngle, ratio, rotationAnchorPoint);\n" +
                    "    highp vec2 inputNextCoordinate = rotateUv(varTextureCoordinate, inputNextAngle, ratio, rotationAnchorPoint);\n" +
                    "    highp vec2 primaryCurrentCoordinate = rotateUv(varTextureCoordinate, primaryAngle, ratio, rotationAnchorPoint);\n" +
                    "    highp vec2 primaryNextCoordinate = rotateUv(varTextureCoordinate, primaryNextAngle, ratio, rotationAnchorPoint);\n" +
                    "\n" +
                    "    highp vec2 inputSpeedUnit = (inputNextCoordinate - inputCurrentCoordinate) / timeInterval;\n" +
                    "    highp vec2 primarySpeedUnit = (primaryNextCoordinate - primaryCurrentCoordinate) / timeInterval;\n" +
                    "\n" +
                    "    highp vec2 inputSpeed = inputSpeedUnit * blurRatio * blurLength;\n" +
                    "    highp vec2 primarySpeed = primarySpeedUnit * blurRatio * blurLength;\n" +
                    "\n" +
                    "    inputColor = processSpinMotionBlur(inputTexture, inputCurrentCoordinate, inputSpeed);\n" +
                    "    primaryColor = processSpinMotionBlur(primaryTexture, primaryCurrentCoordinate, primarySpeed);\n" +
                    "    if(progress < " + String.valueOf(SPIN_MOTION_BLUR_DISSOLVE_MIN) + ") {\n" +
                    "       color = inputColor;\n" +
                    "    }\n" +
                    "    else if(progress >= " + String.valueOf(SPIN_MOTION_BLUR_DISSOLVE_MIN) + " && progress <= " + String.valueOf(SPIN_MOTION_BLUR_DISSOLVE_MAX) + ") {\n" +
                    "       color = mix(inputColor, primaryColor, (progress - " + String.valueOf(SPIN_MOTION_BLUR_DISSOLVE_MIN) + ") / " + String.valueOf(SPIN_MOTION_BLUR_DISSOLVE_DURATION) + ");\n" +
                    "    }\n" +
                    "    else {\n" +
                    "       color = primaryColor;\n" +
                    "    }\n" +
                    "\n" +
                    "    gl_FragColor = color;}\n";

    @Override
    protected String fragmentText() {
        return FRAGMENT;
    }

    @Override
    protected void initContext(GLContext context) {
        super.initContext(context);
        // Stays 1 until a render sees an input with positive width and height.
        mAspectRatio = 1.0f;
        mRotationRange = defaultRotationRange();
        mRotationAnchorPoint = defaultRotationAnchorPoint();
        mBlurLength = defaultBlurLength();
        mBlurRatio = defaultBlurRatio();
        mSpeed = defaultSpeed();
        mTimeInterval = defaultTimeInterval();
        mRotationRange = defaultRotationRange();

        mStandardRotationInput = defaultStandardRotationInput();
        mStandardRotationPrimary = defaultStandardRotationPrimary();
    }

    @Override
    protected void initProgramBack() {
        super.initProgramBack();
        // Calls super first so the base class can fetch its own locations before these
        // filter-specific uniforms are looked up.
        mRotationAnchorPointUniformId = GLES20.glGetUniformLocation(mProgramId, "rotationAnchorPoint");
        mSpeedUniformId = GLES20.glGetUniformLocation(mProgramId, "speed");
        mAspectRatioUniformId = GLES20.glGetUniformLocation(mProgramId, "aspectRatio");
        mTimeIntervalUniformId = GLES20.glGetUniformLocation(mProgramId, "timeInterval");
        mRotationRangeUniformId = GLES20.glGetUniformLocation(mProgramId, "rotationRange");
        mProgressUniformId = GLES20.glGetUniformLocation(mProgramId, "progress");
        mStandardRotationInputUniformId = GLES20.glGetUniformLocation(mProgramId, "standardRotationInput");
        mStandardRotationPrimaryUniformId = GLES20.glGetUniformLocation(mProgramId, "standardRotationPrimary");
        mBlurLengthUniformId = GLES20.glGetUniformLocation(mProgramId, "blurLength");
        mBlurRatioUniformId = GLES20.glGetUniformLocation(mProgramId, "blurRatio");
    }

    @Override
    public void renderAdditional(GLBuffer inputBuffer, GLBuffer outputBuffer, GLProcess.Option option) {
        AGSize size = inputBuffer.getSize();
        // Skips the update for empty sizes, which keeps a zero height out of the division in
        // updateData and leaves the previous ratio in place.
        if (size.width > 0 && size.height > 0) {
            updateData(inputBuffer.getSize());
        }
        // Every field is uploaded on each render, so values changed through the setters take
        // effect on the next frame.
        GLES20.glUniform2f(mRotationAnchorPointUniformId, mRotationAnchorPoint[0], mRotationAnchorPoint[1]);
        GLES20.glUniform2f(mSpeedUniformId, mSpeed[0], mSpeed[1]);
        GLES20.glUniform1f(mAspectRatioUniformId, mAspectRatio);
        GLES20.glUniform1f(mTimeIntervalUniformId, mTimeInterval);
        GLES20.glUniform1f(mRotationRangeUniformId, mRotationRange);
        GLES20.glUniform1f(mProgressUniformId, mProgress);
        GLES20.glUniform1f(mStandardRotationInputUniformId, mStandardRotationInput);
        GLES20.glUniform1f(mStandardRotationPrimaryUniformId, mStandardRotationPrimary);
        GLES20.glUniform1f(mBlurLengthUniformId, mBlurLength);
        GLES20.glUniform1f(mBlurRatioUniformId, mBlurRatio);
    }

    public float getProgress() {
        return mProgress;
    }

    public void setProgress(float progress) {
        this.mProgress = progress;
    }

    public float getStandardRotationInput() {
        return mStandardRotationInput;
    }

    public void setStandardRotationInput(float standardRotationInput) {
        this.mStandardRotationInput = standardRotationInput;
    }

    public float getStandardRotationPrimary() {
        return mStandardRotationPrimary;
    }

    public void setStandardRotationPrimary(float standardRotationPrimary) {
        this.mStandardRotationPrimary = standardRotationPrimary;
    }

    public float getBlurRatio() {
        return mBlurRatio;
    }

    public void setBlurRatio(float blurRatio) {
        this.mBlurRatio = blurRatio;
    }

    public float getRotationRange() {
        return mRotationRange;
    }

    public void setRotationRange(float rotationRange) {
        this.mRotationRange = rotationRange;
    }

    /**
     * One sixtieth of the progress range, used as the finite-difference step.
     */
    protected float defaultTimeInterval() {
        return 0.016666668f;
    }

    protected float[] defaultSpeed() {
        return new float[]{0, 0};
    }

    protected float defaultBlurRatio() {
        return 0.0f;
    }

    protected float defaultBlurLength() {
        return 0.1f;
    }

    /**
     * Half a turn over the full progress range, with a negative sign.
     */
    protected float defaultRotationRange() {
        return (float) -Math.PI;
    }

    protected float[] defaultRotationAnchorPoint() {
        return new float[]{0.5f, 0.5f};
    }

    protected float defaultStandardRotationInput() {
        return 0.0f;
    }

    protected float defaultStandardRotationPrimary() {
        // Together with the range of -π, this brings the primary texture to angle 0 at progress 1.
        return (float) Math.PI;
    }

    private void updateData (AGSize size) {
        // The float cast makes this a floating-point division, so 1920×1080 gives about 1.78
        // instead of an integer result.
        mAspectRatio = (float) size.width / size.height;
    }

}
