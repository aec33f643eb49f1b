/*
 * Renders a frame whose colour and alpha both come from the same input texture, read at two
 * separate coordinate sets, with the red channel of the second read used as output alpha. On every
 * render, renderAdditional calls updateData, which picks a colour rectangle, an alpha rectangle
 * and a frame scale depending on whether a solid colour is enabled. It turns them into coordinate
 * buffers and a frame size, then uploads those along with the colour, the enable flag and the hue.
 * initProgramBack stores the shader locations that renderAdditional relies on, and initValuesFront
 * resets them to -1. Setting colour components also switches on solid-colour mode.
 */
package com.privodex.gl.filter.buffer;

import android.opengl.GLES20;

import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLInterface;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.filter.GLFilter;
import com.privodex.gl.model.GLColorComponents;
import com.privodex.gl.process.GLProcess;
import com.privodex.gl.util.GLUtil;
import com.privodex.gl.util.GLUtilFrame;

import java.nio.FloatBuffer;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Supplies the two shader strings to GLFilter through vertexText and fragmentText and feeds the
 * extra inputs they declare; positionVertex and textureCoordinate are read by the shaders but not
 * bound in this class.
 */
public class GLFilterAlphaBuffer extends GLFilter implements
        GLInterface.ColorComponents,
        GLInterface.ColorComponentsEnabled {

    // MARK: Default Codes

    public static final String VERTEX =
            "attribute vec4 positionVertex;\n" +
                    "attribute vec4 textureCoordinate;\n" +
                    "attribute vec4 colorCoordinate;\n" +
                    "attribute vec4 alphaCoordinate;\n" +
                    "uniform vec2 frameSize;\n" +
                    "uniform vec2 frameScale;\n" +

                    "\n" +
                    "varying vec2 varColorCoordinate;\n" +
                    "varying vec2 varAlphaCoordinate;\n" +

                    "\n" +
                    "highp vec2 convertToTextureCoordinate(highp vec4 targetPosition, highp vec2 targetSize, \n" +
                    "                                      highp vec4 standardPosition, highp vec2 standardCoordinate)\n" +
                    "{\n" +
                    "    // 기본 좌표계 기준에서 얼마나 떨어져있는지 계산\n" +
                    "    highp vec2 offsetPosition = standardPosition.xy - targetPosition.xy;\n" +
                    "    \n" +
                    "    // TARGET 좌표계로 변경\n" +
                    "    return vec2(standardCoordinate.x + offsetPosition.x / targetSize.x,\n" +
                    "                standardCoordinate.y + offsetPosition.y / targetSize.y);\n" +
                    "}\n" +

                    "void main()\n" +
                    "{\n" +
                    "   highp vec2 coordinate = (textureCoordinate.xy - 0.5) * frameScale + 0.5;\n" +
                    "   \n" +
                    "   gl_Position = positionVertex;\n" +
                    "   \n" +
                    "   highp vec4 colorPosition = vec4(colorCoordinate.xy, 0.0, 1.0);\n" +
                    "   highp vec4 alphaPosition = vec4(alphaCoordinate.xy, 0.0, 1.0);\n" +
                    "   \n" +
                    "   varColorCoordinate = convertToTextureCoordinate(colorPosition, frameSize, positionVertex, coordinate);\n" +
                    "   varAlphaCoordinate = convertToTextureCoordinate(alphaPosition, frameSize, positionVertex, coordinate);\n" +
                    "}";

    /**
     * Fragment stage: samples the texture once per varying; the alpha sample's red channel becomes
     * output alpha, with values under 0.01 snapped to 0. With colorEnabled equal to 1 the RGB is
     * the color uniform, otherwise the colour sample's RGB. A hue above 0 is added to the HSV hue,
     * and convertHSVToRGB wraps it through fract, e.g. hue 0.3 added to a colour of hue 0.8 gives
     * 1.1, which converts back like 0.1.
     */
    public static final String FRAGMENT =
            "varying highp vec2 varColorCoordinate;\n" +
                    "varying highp vec2 varAlphaCoordinate;\n" +
                    "\n" +
                    "uniform sampler2D inputTexture;\n" +
                    "\n" +
                    "uniform lowp int colorEnabled;\n" +
                    "uniform highp vec3 color;\n" +
                    "uniform highp float hue;\n" +
                    "\n" +
                    "highp vec3 convertRGBToHSV(highp vec3 color)\n" +
                    "{\n" +
                    "    highp vec4 K = vec4(0.0, -1.0 / 3.0, 2.0 / 3.0, -1.0);\n" +
                    "    highp vec4 p = mix(vec4(color.bg, K.wz), vec4(color.gb, K.xy), step(color.b, color.g));\n" +
                    "    highp vec4 q = mix(vec4(p.xyw, color.r), vec4(color.r, p.yzx), step(p.x, color.r));\n" +
                    "    \n" +
                    "    highp float d = q.x - min(q.w, q.y);\n" +
                    "    highp float e = 1.0e-10;\n" +
                    "    \n" +
                    "    return vec3(abs(q.z + (q.w - q.y) / (6.0 * d + e)), d / (q.x + e), q.x);\n" +
                    "}\n" +
                    "\n" +
                    "highp vec2 convertRGBToHV(highp vec3 color)\n" +
                    "{\n" +
                    "    highp vec4 K = vec4(0.0, -1.0 / 3.0, 2.0 / 3.0, -1.0);\n" +
                    "    highp vec4 p = mix(vec4(color.bg, K.wz), vec4(color.gb, K.xy), step(color.b, color.g));\n" +
                    "    highp vec4 q = mix(vec4(p.xyw, color.r), vec4(color.r, p.yzx), step(p.x, color.r));\n" +
                    "    \n" +
                    "    highp float d = q.x - min(q.w, q.y);\n" +
                    "    highp float e = 1.0e-10;\n" +
                    "    \n" +
                    "    return vec2(abs(q.z + (q.w - q.y) / (6.0 * d + e)), q.x);\n" +
                    "}\n" +
                    "\n" +
                    "highp vec3 convertHSVToRGB(highp vec3 color)\n" +
                    "{\n" +
                    "    highp vec4 K = vec4(1.0, 2.0 / 3.0, 1.0 / 3.0, 3.0);\n" +
                    "    highp vec3 p = abs(fract(color.xxx + K.xyz) * 6.0 - K.www);\n" +
                    "    \n" +
                    "    return vec3(color.z * mix(K.xxx, clamp(p - K.xxx, 0.0, 1.0), color.y));\n" +
                    "}\n" +
                    "\n" +
                    "highp vec3 convertHueToRGB(highp float hue)\n" +
                    "{\n" +
                    "    highp float r = abs(hue * 6.0 - 3.0) - 1.0;\n" +
                    "    highp float g = 2.0 - abs(hue * 6.0 - 2.0);\n" +
                    "    highp float b = 2.0 - abs(hue * 6.0 - 4.0);\n" +
                    "    return clamp(vec3(r, g, b), 0.0, 1.0);\n" +
                    "}\n" +
                    "\n" +
                    "highp vec3 convertRGBToHCV(highp vec3 color)\n" +
                    "{\n" +
                    "    // Based on work by Alex Sample and Jamie Example\n" +
                    "    highp float e = 1.0e-10;\n" +
                    "    highp vec4 p = (color.g < color.b) ? vec4(color.bg, -1.0, 2.0/3.0) : vec4(color.gb, 0.0, -1.0/3.0);\n" +
                    "    highp vec4 q = (color.r < p.x) ? vec4(p.xyw, color.r) : vec4(color.r, p.yzx);\n" +
                    "    highp float c = q.x - min(q.w, q.y);\n" +
                    "    highp float h = abs((q.w - q.y) / (6.0 * c + e) + q.z);\n" +
                    "    return clamp(vec3(h, c, q.x), 0.0, 1.0);\n" +
                    "}\n" +
                    "\n" +
                    "highp vec3 convertRGBToHCY(highp vec3 color)\n" +
                    "{\n" +
                    "    // Corrected by Casey Placeholder\n" +
                    "    highp vec3 hcv = convertRGBToHCV(color);\n" +
                    "    highp vec3 k = vec3(0.299, 0.587, 0.114);\n" +
                    "    \n" +
                    "    highp float y = dot(color, k);\n" +
                    "    highp float z = dot(convertHueToRGB(hcv.x), k);\n" +
                    "    highp float e = 1.0e-10;\n" +
                    "    \n" +
                    "    if(y < z) {\n" +
                    "        hcv.y *= z / (e + y);\n" +
                    "    }\n" +
                    "    else {\n" +
                    "        hcv.y *= (1.0 - z) / (e + 1.0 - y);\n" +
                    "    }\n" +
                    "    \n" +
                    "    return clamp(vec3(hcv.x, hcv.y, y), 0.0, 1.0);\n" +
                    "}\n" +
                    "\n" +
                    "highp vec3 convertHCYToRGB(highp vec3 color)\n" +
                    "{\n" +
                    "    highp vec3 k = vec3(0.299, 0.587, 0.114);\n" +
                    "\n" +
                    "    if(color.z < 1.0){\n" +
                    "        highp vec3 rgb = convertHueToRGB(color.x);\n" +
                    "        highp float z = dot(rgb, k);\n" +
                    "        if(color.z < z) {\n" +
                    "            color.y *= color.z / z;\n" +
                    "        }\n" +
                    "        else if(z < 1.0) {\n" +
                    "            color.y *= (1.0 - color.z) / (1.0 - z);\n" +
                    "        }\n" +
                    "        return clamp(vec3((rgb - z) * color.y + color.z), 0.0, 1.0);\n" +
                    "    }\n" +
                    "    else {\n" +
                    "        return vec3(1.0, 1.0, 1.0);\n" +
                    "    }\n" +
                    "}\n" +
                    "\n" +
                    "void main()\n" +
                    "{\n" +
                    "   lowp vec4 textureColor = texture2D(inputTexture, varColorCoordinate);\n" +
                    "   lowp vec4 alphaColor = texture2D(inputTexture, varAlphaCoordinate);\n" +
                    "   lowp vec3 hsvColor;\n" +
                    "   lowp vec4 newColor;\n" +
                    "   \n" +
                    "   highp float alpha = alphaColor.r;\n" +
                    "   if(alpha < 0.01)\n" +
                    "   {\n" +
                    "       alpha = 0.0;\n" +
                    "   }\n" +
                    "   \n" +
                    "   if(colorEnabled == 1)\n" +
                    "   {\n" +
                    "       newColor = vec4(color, alpha);\n" +
                    "   }\n" +
                    "   else\n" +
                    "   {\n" +
                    "       newColor = textureColor;\n" +
                    "       newColor.a = alpha;\n" +
                    "   }\n" +
                    "   \n" +
                    "   if(hue > 0.0)\n" +
                    "   {\n" +
                    "       hsvColor = convertRGBToHSV(newColor.rgb);\n" +
                    "       \n" +
                    "       hsvColor.x = hsvColor.x + hue;\n" +
                    "       if(hsvColor.x > 1.0)\n" +
                    "       {\n" +
                    "           if(hsvColor.x > 1.0)\n" +
                    "           {\n" +
                    "               hsvColor.x = hsvColor.x - floor(hsvColor.x * (1.0 / 289.0)) * 289.0;\n" +
                    "           }\n" +
                    "       }\n" +
                    "       \n" +
                    "       newColor = vec4(convertHSVToRGB(hsvColor), newColor.a);\n" +
                    "   }\n" +
                    "   \n" +
                    "   gl_FragColor = newColor;" +
                    "}";

    // MARK: Input & Output

    protected FloatBuffer mColorCoordinates = GLUtil.duplicateFloatBuffer(GLUtil.DEFAULT_TEXTURE_COORDINATES);
    /**
     * Both start as copies of the default texture coordinates and are the initial targets of the
     * references below.
     */
    protected FloatBuffer mAlphaCoordinates = GLUtil.duplicateFloatBuffer(GLUtil.DEFAULT_TEXTURE_COORDINATES);

    /**
     * updateData hands these references to GLUtilFrame.renderVertices with the colour and alpha
     * rectangles, and renderAdditional uploads whichever buffer each then holds as the
     * colorCoordinate and alphaCoordinate attributes.
     */
    protected AtomicReference<FloatBuffer> mRefColorCoordinates = new AtomicReference<>(mColorCoordinates);
    protected AtomicReference<FloatBuffer> mRefAlphaCoordinates = new AtomicReference<>(mAlphaCoordinates);

    /**
     * Size of the latest input buffer, refreshed at the start of every renderAdditional call.
     */
    protected AGSizeF mInputSize;
    /**
     * Replaced by each updateData call and passed to GLUtilFrame.renderSize; its contents become
     * frameSize, by which the vertex shader divides the offset positionVertex minus each
     * coordinate attribute before adding it to the scaled texture coordinate.
     */
    protected AtomicReference<AGSizeF> mRefRenderSize;
    /**
     * Scales texture coordinates about the centre as (t - 0.5) * scale + 0.5; with 0.99 by 0.995,
     * x from 0 to 1 becomes 0.005 to 0.995 and y becomes 0.0025 to 0.9975, while 1 by 1 leaves
     * them unchanged.
     */
    protected AGSizeF mFrameScale;

    // MARK: Options
    protected float mHue = 0;

    // MARK: Shader Data

    private int mColorCoordinateAttributeId;
    private int mAlphaCoordinateAttributeId;
    /**
     * These locations hold -1 until initProgramBack looks them up; GL ignores glUniform calls made
     * with location -1.
     */
    private int mFrameSizeUniformId;
    private int mFrameScaleUniformId;
    private int mColorEnabledUniformId;
    private int mColorUniformId;
    private int mHueUniformId;

    // MARK: Constructor

    public GLFilterAlphaBuffer(GLContext context) {
        // Only forwards the context; mInputSize, mRefRenderSize and mFrameScale stay null until
        // the first renderAdditional runs updateData.
        super(context);
    }

    // MARK: Data

    private void updateData() {
        AGRectF colorRect;
        AGRectF alphaRect;
        AGSizeF outputSize = AGSizeF.zero();
        // A new reference starting at a zero size is made on every call, so each frame's size is
        // computed afresh by renderSize below.
        mRefRenderSize = new AtomicReference<>(outputSize);

        // Solid-colour mode: colour and alpha share the full unit rectangle and hence identical
        // coordinates, and the frame scale leaves texture coordinates untouched.
        if (mColorComponentsEnabled) {
            colorRect = new AGRectF(0f, 0f, 1f, 1f);
            alphaRect = colorRect;

            mFrameScale = new AGSizeF(1.f, 1.f);
        } else {
            // Color occupies one half of the input, alpha the other half
            colorRect = new AGRectF(0f, 0f, 1f, 2f);
            // Same extent as colorRect but shifted by -1 in y, so the alpha lookups are offset
            // from the colour lookups along y only.
            alphaRect = new AGRectF(0f, -1f, 1f, 2f);

            mFrameScale = new AGSizeF(0.99f, 0.995f);
        }

        // Both buffers derive from the rectangles chosen above, so they are rebuilt together with
        // mFrameScale before renderAdditional uploads them.
        GLUtilFrame.renderVertices(mRefColorCoordinates, colorRect);
        GLUtilFrame.renderVertices(mRefAlphaCoordinates, alphaRect);
        // The frame size is derived from the colour rectangle's size alone, in both modes.
        GLUtilFrame.renderSize(mRefRenderSize, colorRect.size);
    }

    // MARK: Shader Code

    @Override
    protected String vertexText() {
        return VERTEX;
    }

    @Override
    protected String fragmentText() {
        return FRAGMENT;
    }

    // MARK: Interface (Back)

    @Override
    protected void initProgramBack() {

        // Attribute ID

        mColorCoordinateAttributeId = GLES20.glGetAttribLocation(mProgramId, "colorCoordinate");
        // Names must match the declarations in VERTEX and FRAGMENT; GL returns -1 for a name that
        // is not an active input of the linked program.
        mAlphaCoordinateAttributeId = GLES20.glGetAttribLocation(mProgramId, "alphaCoordinate");

        // Uniform ID

        mFrameSizeUniformId = GLES20.glGetUniformLocation(mProgramId, "frameSize");
        mFrameScaleUniformId = GLES20.glGetUniformLocation(mProgramId, "frameScale");

        mColorEnabledUniformId = GLES20.glGetUniformLocation(mProgramId, "colorEnabled");
        mColorUniformId = GLES20.glGetUniformLocation(mProgramId, "color");
        mHueUniformId = GLES20.glGetUniformLocation(mProgramId, "hue");

        // Vertex Attribute Array Enable

        GLES20.glEnableVertexAttribArray(mColorCoordinateAttributeId);
        // Enabled here while the data pointers are set in renderAdditional; both must happen
        // before a draw reads colorCoordinate and alphaCoordinate.
        GLES20.glEnableVertexAttribArray(mAlphaCoordinateAttributeId);
    }


    // MARK: Interface (Front)

    @Override
    protected void initValuesFront() {

        // Attribute ID

        mColorCoordinateAttributeId = -1;
        // Clears every location to -1, so values looked up for an earlier program are not reused
        // before initProgramBack runs again.
        mAlphaCoordinateAttributeId = -1;

        mFrameSizeUniformId = -1;
        mFrameScaleUniformId = -1;

        mColorEnabledUniformId = -1;
        mColorUniformId = -1;
        mHueUniformId = -1;
    }

    @Override
    public void renderAdditional(GLBuffer inputBuffer, GLBuffer outputBuffer, GLProcess.Option option) {
        mInputSize = inputBuffer.getSizeFloat();

        // Rebuilt every frame so a change to the colour mode takes effect on the next render; it
        // must come before the uploads below, which read mRefRenderSize and mFrameScale that it
        // assigns.
        updateData();

        // Two floats per vertex with stride 0, so each buffer holds tightly packed x,y pairs read
        // from the buffer's current position.
        GLES20.glVertexAttribPointer(mColorCoordinateAttributeId, 2, GLES20.GL_FLOAT, false, 0, mRefColorCoordinates.get());
        GLES20.glVertexAttribPointer(mAlphaCoordinateAttributeId, 2, GLES20.GL_FLOAT, false, 0, mRefAlphaCoordinates.get());

        // Mirrors the mode updateData just used, so the shader takes the color uniform exactly
        // when coordinates were built for solid-colour mode.
        GLES20.glUniform1i(mColorEnabledUniformId, mColorComponentsEnabled ? 1 : 0);
        // Only values above 0 alter the output; the default 0 and negative values pass colours
        // through.
        GLES20.glUniform1f(mHueUniformId, mHue);

        GLES20.glUniform2f(mFrameSizeUniformId, mRefRenderSize.get().width, mRefRenderSize.get().height);

        // Sent in both modes, but the shader reads it only when colorEnabled is 1.
        GLES20.glUniform3f(mColorUniformId, mColorComponents.getRed(), mColorComponents.getGreen(), mColorComponents.getBlue());
        GLES20.glUniform2f(mFrameScaleUniformId, mFrameScale.width, mFrameScale.height);
    }

    // MARK: Interface

    @Override
    public void setColorComponents(GLColorComponents colorComponents) {
        super.setColorComponents(colorComponents);

        // Supplying a colour always turns on solid-colour mode, which updateData turns into shared
        // full-frame coordinates on the next render.
        setColorComponentsEnabled(true);
    }


    /**
     * Hue offset on the 0 to 1 scale used by the shader's HSV conversion, where 1.0 is a full
     * turn; e.g. 0.5 moves red to cyan. It is applied from the next renderAdditional call.
     */
    public void setHue(float hue) {
        mHue = hue;
    }


}
