/*
 * Turns a frame into a pencil-sketch look. It does this by blending the frame's luminance with an
 * inverted, grayscale-blurred copy of the frame. processBufferOnContext first runs the owned blur
 * filter. It then gives the original frame as the primary buffer and runs the base pass with the
 * blurred buffer as input, so the shader reads the blur as inputTexture and the original as
 * primaryTexture. The toon flag is uploaded on every render. With the flag set, the edges are
 * thresholded and tinted with the original colors instead of being drawn in gray.
 */
package com.privodex.gl.filter.art;

import android.opengl.GLES20;

import com.privodex.gl.GLContext;
import com.privodex.gl.GLInterface;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.filter.GLFilter;
import com.privodex.gl.filter.blur.GLFilterBlurFastResize;
import com.privodex.gl.process.GLProcess;

public class GLFilterSketch extends GLFilter implements GLInterface.PrimaryBuffer {

    /**
     * Luminance uses weights 0.2125, 0.7154 and 0.0721. blendColor2 is picked where the alpha
     * product is at least inputColor times luminance alpha plus luminance times input alpha;
     * blendColor is picked elsewhere. Then (c - 0.85714) * 7 keeps only bright results: 0.95
     * becomes about 0.65, and anything at or below 0.85714 becomes 0. The opacity value mixes the
     * original with the result, so 0 leaves the frame unchanged.
     */
    private static final String FRAGMENT =
            "varying highp vec2 varTextureCoordinate;\n" +
            "\n" +
            "uniform sampler2D inputTexture;\n" +
            "uniform sampler2D primaryTexture;\n" +
            "\n" +
            "uniform highp float opacity;\n" +
            "uniform bool toon;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "    const lowp vec3 W = vec3(0.2125, 0.7154, 0.0721);\n" +
            "\n" +
            "    lowp vec4 primaryColor = texture2D(primaryTexture, varTextureCoordinate);\n" +
            "    lowp vec4 inputColor = texture2D(inputTexture, varTextureCoordinate);\n" +
            "    highp float originalLuminance = dot(primaryColor.rgb, W);\n" +
            "\n" +
            "    // blend Variable \uadf8\ub300\ub85c \uc0ac\uc6a9\ud558\uae30 \uc704\ud568\n" +
            "    lowp vec4 luminanceColor = vec4(originalLuminance, originalLuminance, originalLuminance, primaryColor.a);\n" +
            "    inputColor.rgb = 1.0 - inputColor.rgb;\n" +
            "\n" +
            "    highp vec4 outputColor;\n" +
            "\n" +
            "    highp vec3 alpha = vec3(luminanceColor.a * inputColor.a);\n" +
            "    highp vec3 color = inputColor.rgb * (1.0 - luminanceColor.a) + luminanceColor.rgb * (1.0 - inputColor.a);\n" +
            "\n" +
            "    highp vec3 blendColor = alpha + color;\n" +
            "    highp vec3 overlayColor = clamp((inputColor.rgb / clamp(inputColor.a, 0.01, 1.0)) * step(0.0, inputColor.a), 0.0, 0.99);\n" +
            "     \n" +
            "    highp vec3 blendColor2 = (luminanceColor.rgb * inputColor.a) / (1.0 - overlayColor) + color;\n" +
            "    highp vec3 colorChoice = step((inputColor.rgb * luminanceColor.a + luminanceColor.rgb * inputColor.a), alpha);\n" +
            "     \n" +
            "    outputColor = vec4(mix(blendColor, blendColor2, colorChoice), 1.0);\n" +
            "    outputColor.rgb = clamp((outputColor.rgb - 0.85714) * 7.0, 0.0, 1.0);\n" +
            "\n" +
            "    //\n" +
            "    if(toon) {\n" +
            "        if(outputColor.r < 0.5) outputColor.r = 0.0; else outputColor.r = 1.0;\n" +
            "        if(outputColor.g < 0.5) outputColor.g = 0.0; else outputColor.g = 1.0;\n" +
            "        if(outputColor.b < 0.5) outputColor.b = 0.0; else outputColor.b = 1.0;\n" +
            "         \n" +
            "        outputColor.rgb = primaryColor.rgb * outputColor.rgb;\n" +
            "    }\n" +
            "    else {\n" +
            "        if(outputColor.r > 0.5) outputColor.r = 1.0;\n" +
            "        if(outputColor.g > 0.5) outputColor.g = 1.0;\n" +
            "        if(outputColor.b > 0.5) outputColor.b = 1.0;\n" +
            "    }\n" +
            "\n" +
            "    gl_FragColor = mix(primaryColor, outputColor, opacity);\n" +
            "}";

    /**
     * Created in initValuesDefault and destroyed by this filter.
     */
    protected GLFilterBlurFastResize mBlurFastResizeFilter;

    protected boolean mToon;
    /**
     * Looked up after the program is built, and only read in renderAdditional.
     */
    protected int mToonUniformId;

    protected GLFilterSketch() {}

    public GLFilterSketch(GLContext glContext) {
        this();
        initContext(glContext);
    }

    @Override
    protected String fragmentText() {
        return FRAGMENT;
    }

    @Override
    protected void initProgramBack() {
        super.initProgramBack();

        // Runs after super because the lookup needs mProgramId to be set.
        mToonUniformId = GLES20.glGetUniformLocation(mProgramId, "toon");
    }

    @Override
    protected void initValuesDefault() {
        super.initValuesDefault();

        mBlurFastResizeFilter = new GLFilterBlurFastResize(mGLContext);
        mBlurFastResizeFilter.setStandardLength(297);
        // Grayscale output means the shader's inverted input is a neutral gray blur.
        mBlurFastResizeFilter.setGrayscale(true);

        mToon = false;
    }

    @Override
    public void destroy() {
        super.destroy();

        // The blur filter is created by this filter, so it is destroyed with it.
        if (mBlurFastResizeFilter != null) {
            mBlurFastResizeFilter.destroy();
            mBlurFastResizeFilter = null;
        }
    }

    public boolean isToon() {
        return mToon;
    }

    @Override
    public GLBuffer processBufferOnContext(final GLBuffer frameBuffer, final GLProcess.Option option) {
        // The blur result becomes the input texture, while the unblurred frame is kept for the
        // primary texture.
        GLBuffer blurBuffer = mBlurFastResizeFilter.processBuffer(frameBuffer, option);
        blurBuffer.getUsingPool().holdObject(blurBuffer);

        // Both buffers stay held until the base pass has drawn from them, and are released only
        // after it returns.
        frameBuffer.getUsingPool().holdObject(frameBuffer);

        setPrimaryBuffer(frameBuffer);
        // A null option is passed, so the caller's option reaches only the blur step.
        GLBuffer returnBuffer = super.processBufferOnContext(blurBuffer, null);
        // The primary buffer is cleared so the filter keeps no reference to the frame after this
        // call.
        setPrimaryBuffer(null);

        blurBuffer.getUsingPool().unholdObject(blurBuffer);

        frameBuffer.getUsingPool().unholdObject(frameBuffer);

        return returnBuffer;
    }

    @Override
    public void renderAdditional(final GLBuffer frameBuffer, final GLBuffer renderingBuffer, final GLProcess.Option option) {
        super.renderAdditional(frameBuffer, renderingBuffer, option);

        // Sent on every render, so a setToon call takes effect on the next frame.
        GLES20.glUniform1i(mToonUniformId, ((mToon) ? 1 : 0));
    }

    public void setToon(boolean toon) {
        this.mToon = toon;
    }

}
