/*
 * Pushes the primary image in along texture x while the input image moves out in the same
 * direction, both shifted by the curved time ratio. The shader replaces the base fragment source,
 * and defaultBezier supplies the easing curve for this transition.
 */
package com.privodex.gl.filter.transition;

import com.privodex.ag.geometry.AGBezierInterface;
import com.privodex.ag.geometry.AGBezierRatio;
import com.privodex.ag.geometry.AGPointD;
import com.privodex.gl.GLContext;

public class GLFilterTransitionPush extends GLFilterTransitionBasic {

    /**
     * With t as timeRatioCurved, the primary is sampled at x + 1 - t and shown only where that
     * lands in (0, 1], that is for x <= t; elsewhere the input is sampled at x - t. At t = 0.25, x
     * = 0.1 shows the primary at 0.85, and x = 0.5 shows the input at 0.25.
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
            "   mediump vec2 moveInputCoordinate = vec2(varTextureCoordinate.x - timeRatioCurved, varTextureCoordinate.y);\n" +
            "   mediump vec2 movePrimaryCoordinate = vec2(varPrimaryCoordinate.x + 1.0 - timeRatioCurved, varPrimaryCoordinate.y);\n" +
            "   \n" +
            "   lowp vec4 inputColor = texture2D(inputTexture, moveInputCoordinate);\n" +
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

    public GLFilterTransitionPush(GLContext context) {
        super(context);
    }

    @Override
    protected String fragmentText() {
		return FRAGMENT;
	}

    /**
     * Builds one ratio curve from the two force points; calculate runs after both are set, so the
     * returned curve uses them.
     */
    @Override
    public AGBezierInterface defaultBezier() {

        AGBezierRatio bezierRatio = new AGBezierRatio();
        bezierRatio.setStartForce(new AGPointD(0.95, 0.01));
        bezierRatio.setEndForce(new AGPointD(0.64, 1.0));
        bezierRatio.calculate();
        
        return bezierRatio;
    }

	@Override
	protected void initContext(GLContext context) {
        super.initContext(context);
	}


}
