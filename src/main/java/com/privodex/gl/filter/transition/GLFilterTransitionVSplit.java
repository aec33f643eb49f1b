/*
 * Opens a vertical gap in the middle of the input image along texture x and shows the primary
 * image through it as the curved time ratio grows. The shader replaces the base fragment source,
 * and defaultBezier supplies the easing.
 */
package com.privodex.gl.filter.transition;

import com.privodex.ag.geometry.AGBezierInterface;
import com.privodex.ag.geometry.AGBezierRatio;
import com.privodex.ag.geometry.AGPointD;
import com.privodex.gl.GLContext;

public class GLFilterTransitionVSplit extends GLFilterTransitionBasic {

    /**
     * With t as timeRatioCurved, the left test holds for x <= 0.5 - t/2 and the right test for x
     * >= 0.5 + t/2; only those pixels keep the input, sampled unshifted, and the central strip of
     * width t shows the primary. At t = 0.5 the strip runs from 0.25 to 0.75; at t = 1 it covers
     * everything below x = 1.
     */
    public static final String FRAGMENT =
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
            "   mediump vec2 moveLeftInputHalfCoordinate = vec2(varTextureCoordinate.x + 0.5 + (timeRatioCurved * 0.5), varTextureCoordinate.y);\n" +
			"   mediump vec2 moveRightInputHalfCoordinate = vec2(varTextureCoordinate.x - 0.5 - (timeRatioCurved * 0.5), varTextureCoordinate.y);\n" +
            "   \n" +
            "   lowp vec4 inputColor = texture2D(inputTexture, varTextureCoordinate);\n" +
            "   lowp vec4 primaryColor = texture2D(primaryTexture, varPrimaryCoordinate);\n" +
            "   \n" +
            "   if(moveLeftInputHalfCoordinate.x <= 1.0 && moveLeftInputHalfCoordinate.x >= 0.5 ||\n" +
			"      moveRightInputHalfCoordinate.x <= 0.5 && moveRightInputHalfCoordinate.x >= 0.0)\n" +
            "   {\n" +
            "       gl_FragColor = inputColor;\n" +
            "   }\n" +
            "   else\n" +
            "   {\n" +
    	    "       gl_FragColor = primaryColor;\n" +
            "   }\n" +
	        "}";

	private AGBezierRatio mBezierRatio;

	public GLFilterTransitionVSplit(GLContext context) {
        super(context);
    }

    @Override
    protected String fragmentText() {
		return FRAGMENT;
	}

    /**
     * A single ratio curve, calculated after both forces are set.
     */
    @Override
    public AGBezierInterface defaultBezier() {

        AGBezierRatio bezierRatio = new AGBezierRatio();
        bezierRatio.setStartForce(new AGPointD(1.0, 0.0));
        bezierRatio.setEndForce(new AGPointD(0.3, 1.0));
        bezierRatio.calculate();
        
        return bezierRatio;
    }

	@Override
	protected void initContext(GLContext context) {
        super.initContext(context);
	}


}
