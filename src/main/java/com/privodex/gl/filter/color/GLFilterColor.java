/*
 * Adjusts each input pixel's colour in one fragment pass: an optional hue shift, then saturation
 * and vibrance around a luma grey, then a temperature and tint offset, with the result clamped to
 * 0..1. The five setters only store floats. initProgramBack looks up the matching uniform
 * locations once the program exists, and renderAdditional copies the stored values into them on
 * every render, so a setter takes effect at the next draw.
 */
package com.privodex.gl.filter.color;

import android.opengl.GLES20;

import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.filter.GLFilter;
import com.privodex.gl.filter.buffer.GLFilterAlphaBuffer;
import com.privodex.gl.process.GLProcess;

/**
 * Draws the input with its hue shifted as GLFilterAlphaBuffer does: a hue above zero is added to
 * the HSV hue (0..1); zero or less leaves the colour untouched. Saturation and vibrance (-1..1) scale
 * the distance from grey (vibrance more for dull colours); temperature and tint (-1..1) shift
 * red/blue and green.
 */
public class GLFilterColor extends GLFilter {

    /**
     * Built at class load by splicing in the RGB/HSV functions of GLFilterAlphaBuffer.FRAGMENT,
     * from convertRGBToHSV up to its main; if either marker is absent, indexOf gives -1 and
     * substring throws during class initialisation. The mix moves away from grey by amount: 0
     * gives greyscale, 1 keeps the pixel, and above 1 extrapolates. For (0.8, 0.4, 0.4) chroma is
     * 0.4, so saturation 0 and vibrance 0.5 give amount 1.3. Temperature 1 adds 0.1 to red and
     * takes 0.1 from blue.
     */
    public static final String FRAGMENT =
            "varying highp vec2 varTextureCoordinate;\n" +
            "uniform sampler2D inputTexture;\n" +
            "uniform highp float hue;\n" +
            "uniform highp float saturation;\n" +
            "uniform highp float vibrance;\n" +
            "uniform highp float temperature;\n" +
            "uniform highp float tint;\n" +
            GLFilterAlphaBuffer.FRAGMENT.substring(
                    GLFilterAlphaBuffer.FRAGMENT.indexOf("highp vec3 convertRGBToHSV"),
                    GLFilterAlphaBuffer.FRAGMENT.indexOf("void main()")) +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputTexture, varTextureCoordinate);\n" +
            "    if(hue > 0.0)\n" +
            "    {\n" +
            "        highp vec3 hsvColor = convertRGBToHSV(color.rgb);\n" +
            "        hsvColor.x = hsvColor.x + hue;\n" +
            "        color = vec4(convertHSVToRGB(hsvColor), color.a);\n" +
            "    }\n" +
            "    highp float grey = dot(color.rgb, vec3(0.299, 0.587, 0.114));\n" +
            "    highp float chroma = max(color.r, max(color.g, color.b)) - min(color.r, min(color.g, color.b));\n" +
            "    highp float amount = 1.0 + saturation + vibrance * (1.0 - chroma);\n" +
            "    color.rgb = mix(vec3(grey), color.rgb, amount);\n" +
            "    color.rgb = color.rgb + vec3(temperature, tint, -temperature) * 0.1;\n" +
            "    gl_FragColor = vec4(clamp(color.rgb, 0.0, 1.0), color.a);\n" +
            "}\n";

    private int mHueUniformId;
    private int mSaturationUniformId;
    private int mVibranceUniformId;
    private int mTemperatureUniformId;
    private int mTintUniformId;
    /**
     * All five values start at 0, which skips the hue step, gives amount 1 and adds no offset, so
     * a new filter leaves in-range colours unchanged.
     */
    private float mHue;
    private float mSaturation;
    private float mVibrance;
    private float mTemperature;
    private float mTint;

    public GLFilterColor(GLContext context) {
        super(context);
    }

    public void setHue(float hue) {
        mHue = hue;
    }

    public void setSaturation(float saturation) {
        mSaturation = saturation;
    }

    public void setVibrance(float vibrance) {
        mVibrance = vibrance;
    }

    public void setTemperature(float temperature) {
        mTemperature = temperature;
    }

    public void setTint(float tint) {
        mTint = tint;
    }

    @Override
    protected String fragmentText() {
        return FRAGMENT;
    }

    @Override
    protected void initProgramBack() {
        super.initProgramBack();
        // A name the linked program does not contain yields -1, and GL ignores glUniform1f at
        // location -1.
        mHueUniformId = GLES20.glGetUniformLocation(mProgramId, "hue");
        mSaturationUniformId = GLES20.glGetUniformLocation(mProgramId, "saturation");
        mVibranceUniformId = GLES20.glGetUniformLocation(mProgramId, "vibrance");
        mTemperatureUniformId = GLES20.glGetUniformLocation(mProgramId, "temperature");
        mTintUniformId = GLES20.glGetUniformLocation(mProgramId, "tint");
    }

    @Override
    public void renderAdditional(GLBuffer inputBuffer, GLBuffer renderBuffer, GLProcess.Option option) {
        super.renderAdditional(inputBuffer, renderBuffer, option);
        // glUniform1f writes to the program in use at call time, so this must run while this
        // filter's program is bound.
        GLES20.glUniform1f(mHueUniformId, mHue);
        GLES20.glUniform1f(mSaturationUniformId, mSaturation);
        GLES20.glUniform1f(mVibranceUniformId, mVibrance);
        GLES20.glUniform1f(mTemperatureUniformId, mTemperature);
        GLES20.glUniform1f(mTintUniformId, mTint);
    }
}
