/*
 * Cross-fades from the input frame to the primary frame by mixing them linearly, weighted by
 * curved time.
 */
package com.privodex.gl.filter.transition;

import com.privodex.gl.GLContext;

public class GLFilterTransitionDissolve extends GLFilterTransitionBasic {

    public GLFilterTransitionDissolve(GLContext glContext) {
        super(glContext);
    }

    @Override
    protected void initContext(GLContext glContext) {
        super.initContext(glContext);
    }

    /**
     * Both textures are sampled at their own unmoved coordinates. For example, curved time 0.25
     * gives 75% input and 25% primary, and 1 gives only the primary.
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
            "   \n" +
            "   gl_FragColor = mix(inputColor, primaryColor, timeRatioCurved);\n" +
            "}";

    @Override
    protected String fragmentText() {
        return FRAGMENT;
    }

}
