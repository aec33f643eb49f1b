/*
 * Reveals the primary frame in a horizontal band that opens from the vertical midpoint outward as
 * curved time grows, while the input stays drawn in place above and below that band. The base
 * class's default curve is replaced with a single eased segment.
 */
package com.privodex.gl.filter.transition;

import com.privodex.ag.geometry.AGBezierInterface;
import com.privodex.ag.geometry.AGBezierRatio;
import com.privodex.ag.geometry.AGPointD;
import com.privodex.gl.GLContext;

public class GLFilterTransitionHSplit extends GLFilterTransitionBasic {

    public GLFilterTransitionHSplit(GLContext glContext) {
        super(glContext);
    }

    @Override
    protected void initContext(GLContext glContext) {
        super.initContext(glContext);
    }

    @Override
    public AGBezierInterface defaultBezier() {
        // A single curve segment built with start force (1, 0) and end force (0.3, 1).
        AGBezierRatio agBezierRatio = new AGBezierRatio();
        agBezierRatio.setStartForce(new AGPointD(1.0, 0));
        agBezierRatio.setEndForce(new AGPointD(0.3, 1.0));
        agBezierRatio.calculate();

        return agBezierRatio;
    }

    /**
     * The left test holds where y ≤ 0.5 − 0.5t, and the right test holds where y ≥ 0.5 + 0.5t, so
     * the primary shows only in the band between. For example, t = 0.4 gives primary for y in
     * (0.3, 0.7). At t = 0 the input covers everything, and at t = 1 the band spans 0..1. The
     * input is sampled at unshifted coordinates, so its halves are uncovered rather than moved.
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
            "   mediump vec2 moveLeftInputHalfCoordinate = vec2(varTextureCoordinate.x, varTextureCoordinate.y + 0.5 + (timeRatioCurved * 0.5));\n" +
            "   mediump vec2 moveRightInputHalfCoordinate = vec2(varTextureCoordinate.x, varTextureCoordinate.y - 0.5 - (timeRatioCurved * 0.5));\n" +
            "   \n" +
            "   lowp vec4 inputColor = texture2D(inputTexture, varTextureCoordinate);\n" +
            "   lowp vec4 primaryColor = texture2D(primaryTexture, varPrimaryCoordinate);\n" +
            "   \n" +
            "   if(moveLeftInputHalfCoordinate.y <= 1.0 && moveLeftInputHalfCoordinate.y >= 0.5 ||\n" +
            "      moveRightInputHalfCoordinate.y <= 0.5 && moveRightInputHalfCoordinate.y >= 0.0)\n" +
            "   {\n" +
            "       gl_FragColor = inputColor;\n" +
            "   }\n" +
            "   else\n" +
            "   {\n" +
            "       gl_FragColor = primaryColor;\n" +
            "   }\n" +
            "}";

    @Override
    protected String fragmentText() {
        return FRAGMENT;
    }

}
