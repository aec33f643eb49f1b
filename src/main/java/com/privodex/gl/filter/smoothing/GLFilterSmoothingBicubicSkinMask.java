/*
 * Blends a processed input image back over the original image only where the original looks like
 * skin. The mask comes from the hue and value of the primary texture, which the shader treats as
 * the original. When the input buffer and the secondary buffer differ in size, the input is
 * resampled with a bicubic B-spline filter instead of being read directly. The program must be
 * built first, because initProgramBack caches the uniform locations. On each frame,
 * renderAdditional runs updateData with the current buffer sizes and then uploads the size, resize
 * and background flags. setPrimaryBuffer forces the filter's output size to the primary buffer's
 * size.
 */
package com.privodex.gl.filter.smoothing;

import android.opengl.GLES20;

import com.privodex.ag.geometry.AGSize;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLInterface;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.filter.GLFilter;
import com.privodex.gl.process.GLProcess;

public class GLFilterSmoothingBicubicSkinMask extends GLFilter implements GLInterface.PrimaryBuffer
{
    /**
     * Uniform locations are looked up once after the program is linked and are reused on every
     * renderAdditional call, so they stay valid only for the current program.
     */
    protected int mInputSizeUniformId;
    protected int mBackgroundUniformId;
    protected int mResizableUniformId;

    /**
     * Works in a pixel grid one texel smaller than inputSize. For an input 101 texels wide,
     * targetSize is 100, varTexel is 0.01, and a texture coordinate of 0.5 becomes 50 - 0.5 =
     * 49.5. The fragment shader splits that value into an integer cell and a fraction for the
     * bicubic weights.
     */
    private static String VERTEX = "" +
            "attribute vec4 positionVertex;\n" +
            "attribute vec4 textureCoordinate;\n" +
            "\n" +
            "uniform highp vec2 inputSize;\n" +
            "\n" +
            "varying vec2 varTextureCoordinate;\n" +
            "varying vec2 varTextureCoordinateResolution;\n" +
            "varying vec2 varTexel;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "    highp vec2 targetSize = vec2(inputSize.x - 1.0, inputSize.y - 1.0);\n" +
            "\n" +
            "    gl_Position = positionVertex;\n" +
            "\n" +
            "    varTextureCoordinate = textureCoordinate.xy;\n" +
            "    varTexel = 1.0 / targetSize;\n" +
            "    varTextureCoordinateResolution = textureCoordinate.xy * targetSize - 0.5;\n" +
            "}";
    /**
     * The skin mask is 0 when value is below 0.2, ramps linearly up to 1 between 0.2 and 0.3, and
     * is full for hue up to 0.17 or from 0.91. It fades across the hue bands 0.17 to 0.2 and 0.88
     * to 0.91. For example, hue 0.185 with value 0.25 gives 0.5 * (0.2 - 0.185) / 0.03 = 0.25.
     * Pixels outside the mask, or all pixels when opacity is 0, take the background colour. The
     * final colour is the original mixed toward that result by opacity.
     */
    private static String FRAGMENT = "" +
            "varying highp vec2 varTextureCoordinate;\n" +
            "varying highp vec2 varTextureCoordinateResolution;\n" +
            "varying highp vec2 varTexel;\n" +
            "\n" +
            "uniform sampler2D inputTexture;\n" +
            "uniform sampler2D primaryTexture;\n" +
            "uniform highp float opacity;\n" +
            "uniform bool background;\n" +
            "uniform bool resizable;\n" +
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
            "highp float maskSkinOpacity(highp vec2 hvColor){\n" +
            "    if(hvColor.y < 0.2)\n" +
            "        return 0.0;\n" +
            "    else{\n" +
            "        highp float opacity = 1.0;\n" +
            "        if(hvColor.y < 0.3)\n" +
            "            opacity = (hvColor.y - 0.2) / 0.1;\n" +
            "\n" +
            "        if(hvColor.x >= 0.91 || hvColor.x <= 0.17)\n" +
            "            return opacity;\n" +
            "        else if(hvColor.x >= 0.88)\n" +
            "            return opacity * (hvColor.x - 0.88) / 0.03;\n" +
            "        else if(hvColor.x <= 0.2)\n" +
            "            return opacity * (0.2 - hvColor.x) / 0.03;\n" +
            "        else\n" +
            "            return 0.0;\n" +
            "    }\n" +
            "}\n" +
            "\n" +
            "highp vec4 maskSkinColors(highp vec4 inputColor, highp vec4 primaryColor, highp vec2 inputHVColor){\n" +
            "    return mix(inputColor, primaryColor, maskSkinOpacity(inputHVColor));\n" +
            "}\n" +
            "\n" +
            "\n" +
            "highp vec4 cubicValue(highp float x){\n" +
            "    highp float x2 = x * x;\n" +
            "    highp float x3 = x2 * x;\n" +
            "    highp vec4 w;\n" +
            "\n" +
            "    w.x =        -x3 + 3.0 * x2 - 3.0 * x + 1.0;\n" +
            "    w.y =  3.0 *  x3 - 6.0 * x2           + 4.0;\n" +
            "    w.z = -3.0 *  x3 + 3.0 * x2 + 3.0 * x + 1.0;\n" +
            "    w.w =  x3;\n" +
            "    \n" +
            "    return w / 6.0;\n" +
            "}\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "    highp vec4 inputColor = texture2D(inputTexture, varTextureCoordinate);\n" +
            "    highp vec4 originalColor = texture2D(primaryTexture, varTextureCoordinate);\n" +
            "    highp vec4 outputColor;\n" +
            "    highp vec4 backgroundColor;\n" +
            "    \n" +
            "    highp vec2 hvColor = convertRGBToHV(originalColor.rgb);\n" +
            "    \n" +
            "    if(background)\n" +
            "        backgroundColor = originalColor;\n" +
            "    else\n" +
            "        backgroundColor = vec4(0.0);\n" +
            "\n" +
            "    if(hvColor.y <= 0.2 || (hvColor.x < 0.88 && hvColor.x > 0.2) || opacity == 0.0) {\n" +
            "        outputColor = backgroundColor;\n" +
            "    }\n" +
            "    else {\n" +
            "        highp float targetOpacity = maskSkinOpacity(hvColor);\n" +
            "        highp vec4 targetColor;\n" +
            "\n" +
            "        if(resizable){\n" +
            "            highp float fx = fract(varTextureCoordinateResolution.x);\n" +
            "            highp float fy = fract(varTextureCoordinateResolution.y);\n" +
            "\n" +
            "            highp vec2 resolutionCoordinate = vec2(varTextureCoordinateResolution.x - fx,\n" +
            "                                                   varTextureCoordinateResolution.y - fy);\n" +
            "\n" +
            "            highp vec4 cubicValueX = cubicValue(fx);\n" +
            "            highp vec4 cubicValueY = cubicValue(fy);\n" +
            "\n" +
            "            highp vec4 c = vec4(resolutionCoordinate.x - 0.5,\n" +
            "                                resolutionCoordinate.x + 1.5,\n" +
            "                                resolutionCoordinate.y - 0.5,\n" +
            "                                resolutionCoordinate.y + 1.5);\n" +
            "\n" +
            "            highp vec4 s = vec4(cubicValueX.x + cubicValueX.y,\n" +
            "                                cubicValueX.z + cubicValueX.w,\n" +
            "                                cubicValueY.x + cubicValueY.y,\n" +
            "                                cubicValueY.z + cubicValueY.w);\n" +
            "\n" +
            "            highp vec4 offset = c + vec4(cubicValueX.y,\n" +
            "                                         cubicValueX.w,\n" +
            "                                         cubicValueY.y,\n" +
            "                                         cubicValueY.w) / s;\n" +
            "\n" +
            "            lowp vec4 sample0 = texture2D(inputTexture, vec2(offset.x, offset.z) * varTexel);\n" +
            "            lowp vec4 sample1 = texture2D(inputTexture, vec2(offset.y, offset.z) * varTexel);\n" +
            "            lowp vec4 sample2 = texture2D(inputTexture, vec2(offset.x, offset.w) * varTexel);\n" +
            "            lowp vec4 sample3 = texture2D(inputTexture, vec2(offset.y, offset.w) * varTexel);\n" +
            "\n" +
            "            lowp float opacitySX = s.x / (s.x + s.y);\n" +
            "            lowp float opacitySY = s.z / (s.z + s.w);\n" +
            "\n" +
            "            targetColor = mix(mix(sample3, sample2, opacitySX),\n" +
            "                              mix(sample1, sample0, opacitySX), opacitySY);\n" +
            "        }\n" +
            "        else\n" +
            "            targetColor = inputColor;\n" +
            "        \n" +
            "        if(background)\n" +
            "            outputColor = mix(backgroundColor, targetColor, targetOpacity);\n" +
            "        else\n" +
            "            outputColor = targetColor * targetOpacity;\n" +
            "    }\n" +
            "    \n" +
            "    gl_FragColor = vec4(mix(originalColor, outputColor, opacity));\n" +
            "}";

    /**
     * Chooses how masked pixels are composited. When true, the target is mixed over the original
     * colour. When false, the target is scaled by the mask over transparent black, so unmasked
     * pixels become fully transparent before the final opacity mix. It defaults to true in the
     * public constructor.
     */
    protected boolean mBackground;

    /**
     * Owned instance that updateData overwrites in place with set, so the caller's size object is
     * never kept.
     */
    private AGSizeF mInputSize;
    /**
     * True whenever the input size differs from the size it is compared against. This selects the
     * four-fetch bicubic path in the fragment shader instead of a single direct texture read.
     */
    private boolean mResizable;


    /**
     * Only used through this() so that the public constructor can chain; a filter without a
     * context cannot be created from outside.
     */
    private GLFilterSmoothingBicubicSkinMask() { }

    public GLFilterSmoothingBicubicSkinMask(GLContext context)
    {
        this();

        // The context is initialised before mInputSize exists, so nothing reached from initContext
        // may call updateData on this instance.
        initContext(context);

        mInputSize = new AGSizeF();
        mBackground = true;
    }


    @Override
    protected String vertexText()
    {
        return VERTEX;
    }

    @Override
    protected String fragmentText()
    {
        return FRAGMENT;
    }


    /**
     * The superclass call has to come first, because it produces mProgramId. Without it,
     * glGetUniformLocation would query a missing or stale program.
     */
    @Override
    protected void initProgramBack()
    {
        super.initProgramBack();

        mInputSizeUniformId = GLES20.glGetUniformLocation(mProgramId, "inputSize");
        mResizableUniformId = GLES20.glGetUniformLocation(mProgramId, "resizable");
        mBackgroundUniformId = GLES20.glGetUniformLocation(mProgramId, "background");
    }


    public boolean isBackground() {
        return mBackground;
    }

    /**
     * Keeps the filter's output size matched to the original image rather than to the possibly
     * smaller input. Clearing the primary buffer forces a default-constructed AGSize instead.
     */
    @Override
    public void setPrimaryBuffer(GLBuffer primaryBuffer)
    {
        super.setPrimaryBuffer(primaryBuffer);

        if (mPrimaryBuffer != null) {
            setOutputSizeForced(mPrimaryBuffer.getSize());
        } else {
            setOutputSizeForced(new AGSize());
        }
    }


    /**
     * Both buffers are dereferenced, so neither may be null. The secondary buffer's size is what
     * the input size is compared against to decide whether bicubic resampling runs. The booleans
     * are sent as 1 or 0 because glUniform1i is how bool uniforms are set in GLES 2.0.
     */
    @Override
    public void renderAdditional(GLBuffer buffer, GLBuffer secondaryBuffer, GLProcess.Option option)
    {
        updateData(buffer.getSizeFloat(),
                secondaryBuffer.getSizeFloat());

        GLES20.glUniform2f(mInputSizeUniformId, mInputSize.width, mInputSize.height);
        GLES20.glUniform1i(mResizableUniformId, mResizable ? 1 : 0);
        GLES20.glUniform1i(mBackgroundUniformId, mBackground ? 1 : 0);
    }


    public void setBackground(boolean background) {
        mBackground = background;
    }

    /**
     * Example: an input of 540x960 against 1080x1920 sets mResizable to true. Equal sizes keep
     * direct sampling. The result takes effect only after the next uniform upload in
     * renderAdditional.
     */
    public void updateData(AGSizeF inputSize, AGSizeF primaryInputSize)
    {
        mInputSize.set(inputSize);
        mResizable = !inputSize.equals(primaryInputSize);
    }
}
