/*
 * Blends the filter's input with a primary buffer from a target process through a soft-edged
 * circle, then mixes that result back over the input by opacity. renderAdditional lets the parent
 * render first, then refreshes the texture aspect ratio from the target's primary buffer and
 * uploads radius, gradient widths, center, ratio and the swap flag. In the shader, pixels inside
 * the circle keep the input and pixels outside take the primary color, or the reverse when the
 * swap flag is set.
 */
package com.privodex.gl.filter.mask;

import android.opengl.GLES20;

import com.privodex.ag.geometry.AGPointF;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.filter.GLFilterTargetProcess;
import com.privodex.gl.process.GLProcess;

public class GLFilterCircleMask extends GLFilterTargetProcess {

    // MARK: - Properties
    // ======================================================================== //

    protected float mRadius;
    /**
     * Together with mRadius, these set the blend band, which runs from radius minus the inner size
     * to radius plus the outer size, in texture-coordinate units.
     */
    protected float mInnerGradientSize;
    protected float mOuterGradientSize;
    protected AGPointF mCenter;

    /**
     * Width over height of the target's primary buffer, recomputed on each render; it stays 0
     * until a primary buffer has been seen.
     */
    protected float mTextureRatio;

    /**
     * When true, the shader swaps which texture fills the inside of the circle.
     */
    protected boolean mPrimaryBufferIsOriginal;

    public float getRadius() {
        return mRadius;
    }

    public void setRadius(float radius) {
        this.mRadius = radius;
    }

    public float getInnerGradientSize() {
        return mInnerGradientSize;
    }

    public void setInnerGradientSize(float innerGradientSize) {
        this.mInnerGradientSize = innerGradientSize;
    }

    public float getOuterGradientSize() {
        return mOuterGradientSize;
    }

    public void setOuterGradientSize(float outerGradientSize) {
        this.mOuterGradientSize = outerGradientSize;
    }

    public AGPointF getCenter() {
        return mCenter;
    }

    /**
     * Stores the given point itself, so later changes the caller makes to it show up in the next
     * render.
     */
    public void setCenter(AGPointF center) {
        this.mCenter = center;
    }

    public boolean isPrimaryBufferIsOriginal() {
        return mPrimaryBufferIsOriginal;
    }

    public void setPrimaryBufferIsOriginal(boolean primaryBufferIsOriginal) {
        this.mPrimaryBufferIsOriginal = primaryBufferIsOriginal;
    }

    // MARK: - Shader uniform location
    // ======================================================================== //

    protected int mRadiusUniformId;
    protected int mInnerGradientSizeUniformId;
    protected int mOuterGradientSizeUniformId;
    protected int mCenterUniformId;

    protected int mTextureRatioUniformId;

    protected int mPrimaryBufferIsOriginalUniformId;


    // MARK: - Essential Inherited Methods
    // ======================================================================== //

    protected GLFilterCircleMask() {
        super();
    }

    /**
     * Builds through the protected constructor and then initializes with the context; the
     * two-argument form below also attaches the target process that supplies the primary buffer.
     */
    public GLFilterCircleMask(GLContext context) {
        this();
        initContext(context);
    }

    public GLFilterCircleMask(GLProcess targetProcess, GLContext context) {
        this();
        initContext(context);
        setTargetProcess(targetProcess);
    }

    @Override
    protected String fragmentText() {
        // The shader offsets each coordinate from center. For radius below 1 it multiplies y by
        // textureRatio, otherwise it divides x by it, so distance is measured in one axis's units
        // and the circle stays round on non-square textures. smoothstep gives 0 inside the band
        // and 1 outside; with the defaults and ratio 1.778, a pixel 0.3 above center is 0.533
        // away, which gives about 0.92, mostly the outside color. Opacity 0 returns the plain
        // input.
        return FRAGMENT;
    }

    /**
     * Allocates the center so a point object exists before initValuesFront assigns the default
     * one.
     */
    @Override
    protected void initValuesDefault() {
        super.initValuesDefault();

        // 오브젝트 할당
        mCenter = new AGPointF();
    }

    /**
     * The defaults give a circle of radius 0.5 at the middle of the texture with 0.05 soft edges,
     * so the blend runs over distances 0.45 to 0.55.
     */
    @Override
    protected void initValuesFront() {
        super.initValuesFront();

        setRadius(0.5f);
        setInnerGradientSize(0.05f);
        setOuterGradientSize(0.05f);
        setCenter(new AGPointF(0.5f, 0.5f));
    }

    @Override
    protected void initProgramBack() {
        super.initProgramBack();

        mRadiusUniformId = GLES20.glGetUniformLocation(mProgramId, "radius");
        mInnerGradientSizeUniformId = GLES20.glGetUniformLocation(mProgramId, "innerGradientSize");
        mOuterGradientSizeUniformId = GLES20.glGetUniformLocation(mProgramId, "outerGradientSize");
        mCenterUniformId = GLES20.glGetUniformLocation(mProgramId, "center");

        mTextureRatioUniformId = GLES20.glGetUniformLocation(mProgramId, "textureRatio");

        mPrimaryBufferIsOriginalUniformId = GLES20.glGetUniformLocation(mProgramId, "primaryBufferIsOriginal");
    }

    @Override
    public void renderAdditional(GLBuffer sourceBuffer, GLBuffer destinationBuffer, GLProcess.Option options) {
        // The parent runs first; the ratio is then refreshed before the uniforms are sent, so it
        // reflects the primary buffer for the current options.
        super.renderAdditional(sourceBuffer, destinationBuffer, options);

        // 업데이트
        updateData(options);

        // Radius 업데이트
        GLES20.glUniform1f(mRadiusUniformId, mRadius);

        // InnerGradientSize 업데이트
        GLES20.glUniform1f(mInnerGradientSizeUniformId, mInnerGradientSize);

        // OuterGradientSize 업데이트
        GLES20.glUniform1f(mOuterGradientSizeUniformId, mOuterGradientSize);

        // 센터 업데이트
        GLES20.glUniform2f(mCenterUniformId, mCenter.x, mCenter.y);

        // 텍스쳐 비율 업데이트 //
        GLES20.glUniform1f(mTextureRatioUniformId, mTextureRatio);

        // 1st Buffer is Original 업데이트
        GLES20.glUniform1i(mPrimaryBufferIsOriginalUniformId, (mPrimaryBufferIsOriginal? 1 : 0));
    }

    /**
     * Reads the target's primary buffer for these options and derives only the aspect ratio from
     * it.
     */
    protected void updateData(GLProcess.Option options) {

        // 데이터 업데이트
        GLBuffer primaryBuffer = getTargetPrimaryBuffer(options);

        // Without a primary buffer, the previous ratio is kept.
        if(primaryBuffer != null) {
            // The float cast comes before the division to avoid integer division: a 1920x1080
            // buffer gives 1.778, not 1.
            mTextureRatio = (float)primaryBuffer.getWidth() / primaryBuffer.getHeight();
        }
    }


    // MARK: - final Values //
    // ======================================================================== //

    public static final String FRAGMENT =   "varying highp vec2 varTextureCoordinate;\n" +
            "\n" +
            "uniform sampler2D inputTexture;\n" +
            "uniform sampler2D primaryTexture;\n" +
            "uniform highp float opacity;\n" +
            "\n" +
            "uniform highp float radius;\n" +
            "uniform highp float innerGradientSize;\n" +
            "uniform highp float outerGradientSize;\n" +
            "uniform highp float textureRatio;\n" +
            "uniform highp vec2 center;\n" +
            "\n" +
            "uniform bool primaryBufferIsOriginal;\n" +
            "\n" +
            "highp vec4 maskCircleColors(highp vec4 inputColor, highp vec4 primaryColor, \n" +
            "                            highp float radius, highp float innerGradientSize, highp float outerGradientSize, highp float textureRatio, \n" +
            "                            highp vec2 center, highp vec2 textureCoordinate)\n" +
            "{\n" +
            "    highp vec2 inputCircleCoordinate = textureCoordinate - center;\n" +
            "    highp float distanceFromCenter;\n" +
            "    \n" +
            "    if(radius < 1.0)\n" +
            "        inputCircleCoordinate.y = inputCircleCoordinate.y * textureRatio;\n" +
            "    else\n" +
            "        inputCircleCoordinate.x = inputCircleCoordinate.x / textureRatio;\n" +
            "    \n" +
            "    distanceFromCenter = sqrt(inputCircleCoordinate.x * inputCircleCoordinate.x +\n" +
            "                              inputCircleCoordinate.y * inputCircleCoordinate.y);\n" +
            "    \n" +
            "    return mix(inputColor, primaryColor, smoothstep(radius - innerGradientSize,\n" +
            "                                                    radius + outerGradientSize, distanceFromCenter));\n" +
            "}\n" +
            "void main()\n" +
            "{\n" +
            "    highp vec4 inputColor = texture2D(inputTexture, varTextureCoordinate);\n" +
            "    highp vec4 primaryColor = texture2D(primaryTexture, varTextureCoordinate);\n" +
            "    highp vec4 outputColor;\n" +
            "    \n" +
            "    if(!primaryBufferIsOriginal)\n" +
            "        outputColor = maskCircleColors(inputColor, primaryColor, \n" +
            "                                       radius, innerGradientSize, outerGradientSize, textureRatio, \n" +
            "                                       center, varTextureCoordinate);\n" +
            "    else\n" +
            "        outputColor = maskCircleColors(primaryColor, inputColor, \n" +
            "                                       radius, innerGradientSize, outerGradientSize, textureRatio, \n" +
            "                                       center, varTextureCoordinate);\n" +
            "\n" +
            "    gl_FragColor = mix(inputColor, outputColor, opacity);\n" +
            "}";
}
