/*
 * Blends a primary texture over an input texture on the GPU with a selectable blend mode, after
 * optionally rotating the primary's hue. The class supplies FRAGMENT as its fragment shader and
 * looks up the hue, blend-mode and clip uniforms once the program is built. On each render it sets
 * those uniforms alongside the base class's ones. Hue is held in degrees on the Java side and sent
 * to the shader as a fraction of a full turn, and the opacity sent is strength times opacity.
 * Whether fragments outside the primary buffer's 0..1 coordinate range get blended depends on an
 * explicit setter or, if that was never called, on the fill mode.
 */
package com.privodex.gl.filter.blend;

import android.opengl.GLES20;

import com.privodex.gl.GLContext;
import com.privodex.gl.GLInterface;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.filter.GLFilterBuffer;
import com.privodex.gl.model.GLFillMode;
import com.privodex.gl.process.GLProcess;

/**
 * Each render uploads the current blend mode, strength-scaled opacity and hue that these
 * interfaces expose, so changes made between renders take effect on the next draw.
 */
public class GLFilterBlendHueBuffer extends GLFilterBuffer implements
        GLInterface.BlendMode, GLInterface.Strength, GLInterface.Hue {

    /**
     * Fragment shader: reads inputTexture at varTextureCoordinate and primaryTexture at
     * varBufferCoordinate, shifts the primary's hue through HSV when hue is above 0, combines the
     * two with blendColors, then mixes back toward the input by opacity. convertHSVToRGB takes
     * fract of the hue, so 0.9 + 0.25 = 1.15 renders like 0.15. Normal mode (0 or any unmatched
     * value) gives mix(input.rgb, primary.rgb, primary.a). The Fixed overlay and hard-light modes
     * keep the input when the primary lies within 0.05 of mid-gray and fade in up to 0.07, so a
     * distance of 0.06 blends halfway.
     */
    public static final String FRAGMENT = "" +
            "varying highp vec2 varTextureCoordinate;\n" +
            "varying highp vec2 varBufferCoordinate;\n" +
            "\n" +
            "uniform highp float opacity;\n" +
            "uniform highp float hue;\n" +
            "uniform lowp int blendMode;\n" +
            "uniform bool textureClipEnabled;\n" +
            "\n" +
            "uniform sampler2D inputTexture;\n" +
            "uniform sampler2D primaryTexture;\n" +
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
            "    // Based on work by Jordan Sample and Casey Placeholder\n" +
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
            "    // Corrected by Morgan Example\n" +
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
            "highp vec4 blendColors(highp vec4 alphaColor, highp vec4 betaColor, int blendMode)\n" +
            "{\n" +
            "    lowp vec4 newColor;\n" +
            "    \n" +
            "    highp vec4 inputAlphaColor = alphaColor;\n" +
            "    highp vec4 inputBetaColor = betaColor;\n" +
            "    \n" +
            "    // BlendModeMultiply = 1\n" +
            "    if(blendMode == 1) {\n" +
            "        newColor = betaColor * alphaColor + betaColor * (1.0 - alphaColor.a) + alphaColor * (1.0 - betaColor.a);\n" +
            "    }\n" +
            "    \n" +
            "    // BlendModeScreen = 2\n" +
            "    else if(blendMode == 2) {\n" +
            "        highp vec4 whiteColor = vec4(1.0);\n" +
            "        newColor = whiteColor - ((whiteColor - alphaColor) * (whiteColor - betaColor));\n" +
            "    }\n" +
            "    \n" +
            "    // BlendModeColorDodge = 3\n" +
            "    else if(blendMode == 3) {\n" +
            "        highp vec3 alpha = vec3(alphaColor.a * betaColor.a);\n" +
            "        highp vec3 color = betaColor.rgb * (1.0 - alphaColor.a) + alphaColor.rgb * (1.0 - betaColor.a);\n" +
            "        \n" +
            "        highp vec3 blendColor = alpha + color;\n" +
            "        highp vec3 overlayColor = clamp((betaColor.rgb / clamp(betaColor.a, 0.01, 1.0)) * step(0.0, betaColor.a), 0.0, 0.99);\n" +
            "        \n" +
            "        highp vec3 blendColor2 = (alphaColor.rgb * betaColor.a) / (1.0 - overlayColor) + color;\n" +
            "        highp vec3 colorChoice = step((betaColor.rgb * alphaColor.a + alphaColor.rgb * betaColor.a), alpha);\n" +
            "        \n" +
            "        newColor = vec4(mix(blendColor, blendColor2, colorChoice), 1.0);\n" +
            "    }\n" +
            "    \n" +
            "    // BlendModeOverlay = 4\n" +
            "    // BlendModeHardLight = 7\n" +
            "    else if(blendMode == 4 || blendMode == 7) {\n" +
            "        if(blendMode == 7){\n" +
            "            alphaColor = inputBetaColor;\n" +
            "            betaColor = inputAlphaColor;\n" +
            "        }\n" +
            "        \n" +
            "        highp float r;\n" +
            "        if (2.0 * alphaColor.r < alphaColor.a)\n" +
            "            r = 2.0 * betaColor.r * alphaColor.r + betaColor.r * (1.0 - alphaColor.a) + alphaColor.r * (1.0 - betaColor.a);\n" +
            "        else\n" +
            "            r = betaColor.a * alphaColor.a - 2.0 * (alphaColor.a - alphaColor.r) * (betaColor.a - betaColor.r) + betaColor.r * (1.0 - alphaColor.a) + alphaColor.r * (1.0 - betaColor.a);\n" +
            "        \n" +
            "        highp float g;\n" +
            "        if (2.0 * alphaColor.g < alphaColor.a)\n" +
            "            g = 2.0 * betaColor.g * alphaColor.g + betaColor.g * (1.0 - alphaColor.a) + alphaColor.g * (1.0 - betaColor.a);\n" +
            "        else\n" +
            "            g = betaColor.a * alphaColor.a - 2.0 * (alphaColor.a - alphaColor.g) * (betaColor.a - betaColor.g) + betaColor.g * (1.0 - alphaColor.a) + alphaColor.g * (1.0 - betaColor.a);\n" +
            "        \n" +
            "        highp float b;\n" +
            "        if (2.0 * alphaColor.b < alphaColor.a)\n" +
            "            b = 2.0 * betaColor.b * alphaColor.b + betaColor.b * (1.0 - alphaColor.a) + alphaColor.b * (1.0 - betaColor.a);\n" +
            "        else\n" +
            "            b = betaColor.a * alphaColor.a - 2.0 * (alphaColor.a - alphaColor.b) * (betaColor.a - betaColor.b) + betaColor.b * (1.0 - alphaColor.a) + alphaColor.b * (1.0 - betaColor.a);\n" +
            "        \n" +
            "        newColor = vec4(r, g, b, 1.0);\n" +
            "    }\n" +
            "    \n" +
            "    // BlendModeSoftLight = 5\n" +
            "    else if(blendMode == 5) {\n" +
            "        newColor = alphaColor * (betaColor.a * (alphaColor / alphaColor.a) + (2.0 * betaColor * (1.0 - (alphaColor / alphaColor.a))))\n" +
            "        + betaColor * (1.0 - alphaColor.a) + alphaColor * (1.0 - betaColor.a);\n" +
            "    }\n" +
            "    \n" +
            "    // BlendModeExclusion = 6\n" +
            "    else if(blendMode == 6) {\n" +
            "        newColor = vec4((betaColor.rgb * alphaColor.a + alphaColor.rgb * betaColor.a - 2.0 * betaColor.rgb * alphaColor.rgb) + betaColor.rgb * (1.0 - alphaColor.a) + alphaColor.rgb * (1.0 - betaColor.a), alphaColor.a);\n" +
            "    }\n" +
            "    \n" +
            "    // BlendModeLighten = 8\n" +
            "    else if(blendMode == 8){\n" +
            "        newColor = vec4(max(alphaColor.rgb, betaColor.rgb), 1.0);\n" +
            "    }\n" +
            "    \n" +
            "    // BlendModeDarken = 9\n" +
            "    else if(blendMode == 9){\n" +
            "        newColor = vec4(min(alphaColor.rgb, betaColor.rgb), 1.0);\n" +
            "    }\n" +
            "    \n" +
            "    // BlendModeAdd = 10\n" +
            "    else if(blendMode == 10){\n" +
            "        newColor = vec4(alphaColor.rgb + betaColor.rgb * betaColor.a, 1.0);\n" +
            "    }\n" +
            "    \n" +
            "    // BlendModeSubstract = 11\n" +
            "    else if(blendMode == 11){\n" +
            "        newColor = vec4(alphaColor.rgb - betaColor.rgb * betaColor.a, 1.0);\n" +
            "    }\n" +
            "    \n" +
            "    // BlendModeOverlayFixed = 12\n" +
            "    // BlendModeHardLightFixed = 13\n" +
            "    else if(blendMode == 12 || blendMode == 13) {\n" +
            "        if(blendMode == 13){\n" +
            "            alphaColor = inputBetaColor;\n" +
            "            betaColor = inputAlphaColor;\n" +
            "        }\n" +
            "        \n" +
            "        highp float dist = distance(inputBetaColor.rgb, vec3(0.5));\n" +
            "        \n" +
            "        if(dist > 0.05){\n" +
            "            highp float r;\n" +
            "            if (2.0 * alphaColor.r < alphaColor.a)\n" +
            "                r = 2.0 * betaColor.r * alphaColor.r + betaColor.r * (1.0 - alphaColor.a) + alphaColor.r * (1.0 - betaColor.a);\n" +
            "            else\n" +
            "                r = betaColor.a * alphaColor.a - 2.0 * (alphaColor.a - alphaColor.r) * (betaColor.a - betaColor.r) + betaColor.r * (1.0 - alphaColor.a) + alphaColor.r * (1.0 - betaColor.a);\n" +
            "            \n" +
            "            highp float g;\n" +
            "            if (2.0 * alphaColor.g < alphaColor.a)\n" +
            "                g = 2.0 * betaColor.g * alphaColor.g + betaColor.g * (1.0 - alphaColor.a) + alphaColor.g * (1.0 - betaColor.a);\n" +
            "            else\n" +
            "                g = betaColor.a * alphaColor.a - 2.0 * (alphaColor.a - alphaColor.g) * (betaColor.a - betaColor.g) + betaColor.g * (1.0 - alphaColor.a) + alphaColor.g * (1.0 - betaColor.a);\n" +
            "            \n" +
            "            highp float b;\n" +
            "            if (2.0 * alphaColor.b < alphaColor.a)\n" +
            "                b = 2.0 * betaColor.b * alphaColor.b + betaColor.b * (1.0 - alphaColor.a) + alphaColor.b * (1.0 - betaColor.a);\n" +
            "            else\n" +
            "                b = betaColor.a * alphaColor.a - 2.0 * (alphaColor.a - alphaColor.b) * (betaColor.a - betaColor.b) + betaColor.b * (1.0 - alphaColor.a) + alphaColor.b * (1.0 - betaColor.a);\n" +
            "            \n" +
            "            if(dist > 0.07)\n" +
            "                newColor = vec4(r, g, b, 1.0);\n" +
            "            else\n" +
            "                newColor = mix(inputAlphaColor, vec4(r, g, b, 1.0), (dist - 0.05) / 0.02);\n" +
            "        }\n" +
            "        else{\n" +
            "            newColor = inputAlphaColor;\n" +
            "        }\n" +
            "    }\n" +
            "    \n" +
            "    // BlendModeColorBurn = 14\n" +
            "    else if(blendMode == 14) {\n" +
            "        highp vec4 whiteColor = vec4(1.0);\n" +
            "        newColor = whiteColor - (whiteColor - inputAlphaColor) / betaColor;\n" +
            "    }\n" +
            "    \n" +
            "    // BlendModeDifference = 15\n" +
            "    else if(blendMode == 15) {\n" +
            "        newColor = vec4(abs(alphaColor.rgb - betaColor.rgb), 1.0);\n" +
            "    }\n" +
            "    \n" +
            "    // BlendModeNormal = 0\n" +
            "    else {\n" +
            "        newColor = vec4(mix(alphaColor.rgb, betaColor.rgb, betaColor.a), 1.0);\n" +
            "    }\n" +
            "\n" +
            "    return newColor;\n" +
            "}\n" +
            "void main()\n" +
            "{\n" +
            "    mediump vec4 inputColor = texture2D(inputTexture, varTextureCoordinate);\n" +
            "    mediump vec4 primaryColor = texture2D(primaryTexture, varBufferCoordinate);\n" +
            "\n" +
            "    mediump vec3 hsvColor;\n" +
            "    mediump vec4 outputColor;\n" +
            "    \n" +
            "    mediump float hueVal;\n" +
            "    \n" +
            "    if(hue > 0.0) {\n" +
            "        hsvColor = convertRGBToHSV(primaryColor.rgb);\n" +
            "        \n" +
            "        hsvColor.x = hsvColor.x + hue;\n" +
            "        if(hsvColor.x > 1.0) {\n" +
            "            hsvColor.x = hsvColor.x - floor(hsvColor.x * (1.0 / 289.0)) * 289.0;\n" +
            "        }\n" +
            "        \n" +
            "        primaryColor = vec4(convertHSVToRGB(hsvColor), primaryColor.a);\n" +
            "    }\n" +
            "\n" +
            "    outputColor = blendColors(inputColor, primaryColor, blendMode);\n" +
            "\n" +
            "    if(opacity == 0.0){\n" +
            "        outputColor = inputColor;\n" +
            "    }\n" +
            "    else if((!textureClipEnabled || (textureClipEnabled &&\n" +
            "             varBufferCoordinate.x >= 0.0 && varBufferCoordinate.x <= 1.0 &&\n" +
            "             varBufferCoordinate.y >= 0.0 && varBufferCoordinate.y <= 1.0)))\n" +
            "    {\n" +
            "        outputColor = mix(inputColor, outputColor, opacity);\n" +
            "    }\n" +
            "    else {\n" +
            "        outputColor = inputColor;\n" +
            "    }\n" +
            "\n" +
            "    gl_FragColor = outputColor;\n" +
            "}";

    /**
     * Location of the hue uniform; glGetUniformLocation yields -1 when the name is not an active
     * uniform, and GL ignores uploads to location -1.
     */
    protected int mHueUniformId;
    /**
     * Location of the blendMode integer uniform that picks the branch taken in blendColors.
     */
    protected int mBlendModeUniformId;
    /**
     * Location of the textureClipEnabled bool uniform, which is uploaded as 0 or 1 through
     * glUniform1i.
     */
    protected int mTextureClipEnabledUniformId;

    /**
     * Clip choice requested through setBlendTextureClipEnabled; it reaches the shader only once
     * mBlendTextureClipSet is true.
     */
    protected boolean mBlendTextureClipEnabled;
    /**
     * Records whether a caller ever chose the clip flag; while false, renderAdditional derives
     * clipping from the fill mode instead.
     */
    protected boolean mBlendTextureClipSet;

    /**
     * Passes the context to initContext; the uniform locations are fetched later, in
     * initProgramBack.
     */
    public GLFilterBlendHueBuffer(GLContext context) {

        initContext(context);

    }

    @Override
    public String getName() {
        // Uses the runtime class, so a subclass reports its own simple name rather than
        // GLFilterBlendHueBuffer.
        return this.getClass().getSimpleName();
    }

    @Override
    protected String fragmentText() {
        // Supplies the blend-and-hue shader above as this filter's fragment stage.
        return FRAGMENT;
    }

    /**
     * Runs as part of program setup; the three locations found here are what renderAdditional
     * uploads to on every pass.
     */
    @Override
    protected void initProgramBack() {

        // Base setup goes first; the lookups below query mProgramId, so they expect it to hold
        // this filter's program by this point.
        super.initProgramBack();

        // Each name must match a uniform declaration in FRAGMENT exactly, or the location comes
        // back as -1 and that setting is silently dropped.
        mHueUniformId = GLES20.glGetUniformLocation(mProgramId, "hue");
        mBlendModeUniformId = GLES20.glGetUniformLocation(mProgramId, "blendMode");
        mTextureClipEnabledUniformId = GLES20.glGetUniformLocation(mProgramId, "textureClipEnabled");

    }

    /**
     * Sets the starting values used before any caller changes hue or strength.
     */
    @Override
    protected void initValuesDefault() {

        // Base defaults are applied first so the two assignments below take precedence over them.
        super.initValuesDefault();

        // A hue of 0 fails the shader's hue > 0.0 test, so by default the primary color is not
        // shifted.
        mHueValue = 0.0f;
        // Strength 1.0 leaves the opacity uploaded in renderAdditional equal to mOpacity.
        mStrength = 1.0f;

    }

    /**
     * Fixes the clip decision for all later renders, no matter the fill mode.
     */
    public void setBlendTextureClipEnabled(boolean blendTextureClipEnabled) {

        // Setting this first marks the request as made, so the fill-mode fallback in
        // renderAdditional is no longer used.
        mBlendTextureClipSet = true;
        mBlendTextureClipEnabled = blendTextureClipEnabled;

    }

    /**
     * Reports only the stored request; before the setter is called it returns false, even though a
     * render may send clipping on based on the fill mode.
     */
    public boolean isBlendTextureClipEnabled() {
        return mBlendTextureClipEnabled;
    }

    /**
     * Uploads this filter's uniforms on each pass; values read here reflect any setter calls made
     * since the last render.
     */
    @Override
    public void renderAdditional(GLBuffer inputBuffer, GLBuffer outputBuffer, GLProcess.Option optionModel) {

        // glUniform calls act on whichever program is current, so the uploads below rely on the
        // base call leaving this filter's program in use.
        super.renderAdditional(inputBuffer, outputBuffer, optionModel);

        // Strength scales opacity: strength 0.5 with opacity 0.8 sends 0.4, so the shader keeps 60
        // percent input and 40 percent blended color. A product of exactly 0 makes the shader
        // return the input unchanged.
        float opacity = mStrength * mOpacity;
        // Degrees become a fraction of a turn: 90 becomes 0.25, and 360 becomes 1.0, which after
        // the shader's fract lands back on the original hue. Values of 0 or below skip the shift
        // entirely.
        float hue = mHueValue / 360f;

        // Feeds the shader's opacity uniform, which both gates the zero case and weights the final
        // mix with the input.
        GLES20.glUniform1f(mOpacityUniformId, opacity);
        // Sent every pass, so setting the hue back to 0 turns the shift off on the next render.
        GLES20.glUniform1f(mHueUniformId, hue);

        // asInt must yield the numbers blendColors tests, 1 for Multiply through 15 for
        // Difference. Any other value, 0 included, takes the Normal branch.
        GLES20.glUniform1i(mBlendModeUniformId, mBlendMode.asInt());

        // An explicit request, made through the setter, overrides the fill-mode rule below.
        if (mBlendTextureClipSet) {
            // The bool uniform is set as an int, with true sent as 1 and false as 0.
            GLES20.glUniform1i(mTextureClipEnabledUniformId, mBlendTextureClipEnabled ? 1 : 0);
        }
        else {

            // Without a request, PATTERN fill turns clipping off so every fragment is blended,
            // whatever its buffer coordinate.
            if (mFillMode == GLFillMode.PATTERN) {
                GLES20.glUniform1i(mTextureClipEnabledUniformId, 0);
            }
            else {
                // Clipping on: a buffer coordinate such as x = 1.2 fails the 0..1 range test, so
                // that fragment outputs inputColor unchanged.
                GLES20.glUniform1i(mTextureClipEnabledUniformId, 1);
            }

        }

    }

}
