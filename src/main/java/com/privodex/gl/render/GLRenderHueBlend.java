/*
 * Turns the image colour of a GLRenderBlend draw round the hue circle before the blend.
 * FRAGMENT_HUE is the parent's shader text with a rotation function and a hueDegree uniform
 * inserted. initProgramBack finds that uniform, and renderInputOptionMap uploads the degree stored
 * by setDegreeValue before the parent's render.
 */
package com.privodex.gl.render;

import android.opengl.GLES20;

import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.lang.OptionMap;

/**
 * GLRenderBlend whose blend colour is first turned round the hue circle by a number of degrees
 * (a rotation about the grey axis, so 0 and 360 leave it unchanged).
 */
public class GLRenderHueBlend extends GLRenderBlend {

    /**
     * Both replacements must match the parent text exactly, whitespace included, because
     * String.replace changes nothing and raises no error when the text is absent. rotateHue
     * rotates about the unit grey axis (1,1,1)/√3, so greys stay put, and 120 degrees turns (1, 0,
     * 0) into (0, 1, 0). The clamp is needed because a rotated colour can leave 0..1.
     */
    public static final String FRAGMENT_HUE = GLRenderBlend.FRAGMENT
            .replace("void main()\n{\n",
                    "uniform highp float hueDegree;\n" +
                    "highp vec3 rotateHue(highp vec3 color, highp float degree)\n" +
                    "{\n" +
                    "    highp float angle = radians(degree);\n" +
                    "    highp vec3 axis = vec3(0.57735);\n" +
                    "    return color * cos(angle) + cross(axis, color) * sin(angle) + axis * dot(axis, color) * (1.0 - cos(angle));\n" +
                    "}\n" +
                    "void main()\n{\n")
            .replace("   lowp vec4 imageAlpha = vec4(1.0);\n",
                    "   imageColor.rgb = clamp(rotateHue(imageColor.rgb, hueDegree), 0.0, 1.0);\n" +
                    "   lowp vec4 imageAlpha = vec4(1.0);\n");

    /**
     * Stays -1 until initProgramBack runs, and GL ignores glUniform1f at -1; a degree of 0 leaves
     * colours unrotated.
     */
    private int mHueDegreeUniformId = -1;
    private float mDegreeValue;

    public GLRenderHueBlend() {
        super();
    }

    public GLRenderHueBlend(GLContext context, boolean removeEngine) {
        this();
        initContext(context, removeEngine);
    }

    public void setDegreeValue(float degreeValue) {
        mDegreeValue = degreeValue;
    }

    @Override
    protected String fragmentText() {
        return FRAGMENT_HUE;
    }

    @Override
    protected void initProgramBack() {
        super.initProgramBack();
        mHueDegreeUniformId = GLES20.glGetUniformLocation(mProgramId, "hueDegree");
    }

    @Override
    public void renderInputOptionMap(OptionMap optionMap, GLBuffer outputBuffer) {
        // Written before the parent's render so that render sees the current degree; it goes to
        // whichever program is in use at this moment.
        GLES20.glUniform1f(mHueDegreeUniformId, mDegreeValue);
        super.renderInputOptionMap(optionMap, outputBuffer);
    }
}
