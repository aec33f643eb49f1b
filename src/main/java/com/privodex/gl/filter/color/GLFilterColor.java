package com.privodex.gl.filter.color;

import android.opengl.GLES20;

import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.filter.GLFilter;
import com.privodex.gl.filter.buffer.GLFilterAlphaBuffer;
import com.privodex.gl.process.GLProcess;

/**
 * Draws the input with its hue shifted as GLFilterAlphaBuffer does: a hue above zero is added to
 * the HSV hue (0..1); zero or less leaves the colour untouched.
 */
public class GLFilterColor extends GLFilter {

    public static final String FRAGMENT =
            "varying highp vec2 varTextureCoordinate;\n" +
            "uniform sampler2D inputTexture;\n" +
            "uniform highp float hue;\n" +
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
            "    gl_FragColor = color;\n" +
            "}\n";

    private int mHueUniformId;
    private float mHue;

    public GLFilterColor(GLContext context) {
        super(context);
    }

    public void setHue(float hue) {
        mHue = hue;
    }

    @Override
    protected String fragmentText() {
        return FRAGMENT;
    }

    @Override
    protected void initProgramBack() {
        super.initProgramBack();
        mHueUniformId = GLES20.glGetUniformLocation(mProgramId, "hue");
    }

    @Override
    public void renderAdditional(GLBuffer inputBuffer, GLBuffer renderBuffer, GLProcess.Option option) {
        super.renderAdditional(inputBuffer, renderBuffer, option);
        GLES20.glUniform1f(mHueUniformId, mHue);
    }
}
