/*
 * Fades the input frame to white over the first half of curved time, then fades from white to the
 * primary frame over the second half.
 */
package com.privodex.gl.filter.transition;

import com.privodex.gl.GLContext;

public class GLFilterTransitionFadeWhite extends GLFilterTransitionBasic {

    public GLFilterTransitionFadeWhite(GLContext glContext) {
        super(glContext);
    }

    @Override
    protected void initContext(GLContext glContext) {
        super.initContext(glContext);
    }

    /**
     * Same split as the black fade: t = 0.25 gives input mixed 50% toward white, t = 0.5 gives
     * pure opaque white, and t = 0.75 gives white mixed 50% toward primary. Both halves reach full
     * white at 0.5, so there is no jump where they meet.
     */
    public static final String FRAGMENT = "" +
            "varying highp vec2 varTextureCoordinate;\n" +
            "varying highp vec2 varPrimaryCoordinate;\n" +
            "\n" +
            "uniform sampler2D inputTexture;\n" +
            "uniform sampler2D primaryTexture;\n" +
            "\n" +
            "uniform mediump float timeRatio;\n" +
            "uniform mediump float timeRatioCurved;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "   lowp vec4 inputColor = texture2D(inputTexture, varTextureCoordinate);\n" +
            "   lowp vec4 primaryColor = texture2D(primaryTexture, varPrimaryCoordinate);\n" +
            "   lowp vec4 whiteColor = vec4(1.0, 1.0, 1.0, 1.0);\n" +
            "   \n" +
            "   if(timeRatioCurved < 0.5)\n" +
            "   {\n" +
            "       gl_FragColor = mix(inputColor, whiteColor, timeRatioCurved * 2.0);\n" +
            "   }\n" +
            "   else\n" +
            "   {\n" +
            "       gl_FragColor = mix(whiteColor, primaryColor, (timeRatioCurved - 0.5) * 2.0);\n" +
            "   }\n" +
            "}";

    @Override
    protected String fragmentText() {
        return FRAGMENT;
    }

}
