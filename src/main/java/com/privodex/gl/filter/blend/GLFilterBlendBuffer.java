/*
 * Blends two textures on the GPU: the fragment shader samples the input texture and the primary
 * texture, combines them with one of sixteen formulas chosen by an integer mode, then mixes that
 * result back over the input by an opacity. On the Java side, initProgramBack looks up the mode
 * and clip uniform locations, and renderAdditional writes opacity, mode and clip flag on every
 * render through those ids. The clip flag is either fixed by setBlendTextureClipEnabled or, until
 * that is called, derived from the fill mode on each render.
 */
package com.privodex.gl.filter.blend;

import android.opengl.GLES20;

import com.privodex.gl.GLContext;
import com.privodex.gl.GLInterface;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.filter.GLFilterBuffer;
import com.privodex.gl.model.GLFillMode;
import com.privodex.gl.process.GLProcess;

public class GLFilterBlendBuffer extends GLFilterBuffer implements GLInterface.BlendMode, GLInterface.Strength {

    /**
     * Becomes true on the first setBlendTextureClipEnabled call and is never cleared here, so from
     * then on the explicit value overrides the fill-mode default.
     */
    protected boolean mBlendTextureClipSet;
    /**
     * Explicit clip choice; only read by renderAdditional while mBlendTextureClipSet is true.
     */
    protected boolean mBlendTextureClipEnabled;

    /**
     * Uniform locations for blendMode and textureClipEnabled, looked up from mProgramId in
     * initProgramBack and written in renderAdditional.
     */
    protected int mBlendModeUniformId, mTextureClipEnabledUniformId;

    /**
     * Builds the filter without a context; callers using this form must supply one themselves, as
     * the public constructor does through initContext.
     */
    protected GLFilterBlendBuffer() {
        super();
    }

    /**
     * Runs the no-argument constructor first, then attaches the given context.
     */
    public GLFilterBlendBuffer(GLContext context) {
        this();
        initContext(context);
    }

    @Override
    protected void initProgramBack() {
        // The superclass work runs first, so mProgramId is read only after it has been handled
        // there.
        super.initProgramBack();

        // The names must match the uniforms declared in FRAGMENT; glGetUniformLocation returns -1
        // for a name the linked program lacks, and writes to -1 are ignored.
        mBlendModeUniformId = GLES20.glGetUniformLocation(mProgramId, "blendMode");
        mTextureClipEnabledUniformId = GLES20.glGetUniformLocation(mProgramId, "textureClipEnabled");
    }

    @Override
    protected void initValuesDefault() {
        // Superclass defaults are applied first, then strength is overridden.
        super.initValuesDefault();

        // Strength 1.0 leaves the opacity unchanged when the two are multiplied in
        // renderAdditional.
        mStrength = 1.0F;
    }

    /**
     * Reports only the explicit setting: it stays false until the setter is called, even when
     * renderAdditional actually enables clipping from the fill mode.
     */
    public boolean isBlendTextureClipEnabled() {
        return mBlendTextureClipEnabled;
    }

    @Override
    public void renderAdditional(GLBuffer baseBuffer, GLBuffer blendBuffer, GLProcess.Option option) {
        // glUniform calls below act on the program currently in use, so they rely on it still
        // being active after the superclass step.
        super.renderAdditional(baseBuffer, blendBuffer, option);

        // Strength scales opacity, e.g. strength 0.5 and opacity 0.8 give 0.4; a product of
        // exactly 0 makes the shader output the input color unchanged.
        float opacity = mStrength * mOpacity;

        GLES20.glUniform1f(mOpacityUniformId, opacity);

        // The integer must follow the shader numbering from 0 to 15; any other value falls through
        // to the normal branch.
        GLES20.glUniform1i(mBlendModeUniformId, mBlendMode.asInt());

        // An explicit choice wins; otherwise clipping is on for every fill mode except PATTERN.
        if (mBlendTextureClipSet) {
            // GL_TRUE and GL_FALSE are 1 and 0, which a bool uniform accepts through glUniform1i.
            GLES20.glUniform1i(mTextureClipEnabledUniformId, mBlendTextureClipEnabled ? GLES20.GL_TRUE : GLES20.GL_FALSE);
        } else {
            // Pattern fill repeats the texture, so coordinates outside 0..1 must not be clipped
            if (mFillMode == GLFillMode.PATTERN) {
                GLES20.glUniform1i(mTextureClipEnabledUniformId, GLES20.GL_FALSE);
            } else {
                // Non-pattern fills clip, so fragments whose texture coordinate falls outside 0..1
                // keep the input color.
                GLES20.glUniform1i(mTextureClipEnabledUniformId, GLES20.GL_TRUE);
            }
        }
    }

    /**
     * Setting any value, false included, switches off the fill-mode default for all later renders
     * of this instance.
     */
    public void setBlendTextureClipEnabled(boolean textureClipEnabled) {
        mBlendTextureClipSet = true;
        mBlendTextureClipEnabled = textureClipEnabled;
    }

    @Override
    protected String fragmentText() {
        // Supplies FRAGMENT as the fragment source the superclass program is built from.
        return FRAGMENT;
    }

    /**
     * In blendColors alphaColor is the input (base) color and betaColor the primary color. Hard
     * light (7, 13) swaps them and reuses the overlay math. Color dodge clamps overlayColor to at
     * most 0.99 so 1.0 - overlayColor stays at least 0.01 as a divisor. Add and subtract scale the
     * primary rgb by its alpha. Modes 12 and 13 measure how far the primary rgb lies from mid
     * gray: a distance up to 0.05 keeps the input, above 0.07 gives full overlay, and between them
     * the weight ramps linearly, e.g. 0.06 gives (0.06 - 0.05) / 0.02 = 0.5. In main the blend is
     * mixed over the input by opacity, e.g. input 0.2, blend 0.8, opacity 0.5 give 0.5. With
     * clipping on, a texture coordinate such as x = 1.2 keeps the input color.
     */
    public static final String FRAGMENT = "" +

            "varying highp vec2 varTextureCoordinate;\n" +
            "varying highp vec2 varBufferCoordinate;\n" +
            "\n" +
            "uniform highp float opacity;\n" +
            "\n" +
            "uniform sampler2D inputTexture;\n" +
            "uniform sampler2D primaryTexture;\n" +
            "uniform lowp int blendMode;\n" +
            "\n" +
            "uniform bool textureClipEnabled;\n" +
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
            "    lowp vec4 inputColor = texture2D(inputTexture, varTextureCoordinate);\n" +
            "    lowp vec4 primaryColor = texture2D(primaryTexture, varBufferCoordinate);\n" +
            "    lowp vec4 newColor = blendColors(inputColor, primaryColor, blendMode);\n" +
            "    \n" +
            "    if(opacity == 0.0){\n" +
            "        gl_FragColor = inputColor;\n" +
            "    }\n" +
            "    else if(!textureClipEnabled || (textureClipEnabled && \n" +
            "                                    varTextureCoordinate.x >= 0.0 && varTextureCoordinate.x <= 1.0 &&\n" +
            "                                    varTextureCoordinate.y >= 0.0 && varTextureCoordinate.y <= 1.0)) {\n" +
            "        gl_FragColor = mix(inputColor, newColor, opacity);\n" +
            "    }\n" +
            "    else {\n" +
            "        gl_FragColor = inputColor;\n" +
            "    }\n" +
            "}";

}
