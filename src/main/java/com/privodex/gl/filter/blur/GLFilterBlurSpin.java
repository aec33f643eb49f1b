/*
 * Applies a spin blur in one fragment pass. Each pixel is rotated about a centre by angle, and its
 * velocity is estimated from a second rotation slightly further on. Jittered samples are then
 * averaged along that velocity, scaled by blurLength. The Java side holds angle, centre, aspect
 * ratio and blur length in plain fields with setters and looks up their uniform locations in
 * initProgramBack. On each render it derives the aspect ratio from the output size and uploads all
 * five before calling the parent render.
 */
package com.privodex.gl.filter.blur;

import android.opengl.GLES20;

import com.privodex.ag.geometry.AGSize;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.filter.GLFilter;
import com.privodex.gl.process.GLProcess;

public class GLFilterBlurSpin extends GLFilter {

    /**
     * Uniform locations filled by initProgramBack and used in renderAdditional.
     */
    protected int mAngleUniformId;
    protected int mSpinCenterXUniformId;
    protected int mSpinCenterYUniformId;
    protected int mAspectRatioUniformId;
    protected int mBlurLengthUniformId;

    /**
     * hash12 gives a value in [0,1) per coordinate, which shifts every sample position to trade
     * banding for noise. With zero delta, mirroredRepeatCoordinate folds coordinates back into
     * 0..1, so 1.2 becomes 0.8 and -0.2 becomes 0.2. motionBlur runs i from -15 to 15, taking 31
     * samples at about -1 to 1 times speed. It averages premultiplied colours with equal weight,
     * then divides by alpha, where 0.00001 guards a fully transparent result.
     */
    public static final String MOTION_BLUR = ""
            + "highp float hash12(highp vec2 p)\n" + "{\n"
            + "    highp vec3 p3 = fract(vec3(p.xyx) * 0.1031);\n"
            + "    p3 += dot(p3, p3.yzx + 33.33);\n"
            + "    return fract((p3.x + p3.y) * p3.z);\n" + "}\n\n\n"
            + "highp vec2 mirroredRepeatCoordinate(highp vec2 uv, highp vec2 delta) {\n"
            + "    return vec2(min(mod(uv.x - delta.x, 2.0), 1.0) + min(mod(-uv.x - delta.x, 2.0), 1.0) - 1.0, min(mod(uv.y - delta.y, 2.0), 1.0) + min(mod(-uv.y - delta.y, 2.0), 1.0) - 1.0);\n"
            + "}\n\n"
            + "highp vec4 motionBlur(sampler2D textureParam, highp vec2 st, highp vec2 speed)\n"
            + "{\n" + "    highp vec2 texCoord = st.xy / vec2(1.0);\n"
            + "    highp vec4 color = vec4(0.0);\n"
            + "    highp float totalWeight = 0.0;\n\n"
            + "    highp float offset = hash12(st);\n"
            + "    highp float samples = 15.0;\n\n"
            + "    for(highp float i = -samples; i <= samples; i += 1.0)\n"
            + "    {\n"
            + "        highp float percent = (i - 0.5 + offset) / float(samples);\n"
            + "        highp float weight = 1.0;\n"
            + "        highp vec2 motionBluredUv = texCoord + speed * percent;\n"
            + "        highp vec2 mirroredUv = mirroredRepeatCoordinate(motionBluredUv, vec2(0.0));\n"
            +

            "        lowp vec4 layer = texture2D(textureParam, mirroredUv);\n"
            + "        layer.rgb *= layer.a;\n"
            + "        color += layer * weight;\n"
            + "        totalWeight += weight;\n" + "    }\n"
            + "    color = color / totalWeight;\n"
            + "    color.rgb /= color.a + 0.00001;\n    \n"
            + "    return vec4(color.rgb, color.a);\n" + "}\n\n";

    /**
     * rotateUv divides y by ratio before rotating and multiplies afterwards, so with angles in
     * radians the rotation is circular in pixels rather than in stretched texture units. The image
     * is shown rotated by angle about the centre. Rotating again by 0.01666 and dividing the
     * difference by it approximates velocity, which grows with distance from the centre. At 0.5
     * away with blurLength 0.1, samples spread about ±0.05, while the centre stays sharp. Output
     * alpha is forced to 1.
     */
    public static String FRAGMENT = ""
            + "highp vec2 rotateUv(highp vec2 uv, highp float angle, highp float ratio, highp vec2 center) {\n"
            + "    uv.x = uv.x - center.x;\n"
            + "    uv.y = uv.y - center.y;\n"
            + "    uv.y = uv.y / ratio;\n"
            + "    highp float rotX = cos(angle) * uv.x - sin(angle) * uv.y;\n"
            + "    highp float rotY = sin(angle) * uv.x + cos(angle) * uv.y;\n"
            + "    uv = vec2(rotX, rotY);\n"
            + "    uv.y = uv.y * ratio;\n"
            + "    uv.y = uv.y + center.y;\n"
            + "    uv.x = uv.x + center.x;\n"
            + "    return uv;\n"
            + "}\n\n"
            + MOTION_BLUR
            + "varying highp vec2 varTextureCoordinate;\n\n"
            + "uniform sampler2D inputTexture;\n\n"
            + "uniform highp float spinCenterX;\n"
            + "uniform highp float spinCenterY;\n"
            + "uniform highp float angle;\n"
            + "uniform highp float aspectRatio;\n"
            + "uniform highp float blurLength;\n\n"
            + "void main()\n"
            + "{\n"
            + "    lowp vec4 color = vec4(0.0);\n"
            + "    highp vec2 myst = varTextureCoordinate;\n\n"
            + "    highp vec2 rotationCenter = vec2(spinCenterX, spinCenterY);\n\n"
            + "    highp float timeInterval = 0.01666;\n\n"
            + "    highp float totalAngle = angle;\n\n"
            + "    highp vec2 mystCurrent = myst;\n"
            + "    mystCurrent = rotateUv(mystCurrent, totalAngle, aspectRatio, rotationCenter);\n"
            + "    totalAngle = totalAngle + timeInterval;\n\n"
            + "    highp vec2 mystNext = myst;\n"
            + "    mystNext = rotateUv(mystNext, totalAngle, aspectRatio, rotationCenter);\n\n"
            + "    highp float defaultBlurLength = blurLength;\n"
            + "    highp vec2 speedUnit = (mystNext - mystCurrent) / timeInterval;\n"
            + "    highp vec2 speed = speedUnit * defaultBlurLength;\n"
            + "    color = motionBlur(inputTexture, mystCurrent, speed);\n\n"
            + "    gl_FragColor = vec4(color.rgb, 1.0);\n" + "}";

    /* Properties */

    protected float mAngle;
    /**
     * The centre in texture coordinates, the same space as varTextureCoordinate.
     */
    protected float mSpinCenterX;
    protected float mSpinCenterY;
    /**
     * Overwritten from the output size on each render, so a value passed to setAspectRatio is
     * replaced before upload.
     */
    protected float mAspectRatio;
    /**
     * Scales the velocity; 0 puts every sample at one point, leaving only the rotation.
     */
    protected float mBlurLength;

    /* Initialize */

    public GLFilterBlurSpin(GLContext glContext) {
        super(glContext);
    }

    /* Override methods */

    @Override
    protected String fragmentText() {
        return FRAGMENT;
    }

    @Override
    protected void initProgramBack() {
        // Names must match the uniforms declared in FRAGMENT.
        mAngleUniformId = GLES20.glGetUniformLocation(mProgramId, "angle");
        mSpinCenterXUniformId = GLES20.glGetUniformLocation(mProgramId,
                "spinCenterX");
        mSpinCenterYUniformId = GLES20.glGetUniformLocation(mProgramId,
                "spinCenterY");
        mAspectRatioUniformId = GLES20.glGetUniformLocation(mProgramId,
                "aspectRatio");
        mBlurLengthUniformId = GLES20.glGetUniformLocation(mProgramId,
                "blurLength");
    }

    @Override
    public void renderAdditional(GLBuffer inputGLBuffer,
            GLBuffer outputGLBuffer, GLProcess.Option option) {
        // Width over height of the output size; a zero height gives infinity or NaN.
        AGSize inputSize = getOutputSize(inputGLBuffer, option);

        mAspectRatio = (float) inputSize.width / (float) inputSize.height;

        updateData();

        // All five values are uploaded from the current fields on every render, before the parent
        // render call.
        GLES20.glUniform1f(mAngleUniformId, mAngle);
        GLES20.glUniform1f(mSpinCenterXUniformId, mSpinCenterX);
        GLES20.glUniform1f(mSpinCenterYUniformId, mSpinCenterY);
        GLES20.glUniform1f(mAspectRatioUniformId, mAspectRatio);
        GLES20.glUniform1f(mBlurLengthUniformId, mBlurLength);

        super.renderAdditional(inputGLBuffer, outputGLBuffer, option);
    }

    private void updateData() {

    }

    // Setter and getter

    public float getAngle() {
        return mAngle;
    }

    public void setAngle(float mAngle) {
        this.mAngle = mAngle;
    }

    public float getSpinCenterX() {
        return mSpinCenterX;
    }

    public void setSpinCenterX(float mSpinCenterX) {
        this.mSpinCenterX = mSpinCenterX;
    }

    public float getSpinCenterY() {
        return mSpinCenterY;
    }

    public void setSpinCenterY(float mSpinCenterY) {
        this.mSpinCenterY = mSpinCenterY;
    }

    public float getAspectRatio() {
        return mAspectRatio;
    }

    public void setAspectRatio(float mAspectRatio) {
        this.mAspectRatio = mAspectRatio;
    }

    public float getBlurLength() {
        return mBlurLength;
    }

    public void setBlurLength(float mBlurLength) {
        this.mBlurLength = mBlurLength;
    }

}
