/*
 * Slides the primary image in over a still input image along texture x, driven by the curved time
 * ratio. The shader replaces the base fragment source, and defaultBezier chains two curves into
 * the easing for this transition.
 */
package com.privodex.gl.filter.transition;

import com.privodex.ag.geometry.AGBezierInterface;
import com.privodex.ag.geometry.AGBezierMulti;
import com.privodex.ag.geometry.AGBezierRatio;
import com.privodex.ag.geometry.AGPointD;
import com.privodex.gl.GLContext;

public class GLFilterTransitionSlide extends GLFilterTransitionBasic {

    /**
     * With t as timeRatioCurved, the primary is sampled at x - 1 + t and shown where that falls in
     * (0, 1], that is for x > 1 - t; the input is never shifted. At t = 0.25, x = 0.9 shows the
     * primary at 0.15, while x = 0.5 keeps the input.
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
            "   mediump vec2 movePrimaryCoordinate = vec2(- 1.0 + timeRatioCurved + varPrimaryCoordinate.x, varPrimaryCoordinate.y);\n" +
            "   \n" +
            "   lowp vec4 inputColor = texture2D(inputTexture, varTextureCoordinate);\n" +
            "   lowp vec4 primaryColor = texture2D(primaryTexture, movePrimaryCoordinate);\n" +
            "   \n" +
            "   if(movePrimaryCoordinate.x <= 1.0 && movePrimaryCoordinate.x > 0.0)\n" +
            "   {\n" +
            "       gl_FragColor = primaryColor;\n" +
            "   }\n" +
            "   else\n" +
            "   {\n" +
    	    "       gl_FragColor = inputColor;\n" +
            "   }\n" +
	        "}";
    
    public GLFilterTransitionSlide(GLContext context) {
        super(context);
    }

    @Override
    protected String fragmentText() {
		return FRAGMENT;
	}

   /**
    * Chains two ratio curves, each calculated after its forces are set, into one multi-segment
    * curve; the durations 0.33 and 0.67 and the ratios 0.288 and 0.712 each sum to 1.
    */
   @Override
    public AGBezierInterface defaultBezier() {

        AGBezierRatio firstBezierRatio = new AGBezierRatio();
        firstBezierRatio.setStartForce(new AGPointD(1.0, 0.0));
        firstBezierRatio.setEndForce(new AGPointD(1.0, 1.0));
        firstBezierRatio.calculate();

        AGBezierRatio secondBezierRatio = new AGBezierRatio();
        secondBezierRatio.setStartForce(new AGPointD(0.19, 0.74));
        secondBezierRatio.setEndForce(new AGPointD(0.13, 0.97));
        secondBezierRatio.calculate();

        AGBezierMulti bezierMulti = new AGBezierMulti(firstBezierRatio, secondBezierRatio);
        bezierMulti.setDurations(0.33, 0.67);
        bezierMulti.setRatios(0.288, 0.712);
        
        return bezierMulti;
    }

	@Override
	protected void initContext(GLContext context) {
        super.initContext(context);
	}


}
