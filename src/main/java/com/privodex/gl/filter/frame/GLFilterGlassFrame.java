/*
 * Renders a source frame placed inside the output and fills the area around it with either a
 * blurred copy of the same source or a solid color. Before the parent pass,
 * processBufferOnContextFront runs the active glass blur filter on the source, stores the result
 * as the primary buffer and holds it in its pool. After the parent pass,
 * processBufferOnContextBack releases that hold and clears the buffer. renderAdditional uploads
 * the color, frame, color-mode and square-mode uniforms that the fragment shader uses to choose,
 * per pixel, between the framed image, the blurred background and the flat color. setStrength
 * picks one of two blur filters and tunes its spacing.
 */
package com.privodex.gl.filter.frame;

import android.opengl.GLES20;

import com.privodex.gl.GLContext;
import com.privodex.gl.GLInterface;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.filter.blur.GLFilterBlurGaussianGlass;
import com.privodex.gl.filter.color.GLFilterGlassColor;
import com.privodex.gl.model.GLFrameMode;
import com.privodex.gl.process.GLProcess;

public class GLFilterGlassFrame extends GLFilterFrame implements GLInterface.FrameMode, GLInterface.Strength, GLInterface.PrimaryBuffer, GLInterface.ColorComponents {

    // MARK: - Enum
    // ======================================================================== //

    public enum ColorMode {

        /**
         * These int values are what renderAdditional sends to the colorMode uniform: in the
         * shader, 0 samples the blurred primary texture around the frame, and any other value
         * paints the uniform color.
         */
        GLASS(0),
        BACKGROUND(1);

        private int value;

        /**
         * Maps a stored int back to a constant; an unknown value falls back to GLASS instead of
         * throwing, unlike the built-in valueOf(String).
         */
        public static ColorMode valueOf(int value) {
            for (ColorMode type : ColorMode.values())
                if(type.asInt() == value)
                    return type;
            return GLASS;
        }

        private ColorMode(int value) {
            this.value = value;
        }

        public int asInt() {
            return value;
        }
    }

    public enum SquareMode {

        /**
         * Sent to the squareMode uniform: 0 samples the frame coordinates directly, and any other
         * value scales them around the center by fitMultiplier.
         */
        DEFAULT(0),
        OPTIMIZED(1);

        private int value;

        /**
         * An unknown int resolves to DEFAULT.
         */
        public static SquareMode valueOf(int value) {
            for (SquareMode type : SquareMode.values()) {
                if(type.asInt() == value) {
                    return type;
                }
            }
            return DEFAULT;
        }

        private SquareMode(int value) {
            this.value = value;
        }

        public int asInt(){
            return value;
        }

    }

    // MARK: - Basic Variables
    // ======================================================================== //

    // shader uniform location
    protected int mFrameModeUniformId;
    /**
     * These locations are filled by initProgramBack; glGetUniformLocation returns -1 for a name
     * the linked program lacks, and GL ignores uploads to location -1.
     */
    protected int mColorModeUniformId;
    protected int mColorUniformId;
    protected int mSquareModeUniformId;


    // shader uniform variable
    ColorMode mColorMode;
    /**
     * Both modes get their first values in initContext and are read only when renderAdditional
     * uploads them.
     */
    SquareMode mSquareMode;

    public GLFilterGlassFrame(GLContext context) {
        super(context);
    }

    // MARK: - Properties
    // ======================================================================== //

    public ColorMode getColorMode() {
        return mColorMode;
    }

    /**
     * Returns whichever of the two blur filters setStrength last made current, so the returned
     * object can change after a strength change.
     */
    public GLFilterBlurGaussianGlass getGlassBlur() {
        return mCurrentGlassFilter;
    }

    public GLFilterGlassColor getGlassColor() {
        return mCurrentGlassFilter.getGlassColor();
    }
    

    // MARK: - Inherited Parent Body
    // ======================================================================== //

    @Override
    protected String fragmentText() {
        // The shader tests regions in order. With frameMode 0, a pixel whose aspect-fit coordinate
        // lies in [0,1] on both axes shows the input. With frameMode 1, the frame coordinate is
        // tested instead, and squareMode 1 maps it as (c-0.5)*fitMultiplier+0.5; for example, 0.9
        // with multiplier 0.5 samples 0.7. Pixels outside the frame take the blurred primary
        // texture at aspect-fill coordinates when colorMode is 0, and the opaque color otherwise.
        return FRAGMENT;
    }

    @Override
    protected void initContext(GLContext context) {
        super.initContext(context);

        // Both blur filters are built up front, and setStrength swaps between them;
        // mGlassLowStrengthFilter serves strengths up to 0.45.
        mGlassFilter = new GLFilterBlurGaussianGlass(257.0, 14.0, context);
        mGlassLowStrengthFilter = new GLFilterBlurGaussianGlass(768.0, 10.0, context);

        // 기본 프레임 모드
        mFrameMode = GLFrameMode.FIT;

        // 기본 색상 모드
        mColorMode = ColorMode.GLASS;

        // The setStrength call below must come after both filters exist, since it reads both of
        // them; with 0.8 it selects mGlassFilter, and because no filter is current yet, nothing is
        // destroyed.
        mSquareMode = SquareMode.DEFAULT;

        // 두께 설정
        setStrength(0.8f);
    }

    /**
     * Looks up the four uniforms this subclass adds, using the mProgramId the parent has just set
     * up.
     */
    @Override
    protected void initProgramBack() {
        super.initProgramBack();

        // 현재 프레임 모드
        mFrameModeUniformId = GLES20.glGetUniformLocation(mProgramId, "frameMode");

        // 현재 색상 모드
        mColorModeUniformId = GLES20.glGetUniformLocation(mProgramId, "colorMode");

        // 현재 스퀘어 모드
        mSquareModeUniformId = GLES20.glGetUniformLocation(mProgramId, "squareMode");

        // 현재 색상
        mColorUniformId = GLES20.glGetUniformLocation(mProgramId, "color");
    }

    /**
     * Runs after the parent pass: it drops the hold taken in processBufferOnContextFront so the
     * pool can reuse the blurred buffer, then clears the reference so the next frame starts
     * without one.
     */
    @Override
    public void processBufferOnContextBack(GLBuffer destinationBuffer, GLProcess.Option options) {
        super.processBufferOnContextBack(destinationBuffer, options);

        if(mPrimaryBuffer != null) {
            mPrimaryBuffer.getUsingPool().unholdObject(mPrimaryBuffer);
        }

        setPrimaryBuffer(null);
    }

    /**
     * The forced output size is set before processBuffer so the blurred buffer matches the source
     * dimensions. The result is held before the parent pass so the pool keeps it alive until
     * processBufferOnContextBack releases it.
     */
    @Override
    public void processBufferOnContextFront(GLBuffer sourceBuffer, GLProcess.Option options) {

        // 먼저 forced 지정이 필요...
        mCurrentGlassFilter.setOutputSizeForced(sourceBuffer.getSize());

        // create and set primary buffer
        setPrimaryBuffer(mCurrentGlassFilter.processBuffer(sourceBuffer, options));
        if(mPrimaryBuffer != null) {
            mPrimaryBuffer.getUsingPool().holdObject(mPrimaryBuffer);
        }

        super.processBufferOnContextFront(sourceBuffer, options);
    }


    @Override
    public void renderAdditional(GLBuffer sourceBuffer, GLBuffer destinationBuffer, GLProcess.Option options) {
        updateData();

        // 상위 결과 처리 (필요시 필터 적용 등 입력 처리)
        super.renderAdditional(sourceBuffer, destinationBuffer, options);


        // The color is uploaded on every render, but the shader reads it only for pixels outside
        // the frame when colorMode is not 0.
        GLES20.glUniform3f(mColorUniformId, mColorComponents.red, mColorComponents.green, mColorComponents.blue);

        // 현재 프레임 모드 설정
        GLES20.glUniform1i(mFrameModeUniformId, mFrameMode.asInt());

        // 현재 색상 모드 설정
        GLES20.glUniform1i(mColorModeUniformId, mColorMode.asInt());

        // 현재 스퀘어 모드 설정
        GLES20.glUniform1i(mSquareModeUniformId, mSquareMode.asInt());
    }

    public void setColorMode(ColorMode colorMode) {
        mColorMode = colorMode;
    }

    @Override
    public void setStrength(float strength) {
        super.setStrength(strength);

        // strength2 keeps the value away from zero and compresses values above 1: 0.01 becomes
        // 0.025, 0.6 stays 0.6, and 2.0 becomes (2.0-1.0)*0.25+1.0 = 1.25. The branch below tests
        // mStrength as left by the parent setStrength, not strength2.
        float strength2;
        if(mStrength <= 0.025f)
            strength2 = 0.025f;
        else if(mStrength >= 1.0f)
            strength2 = (mStrength - 1.0f) * 0.25f + 1.0f;
        else
            strength2 = mStrength;

        // set blur space size
        // 특정 가중치 설정
        if(mStrength <= 0.45f)
        {
            // Switching filters destroys the one that was current and copies the other filter's
            // color components into the new one, so the glass color carries across the switch.
            if(mCurrentGlassFilter != mGlassLowStrengthFilter) {
                if(mCurrentGlassFilter != null) {
                    mCurrentGlassFilter.destroy();
                }

                mCurrentGlassFilter = mGlassLowStrengthFilter;
                mCurrentGlassFilter.getGlassColor().setColorComponents(mGlassFilter.getGlassColor().getColorComponents());
            }

            // The low-strength filter gets a stretched spacing: strength 0.3 gives (0.3+0.1)*3.4 =
            // 1.36, 0.45 gives 1.87, and anything at or below 0.025 gives 0.125*3.4 = 0.425.
            float strength3 = (strength2 + 0.1f) * 3.4f;

            // 초과된 값만 보정
            if(strength3 >= 2.3f) {
                strength3 = 2.3f;
            }

            mCurrentGlassFilter.setSpacingRatio(strength3);
        }
        else
        {
            // The same swap happens in the other direction: the low-strength filter's colors are
            // copied into mGlassFilter.
            if(mCurrentGlassFilter != mGlassFilter) {
                if(mCurrentGlassFilter != null) {
                    mCurrentGlassFilter.destroy();
                }

                mCurrentGlassFilter = mGlassFilter;
                mCurrentGlassFilter.getGlassColor().setColorComponents(mGlassLowStrengthFilter.getGlassColor().getColorComponents());
            }

            // Above 0.45 the spacing is strength2 itself; for example, 0.8 gives 0.8.
            mCurrentGlassFilter.setSpacingRatio(strength2);
        }
    }


    // MARK: - Library Functions
    // ======================================================================== //

    @Override
    public void updateData() {
        super.updateData();
    }

    /**
     * Matches the strength applied in initContext; the float literal is widened to double.
     */
    public double defaultBlurStrength()
    {
        return 0.8f;
    }

    // MARK: - Final value
    // ======================================================================== //

    public static final String FRAGMENT =   "varying mediump vec2 varTextureCoordinate;\n" +
            "varying mediump vec2 varRelativeCoordinate;\n" +
            "varying mediump vec2 varFrameTextureCoordinate;\n" +
            "varying mediump vec2 varFrameFillTextureCoordinate;\n" +
            "varying mediump vec2 varAspectFitTextureCoordinate;\n" +
            "varying mediump vec2 varAspectFillTextureCoordinate;\n" +

            "\n" +
            "uniform sampler2D inputTexture;\n" +
            "uniform sampler2D primaryTexture;\n" +
            "\n" +
            "uniform highp float opacity;\n" +
            "uniform highp vec2 fitMultiplier;\n" +
            "\n" +
            "uniform highp vec3 color;\n" +
            "uniform highp int frameMode;\n" +
            "uniform highp int squareMode;\n" +
            "uniform highp int colorMode;\n" +
            "\n" +

            "void main()\n" +
            "{\n" +
            "    if(frameMode == 0 && \n" +
            "       varAspectFitTextureCoordinate.x >= 0.0 && varAspectFitTextureCoordinate.x <= 1.0 &&\n" +
            "       varAspectFitTextureCoordinate.y >= 0.0 && varAspectFitTextureCoordinate.y <= 1.0) {\n" +
            "        gl_FragColor = texture2D(inputTexture, varAspectFitTextureCoordinate);\n" +
            "    }\n" +
            "    else if(frameMode == 1 && \n" +
            "        varFrameTextureCoordinate.x >= 0.0 && varFrameTextureCoordinate.x <= 1.0 &&\n" +
            "        varFrameTextureCoordinate.y >= 0.0 && varFrameTextureCoordinate.y <= 1.0) \n" +
            "    {\n" +
            "        if(squareMode == 0){\n" +
            "            gl_FragColor = texture2D(inputTexture, varFrameTextureCoordinate);\n" +
            "        }\n" +
            "        else {\n" +
            "            highp vec2 textureCoordinate = varFrameTextureCoordinate - vec2(0.5);\n" +
            "            textureCoordinate = textureCoordinate * fitMultiplier;\n" +
            "            textureCoordinate = textureCoordinate + vec2(0.5);\n" +
            "            gl_FragColor = texture2D(inputTexture, textureCoordinate);\n" +
            "        }\n" +
            "    }\n" +
            "    else if(colorMode == 0){\n" +
            "        gl_FragColor = texture2D(primaryTexture, varAspectFillTextureCoordinate);\n" +
            "    }\n" +
            "    else {\n" +
            "        gl_FragColor = vec4(color, 1.0);\n" +
            "    }\n" +
            "}\n";

    // MARK: - Filters
    // ======================================================================== //

    // 글라스 배경용 필터
    GLFilterBlurGaussianGlass mGlassFilter;

    // 글라스 배경용 필터
    GLFilterBlurGaussianGlass mGlassLowStrengthFilter;

    // 현재 글라스 설정용 필터
    GLFilterBlurGaussianGlass mCurrentGlassFilter;

}
