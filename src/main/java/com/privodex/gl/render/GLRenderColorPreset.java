/*
 * Draws a full-frame background from a color preset using one OpenGL ES 2.0 fragment shader. It
 * can draw a flat color, a zoomable or tiled texture, or a gradient image sampled along one of
 * eight angles, and can optionally shift the hue or tint the result. setColorPreset prepares the
 * source: a color, a bitmap texture, or a background video source. setRenderTime swaps in the
 * video frame for a given time, and renderInputOptionMap sets the uniforms, fits the quad to the
 * input buffer's aspect ratio and draws it. initValuesBack must run first, because it supplies the
 * uniform locations, the default values and the vertex copy that rendering relies on.
 */
package com.privodex.gl.render;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.av.multitrack.source.TrackBackgroundSource;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLInterface;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.buffer.GLBufferPool;
import com.privodex.gl.model.GLColorComponents;
import com.privodex.gl.util.GLUtil;
import com.privodex.lang.OptionMap;
import com.privodex.lang.ParsableToString;
import com.privodex.lang.time.Time;
import com.privodex.preset.color.ColorPresetItem;

import java.nio.FloatBuffer;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 컬러 프리셋 등을 배경으로 그려준다.
 */
public class GLRenderColorPreset extends GLRenderCoord implements GLInterface.Hue {

    /**
     * The integer uniform type picks the fragment shader branch. 6 or 7 samples colorTexture
     * zoomed about the centre, (v - 0.5) * zoomScale + 0.5, so zoomScale 0.5 maps 0..1 to
     * 0.25..0.75. 4 tiles the texture by keeping the fractional part of v * patternMultiplier. 5
     * samples the centre column at a distance along the angle. Any other value outputs the color
     * uniform. Afterwards, changeType 1 shifts hue in a hue/chroma/luma space, wrapping once into
     * 0..1, and changeType 2 multiplies by color and forces alpha to 1.
     */
    private static final String FRAGMENT = "varying highp vec2 varTextureCoordinate;\n" +
            "\n" +
            "uniform lowp int type;\n" +
            "uniform lowp int changeType;\n" +
            "\n" +
            "uniform lowp vec4 color;\n" +
            "uniform sampler2D colorTexture;\n" +
            "\n" +
            "uniform lowp float hue;\n" +
            "\n" +
            "uniform highp float zoomScale;\n" +
            "\n" +
            "uniform highp float angle;\n" +
            "uniform lowp int angleDegree;\n" +
            "uniform lowp int angleFixed;\n" +
            "\n" +
            "uniform highp float normalizationRatio;\n" +
            "uniform highp float normalizationOffsetHeight;\n" +
            "\n" +
            "uniform lowp vec2 patternMultiplier;\n" +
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
            "    // Based on work by Sam Hocevar and Emil Persson\n" +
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
            "    // Corrected by David Schaeffer\n" +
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
            "    highp vec4 outputColor;\n" +
            "    highp vec4 textureColor;\n" +
            "    highp vec3 componentColor;\n" +
            "\n" +
            "    highp vec2 textureValue;\n" +
            "    lowp vec2 textureCoordinate;\n" +
            "\n" +
            "    highp float hueValue;\n" +
            "    \n" +
            "    highp float angleDist;\n" +
            "    lowp float angleX;\n" +
            "    lowp float angleY;\n" +
            "    \n" +
            "    if(type == 6 || type == 7) {\n" +
            "        textureCoordinate = ((varTextureCoordinate - 0.5) * zoomScale) + 0.5;\n" +
            "        textureColor = texture2D(colorTexture, textureCoordinate);\n" +
            "        outputColor = textureColor;\n" +
            "    }\n" +
            "    else if(type == 4){\n" +
            "        textureValue = varTextureCoordinate * patternMultiplier;\n" +
            "        textureCoordinate = textureValue - floor(textureValue);\n" +
            "        textureColor = texture2D(colorTexture, textureCoordinate);\n" +
            "        outputColor = textureColor;\n" +
            "    }\n" +
            "    else if(type == 5){\n" +
            "        if(angleFixed == 1) {\n" +
            "            if(angleDegree == 90)\n" +
            "                angleDist = varTextureCoordinate.x;\n" +
            "            else if(angleDegree == 180)\n" +
            "                angleDist = 1.0 - varTextureCoordinate.y;\n" +
            "            else if(angleDegree == 270)\n" +
            "                angleDist = 1.0 - varTextureCoordinate.x;\n" +
            "            else \n" +
            "                angleDist = varTextureCoordinate.y;\n" +
            "\n" +
            "            textureCoordinate = vec2(0.5, angleDist);\n" +
            "            textureColor = texture2D(colorTexture, textureCoordinate);\n" +
            "        }\n" +
            "        else {\n" +
            "            if(angleDegree > 0 && angleDegree < 90) {\n" +
            "                angleX = varTextureCoordinate.x;\n" +
            "                angleY = varTextureCoordinate.y;\n" +
            "            }\n" +
            "            else if(angleDegree > 90 && angleDegree < 180) {\n" +
            "                angleX = varTextureCoordinate.x;\n" +
            "                angleY = 1.0 - varTextureCoordinate.y;\n" +
            "            }\n" +
            "            else if(angleDegree > 180 && angleDegree < 270) {\n" +
            "                angleX = 1.0 - varTextureCoordinate.x;\n" +
            "                angleY = 1.0 - varTextureCoordinate.y;\n" +
            "            }\n" +
            "            else if(angleDegree > 270 && angleDegree < 360) {\n" +
            "                angleX = 1.0 - varTextureCoordinate.x;\n" +
            "                angleY = varTextureCoordinate.y;\n" +
            "            }\n" +
            "\n" +
            "            angleDist = ((angleX * sin(angle)) + (angleY * cos(angle)));\n" +
            "            angleDist = (angleDist / normalizationRatio);\n" +
            "\n" +
            "            textureCoordinate = vec2(0.5, angleDist);\n" +
            "            textureColor = texture2D(colorTexture, textureCoordinate);\n" +
            "        }\n" +
            "\n" +
            "        outputColor = textureColor;\n" +
            "    }\n" +
            "    else {\n" +
            "        outputColor = color;\n" +
            "    }\n" +
            "\n" +
            "    if(changeType == 1){\n" +
            "        componentColor = convertRGBToHCY(outputColor.rgb);\n" +
            "        hueValue = componentColor.x + hue;\n" +
            "\n" +
            "        if(hueValue > 1.0) \n" +
            "            hueValue = hueValue - 1.0;\n" +
            "        else if(hueValue < 0.0)\n" +
            "            hueValue = hueValue + 1.0;\n" +
            "\n" +
            "        componentColor.x = hueValue;\n" +
            "        componentColor = convertHCYToRGB(componentColor);\n" +
            "\n" +
            "        outputColor.rgb = componentColor;\n" +
            "    }\n" +
            "    else if(changeType == 2){\n" +
            "        outputColor = vec4((outputColor * color).rgb, 1.0);\n" +
            "    }\n" +
            "\n" +
            "    gl_FragColor = outputColor;\n" +
            "}\n";

    /**
     * These hold uniform locations in the linked program, looked up in initValuesBack, and render
     * writes through them on each draw.
     */
    protected int mTypeUniform;
    protected int mChangeTypeUniform;
    protected int mColorUniform;
    protected int mColorTextureUniform;
    protected int mHueUniform;
    protected int mZoomScaleUniform;

    protected int mAngleUniform;
    protected int mAngleDegreeUniform;
    protected int mAngleFixedUniform;
    protected int mNormalizationRatioUniform;
    protected int mNormalizationOffsetHeightUniform;

    protected int mPatternMultiplierUniform;

    /**
     * Frame source for VIDEO presets. It is created in setColorPreset and read by setRenderTime.
     */
    protected TrackBackgroundSource mBackgroundSource;
    protected ColorPresetItem mColorPreset;
    /**
     * The texture the shader samples as colorTexture: a loaded image for PATTERN, VERTICAL and
     * TEXTURE presets, or the current frame for VIDEO. It is replaced on a preset or frame change
     * and handed back to the pool in destroy.
     */
    protected GLBuffer mColorBuffer;

    /**
     * Pool that supplies video frame buffers. Only the two-argument constructor assigns it.
     */
    protected GLBufferPool mBufferPool;

    /**
     * Sent as zoomScale only for VIDEO and TEXTURE presets whose type has scale control. The
     * default of 1 leaves texture coordinates unchanged.
     */
    protected float mZoomScale;

    protected AngleType mAngleType;

    /**
     * Private copy of the rendering positions; render passes this buffer to glVertexAttribPointer.
     */
    protected FloatBuffer mBufferPositionVertices;

    protected Time mRenderTime;

    /**
     * Leaves every field at its default, so uniform locations and defaults come later from
     * initValuesBack, and the buffer pool stays null.
     */
    public GLRenderColorPreset() {

    }

    /**
     * Sets up the GL context first, then takes the default buffer pool used for video frames.
     */
    public GLRenderColorPreset(GLContext context, boolean isColorRenderbuffer) {
        this();

        initContext(context, isColorRenderbuffer);
        mBufferPool = GLBufferPool.defaultPool();
    }

    @Override
    public void destroy() {
        // Parent cleanup runs first. The color texture is then returned to the pool at once and
        // the field cleared, so a repeated call releases nothing twice.
        super.destroy();

        // 사용중인 버퍼 제거
        if (mColorBuffer != null) {
            mBufferPool.pushObjectImmediately(mColorBuffer);
            mColorBuffer = null;
        }
    }

    @Override
    protected String fragmentText() {
        return FRAGMENT;
    }

    @Override
    protected void initValuesBack() {
        // Runs once the program exists, because glGetUniformLocation needs mProgramId. A name
        // missing from the compiled shader yields location -1, and GL ignores glUniform calls on
        // -1.
        super.initValuesBack();

        mTypeUniform = GLES20.glGetUniformLocation(mProgramId, "type");
        mChangeTypeUniform = GLES20.glGetUniformLocation(mProgramId, "changeType");

        mColorUniform = GLES20.glGetUniformLocation(mProgramId, "color");
        mColorTextureUniform = GLES20.glGetUniformLocation(mProgramId, "colorTexture");

        mHueUniform = GLES20.glGetUniformLocation(mProgramId, "hue");

        mZoomScaleUniform = GLES20.glGetUniformLocation(mProgramId, "zoomScale");

        mAngleUniform = GLES20.glGetUniformLocation(mProgramId, "angle");
        mAngleDegreeUniform = GLES20.glGetUniformLocation(mProgramId, "angleDegree");
        mAngleFixedUniform = GLES20.glGetUniformLocation(mProgramId, "angleFixed");
        mNormalizationRatioUniform = GLES20.glGetUniformLocation(mProgramId, "normalizationRatio");
        mNormalizationOffsetHeightUniform = GLES20.glGetUniformLocation(mProgramId, "normalizationOffsetHeight");

        mPatternMultiplierUniform = GLES20.glGetUniformLocation(mProgramId, "patternMultiplier");

        // Starting values used until setColorPreset or the setters change them: a fixed default
        // color, 0° and zoom 1.
        mColorComponents = GLColorComponents.color(1f, 141.0f / 255.0f, 184.0f / 255.0f, 1f);
        mAngleType = AngleType.DEG_0;
        mZoomScale = 1f;

        // 좌표 버퍼 조정
        mBufferPositionVertices = GLUtil.duplicateFloatBuffer(mRenderingPositionVertices);
        // The reference wraps the copy made just above, which is the same buffer render draws
        // from; changePositionVertices receives this reference.
        mRefPositionVertices = new AtomicReference<FloatBuffer>(mBufferPositionVertices);
    }

    /**
     * 입력 버퍼의 비율에 맞춰 컬러 프리셋을 그린다.
     *
     * @param optionMap 옵션
     * @param inputBuffer 그려져 있는 버퍼
     */
    @Override
    public void renderInputOptionMap(OptionMap optionMap, GLBuffer inputBuffer) {
        // Blending turns on when the options contain an alpha entry of any value or blend is true.
        // Every exit path below disables it again, so later draws are unaffected.
        boolean isToOutputBackground = false;

        if (optionMap.get("alpha") != null || optionMap.getBoolean("blend")) {
            isToOutputBackground = true;
        }

        // Width over height of the target; for example, 1920×1080 gives 1.778. A zero height gives
        // Infinity, or NaN when the width is also zero.
        double containerSizeRatio = (float) inputBuffer.getWidth() / inputBuffer.getHeight();

        // Enable blending if requested.
        if (isToOutputBackground) {
            GLES20.glEnable(GLES20.GL_BLEND);
            // Color is blended source-over by source alpha. The destination alpha is kept, and the
            // source alpha multiplied by itself is added to it.
            GLES20.glBlendFuncSeparate(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA, GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
        }

        // Degrees become the shader's 0..1 hue offset; for example, 90 gives 0.25. It is set for
        // every preset, but only changeType 1 reads it.
        GLES20.glUniform1f(mHueUniform, this.mHueValue / 360f);

        if (mColorPreset != null) {
            // The preset's type and change type values choose the shader branches.
            GLES20.glUniform1i(mTypeUniform, mColorPreset.getType().asValue());
            GLES20.glUniform1i(mChangeTypeUniform, mColorPreset.getChangeType().asValue());

            // VERTICAL needs mColorBuffer loaded by setColorPreset. It draws its own angle-fitted
            // quad and returns, skipping the common fitting below.
            if (mColorPreset.getType() == ColorPresetItem.Type.VERTICAL) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mColorBuffer.getTextureId());
                // Texture unit 2 carries the color texture for every textured preset.
                GLES20.glUniform1i(mColorTextureUniform, 2);

                int angleIntValue = mAngleType.asDegree();
                GLES20.glUniform1i(mAngleDegreeUniform, angleIntValue);

                // Right angles go to the shader's fixed branch, which reads a single axis.
                // Diagonals use the projected distance.
                int angleFixedValue = !mAngleType.isFixed() ? 0 : 1;

                AGRectF textureFrameRect;

                // For the enum's degrees only 0 or 45 can result; for example, 135 % 90 = 45. The
                // shader sets direction across quadrants by mirroring coordinates.
                float fAngle = angleIntValue % 90;

                if (fAngle == 0) {
                    textureFrameRect = new AGRectF(0, 0, 1f, 1f);
                }
                else {
                    double angleValue = (fAngle * Math.PI) / 180.0;
                    // At 45° the angle is π/4 and angleRatio = 1 / tan(π/4) = 1. The fit below
                    // then equals the plain aspect fit, so a ratio of 1.778 gives the frame (0,
                    // -0.389, 1, 1.778).
                    double angleRatio = 1.0 / Math.tan(angleValue);

                    if (containerSizeRatio > angleRatio) {
                        float xRatio = 1f;
                        float yRatio = (float) (containerSizeRatio / angleRatio);
                        float originRatio = (1f - yRatio) / 2.0f;

                        textureFrameRect = new AGRectF(0, originRatio, xRatio, yRatio);
                    }
                    else {
                        float xRatio = (float) (angleRatio / containerSizeRatio);
                        float yRatio = 1f;
                        float originRatio = (1f - xRatio) / 2.0f;

                        textureFrameRect = new AGRectF(originRatio, 0, xRatio, yRatio);
                    }

                    // The shader projects the mirrored coordinate onto sin and cos of π/4 and
                    // divides by √2. That gives (0.707x + 0.707y) / 1.414 = (x + y) / 2, which
                    // runs from 0 at one corner to 1 at the opposite corner.
                    GLES20.glUniform1f(mNormalizationRatioUniform, (float) Math.sqrt(2));
                    GLES20.glUniform1f(mAngleUniform, (float) angleValue);
                }

                GLES20.glUniform1i(mAngleFixedUniform, angleFixedValue);

                changePositionVertices(mRefPositionVertices, textureFrameRect);

                GLES20.glVertexAttribPointer(mInputVertexAttributeId, 2, GLES20.GL_FLOAT, false, 0, mBufferPositionVertices);
                GLES20.glVertexAttribPointer(mInputCoordinateAttributeId, 2, GLES20.GL_FLOAT, false, 0, mRenderingTextureCoordinates);

                // Four vertices in a strip form the two triangles of the quad.
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

                if (isToOutputBackground) {
                    GLES20.glDisable(GLES20.GL_BLEND);
                }
                return;
            }
            else if (mColorPreset.getType() == ColorPresetItem.Type.SOLID ||
                    mColorPreset.getType() == ColorPresetItem.Type.PALETTE ||
                    mColorPreset.getType() == ColorPresetItem.Type.DROPPER) {
                // Flat presets take their color from mColorComponents, which holds either the
                // value filled in setColorPreset or the initial default.
                GLES20.glUniform4f(mColorUniform, mColorComponents.getRed(), mColorComponents.getGreen(), mColorComponents.getBlue(), mColorComponents.getAlpha());
            }
            else if (mColorBuffer != null) {
                if (mColorPreset.getType() == ColorPresetItem.Type.VIDEO) {
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mColorBuffer.getTextureId());
                    GLES20.glUniform1i(mColorTextureUniform, 2);

                    // For the COLOR change type the color uniform is also sent, for the shader's
                    // tint step.
                    if (mColorPreset.getChangeType() == ColorPresetItem.ChangeType.COLOR)
                        GLES20.glUniform4f(mColorUniform, mColorComponents.getRed(), mColorComponents.getGreen(), mColorComponents.getBlue(), mColorComponents.getAlpha());

                    if (mColorPreset.getType().hasScaleControl())
                        GLES20.glUniform1f(mZoomScaleUniform, mZoomScale);
                }
                else if (mColorPreset.getType() == ColorPresetItem.Type.TEXTURE) {
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mColorBuffer.getTextureId());
                    GLES20.glUniform1i(mColorTextureUniform, 2);

                    if (mColorPreset.getType().hasScaleControl())
                        GLES20.glUniform1f(mZoomScaleUniform, mZoomScale);
                }
                else if (mColorPreset.getType() == ColorPresetItem.Type.PATTERN) {
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mColorBuffer.getTextureId());
                    GLES20.glUniform1i(mColorTextureUniform, 2);

                    // The repeat count is 1080 divided by the texture size; for example, a 270×540
                    // image repeats 4 times across and 2 times down.
                    GLES20.glUniform2f(mPatternMultiplierUniform, (1080f / (float) mColorBuffer.getWidth()), (1080f / (float) mColorBuffer.getHeight()));
                }
            }

            AGRectF textureFrameRect;

            // Non-VERTICAL presets fit a square frame to the target. For 1920×1080 the ratio 1.778
            // gives yRatio 1.778 and origin (1 - 1.778) / 2 = -0.389, so the frame extends equally
            // past both ends of 0..1 on y; a portrait target does the same on x.
            if (containerSizeRatio > 1.0) {
                float xRatio = 1f;
                float yRatio = (float) (containerSizeRatio / 1.0);
                float originRatio = (1f - yRatio) / 2.0f;

                textureFrameRect = new AGRectF(0, originRatio, xRatio, yRatio);
            }
            else {
                float xRatio = (float) (1.0 / containerSizeRatio);
                float yRatio = 1f;
                float originRatio = (1f - xRatio) / 2.0f;

                textureFrameRect = new AGRectF(originRatio, 0, xRatio, yRatio);
            }

            if (mColorPreset.getType() == ColorPresetItem.Type.PATTERN) {
                // Patterns drop the centring offset on y, so the tiling starts from that edge
                // instead of shifting with the aspect ratio.
                textureFrameRect.origin.y = 0f;
            }

            changePositionVertices(mRefPositionVertices, textureFrameRect);

            GLES20.glVertexAttribPointer(mInputVertexAttributeId, 2, GLES20.GL_FLOAT, false, 0, mBufferPositionVertices);
            GLES20.glVertexAttribPointer(mInputCoordinateAttributeId, 2, GLES20.GL_FLOAT, false, 0, mRenderingTextureCoordinates);

            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

            if (isToOutputBackground) {
                GLES20.glDisable(GLES20.GL_BLEND);
            }
        }
        else if (isToOutputBackground) {
            GLES20.glDisable(GLES20.GL_BLEND);
        }
    }

    public ColorPresetItem getColorPreset() {
        return mColorPreset;
    }

    /**
     * Reloads only when no preset is set yet or the new one differs by equals; otherwise the
     * current texture or video source is kept. The old color texture is destroyed before loading,
     * so passing null just clears it.
     */
    public void setColorPreset(ColorPresetItem colorPreset, boolean isDefaultCodec) {
        if (mColorPreset == null || !mColorPreset.equals(colorPreset)) {
            mColorPreset = colorPreset;

            if (mColorBuffer != null) {
                mColorBuffer.destroy();
                mColorBuffer = null;
            }

            if (mColorPreset != null) {
                // VIDEO creates a frame source over the preset's files for this renderer's time
                // range. Frames arrive later through setRenderTime.
                if (mColorPreset.getType() == ColorPresetItem.Type.VIDEO) {
                    OptionMap optionMap;
                    if (isDefaultCodec) {
                        optionMap = OptionMap.getMap();
                    }
                    else {
                        // When the default codec is not used, frames are requested with
                        // sample_size 4 and RGB_565 bitmaps.
                        optionMap = OptionMap.getMap("sample_size", 4, "bitmap_config", Bitmap.Config.RGB_565);
                    }
                    mBackgroundSource = new TrackBackgroundSource(mColorPreset.getSourceNameFormat(), mColorPreset.getSourceDirPath(), getTimeRange(), mColorPreset.getSourceDuration(), optionMap);
                }
                else if (mColorPreset.getType() == ColorPresetItem.Type.PATTERN || mColorPreset.getType() == ColorPresetItem.Type.VERTICAL || mColorPreset.getType() == ColorPresetItem.Type.TEXTURE) {
                    // Image presets load their drawable into a GL texture once, here.
                    Bitmap bitmap = GlobalResource.getBitmapFromDrawable(mColorPreset.getSourceFileName());
                    mColorBuffer = new GLBuffer(bitmap, true);
                }
                else if (mColorPreset.getType() == ColorPresetItem.Type.SOLID || mColorPreset.getType() == ColorPresetItem.Type.PALETTE || mColorPreset.getType() == ColorPresetItem.Type.DROPPER) {
                    // Flat presets take a clone of the preset's components, and render sends it as
                    // the color uniform.
                    mColorComponents = mColorPreset.getColorComponents().clone();
                }
            }
        }
    }

    /**
     * 비디오 타입 프리셋 사용시 해당 시간의 프레임을 그린다.
     *
     * @param timeValue 시간값
     */
    public void setRenderTime(Time timeValue) {
        // A preset must already be set, because its type is read unconditionally; VIDEO also needs
        // the source created by setColorPreset. The previous frame goes back to the default pool,
        // then the frame for this time is fetched through mBufferPool.
        mRenderTime = timeValue;
        if (mColorPreset.getType() == ColorPresetItem.Type.VIDEO) {
            if (mColorBuffer != null) {
                GLBufferPool.defaultPool().pushObjectImmediately(mColorBuffer);
                mColorBuffer = null;
            }
            mColorBuffer = mBackgroundSource.poolTextureBuffer(mRenderTime, mBufferPool);
        }
    }

    public Time getRenderTime() {
        return mRenderTime;
    }

    public float getZoomScale() {
        return mZoomScale;
    }

    /**
     * 확대 비율을 설정한다.
     *
     * @param zoomScaleValue 확대 비율
     */
    public void setZoomScale(float zoomScaleValue) {
        // There is no range check. The shader multiplies centred coordinates by this value, so
        // values below 1 enlarge the image.
        mZoomScale = zoomScaleValue;
    }

    public AngleType getAngleType() {
        return mAngleType;
    }

    /**
     * 회전 타입을 설정한다.
     *
     * @param angleType 회전 타입
     */
    public void setAngleType(AngleType angleType) {
        // Read on the next VERTICAL render; no other preset type uses it.
        mAngleType = angleType;
    }

    /**
     * 회전 타입.
     */
    public enum AngleType implements ParsableToString {
        DEG_0       (0, 0),
        DEG_45      (1, 45),
        DEG_90      (2, 90),
        DEG_135     (3, 135),
        DEG_180     (4, 180),
        DEG_225     (5, 225),
        DEG_270     (6, 270),
        DEG_315     (7, 315);

        private int mValue;
        private int mDegree;

        /*********************** Constructor ***********************/

        /**
         * 생성자.
         *
         * @param value 값
         * @param intValue 0~360의 각도값
         */
        AngleType(int value, int intValue) {
            mValue = value;
            mDegree = intValue;
        }

        /*********************** Value ***********************/

        /**
         * 값 반환.
         *
         * @return 값
         */
        public int asValue() {
            return mValue;
        }

        /**
         * 값 반환.
         *
         * @return 0~360의 각도값
         */
        public int asDegree() {
            return mDegree;
        }

        /**
         * 값 반환.
         *
         * @return 라디안 각도값
         */
        public double asRadian() {
            // For example, DEG_135 gives 3π/4 ≈ 2.356.
            return (asDegree() * Math.PI) / 180.0;
        }

        /**
         * 고정된 각도인지 판별. (0, 90, 180, 270)
         *
         * @return 고정된 각도이면 true
         */
        public boolean isFixed() {
            // Right angles map to the shader's single-axis branch.
            switch (this) {
                case DEG_0:
                case DEG_90:
                case DEG_180:
                case DEG_270:
                    return true;
                default:
                    return false;
            }
        }

        /**
         * 45도 작은 각도의 값을 반환. (0도이면 315도)
         *
         * @return 다음 순서의 값
         */
        public AngleType next() {
            // Steps down by 45°, wrapping 0 to 315. DEG_45 reaches the default branch and yields
            // DEG_0.
            switch (this) {
                case DEG_0:
                    return DEG_315;
                case DEG_90:
                    return DEG_45;
                case DEG_135:
                    return DEG_90;
                case DEG_180:
                    return DEG_135;
                case DEG_225:
                    return DEG_180;
                case DEG_270:
                    return DEG_225;
                case DEG_315:
                    return DEG_270;
                default:
                    return DEG_0;
            }
        }

        /**
         * {@link #asDegree()} 반환값에서 AngleType을 찾아 반환한다.
         *
         * @param degrees 0~360의 각도값
         * @return AngleType (일치 값이 없는경우 0도 반환)
         */
        public static AngleType fromDegree(int degrees) {
            // Degrees that match no constant, such as 30 or 360, fall back to DEG_0.
            for (AngleType type : AngleType.values()) {
                if (type.asDegree() == degrees) {
                    return type;
                }
            }

            return DEG_0;
        }


        /**
         * {@link #asDegree()} 반환값에서 AngleType을 찾아 반환한다.
         *
         * @param value 0~360의 각도값
         * @return AngleType (일치 값이 없는경우 0도 반환)
         */
        public static AngleType fromDegree(String value) {
            // Integer.parseInt runs for each candidate and throws NumberFormatException on
            // non-numeric text. A number that matches nothing gives DEG_0.
            for (AngleType type : AngleType.values()) {
                if (type.asDegree() == Integer.parseInt(value)) {
                    return type;
                }
            }

            return DEG_0;
        }


        /**
         * {@link #asValue()} 반환값에서 AngleType을 찾아 반환한다.
         *
         * @param value 값
         * @return AngleType (일치 값이 없는경우 0도 반환)
         */
        public static AngleType fromValue(String value) {
            // Matches the 0..7 code, not degrees, so "3" gives DEG_135. Non-numeric text throws
            // NumberFormatException.
            for (AngleType type : AngleType.values()) {
                if (type.asValue() == Integer.parseInt(value)) {
                    return type;
                }
            }

            return DEG_0;
        }

        /**
         * {@link #asValue()} 반환값에서 AngleType을 찾아 반환한다.
         *
         * @param value 값
         * @return AngleType (일치 값이 없는경우 0도 반환)
         */
        public static AngleType fromValue(int value) {
            // Codes outside 0..7 give DEG_0.
            for (AngleType type : AngleType.values()) {
                if (type.asValue() == value) {
                    return type;
                }
            }

            return DEG_0;
        }

        /*** Parsable to String ***/

        @Override
        public String toParsableString() {
            // Writes the degree, not the code, so fromDegree(String) is the matching reader:
            // DEG_90 writes "90", which it reads back as DEG_90.
            return String.format("%d", mDegree);
        }
    }
}
